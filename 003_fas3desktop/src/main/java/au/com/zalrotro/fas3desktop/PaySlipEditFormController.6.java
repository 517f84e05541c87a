package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * FXML Controller class
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    /**
     * Each classification has at most one box. A box is created on first add and kept after
     * removal, so a later add reuses it along with its listener.
     */
    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB = null;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD = null;
    protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine = null;
    
    /**
     * Every withholding box is shown in this container. Add and remove only attach or detach nodes
     * here.
     */
    @FXML protected VBox paygwlinevboxes;
    
    /**
     * Set this to false to stop the line listeners from recalculating totals while several lines
     * are changed together.
     */
    protected boolean doupdates = true;
    
    /**
     * Works out withholding for one pay from the weekly coefficient pair returned for the scale
     * and pay day. Returns null when no pair is found. The hecs and sfss flags count only when
     * exactly "true". Every string comparison is case-sensitive.
     */
    public Integer calculatePAYGWByScale(Double paygwTaxableAmount, String taxScale, LocalDate payDay, String payFrequency,
            String hecs, String sfss, String offsetAmountStr, String medicareReductionChildren, String surchargeTier) throws Exception {
        
        // A null frequency is treated as weekly. Any unrecognised frequency also falls through
        // every branch below and is treated as weekly.
        if (payFrequency == null) {
            payFrequency = "weekly";
        }
        // Weekly earnings are cut to whole dollars and 99 cents is added, so 812.45 becomes
        // 812.99. The other frequencies overwrite x with their weekly equivalent. A null amount
        // fails here on unboxing.
        Double x = Math.floor(paygwTaxableAmount) + 0.99;
        
        if (payFrequency.equals("fortnightly")) {
            // The floor is taken before halving, so x can end in .49. For example, 1625.40 becomes
            // 1625 / 2 + 0.99 = 813.49.
            x = Math.floor(paygwTaxableAmount) / 2 + 0.99;
        } else if (payFrequency.equals("monthly")) {
            // When the cents part compares equal to 33, one cent is added before the amount is
            // scaled by 3/13. For example, 4333.33 is taken as 4333.34, and 13000.02/13 floors to
            // 1000, where 12999.99/13 would floor to 999.
            if ((paygwTaxableAmount * 100) % 100 == 33) {
                x = Math.floor((paygwTaxableAmount + 0.01) * 3/13) + 0.99;
            } else {
                x = Math.floor(paygwTaxableAmount * 3/13) + 0.99;
            }
        } else if (payFrequency.equals("quarterly")) {
            // Unlike the other branches, the quarterly amount is divided by 13 weeks before the
            // floor is taken.
            x = Math.floor(paygwTaxableAmount/13) + 0.99;
        }
        
        // The lookup key is the whole-dollar part of x. The coefficients themselves are applied to
        // the full x, including its cents.
        Double[] a_b = this.get_a_b(taxScale, payDay, x.intValue());
        if (a_b != null) {
            Double weeklyWithholding = a_b[0] * x - a_b[1];
            // The HECS and SFSS components use their own coefficient pairs. Each is added only
            // when its pair is found, and a missing pair adds nothing.
            if (hecs != null && hecs.equals("true")) {
                Double[] hecs_a_b = this.get_hecs_a_b(taxScale, payDay, x.intValue());
                if (hecs_a_b != null) {
                    Double hecsAmount = hecs_a_b[0] * x - hecs_a_b[1];
                    weeklyWithholding = weeklyWithholding + hecsAmount;
                }
            }
            if (sfss != null && sfss.equals("true")) {
                Double[] sfss_a_b = this.get_sfss_a_b(taxScale, payDay, x.intValue());
                if (sfss_a_b != null) {
                    Double sfssAmount = sfss_a_b[0] * x - sfss_a_b[1];
                    weeklyWithholding = weeklyWithholding + sfssAmount;
                }
            }
            // The Medicare reduction applies only to scales 2, 6 and 7. "A" counts as 10 children.
            // Text that does not parse, or a negative count, skips the reduction. Zero children
            // still uses the base threshold.
            if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7")) && medicareReductionChildren != null && !medicareReductionChildren.isEmpty()) {
                int children = 0;
                if (medicareReductionChildren.equals("A")) {
                    children = 10;
                } else {
                    try {
                        children = Integer.parseInt(medicareReductionChildren);
                    } catch (Exception e) {
                        children = -1;
                    }
                }
                if (children >= 0) {
                    /* Medicare levy reduction: applies when the weekly income is at or above the
                       lower threshold and below the shade-out point; the family threshold rises
                       with each dependant child. */
        
                    Double weeklyLevyAdjDouble = 0.00;
                    
                    // Worked example with 2 children: 38474 + 2 * 3533 = 45540 a year, 45540 / 52
                    // = 875.77, rounded to 876 a week. The shade-out point is then 876 * 0.1 /
                    // 0.08 = 1095. With 0 children the threshold is 740 and the shade-out point is
                    // 925.
                    int fullYearThreshold = 38474 + 3533 * children;
                    Double weeklyThresholdDouble = fullYearThreshold / 52.0;
                    int weeklyThreshold = (int)Math.round(weeklyThresholdDouble);
                    Double shadeOutPointDouble = weeklyThreshold * 0.1 / 0.08;
                    int shadeOutPoint = (int)Math.floor(shadeOutPointDouble);
                    
                    if (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {
                        // Below 548 the result is negative when x is under 438.48. Such values are
                        // dropped by the positive check after rounding. At or above the shade-out
                        // point the adjustment stays 0.
                        if (x < 548.00) {
                            weeklyLevyAdjDouble = (x - 438.48) * 0.1;
                        } else if (x < weeklyThreshold) {
                            weeklyLevyAdjDouble = x * 0.02;
                        } else if (x < shadeOutPoint) {
                            weeklyLevyAdjDouble = (weeklyThreshold * 0.02) - ((x - weeklyThreshold) * 0.08);
                        }
                    } else {
                        // Scale 6 uses half the rates of scales 2 and 7, with its own fixed bounds
                        // of 924 and 739.88.
                        if (x < 924.00) {
                            weeklyLevyAdjDouble = (x - 739.88) * 0.05;
                        } else if (x < weeklyThreshold) {
                            weeklyLevyAdjDouble = x * 0.01;
                        } else if (x < shadeOutPoint) {
                            weeklyLevyAdjDouble = (weeklyThreshold * 0.01) - ((x - weeklyThreshold) * 0.04);
                        }
                    }
                    
                    // The reduction is rounded to whole dollars, and it is subtracted only when
                    // that rounded figure is positive.
                    int weeklyLevyAdj = (int)Math.round(weeklyLevyAdjDouble);
                    
                    if (weeklyLevyAdj > 0) {
                        weeklyWithholding = weeklyWithholding - weeklyLevyAdj;
                    }
                }
                    
            }
            // Tiers "1", "2" and "3" add 1%, 1.5% and 2% of x, rounded to whole dollars. Any other
            // value adds nothing. For example, x = 1000.99 at tier 2 adds 15.
            if (surchargeTier != null && !surchargeTier.isEmpty()) {
                if (surchargeTier.equals("1")) {
                    int adj = (int)Math.round(x * 0.01);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                } else if (surchargeTier.equals("2")) {
                    int adj = (int)Math.round(x * 0.015);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                } else if (surchargeTier.equals("3")) {
                    int adj = (int)Math.round(x * 0.02);
                    if (adj > 0) {
                        weeklyWithholding = weeklyWithholding + adj;
                    }
                }
            }
            // The weekly figure is rounded first, then scaled back to the pay period. For example,
            // a weekly 150 becomes 300 fortnightly, 650 monthly (150 * 13/3) or 1950 quarterly.
            Integer result = (int)Math.round(weeklyWithholding);
            if (payFrequency.equals("fortnightly")) {
                result = result * 2;
            } else if (payFrequency.equals("monthly")) {
                result = (int)Math.round(result * 13.0/3.0);
            } else if (payFrequency.equals("quarterly")){
                result = (int)Math.round(result * 13.0);
            }
            
            // This offset covers scales 2, 5, 6 and 7, a wider set than the Medicare step. It
            // applies to the per-period result after scaling, not to the weekly figure.
            // Non-numeric text makes parseDouble throw out of this method.
            if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale5") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7")) &&
                    offsetAmountStr != null && !offsetAmountStr.isEmpty()) {
                Double offsetAmount = Double.parseDouble(offsetAmountStr);
                if (offsetAmount != null) {
                    long longOffsetAmount = Math.round(offsetAmount);
                    if (longOffsetAmount > 0) {
                                // The per-period share of the annual offset is 1.9% weekly, 3.8%
                                // fortnightly, 8.3% monthly and 25% quarterly. For example, an
                                // offset of 445 gives 8 weekly (8.455) or 37 monthly (36.935).
                                Long offsetReduction = Math.round(longOffsetAmount * 0.019);
                                if (payFrequency.equals("fortnightly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.038);
                                } else if (payFrequency.equals("monthly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.083);
                                } else if (payFrequency.equals("quarterly")) {
                                    offsetReduction = Math.round(longOffsetAmount * 0.25);
                                }

                                // Withholding never goes below zero. An offset equal to or larger
                                // than the result gives 0.
                                if (offsetReduction.intValue() < result.intValue()) {
                                    result = result - offsetReduction.intValue();
                                } else {
                                    result = 0;
                                }
                    }
                }
            }
        
            return result;
        } else {
            return null;
        }
        
    }
    
    /**
     * Daily pay is scaled to a five-day week without taking a floor, so 160.50 becomes 803.49. The
     * weekly figure is rounded, divided by 5 and rounded again. None of the HECS, SFSS, Medicare,
     * surcharge or offset adjustments apply here.
     */
    public Integer calculatePAYGWByScaleDaily(Double paygwTaxableAmount, String taxScale, LocalDate payDay) throws Exception {
        Double x = paygwTaxableAmount * 5 + 0.99;
        
        Double[] a_b = this.get_a_b(taxScale, payDay, x.intValue());
        if (a_b != null) {
            Double weeklyWithholding = a_b[0] * x - a_b[1];
            Integer result = (int)Math.round(weeklyWithholding);
            Double withholding = result/5.0;
            return (int)Math.round(withholding);
        } else {
            return null;
        }
        
    }
  
    /**
     * Add PAYG withholding line for Working Holiday Maker
     * @param incomeType used to set default provsion identifier
     * @param countryCode used to set default provsion identifier
     * @throws Exception 
     */
    public void addWHMPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addWHMPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG withholding line for Working Holiday Maker
     * @param tl used to override default transaction line
     * @param incomeType used to set default provsion identifier
     * @param countryCode used to set default provsion identifier
     * @throws Exception 
     */
    public void addWHMPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        // This builds the box directly instead of through preparePAYGWithholdingLine. In this path
        // the transaction line is set before the listener is registered.
        if (whmPAYGWithholdingLine == null) {
            this.whmPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
            if (tl != null) {
                this.whmPAYGWithholdingLine.setTransactionLine(tl);
            }
            this.whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
            this.whmPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
                @Override
                public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                    if (doupdates)
                        calculateTotals();
                }
            });
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
            this.whmPAYGWithholdingLine.setProvisionIdentifier(pi);
            paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.whmPAYGWithholdingLine.setTransactionLine(tl);
            }
            // A JavaFX parent rejects the same node twice, so the box is added only when it is not
            // already shown.
            if (!paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
            // The provision identifier is looked up again on every add, so a changed income type
            // or country code takes effect on a reused box.
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
            this.whmPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    /**
     * The transaction line is unlinked and the box detached, but the field keeps the box. A later
     * add therefore takes the reuse branch.
     */
    public void removeWHMPAYGWithholdingLine() {
        if (this.whmPAYGWithholdingLine == null) {
            return;
        }
        this.whmPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(whmPAYGWithholdingLine);
        
    }
    
    /**
     * Prepare a PAYGWithholding Line 
     * @param provisionIdentifier provision identifier of the line
     * @return PAYGW line
     * @throws Exception 
     */
    public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String provisionIdentifier) throws Exception {
        // The box is only built and configured here. Callers decide where, and whether, it joins
        // the container.
        PaySlipPAYGWithholdingLineVBox paygwLine = new PaySlipPAYGWithholdingLineVBox();
        paygwLine.setProvisionList(provisionMap, provisionIdValues);
        // Any change to the line's transaction line triggers a totals recalculation unless updates
        // are switched off.
        paygwLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
                if (doupdates)
                    calculateTotals();
            }
        });
        paygwLine.setProvisionIdentifier(provisionIdentifier);
        return paygwLine;
    }
    
    /**
     * Prepare a PAYGWithholding Line 
     * @param psClassification classification to get provision identifier
     * @param incomeType used to get default provision identifier
     * @param countryCode used to get default provision identifier
     * @return PAYGW line
     * @throws Exception 
     */
    public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String psClassification, String incomeType, String countryCode) throws Exception {
        // The identifier is resolved from the classification, income type and country code. A null
        // income type or country code is passed on unchanged.
        String pi = this.getProvisionIdentifierByPSClassification(psClassification, incomeType, countryCode);
        return preparePAYGWithholdingLine(pi);
    }
    
    /**
     * Add PAYG Voluntary Agreement withholding line
     * @throws Exception 
     */
    public void addVAPAYGWithholdingLine() throws Exception {
        this.addVAPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG Voluntary Agreement withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addVAPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (vaPAYGWithholdingLine == null) {
            // Voluntary agreement lines take no income type or country code, so the lookup uses
            // nulls.
            this.vaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Voluntary_Agreement", null, null);
            if (tl != null) {
                this.vaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.vaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Voluntary_Agreement", null, null);
            this.vaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeVAPAYGWithholdingLine() {
        if (vaPAYGWithholdingLine == null) {
            return;
        }
        this.vaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(vaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG labour hire withholding line
     * @throws Exception 
     */
    public void addLHPAYGWithholdingLine() throws Exception {
        this.addLHPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG labour hire withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addLHPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (lhPAYGWithholdingLine == null) {
            this.lhPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Labour_Hire", null, null);
            if (tl != null) {
                this.lhPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.lhPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Labour_Hire", null, null);
            this.lhPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeLHPAYGWithholdingLine() {
        if (lhPAYGWithholdingLine == null) {
            return;
        }
        this.lhPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(lhPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG withholding line specified
     * @throws Exception 
     */
    public void addSPECPAYGWithholdingLine() throws Exception {
        this.addSPECPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG withholding line specified
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addSPECPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (specPAYGWithholdingLine == null) {
            this.specPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Specified", null, null);
            if (tl != null) {
                this.specPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.specPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Specified", null, null);
            this.specPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeSPECPAYGWithholdingLine() {
        if (specPAYGWithholdingLine == null) {
            return;
        }
        this.specPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(specPAYGWithholdingLine);
        
    }
    
    
    /**
     * Add PAYG JPDA withholding line
     * @throws Exception 
     */
    public void addJPDAPAYGWithholdingLine() throws Exception {
        this.addJPDAPAYGWithholdingLine(null);
    }
    
    /**
     * Add PAYG JPDA withholding line
     * @param tl used to override default transaction line
     * @throws Exception 
     */
    public void addJPDAPAYGWithholdingLine(TransactionLine tl) throws Exception {
        if (jpdaPAYGWithholdingLine == null) {
            this.jpdaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_JPDA", null, null);
            if (tl != null) {
                this.jpdaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.jpdaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA", null, null);
            this.jpdaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeJPDAPAYGWithholdingLine() {
        if (jpdaPAYGWithholdingLine == null) {
            return;
        }
        this.jpdaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(jpdaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG Foreign Resident withholding line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addFRPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addFRPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG Foreign Resident withholding line
     * @param tl used to override default transaction line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addFRPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        if (frPAYGWithholdingLine == null) {
            this.frPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Foreign_Resident", incomeType, countryCode);
            if (tl != null) {
                this.frPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.frPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_Foreign_Resident", incomeType, countryCode);
            this.frPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeFRPAYGWithholdingLine() {
        if (frPAYGWithholdingLine == null) {
            return;
        }
        this.frPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(frPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG IAA withholding line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addIAAPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        this.addIAAPAYGWithholdingLine(null, incomeType, countryCode);
    }
    
    /**
     * Add PAYG IAA withholding line
     * @param tl used to override default transaction line
     * @param incomeType used to set default provision identifier
     * @param countryCode used to set default provision identifier
     * @throws Exception 
     */
    public void addIAAPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        if (iaaPAYGWithholdingLine == null) {
            // IAA lines use the general "PAYGW" classification, narrowed by income type and
            // country code.
            this.iaaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYGW", incomeType, countryCode);
            if (tl != null) {
                this.iaaPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
        } else {
            if (tl != null) {
                this.iaaPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine))
                paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
            String pi = this.getProvisionIdentifierByPSClassification("PAYGW", incomeType, countryCode);
            this.iaaPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }
    
    public void removeIAAPAYGWithholdingLine() {
        if (iaaPAYGWithholdingLine == null) {
            return;
        }
        this.iaaPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine))
            paygwlinevboxes.getChildren().remove(iaaPAYGWithholdingLine);
        
    }
    
    /**
     * Add PAYG line for ETP 
     * @param tl used to override default transaction line
     * @param provisionIdentifier used instead of the default provision identifier when not null
     * @throws Exception 
     */
    public void addETPPAYGWithholdingLineB(TransactionLine tl, String provisionIdentifier) throws Exception {
        // A non-null provision identifier bypasses the classification lookup, both when the box is
        // first created and when it is reused.
        if (etpPAYGWithholdingLineB == null) {
            if (provisionIdentifier == null) {
                this.etpPAYGWithholdingLineB = preparePAYGWithholdingLine("PAYG_ETP_B", null, null);
            } else {
                this.etpPAYGWithholdingLineB = preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                this.etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
        } else {
            if (tl != null) {
                this.etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB))
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
            // Without an explicit identifier, the default for "PAYG_ETP_B" is looked up again on
            // each reuse.
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_B", null, null);
            }
            this.etpPAYGWithholdingLineB.setProvisionIdentifier(provisionIdentifier);
        }
    }
    
    public void removeETPPAYGWithholdingLineB() {
        if (etpPAYGWithholdingLineB == null) {
            return;
        }
        this.etpPAYGWithholdingLineB.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB))
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineB);
        
    }
    
    /**
     * Add PAYG line for ETP 
     * @param tl used to override default transaction line
     * @param provisionIdentifier used instead of the default provision identifier when not null
     * @throws Exception 
     */
    public void addETPPAYGWithholdingLineD(TransactionLine tl, String provisionIdentifier) throws Exception {
        // This mirrors the B line, using the "PAYG_ETP_D" classification by default.
        if (etpPAYGWithholdingLineD == null) {
            if (provisionIdentifier == null) {
                this.etpPAYGWithholdingLineD = preparePAYGWithholdingLine("PAYG_ETP_D", null, null);
            } else {
                this.etpPAYGWithholdingLineD = preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                this.etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
        } else {
            if (tl != null) {
                this.etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD))
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_D", null, null);
            }
            this.etpPAYGWithholdingLineD.setProvisionIdentifier(provisionIdentifier);
        }
    }
    
}
