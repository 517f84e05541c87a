/*
 * Hosts one subsidiary entry of the CGNFT0002 schedule. The constructor loads
 * taxReturnCGNFT0002Subsidiary.fxml with this box as root, bound to a plain branch controller that
 * is created on the first request and then reused.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnCGNFT0002Subsidiary extends ZalrotroNCVBox {

	public TaxReturnCGNFT0002Subsidiary() throws Exception {
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) {
			return controller;
		}
		return controller = new ZalrotroBranchController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnCGNFT0002Subsidiary.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
