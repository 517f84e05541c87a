/*
 * A JavaFX page controller for one counterparty's TFN declaration. loadPage reads the counterparty
 * and declaration identifiers from the navigation params and fetches the counterparty, business
 * and profile. displayPageE then fills the labels and calls updateReport, which binds the chosen
 * declaration to the form VBox. Save and lodge both rebuild an XBRL document from the pane's
 * controller, stamp the identifiers and status, send it through the API, and refresh the form from
 * the returned result. Background threads poll while a lodge is in progress and validate ABNs;
 * they hand results back to the FX thread through Platform.runLater and share updateCount and
 * abnInvalidCantLodgeMessage with it.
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
import au.com.zalrotro.widget.ZalrotroLabelABN;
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

/**
 * Uses sceneController, params, handleError, handleUpdate, handleSuccess and getZalrotroPane,
 * which are not declared here and come from the form controller it extends.
 */
public class CounterpartyTFNDController extends ZalrotroFormController {

  @FXML
  private Hyperlink usersName;
  @FXML
  private Hyperlink businessName;
  @FXML
  private Hyperlink navBarCounterpartyName;

  /**
   * The builder is created once in the constructor and reused by buildZalrotroXBRL for every
   * document. The factory is namespace aware so that the gx-prefixed elements carry their
   * namespace.
   */
  private DocumentBuilderFactory docFactory;
  private DocumentBuilder docBuilder;

  /**
   * Taken from the navigation params in loadPage. counterparty and counterpartyXBRL are set by
   * loadCounterparty and stay null when the lookup finds nothing.
   */
  protected String counterpartyIdentifier;
  protected Counterparty counterparty;
  protected ZalrotroTrnXBRL counterpartyXBRL;

  /**
   * The declaration currently shown, set by updateReport. A null tfnd0004Identifier means a new
   * declaration, and a save then leaves the identifier unset.
   */
  protected SBRDocumentTFND0004 sbrDocumentTFND0004 = null;
  protected String tfnd0004Identifier;
  
  protected Business business;
  protected Profile profile;
  
  @FXML
  protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
  @FXML
  protected ZalrotroLabelPassword password;
  @FXML
  protected SBRDocumentTFND0004VBox sbrDocumentTFND0004VBox;
  @FXML
  protected Button saveButton;
  @FXML
  protected Button lodgeButton;

  @FXML
  protected Button newButton;

  @FXML
  protected Button backButton;
  @FXML
  protected Button backToListButton;
  @FXML
  protected Button gotoTFNDListButton;

  /**
   * Fails construction if the XML parser cannot be configured.
   */
  public CounterpartyTFNDController() throws Exception {
    docFactory = DocumentBuilderFactory.newInstance();
    docFactory.setNamespaceAware(true);
    docBuilder = docFactory.newDocumentBuilder();
  }


  @FXML
  public void gotoBusinessMenu() {
    try {
      sceneController.displayPage("BusinessMenu.fxml", null);
    }
    catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoCounterpartyList() {
    try {
      sceneController.displayPage("CounterpartyList.fxml", null);
    }
    catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Unlike the other navigation handlers, this one accepts a missing identifier and opens the edit
   * page without params.
   */
  @FXML
  public void gotoCounterpartyEdit() {
    try {
      if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
        sceneController.displayPage("CounterpartyEdit.fxml", null);
      }
      else {
        HashMap<String, String> params = new HashMap<>();
        params.put("counterpartyIdentifier", counterpartyIdentifier);
        sceneController.displayPage("CounterpartyEdit.fxml", params);
      }
    }
    catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * With no counterparty selected, the exception goes to handleError and the current page stays
   * shown.
   */
  @FXML
  public void gotoCounterpartySuperDetails() {
    try {
      if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, no counterparty selected");
      }
      HashMap<String, String> params = new HashMap<>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartySuperDetails.fxml", params);
    }
    catch (Exception e) {
      handleError(e);
    }
  }


  @FXML
  public void gotoCounterpartyPayrollDetails() {
    try {
      if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, no counterparty selected");
      }
      HashMap<String, String> params = new HashMap<>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
    }
    catch (Exception e) {
      handleError(e);
    }
  }


