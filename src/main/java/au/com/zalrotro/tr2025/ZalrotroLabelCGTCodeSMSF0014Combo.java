/*
 * Supplies the capital gains tax exemption and roll-over codes for a labelled combo, as a newer
 * list that takes the place of the one from the SMSF0012 combo it extends. The constructor only
 * defers to the parent, and all the list content comes from setDefaultItems. Each entry pairs a
 * short description with a longer one that adds the legislative subdivision or division.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2023.ZalrotroLabelCGTCodeSMSF0012Combo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCGTCodeSMSF0014Combo extends ZalrotroLabelCGTCodeSMSF0012Combo {

	public ZalrotroLabelCGTCodeSMSF0014Combo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// This override never calls the parent's version, so the list built here is the complete
		// list: a blank entry plus 16 lettered codes.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		arrayList.add(new Pair<>("", ""));
		// The two halves differ. The second half appends the statutory reference and spells
		// "rollover" without a hyphen, so code matching on one half cannot rely on the wording of
		// the other.
		arrayList.add(new Pair<>("A - Small business active asset reduction",	"A - Small business active asset reduction Subdivision 152C"));
		arrayList.add(new Pair<>("B - Small business retirement exemption",	"B - Small business retirement exemption Subdivision 152D"));
		arrayList.add(new Pair<>("C - Small business roll-over",	"C - Small business rollover Subdivision 152E"));
		arrayList.add(new Pair<>("D - Small business 15 year exemption",	"D - Small business 15 year exemption Subdivision 152B"));
		arrayList.add(new Pair<>("E - Foreign resident CGT exemption",	"E - Foreign resident CGT exemption Division 855"));
		arrayList.add(new Pair<>("F - Scrip for scrip roll-over",	"F - Scrip for scrip rollover Subdivision 124M"));
		// The letters are not a continuous run: G to K, R, T and W have no entry, so nothing may
		// map codes to list positions by letter arithmetic.
		arrayList.add(new Pair<>("L - Replacement asset roll-overs",	"L - Replacement asset rollovers Division 124"));
		arrayList.add(new Pair<>("M - Exchange of shares or units",	"M - Exchange of shares or units Subdivision 124E"));
		arrayList.add(new Pair<>("N - Exchange of rights or options",	"N - Exchange of rights or options Subdivision 124F"));
		arrayList.add(new Pair<>("O - Exchange of shares in one company for shares in another company",	"O - Exchange of shares in one company for shares in another company Division 615"));
		arrayList.add(new Pair<>("P - Exchange of units in a unit trust for shares in a company",	"P - Exchange of units in a unit trust for shares in a company Division 615"));
		arrayList.add(new Pair<>("Q - Trust restructure roll-over",	"Q - Trust restructure rollover Subdivision 124N"));
		arrayList.add(new Pair<>("S - Same asset roll-overs",	"S - Same asset rollovers Division 126"));
		arrayList.add(new Pair<>("U - Early stage investor",	"U - Early stage investor Subdivision 360A"));
		arrayList.add(new Pair<>("V - Venture capital investment",	"V - Venture capital investment Subdivision 118F"));
		// X is the only code whose second half carries no statutory reference.
		arrayList.add(new Pair<>("X - Other exemptions and roll-overs",	"X - Other exemptions and rollovers"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
