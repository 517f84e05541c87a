package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

/*
<xs:simpleType name="TaxExemptionOrRolloverAppliedCType">
        <xs:restriction base="xs:string">
            <xs:enumeration value="A - Small business active asset reduction"/>
            <xs:enumeration value="B - Small business retirement exemption"/>
            <xs:enumeration value="C - Small business roll-over"/>
            <xs:enumeration value="D - Small business 15 year exemption"/>
            <xs:enumeration value="E - Foreign resident CGT exemption"/>
            <xs:enumeration value="F - Scrip for scrip roll-over"/>
            <xs:enumeration value="G - Inter-company roll-over"/>
            <xs:enumeration value="H - Demerger exemption"/>
            <xs:enumeration value="I - Main residence exemption"/>
            <xs:enumeration value="J - Capital gains disregarded as a result of the sale of a pre-CGT asset"/>
            <xs:enumeration value="K - Disposal or creation of assets in a wholly-owned company"/>
            <xs:enumeration value="L - Replacement asset roll-overs"/>
            <xs:enumeration value="M - Exchange of shares or units"/>
            <xs:enumeration value="N - Exchange of rights or options"/>
            <xs:enumeration value="O - Exchange of shares in one company for shares in another company"/>
            <xs:enumeration value="P - Exchange of units in a unit trust for shares in a company"/>
            <xs:enumeration value="Q - Trust restructure roll-over"/>
            <xs:enumeration value="R - Demerger roll-over"/>
            <xs:enumeration value="S - Same asset roll-overs"/>
            <xs:enumeration value="T - Small Business Restructure Roll-over"/>
            <xs:enumeration value="U - Early stage investor"/>
            <xs:enumeration value="V - Venture capital investment"/>
            <xs:enumeration value="W - Affordable housing discount"/>
            <xs:enumeration value="X - Other exemptions and roll-overs"/>
        </xs:restriction>
    </xs:simpleType>
 */

public class ZalrotroLabelTaxExemptionOrRolloverAppliedC extends ZalrotroLabelBlankNoYesCombo {
	
    /**
     * The layout is loaded after super() with this combo as the root. No controller is set.
     */
    public ZalrotroLabelTaxExemptionOrRolloverAppliedC() throws Exception {
        super();
        // This is a relative name, resolved against the package of the runtime class via
        // getClass().
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnTRT0012TaxExemptionOrRolloverAppliedC.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.load();
    }

    /**
     * Each key matches, character for character, an xs:enumeration value in the schema above; for
     * example, "C - Small business roll-over". Labels add the Subdivision or Division reference
     * and differ in spelling, as in "rollover" or "preCGT". So a label must never be taken as a
     * value, and keys must not be edited to match labels.
     */
    public void setDefaultItems () {
    	
    	ArrayList<Pair<String, String>> items = new ArrayList<>();

        // The blank first item stands for no selection. It is not one of the schema values.
        items.add(new Pair<String, String>("", ""));
        items.add(new Pair<String, String>("A - Small business active asset reduction", "A - Small business active asset reduction Subdivision 152C"));
        items.add(new Pair<String, String>("B - Small business retirement exemption", "B - Small business retirement exemption Subdivision152D"));
        items.add(new Pair<String, String>("C - Small business roll-over", "C - Small business rollover Subdivision 152E"));
        items.add(new Pair<String, String>("D - Small business 15 year exemption", "D - Small business 15 year exemption Subdivision152B"));
        items.add(new Pair<String, String>("E - Foreign resident CGT exemption", "E - Foreign resident CGT exemption Division 855"));
        items.add(new Pair<String, String>("F - Scrip for scrip roll-over", "F - Scrip for scrip rollover Subdivision 124M"));
        items.add(new Pair<String, String>("G - Inter-company roll-over", "G - Intercompany rollover Subdivision 126B"));
        items.add(new Pair<String, String>("H - Demerger exemption", "H - Demerger exemption Subdivision 125C"));
        items.add(new Pair<String, String>("I - Main residence exemption", "I - Main residence exemption Subdivision 118B"));
        // J has no Subdivision or Division reference in its label, and neither has X.
        items.add(new Pair<String, String>("J - Capital gains disregarded as a result of the sale of a pre-CGT asset", "J - Capital gains disregarded as a result of the sale of a preCGT asset"));
        items.add(new Pair<String, String>("K - Disposal or creation of assets in a wholly-owned company", "K - Disposal or creation of assets in a wholly owned company Division 122"));
        items.add(new Pair<String, String>("L - Replacement asset roll-overs", "L - Replacement asset rollovers Division 124"));
        items.add(new Pair<String, String>("M - Exchange of shares or units", "M - Exchange of shares or units Subdivision 124E"));
        items.add(new Pair<String, String>("N - Exchange of rights or options", "N - Exchange of rights or options Subdivision 124F"));
        items.add(new Pair<String, String>("O - Exchange of shares in one company for shares in another company", "O - Exchange of shares in one company for shares in another company Subdivision 124G"));
        items.add(new Pair<String, String>("P - Exchange of units in a unit trust for shares in a company", "P - Exchange of units in a unit trust for shares in a company Subdivision 124H"));
        items.add(new Pair<String, String>("Q - Trust restructure roll-over", "Q - Trust restructure rollover Subdivision 124N"));
        items.add(new Pair<String, String>("R - Demerger roll-over", "R - Demerger rollover Subdivision 125B"));
        items.add(new Pair<String, String>("S - Same asset roll-overs", "S - Same asset rollovers Division 126"));
        items.add(new Pair<String, String>("T - Small Business Restructure Roll-over", "T - Small Business Restructure Roll-over Subdivision 328G"));
        items.add(new Pair<String, String>("U - Early stage investor", "U - Early stage investor Subdivision 360A"));
        items.add(new Pair<String, String>("V - Venture capital investment", "V - Venture capital investment Subdivision 118F"));
        items.add(new Pair<String, String>("W - Affordable housing discount", "W - Affordable housing discount Subdivision 115B"));
        items.add(new Pair<String, String>("X - Other exemptions and roll-overs", "X - Other exemptions and rollovers"));
        
        ObservableList<Pair<String, String>> itemslist = FXCollections.observableArrayList(items);
        this.setItems(itemslist);
    }
    
} // ZalrotroLabelTaxExemptionOrRolloverAppliedC()
