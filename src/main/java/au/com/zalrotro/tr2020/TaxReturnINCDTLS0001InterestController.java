/*
 * Shows an interest record and links the account holder count to the two your-share amount fields.
 * initialize builds the DocumentBuilder and, when the count field is injected, attaches a listener
 * that turns the share amounts off for a single holder and on otherwise. setModel clears all
 * fields and reloads them from the given element through a new namespace-aware DOM document.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001InterestController extends ZalrotroBranchController {

	@FXML private Button deleteButton;
	
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;

	private ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001Interest;
	protected DocumentBuilder dBuilder;
	@FXML protected ZalrotroLabelZeroDecimalPositiveNumber RegulatoryDisclosures_AccountHolder_Count;
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR InterestYourShare_IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount;
	@FXML protected ZalrotroLabelTwoDecimalPositiveAmountTR InterestYourShare_Income_Interest_Gross_Amount;

	
	public TaxReturnINCDTLS0001InterestController(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		super.initialize();
		 
	      try {
	          DocumentBuilderFactory dbFactory =   DocumentBuilderFactory.newInstance();
	          dbFactory.setNamespaceAware(true);
	          dBuilder = dbFactory.newDocumentBuilder();
	      } catch (Exception e) {
	          errorDisplay.displayError(e.getMessage());
	      }

	      
	      // The guard skips the listener when the count field is not injected; the share amounts
	      // then stay enabled or disabled as loaded.
	      if (RegulatoryDisclosures_AccountHolder_Count != null) {
	    	  RegulatoryDisclosures_AccountHolder_Count.setSingleChangeListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
	
					// Only the exact string "1" disables the fields; null, an empty string or "2"
					// all take the else branch and enable them.
					if (newValue != null && newValue.equals("1")) {
						// 1 account holder
						InterestYourShare_IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.disableZalrotroXBRL();
						InterestYourShare_Income_Interest_Gross_Amount.disableZalrotroXBRL();
						
						// The values are cleared after disabling, so a single-holder record keeps
						// no share amounts; a later change away from "1" re-enables the fields but
						// does not bring back the cleared values.
						InterestYourShare_IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.setZalrotroElementValue(null);
						InterestYourShare_Income_Interest_Gross_Amount.setZalrotroElementValue(null);
					} else {
						// not a single account holder
						InterestYourShare_IncomeTax_TFNAmountsWithheldFromGrossInterest_Amount.enableZalrotroXBRL();
						InterestYourShare_Income_Interest_Gross_Amount.enableZalrotroXBRL();
					}
				}});
	      }
		
	}

	public void setModel(ZalrotroElement incdtls0001Interest) throws Exception
	{
		this.incdtls0001Interest = incdtls0001Interest;
		
		// Clearing before the load means that a null element leaves every field, including the
		// count, empty.
		clearZalrotroXBRL();
		
  	      if (incdtls0001Interest != null) {
  	    	  Document doc = dBuilder.newDocument();
  	    	incdtls0001Interest.appendToElement(doc);
  	          if (doc != null) {
  	              loadZalrotroXBRL(doc, doc.getDocumentElement());
  	          }
  	      }	
	}

   public void setSingleChangeListener(ChangeListener<String> changeListener)
   {
      this.changeListener = changeListener;
   }
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
    {
       deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

}
