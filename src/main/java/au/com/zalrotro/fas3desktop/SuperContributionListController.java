/*
 * Shows a business's superannuation contribution transactions in a sortable, filterable JavaFX
 * table and lets the user generate, delete, open and export them. loadPage caches the business.
 * displayPageE shows the user and business names, then calls updateReport, which fetches data on a
 * worker thread and passes it back to setZalrotroTrnXBRL on the FX thread. setZalrotroTrnXBRL
 * refills transactionObservableList, which feeds the table through filteredItems and sortedList;
 * those lists are created in initialize, so setZalrotroTrnXBRL depends on it having run. Search
 * text narrows filteredItems, and the PDF export follows the on-screen filter and sort while the
 * CSV export writes every loaded row.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Implements the PDF new-page callback so that each page the wrapper adds during export gets its
 * column headings redrawn through newPDFPageAdded.
 */
public class SuperContributionListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
	
	
	@FXML protected Hyperlink usersName;
	@FXML protected Hyperlink businessName;

	/**
	 * Raw TableView whose rows are Transaction objects, supplied by sortedList in initialize.
	 */
	@FXML protected TableView superContributionTable;
	@FXML protected TableColumn SuperContributionStartDateAsDateColumn;
	@FXML protected TableColumn SuperContributionEndDateAsDateColumn;
	@FXML protected TableColumn SuperContributionDateTime;
	@FXML protected TableColumn SuperContributionStatus;
	
	@FXML protected ZalrotroLabelDate startLabelDate;
	@FXML protected ZalrotroLabelDate endLabelDate;
	@FXML protected ZalrotroLabelCheckbox amendall;
	@FXML protected ZalrotroLabelDate paymentDate;
	
	
	/**
	 * Latest result passed to setZalrotroTrnXBRL; a null value clears the table.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
	protected Account account;
	protected String accountIdentifier;
	
	/**
	 * Holds every loaded transaction; filteredItems and sortedList are views over it, so replacing
	 * its contents updates the table.
	 */
	protected ObservableList<Transaction> transactionObservableList;
	/**
	 * Applies the current search predicate set by updateFilter; its size against the full list
	 * drives the filter warning and the PDF heading.
	 */
	protected FilteredList<Transaction> filteredItems;
	/**
	 * Follows the table's comparator and is the list both the table and the PDF export iterate, so
	 * exports match the on-screen order.
	 */
	protected SortedList<Transaction> sortedList;
	
	/**
	 * The table shows dates as two-digit day, abbreviated month and four-digit year.
	 */
	private String pattern = "dd MMM yyyy";
	private DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
	protected DecimalFormat amountFormat = new DecimalFormat("0.00");
	/**
	 * Set by loadPage from the API and read for the page label and export names.
	 */
	protected Business business;
	
	/**
	 * Search text last applied to the filter, kept so that repeating the same text skips
	 * re-filtering and so the PDF heading can name the filter.
	 */
	protected String lastSearchTextStr;
	
	public SuperContributionListController() {
		super();
		// Formats amounts to two decimal places, rounding halves upward.
		amountFormat.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
        // Each row opens the counterparty list for its super contribution on a double-click; empty
        // rows are ignored and missing data is reported through handleError rather than thrown.
        superContributionTable.setRowFactory(tv -> {
            TableRow<Transaction> row = new TableRow<>();
	        row.setOnMouseClicked(event -> {
	            if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
	            	Transaction transaction = row.getItem();
	            	if (transaction != null) {
	            		SuperContribution superContribution = transaction.getSuperContribution();
	            		if (superContribution != null) {
	            			try {
								gotoCounterpartySuperContributionList(superContribution);
							} catch (Exception e) {
								handleError(e);
							}
	            		} else {
	            			handleError("Error, could not get counterparty super contribution.");
	            		}
	            	} else {
	            		handleError("Error, could not get counterparty super contribution transaction.");
	            	}
	            }
	        });
	        return row ;
        });
		
		
		
		// Cells are reused by the table, so every update clears the graphic and resets the text;
		// empty rows and null dates show blank, others use displayDateFormatter.
		SuperContributionStartDateAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>() {
		    @Override public TableCell call(final TableColumn<Transaction, LocalDate> param) {
		        final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
		        	@Override public void updateItem(LocalDate item, boolean empty) {
		                super.updateItem(item, empty);
		                setGraphic(null);
		                if (empty) {
		                    setText(null);
		                } else if (item == null) {
		                    setText(null);
		                } else {
		                	setText(displayDateFormatter.format(item));
		                }
		            }
		        };
		        return cell;
		    }
		});

		// Same formatting rules as the start date column, applied to the end date.
		SuperContributionEndDateAsDateColumn.setCellFactory(new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>() {
		    @Override public TableCell call(final TableColumn<Transaction, LocalDate> param) {
		        final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>() {
		        	@Override public void updateItem(LocalDate item, boolean empty) {
		                super.updateItem(item, empty);
		                setGraphic(null);
		                if (empty) {
		                    setText(null);
		                } else if (item == null) {
		                    setText(null);
		                } else {
		                	setText(displayDateFormatter.format(item));
		                }
		            }
		        };
		        return cell;
		    }
		});
		
		// Chain of lists: changes to this list flow through the filter, then the sort, into the
		// table.
		transactionObservableList = FXCollections.observableArrayList();

        // Wrap the ObservableList in a FilteredList (initially display all data).
		filteredItems = new FilteredList<>(transactionObservableList, p -> true);

        // Wrap the FilteredList in a SortedList. 
        sortedList = new SortedList<>(filteredItems);

        // Bind the SortedList comparator to the TableView comparator.
        sortedList.comparatorProperty().bind(superContributionTable.comparatorProperty());
        // Add sorted (and filtered) data to the table.
        superContributionTable.setItems(sortedList);

        // Default display order is the end date column, ascending; because sortedList's comparator
        // is bound to the table's, this order also governs the PDF rows.
        superContributionTable.getSortOrder().setAll(SuperContributionEndDateAsDateColumn);
        // Multiple selection lets deleteSuperContributions act on several rows in one call.
        superContributionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
	}
	
	@FXML public void gotoBusinessMenu() {
    	try {
    		sceneController.displayPage("BusinessMenu.fxml", null);
    	}catch(Exception e) {
    		handleError(e);
    	}    
    }
	
    /**
     * Rejects a null contribution or a null or empty identifier, otherwise passes the identifier
     * as the "superContributionIdentifier" parameter of the counterparty page; every failure is
     * caught and reported here, so callers do not receive exceptions.
     */
    protected void gotoCounterpartySuperContributionList(SuperContribution superContribution) {
    	try {
    		if (superContribution == null) {
    			throw new Exception("Error, no super contribution selected");
    		}
    		String sci = superContribution.getSuperContributionIdentifier();
    		if (sci == null || (sci.isEmpty())) {
    			throw new Exception("Error, no super contribution selected");
    		}
    		HashMap<String, String> params = new HashMap<String,String>();
    		params.put("superContributionIdentifier", sci);
    		sceneController.displayPage("CounterpartySuperContributionList.fxml", params);
    	}catch(Exception e) {
    		handleError(e);
    	}    
    }

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
    	usersName.setText(sceneController.getFASIdentityFullName());
    	if (business == null) {
    		businessName.setText("Business master file info is missing");
    	} else {
    		businessName.setText(business.getBusinessPreferredName());
    	}
		updateReport();
	}


	/**
	 * Runs on the FX thread through Platform.runLater; a null result or a result without a
	 * business empties the table instead of leaving stale rows.
	 */
	protected void setZalrotroTrnXBRL(ZalrotroTrnXBRL zalrotroTrnXBRL) {
		this.zalrotroTrnXBRL = zalrotroTrnXBRL;
		if (zalrotroTrnXBRL == null) {
			transactionObservableList.clear();
			return;
		}
		Business business = zalrotroTrnXBRL.getBusiness();
		if (business == null) {
			transactionObservableList.clear();
			return;
		}
		ArrayList<Transaction> transactionArrayList = business.getTransactionArrayList();
		// Sorts the business's transaction list in place: transactions with no super contribution
		// come first, then those with a missing or empty end date, then end dates compared as
		// case-insensitive strings, with ties broken by the date-time string. For example, two
		// contributions with equal end dates fall through to the date-time comparison, and one
		// with an empty date-time sorts before one that has a date-time.
		transactionArrayList.sort(new Comparator<Transaction>() {

			@Override
			public int compare(Transaction t1, Transaction t2) 
			{
				SuperContribution sc1 = t1.getSuperContribution();
				SuperContribution sc2 = t2.getSuperContribution();
				if (sc1 == null && sc2 != null) {
					return -1;
				}
				if (sc2 == null && sc1 != null) {
					return 1;
				}
				if (sc2 == null && sc1 == null) {
					return 0;
				}
				String endDate1 = sc1.getSuperContributionEndDate();
				String endDate2 = sc2.getSuperContributionEndDate();
				if ((endDate1 == null || endDate1.isEmpty()) && (endDate2 != null && (! endDate2.isEmpty()))) {
					return -1;
				}
				if ((endDate2 == null || endDate2.isEmpty()) && (endDate1 != null && (! endDate1.isEmpty()))) {
					return 1;
				}
				// Both non-null includes both empty, which compares equal and falls through to the
				// date-time tie-break.
				if (endDate1 != null && endDate2 != null) {
					int res = endDate1.compareToIgnoreCase(endDate2);
					if (res != 0) {
						return res;
					}
				}
				String id1 = sc1.getSuperContributionDateTime();
				String id2 = sc2.getSuperContributionDateTime();
				if ((id1 == null || id1.isEmpty()) && (id2 != null && (! id2.isEmpty()))) {
					return -1;
				}
				if ((id2 == null || id2.isEmpty()) && (id1 != null && (! id1.isEmpty()))) {
					return 1;
				}
				if (id1 != null && id2 != null) {
					int res = id1.compareTo(id2);
					if (res != 0) {
						return res;
					}
				}
				return 0;
			}

		});
		// setAll replaces the contents in one change, so the filter and sort views recompute once.
		transactionObservableList.setAll(transactionArrayList);
	}

    /**
     * The API call runs on a new thread so the UI is not blocked; both the result and any error
     * are handed back with Platform.runLater, because the table's lists must be changed on the FX
     * thread.
     */
    protected void updateReport() {
    	try {
    		final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
	        new Thread(() -> {
				try {
					final ZalrotroTrnXBRL threadZalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLSuperContribution();
					Platform.runLater(() -> setZalrotroTrnXBRL(threadZalrotroTrnXBRL));
				} catch (Exception e1) {
					Platform.runLater(() -> handleError(e1));
				}
	        }).start();
    	}catch(Exception e) {
    		handleError(e);
    	}
    }
    
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
	}
	
	/**
	 * The amend flag is true whenever the checkbox has a non-null value; on success the
	 * counterparty list opens at the first generated contribution.
	 */
	@FXML protected void generateSuperContribution() {
		try {	
			SuperContribution sc  = generateNewCounterpartySuperContributions(amendall.getZalrotroElementValue() != null);
			if (sc == null) {
				throw new Exception("Error, no Super Contributions generated");
			}
			gotoCounterpartySuperContributionList(sc);
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Requires the start, end and payment dates and throws if any is null; returns null when the
	 * API produces no result, which the caller reports as an error.
	 */
	protected SuperContribution generateNewCounterpartySuperContributions(boolean amendall) throws Exception {
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		LocalDate startDate = startLabelDate.getLocalDate();
		if (startDate == null) {
			throw new Exception("Error, start date is null");
		}
		LocalDate endDate = endLabelDate.getLocalDate();
		if (endDate == null) {
			throw new Exception("Error, end date is null");
		}
		LocalDate paymentDate = this.paymentDate.getLocalDate();
		if (paymentDate == null) {
			throw new Exception("Error, payment date is null");
		}
	
		ZalrotroTrnXBRL scXBRL = zalrotroAPI.generateNewCounterpartySuperContributions(amendall, startDate, endDate, paymentDate);
		if (scXBRL == null) {
			return null;
		}
		return scXBRL.getFirstSuperContribution();
	}

	/**
	 * Checks every selected row before calling the API, so one row with status "lodge_complete"
	 * aborts the whole batch and nothing is deleted; the set collapses duplicate identifiers, and
	 * the table reloads afterwards.
	 */
	@FXML protected void deleteSuperContributions() {
		try {
			ObservableList<Transaction> scs =  superContributionTable.getSelectionModel().getSelectedItems();
			if (scs.size() == 0) {
				throw new Exception("Error, no super contributions selected to delete");
			}
			Set<String> selectedSuperContributionIdentitifers = new HashSet<String>();
			for (Transaction t: scs) {
				String status = t.getSuperContributionStatus();
				if (status != null)
				if (status.equals("lodge_complete")) {
					throw new  Exception("Super contribution is lodged, cannot delete");
				}
				selectedSuperContributionIdentitifers.add(t.getSuperContributionIdentifier());
			}
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.deleteSelectedSuperContributions(selectedSuperContributionIdentitifers);
			updateReport();
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	
	/**
	 * Adds filter details only when rows are hidden, for example with filter "lodge" matching 3 of
	 * 10 rows the heading ends ", filter: lodge (displaying 3 of 10)".
	 */
	protected String getPdfHeading() {
		int filteredsize = filteredItems.size();
		int allsize = transactionObservableList.size();
		if (filteredsize < allsize) {
			return "Super contribution list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
		} else {
			return "Super contribution list " + business.getBusinessLegalName();
		}
	}
	
	/**
	 * Base file name shared by the PDF and CSV exports, made file-safe from the legal name.
	 */
	protected String getPdfFileName() {
		return "Super_contribution_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}
	
	/**
	 * Columns 0 and 1 span the page width for headings, while columns 2 to 5 sit side by side:
	 * 20+35=55, 55+35=90 and 90+40=130 mm. Rows come from sortedList, so the PDF matches the
	 * on-screen filter and sort.
	 */
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();
		gpw.setColumns(6);
		gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(2, 20, 35);
		gpw.setColumnLeftPosAndWidthMM(3, 55, 35);
		gpw.setColumnLeftPosAndWidthMM(4, 90, 40);
		gpw.setColumnLeftPosAndWidthMM(5, 130, 35);
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.prepareString(0, getPdfHeading(), true);
		gpw.drawStrings(new Double(10));
		drawPDFColumnHeadings(gpw);
		
		// The callback is registered only after the first page's headings are drawn; pages added
		// later while rows are drawn get their headings from newPDFPageAdded.
		gpw.setAddPageCallback(this);
    	for (Transaction t: sortedList) {
    		gpw.prepareString(2, t.getSuperContributionStartDate(), true);
    		gpw.prepareString(3, t.getSuperContributionEndDate(), true);
    		gpw.prepareString(4, t.getSuperContributionDateTime(), true);
    		gpw.prepareString(5, t.getSuperContributionStatus(), true);
    		gpw.drawStrings(new Double(5));
    	}
		gpw.addFooter();
		// Throws when the save dialog returns no file, so nothing is saved or opened.
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		if (outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);
	}
	/**
	 * Switches columns 2 to 5 to bold for the header row, using the table's column titles, then
	 * restores the light font so the data rows that follow are not bold.
	 */
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.prepareString(2, SuperContributionStartDateAsDateColumn.getText(), true);
		gpw.prepareString(3, SuperContributionEndDateAsDateColumn.getText(), true);
		gpw.prepareString(4, SuperContributionDateTime.getText(), true);
		gpw.prepareString(5, SuperContributionStatus.getText(), true);
		gpw.drawStrings(new Double(5));
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
	}
	
	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() {
		try {
			pdfCurrentPage(false);
		}catch (Exception e) {
			handleError(e);
		}
		
	}
	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			pdfCurrentPage(true);
		}catch(Exception e) {
			handleError(e);
		}
	}

	@Override
	public void csvCurrentPage() {
		try {
			String saveFileName = getPdfFileName();
			File file = sceneController.writeOpenCsvFile(saveFileName);
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.getZalrotroTrnXBRLProvision();
			FileWriter fileWriter = new FileWriter(file);
			CSVWriter w = new CSVWriter(fileWriter);
			try {
				String[] nextLine = new String[4];
				nextLine[0] = SuperContributionStartDateAsDateColumn.getText();
				nextLine[1] = SuperContributionEndDateAsDateColumn.getText();
				nextLine[2] = SuperContributionDateTime.getText();
				nextLine[3] = SuperContributionStatus.getText();
				w.writeNext(nextLine);
		    	for (Transaction t: transactionObservableList) {
		    		nextLine[0] = t.getSuperContributionStartDate();
		    		nextLine[1] = t.getSuperContributionEndDate();
		    		nextLine[2] = t.getSuperContributionDateTime();
		    		nextLine[3] = t.getSuperContributionStatus();
					w.writeNext(nextLine);
		    	}
			} finally {
				w.flush();
				w.close();
			}
			sceneController.desktopOpen(file);
		}catch(Exception e) {
			handleError(e);
		}
	}

	@Override
	public boolean searchForText(String searchTextStr) {
		if ((searchTextStr == null && lastSearchTextStr != null) || 
				(searchTextStr != null && lastSearchTextStr == null) ||
				(lastSearchTextStr != null && searchTextStr != null && (! lastSearchTextStr.equals(searchTextStr)))) {
			lastSearchTextStr = searchTextStr;
			updateFilter(searchTextStr);
		} 
		return ! filteredItems.isEmpty();
	}

	@Override
	public boolean searchForTextBack(String searchTextStr) {
		if ((searchTextStr == null && lastSearchTextStr != null) || 
				(searchTextStr != null && lastSearchTextStr == null) ||
				(lastSearchTextStr != null && searchTextStr != null && (! lastSearchTextStr.equals(searchTextStr)))) {
			lastSearchTextStr = searchTextStr;
			updateFilter(searchTextStr);
		} 
		return ! filteredItems.isEmpty();
	}

	/**
	 * Matches case-insensitively as a substring against start date, end date, date-time and
	 * status; for example "comp" matches the status "lodge_complete". Null or empty text shows
	 * every row, and a warning appears whenever fewer rows are shown than loaded.
	 */
	public void updateFilter(String newValue) {
        filteredItems.setPredicate(transaction -> {
            if (transaction == null) {
                return false;
            }
            // If filter text is empty, display all transactions.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }
            // Compare fields of every transaction with filter text.
            String lowerCase = newValue.toLowerCase();
            String test;

            test = transaction.getSuperContributionStartDate();
            if (test != null) {
            	test = test.toLowerCase();
            	if (test.contains(lowerCase)) {
            		return true; // Filter matches transaction.
            	}
            }
            test = transaction.getSuperContributionEndDate();
            if (test != null) {
            	test = test.toLowerCase();
            	if (test.contains(lowerCase)) {
            		return true; // Filter matches transaction.
            	}
            }
            test = transaction.getSuperContributionDateTime();
            if (test != null) {
            	test = test.toLowerCase();
            	if (test.contains(lowerCase)) {
            		return true; // Filter matches transaction.
            	}
            }
        	test  = transaction.getSuperContributionStatus();
        	if (test != null) {
        		test = test.toLowerCase();
        		if (test.contains(lowerCase)) {
        			return true; // Filter matches transaction.
        		}
        	}

            return false; // Does not match.
        });
        int filteredsize = filteredItems.size();
		int allsize = transactionObservableList.size();
		if (filteredsize < allsize) {
			handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
		}

	}

}
