/*
 * Drives a page that shows, saves and lodges one counterparty's TFND0004 declaration. loadPage
 * reads the counterparty and declaration identifiers from the page parameters and fetches the
 * counterparty record, the business and the profile. displayPageE then fills the header links and
 * calls updateReport, which loads the matching declaration into sbrDocumentTFND0004VBox. Save and
 * lodge both go through buildZalrotroTrnXBRLForSave, which validates the form, refuses a
 * declaration whose status is past "created", and rebuilds a transaction document from the pane.
 * Background threads refetch data, and their results are applied through Platform.runLater only
 * while counterpartyIdentifier, tfnd0004Identifier and updateCount still match what they captured.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroPane;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CounterpartyTFNDController extends ZalrotroFormController
{
	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;
	@FXML
	private Hyperlink navBarCounterpartyName;
	
	/**
	 * Built once in the constructor and reused for every document that buildZalrotroXBRL creates.
	 */
	private DocumentBuilderFactory docFactory;
	private DocumentBuilder docBuilder;
	
	/**
	 * Null or empty means no counterparty is loaded, and the navigation methods that need one
	 * throw instead of opening a page.
	 */
	protected String counterpartyIdentifier;
	protected Counterparty counterparty;
	protected ZalrotroTrnXBRL counterpartyXBRL;
	
	/**
	 * The declaration currently shown. It is null until updateReport finds one, and its status
	 * decides whether the form may still be saved.
	 */
	protected SBRDocumentTFND0004 sbrDocumentTFND0004=null;
	
	/**
	 * Null means updateReport should pick the counterparty's latest declaration, and the next save
	 * then sends no identifier.
	 */
	protected String tfnd0004Identifier;
	protected Business business;
    protected Profile profile;

	
	@FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	
	@FXML protected ZalrotroLabelPassword password;
	
	@FXML protected SBRDocumentTFND0004VBox sbrDocumentTFND0004VBox;
	
	@FXML protected Button saveButton;

	@FXML protected Button lodgeButton;
	
	@FXML protected Button newButton;
	
	@FXML protected Button backButton;
	
	@FXML protected Button backToListButton;
	
	@FXML protected Button gotoTFNDListButton;

	public CounterpartyTFNDController() throws Exception
	{
		super();
		docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because buildZalrotroXBRL creates its elements with
        // createElementNS and the gx prefix.
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
	}
	
	@FXML
	public void gotoBusinessMenu()
	{
		try
		{
			sceneController.displayPage("BusinessMenu.fxml",null);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@FXML
	public void gotoCounterpartyList()
	{
		try
		{
			sceneController.displayPage("CounterpartyList.fxml",null);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@FXML
	public void gotoCounterpartyEdit()
	{
		try
		{
			// Unlike the other counterparty pages, the edit page still opens when no counterparty
			// is selected, just with no parameters.
			if ((counterpartyIdentifier != null) && (!counterpartyIdentifier.isEmpty()))
			{
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("counterpartyIdentifier",counterpartyIdentifier);
				sceneController.displayPage("CounterpartyEdit.fxml",params);
			}
			else
			{
				sceneController.displayPage("CounterpartyEdit.fxml",null);
			}
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@FXML
	public void gotoCounterpartySuperDetails()
	{
		try
		{
			// Throwing here sends the message through handleError, the same way as a failed page
			// change.
			if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty()))
			{
				throw new Exception("Error, no counterparty selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("counterpartyIdentifier",counterpartyIdentifier);
			sceneController.displayPage("CounterpartySuperDetails.fxml",params);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@FXML
	public void gotoCounterpartyPayrollDetails()
	{
		try
		{
			if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty()))
			{
				throw new Exception("Error, no counterparty selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("counterpartyIdentifier",counterpartyIdentifier);
			sceneController.displayPage("CounterpartyPayrollDetails.fxml",params);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@FXML
	public void gotoCounterpartyTFNDList()
	{
		try
		{
			if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty()))
			{
				throw new Exception("Error, no counterparty selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("counterpartyIdentifier",counterpartyIdentifier);
			sceneController.displayPage("CounterpartyTFNDList.fxml",params);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@FXML
	public void gotoCounterpartyTFND()
	{
		try
		{
			if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty()))
			{
				throw new Exception("Error, no counterparty selected");
			}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("counterpartyIdentifier",counterpartyIdentifier);
			sceneController.displayPage("CounterpartyTFND.fxml",params);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	/**
	 * Has the pane's controller write the form state into a fresh DOM. It fails early when the
	 * pane or its controller is absent, because there would be nothing to write.
	 */
	public Document buildZalrotroXBRL() throws Exception
    {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null)
        {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null)
        {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }
        Document resultDoc = docBuilder.newDocument();
        // This wraps the pane's output in zalrotro/business/transaction elements.
        // loadDocumentElement then finds the transaction at index 0.
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transaction");
        businessEl.appendChild(transactionEl);
        // The controller appends its output inside transactionEl, so the result always has the
        // zalrotro/business/transaction nesting.
        gc.buildZalrotroXBRL(resultDoc,transactionEl);
        return resultDoc;
    }
	
	@Override
	public void displayPageE() throws Exception
	{
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null)
        {
        		businessName.setText("Business master file info is missing");
        }
        else
        {
        		businessName.setText(business.getBusinessPreferredName());
        }
		// Clears any status message left from an earlier page.
		handleUpdate((String)null);
		if (counterparty != null)
		{
			navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
			// Passing the fields themselves means both identifier guards in updateReport pass, so
			// the form loads the requested declaration, or the latest one when none was named.
			updateReport(counterpartyXBRL,counterpartyIdentifier,tfnd0004Identifier);
		}
		else
		{
			// The placeholder text is set before the throw, so the navigation bar still reads
			// sensibly when the error is shown.
			navBarCounterpartyName.setText("Counterparty edit");
			throw new Exception("Error, requested counterparty not found");
		}
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController,Map<String,String> params) throws Exception
	{
		super.loadPage(sceneController,params);
		if (this.sceneController == null)
		{
			throw new Exception("Scene controller is required");
		}
		// Both identifiers come from params, so a missing map is treated as an error rather than
		// as an empty page.
		if (params == null)
		{
			throw new Exception("Counterparty identifier and TFN declaration identifier not set");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		counterpartyIdentifier = params.get("counterpartyIdentifier");
		if ((counterpartyIdentifier == null) || (counterpartyIdentifier.isEmpty()))
		{
			// With no identifier, loadCounterparty(null) leaves counterparty null, and
			// displayPageE then reports that the counterparty was not found.
			loadCounterparty((ZalrotroTrnXBRL)null);
		}
		else
		{
			ZalrotroTrnXBRL cx = zalrotroAPI.getCounterparty(counterpartyIdentifier);
			loadCounterparty(cx);
		}
		// May be absent, which makes updateReport pick the latest declaration.
		tfnd0004Identifier = params.get("tfnd0004Identifier");
		business = zalrotroAPI.getBusiness();
		profile = this.sceneController.getFASIdentityProfile();
	}

	/**
	 * Walks business, then transaction 0, then counterparty. A missing link at any step leaves
	 * counterparty null instead of throwing.
	 */
	protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception
	{
		counterpartyXBRL = loadXBRL;
		Business pbusiness = null;
		if (counterpartyXBRL != null)
		{
			pbusiness = counterpartyXBRL.getBusiness();
		}
		Transaction transaction = null;
		if (pbusiness != null)
		{
			transaction = pbusiness.getTransaction(0);
		}
		// Reset first, so a counterparty from an earlier load cannot remain when the new data
		// lacks one.
		counterparty = null;
		if (transaction != null)
		{
			counterparty = transaction.getCounterparty();
		}
	}

	protected ZalrotroTrnXBRL buildZalrotroTrnXBRLForSave(String newStatus) throws Exception
	{
		// Both validations run before the status check and before anything is built, so invalid
		// input fails without creating a document.
		ZalrotroPane gp = getZalrotroPane();
		if (gp != null)
		{
			gp.validateInput();
		}
		sbrDocumentTFND0004VBox.validate();
		
		if (sbrDocumentTFND0004 != null)
		{
			String status = sbrDocumentTFND0004.getSBRDocumentStatus();
			// A null or empty status counts as never saved, and only "created" may still be
			// edited. For example, a status of "lodge_in_progress" throws here.
			if ((status != null) && (!status.isEmpty()) && (!status.equals("created")))
			{
				throw new Exception("Error, the TFN declaration has been lodged, cannot modify.");
			}
		}
		
		Document saveDoc = buildZalrotroXBRL();
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// The DOM is parsed back into the model so the counterparty and its latest declaration can
		// be stamped before sending.
		gx.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());
		Business b = gx.getBusiness();
		if (b != null)
		{
			Transaction t = b.getTransaction(0);
			if (t != null)
			{
				Counterparty c = t.getCounterparty();
				// Stamps the page's counterparty identifier onto the rebuilt counterparty.
				c.setCounterpartyIdentifier(counterpartyIdentifier);
				SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
				if (tfnd != null)
				{
					// Dates the declaration and sets the status the caller asked for. The
					// identifier is set only when known, so a new declaration is saved without
					// one.
					tfnd.setSBRDocumentDateTime();
					tfnd.setSBRDocumentStatus(newStatus);
					if ((tfnd0004Identifier != null) && (!tfnd0004Identifier.isEmpty()))
					{
						tfnd.setTFND0004Identifier(tfnd0004Identifier);
					}
				}
			}
		}
		return gx;
	}
	
	@FXML
	public void saveCounterparty()
	{
		try
		{
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI == null)
			{
				throw new Exception("Error, file not opened");
			}
			
			// Saving with "created" keeps the declaration editable.
			ZalrotroTrnXBRL gx = buildZalrotroTrnXBRLForSave("created");
			ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.saveCounterpartyTFND(gx);
			if (resultCounterpartyXBRL == null)
			{
				throw new Exception("Error");
			}
			// Reloads the form from the stored result, and through updateReport also adopts the
			// declaration identifier that the save returned.
			updateReport(resultCounterpartyXBRL,counterpartyIdentifier,tfnd0004Identifier);
			
			handleSuccess("Saved");
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * Only checks that the field is neither null nor empty, and throws when it is blank.
	 */
	protected String getVerifiedPassword() throws Exception
    {
        String passwordStr = password.getZalrotroElementValue();
        if ((passwordStr != null) && (!passwordStr.isEmpty()))
        {
            return passwordStr;
        }
        throw new Exception("Error, you must enter your Machine credential password");
    }
	
	protected String getCredentialId()
    {
        return ausKeyCombo.getZalrotroElementValue();
    }
	
	@FXML
	protected void lodgeCounterpartyTFND()
	{
		try
		{
			handleUpdate("Beginning lodge...");
			// Disabled for the whole attempt. The finally block enables it again whether lodging
			// succeeds or fails.
			lodgeButton.disableProperty().set(true);
			
			// Either the business or the agent acceptance satisfies the check, and the business
			// one is tried first. The signature date below follows the same order.
			String sa = sbrDocumentTFND0004VBox.getBusinessStatementAcceptedI();
			if (sa == null)
			{
				sa = sbrDocumentTFND0004VBox.getAgentStatementAcceptedI();
				if (sa == null)
				{
					throw new Exception("Error, you have not ticked the box to accept the declaration");
				}
			}
		
			LocalDate sd = sbrDocumentTFND0004VBox.getBusinessSignatureDateI();
			if (sd == null)
			{
				sd = sbrDocumentTFND0004VBox.getAgentSignatureDateI();
				if (sd == null)
				{
					throw new Exception("Error, signature date is blank");
				}
			}
			
			String passwordStr = getVerifiedPassword();
			// The field is cleared as soon as the password has been read, before the save is
			// attempted, so it does not stay on screen if lodging fails.
			password.setText((String)null);
			
			// This status makes later saves fail the lodged-status check and makes updateReport
			// start the 20-second refresh.
			ZalrotroTrnXBRL gx = buildZalrotroTrnXBRLForSave("lodge_in_progress");
			
			String credentialId = getCredentialId();
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL result = zalrotroAPI.saveCounterpartyTFNDLodge(gx,"lodge",credentialId,passwordStr);
			
			updateReport(result,counterpartyIdentifier,tfnd0004Identifier);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Unlike the other handlers, this one passes only the message text to handleError and
			// prints the stack trace separately.
			handleError(e.getMessage()); 
		}
		finally
		{
			lodgeButton.disableProperty().set(false);
		}
	}
	
	/**
	 * Incremented by every three-argument updateReport call. A delayed refresh runs only if the
	 * count is unchanged since it was scheduled: with a count of 5 at scheduling, a save within
	 * the 20 seconds raises it to 6 and the refresh is dropped.
	 */
	protected int updateCount = 0;
	
	protected void updateReport(ZalrotroTrnXBRL tfndXBRL,String counterpartyIdentifier,String tfnd0004Identifier)
	{
		updateCount++;
		try
		{
			// Drops results meant for a different declaration. With both identifiers null, or both
			// "T1", it continues; with the field "T1" and the argument null, it returns.
			if (((tfnd0004Identifier != null) || (this.tfnd0004Identifier != null)) && ((tfnd0004Identifier == null) || (!tfnd0004Identifier.equals(this.tfnd0004Identifier))))
			{
				return;
			}
			if ((counterpartyIdentifier == null) || (!counterpartyIdentifier.equals(this.counterpartyIdentifier)))
			{
				return;
			}
			
			handleUpdate((String)null);
			
			// Cleared before the lookup, so a failed lookup leaves no stale identifier or model
			// behind.
			this.tfnd0004Identifier = null;
			
			sbrDocumentTFND0004 = null;
			
			if (tfndXBRL == null)
			{
				// A null result returns with the current declaration cleared and without reloading
				// the form.
				return;
			}
			Business b = tfndXBRL.getBusiness();
			if (b == null)
			{
				throw new Exception("TFN declaration not found");
			}
			Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
			if (t == null)
			{
				throw new Exception("TFN declaration not found");
			}
			Counterparty c = t.getCounterparty();
			if (c == null)
			{
				throw new Exception("TFN declaration not found");
			}
			sbrDocumentTFND0004 = null;
			// Without an identifier the latest declaration is used, which may be null for a
			// counterparty with none. A named identifier, however, must be found.
			if ((tfnd0004Identifier == null) || (tfnd0004Identifier.isEmpty()))
			{
				sbrDocumentTFND0004 = c.getLatestSBRDocumentTFND0004();
			}
			else
			{
				sbrDocumentTFND0004 = c.getSBRDocumentTFND0004(tfnd0004Identifier);
				if (sbrDocumentTFND0004 == null)
				{
					throw new Exception("Error, counterparty TFN declaration not found.");
				}
			}
			if (sbrDocumentTFND0004 != null)
			{
				// Adopts the identifier of the declaration found, so later saves target it. It is
				// also recorded in the inherited params map.
				this.tfnd0004Identifier = sbrDocumentTFND0004.getTFND0004Identifier();
				tfnd0004Identifier = this.tfnd0004Identifier;
				params.put("tfnd0004Identifier",this.tfnd0004Identifier);
			}
			
			ZalrotroController gc = null;
			ZalrotroPane gp = getZalrotroPane();
			if (gp != null)
			{
				gc = gp.getZalrotroController();
			}
			if (gc != null)
			{
				// The pane is cleared before the new model is set, so values from the earlier
				// declaration do not mix with it.
				gc.clearZalrotroXBRL();
			}
			
			sbrDocumentTFND0004VBox.setSBRDocumentTFND0004Model(sbrDocumentTFND0004);
			if (business != null)
			{
				BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
				sbrDocumentTFND0004VBox.setBusinessDetails(businessMasterFile);
			}
            sbrDocumentTFND0004VBox.setProfileDetails(profile);
			
			if (sbrDocumentTFND0004 != null)
			{
				String status = sbrDocumentTFND0004.getSBRDocumentStatus();
				if ((status != null) && (status.equals("lodge_in_progress")))
				{
					handleUpdate("Lodge in progress this page will refresh in 20 seconds");
					// Captures the count and the identifier so the delayed lambda can tell whether
					// the page has moved on.
					int threadUpdateCount = updateCount;
					String threadTFND0004Identifier = tfnd0004Identifier;
					// Refresh after a delay unless another update has happened meanwhile
					new Thread(() -> {
						try
						{
							// Sleeps on the background thread, and runLater brings the check and
							// the refetch back to the FX thread.
							Thread.sleep(20000);
							Platform.runLater(() -> {
								if (updateCount == threadUpdateCount)
								{
									// The two-argument overload refetches the counterparty, and
									// the result comes back through this method. A lodge that is
									// still in progress therefore schedules the next refresh.
									updateReport(counterpartyIdentifier,threadTFND0004Identifier);
								}
							});
						}
						catch (Exception e1)
						{
							Platform.runLater(() -> handleError(e1));
						}
					}).start();
				}
			}
			
			// The credential list is refetched on every update. A fetch failure is only printed,
			// and the combo is then emptied.
			if (ausKeyCombo != null)
			{
				List<ZalrotroElement> ausKeyCredentialList = null;
				try
				{
					ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
					if (zalrotroAPI != null)
					{
						ausKeyCredentialList = zalrotroAPI.getAUSKeyCredentialList();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (ausKeyCredentialList == null)
				{
					ausKeyCombo.setItems(null);
				}
				else
				{
					ObservableList ol = FXCollections.observableArrayList(ausKeyCredentialList);
					ausKeyCombo.setItems(ol);
				}
			}
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	protected void updateReport(String counterpartyIdentifier,String tfnd0004Identifier)
	{
		try
		{
			// Stricter than the three-argument guard, because a null declaration identifier always
			// stops the refresh.
			if ((tfnd0004Identifier == null) || (!tfnd0004Identifier.equals(this.tfnd0004Identifier)))
			{
				return;
			}
			if ((counterpartyIdentifier == null) || (!counterpartyIdentifier.equals(this.counterpartyIdentifier)))
			{
				return;
			}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// Fetches off the FX thread, then applies the result through runLater to the
			// three-argument overload, which also increments updateCount.
			new Thread(() -> {
				try
				{
					ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
					Platform.runLater(() -> updateReport(zalrotroTrnXBRL,counterpartyIdentifier,tfnd0004Identifier));
				}
				catch (Exception e1)
				{
					Platform.runLater(() -> handleError(e1));
				}
			}).start();
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@FXML
	protected void newCounterpartyTFND()
	{
		try
		{
			sbrDocumentTFND0004VBox.newCounterpartyTFND();
			if (sbrDocumentTFND0004 != null)
			{
				// The status is reset on the model that is already loaded, so a lodged declaration
				// no longer blocks the next save.
				sbrDocumentTFND0004.setSBRDocumentStatus("created");
			}
			// With no identifier the next save carries none. The reset status lets the
			// lodged-status check in buildZalrotroTrnXBRLForSave pass.
			tfnd0004Identifier = null;
			handleSuccess("New TFN declaration");
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

}
