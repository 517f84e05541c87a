package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of one personal superannuation contribution entry: the deduction claimed,
 * each change passed on to the listener of the return's totals.
 */
public class TaxReturnIITR0005SuperContributionController extends ZalrotroTitledPaneController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber SuperannuationContribution_PersonalContributions_Amount;

    @FXML
    protected Button deleteButton;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // Each amount that feeds a total tells the outer listener of its changes; the listener is
        // looked up on each change, so it may be set after initialize.
        SuperannuationContribution_PersonalContributions_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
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

        return SuperannuationContribution_PersonalContributions_Amount.getDouble();
    }

}
