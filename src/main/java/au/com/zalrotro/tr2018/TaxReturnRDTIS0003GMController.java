package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;

/**
 * Controller of one group member of the research and development tax incentive schedule: its
 * turnover is passed on to the schedule's aggregated turnover through the change listener.
 */
public class TaxReturnRDTIS0003GMController extends ZalrotroBranchController
{
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber Income_Turnover_Amount;

	protected ChangeListener<String> changeListener = null;

	@Override
	public void initialize()
	{
		super.initialize();

		// The listener is looked up on each change, so it may be set after initialize.
		Income_Turnover_Amount.setSingleChangeListener((observable, oldValue, newValue) -> {
			if (changeListener != null)
				changeListener.changed(observable, oldValue, newValue);
		});
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		this.changeListener = changeListener;
	}

	public Double getTurnover()
	{
		return Income_Turnover_Amount.getDouble();
	}
}
