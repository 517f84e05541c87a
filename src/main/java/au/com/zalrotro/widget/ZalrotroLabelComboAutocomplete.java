/*
 * A label with an editable combo box whose key/display pairs are filtered as the user types.
 * setItems drops pairs with a repeated display text and stores the rest in allItems. allItems is
 * wrapped by a FilteredList and then a SortedList, and the combo shows that sorted list, so
 * filtering and ordering happen in views while allItems stays the source. Typed text narrows the
 * filter through getPredicate, and the converter maps display text back to a pair through
 * reverseSearch. A value set before any items exist waits in cachedId until setItems supplies
 * items; getZalrotroElementValue returns the selected pair's key.
 */
package au.com.zalrotro.widget;

import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.StringConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroLabelComboAutocomplete extends ZalrotroLabelAbstractPane {
    /**
     * Raw ComboBox whose items are the sortedItems view of Pair<String,String>, with the key
     * stored and the value displayed.
     */
    protected ComboBox zalrotroCombo;

    private ObservableList<String> itemKeyValues = null;

    /**
     * View over allItems. Its predicate follows the typed text and is reset to show everything by
     * setComboId.
     */
    protected FilteredList<Pair<String, String>> filteredItems;
    protected ObservableList<Pair<String, String>> allItems;
    /**
     * View over filteredItems and the combo's actual item list, so every selection index refers to
     * this sorted, filtered order and not to allItems.
     */
    protected SortedList<Pair<String,String>> sortedItems;
    protected HashMap<String,Pair<String,String>> reverseSearch = new HashMap<>(); //find a pair by its display value

    /**
     * At most one external listener, replaced by setSinglePairChangeListener.
     */
    protected ChangeListener<Pair<String,String>> pairChangeListener = null;

    /**
     * Key waiting for items. It is set when setZalrotroElementValue arrives while allItems is
     * empty, and setItems applies it and then clears it.
     */
    protected String cachedId = null;

    private Predicate predicate = p->true;


    public ZalrotroLabelComboAutocomplete() throws Exception {
        super();

        zalrotroCombo = new ComboBox();

        zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
        this.getChildren().add(zalrotroCombo);

        zalrotroCombo.valueProperty().addListener(new ChangeListener<Pair<String,String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String,String> oldValue, Pair<String,String> newValue) {
                if (changeListener != null)
                {
                    pairChangeListener.changed(observable, oldValue, newValue);
                }
            }
        });

        // Renders each pair by its display text in both the drop-down rows and the button cell; a
        // null item clears the text.
        Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>> cellFactory =
                new Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>>() {
                    @Override
                    public ListCell<Pair<String,String>> call(ListView<Pair<String,String>> p)
                    {
                        ListCell<Pair<String,String>> cell = new ListCell<Pair<String,String>>() {
                            @Override
                            protected void updateItem(Pair<String,String> t, boolean bln) {
                                super.updateItem(t, bln);
                                if (t != null)
                                {
                                    setText(t.getValue());
                                }
                                else
                                {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                };

        // Because the combo is editable, the editor text goes through this converter: a pair shows
        // its display text, and null shows an empty string.
        zalrotroCombo.setConverter(new StringConverter<Pair<String,String>>() {

            @Override
            public String toString(Pair<String, String> t) {
                if (t != null) return t.getValue();
                return "";
            }

            @Override
            public Pair<String, String> fromString(String string) {
                // Lookup is by exact display text, including case, so text that matches no item,
                // such as a partial filter string, converts to null.
                return reverseSearch.get(string);
            }
        });


        zalrotroCombo.setButtonCell(cellFactory.call(null));
        zalrotroCombo.setCellFactory(cellFactory);


        // Editable so the user can type filter text into the editor; loadZalrotroXBRL can switch
        // this off again.
        zalrotroCombo.setEditable(true);
        // While the list is open, Space would pick its highlighted item in the middle of typed text; the space is still typed.
        zalrotroCombo.skinProperty().addListener((obs, oldSkin, skin) -> {
            // The popup content exists only once the list-view skin is installed, so the key
            // filter is attached when the skin property changes.
            if (skin instanceof ComboBoxListViewSkin) {
                ((ComboBoxListViewSkin<?>) skin).getPopupContent().addEventFilter(KeyEvent.KEY_PRESSED, ke -> {
                    if (ke.getCode() == KeyCode.SPACE) ke.consume();
                });
            }
        });
        zalrotroCombo.valueProperty().addListener(new ChangeListener<Pair<String,String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String,String> oldValue, Pair<String,String> newValue) {
                if (pairChangeListener != null)
                {
                    pairChangeListener.changed(observable, oldValue, newValue);
                }
            }
        });

        // Starts empty. setItems later fills it with setAll, so the FilteredList and SortedList
        // built on it keep tracking this same list.
        allItems = FXCollections.observableArrayList();

        filteredItems = new FilteredList(allItems, getPredicate(null));
        sortedItems = new SortedList(filteredItems);
        //descending order, entries with an empty display value or key sort last
        sortedItems.setComparator(new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> t1, Pair<String, String> t2) {
                // Example: display values Apple, banana and an empty one sort as banana, Apple,
                // then the empty one, with case ignored and the order reversed. Equal display
                // values fall back to the keys, compared case-sensitively in reverse, and empty
                // keys go last.
                int res = 0;
                String val1 = t1.getValue();
                String val2 = t2.getValue();
                if ((val1 == null || val1.isEmpty()) && (val2 != null && !val2.isEmpty())) {
                    return 1;
                }
                if ((val2 == null || val2.isEmpty()) && (val1 != null && !val1.isEmpty())) {
                    return -1;
                }
                if (val1 != null && val2 != null) {
                    res = val2.compareToIgnoreCase(val1);
                    if (res != 0) {
                        return res;
                    }
                }
                String id1 = t1.getKey();
                String id2 = t2.getKey();
                if ((id1 == null || id1.isEmpty()) && (id2 != null && !id2.isEmpty())) {
                    return 1;
                }
                if ((id2 == null || id2.isEmpty()) && (id1 != null && !id1.isEmpty())) {
                    return -1;
                }
                if (id1 != null && id2 != null) {
                    res = id2.compareTo(id1);
                    if (res != 0) {
                        return res;
                    }
                }
                return 0;
            }
        });

        zalrotroCombo.setItems(sortedItems);

    }

    @Override
    public void initialize() {

    }

    /**
     * A null filter keeps every item. Otherwise the match is a case-insensitive substring test on
     * the display text, so "es" keeps Yes and drops No. An empty filter keeps every item whose
     * display text is not null, and a null display text never passes a non-null filter.
     */
    protected Predicate<Pair<String,String>> getPredicate(String filterText) {
        if (filterText == null) {
            return p -> true;
        }
        else
        {
            return p -> {
                if (filterText != null)
                {
                    String val = p.getValue();
                    if (val == null || !val.toLowerCase().contains(filterText.toLowerCase())) return false;
                }
                return true;
            };
        }
    }

    @Override
    public Control getControl() {
        return zalrotroCombo;
    }

    public void setComboId(String id)
    {
        // A null id clears the value but leaves the current filter in place.
        if (id == null)
        {
            zalrotroCombo.valueProperty().set(null);
            return;
        }

        // This loops over the sorted, filtered view; the filter is reset first, so an item hidden
        // by typed text is selected too, and an unknown id leaves nothing selected.
        filteredItems.setPredicate(getPredicate(null));
        zalrotroCombo.valueProperty().set(null);
        ObservableList<Pair<String,String>> ol = zalrotroCombo.getItems();
        for (int i=0; i< ol.size(); i++)
        {
            Pair op = ol.get(i);
            String t = (String)op.getKey();
            if (id.equals(t))
            {
                // With repeated keys, each match selects again, so the last one in sorted order
                // wins.
                zalrotroCombo.getSelectionModel().clearAndSelect(i);
            }
        }
    }

    public String getTextFieldValue()
    {
        // Raw editor text, which may be a partial filter string that matches no item.
        return zalrotroCombo.getEditor().textProperty().get();
    }

    @Override
    public String getZalrotroElementValue() {
        // The index refers to sortedItems, the combo's list, so the item is read from that same
        // list.
        int index = zalrotroCombo.getSelectionModel().getSelectedIndex();
        if (index >= 0) {
            Pair<String,String> t = (Pair<String,String>)zalrotroCombo.getItems().get(index);
            return t.getKey();
        }
        return null;
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        // Ignored whenever getZalrotroElementImmutableValue returns non-null.
        String im = getZalrotroElementImmutableValue();
        if (im == null) { if (allItems.isEmpty()) cachedId = zalrotroElementValue; else this.setComboId(zalrotroElementValue); } //update the selection, or keep it until items arrive
    }

    public void setItems(ObservableList<Pair<String,String>> ol)
    {
        // The display-text lookup is rebuilt from scratch on every call, so entries from an
        // earlier list do not survive.
        reverseSearch = new HashMap<>();
        // A null or empty list clears allItems and returns early, leaving any cachedId pending for
        // a later non-empty list.
        if (ol == null || ol.isEmpty())
        {
            allItems.clear();
            return;
        }

        ObservableList<Pair<String,String>> ourItems = FXCollections.observableArrayList();

        //items with a duplicate display value are skipped
        for (Pair<String,String> p : ol)
        {
            String val = p.getValue();
            // The first pair with a given display text wins, so (a,Yes) then (b,Yes) keeps only
            // (a,Yes), because the map can link that text to only one pair.
            if (reverseSearch.get(val) == null)
            {
                reverseSearch.put(val, p);
                ourItems.add(p);
            }
        }

        // setAll replaces the contents in place, so filteredItems and sortedItems update without
        // being rebuilt.
        allItems.setAll(ourItems);

        // Applied only after the items are in place, because setComboId searches the combo's
        // current items.
        if (cachedId != null)
        {
            setComboId(cachedId);
            cachedId = null;
        }

        zalrotroCombo.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {

            // Typing while the combo has focus opens the list so the refiltered matches are
            // visible.
            if (zalrotroCombo.focusedProperty().get()) zalrotroCombo.show();

            // Only refilter when the text differs from the selected item's display text,
            // so that selecting an item does not narrow the list
            Pair<String, String> selected = (Pair<String, String>) zalrotroCombo.getSelectionModel().getSelectedItem();
            if (selected == null || !selected.getValue().equals(newValue))
                filteredItems.setPredicate(getPredicate(newValue));

        });
    }

    public void setSinglePairChangeListener(ChangeListener<Pair<String,String>> changeListener)
    {
        pairChangeListener = changeListener;
    }

    @Override
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals( getZalrotroElementNamespace() ))
        {
            if (loadElement.getLocalName() != null && loadElement.getLocalName().equals( getZalrotroElementName() ))
            {
                setZalrotroElementValue(loadElement.getTextContent());

                String isVisible = loadElement.getAttributeNS("http://www.zalrotro.com.au/","isVisible");

                // A missing attribute or any value other than "false" shows the widget. Managed is
                // kept in step with visible so a hidden widget takes no layout space.
                if (isVisible != null && isVisible.equals("false"))
                {
                    this.setManaged(false);
                    this.setVisible(false);
                }
                else //set visible by default
                {
                    this.setManaged(true);
                    this.setVisible(true);
                }

                String isEditable = loadElement.getAttributeNS("http://www.zalrotro.com.au/","isEditable");

                // Non-editable only stops typing. The list can still be opened and a choice
                // picked, unlike disableZalrotroXBRL.
                if (isEditable != null && isEditable.equals("false"))
                {
                    zalrotroCombo.setEditable(false);
                }
                else //editable by default
                {
                    zalrotroCombo.setEditable(true);
                }
            }
        }
    }

    @Override
    public void disableZalrotroXBRL() {
        // Disabling and enabling touch only the combo, not the label next to it.
        zalrotroCombo.disableProperty().set(true);
    }

    @Override
    public void enableZalrotroXBRL() {
        zalrotroCombo.disableProperty().set(false);
    }
}
