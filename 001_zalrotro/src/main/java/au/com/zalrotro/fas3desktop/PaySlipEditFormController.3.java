package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Edit form for a pay slip transaction. It sorts each transaction line into earnings, time, leave,
 * a withholding line or a super line, by its account, its provision and the provision's tax
 * classification.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
	
	/**
	 * One line box per withholding kind. After a rebuild, setTransactionLines writes a total only
	 * into the boxes that are non-null.
	 */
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

	/**
	 * Injected from FXML. It holds the additional super and fringe benefit lines and is cleared on
	 * every rebuild.
	 */
	@FXML
	protected VBox superlinevboxes;
	
	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

	/**
	 * Rebuilds the whole form from the transaction. Every withholding line, super line and line
	 * container is cleared first, so calling this twice does not duplicate rows.
	 */
	protected void setTransactionLines(Transaction transaction) throws Exception {
		setINBPAYGWithholdingLine(false, null, null, null);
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
		superlinevboxes.getChildren().clear();
		transactionlinevboxes.getChildren().clear();
		removeSuperSGCLine();
		int count = transaction.getTransactionLineCount();
		TransactionLine paygwTransactionLine = null; 
		// Starts as null rather than 0 so that the non-business withholding line is shown only
		// when at least one line matched. The other totals start at 0.
		Double paygwAmount = null;
		Double whmPAYGWAmount = 0d;
		Double iaaPAYGWAmount = 0d;
		Double swpPAYGWAmount = 0d;
		Double vaPAYGWAmount = 0d;
		Double lhPAYGWAmount = 0d;
		Double specPAYGWAmount = 0d;
		Double jpdaPAYGWAmount = 0d;
		Double frPAYGWAmount = 0d;
		Double etpPAYGWAmountB = 0d;
		Double etpPAYGWAmountD = 0d;
		Double etpPAYGWAmountN = 0d;
		Double etpPAYGWAmountO = 0d;
		Double etpPAYGWAmountP = 0d;
		Double etpPAYGWAmountR = 0d;
		Double etpPAYGWAmountS = 0d;
		Double etpPAYGWAmountT = 0d;
		Double jpdafPAYGWAmount = 0d;
		Double ftPAYGWAmount = 0d;
		Double sgcAmount = 0d;
		for (int i=0; i<count; i++) {
			TransactionLine tl = transaction.getTransactionLine(i);
			Double amount = tl.getAmountAsDouble();
			Double provisionAmount = tl.getProvisionAmountAsDouble();
			// A missing provision amount counts as 0. This keeps the SGC total and the super line
			// text defined.
			if (provisionAmount == null) {
				provisionAmount = 0d;
			}
			Provision p = tl.getProvision();
			// Precedence, lowest first: this default, then an account of type "time", then "leave"
			// for a provision with a closing amount or quantity, then a tax classification, then
			// the line's own type.
			String lineType = "earnings";
			Account a = tl.getAccount();
			if (a != null) {
				String ai = a.getAccountIdentifier();
				if ((ai != null) && (!ai.isEmpty())) {
					String atype = getAccountPaymentDeductionTypeByAccountIdentifier(ai);
					if ((atype != null) && (!atype.isEmpty())) {
						// Only "time" is taken from the account's payment/deduction type. Any
						// other value leaves the default.
						if (atype.equals("time")) {
							lineType = atype;
						}
					}
				}
			}
			if (p != null) {
				String ca = tl.getProvisionClosingAmountString();
				if ((ca != null) && (!ca.isEmpty())) {
					lineType = "leave";
				} else {
					String cq = tl.getProvisionClosingQuantityString();
					if ((cq != null) && (!cq.isEmpty())) {
						lineType = "leave";
					}
				}
				String pid = p.getProvisionIdentifier();
				if (pid != null) {
					String taxPSClassification = null;
					String incomeType = null;
					String countryCode = null;
					Transaction provisionTransaction = getProvisionTransactionById(pid);
					// A provision whose transaction is not found has no classification, so the
					// line skips all tax routing below.
					if (provisionTransaction != null) {
						taxPSClassification = provisionTransaction.getProvisionTaxPSClassification();
						incomeType = provisionTransaction.getProvisionIncomeType();
						countryCode = provisionTransaction.getProvisionCountryCode();
					}
					if (taxPSClassification != null) {
						// This check is separate from the else-if chain below, so it runs on every
						// classified line. If several lines match, the last one becomes the line
						// passed to setINBPAYGWithholdingLine and the amounts are summed. For
						// example, 100.00 and 50.00 give 150.00.
						if (taxPSClassification.equals("PAYG_Individual_Non_Business") || (taxPSClassification.equals("PAYGW") && ((incomeType == null) || (incomeType.isEmpty()) || incomeType.equals("NA") || incomeType.equals("SAW") || incomeType.equals("CHP")))) {
							lineType = taxPSClassification;
							paygwAmount = addDouble(paygwAmount, amount);
							paygwTransactionLine = tl;
						}
						// Each branch adds the amount before it adds the line box. If the add
						// throws, the exception is printed and swallowed and the total still
						// includes this line.
						if (taxPSClassification.equals("PAYG_Working_Holiday") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("WHM"))) {
							lineType = taxPSClassification;
							whmPAYGWAmount = whmPAYGWAmount + amount;
							try {
								addWHMPAYGWithholdingLine(tl, "WHM",null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("IAA")) {
							lineType = taxPSClassification;
							iaaPAYGWAmount = iaaPAYGWAmount + amount;
							try {
								addIAAPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("SWP")) {
							lineType = taxPSClassification;
							swpPAYGWAmount = swpPAYGWAmount + amount;
							try {
								addSWPPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Voluntary_Agreement") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("VOL"))) {
							lineType = taxPSClassification;
							vaPAYGWAmount = vaPAYGWAmount + amount;
							try {
								addVAPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Labour_Hire") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("LAB"))) {
							lineType = taxPSClassification;
							lhPAYGWAmount = lhPAYGWAmount + amount;
							try {
								addLHPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Specified") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("OSP"))) {
							lineType = taxPSClassification;
							specPAYGWAmount = specPAYGWAmount + amount;
							try {
								addSPECPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_JPDA") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("JPD"))) {
							lineType = taxPSClassification;
							jpdaPAYGWAmount = jpdaPAYGWAmount + amount;
							try {
								addJPDAPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_Foreign_Resident") || (taxPSClassification.equals("PAYGW") && (incomeType != null) && incomeType.equals("FEI"))) {
							lineType = taxPSClassification;
							frPAYGWAmount = frPAYGWAmount + amount;
							try {
								addFRPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_B")) {
							lineType = taxPSClassification;
							etpPAYGWAmountB = etpPAYGWAmountB + amount;
							try {
								addETPPAYGWithholdingLineB(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_D")) {
							lineType = taxPSClassification;
							etpPAYGWAmountD = etpPAYGWAmountD + amount;
							try {
								addETPPAYGWithholdingLineD(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_N")) {
							lineType = taxPSClassification;
							etpPAYGWAmountN = etpPAYGWAmountN + amount;
							try {
								addETPPAYGWithholdingLineN(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_O")) {
							lineType = taxPSClassification;
							etpPAYGWAmountO = etpPAYGWAmountO + amount;
							try {
								addETPPAYGWithholdingLineO(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_P")) {
							lineType = taxPSClassification;
							etpPAYGWAmountP = etpPAYGWAmountP + amount;
							try {
								addETPPAYGWithholdingLineP(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_R")) {
							lineType = taxPSClassification;
							etpPAYGWAmountR = etpPAYGWAmountR + amount;
							try {
								addETPPAYGWithholdingLineR(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_S")) {
							lineType = taxPSClassification;
							etpPAYGWAmountS = etpPAYGWAmountS + amount;
							try {
								addETPPAYGWithholdingLineS(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_ETP_T")) {
							lineType = taxPSClassification;
							etpPAYGWAmountT = etpPAYGWAmountT + amount;
							try {
								addETPPAYGWithholdingLineT(tl, pid);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("PAYG_JPDA_Foreign_Withholding") || (taxPSClassification.equals("Foreign_Tax_Withheld") && (incomeType != null) && incomeType.equals("JPD"))) {
							lineType = taxPSClassification;
							jpdafPAYGWAmount = jpdafPAYGWAmount + amount;
							try {
								addJPDAFPAYGWithholdingLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ((taxPSClassification.equals("Foreign_Tax_Withheld") && 
								(((incomeType == null) || (incomeType.equals("FEI")) || (incomeType.equals("NA")))) || (taxPSClassification.equals("Foreign_Tax_Withheld") && ((incomeType != null) && (incomeType.equals("JPD")))))) {
							lineType = taxPSClassification;
							ftPAYGWAmount = ftPAYGWAmount + amount;
							try {
								addFTPAYGWithholdingLine(tl, incomeType, countryCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_SGC_Contributions")) {
							lineType = taxPSClassification;
							sgcAmount = sgcAmount + provisionAmount;
							try {
								addSuperSGCLine(tl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (taxPSClassification.equals("Superannuation_Additional_Employer_Contributions")) {
							lineType = taxPSClassification;
							try {
								// The additional super, voluntary, award and fringe benefit kinds
								// all share this box. None of them keeps a running total here.
								PaySlipAdditionalSuperLineVBox paySlipAdditionalSuperLineVBox = addAdditionalSuperLine();
								paySlipAdditionalSuperLineVBox.setTransactionLine(tl);
								String ai = tl.getAccountIdentifier();
								paySlipAdditionalSuperLineVBox.setAccountIdentifier(ai);
								paySlipAdditionalSuperLineVBox.setProvisionIdentifier(pid);
								// The text comes from Double.toString, not formatTwoDp. For
								// example, 12.5 gives "12.5" and 0 gives "0.0".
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
			// The line's own type overrides every rule above, even a tax classification, but only
			// when it is earnings, time or leave. Any other value is ignored.
			String tlLineType = tl.getLineType();
			if ((tlLineType != null) && (!tlLineType.isEmpty())) {
				if (tlLineType.equals("earnings")) {	
					lineType = tlLineType;
				} else if (tlLineType.equals("time")) {
					lineType = tlLineType;
				} else if (tlLineType.equals("leave")) {
					lineType = tlLineType;
				}
			}
			// A line whose type is still a tax classification is not added to the earnings, time
			// or leave lists. It appears only through its withholding or super box.
			if (lineType.equals("earnings")) {
				addTransactionLine(tl);
			} else if (lineType.equals("time")) {
				addTimeSheetLine(tl);
			} else if (lineType.equals("leave")) {
				addLeaveLine(tl);
			}
		}
		// Non-business withholding gets a single summed line tied to the last matching transaction
		// line.
		if (paygwAmount != null) {
			setINBPAYGWithholdingLine(true, paygwTransactionLine, paygwAmount, null);
		}
		// Totals are written only after the loop, so each box shows the sum over all of its lines
		// rather than the last line's amount.
		if (whmPAYGWithholdingLine != null) {
			whmPAYGWithholdingLine.setAmount(formatTwoDp(whmPAYGWAmount));
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
		}
		if (vaPAYGWithholdingLine != null) {
			vaPAYGWithholdingLine.setAmount(formatTwoDp(vaPAYGWAmount));
		}
		if (lhPAYGWithholdingLine != null) {
			lhPAYGWithholdingLine.setAmount(formatTwoDp(lhPAYGWAmount));
		}
		if (specPAYGWithholdingLine != null) {
			specPAYGWithholdingLine.setAmount(formatTwoDp(specPAYGWAmount));
		}
		if (jpdaPAYGWithholdingLine != null) {
			jpdaPAYGWithholdingLine.setAmount(formatTwoDp(jpdaPAYGWAmount));
		}
		if (jpdafPAYGWithholdingLine != null) {
			jpdafPAYGWithholdingLine.setAmount(formatTwoDp(jpdafPAYGWAmount));
		}
		if (frPAYGWithholdingLine != null) {
			frPAYGWithholdingLine.setAmount(formatTwoDp(frPAYGWAmount));
		}
		if (etpPAYGWithholdingLineB != null) {
			etpPAYGWithholdingLineB.setAmount(formatTwoDp(etpPAYGWAmountB));
		}
		if (etpPAYGWithholdingLineD != null) {
			etpPAYGWithholdingLineD.setAmount(formatTwoDp(etpPAYGWAmountD));
		}
		if (etpPAYGWithholdingLineN != null) {
			etpPAYGWithholdingLineN.setAmount(formatTwoDp(etpPAYGWAmountN));
		}
		if (etpPAYGWithholdingLineO != null) {
			etpPAYGWithholdingLineO.setAmount(formatTwoDp(etpPAYGWAmountO));
		}
		if (etpPAYGWithholdingLineP != null) {
			etpPAYGWithholdingLineP.setAmount(formatTwoDp(etpPAYGWAmountP));
		}
		if (etpPAYGWithholdingLineR != null) {
			etpPAYGWithholdingLineR.setAmount(formatTwoDp(etpPAYGWAmountR));
		}
		if (etpPAYGWithholdingLineS != null) {
			etpPAYGWithholdingLineS.setAmount(formatTwoDp(etpPAYGWAmountS));
		}
		if (etpPAYGWithholdingLineT != null) {
			etpPAYGWithholdingLineT.setAmount(formatTwoDp(etpPAYGWAmountT));
		}
		if (ftPAYGWithholdingLine != null) {
			ftPAYGWithholdingLine.setAmount(formatTwoDp(ftPAYGWAmount));
		}
		if (iaaPAYGWithholdingLine != null) {
			iaaPAYGWithholdingLine.setAmount(formatTwoDp(iaaPAYGWAmount));
		}
		if (swpPAYGWithholdingLine != null) {
			swpPAYGWithholdingLine.setAmount(formatTwoDp(swpPAYGWAmount));
		}
		// The SGC box gets the summed provision amounts, formatted to two decimal places.
		if (paySlipSuperLine != null) {
			paySlipSuperLine.setProvisionAmount(formatTwoDp(sgcAmount));
		}

	}

}
