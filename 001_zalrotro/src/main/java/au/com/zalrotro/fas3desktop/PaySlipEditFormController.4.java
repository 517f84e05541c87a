package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003Allowance;
import au.com.zalrotro.trn.PEE0003Deduction;
import au.com.zalrotro.trn.PEE0003EmploymentTerminationPayment;
import au.com.zalrotro.trn.PEE0003IncomeFringeBenefitsReportable;
import au.com.zalrotro.trn.PEE0003IndividualNonBusiness;
import au.com.zalrotro.trn.PEE0003JointPetroleumDevelopmentAreaPayment;
import au.com.zalrotro.trn.PEE0003LabourHireArrangementPayment;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003PaymentToForeignResident;
import au.com.zalrotro.trn.PEE0003PayrollPeriod;
import au.com.zalrotro.trn.PEE0003RemunerationPAYGW;
import au.com.zalrotro.trn.PEE0003SpecifiedByRegulationPayment;
import au.com.zalrotro.trn.PEE0003SuperannuationContribution;
import au.com.zalrotro.trn.PEE0003UnusedAnnualOrLongServiceLeavePayment;
import au.com.zalrotro.trn.PEE0003VoluntaryAgreement;
import au.com.zalrotro.trn.PEE0003WorkingHolidayMaker;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroAbstractVBox;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;
import java.time.LocalDate;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

import org.w3c.dom.Document;

