/*
 * Shows a labelled combo box over a filtered view of key/value pairs, and reads and writes its
 * value by key. setItems must run first, because it builds the filtered view that the other
 * methods read and narrow. It also attaches a listener to the editor text that filters items by
 * their values as the user types, ignoring case. setComboId clears that filter, finds the pair
 * with the given key and selects it. Reads return the key of the selected item, or else the key of
 * the current value.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.util.Pair;

/*
 * Labelled combo box of key/value pairs whose items are filtered by the text typed
 * into its editor, and whose value can be selected by key.
 */
public class ZalrotroLabelOccupationCode2023Autocomplete extends ZalrotroLabelAbstractPane {

    /**
     * Declared as a raw type, so every read of its items, value or selection is cast to a Pair.
     */
    protected ComboBox zalrotroCombo;
    /**
     * Holds the list passed to setItems, which filteredItems wraps as the view the combo shows.
     */
    protected ObservableList<Pair<String, String>> allItems;
    protected FilteredList<Pair<String, String>> filteredItems;

    @Override
    public void initialize() {
    }

    /**
     * The stored listener is removed before the new one is added, so at most one listener set here
     * stays attached; passing null only detaches the old one.
     */
    public void setSingleComboChangeListener(ChangeListener<Pair<String, String>> changeListener) {
        if (this.changeListener != null) {
            zalrotroCombo.valueProperty().removeListener(this.changeListener);
        }
        this.changeListener = changeListener;
        if (changeListener != null) {
            zalrotroCombo.valueProperty().addListener(changeListener);
        }
    }

    @Override
    public String getZalrotroElementValue() {
        Pair<String, String> t = (Pair<String, String>)zalrotroCombo.getSelectionModel().getSelectedItem();
        if( t!=null ) {
            return t.getKey();
        }
        // The value property is read when no item is selected.
        Pair<String, String> ta = (Pair<String, String>)zalrotroCombo.valueProperty().getValue();
        if( ta!=null ) {
            return ta.getKey();
        }
        return null;
    }

    public Pair<String,String> getPair() {
        // The index points into the combo's current items, the filtered view, so the pair comes
        // from the items now shown.
        int index = zalrotroCombo.getSelectionModel().getSelectedIndex();
        if (index >= 0) {
            return (Pair<String, String>) zalrotroCombo.getItems().get(index);
        }
        return null;
    }

    private String initValue = null;

    public void setComboId(String id) {
        initValue = id;
        if(id==null) {
            filteredItems.setPredicate(p -> true);
            // Both value and selection are cleared, so getZalrotroElementValue then returns null.
            zalrotroCombo.valueProperty().set(null);
            zalrotroCombo.getSelectionModel().clearSelection();
            return;
        }

        // These are the combo's current items, which is the filtered list once setItems has run. The
        // filter is cleared first so that a key outside the typed text's filter is still found.
        if (filteredItems != null) {
            filteredItems.setPredicate(p -> true);
        }
        ObservableList ol = zalrotroCombo.getItems();
        for(int i=0; i<ol.size(); ++i) {
            Object o = ol.get(i);
            if(o!=null && o instanceof Pair) {
                Pair<String, String> t = (Pair<String, String>) o;
                if (id.equals(t.getKey())) {
                    zalrotroCombo.valueProperty().set(t);
                    // With items (A,x) and (B,y), id "B" is found at index 1, so the value becomes
                    // (B,y) and index 1 is selected.
                    zalrotroCombo.getSelectionModel().clearAndSelect(i);
                    return;
                }
            }
        }
        // No item has this key: clear the filter and the selection
        filteredItems.setPredicate(p -> true);
        zalrotroCombo.valueProperty().set(null);
        zalrotroCombo.getSelectionModel().clearSelection();
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        // While an immutable value is present, writes are ignored.
        String im = getZalrotroElementImmutableValue();
        if( im!=null ) {
            return;
        }
        setComboId(zalrotroElementValue);
    }

    /**
     * Listeners added here add up, and nothing in this class removes them.
     */
    public void addValueChangeListener(ChangeListener changeListener){
        zalrotroCombo.valueProperty().addListener(changeListener);
    }

    private ChangeListener<Pair<String, String>> changeListener = null;

    public void setItems(ObservableList<Pair<String, String>> ol) {
        allItems = ol;
        filteredItems = new FilteredList<Pair<String, String>>(allItems, p -> true);
        zalrotroCombo.setItems(filteredItems);

        // Filter the items by the typed text, unless the text is the selected item's value
        zalrotroCombo.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
            if (zalrotroCombo.focusedProperty().get() ) zalrotroCombo.show();

            Pair<String, String> selected = (Pair<String, String>) zalrotroCombo.getSelectionModel().getSelectedItem();
            // If the typed text equals the selected pair's value, the filter is left unchanged;
            // otherwise typing "eng" keeps a pair whose value is "Engineer".
            if (selected == null || !(selected.getValue().equals(newValue))) {
                filteredItems.setPredicate(pair -> {
                    if (newValue != null) {
                        final String value = pair.getValue();
                        if (value != null && value.toLowerCase().contains(newValue.toLowerCase())) {
                            return true;
                        }
                        return false;
                    }
                    // Null editor text lets every pair through.
                    return true;
                });
            }
        });
    }

    @Override
    public Control getControl() {
        return zalrotroCombo;
    }
}
