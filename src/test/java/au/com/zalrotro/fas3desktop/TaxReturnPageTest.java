/*
 * Drives the tax return screens through their FXML controllers on the JavaFX thread. openBusiness
 * builds what a page needs: an unlocked identity, a keystore with one machine credential, a
 * business file holding the ABN and TFN, and a SceneController whose API points at that file.
 * openReturn and openList then load pages the same way the application does. Recursive helpers
 * walk the scene graph to find input boxes by element name, by kind or by button text. The tests
 * type values, save, reopen and compare, or read computed totals. Every page call runs inside
 * BusinessMessageTest.onFx, because the controllers and their nodes must be touched on the FX
 * thread.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;
import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelText;

/**
 * The tax return jobs through the program's own page controllers (TaxReturnTaxReturn.fxml and
 * TaxReturnList.fxml) on a business file opened with an unlocked identity.
 */
public class TaxReturnPageTest {

	/**
	 * The lodge test uses this ABN as well; the prelodge test changes its last digit to get one
	 * the page rejects.
	 */
	static final String VALID_ABN = "51824753556";

	/**
	 * JUnit fills this per test; TaxReturnLodgeTest sets it by hand because it creates the object
	 * itself.
	 */
	@TempDir
	Path dir;

	/**
	 * openBusiness sets this, and openReturn and openList need it already set.
	 */
	FAS3Desktop.SceneController sc;

	@BeforeAll
	static void startToolkit() {
		BusinessMessageTest.startToolkit();
	}

	/** An unlocked identity, its machine credential store, and a business file with the ABN and a TFN. */
	void openBusiness(String abn) throws Exception {
		// Identity setup is borrowed from BusinessMessageTest and uses the same directory, so all
		// files end up together.
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		ZalrotroAUSKey gak = new ZalrotroAUSKey();
		FAS3Desktop app = identity.unlockedIdentity(gak, "Secret12");
		File keystore = dir.resolve("keystore.xml").toFile();
		// The keystore holds credential ABRD:1 for the business ABN with password credpass, which
		// are the values the prelodge and lodge tests send.
		stubs.MakeKeystore.main(new String[] { keystore.getPath(), "ABRD:1", "Test Pty Ltd", abn, "credpass" });
		// The wrapper gets a new key loaded from that keystore for lodging, while gak stays the
		// unlocked identity used for the file.
		app.zalrotroAUSKeyWrapper.zalrotroAUSKey = new ZalrotroAUSKey();
		app.zalrotroAUSKeyWrapper.zalrotroAUSKey.loadAUSKey(keystore.getPath());
		// The Stage is created on the FX thread, because JavaFX requires windows to be made there.
		sc = BusinessMessageTest.onFx(() -> app.new SceneController(new Stage()));
		ZalrotroFile zf = new ZalrotroFile("Ann Lee");
		zf.createFile(dir.resolve("MyBusiness.fas").toFile(), null, false);
		// The file's certificate list holds the identity's public key, the same identity that the
		// API on the next line is built with.
		zf.createZalrotroCertificateList(gak.getPublicKeyPEM().getBytes());
		ZalrotroAPI api = new ZalrotroFileAPI(zf, gak, sc.getFASIdentityProfile(), app.zalrotroAUSKeyWrapper);
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initBusiness();
		// The business master file gets the legal name, ABN and TFN before saving; the prelodge
		// test relies on the ABN stored here.
		BusinessMasterFile bmf = gx.getBusiness().getOrAddBusinessMasterFile();
		bmf.setBusinessLegalName("Test Pty Ltd");
		bmf.setBusinessABN(abn);
		bmf.setBusinessTFN("123456782");
		api.saveBusiness(gx);
		// The API is attached last, after the business has been saved through it.
		sc.zalrotroAPI = api;
	}

	/** The page as SceneController.displayPage shows it: the view, loadPage, displayPageE. */
	TaxReturnTaxReturnController openReturn(String type, String number) throws Exception {
		FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TaxReturnTaxReturn.fxml"));
		// load must run before getController, which returns null until the FXML has been loaded.
		fl.load();
		TaxReturnTaxReturnController page = fl.getController();
		Map<String, String> params = new HashMap<String, String>();
		params.put("taxReturnType", type);
		// With no number the page starts a new return; with a number it opens the saved one.
		if (number != null) {
			params.put("taxReturnNumber", number);
		}
		page.loadPage(sc, params);
		page.displayPageE();
		return page;
	}

