package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.util.Pair;

/**
 * Business message status choices: the roles the message list sorts messages by. The first value
 * of each pair is the stored code, the second the label shown.
 */
public class ZalrotroLabelMessageStatusCombo extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelMessageStatusCombo() throws Exception {
		super();
	}

	@Override
	public ArrayList<Pair<String,String>> getDefaultItemsArrayList() {
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		pairs.add(new Pair<String,String>("",""));
		pairs.add(new Pair<String,String>("accountant","Accountant"));
		pairs.add(new Pair<String,String>("client","Client"));
		pairs.add(new Pair<String,String>("support","Support"));
		pairs.add(new Pair<String,String>("reviewer","Reviewer"));
		pairs.add(new Pair<String,String>("closed","Closed"));
		return pairs;
	}
}
