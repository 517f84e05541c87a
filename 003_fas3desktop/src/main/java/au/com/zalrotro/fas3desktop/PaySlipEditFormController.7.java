package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.TransactionLine;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Each withholding line is held in its own field and shown in paygwlinevboxes. A field is created
 * once and kept after removal, so a later add reuses the same object instead of building a new
 * one.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
	protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;
	protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;
	
	@FXML
	protected VBox paygwlinevboxes;	
	
	/**
	 * Year-to-date totals, keyed as "<classification>,<component>", for example "WHM,Gross". The
	 * field may be null.
	 */
	protected HashMap<String, Double> ytdTotals = null;
	/**
	 * When false, withholding lines are still added, but no amount is calculated or set.
	 */
	protected boolean dotaxcalc = true;
	protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");	
	
	/**
	 * Remove methods detach the transaction line and take the box off the form, but leave the
	 * field set. A second call, or a call before any add, does nothing harmful.
	 */
	public void removeETPPAYGWithholdingLineD() {
		if(etpPAYGWithholdingLineD == null) return;
		etpPAYGWithholdingLineD.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineD);
	}		
	
	/**
	 * On first use, the line is prepared either from the given provision identifier or from its PS
	 * classification when none is given. On later calls, a non-null tl replaces the linked
	 * transaction line and a null tl keeps the old one. The box is re-added only if it is missing,
	 * so it is never shown twice. The provision identifier is also set again, falling back to the
	 * classification when none is given.
	 */
	public void addETPPAYGWithholdingLineN(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineN == null) {
			if(provisionIdentifier == null) {
				// Classification "PAYG_ETP_N" is passed with no income type or country code.
				this.etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine("PAYG_ETP_N", null, null);
			}
			else {
				this.etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineN.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineN.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_N", null, null);
			etpPAYGWithholdingLineN.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		

	public void removeETPPAYGWithholdingLineN() {
		if(etpPAYGWithholdingLineN == null) return;
		etpPAYGWithholdingLineN.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineN);
	}

	public void addETPPAYGWithholdingLineO(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineO == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine("PAYG_ETP_O", null, null);
			}
			else {
				this.etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineO.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineO.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_O", null, null);
			etpPAYGWithholdingLineO.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineO() {
		if(etpPAYGWithholdingLineO == null) return;
		etpPAYGWithholdingLineO.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineO);
	}	
	
	public void addETPPAYGWithholdingLineP(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineP == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine("PAYG_ETP_P", null, null);
			}
			else {
				this.etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineP.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineP.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_P", null, null);
			etpPAYGWithholdingLineP.setProvisionIdentifier(provisionIdentifier);		
		}		
	}
	
	public void removeETPPAYGWithholdingLineP() {
		if(etpPAYGWithholdingLineP == null) return;
		etpPAYGWithholdingLineP.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineP);
	}	
	
	public void addETPPAYGWithholdingLineR(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineR == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine("PAYG_ETP_R", null, null);
			}
			else {
				this.etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineR.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineR.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_R", null, null);
			etpPAYGWithholdingLineR.setProvisionIdentifier(provisionIdentifier);		
		}
	}		

	public void removeETPPAYGWithholdingLineR() {
		if(etpPAYGWithholdingLineR == null) return;
		etpPAYGWithholdingLineR.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineR);
	}

	public void addETPPAYGWithholdingLineS(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineS == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine("PAYG_ETP_S", null, null);
			}
			else { 
				this.etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineS.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
		}
		else { 
			if(tl != null) etpPAYGWithholdingLineS.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_S", null, null);
			etpPAYGWithholdingLineS.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineS() {
		if(etpPAYGWithholdingLineS == null) return;
		etpPAYGWithholdingLineS.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineS);
	}	
	
	public void addETPPAYGWithholdingLineT(TransactionLine tl, String provisionIdentifier) throws Exception {
		if(etpPAYGWithholdingLineT == null) {
			if(provisionIdentifier == null) {
				this.etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine("PAYG_ETP_T", null, null);
			}
			else {
				this.etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine(provisionIdentifier);
			}
			if(tl != null) etpPAYGWithholdingLineT.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
		}
		else {
			if(tl != null) etpPAYGWithholdingLineT.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT))
				paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
			if(provisionIdentifier == null) provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_T", null, null);
			etpPAYGWithholdingLineT.setProvisionIdentifier(provisionIdentifier);		
		}		
	}		
	
	public void removeETPPAYGWithholdingLineT() {
		if(etpPAYGWithholdingLineT == null) return;
		etpPAYGWithholdingLineT.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT))
			paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineT);
	}

	public void addJPDAFPAYGWithholdingLine() throws Exception { this.addJPDAFPAYGWithholdingLine(null); }	
	/**
	 * Unlike the ETP lines, this line always takes its provision identifier from the
	 * classification, both when created and when reused.
	 */
	public void addJPDAFPAYGWithholdingLine(TransactionLine tl) throws Exception {
		if(jpdafPAYGWithholdingLine == null) {
			this.jpdafPAYGWithholdingLine = this.preparePAYGWithholdingLine("PAYG_JPDA_Foreign_Withholding", null, null);
			if(tl != null) this.jpdafPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
		}
		else {
			if(tl != null) this.jpdafPAYGWithholdingLine.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine))
				paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
			String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA_Foreign_Withholding", null, null);
			this.jpdafPAYGWithholdingLine.setProvisionIdentifier(pi);
		}		
	}		
	
	public void removeJPDAFPAYGWithholdingLine() {
		if(jpdafPAYGWithholdingLine == null) return;
		jpdafPAYGWithholdingLine.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine))
			paygwlinevboxes.getChildren().remove(jpdafPAYGWithholdingLine);
	}	
	
	public void addFTPAYGWithholdingLine(String incomeType, String countryCode) throws Exception { this.addFTPAYGWithholdingLine(null, incomeType, countryCode); }
	/**
	 * The income type and country code select the provision identifier. On reuse it is looked up
	 * again with the new values, so changing the country updates an existing line.
	 */
	public void addFTPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
		if(ftPAYGWithholdingLine == null) {
			this.ftPAYGWithholdingLine = this.preparePAYGWithholdingLine("Foreign_Tax_Withheld", incomeType, countryCode);
			if(tl != null) this.ftPAYGWithholdingLine.setTransactionLine(tl);
			paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
		}
		else {
			if(tl != null) this.ftPAYGWithholdingLine.setTransactionLine(tl);
			if(!paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine))
				paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
			String pi = this.getProvisionIdentifierByPSClassification("Foreign_Tax_Withheld", incomeType, countryCode);
			this.ftPAYGWithholdingLine.setProvisionIdentifier(pi);
		}		
	}		
	
	public void removeFTPAYGWithholdingLine() {
		if(ftPAYGWithholdingLine == null) return;
		ftPAYGWithholdingLine.unlinkTransactionLine();
		if(paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine))
			paygwlinevboxes.getChildren().remove(ftPAYGWithholdingLine);
	}	
	
	// calculatePAYG_Working_Holiday(paygwTaxableAmount,incomeType,countryCode,paygwCalc)
	// paygwTaxableAmount is a Double (paygw amount will not be calculated until that is an amount)
	// paygwCalc is a Double for the calculated amount;
	// if null, it is calculated from the year to date totals
	public void calculatePAYG_Working_Holiday(Double paygwTaxableAmount, String incomeType, String countryCode, Double paygwCalc) throws Exception {
		// A null taxable amount takes the line off the form, and nothing is calculated.
		if(paygwTaxableAmount == null) {
			this.removeWHMPAYGWithholdingLine();
			return;	// ignore
		}
		// The line is added before the dotaxcalc and paygwCalc checks. That way it appears even
		// when no figure is calculated here.
		this.addWHMPAYGWithholdingLine(incomeType, countryCode);	
		// With tax calculation off, the line is shown but its amount is left as it is.
		if(dotaxcalc == false) return;
		if(paygwCalc == null && paygwTaxableAmount != null) {
			// calc paygw if possible
			Double ytdGross = this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Gross");
			ytdGross = this.addDouble(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Overtime"));
			ytdGross = this.addDouble(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Bonuses_and_Commissions"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Director_Fees"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Salary_Sacrifice_Superannuation"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Salary_Sacrifice_Other"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_U"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_P"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_W"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_A"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_C"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Paid_Leave_O"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Car_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Laundry_Taxable"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Meals"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Travel"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Tools"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Tasks"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Qualifications"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
			ytdGross = this.getDoubleTotal(ytdGross, this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));
			// If no component has a total, gross counts as zero, so the tax is zero minus whatever
			// has already been withheld.
			if(ytdGross == null) ytdGross = 0.0D;
			// YTD PAYG withheld is taken from the other totals only
			Double ytdTaxExPaySlip = null;
			if(ytdTotals != null) {
				ytdTaxExPaySlip = ytdTotals.get("WHM,PAYGW");
			}
			if(ytdTaxExPaySlip == null) ytdTaxExPaySlip = 0.0D;
			// The pay slip's transaction date picks the rate table. If the date is null, no figure
			// is calculated.
			LocalDate payDay = this.transactionDate.getLocalDate();
			if(payDay != null) {
				// this is when each tax rate changes/changed
				LocalDate date20180701 = LocalDate.parse("2018-07-01");
				LocalDate date20200701 = LocalDate.parse("2020-07-01");
				LocalDate date20240701 = LocalDate.parse("2024-07-01");
				LocalDate date20270701 = LocalDate.parse("2027-07-01"); // i/e FY 26-27
				// Pay dates before 2018-07-01, or on or after 2027-07-01, throw. By this point the
				// withholding line has already been added, so it stays on the form with its
				// previous amount.
				if(payDay.compareTo(date20180701) < 0) {
					throw new Exception("Error, WHM Tax not implemented for " + payDay.format(this.displayDateFormatter));	
				}
				else if (payDay.compareTo(date20200701) < 0) {
					// 	15% 		Up to $37,000
					//	32.5% 		$37,001 – 87,000
					//	37% 			$87,001 – $180,000
					//	45% 			$180,001 and over
					Double ytdTax = (ytdGross * 0.15D);
					if(ytdGross >= 180001.0D) {
						ytdTax = (56075.0D + ((ytdGross - 180000.0D) * 0.45D));
					}
					else if(ytdGross >= 87001.0D) {
						ytdTax = (22775.0D + ((ytdGross - 87000.0D) * 0.37D));
					}
					else if(ytdGross >= 37001.0D) {
						ytdTax = (5550.0D + ((ytdGross - 37000.0D) * 0.325D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);
				}
				else if (payDay.compareTo(date20240701) < 0) {
					// 15% 				Up to $45,000
					// 32.5% 		$45,001 – 120,000
					// 37% 				$120,001 – $180,000
					// 45% 				$180,001 and over	
					Double ytdTax = (ytdGross * 0.15D);
					if(ytdGross >= 180001.0D) {
						ytdTax = (53325.0D + ((ytdGross - 180000.0D) * 0.45D));
					}
					else if(ytdGross >= 120001.0D) {
						ytdTax = (31125.0D + ((ytdGross - 120000.0D) * 0.37D));
					}
					else if(ytdGross >= 45001.0D) {
						ytdTax = (6750.0D + ((ytdGross - 45000.0D) * 0.325D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);					
				}
				else if (payDay.compareTo(date20270701) < 0) {
					//  FY24-25 to FY26-27
					// 15% 				Up to $45,000
					// 30% 		$45,001 to $135,000
					// 37% 		$135,001 to $190,000   
					// 45%  $190,001 and over
					Double ytdTax = (ytdGross * 0.15D);
					// Each base is the tax on everything below the threshold. 45,000 at 15% is
					// 6,750, plus 90,000 at 30% is 33,750, plus 55,000 at 37% is 54,100. For
					// example, a YTD gross of 50,000 gives 6,750 + 5,000 × 0.3 = 8,250; with 8,000
					// already withheld, this slip holds floor(250) = 250 and shows -250.00.
					if(ytdGross >= 190001.0D) {
						ytdTax = (54100.0D + ((ytdGross - 190000.0D) * 0.45D));
					}
					else if(ytdGross >= 135001.0D) {
						ytdTax = (33750D + ((ytdGross - 135000.0D) * 0.37D));
					}
					else if(ytdGross >= 45001.0D) {
						ytdTax = (6750.0D + ((ytdGross - 45000.0D) * 0.3D));
					}
					// the Math.floor() means we round down to the nearest dollar
					paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip);						
				}
				else {
					throw new Exception("Error, WHM Tax not implemented for " + payDay.format(this.displayDateFormatter));
				}
			}
		}
		// The figure is negated before display, so withholding is entered as a negative amount; a
		// passed-in paygwCalc of 120 shows as -120.00. A null figure, which happens when there is
		// no transaction date, shows as 0.00 rather than leaving the previous amount.
		if(paygwCalc != null) {
			paygwCalc = - paygwCalc;
			this.whmPAYGWithholdingLine.setAmount(this.formatTwoDp(paygwCalc));
		}
		else {
			this.whmPAYGWithholdingLine.setAmount("0.00");
		}
	}		
	
}
