/*
 * Controller for a branch element shown as a label; setZalrotroElementValue passes text to the
 * FXML-injected element, which must already be loaded.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class ZalrotroBranchLabelController extends ZalrotroBranchController {

	@FXML
	protected ZalrotroLabelLabel zalrotroElement = null;
	
	public void setZalrotroElementValue(String value) {
		zalrotroElement.setZalrotroElementValue(value);
	}

}
