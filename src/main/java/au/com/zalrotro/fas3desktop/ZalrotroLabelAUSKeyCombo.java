/*
 * Builds an editable, searchable combo of AUSKey credentials inside a labelled pane. The value
 * exchanged with callers is the credential id, not the credential. Callers load credentials
 * through setItems into an owned list, which the combo sees through a filtered view. Typing in the
 * editor narrows that view, and setComboId widens it again before finding a credential by id. An
 * id given before any items exist is held in lastId and applied by the next setItems. Value
 * changes reach one replaceable listener, plus any listeners added through addValueChangeListener.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.ZalrotroElement;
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

public class ZalrotroLabelAUSKeyCombo extends ZalrotroLabelAbstractPane {
    
    /**
     * Maps display text to element. It is filled each time the converter renders an element and
     * when setComboId picks one. fromString reads it back, so editor text maps to an element, or
     * to null if that text was never rendered.
     */
    private Map<String,ZalrotroElement> map = new HashMap<String, ZalrotroElement>();
    
    private FilteredList<ZalrotroElement> filteredItems;
    
    /**
     * Owned backing list. setItems replaces its contents rather than the list itself, so the
     * filtered view held by the combo stays valid.
     */
    private ObservableList<ZalrotroElement> items;
    
    /**
     * Pending id, set only when setComboId runs before any items are loaded.
     */
    private String lastId;
    
    private ChangeListener<ZalrotroElement> changeListener = null;
    
    protected ComboBox zalrotroCombo = new ComboBox<>();

    public ZalrotroLabelAUSKeyCombo() throws Exception {
        super();
        
        
        this.zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
        this.getChildren().add(this.zalrotroCombo);
        
        
        // The drop-down rows and the button cell share this factory, so the closed combo shows an
        // element the same way the list does. Empty rows get null text.
        Callback<ListView<ZalrotroElement>, ListCell<ZalrotroElement>> cellFactory
                = new Callback<ListView<ZalrotroElement>, ListCell<ZalrotroElement>>() {
            @Override
            public ListCell<ZalrotroElement> call(ListView<ZalrotroElement> p) {
                ListCell<ZalrotroElement> cell = new ListCell<ZalrotroElement>() {
                    @Override
                    protected void updateItem(ZalrotroElement t, boolean bln) {
                        super.updateItem(t, bln);
                        if (t != null) {
                        	setText(t.toString());
                        } else {
                            setText(null);
                        }
                    }

                };

                return cell;
            }
        };
                    
        this.zalrotroCombo.setConverter(new StringConverter<ZalrotroElement>() {
            @Override
            public String toString(ZalrotroElement t) {
            	if (t != null) {
            		String text = t.toString();
            		map.put(text, t);
            		return text;
            	} else {
                    return "";
            	}
            }

            @Override
            public ZalrotroElement fromString(String string) {
            	return map.get(string);
            }
        	
        });
        
    	// Calling the factory directly with null gives a standalone cell for the button area.
    	this.zalrotroCombo.setButtonCell(cellFactory.call(null));
    	this.zalrotroCombo.setCellFactory(cellFactory);
    	this.zalrotroCombo.setEditable(true);
    	// Forwards changes to at most one listener, which setSingleZalrotroElementChangeListener
    	// replaces. While it is null nothing is forwarded.
    	this.zalrotroCombo.valueProperty().addListener(
                new ChangeListener<ZalrotroElement>() {
					@Override
					public void changed(
							ObservableValue<? extends ZalrotroElement> ov,
							ZalrotroElement t, ZalrotroElement t1) {
						if (changeListener != null) {
							changeListener.changed(ov, t, t1);
						}
					                      
					}
        			
        });
    	
    	// Starts with an empty list and a filter that shows everything, so setComboId and the
    	// editor listener can use filteredItems before setItems is called.
    	this.items = FXCollections.observableArrayList();
        this.filteredItems = new FilteredList<ZalrotroElement>(this.items, p -> true);
        this.zalrotroCombo.setItems(this.filteredItems);
    }
    
    public void initialize() {
    }
    
	public Control getControl() {
		return this.zalrotroCombo;
	}

	public void setSingleZalrotroElementChangeListener(
			ChangeListener<ZalrotroElement> changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * A null id, or an id with no matching credential, clears the combo. Otherwise the method
	 * selects the AUSKeyCredential whose getId equals the id. For example, with credentials of ids
	 * "1" and "2" loaded, setComboId("2") selects index 1 and sets it as the value, and
	 * getZalrotroElementValue then returns "2".
	 */
	public void setComboId(String id) {
		// Remember the id while there are no items yet, so setItems can apply it later
    	if (items.isEmpty()) {
    		lastId = id;
    	} else {
    		lastId = null;
    	}
    	
		if (id == null) {
	        filteredItems.setPredicate(
	        		(t) -> { return true; }
	        );
	        this.zalrotroCombo.valueProperty().set(null);
	        this.zalrotroCombo.getSelectionModel().clearSelection();
			return;
		}
		
		// Show every item again, so the search covers all credentials and not just the filtered ones
		filteredItems.setPredicate(
        		(t) -> { return true; }
        );
		// The index i points into the filtered view, which the predicate above has just opened to
		// all items.
		ObservableList ol = this.zalrotroCombo.getItems();
		for (int i = 0; i < ol.size(); i++) {
			Object o = ol.get(i);
			if (o != null && o instanceof AUSKeyCredential) {
				AUSKeyCredential t = (AUSKeyCredential) o;
				if ((t != null) && (id.equals(t.getId()))) {
					map.put(t.toString(), t);
		            // Both selection and value are set, so getZalrotroElementValue finds the
		            // credential through either one.
		            this.zalrotroCombo.getSelectionModel().clearAndSelect(i);
		            this.zalrotroCombo.valueProperty().setValue(t);
					return;
				}
			}
		}
		filteredItems.setPredicate(
        		(t) -> { return true; }
        );
    	this.zalrotroCombo.valueProperty().set(null);
    	this.zalrotroCombo.getSelectionModel().clearSelection();
	}
	
	
	/**
	 * Returns null when neither the selection nor the value is an AUSKeyCredential, such as when
	 * nothing is chosen.
	 */
	public String getZalrotroElementValue() {
		// Prefer the selected item, fall back to the combo value
		
		ZalrotroElement t = (ZalrotroElement)this.zalrotroCombo.getSelectionModel().getSelectedItem();
		if (t != null && t instanceof AUSKeyCredential) {
	    	return ((AUSKeyCredential)t).getId();
		}
		t = (ZalrotroElement) this.zalrotroCombo.valueProperty().getValue();
		if (t != null && t instanceof AUSKeyCredential) {
	    	return ((AUSKeyCredential)t).getId();
		}
    	return null;
	}

	/**
	 * Ignored while the inherited immutable value is non-null; otherwise the id is applied through
	 * setComboId.
	 */
	public void setZalrotroElementValue(String zalrotroElementValue) {
		
		String im = this.getZalrotroElementImmutableValue();

		if (im == null) {
			// can set text
			this.setComboId(zalrotroElementValue);
		}
	}
    
    /**
     * A null list empties the combo. Each call adds an editor text listener, then either applies
     * the pending lastId or clears the selection. The pending id is therefore used once and
     * dropped, whether or not it matched.
     */
    public void setItems(ObservableList<ZalrotroElement> ol) {
    	if (ol == null) {
        	this.items.clear();
    	} else {
        	this.items.setAll(ol);
    	}
    	
    	
        // While the combo is focused, typing opens the popup. The filter then keeps only items
        // whose text contains the typed text, ignoring case; for example, "ab" keeps "xab" and
        // "ABC". Text equal to the selected item's own text leaves the filter alone, so picking an
        // item does not shrink the list to that item. Null text shows every item.
        this.zalrotroCombo.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
        	
                if (this.zalrotroCombo.focusedProperty().get()) {
                	this.zalrotroCombo.show(); 
                }
                
                ZalrotroElement selected = (ZalrotroElement) this.zalrotroCombo.getSelectionModel().getSelectedItem();
                if (selected == null || !selected.toString().equals(newValue)) {
                    filteredItems.setPredicate(ge -> {
                        if (newValue != null) {
                            String name = ge.toString();
                            if (name != null && name.toLowerCase().contains(newValue.toLowerCase())) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return true;
                        }
                    });
                }

        });
        
        // Applies the pending id only if it is non-empty and a real list was given; an empty
        // string counts as no id.
        if (ol != null && lastId != null && !lastId.isEmpty()) {
        	this.setComboId(lastId);
        	lastId = null;
    	} else {
    		this.setComboId(null);
    	}
    	
        
    }

	/**
	 * Unlike setSingleZalrotroElementChangeListener, listeners added here stack up and get every
	 * value change directly.
	 */
	public void addValueChangeListener(ChangeListener changeListener) {
		this.zalrotroCombo.valueProperty().addListener(changeListener);
	}

	/**
	 * A null or "ok" status removes every "error_background" entry, so repeated error calls that
	 * added it more than once are all undone. Any other status adds one entry.
	 */
	public void setErrorDisplay(String status) {
		if (status == null || status.equals("ok")) {
			this.zalrotroCombo.getStyleClass().removeAll("error_background");
		} else {
			this.zalrotroCombo.getStyleClass().add("error_background");
		}
	}

}
