package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

/**
 * Schedule box for IDS0009. It keeps the IDS0008 superclass but supplies its own controller and
 * fxml through the two overrides below.
 */
public class TaxReturnIDS0009VBox extends TaxReturnIDS0008VBox {

    /**
     * Constructs the ZalrotroVBox instance which contains the "child" controls for the IDS0009 schedule. This also loads the fxml.
     *
     * @param parentErrorDisplay The error display to send error messages to.
     *
     * @throws Exception if there is an error getting this ZalrotroVBox instance to link up to the correct fxml.
     */
    public TaxReturnIDS0009VBox(ErrorDisplay parentErrorDisplay) throws Exception{
        // This constructor loads no fxml itself. Any loading happens inside the superclass
        // constructor, so overrides called from there run before this constructor finishes.
        super(parentErrorDisplay);
    }

    /**
     * This method retrieves the ZalrotroController instance which is linked to this ZalrotroVBox.
     * It is called from the setFXMLLoader() method first.
     *
     * @param parentErrorDisplay The the panel where the error messages are to be sent to.
     *
     * @return The ZalrotroController instance that is linked to this ZalrotroVBox.
     */
    @Override
    public ZalrotroController getZalrotroController(ErrorDisplay parentErrorDisplay){
        // The controller is created once. Later calls, including the one from setFXMLLoader,
        // return the same instance.
        if (controller != null)
            return controller;
        controller = new TaxReturnIDS0009Controller(parentErrorDisplay);
        return controller;
    }

    /**
     * This method sets up the contents for this ZalrotroVBox.
     *
     * @param parentErrorDisplay The error display to send error messages to.
     *
     * @throws Exception if there is an error getting this ZalrotroVBox instance to link up to the correct fxml.
     */
    @Override
    protected void setFXMLLoader(ErrorDisplay parentErrorDisplay) throws Exception{
        // getResource resolves the name relative to this class's package. If the file is missing,
        // the location is null and load() fails.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0009.fxml"));
        // The root and controller must be set before load(), which builds the nodes into this box
        // and binds the fxml to that controller.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(parentErrorDisplay));
        fxmlLoader.load();
    }
}
