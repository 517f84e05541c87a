/*
 * Loads one exempt foreign employment element into a titled pane form. The builder created in
 * initialize turns the element into a DOM document, whose root element feeds loadZalrotroXBRL.
 * Because setModel uses dBuilder directly, it is safe to call only after initialize has succeeded,
 * unless the element is null, in which case the method only clears the form.
 */
package au.com.zalrotro.tr2020;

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
 * Controller for one exempt foreign employment entry of the income schedule.
 */
public class TaxReturnINCDTLS0001ExemptForeignEmploymentController extends ZalrotroTitledPaneController {

	@FXML private Button deleteButton;

	protected ChangeListener<String> changeListener = null;

	protected ErrorDisplay errorDisplay;
	/**
	 * This is the element last passed to setModel, and it may be null.
	 */
	protected ZalrotroElement incdtls0001ExemptForeignEmployment;
	protected DocumentBuilder dBuilder;

	public TaxReturnINCDTLS0001ExemptForeignEmploymentController(ErrorDisplay errorDisplay)
	{
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize()
	{
		super.initialize();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			// The error is reported rather than thrown, so construction of the pane continues
			// without a builder.
			errorDisplay.displayError(e.getMessage());
		}
	}

	public void setModel(ZalrotroElement incdtls0001ExemptForeignEmployment) throws Exception
	{
		this.incdtls0001ExemptForeignEmployment = incdtls0001ExemptForeignEmployment;

		clearZalrotroXBRL();

		if (incdtls0001ExemptForeignEmployment != null) {
			// A DOM document takes only one root element, so each call starts from a new document.
			Document doc = dBuilder.newDocument();
			incdtls0001ExemptForeignEmployment.appendToElement(doc);
			loadZalrotroXBRL(doc, doc.getDocumentElement());
		}
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		// This overwrites any listener set before; only the latest is held.
		this.changeListener = changeListener;
	}

	public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
	{
		// Every call adds one more ACTION handler on the injected button.
		deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
	}
}
