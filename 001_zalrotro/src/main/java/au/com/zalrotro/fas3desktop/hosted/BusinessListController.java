/*
 * Extends the business list so it shows hosted businesses alongside local files. loadIndexFile
 * fetches the hosted master file after the base index, and getDisplayIndexFile appends its
 * businesses to the local list. openFile sends a business that has a file name to the local opener
 * and one without to the hosted API. The file-name column labels rows with no file name as hosted
 * and leaves the others blank.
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

    @Override
    protected void openFile(Business b) {
    	try {
    		if (b == null) {
    			throw new Exception("Error, selected business is null cannot open");
    		}
    		String bi = b.getBusinessIdentifier();
    		if (bi == null || (bi.isEmpty())) {
    			throw new Exception("Error, business identifier is null cannot open");
    		}
    		
    		// A non-empty file name means a local file; an absent or empty one means a hosted
    		// business, opened by its identifier.
    		String fn = b.getBusinessFileName();
    		if (fn != null && (!fn.isEmpty())) {
    			// Local file
    			openFile(fn);
    		} else {
    			// Hosted business
    			openHostedBusiness(b.getBusinessIdentifier());
    		}
    	} catch (Exception e) {
    		handleError(e);
    	}
    }

    protected void openHostedBusiness(String businessIdentifier) throws Exception {
    	// Opens the hosted API for this business first, then shows the business menu.
    	sceneController.openZalrotroHostedAPI(businessIdentifier);
    	sceneController.displayPage("BusinessMenu.fxml", null);
    }
    
	protected ZalrotroTrnXBRL businessXBRL;
    
    @Override
    protected ArrayList<Business> getDisplayIndexFile() throws Exception {
    	// Hosted businesses follow the local ones; when the hosted file or its list is missing,
    	// only local businesses are returned.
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
		super.loadIndexFile();
		// Cleared first so a failed fetch leaves no list from an earlier load; the failure is only
		// printed, and the page still shows local businesses.
		businessXBRL = null;
		try {
			businessXBRL = sceneController.getHostedBusinessMasterFileXBRL();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    @Override
    public void initialize() {
    	super.initialize();
    	businessFileName.setCellFactory(new Callback<TableColumn<Business, String>, TableCell<Business,String>>() {
	        @Override
	        public TableCell call(final TableColumn<Business, String> param) {
	            final TableCell<Business, String> cell = new TableCell<Business, String>() {

	                @Override
	                public void updateItem(String item, boolean empty) {
	                    super.updateItem(item, empty);
	                    setGraphic(null);
	                    // Empty rows show nothing, rows without a file name get the hosted label,
	                    // and rows with a file name show blank text rather than the name.
	                    if (empty) {
	                        setText(null);
	                    } else if (item == null || (item.isEmpty())) {
                        	setText("BAS Off (hosted)");
	                    } else {
                        	setText("");
	                    }
	                }
	            };
	            return cell;
	        }
	    });
    }
    
	@Override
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
			// Rescans downloads, then redraws the page so the list reflects the rescan.
			sceneController.rescanAllDownloads();
			updatePage();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
}
