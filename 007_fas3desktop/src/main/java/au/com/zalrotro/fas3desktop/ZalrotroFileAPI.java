package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;

import com.opencsv.CSVWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    private byte[] fasBusLogData = null;
    private CSVWriter fasLogFileCSVWriter = null;
    private ByteArrayOutputStream fasLogByteOutputStream = null;

    protected final ZalrotroFile zalrotroFile;

    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLTransactions = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvision = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterparty = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccount = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContribution = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartySuperContribution = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperContributionPayee = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatch = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusiness = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCertificate = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLMessage = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementList = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLHomeOffice = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTaxService = null;
    protected HashMap<String,ZalrotroTrnXBRL> zalrotroTrnXBRLActivityStatementMap = null;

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
}
