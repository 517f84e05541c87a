/*
 * Orders a licence renewal through the renewal page against an HTTP server started in-process,
 * then checks what the business file API returns for the invoice. A fresh local file gets a
 * business with a licence fee level. The page's contact fields are filled and its save places the
 * order, which leaves an invoice reference on the master file and at the end of the copied link.
 * Fetching that invoice fails until stubs.VendorServer.markPaid marks it paid; after that the
 * bytes load as a PDF with the business name and amount. The base URL property is set from the
 * server's bound port and cleared in the finally block.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * A licence renewal ordered as its page orders it, against the vendor stand-in started
 * in-process: the page keeps the invoice reference the order is recorded under, in the business
 * file and its payment link; the invoice is refused as unpaid, and after the test's own markPaid
 * it is a PDF for the business and its amount.
 */
public class LicenceInvoiceTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void startToolkit() {
		BusinessMessageTest.startToolkit();
	}

	@Test
	void renewalIsUnpaidAndItsInvoiceOpensOnlyOncePaid() throws Exception {
		// Port 0 is passed, so the address actually bound is read back from the server on the next
		// line rather than assumed.
		HttpServer server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			BusinessMessageTest identity = new BusinessMessageTest();
			identity.dir = dir;
			ZalrotroAUSKey key = new ZalrotroAUSKey();
			// The key unlocked here is the one whose public key becomes the file's certificate
			// list below, so the file API can open the file with it.
			FAS3Desktop app = identity.unlockedIdentity(key, "Secret12");
			ZalrotroFile zf = new ZalrotroFile("Ann Lee");
			zf.createFile(dir.resolve("MyBusiness.fas").toFile(), null, false);
			zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
			ZalrotroFileAPI api = new ZalrotroFileAPI(zf, key, app.getFASIdentityProfile(), null);
			ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
			BusinessMasterFile bmf = business.initBusiness().getOrAddBusinessMasterFile();
			bmf.setBusinessLegalName("Ann Lee Pty Ltd");
			bmf.setBusinessABN("51824753556");
			bmf.setBusinessMasterFileLicenseFeeLevel("10to19");
			api.saveBusiness(business);

			BusinessMessageTest.onFx(() -> {
				// Clearing the system clipboard first means the link checked after this block can
				// only be one the page copied.
				Clipboard.getSystemClipboard().clear();
				FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/LicenseRenewal.fxml"));
				fl.load();
				LicenseRenewalController page = fl.getController();
				// The scene controller is handed this file's API directly, so the page loads and
				// saves the master file of the temporary file.
				FAS3Desktop.SceneController sc = app.new SceneController(new Stage());
				sc.zalrotroAPI = api;
				page.loadPage(sc, null);
				page.displayPageE();
				page.PersonUnstructuredNameFullNameT.setZalrotroElementValue("Ann Lee");
				page.TelephoneAreaC.setZalrotroElementValue("02");
				page.TelephoneMinimalN.setZalrotroElementValue("98765432");
				page.ElectronicMailAddressT.setZalrotroElementValue("ann@example.com");
				page.Line1T_POS.setZalrotroElementValue("1 George St");
				page.LocalityNameT_POS.setZalrotroElementValue("Sydney");
				// The block returns null only because onFx expects a value.
				page.saveBusinessMasterFileE(true);
				return null;
			});
			// The reference is read through VendorOrderTest.await rather than once, so the check
			// does not rely on the order being recorded by the time the block returns.
			String reference = VendorOrderTest.await(() -> api.getBusinessMasterFile().getBusinessInvoiceReference());
			assertTrue(VendorOrderTest.copiedLink().endsWith("/" + reference));

			// Before payment the request must fail with exactly this message instead of returning
			// bytes.
			Exception e = assertThrows(Exception.class, () -> api.getBusinessInvoice(reference));
			assertEquals("ERRORPAYMENT - The invoice is unpaid.", e.getMessage());

			assertTrue(stubs.VendorServer.markPaid(reference));
			// After markPaid the same reference yields PDF bytes; try-with-resources closes the
			// document.
			try (PDDocument pdf = PDDocument.load(api.getBusinessInvoice(reference))) {
				String text = new PDFTextStripper().getText(pdf);
				assertTrue(text.contains("Ann Lee Pty Ltd") && text.contains("$600.00"), text);
			}
		} finally {
			// Runs even when an assertion fails, so neither the property nor the server outlives
			// this test.
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
			server.stop(0);
		}
	}
}
