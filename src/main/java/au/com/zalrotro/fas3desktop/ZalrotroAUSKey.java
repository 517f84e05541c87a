package au.com.zalrotro.fas3desktop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.ZalrotroElement;
import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;

/**
 * The program's key and SOAP client.
 * <ul>
 * <li>As the FAS identity key: an RSA key pair whose private key is kept encrypted under the
 * user's password (PKCS#8, PBKDF2), with the identity's X.509 certificate (self-signed until the
 * server signs one); digests, signatures, decryption of file keys.</li>
 * <li>As the machine credential: a credential of the credential store (keystore.xml), used to get a
 * token from the token service and to sign lodgements to the gateway.</li>
 * <li>As the client: builds the signed ebMS-style SOAP envelope from a MessageDetails and sends it
 * with its attachments as multipart/related over HTTP; the answer comes back as a
 * ZalrotroSBRResponse.</li>
 * </ul>
 * Every request goes to the URL the caller names, unless a base URL is set in the system property
 * {@value #BASE_URL_PROPERTY} or the preference {@value #BASE_URL_PREFERENCE} of the program's
 * preferences node: then the request goes to that base URL with the caller's path kept.
 */
public class ZalrotroAUSKey {

	public static final String BASE_URL_PROPERTY = "zalrotro.soap.baseurl";
	public static final String BASE_URL_PREFERENCE = "soap_base_url";

	public static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
	public static final String EB_NS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	public static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	public static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";

	/** Iterations used when the private key is protected. */
	protected static final int PROTECT_ITERATIONS = 100000;

	/** Certificates of issuers seen in certificate chains from the server, by subject. */
	protected static final Map<String, X509Certificate> knownIssuers = new ConcurrentHashMap<String, X509Certificate>();

	// FAS identity
	protected PrivateKey privateKey;
	protected PublicKey publicKey;
	protected X509Certificate certificate;
	protected byte[] protectedPrivateKey;
	protected int otherCredentialIterations = 0;

	// machine credential
	protected ABRKeyStore abrKeyStore;
	protected ABRCredential abrCredential;
	protected PrivateKey credentialPrivateKey;
	protected X509Certificate[] credentialChain;

	protected String stsurl;
	protected String stsurlhost;
	protected String productID;
	protected String companyNameSBR;
	protected String softwareNameSBR;
	protected String versionNumberSBR;
	protected String productName;
	protected String versionNumber;

