/*
 * Extends the generic pay slip batch editor for STP2 batches. It rebuilds a payee's financial-year
 * and month-to-date figures from posted transactions, returns to the STP2 batch page, supplies
 * STP2 as the new batch type and validates the built pay event on save. The rebuild reads
 * counterparty, date and batch from the pay slip controller. It fetches transactions, provisions
 * and accounts through the scene controller's API, sums lines into maps keyed by income type,
 * classification and country, and pushes the results back. Inherited last-seen keys make repeat
 * calls with unchanged inputs do nothing. The save override validates only after the parent has
 * built the XBRL.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003RemunerationPAYGW;
import au.com.zalrotro.trn.PEE0003UnusedAnnualOrLongServiceLeavePayment;
import au.com.zalrotro.trn.PEE0004Allowance;
import au.com.zalrotro.trn.PEE0004LumpSum;
import au.com.zalrotro.trn.PEE0004PayrollPeriod;
import au.com.zalrotro.trn.PEE0004Remuneration;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.fxml.FXML;

/**
 * Pay slip batch editor for STP2 batches. It overrides the year-to-date calculation, navigation to
 * the batch page, the new batch type and the checks made before a save.
 */
public class BatchPaySlipEditSTP2Controller extends BatchPaySlipEditController {

    /**
     * Does nothing beyond the parent constructor, so any exception thrown by the parent's setup
     * reaches whoever creates this controller.
     */
    public BatchPaySlipEditSTP2Controller() throws Exception {
        super();
    }

