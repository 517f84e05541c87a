/*
 * Builds the business list screen from two sources: the local index loaded by the base class and
 * the hosted businesses fetched through the scene controller. loadIndexFile fills businessXBRL,
 * getDisplayIndexFile appends those hosted entries after the local ones, and the file-name column
 * marks rows with no file name as hosted. openFile uses the same test, a non-empty file name, to
 * choose between opening a local file and opening the hosted business.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class BusinessListController extends au.com.zalrotro.fas3desktop.BusinessListController {

	
	/**
	 * Hosted business list from the last loadIndexFile call; null if that fetch failed or has not
	 * run yet.
	 */
	protected ZalrotroTrnXBRL businessXBRL;
	
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initialize() {
		super.initialize();
		
		// The file-name column hides real file names: a row with a file name shows a blank string,
		// and a row without one shows the hosted label.
		businessFileName.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business, String>>() {
			@Override public TableCell call(final TableColumn<Business, String> param) {
				final TableCell<Business, String> cell = new TableCell<Business, String>() {
					@Override public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setGraphic(null);
						if (empty) {
							setText(null);
						} else if (item != null && !item.isEmpty()) {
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
	
	
	@Override
	protected void openFile(Business business) {
		// Rows with a file name open locally, while those without one open through the hosted API.
		// Both paths are keyed by the business identifier, so an empty identifier is rejected
		// first.
		try {
			if (business == null) { throw new Exception("Error, selected business is null cannot open"); }
			String bi = business.getBusinessIdentifier();
			if (bi == null || bi.isEmpty()) { throw new Exception("Error, business identifier is null cannot open"); }
			
			String fn = business.getBusinessFileName();
			if (fn != null && !fn.isEmpty()) {
				openLocalFile(bi);
			} else {
				openHostedBusiness(business.getBusinessIdentifier());
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	
	/**
	 * The hosted API has to be opened for this business before the menu page is shown, because
	 * that page works against it.
	 */
	protected void openHostedBusiness(String businessIdentifier) throws Exception {
		this.sceneController.openZalrotroHostedAPI(businessIdentifier);
		this.sceneController.displayPage("BusinessMenu.fxml", null);
	}
	

	@Override
	protected ArrayList<Business> getDisplayIndexFile() throws Exception {
		// Hosted businesses are appended after the local ones and no duplicates are removed.
		ArrayList<Business> displayBusinesses = super.getDisplayIndexFile();
		if (businessXBRL != null) {
			ArrayList<Business> hostedBusinesses = businessXBRL.getBusinessArrayList();
			if (hostedBusinesses != null) {
				displayBusinesses.addAll(hostedBusinesses);
			}
		}

		return displayBusinesses;
	}
	
	
	

	@Override
	protected void loadIndexFile() throws Exception {
		// Both loads are always attempted, so a local index failure does not hide the hosted list.
		// If both fail, the hosted exception is the one thrown.
		Exception ex = null;
		try { super.loadIndexFile(); } catch (Exception e) { ex = e; }
		// Cleared first so that a failed hosted fetch leaves no stale list from an earlier load.
		businessXBRL = null;
		
		try { businessXBRL = this.sceneController.getHostedBusinessMasterFileXBRL(); } catch (Exception e) { ex = e; }
		if (ex != null) { throw ex; }
	}
	
	
	
	@Override
	public void gotoNewFile() {
		try {
			this.sceneController.displayPage("NewBusinessChoice.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	
	@FXML
	protected void rescanDownloads() {
		try {

			handleUpdate("Scanning...");
			// Unlike scanDownloads, this goes through every download again before the page is
			// refreshed.
			this.sceneController.rescanAllDownloads(); // rescan all downloads
			updatePage();
			handleSuccess("Scan complete");
		} catch (Exception e) {
			handleError(e);
		}
		
	}
	
	@FXML
	protected void scanDownloads() {
		try {

			handleUpdate("Building...");
			this.sceneController.scanDownloads();
			updatePage();
			handleSuccess("Build complete");
		} catch (Exception e) {
			handleError(e);
		}
		
	}
}