	TaxReturnListController openList() throws Exception {
		FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TaxReturnList.fxml"));
		fl.load();
		TaxReturnListController list = fl.getController();
		// The list takes no parameters and shows every return in the business file.
		list.loadPage(sc, new HashMap<String, String>());
		list.displayPageE();
		return list;
	}

	@SuppressWarnings("unchecked")
	static TableView<TaxReturnListController.ScheduleItem> table(TaxReturnListController list) throws Exception {
		// The table field is private, so reflection is used to read it.
		Field f = TaxReturnListController.class.getDeclaredField("taxReturnTable");
		f.setAccessible(true);
		return (TableView<TaxReturnListController.ScheduleItem>) f.get(list);
	}

	static void invoke(Object page, String method) throws Exception {
		// getDeclaredMethod finds only methods declared on the controller's own class, with no
		// arguments, and setAccessible lets private ones be called.
		Method m = page.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(page);
	}

	/** The amount boxes of the form on screen, in the order the form shows them. */
	static List<ZalrotroLabelAbstractPane> amounts(Node n, List<ZalrotroLabelAbstractPane> found) {
		// Only number boxes with no fixed value and an editable text field are kept, so computed
		// and fixed amounts are left out.
		if ((n instanceof ZalrotroLabelZeroDecimalNumber || n instanceof ZalrotroLabelTwoDecimalNumber)
				&& ((ZalrotroLabelAbstractPane) n).getZalrotroElementImmutableValue() == null
				&& ((ZalrotroLabelAbstractPane) n).getControl() instanceof TextField
				&& ((TextField) ((ZalrotroLabelAbstractPane) n).getControl()).isEditable()) {
			found.add((ZalrotroLabelAbstractPane) n);
		}
		// The walk is depth first and adds a parent before its children, which puts the list in
		// the form's order.
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				amounts(c, found);
			}
		}
		return found;
	}

	static ZalrotroLabelAbstractPane field(Node n, String elementName) {
		// Returns the first pane in depth-first order whose element name matches, or null if none
		// does.
		if (n instanceof ZalrotroLabelAbstractPane && elementName.equals(((ZalrotroLabelAbstractPane) n).getZalrotroElementName())) {
			return (ZalrotroLabelAbstractPane) n;
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				ZalrotroLabelAbstractPane f = field(c, elementName);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	void newReturnIsSavedListedClonedAndCopiedForward() throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			// Type ctr0015 with no number opens a new company return.
			TaxReturnTaxReturnController page = openReturn("ctr0015", null);
			field(page.schedulePlaceholder, "Income.Exempt.Amount").setZalrotroElementValue("1500");
			page.saveTaxReturn();
			// The first return saved in a new business file gets number 1.
			assertEquals("1", page.taxReturnNumberLabel.getZalrotroElementValue());

			TaxReturnListController list = openList();
			TaxReturnListController.ScheduleItem first = table(list).getItems().get(0);
			assertEquals("1", first.getTaxReturnNumber());
			// The list shows Created with a capital letter, while the stored status in the
			// prelodge test is lowercase.
			assertEquals("Created", first.getTaxReturnStatus());
			table(list).getSelectionModel().select(0);
			invoke(list, "cloneTaxReturn");
			// Row 0 is selected again so that copy forward acts on return 1 and not on the clone.
			table(list).getSelectionModel().select(0);
			invoke(list, "copyForwardTaxReturn");
			TaxReturnListController.ScheduleItem copied = table(list).getItems().get(2);
			// The clone becomes return 2 in row 1 and the copy becomes return 3 in row 2.
			assertEquals("2", table(list).getItems().get(1).getTaxReturnNumber());
			assertEquals("3", copied.getTaxReturnNumber());
			assertEquals("2025", copied.getYear());

			// The copied return opens as the next form, ctr0016, and must still hold the 1500 from
			// return 1.
			TaxReturnTaxReturnController forward = openReturn("ctr0016", "3");
			assertNotNull(forward.taxReturn.getCTR0016());
			assertEquals("1500", field(forward.schedulePlaceholder, "Income.Exempt.Amount").getZalrotroElementValue());
			return null;
		});
	}

	@Test
	void scheduleIsAddedSavedAndDeleted() throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn("ctr0015", null);
			// Opening ls0006 puts the schedule's form in the placeholder, so the first amount box
			// found belongs to the schedule.
			page.displaySchedule("ls0006");
			amounts(page.schedulePlaceholder, new ArrayList<>()).get(0).setZalrotroElementValue("300");
			page.saveTaxReturn();
			String number = page.taxReturnNumberLabel.getZalrotroElementValue();

			TaxReturnTaxReturnController again = openReturn("ctr0015", number);
			assertNotNull(again.taxReturn.getLS0006());
			// On reopen, displayScheduleE is given the saved schedule so its stored value is
			// shown.
			again.displayScheduleE(again.taxReturn.getLS0006());
			assertEquals("300", amounts(again.schedulePlaceholder, new ArrayList<>()).get(0).getZalrotroElementValue());
			again.deleteThisSchedule();

			// Reopening after the delete must show that the saved return no longer has the
			// schedule.
			assertNull(openReturn("ctr0015", number).taxReturn.getLS0006());
			return null;
		});
	}

	@Test
	void prelodgeRefusesAnInvalidBusinessAbnWithItsOwnMessage() throws Exception {
		// Compared with VALID_ABN only the last digit changes, and the page rejects this ABN.
		openBusiness("51824753557");
		TaxReturnTaxReturnController page = BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController p = openReturn("trt0007", null);
			// The return is saved first so there is a stored return to prelodge.
			p.saveTaxReturn();
			p.ausKeyCombo.setZalrotroElementValue("ABRD:1");
			p.password.setZalrotroElementValue("credpass");
			p.prelodgeTaxReturn();
			return p;
		});
		// the page shows its messages through Platform.runLater
		assertEquals("Error, business ABN is invalid", BusinessMessageTest.onFx(() -> page.error_message.getText()));
		// The failed prelodge must leave the status at created.
		assertEquals("created", page.taxReturn.getTaxReturnStatus());
	}

	@Test
	void repeatingRowIsSavedAndFoundAgain() throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn("trt0013", null);
			// Firing the button adds a statement row, so the name field on the next lines exists.
			button(page.schedulePlaceholder, "Add statement of distribution").fire();
			String name = "NonIndividualNameDetailsOrganisationNameDetailsOrganisationalNameT";
			field(page.schedulePlaceholder, name).setZalrotroElementValue("Beneficiary Pty Ltd");
			page.saveTaxReturn();

			TaxReturnTaxReturnController again = openReturn("trt0013", page.taxReturnNumberLabel.getZalrotroElementValue());
			assertEquals("Beneficiary Pty Ltd", field(again.schedulePlaceholder, name).getZalrotroElementValue());
			return null;
		});
	}

	/**
	 * Royalty expenses of 100 (primary production) and 50 (non-primary production) show and save
	 * the total royalty expenses, 150, on the 2018-2024 partnership and 2018-2023 trust returns that sum them.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "ptr0007", "ptr0008", "ptr0009", "ptr0010", "ptr0011", "ptr0012", "trt0007", "trt0008", "trt0009", "trt0010", "trt0011" })
	void royaltyExpensesTotalIsShownAndSaved(String type) throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn(type, null);
			((TextField) field(page.schedulePlaceholder, "Expense.Royalties.Amount.JAUS.Prim").getControl()).setText("100");
			((TextField) field(page.schedulePlaceholder, "Expense.Royalties.Amount.JAUS.NonPrim").getControl()).setText("50");
			// 100 and 50 give a total of 150.
			assertEquals("150", field(page.schedulePlaceholder, "Expense.Royalties.Amount.JAUS").getZalrotroElementValue(), type);
			page.saveTaxReturn();

			TaxReturnTaxReturnController again = openReturn(type, page.taxReturnNumberLabel.getZalrotroElementValue());
			// The reopened return must show the saved total, not one worked out again from empty
			// boxes.
			assertEquals("150", field(again.schedulePlaceholder, "Expense.Royalties.Amount.JAUS").getZalrotroElementValue(), type);
			return null;
		});
	}

	/** The 2018 depreciation pair, which the 2020-2024 partnership and 2020-2023 trust returns don't sum, is not shown on them. */
	@ParameterizedTest
	@ValueSource(strings = { "ptr0008", "ptr0009", "ptr0010", "ptr0011", "ptr0012", "trt0008", "trt0009", "trt0010", "trt0011" })
	void unsummedDepreciationPairIsNotShown(String type) throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn(type, null);
			// isVisible on the pane being false means the field is in the form but hidden.
			assertFalse(field(page.schedulePlaceholder, "Expense.DepreciationandAmortisation.Amount.JAUS.Prim").isVisible(), type);
			assertFalse(field(page.schedulePlaceholder, "Expense.DepreciationandAmortisation.Amount.JAUS.NonPrim").isVisible(), type);
			return null;
		});
	}

	/**
	 * Bad debts of 40 (primary production) and 5 (non-primary production), and opening stock of
	 * 1000 and 2000, show and save the totals 45 and 3000 on the 2018 and 2024 individual returns.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "iitr0005", "iitr0011" })
	void businessItemTotalsAreShownAndSaved(String type) throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn(type, null);
			((TextField) field(page.schedulePlaceholder, "Expense.Operating.BadDebts.Amount.PP").getControl()).setText("40");
			((TextField) field(page.schedulePlaceholder, "Expense.Operating.BadDebts.Amount.NPP").getControl()).setText("5");
			((TextField) field(page.schedulePlaceholder, "Assets.OpeningStock.Amount.INSTANT.PP").getControl()).setText("1000");
			((TextField) field(page.schedulePlaceholder, "Assets.OpeningStock.Amount.INSTANT.NPP").getControl()).setText("2000");
			// 40 and 5 give 45, and 1000 and 2000 give 3000, both read back as whole-number text.
			assertEquals("45", field(page.schedulePlaceholder, "Expense.Operating.BadDebts.Amount").getZalrotroElementValue(), type);
			assertEquals("3000", field(page.schedulePlaceholder, "Assets.OpeningStock.Amount.INSTANT").getZalrotroElementValue(), type);
			page.saveTaxReturn();

			TaxReturnTaxReturnController again = openReturn(type, page.taxReturnNumberLabel.getZalrotroElementValue());
			assertEquals("45", field(again.schedulePlaceholder, "Expense.Operating.BadDebts.Amount").getZalrotroElementValue(), type);
			assertEquals("3000", field(again.schedulePlaceholder, "Assets.OpeningStock.Amount.INSTANT").getZalrotroElementValue(), type);
			return null;
		});
	}

	static Button button(Node n, String text) {
		// Returns the first Button in depth-first order whose text matches exactly, or null if
		// none does.
		if (n instanceof Button && text.equals(((Button) n).getText())) {
			return (Button) n;
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				Button b = button(c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The box a user types into on the form: an input amount, else (forms without amounts) a text box. */
	static ZalrotroLabelAbstractPane inputBox(Node form) {
		List<ZalrotroLabelAbstractPane> boxes = amounts(form, new ArrayList<>());
		for (ZalrotroLabelAbstractPane b : boxes) {
			// the individual returns from 2022 compute their first amounts from the income schedule
			if ("Assets.ClosingStock.Amount.INSTANT.PP".equals(b.getZalrotroElementName())) {
				return b;
			}
		}
		if (boxes.size() > 0) {
			return boxes.get(0);
		}
		List<ZalrotroLabelAbstractPane> texts = texts(form, new ArrayList<>());
		// If there are no amount or text boxes it falls back to the combo, which can be null when
		// the form has none.
		return texts.isEmpty() ? combo(form) : texts.get(0);
	}

	/** A form whose only input is a code picker (the interposed entity election). */
	static ZalrotroLabelBlankNoYesCombo combo(Node n) {
		// Returns the first combo in depth-first order, or null.
		if (n instanceof ZalrotroLabelBlankNoYesCombo) {
			return (ZalrotroLabelBlankNoYesCombo) n;
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				ZalrotroLabelBlankNoYesCombo b = combo(c);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static List<ZalrotroLabelAbstractPane> texts(Node n, List<ZalrotroLabelAbstractPane> found) {
		// The class must match exactly, so subclasses of the text pane are not counted, and boxes
		// holding a fixed value are skipped.
		if (n.getClass() == ZalrotroLabelText.class && ((ZalrotroLabelText) n).getZalrotroElementImmutableValue() == null) {
			found.add((ZalrotroLabelAbstractPane) n);
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				texts(c, found);
			}
		}
		return found;
	}

	/**
	 * Every return type the page offers: a letter refused by an amount box, a typed value saved
	 * through the page and found again when the return is reopened from the business file.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "iitr0005", "iitr0006", "iitr0007", "iitr0008", "iitr0009", "iitr0010", "iitr0011", "iitr0012", "iitr0013",
			"ctr0009", "ctr0010", "ctr0011", "ctr0012", "ctr0013", "ctr0014", "ctr0015", "ctr0016", "ctr0017",
			"ptr0007", "ptr0007_2019", "ptr0008", "ptr0009", "ptr0010", "ptr0011", "ptr0012", "ptr0013", "ptr0013_2026",
			"trt0007", "trt0007_2019", "trt0008", "trt0009", "trt0010", "trt0011", "trt0012", "trt0013", "trt0014",
			"smsf0008", "smsf0009", "smsf0010", "smsf0011", "smsf0011_2022", "smsf0012", "smsf0013", "smsf0014", "smsf0015",
			"dis0003", "iee0003", "iee0004", "cgnft0002", "fter0002", "fter0003" })
	void everyReturnTypeKeepsATypedValue(String type) throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn(type, null);
			ZalrotroLabelAbstractPane box = inputBox(page.schedulePlaceholder);
			String name = box.getZalrotroElementName();
			if (box instanceof ZalrotroLabelZeroDecimalNumber || box instanceof ZalrotroLabelTwoDecimalNumber) {
				((TextField) box.getControl()).setText("12a");
				assertEquals("", ((TextField) box.getControl()).getText(), type + " took a letter in " + name);
				box.setZalrotroElementValue("123");
			} else if (box instanceof ZalrotroLabelBlankNoYesCombo) {
				((ComboBox<?>) box.getControl()).getSelectionModel().selectLast();
			} else {
				box.setZalrotroElementValue("Test");
			}
			// The expected value is read back from the box, so the check compares the value as the
			// box stores it, such as a combo's code.
			String typed = box.getZalrotroElementValue();
			page.saveTaxReturn();
			String number = page.taxReturnNumberLabel.getZalrotroElementValue();
			// A null number means the save failed, and the error label says why.
			assertNotNull(number, type + ": " + page.error_message.getText());

			TaxReturnTaxReturnController again = openReturn(type, number);
			assertEquals(typed, field(again.schedulePlaceholder, name).getZalrotroElementValue(), type + " " + name);
			return null;
		});
	}

	/**
	 * A base rate credit union (industry 62230) with a taxable income of 149,999 pays what the
	 * flat rate gives at 150,000: 26% (39,000.00) in 2021 and 25% (37,500.00) from 2022.
	 */
	@ParameterizedTest
	@CsvSource({ "ctr0012, 39000.00", "ctr0013, 37500.00" })
	void companyTaxShadeInMeetsTheFlatRate(String type, String tax) throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn(type, null);
			// Industry code, base rate entity election and taxable income are set in turn; the tax
			// is read straight away, without saving.
			field(page.schedulePlaceholder, "OrganisationDetails.OrganisationIndustry2006Extended.Code").setZalrotroElementValue("62230");
			field(page.schedulePlaceholder, "Elections.BaseRateEntityElection.Indicator").setZalrotroElementValue("true");
			field(page.schedulePlaceholder, "Income.Taxable.Amount").setZalrotroElementValue("149999");
			assertEquals(tax, field(page.schedulePlaceholder, "IncomeTax.TotalTaxOnTaxableIncome.Amount").getZalrotroElementValue(), type);
			return null;
		});
	}

	/** An entity turnover of 3,000,000,000 is the aggregated turnover of the 2018 R&D schedule. */
	@Test
	void researchScheduleAggregatesATurnoverOverThreeBillion() throws Exception {
		openBusiness(VALID_ABN);
		BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = openReturn("ctr0009", null);
			page.displaySchedule("rdtis0003");
			// 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so it has to come through
			// unchanged at a size an int cannot hold.
			field(page.schedulePlaceholder, "Income.Turnover.Amount").setZalrotroElementValue("3000000000");
			assertEquals("3000000000", field(page.schedulePlaceholder, "Income.AggregatedTurnover.Amount").getZalrotroElementValue());
			return null;
		});
	}
}
