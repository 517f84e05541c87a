/*
 * Shows a fixed code's readable name in a label while keeping the code itself as the value.
 * Subclasses register code/name pairs with addCodeValue, and setZalrotroElementValue looks the
 * code up. Listeners added through addTextChangeListener watch the stored code, not the shown
 * text.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.HashMap;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;

public abstract class ZalrotroLabelAbstractCodeLabel extends ZalrotroLabelLabel {
	
	private SimpleStringProperty codeValue = new SimpleStringProperty();
	
	private HashMap<String,String> codes = new HashMap<String,String>();
	
    public ZalrotroLabelAbstractCodeLabel() throws Exception {
    	super();
    }
    
    protected final void addCodeValue(String code, String value) {
    	codes.put(code, value);
    }
    
	public String getZalrotroElementValue() {
		return this.codeValue.get();
	}
	
	/**
	 * Unknown codes, null, and codes with an empty name clear both the text and the code. For
	 * example, after addCodeValue("a","Alpha"), setting "a" shows "Alpha" and keeps "a". Nothing
	 * changes while the immutable value is set.
	 */
	public void setZalrotroElementValue(String zalrotroElementValue) {
		String im = this.getZalrotroElementImmutableValue();

		if (im == null) {
	
			String codeName = codes.get(zalrotroElementValue);
			if (codeName == null || codeName.isEmpty()) {
				this.codeValue.set(null);
				this.zalrotroText.setText(null);
			} else {
				this.zalrotroText.setText(codeName);
				this.codeValue.set(zalrotroElementValue);
			}
			
		}
	}
    
	public void addTextChangeListener(ChangeListener changeListener) {
		this.codeValue.addListener(changeListener);             
	}		
	
    /**
     * Only stores the listener in the inherited changeListener field; it is not attached to
     * codeValue here.
     */
    public void setSingleChangeListener(
			ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}
	
}
