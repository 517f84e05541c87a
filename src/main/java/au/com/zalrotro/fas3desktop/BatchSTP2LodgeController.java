/*
 * Lodges STP2 payroll batches from the lodge page, building on the general STP batch lodge
 * controller with STP2 page routing, child support totals and a check made before finalising.
 * displayTotals takes batch totals worked out elsewhere and writes rounded values into label
 * widgets. It blanks the child support labels unless the business master file holds an ABN.
 * doTheLodge runs before the lodge call and, for the Update action, can throw before
 * zalrotroAPI.lodgeSTP2 is reached if no lodged batch with amounts exists in the same financial
 * year. getBroadcastMessage fills the inherited message field from the profile's agent details and
 * the current business.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003IncomeTaxAndRemuneration;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelLabelTwoDecimalDollarFormat;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;

/**
* Controller to do batch Lodge of STP2
*
* @see ZALROTRO XBRL PEE0003
*/
public class BatchSTP2LodgeController extends BatchSTPLodgeController
{
        /**
         * Child support garnishee total label. It stays null when the loaded page does not declare
         * it, which is why displayTotals checks it before use.
         */
        @FXML
        protected ZalrotroLabelLabelTwoDecimalDollarFormat ChildSupportGarnisheeA;
        
        /**
         * Child support withholding total label, filled from the totalChildDeduction argument of
         * displayTotals and null-checked there together with the garnishee label.
         */
        @FXML
        protected ZalrotroLabelLabelTwoDecimalDollarFormat ChildSupportWithholdingA;
        
        //--------------------------------------------------
        // Constructor
        //--------------------------------------------------
        public BatchSTP2LodgeController() throws Exception
        {
                // All setup is inherited; any exception from the base constructor propagates to
                // whoever creates the controller.
                super();
        }
        
