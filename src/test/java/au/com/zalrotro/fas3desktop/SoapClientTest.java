/*
 * Drives the SOAP client against stub services that run in this JVM on a port the system picks.
 * The port is written into the base URL property before any request is sent. Each test builds a
 * key or loads a machine credential, sends a message, and checks the parts of the reply: a result
 * document, a signed certificate, or ebMS receipts and pulled events. The server and the property
 * are shared by every test in the class, so they are set up once and cleared at the end.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import au.com.zalrotro.trn.ZalrotroResult;
import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;

import com.sun.net.httpserver.HttpServer;

/**
 * The SOAP client against the stand-ins, started in-process on a free port; the code's own URLs
 * reach them through the base URL setting.
 */
public class SoapClientTest {
	/**
	 * One stub server serves every test in the class; start sets it and stop shuts it down.
	 */
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the address on the
		// next line. With the version passed here, the version check answers OK, as
		// versionCheckIsAnsweredFromTheVersionSent shows.
		server = stubs.StandIns.start(0, "3.1.0");
		// This must be set before any send, because the tests give the client remote addresses and
		// rely on this base to reach the local server.
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		// A delay of zero stops at once rather than waiting for exchanges in progress.
		server.stop(0);
		// Clearing the property stops later test classes in the same JVM from inheriting this
		// port.
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	static ZalrotroResult result(ZalrotroSBRResponse response) throws Exception {
		// The reply must be parsed before any part can be looked up by href.
		response.parseResponse();
		// The result document comes back as the part named res.xml.
		Document res = response.getDocumentByHref("res.xml");
		ZalrotroResult r = new ZalrotroResult();
		// Loading the root element fills the result, so getResultCode can be read by the caller.
		r.loadDocumentElement(res, res.getDocumentElement());
		return r;
	}

	static ZalrotroSBRResponse send(ZalrotroAUSKey key, String service, MessageDetails md) throws Exception {
		// The last path segment picks the stub operation: version, usage or certificate in the
		// tests below.
		md.setService("http://www.ledger-app.example/soap/" + service);
		md.setAction("Submit");
		// The envelope carries the sender's message id, names and an ABN-typed party id, together
		// with the message details filled in above.
		Document doc = key.buildOtherSoapDocument("m1@test", "Legal name", "Test User", "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000",
				"DigitalServiceProvider", md);
		// The message details supply the attachments that are posted with the envelope.
		return key.dorequest_lodge_apache("https://v3.ledger-app.example/soap", doc, md.getAttachments(), null, -1, 10000);
	}

