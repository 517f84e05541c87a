/*
 * Edits one counterparty's entitlement to one leave type. loadPage requires counterpartyIdentifier
 * and leaveIdentifier parameters and fetches the counterparty and leave type XBRL. displayPageE
 * clears the form, checks both, titles the page with the leave name and loads any existing
 * entitlement. Saving turns the form into a nested XBRL document, stamps both identifiers onto it,
 * sends it and redisplays from the returned counterparty. Deleting runs on a background thread and
 * reports back through Platform.runLater.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LeaveEntitlement;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A form for one counterparty's entitlement to one leave type. An existing entitlement is loaded
 * into the pane's ZalrotroController, and saves and deletes go through ZalrotroAPI.
 */
public class CounterpartyLeaveEntitlementController extends ZalrotroFormController {

  @FXML
  protected Hyperlink usersName;

  @FXML
  protected Hyperlink businessName;

  @FXML
  protected Label counterpartyLeaveEditLabel;

  protected String counterpartyIdentifier;

  protected String leaveIdentifier;

  protected Business business;

  protected Counterparty counterparty;

  /**
   * Set by loadPage from the leaveIdentifier parameter and left null if the API finds nothing.
   * displayPageE and deleteLeaveEntitlement both reject a null value.
   */
  protected ZalrotroTrnXBRL leaveXBRL;

  /**
   * Replaced by the API result after each save, so the following displayPageE reads the saved
   * state.
   */
  protected ZalrotroTrnXBRL counterpartyXBRL;

  private DocumentBuilderFactory docFactory;
  private DocumentBuilder docBuilder;

  /**
   * One namespace-aware builder is created per controller and reused for every document that
   * displayPageE and buildZalrotroXBRL create.
   */
  public CounterpartyLeaveEntitlementController() throws Exception {
    docFactory = DocumentBuilderFactory.newInstance();
    docFactory.setNamespaceAware(true);
    docBuilder = docFactory.newDocumentBuilder();
  }

