/*
 * Lists general journal transactions in a JavaFX table by specialising the receive-money table
 * controller, and exports the visible rows as PDF or CSV. setUpDateFilters picks the date range
 * from the page parameters or falls back to the current month. buildReceivableRowList fetches only
 * general_journal transactions for that range, keeps those matching the division and counterparty
 * filters, and wraps each in a JournalRow. The shared filteredItems and selectedRows collections
 * feed the debit totals shown in the label and both exports. The navigation methods pass the last
 * filter values to the general journal edit page.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;

/**
 * Reuses the receive-money table machinery and overrides only retrieval, row formatting, totals,
 * exports and navigation for journals.
 */
public class TransactionsTableGeneralJournalsController extends TransactionsTableReceiveMoneyController {

    /**
     * From-date widget injected by FXML; getFromDate and setFromDate read and write it directly.
     */
    @FXML
    protected ZalrotroLabelDate filterFromDate;

    @Override
    public void initialize() {
        super.initialize();
        // Multiple selection lets selectedRows hold several journals, so updateSelectedAmount can
        // total them together.
        transactionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @Override
    public boolean displayDebitsAsPositive() {
        // Returning true makes JournalRow show debit totals, and provision amounts without
        // negation.
        return true;
    }

    @Override
    protected LocalDate getFromDate(LocalDate updateToDate) {
        // The argument is ignored; the from date always comes from the label widget, not from the
        // to date.
        return filterFromDate.getLocalDate();
    }

    @Override
    public void setFromDate(LocalDate date, LocalDate endDate) {
        // Only the start date is stored; endDate is not used here.
        filterFromDate.setLocalDate(date);
    }

    @Override
    protected void setUpDateFilters() {
        // Stays true unless both parameter dates parse and form a valid range; true means the
        // current month is used instead.
        boolean defaultTheDates = true;
        LocalDate fromDate = null, toDate = null;
        if (params != null) {
            String fromDateStr = params.get("fromDate");
            String toDateStr = params.get("toDate");
            // Both dates must be present and non-empty; a single supplied date is ignored and the
            // defaults apply.
            if (fromDateStr != null && !fromDateStr.isEmpty() && toDateStr != null && !toDateStr.isEmpty()) {
                try {
                    fromDate = LocalDate.parse(fromDateStr);
                    toDate = LocalDate.parse(toDateStr);
                    // An equal from and to date counts as valid, giving a one-day range; a to date
                    // before the from date falls back to the defaults.
                    if (!toDate.isBefore(fromDate)) {
                        defaultTheDates = false;
                    }
                } catch (Exception e) {
                    // A parse failure only prints the trace; defaultTheDates stays true, so any
                    // date already parsed is overwritten below.
                    e.printStackTrace();
                }
            }
        }
        if (defaultTheDates) {
            // Last day of the current month: take the 1st, add a month, step back a day. In a
            // 30-day month this gives the 30th.
            toDate = LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1);
            fromDate = LocalDate.now().withDayOfMonth(1);
        }
        // Both dates are pushed to the widgets, whichever branch chose them.
        setToDate(toDate);
        setFromDate(fromDate, toDate);
    }

    @Override
    protected String getTransactionEditFXMLName() {
        return "TransactionEditGeneralJournal";
    }

    /**
     * Table row for one journal transaction; the builder passes null for the cash line because
     * journals have no cash-received line.
     */
    public class JournalRow extends TransactionsTableReceiveMoneyController.ReceivableRow {

        public JournalRow(Transaction receivableT, TransactionLine cashReceivedTL) throws Exception {
            super(receivableT, cashReceivedTL);
        }

        @Override
        public String getTotalAmountFormatted() {
            // Missing debit or credit totals count as zero, so a transaction with no lines shows 0
            // and no imbalance tag.
            Double debits = receivableT.getTotalDebits();
            Double credits = receivableT.getTotalCredits();
            if (debits == null) debits = 0.0d;
            if (credits == null) credits = 0.0d;
            if (displayDebitsAsPositive()) {
                // Double.equals compares exact values; with debits 100 and credits 90 the result
                // is "(imbalance) " followed by the formatted 100.
                if (debits.equals(credits)) {
                    return amountFormat.format(debits);
                }
                return "(imbalance) " + amountFormat.format(debits);
            } else {
                if (debits.equals(credits)) {
                    return amountFormat.format(credits);
                }
                return "(imbalance) " + amountFormat.format(credits);
            }
        }

