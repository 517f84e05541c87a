/*
 * Lists a business's payroll batches in a table that the user can sort, filter and export, and
 * deletes and opens batches. loadPage takes the business and the batch model from the API.
 * displayPageE then copies the model's transactions into transactionObservableList. initialize
 * builds a chain from that list to a FilteredList and then to a SortedList bound to the table, so
 * the search methods change only the filter predicate and column sorting changes only the
 * comparator. The PDF export walks sortedList and prints what the table shows, while the CSV
 * export writes the whole unfiltered list. Deletion runs on a background thread and updates the
 * list back on the FX thread.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Implements the PDF page callback so that every new page of the exported report gets the column
 * headings again.
 */
public class BatchListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback
{
   @FXML
   private Hyperlink usersName;

   @FXML
   private Hyperlink businessName;

   @FXML
   private TableView batchTable;

   @FXML
   private TableColumn batchPaymentDateAsDateColumn;

   @FXML
   private TableColumn batchPeriodStartAsDateColumn;

   @FXML
   private TableColumn batchPeriodEndAsDateColumn;

   @FXML
   private TableColumn batchCommentColumn;

   @FXML
   private TableColumn batchStatusColumn;

   @FXML
   protected Hyperlink batchEditLink;

   @FXML
   protected Label newBatchPrefix;

   /**
    * Set in loadPage; when it is null, displayPageE empties the table.
    */
   private ZalrotroTrnXBRL zalrotroTrnXBRL = null;

   protected Batch batch;
   protected String batchIdentifier;
   private Transaction transaction;
   private Transaction batchTransaction;

   private ObservableList<Transaction> transactionObservableList;
   protected FilteredList<Transaction> filteredItems;
   protected SortedList<Transaction> sortedList;

   /**
    * The display pattern gives day, short month name and four-digit year for the table, the PDF
    * and the search filter; the CSV pattern gives year-month-day.
    */
   private String pattern = "dd MMM yyyy";
   private String csvpattern = "yyyy-MM-dd";
   private DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
   private DateTimeFormatter csvDateFormatter = DateTimeFormatter.ofPattern(csvpattern);

   protected Business business;
   /**
    * Remembers the last search text, so a repeated search skips re-filtering and the PDF heading
    * can name the active filter.
    */
   protected String lastSearchTextStr;

