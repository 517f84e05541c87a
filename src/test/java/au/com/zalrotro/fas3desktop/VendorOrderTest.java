/*
 * Places each kind of order from its own page against a local HTTP server started for each test,
 * with the base URL system property pointing the client at it. Pages place orders on their own
 * threads, so the tests poll with await until a reference turns up. That reference is either on
 * the clipboard as a payment link or stored in the profile or a page field. assertRecordedUnpaid
 * then confirms the invoice reads as unpaid and marks it paid on the server. Order per test: start
 * sets the server, the property and an empty clipboard, openBusiness runs next, and stop undoes
 * the property and the server.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.fxml.FXMLLoader;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * Each order kind placed from its own page against the vendor stand-in: the page keeps the invoice
 * reference the vendor recorded the order under (still unpaid), where the program reads it later.
 */
public class VendorOrderTest {

	@TempDir
	Path dir;

	HttpServer server;
	FAS3Desktop.SceneController sc;

	@BeforeAll
	static void startToolkit() {
		BusinessMessageTest.startToolkit();
	}

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from getAddress.
		server = stubs.StandIns.start(0, "3.0.67");
		// Set before any page loads, so every vendor call goes to this server. stop clears it
		// again so it does not leak into later tests.
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		BusinessMessageTest.onFx(() -> {
			// Clearing the clipboard keeps copiedLink from accepting a link left over from an
			// earlier test.
			Clipboard.getSystemClipboard().clear();
			return null;
		});
	}

	@AfterEach
	void stop() {
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
		server.stop(0);
	}

	/** An unlocked identity and a business file with a legal name, ABN and contact. */
	void openBusiness() throws Exception {
		// Borrows BusinessMessageTest's unlocked identity setup and points it at this test's
		// temporary directory, so its files land there.
		BusinessMessageTest identity = new BusinessMessageTest();
		identity.dir = dir;
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		FAS3Desktop app = identity.unlockedIdentity(key, "Secret12");
		// The SceneController needs a new Stage, so it is created on the FX thread.
		sc = BusinessMessageTest.onFx(() -> app.new SceneController(new Stage()));
		ZalrotroFile zf = new ZalrotroFile("Ann Lee");
		zf.createFile(dir.resolve("MyBusiness.fas").toFile(), null, false);
		zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
		ZalrotroFileAPI api = new ZalrotroFileAPI(zf, key, sc.getFASIdentityProfile(), null);
		// The master file's legal name, ABN and contact are parsed with namespaces on, so the gx
		// prefix resolves, and they are saved before any order page opens.
		String xml = "<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:business><gx:businessMasterFile>"
				+ "<gx:businessLegalName>Ann Lee Pty Ltd</gx:businessLegalName><gx:businessABN>51824753556</gx:businessABN><gx:businessElectronicContact>"
				+ "<gx:personUnstructuredNameFullNameT>Ann Lee</gx:personUnstructuredNameFullNameT><gx:telephoneAreaC>02</gx:telephoneAreaC>"
				+ "<gx:telephoneMinimalN>98765432</gx:telephoneMinimalN><gx:electronicMailAddressT>ann@example.com</gx:electronicMailAddressT>"
				+ "</gx:businessElectronicContact></gx:businessMasterFile></gx:business></gx:zalrotro>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
		business.loadDocumentElement(d, d.getDocumentElement());
		api.saveBusiness(business);
		// The API is attached to the scene controller only once the business is saved, so pages
		// opened later see the finished file.
		sc.zalrotroAPI = api;
	}

	/**
	 * Loads a page's FXML and calls loadPage with the scene controller and params, which may be
	 * null. The unchecked cast means a wrong T fails at the caller's assignment.
	 */
	static <T> T page(String fxml, FAS3Desktop.SceneController sc, Map<String, String> params) throws Exception {
		FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + fxml));
		fl.load();
		ZalrotroAbstractController page = fl.getController();
		page.loadPage(sc, params);
		@SuppressWarnings("unchecked")
		T t = (T) page;
		return t;
	}

	/** Waits up to 30 s for the order thread of a page to leave a value. */
	static String await(Callable<String> value) throws Exception {
		// 300 tries, 100 ms apart, give the 30 s limit. A null or empty value counts as not there
		// yet, and running out raises an AssertionError.
		for (int i = 0; i < 300; i++) {
			String v = value.call();
			if (v != null && !v.isEmpty()) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the order left no reference");
	}

	static String copiedLink() throws Exception {
		// Each poll reads the clipboard on the FX thread and accepts only text containing
		// /invoice_payment/, so other clipboard text keeps it waiting.
		return await(() -> BusinessMessageTest.onFx(() -> {
			String s = Clipboard.getSystemClipboard().getString();
			return s != null && s.contains("/invoice_payment/") ? s : null;
		}));
	}

	/** The reference is one the vendor recorded, unpaid until this test's own markPaid. */
	void assertRecordedUnpaid(String reference) throws Exception {
		assertTrue(reference.startsWith("INV-"), reference);
		// While unpaid, getFASInvoice throws, and the exact message is checked. markPaid must then
		// return true, which shows the server knows the reference.
		Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> sc.getFASInvoice(reference));
		assertEquals("ERRORPAYMENT - The invoice is unpaid.", e.getMessage());
		assertTrue(stubs.VendorServer.markPaid(reference));
	}

	@Test
	void agentOrderKeepsItsReferenceForTheAgentPaymentPage() throws Exception {
		openBusiness();
		Profile p = sc.getFASIdentityProfile();
		// The agent number and ABN are saved to the profile before the order form is loaded.
		p.setAgentNumber("12345678");
		p.setAgentABN("51824753556");
		sc.saveFASIdentityProfile(p);
		BusinessMessageTest.onFx(() -> {
			AgentOrderFormController form = page("AgentOrderForm.fxml", sc, null);
			form.displayPageE();
			form.placeOrder(true);
			return null;
		});
		String link = copiedLink();
		String reference = await(() -> sc.getFASIdentityProfile().getAgentDetails().getAgentInvoiceReference());
		// The copied link and the reference kept in the profile must name the same invoice.
		assertTrue(link.endsWith("/" + reference), link);
		AgentPaymentController payment = BusinessMessageTest.onFx(() -> {
			AgentPaymentController c = page("AgentPayment.fxml", sc, null);
			c.displayPageE();
			return c;
		});
		// The payment page, built afterwards from the same profile, must point at that same
		// invoice.
		assertTrue(payment.webPaymentUrl.getText().endsWith("/" + reference));
		assertRecordedUnpaid(reference);
	}

	@Test
	void identityVerificationKeepsItsReferenceInTheProfile() throws Exception {
		openBusiness();
		BusinessMessageTest.onFx(() -> {
			VerifyFASIdentity verify = page("VerifyFasIdentity.fxml", sc, null);
			verify.displayPageE();
			// A date of birth is set before saveAndSendProfile places the verification order.
			verify.dateOfBirth.setLocalDate(java.time.LocalDate.of(1980, 2, 1));
			verify.saveAndSendProfile();
			return null;
		});
		assertRecordedUnpaid(await(() -> sc.getFASIdentityProfile().getVerifyIdentityInvoiceReference()));
	}

	@Test
	void selfLodgementFeeOrderGivesThePaymentLinkItsReference() throws Exception {
		// Reuses TaxReturnPageTest's business setup in this directory and takes its scene
		// controller, so assertRecordedUnpaid queries through it.
		TaxReturnPageTest returns = new TaxReturnPageTest();
		returns.dir = dir;
		returns.openBusiness(TaxReturnPageTest.VALID_ABN);
		sc = returns.sc;
		BusinessMessageTest.onFx(() -> {
			returns.openReturn("ctr0015", null).payTaxLicenseFee(true, false);
			return null;
		});
		String link = copiedLink();
		// The reference is the last path segment of the link. For example, a link ending in
		// /invoice_payment/INV-7 gives INV-7.
		assertRecordedUnpaid(link.substring(link.lastIndexOf('/') + 1));
	}

	@Test
	void supportAndTaxServiceRequestsKeepTheirSalesOrder() throws Exception {
		openBusiness();
		BusinessSupportMessageListController support = BusinessMessageTest.onFx(() -> page("BusinessSupportMessageList.fxml", sc, null));
		support.generateSalesOrderE(false, false);
		assertRecordedUnpaid(await(() -> support.salesOrderIdentifier));
		// The page's own sales order still reports unpaid even after the server has marked the
		// invoice paid.
		assertEquals("unpaid", support.supportSalesOrder.getSalesOrderPaymentStatus());

		ZalrotroTrnXBRL request = new ZalrotroTrnXBRL();
		// The tax service message list opens for an existing request, so one is saved first and
		// its identifier is passed as the taxServiceIdentifier param.
		TaxService t = request.initBusiness().addTaxService();
		t.setTaxServiceEntityType("IND");
		String id = sc.zalrotroAPI.saveTaxService(request).getBusiness().getTaxService(0).getTaxServiceIdentifier();
		Map<String, String> params = new HashMap<String, String>();
		params.put("taxServiceIdentifier", id);
		TaxServicesMessageListController tax = BusinessMessageTest.onFx(() -> page("TaxationServicesMessageList.fxml", sc, params));
		tax.generateSalesOrderE(false, false);
		assertRecordedUnpaid(await(() -> tax.salesOrderIdentifier));
	}
}
