package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Payer panel. It loads its FXML with itself as root, using the controller from the inherited
 * no-argument getZalrotroController.
 */
public class TaxReturnPSS0002Payer extends ZalrotroNCVBox
{
	public TaxReturnPSS0002Payer() throws Exception
	{
		super();
		setFXMLLoader();	// load the widget
	}
	
	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPSS0002Payer.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
	}
}
