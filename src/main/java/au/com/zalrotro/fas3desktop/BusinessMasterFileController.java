/*
 * Drives the business master file page: loadPage fetches the business XBRL from the API, and
 * displayPageE clears the embedded pane's controller and refills it from the master file written
 * into a fresh DOM document. Saving validates the form, rebuilds it as a namespaced XBRL document,
 * parses that into a ZalrotroTrnXBRL, sends it to the API and redisplays the copy returned. The
 * ABN field is checked locally on each change and, when its checksum passes, verified online on a
 * background thread that posts label updates back to the JavaFX thread. Other handlers switch
 * pages, download the invoice PDF or put fresh identifiers into the form, and the user actions end
 * by restarting the lock timeout.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessMasterFileController extends ZalrotroFormController {
  @FXML
  protected Hyperlink usersName;
  @FXML
  protected Hyperlink businessName;
  @FXML
  protected ZalrotroLabelABN businessABN;

  /**
   * Set only by loadBusiness; displayPageE, savePdfInvoice and regenerateBusinessIdentifier all
   * read the master file from it.
   */
  protected ZalrotroTrnXBRL businessXBRL;

  protected DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
  /**
   * One builder serves both the document built for saving and the one built for display.
   */
  protected DocumentBuilder docBuilder;

  @FXML
  protected ZalrotroLabelText SoftwareInformationBusinessManagementSystemId;
  @FXML
  protected ZalrotroLabelDate ledgerStartDate;
  @FXML
  protected ZalrotroLabelDate ledgerEndDate;
  @FXML
  protected Label abnValidated;

  @FXML
  private ZalrotroLabelAbstractPane businessIdentifier_label;

  public BusinessMasterFileController() throws Exception {
    // Must be namespace aware because buildZalrotroXBRL creates prefixed "gx:" elements with
    // createElementNS.
    docFactory.setNamespaceAware(true);
    docBuilder = docFactory.newDocumentBuilder();
  }

  @Override
  public void initialize() {
    super.initialize();

    if (businessABN != null) {
      // Every value change reruns the validation, so the status label follows the user's typing.
      businessABN.setSingleChangeListener((obs, oldValue, newValue) -> {
        validateABN();
      });
    }
  }

  /**
   * The navigation handlers share one pattern: show the named page with no parameters and report
   * any failure through handleError instead of letting it reach FXML.
   */
  @FXML
  public void gotoBusinessMenu() {
    try {
      sceneController.displayPage("BusinessMenu.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoBusinessMasterFile() {
    try {
      sceneController.displayPage("BusinessMasterFile.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoBusinessMessageList() {
    try {
      sceneController.displayPage("BusinessMessageList.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  protected void gotoDocumentLayout() {
    try {
      sceneController.displayPage("DocumentLayout.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  private void gotoBusinessMasterFileRollover() {
    try {
      sceneController.displayPage("BusinessMasterFileRollover.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoLicenseRenewal() {
    try {
      sceneController.displayPage("LicenseRenewal.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  @FXML
  public void gotoPrintInvoice() {
    try {
      sceneController.displayPage("PrintInvoice.fxml", null);
    } catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Subclasses can override this base name; it is passed to writeOpenPdfFile to pick the output
   * file.
   */
  protected String getPdfInvoiceFileName() {
    return "fas_license_fee_invoice";
  }

  @FXML
  public void savePdfInvoice() {
    try {
      if (businessXBRL == null) {
        throw new Exception("Business is required");
      }

      BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
      if (bmf == null) {
        throw new Exception("Business master file is required");
      }

      String invoiceReference = bmf.getBusinessInvoiceReference();

      File file = sceneController.writeOpenPdfFile(getPdfInvoiceFileName());

      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error Zalrotro API is required");
      }

      // The stream is copied in 1024-byte chunks, and the loop stops once read returns 0 or -1.
      InputStream is = zalrotroAPI.getBusinessInvoice(invoiceReference);
      FileOutputStream fos = new FileOutputStream(file);
      int readlen;
      byte[] bytes = new byte[1024];
      while ((readlen = is.read(bytes, 0, bytes.length)) > 0) {
        fos.write(bytes, 0, readlen);
      }
      fos.flush();
      fos.close();

      // The file is opened only after it has been flushed and closed, so the viewer gets the
      // complete content.
      sceneController.desktopOpen(file);
    } catch (Exception e) {
      handleError(e);
    }
    // Runs whether the download worked or failed; an error while restarting the timeout is ignored
    // so it cannot replace the message already shown.
    if (sceneController != null) {
      try {
        sceneController.restartLockTimeout();
      } catch (Exception e) {
      }
    }
  }

  /**
   * The result is a gx:zalrotro root holding one gx:business element, which the pane's controller
   * fills; a missing pane or controller stops the build with an exception.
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

    Document resultDoc = docBuilder.newDocument();
    Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    resultDoc.appendChild(xbrlEl);
    Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    gc.buildZalrotroXBRL(resultDoc, businessEl);
    return resultDoc;
  }

  /**
   * Runs on the JavaFX thread: an empty ABN shows a blank success state and a checksum failure
   * shows an error without any network call; only a passing ABN starts the online check. Each
   * update removes all three style classes before adding one, so exactly one of error, success or
   * warning remains.
   */
  protected void validateABN() {
    if (businessABN == null) {
      return;
    }

    String abn = businessABN.getZalrotroElementValue();
    if ((abn == null) || abn.isEmpty()) {
      abnValidated.setText(null);
      abnValidated.getStyleClass().removeAll("error");
      abnValidated.getStyleClass().removeAll("success");
      abnValidated.getStyleClass().removeAll("warning");
      abnValidated.getStyleClass().add("success");
      return;
    }

    if (ZalrotroLabelABN.checkABN(abn) == false) {
      abnValidated.setText("ABN is invalid");
      abnValidated.getStyleClass().removeAll("error");
      abnValidated.getStyleClass().removeAll("success");
      abnValidated.getStyleClass().removeAll("warning");
      abnValidated.getStyleClass().add("error");
      return;
    }
    // Online verification runs off the UI thread
    new Thread(() -> {
      validateABN(abn);
    }).start();
  }

  /**
   * Called off the JavaFX thread, so every label change goes through Platform.runLater while the
   * network call runs on the calling thread. The label shows a warning-styled "Validating ABN..."
   * until the reply arrives.
   */
  protected void validateABN(String abn) {
    if (abnValidated == null) {
      return;
    }

    if ((abn == null) || abn.isEmpty()) {
      Platform.runLater(() -> {
        abnValidated.setText(null);
        abnValidated.getStyleClass().removeAll("error");
        abnValidated.getStyleClass().removeAll("success");
        abnValidated.getStyleClass().removeAll("warning");
        abnValidated.getStyleClass().add("success");
      });
      return;
    }
    Platform.runLater(() -> {
      abnValidated.setText("Validating ABN...");
      abnValidated.getStyleClass().removeAll("error");
      abnValidated.getStyleClass().removeAll("success");
      abnValidated.getStyleClass().removeAll("warning");
      abnValidated.getStyleClass().add("warning");
    });

    try {
      // A null or empty reply becomes an exception so it takes the error path below.
      String signedABNFull = sceneController.getSignedVerifiedABNString(abn);
      if ((signedABNFull == null) || signedABNFull.isEmpty()) {
        throw new Exception("Error, ABN is invalid");
      }
      Platform.runLater(() -> {
        // The status shown is the second colon-separated field: a reply "A:B:C" displays "ABN
        // status is: B", and a reply with no colon displays "ABN status is: null".
        String parts[] = signedABNFull.split(":");
        String status = null;
        if (parts.length > 1) {
          status = parts[1];
        }
        abnValidated.setText("ABN status is: " + status);
        abnValidated.getStyleClass().removeAll("error");
        abnValidated.getStyleClass().removeAll("success");
        abnValidated.getStyleClass().removeAll("warning");
        abnValidated.getStyleClass().add("success");
      });
    } catch (Exception e) {
      // The label shows the exception message, for example "Error, ABN is invalid" for an empty
      // reply.
      Platform.runLater(() -> {
        abnValidated.setText(e.getMessage());
        abnValidated.getStyleClass().removeAll("error");
        abnValidated.getStyleClass().removeAll("success");
        abnValidated.getStyleClass().removeAll("warning");
        abnValidated.getStyleClass().add("error");
      });
    }
  }

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();

    usersName.setText(sceneController.getFASIdentityFullName());

    ZalrotroController gc = null;
    ZalrotroPane gp = getZalrotroPane();
    if (gp != null) {
      gc = gp.getZalrotroController();
      if (gc != null) {
        // Clearing happens first, so the form stays empty when the business or master file is
        // missing and the method returns early.
        gc.clearZalrotroXBRL();
      }

      if (businessXBRL == null) {
        businessName.setText("Business master file info is missing");
        // This throws only after the form is cleared, with the business name label already
        // describing the problem.
        throw new Exception("Error, business master file info is missing");
      }

      Business business = businessXBRL.getBusiness();
      if (business == null) {
        return;
      }

      BusinessMasterFile bmf = business.getBusinessMasterFile();
      if (bmf == null) {
        return;
      }

      businessName.setText(bmf.getBusinessPreferredName());

      // The master file is written into a new document, and the controller loads from that
      // document's root element.
      Document doc = docBuilder.newDocument();
      bmf.appendToElement(doc);
      if (gc != null) {
        gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      // Validation runs here explicitly, on the value just loaded.
      validateABN();
    }
  }

  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    // The scene controller check runs after super.loadPage, so it tests the field as the
    // superclass left it.
    super.loadPage(sceneController, params);

    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }

    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

    loadBusiness(zalrotroAPI.getZalrotroTrnXBRLBusiness());
  }

  protected void loadBusiness(ZalrotroTrnXBRL businessXBRL) throws Exception {
    // The field is assigned before the check, so a null argument still replaces the previous
    // business before the exception is thrown.
    this.businessXBRL = businessXBRL;
    if (businessXBRL == null) {
      throw new Exception("Error, business master file info is missing");
    }
  }

  /**
   * On failure the field is marked and the message names its description; on success any earlier
   * error mark is cleared.
   */
  protected void validate_required(ZalrotroLabelText labelText) throws Exception {
    String value = labelText.getZalrotroElementValue();
    if ((value == null) || value.isEmpty()) {
      labelText.setErrorDisplay("error");
      throw new Exception("Error, '" + labelText.getZalrotroElementDescription() + "', is required.");
    }
    labelText.setErrorDisplay(null);
  }

  /**
   * Only the business management system id is required here; subclasses can extend this protected
   * check.
   */
  protected void validate() throws Exception {
    validate_required(SoftwareInformationBusinessManagementSystemId);
  }

  /**
   * Validation runs before the API is touched. The form is rebuilt as XBRL, parsed into a
   * ZalrotroTrnXBRL and saved. The returned copy is then reloaded and redisplayed, so the page shows
   * what the save returned.
   */
  @FXML
  protected void saveBusinessMasterFileE() throws Exception {
    validate();

    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
    if (zalrotroAPI == null) {
      throw new Exception("Error, file not opened");
    }

    Document saveDoc = buildZalrotroXBRL();

    // Parsing the built document into ZalrotroTrnXBRL gives the object form that saveBusiness
    // accepts.
    ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

    ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBusiness(gx);
    if (resultXBRL == null) {
      throw new Exception("Error, saved but no result returned");
    }

    // handleSuccess is reached only if both reloading and redisplaying succeed; an exception from
    // either goes to the caller.
    loadBusiness(resultXBRL);
    displayPageE();
    handleSuccess("Saved");
  }

  @FXML
  public void saveBusinessMasterFile() {
    try {
      saveBusinessMasterFileE();
    } catch (Exception e) {
      handleError(e);
    }

    if (sceneController != null) {
      try {
        sceneController.restartLockTimeout();
      } catch (Exception e) {
      }
    }
  }

  @FXML
  protected void regenerateBusinessIdentifier() {
    try {
      businessIdentifier_label.getZalrotroElementValue();

      // The new UUID is set on the in-memory master file and shown in the label; nothing reaches
      // the API until the page is saved.
      BusinessMasterFile bmf = businessXBRL.getBusinessMasterFile();
      if (bmf == null) {
        throw new Exception("Could not save no business masterfile loaded.");
      }

      bmf.assignNewUUIDToBusinessIdentifier();
      String newID = bmf.getBusinessIdentifier();

      businessIdentifier_label.setZalrotroElementValue(newID);

      handleSuccess("New file identifier generated. You still need to save this page for it to take effect");

    } catch (Exception e) {
      handleError(e);
    }
    if (sceneController != null) {
      try {
        sceneController.restartLockTimeout();
      } catch (Exception e) {
      }
    }
  }

  @FXML
  protected void regenerateBMSIdentifier() {
    try {
      // The random UUID goes only into the form field, where validate will then find it non-empty.
      UUID uuid = UUID.randomUUID();
      String uuidString = uuid.toString();
      SoftwareInformationBusinessManagementSystemId.setZalrotroElementValue(uuidString);

      handleSuccess("New business management system ID generated. You still need to save this page for it to take effect");

    } catch (Exception e) {
      handleError(e);
    }
    if (sceneController != null) {
      try {
        sceneController.restartLockTimeout();
      } catch (Exception e) {
      }
    }
  }
}
