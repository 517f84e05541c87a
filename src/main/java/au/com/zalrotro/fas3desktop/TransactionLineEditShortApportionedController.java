/*
 * Edits a transaction line whose amount comes from a full amount and an apportionment method.
 * Listeners on both widgets call calculateAmountFromFullAmount, but only while the inherited
 * doupdate flag is true. setTransactionLine clears that flag while it loads the stored full amount
 * and method, so loading a line does not recalculate its amount. The rate used for apportioned
 * lines is supplied from outside through setApportionmentRate. The home office identifier set on
 * this controller is written onto lines through setTransactionLineDefaults.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVertical;

import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.util.Pair;

public class TransactionLineEditShortApportionedController extends TransactionLineEditShortController {

	@FXML
	private ZalrotroLabelTwoDecimalNumberVertical fullAmount;

	@FXML
	private ZalrotroLabelApportionmentMethodComboVertical apportionmentMethod;
	
	/**
	 * Starts at 0.00, so an "apportioned" line computes an amount of 0.00 until
	 * setApportionmentRate is called.
	 */
	protected Double apportionmentRate = 0.00;
	protected String homeOfficeIdentifier;
	
	protected DecimalFormat numberFormat = new DecimalFormat("0.00");
	
	@Override
	public void initialize() {
		super.initialize();

		if(fullAmount!=null) {
			fullAmount.setSingleChangeListener( new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, 
						String oldValue, String newValue) {
					if(doupdate) {
						calculateAmountFromFullAmount();
					}
				}
			});
		}
		
		if(apportionmentMethod!=null) {
			apportionmentMethod.setSingleChangeListener( new ChangeListener<Pair<String,String>>() {
				@Override
				public void changed(ObservableValue<? extends Pair<String,String>> observable, 
						Pair<String,String> oldValue, Pair<String,String> newValue) {
					if(doupdate) {
						calculateAmountFromFullAmount();
					}
				}
			});
		}
	}
	
	public void setApportionmentRate(Double rate) {
		apportionmentRate = rate;
	}
	
	@Override
	protected void setTransactionLineDefaults(TransactionLine transactionLine) throws Exception {
		transactionLine.setHomeOfficeIdentifier(homeOfficeIdentifier);
	}
	protected void setHomeOfficeIdentifier(String homeOfficeIdentifier) {
		this.homeOfficeIdentifier = homeOfficeIdentifier;
	}
	
	@Override
	public void calculateRateQuantityFromAmount() {
		super.calculateRateQuantityFromAmount();
	}
	
	/**
	 * With a null full amount, or a method other than "direct" or "apportioned" (including null),
	 * the amount field is left unchanged. Example: full amount 200.00 at rate 0.25 with
	 * "apportioned" gives 200.0 × 0.25 = 50.0, shown as "50.00". "direct" uses Double.toString
	 * instead of numberFormat, so 200.00 is shown as "200.0".
	 */
	public void calculateAmountFromFullAmount() {
		Double fullAmountValue = fullAmount.getDouble();
		if(fullAmountValue!=null) {
			String method = apportionmentMethod.getZalrotroElementValue();
			if(method!=null&&method.equals("direct")) {
				amount.setZalrotroElementValue(fullAmountValue.toString());
			} else
			if(method!=null&&method.equals("apportioned")) {
				Double calc = fullAmountValue*apportionmentRate;
				amount.setZalrotroElementValue(numberFormat.format(calc));
			}
		}
	}
	
	@Override
	public void setTransactionLine(TransactionLine aTransactionLine) {
		super.setTransactionLine(aTransactionLine);
		// The setters below fire the change listeners, so updates stay off until both widgets hold
		// the line's values.
		doupdate = false;
		if(aTransactionLine==null) {
			fullAmount.setZalrotroElementValue(null);
			apportionmentMethod.setZalrotroElementValue(null);
		} else {
			fullAmount.setZalrotroElementValue(aTransactionLine.getFullAmountString());
			apportionmentMethod.setZalrotroElementValue(aTransactionLine.getApportionmentMethodString());
		}
		doupdate = true;
	}

	// true only when method, full amount and amount are all filled in
	public boolean hasApportionment() {
		String methodValue = apportionmentMethod.getZalrotroElementValue();
		if(methodValue==null||methodValue.isEmpty()) {
			return false;
		}
		String fullAmountText = fullAmount.getZalrotroElementValue();
		if(fullAmountText==null||fullAmountText.isEmpty()) {
			return false;
		}
		String amountText = amount.getZalrotroElementValue();
		if(amountText==null||amountText.isEmpty()) {
			return false;
		}
		return true;
	}
}
