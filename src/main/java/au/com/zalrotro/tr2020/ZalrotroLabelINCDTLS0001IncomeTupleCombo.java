/*
 * Lists the payment summary kinds for INCDTLS0001 income entries: a blank pair, then seven kinds.
 * setDefaultItems passes the eight pairs to setItems as an observable list.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelINCDTLS0001IncomeTupleCombo extends ZalrotroLabelBlankNoYesCombo {
	
	public ZalrotroLabelINCDTLS0001IncomeTupleCombo() throws Exception {
		super(); }
	
	@Override
	public void setDefaultItems() {
		ArrayList<Pair<String, String>> pl = new ArrayList<Pair<String, String>>();
		pl.add(new Pair(""
				, ""
				));
		// Keys are run-together words such as "SalaryOrWages", while the text is a readable label
		// such as "Salary or wages payment summary". Because the two halves differ, a comparison
		// against one half will not match the other.
		pl.add(new Pair("SalaryOrWages"
				, "Salary or wages payment summary"
				));
		pl.add(new Pair("ForeignEmployment"
				, "Foreign employment income payment summary"
				));
		pl.add(new Pair("EmploymentTerminationPayment"
				, "Employment termination payment (ETP) summary"
				));
		pl.add(new Pair("AnnuitiesAndSuperannuation"
				, "Australian superannuation income stream payment summary"
				));
		pl.add(new Pair("AustralianAnnuities"
				, "Australian annuities payment summary"
				));
		pl.add(new Pair("SuperannuationLumpSumPayment"
				, "Australian superannuation lump sum (SLS) payments"
				));
		pl.add(new Pair("AttributedPersonalServicesIncome"
				, "Attributed personal services (Attributed PSI) payments"
				));
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pl);
		this.setItems(ol);
	}

}
