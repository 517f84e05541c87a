/*
 * Edits one transaction inside a batch, adding batch awareness to the general transaction edit
 * page. loadTransaction runs the base load and then derives batch and batchIdentifier from the
 * first transaction of the batch XBRL. displayPageE titles the nav bar with the batch comment. The
 * navigation handlers need batchIdentifier from that load and copy the current transactionNumber
 * into the shared params map before changing page. setTransactionTypeVisibleOptions limits the
 * type choices to six sales, purchase and cash types.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

/**
* Controller for Transaction edit page
*
*/
public class BatchTransactionEditController extends TransactionEditController
{
        
        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------
        public BatchTransactionEditController()
                        throws Exception
        {
                // Setup is inherited; exceptions from the base constructor propagate.
                super();
        }
        
        //--------------------------------------------------
        // Go to batch list
        //--------------------------------------------------
        @FXML 
        public void gotoBatchList() 
        {
                try  
                {
                        // Passes null parameters, so the batch list is opened without any
                        // selection from this page.
                        sceneController.displayPage("BatchList.fxml", null);
                } 
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //--------------------------------------------------
        // return to transaction list
        //--------------------------------------------------
        @FXML 
        public void gotoBatchTransactions() 
        {
                try  
                {
                        // Without a loaded batch identifier there is nothing to return to. The
                        // exception goes to handleError and the page does not change.
                        if ((batchIdentifier == null) || (batchIdentifier.isEmpty()))
                        {
                                throw new Exception ("Error, batch not selected cannot go to batch edit");
                        }  
                        // params is shared and changed in place. A blank transactionNumber removes
                        // any earlier key so the next page is not handed a stale transaction;
                        // otherwise the current number is stored.
                        if ((transactionNumber == null) || (transactionNumber.isEmpty()))
                        {
                                params.remove("transactionNumber");
                        }
                        else
                        {
                                params.put("transactionNumber", transactionNumber);
                        }
                        sceneController.displayPage("BatchTransactions.fxml", params);
                } 
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //--------------------------------------------------
        // return to batch edit
        //--------------------------------------------------
        @FXML 
        public void gotoBatchEdit() 
        {
                try  
                {
                        // Same guard and params update as gotoBatchTransactions, so BatchEdit gets
                        // the same map, including the current transaction number when one is set.
                        if ((batchIdentifier == null) || (batchIdentifier.isEmpty()))
                        {
                                throw new Exception ("Error, batch not selected cannot go to batch edit");
                        }  
                        if ((transactionNumber == null) || (transactionNumber.isEmpty()))
                        {
                                params.remove("transactionNumber");
                        }
                        else
                        {
                                params.put("transactionNumber", transactionNumber);
                        }
                        sceneController.displayPage("BatchEdit.fxml", params);
                } 
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //--------------------------------------------------
        // Set visible options for transaction type
        // This is here so easy to subclass
        //--------------------------------------------------
        @Override
        protected void setTransactionTypeVisibleOptions()
        {
                // Each Pair holds a stored type code and the text shown for it, in list order;
                // only these six types are offered when editing inside a batch.
                ObservableList<Pair<String, String>> options = FXCollections.observableArrayList();
                options.add(new Pair ("sales_invoice", "Sales invoice"));
                options.add(new Pair ("sales_credit", "Sales credit"));
                options.add(new Pair ("cash_received", "Cash received"));
                options.add(new Pair ("purchase_invoice", "Purchase invoice"));
                options.add(new Pair ("purchase_credit", "Purchase credit"));
                options.add(new Pair ("cash_payment", "Cash payment"));
                transactionEditFormController.setTransactionTypeVisibleOptions(options, true, "cash_payment");
        }
        
        //-----------------------------------------------
        // Display page with error checking
        //-----------------------------------------------
        @Override
        public void displayPageE()
                        throws Exception
        {
                // The base display runs first, and the title it leaves is then overwritten.
                super.displayPageE();
                
                // Set title as per batch name
                String batchComment = "Batch edit";
                // The title falls back to Batch edit when no batch is loaded or its comment is
                // null or empty.
                if (batch != null)
                {
                        batchComment = batch.getBatchComment();
                        if ((batchComment == null) || (batchComment.isEmpty()))
                        {
                                batchComment = "Batch edit";
                        }
                }
                navBarBatchName.setText(batchComment);
        }
        
        /**
        * Load the stuff to be edited
        */
        @Override
        protected void loadTransaction(ZalrotroTrnXBRL transactionXBRL, ZalrotroTrnXBRL batchXBRL) 
        throws Exception
        {
                // The base load runs first, and then the batch fields are rebuilt from scratch.
                super.loadTransaction(transactionXBRL, batchXBRL);
                // Reset so an identifier from a previously loaded batch cannot survive when the
                // new batch XBRL lacks one. A null here makes both navigation handlers refuse to
                // move.
                batchIdentifier = null;
                this.batchXBRL = batchXBRL;
                Transaction batchTransaction = null;
                if (batchXBRL == null)
                {
                        batch = null;
                }
                else
                {
                        Business abusiness = null;
                        if (batchXBRL != null)
                        {
                                abusiness = batchXBRL.getBusiness();
                        }
                        if (abusiness != null)
                        {
                                // Only the first transaction of the batch business is read, and it
                                // carries the batch record and identifier.
                                batchTransaction = abusiness.getTransaction(0);
                        }
                        batch = null;
                        // If no transaction is found, both batch and batchIdentifier end up null.
                        if (batchTransaction != null)
                        {
                                batch = batchTransaction.getBatch();
                                batchIdentifier = batchTransaction.getBatchIdentifier();
                        }
                }
        }
}
