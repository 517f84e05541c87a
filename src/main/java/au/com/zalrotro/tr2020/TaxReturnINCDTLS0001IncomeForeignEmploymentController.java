/*
 * Fills the foreign employment form from a model by serialising the model into an XML Document,
 * and manages two kinds of repeating panes inside the flow pane fp2. initialize must run first,
 * because it builds the DocumentBuilder that setModel uses for every serialisation. setModel
 * clears both kinds of pane and their counters, then recreates one pane per child element through
 * the same add methods the layout can call. Each counter caps its kind of pane and is kept in step
 * by the delete handler attached to each pane.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.INCDTLS0001ForeignEmployment;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001IncomeForeignEmploymentController extends ZalrotroBranchController {
	@FXML
	private Button deleteButton;
	
	@FXML
	protected ZalrotroFlowPane fp2;
	@FXML
	protected TitledPane address;
	
	protected ChangeListener<String> changeListener = null;
	protected EventHandler<ActionEvent> deleteListener = null;
	/**
	 * Gives at least one integer digit and exactly two decimals, so 3.5 becomes 3.50.
	 */
	private NumberFormat format2dp = new DecimalFormat("#0.00");
	private ErrorDisplay errorDisplay;
	
	protected INCDTLS0001ForeignEmployment incdtls0001foreignemployment;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001IncomeForeignEmploymentController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize() {
		super.initialize();
		// If the builder cannot be created the message is shown and dBuilder stays null.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// load a Document that will be used for serializing to XML and
			// creating child Elements
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}

	}

	public void setModel(INCDTLS0001ForeignEmployment incdtls0001foreignemployment) throws Exception {
		this.incdtls0001foreignemployment = incdtls0001foreignemployment;
		// remove all Collections
		ArrayList<Node> remove = new ArrayList<Node>();
		for (Node n : fp2.getChildren()){
			if (n instanceof TaxReturnINCDTLS0001LumpSumArrearsTitledPane)
				remove.add(n);
			if (n instanceof TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane)
				remove.add(n);
		}
		fp2.getChildren().removeAll(remove);
		// Counters are reset along with their panes, otherwise the limits in the add methods would
		// count panes that are gone.
		count_ForeignEmploymentAddressDetails=0;
		count_FEIPSLumpSumArrearsPayment=0;
		clearZalrotroXBRL();
		if (incdtls0001foreignemployment != null){
			// Each model is written into a fresh Document so its root element can be handed to the
			// inherited loader.
			Document doc = dBuilder.newDocument();
			incdtls0001foreignemployment.appendToElement(doc);
			if (doc != null)
				loadZalrotroXBRL(doc, doc.getDocumentElement());
		}
		if (incdtls0001foreignemployment != null){
			List<ZalrotroElement> ges;
			ges=incdtls0001foreignemployment.getChildElementSet("ForeignEmploymentAddressDetails");
			for (ZalrotroElement ge : ges){
				// Address details are filled directly through the new pane's controller, while
				// payments below go through the pane's setModel.
				TaxReturnINCDTLS0001LumpSumArrearsTitledPane sw = addForeignEmploymentAddressDetails();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			ges=incdtls0001foreignemployment.getChildElementSet("FEIPSLumpSumArrearsPayment");
			for (ZalrotroElement ge : ges){
				TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane sw = addFEIPSLumpSumArrearsPayment();
				sw.setModel(ge);
			}
		}
		expandTitlePanes();
	}
	
	public void setSingleChangeListener(ChangeListener<String> changeListener) {
		this.changeListener = changeListener;
	}


	/**
	 * Handlers accumulate: each call adds another to the delete button rather than replacing the
	 * earlier one.
	 */
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}

	/**
	 * Treats null as no value: addDouble(null, 2.5) gives 2.5, addDouble(1.0, 2.5) gives 3.5 and
	 * two nulls give null.
	 */
	public Double addDouble(Double d1, Double d2){
		if (d1 == null)
			return d2;
		if (d2 == null)
			return d1;
		return d1+d2;
	}

	protected int count_ForeignEmploymentAddressDetails = 0;

	@FXML
	protected TaxReturnINCDTLS0001LumpSumArrearsTitledPane addForeignEmploymentAddressDetails() {
		try {
			// Counts 0, 1 and 2 pass, so at most three panes exist; the fourth call shows the
			// message and returns null.
			if (count_ForeignEmploymentAddressDetails > 2)
				throw new Exception("Erro, max 3 foreign employment income residency details");
			final TaxReturnINCDTLS0001LumpSumArrearsTitledPane sw = new TaxReturnINCDTLS0001LumpSumArrearsTitledPane(errorDisplay);
			sw.getZalrotroController().initialize();
			// Removing the pane also lowers the counter, so deleting one frees a slot for another.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					fp2.getChildren().remove(sw);
					count_ForeignEmploymentAddressDetails--;
				}
			});
			
			int index;
			ObservableList<Node> children = fp2.getChildren();
			index = children.indexOf(address);
			// Moves past panes of this type that already follow the address pane, so the new one
			// goes last in that group; with [address, A1, X] the index moves from 0 to 1 and the
			// new pane lands at 2.
			while (fp2.getChildren().get(index+1) instanceof TaxReturnINCDTLS0001LumpSumArrearsTitledPane)
				index++;
			fp2.getChildren().add(index+1, sw);
			count_ForeignEmploymentAddressDetails++;
			return sw;
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	protected int count_FEIPSLumpSumArrearsPayment = 0;

	@FXML
	protected TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane addFEIPSLumpSumArrearsPayment() {
		try {
			// A count above four rejects the call, so up to five payment panes can exist; unlike
			// address details these are appended at the end of fp2.
			if (count_FEIPSLumpSumArrearsPayment > 4)
				throw new Exception("Error, max 5 payment summary lump sum in arrears payment");
			final TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane sw = new TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane(errorDisplay);
			sw.getZalrotroController().initialize();
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					fp2.getChildren().remove(sw);
					count_FEIPSLumpSumArrearsPayment--;
				}
			});
			fp2.getChildren().add(sw);
			count_FEIPSLumpSumArrearsPayment++;
			return sw;
		} catch (Exception e) {
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

}
