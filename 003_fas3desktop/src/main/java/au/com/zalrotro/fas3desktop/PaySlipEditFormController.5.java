package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Edit form for a pay slip. It works out PAYG withholding for each income category and keeps the
 * matching withholding lines in paygwlinevboxes.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
    @FXML
    protected ZalrotroLabelProvisionScaleCombo        transactionProvisionScaleCode;
    @FXML
    protected ZalrotroLabelPayFrequencyCombo          transactionPayFrequency;
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber  transactionTaxOffset;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo            transactionHECS;
    @FXML
    protected ZalrotroLabelBlankYesNoCombo            transactionSFSS;

    protected PaySlipPAYGWithholdingLineVBox        inbPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox        lhPAYGWithholdingLine;

    @FXML
    protected VBox paygwlinevboxes;

    /**
     * When false, the calculate methods return null, amounts are left untouched, and the general
     * income line's XBRL input is enabled.
     */
    protected boolean dotaxcalc = true;
    /**
     * When false, changes to the general income line do not trigger calculateTotals.
     */
    protected boolean doupdates = true;

    /**
     * Each category total is read separately; a null total means that category has no amount.
     * General income must run before labour hire, because labour hire subtracts the withholding
     * charged here.
     */
    public void calculatePAYGWithholding() throws Exception {
        Double total_gross = null;

        // 1 Individual Non-Business
        Double inb_gross = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Gross");
        Double inb_taxable_allowances = getCombinedPaySlipAndOtherTotal(null, "Individual_Non_Business_Employment_Allowances_Other_Taxable");
        inb_gross = addDouble(inb_gross, inb_taxable_allowances);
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

        // Deductions and community development payments only count when there is some general
        // income. Otherwise total_gross stays null.
        if (inb_gross != null) {
            total_gross = addDouble(total_gross, inb_gross);
            Double ded_work = getCombinedPaySlipAndOtherTotal(null, "Expense_Workplace_Giving");
            if (ded_work != null) total_gross = addDouble(total_gross, -ded_work);
            Double ded_union = getCombinedPaySlipAndOtherTotal(null, "Expense_Union_Or_Professional_Association_Fee");
            if (ded_union != null) total_gross = addDouble(total_gross, -ded_union);
            Double inb_cdep = getCombinedPaySlipAndOtherTotal(null, "Community_Development_Employment_Project");
            if (inb_cdep != null) total_gross = addDouble(total_gross, inb_cdep);
        }
        // Floors the result at zero. For example, a gross of 100 less workplace giving of 150
        // gives 0, not -50.
        if (total_gross != null) {
            if (total_gross < 0) total_gross = 0d;
        }

        Double ls_a = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_A");
        Double ls_b = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_B");
        Double ls_d = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_D");
        Double ls_e = getCombinedPaySlipAndOtherTotal(null, "Lump_Sum_E");
        // Running total of withholding already charged, so that a later step can subtract it.
        Integer alreadyChargedPAYGW = 0;

        Integer tmp = 0;
        // Clears any error left by an earlier run before recalculating.
        handleError((String)null); // clear
        try {
            // If any lump sum is present, the scale calculation is skipped and the general income
            // line shows -999999999.00 instead.
            if (ls_a == null && ls_b == null && ls_d == null && ls_e == null) {
                // Passing 0 rather than null makes a null scale result come back as 0. A null here
                // therefore only means there is no gross or the amount is entered by hand.
                tmp = calculatePAYG_Individual_Non_Business(total_gross, 0);
                if (tmp != null) {
                    // Withholding is stored as a negative amount on the line, while the positive
                    // amount is added to the running total.
                    setINBPAYGWithholdingLine(true, null, -tmp.doubleValue(), null);
                    alreadyChargedPAYGW += tmp;
                } else {
                    // With no general income the line is hidden. With income but no calculated
                    // amount, the line stays visible and its amount is left as is.
                    if (total_gross == null) {
                        setINBPAYGWithholdingLine(false, null, null, null);
                    } else {
                        setINBPAYGWithholdingLine(true, null, null, null);
                    }
                }
            } else {
                setINBPAYGWithholdingLine(true, null, -999999999.00d, null);
            }
        } catch (Exception e) {
            handleError(e);
            tmp = 999999999; // big error value
            // The error value is carried into the labour hire step, which subtracts it from its
            // own scale result.
            alreadyChargedPAYGW = 999999999;
        }

        // 2 Working Holiday Maker
        Double whm_gross = getCombinedPaySlipAndOtherTotal(null, "Working_Holiday_Maker_Gross");
        calculatePAYG_Working_Holiday(whm_gross, null, null, null);

        // 3 Voluntary Agreement
        Double va_gross = getCombinedPaySlipAndOtherTotal(null, "Voluntary_Agreement_Gross");
        calculatePAYG_Voluntary_Agreement(va_gross);

        // 4 L/H
        Double lh_gross = getCombinedPaySlipAndOtherTotal(null, "Labour_Hire_Arrangement_Payment_Gross");
        try {
            if (lh_gross == null) {
                // With no labour hire gross the labour hire line is removed, and the running total
                // is unchanged.
                calculatePAYG_Labour_Hire(null, alreadyChargedPAYGW);
            } else {
                // Labour hire withholding is worked out on the labour hire gross plus inb_gross,
                // then reduced by what the general income line already withholds. So the labour
                // hire line holds only the extra amount that comes from combining the two. For
                // example, if the scale gives 150 on 1000 of general income and 300 on 1500
                // combined, the labour hire line gets 150. This uses inb_gross as summed, before
                // the deductions and the zero floor.
                if (inb_gross == null) {
                    tmp = calculatePAYG_Labour_Hire(lh_gross, alreadyChargedPAYGW);
                } else {
                    tmp = calculatePAYG_Labour_Hire((lh_gross + inb_gross), alreadyChargedPAYGW);
                }
                // A null result only occurs in manual mode.
                if (tmp != null) {
                    alreadyChargedPAYGW += tmp;
                }
            }
        } catch (Exception e) {
            handleError(e);
            tmp = 999999999; // big error value
            alreadyChargedPAYGW = 999999999;
        }

        // 5 By regulation
        Double spec_gross = getCombinedPaySlipAndOtherTotal(null, "Specified_By_Regulation_Payment_Gross");
        calculatePAYG_Specified(spec_gross);

        // 6 JPDA
        Double jpda_gross = getCombinedPaySlipAndOtherTotal(null, "JPDA_Gross");
        calculatePAYG_JPDA(jpda_gross);
        calculatePAYG_JPDA_Foreign_Withholding(jpda_gross);

        // 7 Foreign Resident
        Double fr_gross = getCombinedPaySlipAndOtherTotal(null, "Foreign_Resident_Gross");
        calculatePAYG_Foreign_Resident(fr_gross, null, null);
        calculateForeign_Tax_Withheld(fr_gross, null, null);

        // 8 ETP Summary B
        Double etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_B");
        Double etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_B");
        // Starts at zero so either component alone can be summed. It is passed only when at least
        // one component is present; when both are absent, null is passed instead.
        Double etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_B(null, null);
        } else {
            calculatePAYG_ETP_B(etp_total, null);
        }
        // 9 ETP Summary D
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_D");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_D");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_D(null, null);
        } else {
            calculatePAYG_ETP_D(etp_total, null);
        }
        // 10 ETP Summary N
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_N");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_N");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_N(null, null);
        } else {
            calculatePAYG_ETP_N(etp_total, null);
        }
        // 11 ETP Summary O
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_O");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_O");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_O(null, null);
        } else {
            calculatePAYG_ETP_O(etp_total, null);
        }
        // 12 ETP Summary P
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_P");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_P");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_P(null, null);
        } else {
            calculatePAYG_ETP_P(etp_total, null);
        }
        // 13 ETP Summary R
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_R");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_R");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_R(null, null);
        } else {
            calculatePAYG_ETP_R(etp_total, null);
        }
        // 14 ETP Summary S
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_S");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_S");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_S(null, null);
        } else {
            calculatePAYG_ETP_S(etp_total, null);
        }
        // 15 ETP Summary T
        etp_tf_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Tax_Free_Component_T");
        etp_taxed_gross = getCombinedPaySlipAndOtherTotal(null, "Superannuation_Employment_Termination_Taxable_Component_T");
        etp_total = 0d;
        if (etp_tf_gross != null) etp_total += etp_tf_gross;
        if (etp_taxed_gross != null) etp_total += etp_taxed_gross;
        if (etp_tf_gross == null && etp_taxed_gross == null) {
            calculatePAYG_ETP_T(null, null);
        } else {
            calculatePAYG_ETP_T(etp_total, null);
        }
    }

    /**
     * Returns the classification of the first provision with a matching identifier. Returns null
     * if the list is null or nothing matches.
     */
    public String getTaxPSClassificationByProvisionIdentifier(String provisionIdentifier) {
        if (provisionObservableList == null) return null;

        for (Transaction pt: provisionObservableList) {
            String ptProvisionIdentifier = pt.getProvisionIdentifier();
            if (ptProvisionIdentifier != null && ptProvisionIdentifier.equals(provisionIdentifier)) {
                return pt.getProvisionTaxPSClassification();
            }
        }
        return null;
    }

    public String getAccountPaymentDeductionTypeByAccountIdentifier(String accountIdentifier) {
        if (accountObservableList == null) return null;
        // A null or empty identifier returns null without searching.
        if (accountIdentifier == null || accountIdentifier.isEmpty()) return null;

        for (Transaction at: accountObservableList) {
            String atAccountIdentifier = at.getAccountIdentifier();
            if (atAccountIdentifier != null && atAccountIdentifier.equals(accountIdentifier)) {
                return at.getAccountPaymentDeductionType();
            }
        }
        return null;
    }

    /**
     * Only accounts classed as "expense" are considered, and the first match wins.
     */
    public String getExpenseAccountIdentifierByDefaultProvision(String defaultProvisionIdentifier) {
        if (accountObservableList == null) return null;

        for (Transaction at: accountObservableList) {
            String accClass = at.getAccountClassificationReference();
            if (accClass == null) continue;
            if (!accClass.equals("expense")) continue; // expense account type only
            String atDefaultProvisionIdentifier = at.getAccountDefaultProvisionIdentifier();
            if (atDefaultProvisionIdentifier != null && atDefaultProvisionIdentifier.equals(defaultProvisionIdentifier)) {
                return at.getAccountIdentifier();
            }
        }
        return null;
    }

    /**
     * Returns the pair (account identifier, provision identifier). Provisions without an
     * identifier, or without an expense account defaulting to them, are skipped and the search
     * goes on.
     */
    public Pair<String, String> getAccountProvisionByPSClassification(String psClassification) {
        if (provisionObservableList == null) return null;

        for(Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification == null) continue;
            if (ptPSClassification.equals(psClassification)) {
                String provisionIdentifier = pt.getProvisionIdentifier();
                if (provisionIdentifier == null || provisionIdentifier.isEmpty()) continue;

                String accountIdentifier = getExpenseAccountIdentifierByDefaultProvision(provisionIdentifier);
                if (accountIdentifier == null || accountIdentifier.isEmpty()) continue;

                return new Pair<String, String>(accountIdentifier, provisionIdentifier);
            }
        }
        return null;
    }

    /**
     * incomeType and countryCode do not affect the result. The first provision with the
     * classification wins.
     */
    public String getProvisionIdentifierByPSClassification(String psClassification, String incomeType, String countryCode) {
        if (provisionObservableList == null) return null;

        for(Transaction pt : provisionObservableList) {
            String ptPSClassification = pt.getProvisionTaxPSClassification();
            if (ptPSClassification == null) continue;
            if (ptPSClassification.equals(psClassification)) {
                return pt.getProvisionIdentifier();
            }
        }
        return null;
    }

    // Use one line to hold all PAYGW for general income
    public void setINBPAYGWithholdingLine(boolean visible, TransactionLine tl, Double amount, String incomeType) throws Exception {
        // Hiding unlinks the line and removes it from the container but keeps the object, so a
        // later call can show it again.
        if (visible == false) {
            if(inbPAYGWithholdingLine == null) return;
            inbPAYGWithholdingLine.unlinkTransactionLine();
            if (paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().remove(inbPAYGWithholdingLine);
            }
            return;
        } else {
            // Created lazily on first show, with its provision choices and a listener for
            // recalculating totals.
            if(inbPAYGWithholdingLine == null) {
                inbPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
                inbPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
                inbPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                    @Override
                    public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                        if (doupdates) calculateTotals();
                    }
                });

                paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
            } else if (!paygwlinevboxes.getChildren().contains(inbPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(inbPAYGWithholdingLine);
            }
        }

        // With a transaction line, the display binds to it. A null amount then shows the line's
        // stored amount.
        if (tl != null) {
            inbPAYGWithholdingLine.setTransactionLine(tl);
            inbPAYGWithholdingLine.setProvisionIdentifier(tl.getProvisionIdentifier());
            // Amounts are only written while they are calculated automatically.
            if (dotaxcalc) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(tl.getAmountString());
                } else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        } else {
            // Without a transaction line, the provision is found by classification, falling back
            // to the PAYGW classification.
            String pi = getProvisionIdentifierByPSClassification("PAYG_Individual_Non_Business", incomeType, null);
            if (pi == null || pi.isEmpty()) {
                pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, null); // fallback
            }
            inbPAYGWithholdingLine.setProvisionIdentifier(pi);
            if (dotaxcalc) {
                if (amount == null) {
                    inbPAYGWithholdingLine.setAmount(null);
                } else {
                    inbPAYGWithholdingLine.setAmount(formatTwoDp(amount));
                }
            }
        }

        // Switched on every call so that a reused line follows the current mode.
        if (dotaxcalc) {
            inbPAYGWithholdingLine.disableZalrotroXBRL();
        } else {
            inbPAYGWithholdingLine.enableZalrotroXBRL();
        }
    }

    /**
     * Returns null when there is no taxable amount or the amount is entered by hand.
     */
    public Integer calculatePAYG_Individual_Non_Business(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
        if (paygwTaxableAmount == null) return null;
        if (dotaxcalc == false) return null;
        Integer paygwAmount = null;

        if (paygwTaxableAmount != null) {
            try {
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                throw e;
            }
            // When an amount already charged is given, a null scale result counts as 0. The result
            // can be negative.
            if (alreadyChargedPAYGW != null) {
                if (paygwAmount == null) paygwAmount = 0;
                paygwAmount -= alreadyChargedPAYGW;
            }
        }
        return paygwAmount;
    }

    /**
     * A null gross removes the line and returns 0, not null, so the caller's running total is
     * unchanged.
     */
    public Integer calculatePAYG_Labour_Hire(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
        if (paygwTaxableAmount == null) {
            removeLHPAYGWithholdingLine();
            return 0;
        }
        // The line is added before the mode check, so it is shown even in manual mode, where its
        // amount is left alone.
        addLHPAYGWithholdingLine();
        if (dotaxcalc == false) return null;
        Integer paygwAmount = null;

        if (paygwTaxableAmount != null) {
            try {
                paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
            } catch (Exception e) {
                // Marks the line with the error value before the caller's catch reports the
                // exception.
                lhPAYGWithholdingLine.setAmount("-999999999.00");
                throw e;
            }
            if (alreadyChargedPAYGW != null) {
                paygwAmount -= alreadyChargedPAYGW;
            }
        }

        if (paygwAmount != null) {
            // The line shows the amount as negative, and the positive amount is returned for the
            // running total.
            lhPAYGWithholdingLine.setAmount(formatTwoDp(-paygwAmount.doubleValue()));
            return paygwAmount;
        } else {
            lhPAYGWithholdingLine.setAmount("0.00");
            return 0;
        }
    }

    protected String getHECSValue() {
        return transactionHECS.getZalrotroElementValue();
    }

    protected String getSFSSValue() {
        return transactionSFSS.getZalrotroElementValue();
    }

    protected String getTransactionTaxOffsetValue() {
        return transactionTaxOffset.getZalrotroElementValue();
    }

    /**
     * Reads the scale, pay date, pay frequency, HECS, SFSS and tax offset from the form. The last
     * two arguments are always null here.
     */
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
        String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
        LocalDate payDay = this.transactionDate.getLocalDate();
        String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();

        return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency, getHECSValue(), getSFSSValue(), getTransactionTaxOffsetValue(), null, null);
    }

}
