/*
 * Activity code widget that keeps its parent's behaviour but loads
 * taxReturnIDS0012ActivityCode.fxml, with this node as root and its getZalrotroController result
 * as controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2018.TaxReturnIDS0006ActivityCode;

import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0012ActivityCode extends TaxReturnIDS0006ActivityCode {

	public TaxReturnIDS0012ActivityCode() throws Exception {
	}
	
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0012ActivityCode.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
