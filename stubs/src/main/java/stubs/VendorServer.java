/*
 * Stand-in for the software vendor's SOAP server (path /soap): identity registration, signing of
 * a certificate for an identity's public key (with this stand-in's own CA key, made at start),
 * version check against the current version it is given, ABN check-digit verification, e-mail
 * verification codes (written to its log), business-file exchange (submit, list, get; kept in
 * memory; each send is kept under a file name of its own with the certificate list it was sent
 * to, so an identity lists and gets the latest copy of each business sent to it), broadcasts, and
 * support references, which its support desk takes up with a support identity of its own (a key
 * pair and a certificate signed by this stand-in's CA, both made at start). Licence use ("usage",
 * "software_subscription_identifier") always answers ERRORLICENSE. Orders (ORDERBUSINESS,
 * ORDERSELFTAX, ORDERTAXAGENT, VERIFYIDENTITY, ORDERSUPPORT, ORDERTAX) are recorded unpaid under an
 * invoice reference with what the form carries, and answered OK with an echo.xml holding that
 * reference where the ordering page reads it. Nothing marks an order paid but a test's own
 * in-process call to markPaid(reference) (no request, setting or start argument reaches it): an
 * invoice ("license_invoice") is refused as unpaid until then, and then answered as a PDF this
 * stand-in makes from the recorded order.
 *   java -cp <classes+deps> stubs.VendorServer [port, default 18080] [current version, default 3.0.67]
 */
package stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class VendorServer implements HttpHandler {
	static final String GX = "http://www.zalrotro.com.au/";

	final String currentVersion;
	final KeyPair caKeys;
	final X509Certificate caCert;
	/** Identity certificates by public key identifier (registered profiles and signers seen). */
	final Map<String, X509Certificate> identities = new ConcurrentHashMap<String, X509Certificate>();
	final Map<String, String> emails = new ConcurrentHashMap<String, String>();
	final Map<String, String> emailCodes = new ConcurrentHashMap<String, String>();
	final Map<String, String> supportReferences = new ConcurrentHashMap<String, String>();
	final List<StoredFile> files = new ArrayList<StoredFile>();
	final SecureRandom random = new SecureRandom();
	/** The hosted-business server that answers the services this one does not know; none when run alone. */
	HostedServer hosted;

	/** The support desk's own identity, which takes up support references. */
	final KeyPair supportKeys;
	final X509Certificate supportCert;

	/** Orders of the vendor stand-ins in this process, by invoice reference. */
	static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();

	static class Order {
		String kind;
		String reference;
		String businessIdentifier;
		String legalName;
		String abn;
		String wpn;
		String description;
		String amount;
		LocalDate ordered = LocalDate.now();
		LocalDate paid;
	}

	static class StoredFile {
		String name;
		String businessIdentifier;
		byte[] certificateList;
		byte[] content;
	}

	public VendorServer(String currentVersion) throws Exception {
		this.currentVersion = currentVersion;
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		caKeys = kpg.generateKeyPair();
		X500Name ca = new X500Name("CN=Vendor stand-in CA");
		Instant now = Instant.now();
		caCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(ca, BigInteger.ONE, Date.from(now.minus(1, ChronoUnit.DAYS)),
				Date.from(now.plus(3650, ChronoUnit.DAYS)), ca, caKeys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
		supportKeys = kpg.generateKeyPair();
		supportCert = sign(new X500Name("CN=Vendor support stand-in"), supportKeys.getPublic());
		identities.put(pki(supportKeys.getPublic()), supportCert);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vendor.port", 18080);
		String version = args.length > 1 ? args[1] : System.getProperty("vendor.version", "3.0.67");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/soap", new VendorServer(version));
		server.start();
		System.out.println("vendor stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/soap, current version " + version);
	}

	static String pki(PublicKey pk) throws Exception {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(pk.getEncoded()));
	}

	static byte[] result(String code, String description) {
		return ("<gx:result xmlns:gx=\"" + GX + "\"><gx:resultCode>" + Soap.esc(code) + "</gx:resultCode><gx:resultDescription>" + Soap.esc(description)
				+ "</gx:resultDescription></gx:result>").getBytes(StandardCharsets.UTF_8);
	}

	static Soap.OutPart res(String code, String description) {
		return new Soap.OutPart("res.xml", "text/xml", result(code, description)).prop("filename", "res.xml");
	}

	static Soap.OutPart data(String cid, String type, byte[] b) {
		return new Soap.OutPart(cid, type, b).prop("filename", cid);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Soap.Request req = Soap.read(ex);
			if (req.signer != null) {
				identities.putIfAbsent(pki(req.signer.getPublicKey()), req.signer);
			}
			List<Soap.OutPart> parts = answer(req);
			Soap.sendUserMessage(ex, req, "vendor", parts);
		} catch (Exception e) {
			Soap.sendFault(ex, e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			ex.close();
		}
	}

	List<Soap.OutPart> answer(Soap.Request req) throws Exception {
		List<Soap.OutPart> out = new ArrayList<Soap.OutPart>();
		String service = req.service == null ? "" : req.service.substring(req.service.lastIndexOf('/') + 1);
		String action = req.action == null ? "" : req.action;
		String sender = req.signer == null ? null : pki(req.signer.getPublicKey());
		checkDigests(req);
		switch (service) {
		case "register_profile":
			if (action.startsWith("ORDER") || action.equals("VERIFYIDENTITY")) {
				order(req, action, out);
			} else {
				out.add(registerProfile(req));
			}
			break;
		case "certificate":
			signCertificate(req, out);
			break;
		case "version":
			out.add(checkVersion(req.prop("VersionNumber")));
			break;
		case "usage":
		case "software_subscription_identifier":
			out.add(res("ERRORLICENSE", "No valid licence is held for this use."));
			break;
		case "license_invoice":
			invoice(req.prop("LicenseIdentifier"), out);
			break;
		case "abn_verification":
			verifyAbn(req.prop("ABN"), out);
			break;
		case "email_code":
			emailCode(sender, out);
			break;
		case "email_verification":
			verifyEmail(sender, req.prop("Code"), out);
			break;
		case "business_files":
			businessFiles(req, sender, action, out);
			break;
		case "broadcast":
			// no broadcast is held for any service
			out.add(res("OK", ""));
			break;
		case "support":
			support(req, action, out);
			break;
		case "tax_service_terms":
			out.add(res("OK", "Terms sent"));
			// The terms are the vendor's own text: served from the file named by stubs.tax.terms, else empty.
			String terms = System.getProperty("stubs.tax.terms");
			out.add(data("data.txt", "text/plain", terms == null ? new byte[0] : java.nio.file.Files.readAllBytes(java.nio.file.Path.of(terms))));
			break;
		default:
			if (hosted != null && hosted.serves(service)) {
				return hosted.answer(req);
			}
			out.add(res("ERROR", "Unknown service " + req.service));
		}
		return out;
	}

	/** Each attachment's SHA-1 must match the Digest of its PartInfo. */
	void checkDigests(Soap.Request req) throws Exception {
		for (Soap.PartInfo pi : req.partInfos) {
			String cid = pi.href.startsWith("cid:") ? pi.href.substring(4) : pi.href;
			byte[] raw = req.parts.get(cid);
			if (raw == null) {
				throw new Exception("attachment " + pi.href + " is missing");
			}
			String digest = pi.props.get("Digest");
			if (digest != null && !digest.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(raw)))) {
				throw new Exception("attachment " + pi.href + " does not match its digest");
			}
		}
	}

	/**
	 * Records an order from the form its page attaches: a business master file (ORDERBUSINESS,
	 * ORDERSELFTAX, ORDERSUPPORT, ORDERTAX), the agent details of a profile (ORDERTAXAGENT) or a
	 * profile (VERIFYIDENTITY). It is kept under the invoice reference the form carries while that
	 * order of the same kind is unpaid, else under a new one. Amounts are the fees the program's
	 * pages state (licence fee level, self lodgement, tax agent); others are left to the payment
	 * page. Answers OK with the form echoed holding the reference, or for a support or tax service
	 * request with an open, unpaid sales order under it.
	 */
	void order(Soap.Request req, String kind, List<Soap.OutPart> out) throws Exception {
		Document form = req.partInfos.isEmpty() ? null : Soap.parse(req.part(req.partInfos.get(0).href));
		boolean sales = kind.equals("ORDERSUPPORT") || kind.equals("ORDERTAX");
		String holder = kind.equals("ORDERTAXAGENT") ? "agentDetails" : kind.equals("VERIFYIDENTITY") ? "profile" : "businessMasterFile";
		String refName = kind.equals("ORDERTAXAGENT") ? "agentInvoiceReference" : kind.equals("VERIFYIDENTITY") ? "verifyIdentityInvoiceReference" : "businessInvoiceReference";
		Element h = form == null ? null : Soap.first(form, holder);
		if (h == null) {
			out.add(res("ERROR", "No " + holder + " attached to the order"));
			return;
		}
		Order o = new Order();
		o.kind = kind;
		o.reference = sales ? null : Soap.text(h, refName);
		Order earlier = o.reference == null ? null : orders.get(o.reference);
		if (earlier == null || earlier.paid != null || !earlier.kind.equals(kind)) {
			o.reference = "INV-" + Integer.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
		}
		if (kind.equals("ORDERTAXAGENT")) {
			o.legalName = Soap.text(h, "agentLegalName") != null ? Soap.text(h, "agentLegalName") : Soap.text(form, "firstName") + " " + Soap.text(form, "lastName");
			o.abn = Soap.text(h, "agentABN");
			o.description = "Tax agent licence, agent number " + Soap.text(h, "agentNumber");
			o.amount = "480.00";
		} else if (kind.equals("VERIFYIDENTITY")) {
			o.legalName = Soap.text(h, "firstName") + " " + Soap.text(h, "lastName");
			o.description = "Identity verification";
		} else {
			o.businessIdentifier = Soap.text(h, "businessIdentifier");
			o.legalName = Soap.text(h, "businessLegalName");
			o.abn = Soap.text(h, "businessABN");
			o.wpn = Soap.text(h, "businessWPN");
			String level = Soap.text(h, "businessMasterFileLicenseFeeLevel");
			if (kind.equals("ORDERBUSINESS")) {
				o.description = "Annual licence fee, level " + level;
				o.amount = "2to4".equals(level) ? "100.00" : "10to19".equals(level) ? "600.00" : "20to49".equals(level) ? "900.00" : "300.00";
			} else if (kind.equals("ORDERSELFTAX")) {
				o.description = "Self lodgement of the tax return";
				o.amount = "33.00";
			} else {
				String entity = Soap.text(form, "entityType");
				o.description = kind.equals("ORDERSUPPORT") ? "Support request" : "Taxation service request" + (entity == null ? "" : ", entity type " + entity);
			}
		}
		orders.put(o.reference, o);
		Document echo = form;
		if (sales) {
			echo = Soap.parse(("<gx:zalrotro xmlns:gx=\"" + GX + "\"><gx:salesOrder><gx:salesOrderDescription>" + Soap.esc(o.description)
					+ "</gx:salesOrderDescription><gx:salesOrderIdentifier>" + o.reference + "</gx:salesOrderIdentifier><gx:salesOrderPaymentStatus>unpaid"
					+ "</gx:salesOrderPaymentStatus><gx:salesOrderYear>open</gx:salesOrderYear></gx:salesOrder></gx:zalrotro>").getBytes(StandardCharsets.UTF_8));
		} else {
			Element ref = Soap.first(h, refName);
			if (ref == null) {
				ref = form.createElementNS(GX, "gx:" + refName);
				h.appendChild(ref);
			}
			ref.setTextContent(o.reference);
		}
		out.add(res("OK", "Order " + o.reference + " recorded, unpaid"));
		out.add(data("echo.xml", "text/xml", HostedServer.bytes(echo)));
	}

	/**
	 * Marks the order with this invoice reference paid, as the vendor's payment page would. Only a
	 * test calls it, in-process; false when no order has that reference.
	 */
	public static boolean markPaid(String reference) {
		return reference != null && orders.computeIfPresent(reference, (k, o) -> {
			o.paid = LocalDate.now();
			return o;
		}) != null;
	}

	/** A paid order's invoice as a PDF (part license_invoice); any other reference is unpaid. */
	void invoice(String reference, List<Soap.OutPart> out) throws Exception {
		Order o = reference == null ? null : orders.get(reference);
		if (o == null || o.paid == null) {
			out.add(res("ERRORPAYMENT", "The invoice is unpaid."));
			return;
		}
		List<String> lines = new ArrayList<String>(Arrays.asList("Vendor stand-in - tax invoice, paid", "", "Invoice reference: " + o.reference, "Ordered: " + o.ordered,
				"Paid: " + o.paid, "", "Bill to: " + o.legalName));
		if (o.abn != null && !o.abn.isEmpty()) {
			lines.add("ABN: " + o.abn);
		} else if (o.wpn != null && !o.wpn.isEmpty()) {
			lines.add("WPN: " + o.wpn);
		}
		if (o.businessIdentifier != null) {
			lines.add("Business identifier: " + o.businessIdentifier);
		}
		lines.add("");
		lines.add(o.description);
		if (o.amount != null) {
			lines.add("Amount: $" + o.amount + " (including GST $" + String.format("%.2f", Double.parseDouble(o.amount) / 11) + ")");
		}
		out.add(res("OK", "Invoice " + o.reference + " sent"));
		out.add(data("license_invoice", "application/pdf", Soap.textPdf(lines)));
	}

	Soap.OutPart registerProfile(Soap.Request req) throws Exception {
		if (req.partInfos.isEmpty()) {
			return res("ERROR", "No profile attached");
		}
		Document profile = Soap.parse(req.part(req.partInfos.get(0).href));
		String cert = Soap.text(profile, "publicKey");
		if (cert == null || cert.isEmpty()) {
			return res("ERROR", "The profile holds no public key");
		}
		X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)));
		String id = pki(x.getPublicKey());
		identities.put(id, x);
		String email = Soap.text(profile, "electronicMailAddressT");
		if (email == null) {
			email = Soap.text(profile, "ElectronicMailAddressT");
		}
		if (email != null) {
			emails.put(id, email);
		}
		return res("OK", "Profile registered for " + x.getSubjectX500Principal().getName());
	}

	void signCertificate(Soap.Request req, List<Soap.OutPart> out) throws Exception {
		String id = req.prop("PublicKeyIdentifier");
		X509Certificate known = id == null ? null : identities.get(id);
		if (known == null) {
			out.add(res("ERROR", "Unknown public key identifier " + id));
			return;
		}
		X509Certificate signed = sign(new X500Name(known.getSubjectX500Principal().getName()), known.getPublicKey());
		byte[] a = signed.getEncoded();
		byte[] b = caCert.getEncoded();
		byte[] chain = new byte[a.length + b.length];
		System.arraycopy(a, 0, chain, 0, a.length);
		System.arraycopy(b, 0, chain, a.length, b.length);
		out.add(res("OK", "Certificate signed"));
		out.add(data("data.txt", "text/plain", Base64.getEncoder().encode(chain)));
	}

	/** A certificate for this subject and key, signed with this stand-in's CA key for two years. */
	X509Certificate sign(X500Name subject, PublicKey key) throws Exception {
		Instant now = Instant.now();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(caCert.getSubjectX500Principal().getName()),
				new BigInteger(64, random), Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(730, ChronoUnit.DAYS)), subject, key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
	}

	/** Same or newer: OK; older in the last number only: WARNVERSION; older: ERRORVERSION. */
	Soap.OutPart checkVersion(String sent) {
		if (sent == null || sent.isEmpty()) {
			return res("ERROR", "No version number sent");
		}
		String[] s = sent.split("\\.");
		String[] c = currentVersion.split("\\.");
		for (int i = 0; i < Math.max(s.length, c.length); i++) {
			int a = i < s.length ? parse(s[i]) : 0;
			int b = i < c.length ? parse(c[i]) : 0;
			if (a > b) {
				break;
			}
			if (a < b) {
				boolean last = i == Math.max(s.length, c.length) - 1;
				return res(last ? "WARNVERSION" : "ERRORVERSION", "Version " + sent + " is older than the current version " + currentVersion);
			}
		}
		return res("OK", "Version " + sent + " is current");
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** ABN check digits: first digit less one, weighted sum divisible by 89. */
	void verifyAbn(String abn, List<Soap.OutPart> out) throws Exception {
		String d = abn == null ? "" : abn.replaceAll("\\s", "");
		int[] w = { 10, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19 };
		boolean ok = d.matches("\\d{11}");
		if (ok) {
			int sum = 0;
			for (int i = 0; i < 11; i++) {
				int v = d.charAt(i) - '0' - (i == 0 ? 1 : 0);
				sum += v * w[i];
			}
			ok = sum % 89 == 0;
		}
		if (!ok) {
			out.add(res("ERROR", "ABN " + abn + " is not a valid ABN"));
			return;
		}
		// The program reads a ':'-separated answer of 13 fields: the ABN, its status, its entity
		// type, ... and the signature last. Status and entity type come from the register file named
		// by the system property stubs.abn.register (lines "abn:status:entitytype"); an ABN that is
		// not listed there is answered Active with no entity type.
		String[] fields = new String[12];
		java.util.Arrays.fill(fields, "");
		fields[0] = d;
		fields[1] = "Active";
		String register = System.getProperty("stubs.abn.register");
		if (register != null) {
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Path.of(register))) {
				String[] r = line.trim().split(":");
				if (r.length >= 3 && r[0].replaceAll("\\s", "").equals(d)) {
					fields[1] = r[1];
					fields[2] = r[2];
				}
			}
		}
		fields[3] = Instant.now().toString().replace(':', '.');
		String statement = String.join(":", fields);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(caKeys.getPrivate());
		s.update(statement.getBytes(StandardCharsets.UTF_8));
		String signedText = statement + ":" + Base64.getEncoder().encodeToString(s.sign());
		out.add(res("OK", "ABN verified"));
		out.add(data("data.txt", "text/plain", signedText.getBytes(StandardCharsets.UTF_8)));
	}

	void emailCode(String sender, List<Soap.OutPart> out) {
		if (sender == null) {
			out.add(res("ERROR", "The request is not signed"));
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		emailCodes.put(sender, code);
		System.out.println("e-mail verification code for " + emails.getOrDefault(sender, sender) + ": " + code);
		out.add(res("OK", "A verification code was sent."));
	}

	void verifyEmail(String sender, String code, List<Soap.OutPart> out) {
		String expected = sender == null ? null : emailCodes.get(sender);
		if (expected == null || !expected.equals(code)) {
			out.add(res("ERROR", "The verification code is not correct"));
			return;
		}
		emailCodes.remove(sender);
		out.add(res("OK", "E-mail verified"));
		out.add(data("data.txt", "text/plain", emails.getOrDefault(sender, sender).getBytes(StandardCharsets.UTF_8)));
	}

	void businessFiles(Soap.Request req, String sender, String action, List<Soap.OutPart> out) throws Exception {
		if (action.equals("Submit")) {
			if (req.partInfos.size() < 2) {
				out.add(res("ERROR", "The certificate list and the business file are both required"));
				return;
			}
			StoredFile f = new StoredFile();
			f.businessIdentifier = req.prop("BusinessIdentifier");
			f.certificateList = req.part(req.partInfos.get(0).href);
			f.content = req.parts.get(req.partInfos.get(1).href.substring(4));
			synchronized (files) {
				f.name = f.businessIdentifier + "-" + (files.size() + 1) + ".fas";
				files.add(f);
			}
			out.add(res("OK", "File " + f.name + " stored"));
		} else if (action.equals("List")) {
			StringBuilder sb = new StringBuilder("<gx:zalrotro xmlns:gx=\"" + GX + "\">");
			Map<String, StoredFile> latest = new java.util.LinkedHashMap<String, StoredFile>();
			synchronized (files) {
				for (StoredFile f : files) {
					if (mayRead(f, req)) {
						latest.remove(f.businessIdentifier);
						latest.put(f.businessIdentifier, f);
					}
				}
			}
			for (StoredFile f : latest.values()) {
				sb.append("<gx:business><gx:businessIdentifier>").append(Soap.esc(f.businessIdentifier)).append("</gx:businessIdentifier><gx:businessFileName>")
						.append(Soap.esc(f.name)).append("</gx:businessFileName></gx:business>");
			}
			sb.append("</gx:zalrotro>");
			out.add(res("OK", "Files listed"));
			out.add(data("data.xml", "text/xml", sb.toString().getBytes(StandardCharsets.UTF_8)));
		} else if (action.equals("Get")) {
			String name = req.prop("BusinessFileName");
			StoredFile found = null;
			synchronized (files) {
				for (StoredFile f : files) {
					if (f.name.equals(name) && mayRead(f, req)) {
						found = f;
					}
				}
			}
			if (found == null) {
				out.add(res("ERROR", "No file " + name + " for this identity"));
				return;
			}
			out.add(res("OK", "File sent"));
			out.add(data("MyBusiness-download.fas", "application/octet-stream", found.content));
		} else {
			out.add(res("ERROR", "Unknown action " + action));
		}
	}

	/** The signer's public key must be among the certificates of the file's certificate list. */
	boolean mayRead(StoredFile f, Soap.Request req) throws Exception {
		if (req.signer == null) {
			return false;
		}
		Document cl = Soap.parse(f.certificateList);
		NodeList all = cl.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.getLocalName().equals("publicCertificate")) {
				try {
					X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
							.generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(e.getTextContent().trim())));
					if (x.getPublicKey().equals(req.signer.getPublicKey())) {
						return true;
					}
				} catch (Exception ignored) {
					// not a certificate
				}
			}
		}
		return false;
	}

	/** A support reference is taken up by the support desk: Get answers its identity's certificate (PEM). */
	void support(Soap.Request req, String action, List<Soap.OutPart> out) throws Exception {
		if (action.equals("Generate")) {
			String ref = "SR-" + Integer.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
			supportReferences.put(ref, req.prop("BusinessIdentifier") == null ? "" : req.prop("BusinessIdentifier"));
			out.add(res("OK", "Support reference generated"));
			out.add(data("data.txt", "text/plain", ref.getBytes(StandardCharsets.UTF_8)));
		} else if (supportReferences.containsKey(req.prop("Code") == null ? "" : req.prop("Code"))) {
			String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(supportCert.getEncoded())
					+ "\n-----END CERTIFICATE-----\n";
			out.add(res("OK", "Reference " + req.prop("Code") + " taken up by support"));
			out.add(data("data.txt", "text/plain", pem.getBytes(StandardCharsets.US_ASCII)));
		} else {
			out.add(res("ERROR", "Unknown support reference " + req.prop("Code")));
		}
	}
}
