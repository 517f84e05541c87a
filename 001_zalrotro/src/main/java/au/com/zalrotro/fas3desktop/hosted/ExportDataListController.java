/*
 * Export page controller: it writes business data to user-chosen files as XML, as a backup file,
 * as a PDF ledger report and as CSV. loadPage caches the business from the API and displayPageE
 * shows the user and business names. Each XML export gets a DOM document from the API, or builds
 * one with dBuilder, and serialises it through the shared transformer. The PDF and CSV exports
 * take their range from the business master file, let the API write the file, then open it on the
 * desktop. Every handler catches its own exceptions and passes them to handleError.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class ExportDataListController extends ZalrotroFormController {

	@FXML protected Hyperlink usersName;
	@FXML protected Hyperlink businessName;
	
	/**
	 * Namespace-aware builder created in initialize; the four XBRL exports each start a fresh
	 * empty document from it.
	 */
	protected DocumentBuilder dBuilder;
	
	@FXML protected ZalrotroLabelDate filterFromDate;
	@FXML protected ZalrotroLabelDate filterToDate;
	
	/**
	 * Shared serializer for every XML export, configured once in initialize; it stays null if that
	 * setup threw.
	 */
	protected Transformer transformer;
	
	/**
	 * Only used to build displayDateFormatter, so changing it after initialize has no effect; the
	 * month abbreviation follows the default locale.
	 */
	protected String    pattern                = "dd MMM yyyy";
	protected DateTimeFormatter displayDateFormatter;
	protected DecimalFormat amountFormat;
	protected DecimalFormat quantityFormat;

	/**
	 * Set in loadPage from the API and null until then; displayPageE and both ledger-range exports
	 * check it before use.
	 */
	protected Business business;
	
	public ExportDataListController() throws Exception {
		super();
	}

	@Override
	public void initialize() {
		super.initialize();
		// Two decimals with grouping and a leading dollar sign, e.g. 1234.5 becomes "$1,234.50";
		// HALF_UP replaces DecimalFormat's default half-even rounding.
		amountFormat = new DecimalFormat("$#,##0.00");
		amountFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Up to six decimals with trailing zeros dropped, e.g. 1000 becomes "1,000" and 2.5 stays
		// "2.5".
		quantityFormat = new DecimalFormat("#,##0.######");
		quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
		displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
		// Any parser or transformer setup failure is reported but not rethrown, so the page still
		// opens.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			// "no" keeps the XML declaration in the output, and STANDALONE adds standalone="yes"
			// to it.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			// Namespaced extension key read by the JDK's built-in transformer to indent each
			// nested level by four spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		// Checked after super.displayPageE, so a missing controller fails before any label is
		// touched.
		if ( sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		usersName.setText(sceneController.getFASIdentityFullName());
		// A missing business shows a message in the link instead of leaving it blank.
		if (business == null) {
			businessName.setText("Business master file info is missing");
		} else {
			businessName.setText(business.getBusinessPreferredName());
		}
	}
	
	@Override
	public void loadPage(FAS3Desktop.SceneController theSceneController, Map<String, String> params) throws Exception {
		// sceneController is checked only after the super call, so the field holds whatever that
		// call left.
		super.loadPage(theSceneController, params);
		if ( this.sceneController == null ) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// Cached here because displayPageE and the ledger exports read it later without calling
		// the API again.
		business = zalrotroAPI.getBusiness();
	}
	
	@FXML
	protected void exportTransactions() {		
		try {
			handleWarning("Saving...");
			LocalDate fromDate = filterFromDate.getLocalDate();
			LocalDate toDate = filterToDate.getLocalDate();
			// Both filter dates are required; the check runs before the save dialog, so no file is
			// chosen for an invalid range.
			if ((fromDate == null) || (toDate == null)) {
				throw new Exception("From and to date must be set");
			}
			// A null return means no file was chosen; it is turned into an error so nothing is
			// written.
			File f = sceneController.writeOpenOtherFile("transactions.xml");
			if (f == null) throw new Exception("Error, no file opened");
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			// The two filter dates bound the range; the three nulls and two flags are passed
			// through to the API as they stand.
			Document doc = zalrotroAPI.getTransactionsByTypeDocument(fromDate, toDate, null, null, null, true, true);			
			OutputStream fos = new FileOutputStream(f);
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}	
	}
	
	@FXML
	protected void exportFasFile() {
		try {
			handleWarning("Saving...");
			LocalDate fromDate = filterFromDate.getLocalDate();
			LocalDate toDate = filterToDate.getLocalDate();
			if ((fromDate == null) || (toDate == null)) {
				throw new Exception("From and to date must be set");
			}
			// Unlike the XML exports, the backup call picks and writes the file itself; only
			// transactions inside the chosen range are included.
			this.sceneController.saveBackupZalrotroFileAPI(false, fromDate, toDate);
			handleSuccess("Saved, note that only the transactions from the date range specified are saved.");
		} catch (Exception e) {
			handleError(e);
		}		
	}
	
	@FXML
	protected void exportProvisions() {
		try {
			handleWarning("Saving...");
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			// The data is fetched and the document built before the save dialog, so an API failure
			// shows up before the user picks a file.
			ZalrotroTrnXBRL provisions = zalrotroAPI.getZalrotroTrnXBRLProvision();
			Document doc = dBuilder.newDocument();
			// The XBRL object adds its own elements to the empty document; the document is written
			// out only after that.
			provisions.appendToElement(doc);
			File f = sceneController.writeOpenOtherFile("provision.xml");
			if (f == null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void exportAccounts() {
		try {
			handleWarning("Saving...");
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL accounts = zalrotroAPI.getZalrotroTrnXBRLAccount();
			Document doc = dBuilder.newDocument();
			accounts.appendToElement(doc);
			File f = sceneController.writeOpenOtherFile("account.xml");
			if (f == null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void exportCounterparties() {
		try {
			handleWarning("Saving...");
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL counterparties = zalrotroAPI.getZalrotroTrnXBRLCounterparty();
			Document doc = dBuilder.newDocument();
			counterparties.appendToElement(doc);
			File f = sceneController.writeOpenOtherFile("counterparty.xml");
			if (f == null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void exportBatches() {
		try {
			handleWarning("Saving...");
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			ZalrotroTrnXBRL batches = zalrotroAPI.getZalrotroTrnXBRLBatch();
			Document doc = dBuilder.newDocument();
			batches.appendToElement(doc);
			File f = sceneController.writeOpenOtherFile("batch.xml");
			if (f == null) throw new Exception("Error, no file opened");
			OutputStream fos = new FileOutputStream(f);
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
			fos.flush();
			fos.close();
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Null counts as absent, e.g. addDouble(null, 2.0) gives 2.0, and it returns null only when
	 * both are null.
	 */
	protected Double addDouble(Double d1, Double d2) {
		if (d1 == null) return d2;
		if ( d2 == null) return d1;
		return d1 + d2;
	}
	
	public Double multiplierAmount(Double amount, Double multiplier) {
		// A null amount stays null instead of becoming zero; otherwise, e.g., 10.0 times -1.0
		// gives -10.0.
		if (amount == null) return null;
		return amount * multiplier;
	}
	
	@FXML 
	protected void fullLedgerReport() {
		try {
			if (this.business == null) {
				throw new Exception("Error, business not set");
			}
			BusinessMasterFile bmf = this.business.getBusinessMasterFile();
			if (bmf == null) {
				throw new Exception("Error, business master file not set");
			}
			// The range comes from the business master file's ledger dates, not the page's filter
			// fields.
			LocalDate from = bmf.getLedgerStartDateAsDate();
			LocalDate to   = bmf.getLedgerEndDateAsDate();
			if (from == null || to == null) {
				throw new Exception("Financial year start and end must be set on the My Business Details page");
			}			
			// The suggested name is the legal name passed through fileSafeString and given the
			// prefix "Transaction_list_".
			File outputfile = sceneController.writeOpenPdfFile("Transaction_list_" + sceneController.fileSafeString(this.business.getBusinessLegalName()));
			if ( outputfile == null ) {
				throw new Exception("Error, no output file selected");
			}
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			ZalrotroPDFWrapper gpw = this.sceneController.createZalrotroPDFWrapper();
			// The API fills the wrapper with report content; the PDF is saved and opened only
			// after that call returns.
			zalrotroAPI.fullLedgerReport(gpw, from, to);
			gpw.savePdfReport(outputfile);
			sceneController.desktopOpen(outputfile);
		} catch( Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	public void exportTransactionsCsv() {
		try {
			if (this.business == null) {
				throw new Exception("Error, business not set");
			}
			BusinessMasterFile bmf = this.business.getBusinessMasterFile();
			if (bmf == null) {
				throw new Exception("Error, business master file not set");
			}
			LocalDate from = bmf.getLedgerStartDateAsDate();
			LocalDate to   = bmf.getLedgerEndDateAsDate();
			if (from == null || to == null) {
				throw new Exception("Financial year start and end must be set on the My Business Details page");
			}
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			// Builds a name such as "Transactions_list_from_<start>_to_<end>_<name>", with both
			// dates in ISO yyyy-MM-dd form and the legal name taken from the master file.
			String saveFileName = "Transactions_list_from_"
	        		+ from.format(DateTimeFormatter.ISO_DATE) 
	        		+ "_to_" + to.format(DateTimeFormatter.ISO_DATE) + "_"
	        		+ sceneController.fileSafeString(bmf.getBusinessLegalName());
			File file = sceneController.writeOpenCsvFile(saveFileName);
			zalrotroAPI.exportTransactionsCsv(file, from, to);
			sceneController.desktopOpen(file);
			handleSuccess("Saved");
		} catch (Exception e) {
			handleError(e);
		}
	}

}
