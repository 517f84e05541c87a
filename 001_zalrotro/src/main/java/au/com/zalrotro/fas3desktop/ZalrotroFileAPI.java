package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR= null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;

    protected HashMap<String, ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

    private ReadWriteLock filelock = new ReentrantReadWriteLock();
    private ReadWriteLock transactionsLock = new ReentrantReadWriteLock();
    private ReadWriteLock zalrotroCertificateListLock = new ReentrantReadWriteLock();
    private ReadWriteLock businessMessageLock = new ReentrantReadWriteLock();
    private ReadWriteLock businessMasterFileLock = new ReentrantReadWriteLock();
    private ReadWriteLock provisionLock = new ReentrantReadWriteLock();
    private ReadWriteLock accountLock = new ReentrantReadWriteLock();
    private ReadWriteLock counterpartyLock = new ReentrantReadWriteLock();
    private ReadWriteLock batchLock = new ReentrantReadWriteLock();
    private ReadWriteLock activityStatementLock = new ReentrantReadWriteLock();


    private ReadWriteLock superContributionLock = new ReentrantReadWriteLock();
    private ReadWriteLock counterpartyTPARLock = new ReentrantReadWriteLock();
    private ReadWriteLock importDataLock = new ReentrantReadWriteLock();
    private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();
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

}
