/*
 * Builds an inventory movement report. buildReportLineHashMap walks every transaction line and
 * keeps only lines whose account, as returned by getAccount, has the classification reference
 * "inventory". It sums their debit amount and quantity into one ReportLine per account identifier,
 * marked "asset". addTotalLines adds every "asset" line into a net total line, with provision
 * amounts switched off for display, and places a header beside it. gotoIncomeAndExpenditure
 * reopens the page with the last filters and the account type "inventory".
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.util.HashMap;
import java.util.List;

public class IAndEInventoryController extends IAndECostOfGoodsSoldController {

    @Override
    public  void gotoIncomeAndExpenditure() {
        try {
            // Dates become text by joining them to an empty string, and the other filters are
            // copied as they are.
            HashMap<String,String> params=new HashMap<>();
            params.put("fromDate",""+lastFromDate);
            params.put("toDate",""+lastToDate);
            params.put("counterpartyIdentifier", lastCounterpartyIdentifier);
            params.put("filterProvisionIdentifier", lastProvisionIdentifier);
            params.put("searchText", lastSearchTextStr);
            // When the load parameters exist, the account and any non-empty transaction number
            // carry over to the page that is shown again.
            if (this.params!=null) {
                params.put("accountIdentifier", this.params.get("accountIdentifier"));
                String transactionNumber=this.params.get("transactionNumber");
                if (transactionNumber!=null && !transactionNumber.isEmpty()) params.put("transactionNumber",transactionNumber);
            }
            // Set on every call so the shared page lists inventory accounts.
            params.put("accountType","inventory");
            sceneController.displayPage(getFXMLPrefix()+".fxml",params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void addTotalLines(HashMap<String, ReportLine> reportLineHashMap) throws Exception {
        ReportLine assetHeader = new ReportLine(null, true);
        assetHeader.setClassification("assetheader");
        assetHeader.setName("Asset increase/(decrease)");
        // The net total sums the signed debit amounts of all inventory accounts, so decreases and
        // increases offset each other.
        ReportLine totalAsset = new ReportLine(true);
        totalAsset.setClassification("totalasset");
        totalAsset.setSubClassification("totalasset");
        totalAsset.setName("Net asset increase/(decrease)");
        // Provision amounts are hidden only on the total. The account lines keep their default
        // setting.
        totalAsset.setDisplayProvisionAmounts(false);
        HashMap<String, ReportLine> subctotals = new HashMap<>();
        // Only lines classified "asset" are counted, and the header and total are added after the
        // loop, so they are never summed into themselves. Example: gross values of 500 and -120
        // give a net of 380.
        for (ReportLine rl : reportLineHashMap.values()) {
            String classification = rl.getClassification();
            if (classification != null && classification.equals("asset")) {
                // A null gross or quantity is skipped, not counted as zero.
                Double amt = rl.getGrossAsDouble();
                if (amt != null) totalAsset.addAmount(amt);
                Double qty = rl.getQuantityAsDouble();
                if (qty != null) totalAsset.addQuantity(qty);
                // The tax-treated transaction lines are copied onto the total under the type
                // "cash_payment".
                totalAsset.addTransactionLinesDeductTax("cash_payment", rl.getTransactionLinesDeductTax());
                totalAsset.addTransactionLinesAddTax("cash_payment", rl.getTransactionLinesAddTax());
                totalAsset.addTransactionLinesIgnoreTax("cash_payment", rl.getTransactionLinesIgnoreTax());
            }
        }
        // The header and total go in under fixed keys, and put replaces any earlier entry under
        // the same key.
        reportLineHashMap.putAll(subctotals);
        reportLineHashMap.put("assetheader",assetHeader);
        reportLineHashMap.put("totalasset",totalAsset);

    }

    @Override
    public HashMap<String, ReportLine> buildReportLineHashMap(List<Transaction> transactions) throws Exception {
        // One ReportLine per account identifier.
        HashMap<String, ReportLine> reportLineHashMap=new HashMap<>();
        for (Transaction transaction : transactions) {
            String tt = transaction.getTransactionType();
            for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
                TransactionLine tl = transaction.getTransactionLine(i);
                Account ta=tl.getAccount();
                String ai=null;
                if (ta!=null) ai=ta.getAccountIdentifier();
                // Lines with no account or a blank identifier are skipped.
                if (ai==null || ai.isEmpty()) continue;
                ReportLine rl=null;
                // The classification is taken from the account found by identifier, and an
                // identifier that getAccount does not find is ignored.
                Account aa=getAccount(ai);
                if (aa!=null) {
                    String classificationOne=aa.getAccountClassificationReference();
                    if (classificationOne!=null && classificationOne.equals("inventory")) {
                        rl = reportLineHashMap.get(ai);
                        // The first line of an account seeds the amount and quantity and sets the
                        // class "asset". Later lines only add. Unlike the income report, no
                        // subclassification is set.
                        if (rl == null) {
                            rl = new ReportLine(aa, true);
                            reportLineHashMap.put(ai, rl);
                            rl.setAmount(tl.getDebitAmount(tt));
                            rl.setQuantity(tl.getDebitQuantity(tt));
                            rl.setClassification("asset");
                        } else {
                            rl.addAmount(tl.getDebitAmount(tt));
                            rl.addQuantity(tl.getDebitQuantity(tt));
                        }
                        // Each matching line is recorded with the deduct-tax treatment, using the
                        // transaction type.
                        rl.addTransactionLineDeductTax(tt, tl, null);
                    }
                }
            }
        }
        return reportLineHashMap;
    }

    @Override
    protected String getPdfHeading() {
        return "Inventory "+business.getBusinessLegalName();
    }

    @Override
    protected String getPdfFileName() {
        // The legal name passes through fileSafeString before it is used in the file name.
        return "Inventory_"+sceneController.fileSafeString(business.getBusinessLegalName());
    }
}
