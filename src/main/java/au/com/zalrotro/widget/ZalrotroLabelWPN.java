package au.com.zalrotro.widget;

import javafx.beans.value.ObservableValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Text field that accepts digits only and checks the WPN checksum.
 */
public class ZalrotroLabelWPN extends ZalrotroLabelText {

	public ZalrotroLabelWPN() throws Exception {
		super();
	}

	protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Edits other than at most nine digits are reverted.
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
		// On focus loss, text not 9 digits long is cleared. A failed checksum is flagged but kept.
		if (!newValue) {
			String textValue = getText();
			if (textValue != null && !textValue.isEmpty()) {
				if (!textValue.matches("^[0-9]{9}$")) {
					setText("");
					setErrorDisplay(null);
				} else if (!checkWPN(textValue)) {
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
		// Never clears the text. A null argument counts as focus lost.
		if (newValue == null || !newValue) {
			String textValue = getText();
			if (textValue == null || textValue.isEmpty()) {
				setErrorDisplay(null);
			} else if (!checkWPN(textValue)) {
				setErrorDisplay("error");
			} else {
				setErrorDisplay(null);
			}
		}
	}

	/**
	 * Spaces are ignored. A WPN has nine digits and the same check as a nine-digit TFN: the
	 * weighted digit sum is divisible by 11.
	 */
	public static boolean checkWPN(String value) {
		if (value == null) {
			return false;
		}
		String wpn = value.replace(" ", "");
		if (!wpn.matches("^[0-9]{9}$")) {
			return false;
		}
		return ZalrotroLabelTFN.checkTFN(wpn);
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		super.loadZalrotroXBRL(loadDoc, loadElement);
		validateFriendly(null, null, null);
	}

	@Override
	public void validateInput() throws Exception {
		String val = getZalrotroElementValue();
		if (val != null && !val.isEmpty() && !checkWPN(val)) {
			setErrorDisplay("error");
			throw new Exception("Error, the WPN is not valid");
		}
	}

}
