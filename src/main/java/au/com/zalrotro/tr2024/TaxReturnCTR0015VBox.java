/*
 * Loads the CTR0015 layout with a TaxReturnCTR0015Controller as its controller, and passes a
 * CTR0015 model on to that controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnCTR0015VBox extends au.com.zalrotro.tr2023.TaxReturnCTR0014VBox
{
	public TaxReturnCTR0015VBox(ErrorDisplay errorDisplay) throws Exception
	{
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		// Once a controller exists it is returned unchanged, whatever errorDisplay is passed.
		if (controller != null)
			return controller;

		return controller = new TaxReturnCTR0015Controller(errorDisplay);
	}

	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		// The name resolves next to this class, and setController binds the @FXML fields,
		// including the CTR0015 amount field, to the controller.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCTR0015.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}
	/**
	 * The cast holds because getZalrotroController above creates a TaxReturnCTR0015Controller.
	 */
	public void setModel(CTR0015 ctr0015) throws Exception
	{
		((TaxReturnCTR0015Controller)controller).setModel(ctr0015);
	}
}
