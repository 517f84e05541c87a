/*
 * Supplies the fixed list of document types for a labelled combo box built on the blank/no/yes
 * combo widget. The single override builds code-to-description pairs in display order, wraps them
 * in a JavaFX observable list and hands it to the inherited setItems. Each pair's key is a short
 * code and its value is readable text.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Only the item list differs from the parent widget; every other behaviour is inherited unchanged.
 */
public class ZalrotroLabelDocumentTypeCombo extends ZalrotroLabelBlankNoYesCombo {
    /**
     * The body is empty, so construction is just the implicit superclass constructor call, and any
     * exception it raises passes to the caller.
     */
    public ZalrotroLabelDocumentTypeCombo() throws Exception {
    }

    /**
     * Replaces the parent's default items with document types, so callers get this list wherever
     * the parent asks for defaults.
     */
    @Override
    public void setDefaultItems() {
        // Pairs are collected in an ordinary list first, so the combo receives the whole set in
        // one call.
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        // The empty code paired with empty text comes first, giving a blank choice above all real
        // document types.
        pairs.add(new Pair<String, String>("", ""));
        // The entries are grouped by return kind (individual, company, partnership, trust,
        // self-managed fund), each running year by year from 2018 to 2025.
        pairs.add(new Pair<String, String>("iitr0005", "Individual tax return 2018"));
        pairs.add(new Pair<String, String>("iitr0006", "Individual tax return 2019"));
        pairs.add(new Pair<String, String>("iitr0007", "Individual tax return 2020"));
        pairs.add(new Pair<String, String>("iitr0008", "Individual tax return 2021"));
        pairs.add(new Pair<String, String>("iitr0009", "Individual tax return 2022"));
        pairs.add(new Pair<String, String>("iitr0010", "Individual tax return 2023"));
        pairs.add(new Pair<String, String>("iitr0011", "Individual tax return 2024"));
        pairs.add(new Pair<String, String>("iitr0012", "Individual tax return 2025"));
        pairs.add(new Pair<String, String>("ctr0009", "Company tax return 2018"));
        pairs.add(new Pair<String, String>("ctr0010", "Company tax return 2019"));
        pairs.add(new Pair<String, String>("ctr0011", "Company tax return 2020"));
        pairs.add(new Pair<String, String>("ctr0012", "Company tax return 2021"));
        pairs.add(new Pair<String, String>("ctr0013", "Company tax return 2022"));
        pairs.add(new Pair<String, String>("ctr0014", "Company tax return 2023"));
        pairs.add(new Pair<String, String>("ctr0015", "Company tax return 2024"));
        pairs.add(new Pair<String, String>("ctr0016", "Company tax return 2025"));
        pairs.add(new Pair<String, String>("ptr0007", "Partnership tax return 2018"));
        // The suffix keeps keys distinct; for example, a plain ptr0007 here would repeat the 2018
        // key on the line above. The trust and fund groups use the same pattern.
        pairs.add(new Pair<String, String>("ptr0007_2019", "Partnership tax return 2019"));
        pairs.add(new Pair<String, String>("ptr0008", "Partnership tax return 2020"));
        pairs.add(new Pair<String, String>("ptr0009", "Partnership tax return 2021"));
        pairs.add(new Pair<String, String>("ptr0010", "Partnership tax return 2022"));
        pairs.add(new Pair<String, String>("ptr0011", "Partnership tax return 2023"));
        pairs.add(new Pair<String, String>("ptr0012", "Partnership tax return 2024"));
        pairs.add(new Pair<String, String>("ptr0013", "Partnership tax return 2025"));
        pairs.add(new Pair<String, String>("trt0007", "Trust tax return 2018"));
        pairs.add(new Pair<String, String>("trt0007_2019", "Trust tax return 2019"));
        pairs.add(new Pair<String, String>("trt0008", "Trust tax return 2020"));
        pairs.add(new Pair<String, String>("trt0009", "Trust tax return 2021"));
        pairs.add(new Pair<String, String>("trt0010", "Trust tax return 2022"));
        pairs.add(new Pair<String, String>("trt0011", "Trust tax return 2023"));
        pairs.add(new Pair<String, String>("trt0012", "Trust tax return 2024"));
        pairs.add(new Pair<String, String>("trt0013", "Trust tax return 2025"));
        pairs.add(new Pair<String, String>("smsf0008", "Self-managed superannuation fund annual return 2018"));
        pairs.add(new Pair<String, String>("smsf0009", "Self-managed superannuation fund annual return 2019"));
        pairs.add(new Pair<String, String>("smsf0010", "Self-managed superannuation fund annual return 2020"));
        pairs.add(new Pair<String, String>("smsf0011", "Self-managed superannuation fund annual return 2021"));
        pairs.add(new Pair<String, String>("smsf0011_2022", "Self-managed superannuation fund annual return 2022"));
        pairs.add(new Pair<String, String>("smsf0012", "Self-managed superannuation fund annual return 2023"));
        pairs.add(new Pair<String, String>("smsf0013", "Self-managed superannuation fund annual return 2024"));
        pairs.add(new Pair<String, String>("smsf0014", "Self-managed superannuation fund annual return 2025"));
        // From here on the entries carry no year. Where two codes share a description, the earlier
        // one is labelled "pre 2021".
        pairs.add(new Pair<String, String>("dis0003", "Dividend and interest schedule"));
        pairs.add(new Pair<String, String>("iee0003", "Interposed entity election or revocation (pre 2021)"));
        pairs.add(new Pair<String, String>("iee0004", "Interposed entity election or revocation"));
        pairs.add(new Pair<String, String>("cgnft0002", "Consolidated groups notification"));
        pairs.add(new Pair<String, String>("fter0002", "Family trust election, revocation or variation (pre 2021)"));
        pairs.add(new Pair<String, String>("fter0003", "Family trust election, revocation or variation"));

        // The observable list copies the pairs in order, so the position of each entry above is
        // the position it takes in the combo.
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(
                pairs);

        // The inherited setItems installs this list in one call.
        setItems(ol);
    }
}
