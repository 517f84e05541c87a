/*
 * Shared by the server stand-ins (vendor server, tax office gateway): reads a SOAP request sent
 * as multipart/related (ebMS-style Messaging header, attachments as MIME parts), checks its XML
 * signature, and writes multipart/related answers. Not a stand-in by itself.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

/**
 * Reads a SOAP request and writes SOAP answers over an HttpExchange. read takes the body and, when
 * it is multipart with a boundary, splits it at the boundary: the first part becomes the envelope
 * and later parts are kept by Content-ID. It then extracts the ebMS MessageInfo ids, the
 * UserMessage service, action, properties and PartInfo entries, and any PullRequest or
 * EncryptedData. Before verifying the first signature against the X.509 certificate inside it,
 * read marks every wsu:Id attribute as an ID so that signature references resolve. User messages
 * and signals are built as strings inside the Messaging header, and send writes them as
 * multipart/related, with the envelope as part "root" followed by each OutPart; faults (status
 * 500) and sendXml go out as one application/soap+xml body.
 */
public class Soap {
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	public static final String EVENT_NS = "http://sbr.gov.au/comn/event.02.data";

	/** One PartInfo of the Messaging header: its href and part properties. */
	public static class PartInfo {
		public String href;
		public Map<String, String> props = new LinkedHashMap<String, String>();
	}

	/** A request as read from the wire. */
	public static class Request {
		public Document envelope;
		public Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		public String service;
		public String action;
		public String messageId;
		public String refToMessageId;
		public boolean pullRequest;
		public Map<String, String> props = new LinkedHashMap<String, String>();
		public List<PartInfo> partInfos = new ArrayList<PartInfo>();
		public X509Certificate signer;
		public Element encryptedData;

		/** The bytes of the part named by href ("cid:x"), gunzipped when compressed. */
		public byte[] part(String href) throws IOException {
			String cid = href.startsWith("cid:") ? href.substring(4) : href;
			byte[] b = parts.get(cid);
			if (b != null && b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
				b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
			}
			return b;
		}

		public String prop(String name) {
			return props.get(name);
		}
	}

	/** One part of an answer. */
	public static class OutPart {
		public String cid;
		public String contentType;
		public byte[] content;
		public Map<String, String> props = new LinkedHashMap<String, String>();

		public OutPart(String cid, String contentType, byte[] content) {
			this.cid = cid;
			this.contentType = contentType;
			this.content = content;
		}

		public OutPart prop(String name, String value) {
			props.put(name, value);
			return this;
		}
	}

	public static Document parse(byte[] b) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	static Element first(Node parent, String localName) {
		NodeList nl = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", localName) : ((Element) parent).getElementsByTagNameNS("*", localName);
		return nl.getLength() > 0 ? (Element) nl.item(0) : null;
	}

