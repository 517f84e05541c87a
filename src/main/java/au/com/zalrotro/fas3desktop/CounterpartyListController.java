/*
 * Shows a business's counterparties in a table built from its transactions, filters them by text
 * and by an employee checkbox, and exports the visible rows to PDF or CSV. loadPage must run
 * before displayPageE: it fetches the business and the counterparty XBRL data from the API, and
 * displayPageE then copies that data's transaction list into transactionObservableList. That list
 * feeds a FilteredList, which feeds a SortedList, which is what the table shows. The last applied
 * filter text and checkbox state are kept in fields that searchForText, updateFilter and the PDF
 * heading all read. Double-clicking a row opens the edit page, and deletion runs on a background
 * thread that reports back on the FX thread.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Address;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartyPayrollDetails;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003PersonNameDetailsCurrent;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SuperProductDetails;
import au.com.zalrotro.trn.TFND0004Payee;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

/**
 * Implements the PDF new-page callback so that the wrapper can redraw the column headings at the
 * top of every page it adds.
 */
public class CounterpartyListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
   @FXML
   private Hyperlink usersName;

   @FXML
   private Hyperlink businessName;
   
   @FXML
   private TableView counterpartyTable;
   
   /**
    * The header texts of these column fields are read back as the PDF column headings and as
    * several of the CSV headings, so renaming a column in the FXML changes both exports.
    */
   @FXML
   private TableColumn counterpartyName;
   
   @FXML
   private TableColumn counterpartyABN;

   @FXML
   private TableColumn counterpartyPayrollDetails;

   @FXML
   private TableColumn counterpartyEmailAddress;

   @FXML
   private TableColumn counterpartyAnyPhone;

   @FXML
   private TableColumn counterpartyFullAddressOneLine;
   
   @FXML
   private TableColumn counterpartyFullPaymentInstructions;

   protected Counterparty counterparty;
   protected String counterpartyIdentifier;
   
   /**
    * Set in loadPage; displayPageE reads its business transaction list, and while it is null the
    * table is cleared.
    */
   protected ZalrotroTrnXBRL zalrotroTrnXBRL;

   /**
    * Holds the rows loaded in displayPageE; filteredItems and sortedList are live views over it,
    * so a change here shows in both without rebuilding them.
    */
   private ObservableList<Transaction> transactionObservableList;
   protected FilteredList<Transaction> filteredItems;
   protected SortedList<Transaction> sortedList;

   @FXML
   private CheckBox employeeCheckBox;

   /**
    * Remembers the last applied filter so that an unchanged search is not filtered again; the
    * predicate in updateFilter reads lastSeachEmployeeFilter when it runs, so callers set it
    * first.
    */
   protected String lastSearchTextStr=null;
   protected boolean lastSeachEmployeeFilter=false;

   /**
    * Set in loadPage; its legal name is used in the PDF heading and in the file names for both
    * exports.
    */
   protected Business business;

   // This method is called by the FXMLLoader when initialization is complete
   public void initialize() {
      // Base initialisation runs first, then the row handlers, the listeners and the list chain
      // are set up.
      super.initialize();

      // Each row gets a click handler. A double-click on a filled row opens the edit page for that
      // row's counterparty, and a double-click on an empty row opens the edit page with no
      // identifier.
      counterpartyTable.setRowFactory( tv -> {
        TableRow<Transaction> row = new TableRow<>();
        row.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                // Rows below the last item are empty, so a double-click there takes the
                // null-identifier path.
                if(!row.isEmpty())
                {
		          Transaction transaction = row.getItem();
		          if(transaction != null) {
		             Counterparty p = transaction.getCounterparty();
                     if(p != null) {
                        try {
		                   gotoCounterpartyEdit(p.getCounterpartyIdentifier());
		                } catch(Exception e) {
                           handleError(e);
			            }
			         }
                     else {
                        handleError("Error, could not get counterparty.");
                     }
		          }
		          else {
		             handleError("Error, could not get counterparty transaction.");
		          }
		        }
		        else {
		          gotoCounterpartyEdit(null);
		        }
            }
        });
        return row ;
      });

      // The checkbox is optional in the FXML. Toggling it re-runs the search with the unchanged
      // text, and the changed checkbox state alone is enough to make searchForText call
      // updateFilter again.
      if(employeeCheckBox!=null) {
         employeeCheckBox.selectedProperty().addListener( (observable, oldValue, newValue) -> searchForText(lastSearchTextStr) );
      }

      // Multiple selection lets deleteSelectedCounterparties remove several counterparties in one
      // call.
      counterpartyTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
      
      transactionObservableList = FXCollections.observableArrayList();
      // The predicate p -> true shows every row until a search replaces it.
      filteredItems = new FilteredList<Transaction>(transactionObservableList, p -> true);
      sortedList = new SortedList<Transaction>(filteredItems);
      // Binding to the table's comparator makes a click on a column header re-sort only the view,
      // leaving transactionObservableList in load order; the table then starts out sorted by name.
      sortedList.comparatorProperty().bind(counterpartyTable.comparatorProperty());
      counterpartyTable.setItems(sortedList);
      counterpartyTable.getSortOrder().setAll(counterpartyName);
   }

   @FXML
   public void gotoBusinessMenu() {
      try {
         // Passing null means the business menu is opened with no parameters.
         sceneController.displayPage("BusinessMenu.fxml",null);
      } catch(Exception e) {
         handleError(e);
      }
   }

   @Override
   public void displayPageE() throws Exception {
      // Base display runs first, then the user and business labels are filled in before the rows
      // are loaded.
      super.displayPageE();

      usersName.setText(sceneController.getFASIdentityFullName());
      
      // A null business leaves a notice in the business label instead of a name.
      if(business==null) {
         businessName.setText("Business master file info is missing");
      }
      else {
         businessName.setText(business.getBusinessPreferredName());
      }
      
      ObservableList<Transaction> tol = null;
      if (zalrotroTrnXBRL!=null) {
         ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
         if (tal!=null) {
            // Wrapping the API's list lets setAll below copy its elements into
            // transactionObservableList, so rows removed here later do not change the API's list.
            tol = FXCollections.observableList(tal);
         }
      }
      // Missing XBRL data or a missing transaction list both give an empty table instead of
      // leaving earlier rows.
      if(tol==null) {
        transactionObservableList.clear();
      }
      else {
        transactionObservableList.setAll(tol);
      }
   }

   @Override
   public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
      // The null check runs after super.loadPage, so it tests the scene controller as the base
      // class left it.
      super.loadPage(sceneController,params);

      if(this.sceneController==null) {
         throw new Exception("Scene controller is required");
      }

      ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
      business = zalrotroAPI.getBusiness();
      
      // displayPageE later reads its business transaction list; nothing is shown until that method
      // runs.
      zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
   }

   @FXML
   public void deleteSelectedCounterparties() {
      // The progress message is shown straight away on the FX thread, before the background work
      // starts.
      handleUpdate("Deleting...");

      // The selection is copied into a new list here, on the FX thread, so the worker thread does
      // not read the live selection model and later clicks cannot change what gets deleted.
      ObservableList<Transaction> selectedCounterpartyTransactions = FXCollections.observableArrayList(counterpartyTable.getSelectionModel().getSelectedItems());
      new Thread(() -> {
         try {
            // An empty selection is reported through Platform.runLater because this code runs on
            // the worker thread.
            if(selectedCounterpartyTransactions==null || selectedCounterpartyTransactions.isEmpty()) {
               Platform.runLater(() -> handleError("Error, there are no selected tax codes to delete."));
               return;
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if(zalrotroAPI==null) {
               throw new Exception("Error, zalrotro api is null");
            }
            // A set removes duplicate identifiers: two selected transactions for the same
            // counterparty send that identifier to the API only once.
            Set<String> s = new HashSet<String>();
            for(Transaction t:selectedCounterpartyTransactions) {
              s.add(t.getCounterpartyIdentifier());
            }
            // The API call runs off the FX thread. Every UI change after it is posted with
            // Platform.runLater, because JavaFX controls may only be touched on the application
            // thread.
            zalrotroAPI.deleteSelectedCounterparties(s);
            
            Platform.runLater(() -> {
               // Removing rows from the backing list also updates the filtered and sorted views,
               // so the table drops them without being reloaded.
               transactionObservableList.removeAll(selectedCounterpartyTransactions);

               handleSuccess("Deleted");
            });
            
         } catch(Exception e) {
            // Any failure, including a null API, is reported on the FX thread, and the table is
            // then left unchanged.
            Platform.runLater(() -> handleError(e));         
         }
      }).start();
   }

   @FXML
   public void gotoCounterpartyEdit() {
      // The FXML action has no identifier, so the edit page opens without parameters.
      gotoCounterpartyEdit(null);
   }

   public void gotoCounterpartyEdit(String counterpartyIdentifier) {
      try {
         // A null identifier and an empty one are treated the same way: both open the edit page
         // with no parameters.
         if(counterpartyIdentifier!=null && !counterpartyIdentifier.isEmpty()) {            
            HashMap<String, String> params=new HashMap<String, String>();
            params.put("counterpartyIdentifier", counterpartyIdentifier);
            sceneController.displayPage("CounterpartyEdit.fxml", params);
         }
         else {
            sceneController.displayPage("CounterpartyEdit.fxml", null);
         }
      } catch(Exception e) {
          handleError(e);
      }
   }

   @Override
   public boolean searchForText(String searchTextStr) {
      boolean empFilter=false;
      if (employeeCheckBox!=null) {
         empFilter = employeeCheckBox.isSelected();
      }
      
      if( (searchTextStr==null && lastSearchTextStr!=null) ||
          (searchTextStr!=null && lastSearchTextStr==null) ||
          (lastSearchTextStr!=null && searchTextStr !=null && !lastSearchTextStr.equals(searchTextStr) ) ||
          (lastSeachEmployeeFilter != empFilter) ) {
         lastSearchTextStr = searchTextStr;
         lastSeachEmployeeFilter = empFilter;
         updateFilter(searchTextStr);
      }
      
      return !filteredItems.isEmpty();
   }

   @Override
   public boolean searchForTextBack(String searchTextStr) {
      boolean empFilter=false;
      if (employeeCheckBox!=null) {
         empFilter = employeeCheckBox.isSelected();
      }

      if( (searchTextStr==null && lastSearchTextStr!=null) ||
          (searchTextStr!=null && lastSearchTextStr==null) ||
          (lastSearchTextStr!=null && searchTextStr !=null && !lastSearchTextStr.equals(searchTextStr) ) ||
          (lastSeachEmployeeFilter != empFilter) ) {
         lastSearchTextStr = searchTextStr;
         lastSeachEmployeeFilter = empFilter;
         updateFilter(searchTextStr);
      }

      return !filteredItems.isEmpty();
   }

   /**
    * Installs a new predicate on filteredItems, which re-evaluates every row, and then shows a
    * status line that compares the visible count with the total.
    */
   public void updateFilter(String newValue) {
      filteredItems.setPredicate(transaction -> {
         if (transaction == null) {
            return false;
         }

         // With no text, every row is shown unless the employee filter is on. With the filter on,
         // only rows that have payroll details and an end date that is missing, today or later are
         // kept. For example, an end date of yesterday hides the row and an end date of today
         // keeps it, because isBefore is false.
         if(newValue==null || newValue.isEmpty()) {
            if(!lastSeachEmployeeFilter) {
               return true;
            }

            // In this branch the payroll details are read from the transaction, whereas the text
            // branch below reads them from its counterparty.
            CounterpartyPayrollDetails cpd = transaction.getCounterpartyPayrollDetails();
            if(cpd==null) {
               return false;
            }
            LocalDate endDate = cpd.getCounterpartyEndDateAsDate();
            if(endDate==null) {
               return true;
            }
            LocalDate today = LocalDate.now();
            return(!endDate.isBefore(today));
         }
         else {            
            // The text branch needs a counterparty; a transaction without one is always hidden
            // while text is entered.
            Counterparty c = transaction.getCounterparty();
            if (c!=null) {

               // Matching ignores case: both sides are lower-cased with the default locale and
               // compared with contains, so "acme" matches a trading name of "ACME Pty".
               String lowerCase = newValue.toLowerCase();

               // The employee filter acts as a gate before any text is compared, using the same
               // end-date rule as the no-text branch.
               if(lastSeachEmployeeFilter) {
                  CounterpartyPayrollDetails cpd = c.getCounterpartyPayrollDetails();
                  if(cpd==null) {
                     return false;
                  }
                  LocalDate endDate = cpd.getCounterpartyEndDateAsDate();
                  if(endDate!=null) {
                     LocalDate today = LocalDate.now();
                     if(endDate.isBefore(today)) {
                         return false;
                     }
                  }
               }

               // Fields are tested in this order, and the first one containing the text keeps the
               // row; null fields are skipped.
               String test = c.getCounterpartyLegalName();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getCounterpartyTradingName();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getCounterpartyIndividualName();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }
               
               test = c.getCounterpartyContactName();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getCounterpartyDescription();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getCounterpartyABN();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getCounterpartyEmailAddress();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               test = c.getFullAddressOneLine();
               if(test!=null) {
                  test = test.toLowerCase();
                  if(test.contains(lowerCase)) {
                     return true;
                  }
               }

               // The job title is searched only when payroll details exist.
               CounterpartyPayrollDetails cpd = c.getCounterpartyPayrollDetails();
               if(cpd!=null) {
                  test = cpd.getCounterpartyJobTitle();
                  if(test!=null) {
                     test = test.toLowerCase();
                     if(test.contains(lowerCase)) {
                        return true;
                     }
                  }
               }
            }
            // Reached when there is no counterparty or no field matched.
            return false;
         }
      });
      // For example, 3 visible rows out of 10 give the warning "3 results displayed of 10"; when
      // all rows are visible the plain success message is shown instead.
      int filteredsize=filteredItems.size();
      int allsize=transactionObservableList.size();
      if(filteredsize<allsize) {      
        handleWarning("Loaded. Results are filtered, "+filteredsize+" results displayed of "+allsize);
      }
      else {
        handleSuccess("Loaded counterparty list. Counterparty: noun: an opposite party in a contract or financial transaction.");
      }
   }


   ////////////////////////
   // Generate pdf file
   ////////////////////////
   protected String getPdfHeading() {
      // The filter text and the counts appear in the heading only when some rows are hidden.
      int filteredsize=filteredItems.size();
      int allsize=transactionObservableList.size();
      if(filteredsize<allsize) {
         return "Counterparty list "+business.getBusinessLegalName()+", filter: "+lastSearchTextStr+" (displaying "+filteredsize+" of "+allsize+")";
      }
      else {
         return "Counterparty list "+business.getBusinessLegalName();
      }
   }

   protected String getPdfFileName() {
      // The legal name is passed through fileSafeString before it becomes part of the file name;
      // csvCurrentPage adds ".csv" to the same base name.
      return("Counterparty_list_"+sceneController.fileSafeString(business.getBusinessLegalName()));
   }
   
   public void pdfCurrentPage(boolean includeBlanks) throws Exception {
      // Builds a landscape report: a heading row, then a row of column headings, then one row for
      // each visible transaction. The file is saved to the location the user chooses.
      ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
      gpw.addPDPageLandscape();

      // Nine columns are set up. Columns 0 and 1 span the page width for full-width text, and the
      // heading is drawn in column 0. Columns 2 to 8 hold the table fields from left to right; for
      // example, column 2 starts at 20 mm and is 50 mm wide, ending at 70 mm, so column 3 starts
      // at 72 mm after a 2 mm gap.
      gpw.setColumns(9);
      gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
      gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
      gpw.setColumnLeftPosAndWidthMM(2, 20,  50);
      gpw.setColumnLeftPosAndWidthMM(3, 72,  30);
      gpw.setColumnLeftPosAndWidthMM(4, 104, 24);
      gpw.setColumnLeftPosAndWidthMM(5, 130, 40);
      gpw.setColumnLeftPosAndWidthMM(6, 172, 30);
      gpw.setColumnLeftPosAndWidthMM(7, 204, 40);
      gpw.setColumnLeftPosAndWidthMM(8, 246, 40);
      
      gpw.setColumnFont(0,gpw.muliBoldFont);
      gpw.setColumnFont(1,gpw.muliLightFont);

      gpw.setColumnFont(2,gpw.muliLightFont);
      gpw.setColumnFont(3,gpw.muliLightFont);
      gpw.setColumnFont(4,gpw.muliLightFont);
      gpw.setColumnFont(5,gpw.muliLightFont);
      gpw.setColumnFont(6,gpw.muliLightFont);
      gpw.setColumnFont(7,gpw.muliLightFont);
      gpw.setColumnFont(8,gpw.muliLightFont);

      // The heading row is drawn with a step of 10.0, while the column headings and data rows each
      // use 5.0.
      gpw.prepareString(0, getPdfHeading(), true);
      gpw.drawStrings(10.0);
      drawPDFColumnHeadings(gpw);
      // The callback is registered only after the first page's column headings are drawn, so they
      // are not drawn twice, while pages the wrapper adds later get them through newPDFPageAdded.
      gpw.setAddPageCallback(this);

      // Rows are written in filteredItems order, which is load order and not the sort order shown
      // in the table.
      for(Transaction t:filteredItems) {
         gpw.prepareString(2, t.getAnyCounterpartyName(), true);
         gpw.prepareString(3, t.getCounterpartyABN(), true);
         // String concatenation turns the payroll-details value into text for the cell.
         gpw.prepareString(4, ""+t.getHasCounterpartyPayrollDetails(), true);
         gpw.prepareString(5, t.getCounterpartyEmailAddress(), true);
         gpw.prepareString(6, t.getCounterpartyAnyPhone(), true);
         gpw.prepareString(7, t.getCounterpartyFullAddress(), true);
         gpw.prepareString(8, t.getCounterpartyFullPaymentInstructions(), true);

         gpw.drawStrings(5.0);
      }
      gpw.addFooter();

      // A null file means no output file was chosen; the exception is then reported by the wrapper
      // methods through handleError.
      File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
      if(outputfile==null) throw new Exception("Error, no output file selected");
      gpw.savePdfReport(outputfile);
   }

   private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
      // Columns 2 to 8 switch to bold, the table's header texts are drawn, and the columns switch
      // back to light so that the data rows that follow are not bold.
      gpw.setColumnFont(2,gpw.muliBoldFont);
      gpw.setColumnFont(3,gpw.muliBoldFont);
      gpw.setColumnFont(4,gpw.muliBoldFont);
      gpw.setColumnFont(5,gpw.muliBoldFont);
      gpw.setColumnFont(6,gpw.muliBoldFont);
      gpw.setColumnFont(7,gpw.muliBoldFont);
      gpw.setColumnFont(8,gpw.muliBoldFont);

      gpw.prepareString(2, counterpartyName.getText(), true);
      gpw.prepareString(3, counterpartyABN.getText(), true);
      gpw.prepareString(4, counterpartyPayrollDetails.getText(), true);
      gpw.prepareString(5, counterpartyEmailAddress.getText(), true);
      gpw.prepareString(6, counterpartyAnyPhone.getText(), true);
      gpw.prepareString(7, counterpartyFullAddressOneLine.getText(), true);
      gpw.prepareString(8, counterpartyFullPaymentInstructions.getText(), true);

      gpw.drawStrings(5.0);

      gpw.setColumnFont(2,gpw.muliLightFont);
      gpw.setColumnFont(3,gpw.muliLightFont);
      gpw.setColumnFont(4,gpw.muliLightFont);
      gpw.setColumnFont(5,gpw.muliLightFont);
      gpw.setColumnFont(6,gpw.muliLightFont);
      gpw.setColumnFont(7,gpw.muliLightFont);
      gpw.setColumnFont(8,gpw.muliLightFont);
   }
   
   @Override
   public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
      // Called for each page the wrapper adds after the first, so every page starts with the
      // column headings.
      drawPDFColumnHeadings(gpw);
   }

   @Override
   public void pdfCurrentPage() {
      try {
         // Exports without blanks; any failure is shown through handleError.
         pdfCurrentPage(false);
      } catch(Exception e) {
         handleError(e);
      }
   }

   @Override
   public void pdfCurrentPageWithBlanks() {
      try {
         // Same export with includeBlanks set to true.
         pdfCurrentPage(true);
      } catch(Exception e) {
         handleError(e);
      }
   }

   @Override
   public void csvCurrentPage() {
      try {
         // Shares the PDF base name, so both exports of one business are named alike.
         String saveFileName=getPdfFileName()+".csv";
         File file = sceneController.writeOpenCsvFile(saveFileName);

         // The CSVWriter wraps this FileWriter, and closing it in the finally block also closes
         // the file; a failure to open the file goes to the catch and handleError.
         FileWriter fileWriter = new FileWriter(file);

         CSVWriter w = new CSVWriter(fileWriter);
         try {
            String[] nextLine;
            // One 60-cell array is reused for the header and every data row. Each row sets all 60
            // slots, writing explicit nulls for missing groups, so no value from an earlier
            // counterparty carries over.
            nextLine = new String[60];
            nextLine[0] = "Identifier";
            // Cells 1, 3, 9, 10 and 17 take their header text from the table columns so that they
            // match the screen; the other headers are fixed text.
            nextLine[1] = counterpartyName.getText();
            nextLine[2] = "Trading name";
            nextLine[3] = counterpartyABN.getText();
            nextLine[4] = "Payment reference";
            nextLine[5] = "Description";
            nextLine[6] = "Contact name";
            nextLine[7] = "Landline number";
            nextLine[8] = "Mobile number";
            nextLine[9] = counterpartyEmailAddress.getText();
            nextLine[10] = counterpartyFullAddressOneLine.getText();
            nextLine[11] = "Address line 1";
            nextLine[12] = "Address line 2";
            nextLine[13] = "Address locality";
            nextLine[14] = "Address State";
            nextLine[15] = "Address postcode";
            nextLine[16] = "Address country";
            nextLine[17] = counterpartyFullPaymentInstructions.getText();
            
            nextLine[18] = "First given name";
            nextLine[19] = "Other given names";
            nextLine[20] = "Family name";

            nextLine[21] = "Superannuation product USI";
            nextLine[22] = "Super product ESA";
            nextLine[23] = "Super product employer identifier";
            
            nextLine[24] = "Payroll details start date";
            nextLine[25] = "End date";
            nextLine[26] = "Full roster start date";
            nextLine[27] = "Days in roster";
            nextLine[28] = "First pay day";
            nextLine[29] = "Award or agreement";
            nextLine[30] = "Job title";
            nextLine[31] = "Annual salary";
            nextLine[32] = "Normal rate";      

            nextLine[33] = "Tax File Number (TFN)";
            nextLine[34] = "TFN exemption code";
            nextLine[35] = "Employee payroll ID";
            nextLine[36] = "TFN declaration first given name";
            nextLine[37] = "TFN declaration other given names";
            nextLine[38] = "TFN declaration family name";
            nextLine[39] = "Previous family name";
            nextLine[40] = "Date of birth";
            nextLine[41] = "Birth month";
            nextLine[42] = "Birth year";
            nextLine[43] = "TFN declaration address line 1";
            nextLine[44] = "Address line 2";
            nextLine[45] = "Locality";
            nextLine[46] = "State";
            nextLine[47] = "Postcode";
            nextLine[48] = "Country";
            nextLine[49] = "Termination code";
            nextLine[50] = "Residency code";
            nextLine[51] = "Payment basis code";
            nextLine[52] = "Claim tax free threshold indicator";
            nextLine[53] = "Study and traning loan repayment indicator";
            nextLine[54] = "Student financial supplement indicator";
            nextLine[55] = "Claim or vary offset";
            nextLine[56] = "Senior and pensioners tax offset";
            nextLine[57] = "Senior and pensioners tax offset type";

            nextLine[58] = "Employee super fund member number";
            nextLine[59] = "Counterparty ID of employee super fund";

            w.writeNext(nextLine);

            // Exports the same filtered rows as the PDF; transactions without a counterparty
            // produce no line.
            for(Transaction t:filteredItems) {
               Counterparty c = t.getCounterparty();
               if(c!=null) {
                  nextLine[0] = c.getCounterpartyIdentifier();
                  nextLine[1] = c.getAnyCounterpartyName();
                  nextLine[2] = c.getCounterpartyTradingName();
                  nextLine[3] = c.getCounterpartyABN();
                  nextLine[4] = c.getCounterpartyPaymentReference();
                  nextLine[5] = c.getCounterpartyDescription();
                  nextLine[6] = c.getCounterpartyContactName();
                  nextLine[7] = c.getCounterpartyTelephone();
                  nextLine[8] = c.getCounterpartyMobile();
                  nextLine[9] = c.getCounterpartyEmailAddress();
                  nextLine[10] = c.getFullAddressOneLine();
                  Address a = c.getCounterpartyAddress();
                  // A missing address blanks cells 11 to 16, while cell 10 still holds whatever
                  // one-line address the counterparty returns.
                  if(a==null) {
                     nextLine[11] = null;
                     nextLine[12] = null;
                     nextLine[13] = null;
                     nextLine[14] = null;
                     nextLine[15] = null;
                     nextLine[16] = null;
                  }
                  else {
                     nextLine[11] = a.getAddressLine1();
                     nextLine[12] = a.getAddressLine2();
                     nextLine[13] = a.getAddressLocality();
                     nextLine[14] = a.getAddressState();
                     nextLine[15] = a.getAddressPostcode();
                     nextLine[16] = a.getAddressCountry();
                  }
                  nextLine[17] = c.getCounterpartyFullPaymentInstructions();
                  
                  // Cells 18 to 20 hold the current person name parts, or nulls when there are no
                  // name details.
                  PEE0003PersonNameDetailsCurrent n = c.getCounterpartyPersonNameDetailsCurrent();
                  if(n==null) {
                     nextLine[18] = null;
                     nextLine[19] = null;
                     nextLine[20] = null;
                  }
                  else {
                     nextLine[18] = n.getGivenNameT();
                     nextLine[19] = n.getOtherGivenNameT();
                     nextLine[20] = n.getFamilyNameT();
                  }
                  
                  // Cells 21 to 23 hold the super product details, or nulls when there are none.
                  SuperProductDetails spd = c.getSuperProductDetails();
                  if(spd==null) {
                     nextLine[21] = null;
                     nextLine[22] = null;
                     nextLine[23] = null;            
                  }
                  else {
                     nextLine[21] =  spd.getSuperProductUSI();
                     nextLine[22] =  spd.getSuperProductESA();
                     nextLine[23] =  spd.getSuperProductEmployerIdentifier();
                  }

                  // Cells 24 to 32 come from the payroll details or are all null, matching the
                  // header block from "Payroll details start date" to "Normal rate".
                  CounterpartyPayrollDetails p = c.getCounterpartyPayrollDetails();
                  if(p==null) {
                     nextLine[24] = null;
                     nextLine[25] = null;
                     nextLine[26] = null;
                     nextLine[27] = null;
                     nextLine[28] = null;
                     nextLine[29] = null;
                     nextLine[30] = null;
                     nextLine[31] = null;
                     nextLine[32] = null;
                  }
                  else {
                     nextLine[24] = p.getCounterpartyStartDate();
                     nextLine[25] = p.getCounterpartyEndDate();
                     nextLine[26] = p.getCounterpartyFirstFullRosterStartDate();
                     nextLine[27] = p.getCounterpartyDaysInRoster();
                     nextLine[28] = p.getCounterpartyFirstPayDay();
                     nextLine[29] = p.getCounterpartyAgreement();
                     nextLine[30] = p.getCounterpartyJobTitle();
                     nextLine[31] = p.getCounterpartyAnnualSalary();
                     nextLine[32] = p.getCounterpartyNormalRate();
                  }
                  
                  // Cells 33 to 57 come from the payee of the latest TFN declaration document; a
                  // missing document or a missing payee both blank the whole block.
                  SBRDocumentTFND0004 ct = c.getLatestSBRDocumentTFND0004();
                  TFND0004Payee tp = null;
                  if(ct!=null) {
                     tp = ct.getTFND0004Payee();
                  }
                  if(tp==null) {
                     nextLine[33] = null;
                     nextLine[34] = null;
                     nextLine[35] = null;
                     nextLine[36] = null;
                     nextLine[37] = null;
                     nextLine[38] = null;
                     nextLine[39] = null;
                     nextLine[40] = null;
                     nextLine[41] = null;
                     nextLine[42] = null;
                     nextLine[43] = null;
                     nextLine[44] = null;
                     nextLine[45] = null;
                     nextLine[46] = null;
                     nextLine[47] = null;
                     nextLine[48] = null;
                     nextLine[49] = null;
                     nextLine[50] = null;
                     nextLine[51] = null;
                     nextLine[52] = null;
                     nextLine[53] = null;
                     nextLine[54] = null;
                     nextLine[55] = null;
                     nextLine[56] = null;
                     nextLine[57] = null;
                  }
                  else {
                     nextLine[33] = tp.getTaxFileNumberId();
                     nextLine[34] = tp.getIdentificationExemptionDetailsTFNExemptionTypeC();
                     nextLine[35] = tp.getEmploymentPayrollNumberId();
                     nextLine[36] = tp.getGivenNameT();
                     nextLine[37] = tp.getOtherGivenNameT();
                     nextLine[38] = tp.getFamilyNameT();
                     nextLine[39] = tp.getPreviousPersonNameDetailsFamilyNameT();
                     nextLine[40] = tp.getBirthDate();
                     nextLine[41] = tp.getBirthM();
                     nextLine[42] = tp.getBirthY();
                     nextLine[43] = tp.getLine1T();
                     nextLine[44] = tp.getLine2T();
                     nextLine[45] = tp.getLocalityNameT();
                     nextLine[46] = tp.getStateOrTerritoryC();
                     nextLine[47] = tp.getPostcodeT();
                     nextLine[48] = tp.getCountryC();
                     nextLine[49] = tp.getTerminationC();
                     nextLine[50] = tp.getResidencyTaxPurposesPersonStatusC();
                     nextLine[51] = tp.getPaymentBasisC();
                     nextLine[52] = tp.getTaxOffsetClaimTaxFreeThresholdI();
                     nextLine[53] = tp.getIncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI();
                     nextLine[54] = tp.getStudentLoanStudentFinancialSupplementSchemeI();
                     nextLine[55] = tp.getClaimOrVaryTaxOffset();
                     nextLine[56] = tp.getSeniorsAndPensionersTaxOffset();
                     nextLine[57] = tp.getSeniorsAndPensionersTaxOffsetType();
                  }
                  
                  // The last two cells hold the employee's super fund membership details, or nulls
                  // when there are none.
                  CounterpartySuperDetails csd = c.getCounterpartySuperDetails();
                  if(csd==null) {
                     nextLine[58] = null;
                     nextLine[59] = null;
                  }
                  else {
                     nextLine[58] = csd.getCounterpartyMemberNumber();
                     nextLine[59] = csd.getSuperProductCounterparty();
                  }
                  // Written only inside the counterparty check, so the header row plus one line
                  // for each counterparty make up the file.
                  w.writeNext(nextLine);
               }
            }
         } 
       finally {
            // Flush and close run even when a getter throws, so the file is not left open; the
            // exception then reaches handleError.
            w.flush();
            w.close();
         }
      } catch(Exception e) {
         handleError(e);
      }
   }
}
