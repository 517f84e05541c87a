package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class PaySlipEditFormController extends TransactionEditFormController {
    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;
    protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;
    protected PaySlipSuperLineVBox paySlipSuperLine;
    @FXML
    protected VBox superlinevboxes;
    protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

    /**
     * Rebuilds the transaction lines of a pay slip: clears the withholding and super sections,
     * sorts each transaction line by its tax classification into the matching withholding,
     * super or earnings section, and then writes the totals into those sections.
     */
    protected void setTransactionLines(Transaction transaction) throws Exception {
        // Clears the individual non-business withholding line first. It is set again at the end
        // only if at least one matching line is found.
        setINBPAYGWithholdingLine(false, null, null,null);
        removeWHMPAYGWithholdingLine();
        removeSWPPAYGWithholdingLine();
        removeVAPAYGWithholdingLine();
        removeLHPAYGWithholdingLine();
        removeSPECPAYGWithholdingLine();
        removeJPDAPAYGWithholdingLine();
        removeFRPAYGWithholdingLine();
        removeETPPAYGWithholdingLineB();
        removeETPPAYGWithholdingLineD();
        removeETPPAYGWithholdingLineN();
        removeETPPAYGWithholdingLineO();
        removeETPPAYGWithholdingLineP();
        removeETPPAYGWithholdingLineR();
        removeETPPAYGWithholdingLineS();
        removeETPPAYGWithholdingLineT();
        removeJPDAFPAYGWithholdingLine();
        removeFTPAYGWithholdingLine();
        removeIAAPAYGWithholdingLine();
        // Both line lists are emptied before rebuilding, so that calling this again for the same
        // or another transaction does not pile up stale rows.
        superlinevboxes.getChildren().clear();


        transactionlinevboxes.getChildren().clear();
        removeSuperSGCLine();
        int count = transaction.getTransactionLineCount();
        TransactionLine paygwTransactionLine = null;
        // Unlike the other totals, this one starts as null rather than zero, so the end of the
        // method can tell "no such line" apart from "lines summing to zero".
        Double paygwAmount = null;
        Double whmPAYGWAmount = (double) 0;
        Double iaaPAYGWAmount = (double) 0;
        Double swpPAYGWAmount = (double) 0;
        Double vaPAYGWAmount = (double) 0;
        Double lhPAYGWAmount = (double) 0;
        Double specPAYGWAmount = (double) 0;
        Double jpdaPAYGWAmount = (double) 0;
        Double frPAYGWAmount = (double) 0;
        Double etpPAYGWAmountB = (double) 0;
        Double etpPAYGWAmountD = (double) 0;
        Double etpPAYGWAmountN = (double) 0;
        Double etpPAYGWAmountO = (double) 0;
        Double etpPAYGWAmountP = (double) 0;
        Double etpPAYGWAmountR = (double) 0;
        Double etpPAYGWAmountS = (double) 0;
        Double etpPAYGWAmountT = (double) 0;
        Double jpdafPAYGWAmount = (double) 0;
        Double ftPAYGWAmount = (double) 0;
        // Holds the sum of provision amounts, not line amounts.
        Double sgcAmount = (double) 0;
        for (int i = 0; i < count; i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            Double amount = tl.getAmountAsDouble();
            // A missing provision amount counts as zero, so the super and fringe-benefit rows
            // below always get a number.
            Double provisionAmount = tl.getProvisionAmountAsDouble();
            if (provisionAmount == null) {
                provisionAmount = (double) 0;
            }
            Provision p = tl.getProvision();
            // Each line's section is decided in order of rising precedence: this default, then the
            // account type, then the provision's closing figures, then its tax classification, and
            // last the line's own stored type.
            String lineType = "earnings"; // time, earnings, leave or a tax classification
            Account a = tl.getAccount();
            if (a != null) {
                String ai = a.getAccountIdentifier();
                if (ai != null && !ai.isEmpty()) {
                    String atype = getAccountPaymentDeductionTypeByAccountIdentifier(ai);
                    if (atype != null && !atype.isEmpty()) {
                        // Only the "time" account type overrides the default. Any other payment or
                        // deduction type leaves the line as earnings.
                        if (atype.equals("time")) {
                            lineType = atype;
                        }
                    }
                }
            }
            if (p != null) {
                String ca = tl.getProvisionClosingAmountString();
                // A closing amount or closing quantity on the provision marks the line as leave. A
                // tax classification below still replaces this.
                if (ca != null && !ca.isEmpty()) {
                    lineType = "leave";
                } else {
                    String cq = tl.getProvisionClosingQuantityString();
                    if (cq != null && !cq.isEmpty()) {
                        lineType = "leave";
                    }
                }
                String pid = p.getProvisionIdentifier();
                // Without a provision identifier the line keeps the type worked out so far and
                // joins no withholding or super section.
                if (pid != null) {
                    String taxPSClassification = null;
                    String incomeType = null;
                    String countryCode = null;
                    Transaction provisionTransaction = getProvisionTransactionById(pid);
                    // If the provision transaction cannot be found, the classification stays null
                    // and the line is treated as untaxed.
                    if (provisionTransaction != null) {
                        taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
                        incomeType = provisionTransaction.getProvisionIncomeType();
                        countryCode = provisionTransaction.getProvisionCountryCode();
                    }
                    if (taxPSClassification != null) {
                        // This is a separate if, not the head of the chain below. No value reaches
                        // both, since the chain needs PAYGW with a different income type. A PAYGW
                        // line with an income type that matches no branch (for example "XYZ")
                        // keeps its earlier type and lands in the earnings, time or leave list.
                        if ((taxPSClassification.equals("PAYG_Individual_Non_Business")) ||
                                (taxPSClassification.equals("PAYGW") && (incomeType == null || incomeType.isEmpty() || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP")))) {
                            lineType = taxPSClassification;
                            // All matching lines add into one total. paygwTransactionLine ends up
                            // as the last matching line in transaction order.
                            paygwAmount = addDouble(paygwAmount, amount);
                            paygwTransactionLine = tl;
                        }
                        // The chain is tried for every classified line. Old-style classification
                        // names and the generic PAYGW-plus-income-type form both map to the same
                        // section.
                        if (taxPSClassification.equals("PAYG_Working_Holiday") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("WHM")))) {
                            lineType = taxPSClassification;
                            // The amount is unboxed outside the try, so a line here must carry an
                            // amount. The total is added before the row is built and stays in the
                            // total even if building the row fails.
                            whmPAYGWAmount += amount;
                            try {
                                // Passes "WHM" explicitly, so a PAYG_Working_Holiday line with no
                                // income type gets the same label as a PAYGW/WHM one.
                                addWHMPAYGWithholdingLine(tl, "WHM", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("IAA"))) {
                            lineType = taxPSClassification;
                            iaaPAYGWAmount += amount;
                            try {
                                addIAAPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("SWP"))) {
                            lineType = taxPSClassification;
                            swpPAYGWAmount += amount;
                            try {
                                addSWPPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Voluntary_Agreement") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("VOL")))) {
                            lineType = taxPSClassification;
                            vaPAYGWAmount += amount;
                            try {
                                addVAPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Labour_Hire") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("LAB")))) {
                            lineType = taxPSClassification;
                            lhPAYGWAmount += amount;
                            try {
                                addLHPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Specified") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("OSP")))) {
                            lineType = taxPSClassification;
                            specPAYGWAmount += amount;
                            try {
                                addSPECPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_JPDA") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("JPD")))) {
                            lineType = taxPSClassification;
                            jpdaPAYGWAmount += amount;
                            try {
                                addJPDAPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_Foreign_Resident") || (taxPSClassification.equals("PAYGW") && (incomeType != null && incomeType.equals("FEI")))) {
                            lineType = taxPSClassification;
                            frPAYGWAmount += amount;
                            try {
                                // Foreign-resident, foreign-tax and IAA rows also receive the
                                // income type and country code, which the other withholding rows
                                // do not.
                                addFRPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_B")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountB += amount;
                            try {
                                addETPPAYGWithholdingLineB(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_D")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountD += amount;
                            try {
                                addETPPAYGWithholdingLineD(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_N")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountN += amount;
                            try {
                                addETPPAYGWithholdingLineN(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_O")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountO += amount;
                            try {
                                addETPPAYGWithholdingLineO(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_P")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountP += amount;
                            try {
                                addETPPAYGWithholdingLineP(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_R")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountR += amount;
                            try {
                                addETPPAYGWithholdingLineR(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_S")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountS += amount;
                            try {
                                addETPPAYGWithholdingLineS(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_ETP_T")) {
                            lineType = taxPSClassification;
                            etpPAYGWAmountT += amount;
                            try {
                                addETPPAYGWithholdingLineT(tl,pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("PAYG_JPDA_Foreign_Withholding") || (taxPSClassification.equals("Foreign_Tax_Withheld") && incomeType != null && incomeType.equals("JPD"))) {
                            lineType = taxPSClassification;
                            jpdafPAYGWAmount += amount;
                            try {
                                addJPDAFPAYGWithholdingLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((taxPSClassification.equals("Foreign_Tax_Withheld") && incomeType != null && incomeType.equals("FEI")) || (taxPSClassification.equals("Foreign_Tax_Withheld") && (incomeType == null || incomeType.equals("NA")))) {
                            lineType = taxPSClassification;
                            ftPAYGWAmount += amount;
                            try {
                                addFTPAYGWithholdingLine(tl, incomeType, countryCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
                            lineType = taxPSClassification;
                            // SGC adds the provision amount rather than the line amount. For
                            // example, provision amounts 45.6 and 12.4 give 58.0.
                            sgcAmount = sgcAmount + provisionAmount;
                            try {
                                addSuperSGCLine(tl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_Additional_Employer_Contributions")) {
                            lineType = taxPSClassification;
                            try {
                                // Additional, voluntary and award super, and both fringe-benefit
                                // classifications, each get their own row in the additional super
                                // list. Their amounts are not totalled.
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                // Built by string concatenation of a Double, so 12.5 becomes
                                // "12.5" and a missing amount becomes "0.0", not a two-decimal
                                // figure.
                                paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_Voluntary_Employer_Contributions")) {
                            lineType = taxPSClassification;
                            try {
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Superannuation_Award_Contributions")) {
                            lineType = taxPSClassification;
                            try {
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Fringe_Benefits_Reportable")) {
                            lineType = taxPSClassification;
                            try {
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (taxPSClassification.equals("Fringe_Benefits_Reportable_Exempt")) {
                            lineType = taxPSClassification;
                            try {
                                PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
                                paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
                                String ai = tl.getAccountIdentifier();
                                paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
                                paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
                                paySlipAdditionalSuperLineVBox.setProvisionAmount("" + provisionAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // A type stored on the line itself wins over everything above, but only for the three
            // listed values. A classified withholding line stored as "earnings" is therefore shown
            // both in its withholding section and in the earnings list.
            String tlLineType = tl.getLineType();
            if (tlLineType != null && !tlLineType.isEmpty()) {
                if (tlLineType.equals("earnings")) {
                    lineType = tlLineType;
                } else if (tlLineType.equals("time")) {
                    lineType = tlLineType;
                } else if (tlLineType.equals("leave")) {
                    lineType = tlLineType;
                }
            }
            // Lines whose type is a tax classification match none of these and appear only in the
            // section they were routed to above.
            if (lineType.equals("earnings")) {
                addTransactionLine(tl);
            } else if (lineType.equals("time")) {
                addTimeSheetLine(tl);
            } else if (lineType.equals("leave")) {
                addLeaveLine(tl);
            }
        }
        // Only reached with a non-null total. The row shows the summed amount against the last
        // matching line, such as 300.0 + 150.0 → 450.0.
        if (paygwAmount != null) {
            setINBPAYGWithholdingLine(true, paygwTransactionLine, paygwAmount, null);
        }
        // Each total is written only when its section row exists. A section whose rows all failed
        // to build keeps no total even though the amount was summed. For example, WHM amounts
        // 100.5 and 20.25 write a total of 120.75.
        if(whmPAYGWithholdingLine != null) {
            whmPAYGWithholdingLine.setAmount(formatTwoDp(whmPAYGWAmount));
        }
        if(swpPAYGWithholdingLine != null) {
            swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
        }
        if(vaPAYGWithholdingLine != null) {
            vaPAYGWithholdingLine.setAmount(formatTwoDp(vaPAYGWAmount));
        }
        if(lhPAYGWithholdingLine != null) {
            lhPAYGWithholdingLine.setAmount(formatTwoDp(lhPAYGWAmount));
        }
        if(specPAYGWithholdingLine != null) {
            specPAYGWithholdingLine.setAmount(formatTwoDp(specPAYGWAmount));
        }
        if(jpdaPAYGWithholdingLine != null) {
            jpdaPAYGWithholdingLine.setAmount(formatTwoDp(jpdaPAYGWAmount));
        }
        if(jpdafPAYGWithholdingLine != null) {
            jpdafPAYGWithholdingLine.setAmount(formatTwoDp(jpdafPAYGWAmount));
        }
        if(frPAYGWithholdingLine != null) {
            frPAYGWithholdingLine.setAmount(formatTwoDp(frPAYGWAmount));
        }
        if(etpPAYGWithholdingLineB != null) {
            etpPAYGWithholdingLineB.setAmount(formatTwoDp(etpPAYGWAmountB));
        }
        if(etpPAYGWithholdingLineD != null) {
            etpPAYGWithholdingLineD.setAmount(formatTwoDp(etpPAYGWAmountD));
        }
        if(etpPAYGWithholdingLineN != null) {
            etpPAYGWithholdingLineN.setAmount(formatTwoDp(etpPAYGWAmountN));
        }
        if(etpPAYGWithholdingLineO != null) {
            etpPAYGWithholdingLineO.setAmount(formatTwoDp(etpPAYGWAmountO));
        }
        if(etpPAYGWithholdingLineP != null) {
            etpPAYGWithholdingLineP.setAmount(formatTwoDp(etpPAYGWAmountP));
        }
        if(etpPAYGWithholdingLineR != null) {
            etpPAYGWithholdingLineR.setAmount(formatTwoDp(etpPAYGWAmountR));
        }
        if(etpPAYGWithholdingLineS != null) {
            etpPAYGWithholdingLineS.setAmount(formatTwoDp(etpPAYGWAmountS));
        }
        if(etpPAYGWithholdingLineT != null) {
            etpPAYGWithholdingLineT.setAmount(formatTwoDp(etpPAYGWAmountT));
        }
        if(ftPAYGWithholdingLine != null) {
            ftPAYGWithholdingLine.setAmount(formatTwoDp(ftPAYGWAmount));
        }
        if(iaaPAYGWithholdingLine != null) {
            iaaPAYGWithholdingLine.setAmount(formatTwoDp(iaaPAYGWAmount));
        }
        if(swpPAYGWithholdingLine != null) {
            swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
        }
        // The SGC super row receives the sum of provision amounts gathered in the loop. It shows
        // zero when the row exists but every SGC line had no provision amount.
        if(paySlipSuperLine != null) {
            paySlipSuperLine.setProvisionAmount(formatTwoDp(sgcAmount));
        }
    }

}
