package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.BusinessMasterFile;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.fxml.FXML;

/**
 * Hosted variant of the business menu. Each navigation handler shows its page with no parameters
 * and passes any failure to handleError instead of throwing.
 */
public class BusinessMenuController extends au.com.zalrotro.fas3desktop.BusinessMenuController {

    /**
     * Formats the expiry date in the renew message as a two-digit day, a short month name and a
     * four-digit year.
     */
    protected DateTimeFormatter dateformat = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /**
     * handler for gotoDivisionList event.
     * goto divisionlist page
     */
    @FXML
    public void gotoDivisionList() {
        try {
            this.sceneController.displayPage("DivisionList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoJobList event.
     * goto joblist page
     */
    @FXML
    public void gotoJobList() {
        try {
            this.sceneController.displayPage("JobList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoBankReconciliation event.
     * goto transactionstablebankreconciliation page
     */
    @FXML
    protected void gotoBankReconciliation() {
        try {
            this.sceneController.displayPage("TransactionsTableBankReconciliation.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoGeneralJournalTransactions event.
     * goto transactionstablegeneraljournals page
     */
    @FXML
    protected void gotoGeneralJournalTransactions() {
        try {
            this.sceneController.displayPage("TransactionsTableGeneralJournals.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoBalanceSheet event.
     * goto balancesheet page
     */
    @FXML
    protected void gotoBalanceSheet() {
        try {
            this.sceneController.displayPage("BalanceSheet.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoTemplateSalesInvoice event.
     * goto templatesalesinvoice page
     */
    @FXML
    protected void gotoTemplateSalesInvoice() {
        try {
            this.sceneController.displayPage("TemplateSalesInvoice.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }


    /**
     * handler for gotoProfitAndLoss event.
     * goto profitandloss page
     */
    @FXML
    protected void gotoProfitAndLoss() {
        try {
            this.sceneController.displayPage("ProfitAndLoss.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoLeaveTypeList event.
     * goto leavetypelist page
     */
    @FXML
    protected void gotoLeaveTypeList() {
        try {
            this.sceneController.displayPage("LeaveTypeList.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }


    /**
     * gotoDocumentNumbering event handler - goto documentnumbering page
     */
    @FXML
    protected void gotoDocumentNumbering() {
        try {
            this.sceneController.displayPage("DocumentNumbering.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoReceiveMoney event.
     * goto receivemoney page
     */
    @FXML
    public void gotoReceiveMoney() {
        try {
            this.sceneController.displayPage("TransactionsTableReceiveMoney.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * handler for gotoPayMoney event.
     * go to paymoney page
     */
    @FXML
    public void gotoPayMoney() {
        try {
            this.sceneController.displayPage("TransactionsTablePayMoney.fxml", null);
        } catch(Exception e) {
            handleError(e);
        }
    }


    /*
     * If the license has expired or expires within 30 days then show the renew link, otherwise hide it
     */

    @Override
    protected void licenseeFeeCheckAndAlert() throws Exception {

        // The missing master file is reported as an error here, before any expiry date is read
        // from it.
        BusinessMasterFile businessMasterFile = this.business.getBusinessMasterFile();
        if ( businessMasterFile == null ) throw new Exception("Business not loaded");

        LocalDate expDate = businessMasterFile.getBusinessMasterFileLicenseExpiresAsDate();
        LocalDate today = LocalDate.now();

        // A null expiry date counts as expired. isAfter is strict, so the expiry day itself still
        // counts as valid.
        if ( expDate == null || today.isAfter(expDate) ) {
            // license expired show message

            this.renewlink.setText("Your license has expired. Click here to renew.");
            // Managed is set along with visible so the link takes up layout space only while it is
            // shown. When it is hidden it leaves no gap.
            this.renewlink.setManaged(true);this.renewlink.setVisible(true);

        } else if ( expDate.isBefore(today.plusDays(30))) {
            // license expires in less than 30 days show message

            this.renewlink.setText("Your license is due to expire on " + expDate.format(dateformat) + ". Click here to renew.");
            // isBefore is strict. An expiry 29 days from today shows the warning, while one
            // exactly 30 days away hides the link.
            this.renewlink.setManaged(true);this.renewlink.setVisible(true);

        } else {
            // license valid and more than 30 days left on it nothing to see/do

            this.renewlink.setManaged(false);this.renewlink.setVisible(false);

        }

    }

    /**
     * The parent setup runs first. The business check only fails the page after that setup has
     * finished.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        if ( this.business == null ) throw new Exception("Business not loaded");
    }

}
