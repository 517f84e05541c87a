/*
 * Supplies the four codes for a trustee's choice to be assessed on a capital gain, after an empty
 * first entry. The constructor loads taxReturnTRT0007CGTCodeCombo.fxml with this object as its
 * root. setDefaultItems builds code/hint pairs and passes them to setItems as an observable list.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class ZalrotroLabelCGTAssessmentCalculationCodeCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelCGTAssessmentCalculationCodeCombo() throws Exception {
		// getClass() resolves the file name against the runtime class's package, so a subclass in
		// another package would look for the file in its own package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0007CGTCodeCombo.fxml"));
	    fxmlLoader.setRoot(this);
	    fxmlLoader.load();
	}
	
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
		// Set the combo hints for the CGTAssessmentCalculationCode field

		pairs.add( new Pair("", "") );
        // The order is 36, 37, 15, 16 as added, not numeric. These codes also appear in
        // ZalrotroLabelAssessmentCalculationCodeCombo with other hints.
        pairs.add( new Pair("36", "36 = Resident trustee's choice to be assessed to a capital gain on behalf of "
        		+ "a beneficiary where section 99A applies.") );
        // The hints for 36 and 37 differ only in the section named, 99A against 99.
        pairs.add( new Pair("37", "37 = Resident trustee's choice to be assessed to a capital gain on behalf of "
        		+ "a beneficiary where section 99 applies.") );
        pairs.add( new Pair("15", "15 = Resident trustee's choice to be assessed to a capital gain on behalf of"
        		+ " a beneficiary where the deceased person died less than three years before the end of the income year.") );
        pairs.add( new Pair("16", "16 = Resident trustee's choice to be assessed to a capital gain on behalf of "
        		+ "a beneficiary where the deceased person died three years or more before the end of the income year.") );

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }

}
