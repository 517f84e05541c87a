/*
 * Runs the payroll jobs end to end against a local business file and an HTTP server started once
 * for the class. businessFile creates the file with an identity key, a profile and a machine
 * credential store, then seeds the templates; gx turns namespaced XML fragments into records that
 * employee, batch and paySlip save through the API. FXML pay slip pages are loaded and driven on
 * the JavaFX thread. The tests check withholding, super, leave accrual, copies, PDFs, summary
 * totals, super contributions and the STP and TFN lodgement results. Every test shares the server
 * and base URL property, while each builds its file in its own temporary directory.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003RemunerationPAYGW;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;

import com.sun.net.httpserver.HttpServer;

/**
 * The payroll jobs through the program's own classes: a local business file (ZalrotroFileAPI) with
 * the identity's key and a machine credential store, against the stand-ins started in-process.
 */
public class PayrollJobsTest {
	/**
	 * Namespace of every gx fragment built here and of the elements the pay slip form writes.
	 */
	static final String GX = "http://www.zalrotro.com.au/";
	static final String ABN = "51824753556";
	/**
	 * Fixed identifiers of records the tests expect in the seeded templates; pay slip lines are
	 * keyed by them and the sums below pick lines out by them.
	 */
	static final String WAGES = "3fef2c7b-4079-404a-8f1b-1842fb046fc0";
	static final String GROSS_TAXABLE_WAGES = "10532898-5b16-4e15-b583-09dcbdab76ac";
	static final String PAYG_WITHHELD = "dd93153b-2a56-4c90-8509-5cd2bf33ab04";
	static final String SUPERANNUATION = "280dd395-c1d2-4684-95b2-d7d86d2fde2c";
	static final String SUPER_EMPLOYER_COMPULSORY = "9be3535b-915c-429f-b9d9-8b9e42e0f96b";

	/**
	 * Shared by all tests: started before the first and stopped after the last.
	 */
	static HttpServer server;

	/**
	 * A new directory per test, so each test's business file and credential store start empty.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 is passed, and the bound port is read back from the server to build the base URL.
		server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		// Stops without delay and clears the property, so later test classes are not pointed at a
		// stopped server.
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	/** The machine credential store as the settings page points the program at it. */
	FAS3Desktop.ZalrotroAUSKeyWrapper machineCredential() throws Exception {
		ABRKeyStore store = new ABRKeyStore();
		// The alias and password given here are the ones the lodgement tests pass again when they
		// sign requests.
		store.add(ABRCredential.create("cred1", "Test Device", ABN, "Passw0rd!".toCharArray(), 730));
		File f = new File(dir, "keystore.xml");
		store.save(new FileOutputStream(f));
		// ZalrotroAUSKeyWrapper is an inner class, so it needs an outer FAS3Desktop instance to be
		// built.
		FAS3Desktop.ZalrotroAUSKeyWrapper wrapper = new FAS3Desktop().new ZalrotroAUSKeyWrapper();
		wrapper.zalrotroAUSKey = new ZalrotroAUSKey();
		wrapper.zalrotroAUSKey.loadAUSKey(f.getPath());
		return wrapper;
	}

