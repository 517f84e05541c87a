/*
 * Fills a combo with document processing statuses through the overridden setDefaultItems; each
 * status is stored under a lowercase key and shown with a readable label.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelDocumentStatusCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelDocumentStatusCombo() throws Exception {
		super();
	}
	@Override
	public void setDefaultItems() {
		
		ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    	
    	// The blank pair lets the combo hold no status.
    	pairs.add(new Pair<>("",""));
    	pairs.add(new Pair<>("created","Created"));
    	pairs.add(new Pair<>("deleted","Deleted"));
    	// Most stages come as an in-progress and a complete pair; created and deleted stand alone.
    	pairs.add(new Pair<>("prelodge_in_progress","Validate in progress"));
    	pairs.add(new Pair<>("prelodge_complete","Validated"));
    	pairs.add(new Pair<>("lodge_in_progress","Lodge in progress"));
    	pairs.add(new Pair<>("lodge_complete","Lodged"));
    	pairs.add(new Pair<>("prefill_in_progress","Prefill in progress"));
    	pairs.add(new Pair<>("prefill_complete","Prefill complete"));
    	pairs.add(new Pair<>("list_in_progress","List in progress"));
    	pairs.add(new Pair<>("list_complete","List complete"));

    	// The pairs are copied into an observable list, the form setItems takes.
    	ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs); 
    	
		setItems(ol);

	}
}
