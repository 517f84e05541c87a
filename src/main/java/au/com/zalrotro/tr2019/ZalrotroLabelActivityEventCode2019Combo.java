/*
 * Fills the combo with activity event codes in place of the parent's default items. Each pair
 * holds a stored key and the text shown to the user.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelActivityEventCode2019Combo extends ZalrotroLabelBlankNoYesCombo {
	public ZalrotroLabelActivityEventCode2019Combo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// A blank pair leads the list, ahead of the three coded choices. For example, the key
		// "CeasedBusiness" is shown as "02 - Ceased Business".
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("MultipleBusiness","01 - Multiple Business"));
		pairs.add(new Pair<String,String>("CeasedBusiness","02 - Ceased Business"));
		pairs.add(new Pair<String,String>("CommencedBusiness","03 - Commenced Business"));
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
		setItems(ol);
	}
}
