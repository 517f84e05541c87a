/*
 * Shows the signed-in user's name and a fixed version text, and names PDF reports after the
 * description of the controller in the embedded pane. A fixed default is used whenever that
 * description is not available. Saving CSV is refused on this page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelNoTruncate;
import au.com.zalrotro.widget.ZalrotroPane;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

public class HomeUsernameController extends ZalrotroFormController {		
	
	@FXML
	protected Hyperlink usersName;
	@FXML
	protected ZalrotroLabelNoTruncate version_message;
	
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();		
		usersName.setText(this.sceneController.getFASIdentityFullName());
		// The version label may not be in the layout, so it is only set when it was injected.
		if (version_message != null) {
			version_message.setText("3.0.39");
		}
	}

	@Override
	public void pdfCurrentPage() {
		// A normal PDF request is passed to the blanks variant, so both menu actions produce the
		// same report.
		pdfCurrentPageWithBlanks();
	}
	
	@Override
	protected String getPdfHeading() {
		// The default heading is used if the pane is missing, its controller is missing, or the
		// description is null or empty.
		ZalrotroPane zalrotroPane = getZalrotroPane();
		if (zalrotroPane == null) {
			return "FAS 3 Desktop PDF report";
		} else {
			ZalrotroController zalrotroController = zalrotroPane.getZalrotroController();
			if (zalrotroController == null) {
				return "FAS 3 Desktop PDF report";
			} else {
				String result = zalrotroController.getZalrotroElementDescription();
				if (result == null || result.isEmpty()) {
					return "FAS 3 Desktop PDF report";
				} else {
					return result;
				}
			}
		}
	}

	@Override
	protected String getPdfFileName() {
		// Follows the same fallback chain as the heading. A real description is passed through
		// fileSafeString, and the default already uses underscores.
		ZalrotroPane zalrotroPane = getZalrotroPane();		
		if (zalrotroPane == null) {
			return "FAS_3_Desktop_PDF_report";	
		} else {
			ZalrotroController zalrotroController = zalrotroPane.getZalrotroController();
			if (zalrotroController == null) {
				return "FAS_3_Desktop_PDF_report";
			} else {
				String result = zalrotroController.getZalrotroElementDescription();
				if (result == null || result.isEmpty()) {
					return "FAS_3_Desktop_PDF_report";	
				} else {
					return sceneController.fileSafeString(result);
				}								
			}
		}
	}

	@Override
	public void csvCurrentPage() {
		handleError("Saving csv file not supported on this page");
	}
}
