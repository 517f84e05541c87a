package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelOnly;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Controller of SignedFileEditHBox: the SignedFile children are the labels of its pane, so the
 * file builds and loads with the rest of the form.
 */
public class SignedFileEditController extends ZalrotroBranchController {

	@FXML
	private ZalrotroLabelOnly signedFileOriginalName;

	@FXML
	private Button openButton;

	@FXML
	private Button deleteButton;

	public String getSignedFileOriginalName() {
		return signedFileOriginalName.getZalrotroElementValue();
	}

	public void setSignedFileOriginalName(String signedFileOriginalNameValue) {
		signedFileOriginalName.setZalrotroElementValue(signedFileOriginalNameValue);
	}

	public void setDeleteListener(EventHandler<ActionEvent> deleteListener) {
		deleteButton.setOnAction(deleteListener);
	}

	public void setActionListener(EventHandler<ActionEvent> actionListener) {
		openButton.setOnAction(actionListener);
	}

}
