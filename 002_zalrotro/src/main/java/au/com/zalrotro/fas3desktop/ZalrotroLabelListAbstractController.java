/*
 * Base for controllers backed by an FXML ListView whose element value is a comma-separated list of
 * the selected items' toString texts. setComboId parses such a string into selections,
 * getZalrotroElementValue joins the selection back together, and the enable and disable hooks
 * toggle the list's disabled state.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelAbstractController;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public abstract class ZalrotroLabelListAbstractController extends ZalrotroLabelAbstractController {
    @FXML
    protected ListView zalrotroList;

    public ZalrotroLabelListAbstractController() {
    }

    public void setComboId(String id) {
        // The selection is cleared before parsing, so a null or empty id leaves nothing selected.
        zalrotroList.getSelectionModel().clearSelection();
        if (id == null || id.isEmpty()) {
            return;
        }
        // Parts are not trimmed, so "A, C" looks for "A" and " C", and duplicate parts collapse in
        // the set. With items A, B, C and id "A,C", indices 0 and 2 get selected.
        String[] ids = id.split(",");
        Set<String> idSet = new HashSet();
        for (String s : ids) {
            idSet.add(s);
        }
        ObservableList ol = zalrotroList.getItems();
        for (int i = 0; i < ol.size(); i++) {
            Object o = ol.get(i);
            if (idSet.contains(o.toString())) {
                zalrotroList.getSelectionModel().select(i);
            }
        }
        return;
    }

    @Override
    public String getZalrotroElementValue() {
        String prefix = "";
        StringBuilder sb = new StringBuilder();
        ObservableList ol = zalrotroList.getSelectionModel().getSelectedItems();
        // No selection yields null rather than an empty string.
        if (ol.size() == 0) {
            return null;
        }
        for (Object o : ol) {
            sb.append(prefix + o.toString());
            prefix = ",";
        }
        return sb.toString();
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        String im = getZalrotroElementImmutableValue();
        // The value is applied only when no immutable value is set.
        if (im == null) {
            setComboId(zalrotroElementValue);

        }
    }

    @Override
    public void disableZalrotroXBRL() {
        zalrotroList.disableProperty().set(true);
    }

    @Override
    public void enableZalrotroXBRL() {
        zalrotroList.disableProperty().set(false);
    }

}
