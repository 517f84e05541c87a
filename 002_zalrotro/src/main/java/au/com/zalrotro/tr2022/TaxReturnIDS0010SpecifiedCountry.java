/*
 * Supplies a titled pane for one specified country entry, laid out by
 * taxReturnIDS0010SpecifiedCountry.fxml and driven by a single
 * TaxReturnIDS0010SpecifiedCountryController. Construction runs setFXMLLoader, which creates the
 * controller through getZalrotroController before the FXML is loaded, so the cast in each
 * forwarding method finds that controller type. Model binding, a change listener and delete
 * listeners all pass straight through to the controller.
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
 * Class TaxReturnIDS0010SpecifiedCountry represents a Taxation Returns SmartForm TitledPane,
 * for a SpecifiedCountry.
 */
public class TaxReturnIDS0010SpecifiedCountry extends ZalrotroTitledPane {
    public TaxReturnIDS0010SpecifiedCountry() throws Exception {
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller=new TaxReturnIDS0010SpecifiedCountryController();
    }

    protected void setFXMLLoader() throws Exception {
        // The resource name has no leading slash, so it resolves next to this class in its
        // package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010SpecifiedCountry.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setModel(ZalrotroElement fc) throws Exception {
        ((TaxReturnIDS0010SpecifiedCountryController)controller).setModel(fc);
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnIDS0010SpecifiedCountryController)controller).setSingleChangeListener(changeListener);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        ((TaxReturnIDS0010SpecifiedCountryController)controller).addDeleteListener(deleteListener);
    }

}
