package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.Profile;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.stage.Stage;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;

public class FAS3Desktop extends Application {
    public class SceneController {
        protected Stage stage;
        protected ZalrotroAPI zalrotroAPI;
        protected BusinessListController businessListController;
        protected BusinessMessageListController businessMessageListController;

        HashMap<String, String> rootStyles = new HashMap<>();

        private int currentFontSize = 13;
        private Number currentStageWidth ;

        private int currentColumnCount = 0;
        private void setColumnsWidth() {
            int margin = 10;
            int spacing = 10;
            int row_spacing = 10;
            int more_row_spacing = 20;
            int scrollbar_width = currentFontSize + 10;
            int titledPanePadding = 5;
            int trletterwidth = currentFontSize*5;

            int stage_width = currentStageWidth.intValue();
            int fullwidth = stage_width - margin*2 - scrollbar_width;
            int fullwidthtextfieldwidth = (int)(0.4*(fullwidth - scrollbar_width));
            int fullwidthlabelwidth = fullwidth - fullwidthtextfieldwidth;
            int titledpanewidth = (int)Math.floor((fullwidth - scrollbar_width - (spacing*(currentColumnCount-1))) / currentColumnCount) - 1;
            int titledpanecontentwidth = titledpanewidth - (titledPanePadding*2);
            int textfieldwidth = (int)Math.floor(0.4*titledpanecontentwidth);
            int labelwidth = titledpanecontentwidth - textfieldwidth;
            int trlabelwidth = titledpanecontentwidth - textfieldwidth - trletterwidth;
            int wideTextfieldwidth = (int)Math.floor(0.6*titledpanecontentwidth);
            int narrowLabelwidth = titledpanecontentwidth - wideTextfieldwidth;
            int narrowTrlabelwidth = titledpanecontentwidth - wideTextfieldwidth - trletterwidth;
            int fullwidthlessonecolwidth = (int)Math.floor((fullwidth - spacing - titledpanewidth)) - 1;
            rootStyles.put("-zalrotro-titledpane-width", titledpanewidth + "px");
            rootStyles.put("-zalrotro-titledpane-padding", titledPanePadding + "px");
            rootStyles.put("-zalrotro-titledpane-content-width", titledpanecontentwidth + "px");
            rootStyles.put("-zalrotro-text-field-width", textfieldwidth + "px");
            rootStyles.put("-zalrotro-label-width", labelwidth + "px");
            rootStyles.put("-zalrotro-tr-label-width", trlabelwidth + "px");
            rootStyles.put("-zalrotro-tr-label-letter-width", trletterwidth + "px");
            rootStyles.put("-zalrotro-wide-text-field-width", wideTextfieldwidth + "px");
            rootStyles.put("-zalrotro-narrow-label-width", narrowLabelwidth+"px");
            rootStyles.put("-zalrotro-narrow-tr-label-width", narrowTrlabelwidth + "px");
            rootStyles.put("-zalrotro-titledpane-spacing", spacing + "px");
            rootStyles.put("-zalrotro-row-spacing", row_spacing + "px");
            rootStyles.put("-zalrotro-more-row-spacing", more_row_spacing + "px");
            rootStyles.put("-zalrotro-main-content-margin", margin + "px");
            rootStyles.put("-zalrotro-full-width", fullwidth + "px");
            rootStyles.put("-zalrotro-full-width-text-field-width", fullwidthtextfieldwidth + "px");
            rootStyles.put("-zalrotro-full-width-label-width", fullwidthlabelwidth + "px");
            rootStyles.put("-zalrotro-full-width-less-narrow-label-width", (fullwidth - narrowLabelwidth) + "px");
            if(currentColumnCount == 1) {
                rootStyles.put("-zalrotro-width-less-titledpane-width", titledpanewidth + "px");
                rootStyles.put("-zalrotro-header-entry-width", titledpanewidth + "px");
                rootStyles.put("-zalrotro-detail-entry-width", titledpanewidth + "px");
            }
            else {
                rootStyles.put("-zalrotro-width-less-titledpane-width", fullwidthlessonecolwidth + "px");
                int headerwidth = (int)(titledpanewidth*3/4);
                rootStyles.put("-zalrotro-header-entry-width", headerwidth + "px");
                int detailwidth = (int)Math.floor((fullwidth - spacing - headerwidth)) - 1 - scrollbar_width;
                rootStyles.put("-zalrotro-detail-entry-width", detailwidth + "px");
            }
            try {
                restartLockTimeout();
            }
            catch(Exception e) {}
        }

