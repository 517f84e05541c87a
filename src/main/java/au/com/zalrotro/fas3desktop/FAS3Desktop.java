package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.OutgoingMailServer;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;
import au.gov.abr.akm.credential.store.ABRProperties;

import com.opencsv.CSVWriter;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCharacterCombination;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * JavaFX entry point that opens one window per SceneController, and owns the FAS identity file,
 * the CSV event log and the inactivity timer that locks every window.
 * JavaFX application holding state shared by every open view: the initial file, the last dialog
 * directory and the unlocked FAS identity key.
 */
public class FAS3Desktop extends Application {

    /**
     * The lock is taken for writing wherever sceneControllerList is iterated, so closing and
     * locking displays never walk the list at the same time.
     * Held for write while a scene controller replaces its open business API.
     */
    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock(); // lock for the scene controller list
    /**
     * Set to true only in closeAllAPIsAndFasIdentity, after every controller's API has been
     * closed.
     * Checked between files so a scan in progress stops early when the app is exiting.
     * Checked between steps of the download thread so that it stops early on exit.
     */
    boolean exittheapp = false;

    public static String PAGELOADING = "Loading.fxml";
    public static String PAGEWELCOMEPAGE = "WelcomePage.fxml";


    /**
     * Guarded by sceneControllerListLock in the download methods below.
     * The changes to this list shown here are made while holding the write lock of
     * sceneControllerListLock.
     * Shared by every controller. It is read and changed under sceneControllerListLock.
     */
    ArrayList<SceneController> sceneControllerList = new ArrayList<SceneController>();

    /**
     * Opened once by gotoInitialFileOrBusinessList, then set to null so later calls show the
     * business list.
     */
    protected String initialFile = null;


    protected ZalrotroFile indexZalrotroFile = null;
    protected ZalrotroTrnXBRL indexXBRL = null;
    protected DocumentBuilder dBuilder = null;


    /**
     * The 'Z' is a literal character, not a zone pattern, so the formatted time is correct only
     * for a value already converted to UTC, as logEvent does.
     */
    protected DateTimeFormatter utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


    /**
     * Shared by the open and save dialogs of all scene controllers.
     */
    protected File lastOpenedDir = null;

    protected Profile outgoingMailServerProfile = null; // This is a non-user identity that has smtp send
    // This is what identifies the user
    protected Profile profile = null;


    protected void handleError(Exception e) {
        e.printStackTrace();
    }

    protected SceneController createNewSceneController(Stage stage) throws Exception {
        return new SceneController(stage);
    }

    protected void setUpStage(Stage stage, String initialPage, ZalrotroAPI zalrotroAPI, String filename, String businessIdentifier) throws Exception {

        // Preferences used to position the screen
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // This is the parent of the package's preferences node, the same node getConfigValue
        // reads, so window geometry and config values share one store.
        Preferences preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();

        // Restore the window properties
        String stage_x = preferences.get("stage_x", null);
        // A missing or unparsable stage_x falls back to the screen's left edge and counts as not
        // user-configured.
        Double left = primaryScreenBounds.getMinX();
        boolean userconfigleft = false;
        if (stage_x != null && !stage_x.isEmpty()) {
            try {
                left = Double.valueOf(stage_x);
                userconfigleft = true;
            } catch (Exception e) {
                left = null;
            }
            if (left == null) {
                left = primaryScreenBounds.getMinX();
                userconfigleft = false;
            }
        }


        Double width = 960.0;
        String stage_width = preferences.get("stage_width", null);
        if (stage_width != null && !stage_width.isEmpty()) {
            try {
                width = Double.valueOf(stage_width);
            } catch (Exception e) {
                width = null;
            }
            if (width == null) {
                width = 960.0;
            }
        }

        // Worked example: with no saved values on a 1920 wide screen, width stays 960 and left
        // becomes 1920 - 960 = 960. A saved width wider than the screen is cut to the screen width
        // and keeps the saved or default left.
        if (width > primaryScreenBounds.getWidth()) {
            width = primaryScreenBounds.getWidth();
            // This floor applies only in the clamp branch, so a narrow saved width on a wide
            // screen is used as it is.
            if (width < 100) width = 100.0; // we will set this minimum
        } else if (!userconfigleft) {  // no saved position, place the window against the right edge
            left = primaryScreenBounds.getWidth() - width;
        }

        stage.setX(left);
        stage.setWidth(width);


        String stage_y = preferences.get("stage_y", null);
        // A missing or unparsable stage_y falls back to the top of the visible area.
        Double top = primaryScreenBounds.getMinY();
        if (stage_y != null && !stage_y.isEmpty()) {
            try {
                top = Double.valueOf(stage_y);
            } catch (Exception e) {
                top = null;
            }
            if (top == null) {
                top = primaryScreenBounds.getMinY();
            }
        }
        Double height = primaryScreenBounds.getHeight();
        String stage_height = preferences.get("stage_height", null);
        if (stage_height != null && !stage_height.isEmpty()) {
            try {
                height = Double.valueOf(stage_height);
            } catch (Exception e) {
                height = null;
            }
            if (height == null) {
                height = primaryScreenBounds.getHeight();
            }
        }


        // Height has a floor of 100 but is not limited to the screen height.
        if (height < 100) height = 100.0; // we will set this minimum
        stage.setY(top);
        stage.setHeight(height);


        // The controller is built through an overridable factory so subclasses can supply their
        // own controller type.
        SceneController sceneController = createNewSceneController(stage);

        // At most one source is opened, in this order: an API object, then a file name, then a
        // hosted business identifier. With none of them the window opens with nothing loaded.
        if (zalrotroAPI != null) {
            sceneController.openZalrotroFileAPI(zalrotroAPI);
        } else if (filename != null && !filename.isEmpty()) {
            sceneController.openZalrotroFileAPI(filename);
        } else if(businessIdentifier != null && !businessIdentifier.isEmpty()) {
            sceneController.openZalrotroHostedAPI(businessIdentifier);
        }
        sceneControllerList.add(sceneController);

        // A null or empty page name shows the loading page.
        if (initialPage == null || initialPage.isEmpty()) {
            initialPage = this.PAGELOADING;
        }
        sceneController.displayPage(initialPage, null);
        sceneController.setCurrentFontSizeToConfigFontSize();

    }

    @Override
    public void start(Stage stage) throws Exception {

        // The builder is created once and kept in dBuilder for later XML parsing. It is namespace
        // aware and does not load external general or parameter entities, so parsing does not read
        // outside resources named in a document.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

        dbFactory.setNamespaceAware(true);
        // Do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setExpandEntityReferences(false);
        dBuilder = dbFactory.newDocumentBuilder();

        // Disable LCD subpixel text rendering
        System.setProperty("prism.lcdtext", "false");

        // getResource returns null for a missing font, which makes start fail with a
        // NullPointerException. The size 15 only applies to the returned Font; the font is
        // registered either way.
        Font.loadFont(FAS3Desktop.class.getResource("fonts/Muli-Light.ttf").toExternalForm(), 15);
        Font.loadFont(FAS3Desktop.class.getResource("fonts/Muli-Regular.ttf").toExternalForm(), 15);
        Font.loadFont(FAS3Desktop.class.getResource("fonts/Muli-Bold.ttf").toExternalForm(), 15);

        // The window is built before the command line is read, so initialFile is not yet set when
        // the welcome page is displayed.
        setUpStage(stage, PAGEWELCOMEPAGE, null, null, null);
        //Parameters are the command line parameters
        Parameters p = getParameters();
        if (p != null) {
            List<String> args = p.getRaw();
            // Only a single raw argument is taken as the initial file; zero or several arguments
            // are ignored.
            if (args.size() == 1) {
                initialFile = args.get(0);
            }
        }
    }

    public static void main(String[] args) {

        // A sole "test" argument runs the withholding amount check and exits with 0 on success or
        // 1 on any exception, without starting the UI.
        if (args.length == 1 && args[0].equals("test")) {
            try {
                PaySlipEditFormController ps = new PaySlipEditFormController();
                ps.testWithholdingAmounts();
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
            System.exit(0);
        }
        launch(args);
    }

    /**
     * Runs under the list's write lock. The inactivity timer is stopped first so it cannot queue a
     * display lock while the APIs are being closed.
     */
    public void closeAllAPIsAndFasIdentity() {
        sceneControllerListLock.writeLock().lock();
        try {
            try {
                endLockTimeout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (SceneController sceneController : sceneControllerList) {
                sceneController.closeZalrotroAPINoException();
            }
            exittheapp = true;
            // Everything from here on, including closing the log writer, happens only when an
            // identity file is open.
            if (this.myFasIdentityFile != null) {
                outgoingMailServerProfile = null;
                try {
                    boolean success = false;
                    String message = null;
                    String userid = null;
                    String usersname = null;
                    String filename = getFASIdentityFileName();
                    // The user id and name are read before the file is closed so that the close
                    // event can still name the user.
                    Profile p = getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }
                    try {
                        myFasIdentityFile.closeFile();
                        myFasIdentityFile = null;
                        success = true;
                    } catch (Exception ee) {
                        message = ee.getMessage();
                        throw ee;
                    } finally {
                        try {
                            logEvent(filename, userid, usersname, null, null, "CLOSEFASIDENTITYONEXIT", message, success);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    // If closeFile threw, the rethrow skips this block and the log writer stays
                    // open; the error is only printed.
                    if (fasLogFileCSVWriter != null) {
                        fasLogFileCSVWriter.flush();
                        fasLogFileCSVWriter.close();
                        fasLogFileCSVWriter = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            sceneControllerListLock.writeLock().unlock();
        }
    }

    /**
     * JavaFX calls stop when the application exits, so APIs and the identity file are closed
     * before the toolkit shuts down.
     */
    @Override
    public void stop() throws Exception {
        closeAllAPIsAndFasIdentity();
        super.stop();
    }


    private java.util.prefs.Preferences preferences = null;

    /**
     * The preferences node is looked up on first use and cached.
     */
    public String getConfigValue(String field, String defaultValue) {
        if (this.preferences == null) {
            preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
        }
        return preferences.get(field, defaultValue);
    }

    /**
     * A configured fas_log_file always wins. Otherwise the OS is chosen by a substring of the
     * lower-cased os.name, and "win" is tested first.
     */
    protected String getDefaultFasLogFilePathString() {
        String fasLogFileStr = getConfigValue("fas_log_file", null);
        if (fasLogFileStr != null && !fasLogFileStr.isEmpty()) {
            return fasLogFileStr;
        }
        String os = System.getProperty("os.name");
        os = os.toLowerCase();
        if (os.indexOf("win") >= 0) {
            String appdata = System.getenv("APPDATA");
            return appdata + "\\FASidentity\\" + "fas_log.csv";
        } else if (os.indexOf("mac") >= 0) {
            String home = System.getProperty("user.home");
            return home + "/library/Application Support/FASidentity/fas_log.csv";
        } else if(os.indexOf("bsd") >= 0 ||
                os.indexOf("nix") >= 0 ||
                os.indexOf("nux") >= 0 ||
                os.indexOf("aix") >= 0 ||
                os.indexOf("sunos") >= 0 ) {
            String home = System.getProperty("user.home");
            return home + "/FASidentity/fas_log.csv";
        } else { // other systems: try appdata, then the home library folders, then the home directory
            String appdata = System.getenv("APPDATA");
            if (appdata != null && ! appdata.isEmpty()) {
                File dir = new File(appdata);
                if (dir != null && dir.exists()) {
                    return appdata + File.separator + "FASidentity" + File.separator + "fas_log.csv";
                }
            }
            String home = System.getProperty("user.home");
            if (home != null && !home.isEmpty()) {
                String homedir = home + "/library/Application Support";
                File dir = new File(homedir);
                if (dir != null && dir.exists()) {
                    return home + "/library/Application Support/FASidentity/fas_log.csv";
                } else {
                    homedir = home + "/library/application support";
                    dir = new File(homedir);
                    if (dir != null && dir.exists()) {
                        return home + "/library/application support/FASidentity/fas_log.csv";
                    } else {
                        dir = new File(home);
                        if (dir != null && dir.exists()) {
                            return home + "/FASidentity/fas_log.csv";
                        }
                    }
                }
            }
        }
        return null;
    }

    protected File getDefaultFasLogFilePathFile() {
        String fasLogFileStr = getDefaultFasLogFilePathString();
        if (fasLogFileStr != null && !fasLogFileStr.isEmpty()) {
            return new File(fasLogFileStr);
        }
        return null;
    }

    /**
     * A save dialog is used so that a file which does not exist yet can be named. It starts in the
     * identity file's directory and returns null when cancelled.
     */
    protected File selectFASLogFile(Stage stage) throws Exception {
        if (stage == null) {
            throw new Exception("Error, stage is null cannot open log file");
        }

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FAS log files (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);

        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);
        fileChooser.setTitle("Select your FAS log file, suggested name is fas_log.csv");

        File directory = getDefaultFasIdentityDirectoryPathFile();
        if (directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }


        return fileChooser.showSaveDialog(stage);

    }


    public String getConfigFASLogFile() {
        return getConfigValue("fas_log_file",null);
    }

    private File fasLogFile = null;

    /**
     * A valid log file exists, is writable and has a first line starting with the FAS3DLOGCSV
     * marker. An empty file is rejected.
     */
    protected void checkFASLogFile(File file) throws Exception{
        if (file == null) throw new Exception("Error, specified log file is null");
        if (!file.exists()) throw new Exception("Error, log file does not exist");
        if (!file.canWrite()) throw new Exception("Error, do not have write access to log file");

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = br.readLine();
            if (line == null) throw new Exception("Error, this is not a FAS 3 Desktop log file");
            if (!line.startsWith("FAS3DLOGCSV")) throw new Exception("Error, this is not a FAS 3 Desktop log file");
        }
    }

    private void createFASLogFile(File file) throws Exception {
        if (file == null) throw new Exception("Error, cannot create log file specified file is null");
        if (file.exists()) throw new Exception("Error, cannot create log file specified file already exists");
        // We will create the file now, starting with the header line
        List<String> lines = Arrays.asList("FAS3DLOGCSV");
        // CREATE_NEW makes this fail if the file appears between the exists check and the write,
        // so an existing file is never overwritten.
        Files.write(file.toPath(), lines, StandardOpenOption.CREATE_NEW);
    }

    /**
     * Order: the cached file, then the configured path, then the default path. At each path an
     * existing file must pass checkFASLogFile, and a missing file is created only when its parent
     * directory exists. Failures are printed and the next option is tried.
     */
    private File getFASLogFile() throws Exception {
        if (fasLogFile != null) return fasLogFile;
        //First thing we do is try the configuration file
        String fileStr = getConfigFASLogFile();
        if (fileStr != null && !fileStr.isEmpty()) {
            File test = new File(fileStr);
            if (test.exists()) {
                try {
                    checkFASLogFile(test);
                    return test;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {  // Check to see if we can create it, check to see if the directory exists
                File dir = test.getParentFile();
                if (dir != null && dir.exists()) {
                    try {
                        createFASLogFile(test);
                        return test;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Otherwise fall back to the default location

        String defaultFileStr = getDefaultFasLogFilePathString();
        // When fas_log_file is set, getDefaultFasLogFilePathString returns that same string, so
        // this branch is skipped and a bad configured path ends in the exception below.
        if (defaultFileStr != null && !defaultFileStr.equals(fileStr) ) {
            File test = new File(defaultFileStr);
            if (test.exists()) {
                try {
                    checkFASLogFile(test);
                    return test;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // Check to see if we can create it, check to see if the directory exists
                File dir = test.getParentFile();
                if (dir.exists()) {
                    try {
                        createFASLogFile(test);
                        return test;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new Exception("Error, unable to get FAS Log File");
    }

    String ourPublicIPAddress = null;
    private CSVWriter fasLogFileCSVWriter = null;
    public void logEvent(String fidFile, String userid, String usersname, String apiFile, String apiId, String eventName, String eventMessage, boolean success) throws Exception {
        // The writer is opened on first use in append mode and reused for every later event until
        // closeAllAPIsAndFasIdentity closes it.
        if (fasLogFileCSVWriter == null) {
            File fasLogFile = getFASLogFile();
            if (fasLogFile == null || !fasLogFile.exists() || !fasLogFile.canWrite()) {
                throw new Exception("Error, unable to write to FAS log file, it might not exist" );
            }
             FileWriter fileWriter = new FileWriter(fasLogFile,true);
             fasLogFileCSVWriter = new CSVWriter(fileWriter);
        }



        ZonedDateTime zdt = ZonedDateTime.now();
        // Conversion to UTC is required because the formatter writes a literal Z.
        zdt = zdt.withZoneSameInstant(ZoneId.of("UTC"));

        String created_timestamp = this.utcDateTimeFormatter.format(zdt);
        try {
            // Column order: timestamp, public IP address, identity file, user id, user name, API
            // file, API id, event name, message, and "true" or "false" for success.
            String []nextLine = new String[10];
            nextLine[0] = created_timestamp;
            nextLine[1] = ourPublicIPAddress;
            nextLine[2] = fidFile;
            nextLine[3] = userid;
            nextLine[4] = usersname;
            nextLine[5] = apiFile;
            nextLine[6] = apiId;
            nextLine[7] = eventName;
            nextLine[8] = eventMessage;
            nextLine[9] = (""+success);
            fasLogFileCSVWriter.writeNext(nextLine);
        } finally {
            // Flushing in finally puts every row on disk straight away, even when writeNext
            // throws.
            fasLogFileCSVWriter.flush();
        }
    }


    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes of inactivity before all displays lock.
     */
    private long lockTimeout = 1000 * 60 * 30;

    private Thread lockThread = null; //indicates that we are waiting for the lock

    /**
     * Interrupting the sleeping thread ends it without locking. If the sleep has already finished,
     * the queued lockAllDisplays still runs.
     */
    protected void endLockTimeout() throws Exception {
        if (lockThread != null)  {
            lockThread.interrupt(); // This will interupt the current running thread
            lockThread = null;
        }
    }

    /**
     * Each call replaces the timer, so the 30 minutes count from the latest call.
     */
    protected void restartLockTimeout() throws Exception {
        if (lockThread != null)  {
            lockThread.interrupt(); // This will interupt the current running thread
        }
        lockThread = new Thread(() -> {
            try {
                Thread.sleep(lockTimeout);
                // The lock is run on the JavaFX application thread because it changes the
                // displays.
                Platform.runLater(() -> {
                    try {
                        lockAllDisplays();
                    } catch (Exception e) {
                        handleError(e);
                    }
                });
            } catch (InterruptedException e) {
                //ignore this exception as this is our control mechanism
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        });
        lockThread.start();
    }

    /**
     * Holds the write lock so the list is not walked while closeAllAPIsAndFasIdentity is closing
     * controllers.
     */
    protected void lockAllDisplays() throws Exception {
        sceneControllerListLock.writeLock().lock();
        try {
            for(SceneController sceneController : sceneControllerList) {
                sceneController.lockDisplay();
            }
        } finally {
            sceneControllerListLock.writeLock().unlock();
        }
    }

    protected void unlockAllDisplays() throws Exception {
        sceneControllerListLock.writeLock().lock();
        try {
            for(SceneController sceneController : sceneControllerList) {
                sceneController.unlockDisplay();
            }
        } finally {
            sceneControllerListLock.writeLock().unlock();
        }
    }

    protected ZalrotroFile myFasIdentityFile = null; // This is the FAS Identity File we have open
    /**
     * Null until the FAS identity is unlocked. While null, key-based SceneController methods
     * throw, and the ownership checks return false.
     */
    protected ZalrotroAUSKey zalrotroFASKey = null;
    protected String signedSoftwareSubscriptionIdentifier = null;

    /**
     * Same lookup order as the log file path, using the fasidentity_file key and the file name
     * MyFasIdentity.fid.
     */
    protected String getDefaultFasIdentityFilePathString() {
        String fasIdentityFileStr = getConfigValue("fasidentity_file", null);
        if (fasIdentityFileStr != null && !fasIdentityFileStr.isEmpty()) {
            return fasIdentityFileStr;
        }
        String os = System.getProperty("os.name");
        os = os.toLowerCase();
        if (os.indexOf("win") >= 0) {
            String appdata = System.getenv("APPDATA");
            return appdata + "\\FASidentity\\" + "MyFasIdentity.fid";
        } else if (os.indexOf("mac") >= 0) {
            String home = System.getProperty("user.home");
            return home + "/library/Application Support/FASidentity/MyFasIdentity.fid";
        } else if(os.indexOf("bsd") >= 0 ||
                os.indexOf("nix") >= 0 ||
                os.indexOf("nux") >= 0 ||
                os.indexOf("aix") >= 0 ||
                os.indexOf("sunos") >= 0 ) {
            String home = System.getProperty("user.home");
            return home + "/FASidentity/MyFasIdentity.fid";
        } else { // other systems: try appdata, then the home library folders, then the home directory
            String appdata = System.getenv("APPDATA");
            if (appdata != null && ! appdata.isEmpty()) {
                File dir = new File(appdata);
                if (dir != null && dir.exists()) {
                    return appdata + File.separator + "FASidentity" + File.separator + "MyFasIdentity.fid";
                }
            }
            String home = System.getProperty("user.home");
            if (home != null && !home.isEmpty()) {
                String homedir = home + "/library/Application Support";
                File dir = new File(homedir);
                if (dir != null && dir.exists()) {
                    return home + "/library/Application Support/FASidentity/MyFasIdentity.fid";
                } else {
                    homedir = home + "/library/application support";
                    dir = new File(homedir);
                    if (dir != null && dir.exists()) {
                        return home + "/library/application support/FASidentity/MyFasIdentity.fid";
                    } else {
                        dir = new File(home);
                        if (dir != null && dir.exists()) {
                            return home + "/FASidentity/MyFasIdentity.fid";
                        }
                    }
                }
            }
        }
        return null;
    }

    protected File getDefaultFasIdentityFilePathFile() {
        String fasIdentityFileStr = getDefaultFasIdentityFilePathString();
        if (fasIdentityFileStr != null && !fasIdentityFileStr.isEmpty()) {
            return new File(fasIdentityFileStr);
        }
        return null;
    }

    /**
     * This directory is also the starting folder of the log file chooser.
     */
    protected File getDefaultFasIdentityDirectoryPathFile() {
        File f = getDefaultFasIdentityFilePathFile();
        if (f == null) {
            return null;
        }
        return f.getParentFile();
    }

    protected File selectFASIdentityFile(Stage stage) throws Exception {
        // Once an identity file holds a key, no other identity may be selected in this run.
        if (this.myFasIdentityFile != null && this.myFasIdentityFile.hasKey()) {
            throw new Exception(
                    "Error, FAS Identity file is already unlocked. " +
                    "Close and restart software to open a different FAS Identity.");
        }

        if (stage == null) {
            throw new Exception("Error, stage is null cannot open the file");
        }

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FID files (*.fid)", "*.fid");
        fileChooser.getExtensionFilters().add(extFilter);

        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);

        fileChooser.setTitle("Select your FAS identity file, suggested name is MyFasIdentity.fid");

        File directory = getDefaultFasIdentityDirectoryPathFile();
        if (directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }

        // Returns null when the dialog is cancelled.
        return fileChooser.showOpenDialog(stage);

    }

    protected File createFASIdentityFile(Stage stage) throws Exception {
        if (this.myFasIdentityFile != null && this.myFasIdentityFile.hasKey()) {
            throw new Exception(
                    "Error, FAS Identity file is already unlocked. " +
                    "Close and restart software to open a different FAS Identity.");
        }

        if (stage == null) {
            throw new Exception("Error, stage is null cannot open the file");
        }

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FID files (*.fid)", "*.fid");
        fileChooser.getExtensionFilters().add(extFilter);

        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);

        fileChooser.setTitle("Select your FAS identity file, suggested name is MyFasIdentity.fid");

        File directory = getDefaultFasIdentityDirectoryPathFile();
        if (directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }

        fileChooser.setInitialFileName("MyFasIdentity.fid");

        return fileChooser.showSaveDialog(stage);

    }

    protected File selectFASIdentityFileForBackup(Stage stage, String defaultName) throws Exception {
        if (stage == null) {
            throw new Exception("Error, stage is null cannot open the file");
        }

        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FID files (*.fid)", "*.fid");
        fileChooser.getExtensionFilters().add(extFilter);

        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);

        fileChooser.setTitle("Select your FAS identity file, suggested name is MyFasIdentity.fid");

        File directory = getDefaultFasIdentityDirectoryPathFile();
        if (directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }

        if (defaultName != null) {
            // ".fid" is always appended, so defaultName should be given without an extension.
            fileChooser.setInitialFileName(defaultName + ".fid");
        } else {
            fileChooser.setInitialFileName("MyFasIdentity.fid");
        }

        return fileChooser.showSaveDialog(stage);

    }

    protected void openFASIdentityFile(Stage stage, File f) throws Exception {
        // Both profiles are cleared before the old file is closed, so nothing from the previous
        // identity remains even if closing or opening throws.
        outgoingMailServerProfile = null;
        profile = null;
        if (myFasIdentityFile != null) { // You can't close it if it is not open
            myFasIdentityFile.closeFile();
        }
        myFasIdentityFile = new ZalrotroFile(null);
        myFasIdentityFile.writeOpenFile(f, stage, false);

    }

    protected void openFASIdentityFile(Stage stage) throws Exception {

        // Only a file that already holds a key blocks this. A selected but still locked file may
        // be replaced.
        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File f = selectFASIdentityFile(stage);
        // A cancelled selection or a path that does not exist ends in the exception below.
        if ( f != null && f.exists()) {
            openFASIdentityFile(stage, f);
            return;
        }
        throw new Exception("Error, no file selected.");
    }

    protected void openDefaultFASIdentityFile(Stage stage) throws Exception {

        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File f = getDefaultFasIdentityFilePathFile();
        if ( f != null && f.exists()) {
            openFASIdentityFile(stage, f);
            return;
        }
        throw new Exception("Error, unable to open default FAS Identity file. Click \"Open a different FAS Identity\" or \"Create a new FAS Identity\" or check configuration options.");
    }

    protected void createFASIdentityFile(Stage stage, byte[] profilePublicPem) throws Exception {

        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File fidFile = selectFASIdentityFile(stage);
        if ( fidFile == null ) {
            throw new Exception("Error, file not selected, cannot create file");
        }
        // An existing target is refused, so creating an identity never overwrites a file.
        if ( fidFile.exists()) {
            fidFile = null;
            throw new Exception("Error, file exists, refusing to overwrite.");
        }
        // Drops cached profiles from any earlier file before the new one becomes current.
        outgoingMailServerProfile = null;
        profile = null;

        // The guard above passed, so any file still open here is locked and can be closed without
        // losing an unlocked identity.
        if ( myFasIdentityFile != null ) {
            myFasIdentityFile.closeFile();
            myFasIdentityFile = null;
        }

        try {
            myFasIdentityFile = new ZalrotroFile(null);
            myFasIdentityFile.createFile(fidFile, stage, false);
            myFasIdentityFile.createZalrotroCertificateList(profilePublicPem);
        } catch ( Exception e ) {

            if ( myFasIdentityFile != null ) {
                myFasIdentityFile.closeFile();
                myFasIdentityFile = null;
            }
            throw e;
        }
    }

    protected Document getFASIdentityDocument(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDocument(dataSource);
    }

    /**
     * Use for entries stored encrypted. getFASIdentityDocument reads entries as stored.
     */
    protected Document getFASIdentityDocumentDecrypt(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDocumentDecrypt(dataSource);
    }

    protected byte[] getFASIdentityData(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDataSourceBytes(dataSource);
    }

    protected String getFASIdentityFileName() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected");
        }
        return myFasIdentityFile.getZalrotroFileAbsolutePath();
    }

    /**
     * Works on a selected file that is still locked, because profile.xml is read with the plain
     * accessor. unlockFASIdentity depends on this.
     */
    protected Profile getFASIdentityProfile() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected");
        }

        // profile.xml is read once and cached. Callers get a new Profile rebuilt from the cached
        // document, so the cached instance is never handed out.
        if ( profile == null ) {
            Document profileDoc = myFasIdentityFile.getDocument("profile.xml");
            if (profileDoc == null) {
                throw new Exception("Error, FAS identity profile not found. The selected file might not be a valid FAS Identity file.");
            }

            profile = new Profile();
            profile.loadDocumentElement(profileDoc, profileDoc.getDocumentElement());
        }

        Document doc = profile.buildDocument();
        Profile resultProfile = new Profile();
        resultProfile.loadDocumentElement(doc, doc.getDocumentElement());

        return resultProfile;
    }

    /**
     * Later calls return a fresh Profile built from the cache. The call that loads from the file
     * returns the cached instance itself. When the document is absent, nothing is cached and the
     * next call reads again.
     */
    public Profile getOutgoingMailServer() throws Exception {

        if ( outgoingMailServerProfile != null ) {
            Document doc = outgoingMailServerProfile.buildDocument();

            Profile result = new Profile();
            result.loadDocumentElement(doc, doc.getDocumentElement());

            return result;
        }

        // Read through the decrypting accessor because saveOutgoingMailServer stores this entry
        // encrypted.
        Document doc = getFASIdentityDocumentDecrypt("outgoingMailServer.xml");
        if ( doc == null ) {
            return null;
        }

        outgoingMailServerProfile = new Profile();
        outgoingMailServerProfile.loadDocumentElement(doc, doc.getDocumentElement());

        return outgoingMailServerProfile;
    }

    /**
     * The cache is replaced only after the encrypted save returns, so a failed save keeps the
     * previous cached value.
     */
    public void saveOutgoingMailServer(Profile profile) throws Exception {

        Document cdoc = profile.buildDocument();

        saveFASIdentityDocumentEncrypt("outgoingMailServer.xml", cdoc);
        outgoingMailServerProfile = new Profile();
        outgoingMailServerProfile.loadDocumentElement(cdoc, cdoc.getDocumentElement());
    }

    /**
     * The order matters. The profile supplies the protected private key and the public key. The
     * password opens the private key, which then decrypts this identity's copy of the file key.
     */
    protected void unlockFASIdentity(char[] password) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected or the file is not a FAS identity \".fid\" file." );
        }

        Profile profile = getFASIdentityProfile();

        ZalrotroAUSKey gak = new ZalrotroAUSKey();
        gak.setProtectedPrivateKey(profile.getProtectedPrivateKey());
        gak.setPublicKeyBase64(profile.getPublicKey());
        gak.loadOtherCredential(password);

        // Defaults to 0, so a failure to read the count counts as too few iterations instead of
        // aborting the unlock.
        int its = 0;
        try {
            its = gak.getOtherCredentialIterations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // re-protect the private key when it was stored with too few iterations
        if ( its < 65536 ) {
            // Reached whenever the iteration count is below 65536, including when it could not be
            // read and stayed 0. The key is then re-protected under the same password and
            // profile.xml is rewritten before the file key is decrypted.
            gak.generateProtectedPrivateKey(password);
            profile.setProtectedPrivateKey(gak.getBase64ProtectedPrivateKeyOneLine());

            Document cdoc = profile.buildDocument();
            myFasIdentityFile.saveDataSourceDocument("profile.xml", cdoc);
        }

        PublicKey pk = gak.getPublicKey();

        // Null means the file holds no encrypted key for this public key, so this identity has no
        // access.
        String base64EncKey = myFasIdentityFile.getBase64EncryptedKey(pk);
        if ( base64EncKey == null ) {
            throw new Exception("Error, you do not have access to this file");
        }

        byte[] encKey = Base64.getDecoder().decode(base64EncKey);
        byte[] key = gak.decryptBytes(encKey);

        myFasIdentityFile.setKey(key);

        zalrotroFASKey = gak;

        zalrotroFASKey.setProductName("www.desktop-ledger.example");
        zalrotroFASKey.setVersionNumber("3.0.67");

        // A file without a certificate list gets one built from its stored public.pem, only after
        // the key has been set.
        if ( !myFasIdentityFile.hasZalrotroCertificateListFile()) {
            byte[] pem = myFasIdentityFile.getDataSourceBytes("public.pem");
            myFasIdentityFile.createZalrotroCertificateList(pem);
        }
    }

    public boolean isFASIdentityUnlocked() throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            return false;
        }

        return true;
    }

    /**
     * Requires an unlocked file, although the profile itself can be read from a locked one.
     */
    public String getUsersName() throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        Profile p = getFASIdentityProfile();
        if ( p == null ) {
            throw new Exception("Error, profile is null");
        }

        return p.getFullName();
    }

    String fasIdentityFileVersion = null;
    boolean fasIdentityFileVersionChecked = false;

    public String getFASIdentityVersionCached() throws Exception {

        if ( fasIdentityFileVersionChecked ) {

            return fasIdentityFileVersion;
        }

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        byte[] vBytes = myFasIdentityFile.getDataSourceBytes(".version");

        // Marked as checked before the null test, so a missing .version is cached as null and is
        // not read again.
        fasIdentityFileVersionChecked = true;

        if ( vBytes == null ) return null;

        fasIdentityFileVersion = (new String(vBytes, "UTF-8"));

        return fasIdentityFileVersion;
    }

    String verifiedEmail = null;
    boolean verifiedEmailChecked = false;

    public String getFASIdentityVerifiedEmailCached() throws Exception {

        if ( verifiedEmailChecked ) {

            return verifiedEmail;
        }

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        byte[] vBytes = myFasIdentityFile.getDataSourceBytes(".verified_email");

        // A missing entry is cached as null too. Only breakVerifiedEmailCache makes the next call
        // read the file again.
        verifiedEmailChecked = true;

        if ( vBytes == null ) return null;

        verifiedEmail = (new String(vBytes, "UTF-8"));

        return verifiedEmail;
    }

    /**
     * Also resets the derived verification flag, since it depends on the verified email. The
     * cached version is kept.
     */
    public void breakVerifiedEmailCache() throws Exception {
        verifiedEmail = null;
        verifiedEmailChecked = false;
        emailVerificationRequired = false;
        emailVerificationRequiredChecked = false;
    }

    boolean emailVerificationRequired = false;
    boolean emailVerificationRequiredChecked = false;

    public boolean emailVerificationRequiredCached() throws Exception {

        if ( emailVerificationRequiredChecked ) {
            return emailVerificationRequired;
        }

        String fileVersion = getFASIdentityVersionCached();

        if ( fileVersion == null || ZalrotroAPI.naturalCompare(fileVersion, "3.0.50") < 0 ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = false;
            return emailVerificationRequired;
        }

        String verifiedEmail = getFASIdentityVerifiedEmailCached();
        if ( verifiedEmail == null || verifiedEmail.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        Profile profile = getFASIdentityProfile();
        if (profile == null) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        String profileEmail = profile.getElectronicMailAddressT();
        if ( profileEmail == null || profileEmail.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        // Without a ':' the whole string becomes parts[0]. A leading ':' gives an empty first
        // part. A value made only of colons splits to an empty array. The last two both require
        // verification.
        String[] parts = verifiedEmail.split(":");
        if ( parts == null || parts.length == 0) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        String verifiedEmailFirstPart = parts[0];
        if ( verifiedEmailFirstPart == null || verifiedEmailFirstPart.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        emailVerificationRequiredChecked = true;
        emailVerificationRequired = verifiedEmailFirstPart.equals(profileEmail);

        emailVerificationRequired = !verifiedEmailFirstPart.equals(profileEmail);
        return emailVerificationRequired;
    }

    protected void saveFASIdentityDocument(String dataSource, Document document) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        myFasIdentityFile.saveDataSourceDocument(dataSource, document);
    }

    protected void saveFASIdentityDocumentEncrypt(String dataSource, Document document) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        myFasIdentityFile.saveAndEncryptDoc(dataSource, document);
    }

    /**
     * If the full name differs from the certificate common name, the key's common name is updated.
     * The profile's public key is then replaced with the one read back afterwards. Without an
     * unlocked key, the profile is saved with its name and key unchanged.
     */
    protected Profile saveFASIdentityProfile(Profile profile) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }

        if ( profile == null ) {
            throw new Exception("Error, cannot save profile no profile data specified");
        }

        String commonName = profile.getFullName();
        if ( commonName != null && !commonName.isEmpty() && zalrotroFASKey != null ) {

            String curCommonName = zalrotroFASKey.getX509CertificateCommonName();
            if (curCommonName == null || curCommonName.equals(commonName) == false ) {
                zalrotroFASKey.setCommonName(commonName);

                String newXDer = zalrotroFASKey.getBase64PublicKeyOneLine();
                profile.setPublicKey(newXDer);
            }
        }

        Document saveDoc = profile.buildDocument();
        myFasIdentityFile.saveDataSourceDocument("profile.xml", saveDoc);
        // The cache is reset from the document just saved. The return value is a fresh copy of it.
        this.profile = new Profile();
        this.profile.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
        return getFASIdentityProfile();
    }

    protected byte[] getPublicKeyPEM() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDataSourceBytes("public.pem");
    }

    public String getPublicKeyPEMStr(X509Certificate x509) throws Exception {

        if ( zalrotroFASKey == null ) {
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
        }

        return zalrotroFASKey.getPublicKeyPEM(x509);
    }

    /**
     * Returns false both for a wrong password and for any error, which is printed.
     */
    public boolean reverifyPassword(char[] password) {
        if ( zalrotroFASKey == null ) {
            return false;
        }
        try {
            return zalrotroFASKey.verifyPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void reverifyPasswordException(char[] password) throws Exception {

        if ( zalrotroFASKey == null ) {
            throw new Exception("Error, FAS Identity not unlocked");
        }
        zalrotroFASKey.verifyPassword(password);
    }

    protected ZalrotroFile getProfileFileForBackup(Stage stage) throws Exception {

        if ( stage == null ) {
            throw new Exception("Error, cannot open file");
        }

        File file = selectFASIdentityFileForBackup(stage, "MyFasIdentity");

        // getUsersName throws unless the current identity is unlocked.
        ZalrotroFile gf = new ZalrotroFile(getUsersName());
        gf.createFile(file, stage, false);

        return gf;
    }

    /**
     * Chooses the path for a new identity, which must not exist yet. The fasidentity_file setting
     * wins, then a per-OS default, then fallbacks. An existing candidate throws instead of moving
     * on. Returns null when no candidate directory exists.
     */
    protected File locateNewFASIdentityFile() throws Exception {

        String fasIdentityFileStr = getConfigValue("fasidentity_file", null);
        if ( fasIdentityFileStr != null && fasIdentityFileStr.isEmpty() == false ) {
            File f = new File(fasIdentityFileStr);
            if (f.exists()) {
                throw new Exception("Error, the file, " + f.getAbsolutePath() + ", already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        String os = System.getProperty("os.name").toLowerCase();
        if ( os.indexOf( "win" ) >= 0 ) {
            String appdata = System.getenv("APPDATA");
            fasIdentityFileStr = "" + appdata + "\\FASidentity\\" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        else if ( os.indexOf( "mac" ) >= 0 ) {
            String home = System.getProperty("user.home");
            fasIdentityFileStr = "" + home + "/library/Application Support/FASidentity/" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        else if ( os.indexOf( "bsd" ) < 0 && os.indexOf( "nix") < 0 && os.indexOf( "nux") < 0
        && os.indexOf( "aix") < 0 && os.indexOf( "sunos") < 0
                ) {

        }

        else {
            // Reached for OS names containing bsd, nix, nux, aix or sunos. Any other unmatched
            // name falls through to the fallbacks below.
            String home = System.getProperty("user.home");
            fasIdentityFileStr = "" + home + "/FASidentity/" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        /* default to windows apppdata location */
        String appdata = System.getenv("APPDATA");

        // Fallback order: APPDATA, then both spellings of the Application Support folder, then the
        // home directory. Each is used only if its directory already exists.
        if ( appdata != null && appdata.isEmpty() == false ) {

            File dir = new File(appdata);
            if (dir != null && dir.exists()) {
                fasIdentityFileStr = "" + appdata + File.separator + "FASidentity" + File.separator + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }
        }

        /* attempt alternate location for windows or others */
        String home = System.getProperty("user.home");
        if ( home != null && home.isEmpty() == false) {

            String homedir = "" + home + "/library/Application Support";
            File dir = new File(homedir);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/library/Application Support/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }

            homedir = "" + home + "/library/application support";
            dir = new File(homedir);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/library/application support/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }

            dir = new File(home);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }
        }

        return null;
    }

    /**
     * Missing parent folders are created, and null is returned if that fails. The new file carries
     * the user's name, so the identity must already be unlocked.
     */
    public ZalrotroFile getNewProfileFileDefaultLocation(Stage stage) throws Exception {

        File file = locateNewFASIdentityFile();

        File dir = file.getParentFile();
        if ( dir == null) {
            return null;
        }

        if ( dir.exists() == false ) {
            if ( dir.mkdirs() == false ) {
                return null;
            }
        }

        ZalrotroFile gf = new ZalrotroFile(getUsersName());
        gf.createFile(file, stage, false);

        return gf;
    }

    //used for .fid backups
    public void saveFidFile(Stage stage, boolean defaultlocation) throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        ZalrotroFile profileFile = null;

        // The default location refuses an existing file. The other path lets the user choose.
        if ( defaultlocation == true ) {
            profileFile = getNewProfileFileDefaultLocation(stage);

        } else {
            profileFile = getProfileFileForBackup(stage);
        }

        if (myFasIdentityFile.hasKey() == false) {
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = myFasIdentityFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                throw new Exception("Error, you do not have access to this file");
            }
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            myFasIdentityFile.setKey(key);
        }

        // Copies the still password-protected private key, the public key, the profile and a
        // certificate list into the backup. The mail server settings are re-encrypted with the
        // backup's own key, which is recovered through this identity's public key.
        try {
            String protectedPrivateKey = zalrotroFASKey.getProtectedPrivateKeyPEM();
            byte[] protectedPrivateKeyBytes = protectedPrivateKey.getBytes("UTF-8");
            profileFile.saveBytes("private.pem", protectedPrivateKeyBytes, 0, protectedPrivateKeyBytes.length);

            String publicKey = zalrotroFASKey.getPublicKeyPEM();
            byte[] publicKeyBytes = publicKey.getBytes("UTF-8");
            profileFile.saveBytes("public.pem", publicKeyBytes, 0, publicKeyBytes.length);

            Document doc = myFasIdentityFile.getDocument("profile.xml");
            if (doc != null) {
                profileFile.saveDataSourceDocument("profile.xml", doc);
            }

            // Built from the public key written just above.
            profileFile.createZalrotroCertificateList(publicKeyBytes);

            doc = myFasIdentityFile.getDocumentDecrypt("outgoingMailServer.xml");
            if (doc != null) {
                if (profileFile.hasKey() == false) {
                    PublicKey pk = zalrotroFASKey.getPublicKey();
                    String base64EncKey = profileFile.getBase64EncryptedKey(pk);
                    if (base64EncKey == null) {
                        throw new Exception("Error, you do not have access to this file");
                    }
                    byte[] encKey = Base64.getDecoder().decode(base64EncKey);
                    byte[] key = zalrotroFASKey.decryptBytes(encKey);
                    profileFile.setKey(key);
                }
                profileFile.saveAndEncryptDoc("outgoingMailServer.xml", doc);
            }
        } finally {
            // The backup is closed even when one of the copy steps fails.
            profileFile.closeFile();
        }
    }

    /**
     * The old protected key is kept so the profile can be restored if writing private.pem or
     * profile.xml fails. The restore is best effort, and the original error is rethrown.
     */
    public void changePassword(String passwordString, String newPasswordString) throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        if ( zalrotroFASKey == null ) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        if ( passwordString == null || passwordString.equals("") ) {
            throw new Exception("Error, password is not set");
        }

        // Checked against the unlocked key before anything is rewritten.
        if ( reverifyPassword(passwordString.toCharArray()) == false ) {
            throw new Exception("Error, existing password is not correct");
        }

        if ( newPasswordString == null || newPasswordString.equals("") ) {
            throw new Exception("Error, the new password is not set");
        }

        String oldPrivateKey = zalrotroFASKey.getBase64ProtectedPrivateKeyOneLine();

        Profile profile = getFASIdentityProfile();

        try {
            // Re-protects the same private key under the new password. The file's encrypted key
            // entry is not rewritten here.
            zalrotroFASKey.generateProtectedPrivateKey(newPasswordString.toCharArray());

            profile.setProtectedPrivateKey(zalrotroFASKey.getBase64ProtectedPrivateKeyOneLine());

            String protectedPrivateKeyPEMString = zalrotroFASKey.getProtectedPrivateKeyPEM();
            byte[] protectedPrivateKeyPEMBytes = protectedPrivateKeyPEMString.getBytes("UTF-8");
            myFasIdentityFile.saveBytes("private.pem",
                    protectedPrivateKeyPEMBytes,
                    0,
                    protectedPrivateKeyPEMBytes.length);

            saveFASIdentityProfile(profile);

        } catch (Exception e) {

            handleError(e);

            try {
                profile.setProtectedPrivateKey(oldPrivateKey);
                saveFASIdentityProfile(profile);

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            throw e;
        }
    }

	/**
	 * Returns the raw bytes of the response's "data.txt" part. Returns null when there is no
	 * response, when that part is absent, or when parsing or reading fails. A failure inside
	 * getSignedCertificate itself propagates, because it runs outside the try.
	 */
	public byte[] getSignedCertificateBytes(PublicKey pk) throws Exception {
		String messageId = generateMessageIdentifier();
		ZalrotroSBRResponse resp = getSignedCertificate(messageId, pk);
		if (resp==null) {
			return null;
		}
		try {
			resp.parseResponse();
			
			ZalrotroSBRResponse.NoCloseInputStream is = resp.getInputStreamByHref("data.txt");
			if (is==null) {
				return null;
			}
			// The flag is set before reading so that the close in the finally below applies to
			// this part stream.
			is.setDoClose(true);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int len = 0;
				// The loop stops at end of stream, where read returns -1. The buffer is never zero
				// length, so 0 never ends it early.
				while((len=is.read(bytes))>0) {
					baos.write(bytes,0,len);
				}
				byte[] certBytes = baos.toByteArray();
				return certBytes;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			resp.close();
		}
		return null;
	}
	protected ZalrotroSBRResponse sendSignedCertificateRequest(String messageId, String publicKeyIdentifier) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile certificate is not set, cannot send cert request");
		}
	
		String commonName = getUsersName();
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setPropPublicKeyIdentifier(publicKeyIdentifier);
		md.setService("http://www.ledgerapp.example/soap/certificate");
		md.setAction("Submit");
		Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "38111951645", "DigitalServiceProvider", md);
		return zalrotroFASKey.dorequest_lodge_apache("https://v3.ledgerapp.example/soap", doc, null, null, -1, 10000);
	}
	public String getPublicKeyDer() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get public key DER");
		}
		return zalrotroFASKey.getBase64PublicKeyOneLine();
	}
	public ZalrotroSBRResponse getSignedCertificate(String messageId, PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed cert");
		}
		MessageDigest md = ZalrotroAUSKey.calcDigestBytes(pk.getEncoded(), "SHA-1");
		
