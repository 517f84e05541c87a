/*
 * Shows one other-deductions amount in a deletable row, reporting the label's value as the gross
 * figure and relaying each text change to one replaceable listener.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TaxReturnPTR0013OtherDeductionsController extends TaxReturnIDS0012DeleteButtonController {

	@FXML private ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseDeductibleOtherA; 
	
	protected ChangeListener<String> changeListener = null;

	public Double getGross() {
		return ExpenseDeductibleOtherA.getDouble();
	}
	
	public void initialize() {
		super.initialize();
		
		// Null when the FXML has no element with this fx:id, and then no forwarder is set.
		if (ExpenseDeductibleOtherA != null) {
			ExpenseDeductibleOtherA.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (changeListener != null)
						changeListener.changed(observable, oldValue, newValue);
				}
			});
		}
	}

    public void setSingleChangeListener(ChangeListener<String> changeListener){
    	this.changeListener = changeListener;
    }

}
