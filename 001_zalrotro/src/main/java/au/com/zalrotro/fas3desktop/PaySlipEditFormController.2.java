package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;

/**
 * Pay slip edit form. The label fields show the stored strings, and the Double fields hold parsed
 * copies of them for arithmetic.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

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

    /**
     * Parsed from the detail's strings. They are zero when there is no detail, or when the value
     * is blank or not a number.
     */
    protected Double ytdOTEAmount = 0d;

    protected Double mtdOTEAmount = 0d;

    protected Double mtdSGCSuperAmount = 0d;

    protected Double mtdAwardSuperAmount = 0d;

    /**
     * Always the inverse of the override combo. It is false only when the stored override value is
     * exactly "true".
     */
    protected boolean dosupercalc = true;

    @FXML
    protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

    // Fills the pay slip fields from the given detail, or clears them when it is null.
    protected void setTransactionPaySlipDetail(TransactionPaySlipDetail tpsd) {
        if (tpsd == null) {
            transactionPaySlipStartDate.setZalrotroElementValue(null);
            transactionPaySlipEndDate.setZalrotroElementValue(null);
            transactionPaySlipJobTitle.setZalrotroElementValue(null);
            transactionPaySlipAgreement.setZalrotroElementValue(null);
            transactionPaySlipNormalRate.setZalrotroElementValue(null);
            transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
            transactionPaySlipSuperFund.setZalrotroElementValue(null);
            transactionPaySlipMemberNumber.setZalrotroElementValue(null);
            transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
            transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
            overrideSuperCalculation.setZalrotroElementValue(null);
            dosupercalc = true;
            // The super line is not an FXML field and may not be set yet, so every use is
            // null-checked.
            if (paySlipSuperLine != null) {
                paySlipSuperLine.disableZalrotroXBRL();
            }
            mtdOTE.setZalrotroElementValue(null);
            payOTE.setZalrotroElementValue(null);
            mtdSuper.setZalrotroElementValue(null);
            paySuper.setZalrotroElementValue(null);
            mtdOTEAmount = 0.0d;
            mtdSGCSuperAmount = 0.0d;
            mtdAwardSuperAmount = 0.0d;
            ytdOTEAmount = 0.0d;
        } else {
            transactionPaySlipStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipStartDate());
            transactionPaySlipEndDate.setZalrotroElementValue(tpsd.getTransactionPaySlipEndDate());
            transactionPaySlipJobTitle.setZalrotroElementValue(tpsd.getTransactionPaySlipJobTitle());
            transactionPaySlipAgreement.setZalrotroElementValue(tpsd.getTransactionPaySlipAgreement());
            transactionPaySlipNormalRate.setZalrotroElementValue(tpsd.getTransactionPaySlipNormalRate());
            transactionPaySlipAnnualSalary.setZalrotroElementValue(tpsd.getTransactionPaySlipAnnualSalary());
            transactionPaySlipSuperFund.setZalrotroElementValue(tpsd.getTransactionPaySlipSuperFund());
            transactionPaySlipMemberNumber.setZalrotroElementValue(tpsd.getTransactionPaySlipMemberNumber());
            transactionPaySlipRosterStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipRosterStartDate());
            transactionPaySlipDaysInRoster.setZalrotroElementValue(tpsd.getTransactionPaySlipDaysInRoster());
            String value = tpsd.getOverrideSuperCalculation();
            overrideSuperCalculation.setZalrotroElementValue(value);
            // Only the exact lowercase string "true" counts as an override. Null, blank, "TRUE" or
            // any other value keeps dosupercalc on and the super line disabled.
            if (value != null && value.equals("true")) {
                dosupercalc = false;
                if (paySlipSuperLine != null) {
                    paySlipSuperLine.enableZalrotroXBRL();
                }
            } else {
                dosupercalc = true;
                if (paySlipSuperLine != null) {
                    paySlipSuperLine.disableZalrotroXBRL();
                }
            }
            mtdOTE.setZalrotroElementValue(tpsd.getMtdOTE());
            payOTE.setZalrotroElementValue(tpsd.getPayOTE());
            mtdSuper.setZalrotroElementValue(tpsd.getMtdSuper());
            paySuper.setZalrotroElementValue(tpsd.getPaySuper());
            // Reset before parsing so a blank or unparsable value gives zero instead of the
            // previous slip's amount.
            mtdOTEAmount = 0.0d;
            String tmp = tpsd.getMtdOTE();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    // For example "1234.50" parses to 1234.5. "1,234.50" throws and falls back to
                    // 0.
                    mtdOTEAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    mtdOTEAmount = 0.0d;
                }
            }
            mtdSGCSuperAmount = 0d;
            // The award amount is always zero after loading. The stored month-to-date super string
            // goes only to the SGC amount.
            mtdAwardSuperAmount = 0d;
            tmp = tpsd.getMtdSuper();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    mtdSGCSuperAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    mtdSGCSuperAmount = 0.0d;
                }
            }
            ytdOTEAmount = 0d;
            tmp = tpsd.getYtdOTE();
            if (tmp!= null && !tmp.isEmpty()) {
                try {
                    ytdOTEAmount = Double.parseDouble(tmp);
                } catch (Exception e) {
                    ytdOTEAmount = 0.0d;
                }
            }

        }
    }
}
