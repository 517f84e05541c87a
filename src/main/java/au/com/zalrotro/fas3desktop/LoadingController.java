/*
 * Backs a loading page that has no exportable content, so each PDF and CSV export override reports
 * an error through handleError instead of writing anything.
 */
package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

public class LoadingController extends ZalrotroAbstractController {

	public LoadingController() throws Exception {
		
	}

	@FXML 
	private Hyperlink usersName;
	
	
	
	@Override
	public void pdfCurrentPage() {
		try {
			throw new Exception("Error, pdf not implemented on this page");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			throw new Exception("Error, pdf not implemented on this page");
		} catch (Exception e) {
			handleError(e);
		}
	}	
	
	@Override
	public void csvCurrentPage() {
		try {
			throw new Exception("Error, csv not implemented on this page");
		} catch (Exception e) {
			handleError(e);
		}
	}
}
