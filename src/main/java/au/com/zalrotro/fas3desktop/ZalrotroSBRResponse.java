/*
 * Turns an HTTP status, content type and body into an envelope and its attachments. parseResponse
 * must run before anything else. It splits a multipart body at its boundary, keeps the first part
 * as the envelope and files the rest under bracket-free content ids. It throws on a null body, an
 * empty error answer or a SOAP fault, and records the message info, PartInfo hrefs with their
 * properties, the receipt and any signal errors. Callers then step through hrefs with nextPartHref
 * and fetch each part, which is inflated when it starts with the gzip magic bytes. A body that is
 * not multipart or has no boundary is parsed whole as the envelope.
 */
package au.com.zalrotro.fas3desktop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The answer to a SOAP request: the multipart/related body is split into its MIME parts by
 * parseResponse(). The first part is the SOAP envelope; its ebMS Messaging header names the other
 * parts (PartInfo href and part properties), the message id and timestamp, and for a signal
 * message the receipt or the errors. The other parts are found by href ("cid:x" or "x"), by file
 * name or by content id.
 */
public class ZalrotroSBRResponse {

	/**
	 * A part's stream. close() closes it only after setDoClose(true), so a reader that closes
	 * what it is handed does not end the stream for the caller.
	 */
	public static class NoCloseInputStream extends FilterInputStream {
		/**
		 * Starts false, so a consumer's close() does nothing until the owner calls
		 * setDoClose(true).
		 */
		protected boolean doClose = false;

		public NoCloseInputStream(InputStream in) {
			super(in);
		}

		public void setDoClose(boolean doClose) {
			this.doClose = doClose;
		}

		@Override
		public void close() throws IOException {
			if (doClose) {
				super.close();
			}
		}

		/**
		 * Closes the stream whatever setDoClose was given.
		 */
		public void doClose() throws IOException {
			super.close();
		}
	}

	/**
	 * Header names are lower-cased by splitMultipart. Content is the raw bytes between the header
	 * block and the next delimiter and may still be gzip-compressed.
	 */
	public static class Part {
		Map<String, String> headers = new HashMap<String, String>();
		byte[] content;
	}

	protected byte[] body;
	protected String contentType;
	protected int statusCode;

	protected Document envelope;
	/**
	 * Insertion order is kept, so the branch with no UserMessage lists hrefs in the order the
	 * parts arrived.
	 */
	protected Map<String, Part> partsByContentId = new LinkedHashMap<String, Part>();
	/**
	 * Holds hrefs exactly as written in PartInfo, for example "cid:x". partIndex is the cursor
	 * nextPartHref advances through it.
	 */
	protected List<String> hrefs = new ArrayList<String>();
	protected Map<String, Map<String, String>> partProperties = new HashMap<String, Map<String, String>>();
	protected int partIndex = 0;
	protected String messageId;
	protected String refToMessageId;
	protected String timestamp;
	protected String receipt;
	protected List<String> signalErrorCodes = new ArrayList<String>();
	protected List<String> signalErrorDescriptions = new ArrayList<String>();

	public ZalrotroSBRResponse(int statusCode, String contentType, byte[] body) {
		this.statusCode = statusCode;
		this.contentType = contentType;
		this.body = body;
	}

