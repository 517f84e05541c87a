/*
 * Drives an editable combo of transactions that shows each counterparty's legal name and
 * identifies each by its counterparty identifier. initialize sets up rendering, text conversion
 * and a forwarding value listener, and backs the combo with a FilteredList over allItems, so
 * setItems only works after initialize. Typing in the editor narrows the filtered view, setComboId
 * selects a row by identifier, and getZalrotroElementValue reads that identifier back.
 * buildZalrotroXBRL and loadZalrotroXBRL write and read the identifier as a
 * gx:counterpartyIdentifier element, which is wrapped in a named element when a name is
 * configured.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAbstractController;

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

public class ZalrotroLabelCounterpartyComboController extends ZalrotroLabelComboAbstractController
{
	/* Filtered view of the transactions shown in the combo. */
	protected FilteredList<Transaction> filteredItems;

	/* All transactions backing the filtered view. */
	protected ObservableList<Transaction> allItems;

	/**
	 * Holds one forwarded listener at a time, called from the value listener added in initialize;
	 * setting it to null stops forwarding without removing that listener.
	 */
	private ChangeListener<Transaction> changeListener = null;

	@Override
	public void initialize()
	{
		super.initialize();
		// The same factory draws the dropdown rows and, through setButtonCell, the closed combo;
		// null or empty cells get no text, so a reused cell does not keep an old name.
		Callback<ListView<Transaction>, ListCell<Transaction>> cellFactory = new Callback<ListView<Transaction>, ListCell<Transaction>>()
		{
			@Override
			public ListCell<Transaction> call(ListView<Transaction> param)
			{
				ListCell<Transaction> cell = new ListCell<Transaction>()
				{
					@Override
					protected void updateItem(Transaction item, boolean empty)
					{
						super.updateItem(item, empty);

						if (item != null)
						{
							setText(item.getCounterpartyLegalName());
						} else
						{
							setText(null);
						}
					}
				};
				return cell;
			}
		};
		zalrotroCombo.setConverter(new StringConverter<Transaction>()
		{
			@Override
			public String toString(Transaction t)
			{
				if (t != null)
				{
					String str = t.getCounterpartyLegalName();
					return str;
				} else
				{
					return "";
				}
			}

			@Override
			public Transaction fromString(String string)
			{
				// Typed text must equal a legal name exactly and is checked only against visible
				// rows, so "acme pty ltd" does not match "ACME Pty Ltd" and returns null.
				for (Transaction t : filteredItems)
				{
					String legalName = t.getCounterpartyLegalName();
					if (legalName != null && legalName.equals(string))
					{
						return t;
					}
				}
				return null;
			}
		});
		zalrotroCombo.setButtonCell(cellFactory.call(null));
		zalrotroCombo.setCellFactory(cellFactory);
		zalrotroCombo.setEditable(true);
		zalrotroCombo.valueProperty().addListener(new ChangeListener<Transaction>()
		{
			@Override
			public void changed(ObservableValue<? extends Transaction> observable, Transaction oldValue, Transaction newValue)
			{
				if (changeListener != null)
				{
					changeListener.changed(observable, oldValue, newValue);
				}
			}
		});
		// The combo is given the filtered view rather than allItems, so indexes from getItems and
		// the selection model count visible rows only.
		allItems = FXCollections.observableArrayList();
		filteredItems = new FilteredList<>(allItems, p -> true);

		//always add filtered
		zalrotroCombo.setItems(filteredItems);

	}

	public void setSingleChangeListener(ChangeListener<Transaction> changeListener)
	{
		this.changeListener = changeListener;		
	}	
	
	/**
	 * Searches only the rows now visible for a counterparty whose identifier equals id, and sets
	 * both the value and the selected index so that either getter finds it. If no row matches, the
	 * filter is reset to show all rows and the combo is cleared; a null id does the same. Before
	 * initialize there is no filtered list, so only the clearing runs.
	 */
	public void setComboId(String id)
	{
		if (filteredItems != null)
		{
			if (id != null)
			{
				ObservableList ol = zalrotroCombo.getItems();
				for (int i = 0; i < ol.size(); i++)
				{
					Object o = ol.get(i);
					if (o != null && o instanceof Transaction)
					{
						Transaction t = (Transaction) o;
						Counterparty c = t.getCounterparty();
						if(c!=null)
						{
							String cpid = c.getCounterpartyIdentifier();
							if (cpid != null && id.equals(cpid)) 
							{
								// found the id in items.
								zalrotroCombo.valueProperty().set(t);
								zalrotroCombo.getSelectionModel().clearAndSelect(i);
								return;
							}							
						}						
					}
				}
			}
			else
			{
				filteredItems.setPredicate(item -> true);
				zalrotroCombo.valueProperty().set(null);
				zalrotroCombo.getSelectionModel().clearSelection();
				
				return;				
			}
			// not found. remove filter
			filteredItems.setPredicate(item -> true);
		}
		zalrotroCombo.valueProperty().set(null);
		zalrotroCombo.getSelectionModel().clearSelection();
	}

	public String getZalrotroElementValue()
	{
		// The selection is checked first and the value second, because an editable combo can hold
		// a value converted from typed text with no selected index.
		Transaction t = zalrotroCombo.getSelectionModel().getSelectedItem();
		if (t != null)
		{
			return t.getCounterpartyIdentifier();
		} 
		else
		{
			t = zalrotroCombo.valueProperty().getValue();
			if (t != null)
			{				
				return t.getCounterpartyIdentifier();
			}
		}
		return null;
	}

	public Transaction getCounterpartyTransaction() 
	{
		Transaction t = zalrotroCombo.getSelectionModel().getSelectedItem();
		if (t != null)
		{
			return t;
		}
		return zalrotroCombo.valueProperty().getValue();
	}
	
	/**
	 * Values take effect only while getZalrotroElementImmutableValue returns null; otherwise the
	 * call does nothing.
	 */
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		String im = getZalrotroElementImmutableValue();
		if(im==null)
		{
			setComboId(zalrotroElementValue);
		}
	}
	
	/**
	 * A null or empty list empties allItems; any other list replaces its contents.
	 */
	public void setItems(ObservableList<Transaction> ol)
	{
		if (ol != null && !ol.isEmpty())
		{
			allItems.setAll(ol);

			// Editor text opens the dropdown while the combo has focus and filters rows by
			// case-insensitive substring, so "acme" keeps "ACME Pty Ltd". Text equal to the
			// selected row's legal name leaves the filter unchanged, so the list is not narrowed
			// to that one row.
			zalrotroCombo.getEditor().textProperty().addListener((observable, oldValue, newValue) ->
			{
				if (zalrotroCombo.focusedProperty().get())
				{
					zalrotroCombo.show();
				}
				Transaction selected = zalrotroCombo.getSelectionModel().getSelectedItem();

				if (selected == null || !selected.getCounterpartyLegalName().equals(newValue))
				{
					filteredItems.setPredicate(transaction -> 
					{
						// Null text keeps every row; when text is present, a row with no legal
						// name is hidden.
						if (newValue != null)
						{
							String counterpartyLegalName = transaction.getCounterpartyLegalName();
							if (counterpartyLegalName != null) 
							{
								if(counterpartyLegalName.toLowerCase().contains(newValue.toLowerCase()))
								{
									return true;
								}
							}
							return false;
						}
						return true;
					});					
				}
			});
		}
		else
		{
			allItems.clear();
		}
	}

	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement)
	{
		// With a name, the output is nsp:name holding gx:counterpartyIdentifier; without one, the
		// identifier element is appended directly to resultElement.
		Element el = resultElement;
		String name = getZalrotroElementName();
		if(name!=null && !name.isEmpty()) 
		{
			String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
			el = resultDoc.createElementNS(getZalrotroElementNamespace(),nsp+":"+name);
			resultElement.appendChild(el);
		}
		Element idel = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:counterpartyIdentifier");
		idel.setTextContent(getZalrotroElementValue());
		el.appendChild(idel);
	}

	/**
	 * Mirrors buildZalrotroXBRL. With a name, only direct children of the matching element are read,
	 * and the last identifier child wins. Without one, loadElement must itself be the identifier.
	 */
	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement)
	{
		String name = getZalrotroElementName();
		if(name!=null && !name.isEmpty()) 
		{
			if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())) 
			{
				if (loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName())) 					
				{
					NodeList nodeList = loadElement.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) 
						{
							Element idElement = (Element) node;
							if (idElement.getNamespaceURI() != null && idElement.getNamespaceURI().equals("http://www.zalrotro.com.au/"))
							{
								if (idElement.getLocalName() != null && idElement.getLocalName().equals("counterpartyIdentifier"))
								{
									setZalrotroElementValue(idElement.getTextContent());									
								}
							}
						}
					}
				}
			}
		}
		else 
		{
			if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals("http://www.zalrotro.com.au/")) 
			{
				if (loadElement.getLocalName() != null && loadElement.getLocalName().equals("counterpartyIdentifier")) 					
				{
					setZalrotroElementValue(loadElement.getTextContent());
				}
			}
		}
	}
	
	/**
	 * Unlike setSingleChangeListener, listeners added here build up on the value property and are
	 * never replaced.
	 */
	public void addValueChangeListener(ChangeListener<Transaction> changeListener)
	{
		zalrotroCombo.valueProperty().addListener(changeListener);		
	}
}
