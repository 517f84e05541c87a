/*
 * Stand-in for the government credential-store library's ABRKeyStore (not served by any
 * registry): reads and writes the machine credential file keystore.xml
 *   <credentialStore>
 *     <credential id=".." name=".." abn=".." salt="b64" iterations="65536" iv="b64">
 *       <privateKey>b64 AES-GCM(PBKDF2(password), PKCS#8 key)</privateKey>
 *       <certificate>b64 DER</certificate>
 *     </credential> ...
 *   </credentialStore>
 * Make one with: java -cp <classes+deps> stubs.MakeKeystore keystore.xml <id> <name> <abn> <password> [days]
 */
package au.gov.abr.akm.credential.store;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ABRKeyStore {
	private final List<ABRCredential> credentials = new ArrayList<ABRCredential>();

	public ABRKeyStore() {
	}

	public ABRKeyStore(InputStream in) throws Exception {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList nl = doc.getDocumentElement().getElementsByTagName("credential");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				ABRCredential c = new ABRCredential();
				c.id = e.getAttribute("id");
				c.name = e.getAttribute("name");
				c.abn = e.getAttribute("abn");
				c.salt = Base64.getDecoder().decode(e.getAttribute("salt"));
				c.iterations = Integer.parseInt(e.getAttribute("iterations"));
				c.iv = Base64.getDecoder().decode(e.getAttribute("iv"));
				c.encryptedKey = Base64.getDecoder().decode(text(e, "privateKey"));
				c.certificate = ABRCredential.readCertificate(Base64.getDecoder().decode(text(e, "certificate")));
				credentials.add(c);
			}
		} finally {
			in.close();
		}
	}

	private static String text(Element e, String name) throws Exception {
		NodeList nl = e.getElementsByTagName(name);
		if (nl.getLength() == 0) {
			throw new Exception("Error, credential " + e.getAttribute("id") + " has no " + name);
		}
		return nl.item(0).getTextContent().trim();
	}

	public void add(ABRCredential credential) {
		credentials.add(credential);
	}

	/**
	 * The credential with this id, null when the store has none.
	 */
	public ABRCredential getCredential(String id) {
		for (ABRCredential c : credentials) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	public List<ABRCredential> getCredentials() {
		return credentials;
	}

	public void save(OutputStream out) throws Exception {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("credentialStore");
			doc.appendChild(root);
			for (ABRCredential c : credentials) {
				Element e = doc.createElement("credential");
				e.setAttribute("id", c.id);
				e.setAttribute("name", c.name);
				e.setAttribute("abn", c.abn);
				e.setAttribute("salt", Base64.getEncoder().encodeToString(c.salt));
				e.setAttribute("iterations", Integer.toString(c.iterations));
				e.setAttribute("iv", Base64.getEncoder().encodeToString(c.iv));
				Element k = doc.createElement("privateKey");
				k.setTextContent(Base64.getEncoder().encodeToString(c.encryptedKey));
				e.appendChild(k);
				Element cert = doc.createElement("certificate");
				cert.setTextContent(Base64.getEncoder().encodeToString(c.certificate.getEncoded()));
				e.appendChild(cert);
				root.appendChild(e);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
	}
}