	/**
	 * Splits the body into parts and reads the envelope. A SOAP fault throws with its reason.
	 */
	public void parseResponse() throws Exception {
		if (body == null) {
			throw new Exception("Error, empty response from server");
		}
		// The collections are emptied so a second parse does not append to the results of the
		// first.
		partsByContentId.clear();
		hrefs.clear();
		partProperties.clear();
		signalErrorCodes.clear();
		signalErrorDescriptions.clear();
		byte[] envelopeBytes = body;
		// For example, multipart/related; boundary="MIME_b" yields MIME_b, which splitMultipart
		// turns into the delimiter "--MIME_b".
		String boundary = getContentTypeParameter(contentType, "boundary");
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/") && boundary != null) {
			List<Part> parts = splitMultipart(body, boundary);
			if (parts.isEmpty()) {
				throw new Exception("Error, response has no parts");
			}
			// The first part is taken as the envelope whatever its own Content-Type says.
			envelopeBytes = parts.get(0).content;
			for (int i = 1; i < parts.size(); i++) {
				Part p = parts.get(i);
				String cid = p.headers.get("content-id");
				if (cid == null) {
					// A part with no Content-Id is keyed by its position. The part at index 2
					// becomes "part2" and can be reached by the href "cid:part2" or "part2".
					cid = "part" + i;
				}
				partsByContentId.put(stripAngle(cid), p);
			}
		}
		// An error status with a body goes on to be parsed, so a SOAP fault reason can be reported
		// instead of the bare status.
		if (statusCode >= 400 && (envelopeBytes == null || envelopeBytes.length == 0)) {
			throw new Exception("Error, server answered HTTP " + statusCode);
		}
		envelope = parseXml(envelopeBytes);
		// The lookup ignores namespaces and depth. Text holds a SOAP 1.2 fault reason and
		// faultstring holds a SOAP 1.1 one.
		Element fault = firstElement(envelope.getDocumentElement(), "Fault");
		if (fault != null) {
			Element reason = firstElement(fault, "Text");
			if (reason == null) {
				reason = firstElement(fault, "faultstring");
			}
			throw new Exception("Error, server fault: " + (reason != null ? reason.getTextContent() : "no reason given"));
		}
		Element user = firstElement(envelope.getDocumentElement(), "UserMessage");
		Element signal = firstElement(envelope.getDocumentElement(), "SignalMessage");
		// UserMessage is preferred over SignalMessage. When neither is present, firstElement gets
		// null, info is null and the message fields are left untouched.
		Element info = firstElement(user != null ? user : signal, "MessageInfo");
		if (info != null) {
			messageId = childText(info, "MessageId");
			timestamp = childText(info, "Timestamp");
			refToMessageId = childText(info, "RefToMessageId");
		}
		if (user != null) {
			// Matches PartInfo at any depth in document order, so hrefs keeps the order the
			// envelope lists them in.
			NodeList pil = user.getElementsByTagNameNS("*", "PartInfo");
			for (int i = 0; i < pil.getLength(); i++) {
				Element pi = (Element) pil.item(i);
				String href = pi.getAttribute("href");
				Map<String, String> props = new HashMap<String, String>();
				NodeList pl = pi.getElementsByTagNameNS("*", "Property");
				for (int j = 0; j < pl.getLength(); j++) {
					Element pe = (Element) pl.item(j);
					// When a property name repeats, the later value replaces the earlier one.
					props.put(pe.getAttribute("name"), pe.getTextContent());
				}
				hrefs.add(href);
				// A repeated href is added to hrefs twice, but only its last property map is kept.
				partProperties.put(href, props);
			}
		} else {
			// no payload list: the parts in the order they came
			for (String cid : partsByContentId.keySet()) {
				hrefs.add("cid:" + cid);
			}
		}
		if (signal != null) {
			Element r = firstElement(signal, "Receipt");
			if (r != null) {
				// The receipt element is kept as UTF-8 text of its serialized form, not as a DOM
				// node.
				receipt = new String(ZalrotroAUSKey.serialize(r), StandardCharsets.UTF_8);
			}
			NodeList el = signal.getElementsByTagNameNS("*", "Error");
			for (int i = 0; i < el.getLength(); i++) {
				Element e = (Element) el.item(i);
				signalErrorCodes.add(e.getAttribute("errorCode"));
				String desc = childText(e, "Description");
				// childText reads only direct children. An Error with no Description child, or an
				// empty one, falls back to its shortDescription attribute.
				if (desc == null || desc.isEmpty()) {
					desc = e.getAttribute("shortDescription");
				}
				signalErrorDescriptions.add(desc);
			}
		}
		// The cursor is reset so iteration over the new hrefs starts at the first one.
		partIndex = 0;
	}

	public Document getEnvelope() {
		return envelope;
	}

	public void resetPartIterator() {
		partIndex = 0;
	}

	public boolean hasNextPart() {
		return partIndex < hrefs.size();
	}

	public String nextPartHref() {
		if (partIndex >= hrefs.size()) {
			return null;
		}
		// The post-increment returns the current href and then advances. Null is returned once
		// every href has been handed out.
		return hrefs.get(partIndex++);
	}

	/**
	 * A property of the PartInfo with this href, null when absent.
	 */
	public String getPartProperty(String href, String name) {
		Map<String, String> props = partProperties.get(href);
		if (props == null) {
			// A second lookup under the normalized key lets a bare id match. Passing "abc" misses
			// first, then finds the entry stored under "cid:abc".
			props = partProperties.get("cid:" + stripCid(href));
		}
		if (props == null) {
			return null;
		}
		return props.get(name);
	}

	public Document getDocumentByHref(String href) throws Exception {
		byte[] b = getPartBytes(href);
		if (b == null) {
			return null;
		}
		return parseXml(b);
	}

	/**
	 * The part whose "filename" property, content id or Content-Disposition file name is the
	 * given name.
	 */
	public Document getDocumentByFilename(String filename) throws Exception {
		// The filename property is tried first in href order. Only after that are content ids and
		// Content-Disposition file names checked.
		for (String href : hrefs) {
			if (filename.equals(getPartProperty(href, "filename"))) {
				return getDocumentByHref(href);
			}
		}
		for (Map.Entry<String, Part> e : partsByContentId.entrySet()) {
			String cd = e.getValue().headers.get("content-disposition");
			if (e.getKey().equals(filename) || (cd != null && filename.equals(getContentTypeParameter(cd, "filename")))) {
				// Parts found here are inflated the same way getPartBytes does it.
				return parseXml(decompress(e.getValue().content));
			}
		}
		return null;
	}

	public NoCloseInputStream getInputStreamByHref(String href) throws Exception {
		byte[] b = getPartBytes(href);
		if (b == null) {
			return null;
		}
		// Each call wraps a new stream over the bytes, so repeated calls each start reading at the
		// beginning.
		return new NoCloseInputStream(new ByteArrayInputStream(b));
	}

	protected byte[] getPartBytes(String href) throws Exception {
		if (href == null) {
			return null;
		}
		// Because of stripCid, "cid:<x>", "cid:x", "<x>" and "x" all find the same part. An
		// unknown id returns null.
		Part p = partsByContentId.get(stripCid(href));
		if (p == null) {
			return null;
		}
		return decompress(p.content);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getRefToMessageId() {
		return refToMessageId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * The ebMS receipt of a signal message as XML text, null when the answer holds none.
	 */
	public String getReceipt() {
		return receipt;
	}

	public int getSignalMessageErrorSize() {
		return signalErrorCodes.size();
	}

	public String getSignalMessageErrorCode(int i) {
		return signalErrorCodes.get(i);
	}

	public String getSignalMessageDescription(int i) {
		return signalErrorDescriptions.get(i);
	}

	public void close() {
		// After this, part lookups return null while the envelope, hrefs and message fields stay
		// readable.
		body = null;
		partsByContentId.clear();
	}

	protected static byte[] decompress(byte[] b) throws IOException {
		// Only content that starts with the gzip magic bytes 0x1f 0x8b is inflated. Anything else,
		// including a body of two bytes or fewer, is returned unchanged.
		if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
			return new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
		}
		return b;
	}

	protected static String stripCid(String href) {
		// For example, "cid:<a@b>" becomes "<a@b>" and then "a@b".
		String s = href.startsWith("cid:") ? href.substring(4) : href;
		return stripAngle(s);
	}

	protected static String stripAngle(String s) {
		// Trimming comes first, so " <x> " also loses its brackets.
		s = s.trim();
		if (s.startsWith("<") && s.endsWith(">")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	protected static Document parseXml(byte[] b) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because lookups use getElementsByTagNameNS and
		// getLocalName, which find nothing on a parser that is not namespace-aware.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	protected static Element firstElement(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		NodeList nl = parent.getElementsByTagNameNS("*", localName);
		return nl.getLength() > 0 ? (Element) nl.item(0) : null;
	}

	protected static String childText(Element parent, String localName) {
		// Only direct element children are checked. The first one with the local name wins and its
		// text is trimmed.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	/**
	 * A parameter of a header value such as multipart/related; boundary="x", null when absent.
	 */
	public static String getContentTypeParameter(String header, String name) {
		if (header == null) {
			return null;
		}
		// The name match ignores case. The media type segment has no "=" and is skipped by eq > 0.
		// From multipart/related; type="application/soap+xml"; boundary="b1", asking for boundary
		// returns b1.
		for (String p : header.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = p.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	/**
	 * Splits a multipart body at its "--boundary" lines; header names are lower-cased.
	 */
	public static List<Part> splitMultipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		// ISO-8859-1 maps each character to exactly one byte, so the delimiter bytes match the
		// body byte for byte.
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// A delimiter followed by "--" is the closing one and ends the split.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip the line end after the delimiter
			while (start < body.length && (body[start] == '\r' || body[start] == '\n' || body[start] == ' ')) {
				start++;
			}
			int next = indexOf(body, delim, start);
			// A part with no later delimiter is dropped.
			if (next < 0) {
				break;
			}
			int end = next;
			// The CRLF or LF just before the next delimiter belongs to that delimiter and is
			// removed from the part.
			if (end > start && body[end - 1] == '\n') {
				end--;
			}
			if (end > start && body[end - 1] == '\r') {
				end--;
			}
			Part p = new Part();
			// The search looks for a blank line, CRLF CRLF first and then LF LF. When neither lies
			// inside the part, it has no headers and all of it is content.
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int sep = 4;
			if (hdrEnd < 0 || hdrEnd > end) {
				hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				sep = 2;
			}
			if (hdrEnd < 0 || hdrEnd > end) {
				hdrEnd = start;
				sep = 0;
			}
			String hdrs = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
			// Header lines are split on LF with an optional CR. Lines without a colon are ignored.
			for (String line : hdrs.split("\r?\n")) {
				int c = line.indexOf(':');
				if (c > 0) {
					// When a header name repeats, the later value replaces the earlier one.
					p.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
				}
			}
			// The min keeps the content start from passing the part's end when the header block
			// fills the whole part.
			int cs = Math.min(hdrEnd + sep, end);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(body, cs, end - cs);
			p.content = baos.toByteArray();
			parts.add(p);
			pos = next;
		}
		return parts;
	}

	protected static int indexOf(byte[] data, byte[] pattern, int from) {
		// A plain byte-by-byte scan. When the pattern is longer than the remaining data, the loop
		// never runs and -1 is returned.
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
