/*
 * Holds the public officer declaration section and lets owning code show a statement type value in
 * its FXML-injected label.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

	public class TaxReturnIEE0004DeclarationOfPublicOfficerController extends ZalrotroBranchController {

		private ErrorDisplay errorDisplay;
		
		@FXML ZalrotroLabelLabel StatementTypeC;
		
		public TaxReturnIEE0004DeclarationOfPublicOfficerController(ErrorDisplay errorDisplay) {
			this.errorDisplay = errorDisplay;
		}
		
		public void setStatementTypeC(String value) {
			// StatementTypeC comes from FXML injection, so this needs the view loaded first.
			StatementTypeC.setZalrotroElementValue(value);
		}
}
