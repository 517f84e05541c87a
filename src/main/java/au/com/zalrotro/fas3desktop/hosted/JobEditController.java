/*
 * Edits a single job: loadPage fetches the business record and, when the page params carry a
 * jobIdentifier, that job's XBRL from ZalrotroAPI, then hands it to loadJob. loadJob keeps the job
 * from the first transaction and rebuilds the provision identifier and name pairs. displayPageE
 * fills the header links and pushes the job into the hosted pane's controller. saveJob runs the
 * other way: the pane's controller writes into a fixed XBRL skeleton, the current jobIdentifier is
 * stamped back onto the job, the result is saved, and the returned job is loaded and shown again.
 * The fields job, jobIdentifier and business are shared state, so loadPage must run before
 * displayPageE.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Job;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JobEditController extends ZalrotroFormController {

  @FXML
  protected Hyperlink usersName;

  @FXML
  protected Hyperlink businessName;

  @FXML
  protected Label navBarJobName;

  private DocumentBuilderFactory docFactory;

  {
    // Instance initializers run before the constructor body, so the factory already exists when
    // the constructor configures it.
    docFactory = DocumentBuilderFactory.newInstance();
  }

  private DocumentBuilder docBuilder;

  public JobEditController() throws Exception {
    super();
    // Namespace awareness has to be set before newDocumentBuilder, because the builder takes the
    // factory's settings at creation and the documents use createElementNS.
    docFactory.setNamespaceAware(true);
    // One builder is kept for the controller's lifetime, and every build or display asks it for a
    // fresh empty document.
    docBuilder = docFactory.newDocumentBuilder();
  }

  // ------------------------------------------------------------
  // views top menu integration
  // ------------------------------------------------------------

  @FXML
  public void gotoBusinessMenu() {
    try {
      this.sceneController.displayPage("BusinessMenu.fxml", null);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // views
  // ------------------------------------------------------------

  @FXML
  public void gotoJobList() {
    try {
      this.sceneController.displayPage("JobList.fxml", null);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  @FXML
  public void gotoJobEdit() {
    try {
      this.sceneController.displayPage("JobEdit.fxml", null);
    } catch (Exception ex) {
      handleError(ex);
    }
  }

  // ------------------------------------------------------------
  // xbrl file format management
  // ------------------------------------------------------------

  public Document buildZalrotroXBRL() throws Exception {
    // Both the hosted pane and its controller are preconditions, since the controller is the only
    // thing that writes the job fields into the document.
    ZalrotroPane gp = this.getZalrotroPane();
    if (gp == null) {
      throw new Exception("Error, unable to build xbrl document, pane not set");
    }
    ZalrotroController gc = gp.getZalrotroController();
    if (gc == null) {
      throw new Exception("Error, unable to build xbrl document, controller not set");
    }
    // Builds the fixed nesting zalrotro, business, transaction, transactionLine. The pane's
    // controller fills only the transactionLine element, and saveJob reads the job back from
    // exactly this path.
    Document resultDoc = this.docBuilder.newDocument();
    Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    resultDoc.appendChild(xbrlEl);
    Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
    businessEl.appendChild(transactionEl);
    Element transactionLineEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
    transactionEl.appendChild(transactionLineEl);
    gc.buildZalrotroXBRL(resultDoc, transactionLineEl);
    return resultDoc;
  }

  // ------------------------------------------------------------
  // implement methods used to display the Zalrotro file
  // ------------------------------------------------------------

  @FXML
  private ZalrotroLabelText jobName;

  /**
   * Null for a new job, or when the loaded XBRL has no business or first transaction.
   */
  protected Job job;
  /**
   * Null or empty means a new job, which shows "New job", saves without an identifier and refuses
   * deletion.
   */
  protected String jobIdentifier;
  protected ZalrotroTrnXBRL jobXBRL;
  protected Business business;
  /**
   * Pairs of provision identifier and provision name, rebuilt on every loadJob.
   */
  protected ObservableList<Pair<String, String>> provisionIdValues;

  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    super.loadPage(sceneController, params);
    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }
    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
    // get business master file details from api
    this.business = zalrotroAPI.getBusiness();
    // requires a job to look up
    this.jobIdentifier = null;
    if (params != null) {
      this.jobIdentifier = params.get("jobIdentifier");
    }
    // A missing or empty identifier is treated as a new job, so loadJob gets null instead of an
    // API lookup.
    if ((this.jobIdentifier == null) || this.jobIdentifier.isEmpty()) {
      this.loadJob(null);
    } else {
      this.loadJob(zalrotroAPI.getJob(this.jobIdentifier));
    }

  }

  protected void loadJob(ZalrotroTrnXBRL loadXBRL) throws Exception {
    this.jobXBRL = loadXBRL;
    this.job = null;
    // get Zalrotro job provision xbrl
    this.provisionIdValues = FXCollections.observableArrayList();
    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
    ZalrotroTrnXBRL provisionXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
    if (provisionXBRL != null) {
      List<Transaction> ts = provisionXBRL.getTransactionArrayList();
      if (ts != null) {
        for (Transaction t : ts) {
          String id = t.getProvisionIdentifier();
          // Provision transactions without an identifier are skipped, so a transaction with
          // identifier "" adds no pair.
          if ((id != null) && !id.isEmpty()) {
            this.provisionIdValues.add(new Pair(id, t.getProvisionName()));
          }
        }
      }
    }
    // get the job from the first transaction
    if (loadXBRL == null) {
      // Loading null clears the identifier, which puts the page in new-job mode.
      this.jobIdentifier = null;
    } else {
      // Only the first transaction of the business is read, and job stays null if either the
      // business or that transaction is missing.
      Business xbrlBusiness = this.jobXBRL.getBusiness();
      Transaction transaction = null;
      if (xbrlBusiness != null) {
        transaction = xbrlBusiness.getTransaction(0);
      }
      if (transaction != null) {
        this.job = transaction.getJob();
      }
    }
  }

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();
    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }
    ZalrotroController gc = null;
    ZalrotroPane gp = this.getZalrotroPane();
    if (gp != null) {
      gc = gp.getZalrotroController();
    }
    // clear vars
    if (gc != null) {
      // The form is cleared before anything loads, so a new job does not show the fields of the
      // job displayed before it.
      gc.clearZalrotroXBRL();
    }
    // setup user and business details
    this.usersName.setText(this.sceneController.getFASIdentityFullName());
    if (this.business == null) {
      this.businessName.setText("Business master file info is missing");
    } else {
      this.businessName.setText(this.business.getBusinessPreferredName());
    }
    // For an existing job the nav bar text is set further down from the job name, and it is left
    // as it is if no job was found.
    if ((this.jobIdentifier == null) || this.jobIdentifier.isEmpty()) {
      this.navBarJobName.setText("New job");
    }
    // set xbrl for edit
    Document doc = null;
    if (this.job != null) {
      doc = this.docBuilder.newDocument();
      // The job is serialised into its own document, and that document's root element is what the
      // pane's controller reads.
      this.job.appendToElement(doc);
      // The identifier is refreshed from the job itself, so after a save the later save and delete
      // calls use the identifier that came back from the API.
      this.jobIdentifier = this.job.getJobIdentifier();
    }
    if (doc != null) {
      try {
        if (gc != null) {
          gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
        // show the job name in the nav bar
        this.navBarJobName.setText(this.job.getJobName());
      } catch (Exception ex) {
        // If loading fails the form is cleared so no half-filled job stays on screen, and the
        // error is rethrown to the caller.
        if (gc != null) {
          gc.clearZalrotroXBRL();
        }
        throw ex;
      }
    }
  }
  
  // ------------------------------------------------------------
  // save methods
  // ------------------------------------------------------------

  @FXML
  public void saveJob() {
    try {
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error, file not opened");
      }
      Document saveDoc = buildZalrotroXBRL();
      ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
      // The built document is parsed into the object model so the job can be reached as business,
      // transaction 0, first line, job.
      gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
      // set job identifier to existing, if it is not null or empty
      if ((this.jobIdentifier != null) && !this.jobIdentifier.isEmpty()) {
        Business b = gx.getBusiness();
        if (b != null) {
          Transaction t = b.getTransaction(0);
          if (t != null) {
            TransactionLine tl = t.getFirstTransactionLine();
            if (tl != null) {
              Job lineJob = tl.getJob();
              if (lineJob != null) {
                lineJob.setChildValue("jobIdentifier", this.jobIdentifier);
              }
            }
          }
        }
      }
      // save job
      ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveJob(gx);
      // A null result counts as a failure even though the API call returned.
      if (resultXBRL == null) {
        throw new Exception("Error, saved but no result returned");
      }
      // load update
      loadJob(resultXBRL);
      // load the edit page again with the recent job
      displayPage();
      // completed
      handleSuccess("Saved");
    } catch (Exception ex) {
      handleError(ex);
    }

  }

  @FXML
  public void deleteJob() {
    handleUpdate("Deleting...");
    try {
      // check that there is a job to delete
      if ((this.jobIdentifier == null) || this.jobIdentifier.isEmpty()) {
        // A job that has not been saved yet has no identifier, so there is nothing to delete.
        handleError("Error, there is no job to delete. This is a new job.");
        return;
      }
      // get api
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI == null) {
        throw new Exception("Error, zalrotro api is null");
      }
      // get job identifiers to delete
      Set<String> identifiers = new HashSet<>();
      // Deletion uses the same set-based API as the job list's batch delete, with one identifier.
      identifiers.add(this.jobIdentifier);
      // run the deletion in a separate thread, so as not to affect the user interface
      new Thread(() -> {
        try {
          zalrotroAPI.deleteSelectedJobs(identifiers);
          Platform.runLater(() -> {
            handleSuccess("Deleted");
          });
        } catch (Exception ex) {
          Platform.runLater(() -> {
            handleError(ex);
          });
        }
      }).start();
    } catch (Exception ex) {
      handleError(ex);
    }
  }

}
