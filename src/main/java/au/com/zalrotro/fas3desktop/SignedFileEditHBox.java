package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCHBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

/**
 * One attached file of a taxation service request (a trn SignedFile: identifier, stored name,
 * original name, digest), with an open and a delete button. The caller sets the element name
 * (priorTaxReturnFile, bankStatementFile, asicFile or foundingDocument) that the file is built and
 * loaded under.
 */
public class SignedFileEditHBox extends ZalrotroNCHBox {

	public SignedFileEditHBox() throws Exception {
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;
		return controller = new SignedFileEditController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/SignedFileEdit.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public String getSignedFileOriginalName() {
		return ((SignedFileEditController) controller).getSignedFileOriginalName();
	}

	public void setSignedFileOriginalName(String signedFileOriginalName) {
		((SignedFileEditController) controller).setSignedFileOriginalName(signedFileOriginalName);
	}

	public void setDeleteListener(EventHandler<ActionEvent> deleteListener) {
		((SignedFileEditController) controller).setDeleteListener(deleteListener);
	}

	public void setActionListener(EventHandler<ActionEvent> actionListener) {
		((SignedFileEditController) controller).setActionListener(actionListener);
	}

}
