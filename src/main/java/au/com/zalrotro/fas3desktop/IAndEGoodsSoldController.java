/*
 * Builds the income report for sales-of-inventory accounts. buildReportLineHashMap walks every
 * line of every transaction and keeps only lines whose account, as returned by getAccount, has the
 * classification reference "salesofinventory". It sums their debit amount and quantity into one
 * ReportLine per account identifier, marked "income". addTotalLines then adds every "income" line
 * into one total line and puts a header next to it. gotoIncomeAndExpenditure reopens the page with
 * the last filters and this account type, and the PDF heading and file name both use the business
 * legal name.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.HashMap;
import java.util.List;

public class IAndEGoodsSoldController extends IAndECostOfGoodsSoldController {

    @Override
    public  void gotoIncomeAndExpenditure() {
        try {
            // A new map is filled from the last filter values, and each date is turned into text
            // by joining it to an empty string.
            HashMap<String,String> params=new HashMap<>();
            params.put("fromDate",""+lastFromDate);
            params.put("toDate",""+lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            // this.params holds the values this page was loaded with. When it is present, the
            // account and any non-empty transaction number are passed on, so the page that is
            // shown again keeps that selection.
            if (this.params!=null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber=this.params.get("transactionNumber");
                if (transactionNumber!=null && !transactionNumber.isEmpty()) params.put("transactionNumber",transactionNumber);
            }
            // Set on every call so the shared page shows the sales-of-inventory account set.
            params.put("accountType","salesofinventory");
            sceneController.displayPage(getFXMLPrefix()+".fxml",params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void addTotalLines(HashMap<String, ReportLine> reportLineHashMap) throws Exception {
        // The header carries no account, and only its classification and name are set.
        ReportLine incomeHeader=new ReportLine(null,true);
        incomeHeader.setClassification("incomeheader");
        incomeHeader.setName("Income from sales of inventory");
        ReportLine totalIncome=new ReportLine(true);
        totalIncome.setClassification("totalincome");
        totalIncome.setSubClassification("totalincome");
        totalIncome.setName("Total income from sales of inventory");
        HashMap<String,ReportLine> subctotals=new HashMap<>();
        // Only lines classified "income" are summed, and the header and total are not in the map
        // yet, so they are never counted. Example: two accounts with gross 100 and 250.50 and
        // quantities 2 and 3 give a total of 350.50 and a quantity of 5.
        for (ReportLine rl:reportLineHashMap.values()) {
            String classification=rl.getClassification();
            if (classification!=null && classification.equals("income")) {
                // A null gross or quantity is skipped, not added as zero.
                Double amt=rl.getGrossAsDouble();
                if (amt!=null) totalIncome.addAmount(amt);
                Double qty=rl.getQuantityAsDouble();
                if (qty!=null) totalIncome.addQuantity(qty);
                // The transaction lines of each account are copied onto the total under the type
                // "cash_payment", for all three tax treatments.
                totalIncome.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalIncome.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalIncome.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
                String subc=rl.getSubClassification();
                if (subc!=null && !subc.isEmpty()) {

                } else {
                    subc="other";
                }
            }
        }
        // The header and total are added after the loop under fixed keys. put replaces any entry
        // already held under those keys.
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("incomeheader",incomeHeader);
        reportLineHashMap.put("totalincome",totalIncome);
    }

    @Override
    public HashMap<String, ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
        // Keyed by account identifier, so all lines of one account build up in one ReportLine.
        HashMap<String, ReportLine> reportLineHashMap=new HashMap<>();
        for (Transaction transaction : transactions) {
            // The transaction type is passed to the debit getters and to the tax recording of each
            // line.
            String tt = transaction.getTransactionType();
            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                Account ta=tl.getAccount();
                String ai=null;
                if (ta!=null) ai=ta.getAccountIdentifier();
                // Lines without an account or with a blank identifier are skipped.
                if (ai==null || ai.isEmpty()) continue;
                ReportLine rl=null;
                // The classification comes from the account found by identifier, not from the
                // line's own account object, and an identifier that getAccount does not find is
                // dropped.
                Account aa=getAccount(ai);
                if (aa!=null) {
                    String classificationOne=aa.getAccountClassificationReference();
                    if (classificationOne!=null && classificationOne.equals("salesofinventory")) {
                        rl = reportLineHashMap.get(ai);
                        // The first line of an account creates and seeds its ReportLine, and later
                        // lines add to it. Example: debits of 40 and then 60 give 100.
                        if (rl == null) {
                            rl = new ReportLine(aa, true);
                            reportLineHashMap.put(ai, rl);
                            rl.setAmount(tl.getDebitAmount(tt));
                            rl.setQuantity(tl.getDebitQuantity(tt));
                            rl.setClassification("income");
                            rl.setSubClassification("other");
                        } else {
                            rl.addAmount(tl.getDebitAmount(tt));
                            rl.addQuantity(tl.getDebitQuantity(tt));
                        }
                        // Every matching line, whether first or later, is recorded with the
                        // deduct-tax treatment.
                        rl.addTransactionLineDeductTax(tt, tl, null);
                    }
                }
            }
        }
        return reportLineHashMap;
    }

    @Override
    protected String getPdfHeading() {
        return "Income from sales of inventory "+business.getBusinessLegalName();
    }

    @Override
    protected String getPdfFileName() {
        // The legal name goes through fileSafeString before it is used in the file name.
        return "Income_from_sales_of_inventory_"+sceneController.fileSafeString(business.getBusinessLegalName());
    }
}