  @FXML
  public void gotoBusinessMenu() {
    try {
      sceneController.displayPage("BusinessMenu.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }


  @FXML
  public void gotoCounterpartyList() {
    try {
      sceneController.displayPage("CounterpartyList.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoCounterpartyEdit() {
    try {
      if ((counterpartyIdentifier == null) || counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, counterparty not selected");
      }
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartyEdit.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoCounterpartyPayrollDetails() {
    try {
      if ((counterpartyIdentifier == null) || counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, counterparty not selected"); 
      }
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("counterpartyIdentifier", counterpartyIdentifier);
      sceneController.displayPage("CounterpartyPayrollDetails.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  protected void gotoCounterpartyLeaveList() {
    try {
      if ((counterpartyIdentifier == null) || counterpartyIdentifier.isEmpty()) {
        throw new Exception("Error, no counterparty selected");
      }
      sceneController.displayPage("CounterpartyLeaveList.fxml", params);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();

    // The form is cleared first, so a leave type with no entitlement yet shows an empty form
    // instead of values from an earlier display.
    ZalrotroController gc = null;
    ZalrotroPane gp = getZalrotroPane();
    if (gp != null) {
      gc = gp.getZalrotroController();
    }
    if (gc != null) {
      gc.clearZalrotroXBRL();
    }

    this.usersName.setText(sceneController.getFASIdentityFullName());
    if (business == null) {
      this.businessName.setText("Business master file info is missing");
    } else {
      this.businessName.setText(business.getBusinessPreferredName());
    }

    // Checks run in order: counterparty XBRL, its transaction, its counterparty, then the leave
    // type. The first missing piece decides the error shown, and the labels above are already set
    // by then.
    if (counterpartyXBRL == null) {
      throw new Exception("Error, requested counterparty not found");
    }

    Transaction t = counterpartyXBRL.getCounterpartyTransaction(counterpartyIdentifier);
    if (t == null) {
      throw new Exception("Error, counterparty is not selected");
    }

    counterparty = t.getCounterparty();
    if (counterparty == null) {
      throw new Exception("Error, requested counterparty not found");
    }

    if (leaveXBRL == null) {
      throw new Exception("Error, requested leave type not found");
    }

    Transaction leaveT = leaveXBRL.getLeaveTypeTransaction(leaveIdentifier);
    if (leaveT == null) {
      throw new Exception("Error, leave type not found");
    }

    // The label falls back to "Leave entitlement" when the leave type has a null or empty name.
    String name = leaveT.getLeaveName();
    if ((name == null) || name.isEmpty()) {
      name = "Leave entitlement";
    }
    this.counterpartyLeaveEditLabel.setText(name);

    // An existing entitlement is written into a fresh document, and that document's root element
    // is handed to the form. With no entitlement, the form stays as cleared above.
    LeaveEntitlement le = counterparty.getLeaveEntitlement(leaveIdentifier);
    if (le != null) {
      Document doc = docBuilder.newDocument();
      le.appendToElement(doc);
      gc.loadZalrotroXBRL(doc,doc.getDocumentElement());
    }
  }

  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
    super.loadPage(sceneController, params);

    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }

    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

    Business b = zalrotroAPI.getBusiness();
    business = b;

    // Both identifiers are reset before params are read, so a load without them fails instead of
    // keeping values from an earlier load.
    counterpartyIdentifier = null;
    if (params != null) {
      counterpartyIdentifier = params.get("counterpartyIdentifier");
    }

    if ((counterpartyIdentifier == null) || counterpartyIdentifier.isEmpty()) {
      throw new Exception("Error, counterparty is not selected");
    }

    this.counterpartyXBRL = zalrotroAPI.getCounterparty(counterpartyIdentifier);
    if (counterpartyXBRL == null) {
      throw new Exception("Error, counterparty is not selected");
    }

    leaveIdentifier = null;
    if (params != null) {
      leaveIdentifier = params.get("leaveIdentifier");
    }

    if ((leaveIdentifier == null) || leaveIdentifier.isEmpty()) {
      throw new Exception("Error, leave type is not selected");
    }

    // A null leave type is not rejected here; the check happens later in displayPageE and
    // deleteLeaveEntitlement.
    this.leaveXBRL = zalrotroAPI.getLeaveType(leaveIdentifier);
  }

  /**
   * The form output is wrapped in zalrotro, business, transaction and counterparty elements, so
   * loading it yields a business with exactly one transaction.
   */
  public Document buildZalrotroXBRL() throws Exception {
    ZalrotroPane gp = getZalrotroPane();
    if (gp == null) {
      throw new Exception("Error, unable to build xbrl document, pane not set");
    }
    ZalrotroController gc = gp.getZalrotroController();
    if (gc == null) {
      throw new Exception("Error, unable to build xbrl document, controller not set");
    }

    // All elements use the same namespace and nest as zalrotro, business, transaction,
    // counterparty. The form writes its own content under counterparty.
    Document resultDoc = docBuilder.newDocument();
    Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
    resultDoc.appendChild(xbrlEl);
    Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
    xbrlEl.appendChild(businessEl);
    Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:transaction");
    businessEl.appendChild(transactionEl);
    Element counterpartyEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:counterparty");
    transactionEl.appendChild(counterpartyEl);

    gc.buildZalrotroXBRL(resultDoc,counterpartyEl);
    return resultDoc;
  }

  @FXML
  protected void saveLeaveEntitlement() {
    try {
      handleUpdate("Saving...");
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error, file not opened");
      }
      // The built document is parsed back into a ZalrotroTrnXBRL, so the identifiers below can be
      // set through the object model before sending.
      Document saveDoc = buildZalrotroXBRL();
      ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
      gx.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());

      // Stamp the current leave and counterparty identifiers onto the transaction being saved
      if ((leaveIdentifier != null) && (!leaveIdentifier.isEmpty())) {
        Business b = gx.getBusiness();
        if (b != null) {
          // buildZalrotroXBRL creates a single transaction, so index 0 is the one being saved.
          Transaction t = b.getTransaction(0);
          if (t != null) {
            LeaveEntitlement a = t.getLeaveEntitlement();
            if (a != null) {
              a.setLeaveIdentifier(leaveIdentifier);
            }
            t.setCounterpartyIdentifier(counterpartyIdentifier);
          }
        }
      }      

      // A null result counts as a failure even though the save call returned. Otherwise
      // displayPageE refreshes the form from the returned counterparty before the success message
      // is shown.
      ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveCounterpartyLeaveEntitlement(gx);
      if (resultXBRL == null) {
        throw new Exception("Error, saved but no result returned");
      }
      this.counterpartyXBRL = resultXBRL;
      displayPageE();
      handleSuccess("Saved");
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  protected void deleteLeaveEntitlement() {
    handleUpdate("Deleting...");
    // Every check runs on the background thread, so even validation failures reach handleError
    // through Platform.runLater. The API takes a set of leave identifiers, which here always holds
    // one element. On success only a message is shown; the form keeps the values loaded earlier.
    new Thread(() -> {
      try {
        if (counterparty == null) {
          throw new Exception("Error, employee not selected cannot delete payment instruction");
        }
        if ((counterpartyIdentifier == null) || counterpartyIdentifier.isEmpty() || (leaveIdentifier == null) || leaveIdentifier.isEmpty()) {
          throw new Exception("Error, no leave entitlement to be deleted.");
        }
        if (leaveXBRL == null) {
          throw new Exception("Error, leave entitlement not yet created cannot delete.");
        }
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
          throw new Exception("Error, file not opened");
        }
        Set<String> les = new HashSet<String>();
        les.add(leaveIdentifier);
        zalrotroAPI.deleteSelectedLeaveEntitlement(counterpartyIdentifier, les);
        Platform.runLater(() -> {
          try {
            handleSuccess("Deleted");
          } catch (Exception e) {
            handleError(e);
          }
        });
      } catch (Exception e) {
        Platform.runLater(() -> {
          handleError(e);
        });
      }
    }).start();
  }

  @Override
  protected String getPdfHeading() {
    // The heading and the file name both end with the business legal name, which passes through
    // fileSafeString only for the file name.
    return "Counterparty leave entitlement "+business.getBusinessLegalName();
  }

  @Override
  protected String getPdfFileName() {
    return "Counterparty_leave_entitlement_"+sceneController.fileSafeString(business.getBusinessLegalName());
  }
}
