/*
 * Builds the cost-of-goods-sold report for the profit and loss page. loadReport fetches
 * per-account summary transactions for the chosen filters, turns them into reportLines through the
 * inherited buildReportLines, and then records those filters in the last* fields.
 * buildReportLineHashMap keeps only lines on accounts classified cogs, one report line per
 * account, and addTotalLines adds a header row and a total of the expense lines.
 * gotoIncomeAndExpenditure, getPdfHeading and getPdfFileName read the recorded filters, so they
 * reflect whatever loadReport last completed.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IncomeAndExpenditureController;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ProfitAndLossGoodsSoldController extends this class and overrides its report-building methods.
 */
public class ProfitAndLossCostOfGoodsSoldController extends ProfitAndLossController  {

    @Override
    protected String getFXMLPrefix() {
        return "ProfitAndLoss";
    }


    /**
     * Reopens the ProfitAndLoss page with the filters from the last loadReport passed as string
     * parameters, plus accountType cogs. Any exception, including one from displayPage, goes to
     * handleError instead of propagating.
     */
    public void gotoIncomeAndExpenditure() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();

            // String concatenation writes a date as yyyy-MM-dd text and a null date as the text
            // null.
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            // this.params is the map the page was opened with, and the local map of the same name
            // shadows it, so the qualifier is required. When it is null, no accountIdentifier key
            // is added.
            if(this.params != null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                // Pass the transaction number on only when one is set.
                String transactionNumber = this.params.get("transactionNumber");
                if(transactionNumber != null && !transactionNumber.isEmpty() ) {
                    params.put("transactionNumber", transactionNumber);
                }

            }

            params.put("accountType", "cogs");

