/*
 * Bank-reconciliation version of the cloud transaction edit page: it limits the transaction types
 * to cash received and cash payment, supplies division and job code lists to the short form, and
 * moves between the bank-reconciliation table, edit and email pages. loadTransaction reads
 * batchIdentifier and transactionNumber from params, prefers the API's cached copy of the
 * transaction to a server fetch, and hands both results to the inherited two-argument
 * loadTransaction. applyCalculateRulesE validates the form on the JavaFX thread, builds and sends
 * the current transaction to the API's calculation rule on a background thread, and reloads the
 * returned result back on the JavaFX thread.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

import org.w3c.dom.Document;

public class TransactionEditBankReconciliationController
	extends TransactionEditCloudController
	{
	/**
	 * Division codes fetched in loadCodes and passed to the short form in displayCodes, which
	 * sends null while this is unset.
	 */
	protected ZalrotroTrnXBRL divisionXBRL ;

	/**
	 * Job codes, loaded and passed on the same way as the division codes.
	 */
	protected ZalrotroTrnXBRL jobXBRL ;

	public TransactionEditBankReconciliationController()
		throws Exception
		{
		}


	/**
	*	Display division and job codes
	**/
	@Override
	protected void displayCodes()
		{
		super.displayCodes() ;
		// Only the short cloud form receives division and job lists; any other form controller
		// gets nothing from this method beyond what super does.
		if (transactionEditFormController != null && transactionEditFormController instanceof TransactionEditShortFormCloudController)
			{
			TransactionEditShortFormCloudController t = (TransactionEditShortFormCloudController)transactionEditFormController ;
			if (divisionXBRL == null) t.setDivisionList(null) ;
			else t.setDivisionList(divisionXBRL.getTransactionArrayList()) ;
			if (jobXBRL == null) t.setJobList(null) ;
			else t.setJobList(jobXBRL.getTransactionArrayList()) ;
			}
		}


	/**
	*	Support method
	* 	Load the division and job codes used by this page
	**/
	@Override
	protected void loadCodes()
		throws Exception
		{
		super.loadCodes() ;

		// Both lists are fetched after super.loadCodes and kept in fields, so loadCodes has to run
		// before displayCodes or the form receives null lists.
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;

		divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivisionConst() ;
		jobXBRL = zalrotroAPI.getZalrotroTrnXBRLJobConst() ;
		}


	/**
	* 	Set up the visible options on the transaction combo
	**/
	@Override
	protected void setTransactionTypeVisibleOptions()
		{
		if (transactionEditFormController == null) return ;
		ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
		options.add(new Pair("cash_received", "Cash received")) ;
		options.add(new Pair("cash_payment", "Cash payment")) ;
		// Restricts the combo to the two cash types and passes "cash_received", one of them, as
		// the last argument.
		transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "cash_received") ;
		}


	/**
	* 	Back button pressed
	**/
	@FXML
	public void gotoTransactionsTableBankReconciliation()
		{
		try
			{	
			// params from the page load is reused, or created if absent, and the current
			// transaction number is added so it travels to the table page.
			if (params == null) params = new HashMap<String,String>() ;
			if (transactionNumber != null && !transactionNumber.isEmpty()) params.put("transactionNumber", transactionNumber) ;
			sceneController.displayPage("TransactionsTableBankReconciliation.fxml", params) ;
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		}

	/**
	* 	New transaction button pressed
	**/
	@FXML
	protected void gotoNonPaySlipNew()
		{
		try
			{	
			// Loads with no transaction XBRL but keeps the current batchXBRL, then redraws the
			// form.
			loadTransaction(null, batchXBRL) ;
			displayTransaction() ;
			handleSuccess("New transaction") ;
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		}


	/**
	*	Reopen the edit page for the current transaction
	**/
	@FXML
	protected void gotoNonPaySlipEdit()
		throws Exception
		{
		try
			{	
			// Redisplays this same page with the current number in params, the key that
			// loadTransaction reads back.
			if (params == null) params = new HashMap<String,String>() ;
			if (transactionNumber != null && !transactionNumber.isEmpty()) params.put("transactionNumber", transactionNumber) ;
			sceneController.displayPage("TransactionEditBankReconciliation.fxml", params) ;
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		}


        /**
        *   Apply the automatic calculation rules
        **/
        @FXML
        public void applyCalculateRulesE()
                throws Exception
                {
		// These checks run on the calling thread before the worker starts, so a missing form or a
		// line without an account fails at once, with no call to the API.
		handleUpdate("Calculating...") ;
		if (transactionEditFormController == null) throw new Exception("Error, no transaction edit form found") ;
		if (!transactionEditFormController.allLinesHaveAccount()) throw new Exception("Error, a transaction line is missing an account") ;

		Thread thread = new Thread(() -> 
			{
			try 
				{
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
				if (zalrotroAPI == null) throw new Exception("Error, file not opened") ;
				
				// The form becomes an XBRL document that is loaded into a new ZalrotroTrnXBRL, so
				// its first transaction can be adjusted before it is sent.
				Document saveDoc = buildZalrotroXBRL() ;

				ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL() ;
				gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement()) ;

				Business b = gx.getBusiness() ;
				if (b != null)
					{
					Transaction t = b.getTransaction(0) ;
					if (t != null)
						{
						// The first transaction is marked posted and given this page's transaction
						// number, and its batch identifier only when one is known.
						t.setTransactionStatus("posted") ;
						t.setTransactionNumber(transactionNumber) ;
						if (batchIdentifier != null && !batchIdentifier.isEmpty()) t.setBatchIdentifier(batchIdentifier) ;
						}
					}

				ZalrotroTrnXBRL resultXBRL = zalrotroAPI.applyCalculationRule(gx) ;
				if (resultXBRL == null) throw new Exception("Error, no result returned") ;
				// Copied into a final local so the UI update uses the batch as it stood when the
				// result arrived, even if the field changes before runLater runs.
				final ZalrotroTrnXBRL threadBatchXBRL = batchXBRL ;
				
				// Loading and display go through Platform.runLater because JavaFX controls may
				// only be changed on the application thread.
				Platform.runLater(() -> 
					{
					try
						{
						loadTransaction(resultXBRL, threadBatchXBRL) ;
						displayTransaction() ;
						handleSuccess("Calculated") ;
						}
					catch (Exception e)
						{
						handleError(e) ;
						}
					});
				}
			catch (Exception e)
				{
				// Worker failures are also handed to the application thread, where handleError can
				// show them.
				Platform.runLater(() -> handleError(e) ) ;		
				}
			});
		// Returns as soon as the thread starts, so callers only ever see validation errors;
		// calculation errors arrive later through runLater.
		thread.start() ;
                }


        /**
        *   Apply the automatic calculation rules
        **/
        @FXML
        protected void applyCalculateRules()
                {
                try
                        {
                        applyCalculateRulesE() ;
                        }
                catch (Exception e)
                        {
                        handleError(e) ;
                        }

		if (sceneController != null)
			{
			try
				{
				// Runs once the worker has started, not when the calculation finishes.
				sceneController.restartLockTimeout();
				}
			catch (Exception e) {}
			}
                }


	/**
	* 	Support method
	*	Return the account type
	**/
	@Override
	protected String getAccountType()
		{
		return "bankreconciliation" ;
		}


	/**
	*	Support method
	* 	Load the transaction
	**/
	@Override
	protected void loadTransaction()
		throws Exception
		{
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
		
		// Both fields are set again from params on every load, so values from a previous
		// transaction cannot carry over; with no params both stay null and null XBRLs are loaded.
		batchIdentifier = null ;
		if (params == null) 
			{
			batchIdentifier = null ;
			transactionNumber = null ;
			}
		else
			{
			batchIdentifier = params.get("batchIdentifier") ;
			transactionNumber = params.get("transactionNumber") ;
			}
		ZalrotroTrnXBRL transactionXBRL = null ;
		if (transactionNumber != null && !transactionNumber.isEmpty())
			{
			// The cached copy the list calls and saves leave, else fetched from the server.
			transactionXBRL = zalrotroAPI.getTransactionLoadedCacheOnly(transactionNumber) ;
			if (transactionXBRL == null) transactionXBRL = zalrotroAPI.getTransaction(transactionNumber) ;
			}
		ZalrotroTrnXBRL batchXBRL = null ;
		if (batchIdentifier != null && !batchIdentifier.isEmpty())
			{
			// The batch comes straight from getBatch, with no cache lookup as for the transaction.
			batchXBRL = zalrotroAPI.getBatch(batchIdentifier) ;
			}
		loadTransaction(transactionXBRL, batchXBRL) ;
		}


	/**
	* 	Load the transaction after a save, in order to display the feedback
	*
	*	@param resultXBRL the save result, may be null
	* 	@param batchXBRL optional, any associated batch
	**/
	protected void loadTransactionSaveResult(ZalrotroTrnXBRL resultXBRL, ZalrotroTrnXBRL batchXBRL)
		throws Exception
		{
		// The cached copy of the saved transaction is preferred; if the business, first
		// transaction, number or cache entry is missing, resultXBRL itself is loaded, even when
		// null.
		if (resultXBRL != null)
			{
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
			Business b = resultXBRL.getBusiness() ;
			if (b != null)
				{
				Transaction t = b.getTransaction(0) ;
				if (t != null)
					{
					String tn = t.getTransactionNumber() ;
					if (tn != null && !tn.isEmpty())
						{
						ZalrotroTrnXBRL loadXBRL = zalrotroAPI.getTransactionLoadedCacheOnly(tn) ;
						if (loadXBRL != null)
							{
							loadTransaction(loadXBRL, batchXBRL) ;
							return ;
							}
						}
					}
				}
			}
		loadTransaction(resultXBRL, batchXBRL) ;
		}


	/**
	*	Go to email
	**/
	@FXML
	protected void gotoBankReconciliationEmail()
		{
		try
			{
			// The locals below shadow the fields of the same names and take their values from the
			// loaded transaction, so nothing is sent until a transaction exists.
			if (transaction == null) throw new Exception("Error, transaction not saved you need to save first before going to the email page") ;
			if (params == null) params = new HashMap<String,String>() ;
			String batchIdentifier = transaction.getBatchIdentifier() ;
			if (batchIdentifier != null && !batchIdentifier.isEmpty()) params.put("batchIdentifier", batchIdentifier) ;
			String transactionNumber = transaction.getTransactionNumber() ;
			if (transactionNumber != null && !transactionNumber.isEmpty()) params.put("transactionNumber", transactionNumber) ;
			sceneController.displayPage("TransactionEmailBankReconciliation.fxml", params) ;
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		}


	}
