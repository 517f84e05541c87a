/*
 * Shows a label beside a combo box with a blank, a No and a Yes choice. Each item is a key/display
 * pair: the key ("", "false" or "true") is the stored element value, and the display text is what
 * the list and button show. The constructor builds the combo, loads the default pairs through
 * setItems, and uses one cell factory for both the drop-down rows and the button cell. It also
 * forwards value changes to the one listener set by setSingleComboChangeListener. Values come in
 * through setZalrotroElementValue or loadZalrotroXBRL, which both end in setComboId, and go out
 * through getZalrotroElementValue as the selected pair's key.
 */
package au.com.zalrotro.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroLabelBlankNoYesCombo extends ZalrotroLabelAbstractPane {
    /**
     * Raw ComboBox whose items are Pair<String,String>, with the key as the stored value and the
     * value as the display text, which is why items are cast to Pair wherever they are read.
     */
    protected ComboBox zalrotroCombo;
    /**
     * Holds at most one external listener. The permanent value listener added in the constructor
     * delegates to it, so replacing it never needs a removal from the value property.
     */
    private ChangeListener<Pair<String,String>> comboChangeListener = null;

    /**
     * After setItems this is the same list reference as the combo's items, so getDisplayValue
     * resolves keys against exactly what is shown.
     */
    private ObservableList<Pair<String,String>> itemKeyValues = null;

    public ZalrotroLabelBlankNoYesCombo()  {
        super();

        // Created before setDefaultItems so that setItems, which checks for a null combo, actually
        // pushes the default list into it.
        zalrotroCombo = new ComboBox();

        setDefaultItems();

        zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
        this.getChildren().add(zalrotroCombo);

        // One factory renders each Pair by its display value, so the item ("false","No") reads No.
        // A null item clears the text so reused cells show nothing stale.
        Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>> cellFactory =
                new Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>>() {
                    @Override
                    public ListCell<Pair<String,String>> call(ListView<Pair<String,String>> p)
                    {
                        ListCell<Pair<String,String>> cell = new ListCell<Pair<String,String>>() {
                            @Override
                            protected void updateItem(Pair<String,String> t, boolean bln) {
                                // super.updateItem must run first so the cell's item and empty
                                // state are set before its text is changed.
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

        // Calling the factory with a null ListView gives a separate cell for the button area, so
        // the selected pair shows its display text rather than Pair's toString form.
        zalrotroCombo.setButtonCell(cellFactory.call(null));
        zalrotroCombo.setCellFactory(cellFactory);

        // Registered once here. Swapping the external listener only changes the field it reads, so
        // value property listeners never pile up from setSingleComboChangeListener.
        zalrotroCombo.valueProperty().addListener(new ChangeListener<Pair<String,String>>() {
            @Override
            public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String,String> oldValue, Pair<String,String> newValue) {
                if (comboChangeListener != null)
                {
                    comboChangeListener.changed(observable, oldValue, newValue);
                }
            }
        });
    }

    @Override
    public void initialize() {

    }

    public void setDefaultItems()
    {
        // Wraps a freshly built list on each call, so later edits to the combo's items cannot
        // alter the defaults returned afterwards.
        ObservableList<Pair<String, String>> ol =  FXCollections.observableArrayList(getDefaultItemsArrayList());
        setItems(ol);
    }

    /**
     * Builds a key-to-display map from the defaults; for example "true" maps to "Yes". A HashMap
     * keeps no list order, so use getDefaultItemsArrayList when order matters.
     */
    public Map<String,String> getDefaultItems()
    {
        Map<String,String> result = new HashMap<String,String>();

        ArrayList<Pair<String,String>> pairs = getDefaultItemsArrayList();

        for (Pair<String,String> p : pairs)
        {
            result.put(p.getKey(),p.getValue());
        }

        return result;
    }

    /**
     * Delegates to the static builder, which returns a new list on every call.
     */
    public ArrayList<Pair<String,String>> getDefaultItemsArrayList()
    {
        return ZalrotroLabelBlankNoYesCombo.getDefaultItemsArrayListStatic();
    }

    /**
     * Order is blank, then false, then true. The blank pair gives a selectable empty choice whose
     * key is the empty string, not null, so choosing it makes getZalrotroElementValue return "".
     */
    public static ArrayList<Pair<String,String>> getDefaultItemsArrayListStatic()
    {
        ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
        pairs.add(new Pair<String,String>("",""));
        pairs.add(new Pair<String,String>("false","No"));
        pairs.add(new Pair<String,String>("true","Yes"));

        return pairs;
    }

    //Replaces any previously set listener; it is notified whenever the combo value changes.
    public void setSingleComboChangeListener(ChangeListener<Pair<String,String>> changeListener)
    {
        comboChangeListener = changeListener;
    }


    @Override
    public Control getControl() {
        return zalrotroCombo;
    }

    /**
     * A null id clears the value. Otherwise the method walks the items by index, skips null or
     * non-Pair entries, and selects each item whose key equals id. If no key matches, the current
     * selection is left unchanged. With repeated keys, clearAndSelect runs for each match, so the
     * last one ends up selected.
     */
    public void setComboId(String id)
    {
        if (id == null)
        {
            zalrotroCombo.valueProperty().set(null);
            return;
        }

        ObservableList ol = zalrotroCombo.getItems();
        for (int i=0; i< ol.size(); i++)
        {
            Object o = ol.get(i);
            if (o != null && o instanceof Pair)
            {
                Pair<String,String> t = (Pair<String,String>)o;
                if (id.equals(t.getKey()))
                {
                    zalrotroCombo.getSelectionModel().clearAndSelect(i);
                }
            }
        }

    }

    @Override
    public String getZalrotroElementValue() {
        // The index refers to zalrotroCombo's items. Those are the list last passed to setItems.
        int index = zalrotroCombo.getSelectionModel().getSelectedIndex();
        if (index >= 0) {
            Pair<String,String> t = (Pair<String,String>)zalrotroCombo.getItems().get(index);
            if (t != null) return t.getKey();
        }
        return null;
    }

    /**
     * The incoming value is applied only while getZalrotroElementImmutableValue returns null;
     * otherwise it is dropped and the selection stays as it was.
     */
    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        String im = getZalrotroElementImmutableValue();
        if (im == null) this.setComboId(zalrotroElementValue); //update the selection
    }

    /**
     * The list is stored before it is applied, and the combo update is skipped while zalrotroCombo
     * is still null.
     */
    public void setItems(ObservableList<Pair<String,String>> ol)
    {
        itemKeyValues = ol;
        if (this.zalrotroCombo != null) zalrotroCombo.setItems(ol);
    }

    /**
     * Linear search by key, so "false" yields "No". It returns null for a null key, when no list
     * has been set, or when nothing matches, and the first match wins when keys repeat.
     */
    public String getDisplayValue(String key)
    {
        if (itemKeyValues != null && key != null)
        {
            for (Pair<String,String> p : itemKeyValues)
            {
                if (key.equals(p.getKey())) return p.getValue();
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Adds directly to the value property, alongside the delegated single listener. Listeners
     * added here accumulate and are not removed by this class.
     */
    public void addValueChangeListener(ChangeListener changeListener)
    {
        zalrotroCombo.valueProperty().addListener(changeListener);
    }

    /**
     * The disabled state also stands for isEditable="false" from loadZalrotroXBRL, so this cannot
     * tell those two causes apart.
     */
    @Override
    public boolean getDisableZalrotroXBRL() {
        return zalrotroCombo.isDisabled();
    }

    @Override
    public void disableZalrotroXBRL() {
        zalrotroCombo.disableProperty().set(true);
    }

    @Override
    public void enableZalrotroXBRL() {
        zalrotroCombo.disableProperty().set(false);
    }

    /**
     * A getTextWidth result from 0 to 100 is read as a percentage, so 40 gives 0.4. Otherwise the
     * ratio comes from rendered widths: a label of 50 and a combo of 200 give 1 - 0.25 = 0.75. The
     * result is clamped to 0..1, so a label wider than the combo yields 0.0.
     */
    @Override
    public Double getPDFValueWidthRatio() {
        int tw = getTextWidth();
        if (tw >= 0 && tw <= 100)
        {
            return  ((double) tw)/100.0;
        }

        if (zalrotroLabel == null) return 1.0;
        Double result = 1.0 - (zalrotroLabel.getWidth() / zalrotroCombo.getWidth());
        if (result < 0.0) return 0.0;
        if (result > 1.0) return 1.0;

        return result;
    }

    @Override
    public Double getFontSize() {
        if (zalrotroCombo != null)
        {
            // The button cell is checked first because it renders the selected value whose size is
            // wanted.
            ListCell lc = zalrotroCombo.getButtonCell();
            if (lc != null)
            {
                Font f = lc.fontProperty().get();
                if (f != null) return f.getSize();
            }
        }

        // Used when the button cell has no font. This needs zalrotroLabel to be non-null.
        return zalrotroLabel.getFont().getSize();
    }

    @Override
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
        // The element is applied only when both its namespace and its local name match this
        // widget's configured ones; any other element is ignored. Its text content becomes the key
        // to select.
        if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals( getZalrotroElementNamespace() ))
        {
            if (loadElement.getLocalName() != null && loadElement.getLocalName().equals( getZalrotroElementName() ))
            {
                setZalrotroElementValue(loadElement.getTextContent());

                // Visibility changes only when the attribute is present and non-empty, and any
                // value other than "false" shows the widget. Managed is set along with visible so
                // that a hidden widget also takes no layout space.
                String isVisible = loadElement.getAttributeNS("http://www.zalrotro.com.au/","isVisible");
                if (isVisible != null && !isVisible.isEmpty())
                {
                    if (isVisible.equals("false"))
                    {
                        this.setManaged(false);
                        this.setVisible(false);
                    }
                    else
                    {
                        this.setManaged(true);
                        this.setVisible(true);
                    }
                }

                String isEditable = loadElement.getAttributeNS("http://www.zalrotro.com.au/","isEditable");
                // A missing or empty attribute leaves the current disabled state as it was, and
                // any value other than "false" enables the combo.
                if (isEditable != null && !isEditable.isEmpty())
                {
                    if (isEditable.equals("false"))
                    {
                        //non-editable is represented by disabling the combo
                        zalrotroCombo.disableProperty().set(true);
                    }
                    else
                    {
                        zalrotroCombo.disableProperty().set(false);
                    }
                }

            }
        }
    }
}
