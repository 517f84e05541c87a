/*
 * Shows the FAS identity's public certificate as text, under a heading with the profile owner's
 * full name, and offers a way back to the identity edit page.
 */
package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ViewPublicCertificate extends FASIdentityEdit {

	@FXML
	protected Label certificate_heading;
	
	@FXML
	protected TextArea public_certificate;
	
	public ViewPublicCertificate() throws Exception {
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		byte pubCertBytes[] = sceneController.getFASIdentityData("public.pem");
		// The PEM bytes are decoded with the platform's default charset.
		public_certificate.setText(new String(pubCertBytes));
		certificate_heading.setText(profile.getFullName() + "'s FAS identity public certificate");
	}
	
	@FXML
	protected void gotoFASIdentityEdit() {
		try {
			sceneController.displayPage("FasIdentityEdit.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
}
