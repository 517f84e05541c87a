package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;

import com.sun.net.httpserver.HttpServer;

/**
 * The payroll pages (STP lodge, super contribution, payee, payroll summary detail, the employee
 * drop-down) as SceneController.displayPage shows them, on a business file with a pay run.
 */
public class PayrollPagesTest {
	/**
	 * Started once for the whole class on a port the system picks; its address becomes the base
	 * URL property, so the calls the key makes go to it.
	 */
	static HttpServer server;

	@TempDir
	static Path received;

	/**
	 * Per-test directory that holds the identity, the business file and the CSV file.
	 */
	@TempDir
	Path dir;

	/**
	 * The file every CSV dialog answers; tests check afterwards whether a save left it behind.
	 */
	File csv;
	/**
	 * Set by page to the root of the view it loaded last, so field and cell lookups only see the
	 * most recent page.
	 */
	Parent root;
	PayrollJobsTest jobs;
	FAS3Desktop.SceneController sc;
	ZalrotroAPI api;

	@BeforeAll
	static void start() throws Exception {
		BusinessMessageTest.startToolkit();
		// the pages shown here close again, and the toolkit must outlive them
		Platform.setImplicitExit(false);
		// Port 0 lets the system choose a free port, read back from the server address on the next
		// line.
		server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("stubs.gateway.received", received.toString());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		// Both properties are cleared so test classes that run later do not reach the stopped
		// server.
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
		System.clearProperty("stubs.gateway.received");
	}

	/** An unlocked identity whose file dialogs answer csv, on the payroll business file. */
	void openBusiness() throws Exception {
		// Reuses BusinessMessageTest's identity setup by pointing its directory at this test's
		// directory.
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		csv = dir.resolve("SuperContribution.csv").toFile();
		// The anonymous subclass is built on the FX thread because it makes a Stage; overriding
		// writeOpenCsvFile stops any save dialog opening and sends every CSV to the same file.
		sc = BusinessMessageTest.onFx(() -> app.new SceneController(new Stage()) {
			@Override
			public File writeOpenCsvFile(String defaultName) {
				return csv;
			}
		});
		// PayrollJobsTest creates the business file in the same directory and returns its API.
		jobs = new PayrollJobsTest();
		jobs.dir = dir.toFile();
		api = jobs.businessFile();
		// Pages loaded through sc read and write this business file.
		sc.zalrotroAPI = api;
	}