/**
 * Edit form controller for pay slips. It loads a transaction's pay slip details, lines and STP
 * payee data into the form and keeps the OTE and super running amounts.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

	@FXML
	protected VBox timesheetlinevboxes;

	@FXML
	protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;

	@FXML
	protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;

	@FXML
	protected ZalrotroLabelBlankYesNoCombo transactionHECS;

	@FXML
	protected ZalrotroLabelBlankYesNoCombo transactionSFSS;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipStartDate;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipEndDate;

	@FXML
	protected ZalrotroLabelDate transactionPaySlipRosterStartDate;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;

	@FXML
	protected ZalrotroLabelText transactionPaySlipJobTitle;

	@FXML
	protected ZalrotroLabelText transactionPaySlipAgreement;

	@FXML
	protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;

	@FXML
	protected ZalrotroLabelTwoDecimalPositiveNumber transactionPaySlipAnnualSalary;

	@FXML
	protected ZalrotroLabelComboAutocomplete transactionPaySlipSuperFund;

	@FXML
	protected ZalrotroLabelText transactionPaySlipMemberNumber;
	
	@FXML
	protected ZalrotroLabelLabel payOTE;

	@FXML
	protected ZalrotroLabelLabel mtdOTE;
	
	@FXML
	protected ZalrotroLabelLabel paySuper;

	@FXML
	protected ZalrotroLabelLabel mtdSuper;

	protected PaySlipSuperLineVBox paySlipSuperLine;

	@FXML
	protected EventItemsVBox payeeeventitemsvbox;

	@FXML
	protected ZalrotroVBox stpdetails;

	@FXML
	protected ZalrotroLabelDateLabel StartD;

	@FXML
	protected ZalrotroLabelDateLabel EndD;
	
	@FXML
	protected ZalrotroLabelNoYesCombo PayrollEventFinalI;

	@FXML
	protected VBox earningsamountsvbox;
	@FXML
	protected VBox paygwlinevboxes;
	@FXML
	protected VBox superlinevboxes;
	@FXML
	protected VBox leavelinevboxes;
	/**
	 * Filled per ETP in setSTPPayee, keyed by effective date and type code.
	 */
	protected HashMap<String, Double> ytdTotals = null;
	protected HashMap<String, PEE0003EmploymentTerminationPaymentVBox> pee0003EmploymentTerminationPaymentVBoxList = new HashMap<String, PEE0003EmploymentTerminationPaymentVBox>();
	protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;

	// Running OTE and super amounts, and the saved YTD and pay slip amounts they are derived from.
	protected Double ytdOTEAmount = 0.0;
	protected Double mtdOTEAmount = 0.0;

	protected Double mtdSGCSuperAmount = 0.0;
	protected Double mtdAwardSuperAmount = 0.0;
	protected Double ytdSGCSuperAmount = 0.0;

	/**
	 * Amounts as the stored slip reported them. The YTD fields above are derived as saved YTD
	 * minus saved pay slip amount.
	 */
	protected Double savedYTDOTEAmount = 0.0;
	protected Double savedPaySlipOTEAmount = 0.0;
	protected Double savedYTDSGCSuperAmount = 0.0;
	protected Double savedPaySlipSGCSuperAmount = 0.0;

	protected boolean dosupercalc = true;
	protected boolean dotaxcalc = true;

	@FXML
	protected ZalrotroLabelBlankYesCombo overrideTaxCalculation;

	@FXML
	protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

	/**
	 * Shows the transaction's STP payee: the XBRL details, the event items, and one box per
	 * remuneration part appended to earningsamountsvbox. Allowances, deductions and ETPs go to
	 * their own collection boxes. The YTD amounts use whatever savedPaySlipOTEAmount and
	 * savedPaySlipSGCSuperAmount hold at call time. setTransactionElementInner calls this after
	 * the pay slip details and lines are set.
	 */
	protected void setSTPPayee(Transaction transaction) throws Exception {
		PEE0003Payee payee = transaction.getTransactionPayEventEmp();

		// Cleared before loading so that a null payee leaves no details from the previous slip.
		stpdetails.clearZalrotroXBRL();
		if (payee == null) {
			payeeeventitemsvbox.setEventItemsModel(null);
		} else {
			// The payee is serialised into a fresh DOM document, and the details panel is loaded
			// from its root element.
			Document pdoc = dBuilder.newDocument();
			payee.appendToElement(pdoc);
			stpdetails.loadZalrotroXBRL(pdoc, pdoc.getDocumentElement());
			EventItems eventItems = payee.getPEE0003PayeeEventMessage();
			payeeeventitemsvbox.setEventItemsModel(eventItems);

		}//end if

		// Every remuneration part is optional, and a missing part adds no box. Without a payroll
		// period, the StartD and EndD labels keep their earlier values.
		if (payee != null) {
			PEE0003RemunerationPAYGW remuneration = payee.getRemunerationIncomeTaxPayAsYouGoWithholding();
			if (remuneration != null) {
				PEE0003PayrollPeriod pp = remuneration.getPayrollPeriod();
				if (pp != null) {
					StartD.setZalrotroElementValue(pp.getStartD());
					EndD.setZalrotroElementValue(pp.getEndD());
				}//end if

				PEE0003IndividualNonBusiness inb = remuneration.getIndividualNonBusiness();
				if (inb != null) {
					PEE0003IndividualNonBusinessVBox inbVBox = new PEE0003IndividualNonBusinessVBox();
					inbVBox.setGrossA(inb.getGrossA());
					inbVBox.setCommunityDevelopmentEmploymentProjectA(inb.getCommunityDevelopmentEmploymentProjectA());
					inbVBox.setTaxWithheldA(inb.getTaxWithheldA());
					inbVBox.setExemptForeignEmploymentIncomeA(inb.getExemptForeignEmploymentIncomeA());
					earningsamountsvbox.getChildren().add(inbVBox);
				}//end if

				PEE0003VoluntaryAgreement va = remuneration.getVoluntaryAgreement();
				if (va != null) {
					PEE0003VoluntaryAgreementVBox vaVBox = new PEE0003VoluntaryAgreementVBox();
					vaVBox.setGrossA(va.getGrossA());
					vaVBox.setTaxWithheldA(va.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(vaVBox);
				}//end if

				PEE0003LabourHireArrangementPayment lh = remuneration.getLabourHireArrangementPayment();
				if (lh != null) {
					PEE0003LabourHireArrangementPaymentVBox lhVBox = new PEE0003LabourHireArrangementPaymentVBox();
					lhVBox.setGrossA(lh.getGrossA());
					lhVBox.setTaxWithheldA(lh.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(lhVBox);
				}//end if

				PEE0003SpecifiedByRegulationPayment sp = remuneration.getSpecifiedByRegulationPayment();
				if (sp != null) {
					PEE0003SpecifiedByRegulationPaymentVBox spVBox = new PEE0003SpecifiedByRegulationPaymentVBox();
					spVBox.setGrossA(sp.getGrossA());
					spVBox.setTaxWithheldA(sp.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(spVBox);
				}//end if

				PEE0003JointPetroleumDevelopmentAreaPayment jpda = remuneration.getJointPetroleumDevelopmentAreaPayment();
				if (jpda != null) {
					PEE0003JointPetroleumDevelopmentAreaPaymentVBox jpdaVBox = new PEE0003JointPetroleumDevelopmentAreaPaymentVBox();
					jpdaVBox.setA(jpda.getA());
					jpdaVBox.setForeignWithholdingA(jpda.getForeignWithholdingA());
					jpdaVBox.setTaxWithheldA(jpda.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(jpdaVBox);
				}//end if

				PEE0003WorkingHolidayMaker whm = remuneration.getWorkingHolidayMaker();
				if (whm != null) {
					PEE0003WorkingHolidayMakerVBox whVBox = new PEE0003WorkingHolidayMakerVBox();
					whVBox.setGrossA(whm.getGrossA());
					whVBox.setTaxWithheldA(whm.getTaxWithheldA());
					earningsamountsvbox.getChildren().add(whVBox);
				}//end if

				PEE0003PaymentToForeignResident pfr = remuneration.getPaymentToForeignResident();
				if (pfr != null) {
					PEE0003PaymentToForeignResidentVBox pfrVBox = new PEE0003PaymentToForeignResidentVBox();
					pfrVBox.setGrossA(pfr.getGrossA());
					pfrVBox.setTaxWithheldA(pfr.getTaxWithheldA());
					pfrVBox.setForeignWithholdingA(pfr.getForeignWithholdingA());
					earningsamountsvbox.getChildren().add(pfrVBox);
				}//end if

				int ic = remuneration.getEmploymentTerminationPaymentCount();
				for (int i = 0; i < ic; i++) {
					ZalrotroVBox etpvbox = getETPCollectionVBox();
					PEE0003EmploymentTerminationPayment etp = remuneration.getEmploymentTerminationPayment(i);
					if (etp != null) {
						PEE0003EmploymentTerminationPaymentVBox etpVBox = new PEE0003EmploymentTerminationPaymentVBox();
						String amountStr = etp.getSuperannuationTaxFreeComponentA();
						// A blank tax-free or taxable component is shown as 0.00. Tax withheld is
						// passed through without that default.
						if (amountStr == null || amountStr.isEmpty()) {
							amountStr = "0.00";
						}//end if
						etpVBox.setSuperannuationTaxFreeComponentA(amountStr);
						amountStr = etp.getSuperETPTaxableComponentTotalA();
						if (amountStr == null || amountStr.isEmpty()) {
							amountStr = "0.00";
						}//end if
						etpVBox.setSuperETPTaxableComponentTotalA(amountStr);
						etpVBox.setTaxWithheldA(etp.getTaxWithheldA());
						etpVBox.setPaymentRecordPaymentEffectiveD(etp.getPaymentRecordPaymentEffectiveD());
						etpVBox.setTypeC(etp.getTypeC());
						String etpdate = etp.getPaymentRecordPaymentEffectiveD();
						// Keyed by effective date and type code joined with "_". When two payments
						// share a date and type, the map keeps only the later box, though both are
						// shown. A null date gives a key starting with "null".
						pee0003EmploymentTerminationPaymentVBoxList.put(etpdate + "_" + etp.getTypeC(), etpVBox);
						etpvbox.getChildren().add(etpVBox);
					}//end if
				}//end for			

				PEE0003UnusedAnnualOrLongServiceLeavePayment ul = remuneration.getUnusedAnnualOrLongServiceLeavePayment();
				if (ul != null) {
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = new PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox();
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAA(ul.getLumpSumAA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumAC(ul.getLumpSumAC());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumBA(ul.getLumpSumBA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumDA(ul.getLumpSumDA());
					pee0003UnusedAnnualOrLongServiceLeavePaymentVBox.setLumpSumEA(ul.getLumpSumEA());
					earningsamountsvbox.getChildren().add(pee0003UnusedAnnualOrLongServiceLeavePaymentVBox);
				}//end if

				int ic2 = remuneration.getAllowanceCount();
				for (int i = 0; i < ic2; i++) {
					ZalrotroVBox acvbox = getAllowanceCollectionVBox();
					PEE0003Allowance all = remuneration.getAllowance(i);
					if (all != null) {
						PEE0003AllowanceVBox allVBox = new PEE0003AllowanceVBox();
						allVBox.setIndividualNonBusinessEmploymentAllowancesA(all.getIndividualNonBusinessEmploymentAllowancesA());
						allVBox.setTypeC(all.getAllowanceTypeC());
						allVBox.setOtherAllowanceTypeDe(all.getOtherAllowanceTypeDe());
						acvbox.getChildren().add(allVBox);
					}//end if
				}//end for

				int ic3 = remuneration.getDeductionCount();
				for (int i = 0; i < ic3; i++) {
					ZalrotroVBox dedvbox = getDeductionCollectionVBox();
					PEE0003Deduction ded = remuneration.getDeduction(i);
					if (ded != null) {
						PEE0003DeductionVBox dedVBox = new PEE0003DeductionVBox();
						dedVBox.setTypeC(ded.getDeductionTypeC());
						dedVBox.setA(ded.getA());
						dedvbox.getChildren().add(dedVBox);
					}//end if
				}//end for

				PEE0003SuperannuationContribution sc = remuneration.getSuperannuationContribution();
				// The contribution box is added even when the payee has no contribution, so the
				// earnings list always has a super section, empty in that case.
				PEE0003SuperannuationContributionVBox secVBox = new PEE0003SuperannuationContributionVBox();
				// Saved YTD amounts restart at zero for each payee, so a missing contribution or a
				// null OTE or SG value counts as 0. ytdOTEAmount and ytdSGCSuperAmount are only
				// recomputed inside the block below, when a contribution exists.
				savedYTDOTEAmount = 0.0d;
				savedYTDSGCSuperAmount = 0.0d;
				if (sc != null) {
					// Ordinary time earnings amount reported in YTD terms.
					{
						String savedYTDOTEAmountStr = sc.getOrdinaryTimeEarningsA();
						if (savedYTDOTEAmountStr != null) {
							// Only null is skipped here. Any other text must parse as a number, or
							// NumberFormatException leaves the method.
							savedYTDOTEAmount = Double.parseDouble(savedYTDOTEAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdOTEAmount = savedYTDOTEAmount - savedPaySlipOTEAmount;

						// ytdOTEAmount now holds the YTD figure without this slip. For example, a
						// saved YTD of 5000.00 less this slip's 1200.00 gives 3800.00. The box
						// still shows the saved YTD string as read, null included.
						secVBox.setOrdinaryTimeEarningsA(savedYTDOTEAmountStr);
					}

					{
						String savedYTDSGCSuperAmountStr = sc.getEmployerContributionsSGA();
						if (savedYTDSGCSuperAmountStr != null) {
							savedYTDSGCSuperAmount = Double.parseDouble(savedYTDSGCSuperAmountStr);
						}

						// YTD amount without this pay slip's share.
						ytdSGCSuperAmount = savedYTDSGCSuperAmount - savedPaySlipSGCSuperAmount;

						// The SG super figure is derived the same way: a saved YTD of 800.00 less
						// this slip's 114.00 leaves 686.00. The box shows the saved string
						// unchanged.
						secVBox.setEmployerContributionsSGA(savedYTDSGCSuperAmountStr);
					}

					secVBox.setEmployerReportableA(sc.getEmployerReportableA());
				}//end if
				earningsamountsvbox.getChildren().add(secVBox);

				PEE0003IncomeFringeBenefitsReportable rfb = remuneration.getIncomeFringeBenefitsReportable();
				if (rfb != null) {
					PEE0003IncomeFringeBenefitsReportableVBox rfbVBox = new PEE0003IncomeFringeBenefitsReportableVBox();
					rfbVBox.setTaxableIncomeFringeBenefitsReportableA(rfb.getTaxableIncomeFringeBenefitsReportableA());
					rfbVBox.setExemptIncomeFringeBenefitsReportableA(rfb.getExemptIncomeFringeBenefitsReportableA());
					earningsamountsvbox.getChildren().add(rfbVBox);
				}//end if
			}//end if
		}//end if

	}//end setSTPPayee

	public Transaction getBatchTransaction() {
		return this.batchTransaction;
	}

	/**
	 * Resets the form, then fills it from transaction. For a null transaction it blanks the form
	 * instead, taking dates from batchtransaction when one is given. blanklineifnull adds one
	 * empty line, and only for a null transaction.
	 */
	protected void setTransactionElementInner(Transaction transaction, Transaction batchtransaction, boolean blanklineifnull) throws Exception {
		// Clear the OTE and super display labels.
		mtdOTE.setZalrotroElementValue(null);
		mtdSuper.setZalrotroElementValue(null);
		payOTE.setZalrotroElementValue(null);
		paySuper.setZalrotroElementValue(null);

		handleError((String)null);
		// The leave payment box is only assigned when the payee has such a payment, so it is reset
		// here and the previous slip's box is not kept.
		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;
		// setSTPPayee only ever appends boxes here, so this must be emptied first. Otherwise
		// reloading a slip would show every earnings section twice.
		earningsamountsvbox.getChildren().clear();
		this.transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		if (leavelinevboxes != null) {
			leavelinevboxes.getChildren().clear();
		}//end if
		if (transactionbankaccountvboxes != null) {
			this.transactionbankaccountvboxes.getChildren().clear();
		}//end if
		clearAllowanceCollectionVBoxChildren();
		clearDeductionCollectionVBoxChildren();
		clearETPCollectionVBoxChildren();
		ytdTotals = null;

		this.transaction = transaction;
		this.batchTransaction = batchtransaction;
		if (transaction == null) {
			payeeeventitemsvbox.setEventItemsModel(null);
			PayrollEventFinalI.setZalrotroElementValue("false");
			transactionPayFrequency.setZalrotroElementValue(null);
			transactionPaySlipStartDate.setZalrotroElementValue(null);
			transactionPaySlipEndDate.setZalrotroElementValue(null);
			// With no batch, a new slip is dated today. Otherwise the batch payment date and
			// period are used.
			if (batchtransaction == null) {
				this.transactionDate.setLocalDate(LocalDate.now());
			} else {
				this.transactionDate.setZalrotroElementValue(batchtransaction.getBatchPaymentDate());
				// The batch period fills both the pay slip dates and the STP period labels. The
				// pay frequency step below reads these dates, so it must stay after them.
				this.transactionPaySlipStartDate.setZalrotroElementValue(batchtransaction.getBatchPeriodStart());
				this.transactionPaySlipEndDate.setZalrotroElementValue(batchtransaction.getBatchPeriodEnd());

				StartD.setZalrotroElementValue(batchtransaction.getBatchPeriodStart());
				EndD.setZalrotroElementValue(batchtransaction.getBatchPeriodEnd());

				// Derive the pay frequency from the batch period.
				calculatePayFrequency();
			}//end if
			this.transactionComment.setZalrotroElementValue(null);
			this.counterpartyComboBox.setZalrotroElementValue(null);

			if (this.transactionProvisionScaleCode != null) {
				this.transactionProvisionScaleCode.setZalrotroElementValue(null);
			}//end if
			if (this.transactionHECS != null) {
				this.transactionHECS.setZalrotroElementValue(null);
			}//end if
			if (this.transactionSFSS != null) {
				this.transactionSFSS.setZalrotroElementValue(null);
			}//end if
			if (this.transactionTaxOffset != null) {
				this.transactionTaxOffset.setZalrotroElementValue(null);
			}//end if
			this.overrideTaxCalculation.setZalrotroElementValue(null);
			this.transactionPaySlipJobTitle.setZalrotroElementValue(null);
			this.transactionPaySlipAgreement.setZalrotroElementValue(null);
			this.transactionPaySlipNormalRate.setZalrotroElementValue(null);
			this.transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
			this.transactionPaySlipSuperFund.setZalrotroElementValue(null);
			this.transactionPaySlipMemberNumber.setZalrotroElementValue(null);
			this.overrideSuperCalculation.setZalrotroElementValue(null);
			this.transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
			this.transactionPaySlipDaysInRoster.setZalrotroElementValue(null);

			mtdOTE.setZalrotroElementValue(null);
			payOTE.setZalrotroElementValue(null);
			mtdSuper.setZalrotroElementValue(null);
			paySuper.setZalrotroElementValue(null);
			// A new slip starts its running month and OTE amounts at zero.
			mtdOTEAmount = 0.0;
			mtdSGCSuperAmount = 0.0;
			mtdAwardSuperAmount = 0.0;
			ytdOTEAmount = 0.0;

			stpdetails.clearZalrotroXBRL();
			payeeeventitemsvbox.setEventItemsModel(null);
			this.superlinevboxes.getChildren().clear();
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
			removeSuperSGCLine();
			updateCounterpartyDetailsTFNDSTP(null);
			if (blanklineifnull) {
				addTransactionLine(null);
			}//end if
		} else {
			String transactionDateString = transaction.getTransactionDate();
			this.transactionDate.setZalrotroElementValue(transactionDateString);
			this.transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
			this.counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
			setTransactionProvisionDetails(transaction.getTransactionProvisionDetails());
			setTransactionPaySlipDetail(transaction.getTransactionPaySlipDetail());
			setTransactionLines(transaction);
			setSTPPayee(transaction);
		}//end if

		setTransactionBankAccount(transaction);

		// Read after the transaction or the blank defaults are loaded, so the flag follows the
		// loaded combo value. Only the exact string "true" turns the super calculation off and
		// unlocks the super line for manual entry. Null or any other value keeps it calculated and
		// locked.
		String osc = overrideSuperCalculation.getZalrotroElementValue();
		if (osc != null && osc.equals("true")) {
			this.dosupercalc = false;
			if (paySlipSuperLine != null) {
				paySlipSuperLine.enableZalrotroXBRL();
			}//end if
		} else {
			this.dosupercalc = true;
			if (paySlipSuperLine != null) {
				paySlipSuperLine.disableZalrotroXBRL();
			}//end if
		}//end if

		// The same rule applies to tax: "true" stops the tax calculation and unlocks every PAYG
		// withholding box, and any other value locks them. Children that are not
		// ZalrotroAbstractVBox are left untouched.
		String otc = overrideTaxCalculation.getZalrotroElementValue();
		if (otc != null && otc.equals("true")) {
			this.dotaxcalc = false;
			for (Node node : paygwlinevboxes.getChildren()) {
				if (node instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox)node).enableZalrotroXBRL();
				}//end if
			}//end for
		} else {
			this.dotaxcalc = true;
			for (Node node : paygwlinevboxes.getChildren()) {
				if (node instanceof ZalrotroAbstractVBox) {
					((ZalrotroAbstractVBox)node).disableZalrotroXBRL();
				}//end if
			}//end for
		}//end if

		// A loaded transaction without a final-event value is treated as not final.
		if (PayrollEventFinalI.getZalrotroElementValue() == null) {
			PayrollEventFinalI.setZalrotroElementValue("false");
		}//end if

		// Runs last so the totals use the fully loaded fields and the override flags just set.
		calculateLabelTotalsOnly();
	}//end setTransactionElementInner

}//end PaySlipEditFormController