        public void updateTheme() {
            rootStyles.put("-zalrotro-disabled-fx-opacity", "0.75");
            rootStyles.put("-zalrotro-combo-disabled-fx-opacity", "0.95");
            rootStyles.put("-fx-font-smoothing-type", "gray");
            String theme = getConfigValue("theme", "FAS");
            if(theme != null && theme.equals("FAS")) {
                rootStyles.put("-fx-background-color", "#FFFFFF");
                rootStyles.put("-fx-text-fill", "#000000");

                rootStyles.put("-main-body-fx-background-color", "#f2f7fc");
                rootStyles.put("-main-body-fx-border-color", "#011b72");

                rootStyles.put("-footer-fx-text-fill", "#011b72");
                rootStyles.put("-footer-fx-stroke", "#011b72");

                rootStyles.put("-menu-fx-border-color", "#011b72");
                rootStyles.put("-menu-fx-background-color", "#dfeaf7");
                rootStyles.put("-menu-fx-background-darker-color", "#bacce0");

                rootStyles.put("-zalrotro-hyperlink-text-color", "#003594");
                rootStyles.put("-zalrotro-text-fill", "#000000");
                rootStyles.put("-zalrotro-background-color", "#FFFFFF");
            }
            else if (theme != null && theme.equals("reverse")) {
                rootStyles.put("-fx-background-color", "#000000");
                rootStyles.put("-fx-text-fill", "#FFFFFF");

                rootStyles.put("-main-body-fx-background-color", "#000000");
                rootStyles.put("-main-body-fx-border-color", "#BACAFF");

                rootStyles.put("-footer-fx-text-fill", "#BACAFF");
                rootStyles.put("-footer-fx-stroke", "#BACAFF");

                rootStyles.put("-menu-fx-border-color", "#BACAFF");
                rootStyles.put("-menu-fx-background-color", "#222222");
                rootStyles.put("-menu-fx-background-darker-color", "#111111");

                rootStyles.put("-zalrotro-hyperlink-text-color", "#BACAFF");
                rootStyles.put("-zalrotro-text-fill", "#FFFFFF");
                rootStyles.put("-zalrotro-background-color", "#000000");
            }
            else {
                rootStyles.put("-fx-background-color", "#FFFFFF");
                rootStyles.put("-fx-text-fill", "#000000");

                rootStyles.put("-main-body-fx-background-color", "#fff7FB");
                rootStyles.put("-main-body-fx-border-color", "#A35779");

                rootStyles.put("-footer-fx-text-fill", "#A35779");
                rootStyles.put("-footer-fx-stroke", "#A35779");

                rootStyles.put("-menu-fx-border-color", "#A35779");
                rootStyles.put("-menu-fx-background-color", "#e7bed1");
                rootStyles.put("-menu-fx-background-darker-color", "#dea0bd");

                rootStyles.put("-zalrotro-hyperlink-text-color", "#003594");
                rootStyles.put("-zalrotro-text-fill", "#000000");
                rootStyles.put("-zalrotro-background-color", "#FFFFFF");

            }
            updateStyles();
        }

        public String getConfigValue(String field,String defaultValue) {
            if(preferences == null) {
                preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
            }
            return preferences.get(field, defaultValue);
        }

        public void setConfigValue(String field, String value) {
            if(preferences == null) {
                preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
            }
            preferences.put(field, value);
        }

