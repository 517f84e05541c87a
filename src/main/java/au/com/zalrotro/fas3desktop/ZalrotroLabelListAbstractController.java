/*
 * Base controller for a list that stores its selection as one comma-separated string. setComboId
 * turns such a string into selected rows, and getZalrotroElementValue joins the selected rows back
 * into a string. The XBRL disable and enable hooks switch the list off and on.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelAbstractController;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

@SuppressWarnings("unchecked")
public abstract class ZalrotroLabelListAbstractController extends ZalrotroLabelAbstractController {

	public ZalrotroLabelListAbstractController() {
		super();
	}

	@FXML
	protected  ListView zalrotroList;

	public void setComboId(String id) {
		// Clearing first means rows whose text is not in the string end up unselected; a null or
		// empty id leaves nothing selected.
		zalrotroList.getSelectionModel().clearSelection();
		if ((id==null) || (id.isEmpty())) {
			return;
		}
		// Parts are not trimmed, so "a,b" selects rows whose text is a and b, while "a, b" looks
		// for " b".
		String ids[] = id.split(",");
		Set<String> idSet = new HashSet<>();
		for (String s : ids) {
			idSet.add(s);
		}

		ObservableList<String> ol =  zalrotroList.getItems();
		for (int i=0; i < ol.size(); i++) {
			Object o = ol.get(i);
			if (idSet.contains(o.toString())) {
				zalrotroList.getSelectionModel().select(i);
			}
		}

	}

	public String getZalrotroElementValue() {
		String prefix = "";
		StringBuilder sb = new StringBuilder();
		ObservableList<String> ol =  zalrotroList.getSelectionModel().getSelectedItems();
		// An empty selection reads as null rather than an empty string.
		if (ol.size()==0) {
			return null;
		}
		for (Object o : ol) {
			sb.append(prefix +  o.toString());
			prefix = ",";
		}
		return  sb.toString();
	}

	public void setZalrotroElementValue(String zalrotroElementValue) {


		String im= getZalrotroElementImmutableValue();
		if (im== null) {
			setComboId(zalrotroElementValue);
		}
		else {
			return;
		}
	}

	@Override
	public void disableZalrotroXBRL() {
		zalrotroList.disableProperty().set(true);
	}
	@Override
	public void enableZalrotroXBRL() {
		zalrotroList.disableProperty().set(false);
	}

}
