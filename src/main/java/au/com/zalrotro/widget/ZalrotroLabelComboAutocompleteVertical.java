/*
 * Creates a ZalrotroLabelComboAutocompleteController and loads the shared vertical combo view,
 * with this box as the root and that controller injected. The value, item and listener calls then
 * cast the controller field and forward to it, so they only work after the constructor has loaded
 * the view.
 */
package au.com.zalrotro.widget;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

/**
 * A label above an editable combo whose typed text filters the list; the work is done by a
 * ZalrotroLabelComboAutocompleteController.
 */
public class ZalrotroLabelComboAutocompleteVertical extends ZalrotroLabelAbstractVertical
{
	public ZalrotroLabelComboAutocompleteVertical() throws Exception
	{
		super();
		// The controller is assigned before load, so the loader injects the view's label and combo
		// into it.
		controller = new ZalrotroLabelComboAutocompleteController();
		// The view is found relative to the package of ZalrotroLabelBlankNoYesCombo, which is this
		// package.
		FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(controller);
		fxmlLoader.load();
	}

	public void setItems(ObservableList<Pair<String,String>> ol)
	{
		((ZalrotroLabelComboAutocompleteController)controller).setItems(ol);
	}

	public void setSingleChangeListener(ChangeListener<Pair<String,String>> changeListener)
	{
		((ZalrotroLabelComboAutocompleteController)controller).setSingleChangeListener(changeListener);
	}

	@Override
	public String getZalrotroElementValue()
	{
		return ((ZalrotroLabelComboAutocompleteController)controller).getZalrotroElementValue();
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		((ZalrotroLabelComboAutocompleteController)controller).setZalrotroElementValue(zalrotroElementValue);
	}

	/**
	 * shownText gives null when nothing or no pair is chosen. Unlike the pane version, this does
	 * not fall back to the stored value.
	 */
	@Override
	public String getPDFValue()
	{
		// the PDF prints the chosen pair's text, not its stored key
		return ZalrotroLabelAbstractPane.shownText(((ZalrotroLabelComboAutocompleteController)controller).zalrotroCombo);
	}
}
