/*
 * Page controller that imports accounting data from a file the user picks, and saves bundled XML
 * templates for the user to fill in. openImportFile stores the chosen File in the file field.
 * importDataNow hands that file to a background thread, which picks an import call on the API by
 * extension and exact file name, reports the result back on the JavaFX thread, and writes an audit
 * event when the API is a ZalrotroFileAPI. The four save methods share one namespace-aware
 * DocumentBuilder and one Transformer, both set up in the constructor. loadPage fetches the
 * business whose name displayPageE shows.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class ImportXmlDataController extends ZalrotroFormController {

	@FXML private Hyperlink usersName;
	@FXML private Hyperlink businessName;
	
	/**
	 * The factory is made namespace-aware in the constructor, and the builder it produces is
	 * reused by all four template save methods.
	 */
	private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder docBuilder;
	
	@FXML private Label filename;
	@FXML protected Button openFileButton;
	@FXML protected Button importFileButton;
	
	private ZalrotroTrnXBRL zalrotroTrnXBRL; 
	
	/**
	 * Set by openImportFile and cleared by importDataNow before its thread starts. Each opened
	 * file is therefore imported at most once, and a new file must be opened before the next
	 * import.
	 */
	File file;
	
	/**
	 * Writes template DOMs as indented UTF-8 XML with a declaration marked standalone.
	 */
	protected Transformer transformer;
	
	protected Business business;

	public ImportXmlDataController() throws Exception {
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
		
		TransformerFactory tf = TransformerFactory.newInstance();
		transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		// This key is specific to the implementation and sets the number of spaces per indent
		// level, here 4, on Xalan-derived transformers such as the JDK default.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	}

	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			// Display error to user
			handleError(e);
		}
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController==null)
			throw new Exception("Scene controller is required");

		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// The business may be null here; displayPageE then shows a missing-info message instead of
		// failing.
		this.business = zalrotroAPI.getBusiness();
}

	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();

		if (this.sceneController==null)
			throw new Exception("Scene controller is required");
		
		ZalrotroController gc = null;
		// Clears any XBRL state held by the pane's controller. The step is skipped when either the
		// pane or its controller is null.
		ZalrotroPane gp = getZalrotroPane();
		if (gp!=null) gc = gp.getZalrotroController();
		if (gc!=null) gc.clearZalrotroXBRL();

		usersName.setText(sceneController.getFASIdentityFullName());

		if (business==null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
	}
	
	
	
	@FXML
	public void openImportFile() {
		try {
			// A null result is reported as an error and leaves file null, so importDataNow will
			// refuse to run.
			file = sceneController.readOpenOtherFile(null);
			if (file==null) throw new Exception("Error, file not opened");
			else filename.setText(file.getAbsolutePath());
		} catch (Exception e) {
			handleError(e);
		}
		if (sceneController!=null) {
			// The lock timeout is restarted whether the action succeeded or not. A failure here is
			// ignored so it cannot replace the outcome already shown.
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	@FXML
	public void importDataNow() {
		try {
			if (file == null) 
				throw new Exception("Error, you have not yet opened the xbrlgl import file.");
			if (this.sceneController==null)
				throw new Exception("Scene controller is required");
			
			// The API and profile are read on the UI thread before the worker starts, so the
			// worker only uses these captured values.
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Profile p = sceneController.getFASIdentityProfile();
			
			handleWarning("Processing...");
			// Both buttons stay disabled until the worker's finally block enables them again,
			// which stops a second import or a file change while one is running.
			openFileButton.setDisable(true);
			importFileButton.setDisable(true);
			
			// The lambda captures this local copy, because a lambda can only capture effectively
			// final locals. Clearing the field forces a fresh open before the next import.
			File theFile = file;
			file = null;
			
			Thread importFileThread = new Thread(() -> {
				boolean success = false;
				String message = null;
				try {
					String filenameStr = theFile.getName();
					// Dispatch is by suffix and then, for .xml files, by exact name, and both
					// checks are case-sensitive. For example, myaccounts.xml or ACCOUNT.XML is
					// rejected.
					if (filenameStr.endsWith(".xbrlgl")) {
						zalrotroAPI.importFasV2ExportFile(theFile);
					}
					else if (filenameStr.endsWith(".fas")) {
						zalrotroAPI.importFasFile(theFile);
					}
					else if (filenameStr.endsWith(".xml")) {
						if (filenameStr.equals("transactions.xml")) {
							zalrotroAPI.importXmlFile_transactions(theFile);
						}
						else if (filenameStr.equals("account.xml")) {
							zalrotroAPI.importXmlFile_account(theFile);
						}
						else if (filenameStr.equals("provision.xml")) {
							zalrotroAPI.importXmlFile_provision(theFile);
						}
						else if (filenameStr.equals("batch.xml")) {
							zalrotroAPI.importXmlFile_batch(theFile);
						}
						else if (filenameStr.equals("counterparty.xml")) {
							zalrotroAPI.importXmlFile_counterparty(theFile);
						}
						else if (filenameStr.equals("activityStatementList.xml")) {
							zalrotroAPI.importXmlFile_activityStatementList(theFile);
						}
						else if (filenameStr.startsWith("activityStatement_")) {
							// Example: activityStatement_12.xml becomes 12.xml after the prefix is
							// removed, then 12 after the second replacement; 12 is passed as the
							// statement number.
							String asNumber = filenameStr.replaceFirst("activityStatement_", "");
							asNumber = asNumber.replaceFirst(".xml", "");
							zalrotroAPI.importXmlFile_activityStatement(theFile, asNumber);
						}
						else {
							throw new Exception("Error, xml file name invalid");
						}
					}
					else {
						throw new Exception("Error, unknown file type. Must be .xbrlgl, .fas, .xml");
					}
					// Set only after the import call returns, so an import that throws is logged
					// with success false.
					success = true;
					
					// The file length is used only in the audit message. If reading it fails, the
					// import still counts as a success and the exception text takes the place of
					// the length.
					long len = 0;
					try {
						len = theFile.length();
						message = "Import: " + theFile.getAbsolutePath() + " length: " + len;
					} catch (Exception ee) {
						ee.printStackTrace();
						message = "Import: " + theFile.getAbsolutePath() + " length: " + ee.getMessage();
					}
					// UI calls are posted to the JavaFX application thread because this code runs
					// on the worker thread.
					Platform.runLater(() -> {
						handleSuccess("Import complete");
					});
					
				}
				catch (Exception e) {
					Platform.runLater(() -> {
						handleError(e);
					});
					// This text goes only to the audit log; the user sees the exception through
					// handleError.
					message = "Import: " + theFile.getAbsolutePath() + ", Error: " + e.getMessage();
				}
				finally {
					// Runs after both success and failure, so the filename label is always cleared
					// and the buttons are always enabled again.
					Platform.runLater(() -> {
						filename.setText(null);
						openFileButton.setDisable(false);
						importFileButton.setDisable(false);
					});
					try {	
						// Auditing happens only when the API is a ZalrotroFileAPI. The user id and
						// name stay null when no profile was loaded.
						if (zalrotroAPI instanceof ZalrotroFileAPI) {
							String userid = null;
							String usersname = null;
							if (p!=null) {
								userid = p.getPublicKeyIdentifier();
								usersname = p.getFullName();
							}
							((ZalrotroFileAPI)zalrotroAPI).logEvent(userid, usersname, "IMPORTXML", message, success);
						}
					} catch (Exception e) {
						// A logging failure is printed but not shown, so it cannot override the
						// import result already reported to the user.
						e.printStackTrace();
					}
				}
			});
			importFileThread.start();
			
		} catch (Exception e1) {
			// Display error to user
			handleError(e1);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}

	@FXML
	protected void saveAccountsTemplateGST() {
		try {
			handleUpdate("Saving...");

			// A relative resource name resolves against the package of FAS3Desktop. A missing
			// resource gives null, which is turned into an error.
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/account.xml");
			if (xmlis==null) throw new Exception("Could not load template accounts");

			// The template is parsed and serialised again rather than copied byte for byte, so the
			// saved file takes the transformer's indentation and UTF-8 declaration.
			Document doc = docBuilder.parse(xmlis);
			
			// account.xml is the exact name importDataNow dispatches on, so a filled-in template
			// keeps working for import if the user keeps that name.
			File f = sceneController.writeOpenOtherFile("account.xml");
			if (f==null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);

			// The UTF-8 writer matches the encoding the transformer declares in the output.
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			
			handleSuccess("Saved");
		} catch (Exception e1) {
			// Display error to user
			handleError(e1);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	@FXML
	protected void saveAccountsTemplateNoGST() {
		try {
			handleUpdate("Saving...");

			// Same steps as saveAccountsTemplateGST but with the no-GST template; the result is
			// still saved as account.xml.
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/account_nogst.xml");
			if (xmlis==null) throw new Exception("Could not load template accounts");

			Document doc = docBuilder.parse(xmlis);
			
			File f = sceneController.writeOpenOtherFile("account.xml");
			if (f==null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			
			handleSuccess("Saved");
		} catch (Exception e1) {
			// Display error to user
			handleError(e1);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	@FXML
	protected void saveProvisionsTemplateGST() {
		try {
			handleUpdate("Saving...");

			// Same flow as the account templates, but the result is saved as provision.xml, the
			// name importDataNow routes to importXmlFile_provision.
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision.xml");
			if (xmlis==null) throw new Exception("Could not load template provisions");

			Document doc = docBuilder.parse(xmlis);
			
			File f = sceneController.writeOpenOtherFile("provision.xml");
			if (f==null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			
			handleSuccess("Saved");
		} catch (Exception e1) {
			// Display error to user
			handleError(e1);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}
	
	@FXML
	protected void saveProvisionsTemplateNoGST() {
		try {
			handleUpdate("Saving...");

			// Uses the no-GST provisions template and saves it under the same provision.xml name.
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision_nogst.xml");
			if (xmlis==null) throw new Exception("Could not load template provisions");

			Document doc = docBuilder.parse(xmlis);
			
			File f = sceneController.writeOpenOtherFile("provision.xml");
			if (f==null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			
			handleSuccess("Saved");
		} catch (Exception e1) {
			// Display error to user
			handleError(e1);
		}
		if (sceneController!=null) {
			try { sceneController.restartLockTimeout();	} catch(Exception e) {}				
		}
	}

}