        //---------------------------------------------
        // Go to transactions in the batch
        //---------------------------------------------
        @FXML
        @Override
        protected void gotoBatchTransactions()
        {
                try
                {
                        // Opens the STP2 variant of the batch transactions page and forwards the
                        // inherited params map unchanged, so whatever this page was opened with is
                        // passed on.
                        sceneController.displayPage("BatchTransactionsSTP2.fxml", params);
                }
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //---------------------------------------------
        // Go to superannuation contributions for batch
        //---------------------------------------------
        @FXML
        protected void gotoSuperCont()
        
        {
                try
                {
                        // A fresh map is used rather than params, so only the date keys below
                        // reach the super contribution list.
                        Map<String,String> superparams = new HashMap<String,String>();
                        if (batch != null)
                        {
                                // Start, end and payment date are all set to the batch payment
                                // date, giving a one-day range.
                                superparams.put("startDate", batch.getBatchPaymentDate());
                                superparams.put("endDate", batch.getBatchPaymentDate());
                                superparams.put("paymentDate", batch.getBatchPaymentDate());
                        }
                        // When batch is null the map stays empty and the list page is opened with
                        // no dates at all.
                        sceneController.displayPage("SuperContributionList.fxml", superparams);
                }
                catch (Exception e) 
                {
                        handleError(e);
                }
        }
        
        //---------------------------------------------
        // Display Totals in manner appropriate to each STP stage
        //---------------------------------------------
        @Override
        protected void displayTotals(int recordCount, Double totalGross, Double totalTax, Double totalChildDeduction, Double totalChildGarnishee)
        {      
                // The record count is always set, even when both money totals are null.
                InteractionRecordCt.setZalrotroElementValue(""+recordCount);
                
                // Both labels are blanked only when gross and tax are both null. If just one is
                // null it shows 0.00 instead. In the blank case the child support labels are left
                // exactly as they were.
                if ((totalGross == null) && (totalTax == null))
                {
                        // No information to display
                        TotalGrossPaymentsWithholdingA.setZalrotroElementValue(null);
                        PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(null);
                }
                else
                {
                        // With tax present but gross null, gross shows 0.00 so the pair still
                        // reads as a total rather than a gap.
                        if (totalGross == null)
                        {
                                TotalGrossPaymentsWithholdingA.setZalrotroElementValue("0.00");
                        }
                        else
                        {
                                // Rounds to cents before display: 1234.567 times 100 is 123456.7,
                                // Math.round gives 123457, and dividing by 100.0 gives 1234.57.
                                // The text is Double.toString output, so 1234.5 is passed as
                                // 1234.5 without a trailing zero.
                                totalGross = Math.round(totalGross * 100.00) / 100.0;
                                TotalGrossPaymentsWithholdingA.setZalrotroElementValue(""+totalGross);
                        }
                        if (totalTax == null)
                        {
                                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("0.00");
                        }
                        else
                        {
                                totalTax = Math.round(totalTax * 100.00) / 100.0;
                                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(""+totalTax);
                        }
                        // Child support labels are handled only when both are injected; if either
                        // is missing, neither is touched.
                        if ((ChildSupportWithholdingA != null) &&(ChildSupportGarnisheeA != null))
                        {
                                // The ABN decides whether child support is shown, and it is read
                                // fresh from the business master file on every call.
                                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                String abn = null;
                                try
                                {
                                        BusinessMasterFile businessMasterFile = zalrotroAPI.getBusinessMasterFile();
                                        if (businessMasterFile != null)
                                        {
                                                abn = businessMasterFile.getBusinessABN();       
                                        }
                                }
                                catch (Exception e) 
                                {
                                        // A failed lookup is only printed. abn stays null, so the
                                        // child support labels are blanked below rather than the
                                        // whole display failing.
                                        e.printStackTrace();
                                }
                                
                                // An empty ABN counts the same as none, and any child support
                                // totals passed in are then discarded.
                                if ((abn == null) || (abn.isEmpty()))
                                {        
                                        // Not a business so no child support
                                        ChildSupportWithholdingA.setZalrotroElementValue(null);
                                        ChildSupportGarnisheeA.setZalrotroElementValue(null);
                                }
                                else
                                {      
                                        // Each child support total is blanked when null rather
                                        // than shown as 0.00, unlike gross and tax. Otherwise it
                                        // is rounded to cents the same way.
                                        if (totalChildDeduction == null)
                                        {
                                                ChildSupportWithholdingA.setZalrotroElementValue(null);
                                        }
                                        else
                                        {
                                                totalChildDeduction = Math.round(totalChildDeduction * 100.00) / 100.0;
                                                ChildSupportWithholdingA.setZalrotroElementValue(""+totalChildDeduction);
                                        }
                                        if (totalChildGarnishee == null)
                                        {
                                                ChildSupportGarnisheeA.setZalrotroElementValue(null);
                                        }
                                        else
                                        {
                                                totalChildGarnishee = Math.round(totalChildGarnishee * 100.00) / 100.0;
                                                ChildSupportGarnisheeA.setZalrotroElementValue(""+totalChildGarnishee);
                                        }
                                }
                        }
                }
        }
        
        //---------------------------------------------
        // Lodge (or report/finalise) the batch (override to allow intercept of finalise and check finalise allowed)
        //---------------------------------------------
        @Override
        protected void doTheLodge
        (
                ZalrotroAPI zalrotroAPI, 
                ZalrotroTrnXBRL zalrotroTrnXBRL, 
                String action,
                String credentialId,
                String password,
                String stslogFileName,
                String logFileName,
                String unzippedLogFileName
        )
        throws Exception
        {        
                // Only the Update action runs the checks below; any other action, including null,
                // goes straight to lodgeSTP2.
                if ((action != null) && (action.equals("Update")))
                {
                        // Trying to finalise
                        Business b = zalrotroTrnXBRL.getBusiness();
                        if (b != null)
                        {
                                // The first transaction of the batch XBRL supplies the batch date
                                // and identifier. If the business or that transaction is null, no
                                // check is made and lodging proceeds.
                                Transaction t = b.getTransaction(0);
                                if (t != null)
                                {
                                        LocalDate batchDate = t.getBatchPaymentDateAsDate();
                                        // A missing payment date stops an Update outright, since
                                        // the financial year window below is derived from it.
                                        if (batchDate == null)
                                        {
                                                throw new Exception("Batch payment date is blank, this information is required");
                                        }
                                        String bi = t.getBatchIdentifier();
                                        // A null or blank batch identifier skips the finalise
                                        // check entirely.
                                        if ((bi != null) && (!bi.isEmpty()))
                                        {
                                                // Get finalise status for each payslip in batch
                                                List<Transaction> payslips = zalrotroAPI.getTransactionsByBatchConst(batchIdentifier);
                                                // A null or empty payslip list also skips the check,
                                                // so lodging proceeds.
                                                if ((payslips != null) && (!payslips.isEmpty()))
                                                {
                                                        // Check if any in batch have finalise status (should probably either be none or all)
                                                        boolean hasfinalise = false;
                                                        // One payslip flagged with the exact string true is
                                                        // enough to require the financial year check, and
                                                        // the loop stops at the first one. Because equals is
                                                        // case sensitive, TRUE does not match.
                                                        for (Transaction pst : payslips)
                                                        {
                                                                String psf = pst.getPayrollEventFinalI();
                                                                if ((psf != null) && (psf.equals("true")))
                                                                {
                                                                        hasfinalise = true;
                                                                        break;
                                                                }
                                                        }
                                                        if (hasfinalise)
                                                        {
                                                                // Has finalise 
                                                                
                                                                // Check there has been some use of STP during this financial year (in other batches)
                                                                
                                                                // Check if batchPaymentDate of this batch is within financial year of any previous lodge complete batch
                                                                boolean haslodgedbatch = false;
                                                                
                                                                // The financial year bounds come from the API for
                                                                // this batch's payment date; both ends are inclusive
                                                                // in the comparison below.
                                                                LocalDate startOfFY = zalrotroAPI.financialYearStartDate(batchDate);
                                                                LocalDate endOfFY = zalrotroAPI.financialYearEndDate(batchDate);
                                                                
                                                                // Get list of all STP1 or STP2 batches for user
                                                                ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
                                                                if (batchXBRL != null)
                                                                {
                                                                        Business testbb = batchXBRL.getBusiness();
                                                                        if (testbb != null)
                                                                        {
                                                                                for (int j = 0; j < testbb.getTransactionCount(); j++)
                                                                                {
                                                                                        Transaction testbt = testbb.getTransaction(j);
                                                                                        String status = testbt.getBatchStatus();
                                                                                        // Only the exact status lodge_complete counts; every
                                                                                        // other status is skipped.
                                                                                        if ((status != null) && (status.equals("lodge_complete")))
                                                                                        {
                                                                                                // lodged
                                                                                                LocalDate testBatchDate = testbt.getBatchPaymentDateAsDate();
                                                                                                // Inclusive range test: a batch dated on the first
                                                                                                // or last day of the year counts, and a null date is
                                                                                                // skipped.
                                                                                                if ((testBatchDate != null) && (!testBatchDate.isAfter(endOfFY)) && (!testBatchDate.isBefore(startOfFY)))
                                                                                                {
                                                                                                        // Only looking at batches in same financial year
                                                                                                        Batch testBatch = testbt.getBatch();
                                                                                                        if (testBatch != null)        
                                                                                                        {
                                                                                                                PEE0003IncomeTaxAndRemuneration itar = testBatch.getIncomeTaxAndRemuneration();
                                                                                                                if (itar != null)
                                                                                                                {
                                                                                                                        String test = itar.getPayAsYouGoWithholdingTaxWithheldA();
                                                                                                                        // A lodged batch qualifies only if its income tax
                                                                                                                        // and remuneration record has both a non-empty PAYG
                                                                                                                        // withheld amount and a non-empty total gross. The
                                                                                                                        // text is not parsed, so even 0.00 counts.
                                                                                                                        if ((test != null) && (!test.isEmpty()))
                                                                                                                        {
                                                                                                                                test = itar.getTotalGrossPaymentsWithholdingA();        
                                                                                                                                if ((test != null) && (!test.isEmpty()))
                                                                                                                                {
                                                                                                                                        // Found
                                                                                                                                        haslodgedbatch =  true;
                                                                                                                                        // Breaks the innermost loop, which ends the search
                                                                                                                                        // at the first qualifying batch.
                                                                                                                                        break;
                                                                                                                                }
                                                                                                                        }
                                                                                                                }
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                                
                                                                // Throwing here aborts before lodgeSTP2 is called,
                                                                // so nothing is sent and the caller receives the
                                                                // exception with this message.
                                                                if (!haslodgedbatch)
                                                                {
                                                                        // Finalise not allowed as STP has not yet been used for the financial year
                                                                        throw new Exception("Error, you cannot finalise your payroll using STP as you have not used STP during the relevant financial year");
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
                
                // Call normal method
                zalrotroAPI.lodgeSTP2
                (
                        zalrotroTrnXBRL, 
                        action, 
                        credentialId, 
                        password, 
                        stslogFileName, 
                        logFileName,
                        unzippedLogFileName
                );
        }
        
        //---------------------------------------------
        // Get boilerplate message for batch lodge (and profile lodge)
        //---------------------------------------------
        @Override
        protected void getBroadcastMessage()
        throws Exception
        {
                // Cleared first, so a message from an earlier call is not kept when the profile,
                // agent details or API is missing.
                message = null;
                if (profileXBRL != null)
                {
                        // Get message ID
                        AgentDetails agentDetails = profileXBRL.getAgentDetails();
                        String agentABN = null;
                        // No message is fetched without agent details, even if the business is
                        // known.
                        if (agentDetails != null)
                        {
                                // Agent information
                                agentABN = agentDetails.getAgentABN();
                                // Business ABN and WPN stay null when no business or master file
                                // is loaded, and are passed on as null.
                                String tan = agentDetails.getAgentNumber();
                                
                                // Get business ABN and WPN
                                String abn = null;
                                String wpn = null;
                                if (business != null)
                                {
                                        abn = business.getBusinessABN();
                                        BusinessMasterFile bmf = business.getBusinessMasterFile();
                                        if (bmf != null)
                                        {
                                                wpn = bmf.getBusinessWPN();
                                        }
                                }
                                
                                // Service and other detail hard coded for this controller
                                String service = "http://sbr.gov.au/ato/payevnt/2020";
                                String actionCode = "Submit.004.00";
                                
                                // If the API is null, message stays null from the reset above.
                                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                                if (zalrotroAPI != null)
                                {
                                        // The agent and business identifiers go to
                                        // getBroadcastMessage with the fixed service and action
                                        // code; the last two arguments are always null and -1 from
                                        // here.
                                        message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
                                }
                        }
                }
        }
        
        //-------------------------------------------------
        // Get type of validation to apply to individual pay slips
        //-------------------------------------------------
        @Override
        protected String getValidationType()
        {
                // A constant, so every batch lodged through this controller uses the same
                // validation type regardless of its contents.
                return "STP2";
        }
}
