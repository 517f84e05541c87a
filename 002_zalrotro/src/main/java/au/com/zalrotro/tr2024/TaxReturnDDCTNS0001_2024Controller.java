/*
 * Overrides addCar so that new car panels are the 2024 car type. Each new panel goes into fp1
 * straight after the run of car panels that follows ddctns0001car, and it removes itself when its
 * delete action fires.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnDDCTNS0001_2024Controller extends au.com.zalrotro.tr2023.TaxReturnDDCTNS0001_2023Controller
{
	public TaxReturnDDCTNS0001_2024Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}
	@Override
	@FXML protected TaxReturnDDCTNS0001Car addCar()
	{
		try
		{
			final TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2024Car();
			sw.getZalrotroController().initialize();
			
			ObservableList<Node> children = fp1.getChildren();
			// This loop skips the car panels already after the anchor, so the cars stay together
			// in the order they were added. For example, an anchor at 3 with cars at 4 and 5 gives
			// an insertion at 6.
			int index = children.indexOf(ddctns0001car);
			while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car)
				index++;
				
			fp1.getChildren().add(index + 1, sw);
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent actionEvent) {
					fp1.getChildren().remove(sw);
				}
			});
			
			return sw;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		// This is reached only after an exception has been shown, so the caller gets null instead
		// of a panel.
		return null;
	}
}
