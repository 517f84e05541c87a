/*
 * A labelled combo box lists the capital gains tax exemption and roll-over codes A to X. The
 * constructor loads its FXML layout with the component itself as the root. setDefaultItems fills
 * the list with 25 pairs: a blank first entry, then one pair per code letter in alphabetical
 * order. Each pair holds a short label and a longer form that adds the Subdivision or Division
 * reference where one is given.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

		public class ZalrotroLabelTaxExemptionOrRolloverAppliedC extends ZalrotroLabelBlankNoYesCombo {
			
			/**
			 * The constructor runs super() first and then loads this class's own FXML, so the base
			 * combo is built before the layout is applied to it.
			 */
			public ZalrotroLabelTaxExemptionOrRolloverAppliedC() throws Exception {
				super();
				setFXMLLoader();
			}

			@Override
			protected void setFXMLLoader() throws Exception {
				FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelTaxExemptionOrRolloverAppliedC.class.getResource("taxReturnTRT0012TaxExemptionOrRolloverAppliedC.fxml"));
		       fxmlLoader.setRoot(this);
		       fxmlLoader.load();
		    }
			
			@Override
			public void setDefaultItems() {
				ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
				// The empty pair at index 0 lets the combo hold "no selection", so the selectable
				// codes run from index 1 (A) to index 24 (X).
				pairs.add(new Pair<String,String>("", ""));
				pairs.add(new Pair<String,String>("A - Small business active asset reduction", "A - Small business active asset reduction Subdivision 152C"));
				pairs.add(new Pair<String,String>("B - Small business retirement exemption", "B - Small business retirement exemption Subdivision152D"));
				pairs.add(new Pair<String,String>("C - Small business roll-over", "C - Small business rollover Subdivision 152E"));
				pairs.add(new Pair<String,String>("D - Small business 15 year exemption", "D - Small business 15 year exemption Subdivision152B"));
				pairs.add(new Pair<String,String>("E - Foreign resident CGT exemption", "E - Foreign resident CGT exemption Division 855"));
				pairs.add(new Pair<String,String>("F - Scrip for scrip roll-over", "F - Scrip for scrip rollover Subdivision 124M"));
				pairs.add(new Pair<String,String>("G - Inter-company roll-over", "G - Intercompany rollover Subdivision 126B"));
				pairs.add(new Pair<String,String>("H - Demerger exemption", "H - Demerger exemption Subdivision 125C"));
				pairs.add(new Pair<String,String>("I - Main residence exemption", "I - Main residence exemption Subdivision 118B"));
				// Entries J and X carry no legislative reference in their value, so the long text
				// cannot be assumed to always end with a Subdivision or Division.
				pairs.add(new Pair<String,String>("J - Capital gains disregarded as a result of the sale of a pre-CGT asset", "J - Capital gains disregarded as a result of the sale of a preCGT asset"));
				pairs.add(new Pair<String,String>("K - Disposal or creation of assets in a wholly-owned company", "K - Disposal or creation of assets in a wholly owned company Division 122"));
				pairs.add(new Pair<String,String>("L - Replacement asset roll-overs", "L - Replacement asset rollovers Division 124"));
				pairs.add(new Pair<String,String>("M - Exchange of shares or units", "M - Exchange of shares or units Subdivision 124E"));
				pairs.add(new Pair<String,String>("N - Exchange of rights or options", "N - Exchange of rights or options Subdivision 124F"));
				pairs.add(new Pair<String,String>("O - Exchange of shares in one company for shares in another company", "O - Exchange of shares in one company for shares in another company Subdivision 124G"));				
				pairs.add(new Pair<String,String>("P - Exchange of units in a unit trust for shares in a company", "P - Exchange of units in a unit trust for shares in a company Subdivision 124H"));
				pairs.add(new Pair<String,String>("Q - Trust restructure roll-over", "Q - Trust restructure rollover Subdivision 124N"));
				pairs.add(new Pair<String,String>("R - Demerger roll-over", "R - Demerger rollover Subdivision 125B"));			
				pairs.add(new Pair<String,String>("S - Same asset roll-overs", "S - Same asset rollovers Division 126"));
				pairs.add(new Pair<String,String>("T - Small Business Restructure Roll-over", "T - Small Business Restructure Roll-over Subdivision 328G"));			
				pairs.add(new Pair<String,String>("U - Early stage investor", "U - Early stage investor Subdivision 360A"));
				pairs.add(new Pair<String,String>("V - Venture capital investment", "V - Venture capital investment Subdivision 118F"));
				pairs.add(new Pair<String,String>("W - Affordable housing discount", "W - Affordable housing discount Subdivision 115B"));		
				pairs.add(new Pair<String,String>("X - Other exemptions and roll-overs", "X - Other exemptions and rollovers"));	
				// FXCollections.observableArrayList copies the pairs into a new observable list.
				// setItems then replaces whatever items the combo held before.
				ObservableList<Pair<String,String>> observableItems = FXCollections.observableArrayList(pairs);
				setItems(observableItems);
			}

		}
