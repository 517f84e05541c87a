/*
 * Extends the gross and tax withheld controller with a third label for foreign withholding, so one
 * controller drives all three amounts.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003PaymentToForeignResidentController extends PEE0003GrossTaxController {

	@FXML
	protected ZalrotroLabelLabel ForeignWithholdingA;

	
	public void setForeignWithholdingA(String value) {
		ForeignWithholdingA.setZalrotroElementValue(value);
	}
	
}
