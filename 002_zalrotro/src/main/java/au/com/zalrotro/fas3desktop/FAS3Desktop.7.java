package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.stage.Stage;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {

    ArrayList<SceneController> sceneControllerList = new ArrayList<SceneController>();

    protected ZalrotroFile indexZalrotroFile;
    protected ZalrotroTrnXBRL indexXBRL;

    protected DocumentBuilder dBuilder;

    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();


    protected static int SCAN_IN_PROGRESS = 1;
    protected static int SCAN_FAILED = 2;
    protected static int SCAN_COMPLETE = 3;
    protected int scan_status = FAS3Desktop.SCAN_NOT_STARTED;
    protected HashMap<String, String> fileMinSupportTime = new HashMap<String, String>();
    protected HashMap<String, String> fileMinAccountantTime = new HashMap<String, String>();
    protected HashMap<String, String> fileMinReviewerTime = new HashMap<String, String>();
    protected HashMap<String, String> fileMinUserTime = new HashMap<String, String>();
    protected HashMap<String, String> fileMaxMessageTime = new HashMap<String, String>();

    /**
     * Business identifier to the names of all downloaded files for that business.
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
     * Checked between files so a scan in progress stops early when the app is exiting.
     */
    boolean exittheapp = false;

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
        try {
            // The lock only guards the status check and set; the scan itself runs unlocked, and a
            // second caller is turned away by the status instead.
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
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
            if (scansuccess) {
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
        try {
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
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
            if (scansuccess) {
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
        try {
            lockScanDownloads.lock();
            try {
                if (scan_status == SCAN_IN_PROGRESS) {
                    throw new Exception("Error, scanning downloads already in progress");
                }
                scan_status = SCAN_IN_PROGRESS;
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
            if (scansuccess) {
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

}
