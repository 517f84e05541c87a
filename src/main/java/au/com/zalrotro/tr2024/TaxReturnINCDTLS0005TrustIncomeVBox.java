/*
 * Loads the 2024 trust income layout while keeping the 2020 trust income controller, so only the
 * FXML differs from the parent.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001TrustIncomeController;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0005TrustIncomeVBox extends au.com.zalrotro.tr2020.TaxReturnINCDTLS0001TrustIncomeVBox
{
	public TaxReturnINCDTLS0005TrustIncomeVBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
			return controller;

		// The 2020 controller type is kept, so fields in the new FXML must match its @FXML
		// members.
		return controller = new TaxReturnINCDTLS0001TrustIncomeController(errorDisplay);
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		// The file resolves relative to this class's package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnINCDTLS0005TrustIncome.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
}
