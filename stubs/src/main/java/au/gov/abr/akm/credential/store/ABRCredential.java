/*
 * Stand-in for the government credential-store library's ABRCredential (not served by any
 * registry): one machine credential of a keystore.xml, an RSA key encrypted under the
 * credential's password (PBKDF2 + AES-GCM, so a wrong password fails the tag check) and its
 * certificate. Renewal re-issues the certificate for two more years.
 */
package au.gov.abr.akm.credential.store;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class ABRCredential {
	/** A credential is ready for renewal this many days before it expires. */
	static final long RENEWAL_WINDOW_DAYS = 14 * 31;

	String id;
	String name;
	String abn;
	byte[] salt;
	int iterations;
	byte[] iv;
	byte[] encryptedKey;
	X509Certificate certificate;

	ABRCredential() {
	}

	/**
	 * A new credential with a fresh 2048-bit RSA key and a certificate valid for the given days.
	 */
	public static ABRCredential create(String id, String name, String abn, char[] password, int days) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		ABRCredential c = new ABRCredential();
		c.id = id;
		c.name = name;
		c.abn = abn;
		c.protect(kp.getPrivate(), password);
		c.certificate = issue(kp.getPublic(), kp.getPrivate(), name, abn, days);
		return c;
	}

	static X509Certificate issue(PublicKey pub, PrivateKey priv, String name, String abn, int days) throws Exception {
		X500Name subject = new X500Name("CN=" + name + ",O=" + abn);
		Instant now = Instant.now();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.toEpochMilli()),
				Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(days, ChronoUnit.DAYS)), subject, pub);
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(priv)));
	}

	void protect(PrivateKey key, char[] password) throws Exception {
		SecureRandom sr = new SecureRandom();
		salt = new byte[16];
		sr.nextBytes(salt);
		iv = new byte[12];
		sr.nextBytes(iv);
		iterations = 65536;
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, derive(password), new GCMParameterSpec(128, iv));
		encryptedKey = c.doFinal(key.getEncoded());
	}

	SecretKeySpec derive(char[] password) throws Exception {
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] k = f.generateSecret(new PBEKeySpec(password, salt, iterations, 256)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	static X509Certificate readCertificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getABN() {
		return abn;
	}

	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	public X509Certificate[] getCertificateChain() {
		return new X509Certificate[] { certificate };
	}

	/**
	 * The private key, decrypted with the password; a wrong password throws.
	 */
	public PrivateKey getPrivateKey(char[] password) throws Exception {
		byte[] der;
		try {
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, derive(password), new GCMParameterSpec(128, iv));
			der = c.doFinal(encryptedKey);
		} catch (javax.crypto.AEADBadTagException e) {
			throw new Exception("Error, the password of credential " + id + " is incorrect");
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	public void checkIsCorrectpassword(char[] password) throws Exception {
		getPrivateKey(password);
	}

	public boolean isExpired() {
		return new Date().after(certificate.getNotAfter());
	}

	public boolean isReadyForRenewal() {
		return !isExpired() && Instant.now().plus(RENEWAL_WINDOW_DAYS, ChronoUnit.DAYS).isAfter(certificate.getNotAfter().toInstant());
	}

	/**
	 * Re-issues the certificate for two years from now, keeping the key.
	 */
	public boolean renew(char[] password) throws Exception {
		PrivateKey key = getPrivateKey(password);
		if (isExpired()) {
			return false;
		}
		certificate = issue(certificate.getPublicKey(), key, name, abn, 730);
		return true;
	}
}
