package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Edit form for pay slips. Earnings lines go in transactionlinevboxes and the calculated PAYG
 * withholding line goes in paygwlinevboxes, and both kinds of line call calculateTotals when they
 * change.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    @FXML protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;

    /**
     * Created the first time it is needed and then reused. Hiding it takes it out of the view but
     * keeps this reference, so its listener is attached only once.
     */
    protected PaySlipPAYGWithholdingLineVBox inbPAYGWithholdingLine;
    @FXML protected VBox paygwlinevboxes;

    /**
     * When false, the calculate methods return null, the withholding amount is never written, and
     * the XBRL field stays enabled.
     */
    protected boolean dotaxcalc = true;
    /**
     * When false, line change listeners skip calculateTotals, so a batch of edits does not
     * recalculate after every change.
     */
    protected boolean doupdates = true;


    /**
     * Add a transaction line to the view. If transactionLine is not null, then fill the line with its data;
     * otherwise, add a blank transaction line to the user interface.
     * @throws Exception
     */
    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        // Every line added here is an earnings line, whatever kind of transactionLine is passed
        // in.
        TransactionLineEditAbstractVBox tlv = new PaySlipEarningsLineEditVBox();
        // The box goes into the view before its lists and data are set.
        transactionlinevboxes.getChildren().add(tlv);

        // Add account list.
        tlv.setAccountList(accountMap, accountIdValues);

        // Add provision list.
        tlv.setProvisionList(provisionMap, provisionIdValues);

        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }

        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                // Only recalculates while doupdates is true.
                if (doupdates) {
                    calculateTotals();
                }
            }
        });

        // Set normal rate of pay.
        String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
        // An empty or missing rate leaves the new line without a normal rate. A value that will
        // not parse is printed and the line is still returned.
        if (normalRateString != null && !normalRateString.isEmpty()) {
            Double d = null;
            try {
                d = Double.parseDouble(normalRateString);
                tlv.setNormalRate(d, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tlv;
    }


    /**
     * Update the transactionPaySlipNormalRate.
     */
    public void updateTransactionPaySlipNormalRate() {

        // Set normal rate of pay.
        String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
        if (normalRateString != null && !normalRateString.isEmpty()) {
            Double d = null;
            try {
                d = Double.parseDouble(normalRateString);

                // The rate is parsed once, before the loop. If parsing fails, no line changes. If
                // setNormalRate throws part way through, the earlier lines keep the new rate and
                // the later ones do not.
                ObservableList<Node> oln = transactionlinevboxes.getChildren();
                for (Node n : oln) {
                    // Only children of this box type are updated, and any other node is skipped.
                    if (n instanceof TransactionLineEditAbstractVBox tlv) {
                        tlv.setNormalRate(d, true);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Calculate PAYG Withholding for all income types.
     */
    public void calculatePAYGWithholding() throws Exception {


        //
        // Looking at Individual - Non-business first since most other payee types done off these figures.
        //

        Double total_gross = null;

        Double inb_gross = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Gross");

        // Add Taxable Employment Allowances
        Double inb_taxable_allowances = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        inb_gross = addDouble(inb_gross, inb_taxable_allowances);

        // Add Earnings
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Gross"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Overtime"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Bonuses_and_Commissions"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Director_Fees"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Salary_Sacrifice_Superannuation"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Salary_Sacrifice_Other"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_U"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_P"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_W"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_A"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_C"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Paid_Leave_O"));

        // Add other Taxable Allowances
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Car_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Meals"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Travel"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Tools"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Tasks"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Qualifications"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        inb_gross = addDouble(inb_gross, getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));

        // Deductions and the CDEP amount are applied only when there are some individual
        // non-business earnings. With no earnings, total_gross stays null and those amounts are
        // ignored.
        if (inb_gross != null) {
            total_gross = addDouble(total_gross, inb_gross);

            // Deduct Non-Taxable Expense Items
            Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
            if (ded_work != null) {
                total_gross = addDouble(total_gross, -ded_work);
            }
            Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
            if (ded_union != null) {
                total_gross = addDouble(total_gross, -ded_union);
            }

            // Add Community Development Employment allowance.
            Double inb_cdep = getCombinedPaySlipAndOtherTotal(null, "Community_Development_Employment_Project");
            if (inb_cdep != null) {
                total_gross = addDouble(total_gross, inb_cdep);
            }

        }

        // Just make sure that we don't get PAYG Withheld for negative amounts.
        if (total_gross != null && total_gross < 0.0) {
            total_gross = 0.0;
        }

        // Get Lump Sums A, B, D and E.
        Double ls_a = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_E");

        // Set default value of alreadyChargedPAYGW, which we'll use to work out the PAYGW for some other items.
        Integer alreadyChargedPAYGW = 0;
        Integer tmp = 0;

        // Calculate PAYGWithheld for standard non-business wages, using scale where necessary.
        handleError((String) null);
        try {
            // The scale is applied only when none of lump sums A, B, D or E is present. Otherwise
            // the line is shown with the fixed amount below and nothing is added to
            // alreadyChargedPAYGW.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null) {
                // Because 0 is passed rather than null, a null scale result comes back as 0. So
                // tmp is null only when total_gross is null or dotaxcalc is false.
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    // Withholding is stored as a negative amount on the line.
                    setINBPAYGWithholdingLine(true, null, -tmp.doubleValue(), null);
                    alreadyChargedPAYGW += tmp.intValue();
                }
                else {
                    // A null total means there is no non-business income, so the line is hidden.
                    // Otherwise tmp is null because dotaxcalc is false, and the line is shown with
                    // its amount left alone.
                    if (total_gross == null) {
                        setINBPAYGWithholdingLine(false, null, null, null);
                    }
                    else {
                        setINBPAYGWithholdingLine(true, null, null, null);
                    }
                }
            }
            else {
                setINBPAYGWithholdingLine(true, null, -999999999.00, null);
            }
        }
        catch (Exception e) {
            // After an error, the labour hire calculation below receives 999999999 as
            // alreadyChargedPAYGW instead of an amount worked out here.
            handleError(e);
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Calculate PAYGW for Working Holiday Maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "Working_Holiday_Maker_Gross");
        calculatePAYG_Working_Holiday(whm_gross, null, null, null);

        // Calculate PAYG for voluntary agreements.
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "Voluntary_Agreement_Gross");
        calculatePAYG_Voluntary_Agreement(va_gross);

        // Calculate PAYG for labour hire arrangements.
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "Labour_Hire_Arrangement_Payment_Gross");

        // This must run after the non-business calculation because it uses the alreadyChargedPAYGW
        // built up there.
        try {
            if (lh_gross == null) {
                // The calculator is still called when there is no labour hire gross, and it gets
                // null.
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            }
            else {
                if (inb_gross == null) {
                    tmp = calculatePAYG_Labour_Hire(lh_gross, alreadyChargedPAYGW);
                } else {
                    // The base is the raw non-business gross, inb_gross, not total_gross.
                    // Deductions, CDEP and the zero clamp do not apply here.
                    tmp = calculatePAYG_Labour_Hire(lh_gross + inb_gross, alreadyChargedPAYGW);
                }

                if (tmp != null) {
                    alreadyChargedPAYGW += tmp.intValue();
                }
            }
        }
        catch (Exception e) {
            handleError(e);
            tmp = 999999999;
            alreadyChargedPAYGW = 999999999;
        }

        // Calculate PAYG Withholding for Specified by Regulation payments.
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "Specified_By_Regulation_Payment_Gross");
        calculatePAYG_Specified(spec_gross);

        // Calculate PAYG Withholding and Foreign Withholding for JPDAs
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPDA_Gross");
        calculatePAYG_JPDA(jpda_gross);
        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // Calculate Foreign Resident PAYG Withholding and Foreign Tax Withheld.
        Double fr_gross = getCombinedPaySlipAndOtherTotal(null, "Foreign_Resident_Gross");
        calculatePAYG_Foreign_Resident(fr_gross, null, null);
        calculateForeign_Tax_Withheld(fr_gross, null, null);

        // Calculate ETP B Lump Sum PAYG Withheld.
        Double etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_B");
        Double etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_B");
        // Starting from 0.0 means a missing component counts as zero. For example, a tax-free
        // component of 1000 with no taxable component gives 1000. Null is passed only when both
        // components are missing. The same pattern repeats for each ETP code below.
        Double etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_B(null, null);
        } else {
            calculatePAYG_ETP_B(etp_total, null);
        }

        // Calculate ETP D Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_D");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_D");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_D(null, null);
        } else {
            calculatePAYG_ETP_D(etp_total, null);
        }

        // Calculate ETP N Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_N");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_N");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_N(null, null);
        } else {
            calculatePAYG_ETP_N(etp_total, null);
        }


        // Calculate ETP O Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_O");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_O");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_O(null, null);
        } else {
            calculatePAYG_ETP_O(etp_total, null);
        }


        // Calculate ETP P Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_P");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_P");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_P(null, null);
        } else {
            calculatePAYG_ETP_P(etp_total, null);
        }


        // Calculate ETP R Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_R");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_R");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_R(null, null);
        } else {
            calculatePAYG_ETP_R(etp_total, null);
        }

        // Calculate ETP S Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_S");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_S");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_S(null, null);
        } else {
            calculatePAYG_ETP_S(etp_total, null);
        }

        // Calculate ETP T Lump Sum PAYG Withheld.
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_T");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_T");
        etp_total = 0.0;
        if (etp_tf_gross != null) {
            etp_total += etp_tf_gross;
        }
        if (etp_taxed_gross != null) {
            etp_total += etp_taxed_gross;
        }
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_T(null, null);
        } else {
            calculatePAYG_ETP_T(etp_total, null);
        }
    }


    /**
     * Traverse the provisionObservableList and return the provision classification given a provisionIdentifier.
     * @param provisionIdentifier the identifier to look for.
     * @return the provision classification if found, otherwise null if not found.
     */
    public String getTaxPSClassificationByProvisionIdentifier(String provisionIdentifier) {
        if (provisionObservableList == null) {
            return null;
        }

        // The first provision with a matching identifier wins. A null provisionIdentifier never
        // matches.
        for (Transaction pt : provisionObservableList) {
            String ptProvisionIdentifier = pt.getProvisionIdentifier();
            if (ptProvisionIdentifier != null) {
                if (ptProvisionIdentifier.equals(provisionIdentifier)) {
                    return pt.getProvisionTaxPSClassification();
                }
            }
        }

        return null;
    }


    /**
     * Traverse the accountObservableList and return the account payment deduction type given an accountIdentifier.
     * @param accountIdentifier the identifier to look for.
     * @return the account payment deduction type if found, otherwise null if not found.
     */
    public String getAccountPaymentDeductionTypeByAccountIdentifier(String accountIdentifier) {
        // A null or empty identifier returns null without searching the list.
        if (accountObservableList == null || accountIdentifier == null || accountIdentifier.isEmpty()) {
            return null;
        }

        // The first account with a matching identifier wins.
        for (Transaction at : accountObservableList) {
            String atAccountIdentifier = at.getAccountIdentifier();
            if (atAccountIdentifier != null) {
                if (atAccountIdentifier.equals(accountIdentifier)) {
                    return at.getAccountPaymentDeductionType();
                }
            }
        }

        return null;
    }


    /**
     * Traverse the accountObservableList and return the first matching expense account identifier given a default provisionIdentifier.
     * @param defaultProvisionIdentifier the identifier to match.
     * @return the account identifier if found, otherwise null if not found.
     */
    public String getExpenseAccountIdentifierByDefaultProvision(String defaultProvisionIdentifier) {
        if (accountObservableList == null) {
            return null;
        }

        for (Transaction at : accountObservableList) {
            String accClass = at.getAccountClassificationReference();
            // Only accounts classified exactly as "expense" are considered, and the first one with
            // the given default provision wins.
            if (accClass != null && accClass.equals("expense")) {
                String atDefaultProvisionIdentifier = at.getAccountDefaultProvisionIdentifier();
                if (atDefaultProvisionIdentifier != null) {
                    if (atDefaultProvisionIdentifier.equals(defaultProvisionIdentifier)) {
                        return at.getAccountIdentifier();
                    }
                }
            }
        }

        return null;
    }


    /**
     * Traverse the provisionObservableList and return the account and provision identifiers given a PS classification.
     * @param psClassification the provision classification to look for.
     * @return the first matching account and provision pair if found, otherwise null if not found.
     */
    public Pair<String, String> getAccountProvisionByPSClassification(String psClassification) {
        if (provisionObservableList == null) {
            return null;
        }

        // Provisions with this classification but no identifier, or with no expense account linked
        // by default provision, are skipped. The search moves on to the next match.
        for (Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification != null) {
                if (ptPSClassification.equals(psClassification)) {
                    // Get Provision Identifier
                    String provisionIdentifier = pt.getProvisionIdentifier();
                    if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
                        // Use Provision Identifier to get Account Identifier
                        String accountIdentifier = getExpenseAccountIdentifierByDefaultProvision(provisionIdentifier);
                        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
                            // Account identifier first, provision identifier second.
                            return new Pair<>(accountIdentifier, provisionIdentifier);
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Traverse the provisionObservableList and return the provision identifier given a psClassification.
     * @param psClassification the provision PS classification.
     * @param incomeType the income type field (not used for matching).
     * @param countryCode the country code (not used for matching).
     * @return the first matching provision identifier if found, otherwise null if not found.
     */
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) {
            return null;
        }

        // incomeType and countryCode do not affect the match.
        for (Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification != null) {
                if (ptPSClassification.equals(psClassification)) {
                    // Get Provision Identifier
                    return pt.getProvisionIdentifier();
                }
            }
        }

        return null;
    }


    /**
     * Set line to show how much the PAYG withholding for standard individual non-business incomes came to.
     * @param visible should the line be set to visible or not.
     * @param tl transaction line to link (if null, a default provision identifier is used).
     * @param amount Amount to set the line to. If null, the transaction line's amount is used, or the amount is cleared.
     * @param incomeType the income type used to look up the provision.
     * @throws Exception
     */
    public void setINBPAYGWithholdingLine(boolean visible, TransactionLine tl, Double amount, String incomeType) throws Exception {

        // Hiding unlinks the transaction line and takes the box out of the view.
        if (visible == false) {
            if (inbPAYGWithholdingLine == null) {
                return;
            }

            // Need to remove it.
            inbPAYGWithholdingLine.unlinkTransactionLine();
            if (paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().remove(inbPAYGWithholdingLine);
            }

            return;
        }

        if (inbPAYGWithholdingLine == null) {
            inbPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
            inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
            // The listener is attached only here, at creation, so showing the line again does not
            // add another one.
            inbPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates) {
                        calculateTotals();
                    }
                }
            });
            paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
        }
        else if (!paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
        }

        // Set transaction line if provided.
        if (tl != null) {
            inbPAYGWithholdingLine.setTransactionLine(tl);
            // When linked to a transaction line, the provision comes from that line instead of the
            // default lookup.
            inbPAYGWithholdingLine.setProvisionIdentifier(tl.getProvisionIdentifier());
            // A null amount takes the linked line's own amount, and a given amount is written to
            // two decimals. Nothing is written while dotaxcalc is false.
            if (dotaxcalc == true) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(tl.getAmountString());
                }
                else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }
        else {
            // Set default provision identifier.
            String pi = getProvisionIdentifierByPSClassification("PAYG_Individual_Non_Business", incomeType, null);
            if (pi == null || pi.isEmpty()) {       // No Individual Non-Business provision, so fall back to the general PAYGW provision.
                pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, null);
            }
            inbPAYGWithholdingLine.setProvisionIdentifier(pi);
            if (dotaxcalc == true) {
                if (amount == null) {
                    // With no transaction line and no amount, the amount is cleared.
                    inbPAYGWithholdingLine.setAmount(null);
                }
                else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }


        // Disable XBRL field once calculated.
        if (dotaxcalc == true) {
            inbPAYGWithholdingLine.disableZalrotroXBRL();
        }
        else {
            inbPAYGWithholdingLine.enableZalrotroXBRL();
        }

    }


    /**
     * Calculates the PAYG Withholding for individual non-business incomes.
     * @param paygwTaxableAmount the taxable PAYGW (gross): combining employment and other payments as required.
     * @param alreadyChargedPAYGW the amount of PAYGW already charged, deducted from the result.
     * @throws Exception
     */
    public Integer calculatePAYG_Individual_Non_Business(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {

        // A null taxable amount or tax calculation being off both return null. Callers treat null
        // as "nothing calculated".
        if (paygwTaxableAmount == null) {
            return null;
        }

        if (dotaxcalc == false) {
            return null;
        }

        Integer paygwAmount = null;
        if (paygwTaxableAmount != null) {
            try {
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                throw e;
            }

            // A non-null alreadyChargedPAYGW turns a null scale result into 0 before subtracting.
            // For example, a scale amount of 250 with 100 already charged returns 150, and with
            // 300 already charged it returns -50.
            if (alreadyChargedPAYGW != null) {
                if (paygwAmount == null) {
                    paygwAmount = 0;
                }
                paygwAmount = paygwAmount - alreadyChargedPAYGW;
            }

        }

        return paygwAmount;
    }


}
