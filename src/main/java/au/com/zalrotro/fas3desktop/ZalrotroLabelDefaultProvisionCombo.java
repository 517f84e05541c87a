/*
 * A self-contained pane that builds its own editable, type-to-filter combo of Transaction items.
 * It shows each item by provision name and exposes the chosen item's provision identifier as the
 * element value. The constructor does all the wiring, so every method works right after
 * construction and initialize has nothing to do. Items flow from setItems into allItems, through
 * the filteredItems view and into the combo, while setComboId and the editor text listener steer
 * the filter and the selection. Three methods choose the prompt text from promptText, the text
 * width and the element description, and they must apply the same precedence.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class ZalrotroLabelDefaultProvisionCombo extends ZalrotroLabelAbstractPane {
    /**
     * Created in the constructor, added to the pane's children and returned by getControl.
     */
    protected ComboBox zalrotroCombo;
    /**
     * View over allItems that the combo displays; typed text narrows its predicate, and setComboId
     * resets it to accept everything.
     */
    protected FilteredList<Transaction> filteredItems;
    protected ObservableList<Transaction> allItems;
    /**
     * Explicit prompt; when it is null or empty, the prompt falls back to the element description
     * at text width 100, and otherwise there is none.
     */
    protected String promptText;
    /**
     * Optional single listener that value changes are forwarded to; while it is null, nothing is
     * forwarded.
     */
    private ChangeListener<Transaction> changeListener = null;

    public ZalrotroLabelDefaultProvisionCombo() throws Exception {
        super();
        zalrotroCombo = new ComboBox();
        // The style class lets stylesheets target this combo.
        zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
        getChildren().add(zalrotroCombo);

        // One factory renders both the drop-down rows and the button cell with the provision name;
        // an empty row gets null text.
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

        // toString records each rendered name against its Transaction, and fromString looks typed
        // text up in that record. Text never rendered, such as a partial search, gives null, and a
        // duplicate name resolves to the transaction rendered last.
        zalrotroCombo.setConverter(new StringConverter<Transaction>() {
            // This handles when the user types in text in the box
            private Map<String, Transaction> map = new HashMap();

            @Override
            public String toString(Transaction t) {
                if (t != null) {
                    String str = t.getProvisionName();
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

        // A cell built without a list view, used for the closed combo's display area.
        zalrotroCombo.setButtonCell(cellFactory.call(null));
        zalrotroCombo.setCellFactory(cellFactory);
        zalrotroCombo.setEditable(true);
        // Forwarding through the field lets setSingleTransactionChangeListener swap the target
        // without touching the property.
        zalrotroCombo.valueProperty().addListener(new ChangeListener<Transaction>() {
            @Override
            public void changed(ObservableValue<? extends Transaction> observable, Transaction oldValue, Transaction newValue) {
                if (changeListener != null) {
                    changeListener.changed(observable, oldValue, newValue);
                }

            }

        });
        allItems = FXCollections.observableArrayList();
        // Accept-all predicate, so every item shows until the user types.
        filteredItems = new FilteredList(allItems, p -> true);
        zalrotroCombo.setItems(filteredItems);
    }

    @Override
    public void initialize() {

    }

    @Override
    public Control getControl() {
        return zalrotroCombo;
    }

    /**
     * Replaces the one listener that value changes are forwarded to; passing null stops
     * forwarding.
     */
    public void setSingleTransactionChangeListener(ChangeListener<Transaction> changeListener) {
        this.changeListener = changeListener;
    }

    public void setComboId(String id) {
        // A null id shows every item again and empties the value and the selection.
        if (id == null) {

            if (filteredItems != null) {
                filteredItems.setPredicate(p -> true);
            }
            zalrotroCombo.valueProperty().set(null);
            zalrotroCombo.getSelectionModel().clearSelection();

            return;
        }
        // Only items passing the current filter are scanned, so one hidden by typed text cannot
        // match, and the call falls through to the reset.
        ObservableList ol = zalrotroCombo.getItems();
        for (int i = 0; i < ol.size(); i++) {
            Object o = ol.get(i);
            if (o != null && o instanceof Transaction) {
                Transaction t = (Transaction) o;

                // A transaction without a Provision is skipped.
                Provision c = t.getProvision();

                if (c != null) {

                    if (id.equals(c.getProvisionIdentifier())) {
                        // Value and selection are set together, so both getters report the same
                        // transaction.
                        zalrotroCombo.valueProperty().set(t);
                        zalrotroCombo.getSelectionModel().clearAndSelect(i);
                        return;
                    }
                }

            }
        }
        // No item matched: reset as for a null id.
        if (filteredItems != null) {
            filteredItems.setPredicate(p -> true);
        }
        zalrotroCombo.valueProperty().set(null);
        zalrotroCombo.getSelectionModel().clearSelection();
    }

    @Override
    public String getZalrotroElementValue() {
        // Selection first, then the value, which may have come from typed text through the
        // converter.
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
        // Writes are ignored while an immutable value is present.
        String im = getZalrotroElementImmutableValue();
        if (im != null) {
            return;
        }
        setComboId(zalrotroElementValue);
    }

    public void setItems(ObservableList<Transaction> ol) {
        // A null or empty list clears allItems; otherwise its contents are replaced and the
        // filtered view follows.
        if (ol != null && !ol.isEmpty()) {
            allItems.setAll(ol);

            // This handles when the user types in text in the box
            zalrotroCombo.getEditor().textProperty()
                    .addListener((obs, oldValue, newValue) -> {
                        // Shows the popup only while the combo has focus, so typing reveals the
                        // matches.
                        if (zalrotroCombo.focusedProperty().get()) {
                            zalrotroCombo.show();
                        }

                        Transaction selected = (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();

                        // Text equal to the selected item's name leaves the filter as is. Any
                        // other text filters case-insensitively by substring: "SAL" keeps "Annual
                        // salary", and a null provision name is always hidden.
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

    public void addValueChangeListener(ChangeListener changeListener) {
        // Adds a listener straight on the value property, in addition to the forwarded one.
        zalrotroCombo.valueProperty().addListener(changeListener);
    }

    public Transaction getSelectedProvisionTransaction() {
        // Selection only, so this is null when just the value is set.
        return (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();
    }

    @Override
    public void setTextWidth(int textWidth) {
        super.setTextWidth(textWidth);
        if (promptText != null && !promptText.isEmpty()) {
            zalrotroCombo.setPromptText(promptText);
        } else if (textWidth == 100) {
            zalrotroCombo.setPromptText(getZalrotroElementDescription());
        } else {
            zalrotroCombo.setPromptText(null);
        }
    }

    /**
     * Stores the explicit prompt and reapplies the same precedence as setTextWidth, reading the
     * inherited textWidth field.
     */
    public void setPromptText(String promptText) {
        this.promptText = promptText;
        if (promptText != null && !promptText.isEmpty()) {
            zalrotroCombo.setPromptText(promptText);
        } else if (textWidth == 100) {
            zalrotroCombo.setPromptText(getZalrotroElementDescription());
        } else {
            zalrotroCombo.setPromptText(null);
        }
    }

    public String getPromptText() {
        return this.promptText;
    }

    @Override
    public void setZalrotroElementDescription(String zalrotroElementDescription) {
        super.setZalrotroElementDescription(zalrotroElementDescription);
        // A new description becomes the prompt only at text width 100; a null or empty description
        // leaves the current prompt unchanged.
        if (getTextWidth() == 100) {
            if (zalrotroElementDescription != null && !zalrotroElementDescription.isEmpty()) {
                zalrotroCombo.setPromptText(zalrotroElementDescription);
            }

        }
    }

}
