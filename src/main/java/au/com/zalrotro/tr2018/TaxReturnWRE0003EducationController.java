package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;

/**
 * Controller of one self-education expense entry of the work related expenses schedule: its
 * amount feeds the schedule's net education total through the change listener.
 */
public class TaxReturnWRE0003EducationController extends ZalrotroBranchController {

    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_Education_Amount;

    protected ChangeListener<String> changeListener = null;

    @Override
    public void initialize() {

        super.initialize();

        // The listener is looked up on each change, so it may be set after initialize.
        IncomeTax_Deduction_Education_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
            if (changeListener != null) {
                changeListener.changed(observable, oldValue, newValue);
            }
        });
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {

        this.changeListener = changeListener;
    }

    public Double getGross() {

        return IncomeTax_Deduction_Education_Amount.getDouble();
    }
}
