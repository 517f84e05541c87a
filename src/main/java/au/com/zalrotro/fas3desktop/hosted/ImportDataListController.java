/*
 * Shows imported transaction lines with extra division and job columns, fills the division and job
 * selectors, guesses a division or job for each imported line, and exports the list as a PDF or
 * CSV. loadDivisionList and loadJobList fetch the division and job transaction sets from the API.
 * displayDivisionList and displayJobList then build the lookup maps that findMatchingDivision and
 * findMatchingJob read, so the display methods must run before any matching. The column cell
 * factories and both exports call the same value getters, so the screen, the PDF and the CSV show
 * the same text.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.Division;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
import au.com.zalrotro.trn.Job;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;
import javafx.util.Pair;

public class ImportDataListController extends au.com.zalrotro.fas3desktop.ImportDataListController {

	/**
	 * Filled by displayDivisionList with (identifier, name) pairs; getDivisionIdentifier returns
	 * its current element value.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete divisionIdentifier;
	/**
	 * Filled by displayJobList with (identifier, name) pairs; getJobIdentifier returns its current
	 * element value.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete jobIdentifier;
	
    /**
     * Optional columns: initialize installs their cell factories only when the FXML injected them,
     * so a layout without them still loads.
     */
    @FXML
    protected TableColumn transactionDivisionColumn;
    @FXML
    protected TableColumn jobColumn;

    protected ObservableList<Transaction> divisionTransactionList;
    protected ObservableList<Transaction> jobTransactionList;

	/**
	 * Null until loadDivisionList runs; until then getDivisionTransaction returns null and the
	 * division column falls back to raw identifiers.
	 */
	protected ZalrotroTrnXBRL divisionXBRL;
	protected ZalrotroTrnXBRL jobXBRL;

    /**
     * Set only by displayDivisionList and displayJobList. Identifier maps use identifiers as
     * given, name maps use lower-cased names, and a later duplicate key replaces an earlier one.
     */
    private HashMap<String,Division> identifierDivision;
    private HashMap<String,Division> nameDivision;
    private HashMap<String,Job> identifierJob;
    private HashMap<String,Job> nameJob;

	public ImportDataListController() throws Exception {
		super();
	}
	
    @Override
	public void initialize() {
		// The base class runs first so that the injected columns and lists it sets up exist before
		// the cell factories are attached.
		super.initialize();
        if (transactionDivisionColumn != null) {
            transactionDivisionColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine,String>, TableCell<Transaction.TransactionTransactionLine,String>>() {
                @Override public TableCell<Transaction.TransactionTransactionLine,String> call(TableColumn<Transaction.TransactionTransactionLine,String> param) {
                    TableCell<Transaction.TransactionTransactionLine,String> cell = new TableCell<Transaction.TransactionTransactionLine,String>() {
                        // The text comes from the whole row object, fetched by index from the
                        // table's items, not from the cell's own item, so the column can show a
                        // value derived from the row's transaction.
                        @Override public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                // Empty rows were cleared above, so getIndex points at a real row
                                // here.
                                setText(getDivisionColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
        if (jobColumn != null) {
            jobColumn.setCellFactory(new Callback<TableColumn<Transaction.TransactionTransactionLine,String>, TableCell<Transaction.TransactionTransactionLine,String>>() {
                @Override public TableCell<Transaction.TransactionTransactionLine,String> call(TableColumn<Transaction.TransactionTransactionLine,String> param) {
                    TableCell<Transaction.TransactionTransactionLine,String> cell = new TableCell<Transaction.TransactionTransactionLine,String>() {
                        // Same pattern as the division cell, but the text is derived through
                        // getJobColumnValue.
                        @Override public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            setGraphic(null);
                            if (empty) {
                                setText(null);
                            } else {
                                setText(getJobColumnValue(getTableView().getItems().get(getIndex())));
                            }
                        }
                    };
                    return cell;
                }
            });
        }
    }
    
	@Override
	protected String getDivisionIdentifier() {
		return divisionIdentifier.getZalrotroElementValue();
    }

	@Override
	protected String getJobIdentifier() {
		return jobIdentifier.getZalrotroElementValue();
	}

    /**
     * Looks up the division transaction in the loaded division set; returns null instead of
     * failing when loadDivisionList has not run yet.
     */
    protected Transaction getDivisionTransaction(String divisionIdentifier) {
    	if (divisionXBRL == null) {
    		return null;
    	}
    	return divisionXBRL.getDivisionTransaction(divisionIdentifier);
    }

    protected Transaction getJobTransaction(String jobIdentifier) {
    	if (jobXBRL == null) {
    		return null;
    	}
    	return jobXBRL.getJobTransaction(jobIdentifier);
	}

	/**
	 * Needs the scene controller for API access and fails fast without it. The fetched set is kept
	 * for later lookups and for displayDivisionList.
	 */
	@Override
	protected void loadDivisionList() throws Exception {
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		divisionXBRL = zalrotroAPI.getZalrotroTrnXBRLDivisionConst();
	}

	@Override
	protected void loadJobList() throws Exception {
		if (sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		jobXBRL = zalrotroAPI.getZalrotroTrnXBRLJobConst();
    }

    /**
     * Resolves the transaction's division identifier to a division name. If no matching division
     * transaction is found, the raw identifier is shown. If there is no identifier, or the lookup
     * throws, the import file's division text is shown with a bullet marker, so the user can tell
     * a resolved division from raw imported text.
     */
    public String getDivisionColumnValue(Transaction.TransactionTransactionLine ttl) {
    	Transaction t = ttl.getTransaction();
    	String divisionIdentifier = t.getDivisionIdentifier();
    	if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
    		try {
	    		Transaction ct = getDivisionTransaction(divisionIdentifier);
    			if (ct == null) {
    				return divisionIdentifier;
    			}
    			return ct.getDivisionName();
    		} catch (Exception e) {
    		}
    	}
    	// Reached when the identifier is empty or the lookup failed; null leaves the cell blank.
    	String importDivision = t.getFirstImportDataDivision();
    	if (importDivision != null && !importDivision.isEmpty()) {
    		return "\u25CF " + importDivision;
    	}
    	return null;
    }

    /**
     * Works like getDivisionColumnValue but reads the job from the line rather than the
     * transaction. A failed lookup returns the raw identifier here instead of falling through to
     * the imported job text.
     */
    public String getJobColumnValue(Transaction.TransactionTransactionLine ttl) {
    	String jobIdentifier=null;
    	jobIdentifier = ttl.getJobIdentifier();
    	if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
    		try {
	    		Transaction ct = getJobTransaction(jobIdentifier);
    			if (ct == null) {
    				return jobIdentifier;
    			}
    			return ct.getJobName();
    		} catch (Exception e) {
    			return jobIdentifier;
    		}
    	}
    	// Unresolved imported job text gets the same bullet marker as the division column.
    	String jobStr = ttl.getImportDataJob();
    	if (jobStr != null && !jobStr.isEmpty()) {
    		return "\u25CF " + jobStr;
    	}
   		return null;
   }

   @Override
   public void displayDivisionList() {
	   // Fresh maps on each call, so divisions dropped from the loaded set stop matching.
	   identifierDivision = new HashMap<String,Division>();
		nameDivision = new HashMap<String,Division>();
		ObservableList<Pair<String, String>> divisionObservableList = FXCollections
				.observableArrayList();
		if (divisionXBRL != null) {
			ArrayList<Transaction> trns = divisionXBRL.getTransactionArrayList();
			if (trns != null) {
				for (Transaction t : trns) {
					Division division = t.getDivision();
					if (division != null) {
						String identifier = division.getDivisionIdentifier();
						if (identifier != null && !identifier.isEmpty()) {
							identifierDivision.put(identifier, division);
						}
						String legalName = division.getDivisionName();
						if (legalName != null && !legalName.isEmpty()) {
							// Lower-casing the key lets findMatchingDivision compare names without
							// regard to case.
							nameDivision.put(legalName.toLowerCase(), division);
						}
						// Each division gets a selector entry even when its identifier or name is
						// empty, although such values are kept out of the maps.
						divisionObservableList
								.add(new Pair<String, String>(identifier,
										legalName));
                    }
				}
            }
        }
		divisionIdentifier.setItems(divisionObservableList);
   }

   @Override
   public void displayJobList() {
	   
       // Mirrors displayDivisionList for jobs: rebuilds both maps and the selector items from
       // jobXBRL.
       identifierJob = new HashMap<String,Job>();
       nameJob = new HashMap<String,Job>();
       ObservableList<Pair<String,String>> jobObservableList = FXCollections.observableArrayList();
       if (jobXBRL != null) {
    	   ArrayList<Transaction> trns = jobXBRL.getTransactionArrayList();
    	   if (trns != null) {
    		   for (Transaction t:trns) {
    			   Job job = t.getJob();
    			   if (job != null) {
    				   String identifier = job.getJobIdentifier();
    				   if (identifier != null && !identifier.isEmpty()) {
    					   identifierJob.put(identifier, job);
    				   }
    				   String name = job.getJobName();
                       if (name != null && !name.isEmpty()) {
                           nameJob.put(name.toLowerCase(), job);
                       }
                       jobObservableList.add(new Pair<String,String>(identifier, name));
    			   }
    		   }
    	   }
       }
       jobIdentifier.setItems(jobObservableList);
   }
   
   /**
    * Scans every transaction line for each stage, so an identifier match on any line beats a name
    * match on an earlier line. Relies on displayDivisionList having set the maps.
    */
   @Override
    public Division findMatchingDivision(Transaction t) {
    	if (t == null) {
    		return null;
    	}
    	// Match by identifier first, then by exact name, then by partial name
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			if (tl != null) {
				ImportData importData = tl.getImportData();
				if (importData != null) {
					String divisionStr = importData.getImportDataDivision();
					if (divisionStr != null && !divisionStr.isEmpty()) {
						Division division = identifierDivision.get(divisionStr);
						if (division != null) {
							return division;
						}
					}
				}
			}
		}

		// Exact name stage: the import text is lower-cased to match the lower-cased keys.
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			if (tl != null) {
				ImportData importData = tl.getImportData();
				if (importData != null) {
					String divisionStr = importData.getImportDataDivision();
					if (divisionStr != null && !divisionStr.isEmpty()) {
						Division division = nameDivision.get(divisionStr
								.toLowerCase());
						if (division != null) {
							return division;
						}
						division = nameDivision.get(divisionStr.toLowerCase());
						if (division != null) {
							return division;
						}
					}
				}
			}
		}

		// Partial stage. A name that starts with the import text, or an import text that starts
		// with a name, is returned at once. Otherwise the smallest positive match offset below 100
		// wins across all lines; ties go to whichever key the HashMap yields first.
		int bestindex = 100;
		Division bestDivision = null;
		for (int i = 0; i < t.getTransactionLineCount(); i++) {
			TransactionLine tl = t.getTransactionLine(i);
			if (tl != null) {
				ImportData importData = tl.getImportData();
				if (importData != null) {
					String divisionStr = importData.getImportDataDivision();
					// Only import text longer than 5 characters is tried, so very short text
					// cannot match many names.
					if (divisionStr != null && divisionStr.length() > 5) {
						divisionStr = divisionStr.toLowerCase();
						Set<String> keySet = nameDivision.keySet();
						for (String key : keySet) {
							// Example: import "smith farm" against key "the smith farm trust"
							// gives index 4, which becomes the best so far; key "smith farm pty"
							// gives 0 and is returned immediately.
							int index = key.indexOf(divisionStr);
							if (index == 0) {
								return nameDivision.get(key);
							}
							if (index > 0 && index < bestindex) {
								bestindex = index;
								bestDivision = nameDivision.get(key);
							}
							// Reverse containment, where the name sits inside the import text, is
							// only tried for names longer than 5 characters.
							if (key != null && key.length() > 5) {
								index = divisionStr.indexOf(key);
								if (index == 0) {
									return nameDivision.get(key);
								}
								if (index > 0 && index < bestindex) {
									bestindex = index;
									bestDivision = nameDivision.get(key);
								}
							}
						}
					}
				}
			}
		}
		if (bestDivision != null) {
			return bestDivision;
		}
		return null;
	}

    /**
     * Uses only the given line's imported job text: exact identifier, then lower-cased exact name,
     * then a partial match. Returns null when the line has no import data or no job text.
     */
    @Override
    public Job findMatchingJob(Transaction.TransactionTransactionLine tl) {
    	if (tl == null) {
    		return null;
    	}
		ImportData importData = tl.getImportData();
		if (importData == null) {
			return null;
		}

		String jobStr = importData.getImportDataJob();
		if (jobStr != null && !jobStr.isEmpty()) {
			Job job = identifierJob.get(jobStr);
			if (job != null) {
				return job;
			}
			job = nameJob.get(jobStr.toLowerCase());
			if (job != null) {
				return job;
			}
			// Unlike the division match, the partial stage only checks whether a job name contains
			// the import text, not the reverse.
			int bestindex = 100;
			Job bestJob = null;
			if (jobStr != null && jobStr.length() > 5) {
				jobStr = jobStr.toLowerCase();
				Set<String> keySet = nameJob.keySet();
				for (String key : keySet) {
					int index = key.indexOf(jobStr);
					if (index == 0) {
						return nameJob.get(key);
					}
					if (index > 0 && index < bestindex) {
						bestindex = index;
						bestJob = nameJob.get(key);
					}
				}
			}
			if (bestJob != null) {
				return bestJob;
			}
			return null;
		}
		return null;
	}
    
   @Override
   public void pdfCurrentPage(boolean includeBlanks) throws Exception {
       // Builds a landscape report. Column 0 carries the heading, and columns 2 to 9 form the
       // table in the same order as the CSV export.
       ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
       gpw.addPDPageLandscape();
       gpw.setColumns(10);
       // Columns 0 and 1 start at 20mm and are 277mm wide, reaching 297mm.
       gpw.setColumnLeftPosAndWidthMM(0, 20,277);
       gpw.setColumnLeftPosAndWidthMM(1, 20,277);
       // Table columns run edge to edge: 20+20=40, 40+40=80, 80+40=120, then a 5mm gap after
       // 120+30=150 up to 155, then 195, 235, 265, and 265+32=297.
       gpw.setColumnLeftPosAndWidthMM(2, 20, 20);
       gpw.setColumnLeftPosAndWidthMM(3, 40, 40);
       gpw.setColumnLeftPosAndWidthMM(4, 80, 40);
       gpw.setColumnLeftPosAndWidthMM(5,120, 30);
       gpw.setColumnLeftPosAndWidthMM(6,155, 40);
       gpw.setColumnLeftPosAndWidthMM(7,195, 40);
       gpw.setColumnLeftPosAndWidthMM(8,235, 30);
       gpw.setColumnLeftPosAndWidthMM(9,265, 32);
       gpw.setColumnFont(0, gpw.muliBoldFont);
       gpw.setColumnFont(1, gpw.muliLightFont);
       gpw.setColumnFont(2, gpw.muliLightFont);
       gpw.setColumnFont(3, gpw.muliLightFont);
       gpw.setColumnFont(4, gpw.muliLightFont);
       gpw.setColumnFont(5, gpw.muliLightFont);
       gpw.setColumnFont(6, gpw.muliLightFont);
       gpw.setColumnFont(7, gpw.muliLightFont);
       gpw.setColumnFont(8, gpw.muliLightFont);
       gpw.setColumnFont(9, gpw.muliLightFont);
	   gpw.prepareString(0, getPdfHeading(), true);
	   // The 10.0 passed here is larger than the 5.0 used for headings and rows.
	   gpw.drawStrings(10.0);

       // Headings are drawn here for the first page; setting the callback afterwards makes
       // newPDFPageAdded repeat them on each later page.
       drawPDFColumnHeadings(gpw);
       gpw.setAddPageCallback(this);

       // Exports sortedList, so the PDF follows the table's current sort order.
       for (Transaction.TransactionTransactionLine ttl : sortedList) {
           gpw.prepareString(2, getTransactionDateColumnValue(ttl), true);
           gpw.prepareString(3, getCounterpartyColumnValue(ttl), true);
           gpw.prepareString(4, getCommentColumnValue(ttl), true);
           gpw.prepareString(5, getAmountColumnValue(ttl), true, "right");
           gpw.prepareString(6, getAccountColumnValue(ttl), true);
           gpw.prepareString(7, getProvisionColumnValue(ttl), true);
           gpw.prepareString(8, getProvisionAmountColumnValue(ttl), true, "right");
           gpw.prepareString(9, getQuantityColumnValue(ttl), true, "right");
           gpw.drawStrings(5.0);
       }
       gpw.addFooter();

       // A null file means the user chose none; the exception reaches handleError through the
       // no-argument wrappers.
       File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
       if (outputfile == null) {
           throw new Exception("Error, no output file selected");
       }
       gpw.savePdfReport(outputfile);
       sceneController.desktopOpen(outputfile);
   }

   /**
    * Switches columns 2 to 9 to bold for the heading row and back to light afterwards; without the
    * reset, the data rows that follow would also print bold.
    */
   private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
       gpw.setColumnFont(2, gpw.muliBoldFont);
       gpw.setColumnFont(3, gpw.muliBoldFont);
       gpw.setColumnFont(4, gpw.muliBoldFont);
       gpw.setColumnFont(5, gpw.muliBoldFont);
       gpw.setColumnFont(6, gpw.muliBoldFont);
       gpw.setColumnFont(7, gpw.muliBoldFont);
       gpw.setColumnFont(8, gpw.muliBoldFont);
       gpw.setColumnFont(9, gpw.muliBoldFont);
       // Heading text is read from the on-screen columns, so the report uses the same titles as
       // the table.
       gpw.prepareString(2, transactionDateColumn.getText(), true);
       gpw.prepareString(3, transactionCounterpartyColumn.getText(), true);
       gpw.prepareString(4, transactionCommentColumn.getText(), true);
       gpw.prepareString(5, amountColumn.getText(), true, "right");
       gpw.prepareString(6, accountColumn.getText(), true);
       gpw.prepareString(7, provisionColumn.getText(), true);
       gpw.prepareString(8, taxAmountColumn.getText(), true, "right");
       gpw.prepareString(9, quantityColumn.getText(), true, "right");
       gpw.drawStrings(5.0);
       gpw.setColumnFont(2, gpw.muliLightFont);
       gpw.setColumnFont(3, gpw.muliLightFont);
       gpw.setColumnFont(4, gpw.muliLightFont);
       gpw.setColumnFont(5, gpw.muliLightFont);
       gpw.setColumnFont(6, gpw.muliLightFont);
       gpw.setColumnFont(7, gpw.muliLightFont);
       gpw.setColumnFont(8, gpw.muliLightFont);
       gpw.setColumnFont(9, gpw.muliLightFont);
   }

   /**
    * Called by the PDF wrapper after it starts a page, because this controller registered itself
    * as the add-page callback.
    */
   @Override
   public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
       drawPDFColumnHeadings(gpw);
   }

   /**
    * Both menu actions share one implementation and report failures through handleError rather
    * than throwing.
    */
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
           // The file name is built from the business legal name, passed through fileSafeString.
           String saveFileName = "Import_data_list_" + sceneController.fileSafeString(business.getBusinessLegalName()) + ".csv";
           File file = sceneController.writeOpenCsvFile(saveFileName);
           // If no file was chosen, the FileWriter constructor throws and handleError reports it.
           FileWriter fileWriter = new FileWriter(file);
           CSVWriter w = new CSVWriter(fileWriter);
           try {
               // One array is reused for every row; writeNext writes it out before it is
               // overwritten.
               String[] nextLine = new String[8];

               nextLine[0] = transactionDateColumn.getText();
               nextLine[1] = transactionCounterpartyColumn.getText();
               nextLine[2] = transactionCommentColumn.getText();
               nextLine[3] = amountColumn.getText();
               nextLine[4] = accountColumn.getText();
               nextLine[5] = provisionColumn.getText();
               nextLine[6] = taxAmountColumn.getText();
               nextLine[7] = quantityColumn.getText();

               w.writeNext(nextLine);

               // Uses transactionTransactionLineObservableList rather than sortedList, so CSV rows
               // follow that list's order instead of the table's sort.
               for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineObservableList) {
                   nextLine[0] = getTransactionDateColumnValue(ttl);
                   nextLine[1] = getCounterpartyColumnValue(ttl);
                   nextLine[2] = getCommentColumnValue(ttl);
                   nextLine[3] = getAmountColumnValue(ttl);
                   nextLine[4] = getAccountColumnValue(ttl);
                   nextLine[5] = getProvisionColumnValue(ttl);
                   nextLine[6] = getProvisionAmountColumnValue(ttl);
                   nextLine[7] = getQuantityColumnValue(ttl);

                   w.writeNext(nextLine);
               }
           } finally {
               // Runs even if writing a row fails, so the file is closed and what was written is
               // kept.
               w.flush();
               w.close();
           }
           sceneController.desktopOpen(file);
       } catch (Exception e) {
           handleError(e);
       }
	   // The lock timeout is restarted whether or not the export succeeded, and any error from
	   // restarting it is ignored.
	   if (sceneController != null) {
		   try {sceneController.restartLockTimeout();} catch (Exception e2) {}
	   }
   }
}
