package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {
    /**
     * The changes to this list shown here are made while holding the write lock of
     * sceneControllerListLock.
     */
    ArrayList<SceneController> sceneControllerList = new ArrayList<>();

    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();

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
            if (controller instanceof ZalrotroRootController)
                return (ZalrotroRootController)controller;
            else
                return null;
        }
    }

    public static String PAGENOWHERE = "Nowhere.fxml";
    public static String PAGELOADING = "Loading.fxml";
    public static String PAGENEWFASIDENTITY = "NewFasIdentity.fxml";
    public static String PAGEWELCOMEPAGE = "WelcomePage.fxml";
    public static String PAGELOCK = "Lock.fxml";
    public static String EMAILVERIFY = "VerifyEmail.fxml";
    public static String FASIDENTITYEDIT = "FasIdentityEdit.fxml";
    public static String VIEWPUBLICCERT = "ViewPublicCertificate.fxml";

    public class SceneController {
        protected Stage stage;
        protected Scene scene;
        protected HashMap<String, PaneAndController> pacs;
        protected HashMap<String, PaneAndController> pacshosted;
        protected ZalrotroAPI zalrotroAPI;
        protected BusinessMessageListController businessMessageListController;

        protected ZalrotroRootController zalrotroRootController;
        // when screen is locked - need these to restore
        protected ZalrotroRootController zalrotroLockedRootController;
        protected Parent preLockParent;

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
            // what stops the call at line 245 from recursing more than one level.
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
                        if (scZalrotroAPI == null) {
                            if (thisZalrotroAPIId == null) {
                                // have two activations where API identifier is not found
                                // if the GBI are set, we can compare the GBI
                                String thisZalrotroAPIBI = thisZalrotroAPI.getBusinessIdentifier();
                                String scZalrotroAPIBI = thisZalrotroAPI.getBusinessIdentifier();
                                if (thisZalrotroAPIBI != null
                                 && !thisZalrotroAPIBI.isEmpty()
                                 && scZalrotroAPIBI != null
                                 && thisZalrotroAPIBI.equals(scZalrotroAPIBI)) {
                                    inuse = true;
                                }
                            }
                        } else {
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

    }

}
