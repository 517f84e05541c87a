/*
 * A titled pane for one foreign-country entry, built from an FXML layout that is loaded with this
 * pane as its root. The constructor loads the layout, and in doing so creates the controller
 * through getZalrotroController, so FXML fields and handlers bind to that one controller.
 * setModel, setSingleChangeListener and addDeleteListener then pass their arguments straight to
 * it, which is why they may only be used after construction has finished.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0010ForeignCountry extends ZalrotroTitledPane {

    public TaxReturnIDS0010ForeignCountry() throws Exception {

        setFXMLLoader();

    }

    /**
     * Creates the controller on first use and caches it, so the loader and every later cast share
     * one instance.
     */
    public ZalrotroController getZalrotroController() {

        if (controller!=null)
            return controller;
        return controller = new TaxReturnIDS0010ForeignCountryController();

    }

    protected void setFXMLLoader() throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(TaxReturnIDS0010ForeignCountry.class.getResource("taxReturnIDS0010ForeignCountry.fxml"));
        // The FXML is expected to declare an fx:root element, so its contents are added to this
        // pane rather than to a new node.
        fxmlLoader.setRoot(this);
        // The controller must be set before load so its @FXML fields are injected and the layout's
        // handler methods resolve against it.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();


    }

    /**
     * The cast holds because the constructor has already created the controller through
     * getZalrotroController.
     */
    public void setModel(ZalrotroElement fc) throws Exception {
        ((TaxReturnIDS0010ForeignCountryController) controller).setModel(fc);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnIDS0010ForeignCountryController) controller).setSingleChangeListener(changeListener);
    }

    /**
     * Handlers are added, not replaced, so each call adds one more action on the layout's delete
     * button.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010ForeignCountryController) controller).addDeleteListener(deleteListener);
    }

}
