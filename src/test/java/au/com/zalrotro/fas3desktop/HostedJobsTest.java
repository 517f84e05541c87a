package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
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
import org.w3c.dom.Document;

import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import com.sun.net.httpserver.HttpServer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

/**
 * The hosted-business jobs (divisions, jobs, leave types, receipts and payments, bank
 * reconciliation, general journals, profit and loss and balance sheet totals, super contributions,
 * TPARs, the import page's division and job pickers) through ZalrotroHostedAPI against the hosted
 * server stand-in, started in-process.
 */
public class HostedJobsTest {
	static final String GX = "http://www.zalrotro.com.au/";
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = stubs.StandIns.start(0, "3.1.0");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	/** A new hosted business, opened as the program opens it after saving it. */
	static ZalrotroHostedAPI newBusiness() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		Profile profile = new Profile();
		profile.setFirstName("Test");
		profile.setLastName("User");
		ZalrotroHostedAPI api = new ZalrotroHostedAPI(null, key, profile);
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
		String inner = "<gx:" + element + "><gx:" + nameElement + ">" + name + "</gx:" + nameElement + "></gx:" + element + ">";
		if (element.equals("job")) {
			inner = "<gx:transactionLine>" + inner + "</gx:transactionLine>";
		}
		String xml = "<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction>" + inner + "</gx:transaction></gx:business></gx:zalrotro>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		return gx;
	}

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
		for (int i = 0; i < accountAmounts.length; i += 2) {
			TransactionLine tl = t.addBlankTransactionLine();
			if (accountAmounts[i] != null) {
				tl.getOrAddAccount().setAccountIdentifier((String) accountAmounts[i]);
			}
			tl.setAmount((Double) accountAmounts[i + 1]);
		}
		return api.saveTransaction(gx).getTransactionArrayList().get(0);
	}

	static Set<String> numbers(ZalrotroTrnXBRL gx) {
		Set<String> s = new HashSet<String>();
		for (Transaction t : gx.getTransactionArrayList()) {
			s.add(t.getTransactionNumber());
		}
		return s;
	}

	/** Account totals by account identifier (null for lines with no account). */
	static Map<String, Double> totals(ZalrotroHostedAPI api, LocalDate to) throws Exception {
		List<Transaction> result = api.getAccountProvisionTotals(null, null, to, null, null, null, null);
		Map<String, Double> m = new HashMap<String, Double>();
		for (int i = 0; i < result.get(0).getTransactionLineCount(); i++) {
			TransactionLine tl = result.get(0).getTransactionLine(i);
			m.merge(tl.getAccountIdentifier(), tl.getAmountAsDouble(), Double::sum);
		}
		return m;
	}

	@Test
	void divisionJobAndLeaveTypeAreSavedAndListed() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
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
		Set<String> listed = numbers(api.getBankReconciliationTransactionList(null, to));
		assertTrue(listed.contains(receipt.getTransactionNumber()) && listed.contains(payment.getTransactionNumber()));

		// as the bank reconciliation page posts it: a statement balance equal to the receipt,
		// reconciled together with the receipt's group
		Transaction statement = post(api, "reconciliation", "2026-12-31", null, 110.0);
		api.reconcile(receipt.getTransactionReconciliationNumber() + "," + statement.getTransactionReconciliationNumber());
		listed = numbers(api.getBankReconciliationTransactionList(null, to));
		assertFalse(listed.contains(receipt.getTransactionNumber()));
		assertTrue(listed.contains(payment.getTransactionNumber()));
	}

	@Test
	void generalJournalIsSavedAndListedByType() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String expenses = account(api, "General expenses");
		String bank = account(api, "Bank account");
		Transaction journal = post(api, "general_journal", "2026-09-01", expenses, 30.0, bank, -30.0);
		Set<String> types = new HashSet<String>();
		types.add("general_journal");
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
		assertEquals(-110.0, t.get(sales), 0.001);
		assertEquals(74.0, t.get(expenses), 0.001);
		assertEquals(-30.0, t.get(bank), 0.001);
		// the bank statement balance posts to no account
		assertNull(t.get(null));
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

	static String counterparty(ZalrotroHostedAPI api, String inner) throws Exception {
		return api.saveCounterparty(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:counterparty>" + inner
				+ "</gx:counterparty></gx:transaction></gx:business></gx:zalrotro>")).getTransactionArrayList().get(0).getCounterpartyIdentifier();
	}

	static void provision(ZalrotroHostedAPI api, String id, String classifications) throws Exception {
		api.saveProvision(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business><gx:transaction><gx:transactionLine><gx:provision>"
				+ "<gx:provisionIdentifier>" + id + "</gx:provisionIdentifier><gx:provisionName>" + id + "</gx:provisionName>" + classifications
				+ "</gx:provision></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
	}

	// D14 hosted: the super contribution page's Generate
	@Test
	void superContributionsAreGeneratedOnceFromThePaySlipsOfThePeriod() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		provision(api, "sg", "<gx:provisionTaxPSClassification>Superannuation_SGC_Contributions</gx:provisionTaxPSClassification>");
		String fund = counterparty(api, "<gx:counterpartyLegalName>Good Super Fund</gx:counterpartyLegalName><gx:superProductDetails>"
				+ "<gx:superProductUSI>STA0100AU</gx:superProductUSI></gx:superProductDetails>");
		String employee = counterparty(api, "<gx:counterpartyLegalName>Bob Worker</gx:counterpartyLegalName><gx:counterpartySuperDetails>"
				+ "<gx:superProductCounterparty>" + fund + "</gx:superProductCounterparty></gx:counterpartySuperDetails>");
		coded(api, "pay_slip", "2026-07-14", employee, "sg", 240.0, -240.0);
		coded(api, "pay_slip", "2026-07-28", employee, "sg", 250.0, -250.0);
		LocalDate from = LocalDate.of(2026, 7, 1), to = LocalDate.of(2026, 9, 30), paid = LocalDate.of(2026, 10, 15);
		String sc = api.generateNewCounterpartySuperContributions(false, from, to, paid).getFirstSuperContribution().getSuperContributionIdentifier();
		CounterpartySuperContribution csc = api.getCounterpartySuperContributionTransactionList(sc).getTransactionArrayList().get(0).getCounterpartySuperContribution();
		assertEquals("490.00", csc.getSuperContributionMemberContribution().getSuperannuationGuaranteeAmount());
		// the lines are now in a contribution: only amend takes them again
		assertThrows(Exception.class, () -> api.generateNewCounterpartySuperContributions(false, from, to, paid));
		assertTrue(api.generateNewCounterpartySuperContributions(true, from, to, paid).getFirstSuperContribution() != null);
	}

	// E7 hosted: the TPAR page's Generate
	@Test
	void aTparListsThePayeeOfAContractorPaymentWithItsWholeDollars() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		provision(api, "tpar", "<gx:provisionGrossPSClassification>Taxable_Payments_Annual_Report_Gross</gx:provisionGrossPSClassification>"
				+ "<gx:provisionTaxPSClassification>Taxable_Payments_Annual_Report_GST</gx:provisionTaxPSClassification>");
		String contractor = counterparty(api, "<gx:counterpartyLegalName>Paper Supplier Pty Ltd</gx:counterpartyLegalName><gx:counterpartyABN>51824753556</gx:counterpartyABN>");
		coded(api, "purchase_invoice", "2026-11-10", contractor, "tpar", 1000.5, 100.05);
		String tparNumber = api.generateTPAR(false, LocalDate.of(2026, 7, 1), LocalDate.of(2027, 6, 30)).getBusiness().getTransaction(0).getTPARNumber();
		List<Transaction> payees = api.getCounterpartyTPARTransactionList(tparNumber).getTransactionArrayList();
		assertEquals(1, payees.size());
		CounterpartyTPAR payee = payees.get(0).getCounterpartyTPAR();
		assertEquals("Paper Supplier Pty Ltd", payee.getPayeeLegalOrganisationName());
		assertEquals("1000", payee.getPayeeIncomeBusinessPaymentGrossAmount());
		assertEquals("100", payee.getPayeeGoodsAndServicesTaxLiabilityAmount());
	}

	// C11 hosted: the import page's division picker lists the divisions, and Apply puts the chosen one on the selected lines
	@Test
	void theImportPageDivisionPickerListsAndAppliesTheBusinessDivisions() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		String division = api.saveDivision(record("division", "divisionName", "North")).getTransactionArrayList().get(0).getDivisionIdentifier();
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
			p.loadPage(sc, new HashMap<String, String>());
			p.updateReport();
			return p;
		});
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> page.transactionTransactionLineObservableList.isEmpty()); i++) {
			Thread.sleep(100);
		}
		BusinessMessageTest.onFx(() -> {
			Parent form = page.transactionTransactionLineTable.getParent();
			((ZalrotroLabelComboAutocomplete) form.lookup("#divisionIdentifier")).setZalrotroElementValue(division);
			page.transactionTransactionLineTable.getSelectionModel().selectAll();
			page.applySelectedOptions();
			return null;
		});
		assertEquals(division, api.getZalrotroTrnXBRLImportData().getTransactionArrayList().get(0).getDivisionIdentifier());
	}

	// B11 hosted: the business pages read the preferred name the business details page saved
	@Test
	void theSavedPreferredNameIsWhatTheBusinessPagesReadNext() throws Exception {
		ZalrotroHostedAPI api = newBusiness();
		ZalrotroTrnXBRL details = api.getZalrotroTrnXBRLBusiness();
		details.getBusinessMasterFile().setChildValue("businessPreferredName", "Harbour Cafe");
		api.saveBusiness(details);
		assertEquals("Harbour Cafe", api.getBusiness().getBusinessPreferredName());
	}
}
