/*
 * Drives the business home menu. It shows the signed-in user's name and the business's preferred
 * name, and provides navigation handlers that each switch the scene to another FXML page. In June
 * and July it also checks the business's license usage in the background. loadPage takes the
 * Business from the scene controller's API, and displayPageE reads it to fill the labels and then
 * starts the license check. The check hides the renew link, then asks doUsageCheck about a date
 * one month ahead, and shows the link on the FX thread unless the answer is OK. The checkedLicense
 * flag stops a link that is already shown from being rechecked and hidden, until
 * gotoLicenseRenewal clears it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;

import java.time.LocalDate;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

public class BusinessMenuController extends ZalrotroFormController {

  @FXML
  protected Hyperlink renewlink;
  @FXML
  protected Hyperlink usersName;
  @FXML
  protected Label businessName;
  /**
   * Assigned by loadPage from the API. When it is null, displayPageE shows the missing-info
   * message in place of a name.
   */
  protected Business business;

  /**
   * Set to true only on the FX thread, once the renew link has been revealed. While it is true the
   * whole check is skipped, so the link stays visible. gotoLicenseRenewal resets it.
   */
  protected boolean checkedLicense = false;

  protected void licenseeFeeCheckAndAlert() throws Exception {
    // This returns before the hide step below, so a link revealed by an earlier check survives
    // later redisplays of this page.
    if (checkedLicense) {
      return;
    }
    // The link is hidden and unmanaged by default so it takes no layout space. Only a usage check
    // that is not OK brings it back.
    renewlink.setManaged(false);
    renewlink.setVisible(false);

    LocalDate now = LocalDate.now();
    // The check runs only when the month value is 6 or 7 (June or July). In any other month the
    // link stays hidden.
    if (now.getMonthValue() != 6 && now.getMonthValue() != 7) {
      return;
    }

    BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
    if (businessMasterFile == null) {
      throw new Exception("Business not loaded");
    }
    // The fee level maps to a record count; for example "20to49" gives 20. A null or unrecognised
    // level keeps 1, which the test below treats as not needing a check.
    int checkRecordCount = 1;
    final String level = businessMasterFile.getBusinessMasterFileLicenseFeeLevel();
    if (level != null) {
      if (level.equals("5to9")) {
        checkRecordCount = 5;
      } else if (level.equals("10to19")) {
        checkRecordCount = 10;
      } else if (level.equals("20to49")) {
        checkRecordCount = 20;
      } else if (level.equals("50andover")) {
        checkRecordCount = 50;
      }
    }
    // Only fee levels of five records or more are checked.
    if (checkRecordCount < 5) {
      return;
    }
    // checkRecordCount is reassigned above, so it is not effectively final. This final copy is
    // what the background lambda can capture.
    final int finalCheckRecordCount = checkRecordCount;
    String invoiceReference = businessMasterFile.getBusinessInvoiceReference();
    String abn = businessMasterFile.getBusinessABN();
    String wpn = businessMasterFile.getBusinessWPN();
    // The usage check is given the ABN and the WPN. When both are null or empty, no check is made.
    if ((abn == null || abn.isEmpty()) && (wpn == null || wpn.isEmpty())) {
      return;
    }
    // Check in the background
    new Thread(() -> {
      // The usage check runs on a new thread, so displayPageE returns without waiting for it. Any
      // UI change made from the thread goes back through Platform.runLater.
      try {
        final String threadInvoiceReference = invoiceReference;
        String resultCode = null;
        ZalrotroResult result = null;
        boolean licenseOkButNoPayment = false;
        // Without an invoice reference, the thread ends without checking or showing anything.
        if (threadInvoiceReference != null && ! threadInvoiceReference.isEmpty()) {
          LocalDate checkDate = LocalDate.now();
          // The usage check is made for the date one month from today; for example, a check on the
          // 15th of June asks about the 15th of July.
          checkDate = checkDate.plusMonths(1);
          result = sceneController.doUsageCheck(null, null, abn, wpn,
              "http://sbr.gov.au/ato/payevnt/2020", "Submit.004.00", finalCheckRecordCount,
              threadInvoiceReference, checkDate);
          if (result != null) {
            resultCode = result.getResultCode();
          }
          // A null result, a null code, or any code other than OK all reveal the renew link.
          if (resultCode == null || ! resultCode.equals("OK")) {
            // JavaFX controls may only be changed on the FX application thread. runLater queues
            // this block there, so the link and the checkedLicense flag change together on that
            // thread.
            Platform.runLater(() -> {
              renewlink.setText("To renew your license for the next financial year click here");
              checkedLicense = true;
              renewlink.setManaged(true);
              renewlink.setVisible(true);
            });
          }
        }
      }
      catch (Exception e) {
        // Failures inside the thread are also reported through handleError on the FX thread.
        Platform.runLater(() -> handleError(e));
      }
    }).start();
  }

  /**
   * Fills the user and business labels, then runs the license check. The check repeats on every
   * display unless checkedLicense is already set.
   */
  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();
    // show the user's name
    usersName.setText(sceneController.getFASIdentityFullName());
    // show the business name or an error message
    if (business == null) {
      businessName.setText("Business master file info is missing");
    } else {
      businessName.setText(business.getBusinessPreferredName());
    }
    licenseeFeeCheckAndAlert();
  }



  /**
   * Both a scene controller and an open API are required; if either is missing this throws. The
   * business fetched here is what displayPageE and the license check read.
   */
  @Override
  public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
    super.loadPage(sceneController, params);
    // make sure we have the scene controller
    if (this.sceneController == null) {
      throw new Exception("Scene controller is required");
    }
    // make sure we have an API
    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
    if (zalrotroAPI == null) {
      throw new Exception("File not opened");
    }
    business = zalrotroAPI.getBusiness();
  }

  //
  // Actions
  //
  @FXML
  public void gotoBusinessMasterFile() {
    // Like each navigation handler in this class, this asks the scene controller to display one
    // FXML page with no parameters. Any exception goes to handleError instead of escaping the
    // event handler.
    try {
      sceneController.displayPage("BusinessMasterFile.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoBusinessMessageList() {
    try {
      sceneController.displayPage("BusinessMessageList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }


  @FXML
  public void gotoSalesTransactions() {
    try {
      sceneController.displayPage("TransactionsTableSales.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoHomeOfficeList() {
    try {
      sceneController.displayPage("HomeOfficeList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }


  @FXML
  public void gotoOtherPurchasesTransactions() {
    try {
      sceneController.displayPage("TransactionsTablePurchases.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoPaySlipsTransactions() {
    try {
      sceneController.displayPage("TransactionsTablePaySlips.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoBatches() {
    try {
      sceneController.displayPage("BatchList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoImportDataList() {
    try {
      sceneController.displayPage("ImportDataList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoTrashTransactions() {
    try {
      sceneController.displayPage("TransactionsTableTrash.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  /**
   * Opens the same BatchList page as gotoBatches.
   */
  @FXML
  public void gotoBatchesSTP() {
    try {
      sceneController.displayPage("BatchList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoSuperContributionList() {
    try {
      sceneController.displayPage("SuperContributionList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoActivityStatementList() {
    try {
      sceneController.displayPage("ActivityStatementList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoTPARList() {
    try {
      sceneController.displayPage("TPARList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoTaxReturnList() {
    try {
      sceneController.displayPage("TaxReturnList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoIncomeAndExpenditure() {
    try {
      sceneController.displayPage("IncomeAndExpenditure.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoPayrollSummaryReport() {
    try {
      sceneController.displayPage("PayrollSummary.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoCounterpartyList() {
    try {
      sceneController.displayPage("CounterpartyList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoAccountList() {
    try {
      sceneController.displayPage("AccountList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoProvisionList() {
    try {
      sceneController.displayPage("ProvisionList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoDocumentLayout() {
    try {
      sceneController.displayPage("DocumentLayout.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoFileAccess() {
    try {
      sceneController.displayPage("FileAccess.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoExportDataList() {
    try {
      sceneController.displayPage("ExportDataList.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }


  @FXML
  public void gotoImportXmlData() {
    try {
      sceneController.displayPage("ImportXmlData.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  public void gotoLicenseRenewal() {
    try {
      // The flag is cleared before navigating. The next display of the menu therefore hides the
      // link again and reruns the check in June or July.
      checkedLicense = false;
      sceneController.displayPage("LicenseRenewal.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  protected void gotoFindaTaxAgent() {
    try {
      sceneController.displayPage("FindaTaxAgent.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  protected void gotoFindaBASAgent() {
    try {
      sceneController.displayPage("FindaBASAgent.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

  @FXML
  protected void gotoFileUpgrade() {
    try {
      sceneController.displayPage("FileUpgrade.fxml", null);
    } catch (Exception e) {
      handleError( e );
    }
  }

}
