package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.time.LocalDate;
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

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;

import com.sun.net.httpserver.HttpServer;

/**
 * The payroll pages (STP lodge, super contribution, payee, payroll summary detail, the employee
 * drop-down) as SceneController.displayPage shows them, on a business file with a pay run.
 */
public class PayrollPagesTest {
	static HttpServer server;

	@TempDir
	Path dir;

	File csv;
	Parent root;
	FAS3Desktop.SceneController sc;
	ZalrotroAPI api;

	@BeforeAll
	static void start() throws Exception {
		BusinessMessageTest.startToolkit();
		// the pages shown here close again, and the toolkit must outlive them
		Platform.setImplicitExit(false);
		server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	/** An unlocked identity whose file dialogs answer csv, on the payroll business file. */
	void openBusiness() throws Exception {
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		csv = dir.resolve("SuperContribution.csv").toFile();
		sc = BusinessMessageTest.onFx(() -> app.new SceneController(new Stage()) {
			@Override
			public File writeOpenCsvFile(String defaultName) {
				return csv;
			}
		});
		PayrollJobsTest jobs = new PayrollJobsTest();
		jobs.dir = dir.toFile();
		api = jobs.businessFile();
		sc.zalrotroAPI = api;
	}

	/** The page as SceneController.displayPage shows it: the view, loadPage, displayPageE. */
	@SuppressWarnings("unchecked")
	<T extends ZalrotroRootController> T page(String view, String... params) throws Exception {
		return BusinessMessageTest.onFx(() -> {
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + view));
			root = fl.load();
			// the skins put scroll pane and titled pane contents into the tree, as on screen
			new Scene(root);
			root.applyCss();
			T page = fl.getController();
			Map<String, String> p = new HashMap<String, String>();
			for (int i = 0; i < params.length; i += 2) {
				p.put(params[i], params[i + 1]);
			}
			page.loadPage(sc, p);
			page.displayPageE();
			return page;
		});
	}

	static void invoke(Object page, Class<?> c, String method) throws Exception {
		Method m = c.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(page);
	}

	/** The super contribution generated from the pay run, as Generate on the list page makes it. */
	String superContribution() throws Exception {
		PayrollJobsTest.payRun(api, 278, 312);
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
			page.saveSAFFFile();
			return null;
		});
		String shown = "";
		for (int i = 0; i < 100 && !shown.startsWith("Error") && !shown.equals("Saved"); i++) {
			Thread.sleep(100);
			shown = BusinessMessageTest.onFx(() -> String.valueOf(page.error_message.getText()));
		}
		assertTrue(shown.startsWith("Error, no employee name is set"), shown);
		assertFalse(csv.exists(), "the file was kept without the member in error");
	}

	@Test
	void anEditedPayeeIsSavedUnderItsOwnIdentifier() throws Exception {
		openBusiness();
		String scId = superContribution();
		String payeeId = null;
		for (Transaction t : api.getCounterpartySuperContributionTransactionList(scId).getTransactionArrayList()) {
			if (t.getCounterpartySuperContribution() != null) {
				payeeId = t.getCounterpartySuperContribution().getSuperContributionPayeeIdentifier();
			}
		}
		SuperContributionPayeeEditController page = page("SuperContributionPayeeEdit.fxml", "superContributionPayeeIdentifier", payeeId);
		BusinessMessageTest.onFx(() -> {
			TaxReturnPageTest.field(root, "paymentReference").setZalrotroElementValue("REF88");
			invoke(page, SuperContributionPayeeEditController.class, "saveSuperContributionPayee");
			return null;
		});
		String reference = null;
		for (int i = 0; i < 100 && reference == null; i++) {
			Thread.sleep(100);
			reference = api.getSuperContributionPayeeTransaction(payeeId).getSuperContributionPayee().getSuperContributionPayeePaymentInstruction().getPaymentReference();
		}
		assertEquals("REF88", reference);
		assertEquals(1, api.getZalrotroTrnXBRLSuperContributionPayee().getTransactionArrayList().size());
		Thread.sleep(500);
		assertEquals("Saved", BusinessMessageTest.onFx(() -> page.error_message.getText()));
	}

	@Test
	void payrollSummaryDetailShowsNoNullAccountAndOpensItsPaySlips() throws Exception {
		openBusiness();
		PayrollJobsTest.payRun(api, 278, 312);
		PayrollSummaryProvisionDetailController page = page("PayrollSummaryProvisionDetail.fxml", "provisionIdentifier", PayrollJobsTest.PAYG_WITHHELD,
				"fromDate", "2025-07-01", "toDate", "2026-06-30");
		String accounts = BusinessMessageTest.onFx(() -> {
			Stage stage = new Stage();
			stage.setScene(root.getScene());
			stage.show();
			StringBuilder b = new StringBuilder();
			for (Node n : stage.getScene().getRoot().lookupAll(".table-cell")) {
				if (((TableCell<?, ?>) n).getTableColumn() == page.accountNameColumn && ((TableCell<?, ?>) n).getText() != null) {
					b.append(((TableCell<?, ?>) n).getText());
				}
			}
			stage.close();
			return b.toString();
		});
		assertEquals("", accounts);
		// the pay slip views the drill-down opens for this report
		for (String view : new String[] { "TransactionEditPaySlip.fxml", "TransactionEditPaySlipSTP2.fxml" }) {
			Object controller = BusinessMessageTest.onFx(() -> {
				FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + page.getFXMLPrefix() + view));
				fl.load();
				return fl.getController();
			});
			assertTrue(controller instanceof BatchPaySlipEditController, view);
		}
	}

	@Test
	void typingANameWithASpaceKeepsTheEmployeeChosen() throws Exception {
		ZalrotroLabelComboAutocompleteVertical combo = BusinessMessageTest.onFx(() -> {
			ZalrotroLabelComboAutocompleteVertical c = new ZalrotroLabelComboAutocompleteVertical();
			c.setItems(FXCollections.observableArrayList(new Pair<String, String>("e1", "Bob Worker"), new Pair<String, String>("e2", "Amy Helper")));
			Stage stage = new Stage();
			stage.setScene(new Scene(c, 400, 300));
			stage.show();
			return c;
		});
		String value = BusinessMessageTest.onFx(() -> {
			ComboBox<?> box = (ComboBox<?>) combo.lookup(".combo-box");
			box.requestFocus();
			box.getEditor().setText("Bob");
			// the list is open with "Bob Worker" highlighted; Space goes to it, then is typed
			ListView<?> list = (ListView<?>) ((ComboBoxListViewSkin<?>) box.getSkin()).getPopupContent();
			list.getFocusModel().focus(0);
			KeyEvent.fireEvent(list, new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
			String v = combo.getZalrotroElementValue();
			box.hide();
			((Stage) box.getScene().getWindow()).close();
			return v;
		});
		assertNull(value, "Space picked the highlighted employee in the middle of the name");
	}
}
