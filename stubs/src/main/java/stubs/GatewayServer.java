/*
 * Stand-in for the tax office's gateway: the token service (path .../service.svc) checks the
 * signed token request and issues a token encrypted with this stand-in's own key; Single-sync,
 * BulkBatch-async-push and BulkBatch-async-pull (paths /services/...) check the signature, the
 * token, the service and action and that each document is well-formed XML, and answer with event
 * messages (event.02.data) computed from the documents: one per document and an overall one for
 * Single-sync, and for activity statement requests a business response (the statements of the
 * period asked for, a statement's prefill, a lodged statement's status); a receipt for a push,
 * whose event messages a later pull returns (or EBMS:0006 when there are none).
 * With -Dstubs.gateway.received=FOLDER it writes each document it receives (unzipped, as sent) to
 * that folder: <message id>_<n>_<DocumentName>.xml, the record of what it received.
 *   java -cp <classes+deps> stubs.GatewayServer [port, default 18081]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GatewayServer implements HttpHandler {
	final SecretKey tokenKey;
	final SecureRandom random = new SecureRandom();
	/** Event messages of pushed batches, by the push's message id, until pulled. */
	final Map<String, byte[]> pending = new ConcurrentHashMap<String, byte[]>();
	/** Activity statements lodged here, by document identifier (the business's identifier and the quarter's start). */
	final Set<String> lodgedStatements = ConcurrentHashMap.newKeySet();

	public GatewayServer() throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(256);
		tokenKey = kg.generateKey();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gateway.port", 18081);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		GatewayServer g = new GatewayServer();
		server.createContext("/services", g);
		server.createContext("/R3.0", g);
		server.start();
		System.out.println("gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/services and /R3.0");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Soap.Request req = Soap.read(ex);
			if (req.signer == null) {
				throw new Exception("The message is not signed");
			}
			if (path.endsWith("service.svc")) {
				issueToken(ex, req);
				return;
			}
			checkToken(req);
			if (path.endsWith("BulkBatch-async-pull")) {
				pull(ex, req);
				return;
			}
			if (req.service == null || req.service.isEmpty() || req.action == null || req.action.isEmpty()) {
				throw new Exception("The message names no service or action");
			}
			if (req.partInfos.isEmpty()) {
				throw new Exception("The message holds no document");
			}
			if (path.endsWith("Single-sync")) {
				singleSync(ex, req);
			} else if (path.endsWith("BulkBatch-async-push")) {
				push(ex, req);
			} else {
				throw new Exception("Unknown endpoint " + path);
			}
		} catch (Exception e) {
			Soap.sendFault(ex, e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			ex.close();
		}
	}

	void issueToken(HttpExchange ex, Soap.Request req) throws Exception {
		String address = Soap.text(req.envelope, "Address");
		if (Soap.text(req.envelope, "RequestType") == null || address == null) {
			throw new Exception("Not a token request");
		}
		Instant expires = Instant.now().plus(30, ChronoUnit.MINUTES);
		String assertion = req.signer.getSubjectX500Principal().getName() + "|" + address + "|" + expires.toEpochMilli();
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, tokenKey, new GCMParameterSpec(128, iv));
		byte[] enc = c.doFinal(assertion.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(enc, 0, all, iv.length, enc.length);
		String xml = "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body>"
				+ "<wst:RequestSecurityTokenResponseCollection xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><wst:RequestSecurityTokenResponse>"
				+ "<wst:RequestedSecurityToken><xenc:EncryptedData xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"><xenc:CipherData><xenc:CipherValue>"
				+ Base64.getEncoder().encodeToString(all) + "</xenc:CipherValue></xenc:CipherData></xenc:EncryptedData></wst:RequestedSecurityToken>"
				+ "<wst:Lifetime><Expires>" + expires + "</Expires></wst:Lifetime></wst:RequestSecurityTokenResponse></wst:RequestSecurityTokenResponseCollection>"
				+ "</S:Body></S:Envelope>";
		Soap.sendXml(ex, xml);
	}

	/** The token must be one this stand-in issued to the signer, not yet expired. */
	void checkToken(Soap.Request req) throws Exception {
		if (req.encryptedData == null) {
			throw new Exception("No security token");
		}
		String[] a;
		try {
			byte[] all = Base64.getMimeDecoder().decode(Soap.text(req.encryptedData, "CipherValue"));
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, tokenKey, new GCMParameterSpec(128, all, 0, 12));
			a = new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8).split("\\|");
		} catch (Exception e) {
			throw new Exception("The security token was not issued by this gateway");
		}
		if (!a[0].equals(req.signer.getSubjectX500Principal().getName())) {
			throw new Exception("The security token was issued to another credential");
		}
		if (Instant.now().toEpochMilli() > Long.parseLong(a[2])) {
			throw new Exception("The security token has expired");
		}
	}

	/** One event item for a document: OK with its root element and element count, or not well-formed. */
	static String[] check(String name, byte[] b, String location) {
		if (b == null) {
			return new String[] { "CMN.ATO.GEN.MISSING", "Error", "Document " + name + " is missing", "No part for " + name, location };
		}
		try {
			Document d = Soap.parse(b);
			Element root = d.getDocumentElement();
			int n = d.getElementsByTagNameNS("*", "*").getLength();
			return new String[] { "CMN.ATO.GEN.OK", "Information", "Document " + name + " received",
					"Root element " + root.getLocalName() + " with " + n + " elements", location };
		} catch (Exception e) {
			return new String[] { "CMN.ATO.GEN.XML", "Error", "Document " + name + " is not well-formed XML", String.valueOf(e.getMessage()), location };
		}
	}

	/** Writes a received document to the folder named by stubs.gateway.received, when set. */
	static void record(Soap.Request req, int n, String name, byte[] b) throws IOException {
		String dir = System.getProperty("stubs.gateway.received");
		if (dir == null || b == null) {
			return;
		}
		new File(dir).mkdirs();
		String file = (req.messageId + "_" + n + "_" + name).replaceAll("[^A-Za-z0-9._-]", "_") + ".xml";
		Files.write(new File(dir, file).toPath(), b);
	}

	void singleSync(HttpExchange ex, Soap.Request req) throws Exception {
		List<Soap.OutPart> out = new ArrayList<Soap.OutPart>();
		List<String[]> overall = new ArrayList<String[]>();
		int i = 0;
		for (Soap.PartInfo pi : req.partInfos) {
			i++;
			String name = pi.props.getOrDefault("DocumentName", pi.href);
			record(req, i, name, req.part(pi.href));
			String[] item = check(name, req.part(pi.href), null);
			overall.add(item);
			Soap.OutPart p = new Soap.OutPart("Response" + i, "text/xml", Soap.event(List.<String[]>of(item)).getBytes(StandardCharsets.UTF_8));
			if (pi.props.get("PartID") != null) {
				p.prop("PartID", pi.props.get("PartID"));
			}
			p.prop("filename", pi.props.getOrDefault("filename", name));
			out.add(p);
		}
		byte[] business = activityStatementResponse(req, req.part(req.partInfos.get(0).href));
		if (business != null) {
			out.add(new Soap.OutPart("BusinessResponse", "text/xml", business).prop("filename", "BusinessResponse"));
		}
		overall.add(0, new String[] { "CMN.ATO.GEN.RECEIVED", "Information", "Message received for " + req.service + " " + req.action,
				req.partInfos.size() + " documents", null });
		out.add(0, new Soap.OutPart("AttachmentEventSummaryBlock", "text/xml", Soap.event(overall).getBytes(StandardCharsets.UTF_8)).prop("filename",
				"OverallEventMessage"));
		Soap.sendUserMessage(ex, req, "ATO", out);
	}

	/**
	 * The business response to an activity statement request (service http://sbr.gov.au/ato/as/2009),
	 * worked out from its document (an XBRL instance whose first context is the business's): a
	 * List gives the quarterly statements of the period asked for, those not lodged here, or with
	 * search criteria "Historical" those lodged here; a Get gives the statement named by its
	 * document identifier, with its GST obligation, over its quarter (the RP context's period); a Submit records that statement as lodged and
	 * gives it back finalised. Null for any other request or document.
	 */
	byte[] activityStatementResponse(Soap.Request req, byte[] doc) throws Exception {
		if (!"http://sbr.gov.au/ato/as/2009".equals(req.service) || doc == null) {
			return null;
		}
		Element root = Soap.parse(doc).getDocumentElement();
		String business = Soap.text(root, "identifier");
		String documentId = Soap.text(root, "BusinessDocument.GovernmentGeneratedIdentifier.Text");
		StringBuilder facts = new StringBuilder();
		if (req.action.startsWith("List.")) {
			boolean historical = "Historical".equals(Soap.text(root, "Report.Statement.SearchCriteriaGroupStatus.Code"));
			LocalDate start = LocalDate.parse(Soap.text(root, "startDate"));
			LocalDate end = LocalDate.parse(Soap.text(root, "endDate"));
			for (LocalDate q = start.withDayOfMonth(1).minusMonths((start.getMonthValue() - 1) % 3); !q.isAfter(end); q = q.plusMonths(3)) {
				String id = business + "-" + q;
				if (lodgedStatements.contains(id) == historical) {
					facts.append("<tns:ActivityStatement>").append(statementFacts(id, q, historical)).append("</tns:ActivityStatement>");
				}
			}
		} else if (req.action.startsWith("Get.") && documentId != null) {
			LocalDate q = LocalDate.parse(documentId.substring(documentId.length() - 10));
			facts.append("<xbrli:context id=\"RP\"><xbrli:entity><xbrli:identifier scheme=\"").append(Soap.esc(Soap.first(root, "identifier").getAttribute("scheme")))
					.append("\">").append(Soap.esc(business)).append("</xbrli:identifier></xbrli:entity><xbrli:period><xbrli:startDate>").append(q)
					.append("</xbrli:startDate><xbrli:endDate>").append(q.plusMonths(3).minusDays(1)).append("</xbrli:endDate></xbrli:period></xbrli:context>");
			facts.append(statementFacts(documentId, q, false))
					.append("<tns:IncomeSaleOfGoodsAndServicesTaxIncludedIndicator contextRef=\"RP\">true</tns:IncomeSaleOfGoodsAndServicesTaxIncludedIndicator>");
		} else if (req.action.startsWith("Submit.") && documentId != null) {
			lodgedStatements.add(documentId);
			facts.append("<tns:Report.ProcessStatus.Code contextRef=\"RP\">FIN</tns:Report.ProcessStatus.Code>");
		} else {
			return null;
		}
		return ("<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:tns=\"http://sbr.gov.au/ato/as/2009\">" + facts + "</xbrli:xbrl>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** The facts of the quarterly statement id starting on quarter: due 28 days after its end. */
	static String statementFacts(String id, LocalDate quarter, boolean lodged) {
		LocalDate end = quarter.plusMonths(3).minusDays(1);
		return "<tns:BusinessDocument.GovernmentGeneratedIdentifier.Text contextRef=\"RP\">" + Soap.esc(id) + "</tns:BusinessDocument.GovernmentGeneratedIdentifier.Text>"
				+ "<tns:Report.Name.Text contextRef=\"RP\">Activity statement " + quarter + " to " + end + "</tns:Report.Name.Text>"
				+ "<tns:StartDate contextRef=\"RP\">" + quarter + "</tns:StartDate><tns:EndDate contextRef=\"RP\">" + end + "</tns:EndDate>"
				+ "<tns:Lodgment.Due.Date contextRef=\"RP\">" + end.plusDays(28) + "</tns:Lodgment.Due.Date>"
				+ "<tns:Report.ProcessStatus.Code contextRef=\"RP\">" + (lodged ? "FIN" : "NEW") + "</tns:Report.ProcessStatus.Code>";
	}

	/**
	 * The batch part holds a Delimiter element before each document. The event messages for the
	 * pull are worked out now: an overall one and one for the parent with an item per child.
	 */
	void push(HttpExchange ex, Soap.Request req) throws Exception {
		Soap.PartInfo pi = req.partInfos.get(0);
		byte[] batch = req.part(pi.href);
		if (batch == null) {
			throw new Exception("The batch part is missing");
		}
		record(req, 1, pi.props.getOrDefault("DocumentName", "batch"), batch);
		List<byte[]> docs = splitDocuments(batch);
		List<String[]> items = new ArrayList<String[]>();
		for (int i = 0; i + 1 < docs.size(); i += 2) {
			Document delim = Soap.parse(docs.get(i));
			Element d = delim.getDocumentElement();
			String type = d.getAttribute("DocumentType");
			String id = d.getAttribute("DocumentID");
			items.add(check(d.getAttribute("DocumentName") + " " + id, docs.get(i + 1), type.equals("CHILD") ? id : null));
		}
		if (items.isEmpty()) {
			throw new Exception("The batch holds no documents");
		}
		String overall = Soap.event(List.<String[]>of(new String[] { "CMN.ATO.GEN.RECEIVED", "Information", "Batch received for " + req.service + " " + req.action,
				items.size() + " documents", null }));
		String parent = Soap.event(items);
		String answer = overall + "\n<Delimiter DocumentName=\"" + Soap.esc(pi.props.getOrDefault("DocumentName", "PAYEVNT"))
				+ "\" DocumentID=\"1.0\" DocumentType=\"PARENT\" RelatedDocumentID=\"\"/>\n" + parent + "\n";
		pending.put(req.messageId, answer.getBytes(StandardCharsets.UTF_8));
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(req.parts.get(pi.href.substring(4))));
		Soap.sendSignal(ex, req, "<eb:Receipt><NonRepudiationInformation><MessagePartNRInformation href=\"" + Soap.esc(pi.href) + "\"><DigestValue>" + digest
				+ "</DigestValue></MessagePartNRInformation></NonRepudiationInformation></eb:Receipt>");
	}

	void pull(HttpExchange ex, Soap.Request req) throws Exception {
		if (!req.pullRequest) {
			throw new Exception("Not a pull request");
		}
		byte[] answer = req.refToMessageId == null ? null : pending.remove(req.refToMessageId);
		if (answer == null) {
			Soap.sendSignal(ex, req, "<eb:Error errorCode=\"EBMS:0006\" severity=\"warning\" shortDescription=\"EmptyMessagePartitionChannel\"><eb:Description>"
					+ "There is no message to pull for " + Soap.esc(req.refToMessageId) + "</eb:Description></eb:Error>");
			return;
		}
		req.service = "pull";
		req.action = "Pull";
		List<Soap.OutPart> out = new ArrayList<Soap.OutPart>();
		out.add(new Soap.OutPart("PAYEVNT", "text/xml", answer).prop("DocumentName", "PAYEVNT"));
		Soap.sendUserMessage(ex, req, "ATO", out);
	}

	/** Splits XML documents written one after another at the end of each root element. */
	static List<byte[]> splitDocuments(byte[] data) {
		List<byte[]> docs = new ArrayList<byte[]>();
		int i = 0;
		while (i < data.length) {
			while (i < data.length && Character.isWhitespace(data[i])) {
				i++;
			}
			if (i >= data.length) {
				break;
			}
			int start = i;
			int depth = 0;
			boolean done = false;
			while (i < data.length && !done) {
				if (data[i] != '<') {
					i++;
				} else if (data[i + 1] == '?' || data[i + 1] == '!') {
					String end = data[i + 1] == '?' ? "?>" : (i + 3 < data.length && data[i + 2] == '-' ? "-->" : ">");
					i = new String(data, StandardCharsets.ISO_8859_1).indexOf(end, i + 2) + end.length();
				} else if (data[i + 1] == '/') {
					while (data[i] != '>') {
						i++;
					}
					i++;
					done = --depth == 0;
				} else {
					byte q = 0;
					int j = i + 1;
					while (j < data.length && (q != 0 || data[j] != '>')) {
						if (q == 0 && (data[j] == '"' || data[j] == '\'')) {
							q = data[j];
						} else if (q != 0 && data[j] == q) {
							q = 0;
						}
						j++;
					}
					boolean empty = data[j - 1] == '/';
					i = j + 1;
					if (!empty) {
						depth++;
					} else if (depth == 0) {
						done = true;
					}
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(data, start, i - start);
			docs.add(b.toByteArray());
		}
		return docs;
	}
}
