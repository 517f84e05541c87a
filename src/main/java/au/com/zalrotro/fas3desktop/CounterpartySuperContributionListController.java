/*
 * Shows the counterparty super contribution lines of one super contribution as a table with
 * per-payee subtotals and a grand total, and exports that same list to PDF or CSV. loadPage
 * fetches the business, then displayPageE fills the header links and calls updateReport.
 * updateReport fetches the transactions on a background thread and hands them back on the JavaFX
 * thread to setSuperContributionObservableList. That method wraps each transaction in a
 * ReportLine, builds total ReportLines by summing with addAmounts, sorts so each total follows its
 * lines, and replaces reportLinesObservableList, which the table, the PDF export and the CSV
 * export all read. The super contribution identifier for every API call and page link comes from
 * the superContributionIdentifier entry of the inherited params map.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.Transaction;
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
import java.util.Objects;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Page controller that also acts as the PDF wrapper's new-page callback, so column headings are
 * redrawn at the top of every page the report spills onto.
 */
public class CounterpartySuperContributionListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback
{
   @FXML
   protected Hyperlink usersName;
   @FXML
   protected Hyperlink businessName;
   
   @FXML
   protected TableView counterpartySuperContributionTable;
   @FXML
   protected TableColumn superContributionPayeeIdentifier;
   @FXML
   protected TableColumn superContributionMemberName;
   @FXML
   protected TableColumn superContributionMemberIdentifier;
   @FXML
   protected TableColumn errorMessage;
   @FXML
   protected TableColumn payPeriodStartDate;
   @FXML
   protected TableColumn payPeriodEndDate;
   @FXML
   protected TableColumn sGCAndAwardFormatted;
   @FXML
   protected TableColumn additionalEmployerContributionsFormatted;
   @FXML
   protected TableColumn personalContributionsFormatted;
   @FXML
   protected TableColumn thirdPartyContributionsFormatted;
   
   protected String lastSearchTextStr = null;
   
   protected Business business;
   
   protected String superContributionIdentifier;
   /**
    * Backing list of the table and the only source for both exports; it is replaced wholesale by
    * setSuperContributionObservableList rather than edited line by line.
    */
   protected ObservableList<ReportLine> reportLinesObservableList;
   
   /**
    * Money format with a dollar sign, thousands separators and two decimals, rounding half up:
    * 1234.5 shows as $1,234.50 and 0.125 as $0.13.
    */
   protected DecimalFormat amountFormat;
   protected String pattern = "dd MMM yyyy";
   /**
    * Built from pattern, giving a two-digit day, short month name in the default locale and
    * four-digit year; shared by the date cells and the PDF export.
    */
   protected DateTimeFormatter displayDateFormatter;

   /**
    * Cache of payees by identifier, filled lazily by ReportLine.getSuperContributionPayeeName and
    * recreated empty each time the report is rebuilt, so names are re-read from the API once per
    * reload.
    */
   private HashMap<String, SuperContributionPayee> superContributionPayees;
   
   public CounterpartySuperContributionListController()
   {
      amountFormat = new DecimalFormat("$#,##0.00");
      amountFormat.setRoundingMode(RoundingMode.HALF_UP);
      
      displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
   }
   
