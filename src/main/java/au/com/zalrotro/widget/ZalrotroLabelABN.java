package au.com.zalrotro.widget;

import javafx.beans.value.ObservableValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Text field that accepts digits only and checks the ABN checksum.
 */
public class ZalrotroLabelABN extends ZalrotroLabelText {

	public ZalrotroLabelABN() throws Exception {
		super();
	}

	protected void validateEdit(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Edits other than at most eleven digits are reverted.
		if (newValue != null && !newValue.matches("^[0-9]{0,11}$")) {
			setText(oldValue);
		} else if ((lastValidatedValue == null && newValue != null) || (lastValidatedValue != null && !lastValidatedValue.equals(newValue))) {
			lastValidatedValue = newValue;
			if (changeListener != null) {
				changeListener.changed(observable, oldValue, newValue);
			}
		}
	}

	protected void validateFinal(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		// On focus loss, text not 11 digits long is cleared. A failed checksum is flagged but kept.
		if (!newValue) {
			String textValue = getText();
			if (textValue != null && !textValue.isEmpty()) {
				if (!textValue.matches("^[0-9]{11}$")) {
					setText("");
					setErrorDisplay(null);
				} else if (!checkABN(textValue)) {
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
			} else if (!checkABN(textValue)) {
				setErrorDisplay("error");
			} else {
				setErrorDisplay(null);
			}
		}
	}

	/**
	 * Spaces are ignored. Subtract 1 from the first digit; the weighted digit sum of a valid ABN
	 * is then divisible by 89. Example: 51824753556 gives 534 = 6*89.
	 */
	public static boolean checkABN(String value) {
		if (value == null) {
			return false;
		}
		String abn = value.replace(" ", "");
		if (!abn.matches("^[0-9]{11}$")) {
			return false;
		}
		int[] weights = {10, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19};
		int total = 0;
		for (int i = 0; i < 11; i++) {
			int digit = abn.charAt(i) - '0';
			if (i == 0) {
				digit = digit - 1;
			}
			total = total + (weights[i] * digit);
		}
		return (total % 89) == 0;
	}

	@Override
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
		super.loadZalrotroXBRL(loadDoc, loadElement);
		validateFriendly(null, null, null);
	}

	@Override
	public void validateInput() throws Exception {
		String val = getZalrotroElementValue();
		if (val != null && !val.isEmpty() && !checkABN(val)) {
			setErrorDisplay("error");
			throw new Exception("Error, the ABN is not valid");
		}
	}

}
