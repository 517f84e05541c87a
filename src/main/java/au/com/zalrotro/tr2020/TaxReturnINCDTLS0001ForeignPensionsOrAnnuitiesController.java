/*
 * JavaFX controller for a pane that edits one foreign pensions or annuities element and a list of
 * child lump-sum-arrears-payment boxes, at most five of which can be added. setModel stores the
 * element, empties the child list and its counter, and copies the element into a new
 * namespace-aware DOM document to load the inherited XBRL fields. It then builds one child box per
 * matching child element. initialize must run before setModel, because setModel uses the
 * DocumentBuilder that initialize creates.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController extends ZalrotroTitledPaneController {

	@FXML
	private Button deleteButton;
	
	@FXML
	protected VBox fpaLumpSumArrearsPayment;
	
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;
	
	private ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001ForeignPensionsOrAnnuities;
	
	protected DocumentBuilder dBuilder;
	
	public TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesController(ErrorDisplay errorDisplay) {
		super();
		this.errorDisplay = errorDisplay;
    }	
	
	public void initialize() {
    	super.initialize();
    	        
        try {
	    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    	dbFactory.setNamespaceAware(true);
	        // If the builder cannot be created, the error is only displayed and dBuilder is left
	        // unset.
	        dBuilder = dbFactory.newDocumentBuilder(); 
        }
        catch (Exception e) {
        	errorDisplay.displayError(e.getMessage());
        }               
    }
			
	public void setModel(ZalrotroElement incdtls0001ForeignPensionsOrAnnuities) throws Exception {
		
		this.incdtls0001ForeignPensionsOrAnnuities = incdtls0001ForeignPensionsOrAnnuities;
		
		// Remove all pension/annuity lump sum in arrears payments
		fpaLumpSumArrearsPayment.getChildren().clear();
		// The counter tracks how many boxes are shown, so it is reset together with the cleared
		// children; the cap in addFPALumpSumArrearsPayment reads it.
		count_FPALumpSumArrearsPayment=0;
			
		clearZalrotroXBRL();
		
   		if (incdtls0001ForeignPensionsOrAnnuities!=null) {
   			Document doc = dBuilder.newDocument();
			// Writes the model into the empty document, whose root element then feeds
			// loadZalrotroXBRL.
			this.incdtls0001ForeignPensionsOrAnnuities.appendToElement(doc);
        	if (doc != null)
        		loadZalrotroXBRL(doc, doc.getDocumentElement());
        	
   			List<ZalrotroElement> ges = incdtls0001ForeignPensionsOrAnnuities.getChildElementSet("FPALumpSumArrearsPayment");
    		for (ZalrotroElement ge : ges) {
    			// Children are added in the order getChildElementSet returns them.
    			TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox sw = addFPALumpSumArrearsPayment();
    			sw.setModel(ge);
    		}
   		}
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}
	
	/**
	 * Adds the handler rather than replacing one, so each call attaches another handler to the
	 * same button.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
	
	protected int count_FPALumpSumArrearsPayment=0;
	
	@FXML
	protected TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox addFPALumpSumArrearsPayment() {
		try {
			// Counts 0 to 4 pass, so the fifth box is allowed; at count 5 the exception is caught
			// below, its message is displayed, and null is returned.
			if (count_FPALumpSumArrearsPayment>4)
				throw new Exception("Maximum 5 foreign pensions or annuities lump sum in arrears payment");
			final TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox sw = new TaxReturnINCDTLS0001FPALumpSumArrearsPaymentVBox(errorDisplay);
			sw.getZalrotroController().initialize();
			
			// Removes this exact box and decrements the counter, keeping the count equal to the
			// number of boxes shown.
			sw.addDeleteListener(new EventHandler<ActionEvent> () {
				public void handle(ActionEvent actionEvent) {
					fpaLumpSumArrearsPayment.getChildren().remove(sw);
					count_FPALumpSumArrearsPayment--;
				}
			});
			
			fpaLumpSumArrearsPayment.getChildren().add(sw);
			count_FPALumpSumArrearsPayment++;
			return sw;
		}
		catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}	
}
