/*
 * Drives the taxation services page through its FXML on the JavaFX thread and checks what its save
 * path leaves in a fresh encrypted business file. Each test builds its own file in the JUnit
 * temporary directory, so the tests share no state. The first test reads a saved request back by
 * the identifier the save returned. The second checks that two saves from one page update a single
 * request rather than adding a second one.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.TaxSignedInfo;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * A taxation service request as its page builds it: the year, the turnover level and an attached
 * prior tax return (a SignedFileEditHBox row) are saved to the business file and read back.
 */
public class TaxationServicesTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void startToolkit() {
		// Reuses the toolkit start of BusinessMessageTest, so the JavaFX platform is running
		// before any onFx call below.
		BusinessMessageTest.startToolkit();
	}

	/** A new business file of its owner, opened. */
	ZalrotroAPI newBusinessFile() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		// The generated key is both the reader of the file and, through its public PEM, its only
		// certificate, so the returned API can decrypt what it saves.
		key.generatePrivateKey("Secret12".toCharArray(), "Owner");
		ZalrotroFile zf = new ZalrotroFile("Owner");
		zf.createFile(new File(dir.toFile(), "MyBusiness.fas"), null, false);
		zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
		return new ZalrotroFileAPI(zf, key, null, null);
	}

	@Test
	void requestWithAttachedPriorReturnIsSavedAndReadBack() throws Exception {
		ZalrotroAPI api = newBusinessFile();

		// onFx runs the lambda on the FX thread and hands back its result, so the identifier can
		// be checked off that thread.
		String id = BusinessMessageTest.onFx(() -> {
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TaxationServices.fxml"));
			fl.load();
			TaxationServicesController page = fl.getController();
			page.taxServiceYear.setZalrotroElementValue("2024");
			page.incomeExpenseLevel.setZalrotroElementValue("under75");
			// Reflection with setAccessible reaches addPriorTaxReturn, which the test calls with a
			// path to add one prior-return row.
			Method add = TaxationServicesController.class.getDeclaredMethod("addPriorTaxReturn", String.class);
			add.setAccessible(true);
			add.invoke(page, "/home/ann/return2023.pdf");
			// A new file holds no other request, so the saved document's request at index 0 is the
			// one just built.
			ZalrotroTrnXBRL saved = api.saveTaxService(page.buildSaveZalrotroTrnXBRL());
			return saved.getBusiness().getTaxService(0).getTaxServiceIdentifier();
		});

		// Reads the request back by identifier from the file rather than from the page, so the
		// assertions test what was stored.
		TaxService t = api.getTaxService(id).getTaxService(id);
		assertEquals("2024", t.getTaxServiceYear());
		TaxSignedInfo tsi = t.getTaxSignedInfo();
		assertEquals("under75", tsi.getIncomeExpenseLevel());
		assertEquals(1, tsi.getPriorTaxReturnFileCount());
		assertEquals("/home/ann/return2023.pdf", tsi.getPriorTaxReturnFile(0).getSignedFileOriginalName());
	}

	@Test
	void savingANewRequestTwiceKeepsOneRequest() throws Exception {
		ZalrotroAPI api = newBusinessFile();

		BusinessMessageTest.onFx(() -> {
			FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/TaxationServices.fxml"));
			fl.load();
			TaxationServicesController page = fl.getController();
			// save needs a scene controller that holds the API. The controller is an inner class
			// of a new FAS3Desktop, and its Stage must be created on the FX thread.
			FAS3Desktop.SceneController sc = new FAS3Desktop().new SceneController(new Stage());
			sc.zalrotroAPI = api;
			page.sceneController = sc;
			page.taxServiceYear.setZalrotroElementValue("2024");
			page.save();
			page.incomeExpenseLevel.setZalrotroElementValue("under75");
			// The second save follows a change to the same page, and it must replace the first
			// request rather than add one.
			page.save();
			return null;
		});

		assertEquals(1, api.getZalrotroTrnXBRLTaxService().getBusiness().getTaxServiceArrayList().size());
		assertEquals("under75", api.getZalrotroTrnXBRLTaxService().getBusiness().getTaxService(0).getTaxSignedInfo().getIncomeExpenseLevel());
	}
}
