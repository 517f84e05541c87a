/*
 * Builds a titled pane for one foreign country entry, with its layout taken from
 * taxReturnIDS0010ForeignCountry.fxml and its behaviour held in a single
 * TaxReturnIDS0010ForeignCountryController. The constructor loads the FXML with this pane as the
 * root and the lazily created controller attached, so the inherited controller field is set before
 * any public method can run. setModel, setSingleChangeListener and addDeleteListener only forward
 * to that controller after casting it to its concrete type.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * Class TaxReturnIDS0010ForeignCountry represents a Taxation Returns SmartForm TitledPane (without
 * an apply listener) for a ForeignCountry.
 */
public class TaxReturnIDS0010ForeignCountry extends ZalrotroTitledPane {
    public TaxReturnIDS0010ForeignCountry() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Reusing the existing controller keeps the loader and the later casts pointing at one
        // instance.
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010ForeignCountryController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010ForeignCountry.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setModel(ZalrotroElement fc) throws Exception {
        ((TaxReturnIDS0010ForeignCountryController)controller).setModel(fc);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnIDS0010ForeignCountryController)controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010ForeignCountryController)controller).addDeleteListener(deleteListener);
    }

}
