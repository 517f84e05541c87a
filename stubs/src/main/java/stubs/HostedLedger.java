/*
 * Part of the hosted-business server stand-in (HostedServer): the ledger of one business. It
 * saves transactions (giving each its number and reconciliation numbers), keeps the
 * reconciliation amounts of each group up to date, and computes the list and total queries
 * from the stored transactions: transactions by number, type, status, counterparty, batch,
 * activity statement and date; lines by account or provision with their reconciliation state;
 * receivable, payable and cash worksheets; account and provision totals; activity statement
 * marking; and a plain PDF of a transaction.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

public class HostedLedger {
	static final String POSTED = "posted";
	static final String CANCELLED = "cancelled";
	/** Provision classifications whose lines an activity statement takes (GST, then PAYG withholding on pay slips), as the program's activity statement page picks them. */
	static final List<String> GST_CLASSES = Arrays.asList("GST_Taxable_Sales", "Export_Sales", "GST_Free_Sales", "Input_Taxed_Sales", "Sales_Adjustments",
			"Capital_Purchases", "Non_Capital_Purchases", "Purchases_for_Input_Taxed_Sales", "Purchases_for_Input_Taxed_Sales_Capital", "GST_Free_Purchases",
			"GST_Free_Purchases_Capital", "Purchase_Adjustments", "Wine_Equalisation_Tax_Claimable_Credits", "Wine_Equalisation_Tax_Liability",
			"Luxury_Car_Tax_Claimable_Credits", "Luxury_Car_Tax_Liability", "Fuel_Tax_Overclaimed_Credits", "Fuel_Tax_Claimable_Credits",
			"Fuel_Tax_Overclaimed_Credits_Tax_Amount", "Fuel_Tax_Claimable_Credits_Tax_Amount");
	static final List<String> PAYGW_CLASSES = Arrays.asList("Salaries_and_Wages", "PAYG_Withholding_Payable", "No_ABN_Withholding", "Other_PAYG_Withholding");

	final HostedServer server;
	final HostedServer.Biz biz;

	HostedLedger(HostedServer server, HostedServer.Biz biz) {
		this.server = server;
		this.biz = biz;
	}

	Business store() throws Exception {
		return biz.transactions().getBusiness();
	}

	static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	// ------------------------------------------------------------------ saving

	/**
	 * Saves transactions by number (a blank number gets a new one): a whole transaction replaces
	 * the stored one; with linesOnly, each line sent replaces the stored line of its number (or
	 * is added). Blank reconciliation numbers keep the stored ones, else get new ones. Returns
	 * the saved transactions as stored.
	 */
	ZalrotroTrnXBRL saveTransactions(ZalrotroTrnXBRL saved, boolean linesOnly) throws Exception {
		Business store = store();
		ZalrotroTrnXBRL echo = HostedServer.empty();
		List<Transaction> result = new ArrayList<Transaction>();
		for (Transaction t : saved.getTransactionArrayList()) {
			if (blank(t.getTransactionNumber())) {
				t.setTransactionNumber(UUID.randomUUID().toString());
			}
			HostedServer.numberLines(t);
			Transaction stored = store.getTransactionByTransactionNumber(t.getTransactionNumber());
			if (stored != null && linesOnly) {
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					TransactionLine tl = t.getTransactionLine(i);
					TransactionLine sl = stored.getTransactionLineByLineNumber(tl.getLineNumber());
					org.w3c.dom.Document ld = tl.buildDocument();
					if (sl == null) {
						sl = (TransactionLine) HostedServer.addItem(stored, "transactionLine");
					}
					sl.loadDocumentElementOverwrite(ld, ld.getDocumentElement());
				}
				numbers(stored, null);
			} else if (stored != null) {
				numbers(t, stored);
				org.w3c.dom.Document td = t.buildDocument();
				stored.loadDocumentElementOverwrite(td, td.getDocumentElement());
			} else {
				numbers(t, null);
				stored = biz.transactions().addTransaction(t);
			}
			result.add(stored);
		}
		reconciliationAmounts();
		for (Transaction t : result) {
			echo.addTransaction(t);
		}
		HostedServer.bump(biz, "transaction");
		return echo;
	}

	/** Blank reconciliation numbers: the stored transaction's (lines by number), else new ones. */
	void numbers(Transaction t, Transaction stored) throws Exception {
		if (blank(t.getTransactionReconciliationNumber())) {
			String n = stored == null ? null : stored.getTransactionReconciliationNumber();
			t.setTransactionReconciliationNumber(blank(n) ? biz.nextReconciliationNumber() : n);
		}
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			TransactionLine sl = stored == null ? null : stored.getTransactionLineByLineNumber(tl.getLineNumber());
			if (blank(tl.getReconciliationNumber())) {
				String n = sl == null ? null : sl.getReconciliationNumber();
				tl.setReconciliationNumber(blank(n) ? biz.nextReconciliationNumber() : n);
			}
			if (!blank(tl.getProvisionIdentifier()) && blank(tl.getProvisionReconciliationNumber())) {
				String n = sl == null ? null : sl.getProvisionReconciliationNumber();
				tl.setProvisionReconciliationNumber(blank(n) ? biz.nextReconciliationNumber() : n);
			}
		}
	}

	// ------------------------------------------------------------------ reconciliation

	/**
	 * Each reconciliation number names a group. A posted transaction adds its balancing side
	 * (the negated sum of its lines' debit amounts) to the group of its transaction number, each
	 * line its debit amount to its line group and its debit provision amount to its provision
	 * group. A group is reconciled when its amount is nil; its date is the latest of its members.
	 * Every transaction and line gets the amount and date of its groups.
	 */
	void reconciliationAmounts() throws Exception {
		Map<String, Double> amounts = new HashMap<String, Double>();
		Map<String, LocalDate> dates = new HashMap<String, LocalDate>();
		for (Transaction t : store().getTransactionArrayList()) {
			if (!POSTED.equals(t.getTransactionStatus())) {
				continue;
			}
			String tt = t.getTransactionType();
			LocalDate d = t.getTransactionDateAsDate();
			Double balancing = t.getCreditTotalAmount();
			add(amounts, dates, t.getTransactionReconciliationNumber(), balancing, d);
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				add(amounts, dates, tl.getReconciliationNumber(), tl.getDebitAmount(tt), d);
				if (!blank(tl.getProvisionIdentifier())) {
					add(amounts, dates, tl.getProvisionReconciliationNumber(), tl.getDebitProvisionAmount(tt), d);
				}
			}
		}
		for (Transaction t : store().getTransactionArrayList()) {
			String n = t.getTransactionReconciliationNumber();
			t.setChildValue("transactionReconciliationAmount", amount(amounts.get(n)));
			t.setChildValue("transactionReconciliationMaxDate", date(dates.get(n)));
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				n = tl.getReconciliationNumber();
				tl.setChildValue("reconciliationAmount", amount(amounts.get(n)));
				tl.setChildValue("reconciliationMaxDate", date(dates.get(n)));
				n = tl.getProvisionReconciliationNumber();
				tl.setChildValue("provisionReconciliationAmount", blank(n) ? null : amount(amounts.get(n)));
			}
		}
	}

	static void add(Map<String, Double> amounts, Map<String, LocalDate> dates, String n, Double a, LocalDate d) {
		if (blank(n)) {
			return;
		}
		amounts.put(n, (amounts.containsKey(n) ? amounts.get(n) : 0.0) + (a == null ? 0.0 : a));
		if (d != null && (dates.get(n) == null || d.isAfter(dates.get(n)))) {
			dates.put(n, d);
		}
	}

	static String amount(Double a) {
		if (a == null) {
			return null;
		}
		String s = String.format("%.2f", a);
		return s.equals("-0.00") ? "0.00" : s;
	}

	static String date(LocalDate d) {
		return d == null ? null : d.toString();
	}

	/** Reconciles the groups named together: all their members take the first number. */
	void reconcile(String csv) throws Exception {
		Set<String> numbers = HostedServer.csv(csv);
		if (numbers.isEmpty()) {
			throw new Exception("Error, no reconciliation numbers sent");
		}
		String target = numbers.iterator().next();
		for (Transaction t : store().getTransactionArrayList()) {
			if (numbers.contains(t.getTransactionReconciliationNumber())) {
				t.setTransactionReconciliationNumber(target);
			}
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				if (numbers.contains(tl.getReconciliationNumber())) {
					tl.setReconciliationNumber(target);
				}
				if (numbers.contains(tl.getProvisionReconciliationNumber())) {
					tl.setProvisionReconciliationNumber(target);
				}
			}
		}
		reconciliationAmounts();
	}

	/**
	 * Takes lines out of their groups: "transaction" (all its lines and the transaction itself),
	 * "transaction|line" (the line's group) or "transaction|line|line" (the line's provision
	 * group); each gets a new number of its own.
	 */
	void split(String csv) throws Exception {
		Set<String> entries = HostedServer.csv(csv);
		if (entries.isEmpty()) {
			throw new Exception("Error, nothing to split");
		}
		for (String entry : entries) {
			String[] p = entry.split("\\|");
			Transaction t = store().getTransactionByTransactionNumber(p[0]);
			if (t == null) {
				throw new Exception("Error, no transaction " + p[0]);
			}
			if (p.length == 1) {
				t.setTransactionReconciliationNumber(biz.nextReconciliationNumber());
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					t.getTransactionLine(i).setReconciliationNumber(biz.nextReconciliationNumber());
				}
				continue;
			}
			TransactionLine tl = t.getTransactionLineByLineNumber(p[1]);
			if (tl == null) {
				throw new Exception("Error, no line " + p[1] + " in transaction " + p[0]);
			}
			if (p.length == 2) {
				tl.setReconciliationNumber(biz.nextReconciliationNumber());
			} else {
				tl.setProvisionReconciliationNumber(biz.nextReconciliationNumber());
			}
		}
		reconciliationAmounts();
	}

	static boolean open(String amount) {
		Double d = amount == null ? null : Double.valueOf(amount);
		return d != null && Math.abs(d) >= 0.005;
	}

	// ------------------------------------------------------------------ queries

	/**
	 * The transactions a list query asks for, copied out with their reconciliation state:
	 * transaction and agg_transactions filter by every property sent. A worksheet holds the
	 * posted transactions of its types up to the end date that are still open (or were closed
	 * on or after the start date; on the cash worksheet a bank statement transaction is also open
	 * while one of its lines is, as the page lists those lines); a reconciliation list the posted
	 * transactions with lines of the account or provisions in the period, and earlier ones whose
	 * lines are still open. A start date after the end date sets no start.
	 */
	ZalrotroTrnXBRL query(String service, Soap.Request req) throws Exception {
		String number = HostedServer.prop(req, "TransactionNumber");
		if (number != null) {
			Transaction t = store().getTransactionByTransactionNumber(number);
			if (t == null) {
				throw new Exception("Error, no transaction " + number);
			}
			ZalrotroTrnXBRL one = HostedServer.empty();
			one.addTransaction(t);
			return one;
		}
		LocalDate max = HostedServer.date(req, "MaxTransactionDate");
		LocalDate min = HostedServer.date(req, "MinTransactionDate");
		if (min != null && max != null && min.isAfter(max)) {
			min = null;
		}
		Set<String> types = set(req, "TransactionType");
		Set<String> counterparties = set(req, "CounterpartyIdentifier");
		String status = HostedServer.prop(req, "TransactionStatus");
		String batch = HostedServer.prop(req, "BatchIdentifier");
		String as = HostedServer.prop(req, "ActivityStatementNumber");
		String account = HostedServer.prop(req, "AccountIdentifier");
		Set<String> provisions = set(req, "ProvisionIdentifierCsv");
		if (provisions == null) {
			provisions = set(req, "ProvisionIdentifier");
		}
		boolean worksheet = service.endsWith("_worksheet");
		boolean reconciliation = service.endsWith("_reconciliation");
		if (service.equals("receivable_worksheet")) {
			types = new HashSet<String>(Arrays.asList("sales_invoice", "sales_credit"));
		} else if (service.equals("payable_worksheet")) {
			types = new HashSet<String>(Arrays.asList("purchase_invoice", "purchase_credit"));
		} else if (service.equals("cash_worksheet")) {
			types = new HashSet<String>(Arrays.asList("cash_received", "cash_payment", "reconciliation"));
		}
		if (worksheet || reconciliation) {
			status = POSTED;
		}
		ZalrotroTrnXBRL result = HostedServer.empty();
		for (Transaction t : store().getTransactionArrayList()) {
			LocalDate d = t.getTransactionDateAsDate();
			if (max != null && (d == null || d.isAfter(max))) {
				continue;
			}
			boolean inRange = min == null || (d != null && !d.isBefore(min));
			if ((status != null && !status.equals(t.getTransactionStatus())) || (types != null && !types.contains(t.getTransactionType()))
					|| (counterparties != null && !counterparties.contains(t.getCounterpartyIdentifier()))
					|| (batch != null && !batch.equals(t.getBatchIdentifier()))) {
				continue;
			}
			boolean lineMatch = account == null && provisions == null && as == null;
			boolean lineOpen = false;
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				boolean match = (account == null || account.equals(tl.getAccountIdentifier())) && (provisions == null || provisions.contains(tl.getProvisionIdentifier()))
						&& (as == null || as.equals(tl.getActivityStatementNumber()));
				if (match && (account != null || provisions != null || as != null)) {
					lineMatch = true;
					String state = provisions != null ? tl.getChildValue("provisionReconciliationAmount") : tl.getReconciliationAmount();
					String when = provisions != null ? null : tl.getChildValue("reconciliationMaxDate");
					lineOpen |= open(state) || (min != null && when != null && !LocalDate.parse(when).isBefore(min));
				} else if (service.equals("cash_worksheet") && "reconciliation".equals(t.getTransactionType())) {
					lineOpen |= open(tl.getReconciliationAmount());
				}
			}
			if (!lineMatch) {
				continue;
			}
			if (worksheet) {
				String when = t.getChildValue("transactionReconciliationMaxDate");
				if (!open(t.getTransactionReconciliationAmount()) && !lineOpen && (min == null || when == null || LocalDate.parse(when).isBefore(min))) {
					continue;
				}
			} else if (!inRange && !(reconciliation && lineOpen)) {
				continue;
			}
			result.addTransaction(t);
		}
		return result;
	}

	static Set<String> set(Soap.Request req, String name) {
		String v = HostedServer.prop(req, name);
		return v == null ? null : HostedServer.csv(v);
	}

	/**
	 * Account and provision totals: one transaction whose lines hold the total amount, provision
	 * amount and quantity of each account and provision pair, over the transactions that are not
	 * cancelled and not bank statement balances (reconciliation, which post to no account), dated
	 * in the range, of the counterparty and division sent, and lines of the provision and job
	 * sent; the search text must be in the transaction comment or the line comment. Sales,
	 * quotes, receipts and purchase credits count negative.
	 */
	ZalrotroTrnXBRL totals(Soap.Request req) throws Exception {
		LocalDate max = HostedServer.date(req, "MaxTransactionDate");
		LocalDate min = HostedServer.date(req, "MinTransactionDate");
		String counterparty = HostedServer.prop(req, "CounterpartyIdentifier");
		String provision = HostedServer.prop(req, "ProvisionIdentifier");
		String division = HostedServer.prop(req, "DivisionIdentifier");
		String job = HostedServer.prop(req, "JobIdentifier");
		String text = HostedServer.prop(req, "SearchText");
		text = text == null ? null : text.toLowerCase();
		ZalrotroTrnXBRL result = HostedServer.empty();
		Transaction total = result.addBlankTransaction();
		total.setTransactionType("cash_payment");
		Map<String, TransactionLine> workings = new LinkedHashMap<String, TransactionLine>();
		for (Transaction t : store().getTransactionArrayList()) {
			if (CANCELLED.equals(t.getTransactionStatus()) || "reconciliation".equals(t.getTransactionType())) {
				continue;
			}
			LocalDate d = t.getTransactionDateAsDate();
			if ((min != null || max != null) && (d == null || (min != null && d.isBefore(min)) || (max != null && d.isAfter(max)))) {
				continue;
			}
			if ((counterparty != null && !counterparty.equals(t.getCounterpartyIdentifier())) || (division != null && !division.equals(t.getDivisionIdentifier()))) {
				continue;
			}
			boolean textMatch = text == null || (t.getTransactionComment() != null && t.getTransactionComment().toLowerCase().contains(text));
			String tt = t.getTransactionType();
			boolean negative = tt != null && (tt.equals("sales_invoice") || tt.equals("sales_quote") || tt.equals("cash_received") || tt.equals("purchase_credit"));
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				String pi = tl.getProvisionIdentifier();
				if ((provision != null && !provision.equals(pi)) || (job != null && !job.equals(tl.getJobIdentifier()))) {
					continue;
				}
				if (!textMatch && (tl.getLineCommentString() == null || !tl.getLineCommentString().toLowerCase().contains(text))) {
					continue;
				}
				String ai = tl.getAccountIdentifier();
				String key = ai + "_,_" + pi;
				TransactionLine wt = workings.get(key);
				if (wt == null) {
					wt = total.addBlankTransactionLine();
					workings.put(key, wt);
					Account a = wt.getOrAddAccount();
					a.setAccountIdentifier(ai);
					Transaction ma = find("account.xml", ai);
					if (ma != null) {
						a.setAccountName(ma.getAccountName());
						a.setAccountClassificationReference(ma.getAccountClassificationReference());
					}
					Provision p = wt.getOrAddProvision();
					p.setProvisionIdentifier(pi);
					Transaction pt = find("provision.xml", pi);
					if (pt != null) {
						p.setProvisionName(pt.getProvisionName());
						p.setProvisionClassificationReference(pt.getProvisionClassificationReference());
						p.setProvisionGrossBASClassification(pt.getProvisionGrossBASClassification());
					}
					wt.setAmount(0.0);
					wt.setProvisionAmount(0.0);
					wt.setQuantity(0.0);
				}
				int sign = negative ? -1 : 1;
				wt.setAmount(wt.getAmountAsDouble() + sign * value(tl.getAmountAsDouble()));
				wt.setProvisionAmount(wt.getProvisionAmountAsDouble() + sign * value(tl.getProvisionAmountAsDouble()));
				wt.setQuantity(wt.getQuantityAsDouble() + sign * value(tl.getQuantityAsDouble()));
			}
		}
		return result;
	}

	static double value(Double d) {
		return d == null ? 0.0 : d;
	}

	Transaction find(String source, String id) throws Exception {
		HostedServer.Kind k = HostedServer.KINDS.get(source);
		return HostedServer.find(biz.list(k.name), k, id);
	}

	// ------------------------------------------------------------------ activity statements

	/**
	 * Get: the saved statement (an empty business when there is none). Generate: marks the
	 * lines of posted transactions in the period whose provision is a GST one (and of pay slips
	 * whose provision is a PAYG withholding one) with the statement's number and answers the
	 * transactions marked. Split: unmarks the lines named ("transaction|line").
	 */
	void activityStatement(Soap.Request req, String action, List<Soap.OutPart> out) throws Exception {
		String asn = HostedServer.prop(req, "ActivityStatementNumber");
		if (asn == null) {
			out.add(VendorServer.res("ERROR", "No activity statement number sent"));
			return;
		}
		if (action.equals("Get")) {
			ZalrotroTrnXBRL saved = biz.statements.get(asn);
			ZalrotroTrnXBRL content = saved == null ? HostedServer.empty() : HostedServer.load(saved.buildDocument());
			HostedServer.ok(out, "data.xml", server.answerDoc(biz, content, null));
			return;
		}
		if (action.equals("Generate")) {
			ArrayList<String> gst = new ArrayList<String>();
			ArrayList<String> paygw = new ArrayList<String>();
			for (Transaction p : biz.list("provision").getTransactionArrayList()) {
				String c = p.getProvisionGrossBASClassification();
				if (GST_CLASSES.contains(c)) {
					gst.add(p.getProvisionIdentifier());
				} else if (PAYGW_CLASSES.contains(c)) {
					paygw.add(p.getProvisionIdentifier());
				}
			}
			LocalDate min = HostedServer.date(req, "MinTransactionDate");
			LocalDate max = HostedServer.date(req, "MaxTransactionDate");
			store().markActivityStatement(asn, new HashSet<String>(Arrays.asList(asn)), min, max, gst, min, max, paygw);
		} else if (action.equals("Split")) {
			for (String entry : HostedServer.csv(HostedServer.prop(req, "SplitCsv"))) {
				String[] p = entry.split("\\|");
				Transaction t = store().getTransactionByTransactionNumber(p[0]);
				TransactionLine tl = t == null || p.length < 2 ? null : t.getTransactionLineByLineNumber(p[1]);
				if (tl != null && asn.equals(tl.getActivityStatementNumber())) {
					tl.setActivityStatementNumber(null);
				}
			}
		} else {
			out.add(VendorServer.res("ERROR", "Unknown action " + action));
			return;
		}
		HostedServer.bump(biz, "transaction");
		ZalrotroTrnXBRL marked = HostedServer.empty();
		for (Transaction t : store().getTransactionArrayList()) {
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				if (asn.equals(t.getTransactionLine(i).getActivityStatementNumber())) {
					marked.addTransaction(t);
					break;
				}
			}
		}
		HostedServer.ok(out, "data.xml", server.answerDoc(biz, marked, HostedServer.previous(biz, "transaction")));
	}

	// ------------------------------------------------------------------ PDF

	/** A plain one-page PDF of the transaction: heading, date, counterparty, lines and total. */
	byte[] pdf(Transaction t) throws Exception {
		List<String> text = new ArrayList<String>();
		String legal = biz.master.getBusiness().getBusinessLegalName();
		text.add(legal == null ? "" : legal);
		text.add((t.getTransactionType() == null ? "Transaction" : t.getTransactionType().replace('_', ' ')) + " "
				+ (t.getDocumentNumber() == null ? "" : t.getDocumentNumber()));
		text.add("Date: " + (t.getTransactionDate() == null ? "" : t.getTransactionDate()));
		Transaction cp = find("counterparty.xml", t.getCounterpartyIdentifier());
		if (cp != null) {
			text.add("To: " + (cp.getCounterpartyLegalName() == null ? "" : cp.getCounterpartyLegalName()));
		}
		if (t.getTransactionComment() != null) {
			text.add(t.getTransactionComment());
		}
		text.add("");
		double total = 0.0;
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			double a = value(tl.getAmountAsDouble());
			total += a;
			text.add((tl.getLineCommentString() == null ? "" : tl.getLineCommentString()) + "    " + String.format("%.2f", a));
		}
		text.add("");
		text.add("Total: " + String.format("%.2f", total));
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 11);
				cs.setLeading(15);
				cs.newLineAtOffset(50, 740);
				for (String line : text) {
					cs.showText(line.replaceAll("[^\\x20-\\x7e]", "?"));
					cs.newLine();
				}
				cs.endText();
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			doc.save(os);
			return os.toByteArray();
		}
	}
}
