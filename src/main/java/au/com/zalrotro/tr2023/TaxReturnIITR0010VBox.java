/*
 * Reuses the 2022 IITR0009 view and its inherited getZalrotroController, but loads the 2023 layout
 * taxReturnIITR0010.fxml. This VBox is the root, and the file is bound to that controller.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0010VBox extends TaxReturnIITR0009VBox {

    public TaxReturnIITR0010VBox(ErrorDisplay e) throws Exception {
        super(e);
    }

    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0010.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