		// Key identifier: SHA-1 of the encoded public key, Base64 without padding, then '+' and
		// '/' swapped for '-' and '_' (the URL-safe alphabet). The 20-byte digest always becomes a
		// 27-character string.
		String publicKeyIdentifier = Base64.getEncoder().withoutPadding().encodeToString(md.digest());
		publicKeyIdentifier = publicKeyIdentifier.replace('+', '-').replace('/', '_');
		return sendSignedCertificateRequest(messageId, publicKeyIdentifier);
	}
	public X509Certificate updateSignedCertificate(PublicKey myPublicKey, PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed certs");
		}
		if (pk==null) {
			throw new Exception("Public key not set");
		}

		String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
		
		if (pki==null || pki.isEmpty()) {
			throw new Exception("Public key identifier not set");
		}

		// The cache is keyed by calcPublicKeyIdentifier, so a hit skips the network round trip
		// entirely.
		X509Certificate result = certCache.get(pki);
		if (result!=null) return result;
		
		byte[] certBytes = getSignedCertificateBytes(pk);
		if (certBytes!=null) {
			// Only a certificate for our own key goes through setPublicKeyBase64. Certificates for
			// any other key are only parsed and returned. Either way the issuers the server sends
			// with it are kept.
			if (myPublicKey!=null && pk.equals(myPublicKey)) {
				result = zalrotroFASKey.setPublicKeyBase64(new String(certBytes).trim());
			} else {
				result = ZalrotroAUSKey.getX509Certificate(new String(certBytes).trim(), true);
			}
		}
		// A null result is stored as well. Lookups treat a null entry as a miss, so the next call
		// asks the server again.
		certCache.put(pki, result);
		return result;		
	}
	public X509Certificate updateSignedCertificate(PublicKey pk) throws Exception {
		return updateSignedCertificate(null, pk);
	}
	/**
	 * Entries stay for the life of this object. Nothing in this class removes or replaces them
	 * except a later update for the same identifier.
	 */
	protected HashMap<String, X509Certificate> certCache = new HashMap<String, X509Certificate>();
	public X509Certificate getSignedCertificate(PublicKey pk) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Key not opened cannot get signed certs");
		}
		String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
		
		X509Certificate res = certCache.get(pki);
		if (res==null) {
			res = updateSignedCertificate(pk);
		}
		return res;
	}
	public String getX509CertificateCommonName(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, zalrotro key not set cannot get certificate common name.");
		}
		return zalrotroFASKey.getX509CertificateCommonNameUnverified(certString);
	}
	public String getX509CertificateCommonNameUnverified(X509Certificate cert) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, zalrotro key not set cannot get certificate common name.");
		}
		return zalrotroFASKey.getX509CertificateCommonNameUnverified(cert);
	}
	public X509Certificate getSignedCertificate(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		X509Certificate tmp = zalrotroFASKey.extractX509Certificate(certString);
		if (tmp!=null) {
			// Prefers the certificate the server signs for this public key. Falls back to the
			// certificate parsed from the input when none comes back.
			X509Certificate res = getSignedCertificate(tmp.getPublicKey());
			if (res!=null) {
				return res;
			}
			return tmp;
		}
		return null;
	}
	public X509Certificate readX509Certificate(String certString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		return zalrotroFASKey.extractX509Certificate(certString);
	}
	public X509Certificate readX509CertificatePEM(String pemCertString) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		return zalrotroFASKey.extractX509CertificatePEM(pemCertString);
	}
	public void x509CertificateIsSigned(X509Certificate x) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
		}
		zalrotroFASKey.x509CertificateIsSigned(x);
	}
	/**
	 * Any failure, including an unopened key, is printed and reported as false instead of thrown.
	 */
	public boolean x509CertificateIsSignedBoolean(X509Certificate x) {
		try {
			if (zalrotroFASKey==null) {
				throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
			}
			zalrotroFASKey.x509CertificateIsSigned(x);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	protected String generateMessageIdentifier() {
		UUID uuid = UUID.randomUUID();
		String myRandom = uuid.toString();
		// A fresh random UUID per call, so no two requests share a message identifier.
		String messageId = myRandom +"@ledgerapp.example";
		return messageId;
	}
	protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		Profile profile = getFASIdentityProfile();
		if (profile==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		String commonName = profile.getFullName();
		String messageId = generateMessageIdentifier();
		Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "38111951645", "DigitalServiceProvider", messageDetails);
		return zalrotroFASKey.dorequest_lodge_apache(url, doc, messageDetails.getAttachments(), null, -1, 30000);
	}
	protected ZalrotroSBRResponse sendDocumentToURL(String url, String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot lodge profile not set");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService(service);
		md.setAction(actionCode);
		// A null list means the message is sent with no attachments.
		if (attachments!=null) {
			for(int i=0;i<attachments.size();i++) {
				md.addAttachment(attachments.get(i));
			}
		}
		return sendDocumentToURL(url, md);
	}
	protected ZalrotroResult sendDocumentToURLResult(String url, MessageDetails messageDetails) throws Exception {
		ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(url, messageDetails);
		if (zalrotroSBRResponse==null) return null;
		try {
			zalrotroSBRResponse.parseResponse();
			zalrotroSBRResponse.resetPartIterator();
			// Only the first part with a non-null href becomes the result. Any later parts are
			// ignored.
			while(zalrotroSBRResponse.hasNextPart()) {
				String href = zalrotroSBRResponse.nextPartHref();
				if (href!=null) {
					Document doc = zalrotroSBRResponse.getDocumentByHref(href);
					ZalrotroResult gr = new ZalrotroResult();
					gr.loadDocumentElement(doc, doc.getDocumentElement());
					return gr;
				}
			}
			return null;
		} finally {
			zalrotroSBRResponse.close();
		}
	}
	/**
	 * Does not call parseResponse and does not close the response. Callers must parse first and
	 * close themselves.
	 */
	protected ZalrotroResult getZalrotroResult(ZalrotroSBRResponse zalrotroSBRResponse) throws Exception {
		zalrotroSBRResponse.resetPartIterator();

		while(zalrotroSBRResponse.hasNextPart()) {
			String href = zalrotroSBRResponse.nextPartHref();
			if (href!=null) {
				Document doc = zalrotroSBRResponse.getDocumentByHref(href);
				ZalrotroResult gr = new ZalrotroResult();
				gr.loadDocumentElement(doc, doc.getDocumentElement());
				return gr;
			}
		}
		return null;
	}
	protected ZalrotroResult sendDocumentToURLResult(String url, String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(url, service, actionCode, attachments);
		if (zalrotroSBRResponse==null) return null;
		try {
			zalrotroSBRResponse.parseResponse();
			zalrotroSBRResponse.resetPartIterator();
			while(zalrotroSBRResponse.hasNextPart()) {
				String href = zalrotroSBRResponse.nextPartHref();
				if (href!=null) {
					Document doc = zalrotroSBRResponse.getDocumentByHref(href);
					ZalrotroResult gr = new ZalrotroResult();
					gr.loadDocumentElement(doc, doc.getDocumentElement());
					return gr;
				}
			}
			return null;
		} finally {
			zalrotroSBRResponse.close();
		}
	}
	protected ZalrotroResult sendDocumentToFASResult(String service, String actionCode, ArrayList<ZalrotroSBRAttachment> attachments) throws Exception {
		return sendDocumentToURLResult("https://v3.ledgerapp.example/soap", service, actionCode, attachments);
	}
	protected ZalrotroTrnXBRL sendDocumentToFASGetXBRL(MessageDetails md) throws Exception {
		// res.xml is required. data.xml carries the XBRL payload, and when it is absent the result
		// in res.xml becomes the exception.
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc==null) {
			throw new Exception("Error, unable to read response from server");
		}
		Document datadoc = response.getDocumentByHref("data.xml");
		if (datadoc==null) {
			// no results, parse the xml
			ZalrotroResult gr = new ZalrotroResult();
			gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
			String resultCode = gr.getResultCode();
			String resultDescription = gr.getResultDescription();

			// Message precedence: "code - description", then the code alone, then the description
			// alone, then a generic text.
			if (resultCode!=null && !resultCode.isEmpty()) {
				if (resultDescription!=null && !resultDescription.isEmpty()) {
					throw new Exception(resultCode+" - "+resultDescription);
				}
				throw new Exception("Error, request failed with result code: "+resultCode);
			}
			if (resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultDescription);
			}
			throw new Exception("Error, unable to read response document from server");
		}
		ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
		gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		return gt;
	}
	public InputStream getFASInvoice(String licenseIdentifier) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot download pdf, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/license_invoice");
		det.setAction("Get");
		det.setPropLicenseIdentifier(licenseIdentifier);
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc==null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact code "OK" yields the invoice stream. The stream comes from the open
		// response, so the caller must close it.
		if (resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream is = response.getInputStreamByHref("license_invoice");
			return is;
		}
		// The same precedence as the XBRL path applies: code with description, code alone,
		// description alone, generic.
		if (resultCode!=null && !resultCode.isEmpty()) {
			if (resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode+" - "+resultDescription);
			}
			throw new Exception("Error, save failed with result code: "+resultCode);
		}
		if (resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}
	public ZalrotroSBRResponse sendBusinessOrderForm(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot order license, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERBUSINESS");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		// do we recalculate? or read the original signature from the file?
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");

		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);

		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendSupportRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot request support, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERSUPPORT");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		// Same attachment shape as the business order: signable document, SHA-1 digest, name
		// Attachment01.
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendTaxServicesRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot request tax services, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERTAX");
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroSBRResponse sendTaxAgentOrderForm(Profile taxAgentProfile) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot order tax agent license, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERTAXAGENT");
		Document attachdoc = taxAgentProfile.buildSignableDocument();
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	/**
	 * Orders the self lodge tax fee for the business's tax return service (the return's SBR
	 * service), as the tax agent order form orders an agent licence.
	 */
	public ZalrotroSBRResponse sendSelfTaxOrderForm(ZalrotroTrnXBRL zalrotroTrnXBRL, String service) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot order self lodge tax fee, FAS identity not opened");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledgerapp.example/soap/register_profile");
		det.setAction("ORDERSELFTAX");
		det.setPropService(service);
		Document attachdoc = zalrotroTrnXBRL.buildSignableDocument();
		MessageDigest md = zalrotroFASKey.calcDigest(attachdoc.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01", md );
		det.addAttachment(gatt);
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", det);
	}
	public ZalrotroResult doUsageCheck(String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate expiryDate) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot do usage check, FAS identity not opened");
		}
		Profile p = getFASIdentityProfile();
		if (p==null) {
			throw new Exception("Cannot do usage check, profile is null");
		}
		return ZalrotroFileAPI.doUsageCheck(p.getFullName(), zalrotroFASKey, tan, agentABN, abn, wpn, service, actionCode, recordCount, licenseIdentifier, expiryDate);
	}
	public ZalrotroResult doVersionCheck() throws Exception {
		return ZalrotroAbstractAPI.doVersionCheck();
	}
	protected String getPublicKeyPEMString() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Error, FAS Identity file not unlocked");
		}
		return zalrotroFASKey.getPublicKeyPEM();
	}
	protected ZalrotroSBRResponse sendSoftwareSubscriptionGetDocument() throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot send software subscription identifier, profile certificate is not set");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledgerapp.example/soap/software_subscription_identifier");
		md.setAction("Get");
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
	}
	/**
	 * The identifier is fetched once and memoised. Every failure path throws before the field is
	 * set, so a later call tries again.
	 */
	public String getSignedSoftwareSubscriptionIdentifier() throws Exception {
		if (signedSoftwareSubscriptionIdentifier!=null) {
			return signedSoftwareSubscriptionIdentifier;
		}
		ZalrotroSBRResponse resp = sendSoftwareSubscriptionGetDocument();
		if (resp==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		// getZalrotroResult does not parse the response, so this must come first.
		resp.parseResponse();
		ZalrotroResult zalrotroResult = getZalrotroResult(resp);
		if (zalrotroResult==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		String resultCode = zalrotroResult.getResultCode();
		if (resultCode==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		if (!resultCode.equals("OK")) {
			// not ok
			throw new Exception(zalrotroResult.getResultDescription()+" ("+resultCode+")");
		}

		InputStream is = resp.getInputStreamByHref("data.txt");
		if (is==null) {
			throw new Exception("Error, unable to get SSID.");
		}
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] readbytes = new byte[1024];
			int readlen = 0;
			while((readlen = is.read(readbytes)) > 0) {
				os.write(readbytes, 0, readlen);
			}
			// Bytes are decoded with the platform default charset and, unlike the certificate
			// text, not trimmed.
			String result = new String(os.toByteArray());
			signedSoftwareSubscriptionIdentifier = result;
			return result;
		} finally {
			is.close();
		}
	}
	protected ZalrotroSBRResponse generateSupportReferenceResponse(ZalrotroAPI zalrotroAPI) throws Exception {
		if (zalrotroFASKey==null) {
			throw new Exception("Cannot send file, profile not set");
		}
		if (zalrotroAPI==null) {
			throw new Exception("Cannot send file, business not opened");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledgerapp.example/soap/support");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(zalrotroAPI.getBusinessIdentifier());
		// The file name property is only set when the business has one.
		if (zalrotroAPI.getFileName()!=null) {
			md.setPropBusinessFileName(zalrotroAPI.getFileName());
		}
		// The ABN stays null when the business has no master file, and setPropABN is still called
		// with it.
		String abn = null;
		BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
		if (bmf!=null) {
			abn = bmf.getBusinessABN();
		}
		md.setPropABN(abn);
		md.setPropBusinessLegalName(zalrotroAPI.getBusinessLegalName());
		return sendDocumentToURL("https://v3.ledgerapp.example/soap", md);
	}

    /**
     * Requires both the key and an opened business. Only the result code "OK" returns a value, and
     * the value is the whole of data.txt read into memory.
     */
    public String generateSupportReference(ZalrotroAPI zalrotroAPI) throws Exception {
        if(zalrotroFASKey==null) throw new Exception("Cannot send file, profile not set");
        if(zalrotroAPI==null) throw new Exception("Cannot send file, business not opened");
        ZalrotroSBRResponse resp = generateSupportReferenceResponse(zalrotroAPI);
        if(resp==null) throw new Exception("Error, unable to get support ticket.");
        resp.parseResponse();
        ZalrotroResult zalrotroResult = getZalrotroResult(resp);
        if(zalrotroResult==null) throw new Exception("Error, unable to get support ticket.");
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) throw new Exception("Error, unable to get support ticket.");
        if(!resultCode.equals("OK")) {
            throw new Exception(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        }
        else {
            InputStream is = resp.getInputStreamByHref("data.txt");
            if(is==null) throw new Exception("Error, unable to get support ticket.");
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                // Reading stops when read() returns 0 or -1, and the finally block closes the
                // stream even if a read throws.
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                return new String(os.toByteArray());
            }
            finally {
                is.close();
            }
        }
    }

    protected ZalrotroSBRResponse getSupportCertResponse(String supportReference) throws Exception {
        // Only the support reference is sent as the property code. No attachment is added.
        if(zalrotroFASKey==null) throw new Exception("Cannot get support cert, profile not opened");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/support");
        md.setAction("Get");
        md.setPropCode(supportReference);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    /**
     * Gets a support cert using the supplied support reference.
     *
     * Throws a WaitException if the wait code is returned
     */
    public String getSupportCert(String supportReference) throws Exception {
        if(zalrotroFASKey==null) throw new Exception("Cannot send file, profile not set");
        ZalrotroSBRResponse resp = getSupportCertResponse(supportReference);
        if(resp==null) throw new Exception("Error, unable to get support ticket.");
        resp.parseResponse();
        ZalrotroResult zalrotroResult = getZalrotroResult(resp);
        if(zalrotroResult==null) throw new Exception("Error, unable to get support ticket.");
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) throw new Exception("Error, unable to get support ticket.");
        // WAIT is tested before the general OK check so that callers can catch WaitException and
        // retry later. Any other non-OK code raises a plain Exception instead.
        if(resultCode.equals("WAIT")) throw new WaitException(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        if(!resultCode.equals("OK")) {
            throw new Exception(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        }
        else {
            InputStream is = resp.getInputStreamByHref("data.txt");
            if(is==null) throw new Exception("Error, unable to get support ticket.");
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                // The whole of data.txt is read in 1024-byte chunks. The stream is closed in the
                // finally block whether or not the copy succeeds.
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                return new String(os.toByteArray());
            }
            finally {
                is.close();
            }
        }
    }

    public ZalrotroSBRResponse sendProfileToFAS(Profile profile) throws Exception {
        // The single-argument form always uses the "Submit" action.
        return sendProfileToFAS(profile,"Submit");
    }

    /**
     * profile must not be null. Its signable document is dereferenced before any server call.
     */
    public ZalrotroSBRResponse sendProfileToFAS(Profile profile,
                                              String action) throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        Document profiledoc = profile.buildSignableDocument();
        if(profiledoc==null) throw new Exception("FAS identity profile not found");
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(profiledoc,
                "profile",
                zalrotroFASKey.calcDigest(profiledoc.getDocumentElement(),"SHA-1"));
        gatt.setMimeType("text/xml");
        gatt.setDocumentType("PROFILE");
        gatt.setDocumentName("profile.xml");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/register_profile");
        md.setAction(action);
        md.addAttachment(gatt);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public ZalrotroSBRResponse requestTaxServiceTerms() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/tax_service_terms");
        md.setAction("Get");
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public ZalrotroSBRResponse requestEmailVerificationEmail() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/email_code");
        md.setAction("Get");
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public void verifyEmail(String code) throws Exception {
        // This method needs both an unlocked identity file, because the verified email is saved
        // into it, and the key used to sign the request.
        if(myFasIdentityFile==null || !myFasIdentityFile.hasKey()) throw new Exception("You have not unlocked your existing FAS identity, verify email");
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/email_verification");
        md.setAction("Submit");
        // A null or empty code is not sent at all, so the request goes out without a code
        // property.
        if(code!=null && !code.isEmpty()) md.setPropCode(code);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(freeaccountingSOAPURL, md);
        zalrotroSBRResponse.parseResponse();
        Document resdoc = zalrotroSBRResponse.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult zalrotroResult = new ZalrotroResult();
        zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) {
            throw new Exception("Error, unable to verify email");
        }
        else {
            if(!resultCode.equals("OK")) {
                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
            }
            else {
                InputStream is = zalrotroSBRResponse.getInputStreamByHref("data.txt");
                if(is==null) throw new Exception("Error, unable to verify email.");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                byte [] databytes = os.toByteArray();
                // An empty body counts as a failure, so an OK result alone is not enough to mark
                // the email as verified.
                if(databytes==null || databytes.length==0) throw new Exception("Error, unable to verify email.");
                // The bytes are written to ".verified_email" before any in-memory field changes.
                // If the save throws, verifiedEmail and both flags keep their previous values.
                this.myFasIdentityFile.saveBytes(".verified_email", databytes, 0, databytes.length);
                // The stored bytes are decoded as UTF-8. The same bytes are kept on disk and in
                // memory.
                this.verifiedEmail = new String(databytes, "UTF-8");
                this.verifiedEmailChecked = true;
                // This flag is cleared before the call below so that
                // emailVerificationRequiredCached() recomputes its answer and does not return the
                // stale cached one.
                this.emailVerificationRequiredChecked = false;
                this.emailVerificationRequiredCached();    // Refresh the cached value of email verification required
            }
        }
    }

    public ZalrotroTrnXBRL getHostedBusinessMasterFileXBRL() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = this.zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/business_master_file");
        md.setAction("Get");
        // This request goes to a different host from the other services in this class.
        String url = "https://ggg.hostedbiz.example/soap";
        ZalrotroSBRResponse response = this.sendDocumentToURL(url, md);
        if(response==null) throw new Exception("Error, unable to get business master file, request failed");
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // The error message is built from whatever the server supplied. A code and a description
        // gives "code - description", a code alone gives a generic message naming the code, and a
        // description alone is used as the message by itself.
        if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            // An OK result that has no data.xml returns null instead of throwing, so callers must
            // handle a null master file.
            if(datadoc==null) return null;
            ZalrotroTrnXBRL bmf = new ZalrotroTrnXBRL();
            bmf.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            return bmf;
        }
        else if(resultCode!=null && !resultCode.isEmpty()) {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }
            else {
                throw new Exception("Error, list failed with result code: " + resultCode);
            }
        }
        else {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
            else {
                throw new Exception("Error, list failed with no result code");
            }
        }
    }

    /**
     * Returns the raw bytes of data.txt when the result code is OK. Any other outcome throws, with
     * a message built the same way as for the business master file request.
     */
    protected byte [] requestSignedVerifiedABN(String abn) throws Exception {
        // Unlike the other requests, this one also requires a profile to be set, even though the
        // profile is not used to build the message.
        if(profile==null) throw new Exception("Cannot verify ABN, profile is not set");
        if(zalrotroFASKey==null) throw new Exception("Cannot verify ABN, profile certificate is not set");
        MessageDetails det = zalrotroFASKey.newMessageDetails();
        det.setService("http://www.bookkeeper.example/soap/abn_verification");
        det.setAction("Get");
        det.setPropABN(abn);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        ZalrotroSBRResponse response = sendDocumentToURL(freeaccountingSOAPURL, det);
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            InputStream is = response.getInputStreamByHref("data.txt");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte [] readbytes = new byte[1024];
            int readlen = 0;
            while((readlen = is.read(readbytes))>0) {
                os.write(readbytes, 0, readlen);
            }
            return os.toByteArray();
        }
        else if(resultCode!=null && !resultCode.isEmpty()) {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }
            else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }
        else {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
            else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }

    protected String requestSignedVerifiedABNString(String abn) throws Exception {
        byte [] b = requestSignedVerifiedABN(abn);
        // A null or empty response yields null here rather than an empty string.
        if(b==null || b.length==0) return null;
        // The response bytes are decoded as UTF-8.
        return new String(b, "UTF-8");
    }

    protected ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper = new ZalrotroAUSKeyWrapper();

    /**
     * This is an inner, non-static class because loadAUSKey() reads configuration through the
     * enclosing FAS3Desktop instance with getConfigValue().
     */
    public class ZalrotroAUSKeyWrapper
    {
        protected ZalrotroAUSKey zalrotroAUSKey;
        protected String ausKeyFileStr;
        /**
         * None of the wrapper's own methods take this lock. Callers bracket their work with
         * writeLock() and writeUnlock(), and each lock needs exactly one matching unlock, normally
         * in a finally block. Unlocking from a thread that does not hold the write lock throws
         * IllegalMonitorStateException.
         */
        protected ReadWriteLock zalrotroAUSKeyLock = new ReentrantReadWriteLock();

        /**
         * After unloading, the next call to getAUSKeyCredentialList() or loadAUSKeyCredential()
         * reloads the store from disk.
         */
        public void unLoadAUSKey() {
            this.zalrotroAUSKey = null;
        }
        public void writeUnlock() {
            this.zalrotroAUSKeyLock.writeLock().unlock();
        }
        public void writeLock() {
            this.zalrotroAUSKeyLock.writeLock().lock();
        }

        /**
         * Returns the path the credential store was loaded from, or null when every candidate path
         * failed. A configured "auskey_file" takes precedence. When it is set, only that one path
         * is tried and no default location is searched.
         */
        public String loadAUSKey() {
            // Load the ATO credential from the configured file, otherwise try the default locations for this OS
            ausKeyFileStr = getConfigValue("auskey_file", null);
            if(ausKeyFileStr==null || ausKeyFileStr.isEmpty()) {
                String os = System.getProperty("os.name").toLowerCase();
                // The branches are tested in order on the lower-cased os.name, so any name
                // containing "win" takes this branch before "mac" is checked.
                if(os.indexOf("win")>=0) {
                    // Each location is tried with both backslash and forward-slash separators. The
                    // order is ATOMAS keystore.xml, then ATOMAS keystore-new.xml, then AUSkey
                    // keystore.xml. The first one that loads without throwing wins.
                    String appdata = System.getenv("APPDATA");
                    ausKeyFileStr = appdata + "\\ATOMAS\\keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e) {
                        ausKeyFileStr = appdata + "/ATOMAS/keystore.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception ee) {
                            ausKeyFileStr = appdata + "\\ATOMAS\\keystore-new.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception e1) {
                                ausKeyFileStr = appdata + "/ATOMAS/keystore-new.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception e2) {
                                    ausKeyFileStr = appdata + "\\AUSkey\\keystore.xml";
                                    try {
                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                    }
                                    catch(Exception e3) {
                                        ausKeyFileStr = appdata + "/AUSkey/keystore.xml";
                                        try {
                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                        }
                                        catch(Exception e4) {
                                            e.printStackTrace();
                                            ausKeyFileStr = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if(os.indexOf("mac")>=0) {
                    String home = System.getProperty("user.home");
                    ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e2) {
                        ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e) {
                            ausKeyFileStr = home + "/library/Application Support/AUSkey/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                // This path differs from the one before it only in letter case,
                                // which matters only on a case-sensitive file system.
                                ausKeyFileStr = home + "/library/application support/AUSkey/keystore.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception eee) {
                                    e.printStackTrace();
                                    ausKeyFileStr = null;
                                }
                            }
                        }
                    }
                }
                else if(os.indexOf("bsd")>=0 || os.indexOf("nix")>=0 || os.indexOf("nux")>=0 ||
                        os.indexOf("aix")>=0 || os.indexOf("sunos")>=0) {
                    String home = System.getProperty("user.home");
                    ausKeyFileStr = home + "/.ATOMAS/keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e2) {
                        ausKeyFileStr = home + "/.ATOMAS/keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            ausKeyFileStr = home + "/AUSkey/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                ee.printStackTrace();
                                ausKeyFileStr = null;
                            }
                        }
                    }
                }
                else {
                    String appdata = System.getenv("APPDATA");
                    ausKeyFileStr = appdata + File.separator + "ATOMAS" + File.separator + "keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e) {
                        ausKeyFileStr = appdata + File.separator + "ATOMAS" + File.separator + "keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e2) {
                            String home = System.getProperty("user.home");
                            ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception ee2) {
                                    ausKeyFileStr = home + "/library/application support/ATOMAS/keystore-new.xml";
                                    try {
                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                    }
                                    catch(Exception eee) {
                                        ausKeyFileStr = home + "/.ATOMAS/keystore.xml";
                                        try {
                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                        }
                                        catch(Exception eeee2) {
                                            ausKeyFileStr = home + "/.ATOMAS/keystore-new.xml";
                                            try {
                                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                            }
                                            catch(Exception eeee) {
                                                ausKeyFileStr = appdata + File.separator + "AUSkey" + File.separator + "keystore.xml";
                                                try {
                                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                }
                                                catch(Exception eeeee) {
                                                    ausKeyFileStr = home + "/library/Application Support/AUSkey/keystore.xml";
                                                    try {
                                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                    }
                                                    catch(Exception eeeeee) {
                                                        ausKeyFileStr = home + "/library/application support/AUSkey/keystore.xml";
                                                        try {
                                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                        }
                                                        catch(Exception eeeeeee) {
                                                            ausKeyFileStr = home + "/AUSkey/keystore.xml";
                                                            try {
                                                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                            }
                                                            catch(Exception eeeeeeee) {
                                                                e.printStackTrace();
                                                                ausKeyFileStr = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                try {
                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    ausKeyFileStr = null;
                }
            }
            // The product and endpoint settings below are applied only when a key object exists.
            // They are applied after loading, whichever path supplied the key.
            if(this.zalrotroAUSKey!=null) {
                this.zalrotroAUSKey.setStsurl("https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc");
                this.zalrotroAUSKey.setStsurlhost("softwareauthorisations.ato.gov.au");
                this.zalrotroAUSKey.setProductID("YOUR_PRODUCT_ID");
                this.zalrotroAUSKey.setCompanyNameSBR("Bookkeeper Example Co");
                this.zalrotroAUSKey.setSoftwareNameSBR("www.bookkeeper.example");
                this.zalrotroAUSKey.setVersionNumberSBR("3.0");
                this.zalrotroAUSKey.setProductName("www.bookkeeper.example");
                this.zalrotroAUSKey.setVersionNumber("3.0.67");
            }
            return ausKeyFileStr;
        }

        /**
         * The store is loaded lazily on first use, and the method throws if no key object exists
         * afterwards.
         */
        public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
            if(this.zalrotroAUSKey==null) {
                loadAUSKey();
            }
            if(this.zalrotroAUSKey==null) throw new Exception("Error unable to load Machine credential");
            return this.zalrotroAUSKey.getCredentialList();
        }

        /**
         * Loads the store on first use. If there is still no key object, the method returns
         * without loading a credential and without throwing.
         */
        public void loadAUSKeyCredential(String credentialID) throws Exception {
            if(this.zalrotroAUSKey==null) {
                loadAUSKey();
            }
            if(this.zalrotroAUSKey!=null) {
                this.zalrotroAUSKey.loadCredential(credentialID);
            }
        }

		/**
		 * The credential is loaded before the password is checked. A null or empty password
		 * throws. If the credential still cannot be loaded, the call does nothing.
		 */
		public void unprotectAUSKeyCredentialPrivateKey(String password) throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(password != null && !password.isEmpty()) {
				if(zalrotroAUSKey != null) {
					zalrotroAUSKey.unprotectPrivateKey(password.toCharArray());
				}
			} else {
				throw new Exception("Error, your password is required.");
			}
		}
		
		public void reprotectAUSKeyCredentialPrivateKey() {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey != null) {
				zalrotroAUSKey.reprotectPrivateKey();
			}
		}

		public void extractAUSKeyCredentialX509Certificate() throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey != null) {
				zalrotroAUSKey.extractX509Certificate();
			}
		}

		/**
		 * Unlike the unprotect and reprotect methods, this one throws when the credential cannot
		 * be loaded rather than doing nothing.
		 */
		public MessageDetails newMessageDetails() throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
			MessageDetails messageDetails = zalrotroAUSKey.newMessageDetails();
			return messageDetails;
		}
		
        /**
         * Any exception from unprotectPrivateKey reaches the caller, which is how a wrong password
         * shows up. The finally block reprotects the key whether or not the password was accepted.
         */
        public void testPassword(char[] password) throws Exception {
		    if(zalrotroAUSKey == null) {
		        loadAUSKey();
		    }
		    if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
		    try {
		        zalrotroAUSKey.unprotectPrivateKey(password);
		    } finally {
		        zalrotroAUSKey.reprotectPrivateKey();
		    }
		}

		public Document buildOtherSoapDocument(String messageIdValue, String fromPartyIdType, String fromPartyIdValue,
                String fromPartyRole,
                String toPartyIdType, String toPartyIdValue,
                String toPartyRole,
                MessageDetails messageDetails
                ) throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
		    Document doc = zalrotroAUSKey.buildOtherSoapDocument(messageIdValue, fromPartyIdType, fromPartyIdValue,
		            fromPartyRole, toPartyIdType, toPartyIdValue, toPartyRole, messageDetails
		            );
		    return doc;
		}
	
		/**
		 * These send methods do not call loadAUSKey, so zalrotroAUSKey must already be set, for
		 * example by one of the buildAndSend methods.
		 */
		public ZalrotroSBRResponse dorequest_lodge_apache_batch_gzip(String urlString, InputStream docInputStream, ZalrotroSBRAttachment batchAttach, byte[] attachmentsBytes, OutputStream logFileOutputStream) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache_batch_gzip(urlString, docInputStream, batchAttach, attachmentsBytes, logFileOutputStream);
			 return response;
		}

		public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, InputStream docInputStream, List<ZalrotroSBRAttachment> attachments, OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache(urlString, docInputStream, attachments, logFileOutputStream, timeout, contimeout);
			 return response;
		}
	
		public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, Document doc, List<ZalrotroSBRAttachment> attachments, OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache(urlString, doc, attachments, logFileOutputStream, timeout, contimeout);
			 return response;
		}

		/**
		 * The write lock is held from loading the credential until the key is reprotected, so two
		 * calls never interleave load, unprotect and send on the one shared zalrotroAUSKey. The
		 * nested finally blocks close the log first, then reprotect the key, then unlock,
		 * whichever step throws.
		 */
		public Node buildAndSendSTSDocument(ZalrotroFile logZalrotroFile, String logfilename, String credentialId, String password) throws Exception {
			Node nodeByIssueValue = null;
			try {
			    // Taken inside the try, so writeUnlock in the outer finally runs even when loading
			    // the credential fails.
			    writeLock();
    			loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
        			extractAUSKeyCredentialX509Certificate();
        			String log_sbr_lodgements = getConfigValue("log_sbr_lodgements", "false");
        
        			OutputStream logfileOutputStream = null;
        			try {
            			// Logging happens only when log_sbr_lodgements is exactly "true", and only
            			// when both a log file and a file name are given.
            			if(log_sbr_lodgements != null && log_sbr_lodgements.equals("true")) {
            				if(logZalrotroFile != null && logfilename != null) {
            					logfileOutputStream = logZalrotroFile.getEncryptedOutputStream(logfilename);
            				}
            			}
            			String url = "https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc";
            			String addressTo = "https://sbr.gov.au/services";
            			nodeByIssueValue = zalrotroAUSKey.buildAndSendSTSDocument(url, addressTo, logfileOutputStream);
        			} finally {
        			    if(logfileOutputStream != null) {
        			        logfileOutputStream.close();
        			    }
        			}
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			} finally {
			    writeUnlock();
			}
			return nodeByIssueValue;
		}

		public ZalrotroSBRResponse buildAndSendLodgeDocument(Node encryptedDataNode, String tan, String agentABN,
                String abn,
                String wpn,
                String tfn,
                String service,
                String action,
                String messageId,
                String timestamp,
                ArrayList<ZalrotroSBRAttachment> gattl,
                ZalrotroFile logZalrotroFile,
                String logfilename, String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			 try {
			     // Same lock and protect order as buildAndSendSTSDocument: load, unprotect,
			     // extract the certificate, send, then reprotect and unlock in reverse.
			     writeLock();
			     loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
        
                    String log_sbr_lodgements = getConfigValue("log_sbr_lodgements", "false");
                    OutputStream logfileOutputStream = null;
                    try {
                        // Unlike buildAndSendSTSDocument, logZalrotroFile is not checked here, so it
                        // must be non-null whenever logging is on and logfilename is set.
                        if(log_sbr_lodgements != null && log_sbr_lodgements.equals("true")) {
                            if(logfilename != null) {
                                logfileOutputStream = logZalrotroFile.getEncryptedOutputStream(logfilename);
                            }
                        }
                        
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/Single-sync";
        
                        // sync
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendLodgeDocument(
                                toUrlString,
                                encryptedDataNode,
                                tan, agentABN, abn, wpn, tfn,
                                service,
                                action,
                                messageId,
                                timestamp,
                                gattl,
                                logfileOutputStream, -1, -1);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			 } finally {
			     writeUnlock();
			 }
			return zalrotroSBRResponse;
		}

		public ZalrotroSBRResponse buildAndSendLodgeDocumentBatchGzip(Node encryptedDataNode, String tan, String agentABN,
                String abn,
                String wpn,
                String tfn,
                String service,
                String action,
                String messageId,
                String timestamp,
                ArrayList<ZalrotroSBRAttachment> gattl,
                ZalrotroFile zalrotroFile,
                String logfilename,
                String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			 try {
			     writeLock();
			     loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
                    OutputStream logfileOutputStream = null;
                    try {
                        // Logging here depends only on logfilename, not on log_sbr_lodgements, so
                        // zalrotroFile must be non-null whenever a file name is passed.
                        if(logfilename != null) {
                            logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
                        }
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-push";
                        
                        // async
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendLodgeDocumentBatchGzip(
                                toUrlString,
                                encryptedDataNode,
                                tan, agentABN, abn, wpn, tfn,
                                service,
                                action,
                                messageId,
                                timestamp,
                                gattl,
                                logfileOutputStream);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			 } finally {
			     writeUnlock();
			 }
			 return zalrotroSBRResponse;
		}
		
		public ZalrotroSBRResponse buildAndSendPullDocument(Node encryptedDataNode, String refToMessageId, String messageId,
                String timestamp,
                ZalrotroFile zalrotroFile,
                String logfilename, String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			try {
			    writeLock();
			    loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
        
                    OutputStream logfileOutputStream = null;
                    try {
                        // As in the batch push, a non-null logfilename alone turns logging on and
                        // requires zalrotroFile.
                        if(logfilename != null) {
                            logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
                        }
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull";
        
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendPullDocument(toUrlString, encryptedDataNode, refToMessageId, messageId, timestamp, logfileOutputStream);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			} finally {
			    writeUnlock();
			}
			return zalrotroSBRResponse;
		}

        /**
         * When no key is held, this returns whatever loadAUSKey returns rather than ausKeyFileStr.
         */
        public String getAUSKeyFile() {
            if(zalrotroAUSKey == null) {
                return loadAUSKey();
            }
            return ausKeyFileStr;
		}
        
        /**
         * Renew the machine credential with the given credential id and save the credential file.
         * 
         * @param credentialID The id of the credential in the machine credential file.
         * @param password The password
         * @throws Exception Error unable to renew machine credential.
         */
        protected void renewMachineCredential(String credentialID, String password) throws Exception {
            String filenamepath = getAUSKeyFile();
            if(filenamepath == null || filenamepath.isEmpty()) {throw new Exception("Error, unable to locate Machine credential.");}
            File credfile = new File(filenamepath);
            if(!credfile.exists()) {throw new Exception("Error, the Machine credential file does not exist.");}
            FileInputStream fis = new FileInputStream(credfile);
            // Set before the ABRKeyStore is opened from the file.
            ABRProperties.setSoftwareInfo("Example Software Pty Ltd", "www.software.example", "3.0", "1 Jan 2022");
            ABRKeyStore aks = new ABRKeyStore(fis);
            ABRCredential cred = aks.getCredential(credentialID);
            if(cred == null) {
                throw new Exception("Error, credential not found");
            }
            cred.checkIsCorrectpassword(password.toCharArray());
            boolean isexpired = cred.isExpired();
            if(isexpired) {
                throw new Exception("Error, credential is expired. You cannot renew an expired credential. You need to get a new machine credential.");
            } else {
                boolean isReadyForRenewal = cred.isReadyForRenewal();
                if(isReadyForRenewal) {
                    boolean isrenewed = cred.renew(password.toCharArray());
                    if(isrenewed) {
                        // Overwrites the same file the key store was read from, so every
                        // credential in it is written back, not only the renewed one.
                        FileOutputStream fos = new FileOutputStream(credfile);
                        aks.save(fos);
                    } else {
                        throw new Exception("Error, credential was not renewed");
                    }
                } else {
                    throw new Exception("Error, credential is not ready for renewal");
                }
            }
            unLoadAUSKey();
        }
        
        /**
         * Renew every credential in the machine credential file that is ready for renewal and save the file.
         * 
         * @param password The password
         * @throws Exception Error unable to renew machine credential.
         */
        public void renewAllMachineCredentials(String password) throws Exception {
            String filenamepath = getAUSKeyFile();
            if(filenamepath == null || filenamepath.isEmpty()) {throw new Exception("Error, unable to locate Machine credential.");}
            File credfile = new File(filenamepath);
            if(!credfile.exists()) {throw new Exception("Error, the Machine credential file does not exist.");}
            FileInputStream fis = new FileInputStream(credfile);
            ABRProperties.setSoftwareInfo("Example Software Pty Ltd", "www.software.example", "3.0", "1 Jan 2022");
            ABRKeyStore aks = new ABRKeyStore(fis);
            List<ABRCredential> creds = aks.getCredentials();
            boolean isrenewed = false;
            if(creds != null) {
                for(ABRCredential cred : creds) {
                    cred.checkIsCorrectpassword(password.toCharArray());
                    boolean isReadyForRenewal = cred.isReadyForRenewal();
                    if(isReadyForRenewal) {
                        // renew is called before the OR, so every ready credential is renewed even
                        // after an earlier one succeeded.
                        boolean isrenewedCred = cred.renew(password.toCharArray());
                        isrenewed = isrenewedCred || isrenewed;
                    }
                }
            }
            if(isrenewed) {
                FileOutputStream fos = new FileOutputStream(credfile);
                aks.save(fos);
            } else {
                throw new Exception("Error, there was no credential that was renewed");
            }
            unLoadAUSKey();
        }
    }


    /**
     * Returns null when neither the platform default directory nor user.home exists. Callers then
     * leave the chooser's initial directory unset.
     */
    protected File getDefaultDirectory() {
        FileSystemView myFileSystemView = FileSystemView.getFileSystemView();
        File f = myFileSystemView.getDefaultDirectory();
        if(f != null && f.exists()) {
            return f;
        } else {
            
	        String home = System.getProperty("user.home");
			if(home != null && !home.isEmpty()) {
			    File homedir = new File(home);
			    if(homedir.exists()) {
			        return homedir;
			    }
			}

        }
        return null;
    }

    

    /**
     * FAS File chooser for choosing an existing FAS file. Returns the chosen file.
     * You need an unlocked FAS Identity file.
     * 
     * The file filter for choosing the file is *.fas.
     * 
     * @param stage javafx.stage.Stage : represents the window ie the stage to display the file chooser.
     * 
     * @return File, null if the user does not select a file.
     * 
     * @throws Exception Error, FAS Identity File must already be unlocked
     */
    protected File selectFile(Stage stage) throws Exception {
        // Both choosers require an unlocked identity file, checked with hasKey, before any dialog
        // is shown.
        if(myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }
        if(stage == null) {throw new Exception("Error, stage is null cannot open the file");} 
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
        fileChooser.getExtensionFilters().add(extFilter);
        // The "*" pattern lets the user pick a file without the .fas extension.
        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);
        fileChooser.setTitle("Select your MyBusiness.fas file, suggested name is MyBusiness.fas");
        File directory = getDefaultDirectory();
        if(directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }
        // Returns null when the user cancels the dialog.
        File selectedFile = fileChooser.showOpenDialog(stage);
        return selectedFile;
    }

    
    /**
     * Opens a save file chooser to specify a new FAS file.
     * You need an unlocked FAS Identity file.
     * 
     * The file filter for choosing the file is *.fas.
     * 
     * @param stage javafx.stage.Stage : represents the window ie the stage to display the file chooser.
     * 
     * @return File, null if the user does not select a file.
     * 
     * @throws Exception Error, FAS Identity File must already be unlocked
     */
    protected File selectNewFile(Stage stage) throws Exception {
        if(myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }
        if(stage == null) {throw new Exception("Error, stage is null cannot open the file");} 
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
        fileChooser.getExtensionFilters().add(extFilter);
        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);
        fileChooser.setInitialFileName("MyBusiness.fas");
        fileChooser.setTitle("Specify a new MyBusiness.fas file, suggested name is MyBusiness.fas. It must be a new file not an existing file.");
        File directory = getDefaultDirectory();
        if(directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }
        File selectedFile = fileChooser.showSaveDialog(stage);
        return selectedFile;
    }

    /**
     * Get a new *.fas file. The returned file may be in the downloads directory;
     * otherwise the user is asked with a file chooser.
     * 
     * @param stage The javafx.stage.Stage to show the dialog if required.
     * @param usedownloads if set to true the downloads directory will be tried first.
     * 
     * @return The new file, which must not exist yet.
     * 
     * @throws Exception a description of the error.
     */
    protected File selectNewFile(Stage stage, boolean usedownloads) throws Exception {
        // Any failure to get a file in the downloads directory is ignored so the save dialog is
        // shown instead. The result must not already exist.
        File newfile = null;
        if(usedownloads) {
            try {
                newfile = getDownloadedNewFile();
            } catch(Exception ex) {
            }
        }
        if(newfile == null) {
            newfile = selectNewFile(stage);
        }
        if(newfile == null) {
            throw new Exception("Error, you did not select a file, please try again");
        }
        if(newfile.exists()) {
            throw new Exception("Error, you must select a new file rather than overwrite an existing file, please try again");
        }
        return newfile;
    }
    
    /**
     * Get the downloads directory. It is taken from the configuration value downloads_directory,
     * otherwise from a Downloads folder beside an existing FASidentity directory. The directory is created if missing.
     * 
     * @return the File object representing the downloads directory, null if none was found.
     * 
     * @throws Exception - a description of the error.
     */
    public File locateDownloadsDirectory() throws Exception {
    	String downloadsDirectoryStr = getConfigValue("downloads_directory", null);
        File result = null;
        if(downloadsDirectoryStr != null && !downloadsDirectoryStr.isEmpty()) {
            result = new File(downloadsDirectoryStr);
        }
        
        {
            String os = System.getProperty("os.name").toLowerCase();
            if(result == null && os.indexOf( "win" ) >= 0) {
                // windows
        	    String appdata = System.getenv("APPDATA");
        	    String downloadsParentDirectoryStr = appdata + File.separator + "FASidentity";
        	    File check = new File(downloadsParentDirectoryStr);
        	    if(check.exists()) {
            	    downloadsDirectoryStr = (appdata + File.separator + "FASidentity" + File.separator + "Downloads");
                    result = new File(downloadsDirectoryStr);
                }
            }
            if(result == null && os.indexOf( "mac" ) >= 0) {
                // mac
    		    String home = System.getProperty("user.home");
    		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity";
        	    File check = new File(downloadsParentDirectoryStr);
        	    if(check.exists()) {
        		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity"+ File.separator + "Downloads";
                    result = new File(downloadsDirectoryStr);
        	    }
            }
            
            if(result == null && ( (os.indexOf( "bsd" ) >= 0)
			   || (os.indexOf( "nix") >=0) 
			   || (os.indexOf( "nux") >=0)
			   || (os.indexOf( "aix") >= 0)
			   || (os.indexOf( "sunos") >= 0) 
			 )) {
                // linux, bsd, aix, sunos
    		    String home = System.getProperty("user.home");
        	    String downloadsParentDirectoryStr = home + File.separator + "FASidentity";
                File check = new File(downloadsParentDirectoryStr);
                if(check.exists()) {
        		    downloadsDirectoryStr = home + File.separator + "FASidentity"+ File.separator + "Downloads";
                    result = new File(downloadsDirectoryStr);
        	    }
            }
        }
        // These fallbacks run whatever os.name says, so a FASidentity folder in any of the usual
        // places is still found.
        if(result == null) {
	        String appdata = System.getenv("APPDATA");      // windows
	        if(appdata != null && !appdata.isEmpty()) {
	            File fappdata = new File(appdata);
    			if(fappdata.exists()) {
        		    String downloadsParentDirectoryStr = appdata + File.separator + "FASidentity";
        		    File check = new File(downloadsParentDirectoryStr);
                    if(check.exists()) {
            		    downloadsDirectoryStr = appdata + File.separator + "FASidentity" + File.separator + "Downloads";
                        result = new File(downloadsDirectoryStr);
                    }
    		    }
    		}
        }
        if(result == null) {
		    String home = System.getProperty("user.home");
			if(home != null && !home.isEmpty()) {
			    String homedir = home + File.separator + "library" + File.separator + "Application Support";
    			File dir = new File(homedir);
    			if(dir.exists()) {
        		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity";
                    File check = new File(downloadsParentDirectoryStr);
                    if(check.exists()) {
            		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity" + File.separator + "Downloads";
                        result = new File(downloadsDirectoryStr);
                    }
    		    }
    		    if(result == null) {
        			// Tried with a lower-case folder name as well, for file systems where case
        			// matters.
        			homedir = home + File.separator + "library" + File.separator + "application support";
        			dir = new File(homedir);
        			if(dir.exists()) {
            		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "application support" + File.separator + "FASidentity";
                        File check = new File(downloadsParentDirectoryStr);
                        if(check.exists()) {
                		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "application support" + File.separator + "FASidentity" + File.separator + "Downloads";
                            result = new File(downloadsDirectoryStr);
                        }
        		    }
    		    }
    		    if(result == null) {
    			    dir = new File(home);
    			    if(dir.exists()) {
        			    String downloadsParentDirectoryStr = home + File.separator + "FASidentity";
            			File check = new File(downloadsParentDirectoryStr);
                        if(check.exists()) {
                		    downloadsDirectoryStr = home + File.separator + "FASidentity" + File.separator + "Downloads";
                               result = new File(downloadsDirectoryStr);
                        }
        		    }
    		    }
			}
        }

        // Only the Downloads folder is created, never its FASidentity parent. If creation fails,
        // the exception reaches the caller.
        if(result != null && !result.exists()) {
            Files.createDirectories(result.toPath());
        }
        return result;
    }
    
    /**
     * Get a new File in the downloads directory with a randomly generated name.
     * 
     * @return File object the new file.
     * 
     * @throws Exception if no downloads directory is available.
     */
    public File getDownloadedNewFile() throws Exception {
        // Gives names like bf_<36-character uuid>.fas, so a clash with an existing file is
        // unlikely. The file itself is not created here.
        UUID uuid = UUID.randomUUID();
        String fileName = "bf_" + uuid.toString() + ".fas";
        try {
            File dir = locateDownloadsDirectory();
            if(dir != null && dir.exists()) {
                File result = new File(dir.toPath().toString() + File.separator + fileName);
                return result;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        throw new Exception("Error, could not create new file");
    }
    
    /**
     * Checks if the file is a downloaded file.
     * 
     * @param file The file to check.
     * @return true if the file is in the downloads directory.
     */
    public boolean isDownloadedFile(File file) {
    	// File.equals compares path names without resolving them, so a relative or differently
    	// spelled path to the same folder returns false. Any exception also gives false.
    	if(file == null) {return false;}
    	try {
	    	File dir = locateDownloadsDirectory();
	    	if(dir == null || !dir.exists()) {return false;}
	    	File parent = file.getParentFile();
	    	if(parent == null || !parent.equals(dir)) {return false;}
    	} catch(Exception ex) {return false;}
    	return true;
    }
    
    /**
     * Get a file in the downloads directory with the specified name. If keep_downloaded_files is
     * set to false, a temporary file that is deleted on exit is returned instead.
     * 
     * @param fileName the name of the file to use in the downloads directory.
     * @return File object the file, null if there is a problem.
     */
    public File getDownloadedFile(String fileName) {
        if(fileName == null) { return null; }
        // Only the exact value "false" switches to temporary files; a missing or any other value
        // keeps downloads.
        String keep = getConfigValue("keep_downloaded_files", "true");
        if(keep != null && keep.equals("false")) {
            File file = null;
            String tmpdir = System.getProperty("java.io.tmpdir");
            if(tmpdir != null && !tmpdir.isEmpty()) {
                // For example, fileName "abc" gives <tmpdir>/fas_tmp_abc.fas. Downloads-directory
                // files below get the name as given, with no .fas added.
                file = new File(tmpdir + "/fas_tmp_"+fileName + ".fas");
            } else {
                file = new File("fas_tmp_"+fileName + ".fas");
            }
            // Deletion happens only when the JVM exits normally, so the file stays usable for the
            // whole session.
            file.deleteOnExit();
            return file;
        }
        try {
            File dir = locateDownloadsDirectory();
            if(dir != null && dir.exists()) {
                File result = new File(dir.toPath().toString() + File.separator + fileName);
                return result;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no downloads directory can be found or created.
        return null;
    }
    
    /**
     * Save the messageXBRL into the downloaded file with the given name.
     * 
     * @param stage javafx.stage.Stage : represents the window.
     * @param fileName the name of the download file.
     * @param messageXBRL the message to be saved.
     * @param zalrotroCertificateListDocument the certificate list document.
     * 
     * @return ZalrotroTrnXBRL
     * 
     * @throws Exception if the file name is not set or the save fails.
     */
    protected ZalrotroTrnXBRL saveDownloadedFileMessageXBRL(Stage stage, String fileName, ZalrotroTrnXBRL messageXBRL, Document zalrotroCertificateListDocument) throws Exception {
    	// getDownloadedFile may still return null; that null is passed on to the overload
    	// unchanged.
    	if(fileName == null || fileName.isEmpty()) {throw new Exception("Error, file name not set");}
    	File f = getDownloadedFile(fileName);
    	return saveDownloadedFileMessageXBRL(stage, f, messageXBRL, zalrotroCertificateListDocument);
    }
	
	
	
	/**
	 * Needs both an unlocked key and an open business, and throws otherwise. When the business has
	 * no file name, nothing is sent and no error is raised. The message carries two attachments:
	 * the certificate list and the raw file bytes.
	 */
	protected void sendFile(ZalrotroAPI zalrotroAPI, Document zalrotroCertificateListDocument, String supportReferenceValue) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot send file, profile not set");
		}
		if (zalrotroAPI == null) {
			throw new Exception("Cannot send file, business not opened");
		}
		String fileName = zalrotroAPI.getFileName();
		if (fileName == null) {
			return;
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounts-app.example/soap/business_files");
		md.setAction("Submit");
		// The support reference is only set when it is non-empty, so null and "" behave the same.
		if (supportReferenceValue != null && !supportReferenceValue.isEmpty()) {
			md.setPropCode(supportReferenceValue);
		}

		md.setPropBusinessIdentifier(zalrotroAPI.getBusinessIdentifier());

		// The SHA-1 digest covers the document element, not the whole Document, and goes with
		// "Attachment01".
		MessageDigest md1 = zalrotroFASKey.calcDigest(zalrotroCertificateListDocument.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(zalrotroCertificateListDocument, "Attachment01", md1);
		md.addAttachment(gatt);


		byte[] myBusinessFasFileBytes = zalrotroAPI.getFileBytes();
		MessageDigest md2 = ZalrotroAUSKey.calcDigestBytes(myBusinessFasFileBytes, "SHA-1");
		ZalrotroSBRAttachment gatt2 = new ZalrotroSBRAttachment(myBusinessFasFileBytes, "Attachment02", md2);
		// The file bytes are sent as they are, and both MIME type and compression type say gzip.
		gatt2.setMimeType("application/gzip");
		gatt2.setCompressionType("application/gzip");
		md.addAttachment(gatt2);

		ZalrotroResult zalrotroResult = sendDocumentToURLResult("https://v3.accounts-app.example/soap", md);
		
		// A missing result and a result with no code are both treated as a failed send.
		String resultCode = null;
		if (zalrotroResult != null) {
			resultCode = zalrotroResult.getResultCode();
		}

		if (resultCode == null) {
			throw new Exception("Error, unable to send file");
		}
		// Only OK and the three warning codes count as accepted. Every other code throws,
		// including a code this method does not know.
		if (resultCode.equals("OK") || resultCode.equals("WARNVERSION") || resultCode.equals("WARNLICENSE") || resultCode.equals("WARNING")) {
			// accepted, warnings included
		} else {
			if (resultCode.equals("ERRORLICENSE")) {
				throw new Exception("License error, "+zalrotroResult.getResultDescription());
			} else {
				if (resultCode.equals("ERRORVERSION")) {
					throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounts-app.example to download the latest version.");
				} else {
					if (resultCode.equals("ERROR")) {
						throw new Exception("Error, unable to send file, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
					} else {
						throw new Exception("Error, unable to send file, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
					}
				}
			}
		}
	}

	

	
	
	
	/**
	 * Holds the write lock for the whole save, so the controller list cannot change between the
	 * match and the use. If a controller already has this file open, its API is reused and left
	 * open. Otherwise the file is opened here for writing and closed before returning. The file is
	 * only sent when the save returned a result and a certificate list was given. A null or
	 * missing file always throws.
	 */
	protected ZalrotroTrnXBRL saveDownloadedFileMessageXBRL(Stage stage, File f, ZalrotroTrnXBRL messageXBRL, Document zalrotroCertificateListDocument) throws Exception {
		if (f != null && f.exists()) {
			sceneControllerListLock.writeLock().lock();
			try {
				for (SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if (scZalrotroAPI != null) {
						File scf = scZalrotroAPI.getFile();
						if (scf != null) {
							if (scf.equals(f)) {
								ZalrotroTrnXBRL result = scZalrotroAPI.saveBusinessMessage(messageXBRL);
								if (result != null && zalrotroCertificateListDocument != null) {
									sendFile(scZalrotroAPI, zalrotroCertificateListDocument, null);
								}
								scanDownloadFile(scZalrotroAPI);
								return result;
							}
						}
					}
				}
				ZalrotroFile gf = new ZalrotroFile(getUsersName());
				if (gf == null) {
					throw new Exception("Cannot open downloaded file.");
				}
				gf.writeOpenFile(f, stage, false);
				ZalrotroAPI zalrotroAPI = null;
				try {
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
					if (zalrotroAPI == null) {
						throw new Exception("Cannot read downloaded file.");
					}
					ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(messageXBRL);
					if (result != null && zalrotroCertificateListDocument != null) {
						sendFile(zalrotroAPI, zalrotroCertificateListDocument, null);
					}
					scanDownloadFile(zalrotroAPI);
					return result;
				} finally {
					if (zalrotroAPI != null) {
						zalrotroAPI.close();
					} else {
						gf.closeFile();
					}
				}
			} finally {
				sceneControllerListLock.writeLock().unlock();
			}
		}
		throw new Exception("Error, file does not exist");
	}



	/**
	 * Returns null when the name does not resolve to an existing downloaded file.
	 */
	protected InputStream getDownloadedFileDataSource(Stage stage, String businessFileName, String dataSource) throws Exception {
		File f = getDownloadedFile(businessFileName);
		if (f != null && f.exists()) {
			return getDownloadedFileDataSource(stage, f, dataSource);
		}
		return null;
	}
	/**
	 * Returns null for a null or missing file. A controller that already has the file open serves
	 * the stream. Otherwise the file is opened read-only, and on success it is not closed here;
	 * the returned stream is the only handle left to it. It is closed here only when a step fails.
	 */
	protected InputStream getDownloadedFileDataSource(Stage stage, File f, String dataSource) throws Exception {
		if (f != null && f.exists()) {
			sceneControllerListLock.writeLock().lock();
			try {
				for (SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if (scZalrotroAPI != null) {
						File scf = scZalrotroAPI.getFile();
						if (scf != null) {
							if (scf.equals(f)) {
								return scZalrotroAPI.getDataSourceInputStream(dataSource);
							}
						}
					}
				}
				ZalrotroFile gf = new ZalrotroFile(getUsersName());
				if (gf == null) {
					throw new Exception("Cannot open downloaded file.");
				}
				gf.readOpenFile(f, stage);
				
				if (!gf.isOpen()) {
					throw new Exception("Error, download file not opened");
				}
				try {
					// The file key is stored encrypted for each permitted public key. A null
					// lookup for our key means this identity is not listed, so access is refused.
					// Otherwise our private key decrypts the file key.
					if (!gf.hasKey()) {
						PublicKey pk = getPublicKey();
						String base64EncKey = gf.getBase64EncryptedKey(pk);
						if (base64EncKey == null) {
							throw new Exception("Error, you do not have access to this file");
						}
						byte[] encKey = Base64.getDecoder().decode(base64EncKey);
						byte[] key = decryptBytes(encKey);
						gf.setKey(key);
					}
					return gf.readAndDecryptDataSourceCloseWithStream(dataSource);
				} catch (Exception e) {
					gf.closeFile();
					throw e;
				}
			} finally {
				sceneControllerListLock.writeLock().unlock();
			}
		}
		return null;
	}


	/**
	 * Takes the write lock before the nested call takes it again. ReentrantReadWriteLock lets the
	 * same thread do this, and the lock stays held while the stream is parsed.
	 */
	protected Document getDownloadedFileDocument(Stage stage, String businessFileName, String dataSource) throws Exception {
		sceneControllerListLock.writeLock().lock();
		try {
			InputStream is = getDownloadedFileDataSource(stage, businessFileName, dataSource);
			if (is == null) {
				return null;
			}
			return dBuilder.parse(is);
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}
	

	/**
	 * Same locking as the overload by file name. It returns null when no stream could be obtained.
	 */
	protected Document getDownloadedFileDocument(Stage stage, File file, String dataSource) throws Exception {
		sceneControllerListLock.writeLock().lock();
		try {
			InputStream is = getDownloadedFileDataSource(stage, file, dataSource);
			if (is == null) {
				return null;
			}
			return dBuilder.parse(is);
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}

	/**
	 * Reads the "businessMasterFile.xml" data source. Returns null when the file is null, missing,
	 * or gives no document.
	 */
	public ZalrotroTrnXBRL getBusinessMasterFileXBRLFromFile(Stage stage, File file) throws Exception {
		if (file != null && file.exists()) {
			Document bmfdoc = getDownloadedFileDocument(stage, file, "businessMasterFile.xml");
			if (bmfdoc != null) {
				ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
				result.loadDocumentElement(bmfdoc, bmfdoc.getDocumentElement());
				return result;
			}
		}
		return null;
	}


	/**
	 * Same as the master-file reader, but uses the "businessMessage.xml" data source.
	 */
	public ZalrotroTrnXBRL getBusinessMessageXBRLFromFile(Stage stage, File file) throws Exception {
		if (file != null && file.exists()) {
			Document bmfdoc = getDownloadedFileDocument(stage, file, "businessMessage.xml");
			if (bmfdoc != null) {
				ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
				result.loadDocumentElement(bmfdoc, bmfdoc.getDocumentElement());
				return result;
			}
		}
		return null;
	}



	protected File lastDirectory = null;
	/**
	 * Falls back to the default directory until a dialog has returned a file.
	 */
	protected File getLastDirectory() {
		if (lastDirectory != null) {
			return lastDirectory;
		}
		return getDefaultDirectory();
	}
	protected void setLastDirectory(File lastDirectory) {
		this.lastDirectory = lastDirectory;
	}

	
	protected File writeOpenPdfFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the pdf file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
		fileChooser.getExtensionFilters().add(extFilter);

		// The pattern "*" lets files with any name be chosen.
		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".pdf");
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the PDF file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			// Remembers the chosen file's folder, so the next dialog opens there.
			setLastDirectory(result.getParentFile());
		}
		return result;
	}
	
	
	protected File writeOpenCsvFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".csv");
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File writeOpenOtherFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}






	public File readOpenOtherFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}

		//Show open file dialog
		fileChooser.setTitle("Set the name and location for the file to open");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File readOpenImportFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter4 = new FileChooser.ExtensionFilter("Known file types (.xbrlgl, .fas, .xml)", "*.xbrlgl", "*.fas", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter4);
		
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XBRLGL files (*.xbrlgl)", "*.xbrlgl");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter3 = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
		fileChooser.getExtensionFilters().add(extFilter3);

		FileChooser.ExtensionFilter extFilter5 = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter5);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		//Show open file dialog
		fileChooser.setTitle("Open your file to import data from");

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}
		
		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}

		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}


	protected File readOpenCsvFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".csv");
		}

		//Show open file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to read from");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File selectDirectory(Stage stage) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot select directory");
		}
		DirectoryChooser dirChooser = new DirectoryChooser();
		dirChooser.setTitle("Select a directory");
		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			dirChooser.setInitialDirectory(directory);
		}
		File result = dirChooser.showDialog(stage);
		if (result != null) {
			// The parent of the chosen directory is stored, so the next dialog opens one level
			// above it.
			setLastDirectory(result.getParentFile());
		}
		return result;
	}
	
	

	/**
	 * Scan states. scan_status starts at SCAN_NOT_STARTED.
	 */
	protected static int SCAN_NOT_STARTED = 0;
	protected static int SCAN_IN_PROGRESS = 1;
	protected static int SCAN_FAILED = 2;
	protected static int SCAN_COMPLETE = 3;
	protected int scan_status = SCAN_NOT_STARTED;

	/**
	 * These maps are keyed by file name.
	 */
	protected HashMap<String, String> fileMinSupportTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinAccountantTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinReviewerTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinUserTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMaxMessageTime = new HashMap<String, String>();

	/**
	 * These maps are keyed by business identifier. businessIdentifierFile holds every file name
	 * seen for that identifier.
	 * Business identifier to the names of all downloaded files for that business.
	 * Maps a business identifier to its download file names. A missing identifier counts as zero
	 * files.
	 */
	protected HashMap<String, Set<String>> businessIdentifierFile = new HashMap<String, Set<String>>();
	/**
	 * Business identifier to its main file, whose details fill the index entry.
	 */
	protected HashMap<String, String> businessIdentifierMaxFile = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierLegalName = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierTradingName = new HashMap<String, String>();
	protected HashMap<String, String> businessABN = new HashMap<String, String>();
	protected HashMap<String, String> businessLedgerEndDate = new HashMap<String, String>();


	/**
	 * Throws instead of returning null when no key is unlocked.
	 */
	public PublicKey getPublicKey() throws Exception {
		if (zalrotroFASKey != null) {
			PublicKey pk = zalrotroFASKey.getPublicKey();
			return pk;
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	
	/**
	 * Throws when no key is unlocked, as getPublicKey does.
	 */
	public byte[] decryptBytes(byte[] bytes) throws Exception {
		if (zalrotroFASKey != null) {
			return zalrotroFASKey.decryptBytes(bytes);
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	/**
	 * The index is cached after the first success, so later calls skip all checks. An identity
	 * file holding a key and an unlocked key are both needed. When "index.fas" does not exist yet,
	 * it is created with a certificate list holding our public key in PEM form.
	 */
	public ZalrotroFile getIndexFile() throws Exception {
		if (indexZalrotroFile != null) {
			return indexZalrotroFile;
		}
		if (myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
			if (zalrotroFASKey == null) {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
			File indexFile = getDownloadedFile("index.fas");
			if (indexFile == null) {
				throw new Exception("Index not found and cannot be created. Manually open files through F -> Open");
			}
			ZalrotroFile gf = new ZalrotroFile(getUsersName());
			if (indexFile.exists()) {
				gf.writeOpenFile(indexFile, null, false);
			} else {
				byte[] publicPem = getPublicKeyPEM();
				gf.createFile(indexFile, null, false);
				gf.createZalrotroCertificateList(publicPem);
			}
			// Same key unwrapping as for downloaded files. Without it the index could not be
			// decrypted.
			if (!gf.hasKey()) {
				PublicKey pk = zalrotroFASKey.getPublicKey();
				String base64EncKey = gf.getBase64EncryptedKey(pk);
				if (base64EncKey == null) {
					throw new Exception("Error, you do not have access to this file, "+gf.getZalrotroFileAbsolutePath());
				}
				byte[] encKey = Base64.getDecoder().decode(base64EncKey);
				byte[] key = zalrotroFASKey.decryptBytes(encKey);
				gf.setKey(key);
			}
			indexZalrotroFile = gf;
			return gf;
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	/**
	 * Records one downloaded file, other than "index.fas", under the business identifier from its
	 * master file. Files without an identifier are skipped. Errors are printed, not thrown, so one
	 * unreadable file does not stop a scan of many.
	 */
	protected void scanDownloadFileNoBuild(Stage stage, File f) {
		if (f != null) {
			if (f.isFile()) {
				if (f.exists()) {
					if (isDownloadedFile(f)) {
						String name = f.getName();
						if (!name.equalsIgnoreCase("index.fas")) {
							try {
								ZalrotroTrnXBRL x = getBusinessMasterFileXBRLFromFile(stage, f);
								if (x != null) {
									Business xb = x.getBusiness();
									if (xb != null) {
										String bi = xb.getBusinessIdentifier();
										if (bi != null && !bi.isEmpty()) {
											
											Set<String> fns = businessIdentifierFile.get(bi);
											if (fns == null) {
												fns = new HashSet<String>();
												businessIdentifierFile.put(bi, fns);
											}
											// The set ignores a file name that is already present,
											// so scanning the same file twice adds nothing.
											fns.add(name);

											// The first file seen for an identifier becomes its
											// max file. Only that file's names, ABN and ledger end
											// date are stored, so later files do not overwrite
											// them.
											String maxfile = businessIdentifierMaxFile.get(bi);
											if (maxfile == null || maxfile.isEmpty()) {
												businessIdentifierMaxFile.put(bi, name);
												maxfile = name;
											}

											if (maxfile.equals(name)) {
												businessIdentifierLegalName.put(bi, xb.getBusinessLegalName());
												businessIdentifierTradingName.put(bi, xb.getBusinessTradingName());
												businessABN.put(bi, xb.getBusinessABN());
												businessLedgerEndDate.put(bi, xb.getLedgerEndDate());
											}

											Business mxb = null;
											// A failure reading the message data source is caught
											// separately, so the master-file details already
											// stored above are kept.
											try {
												ZalrotroTrnXBRL mx = getBusinessMessageXBRLFromFile(stage, f);
												if (mx != null) {
													mxb = mx.getBusiness();
													setFileMaxMins(name, mxb);
												}
											} catch (Exception ee) {
												ee.printStackTrace();
											}

											Set<String> biFiles = businessIdentifierFile.get(bi);
											if (biFiles == null) {
												biFiles = new HashSet<>();
											}
											biFiles.add(name);


										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

    /**
     * Records which files belong to each business and the per-file message times, without writing
     * the index. Any exception is swallowed, so a file that fails to read is skipped and a batch
     * scan goes on.
     */
    protected void scanDownloadFileNoBuild(ZalrotroAPI zalrotroAPI) {
        if (zalrotroAPI == null) return;
        try {
            File f = zalrotroAPI.getFile();
            if (f == null || !f.isFile() || !f.exists()) return;
            if (!isDownloadedFile(f)) return;
            String name = f.getName();
            // The index file is skipped by name, compared ignoring case.
            if (name.equalsIgnoreCase("index.fas")) return;

            ZalrotroTrnXBRL x = zalrotroAPI.getZalrotroTrnXBRLBusiness();
            if (x == null) return;
            Business xb = x.getBusiness();
            if (xb == null) return;
            String bi = xb.getBusinessIdentifier();
            if (bi == null || bi.isEmpty()) return;
            Set<String> fns = businessIdentifierFile.get(bi);
            if (fns == null) {
                fns = new HashSet<String>();
                businessIdentifierFile.put(bi, fns);
            }

            fns.add(name);
            // the first file seen for a business becomes its main file unless one is already chosen
            String maxfile = businessIdentifierMaxFile.get(bi);
            if (maxfile == null || maxfile.isEmpty()) {
                businessIdentifierMaxFile.put(bi, name);
                maxfile = name;
            }
            // Names, ABN and ledger end date are taken only from the business's main file, so
            // other files for the same identifier never overwrite them.
            if (maxfile.equals(name)) {
                businessIdentifierLegalName.put(bi, xb.getBusinessLegalName());
                businessIdentifierTradingName.put(bi, xb.getBusinessTradingName());
                businessABN.put(bi, xb.getBusinessABN());
                businessLedgerEndDate.put(bi, xb.getLedgerEndDate());
            }

            Business mxb = null;
            // A failure reading messages only loses the times for this file; the business and file
            // name are already recorded above.
            try {
                ZalrotroTrnXBRL mx = zalrotroAPI.getZalrotroTrnXBRLMessage();
                if (mx != null) {
                    mxb = mx.getBusiness();
                    setFileMaxMins(name, mxb);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            Set<String> biFiles = businessIdentifierFile.get(bi);
            if (biFiles == null) { biFiles = new HashSet<String>();}
            biFiles.add(name);

        } catch (Exception e) {

        }
    }

    /**
     * Makes the given file the main file for the business, rescans it so its names and dates
     * become the indexed ones, then rewrites the index.
     */
    protected void setIndexMaxFile(Stage stage, String businessIdentifier, String fileName) throws Exception {
        File f = getDownloadedFile(fileName);
        if (f == null || !f.isFile() || !f.exists()) return;
        if (!isDownloadedFile(f)) return;
        businessIdentifierMaxFile.put(businessIdentifier, fileName);
        scanDownloadFileNoBuild(stage, f);
        buildIndexAndSave();
    }

    protected void scanDownloadFile(Stage stage, File f) throws Exception {
        if (f == null || !f.isFile() || !f.exists()) return;
        if (!isDownloadedFile(f)) return;
        scanDownloadFileNoBuild(stage, f);
        buildIndexAndSave();
    }

    protected void scanDownloadFile(ZalrotroAPI zalrotroAPI) throws Exception {
        File f = zalrotroAPI.getFile();
        if (f == null || !f.isFile() || !f.exists()) return;
        if (!isDownloadedFile(f)) return;
        scanDownloadFileNoBuild(zalrotroAPI);
        buildIndexAndSave();
    }


    /**
     * Returns null without writing the index when exit is requested partway through.
     */
    protected ArrayList<Business> scanDownloads(Stage stage, File[] files) throws Exception {
        for (File f : files) {
            if (exittheapp) return null;
            if (f == null || !f.isFile() || !f.exists()) continue;
            if (!isDownloadedFile(f)) continue;
            scanDownloadFileNoBuild(stage, f);
        }

        return buildIndexAndSave();
    }

    /**
     * Writes one index entry per business for its main file, carrying the names, ABN and ledger
     * end date, plus a bare entry, with only identifier and file name, for each other file. Each
     * entry gets one message per role holding that file's earliest time for the role, then a
     * "closed" message with its latest time.
     */
    protected ArrayList<Business> buildIndexAndSave() throws Exception {
        ArrayList<Business> maxbs = new ArrayList<Business>();

        ZalrotroTrnXBRL downloadsIndex = new ZalrotroTrnXBRL();
        for (String bid : businessIdentifierFile.keySet()) {
            String maxf = businessIdentifierMaxFile.get(bid);
            // Fallback when no main file was chosen: takes whichever name the HashSet yields
            // first, which is not a defined order, and stores it so later builds keep the same
            // choice.
            if (maxf == null) {
                Set<String> maxfs = businessIdentifierFile.get(bid);
                if (maxfs != null) {
                    for (String im : maxfs) {
                        maxf = im;
                        businessIdentifierMaxFile.put(bid, maxf);
                        break;
                    }
                }
            }
            if (maxf != null && !maxf.isEmpty()) {
                Business maxb = downloadsIndex.addBusiness();
                BusinessMasterFile maxbmf = maxb.getOrAddBusinessMasterFile();
                maxbmf.setBusinessIdentifier(bid);
                maxbmf.setBusinessLegalName(businessIdentifierLegalName.get(bid));
                maxbmf.setBusinessTradingName(businessIdentifierTradingName.get(bid));
                maxbmf.setBusinessABN(businessABN.get(bid));
                maxbmf.setLedgerEndDateStr(businessLedgerEndDate.get(bid));
                maxb.setBusinessFileName(maxf);
                maxb.setVersion("3.0.67");

                maxbs.add(maxb);
                Set<String> fns = businessIdentifierFile.get(bid);
                for (String fn : fns) {
                    // The main file's messages attach to the master entry itself rather than to a
                    // second entry.
                    Business thisb = maxb;
                    if (!fn.equals(maxf)) {
                        Business b = downloadsIndex.addBusiness();
                        BusinessMasterFile bmf = b.getOrAddBusinessMasterFile();
                        bmf.setBusinessIdentifier(bid);
                        b.setBusinessFileName(fn);
                        thisb = b;
                    }
                    BusinessMessage bm;
                    // The latest time is cleared whenever a role's earliest time equals it, so it
                    // is written only once. With one accountant message at "10:00", the min and
                    // max are both "10:00" and no "closed" message is added.
                    String maxtime = fileMaxMessageTime.get(fn);
                    String time = fileMinAccountantTime.get(fn);
                    if (time != null && !time.isEmpty()) {
                        bm = thisb.addBlankBusinessMessage();
                        bm.setBusinessMessageIdentifier("accountant");
                        bm.setMessageStatus("accountant");
                        bm.setBusinessMessageTime(time);
                        if (maxtime != null && maxtime.equals(time)) {
                            maxtime = null;
                        }
                    }
                    time = fileMinUserTime.get(fn);
                    if (time != null && !time.isEmpty()) {
                        bm = thisb.addBlankBusinessMessage();
                        bm.setBusinessMessageIdentifier("client");
                        bm.setMessageStatus("client");
                        bm.setBusinessMessageTime(time);
                        if (maxtime != null && maxtime.equals(time)) {
                            maxtime = null;
                        }
                    }
                    time = fileMinSupportTime.get(fn);
                    if (time != null && !time.isEmpty()) {
                        bm = thisb.addBlankBusinessMessage();
                        bm.setBusinessMessageIdentifier("support");
                        bm.setMessageStatus("support");
                        bm.setBusinessMessageTime(time);
                        if (maxtime != null && maxtime.equals(time)) {
                            maxtime = null;
                        }
                    }
                    time = fileMinReviewerTime.get(fn);
                    if (time != null && !time.isEmpty()) {
                        bm = thisb.addBlankBusinessMessage();
                        bm.setBusinessMessageIdentifier("reviewer");
                        bm.setMessageStatus("reviewer");
                        bm.setBusinessMessageTime(time);
                        if (maxtime != null && maxtime.equals(time)) {
                            maxtime = null;
                        }
                    }

                    // the latest message time is recorded as "closed" unless it is already one of the minimums
                    if (maxtime != null && !maxtime.isEmpty()) {
                        bm = thisb.addBlankBusinessMessage();
                        bm.setBusinessMessageIdentifier("closed");
                        bm.setMessageStatus("closed");
                        bm.setBusinessMessageTime(maxtime);
                    }
                }
            }
        }

        writeIndex(downloadsIndex);

        return maxbs;
    }

    private Lock lockScanDownloads = new ReentrantLock();

    /**
     * Full scan: clears the per-file and per-business maps, then scans every file in the downloads
     * directory. The main file choices are kept, so a file picked earlier stays the main file.
     */
    public ArrayList<Business> scanDownloads(Stage stage) throws Exception {

        boolean scansuccess = false;
        boolean scanstarted = false;
        try {
            // The lock only guards the status check and set; the scan itself runs unlocked, and a
            // second caller is turned away by the status instead.
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
                scanstarted = true;
            } finally {
                lockScanDownloads.unlock();
            }

            fileMinSupportTime = new HashMap<String, String>();
            fileMinAccountantTime = new HashMap<String, String>();
            fileMinReviewerTime = new HashMap<String, String>();
            fileMinUserTime = new HashMap<String, String>();
            fileMaxMessageTime = new HashMap<String, String>();
            businessABN = new HashMap<String, String>();
            businessLedgerEndDate = new HashMap<String, String>();
            businessIdentifierFile = new HashMap<String, Set<String>>();
            businessIdentifierLegalName = new HashMap<String, String>();
            businessIdentifierTradingName = new HashMap<String, String>();

            ArrayList<Business> result = null;
            try {
                File dir = locateDownloadsDirectory();
                // A missing or empty downloads directory returns null and leaves the status as
                // failed.
                if (dir != null) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        result = scanDownloads(stage, files);
                        scansuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                scansuccess = false;
            }
            return result;
        } finally {
            lockScanDownloads.lock();
            if (!scanstarted) {
                // the scan already running keeps its status
            } else if (scansuccess) {
                scan_status = SCAN_COMPLETE;
            } else {
                scan_status = SCAN_FAILED;
            }
            lockScanDownloads.unlock();
        }
    }

    protected Set<String> rescanFiles = new HashSet<String>();

    public void addDownloadFileToRescan(String filename) {
        if (filename != null && !filename.isEmpty()) {
            rescanFiles.add(filename);
        }

    }

    /**
     * Swaps in a fresh set, so names added after this call wait for the next rescan.
     */
    public Set<String> getAndClearDownloadFilesToRescan() {
        Set<String> result = rescanFiles;
        rescanFiles = new HashSet<String>();
        return result;
    }

    /**
     * Scans only the files queued with addDownloadFileToRescan, adding to the existing maps. An
     * empty queue still counts as success.
     */
    public ArrayList<Business> rescanDownloads(Stage stage) throws Exception {

        boolean scansuccess = false;
        boolean scanstarted = false;
        try {
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
                scanstarted = true;
            } finally {
                lockScanDownloads.unlock();
            }

            ArrayList<Business> result = null;
            Set<String> rescanFileNames = getAndClearDownloadFilesToRescan();
            if (rescanFileNames != null && !rescanFileNames.isEmpty()) {
                File[] newfiles = new File[rescanFileNames.size()];
                int i = 0;
                for (String fn : rescanFileNames) {
                    // Returning here on exit leaves the status as failed.
                    if (exittheapp) return null;
                    newfiles[i] = getDownloadedFile(fn);
                    i++;
                }
                result = scanDownloads(stage, newfiles);
            }
            scansuccess = true;
            return result;
        } finally {
            lockScanDownloads.lock();
            if (!scanstarted) {
                // the scan already running keeps its status
            } else if (scansuccess) {
                scan_status = SCAN_COMPLETE;
            } else {
                scan_status = SCAN_FAILED;
            }
            lockScanDownloads.unlock();

        }
    }


    /**
     * Scans every file again without clearing earlier results, so data for files no longer present
     * stays. Unlike scanDownloads, errors are thrown to the caller; success needs only an existing
     * directory, even an empty one.
     */
    public ArrayList<Business> rescanAllDownloads(Stage stage) throws Exception {
        boolean scansuccess = false;
        boolean scanstarted = false;
        try {
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
                scanstarted = true;
            } finally {
                lockScanDownloads.unlock();
            }
            ArrayList<Business> result = null;
            File dir = locateDownloadsDirectory();
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    result = scanDownloads(stage, files);
                }
                scansuccess = true;
            }
            return result;
        } finally {
            lockScanDownloads.lock();
            if (!scanstarted) {
                // the scan already running keeps its status
            } else if (scansuccess) {
                scan_status = SCAN_COMPLETE;
            } else {
                scan_status = SCAN_FAILED;
            }
            lockScanDownloads.unlock();
        }
    }

    /**
     * Saves the index and refreshes every scene controller under the read lock of the controller
     * list. If saving throws, indexXBRL is unchanged and no controller is refreshed.
     */
    protected void writeIndex(ZalrotroTrnXBRL newIndexXBRL) {
        sceneControllerListLock.readLock().lock();
        try {
            if (newIndexXBRL != null && indexZalrotroFile != null) {
                Document doc = dBuilder.newDocument();
                newIndexXBRL.appendToElement(doc);
                indexZalrotroFile.saveAndEncryptDoc("businessMasterFile.xml", doc);
                // Replaced only after the save succeeds, so the in-memory index matches what was
                // written.
                indexXBRL = newIndexXBRL;
            }
            // Controllers are refreshed even when nothing was saved because the index or the index
            // file is null.
            for (SceneController sceneController : sceneControllerList) {
                sceneController.updateBusinessListController();
                sceneController.updateBusinessMessageListController();
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            sceneControllerListLock.readLock().unlock();
        }
    }

    protected void setFileMaxMins(String fileName, Business business) {
        // Falls back to the file name carried by the business; if both are empty, nothing is
        // recorded.
        if (fileName == null || fileName.isEmpty()) {
            fileName = business.getBusinessFileName();
        }
        if (fileName != null && !fileName.isEmpty()) {
            String minSupportTime = null;
            String minAccountantTime = null;
            String minReviewerTime = null;
            String minUserTime = null;
            String maxMessageTime = null;
            // The latest time counts every message that has a time, whatever its status; the
            // earliest times count only the four known statuses, with "user" and "client" both
            // treated as client.
            for (int i = 0; i < business.getBusinessMessageCount(); i++) {
                BusinessMessage bm = business.getBusinessMessage(i);
                String time = bm.getBusinessMessageTime();
                if (time != null && !time.isEmpty()) {
                    // Times are compared as strings, so ordering is only chronological when all
                    // times share one fixed-width format. "09:00" sorts before "10:00", but "9:00"
                    // would sort after it.
                    if (maxMessageTime == null || time.compareTo(maxMessageTime) > 0) {
                        maxMessageTime = time;
                    }

                    String status = bm.getMessageStatus();
                    if (status != null) {
                        if (status.equals("user") || status.equals("client")) {
                            if (minUserTime == null || time.compareTo(minUserTime) < 0) {
                                minUserTime = time;
                            }
                        }
                        if (status.equals("support")) {
                            if (minSupportTime == null || time.compareTo(minSupportTime) < 0) {
                                minSupportTime = time;
                            }
                        }
                        if (status.equals("accountant")) {
                            if (minAccountantTime == null || time.compareTo(minAccountantTime) < 0) {
                                minAccountantTime = time;
                            }
                        }
                        if (status.equals("reviewer")) {
                            if (minReviewerTime == null || time.compareTo(minReviewerTime) < 0) {
                                minReviewerTime = time;
                            }
                        }
                    }
                }
            }
            // A role with no messages stores null, which replaces any time recorded for this file
            // by an earlier call.
            fileMaxMessageTime.put(fileName, maxMessageTime);
            fileMinSupportTime.put(fileName, minSupportTime);
            fileMinAccountantTime.put(fileName, minAccountantTime);
            fileMinReviewerTime.put(fileName, minReviewerTime);
            fileMinUserTime.put(fileName, minUserTime);
        }
    }


    /**
     * Merges message times from one business into another. An existing role entry only moves
     * earlier, and an existing "closed" entry only moves later, so repeated merges never lose the
     * extreme values.
     */
    protected void copyBusinessMessageMaxMins(Business from, Business to) throws Exception {
        if (from == null || to == null) return;
        String minSupportTime = null;
        String minAccountantTime = null;
        String minReviewerTime = null;
        String minUserTime = null;
        String maxMessageTime = null;

        for (int i = 0; i < from.getBusinessMessageCount(); i++) {
            BusinessMessage bm = from.getBusinessMessage(i);
            String time = bm.getBusinessMessageTime();
            if (time != null && !time.isEmpty()) {
                if (maxMessageTime == null || time.compareTo(maxMessageTime) > 0) {
                    maxMessageTime = time;
                }
                String status = bm.getMessageStatus();
                if (status != null) {
                    if (status.equals("user") || status.equals("client")) {
                        if (minUserTime == null || time.compareTo(minUserTime) < 0) {
                            minUserTime = time;
                        }
                    }
                    if (status.equals("support")) {
                        if (minSupportTime == null || time.compareTo(minSupportTime) < 0) {
                            minSupportTime = time;
                        }
                    }
                    if (status.equals("accountant")) {
                        if (minAccountantTime == null || time.compareTo(minAccountantTime) < 0) {
                            minAccountantTime = time;
                        }
                    }
                    if (status.equals("reviewer")) {
                        if (minReviewerTime == null || time.compareTo(minReviewerTime) < 0) {
                            minReviewerTime = time;
                        }
                    }
                }
            }
        }
        if (minUserTime != null && !minUserTime.isEmpty()) {
            BusinessMessage message = to.getBusinessMessage("client");
            if (message == null) {
                message = to.addBlankBusinessMessage();
                message.setBusinessMessageIdentifier("client");
                message.setBusinessMessageTime(minUserTime);
                message.setMessageStatus("client");
                if (maxMessageTime != null && maxMessageTime.equals(minUserTime)) {
                    maxMessageTime = null;
                }
            } else {
                // If the existing entry is already earlier, it is left alone and the latest time
                // is not cleared, even when it equals this minimum.
                String messageTime = message.getBusinessMessageTime();
                if (messageTime == null || messageTime.compareTo(minUserTime) > 0) {
                    message.setBusinessMessageTime(minUserTime);
                    if (maxMessageTime != null && maxMessageTime.equals(minUserTime)) {
                        maxMessageTime = null;
                    }
                }
            }
        }
        if (minSupportTime != null && !minSupportTime.isEmpty()) {
            BusinessMessage message = to.getBusinessMessage("support");
            if (message == null) {
                message = to.addBlankBusinessMessage();
                message.setBusinessMessageIdentifier("support");
                message.setBusinessMessageTime(minSupportTime);
                message.setMessageStatus("support");
                if (maxMessageTime != null && maxMessageTime.equals(minSupportTime)) {
                    maxMessageTime = null;
                }
            } else {
                String messageTime = message.getBusinessMessageTime();
                if (messageTime == null || messageTime.compareTo(minSupportTime) > 0) {
                    message.setBusinessMessageTime(minSupportTime);
                    if (maxMessageTime != null && maxMessageTime.equals(minSupportTime)) {
                        maxMessageTime = null;
                    }
                }
            }
        }
        if (minAccountantTime != null && !minAccountantTime.isEmpty()) {
            BusinessMessage message = to.getBusinessMessage("accountant");
            if (message == null) {
                message = to.addBlankBusinessMessage();
                message.setBusinessMessageIdentifier("accountant");
                message.setBusinessMessageTime(minAccountantTime);
                message.setMessageStatus("accountant");
                if (maxMessageTime != null && maxMessageTime.equals(minAccountantTime)) {
                    maxMessageTime = null;
                }
            } else {
                String messageTime = message.getBusinessMessageTime();
                if (messageTime == null || messageTime.compareTo(minAccountantTime) > 0) {
                    message.setBusinessMessageTime(minAccountantTime);
                    if (maxMessageTime != null && maxMessageTime.equals(minAccountantTime)) {
                        maxMessageTime = null;
                    }
                }
            }
        }
        if (minReviewerTime != null && !minReviewerTime.isEmpty()) {
            BusinessMessage message = to.getBusinessMessage("reviewer");
            if (message == null) {
                message = to.addBlankBusinessMessage();
                message.setBusinessMessageIdentifier("reviewer");
                message.setBusinessMessageTime(minReviewerTime);
                message.setMessageStatus("reviewer");
                if (maxMessageTime != null && maxMessageTime.equals(minReviewerTime)) {
                    maxMessageTime = null;
                }
            } else {
                String messageTime = message.getBusinessMessageTime();
                if (messageTime == null || messageTime.compareTo(minReviewerTime) > 0) {
                    message.setBusinessMessageTime(minReviewerTime);
                    if (maxMessageTime != null && maxMessageTime.equals(minReviewerTime)) {
                        maxMessageTime = null;
                    }
                }
            }
        }

        if (maxMessageTime != null && !maxMessageTime.isEmpty()) {
            BusinessMessage message = to.getBusinessMessage("closed");
            if (message == null) {
                message = to.addBlankBusinessMessage();
                message.setBusinessMessageIdentifier("closed");
                message.setBusinessMessageTime(maxMessageTime);
                message.setMessageStatus("closed");
            } else {
                String messageTime = message.getBusinessMessageTime();
                if (messageTime == null || messageTime.compareTo(maxMessageTime) < 0) {
                    message.setBusinessMessageTime(maxMessageTime);
                }
            }
        }
    }

	/**
	 * Builds a summary with one Business per non-empty identifier. The first index entry for an
	 * identifier supplies its file name and details, and every later entry only adds its message
	 * times. Returns an empty result, never null, when there is no index or it has no businesses.
	 */
	public ZalrotroTrnXBRL getIndexBusinessMasterFileSummary(Stage stage) throws Exception {
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		ZalrotroTrnXBRL index = getIndexBusinessMasterFile(stage);
		if (index == null) {
			return result;
		}

		ArrayList<Business> indexBS = index.getBusinessArrayList();
		if (indexBS == null || indexBS.isEmpty()) {
			return result;
		}

		HashMap<String, Business> hashBS = new HashMap<String, Business>();
		for (Business b : indexBS) {
			String bi = b.getBusinessIdentifier();
			if (bi != null && !bi.isEmpty()) {
				Business hashB = hashBS.get(bi);
				if (hashB == null) {
					hashB = result.addBusiness();
					hashBS.put(bi, hashB);

					BusinessMasterFile hashBMF = hashB.getOrAddBusinessMasterFile();

					hashB.setBusinessFileName(b.getBusinessFileName());
					hashBMF.setBusinessIdentifier(b.getBusinessIdentifier());
					hashBMF.setBusinessABN(b.getBusinessABN());
					hashBMF.setLedgerEndDateStr(b.getLedgerEndDate());

					hashBMF.setBusinessLegalName(b.getBusinessLegalName());
					hashBMF.setBusinessTradingName(b.getBusinessTradingName());
				}
				// Runs for every entry, including the first, so each identifier's times cover all
				// of its files.
				copyBusinessMessageMaxMins(b, hashB);
			}
		}
		return result;
	}

	/**
	 * Loads the index only once and caches it in indexXBRL. If businessMasterFile.xml cannot be
	 * decrypted, the empty object is still cached, so later calls do not retry.
	 */
	public ZalrotroTrnXBRL getIndexBusinessMasterFile(Stage stage) throws Exception {
		if (indexXBRL == null) {
			ZalrotroFile indexFile = getIndexFile();
			if (indexFile == null) {
				return null;
			}

			// Assigned before loading, so a call made during the rescan below sees this object
			// rather than starting a second load.
			indexXBRL = new ZalrotroTrnXBRL();
			Document doc = indexFile.getDocumentDecrypt("businessMasterFile.xml");
			if (doc != null) {
				indexXBRL.loadDocumentElement(doc, doc.getDocumentElement());
			}

			// These maps are rebuilt on each load, so entries from an earlier index do not remain.
			businessIdentifierMaxFile = new HashMap<String, String>();

			fileMinSupportTime = new HashMap<String, String>();
			fileMinAccountantTime = new HashMap<String, String>();
			fileMinReviewerTime = new HashMap<String, String>();
			fileMinUserTime = new HashMap<String, String>();
			fileMaxMessageTime = new HashMap<String, String>();

			businessIdentifierFile = new HashMap<String, Set<String>>();

			businessIdentifierLegalName = new HashMap<String, String>();
			businessIdentifierTradingName = new HashMap<String, String>();

			Set<String> allIndexFiles = new HashSet<String>();

			ArrayList<Business> index_business_array_list = indexXBRL.getBusinessArrayList();
			if (index_business_array_list != null) {
				for (Business ab : index_business_array_list) {
					String bi = ab.getBusinessIdentifier();
					String abFileName = ab.getBusinessFileName();
					// Entries without a file name are left out of every map and of allIndexFiles.
					if (abFileName == null || abFileName.isEmpty()) {
						continue;
					}
					allIndexFiles.add(abFileName);

					Set<String> fns = businessIdentifierFile.get(bi);
					if (fns == null) {
						fns = new HashSet<String>();
						businessIdentifierFile.put(bi, fns);
					}
					fns.add(abFileName);

					// The first entry seen for an identifier fixes its max file, names, ABN and
					// ledger end date. Later entries only add to the file set and to the per-file
					// times.
					String fn = businessIdentifierMaxFile.get(bi);
					if (fn == null || fn.isEmpty()) {
						fn = ab.getBusinessFileName();
						businessIdentifierMaxFile.put(bi, fn);
						businessIdentifierLegalName.put(bi, ab.getBusinessLegalName());
						businessIdentifierTradingName.put(bi, ab.getBusinessTradingName());

						businessABN.put(bi, ab.getBusinessABN());
						businessLedgerEndDate.put(bi, ab.getLedgerEndDate());
					}
					setFileMaxMins(abFileName, ab);
				}
			}

			// Files in the downloads directory that are not in the index are queued for rescan.
			// index.fas itself is skipped.
			File dir = locateDownloadsDirectory();
			if (dir != null) {
				File files[] = dir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						String fn = file.getName();
						if (fn == null || fn.equals("index.fas") || allIndexFiles.contains(fn)) {
							continue;
						}
						addDownloadFileToRescan(file.getName());
					}
				}
				// Runs whenever the directory exists, even if nothing was queued above.
				rescanDownloads(stage);
			}
		}

		return indexXBRL;
	}

	/**
	 * Returns the messages of zalrotroAPI's own file, plus one Business for each other file in the
	 * index with the same identifier. Every message is tagged with the file it came from.
	 */
	public ZalrotroTrnXBRL getBusinessMessages(Stage stage, ZalrotroAPI zalrotroAPI) throws Exception {
		ZalrotroTrnXBRL result = zalrotroAPI.getZalrotroTrnXBRLMessage();
		if (result == null) {
			result = new ZalrotroTrnXBRL();
		}

		String filename = zalrotroAPI.getFileName();
		if (filename == null || filename.isEmpty()) {
			return result;
		}
		Business rb = result.getBusiness();
		if (rb == null) {
			// Covers a message object that had no Business, so the source tagging below has
			// something to work on.
			result.initBusiness();
			rb = result.getBusiness();
		}
		if (rb == null) {
			throw new Exception("Error, unable to create message list");
		}
		ArrayList<BusinessMessage> rbms = rb.getBusinessMessageArrayList();
		if (rbms != null) {
			for (BusinessMessage rbm : rbms) {
				rbm.setSourceBusinessFileName(filename);
			}
		}

		String businessIdentifier = zalrotroAPI.getBusinessIdentifier();
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			System.err.println("Error, business identifier not set");
			return result;
		}

		ZalrotroTrnXBRL index = getIndexBusinessMasterFile(stage);
		ArrayList<Business> bs = null;
		if (index != null) {
			bs = index.getBusinessArrayList();
		}
		if (bs == null) {
			return result;
		}
		for (Business b : bs) {
			String bi = b.getBusinessIdentifier();
			if (bi == null || !bi.equals(businessIdentifier)) {
				continue;
			}

			String bfn = b.getBusinessFileName();
			if (bfn == null || bfn.equals(filename)) {
				continue;
			}

			// A file without businessMessage.xml still gets a placeholder message. It uses the
			// index update time and a fresh UUID, so the file shows up in the list.
			Document messageDoc = getDownloadedFileDocument(stage, bfn, "businessMessage.xml");
			if (messageDoc == null) {
				Business nb = result.addBusiness();

				BusinessMessage bm = nb.addBlankBusinessMessage();
				bm.setSourceBusinessFileName(bfn);
				nb.setBusinessFileName(bfn);

				bm.setMessageText("No message, just a link to the business file");
				bm.setBusinessMessageTime(b.getUpdateTime());
				bm.assignUUIDToBusinessMessageIdentifier();

				continue;
			}

			ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
			mx.loadDocumentElement(messageDoc, messageDoc.getDocumentElement());
			Business mb = mx.getBusiness();
			if (mb == null) {
				continue;
			}

			ArrayList<BusinessMessage> bms = mb.getBusinessMessageArrayList();
			if (bms == null) {
				continue;
			}
			for (BusinessMessage bm : bms) {
				bm.setSourceBusinessFileName(bfn);
			}

			// The messages are written into a new document and loaded into a new Business added to
			// result.
			Document doc = dBuilder.newDocument();
			mb.appendToElement(doc);
			Business nb = result.addBusiness();
			nb.loadDocumentElement(doc, doc.getDocumentElement());
			nb.setBusinessFileName(bfn);
		}
		return result;
	}

	/**
	 * Asks the server for its list of files, then appends index entries whose file names the
	 * server did not return. Those files therefore stay listed.
	 */
	protected ZalrotroTrnXBRL getBusinessFilesList(ZalrotroTrnXBRL existingIndex) throws Exception {
		// First, get a list of all the files from the server
		Set<String> result = new HashSet<String>();

		MessageDetails md = new MessageDetails();
		md.setService("http://www.accounts-vendor.example/soap/business_files");
		md.setAction("List");
		ZalrotroTrnXBRL resultXBRL = sendDocumentToFASGetXBRL(md);

		if (existingIndex != null) {
			ArrayList<Business> bs = existingIndex.getBusinessArrayList();
			if (bs != null) {
				for (Business b : bs) {
					String bfn = b.getBusinessFileName();
					if (bfn == null || bfn.isEmpty()) {
						continue;
					}

					Business nb = resultXBRL.getBusinessByFileName(bfn);
					if (nb == null) {
						Document doc = dBuilder.newDocument();
						b.appendToElement(doc);
						nb = resultXBRL.addBusiness();
						nb.loadDocumentElement(doc, doc.getDocumentElement());
					}
				}
			}
		}
		return resultXBRL;
	}

	/**
	 * Returns file names that are neither in currentIndex nor on disk. Returns null, not an empty
	 * set, when exit was requested mid-scan.
	 */
	protected Set<String> checkForNewFiles(ZalrotroTrnXBRL currentIndex, ZalrotroTrnXBRL newIndex) throws Exception {
		HashSet<String> result = new HashSet<String>();
		if (newIndex == null) {
			return result;
		}
		ArrayList<Business> bs = newIndex.getBusinessArrayList();
		if (bs == null) {
			return result;
		}
		for (Business b : bs) {
			if (exittheapp) {
				return null;
			}
			String fn = b.getBusinessFileName();
			Business ib = null;
			if (currentIndex != null) {
				ib = currentIndex.getBusinessByFileName(fn);
			}
			if (ib == null) {
				File file = getDownloadedFile(fn);
				// A file that already exists locally is not downloaded again, even if it is absent
				// from the index.
				if (file == null || file.exists()) {
					continue;
				}
				result.add(fn);
			}
		}
		return result;
	}

	public void removeLockFromZalrotroFile(File aFile) throws Exception {
		ZalrotroFile zalrotroFile = new ZalrotroFile(getUsersName());
		if (zalrotroFile == null) {
			throw new Exception("Unable to create FAS file");
		}
		zalrotroFile.removeLock(aFile);
	}

	protected void downloadFile(String businessFileName, String businessName, String businessIdentifier) throws Exception {
		MessageDetails md = new MessageDetails();
		md.setService("http://www.accounts-vendor.example/soap/business_files");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBusinessFileName(businessFileName);
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.accounts-vendor.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to download file " + businessName + " file: " + businessFileName);
		}

		try {
			response.parseResponse();
			Document doc = response.getDocumentByHref("res.xml");
			ZalrotroResult zalrotroResult = new ZalrotroResult();
			zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());

			String resultCode = null;
			if (zalrotroResult != null) {
				resultCode = zalrotroResult.getResultCode();
			}
			if (resultCode == null) {
				throw new Exception("Error, unable to get file");
			}
			// Any code other than OK aborts the download. Only license and version errors get
			// their own messages.
			if (!resultCode.equals("OK")) {
				if (resultCode.equals("ERRORLICENSE")) {
					throw new Exception("License error, " + zalrotroResult.getResultDescription());
				} else if (resultCode.equals("ERRORVERSION")) {
					throw new Exception(
							"Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounts-vendor.example to download the latest version.");
				} else if (resultCode.equals("ERROR")) {
					throw new Exception("Error, unable to get file, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				} else {
					throw new Exception("Error, unable to get file, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				}
			}

			// No attachment means the response carried no file. This returns quietly, without
			// writing anything.
			ZalrotroSBRResponse.NoCloseInputStream is = response.getInputStreamByHref("MyBusiness-download.fas");
			if (is == null) {
				return;
			}
			is.setDoClose(true);
			try {
				if (!new File(businessFileName).getName().equals(businessFileName)) {
					throw new Exception("Error, invalid file name " + businessFileName);
				}
				File outFile = getDownloadedFile(businessFileName);
				OutputStream os = new FileOutputStream(outFile);
				byte buf[] = new byte[1024];
				int readlen = 0;
				// read returns -1 at end of stream, so 0 also stops the copy.
				while ((readlen = is.read(buf)) > 0) {
					os.write(buf, 0, readlen);
				}
				os.flush();
				os.close();
				try {
					// A lock file that does not exist is not an error here.
					removeLockFromZalrotroFile(outFile);
				} catch (NoSuchFileException e) {

				}
			} finally {
				is.close();
			}
		} finally {
			response.close();
		}
	}

	private void downloadNewFilesInThread(Stage stage) throws Exception {
		// Merges the server list with the cached index, which may still be null if the index was
		// never loaded.
		ZalrotroTrnXBRL newIndex = getBusinessFilesList(indexXBRL);
		if (newIndex == null) {
			throw new Exception("Error, you need to check for new files first");
		}

		if (exittheapp) {
			return;
		}

		Set<String> newFiles = checkForNewFiles(indexXBRL, newIndex);
		if (newFiles == null || newFiles.isEmpty()) {
			// An empty result is reported as an exception, which the calling thread only logs.
			throw new Exception("No new files for download");
		}

		if (exittheapp) {
			return;
		}

		int filescount = newFiles.size();
		boolean hasnew = false;

		int count = 0;
		for (final String fn : newFiles) {
			// At most 50 files are downloaded per run
			if (count > 49) {
				throw new Exception("Download limit of " + count + " files reached. Click Download new files again to download more");
			}
			count++;
			Business ib = newIndex.getBusinessByFileName(fn);
			if (ib != null) {
				File file = getDownloadedFile(fn);
				if (file != null && !file.exists()) {
					String name = ib.getBusinessPreferredName();
					final int thiscount = count;
					try {
						downloadFile(fn, name, ib.getBusinessIdentifier());
						Platform.runLater(() -> addDownloadFileToRescan(fn));
						hasnew = true;
					} catch (Exception e) {
						// A failed file is logged and skipped, so the remaining files are still
						// attempted.
						e.printStackTrace();
					}
				}
			}
			if (exittheapp) {
				return;
			}
		}
		// A rescan happens only if at least one file was downloaded.
		if (hasnew) {
			Platform.runLater(() -> {
				try {
					rescanDownloads(stage);
				} catch (Exception e) {
					handleError(e);
				}
			});
		}
	}

	boolean download_in_progress = false;

	protected Thread downloadThread = null;

	/**
	 * Only one download runs at a time. The flag is set here and cleared on the FX thread on both
	 * success and failure, so any call made before that clear is ignored.
	 */
	protected void downloadNewFiles(Stage stage) {
		if (download_in_progress) {
			return;
		}
		download_in_progress = true;
		downloadThread = new Thread(() -> {
			try {
				downloadNewFilesInThread(stage);

				Platform.runLater(() -> {
					download_in_progress = false;
					downloadThread = null;
				});
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					download_in_progress = false;
					downloadThread = null;
				});
			}
		});
		downloadThread.start();

	}

	public void openAdditionalSceneController() throws Exception {
		openAdditionalSceneController(null, null, null);
	}

	/**
	 * Opens a new window. The arguments are checked in order: zalrotroAPI first, then filename, then
	 * businessIdentifier. With none of them, the business list opens.
	 */
	public void openAdditionalSceneController(ZalrotroAPI zalrotroAPI, String filename, String businessIdentifier) throws Exception {
		// Both the identity file key and the FAS key must be present before any window opens.
		if (myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
			throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
		}

		if (zalrotroFASKey == null) {
			throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
		}

		sceneControllerListLock.writeLock().lock();
		try {
			Stage addStage = new Stage();
			if (zalrotroAPI != null) {
				setUpStage(addStage, "BusinessMenu.fxml", zalrotroAPI, null, null);
			} else if (filename != null && !filename.isEmpty()) {
				setUpStage(addStage, "BusinessMenu.fxml", null, filename, null);
			} else if (businessIdentifier != null && !businessIdentifier.isEmpty()) {
				setUpStage(addStage, "BusinessMenu.fxml", null, null, businessIdentifier);
			} else {
				setUpStage(addStage, "BusinessList.fxml", null, null, null);
			}
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}

	// Class to hold a Pane and its Controller
	public class PaneAndController {
		private Pane pane;
		private Object controller;

		// Constructor
		public PaneAndController(Pane pane, Object controller) {
			this.pane = pane;
			this.controller = controller;
		}

		// Getter for pane
		public Pane getPane() {
			return pane;
		}

		// Getter for controller
		public Object getController() {
			return controller;
		}

		/**
		 * Returns null for any other controller type or a null controller, and callers check for
		 * that before calling loadPage.
		 */
		public ZalrotroRootController getZalrotroRootController() {
			if (controller instanceof ZalrotroRootController) {
				return (ZalrotroRootController) controller;
			}
			return null;
		}
	}

	public static String PAGENOWHERE = "Nowhere.fxml";
	public static String PAGENEWFASIDENTITY = "NewFasIdentity.fxml";
	public static String PAGELOCK = "Lock.fxml";

	public static String EMAILVERIFY = "VerifyEmail.fxml";

	public static String FASIDENTITYEDIT = "FasIdentityEdit.fxml";

	public static String VIEWPUBLICCERT = "ViewPublicCertificate.fxml";

	/**
	 * Per-window controller. It holds the window's stage, scene and currently open API, and shares
	 * open files with the other controllers through sceneControllerList.
	 * This is the controller part of the javaFX MVC. Model/View/Controller
	 * One SceneController class controls all the parts of the one View,
	 * so the view parts only use this controller/class
	 * with no direct access to the main part of the application.
	 */
	public class SceneController {
		protected Stage stage;
		protected Scene scene;
		protected HashMap<String, PaneAndController> pacs;
		protected HashMap<String, PaneAndController> pacshosted;
		/**
		 * The business file this view works on. It may be null when no business is open, and it is
		 * replaced under the write lock.
		 */
		protected ZalrotroAPI zalrotroAPI;

		protected Transformer transformer;
		protected Transformer transformerNoIndent;

		protected BusinessListController businessListController;
		protected BusinessMessageListController businessMessageListController;
		protected ZalrotroRootController zalrotroRootController;

		// when screen is locked - need these to restore
		protected ZalrotroRootController zalrotroLockedRootController;
		protected Parent preLockParent;

		public SceneController(Stage stage) throws Exception {
			this.stage = stage;

			// Closing the window removes this controller, and errors there are only logged.
			stage.setOnCloseRequest(event -> {
				try {
					closeAndRemoveSceneController();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			});

			pacs = new HashMap<String, PaneAndController>();
			pacshosted = new HashMap<String, PaneAndController>();

			// One transformer indents output by 4 spaces, the other writes it compact. Both write
			// UTF-8 with an XML declaration.
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			// This property key is recognised by Apache-based transformers, and others may ignore
			// it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			transformerNoIndent = tf.newTransformer();
			transformerNoIndent.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformerNoIndent.setOutputProperty(OutputKeys.METHOD, "xml");
			transformerNoIndent.setOutputProperty(OutputKeys.INDENT, "no");
			transformerNoIndent.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformerNoIndent.setOutputProperty(OutputKeys.STANDALONE, "yes");
		}

		public void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
		}

		public void printDocumentNoIndent(Document doc, OutputStream out) throws IOException, TransformerException {
			transformerNoIndent.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
		}

		public void processExit() throws Exception {
			Platform.exit();
		}

		public void setBusinessListController(BusinessListController businessListController) {
			this.businessListController = businessListController;
		}

		public void setBusinessMessageListController(BusinessMessageListController businessMessageListController) {
			this.businessMessageListController = businessMessageListController;
		}

		/**
		 * The first call creates the scene, shows the stage and installs the shortcuts. Later
		 * calls only swap the root, so the shortcuts are kept.
		 */
		public void setSceneRoot(Parent pane, ZalrotroRootController zalrotroRootController) {
			if (stage == null) {
				return;
			}
			this.zalrotroRootController = zalrotroRootController;
			if (scene == null) {
				scene = new Scene(pane);
				scene.getStylesheets().add(FAS3Desktop.class.getResource("fas3desktop.css").toExternalForm());
				stage.setScene(scene);
				stage.show();
				stage.setTitle("Welcome to FAS 3 Desktop");
				
				KeyCombination keyCombinationCtrlF = 
						new KeyCodeCombination(KeyCode.F, KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCombinationCtrlF,
						()->focusSearch()
						);
				
				// Matched by key code with shift ignored, so Ctrl+= and Ctrl++ both enlarge the
				// font.
				KeyCombination keyCodeCombinationCtrlPlus = 
						new KeyCodeCombination(
								KeyCode.EQUALS,
								KeyCombination.CONTROL_DOWN,			
								KeyCombination.SHIFT_ANY);
				scene.getAccelerators().put(
						keyCodeCombinationCtrlPlus,
						new Runnable() {

							@Override
							public void run() {
								increaseFont();
							}
							
						}
						);		
				
				// Matched by typed character, so the shortcut works wherever the keyboard places
				// the minus key.
				KeyCombination keyCharCombinationCtrlMinus = 
						new KeyCharacterCombination(
								"-",
								KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCharCombinationCtrlMinus,
						new Runnable() {

							@Override
							public void run() {
								decreaseFont();
							}
							
						}
						);	
				
				KeyCombination keyCharCombinationCtrlZero = 
						new KeyCharacterCombination(
								"0",
								KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCharCombinationCtrlZero,
						new Runnable() {

							@Override
							public void run() {
								resetFont();
							}
							
						}
						);	
				return;
			}
			scene.setRoot(pane);
		}

        protected void focusSearch() {
            if (zalrotroRootController != null) {
                zalrotroRootController.focusSearch();
            }
        }

        /**
         * Starts at PAGENOWHERE, so isOnPage is false for every real page until setPage runs.
         */
        protected String currentPage = PAGENOWHERE;
        protected Pane loadingPage;
        protected Pane newFasIdentityPage;
        protected Pane editFasIdentityPage;

        /**
         * Null on either side gives false, never a match.
         */
        public boolean isOnPage(String page) {
            if (currentPage == null || page == null) {
                return false;
            }
            return currentPage.equals(page);
        }

        protected void setPage(String page) {
            this.currentPage = page;
        }

        /**
         * Cached per file name in pacshosted, so each hosted FXML is loaded once and the same Pane
         * and controller are handed back on later calls until closeZalrotroAPI clears the cache. The
         * path is resolved relative to the FAS3Desktop class's package.
         */
        protected PaneAndController fxmlLoadHosted(String filename)
         throws Exception {
            PaneAndController pac = pacshosted.get(filename);
            if (pac == null) {
                URL resourceURL = FAS3Desktop.class.getResource("hosted/fxml/" + filename);
                FXMLLoader fxmlLoader = new FXMLLoader(resourceURL);
                Pane pane = fxmlLoader.load();
                Object controller = fxmlLoader.getController();
                pac = new PaneAndController(pane, controller);
                pacshosted.put(filename, pac);
            }
            return pac;
        }

        /**
         * Same caching as fxmlLoadHosted, but reads from the local fxml folder and the pacs map.
         * The two maps are kept apart, so a file name can have both a hosted and a local copy
         * cached.
         */
        protected PaneAndController fxmlLoadLocal(String filename)
         throws Exception {
            PaneAndController pac = pacs.get(filename);
            if (pac == null) {
                FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/" + filename));
                Pane pane = fxmlLoader.load();
                Object controller = fxmlLoader.getController();
                pac = new PaneAndController(pane, controller);
                pacs.put(filename, pac);
            }
            return pac;
        }

        /**
         * Uses the hosted copy only when there is no API or the API has no file. Otherwise, or if
         * the hosted load throws IllegalStateException, it falls back to the local copy. Any other
         * error is logged with the path tried and rethrown.
         */
        protected PaneAndController fxmlLoad(String filename)
         throws Exception {
            PaneAndController pac = null;
            try {
                ZalrotroAPI zalrotroAPI = getZalrotroAPI();
                if (zalrotroAPI == null || zalrotroAPI.getFile() == null) {
                    pac = fxmlLoadHosted(filename);
                }
            } catch (IllegalStateException e) {
                // Nothing_to_do
            } catch (Exception e) {
                System.err.println("FXML error loading: hosted/fxml/" + filename);
                throw e;
            }

            if (pac == null) {
                try {
                    pac = fxmlLoadLocal(filename);
                } catch (Exception e) {
                    System.err.println("FXML error loading: fxml/" + filename);
                    throw e;
                }
            }
            return pac;
        }

        public void emailVerifyDisplay() throws Exception {
            // Does nothing silently while the identity is locked.
            if (!isFASIdentityUnlocked()) {
                return;
            }
            PaneAndController pac = fxmlLoad(EMAILVERIFY);

            Pane emailConfirmPane = pac.getPane();
            ZalrotroRootController emailConfirmController = pac.getZalrotroRootController();

            if (emailConfirmController != null) {
                emailConfirmController.loadPage(this, null);
            }

            try {
                // A failure here is printed and the theme is still updated.
                setSceneRoot(emailConfirmPane, emailConfirmController);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateTheme();
        }

        public void lockDisplay() throws Exception {
            // Does nothing silently while the identity is locked, so no restore state is saved.
            if (!isFASIdentityUnlocked()) {
                return;
            }
            PaneAndController pac = fxmlLoad(PAGELOCK);

            Pane lockPane = pac.getPane();
            ZalrotroRootController lockController = pac.getZalrotroRootController();

            if (lockController != null) {
                lockController.loadPage(this, null);
                lockController.displayPage();
            }

            // The current root and controller must be saved before setSceneRoot swaps in the lock
            // pane. Otherwise the lock pane itself would be captured as the page to restore.
            preLockParent = scene.getRoot();
            zalrotroLockedRootController = zalrotroRootController;

            try {
                setSceneRoot(lockPane, lockController);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateTheme();
        }

        public void restartLockTimeout() throws Exception {
            FAS3Desktop.this.restartLockTimeout();
        }

        public void unlockDisplay() throws Exception {
            // The timeout restarts even when there is nothing to restore.
            FAS3Desktop.this.restartLockTimeout();
            // Restores only when lockDisplay saved both. Clearing them afterwards is what lets
            // displayPage navigate again.
            if (preLockParent != null && zalrotroLockedRootController != null) {
                setSceneRoot(preLockParent, zalrotroLockedRootController);
                preLockParent = null;
                zalrotroLockedRootController = null;
            }
        }

        /**
         * Order matters here. It returns on a null name, refuses while locked, restarts the lock
         * timeout, applies the email verification gate, shows the loading page, and only then
         * loads the target. The target's loadPage runs off the FX thread, and the scene swap is
         * posted back with Platform.runLater because JavaFX scene changes belong on the FX
         * Application Thread.
         */
        public void displayPage(String fxmlFile, Map<String, String> params) throws Exception {
            if (fxmlFile == null) {
                return;
            }
            // A non-null zalrotroLockedRootController means lockDisplay has run and unlockDisplay
            // has not yet restored, so no navigation is allowed until then.
            if (zalrotroLockedRootController != null) {
                throw new Exception("Error, screen is locked. You need to enter your password and unlock it or exit");
            }

            FAS3Desktop.this.restartLockTimeout();

            // These pages are exempt from the verification gate. EMAILVERIFY being in the list is
            // what stops the displayPage(EMAILVERIFY, null) call below from recursing more than one
            // level.
            if (!fxmlFile.equals(EMAILVERIFY)
             && !fxmlFile.equals(FASIDENTITYEDIT)
             && !fxmlFile.equals(PAGENOWHERE)
             && !fxmlFile.equals(PAGELOADING)
             && !fxmlFile.equals(PAGENEWFASIDENTITY)
             && !fxmlFile.equals(PAGEWELCOMEPAGE)
             && !fxmlFile.equals(PAGELOCK)
             && !fxmlFile.equals(VIEWPUBLICCERT)
            ) {
                // Do email verification handling
                boolean verificationRequired = false;
                try {
                    // A failed check is printed and treated as "not required", so navigation goes
                    // on.
                    verificationRequired = emailVerificationRequiredCached();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (verificationRequired) {
                    displayPage(EMAILVERIFY, null);
                    return;
                }
            }

            // Load the Loading page and display it
            // this allows loading the actual page to occur in a separate thread
            Pane loadingPane = null;
            ZalrotroRootController loadingController = null;
            // When the target is the loading page itself, it is loaded once below rather than
            // shown twice.
            if (!fxmlFile.equals(PAGELOADING)) {
                PaneAndController pac = null;
                try {
                    pac = fxmlLoad(PAGELOADING);
                    loadingPane = pac.getPane();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A loading page that cannot be loaded is fatal, because without it there is
                // nothing to show while the target loads.
                if (pac == null) {
                    throw new Exception("Error, unable to load page");
                }

                loadingController = pac.getZalrotroRootController();


                if (loadingController != null) {
                    loadingController.loadPage(this, params);
                }

                try {
                    setSceneRoot(loadingPane, loadingController);
                    // currentPage reads PAGELOADING until the background load finishes and the
                    // runLater block sets the real page.
                    setPage(PAGELOADING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            PaneAndController pac = null;
            Pane p = null;
            try {
                pac = fxmlLoad(fxmlFile);

                p = pac.getPane();
            } catch (Exception e) {
                e.printStackTrace();
                // Load errors are printed and passed to the loading page for display. They are not
                // thrown to the caller.
                if (loadingController != null && loadingController instanceof LoadingController) {
                    ((LoadingController)loadingController).handleError(e);
                }
            }
            if (pac != null) {
                ZalrotroRootController gc = pac.getZalrotroRootController();

                // Only a ZalrotroRootController gets switched to. Any other controller type leaves
                // the loading page on screen.
                if (gc != null) {
                    // Copies are needed because p and loadingController are reassigned above, so
                    // they are not effectively final and cannot be captured by the lambda
                    // directly.
                    Pane threadPane = p;
                    final ZalrotroRootController finalLoadingController = loadingController;
                    new Thread(() -> {
                        try {
                            gc.loadPage(this, params);

                            Platform.runLater(() -> {
                                gc.displayPage();
                                setSceneRoot(threadPane, gc);
                                setPage(fxmlFile);
                                updateTheme();
                            });
                        } catch (Exception e1) {
                            System.err.println("Error loading FXML file " + fxmlFile);
                            e1.printStackTrace();

                            // Errors from the background thread can only be reported through the
                            // loading page, since the caller has already returned.
                            if (finalLoadingController != null && finalLoadingController instanceof LoadingController) {
                                ((LoadingController)finalLoadingController).handleError(e1);
                            }
                        }
                    }).start();
                }
            }
        }

        public boolean isFASIdentityUnlocked() throws Exception {
            return FAS3Desktop.this.isFASIdentityUnlocked();
        }

        public void openFASIdentityFile() throws Exception {
            FAS3Desktop.this.openFASIdentityFile(stage);
        }

        public void openDefaultFASIdentityFile() throws Exception {
            FAS3Desktop.this.openDefaultFASIdentityFile(stage);
        }

        public void createFASIdentityFile(byte[] profilePublicPem) throws Exception {
            FAS3Desktop.this.createFASIdentityFile(stage, profilePublicPem);
        }

        public Document getFASIdentityDocument(String dataSource) throws Exception {
            return FAS3Desktop.this.getFASIdentityDocument(dataSource);
        }

        public byte[] getFASIdentityData(String dataSource) throws Exception {
            return FAS3Desktop.this.getFASIdentityData(dataSource);
        }

        public Profile getFASIdentityProfile() throws Exception {
            return FAS3Desktop.this.getFASIdentityProfile();
        }

        public Profile getOutgoingMailServer() throws Exception {
            return FAS3Desktop.this.getOutgoingMailServer();
        }

        public File locateDownloadsDirectory() throws Exception {
            return FAS3Desktop.this.locateDownloadsDirectory();
        }


        /**
         * "Unknown" stands in when no profile is loaded.
         */
        public String getFASIdentityFullName() throws Exception {
            Profile p = getFASIdentityProfile();
            if (p == null) {
                return "Unknown";
            } else {
                return p.getFullName();
            }
        }


        public String getFASIdentityFileName() throws Exception {
            return FAS3Desktop.this.getFASIdentityFileName();
        }


        /**
         * Needs at least 6 characters and at least two of four classes: lowercase, uppercase,
         * digit, other. For example, "abcdef" scores 1 and fails, while "abcde1" scores 2 and
         * passes. Null and empty input return false.
         */
        public boolean checkPasswordComplexity(String password) {
            if (password == null) {
                return false;
            }

            if (password.isEmpty()) {
                return false;
            }

            if (password.length() < 6) {
                return false;
            }

            int score = 0;

            if (password.matches(".*[a-z]{1}.*")) {
              score++;
            }

            if (password.matches(".*[A-Z].*")) {
              score++;
            }

            if (password.matches(".*[0-9].*")) {
              score++;
            }

            // Any character outside ASCII letters and digits counts here, including spaces and
            // non-ASCII letters.
            if (password.matches(".*[^a-zA-Z0-9].*")) {
              score++;
            }

            if (score >= 2) {
                return true;
            }

            return false;
        }

        /**
         * Both the parse in the InternetAddress constructor and validate() report problems as
         * AddressException. Either one gives false.
         */
        public boolean isValidEmailAddress(String email) {
           boolean result = true;
           try {
              InternetAddress emailAddr = new InternetAddress(email);
              emailAddr.validate();
           } catch (AddressException ex) {
              result = false;
           }
           return result;
        }

        /**
         * This wrapper and the four save wrappers below share one pattern. The operation's
         * exception is rethrown with its message recorded. The finally block always logs the event
         * with a success flag. Logging errors are printed and swallowed so they never replace the
         * original exception.
         */
        public void unlockFASIdentity(char[] password) throws Exception {
            boolean success = false;
            String message = null;

            try {
                FAS3Desktop.this.unlockFASIdentity(password);
                success = true;
            } catch (Exception e) {
                message = e.getMessage();
                throw e;
            } finally {
                try {
                    // things that would apply to any API call
                    String userid = null;
                    String usersname = null;
                    // The profile is read after the attempt, so on success the logged id and name
                    // come from the newly unlocked identity, and both stay null if no profile is
                    // available.
                    Profile p = FAS3Desktop.this.getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }

                    FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                     userid, usersname,
                     null, null, "UNLOCKFASIDENTITY",
                     message, success);

                } catch (Exception e) {
                    e.printStackTrace(); // keep going
                }
            }
        }


        protected Profile saveFASIdentityProfile(Profile profile) throws Exception {
            Profile result = null;
            boolean success = false;
            String message = null;

            try {
                result = FAS3Desktop.this.saveFASIdentityProfile(profile);
                success = true;
            } catch (Exception e) {
                message = e.getMessage();
                throw e;
            } finally {
                try {
                    // things that would apply to any API call
                    String userid = null;
                    String usersname = null;
                    Profile p = FAS3Desktop.this.getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }

                    FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                     userid, usersname,
                     null, null, "SAVEFASIDENTITY",
                     message, success);

                } catch (Exception e) {
                    e.printStackTrace(); // keep going
                }
            }
            return result;
        }


        protected void saveOutgoingMailServer(Profile profile) throws Exception {
            boolean success = false;
            String message = null;

            try {
                FAS3Desktop.this.saveOutgoingMailServer(profile);
                success = true;
            } catch (Exception e) {
                message = e.getMessage();
                throw e;
            } finally {
                try {
                    // things that would apply to any API call
                    String userid = null;
                    String usersname = null;
                    Profile p = FAS3Desktop.this.getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }

                    FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                     userid, usersname,
                     null, null, "SAVEMAILSERVER",
                     message, success);

                } catch (Exception e) {
                    e.printStackTrace(); // keep going
                }
            }
        }


        protected void saveFASIdentityDocument(String dataSource, Document document) throws Exception {
            boolean success = false;
            String message = null;

            try {
                FAS3Desktop.this.saveFASIdentityDocument(dataSource, document);
                success = true;
            } catch (Exception e) {
                message = e.getMessage();
                throw e;
            } finally {
                try {
                    // things that would apply to any API call
                    String userid = null;
                    String usersname = null;
                    Profile p = FAS3Desktop.this.getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }

                    FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                     userid, usersname,
                     null, null, "SAVEFIDDOCUMENT",
                     message, success);

                } catch (Exception e) {
                    e.printStackTrace(); // keep going
                }
            }
        }


        protected void saveFASIdentityDocumentEncrypt(String dataSource, Document document) throws Exception {
            boolean success = false;
            String message = null;

            try {
                FAS3Desktop.this.saveFASIdentityDocumentEncrypt(dataSource, document);
                success = true;
            } catch (Exception e) {
                message = e.getMessage();
                throw e;
            } finally {
                try {
                    // things that would apply to any API call
                    String userid = null;
                    String usersname = null;
                    Profile p = FAS3Desktop.this.getFASIdentityProfile();
                    if (p != null) {
                        userid = p.getPublicKeyIdentifier();
                        usersname = p.getFullName();
                    }

                    FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                     userid, usersname,
                     null, null, "SAVEFIDDOCUMENTENC",
                     message, success);

                } catch (Exception e) {
                    e.printStackTrace(); // keep going
                }
            }
        }


        public InputStream getFASInvoice(String licenseIdentifier) throws Exception {
            return FAS3Desktop.this.getFASInvoice(licenseIdentifier);
        }

        public ZalrotroSBRResponse sendTaxAgentOrderForm(Profile taxAgentProfile) throws Exception {
            return FAS3Desktop.this.sendTaxAgentOrderForm(taxAgentProfile);
        }

        public ZalrotroSBRResponse sendSelfTaxOrderForm(ZalrotroTrnXBRL zalrotroTrnXBRL, String service) throws Exception {
            return FAS3Desktop.this.sendSelfTaxOrderForm(zalrotroTrnXBRL, service);
        }

        public ZalrotroSBRResponse sendBusinessOrderForm(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
            return FAS3Desktop.this.sendBusinessOrderForm(zalrotroTrnXBRL);
        }

        public ZalrotroSBRResponse sendSupportRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
            return FAS3Desktop.this.sendSupportRequest(zalrotroTrnXBRL);
        }

        public ZalrotroSBRResponse sendTaxServicesRequest(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
            return FAS3Desktop.this.sendTaxServicesRequest(zalrotroTrnXBRL);
        }


        public ZalrotroResult doUsageCheck(String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate date) throws Exception {
            return FAS3Desktop.this.doUsageCheck(tan, agentABN, abn, wpn, service, actionCode, recordCount, licenseIdentifier, date);
        }

        public ZalrotroResult doVersionCheck() throws Exception {
            return FAS3Desktop.this.doVersionCheck();
        }

        public String getSignedSoftwareSubscriptionIdentifier() throws Exception {
            return FAS3Desktop.this.getSignedSoftwareSubscriptionIdentifier();
        }

        public ZalrotroAPI getZalrotroAPI() {
            return zalrotroAPI;
        }

        public void closeZalrotroAPINoException(ZalrotroAPI thisZalrotroAPI) {
            try {
                closeZalrotroAPI(thisZalrotroAPI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the API only when no controller in sceneControllerList still holds it. The write
         * lock keeps the list steady during the scan. The lock is reentrant, so callers that
         * already hold it can call in again.
         */
        public void closeZalrotroAPI(ZalrotroAPI thisZalrotroAPI) throws Exception {
            sceneControllerListLock.writeLock().lock();

            try {
                if (businessMessageListController != null) {
                    businessMessageListController.stopDownloadThread();
                    businessMessageListController = null;
                }

                if (thisZalrotroAPI != null) {
                    boolean inuse = false;
                    String thisZalrotroAPIId = thisZalrotroAPI.getAPIIdentifier();
                    for (SceneController sc : sceneControllerList) {
                        ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
                        if (scZalrotroAPI != null && thisZalrotroAPIId == null) {
                            if (thisZalrotroAPIId == null) {
                                // have two activations where API identifier is not found
                                // if the GBI are set, we can compare the GBI
                                String thisZalrotroAPIBI = thisZalrotroAPI.getBusinessIdentifier();
                                String scZalrotroAPIBI = scZalrotroAPI.getBusinessIdentifier();
                                if (thisZalrotroAPIBI != null
                                 && !thisZalrotroAPIBI.isEmpty()
                                 && scZalrotroAPIBI != null
                                 && thisZalrotroAPIBI.equals(scZalrotroAPIBI)) {
                                    inuse = true;
                                }
                            }
                        } else if (scZalrotroAPI != null) {
                            // A null or empty API identifier never counts as a match.
                            if (thisZalrotroAPIId != null && !thisZalrotroAPIId.isEmpty()) {
                                if (thisZalrotroAPIId.equals(scZalrotroAPI.getAPIIdentifier())) {
                                    inuse = true;
                                }
                            }
                        }
                    }

                    // The file name is queued for rescan before close is attempted, so it is
                    // queued even if close throws.
                    if (!inuse) {
                        File f = thisZalrotroAPI.getFile();

                        if (f != null) {
                            addDownloadFileToRescan(f.getName());
                        }


                        boolean success = false;
                        String message = null;

                        // A close failure is rethrown after the event is logged. The lock is still
                        // released and the caches are not cleared.
                        try {
                            thisZalrotroAPI.close();
                            success = true;
                        } catch (Exception e) {
                            message = e.getMessage();
                            throw e;
                        } finally {
                            try {
                                // things that would apply to any API call
                                String userid = null;
                                String usersname = null;
                                Profile p = FAS3Desktop.this.getFASIdentityProfile();
                                if (p != null) {
                                    userid = p.getPublicKeyIdentifier();
                                    usersname = p.getFullName();
                                }
                                // "HOSTED" is logged as the file name when the API has no local
                                // file.
                                String filename = "HOSTED";
                                if (f != null) {
                                    filename = f.getAbsolutePath();
                                }

                                FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(),
                                 userid, usersname,
                                 filename, thisZalrotroAPIId, "FILEAPICLOSE",
                                 message, success);

                            } catch (Exception e) {
                                e.printStackTrace(); // keep going
                            }
                        }
                    }
                }

                // Clearing both caches makes the next fxmlLoad build fresh panes and controllers
                // instead of reusing ones tied to the closed API.
                if (pacs != null)
                    pacs.clear();
                if (pacshosted != null)
                    pacshosted.clear();
            } finally {
                sceneControllerListLock.writeLock().unlock();
            }
        }

        public void closeZalrotroAPI() throws Exception {
            sceneControllerListLock.writeLock().lock();

            try {
                if (businessMessageListController != null) {
                    businessMessageListController.stopDownloadThread();
                    businessMessageListController = null;
                }

                // zalrotroAPI is nulled before the in-use scan, so this controller's own entry does
                // not count as holding the API.
                ZalrotroAPI closeAPI = zalrotroAPI;
                zalrotroAPI = null;

                closeZalrotroAPI(closeAPI);
            } finally {
                sceneControllerListLock.writeLock().unlock();
            }
        }

        /**
         * Same as closeZalrotroAPI(), except close errors are printed and not thrown.
         */
        public void closeZalrotroAPINoException() {
            sceneControllerListLock.writeLock().lock();

            try {
                if (businessMessageListController != null) {
                    businessMessageListController.stopDownloadThread();
                    businessMessageListController = null;
                }

                ZalrotroAPI closeAPI = zalrotroAPI;
                zalrotroAPI = null;

                closeZalrotroAPINoException(closeAPI);
            } finally {
                sceneControllerListLock.writeLock().unlock();
            }
        }

        /**
         * The controller is removed in finally, so it leaves the list even if closing throws.
         * Holding the write lock across both steps means no other thread sees it half closed.
         */
        protected void closeAndRemoveSceneController() throws Exception {
            sceneControllerListLock.writeLock().lock();
            try
            {
                try
                {
                    closeZalrotroAPI();
                } finally {
                    sceneControllerList.remove(this);
                }
            } finally {
                sceneControllerListLock.writeLock().unlock();
            }
        }
		
		public ZalrotroAPI openZalrotroFileAPINoClose() throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				File f = FAS3Desktop.this.selectFile(stage);
				if(f != null && f.exists()) {
					return openZalrotroFileAPINoClose(f);
				} else {
					throw new Exception("Error, no file selected.");
				}
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public void openZalrotroFileAPI() throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				// The new API is opened before the old one is closed, so if opening throws, the
				// old API stays assigned and open.
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = openZalrotroFileAPINoClose();
				
				closeZalrotroAPI(oldAPI);
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public void openZalrotroFileAPI(ZalrotroAPI newZalrotroAPI) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = newZalrotroAPI;

				if(oldAPI != null) {
					closeZalrotroAPI(oldAPI);
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public ZalrotroAPI openZalrotroFileAPINoClose(String downloadedFileName) throws Exception {
			if(downloadedFileName != null && !downloadedFileName.isEmpty()) {
				File f = FAS3Desktop.this.getDownloadedFile(downloadedFileName);
				if(f != null && f.exists()) {
					return openZalrotroFileAPINoClose(f);
				} else {
					throw new Exception("Error, download file does not exist.");
				}
			} else {
				throw new Exception("Error, no download file name specified.");
			}
		}
		
		/**
		 * Each certificate key in the file is processed against this user's own public key.
		 */
		public void updateSignedCertificates(ZalrotroFile zalrotroFile) throws Exception {
			if(zalrotroFile == null) {
				throw new Exception("File not specified cannot get signed certs");
			}
			if(zalrotroFASKey == null) {
				throw new Exception("Key not opened cannot get signed certs");
			}
			PublicKey myPublicKey = zalrotroFASKey.getPublicKey();
			for(int i = 0; i < zalrotroFile.getCertificateCount(); ++i) {
    			PublicKey pk = zalrotroFile.getPublicKey(i);

    			updateSignedCertificate(myPublicKey, pk);
			}
		}
		
		/**
		 * Takes the shared write lock. Callers such as openZalrotroFileAPI already hold it, and the
		 * reentrant lock lets the same thread take it again.
		 */
		public ZalrotroAPI openZalrotroFileAPINoClose(File f) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				// If another controller already has this path open, its API object is handed back
				// and shared rather than opening the file a second time. Reopening this
				// controller's own file is refused.
				for(SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if(scZalrotroAPI == null) {
						continue;
					}
					File scFile = scZalrotroAPI.getFile();
					if(scFile == null) {
						continue;
					}
					// File.compareTo compares the path strings only, so two different spellings of
					// one file do not match here.
					if(f.compareTo(scFile) == 0) {
						if(sc == this) {
							throw new Exception("Error, the selected file is the one you already have open");
						} else {
							return scZalrotroAPI;
						}
					}
				}
				ZalrotroAPI zalrotroAPI = null;
				
				ZalrotroFile gf = null;

				boolean success = false;
				String message = null;
				try {
					gf = new ZalrotroFile(getFASIdentityFullName());

					gf.writeOpenFile(f, stage, true);
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
					success = true;
				} catch (Exception e) {
					message = e.getMessage();
					// The message is kept for the log entry and the original exception still
					// reaches the caller.
					throw e;
				} finally {
					// The open is logged on both success and failure. A logging error is printed
					// and swallowed so it cannot hide the result or the original exception.
					try {
						String userid = null;
						String usersname = null;
						Profile p = FAS3Desktop.this.getFASIdentityProfile();
						if(p != null) {
							userid = p.getPublicKeyIdentifier();
							usersname = p.getFullName();
						}

						FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(), userid, usersname, f.getAbsolutePath(), zalrotroAPI != null ? zalrotroAPI.getAPIIdentifier() : null, "FILEAPIOPEN", message, success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Certificate refresh is best effort; a failure here does not stop the file from
				// opening.
				try {
					updateSignedCertificates(gf);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return zalrotroAPI;
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public void setIndexMaxFile() throws Exception {
			if(zalrotroAPI == null) { return; }
			String businessIdentifier = zalrotroAPI.getBusinessIdentifier();
			if(businessIdentifier == null || businessIdentifier.isEmpty()) { return; }
			String fileName = zalrotroAPI.getFileName();
			if(fileName == null || fileName.isEmpty()) { return; }
			File f = FAS3Desktop.this.getDownloadedFile(fileName);
			// Only files that live in the download directory are recorded in the index.
			if(f != null && f.exists()) {
				//This is a file saved in the download directory so remember it and save the index.
				FAS3Desktop.this.setIndexMaxFile(stage, businessIdentifier, fileName);
			}
		}
	
		
		public int downloadFileCount(String businessIdentifier) {
			Set<String> fileNames = businessIdentifierFile.get(businessIdentifier);
			if(fileNames == null) {
				return 0;
			}
			return fileNames.size();
		}
		
		public void openDownloadFileByIdentifier(String businessIdentifier) throws Exception {
			ZalrotroTrnXBRL index = FAS3Desktop.this.getIndexBusinessMasterFile(stage);
			if(index == null) {
				throw new Exception("Index is null");
			}
			// Every business entry with this identifier is tried in order, and the first that
			// opens wins. If none opens, the first error is rethrown. Only if there were no errors
			// is a generic failure thrown.
			Exception firste = null;
			ArrayList<Business> bs = index.getBusinessArrayList();
			for(Business b : bs) {
				String bi = b.getBusinessIdentifier();
				if(bi != null && bi.equals(businessIdentifier)) {
					try {
						String filename = b.getBusinessFileName();
						if(filename == null || filename.isEmpty()) {
							// Entries with no file name are skipped without counting as an error.
							continue;
						}
						openZalrotroFileAPI(filename);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if(firste == null) {
							firste = e;
						}
					}
				}
			}
			if(firste != null) {
				throw firste;
			}
			throw new Exception("Error, unable to open business identifier " + businessIdentifier);
		}
		
		public void openZalrotroFileAPI(String downloadedFileName) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				if(downloadedFileName != null && !downloadedFileName.isEmpty()) {
					File f = FAS3Desktop.this.getDownloadedFile(downloadedFileName);
					if(f != null && f.exists()) {
						ZalrotroAPI oldAPI = this.zalrotroAPI;
						
						this.zalrotroAPI = openZalrotroFileAPINoClose(f);
						
						closeZalrotroAPI(oldAPI);
					} else {
						throw new Exception("Error, download file, " + f.getAbsolutePath() + ", does not exist.");
					}
				} else {
					throw new Exception("Error, no download file name specified.");
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public ZalrotroAPI createNewZalrotroFileAPI(boolean usedownloads, ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				sceneControllerListLock.writeLock().lock();
				try {
					File file = FAS3Desktop.this.selectNewFile(stage, usedownloads);
					if(file == null) {
						throw new Exception("Error, new file not selected.");
					}
					// An existing file is never overwritten.
					if(file.exists()) {
						throw new Exception("Error, new file already exists refusing to overwrite.");
					}
					//Get the public key PEM.
					byte [] publicPem = FAS3Desktop.this.getPublicKeyPEM();

					ZalrotroFile gf = new ZalrotroFile(getFASIdentityFullName());
					gf.createFile(file, stage, true);
					gf.createZalrotroCertificateList(publicPem);

					// The old API is closed only after the new file and API exist.
					ZalrotroAPI oldAPI = zalrotroAPI;
					
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);

					closeZalrotroAPI(oldAPI);
					
					String downloadfilename = zalrotroAPI.getFileName();
					
					// The business record is pointed at the new file name before it is saved into
					// that file.
					Business b = zalrotroTrnXBRL.getBusiness();
					if(b != null) {
						b.setBusinessFileName(downloadfilename);
					}
					
					zalrotroAPI.saveBusiness(zalrotroTrnXBRL);
	
					if(usedownloads) {
						FAS3Desktop.this.scanDownloadFile(stage, zalrotroAPI.getFile());
					}

					// LocalDate.toString gives yyyy-MM-dd, so the stored value is "3.0.67:"
					// followed by an ISO date.
					String versionStr = "3.0.67:" + LocalDate.now().toString();
					zalrotroAPI.setVersion(versionStr);

					return zalrotroAPI;
				} finally { sceneControllerListLock.writeLock().unlock(); }
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public ZalrotroAPI saveBackupZalrotroFileAPI(boolean usedownloads, boolean usetempfile, LocalDate from, LocalDate to, boolean uselock) throws Exception {
			if(zalrotroAPI == null) {
				throw new Exception("Error, you have not opened a business. Open a business first before trying to save it.");
			}
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				File file = null;
				if(usetempfile) {
					String tmpdir = System.getProperty("java.io.tmpdir");
					// The system temp directory is used only when downloads are not wanted.
					// Otherwise the file goes into the downloads area.
					if(!usedownloads && tmpdir != null && !tmpdir.isEmpty()) {
						UUID uuid = UUID.randomUUID();
			        	String randomUUIDString = uuid.toString();
						file = new File(tmpdir + "/fas_tmp_" + randomUUIDString + ".fas");
					} else {
						file = FAS3Desktop.this.getDownloadedNewFile();
					}
					// Temporary copies are removed when the JVM exits.
					file.deleteOnExit();
				} else {
					file = FAS3Desktop.this.selectNewFile(stage, usedownloads);
				}
				if(file == null) {
					throw new Exception("Error, new file not selected.");
				}
				if(file.exists()) {
					throw new Exception("Error, new file already exists refusing to overwrite.");
				}
				byte [] publicPem = FAS3Desktop.this.getPublicKeyPEM();
	
				ZalrotroFile saveZalrotroFile = new ZalrotroFile(getFASIdentityFullName());
				saveZalrotroFile.createFile(file, stage, uselock);
				saveZalrotroFile.createZalrotroCertificateList(publicPem);

				// Copies the current business into the new file, limited to the from/to range.
				zalrotroAPI.saveBackupFile(saveZalrotroFile, from, to);
				
				ZalrotroAPI result = new ZalrotroFileAPI(saveZalrotroFile, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
				
	    		ZalrotroTrnXBRL zalrotroTrnXBRL = result.getZalrotroTrnXBRLBusiness();
	    		
	    		if(zalrotroTrnXBRL != null) {
	    			BusinessMasterFile bmf = zalrotroTrnXBRL.getBusinessMasterFile();
	    			if(bmf != null) {
	    				if(usedownloads) {
	    					// When saving into downloads, the copy is given a fresh business
	    					// identifier, distinct from the source.
	    					bmf.assignNewUUIDToBusinessIdentifier();
	    				}
	    				// A null bound leaves that ledger date as copied.
	    				if(from != null) {
	    					bmf.setLedgerStartDate(from);
	    				}
	    				if(to != null) {
	    					bmf.setLedgerEndDate(to);
	    				}
	    				result.saveBusiness(zalrotroTrnXBRL);
	    			}
	    		}
	    		
	    		return result;
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public void saveAsZalrotroFileAPI(boolean usedownloads, LocalDate from, LocalDate to) throws Exception {
			// A save-as always asks the user for a file and locks it, unlike a temporary backup.
			ZalrotroAPI nextZalrotroAPI = saveBackupZalrotroFileAPI(usedownloads, false,from,to, true);

			if(nextZalrotroAPI == null) {
				throw new Exception("Error, unable to create new file");
			}
			
			sceneControllerListLock.writeLock().lock();
			try {
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = nextZalrotroAPI;
				
				closeZalrotroAPI(oldAPI);
				
				if(usedownloads) {
					File f = zalrotroAPI.getFile();
					if(f != null) {
						FAS3Desktop.this.scanDownloadFile(stage, f);
					}
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
			// The page reload runs after the lock is released.
			displayPage("BusinessMenu.fxml", null); //Reload the Business Menu.
		}
		public boolean isDownloadedFile() throws Exception {
			if(zalrotroAPI == null) {
				throw new Exception("Error, business not opened");
			}
			File file = zalrotroAPI.getFile();
			if(file == null) {
				return false;
			}
			File downloadFile = FAS3Desktop.this.getDownloadedFile(file.getName());
			if(downloadFile == null) {
				return false;
			}
			// True only when the open file is the same path as the download-directory file with
			// that name.
			return downloadFile.equals(file);
		}

		public ZalrotroAPI openZalrotroHostedAPI(String businessIdentifier) throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}

				sceneControllerListLock.writeLock().lock();
				try {
					// The current API is closed before searching, so this controller never keeps
					// its previous business.
					if(this.zalrotroAPI != null) {
						closeZalrotroAPI();
					}

					for(SceneController sc : sceneControllerList) {
						ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
						if(scZalrotroAPI == null) {
							continue;
						}
						String apiBusinessIdentifier = scZalrotroAPI.getBusinessIdentifier();
						if(apiBusinessIdentifier == null) {
							continue;
						}
						if(apiBusinessIdentifier.equals(businessIdentifier)) {
							// Another controller's API for the same business is reused instead of
							// opening a second hosted connection.
							this.zalrotroAPI = scZalrotroAPI;												
							return zalrotroAPI;
						}
					}

					this.zalrotroAPI = new ZalrotroHostedAPI(businessIdentifier, zalrotroFASKey, getFASIdentityProfile());
				} finally { sceneControllerListLock.writeLock().unlock(); }
				return zalrotroAPI;
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}
		
		public void openUrlInWebBrowser(String url) throws Exception {
			getHostServices().showDocument(url);
		}
		
		public ZalrotroPDFWrapper createZalrotroPDFWrapper() throws Exception {
			return new ZalrotroPDFWrapper(FAS3Desktop.class.getResourceAsStream("fonts/Muli-Light.ttf"),
					FAS3Desktop.class.getResourceAsStream("fonts/Muli-Regular.ttf"),
					FAS3Desktop.class.getResourceAsStream("fonts/Muli-Bold.ttf"));
		}
		
		public File writeOpenPdfFile(String defaultName) throws Exception{
			return FAS3Desktop.this.writeOpenPdfFile(stage, defaultName);
		}
		
		public String fileSafeString(String value) {
			// Null or empty input yields "Business".
			if(value == null || value.isEmpty()) {
				return "Business";
			}
			
			//Remove characters that some file systems are not happy about.
			
			value = value.replace(". ", "_");
			// ". " is collapsed first so "Pty. Ltd" becomes "Pty_Ltd" rather than "Pty__Ltd". For
			// example, "A & B Pty. Ltd." becomes "A_and_B_Pty_Ltd_".
			value = value.replace(" ", "_");
			value = value.replace(".", "_");
			value = value.replace("/", "_");
			value = value.replace("\\", "_");
			value = value.replace("&", "and");
			value = value.trim();
			
			return value;
		}
		
		public File writeOpenCsvFile(String defaultName) throws Exception{
			return FAS3Desktop.this.writeOpenCsvFile(stage, defaultName);
		}
		
		public File selectFASIdentityFile() throws Exception {
			return FAS3Desktop.this.selectFASIdentityFile(stage);
		}
		
		public File writeOpenOtherFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.writeOpenOtherFile(stage,defaultNameWithExt);
		}
		
		public File readOpenOtherFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenOtherFile(stage,defaultNameWithExt);
		}
		
		public File readOpenImportFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenImportFile(stage,defaultNameWithExt);
		}

		public File readOpenCsvFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenCsvFile(stage,defaultNameWithExt);
		}
		
		public File selectDirectory() throws Exception {
			return FAS3Desktop.this.selectDirectory(stage);
		}

		public void desktopOpen(File file) {
			// The open runs later on the Swing event thread, so this returns at once and open
			// errors are only printed.
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	try {
	            		Desktop.getDesktop().open(file);
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	            }
	        });
			// Any activity restarts the lock timeout. A failure to restart it is ignored.
			try {
				restartLockTimeout();
			} catch (Exception e) {
			}
		}
		
		public Double getStageX() {
			return stage.getX();
		}

		public Double getStageY() {
			return stage.getY();
		}

		public Double getStageWidth() {
			return scene.getWidth();
		}

		public Double getStageHeight() {
			return scene.getHeight();
		}

		HashMap<String,String> rootStyles = new HashMap<String,String>();

		/**
		 * Rebuilds the whole root style from the map, one declaration per key. HashMap iteration
		 * order is unspecified, so the order of declarations can vary.
		 */
		private void updateStyles() {
			StringBuilder sb = new StringBuilder();
			for(String key: rootStyles.keySet()) {
				String val = rootStyles.get(key);
				sb.append(key);
				sb.append(":");
				sb.append(val);
				sb.append("; ");
			}
			scene.getRoot().setStyle(sb.toString());		
		}
		
		public void setDisplayToCurrentFontSize() {
			rootStyles.put("-fx-font-size", "" + currentFontSize + "px");
			// Columns are only recomputed once a stage width is known. Widths are reapplied only
			// when the count actually changes.
			if(currentStageWidth != null) {
				int oldCols = currentColumnCount;
				setColumnsCount();
				if(currentColumnCount != oldCols) {
					setColumnsWidth();
				}
			}
			updateStyles();
			try {
				restartLockTimeout();
			} catch (Exception e) {
			}
		}
		
		public int getMaxColumns(Number newStageWidth) {
			return 4;
		}

		private int currentFontSize = 13;
		private Number currentStageWidth;
		
		public int getCurrentFontSize() { return currentFontSize; }
		
		public void increaseFont() {
			++currentFontSize;
			// The font size stays within 4 to 30px.
			if(currentFontSize > 30) { currentFontSize = 30; };
			setDisplayToCurrentFontSize();
		}

		public void decreaseFont() {
			--currentFontSize;
			if(currentFontSize < 4) { currentFontSize = 4; };
			setDisplayToCurrentFontSize();
		}
		
		public void resetFont() {
			currentFontSize = 13;
			setDisplayToCurrentFontSize();
		}
		
		public void setCurrentFontSizeToConfigFontSize() {
			// A missing or unparseable setting falls back to 13, and parsed values are clamped to
			// 4 to 30.
			String fontSizeStr = getConfigValue("font_size", "13");
			currentFontSize = 13;
			if(fontSizeStr != null && !fontSizeStr.isEmpty()) {
				try {
					currentFontSize = Integer.parseInt(fontSizeStr);
				} catch(Exception e) {
					currentFontSize = 13;
				}
			}
			if(currentFontSize < 4) { currentFontSize = 4; }
			else if(currentFontSize > 30) { currentFontSize = 30; }
			setDisplayToCurrentFontSize();
		}

		private int currentColumnCount = 0;

		private void setColumnsCount() {
			if(currentStageWidth == null) { return; }
			//The preferred column width is 400 pixels at 13 point font.
			int font_size = currentFontSize;
			if(font_size < 4) { font_size = 4; }
			// Gives 400 at the 13px default and scales with 2*size-13; at 20px it is 400*27/13 =
			// 830. Since 2*size-13 is always odd it is never zero, so the division below cannot
			// fail.
			int preferred_column_width = (400 * (font_size - (13 - font_size))) / 13;
			int stage_width = currentStageWidth.intValue();
			//Get the available width.
			int fullwidth = stage_width - 40 - 20;
			// Integer division already truncates, so floor changes nothing. At 13px a 1300px stage
			// gives (1300-60)/400 = 3 columns.
			int columns = (int) Math.floor(fullwidth / preferred_column_width);
			// The count is capped by getMaxColumns (4) and then raised to at least 1.
			if(columns > getMaxColumns(currentStageWidth)) { columns = getMaxColumns(currentStageWidth); };
			if(columns < 1) { columns = 1; }

			currentColumnCount = columns;
		}
		
		public void setColumnsWidth(Number newStageWidth) {
			currentStageWidth = newStageWidth;
			setColumnsCount();
			setColumnsWidth();
			updateStyles();
		}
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
                int headerwidth = titledpanewidth*3/4;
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
            if (cc != null && !cc.isEmpty()) {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
            }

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

		/**
		 * Saves to whichever file holds the message: the open business file, or the downloaded
		 * file it came from. Returns null after reporting any error.
		 */
		public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL, Document sendToCertificateListDocument)  {
			try {

				// The same message is used for every missing level, since each means no message is
				// selected.
				if ( zalrotroTrnXBRL == null) {
					throw new Exception("Error, businessMessage not selected");
				}

				Business b = zalrotroTrnXBRL.getBusiness();
				if ( b == null) {
					throw new Exception("Error, businessMessage not selected");
				}
				BusinessMessage businessMessage = b.getBusinessMessage(0);
				if ( businessMessage == null) {
					throw new Exception("Error, businessMessage not selected");
				}

				ZalrotroAPI zalrotroAPI = getZalrotroAPI();

				// Starts true, so a message with no source file name, or whose downloaded file is
				// missing, is saved through the open business API. Only an existing downloaded
				// file that differs from the open file takes the other path.
				boolean isCurrentfile = true;
				File messageFile = null;
				String sourceFileName = businessMessage.getSourceBusinessFileName();
				if ( sourceFileName != null && !sourceFileName.isEmpty()) {
					messageFile = getDownloadedFile(sourceFileName);
					if ( messageFile != null && messageFile.exists()) {
						isCurrentfile = false;
						if ( zalrotroAPI != null) {
							File currentFile = zalrotroAPI.getFile();
							// File.equals compares path names, not resolved files, so the same
							// file reached by a different path counts as not current.
							if ( currentFile != null && currentFile.equals(messageFile)) {
								isCurrentfile = true;
							}
						}
					}
				}



				// Saving, sending and rescanning all happen inside the try, so any failure reaches
				// handleError and the method returns null.
				if ( isCurrentfile == true ) {
					ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(zalrotroTrnXBRL);
					if ( result != null ) {
						// no save errors, sendfile if required
						if ( sendToCertificateListDocument != null ) {
							sendFile(sendToCertificateListDocument);
						}
					}
					// The rescan runs even when the save returned null, so the download list
					// reflects the file either way.
					scanDownloadFile(zalrotroAPI);
					return result;
				}
				else if ( messageFile == null ) {
					throw new Exception("Error, unable to locate the file with this message in it for update");
				}
				else {
					// use different API to save to other then current file
					return saveDownloadedFileMessageXBRL(stage, messageFile, zalrotroTrnXBRL, sendToCertificateListDocument);
				}
			} catch (Exception e) {
				handleError(e);
			}
			return null;
		}

		// for some processes access to modify the current file is required.
		public ZalrotroTrnXBRL saveBusinessMessageToCurrentFile(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
			// No checks here, unlike saveBusinessMessage: a null zalrotroAPI or a failed save throws
			// to the caller, and there is no send.
			ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(zalrotroTrnXBRL);
			scanDownloadFile(zalrotroAPI);
			return result;
		}

		public boolean isZalrotroAPIFile(File file) {
			if ( file == null) {
				return false;
			}
			try {
				// A failure reading the API file is printed and reported as no match.
				File apif = zalrotroAPI.getFile();
				if ( apif == null) {
					return false;
				}
				return apif.equals(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		public MessageDigest calculateSHA1DigestBytes(byte[] bytes) throws Exception 	{
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.calcDigestBytes(bytes,"SHA-1" );
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		public MessageDigest calculateSHA1Digest(Element element) throws Exception 	{
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.calcDigest(element,"SHA-1" );
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		/**
		 * Useful method that reads the file data and calculates the SHA1 value of that file
		 * @param file the file to calculate the digest (dataInputStream) of
		 * @return the digest of the file data
		 * @throws Exception
		 */
		public MessageDigest calculateSHA1Digest(File file) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				// FileInputStream throws for a missing or unreadable file, so no stream is left
				// open in that case.
				InputStream dataSourceInputStream = new FileInputStream(file);
				try {
					if ( dataSourceInputStream == null) {
						throw new Exception("Error, cannot find file " + file.getName());
					}
					// now calculate digest from the dataSourceInputStream
					MessageDigest md =  FAS3Desktop.this.zalrotroFASKey.calcDigest(dataSourceInputStream, "SHA-1");
					return md;
				}
				finally {
					// Closed in finally so the file handle is released even if the digest throws.
					dataSourceInputStream.close();
				}
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		/**
		 * create a signature of the digest with the FAS identity key, as one line of base64
		 * @param digestBytes
		 */
		public String createSignatureBase64OneLine(byte[] digestBytes) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.createSignatureBase64OneLine(digestBytes);
			}
			throw new Exception("Error, zalrotro key not set cannot create signature.");
		}


		/**
		 * get the public key of the FAS identity key, as one line of base64
		 */
		public String getBase64PublicKeyOneLine() throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.getBase64PublicKeyOneLine();
			}
			throw new Exception("Error, zalrotro key not set cannot get certificate.");
		}

		/**
		 * check signature base64 string (signature base64), against a digest (in a byte[]) using a certificate
		 * @param encodedDigest byte[] digest of the signature
		 * @param signatureBase64String base64 string of the signature
		 * @param certificateString certificate to check signature agains in PEM format ( with --comment linese and new lines
		 * @return true if the signature is valid
		 */
		public boolean verifySignature(byte[] encodedDigest, String signatureBase64String,  String certificateString) throws Exception {
			// The unlocked identity is required even though the check uses the given certificate.
			if (FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.checkSignatureValue(encodedDigest,signatureBase64String,certificateString);
			}
			throw new Exception("Error, zalrotro key not set cannot verify signature.");
		}

		/**
		 * checks to see if the public key is mine
		 * @param publicKey potentially my key.
		 * @return true if it matches the FAS identity key
		 */
		public boolean publicKeyIsMine(PublicKey publicKey) {
			// No unlocked identity means no key can match, so false rather than an exception.
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				return false;
			}
			return FAS3Desktop.this.zalrotroFASKey.matchPublicKey(publicKey);
		}

		/**
		 * checks to see if the public key is mine
		 * @param certString potentially my key.
		 * @return true if it matches the FAS identity key
		 */
		public boolean publicKeyIsMine(String certString) {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				return false;
			}
			PublicKey publicKey = null;
			try {
				// A certificate that fails to parse is printed and treated as not mine, not as an
				// error.
				X509Certificate x509 = ZalrotroAUSKey.getX509Certificate(certString);
				if ( x509 != null) {
					publicKey = x509.getPublicKey();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ( publicKey == null) {
				return false;
			}
			return FAS3Desktop.this.zalrotroFASKey.matchPublicKey(publicKey);
		}

		protected void sendFile(Document zalrotroCertificateListDocument) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				throw new Exception("Cannot send file, profile not set");
			}
			if ( zalrotroAPI == null) {
				throw new Exception("Cannot send file, business not opened");
			}
			// A missing file name means nothing is sent, with no error.
			if ( zalrotroAPI.getFileName() == null) {
				// not a file in the zalrotro directory. can't do anything for this, return OK, but just not saved...
				return;
			}
			// The plain send carries no support reference.
			FAS3Desktop.this.sendFile(zalrotroAPI,  zalrotroCertificateListDocument, null);
		}

		/**
		 * send file with supportReferenceValue set
		 * @param supportReferenceValue
		 * @throws Exception
		 */
		protected void sendFile(ZalrotroAPI zalrotroAPI, Document zalrotroCertificateListDocument, String supportReferenceValue) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				throw new Exception("Cannot send file, profile not set");
			}
			if ( zalrotroAPI == null) {
				throw new Exception("Cannot send file, business not opened");
			}
			if ( zalrotroAPI.getFileName() == null) {
				// not a file in the zalrotro directory. can't do anything for this, return OK, but just not saved...
				return;
			}
			FAS3Desktop.this.sendFile(zalrotroAPI, zalrotroCertificateListDocument, supportReferenceValue);
		}

		// get new remote download files
		public void downloadNewFiles() {
			FAS3Desktop.this.downloadNewFiles(this.stage);
		}

		/**
		 * new zalrotroFile and select an appropriate file name
		 * default to default parent directory, if default file exists then open dialog
		 * and ask for a file to access. Return as an open zalrotroFile
		 * For profile only
		 *
		 * @param defaultFileName default name for the new file (not used)
		 * @param usersName copied from profile used to create the open glenixfile.
		 */
		public ZalrotroFile getNewProfileFile(String defaultFileName, String usersName) throws Exception {
			// The new profile file takes the user's name. defaultFileName is not read.
			ZalrotroFile gf = new ZalrotroFile(usersName);
			File f = getDefaultFasIdentityFilePathFile();
			if ( f == null) {
				throw new Exception("Error, no file selected");
			}
			// An existing default file is never overwritten. The user picks another location
			// instead.
			if ( f.exists() ) {
				f = FAS3Desktop.this.createFASIdentityFile(stage);
			}
			File dir = f.getParentFile();
			// At most one missing directory level is created. If the grandparent is missing too,
			// the user is asked to create it.
			if ( dir != null && !dir.exists()) {
				File dirdir = dir.getParentFile();
				if ( dirdir == null) {
					throw new Exception("Error, the path, " + dir.getAbsolutePath() + ", does not have a parent direcctory. Please create first.");
				}
				else if ( !dirdir.exists()) {
					throw new Exception("Error, the path, " + dirdir.getAbsolutePath() + ", does not exist. Please create first");
				}
				dir.mkdirs();
			}

			gf.openFIDFileCreate(f,stage, false);
			return gf;
		}

		/**
		 * Configuration save new fasIdentity file.
		 */
		public void setConfigFASIdentityFile(File file) {
			// A null or nonexistent file is ignored. A file equal to the default path is not
			// written to the configuration.
			if ( file != null && file.exists()) {
				File f = getDefaultFasIdentityFilePathFile();
				if ( f == null) {
					return;
				}
				if (!f.equals(file)) {
					setConfigValue("fasidentity_file", file.getAbsolutePath());
				}
			}
		}

		/**
		 * Both scans run against this view's stage, so any dialogs they open are owned by it.
		 */
		public ArrayList<Business> rescanAllDownloads() throws Exception {
		    return FAS3Desktop.this.rescanAllDownloads(this.stage);
		}

		public ArrayList<Business> scanDownloads() throws Exception {
		    return FAS3Desktop.this.scanDownloads(this.stage);
		}

		/**
		 * from the x509 certificate, create the base64 key identifier from the X509Certicate.
		 * @param x509
		 * @return url safe base64 SHA-1 of the public key
		 */
		public String calculatePublicKeyIdentifier(X509Certificate x509) throws Exception {
			PublicKey pk =  x509.getPublicKey();
			// This static digest does not need the FAS identity to be unlocked.
			MessageDigest md =  ZalrotroAUSKey.calcDigestBytes(pk.getEncoded(), "SHA-1");
			// A SHA-1 digest is 20 bytes: 28 base64 characters with one '=' pad, 27 once padding
			// is dropped.
			String publicKeyIdentifier = Base64.getEncoder().withoutPadding().encodeToString(md.digest());

			// base64 url encode - convert + to - and / to _
			return publicKeyIdentifier.replace('+', '-').replace('/', '_');
		}

		/**
		 * read a certificate from a PEM string
		 * @param pemCertString the text certificate
		 * @return a x509 certificate
		 * @throws Exception
		 */
		public X509Certificate readX509CertificatePEM(String pemCertString) throws Exception {
			return FAS3Desktop.this.readX509CertificatePEM(pemCertString);
		}

			/**
			 * Update the signed certificate for a public key.
			 * @param myPublicKey
			 * @param pk
			 */
		public X509Certificate updateSignedCertificate(PublicKey myPublicKey, PublicKey pk) throws Exception {
			return FAS3Desktop.this.updateSignedCertificate(myPublicKey, pk);
		}

		/**
		 * Update the signed certificate for a public key.
		 * @param pk
		 */
		public X509Certificate updateSignedCertificate(PublicKey pk) throws Exception {
			return FAS3Desktop.this.updateSignedCertificate(null, pk);
		}

		/**
		 * from public key in x509 certificate return string representing
		 * the public key as a PEM
		 * @param x509
		 * @return PEM as string
		 */
		public String getPublicKeyPEMStr(X509Certificate x509) throws Exception {
			return FAS3Desktop.this.getPublicKeyPEMStr(x509);
		}

		/**
		 * Send the profile to the FAS and return the response.
		 * @param certificateExchangeProfile profile to send
		 * @return ZalrotroSBRResponse which represents the errors generated possibly in update
		 */
		public ZalrotroSBRResponse sendProfileToFAS(Profile certificateExchangeProfile) throws Exception {
			return FAS3Desktop.this.sendProfileToFAS(certificateExchangeProfile);
		}

		/**
		 * Send the profile to the FAS with an action and return the response.
		 * @param certificateExchangeProfile profile to send
		 * @param action action to send with the profile
		 * @return ZalrotroSBRResponse which represents the errors generated possibly in update
		 */
		public ZalrotroSBRResponse sendProfileToFAS(Profile certificateExchangeProfile, String action) throws Exception {
			return FAS3Desktop.this.sendProfileToFAS(certificateExchangeProfile,  action);
		}

		/**
		 * open a template file for odt upload.
		 * remember filepath
		 */
		public File openTemplateFile() throws Exception  {
			FileChooser fileChooser =new FileChooser();
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("ODT files (*.odt)", "*.odt");
			fileChooser.getExtensionFilters().add(extFilter);
			// A second filter lets the user pick files without the .odt extension.
			extFilter = new FileChooser.ExtensionFilter("All files (*.*)", "*");
			fileChooser.getExtensionFilters().add(extFilter);

			fileChooser.setTitle("Open your .odt file for upload");
			if (  FAS3Desktop.this.lastOpenedDir != null) {
				fileChooser.setInitialDirectory(FAS3Desktop.this.lastOpenedDir);
			}
			File result =  fileChooser.showOpenDialog(stage);
			if ( result != null) {
				// The chosen file's directory becomes the start for the next dialog, shared with
				// createODTFile.
				FAS3Desktop.this.lastOpenedDir = result.getParentFile();
			}
			return result;
		}

		/**
		 * ask for an .odt file to save to, starting in the last opened directory
		 * or else the home directory. remember filepath
		 */
		public File createODTFile(String defaultName) throws IOException	{

			FileChooser fileChooser =new FileChooser();

			// Set extension filter
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("ODT files (*.odt)", "*.odt");
			fileChooser.getExtensionFilters().add(extFilter);
			// ".odt" is appended, so "report" is offered as "report.odt".
			fileChooser.setInitialFileName(defaultName + ".odt");
			// Unlike the open dialog, a remembered directory that no longer exists is skipped
			// here, falling back to home.
			if (  FAS3Desktop.this.lastOpenedDir != null &&  FAS3Desktop.this.lastOpenedDir.exists() ) {
				fileChooser.setInitialDirectory(FAS3Desktop.this.lastOpenedDir);
			}
			else {
				File homeDir = ZalrotroFile.getHomeDir();

				if ( homeDir != null && homeDir.exists()) {
					fileChooser.setInitialDirectory(homeDir);
				}
			}

			// Show save file dialog
			File f = fileChooser.showSaveDialog(stage);
			if ( f != null) {
				FAS3Desktop.this.lastOpenedDir = f.getParentFile();
			}
			return f;
		}

		public HostServices getHostServices() {
			return FAS3Desktop.this.getHostServices();
		}

		/**
		 * goto initial file if set, otherwise goto list of business files
		 */
		public void gotoInitialFileOrBusinessList() throws Exception {
			if ( initialFile != null && !initialFile.isEmpty()) {
				File initFile = new File(initialFile);
				if ( initFile != null && initFile.exists() ) {
					try {
						// The write lock covers the swap of zalrotroAPI, so readers holding the read
						// lock never see it half replaced.
						sceneControllerListLock.writeLock().lock();
						try {
							// replace the open business file
							ZalrotroAPI oldAPI = zalrotroAPI;
							// Opening before closing means an open that throws leaves the old API
							// in place and unclosed.
							zalrotroAPI = openZalrotroFileAPINoClose(initFile);
							closeZalrotroAPI(oldAPI);
							// clear now no longer referrenced file string
							initialFile = null;
							// display the business menu.
							displayPage("BusinessMenu.fxml", null);
						}
						finally {
							// Unlocked in finally so a failure in closing or displaying does not
							// leave the lock held.
							sceneControllerListLock.writeLock().unlock();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared on every path, including a failed open, so the initial file is tried
				// once only and the business list is shown.
				initialFile = null;
			}
			displayPage("BusinessList.fxml", null);
		}

		public File selectFASLogFile() throws Exception {
		    return FAS3Desktop.this.selectFASLogFile(stage);
		}

	    public void checkFASLogFile(File file) throws Exception {
	        FAS3Desktop.this.checkFASLogFile(file);
	    }

		/**
		 * log an event to the event log file.
		 */
		public void logEvent(String fidFile, String userid, String usersname, String apiFile, String apiId, String eventName, String eventMessage, boolean success) throws Exception {
		    FAS3Desktop.this.logEvent(fidFile, userid, usersname, apiFile, apiId, eventName, eventMessage, success);
		}

		// log only if the business API in use
		// use the profile details for the fid and user details
		// as logged.
		public void logBusinessEvent(String eventName, String eventMessage, boolean success) throws Exception {
		    // Only a ZalrotroFileAPI keeps an event log. Other business APIs make this a no-op.
		    if ( zalrotroAPI instanceof ZalrotroFileAPI) {
		        String userid = null;
		        String usersname = null;
		        Profile p = FAS3Desktop.this.getFASIdentityProfile();
		        // With no profile the event is still logged, with null user id and name.
		        if ( p != null) {
		            userid = p.getPublicKeyIdentifier();
		            usersname = p.getFullName();
		        }
		        ((ZalrotroFileAPI)zalrotroAPI).logEvent(userid, usersname, eventName, eventMessage, success);
		    }
		}

        protected void lockAllDisplays() throws Exception {
		    FAS3Desktop.this.lockAllDisplays();
        }

        protected void unlockAllDisplays() throws Exception {
            FAS3Desktop.this.unlockAllDisplays();
        }

        protected void verifyEmail(String code)  throws Exception {
            FAS3Desktop.this.verifyEmail(code);
        }

        protected ZalrotroSBRResponse requestEmailVerificationEmail() throws Exception {
           return FAS3Desktop.this.requestEmailVerificationEmail();
        }

        protected ZalrotroSBRResponse requestTaxServiceTerms() throws Exception {
           return FAS3Desktop.this.requestTaxServiceTerms();
        }

        /**
         * The name marks this as a cached answer, which may differ from a fresh request.
         */
        protected boolean emailVerificationRequiredCached() throws Exception {
           return FAS3Desktop.this.emailVerificationRequiredCached();
        }

        /**
         * get signed abn string, reusing the stored verified ABN when the abn
         * is the business ABN of the open file
         * @param abn
         * @return signed abn string
         */
        public String getSignedVerifiedABNString(String abn) throws Exception {
            if ( abn == null || abn.isEmpty()) {
                return null;
            }
            boolean isBusABN = false;
            if ( zalrotroAPI != null) {
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                if ( bmf != null) {
                    String busABN = bmf.getBusinessABN();
                    if ( busABN != null && busABN.equals(abn)) {
                        isBusABN = true;
                        // The stored value is reused only when its first ':'-separated field
                        // equals the requested ABN. For example, "<abn>:<rest>" is reused for that
                        // ABN, and a value stored for another ABN is requested again.
                        String result = zalrotroAPI.getVerifiedABN();
                        if ( result != null && !result.isEmpty()) {
                            String[] parts = result.split(":");
                            if ( parts != null && parts.length > 0 && parts[0] != null) {
                                if ( abn.equals(parts[0])) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            // ABNs other than the business ABN are always requested and never stored.
            String result = requestSignedVerifiedABNString(abn);
            // Only the business ABN of the open file is cached, so one file never holds a signed
            // value for another ABN.
            if ( isBusABN && result != null && zalrotroAPI != null) {
                // only set for the business ABN
                zalrotroAPI.setVerifiedABN(result);
            }
            return result;
       }

        /**
         * request a new signed abn string, storing it when the abn
         * is the business ABN of the open file
         * @param abn
         * @return signed abn string
         */
        public String getSignedVerifiedABNStringRerequest(String abn) throws Exception {
            if ( abn == null || abn.isEmpty()) {
                return null;
            }
            boolean isBusABN = false;
            if ( zalrotroAPI != null) {
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                if ( bmf != null) {
                    String busABN = bmf.getBusinessABN();
                    if ( busABN != null && busABN.equals(abn)) {
                        isBusABN = true;
                    }
                }
            }
            // Always requests a new value, skipping the stored one. It still overwrites the stored
            // value for the business ABN.
            String result = requestSignedVerifiedABNString(abn);
            if ( isBusABN && result != null && zalrotroAPI != null) {
                // only set for the business ABN
                zalrotroAPI.setVerifiedABN(result);
            }
            return result;
        }

       /**
        * request signed ABN using the ABN stored in the file.
        * @return signed signature for the ABN
        */
       public String getSignedVerifiedABNString() throws Exception {
           String busABN = null;
           if ( zalrotroAPI != null) {
               BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
               if ( bmf != null) {
                   busABN = bmf.getBusinessABN();
               }
           }
           if ( busABN == null || busABN.isEmpty()) {
               // no ABN currently
               return null;
           }

           // An ABN that fails the checksum returns null before any request is made.
           if ( !ZalrotroLabelABN.checkABN(busABN) ) {
               return null;
           }

           String result = zalrotroAPI.getVerifiedABN();
           if ( result != null && !result.isEmpty()) {
               String[] parts = result.split(":");
               if ( parts != null && parts.length > 0 && parts[0] != null) {
                   if ( busABN.equals(parts[0])) {
                       return result;
                   }
               }
           }
           result = requestSignedVerifiedABNString(busABN);
           if ( result != null && zalrotroAPI != null) {
               zalrotroAPI.setVerifiedABN(result);
           }
           return result;
       }

        public void openAdditionalSceneController() throws Exception {
            FAS3Desktop.this.openAdditionalSceneController();
        }

        public void openAdditionalSceneControllerSameBusiness() throws Exception {
            if ( zalrotroAPI == null) {
                throw new Exception("Error, no business file is open");
            }
            // Null filename and identifier select reuse of this view's open business.
            FAS3Desktop.this.openAdditionalSceneController(zalrotroAPI, null, null);
        }

        public void openAdditionalSceneController(String filename) throws Exception  {
            // The filename selects a local business file. The identifier form at 669 selects a
            // hosted business.
            FAS3Desktop.this.openAdditionalSceneController(null,filename, null);
        }

        public void openAdditionalSceneControllerHosted(String businessIdentifier) throws Exception {
            FAS3Desktop.this.openAdditionalSceneController(null,null, businessIdentifier);
        }

        /**
         * Needs the unlocked identity, since the details come from the key.
         */
        public MessageDetails newMessageDetails() throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.newMessageDetails();
        }

        /**
         * Build a soap document with the given message id and parties, using the FAS identity key.
         */
        public Document buildOtherSoapDocument( String messageIdValue,  String fromPartyIdType, String fromPartyIdValue,
                String fromPartyRole, String toPartyIdType, String toPartyIdValue,  String toPartyRole, MessageDetails messageDetails) throws Exception
        {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.buildOtherSoapDocument(messageIdValue, fromPartyIdType, fromPartyIdValue, fromPartyRole, toPartyIdType, toPartyIdValue, toPartyRole, messageDetails);
        }

        public String calcBase64NodeSignatureValueSHA256(Element node) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcBase64NodeSignatureValueSHA256(node);
        }

        /**
         * calculate the SHA-256 digest of the node.
         */
        public DigestInfo calcDigestSHA256(Element node) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcDigestSHA256(node);
        }

        public String calcBase64NodeSignatureValueSHA256(DigestInfo di) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcBase64NodeSignatureValueSHA256(di);
        }

        /**
         * get my public key identifier loaded from the zalrotro ausKey.
         * @return public key identifier
         */
        public String getMyPublicKeyIdentifier() throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            // The identifier comes from the certificate the key itself reports, so it matches
            // identifiers computed by calculatePublicKeyIdentifier for other parties.
            String certString = getBase64PublicKeyOneLine();
            PublicKey publicKey = null;
            X509Certificate x509 = ZalrotroAUSKey.getX509Certificate(certString);
            if ( x509 != null) {
                publicKey = x509.getPublicKey();
            }
            // publicKey serves only as a check that the certificate holds a key.
            if ( publicKey == null) {
                throw new Exception("Error, unable to read certificate");
            }

            return calculatePublicKeyIdentifier(x509);
       }

        /**
         * generate a support reference for use with this business.
         * @return support reference string encoded to a String.
         */
        public String generateSupportReference() throws Exception {
            // A support reference needs both the unlocked identity and an open business file.
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            if ( zalrotroAPI == null) {
                throw new Exception("Error, business file not opened");
            }
            return FAS3Desktop.this.generateSupportReference(zalrotroAPI);
        }

        /**
         * get support cert used to generate the support reference.
         * @param supportReference
         */
        public String getSupportCert(String supportReference) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            // An open business file is required here as well, although the lookup does not take
            // it.
            if ( zalrotroAPI == null) {
                throw new Exception("Error, business file not opened");
            }
            return FAS3Desktop.this.getSupportCert(supportReference);
        }
	}
}