            this.sceneController.displayPage(getFXMLPrefix() + ".fxml", params);
        }
        catch(Exception e) {
            handleError(e);
        }
    }

    /**
     * The fields are set only after buildReportLines returns. If the fetch or the build throws,
     * the previously recorded filters stay in place for navigation and the PDF heading.
     */
    @Override
    protected void loadReport(
            String filterText,
            LocalDate fromDate,
            LocalDate toDate,
            String counterpartyIdentifier,
            String provisionIdentifier,
            String divisionIdentifier,
            String jobIdentifier
    ) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(
                filterText,
                fromDate,
                toDate,
                counterpartyIdentifier,
                provisionIdentifier,
                divisionIdentifier,
                jobIdentifier
        );
        reportLines = buildReportLines(summaryTransaction);
        lastSearchTextStr = filterText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
        lastJobIdentifier = jobIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
    }


    /**
     * Sums every report line classified expense into a total row; other lines are left untouched.
     * For example, lines with gross 120.00 and 80.00 and quantities 3 and 2 give a total of 200.00
     * and quantity 5. The header and total are put only after the loop, because changing a HashMap
     * while iterating values() throws ConcurrentModificationException. They replace any entries
     * already under expenseheader or totalexpense.
     */
    @Override
    public void addTotalLines(HashMap<String, IncomeAndExpenditureController.ReportLine> reportLineHashMap) throws Exception {
        IncomeAndExpenditureController.ReportLine expenseHeader = new IncomeAndExpenditureController.ReportLine(null, true);
        expenseHeader.setClassification("expenseheader");
        expenseHeader.setName("Cost of goods sold");

        IncomeAndExpenditureController.ReportLine totalExpense = new IncomeAndExpenditureController.ReportLine(true);
        totalExpense.setClassification("totalexpense");
        totalExpense.setSubClassification("totalexpense");
        totalExpense.setName("Total cost of goods sold");

        // Stays empty; no sub totals are built for this report.
        HashMap<String, IncomeAndExpenditureController.ReportLine> subctotals = new HashMap<String, IncomeAndExpenditureController.ReportLine>();

        for(IncomeAndExpenditureController.ReportLine rl : reportLineHashMap.values()) {
            String classification = rl.getClassification();
            if (classification == null || !classification.equals("expense")) {
                continue;
            }

            // The total uses each line's gross value, and a null gross or quantity is skipped
            // rather than counted as zero.
            Double amt = rl.getGrossAsDouble();
            if(amt != null) {
                totalExpense.addAmount(amt);
            }

            Double qty = rl.getQuantityAsDouble();
            if(qty != null) {
                totalExpense.addQuantity(qty);
            }

            // All lines are added to the total under the cash_payment transaction type.
            totalExpense.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
            totalExpense.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
            totalExpense.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

            String subc = rl.getSubClassification();
            if (subc == null || subc.isEmpty()) {
                subc = "other";
            }


        }
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("expenseheader", expenseHeader);
        reportLineHashMap.put("totalexpense", totalExpense);
    }


    /**
     * Groups transaction lines into one report line per account identifier. A line is skipped when
     * it has no account or identifier, when getAccount does not find the account, or when the
     * account is not classified cogs. An empty list gives an empty map.
     */
    @Override
    public HashMap<String, IncomeAndExpenditureController.ReportLine> buildReportLineHashMap(
            List<Transaction> transactions
    ) throws Exception {
        HashMap<String, IncomeAndExpenditureController.ReportLine> reportLineHashMap = new HashMap<String, IncomeAndExpenditureController.ReportLine>();

        for (Transaction transaction : transactions) {
            String tt = transaction.getTransactionType();

            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                Account ta = tl.getAccount();
                String ai = null;
                if (ta != null) {
                    ai = ta.getAccountIdentifier();
                }

                if (ai == null || ai.isEmpty()) {
                    continue;
                }

                IncomeAndExpenditureController.ReportLine rl = null;

                Account aa = getAccount(ai);
                if (aa == null) {
                    continue;
                }

                String classificationOne = aa.getAccountClassificationReference();
                if (classificationOne == null || !classificationOne.equals("cogs")) {
                    continue;
                }
                // Debits of 100.00 and 50.00 on one account in two transactions give one entry:
                // setAmount(100.00) for the first and addAmount(50.00) for the second, 150.00 in
                // all.
                rl = reportLineHashMap.get(ai);
                if (rl == null) {
                    // First line for this account so create a new report line
                    rl = new IncomeAndExpenditureController.ReportLine(aa, true);
                    reportLineHashMap.put(ai, rl);
                    // Debit amount and quantity are read for the enclosing transaction's type tt.
                    rl.setAmount(tl.getDebitAmount(tt));
                    rl.setQuantity(tl.getDebitQuantity(tt));
                    rl.setClassification("expense");
                    rl.setSubClassification("other");
                } else {
                    rl.addAmount(tl.getDebitAmount(tt));
                    rl.addQuantity(tl.getDebitQuantity(tt));
                }
                // Every accepted line, first or later, is also attached to its report line with
                // tax deducted.
                rl.addTransactionLineDeductTax( tt, tl, null  );
            }
        }
        return reportLineHashMap;
    }

    /**
     * Searching back gives the same result as searching forward.
     */
    @Override
    public boolean searchForTextBack(String searchTextStr) {
        return searchForText(searchTextStr);
    }

    /**
     * Calls updateReportUser, then returns true only when zalrotroTrnXBRL is set and holds at
     * least one transaction. The result depends on that data, not on searchTextStr.
     */
    @Override
    public boolean searchForText(String searchTextStr) {
        updateReportUser();
        if(zalrotroTrnXBRL == null) {
            return false;
        }
        ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();
        if(ts == null || ts.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    protected String getPdfReportName() {
        return "Cost of goods sold";
    }

    /**
     * Each filter is appended only when set, in the fixed order division, from, to, filter,
     * counterparty, provision, job. For example, a division and a filter text alone give "Cost of
     * goods sold <legal name>, division: <name>, filter: <text>".
     */
    @Override
    protected String getPdfHeading() {
        String result = getPdfReportName() + " " + business.getBusinessLegalName();
        if(lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
            result += ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
        }
        if(lastFromDate != null) {
            result += ", from: " + displayDateFormatter.format(lastFromDate);
        }
        if(lastToDate != null) {
            result += ", to: " + displayDateFormatter.format(lastToDate);
        }
        if(lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            result += ", filter: " + lastSearchTextStr;
        }
        if(lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
            result += ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        }
        if(lastProvisionIdentifier != null && !lastProvisionIdentifier.isEmpty()) {
            result += ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
        }
        if(lastJobIdentifier != null && !lastJobIdentifier.isEmpty()) {
            result += ", job: " + getJobNameOrId(lastJobIdentifier);
        }

        return result;
    }

    @Override
    protected String getPdfFileName() {
        // The legal name is passed through fileSafeString before it is appended to the fixed
        // prefix.
        return "Cost_of_goods_sold_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }



}
