/*
 * Drives an export screen that writes a business's ledger data to files the user picks: XML lists
 * of transactions, provisions, accounts, counterparties and batches, a date-limited backup file, a
 * PDF ledger report and a CSV transaction list. loadPage fetches the business through the scene
 * controller's API, then displayPageE fills the header links and seeds the from and to date
 * pickers with the ledger start and end dates, so loadPage must run first for those defaults to
 * appear. initialize builds one shared DOM builder, one XML transformer and the number and date
 * formats that the handlers reuse. Each handler reports progress, success or failure through the
 * inherited handle methods.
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

/**
 * Fields marked FXML are injected from the page layout; business stays null until loadPage has
 * run.
 */
public class ExportDataListController extends ZalrotroFormController {
    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;
    /**
     * Namespace-aware builder created once in initialize; each XML export asks it for a fresh
     * empty Document.
     */
    protected DocumentBuilder dBuilder;
    @FXML
    protected ZalrotroLabelDate filterFromDate;
    @FXML
    protected ZalrotroLabelDate filterToDate;
    /**
     * Shared serializer set up in initialize to write indented UTF-8 XML with a declaration; every
     * XML export passes its DOM through it.
     */
    protected Transformer transformer;
    /**
     * Two-digit day, abbreviated month name and four-digit year; initialize turns it into
     * displayDateFormatter.
     */
    protected String pattern = "dd MMM yyyy";
    protected DateTimeFormatter displayDateFormatter;
    /**
     * Built in initialize with a dollar sign, thousands commas and exactly two decimals, so 1234.5
     * prints as $1,234.50.
     */
    protected DecimalFormat amountFormat;
    /**
     * Allows up to six decimals and drops trailing zeros, so 2.50 prints as 2.5 and 1000 prints as
     * 1,000.
     */
    protected DecimalFormat quantityFormat;
    /**
     * Set by loadPage from the API; a null value makes displayPageE show the missing-info message
     * and makes the report handlers stop with an error.
     */
    protected Business business;

    public ExportDataListController() throws Exception {
    }

