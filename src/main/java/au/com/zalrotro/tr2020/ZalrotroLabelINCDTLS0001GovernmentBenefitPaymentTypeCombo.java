/*
 * Lists the government benefit payment types: a blank pair, then Pension, Allowance and Special.
 * setDefaultItems hands the four pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0001GovernmentBenefitPaymentTypeCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001GovernmentBenefitPaymentTypeCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// Unlike most lists here, the key is a single word and the text expands it. For example,
		// the key "Pension" carries the text "Pension = Australian government pension or carer
		// payment".
		pl.add(new Pair("Pension"
				, "Pension = Australian government pension or carer payment"
				));
		pl.add(new Pair("Allowance"
				, "Allowance = Australian government Newstart, Youth Allowance or Austudy payment"
				));
		pl.add(new Pair("Special"
				, "Special = Australian government special payment"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
