package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;

/**
 * The home office jobs through the program's own pages on a business file whose ledger
 * runs from 1 July 2021 to 30 June 2022, when weekly hours still count.
 */
public class HomeOfficePagesTest {

	@TempDir
	Path dir;

	FAS3Desktop.SceneController sc;
	/** The page each displayPage call asked for, with its parameters. */
	final Map<String, Map<String, String>> shown = new HashMap<>();
	/** The file the program last opened for the user. */
	File opened;

	@BeforeAll
	static void startToolkit() {
		BusinessMessageTest.startToolkit();
	}

	void openBusiness() throws Exception {
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		FAS3Desktop app = identity.unlockedIdentity(new ZalrotroAUSKey(), "Secret12");
		sc = BusinessMessageTest.onFx(() -> app.new SceneController(new Stage()) {
			@Override
			public void displayPage(String fxmlFile, Map<String, String> params) {
				shown.put(fxmlFile, params);
			}

			@Override
			public File writeOpenPdfFile(String defaultName) {
				return new File(dir.toFile(), defaultName + ".pdf");
			}

			@Override
			public void desktopOpen(File file) {
				opened = file;
			}
		});
		sc.zalrotroAPI = BookkeepingJobsTest.newBusinessFile(new File(dir.toFile(), "b.fas"));
		sc.zalrotroAPI.saveBusiness(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:businessMasterFile>"
				+ "<gx:businessLegalName>Verify Trading Pty Ltd</gx:businessLegalName>"
				+ "<gx:ledgerStartDate>2021-07-01</gx:ledgerStartDate><gx:ledgerEndDate>2022-06-30</gx:ledgerEndDate>"
				+ "</gx:businessMasterFile></gx:business></gx:zalrotro>"));
	}

	<T extends ZalrotroAbstractController> T open(String view, String homeOfficeIdentifier) throws Exception {
		FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + view));
		fl.load();
		T page = fl.getController();
		Map<String, String> params = new HashMap<>();
		if (homeOfficeIdentifier != null) {
			params.put("homeOfficeIdentifier", homeOfficeIdentifier);
		}
		page.loadPage(sc, params);
		page.displayPageE();
		return page;
	}

	/** The page's field of that fx:id. */
	static ZalrotroLabelAbstractPane box(Object page, String name) throws Exception {
		Field f = page.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (ZalrotroLabelAbstractPane) f.get(page);
	}

	static void set(ZalrotroFormController page, String elementName, String value) {
		TaxReturnPageTest.field((Parent) page.getZalrotroPane(), elementName).setZalrotroElementValue(value);
	}

	/** A home office of the ledger year, 10 hours a week with 2 weeks unused, saved on its page with a payment. */
	String saveHomeOffice() throws Exception {
		String expenses = BookkeepingJobsTest.account(sc.zalrotroAPI, "General expenses");
		HomeOfficeEditController saved = BusinessMessageTest.onFx(() -> {
			HomeOfficeEditController page = open("HomeOfficeEdit.fxml", null);
			set(page, "addressLocality", "Ballarat");
			set(page, "homeOfficeStartDate", "2021-07-01");
			set(page, "homeOfficeEndDate", "2022-06-30");
			box(page, "homeOfficeHoursUsagePerWeek").setZalrotroElementValue("10");
			box(page, "homeOfficeWeeksUnused").setZalrotroElementValue("2");
			assertEquals("501.43", box(page, "homeOfficeTotalHoursUsage").getZalrotroElementValue());
			Field account = HomeOfficeEditController.class.getDeclaredField("expenseAccount");
			account.setAccessible(true);
			((ZalrotroLabelComboAutocompleteVertical) account.get(page)).setZalrotroElementValue(expenses);
			TaxReturnPageTest.invoke(page, "saveHomeOffice");
			return page;
		});
		// the page's messages are posted to the FX thread after the save
		assertEquals("Saved", BusinessMessageTest.onFx(() -> saved.error_message.getText()));
		return sc.zalrotroAPI.getZalrotroTrnXBRLHomeOffice().getBusiness().getTransaction(0).getHomeOfficeIdentifier();
	}

	// The hours typed on the page are there when it is opened again
	@Test
	void theHoursOfASavedHomeOfficeShowWhenItIsReopened() throws Exception {
		openBusiness();
		String id = saveHomeOffice();
		HomeOfficeEditController page = BusinessMessageTest.onFx(() -> open("HomeOfficeEdit.fxml", id));
		BusinessMessageTest.onFx(() -> {
			assertEquals("10.00", box(page, "homeOfficeHoursUsagePerWeek").getZalrotroElementValue());
			assertEquals("2.00", box(page, "homeOfficeWeeksUnused").getZalrotroElementValue());
			assertEquals("501.43", box(page, "homeOfficeTotalHoursUsage").getZalrotroElementValue());
			assertEquals("260.74", box(page, "calculatedAmount").getZalrotroElementValue());
			assertTrue(page.error_message.getText() == null || !page.error_message.getText().startsWith("Error"), page.error_message.getText());
			return null;
		});
	}

	// New transaction on a home office's transactions opens the edit page for that home office
	@Test
	void newTransactionOfAHomeOfficeOpensItsEditPage() throws Exception {
		openBusiness();
		String id = saveHomeOffice();
		BusinessMessageTest.onFx(() -> {
			TransactionsLineTableHomeOfficeController list = open("TransactionsLineTableHomeOffice.fxml", id);
			TaxReturnPageTest.invoke(list, "addTransaction");
			Map<String, String> params = shown.get("TransactionEditHomeOffice.fxml");
			assertNotNull(params, shown.toString());
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TransactionEditHomeOffice.fxml"));
			fl.load();
			TransactionEditHomeOfficeController edit = fl.getController();
			edit.loadPage(sc, params);
			assertEquals(id, edit.homeOfficeIdentifier);
			return null;
		});
	}

	// A home office with no payment is deleted from the file from the list page
	@Test
	void aDeletedHomeOfficeIsGoneFromTheFile() throws Exception {
		openBusiness();
		sc.zalrotroAPI.saveHomeOffice(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:transaction><gx:transactionLine>"
				+ "<gx:homeOffice><gx:homeOfficeIdentifier>ho-1</gx:homeOfficeIdentifier><gx:homeOfficeStartDate>2021-07-01</gx:homeOfficeStartDate>"
				+ "</gx:homeOffice></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>"));
		BusinessMessageTest.onFx(() -> {
			HomeOfficeListController list = open("HomeOfficeList.fxml", null);
			list.homeOfficeTable.getSelectionModel().selectAll();
			list.deleteSelectedHomeOffices();
			return null;
		});
		for (int i = 0; i < 100 && sc.zalrotroAPI.getZalrotroTrnXBRLHomeOffice().getHomeOfficeTransaction("ho-1") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(sc.zalrotroAPI.getZalrotroTrnXBRLHomeOffice().getHomeOfficeTransaction("ho-1"));
	}

	// The PDF of a form page prints what its combos show, not the keys they store
	@Test
	void thePdfOfThePagePrintsTheCombosShownText() throws Exception {
		openBusiness();
		String expenses = BookkeepingJobsTest.account(sc.zalrotroAPI, "General expenses");
		BusinessMessageTest.onFx(() -> {
			HomeOfficeEditController p = open("HomeOfficeEdit.fxml", null);
			set(p, "addressCountry", "au");
			Field account = HomeOfficeEditController.class.getDeclaredField("expenseAccount");
			account.setAccessible(true);
			((ZalrotroLabelComboAutocompleteVertical) account.get(p)).setZalrotroElementValue(expenses);
			p.pdfCurrentPage(false);
			return null;
		});
		String text = BookkeepingJobsTest.pdfText(opened);
		assertTrue(text.contains("Country AUSTRALIA") && text.contains("General expenses"), text);
		assertTrue(!text.contains(expenses), text);
	}

	/** The business's ledger year, saved again as the business details page saves it. */
	void ledger(String start, String end) throws Exception {
		sc.zalrotroAPI.saveBusiness(BookkeepingJobsTest.xml("<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:businessMasterFile>"
				+ "<gx:businessLegalName>Verify Trading Pty Ltd</gx:businessLegalName>"
				+ "<gx:ledgerStartDate>" + start + "</gx:ledgerStartDate><gx:ledgerEndDate>" + end + "</gx:ledgerEndDate>"
				+ "</gx:businessMasterFile></gx:business></gx:zalrotro>"));
	}

	// after 28 Feb 2023 only total hours count; the total typed stays, and gives the amount,
	// when the weeks unused change
	@Test
	void theTotalHoursTypedStayWhenTheWeeksUnusedChange() throws Exception {
		openBusiness();
		ledger("2023-07-01", "2024-06-30");
		BusinessMessageTest.onFx(() -> {
			HomeOfficeEditController page = open("HomeOfficeEdit.fxml", null);
			set(page, "homeOfficeStartDate", "2023-07-01");
			set(page, "homeOfficeEndDate", "2024-06-30");
			box(page, "homeOfficeTotalHoursUsage").setZalrotroElementValue("500");
			box(page, "homeOfficeWeeksUnused").setZalrotroElementValue("2");
			assertEquals("500.00", box(page, "homeOfficeTotalHoursUsage").getZalrotroElementValue());
			assertEquals("335.00", box(page, "calculatedAmount").getZalrotroElementValue());
			return null;
		});
	}

	// a total worked out from weekly hours is not kept when the end date moves past 28 Feb 2023
	@Test
	void aTotalFromWeeklyHoursIsClearedWhenTheEndDateMovesPastFebruary2023() throws Exception {
		openBusiness();
		ledger("2022-07-01", "2023-06-30");
		BusinessMessageTest.onFx(() -> {
			HomeOfficeEditController page = open("HomeOfficeEdit.fxml", null);
			set(page, "homeOfficeStartDate", "2022-07-01");
			set(page, "homeOfficeEndDate", "2022-12-31");
			box(page, "homeOfficeHoursUsagePerWeek").setZalrotroElementValue("10");
			assertNotNull(box(page, "homeOfficeTotalHoursUsage").getZalrotroElementValue());
			set(page, "homeOfficeEndDate", "2023-06-30");
			assertNull(box(page, "homeOfficeTotalHoursUsage").getZalrotroElementValue());
			assertNull(box(page, "calculatedAmount").getZalrotroElementValue());
			return null;
		});
	}

	// after 28 Feb 2023 the total hours typed give the amount with no error asking for total hours
	@Test
	void totalHoursTypedAfterFebruary2023ShowNoError() throws Exception {
		openBusiness();
		ledger("2025-07-01", "2026-06-30");
		HomeOfficeEditController page = BusinessMessageTest.onFx(() -> {
			HomeOfficeEditController p = open("HomeOfficeEdit.fxml", null);
			set(p, "homeOfficeStartDate", "2025-07-01");
			set(p, "homeOfficeEndDate", "2026-06-30");
			box(p, "homeOfficeTotalHoursUsage").setZalrotroElementValue("520");
			assertEquals("364.00", box(p, "calculatedAmount").getZalrotroElementValue());
			return p;
		});
		// the page's messages are posted to the FX thread
		String message = BusinessMessageTest.onFx(() -> page.error_message.getText());
		assertTrue(message == null || !message.contains("enter total hours"), message);
	}
}
