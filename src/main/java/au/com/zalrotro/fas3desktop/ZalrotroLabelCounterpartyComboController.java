package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAbstractController;

import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Controller form of the counterparty combo. The combo comes from the superclass and is set up in
 * initialize, so filteredItems and allItems are null until that runs.
 */
public class ZalrotroLabelCounterpartyComboController extends ZalrotroLabelComboAbstractController {

	protected FilteredList<Transaction> filteredItems;
	protected ObservableList<Transaction> allItems;
	private ChangeListener<Transaction> changeListener = null;
	
	@Override
	public void initialize() {
		super.initialize();
		
		// Empty cells get null text so a reused cell never shows an earlier name.
		Callback<ListView<Transaction>,ListCell<Transaction>> cellFactory = new Callback<ListView<Transaction>,ListCell<Transaction>>() {

		            @Override
		            public ListCell<Transaction> call(ListView<Transaction> listView) {
		                ListCell<Transaction> cell = new ListCell<Transaction>() {
		                    @Override
		                    protected void updateItem(Transaction t, boolean empty) {
		                        super.updateItem(t, empty);
		                        if (t != null) {
		                            setText(t.getCounterpartyLegalName());
		                        } else {
		                            setText(null);
		                        }
		                    }
		                };
		                return cell;
		            }
		        };
		  
		        // toString gives "" for null so the editor clears when there is no value.
		        zalrotroCombo.setConverter(new StringConverter<Transaction>() {
		            @Override
		            public String toString(Transaction t) {
		                if (t != null) {
		                	String str = t.getCounterpartyLegalName();
		                    return str;
		                }
		                return "";
		            }

		            @Override
		            public Transaction fromString(String string) {
		                // Searches only filteredItems, so a name hidden by the current text filter
		                // converts to null. The match is exact and case-sensitive, and the first
		                // match wins.
		                for(Transaction t : filteredItems){
		                	String legalName = t.getCounterpartyLegalName();
		                	if(legalName != null && legalName.equals(string)) return t;
		                }
		                return null;
		            }
		        });

		        // Same factory for the button cell so the closed combo shows the legal name.
		        zalrotroCombo.setButtonCell(cellFactory.call(null));
		        zalrotroCombo.setCellFactory(cellFactory);
		        
		        // Editable so typed text drives the filter set up in setItems.
		        zalrotroCombo.setEditable(true);

			// Forward value changes to the single change listener
		    zalrotroCombo.valueProperty().addListener(new ChangeListener<Transaction>() {

		    	/** Changed the combo selection.
		    	 * @param observable The Observable
		    	 * @param oldValue The old value
		    	 * @param newValue The new value
		    	 */
				@Override
				public void changed(ObservableValue<? extends Transaction> observable, Transaction oldValue, Transaction newValue) {
					// If the change listener has been set
					if(changeListener != null) { changeListener.changed(observable, oldValue, newValue); }
				}
		    });		        

		// The combo shows filteredItems, a view over allItems, so refilling allItems updates what
		// it shows.
		allItems = FXCollections.observableArrayList();
		filteredItems = new FilteredList<>(allItems, item -> true);
		
		zalrotroCombo.setItems(filteredItems);
	}
	

	/** Set the combo single change listener.
	 * @param changeListener The change listener
	 */
	public void setSingleChangeListener(ChangeListener <Transaction>changeListener) {
		// Replaces any earlier single listener. Null stops forwarding.
		this.changeListener = changeListener;
	}
	
	/** Set the combo id.
	 * @param id The id of the ZalrotroLabelCounterpartyCombo to set
	 */
	@Override
	public void setComboId(String id) {
		// If the filtered items has been set
		if(filteredItems != null) {
			// If the id is null
			if(id == null) {
				// clear the filter
				filteredItems.setPredicate(item -> true);
				// A null id shows all items and clears value and selection.
				zalrotroCombo.valueProperty().set(null);
				zalrotroCombo.getSelectionModel().clearSelection();
				return;
			}
		
			// Clears the text filter first so every item is searched. The combo's items are the
			// filtered view, and i is the index the selection model expects.
			filteredItems.setPredicate(item -> true);
			ObservableList ol = zalrotroCombo.getItems();
			for(int i = 0; i < ol.size(); i++ ){
				Object o = ol.get(i);
				if(o != null && o instanceof Transaction) {
				
					Transaction t = (Transaction) o;
					Counterparty c = t.getCounterparty();
					if(c != null) {
						String frid = c.getCounterpartyIdentifier();
					
						if(id.equals(frid) ) {
							zalrotroCombo.valueProperty().set(t);
							zalrotroCombo.getSelectionModel().clearAndSelect(i);
							return;
						}
					}
				}
			}
		
		
			// clear the filter
			filteredItems.setPredicate(item -> true);
	
		}
		
		// Reached when no item matches or before initialize. The value ends null.
		zalrotroCombo.valueProperty().set(null);	
		zalrotroCombo.getSelectionModel().clearSelection();
	}
	
	/** Get the combo element value.
	 * @return The id of the ZalrotroLabelCounterpartyCombo
	 */
	@Override
	public String getZalrotroElementValue() {
		// Selection first, then value. Returns null when neither is set.
		Transaction t = (Transaction) zalrotroCombo
				.getSelectionModel()
				.getSelectedItem();
					// return the selected item's counterparty identifier
		if(t != null) return t.getCounterpartyIdentifier();
		
		t= (Transaction) zalrotroCombo.valueProperty().getValue();
		if(t != null) return t.getCounterpartyIdentifier();
		
		return null;
	}
	
