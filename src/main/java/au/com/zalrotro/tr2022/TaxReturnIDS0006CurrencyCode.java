package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0006CurrencyCode extends ZalrotroNCVBox {

	public TaxReturnIDS0006CurrencyCode() throws Exception {
		super();
		
		// Loading runs in the constructor after super, so the layout exists once construction
		// ends.
		setFXMLLoader();
	}
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		
		// A plain branch controller; this view has no controller type of its own.
		return (controller = new ZalrotroBranchController());
	}

	protected void setFXMLLoader() throws Exception {
	
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0006CurrencyCode.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();	

	}
}
