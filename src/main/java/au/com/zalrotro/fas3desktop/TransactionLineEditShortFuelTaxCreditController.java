/*
 * Edits a fuel tax credit line, keeping the provision amount equal to rate times the inherited
 * quantity. Editing the provision amount recomputes quantity as amount divided by rate, and
 * editing the rate recomputes the provision amount. Both listeners act only while doupdate is
 * true. setTransactionLine turns updates off, loads the amount and quantity, and derives the rate
 * from them.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelEightDecimalNumberVertical;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVertical;

import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

public class TransactionLineEditShortFuelTaxCreditController extends TransactionLineEditShortController {

	@FXML
	private ZalrotroLabelTwoDecimalNumberVertical provisionAmount;
	@FXML
	private ZalrotroLabelEightDecimalNumberVertical rate;
	
	/**
	 * Two decimals for the amount; eight for both the quantity and the rate.
	 */
	protected DecimalFormat amountFormat = new DecimalFormat("0.00");
	protected DecimalFormat quantityFormat = new DecimalFormat("0.00000000");
	
	@Override
	public void initialize() {
		super.initialize();
		
		if(provisionAmount!=null) {
			provisionAmount.setSingleChangeListener( new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, 
	                                 String oldValue, String newValue) {
					if(doupdate) {
						calculateQuantityFromAmountRate();
					}
				}
			});
		}
		
		if(rate!=null) {
			rate.setSingleChangeListener( new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, 
	                                 String oldValue, String newValue) {
					if(doupdate) {
						calculateAmountFromQuantityRate();
					}
				}
			});
		}
	}
    
    protected void setRatesVisibility(Number width) {
    	
    }
    
	/**
	 * Example: rate 0.45 and quantity 100 give 45.0, shown as "45.00". If either value is null,
	 * the provision amount is left as it is.
	 */
	public void calculateAmountFromQuantityRate() {
		Double arate = rate.getDouble();
		Double aqty = quantity.getDouble();
		if(arate!=null&&aqty!=null) {
			Double calc = arate*aqty;
			provisionAmount.setZalrotroElementValue(amountFormat.format(calc));
		}
	}
	
	/**
	 * A zero rate is skipped because Double division by 0.0 would give Infinity rather than
	 * throwing. Example: 45.00 / 0.45 gives 100, shown as "100.00000000".
	 */
	public void calculateQuantityFromAmountRate() {
		Double arate = rate.getDouble();
		Double amt = provisionAmount.getDouble();
		if(arate!=null&&amt!=null&&arate!=0.0) {
			Double calc = amt/arate;
			quantity.setZalrotroElementValue(quantityFormat.format(calc));
		}
	}
	
	@Override
	public void setTransactionLine(TransactionLine aTransactionLine) {
		super.setTransactionLine(aTransactionLine);
		doupdate = false;
		if(aTransactionLine==null) {
			provisionAmount.setZalrotroElementValue(null);
			quantity.setZalrotroElementValue(null);
			rate.setZalrotroElementValue(null);
		} else {
			provisionAmount.setZalrotroElementValue(aTransactionLine.getProvisionAmountString());
			quantity.setZalrotroElementValue(aTransactionLine.getQuantityString());
			Double amt = aTransactionLine.getProvisionAmountAsDouble();
			Double qty = aTransactionLine.getQuantityAsDouble();
			// The rate is only filled in when quantity is present and non-zero. Example: amount
			// 45, quantity 100 gives "0.45000000".
			if(amt!=null&&qty!=null&&qty!=0.0) {
				Double calc = amt/qty;
				rate.setZalrotroElementValue(quantityFormat.format(calc));
			}
		}
		doupdate = true;
	}
	
	/**
	 * Not guarded by doupdate, so while updates are on the rate listener fires and recalculates
	 * the provision amount from the current quantity.
	 */
	public void setRate(Double arate) {
		if(arate==null) {
			rate.setZalrotroElementValue(null);
			return;
		}
		rate.setZalrotroElementValue(quantityFormat.format(arate));
	}
}
