/*
 * Runs the page that imports a CSV file. openCsvFile asks the scene controller for a file, reads
 * it with OpenCSV and takes the first row of non-zero length as its headings. setColumnHeadings
 * then fills all thirteen column-mapping combos, on the JavaFX thread, with "Not in file" plus one
 * entry per heading column index. processImportDataCsv reopens the same file, skips the heading
 * row and turns each later row into ImportData through processLine using the chosen columns. It
 * groups rows that share a transaction reference into one Transaction with one TransactionLine per
 * row, then saves through ZalrotroAPI and shows the import list. openCsvFile must run first,
 * because it sets the file that processImportDataCsv reads.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.ImportData;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ImportDataImportFileController extends ZalrotroFormController {
    @FXML
    private Hyperlink usersName;
    @FXML
    private Hyperlink businessName;
    @FXML
    private Label filename;

    private ZalrotroTrnXBRL zalrotroTrnXBRL;

    File file;
    /**
     * Set in loadPage from the API and read by displayPageE for the business link.
     */
    protected Business business;

    private DocumentBuilder dBuilder;

    private CSVReader reader;
    /**
     * The file chosen in openCsvFile. processImportDataCsv reads it again from the start.
     */
    private File afile;
    /**
     * The heading row. Its cell positions are the column indexes offered in every combo.
     */
    private String[] firstline;

    /**
     * The value of each mapping combo is a column index as text, or "-1" for "Not in file".
     * processLine reads these values.
     */
    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataDate;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataCounterparty;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataComment;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataAmount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataCreditAmount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataDebitAmount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataAccount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataProvision;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataQuantity;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataProvisionAmount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataBankAccount;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataTransactionReference;

    @FXML
    private ZalrotroLabelBlankNoYesCombo importDataTransactionType;

    /**
     * The date patterns processLine accepts. It tries outputDateFormatter first, then
     * inputDateFormatter, displayDateFormatter and inputDateFormatter2 to inputDateFormatter5, and
     * always stores the result as yyyy-MM-dd.
     */
    protected DateTimeFormatter inputDateFormatter=DateTimeFormatter.ofPattern("dd/MM/yyyy");
    protected DateTimeFormatter inputDateFormatter2=DateTimeFormatter.ofPattern("d/MM/yyyy");
    protected DateTimeFormatter inputDateFormatter3=DateTimeFormatter.ofPattern("d/MM/yy");
    protected DateTimeFormatter inputDateFormatter4=DateTimeFormatter.ofPattern("d/M/yyyy");
    protected DateTimeFormatter inputDateFormatter5=DateTimeFormatter.ofPattern("d/M/yy");
    protected DateTimeFormatter displayDateFormatter=DateTimeFormatter.ofPattern("dd MMM yyyy");
    protected DateTimeFormatter outputDateFormatter=DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public ImportDataImportFileController() throws Exception {

    }

    @Override
    public void initialize() {
        // The parent set-up runs first. A failure to build the XML builder is reported through
        // handleError, and the page still loads.
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // The builder is created namespace-aware, once per controller.
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public  void gotoImportDataList() {
        try {
            sceneController.displayPage("ImportDataList.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();
        // The user name comes from the scene controller, so it must be set before anything is
        // shown.
        if (sceneController == null) throw new Exception("Scene controller is required");
        usersName.setText(sceneController.getFASIdentityFullName());
        // business is null when the API returned none, and then a notice is shown instead of the
        // name.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController,params);
        if (this.sceneController == null) throw new Exception("Scene controller is required");
        // The business is fetched from the API on every load, so the page reflects the current
        // business.
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();


    }

    @FXML
    public void openCsvFile() {
        try {
            handleWarning("Loading file...");
            // A null result, as when no file was chosen, becomes an error shown by handleError.
            File afile=sceneController.readOpenCsvFile(null);
            if (afile==null) throw new Exception("Error, file not opened");
            CSVReader reader = null;
            try {
                reader = new CSVReader(new FileReader(afile));
                // readNext returns null at the end of the file, so a file with no rows, or only
                // zero-length rows, fails here before any combo changes.
                String[] firstline = reader.readNext();
                if (firstline == null) throw new Exception("Error, the csv file does not have any lines");
                while (firstline.length == 0) {
                   firstline = reader.readNext();
                   if (firstline == null)  throw new Exception("Error, the csv file does not have any data");
                }
                // The rest of the file is read and thrown away, so a read error on any row shows
                // up here, before the headings are applied. Any IOException is replaced by one
                // general message.
                while (reader.readNext() != null) {
                    //do nothing
                }
                filename.setText(afile.getAbsolutePath());
                // The reader passed on is already at the end of the file. The combo choices come
                // only from firstline.
                setColumnHeadings(reader, afile, firstline);
            } catch (IOException eeee) {
                throw new Exception("Error, the csv file could not be parsed");
            }
            // Called without waiting for the heading thread, so "Loaded" may appear before
            // "Checking complete".
            handleSuccess("Loaded");
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected void setColumnHeadings(CSVReader reader, File afile, String[] firstline) throws Exception {
        this.afile=afile;
        this.reader=reader;
        this.firstline=firstline;
        handleUpdate("Checking file...");
        // The choice list is built on a worker thread. The combos are filled only inside
        // Platform.runLater, because JavaFX controls must be changed on the application thread.
        new Thread(()-> {
            try {
                ArrayList<Pair<String,String>> values=new ArrayList<>();
                // The first entry maps "-1" to "Not in file", and each heading maps its zero-based
                // index to its text. Example: the headings Date and Amount give (-1, Not in file),
                // (0, Date) and (1, Amount), and picking Amount makes processLine read line[1].
                values.add(new Pair("-1","Not in file"));
                for (int i=0; i<firstline.length; i++) {
                    values.add(new Pair(""+i,firstline[i]));
                }
                ObservableList<Pair<String,String>> valuesol= FXCollections.observableList(values);
                Platform.runLater(()->{
                    // All thirteen combos share the same observable list.
                    importDataDate.setItems(valuesol);
                    importDataCounterparty.setItems(valuesol);
                    importDataComment.setItems(valuesol);
                    importDataAmount.setItems(valuesol);
                    importDataCreditAmount.setItems(valuesol);
                    importDataDebitAmount.setItems(valuesol);
                    importDataAccount.setItems(valuesol);
                    importDataProvision.setItems(valuesol);
                    importDataQuantity.setItems(valuesol);
                    importDataProvisionAmount.setItems(valuesol);
                    importDataBankAccount.setItems(valuesol);
                    importDataTransactionReference.setItems(valuesol);
                    importDataTransactionType.setItems(valuesol);
                    handleSuccess("Checking complete");
                });
            } catch (Exception e) {
                // Errors from the worker are passed back to the JavaFX thread before they are
                // shown.
                Platform.runLater(()->handleError(e));
            }
        }).start();

    }

    /**
     * Turns one CSV row into ImportData using the column chosen in each combo. A null, empty or
     * "-1" choice means that field is not set. The chosen index is read straight from the row, and
     * a row too short to have that cell leaves the field unset.
     */
    protected ImportData processLine(String[] line) throws Exception {
        ImportData result=new ImportData();
        String indexStr=importDataDate.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            // Combo values come from the index strings set in setColumnHeadings. Any other text
            // would make Integer.parseInt throw, which ends processLine.
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                String string = line[index];
                LocalDate date=null;;
                // An empty or null cell leaves the date unset without an error.
                if (string != null && !string.isEmpty()) {
                    try {
                        // Each pattern is tried in turn, and a failure falls through to the next.
                        // Only when all seven fail is an error thrown. Example: "3/7/24" fails
                        // every pattern before d/M/yy, which reads it as 3 July 2024, stored as
                        // "2024-07-03".
                        date=LocalDate.parse(string,outputDateFormatter);
                    } catch (Exception eeeeeee) {
                        try {
                            date=LocalDate.parse(string,inputDateFormatter);
                        } catch (Exception e) {
                            try {
                                date=LocalDate.parse(string,displayDateFormatter);
                            } catch (Exception ee) {
                                try {
                                    date=LocalDate.parse(string,inputDateFormatter2);
                                } catch (Exception eee) {
                                    try {
                                        date=LocalDate.parse(string,inputDateFormatter3);
                                    } catch (Exception eeee) {
                                        try {
                                            date=LocalDate.parse(string,inputDateFormatter4);
                                        } catch (Exception eeeee) {
                                            try {
                                                date=LocalDate.parse(string,inputDateFormatter5);
                                            } catch (Exception eeeeee) {
                                                e.printStackTrace();
                                                throw new Exception("Date format is invalid, preferrably should be in format yyyy-mm-dd");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A date that parses in any accepted pattern is stored in the single form
                // yyyy-MM-dd.
                if (date!=null) result.setImportDataDate(date.format(outputDateFormatter));
            }
        }
        indexStr=importDataCounterparty.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                // The counterparty is passed on as the raw cell text.
                result.setImportDataCounterparty(line[index]);
            }
        }
        indexStr=importDataComment.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataComment(line[index]);
            }
        }
        indexStr=importDataAmount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                // The amount, credit and debit choices all feed one amount. The amount and debit
                // cells go through addImportDataAmount, and the credit cell goes through
                // subtractImportDataAmount, in the order amount, credit, debit.
                result.addImportDataAmount(line[index]);
            }
        }
        indexStr=importDataCreditAmount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.subtractImportDataAmount(line[index]);
            }
        }
        indexStr=importDataDebitAmount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.addImportDataAmount(line[index]);
            }
        }
        // The fields from here on are handed over as raw cell text, with no parsing in this
        // method.
        indexStr=importDataAccount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataAccount(line[index]);
            }
        }
        indexStr=importDataProvision.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataProvision(line[index]);
            }
        }
        indexStr=importDataQuantity.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataQuantity(line[index]);
            }
        }
        indexStr=importDataProvisionAmount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataProvisionAmount(line[index]);
            }
        }
        indexStr=importDataBankAccount.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataBankAccount(line[index]);
            }
        }
        indexStr=importDataTransactionReference.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                // The transaction reference set here decides how processImportDataCsv groups rows
                // into transactions.
                result.setImportDataTransactionReference(line[index]);
            }
        }
        indexStr=importDataTransactionType.getZalrotroElementValue();
        if (indexStr!=null && !indexStr.isEmpty() && !indexStr.equals("-1")) {
            int index=Integer.parseInt(indexStr);
            if (index>=0 && index<line.length) {
                result.setImportDataTransactionType(line[index]);
            }
        }

        // A result is returned for every row, even when no column is mapped.
        return result;
    }

    @FXML
    private void processImportDataCsv() {
        try {
            // The file is read from the start again, with a new reader, rather than reusing the
            // one from openCsvFile.
            CSVReader reader = new CSVReader(new FileReader(afile));
            // The heading row is found by the same rule as in openCsvFile and skipped, so the data
            // starts on the next row.
            String[] firstline = reader.readNext();
            if (firstline == null) throw new Exception("Error, the csv file does not have any lines");
            while (firstline.length == 0) {
                firstline = reader.readNext();
                if (firstline == null)  throw new Exception("Error, the csv file does not have any data");
            }
            // A new container is created and its import-data list is initialised. Its business
            // collects the transactions that are later saved.
            ZalrotroTrnXBRL gx=new ZalrotroTrnXBRL();
            gx.initImportDataList();
            Business b=gx.getBusiness();
            // Maps each non-empty transaction reference to the transaction made for it, so rows
            // that share a reference are grouped.
            Map<String, Transaction> trns = new HashMap<String,Transaction>();
            String[] aline;
            // Every row is converted before anything is saved, so one bad row, such as one with an
            // unreadable date, stops the loop and nothing from the file is saved.
            while ((aline = reader.readNext()) != null) {
                ImportData id=processLine(aline);
                if (id!=null) {
                    String ii=id.getImportDataIdentifier();
                    // Rows without an identifier get a generated UUID.
                    if (ii==null || ii.isEmpty()) id.assignUUIDToImportDataIdentifier();
                    //add imported data to transaction+transaction line

                    Transaction t=null;
                    String tref=id.getImportDataTransactionReference();
                    // Rows with the same non-empty reference share one Transaction, and each row
                    // without a reference gets its own. Example: the references A, A, blank, B
                    // give three transactions, with two lines under A and one line each for the
                    // blank row and for B.
                    if (tref!=null && !tref.isEmpty()) {
                        t=trns.get(tref);
                    }
                    if (t==null) {
                        t=b.addBlankTransaction();
                        if (tref!=null && !tref.isEmpty()) {
                            trns.put(tref,t);
                        }
                    }
                    // Each row adds exactly one transaction line, which holds its ImportData.
                    TransactionLine tl=t.addBlankTransactionLine();
                    tl.setImportData(id);
                }
            }
            ArrayList<Transaction> importDataTransactionList = b.getTransactionArrayList();
            // The import stops with an error when the business holds no transactions, as with a
            // file that has only its heading row, so an empty import is never saved.
            if (importDataTransactionList.size() == 0) throw new Exception("Error, nothing to process");
            //save
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            // The page moves to the import list only after the save returns. Any exception keeps
            // the user on this page with the error shown.
            zalrotroAPI.saveImportData(gx);
            gotoImportDataList();
        } catch (Exception e) {
            handleError(e);
        }
    }
}
