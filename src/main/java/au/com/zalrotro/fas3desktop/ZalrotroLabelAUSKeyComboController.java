/*
 * Sets up a controller version of the AUSKey credential combo. initialize gives the inherited
 * zalrotroCombo its cells, converter, editing and single-listener forwarding. setItems wraps the
 * caller's list in a filtered view and adds a typing filter. The value exchanged with callers is a
 * credential id, selected through setComboId and read back through getZalrotroElementValue.
 * setItems must run before setComboId, because filteredItems stays null until then; an id given
 * early is not kept for later.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroLabelComboAbstractController;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class ZalrotroLabelAUSKeyComboController extends ZalrotroLabelComboAbstractController {
    
    /**
     * Created by setItems; null before that.
     */
    private FilteredList<ZalrotroElement> filteredItems;
    
    private ChangeListener<ZalrotroElement> changeListener = null;
    
    /**
     * Maps display text to element. It is filled when the converter renders an element and when
     * setComboId selects one. fromString uses it to turn editor text back into an element, giving
     * null for text never rendered.
     */
    private Map<String,ZalrotroElement> map = new HashMap<String, ZalrotroElement>();

	@Override
    public void initialize() {
        // One factory drives both the drop-down rows and the button cell, so the closed combo
        // shows the same text as the list.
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
        
    	this.zalrotroCombo.setButtonCell(cellFactory.call(null));
    	this.zalrotroCombo.setCellFactory(cellFactory);
    	this.zalrotroCombo.setEditable(true);
    	// Forwards value changes to the one listener set by setSingleChangeListener. Nothing is
    	// forwarded while that listener is null.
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
    }

    
    /**
     * Replaces rather than adds, so only the latest listener gets forwarded changes.
     */
    public void setSingleChangeListener(
			ChangeListener<ZalrotroElement> changeListener) {
		this.changeListener = changeListener;
	}


	/**
	 * A null id, or an id with no matching AUSKeyCredential, clears the value and selection. A
	 * credential matched by getId is both selected and set as the value. The filter is opened to
	 * all items first because the loop index refers to the filtered view; a credential hidden by
	 * typed text would otherwise be missed.
	 */
	public void setComboId(String id) {
		if (id == null) {
	        filteredItems.setPredicate(
	        		(t) -> { return true; }
	        );
	        this.zalrotroCombo.valueProperty().set(null);
	        this.zalrotroCombo.getSelectionModel().clearSelection();
			return;
		}
		
		filteredItems.setPredicate(
        		(t) -> { return true; }
        );
		ObservableList ol = this.zalrotroCombo.getItems();
		for (int i = 0; i < ol.size(); i++) {
			Object o = ol.get(i);
			if (o != null && o instanceof AUSKeyCredential) {
				AUSKeyCredential t = (AUSKeyCredential) o;
				if ((t != null) && (id.equals(t.getId()))) {
					map.put(t.toString(), t);
		        	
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
	 * Returns null when neither the selection nor the value is an AUSKeyCredential.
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
	 * Skipped while the inherited immutable value is non-null.
	 */
	public void setZalrotroElementValue(String zalrotroElementValue) {
		
		String im = this.getZalrotroElementImmutableValue();

		if (im == null) {
			// can set text
			this.setComboId(zalrotroElementValue);
		}
	}
    
    /**
     * The filtered view wraps the caller's list itself, so later changes to that list show in the
     * combo. Each call also adds an editor listener that narrows the field filteredItems, which
     * holds the newest view.
     */
    public void setItems(ObservableList<ZalrotroElement> ol) {
    	
        this.filteredItems = new FilteredList<ZalrotroElement>(ol, p -> true);
        this.zalrotroCombo.setItems(this.filteredItems);
        
        // While the combo is focused, typing opens the popup and keeps only items whose text
        // contains the typed text, ignoring case. Text equal to the selected item's text leaves
        // the filter as it is, and null text shows all items.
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
        
    }

	public void addValueChangeListener(ChangeListener changeListener) {
		this.zalrotroCombo.valueProperty().addListener(changeListener);
	}

	/**
	 * A null or "ok" status removes all "error_background" entries; any other status adds one.
	 */
	public void setErrorDisplay(String status) {
		if (status == null || status.equals("ok")) {
			this.zalrotroCombo.getStyleClass().removeAll("error_background");
		} else {
			this.zalrotroCombo.getStyleClass().add("error_background");
		}
	}

}
