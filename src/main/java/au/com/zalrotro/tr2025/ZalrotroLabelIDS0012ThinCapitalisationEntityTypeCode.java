/*
 * Supplies the thin capitalisation entity type codes for the IDS0012 schedule by overriding the
 * list of the IDS0011 combo it extends. The constructor defers entirely to the parent, so the
 * layout and labelled-combo behaviour come from there.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelIDS0012ThinCapitalisationEntityTypeCode extends ZalrotroLabelIDS0011ThinCapitalisationEntityTypeCode {

	public ZalrotroLabelIDS0012ThinCapitalisationEntityTypeCode() throws Exception {
		super();
	}

	/**
	 * Replaces the IDS0011 list with six codes. ZalrotroLabelIDS0012CGTAssetAquisitionExceptionC
	 * extends the same IDS0011 parent but overrides this method too, so edits here do not reach
	 * it.
	 */
	@Override
	public void setDefaultItems() {
		// The result is the blank entry plus the digit keys "1" to "6".
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// Codes 4 and 5 cover ADI entities and codes 2, 3 and 6 cover non-ADI ones; code 1's label
		// names neither.
		arrayList.add(new Pair<>("1", "1 = General class investors under subsection 820-46(2)"));
		arrayList.add(new Pair<>("2", "2 = Outward investing financial entity (non-ADI) under subsection 820-85(2) and investing financial entity (non-ADI) under subsection 820-583(3)..."));
		arrayList.add(new Pair<>("3", "3 = Inward investing financial entity (non-ADI) under subsections..."));
		arrayList.add(new Pair<>("4", "4 = Outward investing entity (ADI) under subsections 820-300(2) and 820-583(7), sections 820-587 and 820-609"));
		arrayList.add(new Pair<>("5", "5 = Inward investing entity (ADI) under subsections 820-395(2) and 820-609(4)"));
		arrayList.add(new Pair<>("6", "6 = Australian plantation forestry entity (non-ADI)"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
