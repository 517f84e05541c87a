package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelAbstractPane;

import java.util.Objects;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Labelled pane wrapping an editable combo of transactions. Items are shown by counterparty legal
 * name, but the value read, written and saved as XBRL is the counterparty identifier.
 */
public class ZalrotroLabelCounterpartyCombo extends ZalrotroLabelAbstractPane {
	/** The filtered items.
	 */
	protected FilteredList<Transaction> filteredItems;
	/** All items.
	 */
	protected ObservableList<Transaction> allItems;
	/** The change listener.
	 */
	protected ChangeListener<Transaction> changeListener = null;
	/** The prompt text.
	 */
	protected String promptText;
	
    /**
     * This is a raw ComboBox, so items read back from it are cast to Transaction.
     */
    protected ComboBox zalrotroCombo = new ComboBox();
	
	/** Constructs the ZalrotroLabelCounterpartyCombo.
	 * 
	 */
	public ZalrotroLabelCounterpartyCombo() throws Exception {
		super();
		
		zalrotroCombo.getStyleClass().add("zalrotroPaneCombo");
		this.getChildren().add(zalrotroCombo);
		
		// Empty cells get null text so a reused cell never keeps an earlier name.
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
		            	// allItems is only assigned at the end of the constructor, so a lookup
		            	// before then yields null.
		            	if(allItems == null) return null;
		            	// Exact, case-sensitive match on legal name against all items, not just
		            	// the filtered ones. With duplicate names the first wins, and unmatched
		            	// text gives a null value.
		            	for(Transaction t : allItems){
		                	String legalName = t.getCounterpartyLegalName();
		                	if(legalName != null && legalName.equals(string)) return t;
		                }
		                return null;
		            }
		        });

		        // The button cell uses the same factory so the closed combo also shows the legal
		        // name.
		        zalrotroCombo.setButtonCell(cellFactory.call(null));
		        zalrotroCombo.setCellFactory(cellFactory);
		        
		        // Editable so typed text can drive the filter installed by setItems.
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

		// The combo shows filteredItems, a view over allItems. Replacing the contents of allItems
		// therefore updates the list without setting the combo's items again.
		allItems = FXCollections.observableArrayList();
		filteredItems = new FilteredList<>(allItems, item -> true);
		
		zalrotroCombo.setItems(filteredItems);
	}
	
	/**
	 * Setup is done in the constructor, so there is nothing to do here.
	 */
	@Override
	public void initialize() {}

	@Override
	public Control getControl() { return zalrotroCombo; }

	/** Set the combo single transaction change listener.
	 * @param changeListener The change listener
	 */
	public void setSingleTransactionChangeListener(ChangeListener <Transaction>changeListener) {
		// Only one listener is kept. A new one replaces the old, and null stops forwarding.
		this.changeListener = changeListener;
	}
	
	
	/** Set the combo id.
	 * @param id The id of the ZalrotroLabelCounterpartyCombo to set
	 */
	public void setComboId(String id) {
		// If the filtered items has been set
		if(filteredItems != null) {
			// If the id is null
			if(id == null) {
				// clear the filter
				filteredItems.setPredicate(item -> true);
				// A null id shows all items and clears both value and selection.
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
					
						// Calling equals on id tolerates a counterparty with no identifier.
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
		
		// Also reached when no item matches or filteredItems is unset. The value ends null and, if
		// filtered, all items show.
		zalrotroCombo.valueProperty().set(null);	
		zalrotroCombo.getSelectionModel().clearSelection();
	}
	
	/** Get the combo element value.
	 * @return The id of the ZalrotroLabelCounterpartyCombo
	 */
	@Override
	public String getZalrotroElementValue() {
		// Selection is checked first, then the value, which can hold a transaction with no
		// selected index. Returns null when neither is set.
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
		// Same lookup order as getZalrotroElementValue, but returns the transaction itself.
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
		// A null or empty list only empties allItems below, and the current filter predicate is
		// kept.
		if(ol != null && !ol.isEmpty())
		{
			allItems.setAll(ol);
			
			zalrotroCombo.getEditor()
	   		 .textProperty().addListener((obs, oldValue, newValue) -> {
		        	 // The popup opens only when the combo has focus, so text set by code does not
		        	 // pop it open.
		        	 if(zalrotroCombo.focusedProperty().get()) zalrotroCombo.show();
	        	
		        	 Transaction selected = (Transaction)zalrotroCombo
		        		.getSelectionModel()
		        		.getSelectedItem();
				
		        	 // Text equal to the selected item's name came from selecting it, so the
		        	 // filter is left alone rather than narrowing the list to that one item.
		        	 if (selected == null || !Objects.equals(selected.getCounterpartyLegalName(), newValue)) {
		        		                   
			            // Case-insensitive substring match on legal name, so typing "PH" keeps
			            // "Alpha". Empty text keeps every named item, null text keeps all, and an
			            // item with no name never matches typed text.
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
			// Return so that only a null or empty list reaches the clear.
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
		// Without a name, the identifier element goes straight into resultElement. With a name, it
		// is wrapped in a namespaced element.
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
		
		// Namespace and local name must match those that loadZalrotroXBRL checks.
		Element idel = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
		// With nothing chosen the value is null, and DOM setTextContent then leaves the element
		// empty.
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
		// Mirrors buildZalrotroXBRL. With a name, loadElement must be the wrapper; otherwise it must
		// be the identifier element itself.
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
					// Only direct children are read. Several identifier elements are applied in
					// turn, so the last one decides the final value.
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// Cast the node to an element
						Element idElement = (Element) node;
		
						// Check if the element is the counterpartyIdentifier element
						if((idElement.getNamespaceURI() != null) && (idElement.getNamespaceURI().equals("http://www.zalrotro.com.au/"))
						&& (idElement.getLocalName() != null) && (idElement.getLocalName().equals("counterpartyIdentifier")))
						{
							// Goes through setZalrotroElementValue, so an immutable value blocks
							// loading.
							setZalrotroElementValue( idElement.getTextContent());
						}
					}
				}
			}
			// A named control never accepts a bare identifier element, even when the wrapper did
			// not match.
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
		// Added alongside the single listener. Any number may be added, and none are removed here.
		zalrotroCombo.valueProperty().addListener(changeListener);
	}
	
	@Override
	public void setTextWidth(int textWidth) {
		// Prompt precedence is the explicit prompt text, then the description at text width 100,
		// otherwise no prompt.
		super.setTextWidth(textWidth);
		// If the promptText isn't null or empty
		if((promptText != null) && (!promptText.isEmpty())) {
			zalrotroCombo.setPromptText(promptText);
		}
		else if(textWidth == 100)
		{
			zalrotroCombo.setPromptText(getZalrotroElementDescription());
		}
		else zalrotroCombo.setPromptText(null);
	}

	/** Set the combo prompt text.
	 * @param promptText The prompt text
	 */
	public void setPromptText(String promptText) {
		// Stored so setTextWidth can reapply it, using the same precedence.
		this.promptText = promptText;
		// If the promptText isn't null or empty
		if((promptText != null) && (!promptText.isEmpty())) {
			zalrotroCombo.setPromptText(promptText);
		}
		else if(textWidth == 100)
		{
			zalrotroCombo.setPromptText(getZalrotroElementDescription());
		}
		else zalrotroCombo.setPromptText(null);
	}

	/** Get the prompt text.
	 * @return The prompt text being used
	 */
	public String getPromptText() {
		return promptText;
	}

	/** Set the zalrotro element description.
	 * @param zalrotroElementDescription The zalrotroElementDescription to set the ZalrotroLabelCounterpartyCombo description to
	 */
	@Override
	public void setZalrotroElementDescription(String zalrotroElementDescription) {
		// The description becomes the prompt only at text width 100 and when non-empty. Otherwise
		// the current prompt is left as it is.
		super.setZalrotroElementDescription(zalrotroElementDescription);
		// If the textwidth is 100
		if(getTextWidth() == 100) {
			// If the description is not null or empty
			if((zalrotroElementDescription != null) && (!zalrotroElementDescription.isEmpty())) {
				// The description is used as the prompt text
				zalrotroCombo.setPromptText(zalrotroElementDescription);
			}
		}
	}

}
