/*
 * Places a counterparty combo controller in a vertical label layout loaded from FXML and offers
 * that controller's item, value and listener methods on the node itself. Each delegate casts the
 * controller to ZalrotroLabelCounterpartyComboController, so a controller passed to the second
 * constructor must be of that type or a subclass, or those calls throw ClassCastException.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelAbstractVertical;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;

public class ZalrotroLabelCounterpartyComboVertical extends ZalrotroLabelAbstractVertical
{
	public ZalrotroLabelCounterpartyComboVertical() throws Exception 
	{
		this(new ZalrotroLabelCounterpartyComboController());
	}
	
	public ZalrotroLabelCounterpartyComboVertical(ZalrotroController controller) throws Exception 
	{
		this.controller=controller;
		// The FXML is resolved relative to ZalrotroLabelBlankNoYesCombo. The controller is set
		// before load so the loader binds the FXML fields to it.
		FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml"));
		// Making this object the FXML root puts the loaded nodes into this layout instead of a new
		// container.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<Transaction> changeListener)
	{
		((ZalrotroLabelCounterpartyComboController) controller).setSingleChangeListener(changeListener);		
	}
	public void setItems(ObservableList<Transaction> ol)
	{
		((ZalrotroLabelCounterpartyComboController)controller).setItems(ol);
	}
	
	public String getZalrotroElementValue()
	{
		return ((ZalrotroLabelCounterpartyComboController) controller).getZalrotroElementValue();
	}

	public void setZalrotroElementValue(String zalrotroElementValue) 
	{
		((ZalrotroLabelCounterpartyComboController) controller).setZalrotroElementValue(zalrotroElementValue);
	}

	public void addValueChangeListener(ChangeListener<Transaction> changeListener)
	{
		((ZalrotroLabelCounterpartyComboController)controller).addValueChangeListener(changeListener);
	}

	public Transaction getCounterpartyTransaction() 
	{
		return ((ZalrotroLabelCounterpartyComboController)controller).getCounterpartyTransaction();
	}

	public Double getPDFFontSize() 
	{
		return ((ZalrotroLabelCounterpartyComboController) controller).getFontSize();
	}
	
	/**
	 * Returns a fixed 0.25 whatever the font size or items.
	 */
	public Double getPDFValueWidthRatio() 
	{
		return 0.25;
	}	
}