	static String text(Node parent, String localName) {
		Element e = parent == null ? null : first(parent, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	static String param(String header, String name) {
		if (header == null) {
			return null;
		}
		for (String p : header.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = p.substring(eq + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Reads the request: the envelope (first part, or the whole body), the attachments by
	 * content id, the Messaging header and the signer's certificate.
	 */
	public static Request read(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Request r = new Request();
		byte[] env = body;
		String boundary = param(ct, "boundary");
		if (ct != null && ct.toLowerCase().startsWith("multipart/") && boundary != null) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			int n = 0;
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String hdrs = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
				String cid = null;
				for (String line : hdrs.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-id:")) {
						cid = line.substring(11).trim().replaceAll("^<|>$", "");
					}
				}
				byte[] content = java.util.Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
				if (n == 0) {
					env = content;
				} else {
					r.parts.put(cid, content);
				}
				n++;
				pos = next;
			}
		}
		r.envelope = parse(env);
		Element um = first(r.envelope, "UserMessage");
		Element sm = first(r.envelope, "SignalMessage");
		Element mi = first(um != null ? um : (sm != null ? sm : r.envelope.getDocumentElement()), "MessageInfo");
		if (mi != null) {
			r.messageId = text(mi, "MessageId");
			r.refToMessageId = text(mi, "RefToMessageId");
		}
		if (um != null) {
			r.service = text(um, "Service");
			r.action = text(um, "Action");
			Element mp = first(um, "MessageProperties");
			if (mp != null) {
				NodeList pl = mp.getElementsByTagNameNS("*", "Property");
				for (int i = 0; i < pl.getLength(); i++) {
					Element p = (Element) pl.item(i);
					r.props.put(p.getAttribute("name"), p.getTextContent());
				}
			}
			NodeList pil = um.getElementsByTagNameNS("*", "PartInfo");
			for (int i = 0; i < pil.getLength(); i++) {
				Element pi = (Element) pil.item(i);
				PartInfo info = new PartInfo();
				info.href = pi.getAttribute("href");
				NodeList pl = pi.getElementsByTagNameNS("*", "Property");
				for (int j = 0; j < pl.getLength(); j++) {
					Element p = (Element) pl.item(j);
					info.props.put(p.getAttribute("name"), p.getTextContent());
				}
				r.partInfos.add(info);
			}
		}
		r.pullRequest = sm != null && first(sm, "PullRequest") != null;
		r.encryptedData = first(r.envelope, "EncryptedData");
		r.signer = verifySignature(r.envelope);
		return r;
	}

	/**
	 * Checks the XML signature of the envelope, if there is one; returns the signer's
	 * certificate, null when unsigned. A signature that does not verify throws.
	 */
	public static X509Certificate verifySignature(Document doc) throws Exception {
		NodeList sigs = doc.getElementsByTagNameNS(DSIG_NS, "Signature");
		if (sigs.getLength() == 0) {
			return null;
		}
		NodeList all = doc.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttributeNS(WSU_NS, "Id")) {
				e.setIdAttributeNS(WSU_NS, "Id", true);
			}
		}
		Element certEl = first(sigs.item(0), "X509Certificate");
		if (certEl == null) {
			throw new Exception("signature without certificate");
		}
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certEl.getTextContent().trim())));
		DOMValidateContext vc = new DOMValidateContext(cert.getPublicKey(), sigs.item(0));
		XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(vc);
		if (!sig.validate(vc)) {
			throw new Exception("the message signature does not verify");
		}
		return cert;
	}

	public static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static final String ENV_START = "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:eb=\"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/\"><S:Header><eb:Messaging S:mustUnderstand=\"true\">";
	static final String ENV_END = "</eb:Messaging></S:Header><S:Body/></S:Envelope>";

	static String messageInfo(Request req) {
		return "<eb:MessageInfo><eb:Timestamp>" + Instant.now() + "</eb:Timestamp><eb:MessageId>" + UUID.randomUUID() + "@stand-in</eb:MessageId>"
				+ (req.messageId != null ? "<eb:RefToMessageId>" + esc(req.messageId) + "</eb:RefToMessageId>" : "") + "</eb:MessageInfo>";
	}

	/**
	 * Answers with a user message for service/action carrying the parts.
	 */
	public static void sendUserMessage(HttpExchange ex, Request req, String from, List<OutPart> parts) throws IOException {
		StringBuilder sb = new StringBuilder(ENV_START);
		sb.append("<eb:UserMessage>").append(messageInfo(req));
		sb.append("<eb:PartyInfo><eb:From><eb:PartyId>").append(esc(from)).append("</eb:PartyId><eb:Role>Server</eb:Role></eb:From>");
		sb.append("<eb:To><eb:PartyId>client</eb:PartyId><eb:Role>Client</eb:Role></eb:To></eb:PartyInfo>");
		sb.append("<eb:CollaborationInfo><eb:Service>").append(esc(req.service)).append("</eb:Service><eb:Action>").append(esc(req.action))
				.append("</eb:Action><eb:ConversationId>").append(esc(req.messageId)).append("</eb:ConversationId></eb:CollaborationInfo>");
		sb.append("<eb:PayloadInfo>");
		for (OutPart p : parts) {
			sb.append("<eb:PartInfo href=\"cid:").append(esc(p.cid)).append("\"><eb:PartProperties>");
			for (Map.Entry<String, String> e : p.props.entrySet()) {
				sb.append("<eb:Property name=\"").append(esc(e.getKey())).append("\">").append(esc(e.getValue())).append("</eb:Property>");
			}
			sb.append("</eb:PartProperties></eb:PartInfo>");
		}
		sb.append("</eb:PayloadInfo></eb:UserMessage>").append(ENV_END);
		send(ex, 200, sb.toString(), parts);
	}

	/**
	 * Answers with a signal message whose body (a Receipt or Error elements) is given as XML.
	 */
	public static void sendSignal(HttpExchange ex, Request req, String signalXml) throws IOException {
		String env = ENV_START + "<eb:SignalMessage>" + messageInfo(req) + signalXml + "</eb:SignalMessage>" + ENV_END;
		send(ex, 200, env, new ArrayList<OutPart>());
	}

	public static void sendFault(HttpExchange ex, String reason) throws IOException {
		String env = "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><S:Fault><S:Code><S:Value>S:Sender</S:Value></S:Code>"
				+ "<S:Reason><S:Text xml:lang=\"en\">" + esc(reason) + "</S:Text></S:Reason></S:Fault></S:Body></S:Envelope>";
		byte[] b = env.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
		ex.sendResponseHeaders(500, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	public static void sendXml(HttpExchange ex, String xml) throws IOException {
		byte[] b = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static void send(HttpExchange ex, int status, String envelope, List<OutPart> parts) throws IOException {
		String boundary = "StandIn_" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writePart(out, boundary, "application/soap+xml; charset=UTF-8", "root", envelope.getBytes(StandardCharsets.UTF_8));
		for (OutPart p : parts) {
			writePart(out, boundary, p.contentType, p.cid, p.content);
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		byte[] b = out.toByteArray();
		ex.getResponseHeaders().set("Content-Type", "multipart/related; type=\"application/soap+xml\"; boundary=\"" + boundary + "\"; start=\"<root>\"");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static void writePart(ByteArrayOutputStream out, String boundary, String type, String cid, byte[] content) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Type: " + type + "\r\nContent-ID: <" + cid + ">\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
	}

	/** An event message (event.02.data) with one item per {code, severity, short, detail}. */
	public static String event(List<String[]> items) {
		String max = "Information";
		for (String[] i : items) {
			if (i[1].equals("Error")) {
				max = "Error";
			} else if (i[1].equals("Warning") && !max.equals("Error")) {
				max = "Warning";
			}
		}
		StringBuilder sb = new StringBuilder("<Event xmlns=\"" + EVENT_NS + "\"><MaximumSeverity.Code>" + max + "</MaximumSeverity.Code><EventItems>");
		for (String[] i : items) {
			sb.append("<EventItem><Error.Code>").append(esc(i[0])).append("</Error.Code><Severity.Code>").append(esc(i[1]))
					.append("</Severity.Code><Short.Description>").append(esc(i[2])).append("</Short.Description><Detailed.Description>")
					.append(esc(i[3])).append("</Detailed.Description>");
			if (i.length > 4 && i[4] != null) {
				sb.append("<Locations><Location><Location.Instance.Identifier>").append(esc(i[4]))
						.append("</Location.Instance.Identifier></Location></Locations>");
			}
			sb.append("</EventItem>");
		}
		sb.append("</EventItems></Event>");
		return sb.toString();
	}

	/** A PDF page of plain text lines (the standard font holds Latin-1 only). */
	static byte[] textPdf(List<String> lines) throws IOException {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream os = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 11);
				cs.setLeading(15);
				cs.newLineAtOffset(50, 740);
				for (String line : lines) {
					cs.showText(line.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
					cs.newLine();
				}
				cs.endText();
			}
			doc.save(os);
			return os.toByteArray();
		}
	}
}