	/** A business file as SceneController.createNewZalrotroFileAPI makes it, seeded with the templates. */
	ZalrotroAPI businessFile() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		// The identity key gets its own password; its public key below becomes the file's access
		// list.
		key.generatePrivateKey("secret1".toCharArray(), "Jane Citizen");
		Profile profile = new Profile();
		profile.setFirstName("Jane");
		profile.setLastName("Citizen");
		ZalrotroFile zf = new ZalrotroFile("Jane Citizen");
		zf.createFile(new File(dir, "payroll.fas"), null, false);
		zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
		// Unlike the template test, this API is given the profile and the machine credential,
		// which the lodgement tests then use through it.
		ZalrotroAPI api = new ZalrotroFileAPI(zf, key, profile, machineCredential());
		ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
		// initBusiness creates the business with its master file; the ABN is then set on that same
		// master file through getBusiness before saving.
		business.initBusiness().getOrAddBusinessMasterFile().setBusinessLegalName("Beta Pty Ltd");
		business.getBusiness().getBusinessMasterFile().setBusinessABN(ABN);
		api.saveBusiness(business);
		api.saveProvision(NewBusinessTemplatesTest.template("provision.xml"));
		api.saveAccount(NewBusinessTemplatesTest.template("account.xml"));
		return api;
	}

	/**
	 * Wraps the fragment in the zalrotro and business elements; the fragment may hold several
	 * transactions, as the phase 1 test does when saving two provisions in one call.
	 */
	static ZalrotroTrnXBRL gx(String inner) throws Exception {
		String xml = "<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:business>" + inner + "</gx:business></gx:zalrotro>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		x.loadDocumentElement(d, d.getDocumentElement());
		return x;
	}

	/** The employee with the super fund and member number the super details page saves. */
	static String employee(ZalrotroAPI api) throws Exception {
		// The fund is saved first because the employee refers to it by the identifier
		// saveCounterparty assigns; the fragment has none, so it is read from the first
		// transaction of the returned record.
		String fundId = api.saveCounterparty(gx("<gx:transaction><gx:counterparty><gx:counterpartyLegalName>Good Super Fund</gx:counterpartyLegalName>"
				+ "<gx:counterpartyABN>" + ABN + "</gx:counterpartyABN><gx:counterpartyPaymentInstruction><gx:counterpartyBSBNumber>062000</gx:counterpartyBSBNumber>"
				+ "<gx:counterpartyBankAccountNumber>12345678</gx:counterpartyBankAccountNumber></gx:counterpartyPaymentInstruction><gx:superProductDetails><gx:superProductUSI>STA0100AU</gx:superProductUSI>"
				+ "</gx:superProductDetails></gx:counterparty></gx:transaction>")).getTransactionArrayList().get(0).getCounterpartyIdentifier();
		// The employee's super details carry the fund's identifier and a member number, which the
		// super contribution test later follows to the fund's payment instruction.
		ZalrotroTrnXBRL c = gx("<gx:transaction><gx:counterparty><gx:counterpartyLegalName>Bob Worker</gx:counterpartyLegalName>"
				+ "<gx:counterpartySuperDetails><gx:superProductCounterparty>" + fundId + "</gx:superProductCounterparty>"
				+ "<gx:counterpartyMemberNumber>M12345</gx:counterpartyMemberNumber></gx:counterpartySuperDetails></gx:counterparty></gx:transaction>");
		return api.saveCounterparty(c).getTransactionArrayList().get(0).getCounterpartyIdentifier();
	}

	/** A posted pay slip of the run: the wages line and the PAYG withheld line the pay slip form adds. */
	static void paySlip(ZalrotroAPI api, String batchId, String employeeId, double gross, int withheld) throws Exception {
		// Builds the pay slip by hand rather than through the form, so the withholding is exactly
		// what the caller passes.
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		Transaction t = x.addBlankTransaction();
		t.setTransactionType("pay_slip");
		t.setTransactionStatus("posted");
		t.setTransactionDate("2025-07-14");
		t.setBatchIdentifier(batchId);
		t.setCounterpartyIdentifier(employeeId);
		TransactionLine wages = t.addBlankTransactionLine();
		wages.getOrAddAccount().setAccountIdentifier(WAGES);
		wages.getOrAddProvision().setProvisionIdentifier(GROSS_TAXABLE_WAGES);
		wages.setAmount(gross);
		// Hours are gross divided by 26: 1976 gives 76 and 2080 gives 80, which the summary test
		// adds to 156.
		wages.setQuantity(gross / 26.0);
		TransactionLine tax = t.addBlankTransactionLine();
		tax.getOrAddProvision().setProvisionIdentifier(PAYG_WITHHELD);
		// Withholding is stored negative in both the amount and the provision amount.
		tax.setAmount((double) -withheld);
		tax.setProvisionAmount((double) -withheld);
		// the compulsory super line the pay slip form adds (12% of the gross)
		double sg = Math.round(gross * 12.0) / 100.0;
		TransactionLine sup = t.addBlankTransactionLine();
		sup.getOrAddAccount().setAccountIdentifier(SUPERANNUATION);
		sup.getOrAddProvision().setProvisionIdentifier(SUPER_EMPLOYER_COMPULSORY);
		sup.setAmount(sg);
		// The super line holds a positive amount and the matching negative provision amount.
		sup.setProvisionAmount(-sg);
		api.saveTransaction(x);
	}

	/** The pay run: one batch, two posted pay slips for the employee. */
	static String payRun(ZalrotroAPI api, int first, int second) throws Exception {
		// Each call saves a new fund and employee, so calling this twice on one file gives two
		// employees.
		String employeeId = employee(api);
		ZalrotroTrnXBRL batch = gx("<gx:transaction><gx:batch><gx:batchPaymentDate>2025-07-14</gx:batchPaymentDate>"
				+ "<gx:batchPeriodStart>2025-07-01</gx:batchPeriodStart><gx:batchPeriodEnd>2025-07-14</gx:batchPeriodEnd>"
				+ "<gx:batchComment>Fortnight 1</gx:batchComment><gx:batchType>stp2</gx:batchType></gx:batch></gx:transaction>");
		// The batch identifier is assigned on save and read from the returned record.
		String batchId = api.saveBatch(batch).getTransactionArrayList().get(0).getBatchIdentifier();
		assertNotNull(batchId);
		// Two slips in the same batch with the given withholding amounts.
		paySlip(api, batchId, employeeId, 1976.0, first);
		paySlip(api, batchId, employeeId, 2080.0, second);
		return batchId;
	}

	@Test
	void payRunHoldsTwoPaySlipsWithTheWithholdingTheProgramComputes() throws Exception {
		PaySlipEditFormController form = new PaySlipEditFormController();
		LocalDate payDay = LocalDate.of(2025, 7, 14);
		// fortnightly, scale 2 (resident claiming the tax-free threshold), as the pay slip page shows
		Integer first = form.calculatePAYGWByScale(1976.0, "ato_taxscale2", payDay, "fortnightly", null, null, null, null, null);
		Integer second = form.calculatePAYGWByScale(2080.0, "ato_taxscale2", payDay, "fortnightly", null, null, null, null, null);
		assertEquals(278, first);
		assertEquals(312, second);

		ZalrotroAPI api = businessFile();
		String batchId = payRun(api, first, second);

		List<Transaction> run = api.getTransactionsByBatchConst(batchId);
		assertEquals(2, run.size());
		double withheld = 0;
		for (Transaction t : run) {
			for (int i = 0; i < t.getTransactionLineCount(); i++) {
				TransactionLine tl = t.getTransactionLine(i);
				// Only the withholding lines count: -278 + -312 = -590.
				if (PAYG_WITHHELD.equals(tl.getProvisionIdentifier())) {
					withheld += tl.getAmountAsDouble();
				}
			}
		}
		assertEquals(-590.0, withheld, 0.001);

		// the run's PDF report names the employee on each pay slip
		File pdf = api.buildPDFTransactionReport(new File(dir, "run.pdf"), run);
		try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(d);
			// A split limit of -1 keeps trailing empty strings, so length minus one counts every
			// occurrence, even one at the very end; the name must appear exactly twice, once per
			// slip.
			assertEquals(2, text.split("Bob Worker", -1).length - 1, text);
		}
	}

	static TransactionLine line(String accountId, String provisionId, double amount) throws Exception {
		TransactionLine tl = new TransactionLine();
		// A null account leaves a provision-only line, as used for the allowance, deduction and
		// ETP lines.
		if (accountId != null) tl.getOrAddAccount().setAccountIdentifier(accountId);
		tl.getOrAddProvision().setProvisionIdentifier(provisionId);
		tl.setAmount(amount);
		return tl;
	}

	/** The STP2 pay slip page's form (Pee0004PaySlipEditFormInclude.fxml, as BatchPaySlipEditSTP2 includes it), built into a transaction as the page saves it. */
	static Transaction paySlipFromThePage(ZalrotroAPI api, String employeeId, double gross) throws Exception {
		return paySlipFromThePage(api, "fxml/Pee0004PaySlipEditFormInclude.fxml", employeeId, line(WAGES, GROSS_TAXABLE_WAGES, gross));
	}

	/** A pay slip page's form (view), with these lines, built into a transaction as the page saves it. */
	static Transaction paySlipFromThePage(ZalrotroAPI api, String view, String employeeId, TransactionLine... lines) throws Exception {
		try {
			// Platform.startup throws IllegalStateException once the toolkit is running; catching
			// it lets this run before or after other tests start it.
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		// The form is built and used on the JavaFX thread; the FutureTask carries its result or
		// exception back to the test thread.
		FutureTask<Transaction> task = new FutureTask<>(() -> {
			FXMLLoader loader = new FXMLLoader(FAS3Desktop.class.getResource(view));
			loader.load();
			PaySlipEditFormController form = loader.getController();
			form.setZalrotroElementNamespace(GX);
			form.setZalrotroElementName("transaction");
			// Updates stay off while the lists, batch, employee and lines are set; they are turned
			// on afterwards and calculateTotals runs once over the complete set of lines.
			form.setDoUpdates(false);
			form.setAccountList(api.getZalrotroTrnXBRLAccount().getTransactionArrayList());
			form.setProvisionList(api.getZalrotroTrnXBRLProvision().getTransactionArrayList());
			form.setCounterpartyList(api.getZalrotroTrnXBRLCounterparty().getTransactionArrayList());
			form.setBusinessMasterFile(api.getBusinessMasterFile());
			// The transaction passed is the batch record, which gives the form the payment date
			// and pay period.
			form.setTransaction(null, gx("<gx:transaction><gx:batch><gx:batchPaymentDate>2025-07-14</gx:batchPaymentDate>"
					+ "<gx:batchPeriodStart>2025-07-01</gx:batchPeriodStart><gx:batchPeriodEnd>2025-07-14</gx:batchPeriodEnd></gx:batch></gx:transaction>")
					.getTransactionArrayList().get(0), false);
			form.counterpartyComboBox.setZalrotroElementValue(employeeId);
			// The employee's saved record is handed to the form explicitly alongside the combo box
			// value.
			form.updateCounterpartyDetails(api.getCounterpartyTransaction(employeeId));
			for (TransactionLine tl : lines) form.addTransactionLine(tl);
			form.setDoUpdates(true);
			form.calculateTotals();
			// The form's transaction is written into a new gx document and loaded back, so the
			// result is what the page would save, not the form's in-memory state.
			Document d = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
			org.w3c.dom.Element root = d.createElementNS(GX, "gx:zalrotro");
			d.appendChild(root);
			org.w3c.dom.Element business = d.createElementNS(GX, "gx:business");
			root.appendChild(business);
			form.buildZalrotroXBRLTransactionPart(d, business);
			ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
			x.loadDocumentElement(d, root);
			return x.getBusiness().getTransaction(0);
		});
		Platform.runLater(task);
		// Waits up to 30 seconds, with a TimeoutException if the JavaFX thread has not finished;
		// an exception inside the task surfaces as an ExecutionException.
		return task.get(30, TimeUnit.SECONDS);
	}

	/** A new pay slip of the batch on a batch pay slip page (view), as SceneController.displayPageE shows it: the employee picked, these lines added, posted. */
	static Transaction postedFromTheBatchPage(FAS3Desktop.SceneController sc, String view, String batchId, String employeeId, TransactionLine... lines) throws Exception {
		return BusinessMessageTest.onFx(() -> {
			FXMLLoader loader = new FXMLLoader(FAS3Desktop.class.getResource(view));
			loader.load();
			BatchPaySlipEditController page = loader.getController();
			// Only the batch identifier is given, so the page opens a new pay slip in that batch.
			page.loadPage(sc, Map.of("batchIdentifier", batchId));
			page.displayPageE();
			// picking the employee adds up the year's pay slips of the employee for the form
			page.paySlipController.counterpartyComboBox.setZalrotroElementValue(employeeId);
			for (TransactionLine tl : lines) page.paySlipController.addTransactionLine(tl);
			page.paySlipController.calculateTotals();
			// After saving as posted, page.transaction holds the saved pay slip that the caller
			// inspects.
			page.saveTransaction("posted");
			return page.transaction;
		});
	}

	@ParameterizedTest
	@ValueSource(strings = { "fxml/BatchPaySlipEdit.fxml", "fxml/BatchPaySlipEditSTP2.fxml" })
	void theSecondPaySlipOfTheYearGetsTwelvePercentOfItsOwnEarnings(String view) throws Exception {
		// Each view of the parameter list runs the same two fortnights on its own new file.
		BusinessMessageTest.startToolkit();
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir.toPath();
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		ZalrotroAPI api = businessFile();
		FAS3Desktop.SceneController sc = BusinessMessageTest.onFx(() -> app.new SceneController(new javafx.stage.Stage()));
		sc.zalrotroAPI = api;
		String employeeId = employee(api);
		// two fortnights paid after 1 July 2026, when super is 12% of the year's earnings less the super already paid
		String[][] fortnights = { { "2026-07-01", "2026-07-14" }, { "2026-07-15", "2026-07-28" } };
		double[] gross = { 2280.0, 2100.0 };
		double[] sg = { 273.60, 252.00 };
		double[] ytdSG = { 273.60, 525.60 };
		for (int i = 0; i < 2; i++) {
			// Each fortnight gets its own batch with status created, paid on the last day of its
			// period.
			String batchId = api.saveBatch(gx("<gx:transaction><gx:batch><gx:batchPaymentDate>" + fortnights[i][1] + "</gx:batchPaymentDate>"
					+ "<gx:batchPeriodStart>" + fortnights[i][0] + "</gx:batchPeriodStart><gx:batchPeriodEnd>" + fortnights[i][1] + "</gx:batchPeriodEnd>"
					+ "<gx:batchStatus>created</gx:batchStatus></gx:batch></gx:transaction>")).getTransactionArrayList().get(0).getBatchIdentifier();
			Transaction t = postedFromTheBatchPage(sc, view, batchId, employeeId, line(WAGES, GROSS_TAXABLE_WAGES, gross[i]));
			double lineSG = 0;
			for (int j = 0; j < t.getTransactionLineCount(); j++) {
				if (SUPER_EMPLOYER_COMPULSORY.equals(t.getTransactionLine(j).getProvisionIdentifier())) {
					// The super provision amount is negative, so subtracting it gives the positive
					// figure compared below.
					lineSG -= t.getTransactionLine(j).getProvisionAmountAsDouble();
				}
			}
			assertEquals(sg[i], lineSG, 0.001, "super of pay slip " + (i + 1));
			assertEquals(ytdSG[i], t.getPEESuperSGA(), 0.001, "year-to-date super of pay slip " + (i + 1));
		}
	}

	@Test
	void aHostedPaySlipAccruesTheEmployeesLeave() throws Exception {
		// HostedJobsTest.newBusiness supplies the business file, and the templates are seeded into
		// it here.
		ZalrotroAPI api = HostedJobsTest.newBusiness();
		api.saveProvision(NewBusinessTemplatesTest.template("provision.xml"));
		api.saveAccount(NewBusinessTemplatesTest.template("account.xml"));
		FAS3Desktop.SceneController sc = sceneOn(api);
		// annual leave of 4 weeks a year (scale 20: 1/13 of the hours worked), with its provision, as the leave type page saves it
		api.saveProvision(gx("<gx:transaction><gx:transactionLine><gx:provision><gx:provisionIdentifier>p-al</gx:provisionIdentifier>"
				+ "<gx:provisionName>Annual leave</gx:provisionName><gx:provisionLeaveCategory>annual</gx:provisionLeaveCategory>"
				+ "</gx:provision></gx:transactionLine></gx:transaction>"));
		// The leave type's identifier is assigned on save; the employee's entitlement and the
		// accrual line are matched on it.
		String leave = api.saveLeaveType(gx("<gx:transaction><gx:leaveType><gx:leaveName>Annual leave</gx:leaveName><gx:leaveCategory>annual</gx:leaveCategory>"
				+ "<gx:leaveAccrualScale>20</gx:leaveAccrualScale><gx:leaveAccountIdentifier>" + WAGES + "</gx:leaveAccountIdentifier>"
				+ "<gx:leaveProvisionIdentifier>p-al</gx:leaveProvisionIdentifier></gx:leaveType></gx:transaction>"))
				.getTransactionArrayList().get(0).getLeaveType().getLeaveIdentifier();
		// the employee at 30.00 an hour, entitled to it
		String employeeId = api.saveCounterparty(gx("<gx:transaction><gx:counterparty><gx:counterpartyLegalName>Bob Worker</gx:counterpartyLegalName>"
				+ "<gx:counterpartyPayrollDetails><gx:counterpartyNormalRate>30</gx:counterpartyNormalRate></gx:counterpartyPayrollDetails>"
				+ "<gx:leaveEntitlement><gx:leaveIdentifier>" + leave + "</gx:leaveIdentifier></gx:leaveEntitlement></gx:counterparty></gx:transaction>"))
				.getTransactionArrayList().get(0).getCounterpartyIdentifier();
		TransactionLine wages = line(WAGES, GROSS_TAXABLE_WAGES, 2280.0);
		// 76 hours at the normal rate of 30 matches the 2280 gross.
		wages.setQuantity(76.0);
		Transaction t = postedFromTheBatchPage(sc, "hosted/fxml/BatchPaySlipEdit.fxml", batch(api, "2026-07-01", "2026-07-14"), employeeId, wages);
		// 76 hours of wages accrue 76/13 hours of leave, worth 175.38 at the normal rate
		TransactionLine accrual = null;
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			// If several lines carry the leave identifier, the last one is kept; none leaves
			// accrual null and fails the next assertion.
			if (leave.equals(t.getTransactionLine(i).getLineLeaveIdentifier())) {
				accrual = t.getTransactionLine(i);
			}
		}
		assertNotNull(accrual, "the pay slip was saved without its leave accrual line");
		// 76 / 13 = 5.846153846…, and a tolerance of 1e-9 passes only if the quantity is saved
		// rounded to eight places as 5.84615385; abs leaves the sign free.
		assertEquals(5.84615385, Math.abs(accrual.getQuantityAsDouble()), 0.000000001);
		// 5.84615385 × 30 = 175.3846, which is within 0.001 of 175.38 only once it is rounded to
		// cents.
		assertEquals(175.38, Math.abs(accrual.getProvisionAmountAsDouble()), 0.001);
	}

	/** A scene controller of an unlocked identity on the business file, as the batch pay slip pages are shown. */
	FAS3Desktop.SceneController sceneOn(ZalrotroAPI api) throws Exception {
		BusinessMessageTest.startToolkit();
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir.toPath();
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		// The scene controller is built on the JavaFX thread, and its API is set before any page
		// is loaded through it.
		FAS3Desktop.SceneController sc = BusinessMessageTest.onFx(() -> app.new SceneController(new javafx.stage.Stage()));
		sc.zalrotroAPI = api;
		return sc;
	}

	static String batch(ZalrotroAPI api, String start, String end) throws Exception {
		// The payment date is the period end, and the new batch's identifier is read from the
		// saved record.
		return api.saveBatch(gx("<gx:transaction><gx:batch><gx:batchPaymentDate>" + end + "</gx:batchPaymentDate>"
				+ "<gx:batchPeriodStart>" + start + "</gx:batchPeriodStart><gx:batchPeriodEnd>" + end + "</gx:batchPeriodEnd>"
				+ "<gx:batchStatus>created</gx:batchStatus></gx:batch></gx:transaction>")).getTransactionArrayList().get(0).getBatchIdentifier();
	}

	@Test
	void aPaySlipCopiedToANewOneIsSavedBesideTheFirst() throws Exception {
		ZalrotroAPI api = businessFile();
		FAS3Desktop.SceneController sc = sceneOn(api);
		String employeeId = employee(api);
		String batchId = batch(api, "2026-07-01", "2026-07-14");
		Transaction first = postedFromTheBatchPage(sc, "fxml/BatchPaySlipEdit.fxml", batchId, employeeId, line(WAGES, GROSS_TAXABLE_WAGES, 2280.0));
		Transaction copy = BusinessMessageTest.onFx(() -> {
			FXMLLoader loader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/BatchPaySlipEdit.fxml"));
			loader.load();
			BatchPaySlipEditController page = loader.getController();
			// The transaction number opens the first slip; copyToNewTransactionE must make the
			// save create a new slip rather than overwrite it.
			page.loadPage(sc, Map.of("batchIdentifier", batchId, "transactionNumber", first.getTransactionNumber()));
			page.displayPageE();
			page.copyToNewTransactionE();
			page.saveTransaction("posted");
			return page.transaction;
		});
		assertNotEquals(first.getTransactionNumber(), copy.getTransactionNumber(), "the copy was saved over the pay slip it was copied from");
		// Both the original and the copy must be in the batch.
		assertEquals(2, api.getTransactionsByBatchConst(batchId).size());
	}

	/** The PAYG withheld of the pay slip (negative), or the placeholder the form shows when it cannot use the scale. */
	static double withheld(Transaction t) throws Exception {
		double withheld = 0;
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			if (PAYG_WITHHELD.equals(t.getTransactionLine(i).getProvisionIdentifier())) {
				withheld += t.getTransactionLine(i).getAmountAsDouble();
			}
		}
		return withheld;
	}

	@Test
	void aLumpSumEPaidEarlierInTheYearLeavesTheNextPaySlipToTheScale() throws Exception {
		ZalrotroAPI api = businessFile();
		FAS3Desktop.SceneController sc = sceneOn(api);
		// A provision classified Lump_Sum_E, with 2025 as its additional STP information, carries
		// the back pay line of the first slip.
		api.saveProvision(gx("<gx:transaction><gx:transactionLine><gx:provision><gx:provisionIdentifier>p-lse</gx:provisionIdentifier>"
				+ "<gx:provisionName>Back pay for an earlier year</gx:provisionName><gx:provisionIncomeType>SAW</gx:provisionIncomeType>"
				+ "<gx:provisionGrossPSClassification>Lump_Sum_E</gx:provisionGrossPSClassification><gx:provisionSTPAdditionalInfo>2025</gx:provisionSTPAdditionalInfo>"
				+ "</gx:provision></gx:transactionLine></gx:transaction>"));
		String employeeId = employee(api);
		// the first fortnight pays wages and back pay for an earlier year
		postedFromTheBatchPage(sc, "fxml/BatchPaySlipEditSTP2.fxml", batch(api, "2026-07-01", "2026-07-14"), employeeId,
				line(WAGES, GROSS_TAXABLE_WAGES, 2280.0), line(WAGES, "p-lse", 500.0));
		// the second fortnight pays wages alone: its withholding comes from the scale, not the lump sum placeholder
		Transaction next = postedFromTheBatchPage(sc, "fxml/BatchPaySlipEditSTP2.fxml", batch(api, "2026-07-15", "2026-07-28"), employeeId,
				line(WAGES, GROSS_TAXABLE_WAGES, 2100.0));
		// A value of -2100 would mean the whole gross was withheld; the assertion requires less
		// than that.
		assertTrue(withheld(next) > -2100.0, "withheld " + withheld(next));
	}

	@Test
	void aPaySlipSavedFromThePageCarriesItsSTPPayeeData() throws Exception {
		ZalrotroAPI api = businessFile();
		// Uses the default STP2 form include, with gross wages of 1976.
		Transaction t = paySlipFromThePage(api, employee(api), 1976.0);
		// the STP lodge page counts only the pay slips with payee data, and the pay run's YTD totals add their gross
		assertNotNull(t.getTransactionPayEventEmp(), "the pay slip was saved without its STP payee data");
		assertEquals(1976.0, t.getPEETotalGrossAmount(), 0.001);
		assertEquals("SAW", t.getTransactionPayEventEmp().getPEE0004PayrollPeriod().getPEE0004Remuneration(0).getIncomeStreamTypeCValue());
		// the STP2 batch's SGC super column adds the phase 2 super guarantee line (12% of the gross)
		assertEquals(237.12, t.getPEESuperSGA(), 0.001);
	}

	@Test
	void aPaySlipPDFNamesTheEmployeeAndEachLine() throws Exception {
		ZalrotroAPI api = businessFile();
		Transaction t = paySlipFromThePage(api, employee(api), 1976.0);
		t.setTransactionType("pay_slip"); // as the pay slip page saves it
		File pdf = api.getTransactionPDF(t, new File(dir, "payslip.pdf"));
		try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(d);
			// no TFN declaration: the no-TFN scale withholds 930.00; super is held in the provision amount
			for (String line : new String[] { "Employee: Bob Worker", "Wages 1,976.00", "PAYG withheld -930.00", "Superannuation -237.12", "Net pay 1,046.00" }) {
				assertTrue(text.contains(line), line + " not in\n" + text);
			}
		}
	}

	@Test
	void aPhase1PaySlipKeepsItsAllowanceDeductionAndETPThroughSaveAndTheSTPDocument() throws Exception {
		ZalrotroAPI api = businessFile();
		// Both provisions arrive in one fragment of two transactions and one save.
		api.saveProvision(gx("<gx:transaction><gx:transactionLine><gx:provision><gx:provisionIdentifier>p-wg</gx:provisionIdentifier>"
				+ "<gx:provisionName>Workplace giving</gx:provisionName><gx:provisionGrossPSClassification>Expense_Workplace_Giving</gx:provisionGrossPSClassification>"
				+ "</gx:provision></gx:transactionLine></gx:transaction><gx:transaction><gx:transactionLine><gx:provision><gx:provisionIdentifier>p-etp</gx:provisionIdentifier>"
				+ "<gx:provisionName>ETP taxable O</gx:provisionName><gx:provisionGrossPSClassification>Superannuation_Employment_Termination_Taxable_Component_O</gx:provisionGrossPSClassification>"
				+ "</gx:provision></gx:transactionLine></gx:transaction>"));
		// Uses the phase 1 include with provision-only lines: a fixed template provision at 100
		// that must land as an allowance, workplace giving at -50 as a deduction, and 1000 of
		// taxable ETP.
		Transaction t = paySlipFromThePage(api, "fxml/PaySlipEditFormInclude.fxml", employee(api), line(WAGES, GROSS_TAXABLE_WAGES, 1976.0),
				line(null, "309abdcb-07af-47a8-a75d-25906767e05d", 100.0), line(null, "p-wg", -50.0), line(null, "p-etp", 1000.0));
		// Reloads the transaction from its document, so the assertions read what survives the
		// round trip.
		t = t.loadDocumentToNewTransaction();
		PEE0003RemunerationPAYGW r = t.getTransactionPayEventEmp().getRemunerationIncomeTaxPayAsYouGoWithholding();
		assertEquals("100.00", r.getAllowance(0).getIndividualNonBusinessEmploymentAllowancesA());
		// The deduction is entered as -50 and reported as the positive 50.00.
		assertEquals("50.00", r.getDeduction(0).getA());
		assertEquals("1000.00", r.getEmploymentTerminationPayment(0).getSuperETPTaxableComponentTotalA());
		Document stp = t.buildPEE0003EmpDocument();
		assertEquals(1, stp.getElementsByTagNameNS("*", "AllowanceCollection").getLength());
		// The ETP line's classification, component O, must come out as the O type code in the STP
		// document.
		assertEquals("O", ((org.w3c.dom.Element) stp.getElementsByTagNameNS("*", "EmploymentTerminationPayment").item(0)).getElementsByTagNameNS("*", "TypeC").item(0).getTextContent());
	}

	@Test
	void payrollSummaryTotalsThePayRun() throws Exception {
		ZalrotroAPI api = businessFile();
		payRun(api, 278, 312);
		// the accounts and provisions as the page loads them
		PayrollSummaryController page = new PayrollSummaryController();
		// Set directly in place of the page's own loading, which the report lines are built from.
		page.accountXBRL = api.getZalrotroTrnXBRLAccount();
		page.provisionXBRL = api.getZalrotroTrnXBRLProvision();
		Map<String, IncomeAndExpenditureController.ReportLine> lines = page.buildReportLineHashMap(
				api.getAccountProvisionTotals(null, LocalDate.of(2025, 7, 1), LocalDate.of(2026, 6, 30), null, null, null, null));
		// Wages total 1976 + 2080 = 4056 over 76 + 80 = 156 hours.
		assertEquals(4056.0, lines.get(WAGES).getGrossAsDouble(), 0.001);
		assertEquals(156.0, lines.get(WAGES).getQuantityAsDouble(), 0.001);
		// Provision totals are keyed by their identifier with a p_ prefix; account totals use the
		// bare identifier.
		assertEquals(-590.0, lines.get("p_" + PAYG_WITHHELD).getGrossAsDouble(), 0.001);
	}

	@Test
	void superContributionsAreGeneratedFromThePayRun() throws Exception {
		ZalrotroAPI api = businessFile();
		payRun(api, 278, 312);
		// The quarter from July to September 2025 covers the July pay run.
		ZalrotroTrnXBRL generated = api.generateNewCounterpartySuperContributions(false, LocalDate.of(2025, 7, 1), LocalDate.of(2025, 9, 30), LocalDate.of(2025, 10, 15));
		// The first generated transaction holds the super contribution identifier that its lines
		// are listed under.
		String scId = generated.getTransactionArrayList().get(0).getSuperContributionIdentifier();
		// the contributions page lists the employee's line of the batch
		String sg = null;
		String payeeId = null;
		for (Transaction t : api.getCounterpartySuperContributionTransactionList(scId).getTransactionArrayList()) {
			// Only lines with a member contribution count; if several match, the last one's
			// figures are kept.
			if (t.getCounterpartySuperContribution() != null && t.getCounterpartySuperContribution().getSuperContributionMemberContribution() != null) {
				sg = t.getCounterpartySuperContribution().getSuperContributionMemberContribution().getSuperannuationGuaranteeAmount();
				payeeId = t.getCounterpartySuperContribution().getSuperContributionPayeeIdentifier();
			}
		}
		// 237.12 + 249.60 = 486.72, compared as the stored text.
		assertEquals("486.72", sg);
		// the payee (what the SAFF file and the payee page show) is paid as the fund's page says
		PaymentInstruction pi = api.getSuperContributionPayeeTransaction(payeeId).getSuperContributionPayee().getSuperContributionPayeePaymentInstruction();
		assertEquals("DirectCredit", pi.getPaymentMethod());
		assertEquals("062000", pi.getBSBNumber());
		assertEquals("12345678", pi.getBankAccountNumber());
	}

	/** A TFN declaration as the TFN declaration page saves it for the employee. */
	static ZalrotroTrnXBRL tfnDeclaration(String employeeId) throws Exception {
		return gx("<gx:transaction><gx:counterparty><gx:counterpartyIdentifier>" + employeeId + "</gx:counterpartyIdentifier>"
				+ "<gx:sBRDocumentTFND0004><gx:sbrDocumentStatus>lodge_in_progress</gx:sbrDocumentStatus>"
				+ "<gx:tfnd0004Payee><gx:taxFileNumberId>123456782</gx:taxFileNumberId><gx:familyNameT>Worker</gx:familyNameT>"
				+ "<gx:givenNameT>Bob</gx:givenNameT><gx:birthDate>1990-01-01</gx:birthDate></gx:tfnd0004Payee>"
				+ "<gx:businessAustralianBusinessNumberId>" + ABN + "</gx:businessAustralianBusinessNumberId>"
				+ "<gx:businessStatementAcceptedI>true</gx:businessStatementAcceptedI><gx:businessSignatureD>2025-07-01</gx:businessSignatureD>"
				+ "</gx:sBRDocumentTFND0004></gx:counterparty></gx:transaction>");
	}

	static EventItems businessEvents(ZalrotroAPI api, String employeeId) throws Exception {
		Transaction t = api.getCounterpartyTransaction(employeeId);
		// Null until a declaration exists; a declaration without an answer yet gives null event
		// items.
		SBRDocumentTFND0004 tfnd = t.getCounterparty().getLatestSBRDocumentTFND0004();
		return tfnd == null ? null : tfnd.getBusinessEventItems();
	}

	@Test
	void lodgingATfnDeclarationStopsAtTheLicenceCheckWithItsMessage() throws Exception {
		ZalrotroAPI api = businessFile();
		String employeeId = employee(api);
		// The lodgement is signed with the credential alias and password from machineCredential.
		api.saveCounterpartyTFNDLodge(tfnDeclaration(employeeId), "lodge", "cred1", "Passw0rd!");

		// the lodgement runs on its own thread and saves the declaration with the answer
		EventItems events = null;
		// Polls up to 100 times at 100 ms, about ten seconds, stopping as soon as events appear.
		for (int i = 0; i < 100 && events == null; i++) {
			Thread.sleep(100);
			events = businessEvents(api, employeeId);
		}
		assertNotNull(events, "no answer recorded on the declaration");
		assertEquals("Error", events.getMaximumSeverityCode());
		assertEquals("ERRORLICENSE", events.getEventItem(0).getErrorCode());
		// the answer is on the one declaration the page lodged, not on a second copy of it
		assertEquals(1, api.getCounterpartyTransaction(employeeId).getCounterparty().getSBRDocumentTFND0004List().size());
	}

	@Test
	void aLodgementBeginningBehindTheLicenceCheckReachesTheGateway() throws Exception {
		FAS3Desktop.ZalrotroAUSKeyWrapper wrapper = machineCredential();
		// The STS token is obtained with the same credential and is passed into the lodgement
		// below.
		Node token = wrapper.buildAndSendSTSDocument(null, null, "cred1", "Passw0rd!");
		assertNotNull(token);

		SBRDocumentTFND0004 tfnd = new SBRDocumentTFND0004();
		// The counterparty identifier only fills the fragment; just the declaration element inside
		// it is loaded.
		Document screen = tfnDeclaration("C1").buildDocument();
		tfnd.loadDocumentElement(screen, (org.w3c.dom.Element) screen.getElementsByTagNameNS(GX, "sBRDocumentTFND0004").item(0));
		// Stamps the declaration's date and time before the TFND0004 document is built from it.
		tfnd.setSBRDocumentDateTime();
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(tfnd.buildTFND0004Document(), "Attachment01", null);
		gatt.setDocumentName("TFND");
		gatt.setDocumentType("BASE");
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		gattl.add(gatt);
		ZalrotroSBRResponse response = wrapper.buildAndSendLodgeDocument(token, null, null, ABN, null, "123456782",
				"http://sbr.gov.au/ato/tfnd/2017", "Submit.004.00", "tfnd1@test", "2025-07-01T00:00:00Z", gattl, null, null, "cred1", "Passw0rd!");
		assertNotNull(response);

		// the gateway's answer loads into the declaration as the TFN declaration page shows it
		response.parseResponse();
		response.resetPartIterator();
		while (response.hasNextPart()) {
			String href = response.nextPartHref();
			// Parts without an href are skipped; a part named OverallEventMessage loads as the
			// overall result, any other part as business events.
			if (href == null) continue;
			String filename = response.getPartProperty(href, "filename");
			Document doc = response.getDocumentByHref(href);
			if ("OverallEventMessage".equals(filename)) {
				tfnd.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
			} else {
				tfnd.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
			}
		}
		// Closed once every part has been read.
		response.close();
		assertNotNull(tfnd.getOverallEventItems());
		// The declaration must end up with overall event items and with Information as its highest
		// business severity.
		assertEquals("Information", tfnd.getBusinessEventItems().getMaximumSeverityCode());
	}
}
