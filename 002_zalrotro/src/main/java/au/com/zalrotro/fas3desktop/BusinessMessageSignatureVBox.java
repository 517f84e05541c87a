/*
 * Builds a vertical box that shows one signature, loading BusinessMessageSignatureView.fxml with
 * this box as root and a lazily created BusinessMessageSignatureController as controller. The
 * constructor finishes the load before any setter can run, and each setter casts the controller
 * that the load created and forwards its arguments to it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessageSignature;
import au.com.zalrotro.trn.MessageDeclaration;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class BusinessMessageSignatureVBox extends ZalrotroNCVBox {

	public BusinessMessageSignatureVBox() throws Exception {
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController() {
		if (controller != null)
			return controller;
		return controller = new BusinessMessageSignatureController();
	}

	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageSignatureView.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The two overloads take either a BusinessMessageSignature or a MessageDeclaration, and the
	 * signer's display name is passed separately.
	 */
	public void setModel(BusinessMessageSignature businessMessageSignature, String signName) throws Exception {
		((BusinessMessageSignatureController) controller).setModel(businessMessageSignature, signName);
	}

	public void setModel(MessageDeclaration messageDeclaration, String signName) throws Exception {
		((BusinessMessageSignatureController) controller).setModel(messageDeclaration, signName);
	}

	public void setVerified(boolean signatureVerified, boolean identityVerified) {
		((BusinessMessageSignatureController) controller).setVerified(signatureVerified, identityVerified);
	}

}
