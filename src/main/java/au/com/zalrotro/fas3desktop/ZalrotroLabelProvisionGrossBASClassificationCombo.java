/*
 * Supplies the 34 fixed key/label pairs for a provision gross BAS classification combo. The
 * widget's getDefaultItemsArrayList override returns the static builder's output, so code holding
 * no widget reads the same entries in the same order. Each call builds a new list in the order
 * shown, with "NA" at index 0 and no empty entry, unlike the combos that begin with a blank pair.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

public class ZalrotroLabelProvisionGrossBASClassificationCombo extends ZalrotroLabelBlankNoYesCombo {

    /**
     * Does nothing beyond the superclass constructor, whose declared Exception passes straight
     * through.
     */
    public ZalrotroLabelProvisionGrossBASClassificationCombo() throws Exception {
        super();
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultItemsArrayList() {
        return getDefaultItemsArrayListStatic();
    }

    public static ArrayList<Pair<String, String>> getDefaultItemsArrayListStatic() {

        // The entries run in blocks: sales kinds, purchase kinds, wages and withholding, amounts
        // paid to or received from the ATO, the wine, luxury car and fuel tax entries, and last
        // the deferred import-duty GST liability.
        ArrayList<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        l.add( new Pair<String, String>("NA","Not applicable"));
        l.add( new Pair<String, String>("GST_Taxable_Sales","GST taxable sales"));
        l.add( new Pair<String, String>("Export_Sales","Export sales"));
        l.add( new Pair<String, String>("GST_Free_Sales","GST free sales"));
        l.add( new Pair<String, String>("Input_Taxed_Sales","Input taxed sales"));
        l.add( new Pair<String, String>("Sales_Adjustments","Sales adjustments"));
        l.add( new Pair<String, String>("Capital_Purchases","Capital purchases"));
        l.add( new Pair<String, String>("Non_Capital_Purchases","Non capital purchases"));
        l.add( new Pair<String, String>("Purchases_for_Input_Taxed_Sales","Purchases for input taxed sales"));
        l.add( new Pair<String, String>("Purchases_for_Input_Taxed_Sales_Capital","Purchases for input taxed sales capital"));
        l.add( new Pair<String, String>("GST_Free_Purchases","GST free purchases"));
        l.add( new Pair<String, String>("GST_Free_Purchases_Capital","GST free purchases capital"));
        l.add( new Pair<String, String>("Purchase_Adjustments","Purchase adjustments"));
        l.add( new Pair<String, String>("Salaries_and_Wages","Salaries and wages"));
        l.add( new Pair<String, String>("PAYG_Withholding_Payable","PAYG withholding payable"));
        l.add( new Pair<String, String>("No_ABN_Withholding","No ABN withholding"));
        l.add( new Pair<String, String>("Other_PAYG_Withholding","Other PAYG withholding"));
        l.add( new Pair<String, String>("GST_Paid_to_ATO","GST paid to ATO"));
        l.add( new Pair<String, String>("GST_Received_from_ATO","GST received from ATO"));
        l.add( new Pair<String, String>("PAYG_Withheld_Paid_to_ATO","PAYG withheld paid to ATO"));
        l.add( new Pair<String, String>("PAYG_Instalment_Accrued","PAYG instalment accrued"));
        l.add( new Pair<String, String>("PAYG_Instalment_Paid_to_ATO","PAYG instalment paid to ATO"));
        l.add( new Pair<String, String>("Wine_Equalisation_Tax_Claimable_Credits","Wine equalisation tax claimable credits"));
        l.add( new Pair<String, String>("Wine_Equalisation_Tax_Liability","Wine equalisation tax liability"));
        // This key drops the word "Tax" that its two neighbours carry, so a match on the prefix
        // "Wine_Equalisation_Tax_" finds only the first two of the three wine entries.
        l.add( new Pair<String, String>("Wine_Equalisation_Paid_to_ATO","Wine equalisation paid to ATO"));
        l.add( new Pair<String, String>("Luxury_Car_Tax_Claimable_Credits","Luxury car tax claimable credits"));
        l.add( new Pair<String, String>("Luxury_Car_Tax_Liability","Luxury car tax liability"));
        l.add( new Pair<String, String>("Luxury_Car_Tax_Paid_to_ATO","Luxury car tax paid to ATO"));
        // The four fuel entries form two pairs. Keys ending in "_Tax_Amount" carry labels marked
        // recommended, and the two keys without that suffix carry labels that point to the other
        // option. Each pair is in claimable-then-overclaimed order.
        l.add( new Pair<String, String>("Fuel_Tax_Claimable_Credits_Tax_Amount","Fuel tax claimable credits - tax amount (recommended)"));
        l.add( new Pair<String, String>("Fuel_Tax_Overclaimed_Credits_Tax_Amount","Fuel tax overclaimed credits - tax amount (recommended)"));
        l.add( new Pair<String, String>("Fuel_Tax_Claimable_Credits","Fuel tax claimable credits (use other FTC option)"));
        l.add( new Pair<String, String>("Fuel_Tax_Overclaimed_Credits","Fuel tax overclaimed credits (use other FTC option)"));
        l.add( new Pair<String, String>("Fuel_Tax_Credits_Refunded_from_ATO","Fuel tax credits refunded from ATO"));
        l.add( new Pair<String, String>("GST_Deferred_Liability_On_Import_Duty","GST deferred liability on import duty"));

        // No key appears twice among the 34 entries, so turning the list into a map by key would
        // keep every entry.
        return l;
    }


}