	public ZalrotroAUSKey() throws Exception {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	// ------------------------------------------------------------------ settings

	public void setStsurl(String stsurl) {
		this.stsurl = stsurl;
	}

	public void setStsurlhost(String stsurlhost) {
		this.stsurlhost = stsurlhost;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setCompanyNameSBR(String companyNameSBR) {
		this.companyNameSBR = companyNameSBR;
	}

	public void setSoftwareNameSBR(String softwareNameSBR) {
		this.softwareNameSBR = softwareNameSBR;
	}

	public void setVersionNumberSBR(String versionNumberSBR) {
		this.versionNumberSBR = versionNumberSBR;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * The URL a request for url goes to: the base URL of the system property or preference with
	 * url's path and query, or url itself when neither is set.
	 */
	public static String resolveUrl(String url) throws Exception {
		String base = System.getProperty(BASE_URL_PROPERTY);
		if (base == null || base.isEmpty()) {
			try {
				base = Preferences.userNodeForPackage(ZalrotroAUSKey.class).parent().get(BASE_URL_PREFERENCE, null);
			} catch (Exception e) {
				base = null;
			}
		}
		if (base == null || base.isEmpty()) {
			return url;
		}
		URI u = new URI(url);
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String path = u.getRawPath() == null ? "" : u.getRawPath();
		return base + path + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
	}

	// ------------------------------------------------------------------ FAS identity key

	/**
	 * A new RSA key pair with a self-signed certificate for commonName; the private key is
	 * protected with the password.
	 */
	public void generatePrivateKey(char[] password, String commonName) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		privateKey = kp.getPrivate();
		publicKey = kp.getPublic();
		certificate = selfSign(commonName);
		generateProtectedPrivateKey(password);
	}

	protected X509Certificate selfSign(String commonName) throws Exception {
		if (privateKey == null) {
			throw new Exception("Error, the private key is not unlocked");
		}
		X500Name subject = new X500Name(new RDN[] { new RDN(BCStyle.CN, new DERUTF8String(commonName)) });
		Instant now = Instant.now();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now.toEpochMilli()),
				Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(3650, ChronoUnit.DAYS)), subject, publicKey);
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey)));
	}

	/**
	 * Encrypts the unlocked private key again under password (PBKDF2 with HMAC-SHA256, AES-256).
	 */
	public void generateProtectedPrivateKey(char[] password) throws Exception {
		if (privateKey == null) {
			throw new Exception("Error, the private key is not unlocked");
		}
		JceOpenSSLPKCS8EncryptorBuilder eb = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC);
		eb.setProvider(BouncyCastleProvider.PROVIDER_NAME);
		eb.setIterationCount(PROTECT_ITERATIONS);
		eb.setPRF(PKCS8Generator.PRF_HMACSHA256);
		eb.setPassword(password);
		protectedPrivateKey = new JcaPKCS8Generator(privateKey, eb.build()).generate().getContent();
		otherCredentialIterations = PROTECT_ITERATIONS;
	}

	public void setProtectedPrivateKey(String base64) {
		protectedPrivateKey = Base64.getMimeDecoder().decode(base64);
	}

	/**
	 * Decrypts the protected private key with the password; a wrong password throws.
	 */
	public void loadOtherCredential(char[] password) throws Exception {
		privateKey = unprotect(password);
		otherCredentialIterations = readIterations();
	}

	protected PrivateKey unprotect(char[] password) throws Exception {
		if (protectedPrivateKey == null) {
			throw new Exception("Error, no protected private key is set");
		}
		try {
			PKCS8EncryptedPrivateKeyInfo epki = new PKCS8EncryptedPrivateKeyInfo(protectedPrivateKey);
			return new JcaPEMKeyConverter().getPrivateKey(epki.decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(password)));
		} catch (Exception e) {
			throw new Exception("Error, incorrect password");
		}
	}

	protected int readIterations() throws Exception {
		EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(protectedPrivateKey);
		ASN1Encodable params = info.getEncryptionAlgorithm().getParameters();
		PBES2Parameters p2 = PBES2Parameters.getInstance(params);
		return PBKDF2Params.getInstance(p2.getKeyDerivationFunc().getParameters()).getIterationCount().intValue();
	}

	public int getOtherCredentialIterations() throws Exception {
		if (otherCredentialIterations == 0 && protectedPrivateKey != null) {
			otherCredentialIterations = readIterations();
		}
		return otherCredentialIterations;
	}

	/**
	 * True when the password opens the protected private key; a wrong password throws.
	 */
	public boolean verifyPassword(char[] password) throws Exception {
		unprotect(password);
		return true;
	}

	/**
	 * Takes the identity's certificate (base64 DER, one or more certificates, the first being
	 * this identity's); the others are kept as known issuers.
	 */
	public X509Certificate setPublicKeyBase64(String base64) throws Exception {
		X509Certificate x = getX509Certificate(base64, true);
		if (x == null) {
			throw new Exception("Error, unable to read the certificate");
		}
		if (privateKey != null && !x.getPublicKey().equals(publicKey) && publicKey != null) {
			throw new Exception("Error, the certificate is not for this key");
		}
		certificate = x;
		publicKey = x.getPublicKey();
		return x;
	}

	/**
	 * Gives the identity a new self-signed certificate for the new name.
	 */
	public void setCommonName(String commonName) throws Exception {
		certificate = selfSign(commonName);
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public byte[] decryptBytes(byte[] bytes) throws Exception {
		if (privateKey == null) {
			throw new Exception("Error, the private key is not unlocked");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(bytes);
	}

	public String getBase64PublicKeyOneLine() throws Exception {
		if (certificate == null) {
			throw new Exception("Error, no certificate is set");
		}
		return Base64.getEncoder().encodeToString(certificate.getEncoded());
	}

	public String getPublicKeyPEM() throws Exception {
		if (certificate == null) {
			throw new Exception("Error, no certificate is set");
		}
		return getPublicKeyPEM(certificate);
	}

	public String getPublicKeyPEM(X509Certificate x509) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(x509.getEncoded()) + "\n-----END CERTIFICATE-----\n";
	}

	public String getBase64PublicKeyOneLineFromPEM(String pem) {
		return pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
	}

	public String getBase64ProtectedPrivateKeyOneLine() throws Exception {
		if (protectedPrivateKey == null) {
			throw new Exception("Error, no protected private key is set");
		}
		return Base64.getEncoder().encodeToString(protectedPrivateKey);
	}

	public String getProtectedPrivateKeyPEM() throws Exception {
		if (protectedPrivateKey == null) {
			throw new Exception("Error, no protected private key is set");
		}
		return "-----BEGIN ENCRYPTED PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(protectedPrivateKey) + "\n-----END ENCRYPTED PRIVATE KEY-----\n";
	}

	public boolean matchPublicKey(PublicKey pk) {
		return pk != null && publicKey != null && publicKey.equals(pk);
	}

	/**
	 * SHA-1 of the encoded public key, base64 without padding in the URL-safe alphabet.
	 */
	public String calcPublicKeyIdentifier(PublicKey pk) throws Exception {
		byte[] d = calcDigestBytes(pk.getEncoded(), "SHA-1").digest();
		return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
	}

	public String getPublicKeyIdentifier() throws Exception {
		if (publicKey == null) {
			throw new Exception("Error, no public key is set");
		}
		return calcPublicKeyIdentifier(publicKey);
	}

	public PGPPublicKey convertToPGPPublicKey() throws Exception {
		return pgpKeyPair().getPublicKey();
	}

	public PGPPrivateKey convertToPGPPrivateKey() throws Exception {
		return pgpKeyPair().getPrivateKey();
	}

	protected JcaPGPKeyPair pgpKeyPair() throws Exception {
		if (privateKey == null || certificate == null) {
			throw new Exception("Error, the private key is not unlocked");
		}
		return new JcaPGPKeyPair(PublicKeyPacket.VERSION_4, PublicKeyAlgorithmTags.RSA_GENERAL, new KeyPair(publicKey, privateKey), certificate.getNotBefore());
	}

	// ------------------------------------------------------------------ certificates

	/**
	 * The first certificate of base64 DER (PEM armour and line breaks allowed).
	 */
	public X509Certificate extractX509Certificate(String base64) throws Exception {
		return getX509Certificate(base64);
	}

	public X509Certificate extractX509CertificatePEM(String pem) throws Exception {
		return getX509Certificate(pem);
	}

	public static X509Certificate getX509Certificate(String certString) throws Exception {
		return getX509Certificate(certString, false);
	}

	/**
	 * With keepIssuers (a chain the server answered, or the identity's own certificate), the
	 * certificates after the first are kept as known issuers.
	 */
	public static X509Certificate getX509Certificate(String certString, boolean keepIssuers) throws Exception {
		if (certString == null || certString.isEmpty()) {
			throw new Exception("Error, the certificate is empty");
		}
		String b64 = certString.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] der = Base64.getDecoder().decode(b64);
		Collection<? extends java.security.cert.Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der));
		X509Certificate first = null;
		for (java.security.cert.Certificate c : certs) {
			X509Certificate x = (X509Certificate) c;
			if (first == null) {
				first = x;
			} else if (keepIssuers) {
				knownIssuers.put(x.getSubjectX500Principal().getName(), x);
			}
		}
		return first;
	}

	public String getX509CertificateCommonName() throws Exception {
		if (certificate == null) {
			return null;
		}
		return getX509CertificateCommonNameUnverified(certificate);
	}

	public String getX509CertificateCommonNameUnverified(String certString) throws Exception {
		return getX509CertificateCommonNameUnverified(getX509Certificate(certString));
	}

	public String getX509CertificateCommonNameUnverified(X509Certificate x) throws Exception {
		X500Name name = new JcaX509CertificateHolder(x).getSubject();
		RDN[] cn = name.getRDNs(BCStyle.CN);
		if (cn.length == 0) {
			return null;
		}
		return IETFUtils.valueToString(cn[0].getFirst().getValue());
	}

	/**
	 * Throws unless the certificate is in date and signed by an issuer seen in a certificate chain
	 * from the server.
	 */
	public void x509CertificateIsSigned(X509Certificate x) throws Exception {
		x.checkValidity();
		X509Certificate issuer = knownIssuers.get(x.getIssuerX500Principal().getName());
		if (issuer == null || x.getIssuerX500Principal().equals(x.getSubjectX500Principal())) {
			throw new Exception("Error, the certificate is not signed by a known issuer");
		}
		x.verify(issuer.getPublicKey());
	}

	// ------------------------------------------------------------------ digests and signatures

	/**
	 * The bytes that are digested and sent for a node: UTF-8 XML without a declaration.
	 */
	public static byte[] serialize(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		t.transform(new DOMSource(node), new StreamResult(baos));
		return baos.toByteArray();
	}

	public static MessageDigest calcDigest(Element element, String algorithm) throws Exception {
		return calcDigestBytes(serialize(element), algorithm);
	}

	public static MessageDigest calcDigest(InputStream is, String algorithm) throws Exception {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			md.update(buf, 0, n);
		}
		return md;
	}

	public static MessageDigest calcDigestBytes(byte[] bytes, String algorithm) throws Exception {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(bytes);
		return md;
	}

	public DigestInfo calcDigestSHA256(Element node) throws Exception {
		byte[] d = calcDigest(node, "SHA-256").digest();
		return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), d);
	}

	public String calcBase64NodeSignatureValueSHA256(Element node) throws Exception {
		return calcBase64NodeSignatureValueSHA256(calcDigestSHA256(node));
	}

	public String calcBase64NodeSignatureValueSHA256(DigestInfo di) throws Exception {
		return createSignatureBase64OneLine(di.getEncoded());
	}

	/**
	 * RSA PKCS#1 v1.5 signature of the encoded digest info.
	 */
	public String createSignatureBase64OneLine(byte[] digestBytes) throws Exception {
		if (privateKey == null) {
			throw new Exception("Error, the private key is not unlocked");
		}
		Signature s = Signature.getInstance("NONEwithRSA");
		s.initSign(privateKey);
		s.update(digestBytes);
		return Base64.getEncoder().encodeToString(s.sign());
	}

	public static boolean checkSignatureValue(byte[] encodedDigest, String signatureBase64String, String certificateString) throws Exception {
		X509Certificate x = getX509Certificate(certificateString);
		Signature s = Signature.getInstance("NONEwithRSA");
		s.initVerify(x.getPublicKey());
		s.update(encodedDigest);
		return s.verify(Base64.getMimeDecoder().decode(signatureBase64String));
	}

	// ------------------------------------------------------------------ machine credential

	public void loadAUSKey(String fileName) throws Exception {
		abrKeyStore = new ABRKeyStore(new FileInputStream(fileName));
	}

	public List<ZalrotroElement> getCredentialList() throws Exception {
		if (abrKeyStore == null) {
			throw new Exception("Error, the machine credential store is not loaded");
		}
		List<ZalrotroElement> list = new ArrayList<ZalrotroElement>();
		for (ABRCredential c : abrKeyStore.getCredentials()) {
			AUSKeyCredential akc = new AUSKeyCredential();
			akc.setChildValue("id", c.getId());
			akc.setChildValue("name", c.getName());
			akc.setChildValue("abn", c.getABN());
			akc.setChildValue("notAfter", c.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString());
			list.add(akc);
		}
		return list;
	}

	public void loadCredential(String credentialID) throws Exception {
		if (abrKeyStore == null) {
			throw new Exception("Error, the machine credential store is not loaded");
		}
		ABRCredential c = abrKeyStore.getCredential(credentialID);
		if (c == null) {
			throw new Exception("Error, machine credential " + credentialID + " not found");
		}
		abrCredential = c;
		credentialPrivateKey = null;
		credentialChain = null;
	}

	public void unprotectPrivateKey(char[] password) throws Exception {
		if (abrCredential == null) {
			throw new Exception("Error, no machine credential is loaded");
		}
		credentialPrivateKey = abrCredential.getPrivateKey(password);
	}

	public void reprotectPrivateKey() {
		credentialPrivateKey = null;
	}

	public void extractX509Certificate() throws Exception {
		if (abrCredential == null) {
			throw new Exception("Error, no machine credential is loaded");
		}
		credentialChain = abrCredential.getCertificateChain();
	}

	// ------------------------------------------------------------------ SOAP documents

	public MessageDetails newMessageDetails() {
		return new MessageDetails();
	}

	protected static Document newDocument() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().newDocument();
	}

	protected static Element add(Element parent, String ns, String qname, String text) {
		Element e = parent.getOwnerDocument().createElementNS(ns, qname);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	protected static void addProperty(Element parent, String name, String value) {
		if (value == null) {
			return;
		}
		Element p = add(parent, EB_NS, "eb:Property", value);
		p.setAttribute("name", name);
	}

	/**
	 * Envelope with a Security header and an empty Body; returns {header, security, body}.
	 */
	protected static Element[] newEnvelope(Document doc) {
		Element env = doc.createElementNS(SOAP_NS, "S:Envelope");
		// every prefix is declared on the root, so the signature's canonical form is the same
		// before and after the envelope is written out
		String[][] prefixes = { { "S", SOAP_NS }, { "eb", EB_NS }, { "wsse", WSSE_NS }, { "wsu", WSU_NS }, { "wst", WST_NS }, { "wsa", WSA_NS }, { "wsp", WSP_NS } };
		for (String[] p : prefixes) {
			env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + p[0], p[1]);
		}
		doc.appendChild(env);
		Element header = add(env, SOAP_NS, "S:Header", null);
		Element security = add(header, WSSE_NS, "wsse:Security", null);
		Element body = add(env, SOAP_NS, "S:Body", null);
		setId(body, "body");
		return new Element[] { header, security, body };
	}

	protected static void setId(Element e, String id) {
		e.setAttributeNS(WSU_NS, "wsu:Id", id);
		e.setIdAttributeNS(WSU_NS, "Id", true);
	}

	protected static void addPartInfo(Element userMessage, List<ZalrotroSBRAttachment> attachments) throws Exception {
		if (attachments == null || attachments.isEmpty()) {
			return;
		}
		Element payload = add(userMessage, EB_NS, "eb:PayloadInfo", null);
		for (ZalrotroSBRAttachment a : attachments) {
			Element pi = add(payload, EB_NS, "eb:PartInfo", null);
			pi.setAttribute("href", "cid:" + a.getContentId());
			Element props = add(pi, EB_NS, "eb:PartProperties", null);
			addProperty(props, "DocumentName", a.getDocumentName());
			addProperty(props, "DocumentType", a.getDocumentType());
			addProperty(props, "PartID", a.getPartID());
			addProperty(props, "filename", a.getFilename());
			addProperty(props, "DocumentID", a.getDocumentID());
			addProperty(props, "RelatedDocumentID", a.getRelatedDocumentID());
			addProperty(props, "MimeType", a.getMimeType());
			addProperty(props, "CompressionType", a.getCompressionType());
			addProperty(props, "Digest", a.getDigestBase64());
		}
	}

	protected static Element addUserMessage(Element header, String messageId, String timestamp, String fromType, String fromValue, String fromRole,
			String toType, String toValue, String toRole, String agreementRef, String pMode, String service, String action) {
		Element messaging = add(header, EB_NS, "eb:Messaging", null);
		messaging.setAttributeNS(SOAP_NS, "S:mustUnderstand", "true");
		setId(messaging, "messaging");
		Element um = add(messaging, EB_NS, "eb:UserMessage", null);
		Element mi = add(um, EB_NS, "eb:MessageInfo", null);
		add(mi, EB_NS, "eb:Timestamp", timestamp);
		add(mi, EB_NS, "eb:MessageId", messageId);
		Element pinfo = add(um, EB_NS, "eb:PartyInfo", null);
		Element from = add(pinfo, EB_NS, "eb:From", null);
		add(from, EB_NS, "eb:PartyId", fromValue).setAttribute("type", fromType);
		add(from, EB_NS, "eb:Role", fromRole);
		Element to = add(pinfo, EB_NS, "eb:To", null);
		add(to, EB_NS, "eb:PartyId", toValue).setAttribute("type", toType);
		add(to, EB_NS, "eb:Role", toRole);
		Element ci = add(um, EB_NS, "eb:CollaborationInfo", null);
		Element ar = add(ci, EB_NS, "eb:AgreementRef", agreementRef);
		if (pMode != null) {
			ar.setAttribute("pmode", pMode);
		}
		add(ci, EB_NS, "eb:Service", service);
		add(ci, EB_NS, "eb:Action", action);
		add(ci, EB_NS, "eb:ConversationId", messageId);
		return um;
	}

	/**
	 * Signs the elements with the given wsu:Ids (RSA-SHA256, exclusive c14n) into the Security
	 * header, with the signer's certificate in the KeyInfo.
	 */
	protected static void sign(Element security, PrivateKey key, X509Certificate cert, String... ids) throws Exception {
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DigestMethod dm = fac.newDigestMethod(DigestMethod.SHA256, null);
		List<Transform> tl = Collections.singletonList(fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
		List<Reference> refs = new ArrayList<Reference>();
		for (String id : ids) {
			refs.add(fac.newReference("#" + id, dm, tl, null, null));
		}
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), refs);
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
		fac.newXMLSignature(si, ki).sign(new DOMSignContext(key, security));
	}

	/**
	 * The ebMS user message for a MessageDetails: service, action, every property set on it and
	 * the PartInfo (with SHA-1 digest) of each attachment; signed with the identity key when it is
	 * unlocked.
	 */
	public Document buildOtherSoapDocument(String messageIdValue, String fromPartyIdType, String fromPartyIdValue, String fromPartyRole,
			String toPartyIdType, String toPartyIdValue, String toPartyRole, MessageDetails messageDetails) throws Exception {
		Document doc = newDocument();
		Element[] hsb = newEnvelope(doc);
		String agreementRef = messageDetails.getAgreementRef() != null ? messageDetails.getAgreementRef() : messageDetails.getService();
		Element um = addUserMessage(hsb[0], messageIdValue, Instant.now().toString(), fromPartyIdType, fromPartyIdValue, fromPartyRole,
				toPartyIdType, toPartyIdValue, toPartyRole, agreementRef, messageDetails.getPMode(), messageDetails.getService(), messageDetails.getAction());
		Element props = add(um, EB_NS, "eb:MessageProperties", null);
		addProperty(props, "ProductName", productName);
		addProperty(props, "VersionNumber", versionNumber);
		for (java.lang.reflect.Method m : MessageDetails.class.getMethods()) {
			if (m.getName().startsWith("getProp") && m.getParameterCount() == 0) {
				Object v = m.invoke(messageDetails);
				if (v == null || (v instanceof Integer && ((Integer) v).intValue() == -1)) {
					continue;
				}
				addProperty(props, m.getName().substring(7), v.toString());
			}
		}
		addPartInfo(um, messageDetails.getAttachments());
		if (privateKey != null && certificate != null) {
			sign(hsb[1], privateKey, certificate, "messaging", "body");
		}
		return doc;
	}

	/**
	 * The token request (WS-Trust issue) for the service at addressTo, signed with the unlocked
	 * machine credential; returns the issued token (the EncryptedData element of the answer).
	 */
	public Node buildAndSendSTSDocument(String url, String addressTo, OutputStream logFileOutputStream) throws Exception {
		checkCredentialUnlocked();
		Document doc = newDocument();
		Element[] hsb = newEnvelope(doc);
		add(hsb[0], WSA_NS, "wsa:Action", WST_NS + "/RST/Issue");
		add(hsb[0], WSA_NS, "wsa:To", url);
		add(hsb[0], WSA_NS, "wsa:MessageID", "urn:uuid:" + UUID.randomUUID());
		Element ts = add(hsb[1], WSU_NS, "wsu:Timestamp", null);
		setId(ts, "ts");
		Instant now = Instant.now();
		add(ts, WSU_NS, "wsu:Created", now.toString());
		add(ts, WSU_NS, "wsu:Expires", now.plus(5, ChronoUnit.MINUTES).toString());
		Element rst = add(hsb[2], WST_NS, "wst:RequestSecurityToken", null);
		add(rst, WST_NS, "wst:RequestType", WST_NS + "/Issue");
		Element applies = add(rst, WSP_NS, "wsp:AppliesTo", null);
		Element epr = add(applies, WSA_NS, "wsa:EndpointReference", null);
		add(epr, WSA_NS, "wsa:Address", addressTo);
		Element claims = add(rst, WST_NS, "wst:Claims", null);
		addClaim(claims, "ProductID", productID);
		addClaim(claims, "CompanyName", companyNameSBR);
		addClaim(claims, "SoftwareName", softwareNameSBR);
		addClaim(claims, "VersionNumber", versionNumberSBR);
		Element lt = add(rst, WST_NS, "wst:Lifetime", null);
		add(lt, WSU_NS, "wsu:Created", now.toString());
		add(lt, WSU_NS, "wsu:Expires", now.plus(30, ChronoUnit.MINUTES).toString());
		sign(hsb[1], credentialPrivateKey, credentialChain[0], "ts", "body");

		byte[] req = serialize(doc);
		ZalrotroSBRResponse resp = post(url, req, "application/soap+xml; charset=UTF-8", logFileOutputStream, -1, -1);
		resp.parseResponse();
		Document answer = resp.getEnvelope();
		NodeList nl = answer.getElementsByTagNameNS(XENC_NS, "EncryptedData");
		if (nl.getLength() == 0) {
			return null;
		}
		return nl.item(0);
	}

	protected static void addClaim(Element claims, String name, String value) {
		if (value == null) {
			return;
		}
		Element c = add(claims, WST_NS, "wst:Claim", value);
		c.setAttribute("name", name);
	}

	protected void checkCredentialUnlocked() throws Exception {
		if (credentialPrivateKey == null) {
			throw new Exception("Error, the machine credential is not unlocked");
		}
		if (credentialChain == null) {
			extractX509Certificate();
		}
	}

	/**
	 * The lodgement envelope: an ebMS user message from the business (or its agent) to the tax
	 * office, carrying the token and signed with the machine credential.
	 */
	protected Document buildLodgeDocument(Node encryptedDataNode, String tan, String agentABN, String abn, String wpn, String tfn, String service,
			String action, String messageId, String timestamp, List<ZalrotroSBRAttachment> attachments) throws Exception {
		checkCredentialUnlocked();
		if (encryptedDataNode == null) {
			throw new Exception("Error, no token to lodge with");
		}
		Document doc = newDocument();
		Element[] hsb = newEnvelope(doc);
		boolean agent = agentABN != null && !agentABN.isEmpty();
		Element um = addUserMessage(hsb[0], messageId, timestamp, "http://abr.gov.au/PartyIdType/ABN", agent ? agentABN : abn,
				agent ? "Intermediary" : "Business", "http://sbr.gov.au/agency", "ATO", "Agency", "gateway", null, service, action);
		Element props = add(um, EB_NS, "eb:MessageProperties", null);
		addProperty(props, "ABN", abn);
		addProperty(props, "AgentABN", agentABN);
		addProperty(props, "TAN", tan);
		addProperty(props, "WPN", wpn);
		addProperty(props, "TFN", tfn);
		addProperty(props, "ProductID", productID);
		addProperty(props, "SoftwareName", softwareNameSBR);
		addProperty(props, "VersionNumber", versionNumberSBR);
		addPartInfo(um, attachments);
		hsb[1].appendChild(doc.importNode(encryptedDataNode, true));
		sign(hsb[1], credentialPrivateKey, credentialChain[0], "messaging", "body");
		return doc;
	}

	public ZalrotroSBRResponse buildAndSendLodgeDocument(String url, Node encryptedDataNode, String tan, String agentABN, String abn, String wpn,
			String tfn, String service, String action, String messageId, String timestamp, List<ZalrotroSBRAttachment> attachments,
			OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
		Document doc = buildLodgeDocument(encryptedDataNode, tan, agentABN, abn, wpn, tfn, service, action, messageId, timestamp, attachments);
		return dorequest_lodge_apache(url, doc, attachments, logFileOutputStream, timeout, contimeout);
	}

	/**
	 * All attachments go in one gzip part: for each, a Delimiter element whose attributes name the
	 * document (DocumentName, DocumentID, DocumentType, RelatedDocumentID), then the document.
	 */
	public ZalrotroSBRResponse buildAndSendLodgeDocumentBatchGzip(String url, Node encryptedDataNode, String tan, String agentABN, String abn,
			String wpn, String tfn, String service, String action, String messageId, String timestamp, List<ZalrotroSBRAttachment> attachments,
			OutputStream logFileOutputStream) throws Exception {
		if (attachments == null || attachments.isEmpty()) {
			throw new Exception("Error, nothing to lodge");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(baos);
		Document delimDoc = newDocument();
		for (ZalrotroSBRAttachment a : attachments) {
			Element d = delimDoc.createElement("Delimiter");
			d.setAttribute("DocumentName", a.getDocumentName() == null ? "" : a.getDocumentName());
			d.setAttribute("DocumentID", a.getDocumentID() == null ? "" : a.getDocumentID());
			d.setAttribute("DocumentType", a.getDocumentType() == null ? "" : a.getDocumentType());
			d.setAttribute("RelatedDocumentID", a.getRelatedDocumentID() == null ? "" : a.getRelatedDocumentID());
			gz.write(serialize(d));
			gz.write('\n');
			gz.write(a.getBytes());
			gz.write('\n');
		}
		gz.close();
		byte[] attachmentsBytes = baos.toByteArray();
		ZalrotroSBRAttachment first = attachments.get(0);
		ZalrotroSBRAttachment batchAttach = new ZalrotroSBRAttachment(attachmentsBytes, first.getContentId(), null);
		batchAttach.setDocumentName(first.getDocumentName());
		batchAttach.setDocumentType("BATCH");
		batchAttach.setMimeType("application/gzip");
		batchAttach.setCompressionType("application/gzip");
		List<ZalrotroSBRAttachment> parts = new ArrayList<ZalrotroSBRAttachment>();
		parts.add(batchAttach);
		Document doc = buildLodgeDocument(encryptedDataNode, tan, agentABN, abn, wpn, tfn, service, action, messageId, timestamp, parts);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		PipedOutputStream docoutpipe = new PipedOutputStream();
		PipedInputStream docInputStream = new PipedInputStream(docoutpipe);
		Thread writer = new Thread(new ZalrotroAUSKeyBatchDocumentWriter(this, transformer, doc, docoutpipe));
		writer.start();
		try {
			return dorequest_lodge_apache_batch_gzip(url, docInputStream, batchAttach, attachmentsBytes, logFileOutputStream);
		} finally {
			docInputStream.close();
		}
	}

	/**
	 * A pull request for the answers to the message refToMessageId.
	 */
	public ZalrotroSBRResponse buildAndSendPullDocument(String url, Node encryptedDataNode, String refToMessageId, String messageId, String timestamp,
			OutputStream logFileOutputStream) throws Exception {
		checkCredentialUnlocked();
		if (encryptedDataNode == null) {
			throw new Exception("Error, no token to pull with");
		}
		Document doc = newDocument();
		Element[] hsb = newEnvelope(doc);
		Element messaging = add(hsb[0], EB_NS, "eb:Messaging", null);
		messaging.setAttributeNS(SOAP_NS, "S:mustUnderstand", "true");
		setId(messaging, "messaging");
		Element sm = add(messaging, EB_NS, "eb:SignalMessage", null);
		Element mi = add(sm, EB_NS, "eb:MessageInfo", null);
		add(mi, EB_NS, "eb:Timestamp", timestamp);
		add(mi, EB_NS, "eb:MessageId", messageId);
		add(mi, EB_NS, "eb:RefToMessageId", refToMessageId);
		add(sm, EB_NS, "eb:PullRequest", null).setAttribute("mpc", "default");
		hsb[1].appendChild(doc.importNode(encryptedDataNode, true));
		sign(hsb[1], credentialPrivateKey, credentialChain[0], "messaging", "body");
		return dorequest_lodge_apache(url, doc, null, logFileOutputStream, -1, -1);
	}

	// ------------------------------------------------------------------ sending

	/**
	 * Streams the document through a pipe into the request.
	 */
	public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, Document doc, List<ZalrotroSBRAttachment> attachments, OutputStream logFileOutputStream,
			int timeout, int contimeout) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		PipedOutputStream docoutpipe = new PipedOutputStream();
		PipedInputStream docInputStream = new PipedInputStream(docoutpipe);
		Thread writer = new Thread(new ZalrotroAUSKeyDocumentWriter(this, transformer, doc, docoutpipe));
		writer.start();
		try {
			return dorequest_lodge_apache(urlString, docInputStream, attachments, logFileOutputStream, timeout, contimeout);
		} finally {
			docInputStream.close();
		}
	}

	public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, InputStream docInputStream, List<ZalrotroSBRAttachment> attachments,
			OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
		byte[] envelope = docInputStream.readAllBytes();
		List<String> cids = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		List<byte[]> contents = new ArrayList<byte[]>();
		if (attachments != null) {
			for (ZalrotroSBRAttachment a : attachments) {
				cids.add(a.getContentId());
				types.add(a.getMimeType() != null ? a.getMimeType() : "application/octet-stream");
				contents.add(a.getBytes());
			}
		}
		return postMultipart(urlString, envelope, cids, types, contents, logFileOutputStream, timeout, contimeout);
	}

	public ZalrotroSBRResponse dorequest_lodge_apache_batch_gzip(String urlString, InputStream docInputStream, ZalrotroSBRAttachment batchAttach,
			byte[] attachmentsBytes, OutputStream logFileOutputStream) throws Exception {
		byte[] envelope = docInputStream.readAllBytes();
		return postMultipart(urlString, envelope, Collections.singletonList(batchAttach.getContentId()), Collections.singletonList("application/gzip"),
				Collections.singletonList(attachmentsBytes), logFileOutputStream, -1, -1);
	}

	protected ZalrotroSBRResponse postMultipart(String urlString, byte[] envelope, List<String> cids, List<String> types, List<byte[]> contents,
			OutputStream log, int timeout, int contimeout) throws Exception {
		String boundary = "MIMEBoundary_" + UUID.randomUUID().toString().replace("-", "");
		String start = "<root.message@zalrotro>";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writePart(body, boundary, "application/soap+xml; charset=UTF-8", start, envelope);
		for (int i = 0; i < cids.size(); i++) {
			writePart(body, boundary, types.get(i), "<" + cids.get(i) + ">", contents.get(i));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		String contentType = "multipart/related; type=\"application/soap+xml\"; boundary=\"" + boundary + "\"; start=\"" + start + "\"";
		return post(urlString, body.toByteArray(), contentType, log, timeout, contimeout);
	}

	protected static void writePart(ByteArrayOutputStream body, String boundary, String type, String cid, byte[] content) throws Exception {
		String h = "--" + boundary + "\r\nContent-Type: " + type + "\r\nContent-Transfer-Encoding: binary\r\nContent-ID: " + cid + "\r\n\r\n";
		body.write(h.getBytes(StandardCharsets.ISO_8859_1));
		body.write(content);
		body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Posts the body and reads the whole answer. A timeout of -1 keeps the client's default.
	 */
	protected ZalrotroSBRResponse post(String urlString, byte[] body, String contentType, OutputStream log, int timeout, int contimeout) throws Exception {
		String target = resolveUrl(urlString);
		RequestConfig.Builder rc = RequestConfig.custom();
		if (timeout > 0) {
			rc.setSocketTimeout(timeout);
		}
		if (contimeout > 0) {
			rc.setConnectTimeout(contimeout);
		}
		HttpPost post = new HttpPost(target);
		post.setConfig(rc.build());
		post.setHeader("Content-Type", contentType);
		post.setEntity(new ByteArrayEntity(body));
		if (log != null) {
			log.write(("POST " + target + "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			log.write(body);
			log.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			String rct = response.getEntity() != null && response.getEntity().getContentType() != null ? response.getEntity().getContentType().getValue() : null;
			byte[] rbody = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : new byte[0];
			if (log != null) {
				log.write(("HTTP " + status + "\r\nContent-Type: " + rct + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				log.write(rbody);
				log.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			return new ZalrotroSBRResponse(status, rct, rbody);
		}
	}
}
