/*
 * Fills the CGT exemption and roll-over code combo with an empty entry and 21 lettered codes. The
 * constructor loads taxReturnIITR0005CGTCodeCombo.fxml with this object as root. setDefaultItems
 * builds key/hint pairs, copies them into an observable list and passes it to setItems.
 */
package au.com.zalrotro.tr2018;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class ZalrotroLabelCGTCodeCombo extends ZalrotroLabelCGTCodeComboAbstract {

    public ZalrotroLabelCGTCodeCombo() throws Exception {
    	// Resolved against the runtime class's package. ZalrotroLabelCGTCodeSMSF0008Combo loads this
    	// same FXML file.
    	FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0005CGTCodeCombo.fxml"));
	    // The root is set before load because FXMLLoader reads it during load. If the order were
	    // reversed, load would run without this object as its root.
	    fxmlLoader.setRoot(this);
	    fxmlLoader.load();
	}
	
    @Override
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		// Set the combo hints for the CGT code field
        		
        pairs.add( new Pair("", "") );
        // Here the key is the whole label, not just the letter "A", and the hint is a different
        // string. The hint writes "rollover" instead of "roll-over" and adds the Subdivision or
        // Division. Code that reads the key must compare against the full label text.
        pairs.add( new Pair("A - Small business active asset reduction", 
        		"A - Small business active asset reduction Subdivision 152C") );
        pairs.add( new Pair("B - Small business retirement exemption", 
        		"B - Small business retirement exemption Subdivision152D") );
        pairs.add( new Pair("C - Small business roll-over", 
        		"C - Small business rollover Subdivision 152E") );
        pairs.add( new Pair("D - Small business 15 year exemption", 
        		"D - Small business 15 year exemption Subdivision152B") );
        pairs.add( new Pair("E - Foreign resident CGT exemption", 
        		"E - Foreign resident CGT exemption Division 855") );
        pairs.add( new Pair("F - Scrip for scrip roll-over", 
        		"F - Scrip for scrip rollover Subdivision 124M") );
        pairs.add( new Pair("G - Inter-company roll-over", 
        		"G - Intercompany rollover Subdivision 126B") );
        pairs.add( new Pair("H - Demerger exemption", 
        		"H - Demerger exemption Subdivision 125C") );
        pairs.add( new Pair("J - Capital gains disregarded as a result of the sale of a pre-CGT asset", 
        		"J - Capital gains disregarded as a result of the sale of a preCGT asset") );
        pairs.add( new Pair("K - Disposal or creation of assets in a wholly-owned company", 
        		"K - Disposal or creation of assets in a wholly owned company Division 122") );
        pairs.add( new Pair("L - Replacement asset roll-overs", 
        		"L - Replacement asset rollovers Division 124") );
        pairs.add( new Pair("M - Exchange of shares or units", 
        		"M - Exchange of shares or units Subdivision 124E") );
        pairs.add( new Pair("N - Exchange of rights or options", 
        		"N - Exchange of rights or options Subdivision 124F") );
        pairs.add( new Pair("O - Exchange of shares in one company for shares in another company", 
        		"O - Exchange of shares in one company for shares in another company Subdivision 124G") );
        pairs.add( new Pair("P - Exchange of units in a unit trust for shares in a company", 
        		"P - Exchange of units in a unit trust for shares in a company Subdivision 124H"));
        // There is no Q entry here, though ZalrotroLabelCGTCodeSMSF0008Combo offers one.
        pairs.add( new Pair("R - Demerger roll-over", 
        		"R - Demerger rollover Subdivision 125B"));
        // S follows R directly because no Q entry is added in this list.
        pairs.add( new Pair("S - Same asset roll-overs", 
        		"S - Same asset rollovers Division 126"));
        pairs.add( new Pair("T - Small Business Restructure Roll-over", 
        		"T - Small Business Restructure Roll-over Subdivision 328G"));
        // X is added before U and V, so the drop-down is not in alphabetical order past T. A new
        // code shows wherever it is inserted.
        pairs.add( new Pair("X - Other exemptions and roll-overs", 
        		"X - Other exemptions and rollovers"));
        pairs.add( new Pair("U - Early stage investor", 
        		"U - Early stage investor Subdivision 360A"));
        pairs.add( new Pair("V - Venture capital investment", 
        		"V - Venture capital investment Subdivision 118F"));

        // The pairs are copied in order into the observable list the combo will show.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        // The combo receives the whole list at once through the inherited setItems.
        setItems(ol);

    }

}
