/*
 * Builds a payroll summary report limited to accounts whose looked-up classification is
 * "inventory", on top of a profit-and-loss base controller. loadReport fetches provision totals
 * for the chosen filters, turns them into report lines and then records those filters in the last*
 * fields. Those fields later feed the navigation parameters and the PDF heading.
 * buildReportLineHashMap groups transaction lines by inventory account and tags each line "asset",
 * and addTotalLines sums the "asset" lines into a net total beneath a header line.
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
 * Shows a payroll summary of inventory account movements.
 * <p>
 */
public class PayrollSummaryInventoryController extends ProfitAndLossController {
    @Override
    protected String getFXMLPrefix() {
        return "PayrollSummary";
    }

    /**
     * Copies the remembered filters into page parameters and opens the page named by
     * getFXMLPrefix(); a null date is concatenated as the text "null".
     */
    public void gotoIncomeAndExpenditure() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("fromDate", "" + lastFromDate);
            params.put("toDate", "" + lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("divisionIdentifier", lastDivisionIdentifier);
            params.put("jobIdentifier", lastJobIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            // accountIdentifier is copied even when null, but transactionNumber is only passed on
            // when it is non-empty.
            if (this.params != null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber = this.params.get("transactionNumber");
                if (transactionNumber != null && !transactionNumber.isEmpty()) {
                    params.put("transactionNumber", transactionNumber);
                }
            }
            // Set last, so it replaces any accountType value already in the map.
            params.put("accountType", "cogs");
            sceneController.displayPage(getFXMLPrefix() + ".fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void loadReport(String filterText,
                              LocalDate fromDate,
                              LocalDate toDate,
                              String counterpartyIdentifier,
                              String provisionIdentifier,
                              String divisionIdentifier,
                              String jobIdentifier) throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        List<Transaction> summaryTransaction = zalrotroAPI.getAccountProvisionTotals(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        // reportLines is assigned before the filters are recorded, so if the API call or the build
        // throws, the last* fields keep the previous run's values.
        reportLines = buildReportLines(summaryTransaction);
        lastSearchTextStr = filterText;
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCounterpartyIdentifier = counterpartyIdentifier;
        lastProvisionIdentifier = provisionIdentifier;
        lastJobIdentifier = jobIdentifier;
        lastDivisionIdentifier = divisionIdentifier;
    }

    @Override
    public void addTotalLines(HashMap<String, IncomeAndExpenditureController.ReportLine> reportLineHashMap) throws Exception {
        // Each call replaces whatever entries already sit under the keys "assetheader" and
        // "totalasset".
        IncomeAndExpenditureController.ReportLine assetHeader = new IncomeAndExpenditureController.ReportLine(null, true);
        assetHeader.setClassification("assetheader");
        assetHeader.setName("Asset increase/(decrease)");
        IncomeAndExpenditureController.ReportLine totalAsset = new IncomeAndExpenditureController.ReportLine(true);
        totalAsset.setClassification("totalasset");
        totalAsset.setSubClassification("totalasset");
        totalAsset.setName("Net asset increase/(decrease)");
        totalAsset.setDisplayProvisionAmounts(false);
        // Nothing is ever put into this map, so the putAll below adds no lines.
        HashMap<String, IncomeAndExpenditureController.ReportLine> subctotals = new HashMap<>();
        // Sum every asset line into the net asset total.
        for (IncomeAndExpenditureController.ReportLine rl : reportLineHashMap.values()) {
            String classification = rl.getClassification();
            if (classification != null) {
                // Only lines tagged "asset" by buildReportLineHashMap are counted, and null
                // amounts or quantities are skipped; for example, asset lines with gross 100 and
                // -40 give a net total of 60.
                if (classification.equals("asset")) {
                    Double amt = rl.getGrossAsDouble();
                    if (amt != null) {
                        totalAsset.addAmount(amt);
                    }
                    Double qty = rl.getQuantityAsDouble();
                    if (qty != null) {
                        totalAsset.addQuantity(qty);
                    }
                    // The source transaction lines are merged under the key "cash_payment"
                    // whatever their original transaction type.
                    totalAsset.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                    totalAsset.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                    totalAsset.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
                }
            }
        }
        // Display the new report lines by adding them to reportLineHashMap.
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("assetheader", assetHeader);
        reportLineHashMap.put("totalasset", totalAsset);
    }

    /**
     * Builds one report line per inventory account from the debit side of the transaction lines.
     * @param transactions  Report transactions
     * @return Hashmap of report lines.
     * @throws Exception
     */
    @Override
    public HashMap<String, IncomeAndExpenditureController.ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
        // Keys are account identifiers, so every transaction line for the same inventory account
        // accumulates into one report line.
        HashMap<String, IncomeAndExpenditureController.ReportLine> reportLineHashMap = new HashMap<>();
        for (Transaction transaction : transactions) {
            String tt = transaction.getTransactionType();
            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                Account ta = tl.getAccount();
                // Lines with no account or with an empty identifier are skipped.
                String ai = null;
                if (ta != null) {
                    ai = ta.getAccountIdentifier();
                }
                if (ai != null && !ai.isEmpty()) {
                    IncomeAndExpenditureController.ReportLine rl = null;
                    // The classification comes from the account returned by getAccount, not from
                    // the account object held on the transaction line.
                    Account aa = getAccount(ai);
                    if (aa != null) {
                        String classificationOne = aa.getAccountClassificationReference();
                        if (classificationOne != null) {
                            if (classificationOne.equals("inventory")) {
                                rl = reportLineHashMap.get(ai);
                                // The first line for an account sets the amount and quantity and
                                // the later lines add to them; for example, debits of 50 and 30 to
                                // one account give an amount of 80. Debit values depend on the
                                // transaction type tt.
                                if (rl == null) {
                                    rl = new IncomeAndExpenditureController.ReportLine(aa, true);
                                    reportLineHashMap.put(ai, rl);
                                    rl.setAmount(tl.getDebitAmount(tt));
                                    rl.setQuantity(tl.getDebitQuantity(tt));
                                    rl.setClassification("asset");
                                } else {
                                    rl.addAmount(tl.getDebitAmount(tt));
                                    rl.addQuantity(tl.getDebitQuantity(tt));
                                }
                                // Every matching line is kept on the report line with its
                                // transaction type, including the first.
                                rl.addTransactionLineDeductTax(tt, tl, null);
                            }
                        }
                    }
                }
            }
        }
        return reportLineHashMap;
    }

