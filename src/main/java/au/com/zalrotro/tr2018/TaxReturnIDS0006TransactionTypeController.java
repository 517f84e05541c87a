package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.IDS0006TransactionType;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.w3c.dom.Document;

/**
 * Controller of one transaction type of the international dealings schedule: loads the element
 * given to setModel and wires the delete button.
 */
public class TaxReturnIDS0006TransactionTypeController extends ZalrotroTitledPaneController
{
	@FXML
	protected Button deleteButton;

	protected ChangeListener<String> changeListener = null;

	/**
	 * Clears the widgets and loads the element into them; a null element leaves them blank.
	 */
	public void setModel(IDS0006TransactionType model) throws Exception
	{
		clearZalrotroXBRL();
		if (model != null)
		{
			Document doc = model.buildDocument();
			if (doc != null)
			{
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
