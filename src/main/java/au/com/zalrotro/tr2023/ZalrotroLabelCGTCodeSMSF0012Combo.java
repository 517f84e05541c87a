/*
 * Supplies the choices for the SMSF0012 CGT exemption or rollover code combo, replacing the
 * SMSF0008 parent's default list. There is one blank pair, followed by 24 pairs lettered A to X in
 * alphabetical order. Each key is a letter, a dash and a short description. Each value repeats
 * that text, usually dropping hyphens and adding the Division or Subdivision reference. The pairs
 * go into an observable list in the order they are added, and that list is passed to setItems.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeSMSF0008Combo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCGTCodeSMSF0012Combo extends ZalrotroLabelCGTCodeSMSF0008Combo {
    public ZalrotroLabelCGTCodeSMSF0012Combo() throws Exception { }

    @Override
    public void setDefaultItems() {
        // The pairs are collected in a plain list first, so that their order fixes the order of
        // the items.
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,  String>>();

        // The empty key and value come first, so "no code chosen" is an option.
        pairs.add(new Pair<String, String>("", ""));
        // The key holds the letter and short text. The value appends the legislative reference,
        // here Subdivision 152C.
        pairs.add(new Pair<String, String>("A - Small business active asset reduction", "A - Small business active asset reduction Subdivision 152C"));
        pairs.add(new Pair<String, String>("B - Small business retirement exemption", "B - Small business retirement exemption Subdivision152D"));
        pairs.add(new Pair<String, String>("C - Small business roll-over", "C - Small business rollover Subdivision 152E"));
        pairs.add(new Pair<String, String>("D - Small business 15 year exemption", "D - Small business 15 year exemption Subdivision152B"));
        pairs.add(new Pair<String, String>("E - Foreign resident CGT exemption", "E - Foreign resident CGT exemption Division 855"));
        pairs.add(new Pair<String, String>("F - Scrip for scrip roll-over", "F - Scrip for scrip rollover Subdivision 124M"));
        pairs.add(new Pair<String, String>("G - Inter-company roll-over", "G - Intercompany rollover Subdivision 126B"));
        pairs.add(new Pair<String, String>("H - Demerger exemption", "H - Demerger exemption Subdivision 125C"));
        pairs.add(new Pair<String, String>("I - Main residence exemption", "I - Main residence exemption Subdivision 118B"));
        // J has no Division or Subdivision reference in its value; only its hyphen is dropped.
        pairs.add(new Pair<String, String>("J - Capital gains disregarded as a result of the sale of a pre-CGT asset", "J - Capital gains disregarded as a result of the sale of a preCGT asset"));
        pairs.add(new Pair<String, String>("K - Disposal or creation of assets in a wholly-owned company", "K - Disposal or creation of assets in a wholly owned company Division 122"));
        pairs.add(new Pair<String, String>("L - Replacement asset roll-overs", "L - Replacement asset rollovers Division 124"));
        pairs.add(new Pair<String, String>("M - Exchange of shares or units", "M - Exchange of shares or units Subdivision 124E"));
        pairs.add(new Pair<String, String>("N - Exchange of rights or options", "N - Exchange of rights or options Subdivision 124F"));
        pairs.add(new Pair<String, String>("O - Exchange of shares in one company for shares in another company", "O - Exchange of shares in one company for shares in another company Subdivision 124G"));
        pairs.add(new Pair<String, String>("P - Exchange of units in a unit trust for shares in a company", "P - Exchange of units in a unit trust for shares in a company Subdivision 124H"));
        pairs.add(new Pair<String, String>("Q - Trust restructure roll-over", "Q - Trust restructure rollover Subdivision 124N"));
        pairs.add(new Pair<String, String>("R - Demerger roll-over", "R - Demerger rollover Subdivision 125B"));
        pairs.add(new Pair<String, String>("S - Same asset roll-overs", "S - Same asset rollovers Division 126"));
        // T differs from most entries: its value keeps the hyphenated "Roll-over" and
        // capitalisation of its key.
        pairs.add(new Pair<String, String>("T - Small Business Restructure Roll-over", "T - Small Business Restructure Roll-over Subdivision 328G"));
        pairs.add(new Pair<String, String>("U - Early stage investor", "U - Early stage investor Subdivision 360A"));
        pairs.add(new Pair<String, String>("V - Venture capital investment", "V - Venture capital investment Subdivision 118F"));
        pairs.add(new Pair<String, String>("W - Affordable housing discount", "W - Affordable housing discount Subdivision 115B"));
        // X closes the list and, like J, its value has no legislative reference.
        pairs.add(new Pair<String, String>("X - Other exemptions and roll-overs", "X - Other exemptions and rollovers"));

        // observableArrayList copies the pairs into a new observable list in the same order, blank
        // first and X last.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
        setItems(ol);
    }
}
