/*
 * Drives a titled pane for one foreign-exchange element that holds up to three gain-or-loss
 * sub-panes, each followed by its own delete button in gainorlossvbox. setModel loads the
 * element's fields through loadZalrotroXBRL, then adds a sub-pane per GainOrLoss child and loads
 * it from a separate Document. gainorlosscount tracks the sub-panes present, rising in
 * addGainOrLoss and falling in each delete handler.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnIDS0010ForeignExchangeController extends ZalrotroTitledPaneController {

	@FXML
	private VBox gainorlossvbox;
	private int gainorlosscount = 0;

	@FXML
	private Button deleteButton;

	private DocumentBuilder dBuilder;

	/**
	 * The builder is made at construction, so setModel needs no separate initialize call; a
	 * failure is only printed.
	 */
	public TaxReturnIDS0010ForeignExchangeController() {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setModel(ZalrotroElement fc) throws Exception {
		// Resetting the list and the count together keeps them in step when the model is reloaded.
		gainorlossvbox.getChildren().clear();
		gainorlosscount = 0;
		if (fc != null) {
			Document doc = dBuilder.newDocument();
			fc.appendToElement(doc);
			loadZalrotroXBRL(doc, doc.getDocumentElement());

			List<ZalrotroElement> ges = fc.getChildElementSet("GainOrLoss");

			for (ZalrotroElement ge : ges) {
				TaxReturnIDS0010GainOrLoss sw = addGainOrLoss();
				if (sw == null) {
					continue;
				}
				// A fresh Document per child keeps each sub-pane's root element separate from the
				// parent's.
				doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}

		}
	}

	@FXML
	private TaxReturnIDS0010GainOrLoss addGainOrLoss() {
		// At three sub-panes, addGainOrLoss returns null and setModel skips any further GainOrLoss
		// children.
		if (gainorlosscount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010GainOrLoss sw = new TaxReturnIDS0010GainOrLoss();
			sw.getZalrotroController().initialize();
			gainorlossvbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete gain or loss");
			gainorlossvbox.getChildren().add(b);
			gainorlosscount++;

			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					// Removes this sub-pane and its button, then frees one slot so a later add can
					// succeed.
					gainorlossvbox.getChildren().remove(sw);
					gainorlossvbox.getChildren().remove(b);
					gainorlosscount--;
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }
}
