package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

// Controller for editing pay slips. Manages the PAYG withholding line for SWP, adding, updating and
// removing it from the layout.
public class PaySlipEditFormController extends TransactionEditFormController {

	@FXML
	protected VBox paygwlinevboxes ;
	/**
	 * While false, line changes do not trigger calculateTotals, which lets callers make batched
	 * edits without recalculating each time.
	 */
	protected boolean doupdates = true ;
	protected	PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine ;

	public void addSWPPAYGWithholdingLine(TransactionLine tl) throws Exception {

		if (swpPAYGWithholdingLine == null) {
			swpPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox() ;
			// A null line leaves the box's current transaction line in place.
			if (tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);
			swpPAYGWithholdingLine
					.setSingleChangeListener(new ChangeListener<TransactionLine>() {
						@Override
						public void changed(ObservableValue<? extends TransactionLine> observable,
								TransactionLine oldValue, TransactionLine newValue) {
							if (doupdates) {
								calculateTotals();
							}
						}
					});

			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
			paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
		} else {
			if (tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			// JavaFX rejects adding the same node twice to one parent, so the box is added only
			// when it is not already shown.
			if(!paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
			}

			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
	}

	public void removeSWPPAYGWithholdingLine() {
		if (swpPAYGWithholdingLine == null) {
			return ;
		}
		
		// The box object is kept after removal, so a later add reuses it with its existing
		// listener and provision list.
		swpPAYGWithholdingLine.unlinkTransactionLine();
		
		if (paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
			paygwlinevboxes.getChildren().remove(swpPAYGWithholdingLine);
		}
	}

}
