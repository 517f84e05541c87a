/*
 * Shows a titled lump sum in arrears section and a VBox of repeatable payment boxes inside it.
 * setModel empties the VBox, loads this element's own fields through a new namespace-aware DOM
 * document, and then adds one payment box for each LumpSumArrearsPayment child element. Each box's
 * controller loads that child from its own separate document. initialize must run first to build
 * the DocumentBuilder that these steps share.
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

public class TaxReturnINCDTLS0001LumpSumArrearsController extends ZalrotroTitledPaneController {

	@FXML private Button deleteButton;
	@FXML protected VBox lumpSumArrearsPayment;

	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;

	protected ErrorDisplay errorDisplay;
	protected ZalrotroElement incdtls0001lumpsumarrearspayment;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001LumpSumArrearsController(ErrorDisplay errorDisplay)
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
		// Emptying the VBox first keeps the boxes in step with the new element; without it,
		// repeated setModel calls would append duplicate boxes.
		this.lumpSumArrearsPayment.getChildren().clear();
		
		clearZalrotroXBRL();
	      
		if (incdtls0001lumpsumarrearspayment != null) {
			Document doc = dBuilder.newDocument();
			incdtls0001lumpsumarrearspayment.appendToElement(doc);
			if (doc != null) {
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

			// Each child goes into its own new document and its own box's controller, so its
			// fields load there and not into this pane; for example, two children give two boxes.
			List<ZalrotroElement> ges = incdtls0001lumpsumarrearspayment.getChildElementSet("LumpSumArrearsPayment");
			for (ZalrotroElement ge : ges) {
				TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox sw = addLumpSumArrearsPayment();
	          
				Document doc2 = dBuilder.newDocument();
				ge.appendToElement(doc2);
				sw.getZalrotroController(errorDisplay).loadZalrotroXBRL(doc2, doc2.getDocumentElement());
			}
		}
	}

	/**
	 * No count or cap is kept here, so each call adds one more box, and a failure shows the
	 * message and returns null.
	 */
	@FXML protected TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox addLumpSumArrearsPayment()
	{
		try {
			final TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox sw = new TaxReturnINCDTLS0001LumpSumArrearsPaymentVBox(errorDisplay);
			sw.getZalrotroController().initialize();
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					// Only the box is removed, since this pane keeps no counter that would have to
					// be kept in step.
					lumpSumArrearsPayment.getChildren().remove(sw);
				}
			});
			lumpSumArrearsPayment.getChildren().add(sw);
			
			return sw;
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
			return null;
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
