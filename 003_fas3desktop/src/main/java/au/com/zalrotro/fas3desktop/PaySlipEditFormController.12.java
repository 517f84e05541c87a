package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class PaySlipEditFormController extends TransactionEditFormController {

	// <editor-fold defaultstate="collapsed" desc="form elements">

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
	protected ZalrotroLabelLabel TaxFileNumberId;

	@FXML
	protected ZalrotroLabelLabel AustralianBusinessNumberId;

	@FXML
	protected ZalrotroLabelLabel EmploymentPayrollNumberId;

	@FXML
	protected ZalrotroLabelLabel FamilyNameT;

	@FXML
	protected ZalrotroLabelLabel GivenNameT;

	@FXML
	protected ZalrotroLabelLabel OtherGivenNameT;

	@FXML
	protected ZalrotroLabelDateLabel BirthDate;

	@FXML
	protected ZalrotroLabelLabel BirthM;

	@FXML
	protected ZalrotroLabelLabel BirthY;

	@FXML
	protected ZalrotroLabelLabel Line1T;

	@FXML
	protected ZalrotroLabelLabel Line2T;

	@FXML
	protected ZalrotroLabelLabel LocalityNameT;

	@FXML
	protected ZalrotroLabelLabel StateOrTerritoryC;

	@FXML
	protected ZalrotroLabelLabel PostcodeT;

	@FXML
	protected ZalrotroLabelCountryLabel CountryC;

	@FXML
	protected ZalrotroLabelLabel TelephoneMinimalN;

	@FXML
	protected ZalrotroLabelLabel ElectronicMailAddressT;

	@FXML
	protected ZalrotroLabelDateLabel StartD;

	@FXML
	protected ZalrotroLabelDateLabel EndD;

	@FXML
	protected ZalrotroLabelDateLabel EmploymentStartD;

	@FXML
	protected ZalrotroLabelDateLabel EmploymentEndD;

	// use this to turn off updates on change listeners during an update
	protected boolean doupdates = true;
	// save an instance so we can do updates later on
	protected Transaction cachedCounterpartyTransaction;
	/**
	 * The declaration last applied to the form, or null when the counterparty has none.
	 */
	protected SBRDocumentTFND0004 cachedTFND;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="public functions">
	public void addLeaveLine( TransactionLine transactionLine ) throws Exception {
	}

	/**
	 * When adding a timesheetline ensure the date goes up: a new empty line
	 * defaults to the day after the latest existing line.
	 *
	 * @param transactionLine to add
	 * @throws Exception if an error occurs
	 */
	public void addTimeSheetLine( TransactionLine transactionLine ) throws Exception {

		PaySlipTimeSheetLineEditVBox tlv = new PaySlipTimeSheetLineEditVBox();
		tlv.setAccountList( accountMap, accountIdValues );
		tlv.setProvisionList( provisionMap, provisionIdValues );
		if ( transactionLine == null ) {
			LocalDateTime startDateTime = null, endDateTime = null;
			LocalDate startDate = null;
			LocalTime startTime = null;
			Double quantity = null;
			String accountId = null;

			// force new entry to have the next day as the defaults
			for ( Node n : timesheetlinevboxes.getChildren() ) {
				// Picks the line with the latest start date. Lines without a start date are
				// ignored, and on equal dates the first line found is kept because isAfter is
				// strict.
				if ( n instanceof PaySlipTimeSheetLineEditVBox tsl && tsl.getStartDate() != null && ( startDate == null || ( tsl.getStartDate() != null && tsl.getStartDate().isAfter( startDate ) ) ) ) {
					{
						startDateTime = tsl.getStartDateTime();
						startDate = tsl.getStartDate();
						startTime = tsl.getStartTime();
						endDateTime = tsl.getEndDateTime();

						quantity = tsl.getQuantity();
						accountId = tsl.getAccountIdentifier();
					}
				}
			}

			// With no dated line to copy from, the new line is left blank. Otherwise the start
			// moves forward one day, and the end moves only when the copied line had one.
			if ( startDateTime != null ) {
				startDateTime = startDateTime.plusDays( 1 );
				if ( endDateTime != null )
					endDateTime = endDateTime.plusDays( 1 );

				tlv.setStartEndDateTime( startDateTime, endDateTime );
				// A failure copying the quantity or account is printed and swallowed, so the new
				// line is still added with whatever was set.
				try {
					tlv.setQuantity( quantity );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if ( accountId != null )
					try {
						tlv.setAccountIdentifier( accountId );
					} catch ( Exception e ) {
						e.printStackTrace();
					}
			}
		} else {
			tlv.setTransactionLine( transactionLine );
		}
		timesheetlinevboxes.getChildren().add( tlv );
		tlv.setSingleChangeListener( new ChangeListener<TransactionLine>() {
			@Override
			public void changed( ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue ) {
				if ( doupdates ) {
					calculateTotals();
				}
			}
		} );
		// Totals are recalculated when a line is added or edited, but not while doupdates is off,
		// for example during a bulk load.
		if ( doupdates ) {
			calculateTotals();
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="private functions">
	protected void setTransactionProvisionScaleCode( String value ) {
		// Forms whose layout lacks the scale combo leave this field null, so setting the scale
		// becomes a no-op.
		if ( transactionProvisionScaleCode != null ) {
			transactionProvisionScaleCode.setZalrotroElementValue( value );
		}
	}

	@Override
	protected String getDefaultPaymentReference( String counterpartyName ) {
		return "Wages - " + counterpartyName;
	}

	@Override
	public String getTransactionType() {
		return "pay_slip";
	}

	@Override
	public void updateCounterpartyDetails( Transaction counterpartyTransaction ) {
		cachedCounterpartyTransaction = counterpartyTransaction;
		// The transaction is cached before the doupdates check, so a call made while updates are
		// suspended is remembered even though the fields are not refreshed.
		if ( !doupdates ) return;

		if ( counterpartyTransaction == null ) {
			updateCounterpartyDetailsCounterparty( ( Counterparty ) null );
			return;
		}

		updateCounterpartyDetailsCounterparty( counterpartyTransaction.getCounterparty() );
	}

	@Override
	protected void updateCounterpartyDetailsCounterparty( Counterparty c ) {
		super.updateCounterpartyDetailsCounterparty( c );
		if ( c == null ) {
			updateCounterpartyPayrollDetails( null );
			updateCounterpartyDetailsTFNDSTP( null );
			// The counterparty is null here, so no missing-declaration warning is raised while the
			// fields are cleared.
			updateCounterpartyDetailsTFND( null, c );
		} else {
			// The same latest declaration drives both the STP identity fields and the tax-scale
			// choice.
			SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
			updateCounterpartyPayrollDetails( c );
			updateCounterpartyDetailsTFNDSTP( tfnd );
			updateCounterpartyDetailsTFND( tfnd, c );
		}
	}

	/**
	 * A null counterparty clears every payroll field; otherwise each field is copied from the
	 * counterparty.
	 */
	protected void updateCounterpartyPayrollDetails( Counterparty c ) {
		// set transaction payroll details
		if ( c == null ) {
			transactionPaySlipJobTitle.setText( null );
			transactionPaySlipAgreement.setText( null );
			transactionPaySlipNormalRate.setText( null );
			transactionPaySlipAnnualSalary.setText( null );
			transactionPaySlipSuperFund.setZalrotroElementValue( null );
			transactionPaySlipMemberNumber.setText( null );
			ElectronicMailAddressT.setZalrotroElementValue( null );
			TelephoneMinimalN.setZalrotroElementValue( null );
			EmploymentStartD.setZalrotroElementValue( null );
			EmploymentEndD.setZalrotroElementValue( null );
			AustralianBusinessNumberId.setZalrotroElementValue( null );
			transactionPaySlipDaysInRoster.setZalrotroElementValue( null );
			transactionPaySlipRosterStartDate.setZalrotroElementValue( null );
		} else {
			transactionPaySlipJobTitle.setText( c.getCounterpartyJobTitle() );
			transactionPaySlipAgreement.setText( c.getCounterpartyAgreement() );
			transactionPaySlipNormalRate.setText( c.getCounterpartyNormalRate() );
			transactionPaySlipAnnualSalary.setText( c.getCounterpartyAnnualSalary() );
			transactionPaySlipSuperFund.setZalrotroElementValue( c.getSuperProductCounterparty() );
			transactionPaySlipMemberNumber.setText( c.getCounterpartyMemberNumber() );
			ElectronicMailAddressT.setZalrotroElementValue( c.getCounterpartyEmailAddress() );
			TelephoneMinimalN.setZalrotroElementValue( c.getCounterpartyTelephone() );
			EmploymentStartD.setZalrotroElementValue( c.getCounterpartyStartDate() );
			EmploymentEndD.setZalrotroElementValue( c.getCounterpartyEndDate() );
			AustralianBusinessNumberId.setZalrotroElementValue( c.getCounterpartyABN() );
			transactionPaySlipDaysInRoster.setZalrotroElementValue( c.getCounterpartyDaysInRoster() );
			transactionPaySlipRosterStartDate.setZalrotroElementValue( c.getCounterpartyFirstFullRosterStartDate() );
		}
	}

	/**
	 * True while the applied counterparty lacks a usable TFN declaration.
	 */
	protected boolean tfnWarning = false;
	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;

	protected void updateCounterpartyDetailsTFND( SBRDocumentTFND0004 tfnd, Counterparty c ) {
		cachedTFND = tfnd;
		// Reset on every call, so the flag reflects only the counterparty most recently applied.
		tfnWarning = false;
		if ( tfnd == null ) {
			if ( c != null ) {
				handleError( "Please enter a TFN declaration for the employee in Setup -> Counterparties" );
				tfnWarning = true;
			}
			setTransactionProvisionScaleCode( "ato_taxscale4_res" );
			transactionTaxOffset.setZalrotroElementValue( null );
			transactionHECS.setZalrotroElementValue( null );
			transactionSFSS.setZalrotroElementValue( null );
		} else {
			// A usable declaration clears any earlier missing-declaration message.
			handleError( ( String ) null );
			String residencyCode = tfnd.getResidencyTaxPurposesPersonStatusC();
			String tfn = tfnd.getTFND0004Payee().getTaxFileNumberId();
			String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
			if ( tfnExemptionCode != null && !tfnExemptionCode.isEmpty() ) {
				// Exemption codes 0, 1, 3 and 4 replace the stored TFN with a repeated-digit
				// placeholder before the scale is chosen. Any other code keeps the stored TFN.
				if ( tfnExemptionCode.equals( "0" ) )
					tfn = "000000000";
				else if ( tfnExemptionCode.equals( "1" ) )
					tfn = "111111111";
				else if ( tfnExemptionCode.equals( "3" ) )
					tfn = "333333333";
				else if ( tfnExemptionCode.equals( "4" ) )
					tfn = "444444444";
			}

			String claimTaxFreeThreshold = tfnd.getTaxOffsetClaimTaxFreeThresholdI();
			String seniorAndPensionerOffsetClaim = tfnd.getSeniorsAndPensionersTaxOffset();
			String seniorAndPensionerOffsetType = tfnd.getSeniorsAndPensionersTaxOffsetType();
			String medicareLevyExemption = tfnd.getMedicareLevyExemption();

			// Seniors And Pensioners Rates
			// Single, Couple, Illness-Separated
			// each with half or full medicare levy exemption variants
			if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "single" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_single_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_single_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_single" );
			} else if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "member-of-a-couple" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_couple_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_couple_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_couple" );
			} else if ( seniorAndPensionerOffsetClaim != null && seniorAndPensionerOffsetClaim.equals( "true" ) && seniorAndPensionerOffsetType != null && seniorAndPensionerOffsetType.equals( "illness-separated" ) ) {
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated_h" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated_f" );
				else
					setTransactionProvisionScaleCode( "ato_seniors_illness_separated" );
			}
			// Residents
			// if tfn not provided, emergency rate
			else if ( residencyCode != null && residencyCode.equals( "Resident" ) ) {
				// The emergency scale applies only when the TFN is missing or one of these two
				// placeholder values and the exemption code is null or "0". An empty exemption
				// code fails this test and drops through to the tax-free-threshold check.
				if ( ( tfn == null || tfn.equals( "000000000" ) || tfn.equals( "987654321" ) ) && ( tfnExemptionCode == null || tfnExemptionCode.equals( "0" ) ) )
					setTransactionProvisionScaleCode( "ato_taxscale4_res" );
				else if ( claimTaxFreeThreshold != null && claimTaxFreeThreshold.equals( "true" ) ) {
					if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
						setTransactionProvisionScaleCode( "ato_taxscale6" );
					else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
						setTransactionProvisionScaleCode( "ato_taxscale5" );
					else
						setTransactionProvisionScaleCode( "ato_taxscale2" );
				} else
					setTransactionProvisionScaleCode( "ato_taxscale1" );
			}
			// Foreign Residents
			// if tfn not provided, emergency rate
			else if ( residencyCode != null && residencyCode.equals( "Non-Resident" ) ) {
				if ( ( tfn == null || tfn.equals( "000000000" ) || tfn.equals( "987654321" ) ) && ( tfnExemptionCode == null || tfnExemptionCode.equals( "0" ) ) )
					setTransactionProvisionScaleCode( "ato_taxscale4_forres" );
				else
					setTransactionProvisionScaleCode( "ato_taxscale3" );
			}
			// Working Holiday Maker
			else if ( residencyCode != null && residencyCode.equals( "Working Holiday Maker" ) ) {
				// Working holiday makers take the same scales as residents claiming the tax-free
				// threshold, without checking the threshold claim.
				if ( medicareLevyExemption != null && medicareLevyExemption.equals( "H" ) )
					setTransactionProvisionScaleCode( "ato_taxscale6" );
				else if ( medicareLevyExemption != null && medicareLevyExemption.equals( "F" ) )
					setTransactionProvisionScaleCode( "ato_taxscale5" );
				else
					setTransactionProvisionScaleCode( "ato_taxscale2" );
			}
			// if not set, always default to emergency rate
			else {
				// An unrecognised residency code is treated like a missing declaration: it shows
				// the warning and uses the resident emergency scale.
				if ( c != null ) {
					handleError( "Please enter a TFN declaration for the employee in Setup -> Counterparties" );
					tfnWarning = true;
				}
				setTransactionProvisionScaleCode( "ato_taxscale4_res" );
			}
			String claimTaxOffset = tfnd.getClaimOrVaryTaxOffset();
			String taxOffsetAmount = tfnd.getEstimatedTotalTaxOffsetAmount();
			// The offset amount is copied only when the claim flag is exactly "true"; otherwise
			// the field is cleared.
			if ( claimTaxOffset != null && claimTaxOffset.equals( "true" ) ) {
				transactionTaxOffset.setZalrotroElementValue( taxOffsetAmount );
			} else {
				transactionTaxOffset.setZalrotroElementValue( null );
			}
			String hecs = tfnd.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
			// HECS is set to "true" or blank, never "false". SFSS below follows the same rule.
			if ( hecs != null && hecs.equals( "true" ) ) {
				transactionHECS.setZalrotroElementValue( "true" );
			} else {
				transactionHECS.setZalrotroElementValue( null );
			}
			String sfss = tfnd.getStudentLoanStudentFinancialSupplementSchemeI();
			if ( sfss != null && sfss.equals( "true" ) ) {
				transactionSFSS.setZalrotroElementValue( "true" );
			} else {
				transactionSFSS.setZalrotroElementValue( null );
			}
		}
	}

	/**
	 * Fills the read-only STP identity labels from the declaration, clearing them all when it is
	 * null.
	 */
	protected void updateCounterpartyDetailsTFNDSTP( SBRDocumentTFND0004 tfnd ) {
		if ( tfnd == null ) {
			TaxFileNumberId.setText( null );
			EmploymentPayrollNumberId.setText( null );
			FamilyNameT.setText( null );
			GivenNameT.setText( null );
			OtherGivenNameT.setText( null );
			BirthDate.setZalrotroElementValue( null );
			BirthM.setZalrotroElementValue( null );
			BirthY.setZalrotroElementValue( null );
			Line1T.setText( null );
			Line2T.setText( null );
			LocalityNameT.setText( null );
			StateOrTerritoryC.setText( null );
			PostcodeT.setText( null );
			CountryC.setZalrotroElementValue( null );
		} else {
			String tfn = tfnd.getTaxFileNumberId();
			String tfnExemptionCode = tfnd.getIdentificationExemptionDetailsTFNExemptionTypeC();
			if ( tfnExemptionCode != null && !tfnExemptionCode.isEmpty() ) {
				if ( tfnExemptionCode.equals( "0" ) )
					tfn = "000000000";
				else if ( tfnExemptionCode.equals( "1" ) )
					tfn = "111111111";
				else if ( tfnExemptionCode.equals( "3" ) )
					tfn = "333333333";
				else if ( tfnExemptionCode.equals( "4" ) )
					tfn = "444444444";
			}
			TaxFileNumberId.setText( tfn );

			String id = tfnd.getEmploymentPayrollNumberId();
			// Falls back to the selected counterparty's value when the declaration has no payroll
			// id.
			if ( id == null || id.isEmpty() ) id = counterpartyComboBox.getZalrotroElementValue();
			EmploymentPayrollNumberId.setText( id );

			FamilyNameT.setText( tfnd.getFamilyNameT() );
			GivenNameT.setText( tfnd.getGivenNameT() );
			OtherGivenNameT.setText( tfnd.getOtherGivenNameT() );

			String dob = tfnd.getPayeeBirthDate();
			// A full birth date takes precedence, and month and year are shown only when it is
			// absent. The unused set is cleared so both are never shown together.
			if ( dob != null && !dob.isEmpty() ) {
				BirthDate.setZalrotroElementValue( dob );
				BirthM.setZalrotroElementValue( null );
				BirthY.setZalrotroElementValue( null );
			} else {
				BirthDate.setZalrotroElementValue( null );
				BirthM.setZalrotroElementValue( tfnd.getPayeeBirthM() );
				BirthY.setZalrotroElementValue( tfnd.getPayeeBirthY() );

			}

			Line1T.setText( tfnd.getLine1T() );
			Line2T.setText( tfnd.getLine2T() );
			LocalityNameT.setText( tfnd.getLocalityNameT() );
			StateOrTerritoryC.setText( tfnd.getStateOrTerritoryC() );
			PostcodeT.setText( tfnd.getPostcodeT() );
			CountryC.setZalrotroElementValue( tfnd.getCountryC() );
		}
	}

	/**
	 * Does nothing unless both period dates are set. The thresholds are 56 days for quarterly, 21
	 * for monthly and 10 for fortnightly.
	 */
	protected void calculatePayFrequency() {
		LocalDate startDate = transactionPaySlipStartDate.getLocalDate();
		LocalDate endDate = transactionPaySlipEndDate.getLocalDate();
		if ( startDate == null || endDate == null ) return;

		// DAYS.between excludes the end date, so 1 Jul to 14 Jul gives 13 and is fortnightly, 1
		// Jul to 7 Jul gives 6 and is weekly, and 1 Jul to 31 Jul gives 30 and is monthly. An end
		// before the start gives a negative count and falls through to weekly.
		long daysDiff = ChronoUnit.DAYS.between( startDate, endDate );
		if ( daysDiff >= 56 ) {    // at least 8 weeks is quarterly
			transactionPayFrequency.setZalrotroElementValue( "quarterly" );
		} else if ( daysDiff >= 21 ) {    // at least 3 weeks is monthly
			transactionPayFrequency.setZalrotroElementValue( "monthly" );
		} else if ( daysDiff >= 10 ) {    // at least 10 days is fortnightly
			transactionPayFrequency.setZalrotroElementValue( "fortnightly" );
		} else {
			transactionPayFrequency.setZalrotroElementValue( "weekly" );
		}
	}

	/**
	 * Defaults the pay slip period from the batch when both dates are empty
	 *
	 * @param batchTransaction parent batch of this pay slip
	 */
	@Override
	public void defaultStartAndEndDate( Transaction batchTransaction ) {
		String testEnd = transactionPaySlipEndDate.getZalrotroElementValue();
		String testStart = transactionPaySlipStartDate.getZalrotroElementValue();
		// Defaults only when both period dates are empty; if either is filled, nothing changes.
		// Unlike setBatchTransactionElement, this overwrites any pay frequency already chosen.
		if ( ( testEnd == null || testEnd.isEmpty() ) && ( testStart == null || testStart.isEmpty() ) && batchTransaction != null ) {
			transactionPaySlipEndDate.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
			EndD.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
			transactionPaySlipStartDate.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
			StartD.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
			calculatePayFrequency();
		}
	}

	/**
	 * Suspends change-driven updates while defaulting, and switches them back on only if this call
	 * turned them off. A caller that had already disabled them keeps them disabled.
	 */
	protected void setBatchTransactionElement( Transaction batchTransaction ) {
		// do this now before we default the start or end date
		boolean reenableupdates = false;
		if ( doupdates ) {
			doupdates = false;
			reenableupdates = true;
		}
		if ( batchTransaction == null ) {
			// A new transaction outside a batch gets today's date only if no date was entered. An
			// existing transaction is left alone.
			if ( transaction == null ) {
				String adate = transactionDate.getZalrotroElementValue();
				if ( adate == null || adate.isEmpty() ) {
					transactionDate.setLocalDate( LocalDate.now() );
				}
			}
		} else {
			// Batch values are applied only to a new transaction. The payment date is always taken
			// from the batch, but period dates are filled only where empty.
			if ( transaction == null ) {
				transactionDate.setZalrotroElementValue( batchTransaction.getBatchPaymentDate() );
				boolean changed = false;
				String value = transactionPaySlipStartDate.getZalrotroElementValue();
				if ( value == null || value.isEmpty() ) {
					transactionPaySlipStartDate.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
					StartD.setZalrotroElementValue( batchTransaction.getBatchPeriodStart() );
					changed = true;
				} else {
					// The period labels mirror the period fields even when an existing value is
					// kept.
					StartD.setZalrotroElementValue( value );
				}
				value = transactionPaySlipEndDate.getZalrotroElementValue();
				if ( value == null || value.isEmpty() ) {
					transactionPaySlipEndDate.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
					EndD.setZalrotroElementValue( batchTransaction.getBatchPeriodEnd() );
					changed = true;
				} else {
					EndD.setZalrotroElementValue( value );
				}
				// Pay frequency is derived only when a period date was filled from the batch and
				// no frequency was already chosen.
				if ( changed ) {
					value = transactionPayFrequency.getZalrotroElementValue();
					if ( value == null || value.isEmpty() ) {
						calculatePayFrequency();
					}
				}
			}
		}
		if ( reenableupdates ) {
			doupdates = true;
		}
	}
	// </editor-fold>

}
