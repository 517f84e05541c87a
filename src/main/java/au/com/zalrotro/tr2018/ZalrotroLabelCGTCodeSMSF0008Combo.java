package au.com.zalrotro.tr2018;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

/**
 * For letters present in both lists, the key text matches ZalrotroLabelCGTCodeCombo, so a value from
 * one matches the same entry in the other.
 */
public class ZalrotroLabelCGTCodeSMSF0008Combo extends ZalrotroLabelCGTCodeComboAbstract {

	/**
	 * Constructor: loads the desired FXML.
	 * @throws Exception if the loader cannot load the FXML.
	 */
    public ZalrotroLabelCGTCodeSMSF0008Combo() throws Exception {
    	// This calls an overridable method from the constructor, so any override runs before the
    	// subclass's own field initialisers.
    	fxmlLoad();
	}
	
    /**
     * Loads the FXML for this object.
     * @throws Exception - if the FXML load fails.
     */
    protected void fxmlLoad() throws Exception {
    	// Resolved against ZalrotroLabelCGTCodeComboAbstract's package rather than the runtime
    	// class, so subclasses in other packages still find the file. It is the same FXML that
    	// ZalrotroLabelCGTCodeCombo loads.
    	FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelCGTCodeComboAbstract.class.
    			getResource("taxReturnIITR0005CGTCodeCombo.fxml"));
	    // setRoot must come before load so the FXML root binds to this control.
	    fxmlLoader.setRoot(this);
	    fxmlLoader.load();
    }
    
	@Override 
    public void setDefaultItems() {

        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
        // Codes G, H, J, K, R and T are not offered here
        		
        pairs.add( new Pair("", "") );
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
        // Q is offered here but not in ZalrotroLabelCGTCodeCombo.
        pairs.add( new Pair("Q - Trust restructure roll-over", 
        		"Q - Trust restructure rollover Subdivision 124N"));
        pairs.add( new Pair("S - Same asset roll-overs", 
        		"S - Same asset rollovers Division 126"));
        // X precedes U and V, as added.
        pairs.add( new Pair("X - Other exemptions and roll-overs", 
        		"X - Other exemptions and rollovers"));
        pairs.add( new Pair("U - Early stage investor", 
        		"U - Early stage investor Subdivision 360A"));
        pairs.add( new Pair("V - Venture capital investment", 
        		"V - Venture capital investment Subdivision 118F"));

        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        setItems(ol);

    }

}
