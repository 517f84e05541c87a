/*
 * Drives the bookkeeping jobs against a fresh business file in a per-test temporary directory,
 * built by newBusinessFile and filled through small helpers that write the XML the save and import
 * methods take and look up accounts and tax codes by name. Most tests start from
 * enterSalesAndPurchase, whose fixed amounts (sales of 1000 and 500 with 100 and 50 GST, a
 * purchase of 200 with 20 GST) are the expected totals. Page tests start the JavaFX toolkit first
 * and touch controls only through BusinessMessageTest.onFx. Where a page's lines arrive after the
 * call returns, they poll with short sleeps.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import au.com.zalrotro.fas3desktop.hosted.TransactionLineEditCloudController;
import au.com.zalrotro.fas3desktop.hosted.TransactionLineEditCloudVBox;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

/**
 * The bookkeeping jobs through the file API as the pages use it: a business file seeded like
 * NewBusinessController.saveNewBusiness, contacts, sales and purchases saved and read back the way
 * the sales and purchase lists, the trash and the income and expenditure report read them.
 */
public class BookkeepingJobsTest {

	/**
	 * The transaction types the sales list asks for, passed as the type filter to
	 * getTransactionsByTypeConst; PURCHASES below is the purchase side.
	 */
	static final Set<String> SALES = new HashSet<>(Arrays.asList("sales_invoice", "sales_credit", "cash_received"));
	static final Set<String> PURCHASES = new HashSet<>(Arrays.asList("purchase_invoice", "purchase_credit", "cash_payment"));

	/**
	 * JUnit injects a new directory for each test and removes it afterwards, so every .fas file a
	 * test makes starts empty.
	 */
	@TempDir
	Path dir;

