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
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.CounterpartyPaymentInstruction;
import au.com.zalrotro.trn.CounterpartyPayrollDetails;
import au.com.zalrotro.trn.CounterpartySuperContribution;
import au.com.zalrotro.trn.CounterpartySuperDetails;
import au.com.zalrotro.trn.CounterpartyTPAR;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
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
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.IITR0013;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PEE0003Int;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003PersonNameDetailsCurrent;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.PaymentInstruction;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.SMSF0014;
import au.com.zalrotro.trn.SMSF0015;
import au.com.zalrotro.trn.SuperContribution;
import au.com.zalrotro.trn.SuperContributionMemberContribution;
import au.com.zalrotro.trn.SuperContributionMemberDetails;
import au.com.zalrotro.trn.SuperContributionPayee;
import au.com.zalrotro.trn.SuperProductDetails;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004PersonNameDetailsCurrent;
import au.com.zalrotro.trn.TPAR;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.trn.TRT0014;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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

import javax.xml.XMLConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.opencsv.CSVWriter;

/**
 * Keeps the transaction list and the business master file in separate encrypted files, each
 * guarded by its own lock, so a document layout save never waits on transaction work.
 *
 * @brief ZalrotroFileAPI implements an adapter for local files
 *
 * Keeps provisions, accounts and counterparties in encrypted local XML files. Each list is cached
 * after its first load and guarded by its own lock. Divisions, jobs and calculation rules are not
 * supported and always throw.
 *
 * File-backed API. Counterparty changes are made by loading counterparty.xml, changing it in
 * memory and saving the whole file again.
 *
 * Keeps the batch list, the activity statement list and each activity statement as encrypted XML
 * files. Each is held in memory once read. batchLock guards the batch data and
 * activityStatementLock guards both kinds of activity statement data.
 *
 * Sends activity statement list downloads and activity statement lodgments to the SBR service
 * after a usage check. Results are recorded as event items and statuses on the statement objects.
 *
 * API for a locally stored file. Division and job operations are unsupported and always throw.
 *
 * File-backed API that keeps each super contribution list as an encrypted XML file and caches it
 * in memory after the first load.
 *
 * File-backed API that keeps each data set (TPAR, counterparty TPAR, import data, tax return) in
 * its own encrypted XML file and caches the parsed copy in memory after the first load.
 *
 * Local-file implementation of the API: data sources are read and written through zalrotroFile, and
 * the home office list is cached in memory under homeOfficeLock.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    private byte[] fasBusLogData = null;
    private CSVWriter fasLogFileCSVWriter = null;
    private ByteArrayOutputStream fasLogByteOutputStream = null;
	/**
	 * The file passed to the signed request and the lodge request.
	 */
	protected final ZalrotroFile zalrotroFile;
	
	/**
	 * This wrapper tests the password, sends the signed and lodge requests, and renews the machine
	 * credential.
	 */
	protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;
    /**
     * Cache of transactions.xml. It stays null until the first load, and after that it is replaced
     * only by a successful save in setZalrotroTrnXBRLTransaction.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
    /**
     * Each cache is null until the matching load method first runs, and the same object is reused
     * after that. Save and delete methods change these objects in place.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;
    
    /**
     * Cached lists stay null until the matching load method first runs. After that they are reused
     * for the life of this object, and every save and delete edits them in place.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch = null;

	/**
	 * Null means not loaded yet. Each cache is filled under its own lock, and updates to the
	 * certificate list clear its cache.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null; // cache
	protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null; // cache
	protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;

    /**
     * Cached TPAR list, null until loadZalrotroTrnXBRLTPAR first runs; after that every caller gets
     * this same instance.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxService = null;
    protected HashMap<String,ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

    private ReadWriteLock filelock = new ReentrantReadWriteLock();
    
    /**
     * Guards both the cache and transactions.xml. It is reentrant, so a method holding the write
     * lock can still call loadZalrotroTrnXBRLTransaction or setZalrotroTrnXBRLTransaction, which take
     * the same lock again.
     */
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock(); // cache

	/**
	 * Reentrant locks are required here because writers re-enter them. saveBusinessMessage holds
	 * this write lock while loadZalrotroTrnXBRLMessage takes it again, and
	 * setBusinessInvoiceReference holds businessMasterFileLock through both the load and
	 * saveBusiness.
	 */
	private ReadWriteLock zalrotroCertificateListLock = new ReentrantReadWriteLock();
    private ReadWriteLock businessMessageLock = new ReentrantReadWriteLock();
    /**
     * Guards businessMasterFile.xml for the whole load, merge and save sequence in
     * saveDocumentLayout.
     */
    private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();
    private ReadWriteLock provisionLock = new ReentrantReadWriteLock();
    private ReadWriteLock accountLock = new ReentrantReadWriteLock();


    /**
     * Every method here that changes counterparty.xml holds the write lock for the whole load,
     * change and save cycle. This stops two saves from interleaving and losing each other's
     * changes.
     */
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();

	/**
	 * The loaders take the write lock, not the read lock, because a first load fills the cache.
	 * The locks are reentrant, so a save can call its loader while already holding the same write
	 * lock.
	 */
	private ReadWriteLock batchLock = new ReentrantReadWriteLock();
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();

    /**
     * Only the write side is used, so all super contribution work is serialised. The lock is
     * reentrant, which lets save and delete call the load methods while already holding it.
     */
    private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
    /**
     * This lock guards both the counterparty TPAR cache and the TPAR cache, so work on either list
     * is serialised against the other.
     */
    private ReadWriteLock counterpartyTPARLock = new ReentrantReadWriteLock();
    private ReadWriteLock importDataLock = new ReentrantReadWriteLock();
    private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();
	/**
	 * Guards zalrotroTrnXBRLHomeOffice. Every home office load, save and delete takes the write
	 * lock, so only one thread at a time fills or changes the cache.
	 */
	private ReadWriteLock homeOfficeLock = new ReentrantReadWriteLock();
    private ReadWriteLock taxServiceLock = new ReentrantReadWriteLock();

    protected DateTimeFormatter utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public ZalrotroFileAPI(ZalrotroFile zalrotroFile, ZalrotroAUSKey zalrotroFASKey, Profile profile, FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper) throws Exception {
        super(zalrotroFASKey,profile);

        this.zalrotroFile = zalrotroFile;

        this.zalrotroAUSKeyWrapper = zalrotroAUSKeyWrapper;

        if (!zalrotroFile.hasKey()) {
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = zalrotroFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                throw new Exception("Error, you do not have access to this file "+zalrotroFile.getZalrotroFileAbsolutePath());
            }
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);

            zalrotroFile.setKey(key);
        }


        zalrotroTrnXBRLActivityStatementMap = new HashMap<String,ZalrotroTrnXBRL>();
    }

    protected void readLockFile() throws java.io.IOException {
        filelock.readLock().lock();
    }

    protected void readUnlockFile() throws java.io.IOException {
        filelock.readLock().unlock();
    }

    protected void writeLockFile() throws java.io.IOException {
        filelock.writeLock().lock();
    }

    protected void writeUnlockFile() throws java.io.IOException {
        filelock.writeLock().unlock();
    }

    @Override
    public void close() throws Exception {

        fasBusLogData = null;
        fasLogByteOutputStream = null;

        if (fasLogFileCSVWriter != null) {
            fasLogFileCSVWriter.flush();
            fasLogFileCSVWriter.close();
            fasLogFileCSVWriter = null;
        }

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
            taxServiceLock.writeLock().lock();

            writeLockFile();

            zalrotroFile.closeFile();
        } finally {
            writeUnlockFile();
            taxServiceLock.writeLock().unlock();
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

    /**
     * Gets the file being edited, can be null if the file is a brand new blank file
     */
    @Override
    public java.io.File getFile()  throws Exception {
        try {
            readLockFile();
            return zalrotroFile.getFile();
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Gets the absolute path of the file being edited, can be null if the file is a brand new blank file
     */
    @Override
    public String getFilePath() throws Exception {
        try {
            readLockFile();
            File f = getFile();
            if (f == null) return null;
            return f.getAbsolutePath();
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Gets the file name of the file being edited, can be null if there is no file yet
     */
    @Override
    public String getFileName() throws Exception {
        try {
            readLockFile();
            java.io.File f = getFile();
            if (f == null) return null;
            return f.getName();
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getBusinessIdentifier() throws Exception {
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf == null) throw new Exception("Error, unable to get Business MasterFile");
        return bmf.getBusinessIdentifier();
    }

    @Override
    public String getBusinessLegalName() throws Exception {
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf == null) throw new Exception("Error, unable to get Business MasterFile");
        return bmf.getBusinessLegalName();
    }

    /**
     * Unique token that identifies this api, the path of the file
     *
     * @return String
     */
    @Override
    public String getAPIIdentifier() throws Exception {
        return getFilePath();
    }

    @Override
    public List<String> getDataSourceList(String directory) throws Exception {
        try {
            readLockFile();
            return zalrotroFile.getDataSourceList(directory);
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public InputStream getDataSourceInputStream(String pathandname) throws Exception {
        if (pathandname == null || pathandname.isEmpty()) throw new Exception("pathandname is required");
        try {
            readLockFile();
            if (pathandname.equals("zalrotroCertificateList.xml") || pathandname.equals(".lock") || pathandname.equals(".lock.old") || pathandname.equals(".verified_abn") || pathandname.equals(".verified_abn.old") || pathandname.equals(".version") || pathandname.equals(".version.old")) return zalrotroFile.readDataSourceNoCloseFile(pathandname);
            else {

                // Fall back to the raw data source if it cannot be decrypted
                try {
                    return zalrotroFile.readAndDecryptDataSourceNoCloseFile(pathandname);
                } catch (Exception e) {
                    e.printStackTrace();
                    return zalrotroFile.readDataSourceNoCloseFile(pathandname);
                }
            }
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public void deleteDataSources(List<String> pathandnames) throws Exception {
        if (pathandnames == null || pathandnames.isEmpty()) throw new Exception("pathandnames required");
        try {
            readLockFile();
            for(String pathandname : pathandnames) {
                zalrotroFile.deleteFile(pathandname);
            }
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public void importDataSource(java.io.File file, String destinationDirectory) throws Exception {
        if (file == null) throw new Exception("file required");
        try {
            readLockFile();
            if (destinationDirectory == null || destinationDirectory.isEmpty()) {
                String name = file.getName();
                if (name == null || name.equals("zalrotroCertificateList.xml") || name.equals(".lock")|| name.equals(".lock.old") || name.equals(".verified_abn")|| name.equals(".verified_abn.old") || name.equals(".version")|| name.equals(".version.old")) {
                    zalrotroFile.saveStream(file.getName(), new FileInputStream(file), null);
                } else {
                    zalrotroFile.saveAndEncryptStream(file.getName(), new FileInputStream(file), null);
                }
            } else {
                zalrotroFile.makeDirectory(destinationDirectory);
                zalrotroFile.saveAndEncryptStream(destinationDirectory+"/" + file.getName(), new FileInputStream(file),null);
            }
        } finally {
            readUnlockFile();
        }
    }

    @Override
    public String getZalrotroCodeName() {
        return "FAS 3 Desktop";
    }

    @Override
    public String getVersionNumber() {
        return "3.0.72";
    }

    @Override
    public String getCompanyNameSBR() {
        return "Ledgerworks Co";
    }

    @Override
    public String getProductName() {
        return "www.ledgerworks.example";
    }

    /**
     * Get a decrypted doc by data source name
     * @param dataSource
     * @return the document
     * @throws Exception
     */
    public Document getDocumentDecrypt(String dataSource) throws Exception {
        try {
            readLockFile();
            if (zalrotroFile == null) {
                throw new Exception("File not opened cannot load "+dataSource);
            }

            return zalrotroFile.getDocumentDecrypt(dataSource);
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Get a doc by data source name
     * @param dataSource
     * @return the document
     * @throws Exception
     */
    public Document getDocument(String dataSource) throws Exception {
        try {
            readLockFile();
            if (zalrotroFile == null) {
                throw new Exception("File not opened cannot load "+dataSource);
            }

            return zalrotroFile.getDocument(dataSource);
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Encrypt and save a doc under a data source name
     * @param dataSource
     * @param savedoc
     * @throws Exception
     */
    public void saveAndEncryptDoc(String dataSource, Document savedoc) throws Exception {
        try {
            readLockFile();
            if (zalrotroFile == null) {
                throw new Exception("File not opened cannot load "+dataSource);
            }

            zalrotroFile.saveAndEncryptDoc(dataSource, savedoc);
        } finally {
            readUnlockFile();
        }
    }

    /**
     * Save a copy of this file to a new file, the date range is ignored
     * @param file - New file to save the copy as
     * @param usersname - Saving users name
     * @param uselock - Lock the new file
     * @return the saved file
     * @throws Exception
     */
    @Override
    public ZalrotroFile saveBackupFile(File file, String usersname, LocalDate from, LocalDate to, boolean uselock) throws Exception {
        return saveBackupFile(file, usersname, uselock);
    }

    @Override
    public ZalrotroFile saveBackupFile(File file, String usersname, boolean uselock) throws Exception {
        if (file == null) throw new Exception("Error, no file specified.");
        if (file.exists()) throw new Exception("Error, save to a new file, overwrite is not allowed.");

        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.writeOpenFile(file, null, uselock);

        return saveBackupFile(saveZalrotroFile);
    }


    /**
     * Save a copy of this file into an already opened file, the date range is ignored
     * @param saveZalrotroFile - Already opened file to save the copy into
     * @return the saved file
     * @throws Exception
     */
    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile saveZalrotroFile, LocalDate from, LocalDate to) throws Exception {
        return saveBackupFile(saveZalrotroFile);
    }

    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile saveZalrotroFile) throws Exception {
        try {
            readLockFile();

            saveZalrotroFile.copyAllDataSources(zalrotroFile, zalrotroFASKey.convertToPGPPrivateKey(),zalrotroFASKey.convertToPGPPublicKey());

            return saveZalrotroFile;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Error, Save As failed. Please close and reopen the original file. "+e.getMessage());
        } finally {
            readUnlockFile();
        }
    }

    public InputStream readAndDecryptDataSourceNoCloseFile(String dataSource) throws Exception {
        return zalrotroFile.readAndDecryptDataSourceNoCloseFile(dataSource);
    }

    @Override
    public byte[] getFileBytes() throws Exception {
        return zalrotroFile.getFullFileBytes();
    }

    public static String generateMessageIdentifier() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString()+"@ledgerworks.example";
    }

    public static ZalrotroSBRResponse sendDocumentToURL(String commonName, ZalrotroAUSKey sendingKey, String url, MessageDetails messageDetails) throws Exception {
        if (commonName == null || commonName.isEmpty()) throw new Exception("Cannot send document common name is not set");

        if (sendingKey == null) throw new Exception("Cannot send document, sending certificate is not set");

        String messageId = generateMessageIdentifier();

        Document doc = sendingKey.buildOtherSoapDocument(messageId,"Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000", "DigitalServiceProvider", messageDetails);

        return sendingKey.dorequest_lodge_apache(url, doc, messageDetails.getAttachments(), null, -1, 30000);
    }

    @Override
    protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails) throws Exception {
        if (profile == null) throw new Exception("Cannot lodge profile is not set");
        if (zalrotroFASKey == null) throw new Exception("Cannot lodge profile certificate is not set");

        return sendDocumentToURL(profile.getFullName(), zalrotroFASKey, url, messageDetails);
    }

    protected ZalrotroSBRResponse sendUsageDocument(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, int recordCount, String licenseIdentifier, LocalDate date, String businessIdentifier, String bmsId, String propMessageId) throws Exception {
        if (profile == null) throw new Exception("Cannot send usage check document, profile is not set");

        String commonName = profile.getFullName();
        if (commonName == null || commonName.isEmpty()) throw new Exception("Cannot send usage check document, name is not set");

        if (zalrotroFASKey == null) throw new Exception("Cannot send usage check document, certificate is not set");

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setPropTAN(tan);
        md.setPropAgentABN(agentABN);
        md.setPropABN(abn);
        md.setPropWPN(wpn);
        md.setService("http://www.ledgerworks.example/soap/usage");
        md.setAction("Submit");
        md.setPropService(service);
        md.setPropAction(actionCode);
        if (licenseIdentifier != null) md.setPropLicenseIdentifier(licenseIdentifier);
        if (date != null) md.setPropTransactionDate(date);
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropBMSID(bmsId);
        md.setPropMessageID(propMessageId);

        if (service != null) {
            if (service.equals("http://sbr.gov.au/ato/tfnd/2017")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2018")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                md.setPropRecordCount(recordCount);
            }
        }

        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId,"Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000", "DigitalServiceProvider", md);

        return zalrotroFASKey.dorequest_lodge_apache("https://v3.ledgerworks.example/soap",doc, null,null,-1,10000);
    }


    public ZalrotroResult doUsageCheck(String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate date, String businessIdentifier, String bmsId, String propMessageId) {
        try {
            String messageId = generateMessageIdentifier();
            ZalrotroSBRResponse usageResponse = sendUsageDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, recordCount, licenseIdentifier, date, businessIdentifier, bmsId, propMessageId);

            if (usageResponse != null) {
                try {
                    usageResponse.parseResponse();
                    usageResponse.resetPartIterator();
                    // The result is read from the first part that has an href
                    while (usageResponse.hasNextPart()) {
                        String href = usageResponse.nextPartHref();
                        if (href == null) continue;

                        Document doc = usageResponse.getDocumentByHref(href);

                        ZalrotroResult gr = new ZalrotroResult();

                        gr.loadDocumentElement(doc, doc.getDocumentElement());
                        return gr;
                    }
                } finally {
                    usageResponse.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected ZalrotroSBRResponse getBroadcastDocument(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount) throws Exception {
        if (profile == null) throw new Exception("Cannot lodge profile is not set");

        if (zalrotroFASKey == null) throw new Exception("Cannot lodge profile certificate is not set");

        String commonName = "";
        String prefix = "";
        String tmp = profile.getFirstName();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += tmp;
            prefix = " ";
        }

        tmp = profile.getOtherGivenNames();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += prefix+tmp;
            prefix = " ";
        }

        tmp = profile.getLastName();
        if (tmp != null && !tmp.isEmpty()) {
            commonName += prefix+tmp;
        }

        commonName = commonName.trim();


        MessageDetails md = zalrotroFASKey.newMessageDetails();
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

        md.setService("http://www.ledgerworks.example/soap/broadcast");
        md.setAction("Get");

        if (service != null && !service.isEmpty()) md.setPropService(service);
        if (actionCode != null && !actionCode.isEmpty()) md.setPropAction(actionCode);

        if (service != null) {
            if (service.equals("http://sbr.gov.au/ato/tfnd/2017")) {
                int employeeCount = getEmployeeCount();
                md.setPropRecordCount(employeeCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2018")) {
                md.setPropRecordCount(recordCount);
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                md.setPropRecordCount(recordCount);
            }
        }

        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId,"Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000", "DigitalServiceProvider", md);

        return zalrotroFASKey.dorequest_lodge_apache("https://v3.ledgerworks.example/soap",doc, null,null,-1,10000);
    }

	@Override
	public ZalrotroResult getBroadcastResult(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount) {
		// Only the first part with a non-null href is turned into a result. Any failure is printed
		// and reported as null, and the response is closed on every path.
		try {
			ZalrotroSBRResponse broadcastResponse = getBroadcastDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, trMessageId, timestamp, recordCount);
			if (broadcastResponse != null) {
				try {
					broadcastResponse.parseResponse();
					broadcastResponse.resetPartIterator();
					while (broadcastResponse.hasNextPart()) {
						String href = broadcastResponse.nextPartHref();
						if (href == null) {
							continue;
						}
						Document doc = broadcastResponse.getDocumentByHref(href);
						ZalrotroResult gr = new ZalrotroResult();
						gr.loadDocumentElement(doc, doc.getDocumentElement());
						return gr;
					}
				} finally {
					broadcastResponse.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getBroadcastMessage(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String timestamp, int recordCount) throws Exception {
		ZalrotroResult gr = getBroadcastResult(tan, agentABN, abn, wpn, service, actionCode, generateMessageIdentifier(), null, timestamp, recordCount);
		if (gr == null) {
			return null;
		}
		return gr.getResultDescription();
	}

	/**
	 * The bytes are loaded once and cached. A missing log file starts as just the "FAS3DLOGCSV"
	 * header line, so this either throws or returns bytes.
	 */
	private byte[] getFASBusLogData() throws Exception {
		if (fasBusLogData != null) {
			return fasBusLogData;
		}
		if (zalrotroFile == null) {
			throw new Exception("Error, cannot load business log file, file not opened");
		}
		fasBusLogData = zalrotroFile.getDataSourceBytesDecrypt(".fas_bus_log.csv");
		if (fasBusLogData == null) {
			fasBusLogData = new String("FAS3DLOGCSV\n").getBytes("UTF-8");
		}
		return fasBusLogData;
	}

	String ourPublicIPAddress = null;

	/**
	 * Each call appends one row to the in-memory log. The whole log, including every earlier row,
	 * is then re-encrypted and rewritten. The buffer is seeded once with the existing file bytes.
	 */
	public void logEvent(String userid, String usersname, String eventName, String eventMessage, boolean success) throws Exception {
		if (fasLogFileCSVWriter == null) {
			fasLogByteOutputStream = new ByteArrayOutputStream();
			byte[] logBytes = getFASBusLogData();
			if (logBytes == null) {
				throw new Exception("Error, unable to write to FAS log file, it might not exist");
			}
			fasLogByteOutputStream.write(logBytes);
			OutputStreamWriter writer = new OutputStreamWriter(fasLogByteOutputStream, "UTF-8");
			fasLogFileCSVWriter = new CSVWriter(writer);
		}

		ZonedDateTime zdt = ZonedDateTime.now();
		// The conversion must come before formatting. The pattern writes a literal 'Z' rather than
		// an offset, so a local time would be mislabelled as UTC.
		zdt = zdt.withZoneSameInstant(ZoneId.of("UTC")); // convert to a UTC time
		String created_timestamp = utcDateTimeFormatter.format(zdt);
		try {
			// The columns are timestamp, API identifier, public IP, user id, user name, event,
			// message and success. Readers of the log depend on this order.
			String[] nextLine = new String[8];
			nextLine[0] = created_timestamp;
			nextLine[1] = getAPIIdentifier();
			nextLine[2] = ourPublicIPAddress;
			nextLine[3] = userid;
			nextLine[4] = usersname;
			nextLine[5] = eventName;
			nextLine[6] = eventMessage;
			nextLine[7] = "" + success;
			fasLogFileCSVWriter.writeNext(nextLine);
		} finally {
			// This flush pushes the OutputStreamWriter's buffered chars into the byte stream.
			// Without it, toByteArray below could miss the row just written.
			fasLogFileCSVWriter.flush();
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(fasLogByteOutputStream.toByteArray());
		zalrotroFile.saveAndEncryptStream(".fas_bus_log.csv", bais, null);
	}

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCertificate() throws Exception {
		try {
			zalrotroCertificateListLock.writeLock().lock();
			if (zalrotroTrnXBRLCertificate != null) {
				return zalrotroTrnXBRLCertificate;
			}
			// A missing certificate list yields an empty initialised business instead of null.
			Document cdoc = getDocument("zalrotroCertificateList.xml");
			zalrotroTrnXBRLCertificate = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLCertificate.initBusiness();
			} else {
				zalrotroTrnXBRLCertificate.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLCertificate;
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}

	@Override
	public Document getZalrotroTrnXBRLCertificateDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCertificate();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	/**
	 * The cached object goes through a document round trip, so the caller gets a new ZalrotroTrnXBRL
	 * and not the cached instance.
	 */
	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception {
		Document doc = getZalrotroTrnXBRLCertificateDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * The cache is dropped so the next load rereads the certificate list from the file.
	 */
	@Override
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		zalrotroTrnXBRLCertificate = null; // clear cache
		zalrotroFile.updateCertificate(publicKey, newCertBytes);
	}

	@Override
	public X509Certificate getSavedX509Certificate(String certString) throws Exception {
		return zalrotroFile.getSavedX509Certificate(certString);
	}

	@Override
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> certs) throws Exception {
		zalrotroTrnXBRLCertificate = null; // clear cache
		String message = "";
		boolean success = false;
		try {
			try {
				zalrotroFile.deleteZalrotroCertificates(certs);
				if (zalrotroFASKey != null) {
					String prefix = "";
					String pki = "";
					String name = "";
					// Entries are joined with ':', e.g. "DELETEID: k1 Alice:DELETEID: k2 Bob". If
					// one certificate cannot be read, its error text goes in its place and the
					// loop continues. Without zalrotroFASKey the message stays empty.
					for (ZalrotroCertificate cert : certs) {
						try {
							String pubkeystr = zalrotroFile.getPublicKeyDerStr(cert);
							if (pubkeystr != null) {
								X509Certificate x = ZalrotroFile.readX509Certificate(pubkeystr);
								if (x != null) {
									PublicKey pk = x.getPublicKey();
									pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
									name = zalrotroFASKey.getX509CertificateCommonNameUnverified(x);
								}
							}
							message = message + prefix + "DELETEID: " + pki + " " + name;
						} catch (Exception eee) {
							eee.printStackTrace();
							message = message + prefix + eee.getMessage();
							// carry on, can still log
						}
						prefix = ":";
					}
				}
			} catch (Exception ee) {
				message = ee.getMessage();
				throw ee;
			}
		} catch (Throwable e) {
			String userid = null;
			if (zalrotroFASKey != null) {
				userid = zalrotroFASKey.getPublicKeyIdentifier();
			}
			String usersname = null;
			if (profile != null) {
				usersname = profile.getFullName();
			}
			logEvent(userid, usersname, "ACCESSDELETE", message, success);
			throw e;
		}
		success = true;
		String userid = null;
		if (zalrotroFASKey != null) {
			userid = zalrotroFASKey.getPublicKeyIdentifier();
		}
		String usersname = null;
		if (profile != null) {
			usersname = profile.getFullName();
		}
		logEvent(userid, usersname, "ACCESSDELETE", message, success);
	}

	@Override
	public void addPublicKeyPem(String publicKeyPemStr, String publicKeyIdentifier) throws Exception {
		try {
			// The certificate list lock is taken before the file read lock, and both stay held
			// until the event is logged.
			zalrotroCertificateListLock.writeLock().lock();
			if (publicKeyPemStr == null || publicKeyPemStr.isEmpty()) {
				throw new Exception("PEM string required");
			}

			zalrotroTrnXBRLCertificate = null; // clear cache

			try {
				readLockFile();
				if (zalrotroFile == null) {
					throw new Exception("File not opened cannot add access");
				}
				String message = null;
				boolean success = false;
				try {
					try {
						zalrotroFile.addPublicKeyPem(publicKeyPemStr);
						// Once addPublicKeyPem has succeeded, a failure here only affects the log
						// text. The add is still logged as a success, with the error message as
						// its text.
						try {
							X509Certificate x = ZalrotroFile.readX509Certificate(zalrotroFASKey.getBase64PublicKeyOneLineFromPEM(publicKeyPemStr));
							if (x != null) {
								PublicKey pk = x.getPublicKey();
								String pki = zalrotroFASKey.calcPublicKeyIdentifier(pk);
								String name = zalrotroFASKey.getX509CertificateCommonNameUnverified(x);
								message = pki + " " + name;
							} else {
								message = "Unable to read cert for: " + publicKeyPemStr;
							}
						} catch (Exception eee) {
							eee.printStackTrace();
							message = eee.getMessage();
							// don't throw again
						}
					} catch (Exception ee) {
						message = ee.getMessage();
						throw ee;
					}
				} catch (Throwable e) {
					String userid = null;
					if (zalrotroFASKey != null) {
						userid = zalrotroFASKey.getPublicKeyIdentifier();
					}
					String usersname = null;
					if (profile != null) {
						usersname = profile.getFullName();
					}
					logEvent(userid, usersname, "ACCESSADD", message, success);
					throw e;
				}
				success = true;
				String userid = null;
				if (zalrotroFASKey != null) {
					userid = zalrotroFASKey.getPublicKeyIdentifier();
				}
				String usersname = null;
				if (profile != null) {
					usersname = profile.getFullName();
				}
				logEvent(userid, usersname, "ACCESSADD", message, success);
			} finally {
				readUnlockFile();
			}
		} finally {
			zalrotroCertificateListLock.writeLock().unlock();
		}
	}

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLMessage() throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRLMessage != null) {
				return zalrotroTrnXBRLMessage;
			}
			// Messages are stored encrypted. A missing file starts an empty list.
			Document cdoc = getDocumentDecrypt("businessMessage.xml");
			zalrotroTrnXBRLMessage = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLMessage.initBusiness();
			} else {
				zalrotroTrnXBRLMessage.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLMessage;

		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	public Document getZalrotroTrnXBRLMessageDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLMessage();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception {
		Document doc = getZalrotroTrnXBRLMessageDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	@Override
	public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMessageLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLMessage();
			if (gx == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load message list, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save message no business message data found");
			}
			ArrayList<BusinessMessage> acts = b.getBusinessMessageArrayList();
			// Blank identifiers are filled in a separate pass first, so the matching loop below
			// always has an identifier to look up. A new message gets a blank entry added to the
			// stored list.
			for (BusinessMessage t : acts) {
				// first: assign identifiers to any blank ones
				String ai = t.getBusinessMessageIdentifier();
				if (ai == null || ai.isEmpty()) {
					t.assignUUIDToBusinessMessageIdentifier();
				}
			}
			ArrayList<BusinessMessage> resulttrns = new ArrayList<BusinessMessage>();
			for (BusinessMessage t : acts) {
				String ai = t.getBusinessMessageIdentifier();
				BusinessMessage gxt = gxb.getBusinessMessage(ai);
				if (gxt == null) {
					// add
					gxt = gxb.addBlankBusinessMessage();
				}

				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				// This overwrites the stored entry with the caller's data. Stored messages that
				// are not passed in stay as they are, and the whole list is saved below.
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("businessMessage.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
			// The result holds only the messages passed in, in their merged stored form. They are
			// wrapped in gx:zalrotro/gx:business so ZalrotroTrnXBRL can load them.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			// This declares the gx prefix explicitly so the document stays namespace-correct when
			// serialized.
			xbrlEl.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			for (BusinessMessage t : resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMessageLock.writeLock().unlock();
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception {
		try {
			// The write lock is taken even on a cache hit, because a miss fills the cache and two
			// threads must not each build and store their own copy.
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRLBusiness != null) {
				return zalrotroTrnXBRLBusiness;
			}
			Document cdoc = getDocumentDecrypt("businessMasterFile.xml");
			zalrotroTrnXBRLBusiness = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				zalrotroTrnXBRLBusiness.initBusiness();
			} else {
				zalrotroTrnXBRLBusiness.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLBusiness;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}

	@Override
	public Document getZalrotroTrnXBRLBusinessDocument() throws Exception {
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		return gx.buildDocument();
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception {
		Document doc = getZalrotroTrnXBRLBusinessDocument();
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	@Override
	public Business getBusiness() throws Exception {
		ZalrotroTrnXBRL gx = getZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		return gx.getBusiness();
	}

	@Override
	public BusinessMasterFile getBusinessMasterFile() throws Exception {
		ZalrotroTrnXBRL gx = getZalrotroTrnXBRLBusiness();
		if (gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if (b == null) {
			return null;
		}
		return b.getBusinessMasterFile();
	}

	/**
	 * This always throws. The file-backed API offers no external invalidation.
	 */
	@Override
	public void invalidateBusinessMasterFileXBRLCache() throws Exception {
		throw new Exception("Invalidate business master file cache not implemented for locally stored files");
	}

	@Override
	protected String getBusinessPreferredName() throws Exception {
		Business b = getBusiness();
		if (b == null) {
			return null;
		}
		return b.getBusinessPreferredName();
	}

	@Override
	public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceReference, String licenseFeeLevel) throws Exception {
		// The master file lock is held from load to save, so no other save can land between
		// reading the business and writing it back. getZalrotroTrnXBRLBusiness returns a copy, so
		// the change reaches the cache only through saveBusiness.
		try {
			businessMasterFileLock.writeLock().lock();
			ZalrotroTrnXBRL zalrotroTrnXBRL = getZalrotroTrnXBRLBusiness();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, unable to load business master file");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, unable to load business master file");
			}
			BusinessMasterFile bmf = b.getBusinessMasterFile();
			if (bmf == null) {
				throw new Exception("Error, unable to load business master file");
			}
			bmf.setBusinessInvoiceReference(businessInvoiceReference);
			bmf.setBusinessMasterFileLicenseFeeLevel(licenseFeeLevel);
			return saveBusiness(zalrotroTrnXBRL);
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			businessMasterFileLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
			if (gx == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load business, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save business, no business found");
			}
			BusinessMasterFile businessMasterFile = b.getBusinessMasterFile();
			if (businessMasterFile == null) {
				throw new Exception("Error, cannot save business, no business master file data");
			}
			// first: assign identifiers to any blank ones
			String ai = businessMasterFile.getBusinessIdentifier();
			if (ai == null || ai.isEmpty()) {
				businessMasterFile.assignUUIDToBusinessIdentifier();
			}

			BusinessMasterFile gxbmf = gxb.getBusinessMasterFile();
			// This creates the stored master file the first time a business is saved.
			if (gxbmf == null) {
				// add
				gxbmf = gxb.getOrAddBusinessMasterFile();
			}

			Document acdoc = docBuilder.newDocument();
			businessMasterFile.appendToElement(acdoc);
			gxbmf.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("businessMasterFile.xml", savedoc);
			Document resultdocument = docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);
			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);
			// The result holds only the merged master file, wrapped the same way as saved
			// messages.
			gxbmf.appendToElement(resultdocument, businessEl);
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		} finally {
			businessMasterFileLock.writeLock().unlock();
		}
	}
    
    @Override
    public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            businessMasterFileLock.writeLock().lock();
            
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            
            // The layout is merged into the business as stored on disk, so every other part of
            // that business is written back unchanged.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBusiness();
            if(gx == null) {
                throw new Exception("Error, cannot load business, cannot save");
            }
            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load business, cannot save");
            }
            
            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save document layout, no business found");
            }
            
            DocumentLayout documentLayout = business.getDocumentLayout();
            if(documentLayout == null) {
                throw new Exception("Error, cannot save document layout, no document layout data");
            }
            
            DocumentLayout gxdl = gxb.getDocumentLayout();
            if(gxdl == null) {
                // A business saved before it had any layout gets one created here rather than
                // failing.
                gxdl = gxb.addDocumentLayout();
            }
            
            if(gxdl == null) {
                throw new Exception("Error, cannot save document layout, could not create document layout");
            }

            // The incoming layout is serialised into a scratch document and read back into the
            // stored layout. This overwrites the stored values instead of sharing objects with the
            // caller.
            org.w3c.dom.Document acdoc = docBuilder.newDocument();
            documentLayout.appendToElement(acdoc);
            gxdl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
            
            org.w3c.dom.Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("businessMasterFile.xml", savedoc);
            
            // The result is rebuilt from a new document rather than returning gx, so the caller
            // does not hold the objects that were just saved.
            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declaring the gx prefix on the root makes it appear explicitly when the document is
            // serialised. The xmlns namespace URI is the one the DOM requires for namespace
            // declaration attributes.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            gxb.appendToElement(resultdocument, xbrlEl);
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            businessMasterFileLock.writeLock().unlock();
        }
    }
    
    @Override
    public InputStream getBusinessInvoice(String licenseIdentifier) throws Exception {
        if(profile == null) {
            throw new Exception("Cannot download pdf, profile is not set");
        }
        if(zalrotroFASKey == null) {
            throw new Exception("Cannot download pdf, profile certificate is not set");
        }
        MessageDetails messageDetails = zalrotroFASKey.newMessageDetails();
        messageDetails.setService("http://www.accounting.example/soap/license_invoice");
        messageDetails.setAction("Get");
        messageDetails.setPropLicenseIdentifier(licenseIdentifier);
        
        ZalrotroSBRResponse response = sendDocumentToURL("https://v3.accounting.example/soap", messageDetails);
        // The response must be parsed before res.xml or the invoice stream can be looked up by
        // href.
        response.parseResponse();        
        
        org.w3c.dom.Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        
        ZalrotroResult zalrotroResult = new ZalrotroResult();
        zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        
        String resultCode = zalrotroResult.getResultCode();
        String resultDescription = zalrotroResult.getResultDescription();
        
        // Only an "OK" result returns the invoice stream. For any other result, the exception
        // message uses, in order of preference: code and description, code only, description only,
        // or a generic text.
        if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            InputStream inputStream = response.getInputStreamByHref("license_invoice");
            return inputStream;
        } else if(resultCode != null && !resultCode.isEmpty()) {
            if(resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else {
            if(resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    
    /**
     * Lazily loads transactions.xml into the cache. A missing file starts an empty business
     * instead of failing. The write lock is needed even for reads because the first call fills the
     * cache.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTransaction() throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRLTransactions != null) {
                return zalrotroTrnXBRLTransactions;
            }
            org.w3c.dom.Document transactionsDoc = getDocumentDecrypt("transactions.xml");
            zalrotroTrnXBRLTransactions = new ZalrotroTrnXBRL();
            if(transactionsDoc == null) {
                zalrotroTrnXBRLTransactions.initBusiness();
            } else {
                zalrotroTrnXBRLTransactions.loadDocumentElement(transactionsDoc, transactionsDoc.getDocumentElement());
            }
            return zalrotroTrnXBRLTransactions;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * The file is written first and the cache is replaced afterwards, so a failed save leaves the
     * previous cache in place.
     */
    protected void setZalrotroTrnXBRLTransaction(ZalrotroTrnXBRL zalrotroTrnXBRLTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRLTransactions == null) {
                throw new Exception("Error, set transactions but transaction data not specified");
            }
            org.w3c.dom.Document savedoc = zalrotroTrnXBRLTransactions.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
            this.zalrotroTrnXBRLTransactions = zalrotroTrnXBRLTransactions;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    /**
     * Wraps every cached transaction in the same gx:zalrotro/gx:business envelope used by the other
     * document builders. It returns null when there is no business or no transaction list.
     */
    protected org.w3c.dom.Document getZalrotroTrnXBRLTransactionDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        ArrayList<Transaction> transactionList = business.getTransactionArrayList();
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            transaction.appendToElement(document, businessEl);
        }
        
        return document;
    }
    
    /**
     * Rebuilding from a new document gives callers a separate object, so edits to it do not reach
     * the cache until passed to setZalrotroTrnXBRLTransaction.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLTransaction() throws Exception {
        org.w3c.dom.Document doc = getZalrotroTrnXBRLTransactionDocument();
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
    
    @Override
    public org.w3c.dom.Document getTransactionDocument(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        
        Transaction transaction = business.getTransactionByTransactionNumber(transactionNumber);
        if(transaction == null) {
            return null;
        }
        
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        transaction.appendToElement(document, businessEl);

        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionLoadedCacheOnly(String transactionNumber) throws Exception {
        return getTransaction(transactionNumber);
    }

    protected Transaction getTransactionByBatchAndDocumentID(String batchIdentifier, String documentID) throws Exception {
         // This searches a rebuilt copy, so the returned Transaction is not the cached instance.
         ZalrotroTrnXBRL trns = getZalrotroTrnXBRLTransaction();
         if(trns == null) {
            return null;
        }
         Business business = trns.getBusiness();
         if(business == null) {
            return null;
        }
        return business.getTransactionByBatchAndDocumentID(batchIdentifier, documentID);
    }

    public Transaction getTransactionTransaction(String transactionNumber) throws Exception {
        ZalrotroTrnXBRL gx = getTransaction(transactionNumber);
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        // Only the first transaction of the result is returned.
        return business.getTransaction(0);
    }

    @Override
    public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            // The write lock is held across load, merge and save so no other save can interleave
            // with the file write.
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
            if(gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }
            
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

            ArrayList<Transaction> transactionList = business.getTransactionArrayList();
            for(Transaction transaction: transactionList) {

                String transactionNumber = transaction.getTransactionNumber();
                if(transactionNumber != null && !transactionNumber.isEmpty()) {
                    // Line numbers are assigned before storing because saveTransactionLines finds
                    // lines only by line number.
                    transaction.assignNumbersToTransactionLines();

                    Transaction gxt = gxb.getTransactionByTransactionNumber(transactionNumber);
                    // A number that is not yet stored is treated as a new transaction and appended
                    // rather than rejected.
                    if(gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transaction.appendToElement(acdoc);
                // The full overwrite replaces the stored transaction with the incoming one, lines
                // included.
                gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                } else {
                    // New transaction: give it a generated number before storing it
                    transaction.assignUUIDToTransactionNumber();
                    transaction.assignNumbersToTransactionLines();
                    Transaction gxt = gxb.addBlankTransaction();
                    org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transaction.appendToElement(acdoc);
                    gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
                    resulttrns.add(gxt);
                }
            }

            org.w3c.dom.Document savedoc = gx.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(Transaction transaction : resulttrns) {
                transaction.appendToElement(resultdocument, businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            if(zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }

            // Edits go to a rebuilt copy, so an exception partway through leaves both the cache
            // and the file untouched.
            ZalrotroTrnXBRL gx = getZalrotroTrnXBRLTransaction();
            if(gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business gxb = gx.getBusiness();
            if(gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot save");
            }

            Business business = zalrotroTrnXBRL.getBusiness();
            if(business == null) {
                throw new Exception("Error, cannot save transaction no transaction found");
            }

            org.w3c.dom.Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            ArrayList<Transaction> transactionList = business.getTransactionArrayList();
            for(Transaction transaction: transactionList) {

                String transactionNumber = transaction.getTransactionNumber();
                if(transactionNumber == null || transactionNumber.isEmpty()) {
                    throw new Exception("Error, trying to edit a transaction line where transaction does not have transaction number");
                }
                
                Transaction gxt = gxb.getTransactionByTransactionNumber(transactionNumber);
                if(gxt == null) {
                    throw new Exception("Error, trying to modify a transaction that is not found");
                }

                String counterpartyIdentifier = transaction.getCounterpartyIdentifier();
                // The stored counterparty is changed only when a non-empty identifier is given. An
                // empty or null one keeps the stored value.
                if(counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
                    gxt.setCounterpartyIdentifier(counterpartyIdentifier);
                }
                
                Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
                businessEl.appendChild(transactionEl);

                Element counterpartyEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterparty");
                transactionEl.appendChild(counterpartyEl);
                
                Element counterpartyIdentifierEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:counterpartyIdentifier");
                counterpartyEl.appendChild(counterpartyIdentifierEl);
                // With a null identifier, DOM setTextContent leaves this element empty.
                counterpartyIdentifierEl.setTextContent(counterpartyIdentifier);
                
                for(int i=0; i<transaction.getTransactionLineCount(); i++) {
                    TransactionLine transactionLine = transaction.getTransactionLine(i);
                    String lineNumber = transactionLine.getLineNumber();
                    if(lineNumber == null || lineNumber.isEmpty()) {
                        throw new Exception("Error, trying to modify a transaction line but no transaction line number set.");
                    }
                    TransactionLine gxtl = gxt.getTransactionLineByLineNumber(lineNumber);
                    if(gxtl == null) {
                        throw new Exception("Error, trying to modify a transaction line but saved version of the specified transaction line does not exist.");
                    }
                    org.w3c.dom.Document acdoc = docBuilder.newDocument();
                    transactionLine.appendToElement(acdoc);
                    // Only the fields carried by the incoming line overwrite the stored line. The
                    // merged line is what goes into the result.
                    gxtl.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                    gxtl.appendToElement(resultdocument, transactionEl);
                }
            }

            // Reentrant call: this method already holds the write lock that
            // setZalrotroTrnXBRLTransaction takes.
            setZalrotroTrnXBRLTransaction(gx);

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            return result;
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedTransactions(java.util.Set<String> selectedTransactionNumbers) throws Exception {
        try{
            transactionsLock.writeLock().lock();
            // A null or empty selection returns without loading or rewriting the file.
            if(selectedTransactionNumbers == null || selectedTransactionNumbers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL loaded = loadZalrotroTrnXBRLTransaction();
            if(loaded == null) {
                throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            }
            // Deletes from the cached list in place, then persists it.
            loaded.deleteTransactionsByTransactionNumbers(selectedTransactionNumbers);
            org.w3c.dom.Document savedoc = loaded.buildDocument();

            saveAndEncryptDoc("transactions.xml",  savedoc);
        } finally {
            transactionsLock.writeLock().unlock();
        }
    }
    
    @Override
    public org.w3c.dom.Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        // The range runs from the start of the financial year containing transactionDate up to
        // transactionDate.
        Set<Transaction> transactionList = business.getCounterpartyTransactions(counterpartyIdentifier, financialYearStartDate(transactionDate), transactionDate);
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            // Only transactions with status "posted" are included. A null status is skipped.
            if(status != null && status.equals("posted")) {
                transaction.appendToElement(document, businessEl);
            }
        }
        
        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
        org.w3c.dom.Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public org.w3c.dom.Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
    }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        ArrayList<Transaction> transactionList = business.getTransactionArrayListByBatch(batchIdentifier);
        if(transactionList == null) {
            return null;
        }
        org.w3c.dom.Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            // Non-posted transactions in the batch are left out of the document.
            if(status != null && status.equals("posted")) {
                transaction.appendToElement(document, businessEl);
            }
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
        org.w3c.dom.Document doc = getTransactionsByBatchDocument(batchIdentifier);
        // Null is passed on when there is no business or no transaction list for the batch.
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
        
    @Override
    public List<Transaction> getTransactionsByBatchConst(String batchIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if(gx == null) {
            return null;
        }
        Business business = gx.getBusiness();
        if(business == null) {
            return null;
        }
        
        ArrayList<Transaction> transactionList = business.getTransactionArrayListByBatch(batchIdentifier);
        if(transactionList == null) {
            return null;
        }
        
        List<Transaction> result = new ArrayList<Transaction>();
                
        for(Transaction transaction : transactionList) {
            String status = transaction.getTransactionStatus();
            if(status != null && status.equals("posted")) {
                result.add(transaction);
            }
        }
        return result;
    }
    
    @Override
    public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        // Each missing level (data, business, filtered list) returns null instead of an empty
        // document.
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        if (ts == null) return null;
        
        Document document = docBuilder.newDocument();
        // The element is created in the gx namespace, and the xmlns:gx attribute is set explicitly
        // so the serialised document declares the prefix on the root.
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        
        // Only "posted" transactions go into the document. A null status is left out.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("posted"))
                t.appendToElement(document,businessEl);
        }

        return document;
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {
        // The returned ZalrotroTrnXBRL is built by parsing the generated document, so it holds only
        // the posted transactions written there.
        Document doc = getTransactionsByTypeDocument(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        return gx;
    }

    /**
     * Same selection as getTransactionsByTypeDocument, but the Transaction objects from the loaded
     * business are returned directly instead of going through a document.
     */
    @Override
    public List<Transaction>getTransactionsByTypeConst(LocalDate fromDate, LocalDate toDate, Set<String>transactionTypeSet, Set<String>nameSet, Set<String>divisionSet, boolean isNoDivision, boolean hasDivision)
    throws Exception
    {

        // The Const variants read through loadZalrotroTrnXBRLTransaction, while the others use
        // getZalrotroTrnXBRLTransaction.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getTransactionArrayList(fromDate,toDate,transactionTypeSet,nameSet,divisionSet,isNoDivision,hasDivision);
        if (ts == null) return null;
        
        List<Transaction>result = new ArrayList<Transaction>();
        
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("posted"))
                result.add(t);
        }

        return result;
    }

    /**
     * @brief get the totals per account and provision, divisions and jobs are not supported here
     * 
     * @param filterText - if not empty only count lines whose transaction comment, date or line comment contains this text
     * @param fromDate - if not null count transactions with dates equal or after this date
     * @param toDate - if not null count transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty only count transactions for this counterparty
     * @param provisionIdentifier - if not empty only count lines with this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list holding one transaction with a total line for each account and provision
     */
    @Override
    public List<Transaction>getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are both accepted. Any other value throws
        // before any transactions are read.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getAccountProvisionTotals(filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }
    
    /**
     * @brief get the totals per account and provision over all transactions that are not cancelled
     * 
     * @param filterText - if not empty only count lines whose transaction comment, date or line comment contains this text
     * @param fromDate - if not null count transactions with dates equal or after this date
     * @param toDate - if not null count transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty only count transactions for this counterparty
     * @param provisionIdentifier - if not empty only count lines with this provision
     * @return list holding one transaction with a total line for each account and provision
     */
    public List<Transaction>getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
        // A missing data set or business returns null instead of a list with an empty totals
        // transaction.
        if (xt == null) return null;
        
        Business b = xt.getBusiness();
        if (b == null) return null;

        //
        // get the total for all transactions on each tax code on the account
        //
        Transaction result = new Transaction();
        result.setTransactionType("cash_payment"); // the totals are collected as lines of a single cash payment
        // This takes the unfiltered transaction list, so all date, counterparty, provision and
        // text filtering happens in this loop.
        ArrayList<Transaction>trns = b.getTransactionArrayList();

        HashMap<String,TransactionLine> workings = new HashMap<String,TransactionLine>();

        for (Transaction t:trns){

            String status = t.getTransactionStatus();
            // Every status except "cancelled" is totalled here, including a null status. The
            // document and list queries above keep only "posted".
            if (status != null && status.equals("cancelled"))
                continue; // if status is cancelled don't show in transaction list

            LocalDate localDate = t.getTransactionDateAsDate();
            // Date bounds are inclusive. Undated transactions are dropped only when a bound is
            // set; with no bounds they are counted.
            if (fromDate != null || toDate != null){

                // if date is null we won't use the transaction
                if (localDate == null)
                    continue;

                // compare dates if fromDate is set
                if (fromDate != null && localDate.isBefore(fromDate))
                    continue;

                // compare dates if toDate is set
                if (toDate != null && localDate.isAfter(toDate))
                    continue;
            }
            
            // filter on named counterparty if set
            String cid = t.getCounterpartyIdentifier();
            // When a counterparty is requested, transactions with no counterparty are excluded
            // along with those for other counterparties.
            if ((counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) && (cid == null || cid.isEmpty() || !(counterpartyIdentifier.equals(cid))))
                continue;

            boolean matchedTextFilter = false;
            // Matching is case-insensitive and looks at the comment first, then the date as
            // printed by prettyDateFormatter. The result applies to all lines of this transaction.
            if (filterText != null && !filterText.isEmpty()){
                String transactionComment = t.getTransactionComment();
                if (transactionComment != null && transactionComment.toLowerCase().contains(filterText.toLowerCase()))
                    matchedTextFilter = true;
                else if (localDate != null){
                    String formattedDate = prettyDateFormatter.format(localDate);
                    if (formattedDate != null && !formattedDate.isEmpty() && formattedDate.toLowerCase().contains(filterText.toLowerCase()))
                        matchedTextFilter = true;
                }
            }

            String tt = t.getTransactionType();

            for (int i=0;i<t.getTransactionLineCount();i++){
                TransactionLine tl = t.getTransactionLine(i); // just a local alias
                
                String pi = tl.getProvisionIdentifier();
                if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                    // When a provision is requested, lines without a provision are excluded too.
                    if (pi == null || pi.isEmpty() || !(provisionIdentifier.equals(pi)))
                        continue;
                }
                
                String ai = tl.getAccountIdentifier();
                Transaction ma = getAccountTransaction(ai);
                Transaction pt = getProvisionTransaction(pi);
                
                // If the transaction comment or date already matched, every line of the
                // transaction counts. Otherwise each line is kept only when its own comment
                // contains the filter text, and a line with no comment is dropped.
                if (filterText != null && !filterText.isEmpty() && !matchedTextFilter){
                    String lineComment = tl.getLineCommentString();
                    if (lineComment == null || !lineComment.toLowerCase().contains(filterText.toLowerCase()))
                        continue;
                }

                // One total line per account and provision pair. String concatenation turns a null
                // identifier into "null", so lines with no provision share one key per account.
                String key = ai+"_,_"+pi;
                TransactionLine wt = workings.get(key);
                if (wt == null){
                    wt = result.addBlankTransactionLine();
                    Account a = wt.getOrAddAccount();
                    a.setAccountIdentifier(ai);
                    // Name and classification are copied only when the account lookup finds
                    // something. Otherwise the total line carries just the identifier.
                    if (ma != null){
                        a.setAccountName(ma.getAccountName());
                        a.setAccountClassificationReference(ma.getAccountClassificationReference());
                    }
                    Provision p = wt.getOrAddProvision();
                    p.setProvisionIdentifier(pi);
                    // Provision details are copied only when the lookup succeeds. Otherwise the
                    // line carries just the provision identifier, which may be null.
                    if (pt != null){
                        p.setProvisionName(pt.getProvisionName());
                        p.setProvisionClassificationReference(pt.getProvisionClassificationReference());
                        p.setProvisionGrossBASClassification(pt.getProvisionGrossBASClassification());

                    }

                    // Zero the new total line so the first addDouble below adds onto 0.0 and the
                    // running totals start from nothing.
                    wt.setAmount(Double.valueOf(0.0));
                    wt.setProvisionAmount(Double.valueOf(0.0));
                    wt.setQuantity(0.0);

                    workings.put(key,wt);
                }

                Double a = tl.getAmountAsDouble();
                Double pa = tl.getProvisionAmountAsDouble();
                Double qty = tl.getQuantityAsDouble();

                if (tt != null){
                    // flip the sign for sales, receipts and purchase credits
                    if (tt.equals("sales_invoice") || tt.equals("sales_quote") || tt.equals("cash_received") || tt.equals("purchase_credit")){
                        if (a != null)
                            a = -a;
                        if (pa != null)
                            pa = -pa;
                        if (qty != null)
                            qty = -qty;
                    }
                }

                // Accumulate into the total line held in workings. The line belongs to result, so
                // updating it here updates the returned transaction.
                wt.setAmount(addDouble(a,wt.getAmountAsDouble()));
                wt.setProvisionAmount(addDouble(pa,wt.getProvisionAmountAsDouble()));
                wt.setQuantity(addDouble(qty,wt.getQuantityAsDouble()));
            }
        }

        // The list always holds exactly one transaction. When nothing matches it is a cash payment
        // with no lines.
        ArrayList<Transaction> listresult = new ArrayList<Transaction>();
        listresult.add(result);
        return listresult;
    }
    
    /**
     * @brief get the transaction line list for an account, divisions and jobs are not supported here
     * 
     * @param accountIdentifier - get the list of transaction lines for this account
     * @param filterText - text used to filter the lines
     * @param fromDate - if not null return transactions with dates equal or after this date
     * @param toDate - if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param provisionIdentifier - if not empty just return lines for this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are accepted. Any other value throws instead
        // of being ignored.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByAccount(accountIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }
            
    /**
     * @brief get the transaction line list for an account from freshly loaded transactions, divisions and jobs are not supported here
     * 
     * @param accountIdentifier - get the list of transaction lines for this account
     * @param filterText - text used to filter the lines
     * @param fromDate - if not null return transactions with dates equal or after this date
     * @param toDate - if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param provisionIdentifier - if not empty just return lines for this provision
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccountConst(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Same guard as the non-const variant: only null or empty division and job identifiers get
        // through.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByAccountConst(accountIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,provisionIdentifier);
    }

    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        // A missing account is treated as a caller error and throws. Missing data or business
        // returns null instead.
        if(accountIdentifier != null && !accountIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;
            
            // An explicit counterparty takes precedence. Otherwise the set is built from the
            // filter text.
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            // An explicit provision takes precedence. Otherwise the set is built from the filter
            // text.
            Set ps = null;
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                ps = new HashSet<String>();
                ps.add(provisionIdentifier);
            }
            else ps = buildProvisionMatchingSet(filterText);

            // The false argument sits in the includeCancelled position used by
            // getTransactionTransactionLinesByAccount. The trailing nulls fill the division and
            // job filter positions.
            return b.getTransactionLineArrayListByAccount(accountIdentifier,false,filterText,fromDate,toDate,cs,ps,null,null);
        }
        else{
            throw new Exception("Error, account is not set cannot get account transactions");
        }
    }

    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByAccountConst(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier)
    throws Exception
    {
        if(accountIdentifier != null && !accountIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = loadZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;
            
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            Set ps = null;
            if (provisionIdentifier != null && !provisionIdentifier.isEmpty()){
                ps = new HashSet<String>();
                ps.add(provisionIdentifier);
            }
            else ps = buildProvisionMatchingSet(filterText);

            // Same query as getTransactionLineListByAccount, but run on the business from
            // loadZalrotroTrnXBRLTransaction.
            return b.getTransactionLineArrayListByAccount(accountIdentifier,false,filterText,fromDate,toDate,cs,ps,null,null);
        }
        else{
            throw new Exception("Error, account is not set cannot get account transactions");
        }
    }

    /**
     * @brief get the transaction line list for a tax code, divisions and jobs are not supported here
     * 
     * @param provisionIdentifier tax code we want the lines for
     * @param filterText text used to filter the lines
     * @param fromDate if not null return transactions with dates equal or after this date
     * @param toDate if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param accountIdentifier - if not empty just return lines for this account
     * @param divisionIdentifier - must be empty
     * @param jobIdentifier - must be empty
     * @return list of filtered transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByProvision(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier)
    throws Exception
    {
        // Null and empty division or job identifiers are accepted. Any other value throws.
        if ((divisionIdentifier != null && !divisionIdentifier.isEmpty()) || (jobIdentifier != null && !jobIdentifier.isEmpty()))
            throw new Exception("Error, divisions and jobs not implemented in desktop version");
        
        return getTransactionLineListByProvision(provisionIdentifier,filterText,fromDate,toDate,counterpartyIdentifier,accountIdentifier);
    }

    /**
     * @brief get the transaction line list for a tax code
     * 
     * @param provisionIdentifier tax code we want the lines for
     * @param filterText text used to filter the lines
     * @param fromDate if not null return transactions with dates equal or after this date
     * @param toDate if not null return transactions with dates equal or before this date
     * @param counterpartyIdentifier - if not empty just return lines for this counterparty
     * @param accountIdentifier - if not empty just return lines for this account
     * @return list of filtered transaction lines
     */
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByProvision(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier)
    throws Exception
    {
        // A missing tax code throws. Missing data or business returns null.
        if(provisionIdentifier != null && !provisionIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            // An explicit counterparty takes precedence over the set built from the filter text.
            Set cs = null;
            if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()){
                cs = new HashSet<String>();
                cs.add(counterpartyIdentifier);
            }
            else cs = buildCounterpartyMatchingSet(filterText);
            
            Set as = null;
            if (accountIdentifier != null && !accountIdentifier.isEmpty()){
                as = new HashSet<String>();
                as.add(accountIdentifier);
            }
            else as = buildAccountMatchingSet(filterText);

            // The false argument and the trailing nulls are in the same positions as in the
            // account query.
            return b.getTransactionLineArrayListByProvision(provisionIdentifier,false,filterText,fromDate,toDate,cs,as,null,null);
        }
        else{
            throw new Exception("Error, tax code is not set cannot get tax code transactions");
        }
    }

    /**
     * @brief get the transaction line list for a home office
     * 
     * @param homeOfficeIdentifier
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByHomeOffice(String homeOfficeIdentifier)
    throws Exception
    {
        // A missing home office throws. Missing data or business returns null.
        if(homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = getZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            return b.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
        }
        else{
            throw new Exception("Error, homeOffice is not set cannot get homeOffice transactions");
        }
    }

    /**
     * @brief get the transaction line list for a home office from freshly loaded transactions
     * 
     * @param homeOfficeIdentifier
     * @return list of transaction lines
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine>getTransactionLineListByHomeOfficeConst(String homeOfficeIdentifier)
    throws Exception
    {
        // Same as getTransactionLineListByHomeOffice, but reads through
        // loadZalrotroTrnXBRLTransaction.
        if(homeOfficeIdentifier != null && !homeOfficeIdentifier.isEmpty()){
            ZalrotroTrnXBRL xt = loadZalrotroTrnXBRLTransaction();
            if (xt == null) return null;

            Business b = xt.getBusiness();
            if (b == null) return null;

            return b.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
        }
        else{
            throw new Exception("Error, homeOffice is not set cannot get homeOffice transactions");
        }
    }

    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate, Set<String>namedCounterpartySet, Set<String>divisionNameSet) 
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;
        
        ArrayList<Transaction>ts = b.getCancelledTransactions(fromDate, toDate, namedCounterpartySet, divisionNameSet);
        if (ts == null) return null;
        
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);
        
        // Entries returned by getCancelledTransactions are checked again, and only those whose
        // status is exactly "cancelled" are written.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled"))
                t.appendToElement(document,businessEl);
        }

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate, String namedCounterparty)
    throws Exception
    {
        // A null or empty name passes a null set, not an empty one.
        Set cs = null;
        if (namedCounterparty != null && !namedCounterparty.isEmpty()){
            cs = new HashSet<String>();
            cs.add(namedCounterparty);
        }

        Document doc = getCancelledTransactionsDocument(fromDate,toDate,cs,null);
        // No data yields null rather than an empty ZalrotroTrnXBRL.
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc,doc.getDocumentElement());
        
        return gx;
    }

    @Override
    public List<Transaction>getCancelledTransactionsConst(LocalDate fromDate, LocalDate toDate, String namedCounterparty)
    throws Exception
    {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
        if (gx == null) return null;
        
        Business b = gx.getBusiness();
        if (b == null) return null;

        Set cs = null;
        if (namedCounterparty != null && !namedCounterparty.isEmpty()){
            cs = new HashSet<String>();
            cs.add(namedCounterparty);
        }

        ArrayList<Transaction>ts = b.getCancelledTransactions(fromDate,toDate,cs,null);
        if (ts == null) return null;
        
        List<Transaction> result = new ArrayList<Transaction>();
        
        // Same status check as the document variant: only "cancelled" entries are returned, and a
        // null status is skipped.
        for (Transaction t:ts){
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled"))
                result.add(t);
        }

        return result;
    }
    
    public List<Transaction.TransactionTransactionLine>getTransactionTransactionLinesByAccount(String namedAccountFilter, boolean includeCancelled, String filter, LocalDate fromDate, LocalDate toDate, Set<String>namedCounterpartyFilter, Set<String>taxCodeFilter, Set<String>divisionNameFilter, Set<String>jobFilter)
    throws Exception
    {
        // With no stored document, an empty business is initialised so the query runs over no
        // transactions rather than returning null.
        Document doc = getZalrotroTrnXBRLTransactionDocument();
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        if (doc == null)
            gx.initBusiness();
        else
            gx.loadDocumentElement(doc,doc.getDocumentElement());
        
        Business b = gx.getBusiness();
        if (b == null) return null;

        return b.getTransactionLineArrayListByAccount(namedAccountFilter,includeCancelled,filter,fromDate,toDate,namedCounterpartyFilter,taxCodeFilter,divisionNameFilter,jobFilter);
    }
    
    /**
     * Reconcile and the operations below always throw in this adapter, so callers must expect an
     * exception for every call.
     */
    @Override
    public void reconcile(String reconcileCsv)
    throws Exception{
        throw new Exception("Error, reconcile not implemented with local files");
    }
    
    @Override
    public void split(String splitCsv)
    throws Exception{
        throw new Exception("Error, split not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, accounts receivable not implemented with local files");
    }
    
    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, accounts payable not implemented with local files");
    }

    @Override
    public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate)
    throws Exception{
        throw new Exception("Error, bank reconciliation not implemented with local files");
    }
    
    @Override
    public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate minDate, LocalDate maxDate, String transactionTypeFilter, String statusFilter)
    throws Exception
    {
        throw new Exception("Error, get transaction by type and status not implemented with local files");
    }
    /**
     * Takes the transaction, batch and activity statement write locks in that order and releases
     * them in reverse. Any other code that holds more than one of these must take them in the same
     * order, or two threads can deadlock.
     */
    public void deleteTransactionsPriorToDate(LocalDate testDate) throws Exception {

        try {
            // ensure that the transactions are not modified while deleting
            // if one transaction from a batch is deleted then cannot write other transactions from the batch because they are now missing
            // so need to lock the transactions from changes while deleting
            transactionsLock.writeLock().lock();
            batchLock.writeLock().lock();
            activityStatementLock.writeLock().lock();
            // first delete old transactions
            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLTransaction();
            if (accs == null) throw new Exception("Error, cannot delete transactions, unable to load the transaction list");
            accs.deleteTransactionsPriorToDate(testDate);
            Document savedoc = accs.buildDocument();
            saveAndEncryptDoc("transactions.xml",savedoc);

            // loads the batch, and deletes all old batches that no longer have transactions
            ZalrotroTrnXBRL batches = loadZalrotroTrnXBRLBatch();
            HashSet remove = new HashSet();
            ArrayList<Transaction> bts = batches.getTransactionArrayList();
            for (Transaction bt : bts) {
                Batch b = bt.getBatch();
                LocalDate bdate = b.getBatchPaymentDateAsDate();
                // A batch with no payment date counts as old. Once it has no transactions it is
                // removed.
                if (bdate == null || bdate.isBefore(testDate)) {
                    // old date
                    ZalrotroTrnXBRL btx = getTransactionsByBatch(b.getBatchIdentifier());
                    // A null result keeps the batch. Only an empty or null transaction list from a
                    // loaded result removes it.
                    if (btx == null) continue;
                    ArrayList<Transaction> trns = btx.getTransactionArrayList();
                    if (trns == null || trns.size() == 0) {
                        remove.add(bt);
                    }
                }
            }
            // batch.xml is rewritten only when at least one batch was removed.
            if (remove.size() > 0) {
                batches.deleteTransactions(remove);
                Document batchsavedoc = batches.buildDocument();
                saveAndEncryptDoc("batch.xml",batchsavedoc);
            }

            // activity statements that have no transactions
            // loads the activity statement list, and deletes all old activity statements that no longer have transactions
            List<String> asfilenames = new ArrayList<>();
            ZalrotroTrnXBRL asList = loadZalrotroTrnXBRLActivityStatementList();
            HashSet asremove = new HashSet();
            ArrayList<Transaction> asListTrns = asList.getTransactionArrayList();
            for (Transaction ast : asListTrns) {
                // get the activity statement
                ActivityStatement as = ast.getActivityStatement();
                LocalDate edate = as.getEndDateAsDate();
                // An activity statement with no end date counts as old, the same as batches with
                // no payment date.
                if (edate == null || edate.isBefore(testDate)) {
                    // old date
                    String asNumber = as.getActivityStatementNumber();
                    ArrayList<Transaction.TransactionTransactionLine> trns = getActivityStatementTransactions(as.getActivityStatementNumber());
                    if (trns == null || trns.size() == 0) {
                        // no transactions left, so delete the activity statement and its file
                        asremove.add(ast);
                        // The file name is built from the same number the list entry uses, so each
                        // removed entry takes its own file with it.
                        asfilenames.add("activityStatement_"+asNumber+".xml");
                    }
                }
            }
            if (asremove.size() > 0) {
                asList.deleteTransactions(asremove);
                Document assavedoc = asList.buildDocument();
                saveAndEncryptDoc("activityStatementList.xml",assavedoc);
                // The data files are deleted only after the updated list is saved. If the save
                // throws, the list on disk still points only at files that exist.
                deleteDataSources(asfilenames);
            }
        } finally {
            activityStatementLock.writeLock().unlock();
            batchLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }





    /**
     * Returns the shared cached list, not a copy. The write lock is used because the first call
     * assigns the field. With no file, an empty list is created in memory and written only by a
     * later save.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        try {
            provisionLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLProvision != null) return zalrotroTrnXBRLProvision;

            // load provision list
            Document cdoc = getDocumentDecrypt("provision.xml");
            // The field is set before the document is loaded. If loadDocumentElement throws, this
            // object stays cached and later calls return it without reading the file again.
            zalrotroTrnXBRLProvision = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                // An empty list is not saved here, so provision.xml stays absent until something
                // is saved.
                zalrotroTrnXBRLProvision.initProvisionList();
            } else {
                zalrotroTrnXBRLProvision.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLProvision;
        } finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            provisionLock.writeLock().lock();
            // save the provisions to the provision list
            // make sure that every provision has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLProvision();
            if (gx == null) throw new Exception("Error, cannot load provision list, cannot save");
            // check that we have a place to save provisions
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load provision list, cannot save");
            // check that there is a provision to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save provision no provision found");
            // make sure that the provision identifiers exist for all provisions
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // Every entry is checked before any is merged. One transaction without a provision
            // throws here, before the cached list is touched. Missing identifiers are assigned in
            // the caller's object, so the caller sees the new identifiers.
            for (Transaction t : acts) {
                Provision a = t.getProvision();
                if (a == null) throw new Exception("Error, cannot save provision, transaction with no provision");
                String ai = a.getProvisionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToProvisionIdentifier();
                }
            }
            // make sure all of the provisions exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            // Entries are matched by identifier. An unknown identifier gets a new blank
            // transaction in the cached list. The order of resulttrns follows the input.
            for (Transaction t : acts) {
                String ai = t.getProvisionIdentifier();
                Transaction gxt = gxb.getProvisionTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // Serialising t into a fresh document copies its content into the cached entry
                // instead of sharing the caller's object.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            // The cached list has already been changed above. If this save throws, memory keeps
            // the changes while the file does not.
            saveAndEncryptDoc("provision.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            // The result holds only the entries just saved, wrapped in gx:zalrotro and gx:business.
            // The gx prefix is declared on the root so the document carries the namespace
            // declaration.
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            // The returned object is built from its own document, so changing it does not change
            // the cached list.
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            provisionLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            provisionLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything. The finally block
            // still releases the locks.
            if (selectedProvisionTransactions == null || selectedProvisionTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedProvisionTransactions) {
                // Null identifiers are skipped and never reach the delete loop.
                if (ai != null) {
                    ais.add(ai);
                    // One identifier that is still in use aborts the whole call before anything is
                    // deleted, so nothing is removed.
                    if (trns.usesProvisionIdentifier(ai)) {
                        Transaction at = getProvisionTransaction(ai);
                        String provname = at.getProvisionName();
                        throw new Exception("Error, cannot delete provision " + provname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLProvision();
            if (accs == null) throw new Exception("Error, cannot delete provisions, unable to load the provision list");
            for (String ai : ais) {
                accs.deleteProvision(ai);
            }
            // The provision file is rewritten even if none of the identifiers matched an entry.
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("provision.xml",cdoc);
        } finally {
            provisionLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Error, divisions and jobs not implemented in locally stored files");
    }

    /**
     * Same caching rules as the provision list, using account.xml.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception {
        try {
            accountLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLAccount != null) return zalrotroTrnXBRLAccount;

            // load account list
            Document cdoc = getDocumentDecrypt("account.xml");
            zalrotroTrnXBRLAccount = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLAccount.initAccountList();
            } else {
                zalrotroTrnXBRLAccount.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLAccount;
        } finally {
            accountLock.writeLock().unlock();
        }
    }

    /**
     * Same steps as saveProvision, for accounts. An account without an identifier gets a UUID
     * before merging, and the result contains only the saved accounts.
     */
    @Override
    public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            accountLock.writeLock().lock();
            // save the account to the gl
            // make sure that every account has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLAccount();
            if (gx == null) throw new Exception("Error, cannot load account list, cannot save");
            // check that we have a place to save accounts
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load account list, cannot save");
            // check that there is an account to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save account no account found");
            // make sure that the account identifiers exist for all accounts
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                Account a = t.getAccount();
                if (a == null) throw new Exception("Error, cannot save account, transaction with no account");
                String ai = a.getAccountIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToAccountIdentifier();
                }
            }
            // make sure all of the accounts exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getAccountIdentifier();
                Transaction gxt = gxb.getAccountTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("account.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            accountLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedAccounts(Set<String> selectedAccountTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            accountLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything.
            if (selectedAccountTransactions == null || selectedAccountTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedAccountTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    // The first account still used by a transaction stops the call before any
                    // account is deleted.
                    if (trns.usesAccountIdentifier(ai)) {
                        Transaction at = getAccountTransaction(ai);
                        String acname = at.getAccountName();
                        throw new Exception("Error, cannot delete account " + acname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLAccount();
            if (accs == null) throw new Exception("Error, cannot delete accounts, unable to load the account list");
            for (String ai : ais) {
                accs.deleteAccount(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("account.xml",cdoc);
        } finally {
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



    /**
     * Same caching rules as the provision list, using counterparty.xml.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // this is the zalrotroTrnXBRL in the FAS3
            if (zalrotroTrnXBRLCounterparty != null) return zalrotroTrnXBRLCounterparty;

            // load counterparty list
            Document cdoc = getDocumentDecrypt("counterparty.xml");
            zalrotroTrnXBRLCounterparty = new ZalrotroTrnXBRL();
            if (cdoc == null) {
                zalrotroTrnXBRLCounterparty.initCounterpartyList();
            } else {
                zalrotroTrnXBRLCounterparty.loadDocumentElement(cdoc, cdoc.getDocumentElement());
            }
            return zalrotroTrnXBRLCounterparty;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    // this does the actual saving, and returns the saved counterparties as a document
    protected Document saveCounterpartyXBRLToDocument(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // save the counterparty to the counterparty list
            // make sure that every counterparty has an identifier
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            // check that we have a place to save counterparties
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot save");
            // check that there is a counterparty to save
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty no counterparty found");
            // make sure that the counterparty identifiers exist for all counterparties
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartyIdentifier();
                }
            }
            // make sure all of the counterparty exist, if not then add them in
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getCounterpartyIdentifier();
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                org.w3c.dom.Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                // Unlike accounts and provisions, matched entries here are loaded with
                // loadDocumentElement rather than loadDocumentElementOverwrite.
                gxt.loadDocumentElement(acdoc,acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transactions
            for (Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // The document is parsed after the lock is released. The returned object is separate from
        // the cached list.
        Document resultdocument = saveCounterpartyXBRLToDocument(zalrotroTrnXBRL);
        // load the saved counterparties from the returned document
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    // returns the saved counterparties as a document, without loading them into a ZalrotroTrnXBRL
    public Document saveCounterpartyDocument(Document document) throws Exception {
        ZalrotroTrnXBRL save = new ZalrotroTrnXBRL();
        save.loadDocumentElement(document,document.getDocumentElement());
        return saveCounterpartyXBRLToDocument(save);
    }

    @Override
    public void deleteSelectedCounterparties(Set<String> selectedCounterpartyTransactions) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            counterpartyLock.writeLock().lock();
            // A null or empty set returns without loading or saving anything.
            if (selectedCounterpartyTransactions == null || selectedCounterpartyTransactions.size() == 0) return;
            // first check that they are all not used in transactions
            ArrayList<String> ais = new ArrayList<>();
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            for (String ai : selectedCounterpartyTransactions) {
                if (ai != null) {
                    ais.add(ai);
                    // The first counterparty still used by a transaction stops the call before any
                    // counterparty is deleted.
                    if (trns.usesCounterpartyIdentifier(ai)) {
                        Transaction at = getCounterpartyTransaction(ai);
                        String provname = at.getCounterpartyLegalName();
                        throw new Exception("Error, cannot delete counterparty " + provname + " because it is used in a transaction");
                    }
                }
            }

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLCounterparty();
            if (accs == null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            for (String ai : ais) {
                accs.deleteCounterparty(ai);
            }
            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        } finally {
            counterpartyLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }
    }

    /**
     * Clears payroll details for the first counterparty with this identifier, saves the whole list
     * and returns only that counterparty.
     */
    public Document deleteCounterpartyPayrollDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            // A null or empty identifier throws before the list is loaded.
            if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if (gx == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            // check that we have a counterparty list to change
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Transaction resulttrn = null;
            ArrayList<Transaction> acts = gxb.getTransactionArrayList();
            for (Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                // Any entry without a counterparty that comes before the match throws, and nothing
                // is saved.
                if (a == null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if (ai != null && ai.equals(counterpartyIdentifier)) {
                    // found the counterparty
                    Counterparty c = t.getCounterparty();
                    if (c != null) c.deletePayrollDetails();
                    resulttrn = t;
                    break;
                }
            }
            // An unknown identifier throws before the file is written, so counterparty.xml is
            // unchanged.
            if (resulttrn == null) throw new Exception("Error, counterparty with the specified ID does not exist");
            // build document and save
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            // append the transaction
            resulttrn.appendToElement(resultdocument,businessEl);
            return resultdocument;
        } finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartyPayrollDetailsDocument(counterpartyIdentifier);
        if(resultdocument==null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Clears the super details of the first counterparty whose identifier matches, saves the list,
     * and returns only that transaction under gx:zalrotro/gx:business. Throws on an empty identifier
     * or when nothing matches.
     */
    public Document deleteCounterpartySuperDetailsDocument(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");

            Transaction resulttrn = null;

            ArrayList<Transaction> acts = gxb.getTransactionArrayList();

            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                // Only transactions before the match reach this check, because the loop stops at
                // the first hit. A transaction without a counterparty aborts the call before
                // anything is saved.
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                // Entries without an identifier can never match, so they are skipped rather than
                // treated as an error.
                if(ai==null) continue;
                if(ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if(c!=null) {
                        c.deleteSuperDetails();
                    }
                    resulttrn = t;
                    // Only the first match is changed. A later transaction with the same
                    // identifier is left as it is.
                    break;
                }
            }

            if(resulttrn==null) throw new Exception("Error, counterparty with the specified ID does not exist");

            // The file is saved before the reply is built, so a failure while building the reply
            // still leaves the deletion on disk.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            // Declares the gx prefix as an attribute in the DOM itself, not only when the document
            // is serialised.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            resulttrn.appendToElement(resultdocument,businessEl);


            return resultdocument;

        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        Document resultdocument = deleteCounterpartySuperDetailsDocument(counterpartyIdentifier);
        // A null document passes through as a null result.
        if(resultdocument==null) return null;
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
        return result;
    }

    /**
     * Same lookup, error and save rules as deleteCounterpartySuperDetailsDocument, but nothing is
     * returned to the caller.
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("Error, counterparty not specified");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot delete payroll details");

            Transaction resulttrn = null;

            ArrayList<Transaction> acts = gxb.getTransactionArrayList();

            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if(ai==null) continue;
                if(ai.equals(counterpartyIdentifier)) {
                    Counterparty c = t.getCounterparty();
                    if(c!=null) {
                        c.deleteSuperProductDetails();
                    }
                    resulttrn = t;
                    break;
                }
            }

            if(resulttrn==null) throw new Exception("Error, counterparty with the specified ID does not exist");

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            resulttrn.appendToElement(resultdocument,businessEl);


            return;

        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    /**
     * Merges the TFN declarations of each incoming counterparty into the stored counterparty with
     * the same identifier. This never creates a counterparty. Returns the stored transactions
     * after the merge.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyLock.writeLock().lock();
            if(zalrotroTrnXBRL==null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterparty();
            if(gx==null) throw new Exception("Error, cannot load counterparty list, cannot save");
            Business gxb = gx.getBusiness();
            if(gxb==null) throw new Exception("Error, cannot load counterparty list, cannot save");

            Business b = zalrotroTrnXBRL.getBusiness();
            if(b==null) throw new Exception("Error, cannot save counterparty no counterparty found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();

            // First pass: every incoming counterparty must have an identifier. One missing
            // identifier stops the call before any merge.
            for(Transaction t : acts) {
                Counterparty a = t.getCounterparty();
                if(a==null) throw new Exception("Error, cannot save counterparty, transaction with no counterparty");
                String ai = a.getCounterpartyIdentifier();
                if(ai==null||ai.isEmpty()) throw new Exception("Error, cannot save counterparty TFND. Counterparty identifier not set. Save the counterparty first");
            }

            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

            for(Transaction t : acts) {
                String ai = t.getCounterpartyIdentifier();
                // The counterparty must already be saved. Any throw in this loop happens before
                // saveAndEncryptDoc, so merges made earlier in the same call are not written to
                // disk.
                Transaction gxt = gxb.getCounterpartyTransaction(ai);
                if(gxt==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                Counterparty gxc = gxt.getCounterparty();
                if(gxc==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty does not exist. Save the counterparty first");
                Counterparty c = t.getCounterparty();
                if(c==null) throw new Exception("Error, cannot save counterparty TFND. Counterparty not specified.");

                for(SBRDocumentTFND0004 tfnd : c.getSBRDocumentTFND0004List()) {
                    // Check if a TFN exists with the same identifier
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    SBRDocumentTFND0004 existingTFND = null;
                    // A declaration with an identifier overwrites the stored one with that
                    // identifier, or is added when that identifier is unknown. A declaration
                    // without an identifier becomes a new entry and gets its identifier here, so
                    // saving the same declaration again (as the lodgement does) updates that entry.
                    if(tfndIdentifier!=null&&!tfndIdentifier.isEmpty()) {
                        existingTFND = gxc.getSBRDocumentTFND0004(tfndIdentifier);
                        if(existingTFND==null) existingTFND = gxc.addNewSBRDocumentTFND0004();
                    }
                    else {
                        tfnd.setTFND0004Identifier(UUID.randomUUID().toString());
                        existingTFND = gxc.addNewSBRDocumentTFND0004();
                    }
                    if(existingTFND==null) throw new Exception("Error, unable to save TFN declaration");
                    // The incoming declaration is written to a scratch document, and the stored
                    // entry is then loaded from that XML.
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    existingTFND.loadDocumentElement(doc,doc.getDocumentElement());
                }

                // The reply holds the stored transactions, not the incoming ones. A counterparty
                // listed twice in the input appears twice in the reply.
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterparty.xml",savedoc);

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
            xbrlEl.appendChild(businessEl);

            for(Transaction t : resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;


        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier, Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        try {
            counterpartyLock.writeLock().lock();

            if(counterpartyIdentifier==null||counterpartyIdentifier.isEmpty()) throw new Exception("No counterparty identifier specified, cannot delete counterparty TFNDs");
            // An empty selection is rejected rather than treated as a no-op.
            if(selectedCounterpartyTFNDIdentitifers==null||selectedCounterpartyTFNDIdentitifers.size()==0) throw new Exception("No counterparty TFNDs selected, cannot delete counterparty TFNDs");

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLCounterparty();
            if(accs==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty list");
            Business b = accs.getBusiness();
            if(b==null) throw new Exception("Error, cannot delete counterpartys, unable to load the business");
            Transaction t = b.getCounterpartyTransaction(counterpartyIdentifier);
            if(t==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty - transaction");
            Counterparty c = t.getCounterparty();
            if(c==null) throw new Exception("Error, cannot delete counterpartys, unable to load the counterparty");

            // Every selected declaration is checked before any is deleted. One unknown or lodged
            // identifier therefore deletes nothing.
            for(String tfndi : selectedCounterpartyTFNDIdentitifers) {
                SBRDocumentTFND0004 tfnd = c.getSBRDocumentTFND0004(tfndi);
                if(tfnd==null) throw new Exception("Error, selected TFN declaration not found");
                String status = tfnd.getSBRDocumentStatus();
                // "lodge_complete" is the status set after a successful lodgement in
                // saveCounterpartyTFNDLodgeInThread. Such declarations cannot be deleted.
                if(status!=null&&status.equals("lodge_complete")) {
                    throw new Exception("Error, cannot delete lodged TFN declaration");
                }
            }

            c.deleteSBRDocumentTFND0004(selectedCounterpartyTFNDIdentitifers);

            Document cdoc = accs.buildDocument();
            saveAndEncryptDoc("counterparty.xml",cdoc);
        }
        finally {
            counterpartyLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, leave entitlements not implemented for locally stored files");
    }

    /**
     * Sends a TFN declaration to be validated, or submitted when action is "lodge". The outcome is
     * recorded only on sbrDocumentTFND0004 as event messages, a receipt time and a status. No file
     * is saved here.
     */
    protected void saveCounterpartyTFNDLodgeInThread(SBRDocumentTFND0004 sbrDocumentTFND0004,String action,String businessLicenseIdentifier,String credentialId, String password) throws Exception {
        sbrDocumentTFND0004.getTFND0004INT();
        String tan = sbrDocumentTFND0004.getTaxAgentNumberId();
        String agentABN= sbrDocumentTFND0004.getAgentAustralianBusinessNumberId();
        String abn = sbrDocumentTFND0004.getAustralianBusinessNumberId();

        String tfn = sbrDocumentTFND0004.getTaxFileNumberId();

        String service= "http://sbr.gov.au/ato/tfnd/2017";
        String actionCode= "Validate.004.00";
        // If this is a lodgement then change the actionCode
        if(action!=null&&action.equals("lodge")) {
            actionCode= "Submit.004.00";
        }
        String licenseIdentifier=null;
        AgentDetails ad = profile.getAgentDetails();
        if(ad!=null) licenseIdentifier= ad.getAgentInvoiceReference();

        // The agent's invoice reference takes priority. businessLicenseIdentifier is used when
        // there are no agent details or the reference is empty.
        if(licenseIdentifier==null||licenseIdentifier.isEmpty()) licenseIdentifier= businessLicenseIdentifier;

        String businessIdentifier= null;
        String bmsID=null;

        BusinessMasterFile bmf = getBusinessMasterFile();
        if(bmf!=null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }

        // The timestamp and message identifier are regenerated on every call. The same message
        // identifier goes to the usage check and to the lodgement request.
        sbrDocumentTFND0004.setSBRDocumentDateTime();
        String timestamp = sbrDocumentTFND0004.getSBRDocumentDateTimeString();


        sbrDocumentTFND0004.generateTFNDMessageIdentifier();

        String messageId =sbrDocumentTFND0004.getTFNDMessageIdentifier();

        ZalrotroResult zalrotroResult = doUsageCheck(tan,agentABN,abn,null,service,actionCode,0,licenseIdentifier,null,businessIdentifier,bmsID,messageId);

        // A null result or "OK" goes straight on to lodgement. Warning codes add a message and
        // continue. Every other code, including unknown ones, adds an error message and returns
        // before anything is sent, leaving the status unchanged.
        String resultCode = null;
        if(zalrotroResult!=null) resultCode= zalrotroResult.getResultCode();
        if(resultCode!=null&&!resultCode.equals("OK")) {
            if(resultCode.equals("WARNVERSION")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"There is a new version available please go to www.accounting-software.example to download the latest version.","There is a new version available please go to www.accounting-software.example to download the latest version.");
            }
            else if(resultCode.equals("WARNLICENSE")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"Warning: " + zalrotroResult.getResultDescription(),"Warning: " + zalrotroResult.getResultDescription());
            }
            else if(resultCode.equals("WARNING")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Warning",resultCode,"Warning: " + zalrotroResult.getResultDescription(),"Warning: " + zalrotroResult.getResultDescription());
            }
            else if(resultCode.equals("ERRORLICENSE")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,zalrotroResult.getResultDescription(),zalrotroResult.getResultDescription());
                return;
            }
            else if(resultCode.equals("ERRORVERSION")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-software.example to download the latest version.","Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounting-software.example to download the latest version.");
                return;
            }
            else if(resultCode.equals("ERROR")) {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(),"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                return;
            }
            else {
                sbrDocumentTFND0004.addTFND0004BusinessEventMessage("Error",resultCode,"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription(),"Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                return;
            }
        }

        String identifier = sbrDocumentTFND0004.getTFND0004Identifier();
        // Log names depend only on the declaration identifier, so repeated calls reuse the same
        // file names.
        String stslogFileName = "TFND_" + identifier + "_sts.log";

        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

        // A missing STS result throws, so no lodgement request is sent.
        if(encryptedDataNode==null) throw new Exception("Error, unable to do signed request is your Machine credential valid?");

        Document attachdoc =  sbrDocumentTFND0004.buildTFND0004Document();

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc,"Attachment01",null);
        gatt.setDocumentName("TFND");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
        gattl.add(gatt);


        String logFileName = "TFND_" + identifier + "_prelodge.log";
        // Validation and lodgement write to separate logs, for example TFND_<id>_prelodge.log and
        // TFND_<id>_lodge.log.
        if(action!=null&&action.equals("lodge")) logFileName = "TFND_" + identifier + "_lodge.log";

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode,tan,agentABN,abn,null,tfn,service,actionCode,messageId,timestamp,gattl,zalrotroFile,logFileName,credentialId,password);
        // A null response leaves the status and messages unchanged, and no exception is thrown.
        if(zalrotroSBRResponse!=null) {
            try {
                zalrotroSBRResponse.parseResponse();
                // Get the parts

                zalrotroSBRResponse.resetPartIterator();
                // First pass: loads the overall event message. A part without a filename property
                // is also loaded here, because only a different, non-null name is skipped.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if(href==null) continue;
                    String filename = zalrotroSBRResponse.getPartProperty(href,"filename");
                    if(filename!=null&&!filename.equals("OverallEventMessage")) continue;
                    Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                    sbrDocumentTFND0004.loadSBROverallEventMessageDocument(doc,doc.getDocumentElement());
                }

                zalrotroSBRResponse.resetPartIterator();
                // Second pass: loads business and base event messages. Here a part must have a
                // matching filename.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if(href==null) continue;
                    String filename = zalrotroSBRResponse.getPartProperty(href,"filename");
                    if(filename!=null&&(filename.equals("BusinessEventMessage")||filename.equals("BaseEventMessage"))) {
                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                        sbrDocumentTFND0004.loadSBRBusinessEventMessageDocument(doc,doc.getDocumentElement());
                    }
                }

                // Check the business event (get the maximum severity)
                boolean ok = false;
                EventItems ei = sbrDocumentTFND0004.getBusinessEventItems();
                if(ei!=null) {
                    String maxError = ei.getMaximumSeverityCode();
                    // Only a maximum severity of "Information" counts as success. Any other
                    // severity, or no business event items at all, is treated as failure.
                    if(maxError!=null&&maxError.equals("Information")) {
                        ok = true;
                    }
                }

                String ts = zalrotroSBRResponse.getTimestamp();


                // The receipt time is recorded whether or not the request succeeded.
                sbrDocumentTFND0004.setLodgmentReceiptDatetime(ts);

                if(ok) {
                    if(action!=null&&action.equals("lodge")) {
                        sbrDocumentTFND0004.setSBRDocumentStatus("lodge_complete");
                    }
                    else {
                        sbrDocumentTFND0004.setSBRDocumentStatus("prelodge_complete");
                    }

                }
                else {
                    // A failed validation or lodgement sets the status back to "created", which
                    // replaces an earlier "prelodge_complete".
                    sbrDocumentTFND0004.setSBRDocumentStatus("created");
                }
            } finally {
                // The response is closed even if parsing or loading a part throws.
                zalrotroSBRResponse.close();
            }
        }

    }

	@Override
    public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action, String credentialId, String password) throws Exception {
    	if (counterpartyTFNDXBRL == null) {
    		throw new Exception("TFN declaration data not set");
    	}

    	if (zalrotroAUSKeyWrapper == null) {
			throw new Exception("Machine credential not loaded");
		}

    	// The credential is unlocked before the data is checked or saved, so a wrong credential or
    	// password throws before anything is written.
    	zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
		zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
		zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

		final Business b = counterpartyTFNDXBRL.getBusiness();

		if (b == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		final Transaction t = b.getTransaction(0);
		if (t == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		final SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();

		if (sbrDocumentTFND0004 == null) {
    		throw new Exception("TFN declaration data not set");
    	}

		// This save completes before lodging starts, so the returned result shows the document as
		// it was before the lodge.
		final ZalrotroTrnXBRL result = saveCounterpartyTFND(counterpartyTFNDXBRL);

		final BusinessMasterFile bmf = getBusinessMasterFile();
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

		//Lodge in the background; on failure the error is recorded on the document and saved
    	new Thread(new Runnable() {
    		@Override
    		public void run()
    		{
    			try
    			{
    				// After a successful lodge the declaration is saved again so the lodge outcome
    				// is kept. If that second save fails, the error is only printed.
    				saveCounterpartyTFNDLodgeInThread(sbrDocumentTFND0004, action, businessLicenseIdentifier, credentialId, password);
    				try{
        				saveCounterpartyTFND(counterpartyTFNDXBRL);
    				}
    				catch (Exception ee)
    				{
    					ee.printStackTrace();
    				}
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    				try
    				{
    					// Earlier event messages are cleared so the stored document carries just
    					// one ERROR message for the latest failure.
    					sbrDocumentTFND0004.removeEventMessages();
    					sbrDocumentTFND0004.addTFND0004BusinessEventMessage("ERROR", "ERROR", e.getMessage(), e.getMessage());
    					saveCounterpartyTFND(counterpartyTFNDXBRL);
    				}
    				catch(Exception ee)
    				{
    					ee.printStackTrace();
    				}
    			}
    		}
    	}).start();
		return result;
    }

	@Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception {
		try{
			batchLock.writeLock().lock();

	    	// The file is read only on the first call. Later calls return the same cached object.
	    	if (zalrotroTrnXBRLBatch != null) {
	    		return zalrotroTrnXBRLBatch;
	    	}

	    	Document cdoc = getDocumentDecrypt("batch.xml");

	    	zalrotroTrnXBRLBatch = new ZalrotroTrnXBRL();

			// A missing file yields an empty business rather than an error.
			if (cdoc == null) {
				zalrotroTrnXBRLBatch.initBusiness();
			}
			else{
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
	public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try{
			batchLock.writeLock().lock();

			if (zalrotroTrnXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLBatch();
			if (gx == null){
	    		throw new Exception("Error, cannot load batch list, cannot save");
	    	}

			final Business gxb = gx.getBusiness();

			if (gxb == null){
	    		throw new Exception("Error, cannot load batch list, cannot save");
	    	}

	    	final Business b = zalrotroTrnXBRL.getBusiness();

			if (b == null){
	    		throw new Exception("Error, cannot save batch, no batch data specified");
	    	}

	    	final ArrayList<Transaction> acts = b.getTransactionArrayList();

	    	// This first pass gives every batch an identifier so the second pass can match each
	    	// transaction by it. A transaction with no batch stops the whole save before the
	    	// stored list is touched.
	    	for (final Transaction t : acts) {
	    		Batch a = t.getBatch();
	    		if (a == null){
		    		throw new Exception("Error, cannot save batch, transaction with no batch");
		    	}
	    		String ai = a.getBatchIdentifier();
	    		if (ai == null || ai.isEmpty()){
	    			a.assignUUIDToBatchIdentifier();
	    		}
	    	}

	    	ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();

	    	for (final Transaction t : acts) {
				String ai = t.getBatchIdentifier();
	    		Transaction gxt = gxb.getBatchTransaction(ai);

	    		if (gxt == null){
	    			gxt = gxb.addBlankTransaction();

	    			// The default status applies only to new entries. It is set on the incoming
	    			// transaction before that transaction is serialised, so the stored copy
	    			// carries it.
	    			String batchStatus = t.getBatchStatus();
	    			if (batchStatus == null || batchStatus.isEmpty()) {
	    				t.setBatchStatus("created");
	    			}
	    		}

	    		// The incoming transaction is copied through a new document, and the overwrite
	    		// replaces the stored entry's contents with it.
	    		Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());

				resulttrns.add(gxt);
	    	}

			// The whole list is written to disk, but the result holds only the transactions passed
			// in this call.
			Document savedoc = gx.buildDocument();

			saveAndEncryptDoc("batch.xml", savedoc);

			Document resultdocument = docBuilder.newDocument();

			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (Transaction t : resulttrns){
				t.appendToElement(resultdocument, businessEl);
			}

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
	public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception {
		//Multithread safe
		try
		{
			transactionsLock.writeLock().lock();
			batchLock.writeLock().lock();

			// A null or empty set returns without reading or writing any file.
			if (selectedBatchTransactions == null || selectedBatchTransactions.size() == 0){
				return;
			}

	    	//Ensure all batches are not in use by any transaction
			ArrayList<String> ais = new ArrayList<String>();
			ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
			// Every identifier is checked before any batch is deleted, so a single batch still in
			// use leaves all of them in place. Null entries are skipped.
			for (String ai : selectedBatchTransactions) {
				if (ai != null) {
					ais.add(ai);

					if (trns.usesBatchIdentifier(ai)) {
						Transaction at = getBatchTransaction(ai);
						String acname = at.getBatchComment();
				    	throw new Exception("Error, cannot delete batch " + acname + " because it is used in a transaction");
				    }
				}
			}

			ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLBatch();
			if (accs == null){
	    		throw new Exception("Error, cannot delete batchs, unable to load the batch list");
	    	}

			for (String ai : ais) {
	    		accs.deleteBatch(ai);
			}

			Document cdoc = accs.buildDocument();
			saveAndEncryptDoc("batch.xml", cdoc);
		}
		finally
		{
			batchLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}
	}

	@Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception {
		try{
			activityStatementLock.writeLock().lock();

	    	if (zalrotroTrnXBRLActivityStatementList != null) {
	    		return zalrotroTrnXBRLActivityStatementList;
	    	}

	    	Document cdoc = getDocumentDecrypt("activityStatementList.xml");

	    	zalrotroTrnXBRLActivityStatementList = new ZalrotroTrnXBRL();

			if (cdoc == null) {
				zalrotroTrnXBRLActivityStatementList.initActivityStatementList();
			}
			else{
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
    public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try{
			activityStatementLock.writeLock().lock();

			if (zalrotroTrnXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

			ZalrotroTrnXBRL thisXBRL = loadZalrotroTrnXBRLActivityStatementList();

	    	if (thisXBRL == null){
	    		thisXBRL = new ZalrotroTrnXBRL();
				thisXBRL.initActivityStatementList();
	    	}

	    	final Business b = zalrotroTrnXBRL.getBusiness();

			if (b == null){
	    		throw new Exception("Error, cannot save activity statement list, no activity statement list data specified");
	    	}

			boolean modified = false;

	    	final ActivityStatementList asl = b.getActivityStatementList();

	    	// If the incoming data has no list, modified stays false. Nothing is written, and the
	    	// currently stored list is returned.
	    	if (asl != null) {
	    		modified = true;

	    		final ActivityStatementList thisASL = thisXBRL.getActivityStatementList();

		    	if (thisASL == null){
		    		throw new Exception("Error, cannot generate blank activity statement list");
		    	}

		    	final ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
		    	if (aslr != null) {
		    		final List<ASLStatement> aslsl = aslr.getASLStatementList();
		    		if (aslsl != null) {
		    			final ActivityStatementListResponse thisASLR = thisASL.getActivityStatementListResponse();
		    			if (thisASLR == null) {
		    				throw new Exception("Error, cannot generate blank activity statement list");
		    			}

		    			// Statements are merged by activity statement number. A match is replaced,
		    			// a new number is added, and one with no number is skipped. Stored
		    			// statements missing from the input are kept.
		    			for (ASLStatement asls : aslsl) {
		    				String asn = asls.getActivityStatementNumber();
					    	if (asn != null && !asn.isEmpty()) {
					    		ASLStatement thisASLS = thisASLR.getASLStatementByAsNumber(asn);
					    		if (thisASLS == null) {
					    			thisASLS = thisASLR.addASLStatement();
					    		}
					    		Document doc = docBuilder.newDocument();
					    		asls.appendToElement(doc);
					    		thisASLS.loadDocumentElement(doc, doc.getDocumentElement());
					    	}
		    			}
		    		}
		    	}

		    	// These header fields are overwritten unconditionally, so a null in the input
		    	// clears the stored value.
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
				if (aslint != null) {
					aslintabn = aslint.getActivityStatementListIntermediaryABN();
					aslinttan = aslint.getIdentifiers_TaxAgentNumber_Identifier();
					aslintsub = aslint.getReport_Submission_Date();
				}

				// The intermediary is kept only if at least one of its three fields is non-empty.
				// Otherwise any stored intermediary is removed.
				if (
						(aslintabn != null && !aslintabn.isEmpty()) ||
						(aslinttan != null && !aslinttan.isEmpty()) ||
						(aslintsub != null && !aslintsub.isEmpty())
				) {
					ActivityStatementListIntermediary thisint = thisASL.getOrAddActivityStatementListIntermediary();
					thisint.setActivityStatementListIntermediaryABN(aslintabn);
					thisint.setIdentifiers_TaxAgentNumber_Identifier(aslinttan);
					thisint.setReport_Submission_Date(aslintsub);
				}
				else {
					thisASL.deleteActivityStatementListIntermediary();
				}

				// Both event item sets are cleared first, so an input without them leaves none
				// stored.
				thisASL.deleteASLRBusinessEventItems();

				thisASL.deleteASLROverallEventItems();

				EventItems eis = asl.getBusinessEventItems();
				if (eis != null) {
					Document doc = docBuilder.newDocument();
		    		eis.appendToElement(doc);
		    		EventItems thiseis = thisASL.getOrAddBusinessEventItems();
		    		thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}

				eis = asl.getOverallEventItems();
				if (eis != null) {
					Document doc = docBuilder.newDocument();
					eis.appendToElement(doc);
					EventItems thiseis = thisASL.getOrAddOverallEventItems();
			    	thiseis.loadDocumentElement(doc, doc.getDocumentElement());
				}
	    	}

			Document savedoc = thisXBRL.buildDocument();

			if (modified) {
				saveAndEncryptDoc("activityStatementList.xml", savedoc);
			}

			// The caller gets a new object loaded from the saved document, not the cached list
			// itself.
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

			result.loadDocumentElement(savedoc, savedoc.getDocumentElement());

			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
		try{
			activityStatementLock.writeLock().lock();

	    	// Only a null or empty number returns null. Any other number yields a document, blank
	    	// if no file exists.
	    	if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
	    		return null;
	    	}

	    	ZalrotroTrnXBRL gx = null;

	    	// Only saveActivityStatement puts entries in this map. A document read from file here
	    	// is not added, so the next call reads the file again.
	    	gx = zalrotroTrnXBRLActivityStatementMap.get(activityStatementNumber);

	    	if (gx != null) {
	    		return gx;
	    	}

	    	String dataSource = "activityStatement_" + activityStatementNumber + ".xml";

	    	Document cdoc = getDocumentDecrypt(dataSource);

	    	gx = new ZalrotroTrnXBRL();

			if (cdoc == null) {
				gx.initActivityStatement();
			}
			else{
				gx.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}

			return gx;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

	protected Document getZalrotroTrnXBRLActivityStatementDocument(String activityStatementNumber) throws Exception {
    	ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLActivityStatement(activityStatementNumber);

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

		// The xmlns attribute is set explicitly so the gx prefix is declared when the document is
		// serialised.
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);

		for (Transaction t : ts){
			t.appendToElement(document, businessEl);
		}

		return document;
    }

	@Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
    	return getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

	@Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
    	Document doc = getActivityStatementDocument(activityStatementNumber);
    	if (doc == null) {
    		return null;
    	}
    	// Loading from the built document gives the caller its own object rather than the cached
    	// one.
    	ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    	gx.loadDocumentElement(doc, doc.getDocumentElement());
    	return gx;
    }

	@Override
	public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL saveXBRL) throws Exception {
		//Multithread safe but may not work as expected if multiple users on separate threads are saving different transactions at the same time.
		try
		{
			activityStatementLock.writeLock().lock();

			if (saveXBRL == null){
	    		throw new Exception("Error, nothing to save");
	    	}

	    	final Business saveB = saveXBRL.getBusiness();

			if (saveB == null){
	    		throw new Exception("Error, cannot save no activity statement found");
	    	}

	    	ArrayList<ActivityStatement> resultass = new ArrayList<ActivityStatement>();

	    	final ArrayList<Transaction> acts = saveB.getTransactionArrayList();

	    	for (final Transaction t : acts) {
	    		final ActivityStatement saveAS = t.getActivityStatement();
	    		// A statement with no number is neither saved nor included in the result.
	    		String saveASN = saveAS.getActivityStatementNumber();
	    		if (saveASN != null && !saveASN.isEmpty()) {

			    	// Each statement is copied into a fresh blank statement through a new
			    	// document, so the cache holds a copy rather than the caller's object.
			    	ZalrotroTrnXBRL newASXBRL = new ZalrotroTrnXBRL();
		    		newASXBRL.initActivityStatement();
			    	final ActivityStatement newAS = newASXBRL.getActivityStatement();

		    		Document acdoc = docBuilder.newDocument();
		    		saveAS.appendToElement(acdoc);
		    		newAS.loadDocumentElement(acdoc, acdoc.getDocumentElement());

		    		zalrotroTrnXBRLActivityStatementMap.put(saveASN, newASXBRL);

		    		// Each statement gets its own file named by its number. For example, number
		    		// 123 is stored in activityStatement_123.xml.
		    		String dataSource = "activityStatement_" + saveASN + ".xml";

					Document savedoc = newASXBRL.buildDocument();

					saveAndEncryptDoc(dataSource, savedoc);

					resultass.add(newASXBRL.getActivityStatement());
	    		}
	    	}

	    	Document resultdocument = docBuilder.newDocument();

			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (ActivityStatement as : resultass){
				// Each statement is wrapped in transaction and transactionLine elements so the
				// result is shaped like a business with transactions.
				Element transactionEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
				businessEl.appendChild(transactionEl);

				Element transactionLineEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:transactionLine");
				transactionEl.appendChild(transactionLineEl);

				as.appendToElement(resultdocument, transactionLineEl);
			}

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

			return result;
		}
		finally
		{
			activityStatementLock.writeLock().unlock();
		}
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate, ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate, ArrayList<String> paygwtaxes) throws Exception {
        try {
            //WRITE LOCK
            transactionsLock.writeLock().lock();
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

            if (gx == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            Business gxb = gx.getBusiness();

            if (gxb == null) {
                throw new Exception("Error, cannot load transaction list, cannot generate activity statement transactions");
            }

            // Marking changes the loaded business, and it is saved before the result document is
            // built. If building the result fails after this, the marking is still stored.
            ArrayList<Transaction.TransactionTransactionLine> marked = gxb.markActivityStatement(asNumber, asNumberList, startDate, endDate, gsttaxes, paySlipStartDate, paySlipEndDate, paygwtaxes);
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);

            //create a new, separate document with just the marked
            //get the transactions from the lines
            //remove duplicates

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            // Several marked lines can share one transaction. Each transaction is appended only
            // once, so the reloaded list does not repeat lines. For example, if lines 1 and 2 of
            // transaction 17 are both marked, transaction 17 is written once and its two lines
            // come back once each.
            HashSet<String> tns = new HashSet<String>();

            for (Transaction.TransactionTransactionLine ttl : marked) {
                Transaction t = ttl.getTransaction();
                String tn = t.getTransactionNumber();
                if (!tns.contains(tn)) {
                    tns.add(tn);
                    t.appendToElement(resultdocument, businessEl);
                }
            }

            // The returned lines come from a new ZalrotroTrnXBRL parsed out of resultdocument, not
            // from gxb, so they are not the objects that were just saved.
            ZalrotroTrnXBRL reloaded = new ZalrotroTrnXBRL();
            reloaded.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
            ArrayList<Transaction.TransactionTransactionLine> rv = new ArrayList<Transaction.TransactionTransactionLine>();
            Business reloadedB = reloaded.getBusiness();
            if (reloadedB == null) {
                throw new Exception("Error, something went wrong with generating activity statement transactions");
            }
            return reloadedB.getASTransactionTransactionLineArrayList(asNumber);
        } finally {
            //WRITE UNLOCK
            transactionsLock.writeLock().unlock();
        }
    }



    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        try {
            //WRITE LOCK
            transactionsLock.writeLock().lock();

            // An empty selection is rejected before the file is loaded, so nothing is saved.
            if ((ttls == null) || (ttls.isEmpty())) {
                throw new Exception("Error, no transaction lines selected");
            }

            Set<String> ttlnumberset = new HashSet<String>();

            for (Transaction.TransactionTransactionLine ttl: ttls) {
                String ttlASNumber = ttl.getActivityStatementNumber();
                // Each selected line must already carry exactly this AS number. A line with no AS
                // number is rejected here too, so lines can only be removed from the AS they were
                // first placed on.
                if ((ttlASNumber == null) || (!ttlASNumber.equals(asNumber))) {
                    throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
                }
                String tn = ttl.getTransactionNumber();
                if ((tn != null) && (!tn.isEmpty())) {
                    String tln = ttl.getLineNumber();
                    if ((tln != null) && (!tln.isEmpty())) {
                        // The key joins the transaction number and line number, e.g. "17|2". Lines
                        // missing either number are skipped, and if every line is skipped the
                        // method throws because nothing is removed.
                        ttlnumberset.add(tn + "|" + tln);
                    }
                }
            }

            // A null asNumber makes the loop above throw first for any selected line. Only an
            // empty asNumber whose lines also carry an empty AS number reaches this check.
            if ((asNumber == null) || (asNumber.isEmpty())) {
                throw new Exception("Error, activity statement number not set");
            }

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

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
                    if ((tn != null) && (!tn.isEmpty())) {
                        String tln = ttl.getLineNumber();
                        if ((tln != null) && (!tln.isEmpty())) {
                            if (ttlnumberset.contains(tn + "|" + tln)) {
                                // The AS number is cleared on the loaded line before saving, so
                                // the saved transactions no longer tie this line to the AS.
                                ttl.setActivityStatementNumber(null);
                                removeset.add(ttl);
                            }
                        }
                    }
                }
            }
            if (removeset.isEmpty()) {
                throw new Exception("Error, no transactions removed from activity statement");
            }
            // Reaching here means removeset is not empty, so marked is not null.
            marked.removeAll(removeset);
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("transactions.xml",savedoc);
            //create a new, separate document with just the marked
            //get the transactions from the lines
            //remove duplicates

            Document resultdocument = docBuilder.newDocument();

            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);

            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            HashSet<String> tns = new HashSet<String>();

            // This runs after removeAll, so only the lines still on the AS are copied into the
            // result.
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
            //WRITE UNLOCK
            transactionsLock.writeLock().unlock();
        }

    }


    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if ((asNumber == null) || (asNumber.isEmpty())) {
            throw new Exception("AS number not set in get activity statement transactions.");
        }

        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();

        if (gx == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        Business gxb = gx.getBusiness();

        if (gxb == null) {
            throw new Exception("Error, cannot load transaction list, cannot get activity statement transactions");
        }

        ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getASTransactionTransactionLineArrayList(asNumber);
        Document resultdocument = docBuilder.newDocument();

        Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        resultdocument.appendChild(xbrlEl);

        Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        HashSet<String> tns = new HashSet<String>();

        // A null list gives a business element with no transactions, which is then reloaded like
        // any other result.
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
     * Each statement is sent and handled separately. An exception for one statement is printed and
     * the loop moves on to the next.
     */
    protected void activityStatementPrefillDownloadInThread(ActivityStatementList activityStatementList, String credentialId, String password) {
        String tan = null;
        String agentABN = null;
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }

        ZoneId zoneIdUTC = ZoneId.of( "UTC" );
        ZonedDateTime zdt = ZonedDateTime.now(zoneIdUTC);
        ActivityStatementListResponse r = activityStatementList.getActivityStatementListResponse();
        ArrayList<ASLStatement> aslStatementList = r.getASLStatementList();
        if (aslStatementList != null) {
            for (ASLStatement aslStatement : aslStatementList) {
                try {
                    // The prefill document, timestamp and message id are built fresh for each
                    // statement. The same messageId names the log files and goes into the lodge
                    // call.
                    Document attachdoc = activityStatementList.buildActivityStatementPrefillDocument(aslStatement);

                    aslStatement.setSBRDocumentDateTime();
                    String timestamp = aslStatement.getSBRDocumentDateTime();

                    aslStatement.generateASLSMessageIdentifier();
                    String messageId = aslStatement.getASLSMessageIdentifier();

                    String stslogFileName = "ASLR_" + messageId + "_prefill.log";
                    // The node returned by the STS exchange is passed into the lodge call below.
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

                            // look for an OverallEventMessage first
                            zalrotroSBRResponse.resetPartIterator();
                            String href = null;
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("OverallEventMessage"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        aslStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                                    }
                                }

                            }
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("BaseEventMessage"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        aslStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                                    }
                                }

                            }
                            zalrotroSBRResponse.resetPartIterator();
                            while (zalrotroSBRResponse.hasNextPart()) {
                                href = zalrotroSBRResponse.nextPartHref();

                                if (href != null) {
                                    String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                                    if ((filename != null) && (filename.equals("BusinessResponse"))) {
                                        Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                                        String asNumber = aslStatement.getActivityStatementNumber();
                                        ZalrotroTrnXBRL asXBRL = getActivityStatement(asNumber);
                                        if (asXBRL != null) {
                                            ActivityStatement as = asXBRL.getActivityStatement();
                                            if (as != null) {
                                                // parse the message into the as object
                                                as.loadSBRDocumentRoot(doc, doc.getDocumentElement(), false);
                                                // The number is set after loading the response, so
                                                // the saved AS keeps this statement's number
                                                // whatever the response contains.
                                                as.setActivityStatementNumber(asNumber);
                                                String atoStatus = as.getReportProcessStatusCode();
                                                // Only the status "FIN" marks the AS as lodged. Any
                                                // other code, or none at all, leaves it as
                                                // prefill_complete.
                                                if ((atoStatus != null) && (atoStatus.equals("FIN"))) {
                                                    as.setSBRDocumentStatus("lodge_complete");
                                                } else {
                                                    as.setSBRDocumentStatus("prefill_complete");
                                                }
                                                as.setASCertAlias(credentialId);
                                                as.setSBRDocumentDateTime();
                                                as.setAustralianBusinessNumber(abn);
                                            }
                                            // Called whenever the activity statement loads, even
                                            // when it holds no ActivityStatement.
                                            saveActivityStatement(asXBRL);
                                        }
                                    }
                                }

                            }

                        } finally {
                            // Closed in finally, so the response is released even if parsing or
                            // saving throws.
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
     * Runs one list download for the given search criteria: usage check, STS request, then the
     * List request, loading each response part into the list. It throws for a failed STS request
     * or for errors from the calls, but usage-check refusals return quietly.
     */
    protected void saveActivityStatementListDownloadInThread(final ActivityStatementList activityStatementList, final String searchCriteria, final String businessLicenseIdentifier, final LocalDate endDate, final String credentialId, final String password) throws Exception {
        ActivityStatementListIntermediary activityStatementListIntermediary = activityStatementList.getActivityStatementListIntermediary();
        String tan = null;
        String agentABN = null;
        if (activityStatementListIntermediary != null) {
            tan = activityStatementListIntermediary.getIdentifiers_TaxAgentNumber_Identifier();
            agentABN = activityStatementListIntermediary.getActivityStatementListIntermediaryABN();
        }
        String abn = activityStatementList.getActivityStatementListABN();
        String tfn = activityStatementList.getActivityStatementListTFN();
        String service = "http://sbr.gov.au/ato/as/2009";
        String action = "List.001.00";
        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null) {
            licenseIdentifier = ad.getAgentInvoiceReference();
        }
        // The agent's invoice reference takes precedence, and the business reference is used only
        // when the agent has none or it is empty.
        if (licenseIdentifier == null || licenseIdentifier.isEmpty()) {
            licenseIdentifier = businessLicenseIdentifier;
        }

        String businessIdentifier = null;
        String bmsID = null;
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf != null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }
        // The timestamp and message identifier are fixed before the usage check, so the check, the
        // request and the log file names all carry the same message identifier.
        activityStatementList.setSBRDocumentDateTime();
        String timestamp = activityStatementList.getSBRDocumentDateTime();
        activityStatementList.generateASLRMessageIdentifier();
        String messageId = activityStatementList.getASLRMessageIdentifier();
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, action, -1, licenseIdentifier, endDate, businessIdentifier, bmsID, messageId);
        String resultCode = null;
        if (zalrotroResult != null) {
            resultCode = zalrotroResult.getResultCode();
        }
        // A null result is treated like OK, so the download goes ahead when the usage check gives
        // nothing back.
        if (resultCode == null || resultCode.equals("OK")) {
            // Allow to download the ASL
        } else if (resultCode.equals("WARNVERSION")) {
            // Allows to download the ASL, but giver users a warning that their version is out of date
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
        } else if (resultCode.equals("WARNLICENSE")) {
            // Allows to download the ASL, but giver users a warning about their license
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
        } else if (resultCode.equals("WARNING")) {
            // Allows to download the ASL, but giver users a warning that there is a non specific warning on their use.
            activityStatementList.addASLRBusinessEventItem("Warning", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
        } else if (resultCode.equals("ERRORLICENSE")) {
            // This is a real issue
            activityStatementList.addASLRBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            // Usage-check errors return without throwing, so the caller still saves and goes on to
            // its next pass. Only the event item added here records the refusal.
            return;
        } else if (resultCode.equals("ERRORVERSION")) {
            // Disable the button or force upgrade
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
            return;
        } else if (resultCode.equals("ERROR")) {
            // You might have the incorrect service or something like this. This error should never happen.
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        } else {
            // this might be a new error code, still resolves to the same actions as "ERROR"
            activityStatementList.addASLRBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        }

        // The search criteria is set only after the usage check passes and before the document is
        // built, so it goes into the request document.
        activityStatementList.setReport_Statement_SearchCriteriaGroupStatus_Code(searchCriteria);

        Document attachdoc = activityStatementList.buildActivityStatementListDocument();
        // List log files are named by message identifier, as "ASLR_<id>_sts.log" and
        // "ASLR_<id>_list.log", so each download gets its own pair.
        String stslogFileName = "ASLR_"+messageId+"_sts.log";

        // The STS exchange must succeed before the lodge request, because the node it returns is
        // passed into that request. Null is treated as a failed signed request.
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);
        String logFileName = "ASLR_"+messageId+"_list.log";

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, action, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null) {
            try {
                zalrotroSBRResponse.parseResponse();
                zalrotroSBRResponse.resetPartIterator();
                // Each pass restarts the part iterator, so a part is found wherever it sits in the
                // response. Overall event messages are always loaded before business event
                // messages and before the business response.
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("OverallEventMessage")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BaseEventMessage")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatementList.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BusinessResponse")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                            activityStatementListResponse.loadSBRDocumentElement(doc, doc.getDocumentElement());
                            // Now loop through the ASL numbers and where one isn't set, set one using the government generated identifier
                            for (ASLStatement asls: activityStatementListResponse.getASLStatementList()) {
                                String asn = asls.getActivityStatementNumber();
                                // Statements that already have a number keep it. A missing number
                                // is filled only when the government identifier is non-empty;
                                // otherwise it stays empty.
                                if (asn == null || asn.isEmpty()) {
                                    String din = asls.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
                                    if (din != null && !din.isEmpty()) {
                                        asls.setActivityStatementNumber(din);
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // The response is closed even when parsing or loading a part throws.
                zalrotroSBRResponse.close();
            }
        }
    }

    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, final String credentialId, final String password) throws Exception {
        if (activityStatementListXBRL == null) {
            throw new Exception("Activity statement list data not set");
        }
        if (zalrotroAUSKeyWrapper == null) {
            throw new Exception("Machine credential not loaded");
        }
        // The credential is loaded and unlocked here on the calling thread. A missing credential
        // or a wrong password therefore throws to the caller before any thread starts.
        zalrotroAUSKeyWrapper.loadAUSKeyCredential( credentialId);
        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if (activityStatementList == null) {
            throw new Exception("Activity statement list data not set");
        }
        // The list is stored before the thread starts changing it.
        saveActivityStatementList(activityStatementListXBRL);
        BusinessMasterFile bmf = getBusinessMasterFile();
        final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
        final String endDateStr = activityStatementList.getEndDate();
        // The end date must be ISO yyyy-MM-dd text for LocalDate.parse. A null or any other format
        // throws on the calling thread.
        final LocalDate endDate = LocalDate.parse(endDateStr);
        // Download in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old event items are cleared once, before both passes, so warnings and errors
                    // from the "All" and "Historical" passes end up together on the same list.
                    activityStatementList.deleteASLROverallEventItems();
                    activityStatementList.deleteASLRBusinessEventItems();
                    saveActivityStatementListDownloadInThread(activityStatementList, "All", businessLicenseIdentifier, endDate, credentialId, password);
                    // Saving between passes keeps the "All" result stored even if the "Historical"
                    // pass throws.
                    saveActivityStatementList(activityStatementListXBRL);
                    saveActivityStatementListDownloadInThread(activityStatementList, "Historical", businessLicenseIdentifier, endDate, credentialId, password);
                    // The status becomes "created" only after both passes have returned.
                    activityStatementList.setSBRDocumentStatus("created");
                    saveActivityStatementList(activityStatementListXBRL);
                    // The prefill runs only after both list passes are saved, and it is given the
                    // same credential and password.
                    activityStatementPrefillDownloadInThread(activityStatementList, credentialId, password);
                    // now we want to renew our machine credential
                    try {
                        zalrotroAUSKeyWrapper.renewMachineCredential(credentialId, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any exception from either pass or from the prefill resets the status to
                    // "created". It also replaces all event items with one ERROR item carrying the
                    // exception message, which can be null.
                    e.printStackTrace();
                    try {
                        activityStatementList.setSBRDocumentStatus("created");
                        activityStatementList.deleteASLROverallEventItems();
                        activityStatementList.deleteASLRBusinessEventItems();
                        activityStatementList.addASLRBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatementList(activityStatementListXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Validates or submits one activity statement: "lodge" selects Submit.001.00 and anything else
     * selects Validate.001.00. On acceptance it also updates the matching entry in the stored
     * statement list.
     */
    protected void saveActivityStatementLodgeInThread(final ActivityStatement activityStatement, final String action, final String businessLicenseIdentifier, final String credentialId, final String password) throws Exception {
        ASIntermediary asIntermediary = activityStatement.getASIntermediary();
        String tan = null;
        String agentABN = null;
        if (asIntermediary != null) {
            tan = asIntermediary.getTaxAgentNumberIdentifier();
            agentABN = asIntermediary.getAustralianBusinessNumberIdentifier();
        }
        String abn = activityStatement.getAustralianBusinessNumberIdentifier();
        String tfn = activityStatement.getTaxFileNumberIdentifier();
        // The statement number is read before the response is loaded, so the lookup in the stored
        // list below uses the number the request was sent with.
        String asNumber = activityStatement.getActivityStatementNumber();
        String service = "http://sbr.gov.au/ato/as/2009";
        String actionCode = "Validate.001.00";

        // Only the exact action "lodge" submits. Null or any other value is a prelodge validation.
        if (action != null && action.equals("lodge")) {
            actionCode = "Submit.001.00";
        } else {
            // OK, if this is a prelodge then we need to make sure it isn't a BAS revision
            String rev = activityStatement.getReportStatementRevisionIndicator();
            // Revisions are rejected only for prelodge, so a revision can still be lodged.
            if (rev != null && rev.equals("true")) {
                throw new Exception("Error, you cannot prelodge validate a BAS revision, just go straight to lodge.");
            }
        }

        String licenseIdentifier = null;
        AgentDetails ad = profile.getAgentDetails();
        if (ad != null) {
            licenseIdentifier = ad.getAgentInvoiceReference();
        }
        if (licenseIdentifier == null || licenseIdentifier.isEmpty()) {
            licenseIdentifier = businessLicenseIdentifier;
        }

        String businessIdentifier = null;
        String bmsID = null;
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf != null) {
            businessIdentifier = bmf.getBusinessIdentifier();
            bmsID = bmf.getSoftwareInformationBusinessManagementSystemId();
        }
        activityStatement.setSBRDocumentDateTime();
        String timestamp = activityStatement.getSBRDocumentDateTime();

        activityStatement.generateASMessageIdentifier();
        String messageId = activityStatement.getASMessageIdentifier();
        // The usage check uses the statement's own end date, unlike the list download, which is
        // given its end date by the caller.
        ZalrotroResult zalrotroResult = doUsageCheck(tan, agentABN, abn, null, service, actionCode, 0, licenseIdentifier, activityStatement.getEndDateAsDate(), businessIdentifier, bmsID, messageId);
        String resultCode = null;
        if (zalrotroResult != null) {
            resultCode = zalrotroResult.getResultCode();
        }
        if (resultCode == null || resultCode.equals("OK")) {
            // Allow to lodge
        } else if (resultCode.equals("WARNVERSION")) {
            // Allows to lodge, but giver users a warning that their version is out of date
            activityStatement.addASBusinessEventItem("Warning", resultCode, "There is a new version available please go to www.vendor-downloads.example to download the latest version.", "There is a new version available please go to www.vendor-downloads.example to download the latest version.");
        } else if (resultCode.equals("WARNLICENSE")) {
            // Allows to lodge, but giver users a warning about their license
            activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: "+zalrotroResult.getResultDescription(), "Warning: "+zalrotroResult.getResultDescription());
        } else if (resultCode.equals("WARNING")) {
            // Allows to lodge, but giver users a warning that there is a non specific warning on their use.
            activityStatement.addASBusinessEventItem("Warning", resultCode, "Warning: "+zalrotroResult.getResultDescription(), "Warning: "+zalrotroResult.getResultDescription());
        } else if (resultCode.equals("ERRORLICENSE")) {
            // This is a real issue
            activityStatement.addASBusinessEventItem("License error", resultCode, zalrotroResult.getResultDescription(), zalrotroResult.getResultDescription());
            return;
        } else if (resultCode.equals("ERRORVERSION")) {
            // Disable the button or force upgrade
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.", "Error, the version of the software you are using is out of date. You need to upgrade first please go to www.vendor-downloads.example to download the latest version.");
            return;
        } else if (resultCode.equals("ERROR")) {
            // You might have the incorrect service or something like this. This error should never happen.
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        } else {
            // this might be a new error code, still resolves to the same actions as "ERROR"
            activityStatement.addASBusinessEventItem("Error", resultCode, "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription(), "Error, unable to check version or license information, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
            return;
        }

        String identifier = activityStatement.getActivityStatementNumber();

        // Lodge log files are named by statement number, so every prelodge and lodge of one
        // statement uses the same "_sts.log" name. The second log ends in "_prelodge.log" or
        // "_lodge.log".
        String stslogFileName = "AS_"+identifier+"_sts.log";

        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        // The document is built from the action, so prelodge and lodge can produce different
        // requests for the same statement.
        Document attachdoc = activityStatement.buildActivityStatementDocument(action);
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(attachdoc, "Attachment01", null);
        gatt.setDocumentName("AS");
        gatt.setDocumentType("BASE");
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        gattl.add(gatt);

        String logFileName = "AS_"+identifier+"_prelodge.log";
        if (action != null && action.equals("lodge")) {
            logFileName = "AS_"+identifier+"_lodge.log";
        }

        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encryptedDataNode, tan, agentABN, abn, null, tfn, service, actionCode, messageId, timestamp, gattl, zalrotroFile, logFileName, credentialId, password);
        if (zalrotroSBRResponse != null) {
            try {
                zalrotroSBRResponse.parseResponse();
                // OverallEventMessage, parts without a filename are loaded as well
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename == null || (filename.equals("OverallEventMessage"))) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        // Both "BusinessEventMessage" and "BaseEventMessage" parts are loaded as
                        // business event messages, whereas the list download only looks for
                        // "BaseEventMessage".
                        if (filename != null && (filename.equals("BusinessEventMessage") || filename.equals("BaseEventMessage") )) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRBusinessEventMessageDocument(doc, doc.getDocumentElement());
                        }
                    }
                }
                // The statement counts as accepted only when the highest severity among the
                // business event items is exactly "Information". With no event items, or with any
                // warning or error, it stays false.
                boolean ok = false;
                // Need to check to make sure there are no real errors
                EventItems ei = activityStatement.getBusinessEventItems();
                if (ei != null) {
                    String maxError = ei.getMaximumSeverityCode();
                    if (maxError != null && maxError.equals("Information")) {
                        ok = true;
                    }
                }

                zalrotroSBRResponse.resetPartIterator();
                while (zalrotroSBRResponse.hasNextPart()) {
                    String href = zalrotroSBRResponse.nextPartHref();
                    if (href != null) {
                        String filename = zalrotroSBRResponse.getPartProperty(href, "filename");
                        if (filename != null && filename.equals("BusinessResponse")) {
                            Document doc = zalrotroSBRResponse.getDocumentByHref(href);
                            activityStatement.loadSBRDocumentRoot(doc, doc.getDocumentElement(), true);
                        }
                    }
                }
                // The receipt time is recorded from the response whether or not the statement was
                // accepted.
                String ts = zalrotroSBRResponse.getTimestamp();
                activityStatement.setLodgmentReceiptDatetime(ts);
                if (ok) {
                    // here if the action was lodge then we mark it as lodge_complete. If it was prelodge we mark it as prelodge_complete
                    if (action != null && action.equals("lodge")) {
                        activityStatement.setSBRDocumentStatus("lodge_complete");
                    } else {
                        activityStatement.setSBRDocumentStatus("prelodge_complete");
                    }
                    // we need to reload it
                    try {
                        ZalrotroTrnXBRL aslX = getZalrotroTrnXBRLActivityStatementList();
                        if (aslX != null) {
                            ActivityStatementList asl = aslX.getActivityStatementList();
                            if (asl != null) {
                                ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
                                if (aslr != null) {
                                    ASLStatement aslStatement = aslr.getASLStatementByAsNumber(asNumber);
                                    if (aslStatement != null) {
                                        // Update this statement in the statement list, also not that if you are using SBR trn format direct then you might not have validated being able to update more fields
                                        // like this, but as we are sticking to what SBR reports in the DocumentsUpdatableByReceivingEndPoint group then this should be fine.
                                        String value = activityStatement.getReportProcessStatusCode();
                                        if (value != null) {
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        }
                                        value = activityStatement.getBusinessDocumentGovernmentGeneratedIdentifierText();
                                        if (value != null) {
                                            aslStatement.setBusinessDocument_GovernmentGeneratedIdentifier_Text(value);
                                        }
                                        value = activityStatement.getPaymentRecordDueDate();
                                        if (value != null) {
                                            aslStatement.setPaymentRecord_Due_Date(value);
                                        }
                                        value = activityStatement.getLodgmentDueDate();
                                        if (value != null) {
                                            aslStatement.setLodgment_Due_Date(value);
                                        }
                                        // if the action was lodge and the results is Processed then we change this to Finalised instead
                                        value = activityStatement.getReportProcessStatusCode();
                                        if (value != null) {
                                            if (value.equals("DSP") && action != null && action.equals("lodge")) {
                                                value = "FIN";
                                            }
                                            aslStatement.setReport_ProcessStatus_Code(value);
                                        }
                                        // The stored list is saved only when it holds a statement
                                        // with the same number.
                                        saveActivityStatementList(aslX);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any response that is not accepted, for lodge and prelodge alike, leaves the
                    // statement marked "prefill_complete".
                    activityStatement.setSBRDocumentStatus("prefill_complete");
                }
            } finally {
                // The response is closed even when parsing, loading a part or the severity check
                // throws.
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
        // The credential is loaded and unlocked before anything is saved. A failure here throws to
        // the caller, and nothing is saved or lodged.
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
        zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
        zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

        ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
        if (activityStatement == null) {
            throw new Exception("Activity statement data not set");
        }

        // The statement is saved and returned before lodging starts, so the result does not
        // include the lodgement outcome. That outcome is written by the later saves in the thread.
        ZalrotroTrnXBRL result = saveActivityStatement(activityStatementXBRL);

        BusinessMasterFile bmf = getBusinessMasterFile();
        String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();

        final ActivityStatement finalActivityStatement = activityStatement;
        // lodge in the background; the outcome is recorded on the saved activity statement
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveActivityStatementLodgeInThread(finalActivityStatement, action, businessLicenseIdentifier, credentialId, password);

                    // Failures in this save and in the credential renewal are only printed. They
                    // are caught here so they do not reach the outer catch, which would mark a
                    // lodgement that succeeded as an error.
                    try {
                        saveActivityStatement(activityStatementXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    try {
                        // The machine credential is renewed only after a lodgement that did not
                        // throw.
                        zalrotroAUSKeyWrapper.renewMachineCredential(credentialId, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // On a lodgement failure, existing messages are replaced by a single ERROR
                        // item and the status returns to "prefill_complete", so the statement can
                        // be lodged again.
                        finalActivityStatement.removeEventMessages();
                        finalActivityStatement.setSBRDocumentStatus("prefill_complete");
                        finalActivityStatement.addASBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
                        saveActivityStatement(activityStatementXBRL);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }).start();

        return result;
    }

    @Override
    public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
        return zalrotroAUSKeyWrapper.getAUSKeyCredentialList();
    }

    /**
     * Copies the stream into an encrypted log file in 2000-byte chunks until read returns end of
     * stream. A null or empty name, or a null output stream, writes nothing. The output is always
     * closed, but the input is left for the caller to close.
     */
    public void logInputStream(InputStream inputStream, String logfilename) throws Exception {
        if (logfilename != null && !logfilename.isEmpty()) {
            OutputStream logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
            if (logfileOutputStream != null) {
                try {
                    int readlen = 0;
                    byte[] readbytes = new byte[2000];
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
     * event.02.data namespace and routes each event item to the payee it names, or to the batch.
     * If the root is not that Event element, nothing is added and false is returned. Returns true
     * only if at least one item was attached to a payee, which tells the caller the transactions
     * need saving.
     */
    private boolean processLocations(Batch batch, ZalrotroTrnXBRL xbrltransactions, Document doc) throws Exception {
        if (batch == null) {
            throw new Exception("Error, batch is null, cannot save error");
        }

        Business transactionsBusiness = null;
        if (xbrltransactions != null) {
            transactionsBusiness = xbrltransactions.getBusiness();
        }

        boolean payslipshaveerrs = false;
        String max = null;
        Element event = doc.getDocumentElement();
        if (event.getNamespaceURI() != null && event.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event.getLocalName() != null && event.getLocalName().equals("Event")) {
            NodeList event_childNodeList = event.getChildNodes();
            for (int m = 0; m < event_childNodeList.getLength(); m++) {
                Node event_childNode = event_childNodeList.item(m);
                if (event_childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element event_childElement = (Element) event_childNode;
                    // MaximumSeverity.Code is read in document order. If it comes after
                    // EventItems, the payees matched above get no severity code, because max is
                    // still null when they are handled.
                    if ("http://sbr.gov.au/comn/event.02.data".equals(event_childElement.getNamespaceURI()) && "MaximumSeverity.Code".equals(event_childElement.getLocalName())) {
                        max = event_childElement.getTextContent();
                        if (max != null && !max.isEmpty()) {
                            batch.setSBRBusinessMaximumSeverityCode(max);
                        }
                    } else if (event_childElement.getNamespaceURI() != null && event_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event_childElement.getLocalName() != null && event_childElement.getLocalName().equals("EventItems")) {
                        NodeList eventItems_childNodeList = event_childElement.getChildNodes();
                        for (int n = 0; n < eventItems_childNodeList.getLength(); n++) {
                            Node eventItems_childNode = eventItems_childNodeList.item(n);
                            if (eventItems_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element eventItems_childElement = (Element) eventItems_childNode;
                                if (eventItems_childElement.getNamespaceURI() != null && eventItems_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && eventItems_childElement.getLocalName() != null && eventItems_childElement.getLocalName().equals("EventItem")) {
                                    // find location
                                    boolean notadded = true;
                                    NodeList eventItem_childNodeList = eventItems_childElement.getChildNodes();
                                    for (int i = 0; i < eventItem_childNodeList.getLength(); i++) {
                                        Node eventItem_childNode = eventItem_childNodeList.item(i);
                                        if (eventItem_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                            Element eventItem_childElement = (Element) eventItem_childNode;
                                            if ("http://sbr.gov.au/comn/event.02.data".equals(eventItem_childElement.getNamespaceURI()) && "Locations".equals(eventItem_childElement.getLocalName())) {
                                                // process transaction id
                                                NodeList locations_childNodeList = eventItem_childElement.getChildNodes();
                                                for (int j = 0; j < locations_childNodeList.getLength(); j++) {
                                                    Node locations_childNode = locations_childNodeList.item(j);
                                                    if (locations_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                                        Element locations_childElement = (Element) locations_childNode;
                                                        if ("http://sbr.gov.au/comn/event.02.data".equals(locations_childElement.getNamespaceURI()) && "Location".equals(locations_childElement.getLocalName())) {
                                                            NodeList location_childNodeList = locations_childElement.getChildNodes();
                                                            for (int k = 0; k < location_childNodeList.getLength(); k++) {
                                                                Node location_childNode = location_childNodeList.item(k);
                                                                if (location_childNode.getNodeType() == Node.ELEMENT_NODE) {
                                                                    Element location_childElement = (Element) location_childNode;
                                                                    if ("http://sbr.gov.au/comn/event.02.data".equals(location_childElement.getNamespaceURI()) && "Location.Instance.Identifier".equals(location_childElement.getLocalName())) {
                                                                        String location = location_childElement.getTextContent();
                                                                        // find the transaction and apply the event items
                                                                        Transaction t = null;
                                                                        if (transactionsBusiness != null) {
                                                                            // The location identifier is looked up as a document
                                                                            // ID within this batch's transactions.
                                                                            t = transactionsBusiness.getTransactionByBatchAndDocumentID(batch.getBatchIdentifier(), location);
                                                                        }

                                                                        PEE0003Payee p = null;
                                                                        if (t != null) {
                                                                            p = t.getTransactionPayEventEmp();
                                                                        }
                                                                        if (p != null) {
                                                                            p.addPEE0003PayeeEventItem(doc, eventItems_childElement);
                                                                            if (max != null && !max.isEmpty()) {
                                                                                // A payee never receives "Partial". A partially
                                                                                // accepted lodgement marks each payee that has event
                                                                                // items as "Error".
                                                                                if (max.equals("Partial")) {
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
                                    // An event item is stored on the batch only when none of its
                                    // locations matched a payee. An item that matches several
                                    // payees is added to each of them.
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

        if (payslipshaveerrs) {
            // A "Partial" result means some pay slips were accepted, so the batch gets a warning
            // with options. Any other severity gets a plain error.
            if (max != null && max.equals("Partial")) {
                batch.addSBRBusinessEventItem("Some pay slips have errors, either:\n" +
                        "1) Send an update for the rejected pay slips (preferred),\n" +
                        "2) Amend this lodgement fix the errors and relodge (option 1 is preferred), or\n" +
                        "3) Just correct the error(s) and get it right next time (if same financial year and within 14 days or regular pay cycle, e.g. monthly).", "Warning");
            } else {
                batch.addSBRBusinessEventItem("Some pay slips have errors. Please correct and resubmit.", "Error");
            }
        }

        return payslipshaveerrs;
    }

    @Override
    public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        // The transactions are saved only when payee event items were attached to them. The batch
        // itself is always saved by the call.
        if (pullMessagesInLodge(zalrotroTrnXBRL, transactions, credentialId, password, stslogFileName, logFileName, unzippedLogFileName)) {
            saveTransaction(transactions);
        }
    }

    protected boolean pullMessagesInLodge(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null) {
            throw new Exception("Error, cannot load batch, cannot pull messages");
        }
        // Only the first transaction is used to locate the batch.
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
        // Messages can be pulled only after a send. Any other status, including null, throws
        // before anything is changed or saved.
        if (originalStatus == null || !(originalStatus.equals("sent") || originalStatus.equals("authorised_sent"))) {
            throw new Exception("Error, batch is not sent. You need to send it to the ATO before retrieving messages.");
        }

        boolean needtosavetransactions = false;
        try {
            // The interim status keeps the "authorised" distinction so the outcome below can
            // restore the matching state.
            if (originalStatus.equals("sent")) {
                batch.setBatchStatus("retrieving");
            } else if (originalStatus.equals("authorised_sent")) {
                batch.setBatchStatus("authorised_retrieving");
            }

            // The STS exchange must come first, because its encrypted data node is what
            // authenticates the pull request.
            Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);

            // The pull refers to the original lodge message. A fresh pull message ID and timestamp
            // are generated on every call.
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
                            // process and clear all errors
                            batch.removeAllEventMessages();

                            // log a copy of the unzipped response if a log file is set
                            if (unzippedLogFileName != null && !unzippedLogFileName.isEmpty()) {
                                // The part is fetched twice by href, once for the log copy and
                                // once for parsing, and each stream is closed on its own.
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
                                    // Parts alternate after the first. Part 1 is the overall
                                    // response header, each even part carries a document's
                                    // attributes, and the odd part after it is that document's
                                    // body. For parts 1 to 5: 1 is the header, 2 and 3 are
                                    // document A, 4 and 5 are document B.
                                    while (!gmised.isClosed() || gmised.available() > 0) {
                                        count++;
                                        Document doc = docBuilder.parse(gmised);
                                        if (count == 1) {
                                            // process document response header
                                            batch.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
                                            gotResult = true;
                                        } else if (count % 2 == 0) {
                                            // process document response document part
                                            Element el = doc.getDocumentElement();
                                            if (el != null) {
                                                delimDocumentName = el.getAttribute("DocumentName");
                                                delimDocumentId = el.getAttribute("DocumentID");
                                                delimDocumentType = el.getAttribute("DocumentType");
                                                delimRelatedDocumentId = el.getAttribute("RelatedDocumentID");
                                            } else {
                                                delimDocumentName = null;
                                                delimDocumentId = null;
                                                delimDocumentType = null;
                                                delimRelatedDocumentId = null;
                                            }
                                        } else if (delimDocumentType != null && delimDocumentType.equals("PARENT") && delimDocumentName != null && delimDocumentName.equals("PAYEVNT")) {
                                            // process document response document part attachment
                                            needtosavetransactions = processLocations(batch, transactions, doc);
                                            gotResult = true;
                                        }
                                        gmised.nextBoundary();
                                    }
                                } finally {
                                    // The multi-part stream may already have closed itself after
                                    // the last boundary, so it is closed here only if it is still
                                    // open.
                                    if (gmised != null && !gmised.isClosed()) {
                                        gmised.close();
                                    }
                                    ismulti.close();
                                }
                            }
                        }
                    }
                }

                if (gotResult) {
                    // Information, Warning and Partial all finish the lodgement. Any other
                    // severity sends the batch back to an editable state: "amended" or "created"
                    // for a plain send, and "authorised" for an authorised send.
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

                    // fill in the message id and the timestamp only when we got a response
                    String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
                    batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
                    String atoMessageTimestamp = zalrotroSBRResponse.getTimestamp();
                    batch.setBatchATOLodgeTimestamp(atoMessageTimestamp);
                } else {
                    // didn't work, start again
                    batch.setBatchStatus(originalStatus);
                    batch.removeAllEventMessages();
                    if (zalrotroSBRResponse.getSignalMessageErrorSize() > 0) {
                        String code = zalrotroSBRResponse.getSignalMessageErrorCode(0);
                        // The code is read as four letters and a four-digit number with one
                        // separator character between them that is not checked. "EBMS:0006" gives
                        // ebms "EBMS" and number "0006" and is reported as no messages being
                        // available yet.
                        if (code != null && code.length() >= 9) {
                            String ebms = code.substring(0, 4);
                            String number = code.substring(5, 9);
                            if (ebms.equals("EBMS") && number.equals("0006")) {
                                batch.addSBRBusinessEventItem("No messages available. It could mean the ATO has not processed it yet and you could check again later.", "WARNING");
                            } else {
                                batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
                            }
                        } else {
                            batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
                        }
                    }
                }
            } finally {
                zalrotroSBRResponse.close();
            }
        } finally {
            // This runs on every exit, including exceptions, so whatever status was last set on
            // the batch is persisted.
            saveBatch(zalrotroTrnXBRL);
        }

        return needtosavetransactions;
    }

    @Override
    public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {
        // Both entry points share one path and differ only in the version string passed, "1" or
        // "2".
        lodgeSTPVersion("1", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, log_lodge_file_name, unzipped_log_lodge_file_name);
    }

    @Override
    public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {
        lodgeSTPVersion("2", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, log_lodge_file_name, unzipped_log_lodge_file_name);
    }
    /**
     * Maps a batch identifier to the epoch second of its next scheduled reply retrieval. It is
     * written by the polling thread and read by secondsToNextRetrieve.
     */
    private HashMap<String, Long> batchNextRetrieve = new HashMap<>();

    /**
     * Lodges or validates a batch. It saves the batch, checks the status, builds one parent
     * document plus one child per posted payee, sends the STS and then the lodge request, and
     * records the receipt. After that it renews the credential and starts a background thread that
     * retrieves replies at increasing intervals.
     */
    public void lodgeSTPVersion(String version, ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name) throws Exception {

        // save the batch and work on the returned copy
        zalrotroTrnXBRL = saveBatch(zalrotroTrnXBRL);
        Business business = zalrotroTrnXBRL.getBusiness();
        // Every check below throws before anything is sent, so a rejected call leaves nothing
        // lodged.
        if (business == null) throw new Exception("Error, cannot load batch, cannot lodge");

        Transaction transaction = business.getTransaction(0);
        if (transaction == null) throw new Exception("Error, cannot load batch transaction, cannot lodge");

        Batch batch = transaction.getBatch();
        if (batch == null) throw new Exception("Batch no specified, nothing to lodge");
        String batchIdentifier = batch.getBatchIdentifier();
        if (batchIdentifier == null)  throw new Exception("No batch identifier, cannot lodge");
        LocalDate batchPaymentDate = batch.getBatchPaymentDateAsDate();
        if (batchPaymentDate == null) throw new Exception("No batch payment date, cannot lodge");

        String tan = null;
        String agentABN = null;
        PEE0003Int pee0003Int = batch.getPEE0003Int();
        if (pee0003Int != null) {
            tan = pee0003Int.getTaxAgentNumberId();
            agentABN = pee0003Int.getAustralianBusinessNumberId();
        }

        String abn = batch.getAustralianBusinessNumberId();
        String wpn  = batch.getWithholdingPayerNumberId();
        String businessLicenseIdentifier = getBusinessMasterFile().getBusinessInvoiceReference();
        String service = null;
        String actionCode = null;

        // Version "1" selects the 2018 service, the .003.00 action codes and PEE0003 documents.
        // Any other value, including null, selects the 2020 service with .004.00 and PEE0004. An
        // action of Lodge maps to Submit and Update maps to Update. Anything else, including null,
        // maps to Validate.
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

        // Captured before sending because the batch status is overwritten on success. The original
        // value decides between sent and authorised_sent.
        String originalStatus = batch.getBatchStatus();

        if (originalStatus != null && originalStatus.equals("lodge_complete")) {
            throw new Exception("Error, the batch is already lodged.");
        }

        // A null or empty status is accepted as well as created, authorised and amended.
        if (originalStatus != null && !originalStatus.isEmpty() && !originalStatus.equals("created") && !originalStatus.equals("authorised") && !originalStatus.equals("amended")) {
            throw new Exception("Error, batch is not of created, authorised or amended status. It needs to be created, authorised or amended to send. Tip: Use created status, authorised status locks the batch to prevent changes which is not what most people want.");
        }

        // create the main document
        Document resultDoc = null;
        if (version != null && version.equals("1")) {
            resultDoc = batch.buildPEE0003Document();
        } else {
            resultDoc = batch.buildPEE0004Document();
        }
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(resultDoc, "Attachment01", null);
        ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
        // The parent document is always 1.0, and each child document refers back to it through its
        // related document ID.
        gatt.setDocumentID("1.0");
        gatt.setRelatedDocumentID("");
        gatt.setDocumentType("PARENT");
        gatt.setDocumentName("PAYEVNT");
        gattl.add(gatt);

        // get every transaction
        ZalrotroTrnXBRL transactions = getTransactionsByBatch(batchIdentifier);
        ArrayList<Transaction> batchTransactions = transactions.getTransactionArrayListByBatch(batchIdentifier);
        int size = batchTransactions.size();
        int record_count_tmp = 0;
        // Document IDs follow list position and are set on every transaction with a payee, posted
        // or not. Attached child IDs can therefore skip numbers, for example 1.1 and 1.3.
        for (int i=0; i<size; i++) {
            Transaction t = batchTransactions.get(i);
            PEE0003Payee p = t.getTransactionPayEventEmp();
            if (p != null) {
                // generate a document id
                String docId = "1." + (i+1);
                t.setDocumentID(docId);

                // only posted status
                String status = t.getTransactionStatus();
                // Only posted transactions become child documents and count toward record_count.
                // That count drives the usage check and every polling interval below.
                if (status != null && status.equals("posted")) {
                    // count number of transactions and create a transaction document
                    record_count_tmp++;
                    Document empDoc = null;
                    if (version != null && version.equals("1")) {
                        empDoc = t.buildPEE0003EmpDocument();
                    } else {
                        empDoc = t.buildPEE0004EmpDocument();
                    }
                    ZalrotroSBRAttachment gatta = new ZalrotroSBRAttachment(empDoc, "Attachment01", null);
                    gatta.setDocumentID(docId);
                    gatta.setRelatedDocumentID("1.0"); // relates to the batch
                    gatta.setDocumentType("CHILD");
                    gatta.setDocumentName("PAYEVNTEMP");
                    gattl.add(gatta);
                }
            }
        }
        // need it to be final for thread
        final int record_count = record_count_tmp;

        // remove any ATO generated messages
        boolean transactionschanged = false;
        // Old event messages are cleared from the batch and from every payee before sending, so
        // they are not mixed with the replies to this lodgement. Only payee changes set the flag;
        // batch changes are saved with the batch itself.
        batch.removeAllEventMessages();
        size = batchTransactions.size();
        for (int i=0; i<size; i++) {
            Transaction t = batchTransactions.get(i);
            PEE0003Payee p = t.getTransactionPayEventEmp();
            if (p != null && p.getPEE0003PayeeEventMessage() != null) {
                p.removeAllEventMessages();
                transactionschanged = true;
            }
        }

        // do usage check
        if (action != null && action.equals("Lodge")) {

            ZalrotroResult zalrotroResult = doUsageCheck(profile.getFullName(), zalrotroFASKey, tan, agentABN, abn, wpn, service, actionCode, record_count, businessLicenseIdentifier, batchPaymentDate);
            String resultCode = null;
            if (zalrotroResult != null) resultCode = zalrotroResult.getResultCode();
            if (resultCode != null && !resultCode.equals("OK")) {
                if (resultCode.equals("WARNVERSION")) {
                    // version might be out of date but that's okay, add warning message to batch
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("WARNLICENSE")) {
                    // add warning to batch message
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("WARNING")) {
                    // add it to the batch message
                    batch.addSBRBusinessEventItem("Warning: " + zalrotroResult.getResultDescription(), "Warning");
                } else if (resultCode.equals("ERRORLICENSE")) {
                    throw new Exception("License error, " + zalrotroResult.getResultDescription());
                } else if (resultCode.equals("ERRORVERSION")) {
                    throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.desktop-ledger.example to download the latest version.");
                } else if (resultCode.equals("ERROR")) {
                    throw new Exception("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                } else {
                    throw new Exception("Error, unable to check version or license information, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
                }
            }
        }

        // send the STS document
        Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, log_sts_file_name, credentialId, password);
        if (encryptedDataNode == null) {
            throw new Exception("Error, unable to do signed request is your Machine credential valid?");
        }

        // A new message identifier and lodge timestamp are generated on every call, so a retry
        // never reuses them.
        batch.generateBatchMessageIdentifier();
        String messageId = batch.getBatchMessageIdentifier();
        batch.setBatchLodgeTimestamp();
        String timestamp = batch.getBatchLodgeTimestamp();
        ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendLodgeDocumentBatchGzip(encryptedDataNode, tan, agentABN, abn, wpn, null, service, actionCode, messageId, timestamp, gattl, zalrotroFile, log_lodge_file_name, credentialId, password);
        if (zalrotroSBRResponse == null) {
            throw new Exception("Error, unable to build and send STP lodge document");
        }

        try {
            zalrotroSBRResponse.parseResponse();

            String receipt = zalrotroSBRResponse.getReceipt();
            if (receipt != null && !receipt.isEmpty()) {
                // A non-empty receipt means the lodgement was accepted. An original status of
                // authorised becomes authorised_sent. Created, amended, null or empty becomes
                // sent.
                if (originalStatus != null && !originalStatus.isEmpty() && !originalStatus.equals("created") && !originalStatus.equals("amended")) {
                    batch.setBatchStatus("authorised_sent");
                } else {
                    batch.setBatchStatus("sent");
                }
                String atoTimestamp = zalrotroSBRResponse.getTimestamp();
                batch.setBatchATOLodgeTimestamp(atoTimestamp);
                String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
                batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
            } else {
                // Thrown after the status is left unchanged; the finally block still closes the
                // response and saves the batch.
                throw new Exception("Error, unable to lodge");
            }
        } finally {
            zalrotroSBRResponse.close();
            // Runs even when lodging fails, so cleared messages and usage-check warnings are still
            // saved with the batch. The returned copy is not used.
            saveBatch(zalrotroTrnXBRL);
        }

        // always renew the machine credential, using the same password
        try {
            // Only reached after a successful lodgement. Renewal failures are printed and do not
            // affect the lodged batch.
            zalrotroAUSKeyWrapper.renewMachineCredential(credentialId, password);
        } catch (Exception e) {
            // continue on failure
            e.printStackTrace();
        }

        // now enable the auto-retrieval feature
        ZalrotroTrnXBRL finalZalrotroTrnXBRL = zalrotroTrnXBRL;
        ZalrotroTrnXBRL finalTransactions = transactions;
        boolean finaltransactionschanged = transactionschanged;
        // The first wait before retrieving replies scales with the number of posted records: up to
        // 100 waits 1 minute, 101 to 200 waits 2 minutes, 201 to 1000 waits 10 minutes, over 1000
        // waits 1 hour.
        int ot_sleep_one = 60000;
        if (record_count > 1000) {
            ot_sleep_one = 3600000; // 1 hour
        } else if (record_count > 200) {
            ot_sleep_one = 600000; // 10 minutes
        } else if (record_count > 100) {
            ot_sleep_one = 120000; // 2 minutes
        }
        int sleep_one = ot_sleep_one;
        // Stores the epoch second of the next retrieval for secondsToNextRetrieve. For example,
        // now = 1,000,000 and a 60,000 ms wait gives 1,000,060.
        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_one / 1000);
        // Retrieval runs on a new thread and this method returns straight after starting it.
        // Failures inside the thread are only printed, so the caller never learns of them.
        new Thread(() -> {
            boolean threadtransactionschanged = false;
            try {
                int log_file_name_counter = 1;
                String status;

                // sleep 5 seconds at a time
                for (int millis = 0; millis < sleep_one; millis = millis + 5000) {
                    Thread.sleep(5000);
                    if (!zalrotroFile.isOpen()) {
                        throw new Exception("Error, this file is closed");
                    }
                }

                status = batch.getBatchStatus();
                // Each retrieval step only runs while the batch is still sent or authorised_sent.
                // Once the status moves on, the chain stops and skips straight to the save.
                if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                    // second check
                    int sleep_two = 60000;
                    if (record_count > 1000) {
                        sleep_two = 1800000; // half an hour for big ones
                    } else if (record_count > 200) {
                        sleep_two = 600000; // 10 minutes for mid sized
                    } else if (record_count > 100) {
                        sleep_two = 120000; // 2 minutes for medium
                    }

                    String next_log_sts_file_name = null;
                    String next_log_lodge_file_name = null;
                    String next_unzipped_log_lodge_file_name = null;
                    // Each retrieval appends _1, _2 and so on to the log file names, so every
                    // attempt writes its own logs. Null names stay null.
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

                    // one more status check before we sleep
                    status = batch.getBatchStatus();
                    if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                        // third check
                        int sleep_two_final = sleep_two;

                        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_two / 1000);
                        for (int millis = 0; millis < sleep_two; millis = millis + 5000) {
                            Thread.sleep(5000);
                            if (!zalrotroFile.isOpen()) {
                                throw new Exception("Error, this file is closed");
                            }
                        }

                        status = batch.getBatchStatus();
                        if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {
                            int sleep_three = 300000;
                            if (record_count > 1000) {
                                sleep_three = 3600000; // one hour for big ones
                            } else if (record_count > 200) {
                                sleep_three = 1200000; // 20 minutes for mid sized
                            } else if (record_count > 100) {
                                sleep_three = 600000; // 10 minutes for mid sized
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

                            // one more status check before we sleep
                            status = batch.getBatchStatus();
                            if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                                // fourth check
                                int sleep_three_final = sleep_three;
                                batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_three / 1000);
                                // in case file was closed
                                if (!zalrotroFile.isOpen()) {
                                    throw new Exception("Error, this file is closed");
                                }
                                for (int millis = 0; millis < sleep_three; millis = millis + 5000) {
                                    Thread.sleep(5000);
                                    if (!zalrotroFile.isOpen()) {
                                        throw new Exception("Error, this file is closed");
                                    }
                                }

                                status = batch.getBatchStatus();
                                if (status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                                    int sleep_four = 300000;
                                    if (record_count > 1000) {
                                        sleep_four = 3600000; // one hour for big ones
                                    } else if (record_count > 200) {
                                        sleep_four = 1200000; // 20 minutes for mid sized
                                    } else if (record_count > 100) {
                                        sleep_four = 600000; // 10 minutes for mid sized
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

                                    // one more status check before we sleep
                                    status = batch.getBatchStatus();

                                    // try regularly for the rest
                                    int attempts = 0;
                                    // Up to 30 more retrievals after the fourth. The interval
                                    // depends on record count and attempt: up to 100 records waits
                                    // 5 minutes for attempts 0 to 5, then 30 minutes. 101 to 200
                                    // records waits 10 minutes, then 30. 201 to 1000 records waits
                                    // 20 minutes, then 30. Over 1000 always waits one hour. Worked
                                    // example for 50 records: 1 + 1 + 5 + 5 minutes for the first
                                    // four retrievals, then 6 x 5 + 24 x 30 minutes. That is about
                                    // 762 minutes, roughly 12.7 hours and 34 retrievals in all, if
                                    // the status never leaves sent.
                                    while (attempts < 30 && status != null && (status.equals("sent") || status.equals("authorised_sent"))) {

                                        // next sleep time will eventually be 30 minutes
                                        if (attempts > 5) {
                                            sleep_four = 1800000;
                                        }

                                        if (record_count > 1000) {
                                            sleep_four = 3600000; // one hour for big ones
                                        } else if (record_count > 200) {
                                            sleep_four = 1200000; // 20 minutes for mid sized
                                            if (attempts > 5) {
                                                sleep_four = 1800000;
                                            }
                                        } else if (record_count > 100) {
                                            sleep_four = 600000; // 10 minutes for mid sized
                                            if (attempts > 5) {
                                                sleep_four = 1800000;
                                            }
                                        }

                                        int sleep_four_final = sleep_four;
                                        batchNextRetrieve.put(batchIdentifier, Instant.now().getEpochSecond() + sleep_four / 1000);

                                        for (int millis = 0; millis < sleep_four; millis = millis + 5000) {
                                            Thread.sleep(5000);
                                            if (!zalrotroFile.isOpen()) {
                                                throw new Exception("Error, this file is closed");
                                            }
                                        }

                                        // If the status changed while sleeping, no retrieval
                                        // happens. The counter still advances, and the loop ends
                                        // on its next check.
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

                                            // one more status check before we sleep
                                            status = batch.getBatchStatus();
                                        }

                                        attempts = attempts + 1;
                                    }
                                }
                            }
                        }
                    }
                }

                // if we got responses, make sure we save
                if (threadtransactionschanged || finaltransactionschanged) {
                    saveTransaction(transactions);
                }
            } catch (Exception e) {
                // usually file closed
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns -1 when there is no batch or identifier, when the status is not sent or
     * authorised_sent, or when no retrieval was scheduled from this instance. Otherwise returns
     * the seconds left, which is zero or negative once the scheduled time has passed.
     */
    @Override
    public long secondsToNextRetrieve(ZalrotroTrnXBRL zalrotroTrnXBRL) {
        // check from batch if present and is in a appropriate status
        Business business = zalrotroTrnXBRL.getBusiness();
        if (business == null) return -1;
        Transaction transaction = business.getTransaction(0);
        if (transaction == null) return -1;
        Batch batch = transaction.getBatch();
        if (batch == null) return -1;
        String batchIdentifier = batch.getBatchIdentifier();
        if (batchIdentifier == null || batchIdentifier.isEmpty()) return -1;
        String batchStatus = batch.getBatchStatus();
        if (batchStatus != null && (batchStatus.equals("sent") || batchStatus.equals("authorised_sent"))) {
            Long savedSecs = batchNextRetrieve.get(batchIdentifier);
            if (savedSecs == null) return -1;
            return savedSecs - Instant.now().getEpochSecond();
        }
        return -1;
    }

    /**
     * Divisions and jobs are unavailable for local files, so this and the following overrides
     * always throw.
     */
    @Override
    public Document getZalrotroTrnXBRLDivisionDocument() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLDivision() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public Document getDivisionDocument(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getDivision(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public Transaction getDivisionTransaction(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedDivisions(Set<String> selectedDivisionIdentifiers) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveDivision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public Document getZalrotroTrnXBRLJobDocument() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLJob() throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public Document getJobDocument(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getJob(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public Transaction getJobTransaction(String divisionIdentifier) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedJobs(Set<String> selectedJobIdentifiers) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL saveJob(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Divisions and jobs not implemented with locally stored files");
    }
    
    

    
    //  Leave Type methods
    @Override
    public Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception {
        // Leave types and calculation rules are not supported with local files. Every such method
        // throws, so callers must expect an Exception here.
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public Document getLeaveTypeDocument(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public ZalrotroTrnXBRL getLeaveType(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public Transaction getLeaveTypeTransaction(String leaveTypeIdentifier) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }

    @Override
    public void deleteSelectedLeaveTypes(Set<String> selectedLeaveIdentifiers) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");
    }


    @Override
    public ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Leave types not implemented with locally stored files");        
    }
    
    //  Calculation rules methods
    @Override
    public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Calculation rules not implemented with locally stored files");        
    }
    
    
    //  Super Contribution Protected Methods
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution() throws Exception {
        // Loads superContribution.xml only on the first call. When no document comes back, an
        // empty list is started instead, so callers get a usable object for a new file.
        try {
            superContributionLock.writeLock().lock();

            // Holding the write lock for this check stops two threads from loading and caching
            // separate copies.
            if (zalrotroTrnXBRLSuperContribution != null) {
                return zalrotroTrnXBRLSuperContribution;
            }
            Document cdoc = this.getDocumentDecrypt("superContribution.xml");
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

    //  Super Contribution Public Methods
    
    
    @Override
    public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Merges the caller's entries into the cached list, matched by identifier. It writes the
        // whole list to disk and returns only the merged entries. An empty input still rewrites
        // the file and returns an empty list.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContribution();
            if (gx == null) {
                throw new Exception("Error, cannot load superContribution list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load superContribution list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save superContribution no superContribution found");
            }

            // Blank identifiers get a UUID in a separate pass before any lookup. A new entry then
            // finds no match and is appended as a blank transaction, and both the file and the
            // result carry the new identifier.
            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                SuperContribution a = t.getSuperContribution();
                // One transaction without a super contribution aborts the save before anything is
                // merged. Some entries may already have been given UUIDs by then.
                if (a == null) {
                    throw new Exception("Error, cannot save superContribution, transaction with no superContribution");
                }
                String ai = a.getSuperContributionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToSuperContributionIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
            for (Transaction t : acts) {
                String ai = t.getSuperContributionIdentifier();
                Transaction gxt = gxb.getSuperContributionTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written to its own DOM and loaded over the stored
                // one. The cached entry is therefore updated from the caller's XML form.
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);

            }

            // The cache is already changed at this point. If writing the file throws, memory keeps
            // the merged entries while the file does not.
            Document savedoc = gx.buildDocument();
            this.saveAndEncryptDoc("superContribution.xml", savedoc);
            // Rebuilt as a gx:zalrotro root holding a gx:business element, then parsed into a new
            // ZalrotroTrnXBRL. The caller receives the stored form, including any assigned
            // identifiers.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declares the gx prefix explicitly so the namespace binding is present when the
            // document is serialised.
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
     * Deletes super contributions together with their linked counterparty entries, payees and
     * counterparty lines in transactions.xml. Each file is rewritten only when something of that
     * kind was selected.
     */
    @Override
    public void deleteSelectedSuperContributions(Set<String> selectedSuperContributionIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            superContributionLock.writeLock().lock();

            // A null or empty selection returns at once, and the finally block still releases both
            // locks.
            if (selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.size() == 0) {
                return;
            }
            ZalrotroTrnXBRL scTrn = loadZalrotroTrnXBRLSuperContribution();
            if (scTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list");
            }
            Business cb = scTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution list business");
            }
            ZalrotroTrnXBRL scpTrn = loadZalrotroTrnXBRLSuperContributionPayee();
            if (scTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list");
            }
            Business scpb = scpTrn.getBusiness();
            if (scpb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the Super Contribution Payee list business");
            }

            ZalrotroTrnXBRL counterpartySCTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (counterpartySCTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business ccb = counterpartySCTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            HashSet<String> scs = new HashSet<>();
            HashSet<String> scpayees = new HashSet<>();
            HashSet<String> cscis = new HashSet<>();
            // Null or empty identifiers are skipped. Every counterparty transaction line is
            // scanned once for each selected identifier.
            for (String sci : selectedSuperContributionIdentitifers) {
                if (sci != null && !sci.isEmpty()) {
                    scs.add(sci);

                    ArrayList<Transaction> cscstrns = ccb.getTransactionArrayList();
                    if (cscstrns != null) {
                        for (Transaction t : cscstrns) {
                            for (int i = 0; i < t.getTransactionLineCount(); i++) {
                                TransactionLine tl = t.getTransactionLine(i);
                                CounterpartySuperContribution csc = tl.getCounterpartySuperContribution();
                                if (csc != null) {
                                    String id = csc.getSuperContributionIdentifier();
                                    // A matching line contributes its counterparty identifier and
                                    // its payee identifier, each only when non-empty.
                                    if (sci.equals(id)) {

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
                        }
                    }

                }
            }
            // Files are rewritten in this order: transactions, counterparty list, payees, then the
            // super contribution list. If one write throws, the earlier files stay changed.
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

    //  Super Contribution Payee Protected Methods

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee() throws Exception {
        // Same lazy, cached load as the super contribution list, for superContributionPayee.xml.
        try {
            superContributionLock.writeLock().lock();

            if (zalrotroTrnXBRLSuperContributionPayee != null) {
                return zalrotroTrnXBRLSuperContributionPayee;
            }
            Document cdoc = this.getDocumentDecrypt("superContributionPayee.xml");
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

    //  Super Contribution Payee Public Methods

    @Override
    public ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Same merge, write and return steps as saveSuperContribution, keyed by the payee
        // identifier.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLSuperContributionPayee();
            if (gx == null) {
                throw new Exception("Error, cannot load superContributionPayee list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load superContributionPayee list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save superContributionPayee no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                SuperContributionPayee a = t.getSuperContributionPayee();
                if (a == null) {
                    throw new Exception("Error, cannot save superContributionPayee, transaction with no superContributionPayee");
                }
                String ai = a.getSuperContributionPayeeIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToSuperContributionPayeeIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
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
            this.saveAndEncryptDoc("superContributionPayee.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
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


    //  Counterparty Super Contribution Protected Methods

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution() throws Exception {
        // Same lazy, cached load as the super contribution list, for
        // counterpartySuperContribution.xml.
        try {
            superContributionLock.writeLock().lock();

            if (zalrotroTrnXBRLCounterpartySuperContribution != null) {
                return zalrotroTrnXBRLCounterpartySuperContribution;
            }
            Document cdoc = this.getDocumentDecrypt("counterpartySuperContribution.xml");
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

    //  Counterparty Super Contribution Public Methods

    @Override
    public ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Same merge, write and return steps as saveSuperContribution, keyed by the counterparty
        // identifier.
        try {
            superContributionLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) {
                throw new Exception("Error, nothing to save");
            }
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (gx == null) {
                throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
            }
            Business gxb = gx.getBusiness();
            if (gxb == null) {
                throw new Exception("Error, cannot load counterpartySuperContribution list, cannot save");
            }
            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) {
                throw new Exception("Error, cannot save counterpartySuperContribution no superContribution found");
            }

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            for (Transaction t : acts) {
                CounterpartySuperContribution a = t.getCounterpartySuperContribution();
                if (a == null) {
                    throw new Exception("Error, cannot save counterpartySuperContribution, transaction with no counterpartySuperContribution");
                }
                String ai = a.getCounterpartySuperContributionIdentifier();
                if (ai == null || ai.isEmpty()) {
                    a.assignUUIDToCounterpartySuperContributionIdentifier();
                }
            }
            ArrayList<Transaction> resulttrns = new ArrayList<>();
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
            this.saveAndEncryptDoc("counterpartySuperContribution.xml", savedoc);
            Document resultdocument = docBuilder.newDocument();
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
     * All selected counterparty entries must belong to one super contribution, and this is checked
     * before anything is changed. Example: with entries A and B under S1 and C under S2, selecting
     * {A, C} throws, while {A, B} removes both.
     */
    @Override
    public void deleteSelectedCounterpartySuperContributions(String superContributionIdentifier, Set<String> selectedCounterpartySuperContributionIdentitifers) throws Exception {
        try {
            transactionsLock.writeLock().lock();
            superContributionLock.writeLock().lock();

            if (selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0) {
                return;
            }

            // Taken from the first entry looked up, and every later entry must match it.
            String sci = null;
            HashSet<String> cscs = new HashSet<>();
            for (String csci : selectedCounterpartySuperContributionIdentitifers) {

                cscs.add(csci);
                Transaction t = getCounterpartySuperContributionTransaction(superContributionIdentifier, csci);
                if (sci == null) {
                    sci = t.getSuperContributionIdentifier();
                } else {
                    if (!sci.equals(t.getSuperContributionIdentifier())) {
                        throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                    }
                }
            }
            if (sci == null || sci.isEmpty()) {
                throw new Exception("Error, no super contribution set");
            }

            if (cscs.size() <= 0) {
                throw new Exception("Error, no counterparty super contribution specified to delete");
            }

            // Matching lines are removed from the in-memory transactions first. That list is only
            // written after the counterparty file has been saved.
            ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartySuperContribution(cscs);
                }
            }

            ZalrotroTrnXBRL csupTrn = loadZalrotroTrnXBRLCounterpartySuperContribution();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            cb.deleteCounterpartySuperContributionTransaction(cscs);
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
     * Returns, as a new ZalrotroTrnXBRL, the counterparty entries whose super contribution
     * identifier equals the argument. A null argument or no match gives a document with an empty
     * business element.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String superContributionIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartySuperContribution();
        ArrayList<Transaction> resulttrns = new ArrayList<>();
        if (gx != null) {

            ArrayList<Transaction> acts = gx.getTransactionArrayList();
            for (Transaction t : acts) {
                // Entries with a null super contribution identifier are skipped rather than
                // compared.
                if (t.getSuperContributionIdentifier() != null && t.getSuperContributionIdentifier().equals(superContributionIdentifier)) {
                    resulttrns.add(t);
                }
            }
        }

        Document resultdocument = docBuilder.newDocument();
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

  @Override
  public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception {
    try {
      // Both write locks are always taken in this order, transactions first, and released in
      // reverse in the finally block. Any other method that takes both must use the same order, or
      // two threads can deadlock.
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
      au.com.zalrotro.trn.Business b = provisionTrnXBRL.getBusiness();

      ArrayList<au.com.zalrotro.trn.Transaction> pts = b.getTransactionArrayList();
      // At least one provision must exist, but it need not be a super one.
      if (pts == null || pts.size() <= 0) {
        throw new Exception("Error, there are no provisions (taxes) set up");
      }

      HashSet<String> sctaxes = new HashSet<>();
      HashSet<String> taxesSGC = new HashSet<>();
      HashSet<String> taxesAward = new HashSet<>();
      HashSet<String> taxesSac = new HashSet<>();
      HashSet<String> taxesAdd = new HashSet<>();
      HashSet<String> taxesPers = new HashSet<>();
      HashSet<String> taxesSpouse = new HashSet<>();
      HashSet<String> taxesChild = new HashSet<>();
      HashSet<String> taxesOther = new HashSet<>();

      ArrayList<String> scclasses = new ArrayList<>();
      scclasses.add("Superannuation_SGC_Contributions");
      scclasses.add("Superannuation_Award_Contributions");
      scclasses.add("Superannuation_Additional_Employer_Contributions");
      scclasses.add("Superannuation_Voluntary_Employer_Contributions");
      scclasses.add("Superannuation_Employee_Personal_Contribution");
      scclasses.add("Superannuation_Employee_Spouse_Contribution");
      scclasses.add("Superannuation_Employee_Child_Contribution");
      scclasses.add("Superannuation_Employee_Other_Contribution");

      // Null entries and provisions without a classification are ignored. A provision joins
      // sctaxes only if its classification is one of the eight super classes.
      for (int i = 0; i < pts.size(); i++) {
        au.com.zalrotro.trn.Transaction pt = pts.get(i);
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

      ArrayList<au.com.zalrotro.trn.Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;

      ZalrotroTrnXBRL trnsXBRL = loadZalrotroTrnXBRLTransaction();
      if (trnsXBRL != null) {
        au.com.zalrotro.trn.Business tb = trnsXBRL.getBusiness();

        if (tb != null) {
          transactionTransactionLineArrayList = tb.getCounterpartySuperContributionTransactionLines(startDate, endDate, sctaxes);
        }
      }

      // An exception is thrown, rather than an empty result returned, when no super lines fall in
      // the date range.
      if (transactionTransactionLineArrayList == null || transactionTransactionLineArrayList.isEmpty()) {
        throw new Exception("Error, there are no Super contributions generated");
      }

      HashMap<String, String> origToNew = new HashMap<>();
      HashMap<String, SuperContributionPayee> newSuperContributionPayees = new HashMap<>();
      HashMap<String, CounterpartySuperContribution> newCounterpartySuperContributions = new HashMap<>();
      HashMap<String, LocalDate> startDates = new HashMap<>();
      HashMap<String, LocalDate> endDates = new HashMap<>();

      HashMap<String, Double> totalSGC = new HashMap<>();
      HashMap<String, Double> totalAward = new HashMap<>();
      HashMap<String, Double> totalSac = new HashMap<>();
      HashMap<String, Double> totalAdd = new HashMap<>();
      HashMap<String, Double> totalPers = new HashMap<>();
      HashMap<String, Double> totalSpouse = new HashMap<>();
      HashMap<String, Double> totalChild = new HashMap<>();
      HashMap<String, Double> totalOther = new HashMap<>();

      // This first pass covers every line with a counterparty, before the filter below is applied.
      // It collects original identifiers and the pay period span.
      for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
        String ci = ttl.getCounterpartyIdentifier();
        if (ci != null && !ci.isEmpty()) {
          String cscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
          if (cscIdentifier != null && !cscIdentifier.isEmpty()) {
            // Later lines for the same counterparty overwrite earlier ones, so this keeps the
            // identifier from the last line that had one.
            origToNew.put("ci_" + ci, "sc_" + cscIdentifier);
          }

          TransactionPaySlipDetail psd = ttl.getTransactionPaySlipDetail();
          if (psd != null) {
            LocalDate paySlipStartDate = psd.getTransactionPaySlipStartDateAsDate();
            if (paySlipStartDate != null) {
              LocalDate lastStartDate = startDates.get(ci);
              // Keeps the earliest start date. Slips starting on day 15 and day 1 leave day 1.
              if (lastStartDate == null || lastStartDate.compareTo(paySlipStartDate) > 0) {
                startDates.put(ci, paySlipStartDate);
              }
            }

            LocalDate paySlipEndDate = psd.getTransactionPaySlipEndDateAsDate();
            if (paySlipEndDate != null) {
              LocalDate lastEndDate = endDates.get(ci);
              // Keeps the latest end date. Slips ending on day 14 and day 28 leave day 28.
              if (lastEndDate == null || lastEndDate.compareTo(paySlipEndDate) < 0) {
                endDates.put(ci, paySlipEndDate);
              }
            }
          }
        }
      }

      ZalrotroTrnXBRL counterparties = getZalrotroTrnXBRLCounterpartyConst();
      boolean dotrnsave = false;

      ZalrotroTrnXBRL superContributionXBRL = null;
      ZalrotroTrnXBRL counterpartySuperContributionXBRL = null;
      ZalrotroTrnXBRL superContributionPayeeXBRL = null;

      SuperContribution sc = null;

      for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
        String ci = ttl.getCounterpartyIdentifier();
        if (ci != null && !ci.isEmpty()) {
          // Every line's counterparty must exist, even if the line is later filtered out.
          au.com.zalrotro.trn.Transaction ct = counterparties.getCounterpartyTransaction(ci);
          if (ct == null) {
            throw new Exception("Error, counterparty transaction not found for employee " + ci);
          }

          SuperProductDetails spd = ct.getSuperProductDetails();
          CounterpartyPayrollDetails cpd = ct.getCounterpartyPayrollDetails();

          // Skips counterparties that have super product details but no payroll details.
          // Counterparties with payroll details are always processed.
          if (spd == null || cpd != null) {
            String trnCscIdentifier = ttl.getCounterpartySuperContributionIdentifier();
            // With amendall, lines that already carry an identifier are grouped into new records
            // too, but the check below keeps their stored identifier unchanged.
            if (trnCscIdentifier == null || trnCscIdentifier.isEmpty() || amendall) {
              // only create the counterpartySuperContribution, if it has not already been added to this one...

              CounterpartySuperContribution csc = newCounterpartySuperContributions.get(ci);
              if (csc == null) {
                // A single SuperContribution is created per call, on first need. Every
                // counterparty record made in this run points to it.
                if (sc == null) {
                  if (superContributionXBRL == null) {
                    superContributionXBRL = new ZalrotroTrnXBRL();
                    superContributionXBRL.initSuperContributionList();
                  }

                  au.com.zalrotro.trn.Business scb = superContributionXBRL.getBusiness();
                  au.com.zalrotro.trn.Transaction sct = scb.addBlankTransaction();
                  au.com.zalrotro.trn.TransactionLine sctl = sct.addBlankTransactionLine();
                  sc = sctl.getOrAddSuperContribution();
                  sc.assignUUIDToSuperContributionIdentifier(); // this is the guid for the new one...
                  // ISO_DATE on a LocalDate gives a plain year-month-day with no offset.
                  sc.setSuperContributionStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                  sc.setSuperContributionEndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                  sc.setSuperContributionStatus("created");
                  ZoneId zoneIdUTC = ZoneId.of("UTC");
                  ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                  // The time is taken in UTC but formatted without an offset, so readers must
                  // assume UTC.
                  sc.setSuperContributionDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                }

                if (counterpartySuperContributionXBRL == null) {
                  counterpartySuperContributionXBRL = new ZalrotroTrnXBRL();
                  counterpartySuperContributionXBRL.initCounterpartySuperContributionList();
                }

                au.com.zalrotro.trn.Transaction csct = counterpartySuperContributionXBRL.addBlankTransaction();
                csc = csct.addBlankTransactionLine().getOrAddCounterpartySuperContribution();
                csc.assignUUIDToCounterpartySuperContributionIdentifier();
                // Registered before the checks below. An exception there aborts the whole call, so
                // a half-filled record is never saved.
                newCounterpartySuperContributions.put(ci, csc);

                // Follows the chain of mappings from "ci_" + counterparty to the last "sc_" value
                // found. That value is stored without its three-character prefix, so "sc_abc"
                // becomes "abc".
                String lastOrig = null;
                if (origToNew != null) {
                  String tmp = origToNew.get("ci_" + ci);
                  while (tmp != null) {
                    lastOrig = tmp;
                    tmp = origToNew.get(lastOrig);
                  }
                }

                if (lastOrig != null && !lastOrig.isEmpty()) {
                  csc.setOriginalCounterpartySuperContributionIdentifier(lastOrig.substring(3));
                }

                // only set the SCI for each scc once ...
                csc.setSuperContributionIdentifier(sc.getSuperContributionIdentifier());

                Counterparty c = ct.getCounterparty();
                if (c == null) {
                  throw new Exception("Error, counterparty not found for employee " + ci);
                }

                CounterpartySuperDetails csd = c.getCounterpartySuperDetails();

                if (csd == null) {
                  // The employee's super details must name the fund counterparty that the payee is
                  // built from.
                  throw new Exception("Error, counterparty super details not found for employee, " + c.getCounterpartyLegalName());
                }

                String payeeCi = csd.getSuperProductCounterparty();
                if (payeeCi == null || payeeCi.isEmpty()) {
                  throw new Exception("Error, counterparty super fund counterparty identifier not found for employee, " + c.getCounterpartyLegalName());
                }

                // Payees are keyed by the fund's counterparty identifier, so employees in the same
                // fund share one payee record and one payment date.
                SuperContributionPayee sfp = newSuperContributionPayees.get(payeeCi);

                if (sfp == null) {
                  if (superContributionPayeeXBRL == null) {
                    superContributionPayeeXBRL = new ZalrotroTrnXBRL();
                    superContributionPayeeXBRL.initSuperContributionPayeeList();
                  }

                  au.com.zalrotro.trn.Transaction superFundC = getCounterpartyTransaction(payeeCi);

                  if (superFundC == null) {
                    throw new Exception("Error, counterparty super fund counterparty not found for employee, " + c.getCounterpartyLegalName());
                  }

                  au.com.zalrotro.trn.Transaction scpt = superContributionPayeeXBRL.addBlankTransaction();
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

                  // Every payee created in this call gets the same paymentDate.
                  sfp.setSuperContributionPaymentDate(paymentDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
                  newSuperContributionPayees.put(payeeCi, sfp);
                }

                if (sfp == null) {
                  throw new Exception("Error, unable to create super fund payee for employee, " + c.getCounterpartyLegalName());
                }

                // only store the SCPI for each scc once ...
                csc.setSuperContributionPayeeIdentifier(sfp.getSuperContributionPayeeIdentifier());

                SuperContributionMemberDetails md = csc.getOrAddSuperContributionMemberDetails();
                if (md == null) {
                  throw new Exception("Error, unable to create super fund member details for employee, " + c.getCounterpartyLegalName());
                }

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
                  
                  // The country is set only when the TFN declaration has one. Otherwise the
                  // address keeps whatever country it already had.
                  String tmp = tfnd.getCountryC();
                  if (tmp != null && !tmp.isEmpty()) {
                    addr.setCountryC(tmp);
                  }
                }

                md.setSuperContributionMemberEmail(c.getCounterpartyEmailAddress());
                // The employment end date is set only when the counterparty has one.
                String tmp = c.getCounterpartyEndDate();
                if (tmp != null && !tmp.isEmpty()) {
                  md.setSuperContributionMemberEmploymentEndDate(tmp);
                }
                md.setSuperContributionMemberSexCode("0");
                md.setSuperContributionMemberTelephoneLandline(c.getCounterpartyTelephone());
                md.setSuperContributionMemberTelephoneMobile(c.getCounterpartyMobile());
                md.setSuperContributionMemberIdentifier(c.getCounterpartyMemberNumber());
              }

              // Only lines without an identifier are stamped, and only those mark the transactions
              // file for saving.
              if (trnCscIdentifier == null || trnCscIdentifier.isEmpty()) {
                dotrnsave = true;
                ttl.setCounterpartySuperContributionIdentifier(csc.getCounterpartySuperContributionIdentifier());
              }
            }

            // Each line adds to at most one category, chosen in the same order as the
            // classification above. A provision outside the eight super classifications adds
            // nothing.
            String pi = ttl.getProvisionIdentifier();
            if (pi != null && !pi.isEmpty()) {
              if (taxesSGC.contains(pi)) {
                totalSGC.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSGC.get(ci)));
              } else if (taxesAward.contains(pi)) {
                totalAward.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalAward.get(ci)));
              } else if (taxesSac.contains(pi)) {
                totalSac.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSac.get(ci)));
              } else if (taxesAdd.contains(pi)) {
                totalAdd.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalAdd.get(ci)));
              } else if (taxesPers.contains(pi)) {
                totalPers.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalPers.get(ci)));
              } else if (taxesSpouse.contains(pi)) {
                totalSpouse.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalSpouse.get(ci)));
              } else if (taxesChild.contains(pi)) {
                totalChild.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalChild.get(ci)));
              } else if (taxesOther.contains(pi)) {
                totalOther.put(ci, addDouble(ttl.getCreditProvisionAmount(), totalOther.get(ci)));
              }
            }
          }
        }
      }

      // Totals are written only for counterparties that got a new record in this call. Amounts for
      // other counterparties are dropped.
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
        }
      }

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

      // Uses the plain getter here, not getOrAdd. Pay period dates are therefore set only on
      // records where one of the total loops above created a member contribution.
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

      // Nothing is written until every line has been processed, so any exception thrown above
      // leaves the saved files untouched. The super contribution, payee and counterparty
      // contribution lists are always created together, so checking the first one is enough.
      if (superContributionXBRL != null) {
        saveSuperContribution(superContributionXBRL);
        
          if (superContributionPayeeXBRL != null) {
            saveSuperContributionPayee(superContributionPayeeXBRL);
          }
          
          if (counterpartySuperContributionXBRL != null) {
            saveCounterpartySuperContribution(counterpartySuperContributionXBRL);
          }
          
          // The transactions file is rewritten only if some line was stamped with a new
          // counterparty super contribution identifier. That stamp is what makes the next run
          // without amendall skip the line.
          if (dotrnsave) {
            Document savedoc = trnsXBRL.buildDocument();

            saveAndEncryptDoc("transactions.xml", savedoc);
          }
      }
      
      // Returns null when no line produced a new record, for example when every line already has
      // an identifier and amendall is false, or every counterparty is filtered out.
      return superContributionXBRL;
    } finally {
      superContributionLock.writeLock().unlock();
      transactionsLock.writeLock().unlock();
    }
  }


    /**
     * Returns null when the contribution, its business or the transaction for id is missing.
     */
    protected CounterpartySuperContribution getCounterpartySuperContributionNotXBRL( final String superContributionIdentifier, final String id) throws Exception {
        ZalrotroTrnXBRL cscXBRL = getCounterpartySuperContribution( superContributionIdentifier, id);
        if ( cscXBRL == null) {
            return null;
        }
        Business b = cscXBRL.getBusiness();
        if ( b == null) {
            return null;
        }
        Transaction t = b.getCounterpartySuperContributionTransaction( id);
        if ( t == null) {
            return null;
        }
        return t.getCounterpartySuperContribution();
    }

    /**
     * Returns id plus every earlier identifier reached through the original-identifier links. The
     * walk stops at an empty link or one that cannot be loaded. Returns null when id itself is not
     * found.
     */
    protected Set getOriginalCounterpartySuperContributionIdenifierSet( final String superContributionIdentifier, final String id) throws Exception {
        HashSet<String> result = new HashSet<String>();

        CounterpartySuperContribution csc = getCounterpartySuperContributionNotXBRL( superContributionIdentifier, id);
        if ( csc == null) {
            return null;
        }
        result.add(id);
        String orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        while ( orig!=null && !orig.isEmpty()) {
            result.add(orig);
            csc = getCounterpartySuperContributionNotXBRL( superContributionIdentifier, orig);
            if ( csc == null) {
                break;
            }
            orig = csc.getOriginalCounterpartySuperContributionIdentifier();
        }

        return result;
    }

    @Override
    public Counterparty getCounterpartyForCounterpartySuperContribution( final String superContributionIdentifier, String csci) throws Exception {
        // A match on any version in the amendment chain counts, so a transaction recorded against
        // an earlier contribution identifier still finds the counterparty.
        Set<String> cscis = getOriginalCounterpartySuperContributionIdenifierSet( superContributionIdentifier, csci);
        if ( cscis == null || cscis.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL trns = loadZalrotroTrnXBRLTransaction();
        if ( trns == null) {
            return null;
        }
        Business b = trns.getBusiness();
        if ( b == null) {
            return null;
        }
        // Only the first matching transaction is used; its counterparty is then looked up
        // separately.
        Transaction t = b.getFirstTransactionCounterpartySuperContributionIdentifers( cscis);
        if ( t == null) {
            return null;
        }
        String ci = t.getCounterpartyIdentifier();
        if ( ci == null) {
            return null;
        }
        t = getCounterpartyTransaction( ci);
        if ( t == null) {
            return null;
        }
        return t.getCounterparty();
    }

    /**
     * Wraps every loaded counterparty TPAR transaction under a single gx:business element. Returns
     * null if there is no business or transaction list.
     */
    protected Document getZalrotroTrnXBRLCounterpartyTPARDocument() throws Exception{
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if ( gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if ( b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if ( ts == null) {
            return null;
        }

        Document document = docBuilder.newDocument();

        // add root
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declaring the gx prefix explicitly makes the serialised root carry its namespace
        // binding.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        // add business
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for ( Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    /**
     * Rebuilds a ZalrotroTrnXBRL from the document assembled above, not from the loaded object.
     */
    protected ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        Document doc = getZalrotroTrnXBRLCounterpartyTPARDocument();
        if ( doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement( doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Both identifiers must be non-empty, but the lookup uses only the counterparty TPAR
     * identifier.
     */
    protected Document getCounterpartyTPARDocument(final String tparIdentifier, final String counterpartyTPARIdentifier) throws Exception {
        if ( tparIdentifier == null || tparIdentifier.isEmpty()) {
            return null;
        }
        if ( counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) {
            return null;
        }

        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
        if ( gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if ( b == null) {
            return null;
        }
        Transaction t = b.getCounterpartyTPARTransaction( counterpartyTPARIdentifier);
        if ( t == null) {
            return null;
        }

        Document document = docBuilder.newDocument();

        // add root
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        // add business
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        // Only the one matching transaction is placed in the returned document.
        t.appendToElement(document, businessEl);

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR( final String tparIdentifier, final String counterpartyTPARIdentifier) throws Exception {
        if ( tparIdentifier == null || tparIdentifier.isEmpty()) {
            return null;
        }
        if ( counterpartyTPARIdentifier == null || counterpartyTPARIdentifier.isEmpty()) {
            return null;
        }

        Document doc = getCounterpartyTPARDocument(tparIdentifier, counterpartyTPARIdentifier);
        if ( doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement( doc, doc.getDocumentElement());
        return gx;
    }


    @Override
    public ZalrotroTrnXBRL generateTPAR( final boolean amendall, final LocalDate startDate, final LocalDate endDate) throws Exception {
        try {
            // The write lock is held for the whole run, so loading, numbering and saving
            // transactions.xml cannot interleave with other holders of this lock.
            transactionsLock.writeLock().lock();

            // tpar start date
            if (startDate == null) {
                throw new Exception("Error, ledger start date is null");
            }

            // tpar end date
            if (endDate == null) {
                throw new Exception("Error, ledger end date is null");
            }

            // get provisions
            ZalrotroTrnXBRL provisionTrnXBRL = getZalrotroTrnXBRLProvision();
            Business b = provisionTrnXBRL.getBusiness();
            ArrayList<Transaction> pts = b.getTransactionArrayList();
            // Generation needs at least one provision; an empty or null list is an error, not an
            // empty report.
            if ( pts==null || pts.size() <= 0) {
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
            for ( int i=0; i<pts.size(); i++) {
                Transaction pt = pts.get(i);
                if ( pt == null) {
                    continue;
                }
                // Gross and tax classifications are read from separate fields. A provision counts
                // toward the TPAR set if either of them matches.
                if ( pt.getProvisionGrossPSClassification()!=null && pt.getProvisionGrossPSClassification().equals("Taxable_Payments_Annual_Report_Gross")) {
                    tpargrosstaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                }
                if ( pt.getProvisionTaxPSClassification()!=null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_GST")) {
                    tpargsttaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                } else if ( pt.getProvisionTaxPSClassification()!=null && pt.getProvisionTaxPSClassification().equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN")) {
                    tpartaxtaxes.add( pt.getProvisionIdentifier());
                    tpartaxes.add( pt.getProvisionIdentifier());
                }
            }

            // ttls
            ArrayList<Transaction.TransactionTransactionLine> transactionTransactionLineArrayList = null;

            ZalrotroTrnXBRL transactionsXBRL = loadZalrotroTrnXBRLTransaction();
            if (transactionsXBRL != null) {
                Business trnb = transactionsXBRL.getBusiness();
                if (trnb != null) {
                    transactionTransactionLineArrayList = trnb.getCounterpartyTPARTransactionLines( startDate, endDate, tpartaxes);
                }
            }

            // An error is thrown when no transaction lines fall in the date range for the TPAR
            // provisions, including when transactions could not be loaded.
            if ( transactionTransactionLineArrayList==null || transactionTransactionLineArrayList.size() <= 0) {
                throw new Exception("Error, there are no TPARs generated");
            }

            // map original tpar/amended tpar using the original counterparty tpar and counterparty tpar numbers in tpar
            HashMap<String, String> origToNew = new HashMap<String,String>();
            ZalrotroTrnXBRL tparXBRL = getZalrotroTrnXBRLTPAR();
            ArrayList<Transaction> tparTransactions = tparXBRL.getTransactionArrayList();
            if ( tparTransactions != null) {
                for ( Transaction t : tparTransactions) {
                    CounterpartyTPAR acTpar = t.getCounterpartyTPAR();
                    if ( acTpar != null) {
                        String mapTparNumber = acTpar.getCounterpartyTPARNumber();
                        String mapOrigTparNumber = acTpar.getOriginalCounterpartyTPARNumber();
                        if (mapTparNumber != null && !mapTparNumber.isEmpty() && mapOrigTparNumber != null && !mapOrigTparNumber.isEmpty()) {
                            origToNew.put("tpar_"+mapOrigTparNumber, "tpar_"+mapTparNumber);
                        }
                    }
                }
            }

            ZalrotroTrnXBRL newCounterpartyTPARXBRL = new ZalrotroTrnXBRL();
            newCounterpartyTPARXBRL.initCounterpartyTPARList();
            Business nctB = newCounterpartyTPARXBRL.getBusiness();

            HashMap<String,Double> totalGross = new HashMap<String,Double>();
            HashMap<String,Double> totalGST = new HashMap<String,Double>();
            HashMap<String,Double> totalTax = new HashMap<String,Double>();


            // This pass must run before the next loop, which overwrites each line's counterparty
            // TPAR number. The "ci_" entries have to record the numbers the lines held before this
            // run.
            for ( Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if ( ci == null || ci.isEmpty()) {
                    continue;
                }

                // map counterparty to its existing counterparty tpar number
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                if ( ctparNumber != null && !ctparNumber.isEmpty()) {
                    origToNew.put("ci_"+ci, "tpar_"+ctparNumber);
                }
            }

            HashMap<String,HashSet<Transaction>> newCTrns = new HashMap<>();
            HashMap<String,HashSet<TransactionLine>> newCTLs = new HashMap<>();
            ZalrotroTrnXBRL newTPARXBRL = null;
            TPAR tpar = null;

            for ( Transaction.TransactionTransactionLine ttl : transactionTransactionLineArrayList) {
                String ci = ttl.getCounterpartyIdentifier();
                if ( ci == null || ci.isEmpty()) {
                    continue;
                }

                // get mapping counterparty -> tpar
                String ctparNumber = ttl.getCounterpartyTPARNumber();
                // Lines with no counterparty TPAR yet always get one, and amendall regenerates
                // lines that already have one. Lines are grouped by their old number, so every
                // line without a number shares the one null or empty key that HashMap allows.
                if ( ctparNumber == null || ctparNumber.isEmpty() || amendall) {
                    HashSet<Transaction> thisNewCTrns = newCTrns.get(ctparNumber);
                    if (thisNewCTrns == null) {
                        thisNewCTrns = new HashSet<>();
                        newCTrns.put(ctparNumber, thisNewCTrns);
                    }
                    thisNewCTrns.add( ttl.getTransaction());

                    HashSet<TransactionLine> thisNewCTLs = newCTLs.get(ctparNumber);
                    if (thisNewCTLs == null) {
                        thisNewCTLs = new HashSet<>();
                        newCTLs.put(ctparNumber, thisNewCTLs);
                    }
                    thisNewCTLs.add( ttl.getTransactionLine());

                    // get counterparty tpar already generated in this run
                    CounterpartyTPAR counterpartyTPAR = null;
                    // Only one counterparty TPAR is created per counterparty in a run. Later lines
                    // for the same counterparty reuse the one built by the first line.
                    Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                    if ( ctparT != null) {
                        counterpartyTPAR = ctparT.getCounterpartyTPAR();
                    }


                    // add tpar
                    if (counterpartyTPAR == null) {
                        // A single TPAR header is created lazily, on the first counterparty that
                        // needs a new counterparty TPAR. If none does, tpar stays null, nothing is
                        // saved and the method returns null.
                        if (tpar == null) {
                            newTPARXBRL = new ZalrotroTrnXBRL();
                            newTPARXBRL.initTPARList();
                            Business newTPARB = newTPARXBRL.getBusiness();
                            TransactionLine tl = newTPARB.addBlankTransaction().addBlankTransactionLine();
                            tpar = tl.getOrAddTPAR();
                            tpar.assignUUIDToTPARNumber();
                            // ISO_DATE of a LocalDate gives e.g. "2024-06-30". The reporting year
                            // is taken from the end date, so an end of 2024-06-30 gives "2024".
                            tpar.setTPARStartDate(DateTimeFormatter.ISO_DATE.format(startDate));
                            tpar.setTPAREndDate(DateTimeFormatter.ISO_DATE.format(endDate));
                            tpar.setTPARStatus("created");
                            ZoneId zoneIdUTC = ZoneId.of("UTC");
                            ZonedDateTime now = ZonedDateTime.now(zoneIdUTC);
                            // The time is taken in UTC, but ISO_LOCAL_DATE_TIME writes no zone or
                            // offset, so readers must assume UTC.
                            tpar.setTPARDateTime(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now));
                            tpar.setReportTargetFinancialYear("" + endDate.getYear());
                        }

                        // new counterpartytpar
                        Transaction newT = nctB.addBlankTransaction();
                        newT.setCounterpartyIdentifier(ci);

                        counterpartyTPAR = newT.addBlankTransactionLine().getOrAddCounterpartyTPAR();
                        counterpartyTPAR.assignUUIDToCounterpartyTPARNumber();

                        // work out mapping to newest original
                        String lastOrig = null;
                        // Follows the chain from this counterparty's current number to the newest
                        // amendment. "ci_" keys map a counterparty to its TPAR number and "tpar_"
                        // keys map an original number to the one that amended it, so both share
                        // one map. Example: ci_C1→tpar_A and tpar_A→tpar_B give lastOrig "tpar_B".
                        if (origToNew != null) {
                            String tmp = origToNew.get("ci_"+ci);
                            while (tmp != null) {
                                lastOrig = tmp;
                                tmp = origToNew.get(lastOrig);
                            }
                        }

                        if (lastOrig != null && !lastOrig.isEmpty()) {
                            // substring(5) strips the five-character "tpar_" prefix, so "tpar_B"
                            // is stored as "B".
                            counterpartyTPAR.setOriginalCounterpartyTPARNumber(lastOrig.substring(5));
                            counterpartyTPAR.setPayeeReportAmendmentIndicator("true");
                        } else {
                            counterpartyTPAR.setPayeeReportAmendmentIndicator("false");
                        }


                        // attach new tpar
                        counterpartyTPAR.setTPARNumber(tpar.getTPARNumber());

                        // add counterparty details to ctpar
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
                                counterpartyTPAR.setPayeeLegalOrganisationName( c.getCounterpartyLegalName());
                                counterpartyTPAR.setPayeeTradingOrganisationName( c.getCounterpartyTradingName());

                                Address addr = c.getCounterpartyAddress();
                                if ( addr != null) {
                                    counterpartyTPAR.setAddressLine1T(addr.getAddressLine1());
                                    counterpartyTPAR.setAddressLine2T(addr.getAddressLine2());
                                    counterpartyTPAR.setAddressLocalityNameT(addr.getAddressLocality());
                                    counterpartyTPAR.setAddressStateOrTerritoryC(addr.getAddressState());
                                    counterpartyTPAR.setAddressPostcodeT(addr.getAddressPostcode());
                                    counterpartyTPAR.setAddressCountryC(addr.getAddressCountry());
                                }
                                String email = c.getCounterpartyEmailAddress();
                                if ( email!=null&&!email.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactElectronicMailAddressT( email);
                                }
                                String phone = c.getCounterpartyTelephone();
                                if ( phone!=null&&!phone.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactTelephoneMinimalN( phone);
                                }
                                String contact = c.getCounterpartyContactName();
                                if ( contact!=null&&!contact.isEmpty()) {
                                    counterpartyTPAR.setPayeeElectronicContactContactName( contact);
                                }
                            }
                        }

                        // Every generated counterparty TPAR is given payment type "P" and is
                        // marked as not a statement by a supplier.
                        counterpartyTPAR.setPayeePaymentType("P");
                        counterpartyTPAR.setPayeeStatementByASupplier("false");
                    }

                    // attach to ttl
                    ttl.setCounterpartyTPARNumber(counterpartyTPAR.getCounterpartyTPARNumber());
                }

                // Totals are collected for every line with a counterparty, including lines skipped
                // above. Only counterparties with a counterparty TPAR built in this run receive
                // them in the loops below.
                String pi = ttl.getProvisionIdentifier();
                if (pi == null || pi.isEmpty()) {
                    continue;
                }

                // if ( pt=Taxable_Payments_Annual_Report_Gross)
                // add debit amount to gross
                if ( tpargrosstaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitAmount(), totalGross.get(ci));
                    if (tot != null) {
                        totalGross.put(ci, tot);
                    }
                }
                // if ( pt=Taxable_Payments_Annual_Report_GST)
                // add debit provision amount to gst
                if (tpargsttaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getDebitProvisionAmount(), totalGST.get(ci));
                    if (tot != null) {
                        totalGST.put(ci, tot);
                    }
                    // if ( pt=Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN)
                    // add credit provision amount to tax
                } else if (tpartaxtaxes.contains(pi)) {
                    Double tot = addDouble(ttl.getCreditProvisionAmount(), totalTax.get(ci));
                    if (tot != null) {
                        totalTax.put(ci, tot);
                    }
                }
            }

            for ( String ci : totalGross.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalGross.get(ci);
                    if ( d != null && ct != null) {
                        // intValue truncates toward zero, so 1234.99 is reported as "1234" and
                        // -5.7 as "-5".
                        ct.setPayeeIncomeBusinessPaymentGrossAmount("" + d.intValue());
                    }
                }
            }

            for ( String ci : totalGST.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalGST.get(ci);
                    if ( d != null && ct != null) {
                        ct.setPayeeGoodsAndServicesTaxLiabilityAmount("" + d.intValue());
                    }
                }
            }

            for ( String ci : totalTax.keySet()) {
                CounterpartyTPAR ct = null;
                Transaction ctparT = nctB.getCounterpartyTransaction(ci);
                if ( ctparT != null) {
                    ct = ctparT.getCounterpartyTPAR();
                }
                if ( ct != null) {
                    Double d = totalTax.get(ci);
                    if ( d != null && ct != null) {
                        ct.setPayeeIncomeTaxPayAsYouGoWithholdingTaxWithheldAmount("" + d.intValue());
                    }
                }
            }

            if ( tpar != null) {
                boolean changedTransactions = false;

                // save tpar
                ZalrotroTrnXBRL tmpX = saveTPAR(newTPARXBRL);
                if ( tmpX == null) {
                    throw new Exception("Error, unable to save generated TPAR.");
                }
                String tparNumber = tpar.getTPARNumber();
                // If the generated number is empty, the first TPAR in the save result is used
                // instead. Otherwise the saved copy matching the generated TPAR is looked up.
                if ( tparNumber == null || tparNumber.isEmpty()) {
                    tpar = tmpX.getFirstTPAR();
                    tparNumber = tpar.getTPARNumber();
                } else {
                    tpar = tmpX.getTPAR(tpar);
                }

                if ( tpar == null || tparNumber == null || tparNumber.isEmpty()) {
                    throw new Exception("Error, unable to save generated TPAR. Save result does not have a TPAR or TPAR Number.");
                }

                // set the saved tpar number on each ctpar
                for ( Transaction t : nctB.getTransactionArrayList()) {
                    CounterpartyTPAR ct = t.getCounterpartyTPAR();
                    if ( ct != null) {
                        ct.setTPARNumber(tparNumber);
                    }
                }

                // save ctpar
                saveCounterpartyTPAR(newCounterpartyTPARXBRL);

                // save ttl's
                if ( !newCTrns.isEmpty()) {
                    // transactionsXBRL cannot be null here: newCTrns is only filled from a
                    // non-empty line list, and that list only comes from a loaded
                    // transactionsXBRL.
                    Business business = transactionsXBRL.getBusiness();

                    for ( String key : newCTrns.keySet()) {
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
     * Load up the counterparty TPAR list
     * @throws Exception
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartyTPAR() throws Exception {
        // Lazy loader. The check and the creation of the cached object happen under the write
        // lock, so two first callers cannot both read the file and build separate caches.
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLCounterpartyTPAR != null) return zalrotroTrnXBRLCounterpartyTPAR;

            Document cdoc;

            // A null document means there is no saved file yet. The list then starts empty through
            // initCounterpartyTPARList instead of failing.
            cdoc = this.getDocumentDecrypt("counterpartyTPAR.xml");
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

    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            // The write lock is already held here. The loader locks it again, which works because
            // ReentrantReadWriteLock lets the owning thread re-acquire it.
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();
            if (gx == null) throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterpartyTPAR list, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterpartyTPAR no superContribution found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every counterpartyTPAR in the list to save, ensure its assigned a UUID for counterpartyTPAR identifier, if its blank
            for (Transaction t : acts) {
                CounterpartyTPAR a = t.getCounterpartyTPAR();
                if (a == null) throw new Exception("Error, cannot save counterpartyTPAR, transaction with no counterpartyTPAR");

                String ai = a.getCounterpartyTPARNumber();
                if (ai == null || ai.isEmpty()) a.assignUUIDToCounterpartyTPARNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every counterpartyTPAR in the list to save, replace the same counterpartyTPAR in the original
            for (Transaction t : acts) {
                // Merge rule: an entry with the same counterparty TPAR number is overwritten in
                // place, otherwise a new blank entry is appended and filled.
                String ai = t.getCounterpartyTPARNumber();

                Transaction gxt = gxb.getCounterpartyTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                // The incoming transaction is written into its own document and loaded into the
                // stored entry, so the stored entry takes on its contents.
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            // The whole list is written back to disk, not only the entries passed in.
            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
            // Result wrapper: a gx:zalrotro root with one gx:business child. xmlns:gx is set
            // explicitly so the serialised document carries the prefix binding.
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);

            // The result holds only the entries touched by this save, taken from the stored list,
            // so the caller sees any numbers assigned above.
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

    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception  {

        try {
            // Lock order is transactions first, then counterparty TPAR. deleteSelectedTPARs uses
            // the same order, which keeps the two methods from deadlocking each other.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();

            if (selectedCounterpartyTPARIdentitifers == null || selectedCounterpartyTPARIdentitifers.isEmpty()) throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");

            String sci = null;
            HashSet<String> cscs = new HashSet<String>();
            // Every selected counterparty entry must belong to the same TPAR number. The first
            // entry sets it, and any later mismatch aborts before anything is deleted.
            for (String csci : selectedCounterpartyTPARIdentitifers) {
                cscs.add(csci);
                Transaction t = this.getCounterpartyTPARTransaction(tparIdentifier, csci);
                if (sci == null) {
                    sci = t.getTPARNumber();
                } else {
                    if (!sci.equals(t.getTPARNumber())) throw new Exception("Error, trying to delete counterparty super contributions from multiple different super contributions is not allowed");
                }
            }
            if (sci == null || sci.isEmpty()) throw new Exception("Error, no super contribution set");
            if (cscs.size() <= 0) throw new Exception("Error, no counterparty super contribution specified to delete");

            // Counterparty references are removed from the transactions in memory first, but
            // transactions.xml is written only at the end.
            ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
            if (trns != null) {
                Business b = trns.getBusiness();
                if (b != null) {
                    b.deleteCounterpartyTPAR(cscs);
                }
            }

            // now delete also from counterparty TPAR list
            ZalrotroTrnXBRL csupTrn = this.loadZalrotroTrnXBRLCounterpartyTPAR();
            if (csupTrn == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list");
            }
            Business cb = csupTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete counterparty Super Contributions, unable to load the counterparty Super Contribution list business");
            }
            cb.deleteCounterpartyTPARTransaction(cscs);
            // counterpartyTPAR.xml is written before transactions.xml.
            Document csupsavedoc = csupTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", csupsavedoc);

            // if successful document save up the transactions list
            Document savedoc = trns.buildDocument();
            saveAndEncryptDoc("transactions.xml", savedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }

    }

    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        // Only the load itself is locked; the filtering below runs without holding
        // counterpartyTPARLock.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLCounterpartyTPAR();

        ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
        if (gx != null) {
            for (Transaction t : gx.getTransactionArrayList()) {
                if (t.getTPARNumber() != null && t.getTPARNumber().equals(tparNumber)) {
                    resulttrns.add(t);
                }
            }
        }

        Document resultdocument = this.docBuilder.newDocument();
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
     * Load up the TPAR list
     * @throws Exception
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        try {
            // Takes counterpartyTPARLock, not a lock of its own, so TPAR and counterparty TPAR
            // loads and saves share one lock.
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRLTPAR != null) return zalrotroTrnXBRLTPAR;

            Document cdoc;

            // A missing tpar.xml starts an empty list through initTPARList.
            cdoc = this.getDocumentDecrypt("tpar.xml");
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

    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            counterpartyTPARLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTPAR();
            if (gx == null) throw new Exception("Error, cannot load counterparty TPAR list, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load counterparty TPAR list, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save counterparty TPAR no TPAR found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every TPAR in the list to save, ensure its assigned a UUID for TPAR identifier, if its blank
            for (Transaction t : acts) {
                TPAR a = t.getTPAR();
                if (a == null) throw new Exception("Error, cannot save counterparty TPAR, transaction with no counterparty TPAR");

                String ai = a.getTPARNumber();
                if (ai == null || ai.isEmpty()) a.assignUUIDToTPARNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every TPAR in the list to save, replace the same TPAR in the original
            for (Transaction t : acts) {
                String ai = t.getTPARNumber();

                // Existing TPARs with the same number are overwritten in place; unknown ones are
                // appended as new entries.
                Transaction gxt = gxb.getTPARTransaction(ai);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("tpar.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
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
            counterpartyTPARLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {

        try {
            // Same lock order as deleteSelectedCounterpartyTPARs: transactions, then counterparty
            // TPAR.
            transactionsLock.writeLock().lock();
            counterpartyTPARLock.writeLock().lock();


            // An empty selection is an error here, while deleteSelectedImportData treats it as a
            // silent no-op.
            if (selectedTPARIdentitifers == null || selectedTPARIdentitifers.size() == 0) throw new Exception("Error, no TPAR specified to delete");

            ZalrotroTrnXBRL tparTrn = loadZalrotroTrnXBRLTPAR();
            if (tparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business cb = tparTrn.getBusiness();
            if (cb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list business");
            }

            ZalrotroTrnXBRL counterpartyTparTrn = this.loadZalrotroTrnXBRLCounterpartyTPAR();
            if (counterpartyTparTrn == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list");
            }
            Business ccb = counterpartyTparTrn.getBusiness();
            if (ccb == null) {
                throw new Exception("Error, cannot delete TPARs, unable to load the TPAR list - business");
            }

            // First a check of counterparties to the TPARs
            HashSet<String> ctpars = new HashSet<String>();
            ArrayList<Transaction> ctparstrns = ccb.getTransactionArrayList();
            if (ctparstrns != null) {
                for (Transaction t : ctparstrns) {
                    for (int i = 0;i < t.getTransactionLineCount(); i++) {
                        TransactionLine tl = t.getTransactionLine(i);
                        String tn = t.getTPARNumber();
                        if (tn != null && selectedTPARIdentitifers.contains(tn)) {
                            String ctn = t.getCounterpartyTPARNumber();
                            if (ctn != null && !ctn.isEmpty()) {
                                ctpars.add(ctn);
                            }
                        }
                    }
                }
            }
            // transactions.xml is rewritten only when at least one dependent counterparty was
            // found.
            if (!ctpars.isEmpty()) {
                ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
                if (trns != null) {
                    Business b = trns.getBusiness();
                    if (b != null) {
                        b.deleteCounterpartyTPAR(ctpars);
                    }
                }
                Document savedoc = trns.buildDocument();
                saveAndEncryptDoc("transactions.xml", savedoc);
            }

            // Files are written in dependency order: transactions, then counterparty TPARs, then
            // the TPAR list itself.
            ccb.deleteTPARTransactions(selectedTPARIdentitifers);
            Document savedoc = counterpartyTparTrn.buildDocument();
            saveAndEncryptDoc("counterpartyTPAR.xml", savedoc);

            cb.deleteTPARTransactions(selectedTPARIdentitifers);
            Document tparsavedoc = tparTrn.buildDocument();
            saveAndEncryptDoc("tpar.xml", tparsavedoc);
        } finally {
            counterpartyTPARLock.writeLock().unlock();
            transactionsLock.writeLock().unlock();
        }

    }

    /**
     * Load up the import data list
     * @throws Exception
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {
        try {
            // Same lazy-load pattern as the other lists. A missing importData.xml starts an empty
            // list through initImportDataList.
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRLImportData != null) return zalrotroTrnXBRLImportData;

            Document cdoc;

            cdoc = this.getDocumentDecrypt("importData.xml");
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

    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
        try {
            importDataLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
            if (gx == null) throw new Exception("Error, cannot load import data, cannot save");
            Business gxb = gx.getBusiness();
            if (gxb == null) throw new Exception("Error, cannot load import data, cannot save");


            Business b = zalrotroTrnXBRL.getBusiness();
            if (b == null) throw new Exception("Error, cannot save import data no import data found");

            ArrayList<Transaction> acts = b.getTransactionArrayList();
            // for every import data transaction in the list to save, ensure its assigned a UUID for transaction number, if its blank
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();
                if (tn == null || tn.isEmpty()) t.assignUUIDToTransactionNumber();
            }
            ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
            // for every import data transaction in the list to save, replace the same transaction in the original
            for (Transaction t : acts) {
                String tn = t.getTransactionNumber();

                // Matching is by transaction number: a known number overwrites the stored entry,
                // and an unknown one appends a new entry.
                Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
                if (gxt == null) {
                    gxt = gxb.addBlankTransaction();
                }
                Document acdoc = this.docBuilder.newDocument();
                t.appendToElement(acdoc);
                gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
                resulttrns.add(gxt);
            }

            Document savedoc = gx.buildDocument();
            saveAndEncryptDoc("importData.xml", savedoc);

            Document resultdocument = this.docBuilder.newDocument();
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
            importDataLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        try {
            importDataLock.writeLock().lock();
            // A null or empty selection returns without loading or writing anything.
            if (selectedImportDataIdentifiers == null || selectedImportDataIdentifiers.size() == 0) return;

            ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
            if (accs == null) {
                throw new Exception("Error, cannot delete import data, unable to load the import data list");
            }

            // Each identifier is deleted one at a time, and the file is written once afterwards.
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
            // A missing taxReturn.xml starts from an empty business through initBusiness, not from
            // a typed list initialiser.
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRLTaxReturn != null) return zalrotroTrnXBRLTaxReturn;

            Document cdoc;

            cdoc = this.getDocumentDecrypt("taxReturn.xml");
            zalrotroTrnXBRLTaxReturn = new ZalrotroTrnXBRL();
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

    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
        if (gx == null) return null;

        Business b = gx.getBusiness();
        if (b == null) return null;

        ArrayList<TaxReturn> ts = b.getTaxReturnArrayList();
        if (ts == null) return null;

        Document document = this.docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (TaxReturn t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        // Parses the document above into a new ZalrotroTrnXBRL, so changes to the result do not go
        // through the cached tax-return object.
        Document doc = this.getZalrotroTrnXBRLTaxReturnDocument();
        if (doc == null) return null;

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }
	
	/**
	 * This class routes one part of the response to the element that owns it. Each attachment gets
	 * an anonymous subclass bound to its element.
	 */
	protected class MessageProcessor
	{
		ZalrotroElement zalrotroElement;
		
		public MessageProcessor(ZalrotroElement zalrotroElement)
		{
			this.zalrotroElement=zalrotroElement;
		}
		
		/**
		 * Subclasses must override this method, because calling the base version throws.
		 */
		public void processMessage(Document doc,Element root) throws Exception
		{
			throw new Exception("Process message override this method");
		}
		
		/**
		 * The base version throws, so processors without an override cannot record event items.
		 */
		public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
		{
			throw new Exception("Add business event item override this method");
		}
		
		/**
		 * A null result means there are no event items, and the success check treats that as not
		 * ok.
		 */
		public EventItems getEventItems() throws Exception
		{
			return null;
		}
	}

    @Override
    public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
        // A null or empty number returns null, as do a missing store, a missing business or an
        // unknown number, so callers cannot tell these cases apart.
        if ((taxReturnNumber!=null) && (!taxReturnNumber.isEmpty())) {
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) return null;
            au.com.zalrotro.trn.Business b = gx.getBusiness();
            if (b==null) return null;
            TaxReturn t = b.getTaxReturnByNumber(taxReturnNumber);
            if (t==null) return null;
            // Wraps the single return in the same gx:zalrotro > gx:business envelope that
            // saveTaxReturn builds, so ZalrotroTrnXBRL can load either one.
            Document document = docBuilder.newDocument();
            org.w3c.dom.Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declaring xmlns:gx in the xmlns namespace makes the gx prefix appear in the
            // serialized XML.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            document.appendChild(xbrlEl);
            org.w3c.dom.Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            t.appendToElement(document,businessEl);
            return document;
        }
        return null;
    }

    @Override
    public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {
        if ((taxReturnNumber!=null) && (!taxReturnNumber.isEmpty())) {
            Document d = getTaxReturnDocument(taxReturnNumber);
            if (d==null) return null;
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // Loading from a fresh document gives the caller its own object, separate from the
            // stored list.
            gx.loadDocumentElement(d,d.getDocumentElement());
            return gx;
        }
        return null;
    }

    @Override
    public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            // The write lock covers the whole load, merge and save, so concurrent saves or deletes
            // cannot overwrite each other's changes to taxReturn.xml.
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) throw new Exception("Error, cannot load tax return list, cannot save");
            // We have a Zalrotro xml with a tax return xml element. Load a Zalrotro Business with tax return elements.

            au.com.zalrotro.trn.Business gxb = gx.getBusiness();
            if (gxb==null) throw new Exception("Error, cannot load tax return list, cannot save");

            // Get the list of tax returns to update
            au.com.zalrotro.trn.Business b = zalrotroTrnXBRL.getBusiness();
            if (b==null) throw new Exception("Error, cannot save tax return no tax return found");
            ArrayList<TaxReturn> acts = b.getTaxReturnArrayList();
            // Make sure each of them has a number
            int max = gxb.getMaxTaxReturnNumber();
            for(TaxReturn t: acts) {
                String ai = t.getTaxReturnNumber();
                if (ai==null || ai.isEmpty()) {
                    // New numbers count on from the stored list's highest number. For example, a
                    // stored maximum of 7 gives "8", then "9" for a second new return.
                    max = max+1;
                    t.setTaxReturnNumber(""+max);
                }
            }

            // All of the tax returns in our message should be in our list, and if any are not,
            // then we need to add them to the list.

            ArrayList<TaxReturn> resulttrns = new ArrayList<TaxReturn>();

            for(TaxReturn t: acts) {
                String ai = t.getTaxReturnNumber();
                TaxReturn gxt = gxb.getTaxReturnByNumber(ai);
                if (gxt==null) {
                    // A number that is not in the stored list adds a blank entry, which the
                    // incoming return then fills.
                    gxt=gxb.addBlankTaxReturn();
                }
                String trNumber = gxt.getTaxReturnNumber();
                if (trNumber==null || trNumber.isEmpty()) {
                    max = gxb.getMaxTaxReturnNumber();
                    max = max+1;
                    gxt.setTaxReturnNumber(""+max);
                }
                // Overwrite the stored tax return with the incoming one
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                // The incoming return is serialized into its own document, then replaces the
                // stored entry's content in full.
                gxt.loadDocumentElementOverwriteFull(acdoc,acdoc.getDocumentElement());
                // The stored entries are kept, so the result shows the state after the merge.
                resulttrns.add(gxt);
            }

            // Rebuild the xml doc
            Document savedoc = gx.buildDocument();
            // Save it out.
            saveAndEncryptDoc("taxReturn.xml",savedoc);

            // Build the result.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(TaxReturn t: resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            // The result is reloaded from a new document, so it holds no references to the stored
            // list.
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteTaxReturn(String taxReturnNumber) throws Exception {
        try {
            taxReturnLock.writeLock().lock();
            // Returns before loading anything. The finally block still releases the lock.
            if ((taxReturnNumber == null) || (taxReturnNumber.isEmpty())) return;
            ArrayList<String> item = new ArrayList<String>();
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) throw new Exception("Error, cannot delete tax return, unable to load the tax return list");
            au.com.zalrotro.trn.Business gxb = gx.getBusiness();
            if (gxb==null) throw new Exception("Error, cannot load tax return list, cannot delete");
            gxb.deleteTaxReturn(taxReturnNumber);
            Document cdoc = gx.buildDocument();

            saveAndEncryptDoc("taxReturn.xml", cdoc);
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }
	
	@Override
	public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRLParam,String action,String credentialIdentifier,String credentialPassword,String agentLicenseIdentifier,String log_sts_file_name,String log_lodge_file_name,String unzipped_log_lodge_file_name,boolean testonly) throws Exception
	{
		// An empty or missing password is rejected before anything is saved or sent.
		if(credentialPassword==null || credentialPassword.isEmpty())
			throw new Exception("Please enter your Machine credential password.");
		
		// The chosen credential is loaded and its password tested on the caller's thread, so a bad
		// password is thrown to the caller instead of being recorded on the return.
		zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialIdentifier);
		zalrotroAUSKeyWrapper.testPassword(credentialPassword.toCharArray());
		
		// The return is saved first. All later steps, including the background thread, work on the
		// saved copy.
		final ZalrotroTrnXBRL zalrotroTrnXBRL=saveTaxReturn(zalrotroTrnXBRLParam);

		Business business=zalrotroTrnXBRL.getBusiness();
		
		if(business==null)
			throw new Exception("Error, cannot load tax return, cannot lodge");

		// Only the first tax return of the business is lodged.
		final TaxReturn taxReturn=business.getTaxReturn(0);
		
		if(taxReturn==null)
			throw new Exception("Tax return not specified, nothing to lodge");
		
		final String taxReturnNumber=taxReturn.getTaxReturnNumber();
		// The number is also used below to build the log file names.
		if(taxReturnNumber==null)
			throw new Exception("No tax return number, cannot lodge");

		// The lodgment runs on a new thread, and this method returns without waiting for it.
		// Failures inside the thread never reach the caller as exceptions. They are recorded as
		// event items, the status is set to "created", and the return is saved to the file.
		new Thread(()->
		{
			
			// This is declared outside the try so that the catch can still attach an error to it.
			MessageProcessor overallMessageProcessor=null;
			
			try
			{
				String service=null;
				String actioncode=null;
				
				String tan=null;
				String agentABN=null;
				String abn=null;
				String tfn=null;
				
				// This stays "default" when no base form is attached, and no processor is ever
				// stored under that key. Response parts without a matching PartID are then
				// dropped.
				String defaultPartID="default";
				
				HashMap<String,MessageProcessor> messageProcessors=new HashMap<String,MessageProcessor>();
				
				// This is never reassigned, so every attachment is gzipped.
				boolean zipattachments=true;
				
				// This gives sequential attachment names in build order. For example, one base and
				// two schedules give Attachment1, Attachment2 and Attachment3.
				int count=0;
				
				// Once any base form has been attached, every later form is sent as a SCHEDULE.
				// The fixed order of the blocks below therefore decides which form is the base.
				boolean hasBase=false;
				
				ArrayList<ZalrotroSBRAttachment> gattl=new ArrayList<ZalrotroSBRAttachment>();
				
				Document attachdoc=null;
				
				// Each build below returns null when its form does not apply, and that block is
				// then skipped. When more than one base build returns a document, later blocks
				// overwrite service, action code, identifiers, overall processor and
				// defaultPartID, so the last one wins.
				attachdoc=taxReturn.buildIITR0005Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0005");
					gatt.setFilename("iitr0005");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2018";
					actioncode="Validate.005.00";
					// Only an action of exactly "lodge" selects Submit. Null or any other value
					// selects Validate.
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.005.00";
					// The IITR blocks leave abn unset, so it stays null unless a later block sets
					// it.
					tfn=taxReturn.getIITR0005IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0005AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0005AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					// The overall processor receives the summary part of the response and is the
					// target for usage check warnings and errors.
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0005OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0005 iitr0005=((TaxReturn)this.zalrotroElement).getIITR0005();
							if(iitr0005==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0005OverallEventItems();
						}
					};
					
					// The part processor receives the response part whose PartID matches this key.
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0005BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0005 iitr0005=((TaxReturn)this.zalrotroElement).getIITR0005();
							if(iitr0005==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0005BusinessEventItems();
						}
					};
					// This key must match the PartID set on the attachment above, or the response
					// part will not find this processor.
					messageProcessors.put("iitr0005",mp);
					
					defaultPartID="iitr0005";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildIITR0006Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0006");
					gatt.setFilename("iitr0006");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2019";
					actioncode="Validate.006.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.006.00";
					tfn=taxReturn.getIITR0006IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0006AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0006AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0006OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0006 iitr0006=((TaxReturn)this.zalrotroElement).getIITR0006();
							if(iitr0006==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0006OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0006BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0006 iitr0006=((TaxReturn)this.zalrotroElement).getIITR0006();
							if(iitr0006==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0006BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0006",mp);
					
					defaultPartID="iitr0006";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0007Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0007");
					gatt.setFilename("iitr0007");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2020";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";
					tfn=taxReturn.getIITR0007IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0007 iitr0007=((TaxReturn)this.zalrotroElement).getIITR0007();
							if(iitr0007==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0007 iitr0007=((TaxReturn)this.zalrotroElement).getIITR0007();
							if(iitr0007==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0007BusinessEventItems();
						}
					};

					messageProcessors.put("iitr0007",mp);
					
					defaultPartID="iitr0007";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0008Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0008");
					gatt.setFilename("iitr0008");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2021";
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";
					tfn=taxReturn.getIITR0008IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0008 iitr0008=((TaxReturn)this.zalrotroElement).getIITR0008();
							if(iitr0008==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0008 iitr0008=((TaxReturn)this.zalrotroElement).getIITR0008();
							if(iitr0008==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0008BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0008",mp);
					
					defaultPartID="iitr0008";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0009Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0009");
					gatt.setFilename("iitr0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2022";
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";
					tfn=taxReturn.getIITR0009IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0009 iitr0009=((TaxReturn)this.zalrotroElement).getIITR0009();
							if(iitr0009==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0009 iitr0009=((TaxReturn)this.zalrotroElement).getIITR0009();
							if(iitr0009==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0009BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0009",mp);
					
					defaultPartID="iitr0009";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0010Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0010");
					gatt.setFilename("iitr0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2023";
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";
					tfn=taxReturn.getIITR0010IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0010 iitr0010=((TaxReturn)this.zalrotroElement).getIITR0010();
							if(iitr0010==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0010 iitr0010=((TaxReturn)this.zalrotroElement).getIITR0010();
							if(iitr0010==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0010BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0010",mp);
					
					defaultPartID="iitr0010";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0011Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0011");
					gatt.setFilename("iitr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2024";
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";
					tfn=taxReturn.getIITR0011IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0011 iitr0011=((TaxReturn)this.zalrotroElement).getIITR0011();
							if(iitr0011==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0011 iitr0011=((TaxReturn)this.zalrotroElement).getIITR0011();
							if(iitr0011==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0011BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0011",mp);
					
					defaultPartID="iitr0011";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0012Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0012");
					gatt.setFilename("iitr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2025";
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";
					tfn=taxReturn.getIITR0012IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0012 iitr0012=((TaxReturn)this.zalrotroElement).getIITR0012();
							if(iitr0012==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0012 iitr0012=((TaxReturn)this.zalrotroElement).getIITR0012();
							if(iitr0012==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0012BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0012",mp);
					
					defaultPartID="iitr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildIITR0013Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0013");
					gatt.setFilename("iitr0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2026";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";
					tfn=taxReturn.getIITR0013IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0013 iitr0013=((TaxReturn)this.zalrotroElement).getIITR0013();
							if(iitr0013==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0013 iitr0013=((TaxReturn)this.zalrotroElement).getIITR0013();
							if(iitr0013==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0013BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0013",mp);
					
					defaultPartID="iitr0013";
					hasBase=true;
				}
				
				// The CTR blocks follow the IITR pattern and also set abn.
				attachdoc=taxReturn.buildCTR0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0009");
					gatt.setFilename("ctr0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2018";
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getCTR0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0009 ctr0009=((TaxReturn)this.zalrotroElement).getCTR0009();
							if(ctr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0009 ctr0009=((TaxReturn)this.zalrotroElement).getCTR0009();
							if(ctr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0009BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0009",mp);
					
					defaultPartID="ctr0009";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0010");
					gatt.setFilename("ctr0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2019";
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getCTR0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0010 ctr0010=((TaxReturn)this.zalrotroElement).getCTR0010();
							if(ctr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0010 ctr0010=((TaxReturn)this.zalrotroElement).getCTR0010();
							if(ctr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0010BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0010",mp);
					
					defaultPartID="ctr0010";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0011");
					gatt.setFilename("ctr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2020";
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getCTR0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0011 ctr0011=((TaxReturn)this.zalrotroElement).getCTR0011();
							if(ctr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0011 ctr0011=((TaxReturn)this.zalrotroElement).getCTR0011();
							if(ctr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0011BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0011",mp);
					
					defaultPartID="ctr0011";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0012");
					gatt.setFilename("ctr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2021";
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getCTR0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0012 ctr0012=((TaxReturn)this.zalrotroElement).getCTR0012();
							if(ctr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0012 ctr0012=((TaxReturn)this.zalrotroElement).getCTR0012();
							if(ctr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0012BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0012",mp);
					
					defaultPartID="ctr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0013");
					gatt.setFilename("ctr0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2022";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getCTR0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0013 ctr0013=((TaxReturn)this.zalrotroElement).getCTR0013();
							if(ctr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0013 ctr0013=((TaxReturn)this.zalrotroElement).getCTR0013();
							if(ctr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0013BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0013",mp);
					
					defaultPartID="ctr0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0014");
					gatt.setFilename("ctr0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2023";
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getCTR0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0014 ctr0014=((TaxReturn)this.zalrotroElement).getCTR0014();
							if(ctr0014==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0014 ctr0014=((TaxReturn)this.zalrotroElement).getCTR0014();
							if(ctr0014==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0014BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0014",mp);
					
					defaultPartID="ctr0014";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0015Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0015");
					gatt.setFilename("ctr0015");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2024";
					actioncode="Validate.015.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.015.00";

					tfn=taxReturn.getCTR0015IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0015IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0015AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0015AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0015OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0015 ctr0015=((TaxReturn)this.zalrotroElement).getCTR0015();
							if(ctr0015==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0015OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0015BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0015 ctr0015=((TaxReturn)this.zalrotroElement).getCTR0015();
							if(ctr0015==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0015BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0015",mp);
					
					defaultPartID="ctr0015";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0016Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0016");
					gatt.setFilename("ctr0016");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2025";
					actioncode="Validate.016.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.016.00";

					tfn=taxReturn.getCTR0016IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0016IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0016AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0016AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0016OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0016 ctr0016=((TaxReturn)this.zalrotroElement).getCTR0016();
							if(ctr0016==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0016.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0016OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0016BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0016 ctr0016=((TaxReturn)this.zalrotroElement).getCTR0016();
							if(ctr0016==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0016.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0016BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0016",mp);
					
					defaultPartID="ctr0016";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0017Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0017");
					gatt.setFilename("ctr0017");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2026";
					actioncode="Validate.017.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.017.00";

					tfn=taxReturn.getCTR0017IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0017IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0017AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0017AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0017OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0017 ctr0017=((TaxReturn)this.zalrotroElement).getCTR0017();
							if(ctr0017==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0017.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0017OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0017BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0017 ctr0017=((TaxReturn)this.zalrotroElement).getCTR0017();
							if(ctr0017==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0017.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0017BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0017",mp);
					
					defaultPartID="ctr0017";
					hasBase=true;
				}
				
				// The PTR blocks follow the same pattern and set abn.
				attachdoc=taxReturn.buildPTR0007Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0007");
					gatt.setFilename("ptr0007");
					
					gattl.add(gatt);
					// The year must not be null here, because a null would throw and be caught
					// below, leaving the return at "created". Year "2019" selects the 2019
					// service, and any other year selects 2018.
					String year=taxReturn.getYear();
					if(year.equals("2019"))
						service="http://sbr.gov.au/ato/ptr/2019";
					else
						service="http://sbr.gov.au/ato/ptr/2018";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";

					tfn=taxReturn.getPTR0007IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0007IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0007 ptr0007=((TaxReturn)this.zalrotroElement).getPTR0007();
							if(ptr0007==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0007 ptr0007=((TaxReturn)this.zalrotroElement).getPTR0007();
							if(ptr0007==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0007BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0007",mp);
					
					defaultPartID="ptr0007";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0008");
					gatt.setFilename("ptr0008");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2020";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getPTR0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0008 ptr0008=((TaxReturn)this.zalrotroElement).getPTR0008();
							if(ptr0008==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0008 ptr0008=((TaxReturn)this.zalrotroElement).getPTR0008();
							if(ptr0008==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0008BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0008",mp);
					
					defaultPartID="ptr0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0009");
					gatt.setFilename("ptr0009");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2021";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getPTR0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0009 ptr0009=((TaxReturn)this.zalrotroElement).getPTR0009();
							if(ptr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0009 ptr0009=((TaxReturn)this.zalrotroElement).getPTR0009();
							if(ptr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0009BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0009",mp);
					
					defaultPartID="ptr0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0010");
					gatt.setFilename("ptr0010");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2022";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getPTR0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0010 ptr0010=((TaxReturn)this.zalrotroElement).getPTR0010();
							if(ptr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0010 ptr0010=((TaxReturn)this.zalrotroElement).getPTR0010();
							if(ptr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0010BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0010",mp);
					
					defaultPartID="ptr0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0011");
					gatt.setFilename("ptr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ptr/2023";
						
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getPTR0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0011 ptr0011=((TaxReturn)this.zalrotroElement).getPTR0011();
							if(ptr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0011 ptr0011=((TaxReturn)this.zalrotroElement).getPTR0011();
							if(ptr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0011BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0011",mp);
					
					defaultPartID="ptr0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0012");
					gatt.setFilename("ptr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ptr/2024";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getPTR0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0012 ptr0012=((TaxReturn)this.zalrotroElement).getPTR0012();
							if(ptr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0012 ptr0012=((TaxReturn)this.zalrotroElement).getPTR0012();
							if(ptr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0012BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0012",mp);
					
					defaultPartID="ptr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0013");
					gatt.setFilename("ptr0013");
					
					gattl.add(gatt);
					// Only the type "ptr0013_2026" selects the 2026 service. A null or any other
					// type selects 2025.
					String type=taxReturn.getTaxReturnType();
					if(type!=null && type.equals("ptr0013_2026"))
						service="http://sbr.gov.au/ato/ptr/2026";
					else
						service="http://sbr.gov.au/ato/ptr/2025";
						
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getPTR0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0013 ptr0013=((TaxReturn)this.zalrotroElement).getPTR0013();
							if(ptr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0013 ptr0013=((TaxReturn)this.zalrotroElement).getPTR0013();
							if(ptr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0013BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0013",mp);
					
					defaultPartID="ptr0013";
					hasBase=true;
				}
				
				// The TRT blocks follow the PTR pattern.
				attachdoc=taxReturn.buildTRT0007Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0007");
					gatt.setFilename("trt0007");
					
					gattl.add(gatt);
					// The year must not be null here. Year "2019" selects the 2019 service, and
					// any other year selects 2018.
					String year=taxReturn.getYear();
					if(year.equals("2019"))
						service="http://sbr.gov.au/ato/trt/2019";
					else
						service="http://sbr.gov.au/ato/trt/2018";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";

					tfn=taxReturn.getTRT0007IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0007IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0007 trt0007=((TaxReturn)this.zalrotroElement).getTRT0007();
							if(trt0007==null)
								throw new Exception("Error, unable to add event item");
							
							trt0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0007 trt0007=((TaxReturn)this.zalrotroElement).getTRT0007();
							if(trt0007==null)
								throw new Exception("Error, unable to add event item");
							
							trt0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0007BusinessEventItems();
						}
					};
					messageProcessors.put("trt0007",mp);
					
					defaultPartID="trt0007";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0008");
					gatt.setFilename("trt0008");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/trt/2020";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getTRT0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0008 trt0008=((TaxReturn)this.zalrotroElement).getTRT0008();
							if(trt0008==null)
								throw new Exception("Error, unable to add event item");
							
							trt0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0008 trt0008=((TaxReturn)this.zalrotroElement).getTRT0008();
							if(trt0008==null)
								throw new Exception("Error, unable to add event item");
							
							trt0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0008BusinessEventItems();
						}
					};
					messageProcessors.put("trt0008",mp);
					
					defaultPartID="trt0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0009");
					gatt.setFilename("trt0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2021";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getTRT0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0009 trt0009=((TaxReturn)this.zalrotroElement).getTRT0009();
							if(trt0009==null)
								throw new Exception("Error, unable to add event item");
							
							trt0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0009 trt0009=((TaxReturn)this.zalrotroElement).getTRT0009();
							if(trt0009==null)
								throw new Exception("Error, unable to add event item");
							
							trt0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0009BusinessEventItems();
						}
					};
					messageProcessors.put("trt0009",mp);
					
					defaultPartID="trt0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0010");
					gatt.setFilename("trt0010");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/trt/2022";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getTRT0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0010 trt0010=((TaxReturn)this.zalrotroElement).getTRT0010();
							if(trt0010==null)
								throw new Exception("Error, unable to add event item");
							
							trt0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0010 trt0010=((TaxReturn)this.zalrotroElement).getTRT0010();
							if(trt0010==null)
								throw new Exception("Error, unable to add event item");
							
							trt0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0010BusinessEventItems();
						}
					};
					messageProcessors.put("trt0010",mp);
					
					defaultPartID="trt0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0011");
					gatt.setFilename("trt0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2023";
						
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getTRT0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0011 trt0011=((TaxReturn)this.zalrotroElement).getTRT0011();
							if(trt0011==null)
								throw new Exception("Error, unable to add event item");
							
							trt0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0011 trt0011=((TaxReturn)this.zalrotroElement).getTRT0011();
							if(trt0011==null)
								throw new Exception("Error, unable to add event item");
							
							trt0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0011BusinessEventItems();
						}
					};
					messageProcessors.put("trt0011",mp);
					
					defaultPartID="trt0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0012");
					gatt.setFilename("trt0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2024";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getTRT0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0012 trt0012=((TaxReturn)this.zalrotroElement).getTRT0012();
							if(trt0012==null)
								throw new Exception("Error, unable to add event item");
							
							trt0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0012 trt0012=((TaxReturn)this.zalrotroElement).getTRT0012();
							if(trt0012==null)
								throw new Exception("Error, unable to add event item");
							
							trt0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0012BusinessEventItems();
						}
					};
					messageProcessors.put("trt0012",mp);
					
					defaultPartID="trt0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0013");
					gatt.setFilename("trt0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2025";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getTRT0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0013 trt0013=((TaxReturn)this.zalrotroElement).getTRT0013();
							if(trt0013==null)
								throw new Exception("Error, unable to add event item");
							
							trt0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0013 trt0013=((TaxReturn)this.zalrotroElement).getTRT0013();
							if(trt0013==null)
								throw new Exception("Error, unable to add event item");
							
							trt0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0013BusinessEventItems();
						}
					};
					messageProcessors.put("trt0013",mp);
					
					defaultPartID="trt0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0014");
					gatt.setFilename("trt0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2026";
						
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getTRT0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0014 trt0014=((TaxReturn)this.zalrotroElement).getTRT0014();
							if(trt0014==null)
								throw new Exception("Error, unable to add event item");
							
							trt0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0014 trt0014=((TaxReturn)this.zalrotroElement).getTRT0014();
							if(trt0014==null)
								throw new Exception("Error, unable to add event item");
							
							trt0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0014BusinessEventItems();
						}
					};
					messageProcessors.put("trt0014",mp);
					
					defaultPartID="trt0014";
					hasBase=true;
				}
				
				// The SMSF blocks follow the same pattern, with document name "SMSFAR".
				attachdoc=taxReturn.buildSMSF0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0008");
					gatt.setFilename("smsf0008");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2018";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getSMSF0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0008 smsf0008=((TaxReturn)this.zalrotroElement).getSMSF0008();
							if(smsf0008==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0008 smsf0008=((TaxReturn)this.zalrotroElement).getSMSF0008();
							if(smsf0008==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0008BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0008",mp);
					
					defaultPartID="smsf0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0009");
					gatt.setFilename("smsf0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2019";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getSMSF0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0009 smsf0009=((TaxReturn)this.zalrotroElement).getSMSF0009();
							if(smsf0009==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0009 smsf0009=((TaxReturn)this.zalrotroElement).getSMSF0009();
							if(smsf0009==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0009BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0009",mp);
					
					defaultPartID="smsf0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0010");
					gatt.setFilename("smsf0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2020";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getSMSF0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0010 smsf0010=((TaxReturn)this.zalrotroElement).getSMSF0010();
							if(smsf0010==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0010 smsf0010=((TaxReturn)this.zalrotroElement).getSMSF0010();
							if(smsf0010==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0010BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0010",mp);
					
					defaultPartID="smsf0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0011");
					gatt.setFilename("smsf0011");
					
					gattl.add(gatt);
					// The year must not be null here. Year "2021" selects the 2021 service, and
					// any other year selects 2022.
					String year=taxReturn.getYear();
					if(year.equals("2021"))
						service="http://sbr.gov.au/ato/smsfar/2021";
					else
						service="http://sbr.gov.au/ato/smsfar/2022";				
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getSMSF0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0011 smsf0011=((TaxReturn)this.zalrotroElement).getSMSF0011();
							if(smsf0011==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0011 smsf0011=((TaxReturn)this.zalrotroElement).getSMSF0011();
							if(smsf0011==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0011BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0011",mp);
					
					defaultPartID="smsf0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0012");
					gatt.setFilename("smsf0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2023";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getSMSF0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0012 smsf0012=((TaxReturn)this.zalrotroElement).getSMSF0012();
							if(smsf0012==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0012 smsf0012=((TaxReturn)this.zalrotroElement).getSMSF0012();
							if(smsf0012==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0012BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0012",mp);
					
					defaultPartID="smsf0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0013");
					gatt.setFilename("smsf0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2024";
						
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getSMSF0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0013 smsf0013=((TaxReturn)this.zalrotroElement).getSMSF0013();
							if(smsf0013==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0013 smsf0013=((TaxReturn)this.zalrotroElement).getSMSF0013();
							if(smsf0013==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0013BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0013",mp);
					
					defaultPartID="smsf0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0014");
					gatt.setFilename("smsf0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2025";
						
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getSMSF0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0014 smsf0014=((TaxReturn)this.zalrotroElement).getSMSF0014();
							if(smsf0014==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0014 smsf0014=((TaxReturn)this.zalrotroElement).getSMSF0014();
							if(smsf0014==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0014BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0014",mp);
					
					defaultPartID="smsf0014";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0015Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0015");
					gatt.setFilename("smsf0015");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2026";
						
					actioncode="Validate.015.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.015.00";

					tfn=taxReturn.getSMSF0015IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0015IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0015AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0015AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0015OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0015 smsf0015=((TaxReturn)this.zalrotroElement).getSMSF0015();
							if(smsf0015==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0015OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0015BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0015 smsf0015=((TaxReturn)this.zalrotroElement).getSMSF0015();
							if(smsf0015==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0015BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0015",mp);
					
					defaultPartID="smsf0015";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCGNFT0002Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("CGNFT");
					// CGNFT0002 is a schedule when a base already exists. Otherwise it becomes the
					// base, and it accepts only the "lodge" action.
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/cgnft/2018";
						actioncode="Validate.002.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.002.00";
						else
						{
							// The error is attached directly to CGNFT0002 because no overall
							// processor exists yet on this path. The throw below then reaches the
							// outer catch, which sets the status to "created" and saves.
							CGNFT0002 cgnft0002=taxReturn.getCGNFT0002();
							if(cgnft0002!=null)
							{
								cgnft0002.addBusinessEventItem("ERROR","ERROR","Error, CGNFT schedule does no support validate. Lodge only.","Error, CGNFT schedule does no support validate. Lodge only.");
							}
							throw new Exception("Error, CGNFT schedule does no support validate. Lodge only.");
						}
						tfn=taxReturn.getCGNFT0002IdentifiersTaxFileNumberIdentifier();
						abn=taxReturn.getCGNFT0002IdentifiersAustralianBusinessNumberIdentifier();
						tan=taxReturn.getCGNFT0002AgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=taxReturn.getCGNFT0002AgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(taxReturn)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((TaxReturn)this.zalrotroElement).loadSBRCGNFT0002OverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								CGNFT0002 cgnft0002=((TaxReturn)this.zalrotroElement).getCGNFT0002();
								if(cgnft0002==null)
									throw new Exception("Error, unable to add event item");
								
								cgnft0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((TaxReturn)this.zalrotroElement).getCGNFT0002OverallEventItems();
							}
						};
						
						defaultPartID="cgnft0002";
					}

					gatt.setPartID("cgnft0002");
					gatt.setFilename("cgnft0002");
					
					gattl.add(gatt);

					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCGNFT0002BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CGNFT0002 cgnft0002=((TaxReturn)this.zalrotroElement).getCGNFT0002();
							if(cgnft0002==null)
								throw new Exception("Error, unable to add event item");
							
							cgnft0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCGNFT0002BusinessEventItems();
						}
					};
					messageProcessors.put("cgnft0002",mp);

					// From here on, every later form is a schedule, whether CGNFT0002 was sent as
					// base or schedule.
					hasBase=true;
				}
								
				// The builder is told whether a base already exists, so it can shape the document
				// as a base or as a schedule.
				attachdoc=taxReturn.buildDIS0003Document(hasBase);
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("DIS");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/dis/2018";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=taxReturn.getDIS0003IdentifiersTaxFileNumberIdentifier();
						abn=taxReturn.getDIS0003IdentifiersAustralianBusinessNumberIdentifier();
						tan=taxReturn.getDIS0003AgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=taxReturn.getDIS0003AgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(taxReturn)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((TaxReturn)this.zalrotroElement).loadSBRDIS0003OverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								DIS0003 dis0003=((TaxReturn)this.zalrotroElement).getDIS0003();
								if(dis0003==null)
									throw new Exception("Error, unable to add event item");
								
								dis0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((TaxReturn)this.zalrotroElement).getDIS0003OverallEventItems();
							}
						};
						
						defaultPartID="dis0003";
					}

					gatt.setPartID("dis0003");
					gatt.setFilename("dis0003");
					
					gattl.add(gatt); 

					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRDIS0003BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DIS0003 dis0003=((TaxReturn)this.zalrotroElement).getDIS0003();
							if(dis0003==null)
								throw new Exception("Error, unable to add event item");
							
							dis0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getDIS0003BusinessEventItems();
						}
					};
					messageProcessors.put("dis0003",mp);
					
					hasBase=true;
				}
				
				// Each IEE0003 entry gets its own attachment and processor, keyed with its index,
				// for example "iee0003_0" and "iee0003_1". Only the first entry can become the
				// base, and only when nothing before it did.
				for(int i=0;i<taxReturn.getIEE0003Count();i++)
				{
					count++;
					
					IEE0003 iee0003a=taxReturn.getIEE0003(i);
					Document ieeattachdoc=iee0003a.buildIEE0003Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(ieeattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(ieeattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("IEE");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/iee/2018";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=iee0003a.getIdentifiersTaxFileNumberIdentifier();
						abn=iee0003a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=iee0003a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=iee0003a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						// This overall processor is bound to this one IEE0003 entry, not to the
						// tax return.
						overallMessageProcessor=new MessageProcessor(iee0003a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((IEE0003)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								IEE0003 iee0003a=(IEE0003)this.zalrotroElement;
								if(iee0003a==null)
									throw new Exception("Error, unable to add event item");
								
								iee0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((IEE0003)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="iee0003_"+i;
					}
					
					gatt.setPartID("iee0003_"+i);
					gatt.setFilename("iee0003_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(iee0003a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IEE0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IEE0003 iee0003a=(IEE0003)this.zalrotroElement;
							if(iee0003a==null)
								throw new Exception("Error, unable to add event item");
							
							iee0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((IEE0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("iee0003_"+i,mp);
					
					hasBase=true;
				}
				
				// This follows the same rules as the IEE0003 loop. Keys look like "iee0004_0", and
				// only the first entry can become the base.
				for(int i=0;i<taxReturn.getIEE0004Count();i++)
				{
					count++;
					IEE0004 iee0004a=taxReturn.getIEE0004(i);
					Document ieeattachdoc=iee0004a.buildIEE0004Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(ieeattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(ieeattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("IEE");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/iee/2021";
						actioncode="Validate.004.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.004.00";
						tfn=iee0004a.getIdentifiersTaxFileNumberIdentifier();
						abn=iee0004a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=iee0004a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=iee0004a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(iee0004a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((IEE0004)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								IEE0004 iee0004a=(IEE0004)this.zalrotroElement;
								if(iee0004a==null)
									throw new Exception("Error, unable to add event item");
								
								iee0004a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((IEE0004)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="iee0004_"+i;
					}
					
					gatt.setPartID("iee0004_"+i);
					gatt.setFilename("iee0004_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(iee0004a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IEE0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IEE0004 iee0004a=(IEE0004)this.zalrotroElement;
							if(iee0004a==null)
								throw new Exception("Error, unable to add event item");
							
							iee0004a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((IEE0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("iee0004_"+i,mp);
					
					hasBase=true;
				}

				// This follows the same rules as the IEE loops, with keys such as "fter0002_0".
				for(int i=0;i<taxReturn.getFTER0002Count();i++)
				{
					count++;
					
					FTER0002 fter0002a=taxReturn.getFTER0002(i);
					Document fterattachdoc=fter0002a.buildFTER0002Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(fterattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(fterattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("FTER");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/fter/2018";
						actioncode="Validate.002.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.002.00";
						tfn=fter0002a.getIdentifiersTaxFileNumberIdentifier();
						abn=fter0002a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=fter0002a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=fter0002a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(fter0002a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((FTER0002)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								FTER0002 fter0002a=(FTER0002)this.zalrotroElement;
								if(fter0002a==null)
									throw new Exception("Error, unable to add event item");
								
								fter0002a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((FTER0002)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="fter0002_"+i;
					}

					gatt.setPartID("fter0002_"+i);
					gatt.setFilename("fter0002_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(fter0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((FTER0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							FTER0002 fter0002a=(FTER0002)this.zalrotroElement;
							if(fter0002a==null)
								throw new Exception("Error, unable to add event item");
							
							fter0002a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((FTER0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("fter0002_"+i,mp);
					
					hasBase=true;
				}
				
				// This follows the same rules as the IEE loops, with keys such as "fter0003_0".
				for(int i=0;i<taxReturn.getFTER0003Count();i++)
				{
					count++;
					
					FTER0003 fter0003a=taxReturn.getFTER0003(i);
					Document fterattachdoc=fter0003a.buildFTER0003Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(fterattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(fterattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("FTER");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/fter/2021";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=fter0003a.getIdentifiersTaxFileNumberIdentifier();
						abn=fter0003a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=fter0003a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=fter0003a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(fter0003a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((FTER0003)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								FTER0003 fter0003a=(FTER0003)this.zalrotroElement;
								if(fter0003a==null)
									throw new Exception("Error, unable to add event item");
								
								fter0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((FTER0003)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="fter0003_"+i;
					}

					gatt.setPartID("fter0003_"+i);
					gatt.setFilename("fter0003_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(fter0003a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((FTER0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							FTER0003 fter0003a=(FTER0003)this.zalrotroElement;
							if(fter0003a==null)
								throw new Exception("Error, unable to add event item");
							
							fter0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((FTER0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("fter0003_"+i,mp);
					
					hasBase=true;
				}
				
				// RS0002 entries are always schedules and never set service, action code or
				// identifiers. Keys carry the index, for example "rs0002_0".
				for(int i=0;i<taxReturn.getRS0002Count();i++)
				{
					count++;
					RS0002 rs0002=taxReturn.getRS0002(i);
					Document rsattachdoc=rs0002.buildRS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rsgatt=null;
					if(zipattachments)
						rsgatt=new ZalrotroSBRAttachmentGzip(rsattachdoc,"Attachment"+count);
					else
						rsgatt=new ZalrotroSBRAttachment(rsattachdoc,"Attachment"+count,null);
					
					rsgatt.setDocumentName("RS");
					rsgatt.setDocumentType("SCHEDULE");

					rsgatt.setPartID("rs0002_"+i);
					rsgatt.setFilename("rs0002_"+i);
					
					gattl.add(rsgatt); 
					
					MessageProcessor mp=new MessageProcessor(rs0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							RS0002 rs0002=(RS0002)this.zalrotroElement;
							if(rs0002==null)
								throw new Exception("Error, unable to add event item");
							
							rs0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((RS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rs0002_"+i,mp);
				}									

				// The forms from here on are always schedules. They add attachments and part
				// processors but never change service, action code or identifiers.
				DDCTNS0001 ddctns0001=taxReturn.getDDCTNS0001();
				if(ddctns0001!=null)
				{
					count++;
					Document ddctnsattachdoc=ddctns0001.buildDDCTNS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment ddctnsgatt=null;
					if(zipattachments)
						ddctnsgatt=new ZalrotroSBRAttachmentGzip(ddctnsattachdoc,"Attachment"+count);
					else
						ddctnsgatt=new ZalrotroSBRAttachment(ddctnsattachdoc,"Attachment"+count,null);
					ddctnsgatt.setDocumentName("DDCTNS");
					ddctnsgatt.setDocumentType("SCHEDULE");
					
					ddctnsgatt.setPartID("ddctns0001");
					ddctnsgatt.setFilename("ddctns0001");
					
					gattl.add(ddctnsgatt);
					
					MessageProcessor mp=new MessageProcessor(ddctns0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DDCTNS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DDCTNS0001 ddctns0001=(DDCTNS0001)this.zalrotroElement;
							if(ddctns0001==null)
								throw new Exception("Error, unable to add event item");
							
							ddctns0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DDCTNS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ddctns0001",mp);
				}

				DDCTNS0002 ddctns0002=taxReturn.getDDCTNS0002();
				if(ddctns0002!=null)
				{
					count++;
					Document ddctnsattachdoc=ddctns0002.buildDDCTNS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment ddctnsgatt=null;
					if(zipattachments)
						ddctnsgatt=new ZalrotroSBRAttachmentGzip(ddctnsattachdoc,"Attachment"+count);
					else
						ddctnsgatt=new ZalrotroSBRAttachment(ddctnsattachdoc,"Attachment"+count,null);
					ddctnsgatt.setDocumentName("DDCTNS");
					ddctnsgatt.setDocumentType("SCHEDULE");
					
					ddctnsgatt.setPartID("ddctns0002");
					ddctnsgatt.setFilename("ddctns0002");
					
					gattl.add(ddctnsgatt);
					
					MessageProcessor mp=new MessageProcessor(ddctns0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DDCTNS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DDCTNS0002 ddctns0002=(DDCTNS0002)this.zalrotroElement;
							if(ddctns0002==null)
								throw new Exception("Error, unable to add event item");
							
							ddctns0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DDCTNS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ddctns0002",mp);
				}				
				
				INCDTLS0001 incdtls0001=taxReturn.getINCDTLS0001();
				if(incdtls0001!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0001.buildINCDTLS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0001");
					incdtlsgatt.setFilename("incdtls0001");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0001 incdtls0001=(INCDTLS0001)this.zalrotroElement;
							if(incdtls0001==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0001",mp);
				}	

				INCDTLS0002 incdtls0002=taxReturn.getINCDTLS0002();
				if(incdtls0002!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0002.buildINCDTLS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0002");
					incdtlsgatt.setFilename("incdtls0002");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0002 incdtls0002=(INCDTLS0002)this.zalrotroElement;
							if(incdtls0002==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0002",mp);
				}	

				INCDTLS0003 incdtls0003=taxReturn.getINCDTLS0003();
				if(incdtls0003!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0003.buildINCDTLS0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0003");
					incdtlsgatt.setFilename("incdtls0003");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0003 incdtls0003=(INCDTLS0003)this.zalrotroElement;
							if(incdtls0003==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0003",mp);
				}	

				INCDTLS0004 incdtls0004=taxReturn.getINCDTLS0004();
				if(incdtls0004!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0004.buildINCDTLS0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0004");
					incdtlsgatt.setFilename("incdtls0004");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0004)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0004 incdtls0004=(INCDTLS0004)this.zalrotroElement;
							if(incdtls0004==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0004.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0004",mp);
				}	

				INCDTLS0005 incdtls0005=taxReturn.getINCDTLS0005();
				if(incdtls0005!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0005.buildINCDTLS0005Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0005");
					incdtlsgatt.setFilename("incdtls0005");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0005)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0005)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0005 incdtls0005=(INCDTLS0005)this.zalrotroElement;
							if(incdtls0005==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0005)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0005",mp);
				}	

				INCDTLS0006 incdtls0006=taxReturn.getINCDTLS0006();
				if(incdtls0006!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0006.buildINCDTLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0006");
					incdtlsgatt.setFilename("incdtls0006");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0006 incdtls0006=(INCDTLS0006)this.zalrotroElement;
							if(incdtls0006==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0006",mp);
				}	

				INCDTLS0007 incdtls0007=taxReturn.getINCDTLS0007();
				if(incdtls0007!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0007.buildINCDTLS0007Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0007");
					incdtlsgatt.setFilename("incdtls0007");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0007)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0007)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0007 incdtls0007=(INCDTLS0007)this.zalrotroElement;
							if(incdtls0007==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0007)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0007",mp);
				}	

				RNTLPRPTY0001 rntlprpty0001=taxReturn.getRNTLPRPTY0001();
				if(rntlprpty0001!=null)
				{
					count++;
					Document rntlattachdoc=rntlprpty0001.buildRNTLPRPTY0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment rntlprtptygatt=null;
					if(zipattachments)
						rntlprtptygatt=new ZalrotroSBRAttachmentGzip(rntlattachdoc,"Attachment"+count);
					else
						rntlprtptygatt=new ZalrotroSBRAttachment(rntlattachdoc,"Attachment"+count,null);
					rntlprtptygatt.setDocumentName("RNTLPRPTY");
					rntlprtptygatt.setDocumentType("SCHEDULE");
					
					rntlprtptygatt.setPartID("rntlprpty0001");
					rntlprtptygatt.setFilename("rntlprpty0001");
					
					gattl.add(rntlprtptygatt);

					MessageProcessor mp=new MessageProcessor(rntlprpty0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RNTLPRPTY0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							RNTLPRPTY0001 rntlprpty0001=(RNTLPRPTY0001)this.zalrotroElement;
							if(rntlprpty0001==null)
								throw new Exception("Error, unable to add event item");
							
							rntlprpty0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((RNTLPRPTY0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rntlprpty0001",mp);
				}	

				CGTS0006 cgts0006=taxReturn.getCGTS0006();
				if(cgts0006!=null)
				{
					count++;
					Document cgtsattachdoc=cgts0006.buildCGTS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment cgtsgatt=null;
					if(zipattachments)
						cgtsgatt=new ZalrotroSBRAttachmentGzip(cgtsattachdoc,"Attachment"+count);
					else
						cgtsgatt=new ZalrotroSBRAttachment(cgtsattachdoc,"Attachment"+count,null);
					cgtsgatt.setDocumentName("CGTS");
					cgtsgatt.setDocumentType("SCHEDULE");
					
					cgtsgatt.setPartID("cgts0006");
					cgtsgatt.setFilename("cgts0006");
					
					gattl.add(cgtsgatt);

					MessageProcessor mp=new MessageProcessor(cgts0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((CGTS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CGTS0006 cgts0006=(CGTS0006)this.zalrotroElement;
							if(cgts0006==null)
								throw new Exception("Error, unable to add event item");
							
							cgts0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((CGTS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("cgts0006",mp);
				}	

				DISTBENTRT0001 distbentrt0001=taxReturn.getDISTBENTRT0001();
				if(distbentrt0001!=null)
				{
					count++;
					Document distbentrtattachdoc=distbentrt0001.buildDISTBENTRT0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment distbentrtgatt=null;
					if(zipattachments)
						distbentrtgatt=new ZalrotroSBRAttachmentGzip(distbentrtattachdoc,"Attachment"+count);
					else
						distbentrtgatt=new ZalrotroSBRAttachment(distbentrtattachdoc,"Attachment"+count,null);
					distbentrtgatt.setDocumentName("DISTBENTRT");
					distbentrtgatt.setDocumentType("SCHEDULE");
					
					distbentrtgatt.setPartID("distbentrt0001");
					distbentrtgatt.setFilename("distbentrt0001");
					
					gattl.add(distbentrtgatt);
					
					MessageProcessor mp=new MessageProcessor(distbentrt0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DISTBENTRT0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DISTBENTRT0001 distbentrt0001=(DISTBENTRT0001)this.zalrotroElement;
							if(distbentrt0001==null)
								throw new Exception("Error, unable to add event item");
							
							distbentrt0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DISTBENTRT0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("distbentrt0001",mp);
				}
				
				PSS0002 pss0002=taxReturn.getPSS0002();
				if(pss0002!=null)
				{
					count++;
					Document pssattachdoc=pss0002.buildPSS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment pssgatt=null;
					if(zipattachments)
						pssgatt=new ZalrotroSBRAttachmentGzip(pssattachdoc,"Attachment"+count);
					else
						pssgatt=new ZalrotroSBRAttachment(pssattachdoc,"Attachment"+count,null);
					pssgatt.setDocumentName("PSS");
					pssgatt.setDocumentType("SCHEDULE");
					
					pssgatt.setPartID("pss0002");
					pssgatt.setFilename("pss0002");
					
					gattl.add(pssgatt);
					
					// This processor has no addBusinessEventItem override, so calling that method
					// on it throws. The response loop only calls processMessage on part
					// processors. The same holds for the processors after this one.
					MessageProcessor mp=new MessageProcessor(pss0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((PSS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((PSS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("pss0002",mp);
				}
				
				for(int i=0;i<taxReturn.getDIDS0002Count();i++)
				{
					count++;
					
					DIDS0002 dids0002a=taxReturn.getDIDS0002(i);
					Document didsattachdoc=dids0002a.buildDIDS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment didsgatt=null;
					if(zipattachments)
						didsgatt=new ZalrotroSBRAttachmentGzip(didsattachdoc,"Attachment"+count);
					else
						didsgatt=new ZalrotroSBRAttachment(didsattachdoc,"Attachment"+count,null);
					didsgatt.setDocumentName("DIDS");
					didsgatt.setDocumentType("SCHEDULE");
					
					didsgatt.setPartID("dids0002");
					didsgatt.setFilename("dids0002");
					
					gattl.add(didsgatt);
					
					MessageProcessor mp=new MessageProcessor(dids0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DIDS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((DIDS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("dids0002",mp);
				}				
				
				WRE0003 wre0003=taxReturn.getWRE0003();
				if(wre0003!=null)
				{
					count++;
					Document wreattachdoc=wre0003.buildWRE0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment wregatt=null;
					if(zipattachments)
						wregatt=new ZalrotroSBRAttachmentGzip(wreattachdoc,"Attachment"+count);
					else
						wregatt=new ZalrotroSBRAttachment(wreattachdoc,"Attachment"+count,null);
					wregatt.setDocumentName("WRE");
					wregatt.setDocumentType("SCHEDULE");
					
					wregatt.setPartID("wre0003");
					wregatt.setFilename("wre0003");
					
					gattl.add(wregatt);
					
					MessageProcessor mp=new MessageProcessor(wre0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((WRE0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((WRE0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("wre0003",mp);
				}
				
				for(int i=0;i<taxReturn.getNRFI0002Count();i++)
				{
					count++;
					
					NRFI0002 nrfi0002a=taxReturn.getNRFI0002(i);
					Document nrfiattachdoc=nrfi0002a.buildNRFI0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0002_"+i);
					nrfigatt.setFilename("nrfi0002_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0002_"+i,mp);
				}	
				
				for(int i=0;i<taxReturn.getNRFI0002_2023Count();i++)
				{
					count++;
					
					NRFI0002_2023 nrfi0002_2023a=taxReturn.getNRFI0002_2023(i);
					Document nrfiattachdoc=nrfi0002_2023a.buildNRFI0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0002_2023_"+i);
					nrfigatt.setFilename("nrfi0002_2023_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0002_2023a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0002_2023)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0002_2023)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0002_2023_"+i,mp);
				}
				
				for(int i=0;i<taxReturn.getNRFI0004Count();i++)
				{
					count++;
					
					NRFI0004 nrfi0004a=taxReturn.getNRFI0004(i);
					Document nrfiattachdoc=nrfi0004a.buildNRFI0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0004_"+i);
					nrfigatt.setFilename("nrfi0004_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0004a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0004_"+i,mp);
				}	

				CGLS0006 cgls0006=taxReturn.getCGLS0006();
				if(cgls0006!=null)
				{
					count++;
					Document cglsattachdoc=cgls0006.buildCGLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment cglsgatt=null;
					if(zipattachments)
						cglsgatt=new ZalrotroSBRAttachmentGzip(cglsattachdoc,"Attachment"+count);
					else
						cglsgatt=new ZalrotroSBRAttachment(cglsattachdoc,"Attachment"+count,null);
					cglsgatt.setDocumentName("CGLS");
					cglsgatt.setDocumentType("SCHEDULE");
					
					cglsgatt.setPartID("cgls0006");
					cglsgatt.setFilename("cgls0006");
					
					gattl.add(cglsgatt);
					
					MessageProcessor mp=new MessageProcessor(cgls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((CGLS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((CGLS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("cgls0006",mp);
				}
				
				LS0006 ls0006=taxReturn.getLS0006();
				if(ls0006!=null)
				{
					count++;
					Document lsattachdoc=ls0006.buildLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment lsgatt=null;
					if(zipattachments)
						lsgatt=new ZalrotroSBRAttachmentGzip(lsattachdoc,"Attachment"+count);
					else
						lsgatt=new ZalrotroSBRAttachment(lsattachdoc,"Attachment"+count,null);
					lsgatt.setDocumentName("LS");
					lsgatt.setDocumentType("SCHEDULE");
					
					lsgatt.setPartID("ls0006");
					lsgatt.setFilename("ls0006");
					
					gattl.add(lsgatt);
					
					MessageProcessor mp=new MessageProcessor(ls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ls0006",mp);
				}
				
				RDTIS0003 rdtis0003=taxReturn.getRDTIS0003();
				if(rdtis0003!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0003.buildRDTIS0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0003");
					rdtisgatt.setFilename("rdtis0003");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0003",mp);
				}
				
				RDTIS0004 rdtis0004=taxReturn.getRDTIS0004();
				if(rdtis0004!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0004.buildRDTIS0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0004");
					rdtisgatt.setFilename("rdtis0004");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0004)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0004",mp);
				}

				RDTIS0005 rdtis0005=taxReturn.getRDTIS0005();
				if(rdtis0005!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0005.buildRDTIS0005Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0005");
					rdtisgatt.setFilename("rdtis0005");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0005)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0005)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0005)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0005",mp);
				}

				RDTIS0006 rdtis0006=taxReturn.getRDTIS0006();
				if(rdtis0006!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0006.buildRDTIS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0006");
					rdtisgatt.setFilename("rdtis0006");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0006",mp);
				}
				
				IDS0006 ids0006=taxReturn.getIDS0006();
				if(ids0006!=null)
				{
					count++;
					Document idsattachdoc=ids0006.buildIDS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0006");
					idsgatt.setFilename("ids0006");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0006",mp);
				}
				
				IDS0007 ids0007=taxReturn.getIDS0007();
				if(ids0007!=null)
				{
					count++;
					Document idsattachdoc=ids0007.buildIDS0007Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0007");
					idsgatt.setFilename("ids0007");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0007)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0007)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0007)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0007",mp);
				}
				
				IDS0008 ids0008=taxReturn.getIDS0008();
				if(ids0008!=null)
				{
					count++;
					Document idsattachdoc=ids0008.buildIDS0008Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0008");
					idsgatt.setFilename("ids0008");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0008)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0008)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0008)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0008",mp);
				}
				
				IDS0009 ids0009=taxReturn.getIDS0009();
				if(ids0009!=null)
				{
					count++;
					Document idsattachdoc=ids0009.buildIDS0009Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0009");
					idsgatt.setFilename("ids0009");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0009)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0009)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0009)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0009",mp);
				}
				
				IDS0010 ids0010=taxReturn.getIDS0010();
				if(ids0010!=null)
				{
					count++;
					// The tfn used here is whichever one the last base block set. For that reason
					// the IDS0010, IDS0011, IDS0012, LSSC0002 and LSSC0003 blocks must stay after
					// all base blocks.
					Document idsattachdoc=ids0010.buildIDS0010Document(tfn);
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0010");
					idsgatt.setFilename("ids0010");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0010)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0010)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0010)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0010",mp);
				}
				
				IDS0011 ids0011=taxReturn.getIDS0011();
				if(ids0011!=null)
				{
					count++;
					Document idsattachdoc=ids0011.buildIDS0011Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0011");
					idsgatt.setFilename("ids0011");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0011)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0011)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0011)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0011",mp);
				}
				
				IDS0012 ids0012=taxReturn.getIDS0012();
				if(ids0012!=null)
				{
					count++;
					Document idsattachdoc=ids0012.buildIDS0012Document(tfn);
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0012");
					idsgatt.setFilename("ids0012");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0012)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0012)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0012)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0012",mp);
				}
				
				RPTTAXPOS0001 rpttaxpos0001=taxReturn.getRPTTAXPOS0001();
				if(rpttaxpos0001!=null)
				{
					count++;
					Document rpttaxposattachdoc=rpttaxpos0001.buildRPTTAXPOS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rpttaxposgatt=null;
					if(zipattachments)
						rpttaxposgatt=new ZalrotroSBRAttachmentGzip(rpttaxposattachdoc,"Attachment"+count);
					else
						rpttaxposgatt=new ZalrotroSBRAttachment(rpttaxposattachdoc,"Attachment"+count,null);
					rpttaxposgatt.setDocumentName("RPTTAXPOS");
					rpttaxposgatt.setDocumentType("SCHEDULE");
					
					rpttaxposgatt.setPartID("rpttaxpos0001");
					rpttaxposgatt.setFilename("rpttaxpos0001");
					
					gattl.add(rpttaxposgatt);
					
					MessageProcessor mp=new MessageProcessor(rpttaxpos0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RPTTAXPOS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RPTTAXPOS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rpttaxpos0001",mp);
				}				
				LSSC0002 lssc0002=taxReturn.getLSSC0002();
				if(lssc0002!=null)
				{
					count++;
					Document idsattachdoc=lssc0002.buildLSSC0002Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					// Both LSSC forms use the document name "LSSCRRYBCK", not a name derived from
					// their own class name.
					idsgatt.setDocumentName("LSSCRRYBCK");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("lssc0002");
					idsgatt.setFilename("lssc0002");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(lssc0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LSSC0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LSSC0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("lssc0002",mp);
				}
				LSSC0003 lssc0003=taxReturn.getLSSC0003();
				if(lssc0003!=null)
				{
					count++;
					Document idsattachdoc=lssc0003.buildLSSC0003Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("LSSCRRYBCK");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("lssc0003");
					idsgatt.setFilename("lssc0003");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(lssc0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LSSC0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LSSC0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("lssc0003",mp);
				}
				// Test mode prints every attachment and then throws. The outer catch records "Just
				// a test, no lodge" as an error, sets the status to "created" and saves, so
				// nothing is sent.
				if(testonly)
				{
					for(ZalrotroSBRAttachment gatt : gattl)
					{
						Document doc=gatt.getAttachedDocument();
						System.out.println("Test document "+gatt.getFilename());
						printDocument(doc,System.out);
					}
					throw new Exception("Just a test, no lodge");
				}
				
				// The timestamp and message identifier are fixed before the usage check. The same
				// message identifier goes to both the check and the lodge request.
				taxReturn.setTaxReturnDateTime();
				String timestamp=taxReturn.getTaxReturnDateTime();
				taxReturn.generateTaxReturnMessageIdentifier();
				String messageid=taxReturn.getTaxReturnMessageIdentifier();
				
				String businessIdentifier=null;
				String bmsid=null;
				// Without a business master file, the business identifier and management system id
				// are both passed as null.
				BusinessMasterFile bmf=getBusinessMasterFile();
				if(bmf!=null)
				{
					businessIdentifier=bmf.getBusinessIdentifier();
					bmsid=bmf.getSoftwareInformationBusinessManagementSystemId();
				}
				ZalrotroResult zalrotroResult=doUsageCheck(tan,agentABN,abn,null,service,actioncode,0,agentLicenseIdentifier,null,businessIdentifier,bmsid,messageid);
				String resultcode=null;
				if(zalrotroResult!=null)
					resultcode=zalrotroResult.getResultCode();
				String year=taxReturn.getYear();
				LocalDate now=LocalDate.now();
				// Without a usage check result, lodging goes on only with an agent number and not for 2026 returns before the start of the financial year
				if(resultcode==null && (tan==null || tan.isEmpty() || (year!=null && year.equals("2026") && now.isBefore(ZalrotroAPI.zalrotro_SOFY))))
					throw new Exception("Error, unable to check version or license information, cannot lodge");
				// Any code other than "OK" is handled here. The three warning codes add an
				// "Information" item and lodging continues. "ERRORLICENSE", "ERRORVERSION",
				// "ERROR" and any unknown code reset the return to "created", save it and throw.
				if(resultcode!=null && !resultcode.equals("OK"))
				{
					if(resultcode.equals("WARNVERSION"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: There is a new version available please go to www.software-downloads.example to download the latest version.";
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}
					else if(resultcode.equals("WARNLICENSE"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}						
					else if(resultcode.equals("WARNING"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}
					else if(resultcode.equals("ERRORLICENSE"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");
							
							String error="License error, "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);

							saveTaxReturn(zalrotroTrnXBRL);

							// This throw is caught by the outer catch, which records the message
							// on the overall processor again and saves again.
							throw new Exception(error);
						}
					}
					else if(resultcode.equals("ERRORVERSION"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error="Error, the version of the software you are using is out of date. You need to upgrade first please go to www.software-downloads.example to download the latest version.";
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);

							throw new Exception(error);
						}
					}
					else if(resultcode.equals("ERROR"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error=zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);

							throw new Exception(error);
						}
					}
					else
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error=zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);
							
							throw new Exception(error);
						}
					}
				}

				String identifier=taxReturn.getTaxReturnNumber();
				
				// The log name is built from the tax return number. For example, number "123"
				// gives "TaxReturn_123_sts.log".
				String stslogfilename="TaxReturn_"+identifier+"_sts.log";
				
				// The signed request must succeed before lodging, because its returned node is
				// passed into the lodge request. A null result stops the lodgment here.
				Node encrypteddatanode=zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile,stslogfilename,credentialIdentifier,credentialPassword);
				
				if(encrypteddatanode==null)
					throw new Exception("Error, unable to do signed request is your Machine credential valid?");
				
				// Any action other than exactly "lodge" writes to the "_prelodge" log.
				String logfilename="TaxReturn_"+identifier+"_prelodge.log";
				if(action!=null && action.equals("lodge"))
					logfilename="TaxReturn_"+identifier+"_lodge.log";
				
				ZalrotroSBRResponse zalrotroSBRResponse=zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encrypteddatanode,tan,agentABN,abn,null,tfn,service,actioncode,messageid,timestamp,gattl,zalrotroFile,logfilename,credentialIdentifier,credentialPassword);
				
				if(zalrotroSBRResponse==null)
					throw new Exception("Error, unable to lodge tax return");
				// The response is closed even when parsing or event loading throws.
				try
				{
					zalrotroSBRResponse.parseResponse();

					zalrotroSBRResponse.resetPartIterator();
					while(zalrotroSBRResponse.hasNextPart())
					{
						String href=zalrotroSBRResponse.nextPartHref();
						if(href!=null)
						{
							String filename=zalrotroSBRResponse.getPartProperty(href,"filename");
							
							String partID=zalrotroSBRResponse.getPartProperty(href,"PartID");
							
							// The summary part is matched either by its href or by the
							// "OverallEventMessage" filename. Both go to the overall processor,
							// which is null when no base form set one.
							if(href.equals("cid:AttachmentEventSummaryBlock") || (filename!=null && filename.equals("OverallEventMessage")))
							{
								if(overallMessageProcessor!=null)
								{
									Document doc=zalrotroSBRResponse.getDocumentByHref(href);
									
									overallMessageProcessor.processMessage(doc,doc.getDocumentElement());
								}
							}
							else
							{
								// A part with no PartID is routed to the base form's processor. An
								// unknown PartID also falls back to it. If neither lookup finds a
								// processor, the part is skipped.
								if(partID==null || partID.isEmpty())
									partID=defaultPartID; 
								MessageProcessor mp=messageProcessors.get(partID);
								
								if(mp==null)
									mp=messageProcessors.get(defaultPartID);

								if(mp!=null)
								{
									Document doc=zalrotroSBRResponse.getDocumentByHref(href);
									
									mp.processMessage(doc,doc.getDocumentElement());
								}
							}
						}
					}

					// Only a maximum severity of "Information" or "Warning" counts as success. A
					// missing overall processor, missing event items, a null severity or any other
					// severity leaves the return at "created".
					boolean ok=false;
					if(overallMessageProcessor!=null)
					{
						EventItems ei=overallMessageProcessor.getEventItems();
						if(ei!=null)
						{
							String max_error=ei.getMaximumSeverityCode();
							if(max_error!=null && (max_error.equals("Information") || max_error.equals("Warning")))
								ok=true; 
						}
					}
					// The receipt time and message identifier are stored whether or not the
					// outcome was ok.
					String ts=zalrotroSBRResponse.getTimestamp();
					taxReturn.setLodgmentReceiptDatetime(ts);
					String atoMI=zalrotroSBRResponse.getMessageId();
					taxReturn.setATOMessageIdentifier(atoMI);						

					if(ok)
					{
						if(action!=null && action.equals("lodge"))
							taxReturn.setTaxReturnStatus("lodge_complete");
						else
							taxReturn.setTaxReturnStatus("prelodge_complete");
					}
					else
						taxReturn.setTaxReturnStatus("created");

					saveTaxReturn(zalrotroTrnXBRL);
				}
				finally
				{
					zalrotroSBRResponse.close();					
				}
				// Renewal runs only after a lodgment that did not throw. A renewal failure is
				// printed and does not change the status.
				try
				{
					zalrotroAUSKeyWrapper.renewMachineCredential(credentialIdentifier,credentialPassword);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					//Don't report just a renew failure
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				try
				{
					// The overall processor is null when the failure happens before any base form
					// is attached. The message is then not recorded as an event item.
					if(overallMessageProcessor!=null)
					{
						overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",ex.getMessage(),ex.getMessage());
					}
					
					taxReturn.setTaxReturnStatus("created");
					
					saveTaxReturn(zalrotroTrnXBRL);
				}
				catch(Exception ey)
				{
					ey.printStackTrace();					
				}
			}
		}).start();
		

		// This result is built straight after the thread starts, so it does not wait for the
		// lodgment outcome. It shows the tax return as it stands at this moment, not the final
		// status.
		Document resultdocument=docBuilder.newDocument();

		// The xmlns attribute is set explicitly so that the "gx" prefix is declared when the
		// document is serialized.
		Element xbrlEl=resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");

		resultdocument.appendChild(xbrlEl);

		Element businessEl=resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		Business b=zalrotroTrnXBRL.getBusiness();
		if(b!=null)
		{
			// Every tax return of the business is included here, although only the first one is
			// lodged.
			for(int i=0;i<b.getTaxReturnCount();i++)
			{
				TaxReturn t=b.getTaxReturn(i);
				t.appendToElement(resultdocument,businessEl);
			}
		}
		// The caller receives a new object loaded from the built document, not the instance that
		// the background thread keeps updating.
		ZalrotroTrnXBRL result=new ZalrotroTrnXBRL();
		result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());

		return result;
	}

	@Override
	public ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountIdentifier,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionIdentifier,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers,
			LocalDate startDate, LocalDate endDate
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getAccountReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText,
			LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier,
			String jobIdentifier
	) throws Exception
	{
		throw new Exception("Error, getProvisionReconciliationXBRL not implemented with locally stored files");
	}

	@Override
	public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception
	{
		throw new Exception("Error, template document upload not implemented for locally stored business files");
	}

	/**
	 * Writes a stream to the given path inside the open file, encrypting it with the file's key.
	 * The key is unwrapped once, on the first write that finds it unset, and then reused.
	 */
	public void saveFileEncryptStream(String dataSource, InputStream is) throws Exception
	{
		if (this.zalrotroFASKey == null) throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first.");
		if (this.zalrotroFile == null) throw new Exception("File not yet opened.");

		// The file key is stored encrypted for each public key that has access. It is decrypted
		// here with the private half of zalrotroFASKey.
		if (!this.zalrotroFile.hasKey())
		{
			PublicKey pk = zalrotroFASKey.getPublicKey();
			String base64EncKey = this.zalrotroFile.getBase64EncryptedKey(pk);
			// A null result means the file holds no key entry for this public key, so the caller
			// cannot write to it.
			if (base64EncKey == null) throw new Exception("Error, you do not have access to this file");
			byte[] encKey = Base64.getDecoder().decode(base64EncKey);
			byte[] key = zalrotroFASKey.decryptBytes(encKey);
			this.zalrotroFile.setKey(key);
		}
		
		zalrotroFile.saveAndEncryptStream(dataSource, is, null);
	}

	public void makeFileDirectory(String dataSource) throws Exception
	{
		if (this.zalrotroFASKey == null) throw new Exception("Error, zalrotro key not set cannot make directory. Set key first.");
		if (this.zalrotroFile == null) throw new Exception("File not yet opened.");

		zalrotroFile.makeDirectory(dataSource);
	}

	/**
	 * Stores an attachment under message_files and returns only the stored name, without the
	 * directory. Callers must add "message_files/" back to read it.
	 */
	@Override
	public String saveBusinessMessageFile(File file) throws Exception
	{
		UUID uuid = UUID.randomUUID();
		String auuid = uuid.toString();
		InputStream is = new FileInputStream(file);
		try
		{
			if (is == null) throw new Exception("Error, unable to open attached file");
			makeFileDirectory("message_files");
			// The random UUID prefix keeps stored names distinct when files with the same name are
			// attached more than once. For example, invoice.pdf becomes "<uuid>_invoice.pdf".
			String filename = auuid + "_" + file.getName();
			saveFileEncryptStream("message_files/" + filename, is);
			return filename;
		}
		finally
		{
			// Closed in finally, so the handle is released even when the directory or encrypted
			// write fails.
			is.close();
		}
	}

	@Override
	public void uploadTemplateSalesInvoice(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateSalesCredit(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateSalesQuote(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateCashReceived(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseInvoice(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseOrder(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplatePurchaseCredit(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateCashPayment(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void uploadTemplateGeneralJournal(File file) throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadTemplateGeneralJournal() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesQuote() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseOrder() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public void deleteTemplateGeneralJournal() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateCashReceived() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateCashPayment() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesQuote() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception
	{
		throw new Exception("Error, not implemented in local file version");
	}

	/**
	 * Returns the cached home office list, loading homeOffice.xml on the first call. The cache is
	 * shared, so save and delete change this same object in place.
	 */
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLHomeOffice() throws Exception
	{
		try
		{
			// A write lock rather than a read lock, because this call may assign the cache. The
			// lock is reentrant, so save and delete can call this while they already hold it.
			homeOfficeLock.writeLock().lock();
			// The check happens under the lock, so two threads cannot both decrypt and parse the
			// file.
			if (zalrotroTrnXBRLHomeOffice != null) return zalrotroTrnXBRLHomeOffice;

			Document cdoc = this.getDocumentDecrypt("homeOffice.xml");
			zalrotroTrnXBRLHomeOffice = new ZalrotroTrnXBRL();
			// A missing homeOffice.xml yields a null document. An empty list is started instead of
			// failing.
			if (cdoc == null)
			{
				zalrotroTrnXBRLHomeOffice.initHomeOfficeList();
			}
			else
			{
				zalrotroTrnXBRLHomeOffice.loadDocumentElement(cdoc, cdoc.getDocumentElement());
			}
			return zalrotroTrnXBRLHomeOffice;
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
		}
	}

	/**
	 * Merges each incoming home office transaction into the cached list, writes the whole list
	 * back to homeOffice.xml, and returns only the merged entries.
	 */
	@Override
	public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		try
		{
			homeOfficeLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");

			// check that we can load the homeOffice list 
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
			// This also primes the cache. The reentrant write lock already held here is what
			// allows the nested call.
			if (gx == null) throw new Exception("Error, cannot load home office list, cannot save");
			Business gxb = gx.getBusiness();
			if (gxb == null) throw new Exception("Error, cannot load home office list, cannot save");

			// check homeOffices are not null or it invalid
			Business business = zalrotroTrnXBRL.getBusiness();
			if (business == null) throw new Exception("Error, cannot save home office no homeOffice found");
			ArrayList<Transaction> acts = business.getTransactionArrayList();

			// Identifiers must be assigned before the merge loop. A new home office then gets a
			// fresh UUID, misses the lookup below and is added as a blank transaction.
			for (Transaction transaction : acts)
			{
				HomeOffice homeOffice = transaction.getHomeOffice();
				if (homeOffice == null) throw new Exception("Error, cannot save home office, transaction with no home office");
				String ai = homeOffice.getHomeOfficeIdentifier();
				if (ai == null || ai.isEmpty())
				{
					homeOffice.assignUUIDToHomeOfficeIdentifier();
				}
			}

			ArrayList<Transaction> resulttrns = new ArrayList<>();
			for (Transaction transaction : acts)
			{
				String ai = transaction.getHomeOfficeIdentifier();
				// Matching is by home office identifier. An existing entry is overwritten; an
				// unknown one is appended.
				Transaction gxt = gxb.getHomeOfficeTransaction(ai);
				if (gxt == null)
				{
					gxt = gxb.addBlankTransaction();
				}
				Document acdoc = this.docBuilder.newDocument();
				transaction.appendToElement(acdoc);
				// The incoming transaction is copied through its own document, so the cached entry
				// does not share nodes with the caller's object.
				gxt.loadDocumentElementOverwrite(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}

			// The whole list is saved, not just the changed entries, because homeOffice.xml holds
			// every home office.
			Document savedoc = gx.buildDocument();
			this.saveAndEncryptDoc("homeOffice.xml", savedoc);

			Document resultdocument = this.docBuilder.newDocument();
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
			xbrlEl.appendChild(businessEl);

			for (Transaction transaction : resulttrns)
			{
				transaction.appendToElement(resultdocument, businessEl);
			}

			// The result is parsed from a new document, so it is a separate object from the cache
			// and holds only the entries saved in this call.
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
			return result;
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
		}
	}

	/**
	 * A null or empty set does nothing. Null identifiers in the set are skipped.
	 */
	@Override
	public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception
	{
		try
		{
			transactionsLock.writeLock().lock();
			homeOfficeLock.writeLock().lock();
			if (selectedHomeOfficeTransactions == null || selectedHomeOfficeTransactions.size() == 0) return;
			ArrayList<String> ais = new ArrayList<>();
			// Every identifier is checked for use before any is deleted. One home office still
			// used by a transaction aborts the call with nothing removed.
			ZalrotroTrnXBRL trns = this.loadZalrotroTrnXBRLTransaction();
			// first check homeOffice are not used in a transaction
			for (String ai : selectedHomeOfficeTransactions)
			{
				if (ai == null) continue;
				ais.add(ai);
				if (trns.usesHomeOfficeIdentifier(ai)) throw new Exception("Error, cannot delete homeOffice because it is used in a transaction");
			}
	
			// check that we can load the homeOffices 
			ZalrotroTrnXBRL accs = this.loadZalrotroTrnXBRLHomeOffice();
			if (accs == null) throw new Exception("Error, cannot delete homeOffices, unable to load the homeOffice list");
	
			// delete the homeOffices 
			for (String ai : ais)
			{
				accs.deleteHomeOffice(ai);
			}
			// The list, with the deletions applied, is only written back after every delete has
			// run.
			Document cdoc = accs.buildDocument();
			this.saveAndEncryptDoc("homeOffice.xml", cdoc);
		}
		finally
		{
			homeOfficeLock.writeLock().unlock();
			transactionsLock.writeLock().unlock();
		}
	}

	/**
	 * Builds a new gx:zalrotro/gx:business document holding a copy of every cached home office
	 * transaction. Returns null if no list or business is available.
	 */
	public Document getZalrotroTrnXBRLHomeOfficeDocument() throws Exception
	{
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
		if (gx == null) return null;
		Business business = gx.getBusiness();
		if (business == null) return null;
		ArrayList<Transaction> ts = business.getTransactionArrayList();
		if (ts == null) return null;

		Document document = this.docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		// Declares the gx prefix on the root, so the namespaced elements keep the prefix when the
		// document is serialised.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		for (Transaction transaction : ts)
		{
			transaction.appendToElement(document, businessEl);
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception
	{
		Document doc = getZalrotroTrnXBRLHomeOfficeDocument();
		if (doc == null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * Same wrapper as the full list, but holding only the single matching transaction. Returns
	 * null for an empty identifier or no match.
	 */
	public Document getHomeOfficeDocument(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;
		ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLHomeOffice();
		if (gx == null) return null;
		Business business = gx.getBusiness();
		if (business == null) return null;
		Transaction transaction = business.getHomeOfficeTransaction(homeOfficeIdentifier);
		if (transaction == null) return null;

		Document document = this.docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);

		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		transaction.appendToElement(document, businessEl);
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;

		Document doc = getHomeOfficeDocument(homeOfficeIdentifier);
		if (doc == null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	/**
	 * getHomeOffice wraps exactly one transaction, so index 0 is that home office.
	 */
	@Override
	public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception
	{
		if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) return null;
		ZalrotroTrnXBRL gx = getHomeOffice(homeOfficeIdentifier);
		if (gx == null) return null;

		Business business = gx.getBusiness();
		if (business == null) return null;
		return business.getTransaction(0);
	}

	@Override
	public void setVersion(String version) throws Exception
	{
		if (version == null || version.isEmpty()) throw new Exception("Error, set version requires a version string");
		this.zalrotroFile.saveBytes(".version", version.getBytes("UTF-8"), 0, version.length());
	}

	@Override
	public String getVersion() throws Exception
	{
		byte[] bytes = this.zalrotroFile.getDataSourceBytes(".version");
		// An absent or empty .version data source is reported as null rather than an empty string.
		if (bytes == null || bytes.length == 0) return null;
		return new String(bytes, "UTF-8");
	}

	@Override
	public void setVerifiedABN(String verifiedABN) throws Exception
	{
		if (verifiedABN == null || verifiedABN.isEmpty()) throw new Exception("Error, set verified ABN requires a verified ABN string");
		this.zalrotroFile.saveBytes(".verified_abn", verifiedABN.getBytes("UTF-8"), 0, verifiedABN.length());
	}

	// if not there returns null if there it returns abn:verifiedABN e.g. 12345:true
	@Override
	public String getVerifiedABN() throws Exception
	{
		// check that this is the correct abn, the master they are using may have changed this file could be invalid
		BusinessMasterFile bmf = this.getBusinessMasterFile();
		if (bmf == null) return null;
		String abn = bmf.getBusinessABN();
		if (abn == null || abn.isEmpty()) return null;

		byte[] bytes = this.zalrotroFile.getDataSourceBytes(".verified_abn");
		if (bytes == null || bytes.length <= 0) return null;
		String verifiedABN = new String(bytes, "UTF-8");

		// For the stored value "12345:true", parts[0] is "12345" and must equal the master file's
		// ABN. Any other prefix yields null.
		String[] parts = verifiedABN.split(":");
		if (parts == null || parts.length <= 0 || parts[0] == null || !abn.equals(parts[0])) return null;

		return verifiedABN;
	}

	/* ---------------------------------------------------------------------------------
	 * 
	 * Logic for transaction lines and home offices
	 * 
	 */

	@Override
	public void removeHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (ttls == null || ttls.isEmpty()) {
				throw new Exception("Error, no transaction lines selected");
			}
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				throw new Exception("Error, home office not set");
			}
			
			// Lines are matched on the key "transaction|line", for example "T12|3". Lines missing
			// either number are skipped silently.
			Set<String> ttlnumberset = new HashSet<String>();
			// If any selected line belongs to no home office or to a different one, the whole call
			// fails before anything changes.
			for (Transaction.TransactionTransactionLine ttl:ttls) {
				String ttlHOI = ttl.getHomeOfficeIdentifier();
				if (ttlHOI == null) {
					throw new Exception("Error, trying to remove a transaction line that is not associated with a home office");
				}
				if (!ttlHOI.equals(homeOfficeIdentifier)) {
					throw new Exception("Error, trying to remove a transaction line that is not associated with this home office. Go into the other home office to remove it.");
				}
				String tn = ttl.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					String tln = ttl.getLineNumber();
					if (tln != null && !tln.isEmpty()) {
						ttlnumberset.add(tn + "|" + tln);
					}
				}
			}
			
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
			if (gx == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}

			boolean changed = false;
			Set<Transaction.TransactionTransactionLine> removeset = new HashSet<Transaction.TransactionTransactionLine>();
			// Only lines currently assigned to this home office in the stored file can be
			// unassigned.
			ArrayList<Transaction.TransactionTransactionLine> marked = gxb.getTransactionLineArrayListByHomeOffice(homeOfficeIdentifier);
			if (marked != null) {
				for (Transaction.TransactionTransactionLine ttl:marked) {
					String tn = ttl.getTransactionNumber();
					if (tn != null && !tn.isEmpty()) {
						String tln = ttl.getLineNumber();
						if (tln != null && !tln.isEmpty()) {
							if (ttlnumberset.contains(tn + "|" + tln)) {
								ttl.setHomeOfficeIdentifier(null);
								removeset.add(ttl);
							}
						}
					}
				}
			}
			// Nothing is saved when no stored line matched.
			if (removeset.isEmpty()) {
				throw new Exception("Error, no transactions removed from home office");
			}

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("transactions.xml", savedoc);

		} finally {
			transactionsLock.writeLock().unlock();
		}
	}

	@Override
	public void addHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		try {
			transactionsLock.writeLock().lock();
			if (ttls == null || ttls.isEmpty()) {
				throw new Exception("Error, no transaction lines selected");
			}
			if (homeOfficeIdentifier == null || homeOfficeIdentifier.isEmpty()) {
				throw new Exception("Error, home office not set");
			}
			
			Set<String> ttlnumberset = new HashSet<String>();
			for (Transaction.TransactionTransactionLine ttl:ttls) {
				String tn = ttl.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					String tln = ttl.getLineNumber();
					if (tln != null && !tln.isEmpty()) {
						ttlnumberset.add(tn + "|" + tln);
					}
				}
			}
			
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTransaction();
			if (gx == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load transaction list, cannot get home office transactions");
			}

			boolean changed = false;
			ArrayList<Transaction> marked = gxb.getTransactionArrayList();
			for (Transaction t:marked) {
				for (int i = 0; i < t.getTransactionLineCount(); i++) {
					TransactionLine tl = t.getTransactionLine(i);
					String tn = t.getTransactionNumber();
					if (tn != null && !tn.isEmpty()) {
						String tln = tl.getLineNumber();
						if (tln != null && !tln.isEmpty()) {
							if (ttlnumberset.contains(tn + "|" + tln)) {
								// This overwrites any existing assignment, so a line already in
								// another home office is moved here.
								tl.setHomeOfficeIdentifier(homeOfficeIdentifier);
								changed = true;
							}
						}
					}
				}
			}
			if (!changed) {
				throw new Exception("Error, no transactions added to home office");
			}
			

			Document savedoc = gx.buildDocument();
			saveAndEncryptDoc("transactions.xml", savedoc);

		} finally {
			transactionsLock.writeLock().unlock();
		}
	}

	
	/* ---------------------------------------------------------------------------------
	 * 
	 * Logic for tax services
	 * 
	 */

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxService() throws Exception {
		try {
			// This takes the write lock even though it may only read, because the first call fills
			// the cache. Calling it while already holding the lock works because
			// ReentrantReadWriteLock lets the holder lock again.
			taxServiceLock.writeLock().lock();
			// Once loaded, the tax-service data stays cached for the life of this object. Callers
			// edit this same instance in place, so later loads return those edits without
			// rereading the file.
			if (zalrotroTrnXBRLTaxService != null) {
				return zalrotroTrnXBRLTaxService;
			}
			Document cdoc = this.getDocumentDecrypt("taxService.xml");
			zalrotroTrnXBRLTaxService = new ZalrotroTrnXBRL();
			if (cdoc == null) {
				// When no taxService.xml exists yet, start from an empty business instead of
				// failing.
				zalrotroTrnXBRLTaxService.initBusiness();
			} else {
				zalrotroTrnXBRLTaxService.loadDocumentElement(cdoc, cdoc.getDocumentElement());	
			}
			return zalrotroTrnXBRLTaxService;
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}

	@Override
	public ZalrotroTrnXBRL saveTaxService(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		try {
			taxServiceLock.writeLock().lock();
			if (zalrotroTrnXBRL == null) {
				throw new Exception("Error, nothing to save");
			}
			// The write lock is already held here. The nested lock in the load call re-enters it
			// and does not deadlock.
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxService();
			if (gx == null) {
				throw new Exception("Error, cannot load tax return list, cannot save");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load tax return list, cannot save");
			}
			Business b = zalrotroTrnXBRL.getBusiness();
			if (b == null) {
				throw new Exception("Error, cannot save tax return no tax return found");
			}
			ArrayList<TaxService> acts = b.getTaxServiceArrayList();
			// Every incoming tax service is given an identifier before any lookup. New entries are
			// then stored and returned under the same UUID. This also changes the caller's
			// objects.
			for (TaxService t:acts) {	
				String ai = t.getTaxServiceIdentifier();
				if (ai == null || ai.isEmpty()) {
					t.assignUUIDToTaxServiceIdentifier();
				}
			}

			ArrayList<TaxService> resulttrns = new ArrayList<TaxService>();
			for (TaxService t:acts) {
				String ai = t.getTaxServiceIdentifier();
				TaxService gxt = gxb.getTaxServiceByIdentifier(ai);
				if (gxt == null) {
					gxt = gxb.addTaxService();					
				} else {
					String status = gxt.getTaxServiceStatus();
					// An existing tax service can be overwritten only while its status is null or
					// "created". Newly added ones skip this check.
					if ( status != null && !status.equals("created") ) {
						throw new Exception("Error, you cannot modify a tax service with status " + status );
					}
				}
				// The incoming data is copied through a fresh DOM into the stored object, so the
				// cache does not share objects with the caller.
				Document acdoc = docBuilder.newDocument();
				t.appendToElement(acdoc);
				gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());
				resulttrns.add(gxt);
			}
			Document savedoc = gx.buildDocument();
			this.saveAndEncryptDoc("taxService.xml", savedoc);
			
			// build the result to return
			
			Document resultdocument = docBuilder.newDocument();
			// The result holds only the tax services saved by this call, under a gx:zalrotro /
			// gx:business root. It is a separate object from the cache.
			Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
			// The prefix is declared explicitly so the gx prefix is bound when the document is
			// serialised.
			xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
			resultdocument.appendChild(xbrlEl);

			Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
			xbrlEl.appendChild(businessEl);

			for (TaxService t:resulttrns) {
				t.appendToElement(resultdocument, businessEl);
			}

			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL(); 
			result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());

			return result;
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}

	@Override
	public void deleteTaxService(String taxServiceIdentifier) throws Exception {
		try {
			taxServiceLock.writeLock().lock();
			// A null or empty identifier is ignored silently and is not treated as an error.
			if (taxServiceIdentifier == null || taxServiceIdentifier.isEmpty()) {
				return;
			}

			ArrayList<TaxService> acts = new ArrayList<TaxService>();		
			ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxService();
			if (gx == null) {
				throw new Exception("Error, cannot delete tax return, unable to load the tax return list");
			}
			Business gxb = gx.getBusiness();
			if (gxb == null) {
				throw new Exception("Error, cannot load tax return list, cannot delete");
			}
			gxb.deleteTaxService(taxServiceIdentifier);
			Document cdoc = gx.buildDocument();
			this.saveAndEncryptDoc("taxService.xml", cdoc);
		} finally {
			taxServiceLock.writeLock().unlock();
		}
	}

}
