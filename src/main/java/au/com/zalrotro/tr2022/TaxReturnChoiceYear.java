package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnChoiceYear extends ZalrotroNCVBox {
	public TaxReturnChoiceYear() throws Exception {
		super();

		// Loading runs in the constructor, so the view is built once construction ends.
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		
		return (controller = new ZalrotroBranchController());
	}

	protected void setFXMLLoader() throws Exception {
		// Uses the LSSC0002 year-choice layout, whose name differs from this class.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnLSSC0002ChoiceYear.fxml"));
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();	

	}

}
