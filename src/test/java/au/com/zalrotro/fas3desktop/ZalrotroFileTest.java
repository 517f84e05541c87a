/*
 * Checks the encrypted business file format using freshly generated RSA key pairs and self-signed
 * certificates. createWithNote writes one encrypted XML entry under an owner's certificate. open
 * finds the file key wrapped for a given public key, unwraps it with the private key and installs
 * it with setKey, so every read goes the way a holder's would. The tests cover the raw bytes on
 * disk, adding and removing holders, a missing entry, and copying into a new file.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The encrypted business file: entries are written encrypted with the file key, and each
 * certificate in the access list holds that key wrapped with its public key.
 */
public class ZalrotroFileTest {

	@TempDir
	Path dir;

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	static String pem(KeyPair kp, String name) throws Exception {
		X500Name x500 = new X500Name("CN=" + name);
		Date now = new Date();
		// Subject and issuer are the same name, so the certificate is self-signed. It has serial 1
		// and is valid for one day, since 86400000 ms is 24 hours.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(x500, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), x500, kp.getPublic());
		byte[] der = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()))).getEncoded();
		// Wraps the DER bytes in PEM as MIME base64 in 64-character lines separated by newlines.
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END CERTIFICATE-----";
	}

	static X509Certificate x509(String pem) throws Exception {
		// Strips the header line and footer so readX509Certificate receives only the base64 body.
		return ZalrotroFile.readX509Certificate(pem.replace("-----BEGIN CERTIFICATE-----\n", "").replace("-----END CERTIFICATE-----", ""));
	}

	/** Opens the file as the holder of kp, unwrapping the file key from the access list. */
	static ZalrotroFile open(File f, KeyPair kp) throws Exception {
		ZalrotroFile zf = new ZalrotroFile("Reader");
		// The file is open but holds no key until setKey below.
		zf.writeOpenFile(f, null, false);
		// Returns null when no certificate in the access list matches this public key, which the
		// assertNotNull reports as a clear failure.
		String wrapped = zf.getBase64EncryptedKey(kp.getPublic());
		assertNotNull(wrapped, "no key for this certificate");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		zf.setKey(cipher.doFinal(Base64.getDecoder().decode(wrapped)));
		return zf;
	}

	static String readNote(ZalrotroFile zf) throws Exception {
		Document doc = zf.getDocumentDecrypt("transactions.xml");
		return doc.getDocumentElement().getTextContent();
	}

	static File createWithNote(File f, KeyPair owner, String text) throws Exception {
		ZalrotroFile zf = new ZalrotroFile("Owner");
		zf.createFile(f, null, false);
		// The owner's certificate is the only access entry, so only the owner can open the file
		// until others are added.
		zf.createZalrotroCertificateList(pem(owner, "Owner").getBytes(StandardCharsets.UTF_8));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element root = doc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		root.setTextContent(text);
		doc.appendChild(root);
		zf.saveAndEncryptDoc("transactions.xml", doc);
		// Closing completes the zip, so the tests can then read it with ZipFile or reopen it.
		zf.closeFile();
		return f;
	}

	@Test
	void entryWrittenEncryptedAndReadBackAfterReopen() throws Exception {
		KeyPair owner = keyPair();
		File f = createWithNote(dir.resolve("business.fas").toFile(), owner, "secret ledger note");

		try (ZipFile zip = new ZipFile(f)) {
			byte[] raw = zip.getInputStream(zip.getEntry("transactions.xml")).readAllBytes();
			// ISO-8859-1 maps each byte to one char, so arbitrary encrypted bytes become a string
			// that startsWith and contains can search.
			String rawText = new String(raw, StandardCharsets.ISO_8859_1);
			assertTrue(rawText.startsWith("FAS3D001"));
			assertFalse(rawText.contains("secret ledger note"));
			// Neither the note nor the namespace text may appear in the raw entry.
			assertFalse(rawText.contains("zalrotro"));
		}

		ZalrotroFile zf = open(f, owner);
		assertEquals("secret ledger note", readNote(zf));
		zf.closeFile();
	}

	@Test
	void accessListAddsAndRemovesHolders() throws Exception {
		KeyPair owner = keyPair();
		KeyPair other = keyPair();
		File f = createWithNote(dir.resolve("shared.fas").toFile(), owner, "shared note");

		ZalrotroFile zf = open(f, owner);
		// Before it is added, the second key has no wrapped copy of the file key.
		assertNull(zf.getBase64EncryptedKey(other.getPublic()));
		String otherPem = pem(other, "Other");
		zf.addPublicKeyPem(otherPem);
		// Adding the same certificate twice throws PreviouslyCompleteException, and the count
		// stays at two.
		assertThrows(PreviouslyCompleteException.class, () -> zf.addPublicKeyPem(otherPem));
		assertEquals(2, zf.getCertificateCount());
		zf.closeFile();

		// adding re-keys the file, and both holders can still read it
		ZalrotroFile asOther = open(f, other);
		// The added holder can open the reopened file and read the note.
		assertEquals("shared note", readNote(asOther));
		asOther.closeFile();

		// removing a holder re-keys again: the owner still reads, the other has no key any more
		ZalrotroFile asOwner = open(f, owner);
		asOwner.deleteZalrotroCertificatesX509(List.of(x509(otherPem)));
		// Right after the delete, the removed key has no wrapped copy, yet the owner still reads
		// in the same session.
		assertNull(asOwner.getBase64EncryptedKey(other.getPublic()));
		assertEquals("shared note", readNote(asOwner));
		String ownerPem = pem(owner, "Owner");
		// The owner is now the only certificate, and removing it is refused with a message
		// containing "last certificate".
		Exception e = assertThrows(Exception.class, () -> asOwner.deleteZalrotroCertificatesX509(List.of(x509(ownerPem))));
		assertTrue(e.getMessage().contains("last certificate"));
		asOwner.closeFile();
	}

	@Test
	void aMissingDataSourceLeavesTheFileFreeToClose() throws Exception {
		KeyPair owner = keyPair();
		File f = createWithNote(dir.resolve("missing.fas").toFile(), owner, "note");
		ZalrotroFile zf = open(f, owner);
		// Reading an entry the file does not have throws, and closeFile afterwards must still
		// succeed.
		assertThrows(Exception.class, () -> zf.readDataSourceNoCloseFile("images/logo.png"));
		zf.closeFile();
	}

	@Test
	void saveAsCopiesEntriesIntoNewFileForBothHolders() throws Exception {
		KeyPair owner = keyPair();
		KeyPair saver = keyPair();
		File f = createWithNote(dir.resolve("original.fas").toFile(), owner, "copied note");

		ZalrotroFile source = open(f, owner);
		File copyFile = dir.resolve("copy.fas").toFile();
		ZalrotroFile copy = new ZalrotroFile("Saver");
		copy.createFile(copyFile, null, false);
		copy.createZalrotroCertificateList(pem(saver, "Saver").getBytes(StandardCharsets.UTF_8));
		copy.copyAllDataSources(source, null, null);
		copy.closeFile();
		source.closeFile();

		ZalrotroFile asSaver = open(copyFile, saver);
		assertEquals("copied note", readNote(asSaver));
		// Two certificates, plus the owner opening the copy below, show that the source's access
		// entry is carried over along with the saver's.
		assertEquals(2, asSaver.getCertificateCount());
		asSaver.closeFile();
		ZalrotroFile asOwner = open(copyFile, owner);
		assertEquals("copied note", readNote(asOwner));
		asOwner.closeFile();
	}
}
