/*
 * Holds one travel expense entry: the constructor loads taxReturnWRE0003Travel.fxml with this box
 * as root, using the controller from the inherited getZalrotroController.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class TaxReturnWRE0003TravelVBox extends ZalrotroNCVBox {

    public TaxReturnWRE0003TravelVBox() throws Exception {
        super();
        setFXMLLoader();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnWRE0003Travel.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }
}
