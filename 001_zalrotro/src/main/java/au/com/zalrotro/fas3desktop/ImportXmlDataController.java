/*
 * Lets the user pick a data file and import it through ZalrotroAPI on a background thread, and
 * saves bundled account or provision XML templates to a file the user chooses. loadPage must run
 * first to fetch the business. openImportFile sets the shared file field, importDataNow requires
 * it and clears it again. The four save handlers share one namespace-aware DocumentBuilder and one
 * Transformer set up in the constructor: each parses a classpath template and re-serialises it as
 * indented UTF-8.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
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

/**
 * Page for importing data files through ZalrotroAPI and for saving bundled account and provision XML
 * templates to a user-chosen file.
 */
public class ImportXmlDataController extends ZalrotroFormController {
	
	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;

	/**
	 * Namespace awareness is switched on in the constructor before docBuilder is created, since
	 * factory settings only affect builders made afterwards.
	 */
	private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder docBuilder;
	@FXML
	private Label filename;
	@FXML
	protected Button openFileButton;
	@FXML
	protected Button importFileButton;
	private ZalrotroTrnXBRL zalrotroTrnXBRL;
	/**
	 * Holds the file chosen in openImportFile until importDataNow hands it to the worker thread
	 * and resets it to null.
	 */
	File file;

	/**
	 * Configured once in the constructor and reused by every save handler, so changing an output
	 * property here changes all saved templates.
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
		// Sets the indentation to four spaces per nesting level; the key is the Xalan extension
		// property, which INDENT alone does not set.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		
		
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
			this.sceneController.displayPage("BusinessMenu.fxml", null);
		} 
		catch (Exception e) {
			handleError(e);
		}
	}
	

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// May be null; displayPageE then shows a placeholder text instead of the preferred name.
		this.business = zalrotroAPI.getBusiness();
	}



	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) {
			gc = gp.getZalrotroController();
		}
		if (gc != null) {
			// Clears the XBRL content held by the pane's controller, but only when both the pane
			// and its controller exist.
			gc.clearZalrotroXBRL();
		}

		usersName.setText(sceneController.getFASIdentityFullName());
		if(business == null) {
			businessName.setText("Business master file info is missing");
		}
		else {
			businessName.setText(business.getBusinessPreferredName());
		}
	}
	
	
	@FXML
	public void openImportFile() {
		try {
			// A null result is reported as an error, which leaves the file field null and the
			// label showing its previous text.
			file = this.sceneController.readOpenOtherFile(null);
			if(file == null) {
				throw new Exception("Error, file not opened");
			}
			filename.setText(file.getAbsolutePath());
		}
		catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void importDataNow() {
		try {
			if(file == null) {
				throw new Exception("Error, you have not yet opened the xbrlgl import file.");
			}
			if(sceneController == null) {
				throw new Exception("Scene controller is required");
			}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			handleWarning("Processing...");
			openFileButton.setDisable(true);
			importFileButton.setDisable(true);
			// The file is copied to a local for the lambda and the field is cleared, so the next
			// import needs a fresh openImportFile call. The buttons stay disabled until the
			// worker's finally block re-enables them.
			File theFile = file;
			file = null;
			new Thread(() -> {
				try {
					String filenameStr = theFile.getName();
					// Routing goes by extension first, then, for .xml, by exact file name; e.g.
					// account.xml goes to importXmlFile_account, while notes.xml reaches the final
					// else and fails.
					if (filenameStr.endsWith(".xbrlgl")) {
						zalrotroAPI.importFasV2ExportFile(theFile);
					}
					else if (filenameStr.endsWith(".fas")) {
						zalrotroAPI.importFasFile(theFile);
					}
					else if (filenameStr.endsWith(".xml")) {
						if(filenameStr.equals("transactions.xml")){
							zalrotroAPI.importXmlFile_transactions(theFile);
						}
						else if(filenameStr.equals("account.xml")){
							zalrotroAPI.importXmlFile_account(theFile);
						}
						else if(filenameStr.equals("provision.xml")){
							zalrotroAPI.importXmlFile_provision(theFile);
						}
						else if(filenameStr.equals("batch.xml")){
							zalrotroAPI.importXmlFile_batch(theFile);
						}
						else if(filenameStr.equals("counterparty.xml")){
							zalrotroAPI.importXmlFile_counterparty(theFile);
						}
						else if(filenameStr.equals("activityStatementList.xml")){
							zalrotroAPI.importXmlFile_activityStatementList(theFile);
						}
						else if(filenameStr.startsWith("activityStatement_")){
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
					// The import runs off the FX thread, so every UI update in the worker is
					// posted with Platform.runLater.
					Platform.runLater( () -> {
						handleSuccess("Import complete");
					});
				}
				catch(Exception e) {
					Platform.runLater( () -> {
						handleError(e);
					});
				}
				finally {
					// Queued after the success or error message, so the label is cleared and both
					// buttons re-enabled whatever the outcome.
					Platform.runLater( () -> {
						filename.setText(null);
						openFileButton.setDisable(false);
						importFileButton.setDisable(false);
					});
				}
			}).start();

		}
		catch(Exception e) {
			// Only failures from the checks before the thread starts end up here; errors during
			// the import itself are reported from the worker.
			handleError(e);
		}
	}
	
	
	/**
	 * Parses the GST account template and writes it through the shared transformer to a file the
	 * user chooses. It offers account.xml as the name, the name importDataNow routes to
	 * importXmlFile_account.
	 */
	@FXML
	protected void saveAccountsTemplateGST() {
		try {
			handleUpdate("Saving...");
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/account.xml");
			if(xmlis == null) {
				throw new Exception("Could not load template accounts");
			}
			
			// Parsing happens before the file prompt, so a broken template fails without asking
			// for a destination.
			Document doc = docBuilder.parse(xmlis);

			
			File f =  this.sceneController.writeOpenOtherFile( "account.xml");
			if(f==null) {
				throw new Exception("Error, no file opened");
			}
			
			OutputStream fos = new FileOutputStream( f );

			// The writer encodes in UTF-8 to match the ENCODING property the transformer declares
			// in the XML header.
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			
			fos.flush();
			fos.close();

			handleSuccess("Saved");
		}
		catch (Exception e1) {
			handleError(e1);
		}
	}
	
	
	
