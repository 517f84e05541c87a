/*
 * Loads taxReturnIEE0003DeclarationSection.fxml into this vertical box and binds it to a plain
 * ZalrotroBranchController created on first request.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

/**
 * Declaration section panel driven by a generic ZalrotroBranchController, with no section-specific
 * model.
 */
public class TaxReturnIEE0003DeclarationSection extends ZalrotroNCVBox {

	public TaxReturnIEE0003DeclarationSection() throws Exception {

		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {

		// The constructor's FXML load makes the first call, so the field is set once the object
		// exists and any later call reuses it.
		if (controller != null)
			return controller;

		return (controller = new ZalrotroBranchController());
	}

	protected void setFXMLLoader() throws Exception {

		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIEE0003DeclarationSection.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