	/** The page as SceneController.displayPage shows it: the view, loadPage, displayPageE. */
	@SuppressWarnings("unchecked")
	<T extends ZalrotroRootController> T page(String view, String... params) throws Exception {
		// The loading, CSS and both page calls all run on the FX thread, and the page comes back
		// to the test once displayPageE returns.
		return BusinessMessageTest.onFx(() -> {
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + view));
			root = fl.load();
			// the skins put scroll pane and titled pane contents into the tree, as on screen
			new Scene(root);
			root.applyCss();
			T page = fl.getController();
			// Parameters come as name and value pairs, so ("batchIdentifier", id) becomes
			// {batchIdentifier=id}; an odd count throws ArrayIndexOutOfBoundsException at params[i
			// + 1].
			Map<String, String> p = new HashMap<String, String>();
			for (int i = 0; i < params.length; i += 2) {
				p.put(params[i], params[i + 1]);
			}
			// loadPage must come before displayPageE, the same order displayPage uses.
			page.loadPage(sc, p);
			page.displayPageE();
			return page;
		});
	}

	/**
	 * Calls a no-argument method found with getDeclaredMethod, so it must be declared on c itself,
	 * not inherited; setAccessible lets private methods be called, and an exception the method
	 * throws arrives wrapped in InvocationTargetException.
	 */
	static void invoke(Object page, Class<?> c, String method) throws Exception {
		Method m = c.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(page);
	}

	/** The super contribution generated from the pay run, as Generate on the list page makes it. */
	String superContribution() throws Exception {
		PayrollJobsTest.payRun(api, 278, 312);
		// Generates the counterparty super contributions for the given dates and returns the
		// identifier of the first generated transaction; if nothing is generated, get(0) throws.
		return api.generateNewCounterpartySuperContributions(false, LocalDate.of(2025, 7, 1), LocalDate.of(2025, 9, 30), LocalDate.of(2025, 10, 15))
				.getTransactionArrayList().get(0).getSuperContributionIdentifier();
	}

	@Test
	void stpLodgeWithTheDeclarationUntickedAsksForTheTick() throws Exception {
		openBusiness();
		String batchId = PayrollJobsTest.payRun(api, 278, 312);
		BatchSTPLodgeController page = page("BatchSTP2Lodge.fxml", "batchIdentifier", batchId);
		String message = BusinessMessageTest.onFx(() -> {
			// a file saved before loads an unticked box as "false"
			page.StatementAcceptedI.setZalrotroElementValue("false");
			try {
				// The event argument is null; any exception's message is returned for comparison,
				// and a null return means validation passed, which fails the assertion below.
				page.validateBatchPEE0003(null);
				return null;
			} catch (Exception e) {
				return e.getMessage();
			}
		});
		assertEquals("Error, you have not ticked the box to agree to the declaration for the business", message);
	}

	@Test
	void aSAFFFileWithAMemberInErrorIsNotKept() throws Exception {
		openBusiness();
		String scId = superContribution();
		SuperContributionEditController page = page("SuperContributionEdit.fxml", "superContributionIdentifier", scId);
		// the employee has no TFN declaration, so the member has no name
		BusinessMessageTest.onFx(() -> {
			// saveSAFFFile returns before the result is known; the outcome appears in
			// error_message, which the loop below polls.
			page.saveSAFFFile();
			return null;
		});
		String shown = "";
		// Starting from an empty string, the loop runs until the message starts with "Error" or
		// reads "Saved", or 100 polls of 100 ms have passed.
		for (int i = 0; i < 100 && !shown.startsWith("Error") && !shown.equals("Saved"); i++) {
			Thread.sleep(100);
			// String.valueOf turns a null text into "null", so startsWith in the loop condition
			// cannot throw.
			shown = BusinessMessageTest.onFx(() -> String.valueOf(page.error_message.getText()));
		}
		assertTrue(shown.startsWith("Error, no employee name is set"), shown);
		// Besides the error, no CSV file may be left on disk.
		assertFalse(csv.exists(), "the file was kept without the member in error");
	}

	@Test
	void anEditedPayeeIsSavedUnderItsOwnIdentifier() throws Exception {
		openBusiness();
		String scId = superContribution();
		String payeeId = null;
		// Takes the payee of the last transaction that carries a counterparty super contribution;
		// payeeId stays null if none does.
		for (Transaction t : api.getCounterpartySuperContributionTransactionList(scId).getTransactionArrayList()) {
			if (t.getCounterpartySuperContribution() != null) {
				payeeId = t.getCounterpartySuperContribution().getSuperContributionPayeeIdentifier();
			}
		}
		SuperContributionPayeeEditController page = page("SuperContributionPayeeEdit.fxml", "superContributionPayeeIdentifier", payeeId);
		BusinessMessageTest.onFx(() -> {
			TaxReturnPageTest.field(root, "paymentReference").setZalrotroElementValue("REF88");
			// Called reflectively, since the save method is reached through invoke rather than a
			// button.
			invoke(page, SuperContributionPayeeEditController.class, "saveSuperContributionPayee");
			return null;
		});
		String reference = null;
		// The save finishes on another thread, so the stored payment reference is polled until it
		// is no longer null.
		for (int i = 0; i < 100 && reference == null; i++) {
			Thread.sleep(100);
			reference = api.getSuperContributionPayeeTransaction(payeeId).getSuperContributionPayee().getSuperContributionPayeePaymentInstruction().getPaymentReference();
		}
		assertEquals("REF88", reference);
		// Exactly one payee record must exist, so the save updated the existing payee instead of
		// adding another.
		assertEquals(1, api.getZalrotroTrnXBRLSuperContributionPayee().getTransactionArrayList().size());
		// A fixed pause gives the page time to show its message after the saved data is already
		// visible.
		Thread.sleep(500);
		assertEquals("Saved", BusinessMessageTest.onFx(() -> page.error_message.getText()));
	}

	@Test
	void payrollSummaryDetailShowsNoNullAccountAndOpensItsPaySlips() throws Exception {
		openBusiness();
		PayrollJobsTest.payRun(api, 278, 312);
		// The report's dates go in as page parameters, as a drill-down from the summary would pass
		// them.
		PayrollSummaryProvisionDetailController page = page("PayrollSummaryProvisionDetail.fxml", "provisionIdentifier", PayrollJobsTest.PAYG_WITHHELD,
				"fromDate", "2025-07-01", "toDate", "2026-06-30");
		// The page is shown in a real stage so the table lays out and creates cells that lookupAll
		// can find.
		Stage stage = BusinessMessageTest.onFx(() -> {
			Stage st = new Stage();
			st.setScene(root.getScene());
			st.show();
			return st;
		});
		// the report's lines load on a thread of their own
		for (int i = 0; i < 100 && BusinessMessageTest.onFx(() -> page.incomeAndExpenditure.getItems().size()) < 2; i++) {
			Thread.sleep(100);
		}
		String accounts = BusinessMessageTest.onFx(() -> {
			// Applying CSS and layout again makes the table create cells for the lines that loaded
			// since the stage was shown.
			root.applyCss();
			root.layout();
			StringBuilder b = new StringBuilder();
			for (Node n : root.lookupAll(".table-cell")) {
				// Concatenates every non-null text of the account name column's cells; the
				// assertion below expects none of them to show any text.
				if (((TableCell<?, ?>) n).getTableColumn() == page.accountNameColumn && ((TableCell<?, ?>) n).getText() != null) {
					b.append(((TableCell<?, ?>) n).getText());
				}
			}
			// The stage is closed in the same FX call, after its cells were read.
			stage.close();
			return b.toString();
		});
		assertEquals(2, page.incomeAndExpenditure.getItems().size());
		assertEquals("", accounts);
		// the pay slip views the drill-down opens for this report
		for (String view : new String[] { "TransactionEditPaySlip.fxml", "TransactionEditPaySlipSTP2.fxml" }) {
			Object controller = BusinessMessageTest.onFx(() -> {
				// The view name gets the page's FXML prefix, the same path the drill-down loads
				// from.
				FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + page.getFXMLPrefix() + view));
				fl.load();
				return fl.getController();
			});
			// Both pay slip views must be driven by BatchPaySlipEditController or a subclass of
			// it.
			assertTrue(controller instanceof BatchPaySlipEditController, view);
		}
	}

	@Test
	void aPayRunLodgedBehindTheLicenceCheckReachesTheGatewayAndItsResponseCompletesIt() throws Exception {
		openBusiness();
		// Sets the business name, ABN, branch and software identifier before any batch is built
		// for lodgement.
		api.saveBusiness(PayrollJobsTest.gx("<gx:businessMasterFile><gx:businessLegalName>Beta Pty Ltd</gx:businessLegalName><gx:businessABN>" + PayrollJobsTest.ABN
				+ "</gx:businessABN><gx:businessABNBranch>1</gx:businessABNBranch><gx:softwareInformationBusinessManagementSystemId>SYS1</gx:softwareInformationBusinessManagementSystemId></gx:businessMasterFile>"));
		String employeeId = PayrollJobsTest.employee(api);
		// Creates an STP2 batch and takes its identifier from the first transaction the save
		// returns.
		String batchId = api.saveBatch(PayrollJobsTest.gx("<gx:transaction><gx:batch><gx:batchPaymentDate>2025-07-14</gx:batchPaymentDate>"
				+ "<gx:batchPeriodStart>2025-07-01</gx:batchPeriodStart><gx:batchPeriodEnd>2025-07-14</gx:batchPeriodEnd><gx:batchType>stp2</gx:batchType></gx:batch></gx:transaction>"))
				.getTransactionArrayList().get(0).getBatchIdentifier();
		// Two pay slips; their sum, 1976 + 2080 = 4056, is checked later as the total withholding
		// amount sent.
		for (double gross : new double[] { 1976.0, 2080.0 }) {
			Transaction t = PayrollJobsTest.paySlipFromThePage(api, employeeId, gross);
			// Each pay slip is marked posted, tied to the batch, and saved in its own XBRL
			// wrapper.
			t.setTransactionType("pay_slip");
			t.setTransactionStatus("posted");
			t.setBatchIdentifier(batchId);
			ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
			x.addTransaction(t);
			api.saveTransaction(x);
		}
		// the STP lodge page prepares the batch with its declaration ticked
		BatchSTPLodgeController page = page("BatchSTP2Lodge.fxml", "batchIdentifier", batchId);
		ZalrotroTrnXBRL batchXBRL = BusinessMessageTest.onFx(() -> {
			page.StatementAcceptedI.setZalrotroElementValue("true");
			// Ticking the declaration first lets prepareBatchForLodge build the batch XBRL without
			// the error the first test expects.
			return page.prepareBatchForLodge();
		});

		// behind the licence check, as ZalrotroFileAPI.lodgeSTPVersion goes on: the documents, the token and the push
		batchXBRL = api.saveBatch(batchXBRL);
		Batch batch = batchXBRL.getBusiness().getTransaction(0).getBatch();
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		// The parent PAYEVNT document gets id 1.0 and an empty related id.
		ZalrotroSBRAttachment parent = new ZalrotroSBRAttachment(batch.buildPEE0004Document(), "Attachment01", null);
		parent.setDocumentID("1.0");
		parent.setRelatedDocumentID("");
		parent.setDocumentType("PARENT");
		parent.setDocumentName("PAYEVNT");
		gattl.add(parent);
		ZalrotroTrnXBRL transactions = api.getTransactionsByBatch(batchId);
		int n = 0;
		// Each pay slip in the batch gets a child document numbered 1.1, 1.2 and so on, related to
		// 1.0; the same id is set on the transaction.
		for (Transaction t : transactions.getTransactionArrayListByBatch(batchId)) {
			String docId = "1." + (++n);
			t.setDocumentID(docId);
			ZalrotroSBRAttachment child = new ZalrotroSBRAttachment(t.buildPEE0004EmpDocument(), "Attachment01", null);
			child.setDocumentID(docId);
			child.setRelatedDocumentID("1.0");
			child.setDocumentType("CHILD");
			child.setDocumentName("PAYEVNTEMP");
			gattl.add(child);
		}
		FAS3Desktop.ZalrotroAUSKeyWrapper wrapper = jobs.machineCredential();
		// Gets the STS token with the credential id and password; the lodge call below sends it.
		org.w3c.dom.Node token = wrapper.buildAndSendSTSDocument(null, null, "cred1", "Passw0rd!");
		// The message identifier and timestamp are created before the push because both are passed
		// to it and also name the received files.
		batch.generateBatchMessageIdentifier();
		batch.setBatchLodgeTimestamp();
		ZalrotroSBRResponse response = wrapper.buildAndSendLodgeDocumentBatchGzip(token, null, null, PayrollJobsTest.ABN, null, null, "http://sbr.gov.au/ato/payevnt/2020",
				"Submit.004.00", batch.getBatchMessageIdentifier(), batch.getBatchLodgeTimestamp(), gattl, null, null, "cred1", "Passw0rd!");
		response.parseResponse();
		// A missing or empty receipt means the push was not accepted.
		assertFalse(response.getReceipt() == null || response.getReceipt().isEmpty(), "no receipt for the push");
		response.close();
		// The batch is saved as sent before responses are pulled, as the lodge steps it follows
		// do.
		batch.setBatchStatus("sent");
		api.saveBatch(batchXBRL);

		// what the gateway received: the pay event with each payee's gross and withholding
		String sent = "";
		// try-with-resources closes the directory stream after the files are read.
		try (java.util.stream.Stream<Path> files = java.nio.file.Files.list(received)) {
			// The method reference adapts the stream to an Iterable so it can be used in a
			// for-each loop.
			for (Path f : (Iterable<Path>) files::iterator) {
				// Only files whose names start with the message identifier, with '@' replaced by
				// '_', are read, and their contents are joined.
				if (f.getFileName().toString().startsWith(batch.getBatchMessageIdentifier().replace('@', '_'))) {
					sent += java.nio.file.Files.readString(f);
				}
			}
		}
		// Each gross is written with two decimals; the total, 1976 + 2080 = 4056, with one.
		for (String amount : new String[] { "GrossA>1976.00<", "GrossA>2080.00<", "TotalGrossPaymentsWithholdingA>4056.0<" }) {
			assertTrue(sent.contains(amount), amount + " not in\n" + sent);
		}

		// Retrieve responses: the gateway's answer completes the lodgement
		api.pullMessages(batchXBRL, transactions, "cred1", "Passw0rd!", null, null, null);
		assertEquals("lodge_complete", api.getBatchTransaction(batchId).getBatchStatus());
	}

	@Test
	void aReopenedSTP2PaySlipShowsItsPaymentBasisAndTaxTreatment() throws Exception {
		openBusiness();
		String employeeId = PayrollJobsTest.employee(api);
		// the employee's TFN declaration: resident, full time, claiming the tax-free threshold
		api.saveCounterpartyTFND(PayrollJobsTest.gx("<gx:transaction><gx:counterparty><gx:counterpartyIdentifier>" + employeeId + "</gx:counterpartyIdentifier>"
				+ "<gx:sBRDocumentTFND0004><gx:tfnd0004Payee><gx:taxFileNumberId>123456782</gx:taxFileNumberId><gx:familyNameT>Worker</gx:familyNameT><gx:givenNameT>Bob</gx:givenNameT>"
				+ "<gx:residencyTaxPurposesPersonStatusC>Resident</gx:residencyTaxPurposesPersonStatusC><gx:paymentBasisC>F</gx:paymentBasisC>"
				+ "<gx:taxOffsetClaimTaxFreeThresholdI>true</gx:taxOffsetClaimTaxFreeThresholdI></gx:tfnd0004Payee></gx:sBRDocumentTFND0004></gx:counterparty></gx:transaction>"));
		String batchId = api.saveBatch(PayrollJobsTest.gx("<gx:transaction><gx:batch><gx:batchPaymentDate>2025-07-14</gx:batchPaymentDate>"
				+ "<gx:batchPeriodStart>2025-07-01</gx:batchPeriodStart><gx:batchPeriodEnd>2025-07-14</gx:batchPeriodEnd><gx:batchType>stp2</gx:batchType></gx:batch></gx:transaction>"))
				.getTransactionArrayList().get(0).getBatchIdentifier();
		// The pay slip is posted through the STP2 batch page, so the page works out its fields
		// from the declaration.
		Transaction t = PayrollJobsTest.postedFromTheBatchPage(sc, "fxml/BatchPaySlipEditSTP2.fxml", batchId, employeeId,
				PayrollJobsTest.line(PayrollJobsTest.WAGES, PayrollJobsTest.GROSS_TAXABLE_WAGES, 1976.0));
		// reopened from the batch
		BatchPaySlipEditSTP2Controller page = page("BatchPaySlipEditSTP2.fxml", "batchIdentifier", batchId, "transactionNumber", t.getTransactionNumber());
		// The STP2 page's pay slip form is the PEE0004 form, which holds the payment basis and tax
		// treatment fields.
		PEE0004PaySlipEditFormController form = (PEE0004PaySlipEditFormController) page.paySlipController;
		// the reopened pay slip shows what the page worked out from the declaration when it was saved
		assertEquals("F", BusinessMessageTest.onFx(() -> form.PaymentBasisC.getZalrotroElementValue()));
		assertEquals("RTXXXX", BusinessMessageTest.onFx(() -> form.TaxTreatmentC.getZalrotroElementValue()));
	}

	@Test
	void searchingTheBatchTransactionsForAnEmployeeShowsHisPaySlips() throws Exception {
		openBusiness();
		String batchId = PayrollJobsTest.payRun(api, 278, 312);
		String alice = api.saveCounterparty(PayrollJobsTest.gx("<gx:transaction><gx:counterparty><gx:counterpartyLegalName>Alice Painter</gx:counterpartyLegalName>"
				+ "</gx:counterparty></gx:transaction>")).getTransactionArrayList().get(0).getCounterpartyIdentifier();
		// Adds a pay slip for a second employee to the same batch, so the two searches below find
		// different rows.
		PayrollJobsTest.paySlip(api, batchId, alice, 1976.0, 278);
		BatchTransactionsController page = page("BatchTransactions.fxml", "batchIdentifier", batchId);
		BusinessMessageTest.onFx(() -> {
			// searchForText returns true when a row matches and leaves the matches in
			// filteredItems; "alice" finding "Alice Painter" shows the match ignores case.
			assertTrue(page.searchForText("bob"));
			assertEquals(2, page.filteredItems.size());
			assertTrue(page.searchForText("alice"));
			assertEquals(1, page.filteredItems.size());
			return null;
		});
	}

	@Test
	void searchingTheBatchTransactionsTotalsOnlyThePaySlipsShown() throws Exception {
		openBusiness();
		String batchId = PayrollJobsTest.payRun(api, 278, 312);
		BatchTransactionsController page = page("BatchTransactions.fxml", "batchIdentifier", batchId);
		BusinessMessageTest.onFx(() -> {
			// With no match, searchForText returns false and the total label counts only the rows
			// shown, none here.
			assertFalse(page.searchForText("nobody"));
			assertTrue(page.total_label.getText().startsWith("Total displayed amount: $0.00"), page.total_label.getText());
			return null;
		});
	}

	@Test
	void aReopenedPaySlipKeepsTheDocumentNumberTypedOnIt() throws Exception {
		openBusiness();
		String employeeId = PayrollJobsTest.employee(api);
		String batchId = api.saveBatch(PayrollJobsTest.gx("<gx:transaction><gx:batch><gx:batchPaymentDate>2025-07-14</gx:batchPaymentDate>"
				+ "<gx:batchPeriodStart>2025-07-01</gx:batchPeriodStart><gx:batchPeriodEnd>2025-07-14</gx:batchPeriodEnd><gx:batchType>stp2</gx:batchType></gx:batch></gx:transaction>"))
				.getTransactionArrayList().get(0).getBatchIdentifier();
		Transaction t = PayrollJobsTest.postedFromTheBatchPage(sc, "fxml/BatchPaySlipEditSTP2.fxml", batchId, employeeId,
				PayrollJobsTest.line(PayrollJobsTest.WAGES, PayrollJobsTest.GROSS_TAXABLE_WAGES, 1976.0));
		// The first pass types PS-7 and saves; the second saves without typing, and the number
		// must survive it.
		for (String typed : new String[] { "PS-7", null }) {
			// reopened from the batch: the number typed before shows, and saving again keeps it
			BatchPaySlipEditSTP2Controller page = page("BatchPaySlipEditSTP2.fxml", "batchIdentifier", batchId, "transactionNumber", t.getTransactionNumber());
			BusinessMessageTest.onFx(() -> {
				if (typed != null) page.paySlipController.documentNumber.setZalrotroElementValue(typed);
				page.saveTransaction("posted");
				return null;
			});
		}
		// The batch's first transaction must still carry the typed number after both saves.
		assertEquals("PS-7", api.getTransactionsByBatchConst(batchId).get(0).getDocumentNumber());
		// the page shown again for a new pay slip of the batch starts without that number
		BatchPaySlipEditSTP2Controller page = page("BatchPaySlipEditSTP2.fxml", "batchIdentifier", batchId, "transactionNumber", t.getTransactionNumber());
		BusinessMessageTest.onFx(() -> {
			// Loading the same page object again with only the batch identifier, and no
			// transaction number, must clear the number shown before.
			page.loadPage(sc, Map.of("batchIdentifier", batchId));
			page.displayPageE();
			return null;
		});
		assertNull(page.paySlipController.documentNumber.getZalrotroElementValue());
	}

	@Test
	void typingANameWithASpaceKeepsTheEmployeeChosen() throws Exception {
		// The widget is tested alone in its own stage, without a business file.
		ZalrotroLabelComboAutocompleteVertical combo = BusinessMessageTest.onFx(() -> {
			ZalrotroLabelComboAutocompleteVertical c = new ZalrotroLabelComboAutocompleteVertical();
			c.setItems(FXCollections.observableArrayList(new Pair<String, String>("e1", "Bob Worker"), new Pair<String, String>("e2", "Amy Helper")));
			Stage stage = new Stage();
			stage.setScene(new Scene(c, 400, 300));
			stage.show();
			return c;
		});
		String value = BusinessMessageTest.onFx(() -> {
			// The inner ComboBox is found by its style class.
			ComboBox<?> box = (ComboBox<?>) combo.lookup(".combo-box");
			box.requestFocus();
			box.getEditor().setText("Bob");
			// the list is open with "Bob Worker" highlighted; Space goes to it, then is typed
			ListView<?> list = (ListView<?>) ((ComboBoxListViewSkin<?>) box.getSkin()).getPopupContent();
			// Focuses the first item, "Bob Worker", as if it were highlighted.
			list.getFocusModel().focus(0);
			// Space pressed on the list must not choose the focused employee, so the value must
			// stay null.
			KeyEvent.fireEvent(list, new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
			String v = combo.getZalrotroElementValue();
			// The popup is hidden and the stage closed before returning.
			box.hide();
			((Stage) box.getScene().getWindow()).close();
			return v;
		});
		assertNull(value, "Space picked the highlighted employee in the middle of the name");
	}

	@Test
	void aTimeSheetLineStartingAtMidnightTakesItsHours() throws Exception {
		LocalTime[] ends = BusinessMessageTest.onFx(() -> {
			ZalrotroStartEndDateTimeHorizontal times = new ZalrotroStartEndDateTimeHorizontal();
			// Shows a line with a start and end time, then reuses the same widget for the next
			// line.
			times.setStartEndDateTime(LocalDateTime.of(2026, 11, 2, 9, 0), LocalDateTime.of(2026, 11, 2, 17, 0));
			// the next line has a start date only, as a line of 8 hours on 3 November is stored
			times.setStartEndDateTime(LocalDateTime.of(2026, 11, 3, 0, 0), null);
			// The end time from the line shown before must be cleared.
			LocalTime before = times.getEndTime();
			// Eight hours from a midnight start gives an end time of 8:00.
			times.setQuantity(8.0);
			return new LocalTime[] { before, times.getEndTime() };
		});
		assertNull(ends[0], "the end time of the line shown before stayed");
		assertEquals(LocalTime.of(8, 0), ends[1]);
	}

	@Test
	void aSavedTimeSheetLineKeepsItsHoursAndBreak() throws Exception {
		Object[] shown = BusinessMessageTest.onFx(() -> {
			PaySlipTimeSheetLineEditController typed = new PaySlipTimeSheetLineEditController();
			// The VBox constructor wires the controller to its widgets; the VBox itself is not
			// kept.
			new PaySlipTimeSheetLineEditVBox(typed);
			// From 0:00 to 7:15 with a quantity of 7 hours, the 15 minutes left over are the
			// break.
			typed.setStartEndDateTime(LocalDateTime.of(2026, 9, 15, 0, 0), LocalDateTime.of(2026, 9, 15, 7, 15));
			typed.setQuantity(7.0);
			// the line as the pay slip writes it out when posted, and reads it back when reopened
			org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Writes the line into the empty DOM document, then reads it back through its document
			// element, as posting and reopening do.
			typed.buildZalrotroXBRL(doc, null);
			TransactionLine tl = new TransactionLine();
			tl.loadDocumentElement(doc, doc.getDocumentElement());
			PaySlipTimeSheetLineEditController reopened = new PaySlipTimeSheetLineEditController();
			new PaySlipTimeSheetLineEditVBox(reopened);
			reopened.setTransactionLine(tl);
			// The start and end controller sits in a private field of the widget, so it is read by
			// reflection.
			java.lang.reflect.Field f = au.com.zalrotro.widget.ZalrotroNCHBox.class.getDeclaredField("controller");
			f.setAccessible(true);
			ZalrotroStartEndDateTimeController times = (ZalrotroStartEndDateTimeController) f.get(reopened.startEndDateTime);
			return new Object[] { reopened.getQuantity(), times.getBreakLocalTime() };
		});
		// The reopened line must show 7 hours and the 0:15 break.
		assertEquals(7.0, shown[0]);
		assertEquals(LocalTime.of(0, 15), shown[1]);
	}
}
