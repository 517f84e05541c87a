package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

import com.sun.net.httpserver.HttpServer;

import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * The activity statement and TPAR jobs through the file API: a statement for the quarter comes
 * into the file from XML (the ATO download stops at the licence check), its GST transactions are
 * generated from the sales and purchases, and a TPAR is generated from contractor payments.
 */
public class ActivityStatementJobTest {

	@TempDir
	Path dir;

	File write(String name, String text) throws Exception {
		File f = new File(dir.toFile(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The list and the statement of a quarter (GST and PAYG withheld), as the import data page imports them. */
	void importQuarter(ZalrotroAPI api, String start, String end) throws Exception {
		api.importXmlFile_activityStatementList(write("activityStatementList.xml",
				"<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:activityStatementList>"
				+ "<gx:activityStatementListABN>51824753556</gx:activityStatementListABN><gx:activityStatementListResponse>"
				+ "<gx:aslStatement><gx:activityStatementNumber>1001</gx:activityStatementNumber>"
				+ "<gx:startDate>" + start + "</gx:startDate><gx:endDate>" + end + "</gx:endDate></gx:aslStatement>"
				+ "</gx:activityStatementListResponse></gx:activityStatementList></gx:business></gx:zalrotro>"));
		api.importXmlFile_activityStatement(write("activityStatement_1001.xml",
				"<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:activityStatement>"
				+ "<gx:activityStatementNumber>1001</gx:activityStatementNumber><gx:startDate>" + start + "</gx:startDate><gx:endDate>" + end + "</gx:endDate>"
				+ "<gx:gstObligation><gx:startDate>" + start + "</gx:startDate><gx:endDate>" + end + "</gx:endDate></gx:gstObligation>"
				+ "<gx:paygwObligation><gx:startDate>" + start + "</gx:startDate><gx:endDate>" + end + "</gx:endDate></gx:paygwObligation>"
				+ "</gx:activityStatement></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"), "1001");
	}

	/** The tax codes the statement page passes as GST taxes: those with a GST BAS classification. */
	static ArrayList<String> gstTaxes(ZalrotroAPI api) throws Exception {
		ArrayList<String> taxes = new ArrayList<>();
		for (Transaction p : api.getZalrotroTrnXBRLProvision().getBusiness().getTransactionArrayList()) {
			String c = p.getProvisionGrossBASClassification();
			if (c != null && (c.endsWith("_Sales") || c.endsWith("_Purchases"))) taxes.add(p.getProvisionIdentifier());
		}
		return taxes;
	}

	/** The statement's lines of the quarter generated as the page does (pay slips with a wages or withheld code), totalled onto it. */
	static ActivityStatement prepare(ZalrotroAPI api, String number, LocalDate start, LocalDate end) throws Exception {
		ArrayList<String> paygw = new ArrayList<>();
		for (Transaction p : api.getZalrotroTrnXBRLProvision().getBusiness().getTransactionArrayList()) {
			if (Arrays.asList("Salaries_and_Wages", "PAYG_Withholding_Payable").contains(p.getProvisionGrossBASClassification())) paygw.add(p.getProvisionIdentifier());
		}
		ArrayList<TransactionTransactionLine> lines = api.generateActivityStatementTransactions(number, Collections.singleton(number), start, end, gstTaxes(api), start, end, paygw);
		ActivityStatement as = api.getActivityStatement(number).getActivityStatement();
		TransactionsLineTableActivityStatementController page = new TransactionsLineTableActivityStatementController();
		page.provisionXBRL = api.getZalrotroTrnXBRLProvision();
		page.updateTotalAmount(lines, as);
		return as;
	}

	// PAYG withheld: the pay run's withholding and wages are W2 and W1 of the statement
	@Test
	void aPayRunsWithholdingIsW2OfTheStatement() throws Exception {
		ZalrotroAPI api = BookkeepingJobsTest.newBusinessFile(new File(dir.toFile(), "b.fas"));
		PayrollJobsTest.payRun(api, 278, 312);
		importQuarter(api, "2025-07-01", "2025-09-30");
		PAYGWObligation w = prepare(api, "1001", LocalDate.of(2025, 7, 1), LocalDate.of(2025, 9, 30)).getPAYGWObligation();
		assertEquals("590", w.getW2ITPAYGWithholdingDetailsAmount());
		assertEquals("4056", w.getRemunerationWagesAndSalariesPlusPaymentsOtherAmount());
	}

	// amounts are GST-inclusive: a sale of 110 entered with the new business's GST code carries 10,
	// which is the statement's 1A, with 110 as G1
	@Test
	void aSaleOf110IncludingGstCarries10OnTheEntryFormAndTheStatement() throws Exception {
		ZalrotroAPI api = BookkeepingJobsTest.newBusinessFile(new File(dir.toFile(), "b.fas"));
		String gstOnSales = BookkeepingJobsTest.provision(api, "GST on sales");
		FutureTask<Double> form = new FutureTask<>(() -> {
			// the provision list as the sale page gives it to its lines
			HashMap<String, Transaction> provisions = new HashMap<>();
			ObservableList<Pair<String, String>> names = FXCollections.observableArrayList();
			for (Transaction p : api.getZalrotroTrnXBRLProvision().getBusiness().getTransactionArrayList()) {
				provisions.put(p.getProvisionIdentifier(), p);
				names.add(new Pair<>(p.getProvisionIdentifier(), p.getProvisionName()));
			}
			TransactionLineEditVBox line = new TransactionLineEditVBox();
			line.setProvisionList(provisions, names);
			TransactionLine tl = new TransactionLine();
			tl.setAmount(110.0);
			tl.setProvisionIdentifier(gstOnSales);
			line.setTransactionLine(tl);
			((TransactionLineEditController) line.getZalrotroController()).calculateProvisionAmount();
			return line.getProvisionAmount();
		});
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		Platform.runLater(form);
		double gst = form.get(30, TimeUnit.SECONDS);
		assertEquals(10.0, gst, 0.001);

		BookkeepingJobsTest.save(api, "sales_invoice", "2026-10-15", null, BookkeepingJobsTest.account(api, "Sales"), 110.0, gstOnSales, gst);
		importQuarter(api, "2026-10-01", "2026-12-31");
		GSTObligation g = prepare(api, "1001", LocalDate.of(2026, 10, 1), LocalDate.of(2026, 12, 31)).getGSTObligation();
		assertEquals("10", g.getGoodsAndServicesTaxPayableAmount());
		assertEquals("110", g.getIncomeSaleOfGoodsAndServicesWholeAmount());
	}

	// The imported statement is listed, and generating its transactions marks the
	// quarter's GST lines, whose totals are the statement's GST
	@Test
	void aQuarterStatementGetsTheGstOfTheQuartersSalesAndPurchases() throws Exception {
		ZalrotroAPI api = BookkeepingJobsTest.newBusinessFile(new File(dir.toFile(), "b.fas"));
		BookkeepingJobsTest.enterSalesAndPurchase(api);
		// outside the quarter
		BookkeepingJobsTest.save(api, "sales_invoice", "2026-09-30", null, BookkeepingJobsTest.account(api, "Sales"), 70.0,
				BookkeepingJobsTest.provision(api, "GST on sales"), 7.0);
		importQuarter(api, "2026-10-01", "2026-12-31");

		ActivityStatementList asl = api.getZalrotroTrnXBRLActivityStatementList().getActivityStatementList();
		assertEquals("1001", asl.getActivityStatementListResponse().getASLStatementList().get(0).getActivityStatementNumber());
		assertNotNull(api.getActivityStatement("1001").getActivityStatement().getGSTObligation());

		ArrayList<TransactionTransactionLine> lines = api.generateActivityStatementTransactions("1001", Collections.singleton("1001"),
				LocalDate.of(2026, 10, 1), LocalDate.of(2026, 12, 31), gstTaxes(api), null, null, new ArrayList<>());
		double gstOnSales = 0, gstOnPurchases = 0;
		for (TransactionTransactionLine l : lines) {
			if (l.getTransactionType().startsWith("sales")) gstOnSales += l.getProvisionAmount();
			else gstOnPurchases += l.getProvisionAmount();
		}
		assertEquals(3, lines.size());
		assertEquals(150.0, gstOnSales, 0.001);
		assertEquals(20.0, gstOnPurchases, 0.001);
		// and the marks are stored: the page reads them back
		assertEquals(3, api.getActivityStatementTransactions("1001").size());
	}

	// A prefilled statement is saved with its quarter, which the GST obligation's heading
	// and the generated lines use
	@Test
	void aPrefilledStatementIsSavedWithItsQuarter() throws Exception {
		BusinessMessageTest.startToolkit();
		HttpServer server = stubs.StandIns.start(0, "3.1.0");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			TaxReturnPageTest pages = new TaxReturnPageTest();
			pages.dir = dir;
			pages.openBusiness(TaxReturnPageTest.VALID_ABN);
			ZalrotroFileAPI api = (ZalrotroFileAPI) pages.sc.zalrotroAPI;
			ActivityStatementList asl = ActivityStatementLodgeTest.download(api, "asl@test");
			api.activityStatementPrefillDownloadInThread(asl, "ABRD:1", "credpass");
			ActivityStatement as = api.getActivityStatement(asl.getActivityStatementListResponse().getASLStatementList().get(1).getActivityStatementNumber()).getActivityStatement();
			assertEquals(LocalDate.of(2026, 12, 31), as.getEndDateAsDate());
			assertEquals(LocalDate.of(2026, 10, 1), as.getGSTObligation().getStartDateAsDate());
			assertEquals(LocalDate.of(2026, 12, 31), as.getGSTObligation().getEndDateAsDate());
		} finally {
			server.stop(0);
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
		}
	}

	// A TPAR generated from a payment coded to a TPAR tax code lists its payee once
	@Test
	void aTparListsThePayeeOfAContractorPayment() throws Exception {
		ZalrotroAPI api = BookkeepingJobsTest.newBusinessFile(new File(dir.toFile(), "b.fas"));
		api.saveProvision(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine><gx:provision>"
				+ "<gx:provisionIdentifier>tpar-1</gx:provisionIdentifier><gx:provisionName>TPAR contractor</gx:provisionName>"
				+ "<gx:provisionPercentage>10</gx:provisionPercentage><gx:provisionGrossBASClassification>Non_Capital_Purchases</gx:provisionGrossBASClassification>"
				+ "<gx:provisionGrossPSClassification>Taxable_Payments_Annual_Report_Gross</gx:provisionGrossPSClassification>"
				+ "<gx:provisionTaxPSClassification>Taxable_Payments_Annual_Report_GST</gx:provisionTaxPSClassification>"
				+ "</gx:provision></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		String contractor = BookkeepingJobsTest.counterparty(api, "Paper Supplier Pty Ltd", "51824753556");
		BookkeepingJobsTest.save(api, "purchase_invoice", "2026-11-10", contractor, BookkeepingJobsTest.account(api, "General expenses"), 1000.0, "tpar-1", 100.0);

		ZalrotroTrnXBRL tparXBRL = api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30));
		String tparNumber = tparXBRL.getBusiness().getTransaction(0).getTPARNumber();
		assertNotNull(tparNumber);

		ArrayList<Transaction> payees = api.getCounterpartyTPARTransactionList(tparNumber).getBusiness().getTransactionArrayList();
		assertEquals(1, payees.size());
		assertEquals(tparNumber, payees.get(0).getTPARNumber());
		assertEquals("false", payees.get(0).getTPARPayeeReportAmendmentIndicator());

		// The payment is reported, so another Generate finds nothing new
		assertNull(api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)));
		// Amend all reports the payee again as an amendment
		String amended = api.generateTPAR(true, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)).getBusiness().getTransaction(0).getTPARNumber();
		ArrayList<Transaction> amendments = api.getCounterpartyTPARTransactionList(amended).getBusiness().getTransactionArrayList();
		assertEquals(1, amendments.size());
		assertEquals("true", amendments.get(0).getTPARPayeeReportAmendmentIndicator());
	}

	// the statement list prints to PDF with an imported statement that has no due date
	@Test
	void theStatementListPrintsAnImportedStatementWithoutADueDate() throws Exception {
		BusinessMessageTest.startToolkit();
		HomeOfficePagesTest pages = new HomeOfficePagesTest();
		pages.dir = dir;
		pages.openBusiness();
		importQuarter(pages.sc.zalrotroAPI, "2026-10-01", "2026-12-31");
		ActivityStatementListController list = BusinessMessageTest.onFx(() -> pages.open("ActivityStatementList.fxml", null));
		// as displayPage does after displayPageE
		list.updateReport();
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> list.aslStatementObservableList.isEmpty()); i++) {
			Thread.sleep(100);
		}
		BusinessMessageTest.onFx(() -> {
			list.pdfCurrentPage(false);
			return null;
		});
		String text = BookkeepingJobsTest.pdfText(pages.opened);
		assertTrue(text.contains("01 Oct 2026") && text.contains("31 Dec 2026"), text);
	}
}
