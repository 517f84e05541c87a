/*
 * Overrides addTrustIncome so that new trust income panels use the 2024 layout. It holds the count
 * at no more than 30, and each panel's delete handler removes it and frees its slot.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001TrustIncomeVBox;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnINCDTLS0005Controller extends au.com.zalrotro.tr2023.TaxReturnINCDTLS0004Controller
{
	public TaxReturnINCDTLS0005Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	@Override
	@FXML protected TaxReturnINCDTLS0001TrustIncomeVBox addTrustIncome()
	{
		try
		{
			// With 30 panels present the check fails, and the catch below shows the message
			// instead of adding a panel.
			if (count_TrustIncome > 29)
				throw new Exception("Error, max 30 trust income");

			final TaxReturnINCDTLS0005TrustIncomeVBox sw = new TaxReturnINCDTLS0005TrustIncomeVBox(errorDisplay);
			sw.getZalrotroController().initialize();
			sw.addDeleteListener(new EventHandler<ActionEvent>()
			{
				public void handle(ActionEvent actionEvent)
				{
					trustIncome.getChildren().remove(sw);
					// Decrementing here lets a later add reuse the slot.
					count_TrustIncome--;
				}
			});
			trustIncome.getChildren().add(sw);
			
			// The count rises only after the panel has been added, so a failure earlier leaves it
			// unchanged.
			count_TrustIncome++;

			return sw;
		}
		catch (Exception e)
		{
			errorDisplay.displayError((e.getMessage()));
			e.printStackTrace();
		}

		// Reached only after an error, so callers get null.
		return null;
	}

}
