/*
 * Shows one taxable-payment entry in a titled pane. initialize prepares a namespace-aware DOM
 * builder. setModel then writes the given element into a new document and loads that document into
 * the pane. Delete handlers are attached directly to the FXML-injected delete button.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Controller for one taxable-payment entry. It is filled by writing a ZalrotroElement into a DOM
 * document and loading it back.
 */
public class TaxReturnINCDTLS0007TaxablePaymentController extends ZalrotroTitledPaneController {
    
	@FXML
    private Button deleteButton;
    
    /**
     * Holds at most one listener; each call to setSingleChangeListener replaces the previous one.
     */
    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    
    /**
     * The element last passed to setModel, which may be null.
     */
    protected ZalrotroElement incdtls0007TaxablePayment;
  
    /**
     * Receives the message of any failure while the document builder is being created.
     */
    private ErrorDisplay errorDisplay;

    /**
     * Created in initialize and reused by every setModel call; it stays null if creation failed.
     */
    private DocumentBuilder docBuilder;
    
	// Constructor //
    
	public TaxReturnINCDTLS0007TaxablePaymentController(ErrorDisplay errorDisplay) {
		super();
		this.errorDisplay = errorDisplay;
	}

    // Initialisation //
    
    @Override
    public void initialize() {
        super.initialize();
   	   	try {
    	   	   DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	   	   // Namespace awareness keeps the namespace URIs of the element names the model
    	   	   // writes.
    	   	   dbFactory.setNamespaceAware(true);
    	   	   docBuilder = dbFactory.newDocumentBuilder();
   	   	} catch (Exception e) {
   	   		errorDisplay.displayError(e.getMessage());
   	   	}
    }

    public void setModel(ZalrotroElement incdtls0007TaxablePayment) throws Exception {

    		this.incdtls0007TaxablePayment = incdtls0007TaxablePayment;
    		
    		// Clearing happens before the null check, so setModel(null) leaves the pane empty.
    		clearZalrotroXBRL();
    		if (incdtls0007TaxablePayment != null) {
                Document doc = docBuilder.newDocument();
                // The element writes itself into the empty document; its document element is then
                // handed to the loader.
                incdtls0007TaxablePayment.appendToElement(doc);
                if (doc != null) {
                		loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
    		}
    }
        
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}
	
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		// Handlers accumulate, so each call adds another one. deleteButton must already be
		// injected by FXML loading.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
		
}
