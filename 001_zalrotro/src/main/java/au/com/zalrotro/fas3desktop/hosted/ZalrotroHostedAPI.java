package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAUSKey;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFile;
import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SuperContribution;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hosted-business view of the API. Each loaded data set is cached in a field, with a matching
 * update identifier. -1 means nothing has been loaded yet, so clearAllCache puts every pair back
 * to that state.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
    protected String businessIdentifier;
    protected List<String> dataSources;
    protected String signedSoftwareSubscriptionIdentifier;


    protected int goodForSeconds = 60;
    /**
     * -1 is the "not loaded" value that clearAllCache restores. Any real identifier must therefore
     * differ from -1.
     */
    protected int homeOfficeUpdateIdentifier = -1;
    protected int fuelTaxCreditUpdateIdentifier = -1;
    protected int accountUpdateIdentifier = -1;
    protected int businessMessageUpdateIdentifier = -1;
    protected int provisionUpdateIdentifier = -1;
    protected int counterpartyUpdateIdentifier = -1;
    protected int batchUpdateIdentifier = -1;
    protected int businessMasterFileUpdateIdentifier = -1;
    protected int leaveTypeUpdateIdentifier = -1;
    protected int tparUpdateIdentifier = -1;
    protected int superContributionUpdateIdentifier = -1;
    protected int superContributionPayeeUpdateIdentifier = -1;
    protected int activityStatementUpdateIdentifier = -1;

    protected int divisionUpdateIdentifier = -1;
    protected int jobUpdateIdentifier = -1;

    /**
     * Together with lastUpdateIdentifierTime, this is reset only when clearAllCache is called with
     * clearBMF true. It shares that lifecycle with the business master file.
     */
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccountCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusinessMessageCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAllBusinessMessageCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvisionCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLJobCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLLeaveCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLDivisionCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatchCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementListCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperC = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperCPayee = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    /**
     * Keyed caches are replaced with new maps on clear rather than emptied. Any outside holder of
     * an old map keeps the stale entries.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLActivityStatementHashMapCloud = new HashMap<String, CachedData>();

    protected HashMap<String, CachedData> cache_transaction_homeOffice = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_transaction_counterparty_ytd = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_transaction_batch = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_transaction = new HashMap<String, CachedData>();

    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartySuperC = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartySuperCBySuperC = new HashMap<String, CachedData>();

    protected HashMap<String, CachedData> cache_transaction_type_counterparty = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_account_provision_totals = new HashMap<String, CachedData>();

    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsReceivable = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsPayable = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLBankReconciliation = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLGeneralJournal = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLPaySlip = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLCancelled = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLProfitAndLoss = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountTransactionsDetail = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLProvisionTransactionsDetail = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountProvisionTotals = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountReconciliation = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLProvisionReconciliation = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLTransactionsDetail = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLASTransactionsHashMap = new HashMap<String, CachedData>();
    protected HashMap<String, Integer> transactionsDetailUpdateIdentifier = new HashMap<String, Integer>();

    protected HashMap<String, CachedData> zalrotroTrnXBRLTPARTransactionsHashMap = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLSuperCTransactionsHashMap = new HashMap<String, CachedData>();

    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusinessMasterFileCloud = null;


    /**
     * businessIdentifier is stored as given, including null. setSelectedBusinessIdentifier accepts
     * a new value only while it is null.
     */
    public ZalrotroHostedAPI(String businessIdentifier, ZalrotroAUSKey zalrotroFASKey, au.com.zalrotro.trn.Profile profile) throws Exception {
        super(zalrotroFASKey, profile);
        this.businessIdentifier = businessIdentifier;

        // These are the names getDataSourceList reports. The backup also writes files not listed
        // here, such as superContribution.xml and activityStatement_<number>.xml.
        dataSources = new ArrayList<String>();
        dataSources.add("businessMasterFile.xml"); // business, organization master information
        dataSources.add("zalrotroCertificateList.xml");
        dataSources.add("account.xml"); // account list information
        dataSources.add("provision.xml"); // provision list information
        dataSources.add("counterparty.xml"); // suppliers, customer information
        dataSources.add("division.xml");
        dataSources.add("job.xml");
        dataSources.add("leaveType.xml");
        dataSources.add("transactions.xml");
        dataSources.add("batch.xml");
    }

    /**
     * Drops every cached data set so the next read reloads it. Pass clearBMF false to keep the
     * business master file and the last update identifier, with its time.
     */
    protected void clearAllCache(boolean clearBMF) {
        homeOfficeUpdateIdentifier = -1;
        fuelTaxCreditUpdateIdentifier = -1;
        accountUpdateIdentifier = -1;
        businessMessageUpdateIdentifier = -1;
        provisionUpdateIdentifier = -1;
        counterpartyUpdateIdentifier = -1;
        batchUpdateIdentifier = -1;
        leaveTypeUpdateIdentifier = -1;
        tparUpdateIdentifier = -1;
        superContributionUpdateIdentifier = -1;
        superContributionPayeeUpdateIdentifier = -1;
        activityStatementUpdateIdentifier = -1;

        divisionUpdateIdentifier = -1;
        jobUpdateIdentifier = -1;

        zalrotroTrnXBRLAccountCloud = null;
        zalrotroTrnXBRLBusinessMessageCloud = null;
        zalrotroTrnXBRLAllBusinessMessageCloud = null;
        zalrotroTrnXBRLProvisionCloud = null;
        zalrotroTrnXBRLJobCloud = null;
        zalrotroTrnXBRLLeaveCloud = null;
        zalrotroTrnXBRLDivisionCloud = null;
        zalrotroTrnXBRLCounterpartyCloud = null;
        zalrotroTrnXBRLBatchCloud = null;
        zalrotroTrnXBRLActivityStatementListCloud = null;
        zalrotroTrnXBRLTPAR = null;
        zalrotroTrnXBRLSuperC = null;
        zalrotroTrnXBRLSuperCPayee = null;
        zalrotroTrnXBRLImportData = null;

        zalrotroTrnXBRLActivityStatementHashMapCloud = new HashMap<String, CachedData>();
        cache_transaction_homeOffice = new HashMap<String, CachedData>();
        cache_transaction_counterparty_ytd = new HashMap<String, CachedData>();
        cache_transaction_batch = new HashMap<String, CachedData>();
        cache_transaction = new HashMap<String, CachedData>();

        cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();
        cache_zalrotroTrnXBRLCounterpartySuperC = new HashMap<String, CachedData>();
        cache_zalrotroTrnXBRLCounterpartySuperCBySuperC = new HashMap<String, CachedData>();

        cache_transaction_type_counterparty = new HashMap<String, CachedData>();
        cache_account_provision_totals = new HashMap<String, CachedData>();


        zalrotroTrnXBRLAccountsReceivable = new HashMap<String, CachedData>();
        zalrotroTrnXBRLAccountsPayable = new HashMap<String, CachedData>();
        zalrotroTrnXBRLBankReconciliation = new HashMap<String, CachedData>();
        zalrotroTrnXBRLGeneralJournal = new HashMap<String, CachedData>();
        zalrotroTrnXBRLPaySlip = new HashMap<String, CachedData>();
        zalrotroTrnXBRLCancelled = new HashMap<String, CachedData>();
        zalrotroTrnXBRLProfitAndLoss = new HashMap<String, CachedData>();
        zalrotroTrnXBRLAccountTransactionsDetail = new HashMap<String, CachedData>();
        zalrotroTrnXBRLProvisionTransactionsDetail = new HashMap<String, CachedData>();
        zalrotroTrnXBRLAccountProvisionTotals = new HashMap<String, CachedData>();
        zalrotroTrnXBRLAccountReconciliation = new HashMap<String, CachedData>();
        zalrotroTrnXBRLProvisionReconciliation = new HashMap<String, CachedData>();

        zalrotroTrnXBRLTransactionsDetail = new HashMap<String, CachedData>();

        zalrotroTrnXBRLASTransactionsHashMap = new HashMap<String, CachedData>();
        transactionsDetailUpdateIdentifier = new HashMap<String, Integer>();

        zalrotroTrnXBRLTPARTransactionsHashMap = new HashMap<String, CachedData>();
        zalrotroTrnXBRLSuperCTransactionsHashMap = new HashMap<String, CachedData>();

        // The master-file state is cleared only on request. Callers that refresh transactional
        // data can keep the business details loaded.
        if (clearBMF) {
            businessMasterFileUpdateIdentifier = -1;
            zalrotroTrnXBRLBusinessMasterFileCloud = null;
            lastUpdateIdentifier = null;
            lastUpdateIdentifierTime = null;
        }
    }


    @Override
    public String getBusinessIdentifier() throws Exception {
        return businessIdentifier;
    }

    /**
     * The identifier can be set only once per instance. A second call throws, even with the same
     * value. A null or empty argument leaves the identifier null, so a later call may still set
     * it.
     */
    public void setSelectedBusinessIdentifier(String businessIdentifier) throws Exception {
        if (this.businessIdentifier != null) {
            throw new Exception("Error, for hosted businesses you cannot change the business identifier once business is opened");
        }

        // close only nulls businessIdentifier, and here it is already null. This call therefore
        // changes nothing, and the caches are not cleared.
        this.close();
        if ((businessIdentifier != null) && (!businessIdentifier.isEmpty())) {
            this.businessIdentifier = businessIdentifier;
        }
    }

    /**
     * Clears only the identifier; cached data stays in place. Use clearAllCache to drop it.
     */
    @Override
    public void close() throws Exception {
        businessIdentifier = null;
    }


    @Override
    public String getAPIIdentifier() throws Exception {
        return null;
    }

    @Override
    public File getFile() throws Exception {
        return null;
    }

    @Override
    public String getFilePath() throws Exception {
        return null;
    }

    @Override
    public String getFileName() throws Exception {
        return null;
    }

    /**
     * The directory is ignored. The same list instance is returned every time, so changes made by
     * a caller are seen by later callers.
     */
    @Override
    public List<String> getDataSourceList(String directory) throws Exception {
        return dataSources;
    }

    @Override
    public InputStream getDataSourceInputStream(String pathandname) throws Exception {
        throw new Exception("Error, this function not implemented in hosted business yet: getDataSourceInputStream");
    }

    @Override
    public void importDataSource(File fileToImport, String path) throws Exception {
    }

    @Override
    public void deleteDataSources(List<String> pathandnamelist) throws Exception {
    }


    @Override
    public String getZalrotroCodeName() {
        return "FAS 3 Desktop";
    }

    @Override
    public String getVersionNumber() {
        return "3.0.39";
    }

    @Override
    public String getCompanyNameSBR() {
        return "Sample Books Co";
    }

    @Override
    public String getProductName() {
        return "www.samplebooks.example";
    }


    /**
     * Refuses an existing file rather than overwriting it. The new file is created before any data
     * is gathered. If the later steps throw, the created file is left behind.
     */
    @Override
    public ZalrotroFile saveBackupFile(File writeLocalFile, String usersname, LocalDate from, LocalDate to) throws Exception {
        if (writeLocalFile == null) {
            throw new Exception("Error, no file specified.");
        }

        if (writeLocalFile.exists()) {
            throw new Exception("Error, save to a new file, overwrite is not allowed.");
        }

        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.createFile(writeLocalFile, null);

        return saveBackupFile(saveZalrotroFile, from, to);
    }

    /**
     * Writes one encrypted document per data source into the given file. Null dates are replaced
     * by the ledger start and end dates.
     */
    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile backupZalrotroFile, LocalDate from, LocalDate to) throws Exception {

        // Without a key there is no public key to grant the current user access, so the backup
        // cannot be opened later.
        if (zalrotroFASKey == null) {
            throw new Exception("Unable to create MyBusiness.fas file. Profile not opened, login first");
        }

        String pemStr = zalrotroFASKey.getPublicKeyPEM();

        if ((pemStr == null) || (pemStr.isEmpty())) {
            throw new Exception("Unable to create MyBusiness.fas file cannot add access for current user");
        }

        // The certificate list is written before any data document. It holds the current user's
        // public key as the file's access entry.
        backupZalrotroFile.createZalrotroCertificateList(pemStr.getBytes());

        // data sources that fail to load are left out of the backup

        Document bmfDoc = null;
        // Each data source is loaded in its own try block. A failure in one leaves that document
        // out and does not stop the others.
        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLBusiness();
            if (cx != null) {
                bmfDoc = docBuilder.newDocument();
                cx.appendToElement(bmfDoc);
            }
        } catch (Exception e) {
        }

        if (bmfDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("businessMasterFile.xml", bmfDoc);
        }


        Document counterpartyDoc = null;

        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLCounterparty();
            if (cx != null) {
                counterpartyDoc = docBuilder.newDocument();
                cx.appendToElement(counterpartyDoc);
            }
        } catch (Exception e) {
        }

        if (counterpartyDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("counterparty.xml", counterpartyDoc);
        }


        Document accountDoc = null;

        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLAccount();
            if (cx != null) {
                accountDoc = docBuilder.newDocument();
                cx.appendToElement(accountDoc);
            }
        } catch (Exception e) {
        }

        if (accountDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("account.xml", accountDoc);
        }


        Document provisionDoc = null;

        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLProvision();
            if (cx != null) {
                provisionDoc = docBuilder.newDocument();
                cx.appendToElement(provisionDoc);
            }
        } catch (Exception e) {
        }

        if (provisionDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("provision.xml", provisionDoc);
        }


        Document batchDoc = null;

        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLBatch();
            if (cx != null) {
                batchDoc = docBuilder.newDocument();
                cx.appendToElement(batchDoc);
            }
        } catch (Exception e) {
        }

        if (batchDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("batch.xml", batchDoc);
        }



        // Unlike the blocks above, this lookup and the list document are not wrapped in try. An
        // exception here ends the whole backup.
        ZalrotroTrnXBRL aslx = getZalrotroTrnXBRLActivityStatementList();
        if (aslx != null) {
            Business b = aslx.getBusiness();
            if (b != null) {
                ActivityStatementList activityStatementList = b.getActivityStatementList();

                if (activityStatementList != null) {
                    ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                    if (activityStatementListResponse != null) {
                        // Each statement is saved under its own name,
                        // activityStatement_<number>.xml. Statements with a null or empty number
                        // are skipped. One that fails to load is left out.
                        for (ASLStatement asls : activityStatementListResponse.getASLStatementList()) {
                            String asnumber = asls.getActivityStatementNumber();
                            if ((asnumber != null) && (!asnumber.isEmpty())) {
                                String assource = "activityStatement_" + asnumber + ".xml";

                                Document asdoc = null;

                                try {
                                    ZalrotroTrnXBRL asx = getActivityStatement(asnumber);
                                    if (asx != null) {
                                        asdoc = docBuilder.newDocument();
                                        asx.appendToElement(asdoc);
                                    }
                                } catch (Exception e) {
                                }

                                if (asdoc != null) {
                                    backupZalrotroFile.saveAndEncryptDoc(assource, asdoc);
                                }
                            }

                        }
                    }

                    // The list document is written whenever the list exists, even when it has no
                    // response. Individual statements are written only when a response is present.
                    Document aslDoc = docBuilder.newDocument();
                    aslx.appendToElement(aslDoc);

                    backupZalrotroFile.saveAndEncryptDoc("activityStatementList.xml", aslDoc);
                }
            }
        }


        Document scDoc = null;

        // scDoc is built before the per-contribution loop. If the loop throws,
        // superContribution.xml is still written, but counterpartySuperContribution.xml may be
        // missing.
        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLSuperContribution();
            if (cx != null) {
                scDoc = docBuilder.newDocument();
                cx.appendToElement(scDoc);

                Business b = cx.getBusiness();
                if (b != null) {
                    ArrayList<SuperContribution> scs = b.getSuperContributionArrayList();
                    if (scs != null) {

                        // Every contribution's counterparty transaction list is merged into this
                        // one object. The result is saved as a single file. It stays null, and no
                        // file is written, if none load.
                        ZalrotroTrnXBRL allcscs = null;

                        for (SuperContribution sc : scs) {
                            String sci = sc.getSuperContributionIdentifier();
                            if ((sci != null) && (!sci.isEmpty())) {
                                Document cscDoc = null;

                                try {
                                    ZalrotroTrnXBRL cscx = getCounterpartySuperContributionTransactionList(sci);
                                    if (cscx != null) {
                                        cscDoc = docBuilder.newDocument();
                                        cscx.appendToElement(cscDoc);
                                    }
                                } catch (Exception e) {
                                }

                                if (cscDoc != null) {
                                    if (allcscs == null) {
                                        allcscs = new ZalrotroTrnXBRL();
                                    }
                                    allcscs.loadDocumentElement(cscDoc, cscDoc.getDocumentElement());
                                }

                            }
                        }

                        if (allcscs != null) {
                            Document allcscsDoc = docBuilder.newDocument();
                            allcscs.appendToElement(allcscsDoc);
                            backupZalrotroFile.saveAndEncryptDoc("counterpartySuperContribution.xml", allcscsDoc);
                        }

                    }
                }
            }
        } catch (Exception e) {
        }


        // This is written after counterpartySuperContribution.xml, so the two files appear in that
        // order in the backup.
        if (scDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("superContribution.xml", scDoc);
        }

        Document scpDoc = null;

        try {
            ZalrotroTrnXBRL cx = getZalrotroTrnXBRLSuperContributionPayee();
            if (cx != null) {
                scpDoc = docBuilder.newDocument();
                cx.appendToElement(scpDoc);
            }
        } catch (Exception e) {
        }

        if (scpDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("superContributionPayee.xml", scpDoc);
        }



        // If either date is null, both are replaced. For example, from set to 1 July with to null
        // becomes the full ledger start-to-end range, discarding the given start.
        if ((from == null) || (to == null)) {

            // Unlike the optional data sets above, a missing business is an error here. Without it
            // the ledger dates cannot be resolved.
            ZalrotroTrnXBRL busX = this.getZalrotroTrnXBRLBusiness();
            if (busX == null) {
                throw new Exception("Error, business not yet opened");
            }

            Business b = busX.getBusiness();
            if (b == null) {
                throw new Exception("Error, business not yet opened");
            }
            from = b.getLedgerStartDateAsDate();
            to = b.getLedgerEndDateAsDate();
        }

        Document transactionsDoc = this.getTransactionsByTypeDocument(from, to, null, null, null, true, true);

        // A null result writes no transactions.xml. The backup is still returned.
        if (transactionsDoc != null) {
            backupZalrotroFile.saveAndEncryptDoc("transactions.xml", transactionsDoc);
        }



        return backupZalrotroFile;
    }


    /**
     * Same new-file rule as the dated overload. The range always comes from the business ledger
     * dates.
     */
    @Override
    public ZalrotroFile saveBackupFile(File writeLocalFile, String usersname) throws Exception {
        if (writeLocalFile == null) {
            throw new Exception("Error, no file specified.");
        }

        if (writeLocalFile.exists()) {
            throw new Exception("Error, save to a new file, overwrite is not allowed.");
        }

        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.createFile(writeLocalFile, null);

        return saveBackupFile(saveZalrotroFile);
    }

    /**
     * Requires the business master file to be loaded. It throws before writing anything if not.
     */
    @Override
    public ZalrotroFile saveBackupFile(ZalrotroFile saveZalrotroFile) throws Exception {

        ZalrotroTrnXBRL busX = this.getZalrotroTrnXBRLBusiness();
        if (busX == null) {
            throw new Exception("Error, business not yet opened");
        }

        Business b = busX.getBusiness();
        if (b == null) {
            throw new Exception("Error, business not yet opened");
        }

        LocalDate from = b.getLedgerStartDateAsDate();
        LocalDate to = b.getLedgerEndDateAsDate();

        return this.saveBackupFile(saveZalrotroFile, from, to);
    }


    @Override
    public byte[] getFileBytes() throws Exception {
        throw new Exception("Error, get File Bytes not implemented for hosted businesses");
    }


    /**
     * Static digest over raw bytes. It does not need the key to be unlocked.
     */
    public MessageDigest calculateSHA1DigestBytes(byte[] bytes) throws Exception {
        return ZalrotroAUSKey.calcDigestBytes(bytes, "SHA-1");
    }



    /**
     * Uses the instance key, so zalrotroFASKey must be set before calling.
     */
    public MessageDigest calculateSHA1Digest(Element element) throws Exception {
        return zalrotroFASKey.calcDigest(element, "SHA-1");
    }

    /**
     * The key must be unlocked even though the digest itself is computed statically. The stream is
     * closed in every case through finally.
     */
    public MessageDigest calculateSHA1Digest(File file) throws Exception {

        if (this.zalrotroFASKey == null) {
            throw new Exception("Error, cannot calc digest on file have not unlocked key");
        }

        InputStream dataSourceInputStream = new FileInputStream(file);
        try {
            if (dataSourceInputStream == null) {
                throw new Exception("Error, cannot find file " + file.getName());
            }

            MessageDigest md = ZalrotroAUSKey.calcDigest(dataSourceInputStream, "SHA-1");

            return md;
        } finally {
            dataSourceInputStream.close();
        }
    }


    /**
     * The digest covers the decrypted content of the named data source, not the stored encrypted
     * bytes. The key and an open file are both required.
     */
    public MessageDigest calculateSHA1Digest(ZalrotroFile gf, String dataSource) throws Exception {

        if (this.zalrotroFASKey == null) {
            throw new Exception("Error, cannot calc digest on data source do not have not unlocked key");
        }

        if (gf == null) {
            throw new Exception("Error, cannot calc digest on data source do not have opened file");
        }

        InputStream dataSourceInputStream = gf.readAndDecryptDataSourceNoCloseFile(dataSource);
        if (dataSourceInputStream == null) {
            throw new Exception("Error, cannot find data source " + dataSource);
        }

        MessageDigest md = ZalrotroAUSKey.calcDigest(dataSourceInputStream, "SHA-1");
        dataSourceInputStream.close();
        return md;
    }


}
