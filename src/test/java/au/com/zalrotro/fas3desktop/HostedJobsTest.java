/*
 * Runs the hosted API's business jobs end to end against a local HTTP server started once for the
 * whole class. Each test builds its own hosted business and saves records through the API, either
 * from hand-written gx XML or through the transaction model. It then reads them back through the
 * API's lists and totals, or through FXML page controllers loaded the way the program loads them.
 * The static helpers build and save those records: post() and coded() save posted transactions as
 * the pages do, and account(), counterparty() and provision() return the identifiers the server
 * assigns. Page tests start the JavaFX toolkit and run every controller call on the FX thread
 * through BusinessMessageTest.onFx. Where a page loads its rows in the background, the test polls
 * until they appear.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import com.sun.net.httpserver.HttpServer;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TableColumn;
import javafx.scene.Parent;
import javafx.stage.Stage;

/**
 * The hosted-business jobs (divisions, jobs, leave types, receipts and payments, bank
 * reconciliation, general journals, profit and loss and balance sheet totals, super contributions,
 * TPARs, the import page's division and job pickers) through ZalrotroHostedAPI against the hosted
 * server stand-in, started in-process.
 */
public class HostedJobsTest {
	/**
	 * Namespace bound to the gx prefix in every hand-built document; record() parses
	 * namespace-aware, so elements resolve by this URI rather than by the prefix text.
	 */
	static final String GX = "http://www.zalrotro.com.au/";
	/**
	 * Shared by every test: started once in start() and stopped in stop(), so businesses from
	 * different tests live on the same server and are kept apart only by their identifiers.
	 */
	static HttpServer server;
	/**
	 * A fresh directory for each test, holding the identity files made by signedIn, exported
	 * activity statements and the written PDF.
	 */
	@TempDir
	Path dir;
	/**
	 * Replaced by signedIn() with a program holding an unlocked identity; tests that never sign in
	 * build their pages on this bare instance.
	 */
	FAS3Desktop app = new FAS3Desktop();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back from the server's
		// address on the next line.
		server = stubs.StandIns.start(0, "3.1.0");
		// Set before any API is built, so every API made in the tests sends its requests to the
		// local server on the loopback address.
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		// Stops without delay, then clears the property so later test classes do not pick up this
		// server's address.
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	/**
	 * Each call makes a new key, so businesses made through newBusiness() do not share one; tests
	 * that must reopen a business keep the key themselves.
	 */
	static ZalrotroAUSKey key() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		return key;
	}

	static Profile profile() throws Exception {
		Profile profile = new Profile();
		profile.setFirstName("Test");
		profile.setLastName("User");
		return profile;
	}

	static ZalrotroHostedAPI newBusiness() throws Exception {
		return newBusiness(key());
	}

	/** A new hosted business, opened as the program opens it after saving it. */
	static ZalrotroHostedAPI newBusiness(ZalrotroAUSKey key) throws Exception {
		// Built with no business identifier; saveBusiness() creates the business, and later tests
		// read getBusinessIdentifier() from this API to open the same business again.
		ZalrotroHostedAPI api = new ZalrotroHostedAPI(null, key, profile());
		ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
		business.initBusiness().getOrAddBusinessMasterFile().setBusinessLegalName("Hosted Jobs Pty Ltd");
		api.saveBusiness(business);
		return api;
	}

	/**
	 * A gx document as a page's pane builds it: one transaction holding the given element (a job
	 * sits on the transaction's line).
	 */
	static ZalrotroTrnXBRL record(String element, String nameElement, String name) throws Exception {
		// For example, record("division", "divisionName", "North") gives a division element
		// holding a divisionName of North.
		String inner = "<gx:" + element + "><gx:" + nameElement + ">" + name + "</gx:" + nameElement + "></gx:" + element + ">";
		// Only a job is wrapped in a transaction line; divisions and leave types sit directly
		// under the transaction.
		if (element.equals("job")) {
			inner = "<gx:transactionLine>" + inner + "</gx:transactionLine>";
		}
		String xml = "<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction>" + inner + "</gx:transaction></gx:business></gx:zalrotro>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the gx prefix would not resolve to GX, and the elements
		// would be read under the wrong name.
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		return gx;
	}

	/**
	 * Saves a one-line account with just a name and returns the identifier the server gave it,
	 * read from the first transaction of the save's response.
	 */
	static String account(ZalrotroHostedAPI api, String name) throws Exception {
		ZalrotroTrnXBRL account = new ZalrotroTrnXBRL();
		account.addBlankTransaction().addBlankTransactionLine().getOrAddAccount().setAccountName(name);
		return api.saveAccount(account).getTransactionArrayList().get(0).getAccountIdentifier();
	}

	/** Saves a posted transaction with one line per account and amount; returns it as saved. */
	static Transaction post(ZalrotroHostedAPI api, String type, String date, Object... accountAmounts) throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		Transaction t = gx.addBlankTransaction();
		t.setTransactionType(type);
		t.setTransactionStatus("posted");
		t.setTransactionDate(date);
		// The varargs come in pairs of (account identifier or null, Double amount): an odd count
		// runs past the end of the array, and an amount written as an int literal fails the Double
		// cast.
		for (int i = 0; i < accountAmounts.length; i += 2) {
			TransactionLine tl = t.addBlankTransactionLine();
			// A null account leaves the line with no account, as the bank statement balance is
			// posted in the reconciliation tests.
			if (accountAmounts[i] != null) {
				tl.getOrAddAccount().setAccountIdentifier((String) accountAmounts[i]);
			}
			tl.setAmount((Double) accountAmounts[i + 1]);
		}
		// Returns the server's copy, so numbers assigned on save (transaction, reconciliation and
		// document numbers) can be read from it.
		return api.saveTransaction(gx).getTransactionArrayList().get(0);
	}

	/**
	 * Collects transaction numbers for membership checks; duplicates collapse into one entry.
	 */
	static Set<String> numbers(ZalrotroTrnXBRL gx) {
		Set<String> s = new HashSet<String>();
		for (Transaction t : gx.getTransactionArrayList()) {
			s.add(t.getTransactionNumber());
		}
		return s;
	}

	/** Account totals (debit amounts, as the reports read each type's lines) by account identifier (null for lines with no account). */
	static Map<String, Double> totals(ZalrotroHostedAPI api, LocalDate to) throws Exception {
		Map<String, Double> m = new HashMap<String, Double>();
		// Only the end date is given; the other six filters are null.
		for (Transaction t : api.getAccountProvisionTotals(null, null, to, null, null, null, null)) {
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				// Lines are summed per account identifier, and lines with no account go under a
				// null key, which HashMap allows. The debit amount depends on the transaction
				// type: a receipt of 110 on Sales totals -110, while a payment of 44 on expenses
				// totals 44.
				m.merge(tl.getAccountIdentifier(), tl.getDebitAmount(t.getTransactionType()), Double::sum);
			}
		}
		return m;
	}

	/** The program with an unlocked FAS identity of the key (as its pages show the user's name), and a hosted business of it. */
	ZalrotroHostedAPI signedIn(ZalrotroAUSKey key) throws Exception {
		// Uses BusinessMessageTest's identity set-up in this test's temp directory. The password
		// given here is the one that the prelodge and TFN declaration tests treat as correct.
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		// Replaces app, so scene controllers made in page() belong to the signed-in program.
		app = identity.unlockedIdentity(key, "Secret12");
		return newBusiness(key);
	}

	/** A hosted page loaded and started on a scene controller of the program with the API and the params; shown when show is set. */
	FXMLLoader page(ZalrotroHostedAPI api, String view, Map<String, String> params, boolean show) throws Exception {
		// The toolkit must be running before any Stage or FXML control is made; onFx then runs the
		// block on the FX thread and hands back its result.
		BusinessMessageTest.startToolkit();
		return BusinessMessageTest.onFx(() -> {
			// An inner instance of app, so the page sees whichever program signedIn installed.
			FAS3Desktop.SceneController sc = app.new SceneController(new Stage());
			// The API is set before loadPage, since the page reads its data through the scene
			// controller.
			sc.zalrotroAPI = api;
			// The view name is resolved relative to FAS3Desktop's package, under hosted/fxml.
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("hosted/fxml/" + view));
			fl.load();
			ZalrotroAbstractController c = fl.getController();
			c.loadPage(sc, params);
			if (show) {
				// displayPageE runs only when show is set, so tests can check what loadPage alone
				// loaded.
				c.displayPageE();
			}
			return fl;
		});
	}

	@Test
	void divisionJobAndLeaveTypeAreSavedAndListed() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		// Each identifier is assigned by the server and read from the first transaction of the
		// save's response.
		String division = api.saveDivision(record("division", "divisionName", "North")).getTransactionArrayList().get(0).getDivisionIdentifier();
		String job = api.saveJob(record("job", "jobName", "Fitout")).getTransactionArrayList().get(0).getJobIdentifier();
		String leave = api.saveLeaveType(record("leaveType", "leaveName", "Annual leave")).getTransactionArrayList().get(0).getLeaveType()
				.getLeaveIdentifier();
		assertEquals("North", api.getZalrotroTrnXBRLDivision().getDivisionTransaction(division).getDivisionName());
		assertEquals("Fitout", api.getZalrotroTrnXBRLJob().getJobTransaction(job).getJobName());
		assertEquals("Annual leave", api.getZalrotroTrnXBRLLeaveType().getLeaveTypeTransaction(leave).getLeaveType().getLeaveName());
	}

	@Test
	void receiptAndPaymentAreListedForReconciliationAndAReconciledReceiptLeavesTheList() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String sales = account(api, "Sales");
		String expenses = account(api, "General expenses");
		Transaction receipt = post(api, "cash_received", "2026-08-15", sales, 110.0);
		Transaction payment = post(api, "cash_payment", "2026-08-20", expenses, 44.0);
		LocalDate to = LocalDate.of(2026, 12, 31);
		// Before any reconciling, both the receipt and the payment are unreconciled and listed.
		Set<String> listed = numbers(api.getBankReconciliationTransactionList(null, to));
		assertTrue(listed.contains(receipt.getTransactionNumber()) && listed.contains(payment.getTransactionNumber()));

		// as the bank reconciliation page posts it: a statement balance equal to the receipt,
		// reconciled together with the receipt's group
		Transaction statement = post(api, "reconciliation", "2026-12-31", null, 110.0);
		// The reconciliation numbers are joined with a comma into one call, so the receipt and the
		// statement are reconciled as one group.
		api.reconcile(receipt.getTransactionReconciliationNumber() + "," + statement.getTransactionReconciliationNumber());
		listed = numbers(api.getBankReconciliationTransactionList(null, to));
		assertFalse(listed.contains(receipt.getTransactionNumber()));
		// The payment was not in the reconciled group, so it stays on the list.
		assertTrue(listed.contains(payment.getTransactionNumber()));
	}

	@Test
	void generalJournalIsSavedAndListedByType() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String expenses = account(api, "General expenses");
		String bank = account(api, "Bank account");
		// Two lines of 30 and -30 balance the journal; the journal's total checked below is 30 +
		// (-30) = 0.
		Transaction journal = post(api, "general_journal", "2026-09-01", expenses, 30.0, bank, -30.0);
		Set<String> types = new HashSet<String>();
		types.add("general_journal");
		// The type set limits the list to general journals over the given period.
		ZalrotroTrnXBRL listed = api.getTransactionsByType(LocalDate.of(2026, 7, 1), LocalDate.of(2026, 12, 31), types, null, null, true, true);
		assertTrue(numbers(listed).contains(journal.getTransactionNumber()));
		assertEquals(0.0, listed.getBusiness().getTransactionByTransactionNumber(journal.getTransactionNumber()).getTotalAmount(), 0.001);
	}

	@Test
	void profitAndLossAndBalanceSheetTotalsMatchWhatWasEntered() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String sales = account(api, "Sales");
		String expenses = account(api, "General expenses");
		String bank = account(api, "Bank account");
		Transaction receipt = post(api, "cash_received", "2026-08-15", sales, 110.0);
		post(api, "cash_payment", "2026-08-20", expenses, 44.0);
		post(api, "general_journal", "2026-09-01", expenses, 30.0, bank, -30.0);
		Transaction statement = post(api, "reconciliation", "2026-12-31", null, 110.0);
		api.reconcile(receipt.getTransactionReconciliationNumber() + "," + statement.getTransactionReconciliationNumber());

		Map<String, Double> t = totals(api, LocalDate.of(2026, 12, 31));
		// The receipt of 110 on Sales is read as a credit, giving -110.
		assertEquals(-110.0, t.get(sales), 0.001);
		// Expenses collect the payment of 44 plus the journal's 30: 44 + 30 = 74.
		assertEquals(74.0, t.get(expenses), 0.001);
		// The bank account gets only the journal's -30 line.
		assertEquals(-30.0, t.get(bank), 0.001);
		// the bank statement balance posts to no account
		assertNull(t.get(null));

		// An invoice of 220 part paid by a receipt of 200 leaves 20 receivable on the balance sheet
		post(api, "sales_invoice", "2026-10-01", sales, 220.0);
		// Posted with no account line, like the statement balance; the report below counts it in
		// cash and against the receivable.
		post(api, "cash_received", "2026-10-20", null, 200.0);
		// The balance sheet controller turns the same totals into report lines keyed by line name.
		Map<String, IncomeAndExpenditureController.ReportLine> report = new au.com.zalrotro.fas3desktop.hosted.BalanceSheetController()
				.buildReportLineHashMap(api.getAccountProvisionTotals(null, null, LocalDate.of(2026, 12, 31), null, null, null, null));
		// The invoice of 220 less the receipt of 200 leaves 220 - 200 = 20 receivable.
		assertEquals(20.0, report.get("accountsreceivable").amount, 0.001);
		// Cash holds the two receipts, 110 + 200 = 310, less the payment of 44, giving 266.
		assertEquals(310.0 - 44.0, report.get("cash").amount, 0.001);
		// nothing is dated before the receipt
		assertTrue(totals(api, LocalDate.of(2026, 8, 1)).isEmpty());
	}

	/** A posted transaction of one line coded to the counterparty, provision and amounts, as the transaction pages save it. */
	static void coded(ZalrotroHostedAPI api, String type, String date, String ci, String pi, double amount, double provisionAmount) throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		Transaction t = gx.addBlankTransaction();
		t.setTransactionType(type);
		t.setTransactionStatus("posted");
		t.setTransactionDate(date);
		t.setCounterpartyIdentifier(ci);
		TransactionLine tl = t.addBlankTransactionLine();
		tl.getOrAddProvision().setProvisionIdentifier(pi);
		tl.setAmount(amount);
		tl.setProvisionAmount(provisionAmount);
		api.saveTransaction(gx);
	}

	/**
	 * Wraps the given fields in a counterparty element and returns the identifier of the saved
	 * counterparty. When the fields include a counterpartyIdentifier, the save updates that
	 * counterparty (see savingPartOfARecordKeepsTheRest).
	 */
	static String counterparty(ZalrotroHostedAPI api, String inner) throws Exception {
		return api.saveCounterparty(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:counterparty>" + inner
				+ "</gx:counterparty></gx:transaction></gx:business></gx:zalrotro>")).getTransactionArrayList().get(0).getCounterpartyIdentifier();
	}

	/**
	 * The id serves as both the provision's identifier and its name; the classification elements
	 * are inserted as given.
	 */
	static void provision(ZalrotroHostedAPI api, String id, String classifications) throws Exception {
		api.saveProvision(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:transactionLine><gx:provision>"
				+ "<gx:provisionIdentifier>" + id + "</gx:provisionIdentifier><gx:provisionName>" + id + "</gx:provisionName>" + classifications
				+ "</gx:provision></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
	}

	// Hosted: the super contribution page's Generate
	@Test
	void superContributionsAreGeneratedOnceFromThePaySlipsOfThePeriod() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		// The superannuation guarantee classification is what marks the sg provision's lines as
		// contributions.
		provision(api, "sg", "<gx:provisionTaxPSClassification>Superannuation_SGC_Contributions</gx:provisionTaxPSClassification>");
		// The fund is a counterparty with super product details; the employee points to it through
		// superProductCounterparty.
		String fund = counterparty(api, "<gx:counterpartyLegalName>Good Super Fund</gx:counterpartyLegalName><gx:superProductDetails>"
				+ "<gx:superProductUSI>STA0100AU</gx:superProductUSI></gx:superProductDetails>");
		String employee = counterparty(api, "<gx:counterpartyLegalName>Bob Worker</gx:counterpartyLegalName><gx:counterpartySuperDetails>"
				+ "<gx:superProductCounterparty>" + fund + "</gx:superProductCounterparty></gx:counterpartySuperDetails>");
		// Two pay slips of 240 and 250 on the sg provision give the 490.00 checked below.
		coded(api, "pay_slip", "2026-07-14", employee, "sg", 240.0, -240.0);
		coded(api, "pay_slip", "2026-07-28", employee, "sg", 250.0, -250.0);
		LocalDate from = LocalDate.of(2026, 7, 1), to = LocalDate.of(2026, 9, 30), paid = LocalDate.of(2026, 10, 15);
		// The first argument is false, so this generate takes only lines not yet in a
		// contribution.
		String sc = api.generateNewCounterpartySuperContributions(false, from, to, paid).getFirstSuperContribution().getSuperContributionIdentifier();
		CounterpartySuperContribution csc = api.getCounterpartySuperContributionTransactionList(sc).getTransactionArrayList().get(0).getCounterpartySuperContribution();
		assertEquals("490.00", csc.getSuperContributionMemberContribution().getSuperannuationGuaranteeAmount());
		// the lines are now in a contribution: only amend takes them again
		assertThrows(Exception.class, () -> api.generateNewCounterpartySuperContributions(false, from, to, paid));
		// With the first argument true, the same period can be generated again.
		assertTrue(api.generateNewCounterpartySuperContributions(true, from, to, paid).getFirstSuperContribution() != null);
	}

	// Hosted: the TPAR page's Generate
	@Test
	void aTparListsThePayeeOfAContractorPaymentWithItsWholeDollars() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		// The gross and GST classifications feed the payee's gross payment and GST amounts
		// respectively.
		provision(api, "tpar", "<gx:provisionGrossPSClassification>Taxable_Payments_Annual_Report_Gross</gx:provisionGrossPSClassification>"
				+ "<gx:provisionTaxPSClassification>Taxable_Payments_Annual_Report_GST</gx:provisionTaxPSClassification>");
		String contractor = counterparty(api, "<gx:counterpartyLegalName>Paper Supplier Pty Ltd</gx:counterpartyLegalName><gx:counterpartyABN>51824753556</gx:counterpartyABN>");
		// An amount of 1000.5 with a provision amount of 100.05 gives a gross of 1000 and GST of
		// 100: the cents are dropped.
		coded(api, "purchase_invoice", "2026-11-10", contractor, "tpar", 1000.5, 100.05);
		// The report number is read from the first transaction of the generate's result and used
		// to fetch its payees.
		String tparNumber = api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)).getBusiness().getTransaction(0).getTPARNumber();
		List<Transaction> payees = api.getCounterpartyTPARTransactionList(tparNumber).getTransactionArrayList();
		assertEquals(1, payees.size());
		CounterpartyTPAR payee = payees.get(0).getCounterpartyTPAR();
		assertEquals("Paper Supplier Pty Ltd", payee.getPayeeLegalOrganisationName());
		assertEquals("1000", payee.getPayeeIncomeBusinessPaymentGrossAmount());
		assertEquals("100", payee.getPayeeGoodsAndServicesTaxLiabilityAmount());
	}

	// Hosted: the import page's division picker lists the divisions, and Apply puts the chosen one on the selected lines
	@Test
	void theImportPageDivisionPickerListsAndAppliesTheBusinessDivisions() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String division = api.saveDivision(record("division", "divisionName", "North")).getTransactionArrayList().get(0).getDivisionIdentifier();
		// One import line with no division, so the division found after Apply can only come from
		// the picker.
		api.saveImportData(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:transactionLine><gx:importData>"
				+ "<gx:importDataIdentifier>i1</gx:importDataIdentifier><gx:importDataComment>Shop</gx:importDataComment>"
				+ "</gx:importData></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		BusinessMessageTest.startToolkit();
		ImportDataListController page = BusinessMessageTest.onFx(() -> {
			FAS3Desktop.SceneController sc = new FAS3Desktop().new SceneController(new Stage());
			sc.zalrotroAPI = api;
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("hosted/fxml/ImportDataList.fxml"));
			fl.load();
			ImportDataListController p = fl.getController();
			// Empty params: the page lists all import lines.
			p.loadPage(sc, new HashMap<String, String>());
			p.updateReport();
			return p;
		});
		// Polls up to 100 times at 100 ms (about ten seconds) until the rows arrive, checking the
		// list on the FX thread each time.
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> page.transactionTransactionLineObservableList.isEmpty()); i++) {
			Thread.sleep(100);
		}
		BusinessMessageTest.onFx(() -> {
			// The picker is found by its id in the form that holds the table.
			Parent form = page.transactionTransactionLineTable.getParent();
			((ZalrotroLabelComboAutocomplete) form.lookup("#divisionIdentifier")).setZalrotroElementValue(division);
			// All rows are selected, since Apply acts only on the selected lines.
			page.transactionTransactionLineTable.getSelectionModel().selectAll();
			page.applySelectedOptions();
			return null;
		});
		assertEquals(division, api.getZalrotroTrnXBRLImportData().getTransactionArrayList().get(0).getDivisionIdentifier());
	}

	// Hosted: the business pages read the preferred name the business details page saved
	@Test
	void theSavedPreferredNameIsWhatTheBusinessPagesReadNext() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		ZalrotroTrnXBRL details = api.getZalrotroTrnXBRLBusiness();
		// Only the preferred name is set on the document read from the server, so the rest of the
		// master file is sent back unchanged.
		details.getBusinessMasterFile().setChildValue("businessPreferredName", "Harbour Cafe");
		api.saveBusiness(details);
		assertEquals("Harbour Cafe", api.getBusiness().getBusinessPreferredName());
	}

	// Hosted: a transaction saved earlier opens on its edit page when the program is
	// started again (nothing cached)
	@Test
	void aSavedReceiptOpensOnItsEditPageInANewSession() throws Exception {
		// The key is kept so that a second API can open the same business with it.
		ZalrotroAUSKey key = key();
		ZalrotroHostedAPI api = newBusiness(key);
		Transaction receipt = post(api, "cash_received", "2026-08-15", account(api, "Sales"), 110.0);
		// A new API on the saved business identifier holds nothing cached, so the page must load
		// the receipt from the server.
		ZalrotroHostedAPI reopened = new ZalrotroHostedAPI(api.getBusinessIdentifier(), key, profile());
		Map<String, String> params = new HashMap<String, String>();
		params.put("transactionNumber", receipt.getTransactionNumber());
		// Loaded but not shown, so the transaction checked below comes from loadPage and the
		// transactionNumber param alone.
		TransactionEditController page = page(reopened, "TransactionEditReceiveMoney.fxml", params, false).getController();
		assertEquals(receipt.getTransactionNumber(), page.transaction.getTransactionNumber());
		assertEquals(110.0, page.transaction.getTotalAmount(), 0.001);
	}

	// Hosted: each page saves only its part of a record, and the rest stays
	@Test
	void savingPartOfARecordKeepsTheRest() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		// The first save creates the counterparty; the later saves send its identifier with only
		// their own fields.
		String ci = counterparty(api, "<gx:counterpartyLegalName>Jane Smith</gx:counterpartyLegalName><gx:counterpartyEmailAddress>jane@example.com</gx:counterpartyEmailAddress>");
		// the payroll details page sends the identifier and its details
		counterparty(api, "<gx:counterpartyIdentifier>" + ci + "</gx:counterpartyIdentifier><gx:counterpartyPayrollDetails><gx:counterpartyJobTitle>Barista</gx:counterpartyJobTitle></gx:counterpartyPayrollDetails>");
		// the contact page sends the contact fields
		counterparty(api, "<gx:counterpartyIdentifier>" + ci + "</gx:counterpartyIdentifier><gx:counterpartyLegalName>Jane Smith</gx:counterpartyLegalName><gx:counterpartyEmailAddress>jane@example.org</gx:counterpartyEmailAddress>");
		Transaction c = api.getZalrotroTrnXBRLCounterparty().getCounterpartyTransaction(ci);
		assertEquals("Jane Smith", c.getCounterpartyLegalName());
		assertEquals("jane@example.org", c.getCounterpartyEmailAddress());
		// The job title from the payroll save survives the contact save, which did not send it.
		assertEquals("Barista", c.getCounterpartyPayrollDetails().getChildValue("counterpartyJobTitle"));

		// a calculation rule saved on the Wages account keeps its name
		String wages = account(api, "Wages");
		// The rule is applied to Wages itself; only the account's name is checked afterwards.
		api.saveCalculationRule(calculationRule(wages, "Super", "standard", wages));
		assertEquals("Wages", api.getZalrotroTrnXBRLAccount().getAccountTransaction(wages).getAccountName());
	}

	// K hosted: a contact or payroll details save after a TFN declaration leaves one declaration in the open program, as on the server
	@Test
	void laterSavesOfAnEmployeeKeepOneTfnDeclaration() throws Exception {
		ZalrotroAUSKey key = key();
		ZalrotroHostedAPI api = newBusiness(key);
		String ci = counterparty(api, "<gx:counterpartyLegalName>Jane Smith</gx:counterpartyLegalName>");
		// Loads the counterparties into this API first, so the later saves act on a copy the API
		// already holds.
		api.getZalrotroTrnXBRLCounterparty();
		api.saveCounterpartyTFND(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:counterparty><gx:counterpartyIdentifier>" + ci
				+ "</gx:counterpartyIdentifier><gx:sBRDocumentTFND0004><gx:sbrDocumentStatus>created</gx:sbrDocumentStatus></gx:sBRDocumentTFND0004></gx:counterparty></gx:transaction></gx:business></gx:zalrotro>"));
		counterparty(api, "<gx:counterpartyIdentifier>" + ci + "</gx:counterpartyIdentifier><gx:counterpartyEmailAddress>jane@example.org</gx:counterpartyEmailAddress>");
		counterparty(api, "<gx:counterpartyIdentifier>" + ci + "</gx:counterpartyIdentifier><gx:counterpartyPayrollDetails><gx:counterpartyJobTitle>Barista</gx:counterpartyJobTitle></gx:counterpartyPayrollDetails>");
		// Checked first in the API that made the saves, then in a fresh API on the same business
		// that reads from the server.
		assertEquals(1, api.getZalrotroTrnXBRLCounterparty().getCounterpartyTransaction(ci).getCounterparty().getSBRDocumentTFND0004List().size());
		ZalrotroHostedAPI other = new ZalrotroHostedAPI(api.getBusinessIdentifier(), key, profile());
		assertEquals(1, other.getZalrotroTrnXBRLCounterparty().getCounterpartyTransaction(ci).getCounterparty().getSBRDocumentTFND0004List().size());
	}

	/** An account's calculation rule as the calculation rule page saves it. */
	static ZalrotroTrnXBRL calculationRule(String account, String name, String method, String applyTo) throws Exception {
		// A single identifier is passed as calculationRuleApplyToIdentifiers.
		return BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:transactionLine><gx:account><gx:accountIdentifier>" + account
				+ "</gx:accountIdentifier><gx:calculationRule><gx:calculationRuleName>" + name + "</gx:calculationRuleName><gx:calculationRuleMethod>" + method
				+ "</gx:calculationRuleMethod><gx:calculationRuleApplyToIdentifiers>" + applyTo
				+ "</gx:calculationRuleApplyToIdentifiers></gx:calculationRule></gx:account></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>");
	}

	// The balance sheet account detail sorts its rows by reconciliation, the column's cells holding the rows
	@Test
	void balanceSheetAccountDetailSortsRowsByReconciliation() throws Exception {
		// No API is needed: the test drives only the controller's lists.
		BusinessMessageTest.startToolkit();
		IncomeAndExpenditureAccountDetailController page = BusinessMessageTest.onFx(() -> {
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("hosted/fxml/BalanceSheetAccountDetail.fxml"));
			fl.load();
			return fl.getController();
		});
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		Transaction t = gx.addBlankTransaction();
		// Added out of order, 7 then 3, so a first row of 3 shows the sort took place.
		t.addBlankTransactionLine().setReconciliationNumber("7");
		t.addBlankTransactionLine().setReconciliationNumber("3");
		String first = BusinessMessageTest.onFx(() -> {
			// Filling the backing list on the FX thread updates sortedList, whose first row is
			// read in the same call.
			page.transactionLineObservableList.setAll(t.getTransactionTransactionLineLineArrayList());
			return page.sortedList.get(0).getReconciliationNumber();
		});
		assertEquals("3", first);
	}

	// Hosted: an imported activity statement is stored as its number's statement
	@Test
	void anImportedActivityStatementIsStoredUnderItsNumber() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// The exported file must be a full gx document, so the statement is built, given its
		// number and end date, and written to disk with an identity transform.
		gx.initActivityStatement();
		ActivityStatement as = gx.getActivityStatement();
		as.setActivityStatementNumber("42");
		as.setChildValue("endDate", "2026-09-30");
		java.io.File f = dir.resolve("activityStatement_42.xml").toFile();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(new javax.xml.transform.dom.DOMSource(gx.buildDocument()),
				new javax.xml.transform.stream.StreamResult(f));
		// Imported under the number 42; the read below uses the same number.
		api.importXmlFile_activityStatement(f, "42");
		assertEquals("2026-09-30", api.getActivityStatement("42").getActivityStatement().getEndDate());
	}

	// Hosted: the activity statement page's Prelodge goes no further with a password that is not the login's
	@Test
	void aWrongLoginPasswordStopsThePrelodge() throws Exception {
		// Signs in with a new key, so the page has a login password to check against.
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initActivityStatement();
		gx.getActivityStatement().setActivityStatementNumber("42");
		java.io.File f = dir.resolve("activityStatement_42.xml").toFile();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(new javax.xml.transform.dom.DOMSource(gx.buildDocument()),
				new javax.xml.transform.stream.StreamResult(f));
		api.importXmlFile_activityStatement(f, "42");
		Map<String, String> params = new HashMap<String, String>();
		params.put("ActivityStatementNumber", "42");
		// Shown, as the page is when the user opens the statement by its number.
		ActivityStatementController page = page(api, "ActivityStatement.fxml", params, true).getController();
		// Wrong password first, then the correct one, so a stale error from the first try could
		// not pass the second check.
		for (String typed : new String[] { "Wrong123", "Secret12" }) {
			BusinessMessageTest.onFx(() -> {
				page.password.setText(typed);
				page.activityStatementPrelodge();
				return null;
			});
			// the page reports its errors on the FX thread after the call
			String shown = BusinessMessageTest.onFx(() -> page.error_message.getText());
			// The error text must appear for the wrong password and must not appear for the
			// correct one; the text shown is given as the failure message.
			assertEquals(typed.equals("Wrong123"), "Error, password is not correct".equals(shown), shown);
		}
	}

	// Hosted: the TFN declaration page takes only the login's password for lodging
	@Test
	void theTfnDeclarationPageTakesOnlyTheLoginPassword() throws Exception {
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		// No params are needed, since only the password check is exercised.
		au.com.zalrotro.fas3desktop.CounterpartyTFNDController page = page(api, "CounterpartyTFND.fxml", new HashMap<String, String>(), false).getController();
		for (String typed : new String[] { "Wrong123", "Secret12" }) {
			String result = BusinessMessageTest.onFx(() -> {
				page.password.setText(typed);
				try {
					// Returns the typed password when it matches the login; otherwise the
					// exception's message is returned for comparison.
					return page.getVerifiedPassword();
				} catch (Exception e) {
					return e.getMessage();
				}
			});
			assertEquals(typed.equals("Wrong123") ? "Error, password is not correct" : typed, result);
		}
	}

	// Calculate applies the Wages account's rules to the unsaved pay and stores nothing
	@Test
	void calculationRulesAddTheirLinesWithoutSaving() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String wages = account(api, "Wages");
		String bank = account(api, "Bank account");
		ZalrotroTrnXBRL superAccount = new ZalrotroTrnXBRL();
		superAccount.addBlankTransaction().addBlankTransactionLine().getOrAddAccount().setAccountName("Super");
		// A rate of 0.115 on the Super account makes the standard rule give 1000 × 0.115 = 115.
		superAccount.getBusiness().getTransaction(0).getTransactionLine(0).getAccount().setChildValue("accountRate", "0.115");
		String sup = api.saveAccount(superAccount).getTransactionArrayList().get(0).getAccountIdentifier();
		api.saveCalculationRule(calculationRule(wages, "Super", "standard", sup));
		// The balance rule puts the rest against the bank: -(1000 + 115) = -1115.
		api.saveCalculationRule(calculationRule(wages, "Net pay", "balance", bank));
		ZalrotroTrnXBRL pay = new ZalrotroTrnXBRL();
		Transaction t = pay.addBlankTransaction();
		t.setTransactionType("general_journal");
		t.setTransactionDate("2026-08-14");
		TransactionLine tl = t.addBlankTransactionLine();
		tl.getOrAddAccount().setAccountIdentifier(wages);
		tl.setAmount(1000.0);
		// The pay is never saved; the rules are applied to the document sent.
		Transaction result = api.applyCalculationRule(pay).getBusiness().getTransaction(0);
		Map<String, Double> lines = new HashMap<String, Double>();
		for (int i = 0; i < result.getTransactionLineCount(); i++) {
			lines.put(result.getTransactionLine(i).getAccountIdentifier(), result.getTransactionLine(i).getAmountAsDouble());
		}
		assertEquals(115.0, lines.get(sup), 0.001);
		assertEquals(-1115.0, lines.get(bank), 0.001);
		// No totals at all shows that applying the rules posted nothing.
		assertTrue(api.getAccountProvisionTotals(null, null, null, null, null, null, null).isEmpty());
	}

	// The calculation rule list shows the account of its rules
	@Test
	void theCalculationRuleListShowsTheRulesAccount() throws Exception {
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		String wages = account(api, "Wages");
		api.saveCalculationRule(calculationRule(wages, "Super", "standard", wages));
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountIdentifier", wages);
		// The column is looked up by its fx:id in the loader's namespace; its first cell should
		// show the rule's account.
		TableColumn<?, ?> column = (TableColumn<?, ?>) page(api, "CalculationRuleList.fxml", params, true).getNamespace().get("accountName");
		assertEquals("Wages", BusinessMessageTest.onFx(() -> column.getCellData(0)));
	}

	// The licence renewal page shows the fee level saved
	@Test
	void theLicenceRenewalPageShowsTheSavedFeeLevel() throws Exception {
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		ZalrotroTrnXBRL level = new ZalrotroTrnXBRL();
		// The fee level is saved on the business master file before the page is loaded, so the
		// combo must read it back from the server.
		level.initBusiness().getOrAddBusinessMasterFile().getOrAddLicenseFee().setLicenseFeeLevel("5to9");
		api.saveBusiness(level);
		Object combo = page(api, "LicenseRenewal.fxml", null, true).getNamespace().get("licensefee");
		assertEquals("5to9", ((au.com.zalrotro.fas3desktop.hosted.ZalrotroLabelLicenseFeeLevelCombo) combo).getZalrotroElementValue());
	}

	// A new invoice gets the business's next invoice number, and the number moves on
	@Test
	void newInvoicesTakeTheNextDocumentNumbers() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		ZalrotroTrnXBRL numbering = new ZalrotroTrnXBRL();
		// Starts the sales invoice sequence at 1001.
		numbering.initBusiness().getOrAddBusinessMasterFile().setBusinessSequenceValue("sales_invoice", "1001");
		api.saveBusiness(numbering);
		String sales = account(api, "Sales");
		Transaction first = post(api, "sales_invoice", "2026-08-01", sales, 10.0);
		assertEquals("1001", first.getDocumentNumber());
		// The second invoice takes 1002, which moves the sequence on to 1003.
		assertEquals("1002", post(api, "sales_invoice", "2026-08-02", sales, 10.0).getDocumentNumber());
		// saving the first again keeps its number
		ZalrotroTrnXBRL again = new ZalrotroTrnXBRL();
		// With the number cleared, the 1001 checked next must come from the saved transaction
		// rather than from the request, and the sequence stays at 1003.
		again.addTransaction(first).setChildValue("documentNumber", null);
		assertEquals("1001", api.saveTransaction(again).getTransactionArrayList().get(0).getDocumentNumber());
		assertEquals("1003", api.getBusinessMasterFile().getBusinessSequenceValue("sales_invoice"));
	}

	// The document numbering page saves only the sequence edited: an invoice saved since the page
	// was shown keeps the invoice sequence it moved on
	@Test
	void theDocumentNumberingPageSavesOnlyTheEditedSequence() throws Exception {
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		ZalrotroTrnXBRL numbering = new ZalrotroTrnXBRL();
		numbering.initBusiness().getOrAddBusinessMasterFile().setBusinessSequenceValue("sales_invoice", "1001");
		numbering.getBusiness().getBusinessMasterFile().setBusinessSequenceValue("purchase_invoice", "5001");
		api.saveBusiness(numbering);
		// The page is shown while the sales sequence is 1001; the invoice posted next moves it to
		// 1002 on the server only.
		FXMLLoader fl = page(api, "DocumentNumbering.fxml", null, true);
		au.com.zalrotro.fas3desktop.hosted.DocumentNumberingController page = fl.getController();
		post(api, "sales_invoice", "2026-08-01", account(api, "Sales"), 10.0);
		BusinessMessageTest.onFx(() -> {
			((au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber) fl.getNamespace().get("purchase_invoice")).setZalrotroElementValue("6001");
			page.save();
			return null;
		});
		assertEquals("6001", api.getBusinessMasterFile().getBusinessSequenceValue("purchase_invoice"));
		// The page's stale 1001 was not written back, so the server's 1002 stands.
		assertEquals("1002", api.getBusinessMasterFile().getBusinessSequenceValue("sales_invoice"));
	}

	// general journals: the list's PDF prints each journal's date and the totals
	@Test
	void theGeneralJournalListPdfPrintsTheDates() throws Exception {
		ZalrotroHostedAPI api = signedIn(new ZalrotroAUSKey());
		// The journal is dated today, so the date the PDF should print follows from
		// LocalDate.now().
		LocalDate today = LocalDate.now();
		post(api, "general_journal", today.toString(), account(api, "General expenses"), 30.0, account(api, "Bank account"), -30.0);
		java.io.File pdf = dir.resolve("journals.pdf").toFile();
		BusinessMessageTest.startToolkit();
		au.com.zalrotro.fas3desktop.hosted.TransactionsTableGeneralJournalsController list = BusinessMessageTest.onFx(() -> {
			// The overrides return the temp file instead of asking for a location, and open
			// nothing, so the test runs without dialogs or a viewer.
			FAS3Desktop.SceneController sc = app.new SceneController(new Stage()) {
				@Override
				public java.io.File writeOpenPdfFile(String defaultName) {
					return pdf;
				}

				@Override
				public void desktopOpen(java.io.File file) {
				}
			};
			sc.zalrotroAPI = api;
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("hosted/fxml/TransactionsTableGeneralJournals.fxml"));
			fl.load();
			au.com.zalrotro.fas3desktop.hosted.TransactionsTableGeneralJournalsController page = fl.getController();
			// Null params: the page lists journals without a filter from the caller.
			page.loadPage(sc, null);
			page.displayPageE();
			return page;
		});
		// the rows are loaded off the FX thread
		for (int i = 0; i < 100 && !"Loaded".equals(BusinessMessageTest.onFx(() -> list.error_message.getText())); i++) {
			Thread.sleep(100);
		}
		BusinessMessageTest.onFx(() -> {
			// Once the rows have loaded, the current page is written to the temp file.
			list.pdfCurrentPage(false);
			return null;
		});
		String text = BookkeepingJobsTest.pdfText(pdf);
		// The date is looked for in the day, short month and year pattern, and the text is given
		// as the failure message.
		assertTrue(text.contains(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy").format(today)) && text.contains("Totals"), text);
	}
}