        public String getTotalDebitProvisionAmountFormatted() {
            // Provision debits, with null treated as zero; the sign is flipped only when debits
            // are not shown as positive.
            Double debits = receivableT.getTotalProvisionDebits();
            if (debits == null) debits = 0.0d;
            if (displayDebitsAsPositive()) {
                return amountFormat.format(debits);
            } else {
                return amountFormat.format(-debits);
            }
        };

        public String getTotalCreditProvisionAmountFormatted() {
            // Same rule for provision credits: null becomes zero, and the value is negated only in
            // the credits-positive mode.
            Double credits = receivableT.getTotalProvisionCredits();
            if (credits == null) credits = 0.0d;
            if (displayDebitsAsPositive()) {
                return amountFormat.format(credits);
            } else {
                return amountFormat.format(-credits);
            }
        };

    }

    @Override
    protected String getReportHeading() {
        return "General journals";
    }

    @Override
    protected String getTransactionType() {
        return "general_journal";
    }

    @Override
    protected ZalrotroTrnXBRL retrieveTransactions(LocalDate minDate, LocalDate maxDate) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // The type filter holds only general_journal, so the API returns journals and no other
        // transaction types.
        Set<String> gjtypeset = new HashSet<String>();
        gjtypeset.add("general_journal");
        return zalrotroAPI.getTransactionsByType(minDate, maxDate, gjtypeset, null, null, true, true);
    }

    @Override
    protected ZalrotroTrnXBRL retrieveQuotes(LocalDate minDate, LocalDate maxDate) throws Exception {
        // Returning null tells the shared code there are no quotes to merge for this list.
        return null; // No quotes for general journals
    }

    @Override
    protected ObservableList<TransactionsTableReceiveMoneyController.ReceivableRow> buildReceivableRowList(LocalDate startDate, LocalDate endDate, String includeQuotesVal, String counterpartyIdentifier, String divisionIdentifier) throws Exception {
        // includeQuotesVal is not used; only general journal transactions are fetched for the date
        // range.
        ZalrotroTrnXBRL gx = retrieveTransactions(startDate, endDate);
        ArrayList<Transaction> tal = new ArrayList<Transaction>();
        if (gx != null) {
            ArrayList<Transaction> al = gx.getTransactionArrayList();
            if (al != null)
                tal.addAll(al);
        }
        // Returns null rather than an empty list when nothing was fetched, so callers must handle
        // a null list.
        if (tal.isEmpty())
            return null;
        ArrayList<TransactionsTableReceiveMoneyController.ReceivableRow> rral = new ArrayList<TransactionsTableReceiveMoneyController.ReceivableRow>();
        for (Transaction t : tal) {
            // A null or empty identifier disables that filter. With division "" and counterparty
            // "C1", only transactions whose counterparty identifier equals "C1" are kept.
            if ((divisionIdentifier == null || divisionIdentifier.isEmpty() || divisionIdentifier.equals(t.getDivisionIdentifier()))
                && (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty() || counterpartyIdentifier.equals(t.getCounterpartyIdentifier()))) 
            {
                // Each journal gets its own row with no cash line.
                TransactionsTableReceiveMoneyController.ReceivableRow rr = new JournalRow(t, null);
                rral.add(rr);
            }
        }
        // Also null when transactions exist but none pass the filters.
        if (rral.isEmpty()) {
            return null;
        }
        return FXCollections.observableList(rral);
    }

    @Override
    @FXML
    protected void gotoNonPaySlipEdit() {
        try {
            // The journal to edit comes from the parameters this page was opened with, not from
            // the table selection.
            if (this.params == null) throw new Exception("Error, no general journal selected");
            String transactionNumber = this.params.get("transactionNumber");
            if (transactionNumber == null || transactionNumber.isEmpty()) throw new Exception("Error, no general journal selected");
            // This local map hides the params field; it carries the current filter state to the
            // edit page.
            HashMap<String, String> params = new HashMap<String, String>();
            // String concatenation turns an unset date into the text "null".
            params.put("fromDate", lastFromDate + "");
            params.put("toDate", lastToDate + "");
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("transactionNumber", transactionNumber);
            // Any failure above, including a missing transaction number, goes to handleError
            // instead of leaving the page.
            sceneController.displayPage("TransactionEditGeneralJournal.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    @FXML
    protected void gotoNonPaySlipNew() {
        try {
            // Same filter parameters as for editing, but with no transactionNumber, so the edit
            // page opens empty.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fromDate", lastFromDate + "");
            params.put("toDate", lastToDate + "");
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            sceneController.displayPage("TransactionEditGeneralJournal.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void updateTotalLabel() {
        // The label may be absent from the FXML, so updates are skipped when it is null.
        if (total_label == null) return;
        // With nothing selected, the label shows only the displayed total and says that nothing is
        // selected.
        if (totalSelectedCount==0) {
            total_label.setText("Total displayed debit amount: " + amountFormat.format(totalAmount) + ", No transactions/transaction lines selected");          
            return;
        }
        // selection_visible is set by updateSelectedAmount; false adds a note that some selected
        // rows are hidden by the filter.
        if (selection_visible) {
            total_label.setText("Total displayed debit amount: " + amountFormat.format(totalAmount) + ", Total selected debit amount: " + amountFormat.format(totalSelectedAmount));          
        } else {
            total_label.setText("Total displayed debit amount: " + amountFormat.format(totalAmount) + ", Total selected debit amount: " + amountFormat.format(totalSelectedAmount) + " (some selections are filtered out)");
        }
    }
    
    @Override
    protected void updateTotalAmount() {
        // Sums debit amounts, not net amounts, over the filtered rows only; a null filteredItems
        // gives zero.
        Double totalAmount = 0d;
        if (filteredItems != null) {
            for (TransactionsTableReceiveMoneyController.ReceivableRow t:filteredItems) {
                totalAmount = addDouble(totalAmount, t.getTotalDebitAmount());
            }
        }
        this.totalAmount = totalAmount;
        // The label is refreshed at once so it matches the new total.
        updateTotalLabel();
    }

    @Override
    protected void updateSelectedAmount() {
        Double totalAmount = 0d;
        boolean hasselected = false;
        boolean selection_visible = true;
        // Sums debits of every selected row and checks that each one is still in filteredItems.
        for (TransactionsTableReceiveMoneyController.ReceivableRow ttl:selectedRows) {
            totalAmount = addDouble(totalAmount, ttl.getTotalDebitAmount());
            hasselected = true;
            // A single selected row missing from the filtered list marks the whole selection as
            // partly hidden.
            if (!this.filteredItems.contains(ttl)) {
                selection_visible=false;
            }
        }
        if (hasselected) {
            // Rounded to cents: 12.345 becomes 1234.5, rounds to 1235, then 12.35.
            totalSelectedAmount =  Math.round(totalAmount * 100d) / 100d;
            totalSelectedCount = selectedRows.size();
            this.selection_visible = selection_visible;
            updateTotalLabel();
        } else {
            // With an empty selection the amount and count reset to zero, and the label shows its
            // no-selection text.
            totalSelectedAmount = 0d;
            totalSelectedCount = 0;
            this.selection_visible = selection_visible;
            updateTotalLabel();
        }
    }

    @Override
    protected String getPdfHeading() {
        int filteredsize = filteredItems.size();
        int allsize = receivableRowObservableList.size();
        // The filter text and counts appear only when the filter hides rows, for example
        // "(displaying 3 of 10)".
        if (filteredsize < allsize) {
            return "General journal list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
        } else {
            return "General journal list " + business.getBusinessLegalName();
        }
    }

    @Override
    protected String getPdfFileName() {
        // The business name is made file-safe; the CSV export uses this same name.
        return "General_journals_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    @Override
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        // Builds a landscape report: a heading line, an optional filter line, repeating column
        // headings, one line per filtered row and a totals line.
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPageLandscape();
        gpw.setColumns(10);        
        // Columns 0 and 1 each span the full width, for the heading and the filter description;
        // columns 2 to 9 form the table.
        gpw.setColumnLeftPosAndWidthMM(0, 20d, 266d);
        gpw.setColumnLeftPosAndWidthMM(1, 20d, 266d);
        gpw.setColumnLeftPosAndWidthMM(2, 20d, 50d);
        gpw.setColumnLeftPosAndWidthMM(3, 70d, 24d);
        gpw.setColumnLeftPosAndWidthMM(4, 94d, 40d);
        gpw.setColumnLeftPosAndWidthMM(5, 134d, 40d);
        gpw.setColumnLeftPosAndWidthMM(6, 174d, 26d);
        gpw.setColumnLeftPosAndWidthMM(7, 204d, 30d);
        gpw.setColumnLeftPosAndWidthMM(8, 234d, 30d);
        gpw.setColumnLeftPosAndWidthMM(9, 264d, 20d);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);
        gpw.setColumnFont(3, gpw.muliLightFont);
        gpw.setColumnFont(4, gpw.muliLightFont);
        gpw.setColumnFont(5, gpw.muliLightFont);
        gpw.setColumnFont(6, gpw.muliLightFont);
        gpw.setColumnFont(7, gpw.muliLightFont);
        gpw.setColumnFont(8, gpw.muliLightFont);
        // The heading uses column 0's bold font; drawStrings then advances by 10 before the next
        // line.
        gpw.prepareString(0, getPdfHeading(), true);
        gpw.drawStrings(10d);

        // Builds the filter description, with prefix adding ", " only after the first part
        // written.
        StringBuilder filterBuilder = new StringBuilder();
        String prefix = "";
        if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
            String dd = lastDivisionIdentifier;
            // Shows the division name when the identifier resolves, and the raw identifier when it
            // does not.
            Division d = getDivision(lastDivisionIdentifier);
            if (d != null) {
                dd = d.getDivisionName();
            }
            filterBuilder.append("Division: ");
            filterBuilder.append(dd);
            prefix = ", ";
        }
        if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
            String cd = lastCounterpartyIdentifier;
            // Same fallback for the counterparty: any known name, otherwise the identifier.
            Counterparty c = getCounterparty(lastCounterpartyIdentifier);
            if (c != null) {
                cd = c.getAnyCounterpartyName();
            }
            filterBuilder.append(prefix);
            filterBuilder.append("Counterparty: ");
            filterBuilder.append(cd);
            prefix = ", ";
        }
        if (lastFilter != null && !lastFilter.isEmpty()) {
            filterBuilder.append(prefix);
            filterBuilder.append("Filter text: ");
            filterBuilder.append(lastFilter);
            prefix = ", ";
        }
        // The filter line is drawn only when at least one filter is active.
        if (filterBuilder.length() > 0) {
            gpw.prepareString(1, filterBuilder.toString(), true);
            gpw.drawStrings(10d);
        }
        Double totalAmount = 0d, totalProvisionAmount = 0d;
        // Headings are drawn once here; the callback registered next redraws them on each page the
        // wrapper adds.
        drawPDFColumnHeadings(gpw);
        gpw.setAddPageCallback(this);
        // Rows follow the on-screen filtered order; column 2 stays empty for rows and is used only
        // for the header and totals.
        for (TransactionsTableReceiveMoneyController.ReceivableRow t:filteredItems) {
            String dateStr = null;
            // The date is left null when no display formatter is set.
            if (displayDateFormatter != null) {
                dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
            }
            gpw.prepareString(3, dateStr, true);
            // The counterparty cell is filled only when the identifier resolves to a transaction
            // with a legal name.
            String ci = t.getCounterpartyIdentifier();
            if (ci != null && !ci.isEmpty()) {
                Transaction ct = getCounterpartyTransaction(ci);
                if (ct != null) {
                    String legalName = ct.getCounterpartyLegalName();
                    if (legalName != null) {
                        gpw.prepareString(4, legalName, true);                    
                    }
                }
            }
            String comment = t.getTransactionComment();
            if (comment != null && !comment.isEmpty()) {
                gpw.prepareString(5, comment, true);      
            }
            // Only non-null amounts are printed and added to the running total.
            Double amountDouble = t.getTotalAmount();
            if (amountDouble != null) {
                totalAmount += amountDouble;
                gpw.prepareString(6, amountFormat.format(amountDouble), true, "right");                
            }
            // With no account identifier the row is labelled "split..."; an identifier that does
            // not resolve leaves the cell blank.
            String ai = t.getAccountIdentifier();
            if (ai != null && !ai.isEmpty()) {
                Transaction at = getAccountTransaction(ai);
                if (at != null) {
                    String accountName = at.getAccountName();
                    if (accountName != null) {
                        gpw.prepareString(7, accountName, true);
                    }
                }
            } else {
                gpw.prepareString(7, "split...", true);                
            }    
            // The provision column follows the same "split..." and blank rules as the account
            // column.
            String pi = t.getProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
                Transaction pt = getProvisionTransaction(pi);
                if (pt != null) {
                    String provisionName = pt.getProvisionName();
                    if (provisionName != null) {
                        gpw.prepareString(8, provisionName, true);
                    }
                }
            } else {
                gpw.prepareString(8, "split...", true);                
            }    
            // Provision amounts build their own total, printed under column 9.
            Double taxAmountDouble = t.getTotalProvisionAmount();
            if (taxAmountDouble != null) {
                totalProvisionAmount += taxAmountDouble;
                gpw.prepareString(9, amountFormat.format(taxAmountDouble), true, "right");                
            }
            // Prepared cells are written as one line, then the position advances by 5.
            gpw.drawStrings(5d);
        }
        // Columns 2, 6 and 9 switch to bold so the totals line stands out from the light row text.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.setColumnFont(6, gpw.muliBoldFont);
        gpw.setColumnFont(9, gpw.muliBoldFont);
        gpw.prepareString(2, "Totals", true);
        gpw.prepareString(6, amountFormat.format(totalAmount), true, "right");
        gpw.prepareString(9, amountFormat.format(totalProvisionAmount), true, "right");
        gpw.drawStrings();
        gpw.addFooter();
        // A null file means no file was chosen; the exception reaches the caller, and the wrappers
        // pass it to handleError.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }
        gpw.savePdfReport(outputfile);
        // The saved report opens at once in the desktop's default viewer.
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Switches the table columns to bold, writes the on-screen column titles, then switches back
     * to light so the following rows print in light text.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);        
        gpw.setColumnFont(3, gpw.muliBoldFont);        
        gpw.setColumnFont(4, gpw.muliBoldFont);        
        gpw.setColumnFont(5, gpw.muliBoldFont);        
        gpw.setColumnFont(6, gpw.muliBoldFont);        
        gpw.setColumnFont(7, gpw.muliBoldFont);        
        gpw.setColumnFont(8, gpw.muliBoldFont);        
        gpw.setColumnFont(9, gpw.muliBoldFont);
        // Header labels come from the table columns, so renamed columns show the same way in the
        // PDF.
        gpw.prepareString(2, reconciliationDetailsAndAmountColumn.getText(), true);
        gpw.prepareString(3, transactionDateColumn.getText(), true);
        gpw.prepareString(4, transactionCounterpartyColumn.getText(), true);
        gpw.prepareString(5, transactionCommentColumn.getText(), true);
        gpw.prepareString(6, amountColumn.getText(), true, "right");
        gpw.prepareString(7, accountColumn.getText(), true);
        gpw.prepareString(8, provisionColumn.getText(), true);
        gpw.prepareString(9, taxAmountColumn.getText(), true, "right");
        gpw.drawStrings(5d);
        // Resetting to light matters because this also runs part way through the rows, on each new
        // page.
        gpw.setColumnFont(2, gpw.muliLightFont);        
        gpw.setColumnFont(3, gpw.muliLightFont);        
        gpw.setColumnFont(4, gpw.muliLightFont);        
        gpw.setColumnFont(5, gpw.muliLightFont);        
        gpw.setColumnFont(6, gpw.muliLightFont);        
        gpw.setColumnFont(7, gpw.muliLightFont);        
        gpw.setColumnFont(8, gpw.muliLightFont);        
        gpw.setColumnFont(9, gpw.muliLightFont);        
    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        // The wrapper calls this for each page it adds, so every page starts with column headings.
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Menu entry point; any export failure is passed to handleError instead of being thrown.
     */
    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            // The chosen file is opened for writing through a FileWriter wrapped by the CSV
            // writer.
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // One array is reused for every row; each of the twelve slots is reassigned on
                // every pass, so no value carries over from the row before.
                String[] nextLine = new String[12];
                nextLine[0] = reconciliationDetailsAndAmountColumn.getText();
                nextLine[1] = transactionDateColumn.getText();
                nextLine[2] = transactionCounterpartyColumn.getText();
                nextLine[3] = transactionCommentColumn.getText();
                nextLine[4] = this.documentNumberColumn.getText();
                nextLine[5] = amountColumn.getText();
                nextLine[6] = accountColumn.getText();
                nextLine[7] = provisionColumn.getText();
                nextLine[8] = taxAmountColumn.getText();
                nextLine[9] = this.quantityColumn.getText();
                nextLine[10] = this.transactionDivisionColumn.getText();
                nextLine[11] = this.isQuoteColumn.getText();
                w.writeNext(nextLine);
                for (TransactionsTableReceiveMoneyController.ReceivableRow t : filteredItems) {
                    nextLine[0] = t.getReconciliationDetailsAndAmount();
                    String dateStr = null;
                    if (displayDateFormatter != null) {
                        dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
                    }
                    nextLine[1] = dateStr;
                    String ci = t.getCounterpartyIdentifier();
                    // Cleared first, so an unresolved counterparty leaves the cell empty instead
                    // of holding the previous row's name.
                    nextLine[2] = null;
                    if (ci != null && !ci.isEmpty()) {
                        Transaction ct = getCounterpartyTransaction(ci);
                        if (ct != null) {
                            String legalName = ct.getCounterpartyLegalName();
                            if (legalName != null) {
                                nextLine[2] = legalName;
                            }
                        }
                    }
                    String comment = t.getTransactionComment();
                    if (comment != null && !comment.isEmpty()) {
                        nextLine[3] = comment;
                    } else {
                        nextLine[3] = null;
                    }
                    nextLine[4] = t.getDocumentNumber();
                    Double amountDouble = t.getTotalAmount();
                    if (amountDouble != null) {
                        // Amounts use plain Double text, not amountFormat, so 1234.5 is written as
                        // "1234.5".
                        nextLine[5] = "" + amountDouble;
                    } else {
                        nextLine[5] = null;
                    }
                    nextLine[6] = null;
                    String ai = t.getAccountIdentifier();
                    if (ai != null && !ai.isEmpty()) {
                        Transaction at = getAccountTransaction(ai);
                        if (at != null) {
                            String accountName = at.getAccountName();
                            if (accountName != null) {
                                nextLine[6] = accountName;
                            }
                        }
                    }
                    nextLine[7] = null;
                    String pi = t.getProvisionIdentifier();
                    if (pi != null && !pi.isEmpty()) {
                        Transaction pt = getProvisionTransaction(pi);
                        if (pt != null) {
                            String provisionName = pt.getProvisionName();
                            if (provisionName != null) {
                                nextLine[7] = provisionName;
                            }
                        }
                    }
                    Double taxAmountDouble = t.getTotalProvisionAmount();
                    if (taxAmountDouble != null) {
                        nextLine[8] = "" + taxAmountDouble;
                    } else {
                        nextLine[8] = null;
                    }
                    Double quantityDouble = t.getTotalQuantity();
                    if (quantityDouble != null) {
                        nextLine[9] = "" + quantityDouble;
                    } else {
                        nextLine[9] = null;
                    }
                    nextLine[10] = null;
                    // The division name is looked up through getDivisionTransaction, while the PDF
                    // filter line uses getDivision.
                    String di = t.getDivisionIdentifier();
                    if (di != null && !di.isEmpty()) {
                        Transaction dt = getDivisionTransaction(di);
                        if (dt != null) {
                            String divisionName = dt.getDivisionName();
                            if (divisionName != null) {
                                nextLine[10] = divisionName;
                            }
                        }
                    }
                    // The quote flag is copied as the row returns it.
                    nextLine[11] = t.getIsQuote();
                    w.writeNext(nextLine);
                }
            } finally {
                // Flushing and closing in finally releases the file even when a row fails part way
                // through.
                w.flush();
                w.close();
            }
        } catch (Exception e) {
            // Failures from choosing the file, writing or closing are all reported through
            // handleError.
            handleError(e);
        }
    }

}
