/*
 * Hosted business menu. Most methods are navigation handlers that show one named page and pass any
 * failure to handleError. On top of that, it replaces the licence-expiry banner logic, turns off
 * the base error check, and after each display starts a background thread that calls the division
 * and job lookups on the API.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.BusinessMasterFile;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.fxml.FXML;

public class BusinessMenuController extends au.com.zalrotro.fas3desktop.BusinessMenuController {

	/**
	 * Expiry dates appear in the banner as day, short month name and four-digit year.
	 */
	protected DateTimeFormatter dateformat = DateTimeFormatter.ofPattern("dd MMM yyyy");
	
	
	/**
	 * The override stays empty so that opening the hosted menu runs no error check or alert.
	 */
	@Override
	protected void errorCheckAndAlert() throws Exception {
		// do nothing, do not call BusinessMenuController.errorCheckAndAlert();
	}
	
	@FXML
	public void gotoDivisionList() {
		try {
			this.sceneController.displayPage("DivisionList.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoJobList() {
		try {
			this.sceneController.displayPage("JobList.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	@FXML
	protected void gotoBankReconciliation() {
		try {
			this.sceneController.displayPage("TransactionsTableBankReconciliation.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoGeneralJournalTransactions() {
		try {
			
			this.sceneController.displayPage("TransactionsTableGeneralJournals.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoBalanceSheet() {
		try {
			this.sceneController.displayPage("BalanceSheet.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	

	@FXML
	protected void gotoTemplateSalesInvoice() {
		try {
			this.sceneController.displayPage("TemplateSalesInvoice.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	

	@FXML
	protected void gotoProfitAndLoss() {
		try {
			this.sceneController.displayPage("ProfitAndLoss.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	


	@FXML
	protected void gotoLeaveTypeList() {
		try {
			this.sceneController.displayPage("LeaveTypeList.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	@FXML
	protected void gotoDocumentNumbering() {
		try {
			this.sceneController.displayPage("DocumentNumbering.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	
	@FXML
	public void gotoReceiveMoney() {
		try {
			this.sceneController.displayPage("TransactionsTableReceiveMoney.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	@FXML
	public void gotoPayMoney() {
		try {
			this.sceneController.displayPage("TransactionsTablePayMoney.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	
	
	@Override
	protected void licenseeFeeCheckAndAlert() throws Exception {
		// The order of checks matters. A missing or past expiry date gives the expired message.
		// Otherwise, an expiry less than 30 days away gives the due message, and anything else
		// hides the link.
		BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
		if (businessMasterFile == null) { throw new Exception("Business not loaded"); }
		
		LocalDate expDate = businessMasterFile.getBusinessMasterFileLicenseExpiresAsDate();
		LocalDate today = LocalDate.now();
		
		// An expiry equal to today is not after today, so it falls through to the warning rather
		// than the expired message.
		if ((expDate == null) || (today.isAfter(expDate))) {
			renewlink.setText("Your license has expired. Click here to renew.");
			renewlink.setManaged(true);
			renewlink.setVisible(true);
			return;
		}
		
		// Worked example: with expiry 10 days away, today plus 30 lies beyond it, so the warning
		// shows. With expiry exactly 30 days away, isBefore is false and the link is hidden.
		if (expDate.isBefore(today.plusDays(30))) {
			renewlink.setText("Your license is due to expire on " + expDate.format(dateformat) + ". Click here to renew.");
			renewlink.setManaged(true);
			renewlink.setVisible(true);
			return;
		}
		
		// Setting managed to false as well as invisible lets the link take no layout space.
		renewlink.setManaged(false);
		renewlink.setVisible(false);
	}	
	
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		// This check runs after the base display, so the page is already drawn when the exception
		// is raised.
		if (business == null) { throw new Exception("Business not loaded"); }

		// The lookups run off the FX thread and their results are discarded. A failure only prints
		// a stack trace and does not affect the displayed page.
		Thread t = new Thread(
				() -> {
					try {
						ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
						if (zalrotroAPI != null) {
							zalrotroAPI.getZalrotroTrnXBRLDivisionConst();
							zalrotroAPI.getZalrotroTrnXBRLJobConst();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
		t.start();
	}
	
	
	
}
