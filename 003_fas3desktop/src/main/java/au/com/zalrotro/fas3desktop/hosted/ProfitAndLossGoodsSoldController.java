/*
 * Builds the income-from-sales-of-inventory report by overriding the cost-of-goods-sold
 * controller's report methods. loadReport fetches per-account summary transactions for the chosen
 * filters, builds reportLines and records the filters used by the PDF heading.
 * buildReportLineHashMap keeps lines on accounts classified salesofinventory, with one report line
 * per account classified income. addTotalLines then adds an income header and a total of those
 * lines. The PDF name, file name and heading use the income wording.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.IncomeAndExpenditureController;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

/**
 * gotoIncomeAndExpenditure, searchForText and searchForTextBack are inherited unchanged.
 */
public class ProfitAndLossGoodsSoldController extends ProfitAndLossCostOfGoodsSoldController {

    @Override
    protected String getFXMLPrefix() {
        return "ProfitAndLoss";
    }

    /**
     * Follows the same steps as the parent: the filters are recorded only after the fetch and the
     * build both succeed.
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
     * Sums gross amount and quantity of every line classified income into the total row. For
     * example, lines with gross 300.00 and 200.00 give 500.00. The header and total are added
     * after the loop so the map is not changed while its values are iterated, and they replace any
     * entries under incomeheader or totalincome.
     */
    @Override
    public void addTotalLines(HashMap<String, IncomeAndExpenditureController.ReportLine> reportLineHashMap) throws Exception {
        IncomeAndExpenditureController.ReportLine incomeHeader = new IncomeAndExpenditureController.ReportLine(null, true);
        incomeHeader.setClassification("incomeheader");
        incomeHeader.setName("Income from sales of inventory");

        IncomeAndExpenditureController.ReportLine totalIncome = new IncomeAndExpenditureController.ReportLine(true);
        totalIncome.setClassification("totalincome");
        totalIncome.setSubClassification("totalincome");
        totalIncome.setName("Total income from sales of inventory");

        // Stays empty; no sub totals are built for this report.
        HashMap<String, IncomeAndExpenditureController.ReportLine> subctotals = new HashMap<String, IncomeAndExpenditureController.ReportLine>();

        for(IncomeAndExpenditureController.ReportLine rl : reportLineHashMap.values()) {
            String classification = rl.getClassification();
            if (classification == null || !classification.equals("income")) {
                continue;
            }

            // A null gross or quantity is skipped, not counted as zero.
            Double amt = rl.getGrossAsDouble();
            if(amt != null) {
                totalIncome.addAmount(amt);
            }

            Double qty = rl.getQuantityAsDouble();
            if(qty != null) {
                totalIncome.addQuantity(qty);
            }

            // All lines are added to the total under the cash_payment transaction type.
            totalIncome.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
            totalIncome.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
            totalIncome.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());

            String subc = rl.getSubClassification();
            if (subc == null || subc.isEmpty()) {
                subc = "other";
            }
        }
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("incomeheader", incomeHeader);
        reportLineHashMap.put("totalincome", totalIncome);
    }

    /**
     * Keys report lines by account identifier. A line is skipped when it has no account
     * identifier, when getAccount does not find the account, or when the account's classification
     * is not salesofinventory.
     */
    @Override
    public HashMap<String, IncomeAndExpenditureController.ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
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
                if (classificationOne == null || !classificationOne.equals("salesofinventory")) {
                    continue;
                }
                // The first line for an account sets the amount and quantity, and later lines add
                // to them, so debits of 40.00 and 60.00 on one account give 100.00.
                rl = reportLineHashMap.get(ai);
                if (rl == null) {
                    // First line for this account so create a new report line
                    rl = new IncomeAndExpenditureController.ReportLine(aa, true);
                    reportLineHashMap.put(ai, rl);
                    // Amount and quantity come from getDebitAmount and getDebitQuantity for type
                    // tt, the same calls the cost-of-goods-sold report makes.
                    rl.setAmount(tl.getDebitAmount(tt));
                    rl.setQuantity(tl.getDebitQuantity(tt));
                    rl.setClassification("income");
                    rl.setSubClassification("other");
                } else {
                    rl.addAmount(tl.getDebitAmount(tt));
                    rl.addQuantity(tl.getDebitQuantity(tt));
                }
                // Each accepted line is attached to its report line with tax deducted.
                rl.addTransactionLineDeductTax( tt, tl, null  );
            }
        }
        return reportLineHashMap;
    }

    @Override
    protected String getPdfReportName() {
        return "Income from sales of inventory";
    }

    @Override
    protected String getPdfFileName() {
        return "Income_from_sales_of_inventory_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Uses the same heading rules as the parent with the income report name: each filter appears
     * only when set, in the order division, from, to, filter, counterparty, provision, job.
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



}
