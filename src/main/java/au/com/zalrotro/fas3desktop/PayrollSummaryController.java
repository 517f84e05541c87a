/*
 * Builds and exports a payroll summary report. buildReportLineHashMap groups transaction lines
 * into report lines keyed by account identifier, or by "p_" plus the provision identifier for
 * provision amounts. addTotalLines then adds subtotals per payment deduction type, a payments
 * header and a grand total to the same map. The PDF and CSV exporters walk
 * reportLineObservableList. The cogsrl, gsrl and inventoryrl fields outlive a single call and are
 * reused once set.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PayrollSummaryController extends IncomeAndExpenditureController {

    /**
     * The "PayrollSummary" prefix is also returned by the provision detail controller, so both
     * load the same family of FXML files.
     */
    protected String getFXMLPrefix() {
        return "PayrollSummary";
    }

    public HashMap<String, ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
        HashMap<String, ReportLine> reportLineHashMap = new HashMap<String, ReportLine>();
        for (Transaction transaction : transactions) {
            // The transaction type is passed to every debit getter and line adder, so each line is
            // read in the context of its own transaction.
            String tt = transaction.getTransactionType();
            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                Account a = tl.getAccount();
                String ai = null;
                if (a != null) {
                    ai = a.getAccountIdentifier();
                }
                // A line without an account identifier counts only if it carries a provision with
                // an identifier. Its full debit amount goes under "p_" plus that identifier as a
                // tax expense, and continue then skips all of the account handling.
                if (ai == null || ai.isEmpty()) {
                    Provision p = tl.getProvision();
                    if (p != null) {
                        String pi = p.getProvisionIdentifier();
                        if (pi != null && !pi.isEmpty()) {
                            ReportLine rl = reportLineHashMap.get("p_" + pi);
                            if (rl == null) {
                                // The first line for a key creates the report line and sets its
                                // amount, and later lines add to it.
                                rl = new ReportLine(null, true);
                                reportLineHashMap.put("p_" + pi, rl);
                                rl.setAmount(tl.getDebitAmount(tt));
                                rl.setClassification("expense");
                                rl.setSubClassification("tax");
                            } else {
                                rl.addAmount(tl.getDebitAmount(tt));
                            }
                            rl.addTransactionLineIgnoreTax(tt, tl, null);
                        }
                    }
                    continue;
                }
                // Identifiers that getAccount cannot resolve are dropped entirely, so they appear
                // in no line and no total.
                Account aa = getAccount(ai);
                if (aa == null) {
                    continue;
                }
                // Receivable maps to earnings and payable to deduction, and null or empty becomes
                // other. Any other value, such as "leave" or "time", is kept unchanged and later
                // picks its own subtotal.
                String c2 = aa.getPaymentDeductionType();
                if (c2 != null && !c2.isEmpty()) {
                    if (c2.equals("receivable")) {
                        c2 = "earnings";
                    } else if (c2.equals("payable")) {
                        c2 = "deduction";
                    }
                } else {
                    c2 = "other";
                }
                ReportLine rl = null;
                String classificationOne = aa.getAccountClassificationReference();
                // A missing classification becomes liability, which reaches the default
                // per-account branch below.
                if (classificationOne == null || classificationOne.isEmpty()) {
                    classificationOne = "liability";
                }
                // Accounts classed cogs, salesofinventory or inventory are merged into one shared
                // line per class. That line is stored under the first such account's identifier,
                // and later accounts of the class add to it without getting a key of their own.
                if (classificationOne.equals("cogs")) {
                    if (cogsrl == null) {
                        cogsrl = new ReportLine("expense", null, "Cost of goods sold", true);
                        cogsrl.setSubClassification("other");
                        reportLineHashMap.put(ai, cogsrl);
                    }
                    rl = cogsrl;
                } else if (classificationOne.equals("salesofinventory")) {
                    if (gsrl == null) {
                        gsrl = new ReportLine("income", null, "Income from sales of inventory", true);
                        gsrl.setSubClassification("other");
                        reportLineHashMap.put(ai, gsrl);
                    }
                    rl = gsrl;
                } else if (classificationOne.equals("inventory")) {
                    if (inventoryrl == null) {
                        inventoryrl = new ReportLine("asset", null, "Inventory", true);
                        reportLineHashMap.put(ai, inventoryrl);
                    }
                    rl = inventoryrl;
                } else {
                    rl = reportLineHashMap.get(ai);
                }
                // Only a newly created per-account line gets the expense classification here. The
                // shared cogs, sales and inventory lines keep the classification they were
                // constructed with, so only the cogs line is counted by addTotalLines.
                if (rl == null) {
                    rl = new ReportLine(aa, true);
                    reportLineHashMap.put(ai, rl);
                    // Lines of type "other" take the net debit amount and typed lines take the
                    // full debit amount, while quantity is the same for both. For example, a line
                    // with debit 110 and net 100 adds 100 to an other account but 110 to an
                    // earnings account.
                    if (c2.equals("other")) {
                        rl.setAmount(tl.getDebitNetAmount(tt));
                        rl.setQuantity(tl.getDebitQuantity(tt));
                    } else {
                        rl.setAmount(tl.getDebitAmount(tt));
                        rl.setQuantity(tl.getDebitQuantity(tt));
                    }
                    rl.setClassification("expense");
                    rl.setSubClassification(c2);
                } else {
                    if (c2.equals("other")) {
                        rl.addAmount(tl.getDebitNetAmount(tt));
                        rl.addQuantity(tl.getDebitQuantity(tt));
                    } else {
                        rl.addAmount(tl.getDebitAmount(tt));
                        rl.addQuantity(tl.getDebitQuantity(tt));
                    }
                }
                rl.addTransactionLineIgnoreTax(tt, tl, null);
                // For "other" accounts, a provision on the line also accumulates its provision
                // amount under "p_" plus the identifier. A "p_" key can be created by either
                // branch, and whichever comes first fixes its subclassification as tax or other.
                if (c2.equals("other")) {
                    Provision p = tl.getProvision();
                    if (p != null) {
                        String pi = p.getProvisionIdentifier();
                        if (pi != null && !pi.isEmpty()) {
                            ReportLine prl = reportLineHashMap.get("p_" + pi);
                            if (prl == null) {
                                prl = new ReportLine(null, false);
                                reportLineHashMap.put("p_" + pi, prl);
                                prl.setAmount(tl.getDebitProvisionAmount(tt));
                                prl.setClassification("expense");
                                prl.setSubClassification("other");
                            } else {
                                prl.addAmount(tl.getDebitProvisionAmount(tt));
                            }
                            prl.addTransactionLineIgnoreTax(tt, tl, null);
                        }
                    }
                }
            }
        }
        return reportLineHashMap;
    }

    /**
     * Sums every expense-classified line into a single total and into one subtotal per
     * subclassification, then adds a "Payments" header. Lines of any other classification are
     * ignored.
     */
    public void addTotalLines(HashMap<String, ReportLine> reportLineHashMap) throws Exception {
        ReportLine expenseHeader = new ReportLine(null, true);
        expenseHeader.setClassification("expenseheader");
        expenseHeader.setName("Payments");
        ReportLine totalExpense = new ReportLine(true);
        totalExpense.setClassification("totalexpense");
        totalExpense.setSubClassification("totalexpense");
        totalExpense.setName("Total payments");
        // The grand total hides provision amounts, since those are shown per line.
        totalExpense.setDisplayProvisionAmounts(false);
        HashMap<String, ReportLine> subctotals = new HashMap<String, ReportLine>();
        // Subtotals are gathered in a separate map and merged only after the loop, because adding
        // to reportLineHashMap while iterating its values would throw
        // ConcurrentModificationException.
        for (final ReportLine rl : reportLineHashMap.values()) {
            final String classification = rl.getClassification();
            if (classification != null && classification.equals("expense")) {
                final Double amt = rl.getGrossAsDouble();
                // A null gross or quantity is skipped, so a line without amounts adds nothing
                // rather than failing.
                if (amt != null) {
                    totalExpense.addAmount(amt);
                }
                final Double qty = rl.getQuantityAsDouble();
                if (qty != null) {
                    totalExpense.addQuantity(qty);
                }
                // The source lines of every kind are re-added under the "cash_payment" type,
                // whatever their original transaction type was.
                totalExpense.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalExpense.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalExpense.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
                String subc = rl.getSubClassification();
                // A null or empty subclassification is grouped with "other", matching how
                // buildReportLineHashMap labels untyped accounts.
                if (subc == null || subc.isEmpty()) {
                    subc = "other";
                }
                // Only these six subclassifications get a subtotal. A line with a
                // subclassification outside them still counts in the grand total but has no group.
                if (subc.equals("earnings")) {
                    getOrAddReportLine(subctotals, "expense", "Earnings", "Total earnings", "earnings", amt, qty, rl);
                } else if (subc.equals("time")) {
                    getOrAddReportLine(subctotals, "expense", "Time", "Total time", "time", amt, qty, rl);
                } else if (subc.equals("deduction")) {
                    getOrAddReportLine(subctotals, "expense", "Deduction", "Total deduction", "deduction", amt, qty, rl);
                } else if (subc.equals("tax")) {
                    getOrAddReportLine(subctotals, "expense", "Tax", "Total tax", "tax", amt, qty, rl);
                } else if (subc.equals("leave")) {
                    getOrAddReportLine(subctotals, "expense", "Leave", "Total leave", "leave", amt, qty, rl);
                } else if (subc.equals("other")) {
                    getOrAddReportLine(subctotals, "expense", "Other", "Total other", "other", amt, qty, rl);
                }
            }
        }
        // The header and total use fixed keys, so they replace any existing entries with those
        // keys.
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("expenseheader", expenseHeader);
        reportLineHashMap.put("totalexpense", totalExpense);
    }

    protected String getPdfHeading() {
        // The heading already contains the business legal name.
        return "Payroll summary " + business.getBusinessLegalName();
    }

    protected String getPdfFileName() {
        // fileSafeString converts the legal name before it is used in a file name.
        return "Payroll_summary_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();
        // Columns 0 and 1 span the full width for the title, while columns 2 to 5 hold the name,
        // quantity, gross and provision amounts across the page.
        gpw.setColumns(6);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0, 72.0);
        gpw.setColumnLeftPosAndWidthMM(3, 94.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(4, 120.0, 24.0);
        gpw.setColumnLeftPosAndWidthMM(5, 148.0, 52.0);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.prepareString(0, getPdfHeading(), true);
        // The title is drawn first, on its own, before the column headings.
        gpw.drawStrings(Double.valueOf(10.0));
        drawPDFColumnHeadings(gpw);
        // The page callback is registered only after the first page's title and headings are
        // drawn.
        gpw.setAddPageCallback(this);
        for (final ReportLine rl : reportLineObservableList) {
            final String rlclass = rl.getClassification();
            final String rlsubclass = rl.getSubClassification();
            // Header and total rows of any report type, including the payroll subclass headers and
            // totals, are drawn bold in columns 2 to 5.
            if ((rlclass != null && (rlclass.equals("incomeheader") || rlclass.equals("totalincome") || rlclass.equals("expenseheader") || rlclass.equals("totalexpense") || rlclass.equals("netincome") || rlclass.equals("totalasset") || rlclass.equals("assetheader") || rlclass.equals("totalliability") || rlclass.equals("liabilityheader") || rlclass.equals("totalequity") || rlclass.equals("totaldistribution") || rlclass.equals("distributionheader") || rlclass.equals("totalequityincrease") || rlclass.equals("equityheader"))) || (rlsubclass != null && (rlsubclass.equals("earningsheader") || rlsubclass.equals("earningstotal") || rlsubclass.equals("timeheader") || rlsubclass.equals("timetotal") || rlsubclass.equals("taxtotal") || rlsubclass.equals("taxheader") || rlsubclass.equals("deductiontotal") || rlsubclass.equals("deductionheader") || rlsubclass.equals("leaveheader") || rlsubclass.equals("leavetotal") || rlsubclass.equals("otherheader") || rlsubclass.equals("othertotal")))) {
                gpw.setColumnFont(2, gpw.muliBoldFont);
                gpw.setColumnFont(3, gpw.muliBoldFont);
                gpw.setColumnFont(4, gpw.muliBoldFont);
                gpw.setColumnFont(5, gpw.muliBoldFont);
                gpw.prepareString(2, rl.getName(), true);
                gpw.prepareString(3, rl.getQuantity(), true, "right");
                gpw.prepareString(4, rl.getReportGross(), true, "right");
                gpw.prepareString(5, rl.getProvisionAmounts(), true);
                // Total rows are passed 12.0 and header rows 2.0, while ordinary rows below are
                // passed 5.0.
                if ((rlclass != null && (rlclass.equals("totalincome") || rlclass.equals("totalexpense") || rlclass.equals("netincome") || rlclass.equals("totalasset") || rlclass.equals("totalliability") || rlclass.equals("totalequity") || rlclass.equals("totaldistribution") || rlclass.equals("totalequityincrease"))) || (rlsubclass != null && (rlsubclass.equals("earningstotal") || rlsubclass.equals("timetotal") || rlsubclass.equals("taxtotal") || rlsubclass.equals("deductiontotal") || rlsubclass.equals("leavetotal") || rlsubclass.equals("othertotal")))) {
                    gpw.drawStrings(Double.valueOf(12.0));
                } else {
                    gpw.drawStrings(Double.valueOf(2.0));
                }
                // Fonts are reset to light after each bold row, so the next ordinary row is not
                // drawn bold.
                gpw.setColumnFont(2, gpw.muliLightFont);
                gpw.setColumnFont(3, gpw.muliLightFont);
                gpw.setColumnFont(4, gpw.muliLightFont);
                gpw.setColumnFont(5, gpw.muliLightFont);
            } else {
                gpw.prepareString(2, rl.getName(), true);
                gpw.prepareString(3, rl.getQuantity(), true, "right");
                gpw.prepareString(4, rl.getReportGross(), true, "right");
                gpw.prepareString(5, rl.getProvisionAmounts(), true);
                gpw.drawStrings(Double.valueOf(5.0));
            }
        }
        gpw.addFooter();
        final File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        // If no output file is chosen, the method throws before anything is saved or opened.
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        // The headings are set to bold and then reset to light so that later rows start plain.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(3, gpw.muliBoldFont);
        gpw.setColumnFont(4, gpw.muliBoldFont);
        gpw.setColumnFont(5, gpw.muliBoldFont);
        gpw.prepareString(2, nameColumn.getText(), true);
        gpw.prepareString(3, quantityColumn.getText(), true, "right");
        gpw.prepareString(4, grossColumn.getText(), true, "right");
        gpw.prepareString(5, provisionAmountsColumn.getText(), true);
        gpw.drawStrings(Double.valueOf(5.0));
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
    }

    /**
     * Writes only the detail lines to a CSV file. Any exception, including file selection or write
     * failures, is passed to handleError instead of being thrown.
     */
    public void csvCurrentPage() {
        try {
            String title = getPdfHeading() + " " + business.getBusinessLegalName();
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            String nextLine[];
            try {
                // With a net column the row is type, subtype, name, net, quantity, gross and
                // provisions. Without it the net cell is dropped and the later cells shift left by
                // one.
                if (netColumn != null) {
                    nextLine = new String[7];
                } else {
                    nextLine = new String[8];
                }
                nextLine[0] = "Account type";
                nextLine[1] = "Payment deduction type";
                nextLine[2] = nameColumn.getText();
                if (netColumn != null) {
                    nextLine[3] = netColumn.getText();
                    nextLine[4] = quantityColumn.getText();
                    nextLine[5] = grossColumn.getText();
                    nextLine[6] = provisionAmountsColumn.getText();
                } else {
                    nextLine[3] = quantityColumn.getText();
                    nextLine[4] = grossColumn.getText();
                    nextLine[5] = provisionAmountsColumn.getText();
                }
                w.writeNext(nextLine);
                // One array is reused for every row. Each row overwrites every filled index before
                // writeNext, so no values carry over from the previous row.
                for (final ReportLine rl : reportLineObservableList) {
                    final String rlclass = rl.getClassification();
                    final String rlsubclass = rl.getSubClassification();
                    // Header, total and "netcashpaid" rows are excluded, so the CSV holds only the
                    // account and provision lines.
                    if ((rlclass == null || !(rlclass.equals("incomeheader") || rlclass.equals("totalincome") || rlclass.equals("expenseheader") || rlclass.equals("totalexpense") || rlclass.equals("netincome") || rlclass.equals("totalasset") || rlclass.equals("assetheader") || rlclass.equals("totalliability") || rlclass.equals("liabilityheader") || rlclass.equals("totalequity") || rlclass.equals("totaldistribution") || rlclass.equals("distributionheader") || rlclass.equals("equityheader"))) && (rlsubclass == null || !(rlsubclass.equals("earningsheader") || rlsubclass.equals("earningstotal") || rlsubclass.equals("timeheader") || rlsubclass.equals("timetotal") || rlsubclass.equals("taxtotal") || rlsubclass.equals("taxheader") || rlsubclass.equals("deductiontotal") || rlsubclass.equals("deductionheader") || rlsubclass.equals("leaveheader") || rlsubclass.equals("leavetotal") || rlsubclass.equals("otherheader") || rlsubclass.equals("othertotal") || rlsubclass.equals("netcashpaid")))) {
                        nextLine[0] = rlclass;
                        nextLine[1] = rl.getSubClassification();
                        nextLine[2] = rl.getName();
                        if (netColumn != null) {
                            // Objects.toString turns a null amount into an empty cell instead of
                            // the text "null".
                            nextLine[3] = Objects.toString(rl.getReportNetAsDouble(), "");
                            nextLine[4] = rl.getReportQuantity();
                            nextLine[5] = Objects.toString(rl.getReportGrossAsDouble(), "");
                            nextLine[6] = rl.getProvisionAmounts();
                        } else {
                            nextLine[3] = rl.getReportQuantity();
                            nextLine[4] = Objects.toString(rl.getReportGrossAsDouble(), "");
                            nextLine[5] = rl.getProvisionAmounts();
                        }
                        w.writeNext(nextLine);
                    }
                }
            } finally {
                // The finally block flushes and closes the writer even if a row fails, and the
                // file is opened only after it has been written in full.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }
}
