/*
 * Fills a labelled combo with trust assessment calculation codes. setDefaultItems builds code/hint
 * pairs, copies them into an observable list and passes that to the inherited setItems. Each pair
 * keeps the bare code as its key, for example "11". Its value is a hint that repeats the code,
 * then " = ", then the meaning. The list opens with an empty pair, then resident codes 11 to 45,
 * then non-resident codes 111 to 145, in the order added; unlike the CGT combos, this class loads
 * no FXML of its own.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelAssessmentCalculationCodeCombo extends ZalrotroLabelBlankNoYesCombo {

	/**
	 * The body is empty, so any setup this combo gets comes from the superclass constructor.
	 */
	public ZalrotroLabelAssessmentCalculationCodeCombo() throws Exception {

	}
	
    /**
     * Builds a fresh list on every call and hands a new observable list to setItems.
     */
    @Override
    public void setDefaultItems() {

        // Entries appear in the combo in the order they are added here, because
        // observableArrayList keeps the collection's order.
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        
		// Set the combo hints for the AssessmentCalculationCode field

		pairs.add( new Pair("", "") );
        // The key and the start of the hint carry the same code, so renumbering a code means
        // editing both strings of the pair.
        pairs.add( new Pair("11", "11 = Deceased Estate - Resident beneficiary under a legal disability") );
        pairs.add( new Pair("12", "12 = Deceased Estate - Resident beneficiary not under a legal disability") );
        pairs.add( new Pair("13", "13 = Deceased Estate - Resident company ") );        
        pairs.add( new Pair("14", "14 = Deceased Estate - Resident trustee") );
        // Codes 15 and 16 differ only in when the deceased person died: under three years before,
        // or three years or more.
        pairs.add( new Pair("15", "15 = Deceased Estate - No beneficiary entitled and deceased person "
        		+ "died < 3 years "));
        pairs.add( new Pair("16", "16 = Deceased Estate - No beneficiary entitled and deceased person "
        		+ "died => 3 years ") );
        pairs.add( new Pair("17", "17 = Deceased Estate - Non resident trust ") );
        pairs.add( new Pair("25", "25 = Inter Vivos - Resident beneficiary - Over 18 years and under "
        		+ "legal disability") );
        pairs.add( new Pair("26", "26 = Inter Vivos - Resident beneficiary - Receiving excepted income "
        		+ "only") );
        pairs.add( new Pair("27", "27 = Inter Vivos - Resident beneficiary - Receiving eligible income "
        		+ "only") );
        pairs.add( new Pair("28", "28 = Inter Vivos - Resident beneficiary - Receiving excepted and "
        		+ "eligible income ") );
        pairs.add( new Pair("29", "29 = Inter Vivos - Resident beneficiary - Receiving income from "
        		+ "multiple trusts") );
        pairs.add( new Pair("30", "30 = Inter Vivos - Resident beneficiary - Not under legal disability") );
        pairs.add( new Pair("34", "34 = Inter Vivos - Resident beneficiary - A company") );
        pairs.add( new Pair("35", "35 = Inter Vivos - Resident beneficiary - A trustee") );
        pairs.add( new Pair("36", "36 = Inter Vivos Trusts - Resident beneficiary - No Beneficiary entitled "
        		+ "to income.") );
        pairs.add( new Pair("37", "37 = Inter Vivos Trusts - Resident beneficiary - A bankrupt estate or no "
        		+ "beneficiary entitled.") );
        pairs.add( new Pair("45", "45 = Inter Vivos Trusts - Resident beneficiary - A special disability "
        		+ "trust.") );
		// Only some non-resident codes are the resident code plus 100 (111 for 11, 125 to 129 for
		// 25 to 29, 145 for 45). Others are not: 118 goes with 12 and 138 with 30, so no code can
		// be derived from that offset.
		pairs.add( new Pair("111", "111 = Deceased Estate - Non Resident beneficiary under a legal disability") );
        pairs.add( new Pair("118", "118 = Deceased Estate - Non Resident beneficiary not under a legal disability") );
        pairs.add( new Pair("119", "119 = Deceased Est - Non Resident beneficiary company ") );        
        pairs.add( new Pair("120", "120 = Deceased Est - Non Resident beneficiary trustee") );
		pairs.add( new Pair("125", "125 = Inter Vivos - Non Resident beneficiary - Over 18 years and under "
        		+ "legal disability") );
        pairs.add( new Pair("126", "126 = Inter Vivos - Non Resident beneficiary - Receiving excepted income "
        		+ "only") );
        pairs.add( new Pair("127", "127 = Inter Vivos - Non Resident beneficiary - Receiving eligible income "
        		+ "only") );
        pairs.add( new Pair("128", "128 = Inter Vivos - Non Resident beneficiary - Receiving excepted and "
        		+ "eligible income ") );
        pairs.add( new Pair("129", "129 = Inter Vivos - Non Resident beneficiary - Receiving income from "
        		+ "multiple trusts") );
		// 134 shares its last two digits with resident code 34 but has a different meaning; the
		// non-resident company code is 139.
		pairs.add( new Pair("134", "134 = Inter Vivos - Non Resident beneficiary - A base rate entity") );
		pairs.add( new Pair("138", "138 = Inter Vivos - Non Resident beneficiary - Not under legal disability") );
        pairs.add( new Pair("139", "139 = Inter Vivos - Non Resident beneficiary - A company") );
        pairs.add( new Pair("140", "140 = Inter Vivos - Non Resident beneficiary - A trustee") );
		pairs.add( new Pair("145", "145 = Inter Vivos - Non Resident beneficiary - A special disability trust") );

        // The pairs are copied into a new observable list, so the ArrayList plays no further part
        // once this returns.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        // Whatever the combo held before is swapped for this list as a whole, not merged with it.
        setItems(ol);

    }
}
