/*
 * Shows and manages the certificates that have access to the open business file. A table lists
 * them by common name with a verified or not verified tag; a double click opens one in a view
 * page, and buttons add, delete or export them. loadPage fetches the business and the certificate
 * data from ZalrotroAPI, and displayPageE fills the header links and binds gclObservableList to
 * the table. setCertificateObservableList refills that same list after each change so the table
 * follows it. Deletion runs on a background thread and hands results back to the JavaFX thread
 * with Platform.runLater, while the PDF and CSV exports each write one display-name line per
 * certificate in the list.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public class FileAccessController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    @FXML
    private Hyperlink usersName;
    @FXML
    private Hyperlink businessName;
    @FXML protected TableView certificate_table;
    @FXML protected TableColumn commonNameColumn;
    /**
     * Certificate data fetched in loadPage and replaced after each add or delete. While it is
     * null, displayPageE binds no items and the add and delete actions stop with an error.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;
    /**
     * Business record read in loadPage and used for the header link and for the PDF and CSV names.
     * The certificate list itself comes from zalrotroTrnXBRL.getBusiness(), not from this field.
     */
    protected Business business;

    public void initialize(){
        super.initialize();
        // Each row opens its certificate on a double click. A single click, or a click on an empty
        // row, does nothing, and any failure is shown through handleError.
        certificate_table.setRowFactory( tv -> {
            TableRow<ZalrotroCertificate> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    ZalrotroCertificate zalrotroCertificate = row.getItem();
                    if (zalrotroCertificate != null){
                        try {
                            gotoViewCertificate(zalrotroCertificate);
                        } catch (Exception e) {
                            handleError(e);
                        }
                    }
                }
            });
            return row ;
        });

        // The cell ignores its own item and builds its text from the row's whole
        // ZalrotroCertificate, so the column needs no value factory. Empty rows have no row item and
        // show no text.
        commonNameColumn.setCellFactory( new Callback<TableColumn<ZalrotroCertificate, String>, TableCell<ZalrotroCertificate, String>>() {

            @Override
            public TableCell call( final TableColumn<ZalrotroCertificate, String> param )
            {
                final TableCell<ZalrotroCertificate, String> cell = new TableCell<ZalrotroCertificate, String>()
                {
                    @Override
                    public void updateItem( String item, boolean empty )
                    {
                        super.updateItem( item, empty );
                        setGraphic( null );
                        ZalrotroCertificate x = (ZalrotroCertificate) getTableRow().getItem();
                        if (x == null){
                            setText(null);
                        } else {
                            setText(getDisplayName(x));
                        }
                    }
                };
                return cell;
            }
        });
    }


    /**
     * Builds the table, PDF and CSV text for one certificate: the saved X509 certificate's common
     * name plus " (Identity verified)" when x509CertificateIsSignedBoolean accepts it, otherwise "
     * (NOT verified)". A null or empty name, or one containing "verified" in any letter case (for
     * example "Shop VERIFIED"), gives "Invalid". An exception is reported and gives "Unknown".
     */
    protected String getDisplayName(final ZalrotroCertificate gc){
        try {
            final String pubcertstr = gc.getPublicCertificate();
            final X509Certificate x = sceneController.getSavedX509Certificate(pubcertstr);
            String cn = sceneController.getX509CertificateCommonNameUnverified(x);
            if (cn == null || cn.isEmpty() || cn.toLowerCase().contains("verified")){
                return "Invalid";
            } else {
                boolean isSigned = false;
                if (sceneController.x509CertificateIsSignedBoolean(x)) {
                    cn = cn + " (Identity verified)";
                } else {
                    cn = cn + " (NOT verified)";
                }
                return cn;
            }
        } catch (final Exception e){
            handleError(e);
        }
        return "Unknown";
    }

    @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Passes the certificate's public key identifier to the view page as the publicKeyIdentifier
     * parameter. When the certificate has no identifier stored, it is computed from the saved
     * public certificate.
     */
    protected void gotoViewCertificate(final ZalrotroCertificate gc) {
        try {
            String publicKeyIdentifier = gc.getPublicKeyIdentifier();
            if (publicKeyIdentifier == null){
                final X509Certificate x = sceneController.getSavedX509Certificate(gc.getPublicCertificate());
                publicKeyIdentifier = sceneController.calculatePublicKeyIdentifier(x);
            }

            final Map<String, String> params = new HashMap<String, String>();
            params.put("publicKeyIdentifier", publicKeyIdentifier);

            sceneController.displayPage("FileAccessViewCertificate.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML protected void addAccessCertificate() {
        try {
            sceneController.displayPage("FileAccessAddCertificate.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }



    /**
     * Removes every LF and CR before the lookup, so a certificate string split over lines is
     * looked up in its single-line form. A null or empty string throws instead.
     */
    protected X509Certificate readX509(String publicKeyStr) throws Exception{
        if (publicKeyStr == null || publicKeyStr.isEmpty()){
            throw(new Exception("Error, public key string is empty cannot read public key."));
        } else {
            String tmpString = publicKeyStr.replaceAll("\n","");
            tmpString = tmpString.replaceAll("\r", "");
            return sceneController.getSavedX509Certificate(tmpString);
        }
    }

    /**
     * Turns PEM text into the bare base64 body, e.g. "-----BEGIN
     * CERTIFICATE-----\nAB\nCD\n-----END CERTIFICATE-----" becomes "ABCD".
     */
    public String getPublicKeyDerStr(String pemStr){
        String publicKeyDer = pemStr.replace("-----BEGIN CERTIFICATE-----\n","");
        publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----","");
        publicKeyDer = publicKeyDer.replaceAll("\n","");
        publicKeyDer = publicKeyDer.replaceAll("\r","");
        publicKeyDer = publicKeyDer.trim();
        return publicKeyDer;
    }


    /**
     * A single list instance, shared with the table through setItems in displayPageE and read by
     * the PDF and CSV exports. It is cleared and refilled in place rather than replaced, so the
     * table keeps showing it without another setItems call.
     */
    protected ObservableList<ZalrotroCertificate> gclObservableList = FXCollections.observableArrayList();
    protected void setCertificateObservableList(){
        // When the business or its certificate list is missing, this sets the message and returns,
        // leaving whatever the list held before.
        Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null){
            error_message.setText("There are no certificates with access to this file.");
            return;
        }
        ZalrotroCertificateList gcl = business.getZalrotroCertificateList();
        if (gcl == null){
            error_message.setText("There are no certificates with access to this file.");
            return;
        }

        gclObservableList.clear();

        ArrayList<ZalrotroCertificate> gcal = gcl.getZalrotroCertificateList();
        // A null inner list leaves the table empty.
        if (gcal != null) gclObservableList.addAll(gcal);
        //Refresh certificate table
        certificate_table.refresh();
    }


    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        // A null business only changes the header text; it does not stop the certificate table
        // from loading.
        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        if (zalrotroTrnXBRL != null){
            setCertificateObservableList();
            certificate_table.setItems(gclObservableList);
        }
    }

    /**
     * Runs before displayPageE. The null check reads the field after super.loadPage, and the
     * business and certificate data fetched here are what displayPageE shows.
     */
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);
        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        business = zalrotroAPI.getBusiness();
        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();
    }

    @FXML protected void deleteSelectedCertificates() {
        if (zalrotroTrnXBRL == null) {
            handleError("Error, file is not yet opened");
            return;
        }
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            handleError("Error, file is not yet opened");
            return;
        }
        try {
            // Copies the current selection into a new list before the thread starts, so the
            // background delete works on the rows selected at click time even if the selection
            // changes meanwhile.
            final ObservableList<ZalrotroCertificate> selectedCerts = FXCollections.observableArrayList(certificate_table.getSelectionModel().getSelectedItems());
            // The result is used here only for the null check; the delete itself goes through
            // ZalrotroAPI.
            ZalrotroCertificateList gcl = b.getOrAddZalrotroCertificateList();
            if (gcl == null || selectedCerts == null || selectedCerts.size() <= 0){
                handleError("Error, there are no selected certificates to delete.");
            } else {
                final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                // The API calls run off the JavaFX thread, and the list and message updates are
                // posted back with Platform.runLater because JavaFX controls must be changed on
                // that thread. zalrotroTrnXBRL is reassigned on the worker thread before that
                // post.
                new Thread(() -> {
                    try {
                        zalrotroAPI.deleteZalrotroCertificates(selectedCerts);
                        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();
                        Platform.runLater(() -> {
                            try {
                                if (zalrotroTrnXBRL != null) {
                                    setCertificateObservableList();
                                }
                                handleSuccess("Deleted");
                            } catch (Exception e) {
                                handleError(e);
                            }
                        });
                    } catch (final Exception e){
                        // A failure in either API call is reported on the JavaFX thread and leaves
                        // the displayed list unchanged.
                        Platform.runLater(() -> handleError(e));
                    }
                }).start();
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML protected void addAccessForGlen() {
        if (zalrotroTrnXBRL == null) {
            handleError("Error, file is not yet opened");
            return;
        }
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            handleError("Error, file is not yet opened");
            return;
        }

        final String glenspublickey = "-----BEGIN CERTIFICATE-----\n" +
                "MIICzzCCAbegAwIBAgIVAKfAm94O9avK3jbrekrACPP3mDJwMA0GCSqGSIb3DQEB\n" +
                "CwUAMCExHzAdBgNVBAMMFkdsZW4gU3RlcGhlbiBIYXNzZWxtYW4wHhcNMTgwNzE3\n" +
                "MDAwMDAwWhcNMjMwNzE3MDAwMDAwWjAhMR8wHQYDVQQDDBZHbGVuIFN0ZXBoZW4g\n" +
                "SGFzc2VsbWFuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsW38ftSe\n" +
                "/wY/3czkxdpj8P6QCrXtT4Iykwn6Cm7+oEKkcSBk8EtVWYcm/kS9lzhMK80cOLPs\n" +
                "agDy99t//LmVGkfWzB4vktXEKzhSI8O23yZfihix2cABx+4g4jKcogXZ0nwFs+5y\n" +
                "uOEiSJyji+1Uuq/cBK73Xk7A9H1iFeTrj6gFFFCvxAqwYza43Biu6l6RbsaKAgXE\n" +
                "NMYTF+MLp9CU7hR+fqAelpXA48xf0hRV/8W0y56kfumjpIisA157XgrGmmI/wVf0\n" +
                "bbneTfplFDJ+tf0hjlRHkVUSO7W3vHmBDqDQI/TtFXPVqeAXvIVmDfvA3YATma/L\n" +
                "yWCkgKuAnYIJKwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCteKRHWo6Ev4XMBfyJ\n" +
                "q7q1jiZNQqiazi/oi6ZsvcpdgMDP1Zr7YG4T3N71HNBjhzj9OVoN1Ne9Whgf6RNM\n" +
                "BF8y13vNoI71dqo87GicR4qCE0ICzUKCl00RLR0KG/gO2aIeXYWQ6Ro1qmFVgCcc\n" +
                "cYOCw1/ydlbpiHRIAD0+nKcXgsoGbbkMjZSS6IWahGSTsebkHfB46lirsH3znnu8\n" +
                "oY6yWwq3XtjbwmwYYBKVtPiCK3fV+5SoUTVFLWMt2VRwtywJ98sL2YFL6iX+CrMA\n" +
                "MDxdcgNl4sUjv1PHGXKK9vj4/yRMClqDDb+YPVzq8e3u5lB6lyag26LFXB1B2Ati\n" +
                "5Wm3\n" +
                "-----END CERTIFICATE-----";
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            zalrotroAPI.addPublicKeyPem(glenspublickey, null);
            zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();
            setCertificateObservableList();

            handleSuccess("Saved");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Both names read business.getBusinessLegalName(), so they need the business loaded in
     * loadPage. The CSV export reuses the PDF file name.
     */
    protected String getPdfHeading(){
        return "Access list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName(){
        return "Access_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }
    /**
     * Lays out a three-column page. Column 0 holds the bold heading, and column 2, 28 mm wide
     * starting at 20 mm, holds the column title and one display name per certificate in
     * gclObservableList.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception{

        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
        gpw.addPDPage();

        gpw.setColumns(3);
        gpw.setColumnLeftPosAndWidthMM(0, 20.0,180.0);
        gpw.setColumnLeftPosAndWidthMM(1, 20.0,180.0);
        gpw.setColumnLeftPosAndWidthMM(2, 20.0,28.0);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);

        gpw.prepareString(0,getPdfHeading(),true);
        gpw.drawStrings(new Double(10));

        drawPDFColumnHeadings(gpw);

        // The callback is registered only after the first column title is drawn. newPDFPageAdded
        // therefore redraws the title on pages added from this point on, while the first page
        // keeps the title drawn above.
        gpw.setAddPageCallback(this);
        for(final ZalrotroCertificate t : gclObservableList){
            gpw.prepareString(2, getDisplayName(t), true);
            gpw.drawStrings(new Double(5));
        }

        gpw.addFooter();

        // A null file means no output was chosen; this throws and the report is not saved.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());

        if (outputfile == null){
            throw new Exception("Error, no output file selected");
        } else {
            gpw.savePdfReport(outputfile);
            sceneController.desktopOpen(outputfile);
        }
    }

    /**
     * Switches column 2 to bold only for the title line and then back to light, so the certificate
     * lines drawn after it use the light font.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.prepareString(2, commonNameColumn.getText(), true);
        gpw.drawStrings(new Double(5));
        gpw.setColumnFont(2, gpw.muliLightFont);
    }

    /**
     * Called through ZalrotroPDFWrapperNewPageCallback once pdfCurrentPage registers this
     * controller with the wrapper.
     */
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

    /**
     * Both PDF actions report failures through handleError instead of throwing.
     */
    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e){
            handleError(e);
        }
    }

    @Override
    public void csvCurrentPage() {
        try {
            // Writes a one-column CSV: the column title, then one display name per certificate. A
            // null file makes the FileWriter constructor throw, which handleError then reports.
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);
            try {
                // One array is reused for every row, and writeNext writes its current contents on
                // each call.
                final String[] nextLine = new String[1];
                nextLine[0] = commonNameColumn.getText();
                w.writeNext(nextLine);

                for(final ZalrotroCertificate t : gclObservableList){
                    nextLine[0] = getDisplayName(t);
                    w.writeNext(nextLine);
                }

            } finally {
                // The writer is flushed and closed even when writing fails, and the file is opened
                // only after a complete write.
                w.flush();
                w.close();
            }
            sceneController.desktopOpen(file);
        } catch(Exception e){
            handleError(e);
        }
    }



}
