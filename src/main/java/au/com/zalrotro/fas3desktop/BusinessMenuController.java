/*
 * Runs the business main menu page. loadPage takes the business from the open file's API, and
 * displayPageE shows the user and business names, starts two background checks and preloads four
 * XBRL collections on another thread. errorCheckAndAlert looks at batch transactions for
 * conflicting year-end finalisation runs and reveals errorCheckAlert if it finds them.
 * licenseeFeeCheckAndAlert runs only in June or July, asks the usage check whether the license
 * still covers the next month, and reveals renewlink if not. Both checks change controls only
 * through Platform.runLater, and their checked flags stop a shown alert from being checked again.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.Transaction;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

public class BusinessMenuController extends ZalrotroFormController {
    @FXML protected Hyperlink renewlink;
    @FXML protected Label errorCheckAlert;
    @FXML protected Hyperlink usersName;
    @FXML protected Label businessName;
    /**
     * Set by loadPage from the file API and may be null there; displayPageE shows a placeholder
     * name in that case.
     */
    protected Business business;

    /**
     * Each flag becomes true only after its alert has been made visible, so a check that found
     * nothing runs again on every display. gotoLicenseRenewal clears checkedLicense.
     */
    protected boolean checkedLicense = false;
    protected boolean checkedError = false;

    /**
     * Returns at once, leaving the label hidden; the scan and any alert happen later on a new
     * thread. Each transaction with a batch dated eofy2022 and a lodge timestamp is counted. Its
     * lodge time goes into one of two running maxima, chosen by the batch's generation time.
     */
    protected void errorCheckAndAlert()
            throws Exception {
        if (checkedError == true)
            return;

        // Hidden and unmanaged, so the label takes no layout space unless the thread finds the
        // error.
        errorCheckAlert.setManaged(false);
        errorCheckAlert.setVisible(false);

        // The file is read off the JavaFX application thread. Label changes are posted back with
        // Platform.runLater because JavaFX controls must only be touched on that thread.
        new Thread(() -> {
            try {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                ZalrotroTrnXBRL batchesXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
                if (batchesXBRL != null) {
                    // rdt2022count counts qualifying transactions, not distinct batches: two
                    // transactions sharing one qualifying batch add 2.
                    int rdt2022count = 0;
                    LocalDateTime maxUnlimitedDateTime = null;
                    LocalDateTime maxLimitedDateTime = null;
                    // A generation time equal to either of these two constants counts as a
                    // "limited" run. A later time counts as "unlimited", and an earlier time is
                    // ignored.
                    LocalDateTime fiftyeight2022 = LocalDateTime.parse("2022-06-30T23:59:58");
                    LocalDateTime fiftynine2022 = LocalDateTime.parse("2022-06-30T23:59:59");
                    LocalDate eofy2022 = LocalDate.of(2022, Month.JUNE, 30);

                    ArrayList<Transaction> transactions = batchesXBRL.getTransactionArrayList();
                    if (transactions != null) {
                        for (Transaction transaction : transactions) {
                            Batch batch = transaction.getBatch();
                            if (batch != null) {
                                LocalDate paymentDate = batch.getBatchPaymentDateAsDate();
                                // Only batches whose payment date equals eofy2022 take part; a
                                // null payment date skips the transaction.
                                if (paymentDate != null && paymentDate.equals(eofy2022)) {
                                    LocalDateTime rundatetime = batch.getMessageTimestampGenerationDtAsTime();
                                    if (rundatetime != null) {
                                        // Unlimited runs: the latest lodge timestamp among them is
                                        // kept in maxUnlimitedDateTime. A null lodge timestamp
                                        // neither counts nor updates the maximum.
                                        if (rundatetime.isAfter(fiftynine2022)) {
                                            LocalDateTime unlimitedDateTime = batch.getBatchLodgeTimestampAsTime();
                                            if (unlimitedDateTime != null) {
                                                rdt2022count++;
                                                if (maxUnlimitedDateTime == null) {
                                                    maxUnlimitedDateTime = unlimitedDateTime;
                                                } else {
                                                    if (unlimitedDateTime != null && unlimitedDateTime.isAfter(maxUnlimitedDateTime))
                                                        maxUnlimitedDateTime = unlimitedDateTime;
                                                }

                                            }
                                        } else if (rundatetime.equals(fiftynine2022) || rundatetime.equals(fiftyeight2022)) {
                                            // Limited runs: the same rules apply, with the maximum
                                            // kept in maxLimitedDateTime.
                                            LocalDateTime limitedDateTime = batch.getBatchLodgeTimestampAsTime();
                                            if (limitedDateTime != null) {
                                                rdt2022count++;
                                                if (maxLimitedDateTime == null) {
                                                    maxLimitedDateTime = limitedDateTime;
                                                } else {
                                                    if (limitedDateTime != null && limitedDateTime.isAfter(maxLimitedDateTime))
                                                        maxLimitedDateTime = limitedDateTime;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // The error needs more than one qualifying transaction. With it, the error
                        // is set if there is no unlimited run at all, or if the latest limited
                        // lodge is later than the latest unlimited one. Example: two limited runs
                        // only gives count 2 and a null unlimited max, so error. One unlimited
                        // lodged at T1 and one limited lodged at T2 after T1 also gives an error.
                        // If T2 is not after T1, or only one transaction qualifies, there is no
                        // error.
                        boolean error2022 = false;
                        if (rdt2022count > 1) {
                            if (maxUnlimitedDateTime == null) {
                                error2022 = true;
                            } else if (maxUnlimitedDateTime != null && maxLimitedDateTime != null && maxLimitedDateTime.isAfter(maxUnlimitedDateTime))
                                error2022 = true;
                        }

                        if(error2022) {
                            // checkedError is set inside the same runLater as the show, so it is
                            // true only once the alert is actually visible.
                            Platform.runLater(() -> {
                                errorCheckAlert.setText("Error, the software has detected multiple finalisation batches (pay runs) on 30 June 2022. " +
                                        "This was a software bug and has been corrected. You will need to redo the finalisation for 2022. If you have any queries about this please click F -> Save backup file " +
                                        "and email a copy of this file to helpdesk@vendor.example");
                                checkedError = true;
                                errorCheckAlert.setManaged(true);
                                errorCheckAlert.setVisible(true);
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the scan, including from reading the file, is shown through
                // handleError on the application thread.
                Platform.runLater(() -> {
                    handleError(e);
                });
            }
        }).start();

    }



    /**
     * Stops early, leaving renewlink hidden, when already flagged, outside June and July, below
     * the 5-record level, or with neither ABN nor WPN. It throws "Business not loaded" when the
     * master file is missing. business must already be set by loadPage.
     */
    protected void licenseeFeeCheckAndAlert()
                throws Exception {
        if(checkedLicense == true)
            return;

        // Hidden before the month test, so outside June and July the link stays hidden and
        // checkedLicense stays false.
        renewlink.setManaged(false);
        renewlink.setVisible(false);

        LocalDate now = LocalDate.now();

        if(now.getMonthValue() != 6 && now.getMonthValue() != 7) {
            return;
        }

        BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
        if(businessMasterFile == null)
            throw new Exception("Business not loaded");

        // Maps the license level to a record count: "5to9" gives 5, "10to19" gives 10, "20to49"
        // gives 20 and "50andover" gives 50. A null or any other level keeps 1 and returns at the
        // next test.
        int checkRecordCount = 1;
        String level = businessMasterFile.getBusinessMasterFileLicenseFeeLevel();
        if(level != null) {
            if(level.equals("5to9"))
                checkRecordCount = 5;
            else if(level.equals("10to19"))
                checkRecordCount = 10;
            else if (level.equals("20to49"))
                checkRecordCount = 20;
            else if (level.equals("50andover"))
                checkRecordCount = 50;
        }
        if(checkRecordCount < 5)
            return;
        // An effectively final copy, which the lambda below needs.
        int finalCheckRecordCount = checkRecordCount;

        String invoiceReference = businessMasterFile.getBusinessInvoiceReference();
        String abn = businessMasterFile.getBusinessABN();
        String wpn = businessMasterFile.getBusinessWPN();
        // Returns only when both ABN and WPN are null or empty; either one alone is enough to go
        // on.
        if(abn == null || abn.isEmpty()) {
            if(wpn == null || wpn.isEmpty())
                return;
        }

        new Thread(() -> {
            try {
                // A missing invoice reference ends the thread silently and leaves the link hidden.
                if(invoiceReference == null || invoiceReference.isEmpty())
                    return;

                // Checked one month ahead, so a check made on a day in June asks about the same
                // day in July.
                LocalDate checkDate = LocalDate.now();
                checkDate = checkDate.plusMonths(1);

                // Passes the business identifiers, the fixed pay event service and action, the
                // record count for the license level, the invoice reference and the look-ahead
                // date.
                ZalrotroResult zalrotroResult = sceneController.doUsageCheck(null, null, abn, wpn,
                        "http://sbr.gov.au/ato/payevnt/2020", "Submit.004.00", finalCheckRecordCount, invoiceReference, checkDate);

                String resultCode = null;
                if (zalrotroResult != null)
                    resultCode = zalrotroResult.getResultCode();
                // Anything other than result code "OK" shows the link, including a null result or
                // a null code.
                if (resultCode == null || resultCode.equals("OK") == false) {
                    Platform.runLater(() -> {
                        renewlink.setText("To renew your license for the next financial year click here");
                        checkedLicense = true;
                        renewlink.setManaged(true);
                        renewlink.setVisible(true);
                    });
                }
            } catch (Exception e) {
                    Platform.runLater(() -> {
                        handleError(e);
                    });
            }
        }).start();

    }

    /**
     * Order matters: super first, then names, then the two checks, whose slow parts return
     * immediately on their own threads. Only the license check's synchronous "Business not loaded"
     * exception escapes to the caller.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        usersName.setText(sceneController.getFASIdentityFullName());
        if(business == null)
            businessName.setText("Business master file info is missing");
        else
            businessName.setText(business.getBusinessPreferredName());
        errorCheckAndAlert();
        licenseeFeeCheckAndAlert();

        // Four API getters are called on a background thread and their return values are
        // discarded. A failure here is only printed and never shown to the user.
        new Thread(() -> {
            try {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    zalrotroAPI.getZalrotroTrnXBRLCounterpartyConst();
                    zalrotroAPI.getZalrotroTrnXBRLBatchConst();
                    zalrotroAPI.getZalrotroTrnXBRLAccountConst();
                    zalrotroAPI.getZalrotroTrnXBRLProvisionConst();
                }
            } catch (Exception e) {
                e.printStackTrace();
           }

        }).start();

    }

    /**
     * super.loadPage is expected to store sceneController; if it is still null afterwards, or no
     * file API is open, loading fails with an exception.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception {
        super.loadPage(sceneController, params);

        if(this.sceneController == null)
            throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        if(zalrotroAPI == null)
            throw new Exception("File not opened");

        this.business = zalrotroAPI.getBusiness();
    }

    /**
     * Each navigation handler opens one page and reports failures through handleError instead of
     * throwing.
     */
    @FXML
    public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Chooses the tax services page from the business's tax service list. An empty or null list
     * opens TaxationServices with no parameters. Exactly one service with a non-empty identifier
     * passes that identifier, opening TaxationServicesMessageList when its status is "open" or
     * "closed" and TaxationServices for any other status. Every other case opens
     * TaxationServicesList, including several services, a single service with no identifier, or a
     * missing API, XBRL or business.
     */
    @FXML
    public void gotoTaxationServices() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI != null) {
                ZalrotroTrnXBRL zalrotroXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxServiceConst();
                if (zalrotroXBRL != null) {
                    Business b = zalrotroXBRL.getBusiness();
                    if (b != null) {
                        ArrayList<TaxService> tss = b.getTaxServiceArrayList();
                        if(tss == null || tss.size() == 0) {
                            sceneController.displayPage("TaxationServices.fxml", null);
                            return;
                        } else if (tss.size()  == 1) {
                            TaxService ts = tss.get(0);
                            if (ts != null) {
                                String tsi = ts.getTaxServiceIdentifier();
                                if (tsi != null && !tsi.isEmpty()) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("taxServiceIdentifier", tsi);

                                    String status = ts.getTaxServiceStatus();
                                    if(status == null || status.isEmpty() || (status.equals("open") == false && status.equals("closed") == false)) {
                                        sceneController.displayPage("TaxationServices.fxml", params);
                                    }
                                    else
                                        sceneController.displayPage("TaxationServicesMessageList.fxml", params);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            sceneController.displayPage("TaxationServicesList.fxml", null);

        } catch(Exception e) {
            handleError(e);
        }
    }

    @Override
    @FXML
    public void gotoBusinessMessageList() {
       try {
            sceneController.displayPage("BusinessMessageList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessSupportMessageList() {
        try {
            sceneController.displayPage("BusinessSupportMessageList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }


    @FXML
    public void gotoSalesTransactions() {
        try {
            sceneController.displayPage("TransactionsTableSales.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoHomeOfficeList() {
        try {
            sceneController.displayPage("HomeOfficeList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoOtherPurchasesTransactions() {
        try {
            sceneController.displayPage("TransactionsTablePurchases.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoPaySlipsTransactions() {
        try {
            sceneController.displayPage("TransactionsTablePaySlips.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBatches() {
        try {
            sceneController.displayPage("BatchList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoImportDataList() {
        try {
            sceneController.displayPage("ImportDataList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoTrashTransactions() {
        try {
            sceneController.displayPage("TransactionsTableTrash.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the same BatchList page as gotoBatches.
     */
    @FXML
    public void gotoBatchesSTP() {
        try {
            sceneController.displayPage("BatchList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoSuperContributionList() {
        try {
            sceneController.displayPage("SuperContributionList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoActivityStatementList() {
        try {
            sceneController.displayPage("ActivityStatementList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoTPARList() {
        try {
            sceneController.displayPage("TPARList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoTaxReturnList() {
        try {
            sceneController.displayPage("TaxReturnList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoIncomeAndExpenditure() {
        try {
            sceneController.displayPage("IncomeAndExpenditure.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoPayrollSummaryReport() {
        try {
            sceneController.displayPage("PayrollSummary.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoCounterpartyList() {
        try {
            sceneController.displayPage("CounterpartyList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoAccountList() {
        try {
            sceneController.displayPage("AccountList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoProvisionList() {
        try {
            sceneController.displayPage("ProvisionList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoDocumentLayout() {
        try {
            sceneController.displayPage("DocumentLayout.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoFileAccess() {
        try {
            sceneController.displayPage("FileAccess.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoExportDataList() {
        try {
            sceneController.displayPage("ExportDataList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoImportXmlData() {
        try {
            sceneController.displayPage("ImportXmlData.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * checkedLicense is cleared before leaving, so the license check runs again the next time this
     * menu is displayed.
     */
    @FXML
    public void gotoLicenseRenewal() {
        try {
            checkedLicense = false;
            sceneController.displayPage("LicenseRenewal.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoFindaTaxAgent() {
        try {
            sceneController.displayPage("FindaTaxAgent.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoFindaBASAgent() {
        try {
            sceneController.displayPage("FindaBASAgent.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoFileUpgrade() {
        try {
            sceneController.displayPage("FileUpgrade.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }
}
