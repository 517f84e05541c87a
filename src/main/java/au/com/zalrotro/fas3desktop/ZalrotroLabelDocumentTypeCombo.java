/*
 * Supplies the combo of document types: yearly tax return forms for several entity kinds from 2018
 * to 2026, followed by a schedule, elections and a notification. Each key is a form code, and each
 * label is the readable name the user sees. Entries are grouped by family, and within each family
 * they are ordered by year.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelDocumentTypeCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelDocumentTypeCombo() throws Exception {
		super();
	}
	@Override
	public void setDefaultItems() {
		
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    	
    	// A blank first entry lets no type be chosen.
    	pairs.add(new Pair<>("",""));
    	
    	// Within a return family the numeric suffix mostly rises by one per year, so iitr0005 is
    	// 2018 and iitr0013 is 2026.
    	pairs.add(new Pair<>("iitr0005","Individual tax return 2018"));
    	pairs.add(new Pair<>("iitr0006","Individual tax return 2019"));
    	pairs.add(new Pair<>("iitr0007","Individual tax return 2020"));
    	pairs.add(new Pair<>("iitr0008","Individual tax return 2021"));
    	pairs.add(new Pair<>("iitr0009","Individual tax return 2022"));
    	pairs.add(new Pair<>("iitr0010","Individual tax return 2023"));
    	pairs.add(new Pair<>("iitr0011","Individual tax return 2024"));
    	pairs.add(new Pair<>("iitr0012","Individual tax return 2025"));
    	pairs.add(new Pair<>("iitr0013","Individual tax return 2026"));
  	
    	pairs.add(new Pair<>("ctr0009","Company tax return 2018"));
    	pairs.add(new Pair<>("ctr0010","Company tax return 2019"));
    	pairs.add(new Pair<>("ctr0011","Company tax return 2020"));
    	pairs.add(new Pair<>("ctr0012","Company tax return 2021"));
    	pairs.add(new Pair<>("ctr0013","Company tax return 2022"));
    	pairs.add(new Pair<>("ctr0014","Company tax return 2023"));
    	pairs.add(new Pair<>("ctr0015","Company tax return 2024"));
    	pairs.add(new Pair<>("ctr0016","Company tax return 2025"));
    	pairs.add(new Pair<>("ctr0017","Company tax return 2026"));
    	
    	pairs.add(new Pair<>("ptr0007","Partnership tax return 2018"));
    	// Where one code serves two years, the later year's key adds a year suffix, here
    	// ptr0007_2019 beside ptr0007 for 2018, so every key stays unique.
    	pairs.add(new Pair<>("ptr0007_2019","Partnership tax return 2019"));
    	pairs.add(new Pair<>("ptr0008","Partnership tax return 2020"));
    	pairs.add(new Pair<>("ptr0009","Partnership tax return 2021"));
    	pairs.add(new Pair<>("ptr0010","Partnership tax return 2022"));
    	pairs.add(new Pair<>("ptr0011","Partnership tax return 2023"));
    	pairs.add(new Pair<>("ptr0012","Partnership tax return 2024"));
    	pairs.add(new Pair<>("ptr0013","Partnership tax return 2025"));
    	// Same pattern: ptr0013 serves 2025, so 2026 takes ptr0013_2026.
    	pairs.add(new Pair<>("ptr0013_2026","Partnership tax return 2026"));
    	
    	pairs.add(new Pair<>("trt0007","Trust tax return 2018"));
    	// trt0007 likewise covers both 2018 and 2019, so the 2019 key carries the suffix.
    	pairs.add(new Pair<>("trt0007_2019","Trust tax return 2019"));
    	pairs.add(new Pair<>("trt0008","Trust tax return 2020"));
    	pairs.add(new Pair<>("trt0009","Trust tax return 2021"));
    	pairs.add(new Pair<>("trt0010","Trust tax return 2022"));
    	pairs.add(new Pair<>("trt0011","Trust tax return 2023"));
    	pairs.add(new Pair<>("trt0012","Trust tax return 2024"));
    	pairs.add(new Pair<>("trt0013","Trust tax return 2025"));
    	pairs.add(new Pair<>("trt0014","Trust tax return 2026"));
    	
    	
    	
    	pairs.add(new Pair<>("smsf0008","Self-managed superannuation fund annual return 2018"));
    	pairs.add(new Pair<>("smsf0009","Self-managed superannuation fund annual return 2019"));
    	pairs.add(new Pair<>("smsf0010","Self-managed superannuation fund annual return 2020"));
    	pairs.add(new Pair<>("smsf0011","Self-managed superannuation fund annual return 2021"));
    	// smsf0011 covers 2021 and 2022, so the 2022 key carries the suffix.
    	pairs.add(new Pair<>("smsf0011_2022","Self-managed superannuation fund annual return 2022"));
    	pairs.add(new Pair<>("smsf0012","Self-managed superannuation fund annual return 2023"));
    	pairs.add(new Pair<>("smsf0013","Self-managed superannuation fund annual return 2024"));
    	pairs.add(new Pair<>("smsf0014","Self-managed superannuation fund annual return 2025"));
    	pairs.add(new Pair<>("smsf0015","Self-managed superannuation fund annual return 2026"));
    	
    	// The non-return forms from here on carry no year in their labels.
    	pairs.add(new Pair<>("dis0003","Dividend and interest schedule"));

    	// Older and current versions of a form sit side by side; the label marks the older one as
    	// pre 2021.
    	pairs.add(new Pair<>("iee0003","Interposed entity election or revocation (pre 2021)"));
    	pairs.add(new Pair<>("iee0004","Interposed entity election or revocation"));
    	
    	pairs.add(new Pair<>("cgnft0002","Consolidated groups notification"));
    	pairs.add(new Pair<>("fter0002","Family trust election, revocation or variation (pre 2021)"));
    	pairs.add(new Pair<>("fter0003","Family trust election, revocation or variation"));
    	
    	// Copied into an observable list because setItems takes that type.
    	ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs); 
    	
		setItems(ol);

	}
}
