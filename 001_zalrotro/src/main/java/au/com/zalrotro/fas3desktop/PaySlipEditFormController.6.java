package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Pay slip form that computes PAYG withholding from the chosen tax scale and pay frequency. It
 * keeps at most one withholding line per kind, each created on first use and then reused.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
	@FXML protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;
	@FXML protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;
	@FXML protected ZalrotroLabelBlankYesNoCombo transactionHECS;
	@FXML protected ZalrotroLabelBlankYesNoCombo transactionSFSS;

	protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox lhPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox specPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox jpdaPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox iaaPAYGWithholdingLine;

	@FXML protected VBox paygwlinevboxes;

	/**
	 * When false, calculatePAYG_Labour_Hire shows the line but does not change its amount.
	 */
	protected boolean dotaxcalc = true;
	/**
	 * When false, changes on withholding lines do not trigger calculateTotals.
	 */
	protected boolean doupdates = true;

	/**
	 * A null taxable amount removes the labour hire line and returns 0. Otherwise the line is
	 * shown first, so it exists even when calculation is off or fails.
	 */
	public Integer calculatePAYG_Labour_Hire(Double paygwTaxableAmount, Integer alreadyChargedPAYGW) throws Exception {
		if (paygwTaxableAmount == null) {
			removeLHPAYGWithholdingLine();
			return 0;
		}
		addLHPAYGWithholdingLine();

		// With calculation off, the line keeps whatever amount it already had, and the caller gets
		// null.
		if (!dotaxcalc) return null;
		
		Integer paygwAmount = null;
		if (paygwTaxableAmount != null) {
			try {
				paygwAmount = calculatePAYGWByScale(paygwTaxableAmount);
			} catch (Exception e) {
				// The line is marked with a fixed negative amount so the failure shows on the
				// form, and then the exception is rethrown.
				lhPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			// Only the difference from what has already been withheld is charged.
			if (alreadyChargedPAYGW != null) {
				paygwAmount = paygwAmount - alreadyChargedPAYGW;
			}
		}
		if (paygwAmount != null) {
			// Withholding is shown as a negative amount on the line.
			lhPAYGWithholdingLine.setAmount(formatTwoDp(-(double) paygwAmount));
			return paygwAmount;
		}
		lhPAYGWithholdingLine.setAmount("0.00");
		return 0;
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
	 * The values are read from the form. Children and surcharge tier are passed as null, so those
	 * adjustments never apply through this path.
	 */
	public Integer calculatePAYGWByScale(Double paygwTaxableAmount) throws Exception {
		String taxScale = this.transactionProvisionScaleCode.getZalrotroElementValue();
		LocalDate payDay = this.transactionDate.getLocalDate();
		String payFrequency = this.transactionPayFrequency.getZalrotroElementValue();
		return calculatePAYGWByScale(paygwTaxableAmount, taxScale, payDay, payFrequency, getHECSValue(), getSFSSValue(), getTransactionTaxOffsetValue(), null, null);
	}

	public Integer calculatePAYGWByScale(Double paygwTaxableAmount, String taxScale, LocalDate payDay, String payFrequency,
			String hecs, String sfss, String offsetAmountStr, String medicareReductionChildren, String surchargeTier) throws Exception {
		// A null frequency is treated as weekly. Any other unrecognised frequency also gets weekly
		// treatment, because no branch below changes x or scales the result.
		if (payFrequency == null) payFrequency = "weekly";

		// Weekly pay is cut to whole dollars plus 99 cents before the scale lookup. For example,
		// 812.40 becomes 812.99.
		Double x = Math.floor(paygwTaxableAmount) + 0.99;
		if (payFrequency.equals("fortnightly")) {
			// Fortnightly pay is floored and then halved, so x can end in .49. For example,
			// 1625.80 becomes 812.5 + 0.99 = 813.49.
			x = (Math.floor(paygwTaxableAmount) / (double) 2) + 0.99;
		} else {
			if (payFrequency.equals("monthly")) {
				//amounts ending in 33 cents get the missing penny added
				if ((paygwTaxableAmount * 100) % 100 == 33) {
					// Monthly pay is turned into weekly pay by multiplying by 3/13. For example,
					// 3520.33 becomes 3520.34, which gives 812.38 and then 812.99.
					x = Math.floor(((paygwTaxableAmount + .01) * (double) 3) / (double) 13) + 0.99;
				} else {
					x = Math.floor((paygwTaxableAmount * (double) 3) / (double) 13) + 0.99;
				}
			} else {
				if (payFrequency.equals("quarterly")) {
					// A quarter counts as 13 weeks.
					x = Math.floor(paygwTaxableAmount / (double) 13) + 0.99;
				}
			}
		}
		// The coefficients are looked up by scale, pay date and whole-dollar weekly pay. When none
		// are found, the method returns null rather than zero.
		Double[] a_b = get_a_b(taxScale, payDay, x.intValue());
		if (a_b != null) {
			Double weeklyWithholding = (a_b[0] * x) - a_b[1];
			// HECS and SFSS are added only when the value is exactly "true". They use the same
			// weekly x as the base tax.
			if ((hecs != null) && (hecs.equals("true"))) {
				Double[] hecs_a_b = get_hecs_a_b(taxScale, payDay, x.intValue());
				if (hecs_a_b != null) {
					Double hecsAmount = (hecs_a_b[0] * x) - hecs_a_b[1];
					weeklyWithholding += hecsAmount;
				}
			}
			if ((sfss != null) && (sfss.equals("true"))) {
				Double[] sfss_a_b = get_sfss_a_b(taxScale, payDay, x.intValue());
				if (sfss_a_b != null) {
					Double sfssAmount = (sfss_a_b[0] * x) - sfss_a_b[1];
					weeklyWithholding += sfssAmount;
				}
			}
			// taxScale must not be null from here on, or equals throws.
			if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7"))) {
				// "A" counts as 10 children. A value that does not parse gives -1, and the levy
				// reduction is skipped.
				if ((medicareReductionChildren != null) && (!medicareReductionChildren.isEmpty())) {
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
						Double weeklyLevyAdjDouble = 0.0;
						// With 0 children this gives 38474/52 = 739.88, rounded to 740, and a
						// shade-out of 740 × 0.1 / 0.08 = 925. With 2 children it gives 45540/52 =
						// 875.77, rounded to 876, and a shade-out of 1095.
						int fullYearThreshold = 38474 + (3533 * children);
						Double weeklyThresholdDouble = fullYearThreshold / 52.0;
						int weeklyThreshold = (int) Math.round(weeklyThresholdDouble);
						Double shadeOutPointDouble = ((double) weeklyThreshold * 0.1) / 0.08;
						int shadeOutPoint = (int) Math.floor(shadeOutPointDouble);
						if (!(taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7"))) {
							// Scale 6 uses half the rates that scales 2 and 7 use. Pay at or above
							// the shade-out point gets no adjustment.
							if (x < 924.00) {
								weeklyLevyAdjDouble = (x - 739.88) * 0.05;
							} else if (x < weeklyThreshold) {
								weeklyLevyAdjDouble = x * 0.01;
							} else if (x < shadeOutPoint) {
								weeklyLevyAdjDouble = ((double) weeklyThreshold * 0.01) - ((x - (double) weeklyThreshold) * 0.04);
							}
						} else {
							//Medicare Levy Reduction calculation for taxscale2 and taxscale7
							if (x < 548.00) {
								weeklyLevyAdjDouble = (x - 438.48) * 0.1;
							} else if (x < weeklyThreshold) {
								weeklyLevyAdjDouble = x * 0.02;
							} else if (x < shadeOutPoint) {
								weeklyLevyAdjDouble = ((double) weeklyThreshold * 0.02) - ((x - (double) weeklyThreshold) * 0.08);
							}
						}
						// The adjustment is rounded to whole dollars. Only a positive value is
						// taken off, so a negative result below the lower bound is ignored.
						int weeklyLevyAdj = (int)Math.round(weeklyLevyAdjDouble);
						if (weeklyLevyAdj > 0) {
							weeklyWithholding = weeklyWithholding - weeklyLevyAdj;
						}
					}
				}
			}
			// Tiers "1", "2" and "3" take off 1%, 1.5% and 2% of x, rounded. Any other tier leaves
			// withholding unchanged. For example, tier 2 with x = 812.99 takes off 12.
			if ((surchargeTier != null) && (!surchargeTier.isEmpty())) {
				//Medicare Levy Surcharge adjustment by tier
				if (surchargeTier.equals("1")) {
					int adj = (int)Math.round(x * 0.01);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				} else if (surchargeTier.equals("2")) {
					int adj = (int)Math.round(x * 0.015);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				} else if (surchargeTier.equals("3")) {
					int adj = (int)Math.round(x * 0.02);
					if (adj > 0) {
						weeklyWithholding = weeklyWithholding - adj;
					}
				}
			}
			// The weekly amount is rounded to whole dollars before it is scaled back. For example,
			// a weekly 100 becomes 200 fortnightly, 433 monthly and 1300 quarterly.
			Integer result = (int)Math.round(weeklyWithholding);
			if (payFrequency.equals("fortnightly")) {
				result = result * 2;
			} else if (payFrequency.equals("monthly")) {
				result = (int) Math.round((result * (double) 13) / (double) 3);
			} else if (payFrequency.equals("quarterly")) {
				result = (int)Math.round(result * (double) 13);
			}
			//Scales 2, 5, 6 and 7 have the tax offset deducted
			if ((taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale5") || taxScale.equals("ato_taxscale6") || taxScale.equals("ato_taxscale7"))) {
				if ((offsetAmountStr != null) && (!offsetAmountStr.isEmpty())) {
					// A non-empty offset that is not a number throws NumberFormatException out of
					// this method.
					Double offsetAmount = Double.parseDouble(offsetAmountStr);
					if (offsetAmount != null) {
						long longOffsetAmount = Math.round(offsetAmount);
						if (longOffsetAmount > 0) {
							// The per-period share of the annual offset is 1.9% weekly, 3.8%
							// fortnightly, 8.3% monthly and 25% quarterly. For example, an offset
							// of 500 gives round(9.5) = 10 weekly.
							Long offsetReduction = Math.round(longOffsetAmount * 0.019);
							if (payFrequency.equals("fortnightly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.038);
							} else if (payFrequency.equals("monthly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.083);
							} else if (payFrequency.equals("quarterly")) {
								offsetReduction = Math.round(longOffsetAmount * 0.25);
							}
							//only apply offset if it is > PAYGW amount calculated
							if (offsetReduction.intValue() > result) {
								result = result - offsetReduction.intValue();
							}
						}
					}
				}
			}
			return result;
		}
		return null;
	}

	public Integer calculatePAYGWByScaleDaily(Double paygwTaxableAmount, String taxScale, LocalDate payDay) throws Exception {
		// The daily amount is scaled to a week without flooring, then the weekly result is divided
		// by 5 and rounded. For example, 162.50 gives x = 813.49.
		Double x = (paygwTaxableAmount * (double) 5) + 0.99;
		Double[] a_b = get_a_b(taxScale, payDay, x.intValue());
		if (a_b != null) {
			Double weeklyWithholding = (a_b[0] * x) - a_b[1];
			Integer result = (int) Math.round(weeklyWithholding);
			Double withholding = result / (double) 5;
			return (int) Math.round(withholding);
		}
		return null;
	}

	public void addWHMPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addWHMPAYGWithholdingLine(null, incomeType, countryCode);
	}
	
	/**
	 * The line is built once and then reused. Re-adding puts it back only if it is not already a
	 * child, so it never appears twice. The provision identifier is looked up again on every call.
	 */
	public void addWHMPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (whmPAYGWithholdingLine == null) {
			whmPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
			if (tl != null) whmPAYGWithholdingLine.setTransactionLine(tl);
			whmPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
			whmPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue,
						TransactionLine newValue) {
					// Totals are recalculated on every change to the line unless updates are
					// switched off.
					if (doupdates) calculateTotals();
				}
			});
			String pi = getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
			whmPAYGWithholdingLine.setProvisionIdentifier(pi);
			paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
		} else {
			if (tl != null) whmPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(whmPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Working_Holiday", incomeType, countryCode);
			whmPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	/**
	 * The line object is kept after it is unlinked and removed, so a later add reuses it with its
	 * listener.
	 */
	public void removeWHMPAYGWithholdingLine() {
		if (whmPAYGWithholdingLine == null) return;
		whmPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(whmPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(whmPAYGWithholdingLine);
		}
	}

	/**
	 * Every withholding line gets the provision list and a listener that recalculates totals.
	 */
	public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String provisionIdentifier) throws Exception {
		PaySlipPAYGWithholdingLineVBox paygwLine = new PaySlipPAYGWithholdingLineVBox();
		paygwLine.setProvisionList(provisionMap, provisionIdValues);
		paygwLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
			@Override
			public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
				if (doupdates) calculateTotals();
			}
		});
		paygwLine.setProvisionIdentifier(provisionIdentifier);
		return paygwLine;
	}
	
	public PaySlipPAYGWithholdingLineVBox preparePAYGWithholdingLine(String psClassification, String incomeType, String countryCode) throws Exception {
		String pi = getProvisionIdentifierByPSClassification(psClassification, incomeType, countryCode);
		return preparePAYGWithholdingLine(pi);
	}
	
	public void addVAPAYGWithholdingLine() throws Exception {
		this.addVAPAYGWithholdingLine(null);
	}

	public void addVAPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (vaPAYGWithholdingLine == null) {
			vaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Voluntary_Agreement", null, null);
			if (tl != null) vaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
		} else {
			if (tl != null) vaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(vaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Voluntary_Agreement", null, null);
			vaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeVAPAYGWithholdingLine() {
		if (vaPAYGWithholdingLine == null) return;
		vaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(vaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(vaPAYGWithholdingLine);
		}
	}

	public void addLHPAYGWithholdingLine() throws Exception {
		this.addLHPAYGWithholdingLine(null);
	}

	public void addLHPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (lhPAYGWithholdingLine == null) {
			lhPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Labour_Hire", null, null);
			if (tl != null) lhPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
		} else {
			if (tl != null) lhPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(lhPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Labour_Hire", null, null);
			lhPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeLHPAYGWithholdingLine() {
		if (lhPAYGWithholdingLine == null) return;
		lhPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(lhPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(lhPAYGWithholdingLine);
		}
	}

	public void addSPECPAYGWithholdingLine() throws Exception {
		this.addSPECPAYGWithholdingLine(null);
	}

	public void addSPECPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (specPAYGWithholdingLine == null) {
			specPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Specified", null, null);
			if (tl != null) specPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
		} else {
			if (tl != null) specPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(specPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Specified", null, null);
			specPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeSPECPAYGWithholdingLine() {
		if (specPAYGWithholdingLine == null) return;
		specPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(specPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(specPAYGWithholdingLine);
		}
	}

	public void addJPDAPAYGWithholdingLine() throws Exception {
		this.addJPDAPAYGWithholdingLine(null);
	}

	public void addJPDAPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if (jpdaPAYGWithholdingLine == null) {
			jpdaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_JPDA", null, null);
			if (tl != null) jpdaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
		} else {
			if (tl != null) jpdaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(jpdaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_JPDA", null, null);
			jpdaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeJPDAPAYGWithholdingLine() {
		if (jpdaPAYGWithholdingLine == null) return;
		jpdaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(jpdaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(jpdaPAYGWithholdingLine);
		}
	}

	public void addFRPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addFRPAYGWithholdingLine(null, incomeType, countryCode);
	}

	public void addFRPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (frPAYGWithholdingLine == null) {
			frPAYGWithholdingLine = preparePAYGWithholdingLine("PAYG_Foreign_Resident", incomeType, countryCode);
			if (tl != null) frPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
		} else {
			if (tl != null) frPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(frPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYG_Foreign_Resident", incomeType, countryCode);
			frPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeFRPAYGWithholdingLine() {
		if (frPAYGWithholdingLine == null) return;
		frPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(frPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(frPAYGWithholdingLine);
		}
	}

	public void addIAAPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
		this.addIAAPAYGWithholdingLine(null, incomeType, countryCode);
	}

	public void addIAAPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if (iaaPAYGWithholdingLine == null) {
			iaaPAYGWithholdingLine = preparePAYGWithholdingLine("PAYGW", incomeType, countryCode);
			if (tl != null) iaaPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
		} else {
			if (tl != null) iaaPAYGWithholdingLine.setTransactionLine(tl);
			if (!paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(iaaPAYGWithholdingLine);
			}
			String pi = getProvisionIdentifierByPSClassification("PAYGW", incomeType, countryCode);
			iaaPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeIAAPAYGWithholdingLine() {
		if (iaaPAYGWithholdingLine == null) return;
		iaaPAYGWithholdingLine.unlinkTransactionLine();
		if (paygwlinevboxes.getChildren().contains(iaaPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(iaaPAYGWithholdingLine);
		}
	}

}