    @Override
    public void initialize() {
        super.initialize();
        this.amountFormat = new DecimalFormat("$#,##0.00");
        // HALF_UP replaces DecimalFormat's default half-even rounding, so a value exactly halfway
        // rounds away from zero.
        this.amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.quantityFormat = new DecimalFormat("#,##0.######");
        this.quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.displayDateFormatter = DateTimeFormatter.ofPattern(this.pattern);
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets documents from this builder carry namespace-qualified
            // elements and attributes.
            dbFactory.setNamespaceAware(true);
            this.dBuilder = dbFactory.newDocumentBuilder();
            TransformerFactory tf = TransformerFactory.newInstance();
            this.transformer = tf.newTransformer();
            // Keeps the XML declaration in the output, and the STANDALONE setting below adds
            // standalone="yes" to it.
            this.transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            this.transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            this.transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            this.transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            this.transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            // This processor-specific property sets a four-space indent; the JDK's built-in
            // transformer honours it.
            this.transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        } catch (Exception e) {
            // Setup errors are shown to the user rather than thrown, and the screen still loads.
            this.handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            // Navigation errors are shown to the user rather than propagated out of the FXML
            // handler.
            this.sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            this.handleError(e);
        }

    }

    @Override
    public void displayPageE() throws Exception {
        // The parent runs first; sceneController is then required before any field is filled.
        super.displayPageE();
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        } else {
            this.usersName.setText(this.sceneController.getFASIdentityFullName());
            if (this.business == null) {
                this.businessName.setText("Business master file info is missing");
            } else {
                this.businessName.setText(this.business.getBusinessPreferredName());
            }

            // With no business the date pickers keep whatever they already held; otherwise the
            // export range defaults to the whole ledger period.
            if (this.business != null) {
                this.filterFromDate.setLocalDate(this.business.getLedgerStartDateAsDate());
                this.filterToDate.setLocalDate(this.business.getLedgerEndDateAsDate());
            }
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> data) throws Exception {
        // sceneController is read right after the parent call, which is expected to set it; a null
        // value stops loading with an error.
        super.loadPage(sceneController, data);
        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        } else {
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            this.business = zalrotroAPI.getBusiness();
        }
    }

    /**
     * Exports the transactions between the chosen dates as XML. Both dates are checked before the
     * save dialog opens, so a missing date never prompts for a file, and a null file from the
     * dialog ends in an error message.
     */
    @FXML
    protected void exportTransactions() {
        try {
            this.handleWarning("Saving...");
            LocalDate fromDate = this.filterFromDate.getLocalDate();
            LocalDate toDate = this.filterToDate.getLocalDate();
            if (fromDate == null || toDate == null) {
                throw new Exception("From and to date must be set");
            }

            File f = this.sceneController.writeOpenOtherFile("transactions.xml");
            if (f == null) {
                throw new Exception("Error, no file opened");
            }

            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            // Only the date range comes from the form; the remaining arguments are fixed values
            // passed through to the API.
            Document doc = zalrotroAPI.getTransactionsByTypeDocument(fromDate, toDate, null, null, null, true, true);
            OutputStream fos = new FileOutputStream(f);
            // The writer encodes as UTF-8 to match the encoding declared by the transformer.
            this.transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
            fos.flush();
            fos.close();
            // Saved is reported only after the stream has been flushed and closed.
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

        // Runs whether the export succeeded or failed, so every attempt counts as activity for the
        // lock timer; errors from the restart are ignored.
        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Saves a backup limited to the chosen date range; choosing and writing the file are left to
     * the scene controller.
     */
    @FXML
    protected void exportFasFile() {
        try {
            this.handleWarning("Saving...");
            LocalDate fromDate = this.filterFromDate.getLocalDate();
            LocalDate toDate = this.filterToDate.getLocalDate();
            if (fromDate == null || toDate == null) {
                throw new Exception("From and to date must be set");
            }

            ZalrotroAPI exportedAPI = this.sceneController.saveBackupZalrotroFileAPI(false, false, fromDate, toDate, false);
            // The returned API is closed because nothing further uses it; a null result is
            // accepted and still ends in the Saved message.
            if (exportedAPI != null) {
                exportedAPI.close();
            }

            this.handleSuccess("Saved, note that only the transactions from the date range specified are saved.");
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Unlike the transaction export, no date range applies, and the XML is built before the file
     * dialog opens.
     */
    @FXML
    protected void exportProvisions() {
        try {
            this.handleWarning("Saving...");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL provisions = zalrotroAPI.getZalrotroTrnXBRLProvisionConst();
            // A fresh document for each export keeps content from earlier exports out of this
            // file.
            Document doc = this.dBuilder.newDocument();
            provisions.appendToElement(doc);
            File f = this.sceneController.writeOpenOtherFile("provision.xml");
            if (f == null) {
                throw new Exception("Error, no file opened");
            }

            OutputStream fos = new FileOutputStream(f);
            this.transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
            fos.flush();
            fos.close();
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same flow as exportProvisions, using the account data and suggesting account.xml as the file
     * name.
     */
    @FXML
    protected void exportAccounts() {
        try {
            this.handleWarning("Saving...");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL accounts = zalrotroAPI.getZalrotroTrnXBRLAccountConst();
            Document doc = this.dBuilder.newDocument();
            accounts.appendToElement(doc);
            File f = this.sceneController.writeOpenOtherFile("account.xml");
            if (f == null) {
                throw new Exception("Error, no file opened");
            }

            OutputStream fos = new FileOutputStream(f);
            this.transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
            fos.flush();
            fos.close();
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same flow as exportProvisions, using the counterparty data and suggesting counterparty.xml.
     */
    @FXML
    protected void exportCounterparties() {
        try {
            this.handleWarning("Saving...");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL counterparties = zalrotroAPI.getZalrotroTrnXBRLCounterpartyConst();
            Document doc = this.dBuilder.newDocument();
            counterparties.appendToElement(doc);
            File f = this.sceneController.writeOpenOtherFile("counterparty.xml");
            if (f == null) {
                throw new Exception("Error, no file opened");
            }

            OutputStream fos = new FileOutputStream(f);
            this.transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
            fos.flush();
            fos.close();
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same flow as the other XML exports, using the batch data and suggesting batch.xml.
     */
    @FXML
    protected void exportBatches() {
        try {
            this.handleWarning("Saving...");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroTrnXBRL batches = zalrotroAPI.getZalrotroTrnXBRLBatch();
            Document doc = this.dBuilder.newDocument();
            batches.appendToElement(doc);
            File f = this.sceneController.writeOpenOtherFile("batch.xml");
            if (f == null) {
                throw new Exception("Error, no file opened");
            }

            OutputStream fos = new FileOutputStream(f);
            this.transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(fos, "UTF-8")));
            fos.flush();
            fos.close();
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Null is treated as absent rather than zero: if either side is null the other side is
     * returned unchanged, so null plus 5.0 gives 5.0 and null plus null gives null.
     */
    protected Double addDouble(Double d1, Double d2) {
        if (d1 == null) {
            return d2;
        } else if (d2 == null) {
            return d1;
        } else {
            Double d = d1 + d2;
            return d;
        }
    }

    /**
     * A null amount gives null; otherwise the product is returned, so 12.5 with multiplier -1.0
     * gives -12.5.
     */
    public Double multiplierAmount(Double amount, Double multiplier) {
        if (amount == null) {
            return null;
        } else {
            Double d = amount * multiplier;
            return d;
        }
    }

    /**
     * Checks the business, its master file and both dates before opening the save dialog, so an
     * incomplete form never prompts for a file. The API draws the ledger into a PDF wrapper, which
     * is then saved and opened through the scene controller.
     */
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

            LocalDate fromDate = this.filterFromDate.getLocalDate();
            LocalDate toDate = this.filterToDate.getLocalDate();
            if (fromDate == null || toDate == null) {
                throw new Exception("From and to date must be set");
            }

            // The legal name passes through fileSafeString before it is appended to the fixed
            // prefix.
            File outputfile = this.sceneController.writeOpenPdfFile("Transaction_list_" + this.sceneController.fileSafeString(this.business.getBusinessLegalName()));
            if (outputfile == null) {
                throw new Exception("Error, no output file selected");
            }

            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroPDFWrapper gpw = this.sceneController.createZalrotroPDFWrapper();
            zalrotroAPI.fullLedgerReport(gpw, fromDate, toDate);
            gpw.savePdfReport(outputfile);
            this.sceneController.desktopOpen(outputfile);
        } catch (Exception e) {
            this.handleError(e);
        }

        if (this.sceneController != null) {
            try {
                this.sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same checks as fullLedgerReport. Unlike the other handlers, this one does not restart the
     * lock timeout.
     */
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

            LocalDate fromDate = this.filterFromDate.getLocalDate();
            LocalDate toDate = this.filterToDate.getLocalDate();
            if (fromDate == null || toDate == null) {
                throw new Exception("From and to date must be set");
            }

            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            // ISO_DATE prints each LocalDate as yyyy-MM-dd, so the name records both ends of the
            // range before the cleaned legal name, which here comes from the master file.
            String saveFileName = "Transactions_list_from_" + fromDate.format(DateTimeFormatter.ISO_DATE) + "_to_" + toDate.format(DateTimeFormatter.ISO_DATE) + "_" + this.sceneController.fileSafeString(bmf.getBusinessLegalName());
            File file = this.sceneController.writeOpenCsvFile(saveFileName);
            zalrotroAPI.exportTransactionsCsv(file, fromDate, toDate);
            this.sceneController.desktopOpen(file);
            this.handleSuccess("Saved");
        } catch (Exception e) {
            this.handleError(e);
        }

    }
}
