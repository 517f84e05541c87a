package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one individual non-business withholding payment of the trust return: the gross
 * payment and the tax withheld, each change passed on to the return's totals.
 */
public class TaxReturnTRT0007INBWithholdingPaymentDetailsController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_IndividualNonBusinessGross_Amount;

    @FXML
    protected ZalrotroLabelTwoDecimalPositiveAmountTR IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldIndividualNonBusiness_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        Remuneration_IndividualNonBusinessGross_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
        IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldIndividualNonBusiness_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {

        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

    public Double getGross() {

        return Remuneration_IndividualNonBusinessGross_Amount.getDouble();
    }

    public Double getTax() {

        return IncomeTax_PayAsYouGoWithholding_CreditTaxWithheldIndividualNonBusiness_Amount.getDouble();
    }

}
