/*
 * JavaFX controller for editing one transaction line: account, provision, amount, quantity, rate,
 * a start/end time widget and comments. Listeners installed in initialize keep amount, quantity
 * and rate consistent, choosing which one to recompute from the two fields the user focused most
 * recently, then refresh the provision amount and notify the single TransactionLine listener.
 * Choosing an account fills in its default provision and a rate, taken from the account itself or
 * from normalRate times a multiplier. setTransactionLine loads a line into the widgets with the
 * doupdate flag off, and buildZalrotroXBRL writes the widget values back into that line, or a new
 * one, and appends it to an XML element. The basChanged, tparChanged and superContributionChanged
 * checks compare the widget values with the stored line.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocompleteVertical;
import au.com.zalrotro.widget.ZalrotroLabelEightDecimalNumberVerticalAbstract;
import au.com.zalrotro.widget.ZalrotroLabelEightDecimalPositiveNumberVertical;
import au.com.zalrotro.widget.ZalrotroLabelLabelVertical;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVertical;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalNumberVerticalAbstract;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionLineEditController extends ZalrotroBranchController
{
	/**
	 * Created once in initialize; buildZalrotroXBRL makes a new document from dBuilder on every
	 * call, so it relies on initialize having run.
	 */
	protected DocumentBuilderFactory dbFactory=null;
	protected DocumentBuilder dBuilder=null;

	@FXML
	protected CheckBox select;
    
    @FXML
    protected FlowPane transactionfp;

	@FXML
    protected Label error_message;
    
    @FXML
    protected ZalrotroLabelComboAutocompleteVertical provision;
    
    @FXML
    protected ZalrotroLabelComboAutocompleteVertical account;
         
    @FXML
    protected HBox quantityRateHBox;   
    
    @FXML
    protected ZalrotroLabelEightDecimalPositiveNumberVertical transactionLineRate;
    
    @FXML
	protected ZalrotroLabelEightDecimalNumberVerticalAbstract quantity;
    
    @FXML
    protected ZalrotroLabelTwoDecimalNumberVertical amount;
    
    @FXML
    protected ZalrotroLabelTwoDecimalNumberVerticalAbstract provisionAmount;

	@FXML
	protected ZalrotroLabelEightDecimalNumberVerticalAbstract provisionQuantity;    

    @FXML
    protected ZalrotroStartEndDateTimeHorizontal startEndDateTime;    
    
    @FXML
    protected ZalrotroLabelTextAreaVertical lineComment;

    @FXML
    protected ZalrotroLabelLabelVertical invoiceComment;    
    
    @FXML
    protected HBox amountsection;
	
	/**
	 * Cached rate. When non-null, calculateRateQuantityFromAmount and
	 * calculateAmountRateFromQuantity use it instead of parsing the rate field. It is reset to
	 * null whenever a rate comes from an account or a new line is loaded, so the next calculation
	 * reads the field again.
	 */
	protected Double lastTransactionLineRate = null;

	/**
	 * The line being edited. It is null until setTransactionLine is called or one of the setters
	 * below creates it lazily, and it is cleared again by unlinkTransactionLine.
	 */
	protected TransactionLine transactionLine = null;
	protected ImportData importData = null;
	private String activityStatementNumber = null;
	private ChangeListener<TransactionLine> changeListener = null;

	/**
	 * Keyed by the identifier stored as the key of the combo box pairs; filled by setAccountList
	 * and setProvisionList.
	 */
	protected Map<String, Transaction> accountMap;
	protected Map<String, Transaction> provisionMap;

	/**
	 * Cleared by setQuantityFromSDT while it writes the quantity, so that a recalculation
	 * triggered by that write does not push the quantity back into the start/end widget it came
	 * from.
	 */
	protected boolean doSDTUpdate = true;
	
	/**
	 * The document builder is namespace aware. If creating it fails, the error is only printed and
	 * dBuilder stays null, which buildZalrotroXBRL depends on.
	 */
	@Override
	public void initialize()
	{
		
		try
		{
			dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Quantity or rate is recomputed first, then the provision amount, because the provision
		// amount is a percentage of the amount.
		if(amount!=null)
		{
			amount.setSingleChangeListener( new ChangeListener<String>()
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
				{
					if(doupdate)
					{
						calculateRateQuantityFromAmount();
						calculateProvisionAmount();
						updateListener();
					}
				}
			});
		}		
		
		// A rate change only recomputes amount or quantity here; the listener is notified through
		// the amount or quantity listeners.
		if(transactionLineRate!=null)
		{
			transactionLineRate.setSingleChangeListener( new ChangeListener<String>()
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
				{
					if(doupdate)
					{
						calculateAmountQuantityFromRate();
					}
				}
			});
		}
		
		// A quantity change recomputes amount or rate and, through
		// calculateAmountRateFromQuantity, updates the start/end widget.
		if(quantity!=null)
		{
			quantity.setSingleChangeListener( new ChangeListener<String>()
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
				{
					if(doupdate)
					{
						calculateAmountRateFromQuantity();
						updateListener();
					}				
				}
			});
		}
		
		// The provision percentage may differ, so the provision amount is recomputed from the
		// current amount.
		if(provision!=null)
		{
			provision.setSingleChangeListener( new ChangeListener<Pair<String, String>>()
			{
				@Override
				public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue)
				{
					if(doupdate)
					{
						calculateProvisionAmount();
						updateListener();
					}
				}
			});
		}
			
		if(provisionAmount!=null)
		{
			provisionAmount.setSingleChangeListener( new ChangeListener<String>()
			{
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
				{
					if(doupdate){updateListener();}
				}
			});
		}		
		
		// Finds the chosen account's Transaction by the combo key. An empty selection or a missing
		// map gives null, and both setters below then do nothing.
		if(account!=null)
		{
			account.setSingleChangeListener( new ChangeListener<Pair<String, String>>()
			{
				@Override
				public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue)
				{
					if(doupdate)
					{
						String newID = null;
						if(newValue!=null)
						{
							newID = newValue.getKey();
						}

						Transaction newAccount = null;
						if(newID!=null && !newID.isEmpty() && accountMap!=null)
						{
							newAccount = accountMap.get(newID);
						}

						// The default provision is set before the rate so that both follow the new
						// account before the listener is notified.
						setDefaultProvision(newAccount);
						setRateFromAccount(newAccount);
						updateListener();
					}
				}
			});
		}
		
		
		// The integer from the start/end widget is divided by 3600 and rounded to 8 decimals
		// before it becomes the quantity: 5400 gives 150000000 after scaling and rounding, which
		// is 1.5.
		if(startEndDateTime!=null)
		{
			startEndDateTime.setSingleChangeListener( new ChangeListener<Integer>()
			{
				@Override
				public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue)
				{
					if(newValue!=null && doupdate)
					{
						Double hoursValue = Math.round((double)newValue*100000000.0/3600.0)/100000000.0;
						
						try
						{
							// Uses the SDT variant so the quantity written here is not sent back
							// to the widget; a failure is printed and the listener is still
							// notified.
							setQuantityFromSDT(hoursValue);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						updateListener();
					}
				}
			});
		}

		
		// Both sections are forced visible and take part in layout.
		if(startEndDateTime!=null)
		{
			startEndDateTime.setManaged(true);
			startEndDateTime.setVisible(true);
		}
		
		if(quantityRateHBox!=null)
		{
			quantityRateHBox.setManaged(true);
			quantityRateHBox.setVisible(true);
		}
    }
	
	/**
	 * The two most recently focused of amount, rate and quantity. The calculate methods keep the
	 * more recent of the other two fixed and recompute the remaining one. The defaults make rate
	 * the last focus and quantity the one before it.
	 */
	private String lastFocus = "rate";
	private String secondLastFocus = "quantity";
	
	/**
	 * Shifts the history only when a different field now has focus. With last "rate" and second
	 * "quantity", focusing amount gives last "amount" and second "rate"; refocusing rate changes
	 * nothing.
	 */
	protected void updateFocusOrder()
	{
		if(amount!=null && amount.zalrotroTextIsFocused() && !lastFocus.equals("amount"))
		{
			secondLastFocus = lastFocus;
			lastFocus = "amount";
		}
		else if(transactionLineRate!=null && transactionLineRate.zalrotroTextIsFocused() && !lastFocus.equals("rate"))
		{
			secondLastFocus = lastFocus;
			lastFocus = "rate";
		}
		else if(quantity!=null && quantityIsFocused() && !lastFocus.equals("quantity"))
		{
			secondLastFocus = lastFocus;
			lastFocus = "quantity";
		}
	}
	
	/**
	 * Kept as a separate protected method so that subclasses can override how quantity focus is
	 * tested.
	 */
	protected boolean quantityIsFocused()
	{
		return quantity.zalrotroTextIsFocused();
	}
	
	/**
	 * Re-entry guard shared by the three calculate methods. If setting a field's text fires that
	 * field's listener, the nested calculate call returns at once instead of recomputing again.
	 */
	private boolean updateinprogress = false;
	/**
	 * Called when the amount changes. It keeps either the quantity or the rate, whichever the user
	 * touched more recently, and recomputes the other so that amount = quantity × rate.
	 */
	public void calculateRateQuantityFromAmount()
	{
		
		// The flag is set only after the null checks, so an early return never leaves it stuck on.
		if(updateinprogress){return;}
		
		if(		amount==null 
				|| transactionLineRate==null
				|| quantity==null)
		{
			return;
		}
		
		updateinprogress = true;

		updateFocusOrder();
		
		// Update rate or quantity depending on which field was edited most recently
		String amountString = amount.getText();
		
		// A null or unparseable text counts as 0, and the zero checks below then skip that branch.
		Double amountDouble= 0.0;
		if(amountString != null)
		{
			try
			{
				amountDouble = Double.parseDouble(amountString);
			}
			catch(Exception e)
			{
				amountDouble = 0.0;
			}
		}

				
		String quantityString = quantity.getText();
		Double quantityDouble= 0.0;
		if(quantityString != null)
		{			
			try
			{
				quantityDouble = Double.parseDouble(quantityString);
			}
			catch(Exception e)
			{
				quantityDouble = 0.0;
			}				
		}

				
		// The cached rate wins over the field text; the text is still read because the branches
		// test whether it is empty.
		Double rateDouble = lastTransactionLineRate;
		String rateString = rateString = transactionLineRate.getText();
		if(rateDouble== null)
		{
			rateDouble = 0.0;
			if(rateString != null)
			{
				try
				{
					rateDouble = Double.parseDouble(rateString);
					lastTransactionLineRate = rateDouble;
				}
				catch(Exception e)
				{
					rateDouble = 0.0;
				}		
			}
		}
		
		// 8 decimals with half-up rounding, the precision used for rate and quantity; amounts use
		// 2.
		DecimalFormat df = new DecimalFormat("#.########");
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		// Quantity was edited last, or amount right after quantity, so quantity is kept and the
		// rate is derived. Example: quantity 4 and amount 100 give rate 25.
		if(lastFocus.equals("quantity") 
				|| ( lastFocus.equals("amount") && secondLastFocus.equals("quantity") ) 
		)
		{
			// The rate is not overwritten while the user is typing in it; in that case the code
			// falls back to recomputing the quantity.
			if(quantityString != null && !quantityString.equals("") && quantityDouble != 0 && !transactionLineRate.zalrotroTextIsFocused())
			{
				// Update rate
				rateDouble = amountDouble / quantityDouble;
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);
				lastTransactionLineRate = rateDouble;

			}
			else if(rateString != null && !rateString.isEmpty() && rateDouble != 0 && !quantity.zalrotroTextIsFocused())
			{
				// Update quantity
				quantityDouble = Math.round((amountDouble/rateDouble)*100000000.0)/100000000.0; 
				// The quantity was rounded to 8 decimals above, and the rate is then re-derived
				// from that rounded value. Example: amount 100 and rate 30 give quantity
				// 3.33333333, and the rate becomes 30.00000003, so the displayed quantity × rate
				// gives back the amount.
				quantityString = df.format(quantityDouble);
				quantity.setText(quantityString);

				
				// Update rate
				rateDouble = quantityDouble != 0 ? amountDouble / quantityDouble : rateDouble;
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);
				// Records amount then rate, so the next amount change takes the rate branch and
				// keeps the rate fixed.
				lastFocus = "amount";
				secondLastFocus = "rate";

			}
		}
		else // rate edited last, or amount after rate
		{
			// Rate was edited last, or amount after rate, so the rate is kept and the quantity
			// derived. A zero or empty rate falls through to deriving the rate from the quantity.
			if(rateString != null && !rateString.isEmpty() && rateDouble != 0 && !quantity.zalrotroTextIsFocused())
			{
				// Update quantity
				quantityDouble = Math.round((amountDouble/rateDouble)*100000000.0)/100000000.0; 
				quantityString = df.format(quantityDouble);
				quantity.setText(quantityString);

				
				// Update rate
				rateDouble = quantityDouble != 0 ? amountDouble / quantityDouble : rateDouble;
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);

			}
			else if(quantityString != null && !quantityString.equals("") && quantityDouble != 0 && !transactionLineRate.zalrotroTextIsFocused())
			{
				// Update rate
				rateDouble = amountDouble / quantityDouble;
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);
				lastTransactionLineRate = rateDouble;
				// Records amount then quantity, so the next amount change keeps the quantity
				// fixed.
				lastFocus = "amount";
				secondLastFocus = "quantity";

			}
		}

		// Released only on the path that set it.
		updateinprogress = false;
	}
	
	
	/**
	 * Called when the rate changes. It keeps either quantity or amount, whichever was touched more
	 * recently, and recomputes the other.
	 */
	public void calculateAmountQuantityFromRate()
	{
		
		if(updateinprogress){return;}
		
		if(		amount==null 
				|| transactionLineRate==null
				|| quantity==null)
		{
			return;
		}
		
		updateinprogress = true;

		
		updateFocusOrder();
		
		
		// Update amount or quantity depending on which field was edited most recently
		String amountString = amount.getText();
		
		Double amountDouble= 0.0;
		if(amountString != null)
		{
			try
			{
				amountDouble = Double.parseDouble(amountString);
			}
			catch(Exception e)
			{
				amountDouble = 0.0;
			}
		}
				
		String quantityString = quantity.getText();
		Double quantityDouble= 0.0;
		if(quantityString != null)
		{			
			try
			{
				quantityDouble = Double.parseDouble(quantityString);
			}
			catch(Exception e)
			{
				quantityDouble = 0.0;
			}				
		}

		// Unlike the other two methods, this one always parses the rate field and refreshes the
		// cache, because the rate field itself is what changed.
		String rateString = transactionLineRate.getText();
		Double rateDouble = 0.0;
		if(rateString != null)
		{
			try
			{
				rateDouble = Double.parseDouble(rateString);
				lastTransactionLineRate = rateDouble;
			}
			catch(Exception e)
			{
				rateDouble = 0.0;
			}		
		}
		
		// Quantity was edited last, or rate after quantity, so the quantity is kept and the amount
		// recomputed.
		if(lastFocus.equals("quantity") 
				|| ( lastFocus.equals("rate") && secondLastFocus.equals("quantity") ) 
				)
		{
			// Update amount if quanity set
			if(quantityString != null && !quantityString.equals("") && !quantityDouble.equals(0) && !amount.zalrotroTextIsFocused())
			{
				// Example: quantity 3 and rate 25.5 give an amount of 76.5, written with at most 2
				// decimals.
				DecimalFormat df = new DecimalFormat("#.##");
				df.setRoundingMode(RoundingMode.HALF_UP);				
				amountDouble = quantityDouble * rateDouble;
				amountString = df.format(amountDouble);
				amount.setText(amountString);
	
			}
			else if(amountString != null && !amountString.equals("") && !amountDouble.equals(0) && !quantity.zalrotroTextIsFocused())
			{
				// Update quantity
				DecimalFormat df = new DecimalFormat("#.########");
				df.setRoundingMode(RoundingMode.HALF_UP);
				// A zero rate keeps the parsed quantity rather than dividing by zero.
				quantityDouble = rateDouble != 0 ? amountDouble/rateDouble : quantityDouble;
				quantityString = df.format(quantityDouble);
				quantity.setText(quantityString);
				// Records rate then amount, so a further rate change keeps the amount.
				lastFocus = "rate";
				secondLastFocus = "amount";
				
			}
		}		
		else // amount edited last, or rate after amount
		{
			// Amount was edited last, or rate after amount, so the amount is kept and the quantity
			// follows as amount / rate.
			if(amountString != null && !amountString.equals("") && !amountDouble.equals(0) && !quantity.zalrotroTextIsFocused())
			{
				// Update quantity
				DecimalFormat df = new DecimalFormat("#.########");
				df.setRoundingMode(RoundingMode.HALF_UP);
				quantityDouble = rateDouble != 0 ? amountDouble/rateDouble : quantityDouble;
				quantityString = df.format(quantityDouble);
				quantity.setText(quantityString);
			}
			else if(quantityString != null && !quantityString.equals("") && !quantityDouble.equals(0) && !amount.zalrotroTextIsFocused())
			{
				DecimalFormat df = new DecimalFormat("#.##");
				df.setRoundingMode(RoundingMode.HALF_UP);				
				amountDouble = rateDouble * quantityDouble;
				amountString = df.format(amountDouble);
				amount.setText(amountString);
				// Records rate then quantity, so a further rate change keeps the quantity.
				lastFocus = "rate";
				secondLastFocus = "quantity";
			}
		}
		
		updateinprogress = false;
	}
	
	
	/**
	 * Called when the quantity changes. It keeps either the rate or the amount and recomputes the
	 * other, then sends the quantity to the start/end widget.
	 */
	public void calculateAmountRateFromQuantity()
	{
		
		if(updateinprogress){return;}
		
		if(		amount==null 
				|| transactionLineRate==null
				|| quantity==null)
		{
			return;
		}
		
		updateinprogress = true;

		
		updateFocusOrder();
		
		// Update amount or rate depending on which field was edited most recently
		String amountString = amount.getText();
		
		Double amountDouble= 0.0;
		if(amountString != null)
		{
			try
			{
				amountDouble = Double.parseDouble(amountString);
			}
			catch(Exception e)
			{
				amountDouble = 0.0;
			}
		}
				
		String quantityString = quantity.getText();
		Double quantityDouble= 0.0;
		if(quantityString != null)
		{			
			try
			{
				quantityDouble = Double.parseDouble(quantityString);
			}
			catch(Exception e)
			{
				quantityDouble = 0.0;
			}				
		}

		
		Double rateDouble = lastTransactionLineRate;
		String rateString = transactionLineRate.getText();
		if(rateDouble==null)
		{
			rateDouble = 0.0;
			if(rateString != null)
			{
				try
				{
					rateDouble = Double.parseDouble(rateString);
					lastTransactionLineRate = rateDouble;
				}
				catch(Exception e)
				{
					rateDouble = 0.0;
				}		
			}
		}
		
		
		// Rate was edited last, or quantity after rate, so the rate is kept and the amount
		// recomputed.
		if(lastFocus.equals("rate") 
				|| ( lastFocus.equals("quantity") && secondLastFocus.equals("rate") ) 
				)
		{
			if(rateString != null && !rateString.isEmpty() && !rateDouble.equals(0) && !amount.zalrotroTextIsFocused())
			{
				DecimalFormat df = new DecimalFormat("#.##");
				df.setRoundingMode(RoundingMode.HALF_UP);				
				// The amount is rounded to cents and the rate re-derived from it. Example:
				// quantity 3 and rate 33.333 give 99.999, rounded to 100.0, and the rate becomes
				// 33.33333333.
				amountDouble = Math.round( (quantityDouble * rateDouble) * 100.0 ) / 100.0;
				amountString = df.format(amountDouble);
				amount.setText(amountString);
	
				DecimalFormat dfrate = new DecimalFormat("#.########");
				dfrate.setRoundingMode(RoundingMode.HALF_UP);
				rateDouble = quantityDouble != 0 ? amountDouble/quantityDouble : rateDouble;
				rateString = dfrate.format(rateDouble);
				transactionLineRate.setText(rateString);
			}
			else if(amountString != null && !amountString.equals("") && !amountDouble.equals(0) && quantityDouble != 0 && !transactionLineRate.zalrotroTextIsFocused())
			{
				// Update Rate
				DecimalFormat df = new DecimalFormat("#.########");
				df.setRoundingMode(RoundingMode.HALF_UP);
				rateDouble = amountDouble/quantityDouble;					
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);
				// The cache is refreshed here because the rate was derived rather than typed.
				lastTransactionLineRate = rateDouble;	
				lastFocus = "quantity";
				secondLastFocus = "amount";
			}
		}		
		else // amount edited last, or quantity after amount
		{
			// Update rate if quantity set
			if(amountString != null && !amountString.equals("") && !amountDouble.equals(0) && !transactionLineRate.zalrotroTextIsFocused())
			{
				// Amount was edited last, or quantity after amount, so the amount is kept and rate
				// = amount / quantity; a zero quantity keeps the old rate.
				DecimalFormat df = new DecimalFormat("#.########");
				df.setRoundingMode(RoundingMode.HALF_UP);
				rateDouble = quantityDouble != 0 ? amountDouble/quantityDouble : rateDouble;
				rateString = df.format(rateDouble);
				transactionLineRate.setText(rateString);
				lastTransactionLineRate = rateDouble;				
			}
			else if(rateString != null && !rateString.isEmpty()	&&	!rateDouble.equals(0) && !amount.zalrotroTextIsFocused())
			{
				// Update amount
				DecimalFormat df = new DecimalFormat("#.##");
				df.setRoundingMode(RoundingMode.HALF_UP);
				amountDouble =  Math.round( (quantityDouble * rateDouble) * 100.0 ) / 100.0;
				amountString = df.format(amountDouble);
				amount.setText(amountString);
	
				DecimalFormat dfrate = new DecimalFormat("#.########");
				dfrate.setRoundingMode(RoundingMode.HALF_UP);
				rateDouble = quantityDouble != 0 ? amountDouble/quantityDouble : rateDouble;
				rateString = dfrate.format(rateDouble);
				transactionLineRate.setText(rateString);
				// Records quantity then rate, so the next quantity change keeps the rate.
				lastFocus = "quantity";
				secondLastFocus = "rate";
			}
		}
		
		// This runs on every pass, including when neither branch changed anything, so the
		// start/end widget follows the parsed quantity.
		startEndDateTimeSetQuantity(quantityDouble);
		updateinprogress = false;
	}
	
	/**
	 * Skipped while setQuantityFromSDT is writing, and when the widget is absent.
	 */
	protected void startEndDateTimeSetQuantity(Double quantityDouble)
	{
		if(!doSDTUpdate || startEndDateTime==null)
		{
			return;
		}
		
		startEndDateTime.setQuantity(quantityDouble);
	}
	
	/**
	 * Sets the provision amount to amount × percentage / 100 of the chosen provision. It does
	 * nothing if no provision is chosen or the provision is not in the map given to
	 * setProvisionList.
	 */
	public void calculateProvisionAmount()
	{
		if(provisionAmount == null)
		{
			return;
		}
		
		if(amount==null)
		{
			return;
		}		
		
		String provisionIdentifier = provision.getZalrotroElementValue();
		if(  provisionIdentifier==null
			|| provisionIdentifier.isEmpty())
		{
			return;
		}
	
		Transaction transactionProvision = null;
		transactionProvision = provisionMap.get(provisionIdentifier);
		if(transactionProvision == null)
		{
			return;
		}
		
		String percentageString = transactionProvision.getProvisionPercentage();
		Double percentageDouble = 0.0;
		if(percentageString != null)
		{
			try
			{
				percentageDouble = Double.parseDouble(percentageString);
			}
			catch(Exception e)
			{
				percentageDouble = 0.0;
			}				
		}
		
		String amountString = amount.getText();
		Double amountDouble = 0.0;
		if(amountString != null)
		{
			try
			{
				amountDouble = Double.parseDouble(amountString);
			}
			catch(Exception e)
			{
				amountDouble = 0.0;
			}				
		}
		
		
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);		
		// Example: amount 110 at 10 percent gives 11, shown as "11"; an unparseable percentage
		// counts as 0.
		Double provisionAmountDouble = amountDouble * percentageDouble / 100.0;
		String provisionAmountString = df.format(provisionAmountDouble);
		provisionAmount.setText(provisionAmountString);

		
		if(provisionQuantity!=null && quantity!=null)
		{
			// A percentage of about +100 (between 99.9 and 100.1) copies the quantity, about -100
			// copies it negated, and any other percentage, such as 10, sets the provision quantity
			// to "0".
			if(percentageDouble!=null && percentageDouble > 99.9 && percentageDouble < 100.1)
			{
				provisionQuantity.setZalrotroElementValue(quantity.getZalrotroElementValue());
			}
			else if(percentageDouble!=null && percentageDouble < -99.9 && percentageDouble > -100.1)
			{
			// Negative quantity
				Double tmp = quantity.getDouble();
				if(tmp==null)
				{
					provisionQuantity.setZalrotroElementValue(null);
				}
				else
				{
					provisionQuantity.setZalrotroElementValue(""+ (-tmp));
				}
			}
			else
			{
			// Zero provision quantity
				provisionQuantity.setZalrotroElementValue("0");
			}
		}
	}
	
	/**
	 * Selects the account's default provision; an account without one leaves the current provision
	 * as it is.
	 */
	public void setDefaultProvision(Transaction accountTransaction)
	{
		if(accountTransaction==null)
		{
			return;
		}
		
		String provisionIdentifierString = accountTransaction.getAccountDefaultProvisionIdentifier();
		
		if(provisionIdentifierString == null)
		{
			return;
		}
		
		provision.setZalrotroElementValue(provisionIdentifierString);
	}
	
	/**
	 * Base rate used when an account has no rate of its own but has a normal-rate multiplier.
	 */
	private Double normalRate = null;
	/**
	 * Always stores the rate. It re-applies the account rate only when updates are enabled, the
	 * caller asks for it, and the rate field already holds a value, so an empty rate field stays
	 * empty.
	 */
	public void setNormalRate(Double normalRate, boolean doThisUpdate)
	{
		this.normalRate = normalRate;
		
		if(doupdate)
		{
			if(doThisUpdate)
			{
				String id = account.getZalrotroElementValue();
				Transaction t = null;
				if(id!=null && !id.isEmpty())
				{
					t = accountMap.get(id);
				}
				
				
				if(transactionLineRate != null)
				{
					String rate = transactionLineRate.getZalrotroElementValue();
					if(rate!=null && !rate.isEmpty())
					{
						setRateFromAccount(t);
					}
				}
			}
		}
	}
	
	/**
	 * The account's own rate takes precedence; otherwise normalRate × the account's multiplier is
	 * used if both are present. When neither gives a rate, the field is left as it is.
	 */
	public void setRateFromAccount(Transaction accountTransaction)
	{
		
		if(doupdate)
		{
			if(accountTransaction==null)
			{
				return;
			}

			String rateString = accountTransaction.getAccountRate();
			Double rate = null;
			Double multiplier = null;
			try
			{
				if(rateString != null && !rateString.isEmpty() )
				{
					rate = Double.parseDouble(rateString);
				}
				else if(normalRate!=null)
				{
					String multiplierString = accountTransaction.getAccountNormalRateMultiplier(); 
					if(multiplierString != null && !multiplierString.isEmpty() )
					{
						multiplier = Double.parseDouble(multiplierString);
						// Example: normalRate 40 and multiplier 1.5 give a rate of 60.
						rate = normalRate*multiplier;
					}
				}
			}
			catch(Exception e)
			{
				// A parse failure is printed and rate stays null, so the field and the cache stay
				// unchanged.
				e.printStackTrace();
			}
			
			if(rate != null)
			{
				if(transactionLineRate!=null)
				{
		// Round to 8 decimal places
					rate = Math.round(rate * 100000000.0)/100000000.0;
					// Rounded to 8 decimals first: 33.333333333 becomes 33.33333333.
					transactionLineRate.setZalrotroElementValue(rate.toString());
				}
				// The cache is cleared so the next calculation reads the rate just written instead
				// of an older cached value.
				lastTransactionLineRate = null;
			}
		
		}
	}
	
	/**
	 * The map is used for lookups by identifier, and the list supplies the combo items.
	 */
	public void setProvisionList(Map<String, Transaction> provisionMap, ObservableList<Pair<String,String>> provisionObservableList)
	{
		this.provisionMap=provisionMap;
		if(provision!=null)
		{
			provision.setItems(provisionObservableList);
		}
	}
	
	public void setAccountList(Map<String, Transaction> accountMap, ObservableList<Pair<String,String>> accountObservableList)
	{
		this.accountMap=accountMap;
		if(account!=null)
		{
			account.setItems(accountObservableList);
		}
	}
	
	/**
	 * Returns the amount rounded to cents, or null when the widget is absent or its text is null
	 * or unparseable.
	 */
	public Double getAmount()
	{
		if(amount == null)
		{
			return null;
		}
		
		
		String amountString = amount.getZalrotroElementValue();
		if(amountString != null)
		{
			try
			{
				Double result = Double.parseDouble(amountString);
				// Example: 12.3456 becomes 1234.56, rounds to 1235, and is returned as 12.35.
				if(result != null && ! result.equals(0.0))
				{
					result = Math.round(result * 100.0)/100.0;
				}
				return result;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;		
	}
	
	/**
	 * Unlike getAmount, the quantity is returned without rounding.
	 */
	public Double getQuantity()
	{
		if(quantity == null)
		{
			return null;
		}
		
		
		String quantityString = quantity.getZalrotroElementValue();
		if(quantityString != null)
		{
			try
			{
				return Double.parseDouble(quantityString);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;		
	}
	
	/**
	 * Throws when there is no quantity widget; otherwise writes the value rounded to 8 decimals,
	 * or null to clear it.
	 */
	public void setQuantity(Double value) throws Exception
	{
		if(quantity == null)
		{
			throw new Exception("Error, no quantity box to set value");
		}
		
		if(value==null)
		{
			quantity.setZalrotroElementValue(null);
		}
		else
		{
			value = Math.round( value * 100000000.0 ) / 100000000.0;
			quantity.setZalrotroElementValue(value.toString());
		}		
	}

	/**
	 * Same as setQuantity, but doSDTUpdate is off while the text is written so that the quantity
	 * is not echoed back into the start/end widget.
	 */
	public void setQuantityFromSDT(Double value) throws Exception
	{
		if(quantity == null)
		{
			throw new Exception("Error, no quantity box to set value");
		}
		
		if(value==null)
		{
			quantity.setZalrotroElementValue(null);
		}
		else
		{
			value = Math.round( value * 100000000.0 ) / 100000000.0;
			
			doSDTUpdate = false;
			quantity.setZalrotroElementValue(value.toString());
			doSDTUpdate = true;
		}	
	}
	

	/**
	 * Same parsing and rounding to cents as getAmount.
	 */
	public Double getProvisionAmount()
	{
		if(provisionAmount == null)
		{
			return null;
		}
		
		
		String provisionAmountString = provisionAmount.getZalrotroElementValue();
		if(provisionAmountString != null)
		{
			try
			{
				Double result = Double.parseDouble(provisionAmountString);
				if(result != null && ! result.equals(0.0))
				{
					result = Math.round(result * 100.0)/100.0;
				}
				return result;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;		
	}
	
	public Double getProvisionQuantity()
	{
		if(provisionQuantity == null)
		{
			return null;
		}
		
		return provisionQuantity.getDouble();
	}

    /**
     * Looks up the selected provision by identifier; an empty selection gives null.
     */
    public Transaction getProvisionTransaction()
    {
        if(provision == null)
        {
            return null;
        }
        String provisionIdentifier = provision.getZalrotroElementValue();

        if(  provisionIdentifier==null
                || provisionIdentifier.isEmpty() )
        {
            return null;
        }

        return provisionMap.get(provisionIdentifier);
    }

    /**
     * Returns the selected account's Transaction from the map given to setAccountList, or null if
     * none is selected.
     */
    public Transaction getAccountTransaction()
    {
        if(account == null)
        {
            return null;
        }

        String id = account.getZalrotroElementValue();
        Transaction t=null;
        if(id!=null && !id.isEmpty())
        {
            t = accountMap.get(id);
        }

        return t;
    }


    /**
     * Reads the identifier from the mapped Transaction, not from the combo text, so a selection
     * missing from the map gives null.
     */
    public String getAccountIdentifier()
	{
		Transaction at = getAccountTransaction();
		if(at == null)
		{
			return null;
		}
		return at.getAccountIdentifier();
	}

	public void setAccountIdentifier(String value) throws Exception
	{
		if(account == null)
		{
			throw new Exception("Error, cannot set account identifier, no account box");
		}
		
		account.setZalrotroElementValue(value);
	}
	
	/**
	 * The start time, end time and break time names all resolve to the single combined
	 * startEndDateTime controller; other names go to the base lookup.
	 */
	@Override
	public ZalrotroController getZalrotroControllerByNameNS(String namespace, String name)
	{
		if(name!=null)
		{
			if(name.equals("startDateTime"))
			{
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
			else if(name.equals("endDateTime"))
			{
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
			else if(name.equals("breakTime"))
			{
				return super.getZalrotroControllerByNameNS(namespace, "startEndDateTime");
			}
		}
		
		return super.getZalrotroControllerByNameNS(namespace, name);
	}
	
	/**
	 * Creates an empty line if none is loaded, so the number is kept for buildZalrotroXBRL.
	 */
	public void setActivityStatementNumber(String asNumber) throws Exception
	{
		if(transactionLine==null)
		{
			transactionLine = new TransactionLine();
		}
		transactionLine.setActivityStatementNumber(asNumber);
	}
	
	public String getActivityStatementNumber()
	{
		if(transactionLine == null)
		{
			return null;
		}
		return transactionLine.getActivityStatementNumber();
	}

	public void setTPARNumber(String tparNumber) throws Exception
	{
		if(transactionLine==null)
		{
			transactionLine = new TransactionLine();
		}
		transactionLine.setTPARNumber(tparNumber);
	}
	
	/**
	 * An empty or null identifier does not create a line, but it is still passed to an existing
	 * one.
	 */
	public void setCounterpartySuperContributionIdentifier(String cscIdentifier) throws Exception
	{
		if(transactionLine==null)
		{
			if(cscIdentifier==null || cscIdentifier.isEmpty())
			{
				return;
			}
			transactionLine = new TransactionLine();
		}
		transactionLine.setCounterpartySuperContributionIdentifier(cscIdentifier);
	}
	
	/**
	 * Null clears the import data of an existing line. A non-null value creates the line if needed
	 * and stores the document built from the import data.
	 */
	public void setImportData(ImportData importData) throws Exception
	{
		if(importData==null)
		{
			if(transactionLine==null)
			{
				return;
			}
			else
			{
				transactionLine.setImportData((Document)null);
				return;
			}
		}
		else
		{
			if(transactionLine==null)
			{
				transactionLine = new TransactionLine();
			}
			
			transactionLine.setImportData(importData.buildDocument());
		}
	}
	
	

	/**
	 * Checked by every listener installed in initialize and by the rate setters;
	 * setTransactionLine turns it off while it fills the widgets.
	 */
	protected boolean doupdate = true;
	/**
	 * Stores the line and copies its values into each widget that exists, or clears every widget
	 * when the line is null.
	 */
	protected void setTransactionLineSub(TransactionLine aTransactionLine)
	{	
		transactionLine=aTransactionLine;		
		
		if(aTransactionLine==null)
		{
			
			if(amount!=null)
			{
				amount.setZalrotroElementValue(null);
			}
			
			if(account != null)
			{
				account.setZalrotroElementValue(null);
			}
			
			if(provision != null)
			{
				provision.setZalrotroElementValue(null);
			}
			if(provisionAmount != null)
			{
				provisionAmount.setZalrotroElementValue(null);
			}

			if(provisionQuantity != null)
			{
				provisionQuantity.setZalrotroElementValue(null);
			}
			
			if(startEndDateTime!=null)
			{
				startEndDateTime.setQuantity(null);
			}
			if(quantity!=null)
			{
				quantity.setZalrotroElementValue(null);
			}
			// The rate widget is cleared along with its cache, so no rate carries over from the
			// previous line.
			transactionLineRate.setZalrotroElementValue(null);
			lastTransactionLineRate = null;
			
			if(lineComment!=null)
			{
				lineComment.setZalrotroElementValue(null);
			}
			
			if(invoiceComment!=null)
			{
				invoiceComment.setZalrotroElementValue(null);
			}
			
		}
		else
		{
			if(amount!=null)
			{
				amount.setZalrotroElementValue(aTransactionLine.getAmountString());
			}
			
			if(account != null)
			{
				Account a = aTransactionLine.getAccount();
				if(a==null)
				{
					account.setZalrotroElementValue(null);					
				}
				else
				{
					account.setZalrotroElementValue(a.getAccountIdentifier());
				}
			}
			
			if(provision != null)
			{
				Provision p = aTransactionLine.getProvision();
				if(p==null)
				{
					provision.setZalrotroElementValue(null);					
				}
				else
				{
					provision.setZalrotroElementValue(p.getProvisionIdentifier());
				}
			}
			
			if(provisionAmount != null)
			{
				provisionAmount.setZalrotroElementValue(aTransactionLine.getProvisionAmountString());
			}			
			
			if(provisionQuantity != null)
			{
				provisionQuantity.setZalrotroElementValue(aTransactionLine.getProvisionQuantityString());
			}			
			
			if(startEndDateTime!=null)
			{
				// The start/end range is set before the quantity, and then the quantity from the
				// line.
				startEndDateTime.setStartEndDateTime(aTransactionLine.getStartDateTimeAsDateTime(), aTransactionLine.getEndDateTimeAsDateTime()); // Updates start/end date time
				startEndDateTime.setQuantity(aTransactionLine.getQuantityAsDouble());
			}
			if(quantity!=null)
			{
				quantity.setZalrotroElementValue(aTransactionLine.getQuantityString());
			}
			

			
			// The stored rate is not loaded. It is cleared and then re-derived from the stored
			// amount and quantity by the call below, so amount 150 and quantity 2 show a rate of
			// 75.
			lastTransactionLineRate = null;
			if(transactionLineRate!=null)
			{
				transactionLineRate.setZalrotroElementValue(null);
			}
			
			calculateRateQuantityFromAmount();
			
			if(lineComment!=null)
			{
				lineComment.setZalrotroElementValue(aTransactionLine.getLineCommentString());
			}
			
			if(invoiceComment!=null)
			{
				String firstpart = aTransactionLine.getInvoiceCommentString();
				// Comments over 100 characters are cut to the first 97 followed by "...", exactly
				// 100 characters.
				if(firstpart != null && !firstpart.isEmpty() && firstpart.length()>100)
				{
					firstpart = firstpart.substring(0, 97)+"...";
				}
				invoiceComment.setZalrotroElementValue(firstpart);
			}
			
		}
	}
	
	public void setTransactionLine(TransactionLine aTransactionLine)
	{	
		// Updates are turned back on only if this call turned them off, so a caller that already
		// disabled them keeps them off.
		boolean changeback = false;
		if(doupdate)
		{
			doupdate = false;
			changeback = true;
		}
		
		setTransactionLineSub(aTransactionLine);
		
		// The focus history goes back to its defaults, so each loaded line starts with rate then
		// quantity.
		lastFocus = "rate";
		secondLastFocus = "quantity";
		
		if(changeback)
		{
			doupdate = true;
		}
	}
	

	/**
	 * Passes the current line, which may be null, as the new value with a null old value.
	 */
	protected void updateListener()
	{
		if(changeListener!=null)
		{
		    ObservableValue<TransactionLine> observableValue = new ReadOnlyObjectWrapper<TransactionLine>(transactionLine);
			changeListener.changed(observableValue, null, transactionLine);
		}
	}
	    
	/**
	 * Keeps one listener; a new call replaces the previous one.
	 */
	public void setSingleChangeListener(ChangeListener<TransactionLine> changeListener)
    {
		this.changeListener = changeListener;
	}
	
	
	/**
	 * False when the checkbox is absent.
	 */
	public boolean getSelectValue()
	{
		if(select==null)
		{
			return false;
		}
	    return select.isSelected();
	}
    
    /**
     * Resets the base state and the activity statement and import fields; transactionLine itself
     * is kept.
     */
    @Override
    public void clearZalrotroXBRL()
    {
    	super.clearZalrotroXBRL();
    	activityStatementNumber = null;
    	importData = null;
    }
      
    @Override
    public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
    {
    	// Always throws; a line is loaded only through setTransactionLine.
    	throw new Exception("Error, doc load into transaction line not supported use setTransactionLine");
    }
    
    /**
     * Called by buildZalrotroXBRL after the line has loaded the widget document and before it is
     * appended; here it does nothing.
     */
    protected void setTransactionLineDefaults(TransactionLine transactionLine) throws Exception
    {
    	
    }
    
    /**
     * The base class builds into a new document with no parent element, the line reads that
     * document's root, defaults are applied, and the line is appended under resultElement.
     */
    @Override
    public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception
    {
    	if(transactionLine!=null)
    	{
    		Document doc = dBuilder.newDocument();
    
    		super.buildZalrotroXBRL(doc, null);
    		
    		transactionLine.loadDocumentElement(doc, doc.getDocumentElement());
    	    setTransactionLineDefaults(transactionLine);
    		transactionLine.appendToElement(resultDoc, resultElement);
    	}
    	else
    	{
    		// With no line loaded, a temporary line is built the same way and appended; it is not
    		// stored.
    		TransactionLine tl = new TransactionLine(); 
   
    		Document doc = dBuilder.newDocument();
    		
        	super.buildZalrotroXBRL(doc, null);
        	
        	tl.loadDocumentElement(doc, doc.getDocumentElement());
    	    setTransactionLineDefaults(tl);
        	tl.appendToElement(resultDoc, resultElement);
    	}
    }
    
    /**
     * Reports whether a line on a lodged activity statement has had its provision, amount or
     * provision amount changed in the widgets. Lines with no statement number, or a number not in
     * the set, always give false.
     */
    public boolean basChanged(Set lodgedActivityStatements)
    {
         
    	if(transactionLine == null)
    	{
    		return false;
    	}
    	
		String asNumber = transactionLine.getActivityStatementNumber();
		if(asNumber == null || asNumber.isEmpty())
		{
			return false;
		}
		
		if(lodgedActivityStatements.contains(asNumber))
		{
			
			String provisionIdentifier = provision.getZalrotroElementValue();
			String trProvisionIdentifier = transactionLine.getProvisionIdentifier();
			if(provisionIdentifier!=null
			 && trProvisionIdentifier!=null 
			 && !(trProvisionIdentifier.equals(provisionIdentifier)))
			{
				return true;
			}

			// A value present on only one side, the widget or the stored line, also counts as a
			// change.
			if((provisionIdentifier==null && trProvisionIdentifier!=null) || (provisionIdentifier!=null && trProvisionIdentifier==null))
			{
				return true;
			}				
			
			
			if (amount != null)
			{
				Double amountD = amount.getDouble();
				Double trAmount = transactionLine.getAmountAsDouble();
				
				// Amounts are compared with exact Double equality.
				if(amountD!=null && trAmount!=null && !(trAmount.equals(amountD)))
				{
					return true;
				}
				
				if((amountD==null && trAmount!=null) || (amountD!=null && trAmount==null))
				{
					return true;
				}				
			}

			if (provisionAmount != null)
			{
				Double taxAmount = provisionAmount.getDouble();
				Double trTaxAmount = transactionLine.getProvisionAmountAsDouble();
				
				if(taxAmount!=null && trTaxAmount!=null && !(trTaxAmount.equals(taxAmount)))
				{
					return true;
				}
				
				if((taxAmount==null && trTaxAmount!=null) || (taxAmount!=null && trTaxAmount==null))
				{
					return true;
				}
			}
			
			
			
			return false;
		}
    	return false;
    }
    
    /**
     * Like the other overload, but when both provision identifiers are non-empty and provisionXBRL
     * is given, it compares their gross BAS classifications instead of the identifiers. Two
     * different provisions with the same classification therefore do not count as a change.
     */
    public boolean basChanged(Set lodgedActivityStatements, ZalrotroTrnXBRL provisionXBRL)
    {
         
    	if(transactionLine == null)
    	{
    		return false;
    	}
    	
		String asNumber = transactionLine.getActivityStatementNumber();
		if(asNumber == null || asNumber.isEmpty())
		{
			return false;
		}
		
		if(lodgedActivityStatements.contains(asNumber))
		{
			
			String provisionIdentifier = provision.getZalrotroElementValue();
			String trProvisionIdentifier = transactionLine.getProvisionIdentifier();
			
			String basClass = provisionIdentifier;
			String trBasClass = trProvisionIdentifier;
			
			if(provisionXBRL!=null && provisionIdentifier!=null && !provisionIdentifier.isEmpty() && trProvisionIdentifier!=null && !trProvisionIdentifier.isEmpty())
			{
				Transaction pTrn = provisionXBRL.getProvisionTransaction(provisionIdentifier);
				if(pTrn!=null)
				{
					basClass = pTrn.getProvisionGrossBASClassification();
				}
				
				Transaction trPTrn = provisionXBRL.getProvisionTransaction(trProvisionIdentifier);
				if(trPTrn!=null)
				{
					trBasClass = trPTrn.getProvisionGrossBASClassification();
				}
			}
			
			// A missing or empty classification becomes "NA", so two missing classifications
			// compare equal.
			if(basClass==null || basClass.isEmpty())
			{
				basClass="NA";
			}
			
			if(trBasClass==null || trBasClass.isEmpty())
			{
				trBasClass="NA";
			}
			
			if(!(trBasClass.equals(basClass)))
			{
				return true;
			}

			
			if (amount != null)
			{
				Double amountD = amount.getDouble();
				Double trAmount = transactionLine.getAmountAsDouble();
				
				if(amountD!=null && trAmount!=null && !(trAmount.equals(amountD)))
				{
					return true;
				}
				
				if((amountD==null && trAmount!=null) || (amountD!=null && trAmount==null))
				{
					return true;
				}				
			}

			if (provisionAmount != null)
			{
				Double taxAmount = provisionAmount.getDouble();
				Double trTaxAmount = transactionLine.getProvisionAmountAsDouble();
				
				if(taxAmount!=null && trTaxAmount!=null && !(trTaxAmount.equals(taxAmount)))
				{
					return true;
				}
				
				if((taxAmount==null && trTaxAmount!=null) || (taxAmount!=null && trTaxAmount==null))
				{
					return true;
				}
			}
			return false;
		}
    	return false;
    }

	/**
	 * Same comparison of provision, amount and provision amount as basChanged, but applied only to
	 * lines that carry a counterparty TPAR number.
	 */
	public boolean tparChanged()
    {
         
    	if(transactionLine == null)
    	{
    		return false;
    	}
    	
    	String tparNumber = transactionLine.getCounterpartyTPARNumber();
    	if(tparNumber == null || tparNumber.isEmpty())
    	{
    		return false;
    	}
		
		String provisionIdentifier = provision.getZalrotroElementValue();
		String trProvisionIdentifier = transactionLine.getProvisionIdentifier();
		if(provisionIdentifier!=null &&
			trProvisionIdentifier!=null &&
			!(trProvisionIdentifier.equals(provisionIdentifier)))
		{
			return true;
		}
		
		if((provisionIdentifier==null && trProvisionIdentifier!=null) || (provisionIdentifier!=null && trProvisionIdentifier==null))
		{
			return true;
		}	
		
		if (amount != null)
		{
			Double amountD = amount.getDouble();
			Double trAmount = transactionLine.getAmountAsDouble();
			
			if(amountD!=null && trAmount!=null && !(trAmount.equals(amountD)))
			{
				return true;
			}
			
			if((amountD==null && trAmount!=null) || (amountD!=null && trAmount==null))
			{
				return true;
			}			
		}

		if (provisionAmount != null)
		{
			Double taxAmount = provisionAmount.getDouble();
			Double trTaxAmount = transactionLine.getProvisionAmountAsDouble();
			
			if(taxAmount!=null && trTaxAmount!=null && !(trTaxAmount.equals(taxAmount)))
			{
				return true;
			}
			
			if((taxAmount==null && trTaxAmount!=null) || (taxAmount!=null && trTaxAmount==null))
			{
				return true;
			}
		}
		
		return false;
    }


	/**
	 * Same comparison again, applied only to lines that carry a counterparty super contribution
	 * identifier.
	 */
	public boolean superContributionChanged()
    {
         
    	if(transactionLine == null)
    	{
    		return false;
    	}
    	
    	String cscIdentifier = transactionLine.getCounterpartySuperContributionIdentifier();
    	if(cscIdentifier == null || cscIdentifier.isEmpty())
    	{
    		return false;
    	}
		
		String provisionIdentifier = provision.getZalrotroElementValue();
		String trProvisionIdentifier = transactionLine.getProvisionIdentifier();
		if(provisionIdentifier!=null &&
			trProvisionIdentifier!=null &&
			!(trProvisionIdentifier.equals(provisionIdentifier)))
		{
			return true;
		}
		
		if((provisionIdentifier==null && trProvisionIdentifier!=null) || (provisionIdentifier!=null && trProvisionIdentifier==null))
		{
			return true;
		}	
		
		if (amount != null)
		{
			Double amountD = amount.getDouble();
			Double trAmount = transactionLine.getAmountAsDouble();
			
			if(amountD!=null && trAmount!=null && !(trAmount.equals(amountD)))
			{
				return true;
			}
			
			if((amountD==null && trAmount!=null) || (amountD!=null && trAmount==null))
			{
				return true;
			}			
		}

		if (provisionAmount != null)
		{
			Double taxAmount = provisionAmount.getDouble();
			Double trTaxAmount = transactionLine.getProvisionAmountAsDouble();
			
			if(taxAmount!=null && trTaxAmount!=null && !(trTaxAmount.equals(taxAmount)))
			{
				return true;
			}
			
			if((taxAmount==null && trTaxAmount!=null) || (taxAmount!=null && trTaxAmount==null))
			{
				return true;
			}
		}
		
		return false;
    }
	
	
	/**
	 * True only when an account is selected; the map is not checked.
	 */
	public boolean validateAccount()
	{
		
		String ai = account.getZalrotroElementValue();
		if(ai!=null && !ai.isEmpty())
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Null when no line is loaded.
	 */
	public String getReconciliationNumber()
	{
		if(transactionLine==null)
		{
			return null;
		}
		return transactionLine.getReconciliationNumber();
	}
	
	
	/**
	 * Does nothing when no line is loaded; otherwise clears the number on the stored line.
	 */
	public void clearReconciliationNumber() throws Exception
	{
		if(transactionLine==null)
		{
			return;
		}
		transactionLine.setReconciliationNumber(null);
	}
	
	public void clearProvisionReconciliationNumber() throws Exception
	{
		if(transactionLine==null)
		{
			return;
		}
		transactionLine.setProvisionReconciliationNumber(null);
	}
	
	/**
	 * After unlinking, buildZalrotroXBRL builds a new line instead of updating this one.
	 */
	public void unlinkTransactionLine()
	{
		this.transactionLine = null;
	}


	public void setReconciliationAmountDisplayAsCredit(boolean isCredit)
	{
	}
	
}
