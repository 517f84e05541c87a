/*
 * Edits one counterparty super contribution record and shows the fund name of its payee. loadPage
 * gets the business. It then calls loadZalrotroTrnXBRL, which fetches the contribution named by
 * the superContributionIdentifier and counterpartySuperContributionIdentifier params, plus the
 * payee named on that contribution. displayPageE fills the header links and passes the
 * contribution to the pane's controller as XML. Saving runs the other way: the pane's fields are
 * built into a gx: document, parsed into a ZalrotroTrnXBRL, given the loaded record's identifiers
 * and sent to the API on a background thread. The navigation handlers read identifiers from the
 * record that loadPage loaded.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CounterpartySuperContributionEditController extends ZalrotroFormController {

	@FXML protected Hyperlink usersName;
	@FXML protected  Hyperlink businessName;
	@FXML protected  ZalrotroLabelLabel payee_fund_name;
	/**
	 * Business returned by the API in loadPage, used only for the business name link in
	 * displayPageE.
	 */
	protected Business business;
	
	protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	protected DocumentBuilder docBuilder;
	
	/**
	 * Copied from params in loadZalrotroTrnXBRL; the navigation handlers, the display and the save
	 * all use it as the key to find the contribution in the loaded record.
	 */
	protected String counterpartySuperContributionIdentifier;
	protected String superContributionIdentifier;

	/**
	 * Contribution record from the API; loadZalrotroTrnXBRL sets it on load and the save thread
	 * replaces it with the API's result.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRL;
	/**
	 * Payee record fetched by the payee identifier stored on the loaded contribution; displayPageE
	 * reads only its organisation name from it.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLPayee;

	
	public CounterpartySuperContributionEditController() throws Exception { 
		// Must be set before newDocumentBuilder, because the builder keeps the factory settings it
		// had when created. The gx: elements built in buildZalrotroXBRL rely on namespace support.
		docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder(); 
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml",null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoSuperContributionList() {
		try {
			// The super contribution identifier comes from the loaded record, not from the
			// superContributionIdentifier field; a null or empty value stops navigation with an
			// error passed to handleError.
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b==null) throw new Exception("Super contribution identifier not set");
						
			Transaction loadedCscTransaction = b.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
			if (loadedCscTransaction==null) throw new Exception("Super contribution identifier not set");
			
			String sci = loadedCscTransaction.getSuperContributionIdentifier();
			if (sci==null) throw new Exception("Super contribution identifier not set");
			if (sci.isEmpty()) throw new Exception("Super contribution identifier not set");

			Map<String,String> params = new HashMap<String,String>();
			params.put("superContributionIdentifier", sci);
			params.put("counterpartySuperContributionIdentifier", counterpartySuperContributionIdentifier);
			sceneController.displayPage("SuperContributionList.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	private void gotoCounterpartySuperContributionList() {		
		try {
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b==null) throw new Exception("Super contribution identifier not set");
			

			Transaction loadedCscTransaction = b.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
			if (loadedCscTransaction==null) throw new Exception("Super contribution identifier not set");
			
			String sci = loadedCscTransaction.getSuperContributionIdentifier();
			if (sci==null) throw new Exception("Super contribution identifier not set");
			if (sci.isEmpty()) throw new Exception("Super contribution identifier not set");
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("superContributionIdentifier", sci);
			params.put("counterpartySuperContributionIdentifier", counterpartySuperContributionIdentifier);
			sceneController.displayPage("CounterpartySuperContributionList.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}		
	}
	
	@FXML
	private void gotoSuperContributionPayee() {		
		try {
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b==null) throw new Exception("Super contribution identifier not set");
						
			Transaction loadedCscTransaction = b.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
			if (loadedCscTransaction==null) throw new Exception("Super contribution identifier not set");
			
			String sci = loadedCscTransaction.getSuperContributionIdentifier();
			if (sci==null) throw new Exception("Super contribution identifier not set");
			if (sci.isEmpty()) throw new Exception("Super contribution identifier not set");
			
			// Unlike the two list handlers, this one also needs the payee identifier; a
			// contribution with none stays on this page and reports the error.
			String scpi = loadedCscTransaction.getSuperContributionPayeeIdentifier();
			if (scpi==null) throw new Exception("Super contribution payee identifier not set");
			if (scpi.isEmpty()) throw new Exception("Super contribution payee identifier not set");
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("superContributionIdentifier", sci);
			params.put("superContributionPayeeIdentifier", scpi);
			params.put("counterpartySuperContributionIdentifier", counterpartySuperContributionIdentifier);
			sceneController.displayPage("SuperContributionPayeeEdit.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}		
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
	
		// The header's identity name comes from the scene controller, so a null one stops the page
		// here.
		if (sceneController==null) throw new Exception("Scene controller is required");
		
		usersName.setText(sceneController.getFASIdentityFullName());

		if (business==null)
			businessName.setText("Business master file info is missing");
		else 
			businessName.setText(business.getBusinessPreferredName());

		// The header is filled before this check, so a page with no params still shows the user
		// and business names before the error.
		if (params == null) throw new Exception("Error, no counterparty super contribution selected");

		displayZalrotroTrnXBRL();
	}

	/**
	 * Any missing or empty identifier leaves zalrotroTrnXBRL null, and displayZalrotroTrnXBRL then
	 * reports "No data". zalrotroTrnXBRLPayee is not reset on these early returns.
	 */
	protected void loadZalrotroTrnXBRL() {
		if (params==null) {
			zalrotroTrnXBRL = null;
			return;			
		}
		superContributionIdentifier = params.get("superContributionIdentifier");
		if (superContributionIdentifier==null) {
			zalrotroTrnXBRL = null;
			return;			
		}

		if (superContributionIdentifier.isEmpty()) {
			zalrotroTrnXBRL = null;
			return;			
		}
		
		counterpartySuperContributionIdentifier = params.get("counterpartySuperContributionIdentifier");
		
		if (counterpartySuperContributionIdentifier==null) {
			zalrotroTrnXBRL = null;
			return;			
		}
		
		if (counterpartySuperContributionIdentifier.isEmpty()) {
			zalrotroTrnXBRL = null;
			return;			
		}
		
		// sceneController is used without a null check because loadPage checks it before calling
		// this method.
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		// If the contribution call throws, the assignment does not happen and zalrotroTrnXBRL
		// keeps its earlier value; a payee failure leaves the contribution loaded. The exception
		// is only printed, and displayPageE later reports a missing record as "No data".
		try {
			zalrotroTrnXBRL = zalrotroAPI.getCounterpartySuperContribution(superContributionIdentifier, counterpartySuperContributionIdentifier);
			if (zalrotroTrnXBRL != null) {
				Business loadedB = zalrotroTrnXBRL.getBusiness();
				if (loadedB != null) {
					Transaction loadedCscTransaction = loadedB.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
					if (loadedCscTransaction != null) {
						// The payee identifier is taken from the loaded transaction, not from
						// params, so an empty one skips the payee call and leaves
						// zalrotroTrnXBRLPayee unchanged.
						String scpi = loadedCscTransaction.getSuperContributionPayeeIdentifier();
						if (scpi != null && !scpi.isEmpty()) {
							zalrotroTrnXBRLPayee = zalrotroAPI.getSuperContributionPayee(scpi);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the form from zalrotroTrnXBRL, then adds the payee fund name. The pane is cleared first,
	 * so a failure leaves an empty form instead of values from an earlier record.
	 */
	protected void displayZalrotroTrnXBRL() throws Exception { 
		ZalrotroController gc = null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null) gc = gp.getZalrotroController();
		// Without a controller nothing can be cleared or filled, so this is checked before
		// clearZalrotroXBRL.
		if (gc == null) throw new Exception("No controller");
		
		gc.clearZalrotroXBRL();

		if ((counterpartySuperContributionIdentifier==null)||(counterpartySuperContributionIdentifier.isEmpty()))
			throw new Exception("No data, identifier not set");
		
		if (zalrotroTrnXBRL == null) throw new Exception("No data");
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b==null) throw new Exception("No data");

		// The contribution is looked up by counterparty identifier inside the loaded business, so
		// a record without a transaction for that identifier ends here with "No data".
		Transaction csct = b.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
		if (csct==null) throw new Exception("No data");

		CounterpartySuperContribution csc = csct.getCounterpartySuperContribution();
		if (csc==null) throw new Exception("No data");
		
		// appendToElement is given the empty Document itself, and the element it adds becomes the
		// root that loadZalrotroXBRL reads through getDocumentElement.
		Document doc = docBuilder.newDocument();
		csc.appendToElement(doc);
		gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
		
		// From here the payee lookup is optional: each missing link returns normally, so the
		// contribution stays on screen and no error is shown.
		if (zalrotroTrnXBRLPayee==null) return;

		// The payee is found by the identifier on the contribution being shown, which after a save
		// is the API's result.
		String scpi = csc.getSuperContributionPayeeIdentifier();
		if (scpi == null) return;
		if (scpi.isEmpty()) return;
		
		Business pB = zalrotroTrnXBRLPayee.getBusiness();
		if (pB==null) return;

		Transaction pTransaction = pB.getSuperContributionPayeeTransaction(scpi);
		if (pTransaction== null) return;
		
		SuperContributionPayee payee = pTransaction.getSuperContributionPayee();
		if (payee == null) return;
		payee_fund_name.setZalrotroElementValue(payee.getSuperContributionPayeeOrganisationName());
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController==null) throw new Exception("Scene controller is required");
		
		// Order matters here: business and the contribution record must be in place before
		// displayPageE, which reads both.
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
		
		loadZalrotroTrnXBRL();
	}
	
	/**
	 * Wraps the pane's fields as gx:zalrotro/gx:business/gx:transaction/gx:transactionLine.
	 * ZalrotroTrnXBRL.loadDocumentElement can read this shape, and the save step takes the
	 * contribution from transaction 0.
	 */
	public Document buildZalrotroXBRL() throws Exception {
		ZalrotroPane gp = getZalrotroPane();
		if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");

		ZalrotroController gc = gp.getZalrotroController();
		if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

		Document resultDoc = docBuilder.newDocument();

		Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		resultDoc.appendChild(xbrlEl);
		Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
		businessEl.appendChild(transactionEl);
		Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
		transactionEl.appendChild(transactionLineEl);
		// The pane's controller writes its fields as children of transactionLine.
		gc.buildZalrotroXBRL(resultDoc, transactionLineEl);

		return resultDoc;
	}


	/**
	 * Save the counterparty super contribution
	 */
	@FXML
	private void saveCounterpartySuperContribution() {	
		// The status is set before the build, and build or parse failures go to the outer catch
		// before any thread starts.
		handleUpdate("Saving...");

		try {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

			Document saveDoc = buildZalrotroXBRL();
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			// Parsing the built document gives the ZalrotroTrnXBRL object that the API's save
			// takes, with the form values in its first transaction.
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			
			
			// With no identifier, the document is sent exactly as built from the form.
			if ((counterpartySuperContributionIdentifier!=null)&&(!counterpartySuperContributionIdentifier.isEmpty())) {
				Business b = gx.getBusiness();
				
				if (b != null) {
					Transaction t = b.getTransaction(0);
					if (t != null) {
						CounterpartySuperContribution csc = t.getCounterpartySuperContribution();
						if (csc != null) {
							// The contribution identifier comes from the field, while the super
							// contribution and payee identifiers are copied from the loaded
							// record; a null or empty value there leaves the form's value in
							// place.
							csc.setCounterpartySuperContributionIdentifier(counterpartySuperContributionIdentifier);
							Business loadedB = zalrotroTrnXBRL.getBusiness();
							if (loadedB != null) {
								Transaction loadedCscTransaction = loadedB.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier);
								if (loadedCscTransaction != null) {
									String sci = loadedCscTransaction.getSuperContributionIdentifier();
									if ((sci != null) && (!sci.isEmpty()))
										csc.setSuperContributionIdentifier(sci);
									String scpi = loadedCscTransaction.getSuperContributionPayeeIdentifier();
									if ((scpi != null) && (!scpi.isEmpty()))
										csc.setSuperContributionPayeeIdentifier(scpi);
								}
							}
						}
					}
				}
			}

			// The API call runs off the JavaFX application thread. Display, success and error
			// handling return to that thread through Platform.runLater, since JavaFX controls may
			// only be changed there.
			new Thread(() -> {
				try {
					// The returned record replaces zalrotroTrnXBRL, so the redisplay shows what the
					// API stored. The payee record is not reloaded.
					zalrotroTrnXBRL = zalrotroAPI.saveCounterpartySuperContribution(gx);
					Platform.runLater(() ->{
						try {
							displayZalrotroTrnXBRL();
							handleSuccess("Saved");
						} catch (Exception e2) {
							handleError(e2);
						}
					});
				} catch (Exception e1) {
					// A failed save leaves zalrotroTrnXBRL as it was, because the assignment above
					// never completes.
					Platform.runLater(() ->handleError(e1));
				}
			}).start();
		} catch (Exception e) {
			handleError(e);
		}
	}
	

}
