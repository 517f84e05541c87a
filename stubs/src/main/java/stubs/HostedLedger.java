/*
 * Part of the hosted-business server stand-in (HostedServer): the ledger of one business. It
 * saves transactions (giving each its number and reconciliation numbers), keeps the
 * reconciliation amounts of each group up to date, and computes the list and total queries
 * from the stored transactions: transactions by number, type, status, counterparty, batch,
 * activity statement and date; lines by account or provision with their reconciliation state;
 * receivable, payable and cash worksheets; account and provision totals; activity statement
 * marking; super contributions and TPARs generated from the coded lines; and a plain PDF of a
 * transaction.
 */
package stubs;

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


import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Address;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.CalculationRule;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.PEE0003PersonNameDetailsCurrent;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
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
			if (!linesOnly) {
				documentNumber(t, stored);
			}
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

	/**
	 * A blank document number: the stored transaction's, else the business's next number for
	 * the transaction type (set on the document numbering page), which then moves on by one.
	 */
	void documentNumber(Transaction t, Transaction stored) throws Exception {
		if (!blank(t.getDocumentNumber())) {
			return;
		}
		String n = stored == null ? null : stored.getDocumentNumber();
		BusinessMasterFile bmf = biz.master.getBusinessMasterFile();
		String tt = t.getTransactionType();
		if (blank(n) && bmf != null && tt != null && !blank(bmf.getBusinessSequenceValue(tt))) {
			n = bmf.getBusinessSequenceValue(tt).trim();
			bmf.setBusinessSequenceValue(tt, String.valueOf(Long.parseLong(n) + 1));
			HostedServer.bump(biz, "businessMasterFile");
		}
		if (!blank(n)) {
			t.setChildValue("documentNumber", n);
		}
	}

	// ------------------------------------------------------------------ calculation rules

	/**
	 * Applies the calculation rules of the accounts on the transaction's lines and answers the
	 * transaction with the lines they calculate; nothing is stored. Each rule sets one line on
	 * each account it applies to (the existing line of that account, else a new one, with the
	 * account's calculation provision): standard, the rule's line amount times the account's
	 * rate; fifo, the cost of the rule's line quantity taken from the account's posted lines,
	 * oldest first; balance (after the others), the amount that brings the lines' total to nil.
	 */
	ZalrotroTrnXBRL applyCalculationRules(ZalrotroTrnXBRL sent) throws Exception {
		for (Transaction t : sent.getTransactionArrayList()) {
			List<Transaction> balances = new ArrayList<Transaction>();
			int count = t.getTransactionLineCount();
			for (int i = 0; i < count; i++) {
				TransactionLine source = t.getTransactionLine(i);
				Transaction a = find("account.xml", source.getAccountIdentifier());
				for (int r = 0; a != null && r < a.getAccount().getCalculationRuleCount(); r++) {
					CalculationRule rule = a.getAccount().getCalculationRule(r);
					String method = rule.getChildValue("calculationRuleMethod");
					for (String target : HostedServer.csv(rule.getChildValue("calculationRuleApplyToIdentifiers"))) {
						Transaction ta = find("account.xml", target);
						if (ta == null) {
							throw new Exception("Error, calculation rule " + rule.getChildValue("calculationRuleName") + " applies to an account that is not found");
						}
						if ("balance".equals(method)) {
							balances.add(ta);
						} else if ("standard".equals(method) && !blank(ta.getAccountRate())) {
							calculated(t, ta).setAmount(round(value(source.getAmountAsDouble()) * Double.parseDouble(ta.getAccountRate())));
						} else if ("fifo".equals(method)) {
							double quantity = value(source.getQuantityAsDouble());
							TransactionLine tl = calculated(t, ta);
							tl.setQuantity(-quantity);
							tl.setAmount(-fifoCost(target, quantity));
						}
					}
				}
			}
			for (Transaction b : balances) {
				TransactionLine tl = calculated(t, b);
				double total = 0.0;
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					total += t.getTransactionLine(i) == tl ? 0.0 : value(t.getTransactionLine(i).getAmountAsDouble());
				}
				tl.setAmount(round(-total));
			}
		}
		return sent;
	}

	/** The transaction's line of the account, added with the account's calculation provision when there is none. */
	static TransactionLine calculated(Transaction t, Transaction account) throws Exception {
		String ai = account.getAccountIdentifier();
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			if (ai.equals(t.getTransactionLine(i).getAccountIdentifier())) {
				return t.getTransactionLine(i);
			}
		}
		TransactionLine tl = t.addBlankTransactionLine();
		tl.getOrAddAccount().setAccountIdentifier(ai);
		String pi = account.getAccount().getChildValue("calculationProvisionIdentifier");
		if (!blank(pi)) {
			tl.getOrAddProvision().setProvisionIdentifier(pi);
		}
		return tl;
	}

	/**
	 * The cost of a quantity of the account's stock, first in first out: its posted lines by date,
	 * those adding quantity at their unit cost, less the quantity already taken out.
	 */
	double fifoCost(String accountIdentifier, double quantity) throws Exception {
		List<TransactionLine> in = new ArrayList<TransactionLine>();
		List<LocalDate> dates = new ArrayList<LocalDate>();
		double out = 0.0;
		for (Transaction t : store().getTransactionArrayList()) {
			for (int i = 0; POSTED.equals(t.getTransactionStatus()) && i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				double q = value(tl.getQuantityAsDouble());
				if (!accountIdentifier.equals(tl.getAccountIdentifier()) || q == 0.0) {
					continue;
				}
				if (q < 0) {
					out -= q;
					continue;
				}
				LocalDate d = t.getTransactionDateAsDate();
				int at = 0;
				while (at < dates.size() && d != null && dates.get(at) != null && !dates.get(at).isAfter(d)) {
					at++;
				}
				in.add(at, tl);
				dates.add(at, d);
			}
		}
		double cost = 0.0;
		for (TransactionLine tl : in) {
			double q = value(tl.getQuantityAsDouble());
			double held = Math.max(0.0, q - out);
			out = Math.max(0.0, out - q);
			double take = Math.min(held, quantity);
			cost += take * value(tl.getAmountAsDouble()) / q;
			quantity -= take;
		}
		if (quantity > 0.0000001) {
			throw new Exception("Error, not enough stock held on the account for a quantity of " + quantity);
		}
		return round(cost);
	}

	static double round(double d) {
		return Math.round(d * 100.0) / 100.0;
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
	 * Account and provision totals: one transaction per transaction type, whose lines hold the
	 * total amount, provision amount and quantity of each account and provision pair (lines with
	 * no account too, as receipts and payments against invoices have), over the transactions that
	 * are not cancelled and not bank statement balances (reconciliation, which post to no
	 * account), dated in the range, of the counterparty and division sent, and lines of the
	 * provision and job sent; the search text must be in the transaction comment or the line
	 * comment. The amounts keep the sign they have in their type, as the reports read them by it
	 * (the balance sheet takes cash, receivables and payables from each type's balancing side).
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
		Map<String, Transaction> byType = new LinkedHashMap<String, Transaction>();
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
			Transaction total = byType.get(tt);
			if (total == null) {
				total = result.addBlankTransaction();
				total.setTransactionType(tt);
				byType.put(tt, total);
			}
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
				String key = tt + "_,_" + ai + "_,_" + pi;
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
				wt.setAmount(wt.getAmountAsDouble() + value(tl.getAmountAsDouble()));
				wt.setProvisionAmount(wt.getProvisionAmountAsDouble() + value(tl.getProvisionAmountAsDouble()));
				wt.setQuantity(wt.getQuantityAsDouble() + value(tl.getQuantityAsDouble()));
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

	// ------------------------------------------------------------------ super contributions and TPAR

	/** The super provision classifications (their tax classification), in the order the member contribution amounts are set. */
	static final List<String> SUPER_CLASSES = Arrays.asList("Superannuation_SGC_Contributions", "Superannuation_Award_Contributions",
			"Superannuation_Additional_Employer_Contributions", "Superannuation_Voluntary_Employer_Contributions", "Superannuation_Employee_Personal_Contribution",
			"Superannuation_Employee_Spouse_Contribution", "Superannuation_Employee_Child_Contribution", "Superannuation_Employee_Other_Contribution");

	/** Identifiers of the stored provisions by the classification the getter reads. */
	Map<String, String> provisions(java.util.function.Function<Transaction, String> classification) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (Transaction p : biz.list("provision").getTransactionArrayList()) {
			if (!blank(p.getProvisionIdentifier()) && classification.apply(p) != null) {
				m.put(p.getProvisionIdentifier(), classification.apply(p));
			}
		}
		return m;
	}

	/**
	 * superc Generate: the posted lines of the period coded to a super provision make one super
	 * contribution, with one record per employee (a counterparty with payroll details, or without
	 * a fund's product details) that has lines not yet in a contribution (with amend, all its
	 * lines): its fund as payee (paid on the payment date), its member details, its amounts by
	 * the provisions' classification and its pay period. The lines taken are marked with the
	 * employee's record; an amending record names the one it replaces. Nothing is stored when a
	 * record can't be made.
	 */
	ZalrotroTrnXBRL generateSuperContributions(LocalDate start, LocalDate end, LocalDate payment, boolean amend) throws Exception {
		if (start == null || end == null || payment == null) {
			throw new Exception("Error, the start, end and payment dates are all required");
		}
		Map<String, String> classes = provisions(p -> SUPER_CLASSES.contains(p.getProvisionTaxPSClassification()) ? p.getProvisionTaxPSClassification() : null);
		ArrayList<Transaction.TransactionTransactionLine> lines = store().getCounterpartySuperContributionTransactionLines(start, end, new HashSet<String>(classes.keySet()));
		ZalrotroTrnXBRL scs = HostedServer.empty(), payees = HostedServer.empty(), records = HostedServer.empty();
		SuperContribution sc = null;
		Map<String, CounterpartySuperContribution> byEmployee = new LinkedHashMap<String, CounterpartySuperContribution>();
		Map<String, SuperContributionPayee> byFund = new HashMap<String, SuperContributionPayee>();
		Map<String, double[]> amounts = new HashMap<String, double[]>();
		Map<String, LocalDate[]> periods = new HashMap<String, LocalDate[]>();
		Map<Transaction.TransactionTransactionLine, String> marks = new LinkedHashMap<Transaction.TransactionTransactionLine, String>();
		for (Transaction.TransactionTransactionLine ttl : lines) {
			String ci = ttl.getCounterpartyIdentifier();
			if (blank(ci)) {
				continue;
			}
			Transaction ct = find("counterparty.xml", ci);
			if (ct == null || ct.getCounterparty() == null) {
				throw new Exception("Error, counterparty not found for employee " + ci);
			}
			if (ct.getSuperProductDetails() != null && ct.getCounterpartyPayrollDetails() == null) {
				continue;
			}
			String marked = ttl.getCounterpartySuperContributionIdentifier();
			if (!blank(marked) && !amend) {
				continue;
			}
			CounterpartySuperContribution csc = byEmployee.get(ci);
			if (csc == null) {
				if (sc == null) {
					sc = scs.addBlankTransaction().addBlankTransactionLine().getOrAddSuperContribution();
					sc.assignUUIDToSuperContributionIdentifier();
					sc.setSuperContributionStartDate(start.toString());
					sc.setSuperContributionEndDate(end.toString());
					sc.setSuperContributionStatus("created");
					sc.setSuperContributionDateTime(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).toString());
				}
				Counterparty c = ct.getCounterparty();
				CounterpartySuperDetails csd = c.getCounterpartySuperDetails();
				String fundCi = csd == null ? null : csd.getSuperProductCounterparty();
				Transaction fund = blank(fundCi) ? null : find("counterparty.xml", fundCi);
				if (fund == null) {
					throw new Exception("Error, no super fund counterparty for employee, " + c.getCounterpartyLegalName());
				}
				SuperContributionPayee payee = byFund.get(fundCi);
				if (payee == null) {
					payee = payees.addBlankTransaction().addBlankTransactionLine().getOrAddSuperContributionPayee();
					payee.assignUUIDToSuperContributionPayeeIdentifier();
					payee.setSuperContributionPayeeABN(fund.getCounterpartyABN());
					payee.setSuperContributionPayeeESA(fund.getCounterpartySuperProductESA());
					payee.setSuperContributionPayeeOrganisationName(fund.getCounterpartyLegalName());
					payee.setSuperContributionPayeeUSI(fund.getCounterpartySuperProductUSI());
					payee.setSuperContributionPayeeEmployerIdentifier(fund.getCounterpartySuperProductEmployerIdentifier());
					payee.setSuperContributionPaymentDate(payment.toString());
					byFund.put(fundCi, payee);
				}
				csc = records.addBlankTransaction().addBlankTransactionLine().getOrAddCounterpartySuperContribution();
				csc.assignUUIDToCounterpartySuperContributionIdentifier();
				csc.setSuperContributionIdentifier(sc.getSuperContributionIdentifier());
				csc.setSuperContributionPayeeIdentifier(payee.getSuperContributionPayeeIdentifier());
				if (!blank(marked)) {
					csc.setOriginalCounterpartySuperContributionIdentifier(marked);
				}
				member(csc.getOrAddSuperContributionMemberDetails(), c);
				byEmployee.put(ci, csc);
			}
			marks.put(ttl, csc.getCounterpartySuperContributionIdentifier());
			double[] a = amounts.computeIfAbsent(ci, k -> new double[SUPER_CLASSES.size()]);
			a[SUPER_CLASSES.indexOf(classes.get(ttl.getProvisionIdentifier()))] += value(ttl.getCreditProvisionAmount());
			TransactionPaySlipDetail psd = ttl.getTransactionPaySlipDetail();
			LocalDate[] p = periods.computeIfAbsent(ci, k -> new LocalDate[2]);
			if (psd != null && psd.getTransactionPaySlipStartDateAsDate() != null && (p[0] == null || psd.getTransactionPaySlipStartDateAsDate().isBefore(p[0]))) {
				p[0] = psd.getTransactionPaySlipStartDateAsDate();
			}
			if (psd != null && psd.getTransactionPaySlipEndDateAsDate() != null && (p[1] == null || psd.getTransactionPaySlipEndDateAsDate().isAfter(p[1]))) {
				p[1] = psd.getTransactionPaySlipEndDateAsDate();
			}
		}
		if (sc == null) {
			throw new Exception("Error, there are no Super contributions generated");
		}
		for (Map.Entry<String, CounterpartySuperContribution> e : byEmployee.entrySet()) {
			double[] a = amounts.get(e.getKey());
			SuperContributionMemberContribution mc = e.getValue().getOrAddSuperContributionMemberContribution();
			mc.setSuperannuationGuaranteeAmount(amount(a[0]));
			mc.setAwardOrProductivityAmount(amount(a[1]));
			mc.setSalarySacrificedAmount(amount(a[2]));
			mc.setEmployerVoluntaryAmount(amount(a[3]));
			mc.setPersonalContributionsAmount(amount(a[4]));
			mc.setSpouseContributionsAmount(amount(a[5]));
			mc.setChildContributionsAmount(amount(a[6]));
			mc.setOtherThirdPartyContributionsAmount(amount(a[7]));
			LocalDate[] p = periods.get(e.getKey());
			mc.setPayPeriodStartDate(date(p[0]));
			mc.setPayPeriodEndDate(date(p[1]));
		}
		store(scs, "superContribution");
		store(payees, "superContributionPayee");
		store(records, "counterpartySuperContribution");
		for (Map.Entry<Transaction.TransactionTransactionLine, String> m : marks.entrySet()) {
			if (blank(m.getKey().getCounterpartySuperContributionIdentifier())) {
				m.getKey().setCounterpartySuperContributionIdentifier(m.getValue());
			}
		}
		HostedServer.bump(biz, "businessMasterFile");
		HostedServer.bump(biz, "transaction");
		return scs;
	}

	/** The member details of an employee: from its latest TFN declaration and its own details. */
	static void member(SuperContributionMemberDetails md, Counterparty c) throws Exception {
		SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
		if (tfnd != null) {
			md.setSuperContributionMemberDOB(tfnd.getPayeeBirthDate());
			md.setSuperContributionMemberTFN(tfnd.getTaxFileNumberId());
			TFND0004PersonNameDetailsCurrent n = md.getOrAddSuperContributionMemberNameDetails();
			n.setFamilyNameT(tfnd.getFamilyNameT());
			n.setGivenNameT(tfnd.getGivenNameT());
			n.setOtherGivenNameT(tfnd.getOtherGivenNameT());
			TFND0004AddressDetailsBusiness a = md.getOrAddSuperContributionMemberAddress();
			a.setLine1T(tfnd.getLine1T());
			a.setLine2T(tfnd.getLine2T());
			a.setLocalityNameT(tfnd.getLocalityNameT());
			a.setPostcodeT(tfnd.getPostcodeT());
			a.setStateOrTerritoryC(tfnd.getStateOrTerritoryC());
			if (!blank(tfnd.getCountryC())) {
				a.setCountryC(tfnd.getCountryC());
			}
		}
		md.setSuperContributionMemberEmail(c.getCounterpartyEmailAddress());
		if (!blank(c.getCounterpartyEndDate())) {
			md.setSuperContributionMemberEmploymentEndDate(c.getCounterpartyEndDate());
		}
		md.setSuperContributionMemberSexCode("0");
		md.setSuperContributionMemberTelephoneLandline(c.getCounterpartyTelephone());
		md.setSuperContributionMemberTelephoneMobile(c.getCounterpartyMobile());
		md.setSuperContributionMemberIdentifier(c.getCounterpartyMemberNumber());
	}

	/** Adds the records made to the stored list of the kind. */
	void store(ZalrotroTrnXBRL made, String kind) throws Exception {
		for (Transaction t : made.getTransactionArrayList()) {
			biz.list(kind).addTransaction(t);
		}
	}

	/**
	 * tpar Generate: the posted lines of the period coded to a TPAR provision make one TPAR, with
	 * one payee record per counterparty that has lines not yet in a TPAR (with amend, all its
	 * lines): its details, and, over all its lines of the period, the whole dollars of its gross
	 * payments (gross classification), GST (tax classification GST) and tax withheld for no ABN.
	 * The lines taken are marked with the payee's record; an amending record names the latest
	 * record of the one it replaces.
	 */
	ZalrotroTrnXBRL generateTPAR(LocalDate start, LocalDate end, boolean amend) throws Exception {
		if (start == null || end == null) {
			throw new Exception("Error, the start and end dates are both required");
		}
		Map<String, String> gross = provisions(p -> "Taxable_Payments_Annual_Report_Gross".equals(p.getProvisionGrossPSClassification()) ? "gross" : null);
		Map<String, String> tax = provisions(p -> p.getProvisionTaxPSClassification() != null
				&& p.getProvisionTaxPSClassification().startsWith("Taxable_Payments_Annual_Report_") ? p.getProvisionTaxPSClassification() : null);
		HashSet<String> all = new HashSet<String>(gross.keySet());
		all.addAll(tax.keySet());
		Map<String, String> amendedBy = new HashMap<String, String>();
		for (Transaction t : biz.list("counterpartyTPAR").getTransactionArrayList()) {
			CounterpartyTPAR ct = t.getCounterpartyTPAR();
			if (ct != null && !blank(ct.getOriginalCounterpartyTPARNumber())) {
				amendedBy.put(ct.getOriginalCounterpartyTPARNumber(), ct.getCounterpartyTPARNumber());
			}
		}
		ZalrotroTrnXBRL tpars = HostedServer.empty(), records = HostedServer.empty();
		TPAR tpar = null;
		Map<String, CounterpartyTPAR> byPayee = new LinkedHashMap<String, CounterpartyTPAR>();
		Map<String, double[]> amounts = new HashMap<String, double[]>();
		Map<Transaction.TransactionTransactionLine, String> marks = new LinkedHashMap<Transaction.TransactionTransactionLine, String>();
		for (Transaction.TransactionTransactionLine ttl : store().getCounterpartyTPARTransactionLines(start, end, all)) {
			String ci = ttl.getCounterpartyIdentifier();
			if (blank(ci)) {
				continue;
			}
			String pi = ttl.getProvisionIdentifier();
			double[] a = amounts.computeIfAbsent(ci, k -> new double[3]);
			a[0] += gross.containsKey(pi) ? value(ttl.getDebitAmount()) : 0.0;
			a[1] += "Taxable_Payments_Annual_Report_GST".equals(tax.get(pi)) ? value(ttl.getDebitProvisionAmount()) : 0.0;
			a[2] += "Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN".equals(tax.get(pi)) ? value(ttl.getCreditProvisionAmount()) : 0.0;
			String marked = ttl.getCounterpartyTPARNumber();
			if (!blank(marked) && !amend) {
				continue;
			}
			CounterpartyTPAR ctpar = byPayee.get(ci);
			if (ctpar == null) {
				if (tpar == null) {
					tpar = tpars.addBlankTransaction().addBlankTransactionLine().getOrAddTPAR();
					tpar.assignUUIDToTPARNumber();
					tpar.setTPARStartDate(start.toString());
					tpar.setTPAREndDate(end.toString());
					tpar.setTPARStatus("created");
					tpar.setTPARDateTime(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).toString());
					tpar.setReportTargetFinancialYear(String.valueOf(end.getYear()));
				}
				Transaction newT = records.addBlankTransaction();
				newT.setCounterpartyIdentifier(ci);
				ctpar = newT.addBlankTransactionLine().getOrAddCounterpartyTPAR();
				ctpar.assignUUIDToCounterpartyTPARNumber();
				ctpar.setTPARNumber(tpar.getTPARNumber());
				String original = marked;
				while (original != null && amendedBy.get(original) != null) {
					original = amendedBy.get(original);
				}
				ctpar.setOriginalCounterpartyTPARNumber(original);
				ctpar.setPayeeReportAmendmentIndicator(String.valueOf(original != null));
				payee(ctpar, find("counterparty.xml", ci));
				ctpar.setPayeePaymentType("P");
				ctpar.setPayeeStatementByASupplier("false");
				byPayee.put(ci, ctpar);
			}
			marks.put(ttl, ctpar.getCounterpartyTPARNumber());
		}
		if (tpar == null) {
			throw new Exception("Error, there are no TPARs generated");
		}
		for (Map.Entry<String, CounterpartyTPAR> e : byPayee.entrySet()) {
			double[] a = amounts.get(e.getKey());
			e.getValue().setPayeeIncomeBusinessPaymentGrossAmount(String.valueOf((int) a[0]));
			e.getValue().setPayeeGoodsAndServicesTaxLiabilityAmount(String.valueOf((int) a[1]));
			e.getValue().setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount(String.valueOf((int) a[2]));
		}
		store(tpars, "tpar");
		store(records, "counterpartyTPAR");
		for (Map.Entry<Transaction.TransactionTransactionLine, String> m : marks.entrySet()) {
			m.getKey().setCounterpartyTPARNumber(m.getValue());
		}
		HostedServer.bump(biz, "businessMasterFile");
		HostedServer.bump(biz, "transaction");
		return tpars;
	}

	/** A TPAR payee's details from its counterparty. */
	static void payee(CounterpartyTPAR ctpar, Transaction ct) throws Exception {
		Counterparty c = ct == null ? null : ct.getCounterparty();
		if (c == null) {
			return;
		}
		ctpar.setPayeeIdentifiersAustralianBusinessNumberIdentifier(c.getCounterpartyABN());
		PEE0003PersonNameDetailsCurrent pn = c.getPersonNameDetailsCurrent();
		if (pn != null) {
			ctpar.setFamilyNameT(pn.getFamilyNameT());
			ctpar.setGivenNameT(pn.getGivenNameT());
			ctpar.setOtherGivenNameT(pn.getOtherGivenNameT());
		}
		ctpar.setPayeeLegalOrganisationName(c.getCounterpartyLegalName());
		ctpar.setPayeeTradingOrganisationName(c.getCounterpartyTradingName());
		Address addr = c.getCounterpartyAddress();
		if (addr != null) {
			ctpar.setAddressLine1T(addr.getAddressLine1());
			ctpar.setAddressLine2T(addr.getAddressLine2());
			ctpar.setAddressLocalityNameT(addr.getAddressLocality());
			ctpar.setAddressStateOrTerritoryC(addr.getAddressState());
			ctpar.setAddressPostcodeT(addr.getAddressPostcode());
			ctpar.setAddressCountryC(addr.getAddressCountry());
		}
		ctpar.setPayeeElectronicContactElectronicMailAddressT(c.getCounterpartyEmailAddress());
		ctpar.setPayeeElectronicContactTelephoneMinimalN(c.getCounterpartyTelephone());
		ctpar.setPayeeElectronicContactContactName(c.getCounterpartyContactName());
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
		return Soap.textPdf(text);
	}
}
