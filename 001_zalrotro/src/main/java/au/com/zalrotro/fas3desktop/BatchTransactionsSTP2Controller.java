/*
 * Transaction list controller for version-2 STP batches: it routes to the version-2 pay slip,
 * other transaction and lodge pages, shows year-to-date totals and exports the rows to CSV with a
 * salary sacrifice column added. Each navigation method refuses to go on without a batchIdentifier
 * and reports the problem through handleError. updateTotalAmount sums over filteredItems, while
 * csvCurrentPage writes one row per entry in transactionObservableList and then opens the file.
 * Both scale every amount by getMultiplier for the transaction's type, so a type with a negative
 * multiplier subtracts.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;

public class BatchTransactionsSTP2Controller extends BatchTransactionsController {

    /**
     * Salary sacrifice column; its header text becomes the fourth CSV column.
     */
    @FXML
    protected TableColumn pEESalarySacrificeAmountColumn;


    @Override
    protected void gotoPaySlipEdit(String transactionNumber) {
        try {
            // Stops here with an error rather than opening an editor that has no batch to add to.
            if ((batchIdentifier == null) || batchIdentifier.isEmpty()) {
                throw new Exception(
                        "Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("batchIdentifier",batchIdentifier);
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber",transactionNumber);
            }
            sceneController.displayPage("BatchPaySlipEditSTP2.fxml", params);
        } catch ( Exception e ) {
            handleError(e);
        }
    }

    @Override
    protected void gotoNonPaySlipEdit(String transactionNumber) {
        try {
            if ((batchIdentifier == null) || batchIdentifier.isEmpty()) {
                throw new Exception(
                        "Error, batch not selected/saved. You need to create a batch before you can add transactions to it.");
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("batchIdentifier",batchIdentifier);
            if ((transactionNumber != null) && (!transactionNumber.isEmpty())) {
                params.put("transactionNumber",transactionNumber);
            }
            sceneController.displayPage("BatchTransactionEditSTP2.fxml", params);
        } catch ( Exception e ) {
            handleError(e);
        }
    }

    @Override
    @FXML
    protected void gotoSTPLodge() {
        try {
            if ((batchIdentifier == null) || batchIdentifier.isEmpty()) {
                throw new Exception(
                        "Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
            }
            // Unlike the edit pages, this passes the inherited params map rather than a new one.
            sceneController.displayPage("BatchSTP2Lodge.fxml", params);
        } catch ( Exception e ) {
            handleError(e);
        }
    }

    @Override
    protected void updateTotalAmount() {
        // All sums start at 0.0, so an empty or null list shows zeros rather than blanks.
        Double totalAmount = 0.0;
        Double pEETotalGrossAmount = 0.0;
        Double pEESalarySacrificeAmount = 0.0;
        Double pEETotalTaxAmount = 0.0;
        Double pEETotalAllowanceAmount = 0.0;
        Double pEESuperSGA = 0.0;
        Double pEESuperReportableAmount = 0.0;
        Double pEEFringeBenefitsReportableAmount = 0.0;
        if (filteredItems != null) {
            for (Transaction t:filteredItems) {
                // Each value goes through addDouble with the type's multiplier; if that multiplier
                // is -1, a gross of 500.00 leaves the running gross 500.00 lower.
                int mult = getMultiplier(t.getTransactionType());
                totalAmount = addDouble(totalAmount,t.getTotalAmount(),mult);
                pEETotalGrossAmount = addDouble(pEETotalGrossAmount,t.getPEETotalGrossAmount(),mult);
                pEESalarySacrificeAmount = addDouble(pEESalarySacrificeAmount,t.getPEESalarySacrificeAmount(),mult);
                pEETotalTaxAmount = addDouble(pEETotalTaxAmount,t.getPEETotalTaxAmount(),mult);
                pEETotalAllowanceAmount = addDouble(pEETotalAllowanceAmount,t.getPEETotalAllowanceAmount(),mult);
                pEESuperSGA = addDouble(pEESuperSGA,t.getPEESuperSGA(),mult);
                pEESuperReportableAmount = addDouble(pEESuperReportableAmount,t.getPEESuperReportableAmount(),mult);
                pEEFringeBenefitsReportableAmount = addDouble(pEEFringeBenefitsReportableAmount,t.getPEEFringeBenefitsReportableAmount(),mult);
            }
        }
        if (total_label != null) {
            // The label shows the displayed amount plus seven year-to-date totals, each formatted
            // with amountFormat.
            total_label.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", (YTD totals: gross: " +
                    amountFormat.format(pEETotalGrossAmount) + ", salary sacrifice " + amountFormat.format(pEESalarySacrificeAmount) + ", tax " +
                    amountFormat.format(pEETotalTaxAmount) + ", allowances " + amountFormat.format(pEETotalAllowanceAmount) + ", SGC super " +
                    amountFormat.format(pEESuperSGA) + ", additional super " + amountFormat.format(pEESuperReportableAmount) + ", fringe benefits " +
                    amountFormat.format(pEEFringeBenefitsReportableAmount) + ")");
        }
    }


    @Override
    public void csvCurrentPage() {
        try {
            // Reuses the PDF file name as the name for the CSV file obtained through
            // writeOpenCsvFile.
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // One ten-cell array is reused for the header and every row: date, counterparty,
                // seven amounts, then the final flag.
                String nextLine[] = new String[10];
                nextLine[0] = "Date";
                nextLine[1] = transactionCounterpartyColumn.getText();
                nextLine[2] = pEETotalGrossAmountColumn.getText();
                nextLine[3] = pEESalarySacrificeAmountColumn.getText();
                nextLine[4] = pEETotalTaxAmountColumn.getText();
                nextLine[5] = pEETotalAllowanceAmountColumn.getText();
                nextLine[6] = pEESuperSGAColumn.getText();
                nextLine[7] = pEESuperReportableAmountColumn.getText();
                nextLine[8] = pEEFringeBenefitsReportableAmountColumn.getText();
                nextLine[9] = payrollEventFinalIColumn.getText();
                w.writeNext(nextLine);
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                ZalrotroTrnXBRL counterpartiesXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
                // Iterates transactionObservableList, not filteredItems, so the export and the
                // totals from updateTotalAmount draw on different lists.
                for (Transaction t:transactionObservableList) {
                    // Clear amounts left over from the previous row
                    Arrays.fill(nextLine, 2, 9, null);
                    // Cells 0, 1 and 9 are set on every row, so only the amount cells 2 to 8 need
                    // clearing.
                    LocalDate tdate = t.getTransactionDateAsDate();
                    if (tdate == null) {
                        nextLine[0] = null;
                    }
                    else {
                        nextLine[0] = csvDateFormatter.format(tdate);
                    }
                    String cdesc = t.getCounterpartyIdentifier();
                    // Shows the counterparty's legal name when the lookup finds it; otherwise the
                    // cell keeps the raw identifier, or null.
                    if ((cdesc != null) && (!cdesc.isEmpty()) && (counterpartiesXBRL != null)) {
                        Transaction ct = counterpartiesXBRL.getCounterpartyTransaction(cdesc);
                        if (ct != null) {
                            cdesc = ct.getCounterpartyLegalName();
                        }
                    }
                    nextLine[1] = cdesc;
                    int mult = getMultiplier(t.getTransactionType());
                    Double tmp = t.getPEETotalGrossAmount();
                    if (tmp != null) {
                        // The sign follows the type's multiplier, as in updateTotalAmount; a null
                        // amount leaves its cell blank.
                        tmp = tmp * mult;
                        nextLine[2] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEESalarySacrificeAmount();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[3] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEETotalTaxAmount();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[4] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEETotalAllowanceAmount();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[5] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEESuperSGA();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[6] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEESuperReportableAmount();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[7] = csvAmountFormat.format(tmp);
                    }
                    tmp = t.getPEEFringeBenefitsReportableAmount();
                    if (tmp != null) {
                        tmp = tmp * mult;
                        nextLine[8] = csvAmountFormat.format(tmp);
                    }
                    // The final flag is copied as stored, for example "true", which is the value
                    // doTheLodge looks for when finalising.
                    nextLine[9] = t.getPayrollEventFinalI();
                    w.writeNext(nextLine);
                }
            }
            finally {
                // Flush and close run even when a row fails, so the writer is released before
                // handleError reports the error.
                w.flush();
                w.close();
            }
            // The file is opened only when every row was written; any exception skips to
            // handleError instead.
            sceneController.desktopOpen(file);
        } catch ( Exception e ) {
            handleError(e);
        }
    }

}
