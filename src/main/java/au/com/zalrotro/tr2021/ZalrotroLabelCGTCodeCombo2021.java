/*
 * CGT exemption and roll-over code combo. The constructor loads taxReturnIITR0008CGTCodeCombo.fxml
 * from this class's package with the combo as root and no controller, after the abstract parent's
 * no-argument constructor has run. setDefaultItems supplies a blank choice and twenty-four codes,
 * A to X, as pairs. The first element of each pair is the short description, and the second adds,
 * for most codes, the Division or Subdivision reference.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class ZalrotroLabelCGTCodeCombo2021 extends ZalrotroLabelCGTCodeComboAbstract {
	public ZalrotroLabelCGTCodeCombo2021() throws Exception {
		// getClass() resolves the file against the runtime class, so a subclass in another package
		// would look there instead.
		FXMLLoader fxmlLoader = new FXMLLoader( getClass().getResource( "taxReturnIITR0008CGTCodeCombo.fxml" ));
		fxmlLoader.setRoot( this );
		fxmlLoader.load();
	}

	@Override
	public void setDefaultItems() {
			ArrayList<Pair<String, String>> pairs = new ArrayList<>();

		// The blank pair comes first so the field can stay empty.
		pairs.add( new Pair("", ""));
		// Unlike the letter-keyed combos, the first element is the full short text, so values
		// matched against it must repeat it exactly, hyphens included. The second element often
		// drops the hyphens, as in roll-over against rollover.
		pairs.add( new Pair( "A - Small business active asset reduction", "A - Small business active asset reduction Subdivision 152C" ) );
		pairs.add( new Pair( "B - Small business retirement exemption", "B - Small business retirement exemption Subdivision152D" ) );
		pairs.add( new Pair( "C - Small business roll-over", "C - Small business rollover Subdivision 152E" ) );
		pairs.add( new Pair( "D - Small business 15 year exemption", "D - Small business 15 year exemption Subdivision152B" ) );
		pairs.add( new Pair( "E - Foreign resident CGT exemption", "E - Foreign resident CGT exemption Division 855" ) );
		pairs.add( new Pair( "F - Scrip for scrip roll-over", "F - Scrip for scrip rollover Subdivision 124M" ) );
		pairs.add( new Pair( "G - Inter-company roll-over", "G - Intercompany rollover Subdivision 126B" ) );
		pairs.add( new Pair( "H - Demerger exemption", "H - Demerger exemption Subdivision 125C" ) );
		pairs.add( new Pair( "I - Main residence exemption", "I - Main residence exemption Subdivision 118B" ) );
		// J and X carry no Division or Subdivision reference in their labels.
		pairs.add( new Pair( "J - Capital gains disregarded as a result of the sale of a pre-CGT asset", "J - Capital gains disregarded as a result of the sale of a preCGT asset" ) );
		pairs.add( new Pair( "K - Disposal or creation of assets in a wholly-owned company", "K - Disposal or creation of assets in a wholly owned company Division 122" ) );
		pairs.add( new Pair( "L - Replacement asset roll-overs", "L - Replacement asset rollovers Division 124" ) );
		pairs.add( new Pair( "M - Exchange of shares or units", "M - Exchange of shares or units Subdivision 124E" ) );
		pairs.add( new Pair( "N - Exchange of rights or options", "N - Exchange of rights or options Subdivision 124F" ) );
		pairs.add( new Pair( "O - Exchange of shares in one company for shares in another company", "O - Exchange of shares in one company for shares in another company Subdivision 124G" ) );
		pairs.add( new Pair( "P - Exchange of units in a unit trust for shares in a company", "P - Exchange of units in a unit trust for shares in a company Subdivision 124H" ) );
		pairs.add( new Pair( "Q - Trust restructure roll-over", "Q - Trust restructure rollover Subdivision 124N" ) );
		pairs.add( new Pair( "R - Demerger roll-over", "R - Demerger rollover Subdivision 125B" ) );
		pairs.add( new Pair( "S - Same asset roll-overs", "S - Same asset rollovers Division 126" ) );
		// T keeps the hyphenated Roll-over in both elements.
		pairs.add( new Pair( "T - Small Business Restructure Roll-over", "T - Small Business Restructure Roll-over Subdivision 328G" ) );
		pairs.add( new Pair( "U - Early stage investor", "U - Early stage investor Subdivision 360A" ) );
		pairs.add( new Pair( "V - Venture capital investment", "V - Venture capital investment Subdivision 118F" ) );
		pairs.add( new Pair( "W - Affordable housing discount", "W - Affordable housing discount Subdivision 115B" ) );
		pairs.add( new Pair( "X - Other exemptions and roll-overs", "X - Other exemptions and rollovers" ) );

		// The pairs are copied into an observable list before setItems.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList( pairs );

		setItems( ol );
	}
}
