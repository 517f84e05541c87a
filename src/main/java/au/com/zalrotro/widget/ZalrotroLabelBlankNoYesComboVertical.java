/*
 * Vertical-layout version of the blank/No/Yes widget, whose controls come from an FXML file and
 * are driven by a ZalrotroLabelPairComboController. The constructor creates that controller, gives
 * it the three pairs, and then loads the FXML with this pane as the root and the controller
 * attached. Each value, listener, error and PDF method after that casts the inherited controller
 * field to that controller type and forwards the call.
 */
package au.com.zalrotro.widget;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class ZalrotroLabelBlankNoYesComboVertical extends ZalrotroLabelAbstractVertical {
    public ZalrotroLabelBlankNoYesComboVertical() throws Exception {
        super();
        // The controller must exist before the FXML load, because setController is given this
        // instance; its items are also set before loading.
        controller = new ZalrotroLabelPairComboController();

        // These are the same three key/value pairs as ZalrotroLabelBlankNoYesCombo, so both widgets
        // read and write the same keys.
        ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
        pairs.add(new Pair<String,String>("",""));
        pairs.add(new Pair<String,String>("false","No"));
        pairs.add(new Pair<String,String>("true","Yes"));

        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
        ((ZalrotroLabelPairComboController)controller).setItems(ol);

        //Locate and load the corresponding FXML file into the newly created controller
        FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml"));
        //Establish ourselves as the root of this pane
        fxmlLoader.setRoot(this);
        //Establish our controller as the controller for the FXML file
        fxmlLoader.setController(controller);
        // load throws if the FXML cannot be found or read, and the constructor passes that
        // exception on to its caller.
        fxmlLoader.load();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        if (controller != null) return controller;
        return controller;
    }

    /**
     * Every forwarding method relies on controller being a ZalrotroLabelPairComboController, which
     * the constructor guarantees unless the field is reassigned.
     */
    public void setSingleChangeListener(ChangeListener<Pair<String,String>> changeListener)
    {
        ((ZalrotroLabelPairComboController)controller).setSingleChangeListener(changeListener);
    }

    public void addValueChangeListener(ChangeListener changeListener)
    {
        ((ZalrotroLabelPairComboController)controller).addValueChangeListener(changeListener);
    }

    public void setItems(ObservableList<Pair<String,String>> ol)
    {
        ((ZalrotroLabelPairComboController)controller).setItems(ol);
    }

    @Override
    public String getZalrotroElementValue() {
        return ((ZalrotroLabelPairComboController)controller).getZalrotroElementValue();
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        ((ZalrotroLabelPairComboController)controller).setZalrotroElementValue(zalrotroElementValue);
    }

    public void setErrorDisplay(String status)
    {
        ((ZalrotroLabelPairComboController)controller).setErrorDisplay(status);
    }

    @Override
    public String getPDFValue() {
        // The PDF shows the display text for the selected key, so a stored "true" prints as Yes;
        // the lookup itself is done by the controller.
        String key = getZalrotroElementValue();
        return ((ZalrotroLabelPairComboController)controller).getDisplayValue(key);
    }

    @Override
    public Double getPDFFontSize() {
        return ((ZalrotroLabelPairComboController)controller).getFontSize();
    }

    @Override
    public Double getPDFValueWidthRatio() {
        return ((ZalrotroLabelPairComboController)controller).getPDFValueWidthRatio();
    }

}
