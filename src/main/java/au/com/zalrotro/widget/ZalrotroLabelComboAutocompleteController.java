/*
 * Turns a JavaFX ComboBox into an editable picker over id/text pairs, where each Pair holds an id
 * as its key and display text as its value. Items given to setItems go into allItems. allItems
 * feeds a FilteredList driven by the editor's text, which feeds the SortedList the combo actually
 * shows, so combo indexes are indexes into the sorted, filtered view. reverseSearch maps display
 * text back to its pair for the converter. An id set before any items exist waits in cachedId
 * until setItems applies it. initialize must run before setItems or setComboId, since it builds
 * the lists and wires the combo.
 */
package au.com.zalrotro.widget;

import java.util.Comparator;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.StringConverter;

public class ZalrotroLabelComboAutocompleteController extends ZalrotroLabelAbstractController {
	@FXML protected ComboBox zalrotroCombo;
	protected FilteredList<Pair<String,String>> filteredItems;
	protected ObservableList<Pair<String,String>> allItems;
	protected SortedList<Pair<String,String>> sortedItems;
	/**
	 * Maps display text to its pair and is rebuilt by each setItems call; the converter's
	 * fromString looks typed text up here, so text matching no item converts to null.
	 */
	protected HashMap<String,Pair<String,String>> reverseSearch = new HashMap<>();
	
    /**
     * The one listener told of value changes; setSingleChangeListener replaces it at any time, and
     * null means no one is told.
     */
    protected ChangeListener<Pair<String,String>> changeListener = null;

    /**
     * An id asked for by setComboId while no items were loaded; setItems selects it once items
     * arrive and then clears it.
     */
    protected String cachedId = null;

	public void initialize() {
		super.initialize();
		// Popup rows show only the pair's display text, and an empty row shows no text.
		Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>> cellFactory = new Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>>() {
	    	   @Override
	    	   public ListCell<Pair<String,String>> call(ListView<Pair<String,String>> p) {
	    	      ListCell<Pair<String,String>> cell = new ListCell<Pair<String,String>>() {

	    	          @Override
	    	          protected void updateItem(Pair<String,String> item, boolean empty) {
	    	              super.updateItem(item, empty);
	    	              if(item != null){
	    	                  setText(item.getValue());
	    	              }else{
	    	            	  setText(null);
	    	              }
	    	          }
	    	       };
	    	       return cell;
	    	   }
	    	};

	    	zalrotroCombo.setConverter(new StringConverter<Pair<String,String>>() {

			    @Override
			    public String toString(Pair<String,String> t) {
					if (t != null) {
						return t.getValue();
					}
					return "";
			    }

			    @Override
			    public Pair<String,String> fromString(String string) {
                    return reverseSearch.get(string);
			    }
			});  
	    	// The button cell comes from the same factory with no list view, so the closed combo
	    	// shows a pair the same way as the popup rows.
	    	zalrotroCombo.setButtonCell(cellFactory.call(null)); 
	    	zalrotroCombo.setCellFactory(cellFactory);
	    	zalrotroCombo.setEditable(true);
	    	// While the list is open, keys go to its list view, where Space picks the highlighted
	    	// item in the middle of typing a name such as "Bob Worker"; the rest of the name then
	    	// replaces the chosen text and the choice is lost. The space is still typed.
	    	zalrotroCombo.skinProperty().addListener((obs, oldSkin, skin) -> {
	    		if (skin instanceof ComboBoxListViewSkin) {
	    			((ComboBoxListViewSkin<?>) skin).getPopupContent().addEventFilter(KeyEvent.KEY_PRESSED, ke -> {
	    				if (ke.getCode() == KeyCode.SPACE) {
	    					ke.consume();
	    				}
	    			});
	    		}
	    	});
	    	
	    	zalrotroCombo.valueProperty().addListener(new ChangeListener<Pair<String,String>>() {
	    		@Override
	    		public void changed(ObservableValue<? extends Pair<String,String>> observable, Pair<String,String> oldValue, Pair<String,String> newValue) {
	    			if (changeListener != null) {
	    				changeListener.changed(observable, oldValue, newValue);
	    			}
	    		}
	    	});
	    	
	    	allItems = FXCollections.observableArrayList();
	    	filteredItems = new FilteredList<>(allItems, getPredicate(null));
	    	sortedItems = new SortedList<>(filteredItems);
	    	// Orders by display text descending, ignoring case, so "Banana" comes before "apple",
	    	// and pairs with null or empty text go last. Ties on text fall to the id, also
	    	// descending with null or empty ids last, and the result is 0 only when both match.
	    	sortedItems.setComparator(new Comparator<Pair<String,String>>() {
				@Override
				public int compare(Pair<String, String> t1, Pair<String, String> t2) {
			        String val1 = t1.getValue();
			        String val2 = t2.getValue();
                    if ((val1 == null || val1.isEmpty()) && (val2 == null || val2.isEmpty())) {
                        // goto ID Check
                    } else if (val1 == null || val1.isEmpty()) {
                        return 1;
                    } else if (val2 == null || val2.isEmpty()) {
                        return -1;
                    } else {
                        // compare text ignoring case
                        int res = val2.compareToIgnoreCase(val1);
                        if (res != 0) {
                            return res;
                        }
                    }
                    // ok values are the same
			        String id1 = t1.getKey();
			        String id2 = t2.getKey();
                    if ((id1 == null || id1.isEmpty()) && (id2 == null || id2.isEmpty())) {
                        return 0;
                    } else if (id1 == null || id1.isEmpty()) {
                        return 1;
                    } else if (id2 == null || id2.isEmpty()) {
                        return -1;
                    } else {
                        int res = id2.compareTo(id1);
                        if (res != 0) {
                            return res;
                        }
                    }
			        return 0; // rare for these to be the same
				}
			});
	    	zalrotroCombo.setItems(sortedItems);
	}
	
