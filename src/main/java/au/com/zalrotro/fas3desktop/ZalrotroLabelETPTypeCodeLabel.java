/*
 * Shows a one-letter code with its description as the text of a label, and keeps the bare code in
 * an observable property that serves as the element's value.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.HashMap;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;

public class ZalrotroLabelETPTypeCodeLabel extends ZalrotroLabelLabel {

	/**
	 * Holds the code only while it is a known one; listeners added through addTextChangeListener
	 * watch this property, not the displayed text.
	 */
	private SimpleStringProperty codeValue = new SimpleStringProperty();
	private HashMap<String,String> codes = new HashMap<>();
	public ZalrotroLabelETPTypeCodeLabel() throws Exception {
		super();
    	codes.put("B", "B - Split ETP type N");
    	codes.put("D", "D - Dependant");
    	codes.put("N", "N - Non-dependant");
    	codes.put("O", "O - Other reason");
    	codes.put("P", "P - Split ETP type O");
    	codes.put("R", "R - Redundancy");
    	codes.put("S", "S - Split ETP type R");
    	codes.put("T", "T - Trustee of deceased estate");
	}


	@Override
	public String getZalrotroElementValue() {

		return codeValue.get();
	}

	@Override
	public void setZalrotroElementValue(String zalrotroElementValue) {
		// A non-null immutable value locks the label, so the call does nothing.
		String im= getZalrotroElementImmutableValue();

		if (im!=null)
			return;

		// A known code such as "R" shows "R - Redundancy" and stores "R"; an unmapped code, null
		// included, clears both.
		String codeName = codes.get(zalrotroElementValue);
		if ((codeName!=null) && (!codeName.isEmpty())) {
			zalrotroText.setText(codeName);
			codeValue.set(zalrotroElementValue);
		}
		else {
			codeValue.set(null);
			zalrotroText.setText(null);
		}

	}
	public void addTextChangeListener(ChangeListener changeListener) {
		codeValue.addListener(changeListener);
	}
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}
}