        public void sendEmailFile(String to, String from, String cc, String subject,
                                  String message_html, File file,
                                  String attachmentfilename) throws Exception {

            Profile p = getOutgoingMailServer();
            if(p == null) {
                throw new Exception("Error, outgoing mail server is not set up");
            }
            OutgoingMailServer outgoingMailServer = p.getOutgoingMailServer();
            if(outgoingMailServer == null) {
                throw new Exception("Error, outgoing mail server is not set up");
            }

            String host = outgoingMailServer.getOutgoingMailServerName();
            if(host == null || host.isEmpty()) {
                throw new Exception("Error, outgoing mail server host is not set up");
            }
            String port = outgoingMailServer.getOutgoingMailServerPort();
            if(port == null || port.isEmpty()) {
                throw new Exception("Error, outgoing mail server host is not set up");
            }

            final String username = outgoingMailServer.getOutgoingMailUsername();
            final String password = outgoingMailServer.getOutgoingMailPassword();

            if(to == null || to.isEmpty()) {
                throw new Exception("Error, to email address is not set");
            }

            if(from == null || from.isEmpty()) {
                throw new Exception("Error, from email address is not set");
            }

            if(subject == null || subject.isEmpty()) {
                throw new Exception("Error, subject is not set");
            }

            if(message_html == null || message_html.isEmpty()) {
                throw new Exception("Error, message is not set");
            }

            Properties properties = new Properties();
            properties.put("mail.smtp.allow8bitmime", "true");
            properties.put("mail.smtp.timeout", "60000");
            properties.put("mail.smtp.connectiontimeout", "30000");
            properties.put("mail.smtp.port", port);
            properties.put("mail.smtp.socketFactory.port", port);
            properties.put("mail.smtp.from", from);
            properties.put("mail.smtp.starttls.enable","true");
            properties.put("mail.smtp.EnableSSL.enable","true");
            properties.setProperty("mail.smtp.host", host);
            if(username != null && !username.isEmpty()) {
                properties.put("mail.smtp.auth", "true");
                properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                properties.setProperty("mail.user", username);
            }
            if(password != null && !password.isEmpty()) {
                properties.setProperty("mail.password", password);
            }


            Session session = Session.getInstance(properties, new javax.mail.Authenticator() {
                protected javax.mail.PasswordAuthentication getPasswordAuthentication() {
                    return new javax.mail.PasswordAuthentication(username, password);
                }
            });

            // Create a default MimeMessage object.
            MimeMessage message = new MimeMessage(session);

            // Set From: header field of the header.
            message.setFrom(new InternetAddress(from));

            // Set To: header field of the header.
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

            // Set Cc: header field of the header.
            message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));

            // Set Subject: header field
            message.setSubject(subject);

            // Create the message body part
            BodyPart messageBodyPart = new MimeBodyPart();

            messageBodyPart.setContent(message_html, "text/plain");

            // Create a multiple part message
            Multipart multipart = new MimeMultipart();

            // Set text message part
            multipart.addBodyPart(messageBodyPart);

            // Part two is attachment
            messageBodyPart = new MimeBodyPart();

            String tempdir = System.getProperty("java.io.tmpdir");

            UUID uuid = UUID.randomUUID();
            String dirname = uuid.toString();

            DataSource source = new FileDataSource(file);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(attachmentfilename);
            multipart.addBodyPart(messageBodyPart);

