/*
 * Supplies a labelled combo box whose choices are a fixed list of return and form types, each a
 * Pair of a code string and a description. setDefaultItems builds the list in display order, wraps
 * it as an ObservableList and passes it to the inherited setItems.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelDocumentTypeCombo extends ZalrotroLabelBlankNoYesCombo {

    /**
     * The body is empty, so construction is whatever the parent constructor does; the throws
     * Exception clause means every caller must handle or declare it.
     */
    public ZalrotroLabelDocumentTypeCombo() throws Exception {
    }


    @Override
    public void setDefaultItems() {
        // Entries are grouped by return type with years ascending, and this order is the order
        // handed to setItems.
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        // The empty code with an empty description comes first, giving a blank choice that no real
        // code can be confused with.
        arrayList.add(new Pair<>("", ""));
        arrayList.add(new Pair<>("iitr0005",    "Individual tax return 2018"));
        arrayList.add(new Pair<>("iitr0006",    "Individual tax return 2019"));
        arrayList.add(new Pair<>("iitr0007",    "Individual tax return 2020"));
        arrayList.add(new Pair<>("iitr0008",    "Individual tax return 2021"));
        arrayList.add(new Pair<>("iitr0009",    "Individual tax return 2022"));
        arrayList.add(new Pair<>("ctr0009",     "Company tax return 2018"));
        arrayList.add(new Pair<>("ctr0010",     "Company tax return 2019"));
        arrayList.add(new Pair<>("ctr0011",     "Company tax return 2020"));
        arrayList.add(new Pair<>("ctr0012",     "Company tax return 2021"));
        arrayList.add(new Pair<>("ctr0013",     "Company tax return 2022"));
        arrayList.add(new Pair<>("ptr0007",     "Partnership tax return 2018"));
        // Codes do not follow one numbering per year: the 2019 partnership code reuses the 2018
        // number with a suffix, so a year must be read from the description, never worked out from
        // the code.
        arrayList.add(new Pair<>("ptr0007_2019","Partnership tax return 2019"));
        arrayList.add(new Pair<>("ptr0008",     "Partnership tax return 2020"));
        arrayList.add(new Pair<>("ptr0009",     "Partnership tax return 2021"));
        arrayList.add(new Pair<>("ptr0010",     "Partnership tax return 2022"));
        arrayList.add(new Pair<>("trt0007",     "Trust tax return 2018"));
        arrayList.add(new Pair<>("trt0007_2019","Trust tax return 2019"));
        arrayList.add(new Pair<>("trt0008",     "Trust tax return 2020"));
        arrayList.add(new Pair<>("trt0009",     "Trust tax return 2021"));
        arrayList.add(new Pair<>("trt0010",     "Trust tax return 2022"));
        arrayList.add(new Pair<>("smsf0008",    "Self-managed superannuation fund annual return 2018"));
        arrayList.add(new Pair<>("smsf0009",    "Self-managed superannuation fund annual return 2019"));
        arrayList.add(new Pair<>("smsf0010",    "Self-managed superannuation fund annual return 2020"));
        arrayList.add(new Pair<>("smsf0011",    "Self-managed superannuation fund annual return 2021"));
        // The 2022 fund entry likewise carries a suffix on the 2021 code rather than a new number.
        arrayList.add(new Pair<>("smsf0011_2022","Self-managed superannuation fund annual return 2022"));
        arrayList.add(new Pair<>("dis0003",     "Dividend and interest schedule"));
        // Older and current versions of a form stay as separate entries, told apart only by their
        // codes and the pre 2021 note.
        arrayList.add(new Pair<>("iee0003",     "Interposed entity election or revocation (pre 2021)"));
        arrayList.add(new Pair<>("iee0004",     "Interposed entity election or revocation"));
        arrayList.add(new Pair<>("cgnft0002",   "Consolidated groups notification"));
        arrayList.add(new Pair<>("fter0002",    "Family trust election, revocation or variation (pre 2021)"));
        arrayList.add(new Pair<>("fter0003",    "Family trust election, revocation or variation"));

        // FXCollections copies the elements into a new ObservableList, so the local ArrayList is
        // not kept afterwards.
        ObservableList<Pair<String, String>> observableList = FXCollections.observableArrayList(arrayList);
        this.setItems(observableList);

    }
}
