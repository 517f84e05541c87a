/*
 * Stand-in for the vendor's hosted-business server (the accounting back end that
 * ZalrotroHostedAPI talks to), reached through the vendor's /soap path: it answers the services
 * the vendor stand-in does not know. It keeps each business in memory, keyed by its business
 * identifier: the documents the client saves (echo Submit, one per document type), the update
 * counters the client's caches check, and the identities (certificates) given access. Get,
 * Delete and List answer from what was saved; the list and total queries are computed from the
 * stored transactions by HostedLedger, which also generates super contributions and TPARs from
 * them. Licence fees are billing: a new business gets its fee from the level it chose and stays
 * unpaid (no licence expiry is ever set); a save choosing a level is recorded as an unpaid order
 * with the vendor stand-in's orders, under an invoice reference the master file then holds. Lodgements through it (activity statements, TFN
 * declarations, STP batches, prefill) stop at its licence answer, which always refuses. Started
 * with the other stand-ins by StandIns.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroElementChildList;
import au.com.zalrotro.trn.ZalrotroFXMLBranchElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

public class HostedServer {
	static final String GX = VendorServer.GX;

	/** The services of the hosted server (last segment of eb:Service). */
	static final Set<String> SERVICES = new HashSet<String>(Arrays.asList("echo", "business_master_file", "user_access", "message", "message_file",
			"transaction", "agg_transactions", "profit_and_loss", "receivable_worksheet", "payable_worksheet", "cash_worksheet", "account_reconciliation",
			"provision_reconciliation", "reconcile", "split", "account", "calculation_rule", "provision", "counterparty", "payroll_details", "super_details",
			"super_product_details", "leave_entitlement", "tfn_declaration", "division", "job", "leave_type", "batch", "stp_batch", "activity_statement",
			"activity_statement_list", "superc", "superc_payee", "counterparty_superc", "tpar", "counterparty_tpar", "template_document", "transaction_pdf"));

	/** The update counters, in the order the answer's root declares them; each starts at 1. */
	static final String[] COUNTERS = { "transaction", "businessMasterFile", "counterparty", "account", "provision", "division", "job", "activityStatement" };

	static final SecureRandom RANDOM = new SecureRandom();

	/** The licence fee of each level the program offers (its level combo), GST included. */
	static final Map<String, String[]> FEES = new LinkedHashMap<String, String[]>();
	static {
		FEES.put("0to4", new String[] { "180.00", "up to 4 employees" });
		FEES.put("5to9", new String[] { "360.00", "5 to 9 employees" });
		FEES.put("10to19", new String[] { "600.00", "10 to 19 employees" });
		FEES.put("20to49", new String[] { "900.00", "20 to 49 employees" });
		FEES.put("50to99", new String[] { "1200.00", "50 to 99 employees" });
	}

	/**
	 * A list the client keeps as records: transactions each holding one entity, found by the
	 * entity's identifier. Saving or deleting one moves the list's counter.
	 */
	static class Kind {
		final String name;
		final String counter;
		final String idName;
		final Function<Transaction, ZalrotroElement> entity;

		Kind(String name, String counter, String idName, Function<Transaction, ZalrotroElement> entity) {
			this.name = name;
			this.counter = counter;
			this.idName = idName;
			this.entity = entity;
		}

		String id(Transaction t) {
			ZalrotroElement e = entity.apply(t);
			return e == null ? null : e.getChildValue(idName);
		}
	}

	/** The record lists by the data source the client saves them under. */
	static final Map<String, Kind> KINDS = new LinkedHashMap<String, Kind>();
	static {
		kind(new Kind("account", "account", "accountIdentifier", t -> t.getAccount()));
		kind(new Kind("provision", "provision", "provisionIdentifier", t -> t.getProvision()));
		kind(new Kind("counterparty", "counterparty", "counterpartyIdentifier", t -> t.getCounterparty()));
		kind(new Kind("division", "division", "divisionIdentifier", t -> t.getDivision()));
		kind(new Kind("job", "job", "jobIdentifier", t -> t.getJob()));
		kind(new Kind("leaveType", "businessMasterFile", "leaveIdentifier", t -> t.getLeaveType()));
		kind(new Kind("batch", "transaction", "batchIdentifier", t -> t.getBatch()));
		kind(new Kind("superContribution", "businessMasterFile", "superContributionIdentifier", t -> t.getSuperContribution()));
		kind(new Kind("superContributionPayee", "businessMasterFile", "superContributionPayeeIdentifier", t -> t.getSuperContributionPayee()));
		kind(new Kind("counterpartySuperContribution", "businessMasterFile", "counterpartySuperContributionIdentifier", t -> t.getCounterpartySuperContribution()));
		kind(new Kind("tpar", "businessMasterFile", "tparNumber", t -> t.getTPAR()));
		kind(new Kind("counterpartyTPAR", "businessMasterFile", "counterpartyTPARNumber", t -> t.getCounterpartyTPAR()));
	}

	static void kind(Kind k) {
		KINDS.put(k.name + ".xml", k);
	}

	/** One hosted business. */
	static class Biz {
		final String id;
		/** The business: master file, certificate list, messages, activity statement list. */
		final ZalrotroTrnXBRL master;
		/** The record lists by kind name, and the transactions under "transactions". */
		final Map<String, ZalrotroTrnXBRL> lists = new LinkedHashMap<String, ZalrotroTrnXBRL>();
		final Map<String, ZalrotroTrnXBRL> statements = new LinkedHashMap<String, ZalrotroTrnXBRL>();
		final Map<String, Integer> counters = new LinkedHashMap<String, Integer>();
		final Map<String, byte[]> templates = new ConcurrentHashMap<String, byte[]>();
		final Map<String, byte[]> messageFiles = new ConcurrentHashMap<String, byte[]>();
		int reconciliationSequence;

		Biz(String id) throws Exception {
			this.id = id;
			master = new ZalrotroTrnXBRL();
			master.initBusiness();
			for (String c : COUNTERS) {
				counters.put(c, 1);
			}
		}

		ZalrotroTrnXBRL list(String name) throws Exception {
			ZalrotroTrnXBRL l = lists.get(name);
			if (l == null) {
				l = new ZalrotroTrnXBRL();
				l.initBusiness();
				lists.put(name, l);
			}
			return l;
		}

		ZalrotroTrnXBRL transactions() throws Exception {
			return list("transactions");
		}

		String nextReconciliationNumber() {
			return String.valueOf(++reconciliationSequence);
		}
	}

	final Map<String, Biz> businesses = new ConcurrentHashMap<String, Biz>();

	public boolean serves(String service) {
		return SERVICES.contains(service);
	}

	static String lastSegment(String service) {
		return service == null ? "" : service.substring(service.lastIndexOf('/') + 1);
	}

	/**
	 * The answer parts for a request: res.xml with the result code, and the data part the client
	 * reads where there is one. A refusal or a fault in the request is an ERROR with its reason.
	 */
	public List<Soap.OutPart> answer(Soap.Request req) {
		List<Soap.OutPart> out = new ArrayList<Soap.OutPart>();
		String service = lastSegment(req.service);
		String action = req.action == null ? "" : req.action;
		try {
			if (req.signer == null) {
				out.add(VendorServer.res("ERROR", "The request is not signed"));
				return out;
			}
			if (isLodgement(service, action)) {
				out.add(VendorServer.res("ERRORLICENSE", "No valid licence is held for lodging through the hosted server."));
				return out;
			}
			String bi = prop(req, "BusinessIdentifier");
			if (bi == null) {
				if (service.equals("business_master_file") && action.equals("Get")) {
					listBusinesses(req, out);
				} else if (service.equals("echo") && !req.partInfos.isEmpty() && cid(req.partInfos.get(0)).equals("businessMasterFile.xml")) {
					createBusiness(req, out);
				} else if (service.equals("template_document") && action.equals("Get")) {
					out.add(VendorServer.res("ERROR", "No default " + prop(req, "TransactionType") + " template is held"));
				} else {
					out.add(VendorServer.res("ERROR", "No business identifier sent"));
				}
				return out;
			}
			Biz biz = businesses.get(bi);
			if (biz == null) {
				out.add(VendorServer.res("ERROR", "Unknown business " + bi));
				return out;
			}
			synchronized (biz) {
				if (!mayAccess(biz, req.signer)) {
					out.add(VendorServer.res("ERROR", "This identity has no access to business " + bi));
					return out;
				}
				serve(biz, req, service, action, out);
			}
		} catch (Exception e) {
			out.clear();
			out.add(VendorServer.res("ERROR", e.getMessage() == null ? e.toString() : e.getMessage()));
		}
		return out;
	}

	/** Lodging, prefilling and pulling go through the licence check, which always refuses. */
	static boolean isLodgement(String service, String action) {
		return service.equals("stp_batch") || service.equals("tfn_declaration") || action.equals("Lodge") || action.equals("Prelodge")
				|| action.equals("Prefill");
	}

	void serve(Biz biz, Soap.Request req, String service, String action, List<Soap.OutPart> out) throws Exception {
		HostedLedger ledger = new HostedLedger(this, biz);
		switch (service) {
		case "echo":
			echo(biz, req, out);
			break;
		case "business_master_file":
			ZalrotroTrnXBRL bmf = new ZalrotroTrnXBRL();
			copyInto(bmf.initBusiness(), "businessMasterFile", biz.master.getBusinessMasterFile());
			ok(out, "data.xml", answerDoc(biz, bmf, null));
			break;
		case "user_access":
			ZalrotroTrnXBRL ua = new ZalrotroTrnXBRL();
			copyInto(ua.initBusiness(), "zalrotroCertificateList", biz.master.getBusiness().getZalrotroCertificateList());
			ok(out, "data.xml", answerDoc(biz, ua, null));
			break;
		case "message":
			ZalrotroTrnXBRL msgs = new ZalrotroTrnXBRL();
			Business mb = msgs.initBusiness();
			for (BusinessMessage m : biz.master.getBusiness().getBusinessMessageArrayList()) {
				copyInto(mb, "businessMessage", m);
			}
			ok(out, "data.xml", answerDoc(biz, msgs, null));
			break;
		case "message_file":
			messageFile(biz, req, action, out);
			break;
		case "template_document":
			template(biz, req, action, out);
			break;
		case "account":
		case "provision":
		case "counterparty":
		case "division":
		case "job":
		case "batch":
		case "superc_payee":
			listOrDelete(biz, req, action, kindOf(service), null, out);
			break;
		case "leave_type":
			listOrDelete(biz, req, action, KINDS.get("leaveType.xml"), null, out);
			break;
		case "superc":
			if (action.equals("Generate")) {
				ZalrotroTrnXBRL sc = ledger.generateSuperContributions(date(req, "MinTransactionDate"), date(req, "MaxTransactionDate"),
						date(req, "TransactionDate"), "amend".equals(prop(req, "ProcessingOption")));
				ok(out, "data.xml", answerDoc(biz, load(sc.buildDocument()), previous(biz, "businessMasterFile")));
			} else {
				listOrDelete(biz, req, action, KINDS.get("superContribution.xml"), KINDS.get("counterpartySuperContribution.xml"), out);
			}
			break;
		case "tpar":
			if (action.equals("Generate")) {
				ZalrotroTrnXBRL tpar = ledger.generateTPAR(date(req, "MinTransactionDate"), date(req, "MaxTransactionDate"), "amend".equals(prop(req, "ProcessingOption")));
				ok(out, "data.xml", answerDoc(biz, load(tpar.buildDocument()), previous(biz, "businessMasterFile")));
			} else {
				listOrDelete(biz, req, action, KINDS.get("tpar.xml"), KINDS.get("counterpartyTPAR.xml"), out);
			}
			break;
		case "counterparty_superc":
			children(biz, req, action, KINDS.get("counterpartySuperContribution.xml"), "superContributionIdentifier", "SuperContributionIdentifier",
					"CounterpartySuperContributionIdentifier", out);
			break;
		case "counterparty_tpar":
			children(biz, req, action, KINDS.get("counterpartyTPAR.xml"), "tparNumber", "TPARNumber", "CounterpartyTPARNumber", out);
			break;
		case "calculation_rule":
			if (action.equals("Submit")) {
				ok(out, "data.xml", answerDoc(biz, ledger.applyCalculationRules(savedDocument(req, 0)), null));
			} else {
				deleteCalculationRules(biz, req, out);
			}
			break;
		case "payroll_details":
		case "super_details":
		case "super_product_details":
		case "leave_entitlement":
			counterpartyPart(biz, req, service, out);
			break;
		case "activity_statement":
			ledger.activityStatement(req, action, out);
			break;
		case "activity_statement_list":
			ZalrotroTrnXBRL asl = new ZalrotroTrnXBRL();
			Business ab = asl.initBusiness();
			copyInto(ab, "activityStatementList", biz.master.getActivityStatementList());
			ok(out, "data.xml", answerDoc(biz, asl, null));
			break;
		case "transaction":
		case "agg_transactions":
		case "receivable_worksheet":
		case "payable_worksheet":
		case "cash_worksheet":
		case "account_reconciliation":
		case "provision_reconciliation":
			ok(out, "data.xml", answerDoc(biz, ledger.query(service, req), null));
			break;
		case "profit_and_loss":
			ok(out, "data.xml", answerDoc(biz, ledger.totals(req), null));
			break;
		case "reconcile":
			ledger.reconcile(prop(req, "ReconcileCsv"));
			bump(biz, "transaction");
			out.add(VendorServer.res("OK", "Reconciled"));
			break;
		case "split":
			ledger.split(prop(req, "SplitCsv"));
			bump(biz, "transaction");
			out.add(VendorServer.res("OK", "Split"));
			break;
		case "transaction_pdf":
			Transaction t = biz.transactions().getBusiness().getTransactionByTransactionNumber(prop(req, "TransactionNumber"));
			if (t == null) {
				out.add(VendorServer.res("ERROR", "No transaction " + prop(req, "TransactionNumber")));
			} else {
				out.add(VendorServer.res("OK", "PDF made"));
				out.add(VendorServer.data("transaction_pdf", "application/pdf", ledger.pdf(t)));
			}
			break;
		default:
			out.add(VendorServer.res("ERROR", "Unknown service " + req.service));
		}
	}

	static Kind kindOf(String service) {
		return KINDS.get((service.equals("superc_payee") ? "superContributionPayee" : service) + ".xml");
	}

	// ------------------------------------------------------------------ businesses and access

	void listBusinesses(Soap.Request req, List<Soap.OutPart> out) throws Exception {
		ZalrotroTrnXBRL list = new ZalrotroTrnXBRL();
		for (Biz biz : businesses.values()) {
			synchronized (biz) {
				if (mayAccess(biz, req.signer)) {
					Business b = (Business) addItem(list, "business");
					copyInto(b, "businessMasterFile", biz.master.getBusinessMasterFile());
				}
			}
		}
		out.add(VendorServer.res("OK", "Businesses listed"));
		out.add(VendorServer.data("data.xml", "text/xml", bytes(list.buildDocument())));
	}

	/**
	 * A new business from its first master file save: the server gives it its identifier and
	 * its licence fee (from the level chosen, unpaid), and the signer full access.
	 */
	void createBusiness(Soap.Request req, List<Soap.OutPart> out) throws Exception {
		Document d = Soap.parse(req.part(req.partInfos.get(0).href));
		Biz biz = new Biz(UUID.randomUUID().toString());
		Business b = biz.master.getBusiness();
		BusinessMasterFile bmf = b.getOrAddBusinessMasterFile();
		bmf.loadDocumentElement(d, d.getDocumentElement());
		bmf.setBusinessIdentifier(biz.id);
		billing(bmf, null);
		ZalrotroCertificateList cl = b.getOrAddZalrotroCertificateList();
		ZalrotroCertificate c = cl.addZalrotroCertificate();
		c.setPublicCertificate(Base64.getEncoder().encodeToString(req.signer.getEncoded()));
		c.setPemEncodedPublicCertificate("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(req.signer.getEncoded())
				+ "\n-----END CERTIFICATE-----");
		c.setPublicKeyIdentifier(VendorServer.pki(req.signer.getPublicKey()));
		c.setAccessLevel("write");
		c.setAccessScope("admin");
		businesses.put(biz.id, biz);
		synchronized (biz) {
			ZalrotroTrnXBRL echo = new ZalrotroTrnXBRL();
			copyInto(echo.initBusiness(), "businessMasterFile", bmf);
			ok(out, "echo.xml", answerDoc(biz, echo, null));
		}
	}

	/**
	 * The server's own part of the master file: the identifier and amounts of the licence fee
	 * for its level, kept from the stored file on later saves, the level under the master file's
	 * own name, as the local business file keeps it, and the invoice reference of the
	 * licence fee order, which a save choosing a level records unpaid; the licence expiry is never
	 * set, since no fee is ever paid.
	 */
	static void billing(BusinessMasterFile bmf, BusinessMasterFile stored) throws Exception {
		ZalrotroFXMLBranchElement fee = (ZalrotroFXMLBranchElement) bmf.getOrAddLicenseFee();
		ZalrotroFXMLBranchElement storedFee = stored == null ? null : (ZalrotroFXMLBranchElement) stored.getLicenseFee();
		String level = fee.getChildValue("licenseFeeLevel");
		String reference = stored == null ? null : stored.getBusinessInvoiceReference();
		if (level != null) {
			reference = order(bmf, reference, FEES.get(level));
		}
		bmf.setBusinessInvoiceReference(reference);
		if (level == null && storedFee != null) {
			level = storedFee.getChildValue("licenseFeeLevel");
			fee.setChildValue("licenseFeeLevel", level);
		}
		bmf.setBusinessMasterFileLicenseFeeLevel(level);
		String id = storedFee == null ? null : storedFee.getChildValue("licenseFeeIdentifier");
		fee.setChildValue("licenseFeeIdentifier", id != null ? id : UUID.randomUUID().toString());
		String[] f = level == null ? null : FEES.get(level);
		fee.setChildValue("licenseFeeAmount", f == null ? null : f[0]);
		fee.setChildValue("licenseFeeGSTAmount", f == null ? null : String.format("%.2f", Double.parseDouble(f[0]) / 11));
		fee.setChildValue("licenseFeeDescription", f == null ? null : "Annual licence fee, " + f[1]);
		bmf.setChildValue("businessMasterFileLicenseExpires", null);
	}

	/**
	 * Records the licence fee order unpaid, as the vendor stand-in records its orders: under the
	 * reference given while that order is unpaid, else under a new one, which it answers.
	 */
	static String order(BusinessMasterFile bmf, String reference, String[] fee) {
		VendorServer.Order earlier = reference == null ? null : VendorServer.orders.get(reference);
		VendorServer.Order o = new VendorServer.Order();
		o.kind = "ORDERBUSINESS";
		o.reference = earlier == null || earlier.paid != null || !earlier.kind.equals(o.kind)
				? "INV-" + Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase()
				: reference;
		o.businessIdentifier = bmf.getBusinessIdentifier();
		o.legalName = bmf.getBusinessLegalName();
		o.abn = bmf.getBusinessABN();
		o.wpn = bmf.getBusinessWPN();
		o.description = fee == null ? null : "Annual licence fee, " + fee[1];
		o.amount = fee == null ? null : fee[0];
		VendorServer.orders.put(o.reference, o);
		return o.reference;
	}

	/** The signer's public key must be among the certificates of the business. */
	static boolean mayAccess(Biz biz, X509Certificate signer) throws Exception {
		ZalrotroCertificateList cl = biz.master.getBusiness().getZalrotroCertificateList();
		if (cl == null) {
			return false;
		}
		for (int i = 0; i < cl.getZalrotroCertificateCount(); i++) {
			X509Certificate x = certificate(cl.getZalrotroCertificate(i));
			if (x != null && x.getPublicKey().equals(signer.getPublicKey())) {
				return true;
			}
		}
		return false;
	}

	static X509Certificate certificate(ZalrotroCertificate c) {
		String b64 = c.getPublicCertificate();
		if (b64 == null || b64.isEmpty()) {
			return null;
		}
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.trim())));
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ saves (echo Submit)

	void echo(Biz biz, Soap.Request req, List<Soap.OutPart> out) throws Exception {
		if (req.partInfos.isEmpty()) {
			out.add(VendorServer.res("ERROR", "No document attached"));
			return;
		}
		String source = cid(req.partInfos.get(0));
		Document d = Soap.parse(req.part(req.partInfos.get(0).href));
		Kind k = KINDS.get(source);
		ZalrotroTrnXBRL echo;
		Map<String, Integer> previous;
		if (k != null) {
			echo = saveRecords(biz, k, load(d));
			previous = previous(biz, k.counter);
		} else if (source.equals("transactions.xml")) {
			echo = new HostedLedger(this, biz).saveTransactions(load(d), "TRANSACTIONLINE".equals(prop(req, "ProcessingOption")));
			previous = previous(biz, "transaction");
		} else if (source.equals("businessMasterFile.xml")) {
			BusinessMasterFile bmf = biz.master.getBusinessMasterFile();
			BusinessMasterFile saved = new BusinessMasterFile();
			saved.loadDocumentElement(d, d.getDocumentElement());
			saved.setBusinessIdentifier(biz.id);
			billing(saved, bmf);
			Document sd = saved.buildDocument();
			bmf.loadDocumentElementOverwrite(sd, sd.getDocumentElement());
			bump(biz, "businessMasterFile");
			echo = new ZalrotroTrnXBRL();
			copyInto(echo.initBusiness(), "businessMasterFile", bmf);
			previous = previous(biz, "businessMasterFile");
		} else if (source.equals("zalrotroCertificate.xml")) {
			echo = saveCertificates(biz, d);
			previous = previous(biz, "businessMasterFile");
		} else if (source.equals("businessMessage.xml")) {
			echo = saveMessages(biz, load(d));
			previous = previous(biz, "businessMasterFile");
		} else if (source.equals("activityStatement.xml")) {
			echo = saveActivityStatement(biz, load(d));
			previous = previous(biz, "activityStatement");
		} else if (source.equals("import.xml")) {
			importAll(biz, load(d));
			out.add(VendorServer.res("OK", "Imported"));
			return;
		} else {
			out.add(VendorServer.res("ERROR", "Unknown document type " + source));
			return;
		}
		ok(out, "echo.xml", answerDoc(biz, echo, previous));
	}

	/**
	 * Merges each saved record into its list by identifier (a blank identifier gets a new one):
	 * the children the saved entity carries replace the stored ones, and those it does not carry
	 * stay (a page saves only its part: payroll details, a TFN declaration, a calculation rule).
	 * Items the client patches one by one (calculation rules, TFN declarations, leave
	 * entitlements) are kept when the save does not carry them. The answer is what was sent, with
	 * the identifiers given, as the client merges it into its cached record.
	 */
	ZalrotroTrnXBRL saveRecords(Biz biz, Kind k, ZalrotroTrnXBRL saved) throws Exception {
		ZalrotroTrnXBRL store = biz.list(k.name);
		ZalrotroTrnXBRL echo = new ZalrotroTrnXBRL();
		echo.initBusiness();
		for (Transaction t : saved.getTransactionArrayList()) {
			ZalrotroElement e = k.entity.apply(t);
			if (e == null) {
				throw new Exception("Error, a saved " + k.name + " record holds no " + k.name);
			}
			String id = e.getChildValue(k.idName);
			if (id == null || id.isEmpty()) {
				id = UUID.randomUUID().toString();
				e.setChildValue(k.idName, id);
			}
			Transaction stored = find(store, k, id);
			if (stored == null) {
				echo.addTransaction(store.addTransaction(t));
			} else {
				ZalrotroFXMLBranchElement se = (ZalrotroFXMLBranchElement) k.entity.apply(stored);
				for (String[] items : PATCHED) {
					giveIds((ZalrotroFXMLBranchElement) e, items[0], items[1]);
				}
				echo.addTransaction(t);
				for (String[] items : PATCHED) {
					keepUnsent(se, (ZalrotroFXMLBranchElement) e, items[0], items[1]);
				}
				Document ed = e.buildDocument();
				se.loadDocumentElementOverwrite(ed, ed.getDocumentElement());
				Document md = se.buildDocument();
				e.loadDocumentElementOverwriteFull(md, md.getDocumentElement());
				Document td = t.buildDocument();
				stored.loadDocumentElementOverwrite(td, td.getDocumentElement());
			}
		}
		bump(biz, k.counter);
		return echo;
	}

	/** The lists of a record the client patches one item at a time, with their items' identifiers. */
	static final String[][] PATCHED = { { "calculationRule", "calculationRuleIdentifier" }, { "sBRDocumentTFND0004", "tfnd0004Identifier" },
			{ "leaveEntitlement", "leaveIdentifier" } };

	/** Gives each item of saved's list that has no identifier a new one. */
	static void giveIds(ZalrotroFXMLBranchElement saved, String list, String idName) throws Exception {
		List<ZalrotroElement> sent = saved.getChildElementSet(list);
		if (sent == null) {
			return;
		}
		for (ZalrotroElement s : sent) {
			String id = s.getChildValue(idName);
			if (id == null || id.isEmpty()) {
				s.setChildValue(idName, UUID.randomUUID().toString());
			}
		}
	}

	/** Adds to saved's list the stored items it does not carry, when it carries the list. */
	static void keepUnsent(ZalrotroFXMLBranchElement stored, ZalrotroFXMLBranchElement saved, String list, String idName) throws Exception {
		List<ZalrotroElement> sent = saved.getChildElementSet(list);
		List<ZalrotroElement> kept = stored == null ? null : stored.getChildElementSet(list);
		if (sent == null || sent.isEmpty() || kept == null) {
			return;
		}
		Set<String> ids = new HashSet<String>();
		for (ZalrotroElement s : sent) {
			ids.add(s.getChildValue(idName));
		}
		for (ZalrotroElement k : new ArrayList<ZalrotroElement>(kept)) {
			if (!ids.contains(k.getChildValue(idName))) {
				copyInto(saved, list, k);
			}
		}
	}

	/** A certificate given access, or (access level "delete") certificates whose access ends. */
	ZalrotroTrnXBRL saveCertificates(Biz biz, Document d) throws Exception {
		ZalrotroCertificateList cl = biz.master.getBusiness().getOrAddZalrotroCertificateList();
		List<ZalrotroCertificate> sent = new ArrayList<ZalrotroCertificate>();
		if (d.getDocumentElement().getLocalName().equals("zalrotroCertificateList")) {
			ZalrotroCertificateList l = new ZalrotroCertificateList();
			l.loadDocumentElement(d, d.getDocumentElement());
			for (int i = 0; i < l.getZalrotroCertificateCount(); i++) {
				sent.add(l.getZalrotroCertificate(i));
			}
		} else {
			ZalrotroCertificate c = new ZalrotroCertificate();
			c.loadDocumentElement(d, d.getDocumentElement());
			sent.add(c);
		}
		for (ZalrotroCertificate c : sent) {
			X509Certificate x = certificate(c);
			if (x == null) {
				throw new Exception("Error, the certificate sent cannot be read");
			}
			List<ZalrotroElement> items = cl.getChildElementSet("zalrotroCertificate");
			for (ZalrotroElement e : new ArrayList<ZalrotroElement>(items)) {
				X509Certificate y = certificate((ZalrotroCertificate) e);
				if (y != null && y.getPublicKey().equals(x.getPublicKey())) {
					items.remove(e);
				}
			}
			if (!"delete".equals(c.getChildValue("accessLevel"))) {
				copyInto(cl, "zalrotroCertificate", c);
			}
		}
		bump(biz, "businessMasterFile");
		ZalrotroTrnXBRL echo = new ZalrotroTrnXBRL();
		copyInto(echo.initBusiness(), "zalrotroCertificateList", cl);
		return echo;
	}

	ZalrotroTrnXBRL saveMessages(Biz biz, ZalrotroTrnXBRL saved) throws Exception {
		Business mb = biz.master.getBusiness();
		ZalrotroTrnXBRL echo = new ZalrotroTrnXBRL();
		Business eb = echo.initBusiness();
		Business sb = saved.getBusiness();
		if (sb != null) {
			for (BusinessMessage m : sb.getBusinessMessageArrayList()) {
				String id = m.getBusinessMessageIdentifier();
				if (id == null || id.isEmpty()) {
					m.setBusinessMessageIdentifier(UUID.randomUUID().toString());
				} else if (mb.getBusinessMessage(id) != null) {
					mb.deleteBusinessMessage(id);
				}
				copyInto(mb, "businessMessage", m);
				copyInto(eb, "businessMessage", m);
			}
		}
		bump(biz, "businessMasterFile");
		return echo;
	}

	ZalrotroTrnXBRL saveActivityStatement(Biz biz, ZalrotroTrnXBRL saved) throws Exception {
		ActivityStatement as = saved.getActivityStatement();
		if (as == null) {
			throw new Exception("Error, no activity statement sent");
		}
		String asn = as.getActivityStatementNumber();
		if (asn == null || asn.isEmpty()) {
			asn = UUID.randomUUID().toString();
			as.setActivityStatementNumber(asn);
		}
		ZalrotroTrnXBRL copy = load(saved.buildDocument());
		biz.statements.put(asn, copy);
		bump(biz, "activityStatement");
		return load(copy.buildDocument());
	}

	/**
	 * A bulk import: each transaction goes to the list its content names (a transaction type
	 * makes it a transaction, an activity statement its number's statement), an activity
	 * statement list to the business.
	 */
	void importAll(Biz biz, ZalrotroTrnXBRL all) throws Exception {
		Business b = all.getBusiness();
		if (b == null) {
			return;
		}
		Map<Kind, ZalrotroTrnXBRL> byKind = new LinkedHashMap<Kind, ZalrotroTrnXBRL>();
		ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
		trns.initBusiness();
		String[] order = { "batch.xml", "counterparty.xml", "division.xml", "leaveType.xml", "superContribution.xml", "superContributionPayee.xml",
				"counterpartySuperContribution.xml", "counterpartyTPAR.xml", "tpar.xml", "account.xml", "provision.xml", "job.xml" };
		for (Transaction t : b.getTransactionArrayList()) {
			if (t.getActivityStatement() != null) {
				ZalrotroTrnXBRL as = empty();
				as.addTransaction(t);
				saveActivityStatement(biz, as);
				continue;
			}
			String tt = t.getTransactionType();
			if ((tt != null && !tt.isEmpty()) || (t.getTransactionNumber() != null && !t.getTransactionNumber().isEmpty())) {
				trns.addTransaction(t);
				continue;
			}
			for (String source : order) {
				Kind k = KINDS.get(source);
				if (k.entity.apply(t) != null) {
					ZalrotroTrnXBRL l = byKind.get(k);
					if (l == null) {
						l = new ZalrotroTrnXBRL();
						l.initBusiness();
						byKind.put(k, l);
					}
					l.addTransaction(t);
					break;
				}
			}
		}
		for (Map.Entry<Kind, ZalrotroTrnXBRL> e : byKind.entrySet()) {
			saveRecords(biz, e.getKey(), e.getValue());
		}
		if (!trns.getTransactionArrayList().isEmpty()) {
			new HostedLedger(this, biz).saveTransactions(trns, false);
		}
		if (b.getActivityStatementList() != null) {
			Business mb = biz.master.getBusiness();
			if (mb.getActivityStatementList() != null) {
				mb.getChildElementSet("activityStatementList").clear();
			}
			copyInto(mb, "activityStatementList", b.getActivityStatementList());
			bump(biz, "activityStatement");
		}
	}

	// ------------------------------------------------------------------ Get and Delete of lists

	/**
	 * Get: the whole list. Delete: the records named in the identifier property (comma
	 * separated), with the records of the dependent list that belong to them.
	 */
	void listOrDelete(Biz biz, Soap.Request req, String action, Kind k, Kind dependent, List<Soap.OutPart> out) throws Exception {
		ZalrotroTrnXBRL store = biz.list(k.name);
		if (action.equals("Get")) {
			ok(out, "data.xml", answerDoc(biz, load(store.buildDocument()), null));
			return;
		}
		if (!action.equals("Delete")) {
			out.add(VendorServer.res("ERROR", "Unknown action " + action));
			return;
		}
		Set<String> ids = csv(prop(req, idProperty(k)));
		removeWhere(store, t -> ids.contains(k.id(t)));
		if (dependent != null) {
			removeWhere(biz.list(dependent.name), t -> ids.contains(dependent.entity.apply(t) == null ? null : dependent.entity.apply(t).getChildValue(k.idName)));
		}
		bump(biz, k.counter);
		ok(out, "data.xml", answerDoc(biz, empty(), previous(biz, k.counter)));
	}

	/** The message property that names a kind's records. */
	static String idProperty(Kind k) {
		if (k.idName.equals("tparNumber")) {
			return "TPARNumber";
		}
		if (k.idName.equals("counterpartyTPARNumber")) {
			return "CounterpartyTPARNumber";
		}
		return Character.toUpperCase(k.idName.charAt(0)) + k.idName.substring(1);
	}

	/**
	 * Records belonging to a parent (counterparty super contributions of a super contribution,
	 * counterparty TPARs of a TPAR): Get lists the parent's, or the one named; Delete removes
	 * the ones named.
	 */
	void children(Biz biz, Soap.Request req, String action, Kind k, String parentIdName, String parentProperty, String childProperty,
			List<Soap.OutPart> out) throws Exception {
		ZalrotroTrnXBRL store = biz.list(k.name);
		String parent = prop(req, parentProperty);
		if (action.equals("Get")) {
			String child = prop(req, childProperty);
			ZalrotroTrnXBRL result = empty();
			for (Transaction t : store.getTransactionArrayList()) {
				ZalrotroElement e = k.entity.apply(t);
				if ((parent == null || parent.equals(e.getChildValue(parentIdName))) && (child == null || child.equals(e.getChildValue(k.idName)))) {
					result.addTransaction(t);
				}
			}
			ok(out, "data.xml", answerDoc(biz, result, null));
		} else if (action.equals("Delete")) {
			Set<String> ids = csv(prop(req, childProperty));
			removeWhere(store, t -> ids.contains(k.id(t)));
			bump(biz, k.counter);
			ok(out, "data.xml", answerDoc(biz, empty(), previous(biz, k.counter)));
		} else {
			out.add(VendorServer.res("ERROR", "Unknown action " + action));
		}
	}

	void deleteCalculationRules(Biz biz, Soap.Request req, List<Soap.OutPart> out) throws Exception {
		Kind k = KINDS.get("account.xml");
		Transaction t = find(biz.list(k.name), k, prop(req, "AccountIdentifier"));
		if (t == null) {
			out.add(VendorServer.res("ERROR", "No account " + prop(req, "AccountIdentifier")));
			return;
		}
		Set<String> ids = csv(prop(req, "CalculationRuleIdentifier"));
		List<ZalrotroElement> rules = t.getAccount().getChildElementSet("calculationRule");
		rules.removeIf(r -> ids.contains(r.getChildValue("calculationRuleIdentifier")));
		bump(biz, "account");
		ok(out, "data.xml", answerDoc(biz, empty(), previous(biz, "account")));
	}

	/** Deletes a part of a stored counterparty: payroll, super or super product details, or leave entitlements. */
	void counterpartyPart(Biz biz, Soap.Request req, String service, List<Soap.OutPart> out) throws Exception {
		Kind k = KINDS.get("counterparty.xml");
		Transaction t = find(biz.list(k.name), k, prop(req, "CounterpartyIdentifier"));
		if (t == null) {
			out.add(VendorServer.res("ERROR", "No counterparty " + prop(req, "CounterpartyIdentifier")));
			return;
		}
		if (service.equals("payroll_details")) {
			t.deleteCounterpartyPayrollDetails();
		} else if (service.equals("super_details")) {
			t.deleteCounterpartySuperDetails();
		} else if (service.equals("super_product_details")) {
			t.deleteCounterpartySuperProductDetails();
		} else {
			Set<String> ids = csv(prop(req, "LeaveIdentifier"));
			t.getCounterparty().getChildElementSet("leaveEntitlement").removeIf(l -> ids.contains(l.getChildValue("leaveIdentifier")));
		}
		bump(biz, "counterparty");
		ok(out, "data.xml", answerDoc(biz, empty(), previous(biz, "counterparty")));
	}

	// ------------------------------------------------------------------ files

	void template(Biz biz, Soap.Request req, String action, List<Soap.OutPart> out) throws Exception {
		String type = prop(req, "TransactionType");
		if (action.equals("Submit")) {
			if (req.partInfos.isEmpty() || type == null) {
				out.add(VendorServer.res("ERROR", "The template and its transaction type are both required"));
				return;
			}
			biz.templates.put(type, req.part(req.partInfos.get(0).href));
			out.add(VendorServer.res("OK", "Template stored"));
		} else if (action.equals("Get")) {
			byte[] b = type == null ? null : biz.templates.get(type);
			if (b == null) {
				out.add(VendorServer.res("ERROR", "No " + type + " template is held for this business"));
				return;
			}
			out.add(VendorServer.res("OK", "Template sent"));
			out.add(VendorServer.data("template_document", "application/octet-stream", b));
		} else if (action.equals("Delete")) {
			biz.templates.remove(type == null ? "" : type);
			out.add(VendorServer.res("OK", "Template deleted"));
		} else {
			out.add(VendorServer.res("ERROR", "Unknown action " + action));
		}
	}

	void messageFile(Biz biz, Soap.Request req, String action, List<Soap.OutPart> out) throws Exception {
		if (action.equals("Submit")) {
			if (req.partInfos.isEmpty()) {
				out.add(VendorServer.res("ERROR", "No file attached"));
				return;
			}
			byte[] b = req.part(req.partInfos.get(0).href);
			String name = UUID.randomUUID().toString();
			biz.messageFiles.put(name, b);
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			BusinessMessage m = gx.initBusiness().addBlankBusinessMessage();
			ZalrotroElement f = addItem(m, "businessMessageFile");
			f.setChildValue("messageFileName", name);
			f.setChildValue("messageFileDigest", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(b)));
			ok(out, "data.xml", answerDoc(biz, gx, null));
		} else if (action.equals("Get")) {
			byte[] b = biz.messageFiles.get(prop(req, "BusinessFileName") == null ? "" : prop(req, "BusinessFileName"));
			if (b == null) {
				out.add(VendorServer.res("ERROR", "No message file " + prop(req, "BusinessFileName")));
				return;
			}
			out.add(VendorServer.res("OK", "File sent"));
			out.add(VendorServer.data("message_file", "application/octet-stream", b));
		} else {
			out.add(VendorServer.res("ERROR", "Unknown action " + action));
		}
	}

	// ------------------------------------------------------------------ helpers

	static String cid(Soap.PartInfo pi) {
		return pi.href.startsWith("cid:") ? pi.href.substring(4) : pi.href;
	}

	static String prop(Soap.Request req, String name) {
		String v = req.prop(name);
		return v == null || v.isEmpty() ? null : v;
	}

	static LocalDate date(Soap.Request req, String name) {
		String v = prop(req, name);
		return v == null ? null : LocalDate.parse(v);
	}

	static Set<String> csv(String v) {
		Set<String> s = new java.util.LinkedHashSet<String>();
		if (v != null) {
			for (String p : v.split(",")) {
				if (!p.trim().isEmpty()) {
					s.add(p.trim());
				}
			}
		}
		return s;
	}

	static ZalrotroTrnXBRL savedDocument(Soap.Request req, int i) throws Exception {
		if (req.partInfos.size() <= i) {
			throw new Exception("Error, no document attached");
		}
		return load(Soap.parse(req.part(req.partInfos.get(i).href)));
	}

	static ZalrotroTrnXBRL load(Document d) throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		return gx;
	}

	static ZalrotroTrnXBRL empty() throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initBusiness();
		return gx;
	}

	static Transaction find(ZalrotroTrnXBRL store, Kind k, String id) {
		if (id == null) {
			return null;
		}
		for (Transaction t : store.getTransactionArrayList()) {
			if (id.equals(k.id(t))) {
				return t;
			}
		}
		return null;
	}

	static void removeWhere(ZalrotroTrnXBRL store, java.util.function.Predicate<Transaction> test) {
		Business b = store.getBusiness();
		if (b != null) {
			b.getChildElementSet("transaction").removeIf(e -> test.test((Transaction) e));
		}
	}

	/** A new item of the parent's list. */
	static ZalrotroElement addItem(ZalrotroFXMLBranchElement parent, String list) throws Exception {
		for (ZalrotroElementChildList l : parent.getChildren()) {
			if (l.getName().equals(list)) {
				return l.addNewChild();
			}
		}
		throw new Exception("Error, " + parent.getZalrotroElementName() + " has no " + list);
	}

	/** A copy of item as a new item of the parent's list; nothing for a null item. */
	static ZalrotroElement copyInto(ZalrotroFXMLBranchElement parent, String list, ZalrotroElement item) throws Exception {
		if (item == null) {
			return null;
		}
		Document d = item.buildDocument();
		ZalrotroElement e = addItem(parent, list);
		e.loadDocumentElement(d, d.getDocumentElement());
		return e;
	}

	/** Moves a counter on by one. */
	static void bump(Biz biz, String counter) {
		biz.counters.put(counter, biz.counters.get(counter) + 1);
	}

	/** The counter's value before the last move, for the answer's previous identifier. */
	static Map<String, Integer> previous(Biz biz, String counter) {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put(counter, biz.counters.get(counter) - 1);
		return m;
	}

	/**
	 * The answer document: content with every update counter of the business (and the previous
	 * value of those just moved) before its business, and the same counters in
	 * lastUpdateIdentifier.
	 */
	Document answerDoc(Biz biz, ZalrotroTrnXBRL content, Map<String, Integer> previous) throws Exception {
		if (content.getBusiness() == null) {
			content.initBusiness();
		}
		Document d = content.buildDocument();
		Element root = d.getDocumentElement();
		Node first = root.getFirstChild();
		for (String c : COUNTERS) {
			root.insertBefore(gx(d, c + "UpdateIdentifier", String.valueOf(biz.counters.get(c))), first);
			if (previous != null && previous.containsKey(c) && !c.equals("activityStatement")) {
				root.insertBefore(gx(d, c + "PreviousUpdateIdentifier", String.valueOf(previous.get(c))), first);
			}
		}
		Element lui = gx(d, "lastUpdateIdentifier", null);
		for (String c : COUNTERS) {
			lui.appendChild(gx(d, c + "UpdateIdentifier", String.valueOf(biz.counters.get(c))));
		}
		root.insertBefore(lui, first);
		return d;
	}

	static Element gx(Document d, String name, String text) {
		Element e = d.createElementNS(GX, "gx:" + name);
		if (text != null) {
			e.setTextContent(text);
		}
		return e;
	}

	static void ok(List<Soap.OutPart> out, String cid, Document d) throws Exception {
		out.add(VendorServer.res("OK", ""));
		out.add(VendorServer.data(cid, "text/xml", bytes(d)));
	}

	static byte[] bytes(Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		t.transform(new DOMSource(d), new StreamResult(os));
		return os.toByteArray();
	}

	/** Blank numbers of a saved transaction's lines get the next numbers after the highest. */
	static void numberLines(Transaction t) throws Exception {
		int max = 0;
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			String n = t.getTransactionLine(i).getLineNumber();
			try {
				max = Math.max(max, Integer.parseInt(n));
			} catch (Exception e) {
				// not a number
			}
		}
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			if (tl.getLineNumber() == null || tl.getLineNumber().isEmpty()) {
				tl.setChildValue("lineNumber", String.valueOf(++max));
			}
		}
	}
}
