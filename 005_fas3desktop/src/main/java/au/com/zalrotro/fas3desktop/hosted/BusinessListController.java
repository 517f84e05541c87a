/*
 * Adds businesses from a second source to the desktop business list. loadIndexFile fetches that
 * source's master file through the scene controller along with the local index.
 * getDisplayIndexFile then appends its businesses to the local list. openFile sends a business
 * with a file name to the local opener and one without to the hosted API, and the file-name column
 * labels rows that have no file name.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * class BusinessListController extends base application handles the calls for
 * the business page and the operation to them on the page within the app.
 */
public class BusinessListController extends au.com.zalrotro.fas3desktop.BusinessListController {
	protected ZalrotroTrnXBRL businessXBRL;

	public void initialize() {
		super.initialize();
		// Local rows, which have a file name, show blank text, and rows without one show the
		// hosted label. setGraphic(null) clears any graphic a reused cell carried.
		businessFileName.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {
			@Override
			public TableCell call( final TableColumn<Business, String> param) {
				final TableCell<Business, String> cell = new TableCell<Business, String>() {
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setGraphic(null);
						if (empty) {
							setText(null);
						} else if ( (item != null) && (! item.isEmpty()) ) {
							setText("");
						} else {
							setText("BAS Off (hosted)");
						}
					}
				};
				return cell;
			}
		});
	}
	
	protected void openFile(Business business) {
		try {
			if (business == null) {
				throw new Exception("Error, selected business is null cannot open");
			}
			String bi = business.getBusinessIdentifier();
			if ( (bi == null) || (bi.isEmpty()) ) {
				throw new Exception("Error, business identifier is null cannot open");
			}
			String fn = business.getBusinessFileName();
			// A non-empty file name picks the local path; an empty or null name means the business
			// is opened through the hosted API, then the business menu page is shown.
			if ( (fn != null) && (! fn.isEmpty()) ) {
				openLocalFile(bi);
			} else {
				openHostedBusiness(business.getBusinessIdentifier());
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	protected void openHostedBusiness(String businessIdentifier) throws Exception {
        sceneController.openZalrotroHostedAPI(businessIdentifier);
        sceneController.displayPage("BusinessMenu.fxml", null);
	}

	/**
	 * Relies on loadIndexFile having set businessXBRL first. The hosted businesses are appended
	 * onto the list the superclass returned, so that list itself grows.
	 */
	protected ArrayList<Business> getDisplayIndexFile() throws Exception {
		ArrayList<Business> displayBusinesses = super.getDisplayIndexFile();
		if (businessXBRL != null) {
			ArrayList<Business> hostedBusinesses = businessXBRL.getBusinessArrayList();
			if (hostedBusinesses != null) {
				displayBusinesses.addAll(hostedBusinesses);
			}
		}
		return displayBusinesses;
	}

	/**
	 * Both loads are always attempted, so a failed local index still lets the hosted list load. If
	 * both fail, only the second exception is rethrown.
	 */
	protected void loadIndexFile() throws Exception {
		Exception e = null;
		try {
			super.loadIndexFile();			
		} catch (Exception ee) {
			e = ee;
		}
		// Reset first so a failed hosted fetch leaves no list from an earlier load.
		businessXBRL = null;
		try {
			businessXBRL = sceneController.getHostedBusinessMasterFileXBRL();
		} catch (Exception ee) {
			e = ee;
		}
		if (e != null) {
			throw e;
		}
	}
	
	public void gotoNewFile() {
		try {
			sceneController.displayPage("NewBusinessChoice.fxml", null);			
		} catch (Exception e) {
			handleError(e);
		}
	}

	
	@FXML
	protected void rescanDownloads() {
		try {
    		handleUpdate("Scanning...");
    		sceneController.rescanAllDownloads();
    		// The page is refreshed before the success message so the list shows the rescanned
    		// result.
    		updatePage();
	        handleSuccess("Scan complete");
		} catch (Exception e){
			handleError(e);
		}
	}

	@FXML
	protected void scanDownloads() {
		try {
    		handleUpdate("Building...");
    		sceneController.scanDownloads();
    		updatePage();
	        handleSuccess("Build complete");
		} catch (Exception e){
			handleError(e);
		}
	}
	
	
}