	/**
	 * Same steps as the GST version, but reads the no-GST template while still offering
	 * account.xml as the name, so either variant imports the same way.
	 */
	@FXML
	protected void saveAccountsTemplateNoGST() {
		try {
			handleUpdate("Saving...");
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/account_nogst.xml");
			if(xmlis == null) {
				throw new Exception("Could not load template accounts");
			}
			
			Document doc = docBuilder.parse(xmlis);

			
			File f =  this.sceneController.writeOpenOtherFile( "account.xml");
			if(f==null) {
				throw new Exception("Error, no file opened");
			}
			
			OutputStream fos = new FileOutputStream( f );

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			
			fos.flush();
			fos.close();

			handleSuccess("Saved");
		}
		catch (Exception e1) {
			handleError(e1);
		}
	}
	
	
	/**
	 * Provision counterpart of the account handlers; provision.xml is offered as the name, which
	 * importDataNow routes to importXmlFile_provision.
	 */
	@FXML
	protected void saveProvisionsTemplateGST() {
		try {
			handleUpdate("Saving...");
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision.xml");
			if(xmlis == null) {
				throw new Exception("Could not load template provisions");
			}
			
			Document doc = docBuilder.parse(xmlis);

			
			File f =  this.sceneController.writeOpenOtherFile( "provision.xml");
			if(f==null) {
				throw new Exception("Error, no file opened");
			}
			
			OutputStream fos = new FileOutputStream( f );

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			
			fos.flush();
			fos.close();

			handleSuccess("Saved");
		}
		catch (Exception e1) {
			handleError(e1);
		}
	}
	
	
	
	/**
	 * Reads the no-GST provision template and saves it under the same suggested name,
	 * provision.xml, as the GST variant.
	 */
	@FXML
	protected void saveProvisionsTemplateNoGST() {
		try {
			handleUpdate("Saving...");
			InputStream xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision_nogst.xml");
			if(xmlis == null) {
				throw new Exception("Could not load template provisions");
			}
			
			Document doc = docBuilder.parse(xmlis);

			
			File f =  this.sceneController.writeOpenOtherFile( "provision.xml");
			if(f==null) {
				throw new Exception("Error, no file opened");
			}
			
			OutputStream fos = new FileOutputStream( f );

			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			
			fos.flush();
			fos.close();

			handleSuccess("Saved");
		}
		catch (Exception e1) {
			handleError(e1);
		}
	}
}