            message.setContent(multipart);
            Transport transport = session.getTransport();
            transport.connect();
            transport.sendMessage(message, message.getAllRecipients());
            transport.close();
        }

        public ZalrotroTrnXBRL getHostedBusinessMasterFileXBRL() throws Exception {
            return FAS3Desktop.this.getHostedBusinessMasterFileXBRL();
        }

        public ZalrotroTrnXBRL getIndexBusinessMasterFileSummary() throws Exception {
            return FAS3Desktop.this.getIndexBusinessMasterFileSummary(stage);
        }

        protected void updateBusinessListController() {
            if(businessListController != null) {
                businessListController.updatePage();
            }
        }

        protected void  updateBusinessMessageListController()  {
            if(businessMessageListController != null) {
                businessMessageListController.updatePage();
            }
        }

        public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
            return zalrotroAUSKeyWrapper.getAUSKeyCredentialList();
        }

        public String getAUSKeyFile() throws Exception {
            return zalrotroAUSKeyWrapper.getAUSKeyFile();
        }

        public void unloadAUSKey() {
            zalrotroAUSKeyWrapper.unLoadAUSKey();
        }

        public boolean reverifyPassword(char [] password) {
            return FAS3Desktop.this.reverifyPassword(password);
        }

        public void reverifyPasswordException(char [] password) throws Exception {
            FAS3Desktop.this.reverifyPasswordException(password);
        }

        public void saveFidFile() {
            try {
                FAS3Desktop.this.saveFidFile(stage, false);
            }
            catch(Exception e) {
                handleError(e);
            }
        }
        public void importFidFile() throws Exception {
            FAS3Desktop.this.saveFidFile(stage, true);
        }

        public void changePassword(String passwordString, String newPasswordString) throws Exception {
            FAS3Desktop.this.changePassword(passwordString, newPasswordString);
        }

        public void renewAllMachineCredentials(String password) throws Exception {
            zalrotroAUSKeyWrapper.renewAllMachineCredentials(password);
        }

        public void renewMachineCredential(String credentialID, String password) throws Exception {
            zalrotroAUSKeyWrapper.renewMachineCredential(credentialID,password);
        }

        public ZalrotroTrnXBRL getBusinessMessages() throws Exception {
            ZalrotroAPI zalrotroAPI = getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, business not opened cannot get messages");
            }
            return FAS3Desktop.this.getBusinessMessages(stage, zalrotroAPI);
        }

        protected void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
            ZalrotroAPI zalrotroAPI = getZalrotroAPI();
            if (zalrotroAPI != null) {
                zalrotroAPI.updateCertificate(publicKey, newCertBytes);
            }
        }

        public X509Certificate getSavedX509Certificate(String certString) throws Exception {
            ZalrotroAPI zalrotroAPI = getZalrotroAPI();
            if (zalrotroAPI != null) {
                File f = zalrotroAPI.getFile();
                if (f != null) {
                    X509Certificate res = zalrotroAPI.getSavedX509Certificate(certString);
                    if (res != null) {
                        return res;
                    }
                }
            }
            X509Certificate tmp = zalrotroFASKey.extractX509Certificate(certString);
            if (tmp != null) {
                X509Certificate res = getSignedCertificate(tmp.getPublicKey());
                if (res != null) {
                    return res;
                }
                return tmp;
            }
            return null;
        }

        public String getX509CertificateCommonNameUnverified(X509Certificate cert) throws Exception {
            return FAS3Desktop.this.getX509CertificateCommonNameUnverified(cert);
        }

        public boolean x509CertificateIsSignedBoolean(X509Certificate x) {
            return FAS3Desktop.this.x509CertificateIsSignedBoolean(x);
        }

        public X509Certificate getUpdatedCertificate(String cert) throws Exception {
            return FAS3Desktop.this.getSignedCertificate(cert);
        }

        protected InputStream getFileDecrypt(String dataSource) throws Exception {
            ZalrotroAPI zalrotroAPI = getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("File not opened cannot load " + dataSource);
            }
            if (!(zalrotroAPI instanceof ZalrotroFileAPI)) {
                throw new Exception("Error, not a file based business");
            }
            return ((ZalrotroFileAPI) zalrotroAPI).readAndDecryptDataSourceNoCloseFile(dataSource);
        }

        public void openBusinessMessageFile(String filename, String businessFileName, String savedFileChecksum, File saveToFile) throws Exception {
            sceneControllerListLock.writeLock().lock();
            try {
                InputStream is = null;
                if(zalrotroAPI.getFile() == null) {
                    is = ((ZalrotroHostedAPI) zalrotroAPI).getMessageFile(filename, savedFileChecksum);
                }
                else {
                    try {
                        is = getFileDecrypt("message_files/" + filename);
                    } catch (Exception nsfe) {
                        nsfe.printStackTrace();
                    }
                    boolean useBusinessFileName = false;
                    if (is == null && businessFileName != null && !businessFileName.isEmpty() && !businessFileName.equals(zalrotroAPI.getFileName())) {
                        is = getDownloadedFileDataSource(stage, businessFileName, "message_files/" + filename);
                        useBusinessFileName = true;
                    }
                    if (is == null) {
                        throw new Exception("Error, unable to find the file message_files/" + filename + " in " + businessFileName);
                    }
                    if (is != null) {
                        try {
                            MessageDigest md = ZalrotroAUSKey.calcDigest(is, "SHA-1");
                            org.apache.commons.codec.binary.Base64 b64oneline = new org.apache.commons.codec.binary.Base64();
                            String calcFileChecksum = b64oneline.encodeAsString(md.digest());
                            if (savedFileChecksum == null || calcFileChecksum == null || savedFileChecksum.isEmpty() || !savedFileChecksum.equals(calcFileChecksum)) {
                                throw new Exception("Error, the file is corrupted, or possibly maliciously modified");
                            }
                        } finally {
                            is.close();
                        }

                        if (!useBusinessFileName) {
                            is = getFileDecrypt("message_files/" + filename);
                        } else {
                            is = getDownloadedFileDataSource(stage, businessFileName, "message_files/" + filename);
                        }
                    }
                }
                if (is != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(saveToFile);
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                        out.close();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    Desktop.getDesktop().open(saveToFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } finally {
                        is.close();
                    }
                }
            }
            finally {
                sceneControllerListLock.writeLock().unlock();
            }
        }

        public void openNormalFile(String filename) throws Exception {
            File f = new File(filename);
            if(!f.exists()) {
                throw new Exception("Error, this file could not be found");
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        Desktop.getDesktop().open(f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
            return;
        }

    }

    private Preferences preferences = null;
    protected ZalrotroAUSKey zalrotroFASKey;
    protected ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper = new ZalrotroAUSKeyWrapper();

    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();
}
