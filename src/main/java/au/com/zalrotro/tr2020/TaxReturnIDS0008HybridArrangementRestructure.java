/*
 * Builds a hybrid arrangement restructure row from
 * taxReturnIDS0008HybridArrangementRestructure.fxml, reusing the IDS0007 row but supplying a
 * TaxReturnIDS0008HybridArrangementRestructureController. getZalrotroController creates it once
 * and caches it in the inherited field, and setFXMLLoader gives that same instance to the loader
 * with this row as root.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridArrangementRestructure;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0008HybridArrangementRestructure extends TaxReturnIDS0007HybridArrangementRestructure {

	public TaxReturnIDS0008HybridArrangementRestructure() throws Exception {
		super(); }
	
	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null) 
			return controller;
		controller = new TaxReturnIDS0008HybridArrangementRestructureController();

		return controller; }

	@Override
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource(
						"taxReturnIDS0008HybridArrangementRestructure.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}


}