   @Override
   public void initialize()
   {
      super.initialize();

      // Set up double click events

      batchTable.setRowFactory(tv -> {
         TableRow<Transaction> row = new TableRow<>();
         row.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2)
            {
               if (!row.isEmpty())
               {
                  Transaction transaction = row.getItem();
                  if (transaction != null)
                  {
                     try
                     {
                        gotoBatchTransactions(transaction);
                     }
                     catch (Exception e)
                     {
                        e.printStackTrace();
                        handleError("Error, could not edit batch.");
                     }
                  }
                  else
                  {
                     handleError("Error, could not get batch for edit.");
                  }
               }
               else
               {
                  newBatch();
               }
            }
         });
         return row;
      });

      // Batch date columns

      batchPaymentDateAsDateColumn.setCellFactory(
         new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>()
         {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param)
            {
               final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>()
               {
                  @Override
                  public void updateItem(LocalDate item, boolean empty)
                  {
                     super.updateItem(item, empty);
                     // Cells are reused while scrolling, so the graphic is cleared on every
                     // update.
                     setGraphic(null);
                     if (empty)
                     {
                        setText(null);
                     }
                     else
                     {
                        if (item == null)
                        {
                           setText(null);
                        }
                        else
                        {
                           setText(displayDateFormatter.format(item));
                        }
                     }
                  }
               };
               return cell;
            }
         });

      batchPeriodStartAsDateColumn.setCellFactory(
         new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>()
         {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param)
            {
               final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>()
               {
                  @Override
                  public void updateItem(LocalDate item, boolean empty)
                  {
                     super.updateItem(item, empty);
                     setGraphic(null);
                     if (empty)
                     {
                        setText(null);
                     }
                     else
                     {
                        if (item == null)
                        {
                           setText(null);
                        }
                        else
                        {
                           setText(displayDateFormatter.format(item));
                        }
                     }
                  }
               };
               return cell;
            }
         });

      batchPeriodEndAsDateColumn.setCellFactory(
         new Callback<TableColumn<Transaction, LocalDate>, TableCell<Transaction, LocalDate>>()
         {
            @Override
            public TableCell call(final TableColumn<Transaction, LocalDate> param)
            {
               final TableCell<Transaction, LocalDate> cell = new TableCell<Transaction, LocalDate>()
               {
                  @Override
                  public void updateItem(LocalDate item, boolean empty)
                  {
                     super.updateItem(item, empty);
                     setGraphic(null);
                     if (empty)
                     {
                        setText(null);
                     }
                     else
                     {
                        if (item == null)
                        {
                           setText(null);
                        }
                        else
                        {
                           setText(displayDateFormatter.format(item));
                        }
                     }
                  }
               };
               return cell;
            }
         });

      // This will allow multiple selections, we select with ctrl+click
      batchTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

      // Observable list for the table

      transactionObservableList = FXCollections.observableArrayList();
      // The predicate that accepts every row shows all batches until a search sets a new one.
      filteredItems = new FilteredList<>(transactionObservableList, p -> true);
      sortedList = new SortedList<>(filteredItems);
      // Binding the comparator lets header clicks re-sort the view without reordering the source
      // list, and the filter stays beneath the sort.
      sortedList.comparatorProperty().bind(batchTable.comparatorProperty());
      batchTable.setItems(sortedList);

      // The default order is payment date, newest first, then period end and comment as
      // tie-breakers.
      batchPaymentDateAsDateColumn.setSortType(TableColumn.SortType.DESCENDING);
      batchPeriodEndAsDateColumn.setSortType(TableColumn.SortType.DESCENDING);
      batchCommentColumn.setSortType(TableColumn.SortType.DESCENDING);

      batchTable.getSortOrder().setAll(batchPaymentDateAsDateColumn, batchPeriodEndAsDateColumn, batchCommentColumn);
   }

   @FXML
   public void gotoBusinessMenu()
   {
      try
      {
         sceneController.displayPage("BusinessMenu.fxml", null);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @Override
   public void displayPageE() throws Exception
   {
      super.displayPageE();

      usersName.setText(sceneController.getFASIdentityFullName());

      if (business == null)
      {
         businessName.setText("Business master file info is missing");
      }
      else
      {
         businessName.setText(business.getBusinessPreferredName());
      }

      String bi = null;

      if (params != null)
      {
         bi = params.get("batchIdentifier");
      }

      // The edit link and its prefix appear only when a non-empty batchIdentifier was passed in;
      // making them unmanaged also removes the space they take in the layout.
      if ((bi != null) && (!bi.isEmpty()))
      {
         batchEditLink.setManaged(true);
         batchEditLink.setVisible(true);

         newBatchPrefix.setManaged(true);
         newBatchPrefix.setVisible(true);
      }
      else
      {
         batchEditLink.setManaged(false);
         batchEditLink.setVisible(false);

         newBatchPrefix.setManaged(false);
         newBatchPrefix.setVisible(false);
      }

      // prepare table items

      ObservableList<Transaction> tol = null;
      // setAll replaces the contents of the existing list, so the filter and sort chain built in
      // initialize applies to the new rows.
      if (zalrotroTrnXBRL != null)
      {
         ArrayList<Transaction> tal = zalrotroTrnXBRL.getBusiness().getTransactionArrayList();
         if (tal != null)
         {
            tol = FXCollections.observableList(tal);
         }
      }
      if (tol == null)
      {
         transactionObservableList.clear();
      }
      else
      {
         transactionObservableList.setAll(tol);
      }
   }

   @Override
   public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
   {
      super.loadPage(sceneController, params);

      // A missing scene controller stops the load before the API is read.
      if (this.sceneController == null)
      {
         throw new Exception("Scene controller is required");
      }

      ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
      business = zalrotroAPI.getBusiness();
      zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLBatch();
   }

   @FXML
   protected void gotoNewBatch()
   {
      try
      {
         sceneController.displayPage("BatchEdit.fxml", null);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @FXML
   protected void gotoBatchEdit()
   {
      try
      {
         // Forwards the page's own params, which reopens the batch named by batchIdentifier when
         // one was passed in.
         sceneController.displayPage("BatchEdit.fxml", params);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   /**
    * A null transaction opens a blank edit form; otherwise the batch identifier is passed so the
    * edit page loads that batch.
    */
   protected void gotoBatchEdit(Transaction batchTransaction)
   {
      try
      {
         if (batchTransaction == null)
         {
            sceneController.displayPage("BatchEdit.fxml", null);
         }
         else
         {
            HashMap<String, String> params = new HashMap<>();
            params.put("batchIdentifier", batchTransaction.getBatchIdentifier());
            sceneController.displayPage("BatchEdit.fxml", params);
         }
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   protected void gotoBatchTransactions(Transaction batchTransaction)
   {
      try
      {
         if (batchTransaction == null)
         {
            sceneController.displayPage("BatchEdit.fxml", null);
         }
         else
         {
            HashMap<String, String> params = new HashMap<>();
            params.put("batchIdentifier", batchTransaction.getBatchIdentifier());

            String type = batchTransaction.getBatchType();
            // The type "STP2" opens its own transactions page; any other type, including null,
            // opens the general page.
            if (type != null && type.equals("STP2"))
            {
               sceneController.displayPage("BatchTransactionsSTP2.fxml", params);
            }
            else
            {
               sceneController.displayPage("BatchTransactions.fxml", params);
            }

         }
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @FXML
   public void newBatch()
   {
      gotoBatchEdit(null);
   }

   @FXML
   public void deleteSelectedBatches()
   {
      // show user we are updating ...
      handleUpdate("Deleting...");

      // pull a list of selected transaction rows in the list
      final ArrayList<Transaction> selectedCopy = new ArrayList<Transaction>(batchTable.getSelectionModel().getSelectedItems());

      // Delete in a background thread
      new Thread(() ->
      {
         try
         {
            ArrayList<Transaction> selectedBatchTransactions = selectedCopy;
            // An empty selection ends the task without calling the API.
            if (selectedBatchTransactions == null || selectedBatchTransactions.isEmpty())
            {
               handleError("Error, there are no selected batches to delete.");
               return;
            }

            // get the API
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null)
            {
               throw new Exception("Error, API not set close and repoen software");
            }

            // A Set drops duplicate identifiers; for example, two selected rows from the same
            // batch send one identifier to the API.
            Set<String> ids = new HashSet<>();
            for (Transaction t : selectedBatchTransactions)
            {
               ids.add(t.getBatchIdentifier());
            }

            // now delete from objects and files
            zalrotroAPI.deleteSelectedBatches(ids);

            // The table is bound to this list, so it is changed only on the FX thread, and only
            // after the API delete has returned without throwing.
            Platform.runLater(() -> transactionObservableList.removeAll(selectedBatchTransactions));

            // indicate to user we are done...
            Platform.runLater(() -> handleSuccess("Deleted"));

            // restart the lock timeout after this activity
            if (sceneController != null)
            {
               sceneController.restartLockTimeout();
            }

         }
         catch (Exception e)
         {
            Platform.runLater(() -> handleError(e));
         }
      }).start();
   }

   protected String getPdfHeading()
   {
      // include the filter details when the list is filtered
      int filteredsize = filteredItems.size();
      int allsize = transactionObservableList.size();
      if (filteredsize < allsize)
      {
         return "Batch list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying "
            + filteredsize + " of " + allsize + ")";
      }
      return "Batch list " + business.getBusinessLegalName();
   }

   protected String getPdfFileName()
   {
      return "Batch_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
   }

   public void pdfCurrentPage(boolean includeBlanks) throws Exception
   {
      ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
      gpw.addPDPage();

      // Columns 0 and 1 span 180 mm from 20 mm for full-width text. Columns 2 to 4 are 28 mm date
      // columns starting at 20, 48 and 76 mm, and columns 5 and 6 hold the comment and the status.
      gpw.setColumns(7);

      gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
      gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
      gpw.setColumnLeftPosAndWidthMM(2, 20.0, 28.0);
      gpw.setColumnLeftPosAndWidthMM(3, 48.0, 28.0);
      gpw.setColumnLeftPosAndWidthMM(4, 76.0, 28.0);
      gpw.setColumnLeftPosAndWidthMM(5, 104.0, 68.0);
      gpw.setColumnLeftPosAndWidthMM(6, 170.0, 30.0);

      gpw.setColumnFont(0, gpw.muliBoldFont);
      gpw.setColumnFont(1, gpw.muliLightFont);
      gpw.setColumnFont(2, gpw.muliLightFont);
      gpw.setColumnFont(3, gpw.muliLightFont);
      gpw.setColumnFont(4, gpw.muliLightFont);
      gpw.setColumnFont(5, gpw.muliLightFont);
      gpw.setColumnFont(6, gpw.muliLightFont);

      // header stuff

      // Headings not grid
      gpw.prepareString(0, getPdfHeading(), true);
      gpw.drawStrings(10.0);

      drawPDFColumnHeadings(gpw);

      // register for new page events after the first page headings are drawn
      gpw.setAddPageCallback(this);

      // table stuff, rows as displayed in the table
      for (Transaction t : sortedList)
      {
         gpw.prepareString(2, t.getBatchPaymentDateAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPaymentDateAsDate()), true);
         gpw.prepareString(3, t.getBatchPeriodStartAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPeriodStartAsDate()), true);
         gpw.prepareString(4, t.getBatchPeriodEndAsDate() == null ? "" : displayDateFormatter.format(t.getBatchPeriodEndAsDate()), true);
         gpw.prepareString(5, t.getBatchComment(), true);
         gpw.prepareString(6, t.getBatchStatus(), true);
         gpw.drawStrings(5.0);
      }

      // footer stuff
      gpw.addFooter();

      // save the file
      File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
      // If no file comes back, the export stops with an error before anything is saved.
      if (outputfile == null)
      {
         throw new Exception("Error, no output file selected");
      }
      gpw.savePdfReport(outputfile);

      // open it
      sceneController.desktopOpen(outputfile);
   }

   /**
    * Switches columns 2 to 6 to bold for the heading row, then back to light so the data rows that
    * follow are drawn light.
    */
   private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
   {
      gpw.setColumnFont(2, gpw.muliBoldFont);
      gpw.setColumnFont(3, gpw.muliBoldFont);
      gpw.setColumnFont(4, gpw.muliBoldFont);
      gpw.setColumnFont(5, gpw.muliBoldFont);
      gpw.setColumnFont(6, gpw.muliBoldFont);

      gpw.prepareString(2, batchPaymentDateAsDateColumn.getText(), true);
      gpw.prepareString(3, batchPeriodStartAsDateColumn.getText(), true);
      gpw.prepareString(4, batchPeriodEndAsDateColumn.getText(), true);
      gpw.prepareString(5, batchCommentColumn.getText(), true);
      gpw.prepareString(6, batchStatusColumn.getText(), true);
      gpw.drawStrings(5.0);

      gpw.setColumnFont(2, gpw.muliLightFont);
      gpw.setColumnFont(3, gpw.muliLightFont);
      gpw.setColumnFont(4, gpw.muliLightFont);
      gpw.setColumnFont(5, gpw.muliLightFont);
      gpw.setColumnFont(6, gpw.muliLightFont);
   }

   @Override
   public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception
   {
      drawPDFColumnHeadings(gpw);
   }

   @Override
   public void pdfCurrentPage()
   {
      try
      {
         // Both PDF entry points delegate to the same method and send any failure to handleError.
         pdfCurrentPage(false);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @Override
   public void pdfCurrentPageWithBlanks()
   {
      try
      {
         pdfCurrentPage(true);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @Override
   public void csvCurrentPage()
   {
      try
      {
         // Generate a filename
         String saveFileName = getPdfFileName();
         // Allow the user to select a directory and save to it
         File file = sceneController.writeOpenCsvFile(saveFileName);
         FileWriter fileWriter = new FileWriter(file);
         CSVWriter w = new CSVWriter(fileWriter);
         // The writer is flushed and closed in finally, so a failure in a row still releases the
         // file.
         try
         {
            // One array is reused for every row; each row is written by writeNext before the next
            // row overwrites it.
            String nextLine[] = new String[5];
            nextLine[0] = batchPaymentDateAsDateColumn.getText();
            nextLine[1] = batchPeriodStartAsDateColumn.getText();
            nextLine[2] = batchPeriodEndAsDateColumn.getText();
            nextLine[3] = batchCommentColumn.getText();
            nextLine[4] = batchStatusColumn.getText();
            w.writeNext(nextLine);

            // Write each batch line
            for (Transaction t : transactionObservableList)
            {
               nextLine[0] = t.getBatchPaymentDateAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPaymentDateAsDate());
               nextLine[1] = t.getBatchPeriodStartAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPeriodStartAsDate());
               nextLine[2] = t.getBatchPeriodEndAsDate() == null ? "" : csvDateFormatter.format(t.getBatchPeriodEndAsDate());
               nextLine[3] = t.getBatchComment();
               nextLine[4] = t.getBatchStatus();
               w.writeNext(nextLine);
            }
         }
         finally
         {
            // Flush output stream and closes writer
            w.flush();
            w.close();
         }

         // Open the csv file to show user
         sceneController.desktopOpen(file);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @Override
   public boolean searchForText(String searchTextStr)
   {
      // Re-filters only when the text has changed, counting a change to or from null; repeating
      // the same text keeps the current predicate but still reports whether anything matches.
      if (
         (searchTextStr == null && lastSearchTextStr != null) ||
            (searchTextStr != null && lastSearchTextStr == null) ||
            (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))
         )
      {
         lastSearchTextStr = searchTextStr;
         updateFilter(searchTextStr);
      }
      // True when at least one row passes the current filter.
      return !filteredItems.isEmpty();
   }

   @Override
   public boolean searchForTextBack(String searchTextStr)
   {
      // Uses the same change test and filter as searchForText, so searching backwards gives the
      // same rows.
      if (
         (searchTextStr == null && lastSearchTextStr != null) ||
            (searchTextStr != null && lastSearchTextStr == null) ||
            (lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))
         )
      {
         lastSearchTextStr = searchTextStr;
         updateFilter(searchTextStr);
      }
      return !filteredItems.isEmpty();
   }

   public void updateFilter(String newValue)
   {
      // no search text shows every batch
      if (newValue == null)
      {
         filteredItems.setPredicate(t -> true);
         return;
      }
      newValue.toLowerCase();
      // Matches are case-insensitive against the comment, the formatted payment date and the
      // formatted period end date; the period start and the status are not searched. Typing a
      // month name such as "mar" matches any batch whose payment or end date falls in that month.
      // An empty string matches every row with a batch that has any of those three fields set.
      filteredItems.setPredicate(t ->
      {
         // Filter on various fields, as any matching is considered a successful filter

         Batch b = t.getBatch();
         // Rows whose transaction has no Batch object never match a search.
         if (b == null)
         {
            return false;
         }

         String batchComment = b.getBatchComment();
         if (batchComment != null && batchComment.toLowerCase().contains(newValue.toLowerCase()))
         {
            return true;
         }

         // check formatted date is not null before use, then check if it contains
         LocalDate paymentDate = b.getBatchPaymentDateAsDate();
         if (paymentDate != null)
         {
            String formattedDate = displayDateFormatter.format(paymentDate);
            if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(newValue.toLowerCase()))
            {
               return true;
            }
         }

         LocalDate endDate = b.getBatchPeriodEndAsDate();
         if (endDate != null)
         {
            String formattedDate = displayDateFormatter.format(endDate);
            if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(newValue.toLowerCase()))
            {
               return true;
            }
         }

         return false;
      });

      // warn the user when results are filtered
      int filteredsize = filteredItems.size();
      int allsize = transactionObservableList.size();
      if (filteredsize < allsize)
      {
         handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
      }
   }
}
