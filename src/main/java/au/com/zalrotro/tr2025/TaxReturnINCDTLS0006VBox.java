package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005VBox;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.fxml.FXMLLoader;

public class TaxReturnINCDTLS0006VBox extends TaxReturnINCDTLS0005VBox {

    public TaxReturnINCDTLS0006VBox(ErrorDisplay errorDisplay) throws Exception {
        super(errorDisplay);
    }

    @Override
    protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
        // Resolving against this class rather than getClass() keeps the fxml lookup in this
        // package for subclasses. The controller comes from the inherited getZalrotroController.
        FXMLLoader fxmlLoader = new FXMLLoader(TaxReturnINCDTLS0006VBox.class.getResource("taxReturnINCDTLS0006.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

}
