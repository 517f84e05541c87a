/*
 * Drives the page that lists the transactions of one batch. loadPage reads the batchIdentifier
 * parameter and resolves the Batch through the API, and it fails if either is missing; the
 * inherited table code then fetches rows through getTransactionList. The navigation handlers pass
 * the batch identifier, and optionally a transaction number, to the edit pages, and they refuse to
 * add entries once the batch status is lodge_complete. The text filter also matches the batch
 * comment and dates, and each change to it recomputes the totals label. Rows can be exported to a
 * PDF report (posted rows of sortedList) or to CSV (every loaded row), and a background thread
 * emails each posted transaction's PDF to its counterparty.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import com.opencsv.CSVWriter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

/**
 * Adds payroll columns, batch context and payroll exports to the generic transactions table;
 * loadPage sets batchIdentifier and batch, and the other handlers read them.
 */
public class BatchTransactionsController extends TransactionsTableController {

	/**
	 * The year-to-date payroll columns below also supply their header texts to the PDF and CSV
	 * headings, so exported labels follow the table's labels.
	 */
	@FXML
	protected TableColumn pEETotalGrossAmountColumn;

	@FXML
	protected TableColumn pEETotalTaxAmountColumn;

	@FXML
	protected TableColumn pEETotalAllowanceAmountColumn;

	@FXML
	protected TableColumn pEESuperSGAColumn;

	@FXML
	protected TableColumn pEESuperReportableAmountColumn;

	@FXML
	protected TableColumn pEEFringeBenefitsReportableAmountColumn;
  
	@FXML
	protected TableColumn payrollEventFinalIColumn;

	@FXML
	protected Label gotoBatchPaySlipEditPrefix;
  
	@FXML
	protected Hyperlink gotoBatchPaySlipEditLink;

	@FXML
	protected Label gotoBatchTransactionEditPrefix;
  
	@FXML
	protected Hyperlink gotoBatchTransactionEditLink;
	
	/**
	 * Set by loadPage from the first transaction of the batch lookup; loadPage throws rather than
	 * leave it null.
	 */
	protected Batch batch;
	
	/**
	 * Taken from the page parameters; a null or empty value stops loading and blocks navigation to
	 * the add and lodge pages.
	 */
	protected String batchIdentifier;
	
	/**
	 * Read only by buildPDFTransactionsReport to name the report file; while it is null the
	 * default name is used.
	 */
	protected Transaction batchTransaction;
	
	/**
	 * Shows the batch comment, or a fixed label when there is no batch; the text is set in
	 * displayPageE.
	 */
	@FXML
	protected Hyperlink batchCommentLink;

	/**
	 * The last filter text applied; it lets a search skip re-filtering when the text is unchanged,
	 * and it appears in the PDF heading when rows are hidden.
	 */
	protected String lastSearchTextStr;

	@Override
	protected void setDefaultSortOrder() {
		// The default sort is by the counterparty column.
		transactionTable.getSortOrder().setAll(transactionCounterpartyColumn);
	}

	@FXML
	public void gotoBatchList() {
	    try {
			// Passes the current page parameters back so the list page receives the same context.
			sceneController.displayPage("BatchList.fxml", params);
	    } catch (Exception e) {
	      handleError(e);
	    }
	    
	}

