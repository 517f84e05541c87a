/*
 * Shows the business's home office transactions in a table that can be sorted, filtered and
 * multi-selected, opens the edit page for a row, deletes selected rows in the background, and
 * exports the rows on display to PDF or CSV. The list chain that the table shows is created by
 * initialize, so initialize must run before displayPageE, the search methods or the exports.
 * loadPage fetches the business and the home office data holder, and displayPageE then fills the
 * header links and replaces the contents of the backing list. Search text changes the filtered
 * list's predicate, and header clicks re-sort the sorted list. Both exporters walk the sorted
 * list, so the file matches what is shown on screen.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

/**
 * Home office list controller, lists the home office transactions of the business.
 */
public class HomeOfficeListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	@FXML
	protected Hyperlink editlink;
	@FXML
	protected Label newarrow;
	/**
	 * Its rows are Transaction objects, taken from sortedList once initialize has run.
	 */
	@FXML
	protected TableView homeOfficeTable;	
	@FXML
	protected TableColumn homeOfficeFullAddress;
	@FXML
	protected TableColumn homeOfficeStartDate;
	@FXML
	protected TableColumn homeOfficeEndDate;

	
	/**
	 * Set in loadPage. displayPageE reads it for the edit link address and the table rows. While
	 * it is null the table is emptied.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

	
	/**
	 * This is the full backing list. filteredItems wraps it and sortedList wraps filteredItems.
	 * Every change goes through transactionObservableList, and the other two lists follow it.
	 */
	protected ObservableList<Transaction> transactionObservableList;
	protected FilteredList<Transaction> filteredItems;
	protected SortedList<Transaction> sortedList;
	
	protected Business business;
	/**
	 * Holds the search text that was last applied. It is compared with new text so the filter is
	 * only rebuilt on a change, and it is shown in the PDF heading when rows are hidden.
	 */
	protected String lastSearchTextStr;


	@Override
    public void initialize() {
		super.initialize();
		// A double-click on a filled row opens the edit page for that row's home office. A
		// double-click on an empty row below the data starts a new one. A single click only
		// selects.
		homeOfficeTable.setRowFactory( tableView -> {
			final TableRow<Transaction> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				if (event.getClickCount() == 2) {
					if (!row.isEmpty()) {
						Transaction transaction = row.getItem();
						if (transaction != null) {
							// The home office is taken from the transaction's first line only. If
							// the transaction, that line or its home office is missing, an error
							// is shown and no page opens.
							TransactionLine line = transaction.getFirstTransactionLine();
							if (line != null) {
								HomeOffice homeOffice = line.getHomeOffice();
								if (homeOffice != null) {
									try {
										gotoHomeOfficeEdit(homeOffice.getHomeOfficeIdentifier());
									} catch (Exception e) {
										handleError(e);
									}
								} else {
									handleError("Error, could not get home office.");
								}
							} else {
								handleError("Error, could not get home office.");
							}
						} else {
							handleError("Error, could not get home office.");
						}
					} else {
						addHomeOffice();
					}
				}
			});
			return row;
		});
		// Multiple selection lets deleteSelectedHomeOffices remove several home offices in one
		// call.
		homeOfficeTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		//Set backing data
		transactionObservableList = FXCollections.observableArrayList();
		// The predicate accepts every row until updateFilter replaces it.
		filteredItems = new FilteredList<>(transactionObservableList, i -> true);
		sortedList = new SortedList<>(filteredItems);
		//Bind lists
		sortedList.comparatorProperty().bind(homeOfficeTable.comparatorProperty());
		homeOfficeTable.setItems(sortedList);
		// Sets the end date column as the first sort key, so rows are ordered by end date when the
		// page opens.
		homeOfficeTable.getSortOrder().setAll(homeOfficeEndDate);
	}


	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml",null);
		} catch (Exception e) {
			handleError(e);
		}		
	}
	
	public void gotoHomeOfficeEdit(String homeOfficeIdentifier) {
		try {
			// A null or empty identifier opens the edit page without parameters, which is the add
			// path used by addHomeOffice.
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				sceneController.displayPage("HomeOfficeEdit.fxml",null);
			} else {
				Map<String,String> params = new HashMap<>();
				params.put("homeOfficeIdentifier", homeOfficeIdentifier);
				sceneController.displayPage("HomeOfficeEdit.fxml",params);				
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoHomeOfficeEdit() {
		String homeOfficeIdentifier = null;
		// The identifier comes from this page's own parameters, so the edit link goes back to the
		// home office this list was opened for.
		if (params != null) {
			homeOfficeIdentifier = params.get("homeOfficeIdentifier");
		}
		gotoHomeOfficeEdit(homeOfficeIdentifier);		
	}
	
	@FXML
	public void addHomeOffice() {
		gotoHomeOfficeEdit(null);
	}
	
	@Override
	public void displayPageE() throws Exception {	
		super.displayPageE();		
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		usersName.setText(this.sceneController.getFASIdentityFullName());
		// loadPage sets business. If the API returns none, a placeholder message is shown in its
		// place.
		if (business == null) {
			businessName.setText("Business master file info is missing");	
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		String addr = null;
		String homeOfficeIdentifier = null;
		if (params != null) {
			homeOfficeIdentifier = params.get("homeOfficeIdentifier");
			//get display name for the current home office
			if (zalrotroTrnXBRL != null && homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
				if (zalrotroTrnXBRL != null) {
					Transaction homeOfficeTransaction = zalrotroTrnXBRL.getHomeOfficeTransaction(homeOfficeIdentifier);
					if (homeOfficeTransaction != null) {
						addr = homeOfficeTransaction.getHomeOfficeFullAddressOneLine(); 
					}
				}
			}
		}
		// The address is used as the link text. The generic label is used when there is no
		// identifier, no data holder, no matching transaction or a blank address.
		if (addr == null || addr.isEmpty()) {
			addr = "Edit home office";
		}
		// The edit link and arrow appear only when the page was opened with a home office
		// identifier. setManaged(false) also takes them out of the layout, so they leave no gap.
		if (homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()) {
			editlink.setText(addr);
			editlink.setVisible(true);
			editlink.setManaged(true);
			newarrow.setVisible(true);
			newarrow.setManaged(true);
		} else {
			editlink.setVisible(false);
			editlink.setManaged(false);
			newarrow.setVisible(false);
			newarrow.setManaged(false);
		}

		//rebuild transaction list and transactionObservableList		
		ObservableList<Transaction> observableTransactions = null;
		if (zalrotroTrnXBRL != null) {
			ArrayList<Transaction> transactionArrayList = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
			if (transactionArrayList != null) {
				// This wraps the business's own ArrayList. The setAll below copies its elements
				// into transactionObservableList, so the list bound in initialize stays the same
				// instance.
				observableTransactions = FXCollections.observableList(transactionArrayList);
			}
		}
		if (observableTransactions == null) {
			// Clearing when there is no data stops rows from an earlier display from staying in
			// the table.
			transactionObservableList.clear();
		} else {
			transactionObservableList.setAll(observableTransactions);
		}
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception  {
		super.loadPage(sceneController,params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		// business and zalrotroTrnXBRL are set here because displayPageE reads both of them.
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// Both values are read once per page load. A change in the API after this point is only
		// seen on the next loadPage.
		business =  zalrotroAPI.getBusiness();
		zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLHomeOffice();
	}
	
	@FXML
	public void deleteSelectedHomeOffices() {
		handleUpdate("Deleting...");
		try {
			// The selection is copied because the selection model's list changes as rows are
			// removed. The worker thread and the later removeAll also need a list that stays
			// fixed.
			final ArrayList<Transaction> selectedHomeOfficeTransactions = new ArrayList<Transaction>(homeOfficeTable.getSelectionModel().getSelectedItems());
			if (selectedHomeOfficeTransactions == null || selectedHomeOfficeTransactions.isEmpty()) {
				handleError("Error, there are no selected home offices to delete.");
				return;
			}
			final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			if (zalrotroAPI == null) {
				throw new Exception("Error, zalrotro api is null");
			}
			(new Thread(() -> {
				// A set is used so a home office that appears in several selected transactions is
				// sent only once.
				Set<String> identifiers = new HashSet<>();
				for (Transaction t : selectedHomeOfficeTransactions) {
					identifiers.add(t.getHomeOfficeIdentifier());
				}
				//Do in thread
				try {
					zalrotroAPI.deleteSelectedHomeOffices(identifiers);
				} catch(Exception e1) {
					//Update GUI on exception
					Platform.runLater(() -> {
						handleError(e1);
		            });
					// Returning here means a failed delete never removes rows from the table or
					// reports success.
					return;
				}
				//Update GUI on success	        		
				Platform.runLater(() -> {
					// Removing from the backing list updates the filtered and sorted views, so the
					// deleted rows drop out of the table.
					transactionObservableList.removeAll(selectedHomeOfficeTransactions);
					handleSuccess("Deleted");
		        });					
			})).start();								
		} catch (Exception e) {
			handleError(e);
		}
	}

	//pdf code
	protected String getPdfHeading() {
		// When a search hides rows, the heading adds the filter text and the counts. For example,
		// 3 of 10 matching rows adds ", filter: <text> (displaying 3 of 10)".
		int filteredsize = filteredItems.size();
		int allsize = transactionObservableList.size();
		if (filteredsize < allsize) {
			return "Home office list " + business.getBusinessLegalName() + ", filter: " +lastSearchTextStr +  " (displaying "+ filteredsize + " of " + allsize + ")";
		} else {
			return "Home office list " + business.getBusinessLegalName();
		}
	}

	protected String getPdfFileName() {
		// The legal name is passed through fileSafeString before it becomes part of the file name.
		// csvCurrentPage uses the same base name.
		return "Home_office_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

	/**
	 * Build the PDF
	 */
	public void pdfCurrentPage (boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();
		// Columns 0 and 1 span the page width from 20 mm for heading text. Columns 2 to 4 are 40
		// mm wide and sit side by side at 20, 60 and 100 mm for address, start date and end date.
		gpw.setColumns(5);
		gpw.setColumnLeftPosAndWidthMM(0, 20.0,  180.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0,  180.0);
		gpw.setColumnLeftPosAndWidthMM(2, 20.0,  40.0);
		gpw.setColumnLeftPosAndWidthMM(3, 60.0,  40.0);			
		gpw.setColumnLeftPosAndWidthMM(4, 100.0, 40.0);
		//Set up column format
		//Bold headings
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		// The heading uses column 0, which is bold, and is followed by a 10.0 gap before the
		// column headings.
		gpw.prepareString(0, getPdfHeading(),true);
		gpw.drawStrings(Double.valueOf(10.0));		
		drawPDFColumnHeadings(gpw);
		// The callback is registered after the first headings are drawn, so every later page break
		// calls newPDFPageAdded to repeat them.
		gpw.setAddPageCallback(this);
		
		//Get services required
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		zalrotroAPI.getZalrotroTrnXBRLProvision();
		// This loops over the sorted list, so only the displayed home offices are printed in
		// table order.
		for (Transaction t: sortedList) {
			gpw.prepareString(2,t.getHomeOfficeFullAddress(),true);
			gpw.prepareString(3,t.getHomeOfficeStartDate(),true);
			gpw.prepareString(4,t.getHomeOfficeEndDate(),true);
			gpw.drawStrings(Double.valueOf(5.0));
		}
		gpw.addFooter();

		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		// A null file means no output location was chosen. The exception is reported by
		// handleError in the public wrappers.
		if (outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		gpw.savePdfReport(outputfile);
	
		sceneController.desktopOpen(outputfile);
	}
	
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		// Headings are drawn bold and then set back to light, so that data rows drawn afterwards
		// use the light font.
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		
		// The header text is read from the table columns, so the PDF uses the same labels as the
		// screen.
		gpw.prepareString(2,homeOfficeFullAddress.getText(),true);
		gpw.prepareString(3,homeOfficeStartDate.getText(),true);
		gpw.prepareString(4,homeOfficeEndDate.getText(),true);
		gpw.drawStrings(Double.valueOf(5.0));
		//reset to non bold.
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
	}

	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}


	@Override
	public void pdfCurrentPage() {
		try {
			pdfCurrentPage(false);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			pdfCurrentPage(true);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void csvCurrentPage() {
		try {
			String saveFileName = getPdfFileName();
			File file = sceneController.writeOpenCsvFile(saveFileName);
			
			//Get services required
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.getZalrotroTrnXBRLProvision();
			FileWriter fileWriter = new FileWriter(file);
			CSVWriter csvWriter = new CSVWriter(fileWriter);
			try {
				// The array is reused for every row. This works because writeNext writes the
				// values before the next row sets them again.
				String[] nextLine = new String[3];
				nextLine[0] = homeOfficeFullAddress.getText();
				nextLine[1] = homeOfficeStartDate.getText();
				nextLine[2] = homeOfficeEndDate.getText();
				csvWriter.writeNext(nextLine);

				for (Transaction t: sortedList) {
					nextLine[0] = t.getHomeOfficeFullAddress();
					nextLine[1] = t.getHomeOfficeStartDate();
					nextLine[2] = t.getHomeOfficeEndDate();
					csvWriter.writeNext(nextLine);
				}
			} finally {
				// The finally block flushes and closes the writer even if writing a row fails. The
				// file is opened only after a complete write.
				csvWriter.flush();
				csvWriter.close();
			}
			sceneController.desktopOpen(file);
		} catch (Exception e) {
			handleError(e);
		}
	}

	//search related code happens here
    @Override
    public boolean searchForText(String searchTextStr) {
    	// The three conditions compare the new and last text while allowing for null. For example,
    	// searching "main" twice rebuilds the filter only the first time. The result is true when
    	// at least one row is still visible.
    	if ((searchTextStr == null && lastSearchTextStr != null)
    			|| (searchTextStr != null && lastSearchTextStr == null)
    			|| (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
    		//something has changed so update the filter.
    		lastSearchTextStr = searchTextStr;
    		updateFilter(searchTextStr);
    	}
        return !filteredItems.isEmpty();
    }
    
    @Override
    public boolean searchForTextBack(String searchTextStr) {
    	// Same logic as searchForText. The direction makes no difference for this filtered table.
    	if ((searchTextStr == null && lastSearchTextStr != null)
    			|| (searchTextStr != null && lastSearchTextStr == null)
    			|| (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
    		//something has changed so update the filter.
    		lastSearchTextStr = searchTextStr;
    		updateFilter(searchTextStr);
    	}
        return !filteredItems.isEmpty();
    }

    
    public void updateFilter(String newValue) {
    	// The match is a case-insensitive substring test on the full address. For example, "MAIN"
    	// matches "12 main st". Null or empty text shows every row, and rows with no home office
    	// or address are hidden.
    	filteredItems.setPredicate(transaction -> {
            if (transaction == null) {
                return false;
            }
            //If filter text is empty, display all home offices.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }
            HomeOffice ho = transaction.getHomeOffice();
            if (ho != null) {
	            String lowerCaseFilter = newValue.toLowerCase();	
	            String test = ho.getFullAddress();
            	if (test != null) {
            		test = test.toLowerCase();
	                if (test.contains(lowerCaseFilter)) {
	                	return true; 
	                }
            	}
            }
            //if we get here no search test found.
        	return false; // Does not match.                    
    	});
    	//show a warning if something is filtered
    	int filteredsize = filteredItems.size();
		int allsize = transactionObservableList.size();
		// A warning appears only when the filter hides at least one row, for example "5 results
		// displayed of 8".
		if (filteredsize < allsize) {
			handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
		}
   }

}
