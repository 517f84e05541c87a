package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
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

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * Edit form for a pay slip transaction. It adds earnings, PAYG withholding, super, leave and STP
 * payee sections to the base transaction form.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

	@FXML protected VBox timesheetlinevboxes;
	@FXML protected ZalrotroLabelProvisionScaleCombo transactionProvisionScaleCode;
	@FXML protected ZalrotroLabelPayFrequencyCombo transactionPayFrequency;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber transactionTaxOffset;
	@FXML protected ZalrotroLabelBlankYesNoCombo transactionHECS;
	@FXML protected ZalrotroLabelBlankYesNoCombo transactionSFSS;
	@FXML protected ZalrotroLabelDate transactionPaySlipStartDate;
	@FXML protected ZalrotroLabelDate transactionPaySlipEndDate;
	@FXML protected ZalrotroLabelDate transactionPaySlipRosterStartDate;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;
	@FXML protected ZalrotroLabelText transactionPaySlipJobTitle;
	@FXML protected ZalrotroLabelText transactionPaySlipAgreement;
	@FXML protected ZalrotroLabelSixDecimalPositiveNumber transactionPaySlipNormalRate;
	@FXML protected ZalrotroLabelTwoDecimalPositiveNumber transactionPaySlipAnnualSalary;
	@FXML protected ZalrotroLabelComboAutocomplete transactionPaySlipSuperFund;
	@FXML protected ZalrotroLabelText transactionPaySlipMemberNumber;
	@FXML protected ZalrotroLabelLabel payOTE;
	@FXML protected ZalrotroLabelLabel mtdOTE;
	@FXML protected ZalrotroLabelLabel paySuper;
	@FXML protected ZalrotroLabelLabel mtdSuper;
	
	protected PaySlipSuperLineVBox paySlipSuperLine;
	@FXML protected EventItemsVBox payeeeventitemsvbox;
	@FXML protected ZalrotroVBox stpdetails;
	@FXML protected ZalrotroLabelDateLabel StartD;
	@FXML protected ZalrotroLabelDateLabel EndD;
	@FXML protected ZalrotroLabelNoYesCombo PayrollEventFinalI;
	@FXML protected VBox earningsamountsvbox;
	@FXML protected VBox paygwlinevboxes;
	@FXML protected VBox superlinevboxes;
	@FXML protected VBox leavelinevboxes;

	/**
	 * Null until computed. It is reset on every load so year-to-date figures never carry over from
	 * the previous transaction.
	 */
	protected HashMap<String, Double> ytdTotals = null;
	protected PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;
	
	protected Double ytdOTEAmount = 0.0;
	protected Double mtdOTEAmount = 0.0;
	protected Double mtdSGCSuperAmount = 0.0;
	protected Double mtdAwardSuperAmount = 0.0;
	protected Double ytdSGCSuperAmount = 0.0;
	/**
	 * Follows the override combos. True means the form computes the figure itself and the matching
	 * lines stay locked.
	 */
	protected boolean dosupercalc = true;
	protected boolean dotaxcalc = true;
	
	@FXML protected ZalrotroLabelBlankYesCombo overrideTaxCalculation;
	@FXML protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;
	
	/**
	 * Gates the per-line change listener. While it is false, edits to earnings lines do not
	 * trigger calculateTotals.
	 */
	protected boolean doupdates = true;

	protected void setTransactionElementInner(Transaction transaction, Transaction batchTransaction, boolean blanklineifnull) throws Exception {
		// Blank the total labels first so figures from the previously shown transaction never stay
		// visible while the new one loads.
		mtdOTE.setZalrotroElementValue(null);
		mtdSuper.setZalrotroElementValue(null);
		payOTE.setZalrotroElementValue(null);
		paySuper.setZalrotroElementValue(null);
		
		handleError((String)null);
		
		if (status_message != null)
		{
			String status = null;
			
			if (transaction != null)
				status = transaction.getTransactionStatus();
									
			if (status != null && status.equals("cancelled"))
			{
				status_message.setText("This transaction is cancelled");
				status_message.setVisible(true);
				status_message.setManaged(true);
			}
			else
			{
				status_message.setText(null);
				status_message.setVisible(false);
				status_message.setManaged(false);
			}
		}
		
		// Its box was among the children cleared below, so the reference must not outlive them.
		pee0003UnusedAnnualOrLongServiceLeavePaymentVBox = null;

		earningsamountsvbox.getChildren().clear();
		transactionlinevboxes.getChildren().clear();
		timesheetlinevboxes.getChildren().clear();
		// Only this container and the bank account one are checked for null. The others are
		// assumed to be injected.
		if (leavelinevboxes != null)
			leavelinevboxes.getChildren().clear();
		
		if (transactionbankaccountvboxes != null)
			transactionbankaccountvboxes.getChildren().clear(); 
		
		clearAllowanceCollectionVBoxChildren();
		clearDeductionCollectionVBoxChildren();
		clearETPCollectionVBoxChildren();
		
		ytdTotals = null;
		
		// Stored only after every container is emptied, so the rebuilt lines belong to this
		// transaction alone.
		this.transaction = transaction;
		
		this.batchTransaction = batchTransaction;
		
		if (transaction == null)
		{
			payeeeventitemsvbox.setEventItemsModel(null);
			PayrollEventFinalI.setZalrotroElementValue("false");
			transactionPayFrequency.setZalrotroElementValue(null);
			transactionPaySlipStartDate.setZalrotroElementValue(null);
			transactionPaySlipEndDate.setZalrotroElementValue(null);
			
			// A new pay slip with no batch is dated today. Inside a batch it takes the batch
			// payment date and period instead.
			if (batchTransaction == null)
				transactionDate.setLocalDate(LocalDate.now());
			else
			{
				transactionDate.setZalrotroElementValue(batchTransaction.getBatchPaymentDate());
				transactionPaySlipStartDate.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
				transactionPaySlipEndDate.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
				
				StartD.setZalrotroElementValue(batchTransaction.getBatchPeriodStart());
				EndD.setZalrotroElementValue(batchTransaction.getBatchPeriodEnd());
				
				// Called only after the period dates have been filled in from the batch.
				calculatePayFrequency();
			}
			
			transactionComment.setZalrotroElementValue(null);
			
			counterpartyComboBox.setZalrotroElementValue(null);
			
			if (transactionProvisionScaleCode != null)
				transactionProvisionScaleCode.setZalrotroElementValue(null);
			
			if (transactionHECS != null)
				transactionHECS.setZalrotroElementValue(null);
			if (transactionSFSS != null)
				transactionSFSS.setZalrotroElementValue(null);
			
			if (transactionTaxOffset != null)
				transactionTaxOffset.setZalrotroElementValue(null);
			
			overrideTaxCalculation.setZalrotroElementValue(null);
			
			transactionPaySlipJobTitle.setZalrotroElementValue(null);
			transactionPaySlipAgreement.setZalrotroElementValue(null);
			transactionPaySlipNormalRate.setZalrotroElementValue(null);
			transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
				

			transactionPaySlipSuperFund.setZalrotroElementValue(null);
			transactionPaySlipMemberNumber.setZalrotroElementValue(null);
			overrideSuperCalculation.setZalrotroElementValue(null);
			transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
			transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
			
			mtdOTE.setZalrotroElementValue(null);
			payOTE.setZalrotroElementValue(null);
			mtdSuper.setZalrotroElementValue(null);
			paySuper.setZalrotroElementValue(null);
			
			// Accumulators go back to zero only for a new pay slip. A loaded transaction does not
			// reset them here.
			mtdOTEAmount = 0.0;
			mtdSGCSuperAmount = 0.0;
			mtdAwardSuperAmount = 0.0;
			ytdOTEAmount = 0.0;
			ytdSGCSuperAmount = 0.0;
			
			stpdetails.clearZalrotroXBRL();
			
			payeeeventitemsvbox.setEventItemsModel(null);

			superlinevboxes.getChildren().clear();
			// Removes every PAYG withholding line and the SGC super line, so a blank pay slip
			// starts with none.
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
			
			// When requested, seeds one empty earnings line so the user has a row to type into.
			if (blanklineifnull)
				addTransactionLine(null);
		}
		else // transaction not null
		{
			String transactionDateString = transaction.getTransactionDate();
			
			transactionDate.setZalrotroElementValue(transactionDateString);
			transactionComment.setZalrotroElementValue(transaction.getTransactionComment());
			
			counterpartyComboBox.setZalrotroElementValue(transaction.getCounterpartyIdentifier());
	
			// Set up provision and payslip
			setTransactionProvisionDetails(transaction.getTransactionProvisionDetails());
			setTransactionPaySlipDetail(transaction.getTransactionPaySlipDetail());
			
			setTransactionLines(transaction);

			setSTPPayee(transaction);
		}
		
		// Runs for both new and loaded transactions. A null transaction is passed through as it
		// is.
		setTransactionBankAccount(transaction);
		
		// Read after the fields are loaded, so it reflects the transaction just set. Any value
		// other than "true", including null or blank, keeps automatic super calculation on and the
		// super line locked.
		String osc = overrideSuperCalculation.getZalrotroElementValue();
		
		if (osc != null && osc.equals("true"))
		{
			this.dosupercalc = false;
			if (paySlipSuperLine != null)
				paySlipSuperLine.enableZalrotroXBRL();
		}
		else
		{
			this.dosupercalc = true;
			if (paySlipSuperLine != null)
				paySlipSuperLine.disableZalrotroXBRL();
		}
		
		// Same rule for tax. Only ZalrotroAbstractVBox children of the withholding container are
		// toggled, and other nodes are skipped.
		String otc = overrideTaxCalculation.getZalrotroElementValue();
		
		if (otc != null && otc.equals("true"))
		{
			this.dotaxcalc = false;
			for (Node node : paygwlinevboxes.getChildren())
			{
				if (node instanceof ZalrotroAbstractVBox)
					((ZalrotroAbstractVBox)node).enableZalrotroXBRL();
			}
		}
		else
		{
			this.dotaxcalc = true;
			for (Node node : paygwlinevboxes.getChildren())
			{
				if (node instanceof ZalrotroAbstractVBox)
					((ZalrotroAbstractVBox)node).disableZalrotroXBRL();
			}
		}

		// The final-event indicator is never left null. It defaults to "false".
		if (PayrollEventFinalI.getZalrotroElementValue() == null)
			PayrollEventFinalI.setZalrotroElementValue("false");

		// Runs last, once the override flags and all lines are in place.
		calculateLabelTotalsOnly();
	}
	
	@Override
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception
	{		
		TransactionLineEditAbstractVBox tlv = new PaySlipEarningsLineEditVBox();
		
		// Attached to the container before the lists are set and the line is filled.
		transactionlinevboxes.getChildren().add(tlv);
	
		tlv.setAccountList(accountMap, accountIdValues);
		tlv.setProvisionList(provisionMap, provisionIdValues);
		
		if (transactionLine != null)
		{
			tlv.setTransactionLine(transactionLine);
		}
		
		// Edits to this line recalculate totals only while doupdates is true.
		tlv.setSingleChangeListener(
			new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {				
					if (doupdates)
						calculateTotals();
				}
			}
		);
		
		// A new line picks up the current normal rate. If the rate is unparseable, the error is
		// printed and the line is kept without a rate.
		String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
		
		if (normalRateString != null && ! normalRateString.isEmpty())
		{
			Double d = null;

			try {
				d = Double.parseDouble(normalRateString);
				tlv.setNormalRate(d, false);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		return tlv;
	}
	
	/**
	 * Pushes the normal rate to every existing earnings line. A null or empty rate leaves all
	 * lines unchanged. A parse failure happens before the loop, so no line is updated.
	 */
	public void updateTransactionPaySlipNormalRate()
	{
		String normalRateString = transactionPaySlipNormalRate.getZalrotroElementValue();
		
		if (normalRateString != null && ! normalRateString.isEmpty())
		{
			Double d = null;
			
			try
			{
				d = Double.parseDouble(normalRateString);
				ObservableList<Node> oln = transactionlinevboxes.getChildren();
				
				for (Node n : oln)
				{
					if (n instanceof TransactionLineEditAbstractVBox)
					{
						TransactionLineEditAbstractVBox tlv = (TransactionLineEditAbstractVBox) n;
						tlv.setNormalRate(d, true);
					}
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
