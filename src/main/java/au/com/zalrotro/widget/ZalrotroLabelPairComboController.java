package au.com.zalrotro.widget;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * Controller of a label above a combo of key/display-text pairs. The element value is the key of
 * the chosen pair. Items may be set before the view is loaded; they reach the combo in initialize.
 */
public class ZalrotroLabelPairComboController extends ZalrotroLabelComboAbstractController
{
	protected ObservableList<Pair<String,String>> items = null;

	protected ChangeListener<Pair<String,String>> changeListener = null;

	/**
	 * A key set before the items arrived; applied by setItems.
	 */
	protected String cachedId = null;

	@Override
	public void initialize()
	{
		super.initialize();
		Callback<ListView<Pair<String,String>>, ListCell<Pair<String,String>>> cellFactory = p -> new ListCell<Pair<String,String>>() {
			@Override
			protected void updateItem(Pair<String,String> item, boolean empty)
			{
				super.updateItem(item, empty);
				setText(item == null ? null : item.getValue());
			}
		};
		zalrotroCombo.setButtonCell(cellFactory.call(null));
		zalrotroCombo.setCellFactory(cellFactory);
		zalrotroCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			if (changeListener != null)
				changeListener.changed(observable, (Pair<String,String>)oldValue, (Pair<String,String>)newValue);
		});
		if (items != null)
			zalrotroCombo.setItems(items);
		if (cachedId != null)
		{
			String id = cachedId;
			cachedId = null;
			setComboId(id);
		}
	}

	public void setItems(ObservableList<Pair<String,String>> ol)
	{
		items = ol;
		if (zalrotroCombo != null)
		{
			zalrotroCombo.setItems(ol);
			if (cachedId != null)
			{
				setComboId(cachedId);
				cachedId = null;
			}
		}
	}

	public void setSingleChangeListener(ChangeListener<Pair<String,String>> changeListener)
	{
		this.changeListener = changeListener;
	}

	public void addValueChangeListener(ChangeListener changeListener)
	{
		zalrotroCombo.valueProperty().addListener(changeListener);
	}

	/**
	 * Selects the pair with key id; null or an unknown key clears the selection.
	 */
	@Override
	public void setComboId(String id)
	{
		if (zalrotroCombo == null || items == null)
		{
			cachedId = id;
			return;
		}
		if (id == null)
		{
			zalrotroCombo.getSelectionModel().clearSelection();
			zalrotroCombo.setValue(null);
			return;
		}
		ObservableList ol = zalrotroCombo.getItems();
		for (int i = 0; i < ol.size(); i++)
		{
			Object o = ol.get(i);
			if (o instanceof Pair && id.equals(((Pair)o).getKey()))
			{
				zalrotroCombo.getSelectionModel().clearAndSelect(i);
				return;
			}
		}
		zalrotroCombo.getSelectionModel().clearSelection();
		zalrotroCombo.setValue(null);
	}

	@Override
	public String getZalrotroElementValue()
	{
		if (zalrotroCombo == null)
			return cachedId;
		Object o = zalrotroCombo.getSelectionModel().getSelectedItem();
		if (o == null)
			o = zalrotroCombo.getValue();
		if (o instanceof Pair)
			return (String)((Pair)o).getKey();
		return null;
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		if (getZalrotroElementImmutableValue() == null)
			setComboId(zalrotroElementValue);
	}

	/**
	 * The display text of the first pair with this key; null for a null or unknown key.
	 */
	public String getDisplayValue(String key)
	{
		if (items == null || key == null)
			return null;
		for (Pair<String,String> p : items)
		{
			if (key.equals(p.getKey()))
				return p.getValue();
		}
		return null;
	}

	@Override
	public Double getFontSize()
	{
		if (zalrotroCombo != null)
			return zalrotroCombo.getButtonCell() != null ? zalrotroCombo.getButtonCell().getFont().getSize() : super.getFontSize();
		return super.getFontSize();
	}
}