    public void setSingleChangeListener(ChangeListener<Pair<String,String>> changeListener) {
        this.changeListener = changeListener;
    }
	
	/**
	 * Selects the pair whose key equals id, after resetting any text filter. A null id clears the
	 * value and selection. An id given while no items are loaded is cached for setItems, and an id
	 * matching no key clears the selection.
	 */
	public void setComboId(String id) {
		if (id == null) {
			if (filteredItems != null) {
				filteredItems.setPredicate(getPredicate(null));
			}
			zalrotroCombo.valueProperty().set(null);
			zalrotroCombo.getSelectionModel().clearSelection();
			return;
		}
		// This scans the combo's own sorted and filtered list, so index i is also the selection
		// model's index. The filter is reset first, so a pair hidden by typed text is found too.
		javafx.collections.ObservableList items = zalrotroCombo.getItems();
		if (items != null && allItems != null && !allItems.isEmpty()) {
		    filteredItems.setPredicate(getPredicate(null));
		    for (int i=0;i<items.size();i++) {
		    	Object object = items.get(i);
		    	if (object != null && object instanceof Pair) {
		    		@SuppressWarnings("unchecked")
					Pair<String,String> pair = (Pair<String,String>) object;
		        	String key = pair.getKey();
		        	if (key != null && id.equals(key)) {
						zalrotroCombo.valueProperty().set(pair);
				        // Setting the value alone would leave the selection model behind;
				        // clearAndSelect(i) keeps the two in step, so getZalrotroElementValue
				        // reads this pair.
				        zalrotroCombo.getSelectionModel().clearAndSelect(i);
				        return;
		        	}
		    	}
		    }
		    zalrotroCombo.valueProperty().set(null);
		    zalrotroCombo.getSelectionModel().clearSelection();
		} else {
            cachedId = id;
            if (filteredItems != null) {
                filteredItems.setPredicate(getPredicate(null));
            }
            zalrotroCombo.valueProperty().set(null);
            zalrotroCombo.getSelectionModel().clearSelection();
		}
	}

	@Override
	public String getZalrotroElementValue() {
		@SuppressWarnings("unchecked")
		Pair<String,String> t = (Pair<String,String>) zalrotroCombo.getSelectionModel().getSelectedItem();
		if (t != null) {
			return t.getKey();
		}
		t = (Pair<String,String>) zalrotroCombo.valueProperty().getValue();
		if (t != null) {
			return t.getKey();
		}
		return null;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue) {
		String immutable = getZalrotroElementImmutableValue();
		if (immutable != null) {
			return;
		}
		setComboId(zalrotroElementValue);
	}

    /**
     * Replaces the list, keeping only the first pair for each display text: given "Bob"/1 and
     * "Bob"/2, only id 1 stays, so fromString maps text to one pair. Null or an empty list just
     * empties the items and the lookup, returning before any text listener is added.
     */
    public void setItems(ObservableList<Pair<String,String>> ol) {
        reverseSearch = new HashMap<>();
    	if (ol == null || ol.isEmpty()) {
            allItems.clear();
    		return;
    	}
        ObservableList<Pair<String,String>> ourItems = FXCollections.observableArrayList();
    	// check no duplicate values for reverseSearch
    	for (Pair<String,String> p : ol) {
    		String val = p.getValue();
    		if (reverseSearch.get(val) == null) {
    			reverseSearch.put(val, p);
    			ourItems.add(p);
    		}
    	}
        allItems.setAll(ourItems);
    	// Applied after setAll, since setComboId searches the combo's items and would otherwise
    	// cache the id again.
    	if (cachedId != null) {
    		setComboId(cachedId);
    		cachedId = null;
    	}
    	
    	// Each change of the editor text opens the popup while the combo has focus and then
    	// refilters by that text. When the text equals the selected pair's text, as when a choice
    	// writes its text into the editor, the filter is left alone, so the list is not narrowed
    	// to that one item.
    	zalrotroCombo.getEditor().textProperty().addListener( (obs, oldValue, newValue) -> { 
            if (zalrotroCombo.focusedProperty().get()) {
        	    zalrotroCombo.show();
            }
            Pair<String,String> selected = (Pair<String,String>) zalrotroCombo.getSelectionModel().getSelectedItem();
            if (selected == null  || !selected.getValue().equals(newValue)) {
        	    filteredItems.setPredicate(getPredicate(newValue));
            }
	    });
    }
    
    /**
     * Null text keeps every pair. Otherwise a pair stays when its display text contains the text,
     * ignoring case, so "wor" keeps "Bob Worker", and a pair with null text is dropped.
     */
    protected java.util.function.Predicate<Pair<String,String>> getPredicate(String filterText) {
    	if (filterText == null) {
    		return p -> true;
    	}
    	return p -> {
    		if (filterText != null) {
    			String val = p.getValue();
    			if (val != null && val.toLowerCase().contains(filterText.toLowerCase())) {
    				return true;
    			}
    			return false;
    		}
    		return true;
    	};
    }
    
	@Override
	public boolean getDisableZalrotroXBRL(){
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

}
