package au.com.zalrotro.widget;

import javafx.beans.value.ObservableValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Text field that accepts digits only and checks the TFN checksum.
 */
public class ZalrotroLabelTFN extends ZalrotroLabelText {

	public ZalrotroLabelTFN() throws Exception {
		super();
	}
	
    protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Edits other than at most nine digits are reverted. The listener fires only when the text
		// differs from lastValidatedValue.
		if (newValue != null && !newValue.matches("^[0-9]{0,9}$")) {
			setText(oldValue);
		} else if ((lastValidatedValue == null && newValue != null) || (lastValidatedValue != null && !lastValidatedValue.equals(newValue))) {
			lastValidatedValue = newValue;
			if (changeListener != null) {
				changeListener.changed(observable, oldValue, newValue);
			}
		}
    }

    protected void validateFinal(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
    	// On focus loss, text not 8 or 9 digits long is cleared. A failed checksum is flagged but
    	// kept.
    	if (!newValue) {	// if focus went away
            String textValue = getText();
            if (textValue != null && !textValue.isEmpty()) {
            	if (!textValue.matches("^[0-9]{8,9}$")) {
            		// Error
                    setText("");
                    setErrorDisplay(null);
                } else if (!checkTFN(textValue)) {
                    setErrorDisplay("error");
            	} else {
                    setErrorDisplay(null);
            	}
            } else {
                setErrorDisplay(null);
            }
    	}
    }
	
    protected void validateFriendly(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
    	// Unlike validateFinal, this never clears the text. A null argument counts as focus lost,
    	// which lets loadZalrotroXBRL call it with nulls.
    	if (newValue == null || !newValue) {	// if focus went away
            String textValue = getText();
            if (textValue == null || textValue.isEmpty()) {
                setErrorDisplay(null);
            } else if (!textValue.matches("^[0-9]{8,9}$")) {
        		// Error
                setErrorDisplay("error");
            } else if (!checkTFN(textValue)) {
                setErrorDisplay("error");
        	} else {
                setErrorDisplay(null);
        	}
    	}
    }

    // Weighted digit sum of a valid TFN is divisible by 11
    public static boolean checkTFN(String value) {
    	if (value.length() == 9) {
			// Example: 123456782 gives 10+14+24+16+30+18+35+16+2 = 165 = 15*11, which is valid.
			int[]sequencde = {10,7,8,4,6,3,5,2,1};
			int total = 0;
	    	for (int i=0;i<9;i++) {
	    		char ch = value.charAt(i);
	    		int digit = Character.getNumericValue(ch);	// negative when the char has no numeric value
	    		if (digit < 0) {
	    			return false;
	    		}
	    		total = total + (sequencde[i] * digit);
	    	}
	    	if ((total % 11 )== 0)  {
	    		return true;
	    	}
    	} else if (value.length() == 8) {
			int[]sequencde = {10,7,8,4,6,3,5,1};
			int total = 0;
	    	for (int i=0;i<8;i++) {
	    		char ch = value.charAt(i);
	    		int digit = Character.getNumericValue(ch);	// negative when the char has no numeric value
	    		if (digit < 0) {
	    			return false;
	    		}
	    		total = total + (sequencde[i] * digit);
	    	}
	    	if ((total % 11 )== 0)  {
	    		return true;
	    	}
    	}
		return false;
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		super.loadZalrotroXBRL(loadDoc, loadElement);
		// lets call validate focus lost to ensure the error display is correct
		validateFriendly(null,null,null);
	}

	@Override
	public void validateInput() throws Exception {
		String val = getZalrotroElementValue();
		// Any length other than 8 or 9 also fails, because checkTFN then returns false.
		if (val != null && !val.isEmpty() && !checkTFN(val)) {
			throw new Exception("Error, the TFN is not valid");
		}
	}

}