	/** Get the combo selected transaction.
	 * @return The selected transaction
	 */
	public Transaction getCounterpartyTransaction() {
		// Same order as getZalrotroElementValue, returning the transaction itself.
		Transaction t = (Transaction) zalrotroCombo
				.getSelectionModel()
				.getSelectedItem();
					// return the selected item
		if(t != null) return t;
		
		t= (Transaction) zalrotroCombo.valueProperty().getValue();
		if(t != null) return t;
		
		return null;
	}

	/** Set the combo element value.
	 * @param zalrotroElementValue The value to set the ZalrotroLabelCounterpartyCombo to
	 */
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue) {
	// Get the immutable value
	String immutableValue = getZalrotroElementImmutableValue();
	// If there is no immutable value
		if(immutableValue == null) {
		// Set the value
			setComboId(zalrotroElementValue);
		}
	}

	/** Set the combo items.
	 * @param ol The items in the combo
	 */
	public void setItems(ObservableList<Transaction> ol) {
		// Null or empty input empties allItems below and keeps the current predicate.
		if(ol != null && !ol.isEmpty())
		{
			allItems.setAll(ol);
			
			zalrotroCombo.getEditor()
	   		 .textProperty().addListener((obs, oldValue, newValue) -> {
		        	 // The popup opens only for a focused combo, so text set by code does not open
		        	 // it.
		        	 if(zalrotroCombo.focusedProperty().get()) zalrotroCombo.show();
	        	
		        	 Transaction selected = (Transaction)zalrotroCombo
		        		.getSelectionModel()
		        		.getSelectedItem();
				
		        	 // Text matching the selected item's name came from the selection, so the list
		        	 // is not narrowed to that item.
		        	 if (selected == null || !Objects.equals(selected.getCounterpartyLegalName(), newValue)) {
		        		                   
			            // Case-insensitive substring match on legal name, so "PH" keeps "Alpha".
			            // Empty text keeps every named item, and null keeps all.
			            filteredItems.setPredicate(transaction -> {
	
			            if (newValue != null) {
			            	String counterpartyLegalName = transaction.getCounterpartyLegalName();
			            	
			            	if (counterpartyLegalName != null) {
			                // Set the filter 
			                // with the new value contained in the counterparty legal name (case insensitive)
			            		if (counterpartyLegalName.toLowerCase().contains(newValue.toLowerCase())) {
			            			return true; // Filter matches Counterparty
			            		}
			            	}
		                // otherwise do not match Counterparty
		                return false;
			                // no text, so clear the filter
			            } else return true;
			        } );
	        	 }
		     });		
			// Return so only null or empty input reaches the clear.
			return;
		}
		
		allItems.clear();
	}
		

	/** Build the XBRL representation of the ZalrotroLabelCounterpartyCombo for output.
	 * @param resultDoc The resultDoc to add to
	 * @param resultElement The resultElement to add to
	 */
	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement)
	{
		// Without a name, the identifier goes directly into resultElement.
		Element el = resultElement;
		String name = getZalrotroElementName();
		// If there is a name
		if((name != null) && (!name.isEmpty()))
		{
			// Get the namespace prefix
			String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
			// Create the namespaced element
			el = resultDoc.createElementNS(getZalrotroElementNamespace(), nsp+":"+name);
			// Add the generatedElement to the resultElement
			resultElement.appendChild(el);
		}
		
		// Must match the namespace and local name that loadZalrotroXBRL looks for. A null value
		// leaves the element empty.
		Element idel = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
		idel.setTextContent(getZalrotroElementValue());
		el.appendChild(idel);
	}
	
	/** Load the ZalrotroLabelCounterpartyCombo from its XBRL representation.
	 * @param loadDoc The loadDoc to load from
	 * @param loadElement The loadElement to load from
	 */
	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement)
	{
		// With a name, loadElement must be the wrapper; otherwise it must be the identifier
		// element itself.
		String name = getZalrotroElementName();
		// If there is a name
		if((name != null) && (!name.isEmpty()))
		{
			// Check if the loadElements namespace matches the getZalrotroElementNamespace
			// and the loadElements local name matches the getZalrotroElementName
			if((loadElement.getNamespaceURI() != null) && (loadElement.getNamespaceURI().equals(getZalrotroElementNamespace()))
			&& (loadElement.getLocalName() != null) && (loadElement.getLocalName().equals(getZalrotroElementName())))
			{
				// Get all the local elements in the loadElement
				NodeList nodeList = loadElement.getChildNodes();
				// For each node
				for (int i = 0; i < nodeList.getLength(); i++) {
					// Only direct children are read. Several identifiers are applied in turn, and
					// the last decides.
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// Cast the node to an element
						Element idElement = (Element) node;
		
						// Check if the element is the counterpartyIdentifier element
						if((idElement.getNamespaceURI() != null) && (idElement.getNamespaceURI().equals("http://www.zalrotro.com.au/"))
						&& (idElement.getLocalName() != null) && (idElement.getLocalName().equals("counterpartyIdentifier")))
						{
							// An immutable value blocks loading, since this goes through
							// setZalrotroElementValue.
							setZalrotroElementValue( idElement.getTextContent());
						}
					}
				}
			}
			// A named control never takes a bare identifier element.
			return;
		}
		// else there is no name
		// Check if the loadElement is the counterpartyIdentifier element
		if((loadElement.getNamespaceURI() != null) && (loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/"))
		&& (loadElement.getLocalName() != null) && (loadElement.getLocalName().equals("counterpartyIdentifier")))
		{
			setZalrotroElementValue( loadElement.getTextContent());
		}
	}

	/** Add a zalrotro value change listener.
	 * @param changeListener The change listener
	 */
	public void addValueChangeListener(ChangeListener <Transaction>changeListener) {
		// Added beside the single listener and never removed here.
		zalrotroCombo.valueProperty().addListener(changeListener);
	}
}
