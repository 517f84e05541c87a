/*
 * Limits the counterparty combo to transactions that carry a super product USI and stores the
 * counterparty identifier as the plain text of one named element. setComboId and setItems apply
 * the USI condition again on every filter change, so rows with no USI stay hidden through
 * selecting, clearing and typing. The XBRL methods use no inner identifier element.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;

import java.util.Objects;

import javafx.collections.ObservableList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroLabelCounterpartySuperProductCombo extends ZalrotroLabelCounterpartyCombo 
{
	public ZalrotroLabelCounterpartySuperProductCombo() throws Exception
	{
		super();
	}
	
	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement)
	{
		String name = getZalrotroElementName();
		// With no name nothing is written; for a name "x" the output is a single nsp:x element
		// whose text is the identifier.
		if(name==null) 
		{
			return;
		}
		String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
		Element el = resultDoc.createElementNS(getZalrotroElementNamespace(),nsp+":"+name);
		el.setTextContent(getZalrotroElementValue());
		resultElement.appendChild(el);
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement)
	{
		// Only an element matching both namespace and name is read, and its whole text content,
		// whitespace included, becomes the value.
		if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())) 
		{
			if (loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName())) 					
			{
				setZalrotroElementValue(loadElement.getTextContent());
			}
		}
	}
	
	@Override
	public void setComboId(String id)
	{
		if (filteredItems != null)
		{
			if (id != null)
			{
				// The typed text filter is cleared first, so every USI-bearing item is searched.
				filteredItems.setPredicate(transaction -> transaction != null && transaction.getCounterpartySuperProductUSI() != null);
				// Positions here are in the combo's items as now filtered, the same positions the
				// selection model uses for clearAndSelect.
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
				// not found. clear
				filteredItems.setPredicate(transaction -> 
				{
					if (transaction != null)
					{
						String productUSI = transaction.getCounterpartySuperProductUSI();
						if (productUSI != null) 
						{
							return true;
						}
					}
					return false;
				});
			}
			else
			{
				filteredItems.setPredicate(transaction -> 
				{
					if (transaction != null)
					{
						String productUSI = transaction.getCounterpartySuperProductUSI();
						if (productUSI != null) 
						{
							return true;
						}
					}
					return false;
				});
				// A null id still keeps the USI-only filter rather than showing every row.
				zalrotroCombo.valueProperty().set(null);
				zalrotroCombo.getSelectionModel().clearSelection();
				
				return;				
			}
		}
		// Reached when there is no filtered list or when no row matched id; in both cases the
		// combo is cleared.
		zalrotroCombo.valueProperty().set(null);
		zalrotroCombo.getSelectionModel().clearSelection();
	}
	
	@Override
	public void setItems(ObservableList<Transaction> ol)
	{
		if (ol != null && !ol.isEmpty())
		{
			allItems.setAll(ol);

			zalrotroCombo.getEditor().textProperty().addListener((observable, oldValue, newValue) ->
			{
				if (zalrotroCombo.focusedProperty().get())
				{
					zalrotroCombo.show();
				}
				Transaction selected = (Transaction) zalrotroCombo.getSelectionModel().getSelectedItem();

				// Objects.equals accepts a selected row with no legal name; that row differs from
				// any non-null text, so filtering goes ahead.
				if (selected == null || !Objects.equals(selected.getCounterpartyLegalName(), newValue))
				{
					// A row passes only if it has a USI and, when text is present, a legal name
					// containing that text in any case, so "fund" keeps "Acme Super Fund" if it
					// has a USI.
					filteredItems.setPredicate(transaction -> 
					{
						if (transaction != null)
						{
							String productUSI = transaction.getCounterpartySuperProductUSI();
							if (productUSI != null) 
							{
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
							}
						}
						return false;
					});
				}
			});
		}
		else
		{
			allItems.clear();
		}
	}
}
