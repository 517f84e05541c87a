/*
 * Controls a superannuation lump sum payment section that shows a single model element and has no
 * repeatable sub-panes. initialize builds the namespace-aware DocumentBuilder that setModel needs.
 * setModel clears the bound fields, writes a non-null element into a new DOM document, loads the
 * fields from that document's root and then expands the title panes.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController extends ZalrotroBranchController {

	@FXML private Button deleteButton;
	
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;

	private NumberFormat format2dp = new DecimalFormat("#0.00");

	private ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001SuperannuationLumpSumPayment;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPaymentController(ErrorDisplay errorDisplay)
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
	}

	public void setModel(ZalrotroElement incdtls0001SuperannuationLumpSumPayment) throws Exception
	{
		this.incdtls0001SuperannuationLumpSumPayment = incdtls0001SuperannuationLumpSumPayment;
		
		// Clearing comes first, so a null model leaves the fields empty instead of showing the
		// previous element's values.
		clearZalrotroXBRL();
		
  	      if (incdtls0001SuperannuationLumpSumPayment != null) {
  	    	  Document doc = dBuilder.newDocument();
  	    	  incdtls0001SuperannuationLumpSumPayment.appendToElement(doc);
  	          if (doc != null) {
  	              loadZalrotroXBRL(doc, doc.getDocumentElement());
  	          }
  	      }

  	      expandTitlePanes();
	}

   /**
    * Only the latest listener is kept, and each call overwrites the last one.
    */
   public void setSingleChangeListener(ChangeListener<String> changeListener)
   {
      this.changeListener = changeListener;
   }
    /**
     * Every call adds another handler rather than replacing one, so repeated calls make all of the
     * handlers run on a single click.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
    {
       deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
    
	/**
	 * Null counts as absent: (null, 4.0) gives 4.0, (4.0, null) gives 4.0, and both null give
	 * null.
	 */
	public Double addDouble(Double d1, Double d2)
	{
		if (d1 == null) {
			return d2;
		} else if (d2 == null) {
			return d1;
		}
		return d1 + d2;
	}
	

}
