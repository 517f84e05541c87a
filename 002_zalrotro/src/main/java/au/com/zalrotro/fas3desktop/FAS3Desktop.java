package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;

import com.opencsv.CSVWriter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * JavaFX entry point that opens one window per SceneController, and owns the FAS identity file,
 * the CSV event log and the inactivity timer that locks every window.
 */
public class FAS3Desktop extends Application {

    /**
     * The lock is taken for writing wherever sceneControllerList is iterated, so closing and
     * locking displays never walk the list at the same time.
     */
    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock(); // lock for the scene controller list
    /**
     * Set to true only in closeAllAPIsAndFasIdentity, after every controller's API has been
     * closed.
     */
    boolean exittheapp = false;

    public static String PAGELOADING = "Loading.fxml";
    public static String PAGEWELCOMEPAGE = "WelcomePage.fxml";


    ArrayList<SceneController> sceneControllerList = new ArrayList<SceneController>();

    protected String initialFile = null;


    protected ZalrotroFile indexZalrotroFile = null;
    protected ZalrotroTrnXBRL indexXBRL = null;
    protected DocumentBuilder dBuilder = null;


    /**
     * The 'Z' is a literal character, not a zone pattern, so the formatted time is correct only
     * for a value already converted to UTC, as logEvent does.
     */
    protected DateTimeFormatter utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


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

}