	/**
	 * Turns a literal XML snippet into the ZalrotroTrnXBRL that the save and import methods
	 * accept; malformed text throws from parse.
	 */
	static ZalrotroTrnXBRL xml(String s) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because every snippet uses the gx: prefix bound to the
		// zalrotro namespace.
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		x.loadDocumentElement(d, d.getDocumentElement());
		return x;
	}

	/** A GST business file made as NewBusinessController.saveNewBusiness makes it. */
	static ZalrotroAPI newBusinessFile(File f) throws Exception {
		// The owner's key pair is generated under a fixed password, and its public key is
		// registered with the file below.
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Owner");
		ZalrotroFile zf = new ZalrotroFile("Owner");
		zf.createFile(f, null, false);
		// The public key's PEM bytes become the file's certificate list.
		zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
		ZalrotroAPI api = new ZalrotroFileAPI(zf, key, null, null);
		// The ledger year runs from 2026-07-01 to 2027-06-30, and every dated test transaction
		// falls inside it.
		api.saveBusiness(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:businessMasterFile>"
				+ "<gx:businessLegalName>Verify Trading Pty Ltd</gx:businessLegalName><gx:businessABN>51824753556</gx:businessABN>"
				+ "<gx:ledgerStartDate>2026-07-01</gx:ledgerStartDate><gx:ledgerEndDate>2027-06-30</gx:ledgerEndDate>"
				+ "</gx:businessMasterFile></gx:business></gx:zalrotro>"));
		// The tax code and account templates supply the names that provision() and account() look
		// up, such as "GST on sales", "Sales", "General expenses", "Wages" and "Double time".
		api.saveProvision(NewBusinessTemplatesTest.template("provision.xml"));
		api.saveAccount(NewBusinessTemplatesTest.template("account.xml"));
		return api;
	}

	/**
	 * Scans the accounts in order and returns the identifier of the first exact, case-sensitive
	 * name match. Accounts with a null name are skipped because equals is called on the argument.
	 */
	static String account(ZalrotroAPI api, String name) throws Exception {
		for (Transaction t : api.getZalrotroTrnXBRLAccount().getBusiness().getTransactionArrayList()) {
			if (name.equals(t.getAccountName())) return t.getAccountIdentifier();
		}
		// Failing with the name makes a missing template entry show up here rather than as a null
		// identifier passed further on.
		throw new AssertionError("no account " + name);
	}

	/**
	 * Same lookup as account, over the tax codes by their provision name.
	 */
	static String provision(ZalrotroAPI api, String name) throws Exception {
		for (Transaction t : api.getZalrotroTrnXBRLProvision().getBusiness().getTransactionArrayList()) {
			if (name.equals(t.getProvisionName())) return t.getProvisionIdentifier();
		}
		throw new AssertionError("no provision " + name);
	}

	static String counterparty(ZalrotroAPI api, String name, String abn) throws Exception {
		// A new random identifier on every call, so two calls with the same name and ABN create
		// two separate counterparties.
		String id = UUID.randomUUID().toString();
		// The ABN element is left out entirely when abn is null, as for the customers.
		api.saveCounterparty(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:counterparty>"
				+ "<gx:counterpartyIdentifier>" + id + "</gx:counterpartyIdentifier><gx:counterpartyLegalName>" + name + "</gx:counterpartyLegalName>"
				+ (abn == null ? "" : "<gx:counterpartyABN>" + abn + "</gx:counterpartyABN>")
				+ "</gx:counterparty></gx:transaction></gx:business></gx:zalrotro>"));
		return id;
	}

	/** One transaction of one line, as the transaction page saves it (status posted). */
	static Transaction save(ZalrotroAPI api, String type, String date, String ci, String ai, double amount, String pi, Double tax) throws Exception {
		// The transaction is built in a fresh document with a single business, a single
		// transaction and a single line.
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initBusiness();
		Transaction t = gx.addBlankTransaction();
		t.setTransactionType(type);
		t.setTransactionStatus("posted");
		t.setTransactionDate(date);
		t.setCounterpartyIdentifier(ci);
		TransactionLine tl = t.addBlankTransactionLine();
		tl.setAccountIdentifier(ai);
		tl.setAmount(amount);
		// Without a tax code the tax argument is ignored and the line has no provision amount.
		if (pi != null) {
			tl.setProvisionIdentifier(pi);
			tl.setProvisionAmount(tax);
		}
		// Returns the transaction as saveTransaction hands it back, whose transaction number the
		// tests use to fetch and re-save it.
		return api.saveTransaction(gx).getBusiness().getTransaction(0);
	}

	/** Two sales invoices and a purchase invoice with GST lines, in the October quarter. */
	static void enterSalesAndPurchase(ZalrotroAPI api) throws Exception {
		// The customer has no ABN and the supplier has one, so both counterparty shapes are
		// present.
		String customer = counterparty(api, "Acme Customer Pty Ltd", null);
		String supplier = counterparty(api, "Paper Supplier Pty Ltd", "51824753556");
		// Sales 1000 + 500 = 1500 with GST 100 + 50 = 150, and a purchase of 200 with 20 GST; the
		// sales fall on 15 Oct and 20 Nov, and the purchase on 5 Nov.
		save(api, "sales_invoice", "2026-10-15", customer, account(api, "Sales"), 1000.0, provision(api, "GST on sales"), 100.0);
		save(api, "sales_invoice", "2026-11-20", customer, account(api, "Sales"), 500.0, provision(api, "GST on sales"), 50.0);
		save(api, "purchase_invoice", "2026-11-05", supplier, account(api, "General expenses"), 200.0, provision(api, "GST on purchases"), 20.0);
	}

	/**
	 * Adds either each transaction's total tax or its total amount; for the two sales that gives
	 * 1500 as amounts or 150 as tax.
	 */
	static double sum(List<Transaction> ts, boolean tax) {
		double total = 0;
		for (Transaction t : ts) total += tax ? t.getTotalProvisionAmount() : t.getTotalAmount();
		return total;
	}

	// The sales list asks for all counterparties with an empty set and for transactions
	// with or without a division
	@Test
	void salesAndPurchaseListsShowTheSavedInvoicesWithTheirTotals() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);

		// The empty counterparty set asks for all counterparties. The range from July to December
		// covers both sales, so two rows come back.
		List<Transaction> sales = api.getTransactionsByTypeConst(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), SALES, new HashSet<>(), null, true, true);
		assertEquals(2, sales.size());
		assertEquals(1500.0, sum(sales, false), 0.001);
		assertEquals(150.0, sum(sales, true), 0.001);

		List<Transaction> purchases = api.getTransactionsByTypeConst(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), PURCHASES, new HashSet<>(), null, true, true);
		assertEquals(1, purchases.size());
		// Only the 20 GST of the single purchase invoice is in the purchase list.
		assertEquals(20.0, sum(purchases, true), 0.001);

		// the counterparty filter and the date range still apply
		String other = counterparty(api, "Nobody Pty Ltd", null);
		// A counterparty with no transactions gives no rows, even though the dates cover both
		// sales.
		assertEquals(0, api.getTransactionsByTypeConst(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), SALES, Collections.singleton(other), null, true, true).size());
		// November alone holds only the sale of 20 Nov.
		assertEquals(1, api.getTransactionsByTypeConst(LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 30), SALES, new HashSet<>(), null, true, true).size());
	}

	// Cancel a sale, see it in the trash and not in the list, restore it
	@Test
	void aCancelledSaleGoesToTheTrashAndIsRestored() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);
		// The November window leaves only the 500 sale, so get(0) is that sale.
		Transaction sale = api.getTransactionsByTypeConst(LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 30), SALES, new HashSet<>(), null, true, true).get(0);

		// The full transaction is fetched by number and re-saved with a changed status, which is
		// how cancelling and restoring are done here.
		ZalrotroTrnXBRL gx = api.getTransaction(sale.getTransactionNumber());
		gx.getBusiness().getTransaction(0).setTransactionStatus("cancelled");
		api.saveTransaction(gx);
		// The cancelled sale is the only transaction in the trash, and the sales list drops from
		// two rows to one.
		assertEquals(1, api.getCancelledTransactions(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), null).getBusiness().getTransactionArrayList().size());
		assertEquals(1, api.getTransactionsByTypeConst(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), SALES, new HashSet<>(), null, true, true).size());

		// Re-saving the same document with status posted empties the trash and brings the list
		// back to two rows.
		gx.getBusiness().getTransaction(0).setTransactionStatus("posted");
		api.saveTransaction(gx);
		assertEquals(0, api.getCancelledTransactions(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), null).getBusiness().getTransactionArrayList().size());
		assertEquals(2, api.getTransactionsByTypeConst(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), SALES, new HashSet<>(), null, true, true).size());
	}

	// An account that a transaction uses cannot be deleted; an unused one can
	@Test
	void deletingAnAccountInUseIsRefusedWithItsMessage() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);

		// General expenses carries the purchase invoice, so the delete throws, and the exact
		// message text is checked.
		Exception e = assertThrows(Exception.class, () -> api.deleteSelectedAccounts(Collections.singleton(account(api, "General expenses"))));
		assertEquals("Error, cannot delete account General expenses because it is used in a transaction", e.getMessage());

		// "Double time" comes from the account template and no transaction uses it, so deleting it
		// succeeds and the lookup afterwards finds nothing.
		String unused = account(api, "Double time");
		api.deleteSelectedAccounts(Collections.singleton(unused));
		assertEquals(null, api.getAccountTransaction(unused));
	}

	// A deleted TPAR's payees go with it and stay gone when the next TPAR is generated and saved
	@Test
	void aDeletedTparsPayeesStayDeletedAfterTheNextTparIsSaved() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		// A 10% tax code whose PS classifications mark its gross and GST as taxable payments,
		// which is what generateTPAR picks up.
		api.saveProvision(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:provision>"
				+ "<gx:provisionIdentifier>tpar-1</gx:provisionIdentifier><gx:provisionName>TPAR contractor</gx:provisionName>"
				+ "<gx:provisionPercentage>10</gx:provisionPercentage><gx:provisionGrossBASClassification>Non_Capital_Purchases</gx:provisionGrossBASClassification>"
				+ "<gx:provisionGrossPSClassification>Taxable_Payments_Annual_Report_Gross</gx:provisionGrossPSClassification>"
				+ "<gx:provisionTaxPSClassification>Taxable_Payments_Annual_Report_GST</gx:provisionTaxPSClassification>"
				+ "</gx:provision></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		String contractor = counterparty(api, "Paper Supplier Pty Ltd", "51824753556");
		// A 1000 purchase from a contractor with an ABN, coded to the TPAR tax code with 100 tax.
		save(api, "purchase_invoice", "2026-11-10", contractor, account(api, "General expenses"), 1000.0, "tpar-1", 100.0);
		// With false only unreported payments are gathered, so this first TPAR holds the one
		// payee.
		String deleted = api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)).getBusiness().getTransaction(0).getTPARNumber();
		assertEquals(1, api.getCounterpartyTPARTransactionList(deleted).getBusiness().getTransactionArrayList().size());

		// Deleting the TPAR removes its payee records, and the list for its number becomes empty.
		api.deleteSelectedTPARs(Collections.singleton(deleted));
		assertEquals(0, api.getCounterpartyTPARTransactionList(deleted).getBusiness().getTransactionArrayList().size());
		// the payment is unreported again, so Generate makes a new TPAR and saves its payee
		String next = api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)).getBusiness().getTransaction(0).getTPARNumber();
		// The new TPAR holds the payee, and the deleted number still lists nothing, so the payee
		// was not written back under the deleted one.
		assertEquals(1, api.getCounterpartyTPARTransactionList(next).getBusiness().getTransactionArrayList().size());
		assertEquals(0, api.getCounterpartyTPARTransactionList(deleted).getBusiness().getTransactionArrayList().size());
	}

	// The income and expenditure report totals per account and tax code
	@Test
	void incomeAndExpenditureTotalsMatchTheTransactions() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);

		// All filters except the dates are null. The first returned transaction carries one line
		// per account and tax code, with amounts and tax totalled.
		Transaction totals = api.getAccountProvisionTotals(null, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30), null, null, null, null).get(0);
		double sales = 0, salesTax = 0, expenses = 0;
		// Sales lines add their amount and tax; General expenses lines add only the amount, so the
		// 20 purchase GST is not counted here.
		for (int i = 0; i < totals.getTransactionLineCount(); i++) {
			TransactionLine tl = totals.getTransactionLine(i);
			if (account(api, "Sales").equals(tl.getAccountIdentifier())) {
				sales += tl.getAmountAsDouble();
				salesTax += tl.getProvisionAmountAsDouble();
			} else if (account(api, "General expenses").equals(tl.getAccountIdentifier())) {
				expenses += tl.getAmountAsDouble();
			}
		}
		// sales count as credits
		assertEquals(-1500.0, sales, 0.001);
		// The sales GST takes the same credit sign as the sales: 100 + 50 gives -150.
		assertEquals(-150.0, salesTax, 0.001);
		// The 200 purchase is a debit, so it stays positive.
		assertEquals(200.0, expenses, 0.001);
	}

	// A tax code's lines searched by text: a line matches when the text is in its account's
	// name, its counterparty's name or its comment
	@Test
	void aTaxCodesLinesSearchedByTextMatchTheirAccountName() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		// The account XML gives no identifier, so it is found by name once saved.
		api.saveAccount(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:account>"
				+ "<gx:accountName>Office supplies</gx:accountName><gx:accountClassificationReference>expense</gx:accountClassificationReference>"
				+ "</gx:account></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		String supplier = counterparty(api, "Paper Supplier Pty Ltd", "51824753556");
		// The purchase is saved first and then fetched and re-saved with a comment, so the search
		// sees a comment added after saving.
		Transaction saved = save(api, "purchase_invoice", "2026-11-05", supplier, account(api, "Office supplies"), 200.0, provision(api, "GST on purchases"), 20.0);
		ZalrotroTrnXBRL gx = api.getTransaction(saved.getTransactionNumber());
		gx.getBusiness().getTransaction(0).setTransactionComment("Toner for November");
		api.saveTransaction(gx);
		String customer = counterparty(api, "Acme Customer Pty Ltd", null);
		// A second GST purchase that none of the three search texts matches: its counterparty is
		// the customer, its account is General expenses and it has no comment. The search must
		// return only the first line.
		save(api, "purchase_invoice", "2026-11-06", customer, account(api, "General expenses"), 50.0, provision(api, "GST on purchases"), 5.0);

		// Each text is lower case while the account name, counterparty name and comment are
		// capitalised, so a match here needs a case-insensitive search. "office", "paper" and
		// "toner" hit the account name, the counterparty name and the comment in turn.
		for (String text : new String[] { "office", "paper", "toner" }) {
			List<Transaction.TransactionTransactionLine> lines = api.getTransactionLineListByProvision(provision(api, "GST on purchases"), text,
					LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30), null, null, null, null);
			// The text is passed as the assertion message so a failure names the search that
			// broke.
			assertEquals(1, lines.size(), text);
			assertEquals(200.0, lines.get(0).getTransactionLine().getAmountAsDouble(), 0.001);
		}
		// a counterparty chosen beside the text still filters
		assertEquals(0, api.getTransactionLineListByProvision(provision(api, "GST on purchases"), "office",
				LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30), customer, null, null, null).size());
	}

	// A data source saved from one file is imported into another
	@Test
	void aDataSourceExportedFromOneFileImportsIntoAnother() throws Exception {
		// Saving a counterparty is what makes /counterparty.xml appear among the file's data
		// sources.
		ZalrotroAPI from = newBusinessFile(new File(dir.toFile(), "a.fas"));
		counterparty(from, "Acme Customer Pty Ltd", null);
		assertTrue(from.getDataSourceList(null).contains("/counterparty.xml"), from.getDataSourceList(null).toString());
		File exported = new File(dir.toFile(), "counterparty.xml");
		// The stream is closed by try-with-resources; Files.copy would fail if the target existed,
		// which a fresh temporary directory rules out.
		try (InputStream in = from.getDataSourceInputStream("/counterparty.xml")) {
			Files.copy(in, exported.toPath());
		}

		ZalrotroAPI to = newBusinessFile(new File(dir.toFile(), "b.fas"));
		// A fresh file has no counterparty data source, so the import below is what brings it in.
		assertTrue(!to.getDataSourceList(null).contains("/counterparty.xml"));
		// the page imports into the current directory, which is null (the top of the file)
		to.importDataSource(exported, null);
		assertTrue(to.getDataSourceList(null).contains("/counterparty.xml"), to.getDataSourceList(null).toString());
		// The imported text is read back as UTF-8 to check it carries the counterparty saved in
		// the other file.
		String text = new String(to.getDataSourceInputStream("/counterparty.xml").readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(text.contains("Acme Customer Pty Ltd"), text);
	}
	// An XML of accounts named account.xml, as the import data page imports it
	@Test
	void anXmlOfAccountsImportsItsAccounts() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		File f = new File(dir.toFile(), "account.xml");
		// The file name account.xml is kept because the import data page imports a file under that
		// name.
		Files.write(f.toPath(), ("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:account>"
				+ "<gx:accountName>Office supplies</gx:accountName><gx:accountClassificationReference>expense</gx:accountClassificationReference>"
				+ "</gx:account></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>").getBytes(StandardCharsets.UTF_8));
		// The import adds to the accounts: the template's Sales account is still found afterwards.
		api.importXmlFile_account(f);
		assertNotNull(api.getAccountTransaction(account(api, "Office supplies")));
		// the accounts already in the file stay
		assertNotNull(api.getAccountTransaction(account(api, "Sales")));
	}

	/**
	 * Loads the PDF, extracts the text of all its pages in one string, and closes the document
	 * through try-with-resources.
	 */
	static String pdfText(File pdf) throws Exception {
		try (PDDocument d = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(d);
		}
	}

	// The transaction PDF names the customer, the document's kind and number, its lines'
	// tax, and carries the document layout's image
	@Test
	void aSalesInvoicePdfShowsTheCustomerNumberGstAndTheLayoutImage() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		String customer = counterparty(api, "Acme Customer Pty Ltd", null);
		// 1100 with 100 GST, so the PDF should show both 1,100.00 and 100.00.
		Transaction saved = save(api, "sales_invoice", "2026-10-15", customer, account(api, "Sales"), 1100.0, provision(api, "GST on sales"), 100.0);
		ZalrotroTrnXBRL gx = api.getTransaction(saved.getTransactionNumber());
		// The document number is set on the saved transaction and saved again, so the PDF reads it
		// from the stored copy.
		gx.getBusiness().getTransaction(0).setChildValue("documentNumber", "INV-0042");
		api.saveTransaction(gx);
		// A plain 40 by 20 RGB image is written as PNG and imported into the images folder of the
		// file's data sources.
		BufferedImage logo = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		File png = new File(dir.toFile(), "logo.png");
		ImageIO.write(logo, "png", png);
		api.importDataSource(png, "images");
		// The layout names the first file listed under images, which is the one just imported, and
		// places it top right on every page.
		api.saveDocumentLayout(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:documentLayout><gx:layoutImage>"
				+ "<gx:imageFile>" + api.getDataSourceList("images").get(0) + "</gx:imageFile><gx:imageLocation>all_top_right</gx:imageLocation>"
				+ "</gx:layoutImage></gx:documentLayout></gx:business></gx:zalrotro>"));

		// The transaction is re-read before rendering so that the PDF uses the stored document
		// number.
		File pdf = api.getTransactionPDF(api.getTransaction(saved.getTransactionNumber()).getBusiness().getTransaction(0), new File(dir.toFile(), "t.pdf"));
		String text = pdfText(pdf);
		assertTrue(text.contains("Acme Customer Pty Ltd"), text);
		assertTrue(text.contains("Sales invoice INV-0042"), text);
		// Amounts carry two decimals and a thousands separator: 1100 prints as 1,100.00.
		assertTrue(text.contains("100.00") && text.contains("1,100.00"), text);
		// Counts only the image XObjects of the first page; exactly one means the layout image was
		// placed once there.
		try (PDDocument d = PDDocument.load(pdf)) {
			PDResources r = d.getPage(0).getResources();
			int images = 0;
			for (COSName n : r.getXObjectNames()) {
				if (r.getXObject(n) instanceof PDImageXObject) images++;
			}
			assertEquals(1, images);
		}
	}

	// a document layout image pane tells the listener registered on it which image file the
	// user picks
	@Test
	void aLayoutImagePaneReportsTheImageFilePicked() throws Exception {
		// The toolkit must be running before any pane is built; onFx runs the block on the FX
		// thread and returns its result.
		BusinessMessageTest.startToolkit();
		List<String> picked = BusinessMessageTest.onFx(() -> {
			LayoutImageTitledPane pane = new LayoutImageTitledPane();
			pane.setImageFiles(javafx.collections.FXCollections.observableArrayList("logo.png", "sign.png"));
			List<String> seen = new java.util.ArrayList<>();
			// The listener records each new value, so the list shows every change it was told
			// about.
			pane.setSingleChangeListener((observable, oldValue, newValue) -> seen.add(newValue));
			// Setting the imageFile field inside the pane's content stands for the user's pick.
			TaxReturnPageTest.field(pane.getContent(), "imageFile").setZalrotroElementValue("sign.png");
			return seen;
		});
		// Exactly one entry, so filling the image list did not itself notify the listener.
		assertEquals(Collections.singletonList("sign.png"), picked);
	}

	// A credit note takes its amount off the account's total in the full ledger
	@Test
	void theFullLedgerSubtractsACreditNoteFromSales() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);
		// The credit note of 110 with 10 GST is what the ledger takes off the 1500 of sales.
		save(api, "sales_credit", "2026-11-25", null, account(api, "Sales"), 110.0, provision(api, "GST on sales"), 10.0);
		// The wrapper takes light, regular and bold font streams from the application's resources;
		// the report is drawn into it and then saved as a PDF.
		ZalrotroPDFWrapper gpw = new ZalrotroPDFWrapper(FAS3Desktop.class.getResourceAsStream("fonts/Muli-Light.ttf"),
				FAS3Desktop.class.getResourceAsStream("fonts/Muli-Regular.ttf"), FAS3Desktop.class.getResourceAsStream("fonts/Muli-Bold.ttf"));
		api.fullLedgerReport(gpw, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30));
		File pdf = new File(dir.toFile(), "ledger.pdf");
		gpw.savePdfReport(pdf);
		String text = pdfText(pdf);
		// sales are credits: 1,000.00 and 500.00 less the 110.00 credit note
		assertTrue(text.contains("Total -1,390.00"), text);
	}

	// a line's editor loaded with one line and then another derives the second line's rate from
	// its own amount and quantity
	@Test
	void aSecondLineLoadedIntoALineEditorKeepsItsQuantity() throws Exception {
		BusinessMessageTest.startToolkit();
		BusinessMessageTest.onFx(() -> {
			// The controller is made first and handed to its VBox, which wires the view's fields
			// to it.
			TransactionLineEditShortController line = new TransactionLineEditShortController();
			new TransactionLineEditShortVBox(line);
			TransactionLine first = new TransactionLine();
			first.setAmount(100.0);
			first.setQuantity(4.0);
			line.setTransactionLine(first);
			// 100 over a quantity of 4 gives a rate of 25.
			assertEquals("25", line.transactionLineRate.getText());
			TransactionLine second = new TransactionLine();
			second.setAmount(50.0);
			second.setQuantity(10.0);
			// The second line has 50 over a quantity of 10. The quantity field must show 10 and
			// the rate 5; had the first line's quantity of 4 stayed, the rate would read 12.5.
			line.setTransactionLine(second);
			assertEquals(10.0, Double.parseDouble(line.quantity.getText()), 0.0);
			assertEquals("5", line.transactionLineRate.getText());
			return null;
		});
	}

	// a hosted transaction's line (no start and end time) works out its amount from the quantity
	// and rate typed
	@Test
	void aHostedTransactionLineMultipliesItsQuantityByItsRate() throws Exception {
		BusinessMessageTest.startToolkit();
		BusinessMessageTest.onFx(() -> {
			TransactionLineEditCloudController line = new TransactionLineEditCloudController();
			new TransactionLineEditCloudVBox(line);
			// Typing quantity 2 and rate 5 updates the amount to 2 × 5 = 10, shown without
			// decimals.
			line.quantity.setText("2");
			line.transactionLineRate.setText("5");
			assertEquals("10", line.amount.getText());
			return null;
		});
	}

	// the sales list's total follows the search text
	@Test
	void theSalesListSearchFindsCounterpartyAndDateAndTotalsOnlyThoseRows() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);
		BusinessMessageTest.startToolkit();
		// The page needs an unlocked identity to build a SceneController on; its API is then
		// replaced with the test's file.
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		BusinessMessageTest.onFx(() -> {
			FAS3Desktop.SceneController sc = app.new SceneController(new javafx.stage.Stage());
			sc.zalrotroAPI = api;
			javafx.fxml.FXMLLoader fl = new javafx.fxml.FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionsTableSales.fxml"));
			fl.load();
			TransactionsTableSalesController list = fl.getController();
			java.util.Map<String, String> params = new java.util.HashMap<>();
			params.put("fromDate", "2026-07-01");
			// The page's date range comes from these parameters, covering both sales of the second
			// half of 2026.
			params.put("toDate", "2026-12-31");
			list.loadPage(sc, params);
			list.displayPageE();
			list.updateReport();
			// Sales show as credits, so the two sales total -$1,500.00; startsWith allows for
			// further text on the label.
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: -$1,500.00"), list.total_label.getText());
			list.searchForText("no such sale");
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: $0.00"), list.total_label.getText());
			// The search is case-insensitive: "acme" matches the customer on both sales.
			list.searchForText("acme");
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: -$1,500.00"), list.total_label.getText());
			// "20 nov" matches only the displayed date of the 500 sale, so the total follows it to
			// -$500.00.
			list.searchForText("20 nov");
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: -$500.00"), list.total_label.getText());
			return null;
		});
	}

	// the sales list opened again from the business menu shows this month's rows under
	// this month's dates, not the rows of the dates chosen before
	@Test
	void theSalesListOpenedAgainShowsTheRowsOfTheDatesItShows() throws Exception {
		ZalrotroAPI api = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(api);
		BusinessMessageTest.startToolkit();
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		BusinessMessageTest.onFx(() -> {
			FAS3Desktop.SceneController sc = app.new SceneController(new javafx.stage.Stage());
			sc.zalrotroAPI = api;
			javafx.fxml.FXMLLoader fl = new javafx.fxml.FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionsTableSales.fxml"));
			fl.load();
			TransactionsTableSalesController list = fl.getController();
			// With null parameters the page takes its default dates; the dates are then set on the
			// filters directly and the report refreshed.
			list.loadPage(sc, null);
			list.displayPageE();
			list.filterFromDate.setLocalDate(LocalDate.of(2026, 7, 1));
			list.filterToDate.setLocalDate(LocalDate.of(2026, 12, 31));
			list.updateReport();
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: -$1,500.00"), list.total_label.getText());
			// Loading the page again with null parameters must reset the from date to the first of
			// the current month and clear the rows and total of the earlier dates.
			list.loadPage(sc, null);
			list.displayPageE();
			assertEquals(LocalDate.now().withDayOfMonth(1), list.filterFromDate.getLocalDate());
			assertEquals(0, list.filteredItems.size());
			assertTrue(list.total_label.getText().startsWith("Total displayed amount: $0.00"), list.total_label.getText());
			return null;
		});
	}

	// the income and expenditure page opens on the current month when the business has a
	// ledger end date but no start date
	@Test
	void incomeAndExpenditureOpensOnThisMonthWithoutALedgerStartDate() throws Exception {
		BusinessMessageTest.startToolkit();
		HomeOfficePagesTest pages = new HomeOfficePagesTest();
		pages.dir = dir;
		pages.openBusiness();
		// The ledger start date is saved empty while the end date stays set, which is the case
		// this page must handle.
		pages.sc.zalrotroAPI.saveBusiness(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:businessMasterFile>"
				+ "<gx:businessLegalName>Verify Trading Pty Ltd</gx:businessLegalName><gx:ledgerStartDate></gx:ledgerStartDate><gx:ledgerEndDate>2027-06-30</gx:ledgerEndDate>"
				+ "</gx:businessMasterFile></gx:business></gx:zalrotro>"));
		// Opened with no parameters, so the from date comes from the page's own default.
		IncomeAndExpenditureController page = BusinessMessageTest.onFx(() -> pages.open("IncomeAndExpenditure.fxml", null));
		assertEquals(LocalDate.now().withDayOfMonth(1), BusinessMessageTest.onFx(() -> page.filterFromDate.getLocalDate()));
	}

	// the income and expenditure CSV leaves a tax code row's gross blank, as the table does
	@Test
	void incomeAndExpenditureCsvLeavesATaxCodesMissingGrossBlank() throws Exception {
		BusinessMessageTest.startToolkit();
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		File csv = new File(dir.toFile(), "ie.csv");
		// An anonymous SceneController that returns the temporary file for the CSV and opens
		// nothing, so csvCurrentPage runs without a dialog or a desktop viewer.
		FAS3Desktop.SceneController sc = BusinessMessageTest.onFx(() -> app.new SceneController(new javafx.stage.Stage()) {
			@Override
			public File writeOpenCsvFile(String defaultName) {
				return csv;
			}

			@Override
			public void desktopOpen(File file) {
			}
		});
		sc.zalrotroAPI = newBusinessFile(new File(dir.toFile(), "b.fas"));
		enterSalesAndPurchase(sc.zalrotroAPI);
		IncomeAndExpenditureController page = reportForTheYear(sc, "IncomeAndExpenditure.fxml");
		BusinessMessageTest.onFx(() -> {
			page.csvCurrentPage();
			return null;
		});
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The tax code row carries its 150 of GST as "150.0"; its gross cell is left empty, and
		// the text "null" appears nowhere in the file.
		assertTrue(text.contains("\"GST on sales\",\"150.0\""), text);
		assertTrue(!text.contains("null"), text);
	}

	/** The report page opened on the 2026-27 year, once its lines are loaded. */
	static IncomeAndExpenditureController reportForTheYear(FAS3Desktop.SceneController sc, String view) throws Exception {
		// The view name chooses the FXML, and its controller must be an
		// IncomeAndExpenditureController, or the assignment from getController fails with a
		// ClassCastException.
		IncomeAndExpenditureController page = BusinessMessageTest.onFx(() -> {
			javafx.fxml.FXMLLoader fl = new javafx.fxml.FXMLLoader(FAS3Desktop.class.getResource("fxml/" + view));
			fl.load();
			IncomeAndExpenditureController p = fl.getController();
			java.util.HashMap<String, String> params = new java.util.HashMap<>();
			params.put("fromDate", "2026-07-01");
			params.put("toDate", "2027-06-30");
			p.loadPage(sc, params);
			p.displayPageE();
			return p;
		});
		// Polls on the FX thread up to 100 times, 100 ms apart (about 10 seconds), until report
		// lines exist. It returns even if none came, leaving the caller's assertions to fail.
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> page.reportLineObservableList == null || page.reportLineObservableList.isEmpty()); i++) {
			Thread.sleep(100);
		}
		return page;
	}

	// the cost of goods sold page passes over lines of accounts that have no classification
	@Test
	void costOfGoodsSoldSkipsUnclassifiedAccounts() throws Exception {
		BusinessMessageTest.startToolkit();
		HomeOfficePagesTest pages = new HomeOfficePagesTest();
		pages.dir = dir;
		pages.openBusiness();
		FAS3Desktop.SceneController sc = pages.sc;
		ZalrotroAPI api = sc.zalrotroAPI;
		// An account saved without a classification reference, which is the case the cost of goods
		// sold page must pass over.
		api.saveAccount(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:account>"
				+ "<gx:accountName>Sundries</gx:accountName></gx:account></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		String supplier = counterparty(api, "Paper Supplier Pty Ltd", "51824753556");
		save(api, "purchase_invoice", "2026-11-05", supplier, account(api, "Sundries"), 200.0, provision(api, "GST on purchases"), 20.0);
		IncomeAndExpenditureController page = reportForTheYear(sc, "IncomeAndExpenditureCostOfGoodsSold.fxml");
		String message = BusinessMessageTest.onFx(() -> page.error_message.getText());
		// A null message also passes; only a message starting with "Error" fails.
		assertTrue(message == null || !message.startsWith("Error"), message);
		assertTrue(BusinessMessageTest.onFx(() -> page.reportLineObservableList != null && !page.reportLineObservableList.isEmpty()));
	}

	// a bulk change of account alone on the income and expenditure account detail page leaves
	// a line of a lodged batch as it was and says why, as editing the line itself does
	@Test
	void aBulkAccountChangeLeavesALineOfALodgedBatchAsItWas() throws Exception {
		BusinessMessageTest.startToolkit();
		HomeOfficePagesTest pages = new HomeOfficePagesTest();
		pages.dir = dir;
		pages.openBusiness();
		FAS3Desktop.SceneController sc = pages.sc;
		ZalrotroAPI api = sc.zalrotroAPI;
		String expenses = account(api, "General expenses");
		Transaction saved = save(api, "purchase_invoice", "2026-11-05", counterparty(api, "Paper Supplier Pty Ltd", "51824753556"), expenses, 200.0, provision(api, "GST on purchases"), 20.0);
		// A batch saved as lodge_complete; the returned copy carries the identifier that the
		// transaction is then linked to.
		String batchId = api.saveBatch(xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:batch>"
				+ "<gx:batchPaymentDate>2026-11-05</gx:batchPaymentDate><gx:batchStatus>lodge_complete</gx:batchStatus>"
				+ "</gx:batch></gx:transaction></gx:business></gx:zalrotro>")).getBusiness().getTransaction(0).getBatchIdentifier();
		ZalrotroTrnXBRL gx = api.getTransaction(saved.getTransactionNumber());
		// Linking the purchase to the lodged batch is what puts its line out of reach of changes.
		gx.getBusiness().getTransaction(0).setBatchIdentifier(batchId);
		api.saveTransaction(gx);
		// The account detail page for General expenses over the ledger year, so the purchase line
		// is among its rows.
		IncomeAndExpenditureAccountDetailController page = BusinessMessageTest.onFx(() -> {
			javafx.fxml.FXMLLoader fl = new javafx.fxml.FXMLLoader(FAS3Desktop.class.getResource("fxml/IncomeAndExpenditureAccountDetail.fxml"));
			fl.load();
			IncomeAndExpenditureAccountDetailController p = fl.getController();
			java.util.HashMap<String, String> params = new java.util.HashMap<>();
			params.put("accountIdentifier", expenses);
			params.put("fromDate", "2026-07-01");
			params.put("toDate", "2027-06-30");
			p.loadPage(sc, params);
			p.displayPageE();
			return p;
		});
		// Waits up to about 10 seconds for the table rows before selecting them.
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> page.incomeAndExpenditure.getItems().isEmpty()); i++) {
			Thread.sleep(100);
		}
		BusinessMessageTest.onFx(() -> {
			// Every row is selected and only the bulk account is set, to Wages, before the changes
			// are applied.
			page.incomeAndExpenditure.getSelectionModel().selectAll();
			page.bulkAccountIdentifier.setComboId(account(api, "Wages"));
			page.applySelectedOptions();
			return null;
		});
		// The stored line still has General expenses, so the bulk change skipped the line of the
		// lodged batch.
		assertEquals(expenses, api.getTransaction(saved.getTransactionNumber()).getBusiness().getTransaction(0).getTransactionLine(0).getAccountIdentifier());
		String message = BusinessMessageTest.onFx(() -> page.error_message.getText());
		// The page's message must give the lodged batch as the reason.
		assertTrue(message.contains("authorised or lodged Batch"), message);
	}
}