   @Override
   public void initialize()
   {
      super.initialize();
      
      // Sorting is turned off on every column because the row order, with subtotals after their
      // payee's lines and the grand total last, comes only from the comparator in
      // setSuperContributionObservableList; a header sort would detach totals from their lines.
      superContributionPayeeIdentifier.setSortable(false);
      superContributionMemberName.setSortable(false);
      superContributionMemberIdentifier.setSortable(false);
      errorMessage.setSortable(false);
      payPeriodStartDate.setSortable(false);
      payPeriodEndDate.setSortable(false);
      sGCAndAwardFormatted.setSortable(false);
      additionalEmployerContributionsFormatted.setSortable(false);
      personalContributionsFormatted.setSortable(false);
      thirdPartyContributionsFormatted.setSortable(false);
      
      counterpartySuperContributionTable.setRowFactory( tv -> {
         TableRow<ReportLine> row = new TableRow<ReportLine>() {
            @Override
            protected final void updateItem(ReportLine reportLine, boolean empty) {
                // Rows are recycled as the table scrolls, so the totalRow style left by a previous
                // item is cleared below before it is re-added only for the current item.
                super.updateItem(reportLine, empty);
                // Total lines carry no transaction
                this.getStyleClass().removeAll("totalRow");
                if( reportLine != null && reportLine.getTransaction() == null ) {
                    this.getStyleClass().add("totalRow");
                }
            }
        };
         
         // Double-click opens an editor chosen by the kind of line: a detail line opens its
         // counterparty contribution, a payee subtotal opens that payee, and the grand total,
         // which has neither, reports an error.
         row.setOnMouseClicked(event -> {
            if( event.getClickCount() != 2 || row.isEmpty() ) return;

            ReportLine reportLine = row.getItem();
            if( reportLine != null ) {
               final CounterpartySuperContribution ct = reportLine.getCounterpartySuperContribution();
               if( ct != null ) {
                  try {
                     gotoCounterpartySuperContributionEdit(ct);
                  } catch (Exception e) {
                      e.printStackTrace();
                      handleError("Error, could not go to counterparty Super Contribution edit page.");
                  }
               } else {
                  // A line without a counterparty contribution is a total; payee subtotals carry
                  // the payee identifier set when they were built, the grand total carries none.
                  String scpi = reportLine.getSuperContributionPayeeIdentifier();
                  if( scpi != null && !scpi.isEmpty() ) {
                     gotoSuperContributionPayeeEdit(scpi);
                  } else {
                     handleError("Error, could not get counterparty Super Contribution.");
                  }
               }
            } else {
               handleError("Error, could not get counterparty Super Contribution transaction.");
            }
         });
        
         return row ;
      });
      
      // Formats the pay period start date for display; empty rows and total lines, which have no
      // date, show blank text.
      payPeriodStartDate.setCellFactory( new Callback<TableColumn<ReportLine, LocalDate>, TableCell<ReportLine, LocalDate>> ()
      {
         @Override
         public TableCell call( final TableColumn<ReportLine, LocalDate> param)
         {
            final TableCell<ReportLine, LocalDate> cell = new TableCell<ReportLine, LocalDate>()
            {
                @Override
                public void updateItem(LocalDate item, boolean empty)
                {
                   super.updateItem(item, empty);
                   // No graphic is ever used, so any left from a reused cell is cleared.
                   setGraphic(null);
                   
                   if( empty ) {
                      setText(null);
                   } else {
                      if( item == null ) {
                         setText(null);
                      } else {
                         setText(displayDateFormatter.format(item));
                      }
                   }
                }
            };
            
            return cell;
         }
      });
      
      payPeriodEndDate.setCellFactory( new Callback<TableColumn<ReportLine, LocalDate>, TableCell<ReportLine, LocalDate>> ()
         {
            @Override
            public TableCell call( final TableColumn<ReportLine, LocalDate> param)
            {
               final TableCell<ReportLine, LocalDate> cell = new TableCell<ReportLine, LocalDate>()
               {
                   @Override
                   public void updateItem(LocalDate item, boolean empty)
                   {
                      super.updateItem(item, empty);
                      setGraphic(null);
                      
                      if( empty ) {
                         setText(null);
                      } else {
                         if( item == null ) {
                            setText(null);
                         } else {
                            setText(displayDateFormatter.format(item));
                         }
                      }
                   }
               };
               
               return cell;
            }
         });
      
      // Multiple selection lets deleteSelectedCounterpartySuperContribution remove several
      // contributions at once.
      counterpartySuperContributionTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
      
      // The list is created here and bound once; later reloads change its contents, not the
      // table's items reference.
      reportLinesObservableList = FXCollections.observableArrayList();
      counterpartySuperContributionTable.setItems(reportLinesObservableList);
   }
   
