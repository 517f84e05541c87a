/*
 * Builds the choice list for a labelled combo of tax timing method election codes and lays the
 * combo out from its own FXML file. The constructor runs the parent setup first, then loads the
 * layout into this same object. setDefaultItems supplies a blank entry followed by elections B to
 * G.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

public class TaxReturnIDS0010TaxTimingMethodElectionsCombo extends ZalrotroLabelBlankNoYesCombo {

	public TaxReturnIDS0010TaxTimingMethodElectionsCombo() throws Exception {
		super();

		// The FXML file is looked up relative to this class's package, so it must sit beside the
		// class on the classpath.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0010TaxTimingMethodElectionsC.fxml"));
		// setRoot must be called before load so the FXML root element binds to this combo instead
		// of creating a new node; any load failure escapes through the constructor's throws
		// clause.
		fxmlLoader.setRoot(this);
		fxmlLoader.load();
	}

	@Override
	public void setDefaultItems() {
		// Both halves of every pair hold the same text, so the stored key and its label can never
		// differ for these elections.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The leading blank pair lets the field stay unanswered.
		arrayList.add(new Pair<>("", ""));
		arrayList.add(new Pair<>("B = Fair value method", "B = Fair value method"));
		arrayList.add(new Pair<>("C = Foreign exchange retranslation method - general election", "C = Foreign exchange retranslation method - general election"));
		arrayList.add(new Pair<>("D = Foreign exchange translation method - qualifying foreign exchange account(s) election", "D = Foreign exchange translation method - qualifying foreign exchange account(s) election"));
		arrayList.add(new Pair<>("E = Hedging financial arrangements method", "E = Hedging financial arrangements method"));
		arrayList.add(new Pair<>("F = Reliance on financial reports method", "F = Reliance on financial reports method"));
		arrayList.add(new Pair<>("G = No elections made", "G = No elections made"));
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
