/*
 * Controls a trustee or partner panel that owns a VBox of nested non-resident part-period panels.
 * initialize creates a namespace-aware DOM builder, and setModel depends on it, so initialize must
 * run first. setModel empties the list, loads this panel's own fields from the model's XML, then
 * adds one child panel per NonResidentPartPeriodDetails element and loads that child from a
 * document built from its element alone. A counter tracks the children, limiting them to four, and
 * each child's delete handler removes it and frees a slot.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IEE0004TrusteeOrPartner;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnIEE0004TrusteeOrPartnerController extends ZalrotroBranchController {
	
	@FXML
	private VBox perioddetailtrusteeorpartnervbox;
	/**
	 * Number of child panels currently in the VBox; kept in step by add, delete and setModel.
	 */
	private int perioddetailtrusteeorpartnercount = 0;

	private DocumentBuilder dBuilder;

	private ErrorDisplay errorDisplay;

	@FXML
	private Button deleteButton;

	/**
	 * @param errorDisplay
	 */
	public TaxReturnIEE0004TrusteeOrPartnerController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true); // never forget this!
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			// If the builder cannot be created, dBuilder stays null and a later setModel with a
			// non-null model fails when it calls newDocument.
			e.printStackTrace();
		}
	}

	/**
	 * @param fc
	 * @throws Exception 
	 */
	public void setModel(IEE0004TrusteeOrPartner fc) throws Exception {
		perioddetailtrusteeorpartnervbox.getChildren().clear();
		// The counter is reset together with the clear, so the four-panel limit applies afresh to
		// the newly loaded elements.
		perioddetailtrusteeorpartnercount = 0;
		if (fc != null) {
    	Document doc = dBuilder.newDocument();
			fc.appendToElement(doc);
	    loadZalrotroXBRL(doc, doc.getDocumentElement());
			// Each child element is given its own new document, so child loads never share nodes
			// with the parent document or with each other.
			List<ZalrotroElement> ges = fc.getChildElementSet("NonResidentPartPeriodDetails");
			for (ZalrotroElement ge : ges) {
				TaxReturnIEE0004NonResidentPartPeriodDetails sw = addTaxReturnIEE0004NonResidentPartPeriodDetails();
				// no panel is added once the limit is reached or creation fails
				if (sw == null) {
					continue;
				}
    		doc = dBuilder.newDocument();
				ge.appendToElement(doc);
		    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
	}
	
	/**
	 * @return
	 */
	@FXML
	private TaxReturnIEE0004NonResidentPartPeriodDetails addTaxReturnIEE0004NonResidentPartPeriodDetails() {
		// Worked example: counts 0 to 3 pass, so the fourth call raises the count to 4 and the
		// fifth call returns null, giving at most four panels.
		if (perioddetailtrusteeorpartnercount > 3) {
			return null;
		}
		try {
			TaxReturnIEE0004NonResidentPartPeriodDetails sw = new TaxReturnIEE0004NonResidentPartPeriodDetails(errorDisplay);
			// The panel is built in code rather than by an FXML loader, so its controller's
			// initialize is called explicitly before use.
			sw.getZalrotroController().initialize();
			perioddetailtrusteeorpartnervbox.getChildren().add(sw);
			perioddetailtrusteeorpartnercount++;
			// The handler captures this panel, so it removes exactly that one, and decrementing
			// reopens a slot for a later add.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent actionEvent) {
					perioddetailtrusteeorpartnervbox.getChildren().remove(sw);
					perioddetailtrusteeorpartnercount--;
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception has been printed; callers treat null the same as hitting
		// the limit.
		return null;
	}

	/**
	 * @param deleteListener
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

}
