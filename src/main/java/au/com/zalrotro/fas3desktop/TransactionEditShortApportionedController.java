/*
 * A short transaction form controller that applies one home office's apportionment to its lines.
 * The host page sets the home office identifier and rate, and each call to addTransactionLine
 * reads them when it builds a TransactionLineEditShortApportionedVBox. So values set after a line
 * is created do not reach that line. Every line built here recalculates the form totals whenever
 * it changes. allLinesHaveApportionment checks those line boxes.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public class TransactionEditShortApportionedController extends TransactionEditShortFormController {
	
	/**
	 * Starts at 0.0 until the host sets it. setApportionmentRate accepts null and stores it.
	 */
	protected Double apportionmentRate = 0.0; 
	protected String homeOfficeIdentifier;

	public void setApportionmentRate(Double rate) {
		this.apportionmentRate = rate;
	}

	public void setHomeOfficeIdentifier(String homeOfficeIdentifier) {
		this.homeOfficeIdentifier = homeOfficeIdentifier;
	}

	public String getHomeOfficeIdentifier() {
		return (this.homeOfficeIdentifier);
	}

	private void prepTransactionLineVBox(TransactionLineEditAbstractVBox tlv, TransactionLine transactionLine){
		this.transactionlinevboxes.getChildren().add(tlv);
		tlv.setAccountList(this.accountMap, this.accountIdValues);
		tlv.setProvisionList(this.provisionMap, this.provisionIdValues);
		if (transactionLine != null){
			tlv.setTransactionLine(transactionLine);
		}
	}
	
	@Override
	public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
		
		TransactionLineEditShortApportionedVBox tlv = new TransactionLineEditShortApportionedVBox();
		
		// transaction and transaction line elements
		this.transactionlinevboxes.getChildren().add(tlv);
		tlv.setAccountList(this.accountMap, this.accountIdValues);
		tlv.setProvisionList(this.provisionMap, this.provisionIdValues);
		String hoi = this.getHomeOfficeIdentifier();
		if (transactionLine != null){
			tlv.setTransactionLine(transactionLine);
			String tlHOI = transactionLine.getHomeOfficeIdentifier();
			// For example, form "H1" with line "H1" gets the identifier and rate. Form "H1" with a
			// line that has none disables the line's XBRL, as does the reverse. With "H1" against
			// "H2" neither branch runs, and the line gets no apportionment.
			if (hoi != null && tlHOI != null && hoi.equals(tlHOI)) {
				tlv.setHomeOfficeIdentifier(hoi);
				tlv.setApportionmentRate(this.apportionmentRate);
			} else if ((hoi != null && tlHOI == null) || (hoi == null && tlHOI != null)) {
				tlv.disableZalrotroXBRL();
			}
		} else {
			// A new blank line is apportioned only when the form has a home office identifier.
			if (hoi != null) {
				tlv.setHomeOfficeIdentifier(hoi);
				tlv.setApportionmentRate(this.apportionmentRate);
			}
		}

		// Recalculate totals whenever the line changes
		tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {
			@Override
			public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
				calculateTotals();
			}
		});
		
		return(tlv);
	}

	public boolean allLinesHaveApportionment(){
		// Only apportioned line boxes are checked, so other child nodes are ignored. With no lines
		// the result is true.
		for (Node n : this.transactionlinevboxes.getChildren()){
			if (n instanceof TransactionLineEditShortApportionedVBox){
				if (!((TransactionLineEditShortApportionedVBox)n).hasApportionment()) return(false);
			}
			
		}
		return(true);
	}

}