   @FXML
   public void gotoBusinessMenu()
   {
      try {
         sceneController.displayPage("BusinessMenu.fxml", null);
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   @FXML
   public void gotoSuperContributionList()
   {
      try {
         sceneController.displayPage("SuperContributionList.fxml", null);
      } catch (Exception e) {
         handleError(e);
      }      
   }   
   
   /**
    * Opens the edit page for one counterparty contribution, passing both the parent super
    * contribution identifier and the counterparty identifier; a missing value of either stops
    * navigation with an error.
    */
   protected void gotoCounterpartySuperContributionEdit(CounterpartySuperContribution csc)
   {
      try {
         // Reads the inherited page params; the local map declared below shadows that field only
         // from its declaration on and becomes the next page's params.
         String superContributionIdentifier = params.get("superContributionIdentifier");
         if( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot go to contribution edit page as Super Contribution is null");
         }
         
         String counterpartySuperContributionIdentifier = csc.getCounterpartySuperContributionIdentifier();
         if( counterpartySuperContributionIdentifier == null || counterpartySuperContributionIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot go to contribution edit page as Counterparty Super Contribution is null");
         }
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("superContributionIdentifier", superContributionIdentifier);
         params.put("counterpartySuperContributionIdentifier", counterpartySuperContributionIdentifier);
         sceneController.displayPage("CounterpartySuperContributionEdit.fxml", params);
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   /**
    * Opens the payee edit page for a subtotal line, keeping the parent super contribution
    * identifier so that page can return here.
    */
   protected void gotoSuperContributionPayeeEdit(String superContributionPayeeIdentifier)
   {
      try {
         String superContributionIdentifier = params.get("superContributionIdentifier");
         if( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot go to contribution edit page as Super Contribution is null");
         }
         if( superContributionPayeeIdentifier == null || superContributionPayeeIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot go to contribution edit page as Super Contribution Payee is null");
         }
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("superContributionIdentifier", superContributionIdentifier);
         params.put("superContributionPayeeIdentifier", superContributionPayeeIdentifier);
         sceneController.displayPage("SuperContributionPayeeEdit.fxml", params);
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   /**
    * Goes to the super contribution edit page for the same identifier this list was opened with.
    */
   @FXML
   protected void gotoLodge()
   {
      try {
         String superContributionIdentifier = params.get("superContributionIdentifier");
         if( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot go to lodge page as Super Contribution is null");
         }
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("superContributionIdentifier", superContributionIdentifier);
         sceneController.displayPage("SuperContributionEdit.fxml", params);
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   /**
    * Keeps only the transactions whose super contribution identifier equals scIdentifier; a null
    * gx or no match gives an empty list, which clears the table.
    */
   protected void setSuperContributionObservableList(ZalrotroTrnXBRL gx, String scIdentifier)
   {
      ArrayList<Transaction> result = new ArrayList<Transaction>();

      if( gx != null ) {
         for( Transaction t:gx.getTransactionArrayList() ) {
            if( t.getSuperContributionIdentifier() != null && t.getSuperContributionIdentifier().equals(scIdentifier) ) {
               result.add( t );
            }
         }
      }
      setSuperContributionObservableList(result);
   }
   
   /**
    * Builds the display list: one line per transaction, one subtotal per distinct payee
    * identifier, and one grand total. Example: payee A with SGC amounts of 100 and 50 and payee B
    * with 30 gives A's two lines, an A subtotal of 150, B's line, a B subtotal of 30, and a grand
    * total of 180.
    */
   protected void setSuperContributionObservableList(ArrayList<Transaction> scs)
   {
      // Empty input clears the table and leaves the payee cache untouched.
      if( scs == null || scs.isEmpty() ) {
         reportLinesObservableList.clear();
         return;
      }

      // Total lines have no transaction; that null is how the row style, the PDF export and the
      // double-click handler tell them apart.
      ReportLine grandTotal = new ReportLine(null);
      
      // The cache is reset here so the sort below looks payees up afresh.
      superContributionPayees = new HashMap<String, SuperContributionPayee>();

      HashMap<String, ReportLine> payees = new HashMap<String, ReportLine>();
      
      ArrayList<ReportLine> reportLines = new ArrayList<ReportLine>();
      
      for( Transaction t:scs ) {
         ReportLine rl = new ReportLine(t);
         reportLines.add(rl);
         
         // Uses the payee identifier from the contribution, or the transaction's own as fallback;
         // HashMap accepts a null key, so lines with no identifier share one subtotal whose
         // identifier stays null.
         final String pi = rl.getSuperContributionPayeeIdentifier();
         ReportLine prl = payees.get(pi);
         if( prl == null ) {
            prl = new ReportLine(null);
            prl.setSuperContributionPayeeIdentifier(pi);
            
            payees.put(pi, prl);            
         }
         // Each detail line's amounts are added to its payee subtotal and to the grand total, so
         // each total column is the sum of its contributing lines.
         prl.addAmounts(rl);
         grandTotal.addAmounts(rl);
      }
      
      reportLines.addAll(payees.values());
      reportLines.add(grandTotal);
      
      // Order keys: payee name, payee identifier, member name, member identifier, then toString.
      // At every key a null sorts after a value, which places a payee subtotal, lacking member
      // fields, after that payee's lines, and the grand total, lacking both name and identifier,
      // last of all.
      reportLines.sort(new Comparator<ReportLine>()
      {
         @Override
         public int compare(ReportLine t1, ReportLine t2)
         {
            // Getting a name can call the API for a payee not yet cached; here that happens on
            // whichever thread runs this method.
            String name1 = t1.getSuperContributionPayeeName();
            String name2 = t2.getSuperContributionPayeeName();
            
            if( name1 == null && name2 != null ) {
               return 1;
            }
            if( name1 != null && name2 == null ) {
               return -1;
            }
            if( name1 != null && name2 != null ) {
               int res = name1.compareTo(name2);
               if( res != 0 ) {
                  return res;
               }
            }
 
            String val1 = t1.getSuperContributionPayeeIdentifier();
            String val2 = t2.getSuperContributionPayeeIdentifier();
            
            if( val1 == null && val2 != null ) {
               return 1;
            }
            if( val1 != null && val2 == null ) {
               return -1;
            }
            if( val1 != null && val2 != null ) {
               int res = val1.compareTo(val2);
               if( res != 0 ) {
                  return res;
               }
            }
            val1 = t1.getCounterpartySuperContributionMemberName();
            val2 = t2.getCounterpartySuperContributionMemberName();
            
            if( val1 == null && val2 != null ) {
               return 1;
            }
            if( val1 != null && val2 == null ) {
               return -1;
            }
            if( val1 != null && val2 != null ) {
               int res = val1.compareTo(val2);
               if( res != 0 ) {
                  return res;
               }
            }
            
            val1 = t1.getCounterpartySuperContributionMemberIdentifier();
            val2 = t2.getCounterpartySuperContributionMemberIdentifier();
            
            if( val1 == null && val2 != null ) {
               return 1;
            }
            if( val1 != null && val2 == null ) {
               return -1;
            }
            if( val1 != null && val2 != null ) {
               int res = val1.compareTo(val2);
               if( res != 0 ) {
                  return res;
               }
            }
            
            // Final tie-break on toString, which for ReportLine is the default identity-based
            // string, so equal-looking lines still get some order.
            return t1.toString().compareTo(t2.toString());
         }
      });
      // setAll replaces the whole contents in one change, so the table refreshes once.
      reportLinesObservableList.setAll(reportLines);
   }
   
   /**
    * Reloads the report: identifiers are checked on the calling thread, the API call runs on a new
    * thread, and the list is updated back on the JavaFX thread through Platform.runLater, since
    * the table reads that list.
    */
   protected void updateReport()
   {
      try {
         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         if( params == null ) {
            throw new Exception("Error, super contribution identifier not set");
         }
         // Captured as a final local so the background lambda does not read params after this call
         // returns.
         final String superContributionIdentifier = params.get("superContributionIdentifier");
         if( superContributionIdentifier == null ) {
            throw new Exception("Error, super contribution identifier not set");
         }

         new Thread( ()-> {
            try {
               final ZalrotroTrnXBRL counterpartySuperContributionXBRL = zalrotroAPI.getCounterpartySuperContributionTransactionList(superContributionIdentifier);
               Platform.runLater( () -> {
                  try {
                     setSuperContributionObservableList(counterpartySuperContributionXBRL, superContributionIdentifier);
                     handleSuccess("Loaded");
                  } catch (Exception e2) {
                     handleError(e2);
                  }
               });
            } catch (Exception e1) {
               // Fetch failures are also reported on the JavaFX thread.
               Platform.runLater( () -> {
                  handleError(e1);
               });
            }
         }).start();
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   /**
    * Fills the signed-in user's name and business name, then starts the load; business comes from
    * loadPage, which runs before display.
    */
   @Override
   public void displayPageE() throws Exception
   {
      super.displayPageE();
      
      usersName.setText(sceneController.getFASIdentityFullName());
      
      // A missing business record shows a notice in place of the name instead of failing the page.
      if( business == null ) {
         businessName.setText("Business master file info is missing");
      } else {
         businessName.setText(business.getBusinessPreferredName());
      }
      
      updateReport();
   }

   /**
    * Requires a scene controller, which the superclass has stored from the argument, and fetches
    * the business once per load.
    */
   @Override
   public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
   {
      super.loadPage(sceneController, params);
      if( this.sceneController == null ) {
         throw new Exception("Scene controller is required");
      }
      ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
      business = zalrotroAPI.getBusiness();
   }

   /**
    * Deletes the counterparty contributions behind the selected rows, then reloads the report so
    * totals are rebuilt.
    */
   @FXML
   protected void deleteSelectedCounterpartySuperContribution()
   {
      try {
         handleUpdate("Deleting...");
         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         if( params == null ) {
            throw new Exception("Error, cannot delete, super contribution identifier not set");
         }
         final String superContributionIdentifier = params.get("superContributionIdentifier");
         if( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) {
            throw new Exception("Error, cannot delete, super contribution identifier not set");
         }
         ObservableList<ReportLine> rls = counterpartySuperContributionTable.getSelectionModel().getSelectedItems();
         if( rls == null || rls.isEmpty() ) {
            throw new Exception("Error, no counterparty report lines selected to delete");
         }
         // A set, so the same contribution is sent only once even if its row were selected more
         // than once; selected total lines have no transaction and are skipped, as are lines with
         // a blank identifier.
         HashSet<String> cscis = new HashSet<String>();
         for( ReportLine rl:rls ) {
            Transaction t = rl.getTransaction();
            if( t != null ) {
               final String csci = t.getCounterpartySuperContributionIdentifier();
               if( csci == null || csci.isEmpty() ) {
                  continue;
               }
               cscis.add(csci);
            }
         }

         // A selection of only total lines leaves the set empty and stops here with an error.
         if( cscis == null || cscis.isEmpty() ) {
            throw new Exception("Error, no counterparty Super Contributions selected to delete");
         }
         
         // The delete runs off the JavaFX thread; on success updateReport is scheduled back on
         // that thread, and on failure the error is shown there.
         new Thread( ()-> {
            try {
               zalrotroAPI.deleteSelectedCounterpartySuperContributions(superContributionIdentifier, cscis);
               Platform.runLater( () -> {
                  updateReport();
               });
            } catch (Exception e1) {
               Platform.runLater( () -> {
                  handleError(e1);
               });
            }
         }).start();
      } catch (Exception e) {
         handleError(e);
      }
   }
   
   /**
    * Looks a payee up through the API: it fetches the payee document, takes its business, then the
    * payee transaction inside it; null at any step, or an exception, gives null.
    */
   protected SuperContributionPayee getSuperContributionPayee(String superContributionPayeeIdentifier)
   {
      try {
         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         ZalrotroTrnXBRL gx = zalrotroAPI.getSuperContributionPayee(superContributionPayeeIdentifier);
         if( gx == null ) {
            return null;
         }
         Business b = gx.getBusiness();
         if( b == null ) {
            return null;
         }
         Transaction t = b.getSuperContributionPayeeTransaction(superContributionPayeeIdentifier);
         if( t == null ) {
            return null;
         }
         return t.getSuperContributionPayee();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * One table row: either a detail line wrapping a transaction, or a total (transaction null)
    * whose amounts are accumulated by addAmounts. Inner class, because it uses the controller's
    * amountFormat, payee cache and payee lookup.
    */
   public class ReportLine
   {
      Transaction transaction;
      String superContributionPayeeIdentifier;
      
      /**
       * Amount fields stay null when no source supplies a value, so an absent amount shows blank
       * instead of $0.00.
       */
      Double sgc;
      Double award;
      Double sac;
      Double add;
      Double pers;
      Double spouse;
      Double child;
      Double other;
      
      public ReportLine(Transaction transaction)
      {
         super();
         this.transaction = transaction;
         // Amounts and payee identifier are copied from the transaction's counterparty
         // contribution; a transaction without one leaves them null, and the payee identifier then
         // falls back to the transaction's in the getter below.
         if( transaction != null ) {
            CounterpartySuperContribution csc = transaction.getCounterpartySuperContribution();
            if( csc != null ) {
               sgc = csc.getSuperannuationGuaranteeAmountAsDouble();
               award = csc.getAwardOrProductivityAmountAsDouble();
               sac = csc.getSalarySacrificedAmountAsDouble();
               add = csc.getEmployerVoluntaryAmountAsDouble();
               pers = csc.getPersonalContributionsAmountAsDouble();
               spouse = csc.getSpouseContributionsAmountAsDouble();
               child = csc.getChildContributionsAmountAsDouble();
               other = csc.getOtherThirdPartyContributionsAmountAsDouble();
               
               superContributionPayeeIdentifier = csc.getSuperContributionPayeeIdentifier();
            }
         }
      }

      public Transaction getTransaction()
      {
         return transaction;
      }
      
      public CounterpartySuperContribution getCounterpartySuperContribution()
      {
         if( transaction == null ) {
            return null;
         }
         return transaction.getCounterpartySuperContribution();
      }

      /**
       * An explicit non-empty payee identifier wins over the transaction's own; subtotals get
       * theirs through setSuperContributionPayeeIdentifier.
       */
      public String getSuperContributionPayeeIdentifier()
      {
         if( superContributionPayeeIdentifier != null && !superContributionPayeeIdentifier.isEmpty() ) {
            return superContributionPayeeIdentifier;
         }
         
         if( transaction != null ) {
            return transaction.getSuperContributionPayeeIdentifier();
         }
         return null;
      }

      public String getCounterpartySuperContributionMemberName()
      {
         if( transaction != null ) {
            return transaction.getCounterpartySuperContributionMemberName();
         }
         return null;
      }
      
      public String getCounterpartySuperContributionMemberIdentifier()
      {
         if( transaction != null ) {
            return transaction.getCounterpartySuperContributionMemberIdentifier();
         }
         return null;
      }

      public Double getSuperannuationGuaranteeAmountAsDouble()
      {
         return sgc;
      }

      public Double getAwardOrProductivityAmountAsDouble()
      {
         return award;
      }
      
      /**
       * SGC plus award, with null treated as absent: 100 and null gives 100, both null gives null.
       */
      public Double getSGCAndAwardAsDouble()
      {
         return addDouble(sgc, award);
      }
      
      public String getSGCAndAwardFormatted()
      {
         Double val = getSGCAndAwardAsDouble();
         if( val == null ) {
            return null;
         }
         return amountFormat.format(val);
      }

      public Double getSalarySacrificedAmountAsDouble()
      {
         return sac;
      }

      public Double getEmployerVoluntaryContributionsAsDouble()
      {
         return add;
      }

      /**
       * Salary sacrificed plus employer voluntary amounts, summed through addDouble so a missing
       * half counts as absent.
       */
      public Double getAdditionalEmployerContributionsAsDouble()
      {
         return addDouble(sac, add);
      }
      
      public String getAdditionalEmployerContributionsFormatted()
      {
         Double val = getAdditionalEmployerContributionsAsDouble();
         if( val == null ) {
            return null;
         }
         return amountFormat.format(val);
      }

      public Double getPersonalContributionsAmountAsDouble()
      {
         return pers;
      }
      
      public String getPersonalContributionsFormatted()
      {
         if( pers == null ) {
            return null;
         }
         return amountFormat.format(pers);
      }

      public Double getSpouseContributionsAmountAsDouble()
      {
         return spouse;
      }

      public Double getChildContributionsAmountAsDouble()
      {
         return child;
      }

      public Double getOtherThirdPartyContributionsAmountAsDouble()
      {
         return other;
      }

      /**
       * Other third party plus child plus spouse amounts, combined pairwise through addDouble.
       */
      public Double getThirdPartyContributionsAmountAsDouble()
      {
         return addDouble(addDouble(other, child), spouse);
      }
      
      public String getThirdPartyContributionsFormatted()
      {
         Double val = getThirdPartyContributionsAmountAsDouble();
         if( val == null ) {
            return null;
         }
         return amountFormat.format(val);
      }

      public java.time.LocalDate getSuperContributionPayPeriodStartDateAsDate()
      {
         if( transaction != null ) {
            return transaction.getSuperContributionPayPeriodStartDateAsDate();
         }
         return null;
      }

      public java.time.LocalDate getSuperContributionPayPeriodEndDateAsDate()
      {
         if( transaction != null ) {
            return transaction.getSuperContributionPayPeriodEndDateAsDate();
         }
         return null;
      }

      public String getCounterpartySuperContributionErrorMessage()
      {
         if( transaction != null ) {
            return transaction.getCounterpartySuperContributionErrorMessage();
         }
         return null;
      }

      public void setSuperContributionPayeeIdentifier(String superContributionPayeeIdentifier)
      {
         this.superContributionPayeeIdentifier = superContributionPayeeIdentifier;
      }

      /**
       * Reads only the payee identifier field, not the transaction fallback; a cache miss calls
       * the API and stores only a non-null result, so a failed lookup is retried on the next call.
       */
      public String getSuperContributionPayeeName()
      {
         if( superContributionPayeeIdentifier == null ) {
            return null;
         }
         
         SuperContributionPayee c = superContributionPayees.get(superContributionPayeeIdentifier);
         
         if( c == null ) {
            try {
               c = getSuperContributionPayee(superContributionPayeeIdentifier);
            } catch (Exception e) {
               e.printStackTrace();
            }
            if( c != null ) {
               superContributionPayees.put(superContributionPayeeIdentifier, c);
            }
         }
         
         if( c == null ) {
            return null;
         }
         
         return c.getSuperContributionPayeeOrganisationName();
      }
      
      /**
       * Text for the payee column. With name N: a detail line shows N, a subtotal shows "N Total";
       * without a name the identifier is shown; a line with no identifier shows "Total" if it is a
       * total and nothing if it is a detail line.
       */
      public String getColumnOneText()
      {
         if( superContributionPayeeIdentifier == null || superContributionPayeeIdentifier.isEmpty() ) {
            if( transaction != null ) {
               return null;
            }
            return "Total";
         }
         
         String name = getSuperContributionPayeeName();
         if( name == null || name.isEmpty() ) {
            return superContributionPayeeIdentifier;
         }
         if( transaction != null ) {
            return name;
         }
         return name + " Total";
      }
      
      /**
       * Adds each of the eight raw amounts of rl into this line; the combined columns are derived
       * later from these sums.
       */
      public void addAmounts(ReportLine rl)
      {
         sgc = addDouble(sgc, rl.getSuperannuationGuaranteeAmountAsDouble());
         award = addDouble(award, rl.getAwardOrProductivityAmountAsDouble());
         sac = addDouble(sac, rl.getSalarySacrificedAmountAsDouble());
         add = addDouble(add, rl.getEmployerVoluntaryContributionsAsDouble());
         pers = addDouble(pers, rl.getPersonalContributionsAmountAsDouble());
         spouse = addDouble(spouse, rl.getSpouseContributionsAmountAsDouble());
         child = addDouble(child, rl.getChildContributionsAmountAsDouble());
         other = addDouble(other, rl.getOtherThirdPartyContributionsAmountAsDouble());
      }
      
      /**
       * Null means no amount: null plus 5.0 is 5.0, null plus null stays null, so a total remains
       * blank only when none of its lines had that amount.
       */
      public Double addDouble(Double d1, Double d2)
      {
         if( d2 == null ) {
            return d1;
         }
         if( d1 == null ) {
            return d2;
         }
         return d1 + d2;
      }
   }

   /**
    * Used for the PDF title and, through getPdfFileName, for both export file names.
    */
   protected String getPdfHeading() {
      return "Super contribution details " + business.getBusinessLegalName();
   }
   
   protected String getPdfFileName() {
      return "Super_contribution_details_" + sceneController.fileSafeString(business.getBusinessLegalName());
   }
   
   /**
    * Builds a landscape PDF of the current list, asks the user for an output file, saves and opens
    * it. The includeBlanks flag is passed in by the two menu actions below.
    */
   public void pdfCurrentPage(boolean includeBlanks) throws Exception
   {
      ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
      gpw.addPDPageLandscape();
      // Columns 0 and 1 span the full printable width for the heading; columns 2 to 11 hold the
      // ten table fields, with positions and widths in millimetres.
      gpw.setColumns(12);
      gpw.setColumnLeftPosAndWidthMM(0, 20, 266);
      gpw.setColumnLeftPosAndWidthMM(1, 20, 266);
      gpw.setColumnLeftPosAndWidthMM(2,  20, 45);
      gpw.setColumnLeftPosAndWidthMM(3,  65, 40);
      gpw.setColumnLeftPosAndWidthMM(4, 105, 20);
      gpw.setColumnLeftPosAndWidthMM(5, 125, 20);
      gpw.setColumnLeftPosAndWidthMM(6, 150, 20);
      gpw.setColumnLeftPosAndWidthMM(7, 175, 20);
      gpw.setColumnLeftPosAndWidthMM(8, 200, 20);
      gpw.setColumnLeftPosAndWidthMM(9, 225, 20);
      gpw.setColumnLeftPosAndWidthMM(10, 245, 20);
      gpw.setColumnLeftPosAndWidthMM(11, 265, 21);
            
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
      gpw.setColumnFont(10, gpw.muliLightFont);
      gpw.setColumnFont(11, gpw.muliLightFont);      
      
      // Draws the bold title alone in column 0 before the table headings.
      gpw.prepareString(0, getPdfHeading(), true);
      gpw.drawStrings(10d);

      drawPDFColumnHeadings(gpw);

      // Registered after the first headings are drawn, so the callback adds headings only to pages
      // created later.
      gpw.setAddPageCallback(this);

      // Tracks the font currently set on the table columns so fonts are switched only when a row
      // changes between total and detail; drawPDFColumnHeadings leaves them light, which matches
      // false here.
      boolean lastBold = false;
      
      for( ReportLine rl:reportLinesObservableList ) {
         final boolean totalRow = rl.getTransaction() == null;
         if( totalRow ) {
            if( !lastBold ) {
               gpw.setColumnFont(2, gpw.muliBoldFont);
               gpw.setColumnFont(3, gpw.muliBoldFont);
               gpw.setColumnFont(4, gpw.muliBoldFont);
               gpw.setColumnFont(5, gpw.muliBoldFont);
               gpw.setColumnFont(6, gpw.muliBoldFont);
               gpw.setColumnFont(7, gpw.muliBoldFont);
               gpw.setColumnFont(8, gpw.muliBoldFont);
               gpw.setColumnFont(9, gpw.muliBoldFont);
               gpw.setColumnFont(10, gpw.muliBoldFont);
               gpw.setColumnFont(11, gpw.muliBoldFont);
            }
            lastBold = true;
         } else {
            if( lastBold ) {
               gpw.setColumnFont(2, gpw.muliLightFont);
               gpw.setColumnFont(3, gpw.muliLightFont);
               gpw.setColumnFont(4, gpw.muliLightFont);
               gpw.setColumnFont(5, gpw.muliLightFont);
               gpw.setColumnFont(6, gpw.muliLightFont);
               gpw.setColumnFont(7, gpw.muliLightFont);
               gpw.setColumnFont(8, gpw.muliLightFont);
               gpw.setColumnFont(9, gpw.muliLightFont);
               gpw.setColumnFont(10, gpw.muliLightFont);
               gpw.setColumnFont(11, gpw.muliLightFont);
            }
            lastBold = false;
         }
         
         gpw.prepareString(2, rl.getColumnOneText(), true);
         gpw.prepareString(3, rl.getCounterpartySuperContributionMemberName(), true);
         gpw.prepareString(4, rl.getCounterpartySuperContributionMemberIdentifier(), true);
         
         // Amount columns are right aligned and use the same currency format as the table.
         gpw.prepareString(5, rl.getSGCAndAwardFormatted(), true, "right");
         gpw.prepareString(6, rl.getAdditionalEmployerContributionsFormatted(), true, "right");
         gpw.prepareString(7, rl.getPersonalContributionsFormatted(), true, "right");
         gpw.prepareString(8, rl.getThirdPartyContributionsFormatted(), true, "right");
         
         // Dates are prepared only when present, so total lines print no date.
         LocalDate ld = rl.getSuperContributionPayPeriodStartDateAsDate();
         if( ld != null ) {
            gpw.prepareString(9, ld.format(displayDateFormatter), true);
         }
         ld = rl.getSuperContributionPayPeriodEndDateAsDate();
         if( ld != null ) {
            gpw.prepareString(10, ld.format(displayDateFormatter), true);
         }
         
         gpw.prepareString(11, rl.getCounterpartySuperContributionErrorMessage(), true);

         // Draws the prepared strings of one row and moves down; the argument sets the gap used
         // after the row.
         gpw.drawStrings(5d);
      }
      
      gpw.addFooter();

      // A null file means no output file was chosen, reported as an error before anything is
      // saved.
      File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
      if( outputfile == null ) {
         throw new Exception("Error, no output file selected");
      }
      gpw.savePdfReport(outputfile);
      sceneController.desktopOpen(outputfile);
   }
   
   /**
    * Prints the table column headings using the on-screen column titles in bold, then returns the
    * table columns to the light font for the rows that follow.
    */
   private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
   {
      gpw.setColumnFont(2, gpw.muliBoldFont);
      gpw.setColumnFont(3, gpw.muliBoldFont);
      gpw.setColumnFont(4, gpw.muliBoldFont);
      gpw.setColumnFont(5, gpw.muliBoldFont);
      gpw.setColumnFont(6, gpw.muliBoldFont);
      gpw.setColumnFont(7, gpw.muliBoldFont);
      gpw.setColumnFont(8, gpw.muliBoldFont);
      gpw.setColumnFont(9, gpw.muliBoldFont);
      gpw.setColumnFont(10, gpw.muliBoldFont);
      gpw.setColumnFont(11, gpw.muliBoldFont);
      
      gpw.prepareString(2, superContributionPayeeIdentifier.getText(), true);
       gpw.prepareString(3, superContributionMemberName.getText(), true);
       gpw.prepareString(4, superContributionMemberIdentifier.getText(), true);
       
       gpw.prepareString(5, sGCAndAwardFormatted.getText(), true);
       gpw.prepareString(6, additionalEmployerContributionsFormatted.getText(), true);
       gpw.prepareString(7, personalContributionsFormatted.getText(), true);
       gpw.prepareString(8, thirdPartyContributionsFormatted.getText(), true);
       
       gpw.prepareString(9, payPeriodStartDate.getText(), true);
       gpw.prepareString(10, payPeriodEndDate.getText(), true);
       gpw.prepareString(11, errorMessage.getText(), true);
       
       gpw.drawStrings(5d);

       gpw.setColumnFont(2, gpw.muliLightFont);
       gpw.setColumnFont(3, gpw.muliLightFont);
       gpw.setColumnFont(4, gpw.muliLightFont);
       gpw.setColumnFont(5, gpw.muliLightFont);
       gpw.setColumnFont(6, gpw.muliLightFont);
       gpw.setColumnFont(7, gpw.muliLightFont);
       gpw.setColumnFont(8, gpw.muliLightFont);
       gpw.setColumnFont(9, gpw.muliLightFont);
       gpw.setColumnFont(10, gpw.muliLightFont);
       gpw.setColumnFont(11, gpw.muliLightFont);
   }

   /**
    * Called by the PDF wrapper for each page it adds during drawing, so headings repeat on every
    * page.
    */
   @Override
   public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception
   {
      drawPDFColumnHeadings(gpw);
   }
   
   @Override
   public void pdfCurrentPage()
   {
      try {
         pdfCurrentPage(false);
      } catch (Exception e) {
         handleError(e);
      }
   }

   @Override
   public void pdfCurrentPageWithBlanks()
   {
      try {
         pdfCurrentPage(true);
      } catch (Exception e) {
         handleError(e);
      }
   }

   /**
    * Writes the current list as CSV with a heading row of column titles. Amounts are written as
    * plain numbers without currency formatting, and dates in ISO form from LocalDate.toString;
    * null amounts and dates become empty strings.
    */
   @Override
   public void csvCurrentPage()
   {
      try {
         // The CSV file name is built from the same base as the PDF name.
         String saveFileName = getPdfFileName();

         File file = sceneController.writeOpenCsvFile(saveFileName);
         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         zalrotroAPI.getZalrotroTrnXBRLProvision();

         final FileWriter fileWriter = new FileWriter(file);
         CSVWriter w = new CSVWriter(fileWriter);
         
         try {
            // One array is reused for every row; each of its ten slots is overwritten before each
            // writeNext.
            String[] nextLine = new String[10];

            nextLine[0] = superContributionPayeeIdentifier.getText();
            nextLine[1] = superContributionMemberName.getText();
            nextLine[2] = superContributionMemberIdentifier.getText();
            nextLine[3] = sGCAndAwardFormatted.getText();
            nextLine[4] = additionalEmployerContributionsFormatted.getText();
            nextLine[5] = personalContributionsFormatted.getText();
            nextLine[6] = thirdPartyContributionsFormatted.getText();
            nextLine[7] = payPeriodStartDate.getText();
            nextLine[8] = payPeriodEndDate.getText();
            nextLine[9] = errorMessage.getText();
            
            w.writeNext(nextLine);

            for( ReportLine rl:reportLinesObservableList ) {
               // Column one and the error message are written as returned and may be null.
               nextLine[0] = rl.getColumnOneText();
               nextLine[1] = rl.getCounterpartySuperContributionMemberName();
               
               nextLine[2] = rl.getCounterpartySuperContributionMemberIdentifier();
               
               nextLine[3] = Objects.toString(rl.getSGCAndAwardAsDouble(), "");
               nextLine[4] = Objects.toString(rl.getAdditionalEmployerContributionsAsDouble(), "");
               nextLine[5] = Objects.toString(rl.getPersonalContributionsAmountAsDouble(), "");
               nextLine[6] = Objects.toString(rl.getThirdPartyContributionsAmountAsDouble(), "");
               nextLine[7] = Objects.toString(rl.getSuperContributionPayPeriodStartDateAsDate(), "");
               nextLine[8] = Objects.toString(rl.getSuperContributionPayPeriodEndDateAsDate(), "");
               nextLine[9] = rl.getCounterpartySuperContributionErrorMessage();

               w.writeNext(nextLine);
            }
         } finally {
             // Flush and close run even when a row fails, so the file handle is released before
             // the error reaches handleError.
             w.flush();
             w.close();
         }
         
         // The file is opened only after writing completed without an exception.
         sceneController.desktopOpen(file);
      } catch (Exception e) {
         handleError(e);
      }
   }
}