    protected String getPdfReportName() {
        return "Payroll summary inventory";
    }

    @Override
    protected String getPdfFileName() {
        // The legal name is passed through fileSafeString before it is appended to the fixed
        // prefix.
        return "Payroll_summary_inventory_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    @Override
    public boolean searchForTextBack(String searchTextStr) {
        // Backward search behaves exactly like forward search.
        return searchForText(searchTextStr);
    }

    @Override
    public boolean searchForText(String searchTextStr) {
        // The search text is not used; after updateReportUser, the method returns true only when
        // the loaded data holds at least one transaction.
        updateReportUser();
        if (zalrotroTrnXBRL == null) {
            return false;
        } else {
            ArrayList<Transaction> ts = zalrotroTrnXBRL.getTransactionArrayList();
            if (ts == null || ts.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected String getPdfHeading() {
        // Parts are appended in a fixed order, and each one only when its remembered filter is
        // set, so a report with only a start date reads "<name> <legal name>, from: <date>".
        String result = getPdfReportName() + " " + business.getBusinessLegalName();
        if (lastDivisionIdentifier != null && !lastDivisionIdentifier.isEmpty()) {
            result += ", division: " + getDivisionNameOrId(lastDivisionIdentifier);
        }
        if (lastFromDate != null) {
            result += ", from: " + displayDateFormatter.format(lastFromDate);
        }
        if (lastToDate != null) {
            result += ", to: " + displayDateFormatter.format(lastToDate);
        }
        if (lastSearchTextStr != null && !lastSearchTextStr.isEmpty()) {
            result += ", filter: " + lastSearchTextStr;
        }
        if (lastCounterpartyIdentifier != null && !lastCounterpartyIdentifier.isEmpty()) {
            result += ", counterparty: " + getCounterpartyAnyNameOrId(lastCounterpartyIdentifier);
        }
        if (lastProvisionIdentifier != null && !lastProvisionIdentifier.isEmpty()) {
            result += ", provision: " + getProvisionNameOrId(lastProvisionIdentifier);
        }
        if (lastJobIdentifier != null && !lastJobIdentifier.isEmpty()) {
            result += ", job: " + getJobNameOrId(lastJobIdentifier);
        }
        return result;
    }

}