	@FXML
	protected void gotoSTPLodge() {
	    try {
	    	// Checked before navigating, so the lodge page is never opened without a batch
	    	// identifier.
	    	if (batchIdentifier == null || batchIdentifier.isEmpty()) {
	    		throw new Exception("Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
	    	}
			sceneController.displayPage("BatchSTPLodge.fxml", params);
	    } catch (Exception e) {
	      handleError(e);
	    }
	    
	}

	@Override
	protected void gotoPaySlipEdit(String transactionNumber) {
	    try {
	    	if (batchIdentifier == null || batchIdentifier.isEmpty()) {
	    		throw new Exception("Error, batch not selected/saved. You need to create a batch before you can add pay slips to it.");
	    	}
	    	// if lodge complete cannot edit
			if (transactionNumber == null && batch != null) {
			    String status = batch.getBatchStatus();
			    if (status != null && !status.isEmpty() && status.equals("lodge_complete")) {
	    		throw new Exception("Error, this batch is lodged. You cannot add a pay slip to a lodged batch");
	    	}
			}
			// This local map hides the inherited params field, so only the batch identifier and
			// the optional transaction number are passed on.
			HashMap<String, String> params = new HashMap<>();
			// put the batch identifier parameter from the current page on (from params)
			params.put("batchIdentifier", batchIdentifier);
			// An empty number is left out of the parameters just like null, although the lodged
			// check above runs only for null.
			if (transactionNumber != null && !transactionNumber.isEmpty())  {
				// put the transaction identifier parameter based on given one (i.e. passed from a row)
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("BatchPaySlipEdit.fxml", params);
	    } catch (Exception e) {
	      handleError(e);
	    }
	    
	}

	@FXML
	protected void gotoPaySlipEdit() {
		// The cast picks the String overload; a null number opens the edit page for a new pay
		// slip.
		gotoPaySlipEdit((String)null);
	}

	@Override
	protected void gotoNonPaySlipEdit(String transactionNumber) {
	    // Uses the same guards and parameter building as gotoPaySlipEdit, but opens the general
	    // transaction edit page.
	    try {
	    	if (batchIdentifier == null || batchIdentifier.isEmpty()) {
	    		throw new Exception("Error, batch not selected/saved. You need to create a batch before you can add transactions to it.");
	    	}
	    	// if lodge complete cannot edit
			if (transactionNumber == null && batch != null) {
			    String status = batch.getBatchStatus();
			    if (status != null && !status.isEmpty() && status.equals("lodge_complete")) {
	    		throw new Exception("Error, this batch is lodged. You cannot add a transaction to a lodged batch");
	    	}
			}
			HashMap<String, String> params = new HashMap<>();
			// put the batch identifier parameter from the current page on (from params)
			params.put("batchIdentifier", batchIdentifier);
			if (transactionNumber != null && !transactionNumber.isEmpty())  {
				// put the transaction identifier parameter based on given one (i.e. passed from a row)
				params.put("transactionNumber", transactionNumber);
			}
			sceneController.displayPage("BatchTransactionEdit.fxml", params);
	    } catch (Exception e) {
	      handleError(e);
	    }
	}

	@FXML
	protected void gotoNonPaySlipEdit() {
		gotoNonPaySlipEdit((String)null);
	}

	@Override
	protected List<Transaction> getTransactionList() throws Exception {
	    ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
	    // Rows come only from the current batch, so loadPage must already have set
	    // batchIdentifier.
	    return zalrotroAPI.getTransactionsByBatchConst(batchIdentifier);	
	}

	@Override
	public void displayPageE() throws Exception {
		// The inherited page setup runs first, and then the comment link text is filled in.
		super.displayPageE();
		
		// set up the batch comment link
		if (batch == null) {
			batchCommentLink.setText("Batch edit");
			// TODO: disable batch edit button
		} else {
			batchCommentLink.setText(batch.getBatchComment());
		}

	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		// The identifier is read and checked before super.loadPage, so a missing one fails before
		// any base state is set.
		this.batchIdentifier = params.get("batchIdentifier");
		if (batchIdentifier == null || batchIdentifier.isEmpty()) {
		    throw new Exception("Error, batch identifier is required on batch transactions page");
		} else {
			// load base parameters
			super.loadPage(sceneController, params);
			
			// look up batch
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			// A null API means no data file is open.
			if (zalrotroAPI == null) {
			    throw new Exception("Error, file not opened");
			}
			// The lookup returns a document whose business holds transactions, and the Batch is
			// taken from the transaction at index 0; each step is null-checked, and any gap ends
			// in an exception.
			ZalrotroTrnXBRL batchXBRL = zalrotroAPI.getBatch(batchIdentifier);
			// batch needs to be loaded
			if (batchXBRL == null) {
			    throw new Exception("Error, batch not found");
			}
			Business abusiness = null;
			if (batchXBRL != null) {
			    abusiness = batchXBRL.getBusiness();
			}
			Transaction transaction = null;
			if (abusiness != null) {
			    transaction = abusiness.getTransaction(0);
			}
			batch = null;
			if (transaction != null) {
			    batch = transaction.getBatch();
			}
			// check batch retrieved
			if (batch == null) {
			    throw new Exception("Error, requested batch not found");
			}
		}
	}

	@FXML
	protected void gotoBatchEdit() {
		try {
			// With no identifier the edit page gets null parameters; otherwise the current params
			// carry the batch.
			if (batchIdentifier == null || batchIdentifier.isEmpty()) {
				sceneController.displayPage("BatchEdit.fxml", null);
			} else {
				sceneController.displayPage("BatchEdit.fxml", params);
			}
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	protected void updateTotalAmount() {
		// update total amount
		Double totalAmount = 0.0;
		Double pEETotalGrossAmount = 0.0;
		Double pEETotalTaxAmount = 0.0;
		Double pEETotalAllowanceAmount = 0.0;
		Double pEESuperSGA = 0.0;
		Double pEESuperReportableAmount = 0.0;
		Double pEEFringeBenefitsReportableAmount = 0.0;
		if (filteredItems != null) {
			for (Transaction t : filteredItems) {
				int mult = getMultiplier(t.getTransactionType());
				totalAmount = addDouble(totalAmount, t.getTotalAmount(), mult);
				pEETotalGrossAmount = addDouble(pEETotalGrossAmount, t.getPEETotalGrossAmount(), mult);
				pEETotalTaxAmount = addDouble(pEETotalTaxAmount, t.getPEETotalTaxAmount(), mult);
				pEETotalAllowanceAmount = addDouble(pEETotalAllowanceAmount, t.getPEETotalAllowanceAmount(), mult);
				pEESuperSGA = addDouble(pEESuperSGA, t.getPEESuperSGA(), mult);
				pEESuperReportableAmount = addDouble(pEESuperReportableAmount, t.getPEESuperReportableAmount(), mult);
				pEEFringeBenefitsReportableAmount = addDouble(pEEFringeBenefitsReportableAmount, t.getPEEFringeBenefitsReportableAmount(), mult);
			}
		}
		// Guarded because total_label can be null, in which case the totals are computed but not
		// shown.
		if (total_label != null) {
			total_label
					.setText("Total displayed amount: " + amountFormat.format(totalAmount) + ", (YTD totals: gross: "
							+ amountFormat.format(pEETotalGrossAmount) + ", tax " + amountFormat.format(pEETotalTaxAmount)
							+ ", allowances " + amountFormat.format(pEETotalAllowanceAmount) + ", SGC super "
							+ amountFormat.format(pEESuperSGA) + ", additional super "
							+ amountFormat.format(pEESuperReportableAmount) + ", fringe benefits "
							+ amountFormat.format(pEEFringeBenefitsReportableAmount) + ")");
		}
	}

	@Override
	protected String getPdfHeading() {
    	// Compares the filtered count with the full count; for example, 3 of 10 rows matching
    	// gives "..., filter: <text> (displaying 3 of 10)", while an unfiltered list drops the
    	// filter part.
    	int filteredsize = filteredItems.size();
    	int allsize = transactionObservableList.size();
    	if (filteredsize < allsize) {
    		return "Batch transactions list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
    	} else {
    		return "Batch transactions list " + business.getBusinessLegalName();
    	}
	}

	@Override
	protected String getPdfFileName() {
		// The base name is built from the business legal name passed through fileSafeString; the
		// CSV export reuses it.
		return "Batch_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

	@Override
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
    	// Builds a landscape report with a heading, column headings, one row per posted
    	// transaction in sortedList and a bold totals row, then saves the file and opens it.
    	ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
    	
    	gpw.addPDPageLandscape();
    	
    	// Eleven columns. Columns 0 and 1 both start at 20 mm and span 266 mm for the heading,
    	// while columns 2 to 10 sit left to right, each left edge equal to the previous left plus
    	// its width (20+24=44, 44+40=84, ..., 240+30=270, ending at 284).
    	gpw.setColumns(11);
    	
    	// set column x positions
    	gpw.setColumnLeftPosAndWidthMM(0, 20, 266);
    	gpw.setColumnLeftPosAndWidthMM(1, 20, 266);
    	gpw.setColumnLeftPosAndWidthMM(2, 20, 24);
    	gpw.setColumnLeftPosAndWidthMM(3, 44, 40);
    	gpw.setColumnLeftPosAndWidthMM(4, 84, 36);
    	gpw.setColumnLeftPosAndWidthMM(5, 120, 30);
    	gpw.setColumnLeftPosAndWidthMM(6, 150, 30);
    	gpw.setColumnLeftPosAndWidthMM(7, 180, 30);
    	gpw.setColumnLeftPosAndWidthMM(8, 210, 30);
    	gpw.setColumnLeftPosAndWidthMM(9, 240, 30);
    	gpw.setColumnLeftPosAndWidthMM(10, 270, 14);

    	// set heading font
    	gpw.setColumnFont(0, gpw.muliBoldFont);
    	
    	// set normal font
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
    	
    	// set rows
    	gpw.prepareString(0, getPdfHeading(), true); // heading
        gpw.drawStrings(10.0);
        
    	// These totals are built from the printed row values rather than taken from
    	// updateTotalAmount, so they cover only the posted rows of sortedList.
    	Double pEETotalGrossAmount = 0.0;
    	Double pEETotalTaxAmount = 0.0;
    	Double pEETotalAllowanceAmount = 0.0;
    	Double pEESuperSGA = 0.0;
    	Double pEESuperReportableAmount = 0.0;
    	Double pEEFringeBenefitsReportableAmount = 0.0;

    	drawPDFColumnHeadings(gpw);
    	
    	// Registering this controller lets the wrapper call newPDFPageAdded, which redraws the
    	// column headings on each added page; the first page's headings are drawn just above.
    	gpw.setAddPageCallback(this);
    	
		// add table of transactions
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		// The counterparty records are fetched once and then used to turn each row's counterparty
		// identifier into a legal name.
		ZalrotroTrnXBRL counterpartiesXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();

		for (Transaction t : sortedList) {
			String status = t.getTransactionStatus();
			// Only posted transactions are printed and totalled; rows with any other or a null
			// status are skipped.
			if (status != null && status.equals("posted")) {
				String dateStr = null;
				// Falls back to the stored date string when there is no formatter or the formatter
				// yields null.
				if (displayDateFormatter != null) {
					dateStr = displayDateFormatter.format(t.getTransactionDateAsDate());
				}
				if (dateStr == null) {
					dateStr = t.getTransactionDate();
				}
				gpw.prepareString(2, dateStr, true);
				
				// If no counterparty record is found, the identifier itself is printed; a null
				// identifier leaves column 3 blank.
				String cdesc = t.getCounterpartyIdentifier();
				// lookup counterparty transaction
				if (cdesc != null && !cdesc.isEmpty() && counterpartiesXBRL != null) {
					Transaction ct = counterpartiesXBRL.getCounterpartyTransaction(cdesc);
					if (ct != null) {
						cdesc = ct.getCounterpartyLegalName();
					}
				}
				if (cdesc != null) {
					gpw.prepareString(3, cdesc, true);
				}
				
				int mult = getMultiplier(t.getTransactionType());

				// Each amount is multiplied by the type multiplier before it is printed and
				// totalled, so the totals row equals the sum of the printed values; addDouble gets
				// 1 because the multiplier is already applied. A null amount leaves its cell blank
				// and is not added.
				Double tmp = t.getPEETotalGrossAmount();
				if (tmp != null) {
					tmp = tmp * mult;
					pEETotalGrossAmount = addDouble(pEETotalGrossAmount, tmp, 1);
					gpw.prepareString(4, amountFormat.format(tmp), true, "right");
				}
				tmp = t.getPEETotalTaxAmount();
				if (tmp != null) {
					tmp = tmp * mult;
					pEETotalTaxAmount = addDouble(pEETotalTaxAmount, tmp, 1);
					gpw.prepareString(5, amountFormat.format(tmp), true, "right");
				}
				tmp = t.getPEETotalAllowanceAmount();
				if (tmp != null) {
					tmp = tmp * mult;
					pEETotalAllowanceAmount = addDouble(pEETotalAllowanceAmount, tmp, 1);
					gpw.prepareString(6, amountFormat.format(tmp), true, "right");
				}
				tmp = t.getPEESuperSGA();
				if (tmp != null) {
					tmp = tmp * mult;
					pEESuperSGA = addDouble(pEESuperSGA, tmp, 1);
					gpw.prepareString(7, amountFormat.format(tmp), true, "right");
				}
				tmp = t.getPEESuperReportableAmount();
				if (tmp != null) {
					tmp = tmp * mult;
					pEESuperReportableAmount = addDouble(pEESuperReportableAmount, tmp, 1);
					gpw.prepareString(8, amountFormat.format(tmp), true, "right");
				}
				tmp = t.getPEEFringeBenefitsReportableAmount();
				if (tmp != null) {
					tmp = tmp * mult;
					pEEFringeBenefitsReportableAmount = addDouble(pEEFringeBenefitsReportableAmount, tmp, 1);
					gpw.prepareString(9, amountFormat.format(tmp), true, "right");
				}
				
				gpw.prepareString(10, t.getPayrollEventFinalI(), true, "right");

				gpw.drawStrings(5.0);
			}
		}
		
		// add summary line
		gpw.setColumnFont(2, gpw.muliBoldFont);
		// The totals row switches the amount columns to bold; column 3 stays light because it is
		// left empty.
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		gpw.setColumnFont(7, gpw.muliBoldFont);
		gpw.setColumnFont(8, gpw.muliBoldFont);
		gpw.setColumnFont(9, gpw.muliBoldFont);
		
    	gpw.prepareString(2, "Totals", true);

		gpw.prepareString(4, amountFormat.format(pEETotalGrossAmount), true, "right");
		gpw.prepareString(5, amountFormat.format(pEETotalTaxAmount), true, "right");
		gpw.prepareString(6, amountFormat.format(pEETotalAllowanceAmount), true, "right");
		gpw.prepareString(7, amountFormat.format(pEESuperSGA), true, "right");
		gpw.prepareString(8, amountFormat.format(pEESuperReportableAmount), true, "right");
		gpw.prepareString(9, amountFormat.format(pEEFringeBenefitsReportableAmount), true, "right");

        gpw.drawStrings();
        
        // add footer information
        gpw.addFooter();
        
		// save file
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		// A null file means no output was chosen, and the prepared report is discarded through the
		// exception.
		if (outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);
	}

	/**
	 * Draws the header row in bold and then restores light fonts on columns 2 to 10 so the rows
	 * that follow are not bold; it runs for the first page and again for each added page. Header
	 * labels come from the table columns, except the date.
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
    	gpw.setColumnFont(10, gpw.muliBoldFont);
		gpw.prepareString(2, "Date", true);
		gpw.prepareString(3, transactionCounterpartyColumn.getText(), true);
		gpw.prepareString(4, pEETotalGrossAmountColumn.getText(), true);
		gpw.prepareString(5, pEETotalTaxAmountColumn.getText(), true);
		gpw.prepareString(6, pEETotalAllowanceAmountColumn.getText(), true);
		gpw.prepareString(7, pEESuperSGAColumn.getText(), true);
		gpw.prepareString(8, pEESuperReportableAmountColumn.getText(), true);
		gpw.prepareString(9, pEEFringeBenefitsReportableAmountColumn.getText(), true);
		gpw.prepareString(10, payrollEventFinalIColumn.getText(), true, "right");
		gpw.drawStrings(5.0);
    	gpw.setColumnFont(2, gpw.muliLightFont);
    	gpw.setColumnFont(3, gpw.muliLightFont);
    	gpw.setColumnFont(4, gpw.muliLightFont);
    	gpw.setColumnFont(5, gpw.muliLightFont);
    	gpw.setColumnFont(6, gpw.muliLightFont);
    	gpw.setColumnFont(7, gpw.muliLightFont);
    	gpw.setColumnFont(8, gpw.muliLightFont);
    	gpw.setColumnFont(9, gpw.muliLightFont);
    	gpw.setColumnFont(10, gpw.muliLightFont);
	}

	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() {
		try {
			// Both PDF entry points share one builder and report any failure through handleError
			// instead of throwing.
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
			// The writers are created before the try, so the finally block's flush and close run
			// only once the writer exists.
			FileWriter fileWriter = new FileWriter(file);
			CSVWriter w = new CSVWriter(fileWriter);
			try {
				// Nine fields that match PDF columns 2 to 10.
				String[] nextLine = new String[9];
				
				nextLine[0] = "Date";
				nextLine[1] = transactionCounterpartyColumn.getText();
				nextLine[2] = pEETotalGrossAmountColumn.getText();
				nextLine[3] = pEETotalTaxAmountColumn.getText();
				nextLine[4] = pEETotalAllowanceAmountColumn.getText();
				nextLine[5] = pEESuperSGAColumn.getText();
				nextLine[6] = pEESuperReportableAmountColumn.getText();
				nextLine[7] = pEEFringeBenefitsReportableAmountColumn.getText();
				nextLine[8] = payrollEventFinalIColumn.getText();
				w.writeNext(nextLine);
				
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				ZalrotroTrnXBRL counterpartiesXBRL = zalrotroAPI.getZalrotroTrnXBRLCounterparty();

				// Unlike the PDF, every loaded transaction is written, whatever its status and
				// whether or not the filter hides it.
				for (Transaction t : transactionObservableList) {
					// start each record empty so missing amounts are not carried over
					nextLine = new String[9];
					LocalDate tdate = t.getTransactionDateAsDate();
					if (tdate == null) {
						// A null date leaves the date field null.
						nextLine[0] = null;
					} else {
						nextLine[0] = csvDateFormatter.format(tdate);
					}
					
					String cdesc = t.getCounterpartyIdentifier();
					// lookup counterparty transaction
					if (cdesc != null && !cdesc.isEmpty() && counterpartiesXBRL != null) {
						Transaction ct = counterpartiesXBRL.getCounterpartyTransaction(cdesc);
						if (ct != null) {
							cdesc = ct.getCounterpartyLegalName();
						}
					}
					nextLine[1] = cdesc;

					int mult = getMultiplier(t.getTransactionType());

					// Amounts are multiplied by the type multiplier as in the PDF but are not
					// totalled; a null amount stays null in the record.
					Double tmp = t.getPEETotalGrossAmount();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[2] = csvAmountFormat.format(tmp);
					}
					tmp = t.getPEETotalTaxAmount();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[3] = csvAmountFormat.format(tmp);
					}
					tmp = t.getPEETotalAllowanceAmount();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[4] = csvAmountFormat.format(tmp);
					}
					tmp = t.getPEESuperSGA();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[5] = csvAmountFormat.format(tmp);
					}
					tmp = t.getPEESuperReportableAmount();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[6] = csvAmountFormat.format(tmp);
					}
					tmp = t.getPEEFringeBenefitsReportableAmount();
					if (tmp != null) {
						tmp = tmp * mult;
						nextLine[7] = csvAmountFormat.format(tmp);
					}
									
					nextLine[8] = t.getPayrollEventFinalI(); 

					// write a record to file
					w.writeNext(nextLine);
				}
			} finally {
				// close the writer
				w.flush();
				w.close();
			}

			// The file is opened only after the finally block has closed the writer, so its
			// contents are complete.
			sceneController.desktopOpen(file);
	    } catch (Exception e) {
	      handleError(e);
	    }
	}
	
	/**
	 * Filters the table by the specified text, re-applying the filter only when the text has changed.
	 *
	 * @param searchTextStr the text string to search for
	 * @return true if any rows match
	 */
	@Override
	public boolean searchForText(String searchTextStr) {
		// Re-filters only when the text differs from lastSearchTextStr, covering null on either
		// side; searching "abc" twice filters once, and the second call only reports whether any
		// rows still match.
		if ((searchTextStr == null && lastSearchTextStr != null) || 
				(searchTextStr != null && lastSearchTextStr == null) || 
				(lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
					  lastSearchTextStr = searchTextStr;
					  updateFilter(searchTextStr);
		}
		return !filteredItems.isEmpty();
	}

	@Override
	public boolean searchForTextBack(String searchTextStr) {
		// Behaves exactly like searchForText: the filter is applied the same way whatever the
		// direction, and the result says whether any rows remain.
		if ((searchTextStr == null && lastSearchTextStr != null) || 
				(searchTextStr != null && lastSearchTextStr == null) || 
				(lastSearchTextStr != null && searchTextStr != null && !lastSearchTextStr.equals(searchTextStr))) {
					  lastSearchTextStr = searchTextStr;
					  updateFilter(searchTextStr);
		}
		return !filteredItems.isEmpty();
	}

	@Override
	public void updateFilter(String newValue) {
		// Lower-casing the search text once makes each comparison below case-insensitive.
		final String val = newValue.toLowerCase();
		
		// Set the predicate which filters the whole displayed list when the filter textbox is changed
		filteredItems.setPredicate(t -> {
			// A row matches if transactionMatches accepts it, or failing that if its batch
			// comment, payment date or period end date, formatted for display, contains the text.
			if (transactionMatches(t, val)) {
				return true;
			}
			Batch b = t.getBatch();
			// A row with no batch can match only through transactionMatches.
			if (b == null) {
				return false;
			}
			
			String batchComment = b.getBatchComment();
			if (batchComment != null && batchComment.toLowerCase().contains(val)) {
				return true;
			}
			
			LocalDate paymentDate = b.getBatchPaymentDateAsDate();
			if (paymentDate != null) {
				String formattedDate = displayDateFormatter.format(paymentDate);
				if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(val)) {
					return true ;
				}
			}

			LocalDate endDate = b.getBatchPeriodEndAsDate();
			if (endDate != null) {
				String formattedDate = displayDateFormatter.format(endDate);
				if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(val)) {
					return true ;
				}
			}
			
			return false;

		});
		// The totals and the warning are refreshed after the predicate is replaced, because both
		// read filteredItems.
		updateTotalAmount();
		// update total records
	    int filteredsize = filteredItems.size();
	    int allsize = transactionObservableList.size();
	    // Warns only when some rows are hidden, for example "4 results displayed of 12".
	    if (filteredsize < allsize) {
		    	handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
	    }
	}

	@FXML
	protected void sendAllEmails() {
		  // The status is shown on the FX thread before the work moves to a background thread;
		  // every UI call inside goes back through Platform.runLater, because handlers must run on
		  // the JavaFX thread.
		  handleUpdate("Sending emails...");
		  new Thread(() -> { 
				try {
					ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
					if (zalrotroAPI == null) {
						throw new Exception("Error, unable to get business information cannot send emails");
					}
					Business business = zalrotroAPI.getBusiness();
					if (business == null) {
						throw new Exception("Error, unable to get business information cannot send emails");
					}
					// get business/from email address
					String businessName = business.getBusinessPreferredName();
					String from = null;
					String sig = null;
					// A failure while reading the mail settings is reported but does not stop the
					// run here; the check below stops it if no from address was found.
					try {
						Profile p = sceneController.getOutgoingMailServer();
						if (p != null) {
							OutgoingMailServer oms = p.getOutgoingMailServer();
							if (oms != null) {
								from = oms.getOutgoingMailFromEmailAddress();
								sig = oms.getOutgoingMailSignature();
							}
						}
					} catch (Exception e) {
						javafx.application.Platform.runLater(() -> handleError(e));
					}
					if (businessName == null || businessName.isEmpty() || from == null || from.isEmpty()) {
						throw new Exception("Error, no from email address on outgoing email server set up (on FAS identity set up) or no business name set");
					}
					StringBuilder failedList = new StringBuilder();
					boolean firstFail = true;
					int count = 0;
					int successcount = 0;
					// Iterates sortedList in its current order; size counts all of its rows, so
					// progress such as "Sending email 2 of 5" is measured against the total, not
					// just the posted rows.
					ObservableList<Transaction> obsList = sortedList;
					int size = obsList.size(); // get size for display
					ZalrotroTrnXBRL counterparties = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
					Counterparty c;
					
					for (Transaction t : obsList) { // go through each transaction
						String status = t.getTransactionStatus();
						if (status != null && status.equals("posted")) {
							count++;
							// Copied into an effectively final local because the lambda cannot
							// capture the changing count.
							int thiscount = count;
							javafx.application.Platform.runLater(() -> handleUpdate("Sending email " + thiscount + " of " + size));
							String tt = t.getTransactionType();
							String to = null;
							String addressee = null;
							try {
								if (t != null) {
									String ci = t.getCounterpartyIdentifier();
									if (ci != null && counterparties != null) {
										Transaction ct = counterparties.getCounterpartyTransaction(ci);
										if (ct != null) {
											c = ct.getCounterparty();
											if (c != null) {
												to = c.getCounterpartyEmailAddress();
												addressee = c.getCounterpartyContactName();
												// The addressee falls back from the contact name to
												// any counterparty name and then to the email
												// address itself.
												if (addressee == null || addressee.isEmpty()) {
													addressee = c.getAnyCounterpartyName();
												}
												if (addressee == null || addressee.isEmpty()) {
													addressee = to;
												}
											}
										}
									}
								}
								
							} catch (Exception e) {
								javafx.application.Platform.runLater(() -> handleError(e));
							}
							// A transaction with no email address goes to the failed list under
							// its addressee or, when that is empty, under a label with the running
							// count.
							if (to != null && !to.isEmpty()) {
								File file = null;
								try {
									String message = "Dear " + addressee + ",\n\nPlease find attached a copy of your transaction pdf.";
									String subject = "Transaction pdf";
									// The message and subject depend on the transaction type; any
									// other type keeps the generic wording.
									if (tt != null && tt.equals("pay_slip")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your pay slip.";
										subject = "Pay slip";
									} else if (tt != null && tt.equals("sales_credit")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your credit note.";
										subject = "Credit note";
									} else if (tt != null && tt.equals("sales_invoice")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your tax invoice.";
										subject = "Tax invoice";
									} else if (tt != null && tt.equals("cash_received")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your cash receipt.";
										subject = "Cash receipt";
									} else if (tt != null && tt.equals("cash_payment")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your remittance advice.";
										subject = "Remittance advice";
									} else if (tt != null && tt.equals("purchase_invoice")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your purchase order.";
										subject = "Purchase order";
									} else if (tt != null && tt.equals("purchase_credit")) {
										message = "Dear " + addressee + ",\n\nPlease find attached a copy of your purchase credit note.";
										subject = "Purchase credit note";
									}
									// The attachment name follows the same type mapping, with
									// ".pdf" appended when sending.
									String filename = "Transaction";
									if (tt != null && tt.equals("pay_slip")) {
										filename = "Pay_slip";
									} else if (tt != null && tt.equals("sales_credit")) {
										filename = "Tax_Invoice_Adjustment";
									} else if (tt != null && tt.equals("sales_invoice")) {
										filename = "Tax_Invoice";
									} else if (tt != null && tt.equals("cash_received")) {
										filename = "Tax_invoice_cash_receipt";
									} else if (tt != null && tt.equals("cash_payment")) {
										filename = "Remittance_advice";
									} else if (tt != null && tt.equals("purchase_invoice")) {
										filename = "Purchase_order";
									} else if (tt != null && tt.equals("purchase_credit")) {
										filename = "Purchase_credit_note";
									}
									
									// A PDF file is generated for each transaction and deleted in
									// the finally block whether or not sending succeeds.
									file = zalrotroAPI.getTransactionPDF(t, null);
									
									// Send email to counterparty
									String full_message = null;
									if (sig != null && !sig.isEmpty()) {
										full_message = message + "\n" + sig;
									} else{
										full_message = message;
									}
									
									// A send failure is recorded with its error text, and the loop
									// continues with the next transaction.
									try {
										sceneController.sendEmailFile(to, from, from, businessName + " - " + subject, full_message, file, filename + ".pdf");
										successcount++;
									} catch (Exception e) {
										// firstFail puts a separator between entries but not
										// before the first one.
										if (firstFail) {
											firstFail = false;
										} else {
											failedList.append(", ");
										}
										failedList.append(addressee + " (" + e.getMessage() + ")");
										e.printStackTrace();
									}
								} finally {
									if (file != null) {
										file.delete();
									}
								}
							} else {
								if (addressee == null || addressee.isEmpty()) {
									addressee = "Unkown (" + count + ")";
								}
								if (firstFail) {
									firstFail = false;
								} else {
									failedList.append(", ");
								}
								failedList.append(addressee);
							}
						}
					}
					// report the overall result once all transactions are processed
					String failedListStr = failedList.toString();
					// A non-empty failed list reports an error with counts; for example, 5 posted
					// with 3 sent gives "3 emails sent, 2 failed (...)".
					if (failedListStr != null && !failedListStr.isEmpty()) {
						int thiscount = count;
						int thissuccount = successcount;
						javafx.application.Platform.runLater(() -> handleError(thissuccount + " emails sent, " + (thiscount - thissuccount) + " failed (" + failedListStr + ")"));
					} else {
						int thissuccount = successcount;
						javafx.application.Platform.runLater(() -> handleSuccess(thissuccount + " emails sent"));
					}
				} catch (Exception e) {
					javafx.application.Platform.runLater(() -> handleError(e));
				}
		    }
		  ).start();
	}

	@Override
	@FXML
	protected void buildPDFTransactionsReport() {
	    // build pdf report
		File file = null;
		try {
			String fileName = "Transactions_report";
			// When batchTransaction is set, its comment names the file, with spaces, slashes,
			// backslashes and dots replaced by underscores; for example, "Week 1/2" becomes
			// "Week_1_2".
			if (batchTransaction != null) {
				fileName = batchTransaction.getBatchComment();
				if (fileName != null) {
					fileName = fileName.replace(" ", "_").replace("/", "_").replace("\\", "_").replace(".", "_"); 
				}
				// An empty name after replacement also falls back to the default name.
				if (fileName == null || fileName.isEmpty()) {
					fileName = "Transactions_report";
				}
			}
			file = sceneController.writeOpenPdfFile(fileName);
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.buildPDFTransactionReport(file, sortedList);
			final File openFile = file;
			// open file on swing Desktop
			javax.swing.SwingUtilities.invokeLater(()-> {
				try {
					Desktop.getDesktop().open(openFile);
				} catch (IOException e1) {
					javafx.application.Platform.runLater(()-> handleError(e1));
				}
				} );
		} catch (Exception e) {
			handleError(e);
			// On any failure the output file, if one was chosen, is deleted; an error during
			// deletion is also reported.
			try {
				if (file != null) {
					Files.delete(file.toPath());
				}
			} catch (Exception ee) {
				handleError(ee);
			}
		}
	}
	

}
