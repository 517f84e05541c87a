/*
 * Lodging screen controller for version-2 STP batches: it shows the batch totals, including child
 * support withholding and garnishee amounts, checks the finalisation rules and then hands the
 * batch to lodgeSTP2. displayTotals rounds the totals and writes them into the labels. doTheLodge
 * runs the checks and then lodges. getBroadcastMessage fetches the message for the agent, the
 * business and the service named here. The state comes from the parent controller, such as
 * sceneController, profileXBRL, business, params and message, and the checks in doTheLodge must
 * pass before lodgeSTP2 is called.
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

import javafx.fxml.FXML;

public class BatchSTP2LodgeController extends BatchSTPLodgeController {

    /**
     * Optional labels: displayTotals checks both for null before using them, so a layout that
     * leaves them out still works.
     */
    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat ChildSupportGarnisheeA;

    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat ChildSupportWithholdingA;


    public BatchSTP2LodgeController() throws Exception {
        super();
    }

    @Override
    @FXML
    protected void gotoBatchTransactions() {
        try {
            // Returns to the version-2 transactions list and passes on the inherited params map
            // unchanged.
            sceneController.displayPage("BatchTransactionsSTP2.fxml",params);
        } catch ( Exception e ) {
            handleError(e);
        }
    }

    @Override
    protected void displayTotals(int recordCount,Double totalGross,Double totalTax,Double totalChildDeduction,Double totalChildGarnishee) {
        InteractionRecordCt.setZalrotroElementValue("" + recordCount);
        if ((totalGross == null) && (totalTax == null)) {
            TotalGrossPaymentsWithholdingA.setZalrotroElementValue(null);
            PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(null);
        }
        else {
            if (totalGross == null) {
                TotalGrossPaymentsWithholdingA.setZalrotroElementValue("0.00");
            }
            else {
                // Rounds to cents before display: 1234.567 becomes Math.round(123456.7) = 123457,
                // which gives 1234.57.
                totalGross = Math.round(totalGross * 100.0) / 100.0;
                TotalGrossPaymentsWithholdingA.setZalrotroElementValue("" + totalGross);
            }
            if (totalTax == null) {
                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("0.00");
            }
            else {
                totalTax = Math.round(totalTax * 100.0) / 100.0;
                PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("" + totalTax);
            }
            // Child support totals are shown only when both labels exist and an ABN is present;
            // without an ABN both labels are cleared, and a null total clears its own label rather
            // than showing 0.00.
            if ((ChildSupportWithholdingA != null) && (ChildSupportGarnisheeA != null)) {
                String abn = AustralianBusinessNumberId.getZalrotroElementValue();
                if ((abn == null) || (abn.isEmpty())) {
                    ChildSupportWithholdingA.setZalrotroElementValue(null);
                    ChildSupportGarnisheeA.setZalrotroElementValue(null);
                }
                else {
                    if (totalChildDeduction == null) {
                        ChildSupportWithholdingA.setZalrotroElementValue(null);
                    }
                    else {
                        totalChildDeduction = Math.round(totalChildDeduction * 100.0) / 100.0;
                        ChildSupportWithholdingA.setZalrotroElementValue("" + totalChildDeduction);
                    }
                    if (totalChildGarnishee == null) {
                        ChildSupportGarnisheeA.setZalrotroElementValue(null);
                    }
                    else {
                        totalChildGarnishee = Math.round(totalChildGarnishee * 100.0) / 100.0;
                        ChildSupportGarnisheeA.setZalrotroElementValue("" + totalChildGarnishee);
                    }
                }
            }
        }
    }

    @Override
    protected void doTheLodge(ZalrotroAPI zalrotroAPI,ZalrotroTrnXBRL zalrotroTrnXBRL,String action,String credentialId,String password,
                              String stslogFileName,String logFileName,String unzippedLogFileName) throws Exception {
        // Only the Update action runs the finalisation checks; every other action goes straight to
        // lodgeSTP2 below.
        if ((action != null) && (action.equals("Update"))) { // IS this the finalisation?
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b != null) {
                Transaction t = b.getTransaction(0);
                if (t != null) { // Payslips don't have batch details - the first one held by the batch is sufficient.
                    // The first transaction's batch payment date sets the financial year used
                    // below; without it the lodgement is refused.
                    LocalDate batchDate = t.getBatchPaymentDateAsDate();
                    if (batchDate == null) {
                        throw new Exception("Batch payment date is blank, this information is required");
                    }
                    // With no batch identifier the payslip and year checks are skipped and lodging
                    // goes ahead.
                    String bi = t.getBatchIdentifier();
                    if ((bi != null) && (!bi.isEmpty())) {
                        ZalrotroTrnXBRL payslips = zalrotroAPI.getTransactionsByBatch(bi);
                        Business psb = payslips.getBusiness();
                        if (psb != null) {
                            boolean hasfinalise = false;
                            // Looks for any payslip in this batch whose final flag is the string
                            // "true"; the first match ends the scan.
                            for (int i = 0; i < psb.getTransactionCount(); i++) {
                                Transaction pst = psb.getTransaction(i);
                                String psf = pst.getPayrollEventFinalI();
                                if ((psf != null) && psf.equals("true")) {
                                    hasfinalise = true;
                                    break;
                                }
                            }
                            if (hasfinalise) { // Check other batches
                                boolean haslodgedbatch = false;
                                // Both year bounds are inclusive in the test below, so a batch
                                // dated exactly on the start or end date counts.
                                LocalDate startOfFY = zalrotroAPI.financialYearStartDate(batchDate);
                                LocalDate endOfFY = zalrotroAPI.financialYearEndDate(batchDate);
                                // Scans all batches for one already lodged (status lodge_complete)
                                // in the same financial year whose income tax and remuneration
                                // record has both PAYG withheld and gross payments filled in.
                                ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
                                if (batchXBRL != null) {
                                    Business testbb = batchXBRL.getBusiness();
                                    if (testbb != null) {
                                        for (int j = 0; j < testbb.getTransactionCount(); j++) {
                                            Transaction testbt = testbb.getTransaction(j);
                                            String status = testbt.getBatchStatus();
                                            if ((status != null) && status.equals("lodge_complete")) { // Success
                                                LocalDate testBatchDate = testbt.getBatchPaymentDateAsDate();
                                                if ((testBatchDate != null) && (!testBatchDate.isAfter(endOfFY))
                                                        && (!testBatchDate.isBefore(startOfFY))) { // Check payroll year
                                                    Batch testBatch = testbt.getBatch();
                                                    if (testBatch != null) {
                                                        PEE0003IncomeTaxAndRemuneration itar = testBatch.getIncomeTaxAndRemuneration();
                                                        if (itar != null) {
                                                            String test = itar.getPayAsYouGoWithholdingTaxWithheldA();
                                                            if ((test != null) && (!test.isEmpty())) {
                                                                test = itar.getTotalGrossPaymentsWithholdingA();
                                                                if ((test != null) && (!test.isEmpty())) {
                                                                    haslodgedbatch = true;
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
                                // A finalising batch is refused unless such a lodged batch was
                                // found; the exception reaches the caller and lodgeSTP2 is not
                                // called.
                                if (! haslodgedbatch) {
                                    throw new Exception("Error, you cannot finalise your payroll using STP as you have not used STP during the relevant financial year");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for every action once the checks above pass; exceptions from lodgeSTP2 propagate
        // to the caller.
        zalrotroAPI.lodgeSTP2(zalrotroTrnXBRL,action,credentialId,password,stslogFileName,logFileName,unzippedLogFileName);
    }

    @Override
    protected void getBroadcastMessage() throws Exception {
        // Cleared first, so if any lookup below is missing, message stays null rather than keeping
        // an earlier value.
        message = null;
        if (profileXBRL != null) {
            AgentDetails agentDetails = profileXBRL.getAgentDetails();
            String agentABN = null;
            if (agentDetails != null) {
                agentABN = agentDetails.getAgentABN();
                String tan = agentDetails.getAgentNumber();
                String abn = null;
                String wpn = null;
                // The business ABN and WPN are optional: with no business or master file they are
                // passed as null.
                if (business != null) {
                    abn = business.getBusinessABN();
                    BusinessMasterFile bmf = business.getBusinessMasterFile();
                    if (bmf != null) {
                        wpn = bmf.getBusinessWPN();
                    }
                }
                // The service and action code select the version-2 payroll event submission whose
                // broadcast message is requested.
                String service = "http://sbr.gov.au/ato/payevnt/2020";
                String actionCode = "Submit.004.00";
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
                }
            }
        }
    }

}
