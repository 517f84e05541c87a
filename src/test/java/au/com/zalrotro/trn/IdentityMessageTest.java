/*
 * Checks round trips and signing for the profile, business messages, certificate lists and payee
 * records. Each object builds a DOM document, which is serialised with the default Transformer and
 * parsed back namespace-aware before being read into a fresh object. The message test stores a
 * SHA-1 digest of the hashed section, signs the signed info with a generated RSA key under
 * SHA256withRSA, and verifies after reload and again after tampering. The payee test parses
 * hand-written XML and checks the summed withholding.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class IdentityMessageTest {
	
	/**
	 * The digest and the signature are both taken over exactly these serialised bytes, so both
	 * depend on the Transformer's output.
	 */
	private static byte[] bytes(Document d) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(out));
		return out.toByteArray();
	}
	
	/** Saves and reads back, as profile.xml or a business file part is. */
	private static Document reparse(Document d) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytes(d)));
	}
	
	/**
	 * The Base64 form of this SHA-1 digest is what is stored as the message hashed section digest.
	 */
	private static String sha1(Document d) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes(d)));
	}
	
	/**
	 * Builds the SOAP signed info into a new document that is not namespace-aware and returns its
	 * bytes. These bytes, not the message itself, are what is signed and verified.
	 */
	private static byte[] signedInfo(BusinessMessage bm) throws Exception {
		Document si = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		bm.appendSoapSignedInfo(si, null);
		return bytes(si);
	}
	
	@Test
	void profileRoundTripsAndSignableDocumentKeepsItsSecrets() throws Exception {
		Profile profile = new Profile();
		profile.setFirstName("Ann");
		profile.setLastName("Lee");
		profile.setElectronicMailAddressT("ann@example.com");
		profile.setAgentABN("12345678901");
		profile.setAgentNumber("87654321");
		profile.setPublicKey("PUBKEY");
		profile.setProtectedPrivateKey("SECRET");
		
		Document saved = reparse(profile.buildDocument());
		Profile loaded = new Profile();
		loaded.loadDocumentElement(saved, saved.getDocumentElement());
		
		// The full name joins the first and last names with a space.
		assertEquals("Ann Lee", loaded.getFullName());
		assertEquals("12345678901", loaded.getAgentDetails().getAgentABN());
		assertEquals("87654321", loaded.getAgentNumber());
		assertEquals("ann@example.com", loaded.getElectronicMailAddressT());
		assertEquals("SECRET", loaded.getProtectedPrivateKey());
		
		// what is sent to the service (and echoed back) carries no protected private key
		Document signable = reparse(loaded.buildSignableDocument());
		ZalrotroUserXBRL echo = new ZalrotroUserXBRL();
		echo.loadDocumentElement(signable, signable.getDocumentElement());
		assertEquals("PUBKEY", echo.getProfile().getPublicKey());
		// The signable document leaves out the protected private key, so it reads back as null,
		// while the public key comes through.
		assertNull(echo.getProfile().getProtectedPrivateKey());
		assertEquals("87654321", echo.getAgentDetails().getAgentNumber());
	}
	
	@Test
	void messageSignatureVerifiesAndIsRefusedAfterAChange() throws Exception {
		BusinessMessage bm = new BusinessMessage();
		bm.assignUUIDToBusinessMessageIdentifier();
		MessageHashedSection mhs = bm.getOrAddMessageHashedSection();
		// The section's id is built from the message identifier, so the UUID has to be assigned
		// first.
		mhs.setWsuId("si_" + bm.getBusinessMessageIdentifier());
		mhs.setSignedMessageText("Please review the March figures");
		mhs.addSignedFile("f1", "march.pdf", "ZGlnZXN0");
		// The digest is stored in the message before signing. The signature then covers it through
		// the signed info, as the last check below shows.
		bm.setMessageHashedSectionDigest(sha1(bm.buildMessageHashedSectionC14nDocument()));
		
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(kp.getPrivate());
		signer.update(signedInfo(bm));
		bm.setMessageSignature(Base64.getEncoder().encodeToString(signer.sign()));
		
		// saved and read back as part of the business file, the message still verifies
		Document saved = reparse(bm.buildDocument());
		BusinessMessage loaded = new BusinessMessage();
		loaded.loadDocumentElement(saved, saved.getDocumentElement());
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(kp.getPublic());
		verifier.update(signedInfo(loaded));
		assertTrue(verifier.verify(Base64.getDecoder().decode(loaded.getMessageSignature())));
		// Recomputing the digest after reload gives the stored value, so the hashed section's
		// canonical form survives saving unchanged.
		assertEquals(loaded.getMessageHashedSectionDigest(), sha1(loaded.buildMessageHashedSectionC14nDocument()));
		
		// a changed text no longer matches the signed digest ...
		loaded.getMessageHashedSection().setSignedMessageText("Please pay the invoice to account 123");
		String changedDigest = sha1(loaded.buildMessageHashedSectionC14nDocument());
		assertNotEquals(loaded.getMessageHashedSectionDigest(), changedDigest);
		
		// ... and putting the new digest in its place breaks the signature
		loaded.setMessageHashedSectionDigest(changedDigest);
		// initVerify restarts the verifier, so only the new signed info is checked.
		verifier.initVerify(kp.getPublic());
		verifier.update(signedInfo(loaded));
		assertFalse(verifier.verify(Base64.getDecoder().decode(loaded.getMessageSignature())));
	}
	
	@Test
	void certificateListLooksUpAndDeletesByIndexAfterReload() throws Exception {
		ZalrotroCertificateList gcl = new ZalrotroCertificateList();
		for(String pki : new String[] {"pki-owner", "pki-accountant", "pki-reviewer"}) {
			ZalrotroCertificate gc = gcl.addZalrotroCertificate();
			gc.setPublicKeyIdentifier(pki);
			gc.setKey("wrapped-" + pki);
		}
		
		Document saved = reparse(gcl.buildDocument());
		ZalrotroCertificateList loaded = new ZalrotroCertificateList();
		loaded.loadDocumentElement(saved, saved.getDocumentElement());
		assertEquals(3, loaded.getZalrotroCertificateCount());
		assertEquals("wrapped-pki-accountant", loaded.getZalrotroCertificate(1).getKey());
		
		// Removing index 1 deletes the accountant. Index 5 is out of range, and that call leaves
		// the list as it is without throwing.
		loaded.deleteZalrotroCertificateByIndex(1);
		loaded.deleteZalrotroCertificateByIndex(5);
		assertEquals(2, loaded.getZalrotroCertificateCount());
		// The remaining entries close up: the reviewer moves from index 2 to 1, so index 2 now
		// gives null.
		assertEquals("pki-reviewer", loaded.getZalrotroCertificateList().get(1).getPublicKeyIdentifier());
		assertNull(loaded.getZalrotroCertificate(2));
	}
	
	@Test
	void payeeTotalTaxAddsEveryWithholdingOfBothPhases() throws Exception {
		String gx = "http://www.zalrotro.com.au/";
		String xml = "<gx:Payee xmlns:gx=\"" + gx + "\">"
				+ "<gx:RemunerationIncomeTaxPayAsYouGoWithholding>"
				+ "<gx:IndividualNonBusiness><gx:GrossA>1000.00</gx:GrossA><gx:TaxWithheldA>200.50</gx:TaxWithheldA></gx:IndividualNonBusiness>"
				+ "<gx:EmploymentTerminationPaymentCollection><gx:EmploymentTerminationPayment><gx:TaxWithheldA>100</gx:TaxWithheldA></gx:EmploymentTerminationPayment>"
				+ "<gx:EmploymentTerminationPayment><gx:TaxWithheldA></gx:TaxWithheldA></gx:EmploymentTerminationPayment></gx:EmploymentTerminationPaymentCollection>"
				+ "</gx:RemunerationIncomeTaxPayAsYouGoWithholding>"
				+ "<gx:PayrollPeriod><gx:Remuneration><gx:IncomeTaxPayAsYouGoWithholdingTaxWithheldA>50</gx:IncomeTaxPayAsYouGoWithholdingTaxWithheldA>"
				+ "<gx:EmploymentTerminationPayment><gx:IncomePayAsYouGoWithholdingA>9.5</gx:IncomePayAsYouGoWithholdingA></gx:EmploymentTerminationPayment>"
				+ "</gx:Remuneration></gx:PayrollPeriod></gx:Payee>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		
		PEE0003Payee payee = new PEE0003Payee();
		// Before anything is loaded, the total is null, not zero.
		assertNull(payee.getTotalTaxAmount());
		payee.loadDocumentElement(d, d.getDocumentElement());
		// 200.50 + 100 + 50 + 9.5 = 360.0. The empty TaxWithheldA adds nothing, and GrossA is not
		// counted as tax.
		assertEquals(360.0, payee.getTotalTaxAmount(), 0.001);
		// Both termination payments are counted, including the one with an empty amount.
		assertEquals(2, payee.getRemunerationIncomeTaxPayAsYouGoWithholding().getEmploymentTerminationPaymentCount());
	}
}