    /**
     * Rebuilds year-to-date and month-to-date totals for the pay slip's counterparty from posted
     * back-end transactions. It runs from the start of the financial year to the payment date,
     * leaving out the slip's own transaction. Results are cached per counterparty, date and
     * transaction number.
     */
    @Override
    public void calculateCounterpartyYTDTotals(boolean doupdate) {

        // this counterparty
        String thisCounterpartyIdentifier = null;

        // this transaction date
        String thisTransactionDate = null;

        // The counterparty identifier and date string read here are the cache keys compared with
        // the inherited last-seen values further down. The date string, not the LocalDate, is what
        // decides a cache hit, so two dates that print differently count as different keys.
        thisCounterpartyIdentifier = paySlipController.getCounterpartyIdentifier();
        thisTransactionDate = paySlipController.getTransactionDateString();
        // This LocalDate is only passed to the year-to-date fetch. The payment date that bounds
        // the financial-year window is read again from the pay slip controller further down, and
        // that second read is the one that must be non-null for totals to be rebuilt.
        LocalDate thisTransactionDateDate = paySlipController.getTransactionLocalDate();

        // The API is taken from the scene controller on every call rather than held by this class,
        // so a scene without an API makes this method a no-op.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        // Without an API, counterparty or date, nothing is recomputed and the cache keys stay as
        // they were.
        if (zalrotroAPI == null || thisCounterpartyIdentifier == null || thisTransactionDate == null) {
            // Returning here also skips the counterparty refresh. The four income type and country
            // fallbacks therefore keep the previous payee's values until a call with an API,
            // counterparty and date gets past this check.
            return;
        }

        // Null when the transaction field has not been set. It then forms a distinct null cache
        // state, and no posted transaction is left out as the slip's own, because the exclusion
        // test below only compares against a non-null number.
        String thisTransactionNumber = null;
        if (transaction != null) {
            thisTransactionNumber = transaction.getTransactionNumber();
        }

        // Every failure inside is passed to handleError, including a date parse error or a null
        // transaction list from the API being iterated. Any fields already changed by then, such
        // as the cache keys or the fallbacks, stay changed.
        try {

            // Counterparty defaults are refreshed before the cache check so the income type and
            // country fallbacks used below belong to the current counterparty. They are refetched
            // only when the counterparty changes.
            if (lastCounterpartyIdentifier == null || !thisCounterpartyIdentifier.equals(lastCounterpartyIdentifier)) {

                // There is one API call per counterparty change. When it returns null, or a
                // transaction without a counterparty, all four fallbacks are cleared so values
                // from an earlier payee cannot leak into this payee's total keys or country codes.
                Transaction ct = zalrotroAPI.getCounterpartyTransaction(thisCounterpartyIdentifier);
                if (ct == null) {
                    counterpartyIncomeTypeDefault = null;
                    counterpartyIncomeTypeOverride = null;
                    counterpartyCountryDefault = null;
                    counterpartyCountryOverride = null;
                } else {
                    Counterparty c = ct.getCounterparty();
                    if (c == null) {
                        counterpartyIncomeTypeDefault = null;
                        counterpartyIncomeTypeOverride = null;
                        counterpartyCountryDefault = null;
                        counterpartyCountryOverride = null;
                    } else {
                        // The income type default and override are passed to getNewKey and
                        // getEtpIncomeType for every provision line below. The country default
                        // fills blank provision countries.
                        counterpartyIncomeTypeDefault = c.getCounterpartyIncomeTypeDefault();
                        counterpartyIncomeTypeOverride = c.getCounterpartyIncomeTypeOverride();
                        counterpartyCountryDefault = c.getCounterpartyCountryDefault();
                        counterpartyCountryOverride = c.getCounterpartyCountryOverride();
                    }
                }
                // The pay slip controller is given the counterparty transaction even when it is
                // null, so its own counterparty details are refreshed on the same counterparty
                // change that reset the fallbacks.
                paySlipController.updateCounterpartyDetails(ct);
            }

            // if we already have the YTD totals then don't do anything
            if (lastCounterpartyIdentifier != null && thisCounterpartyIdentifier.equals(lastCounterpartyIdentifier)
                    && lastTransactionDate != null && thisTransactionDate.equals(lastTransactionDate)
                    && ((thisTransactionNumber == null && lastTransactionNumber == null)
                    || (thisTransactionNumber != null && thisTransactionNumber.equals(lastTransactionNumber)))) {
                // A cache hit returns before anything is pushed to the pay slip controller, so
                // doupdate has no effect on this path. For example, two calls for the same payee
                // and date with a null transaction number, the second with doupdate true, leave
                // the display exactly as the first call set it.
                return;
            }
            // These keys are recorded before the fetches below, so if any fetch returns null or
            // throws, a second call with the same counterparty, date and transaction number stops
            // at the check above and computes nothing until one of the three changes.
            lastCounterpartyIdentifier = thisCounterpartyIdentifier;
            lastTransactionDate = thisTransactionDate;
            lastTransactionNumber = thisTransactionNumber;
            // The list stays null if any early return below is taken or the payment date is null.
            // It becomes a list only when totals are actually rebuilt.
            counterpartyYTDTransactions = null;

            // get the list of YTD transactions from back end
            lastYTDTrnXBRL = zalrotroAPI.getYTDTransactionsByCounterparty(thisCounterpartyIdentifier, thisTransactionDateDate);
            // Each early return leaves the pay slip's displayed totals unchanged.
            if (lastYTDTrnXBRL == null) {
                return;
            }
            // Provisions and accounts are resolved against whole-ledger XBRL documents fetched on
            // each rebuild. Every transaction line below looks up its provision and account
            // identifiers in these two, not in the year-to-date document.
            ZalrotroTrnXBRL provisionTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLProvision();
            if (provisionTrnXBRL == null) {
                return;
            }
            ZalrotroTrnXBRL accountTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLAccount();
            if (accountTrnXBRL == null) {
                return;
            }
            // Narrows the year-to-date document to this counterparty's transactions. The loop
            // below iterates this list directly, so a null list would throw inside the try and go
            // to handleError after the cache keys were already recorded.
            ArrayList<Transaction> allCT = lastYTDTrnXBRL.getTransactionArrayListByCounterparty(thisCounterpartyIdentifier);

            // start of the FY
            LocalDate paymentDate = paySlipController.getTransactionLocalDate();
            // A null payment date skips the whole rebuild, but the cache keys were already
            // recorded above, so a repeat call with the same three inputs will not try again.
            if (paymentDate != null) {

                int startYear = paymentDate.getYear();
                // January to June belong to the financial year that began the previous July. A
                // payment in March of year Y starts the year on 1 July of Y-1, while a payment in
                // July of Y starts it on 1 July of Y.
                if (paymentDate.getMonthValue() < 7) {
                    startYear--;
                }
                // The parse expects a four-digit year, so years outside 1000 to 9999 throw here
                // and reach the handler below.
                LocalDate startOfFYDate = LocalDate.parse(startYear + "-07-01");
                // Month-to-date figures cover the first of the payment month through the payment
                // date.
                LocalDate startOfMonthDate = paymentDate.withDayOfMonth(1);

                // running YTD and MTD totals
                Double ytdOTEAmount = 0.0;
                // Every figure starts at zero on each rebuild. The pushed totals therefore
                // describe only the transactions that pass the filters on this pass, never an
                // accumulation over earlier calls.
                Double mtdOTEAmount = 0.0;
                Double mtdSGCSuperAmount = 0.0;
                Double mtdAwardSuperAmount = 0.0;
                Double ytdSGCSuperAmount = 0.0;
                Double ytdAwardSuperAmount = 0.0;
                // Keyed by the getNewKey string built from the raw income type, the two
                // counterparty income type fallbacks, a gross or tax classification and the
                // country code. Gross line amounts are added and tax provision amounts subtracted
                // under whichever key each line produces.
                HashMap<String, Double> totals = new HashMap<String, Double>();
                // Holds only lines classified under the two Other allowance classifications, on
                // either the gross or the tax side, keyed by allowance name rather than by the
                // getNewKey string.
                HashMap<String, Double> otherAllowancesTotals = new HashMap<String, Double>();
                // Keyed as the transaction date string, an underscore, the raw income type, an
                // underscore and the ETP code letter. For example, a line whose date string is S,
                // with raw income type X and code B, lands under S_X_B.
                HashMap<String, PaySlipEditFormController.ETPValues> etpValuesList = new HashMap<String, PaySlipEditFormController.ETPValues>();
                // Keyed as the lump sum E total key, a comma and the STP additional info year. The
                // same classification split across two years therefore yields two entries, each
                // with its own amount.
                HashMap<String, PEE0004PaySlipEditFormController.LumpSumEValues> ytdLumpSumETotals = new HashMap<>();
                // Both stay null unless a transaction supplies them, and null is what gets pushed
                // to the pay slip controller in that case.
                String lumpSumACode = null;
                String whmCountryCode = null;
                // Created only now that a payment date is known. It is filled in source list order
                // and replaces whatever list an earlier call left, so readers never see a mix of
                // two rebuilds.
                counterpartyYTDTransactions = new ArrayList<>();

                // go through and add each transaction to the totals
                for (Transaction t : allCT) {
                    // The status must equal the lowercase string posted exactly. Any other status,
                    // or a missing one, leaves the transaction out of the list and out of every
                    // total.
                    String status = t.getTransactionStatus();
                    if (status != null && status.equals("posted")) {
                        // The pay slip's own saved transaction is left out of its year-to-date
                        // figures. A new slip has no number, so nothing is left out.
                        if (thisTransactionNumber == null || !thisTransactionNumber.equals(t.getTransactionNumber())) {
                            // The date string feeds the ETP map keys and the stored ETP dates,
                            // while the parsed date decides the window. A null parsed date fails
                            // the window check below, so that transaction is skipped entirely.
                            String tDateString = t.getTransactionDate();
                            LocalDate tDate = t.getTransactionDateAsDate();
                            // The range is inclusive at both ends: from 1 July through the payment
                            // date.
                            if (tDate != null && !tDate.isBefore(startOfFYDate) && !tDate.isAfter(paymentDate)) {

                                // transactions on the payment date are skipped if their batch has no comment, or if
                                // the batch is not lodge complete and its comment sorts after this pay slip's batch
                                if (tDate.equals(paymentDate)) {
                                    // Transactions dated before the payment date need no batch
                                    // lookup. Only same-day transactions go through the batch
                                    // checks, and any missing batch identifier, batch transaction
                                    // or comment drops the transaction from the totals.
                                    String tBatchIdentifier = t.getBatchIdentifier();
                                    if (tBatchIdentifier == null) {
                                        continue;
                                    }
                                    // Each same-day transaction costs at least one API call here.
                                    // It costs two when its batch is not lodge complete and this
                                    // slip's batch has an identifier, so payees with many same-day
                                    // transactions make many calls.
                                    Transaction tBatchTransaction = zalrotroAPI.getBatchTransaction(tBatchIdentifier);
                                    if (tBatchTransaction == null) {
                                        continue;
                                    }
                                    String tBatchComment = tBatchTransaction.getBatchComment();
                                    if (tBatchComment == null || tBatchComment.isEmpty()) {
                                        continue;
                                    }
                                    String tStatus = tBatchTransaction.getBatchStatus();
                                    // Batches that are lodge complete skip the comment ordering
                                    // test, so their same-day transactions always count once their
                                    // batch has a non-empty comment.
                                    if (tStatus == null || !tStatus.equals("lodge_complete")) {
                                        // The pay slip's batch comes from the pay slip controller,
                                        // not from this controller's batchIdentifier field, and
                                        // only its identifier is used before the batch is fetched
                                        // again.
                                        Transaction paySlipBatchTransaction = paySlipController.getBatchTransaction();
                                        if (paySlipBatchTransaction != null) {
                                            String paySlipBatchIdentifier = paySlipBatchTransaction.getBatchIdentifier();
                                            if (paySlipBatchIdentifier != null && !paySlipBatchIdentifier.isEmpty()) {
                                                // This pay slip's batch is fetched again by
                                                // identifier for each same-day transaction, so the
                                                // comment compared is the one the API returns, not
                                                // the one held by the controller.
                                                paySlipBatchTransaction = zalrotroAPI.getBatchTransaction(paySlipBatchIdentifier);
                                                if (paySlipBatchTransaction != null) {
                                                    String psBatchComment = paySlipBatchTransaction.getBatchComment();
                                                    if (psBatchComment != null && !psBatchComment.isEmpty()) {
                                                        // Only a comment that sorts strictly after this pay
                                                        // slip's batch comment excludes the transaction.
                                                        // Equal comments are included, and so is every
                                                        // transaction whose batch is not lodge complete when
                                                        // this slip's batch, its identifier or its comment
                                                        // is unavailable.
                                                        if (ZalrotroAPI.naturalCompare(tBatchComment, psBatchComment) > 0) {
                                                            // The skip happens before the transaction is added
                                                            // to counterpartyYTDTransactions, so an excluded
                                                            // same-day transaction contributes to neither the
                                                            // list nor any figure, including OTE and super.
                                                            continue;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The list holds exactly the transactions that passed every filter
                                // above, added before their lines are read.
                                counterpartyYTDTransactions.add(t);

                                // Reset for each transaction. It records whether any line carried
                                // a gross lump sum A, AR, AT, B, D, E or W classification, and it
                                // decides whether this transaction's pay event is read for the
                                // lump sum A code.
                                boolean hasLumpSum = false;
                                // Lines are read by index in stored order. That order matters only
                                // for first-wins values: the WHM country, the country and income
                                // type of a lump sum E group, and the code, date and income type
                                // of an ETP entry.
                                int lineCount = t.getTransactionLineCount();
                                for (int i = 0; i < lineCount; i++) {
                                    TransactionLine tl = t.getTransactionLine(i);
                                    // Either amount can be null. The gross side and the OTE side
                                    // need the line amount, and the tax side needs the provision
                                    // amount, so one null leaves the other sides working.
                                    Double amount = tl.getAmountAsDouble();
                                    Double provisionAmount = tl.getProvisionAmountAsDouble();
                                    // A line without a provision skips both classification blocks,
                                    // but it still reaches the account check below and can add to
                                    // OTE.
                                    Provision p = tl.getProvision();
                                    if (p != null) {
                                        String pi = p.getProvisionIdentifier();
                                        // A provision identifier that the provision document
                                        // cannot resolve also skips both classification blocks for
                                        // this line, with no error reported.
                                        Transaction provisionTransaction = provisionTrnXBRL.getProvisionTransaction(pi);
                                        if (provisionTransaction != null) {
                                            String incomeType = provisionTransaction.getProvisionIncomeType();
                                            // The map keys below use the raw income type, while
                                            // the stored ETP and lump sum E values use the
                                            // defaulted one. So two provisions whose raw types
                                            // differ but default to the same type still produce
                                            // separate entries. A null raw type appears as "null"
                                            // in the key string.
                                            String defaultedIncomeType = PEE0004PaySlipEditFormController.getEtpIncomeType(incomeType, counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride);
                                            // The country chosen here goes into both the gross and
                                            // tax keys for this line, so a filled-in default moves
                                            // both amounts into the same country bucket.
                                            String countryCode = provisionTransaction.getProvisionCountryCode();
                                            // Only the counterparty default country fills a blank
                                            // provision country. The override is not consulted
                                            // here, although both income type values go into the
                                            // key.
                                            if ((countryCode == null || countryCode.isEmpty()) &&
                                                    counterpartyCountryDefault != null && !counterpartyCountryDefault.isEmpty()) {
                                                countryCode = counterpartyCountryDefault;
                                            }

                                            String grossPSClassification = provisionTransaction.getProvisionGrossPSClassification();
                                            // Gross classification uses the line amount and needs
                                            // it non-null. The tax block below uses the provision
                                            // amount and needs that non-null, so a line can
                                            // contribute to one side and not the other.
                                            if (grossPSClassification != null && amount != null) {
                                                // The key depends on the classification, so a
                                                // provision whose gross and tax classifications
                                                // differ writes to two different entries. For
                                                // example, gross 1000 under one classification and
                                                // provision amount 300 under a different tax one
                                                // give +1000 and -300 under separate keys.
                                                String totalkey = PEE0004PaySlipEditFormController.getNewKey(incomeType,
                                                        counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride,
                                                        grossPSClassification, countryCode);
                                                Double total = totals.get(totalkey);
                                                if (total == null) {
                                                    total = 0.0;
                                                }
                                                // Amounts are added with their stored sign, so a
                                                // negative line amount reduces the total under its
                                                // key.
                                                total += amount;
                                                // Only a blank or "NA" classification whose total
                                                // nets to exactly zero is dropped. Other
                                                // classifications keep zero entries. The comparison
                                                // is exact, so rounding residue such as 1e-17 keeps
                                                // the entry.
                                                if ((grossPSClassification == null || grossPSClassification.isEmpty() || grossPSClassification.equals("NA")) && total == 0.0) {
                                                    // Because the entry is removed rather than stored as
                                                    // zero, a blank or NA classification that nets out
                                                    // is absent from the map the pay slip receives. For
                                                    // example, +200 then -200 under NA removes the key,
                                                    // and a later +50 recreates it at 50.
                                                    totals.remove(totalkey);
                                                } else {
                                                    totals.put(totalkey, total);
                                                }
                                                // The WHM country code is taken from the first WHM
                                                // gross line, in transaction order, whose country is
                                                // non-empty. A blank one is replaced by a later
                                                // non-blank one.
                                                if (incomeType != null && incomeType.equals("WHM") && (whmCountryCode == null || whmCountryCode.isEmpty())) {
                                                    // The value copied is the line's country after the
                                                    // counterparty default fallback. It is taken from
                                                    // gross lines only, since tax lines never reach this
                                                    // assignment.
                                                    whmCountryCode = countryCode;
                                                }
                                                // These allowance branches, and the ETP and lump sum
                                                // branches after them, run in addition to the totals
                                                // entry already made for the same key. Their amounts
                                                // therefore appear both in totals and in the
                                                // specialised map.
                                                if (grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other") ||
                                                        grossPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                                                    String key = provisionTransaction.getProvisionSTPAdditionalInfo();
                                                    // The allowance bucket is the STP additional info,
                                                    // then the description, then the literal "null", so
                                                    // all unnamed allowances share one bucket. The tax
                                                    // side below builds its key the same way, so the
                                                    // gross and tax amounts net in the same bucket.
                                                    if (key == null || key.isEmpty()) {
                                                        key = provisionTransaction.getProvisionDescription();
                                                    }
                                                    if (key == null || key.isEmpty()) {
                                                        key = "null";
                                                    }
                                                    // Unlike the main totals, a bucket that nets to zero
                                                    // stays in this map. For example, gross 80 and then
                                                    // tax provision amount 80 under the same name leave
                                                    // that bucket present at 0.0.
                                                    Double allowanceTotal = otherAllowancesTotals.get(key);
                                                    if (allowanceTotal == null) {
                                                        allowanceTotal = 0.0;
                                                    }
                                                    allowanceTotal += amount;
                                                    otherAllowancesTotals.put(key, allowanceTotal);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_B")) {
                                                    // There is one ETPValues per transaction date, raw
                                                    // income type and ETP code. Tax-free, taxable and
                                                    // PAYG lines with the same code share it. Code, date
                                                    // and income type are set only when the entry is
                                                    // first created.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_B");
                                                    // For example, a tax-free B line of 300 and a
                                                    // taxable B line of 700 with the same date string
                                                    // and raw income type share one entry, which ends
                                                    // with components 300 and 700.
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_B", etpValues);
                                                        etpValues.setCode("B");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // Each call adds to the running tax-free component
                                                    // and nothing resets it, so a second tax-free B line
                                                    // on the same date and raw income type raises the
                                                    // same entry.
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_D")) {
                                                    // The D entry is separate from the B entry even on
                                                    // the same date and raw income type, because the
                                                    // code letter ends the key.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_D");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_D", etpValues);
                                                        etpValues.setCode("D");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_N")) {
                                                    // Code N, like every code, must use the same suffix
                                                    // here as in its taxable and PAYG blocks further
                                                    // down. Otherwise the three parts of one payment
                                                    // would land in separate entries.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_N");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_N", etpValues);
                                                        etpValues.setCode("N");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_O")) {
                                                    // Code O follows the same find-or-create pattern, so
                                                    // the entry's date string is the transaction's own
                                                    // rather than the payment date.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_O");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_O", etpValues);
                                                        etpValues.setCode("O");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_P")) {
                                                    // Code P entries from different transaction dates in
                                                    // the year stay separate, since the date string
                                                    // leads the key.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_P");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_P", etpValues);
                                                        etpValues.setCode("P");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_R")) {
                                                    // Code R lines under two raw income types produce
                                                    // two entries, even when both resolve to the same
                                                    // defaulted type.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_R");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_R", etpValues);
                                                        etpValues.setCode("R");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_S")) {
                                                    // For code S, the tax-free amount is added whether
                                                    // positive or negative, with no netting against
                                                    // other codes.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_S");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_S", etpValues);
                                                        etpValues.setCode("S");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Tax_Free_Component_T")) {
                                                    // Code T ends the tax-free chain. A gross
                                                    // classification matching none of these branches
                                                    // adds only to totals.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_T");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_T", etpValues);
                                                        etpValues.setCode("T");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Tax_Free_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_B")) {
                                                    // The taxable blocks reuse the tax-free keys, so
                                                    // whichever classification is met first creates the
                                                    // entry and fixes its code, date and defaulted
                                                    // income type.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_B");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_B", etpValues);
                                                        etpValues.setCode("B");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // Only the taxable component is added to. The shared
                                                    // entry's tax-free component is left as it was.
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_D")) {
                                                    // Code D taxable amounts join any D tax-free or PAYG
                                                    // amounts from the same date and raw income type.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_D");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_D", etpValues);
                                                        etpValues.setCode("D");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_N")) {
                                                    // Code N taxable lines create the entry when no
                                                    // tax-free N line came first on that date and raw
                                                    // income type.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_N");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_N", etpValues);
                                                        etpValues.setCode("N");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_O")) {
                                                    // Code O taxable amounts accumulate across every
                                                    // posted line with the same key in the year's
                                                    // transactions.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_O");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_O", etpValues);
                                                        etpValues.setCode("O");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_P")) {
                                                    // Code P taxable amounts are kept apart from code O
                                                    // on the same date, because the suffix differs.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_P");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_P", etpValues);
                                                        etpValues.setCode("P");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_R")) {
                                                    // Code R taxable amounts use the line amount, not
                                                    // the provision amount, like the other gross
                                                    // branches.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_R");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_R", etpValues);
                                                        etpValues.setCode("R");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_S")) {
                                                    // Code S taxable lines from a transaction dated on
                                                    // the payment date reach here only after passing the
                                                    // batch ordering checks above.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_S");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_S", etpValues);
                                                        etpValues.setCode("S");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Superannuation_Employment_Termination_Taxable_Component_T")) {
                                                    // Code T taxable lines complete the taxable chain,
                                                    // and the same key pattern is repeated below for
                                                    // PAYG.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_T");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_T", etpValues);
                                                        etpValues.setCode("T");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addSuperannuation_Employment_Termination_Taxable_Component(amount);
                                                } else if (grossPSClassification.equals("Lump_Sum_E")) {
                                                    // Lump sum E is grouped per total key and year, with
                                                    // the year read from STP additional info. A missing
                                                    // year gives a key ending ",null". Country and
                                                    // income type come from the first line in each
                                                    // group.
                                                    String year = provisionTransaction.getProvisionSTPAdditionalInfo();
                                                    // Because totalkey already carries income type,
                                                    // classification and country, two lump sum E lines
                                                    // for one year that differ only in country form
                                                    // separate groups.
                                                    String key = totalkey + "," + year;
                                                    PEE0004PaySlipEditFormController.LumpSumEValues tmp = ytdLumpSumETotals.get(key);
                                                    if (tmp == null) {
                                                        tmp = new PEE0004PaySlipEditFormController.LumpSumEValues();
                                                        // Every line in a group shares the country inside
                                                        // its key, so setting the country once on creation
                                                        // loses nothing.
                                                        tmp.setCountryCode(countryCode);
                                                        tmp.setIncomeType(defaultedIncomeType);
                                                        tmp.setYear(year);
                                                        ytdLumpSumETotals.put(key, tmp);
                                                    }
                                                    // Adds the gross line amount. Lump sum E has no
                                                    // tax-side branch in this method, so a tax line
                                                    // classified Lump_Sum_E only affects totals.
                                                    tmp.addAmount(amount);
                                                    hasLumpSum = true;
                                                } else if (grossPSClassification.equals("Lump_Sum_A") || grossPSClassification.equals("Lump_Sum_AR") ||
                                                        grossPSClassification.equals("Lump_Sum_AT") || grossPSClassification.equals("Lump_Sum_B") ||
                                                        grossPSClassification.equals("Lump_Sum_D") || grossPSClassification.equals("Lump_Sum_W")) {
                                                    // These lump sum types add nothing beyond their
                                                    // totals entry. The flag only triggers the pay event
                                                    // lookup for the lump sum A code once all lines are
                                                    // read.
                                                    hasLumpSum = true;
                                                }
                                            }

                                            // tax classification amounts are subtracted from the totals
                                            String taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                                            // Runs for every provision line with a tax
                                            // classification, whether or not the gross block ran,
                                            // so a single line can produce both a gross and a tax
                                            // entry.
                                            if (taxPSClassification != null && provisionAmount != null) {
                                                String totalkey = PEE0004PaySlipEditFormController.getNewKey(incomeType,
                                                        counterpartyIncomeTypeDefault, counterpartyIncomeTypeOverride,
                                                        taxPSClassification, countryCode);
                                                // The key uses the same country as the gross side,
                                                // so a provision with matching gross and tax
                                                // classifications nets within one entry. For
                                                // example, gross 500 and provision amount 500 leave
                                                // 0.0 there, which is kept unless the classification
                                                // is blank or NA.
                                                Double total = totals.get(totalkey);
                                                if (total == null) {
                                                    total = 0.0;
                                                }
                                                // The tax side subtracts the provision amount under
                                                // its own classification key. A provision amount of
                                                // -50 therefore raises that total by 50.
                                                total -= provisionAmount;
                                                // The removal rule matches the gross side, so a tax
                                                // amount under NA that brings a shared total back to
                                                // exactly zero drops the key for both sides.
                                                if ((taxPSClassification == null || taxPSClassification.isEmpty() || taxPSClassification.equals("NA")) && total == 0.0) {
                                                    totals.remove(totalkey);
                                                } else {
                                                    totals.put(totalkey, total);
                                                }
                                                // SGC contributions change only the SGC figures. For
                                                // example, provision amounts -120 and -80 in the
                                                // year, the second in the payment month, give a
                                                // year-to-date SGC of 200 and a month-to-date SGC of
                                                // 80.
                                                if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
                                                    ytdSGCSuperAmount -= provisionAmount;
                                                    if (!tDate.isBefore(startOfMonthDate)) {
                                                        mtdSGCSuperAmount -= provisionAmount;
                                                    }
                                                } else if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
                                                    // An award contribution of -60 raises both the SGC
                                                    // and award year-to-date figures by 60, so the
                                                    // year-to-date SGC figure passed on already includes
                                                    // award amounts.
                                                    ytdSGCSuperAmount -= provisionAmount;
                                                    ytdAwardSuperAmount -= provisionAmount;
                                                    if (!tDate.isBefore(startOfMonthDate)) {
                                                        // Award contributions are subtracted from both
                                                        // month-to-date figures, so the SGC figure includes
                                                        // award amounts. Both are counted only for
                                                        // transactions from the first of the payment month
                                                        // onward.
                                                        mtdSGCSuperAmount -= provisionAmount;
                                                        mtdAwardSuperAmount -= provisionAmount;
                                                    }
                                                } else if (taxPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other") ||
                                                        taxPSClassification.equals("Individual_Non_Business_Employment_Allowances_Other_Taxable")) {
                                                    String key = provisionTransaction.getProvisionSTPAdditionalInfo();
                                                    if (key == null || key.isEmpty()) {
                                                        key = provisionTransaction.getProvisionDescription();
                                                    }
                                                    if (key == null || key.isEmpty()) {
                                                        key = "null";
                                                    }
                                                    Double allowanceTotal = otherAllowancesTotals.get(key);
                                                    if (allowanceTotal == null) {
                                                        allowanceTotal = 0.0;
                                                    }
                                                    // Subtracting means a provision amount of -30 raises
                                                    // the bucket by 30, the same sign handling as the
                                                    // tax side of totals.
                                                    allowanceTotal -= provisionAmount;
                                                    otherAllowancesTotals.put(key, allowanceTotal);
                                                } else if (taxPSClassification.equals("PAYG_ETP_B")) {
                                                    // Each PAYG block finds or creates the same keyed
                                                    // entry as the gross ETP blocks, so PAYG withheld
                                                    // for code B sits beside that payment's tax-free and
                                                    // taxable components.
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_B");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_B", etpValues);
                                                        etpValues.setCode("B");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // The negation here matches the subtraction into the
                                                    // totals, so the PAYG figure in each ETP entry has
                                                    // the same sign as its total.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_D")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_D");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_D", etpValues);
                                                        etpValues.setCode("D");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // For example, provision amount -400 adds 400 to the
                                                    // D entry's PAYG figure, the same +400 that the
                                                    // subtraction put into totals.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_N")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_N");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_N", etpValues);
                                                        etpValues.setCode("N");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // PAYG for code N can create the entry on its own
                                                    // when no gross N line shares its date and raw
                                                    // income type.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_O")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_O");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_O", etpValues);
                                                        etpValues.setCode("O");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // PAYG for code O accumulates across all lines with
                                                    // the same key.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_P")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_P");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_P", etpValues);
                                                        etpValues.setCode("P");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // PAYG for code P follows the same negation as every
                                                    // other PAYG code.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_R")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_R");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_R", etpValues);
                                                        etpValues.setCode("R");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // PAYG for code R keeps the raw income type in the
                                                    // key, matching the gross blocks.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_S")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_S");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_S", etpValues);
                                                        etpValues.setCode("S");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    // PAYG for code S lands in the S entry for its own
                                                    // transaction date.
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                } else if (taxPSClassification.equals("PAYG_ETP_T")) {
                                                    PaySlipEditFormController.ETPValues etpValues = etpValuesList.get(tDateString + "_" + incomeType + "_T");
                                                    if (etpValues == null) {
                                                        etpValues = new PaySlipEditFormController.ETPValues();
                                                        etpValuesList.put(tDateString + "_" + incomeType + "_T", etpValues);
                                                        etpValues.setCode("T");
                                                        etpValues.setDate(tDateString);
                                                        etpValues.setIncomeType(incomeType);
                                                        etpValues.setIncomeType(defaultedIncomeType);
                                                    }
                                                    etpValues.addPAYG_ETP(-provisionAmount);
                                                }
                                            }
                                        }
                                    }
                                    // Runs for every line regardless of the provision steps. A
                                    // missing account, or one the account document cannot resolve,
                                    // adds nothing to OTE.
                                    Account a = tl.getAccount();
                                    if (a != null) {
                                        String ai = a.getAccountIdentifier();
                                        Transaction accountTransaction = accountTrnXBRL.getAccountTransaction(ai);
                                        if (accountTransaction != null) {
                                            String applySuper = accountTransaction.getAccountApplySuper();
                                            // Only accounts whose apply-super flag is the string
                                            // "true" add to OTE. A line can add to OTE here and
                                            // also to the provision totals above.
                                            if (applySuper != null && applySuper.equals("true") && amount != null) {
                                                // For example, apply-super lines of 2000 earlier in
                                                // the year and 1500 in the payment month give a
                                                // year-to-date OTE of 3500 and a month-to-date OTE
                                                // of 1500. Unlike super, OTE adds the amount rather
                                                // than subtracting it.
                                                ytdOTEAmount += amount;
                                                // tDate is never after the payment date here, so on
                                                // or after the first of the month means within the
                                                // payment month, up to and including the payment
                                                // date.
                                                if (!tDate.isBefore(startOfMonthDate)) {
                                                    mtdOTEAmount += amount;
                                                }
                                            }
                                        }
                                    }
                                }

                                // take the lump sum A code from the pay event
                                if (hasLumpSum) {
                                    // The code is read from the transaction's pay event payee
                                    // structure. A transaction with no payee, no PAYG remuneration
                                    // or no leave payment element leaves the previous code in
                                    // place.
                                    PEE0003Payee p = t.getTransactionPayEventEmp();
                                    if (p != null) {
                                        PEE0003RemunerationPAYGW r = p.getRemunerationIncomeTaxPayAsYouGoWithholding();
                                        if (r != null) {
                                            PEE0003UnusedAnnualOrLongServiceLeavePayment lumpSumPayment = r.getUnusedAnnualOrLongServiceLeavePayment();
                                            if (lumpSumPayment != null) {
                                                // Each flagged transaction that has a leave payment
                                                // element overwrites the code, so the last one in
                                                // list order wins, even when its code is null.
                                                lumpSumACode = lumpSumPayment.getLumpSumAC();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when the payment date is known. Otherwise the slip keeps its
                // previous totals. The OTE and super year-to-date updates do not receive doupdate.
                paySlipController.updateYTDOTEAmount(ytdOTEAmount);
                paySlipController.updateYTDSGCSuperAmount(ytdSGCSuperAmount, ytdAwardSuperAmount);
                // The totals, the allowance, ETP and lump sum E maps, the lump sum A code and the
                // WHM country are passed in one call, so the pay slip receives them together from
                // the same pass.
                paySlipController.updateYTDTotals(totals, otherAllowancesTotals, etpValuesList, ytdLumpSumETotals, lumpSumACode, whmCountryCode, doupdate);
                paySlipController.updateMTDOTEAmount(mtdOTEAmount, doupdate);
                paySlipController.updateMTDSGCSuperAmount(mtdSGCSuperAmount, mtdAwardSuperAmount, doupdate);
            }
        } catch (Exception e) {
            // handleError receives any exception from the API calls, the date parse or the pay
            // slip updates, so callers do not see exceptions from this method.
            handleError(e);
        }
    }

    // go to the batch transactions page
    @Override
    @FXML
    public void gotoBatchTransactions() {
        // Navigation does not happen when no batch is selected. The message goes to handleError
        // rather than to the caller.
        try {
            if (batchIdentifier == null || batchIdentifier.isEmpty()) {
                throw new Exception("Error, batch not selected cannot go to batch edit");
            }
            // A blank transaction number is removed from the shared params so an earlier value is
            // not passed to the batch page.
            if (transactionNumber != null && !transactionNumber.isEmpty()) {
                // transactionNumber is the inherited field, separate from the transaction object
                // whose number the totals code reads.
                params.put("transactionNumber", transactionNumber);
            } else {
                params.remove("transactionNumber");
            }
            // params is the shared map, so every entry already in it apart from transactionNumber
            // goes to the STP2 batch page unchanged.
            sceneController.displayPage("BatchTransactionsSTP2.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Supplies STP2 as the new batch type the parent asks for.
     */
    @Override
    protected String getNewBatchType() {
        return "STP2";
    }

    /**
     * Validation runs on the XBRL the parent built with the requested status. Any check that fails
     * throws before gx is returned, so the caller receives an exception instead of the document.
     */
    @Override
    public ZalrotroTrnXBRL saveTransactionBuildXBRL(String newStatus) throws Exception {
        ZalrotroTrnXBRL gx = super.saveTransactionBuildXBRL(newStatus);

        // do some validation at this time:
        // check that all the income streams have an income type
        // check that the income streams that need a country code have one
        // check that all the allowances have a type, and other allowances a description
        // check that all the lump sums have a type, and lump sum E amounts a year
        Business b = gx.getBusiness();
        // A missing business, first transaction, payee or payroll period skips every check, and
        // the document is returned as built.
        if (b != null) {
            // Only the business's first transaction is checked.
            Transaction t = b.getTransaction(0);
            if (t != null) {
                PEE0003Payee payee = t.getTransactionPayEventEmp();
                if (payee != null) {
                    PEE0004PayrollPeriod pp = payee.getPEE0004PayrollPeriod();
                    if (pp != null) {
                        // Every remuneration entry in the payroll period is checked in order, and
                        // the first problem found ends the save with its message.
                        for (int i = 0; i < pp.getPEE0004RemunerationCount(); i++) {
                            PEE0004Remuneration r = pp.getPEE0004Remuneration(i);
                            String incomeType = r.getIncomeStreamTypeCValue();
                            if (incomeType == null || incomeType.isEmpty()) {
                                throw new Exception("Error, one or more Pay Event income types is null");
                            }
                            // Only these three income types require a country, and "00" counts as
                            // missing.
                            if (incomeType.equals("FEI") || incomeType.equals("IAA") || incomeType.equals("WHM")) {
                                String cc = r.getAddressDetailsCountryCValue();
                                // For example, a WHM stream with country 00 fails here, while a
                                // stream of any income type outside FEI, IAA and WHM passes
                                // without a country.
                                if (cc == null || cc.isEmpty() || cc.equals("00")) {
                                    throw new Exception("Error, Pay Event income stream for " + incomeType + " must have a country code");
                                }
                            }
                            // Allowances are checked within each income stream, so the error
                            // message names the stream's income type.
                            for (int j = 0; j < r.getPEE0004AllowanceCount(); j++) {
                                PEE0004Allowance all = r.getPEE0004Allowance(j);
                                String allType = all.getTypeCValue();
                                // The literal "null" counts as a missing allowance type, as does
                                // blank or null.
                                if (allType == null || allType.isEmpty() || allType.equals("null")) {
                                    throw new Exception("Error, one or more allowances on income stream, " + incomeType + " does not have a type code");
                                } else {
                                    // Only type OD needs a description; other types pass with a
                                    // type code alone.
                                    if (allType.equals("OD")) {
                                        // Only presence is tested, so any non-empty description
                                        // passes.
                                        String allDesc = all.getOtherAllowanceTypeDeValue();
                                        if (allDesc == null || allDesc.isEmpty()) {
                                            throw new Exception("Error, allowances of type Other must have a description");
                                        }
                                    }
                                }
                            }
                            // Lump sums are checked after the allowances of the same stream, so an
                            // allowance error is reported first when both are present.
                            for (int j = 0; j < r.getPEE0004LumpSumCount(); j++) {
                                PEE0004LumpSum ls = r.getPEE0004LumpSum(j);
                                String type = ls.getTypeCValue();
                                if (type == null || type.isEmpty()) {
                                    throw new Exception("Error, one or more lump sums on income stream, " + incomeType + " does not have a type code");
                                } else {
                                    // Only type E needs a year, and "0" counts as missing.
                                    if (type.equals("E")) {
                                        String year = ls.getFinancialYValue();
                                        // For example, a type E lump sum with year 0 or a blank
                                        // year fails. Any other non-empty year string passes,
                                        // since no format is checked.
                                        if (year == null || year.isEmpty() || year.equals("0")) {
                                            throw new Exception("Error, one or more lump sum E amounts on income stream, " + incomeType + " does not have a year");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when every check passes, or when the structure needed for the checks is
        // absent.
        return gx;
    }
}
