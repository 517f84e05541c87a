/*
 * Edits a transaction in an STP2 payroll batch and differs from its parent only in where
 * gotoBatchTransactions returns: the STP2 batch transactions page instead of the general one.
 */
package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXML;

/**
* Controller for Transaction edit page
*
*/
public class BatchTransactionEditSTP2Controller extends BatchTransactionEditController
{
        
        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------
        public BatchTransactionEditSTP2Controller()
                        throws Exception
        {
                // Nothing is added beyond the parent setup.
                super();
        }
        
        //--------------------------------------------------
        // return to transaction list
        //--------------------------------------------------
        @Override
        @FXML 
        public void gotoBatchTransactions() 
        {
                try  
                {
                        // Same batch guard and shared params update as the parent, so a blank
                        // transactionNumber removes the key and no stale transaction is forwarded.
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
                        // This page name is the only change from the parent method.
                        sceneController.displayPage("BatchTransactionsSTP2.fxml", params);
                } 
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
}
