package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Distribution panel. It loads its FXML with itself as root, using the controller from the
 * inherited no-argument getZalrotroController.
 */
public class TaxReturnPTR0007Distribution extends ZalrotroNCVBox
{
	public TaxReturnPTR0007Distribution() throws Exception
	{
		super();
		setFXMLLoader();	// load the widget
	}
	
	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnPTR0007Distribution.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
	}
}
