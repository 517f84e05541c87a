/*
 * Drives an editable combo box of Transaction entries that shows each entry's provision name and
 * stores its provision identifier. initialize sets up rendering, a name-to-object converter and a
 * forwarding value listener, and points the combo at a filtered view over allItems. setItems then
 * fills allItems and wires typing into the filter. setComboId selects by identifier and
 * getZalrotroElementValue reads it back. initialize must run before the other methods, because
 * they use the combo and the lists it creates.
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

@SuppressWarnings("unchecked")
public class ZalrotroLabelDefaultProvisionComboController extends ZalrotroLabelComboAbstractController {
	@FXML
	protected ComboBox<Transaction> zalrotroCombo;
	
	/**
	 * View over allItems that the combo displays; typing narrows its predicate, and clearing the
	 * selection resets it to accept everything.
	 */
	protected FilteredList<Transaction> filteredItems;
	protected ObservableList<Transaction> allItems;
	
	/**
	 * Optional single listener that the value listener added in initialize forwards to;
	 * setSingleChangeListener replaces it rather than adding another.
	 */
	private ChangeListener<Transaction> changeListener = null;

	
	// Initialize is the first method that is called after the constructor for initialization of fx elements.
	public void initialize() {
		super.initialize();
		// Shared renderer that shows each transaction's provision name and leaves empty or null
		// rows blank.
		Callback<ListView<Transaction>, ListCell<Transaction>> cellFactory = new Callback<ListView<Transaction>, ListCell<Transaction>>() {
			@Override
			public ListCell<Transaction> call(ListView<Transaction> listView) {

				ListCell<Transaction> cell = new ListCell<Transaction>() {
					@Override
					protected void updateItem(Transaction item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.getProvisionName());
						} else {
							setText(null);
						}
						
					}
					
				};
				
					

				return cell;
			}
		};
	
		zalrotroCombo.setConverter(new StringConverter<Transaction>() {
			// Remembers every name toString has produced, so fromString can turn shown or typed
			// text back into the same Transaction; text never rendered gives null, and when two
			// transactions share a name the later one wins.
			private Map<String, Transaction> map = new HashMap<String, Transaction>();
			@Override
			public String toString(Transaction t) {
				if (t != null) {
					String str = t.getProvisionName();
					map.put(str, t);
					return str;
				}
				return "";
			}

			@Override
			public Transaction fromString(String string) {
				
				return map.get(string);
			}
		});
		// Using the same factory for the button cell makes the closed combo show the provision
		// name rather than the object's toString.
		zalrotroCombo.setButtonCell(cellFactory.call(null));
		zalrotroCombo.setCellFactory(cellFactory);
		
		zalrotroCombo.setEditable(true);
		

		zalrotroCombo.valueProperty().addListener( new ChangeListener<Transaction>() {

			@Override
			public void changed(ObservableValue<? extends Transaction> observable, Transaction oldValue,
					Transaction newValue) {
				if (changeListener!=null) {
					changeListener.changed(observable, oldValue, newValue);
				}
			}
		});
		
		allItems = FXCollections.observableArrayList();
	    filteredItems = allItems.filtered(x -> {return true;});
	    zalrotroCombo.setItems(filteredItems);
		
	}
	

	
	
	public void setSingleChangeListener(ChangeListener<Transaction> changeListener) {
		this.changeListener = changeListener;
	}
	
	public void setComboId(String id) {
		if (id ==null) {
			if (filteredItems!=null) { filteredItems.setPredicate(x -> {return true;}); }
			zalrotroCombo.valueProperty().set(null);
			zalrotroCombo.getSelectionModel().clearSelection();
			return;
		}
		
		// Scans the combo's own items, which initialize set to the filtered view, so entries
		// hidden by the current filter are not matched; the first entry whose provision identifier
		// equals id is set as the value and selected by index.
		ObservableList<Transaction> ol =  zalrotroCombo.getItems();
		for (int i=0; i < ol.size(); i++) {
			Object o = ol.get(i);
			if (o!=null && o instanceof Transaction) {
				Transaction t = (Transaction) o;
				Provision c = t.getProvision();
				if (c!=null) {
					if (id.equals(c.getProvisionIdentifier())) {
						zalrotroCombo.valueProperty().set(t);
						zalrotroCombo.getSelectionModel().clearAndSelect(i);
						return;
					}
				}
			}
		}
		// No match: the filter is dropped and value and selection are cleared, as for a null id.
		if (filteredItems!=null) { filteredItems.setPredicate(x -> {return true;}); }
		zalrotroCombo.valueProperty().set(null);
		zalrotroCombo.getSelectionModel().clearSelection();
	}

	public String getZalrotroElementValue() {
		// The selection wins; the value is the fallback, and for typed text it comes from the
		// converter's name lookup.
		Transaction t = zalrotroCombo.getSelectionModel().getSelectedItem();
		if (t!=null) {
			return  t.getProvisionIdentifier();
		}
		t =  zalrotroCombo.valueProperty().getValue();
		if (t!=null) {
			return  t.getProvisionIdentifier();
		}
		return null;
	}

	public void setZalrotroElementValue(String zalrotroElementValue) {
		// A non-null immutable value locks the combo, so the call does nothing.
		String im = getZalrotroElementImmutableValue();
		if (im!=null) {
			return;
		}
		setComboId(zalrotroElementValue);
	}

	public void setItems(ObservableList<Transaction> ol ) {
		
		// Null or empty input empties the list and returns before the typing listener is attached.
		if (ol ==null) {
			allItems.clear();
			return;
		}

		if (ol.isEmpty()) {
			allItems.clear();
			return;
		}
		allItems.setAll(ol);
		
		zalrotroCombo.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
			
			if (zalrotroCombo.focusedProperty().get()) {
				zalrotroCombo.show();
			}
			Transaction selected = zalrotroCombo.getSelectionModel().getSelectedItem();
			// Skips filtering when the editor text is just the selected item's name, as happens
			// when picking an entry writes its name into the editor.
			if (selected != null && selected.getProvisionName().equals(newValue)) {
				return;
			}
			// Case-insensitive substring match on the provision name: typing "gst" keeps a name
			// such as "Default GST"; null text shows everything.
			filteredItems.setPredicate(transaction -> {
				if(newValue != null) {
					if (transaction == null) {
						return false;
					}
					String provisionName = transaction.getProvisionName();
					if (provisionName != null && provisionName.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}
					return false;
				}
				return true;
			});
		});
		
	}
	
	/**
	 * Adds a listener alongside the one from initialize, unlike setSingleChangeListener, which
	 * replaces.
	 */
	public void addValueChangeListener(ChangeListener changeListener) {
		zalrotroCombo.valueProperty().addListener(changeListener);
	}
	
	/**
	 * Returns the selection only, so text typed without selecting gives null here even when the
	 * value holds a converted entry.
	 */
	public Transaction getSelectedProvisionTransaction() {
		Transaction selected = zalrotroCombo.getSelectionModel().getSelectedItem();
		return selected;
	}

}
