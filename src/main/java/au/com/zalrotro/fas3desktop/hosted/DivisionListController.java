/*
 * Shows a business's divisions in a sortable, filterable, multi-select JavaFX table and opens the
 * division edit page for new or existing divisions. loadPage stores the business and the division
 * transaction set taken from the scene controller's API, and displayPageE reads them to fill the
 * labels and the table. The table shows a sorted view over a filtered view over one backing list.
 * Search changes the filter, and PDF and CSV export walk the sorted view, so exports follow the
 * current filter and sort. Deletion calls the API on a worker thread and prunes the backing list
 * on the FX thread.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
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
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class DivisionListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {

	@FXML
	protected javafx.scene.control.Hyperlink usersName;
	@FXML
	protected javafx.scene.control.Hyperlink businessName;
	@FXML
	protected javafx.scene.control.Hyperlink editlink;
	@FXML
	protected Label newarrow;
	@FXML
	protected TableView<Transaction> divisionTable;
	@FXML
	protected TableColumn<Transaction, String> divisionNameCol;
	
	protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
  private ObservableList<Transaction> transactionObservableList;
  protected FilteredList<Transaction> filteredItems;
  protected SortedList<Transaction> sortedList;
  
  protected Business business;
	protected String lastSearchTextStr;

	@Override
  public void initialize() {
    super.initialize();
    
    // Double-clicking a populated row opens that row's division for editing. Double-clicking an
    // empty row below the data opens a blank edit page for a new division. Failures are reported
    // through handleError and never leave the handler.
    divisionTable.setRowFactory( tv -> {
        TableRow<Transaction> row = new TableRow<>();
        row.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
            	if (!row.isEmpty()) {
	                Transaction transaction = row.getItem();
	                if (transaction != null) {
	                	Division division = transaction.getDivision();
	                	if (division != null) {
		                	try {
		                		gotoDivisionEdit(division.getDivisionIdentifier());
		                	} catch (Exception e) {
		                		handleError(e);
		                	}
	                	} else {
	                		handleError("Error, could not get division.");
	                	}
	                } else {
	                	handleError("Error, could not get division transaction.");
	                }
            	} else {
            		addDivision();
            	}
            }
        });
        return row ;
    });
    
    divisionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    
    this.transactionObservableList = FXCollections.observableArrayList();
    
    // The predicate p -> true keeps every transaction visible until updateFilter replaces it.
    filteredItems = new FilteredList<Transaction>(transactionObservableList, p -> true);

    sortedList = new SortedList<Transaction>(filteredItems);
    // Binding the comparator makes header clicks reorder the sorted view. The table must be given
    // sortedList rather than the backing list, or neither the sort nor the filter would show.
    sortedList.comparatorProperty().bind(divisionTable.comparatorProperty());
    
    divisionTable.setItems(sortedList);
    
    // Sorts by division name by default.
    divisionTable.getSortOrder().setAll(divisionNameCol);
    
	}

	@FXML
	protected void gotoDivisionNew() {
		this.gotoDivisionEdit(null);
	}
	
	@FXML
	protected void gotoDivisionEdit() {
		// Reuses the divisionIdentifier this page was opened with, if any. Without params it falls
		// back to a new division.
		if (this.params != null) {
			this.gotoDivisionEdit(this.params.get("divisionIdentifier"));
		} else {
			this.gotoDivisionEdit(null);
		}
	}
	
	protected void gotoDivisionEdit(String divisionIdentifier) {
		try {
			// A null and an empty identifier are treated alike: the edit page opens with no
			// params, meaning a new division.
			if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
				HashMap<String,String> params = new HashMap<String,String>();
				
				params.put("divisionIdentifier",divisionIdentifier);
				
		    this.sceneController.displayPage("DivisionEdit.fxml", params);
			} else {
		    this.sceneController.displayPage("DivisionEdit.fxml", null);
			}
		} catch (Exception e) {
    	handleError(e);
		}
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
	    this.sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
    	handleError(e);
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		
		this.usersName.setText(this.sceneController.getFASIdentityFullName());
		
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		String divisionName = null;
		String divisionIdentifier = null;
		
		if (params != null) {
			divisionIdentifier = params.get("divisionIdentifier");
			
			// The division name is looked up only to label the breadcrumb link. An unknown
			// identifier or a blank name falls back to "Edit division".
			if (zalrotroTrnXBRL != null && divisionIdentifier != null && !divisionIdentifier.isEmpty() && zalrotroTrnXBRL != null) {
				Transaction dt = zalrotroTrnXBRL.getDivisionTransaction(divisionIdentifier);
				
				if (dt != null) {
					divisionName = dt.getDivisionName();
				}
			}
		}
		
		if (divisionName == null || divisionName.isEmpty()) {
			divisionName = "Edit division";
		}
		
		// The link and arrow appear only when the page was opened for a specific division.
		// setManaged(false) also takes them out of layout, so no gap is left when they are hidden.
		if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
			this.editlink.setText(divisionName);
			this.editlink.setVisible(true);
			this.editlink.setManaged(true);
			this.newarrow.setVisible(true);
			this.newarrow.setManaged(true);
		} else {
			this.editlink.setVisible(false);
			this.editlink.setManaged(false);
			this.newarrow.setVisible(false);
			this.newarrow.setManaged(false);
		}
		
    ObservableList<Transaction> tol = null;
    
    if (zalrotroTrnXBRL != null) {
    	ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();

    	if (tal != null) {
    		tol = FXCollections.observableList(tal);
    	}
    }
    
    // With no transaction data the table is emptied rather than left showing earlier rows. setAll
    // replaces the contents of the same list instance that the filtered and sorted views observe,
    // so the table picks up the change.
    if (tol == null) {
    	transactionObservableList.clear();
    } else {
    	transactionObservableList.setAll(tol);
    }
		
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);

		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		this.business = zalrotroAPI.getBusiness();
		this.zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLDivision();

	}

	@FXML
	public void deleteSelectedDivisions() {
		// The "Deleting..." status is shown first and is replaced by an error if nothing is
		// selected.
		this.handleUpdate("Deleting...");
		try {
			// The selection is copied before the worker thread starts. Later selection changes, or
			// rows being removed, then cannot change what is deleted.
			ObservableList<Transaction> selectedDivisionTransactions = FXCollections.observableArrayList(divisionTable.getSelectionModel().getSelectedItems());
			if (selectedDivisionTransactions == null || selectedDivisionTransactions.isEmpty()) {
				this.handleError("Error, there are no selected divisions to delete.");
				return; 
			}
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

			if (zalrotroAPI == null) {
				throw new Exception("Error, zalrotro api is null");
			}
			final ZalrotroAPI zalrotroAPIF = zalrotroAPI;
  		Thread t = new Thread(() -> {
  			Set<String> s = new HashSet<>();
  			
  			// Identifiers go into a set, so duplicates collapse into one delete request.
  			for (Transaction t1 : selectedDivisionTransactions) { 
  				s.add(t1.getDivisionIdentifier());
  			}
  			
  			try {
					zalrotroAPIF.deleteSelectedDivisions(s);

					// Controls may only be touched on the FX thread, hence runLater. Rows are
					// removed only after the API call returns normally; if it throws, they stay
					// and the error is shown.
					Platform.runLater(() -> {
						transactionObservableList.removeAll(selectedDivisionTransactions);
						this.handleSuccess("Deleted");
	  			});
  			} catch (Exception e1) {
  				Platform.runLater(() -> {
  					this.handleError(e1);
  				});
  			}
  		});
  		t.start();
		} catch (Exception e) {
			this.handleError(e);
		}
	}

	@FXML
	public void addDivision() {
		try {
	    this.sceneController.displayPage("DivisionEdit.fxml", null);
		} catch (Exception e) {
    	handleError(e);
		}
	}

	protected String getPdfHeading() {
		// The heading mentions the filter only when it hides rows. For example, 3 visible out of
		// 10 gives "Division list <legal name>, filter: <text> (displaying 3 of 10)".
		int filteredsize = filteredItems.size();
		int allsize = transactionObservableList.size();
		if (filteredsize < allsize) {
			return "Division list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
		} else {
			return "Division list " + business.getBusinessLegalName();
		}
	}
	
	protected String getPdfFileName() {
		// Shared by PDF and CSV export as the suggested file name.
		return "Division_list_"+sceneController.fileSafeString(business.getBusinessLegalName());
	}
	
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		
		gpw.addPDPage();
		
		// Both columns sit at the same position and width. Column 0 (bold) carries the page
		// heading and column 1 (light) carries the rows.
		gpw.setColumns(2);
		gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		
		gpw.prepareString(0, getPdfHeading(), true);
		gpw.drawStrings(10.0);

		drawPDFColumnHeadings(gpw);
		
		// From here on, each page the wrapper adds calls newPDFPageAdded, which repeats the column
		// heading. The first page's heading was drawn just above.
		gpw.setAddPageCallback(this);
		
		// Iterating sortedList prints exactly the rows shown, in on-screen order.
		for (Transaction t : this.sortedList) {
			gpw.prepareString(1, t.getDivisionName(), true);
			gpw.drawStrings(5.0);
		}
		
		gpw.addFooter();
		
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		
		// The report is built before the file is chosen. A null file is treated as the user
		// choosing none, and nothing is saved.
		if (outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);
	}

	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		// Column 1 is switched to bold for the heading and back to light afterwards, so the
		// division rows that follow stay light.
		gpw.setColumnFont(1, gpw.muliBoldFont);
		gpw.prepareString(1, this.divisionNameCol.getText(), true);
		gpw.drawStrings(5.0);
		gpw.setColumnFont(1, gpw.muliLightFont);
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
			
	    FileWriter fileWriter = new FileWriter(file);
	    CSVWriter w = new CSVWriter(fileWriter);
			try {
				// Only indexes 0 and 1 are filled. The same array is reused for the header and for
				// every row.
				String[] nextLine = new String[12];
				
				nextLine[0] = "Division ID";
	  		nextLine[1] = divisionNameCol.getText();
	  		w.writeNext(nextLine);
				
				for (Transaction t : this.sortedList) {
		  		nextLine[0] = t.getDivisionIdentifier();
		  		nextLine[1] = t.getDivisionName();
		  		
		  		w.writeNext(nextLine);
				}
	    } finally {
		    w.flush();
		    w.close();
			}
	    
	    sceneController.desktopOpen(file);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public boolean searchForText(String searchTextStr) {
	  // The filter is rebuilt only when the text differs from the last search, with null handled
	  // on both sides. Searching "north" twice rebuilds it once. The result tells the caller
	  // whether any rows match.
	  if ((searchTextStr == null && lastSearchTextStr != null) 
	  	|| (searchTextStr != null && lastSearchTextStr == null)
	  	|| (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
	  	lastSearchTextStr = searchTextStr;
	  	updateFilter(searchTextStr);
	  }
	  return !filteredItems.isEmpty();
	}

	@Override
	public boolean searchForTextBack(String searchTextStr) {
	  // Identical to searchForText, because a filter has no current position to step back from.
	  if ((searchTextStr == null && lastSearchTextStr != null) 
	  	|| (searchTextStr != null && lastSearchTextStr == null)
	  	|| (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
	  	lastSearchTextStr = searchTextStr;
	  	updateFilter(searchTextStr);
	  }
	  return !filteredItems.isEmpty();
	}
	
  public void updateFilter(String newValue) {
    // The predicate captures newValue. It matches against the Division object's name, so with
    // non-empty text a transaction without a Division is always hidden.
    filteredItems.setPredicate(transaction -> {
      if (transaction == null) {
        return false;
      }
      
      // Empty filter text shows all divisions.
      if (newValue == null || newValue.isEmpty()) {
        return true;
      }

      Division division = transaction.getDivision();
      if (division != null) {
        // Case-insensitive match on the division name.
        String lowerCase = newValue.toLowerCase();
        
        String test = division.getDivisionName();
        if (test != null) {
        	test = test.toLowerCase();
	        if (test.contains(lowerCase)) {
	            return true;
	        }
        }
      }
      
      return false; // Does not match.
    });
    int filteredsize = filteredItems.size();
    int allsize = transactionObservableList.size();
    // The warning appears only when the filter hides at least one row, for example "Results are
    // filtered, 3 results displayed of 10".
    if (filteredsize < allsize) {
	    this.handleWarning("Results are filtered, "+filteredsize+" results displayed of "+allsize);
    }
  }
}
