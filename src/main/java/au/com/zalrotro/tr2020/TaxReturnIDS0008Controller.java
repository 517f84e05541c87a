/*
 * Controller for the IDS0008 form, reusing the IDS0007 behaviour but building IDS0008 hybrid
 * arrangement restructure rows. addHybridArrangementRestructure inserts at most three rows into
 * sectiongfp and keeps hybridarrangementrestructurecount in step as rows are added and deleted.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnIDS0007Controller;
import au.com.zalrotro.tr2019.TaxReturnIDS0007HybridArrangementRestructure;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

public class TaxReturnIDS0008Controller extends TaxReturnIDS0007Controller {
	public TaxReturnIDS0008Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay); }
	
	@Override
	public void initialize() {
		super.initialize();
		// These are zeroed after super.initialize, so the counts start at zero whatever it left in
		// them.
		materialarrangementscount = 0;
		hybridpayermismatchcount = 0;
		hybridarrangementrestructurecount = 0;
	}

	public void setModel(IDS0008 ids0008) throws Exception {
		super.setModel(ids0008); }
	
	@Override
	protected TaxReturnIDS0007HybridArrangementRestructure addHybridArrangementRestructure() {
		// With three rows present, this returns null and adds nothing.
		if (hybridarrangementrestructurecount >= 3)
			return null;
		try {
			final TaxReturnIDS0007HybridArrangementRestructure sw = new TaxReturnIDS0008HybridArrangementRestructure();
			sw.getZalrotroController().initialize();

			ObservableList<Node> children = sectiongfp.getChildren();

			// insert after the title pane and any restructures already following it
			int index = children.indexOf(hybridarrangementrestructuretp);
			while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007HybridArrangementRestructure) index++;

			// index ends on the last restructure after the title pane. For example, a title pane
			// at 4 with rows at 5 and 6 gives 6, so the new row goes to 7.
			sectiongfp.getChildren().add(index + 1, sw);
			hybridarrangementrestructurecount++;
						
			// Deleting a row lowers the count, which frees a slot under the limit of three.
			sw.addDeleteListener(new EventHandler<ActionEvent>(){
				@Override
				public void handle(ActionEvent actionEvent) {
					sectiongfp.getChildren().remove(sw);
					hybridarrangementrestructurecount--; }});

			return sw;
		} catch (Exception e) {
			e.printStackTrace();

			errorDisplay.displayError(e.getMessage());

			return null; }
				
	}

}
