/*
 * Shows the certificates that have access to the opened certificate file in a table, and lets the
 * user open one, add one, delete the selected ones, or export the list as a PDF or CSV. loadPage
 * takes the business and the certificate-file object from the API, and displayPageE then fills
 * gclObservableList from that object and binds it to the table, so loadPage must run first. Every
 * table cell, PDF line and CSV row gets its text from getDisplayName, which reads the
 * certificate's common name and adds its verification status. Deletion runs on a background thread
 * and applies the reloaded list back on the JavaFX thread through Platform.runLater.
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

/**
 * Implements the PDF page callback so the wrapper can call newPDFPageAdded each time it starts a
 * new page while the list is being drawn.
 */
public class FileAccessController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
    @FXML
    private Hyperlink usersName;

    @FXML
    private Hyperlink businessName;

    @FXML
    protected TableView certificate_table;

    @FXML
    protected TableColumn commonNameColumn;

    /**
     * Certificate-file object set in loadPage and replaced after each add or delete; while it is
     * null the add and delete actions stop with an error and the table is never bound.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL = null;

    /**
     * Business used for the header label and for the PDF and CSV names; getPdfHeading and
     * getPdfFileName read it without a null check.
     */
    protected Business business;
    /**
     * The table is bound to this one list instance in displayPageE, and later refreshes clear and
     * refill it in place so that binding stays valid.
     */
    protected ObservableList<ZalrotroCertificate> gclObservableList  = FXCollections.observableArrayList();

    @Override
    public void initialize() {
        super.initialize();

        // Each row opens the view page for its certificate on a double click, but only when the
        // row holds an item.
        certificate_table.setRowFactory( tv -> {
            TableRow<ZalrotroCertificate> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    ZalrotroCertificate zalrotroCertificate = row.getItem();

                    if (zalrotroCertificate != null) {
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


        // The column's own cell value is ignored: the text is worked out from the whole row item
        // through getDisplayName, so the certificate is resolved again each time a cell is drawn.
        commonNameColumn.setCellFactory(
                new Callback<TableColumn<ZalrotroCertificate, String>, TableCell<ZalrotroCertificate, String>>() {
                    @Override public TableCell call(final TableColumn<ZalrotroCertificate, String> param) {
                        final TableCell<ZalrotroCertificate, String> cell = new TableCell<ZalrotroCertificate, String>() {

                            @Override public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                // Cells are reused as the table scrolls, so any graphic from an
                                // earlier item is cleared.
                                setGraphic(null);

                                ZalrotroCertificate x = getTableRow().getItem();

                                // Rows past the end of the data have no item and show blank.
                                if (x == null) {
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
     * Resolves the stored certificate through the scene controller and reads its common name
     * without verifying it. An empty name, or one containing "verified" in any case, gives
     * "Invalid", which stops a name from carrying its own status suffix. Otherwise a suffix is
     * appended from the signature check. Any exception is reported and gives "Unknown".
     */
    protected String getDisplayName(ZalrotroCertificate gc) {
        try {

            String pubcertstr = gc.getPublicCertificate();
            X509Certificate x = sceneController.getUpdatedCertificate(pubcertstr);

            String cn = sceneController.getX509CertificateCommonNameUnverified(x);

            // For example, a common name of "Alice (Identity Verified)" becomes "Invalid", while
            // "Alice" becomes "Alice (Identity verified)" or "Alice (NOT verified)".
            if (cn == null || cn.isEmpty() || cn.toLowerCase().contains("verified")) {
                return "Invalid";
            }

            boolean isSigned= false;
            if (sceneController.x509CertificateIsSignedBoolean(x)) {
                cn += " (Identity verified)";
            } else {
                cn += " (NOT verified)";
            }

            return cn;
        } catch (Exception e ) {

            handleError(e);
            return "Unknown";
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

    /**
     * The view page is keyed by public key identifier. Certificates stored without one get it
     * computed from the saved certificate, and the view page computes it the same way when it
     * looks for a match.
     */
    protected void gotoViewCertificate(ZalrotroCertificate gc) {
        try {
            String publicKeyIdentifier = gc.getPublicKeyIdentifier();

            if (publicKeyIdentifier == null) {
                X509Certificate x = sceneController.getSavedX509Certificate(gc.getPublicCertificate());
                publicKeyIdentifier = sceneController.calculatePublicKeyIdentifier(x);
            }

            Map<String, String> params = new HashMap<>();
            params.put("publicKeyIdentifier", publicKeyIdentifier);

            sceneController.displayPage("FileAccessViewCertificate.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void addAccessCertificate() {
        try {
            sceneController.displayPage("FileAccessAddCertificate.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Strips line breaks before passing the string on; null or empty input raises an exception
     * instead of reaching the parser.
     */
    protected X509Certificate readX509(String publicKeyStr) throws Exception {
        if (publicKeyStr == null || publicKeyStr.isEmpty()) {
            throw new Exception("Error, public key string is empty cannot read public key.");
        }

        String tmpString = publicKeyStr.replaceAll("\n", "");

        tmpString = tmpString.replaceAll("\r", "");

        return sceneController.getSavedX509Certificate(tmpString);
    }

    /**
     * Removes the PEM header (only when it is followed by "\n"), the footer and all line breaks,
     * leaving the base64 body; "-----BEGIN CERTIFICATE-----\nAB\nCD\n-----END CERTIFICATE-----"
     * becomes "ABCD".
     */
    public String getPublicKeyDerStr(String pemStr) {
        String publicKeyDer = pemStr.replace("-----BEGIN CERTIFICATE-----\n", "");
        publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
        publicKeyDer = publicKeyDer.replaceAll("\n", "");
        publicKeyDer = publicKeyDer.replaceAll("\r", "");
        publicKeyDer = publicKeyDer.trim();

        return publicKeyDer;
    }

    /**
     * Reads the certificate list from the file object's business. If the business or the list is
     * missing, it shows a message and leaves the current rows unchanged.
     */
    protected void setCertificateObservableList() {
        Business business = zalrotroTrnXBRL.getBusiness();

        if (business == null) {
            error_message.setText("There are no certificates with access to this file.");
            return;
        }

        ZalrotroCertificateList gcl = business.getZalrotroCertificateList();

        if (gcl == null) {
            error_message.setText("There are no certificates with access to this file.");
            return;
        }

        // The list is cleared first so that repeated calls after an add or a delete do not
        // duplicate rows.
        gclObservableList.clear();

        ArrayList<ZalrotroCertificate>  gcal = gcl.getZalrotroCertificateList();

        if (gcal != null) {
            gclObservableList.addAll(gcal);
        }
        // A refresh is needed because the cell text is taken from the row item rather than from a
        // column value, so the cells must be redrawn to pick up changes.
        certificate_table.refresh();
    }

    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }

        // The table is bound only when a certificate file was loaded; otherwise it stays empty.
        if (zalrotroTrnXBRL != null) {
            setCertificateObservableList();
            certificate_table.setItems(gclObservableList);
        }

    }

    /**
     * Requires a scene controller, then caches the business and the certificate-file object that
     * displayPageE and the actions use.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

        business = zalrotroAPI.getBusiness();

        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();
    }

    @FXML
    protected void deleteSelectedCertificates() {
        if (zalrotroTrnXBRL == null) {
            handleError("Error, file is not yet opened");
            return;
        }

        final Business b = zalrotroTrnXBRL.getBusiness();

        if (b == null) {
            handleError("Error, file is not yet opened");
            return;
        }

        try {
            // Copies the selection on the JavaFX thread, so the background thread works on a fixed
            // snapshot rather than the live selection, which changes as rows go away.
            final ObservableList<ZalrotroCertificate> selectedCerts = FXCollections.observableArrayList(certificate_table.getSelectionModel().getSelectedItems());

            // The result is only checked for null; the deletion itself goes through the API.
            ZalrotroCertificateList gcl = b.getOrAddZalrotroCertificateList();

            if (gcl != null && selectedCerts != null && selectedCerts.size() > 0)  {
                final ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                // The API delete and reload run off the JavaFX thread. Every control update is
                // posted back with Platform.runLater, because JavaFX controls may only be changed
                // on that thread.
                new Thread(() -> {
                    try {
                        zalrotroAPI.deleteZalrotroCertificates(selectedCerts);

                        // Reload the certificate file so the display reflects the deletion
                        zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLCertificate();

                        Platform.runLater(() -> {
                            try {
                                if (zalrotroTrnXBRL != null) {
                                    setCertificateObservableList();
                                }
                                handleSuccess("Deleted");
                            } catch (Exception e2) {
                                handleError(e2);
                            }
                        });
                    } catch (Exception e1) {
                        Platform.runLater(() -> {
                            handleError(e1);
                        });
                    }
                }).start();
            } else {
                handleError("Error, there are no selected certificates to delete.");
            }

        } catch (Exception e) {
            handleError(e);
        }

        // Runs right after the thread is started, without waiting for it and whatever the outcome;
        // a failure to restart the lock timeout is ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Adds the fixed certificate below through the API on the JavaFX thread, then reloads the
     * certificate-file object and refreshes the table.
     */
    @FXML
    protected void addAccessForGlen() {
        if (zalrotroTrnXBRL == null) {
            handleError("Error, file is not yet opened");
            return;
        }

        Business b = zalrotroTrnXBRL.getBusiness();

        if (b == null) {
            handleError("Error, file is not yet opened");
            return;
        }

        // The full PEM text, including header and footer lines, is handed to addPublicKeyPem
        // unchanged.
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

        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {

            }
        }
    }

    protected String getPdfHeading() {
        // Throws if business was not loaded.
        return "Access list " + business.getBusinessLegalName();
    }

    protected String getPdfFileName() {
        return "Access_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
    }

    /**
     * Draws the heading in bold in column 0, then the column title, then one line per certificate
     * in column 2 using the same display names as the table. It then asks the user for an output
     * file, saves the PDF there and opens it.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        gpw.addPDPage();

        gpw.setColumns(3);

        gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
        gpw.setColumnLeftPosAndWidthMM(2, 20, 28);
        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.setColumnFont(1, gpw.muliLightFont);
        gpw.setColumnFont(2, gpw.muliLightFont);

        gpw.prepareString(0, getPdfHeading(), true);

        gpw.drawStrings(10.0D);

        //Draw list column headings

        drawPDFColumnHeadings(gpw);
        // The callback is registered after the first headings are drawn, so from here on each page
        // the wrapper adds gets its own headings through newPDFPageAdded.
        gpw.setAddPageCallback(this);

        for (ZalrotroCertificate t : gclObservableList) {
            gpw.prepareString(2, getDisplayName(t), true);
            gpw.drawStrings(5.0D);
        }

        gpw.addFooter();

        // If no output file is chosen, an exception is thrown, and the public wrappers report it
        // through handleError.
        File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());

        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);
        sceneController.desktopOpen(outputfile);
    }

    /**
     * Switches column 2 to bold for the heading and back to light afterwards, so the certificate
     * lines drawn later print in the light font.
     */
    private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
        gpw.setColumnFont(2, gpw.muliBoldFont);

        gpw.prepareString(2, commonNameColumn.getText(), true);
        gpw.drawStrings(5.0D);

        gpw.setColumnFont(2, gpw.muliLightFont);
    }

    @Override
    public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
        drawPDFColumnHeadings(gpw);
    }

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

    /**
     * Writes a header row from the column title and then one row per certificate with the same
     * display name as the table. The finally block flushes and closes the writer even if a row
     * fails, and the file is opened only when writing succeeded.
     */
    @Override
    public void csvCurrentPage() {
        try {
            String saveFileName = getPdfFileName();
            File file = sceneController.writeOpenCsvFile(saveFileName);
            FileWriter fileWriter = new FileWriter(file);
            CSVWriter w = new CSVWriter(fileWriter);

            try {
                // One array is reused for every row; writeNext writes the line out at once, so
                // overwriting the array for the next row is fine.
                String[] nextLine = new String[1];
                nextLine[0] = commonNameColumn.getText();
                w.writeNext(nextLine);

                // Loop through records
                for (ZalrotroCertificate t : gclObservableList) {
                    nextLine[0] = getDisplayName(t);
                    w.writeNext(nextLine);
                }
            } finally {
                w.flush();
                w.close();
            }

            sceneController.desktopOpen(file);
        } catch (Exception e) {
            handleError(e);
        }
    }


}
