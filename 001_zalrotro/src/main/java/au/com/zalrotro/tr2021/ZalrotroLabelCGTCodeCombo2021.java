/*
 * Provides a JavaFX combo widget for picking a CGT code, built from an FXML layout and filled with
 * a fixed list of code options. The constructor loads the layout with this object as its root.
 * setDefaultItems then replaces the combo's items with label/value string pairs. How the pairs are
 * shown or read back is handled by the abstract base class.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

/**
 * Zalrotro Combo Selection Widget
 */
public class ZalrotroLabelCGTCodeCombo2021 extends ZalrotroLabelCGTCodeComboAbstract {

    /**
     * The FXML name is resolved relative to this class's package by getResource. If the resource
     * cannot be found, load() throws, and the constructor passes that exception on to its caller.
     */
    public ZalrotroLabelCGTCodeCombo2021()  throws Exception {
        /* Load the FXML */
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0008CGTCodeCombo.fxml"));
        // The root has to be set before load() so that the FXML's root element binds to this
        // instance rather than to a new node.
        fxmlLoader.setRoot(this);
        fxmlLoader.load();
    }

    /**
     * Set the default items for the combo. Override this function with
     * specific content if required
     */
    @Override
    public void setDefaultItems() {
        // Each pair holds a shorter label first and a longer text second; most of the longer texts
        // add a subdivision or division reference.
        ArrayList<Pair<String, String>> stockarray = new ArrayList<>();
        // The leading empty pair gives a blank choice at the top of the list.
        stockarray.add(new Pair<String, String>("", ""));
        stockarray.add(new Pair<String, String>("A - Small business active asset reduction", "A - Small business active asset reduction Subdivision 152C"));
        stockarray.add(new Pair<String, String>("B - Small business retirement exemption", "B - Small business retirement exemption Subdivision152D"));
        stockarray.add(new Pair<String, String>("C - Small business roll-over", "C - Small business rollover Subdivision 152E"));
        stockarray.add(new Pair<String, String>("D - Small business 15 year exemption", "D - Small business 15 year exemption Subdivision152B"));
        stockarray.add(new Pair<String, String>("E - Foreign resident CGT exemption", "E - Foreign resident CGT exemption Division 855"));
        stockarray.add(new Pair<String, String>("F - Scrip for scrip roll-over", "F - Scrip for scrip rollover Subdivision 124M"));
        stockarray.add(new Pair<String, String>("H - Demerger exemption", "H - Demerger exemption Subdivision 125C"));
        stockarray.add(new Pair<String, String>("J - Capital gains disregarded as a result of the sale of a pre-CGT asset", "J - Capital gains disregarded as a result of the sale of a preCGT asset"));
        stockarray.add(new Pair<String, String>("L - Replacement asset roll-overs", "L - Replacement asset rollovers Division 124"));
        stockarray.add(new Pair<String, String>("M - Exchange of shares or units", "M - Exchange of shares or units Subdivision 124E"));
        stockarray.add(new Pair<String, String>("N - Exchange of rights or options", "N - Exchange of rights or options Subdivision 124F"));
        stockarray.add(new Pair<String, String>("O - Exchange of shares in one company for shares in another company", "O - Exchange of shares in one company for shares in another company Subdivision 124G"));
        stockarray.add(new Pair<String, String>("P - Exchange of units in a unit trust for shares in a company", "P - Exchange of units in a unit trust for shares in a company Subdivision 124H"));
        stockarray.add(new Pair<String, String>("Q - Trust restructure roll-over", "Q - Trust restructure rollover Subdivision 124N"));
        stockarray.add(new Pair<String, String>("R - Demerger roll-over", "R - Demerger rollover Subdivision 125B"));
        stockarray.add(new Pair<String, String>("S - Same asset roll-overs", "S - Same asset rollovers Division 126"));
        stockarray.add(new Pair<String, String>("T - Small Business Restructure Roll-over", "T - Small Business Restructure Roll-over Subdivision 328G"));
        // Items keep insertion order, so X appears before U, V and W in the dropdown.
        stockarray.add(new Pair<String, String>("X - Other exemptions and roll-overs", "X - Other exemptions and rollovers"));
        stockarray.add(new Pair<String, String>("U - Early stage investor", "U - Early stage investor Subdivision 360A"));
        stockarray.add(new Pair<String, String>("V - Venture capital investment", "V - Venture capital investment Subdivision 118F"));
        stockarray.add(new Pair<String, String>("W - Affordable housing discount", "W - Affordable housing discount Subdivision 115B"));
        // Wrapping the list in an ObservableList lets setItems replace the combo's whole item set
        // in one call.
        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(stockarray);
        setItems(ol);
    }

}
