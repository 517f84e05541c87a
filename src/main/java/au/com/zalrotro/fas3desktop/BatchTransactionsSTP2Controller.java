/*
 * Lists the transactions of an STP2 payroll batch and sums their payroll amounts, building on the
 * general batch transactions list. The goto methods send edit and lodge requests to STP2 pages,
 * and each refuses to move until batchIdentifier is set. updateTotalAmount totals the filtered
 * rows amount by amount, using a multiplier taken from each transaction type. csvCurrentPage
 * writes the same amounts, signed the same way, plus date, counterparty and final flag, to a CSV
 * file the user picks, then opens it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;

/**
* Controller for displaying the transactions in an STP2 payroll batch, and its totals
*/
public class BatchTransactionsSTP2Controller extends BatchTransactionsController
{       
        //-------------------------------------------------------
        // Fields
        //-------------------------------------------------------          
        @FXML
        protected TableColumn pEESalarySacrificeAmountColumn;                                                               //*< Table column */
        
        //---------------------------------------------
        // Goto pay slip edit page
        //---------------------------------------------
        @Override
        protected void gotoPaySlipEdit(String transactionNumber)
        {
                try
                {
                        // A batch must exist before pay slips can be edited; otherwise the message
                        // is shown through handleError and no page opens.
                        if ((batchIdentifier == null) || (batchIdentifier.isEmpty()))
                        {
                                throw new Exception ("Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
                        }
                        else
                        {
                                // A fresh map holds only the batch identifier and, when an
                                // existing transaction is chosen, its number. The pay slip editor
                                // gets nothing else from this page.
                                HashMap<String,String> params = new HashMap<String,String>();
                                params.put("batchIdentifier", batchIdentifier);
                                if ((transactionNumber != null) && (!transactionNumber.isEmpty()))
                                {
                                        // User has selected an existing transaction
                                        params.put("transactionNumber", transactionNumber);
                                }
                                // Pay slips go to the STP2 pay slip editor, while
                                // gotoNonPaySlipEdit uses the STP2 transaction editor.
                                sceneController.displayPage("BatchPaySlipEditSTP2.fxml", params);
                        }
                }
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //---------------------------------------------
        // Goto non pay slip transaction edit page
        //---------------------------------------------
        @Override
        protected void gotoNonPaySlipEdit(String transactionNumber)
        {
                try
                {
                        if ((batchIdentifier == null) || (batchIdentifier.isEmpty()))
                        {
                                throw new Exception ("Error, batch not selected/saved. You need to create a batch before you can add transactions to it.");
                        }
                        else
                        {
                                // Built the same way as in gotoPaySlipEdit; without a transaction
                                // number the editor is given only the batch identifier.
                                HashMap<String,String> params = new HashMap<String,String>();
                                params.put("batchIdentifier", batchIdentifier);
                                if ((transactionNumber != null) && (!transactionNumber.isEmpty()))
                                {
                                        // User has selected an existing transaction
                                        params.put("transactionNumber", transactionNumber);
                                }
                                sceneController.displayPage("BatchTransactionEditSTP2.fxml", params);
                        }
                }
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        /**
        * Go to the STP2 lodge page (button pressed event)
        */
        @Override
        @FXML
        protected void gotoSTPLodge()
        {
                try  
                {
                        // Unlike the edit methods, this forwards the inherited params map as it is
                        // rather than building a new one.
                        if ((batchIdentifier == null) || (batchIdentifier.isEmpty()))
                        {
                                throw new Exception ("Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
                        }
                        sceneController.displayPage("BatchSTP2Lodge.fxml", params);
                } 
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //-------------------------------------------------
        // Update total amount (with multiplier for transaction type)
        //-------------------------------------------------
        @Override
        protected void updateTotalAmount()
        {
                // Now has to be tracked separately for each column
                Double totalAmount = 0.0;
                Double pEETotalGrossAmount = 0.0;
                Double pEESalarySacrificeAmount = 0.0;
                Double pEETotalTaxAmount = 0.0;
                Double pEETotalAllowanceAmount = 0.0;
                Double pEESuperSGA = 0.0;
                Double pEESuperReportableAmount = 0.0;
                Double pEEFringeBenefitsReportableAmount = 0.0;
                
                // Only filteredItems are summed, so the totals follow the current filter. A null
                // or empty list leaves every total at 0.0.
                if (filteredItems != null)
                {
                        for (Transaction t : filteredItems)
                        {
                                // Multiplier to deal with negative transactions
                                int mult = getMultiplier(t.getTransactionType());
                                // Every amount of a transaction goes through addDouble with the
                                // same multiplier from its type, keeping the totals consistent
                                // with the signed values in the CSV export.
                                totalAmount = addDouble(totalAmount, t.getTotalAmount(), mult);
                                pEETotalGrossAmount = addDouble(pEETotalGrossAmount, t.getPEETotalGrossAmount(), mult);
                                pEESalarySacrificeAmount = addDouble(pEESalarySacrificeAmount, t.getPEESalarySacrificeAmount(), mult);
                                pEETotalTaxAmount = addDouble(pEETotalTaxAmount, t.getPEETotalTaxAmount(), mult);
                                pEETotalAllowanceAmount = addDouble(pEETotalAllowanceAmount, t.getPEETotalAllowanceAmount(), mult);
                                pEESuperSGA = addDouble(pEESuperSGA, t.getPEESuperSGA(), mult);
                                pEESuperReportableAmount = addDouble(pEESuperReportableAmount, t.getPEESuperReportableAmount(), mult);
                                pEEFringeBenefitsReportableAmount = addDouble(pEEFringeBenefitsReportableAmount, t.getPEEFringeBenefitsReportableAmount(), mult);
                        }
                }
                
                // Skipped if the label is not on the page; the totals are then computed but not
                // shown.
                if (total_label != null)
                {
                        // The displayed amount comes first, then the year-to-date payroll totals,
                        // each formatted with amountFormat.
                        total_label.setText(
                                "Total displayed amount: " + amountFormat.format(totalAmount) +
                                ", (YTD totals: gross: " + amountFormat.format(pEETotalGrossAmount) +
                                ", salary sacrifice " + amountFormat.format(pEESalarySacrificeAmount)+
                                ", tax " + amountFormat.format(pEETotalTaxAmount)+
                                ", allowances " + amountFormat.format(pEETotalAllowanceAmount)+
                                ", SGC super " + amountFormat.format(pEESuperSGA)+
                                ", additional super " + amountFormat.format(pEESuperReportableAmount)+
                                ", fringe benefits " + amountFormat.format(pEEFringeBenefitsReportableAmount)+
                                ")"
                        );
                }
        }
        
        //-------------------------------------------------
        // Produce a CSV of the current page contents of these this table (on the screen)
        //-------------------------------------------------
        @Override
        public void csvCurrentPage()
        {                
                try
                {
                        // Get filename to write
                        String saveFileName = getPdfFileName();
                        
                        // Ask user where to write the file
                        File file = sceneController.writeOpenCsvFile(saveFileName);
                        
                        // Do the basic setup
                        FileWriter fileWriter = new FileWriter(file);          
                        // Wraps the FileWriter; closing the CSVWriter in the finally block also
                        // closes the file.
                        CSVWriter w = new CSVWriter(fileWriter);
                        try 
                        {
                                // Ten columns: date, counterparty, seven signed payroll amounts,
                                // then the final flag. Header text is taken from the table columns
                                // so it matches the screen.
                                String [] nextLine = new String[10];
                                
                                // Fixed headers
                                nextLine[0]="Date";
                                nextLine[1]=transactionCounterpartyColumn.getText();
                                nextLine[2]=pEETotalGrossAmountColumn.getText();
                                nextLine[3]=pEESalarySacrificeAmountColumn.getText();
                                nextLine[4]=pEETotalTaxAmountColumn.getText();
                                nextLine[5]=pEETotalAllowanceAmountColumn.getText();
                                nextLine[6]=pEESuperSGAColumn.getText();
                                nextLine[7]=pEESuperReportableAmountColumn.getText();
                                nextLine[8]=pEEFringeBenefitsReportableAmountColumn.getText();
                                nextLine[9]=payrollEventFinalIColumn.getText();
                                w.writeNext(nextLine);
                                
                                // Now the data
                                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                // The counterparty list is fetched once and reused for every row.
                                ZalrotroTrnXBRL counterpartiesXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterpartyConst();
                                // Rows come from transactionObservableList, not from the
                                // filteredItems used by the totals.
                                for (Transaction t : transactionObservableList)
                                {
                                        // Fresh row so blank amounts are not carried over from the previous row
                                        nextLine = new String[10];
                                        LocalDate tdate = t.getTransactionDateAsDate();
                                        // A transaction without a date leaves the first cell null.
                                        if (tdate == null)
                                        {
                                                nextLine[0] = null;
                                        }
                                        else
                                        {
                                                nextLine[0] = csvDateFormatter.format(tdate);
                                        }
                                        
                                        // Description for counterparty (if can find counterparty)
                                        String cdesc = t.getCounterpartyIdentifier();       
                                        // The identifier is replaced by the counterparty legal
                                        // name when a match is found; otherwise the raw
                                        // identifier, or null, is written.
                                        if ((cdesc != null) && (!cdesc.isEmpty()) && (counterpartiesXBRL != null))
                                        {
                                                Transaction ct = counterpartiesXBRL.getCounterpartyTransaction(cdesc);
                                                if (ct != null)
                                                {
                                                        cdesc = ct.getCounterpartyLegalName();
                                                }
                                        }
                                        nextLine[1] = cdesc;
                                        
                                        // Same multiplier as the totals: with a multiplier of -1,
                                        // a gross of 250.0 is written as formatted -250.0. A null
                                        // amount leaves its cell null.
                                        int mult = getMultiplier(t.getTransactionType());
                                        Double tmp = t.getPEETotalGrossAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[2] = csvAmountFormat.format(tmp);
                                        } 
                                        tmp = t.getPEESalarySacrificeAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[3] = csvAmountFormat.format(tmp);
                                        }
                                        tmp = t.getPEETotalTaxAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[4] = csvAmountFormat.format(tmp);
                                        }
                                        tmp = t.getPEETotalAllowanceAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[5] = csvAmountFormat.format(tmp);
                                        }
                                        tmp = t.getPEESuperSGA();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[6] = csvAmountFormat.format(tmp);
                                        }
                                        tmp = t.getPEESuperReportableAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[7] = csvAmountFormat.format(tmp);
                                        }
                                        tmp = t.getPEEFringeBenefitsReportableAmount();
                                        if (tmp != null)
                                        {
                                                tmp = tmp * mult;
                                                nextLine[8] = csvAmountFormat.format(tmp);
                                        }
                                        // The final flag is written as stored; the lodge
                                        // controller treats only the exact text true as finalised.
                                        nextLine[9] = t.getPayrollEventFinalI();        
                                        w.writeNext(nextLine);
                                }
                        } 
                        finally 
                        {
                                // Flush and close run even if a row fails, so the file is released
                                // before the error reaches handleError.
                                w.flush();
                                w.close();
                        }
                        
                        // Display the file in whatever application handles CSV
                        sceneController.desktopOpen(file);
                }
                catch (Exception e) 
                {
                        handleError(e);
                }
                // Runs whether or not the export succeeded to restart the lock timeout. Any
                // failure from it is ignored so it cannot replace an error already shown.
                if (sceneController != null)
                {
                        try
                        {
                                sceneController.restartLockTimeout();
                        }
                        catch (Exception dump)
                        {
                        }
                }
        }
}
