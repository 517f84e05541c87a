/*
 * Edits the super fund details of one counterparty. loadPage gets the business and a counterparty
 * list for the superProductCounterparty combo, and, when a counterpartyIdentifier param is given,
 * also gets that counterparty. displayPageE clears the pane, fills the combo with counterparties
 * that have super product details, and loads the counterparty into the pane as XML. Save builds a
 * gx: document from the pane, sets the identifier and sends it to the API, while delete asks the
 * API to remove the super details. Both reload the returned counterparty through loadCounterparty
 * and redraw with displayPageE.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CounterpartySuperDetailsController extends ZalrotroFormController {

	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;
	@FXML
	private Hyperlink navBarCounterpartyName;

	private DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder docBuilder;

	protected String counterpartyIdentifier;
	protected Business business;
	/**
	 * Counterparty shown in the pane; loadCounterparty sets it from transaction 0 of
	 * counterpartyXBRL and leaves it null when there is none, which displayPageE treats as a new
	 * counterparty.
	 */
	protected Counterparty counterparty;
	/**
	 * Set only in loadPage, from the same transaction as counterparty; save and delete never
	 * change it, so displayPageE keeps reading the name that was first loaded.
	 */
	protected Counterparty navbarCounterparty;
	
	protected ZalrotroTrnXBRL counterpartyXBRL;
	/**
	 * Counterparty list from the API, read in displayPageE to build the super fund choices; it is
	 * fetched only in loadPage, so redraws after save or delete reuse it.
	 */
	protected ZalrotroTrnXBRL superFundZalrotroTrnXBRL;

	public CounterpartySuperDetailsController() throws Exception {
		// Must be set before newDocumentBuilder, because the builder keeps the factory settings it
		// had when created. The gx: elements in buildZalrotroXBRL rely on it.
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
	public void gotoCounterpartyList() {
		try {
			sceneController.displayPage("CounterpartyList.fxml",null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoCounterpartyEdit() {
		try {
			// With no identifier, the edit page opens without params.
			if ((counterpartyIdentifier ==null)||(counterpartyIdentifier.isEmpty())) {
				sceneController.displayPage("CounterpartyEdit.fxml",null);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("counterpartyIdentifier", counterpartyIdentifier);
				sceneController.displayPage("CounterpartyEdit.fxml", params);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoCounterpartyPayrollDetails() {
		try {
			// These handlers need an identifier; a page opened without one reports an error
			// instead of navigating.
			if ((counterpartyIdentifier ==null)||(counterpartyIdentifier.isEmpty())) throw new Exception("Error, no counterparty selected");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("counterpartyIdentifier", counterpartyIdentifier);
			sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoCounterpartyTFNDList() {
		try {
			if ((counterpartyIdentifier ==null)||(counterpartyIdentifier.isEmpty())) throw new Exception("Error, no counterparty selected");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("counterpartyIdentifier", counterpartyIdentifier);
			sceneController.displayPage("CounterpartyTFNDList.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoCounterpartyTFND() {
		try {
			if ((counterpartyIdentifier ==null)||(counterpartyIdentifier.isEmpty())) throw new Exception("Error, no counterparty selected");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("counterpartyIdentifier", counterpartyIdentifier);
			sceneController.displayPage("CounterpartyTFND.fxml", params);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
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
		// Fields are written straight under gx:transaction, with no transactionLine level, and
		// saveCounterparty reads the counterparty back from transaction 0.
		gc.buildZalrotroXBRL(resultDoc, transactionEl);
		return resultDoc;
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
		
		if (business==null)
			businessName.setText("Business master file info is missing");
		else 
			businessName.setText(business.getBusinessPreferredName());
		
		ZalrotroController gc=null;
		ZalrotroPane gp = getZalrotroPane();
		if (gp!=null)
			gc = gp.getZalrotroController();
		// The pane is cleared before any load, so a missing counterparty leaves it empty instead
		// of showing an earlier one.
		if (gc!=null) gc.clearZalrotroXBRL();
		
		ObservableList<Pair<String, String>> tol = null;

		// Each pair holds a counterparty's identifier and legal name, and counterparties without
		// super product details are left out. With no list or an empty transaction list, tol stays
		// null and the combo gets no items.
		if (superFundZalrotroTrnXBRL!=null) {
			ArrayList<Transaction> tal = superFundZalrotroTrnXBRL.getBusiness().getTransactionArrayList();
			if (!tal.isEmpty()) {
				tol = FXCollections.observableArrayList();
				for (Transaction t : tal) {
					Counterparty c = t.getCounterparty();
					if (c != null) {
						if (c.getSuperProductDetails() != null)
							tol.add(new Pair(c.getCounterpartyIdentifier(), c.getCounterpartyLegalName()));
					}
				}
			}
		}
		
		superProductCounterparty.setItems(tol);
		
		Document counterpartydoc = null;
		if (counterparty != null) {
			counterpartydoc = docBuilder.newDocument();
			counterparty.appendToElement(counterpartydoc);
		}
		// A null counterparty leaves the pane cleared and labels the navigation bar "New
		// counterparty".
		if (counterpartydoc == null) {
			navBarCounterpartyName.setText("New counterparty");
		} else {
			try {
				if (gc!=null) gc.loadZalrotroXBRL(counterpartydoc, counterpartydoc.getDocumentElement());
				navBarCounterpartyName.setText(navbarCounterparty.getCounterpartyLegalName());
			} catch (Exception e) {
				if (gc!=null) gc.clearZalrotroXBRL();
				throw e;
			}
		}

	}
	
	@FXML
	private ZalrotroLabelComboAutocomplete superProductCounterparty;
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if (this.sceneController==null) throw new Exception("Scene controller is required");
		
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
		
		superFundZalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
		
		// Reset first, so a null params map or a missing key leads to loadCounterparty(null).
		counterpartyIdentifier = null;
		if (params != null) {
			counterpartyIdentifier = params.get("counterpartyIdentifier");
			
		}	
		
		if ((counterpartyIdentifier==null)||(counterpartyIdentifier.isEmpty())) {
			loadCounterparty(null);
		} else {
			// One fetch feeds both navbarCounterparty here and, through loadCounterparty,
			// counterparty.
			ZalrotroTrnXBRL loadXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
			Business pbusiness = null;	
			if (loadXBRL != null) pbusiness = loadXBRL.getBusiness();
			Transaction transaction = null;
			if (pbusiness != null) transaction = pbusiness.getTransaction(0);
			navbarCounterparty = null;
			if (transaction != null) navbarCounterparty = transaction.getCounterparty();			
			loadCounterparty(loadXBRL);
		}
	}
	
	protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
		// A null loadXBRL, business or transaction 0 leaves counterparty null.
		counterpartyXBRL = loadXBRL;
		Business pbusiness = null;	
		if (counterpartyXBRL != null) pbusiness = counterpartyXBRL.getBusiness();
		Transaction transaction = null;
		if (pbusiness != null) transaction = pbusiness.getTransaction(0);
		counterparty = null;
		if (transaction != null) counterparty = transaction.getCounterparty();
	}
	
	/**
	 * Save the counterparty details
	 */
	@FXML
	public void saveCounterparty() {	
		try {
			String superId = superProductCounterparty.getZalrotroElementValue();
			System.out.println("Super fund id is " + superId);
			// A typed name without a list selection is rejected: an empty value with non-empty
			// text throws. When the value and the text are both empty, the save goes ahead with no
			// fund.
			if ((superId==null)||(superId.isEmpty())) {
				String text = superProductCounterparty.getTextFieldValue();
				System.out.println("Prompt is " + text);

				if ((text!=null)&&(!text.isEmpty()))
					throw new Exception("Error, you must select the super fund from the list. You cannot just type a value into the super fund box. Set up the super fund as a counterparty.");
			}
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI==null) throw new Exception("Error, file not opened");
			
			Document saveDoc = buildZalrotroXBRL();
			ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
			gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
			Business b = gx.getBusiness();
			if (b!=null) {
				Transaction t = b.getTransaction(0);
				if (t!=null) {
					Counterparty c = t.getCounterparty();
					// The page's identifier, which is null when none was given, is set on the
					// built counterparty before saving.
					c.setCounterpartyIdentifier(counterpartyIdentifier);
				}
			}
							
			ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.saveCounterparty(gx);
			if (resultCounterpartyXBRL==null) throw new Exception("Error");
			b = resultCounterpartyXBRL.getBusiness();
			if (b!=null) {
				Transaction t = b.getTransaction(0);
				if (t!=null) {
					Counterparty c = t.getCounterparty();
					// The returned counterparty's legal name is replaced by the navigation bar
					// text before it becomes counterparty, so counterparty carries the name shown
					// there.
					c.setCounterpartyLegalName(navBarCounterpartyName.getText());
				}
			}
			loadCounterparty(resultCounterpartyXBRL);
			// displayPageE is called directly to redraw; it reruns super.displayPageE and rebuilds
			// the combo from the list loaded in loadPage.
			displayPageE();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Delete the counterparty super details
	 */
	@FXML
	private void deleteCounterpartySuperDetails() {
		try {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI==null) throw new Exception("Error, file not opened");
			
			// counterpartyIdentifier is passed as held, including null, and the API's result is
			// handled the same way as after a save.
			ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.deleteCounterpartySuperDetails(counterpartyIdentifier);
			if (resultCounterpartyXBRL==null) throw new Exception("Error");
			Business b = resultCounterpartyXBRL.getBusiness();
			if (b!=null) {
				Transaction t = b.getTransaction(0);
				if (t!=null) {
					Counterparty c = t.getCounterparty();
					c.setCounterpartyLegalName(navBarCounterpartyName.getText());
				}
			}
			loadCounterparty(resultCounterpartyXBRL);
			displayPageE();
			handleSuccess("Deleted");
		} catch (Exception e) {
			handleError(e);
		}
	}

}