	@Test
	void versionCheckIsAnsweredFromTheVersionSent() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		// The same key is used for both sends, so the only difference between the two results is
		// the version number sent.
		key.setVersionNumber("3.0.67");
		assertEquals("ERRORVERSION", result(send(key, "version", key.newMessageDetails())).getResultCode());
		key.setVersionNumber("3.1.0");
		assertEquals("OK", result(send(key, "version", key.newMessageDetails())).getResultCode());
	}

	@Test
	void licenceUseIsRefused() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		// A key pair is generated first, so the message is sent from an identity that has a key.
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		MessageDetails md = key.newMessageDetails();
		// Setting a licence identifier turns the usage request into one that the stub answers with
		// ERRORLICENSE.
		md.setPropLicenseIdentifier("L-1");
		assertEquals("ERRORLICENSE", result(send(key, "usage", md)).getResultCode());
	}

	@Test
	void identityGetsACertificateSignedForItsKey() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		MessageDetails md = key.newMessageDetails();
		// The public key identifier tells the certificate service which key to sign.
		md.setPropPublicKeyIdentifier(key.getPublicKeyIdentifier());
		ZalrotroSBRResponse response = send(key, "certificate", md);
		response.parseResponse();
		// The data.txt part holds the certificate as base64 text; trim drops surrounding
		// whitespace such as a trailing newline before decoding.
		String b64 = new String(response.getInputStreamByHref("data.txt").readAllBytes()).trim();
		// Installing the returned certificate gives back the X509Certificate, which the next line
		// checks and whose common name is read afterwards.
		X509Certificate signed = key.setPublicKeyBase64(b64);
		key.x509CertificateIsSigned(signed);
		assertEquals("Test User", key.getX509CertificateCommonName());
	}

	@Test
	void aPastedCertificateIsNotSignedByAnIssuerItCarries() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		ZalrotroAUSKey fakeIssuer = new ZalrotroAUSKey();
		fakeIssuer.generatePrivateKey("secret2".toCharArray(), "Fake Issuer");
		// The certificate carries this key's public key but is signed by a second key that calls
		// itself Fake Issuer; 86400000 ms makes it valid for one day.
		X509Certificate forged = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Fake Issuer"), BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=Mallory"), key.getPublicKey())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(fakeIssuer.privateKey)));
		// The pasted text is the DER of the forged certificate followed by the DER of its issuer,
		// so the issuer travels in the same input.
		String pasted = Base64.getEncoder().encodeToString(Arrays.concatenate(forged.getEncoded(), fakeIssuer.certificate.getEncoded()));
		X509Certificate x = key.extractX509CertificatePEM(pasted);
		// Even with its issuer in the pasted bytes, the signature check must throw.
		assertThrows(Exception.class, () -> key.x509CertificateIsSigned(x));
	}

	static ZalrotroAUSKey machineCredential(File dir, String password) throws Exception {
		ABRKeyStore store = new ABRKeyStore();
		store.add(ABRCredential.create("cred1", "Test Device", "51824753556", "Passw0rd!".toCharArray(), 730));
		File f = new File(dir, "keystore.xml");
		store.save(new FileOutputStream(f));
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		// Loading the store, picking cred1 and unlocking it must happen in this order, since each
		// step works on what the previous one loaded.
		key.loadAUSKey(f.getPath());
		key.loadCredential("cred1");
		key.unprotectPrivateKey(password.toCharArray());
		return key;
	}

	@Test
	void wrongCredentialPasswordIsRefused(@org.junit.jupiter.api.io.TempDir File dir) {
		Exception e = assertThrows(Exception.class, () -> machineCredential(dir, "wrong"));
		// The failure has to mention the password, so a wrong password can be told apart from
		// other load errors.
		assertTrue(e.getMessage().contains("password"));
	}

	@Test
	void gatewayAnswersAPushWithAReceiptAndThePullWithTheEvents(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		ZalrotroAUSKey key = machineCredential(dir, "Passw0rd!");
		// The certificate is taken from the loaded credential before the token request that
		// follows.
		key.extractX509Certificate();
		// The token node that comes back is passed to both the push and the pull below.
		Node token = key.buildAndSendSTSDocument("https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc", "https://sbr.gov.au/services", null);
		assertNotNull(token);
		Document parent = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		parent.appendChild(parent.createElement("payevnt"));
		// The push carries one parent document whose root element is payevnt.
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(parent, "Attachment01", null);
		gatt.setDocumentID("1.0");
		gatt.setDocumentType("PARENT");
		gatt.setDocumentName("PAYEVNT");
		List<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		gattl.add(gatt);
		ZalrotroSBRResponse push = key.buildAndSendLodgeDocumentBatchGzip("https://prod2.ato.sbr.gov.au/services/BulkBatch-async-push", token, null, null,
				"51824753556", null, null, "http://sbr.gov.au/ato/payevnt/2020", "Submit.2020", "push1@test", "2024-07-01T00:00:00Z", gattl, null);
		push.parseResponse();
		// A receipt shows the push was accepted.
		assertNotNull(push.getReceipt());

		// The pull refers to the push's message id, push1@test, so it collects the events produced
		// for that push.
		ZalrotroSBRResponse pull = key.buildAndSendPullDocument("https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull", token, "push1@test", "pull1@test",
				"2024-07-01T00:01:00Z", null);
		pull.parseResponse();
		pull.resetPartIterator();
		String href = pull.nextPartHref();
		assertEquals("PAYEVNT", pull.getPartProperty(href, "DocumentName"));
		// The first part is read as one stream that holds several XML documents, separated by
		// boundaries.
		ZalrotroMultiInputStreamEventDelimited events = new ZalrotroMultiInputStreamEventDelimited(pull.getInputStreamByHref(href), -1, "Anything");
		int count = 0;
		// The loop runs while the stream is open or still holds bytes. Each pass parses one
		// document up to the next boundary, then nextBoundary moves on to the next one.
		while (!events.isClosed() || events.available() > 0) {
			count++;
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(events);
			events.nextBoundary();
		}
		// The stub returns three events for this push.
		assertEquals(3, count);

		ZalrotroSBRResponse again = key.buildAndSendPullDocument("https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull", token, "push1@test", "pull2@test",
				"2024-07-01T00:02:00Z", null);
		again.parseResponse();
		// A second pull for the same push gets no events back, only a signal message with error
		// code EBMS:0006.
		assertEquals("EBMS:0006", again.getSignalMessageErrorCode(0));
	}
}
