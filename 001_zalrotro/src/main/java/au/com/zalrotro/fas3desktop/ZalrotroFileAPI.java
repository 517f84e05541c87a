package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ASIntermediary;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Address;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartyPaymentInstruction;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DocumentLayout;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.HomeOffice;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003PersonNameDetailsCurrent;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * File-backed API that keeps four lazily loaded documents in memory: transactions, business master
 * file, certificate list and business messages. Each cache has its own lock, and the public
 * getters hand out objects rebuilt from a document rather than the cached instance.
 *
 * Desktop variant of the API that keeps each data set in its own encrypted local XML file.
 * Operations it does not support throw instead of returning an empty result. The provision and
 * account lists are cached after the first load.
 *
 * Counterparty operations for the local file store. All counterparties live in one encrypted
 * counterparty.xml, which is held in memory after the first load. Each change rewrites the whole
 * file.
 *
 * File-backed API: each activity statement is kept in its own "activityStatement_<number>.xml" and
 * all transactions in "transactions.xml", read through getDocumentDecrypt and written through
 * saveAndEncryptDoc.
 *
 * Sends activity statement list requests and activity statement validate or lodge requests to the
 * SBR activity statement service, then records the outcome as event items and status on the XBRL
 * objects.
 *
 * File-backed API. Lodges batches and polls for their messages in the background. Division, job
 * and leave type calls always throw.
 *
 * File-backed store that keeps each super contribution list in memory after its first load. Every
 * change updates the cached list and then rewrites the whole encrypted file for that list.
 *
 * File-backed API that turns payslip provision lines into super contribution records. The two
 * locks guard the transactions file and the super contribution files.
 *
 * Keeps transactions, TPARs, counterparty TPARs, import data and tax returns in encrypted XML
 * files, one file per kind. Each kind is read once and kept in a field. Later saves change that
 * cached object and rewrite the whole file from it.
 *
 * Tax returns live in one encrypted "taxReturn.xml"; save and delete reload the whole list, change
 * it and write all of it back.
 *
 * Builds the SBR attachments for the first tax return of a saved file, then lodges them or only
 * validates them. The network exchange runs on a background thread. The caller receives an
 * immediate copy of the file's returns and learns the outcome later from the saved status and
 * event items.
 *
 * Local-file implementation of the ledger API, where business data is kept in an encrypted file
 * opened as zalrotroFile. Reconciliation and template operations are not supported here and always
 * throw, so callers must be ready for an exception instead of an empty result.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    /**
     * Passed to both the STS request and the lodge request.
     */
    protected final ZalrotroFile zalrotroFile;
    /**
     * Must be set before lodgeTaxReturn is called. It is dereferenced on the caller's thread for
     * the password check, and again on the background thread for the STS and lodge requests.
     */
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision= null;


    // Counterparty
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty = null;

    // cached account list
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;

	/**
	 * These three caches stay null until the matching load method first runs. This class never
	 * reloads them from disk, so saves and deletes edit these objects directly.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;

    /**
     * Cached TPAR list, loaded and saved under counterpartyTPARLock, the same lock as the
     * counterparty TPAR list. Work on TPARs and work on counterparty TPARs never run at the same
     * time.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;

    /**
     * Cached counterparty TPAR list, null until the first load. Guarded by counterpartyTPARLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR = null;

    /**
     * Cached import data, guarded by importDataLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    /**
     * Cached tax return data, guarded by taxReturnLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;
    /**
     * Cached home office list, filled on first load and then updated in place by saves and
     * deletes. Guarded by homeOfficeLock.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;

    /**
     * Keyed by activity statement number. It must be assigned before any load or save, since both
     * use it without a null check.
     */
    protected HashMap<String, ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

    private ReadWriteLock filelock = new ReentrantReadWriteLock();
    /**
     * Methods that need both transactionsLock and counterpartyTPARLock take them in that order and
     * release them in reverse. Keep that order in any new method, so two threads can never each
     * hold one lock and wait for the other.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    private ReadWriteLock zalrotroCertificateListLock = new ReentrantReadWriteLock();
    private ReadWriteLock businessMessageLock = new ReentrantReadWriteLock();
    private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();
    private ReadWriteLock provisionLock = new ReentrantReadWriteLock();
    private ReadWriteLock accountLock = new ReentrantReadWriteLock();
    /**
     * Guards the cached counterparty list and every write of counterparty.xml. Only the write lock
     * is ever taken, so these operations run one at a time. The lock is reentrant, so the save and
     * delete methods can call loadZalrotroTrnXBRLCounterparty while already holding it without
     * blocking themselves.
     */
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();
    private ReadWriteLock batchLock = new ReentrantReadWriteLock();

    /**
     * Guards the statement map and the activityStatement_*.xml files.
     */
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();
	/**
	 * The save and delete methods call the load methods while already holding this write lock.
	 * That works only because ReentrantReadWriteLock lets the same thread take the write lock
	 * again.
	 */
	private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
    private ReadWriteLock counterpartyTPARLock = new ReentrantReadWriteLock();
    private ReadWriteLock importDataLock = new ReentrantReadWriteLock();
  /**
   * The write lock serializes the load, modify and write cycle in save and delete, so two
   * concurrent writers cannot overwrite each other's changes.
   */
  private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();

    /**
     * Guards zalrotroTrnXBRLHomeOffice and every read-modify-save of homeOffice.xml. It must stay
     * reentrant, because saveHomeOffice and deleteSelectedHomeOffices call
     * loadZalrotroTrnXBRLHomeOffice while already holding the write lock.
     */
    private ReadWriteLock homeOfficeLock = new ReentrantReadWriteLock();


    public ZalrotroFileAPI(ZalrotroFile zalrotroFile, ZalrotroAUSKey zalrotroFASKey, Profile profile, FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper) throws Exception
    {
        super(zalrotroFASKey, profile);
        this.zalrotroFile = zalrotroFile;
        this.zalrotroAUSKeyWrapper = zalrotroAUSKeyWrapper;

        // The file key must be set before any data source can be decrypted. The encrypted copy is
        // looked up by this user's public key, and null means the file holds no copy of the key
        // for this user.
        if (!zalrotroFile.hasKey()) { // decrypt the file key with this user's private key
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = zalrotroFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                throw new Exception("Error, you do not have access to this file " + zalrotroFile.getZalrotroFileAbsolutePath());
            }
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            zalrotroFile.setKey(key);
        }
        zalrotroTrnXBRLActivityStatementMap = new HashMap<String, ZalrotroTrnXBRL>();
    }

    /**
     * Read locks are shared, and only close takes the exclusive file lock. A thread holding the
     * read lock must not then ask for the write lock, because a ReentrantReadWriteLock never
     * upgrades and the thread would block on itself.
     */
    protected void readLockFile() throws IOException
    {
        filelock.readLock().lock();
    }

    protected void readUnlockFile() throws IOException
    {
        filelock.readLock().unlock();
    }

    protected void writeLockFile() throws IOException
    {
        filelock.writeLock().lock();
    }

    protected void writeUnlockFile() throws IOException
    {
        filelock.writeLock().unlock();
    }

    @Override
    public void close()  throws Exception
    {
        // Takes every section write lock in one fixed order, then the file write lock, so close
        // waits for all current readers and writers of each section. Any method that takes more
        // than one of these locks must use the same order, or it can deadlock against close.
        try {
            transactionsLock.writeLock().lock();
            zalrotroCertificateListLock.writeLock().lock();
            businessMessageLock.writeLock().lock();
            businessMasterFileLock.writeLock().lock();
            provisionLock.writeLock().lock();
            accountLock.writeLock().lock();
            counterpartyLock.writeLock().lock();
            batchLock.writeLock().lock();
            activityStatementLock.writeLock().lock();
            superContributionLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();
            importDataLock.writeLock().lock();
            taxReturnLock.writeLock().lock();
            homeOfficeLock.writeLock().lock();


            writeLockFile();
            zalrotroFile.closeFile();
        } finally {
            // Released in the reverse order of acquisition.
            writeUnlockFile();
            homeOfficeLock.writeLock().unlock();
            taxReturnLock.writeLock().unlock();
            importDataLock.writeLock().unlock();
            counterpartyTPARLock.writeLock().unlock();
            superContributionLock.writeLock().unlock();
            activityStatementLock.writeLock().unlock();
            batchLock.writeLock().unlock();
            counterpartyLock.writeLock().unlock();
            accountLock.writeLock().unlock();
            provisionLock.writeLock().unlock();
            businessMasterFileLock.writeLock().unlock();
            businessMessageLock.writeLock().unlock();
            zalrotroCertificateListLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public File getFile() throws Exception
    {
        try {
            readLockFile();
            return zalrotroFile.getFile();
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getFilePath() throws Exception {
        try {
            readLockFile();
            // getFile takes the read lock again. This works because the read lock is reentrant for
            // the same thread.
            File f = getFile();
            if (f == null) {
                return null;
            }
            return f.getAbsolutePath();
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getFileName() throws Exception {
        try {
            readLockFile();
            File f = getFile();
            if (f == null) {
                return null;
            }
            return f.getName();
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getBusinessIdentifier() throws Exception
    {
        // Throws rather than returning null when the master file cannot be loaded.
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf == null) {
            throw new Exception("Error, unable to get Business MasterFile");
        }
        return bmf.getBusinessIdentifier();
    }

    @Override
    public String getAPIIdentifier() throws Exception {
        // The file's absolute path serves as the identifier. It is null when no file is open.
        return getFilePath();
    }

    @Override
    public List<String> getDataSourceList(String directory) throws Exception
    {
        try {
            readLockFile();
            return zalrotroFile.getDataSourceList(directory);
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public InputStream getDataSourceInputStream(String pathandname) throws Exception
    {
        if (pathandname == null || pathandname.isEmpty()) {
            throw new Exception("pathandname is required");
        }
        try {
            readLockFile();
            // The certificate list is stored unencrypted, so it is read raw. Every other data
            // source is decrypted.
            if (pathandname.equals("zalrotroCertificateList.xml")) {
                return zalrotroFile.readDataSourceNoCloseFile(pathandname);
            }
            // The stream is returned after the read lock is released. The caller reads it outside
            // the lock and must close it.
            return zalrotroFile.readAndDecryptDataSourceNoCloseFile(pathandname);
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public void deleteDataSources(List<String> pathandnames) throws Exception
    {
        if (pathandnames == null || pathandnames.isEmpty()) {
            throw new Exception("pathandnames required");
        }
        try {
            // Deletion and import run under the shared read lock only, so they can run alongside
            // other readers.
            readLockFile();
            for (String pathandname : pathandnames) {
                zalrotroFile.deleteFile(pathandname);
            }
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public void importDataSource(File file, String destinationDirectory) throws Exception
    {
        if (file == null) {
            throw new Exception("file required");
        }
        try {
            readLockFile();
            // A null or empty destination saves at the root under the file's own name. Otherwise
            // the directory is made first, and then the file is saved under it, e.g. "imports" and
            // "a.csv" give "imports/a.csv".
            if (destinationDirectory == null || destinationDirectory.isEmpty()) {
                zalrotroFile.saveAndEncryptStream(file.getName(), new FileInputStream(file), null);
            } else {
                zalrotroFile.makeDirectory(destinationDirectory);
                zalrotroFile.saveAndEncryptStream(destinationDirectory+"/"+file.getName(), new FileInputStream(file), null);
            }
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getZalrotroCodeName()
    {
        return "FAS 3 Desktop";
    }

    @Override
    public String getVersionNumber()
    {
        return "3.0.39";
    }

    @Override
    public String getCompanyNameSBR()
    {
        return "Example Books Pty Ltd";
    }

    @Override
    public String getProductName()
    {
        return "www.ledger-app.example";
    }

    public Document getDocumentDecrypt(String dataSource) throws Exception
    {
        try {
            readLockFile();
            if (zalrotroFile == null) {
                throw new Exception("File not opened cannot load " + dataSource);
            }
            return zalrotroFile.getDocumentDecrypt(dataSource);
        } finally {
            readUnlockFile();
        }
    }

    public Document getDocument(String dataSource) throws Exception
    {
        try {
            readLockFile();
            if (zalrotroFile == null)
            {
                throw new Exception("File not opened cannot load " + dataSource);
            }
            return zalrotroFile.getDocument(dataSource);
        } finally {
            readUnlockFile();
        }
    }

    public void saveAndEncryptDoc(String dataSource, Document savedoc) throws Exception
    {
        try {
            readLockFile();
            if (zalrotroFile == null)
            {
                throw new Exception("File not opened cannot load " + dataSource);
            }
            zalrotroFile.saveAndEncryptDoc(dataSource, savedoc);
        } finally {
            readUnlockFile();
        }
    }

    /**
     * The date range is ignored, and the whole file is copied.
     */
    @Override
    public ZalrotroFile saveBackupFile(File file, String usersname, LocalDate from, LocalDate to) throws Exception {
        return saveBackupFile(file, usersname);
    }

    @Override
    public ZalrotroFile saveBackupFile(File file, String usersname) throws Exception
    {
        if (file == null) {
            throw new Exception("Error, no file specified.");
        }
        // Refuses to overwrite. The target must be a new path.
        if (file.exists()) {
            throw new Exception("Error, save to a new file, overwrite is not allowed.");
        }
        // Creates a new container, opens it for writing, and then copies every data source into
        // it.
        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.writeOpenFile(file, null);
        return saveBackupFile(saveZalrotroFile);
    }

    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile saveZalrotroFile, LocalDate from, LocalDate to) throws Exception
    {
        return saveBackupFile(saveZalrotroFile);
    }

    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile saveZalrotroFile) throws Exception
    {
        try {
            readLockFile();
            // Data sources are copied with this user's private and public keys.
            saveZalrotroFile.copyAllDataSources(zalrotroFile, zalrotroFASKey.convertToPGPPrivateKey(), zalrotroFASKey.convertToPGPPublicKey());
            return saveZalrotroFile;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is logged and rethrown with a message telling the user to reopen the
            // original file.
            throw new Exception("Error, Save As failed. Please close and reopen the original file. " + e.getMessage());
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Unlike getDataSourceInputStream, this takes no file lock.
     */
    public InputStream readAndDecryptDataSourceNoCloseFile(String dataSource) throws Exception
    {
        return zalrotroFile.readAndDecryptDataSourceNoCloseFile(dataSource);
    }

    @Override
    public byte[] getFileBytes() throws Exception
    {
        // Takes no file lock.
        return zalrotroFile.getFullFileBytes();
    }

    public static String generateMessageIdentifier()
    {
        // A random UUID with a fixed domain suffix gives a new identifier for each message.
        UUID uuid = UUID.randomUUID();
        return uuid.toString()+"@ledger-app.example";
    }

    public static ZalrotroSBRResponse sendDocumentToURL(String commonName, ZalrotroAUSKey sendingKey, String url, MessageDetails messageDetails) throws Exception
    {
        if (commonName == null || commonName.isEmpty())
        {
            throw new Exception("Cannot send document common name is not set");
        }
        if (sendingKey == null)
        {
            throw new Exception("Cannot send document, sending certificate is not set");
        }
        String messageId = ZalrotroFileAPI.generateMessageIdentifier();
        Document doc = sendingKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000", "DigitalServiceProvider", messageDetails);
        ZalrotroSBRResponse response = sendingKey.dorequest_lodge_apache(url, doc, messageDetails.getAttachments(), null, -1, 30000); // 30 seconds
        return response;
    }

    @Override
    protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails) throws Exception
    {
        // Lodgement uses the profile's full name as the common name and this user's key to sign.
        if (profile == null) {
            throw new Exception("Cannot lodge profile is not set");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("Cannot lodge profile certificate is not set");
        }
        return sendDocumentToURL(profile.getFullName(), zalrotroFASKey, url, messageDetails);
    }

    @Override
    protected ZalrotroSBRResponse sendVersionCheckDocument(String messageId) throws Exception
    {
        // Uses a new key object rather than the user's key, so a version check needs no profile or
        // loaded certificate.
        ZalrotroAUSKey versionCheckKey = new ZalrotroAUSKey();
        versionCheckKey.setProductName("www.ledger-app.example");
        versionCheckKey.setVersionNumber(getVersionNumber());
        MessageDetails md = versionCheckKey.newMessageDetails();
        md.setPropABN("UNKNOWN");
        md.setService("http://www.ledger-app.example/soap/version");
        md.setAction("Submit");
        Document doc = versionCheckKey.buildOtherSoapDocument(messageId, "Legal name", "UNKNOWN", "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000", "DigitalServiceProvider", md);
        ZalrotroSBRResponse response = versionCheckKey.dorequest_lodge_apache("https://v3.ledger-app.example/soap", doc, null, null, -1, 10000); // 10 seconds
        return response;
    }

    @Override
    public ZalrotroResult doVersionCheck(String messageId) throws Exception
    {
        ZalrotroSBRResponse versionResponse = sendVersionCheckDocument(messageId);
        if (versionResponse == null) {
            return null;
        }
        try {
            versionResponse.parseResponse();
            versionResponse.resetPartIterator();
            while (versionResponse.hasNextPart())
            {
                String href = versionResponse.nextPartHref();
                if (href != null)
                {
                    Document doc = versionResponse.getDocumentByHref(href);
                    if (doc != null)
                    {
                        ZalrotroResult gr = new ZalrotroResult();
                        gr.loadDocumentElement(doc, doc.getDocumentElement());
                        return gr;
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        } finally {
            versionResponse.close();
        }
        return null;
    }

    protected ZalrotroSBRResponse sendUsageDocument(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, int recordCount, String licenseIdentifier, LocalDate date) throws Exception
    {
        if (profile == null) {
            throw new Exception("Cannot send usage check document, profile is not set");
        }
        String commonName = profile.getFullName();
        if (commonName == null || commonName.isEmpty())
        {
            throw new Exception("Cannot send usage check document, name is not set");
        }
        if (zalrotroFASKey == null)
        {
            throw new Exception("Cannot send usage check document, certificate is not set");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setPropTAN(tan);
        md.setPropAgentABN(agentABN);
        md.setPropABN(abn);
        md.setPropWPN(wpn);
        md.setService("http://www.ledger-app.example/soap/usage");
        md.setAction("Submit");
        md.setPropService(service);
        md.setPropAction(actionCode);
        if (licenseIdentifier != null) {
            md.setPropLicenseIdentifier(licenseIdentifier);
        }
        if (date != null) {
            md.setPropTransactionDate(date);
        }
        // A record count is sent only for these three service URIs. For any other service,
        // including null, no count is set.
        if (service != null) {
            if (service.equals("http://sbr.gov.au/ato/tfnd/2017")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2018")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                md.setPropRecordCount(recordCount);
            }
        }
        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN","00000000000", "DigitalServiceProvider", md);
        ZalrotroSBRResponse response = zalrotroFASKey.dorequest_lodge_apache("https://v3.ledger-app.example/soap", doc, null, null, -1, 10000); // 10 seconds
        return response;
    }

    public ZalrotroResult doUsageCheck(String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate date)
    {
        try {
            String messageId = ZalrotroFileAPI.generateMessageIdentifier();
            ZalrotroSBRResponse usageResponse = sendUsageDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, recordCount, licenseIdentifier, date);
            if (usageResponse != null) {
                try {
                    usageResponse.parseResponse();
                    usageResponse.resetPartIterator();
                    while (usageResponse.hasNextPart()) {
                        String href = usageResponse.nextPartHref();
                        // The first part with a non-null href is used, and the remaining parts are
                        // ignored.
                        if (href != null) {
                            Document doc = usageResponse.getDocumentByHref(href);
                            ZalrotroResult gr = new ZalrotroResult();
                            gr.loadDocumentElement(doc, doc.getDocumentElement());
                            return gr;
                        }
                    }
                } finally {
                    // Closed even when a result is returned from inside the loop.
                    usageResponse.close();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ZalrotroSBRResponse getBroadcastDocument( String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount ) throws Exception
    {
        if (profile == null) {
            throw new Exception("Cannot lodge profile is not set");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("Cannot lodge profile certificate is not set");
        }
        // Builds the common name from the first name, other given names and last name. Empty or
        // null parts are skipped, and the rest are joined by single spaces, e.g. "Ann", null and
        // "Lee" give "Ann Lee". The prefix starts empty so no leading space is added.
        String commonName = "";
        String prefix = "";
        String tmp = profile.getFirstName();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += tmp;
            prefix = " ";
        }
        tmp = profile.getOtherGivenNames();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += prefix + tmp;
            prefix = " ";
        }
        tmp = profile.getLastName();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += prefix + tmp;
        }
        commonName = commonName.trim();
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // Unlike sendUsageDocument, blank values are left unset rather than sent empty.
        if (tan != null && !tan.isEmpty()) {
            md.setPropTAN(tan);
        }
        if (agentABN != null && !agentABN.isEmpty()) {
            md.setPropAgentABN(agentABN);
        }
        if (abn != null && !abn.isEmpty()) {
            md.setPropABN(abn);
        }
        if (wpn != null && !wpn.isEmpty()) {
            md.setPropWPN(wpn);
        }
        md.setService("http://www.ledger-app.example/soap/broadcast");
        md.setAction("Get");
        if (service != null && !service.isEmpty()) {
            md.setPropService(service);
        }
        if (actionCode != null && !actionCode.isEmpty()) {
            md.setPropAction(actionCode);
        }
        if (service != null) {
            // For this service, the record count comes from getEmployeeCount(), and the
            // recordCount argument is ignored.
            if (service.equals("http://sbr.gov.au/ato/tfnd/2017")) {
                int employeeCount = getEmployeeCount();
                md.setPropRecordCount(employeeCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2018")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                md.setPropRecordCount(recordCount);
            }
        }
        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN","00000000000", "DigitalServiceProvider", md);
        ZalrotroSBRResponse response = zalrotroFASKey.dorequest_lodge_apache("https://v3.ledger-app.example/soap", doc, null, null, -1, 10000); // 10 seconds timeout
        return response;
    }

	@Override
	public ZalrotroResult getBroadcastResult(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp,
			int recordCount) {
		try {
			// Any exception here is printed and becomes a null result, including one from parsing
			// or closing.
			ZalrotroSBRResponse broadcastResponse = getBroadcastDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, trMessageId, timestamp, recordCount);
			if (broadcastResponse != null) {
				try {
					broadcastResponse.parseResponse();
					broadcastResponse.resetPartIterator();
					// the first part with an href holds the result
					while (broadcastResponse.hasNextPart()) {
						String href = broadcastResponse.nextPartHref();
						if (href != null) {
							Document doc = broadcastResponse.getDocumentByHref(href);
							ZalrotroResult zalrotroResult = new ZalrotroResult();
							zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());
							return zalrotroResult;
							
						}
					}
				} finally {
					// Runs on every path, including the early return of a found result.
					broadcastResponse.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when no part carries an href.
		return null;
	}
	
	@Override
	public String getBroadcastMessage(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String timestamp,
			int recordCount) throws Exception {
		// A new message identifier is generated on every call, and no related message identifier
		// is passed.
		ZalrotroResult zalrotroResult = getBroadcastResult(tan, agentABN, abn, wpn, service, actionCode, generateMessageIdentifier(), null, timestamp, recordCount);
		if (zalrotroResult == null) {
			return null;
		}
		return zalrotroResult.getResultDescription();
	}
	

	/**
	 * Loads the certificate list once and caches it. A missing file gives an initialised empty
	 * business rather than null, so the cache is non-null after the first successful call.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCertificate() throws Exception {
		try {
			zalrotroCertificateListLock.writeLock().lock();
			if (zalrotroTrnXBRLCertificate != null) {
				return zalrotroTrnXBRLCertificate;
			}
			Document certDocument = getDocument("zalrotroCertificateList.xml");
			zalrotroTrnXBRLCertificate = new ZalrotroTrnXBRL();
			if (certDocument == null) {
				zalrotroTrnXBRLCertificate.initBusiness();
			} else {
				zalrotroTrnXBRLCertificate.loadDocumentElement(certDocument, certDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLCertificate;
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}
	public Document getZalrotroTrnXBRLCertificateDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLCertificate();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	/**
	 * Returns a new object loaded from a document built from the cache, so changes made by the
	 * caller do not reach the cached certificate list.
	 */
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception {
		Document doc = getZalrotroTrnXBRLCertificateDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

	@Override
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		// remove cache copy, force read from file next time
		zalrotroTrnXBRLCertificate = null;
		zalrotroFile.updateCertificate(publicKey, newCertBytes);
	}

	@Override
	public X509Certificate getSavedX509Certificate(String certString) throws Exception {
		return zalrotroFile.getSavedX509Certificate(certString);
	}

	@Override
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> certs) throws Exception {
		// remove cache copy, force read from file next time
		zalrotroTrnXBRLCertificate = null;
		zalrotroFile.deleteZalrotroCertificates(certs);
	}

	@Override
	public void addPublicKeyPem(String publicKeyPemStr, String publicKeyIdentifier) throws Exception {
		try {
			// The certificate list lock is taken before the file lock. Keep this order wherever
			// both are held.
			zalrotroCertificateListLock.writeLock().lock();
			if (publicKeyPemStr == null || publicKeyPemStr.isEmpty()) {
				throw new Exception("PEM string required");
			}
			// Cleared before the key is written, so the next load reads the file with the new key.
			zalrotroTrnXBRLCertificate = null;
			try {
				readLockFile();
				if (zalrotroFile == null) {
					throw new Exception("File not opened cannot add access");
				}
				zalrotroFile.addPublicKeyPem(publicKeyPemStr);
			} finally {
				readUnlockFile();
			}
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}
	
	/**
	 * Same lazy load as the certificate list, but the message file is read through decryption.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLMessage() throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRLMessage != null) {
				return zalrotroTrnXBRLMessage;
			}
			Document messageDocument = getDocumentDecrypt("businessMessage.xml");
			zalrotroTrnXBRLMessage = new ZalrotroTrnXBRL();
			if (messageDocument == null) {
				zalrotroTrnXBRLMessage.initBusiness();
			} else {
				zalrotroTrnXBRLMessage.loadDocumentElement(messageDocument, messageDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLMessage;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	public Document getZalrotroTrnXBRLMessageDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLMessage();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception {
		Document doc = getZalrotroTrnXBRLMessageDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

	
	/**
	 * Merges the given messages into the cached message list by identifier and writes the whole
	 * list encrypted. Returns a document holding only the merged messages.
	 */
	@Override
	public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLMessage();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save message no business message data found");
			}
			// Messages without an identifier get a UUID first. This changes the caller's objects
			// and gives the lookup below a key, so each unmatched message is added once as a new
			// entry.
			ArrayList<BusinessMessage> acts = business.getBusinessMessageArrayList();
			for (BusinessMessage message : acts) {
				String identifier = message.getBusinessMessageIdentifier();
				if (identifier == null || identifier.isEmpty()) {
					message.assignUUIDToBusinessMessageIdentifier();
				}
			}
			ArrayList<BusinessMessage> resulttrns = new ArrayList<BusinessMessage>();
			for (BusinessMessage message : acts) {
				String identifier = message.getBusinessMessageIdentifier();
				// An unknown identifier gets a blank entry, which is then overwritten with the
				// incoming message.
				BusinessMessage zalrotroMessage = zalrotroBusiness.getBusinessMessage(identifier);
				if (zalrotroMessage == null) {
					zalrotroMessage = zalrotroBusiness.addBlankBusinessMessage();
				}
				// Each message is written into its own document, and the cached entry is
				// overwritten from that document.
				Document acdoc = docBuilder.newDocument();
				message.appendToElement(acdoc);
				zalrotroMessage.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(zalrotroMessage);
			}
			Document savedoc = trnXBRL.buildDocument();
			// `businessMessage.xml` ... save as file
			saveAndEncryptDoc("businessMessage.xml", savedoc);

			Document resultdocument = docBuilder.newDocument();

			// Setting the prefix through the xmlns namespace puts the gx declaration on the root
			// element when the document is serialised.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (BusinessMessage message : resulttrns) {
				message.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}
	
	

	/**
	 * Same lazy load pattern. The decrypted business master file also holds the document layout.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRLBusiness != null) {
				return zalrotroTrnXBRLBusiness;
			}
			Document businessDocument = getDocumentDecrypt("businessMasterFile.xml");
			zalrotroTrnXBRLBusiness = new ZalrotroTrnXBRL();
			if (businessDocument == null) {
				zalrotroTrnXBRLBusiness.initBusiness();
			} else {
				zalrotroTrnXBRLBusiness.loadDocumentElement(businessDocument, businessDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLBusiness;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	@Override
	public Document getZalrotroTrnXBRLBusinessDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.buildDocument();
	}
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception {
		Document doc = getZalrotroTrnXBRLBusinessDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}
	@Override
	public Business getBusiness() throws Exception {
		ZalrotroTrnXBRL trnXBRL = getZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		return trnXBRL.getBusiness();
	}
	
	@Override
	public BusinessMasterFile getBusinessMasterFile() throws Exception {
		ZalrotroTrnXBRL trnXBRL = getZalrotroTrnXBRLBusiness();
		if (trnXBRL == null) {
			return null;
		}
		Business business = trnXBRL.getBusiness();
		if (business == null) {
			return null;
		}
		return business.getBusinessMasterFile();
	}
	
	/**
	 * Always throws for this file-backed API, so callers must expect the exception.
	 */
	@Override
	public void invalidateBusinessMasterFileXBRLCache() throws Exception {
		throw new Exception("Invalidate business master file cache not implemented for locally stored files");
	}
	
	@Override
	protected String getBusinessPreferredName() throws Exception {
		Business business = getBusiness();
		if (business == null) {
			return null;
		}
		return business.getBusinessPreferredName();
	}


	/**
	 * The write lock is held across both the read and the save, so no other save on this file can
	 * run between them. saveBusiness takes the same lock again.
	 */
	@Override
	public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceReference, String licenseFeeLevel) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			// This returns a rebuilt object, so the setters below change only this object until
			// saveBusiness merges it into the cache.
			ZalrotroTrnXBRL zalrotroTrnXBRL = getZalrotroTrnXBRLBusiness();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, unable to load business master file");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, unable to load business master file");
			}
			BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, unable to load business master file");
			}
			businessMasterFile.setBusinessInvoiceReference(businessInvoiceReference);
			businessMasterFile.setBusinessMasterFileLicenseFeeLevel(licenseFeeLevel);
			return saveBusiness(zalrotroTrnXBRL);
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}

	}

	/**
	 * Overwrites the cached business master file with the given one and writes
	 * businessMasterFile.xml encrypted. Returns a document holding only the merged master file.
	 */
	@Override
	public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save business, no business found");
			}
			BusinessMasterFile businessMasterFile = business.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, cannot save business, no business master file data");
			}
			String identifier = businessMasterFile.getBusinessIdentifier();
			// A missing or empty business identifier is replaced with a UUID on the caller's
			// object before the merge.
			if (identifier == null || identifier.isEmpty()) {
				businessMasterFile.assignUUIDToBusinessIdentifier();
			}
			BusinessMasterFile zalrotroBusinessMasterFile = zalrotroBusiness.getBusinessMasterFile();
			if (zalrotroBusinessMasterFile == null) {
				zalrotroBusinessMasterFile = zalrotroBusiness.getOrAddBusinessMasterFile();
			}
	
			Document acdoc = docBuilder.newDocument();
			businessMasterFile.appendToElement(acdoc);
			zalrotroBusinessMasterFile.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
			Document savedoc = trnXBRL.buildDocument();
			// `businessMasterFile.xml` ... save as file
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
	
	
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
	
			zalrotroBusinessMasterFile.appendToElement(resultdocument, businessEl);

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	/**
	 * Uses businessMasterFile.xml and its lock, the same as saveBusiness, because the layout is
	 * part of the same business document.
	 */
	@Override
	public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLBusiness();
			if (trnXBRL == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business zalrotroBusiness = trnXBRL.getBusiness();
			if (zalrotroBusiness == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) {
				throw new Exception("Error, cannot save document layout, no business found");
			}
			DocumentLayout documentLayout = business.getDocumentLayout();
			if (documentLayout == null) {
				throw new Exception("Error, cannot save document layout, no document layout data");
			}
			DocumentLayout zalrotroDocumentLayout = zalrotroBusiness.getDocumentLayout();
			if (zalrotroDocumentLayout == null) {
				zalrotroDocumentLayout = zalrotroBusiness.addDocumentLayout();
			}
			if (zalrotroDocumentLayout == null) {
				throw new Exception("Error, cannot save document layout, could not create document layout");
			}
	
			Document acdoc = docBuilder.newDocument();
			documentLayout.appendToElement(acdoc);
			zalrotroDocumentLayout.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
			Document savedoc = trnXBRL.buildDocument();
			// `businessMasterFile.xml` ... save as file
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
	
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
	
	
	
			// Unlike the other saves, this result holds the whole cached business, not only the
			// saved layout.
			zalrotroBusiness.appendToElement(resultdocument, xbrlEl);
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
	
	
	/**
	 * Downloads a license invoice over SOAP. Both a profile and its key must be set, and the
	 * stream is returned only when the result code is exactly "OK".
	 */
	@Override
	public InputStream getBusinessInvoice(String licenseIdentifier)
			throws Exception {
		
		if (profile == null) {
			throw new Exception("Cannot download pdf, profile is not set");
		}
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot download pdf, profile certificate is not set");
		}
		MessageDetails details = zalrotroFASKey.newMessageDetails();

		details.setService("http://www.freeaccountingsoftware.com.au/soap/license_invoice");
		details.setAction("Get");
		details.setPropLicenseIdentifier(licenseIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.freeaccountingsoftware.com.au/soap", details);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult result = new ZalrotroResult();
		result.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = result.getResultCode();
		String resultDescription = result.getResultDescription();
		
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream invoiceStream = response.getInputStreamByHref("license_invoice");
			return invoiceStream;
		} else if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultDescription);
			} else {
				throw new Exception("Error, save failed with no result code");
			}
		}
	}
	
	

	/**
	 * Same lazy load pattern for transactions.xml.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTransaction() throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (zalrotroTrnXBRLTransactions != null) {
				return zalrotroTrnXBRLTransactions;
			}
			Document transactionsDocument = getDocumentDecrypt("transactions.xml");
			zalrotroTrnXBRLTransactions = new ZalrotroTrnXBRL();
			if (transactionsDocument == null) {
				zalrotroTrnXBRLTransactions.initBusiness();
			} else {
				zalrotroTrnXBRLTransactions.loadDocumentElement(transactionsDocument, transactionsDocument.getDocumentElement());
			}
			return zalrotroTrnXBRLTransactions;
		} finally {
			transactionsLock.writeLock().unlock();
		}
	}
	
	/**
	 * The file is written before the cache is replaced, so if the write throws, the previous cache
	 * stays in place.
	 */
	protected void setZalrotroTrnXBRLTransaction(ZalrotroTrnXBRL zalrotroTrnXBRLTransactions) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (zalrotroTrnXBRLTransactions == null) {
				throw new Exception("Error, set transactions but transaction data not specified");
			}
			Document savedoc = zalrotroTrnXBRLTransactions.buildDocument();
			// `transactions.xml` ... save as file
			saveAndEncryptDoc("transactions.xml", savedoc);
			this.zalrotroTrnXBRLTransactions = zalrotroTrnXBRLTransactions;
		} finally {
			transactionsLock.writeLock().unlock();
		}
	}
	
	/**
	 * Builds a document holding only the transactions, under gx:zalrotro and gx:business. Returns
	 * null when the business or its transaction list is missing. An empty list gives an empty
	 * business element.
	 */
	protected Document getZalrotroTrnXBRLTransactionDocument() throws Exception {
		ZalrotroTrnXBRL trnXBRL = loadZalrotroTrnXBRLTransaction();
		if (trnXBRL == null) {
			return null;
		}
		
		Business business =  trnXBRL.getBusiness();
		if (business == null) {
			return null;
		}

		ArrayList<Transaction> transactions = business.getTransactionArrayList();
		if (transactions == null) {
			return null;
		}
		
		Document document = docBuilder.newDocument();

		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		
		for (Transaction transaction : transactions) {
			transaction.appendToElement(document, businessEl);
		}
		return document;
	}
	
	protected ZalrotroTrnXBRL getZalrotroTrnXBRLTransaction() throws Exception {
		Document doc = getZalrotroTrnXBRLTransactionDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL trnXBRL = new ZalrotroTrnXBRL();
		trnXBRL.loadDocumentElement(doc, doc.getDocumentElement());
		return trnXBRL;
	}

    @Override
    public Document getTransactionDocument(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        Transaction t = b.getTransactionByTransactionNumber(transactionNumber);
        if (t == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        // Root is gx:zalrotro with the gx prefix bound explicitly, holding one gx:business element
        // that the transactions are appended to. The other queries and the save results build the
        // same shape.
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        t.appendToElement(document, businessEl);
        return document;
    }

    /**
     * Returns null when the list, the business or the matching transaction is missing.
     */
    protected Transaction getTransactionByBatchAndDocumentID(String batchIdentifier, String documentID) throws Exception {
        ZalrotroTrnXBRL trns = getZalrotroTrnXBRLTransaction();
        if (trns == null) {
            return null;
        }
        Business b = trns.getBusiness();
        if (b == null) {
            return null;
        }
        return b.getTransactionByBatchAndDocumentID(batchIdentifier, documentID);
    }

    /**
     * Looks up the transaction by number and returns only the first transaction of its business.
     */
    public Transaction getTransactionTransaction(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = getTransaction(transactionNumber);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        return b.getTransaction(0);
    }

    @Override
    public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        Document acdoc;
        try {
            transactionsLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            ArrayList<Transaction> resulttrns = new ArrayList<>();
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                String ai = t.getTransactionNumber();
                if (ai != null && !ai.isEmpty()) {
                    t.assignNumbersToTransactionLines();
                    //if transaction is not new
                    Transaction gxt = gxb.getTransactionByTransactionNumber(ai);
                    if (gxt == null) {
                        // A numbered transaction that is not in the stored list is added as a
                        // blank entry and then filled from the incoming one, so it is saved rather
                        // than rejected.
                        gxt = gxb.addBlankTransaction();
                    }
                    acdoc = docBuilder.newDocument();
                    t.appendToElement(acdoc);
                    // The incoming transaction is copied into the stored one by writing it to a
                    // fresh document and loading that back with a full overwrite. The result list
                    // holds the stored copy, not the caller's object.
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                } else {
                    //if transaction is brand new
                    t.assignUUIDToTransactionNumber();
                    t.assignNumbersToTransactionLines();
                    Transaction gxt = gxb.addBlankTransaction();
                    acdoc = docBuilder.newDocument();
                    t.appendToElement(acdoc);
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                }
            }
            // The whole list is rebuilt and written to transactions.xml only once every incoming
            // transaction has been merged, so an exception in the loop writes nothing to the file.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            // The caller gets a new ZalrotroTrnXBRL rebuilt from the XML of the stored copies, which
            // holds only the transactions passed in, not the whole list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }finally{
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        Document acdoc;
        try {
            transactionsLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = getZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                String ai = t.getTransactionNumber();
                if (ai != null && !ai.isEmpty()) {
                    //if transaction is not new
                    Transaction gxt = gxb.getTransactionByTransactionNumber(ai);
                    if (gxt == null) {
                        throw new Exception("Error, trying to modify a transaction that is not found");
                    }
                    String counterpartyIdentifier = t.getCounterpartyIdentifier();
                    // A null or empty counterparty leaves the stored counterparty as it is.
                    if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                        gxt.setCounterpartyIdentifier(counterpartyIdentifier);
                    }
                    Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
                    businessEl.appendChild(transactionEl);

                    Element counterpartyEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterparty");
                    transactionEl.appendChild(counterpartyEl);
                    Element counterpartyIdentifierEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
                    counterpartyEl.appendChild(counterpartyIdentifierEl);
                    counterpartyIdentifierEl.setTextContent(counterpartyIdentifier);

                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String lineNumber = tl.getLineNumber();
                        if (lineNumber == null || lineNumber.isEmpty()) {
                            throw new Exception("Error, trying to modify a transaction line but no transaction line number set.");
                        }
                        TransactionLine gxtl = gxt.getTransactionLineByLineNumber(lineNumber);
                        if (gxtl == null) {
                            throw new Exception("Error, trying to modify a transaction line but saved version of the specified transaction line does not exist.");
                        }
                        acdoc = docBuilder.newDocument();
                        tl.appendToElement(acdoc);
                        // Only the fields carried by the incoming line are loaded over the stored
                        // line, which is then copied into the result, so the result shows the
                        // stored line after the merge.
                        gxtl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                        gxtl.appendToElement(resultdocument, transactionEl);
                    }
                } else {
                    throw new Exception("Error, trying to edit a transaction line where transaction does not have transaction number");
                }
            }
            setZalrotroTrnXBRLTransaction(gx);
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }finally{
            transactionsLock.writeLock().unlock();
        }

    }

    @Override
    public void deleteSelectedTransactions(Set<String> selectedTransactionNumbers) throws Exception {
        try {
            transactionsLock.writeLock().lock();

            // A null or empty set returns before anything is loaded or saved.
            if (selectedTransactionNumbers == null || selectedTransactionNumbers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if (accs == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            accs.deleteTransactionsByTransactionNumbers(selectedTransactionNumbers);

            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        }finally{
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        // Range runs from the start of the financial year that holds transactionDate up to
        // transactionDate itself.
        Set<Transaction> ts = b.getCounterpartyTransactions(counterpartyIdentifier, financialYearStartDate(transactionDate), transactionDate);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Only transactions whose status is exactly "posted" (case-sensitive) are returned. If
            // none match, the result is a business element with no transactions, not null.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;

    }

    @Override
    public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        // Null only when the list, business or matching set could not be loaded. An empty business
        // is still parsed and returned.
        Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayListByBatch(batchIdentifier);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Same rule as the year-to-date query: only "posted" transactions are returned.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
        Document doc = getTransactionsByBatchDocument(batchIdentifier);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet,
                                                  Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,counterpartyIdentifierSet,
                divisionIdentifierSet, noDivision,hasDivision);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            // The date, type, counterparty and division filters are applied by the business. This
            // loop adds only the "posted" status check.
            if (status != null && status.equals("posted")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet,
                                               Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
        Document doc = getTransactionsByTypeDocument(fromDate,toDate,transactionTypeSet,counterpartyIdentifierSet,divisionIdentifierSet,
                noDivision,hasDivision);
        if(doc == null){
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Division or job filters throw if non-empty. Null or empty values pass through to the desktop
     * overload.
     */
    @Override
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate,
                                                       String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier,
                                                       String jobIdentifier) throws Exception {
        // divisions and jobs are not supported in the desktop version
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty())|| (jobIdentifier != null && !jobIdentifier.isEmpty())){
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getAccountProvisionTotals(filterText,fromDate,toDate, counterpartyIdentifier, provisionIdentifier);
    }

    /**
     * Returns null only when the list or business cannot be loaded. Otherwise it returns a
     * one-element list whose single transaction holds one line per distinct account and provision
     * pair. That transaction has no lines when nothing matches.
     */
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate,String counterpartyIdentifier, String provisionIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        //allocate memory for result, at this stage we don't know how many distinct account provision totals there will be.
        Transaction result = new Transaction();
        // The type only labels the container. The amounts it holds are already signed totals.
        result.setTransactionType("cash_payment");

        ArrayList<Transaction> trns = b.getTransactionArrayList();
        //working transaction lines keyed by account and provision, which add and subtract the respective amounts.
        HashMap<String, TransactionLine> workings = new HashMap<>();
        for (Transaction t : trns) {
            //We do not include cancelled transactions in this tally
            String status = t.getTransactionStatus();
            // Only cancelled transactions are skipped. Drafts and other non-posted statuses are
            // counted, unlike the document queries, which keep only "posted".
            if (status != null && status.equals("cancelled")) {
                continue;
            }
            LocalDate localDate = t.getTransactionDateAsDate();
            // Both range ends are inclusive. A transaction without a date is kept only when
            // neither end is set.
            if(fromDate != null || toDate != null){
                //if a transaction date range has been set, if the transaction date is not set, this transaction must be excluded.
                if(localDate == null){
                    continue;
                }
                if(fromDate != null){
                    //if from date is set and this transaction date is before the from date this transaction must be excluded
                    if(localDate.isBefore(fromDate)) {
                        continue;
                    }
                }
                if(toDate != null){
                    //if to date is set and this transaction date is after the to date this transaction must be excluded
                    if(localDate.isAfter(toDate)) {
                        continue;
                    }
                }
            }
            String cid = t.getCounterpartyIdentifier();
            // Counterparty match is exact and case-sensitive. A null or empty filter matches every
            // transaction.
            if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                if(cid==null || cid.isEmpty()){
                    continue;
                }
                if (!counterpartyIdentifier.equals(cid)) {
                    continue;
                }
            }
            // Text filter is case-insensitive. A match on the transaction comment or on its
            // formatted date admits every line of that transaction. Otherwise each line must match
            // on its own line comment.
            boolean matchedTextFilter = false;
            if (filterText != null && !filterText.isEmpty()) {
                String transactionComment = t.getTransactionComment();
                if (transactionComment != null && transactionComment.toLowerCase().contains(filterText.toLowerCase())) {
                    matchedTextFilter = true;
                }else {
                    if (localDate != null) {
                        String formattedDate = prettyDateFormatter.format(localDate);
                        if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(filterText.toLowerCase())) {
                            matchedTextFilter = true;
                        }
                    }
                }
            }
            String tt = t.getTransactionType();
            for(int i=0; i< t.getTransactionLineCount(); i++) {
                TransactionLine tl = t.getTransactionLine(i);
                String pi = tl.getProvisionIdentifier();
                // The provision filter is checked per line, so one transaction can add to some
                // totals and not others.
                if(provisionIdentifier != null&& !provisionIdentifier.isEmpty()) {
                    if(pi == null || pi.isEmpty()){
                        continue;
                    }
                    if (!provisionIdentifier.equals(pi)) {
                        continue;
                    }
                }
                String ai = tl.getAccountIdentifier();
                Transaction ma =getAccountTransaction(ai);
                Transaction pt = getProvisionTransaction(pi);
                if (filterText != null && !filterText.isEmpty() && !matchedTextFilter) {
                    String lineComment = tl.getLineCommentString();
                    if (lineComment == null || !lineComment.toLowerCase().contains(filterText.toLowerCase())) {
                        continue;
                    }
                }
                // A null identifier becomes the text "null" in the key. For example, account
                // "1200" with no provision gives "1200_,_null", the same key as a provision
                // literally named "null".
                String key = ai + "_,_" + pi;
                TransactionLine wt = workings.get(key);
                if (wt == null) {
                    wt = result.addBlankTransactionLine();
                    workings.put(key, wt);
                    // The account and provision names and classifications are taken from the first
                    // line seen for each key. Later lines with the same key only add to the
                    // amounts.
                    Account a = wt.getOrAddAccount();
                    a.setAccountIdentifier(ai);
                    if(ma !=null) {
                        a.setAccountName(ma.getAccountName());
                        a.setAccountClassificationReference(ma.getAccountClassificationReference());
                    }
                    Provision p = wt.getOrAddProvision();
                    p.setProvisionIdentifier(pi);
                    if(pt !=null) {
                        p.setProvisionName(pt.getProvisionName());
                        p.setProvisionClassificationReference(pt.getProvisionClassificationReference());
                        p.setProvisionGrossBASClassification(pt.getProvisionGrossBASClassification());
                    }
                    // Totals start at zero so the first line is added to a value, not to an unset
                    // amount.
                    wt.setAmount(Double.valueOf(0));
                    wt.setProvisionAmount(Double.valueOf(0));
                    wt.setQuantity(0.0);
                }
                Double a = tl.getAmountAsDouble();
                Double pa = tl.getProvisionAmountAsDouble();
                Double qty = tl.getQuantityAsDouble();
                //these transaction types are tallied with the opposite sign
                if (tt != null && (tt.equals("sales_invoice") || tt.equals("sales_quote") || tt.equals("cash_received") || tt.equals("purchase_credit"))) {
                    if (a != null) {
                        a = -a;
                    }
                    if (pa != null) {
                        pa = -pa;
                    }
                    if (qty != null) {
                        qty = -qty;
                    }
                }
                wt.setAmount(addDouble(a, wt.getAmountAsDouble()));
                wt.setProvisionAmount(addDouble(pa, wt.getProvisionAmountAsDouble()));
                wt.setQuantity(addDouble(qty, wt.getQuantityAsDouble()));
            }
        }
        ArrayList<Transaction> listresult = new ArrayList<>();
        listresult.add(result);
        return listresult;
    }

    /**
     * Same restriction as getAccountProvisionTotals: a non-empty division or job identifier
     * throws.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate,
                                                                                             LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier,
                                                                                             String divisionIdentifier, String jobIdentifier) throws Exception {
        // divisions and jobs are not supported in the desktop version
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty())|| (jobIdentifier != null && !jobIdentifier.isEmpty())){
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getTransactionLineListByAccount(accountIdentifier, filterText,fromDate,toDate, counterpartyIdentifier, provisionIdentifier);
    }

    /**
     * An explicit counterparty or provision identifier narrows the match to that single value.
     * When it is empty, the matching set is derived from filterText instead. Returns null when
     * there is no transaction data or no business, and throws when the account is empty.
     */
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(
        String accountIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String provisionIdentifier
    ) throws Exception {
        if(accountIdentifier == null || accountIdentifier.isEmpty()) {
            throw new Exception("Error, account is not set cannot get account transactions");
        }
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if(xt == null) return null;
        Business b = xt.getBusiness();
        if(b == null) return null;

        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        
        Set<String> ps = null;
        if(provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            ps = new HashSet<>();
            ps.add(provisionIdentifier);
        }
        else {
            ps = buildProvisionMatchingSet(filterText);
        }
        
        // false excludes cancelled lines. Division and job filters are passed as null.
        return b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, fromDate, toDate, cs, ps, null, null);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(
        String provisionIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String accountIdentifier,
        String divisionIdentifier,
        String jobIdentifier
    ) throws Exception {
        // Divisions and jobs cannot be loaded from local files (see loadZalrotroTrnXBRLDivision), so
        // any non-empty value is rejected before delegating.
        if((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty())) {
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        }
        return getTransactionLineListByProvision(
            provisionIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, accountIdentifier
        );
    }
    
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(
        String provisionIdentifier,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        String counterpartyIdentifier,
        String accountIdentifier
    ) throws Exception {
        if(provisionIdentifier == null || provisionIdentifier.isEmpty()) {
            throw new Exception("Error, tax code is not set cannot get tax code transactions");
        }
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        if(xt == null) return null;
        Business b = xt.getBusiness();
        if(b == null) return null;
        
        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        
        Set<String> as = null;
        if(accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet<>();
            as.add(accountIdentifier);
        }
        else {
            as = buildAccountMatchingSet(filterText);
        }
        
        return b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, fromDate, toDate, cs, as, null, null);
    }

    /**
     * Wraps the cancelled transactions in a gx:zalrotro root holding one gx:business element.
     * getCancelledTransactions reads this shape back with loadDocumentElement.
     */
    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate, Set<String> counterpartyIdentifiers, Set<String> divsionIdentifiers) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if(b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getCancelledTransactions(fromDate, toDate, counterpartyIdentifiers, divsionIdentifiers);
        if(ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger.example/", "gx:zalrotro");
        // Declares the gx prefix on the root so the prefixed element names resolve when the
        // document is serialised or reloaded.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        
        for(Transaction t : ts) {
            String status = t.getTransactionStatus();
            // Only transactions whose status is exactly "cancelled" are copied. A null status is
            // skipped.
            if(status != null && status.equals("cancelled")) {
                t.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier) throws Exception {
        Set<String> cs = null;
        if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet<>();
            cs.add(counterpartyIdentifier);
        }
        Document doc = getCancelledTransactionsDocument(fromDate, toDate, cs, null);
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Queries a fresh ZalrotroTrnXBRL built from the stored document. When there is no document, an
     * empty business is created so there is still something to query.
     */
    public List<Transaction.TransactionTransactionLine> getTransactionTransactionLinesByAccount(
        String accountIdentifier,
        boolean includeCancelled,
        String filterText,
        LocalDate fromDate,
        LocalDate toDate,
        Set<String> counterpartyIdentifiers,
        Set<String> provisionIdentifiers,
        Set<String> divisionIdentifiers,
        Set<String> jobIdentifiers
    ) throws Exception {
        Document doc = getZalrotroTrnXBRLTransactionDocument();
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        if(doc == null) {
            gx.initBusiness();
        }
        else {
            gx.loadDocumentElement(doc, doc.getDocumentElement());
        }
        Business b = gx.getBusiness();
        if(b == null) return null;
        return b.getTransactionLineArrayListByAccount(accountIdentifier, includeCancelled, filterText, fromDate, toDate, counterpartyIdentifiers, provisionIdentifiers, divisionIdentifiers, jobIdentifiers);
    }

    /**
     * Reconcile, split and the receivable, payable, bank and type/status listings below have no
     * local-file implementation, and each always throws.
     */
    @Override
    public void reconcile(String reconcileCsv) throws Exception {
        throw new Exception("Error, reconcile not implemented with local files");
    }

    @Override
    public void split(String splitCsv) throws Exception {
        throw new Exception("Error, split not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, accounts receivable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, accounts payable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        throw new Exception("Error, bank reconciliation not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate startDate, LocalDate endDate, String transactionType, String transactionStatus) throws Exception {
        throw new Exception("Error, get transaction by type and status not implemented with local files");
    }

    /**
     * The three write locks are taken in the order transactions, batch, activity statement and
     * released in reverse. Any other method that holds more than one of these should use the same
     * order, or two threads can deadlock.
     */
    public void deleteTransactionsPriorToDate(LocalDate testDate) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            batchLock.writeLock().lock();
            activityStatementLock.writeLock().lock();

            // delete the prior transaction
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if(accs == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            // Transactions are deleted and saved first. The batch and activity statement checks
            // below look for linked transactions only after the prior ones are gone.
            accs.deleteTransactionsPriorToDate(testDate);
            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);

            // clear away any linked batches
            ZalrotroTrnXBRL batches = loadZalrotroTrnXBRLBatch();
            HashSet<Transaction> remove = new HashSet<>();
            ArrayList<Transaction> bts = batches.getTransactionArrayList();
            for(Transaction bt : bts) {
                Batch b = bt.getBatch();
                LocalDate bdate = b.getBatchPaymentDateAsDate();
                // Batches paid on or after testDate are kept. For example, with testDate
                // 2020-07-01 a batch dated 2020-06-30 is checked and one dated 2020-07-01 is kept.
                // A batch with no payment date is always checked.
                if(bdate != null && !bdate.isBefore(testDate)) {
                    continue;
                }
                // get the transactions linked to the batch
                ZalrotroTrnXBRL btx = getTransactionsByBatch(b.getBatchIdentifier());
                // A batch is removed only when the lookup succeeds and finds no linked
                // transactions. A null lookup keeps the batch.
                if(btx != null) {
                    ArrayList<Transaction> trns = btx.getTransactionArrayList();
                    if(trns == null || trns.size() == 0) {
                        remove.add(bt);
                    }                
                }
            }
            // batch.xml is rewritten only when at least one batch was removed.
            if(remove.size() > 0) {
                batches.deleteTransactions(remove);
                Document batchsavedoc = batches.buildDocument();
                saveAndEncryptDoc("batch.xml", batchsavedoc);
            }
            
            List<String> asfilenames = new ArrayList<>();
            // clear away any linked activity statements 
            ZalrotroTrnXBRL asList = loadZalrotroTrnXBRLActivityStatementList();
            HashSet<Transaction> asremove = new HashSet<>();
            ArrayList<Transaction> asListTrns = asList.getTransactionArrayList();
            for(Transaction ast : asListTrns) {
                ActivityStatement as = ast.getActivityStatement();
                LocalDate edate = as.getEndDateAsDate();
                // Same cut-off rule as for batches, applied to the statement end date. A statement
                // with no end date is always checked.
                if(edate != null && !edate.isBefore(testDate)) {
                    continue;
                }
                // get the asssociated transactions for the activity statement
                String asNumber = as.getActivityStatementNumber();
                ArrayList<Transaction.TransactionTransactionLine> trns = getActivityStatementTransactions(as.getActivityStatementNumber());
                if(trns == null || trns.size() == 0) {
                    asremove.add(ast);
                    // Each statement also has its own file, named from its number, which is
                    // deleted together with the list entry.
                    asfilenames.add("activityStatement_" + asNumber + ".xml");
                }                
            }
            if(asremove.size() > 0) {
                asList.deleteTransactions(asremove);
                Document assavedoc = asList.buildDocument();
                saveAndEncryptDoc("activityStatementList.xml", assavedoc);
                // The per-statement files are deleted only after the shortened list has been
                // saved, so a failed save leaves every file in place.
                deleteDataSources(asfilenames);
            }
        } 
        finally {
            activityStatementLock.writeLock().unlock();
            batchLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * Loads the list once and caches it. The check and the load run under the write lock, so two
     * threads cannot both build the cache. A missing file yields an empty provision list.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        try {
            provisionLock.writeLock().lock();

            if(zalrotroTrnXBRLProvision != null) return zalrotroTrnXBRLProvision;
            
            Document cdoc = getDocumentDecrypt("provision.xml");
            
            zalrotroTrnXBRLProvision = new ZalrotroTrnXBRL();
            if(cdoc == null) {
                zalrotroTrnXBRLProvision.initProvisionList();
            }
            else {
                zalrotroTrnXBRLProvision.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            
            return zalrotroTrnXBRLProvision;
        }
        finally {
            provisionLock.writeLock().unlock();
        }
    }

    /**
     * Blank identifiers are given UUIDs first, so the merge below can match every entry by
     * identifier. This also changes the caller's objects. If a transaction has no provision, the
     * call throws before the stored list is touched.
     */
    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            provisionLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLProvision();
            if(gx == null) {
                throw new Exception("Error, cannot load provision list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load provision list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if(b == null) {
                throw new Exception("Error, cannot save provision no provision found");
            }
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t : acts) {
                Provision a = t.getProvision();
                if(a == null) {
                    throw new Exception("Error, cannot save provision, transaction with no provision");
                }
                String ai = a.getProvisionIdentifier();
                if(ai == null || ai.isEmpty()) {
                    a.assignUUIDToProvisionIdentifier();
                }
            }

            // merge in the this changes into current list
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for(Transaction t : acts) {
                String ai = t.getProvisionIdentifier();
                // get the matching gx transaction to update 
                Transaction gxt = gxb.getProvisionTransaction(ai);
                if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // merge into the existing provision list 
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // save out the merged document in one go
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("provision.xml", savedoc);
            
            // The result holds only the merged entries, in input order, rather than the whole
            // list.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            
            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }
        finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            provisionLock.writeLock().lock();
            // A null or empty selection returns without touching any file.
            if(selectedProvisionTransactions == null || selectedProvisionTransactions.size() == 0) {
                return;
            }
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // Every selected identifier is checked before anything is deleted. One provision in
            // use aborts the whole request with nothing removed. Null identifiers are skipped.
            for(String ai : selectedProvisionTransactions) {
                if(ai != null) {
                    ais.add(ai);
                    if(trns.usesProvisionIdentifier(ai)) {
                        Transaction at = getProvisionTransaction(ai);
                        String provname = at.getProvisionName();
                        throw new Exception("Error, cannot delete provision " + provname + " because it is used in a transaction");
                    }
                }
            }
            
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLProvision();
            if(accs == null) {
                throw new Exception("Error, cannot delete provisions, unable to load the provision list");
            }
            for(String ai : ais) {
                accs.deleteProvision(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("provision.xml", cdoc);
        }
        finally {
            provisionLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Divisions and jobs always throw with local files.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }
    
    /**
     * Same lazy, lock-guarded caching as the provision list. A missing file yields an empty
     * account list.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception {
        try {
            accountLock.writeLock().lock();
            
            if(zalrotroTrnXBRLAccount != null) return zalrotroTrnXBRLAccount;

            Document cdoc = getDocumentDecrypt("account.xml");

            zalrotroTrnXBRLAccount = new ZalrotroTrnXBRL();
            if(cdoc == null) {
                zalrotroTrnXBRLAccount.initAccountList();
            }
            else {
                zalrotroTrnXBRLAccount.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            
            return zalrotroTrnXBRLAccount;
        }
        finally {
            accountLock.writeLock().unlock();
        }
    }

    /**
     * Mirrors saveProvision. Missing account identifiers get UUIDs, entries are merged into the
     * cached list by identifier, account.xml is saved once, and only the merged entries are
     * returned.
     */
    @Override
    public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            accountLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLAccount();
            if(gx == null) {
                throw new Exception("Error, cannot load account list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load account list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if(b == null) {
                throw new Exception("Error, cannot save account no account found");
            }
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t : acts) {
                Account a = t.getAccount();
                if(a == null) {
                    throw new Exception("Error, cannot save account, transaction with no account");
                }
                String ai = a.getAccountIdentifier();
                if(ai == null || ai.isEmpty()) {
                    a.assignUUIDToAccountIdentifier();
                }
            }

            // merge in the this changes into current list
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for(Transaction t : acts) {
                String ai = t.getAccountIdentifier();
                // get the matching gx transaction to update 
                Transaction gxt = gxb.getAccountTransaction(ai);
                if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // merge into the existing accounts list 
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // save out the merged document in one go
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("account.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            
            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        }
        finally {
            accountLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedAccounts(Set<String> selectedAccountTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            accountLock.writeLock().lock();
            // A null or empty selection returns without touching any file.
            if(selectedAccountTransactions == null || selectedAccountTransactions.size() == 0) {
                return;
            }
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // All identifiers are checked before any deletion. An account used in a transaction
            // aborts the whole request, and its name is reported in the error.
            for(String ai : selectedAccountTransactions) {
                if(ai != null) {
                    ais.add(ai);
                    if(trns.usesAccountIdentifier(ai)) {
                        Transaction at = getAccountTransaction(ai);
                        String acname = at.getAccountName();
                        throw new Exception("Error, cannot delete account " + acname + " because it is used in a transaction");
                    }
                }
            }
            
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLAccount();
            if(accs == null) {
                throw new Exception("Error, cannot delete accounts, unable to load the account list");
            }
            for(String ai : ais) {
                accs.deleteAccount(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("account.xml", cdoc);
        }
        finally {
            accountLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }
    
    @Override
    public void deleteSelectedCalculationRules(String accountIdentifier, String selectedCalculationRuleIdentifierCsv) throws Exception {
        throw new Exception("Error, calculation rules not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, calculation rules not implemented with locally stored files");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            // Later calls reuse the cached list, so counterparty.xml is read at most once per
            // instance.
            if (zalrotroTrnXBRLCounterparty != null) return zalrotroTrnXBRLCounterparty;

            Document cdoc = getDocumentDecrypt("counterparty.xml");

            zalrotroTrnXBRLCounterparty = new ZalrotroTrnXBRL();

            // When getDocumentDecrypt returns no document, the list starts empty through
            // initCounterpartyList instead of failing.
            if (cdoc == null)
                zalrotroTrnXBRLCounterparty.initCounterpartyList();
            else
                zalrotroTrnXBRLCounterparty.loadDocumentElement(cdoc,cdoc.getDocumentElement());
            return zalrotroTrnXBRLCounterparty;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Save the counterparty to the business file
     * @param zalrotroTrnXBRL
     * @throws Exception
     */
    protected Document saveCounterpartyXBRLToDocument(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            // This first pass covers every incoming transaction before anything is merged, so a
            // transaction with no counterparty aborts the save with the stored list unchanged. A
            // counterparty without an identifier gets a UUID here, on the caller's object, so the
            // lookup below can match it.
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            for(Transaction t:acts){
                String ai = t.getCounterpartyIdentifier();
                // An identifier not found in the stored list, whether just assigned or supplied by
                // the caller, gets a new blank entry. So this method both creates and updates.
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) gxt = gxb.addBlankTransaction();
                // The incoming transaction is copied into the stored one by writing it to a
                // throwaway document and loading that, rather than by putting the caller's object
                // into the list.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElement(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // The whole list is written only after every merge has succeeded. The merges change
            // the cached list in place, so if the write throws, the cache keeps edits that are not
            // on disk.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            // The reply holds only the transactions touched by this call, under gx:zalrotro and
            // gx:business. The xmlns:gx attribute is set explicitly so the prefix is declared when
            // the document is serialized.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t:resulttrns){
                t.appendToElement(resultdocument, businessEl);
            }
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Create or update a counterparty in the business file.  This operation creates a counterparty that is not otherwise used in a transaction.
     * <br>
     * In this example we create a counterparty.
     * <pre><code>
     * ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
     * Transaction t = zalrotroTrnXBRL.getBusiness().addBlankTransaction();
     * Counterparty a = t.addBlankCounterparty();
     * a.setCounterpartyLegalName("Sample Counterparty");
     * a.setCountryCode("AU");
     * api.saveCounterparty(zalrotroTrnXBRL);
     * </code></pre>
     * @param zalrotroTrnXBRL - ZalrotroTrnXBRL instance with the counterparty
     * @return ZalrotroTrnXBRL with the saved counterparty, this includes the generated counterparty identifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Reloading from the reply document gives the caller a new object that carries the
        // identifiers assigned during the save.
        Document resultdocument = saveCounterpartyXBRLToDocument(zalrotroTrnXBRL);
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }



    /**
     * Same save for callers that pass XML. The root element must load as a ZalrotroTrnXBRL with a
     * business section.
     */
    public Document saveCounterpartyDocument(Document document) throws Exception {
        ZalrotroTrnXBRL save = new ZalrotroTrnXBRL();
        save.loadDocumentElement(document, document.getDocumentElement());
        return saveCounterpartyXBRLToDocument(save);
    }




    /**
     * Delete the counterpartys from the counterparty list. This only works for counterpartys not used in any transaction.
     * @param selectedCounterpartyTransactions - String identifiers set of counterpartys to delete
     * @throws Exception
     */
    @Override
    public void deleteSelectedCounterparties(Set<String> selectedCounterpartyTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            counterpartyLock.writeLock().lock();

            // A null or empty selection does nothing, unlike deleteSelectedCounterpartyTFNDs,
            // which throws.
            if (selectedCounterpartyTransactions == null || selectedCounterpartyTransactions.size() == 0) return;
            ArrayList<String> ais = new ArrayList<String>();

            // Every identifier is checked against the transactions before any is deleted. One
            // counterparty in use stops the whole delete and nothing is removed. Null identifiers
            // are skipped.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();   // load the transactions
            for(String ai:selectedCounterpartyTransactions){
                if (ai != null) {
                    ais.add(ai);
                    if (trns.usesCounterpartyIdentifier(ai)){
                        Transaction at = getCounterpartyTransaction(ai);
                        String provname = at.getCounterpartyLegalName();
                        throw new Exception("Error, cannot delete counterparty "+provname+ " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs =loadZalrotroTrnXBRLCounterparty();   // load the counterparty list
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            for(String ai:ais){
                accs.deleteCounterparty(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }


    public Document deleteCounterpartyPayrollDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Only the first entry with a matching identifier is changed. An entry without a
            // counterparty that comes before the match aborts the call.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deletePayrollDetails();
                    resulttrn = t;
                    break;
                }
            }
            // An unknown identifier throws before anything is written.
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // The reply holds just the changed transaction, in the same gx:zalrotro and gx:business
            // wrapper as the save reply.
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;

        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Delete the payroll details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartyPayrollDetailsDocument(counterpartyIdentifier);
        if (resultdocument == null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }


            public Document deleteCounterpartySuperDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Same lookup as deleteCounterpartyPayrollDetailsDocument. Only the super details of
            // the first match are removed.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deleteSuperDetails();
                    resulttrn = t;
                    break;
                }
            }
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;

        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    /**
     * Delete the superannuation details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartySuperDetailsDocument(counterpartyIdentifier);
        if (resultdocument == null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }


    /**
     * Delete the superannuation fund product details for a specified counterparty
     * @param counterpartyIdentifier
     * @throws Exception
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty())
                throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            // Same lookup as the other detail deletes. Only the super product details of the first
            // match are removed.
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if (a == null)
                    throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if (c != null)
                        c.deleteSuperProductDetails();
                    resulttrn = t;
                    break;
                }
            }
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            resulttrn.appendToElement(resultdocument, businessEl);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }






    /**
     * Save and/or create a counterparty TFN declaration.
     *
     * @param zalrotroTrnXBRL - ZalrotroTrnXBRL instance with the TFN declaration
     * @return ZalrotroTrnXBRL with the saved TFN declaration, this includes system generated IDs.
     * @throws Exception
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // Unlike saveCounterparty, this never assigns identifiers or creates counterparties.
            // Every incoming counterparty must already carry an identifier and exist in the stored
            // list, or the call throws.
            for(Transaction t:acts){
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty identifier not set. Save the counterparty first");
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // Existence is checked per transaction inside this loop. A missing counterparty late
            // in the list throws after earlier TFN declarations were already merged into the
            // cached list, although none of them are written to disk.
            for(Transaction t:acts){
                String ai = t.getCounterpartyIdentifier();
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                }
                Counterparty gxc = gxt.getCounterparty();
                if (gxc == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                }
                Counterparty c = t.getCounterparty();
                if (c == null) {
                    throw new Exception("Error, cannot save counterparty TFND. Counterparty not specified.");
                }
                for(SBRDocumentTFND0004 tfnd: c.getSBRDocumentTFND0004List()) {
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    SBRDocumentTFND0004 existingTFND = null;
                    // A declaration with no identifier, or with one not found on the stored
                    // counterparty, is appended as new. A matching identifier overwrites that
                    // declaration's contents.
                    if (tfndIdentifier == null || tfndIdentifier.isEmpty()) {
                        existingTFND = gxc.addNewSBRDocumentTFND0004();
                    } else {
                        existingTFND = gxc.getSBRDocumentTFND0004(tfndIdentifier);
                        if (existingTFND==null) {
                            existingTFND = gxc.addNewSBRDocumentTFND0004();
                        }
                    }
                    if (existingTFND == null) {
                        throw new Exception("Error, unable to save TFN declaration");
                    }
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    existingTFND.loadDocumentElement(doc,doc.getDocumentElement());
                }
                // The reply carries the whole stored transaction, so it lists all of the
                // counterparty's TFN declarations, not only those sent.
                resulttrns.add(gxt);
            }
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc( "counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.ledger.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction t:resulttrns){
                t.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    /**
     * Delete the TFN declarations for a counterparty.
     * The set of selectedCounterpartyTFNDIdentitifers may include any number
     * of the TFN declaration identifiers.
     * <br>
     * Once a document is lodged with the ATO it cannot be removed. The delete operation
     * is limited to unlodged TFN declarations.
     * @param counterpartyIdentifier - the identifier of the counterparty
     * @param selectedCounterpartyTFNDIdentitifers - a set of SBRDocumentTFND0004 identifiers
     * @throws Exception
     */
    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier,Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                throw new Exception("No counterparty identifier specified, cannot delete counterparty TFNDs");
            }
            // A null or empty selection throws here, unlike deleteSelectedCounterparties, which
            // returns quietly.
            if (selectedCounterpartyTFNDIdentitifers == null || selectedCounterpartyTFNDIdentitifers.size() == 0) {
                throw new Exception("No counterparty TFNDs selected, cannot delete counterparty TFNDs");
            }
            ZalrotroTrnXBRL accs =loadZalrotroTrnXBRLCounterparty();   // load the counterparty list
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            Business b = accs.getBusiness();
            if (b == null) throw new Exception("Error, cannot delete counterpartys, unable to load the business");
            Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
            if (t == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty - transaction");
            Counterparty c = t.getCounterparty();
            if (c == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty");
            // All selected declarations are checked before any deletion. One that is missing or
            // has status "lodge_complete" aborts the call and nothing is removed. A null status
            // counts as unlodged.
            for(String tfndi:selectedCounterpartyTFNDIdentitifers){
                SBRDocumentTFND0004 tfnd = c.getSBRDocumentTFND0004(tfndi);
                if (tfnd == null) {
                    throw new Exception("Error, selected TFN declaration not found");
                }
                String status = tfnd.getSBRDocumentStatus();
                if (status!=null && status.equals("lodge_complete")) {
                    throw new Exception("Error, cannot delete lodged TFN declaration");
                }
            }
            c.deleteSBRDocumentTFND0004(selectedCounterpartyTFNDIdentitifers);
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }


    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers) throws Exception {
        // Leave entitlements always fail for the file store. Both leave methods throw on every
        // call.
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }
	
	/**
	 * Runs on a background thread and returns nothing. The outcome is recorded only on the
	 * document's event messages, status and receipt time. A usage-check warning adds a message and
	 * continues. Every error result adds a message and returns before any credential or lodge
	 * request is sent.
	 */
	protected void saveCounterpartyTFNDLodgeInThread(final SBRDocumentTFND0004 sbrDocumentTFND0004, String action, String businessLicenseIdentifier, String credentialId, String password) throws Exception
	{
		sbrDocumentTFND0004.getTFND0004INT();
		String tan = sbrDocumentTFND0004.getTaxAgentNumberId();
		String agentABN = sbrDocumentTFND0004.getAgentAustralianBusinessNumberId();
		String abn = sbrDocumentTFND0004.getAustralianBusinessNumberId();
		String tfn = sbrDocumentTFND0004.getTaxFileNumberId();
		
		String service = "http://sbr.gov.au/ato/tfnd/2017";
		String actionCode = "Validate.004.00";
		// Only "lodge" submits. Any other action, including null, sends a validation request.
		if ((action != null) && (action.equals("lodge")))
		{
			actionCode = "Submit.004.00";
		}
		
		String licenseIdentifier = null;
		
		// The agent's invoice reference takes precedence. The business licence identifier is used
		// only when there is no agent or the reference is null or empty.
		AgentDetails ad = profile.getAgentDetails();
		if (ad != null)
		{
			licenseIdentifier = ad.getAgentInvoiceReference();
		}
		
		if ((licenseIdentifier == null) || (licenseIdentifier.isEmpty()))
		{
			licenseIdentifier = businessLicenseIdentifier;
		}

		// do usage check
		
		ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, null);
		
		String resultCode = null;
		
		if (zalrotroResult != null)
		{
			resultCode = zalrotroResult.getResultCode();
		}
		
		// A null result or null result code is treated the same as OK, and the request goes ahead.
		if ((resultCode != null) && (!resultCode.equals("OK")))
		{
			if (resultCode.equals("WARNVERSION"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
			}
			else if (resultCode.equals("WARNLICENSE"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
			}
			else if (resultCode.equals("WARNING"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
			}
			else if (resultCode.equals("ERRORLICENSE"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
				return;
			}
			else if (resultCode.equals("ERRORVERSION"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
				return;
			}
			else if (resultCode.equals("ERROR"))
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				return;
			}
			else
			{
				sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				return;
			}
		}

		// obtain signed STS token
		
		String identifier = sbrDocumentTFND0004.getTFND0004Identifier();
		
		String stslogFileName = "TFND_" + identifier + "_sts.log";
		
		// A null token throws rather than returning. The caller's catch then records the message
		// on the declaration.
		Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

		if (encryptedDataNode == null)
		{
			throw new Exception("Error, unable to do signed request is your Machine credential valid?");
		}
		
		// build lodge message
		
		sbrDocumentTFND0004.setSBRDocumentDateTime();
		
		String timestamp = sbrDocumentTFND0004.getSBRDocumentDateTimeString();
		
		sbrDocumentTFND0004.generateTFNDMessageIdentifier();
		
		String messageId = sbrDocumentTFND0004.getTFNDMessageIdentifier();
		
		Document attachdoc = sbrDocumentTFND0004.buildTFND0004Document();
		
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
		
		gatt.setDocumentName("TFND");
		gatt.setDocumentType("BASE");
		
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		
		gattl.add(gatt);
		
		String logFileName = "TFND_" + identifier + "_prelodge.log";
		
		if ((action != null) && (action.equals("lodge")))
		{
			logFileName = "TFND_" + identifier + "_lodge.log";
		}
		
		ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
		
		// With no response, the status and event messages are left as they were.
		if (zalrotroSBRResponse != null)
		{
			try
			{
				zalrotroSBRResponse.parseResponse();
				
				zalrotroSBRResponse.resetPartIterator();
				
				// Overall event messages are loaded in a full pass before business or base
				// messages. A part with no filename is treated as an overall message.
				while (zalrotroSBRResponse.hasNextPart())
				{
					String href = zalrotroSBRResponse.nextPartHref();
					
					if (href != null)
					{
						String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
						
						if ((filename == null) || (filename.equals("OverallEventMessage")))
						{
							Document doc = zalrotroSBRResponse.getDocumentByHref(href);
							
							sbrDocumentTFND0004.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
						}
					}
				}
				
				zalrotroSBRResponse.resetPartIterator();
				
				while (zalrotroSBRResponse.hasNextPart())
				{
					String href = zalrotroSBRResponse.nextPartHref();
					
					if (href != null)
					{
						String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
						
						if ((filename != null) && ((filename.equals("BusinessEventMessage")) || (filename.equals("BaseEventMessage"))))
						{
							Document doc = zalrotroSBRResponse.getDocumentByHref(href);
							
							sbrDocumentTFND0004.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
						}
					}
				}
				
				// Success needs the highest severity to be exactly "Information". Missing event
				// items, or any higher severity, put the status back to "created".
				boolean ok = false;
				
				EventItems ei = sbrDocumentTFND0004.getBusinessEventItems();
				
				if (ei != null)
				{
					String maxError = ei.getMaximumSeverityCode();
					if ((maxError != null) && (maxError.equals("Information")))
					{
						ok = true;
					}
				}
				
				String ts = zalrotroSBRResponse.getTimestamp();
				
				// The receipt time is recorded whether or not the request succeeded.
				sbrDocumentTFND0004.setLodgmentReceiptDatetime(ts);
				
				if (ok)
				{
					if ((action != null) && (action.equals("lodge")))
					{
						sbrDocumentTFND0004.setSBRDocumentStatus("lodge_complete");
					}
					else
					{
						sbrDocumentTFND0004.setSBRDocumentStatus("prelodge_complete");
					}
				}
				else
				{
					sbrDocumentTFND0004.setSBRDocumentStatus("created");
				}
			}
			finally
			{
				// The response is closed even when parsing or loading a part throws.
				zalrotroSBRResponse.close();
			}
		}
	}
	
	@Override
	public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action, String credentialId, String password) throws Exception
	{
		if (counterpartyTFNDXBRL == null)
			throw new Exception("TFN declaration data not set");

		if (zalrotroAUSKeyWrapper == null)
			throw new Exception("Machine credential not loaded");

		// The credential is loaded and the password applied here, on the caller's thread, so a
		// failure throws to the caller before any background work starts.
		zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
		
		zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
		
		zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();
		
		Business b = counterpartyTFNDXBRL.getBusiness();
		
		if (b == null)
			throw new Exception("TFN declaration data not set");

		// Only the first transaction is lodged.
		Transaction t = b.getTransaction(0);

		if (t == null)
			throw new Exception("TFN declaration data not set");

		final SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();
		
		if (sbrDocumentTFND0004 == null)
			throw new Exception("TFN declaration data not set");
		
		// Saved once before the thread starts, so the returned result shows the declaration before
		// lodgment. The thread saves the same object again after the request finishes or fails.
		final ZalrotroTrnXBRL result = saveCounterpartyTFND(counterpartyTFNDXBRL);
		
		BusinessMasterFile bmf = getBusinessMasterFile();
		
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
		
		final String credentialIdTmp = credentialId;
		final String passwordTmp = password;
		
		final ZalrotroTrnXBRL counterpartyTFNDXBRLTmp = counterpartyTFNDXBRL;
		
		// The thread is started and never joined. Completion is visible only through the later
		// save.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					saveCounterpartyTFNDLodgeInThread(sbrDocumentTFND0004, action, businessLicenseIdentifier, credentialIdTmp, passwordTmp);
					
					try
					{
						saveCounterpartyTFND(counterpartyTFNDXBRLTmp);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
				catch(Exception e)
				{
					// A failure replaces every existing event message with a single ERROR message,
					// then saves, so the stored declaration shows why the request stopped.
					e.printStackTrace();
					
					try
					{
						sbrDocumentTFND0004.removeEventMessages();
						
						sbrDocumentTFND0004.addTFND0004BusinessEventMessage("ERROR", "ERROR", e.getMessage(), e.getMessage());
						
						saveCounterpartyTFND(counterpartyTFNDXBRLTmp);
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
			}}).start();
		
		return result;
	}
	
	/**
	 * Loads once and caches. Later calls return the same object, so edits to it are what the next
	 * save writes. The write lock is taken even to read because the first call fills the cache. A
	 * missing file yields an empty business.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception
	{
		try
		{
			batchLock.writeLock().lock();
			
			if (zalrotroTrnXBRLBatch != null)
				return zalrotroTrnXBRLBatch;
			
			Document cdoc = getDocumentDecrypt("batch.xml");
			
			zalrotroTrnXBRLBatch = new ZalrotroTrnXBRL();
			
			if (cdoc == null)
			{
				zalrotroTrnXBRLBatch.initBusiness();
			}
			else
			{
				zalrotroTrnXBRLBatch.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			
			return zalrotroTrnXBRLBatch;
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
	}
	
	@Override
	public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			batchLock.writeLock().lock();
			
			if (zalrotroTrnXBRL == null)
				throw new Exception("Error, nothing to save");
			
			// The write lock is reentrant, so this nested load can take it again while it is
			// already held.
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBatch();
			
			if (gx == null)
				throw new Exception("Error, cannot load batch list, cannot save");
			
			Business gxb = gx.getBusiness();
			
			if (gxb == null)
				throw new Exception("Error, cannot load batch list, cannot save");
			
			Business b = zalrotroTrnXBRL.getBusiness();
			
			if (b == null)
				throw new Exception("Error, cannot save batch, no batch data specified");
			
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			
			// Blank identifiers get a UUID before the merge loop, so every batch can be matched by
			// identifier.
			for (Transaction t : acts)
			{
				Batch a = t.getBatch();
				
				if (a == null)
					throw new Exception("Error, cannot save batch, transaction with no batch");
				
				String ai = a.getBatchIdentifier();
				
				if ((ai == null) || (ai.isEmpty()))
				{
					a.assignUUIDToBatchIdentifier();
				}
			}
			
			// put into ZalrotroTrnXBRL
			
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			
			for (Transaction t : acts)
			{
				String ai = t.getBatchIdentifier();
				
				Transaction gxt = gxb.getBatchTransaction(ai);
				
				// Only a new batch gets the default "created" status. An existing batch keeps the
				// status sent by the caller.
				if (gxt == null)
				{
					gxt = gxb.addBlankTransaction();
					
					String batchStatus = t.getBatchStatus();

					if ((batchStatus == null) || (batchStatus.isEmpty()))
					{
						t.setBatchStatus("created");
					}
				}
				
				// The incoming transaction is serialised and loaded over the stored one, so stored
				// fields are replaced by the caller's values.
				Document acdoc = docBuilder.newDocument();
				
				t.appendToElement(acdoc);
				
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				
				resulttrns.add(gxt);
			}
			
			// save into batch.xml
			
			Document savedoc = gx.buildDocument();
			
			// The file is written from the cached list, so the cache and the file hold the same
			// batches.
			saveAndEncryptDoc("batch.xml", savedoc);
			
			// build result
			
			Document resultdocument = docBuilder.newDocument();
			
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			
			// The result holds only the batches passed in, in input order, not the whole stored
			// list.
			for (Transaction t : resulttrns)
			{
				t.appendToElement(resultdocument, businessEl);
			}
			
			// load and return
			
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			
			return result;
		}
		finally
		{
			batchLock.writeLock().unlock();
		}
	}
	
	@Override
	public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception
	{
		try
		{
			transactionsLock.writeLock().lock();
			batchLock.writeLock().lock();
			
			// Null or empty selection does nothing and writes nothing.
			if ((selectedBatchTransactions == null) || (selectedBatchTransactions.size() == 0))
				return;
			
			ArrayList<String> ais = new ArrayList<String>();
			
			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			
			// Every identifier is checked before any is deleted. One batch in use throws, and
			// nothing is removed. Null identifiers are skipped.
			for (String ai : selectedBatchTransactions)
			{
				if (ai != null)
				{
					ais.add(ai);
					
					if (trns.usesBatchIdentifier(ai))
					{
						Transaction at = getBatchTransaction(ai);
						
						String acname = at.getBatchComment();
						
						throw new Exception("Error, cannot delete batch " + acname + " because it is used in a transaction");
					}
				}
			}
			
			// delete from the batch list
			
			ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLBatch();
			
			if (accs == null)
				throw new Exception("Error, cannot delete batchs, unable to load the batch list");
			
			for (String ai : ais)
			{
				accs.deleteBatch(ai);
			}
			
			// save
			
			Document cdoc = accs.buildDocument();
			
			saveAndEncryptDoc("batch.xml", cdoc);
		}
		finally
		{
			batchLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}
	}
	
	/**
	 * Same caching and locking rules as the batch list. A missing file starts a blank activity
	 * statement list.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception
	{
		try
		{
			activityStatementLock.writeLock().lock();
			
			if (zalrotroTrnXBRLActivityStatementList != null)
				return zalrotroTrnXBRLActivityStatementList;
			
			Document cdoc = getDocumentDecrypt("activityStatementList.xml");
			
			zalrotroTrnXBRLActivityStatementList = new ZalrotroTrnXBRL();
			
			if (cdoc == null)
			{
				zalrotroTrnXBRLActivityStatementList.initActivityStatementList();
			}
			else
			{
				zalrotroTrnXBRLActivityStatementList.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			
			return zalrotroTrnXBRLActivityStatementList;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
	}
	
	@Override
	public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			activityStatementLock.writeLock().lock();
			
			if (zalrotroTrnXBRL == null)
				throw new Exception("Error, nothing to save");
			
			ZalrotroTrnXBRL thisXBRL = loadZalrotroTrnXBRLActivityStatementList();
			
			if (thisXBRL == null)
			{
				thisXBRL = new ZalrotroTrnXBRL();
				
				thisXBRL.initActivityStatementList();
			}
			
			Business b = zalrotroTrnXBRL.getBusiness();
			
			if (b == null)
				throw new Exception("Error, cannot save activity statement list, no activity statement list data specified");
			
			boolean modified = false;
			
			ActivityStatementList asl = b.getActivityStatementList();
			
			if (asl != null)
			{
				modified = true;
				
				ActivityStatementList thisASL = thisXBRL.getActivityStatementList();
				
				if (thisASL == null)
					throw new Exception("Error, cannot generate blank activity statement list");
				
				ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
				
				if (aslr != null)
				{
					List<ASLStatement> aslsl = aslr.getASLStatementList();
					
					if (aslsl != null)
					{
						ActivityStatementListResponse thisASLR = thisASL.getActivityStatementListResponse();
						
						if (thisASLR == null)
							throw new Exception("Error, cannot generate blank activity statement list");
						
						// Statements are merged by activity statement number. A matching stored
						// statement is overwritten, a new number is appended, and stored
						// statements absent from the input are kept. Statements without a number
						// are skipped.
						for (ASLStatement asls : aslsl)
						{
							String asn = asls.getActivityStatementNumber();
							
							if ((asn != null) && (!asn.isEmpty()))
							{
								ASLStatement thisASLS = thisASLR.getASLStatementByAsNumber(asn);
								
								if (thisASLS == null)
								{
									thisASLS = thisASLR.addASLStatement();
								}
								
								Document doc = docBuilder.newDocument();
								
								asls.appendToElement(doc);
								
								thisASLS.loadDocumentElement(doc, doc.getDocumentElement());
							}
						}
					}
				}
				
				// Header fields are copied as given, so a null in the input clears the stored
				// value.
				thisASL.setActivityStatementListABN(asl.getActivityStatementListABN());
				thisASL.setActivityStatementListTFN(asl.getActivityStatementListTFN());
				
				thisASL.setCertAlias(asl.getCertAlias());
				
				thisASL.setEndDate(asl.getEndDate());
				thisASL.setStartDate(asl.getStartDate());
				
				thisASL.setOrganisationDetails_OrganisationBranch_Code(asl.getOrganisationDetails_OrganisationBranch_Code());
				
				thisASL.setReport_Statement_SearchCriteriaGroupStatus_Code(asl.getReport_Statement_SearchCriteriaGroupStatus_Code());
				
				thisASL.setSBRDocumentDateTime(asl.getSBRDocumentDateTime());
				
				thisASL.setSBRDocumentStatus(asl.getSBRDocumentStatus());
				
				ActivityStatementListIntermediary aslint = asl.getActivityStatementListIntermediary();
				
				String aslintabn = null;
				String aslinttan = null;
				String aslintsub = null;

				if (aslint != null)
				{
					aslintabn = aslint.getActivityStatementListIntermediaryABN();
					aslinttan = aslint.getIdentifiers_TaxAgentNumber_Identifier();
					aslintsub = aslint.getReport_Submission_Date();
				}
				
				// The intermediary is kept only if at least one of ABN, agent number or submission
				// date is non-empty. Otherwise it is removed.
				if (((aslintabn != null) && (!aslintabn.isEmpty())) || ((aslinttan != null) && (!aslinttan.isEmpty())) || ((aslintsub != null) && (!aslintsub.isEmpty())))
				{
					ActivityStatementListIntermediary thisint = thisASL.getOrAddActivityStatementListIntermediary();
					
					thisint.setActivityStatementListIntermediaryABN(aslintabn);
					thisint.setIdentifiers_TaxAgentNumber_Identifier(aslinttan);
					thisint.setReport_Submission_Date(aslintsub);
				}
				else
				{
					thisASL.deleteActivityStatementListIntermediary();
				}
				
				// Stored event items are always cleared and then replaced only by those supplied,
				// so a list without event items ends up with none.
				thisASL.deleteASLRBusinessEventItems();
				thisASL.deleteASLROverallEventItems();
				
				EventItems eis = asl.getBusinessEventItems();
				
				if (eis != null)
				{
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddBusinessEventItems();
					thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
				
				eis = asl.getOverallEventItems();
				
				if (eis != null)
				{
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddOverallEventItems();
					thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
			}
			
			// save into activityStatementList.xml
			
			Document savedoc = thisXBRL.buildDocument();
			
			// The file is written only when the input carried an activity statement list.
			// Otherwise the stored state is returned unchanged.
			if (modified)
			{
				saveAndEncryptDoc("activityStatementList.xml", savedoc);
			}
			
			// load and return
			
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

			// The result is a separate object loaded from the saved document, so changes to it do
			// not reach the cached list.
			result.loadDocumentElement(savedoc, savedoc.getDocumentElement());
			
			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
	}

    @Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
        return this.getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

    @Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
        // This goes through a newly built document, so the caller gets a new ZalrotroTrnXBRL, never
        // the instance held in the map.
        Document doc = this.getActivityStatementDocument(activityStatementNumber);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Returns the statement for the number from the map, or else from its file, holding the
     * statement write lock.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
        try {
            activityStatementLock.writeLock().lock();
            // A null or empty number gives null, not an empty statement.
            if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
                return null;
            }
            // Entries enter the map only in saveActivityStatement. A statement read from its file
            // here is not cached, so each call for an unsaved number reads the file again.
            ZalrotroTrnXBRL gx = zalrotroTrnXBRLActivityStatementMap.get(activityStatementNumber);
            if (gx != null) {
                return gx;
            }
            String dataSource = "activityStatement_" + activityStatementNumber + ".xml";
            Document cdoc = this.getDocumentDecrypt(dataSource);
            gx = new ZalrotroTrnXBRL();
            // When getDocumentDecrypt gives null, a new empty statement is returned instead of
            // null.
            if (cdoc == null) {
                gx.initActivityStatement();
            } else {
                gx.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return gx;
        } finally {
            activityStatementLock.writeLock().unlock();
        }
    }

    /**
     * Rebuilds a standalone zalrotro/business document from the statement's transactions. Returns
     * null when the number, the business or the transaction list is missing.
     */
    protected Document getZalrotroTrnXBRLActivityStatementDocument(String activityStatementNumber) throws Exception {
        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLActivityStatement(activityStatementNumber);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null) {
            return null;
        }

        Document document = docBuilder.newDocument();

        Element xbrlEl = document.createElementNS(
                "http://www.zalrotro.com.au/",
                "gx:zalrotro");
        // createElementNS records the namespace but adds no xmlns attribute. Declaring gx on the
        // root lets every gx: child share it when the document is written out.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS(
                "http://www.zalrotro.com.au/",
                "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    @Override
    public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL saveXBRL) throws Exception {
        try {
            activityStatementLock.writeLock().lock();
            if (saveXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            Business saveB = saveXBRL.getBusiness();
            if (saveB == null) {
                throw new Exception("Error, cannot save no activity statement found");
            }

            ArrayList<ActivityStatement> resultass = new ArrayList<ActivityStatement>();
            ArrayList<Transaction> acts = saveB.getTransactionArrayList();
            for (Transaction t : acts) {
                ActivityStatement saveAS = t.getActivityStatement();
                String saveASN = saveAS.getActivityStatementNumber();
                // Transactions whose statement has no number are skipped and are left out of the
                // returned result.
                if (saveASN == null || saveASN.isEmpty()) {
                    continue;
                }

                // The statement is copied through a new DOM document into a freshly initialised
                // ZalrotroTrnXBRL, so the stored object is not the caller's instance.
                ZalrotroTrnXBRL newASXBRL = new ZalrotroTrnXBRL();
                newASXBRL.initActivityStatement();
                ActivityStatement newAS = newASXBRL.getActivityStatement();

                Document acdoc = docBuilder.newDocument();
                saveAS.appendToElement(acdoc);
                newAS.loadDocumentElement(acdoc, acdoc.getDocumentElement());

                // The map entry is replaced before the file is written. If saveAndEncryptDoc
                // throws, the map already holds the new statement, and statements earlier in this
                // loop stay written.
                zalrotroTrnXBRLActivityStatementMap.put(saveASN, newASXBRL);
                String dataSource = "activityStatement_" + saveASN + ".xml";
                Document savedoc = newASXBRL.buildDocument();
                this.saveAndEncryptDoc(dataSource, savedoc);

                resultass.add(newASXBRL.getActivityStatement());
            }

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS(
                    "http://www.zalrotro.com.au/",
                    "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS(
                    "http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            // Each saved statement is wrapped in transaction and transactionLine elements, giving
            // the result the same zalrotro/business/transaction shape as the transaction documents.
            for (ActivityStatement as : resultass) {
                Element transactionEl = resultdocument.createElementNS(
                        "http://www.zalrotro.com.au/",
                        "gx:transaction");
                businessEl.appendChild(transactionEl);

                Element transactionLineEl = resultdocument.createElementNS(
                        "http://www.zalrotro.com.au/",
                        "gx:transactionLine");
                transactionEl.appendChild(transactionLineEl);

                as.appendToElement(resultdocument, transactionLineEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            return result;
        } finally {
            activityStatementLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate, ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate, ArrayList<String> paygwtaxes) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            // Marking and saving happen under one write lock, so no other change to
            // transactions.xml can come between them.
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.markActivityStatement(asNumber, asNumberList, startDate, endDate, gsttaxes, paySlipStartDate, paySlipEndDate, paygwtaxes);
            Document savedoc = gx.buildDocument();
            // The marks are written before the result is built, so they persist even if building
            // the result throws afterwards.
            this.saveAndEncryptDoc("transactions.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument
                    .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            // Several marked lines can belong to one transaction, and each transaction is appended
            // once by its number. Lines 1 and 2 of "T5" give a single T5 element.
            HashSet<String> tns = new HashSet<String>();
            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }

            ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
            reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            ArrayList<Transaction.TransactionTransactionLine> result = new ArrayList<Transaction.TransactionTransactionLine>();

            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }

            // The returned lines come from the reloaded copy, not from gx.
            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if (ttls == null || ttls.isEmpty()) {
                throw new Exception("Error, no transaction lines selected");
            }

            Set<String> ttlnumberset = new HashSet<String>();
            for (Transaction.TransactionTransactionLine ttl : ttls) {
                String ttlASNumber = ttl.getActivityStatementNumber();
                // Every selected line must already be on asNumber, and one mismatch rejects the
                // whole call before anything changes. With a null asNumber this throws for any
                // line, so the check below is reached only for an empty number.
                if (ttlASNumber == null || !ttlASNumber.equals(asNumber)) {
                    throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
                }

                // Lines without a transaction or line number are skipped silently rather than
                // rejected.
                String tn = ttl.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    continue;
                }
                String tln = ttl.getLineNumber();
                if (tln == null || tln.isEmpty()) {
                    continue;
                }
                ttlnumberset.add(tn + "|" + tln);
            }


            if (asNumber == null || asNumber.isEmpty()) {
                throw new Exception("Error, activity statement number not set");
            }

            ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
            }

            boolean changed = false;

            Set<Transaction.TransactionTransactionLine> removeset = new HashSet<Transaction.TransactionTransactionLine>();
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);
            if (marked != null) {
                for (Transaction.TransactionTransactionLine ttl : marked) {
                    String tn = ttl.getTransactionNumber();
                    if (tn == null || tn.isEmpty()) {
                        continue;
                    }
                    String tln = ttl.getLineNumber();
                    if (tln == null || tln.isEmpty()) {
                        continue;
                    }
                    // Lines are matched by transaction and line number, not by object, because the
                    // lines these methods return come from a reloaded copy and are never the
                    // objects held in gx. Transaction "T12", line "3" gives the key "T12|3".
                    if (ttlnumberset.contains(tn + "|" + tln)) {
                        ttl.setActivityStatementNumber(null);
                        removeset.add(ttl);
                    }
                }
            }
            // A null marked list also ends here, so removeAll below never sees null. Nothing is
            // saved when no line matched.
            if (removeset.isEmpty()) {
                throw new Exception("Error, no transactions removed from activity statement");
            }
            // Dropped lines leave the list, so the result below is built only from lines still on
            // the statement.
            marked.removeAll(removeset);

            // The transaction file is written only after every matching line has had its number
            // cleared.
            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("transactions.xml", savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument
                    .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                    "gx:business");
            xbrlEl.appendChild(businessEl);

            HashSet<String> tns = new HashSet<String>();
            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }

            ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
            reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }

            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if (asNumber == null || asNumber.isEmpty()) {
            throw new Exception("AS number not set in get activity statement transactions.");
        }

        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLTransaction();
        if (gx == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }
        Business gxb = gx.getBusiness();
        if (gxb == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);

        Document resultdocument = docBuilder.newDocument();

        Element xbrlEl = resultdocument
                .createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);

        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
                "gx:business");
        xbrlEl.appendChild(businessEl);

        HashSet<String> tns = new HashSet<String>();
        // With no marked lines the business element stays empty.
        if (marked != null) {
            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }
        }

        ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
        reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

        Business reloadedB = reloaded.getBusiness();
        if (reloadedB == null) {
            throw new Exception("Error, something went wrong with generating activity statement transactions");
        }

        return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
    }

    /**
     * Each statement is handled in its own try block. An error is printed and the loop goes on to
     * the next statement.
     */
    protected void activityStatementPrefillDownloadInThread(ActivityStatementList activityStatementList, String credentialId, String password) {
        String tan = null;
        String agentABN = null;
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        // Without an intermediary, tan and agentABN stay null and are passed to the lodge call as
        // null.
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        ZoneId zoneIdUTC = ZoneId.of( "UTC" );
        ZonedDateTime.now( zoneIdUTC );

        ActivityStatementListResponse r = activityStatementList.getActivityStatementListResponse();
        ArrayList<ASLStatement> aslStatementList = r.getASLStatementList();
         if (aslStatementList != null) {
            for (ASLStatement aslStatement : aslStatementList) {
                try {
                    Document attachdoc = activityStatementList.buildActivityStatementPrefillDocument(aslStatement);
                    // The timestamp and message id are set on the statement before being read
                    // back, so both log names and the lodge call share them. Message id "M1" gives
                    // "ASLR_M1_prefill.log" for both the STS and the lodge log.
                    aslStatement.setSBRDocumentDateTime();
                    String timestamp = aslStatement.getSBRDocumentDateTime();

                    aslStatement.generateASLSMessageIdentifier();
                    String messageId = aslStatement.getASLSMessageIdentifier();
                    String stslogFileName = "ASLR_" + messageId + "_prefill.log";
                    // A new STS request is made for every statement.
                    Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

                    String abn = activityStatementList.getActivityStatementListABN();
                    String tfn = activityStatementList.getActivityStatementListTFN();
                    String service = "http://sbr.gov.au/ato/as/2009";
                    String action = "Get.001.00";
                    ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
                    gatt.setDocumentName("AS");
                    gatt.setDocumentType("BASE");
                    ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
                    gattl.add(gatt);

                    String logFileName = "ASLR_" + messageId + "_prefill.log";
                    ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
                    if (zalrotroSBRResponse != null) {
                        try {
                            zalrotroSBRResponse.parseResponse();
                            // The iterator is reset before each pass so every part is seen again.
                            // The three passes apply OverallEventMessage, then BaseEventMessage,
                            // then BusinessResponse, in whatever order the parts arrive.
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("OverallEventMessage")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                aslStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                            }

                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("BaseEventMessage")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                aslStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                            }

                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                String href = zalrotroSBRResponse.nextPartHref();
                                if (href == null) {
                                    continue;
                                }
                                String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                if (filename == null || !filename.equals("BusinessResponse")) {
                                    continue;
                                }

                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                String asNumber = aslStatement.getActivityStatementNumber();

                                // When nothing is stored yet, loading starts from an empty
                                // initialised statement. It is null only for a missing number or a
                                // statement without a business or transaction list, and then
                                // nothing is saved.
                                ZalrotroTrnXBRL asXBRL = this.getActivityStatement(asNumber);
                                ActivityStatement as;
                                if (asXBRL != null) {
                                    as = asXBRL.getActivityStatement();
                                    if (as != null) {
                                        as.loadSBRDocumentRoot(doc, doc.getDocumentElement(), false);
                                        // The number is set again after loading the response, so
                                        // the statement stays filed under asNumber.
                                        as.setActivityStatementNumber(asNumber);
                                        String atoStatus = as.getReportProcessStatusCode();
                                        // Only a report process status of "FIN" marks the
                                        // statement lodged. Any other code, or none, leaves it as
                                        // prefill.
                                        if (atoStatus != null && atoStatus.equals("FIN")) {
                                            as.setSBRDocumentStatus("lodge_complete");
                                        } else {
                                            // Default to just prefill
                                            as.setSBRDocumentStatus("prefill_complete");
                                        }
                                        as.setASCertAlias(credentialId);
                                        as.setSBRDocumentDateTime();
                                        as.setAustralianBusinessNumber(abn);

                                    }

                                    // One save for each BusinessResponse part.
                                    this.saveActivityStatement(asXBRL);
                                }
                            }
                        } finally {
                            // The response is closed even when parsing or saving throws.
                            zalrotroSBRResponse.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one list request for one search criteria value. A usage-check error records an event
     * item and returns normally without throwing, so the caller carries on with its next step.
     */
    protected void saveActivityStatementListDownloadInThread(ActivityStatementList activityStatementList, String searchCriteria, String businessLicenseIdentifier, LocalDate endDate, String credentialId, String password) throws Exception
    {
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();

        String tan = null;
        String agentABN = null;

        if (activityStatementListIntermediary != null)
        {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        String abn = activityStatementList.getActivityStatementListABN();
        String tfn = activityStatementList.getActivityStatementListTFN();
        String service = "http://sbr.gov.au/ato/as/2009";
        String action = "List.001.00";

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null)
            licenseIdentifier = ad.getAgentInvoiceReference();
        // An empty agent invoice reference counts as missing, and the business invoice reference
        // is used instead.
        if ((licenseIdentifier == null) || licenseIdentifier.isEmpty())
            licenseIdentifier = businessLicenseIdentifier;

        //do we need to do a usage check?
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, action, -1, licenseIdentifier, endDate);

        String resultCode = null;
        if (zalrotroResult != null)
            resultCode = zalrotroResult.getResultCode();
        // A null result or a null result code is treated like OK and the request goes ahead.
        // Warning codes record an event item and continue. Every other code records an event item
        // and stops.
        if ((resultCode != null) && (!resultCode.equals("OK")))
        {
            if (resultCode.equals("WARNVERSION"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.product-updates.example to download the latest version.", "There is a new version available please go to www.product-updates.example to download the latest version.");
            } else if (resultCode.equals("WARNLICENSE"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            } else if (resultCode.equals("WARNING"))
            {
                activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            } else if (resultCode.equals("ERRORLICENSE"))
            {
                activityStatementList.addASLRBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());

                //no point continuing
                return;
            } else
            {
                if (resultCode.equals("ERRORVERSION"))
                {
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.");

                    //no point continuing
                    return;
                } else if (resultCode.equals("ERROR"))
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                else
                    activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());

                //no point continuing
                return;
            }

        } //else, go on to request the list

        // The list object is reused across calls, so this overwrites the criteria from any earlier
        // request.
        activityStatementList.setReport_Statement_SearchCriteriaGroupStatus_Code(searchCriteria);

        Document attachdoc = activityStatementList.buildActivityStatementListDocument();
        // The timestamp and message id must be generated before they are read. Each call makes new
        // ones, so the All and Historical requests get separate log file names.
        activityStatementList.setSBRDocumentDateTime();
        String timestamp = activityStatementList.getSBRDocumentDateTime();
        activityStatementList.generateASLRMessageIdentifier();
        String messageId = activityStatementList.getASLRMessageIdentifier();

        //do signed request to get encrypted data item
        String stslogFileName = "ASLR_" + messageId + "_sts.log";
        // The signed request must succeed before the list request can be sent, because its
        // encrypted data node goes into the list request.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        if (encryptedDataNode == null)
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "ASLR_" + messageId + "_list.log";

        //send the list request with the encrypted data item
        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        // A null response loads nothing and raises no error. The list is left with only the event
        // items added above.
        if (zalrotroSBRResponse != null)
        {
            // The finally block closes the response even if parsing or loading throws.
            try
            {
                //1. get errors first....

                //iterate through any mime parts to get business event message, overall event message, business response
                zalrotroSBRResponse.parseResponse();

                //1a. first get the overall event message
                zalrotroSBRResponse.resetPartIterator();
                // Each pass resets the iterator and scans every part. The overall event message is
                // loaded first, then the business event message, then the business response. Every
                // part with a matching filename is loaded, not just the first.
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("OverallEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //1b. then get the business event message
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Only BaseEventMessage is accepted here, while the lodge path also
                        // accepts BusinessEventMessage.
                        if ((filename != null) && (filename.equals("BaseEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //2. then store the business response (if any)
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("BusinessResponse")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                            activityStatementListResponse.loadSBRDocumentElement(doc, doc.getDocumentElement());

                            //loop through list and fill in activity statement numbers
                            for (ASLStatement asls : activityStatementListResponse.getASLStatementList())
                            {
                                String asn = asls.getActivityStatementNumber();
                                if ((asn == null) || asn.isEmpty())
                                {
                                    String din = asls.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
                                    if ((din != null) && (!din.isEmpty()))
                                        asls.setActivityStatementNumber(din);
                                }
                            }
                        }
                    }
                }

            }finally
            {
                zalrotroSBRResponse.close();
            }

        }

    }

    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, String credentialId, String password) throws Exception
    {
        // A null XBRL object and a null list inside it give the same message.
        if (activityStatementListXBRL == null)
            throw new Exception("Activity statement list data not set");

        if (zalrotroAUSKeyWrapper == null)
            throw new Exception("Machine credential not loaded");

        //permission to use credential, signed request doc
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);

        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        //get activity statement list
        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if (activityStatementList == null)
            throw new Exception("Activity statement list data not set");

        // The list is saved once before the thread starts, so it is stored even if the download
        // later fails.
        saveActivityStatementList(activityStatementListXBRL);

        BusinessMasterFile bmf = getBusinessMasterFile();
        String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

        String endDateStr = activityStatementList.getEndDate();
        // LocalDate.parse accepts only ISO year-month-day text. A null or differently formatted
        // end date throws here, on the caller's thread.
        final LocalDate endDate = LocalDate.parse(endDateStr);

        // The method returns as soon as the thread starts. Results and failures show up only
        // through the saved list's status and event items.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {

                    // Order matters. All is fetched and saved, then Historical is fetched into the
                    // same list object. Only then is the status set to created and saved, and
                    // prefill runs last.
                    saveActivityStatementListDownloadInThread(activityStatementList, "All", businessLicenseIdentifier, endDate, credentialId, password);
                    saveActivityStatementList(activityStatementListXBRL);
                    saveActivityStatementListDownloadInThread(activityStatementList, "Historical", businessLicenseIdentifier, endDate, credentialId, password);
                    activityStatementList.setSBRDocumentStatus("created");
                    saveActivityStatementList(activityStatementListXBRL);

                    //Now we can do prefill
                    activityStatementPrefillDownloadInThread(activityStatementList, credentialId, password);

                }catch (Exception e)
                {
                    // On any failure, old event items are cleared and replaced by a single ERROR
                    // item, and the status is still reset to created. A failure during that save
                    // is only printed.
                    e.printStackTrace();
                    try
                    {
                        activityStatementList.setSBRDocumentStatus("created");
                        activityStatementList.deleteASLROverallEventItems();
                        activityStatementList.deleteASLRBusinessEventItems();
                        // getMessage can be null, in which case the event item carries null text.
                        activityStatementList.addASLRBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatementList(activityStatementListXBRL);
                    }catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                }
            }

        }).start();

    }

    /**
     * The action value lodge sends a Submit request. Any other value, including null, sends a
     * Validate request, which a revision may not use.
     */
    protected void saveActivityStatementLodgeInThread(ActivityStatement activityStatement, String action, String businessLicenseIdentifier, String credentialId, String password) throws Exception
    {
        ASIntermediary asIntermediary = activityStatement.getASIntermediary();

        String tan = null;
        String agentABN = null;

        if (asIntermediary != null)
        {
            tan = asIntermediary.getTaxAgentNumberIdentifier();
            agentABN = asIntermediary.getAustralianBusinessNumberIdentifier();
        }

        String abn = activityStatement.getAustralianBusinessNumberIdentifier();
        String tfn = activityStatement.getTaxFileNumberIdentifier();
        String asNumber = activityStatement.getActivityStatementNumber();
        String service = "http://sbr.gov.au/ato/as/2009";
        String actionCode = "Validate.001.00";

        if ((action != null) && (action.equals("lodge")))
            actionCode = "Submit.001.00";
        else
        {
            //now a revision must be lodged for real!
            String rev = activityStatement.getReportStatementRevisionIndicator();
            // A revision is refused before the usage check or any network call happens.
            if ((rev != null) && rev.equals("true"))
                throw new Exception("Error, you cannot prelodge validate a BAS revision, just go straight to lodge.");
        }

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null)
            licenseIdentifier = ad.getAgentInvoiceReference();
        if ((licenseIdentifier == null) || licenseIdentifier.isEmpty())
            licenseIdentifier = businessLicenseIdentifier;

        //do we need to do a usage check?
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, activityStatement.getEndDateAsDate());

        String resultCode = null;
        if (zalrotroResult != null)
            resultCode = zalrotroResult.getResultCode();
        // The same rules as the list path apply: a null code continues, warnings continue, and
        // every other code records an event item and returns without throwing.
        if ((resultCode != null) && (!resultCode.equals("OK")))
        {
            if (resultCode.equals("WARNVERSION"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.product-updates.example to download the latest version.", "There is a new version available please go to www.product-updates.example to download the latest version.");
            } else if (resultCode.equals("WARNLICENSE"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("WARNING"))
            {
                activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: " + zalrotroResult.getResultDescription(), "Warning: " + zalrotroResult.getResultDescription());
            } else if (resultCode.equals("ERRORLICENSE"))
            {
                activityStatement.addASBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());

                //no point continuing
                return;
            } else
            {
                if (resultCode.equals("ERRORVERSION"))
                {
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.");

                    //no point continuing
                    return;
                } else if (resultCode.equals("ERROR"))
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                else
                    activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());

                //no point continuing
                return;
            }

        } //else, go on to lodge

        // The activity statement number read here names the log files. A null number gives names
        // containing "null".
        String identifier = activityStatement.getActivityStatementNumber();

        //do signed request to get encrypted data item
        String stslogFileName = "AS_" + identifier + "_sts.log";
        // Here the signed request is made before the timestamp and message id are set, the reverse
        // of the list path.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        if (encryptedDataNode == null)
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");

        //setup message meta data....
        activityStatement.setSBRDocumentDateTime();
        String timestamp = activityStatement.getSBRDocumentDateTime();
        activityStatement.generateASMessageIdentifier();
        String messageId = activityStatement.getASMessageIdentifier();

        Document attachdoc = activityStatement.buildActivityStatementDocument(action);

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "AS_" + identifier + "_prelodge.log";

        // Validate runs log to a file ending in _prelodge.log, and lodge runs log to _lodge.log.
        if ((action != null) && (action.equals("lodge")))
            logFileName = "AS_" + identifier + "_lodge.log";

        //send the lodge request with the encrypted data item
        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null)
        {
            try
            {
                //interpret any errors first
                //iterate through any mime parts to get business response/goverment response and error details
                zalrotroSBRResponse.parseResponse();

                //1a. first get the overall event message
                zalrotroSBRResponse.resetPartIterator();
                // The overall event pass also loads parts that have no filename.
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename == null) || (filename.equals("OverallEventMessage")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                //1b. then get the business event message
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Both BusinessEventMessage and BaseEventMessage are accepted as the
                        // business event message.
                        if ((filename != null) && ((filename.equals("BusinessEventMessage")) || (filename.equals("BaseEventMessage"))))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }

                // have a look at business response if we can
                boolean ok = false;
                EventItems ei = activityStatement.getBusinessEventItems();
                if (ei != null)
                {
                    String maxError = ei.getMaximumSeverityCode();
                    if ((maxError != null) && (maxError.equals("Information")))
                        ok = true;

                }

                //then store the business response (if any)
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart())
                {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null)
                    {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if ((filename != null) && (filename.equals("BusinessResponse")))
                        {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            // The business response is loaded even when the request failed.
                            activityStatement.loadSBRDocumentRoot(doc, doc.getDocumentElement(), true);
                        }
                    }
                }

                // The receipt timestamp is recorded whether or not the request succeeded.
                String ts = zalrotroSBRResponse.getTimestamp();
                activityStatement.setLodgmentReceiptDatetime(ts);

                //only mark document as prelodge/lodge complete if there are no errors reported
                if (ok)
                {
                    if ((action != null) && (action.equals("lodge")))
                        activityStatement.setSBRDocumentStatus("lodge_complete");
                    else
                        activityStatement.setSBRDocumentStatus("prelodge_complete");

                    //if we can find this statement in the activity statement list then copy
                    //its status and due dates across
                    try
                    {

                        //get activity statement list
                        ZalrotroTrnXBRL aslX = getZalrotroTrnXBRLActivityStatementList();
                        if (aslX != null)
                        {
                            ActivityStatementList asl = aslX.getActivityStatementList();
                            if (asl != null)
                            {
                                //get list response
                                ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                                if (aslr != null)
                                {
                                    // The lookup uses the number read at the start of the method,
                                    // before the business response was loaded into the statement.
                                    ASLStatement aslStatement = aslr.getASLStatementByAsNumber(asNumber);
                                    if (aslStatement != null)
                                    {
                                        //set values
                                        String value = activityStatement.getReportProcessStatusCode();
                                        // Only non-null values are copied, so list fields stay as
                                        // they were for anything the statement does not carry.
                                        if (value != null)
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        value = activityStatement.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                        if (value != null)
                                            aslStatement.setBusinessDocument_GovernmentGeneratedIdentifier_Text(value);
                                        value = activityStatement.getPaymentRecordDueDate();
                                        if (value != null)
                                            aslStatement.setPaymentRecord_Due_Date(value);
                                        value = activityStatement.getLodgmentDueDate();
                                        if (value != null)
                                            aslStatement.setLodgment_Due_Date(value);
                                        value = activityStatement.getReportProcessStatusCode();
                                        if (value != null)
                                            aslStatement.setReport_ProcessStatus_Code(value);

                                        //save
                                        saveActivityStatementList(aslX);
                                    }
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                    activityStatement.setSBRDocumentStatus("prefill_complete");

            }finally
            {
                // The finally block closes the response even when parsing or loading throws.
                zalrotroSBRResponse.close();
            }

        }

    }

	@Override
	public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL activityStatementXBRL, String action, String credentialId, String password) throws Exception {
		if (activityStatementXBRL == null) {
			throw new Exception("Activity statement data not set");
		}
		if (zalrotroAUSKeyWrapper == null) {
			throw new Exception("Machine credential not loaded");
		}
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
	    // Unprotect the private key before threading
	    zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
	    // Prevent the private key from being in cleartext on disk
	    zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

		final ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
		if (activityStatement == null) {
			throw new Exception("Activity statement data not set");
		}
		// The statement is saved before the thread starts, so the returned result reflects the
		// state before lodging.
		final ZalrotroTrnXBRL result = saveActivityStatement(activityStatementXBRL);
		BusinessMasterFile bmf = getBusinessMasterFile();
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
		final ZalrotroTrnXBRL activityStatementXBRLFinal = activityStatementXBRL;
		// Lodging runs on a background thread, so the caller gets the result of the first save at
		// once. The thread saves again once lodging ends. If lodging fails, it first replaces the
		// event messages with a single ERROR item and resets the status to prefill_complete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					saveActivityStatementLodgeInThread(activityStatement, action, businessLicenseIdentifier, credentialId, password);
					try {
						// final save
						saveActivityStatement(activityStatementXBRLFinal);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// save the error.
						activityStatement.removeEventMessages();
						activityStatement.setSBRDocumentStatus("prefill_complete");
						activityStatement.addASBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
						// final save
						saveActivityStatement(activityStatementXBRLFinal);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}}).start();
		return result;
	}
	
	@Override
	public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
		return zalrotroAUSKeyWrapper.getAUSKeyCredentialList();
	}
	
	/**
	 * Copies the whole stream into an encrypted log file. It does nothing when the file name is
	 * null or empty, or when no output stream is returned. Only the output stream is closed here;
	 * the caller closes the input.
	 */
	public void logInputStream(InputStream inputStream, String logfilename) throws Exception {
		if (logfilename != null && !logfilename.isEmpty()) {
			OutputStream logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
			if (logfileOutputStream != null) {
				try {
					int readlen = 0;
					byte readbytes[] = new byte[2000];
					while ((readlen = inputStream.read(readbytes)) > 0) {
						logfileOutputStream.write(readbytes, 0, readlen);
					}
				} finally {
					logfileOutputStream.close();
				}
			}
		}
	}

	/**
	 * Walks Event/EventItems/EventItem/Locations/Location/Location.Instance.Identifier in the
	 * event.02.data namespace. An EventItem goes to every payee whose transaction matches one of
	 * its locations. It goes to the batch only when no location matched. Returns true if any item
	 * reached a payee.
	 */
	private boolean processLocations(Batch batch, ZalrotroTrnXBRL transactions, Document doc) throws Exception {
		boolean payslipshaveerrs = false;
		if (batch == null) {
			throw new Exception("Error, batch is null, cannot save error");
		}
		Business transactionsBusiness = null;
		if (transactions != null) {
			transactionsBusiness = transactions.getBusiness();
		}
		String max = null;
		Element event = doc.getDocumentElement();
			// If the root is not an Event in this namespace, nothing is added and false is
			// returned.
			if (event.getNamespaceURI() != null && event.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event.getLocalName() != null && event.getLocalName().equals("Event")) {
				NodeList event_childNodeList = event.getChildNodes();
				for (int m = 0; m < event_childNodeList.getLength(); m++) {
					Node event_childNode = (Node) event_childNodeList.item(m);
					if (event_childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element event_childElement = (Element) event_childNode;
						if ("http://sbr.gov.au/comn/event.02.data".equals(event_childElement.getNamespaceURI()) && "MaximumSeverity.Code".equals(event_childElement.getLocalName())) {
							// The maximum severity is read during the same pass as the items. Only
							// EventItems that come after MaximumSeverity.Code in the document get
							// a payee severity set.
							max = event_childElement.getTextContent();
							if (max != null && !max.isEmpty()) {
								batch.setSBRBusinessMaximumSeverityCode(max);
							}
						} else {
							if (event_childElement.getNamespaceURI() != null && event_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event_childElement.getLocalName() != null && event_childElement.getLocalName().equals("EventItems")) {
								NodeList eventItems_childNodeList = event_childElement.getChildNodes();
								for (int n = 0; n < eventItems_childNodeList.getLength(); n++) {
									Node eventItems_childNode = (Node) eventItems_childNodeList.item(n);
									if (eventItems_childNode.getNodeType() == Node.ELEMENT_NODE) {
										Element eventItems_childElement = (Element) eventItems_childNode;
										if (eventItems_childElement.getNamespaceURI() != null && eventItems_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && eventItems_childElement.getLocalName() != null && eventItems_childElement.getLocalName().equals("EventItem")) {
											boolean notadded = true;
											NodeList eventItem_childNodeList = eventItems_childElement.getChildNodes();
											for (int i = 0; i < eventItem_childNodeList.getLength(); i++) {
												Node eventItem_childNode = (Node) eventItem_childNodeList.item(i);
												if (eventItem_childNode.getNodeType() == Node.ELEMENT_NODE) {
													Element eventItem_childElement = (Element) eventItem_childNode;
													if ("http://sbr.gov.au/comn/event.02.data".equals(eventItem_childElement.getNamespaceURI()) && "Locations".equals(eventItem_childElement.getLocalName())) {
														NodeList locations_childNodeList = eventItem_childElement.getChildNodes();
														for (int j = 0; j < locations_childNodeList.getLength(); j++) {
															Node locations_childNode = (Node) locations_childNodeList.item(j);
															if (locations_childNode.getNodeType() == Node.ELEMENT_NODE) {
																Element locations_childElement = (Element) locations_childNode;
																if ("http://sbr.gov.au/comn/event.02.data".equals(locations_childElement.getNamespaceURI()) && "Location".equals(locations_childElement.getLocalName())) {
																	NodeList location_childNodeList = locations_childElement.getChildNodes();
																	for (int k = 0; k < location_childNodeList.getLength(); k++) {
																		Node location_childNode = (Node) location_childNodeList.item(k);
																		if (location_childNode.getNodeType() == Node.ELEMENT_NODE) {
																			Element location_childElement = (Element) location_childNode;
																			if ("http://sbr.gov.au/comn/event.02.data".equals(location_childElement.getNamespaceURI()) && "Location.Instance.Identifier".equals(location_childElement.getLocalName())) {
																				String location = location_childElement.getTextContent();
																				Transaction t = null;
																				if (transactionsBusiness != null) {
																					t = transactionsBusiness.getTransactionByBatchAndDocumentID(batch.getBatchIdentifier(), location);
																				}
																				PEE0003Payee p = null;
																				if (t != null) {
																					p = t.getTransactionPayEventEmp();
																				}
																				if (p != null) {
																					p.addPEE0003PayeeEventItem(doc, eventItems_childElement);
																					// set the elements severity if batch eventitem shows an error.
																					if (max != null && !max.isEmpty()) {
																						// A payee never gets Partial as its severity;
																						// Partial becomes Error.
																						if (max.equals("Partial")) {
																							// treat partial as error.
																							p.setPEE0003PayeeEventMaximumSeverityCode("Error");
																						} else {
																							p.setPEE0003PayeeEventMaximumSeverityCode(max);
																						}
																					}
																					payslipshaveerrs = true;
																					notadded = false;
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
											if (notadded) {
												batch.addSBRBusinessEventItem(doc, eventItems_childElement);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		// The overall message depends on the batch severity. Partial adds a Warning listing the
		// options, and any other value adds an Error.
		if (payslipshaveerrs) {
			if (max != null && max.equals("Partial")) {
				batch.addSBRBusinessEventItem("Some pay slips have errors, either:\n1) Send an update for the rejected pay slips (preferred),\n2) Amend this lodgement fix the errors and relodge (option 1 is preferred), or\n3) Just correct the error(s) and get it right next time (if same financial year and within 14 days or regular pay cycle, e.g. monthly).", "Warning");
			} else {
				batch.addSBRBusinessEventItem("Some pay slips have errors. Please correct and resubmit.", "Error");
			}
		}
		return payslipshaveerrs;
	}

	@Override
	public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, 
		String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		// Transactions are saved only when payee events were attached. The batch is saved inside
		// pullMessagesInLodge in every case.
		if (pullMessagesInLodge(zalrotroTrnXBRL, transactions, credentialId, password, stslogFileName, logFileName, unzippedLogFileName)) {
			saveTransaction(transactions);
		}
	}
	
	protected boolean pullMessagesInLodge(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, 
		String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		Business business = zalrotroTrnXBRL.getBusiness();
		if (business == null) {
			throw new Exception("Error, cannot load batch, cannot pull messages");
		}
		// Only the first transaction of the business is used to find the batch.
		Transaction transaction = business.getTransaction(0);
		if (transaction == null) {
			throw new Exception("Error, cannot load batch transaction, cannot pull messages");
		}
		Batch batch = transaction.getBatch();
		if (batch == null) {
			throw new Exception("Batch no specified, nothing to pull messages");
		}
		if (batch == null) {
			throw new Exception("Error, batch not set. Must save before message retrieval.");
		}
		String batchIdentifier = batch.getBatchIdentifier();
		if (batchIdentifier == null) {
			throw new Exception("Error, batch identifier not set. Must save before message retrieval.");
		}
		String originalStatus = batch.getBatchStatus();
		// Retrieval requires the batch to have been sent, with or without authorisation.
		if (originalStatus == null || (!originalStatus.equals("sent") && !originalStatus.equals("authorised_sent"))) {
			throw new Exception("Error, batch is not sent. You need to send it to the ATO before retrieving messages.");
		}
		boolean needtosavetransactions = false;
		try {
			// Marks the batch as retrieving. The finally block at the end saves this status if
			// nothing later replaces it.
			if (originalStatus.equals("sent")) {
				batch.setBatchStatus("retrieving");
			} else if (originalStatus.equals("authorised_sent")) {
				batch.setBatchStatus("authorised_retrieving");
			}
			
			// The STS exchange comes first. Its encrypted data node is passed into the pull
			// request.
			Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
			// The pull refers to the lodge message id. A new pull message id and timestamp are
			// stored on the batch before the request is sent.
			String refToMessageId = batch.getBatchMessageIdentifier();
			batch.generateBatchPullMessageIdentifier();
			String messageId = batch.getBatchPullMessageIdentifier();
			batch.setBatchPullMessagesTimestamp();
			String timestamp = batch.getBatchPullMessagesTimestamp();
			ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendPullDocument(encryptedDataNode, refToMessageId, messageId, timestamp, zalrotroFile, logFileName, credentialId, password);
			if (zalrotroSBRResponse == null) {
				throw new Exception("Error, unable to build and send retrieve messages document");
			}
			try {
				zalrotroSBRResponse.parseResponse();
				boolean gotResult = false;
				zalrotroSBRResponse.resetPartIterator();
				while (zalrotroSBRResponse.hasNextPart()) {
					String href = zalrotroSBRResponse.nextPartHref();
					if (href != null) {
						String documentName = zalrotroSBRResponse.getPartProperty(href, "DocumentName");
						if (documentName != null && documentName.equals("PAYEVNT")) {
							// remove all previous event messages.
							batch.removeAllEventMessages();
							if (unzippedLogFileName != null && !unzippedLogFileName.isEmpty()) {
								ZalrotroSBRResponse.NoCloseInputStream is = zalrotroSBRResponse.getInputStreamByHref(href);
								if (is != null) {
									is.setDoClose(true);
									try {
										logInputStream(is, unzippedLogFileName);
									} finally {
										is.close();
									}
								}
							}
							// The part is requested again for parsing after the logging stream has
							// been closed.
							ZalrotroSBRResponse.NoCloseInputStream ismulti = zalrotroSBRResponse.getInputStreamByHref(href);
							if (ismulti != null) {
								ismulti.setDoClose(true);
								ZalrotroMultiInputStreamEventDelimited gmised = null;
								try {
									gmised = new ZalrotroMultiInputStreamEventDelimited(ismulti, -1, "Anything");
									int count = 0;
									String delimDocumentName = null;
									String delimDocumentId = null;
									String delimDocumentType = null;
									String delimRelatedDocumentId = null;
									// Parts come in a fixed order. Part 1 is the overall event
									// message. Each even part is a delimiter, and its attributes
									// describe the odd part after it. For example, part 2
									// describes part 3, and part 4 describes part 5.
									while ((!gmised.isClosed()) || gmised.available() > 0) {
										count++;
										Document doc = (Document)docBuilder.parse(gmised);
										if (count == 1) {
											batch.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
											gotResult = true;
										} else {
											if (count % 2 == 0) {
												// even parts are delimiter parts
												Element el = doc.getDocumentElement();
												if (el != null) {
													delimDocumentName = el.getAttribute("DocumentName");
													// DOM getAttribute returns an empty string, not
													// null, for an absent attribute. A delimiter without
													// DocumentType or DocumentName therefore fails the
													// PARENT/PAYEVNT test below.
													delimDocumentId = el.getAttribute("DocumentID");
													delimDocumentType = el.getAttribute("DocumentType");
													delimRelatedDocumentId = el.getAttribute("RelatedDocumentID");
												} else {
													delimDocumentName = null;
													delimDocumentId = null;
													delimDocumentType = null;
													delimRelatedDocumentId = null;
												}
											} else {
												// odd numbered parts contain stuff we want.
												if (delimDocumentType != null && delimDocumentType.equals("PARENT") && delimDocumentName != null && delimDocumentName.equals("PAYEVNT")) {
													// Each matching PARENT PAYEVNT part replaces this
													// flag, so the last such part decides whether
													// transactions are saved.
													needtosavetransactions = processLocations(batch, transactions, doc);
													gotResult = true;
												}
											}
										}
										// Move to the next part before the loop tests whether the
										// stream is closed or drained.
										gmised.nextBoundary();
									}
								} finally {
									// close the delimited wrapper if still open, then the part stream.
									if (gmised != null && !gmised.isClosed()) {
										gmised.close();
									}
									ismulti.close();
								}
							}
						}
					}
				}
				// Information, Warning and Partial complete the lodgement. Any other code,
				// including Error or none, returns the batch to its editable state. From sent it
				// goes to amended when AmendmentI is "true", otherwise created. From
				// authorised_sent it goes to authorised.
				if (gotResult) {
					String maxCode = batch.getOverallEventItems().getMaximumSeverityCode();
					if (maxCode != null && maxCode.equals("Information")) {
						batch.setBatchStatus("lodge_complete");
					} else if (maxCode != null && maxCode.equals("Warning")) {
						batch.setBatchStatus("lodge_complete");
					} else if (maxCode != null && maxCode.equals("Partial")) {
						batch.setBatchStatus("lodge_complete");
					} else {
						if (originalStatus.equals("sent")) {
							String amended = batch.getAmendmentI();
							if (amended != null && amended.equals("true")) {
								batch.setBatchStatus("amended");
							} else {
								batch.setBatchStatus("created");
							}
						} else if (originalStatus.equals("authorised_sent")) {
							batch.setBatchStatus("authorised");
						}
					}
					String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
					batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
					String atoMessageTimestamp = zalrotroSBRResponse.getTimestamp();
					batch.setBatchATOLodgeTimestamp(atoMessageTimestamp);
				} else {
					// No PAYEVNT result was read, so the status returns to what it was before
					// retrieval. Only the first signal error is reported.
					batch.setBatchStatus(originalStatus);
					// remove all previous event messages.
					batch.removeAllEventMessages();
					if (zalrotroSBRResponse.getSignalMessageErrorSize() > 0) {
						String code = zalrotroSBRResponse.getSignalMessageErrorCode(0);
						// A code shorter than 9 characters cannot be split into prefix and number,
						// so it gets the generic message.
						if (code == null || code.length() < 9) {
							batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
						} else {
							// For example, "EBMS:0006" splits into "EBMS" (characters 0-3) and
							// "0006" (characters 5-8). The separator at index 4 is not checked.
							String ebms = code.substring(0, 4);
							String number = code.substring(5, 9);
							if (ebms.equals("EBMS") && number.equals("0006")) {
								batch.addSBRBusinessEventItem("No messages available. It could mean the ATO has not processed it yet and you could check again later.", "WARNING");
							} else {
								batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
							}
						}
					}
				}
			} finally {
				zalrotroSBRResponse.close();
			}
		} finally {
			// The batch is always saved, even when an exception escapes. If the failure happens
			// before a final status is set, the saved status stays retrieving or
			// authorised_retrieving.
			saveBatch(zalrotroTrnXBRL);
		}
		return needtosavetransactions;
	}

	@Override
	public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, 
		String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name)
		throws Exception
	{
		lodgeSTPVersion("1", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, 
			log_lodge_file_name, unzipped_log_lodge_file_name);
	}
	
	@Override
	public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, 
		String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name)
		throws Exception
	{
		lodgeSTPVersion("2", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, 
			log_lodge_file_name, unzipped_log_lodge_file_name);
	}

    /**
     * Maps a batch identifier to the epoch second of its next scheduled message pull. Only the
     * lodge thread writes it, and secondsToNextRetrieve reads it.
     */
    private HashMap<String, Long> batchNextRetrieve = new HashMap<>();

    /**
     * Lodges, updates or validates the batch in this file, depending on action. It stops with an
     * exception before anything is sent if the business, first transaction, batch, batch
     * identifier or payment date is missing, or if the batch status does not allow sending. After
     * a send with a receipt it starts a background thread that pulls messages until the batch
     * leaves the sent states.
     */
    public void lodgeSTPVersion(String version, au.com.zalrotro.trn.ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {
        // save
        zalrotroTrnXBRL = saveBatch(zalrotroTrnXBRL);

        au.com.zalrotro.trn.Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null) {
            throw new Exception("Error, cannot load batch, cannot lodge");
        }
        // Only the first transaction of the business is used to find the batch.
        au.com.zalrotro.trn.Transaction transaction = business.getTransaction(0);
        if (transaction == null) {
            throw new Exception("Error, cannot load batch transaction, cannot lodge");
        }
        au.com.zalrotro.trn.Batch batch = transaction.getBatch();
        if (batch == null) {
            throw new Exception("Batch no specified, nothing to lodge");
        }
        String batchIdentifier = batch.getBatchIdentifier();
        if (batchIdentifier == null) {
            throw new Exception("No batch identifier, cannot lodge");
        }
        LocalDate batchPaymentDate = batch.getBatchPaymentDateAsDate();
        if (batchPaymentDate == null) {
            throw new Exception("No batch payment date, cannot lodge");
        }

        String tan = null;
        String agentABN = null;

        au.com.zalrotro.trn.PEE0003Int pee0003Int = batch.getPEE0003Int();
        if (pee0003Int != null) {
            tan = pee0003Int.getTaxAgentNumberId();
            agentABN = pee0003Int.getAustralianBusinessNumberId();
        }

        String abn = batch.getAustralianBusinessNumberId();
        String wpn = batch.getWithholdingPayerNumberId();

        String businessLicenseIdentifier = getBusinessMasterFile().getBusinessInvoiceReference();

        String service = null;
        String actionCode = null;

        // Version "1" selects the 2018 service and the 003 action codes. Any other version,
        // including null, selects 2020 and 004. Any action other than Lodge or Update, including
        // null, only validates.
        if (version != null && version.equals("1")) {
            service = "http://sbr.gov.au/ato/payevnt/2018";
            actionCode = "Validate.003.00";
            if (action != null && action.equals("Lodge")) {
                actionCode = "Submit.003.00";
            } else if (action != null && action.equals("Update")) {
                actionCode = "Update.003.00";
            }
        } else {
            service = "http://sbr.gov.au/ato/payevnt/2020";
            actionCode = "Validate.004.00";
            if (action != null && action.equals("Lodge")) {
                actionCode = "Submit.004.00";
            } else if (action != null && action.equals("Update")) {
                actionCode = "Update.004.00";
            }
        }

        // The status is read before it is changed, because it later decides between sent and
        // authorised_sent.
        String originalStatus = batch.getBatchStatus();
        if (originalStatus != null && originalStatus.equals("lodge_complete")) {
            throw new Exception("Error, the batch is already lodged.");
        }
        // A null or empty status counts as created. Anything other than created, authorised or
        // amended is refused.
        if (originalStatus != null && !originalStatus.isEmpty() && !originalStatus.equals("created")
                && !originalStatus.equals("authorised") && !originalStatus.equals("amended")) {
            throw new Exception("Error, batch is not of created, authorised or amended status. It needs to be created, authorised or amended to send. Tip: Use created status, authorised status locks the batch to prevent changes which is not what most people want.");
        }

        Document resultDoc = null;

        if (version != null && version.equals("1")) {
            resultDoc = batch.buildPEE0003Document();
        } else {
            resultDoc = batch.buildPEE0004Document();
        }

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(resultDoc, "Attachment01", null);

        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
        // The parent document is "1.0", and each child names it as its related document.
        gatt.setDocumentID("1.0");
        gatt.setRelatedDocumentID("");
        gatt.setDocumentType("PARENT");
        gatt.setDocumentName("PAYEVNT");
        gattl.add(gatt);

        // The transactions are loaded again by batch identifier, separately from zalrotroTrnXBRL.
        // This separate set is what the thread passes to pullMessagesInLodge and saves at the end.
        au.com.zalrotro.trn.ZalrotroTrnXBRL transactions = getTransactionsByBatch(batchIdentifier);
        ArrayList<au.com.zalrotro.trn.Transaction> batchTransactions = transactions.getTransactionArrayListByBatch(batchIdentifier);

        int size = batchTransactions.size();
        int record_count_tmp = 0;

        for (int i = 0; i < size; i++) {
            au.com.zalrotro.trn.Transaction t = batchTransactions.get(i);
            au.com.zalrotro.trn.PEE0003Payee p = t.getTransactionPayEventEmp();
            if (p != null) {
                // The document ID comes from the position in the full batch list, including
                // transactions that are not posted. Posted payees at positions 0 and 2 get 1.1 and
                // 1.3, so the child IDs can have gaps.
                String docId = "1." + (i + 1);
                t.setDocumentID(docId);
                String status = t.getTransactionStatus();
                // Only posted transactions are attached and counted. record_count feeds the usage
                // check and every polling delay below.
                if (status != null && status.equals("posted")) {
                    record_count_tmp++;

                    Document empDoc = null;

                    if (version != null && version.equals("1")) {
                        empDoc = t.buildPEE0003EmpDocument();
                    } else {
                        empDoc = t.buildPEE0004EmpDocument();
                    }
                    ZalrotroSBRAttachment gatta = new ZalrotroSBRAttachment(empDoc, "Attachment01", null);
                    gatta.setDocumentID(docId);
                    gatta.setRelatedDocumentID("1.0");
                    gatta.setDocumentType("CHILD");
                    gatta.setDocumentName("PAYEVNTEMP");
                    gattl.add(gatta);
                }
            }
        }
        int record_count = record_count_tmp;

        boolean transactionschanged = false;
        // Old messages are cleared before the usage check, so the warnings that check adds to the
        // batch are kept and saved with the send result.
        batch.removeAllEventMessages(); // like deleting old errors or warnings, and we might add some back if needed
        size = batchTransactions.size();
        for (int i = 0; i < size; i++) {
            au.com.zalrotro.trn.Transaction t = batchTransactions.get(i);
            au.com.zalrotro.trn.PEE0003Payee p = t.getTransactionPayEventEmp();
            // A payee's messages are cleared only when it has some, and only then is the flag set
            // that forces the transactions to be saved after polling.
            if (p != null) {
                if (p.getPEE0003PayeeEventMessage() != null) {
                    p.removeAllEventMessages(); // like deleting old errors or warnings, and we might add some back if needed
                    transactionschanged = true;
                }
            }
        }

        // The usage check runs only for Lodge, so Validate and Update skip it. A null result or a
        // null result code goes ahead as if OK. Warning codes add a batch event item and continue.
        // Error codes and any unknown code throw before the STS request is made.
        if (action != null && action.equals("Lodge")) {
            ZalrotroResult zalrotroResult = doUsageCheck(profile.getFullName(), zalrotroFASKey, tan, agentABN, abn, null, service, actionCode, record_count, businessLicenseIdentifier, batchPaymentDate);
            String resultCode = null;
            if (zalrotroResult != null) {
                resultCode = zalrotroResult.getResultCode();
            }
            if (resultCode != null) {
                if (resultCode.equals("OK")) {
                    // all OK
                } else if (resultCode.equals("WARNVERSION")) {
                    // warn, purely informational
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("WARNLICENSE")) {
                    // warn, proceed anyway
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("WARNING")) {
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("ERRORLICENSE")) {
                    // license error, don't continue
                    throw new Exception("License error, " + zalrotroResult.getResultDescription());
                } else if (resultCode.equals("ERRORVERSION")) {
                    // version error, don't continue
                    throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.downloads.example to download the latest version.");
                } else if (resultCode.equals("ERROR")) {
                    // generic error, don't continue
                    throw new Exception("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                } else {
                    // generic error, don't continue
                    throw new Exception("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                }
            }
        }

        // The STS request must succeed first, because its encrypted node is passed into the lodge
        // request.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, log_sts_file_name, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        // The message identifier and lodge timestamp are set on the batch right before the send
        // and persisted by the save in the finally block.
        batch.generateBatchMessageIdentifier();
        String messageId = batch.getBatchMessageIdentifier();

        batch.setBatchLodgeTimestamp();
        String timestamp = batch.getBatchLodgeTimestamp();

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocumentBatchGzip(encryptedDataNode, tan, agentABN, abn, wpn, null, service, actionCode, messageId, timestamp, gattl, zalrotroFile, log_lodge_file_name, credentialId, password);

        if (zalrotroSBRResponse == null) {
            throw new Exception("Error, unable to build and send STP lodge document");
        }
        // The finally block always closes the response and saves the batch, even when no receipt
        // came back and an exception is thrown. The new message identifier, lodge timestamp and
        // event messages are stored either way.
        try {
            zalrotroSBRResponse.parseResponse();
            String receipt = zalrotroSBRResponse.getReceipt();
            if (receipt == null || receipt.isEmpty()) {
                throw new Exception("Error, unable to lodge");
            } else {
                // An original status of authorised becomes authorised_sent. Null, empty, created
                // or amended becomes sent. Only these two statuses keep the background polling and
                // secondsToNextRetrieve active.
                if (originalStatus != null && !originalStatus.isEmpty() && !originalStatus.equals("created") && !originalStatus.equals("amended")) {
                    batch.setBatchStatus("authorised_sent");
                } else {
                    batch.setBatchStatus("sent");
                }
                String atoTimestamp = zalrotroSBRResponse.getTimestamp();
                batch.setBatchATOLodgeTimestamp(atoTimestamp);
                String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
                batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
            }
        } finally {
            zalrotroSBRResponse.close();
            saveBatch(zalrotroTrnXBRL);
        }

        final au.com.zalrotro.trn.ZalrotroTrnXBRL finalZalrotroTrnXBRL = zalrotroTrnXBRL;
        final au.com.zalrotro.trn.ZalrotroTrnXBRL finalTransactions = transactions;
        final boolean finaltransactionschanged = transactionschanged;

        // First wait by posted record count: up to 100 is 1 minute, 101 to 200 is 2 minutes, 201
        // to 1000 is 10 minutes, and over 1000 is 1 hour. 150 records gives 120000 ms.
        int ot_sleep_one = 60000;
        if (record_count > 1000) {
            ot_sleep_one = 3600000; // 1 hour
        } else if (record_count > 200) {
            ot_sleep_one = 600000; // 10 minutes
        } else if (record_count > 100) {
            ot_sleep_one = 120000; // 2 minutes
        }
        final int sleep_one = ot_sleep_one;

        // Stored in epoch seconds, so milliseconds are divided by 1000: 600000 ms adds 600 s.
        // secondsToNextRetrieve reads this value.
        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_one / 1000);

        // wait and then do more request(s) to check for results
        (new Thread(() -> {
            boolean threadtransactionschanged = false;
            try {
                int log_file_name_counter = 1;
                // Sleeps in 5 second steps so that closing the file ends the thread within about 5
                // seconds. The exception this throws is only printed, and it skips the
                // saveTransaction call at the end.
                for (int millis = 0; millis < sleep_one; millis += 5000) {
                    Thread.sleep(5000);
                    if (!zalrotroFile.isOpen()) {
                        throw new Exception("Error, this file is closed");
                    }
                }
                String status = batch.getBatchStatus();
                if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                    int sleep_two = 60000;
                    if (record_count > 1000) {
                        sleep_two = 1800000; // 30 minutes
                    } else if (record_count > 200) {
                        sleep_two = 600000; // 10 minutes
                    } else if (record_count > 100) {
                        sleep_two = 120000; // 2 minutes
                    }

                    // Each pull gets log names with a suffix _1, _2 and so on, so earlier logs are
                    // not overwritten. A null base name stays null.
                    String next_log_sts_file_name = null;
                    String next_log_lodge_file_name = null;
                    String next_unzipped_log_lodge_file_name = null;
                    if (log_sts_file_name != null) {
                        next_log_sts_file_name = log_sts_file_name + "_" + log_file_name_counter;
                    }
                    if (log_lodge_file_name != null) {
                        next_log_lodge_file_name = log_lodge_file_name + "_" + log_file_name_counter;
                    }
                    if (unzipped_log_lodge_file_name != null) {
                        next_unzipped_log_lodge_file_name = unzipped_log_lodge_file_name + "_" + log_file_name_counter;
                    }
                    if (pullMessagesInLodge(finalZalrotroTrnXBRL, finalTransactions, credentialId, password, next_log_sts_file_name, next_log_lodge_file_name, next_unzipped_log_lodge_file_name)) {
                        threadtransactionschanged = true;
                    }
                    status = batch.getBatchStatus();
                    if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                        final int sleep_two_final = sleep_two;
                        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_two / 1000);
                        for (int millis = 0; millis < sleep_two; millis += 5000) {
                            Thread.sleep(5000);
                            if (!zalrotroFile.isOpen()) {
                                throw new Exception("Error, this file is closed");
                            }
                        }

                        status = batch.getBatchStatus();
                        if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                            int sleep_three = 300000;
                            if (record_count > 1000) {
                                sleep_three = 3600000; // 1 hour
                            } else if (record_count > 200) {
                                sleep_three = 1200000; // 20 minutes
                            } else if (record_count > 100) {
                                sleep_three = 600000; // 10 minutes
                            }

                            log_file_name_counter++;
                            if (log_sts_file_name != null) {
                                next_log_sts_file_name = log_sts_file_name + "_" + log_file_name_counter;
                            }
                            if (log_lodge_file_name != null) {
                                next_log_lodge_file_name = log_lodge_file_name + "_" + log_file_name_counter;
                            }
                            if (unzipped_log_lodge_file_name != null) {
                                next_unzipped_log_lodge_file_name = unzipped_log_lodge_file_name + "_" + log_file_name_counter;
                            }

                            if (pullMessagesInLodge(finalZalrotroTrnXBRL, finalTransactions, credentialId, password, next_log_sts_file_name, next_log_lodge_file_name, next_unzipped_log_lodge_file_name)) {
                                threadtransactionschanged = true;
                            }

                            status = batch.getBatchStatus();
                            if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                                final int sleep_three_final = sleep_three;
                                batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_three / 1000);

                                if (!zalrotroFile.isOpen()) {
                                    throw new Exception("Error, this file is closed");
                                }
                                for (int millis = 0; millis < sleep_three; millis += 5000) {
                                    Thread.sleep(5000);
                                    if (!zalrotroFile.isOpen()) {
                                        throw new Exception("Error, this file is closed");
                                    }
                                }

                                status = batch.getBatchStatus();
                                if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                                    int sleep_four = 300000;
                                    if (record_count > 1000) {
                                        sleep_four = 3600000; // 1 hour
                                    } else if (record_count > 200) {
                                        sleep_four = 1200000; // 20 minutes
                                    } else if (record_count > 100) {
                                        sleep_four = 600000; // 10 minutes
                                    }

                                    log_file_name_counter++;
                                    if (log_sts_file_name != null) {
                                        next_log_sts_file_name = log_sts_file_name + "_" + log_file_name_counter;
                                    }
                                    if (log_lodge_file_name != null) {
                                        next_log_lodge_file_name = log_lodge_file_name + "_" + log_file_name_counter;
                                    }
                                    if (unzipped_log_lodge_file_name != null) {
                                        next_unzipped_log_lodge_file_name = unzipped_log_lodge_file_name + "_" + log_file_name_counter;
                                    }
                                    if (pullMessagesInLodge(finalZalrotroTrnXBRL, finalTransactions, credentialId, password, next_log_sts_file_name, next_log_lodge_file_name, next_unzipped_log_lodge_file_name)) {
                                        threadtransactionschanged = true;
                                    }

                                    status = batch.getBatchStatus();
                                    // Up to 30 more pulls. Attempts 0 to 5 wait the record-count
                                    // base of 5, 10 or 20 minutes, or 1 hour. From attempt 6 the
                                    // wait is 30 minutes, except above 1000 records, where it
                                    // stays at 1 hour. With 150 records, attempts 0 to 5 wait 10
                                    // minutes and attempts 6 to 29 wait 30 minutes.
                                    for (int attempts = 0; attempts < 30 && status != null && (status.equals("sent") || status.equals("authorised_sent")); attempts++) {

                                        sleep_four = 300000;
                                        if (attempts > 5) {
                                            sleep_four = 1800000; // 30 minutes
                                        }
                                        if (record_count > 1000) {
                                            sleep_four = 3600000; // 1 hour
                                        } else if (record_count > 200) {
                                            sleep_four = 1200000; // 20 minutes
                                            if (attempts > 5) {
                                                sleep_four = 1800000; // 30 minutes
                                            }
                                        } else if (record_count > 100) {
                                            sleep_four = 600000; // 10 minutes
                                            if (attempts > 5) {
                                                sleep_four = 1800000; // 30 minutes
                                            }
                                        }

                                        final int sleep_four_final = sleep_four;
                                        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_four / 1000);

                                        for (int millis = 0; millis < sleep_four; millis += 5000) {
                                            Thread.sleep(5000);
                                            if (!zalrotroFile.isOpen()) {
                                                throw new Exception("Error, this file is closed");
                                            }
                                        }

                                        status = batch.getBatchStatus();
                                        if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {
                                            log_file_name_counter++;
                                            if (log_sts_file_name != null) {
                                                next_log_sts_file_name = log_sts_file_name + "_" + log_file_name_counter;
                                            }
                                            if (log_lodge_file_name != null) {
                                                next_log_lodge_file_name = log_lodge_file_name + "_" + log_file_name_counter;
                                            }
                                            if (unzipped_log_lodge_file_name != null) {
                                                next_unzipped_log_lodge_file_name = unzipped_log_lodge_file_name + "_" + log_file_name_counter;
                                            }
                                            if (attempts == 29) {
                                                if (pullMessagesInLodge(finalZalrotroTrnXBRL, finalTransactions, credentialId, password, next_log_sts_file_name, next_log_lodge_file_name, next_unzipped_log_lodge_file_name)) {
                                                    threadtransactionschanged = true;
                                                }
                                            } else {
                                                if (pullMessagesInLodge(finalZalrotroTrnXBRL, finalTransactions, credentialId, password, next_log_sts_file_name, next_log_lodge_file_name, next_unzipped_log_lodge_file_name)) {
                                                    threadtransactionschanged = true;
                                                }
                                            }
                                            status = batch.getBatchStatus();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Only the transactions are saved here, and only when a payee's messages were
                // cleared or a pull reported a change. Status changes made to the batch by the
                // pulls are not saved by this block.
                if (threadtransactionschanged || finaltransactionschanged) {
                    saveTransaction(transactions); // only the transactions
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        })).start();
    }

    /**
     * Where the lodge call is not finished yet, gives the number of seconds
     * until the next scheduled retrieve of messages for the batch.
     *
     * @return seconds to next retrieve, or -1 if none is scheduled
     */
    @Override
    public long secondsToNextRetrieve(au.com.zalrotro.trn.ZalrotroTrnXBRL zalrotroTrnXBRL) {
        au.com.zalrotro.trn.Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null) {
            return -1;
        }
        au.com.zalrotro.trn.Transaction transaction = business.getTransaction(0);
        if (transaction == null) {
            return -1;
        }
        au.com.zalrotro.trn.Batch batch = transaction.getBatch();
        if (batch == null) {
            return -1;
        }
        String batchIdentifier = batch.getBatchIdentifier();
        if (batchIdentifier == null || batchIdentifier.isEmpty()) {
            return -1;
        }
        // The map entry remains after polling stops, so this status check is what returns -1 once
        // the batch has left the sent states.
        String batchStatus = batch.getBatchStatus();
        if (batchStatus == null || (!batchStatus.equals("sent") && !batchStatus.equals("authorised_sent"))) {
            return -1;
        }
        Long savedSecs = batchNextRetrieve.get(batchIdentifier);
        if (savedSecs == null) {
            return -1;
        }
        // Can be zero or negative while a pull is overdue or running, so values below zero are not
        // only the -1 that means none.
        return savedSecs - Instant.now().getEpochSecond();
    }

    // No division or job
    // not implemented with locally stored files
    @Override
    public org.w3c.dom.Document getZalrotroTrnXBRLDivisionDocument() throws Exception {
        // All division and job methods below throw unconditionally for locally stored files.
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL getZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public org.w3c.dom.Document getDivisionDocument(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL getDivision(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.Transaction getDivisionTransaction(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedDivisions(Set<String> selectedDivisionIdentifiers) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL saveDivision(au.com.zalrotro.trn.ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public org.w3c.dom.Document getZalrotroTrnXBRLJobDocument() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL getZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public org.w3c.dom.Document getJobDocument(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL getJob(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.Transaction getJobTransaction(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedJobs(Set<String> selectedJobIdentifiers) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL saveJob(au.com.zalrotro.trn.ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    // Leave types
    // not implemented with locally stored files
    @Override
    public org.w3c.dom.Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception {
        // Leave type methods throw unconditionally for locally stored files.
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public au.com.zalrotro.trn.ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }
	
	/**
	 * Leave types are not supported with locally stored files, so every leave-type method always
	 * throws.
	 */
	@Override
	public Document getLeaveTypeDocument(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getLeaveType(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public Transaction getLeaveTypeTransaction(String leaveTypeIdentifier)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public void deleteSelectedLeaveTypes(
			Set<String> selectedLeaveIdentifiers) throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		throw new Exception("Leave types not implemented with locally stored files");
	}

	/**
	 * Calculation rules are not supported with locally stored files, so this always throws.
	 */
	@Override
	public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		throw new Exception("Calculation rules not implemented with locally stored files");
	}

	/**
	 * Returns the cached list, loading it on first use. If no document comes back for the file, an
	 * empty list is created and cached instead.
	 */
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			// Once a list is cached, this method never reads the file again.
			if (zalrotroTrnXBRLSuperContribution != null) return zalrotroTrnXBRLSuperContribution;
			Document cdoc = getDocumentDecrypt("superContribution.xml");
			zalrotroTrnXBRLSuperContribution = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLSuperContribution.initSuperContributionList();
			} else {
				zalrotroTrnXBRLSuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLSuperContribution;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Merges the incoming transactions into the cached list by identifier, writes the whole list
	 * to disk, and returns only the merged transactions.
	 */
	@Override
	public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL)
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContribution();
			if (gx == null) throw new Exception("Error, cannot load superContribution list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load superContribution list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save superContribution no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			// Every incoming transaction is checked and given an identifier before anything is
			// merged. If any transaction has no super contribution, the save is rejected before
			// the cached list changes. Blank identifiers are replaced with UUIDs here, which
			// changes the caller's objects.
			for (Transaction t : acts) {
				SuperContribution a = t.getSuperContribution();
				if (a == null) throw new Exception("Error, cannot save superContribution, transaction with no superContribution");
				String ai = a.getSuperContributionIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToSuperContributionIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getSuperContributionIdentifier();
				// A matching identifier overwrites the existing transaction in place. Otherwise a
				// blank transaction is appended and filled.
				Transaction gxt = gxb.getSuperContributionTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("superContribution.xml", savedoc);
			
			// The result is built by writing the merged transactions into a new document and
			// loading that into a new ZalrotroTrnXBRL. The returned objects are therefore not the
			// cached ones, and they keep the input order.
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Deletes the selected super contributions and everything that refers to them. This includes
	 * their counterparty contributions, the payees named on those counterparty lines, and the
	 * counterparty entries in the transactions file.
	 */
	@Override
	public void deleteSelectedSuperContributions(
			Set<String> selectedSuperContributionIdentitifers)
			throws Exception {
		try {
			transactionsLock.writeLock().lock();
			superContributionLock.writeLock().lock();
			// A null or empty selection returns without loading or writing any file.
			if (selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.size() == 0) return;
			ZalrotroTrnXBRL scTrn = loadZalrotroTrnXBRLSuperContribution();
			if (scTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list");
			Business cb =  scTrn.getBusiness();
			if (cb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list business");
			ZalrotroTrnXBRL scpTrn = loadZalrotroTrnXBRLSuperContributionPayee();
			if (scTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list");
			Business scpb =  scpTrn.getBusiness();
			if (scpb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list business");
			ZalrotroTrnXBRL counterpartySCTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (counterpartySCTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
			Business ccb =  counterpartySCTrn.getBusiness();
			if (ccb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");

			HashSet<String> scs = new HashSet<String>();
			HashSet<String> scpayees = new HashSet<String>();
			HashSet<String> cscis = new HashSet<String>();
			// Null or empty identifiers are skipped. For each kept identifier, every counterparty
			// line with that super contribution identifier adds its counterparty id and payee id
			// to the delete sets, skipping blank ids.
			for (String sci : selectedSuperContributionIdentitifers) {
				if (sci == null || sci.isEmpty()) continue;
				scs.add(sci);
				ArrayList<Transaction> cscstrns = ccb.getTransactionArrayList();
				if (cscstrns == null) continue;
				for (Transaction t : cscstrns) {
					for (int i=0; i<t.getTransactionLineCount(); i++) {
						TransactionLine tl = t.getTransactionLine(i);
						CounterpartySuperContribution csc = tl.getCounterpartySuperContribution();
						if (csc == null) continue;
						String id = csc.getSuperContributionIdentifier();
						if (!sci.equals(id)) continue;
						String ctn = csc.getCounterpartySuperContributionIdentifier();
						if (ctn != null && !ctn.isEmpty()) {
							cscis.add(ctn);
						}
						ctn = csc.getSuperContributionPayeeIdentifier();
						if (ctn != null && !ctn.isEmpty()) {
							scpayees.add(ctn);
						}
					}
				}
			}

			// Files are written in this order: transactions, counterparty contributions, payees,
			// and superContribution.xml last. No step is rolled back, so if a later write fails,
			// the earlier files stay changed.
			if (!cscis.isEmpty()) {
				ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
				if (trns != null) {
					Business b = trns.getBusiness();
					if (b != null) {
						b.deleteCounterpartySuperContribution(cscis);
						Document savedoc = trns.buildDocument(); 
						saveAndEncryptDoc("transactions.xml", savedoc);
					}
				}
			}
			if (!scs.isEmpty()) {
				Business b = counterpartySCTrn.getBusiness();
				if (b != null) {
					b.deleteSuperContributionTransactions(scs);
					Document savedoc = counterpartySCTrn.buildDocument(); 
					saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
				}
			}
			// Payees are removed only when a counterparty line of a deleted contribution names
			// them.
			if (!scpayees.isEmpty()) {
				scpb.deleteSuperContributionPayeeTransactions(scpayees);
				Document savedoc = scpTrn.buildDocument(); 
				saveAndEncryptDoc("superContributionPayee.xml", savedoc);
			}
			if (!scs.isEmpty()) {
				cb.deleteSuperContributionTransactions(scs);
				Document savedoc = scTrn.buildDocument(); 
				saveAndEncryptDoc("superContribution.xml", savedoc);
			}
		} finally {
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}		
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRLSuperContributionPayee != null) return zalrotroTrnXBRLSuperContributionPayee;
			Document cdoc = getDocumentDecrypt("superContributionPayee.xml");
			zalrotroTrnXBRLSuperContributionPayee = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLSuperContributionPayee.initSuperContributionPayeeList();
			} else {
				zalrotroTrnXBRLSuperContributionPayee.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLSuperContributionPayee;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveSuperContributionPayee(
			ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContributionPayee();
			if (gx == null) throw new Exception("Error, cannot load superContributionPayee list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load superContributionPayee list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save superContributionPayee no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			for (Transaction t : acts) {
				SuperContributionPayee a = t.getSuperContributionPayee();
				if (a == null) throw new Exception("Error, cannot save superContributionPayee, transaction with no superContributionPayee");
				String ai = a.getSuperContributionPayeeIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToSuperContributionPayeeIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getSuperContributionPayeeIdentifier();
				Transaction gxt = gxb.getSuperContributionPayeeTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("superContributionPayee.xml", savedoc);
			
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution()
			throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRLCounterpartySuperContribution != null) return zalrotroTrnXBRLCounterpartySuperContribution;
			Document cdoc = getDocumentDecrypt("counterpartySuperContribution.xml");
			zalrotroTrnXBRLCounterpartySuperContribution = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLCounterpartySuperContribution.initCounterpartySuperContributionList();
			} else {
				zalrotroTrnXBRLCounterpartySuperContribution.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLCounterpartySuperContribution;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveCounterpartySuperContribution(
			ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			superContributionLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (gx == null) throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
			Business gxb =	gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) throw new Exception("Error, cannot save counterpartySuperContribution no superContribution found");
			ArrayList<Transaction> acts = b.getTransactionArrayList();
			for (Transaction t : acts) {
				CounterpartySuperContribution a = t.getCounterpartySuperContribution();
				if (a == null) throw new Exception("Error, cannot save counterpartySuperContribution, transaction with no counterpartySuperContribution");
				String ai = a.getCounterpartySuperContributionIdentifier();
				if (ai == null || ai.isEmpty()) {
					a.assignUUIDToCounterpartySuperContributionIdentifier();
				}
			}
			ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
			for (Transaction t : acts) {
				String ai = t.getCounterpartySuperContributionIdentifier();
				Transaction gxt = gxb.getCounterpartySuperContributionTransaction(ai);
				if (gxt == null) {
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument(); 
			saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
			
			org.w3c.dom.Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (Transaction t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			superContributionLock.writeLock().unlock();
		}
	}

	/**
	 * Deletes counterparty contributions that all belong to a single super contribution. They are
	 * removed from both the transactions file and the counterparty list.
	 */
	@Override
	public void deleteSelectedCounterpartySuperContributions(
			String superContributionIdentifier,
			Set<String> selectedCounterpartySuperContributionIdentitifers)
			throws Exception {
		try {
			transactionsLock.writeLock().lock();
			superContributionLock.writeLock().lock();
			// A null or empty selection returns with no change. The HashSet collapses duplicate
			// identifiers.
			if (selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0) return;
			String sci = null;
			HashSet<String> cscs = new HashSet<String>();
			for (String csci : selectedCounterpartySuperContributionIdentitifers) {
				cscs.add(csci);
				Transaction t = getCounterpartySuperContributionTransaction(superContributionIdentifier, csci);
				// The super contribution of the first selected item sets the one allowed parent.
				// Any item with a different parent throws before anything is deleted.
				if (sci == null) {
					sci = t.getSuperContributionIdentifier();
				} else if (!sci.equals(t.getSuperContributionIdentifier())) {
					throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
				}
			}
			if (sci == null || sci.isEmpty()) throw new Exception("Error, no super contribution set");
			if (cscs.size() <= 0) throw new Exception("Error, no counterparty super contribution specified to delete");

			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			if (trns != null) {
				Business b = trns.getBusiness();
				if (b != null) {
					b.deleteCounterpartySuperContribution(cscs);
				}
			}			
			ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
			if (csupTrn == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
			Business cb =  csupTrn.getBusiness();
			if (cb == null) throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");

			cb.deleteCounterpartySuperContributionTransaction(cscs);

			// The counterparty list is written before transactions.xml.
			Document csupsavedoc = csupTrn.buildDocument(); 
			saveAndEncryptDoc("counterpartySuperContribution.xml", csupsavedoc);

			Document savedoc = trns.buildDocument(); 
			saveAndEncryptDoc("transactions.xml", savedoc);
		} finally {
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}		
	}

	/**
	 * Returns the counterparty transactions whose super contribution identifier equals the
	 * argument. If the argument is null, nothing matches and the result has an empty business
	 * element.
	 */
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(
			String superContributionIdentifier) throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
		ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
		if (gx != null) {
			for (Transaction t : gx.getTransactionArrayList()) {
				if (t.getSuperContributionIdentifier() != null && t.getSuperContributionIdentifier().equals(superContributionIdentifier)) {
					resulttrns.add(t);
				}
			}
		}
		org.w3c.dom.Document resultdocument = docBuilder.newDocument();
		Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		resultdocument.appendChild(xbrlEl);
		Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for (Transaction t : resulttrns) {
			t.appendToElement(resultdocument, businessEl);
		}
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
		return result;
	}
	
	/**
	 * Builds one super contribution for startDate..endDate, one counterparty contribution per
	 * employee and one payee per fund. Lines that already carry a counterparty contribution
	 * identifier are skipped unless amendall is set. Returns null when nothing new was created,
	 * and throws on a null date, on missing provisions or lines, and on incomplete employee or
	 * fund data.
	 */
	@Override public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception {
	
		try {
			
			// Both write locks are taken inside the try, so the finally releases them even when
			// the date checks below throw.
			transactionsLock.writeLock().lock();
			superContributionLock.writeLock().lock();
			
			if (startDate == null) {
				throw new Exception("Error, start date is null");
			}
			if (endDate == null) {
				throw new Exception("Error, end date is null");
			}
			if (paymentDate == null) {
				throw new Exception("Error, payment date is null");
			}
			
			ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
			Business b = provisionTrnXBRL.getBusiness();
			ArrayList<Transaction> pts = b.getTransactionArrayList();
			// A missing or empty provision list stops the run before any file is read.
			if (pts == null || pts.size()<=0) {
				throw new Exception("Error, there are no provisions (taxes) set up");
			}
			
			// sctaxes holds the union of all categories and selects the lines; the per-category
			// sets only route amounts into totals.
			HashSet<String> sctaxes = new HashSet<String>();
			HashSet<String> taxesSGC = new HashSet<String>();
			HashSet<String> taxesAward = new HashSet<String>();
			HashSet<String> taxesSac = new HashSet<String>();
			HashSet<String> taxesAdd = new HashSet<String>();
			HashSet<String> taxesPers = new HashSet<String>();
			HashSet<String> taxesSpouse = new HashSet<String>();
			HashSet<String> taxesChild = new HashSet<String>();
			HashSet<String> taxesOther = new HashSet<String>();
			
		    ArrayList<String> scclasses = new ArrayList<String>();
			scclasses.add("Superannuation_SGC_Contributions");
			scclasses.add("Superannuation_Award_Contributions");
			scclasses.add("Superannuation_Additional_Employer_Contributions");
			scclasses.add("Superannuation_Voluntary_Employer_Contributions");
			scclasses.add("Superannuation_Employee_Personal_Contribution");
			scclasses.add("Superannuation_Employee_Spouse_Contribution");
			scclasses.add("Superannuation_Employee_Child_Contribution");
			scclasses.add("Superannuation_Employee_Other_Contribution");
			
			// Provisions with a null or unrecognised classification are ignored and contribute to
			// no total.
			for (int i=0;i<pts.size();i++) {
				Transaction pt = pts.get(i);
				if (pt != null) {
					String psc = pt.getProvisionTaxPSClassification();
					if (psc != null) {
						if (psc.equals("Superannuation_SGC_Contributions")) {
							taxesSGC.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());
						
						} else if (psc.equals("Superannuation_Award_Contributions")) {
							
							taxesAward.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());
						
						} else if (psc.equals("Superannuation_Additional_Employer_Contributions")) {
							
							taxesSac.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());

						} else if (psc.equals("Superannuation_Voluntary_Employer_Contributions")) {
							
							taxesAdd.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());

						} else if (psc.equals("Superannuation_Employee_Personal_Contribution")) {
														
							taxesPers.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());
							
						} else if (psc.equals("Superannuation_Employee_Spouse_Contribution")) {
														
							taxesSpouse.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());

						} else if (psc.equals("Superannuation_Employee_Child_Contribution")) {
														
							taxesChild.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());

						} else if (psc.equals("Superannuation_Employee_Other_Contribution")) {
														
							taxesOther.add(pt.getProvisionIdentifier());
							sctaxes.add(pt.getProvisionIdentifier());

						} 
					}
				}
			}
			
			ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;
			
			ZalrotroTrnXBRL trnsXBRL = loadZalrotroTrnXBRLTransaction();
			if (trnsXBRL != null) {
				Business tb = trnsXBRL.getBusiness();
				if (tb != null) {
					transactionTransactionLineArrayList = tb.getCounterpartySuperContributionTransactionLines(startDate, endDate, sctaxes);
				}
			}
			
			// This also fires when the transactions file loads as null or has no business, not
			// only when the range has no matching lines.
			if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.isEmpty()) {
				throw new Exception("Error, there are no Super contributions generated");
				
			}
			
			// Keys carry a "ci_" prefix and values an "sc_" prefix, so the two kinds of identifier
			// cannot collide in one map. When several lines of one counterparty carry identifiers,
			// the last line read wins.
			HashMap<String, String> origToNew = new HashMap<String, String>();
			
			HashMap<String, SuperContributionPayee> newSuperContributionPayees = new HashMap<String, SuperContributionPayee>();
			HashMap<String, CounterpartySuperContribution> newCounterpartySuperContributions = new HashMap<String, CounterpartySuperContribution>();
			
			HashMap<String,LocalDate> startDates = new HashMap<String, LocalDate>();
			HashMap<String,LocalDate> endDates = new HashMap<String, LocalDate>();
			
			HashMap<String, Double> totalSGC = new HashMap<String, Double>();
			HashMap<String, Double> totalAward = new HashMap<String, Double>();
			HashMap<String, Double> totalSac = new HashMap<String, Double>();
			HashMap<String, Double> totalAdd = new HashMap<String, Double>();
			HashMap<String, Double> totalPers = new HashMap<String, Double>();
			HashMap<String, Double> totalSpouse = new HashMap<String, Double>();
			HashMap<String, Double> totalChild = new HashMap<String, Double>();
			HashMap<String, Double> totalOther = new HashMap<String, Double>();
					
			// First pass, over every line whether or not it is regenerated later: map prior
			// identifiers and find each counterparty's payslip span.
			for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
				String ci = ttl.getCounterpartyIdentifier();
				if (ci != null && !ci.isEmpty()) {
					String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
					if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
						origToNew.put("ci_" + ci, "sc_" + cscIdentifier);
					}
					TransactionPaySlipDetail psd = ttl.getTransactionPaySlipDetail();
					if (psd != null) {
						LocalDate paySlipStartDate = psd.getTransactionPaySlipStartDateAsDate();
						if (paySlipStartDate != null) {
							LocalDate lastStartDate = startDates.get(ci);
							// Keeps the earliest start and, below, the latest end. Payslips
							// covering days 1–14 and 15–28 of a month give a span of day 1 to day
							// 28.
							if (lastStartDate == null || lastStartDate.compareTo(paySlipStartDate) > 0) {
								startDates.put(ci, paySlipStartDate);
							}
						}
						LocalDate paySlipEndDate = psd.getTransactionPaySlipEndDateAsDate();
						if (paySlipEndDate != null) {
							LocalDate lastEndDate = endDates.get(ci);
							if (lastEndDate == null || lastEndDate.compareTo(paySlipEndDate) < 0) {
								endDates.put(ci, paySlipEndDate);
							}
						}
					}
				}
			}
			
			boolean dotrnsave = false;
			ZalrotroTrnXBRL superContributionXBRL = null;
			ZalrotroTrnXBRL counterpartySuperContributionXBRL = null;
			ZalrotroTrnXBRL superContributionPayeeXBRL = null;
			SuperContribution sc = null;
			for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
				String ci = ttl.getCounterpartyIdentifier();
				if (ci != null && !ci.isEmpty()) {
					String trnCscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
					// With amendall, lines that already have an identifier still get a fresh
					// counterparty contribution.
					if (trnCscIdentifier == null || trnCscIdentifier.isEmpty() || amendall) {
						// At most one counterparty contribution per counterparty per run, whatever
						// its line count.
						CounterpartySuperContribution csc = newCounterpartySuperContributions.get(ci);
						if (csc == null) {
							// Created lazily, once per run, and shared by every counterparty
							// contribution. Its period is the requested range, not the payslip
							// span.
							if (sc == null) {
								if (superContributionXBRL == null) {
									superContributionXBRL = new ZalrotroTrnXBRL();
									superContributionXBRL.initSuperContributionList();
								}
								Business scb = superContributionXBRL.getBusiness();
								Transaction sct = scb.addBlankTransaction();
								TransactionLine sctl = sct.addBlankTransactionLine();
								sc = sctl.getOrAddSuperContribution();
								sc.assignUUIDToSuperContributionIdentifier();
								sc.setSuperContributionStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
								sc.setSuperContributionEndDate(DateTimeFormatter.ISO_DATE.format(endDate));
								sc.setSuperContributionStatus("created");
								ZoneId zoneIdUTC = ZoneId.of("UTC");
								ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
								// A UTC timestamp written without a zone suffix.
								sc.setSuperContributionDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
							}
							if (counterpartySuperContributionXBRL == null) {
								counterpartySuperContributionXBRL = new ZalrotroTrnXBRL();
								counterpartySuperContributionXBRL.initCounterpartySuperContributionList();
							}
							Transaction csct = counterpartySuperContributionXBRL.addBlankTransaction();
							csc = csct.addBlankTransactionLine().getOrAddCounterpartySuperContribution();
							csc.assignUUIDToCounterpartySuperContributionIdentifier();
													
							// Registered before the checks below. Any of them throwing aborts the
							// run before anything is saved.
							newCounterpartySuperContributions.put(ci,csc);
							
							// follow the chain to the last original counterparty super contribution identifier

							String lastOrig = null;
							if (origToNew != null) {
								String tmp = origToNew.get("ci_" + ci);
								while (tmp != null) {
									lastOrig = tmp;
									tmp = origToNew.get(lastOrig);
								}
							}
							
							if (lastOrig != null && !lastOrig.isEmpty()) {
								// Drops the three-character "sc_" prefix, so "sc_abc" becomes
								// "abc".
								csc.setOriginalCounterpartySuperContributionIdentifier(lastOrig.substring(3));
							}
							
							csc.setSuperContributionIdentifier(sc.getSuperContributionIdentifier());
							
							Transaction ct = this.getCounterpartyTransaction(ci);
							if (ct == null) {
								throw new Exception("Error, counterparty transaction not found for employee " + ci);
							}
							Counterparty c = ct.getCounterparty();
							if (c == null) {
								throw new Exception("Error, counterparty not found for employee " + ci);
							}
							
							CounterpartySuperDetails csd = c.getCounterpartySuperDetails();
							if (csd == null) {
								throw new Exception("Error, counterparty super details not found for employee, " + c.getCounterpartyLegalName());
							}
							
							String payeeCi = csd.getSuperProductCounterparty();
							if (payeeCi == null || payeeCi.isEmpty()) {
								throw new Exception("Error, counterparty super fund counterparty identifier not found for employee, " + c.getCounterpartyLegalName());
							}
							
							// One payee per fund counterparty, shared by all employees of that
							// fund. Its payment date is set only when it is created.
							SuperContributionPayee sfp = newSuperContributionPayees.get(payeeCi);
							if (sfp == null) {
								if (superContributionPayeeXBRL == null) {
									superContributionPayeeXBRL = new ZalrotroTrnXBRL();
									superContributionPayeeXBRL.initSuperContributionPayeeList();
								}
								Transaction superFundC = getCounterpartyTransaction(payeeCi);
								if (superFundC == null) {
									throw new Exception("Error, counterparty super fund counterparty not found for employee, " + c.getCounterpartyLegalName());
								}
								Transaction scpt = superContributionPayeeXBRL.addBlankTransaction();
								sfp = scpt.addBlankTransactionLine().getOrAddSuperContributionPayee();
								sfp.assignUUIDToSuperContributionPayeeIdentifier();
								sfp.setSuperContributionPayeeABN(superFundC.getCounterpartyABN());
								sfp.setSuperContributionPayeeESA(superFundC.getCounterpartySuperProductESA());
								sfp.setSuperContributionPayeeOrganisationName(superFundC.getCounterpartyLegalName());
								sfp.setSuperContributionPayeeUSI(superFundC.getCounterpartySuperProductUSI());
								sfp.setSuperContributionPayeeEmployerIdentifier(superFundC.getCounterpartySuperProductEmployerIdentifier());
								// The fund's payment details as its super fund page saves them; the method is the
								// one that page infers: direct credit when a bank field is filled, else BPAY.
								ArrayList<CounterpartyPaymentInstruction> fundpis = superFundC.getCounterparty().getCounterpartyPaymentInstructionList();
								if (!fundpis.isEmpty()) {
									CounterpartyPaymentInstruction sfppi = fundpis.get(0);
									PaymentInstruction pi = sfp.getOrAddSuperContributionPayeePaymentInstruction();
									pi.setBPayBillerCode(sfppi.getCounterpartyBPayBillerCode());
									pi.setBPayCustomerReferenceNumber(sfppi.getCounterpartyBPayCustomerReferenceNumber());
									pi.setPaymentReference(sfppi.getCounterpartyPaymentReference());
									pi.setBSBNumber(sfppi.getCounterpartyBSBNumber());
									pi.setBankAccountNumber(sfppi.getCounterpartyBankAccountNumber());
									pi.setBankAccountName(sfppi.getCounterpartyBankAccountName());
									if (!StringUtils.isAllEmpty(pi.getBSBNumber(), pi.getBankAccountNumber(), pi.getBankAccountName(), pi.getPaymentReference())) {
										pi.setPaymentMethod("DirectCredit");
									} else if (!StringUtils.isAllEmpty(pi.getBPayBillerCode(), pi.getBPayCustomerReferenceNumber())) {
										pi.setPaymentMethod("BPAY");
									}
								}
								sfp.setSuperContributionPaymentDate(paymentDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
								newSuperContributionPayees.put(payeeCi, sfp);
							}
							if (sfp == null) {
								throw new Exception("Error, unable to create super fund payee for employee, " + c.getCounterpartyLegalName());
							}
							
							csc.setSuperContributionPayeeIdentifier(sfp.getSuperContributionPayeeIdentifier());
							
							SuperContributionMemberDetails md = csc.getOrAddSuperContributionMemberDetails();
							if (md == null) {
								throw new Exception("Error, unable to create super fund member details for employee, " + c.getCounterpartyLegalName());
							}
							
							// Identity and address come from the latest TFN declaration when one
							// exists. Without it, only the contact fields below are filled.
							SBRDocumentTFND0004 tfnd = c.getLatestSBRDocumentTFND0004();
							if (tfnd != null) {
								md.setSuperContributionMemberDOB(tfnd.getPayeeBirthDate());
								md.setSuperContributionMemberTFN(tfnd.getTaxFileNumberId());
								TFND0004PersonNameDetailsCurrent namedet = md.getOrAddSuperContributionMemberNameDetails();
								if (namedet != null) {
									namedet.setFamilyNameT(tfnd.getFamilyNameT());
									namedet.setGivenNameT(tfnd.getGivenNameT());
									namedet.setOtherGivenNameT(tfnd.getOtherGivenNameT());
								}
								TFND0004AddressDetailsBusiness addr = md.getOrAddSuperContributionMemberAddress();
								addr.setLine1T(tfnd.getLine1T());
								addr.setLine2T(tfnd.getLine2T());
								addr.setLocalityNameT(tfnd.getLocalityNameT());
								addr.setPostcodeT(tfnd.getPostcodeT());
								addr.setStateOrTerritoryC(tfnd.getStateOrTerritoryC());
								
								// An empty country leaves whatever the address already holds.
								String tmp = tfnd.getCountryC();
								if (tmp != null && !tmp.isEmpty()) {
									addr.setCountryC(tmp);
								}
							}
							
							md.setSuperContributionMemberEmail(c.getCounterpartyEmailAddress());
							
							String tmp = c.getCounterpartyEndDate();
							if (tmp != null && !tmp.isEmpty()) {
								md.setSuperContributionMemberEmploymentEndDate(tmp);
							}
							
							md.setSuperContributionMemberSexCode("0");
							md.setSuperContributionMemberTelephoneLandline(c.getCounterpartyTelephone());
							md.setSuperContributionMemberTelephoneMobile(c.getCounterpartyMobile());
							md.setSuperContributionMemberIdentifier(c.getCounterpartyMemberNumber());
							
						}
						// Only lines with no identifier get one written back, which is what marks
						// the transactions file for saving. Lines regenerated under amendall keep
						// their old identifier.
						if (trnCscIdentifier == null || trnCscIdentifier.isEmpty()) {
							dotrnsave = true;
							ttl.setCounterpartySuperContributionIdentifier(csc.getCounterpartySuperContributionIdentifier());
						}
					}
					// Amounts are summed for every line of the counterparty in range, including
					// lines not regenerated this run. The categories are tested in this order, and
					// the first set holding the provision wins.
					String pi = ttl.getProvisionIdentifier();
					if (pi != null && !pi.isEmpty()) {
						if (taxesSGC.contains(pi)) {
							totalSGC.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSGC.get(ci)));
						} else if (taxesAward.contains(pi)) {
							totalAward.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalAward.get(ci)));
						} else if (taxesSac.contains(pi)) {
							totalSac.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSac.get(ci)));
						} else if (taxesAdd.contains(pi)) {
							totalAdd.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalAdd.get(ci)));
						} else if (taxesPers.contains(pi)) {
							totalPers.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalPers.get(ci)));
						} else if (taxesSpouse.contains(pi)) {
							totalSpouse.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalSpouse.get(ci)));
						} else if (taxesChild.contains(pi)) {
							totalChild.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalChild.get(ci)));
						} else if (taxesOther.contains(pi)) {
							totalOther.put(ci,addDouble(ttl.getCreditProvisionAmount(),totalOther.get(ci)));
						} 
					}
				}
			}
						
			// now set the values in the member contributions for each counterparty
			
			for (String ci : totalSGC.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalSGC.get(ci);
						if (d != null) {
							mc.setSuperannuationGuaranteeAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalAward.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalAward.get(ci);
						if (d != null) {
							mc.setAwardOrProductivityAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalSac.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalSac.get(ci);
						if (d != null) {
							mc.setSalarySacrificedAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalAdd.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalAdd.get(ci);
						if (d != null) {
							mc.setEmployerVoluntaryAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalPers.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalPers.get(ci);
						if (d != null) {
							mc.setPersonalContributionsAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalSpouse.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalSpouse.get(ci);
						if (d != null) {
							mc.setSpouseContributionsAmount(formatTwoDpNoComma(d));
						}
					}
				}}
			for (String ci : totalChild.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalChild.get(ci);
						if (d != null) {
							mc.setChildContributionsAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			for (String ci : totalOther.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getOrAddSuperContributionMemberContribution();
					if (mc != null) {
						Double d = totalOther.get(ci);
						if (d != null) {
							mc.setOtherThirdPartyContributionsAmount(formatTwoDpNoComma(d));
						}
					}
				}
			}
			// This uses the plain getter, not getOrAdd, so pay period dates are written only when
			// some amount above created the member contribution.
			for (String ci : startDates.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getSuperContributionMemberContribution();
					if (mc != null) {
						LocalDate ld = startDates.get(ci);
						if (ld != null) {
							mc.setPayPeriodStartDate(DateTimeFormatter.ISO_DATE.format(ld));
						}
					}
				}
			}
			for (String ci : endDates.keySet()) {
				CounterpartySuperContribution ct = newCounterpartySuperContributions.get(ci);
				if (ct != null) {
					SuperContributionMemberContribution mc = ct.getSuperContributionMemberContribution();
					if (mc != null) {
						LocalDate ld = endDates.get(ci);
						if (ld != null) {
							mc.setPayPeriodEndDate(DateTimeFormatter.ISO_DATE.format(ld));
						}
					}
				}
			}
			
			// Nothing is written when no counterparty contribution was created. Otherwise the
			// super contribution is saved first, then payees, then counterparty contributions,
			// then the transactions file.
			if (superContributionXBRL != null) {
				
				saveSuperContribution(superContributionXBRL);					
				
				if (superContributionPayeeXBRL != null) {
					saveSuperContributionPayee(superContributionPayeeXBRL);
				}
								
				if (counterpartySuperContributionXBRL != null) {
					saveCounterpartySuperContribution(counterpartySuperContributionXBRL);
				}

				// The transactions file is rewritten only when identifiers were written back onto
				// lines.
				if (dotrnsave) {
					Document savedoc = trnsXBRL.buildDocument();
					saveAndEncryptDoc("transactions.xml", savedoc);
				}
				
			}
			
			return superContributionXBRL;
		} finally {
			// Released in the reverse order of acquisition.
			superContributionLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}
	}

    /**
     * Unwraps the stored super contribution for id, returning null if any level is missing.
     */
    protected CounterpartySuperContribution getCounterpartySuperContributionNotXBRL(String superContributionIdentifier, String id) throws Exception {
        ZalrotroTrnXBRL cscXBRL = getCounterpartySuperContribution(superContributionIdentifier, id);
        if (cscXBRL == null) return null;
        Business b = cscXBRL.getBusiness();
        if (b == null) return null;
        Transaction t = b.getCounterpartySuperContributionTransaction(id);
        if (t == null) return null;
        return t.getCounterpartySuperContribution();
    }

    /**
     * Returns id plus every original identifier reached through the amendment links, or null if id
     * itself cannot be found.
     */
    protected Set getOriginalCounterpartySuperContributionIdenifierSet(String superContributionIdentifier, String id) throws Exception {
        HashSet<String> result = new HashSet<String>();
        CounterpartySuperContribution csc = getCounterpartySuperContributionNotXBRL(superContributionIdentifier, id);
        if (csc == null) {
            return null;
        }
        result.add(id);
        String orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        while (orig != null && !orig.isEmpty()) {
            // Each original is added before it is looked up, so one that cannot be resolved is
            // still in the set and ends the walk.
            result.add(orig);
            csc  = getCounterpartySuperContributionNotXBRL(superContributionIdentifier, orig);
            if (csc == null) break;
            orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        }
        return result;
    }

    @Override
    public Counterparty getCounterpartyForCounterpartySuperContribution(String superContributionIdentifier, String csci) throws Exception
    {
        // Matches on the whole chain, so the counterparty is found even when only an earlier
        // version of the contribution names it.
        Set <String> cscis = getOriginalCounterpartySuperContributionIdenifierSet(superContributionIdentifier, csci);
        if (cscis == null || cscis.isEmpty()) return null;
        ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
        if (trns == null) return null;
        Business b = trns.getBusiness();
        if (b == null) return null;
        Transaction t = b.getFirstTransactionCounterpartySuperContributionIdentifers(cscis);
        if (t == null) return null;
        String ci = t.getCounterpartyIdentifier();
        if (ci == null) return null;
        t = getCounterpartyTransaction(ci);
        if (t == null) return null;
        return t.getCounterparty();
    }

    /**
     * Returns null only when a level is missing. An empty transaction list yields a document with
     * an empty business element.
     */
    protected Document getZalrotroTrnXBRLCounterpartyTPARDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null) return null;

        Document document = docBuilder.newDocument();

        Element xbrl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // createElementNS adds no namespace attribute, so the gx prefix is declared explicitly on
        // the root.
        xbrl.setAttributeNS("http://www.w3.org/2000/xmlns/" ,"xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrl);

        Element bel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrl.appendChild(bel);

        for (Transaction t : ts)
        {
            t.appendToElement(document, bel);
        }

        return document;
    }

    /**
     * Reads the built document into a new ZalrotroTrnXBRL holding every counterparty TPAR
     * transaction.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        Document doc = getZalrotroTrnXBRLCounterpartyTPARDocument();
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Builds a document holding only the one transaction found by counterpartyTPARIdentifier.
     * Empty identifiers give null.
     */
    protected Document getCounterpartyTPARDocument(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (tparIdentifier == null || tparIdentifier.isEmpty()) return null;
        if (counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        Transaction t = b.getCounterpartyTPARTransaction(counterpartyTPARIdentifier);
        if (t == null) return null;

        Document document = docBuilder.newDocument();

        Element xbrl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrl.setAttributeNS("http://www.w3.org/2000/xmlns/" ,"xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrl);

        Element bel = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrl.appendChild(bel);

        t.appendToElement(document, bel);

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (tparIdentifier == null || tparIdentifier.isEmpty()) return null;
        if (counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) return null;
        Document doc = getCounterpartyTPARDocument(tparIdentifier, counterpartyTPARIdentifier);
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Builds one TPAR for the period from lines whose provisions carry TPAR classifications, with
     * a counterparty TPAR per counterparty that needs one. Throws if either date is null, no
     * provisions exist, or no matching lines are found.
     */
    @Override
    public ZalrotroTrnXBRL generateTPAR(boolean amendall, LocalDate startDate, LocalDate endDate) throws Exception {
        try {
            // The write lock spans everything from reading the ledger to saving transactions.xml,
            // so two runs on this object cannot interleave their numbering.
            transactionsLock.writeLock().lock();

            if (startDate == null) {
                throw new Exception("Error, ledger start date is null");
            }
            if (endDate == null) {
                throw new Exception("Error, ledger end date is null");
            }

            ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
            Business b = provisionTrnXBRL.getBusiness();
            ArrayList<Transaction> pts = b.getTransactionArrayList();

            if (pts == null || pts.size() <= 0) {
                throw new Exception("Error, there are no provisions (taxes) set up");
            }

            HashSet<String> tpartaxes = new HashSet<String>();
            HashSet<String> tpargrosstaxes = new HashSet<String>();
            HashSet<String> tpargsttaxes = new HashSet<String>();
            HashSet<String> tpartaxtaxes = new HashSet<String>();
            HashSet<String> tparclasses = new HashSet<String>();
            tparclasses.add("Taxable_Payments_Annual_Report_Gross");
            tparclasses.add("Taxable_Payments_Annual_Report_GST");
            tparclasses.add("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN");

            for (int i = 0; i < pts.size(); i++) {
                Transaction pt = pts.get(i);
                if (pt != null) {
                    if (pt.getProvisionGrossPSClassification() != null && pt.getProvisionGrossPSClassification().equals("Taxable_Payments_Annual_Report_Gross")) {
                        tpargrosstaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    }
                    // GST and no-ABN withholding exclude each other for one provision, but either
                    // can combine with the gross classification. So one provision can sit in two
                    // sets.
                    if (pt.getProvisionTaxPSClassification() != null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_GST")) {
                        tpargsttaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    } else if (pt.getProvisionTaxPSClassification() != null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN")) {
                        tpartaxtaxes.add(pt.getProvisionIdentifier());
                        tpartaxes.add(pt.getProvisionIdentifier());
                    }
                }
            }

            ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;
            ZalrotroTrnXBRL transactionsXBRL = loadZalrotroTrnXBRLTransaction();
            if (transactionsXBRL != null) {
                Business trnb = transactionsXBRL.getBusiness();
                if (trnb != null) {
                    transactionTransactionLineArrayList = trnb.getCounterpartyTPARTransactionLines(startDate, endDate, tpartaxes);
                }
            }

            // From here on transactionsXBRL is non-null, which the final save relies on.
            if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.size() <= 0) {
                throw new Exception("Error, there are no TPARs generated");
            }

            HashMap<String, String> origToNew = new HashMap<String, String>();

            ZalrotroTrnXBRL tparXBRL = getZalrotroTrnXBRLTPAR();
            ArrayList<Transaction> tparTransactions = tparXBRL.getTransactionArrayList();
            if (tparTransactions != null) {
                for (Transaction t : tparTransactions) {
                    CounterpartyTPAR acTpar = t.getCounterpartyTPAR();
                    if (acTpar != null) {
                        String mapTparNumber = acTpar.getCounterpartyTPARNumber();
                        String mapOrigTparNumber = acTpar.getOriginalCounterpartyTPARNumber();
                        if (mapTparNumber != null && !mapTparNumber.isEmpty() && mapOrigTparNumber != null && !mapOrigTparNumber.isEmpty()) {
                            // These keys carry "tpar_" and the counterparty keys below carry
                            // "ci_", so both kinds share one map without clashing. Each entry
                            // points from an amended number to the number that replaced it.
                            origToNew.put("tpar_" + mapOrigTparNumber, "tpar_" + mapTparNumber);
                        }
                    }
                }
            }

            ZalrotroTrnXBRL newCounterpartyTPARXBRL = new ZalrotroTrnXBRL();
            newCounterpartyTPARXBRL.initCounterpartyTPARList();
            Business nctB = newCounterpartyTPARXBRL.getBusiness();

            HashMap<String, Double> totalGross = new HashMap<String, Double>();
            HashMap<String, Double> totalGST = new HashMap<String, Double>();
            HashMap<String, Double> totalTax = new HashMap<String, Double>();

            for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if (ci == null || ci.isEmpty()) continue;
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                if (ctparNumber == null || ctparNumber.isEmpty()) continue;
                // If a counterparty's lines carry different numbers, the last line in list order
                // wins.
                origToNew.put("ci_" + ci, "tpar_" + ctparNumber);
            }

            HashMap<String, HashSet<Transaction>> newCTrns = new HashMap<String, HashSet<Transaction>>();
            HashMap<String, HashSet<TransactionLine>> newCTLs = new HashMap<String, HashSet<TransactionLine>>();
            ZalrotroTrnXBRL newTPARXBRL = null;
            TPAR tpar = null;

            for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if (ci == null || ci.isEmpty()) continue;
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                // Lines that already carry a counterparty TPAR number are reissued only when
                // amendall is set. The grouping below is by the line's previous number. HashMap
                // accepts a null key, so all never-reported lines share one group.
                if (ctparNumber == null || ctparNumber.isEmpty() || amendall) {
                    HashSet<Transaction> thisNewCTrns = newCTrns.get(ctparNumber);
                    if (thisNewCTrns == null) {
                        thisNewCTrns = new HashSet<Transaction>();
                        newCTrns.put(ctparNumber, thisNewCTrns);
                    }
                    thisNewCTrns.add(ttl.getTransaction());
                    HashSet<TransactionLine> thisNewCTLs = newCTLs.get(ctparNumber);
                    if (thisNewCTLs == null) {
                        thisNewCTLs = new HashSet<TransactionLine>();
                        newCTLs.put(ctparNumber, thisNewCTLs);
                    }
                    thisNewCTLs.add(ttl.getTransactionLine());

                    CounterpartyTPAR counterpartyTPAR = null;
                    // There is at most one counterparty TPAR per counterparty identifier per run.
                    // Later lines for the same counterparty reuse it.
                    Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                    if (ctparT != null) {
                        counterpartyTPAR = ctparT.getCounterpartyTPAR();
                    }
                    if (counterpartyTPAR == null) {
                        // A single TPAR is created lazily, on the first counterparty that needs a
                        // record, and is shared by every counterparty in this run.
                        if (tpar == null) {
                            newTPARXBRL = new ZalrotroTrnXBRL();
                            newTPARXBRL.initTPARList();
                            Business newTPARB = newTPARXBRL.getBusiness();
                            TransactionLine tl = newTPARB.addBlankTransaction().addBlankTransactionLine();
                            tpar = tl.getOrAddTPAR();
                            tpar.assignUUIDToTPARNumber();
                            tpar.setTPARStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                            tpar.setTPAREndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                            tpar.setTPARStatus("created");
                            ZoneId zoneIdUTC = ZoneId.of("UTC");
                            ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                            // The time is taken in UTC, but ISO_LOCAL_DATE_TIME writes no offset,
                            // so readers must treat it as UTC.
                            tpar.setTPARDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                            // The financial year is the end date's calendar year: an end date in
                            // year Y gives "Y".
                            tpar.setReportTargetFinancialYear("" + endDate.getYear());
                        }
                        Transaction newT = nctB.addBlankTransaction();
                        newT.setCounterpartyIdentifier(ci);
                        counterpartyTPAR = newT.addBlankTransactionLine().getOrAddCounterpartyTPAR();
                        counterpartyTPAR.assignUUIDToCounterpartyTPARNumber();
                        {
                            // follow the amendment chain to the latest counterparty TPAR number
                            String lastOrig = null;
                            if (origToNew != null) {
                                String tmp = origToNew.get("ci_" + ci);
                                // Follows "ci_" to this counterparty's last TPAR number, then each
                                // "tpar_" entry to the number that amended it, ending at the
                                // latest one. The loop stops only at a number with no recorded
                                // amendment.
                                while (tmp != null) {
                                    lastOrig = tmp;
                                    tmp = origToNew.get(lastOrig);
                                }
                            }
                            if (lastOrig != null && !lastOrig.isEmpty()) {
                                // strip the "tpar_" prefix
                                counterpartyTPAR.setOriginalCounterpartyTPARNumber(lastOrig.substring(5));
                                counterpartyTPAR.setPayeeReportAmendmentIndicator("true");
                            } else {
                                counterpartyTPAR.setPayeeReportAmendmentIndicator("false");
                            }
                        }
                        // This is provisional. After saving, it is overwritten with the number the
                        // saved TPAR carries.
                        counterpartyTPAR.setTPARNumber(tpar.getTPARNumber());

                        Transaction ct = getCounterpartyTransaction(ci);
                        if (ct != null) {
                            Counterparty c = ct.getCounterparty();
                            if (c != null) {
                                counterpartyTPAR.setPayeeIdentifiersAustralianBusinessNumberIdentifier(c.getCounterpartyABN());
                                PEE0003PersonNameDetailsCurrent pn = c.getPersonNameDetailsCurrent();
                                if (pn != null) {
                                    counterpartyTPAR.setFamilyNameT(pn.getFamilyNameT());
                                    counterpartyTPAR.setGivenNameT(pn.getGivenNameT());
                                    counterpartyTPAR.setOtherGivenNameT(pn.getOtherGivenNameT());
                                }
                                counterpartyTPAR.setPayeeLegalOrganisationName(c.getCounterpartyLegalName());
                                counterpartyTPAR.setPayeeTradingOrganisationName(c.getCounterpartyTradingName());
                                Address addr = c.getCounterpartyAddress();
                                if (addr != null) {
                                    counterpartyTPAR.setAddressLine1T(addr.getAddressLine1());
                                    counterpartyTPAR.setAddressLine2T(addr.getAddressLine2());
                                    counterpartyTPAR.setAddressLocalityNameT(addr.getAddressLocality());
                                    counterpartyTPAR.setAddressStateOrTerritoryC(addr.getAddressState());
                                    counterpartyTPAR.setAddressPostcodeT(addr.getAddressPostcode());
                                    counterpartyTPAR.setAddressCountryC(addr.getAddressCountry());
                                }
                                {
                                    String email = c.getCounterpartyEmailAddress();
                                    if (email != null && !email.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactElectronicMailAddressT(email);
                                    }
                                }
                                {
                                    String phone = c.getCounterpartyTelephone();
                                    if (phone != null && !phone.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactTelephoneMinimalN(phone);
                                    }
                                }
                                {
                                    String contact = c.getCounterpartyContactName();
                                    if (contact != null && !contact.isEmpty()) {
                                        counterpartyTPAR.setPayeeElectronicContactContactName(contact);
                                    }
                                }
                            }
                        }
                        counterpartyTPAR.setPayeePaymentType("P");
                        counterpartyTPAR.setPayeeStatementByASupplier("false");
                    }
                    // Stamps the counterparty TPAR number on the in-memory line. newCTrns and
                    // newCTLs keep the transactions and lines to restamp before transactions.xml
                    // is saved.
                    ttl.setCounterpartyTPARNumber(counterpartyTPAR.getCounterpartyTPARNumber());
                }

                // Totals run for every line with a counterparty, including lines skipped above. An
                // amended report therefore carries the full period total, not just the newly
                // numbered lines. Lines without a provision identifier add nothing.
                String pi = ttl.getProvisionIdentifier();
                if (pi == null || pi.isEmpty()) continue;
                if (tpargrosstaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitAmount(), totalGross.get(ci));
                    if (tot != null) totalGross.put(ci, tot);
                }
                if (tpargsttaxes.contains(pi)) {
                    // GST comes from the debit provision amount and withholding from the credit
                    // provision amount, while gross uses the line's debit amount.
                    Double tot = addDouble(ttl.getDebitProvisionAmount(), totalGST.get(ci));
                    if (tot != null) totalGST.put(ci, tot);
                } else if (tpartaxtaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getCreditProvisionAmount(), totalTax.get(ci));
                    if (tot != null) totalTax.put(ci, tot);
                }
            }

            // Totals are written only for counterparties that got a new counterparty TPAR in this
            // run. Totals for counterparties whose lines were all reported already are dropped.
            for (String ci : totalGross.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalGross.get(ci);
                    if (d != null && ct != null) {
                        // intValue truncates toward zero, so 1234.99 becomes "1234" and -5.7
                        // becomes "-5".
                        ct.setPayeeIncomeBusinessPaymentGrossAmount("" + d.intValue());
                    }
                }
            }

            for (String ci : totalGST.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalGST.get(ci);
                    if (d != null && ct != null) {
                        ct.setPayeeGoodsAndServicesTaxLiabilityAmount("" + d.intValue());
                    }
                }
            }

            for (String ci : totalTax.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if (ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if (ct != null) {
                    Double d = totalTax.get(ci);
                    if (d != null && ct != null) {
                        ct.setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount("" + d.intValue());
                    }
                }
            }

            // If no new counterparty TPAR was needed, nothing is saved and null is returned.
            if (tpar != null) {
                boolean changedTransactions = false;
                // Order matters here. The TPAR is saved first and its number is read back from the
                // save result. That number is copied to every counterparty TPAR before they are
                // saved, and only then are the transactions restamped and written.
                ZalrotroTrnXBRL tmpX = saveTPAR(newTPARXBRL);
                if (tmpX == null) {
                    throw new Exception("Error, unable to save generated TPAR.");
                }
                String tparNumber = tpar.getTPARNumber();
                if (tparNumber != null && !tparNumber.isEmpty()) {
                    tpar = tmpX.getTPAR(tpar);
                } else {
                    // If the TPAR had no number before saving, the first TPAR in the save result
                    // is taken as this one.
                    tpar = tmpX.getFirstTPAR();
                    tparNumber = tpar.getTPARNumber();
                }
                if (tpar == null || tparNumber == null || tparNumber.isEmpty()) {
                    throw new Exception("Error, unable to save generated TPAR. Save result does not have a TPAR or TPAR Number.");
                }
                for (Transaction t : nctB.getTransactionArrayList()) {
                    CounterpartyTPAR ct = t.getCounterpartyTPAR();
                    if (ct != null) {
                        ct.setTPARNumber(tparNumber);
                    }
                }
                saveCounterpartyTPAR(newCounterpartyTPARXBRL);

                if (!newCTrns.isEmpty()) {
                    Business business = transactionsXBRL.getBusiness();
                    for (String key : newCTrns.keySet()) {
                        business.setTransactionsCounterpartyTPARNumber(newCTrns.get(key), newCTLs.get(key), key);
                    }
                    Document savedoc = transactionsXBRL.buildDocument();
                    saveAndEncryptDoc("transactions.xml", savedoc);
                }
            }

            return newTPARXBRL;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Loads the list once under the write lock, so two first callers cannot both read the file and
     * build separate objects. When no document comes back, an empty counterparty TPAR list is
     * started instead. It reaches disk only on a save.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLCounterpartyTPAR != null) return zalrotroTrnXBRLCounterpartyTPAR;
            Document cdoc = getDocumentDecrypt("counterpartyTPAR.xml");
            zalrotroTrnXBRLCounterpartyTPAR = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLCounterpartyTPAR.initCounterpartyTPARList();
            } else {
                zalrotroTrnXBRLCounterpartyTPAR.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLCounterpartyTPAR;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Merges the given counterparty TPARs into the stored list by number and rewrites
     * counterpartyTPAR.xml. Returns the stored versions of just those entries, in input order. An
     * empty input still rewrites the file and returns an empty business.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            // This load takes the same write lock again. That works only because
            // ReentrantReadWriteLock lets the thread that holds it re-enter.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (gx == null) {
                throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterpartyTPAR no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every counterparty TPAR without a number a new one
             */
            for (Transaction t : acts) {
                // This pass runs before the stored list is touched, so a transaction without a
                // counterparty TPAR aborts the save with the stored list unchanged. Numbers
                // already given to earlier entries stay on the caller's objects.
                CounterpartyTPAR a = t.getCounterpartyTPAR();
                if (a == null) {
                    throw new Exception("Error, cannot save counterpartyTPAR, transaction with no counterpartyTPAR");
                }
                String ai = a.getCounterpartyTPARNumber();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyTPARNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            // The lookup here matches on the numbers, so every number must have been set by the
            // pass above. An unmatched number gets a blank transaction added to the stored list.
            for (Transaction t : acts) {
                String ai = t.getCounterpartyTPARNumber();
                Transaction gxt = gxb.getCounterpartyTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written to a fresh DOM and read back into the stored
                // one, so the stored entry is filled from XML rather than holding the caller's
                // object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // The file is written only after every entry is merged.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            // generate the result for all of the counterparty TPARs saved
            Document resultdocument = docBuilder.newDocument();
            // The result uses the same gx:zalrotro / gx:business structure the loader reads. The
            // xmlns:gx attribute is set explicitly so the prefix declaration is present in the
            // DOM.
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            // The returned object is rebuilt from this document rather than being the cached list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Deletes counterparty TPARs by identifier from both the transactions file and the
     * counterparty TPAR list. All selected entries must belong to one TPAR.
     */
    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception {
        try {
            // Both locks are held because two files change together.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            /*
             * Nothing selected is an error
             */
            if ( (selectedCounterpartyTPARIdentitifers == null) || (selectedCounterpartyTPARIdentitifers.isEmpty()) ) {
                throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");
            }

            String sci = null;
            /*
             * Determine the TPAR the selected counterparty TPARs belong to
             *
             * All of the selected counterparty TPARs must belong to the same TPAR
             */
            HashSet<String> cscs = new HashSet<>();
            // The first entry's TPAR number sets the one the rest must match. For example, entries
            // with TPAR numbers A, A, B fail on the third, and nothing has been deleted yet.
            for (String csci : selectedCounterpartyTPARIdentitifers) {
                cscs.add(csci);
                Transaction t = getCounterpartyTPARTransaction(tparIdentifier, csci);
                if (sci == null) {
                    sci = t.getTPARNumber();
                } else {
                    if (!sci.equals(t.getTPARNumber())) {
                        throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                    }
                }
            }
            // If the first entry has no TPAR number the others must match it, so this rejects a
            // selection that belongs to no TPAR.
            if ( (sci == null) || (sci.isEmpty()) ) {
                throw new Exception("Error, no super contribution set");
            }
            if ( (cscs.size() <= 0) ) {
                throw new Exception("Error, no counterparty super contribution specified to delete");
            }

            /*
             * Remove the selected counterparty TPARs from the main transaction list
             */
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // The transactions change only in memory here. Their file is written after the
            // counterparty list is saved.
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartyTPAR(cscs);
                }
            }

            ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }

            /*
             * Remove the selected counterparty TPARs from the counterparty TPAR list
             */
            cb.deleteCounterpartyTPARTransaction(cscs);

            /*
             * Now save the counterparty TPARs
             */
            Document csupsavedoc = csupTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", csupsavedoc);

            /*
             * Then save the main transactions again, with the counterparty TPARs removed
             */
            Document savedoc = trns.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Returns the counterparty TPARs whose TPAR number equals tparNumber, as a new object. A null
     * tparNumber matches none, and no match gives an empty business rather than null.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        ArrayList<Transaction> resulttrns = new ArrayList<>();
        if (gx != null) {
            for (Transaction t : gx.getTransactionArrayList()) {
                if ( (t.getTPARNumber() != null) && (t.getTPARNumber().equals(tparNumber)) ) {
                    resulttrns.add(t);
                }
            }
        }

        // generate the result for all of the counterparty TPARs found
        Document resultdocument = docBuilder.newDocument();
        Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
        resultdocument.appendChild(xbrlEl);
        Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (Transaction t : resulttrns) {
            t.appendToElement(resultdocument, businessEl);
        }

        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Loads tpar.xml once. With no document, an empty TPAR list is started.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLTPAR != null) return zalrotroTrnXBRLTPAR;
            Document cdoc = getDocumentDecrypt("tpar.xml");
            zalrotroTrnXBRLTPAR = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLTPAR.initTPARList();
            } else {
                zalrotroTrnXBRLTPAR.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTPAR;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Same merge as saveCounterpartyTPAR, keyed on the TPAR number and writing tpar.xml.
     */
    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTPAR();
            if (gx == null) {
                throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterparty TPAR no TPAR found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every TPAR without a number a new one
             */
            for (Transaction t : acts) {
                // A missing TPAR aborts the save before the stored list changes.
                TPAR a = t.getTPAR();
                if (a == null) {
                    throw new Exception("Error, cannot save counterparty TPAR, transaction with no counterparty TPAR");
                }
                String ai = a.getTPARNumber();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToTPARNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getTPARNumber();
                Transaction gxt = gxb.getTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("tpar.xml", savedoc);

            // generate the result for all of the TPARs saved
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    /**
     * Deletes TPARs and what depends on them: the transactions that use their counterparty TPARs,
     * then the counterparty TPARs, then the TPARs. The dependent files are written before
     * tpar.xml.
     */
    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            /*
             * Nothing selected is an error
             */
            if (selectedTPARIdentitifers == null || selectedTPARIdentitifers.size() == 0) {
                throw new Exception("Error, no TPAR specified to delete");
            }

            ZalrotroTrnXBRL tparTrn = loadZalrotroTrnXBRLTPAR();
            if (tparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business cb = tparTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list business");
            }

            ZalrotroTrnXBRL counterpartyTparTrn = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (counterpartyTparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business ccb = counterpartyTparTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list - business");
            }

            // collect the counterparty TPAR numbers of the payees of the selected TPARs
            HashSet<String> ctpars = new HashSet<>();
            // Counterparty TPAR numbers are gathered only from payees whose TPAR number is
            // selected. Payees with no counterparty number add nothing.
            ArrayList<Transaction> ctparstrns = ccb.getTransactionArrayList();
            if (ctparstrns != null) {
                for (Transaction t : ctparstrns) {
                    for (int i = 0; i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String tn = t.getTPARNumber();
                        if (tn != null) {
                            if (selectedTPARIdentitifers.contains(tn)) {
                                String ctn = t.getCounterpartyTPARNumber();
                                if ((ctn != null) && (!ctn.isEmpty())) {
                                    ctpars.add(ctn);
                                }
                            }
                        }
                    }
                }
            }

            // transactions.xml is read and rewritten only when at least one counterparty TPAR was
            // found.
            if (!ctpars.isEmpty()) {
                ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
                if (trns != null) {
                    Business b = trns.getBusiness();
                    if (b != null) {
                        b.deleteCounterpartyTPAR(ctpars);
                    }
                }
                Document savedoc = trns.buildDocument();
                saveAndEncryptDoc("transactions.xml", savedoc);
            }

            /*
             * Remove the counterparty TPARs of the selected TPARs from the counterparty TPAR list
             */
            ccb.deleteTPARTransactions(selectedTPARIdentitifers);

            /*
             * Now save the counterparty TPARs
             */
            Document savedoc = counterpartyTparTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            /*
             * Remove the selected TPARs from the TPAR list
             */
            cb.deleteTPARTransactions(selectedTPARIdentitifers);

            Document tparsavedoc = tparTrn.buildDocument();
            saveAndEncryptDoc("tpar.xml", tparsavedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {
        try {
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRLImportData != null) return zalrotroTrnXBRLImportData;
            Document cdoc = getDocumentDecrypt("importData.xml");
            zalrotroTrnXBRLImportData = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLImportData.initImportDataList();
            } else {
                zalrotroTrnXBRLImportData.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLImportData;
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    /**
     * Merges by transaction number into importData.xml, as saveCounterpartyTPAR does. Any
     * transaction without a number gets a UUID first, so the lookup can match it.
     */
    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            importDataLock.writeLock().lock();

            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
            if (gx == null) {
                throw new Exception("Error, cannot load import data, cannot save");
            }

            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load import data, cannot save");
            }

            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save import data no import data found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            /*
             * Give every transaction without a number a new one
             */
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                if (tn == null || tn.isEmpty()) {
                    t.assignUUIDToTransactionNumber();
                }
            }

            // now update each one with the specified values createing new ones as necessary
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("importData.xml", savedoc);

            // generate the result for all of the import data saved
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.trnstore.example/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument, businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    /**
     * Unlike the TPAR deletes, an empty or null selection is not an error here. Each identifier is
     * removed separately and the file is written once at the end.
     */
    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        try {
            importDataLock.writeLock().lock();

            /*
             * If there is no import data selected then do nothing
             */
            if ( (selectedImportDataIdentifiers == null) || (selectedImportDataIdentifiers.size() == 0) ) {
                return;
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
            if (accs == null) {
                throw new Exception("Error, cannot delete import data, unable to load the import data list");
            }
            for (String ai : selectedImportDataIdentifiers) {
                accs.deleteImportData(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("importData.xml", cdoc);
        } finally {
            importDataLock.writeLock().unlock();
        }
    }

    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxReturn() throws Exception {
        try {
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRLTaxReturn != null) return zalrotroTrnXBRLTaxReturn;
            Document cdoc = getDocumentDecrypt("taxReturn.xml");
            zalrotroTrnXBRLTaxReturn = new ZalrotroTrnXBRL();
            // With no document a bare business is started, not a list.
            if (cdoc == null) {
                zalrotroTrnXBRLTaxReturn.initBusiness();
            } else {
                zalrotroTrnXBRLTaxReturn.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTaxReturn;
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }

    /**
     * Builds a new document holding only the tax returns. Returns null if the data, its business
     * or its tax return list is missing. An empty list gives an empty business.
     */
    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
        if (gx == null) return null;
        Business b = gx.getBusiness();
        if (b == null) return null;
        ArrayList<TaxReturn> ts = b.getTaxReturnArrayList();
        if (ts == null) return null;

        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.trnstore.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.trnstore.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.trnstore.example/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (TaxReturn t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    /**
     * Same data as the document above, loaded into a new object. Returns null when that document
     * is null.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        Document doc = getZalrotroTrnXBRLTaxReturnDocument();
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

  @Override
  public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
    // Each missing piece yields null, not an exception.
    if (taxReturnNumber == null || taxReturnNumber.isEmpty())
      return null;

    ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
    if (gx == null)
      return null;

    Business b = gx.getBusiness();
    if (b == null)
      return null;
    TaxReturn t = b.getTaxReturnByNumber(taxReturnNumber);
    if (t == null)
      return null;

    Document document = this.docBuilder.newDocument();

    Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    // declare the namespace prefix on the root element
    xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx",
        "http://www.zalrotro.com.au/");
    // attach root element to document.
    document.appendChild(xbrlEl);

    Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    t.appendToElement(document, businessEl);

    return document;

  }

  @Override
  public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {

    if (taxReturnNumber == null || taxReturnNumber.isEmpty())
      return null;

    // The caller gets a new object built from the XML, not the stored instance.
    Document doc = this.getTaxReturnDocument(taxReturnNumber);
    if (doc == null)
      return null;

    ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    gx.loadDocumentElement(doc, doc.getDocumentElement());

    return gx;

  }

  @Override
  public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {

    try {
      taxReturnLock.writeLock().lock();
      if (zalrotroTrnXBRL == null)
        throw new Exception("Error, nothing to save");

      ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
      if (gx == null)
        throw new Exception("Error, cannot load tax return list, cannot save");
      Business gxb = gx.getBusiness();
      if (gxb == null)
        throw new Exception("Error, cannot load tax return list, cannot save");

      Business b = zalrotroTrnXBRL.getBusiness();
      if (b == null)
        throw new Exception("Error, cannot save tax return no tax return found");

      ArrayList<TaxReturn> acts = b.getTaxReturnArrayList();
      int max = gxb.getMaxTaxReturnNumber();
      for (TaxReturn t : acts) {
        // Returns that already have a number keep it.
        String ai = t.getTaxReturnNumber();
        if (ai != null && !ai.isEmpty())
          continue;
        max++;
        t.setTaxReturnNumber("" + max);
      }

      ArrayList<TaxReturn> resulttrns = new ArrayList<>();

      for (TaxReturn t : acts) {
        String ai = t.getTaxReturnNumber();

        // A number not found in the stored list gets a blank entry appended; if it has no number
        // it takes one above the current maximum, e.g. max 7 gives "8".
        TaxReturn gxt = gxb.getTaxReturnByNumber(ai);
        if (gxt == null)
          gxt = gxb.addBlankTaxReturn();

        String trNumber = gxt.getTaxReturnNumber();
        if (trNumber == null || trNumber.isEmpty()) {
          max = gxb.getMaxTaxReturnNumber();
          max++;
          gxt.setTaxReturnNumber("" + max);

        }

        // The incoming return goes through a fresh document so the stored entry is fully
        // overwritten with its contents.
        Document acdoc = docBuilder.newDocument();
        t.appendToElement(acdoc);

        gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());

        resulttrns.add(gxt);
      }

      // The file is written only after every incoming return has merged, so an exception earlier
      // leaves it unchanged.
      Document savedoc = gx.buildDocument();
      saveAndEncryptDoc("taxReturn.xml", savedoc);

      // The result holds only the returns just saved, in the same gx:zalrotro/gx:business shape, so
      // callers see their stored numbers.
      Document resultdocument = docBuilder.newDocument();

      Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");


      // declare the namespace prefix on the root element
      xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx",
          "http://www.zalrotro.com.au/");
      // attach root element to document.
      resultdocument.appendChild(xbrlEl);

      Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
          "gx:business");
      xbrlEl.appendChild(businessEl);

      for (TaxReturn t : resulttrns) {
        t.appendToElement(resultdocument, businessEl);
      }

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
      return result;

    } finally {
      taxReturnLock.writeLock().unlock();
    }

  }

  @Override
  public void deleteTaxReturn(String taxReturnNumber) throws Exception {

    try {
      taxReturnLock.writeLock().lock();

      // A null or empty number does nothing; the finally block still releases the lock.
      if (taxReturnNumber == null || taxReturnNumber.isEmpty())
        return;


      ArrayList<TaxReturn> acts = new ArrayList<TaxReturn>();

      ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
      if (gx == null)
        throw new Exception("Error, cannot delete tax return, unable to load the tax return list");

      Business gxb = gx.getBusiness();
      if (gxb == null)
        throw new Exception("Error, cannot load tax return list, cannot delete");

      gxb.deleteTaxReturn(taxReturnNumber);

      Document cdoc = gx.buildDocument();
      saveAndEncryptDoc("taxReturn.xml", cdoc);

    } finally {
      taxReturnLock.writeLock().unlock();

    }
  }

    /**
     * Links one form object to the response parts meant for it. Each attached form gets one
     * instance for its business event items, registered under its part ID. The base form gets a
     * second instance for the overall event summary. This is an inner class, so every instance
     * keeps a reference to the enclosing API object.
     */
    protected class MessageProcessor {

        ZalrotroElement zalrotroElement;

        public MessageProcessor(ZalrotroElement zalrotroElement) {
            this.zalrotroElement = zalrotroElement;
        }

        /**
         * Subclasses override this to load a response part into their form. The default throws, so
         * a part sent to a processor that cannot store it fails instead of vanishing.
         */
        public void processMessage(Document doc, Element root) throws Exception {
            throw new Exception("Process message override this method");
        }

        /**
         * Only ever called on the overall processor: for usage-check notices, usage-check errors,
         * and the error recorded when the thread fails. Processors that do not override it throw
         * if called.
         */
        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
            throw new Exception("Add business event item override this method");
        }

        /**
         * A null result here counts as not accepted when the outcome is judged after the response
         * has been read.
         */
        public EventItems getEventItems() throws Exception {
            return null;
        }
    }

    /**
     * Returns as soon as the background thread has started and never waits for it. Only the checks
     * made before the thread starts reach the caller as exceptions: a wrong password, a file with
     * no business, no first tax return, or a return with no number. Everything after that is
     * reported only through the saved status and event items.
     */
    @Override
    public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRLParam, String action, String credentialId, String password, String agentLicenseIdentifier, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name, boolean testOnly) throws Exception {

        // Checked first so that a wrong password fails on the caller's thread, before the file is
        // saved or anything is sent. A null password also throws here.
        zalrotroAUSKeyWrapper.testPassword(password.toCharArray());

        // The return is saved before anything is built, so what is lodged matches what is stored.
        // From here on the saved copy is used, not the parameter, and the background thread
        // updates and saves that copy.
        ZalrotroTrnXBRL zalrotroTrnXBRL = saveTaxReturn(zalrotroTrnXBRLParam);

        Business business = zalrotroTrnXBRL.getBusiness();

        if (business == null)
            throw new Exception("Error, cannot load tax return, cannot lodge");

        // Only the first tax return of the business is lodged. Any others are left alone here,
        // though all of them are copied into the returned result.
        TaxReturn taxReturn = business.getTaxReturn(0);
        if (taxReturn == null)
            throw new Exception("Tax return not specified, nothing to lodge");

        // The number is required because it names the STS and lodge log files further down.
        String taxReturnNumber = taxReturn.getTaxReturnNumber();

        if (taxReturnNumber == null)
            throw new Exception("No tax return number, cannot lodge");

        // Any exception in this thread ends in the catch at the bottom, including the deliberate
        // ones. The catch records the message as an ERROR event item when an overall processor
        // exists, sets the status back to "created" and saves the file.
        new Thread(() -> {


            // This stays null until a form able to act as base is attached. While it is null,
            // usage-check notices and the response's overall summary have nowhere to go. The final
            // acceptance check also fails, so the status cannot reach a completed value.
            MessageProcessor overallMessageProcessor = null;

            try {

                // These envelope values are shared by every attachment. Each base form block
                // overwrites them. If more than one base builder returns a document, the values of
                // the last block win, and every document is still attached.
                String service = null;
                String actionCode = null;
                String tan = null;
                String agentABN = null;
                // The IITR blocks never set this, so it stays null for an individual return unless
                // a later block sets it.
                String abn = null;
                String tfn = null;
                // This is the fallback part ID for response parts that carry none, or carry one
                // with no processor. No processor is ever registered under "default". If no base
                // form is attached, such parts are therefore dropped.
                String defaultPartID = "default";

                // Keyed by the part ID given to each attachment. A second put under the same key
                // replaces the earlier processor, so only the last one receives that key's
                // response parts.
                HashMap<String, MessageProcessor> messageProcessors = new HashMap<String, MessageProcessor>();

                // Never reassigned, so every attachment is gzip-wrapped and the plain
                // ZalrotroSBRAttachment branches below are never taken.
                boolean zipattachments = true;
                // Incremented before each attachment is named, so content IDs run Attachment1,
                // Attachment2 and so on in the order forms are added. For example, a base return
                // followed by two RS schedules and one INCDTLS schedule becomes Attachment1 to
                // Attachment4.
                int count = 0;
                // This becomes true once any base form is attached. CGNFT, DIS, IEE and FTER check
                // it: the first of them takes the base role only when nothing earlier did. The
                // forms from RS onward never read or set it.
                boolean hasBase = false;

                ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();

                ZalrotroSBRAttachment gatt;
                Document attachdoc;

                // A null document means the return does not include this form. The same null test
                // guards every base form block below.
                attachdoc = taxReturn.buildIITR0005Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    // The document name, type and part ID go into the attachment's part
                    // properties. The part ID is what response parts use to point back at this
                    // form.
                    gatt.setDocumentName("IITR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("iitr0005");
                    gatt.setFilename("iitr0005");
                    gattl.add(gatt);

                    // The action code's middle number mirrors the form's suffix. For example,
                    // iitr0005 gives "Validate.005.00", or "Submit.005.00" when lodging. CTR0013
                    // gives 013 and FTER0002 gives 002; every block below follows this rule.
                    service = "http://sbr.gov.au/ato/iitr/2018";
                    actionCode = "Validate.005.00";

                    // Only the exact, case-sensitive action "lodge" submits. Any other value, null
                    // included, only validates.
                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.005.00";

                    // These identifiers are read from this form's own fields and go into the usage
                    // check and the lodge envelope. The tfn is also handed to the IDS0010 and
                    // LSSC0002 builders further down.
                    tfn = taxReturn.getIITR0005IdentifiersTaxFileNumberIdentifier();
                    tan = taxReturn.getIITR0005AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getIITR0005AgentIdentifiersAustralianBusinessNumberIdentifier();


                    // Receives the overall event summary of the response, and is the target for
                    // usage-check notices and failure messages. It writes to the overall event
                    // items of the same TaxReturn that the business processor writes to.
                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0005OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            // The form is looked up on every call. If the return no longer holds
                            // this form, the call throws instead of dropping the event item.
                            IITR0005 iitr0005 = ((TaxReturn) zalrotroElement).getIITR0005();
                            if (iitr0005 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0005.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0005OverallEventItems();
                        }
                    };

                    // Receives the event items that the response attaches to this form's own part.
                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0005BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0005 iitr0005 = ((TaxReturn) zalrotroElement).getIITR0005();
                            if (iitr0005 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0005.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0005BusinessEventItems();
                        }
                    };

                    // Registered under the same string as the attachment's part ID, so response
                    // parts carrying that ID come back here.
                    messageProcessors.put("iitr0005", mp);
                    // Makes this form the target for response parts that have no usable part ID.
                    defaultPartID = "iitr0005";
                    hasBase = true;
                }

                // Same pattern as the block above for the next IITR version. If both builders
                // return a document, this block's service, action code, identifiers, overall
                // processor and default part replace the earlier ones.
                attachdoc = taxReturn.buildIITR0006Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IITR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("iitr0006");
                    gatt.setFilename("iitr0006");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/iitr/2019";
                    actionCode = "Validate.006.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.006.00";

                    tfn = taxReturn.getIITR0006IdentifiersTaxFileNumberIdentifier();
                    tan = taxReturn.getIITR0006AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getIITR0006AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0006OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0006 iitr0006 = ((TaxReturn) zalrotroElement).getIITR0006();
                            if (iitr0006 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0006.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0006OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0006BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0006 iitr0006 = ((TaxReturn) zalrotroElement).getIITR0006();
                            if (iitr0006 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0006.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0006BusinessEventItems();
                        }
                    };

                    messageProcessors.put("iitr0006", mp);
                    defaultPartID = "iitr0006";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildIITR0007Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IITR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("iitr0007");
                    gatt.setFilename("iitr0007");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/iitr/2020";
                    actionCode = "Validate.007.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.007.00";

                    tfn = taxReturn.getIITR0007IdentifiersTaxFileNumberIdentifier();
                    tan = taxReturn.getIITR0007AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getIITR0007AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0007OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0007 iitr0007 = ((TaxReturn) zalrotroElement).getIITR0007();
                            if (iitr0007 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0007OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0007BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0007 iitr0007 = ((TaxReturn) zalrotroElement).getIITR0007();
                            if (iitr0007 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0007BusinessEventItems();
                        }
                    };

                    messageProcessors.put("iitr0007", mp);
                    defaultPartID = "iitr0007";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildIITR0008Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IITR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("iitr0008");
                    gatt.setFilename("iitr0008");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/iitr/2021";
                    actionCode = "Validate.008.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.008.00";

                    tfn = taxReturn.getIITR0008IdentifiersTaxFileNumberIdentifier();
                    tan = taxReturn.getIITR0008AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getIITR0008AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0008OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0008 iitr0008 = ((TaxReturn) zalrotroElement).getIITR0008();
                            if (iitr0008 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0008OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0008BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0008 iitr0008 = ((TaxReturn) zalrotroElement).getIITR0008();
                            if (iitr0008 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0008BusinessEventItems();
                        }
                    };

                    messageProcessors.put("iitr0008", mp);
                    defaultPartID = "iitr0008";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildIITR0009Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IITR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("iitr0009");
                    gatt.setFilename("iitr0009");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/iitr/2022";
                    actionCode = "Validate.009.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.009.00";

                    tfn = taxReturn.getIITR0009IdentifiersTaxFileNumberIdentifier();
                    tan = taxReturn.getIITR0009AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getIITR0009AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0009OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0009 iitr0009 = ((TaxReturn) zalrotroElement).getIITR0009();
                            if (iitr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0009OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRIITR0009BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IITR0009 iitr0009 = ((TaxReturn) zalrotroElement).getIITR0009();
                            if (iitr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            iitr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getIITR0009BusinessEventItems();
                        }
                    };

                    messageProcessors.put("iitr0009", mp);
                    defaultPartID = "iitr0009";
                    hasBase = true;
                }
                // The CTR blocks overwrite any IITR values set above. An IITR document and a CTR
                // document together are therefore both attached, but lodged under the CTR service
                // and action code.
                attachdoc = taxReturn.buildCTR0009Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ctr0009");
                    gatt.setFilename("ctr0009");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/ctr/2018";
                    actionCode = "Validate.009.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.009.00";

                    tfn = taxReturn.getCTR0009IdentifiersTaxFileNumberIdentifier();
                    // Unlike the IITR blocks, company return blocks also fill abn from the form.
                    abn = taxReturn.getCTR0009IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getCTR0009AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getCTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0009OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0009 ctr0009 = ((TaxReturn) zalrotroElement).getCTR0009();
                            if (ctr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0009OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0009BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0009 ctr0009 = ((TaxReturn) zalrotroElement).getCTR0009();
                            if (ctr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0009BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ctr0009", mp);
                    defaultPartID = "ctr0009";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildCTR0010Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ctr0010");
                    gatt.setFilename("ctr0010");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/ctr/2019";
                    actionCode = "Validate.010.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.010.00";

                    tfn = taxReturn.getCTR0010IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getCTR0010IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getCTR0010AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getCTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0010OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0010 ctr0010 = ((TaxReturn) zalrotroElement).getCTR0010();
                            if (ctr0010 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0010OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0010BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0010 ctr0010 = ((TaxReturn) zalrotroElement).getCTR0010();
                            if (ctr0010 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0010BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ctr0010", mp);
                    defaultPartID = "ctr0010";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildCTR0011Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ctr0011");
                    gatt.setFilename("ctr0011");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/ctr/2020";
                    actionCode = "Validate.011.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.011.00";

                    tfn = taxReturn.getCTR0011IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getCTR0011IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getCTR0011AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getCTR0011AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0011OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0011 ctr0011 = ((TaxReturn) zalrotroElement).getCTR0011();
                            if (ctr0011 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0011.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0011OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0011BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0011 ctr0011 = ((TaxReturn) zalrotroElement).getCTR0011();
                            if (ctr0011 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0011.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0011BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ctr0011", mp);
                    defaultPartID = "ctr0011";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildCTR0012Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ctr0012");
                    gatt.setFilename("ctr0012");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/ctr/2021";
                    actionCode = "Validate.012.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.012.00";

                    tfn = taxReturn.getCTR0012IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getCTR0012IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getCTR0012AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getCTR0012AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0012OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0012 ctr0012 = ((TaxReturn) zalrotroElement).getCTR0012();
                            if (ctr0012 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0012.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0012OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0012BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0012 ctr0012 = ((TaxReturn) zalrotroElement).getCTR0012();
                            if (ctr0012 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0012.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0012BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ctr0012", mp);
                    defaultPartID = "ctr0012";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildCTR0013Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ctr0013");
                    gatt.setFilename("ctr0013");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/ctr/2022";
                    actionCode = "Validate.013.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.013.00";

                    tfn = taxReturn.getCTR0013IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getCTR0013IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getCTR0013AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getCTR0013AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0013OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0013 ctr0013 = ((TaxReturn) zalrotroElement).getCTR0013();
                            if (ctr0013 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0013.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0013OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCTR0013BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CTR0013 ctr0013 = ((TaxReturn) zalrotroElement).getCTR0013();
                            if (ctr0013 == null)
                                throw new Exception("Error, unable to add event item");

                            ctr0013.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCTR0013BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ctr0013", mp);
                    defaultPartID = "ctr0013";
                    hasBase = true;
                }

                // The PTR blocks likewise override any IITR or CTR envelope values set above,
                // because they run later.
                attachdoc = taxReturn.buildPTR0007Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("PTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ptr0007");
                    gatt.setFilename("ptr0007");
                    gattl.add(gatt);

                    // A null year throws here, and the catch at the bottom records it. Any year
                    // other than the one matched falls back to the older service namespace while
                    // keeping the same action code.
                    String year = taxReturn.getYear();

                    if (year.equals("2019"))
                        service = "http://sbr.gov.au/ato/ptr/2019";
                    else
                        service = "http://sbr.gov.au/ato/ptr/2018";

                    actionCode = "Validate.007.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.007.00";

                    tfn = taxReturn.getPTR0007IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getPTR0007IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getPTR0007AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getPTR0007AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0007OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0007 ptr0007 = ((TaxReturn) zalrotroElement).getPTR0007();
                            if (ptr0007 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0007OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0007BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0007 ptr0007 = ((TaxReturn) zalrotroElement).getPTR0007();
                            if (ptr0007 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0007BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ptr0007", mp);
                    defaultPartID = "ptr0007";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildPTR0008Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("PTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ptr0008");
                    gatt.setFilename("ptr0008");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/ptr/2020";

                    actionCode = "Validate.008.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.008.00";

                    tfn = taxReturn.getPTR0008IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getPTR0008IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getPTR0008AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getPTR0008AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0008OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0008 ptr0008 = ((TaxReturn) zalrotroElement).getPTR0008();
                            if (ptr0008 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0008OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0008BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0008 ptr0008 = ((TaxReturn) zalrotroElement).getPTR0008();
                            if (ptr0008 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0008BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ptr0008", mp);
                    defaultPartID = "ptr0008";
                    hasBase = true;
                }
                attachdoc = taxReturn.buildPTR0009Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("PTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ptr0009");
                    gatt.setFilename("ptr0009");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/ptr/2021";

                    actionCode = "Validate.009.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.009.00";

                    tfn = taxReturn.getPTR0009IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getPTR0009IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getPTR0009AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getPTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0009OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0009 ptr0009 = ((TaxReturn) zalrotroElement).getPTR0009();
                            if (ptr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0009OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0009BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0009 ptr0009 = ((TaxReturn) zalrotroElement).getPTR0009();
                            if (ptr0009 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0009BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ptr0009", mp);
                    defaultPartID = "ptr0009";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildPTR0010Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("PTR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("ptr0010");
                    gatt.setFilename("ptr0010");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/ptr/2022";

                    actionCode = "Validate.010.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.010.00";

                    tfn = taxReturn.getPTR0010IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getPTR0010IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getPTR0010AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getPTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0010OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0010 ptr0010 = ((TaxReturn) zalrotroElement).getPTR0010();
                            if (ptr0010 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0010OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRPTR0010BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            PTR0010 ptr0010 = ((TaxReturn) zalrotroElement).getPTR0010();
                            if (ptr0010 == null)
                                throw new Exception("Error, unable to add event item");

                            ptr0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getPTR0010BusinessEventItems();
                        }
                    };

                    messageProcessors.put("ptr0010", mp);
                    defaultPartID = "ptr0010";
                    hasBase = true;
                }

                // The TRT blocks run after IITR, CTR and PTR, so their envelope values win over
                // all of those.
                attachdoc = taxReturn.buildTRT0007Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("TRT");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("trt0007");
                    gatt.setFilename("trt0007");
                    gattl.add(gatt);

                    String year = taxReturn.getYear();

                    // As with PTR0007, a null year throws and is recorded by the catch at the
                    // bottom. A year other than the matched one uses the older namespace.
                    if (year.equals("2019"))
                        service = "http://sbr.gov.au/ato/trt/2019";
                    else
                        service = "http://sbr.gov.au/ato/trt/2018";

                    actionCode = "Validate.007.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.007.00";

                    tfn = taxReturn.getTRT0007IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getTRT0007IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getTRT0007AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getTRT0007AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0007OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0007 trt0007 = ((TaxReturn) zalrotroElement).getTRT0007();
                            if (trt0007 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0007OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0007BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0007 trt0007 = ((TaxReturn) zalrotroElement).getTRT0007();
                            if (trt0007 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0007.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0007BusinessEventItems();
                        }
                    };

                    messageProcessors.put("trt0007", mp);
                    defaultPartID = "trt0007";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildTRT0008Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("TRT");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("trt0008");
                    gatt.setFilename("trt0008");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/trt/2020";

                    actionCode = "Validate.008.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.008.00";

                    tfn = taxReturn.getTRT0008IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getTRT0008IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getTRT0008AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getTRT0008AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0008OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0008 trt0008 = ((TaxReturn) zalrotroElement).getTRT0008();
                            if (trt0008 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0008OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0008BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0008 trt0008 = ((TaxReturn) zalrotroElement).getTRT0008();
                            if (trt0008 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0008BusinessEventItems();
                        }
                    };

                    messageProcessors.put("trt0008", mp);
                    defaultPartID = "trt0008";
                    hasBase = true;
                }
                attachdoc = taxReturn.buildTRT0009Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("TRT");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("trt0009");
                    gatt.setFilename("trt0009");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/trt/2021";

                    actionCode = "Validate.009.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.009.00";

                    tfn = taxReturn.getTRT0009IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getTRT0009IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getTRT0009AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getTRT0009AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0009OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0009 trt0009 = ((TaxReturn) zalrotroElement).getTRT0009();
                            if (trt0009 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0009OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0009BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0009 trt0009 = ((TaxReturn) zalrotroElement).getTRT0009();
                            if (trt0009 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0009BusinessEventItems();
                        }
                    };

                    messageProcessors.put("trt0009", mp);
                    defaultPartID = "trt0009";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildTRT0010Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("TRT");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("trt0010");
                    gatt.setFilename("trt0010");
                    gattl.add(gatt);

                    taxReturn.getYear();

                    service = "http://sbr.gov.au/ato/trt/2022";

                    actionCode = "Validate.010.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.010.00";

                    tfn = taxReturn.getTRT0010IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getTRT0010IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getTRT0010AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getTRT0010AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0010OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0010 trt0010 = ((TaxReturn) zalrotroElement).getTRT0010();
                            if (trt0010 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0010OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRTRT0010BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            TRT0010 trt0010 = ((TaxReturn) zalrotroElement).getTRT0010();
                            if (trt0010 == null)
                                throw new Exception("Error, unable to add event item");

                            trt0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getTRT0010BusinessEventItems();
                        }
                    };

                    messageProcessors.put("trt0010", mp);
                    defaultPartID = "trt0010";
                    hasBase = true;
                }


                // The SMSF blocks come last among the forms that are always base, so their values
                // win over every earlier base block.
                attachdoc = taxReturn.buildSMSF0008Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("SMSFAR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("smsf0008");
                    gatt.setFilename("smsf0008");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/smsfar/2018";

                    actionCode = "Validate.008.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.008.00";

                    tfn = taxReturn.getSMSF0008IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getSMSF0008IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getSMSF0008AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getSMSF0008AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0008OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0008 smsf0008 = ((TaxReturn) zalrotroElement).getSMSF0008();
                            if (smsf0008 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0008OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0008BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0008 smsf0008 = ((TaxReturn) zalrotroElement).getSMSF0008();
                            if (smsf0008 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0008.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0008BusinessEventItems();
                        }
                    };

                    messageProcessors.put("smsf0008", mp);
                    defaultPartID = "smsf0008";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildSMSF0009Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("SMSFAR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("smsf0009");
                    gatt.setFilename("smsf0009");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/smsfar/2019";

                    actionCode = "Validate.009.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.009.00";

                    tfn = taxReturn.getSMSF0009IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getSMSF0009IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getSMSF0009AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getSMSF0009AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0009OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0009 smsf0009 = ((TaxReturn) zalrotroElement).getSMSF0009();
                            if (smsf0009 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0009OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0009BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0009 smsf0009 = ((TaxReturn) zalrotroElement).getSMSF0009();
                            if (smsf0009 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0009.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);

                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0009BusinessEventItems();
                        }
                    };

                    messageProcessors.put("smsf0009", mp);
                    defaultPartID = "smsf0009";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildSMSF0010Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("SMSFAR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("smsf0010");
                    gatt.setFilename("smsf0010");
                    gattl.add(gatt);

                    service = "http://sbr.gov.au/ato/smsfar/2020";

                    actionCode = "Validate.010.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.010.00";

                    tfn = taxReturn.getSMSF0010IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getSMSF0010IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getSMSF0010AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getSMSF0010AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0010OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0010 smsf0010 = ((TaxReturn) zalrotroElement).getSMSF0010();
                            if (smsf0010 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0010OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0010BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0010 smsf0010 = ((TaxReturn) zalrotroElement).getSMSF0010();
                            if (smsf0010 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0010.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0010BusinessEventItems();
                        }
                    };

                    messageProcessors.put("smsf0010", mp);
                    defaultPartID = "smsf0010";
                    hasBase = true;
                }

                attachdoc = taxReturn.buildSMSF0011Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("SMSFAR");
                    gatt.setDocumentType("BASE");
                    gatt.setPartID("smsf0011");
                    gatt.setFilename("smsf0011");
                    gattl.add(gatt);

                    String year = taxReturn.getYear();

                    // Only the matched year selects the earlier namespace. Any other year goes to
                    // the later one with the same action code. A null year throws and is recorded
                    // by the catch at the bottom.
                    if (year.equals("2021"))
                        service = "http://sbr.gov.au/ato/smsfar/2021";
                    else
                        service = "http://sbr.gov.au/ato/smsfar/2022";

                    actionCode = "Validate.011.00";

                    if (action != null && action.equals("lodge"))
                        actionCode = "Submit.011.00";

                    tfn = taxReturn.getSMSF0011IdentifiersTaxFileNumberIdentifier();
                    abn = taxReturn.getSMSF0011IdentifiersAustralianBusinessNumberIdentifier();
                    tan = taxReturn.getSMSF0011AgentIdentifiersTaxAgentNumberIdentifier();
                    agentABN = taxReturn.getSMSF0011AgentIdentifiersAustralianBusinessNumberIdentifier();


                    overallMessageProcessor = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0011OverallEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0011 smsf0011 = ((TaxReturn) zalrotroElement).getSMSF0011();
                            if (smsf0011 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0011.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0011OverallEventItems();
                        }
                    };

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRSMSF0011BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            SMSF0011 smsf0011 = ((TaxReturn) zalrotroElement).getSMSF0011();
                            if (smsf0011 == null)
                                throw new Exception("Error, unable to add event item");

                            smsf0011.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getSMSF0011BusinessEventItems();
                        }
                    };

                    messageProcessors.put("smsf0011", mp);
                    defaultPartID = "smsf0011";
                    hasBase = true;
                }

                // CGNFT can be either the base or a schedule, depending on whether a base form was
                // attached above.
                attachdoc = taxReturn.buildCGNFT0002Document();
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("CGNFT");
                    // With a base already attached, CGNFT is only a schedule. The envelope,
                    // overall processor and default part stay with that base; only the business
                    // processor below is added.
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/cgnft/2018";
                        actionCode = "Validate.002.00";
                        // As base, CGNFT accepts only lodging. A validate request throws here, and
                        // the catch at the bottom records it and resets the status.
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.002.00";
                        else
                            throw new Exception("Error, CGNFT schedule does no support validate. Lodge only.");

                        tfn = taxReturn.getCGNFT0002IdentifiersTaxFileNumberIdentifier();
                        abn = taxReturn.getCGNFT0002IdentifiersAustralianBusinessNumberIdentifier();
                        tan = taxReturn.getCGNFT0002AgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = taxReturn.getCGNFT0002AgentIdentifiersAustralianBusinessNumberIdentifier();

                        overallMessageProcessor = new MessageProcessor(taxReturn) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                ((TaxReturn) zalrotroElement).loadSBRCGNFT0002OverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                CGNFT0002 cgnft0002 = ((TaxReturn) zalrotroElement).getCGNFT0002();
                                if (cgnft0002 == null)
                                    throw new Exception("Error, unable to add event item");

                                cgnft0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                return ((TaxReturn) zalrotroElement).getCGNFT0002OverallEventItems();
                            }
                        };

                        // Response parts without a usable part ID then go to CGNFT's business
                        // processor.
                        defaultPartID = "cgnft0002";
                    }

                    gatt.setPartID("cgnft0002");
                    gatt.setFilename("cgnft0002");
                    gattl.add(gatt);

                    // Registered in both roles, so CGNFT's own event items are always routed back
                    // to it.
                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRCGNFT0002BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CGNFT0002 cgnft0002 = ((TaxReturn) zalrotroElement).getCGNFT0002();
                            if (cgnft0002 == null)
                                throw new Exception("Error, unable to add event item");

                            cgnft0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getCGNFT0002BusinessEventItems();
                        }
                    };

                    messageProcessors.put("cgnft0002", mp);
                    // Marks a base as present, so DIS, IEE and FTER below attach as schedules.
                    hasBase = true;
                }

                // hasBase is passed to the builder, so the DIS document can differ between its
                // base and schedule roles.
                attachdoc = taxReturn.buildDIS0003Document(hasBase);
                if (attachdoc != null) {
                    count++;
                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(attachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("DIS");
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/dis/2018";
                        actionCode = "Validate.003.00";
                        // Unlike CGNFT, DIS as base can also be validated, because no throw
                        // follows the validate branch.
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.003.00";


                        tfn = taxReturn.getDIS0003IdentifiersTaxFileNumberIdentifier();
                        abn = taxReturn.getDIS0003IdentifiersAustralianBusinessNumberIdentifier();
                        tan = taxReturn.getDIS0003AgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = taxReturn.getDIS0003AgentIdentifiersAustralianBusinessNumberIdentifier();

                        overallMessageProcessor = new MessageProcessor(taxReturn) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                ((TaxReturn) zalrotroElement).loadSBRDIS0003OverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                DIS0003 dis0003 = ((TaxReturn) zalrotroElement).getDIS0003();
                                if (dis0003 == null)
                                    throw new Exception("Error, unable to add event item");

                                dis0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                return ((TaxReturn) zalrotroElement).getDIS0003OverallEventItems();
                            }
                        };

                        // Unmatched response parts now route to DIS as the base form.
                        defaultPartID = "dis0003";
                    }

                    gatt.setPartID("dis0003");
                    gatt.setFilename("dis0003");
                    gattl.add(gatt);

                    MessageProcessor mp = new MessageProcessor(taxReturn) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            ((TaxReturn) zalrotroElement).loadSBRDIS0003BusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            DIS0003 dis0003 = ((TaxReturn) zalrotroElement).getDIS0003();
                            if (dis0003 == null)
                                throw new Exception("Error, unable to add event item");

                            dis0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            return ((TaxReturn) zalrotroElement).getDIS0003BusinessEventItems();
                        }
                    };

                    messageProcessors.put("dis0003", mp);
                    hasBase = true;
                }

                // Each IEE0003 entry becomes its own attachment, with its index in the part ID:
                // entry 0 is "iee0003_0", entry 1 is "iee0003_1". If no base exists before the
                // loop, entry 0 becomes the base. hasBase then turns true at the end of that
                // iteration, so entries 1 onward are schedules.
                for (int index = 0; index < taxReturn.getIEE0003Count(); index++) {
                    count++;
                    IEE0003 iee0003 = taxReturn.getIEE0003(index);

                    // hasBase is read before this entry's own role is settled. Entry 0 is
                    // therefore built as base when nothing earlier was attached.
                    Document ieeattachdoc = iee0003.buildIEE0003Document(taxReturn.getStartDate(), taxReturn.getEndDate(), hasBase);

                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(ieeattachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(ieeattachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IEE");
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/iee/2018";
                        actionCode = "Validate.003.00";
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.003.00";


                        // For IEE the identifiers come from the entry itself, not from the tax
                        // return.
                        tfn = iee0003.getIdentifiersTaxFileNumberIdentifier();
                        abn = iee0003.getIdentifiersAustralianBusinessNumberIdentifier();
                        tan = iee0003.getAgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = iee0003.getAgentIdentifiersAustralianBusinessNumberIdentifier();

                        // Bound to the entry rather than the TaxReturn, so the overall event items
                        // of the response are stored on this IEE entry.
                        overallMessageProcessor = new MessageProcessor(iee0003) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                IEE0003 iee0003 = (IEE0003) zalrotroElement;
                                iee0003.loadSBROverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                IEE0003 iee0003 = (IEE0003) zalrotroElement;
                                if (iee0003 == null)
                                    throw new Exception("Error, unable to add event item");

                                iee0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                IEE0003 iee0003 = (IEE0003) zalrotroElement;
                                return iee0003.getOverallEventItems();
                            }
                        };

                        // The default part ID includes the index, so unmatched response parts go
                        // to this entry's business processor.
                        defaultPartID = "iee0003_" + index;
                    }

                    gatt.setPartID("iee0003_" + index);
                    gatt.setFilename("iee0003_" + index);
                    gattl.add(gatt);

                    MessageProcessor mp = new MessageProcessor(iee0003) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IEE0003 iee0003 = (IEE0003) zalrotroElement;
                            iee0003.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IEE0003 iee0003 = (IEE0003) zalrotroElement;
                            if (iee0003 == null)
                                throw new Exception("Error, unable to add event item");

                            iee0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            IEE0003 iee0003 = (IEE0003) zalrotroElement;
                            return iee0003.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("iee0003_" + index, mp);
                    hasBase = true;
                }

                // Same rules as the IEE0003 loop. If IEE0003 entries exist, hasBase is already
                // true and every IEE0004 entry is a schedule.
                for (int index = 0; index < taxReturn.getIEE0004Count(); index++) {
                    count++;
                    IEE0004 iee0004 = taxReturn.getIEE0004(index);

                    Document ieeattachdoc = iee0004.buildIEE0004Document(taxReturn.getStartDate(), taxReturn.getEndDate(), hasBase);

                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(ieeattachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(ieeattachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("IEE");
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/iee/2021";
                        actionCode = "Validate.004.00";
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.004.00";

                        tfn = iee0004.getIdentifiersTaxFileNumberIdentifier();
                        abn = iee0004.getIdentifiersAustralianBusinessNumberIdentifier();
                        tan = iee0004.getAgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = iee0004.getAgentIdentifiersAustralianBusinessNumberIdentifier();

                        overallMessageProcessor = new MessageProcessor(iee0004) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                IEE0004 iee0004 = (IEE0004) zalrotroElement;
                                iee0004.loadSBROverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                IEE0004 iee0004 = (IEE0004) zalrotroElement;
                                if (iee0004 == null)
                                    throw new Exception("Error, unable to add event item");

                                iee0004.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                IEE0004 iee0004 = (IEE0004) zalrotroElement;
                                return iee0004.getOverallEventItems();
                            }
                        };

                        defaultPartID = "iee0004_" + index;
                    }

                    gatt.setPartID("iee0004_" + index);
                    gatt.setFilename("iee0004_" + index);
                    gattl.add(gatt);

                    MessageProcessor mp = new MessageProcessor(iee0004) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IEE0004 iee0004 = (IEE0004) zalrotroElement;
                            iee0004.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            IEE0004 iee0004 = (IEE0004) zalrotroElement;
                            if (iee0004 == null)
                                throw new Exception("Error, unable to add event item");

                            iee0004.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            IEE0004 iee0004 = (IEE0004) zalrotroElement;
                            return iee0004.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("iee0004_" + index, mp);
                    hasBase = true;
                }

                // Same rules as the IEE loops. FTER becomes base only when no earlier form, CGNFT,
                // DIS or IEE included, was attached.
                for (int index = 0; index < taxReturn.getFTER0002Count(); index++) {
                    count++;
                    FTER0002 fter0002 = taxReturn.getFTER0002(index);

                    Document fterattachdoc = fter0002.buildFTER0002Document(taxReturn.getStartDate(), taxReturn.getEndDate(), hasBase);

                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(fterattachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(fterattachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("FTER");
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/fter/2018";
                        actionCode = "Validate.002.00";
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.002.00";

                        tfn = fter0002.getIdentifiersTaxFileNumberIdentifier();
                        abn = fter0002.getIdentifiersAustralianBusinessNumberIdentifier();
                        tan = fter0002.getAgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = fter0002.getAgentIdentifiersAustralianBusinessNumberIdentifier();

                        overallMessageProcessor = new MessageProcessor(fter0002) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                FTER0002 fter0002 = (FTER0002) zalrotroElement;
                                fter0002.loadSBROverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                FTER0002 fter0002 = (FTER0002) zalrotroElement;
                                if (fter0002 == null)
                                    throw new Exception("Error, unable to add event item");

                                fter0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                FTER0002 fter0002 = (FTER0002) zalrotroElement;
                                return fter0002.getOverallEventItems();
                            }
                        };

                        defaultPartID = "fter0002_" + index;
                    }

                    gatt.setPartID("fter0002_" + index);
                    gatt.setFilename("fter0002_" + index);
                    gattl.add(gatt);

                    MessageProcessor mp = new MessageProcessor(fter0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            FTER0002 fter0002 = (FTER0002) zalrotroElement;
                            fter0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            FTER0002 fter0002 = (FTER0002) zalrotroElement;
                            if (fter0002 == null)
                                throw new Exception("Error, unable to add event item");

                            fter0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            FTER0002 fter0002 = (FTER0002) zalrotroElement;
                            return fter0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("fter0002_" + index, mp);
                    hasBase = true;
                }


                // Same rules as the FTER0002 loop, with its own service and action codes.
                for (int index = 0; index < taxReturn.getFTER0003Count(); index++) {
                    count++;
                    FTER0003 fter0003 = taxReturn.getFTER0003(index);

                    Document fterattachdoc = fter0003.buildFTER0003Document(taxReturn.getStartDate(), taxReturn.getEndDate(), hasBase);

                    gatt = null;
                    if (zipattachments)
                        gatt = new ZalrotroSBRAttachmentGzip(fterattachdoc, "Attachment" + count);
                    else
                        gatt = new ZalrotroSBRAttachment(fterattachdoc, "Attachment" + count, null);

                    gatt.setDocumentName("FTER");
                    if (hasBase) {
                        gatt.setDocumentType("SCHEDULE");
                    } else {
                        gatt.setDocumentType("BASE");

                        service = "http://sbr.gov.au/ato/fter/2021";
                        actionCode = "Validate.003.00";
                        if (action != null && action.equals("lodge"))
                            actionCode = "Submit.003.00";

                        tfn = fter0003.getIdentifiersTaxFileNumberIdentifier();
                        abn = fter0003.getIdentifiersAustralianBusinessNumberIdentifier();
                        tan = fter0003.getAgentIdentifiersTaxAgentNumberIdentifier();
                        agentABN = fter0003.getAgentIdentifiersAustralianBusinessNumberIdentifier();

                        overallMessageProcessor = new MessageProcessor(fter0003) {

                            public void processMessage(Document doc, Element root) throws Exception {
                                FTER0003 fter0003 = (FTER0003) zalrotroElement;
                                fter0003.loadSBROverallEventItemsDocument(doc, root);
                            }

                            public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                                FTER0003 fter0003 = (FTER0003) zalrotroElement;
                                if (fter0003 == null)
                                    throw new Exception("Error, unable to add event item");

                                fter0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                            }

                            public EventItems getEventItems() {
                                FTER0003 fter0003 = (FTER0003) zalrotroElement;
                                return fter0003.getOverallEventItems();
                            }
                        };

                        defaultPartID = "fter0003_" + index;
                    }

                    gatt.setPartID("fter0003_" + index);
                    gatt.setFilename("fter0003_" + index);
                    gattl.add(gatt);

                    MessageProcessor mp = new MessageProcessor(fter0003) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            FTER0003 fter0003 = (FTER0003) zalrotroElement;
                            fter0003.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            FTER0003 fter0003 = (FTER0003) zalrotroElement;
                            if (fter0003 == null)
                                throw new Exception("Error, unable to add event item");

                            fter0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            FTER0003 fter0003 = (FTER0003) zalrotroElement;
                            return fter0003.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("fter0003_" + index, mp);
                    hasBase = true;
                }


                // RS and every form after it are always schedules. They never change the envelope,
                // the overall processor, the default part or hasBase. All but IDS0010 and LSSC0002
                // are built from the return's start and end dates.
                for (int index = 0; index < taxReturn.getRS0002Count(); index++) {
                    count++;
                    RS0002 rs0002 = taxReturn.getRS0002(index);

                    Document rsattachdoc = rs0002.buildRS0002Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rsgatt = null;
                    if (zipattachments)
                        rsgatt = new ZalrotroSBRAttachmentGzip(rsattachdoc, "Attachment" + count);
                    else
                        rsgatt = new ZalrotroSBRAttachment(rsattachdoc, "Attachment" + count, null);

                    rsgatt.setDocumentName("RS");
                    rsgatt.setDocumentType("SCHEDULE");

                    // Indexed like IEE, so two RS schedules become "rs0002_0" and "rs0002_1", each
                    // with its own processor.
                    rsgatt.setPartID("rs0002_" + index);
                    rsgatt.setFilename("rs0002_" + index);
                    gattl.add(rsgatt);

                    MessageProcessor mp = new MessageProcessor(rs0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RS0002 rs0002 = (RS0002) zalrotroElement;
                            rs0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            RS0002 rs0002 = (RS0002) zalrotroElement;
                            if (rs0002 == null)
                                throw new Exception("Error, unable to add event item");

                            rs0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            RS0002 rs0002 = (RS0002) zalrotroElement;
                            return rs0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rs0002_" + index, mp);
                }

                // A single optional schedule: null means absent, and the part ID carries no index.
                DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
                if (ddctns0001 != null) {
                    count++;
                    Document ddctnsattachdoc = ddctns0001.buildDDCTNS0001Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment ddctnsgatt = null;
                    if (zipattachments)
                        ddctnsgatt = new ZalrotroSBRAttachmentGzip(ddctnsattachdoc, "Attachment" + count);
                    else
                        ddctnsgatt = new ZalrotroSBRAttachment(ddctnsattachdoc, "Attachment" + count, null);

                    ddctnsgatt.setDocumentName("DDCTNS");
                    ddctnsgatt.setDocumentType("SCHEDULE");

                    ddctnsgatt.setPartID("ddctns0001");
                    ddctnsgatt.setFilename("ddctns0001");
                    gattl.add(ddctnsgatt);

                    MessageProcessor mp = new MessageProcessor(ddctns0001) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            DDCTNS0001 ddctns0001 = (DDCTNS0001) zalrotroElement;
                            ddctns0001.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            DDCTNS0001 ddctns0001 = (DDCTNS0001) zalrotroElement;
                            if (ddctns0001 == null)
                                throw new Exception("Error, unable to add event item");

                            ddctns0001.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            DDCTNS0001 ddctns0001 = (DDCTNS0001) zalrotroElement;
                            return ddctns0001.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ddctns0001", mp);
                }

                // INCDTLS0001, 0002 and 0003 are checked separately, so all present versions are
                // attached side by side under their own part IDs.
                INCDTLS0001 incdtls0001 = taxReturn.getINCDTLS0001();
                if (incdtls0001 != null) {
                    count++;
                    Document incdtlsattachdoc = incdtls0001.buildINCDTLS0001Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment incdtlsgatt = null;
                    if (zipattachments)
                        incdtlsgatt = new ZalrotroSBRAttachmentGzip(incdtlsattachdoc, "Attachment" + count);
                    else
                        incdtlsgatt = new ZalrotroSBRAttachment(incdtlsattachdoc, "Attachment" + count, null);

                    incdtlsgatt.setDocumentName("INCDTLS");
                    incdtlsgatt.setDocumentType("SCHEDULE");

                    incdtlsgatt.setPartID("incdtls0001");
                    incdtlsgatt.setFilename("incdtls0001");
                    gattl.add(incdtlsgatt);

                    MessageProcessor mp = new MessageProcessor(incdtls0001) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            INCDTLS0001 incdtls0001 = (INCDTLS0001) zalrotroElement;
                            incdtls0001.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            INCDTLS0001 incdtls0001 = (INCDTLS0001) zalrotroElement;
                            if (incdtls0001 == null)
                                throw new Exception("Error, unable to add event item");

                            incdtls0001.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            INCDTLS0001 incdtls0001 = (INCDTLS0001) zalrotroElement;
                            return incdtls0001.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("incdtls0001", mp);
                }

                INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
                if (incdtls0002 != null) {
                    count++;
                    Document incdtlsattachdoc = incdtls0002.buildINCDTLS0002Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment incdtlsgatt = null;
                    if (zipattachments)
                        incdtlsgatt = new ZalrotroSBRAttachmentGzip(incdtlsattachdoc, "Attachment" + count);
                    else
                        incdtlsgatt = new ZalrotroSBRAttachment(incdtlsattachdoc, "Attachment" + count, null);

                    incdtlsgatt.setDocumentName("INCDTLS");
                    incdtlsgatt.setDocumentType("SCHEDULE");

                    incdtlsgatt.setPartID("incdtls0002");
                    incdtlsgatt.setFilename("incdtls0002");
                    gattl.add(incdtlsgatt);

                    MessageProcessor mp = new MessageProcessor(incdtls0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            INCDTLS0002 incdtls0002 = (INCDTLS0002) zalrotroElement;
                            incdtls0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            INCDTLS0002 incdtls0002 = (INCDTLS0002) zalrotroElement;
                            if (incdtls0002 == null)
                                throw new Exception("Error, unable to add event item");

                            incdtls0002.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            INCDTLS0002 incdtls0002 = (INCDTLS0002) zalrotroElement;
                            return incdtls0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("incdtls0002", mp);
                }

                INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
                if (incdtls0003 != null) {
                    count++;
                    Document incdtlsattachdoc = incdtls0003.buildINCDTLS0003Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment incdtlsgatt = null;
                    if (zipattachments)
                        incdtlsgatt = new ZalrotroSBRAttachmentGzip(incdtlsattachdoc, "Attachment" + count);
                    else
                        incdtlsgatt = new ZalrotroSBRAttachment(incdtlsattachdoc, "Attachment" + count, null);

                    incdtlsgatt.setDocumentName("INCDTLS");
                    incdtlsgatt.setDocumentType("SCHEDULE");

                    incdtlsgatt.setPartID("incdtls0003");
                    incdtlsgatt.setFilename("incdtls0003");
                    gattl.add(incdtlsgatt);

                    MessageProcessor mp = new MessageProcessor(incdtls0003) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            INCDTLS0003 incdtls0003 = (INCDTLS0003) zalrotroElement;
                            incdtls0003.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            INCDTLS0003 incdtls0003 = (INCDTLS0003) zalrotroElement;
                            if (incdtls0003 == null)
                                throw new Exception("Error, unable to add event item");

                            incdtls0003.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            INCDTLS0003 incdtls0003 = (INCDTLS0003) zalrotroElement;
                            return incdtls0003.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("incdtls0003", mp);
                }


                RNTLPRPTY0001 rntlprpty0001 = taxReturn.getRNTLPRPTY0001();
                if (rntlprpty0001 != null) {
                    count++;
                    Document rntlattachdoc = rntlprpty0001.buildRNTLPRPTY0001Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rntlprtptygatt = null;
                    if (zipattachments)
                        rntlprtptygatt = new ZalrotroSBRAttachmentGzip(rntlattachdoc, "Attachment" + count);
                    else
                        rntlprtptygatt = new ZalrotroSBRAttachment(rntlattachdoc, "Attachment" + count, null);

                    rntlprtptygatt.setDocumentName("RNTLPRPTY");
                    rntlprtptygatt.setDocumentType("SCHEDULE");

                    rntlprtptygatt.setPartID("rntlprpty0001");
                    rntlprtptygatt.setFilename("rntlprpty0001");
                    gattl.add(rntlprtptygatt);

                    MessageProcessor mp = new MessageProcessor(rntlprpty0001) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RNTLPRPTY0001 rntlprpty0001 = (RNTLPRPTY0001) zalrotroElement;
                            rntlprpty0001.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            RNTLPRPTY0001 rntlprpty0001 = (RNTLPRPTY0001) zalrotroElement;
                            if (rntlprpty0001 == null)
                                throw new Exception("Error, unable to add event item");

                            rntlprpty0001.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            RNTLPRPTY0001 rntlprpty0001 = (RNTLPRPTY0001) zalrotroElement;
                            return rntlprpty0001.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rntlprpty0001", mp);
                }

                CGTS0006 cgts0006 = taxReturn.getCGTS0006();
                if (cgts0006 != null) {
                    count++;
                    Document cgtsattachdoc = cgts0006.buildCGTS0006Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment cgtsgatt = null;
                    if (zipattachments)
                        cgtsgatt = new ZalrotroSBRAttachmentGzip(cgtsattachdoc, "Attachment" + count);
                    else
                        cgtsgatt = new ZalrotroSBRAttachment(cgtsattachdoc, "Attachment" + count, null);

                    cgtsgatt.setDocumentName("CGTS");
                    cgtsgatt.setDocumentType("SCHEDULE");

                    cgtsgatt.setPartID("cgts0006");
                    cgtsgatt.setFilename("cgts0006");
                    gattl.add(cgtsgatt);

                    MessageProcessor mp = new MessageProcessor(cgts0006) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            CGTS0006 cgts0006 = (CGTS0006) zalrotroElement;
                            cgts0006.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {

                            CGTS0006 cgts0006 = (CGTS0006) zalrotroElement;
                            if (cgts0006 == null)
                                throw new Exception("Error, unable to add event item");

                            cgts0006.addBusinessEventItem(severityCode, errorCode, shortDescription, detailedDescription);
                        }

                        public EventItems getEventItems() {
                            CGTS0006 cgts0006 = (CGTS0006) zalrotroElement;
                            return cgts0006.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("cgts0006", mp);
                }


                PSS0002 pss0002 = taxReturn.getPSS0002();
                if (pss0002 != null) {
                    count++;
                    Document pssattachdoc = pss0002.buildPSS0002Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment pssgatt = null;
                    if (zipattachments)
                        pssgatt = new ZalrotroSBRAttachmentGzip(pssattachdoc, "Attachment" + count);
                    else
                        pssgatt = new ZalrotroSBRAttachment(pssattachdoc, "Attachment" + count, null);

                    pssgatt.setDocumentName("PSS");
                    pssgatt.setDocumentType("SCHEDULE");

                    pssgatt.setPartID("pss0002");
                    pssgatt.setFilename("pss0002");
                    gattl.add(pssgatt);

                    // This processor and those for the schedules after it do not override
                    // addBusinessEventItem. None of them is ever the overall processor, so that
                    // throwing default is never reached here.
                    MessageProcessor mp = new MessageProcessor(pss0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            PSS0002 pss0002 = (PSS0002) zalrotroElement;
                            pss0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            PSS0002 pss0002 = (PSS0002) zalrotroElement;
                            return pss0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("pss0002", mp);
                }

                for (int index = 0; index < taxReturn.getDIDS0002Count(); index++) {
                    count++;
                    DIDS0002 dids0002 = taxReturn.getDIDS0002(index);

                    Document didsattachdoc = dids0002.buildDIDS0002Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment didsgatt = null;
                    if (zipattachments)
                        didsgatt = new ZalrotroSBRAttachmentGzip(didsattachdoc, "Attachment" + count);
                    else
                        didsgatt = new ZalrotroSBRAttachment(didsattachdoc, "Attachment" + count, null);

                    didsgatt.setDocumentName("DIDS");
                    didsgatt.setDocumentType("SCHEDULE");

                    didsgatt.setPartID("dids0002");
                    didsgatt.setFilename("dids0002");
                    gattl.add(didsgatt);

                    MessageProcessor mp = new MessageProcessor(dids0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            DIDS0002 dids0002 = (DIDS0002) zalrotroElement;
                            dids0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            DIDS0002 dids0002 = (DIDS0002) zalrotroElement;
                            return dids0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("dids0002", mp);
                }

                WRE0003 wre0003 = taxReturn.getWRE0003();
                if (wre0003 != null) {
                    count++;
                    Document wreattachdoc = wre0003.buildWRE0003Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment wregatt = null;
                    if (zipattachments)
                        wregatt = new ZalrotroSBRAttachmentGzip(wreattachdoc, "Attachment" + count);
                    else
                        wregatt = new ZalrotroSBRAttachment(wreattachdoc, "Attachment" + count, null);

                    wregatt.setDocumentName("WRE");
                    wregatt.setDocumentType("SCHEDULE");

                    wregatt.setPartID("wre0003");
                    wregatt.setFilename("wre0003");
                    gattl.add(wregatt);

                    MessageProcessor mp = new MessageProcessor(wre0003) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            WRE0003 wre0003 = (WRE0003) zalrotroElement;
                            wre0003.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            WRE0003 wre0003 = (WRE0003) zalrotroElement;
                            return wre0003.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("wre0003", mp);
                }

                for (int index = 0; index < taxReturn.getNRFI0002Count(); index++) {
                    count++;
                    NRFI0002 nrfi0002 = taxReturn.getNRFI0002(index);

                    Document nrfiattachdoc = nrfi0002.buildNRFI0002Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment nrfigatt = null;
                    if (zipattachments)
                        nrfigatt = new ZalrotroSBRAttachmentGzip(nrfiattachdoc, "Attachment" + count);
                    else
                        nrfigatt = new ZalrotroSBRAttachment(nrfiattachdoc, "Attachment" + count, null);

                    nrfigatt.setDocumentName("NRFI");
                    nrfigatt.setDocumentType("SCHEDULE");

                    nrfigatt.setPartID("nrfi0002_" + index);
                    nrfigatt.setFilename("nrfi0002_" + index);
                    gattl.add(nrfigatt);

                    MessageProcessor mp = new MessageProcessor(nrfi0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            NRFI0002 nrfi0002 = (NRFI0002) zalrotroElement;
                            nrfi0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            NRFI0002 nrfi0002 = (NRFI0002) zalrotroElement;
                            return nrfi0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("nrfi0002_" + index, mp);
                }

                CGLS0006 cgls0006 = taxReturn.getCGLS0006();
                if (cgls0006 != null) {
                    count++;
                    Document cglsattachdoc = cgls0006.buildCGLS0006Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment cglsgatt = null;
                    if (zipattachments)
                        cglsgatt = new ZalrotroSBRAttachmentGzip(cglsattachdoc, "Attachment" + count);
                    else
                        cglsgatt = new ZalrotroSBRAttachment(cglsattachdoc, "Attachment" + count, null);

                    cglsgatt.setDocumentName("CGLS");
                    cglsgatt.setDocumentType("SCHEDULE");

                    cglsgatt.setPartID("cgls0006");
                    cglsgatt.setFilename("cgls0006");
                    gattl.add(cglsgatt);

                    MessageProcessor mp = new MessageProcessor(cgls0006) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            CGLS0006 cgls0006 = (CGLS0006) zalrotroElement;
                            cgls0006.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            CGLS0006 cgls0006 = (CGLS0006) zalrotroElement;
                            return cgls0006.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("cgls0006", mp);
                }

                LS0006 ls0006 = taxReturn.getLS0006();
                if (ls0006 != null) {
                    count++;
                    Document lsattachdoc = ls0006.buildLS0006Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment lsgatt = null;
                    if (zipattachments)
                        lsgatt = new ZalrotroSBRAttachmentGzip(lsattachdoc, "Attachment" + count);
                    else
                        lsgatt = new ZalrotroSBRAttachment(lsattachdoc, "Attachment" + count, null);

                    lsgatt.setDocumentName("LS");
                    lsgatt.setDocumentType("SCHEDULE");

                    lsgatt.setPartID("ls0006");
                    lsgatt.setFilename("ls0006");
                    gattl.add(lsgatt);

                    MessageProcessor mp = new MessageProcessor(ls0006) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            LS0006 ls0006 = (LS0006) zalrotroElement;
                            ls0006.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            LS0006 ls0006 = (LS0006) zalrotroElement;
                            return ls0006.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ls0006", mp);
                }

                // The RDTIS versions, like the IDS versions below, are each attached when present,
                // under their own part ID.
                RDTIS0003 rdtis0003 = taxReturn.getRDTIS0003();
                if (rdtis0003 != null) {
                    count++;
                    Document rdtisattachdoc = rdtis0003.buildRDTIS0003Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rdtisgatt = null;
                    if (zipattachments)
                        rdtisgatt = new ZalrotroSBRAttachmentGzip(rdtisattachdoc, "Attachment" + count);
                    else
                        rdtisgatt = new ZalrotroSBRAttachment(rdtisattachdoc, "Attachment" + count, null);

                    rdtisgatt.setDocumentName("RDTIS");
                    rdtisgatt.setDocumentType("SCHEDULE");

                    rdtisgatt.setPartID("rdtis0003");
                    rdtisgatt.setFilename("rdtis0003");
                    gattl.add(rdtisgatt);

                    MessageProcessor mp = new MessageProcessor(rdtis0003) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RDTIS0003 rdtis0003 = (RDTIS0003) zalrotroElement;
                            rdtis0003.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            RDTIS0003 rdtis0003 = (RDTIS0003) zalrotroElement;
                            return rdtis0003.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rdtis0003", mp);
                }

                RDTIS0004 rdtis0004 = taxReturn.getRDTIS0004();
                if (rdtis0004 != null) {
                    count++;
                    Document rdtisattachdoc = rdtis0004.buildRDTIS0004Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rdtisgatt = null;
                    if (zipattachments)
                        rdtisgatt = new ZalrotroSBRAttachmentGzip(rdtisattachdoc, "Attachment" + count);
                    else
                        rdtisgatt = new ZalrotroSBRAttachment(rdtisattachdoc, "Attachment" + count, null);

                    rdtisgatt.setDocumentName("RDTIS");
                    rdtisgatt.setDocumentType("SCHEDULE");

                    rdtisgatt.setPartID("rdtis0004");
                    rdtisgatt.setFilename("rdtis0004");
                    gattl.add(rdtisgatt);

                    MessageProcessor mp = new MessageProcessor(rdtis0004) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RDTIS0004 rdtis0004 = (RDTIS0004) zalrotroElement;
                            rdtis0004.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            RDTIS0004 rdtis0004 = (RDTIS0004) zalrotroElement;
                            return rdtis0004.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rdtis0004", mp);
                }

                RDTIS0005 rdtis0005 = taxReturn.getRDTIS0005();
                if (rdtis0005 != null) {
                    count++;
                    Document rdtisattachdoc = rdtis0005.buildRDTIS0005Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rdtisgatt = null;
                    if (zipattachments)
                        rdtisgatt = new ZalrotroSBRAttachmentGzip(rdtisattachdoc, "Attachment" + count);
                    else
                        rdtisgatt = new ZalrotroSBRAttachment(rdtisattachdoc, "Attachment" + count, null);

                    rdtisgatt.setDocumentName("RDTIS");
                    rdtisgatt.setDocumentType("SCHEDULE");

                    rdtisgatt.setPartID("rdtis0005");
                    rdtisgatt.setFilename("rdtis0005");
                    gattl.add(rdtisgatt);

                    MessageProcessor mp = new MessageProcessor(rdtis0005) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RDTIS0005 rdtis0005 = (RDTIS0005) zalrotroElement;
                            rdtis0005.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            RDTIS0005 rdtis0005 = (RDTIS0005) zalrotroElement;
                            return rdtis0005.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rdtis0005", mp);
                }

                IDS0006 ids0006 = taxReturn.getIDS0006();
                if (ids0006 != null) {
                    count++;
                    Document idsattachdoc = ids0006.buildIDS0006Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("IDS");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("ids0006");
                    idsgatt.setFilename("ids0006");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(ids0006) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IDS0006 ids0006 = (IDS0006) zalrotroElement;
                            ids0006.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            IDS0006 ids0006 = (IDS0006) zalrotroElement;
                            return ids0006.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ids0006", mp);
                }

                IDS0007 ids0007 = taxReturn.getIDS0007();
                if (ids0007 != null) {
                    count++;
                    Document idsattachdoc = ids0007.buildIDS0007Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("IDS");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("ids0007");
                    idsgatt.setFilename("ids0007");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(ids0007) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IDS0007 ids0007 = (IDS0007) zalrotroElement;
                            ids0007.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            IDS0007 ids0007 = (IDS0007) zalrotroElement;
                            return ids0007.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ids0007", mp);
                }

                IDS0008 ids0008 = taxReturn.getIDS0008();
                if (ids0008 != null) {
                    count++;
                    Document idsattachdoc = ids0008.buildIDS0008Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("IDS");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("ids0008");
                    idsgatt.setFilename("ids0008");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(ids0008) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IDS0008 ids0008 = (IDS0008) zalrotroElement;
                            ids0008.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            IDS0008 ids0008 = (IDS0008) zalrotroElement;
                            return ids0008.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ids0008", mp);
                }

                IDS0009 ids0009 = taxReturn.getIDS0009();
                if (ids0009 != null) {
                    count++;
                    Document idsattachdoc = ids0009.buildIDS0009Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("IDS");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("ids0009");
                    idsgatt.setFilename("ids0009");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(ids0009) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IDS0009 ids0009 = (IDS0009) zalrotroElement;
                            ids0009.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            IDS0009 ids0009 = (IDS0009) zalrotroElement;
                            return ids0009.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ids0009", mp);
                }

                IDS0010 ids0010 = taxReturn.getIDS0010();
                if (ids0010 != null) {
                    count++;
                    // Built from the tfn left by the last base form attached above, not from the
                    // return's dates. If no base form was attached, that tfn is null. Moving this
                    // block above the base blocks would change the TFN it receives.
                    Document idsattachdoc = ids0010.buildIDS0010Document(tfn);

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("IDS");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("ids0010");
                    idsgatt.setFilename("ids0010");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(ids0010) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            IDS0010 ids0010 = (IDS0010) zalrotroElement;
                            ids0010.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            IDS0010 ids0010 = (IDS0010) zalrotroElement;
                            return ids0010.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("ids0010", mp);
                }

                RPTTAXPOS0001 rpttaxpos0001 = taxReturn.getRPTTAXPOS0001();
                if (rpttaxpos0001 != null) {
                    count++;
                    Document rpttaxposattachdoc = rpttaxpos0001.buildRPTTAXPOS0001Document(taxReturn.getStartDate(), taxReturn.getEndDate());

                    ZalrotroSBRAttachment rpttaxposgatt = null;
                    if (zipattachments)
                        rpttaxposgatt = new ZalrotroSBRAttachmentGzip(rpttaxposattachdoc, "Attachment" + count);
                    else
                        rpttaxposgatt = new ZalrotroSBRAttachment(rpttaxposattachdoc, "Attachment" + count, null);

                    rpttaxposgatt.setDocumentName("RPTTAXPOS");
                    rpttaxposgatt.setDocumentType("SCHEDULE");

                    rpttaxposgatt.setPartID("rpttaxpos0001");
                    rpttaxposgatt.setFilename("rpttaxpos0001");
                    gattl.add(rpttaxposgatt);

                    MessageProcessor mp = new MessageProcessor(rpttaxpos0001) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            RPTTAXPOS0001 rpttaxpos0001 = (RPTTAXPOS0001) zalrotroElement;
                            rpttaxpos0001.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            RPTTAXPOS0001 rpttaxpos0001 = (RPTTAXPOS0001) zalrotroElement;
                            return rpttaxpos0001.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("rpttaxpos0001", mp);
                }

                LSSC0002 lssc0002 = taxReturn.getLSSC0002();
                if (lssc0002 != null) {
                    count++;
                    // Like IDS0010, built from the tfn of the last base form above, which is null
                    // when no base form was attached.
                    Document idsattachdoc = lssc0002.buildLSSC0002Document(tfn);

                    ZalrotroSBRAttachment idsgatt = null;
                    if (zipattachments)
                        idsgatt = new ZalrotroSBRAttachmentGzip(idsattachdoc, "Attachment" + count);
                    else
                        idsgatt = new ZalrotroSBRAttachment(idsattachdoc, "Attachment" + count, null);

                    idsgatt.setDocumentName("LSSCRRYBCK");
                    idsgatt.setDocumentType("SCHEDULE");

                    idsgatt.setPartID("lssc0002");
                    idsgatt.setFilename("lssc0002");
                    gattl.add(idsgatt);

                    MessageProcessor mp = new MessageProcessor(lssc0002) {

                        public void processMessage(Document doc, Element root) throws Exception {
                            LSSC0002 lssc0002 = (LSSC0002) zalrotroElement;
                            lssc0002.loadSBRBusinessEventItemsDocument(doc, root);
                        }

                        public EventItems getEventItems() {
                            LSSC0002 lssc0002 = (LSSC0002) zalrotroElement;
                            return lssc0002.getBusinessEventItems();
                        }
                    };

                    messageProcessors.put("lssc0002", mp);
                }

                // A test run prints every attachment to standard output and then throws, so
                // nothing is sent. The catch at the bottom then records "Just a test, no lodge" as
                // an ERROR item, sets the status to "created" and saves. The timestamp and message
                // identifier are not regenerated on a test run.
                if (testOnly) {
                    Document doc;
                    for (ZalrotroSBRAttachment g : gattl) {
                        // Printed in attachment order, which is also the order the lodge request
                        // sends them.
                        doc = g.getAttachedDocument();
                        System.out.println("Test document " + g.getFilename());
                        printDocument(doc, System.out);
                    }
                    throw new Exception("Just a test, no lodge");
                }

                // Set only when actually sending, so each real attempt gets a fresh timestamp and
                // message identifier for the lodge envelope.
                taxReturn.setTaxReturnDateTime();
                String timestamp = taxReturn.getTaxReturnDateTime();
                taxReturn.generateTaxReturnMessageIdentifier();
                String messageId = taxReturn.getTaxReturnMessageIdentifier();

                ZalrotroResult zalrotroResult = null;

                // Checked with the agent and business identifiers, service and action code chosen
                // by the last base block.
                zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, agentLicenseIdentifier, null);
                String resultCode = null;
                if (zalrotroResult != null) {
                    resultCode = zalrotroResult.getResultCode();
                }
                // A missing result, or a result with no code, is treated the same as "OK", and
                // lodging continues.
                if (resultCode == null || resultCode.equals("OK"))
                    ;
                else if (resultCode.equals("WARNVERSION")) {
                    // Warning codes are recorded as "Information" items on the overall event
                    // items, and lodging continues.
                    if (overallMessageProcessor != null) {
                        String error = "Warning: There is a new version available please go to www.product-updates.example to download the latest version.";
                        overallMessageProcessor.addBusinessEventItem("Information", "Information", error, error);
                    }

                } else if (resultCode.equals("WARNLICENSE")) {
                    if (overallMessageProcessor != null) {
                        String error = "Warning: " + zalrotroResult.getResultDescription();
                        overallMessageProcessor.addBusinessEventItem("Information", "Information", error, error);
                    }

                } else if (resultCode.equals("WARNING")) {
                    if (overallMessageProcessor != null) {
                        String error = "Warning: " + zalrotroResult.getResultDescription();
                        overallMessageProcessor.addBusinessEventItem("Information", "Information", error, error);
                    }

                } else if (resultCode.equals("ERRORLICENSE")) {
                    // With an overall processor present, the error codes stop the lodge. The
                    // status returns to "created" and the message is saved before the throw.
                    if (overallMessageProcessor != null) {
                        taxReturn.setTaxReturnStatus("created");
                        String error = "License error, " + zalrotroResult.getResultDescription();
                        overallMessageProcessor.addBusinessEventItem("ERROR", "ERROR", error, error);
                        saveTaxReturn(zalrotroTrnXBRL);
                        throw new Exception(error);
                    }
                } else if (resultCode.equals("ERRORVERSION")) {
                    if (overallMessageProcessor != null) {
                        taxReturn.setTaxReturnStatus("created");
                        String error = "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.product-updates.example to download the latest version.";
                        overallMessageProcessor.addBusinessEventItem("ERROR", "ERROR", error, error);
                        saveTaxReturn(zalrotroTrnXBRL);
                        throw new Exception(error);
                    }
                } else if (resultCode.equals("ERROR")) {
                    if (overallMessageProcessor != null) {
                        taxReturn.setTaxReturnStatus("created");
                        String error = zalrotroResult.getResultDescription();
                        overallMessageProcessor.addBusinessEventItem("ERROR", "ERROR", error, error);
                        saveTaxReturn(zalrotroTrnXBRL);
                        throw new Exception(error);
                    }
                } else {
                    // Any code not listed above is handled the same way as "ERROR".
                    if (overallMessageProcessor != null) {
                        taxReturn.setTaxReturnStatus("created");
                        String error = zalrotroResult.getResultDescription();
                        overallMessageProcessor.addBusinessEventItem("ERROR", "ERROR", error, error);
                        saveTaxReturn(zalrotroTrnXBRL);
                        throw new Exception(error);
                    }
                }

                // A return numbered 42 logs its STS exchange to TaxReturn_42_sts.log.
                String identifier = taxReturn.getTaxReturnNumber();
                String stslogFileName = "TaxReturn_" + identifier + "_sts.log";
                // The STS exchange comes first, because its encrypted data node is what the lodge
                // request is built on.
                Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

                if (encryptedDataNode == null) {
                    throw new Exception("Error, unable to do signed request is your Machine credential valid?");
                }

                // Validation and submission log to different files. A return numbered 42 uses
                // TaxReturn_42_prelodge.log or TaxReturn_42_lodge.log.
                String logFileName = "TaxReturn_" + identifier + "_prelodge.log";
                if (action != null && action.equals("lodge"))
                    logFileName = "TaxReturn_" + identifier + "_lodge.log";

                // All attachments go in one request, in list order, under the service and action
                // code of the last base form. The usage check and the lodge use the same
                // identifiers.
                ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);

                if (zalrotroSBRResponse == null) {
                    throw new Exception("Error, unable to lodge tax return");
                }

                // The finally closes the response even when parsing, routing or saving throws. The
                // exception still reaches the outer catch.
                try {
                    zalrotroSBRResponse.parseResponse();
                    // Reset after parsing, so the loop visits every part from the start.
                    zalrotroSBRResponse.resetPartIterator();
                    while (zalrotroSBRResponse.hasNextPart()) {
                        String href = zalrotroSBRResponse.nextPartHref();
                        // A part without an href cannot be fetched, so it is skipped.
                        if (href == null)
                            continue;

                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        String partID = zalrotroSBRResponse.getPartProperty(href, "PartID");


                        // && binds tighter than ||. So this matches either the summary block href
                        // on its own, or a non-null filename equal to "OverallEventMessage". Such
                        // parts go only to the overall processor and are dropped when there is
                        // none.
                        if (href.equals("cid:AttachmentEventSummaryBlock") || filename != null && filename.equals("OverallEventMessage")) {
                            if (overallMessageProcessor != null) {
                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                overallMessageProcessor.processMessage(doc, doc.getDocumentElement());
                            }
                        } else {
                            // An empty or missing part ID routes the part to the base form.
                            if (partID == null || partID.isEmpty()) {
                                partID = defaultPartID;
                            }

                            // A part ID with no registered processor also falls back to the base
                            // form. If that second lookup finds nothing, the part is ignored.
                            MessageProcessor mp = messageProcessors.get(partID);
                            if (mp == null)
                                mp = messageProcessors.get(defaultPartID);

                            if (mp != null) {
                                Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                mp.processMessage(doc, doc.getDocumentElement());
                            }
                        }

                    }

                    // The return counts as accepted only when the overall event items exist and
                    // their highest severity is "Information" or "Warning". No overall processor,
                    // no items, a null severity or any error severity all leave this false.
                    boolean ok = false;

                    if (overallMessageProcessor != null) {
                        EventItems ei = overallMessageProcessor.getEventItems();
                        if (ei != null) {
                            String maxError = ei.getMaximumSeverityCode();
                            if (maxError != null)
                                if (maxError.equals("Information") || maxError.equals("Warning"))
                                    ok = true;
                        }
                    }

                    // The receipt time and message identifier are stored whether or not the return
                    // was accepted.
                    String ts = zalrotroSBRResponse.getTimestamp();
                    taxReturn.setLodgmentReceiptDatetime(ts);

                    String atoMI = zalrotroSBRResponse.getMessageId();
                    taxReturn.setATOMessageIdentifier(atoMI);

                    // Only an accepted submit reaches "lodge_complete", and only an accepted
                    // validation reaches "prelodge_complete". Every other outcome sets "created".
                    if (ok) {
                        if (action != null && action.equals("lodge"))
                            taxReturn.setTaxReturnStatus("lodge_complete");
                        else
                            taxReturn.setTaxReturnStatus("prelodge_complete");
                    } else {
                        taxReturn.setTaxReturnStatus("created");
                    }

                    // Saved inside the try, so the response is still closed if saving throws.
                    saveTaxReturn(zalrotroTrnXBRL);

                } finally {
                    zalrotroSBRResponse.close();
                }

            } catch (Exception e) {
                // The stack trace goes to standard error. The user sees the failure only through
                // the event item added below.
                e.printStackTrace();

                // Kept in its own try, so a failure while recording the error cannot escape the
                // thread; it is printed and dropped.
                try {
                    // e.getMessage() can be null, in which case null is passed as both
                    // descriptions.
                    if (overallMessageProcessor != null)
                        overallMessageProcessor.addBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                    // Runs for every failure, including one after the response was read. Any
                    // status set above is therefore replaced by "created".
                    taxReturn.setTaxReturnStatus("created");
                    saveTaxReturn(zalrotroTrnXBRL);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }


        }).start();

        // This snapshot is built on the caller's thread right after the lodge thread starts. It
        // does not wait for the lodge outcome. Later status changes made by the background thread
        // show up only in the saved file.
        Document resultdocument = docBuilder.newDocument();

        // The gx prefix is declared with an explicit attribute in the XMLNS namespace, so the
        // declaration is written out when the document is serialised.
        Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);

        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        Business b;

        b = zalrotroTrnXBRL.getBusiness();
        TaxReturn t;

        if (b != null) {
            // Every tax return of the business is copied, not just the first one being lodged.
            for (int i = 0; i < b.getTaxReturnCount(); i++) {
                t = b.getTaxReturn(i);
                t.appendToElement(resultdocument, businessEl);
            }
        }

        // A new object loaded from the DOM built above. It reflects the returns as they stood when
        // they were copied.
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

        return result;
    }

    @Override
    public ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountIdentifier, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        // Every reconciliation query in this class throws rather than returning an empty result,
        // so an empty list is never a sign that nothing matched.
        throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionIdentifier, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers, java.time.LocalDate startDate, java.time.LocalDate endDate) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText, java.time.LocalDate fromDate, java.time.LocalDate toDate, 
        String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception {
       throw new Exception("Error, template document upload not implemented for locally stored business files");
    }

    /**
     * Saves the stream, encrypted, to the file stored at dataSource location
     * @param dataSource
     * @param is
     * @throws Exception
     */
    public void saveFileEncryptStream(String dataSource, InputStream is) throws Exception {
        if (zalrotroFASKey == null)
            throw new Exception("Error, ledger-app key not set cannot encrypt saved data. Set key first.");
        if (zalrotroFile == null)
            throw new Exception("File not yet opened.");
        // The file key is fetched only once per opened file. The user's public key selects this
        // user's entry, which holds the file key encrypted for them, and the ledger-app key then
        // decrypts it. Later saves reuse the key already set on zalrotroFile.
        if (!zalrotroFile.hasKey()) {
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = zalrotroFile.getBase64EncryptedKey(pk);
            // Null means the file holds no key entry for this user's public key, so nothing can be
            // encrypted for them.
            if (base64EncKey == null)
                throw new Exception("Error, you do not have access to this file");
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            zalrotroFile.setKey(key);
        }
        zalrotroFile.saveAndEncryptStream(dataSource,is, null);
    }

    /**
     * Makes a directory at dataSource in the opened file
     * @param dataSource
     */
    public void makeFileDirectory(String dataSource) throws Exception {
        if (zalrotroFASKey == null)
            throw new Exception("Error, ledger-app key not set cannot make directory. Set key first.");
        if (zalrotroFile == null)
            throw new Exception("File not yet opened.");
        zalrotroFile.makeDirectory(dataSource);
    }


    /**
     * Saves a file attached to a message into the message_files directory.
     * Must use the return value when saving a transaction with the file
     * @param file
     * @return the stored file name, to be saved with the message or transaction that used the file.
     * @throws Exception
     */
    @Override
    public String saveBusinessMessageFile(File file) throws Exception {
        // The random UUID prefix keeps two attachments with the same original name from
        // overwriting each other in message_files. For example, "a1b2..._invoice.pdf".
        final UUID uuid = UUID.randomUUID();
        final String auuid = uuid.toString();
        final InputStream is = new FileInputStream(file);
        try {
            if (is == null)
                throw new Exception("Error, unable to open attached file");
            // The directory is made before every save, because the encrypted write goes into a
            // path under it.
            this.makeFileDirectory("message_files");

            String filename = auuid + "_" + file.getName();
            saveFileEncryptStream("message_files/" + filename,is);
            // The name returned is the UUID-prefixed one, not file.getName(). It is the only way
            // to find the stored copy again.
            return filename;
        } finally {
            // The stream is closed even when the directory or encrypted save fails.
            is.close();
        }
    }

    @Override
    public void uploadTemplateSalesInvoice(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateSalesCredit(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateSalesQuote(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateCashReceived(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseInvoice(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseOrder(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplatePurchaseCredit(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateCashPayment(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void uploadTemplateGeneralJournal(File file) throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadTemplateGeneralJournal() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateSalesQuote() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }


    @Override
    public void deleteTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseOrder() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public void deleteTemplateGeneralJournal() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateSalesInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateSalesCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateCashReceived() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateCashPayment() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplateSalesQuote() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    @Override
    public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception {
        throw new Exception("Error, not implemented in local file version");
    }

    /**
     * Returns the shared cached list, not a copy, so changes made to it are seen by every later
     * caller.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLHomeOffice() throws Exception {
        try {
            // A write lock, not a read lock, because the first call fills the cache.
            homeOfficeLock.writeLock().lock();
            // cached after the first load
            if (zalrotroTrnXBRLHomeOffice != null)
                return zalrotroTrnXBRLHomeOffice;
            Document cdoc = getDocumentDecrypt("homeOffice.xml");
            zalrotroTrnXBRLHomeOffice = new ZalrotroTrnXBRL();
            // A missing homeOffice.xml is not an error. It starts an empty list, which is written
            // out on the first save.
            if (cdoc == null) {
                // does not exist
                zalrotroTrnXBRLHomeOffice.initHomeOfficeList();
            } else {
                zalrotroTrnXBRLHomeOffice.loadDocumentElement(cdoc,cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLHomeOffice;
        } finally {
            homeOfficeLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            homeOfficeLock.writeLock().lock();
            // The lock is taken before the null check, so the unlock in finally always has a
            // matching lock.
            if (zalrotroTrnXBRL == null)
                throw new Exception("Error, nothing to save");
            
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
            if (gx == null)
                throw new Exception("Error, cannot load home office list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null)
                throw new Exception("Error, cannot load home office list, cannot save");
            
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null)
                throw new Exception("Error, cannot save home office no homeOffice found");
            ArrayList<Transaction> acts = b.getTransactionArrayList();

            // generate new homeOfficeIdentifiers as necessary.
            for (Transaction t: acts) {
                HomeOffice a = t.getHomeOffice();
                if (a == null)
                    throw new Exception("Error, cannot save home office, transaction with no home office");
                String ai = a.getHomeOfficeIdentifier();
                if ((ai == null) || (ai.isEmpty())) {
                    a.assignUUIDToHomeOfficeIdentifier();
                }
            }

            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            for (Transaction t: acts) {
                String ai = t.getHomeOfficeIdentifier();
                // Matched by identifier. An existing entry is overwritten, and an unknown
                // identifier adds a new blank transaction to the cached list.
                Transaction gxt = gxb.getHomeOfficeTransaction(ai);
                if (gxt == null)
                    gxt = gxb.addBlankTransaction();
                // The incoming transaction is written to a fresh document and read back into gxt,
                // so the cached list never holds the caller's object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // The whole list is rewritten, not only the changed entries. The cache was already
            // changed above, before this save.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("homeOffice.xml", savedoc);

            // build results
            Document resultdocument = docBuilder.newDocument();
            
            Element xbrlEl = resultdocument.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
            // The prefix is declared through the XMLNS namespace, so the gx: prefix is bound when
            // the document is serialized or parsed again.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.ledger-app.example/", "gx:business");
            xbrlEl.appendChild(businessEl);

            for(Transaction t: resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            homeOfficeLock.writeLock().unlock();
        }
    }

    /**
     * Deletes the homeOffices specified from the file
     * @param selectedHomeOfficeTransactions
     * @throws Exception
     */
    @Override
    public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            homeOfficeLock.writeLock().lock();
            // A null or empty set is a no-op and does not touch the file.
            if ((selectedHomeOfficeTransactions == null) || (selectedHomeOfficeTransactions.size() == 0)) 
                return;

            ArrayList<String> ais = new ArrayList<String>();

            // first make sure that none of the homeOffices to be deleted are used.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            // Every identifier is checked for use before any is deleted. If one is in use, nothing
            // is deleted. Null entries are skipped.
            for(String ai: selectedHomeOfficeTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    if (trns.usesHomeOfficeIdentifier(ai)) {
                        // cannot delete, the home office is used
                        throw new Exception("Error, cannot delete homeOffice because it is used in a transaction");
                    }
                }
            }

            // then get the current homeOffice list
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLHomeOffice();
            if (accs == null)
                throw new Exception("Error, cannot delete homeOffices, unable to load the homeOffice list");

            for(String ai: ais) {
                accs.deleteHomeOffice(ai);
            }

            Document cdoc = accs.buildDocument();
            // The cached list was changed in place above, so the rewritten file and the cache
            // match.
            saveAndEncryptDoc("homeOffice.xml", cdoc);
         } finally {
            homeOfficeLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Builds a new document from the cached list. Callers get a serialized copy, and changes to it
     * do not reach the cache. Returns null when the list or its business is missing.
     */
    public Document getZalrotroTrnXBRLHomeOfficeDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null)
            return null;
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if (ts == null)
            return null;
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (Transaction t: ts) {
            t.appendToElement(document,businessEl);
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception {
        // Parsing the document again gives the caller its own object, separate from the cached
        // list.
        Document doc = getZalrotroTrnXBRLHomeOfficeDocument();
        if (doc == null)
            return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    /**
     * Null or empty identifiers and unknown home offices all return null, not an exception.
     */
    public Document getHomeOfficeDocument(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null) 
            return null;
        Transaction t = b.getHomeOfficeTransaction(homeOfficeIdentifier);
        if (t == null)
            return null;
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.ledger-app.example/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.ledger-app.example/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.ledger-app.example/", "gx:business");
        xbrlEl.appendChild(businessEl);
        t.appendToElement(document,businessEl);
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        Document doc = getHomeOfficeDocument(homeOfficeIdentifier);
        if (doc == null)
            return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    @Override
    public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception {
        if ((homeOfficeIdentifier == null) || (homeOfficeIdentifier.isEmpty()))
            return null;
        ZalrotroTrnXBRL gx = getHomeOffice(homeOfficeIdentifier);
        if (gx == null)
            return null;
        Business b = gx.getBusiness();
        if (b == null)
            return null;
        // The document built in getHomeOfficeDocument holds exactly one transaction, so index 0 is
        // the requested home office.
        return b.getTransaction(0);
    }

}
