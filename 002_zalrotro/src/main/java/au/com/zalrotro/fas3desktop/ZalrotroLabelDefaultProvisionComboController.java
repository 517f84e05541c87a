/*
 * Drives an editable, type-to-filter combo box of Transaction items. Each item is shown by its
 * provision name, and the element value is the provision identifier of the chosen item. initialize
 * wires the cell rendering, a text converter, forwarding to a single listener, and a FilteredList
 * over allItems. setItems then fills allItems and ties the editor text to the filter. setComboId
 * and setZalrotroElementValue select an item by identifier, and getZalrotroElementValue reads it
 * back from the selection or the value, so initialize must run before any method that touches
 * zalrotroCombo or allItems.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelComboAbstractController;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * FXML-backed counterpart of the provision pane. zalrotroCombo is injected, so all setup waits for
 * initialize rather than running in the constructor.
 */
public class ZalrotroLabelDefaultProvisionComboController extends ZalrotroLabelComboAbstractController {
    @FXML
    protected ComboBox zalrotroCombo;
    /**
     * View over allItems that the combo actually displays. The editor text listener swaps its
     * predicate, and setComboId resets it to accept everything.
     */
    protected FilteredList<Transaction> filteredItems;
    /**
     * Backing list, assigned only in initialize and filled by setItems; filteredItems keeps
     * tracking it because the list object itself is never replaced.
     */
    protected ObservableList<Transaction> allItems;
    /**
     * Optional single listener that the value listener forwards to; while it is null, nothing is
     * forwarded.
     */
    private ChangeListener<Transaction> changeListener = null;

    public ZalrotroLabelDefaultProvisionComboController() {
    }

    @Override
    public void initialize() {
        // Base setup runs first, before this class configures the combo.
        super.initialize();

        // One factory renders both the drop-down rows and the button cell, so both show the
        // provision name, and an empty row gets null text.
        Callback<ListView<Transaction>, ListCell<Transaction>> cellFactory = new Callback<ListView<Transaction>, ListCell<Transaction>>() {
            @Override
            public ListCell<Transaction> call(ListView<Transaction> p) {

                ListCell<Transaction> cell = new ListCell<Transaction>() {

                    @Override
                    protected void updateItem(Transaction t, boolean bln) {
                        super.updateItem(t, bln);
                        if (t != null) {
                            setText(t.getProvisionName());
                        } else {
                            setText(null);
                        }
                    }

                };

                return cell;
            }
        };

        // Converts between a Transaction and its text. toString records each rendered name in map,
        // and fromString returns the Transaction last rendered under that exact name, or null for
        // text never rendered, such as a partial search term.
        zalrotroCombo.setConverter(new StringConverter<Transaction>() {
            // This handles when the user types in text in the box
            private Map<String, Transaction> map = new HashMap();

            @Override
            public String toString(Transaction t) {
                if (t != null) {
                    String str = t.getProvisionName();
                    // A later transaction with the same name replaces the earlier entry, so
                    // fromString yields the one rendered most recently.
                    map.put(str, t);
                    return str;
                } else {
                    return "";
                }
            }

            @Override
            public Transaction fromString(String string) {
                return map.get(string);
            }
        });

        // call(null) builds a cell not tied to any list view, used for the closed combo's display
        // area.
        zalrotroCombo.setButtonCell(cellFactory.call(null));
        zalrotroCombo.setCellFactory(cellFactory);
        zalrotroCombo.setEditable(true);

        // Forwards each value change to the listener set by setSingleChangeListener, if any, so
        // swapping that listener needs no re-registration on the property.
        zalrotroCombo.valueProperty().addListener(new ChangeListener<Transaction>() {
            @Override
            public void changed(ObservableValue<? extends Transaction> observable, Transaction oldValue, Transaction newValue) {
                if (changeListener != null) {
                    changeListener.changed(observable, oldValue, newValue);
                }

            }

        });
        allItems = FXCollections.observableArrayList();
        // Starts with an accept-all predicate, so every item shows until the user types.
        filteredItems = new FilteredList(allItems, p -> true);
        zalrotroCombo.setItems(filteredItems);
    }

