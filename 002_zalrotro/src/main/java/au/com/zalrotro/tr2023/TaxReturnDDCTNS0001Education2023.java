/*
 * Gives an education deduction entry its 2023 layout. setFXMLLoader loads
 * taxReturnDDCTNS0001SelfEducation2023.fxml into this object and binds it to the controller from
 * the no-argument getZalrotroController.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;

import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Education2023 extends TaxReturnDDCTNS0001Education {
    public TaxReturnDDCTNS0001Education2023() throws Exception {
    }


    /**
     * No ErrorDisplay here, so the controller comes from the no-argument getZalrotroController.
     */
    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnDDCTNS0001SelfEducation2023.fxml"));
        // Setting the root before load makes the file's nodes go into this object instead of a new
        // container.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

}
