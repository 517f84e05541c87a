/*
 * Controller for one group-member row; it exposes the turnover label's numeric value and relays
 * edits on that label to a listener supplied by the owner.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnRDTIS0005GroupMemberController extends ZalrotroBranchController {

    public TaxReturnRDTIS0005GroupMemberController() {
    }

    /**
     * A fixed relay is attached once here and reads changeListener at each event, so the owner may
     * set or replace the listener at any time after initialisation; while it is null, changes fire
     * nothing.
     */
    @Override
    public void initialize() {
        if (TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA != null)
            TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (changeListener != null) changeListener.changed(observable, oldValue, newValue);
                }
            });
    }

    protected ChangeListener<String> changeListener = null;

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener = changeListener;
    }

    @FXML private ZalrotroLabelZeroDecimalPositiveNumber TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA;

    public Double getGross() { return TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA.getDouble(); }
}
