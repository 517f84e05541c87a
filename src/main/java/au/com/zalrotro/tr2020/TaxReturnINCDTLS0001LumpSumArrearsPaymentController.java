/*
 * Controls one lump sum in arrears payment and shows a single model element in its bound fields.
 * initialize builds a namespace-aware DocumentBuilder. setModel clears the fields and, for a
 * non-null element, writes the element into a new DOM document and loads the fields from that
 * document's root.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001LumpSumArrearsPaymentController extends ZalrotroBranchController {

	@FXML private Button deleteButton;
	
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;

	private ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001lumpsumarrearspayment;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001LumpSumArrearsPaymentController(ErrorDisplay errorDisplay)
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

	public void setModel(ZalrotroElement incdtls0001lumpsumarrearspayment) throws Exception
	{
		this.incdtls0001lumpsumarrearspayment = incdtls0001lumpsumarrearspayment;
		
		// Clearing first means a null element leaves the fields blank instead of showing old
		// values.
		clearZalrotroXBRL();
		
  	      if (incdtls0001lumpsumarrearspayment != null) {
  	    	  Document doc = dBuilder.newDocument();
  	    	incdtls0001lumpsumarrearspayment.appendToElement(doc);
  	          if (doc != null) {
  	              loadZalrotroXBRL(doc, doc.getDocumentElement());
  	          }
  	      }
	}

   /**
    * Only the latest listener is stored, and each call replaces the previous one.
    */
   public void setSingleChangeListener(ChangeListener<String> changeListener)
   {
      this.changeListener = changeListener;
   }
	/**
	 * Handlers accumulate on deleteButton, which must already be injected, so each call adds one
	 * more handler that runs on a click.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
	   deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
	

}
