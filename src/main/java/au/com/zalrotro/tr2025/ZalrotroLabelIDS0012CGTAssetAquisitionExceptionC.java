/*
 * Supplies the three exception codes for acquisitions of CGT assets, as a combo that inherits its
 * labelled-combo behaviour from the IDS0011 thin-capitalisation entity type combo but replaces
 * that parent's list completely.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012CGTAssetAquisitionExceptionC extends ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode {

	public ZalrotroLabelIDS0012CGTAssetAquisitionExceptionC() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// The parent's list is not kept; only the blank and the three codes below are offered.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// Each key matches the subsection number it cites: key 1 is subsection (1), key 2 is (2),
		// and key 3 is (3).
		arrayList.add(new Pair<>("1", "1 = Acquisition of new membership interests covered by subsection 820-423AA(1)"));
		arrayList.add(new Pair<>("2", "2 = Acquisition of certain new depreciating assets covered by subsection 820-423AA(2)"));
		arrayList.add(new Pair<>("3", "3 = Acquisition of certain debt interests covered by subsection 820-423AA(3)"));

		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