    /**
     * Replaces any earlier single listener; passing null stops forwarding.
     */
    public void setSingleChangeListener(ChangeListener<Transaction> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void setComboId(String id) {
        // A null id resets the filter to show everything and empties both the value and the
        // selection.
        if (id == null) {

            if (filteredItems != null) {
                filteredItems.setPredicate(p -> true);
            }
            zalrotroCombo.valueProperty().set(null);
            zalrotroCombo.getSelectionModel().clearSelection();

            return;
        }
        // getItems is filteredItems, so only items passing the current filter can match; an item
        // hidden by typed text is not found, and the call ends in the reset below.
        ObservableList ol = zalrotroCombo.getItems();
        for (int i = 0; i < ol.size(); i++) {
            Object o = ol.get(i);
            if (o != null && o instanceof Transaction) {
                Transaction t = (Transaction) o;

                // Matching goes through the Transaction's Provision, so a transaction without one
                // is skipped.
                Provision c = t.getProvision();

                if (c != null) {

                    if (id.equals(c.getProvisionIdentifier())) {
                        // Value and selection are both set, so getZalrotroElementValue and
                        // getSelectedProvisionTransaction agree.
                        zalrotroCombo.valueProperty().set(t);
                        zalrotroCombo.getSelectionModel().clearAndSelect(i);
                        return;
                    }
                }

            }
        }
        // No item matched: reset exactly as for a null id.
        if (filteredItems != null) {
            filteredItems.setPredicate(p -> true);
        }
        zalrotroCombo.valueProperty().set(null);
        zalrotroCombo.getSelectionModel().clearSelection();
    }

    @Override
    public String getZalrotroElementValue() {
        // The selection is read first; the value is the fallback and covers a value committed from
        // typed text through the converter without a selected index.
        Transaction t = (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();
        if (t != null) {
            return t.getProvisionIdentifier();
        }
        t = (Transaction) zalrotroCombo.valueProperty().getValue();
        if (t != null) {
            return t.getProvisionIdentifier();
        }
        return null;
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        // While an immutable value is present, writes are ignored and the current selection stays.
        String im = getZalrotroElementImmutableValue();
        if (im != null) {
            return;
        }
        setComboId(zalrotroElementValue);
    }

    public void setItems(ObservableList<Transaction> ol) {
        // A null or empty list clears allItems; a non-empty one replaces its contents, and
        // filteredItems and the combo follow.
        if (ol != null && !ol.isEmpty()) {
            allItems.setAll(ol);

            // This handles when the user types in text in the box
            zalrotroCombo.getEditor().textProperty()
                    .addListener((obs, oldValue, newValue) -> {
                        // Opens the popup while the combo has focus, so the filtered matches are
                        // visible as the user types.
                        if (zalrotroCombo.focusedProperty().get()) {
                            zalrotroCombo.show();
                        }

                        Transaction selected = (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();

                        // When the text equals the selected item's name, as right after picking
                        // it, the filter is left alone. Otherwise the predicate becomes a
                        // case-insensitive substring test: text "SAL" keeps a name "Annual salary"
                        // and hides an item with a null name.
                        if (selected == null || !selected.getProvisionName().equals(newValue)) {
                            filteredItems.setPredicate(transaction -> {

                                // Null editor text accepts every item.
                                if (newValue != null) {
                                    if (transaction == null) {
                                        return false;
                                    }
                                    String provisionName = transaction.getProvisionName();
                                    if (provisionName != null) {
                                        if (provisionName.toLowerCase()
                                                .contains(newValue.toLowerCase())) {

                                            return true;
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }

                                } else {
                                    return true;
                                }
                            });
                        }
                    });

        } else {
            allItems.clear();
        }
    }

    /**
     * Adds a listener directly on the value property, alongside the single forwarded one.
     */
    public void addValueChangeListener(ChangeListener changeListener) {
        zalrotroCombo.valueProperty().addListener(changeListener);
    }

    public Transaction getSelectedProvisionTransaction() {
        // Reads only the selection, unlike getZalrotroElementValue, so this returns null when just
        // the value is set.
        return (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();
    }

}