  @FXML
  public void gotoCounterpartyTFNDList() {
    try {
      if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, no counterparty selected");
      }
      HashMap<String, String> params = new HashMap<>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartyTFNDList.fxml", params);
    }
    catch (Exception e) {
      handleError(e);
    }
  }


  @FXML
  public void gotoCounterpartyTFND() {
    try {
      if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, no counterparty selected");
      }
      HashMap<String, String> params = new HashMap<>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartyTFND.fxml", params);
    }
    catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Throws if the pane or its controller is missing, because the transaction content comes only
   * from that controller.
   */
  public Document buildZalrotroXBRL() throws Exception {
    ZalrotroPane gp = getZalrotroPane();
    if (gp==null) {
      throw new Exception("Error, unable to build xbrl document, pane not set");
    }
    ZalrotroController gc = gp.getZalrotroController();
    if (gc==null) {
      throw new Exception("Error, unable to build xbrl document, controller not set");
    }
    // The structure is zalrotro, then business, then transaction. The pane's controller fills the
    // transaction element.
    Document resultDoc = docBuilder.newDocument();
    // All three elements share one namespace URI under the gx prefix.
    Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    resultDoc.appendChild(xbrlEl);
    Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
    businessEl.appendChild(transactionEl);
    gc.buildZalrotroXBRL(resultDoc, transactionEl);
    return resultDoc;
  }

  /**
   * Must follow loadPage, which sets business, counterparty and the identifiers. The navigation
   * label is set before the throw, so the page still reads sensibly when the counterparty lookup
   * failed.
   */
  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();
    usersName.setText(sceneController.getFASIdentityFullName());
    if (business==null) {
      businessName.setText("Business master file info is missing");
    }
    else {
      businessName.setText(business.getBusinessPreferredName());
    }
    handleUpdate((String)null);
    if (counterparty!=null) {
      navBarCounterpartyName.setText(counterparty.getCounterpartyLegalName());
      updateReport(counterpartyXBRL, counterpartyIdentifier, tfnd0004Identifier);
    }
    else {
      navBarCounterpartyName.setText("Counterparty edit");
      throw new Exception("Error, requested counterparty not found");
    }
  }

  /**
   * params is required; a missing counterpartyIdentifier leaves counterparty null, which makes
   * displayPageE throw later. A missing tfnd0004Identifier makes updateReport pick the latest
   * declaration instead.
   */
  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    super.loadPage(sceneController, params);
    if (this.sceneController==null) {
      throw new Exception("Scene controller is required");
    }
    if (params==null) {
      throw new Exception("Counterparty identifier and TFN declaration identifier not set");
    }
    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
    counterpartyIdentifier = params.get("counterpartyIdentifier");
    if (counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) {
      loadCounterparty(null);
    }
    else {
      ZalrotroTrnXBRL cx = zalrotroAPI.getCounterparty(counterpartyIdentifier);
      loadCounterparty(cx);
    }
    tfnd0004Identifier = params.get("tfnd0004Identifier");
    business = zalrotroAPI.getBusiness();
    profile = this.sceneController.getFASIdentityProfile();
  }
  
  /**
   * Walks XBRL, then business, then the first transaction, then the counterparty. A null at any
   * step leaves counterparty null rather than throwing.
   */
  protected void loadCounterparty(ZalrotroTrnXBRL loadXBRL) throws Exception {
    counterpartyXBRL = loadXBRL;
    Business pbusiness = null;
    if (counterpartyXBRL!=null) {
      pbusiness = counterpartyXBRL.getBusiness();
    }
    Transaction transaction = null;
    if (pbusiness!=null) {
      // for editing always assume there is only one transaction
      transaction = pbusiness.getTransaction(0);
    }
    counterparty = null;
    if (transaction!=null) {
      counterparty = transaction.getCounterparty();
    }
  }

  /**
   * Validates the pane and the VBox before anything else, then refuses to build when the shown
   * declaration has a status other than null, empty or "created". For example, "lodge_in_progress"
   * is rejected.
   */
  protected ZalrotroTrnXBRL buildZalrotroTrnXBRLForSave(String newStatus) throws Exception {
    ZalrotroPane gp = getZalrotroPane();
    if (gp!=null) {
      gp.validateInput();
    }
    sbrDocumentTFND0004VBox.validate();
    if (sbrDocumentTFND0004!=null) {
      String status = sbrDocumentTFND0004.getSBRDocumentStatus();
      if (status!=null&&(!status.isEmpty())&&!status.equals("created")) {
        throw new Exception("Error, the TFN declaration has been lodged, cannot modify.");
      }
    }
    // The DOM is loaded back into a ZalrotroTrnXBRL so that identifiers and status can be set on
    // the model objects rather than on raw elements.
    Document saveDoc = buildZalrotroXBRL();
    ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
    Business b = gx.getBusiness();
    if (b!=null) {
      Transaction t = b.getTransaction(0);
      if (t!=null) {
        Counterparty c = t.getCounterparty();
        c.setCounterpartyIdentifier(counterpartyIdentifier);
        SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
        if (tfnd!=null) {
          // Stamps the time and the requested status. The identifier is set only when editing an
          // existing declaration; for a new one it is left unset.
          tfnd.setSBRDocumentDateTime();
          tfnd.setSBRDocumentStatus(newStatus);
          if (tfnd0004Identifier!=null&&(!tfnd0004Identifier.isEmpty())) {
            tfnd.setTFND0004Identifier(tfnd0004Identifier);
          }
        }
      }
    }
    return gx;
  }

  /**
   * Saves with status "created". A null result from the API is treated as a failure.
   */
  @FXML
  public void saveCounterparty() {
    try {
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI==null) {
        throw new Exception("Error, file not opened");
      }
      ZalrotroTrnXBRL gx = buildZalrotroTrnXBRLForSave("created");
      ZalrotroTrnXBRL resultCounterpartyXBRL = zalrotroAPI.saveCounterpartyTFND(gx);
      if (resultCounterpartyXBRL==null) {
        throw new Exception("Error");
      }
      updateReport(resultCounterpartyXBRL, counterpartyIdentifier, tfnd0004Identifier);
      handleSuccess("Saved");
    }
    catch (Exception e) {
      handleError(e);
    }
    // The lock timeout restarts whether or not the save succeeded, and a failure to restart is
    // ignored.
    if (sceneController!=null) {
      try {
        sceneController.restartLockTimeout();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Only checks that something was typed; the password is returned unchanged and is not verified
   * here.
   */
  protected String getVerifiedPassword() throws Exception {
    String passwordStr = password.getZalrotroElementValue();
    if (passwordStr==null||passwordStr.isEmpty()) {
      throw new Exception("Error, you must enter your Machine credential password");
    }
    return passwordStr;
  }

  protected String getCredentialId() {
    return ausKeyCombo.getZalrotroElementValue();
  }

  //
  // SBR document
  //

  @FXML
  protected void lodgeCounterpartyTFND() {
    // The lodge button is disabled for the whole attempt and re-enabled in finally, even on error.
    try {
      handleUpdate("Beginning lodge...");
      lodgeButton.disableProperty().set(true);
      // Either the business or the agent acceptance is enough; the business one is checked first.
      // The signature date follows the same order.
      String sa = sbrDocumentTFND0004VBox.getBusinessStatementAcceptedI();
      if (sa==null) {
        sa = sbrDocumentTFND0004VBox.getAgentStatementAcceptedI();
        if (sa==null) {
          throw new Exception("Error, you have not ticked the box to accept the declaration");
        }
      }
      LocalDate sd = sbrDocumentTFND0004VBox.getBusinessSignatureDateI();
      if (sd==null) {
        sd = sbrDocumentTFND0004VBox.getAgentSignatureDateI();
        if (sd==null) {
          throw new Exception("Error, signature date is blank");
        }
      }

      // Holds a message while the background ABN check runs or after it finds a problem, so
      // lodging is blocked until the check finishes with null.
      if (abnInvalidCantLodgeMessage!=null) {
        throw new Exception(abnInvalidCantLodgeMessage);
      }

      String passwordStr = getVerifiedPassword();
      // The field is cleared straight after reading, before the build and API call, so the
      // password must be retyped if they fail.
      password.setText(null);

      // Marks the copy being sent as "lodge_in_progress"; when the result comes back with that
      // status, updateReport starts its 20-second refresh.
      ZalrotroTrnXBRL gx = buildZalrotroTrnXBRLForSave("lodge_in_progress");

      String credentialId = getCredentialId();

      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

      ZalrotroTrnXBRL result = zalrotroAPI.saveCounterpartyTFNDLodge(gx, "lodge", credentialId, passwordStr);

      updateReport(result, counterpartyIdentifier, tfnd0004Identifier);
    }
    catch (Exception e) {
      // The user sees only the message; the stack trace goes to standard error.
      e.printStackTrace();
      handleError(e.getMessage());
    }
    finally {
      lodgeButton.disableProperty().set(false);
    }
    if (sceneController!=null) {
      try {
        sceneController.restartLockTimeout();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Incremented by every call of the three-argument updateReport. A pending refresh captures the
   * value and runs only if no later update happened. For example, a refresh scheduled at count 3
   * is skipped once a save makes it 4.
   */
  protected int updateCount = 0;

  /**
   * The main method to update the tfnd0004VBox with business file info, this method is only called when the
   * counterparty and document are loaded or saved or lodged.
   */
  protected void updateReport(ZalrotroTrnXBRL tfndXBRL, String counterpartyIdentifier, String tfnd0004Identifier) {
    // Both identifiers must match the current ones, with two nulls counting as a match for the
    // declaration identifier. On a mismatch the reload is skipped, but ABN validation below still
    // runs.
    updateCount = updateCount+1;
    try {
      // check input
      // notice handles null logic so there is no null pointer exceptions.
      if (((tfnd0004Identifier==null&&this.tfnd0004Identifier==null)||(tfnd0004Identifier!=null&&tfnd0004Identifier.equals(this.tfnd0004Identifier)))&&(counterpartyIdentifier!=null&&counterpartyIdentifier.equals(this.counterpartyIdentifier))) {
        handleUpdate((String)null);
        // Cleared before the lookup so that a failure leaves no stale declaration selected. A null
        // XBRL returns at once, which also skips ABN validation and the lock timeout restart.
        this.tfnd0004Identifier = null;
        sbrDocumentTFND0004 = null;
        if (tfndXBRL==null) {
          // do nothing
          return;
        }
        Business b = tfndXBRL.getBusiness();
        if (b==null) {
          throw new Exception("TFN declaration not found");
        }
        // Found by counterparty identifier here, whereas loadCounterparty simply takes the first
        // transaction.
        Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
        if (t==null) {
          throw new Exception("TFN declaration not found");
        }
        Counterparty c = t.getCounterparty();
        if (c==null) {
          throw new Exception("TFN declaration not found");
        }
        sbrDocumentTFND0004 = null;
        if (tfnd0004Identifier!=null&&!tfnd0004Identifier.isEmpty()) {
          sbrDocumentTFND0004 = c.getSBRDocumentTFND0004(tfnd0004Identifier);
          if (sbrDocumentTFND0004==null) {
            throw new Exception("Error, counterparty TFN declaration not found.");
          }
        }
        else {
          // find the latest one for the controller
          sbrDocumentTFND0004 = c.getLatestSBRDocumentTFND0004();
        }
        if (sbrDocumentTFND0004!=null) {
          // The resolved identifier, including that of the latest declaration, is adopted into the
          // field, the local variable and the page params. Later saves and the refresh thread then
          // target that same declaration.
          this.tfnd0004Identifier = sbrDocumentTFND0004.getTFND0004Identifier();
          tfnd0004Identifier = this.tfnd0004Identifier;
          params.put("tfnd0004Identifier", this.tfnd0004Identifier);
        }
        // clear the XBRL input control
        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp!=null) {
          gc = gp.getZalrotroController();
        }
        if (gc!=null) {
          // Clears the pane controller's input before the VBox is bound to the new model.
          gc.clearZalrotroXBRL();
        }
        sbrDocumentTFND0004VBox.setSBRDocumentTFND0004Model(sbrDocumentTFND0004);
        if (business!=null) {
          BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
          sbrDocumentTFND0004VBox.setBusinessDetails(businessMasterFile);
        }
        sbrDocumentTFND0004VBox.setProfileDetails(profile);

        // if in progress and success or error then need to load again
        if (sbrDocumentTFND0004!=null) {
          String status = sbrDocumentTFND0004.getSBRDocumentStatus();
          // Only an in-progress lodge schedules a refresh; the 20 seconds are slept on a separate
          // thread so the FX thread stays free.
          if (status!=null&&status.equals("lodge_in_progress")) {
            handleUpdate("Lodge in progress this page will refresh in 20 seconds");
            final int threadUpdateCount = updateCount;
            final String threadTFND0004Identifier = tfnd0004Identifier;
            (new Thread(() -> {
              try {
                // sleep for 20 seconds
                Thread.sleep(20*1000);

                Platform.runLater(() -> {
                  // Runs on the FX thread, so the comparison with updateCount sees the latest
                  // value.
                  if (updateCount==threadUpdateCount) {
                    // Uses the two-argument overload, which checks the identifiers again and
                    // refetches the counterparty before redrawing.
                    updateReport(counterpartyIdentifier, threadTFND0004Identifier);
                  }
                });
              }
              catch (Exception e1) {
                Platform.runLater(() -> {
                  handleError(e1);
                });
              }
            })).start();
          }
        }

        // If fetching the credential list fails, the error is printed and the combo is emptied
        // rather than failing the update.
        if (ausKeyCombo!=null) {
          List<ZalrotroElement> ausKeyCredentialList = null;
          try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI!=null) {
              ausKeyCredentialList = zalrotroAPI.getAUSKeyCredentialList();
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          if (ausKeyCredentialList==null) {
            ausKeyCombo.setItems(null);
          }
          else {
            ObservableList ol = FXCollections.observableArrayList(ausKeyCredentialList);
            ausKeyCombo.setItems(ol);
          }
        }
      }


      //
      // validate ABNs
      //
      abnInvalidCantLodgeMessage = "Validating ABN, please try again in a moment";

      // The ABN values are read from the VBox on the FX thread before the worker starts; the
      // worker only receives plain strings.
      final String abn = sbrDocumentTFND0004VBox.getBusinessAustralianBusinessNumberId();
      final String agentABN = sbrDocumentTFND0004VBox.getAgentAustralianBusinessNumberId();

      (new Thread(() -> {
        // validateABN may call sceneController for verification, so it runs off the FX thread. Its
        // result is assigned back on the FX thread, and a null result unblocks lodging.
        String abnMessage = validateABN(abn, agentABN);
        Platform.runLater(() -> {
          abnInvalidCantLodgeMessage = abnMessage;
          if (abnInvalidCantLodgeMessage!=null) {
            handleError(abnInvalidCantLodgeMessage);
          }
        });
      })).start();

    }
    catch (Exception e) {
      handleError(e);
    }
    if (sceneController!=null) {
      try {
        sceneController.restartLockTimeout();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Acts only when both identifiers, which must be non-null here, still match the current ones.
   * The counterparty is fetched on a worker thread and then applied through the three-argument
   * updateReport on the FX thread.
   */
  protected void updateReport(String counterpartyIdentifier, String tfnd0004Identifier) {
    try {
      if (!((tfnd0004Identifier!=null&&tfnd0004Identifier.equals(this.tfnd0004Identifier))&&(counterpartyIdentifier!=null&&counterpartyIdentifier.equals(this.counterpartyIdentifier)))) {
        return;
      }
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      (new Thread(() -> {
        try {
          ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
          Platform.runLater(() -> {
            updateReport(zalrotroTrnXBRL, counterpartyIdentifier, tfnd0004Identifier);
          });
        }
        catch (Exception e1) {
          Platform.runLater(() -> {
            handleError(e1);
          });
        }
      })).start();
    }
    catch (Exception e) {
      handleError(e);
    }
  }

  //
  // SBR document
  //

  @FXML
  protected void newCounterpartyTFND() {
    // Resets the VBox to a blank declaration and refills the business and profile details, which
    // newCounterpartyTFND on the VBox does not keep.
    try {
      sbrDocumentTFND0004VBox.newCounterpartyTFND();
      if (business!=null) {
        sbrDocumentTFND0004VBox.setBusinessDetails(business.getBusinessMasterFile());
      }
      sbrDocumentTFND0004VBox.setProfileDetails(profile);
      if (sbrDocumentTFND0004!=null) {
        // Setting the previous model to "created" lets the lodged-status check in
        // buildZalrotroTrnXBRLForSave pass for the new declaration.
        sbrDocumentTFND0004.setSBRDocumentStatus("created");
      }
      // With no identifier, the next save leaves the declaration identifier unset and the new
      // declaration is not merged into the previous one.
      tfnd0004Identifier = null;
      handleSuccess("New TFN declaration");
    }
    catch (Exception e) {
      handleError(e);
    }
    if (sceneController!=null) {
      try {
        sceneController.restartLockTimeout();
      }
      catch (Exception e) {
      }
    }
  }


  /**
   * Null means lodging is allowed. Otherwise it holds the message shown when lodge is pressed,
   * either the "validating" text or a validation error.
   */
  protected String abnInvalidCantLodgeMessage = null;

  /**
   * Returns the first problem found, or null. The agent ABN is checked before the business ABN,
   * and an empty or null ABN skips its checks. An exception from signed verification is printed
   * and ignored, so that ABN passes.
   */
  protected String validateABN(String abn, String agentABN) {
    if (agentABN!=null&&!agentABN.isEmpty()) {
      // The local checksum test runs first, so a malformed ABN never reaches signed verification.
      boolean agentABNValid = ZalrotroLabelABN.checkABN(agentABN);
      if (!agentABNValid) {
        return "Agent ABN is invalid, cannot lodge";
      }
      try {
        String signedAgentABN = sceneController.getSignedVerifiedABNString(agentABN);
        if (signedAgentABN==null) {
          // ABN is invalid according to getSignedVerifiedABN, just return
          return "Agent ABN is invalid, cannot lodge";
        }
      }
      catch (Exception ee3) {
        ee3.printStackTrace();
      }
    }
    if (abn!=null&&!abn.isEmpty()) {
      boolean abnValid = ZalrotroLabelABN.checkABN(abn);
      if (!abnValid) {
        return "Error, business ABN is invalid";
      }
      String signedABN = null;
      try {
        signedABN = sceneController.getSignedVerifiedABNString(abn);
        if (signedABN==null||signedABN.isEmpty()) {
          return "Error, business ABN is invalid";
        }
        else {
          // The business ABN status is checked only when no agent ABN is given.
          if (agentABN!=null&&!agentABN.isEmpty()) {
            // don't validate agent details for now
          }
          else {
            // check ABN status
            String parts[] = signedABN.split(":");
            // The signed string is split on colons and its second part must read "Active". For
            // example, "x:Cancelled" returns the not-Active error, while a string with no colon
            // passes.
            if (parts==null||parts.length<=1||parts[1].equals("Active")) {
              // do nothing
            }
            else {
              return "Error, business ABN is not Active";
            }
          }
        }
      }
      catch (Exception ee4) {
        ee4.printStackTrace();
      }
    }
    return null;
  }


}
