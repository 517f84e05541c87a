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
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroResult;
import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import au.com.zalrotro.trn.Transaction;
import java.util.Set;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.io.FileOutputStream;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.CalculationRule;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.LeaveEntitlement;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.PEE0003Payroll;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import au.com.zalrotro.trn.BusinessMessageFile;
import org.apache.commons.codec.binary.Base64;

// API for the hosted cloud service: saves and loads business data and certificates through the cloud,
// caching the last results for a short time.
// Hosted API adds caching of ZalrotroTrnXBRL where appropriate
/**
 * Hosted-business view of the API. Each loaded data set is cached in a field, with a matching
 * update identifier. -1 means nothing has been loaded yet, so clearAllCache puts every pair back
 * to that state.
 *
 * Hosted client that fetches and saves transactions through the SOAP service and keeps short-lived
 * caches that are checked against the last update identifier.
 *
 * Hosted form of the API, where every read goes to the hosted SOAP endpoint. Results are kept in
 * four string-keyed caches. A cached entry is served only within goodForSeconds of
 * lastUpdateIdentifierTime, and only while the host's last transaction update identifier is
 * positive and equal to the one stored with the entry.
 *
 * Hosted implementation that sends each request as a message built from zalrotroFASKey to the hosted
 * endpoint. It keeps per-range caches of results that stay valid while the server's transaction
 * update identifier is unchanged.
 *
 * Hosted implementation that fetches and saves data through the SOAP service. It keeps the
 * provision list and provision reconciliation results in memory and reuses them while the server's
 * update identifiers show nothing has changed.
 *
 * Client for the hosted accounting service. It keeps local copies of the account and counterparty
 * lists and patches them after each save or delete, but only while they are still in step with the
 * server's update identifiers.
 *
 * Hosted form of the API. Each change is sent as a SOAP request to the hosted server, and the
 * cached counterparty XBRL is kept in step with the returned update identifiers.
 *
 * Hosted implementation that fetches batches and activity statements from a SOAP service for one
 * business identifier. It caches responses in memory, judged by update identifiers and a freshness
 * window.
 *
 * Hosted-service implementation of the API. Each operation sends one SOAP message to the hosted
 * endpoint and reads a "res.xml" result document, plus "data.xml" on success. Division lists and
 * per-activity-statement transaction lists are cached locally and reused only while both the time
 * window and the server's update identifiers agree.
 *
 * ZalrotroHostedAPI - the API used for FAS Hosted files.
 *
 * Hosted implementation that sends every operation as a message to the gateway. Super contribution
 * and payee lists are cached per instance and kept in step with the server through update
 * identifiers.
 *
 * Hosted variant: each operation is a SOAP request to the service, and counterparty super
 * contribution reads are cached by update identifier and time.
 *
 * Hosted implementation of the API. TPAR and counterparty TPAR data is fetched from and deleted
 * through the SOAP service, with short-lived local caching. Import data is kept only in memory,
 * and every tax return operation throws.
 *
 * Hosted API that sends imports and queries to the server as signed messages. Almost every call
 * needs an unlocked FAS identity; the bulk imports, totals and uploads also need a business
 * identifier.
 *
 * Hosted implementation that sends template and message-file requests to SOAP services through a
 * gateway. Every request is signed by building its details from the profile key, so the key must
 * be set first.
 *
 * @see au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
    /**
     * When set, this is sent with every hosted request. The message and user access gets require
     * it. When it is empty, the first saved business master file supplies it.
     *
     * Must be non-empty before any request. Every request method throws without it.
     *
     * The business identifier.
     *
     * Required by every server call below; a null or empty value makes them throw before any
     * request is sent.
     *
     * Every server call requires this to be set and non-empty.
     *
     * Scopes template and message-file requests to one business. Deletes, message-file gets and
     * business template downloads refuse to run while it is null or empty.
     */
    protected String businessIdentifier;
    protected List<String> dataSources;
    protected String signedSoftwareSubscriptionIdentifier;


    // the time in seconds for which cached data stays good
    /**
     * The cache window runs from the last time an update identifier was recorded, not from when
     * the cached data was fetched. Recording any non-null identifier restarts it.
     *
     * Seconds after lastUpdateIdentifierTime during which cached entries may still be used.
     *
     * Seconds after lastUpdateIdentifierTime during which cached entries may still be served. Once
     * this passes, every call reads fresh even if nothing changed on the host.
     *
     * Seconds after lastUpdateIdentifierTime during which cached entries may be served. While
     * either last-update field is null, no cached entry is ever used.
     *
     * Cached data older than this many seconds, measured from lastUpdateIdentifierTime, is always
     * refetched.
     *
     * Number of seconds after the last update identifier was recorded during which cached data may
     * be reused.
     *
     * Length of the cache window in seconds after lastUpdateIdentifierTime. For example, a time of
     * 10:00:00 with 60 seconds lets cached data be served up to but not including 10:01:00; from
     * then on every read goes to the server.
     *
     * How long a cached job or leave type list may be reused without asking the server. With 60, a
     * list recorded at 10:00:00 is reused only until just before 10:01:00.
     *
     * Length, in seconds, of the window after lastUpdateIdentifierTime during which the caches may
     * be served.
     *
     * Cache lifetime in seconds, counted from lastUpdateIdentifierTime. If that time is 10:00:00,
     * entries can be served until just before 10:01:00.
     *
     * Maximum age, in seconds, of lastUpdateIdentifierTime for any cached TPAR data to be reused.
     *
     * Number of seconds after the last update identifier time during which cached totals may be
     * reused.
     */
    protected int goodForSeconds = 60;
    /**
     * -1 is the "not loaded" value that clearAllCache restores. Any real identifier must therefore
     * differ from -1.
     */
    protected int homeOfficeUpdateIdentifier = -1;
    protected int fuelTaxCreditUpdateIdentifier = -1;
    /**
     * Stays -1 until a list is loaded. It moves forward only when the cached list has been patched
     * to match the server, so it records the version that zalrotroTrnXBRLAccountCloud reflects.
     */
    protected int accountUpdateIdentifier = -1;
    /**
     * -1 means no cached copy. The cache checks need a positive identifier, so -1 never matches.
     */
    protected int businessMessageUpdateIdentifier = -1;
    /**
     * Update identifier the cached provision list corresponds to; -1 until a list has been loaded.
     */
    protected int provisionUpdateIdentifier = -1;
    /**
     * The latest counterparty update identifier in the cached copy of the XBRL file.
     */
    protected int counterpartyUpdateIdentifier = -1;
    /**
     * The -1 starting values never match, because a cache hit also requires the server identifier
     * to be positive.
     */
    protected int batchUpdateIdentifier = -1;
    protected int businessMasterFileUpdateIdentifier = -1;
    /**
     * Update identifier of the leave type list held in zalrotroTrnXBRLLeaveCloud. It starts at -1,
     * and only identifiers above zero can produce a cache hit, so the first load always goes to
     * the server.
     */
    protected int leaveTypeUpdateIdentifier = -1;
    /**
     * Update identifier of the held TPAR document. -1 until a TPAR document has been loaded.
     */
    protected int tparUpdateIdentifier = -1;
    /**
     * Update identifier that matches the cached super contribution list. -1 means no usable cache.
     */
    protected int superContributionUpdateIdentifier = -1;
    // Update identifier the cached super contribution payees are current for
    protected int superContributionPayeeUpdateIdentifier = -1;
    protected int activityStatementUpdateIdentifier = -1;

    /**
     * Update identifier of the cached division list. The initial -1 can never match, because a
     * cached list is reused only when the server's identifier is greater than zero.
     */
    protected int divisionUpdateIdentifier = -1;
    /**
     * Update identifier of the job list held in zalrotroTrnXBRLJobCloud. It starts at -1 for the
     * same reason, so the first job load always fetches.
     */
    protected int jobUpdateIdentifier = -1;

    /**
     * Together with lastUpdateIdentifierTime, this is reset only when clearAllCache is called with
     * clearBMF true. It shares that lifecycle with the business master file.
     *
     * Shared by both caches and updated by every save or get that returns an identifier.
     *
     * the last update identifier reported by the host, and when it was received
     *
     * The server's latest update identifier and when it was recorded. A cached entry is served
     * only while both are set and the entry's identifier equals this one.
     *
     * Both this and its time must be set before any cached counterparty entry is served.
     */
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLAccountCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusinessMessageCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLAllBusinessMessageCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLProvisionCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLJobCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLLeaveCloud = null;
    /**
     * Cached division list. saveDivision and deleteSelectedDivisions patch it in place when the
     * server confirms no other change happened in between.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLDivisionCloud = null; // cache
    /**
     * Cached Zalrotro Transaction based XBRL counterparty data from the cloud server.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyCloud = null;
    /**
     * in cloud cached batch ZalrotroTrnXBRL
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBatchCloud = null;
    /**
     * in cloud cached activity statement list ZalrotroTrnXBRL
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatementListCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLTPAR = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperC = null;
    /**
     * Only patched in place by saveSuperContributionPayee, and only while
     * superContributionPayeeUpdateIdentifier matches the server's previous identifier.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperCPayee = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLImportData = null;

    /**
     * Keyed caches are replaced with new maps on clear rather than emptied. Any outside holder of
     * an old map keeps the stale entries.
     *
     * in cloud cached activity statement ZalrotroTrnXBRL
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLActivityStatementHashMapCloud = new HashMap<String, CachedData>();

    protected HashMap<String, CachedData> cache_transaction_homeOffice = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_transaction_counterparty_ytd = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_transaction_batch = new HashMap<String, CachedData>();
    // cache for transaction documents
    /**
     * Keyed by transaction number and filled by single fetches, saves, batch fetches and
     * counterparty fetches, so an entry may hold more than one transaction.
     *
     * transaction cache, key transaction number
     */
    protected HashMap<String, CachedData> cache_transaction = new HashMap<String, CachedData>();

    /**
     * Keys are either a TPAR number, which holds that TPAR's counterparty list, or
     * "tparIdentifier_counterpartyIdentifier", which holds a single counterparty TPAR.
     */
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();
    // Counterparty super contribution caches, keyed by counterparty super contribution and by super contribution identifier
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartySuperC = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> cache_zalrotroTrnXBRLCounterpartySuperCBySuperC = new HashMap<String, CachedData>();

    /**
     * transaction type/counterparty cache, keys from date, to date, transaction type, counterparty identifier
     */
    protected HashMap<String, CachedData> cache_transaction_type_counterparty = new HashMap<String, CachedData>();
    /**
     * Totals cache keyed by the date and filter string built in getAccountProvisionTotalsCache.
     */
    protected HashMap<String, CachedData> cache_account_provision_totals = new HashMap<String, CachedData>();

    /**
     * Worksheet caches keyed by the date-range string built in each getter. Each kind has its own
     * map, so keys from different kinds never collide.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsReceivable = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountsPayable = new HashMap<String, CachedData>();
    /**
     * Each cache is keyed by a string built from the request parameters of its method, and holds
     * the parsed result with its update identifier.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLBankReconciliation = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLGeneralJournal = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLPaySlip = new HashMap<String, CachedData>();
    /**
     * Cancelled-transaction results keyed by date range and counterparty.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLCancelled = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLProfitAndLoss = new HashMap<String, CachedData>();
    /**
     * account transactions cache, key account identifier plus range from and to
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountTransactionsDetail = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLProvisionTransactionsDetail = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountProvisionTotals = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLAccountReconciliation = new HashMap<String, CachedData>();
    /**
     * provision reconciliation cache, key provision identifiers plus range from and to
     *
     * Provision reconciliation results keyed by provision identifiers and date range; see
     * getProvisionReconciliationXBRLCache for the key format.
     */
    protected HashMap<String, CachedData> zalrotroTrnXBRLProvisionReconciliation = new HashMap<String, CachedData>();
    protected HashMap<String, CachedData> zalrotroTrnXBRLTransactionsDetail = new HashMap<String, CachedData>();
    /**
     * in cloud cached AS transactions, key is the activity statement number
     *
     * Keyed by activity statement number; each fetch or split replaces the whole entry for that
     * number.
     */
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

    @Override
    public String getBusinessLegalName() throws Exception {
        BusinessMasterFile bmf = getBusinessMasterFile();
        if (bmf == null) {
            throw new Exception("Error, unable to get Business MasterFile");
        }
        return bmf.getBusinessLegalName();
    }

    /**
     * A hosted business has no file, so it holds no version.
     */
    @Override
    public void setVersion(String version) throws Exception {
        throw new Exception("Error, set version not implemented for hosted businesses");
    }

    @Override
    public String getVersion() throws Exception {
        return null;
    }

    /**
     * The verified ABN ("abn:..." as signed by the server) is held for this connection only.
     */
    protected String verifiedABN = null;

    @Override
    public void setVerifiedABN(String verifiedABN) throws Exception {
        if (verifiedABN == null || verifiedABN.isEmpty()) {
            throw new Exception("Error, set verified ABN requires a verified ABN string");
        }
        this.verifiedABN = verifiedABN;
    }

    /**
     * The held verified ABN while it is for the business ABN, else null.
     */
    @Override
    public String getVerifiedABN() throws Exception {
        BusinessMasterFile bmf = getBusinessMasterFile();
        String abn = bmf == null ? null : bmf.getBusinessABN();
        if (abn == null || abn.isEmpty() || verifiedABN == null || !abn.equals(verifiedABN.split(":")[0])) {
            return null;
        }
        return verifiedABN;
    }


    /**
     * Refuses an existing file rather than overwriting it. The new file is created before any data
     * is gathered. If the later steps throw, the created file is left behind.
     */
    @Override
    public ZalrotroFile saveBackupFile(File writeLocalFile, String usersname, LocalDate from, LocalDate to, boolean uselock) throws Exception {
        if (writeLocalFile == null) {
            throw new Exception("Error, no file specified.");
        }

        if (writeLocalFile.exists()) {
            throw new Exception("Error, save to a new file, overwrite is not allowed.");
        }

        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.createFile(writeLocalFile, null, uselock);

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
    public ZalrotroFile saveBackupFile(File writeLocalFile, String usersname, boolean uselock) throws Exception {
        if (writeLocalFile == null) {
            throw new Exception("Error, no file specified.");
        }

        if (writeLocalFile.exists()) {
            throw new Exception("Error, save to a new file, overwrite is not allowed.");
        }

        ZalrotroFile saveZalrotroFile = new ZalrotroFile(usersname);
        saveZalrotroFile.createFile(writeLocalFile, null, uselock);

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

    /**
     * Sends savedoc as an attachment named dataSource, with its SHA-1 digest, and fills in the
     * service and action on md only where they are blank, so md is changed. It returns null when
     * the server answers OK without an echo.xml. Otherwise it parses the echoed data and records
     * its update identifier.
     */
    protected ZalrotroTrnXBRL saveFileEncryptGetXBRL(String dataSource, Document savedoc,MessageDetails md) throws Exception {
        if(zalrotroFASKey == null) {
            throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first.");
        }

        if(md == null) {
            throw new Exception("Error, save file, message details are required.");
        }

        // Only a businessMasterFile.xml save may go ahead without a business identifier, so a new
        // business can be saved before it has one.
        if((businessIdentifier == null || businessIdentifier.isEmpty()) && !(dataSource != null && dataSource.equals("businessMasterFile.xml"))) {
            throw new Exception("Error, cloud request to save data but no business identifier set.");
        }

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc,dataSource,calculateSHA1Digest(savedoc.getDocumentElement()));


        String service = md.getService();
        if(service == null || service.isEmpty()) {
            md.setService("http://www.freeaccountingsoftware.com.au/soap/echo");
        }

        String action = md.getAction();
        if(action == null || action.isEmpty()) {
            md.setAction("Submit");
        }

        // Left off the request when unknown, as on the first master file save.
        if(businessIdentifier != null && !businessIdentifier.isEmpty()) {
            md.setPropBusinessIdentifier(businessIdentifier);
        }

        md.addAttachment(gatt);

        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted.example/soap", md);
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null) {
            throw new Exception("Error, unable to read response from server");
        }

        // Without echo.xml the result code decides: OK gives null, and anything else throws with
        // the code and, if present, the description.
        Document echodoc = response.getDocumentByHref("echo.xml");
        if(echodoc == null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();
            if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                return null;
            } else if(resultCode != null && !resultCode.isEmpty()) {
                if(resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }

                throw new Exception("Error, save failed with result code: " + resultCode);
            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }

            throw new Exception("Error, unable to read response document from server");
        }

        ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
        gt.loadDocumentElement(echodoc,echodoc.getDocumentElement());

        // Recording here lets the cache checks compare against the server's latest state.
        setLastUpdateIdentifier(gt);

        return gt;
    }

    /**
     * The key is checked here as well because newMessageDetails is called on it before the inner
     * check runs.
     */
    protected ZalrotroTrnXBRL saveFileEncryptGetXBRL(String dataSource, Document savedoc) throws Exception {
        if(zalrotroFASKey == null) {
            throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first.");
        }

        return saveFileEncryptGetXBRL(dataSource,savedoc,zalrotroFASKey.newMessageDetails());
    }

    /**
     * Overridden so every XBRL fetched through the base class also records its update identifier
     * and restarts the cache window.
     */
    @Override
    protected ZalrotroTrnXBRL sendDocumentToURLGetXBRL(String url,MessageDetails md) throws Exception {
        ZalrotroTrnXBRL gt = super.sendDocumentToURLGetXBRL(url,md);
        setLastUpdateIdentifier(gt);
        return gt;
    }

    protected ZalrotroSBRResponse sendSoftwareSubscriptionGetDocument() throws Exception {
        if(profile == null) {
            throw new Exception("Cannot send software subscription identifier, profile is not set");
        }
        if(zalrotroFASKey == null) {
            throw new Exception("Cannot send software subscription identifier, profile certificate is not set");
        }

        // Joins first, other given and last names with single spaces, skipping blank parts. For
        // example, "Ann", "" and "Lee" give "Ann Lee".
        String commonName = "";
        String prefix = "";
        String tmp = profile.getFirstName();
        if(tmp != null && !tmp.isEmpty()) {
            commonName += tmp;
            prefix = " ";
        }
        tmp = profile.getOtherGivenNames();
        if(tmp != null && !tmp.isEmpty()) {
            commonName += prefix + tmp;
            prefix = " ";
        }
        tmp = profile.getLastName();
        if(tmp != null && !tmp.isEmpty()) {
            commonName += prefix + tmp;
        }

        // Removes spaces at the ends of the individual name parts.
        commonName = commonName.trim();
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/software_subscription_identifier");
        md.setAction("Get");
        String messageId = generateMessageIdentifier();
        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "38111951645", "DigitalServiceProvider" ,md);
        return zalrotroFASKey.dorequest_lodge_apache("https://subscription.example/soap", doc, null, null, -1, -1);
    }

    /**
     * Returns the field when it is already set; otherwise it asks the service on each call.
     * Returns null when there is no response or no data.txt attachment.
     */
    public String getSignedSoftwareSubscriptionIdentifier() throws Exception {
        if(signedSoftwareSubscriptionIdentifier != null) {
            return signedSoftwareSubscriptionIdentifier;
        }

        ZalrotroSBRResponse resp = sendSoftwareSubscriptionGetDocument();
        if(resp == null) {
            return null;
        }

        resp.parseResponse();

        InputStream is = resp.getInputStreamByHref("data.txt");
        if(is == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] readbytes = new byte[1024];
        int readlen = 0;
        // read returns -1 at the end of the stream, which ends the loop. The whole content is held
        // in memory.
        while((readlen=is.read(readbytes)) > 0) {
            os.write(readbytes,0,readlen);
        }

        String result = new String(os.toByteArray());
        return result;
    }

    /**
     * The time is taken when the identifier is recorded, not when the data was produced.
     */
    protected void setLastUpdateIdentifier(LastUpdateIdentifier lastUpdateIdentifier) {
        this.lastUpdateIdentifier = lastUpdateIdentifier;
        lastUpdateIdentifierTime = LocalDateTime.now();
    }

    /**
     * A null XBRL or a missing identifier leaves the previous identifier and time as they were, so
     * the window is not extended.
     */
    protected void setLastUpdateIdentifier(ZalrotroTrnXBRL zalrotroTrnXBRL) {
        if(zalrotroTrnXBRL == null) {
            return;
        }

        LastUpdateIdentifier lui = zalrotroTrnXBRL.getLastUpdateIdentifier();
        if(lui != null) {
            setLastUpdateIdentifier(lui);
        }
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception {
        if(zalrotroFASKey==null) {
            throw new Exception("FAS identity not opened cannot get messages");
        }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get messages");
        }

        // A cache hit needs a cached list and an update identifier recorded less than
        // goodForSeconds ago. That identifier must also be positive and equal to the one stored
        // when the list was fetched or last merged. Any other change to the recorded identifier
        // forces a reload from the server.
        if(zalrotroTrnXBRLBusinessMessageCloud !=null && lastUpdateIdentifier != null && lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                if(lui > 0 && lui == businessMessageUpdateIdentifier) {
                    return zalrotroTrnXBRLBusinessMessageCloud;
                } // if lui
            } // if good for
        } // if cache

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/message");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);

        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted.example/soap", md);
        if(response == null) {
            throw new Exception("Error, unable to get message list, request failed");
        }

        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get message list, cannot read response from server");
            }

            // The cache is replaced only after an OK with data.xml, so an error keeps the previous
            // list.
            zalrotroTrnXBRLBusinessMessageCloud = new ZalrotroTrnXBRL();
            zalrotroTrnXBRLBusinessMessageCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(zalrotroTrnXBRLBusinessMessageCloud);
            // This is the value compared against the recorded identifier on the next call.
            businessMessageUpdateIdentifier = zalrotroTrnXBRLBusinessMessageCloud.getBusinessMasterFileUpdateIdentifier();

            return zalrotroTrnXBRLBusinessMessageCloud;
        } else if (resultCode != null && !resultCode.isEmpty()) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }

            throw new Exception("Error, get failed with result code: " + resultCode);
        } else if (resultDescription != null && !resultDescription.isEmpty()) {
            throw new Exception(resultDescription);
        }

        throw new Exception("Error, get failed with no result code");
    }

    @Override
    public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if(zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();
        // A null result means the server accepted the save without echoing it. The cache and the
        // recorded identifier stay as they were.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("businessMessage.xml",savedoc);
        if(result == null) {
            return null;
        }

        // Update the cached message list with the saved messages when the cache is still current
        Business b = result.getBusiness();
        if(b==null) {
            throw new Exception("Error, unable to save message - business");
        }

        // The merge only runs when the cache was built at the identifier the server reports as
        // previous for this save, so no other change came in between. Otherwise the cache is left
        // alone, the recorded identifier moves ahead of the stored one, and the next get reloads.
        if(zalrotroTrnXBRLBusinessMessageCloud != null && businessMessageUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier()) {
            for(int i=0;i < b.getBusinessMessageCount(); i++) {
                BusinessMessage saveMessage = b.getBusinessMessage(i);
                if(saveMessage != null) {
                    String messageIdentifier = saveMessage.getBusinessMessageIdentifier();
                    if(messageIdentifier != null && !messageIdentifier.isEmpty()) {
                        Business cacheB = zalrotroTrnXBRLBusinessMessageCloud.getBusiness();
                        if(cacheB != null) {
                            BusinessMessage cacheMessage = cacheB.getBusinessMessage(messageIdentifier);
                            if(cacheMessage !=null) {
                                // Deleting first makes an edited message replace the cached one
                                // instead of duplicating it. The replacement is appended, so
                                // message order in the cache can differ from the server's.
                                cacheB.deleteBusinessMessage(messageIdentifier);
                            }

                            BusinessMessage newCacheMessage = cacheB.addBlankBusinessMessage();

                            // Copy the saved message through a fresh document into the new cache entry
                            Document doc = docBuilder.newDocument();
                            saveMessage.appendToElement(doc);

                            newCacheMessage.loadDocumentElementOverwrite(doc,doc.getDocumentElement());
                        }
                    }
                }
            }
            // Moving the stored identifier forward keeps the next get a cache hit. For example, a
            // list fetched at 7 and a save that reports 7 as previous and 8 as new leave both the
            // recorded and stored identifiers at 8.
            businessMessageUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
        }

        // Recorded again after the merge, which restarts the cache window.
        setLastUpdateIdentifier(result);

        return result;
    }

    /**
     * Not cached; every call goes to the server.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception {
        if(zalrotroFASKey==null) {
            throw new Exception("FAS identity not opened cannot get user access");
        }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get user access");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/user_access");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);

        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted.example/soap", md);
        if(response == null) {
            throw new Exception("Error, unable to get user access, request failed");
        }

        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get user access, cannot read response from server");
            }

            ZalrotroTrnXBRL gtx = new ZalrotroTrnXBRL();
            gtx.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            return gtx;
        } else if (resultCode != null && !resultCode.isEmpty()) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }

            throw new Exception("Error, save failed with result code: " + resultCode);
        } else if (resultDescription != null && !resultDescription.isEmpty()) {
            throw new Exception(resultDescription);
        }

        throw new Exception("Error, save failed with no result code");
    }

    @Override
    public Document getZalrotroTrnXBRLCertificateDocument() throws Exception {
        ZalrotroTrnXBRL gx = getZalrotroTrnXBRLCertificate();
        return gx == null ? null : gx.buildDocument();
    }

    @Override
    public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {

    }

    @Override
    public X509Certificate getSavedX509Certificate(String certString) throws Exception {
        return ZalrotroFile.readX509Certificate(certString);
    }

    /**
     * Each certificate is sent as a copy with both access level and scope set to delete. An empty
     * list throws before anything is sent.
     */
    @Override
    public void deleteZalrotroCertificates(List<ZalrotroCertificate> certs) throws Exception {
        ZalrotroCertificateList gcl = new ZalrotroCertificateList();
        if(gcl == null) {
            throw new Exception("Error, unable to create certificate list");
        }

        boolean hasone = false;
        for(ZalrotroCertificate deletegc : certs) {
            ZalrotroCertificate gc = gcl.addZalrotroCertificate();
            gc.setAccessLevel("delete");
            gc.setAccessScope("delete");
            gc.setKey(deletegc.getKey());
            gc.setPemEncodedPublicCertificate(deletegc.getPemEncodedPublicCertificate());
            gc.setPublicCertificate(deletegc.getPublicCertificate());
            gc.setPublicKeyIdentifier(deletegc.getPublicKeyIdentifier());
            hasone = true;
        }

        if(!hasone) {
            throw new Exception("Error, no certificate selected to delete access");
        }

        Document savedoc = gcl.buildDocument();
        saveFileEncryptGetXBRL("zalrotroCertificate.xml",savedoc);
    }

    @Override
    public void addPublicKeyPem(String publicKeyPemStr, String publicKeyIdentifier) throws Exception {
        if(publicKeyPemStr == null || publicKeyPemStr.isEmpty()) {
            throw new Exception("Cannot add blank certificate");
        }

        ZalrotroCertificate gc = new ZalrotroCertificate();

        gc.setPemEncodedPublicCertificate(publicKeyPemStr);

        String publicKeyDer = publicKeyPemStr.replace("-----BEGIN CERTIFICATE-----\n", "");
        publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
        publicKeyDer = publicKeyDer.replaceAll("\n","");
        publicKeyDer = publicKeyDer.replaceAll("\r","");
        publicKeyDer = publicKeyDer.trim();

        gc.setPublicCertificate(publicKeyDer);

        gc.setAccessLevel("write");
        gc.setAccessScope("admin");

        if(publicKeyIdentifier != null && !publicKeyIdentifier.isEmpty()) {
            gc.setPublicKeyIdentifier(publicKeyIdentifier);
        }


        Document savedoc = gc.buildDocument();
        saveFileEncryptGetXBRL("zalrotroCertificate.xml",savedoc);
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception {
        // Same cache rule as for messages, checked against the master file identifier.
        if(zalrotroTrnXBRLBusinessMasterFileCloud !=null && lastUpdateIdentifier != null && lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                if(lui > 0 && lui == businessMasterFileUpdateIdentifier) {
                    return zalrotroTrnXBRLBusinessMasterFileCloud;
                } // if lui
            } // if good for
        } // if cache

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/business_master_file");
        md.setAction("Get");
        // Allowed to be absent here, in which case the request is sent without a business
        // identifier.
        if(businessIdentifier != null && !businessIdentifier.isEmpty()) {
            md.setPropBusinessIdentifier(businessIdentifier);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted.example/soap", md);
        if(response == null) {
            throw new Exception("Error, unable to get business master file, request failed");
        }

        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get business, cannot read response from server");
            }

            ZalrotroTrnXBRL bmf = new ZalrotroTrnXBRL();
            bmf.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            setLastUpdateIdentifier(bmf);

            // The cache is replaced only after an OK with data.xml.
            zalrotroTrnXBRLBusinessMasterFileCloud = bmf;
            businessMasterFileUpdateIdentifier = bmf.getBusinessMasterFileUpdateIdentifier();

            return bmf;
        } else if (resultCode != null && !resultCode.isEmpty()) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }

            throw new Exception("Error, load failed with result code: " + resultCode);
        } else if (resultDescription != null && !resultDescription.isEmpty()) {
            throw new Exception(resultDescription);
        }

        throw new Exception("Error, load failed with no result code");
    }

    @Override
    public void invalidateBusinessMasterFileXBRLCache() throws Exception {
        // -1 can never equal a positive identifier, so the next load always goes to the server.
        zalrotroTrnXBRLBusinessMasterFileCloud = null;
        businessMasterFileUpdateIdentifier = -1;
    }

    @Override
    public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceReference, String licenseFeeLevel) throws Exception {
        throw new Exception("Set business invoice reference not implemented for hosted businesses");
    }

    @Override
    public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if(zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        Business b = zalrotroTrnXBRL.getBusiness();
        if(b == null) {
            throw new Exception("Error, cannot save business, no business found");
        }

        BusinessMasterFile businessMasterFile = b.getBusinessMasterFile();
        if(businessMasterFile == null) {
            throw new Exception("Error, cannot save business, no business master file data");
        }

        Document savedoc = businessMasterFile.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("businessMasterFile.xml",savedoc);
        if(result == null) {
            return null;
        }

        // Recorded again here, which restarts the cache window.
        setLastUpdateIdentifier(result);

        BusinessMasterFile resultBmf = result.getBusinessMasterFile();
        if(resultBmf == null) {
            throw new Exception("Error, unable to save business master file no data returned");
        }

        // With a known identifier, the server must return the same one. When none is set, the
        // saved master file's identifier becomes the selected business.
        if(businessIdentifier != null && !businessIdentifier.isEmpty()) {
            if (!businessIdentifier.equals(resultBmf.getBusinessIdentifier())) {
                throw new Exception("Error, business identifier mismatch please close and reopen the business");
            }
        } else {
            setSelectedBusinessIdentifier(resultBmf.getBusinessIdentifier());
        }

        return result;
    }

    @Override
    public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Error, save document layout not implemented for hosted business");
    }
	
	@Override
	public InputStream getBusinessInvoice(String licenseIdentifier) throws Exception {
		// The key, profile and business identifier are all required before a request can be built.
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot download pdf, profile certificate is not set");
		}
		if (profile == null) {
			throw new Exception("Cannot download pdf, profile is not set");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Cannot download pdf, business identifier is not set");
		}
		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.ledger.example/soap/license_invoice");
		det.setAction("Get");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropLicenseIdentifier(licenseIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", det);
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response.getInputStreamByHref("license_invoice");
		}
		// Any result other than "OK" throws: code and description together, then code alone, then
		// description alone, then a generic message when both are empty.
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");

	}
	
	@Override
	public Document getTransactionDocument(String transactionNumber) throws Exception {
		if (transactionNumber == null || transactionNumber.isEmpty()) {
			throw new Exception("Error, transaction number is required");
		}
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transaction");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transaction");
		}
		
		String key = transactionNumber;
		CachedData cachedData = cache_transaction.get(key);
		// a cached entry is used only while the last update identifier is fresh and still matches it
		if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			// The window is strict: with goodForSeconds at 60 and the identifier recorded at
			// 10:00:00, a lookup at 10:00:59 can use the cache but one at 10:01:00 cannot.
			if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int updateId = cachedData.getUpdateIdentifier();
				if (updateId > 0) {
					int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
					if (lui > 0 && lui == updateId) {
                    	ZalrotroTrnXBRL trnx = cachedData.getZalrotroTrnXBRL();
                    	if (trnx != null) {
                    		Business b = trnx.getBusiness();
                    		if (b != null) {
	                    		// The entry may hold a whole batch or counterparty year registered
	                    		// under this number, so the transaction is looked up inside it and
	                    		// only that one is returned, in a gx:zalrotro document like the server's.
	                    		Transaction t = b.getTransactionByTransactionNumber(transactionNumber);
	                    		ZalrotroTrnXBRL one = new ZalrotroTrnXBRL();
	                    		one.addTransaction(t);
	                    		return one.buildDocument();
                    		}
                    	}
					}
				}
			}
			// Reached whenever the entry is expired, mismatched or unusable, so a stale entry is
			// dropped and the fetch below replaces it.
			cache_transaction.remove(key);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropTransactionNumber(transactionNumber);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transaction, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) { 
			Document datadoc = response.getDocumentByHref("data.xml");
			if (datadoc == null) {
				throw new Exception("Error, unable to get transaction, cannot read response from server");
			} 
			ZalrotroTrnXBRL trn = new ZalrotroTrnXBRL();
			trn.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// Done on every successful fetch, even when the response is not cached below.
			setLastUpdateIdentifier(trn);
			CachedData cd = new CachedData(null, null, trn, transactionNumber, null, null, null, null, null);
			int ui = trn.getTransactionUpdateIdentifier();
			// Responses without a positive update identifier are never cached, because the
			// freshness check treats zero or less as unusable.
			if (ui > 0) {
				cd.setUpdateIdentifier(ui);
				cache_transaction.put(key, cd);
			}
			Business b = trn.getBusiness();
			// The entry may already be cached at this point, yet the caller gets null when the
			// data holds no business.
			if (b == null) {
				return null;
			}
			return datadoc;
		} 
		// Same error order as for the invoice: code with description, code, description, then a
		// generic message.
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}

	/**
	 * The transaction as the cache holds it, null when it is not cached; the server is not asked.
	 */
	@Override
	public ZalrotroTrnXBRL getTransactionLoadedCacheOnly(String transactionNumber) throws Exception {
		CachedData cachedData = transactionNumber == null ? null : cache_transaction.get(transactionNumber);
		ZalrotroTrnXBRL trnx = cachedData == null ? null : cachedData.getZalrotroTrnXBRL();
		Business b = trnx == null ? null : trnx.getBusiness();
		Transaction t = b == null ? null : b.getTransactionByTransactionNumber(transactionNumber);
		if (t == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.addTransaction(t);
		return gx;
	}

	@Override
	public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot save transaction");
		}
		ZalrotroTrnXBRL result = saveTransaction(zalrotroTrnXBRL, zalrotroFASKey.newMessageDetails());
		if (result == null) {
			return null;
		}
		Business b = result.getBusiness();
		// A save the server accepted still fails here if the returned data holds no business or no
		// transactions, while a null result is passed back without error.
		if (b == null || b.getTransactionCount() < 1) {
			throw new Exception("Error, unable to save transaction - business");
		}
		for (int i = 0; i < b.getTransactionCount(); i++) {
			Transaction t = b.getTransaction(i);
			if (t != null) {
				String tn = t.getTransactionNumber();
				if (tn != null && !tn.isEmpty()) {
					// Every transaction number in the result maps to the same result object with
					// the result's update identifier; nothing is cached when that identifier is
					// not positive.
					CachedData cd = new CachedData(null, null, result, tn, null, null, null, null, null);
					int ui = result.getTransactionUpdateIdentifier();
					if (ui > 0) {
						cd.setUpdateIdentifier(ui);
						cache_transaction.put(tn, cd);
					}
				}
			}
		}
		return result;
	}

	protected ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL zalrotroTrnXBRL, MessageDetails md) throws Exception {
		if (zalrotroTrnXBRL == null) {
			throw new Exception("Error, nothing to save");
		}
		Business b = zalrotroTrnXBRL.getBusiness();
		if (b == null) {
			throw new Exception("Error, cannot save transaction no transaction found");
		}
		// Rejects a business with no transactions before anything is sent.
		if (b.getTransactionCount() <= 0) {
			throw new Exception("Error, cannot save transaction, no transaction data found to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("transactions.xml", savedoc, md);
		return result;
	}


	@Override
	public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot save transaction");
		}
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		// This path does not refresh cache_transaction, so cached entries for these transactions
		// stay until the update identifier moves on or the freshness window ends.
		md.setPropProcessingOption("TRANSACTIONLINE");
		ZalrotroTrnXBRL result = saveTransaction(zalrotroTrnXBRL, md);
		return result;
	}

	@Override
	public void deleteSelectedTransactions(Set<String> selectedTransactionNumbers) throws Exception {
        // Always throws; this class supports no permanent deletion.
        throw new Exception("Error, permanently deleting transactions in cloud version is not implemented");
	}
	

	protected ZalrotroTrnXBRL getFullYearTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transactions");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transactions");
		}
		if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
			throw new Exception("Error, counterparty is required");
		}
		if (transactionDate == null) {
			throw new Exception("Error, transaction date is required");
		}
    	LocalDate  minDate = financialYearStartDate(transactionDate);
    	LocalDate  maxDate = financialYearEndDate(transactionDate);

    	// Keyed by the year of the financial year end, so every date in one financial year shares
    	// an entry: counterparty C1 with a year end in year Y gives "cytd_C1_Y".
    	String key = "cytd_" + counterpartyIdentifier + "_" + maxDate.getYear();
    	CachedData cachedData = cache_transaction_counterparty_ytd.get(key);
    	// a cached entry is used only while the last update identifier is fresh and still matches it
    	if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
    		LocalDateTime now = LocalDateTime.now();
    		if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
    			int updateId = cachedData.getUpdateIdentifier();
    			if (updateId > 0) {
    				int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
		    		if (lui > 0 && lui == updateId) {
		    			return cachedData.getZalrotroTrnXBRL();
		    		}
    			}
    		}
    		cache_transaction_counterparty_ytd.remove(key);
    	}

    	
		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropCounterpartyIdentifier(counterpartyIdentifier);
		md.setPropMinTransactionDate(minDate);
		md.setPropMaxTransactionDate(maxDate);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transactions list, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
	 		if (datadoc == null) {
	 			throw new Exception("Error, unable to get counterparty transactions, cannot read response from server");
	 		} 
	 		ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
	 		trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(trns);
			int ui = trns.getTransactionUpdateIdentifier();
			if (ui > 0) {
				// The same entry is registered under each returned transaction number, so
				// getTransactionDocument can answer those numbers from this fetch without another
				// request.
				CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, counterpartyIdentifier, null, null);
				cd.setUpdateIdentifier(ui);
				cache_transaction_counterparty_ytd.put(key, cd);
				Business b = trns.getBusiness();
				if (b != null) {
					for (int i = 0; i < b.getTransactionCount(); i++) {
						Transaction t = b.getTransaction(i);
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
			}
	 		return trns;
		} 

		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	}


	@Override
	public Document getYTDTransactionsByCounterpartyDocument(String counterpartyIdentifier, LocalDate transactionDate)
			throws Exception {
		ZalrotroTrnXBRL fullYearXBRL = getFullYearTransactionsByCounterparty(counterpartyIdentifier, transactionDate);
		if (fullYearXBRL == null) {
			return null;
		}
    	Business b = fullYearXBRL.getBusiness();
		if (b == null) {
			return null;
		}
    	LocalDate  minDate = financialYearStartDate(transactionDate);
		// The full financial year is fetched and cached, and the year-to-date slice from the year
		// start to transactionDate is cut locally, so different dates in one year reuse one fetch.
		Set<Transaction> ts = b.getCounterpartyTransactions(counterpartyIdentifier, minDate, transactionDate);
		Document document = docBuilder.newDocument();
   		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// The explicit xmlns declaration puts the gx prefix on the root so it is written out when
		// the document is serialized.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
   		document.appendChild(xbrlEl);
   		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
   		xbrlEl.appendChild(businessEl);
		for (Transaction t : ts) {
			String status = t.getTransactionStatus();
			// Only transactions with status "posted" are copied; with none, the result is a
			// document with an empty business element rather than null.
			if (status != null && status.equals("posted")) {
				t.appendToElement(document, businessEl);
			}
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyIdentifier, LocalDate transactionDate)
			throws Exception {
		// Goes through the filtered document so the returned data holds only the posted
		// year-to-date transactions, not the cached full year.
		Document doc = getYTDTransactionsByCounterpartyDocument(counterpartyIdentifier, transactionDate);
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}
	

	/**
	 * Returns whatever the server holds for the batch, cached or fetched; the posted filter is
	 * applied by getTransactionsByBatchDocument.
	 */
	protected ZalrotroTrnXBRL getTransactionsByBatchCheckCache(String batchIdentifier) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get transactions");
		}
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get transactions");
		}
		if (batchIdentifier == null || batchIdentifier.isEmpty()) {
			throw new Exception("Error, counterparty is required");
		}

    	String key = batchIdentifier;
    	CachedData cachedData = cache_transaction_batch.get(key);
    	// a cached entry is used only while the last update identifier is fresh and still matches it
    	if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
    		LocalDateTime now = LocalDateTime.now();
    		if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
    			int updateId = cachedData.getUpdateIdentifier();
    			if (updateId > 0) {
    				int lui = lastUpdateIdentifier.getTransactionUpdateIdentifier();
		    		if (lui > 0 && lui == updateId) {
		    			return cachedData.getZalrotroTrnXBRL();
		    		}
    			}
    		}
    		cache_transaction_batch.remove(key);
    	}

		MessageDetails md = zalrotroFASKey.newMessageDetails();

		md.setService("http://www.ledger.example/soap/transaction");  
		md.setAction("Get");
		
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBatchIdentifier(batchIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to get transactions list, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if (resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
	 		if (datadoc == null) {
	 			throw new Exception("Error, unable to get batch transactions, cannot read response from server");
	 		} 
	 		ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
	 		trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
	 		setLastUpdateIdentifier(trns);
			int updateId = trns.getTransactionUpdateIdentifier();
	 		if (updateId > 0) {
		        CachedData cd = new CachedData(null, null, trns, null, null, null, null, null, null);
		        cd.setUpdateIdentifier(updateId);
		        cd.setBatchIdentifier(batchIdentifier);
		        cache_transaction_batch.put(key, cd);
				Business b = trns.getBusiness();
				if (b != null) {
					for (int i = 0; i < b.getTransactionCount(); i++) {
						Transaction t = b.getTransaction(i);
						// Same sharing as for counterparty data: single-transaction lookups can be
						// served from this batch entry.
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
	       	}
	 		return trns;
		} 
		
		if (resultCode != null && !resultCode.isEmpty()) {
			if (resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		}
		if (resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		}
		throw new Exception("Error, save failed with no result code");
	
	}


	@Override
	public Document getTransactionsByBatchDocument(String batchIdentifier) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionsByBatchCheckCache(batchIdentifier);
		if (xbrl == null) {
			return null;
		}
    	Business b = xbrl.getBusiness();
		if (b == null) {
			return null;
		}
    	List<Transaction> ts = b.getTransactionArrayListByBatch(batchIdentifier);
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
			// Same "posted" filter as for counterparty data; an empty list gives an empty business
			// element, and only a null list gives null.
			if (status != null && status.equals("posted")) {
				t.appendToElement(document, businessEl);
			}
		}
		return document;
	}


	@Override
	public ZalrotroTrnXBRL getTransactionsByBatch(String batchIdentifier) throws Exception {
		Document doc = getTransactionsByBatchDocument(batchIdentifier);
		if (doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}
	
	@Override
	public List<Transaction> getTransactionsByBatchConst(String batchIdentifier) throws Exception {
		ZalrotroTrnXBRL gx = getTransactionsByBatch(batchIdentifier);
		return gx == null ? null : gx.getTransactionArrayList();
	}

	/**
	 * get transactions by type from the hosted server using cached data if available
	 * @param fromDate from date
	 * @param toDate to date
	 * @param transactionTypeSet the set of transaction type identifiers or null for any transaction type
	 * @param counterpartyIdentifierSet the set of counterparty identifiers or null for all counterparty identifiers
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs
	 */
	protected ZalrotroTrnXBRL getTransactionsByTypeCache(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet,
			Set<String> counterpartyIdentifierSet) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get transactions");
		if(toDate==null) throw new Exception("Error, to date is required");
		if(fromDate==null) throw new Exception("Error, from date is required");
		if(fromDate.isAfter(toDate)) throw new Exception("Error, start date is after end date");
		LocalDate plusOne = fromDate.plusYears(1);
		// Checked on the caller's dates before widening, so the span must be strictly under one
		// year: 2024-01-15 to 2025-01-15 is rejected. After widening the request can still cover
		// 13 whole months, e.g. 2024-01-15 to 2025-01-14 becomes 2024-01-01 to 2025-01-31.
		if(!plusOne.isAfter(toDate)) throw new Exception("Error, max one year of transactions");
		// widen to whole months
		fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		// Last day of toDate's month, leap years included: 2024-02-10 becomes 2024-02-29.
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		// Set iteration order decides the joined text, so equal sets iterated in a different order
		// give different keys and only cause a cache miss. A null set and an empty set both give
		// an empty part and share a key.
		String transactionType = "";
		String prefix = "";
		if(transactionTypeSet!=null) {
			for(String tt:transactionTypeSet) {
				transactionType = transactionType + prefix + tt;
				prefix = ",";
			}
		}
		String counterpartyIdentifier = "";
		prefix = "";
		if(counterpartyIdentifierSet!=null) {
			for(String ci:counterpartyIdentifierSet) {
				counterpartyIdentifier = counterpartyIdentifier + prefix + ci;
				prefix = ",";
			}
		}
		// The key is from_to_types_counterparties, e.g. 2024-01-01_2024-03-31_sale,purchase_.
		// Division filters are not part of it because they are applied afterwards on the cached
		// result.
		String key = fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" + transactionType + "_" + counterpartyIdentifier;
		CachedData cachedData = cache_transaction_type_counterparty.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				// Zero or negative identifiers never match, so a host that reports no update
				// identifier disables the cache.
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounting.example/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		md.setPropMinTransactionDate(fromDate);
		// Only a non-null set sends a type filter. An empty set sends an empty type list, while an
		// empty counterparty set sends nothing.
		if(transactionTypeSet!=null) md.setPropTransactionType(transactionType);
		if(counterpartyIdentifierSet!=null && !counterpartyIdentifierSet.isEmpty()) md.setPropCounterpartyIdentifier(counterpartyIdentifier);
		// Only posted transactions are requested; the document builders below filter on posted
		// again.
		md.setPropTransactionStatus("posted");
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get transactions list, request failed");
		response.parseResponse();
			
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Anything other than OK is turned into an exception, using the code and description when
		// present.
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get batch transactions, cannot read response from server");
			ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
			trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(trns);
			// update local cache
			// get updateIdentifier
			int updateid = trns.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,trns,null,null,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				cache_transaction_type_counterparty.put(key, cd);

				// update local cache
				Business b = trns.getBusiness();
				if(b!=null) {
					for(int i=0;i<b.getTransactionCount();i++) {
						Transaction t = b.getTransaction(i);
						// Each transaction number points at the whole batch entry, not at a
						// single-transaction entry.
						cache_transaction.put(t.getTransactionNumber(), cd);
					}
				}
				
			}
			return trns;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get transactions by type as a document
	 * @param fromDate the from date
	 * @param toDate to date
	 * @param transactionTypeSet transaction types to request or null for all
	 * @param counterpartyIdentifierSet counterparty identifier set by internal UUID
	 * @param divisionIdentifierSet division identifier set by internal UUID
	 * @param noDivision transaction must have no divisions assigned
	 * @param hasDivision transaction must have one or more divisions assigned
	 * @return document of the posted transactions matching the criteria, or null if none
	 * @throws Exception on errors
	 */
	@Override
	public Document getTransactionsByTypeDocument(LocalDate fromDate, LocalDate toDate, 
			Set<String> transactionTypeSet, Set<String> counterpartyIdentifierSet, 
			Set<String> divisionIdentifierSet, boolean noDivision, boolean hasDivision) throws Exception {
		// The cached result covers whole months, so it can hold transactions outside the caller's
		// dates. This method still holds the caller's original dates, which line 189 uses to
		// filter by date, type, counterparty and division.
		ZalrotroTrnXBRL gx = getTransactionsByTypeCache(fromDate, toDate, transactionTypeSet, counterpartyIdentifierSet);
		if(gx==null) return null;
		Business b = gx.getBusiness();
		if(b==null) return null;
		ArrayList<Transaction> ts = b.getTransactionArrayList(fromDate, toDate, transactionTypeSet, counterpartyIdentifierSet, 
				divisionIdentifierSet, noDivision, hasDivision);
		if(ts==null) return null;
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// Declares the gx prefix explicitly so the prefix binding is present when the document is
		// serialised.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}

	/**
	 * get transactions by type for hosted connections
	 * @param fromDate from date
	 * @param toDate to date
	 * @param transactionTypeSet the set of transaction type identifiers or null for any transaction type
	 * @param counterpartyIdentifierSet the set of counterparty identifiers or null for all counterparty identifiers
	 * @param divisionIdentifierSet the set of division identifiers or null for all divisions
	 * @param noDivision no overlap with divisions
	 * @param hasDivision has overlap with one or more divisions
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs
	 */
	@Override
	public ZalrotroTrnXBRL getTransactionsByType(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet,
			Set<String> counterpartyIdentifierSet, Set<String> divisionIdentifierSet, boolean noDivision,
			boolean hasDivision) throws Exception {
		// Going through a new Document means the result is a new ZalrotroTrnXBRL, not the instance
		// held in the cache.
		Document d = getTransactionsByTypeDocument(fromDate, toDate, transactionTypeSet, 
				counterpartyIdentifierSet, divisionIdentifierSet, 
				noDivision, hasDivision);
		if(d==null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		return gx;	
	}

	@Override
	public List<Transaction> getTransactionsByTypeConst(LocalDate fromDate, LocalDate toDate, Set<String> transactionTypeSet,
			Set<String> counterpartyIdentifierSet, Set<String> divisionIdentifierSet, boolean noDivision,
			boolean hasDivision) throws Exception {
		ZalrotroTrnXBRL gx = getTransactionsByType(fromDate, toDate, transactionTypeSet, counterpartyIdentifierSet,
				divisionIdentifierSet, noDivision, hasDivision);
		return gx == null ? null : gx.getTransactionArrayList();
	}

	/**
	 * get a list of all of the transactions for a system account, entire list cached
	 * @param accountIdentifier the account's internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate the from date, optional
	 * @param toDate to date, optional
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @return the hosted connection XBRL result
	 * @throws Exception on invalid inputs and errors
	 */
	public ZalrotroTrnXBRL getTransactionLineListByAccountCache(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get account transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get account transactions");
		if(accountIdentifier==null || accountIdentifier.isEmpty()) throw new Exception("Error, cannot get account transactions as account identifier is not set");
		// With no to date, defaults to the last day of the current month: today 2024-05-17 gives
		// 2024-05-31.
		if(toDate==null) {
			toDate = LocalDate.now();
			toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
			toDate = toDate.plusMonths(1);	
			toDate = toDate.withDayOfMonth(1);
			toDate = toDate.minusDays(1);			
		}
		// With no from date there is no lower bound; the key and the request both leave it out.
		if(fromDate!=null) fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		// Always widened to the end of its month, including a caller-supplied to date.
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		
		// get account transaction list from cache?
		String key = accountIdentifier + "_";
		if(fromDate!=null) key = key + fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		CachedData cachedData = zalrotroTrnXBRLAccountTransactionsDetail.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounting.example/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		if(fromDate!=null) md.setPropMinTransactionDate(fromDate);
		md.setPropAccountIdentifier(accountIdentifier);
		md.setPropTransactionStatus("posted");
		// load data
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get account transactions, request failed");
		// parsed request
		response.parseResponse();
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get account transactions, cannot read response from server");
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(result);
			// update local cache
			// get updateIdentifier
			int updateid = result.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,result,null,accountIdentifier,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLAccountTransactionsDetail.put(key, cd);
			}
			return result;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get a list of all of the transactions for a system account as a document
	 * @param accountIdentifier the account's internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate the from date, optional
	 * @param toDate to date, optional
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @return the document, or null if not found
	 * @throws Exception on errors
	 */
	protected Document getTransactionLineListByAccountCacheDocument(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, 
			String counterpartyIdentifier, String provisionIdentifier) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionLineListByAccountCache(accountIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier);
		if(xbrl==null) return null;
		Business b = xbrl.getBusiness();
		if(b==null) return null;
		// No filtering here beyond posted status; the caller's line filters are applied later.
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}
	
	/**
	 * get account transaction line list
	 * @param accountIdentifier system account internal UUID
	 * @param filterText optional case insensitive text to filter for in narration and extended references
	 * @param fromDate from date
	 * @param toDate to date
	 * @param counterpartyIdentifier optional counterparty UUID
	 * @param provisionIdentifier optional provision UUID
	 * @param divisionIdentifier optional division UUID
	 * @param jobIdentifier optional job UUID
	 * @return the transaction line list
	 * @throws Exception on errors
	 */
	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
		// A null document or business gives null, not an empty list.
		Document d = getTransactionLineListByAccountCacheDocument(accountIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier);
		if(d==null) return null;
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(d, d.getDocumentElement());
		Business b = gx.getBusiness();
		if(b==null) return null;
		// create lookup sets for the line filters
		Set<String> cis = null;
		// Unlike the other filters, an empty counterparty string still builds a one-element set.
		if(counterpartyIdentifier!=null) {
			cis = new HashSet<String>();
			cis.add(counterpartyIdentifier);
		} 
		Set<String> pis = null;
		if(provisionIdentifier!=null && !provisionIdentifier.isEmpty()) {
			pis = new HashSet<String>();
			pis.add(provisionIdentifier);
		} 
		Set<String> dis = null;
		if(divisionIdentifier!=null && !divisionIdentifier.isEmpty()) {
			dis = new HashSet<String>();
			dis.add(divisionIdentifier);
		} 
		Set<String> jis = null;
		if(jobIdentifier!=null && !jobIdentifier.isEmpty()) {
			jis = new HashSet<String>();
			jis.add(jobIdentifier);
		} 
		// Uses the caller's original dates, which may be null, not the month-widened ones used for
		// the cached request.
		return b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, 
				fromDate, toDate, 
				cis, pis, dis, jis);
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountConst(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate,
			String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
		return getTransactionLineListByAccount(accountIdentifier, filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
	}

	/**
	 * get a list of all of the transaction lines for a list of provisions, entire list cached
	 * @param provisionIdentifiers the provision identifier list
	 * @param fromDate the from date
	 * @param toDate the to date
	 * @return the provision transactions
	 * @throws Exception on invalid input and errors
	 */
	protected ZalrotroTrnXBRL getTransactionLineListByProvisionCache(Set<String> provisionIdentifiers, LocalDate fromDate, LocalDate toDate) throws Exception {
		if(zalrotroFASKey==null) throw new Exception("FAS identity not opened cannot get account transactions");
		if(businessIdentifier==null || businessIdentifier.isEmpty()) throw new Exception("Business identifier not set, cannot get provision reconciliation");
		if(provisionIdentifiers==null || provisionIdentifiers.size()==0) throw new Exception("Error, cannot get provision reconciliation as provision identifier set is zero");
		// With no to date, defaults to the last day of the current month.
		if(toDate==null) {
			toDate = LocalDate.now();
			toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
			toDate = toDate.plusMonths(1);	
			toDate = toDate.withDayOfMonth(1);
			toDate = toDate.minusDays(1);			
		}
		if(fromDate==null) fromDate = toDate.plusDays(1);
		if(fromDate!=null) fromDate = LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1);
		toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1).plusMonths(1).minusDays(1);
		// get provisions separated by a comma
		String piCsv = String.join(",", provisionIdentifiers);
		String key = piCsv + "_";
		if(fromDate!=null) key = key + fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);
		// validate cache
		if(cachedData!=null &&
				lastUpdateIdentifier!=null && 
				lastUpdateIdentifierTime!=null) {
			// within time scope
			
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				
				if(lastTransactionUpdateIdentifier>0 &&
						lastTransactionUpdateIdentifier==cacheupdateid) {
					return cachedData.getZalrotroTrnXBRL();
				}
			}
		}
		// read fresh from host
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		// This request sets no posted status; the document builder keeps only posted transactions.
		md.setService("http://www.accounting.example/soap/provision_reconciliation");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(toDate);
		if(fromDate!=null) md.setPropMinTransactionDate(fromDate);
		md.setPropProvisionIdentifierCsv(piCsv);
		// load data
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
		if(response==null) throw new Exception("Error, unable to get provision reconciliation, request failed");
		// parsed request
		response.parseResponse();
		// get request result
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc==null) throw new Exception("Error, unable to read response from server");
		// read result header
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
	
		// get success?
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			Document datadoc = response.getDocumentByHref("data.xml");
			if(datadoc==null) throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// last known next update identifier
			setLastUpdateIdentifier(result);
			// update local cache
			// get updateIdentifier
			int updateid = result.getTransactionUpdateIdentifier();
			// Results without a positive update identifier are returned but never cached.
			if(updateid>0) {
				CachedData cd = new CachedData(fromDate,toDate,result,null,null,null,null,null,null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLProvisionReconciliation.put(key, cd);
			}
			return result;
		} else if(resultCode!=null && !resultCode.isEmpty()) {
			if(resultDescription!=null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription!=null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	/**
	 * get a list of all of the transaction lines for a list of provisions as a document
	 * @param provisionIdentifiers the provision identifier list
	 * @param fromDate the from date
	 * @param toDate the to date
	 * @return the provision transactions
	 * @throws Exception on invalid input and errors
	 */
	protected Document getTransactionLineListByProvisionCacheDocument(Set<String> provisionIdentifiers, LocalDate fromDate, LocalDate toDate) throws Exception {
		ZalrotroTrnXBRL xbrl = getTransactionLineListByProvisionCache(provisionIdentifiers, fromDate, toDate);
		if(xbrl==null) return null;
		Business b = xbrl.getBusiness();
		if(b==null) return null;
		// Returns every posted transaction in the cached result, with no date filtering beyond the
		// month-widened range already requested.
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		Document doc = docBuilder.newDocument();
		Element xbrlEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		doc.appendChild(xbrlEl);
		Element businessEl = doc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			String status = t.getTransactionStatus();
			// only posted transactions
			if(status!=null && status.equals("posted")) t.appendToElement(doc, businessEl);
		}
		return doc;
	}

    /**
     * Reads lines for one provision out of the cached transaction document, then filters them in
     * memory. Returns null when there is no document or it has no business.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(String provisionIdentifier, String filterText,
            LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        // Stays null for a null or empty provision identifier.
        Set<String> pis = null;
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            pis = new HashSet<>();
            pis.add(provisionIdentifier);
        }

        // get the transaction lines for the given provision from cached data
        Document doc = getTransactionLineListByProvisionCacheDocument(pis, fromDate, toDate);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        // Unlike the other filters, an empty counterparty identifier still makes a one-element
        // set. Only null leaves it unset.
        Set<String> cis = null;
        if (counterpartyIdentifier != null) {
            cis = new HashSet<>();
            cis.add(counterpartyIdentifier);
        }

        Set<String> ais = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            ais = new HashSet<>();
            ais.add(accountIdentifier);
        }

        Set<String> dis = null;
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            dis = new HashSet<>();
            dis.add(divisionIdentifier);
        }

        Set<String> jis = null;
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            jis = new HashSet<>();
            jis.add(jobIdentifier);
        }

        return b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, fromDate, toDate, cis, ais, dis, jis);
    }

    /**
     * Fetches cancelled transactions for a closed date range, using the cache when it is still
     * current. Both dates are required because both form the cache key.
     */
    protected ZalrotroTrnXBRL getCancelledTransactionsCache(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get pay slip transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get pay slip transactions");
        }
        if (toDate == null) {
            throw new Exception("Error, transaction max date is required");
        }
        if (fromDate == null) {
            throw new Exception("Error, transaction min date is required");
        }

        // Key is "can_" followed by the two ISO dates (yyyy-MM-dd, 10 characters each) with no
        // separator. Then comes "_" and the counterparty when it is non-empty. Null and empty
        // counterparty therefore share one key.
        String key = "can_" + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        key += fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            key += "_" + counterpartyIdentifier;
        }

        CachedData cachedData = zalrotroTrnXBRLCancelled.get(key);

        // With no recorded update identifier, any entry is skipped without removal and a fresh
        // fetch replaces it.
        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            // Age is measured from lastUpdateIdentifierTime, not from when this entry was stored.
            // With 60 seconds and a time of 10:00:00, hits are possible until just before
            // 10:01:00. At 10:01:00 isBefore is false and the entry is dropped.
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                // A zero or negative identifier never counts as a match, so such entries are
                // always refetched.
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLCancelled.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);

        if (fromDate != null) {
            md.setPropMinTransactionDate(fromDate);
        }

        if (toDate != null) {
            md.setPropMaxTransactionDate(toDate);
        }

        // Asks the server only for cancelled transactions. The document method below still filters
        // by status.
        md.setPropTransactionStatus("cancelled");

        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, request failed");
        }

        // Must run before getDocumentByHref, which reads the parts it splits out.
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Only the exact code "OK" counts as success. Anything else falls through to the exception
        // block below.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {

            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            // Records the server's current update identifier, which decides later cache hits for
            // every kind of data.
            setLastUpdateIdentifier(result);

            int updateid = result.getTransactionUpdateIdentifier();

            // Entries with identifier 0 or below are not stored, since the hit check could never
            // accept them.
            if (updateid > 0) {
                CachedData cd = new CachedData(fromDate, toDate, result, null, null, null, counterpartyIdentifier, null, null);
                cd.setUpdateIdentifier(updateid);
                zalrotroTrnXBRLCancelled.put(key, cd);
            }

            return result;
        }

        // The message carries the result code and description when present, with fixed text for
        // whichever is missing.
        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Builds a new document holding only transactions whose status is exactly "cancelled", under a
     * gx:zalrotro root with one gx:business child. Returns null when there is no business or the
     * list is null. An empty list gives an empty business element.
     */
    protected Document getCancelledTransactionsDocument(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        ZalrotroTrnXBRL gx = getCancelledTransactionsCache(fromDate, toDate, counterpartyIdentifier);
        if (gx == null) {
            return null;
        }

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        Set<String> cis = null;
        if (counterpartyIdentifier != null) {
            cis = new HashSet<>();
            cis.add(counterpartyIdentifier);
        }

        // The counterparty set is built for any non-null identifier, including an empty one.
        ArrayList<Transaction> ts = b.getCancelledTransactions(fromDate, toDate, cis, null);
        if (ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declares the gx prefix on the root so the prefixed names stay bound when the document is
        // written out.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t : ts) {
            String status = t.getTransactionStatus();
            if (status != null && status.equals("cancelled")) {
                t.appendToElement(document, businessEl);
            }
        }

        return document;
    }

    /**
     * Loads the filtered document into a new ZalrotroTrnXBRL rather than returning the cached object
     * directly.
     */
    @Override
    public ZalrotroTrnXBRL getCancelledTransactions(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {

        Document doc = getCancelledTransactionsDocument(fromDate, toDate, counterpartyIdentifier);
        if (doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public List<Transaction> getCancelledTransactionsConst(LocalDate fromDate, LocalDate toDate,
            String counterpartyIdentifier) throws Exception {
        ZalrotroTrnXBRL gx = getCancelledTransactions(fromDate, toDate, counterpartyIdentifier);
        return gx == null ? null : gx.getTransactionArrayList();
    }

    /**
     * Submits reconcile CSV to the server. Throws on any result other than "OK".
     */
    @Override
    public void reconcile(String reconcileCsv) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot reconcile");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot reconcile");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/reconcile");
        md.setAction("Submit");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropReconcileCsv(reconcileCsv);

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            // Replaces the transaction document cache after a successful submit, so later reads do
            // not use documents the change may have altered.
            cache_transaction = new HashMap<>();
            return;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, reconcile failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, reconcile failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    @Override
    public void split(String splitCsv) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot split");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot split");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/split");
        md.setAction("Submit");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSplitCsv(splitCsv);

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            // Same reason as in reconcile: a successful split may alter cached transaction
            // documents.
            cache_transaction = new HashMap<>();
            return;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, split failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, split failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Receivable worksheet up to maxDate. minDate is optional and is left out of both the key and
     * the request when null.
     */
    @Override
    public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get accounts receivable transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get accounts receivable transactions");
        }

        if (maxDate == null) {
            throw new Exception("Error, transaction max date is required");
        }

        // Key is "ar_" followed by the ISO maxDate, and the ISO minDate when given.
        String key = "ar_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (minDate != null) {
            key += minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        CachedData cachedData = zalrotroTrnXBRLAccountsReceivable.get(key);

        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLAccountsReceivable.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/receivable_worksheet");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        if (minDate != null) {
            md.setPropMinTransactionDate(minDate);
        }
        if (maxDate != null) {
            md.setPropMaxTransactionDate(maxDate);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get accounts receivable transactions list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, unable to get accounts receivable transactions, cannot read response from server");
            }

            ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
            trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(trns);

            int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
            // Same rule as for cancelled transactions: only a positive identifier is cached.
            if (ctUpdateIdentifier > 0) {
                CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
                cd.setUpdateIdentifier(ctUpdateIdentifier);
                zalrotroTrnXBRLAccountsReceivable.put(key, cd);
            }
            return trns;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }

    /**
     * Payable worksheet. It follows the receivable method step for step but uses its own service
     * and cache map.
     */
    @Override
    public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {

        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get accounts payable transactions");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get accounts payable transactions");
        }

        if (maxDate == null) {
            throw new Exception("Error, transaction max date is required");
        }

        String key = "ar_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (minDate != null) {
            key += minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        }

        // Looked up in the payable map only, so an equal key in the receivable map is not seen
        // here.
        CachedData cachedData = zalrotroTrnXBRLAccountsPayable.get(key);

        if (cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {

            // determine when the cache expires
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                // determine if the document has updated
                int updateId = cachedData.getUpdateIdentifier();
                int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastARI > 0 && lastARI == updateId) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }

            // remove from cache if out of date
            zalrotroTrnXBRLAccountsPayable.remove(key);
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/payable_worksheet");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        if (minDate != null) {
            md.setPropMinTransactionDate(minDate);
        }
        if (maxDate != null) {
            md.setPropMaxTransactionDate(maxDate);
        }

        ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get accounts payable transactions list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {

            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, unable to get accounts payable transactions, cannot read response from server");
            }

            ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
            trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(trns);

            int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
            if (ctUpdateIdentifier > 0) {
                CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
                cd.setUpdateIdentifier(ctUpdateIdentifier);
                zalrotroTrnXBRLAccountsPayable.put(key, cd);
            }
            return trns;
        }

        if (resultCode == null || resultCode.isEmpty()) {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with no result code");
            } else {
                throw new Exception(resultDescription);
            }
        } else {
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            } else {
                throw new Exception(resultCode + " - " + resultDescription);
            }
        }
    }
	
	@Override
	public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate minDate, LocalDate maxDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get bank reconciliation transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get bank reconciliation transactions");
		}
		
		if(maxDate == null) {
			throw new Exception("Error, transaction max date is required");
		}
		
		// The dates are joined with no separator, max date first. The key is "br_", then ten
		// characters of max date, then, when given, ten of min date. A null min date gives a
		// shorter, distinct key.
		String key = "br_" + maxDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		if( minDate != null ) {
			key = key + minDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		}
		CachedData cachedData = zalrotroTrnXBRLBankReconciliation.get(key);
		// This is the only cache here that removes an entry failing the freshness test. The other
		// caches keep such entries until a fetch with a positive identifier overwrites them.
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			// A cached entry is served only while the last update identifier was recorded less
			// than goodForSeconds ago and its transaction update identifier is positive and equal
			// to the one stored with the entry; otherwise the server is asked again.
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int updateId = cachedData.getUpdateIdentifier();
				int lastARI = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				if(lastARI > 0) {
					if(lastARI == updateId) {
						// Up to date so return these
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
			// no good as out of date - remove it
			zalrotroTrnXBRLBankReconciliation.remove(key);
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/cash_worksheet");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		if(minDate != null) {
			md.setPropMinTransactionDate(minDate);
		}
		if(maxDate != null) {
			md.setPropMaxTransactionDate(maxDate);
		}
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get bank reconciliation transactions list, request failed");
		}
		response.parseResponse();
		// Only res.xml is needed to decide success, and it is read before data.xml.
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		// "OK" is the only success code, and data.xml is read only then. Otherwise the code is
		// thrown with its description when both exist, then the description alone, then a generic
		// message.
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get bank reconciliation transactions, cannot read response from server");
			}
			ZalrotroTrnXBRL trns = new ZalrotroTrnXBRL();
			trns.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			// Runs on the fresh result before it is cached.
			setLastUpdateIdentifier(trns);
			// cache the transactions
			int ctUpdateIdentifier = trns.getTransactionUpdateIdentifier();
			// Only positive identifiers are cached, matching the positive test at lookup. A
			// response without one is still returned but is fetched again next time.
			if(ctUpdateIdentifier > 0) {
				CachedData cd = new CachedData(minDate, maxDate, trns, null, null, null, null, null, null);
				cd.setUpdateIdentifier(ctUpdateIdentifier);
				zalrotroTrnXBRLBankReconciliation.put(key, cd);
			}
			return trns;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
			
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
		
	}
	
	@Override
	public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(
			LocalDate startDate,
			LocalDate endDate,
			String transactionType,
			String transactionStatus) throws Exception {

		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get account transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account transactions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account transactions");
		}
		
		if(endDate == null) {
			throw new Exception("Error, end date is required");
		}
		if(startDate == null) {
			throw new Exception("Error, start date is required");
		}

		if( startDate.isAfter(endDate) ) {
			throw new Exception("Error, start date is after end date");
		}
		
		// plusYears clamps the twenty-ninth of February to the twenty-eighth, so a leap-day start
		// allows an end up to the twenty-seventh of February of the next year.
		LocalDate plusOne = startDate.plusYears(1);
		
		// The end date must fall strictly before the same day one year after the start. A start on
		// the first of July allows an end up to the thirtieth of June of the following year, and
		// an equal start and end passes.
		if(! plusOne.isAfter(endDate) ) {
			throw new Exception("Error, max one year of transactions");
		}
		
		if(transactionType == null || transactionType.isEmpty() ) {
			throw new Exception("Get transactions, transaction type is required");
		}
		if(transactionStatus == null || transactionStatus.isEmpty() ) {
			throw new Exception("Get transactions, transaction status is required");
		}
		
		String key = startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" +
				endDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" +
				transactionType + "_" +
				transactionStatus;
		CachedData cachedData = zalrotroTrnXBRLTransactionsDetail.get(key);
		// This method never calls setLastUpdateIdentifier itself, so a hit here depends on the
		// last-update state left by one of the other requests.
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/agg_transactions");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		md.setPropMinTransactionDate(startDate);
		md.setPropTransactionType(transactionType);
		md.setPropTransactionStatus(transactionStatus);
		
		ZalrotroTrnXBRL result = sendDocumentToURLGetXBRL("https://api.hosted.example/soap",md);
		int updateid = result.getTransactionUpdateIdentifier();
		if(updateid > 0) {
			// The entry records both dates. The key also includes type and status, so each
			// combination is cached separately.
			CachedData cd = new CachedData(startDate, endDate, result, null, null, null, null, null,
					null);
			cd.setUpdateIdentifier(updateid);
			zalrotroTrnXBRLTransactionsDetail.put(key, cd);
		}
		return result;
		
	}
	
	protected ZalrotroTrnXBRL getAccountReconciliationXBRLCache(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get account reconciliation");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get account reconciliation");
		}
		
		if(accountIdentifier == null || accountIdentifier.isEmpty()) {
			throw new Exception("Error, cannot get account reconciliation as account identifier is not set");
		}
		
		// The default end is the last day of the current month. On any day of a 30-day month, the
		// first of the month plus one month minus one day gives the 30th.
		if( endDate == null) {
			endDate = LocalDate.now();
			endDate = LocalDate.of(endDate.getYear(), endDate.getMonthValue(), 1);
			endDate = endDate.plusMonths(1);
			endDate = endDate.withDayOfMonth(1);
			endDate = endDate.minusDays(1);
			// the last day of the current month
		}
		
		if( startDate == null) {
			startDate = endDate.plusDays(1); // default start is the day after the end date
		}
		
		// The key is account, start and end joined by underscores. Start is never null at this
		// point because of the default above, so the key always has three parts.
		String key = accountIdentifier + "_";
		
		if(startDate != null) {
			key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		}
		
		key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		// possible cache exists
		CachedData cachedData = zalrotroTrnXBRLAccountReconciliation.get(key);
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		// Network request time
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/account_reconciliation"); // Get GX/XBRL
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		if(startDate != null) {
			md.setPropMinTransactionDate(startDate);
		}
		md.setPropAccountIdentifier(accountIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get account reconciliation, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get account reconciliation, cannot read response from server");
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(result);
			int updateid = result.getTransactionUpdateIdentifier();
			if(updateid > 0) {
				// The account identifier is stored with the entry as well as in its key.
				CachedData cd = new CachedData(startDate, endDate, result, null, accountIdentifier, null, null,
						null, null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLAccountReconciliation.put(key, cd);
			}
			return result;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
			
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
	}
	
	protected Document getAccountReconciliationXBRLDocument(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Returns null when there is no result, business or transaction list. Only the
		// transactions are carried into the new document.
		ZalrotroTrnXBRL gx = getAccountReconciliationXBRLCache(accountIdentifier,startDate,endDate);
		if(gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if(b == null) {
			return null;
		}
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		if(ts == null) {
			return null;
		}
		Document document = docBuilder.newDocument();
		// The root gx:zalrotro holds one gx:business, into which each transaction appends itself in
		// list order.
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		// createElementNS gives the element its namespace but adds no xmlns attribute. The
		// declaration is set by hand so gx stays bound when the document is read back or written
		// out.
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			t.appendToElement(document, businessEl);
		}
		return document;
	}
	
	
	

	@Override
	public ZalrotroTrnXBRL getAccountReconciliationXBRL(
			String accountIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Reloading the rebuilt document gives the caller a new ZalrotroTrnXBRL rather than the
		// instance held in the cache. A null from the document step passes straight through.
		Document doc = getAccountReconciliationXBRLDocument(accountIdentifier,startDate,endDate);
		if(doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}

	protected ZalrotroTrnXBRL getProvisionReconciliationXBRLCache(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get provision reconciliation");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get provision reconciliation");
		}

		if(provisionIdentifier == null || provisionIdentifier.isEmpty()) {
			throw new Exception("Error, cannot get provision reconciliation as provision identifier is not set");
		}
		
		// Same default as the account reconciliation: the last day of the current month.
		if( endDate == null) {
			endDate = LocalDate.now();
			endDate = LocalDate.of(endDate.getYear(), endDate.getMonthValue(), 1);
			endDate = endDate.plusMonths(1);
			endDate = endDate.withDayOfMonth(1);
			endDate = endDate.minusDays(1);
			// the last day of the current month
		}
		
		if( startDate == null) {
			startDate = endDate.plusDays(1); // default start is the day after the end date
		}
		
		// The key is provision, start and end joined by underscores. Start is always set here, so
		// the key has three parts and cannot collide with a two-part form.
		String key = provisionIdentifier + "_";
		
		if(startDate != null) {
			key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
		}
		
		key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		
		// possible cache exists
		CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);
		if(cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
		{
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)))
			{
				int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
				int cacheupdateid = cachedData.getUpdateIdentifier();
				if(lastTransactionUpdateIdentifier > 0) {
					if(lastTransactionUpdateIdentifier == cacheupdateid) {
						return cachedData.getZalrotroTrnXBRL();
					}
				}
			}
		}
		
		// Network request time
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.freeaccountingsoftware.com.au/soap/provision_reconciliation"); // Get GX/XBRL
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMaxTransactionDate(endDate);
		if(startDate != null) {
			md.setPropMinTransactionDate(startDate);
		}
		md.setPropProvisionIdentifier(provisionIdentifier);
		
		ZalrotroSBRResponse response = sendDocumentToURL("https://api.hosted.example/soap",md);
		if(response == null) {
			throw new Exception("Error, unable to get provision reconciliation, request failed");
		}
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if( resdoc == null ) {
			throw new Exception("Error, unable to read response from server");
		}
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")){
			Document datadoc = response.getDocumentByHref("data.xml");
			if( datadoc == null ) {
				throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
			}
			ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			setLastUpdateIdentifier(result);
			int updateid = result.getTransactionUpdateIdentifier();
			if(updateid > 0) {
				// The provision identifier is stored with the entry as well as in its key.
				CachedData cd = new CachedData(startDate, endDate, result, null, null, provisionIdentifier,
						null, null, null);
				cd.setUpdateIdentifier(updateid);
				zalrotroTrnXBRLProvisionReconciliation.put(key, cd);
			}
			return result;
		}
			
		if(resultCode != null && !resultCode.isEmpty())	{
			if( resultDescription != null && !resultDescription.isEmpty() ) {
				throw new Exception(resultCode + " - " + resultDescription);
			}
			throw new Exception("Error, save failed with result code: " + resultCode);
		}
		
		if( resultDescription != null && !resultDescription.isEmpty() ) {
			throw new Exception(resultDescription);
		}
		
		throw new Exception("Error, save failed with no result code");
	}
	
	protected Document getProvisionReconciliationXBRLDocument(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Mirrors the account reconciliation document: null when there is no result, business or
		// transaction list, otherwise one gx:business holding only the transactions.
		ZalrotroTrnXBRL gx = getProvisionReconciliationXBRLCache(provisionIdentifier,startDate,endDate);
		if(gx == null) {
			return null;
		}
		Business b = gx.getBusiness();
		if(b == null) {
			return null;
		}
		ArrayList<Transaction> ts = b.getTransactionArrayList();
		if(ts == null) {
			return null;
		}
		Document document = docBuilder.newDocument();
		Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
		document.appendChild(xbrlEl);
		Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);
		for(Transaction t:ts) {
			t.appendToElement(document, businessEl);
		}
		return document;
	}

	@Override
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(
			String provisionIdentifier,
			LocalDate startDate,
			LocalDate endDate) throws Exception {
		
		// Returns a new object loaded from the rebuilt document, not the cached instance.
		Document doc = getProvisionReconciliationXBRLDocument(provisionIdentifier,startDate,endDate);
		if(doc == null) {
			return null;
		}
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.loadDocumentElement(doc, doc.getDocumentElement());
		return gx;
	}
    /**
     * Returns the provision reconciliation for the given provisions and date range, from the cache
     * when still current, otherwise from the server. Throws when the identity or business is not
     * set, or when the identifier set is null or empty.
     */
    protected ZalrotroTrnXBRL getProvisionReconciliationXBRLCache(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get provision reconciliation"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get provision reconciliation");
        }

        if(provisionIdentifiers == null ||  provisionIdentifiers.size() == 0) {
            throw new Exception("Error, cannot get provision reconciliation as provision identifier set is zero");
        }

        // Default to the last day of the current month
        if(endDate == null) {
            // Example: today is the 15th of February in a leap year. The first of the month is 1
            // Feb, plus one month is 1 Mar, and minus one day is 29 Feb.
            endDate = LocalDate.now();
            endDate = LocalDate.of(endDate.getYear(),endDate.getMonthValue(),1);
            endDate = endDate.plusMonths(1);
            endDate = endDate.withDayOfMonth(1);
            endDate = endDate.minusDays(1);
        }
        if(startDate == null) {
            // With no start date, the start is the day after the end date.
            startDate = endDate.plusDays(1);
        }

        String piCsv = String.join(",", provisionIdentifiers);
        // The key is the identifiers joined in the set's iteration order, then the ISO dates, e.g.
        // "A,B_yyyy-MM-dd_yyyy-MM-dd". The same identifiers iterated in a different order give a
        // different key and miss the cache.
        String key = piCsv + "_";
        if(startDate != null) {
            key = key + startDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
        }
        key = key + endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);

        CachedData cachedData = zalrotroTrnXBRLProvisionReconciliation.get(key);

        // A cached entry is reused only while all of these hold: the last update identifier was
        // recorded less than goodForSeconds ago, it is positive, and it equals the transaction
        // update identifier stored with the entry. Any change on the server therefore forces a
        // fresh request.
        if((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                int cacheupdateid = cachedData.getUpdateIdentifier();
                if((lastTransactionUpdateIdentifier > 0) && (lastTransactionUpdateIdentifier == cacheupdateid)) {
                    return cachedData.getZalrotroTrnXBRL();
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision_reconciliation");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropMaxTransactionDate(endDate);
        if(startDate != null) {
            md.setPropMinTransactionDate(startDate);
        }
        md.setPropProvisionIdentifierCsv(piCsv);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision reconciliation, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Only an "OK" result code reads data.xml. Any other outcome throws, using the code and
        // description together, then the code alone, then the description alone, then a generic
        // message.
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get provision reconciliation, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            setLastUpdateIdentifier(result);

            int updateid = result.getTransactionUpdateIdentifier();
            // Results without a positive transaction update identifier are never cached, because
            // the reuse check above could never match them.
            if (updateid > 0) {
                CachedData cd = new CachedData(startDate,endDate, result, null, null, null, null, null, null);
                cd.setUpdateIdentifier(updateid);
                zalrotroTrnXBRLProvisionReconciliation.put(key,cd);
            }

            return result;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    /**
     * Rebuilds a document holding only the transactions of the reconciliation's business under a
     * new gx:zalrotro and gx:business root. Returns null when there is no result, business or
     * transaction list.
     */
    protected Document getProvisionReconciliationXBRLDocument(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        ZalrotroTrnXBRL gx = getProvisionReconciliationXBRLCache(provisionIdentifiers, startDate, endDate);
        if (gx == null) {
            return null;
        }
        Business b = gx.getBusiness();
        if(b == null) {
            return null;
        }
        ArrayList<Transaction> ts = b.getTransactionArrayList();
        if(ts == null) {
            return null;
        }
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declare the gx prefix explicitly so the namespace appears on the root element.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for(Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    @Override
    public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIdentifiers, LocalDate startDate, LocalDate endDate) throws Exception {
        // Reparsing the rebuilt document gives callers a separate object rather than the cached
        // instance, so changes they make do not alter the cache.
        Document doc = getProvisionReconciliationXBRLDocument(provisionIdentifiers,startDate,endDate);
        if(doc == null) {
            return null;
        }
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getAccountReconciliationXBRL(accountIdentifier, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // An explicit counterparty identifier takes precedence; only when it is empty is the set
        // derived from filterText. The provision, division and job sets below follow the same
        // rule.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set ps = null;
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            ps = new HashSet();
            ps.add(provisionIdentifier);
        } else {
            ps = buildProvisionMatchingSet(filterText);
        }
        Set ds = null;
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByAccount(accountIdentifier, false, filterText, null, toDate, cs, ps, ds, js);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionIdentifier, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getProvisionReconciliationXBRL(provisionIdentifier, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // An explicit identifier always wins over the set derived from filterText, for each of the
        // four filters.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set as = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet();
            as.add(accountIdentifier);
        } else {
            as = buildAccountMatchingSet(filterText);
        }

        Set ds = null;
        if(divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if(jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByProvision(provisionIdentifier, false, filterText, null, toDate, cs, as, ds, js);
    }

    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIdentifiers, String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String accountIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        ZalrotroTrnXBRL xt = getProvisionReconciliationXBRL(provisionIdentifiers, fromDate, toDate);
        if (xt == null) {
            return null;
        }
        Business b = xt.getBusiness();
        if (b == null) {
            return null;
        }
        // As in the single-provision overload: explicit identifiers override the
        // filterText-derived sets.
        Set cs = null;
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            cs = new HashSet();
            cs.add(counterpartyIdentifier);
        } else {
            cs = buildCounterpartyMatchingSet(filterText);
        }
        Set as = null;
        if (accountIdentifier != null && !accountIdentifier.isEmpty()) {
            as = new HashSet();
            as.add(accountIdentifier);
        } else {
            as = buildAccountMatchingSet(filterText);
        }

        Set ds = null;
        if(divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            ds = new HashSet();
            ds.add(divisionIdentifier);
        } else {
            ds = buildDivisionMatchingSet(filterText);
        }
        Set js = null;
        if(jobIdentifier != null && !jobIdentifier.isEmpty()) {
            js = new HashSet();
            js.add(jobIdentifier);
        } else {
            js = buildJobMatchingSet(filterText);
        }

        return  b.getTransactionLineArrayListByProvision(provisionIdentifiers, false, filterText, null, toDate, cs, as, ds, js);
    }

    @Override
    public File getTransactionPDF(Transaction transaction, File file) throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get pdf"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get pdf");
        }

        if(transaction == null) { return null; }

        String tt = transaction.getTransactionType();
        if(tt == null) { return null; }

        // The temp file is created before the pay slip branch, so pay slips receive a file as
        // well.
        if(file == null) { file = createTempFile(".pdf"); }

        // Pay slips are built locally without a server request, and so need no transaction number.
        if(tt.equals("pay_slip")) {
            return buildPDFPaySlip(file, transaction);
        }

        String transactionNumber = transaction.getTransactionNumber();
        if(transactionNumber == null || transactionNumber.isEmpty()) {
            throw new Exception("Cannot download pdf, transaction number is not set");
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction_pdf");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropTransactionNumber(transactionNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get pdf, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            InputStream is = response.getInputStreamByHref("transaction_pdf");
            FileOutputStream fos = new FileOutputStream(file);
            int readlen;
            byte bytes[] = new byte[1024];
            // Copy the PDF in 1024-byte chunks until read returns zero or end of stream.
            while((readlen = is.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, readlen);
            }
            fos.flush();
            fos.close();
            return file;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception {
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot get provisions"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get provisions");
        }

        if((zalrotroTrnXBRLProvisionCloud != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            LocalDateTime now = LocalDateTime.now();
            if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastProvisionUpdateIdentifier = lastUpdateIdentifier.getProvisionUpdateIdentifier();
                // Reuse the cached provision list only inside the goodForSeconds window and only
                // while the server's provision update identifier is positive and equals the one
                // the cache was loaded with. The initial -1 never matches.
                if((lastProvisionUpdateIdentifier > 0) && (lastProvisionUpdateIdentifier == provisionUpdateIdentifier)) {
                    return zalrotroTrnXBRLProvisionCloud;
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, unable to get provision list, cannot read response from server");
            }
            zalrotroTrnXBRLProvisionCloud = new ZalrotroTrnXBRL();
            zalrotroTrnXBRLProvisionCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            setLastUpdateIdentifier(zalrotroTrnXBRLProvisionCloud);
            // Remember which provision update this list reflects; saveProvision and
            // deleteSelectedProvisions compare against it before patching the cache.
            provisionUpdateIdentifier = zalrotroTrnXBRLProvisionCloud.getProvisionUpdateIdentifier();
            return zalrotroTrnXBRLProvisionCloud;
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

    @Override
    public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if(zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("provision.xml", savedoc);
        if(result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if(b == null) {
            throw new Exception("Error, unable to save provision - business");
        }
        // The cached provision list is patched only when the server's previous update identifier
        // equals the one the cache was loaded or last patched at, so no other change slipped in
        // between. Otherwise the list and provisionUpdateIdentifier are left alone, and the
        // comparison in loadZalrotroTrnXBRLProvision no longer matches the server's newer value.
        if((zalrotroTrnXBRLProvisionCloud != null) && (provisionUpdateIdentifier == result.getProvisionPreviousUpdateIdentifier())) {
            for(int i=0; i<b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if(saveTransaction == null) { continue; }
                String provisionIdentifier = saveTransaction.getProvisionIdentifier();
                if(provisionIdentifier == null || provisionIdentifier.isEmpty()) { continue; }
                Transaction cacheTransaction = zalrotroTrnXBRLProvisionCloud.getProvisionTransaction(provisionIdentifier);
                if(cacheTransaction != null) {
                    // Remove any cached copy first so the saved transaction replaces it rather
                    // than appearing twice.
                    zalrotroTrnXBRLProvisionCloud.deleteProvision(provisionIdentifier);
                }
                Transaction newCacheTransaction = zalrotroTrnXBRLProvisionCloud.addBlankTransaction();
                // Serialise the saved transaction into a fresh document and load it into a blank
                // cached transaction, so the cache holds its own copy built from the saved data
                // rather than the saved object.
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
            }
            // Advance the identifier only after every saved transaction has been merged into the
            // cache.
            provisionUpdateIdentifier = result.getProvisionUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }

    @Override
    public void deleteSelectedProvisions(Set<String> selectedProvisionIdentifiers) throws Exception {
        // An empty or null selection returns before the identity checks, so nothing is sent and
        // nothing throws.
        if(selectedProvisionIdentifiers == null || selectedProvisionIdentifiers.size() == 0) {
            return;
        }
        if(zalrotroFASKey == null) { throw new Exception("FAS identity not opened cannot delete provisions"); }

        if(businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete provisions");
        }

        // Identifiers are sent as one comma-separated string in the set's iteration order.
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for(String pi : selectedProvisionIdentifiers) {
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix = ",";
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/provision");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropProvisionIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
        if(response == null) {
            throw new Exception("Error, unable to get provision list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if((resultCode != null) && (!resultCode.isEmpty()) && (resultCode.equals("OK"))) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // Same rule as saveProvision: drop the deleted provisions from the cache only if the
            // server confirms no other update happened since the cache was loaded.
            if((zalrotroTrnXBRLProvisionCloud != null) && (provisionUpdateIdentifier == result.getProvisionPreviousUpdateIdentifier())) {
                for(String pi : selectedProvisionIdentifiers) {
                    zalrotroTrnXBRLProvisionCloud.deleteProvision(pi);
                }
                provisionUpdateIdentifier = result.getProvisionUpdateIdentifier();
            }

            // Record the server's update identifiers even when the cache was not patched.
            setLastUpdateIdentifier(result);
        } else if((resultCode != null) && (!resultCode.isEmpty())) {
            if((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        } else if((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        } else {
            throw new Exception("Error, save failed with no result code");
        }
    }

  @Override
  protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception
  {
    // Both the opened identity and a non-empty business identifier are needed before any request
    // is built.
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot get accounts");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot get accounts");

    // check if already downloaded
    if (zalrotroTrnXBRLAccountCloud != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
    {
      LocalDateTime now = LocalDateTime.now();
      // The cached list is reused only within goodForSeconds of lastUpdateIdentifierTime. For
      // example, a time of 10:00:00 with 60 seconds allows reuse until just before 10:01:00. After
      // that the list is always downloaded again.
      if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
      {
        int lastAccountUpdateIdentifier = lastUpdateIdentifier.getAccountUpdateIdentifier();
        // The identifier must be positive and must equal the one the cache was built at. Because
        // accountUpdateIdentifier starts at -1, the first call can never hit the cache.
        if (lastAccountUpdateIdentifier > 0 && lastAccountUpdateIdentifier == accountUpdateIdentifier)
          return zalrotroTrnXBRLAccountCloud;
      }
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/account");
    md.setAction("Get");
    md.setPropBusinessIdentifier(businessIdentifier);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    // Only the exact code "OK" counts as success. Any other code or description is thrown as an
    // exception.
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, unable to get account list, cannot read response from server");

      // accounts
      zalrotroTrnXBRLAccountCloud = new ZalrotroTrnXBRL();
      zalrotroTrnXBRLAccountCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Records the identifiers from the new download before the cache's own account identifier is
      // stored, so the next load can compare the two.
      setLastUpdateIdentifier(zalrotroTrnXBRLAccountCloud);
      accountUpdateIdentifier = zalrotroTrnXBRLAccountCloud.getAccountUpdateIdentifier();

      return zalrotroTrnXBRLAccountCloud;
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("account.xml", savedoc);
    // A null result returns at once and leaves the cache and identifiers unchanged.
    if (result == null) return null;

    // update the cached account list
    Business b = result.getBusiness();
    // The save has already gone to the server at this point. This exception skips both the cache
    // patch and the identifier update.
    if (b == null)
      throw new Exception("Error, unable to save account - business");

    // The cache is patched only when the server's previous identifier equals the cache's
    // identifier, meaning no other change landed in between. Otherwise the cache and
    // accountUpdateIdentifier are left as they are, so the identifier check on the next load fails
    // and the list is fetched again.
    if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          Account saveAccount = saveTransaction.getAccount();
          if (saveAccount != null)
          {
            String accountIdentifier = saveAccount.getAccountIdentifier();
            // Transactions without an account identifier cannot be matched in the cache, so they
            // are skipped.
            if (accountIdentifier != null && !accountIdentifier.isEmpty())
            {
              Transaction cacheTransaction = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
              boolean loaded = false;
              if (cacheTransaction != null)
              {
                Account cacheAccount = cacheTransaction.getAccount();
                if (cacheAccount != null)
                {
                  // The saved account is written into a fresh DOM document and read back into the
                  // cached account, so the cache gets its own copy of the saved data.
                  Document doc = docBuilder.newDocument();
                  saveAccount.appendToElement(doc);
                  cacheAccount.loadDocumentElement(doc, doc.getDocumentElement());
                  loaded = true;
                }
              }
              // Runs when the account is not cached or its transaction has no account. In that
              // case the whole saved transaction is added as a new cache entry.
              if (!loaded)
              {
                // not cached yet: add as a new transaction
                cacheTransaction = zalrotroTrnXBRLAccountCloud.addBlankTransaction();
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                cacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
              }
            }
          }
        }
      }
      // This runs only after every saved transaction has been applied. If it ran earlier, the
      // cache would claim a version it does not yet hold.
      accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
    }

    // Called whether or not the cache was patched, so the last known identifiers always follow the
    // latest server response.
    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedAccounts(Set<String> selectedAccountIdentifiers) throws Exception
  {
    // An empty or null selection returns before the credential checks, so no request is sent.
    if (selectedAccountIdentifiers == null || selectedAccountIdentifiers.size() == 0) return;

    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete accounts");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete accounts");

    // identifiers as csv
    StringBuilder csvlist = new StringBuilder();
    // The prefix is empty only for the first item, so the set {"A1","B2"} becomes "A1,B2" with no
    // leading or trailing comma.
    String prefix = "";
    for (String pi : selectedAccountIdentifiers)
    {
      csvlist.append(prefix);
      csvlist.append(pi);
      prefix = ",";
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/account");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropAccountIdentifier(csvlist.toString());

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Deletes from the cache only when no other change came between. The server has already
      // deleted the accounts, so failing this check only leaves the cache stale.
      if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
      {
        for (String pi : selectedAccountIdentifiers)
          zalrotroTrnXBRLAccountCloud.deleteAccount(pi);
        accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
      }
      // Runs even when the cache was not patched. The last known identifiers then differ from
      // accountUpdateIdentifier.
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("account.xml", savedoc);
    if (result == null) return null;

    // update the cached account list
    Business b = result.getBusiness();
    if (b == null)
      throw new Exception("Error, unable to save account - business");

    if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          Account saveAccount = saveTransaction.getAccount();
          if (saveAccount != null)
          {
            String accountIdentifier = saveAccount.getAccountIdentifier();
            if (accountIdentifier != null && !accountIdentifier.isEmpty())
            {
              Transaction cacheTransaction = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
              // Accounts that are not cached are skipped here; unlike saveAccount, nothing is
              // added. The identifier still moves ahead below.
              if (cacheTransaction != null)
              {
                Account cacheAccount = cacheTransaction.getAccount();
                if (cacheAccount != null)
                {
                  // replace the saved rules in the cached account
                  for (int j=0; j < saveAccount.getCalculationRuleCount(); j++)
                  {
                    CalculationRule saveCalculationRule = saveAccount.getCalculationRule(j);
                    String calculationRuleIdentifier = saveCalculationRule.getCalculationRuleIdentifier();
                    // Rules without an identifier cannot be matched in the cache, so they are
                    // skipped.
                    if (calculationRuleIdentifier != null && !calculationRuleIdentifier.isEmpty())
                    {
                      // An existing rule with the same identifier is deleted and a new one is
                      // added from the saved data. The rule is replaced whole, not merged.
                      CalculationRule cacheCalculationRule = cacheAccount.getCalculationRule(calculationRuleIdentifier);
                      if (cacheCalculationRule != null)
                        cacheAccount.deleteCalculationRule(calculationRuleIdentifier);
                      CalculationRule newCacheRule = cacheAccount.addCalculationRule();
                      Document doc = docBuilder.newDocument();
                      saveCalculationRule.appendToElement(doc);
                      newCacheRule.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
                    }
                  }
                }
              }
            }
          }
        }
      }
      accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
    }

    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedCalculationRules(String accountIdentifier, String selectedCalculationRuleIdentifierCsv) throws Exception
  {
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete calculation rules");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete calculation rules");
    // Every input is checked before any request is sent.
    if (accountIdentifier == null || accountIdentifier.isEmpty())
      throw new Exception("Account identifier not set, cannot delete calculation rules");
    if (selectedCalculationRuleIdentifierCsv == null || selectedCalculationRuleIdentifierCsv.isEmpty())
      throw new Exception("Calculation rule identifiers not set, cannot delete calculation rules");

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/calculation_rule");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropAccountIdentifier(accountIdentifier);
    md.setPropCalculationRuleIdentifier(selectedCalculationRuleIdentifierCsv);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
      {
        // The cached identifier moves ahead only if the account is found in the cache. Otherwise
        // the cache is treated as behind and is reloaded later.
        Transaction t = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
        if (t != null)
        {
          Account a = t.getAccount();
          if (a != null)
          {
            // Splits on a bare comma, the same separator the CSV is sent with, for example "R1,R2"
            // gives R1 and R2. Identifiers that contain a comma would split wrongly.
            String cris[] = selectedCalculationRuleIdentifierCsv.split(",");
            for (String cri : cris)
              a.deleteCalculationRule(cri);
            accountUpdateIdentifier = result.getAccountUpdateIdentifier();
          }
        }
      }
      // Runs even when the cache was left stale, so the identifier mismatch can be detected later.
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception
  {
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot get counterparties");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot get counterparties");

    // check if already downloaded
    if (zalrotroTrnXBRLCounterpartyCloud != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
    {
      LocalDateTime now = LocalDateTime.now();
      if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
      {
        int lastCounterpartyUpdateIdentifier = lastUpdateIdentifier.getCounterpartyUpdateIdentifier();
        // Same rule as for accounts: the cache is reused only within the time window and only
        // while the last known counterparty identifier is positive and equal to
        // counterpartyUpdateIdentifier.
        if (lastCounterpartyUpdateIdentifier > 0 && lastCounterpartyUpdateIdentifier == counterpartyUpdateIdentifier)
          return zalrotroTrnXBRLCounterpartyCloud;
      }
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty");
    md.setAction("Get");
    md.setPropBusinessIdentifier(businessIdentifier);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get counterparty list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");

      // counterparties
      zalrotroTrnXBRLCounterpartyCloud = new ZalrotroTrnXBRL();
      // Unlike the account list, a missing data document here is not an error. It gives an empty
      // counterparty list.
      if (datadoc == null) // no data: start with an empty counterparty list
        zalrotroTrnXBRLCounterpartyCloud.initCounterpartyList();
      else
        zalrotroTrnXBRLCounterpartyCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      setLastUpdateIdentifier(zalrotroTrnXBRLCounterpartyCloud);
      counterpartyUpdateIdentifier = zalrotroTrnXBRLCounterpartyCloud.getCounterpartyUpdateIdentifier();

      return zalrotroTrnXBRLCounterpartyCloud;
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
    if (result == null) return null;

    // update the cached counterparty list
    Business b = result.getBusiness();
    if (b == null)
      throw new Exception("Error, unable to save counterparty - business");

    // Saved counterparties are applied to the cache only when it was built at the server's
    // previous identifier. Otherwise the cache and its identifier are left for a later reload.
    if (zalrotroTrnXBRLCounterpartyCloud != null  && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
          // Transactions without a counterparty identifier are skipped because they cannot be
          // matched in the cache.
          if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty())
          {
            // The document is built once, before the lookup, so the same serialised transaction
            // fills either the existing cache entry or a new one.
            Document doc = docBuilder.newDocument();
            saveTransaction.appendToElement(doc);

            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud.getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction != null)
            {
              // just overwrite
              cacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
            }
            else
            {
              Transaction newCacheTransaction = zalrotroTrnXBRLCounterpartyCloud.addBlankTransaction();
              newCacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
            }

          }
        }
      }
      counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier(); // move ahead with the update identifier
    }

    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedCounterparties(Set<String> selectedCounterpartyIdentifiers) throws Exception
  {
    // An empty or null selection returns early, before any credential check or request.
    if (selectedCounterpartyIdentifiers == null || selectedCounterpartyIdentifiers.isEmpty()) return;

    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete counterparties");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete counterparties");

    // identifiers as csv
    StringBuilder csvlist = new StringBuilder();
    String prefix = "";
    for (String pi : selectedCounterpartyIdentifiers)
    {
      csvlist.append(prefix);
      csvlist.append(pi);
      prefix = ",";
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropCounterpartyIdentifier(csvlist.toString());

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get counterparty list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Same rule as for account deletes: the cache drops the entries only when it was built at
      // the server's previous counterparty identifier.
      if (zalrotroTrnXBRLCounterpartyCloud != null && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier())
      {
        for (String pi : selectedCounterpartyIdentifiers)
          zalrotroTrnXBRLCounterpartyCloud.deleteCounterparty(pi);
        counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier(); // move ahead with the update identifier
      }
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

    /**
     * Delete counterparty payroll details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @return ZalrotroTrnXBRL that has the updated counterparty included if changed.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterpartyIdentifier) throws Exception {
        // Both checks run before any request is built, so an unopened identity or a missing
        // business identifier sends nothing.
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/payroll_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
        }
        // The reply must be parsed before its documents can be looked up by href.
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Any code other than exactly "OK" is a failure, including null and empty. The message
        // prefers the description: code "E1" with description "bad" gives "E1 - bad", and no code
        // with a description gives the description alone.
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        // data.xml is required only after the result is OK. Without it the call fails, even though
        // the server reported success.
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // The cached counterparty copy is patched locally only when the server's previous update
        // identifier equals the one the cache was last brought to, meaning no other change landed
        // in between. For example, with the cache at 41 and a response carrying previous 41 and
        // new 42, the cache is edited and moves to 42. A response with previous 40 leaves both the
        // cache and the identifier untouched.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                // The counterparty is not in the cache, so the whole cached copy is dropped rather
                // than kept out of step with the server.
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartyPayrollDetails();
                    // The identifier advances only after the local delete succeeded, so a failed
                    // local delete never marks the cache as current.
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    // The server change has already succeeded at this point, so a local failure is
                    // only printed and the cache is dropped instead of the exception reaching the
                    // caller.
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        // Runs after every successful server reply, whether or not the cache was touched.
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete counterparty super details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @return ZalrotroTrnXBRL that has the updated counterparty included if changed.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterpartyIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/super_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Same cache rule as the payroll details delete: the cache is patched only when it is in
        // step, and dropped if the local delete cannot be applied.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartySuperDetails();
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete counterparty super product details.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, required
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public void deleteCounterpartySuperProductDetails(String counterpartyIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete payroll details");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete payroll details");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/super_product_details");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, save failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Same cache rule as the other deletes. Although nothing is returned, the cache and the
        // last update identifier are still updated.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    cacheTransaction.deleteCounterpartySuperProductDetails();
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
    }

    /**
     * Save a counterparty tax file number declaration to the server.
     *
     * @param zalrotroTrnXBRL
     *            the Zalrotro XBRL that contains the counterparty tax file declaration, cannot be null
     * @return the saved ZalrotroTrnXBRL returned by the server, or null if none was returned.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
        // When the save returns no XBRL, neither the cache nor the last update identifier is
        // changed.
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        // A returned XBRL without a business is treated as a failed save.
        if (b == null) {
            throw new Exception("Error, unable to save counterparty - business");
        }
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            // Every transaction in the returned business is checked. Ones without a counterparty
            // identifier, a cached counterparty or a declaration list are skipped silently rather
            // than dropping the cache.
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction == null) {
                    continue;
                }
                String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
                if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                        .getCounterpartyTransaction(counterpartyIdentifier);
                if (cacheTransaction == null) {
                    continue;
                }
                Counterparty saveC = saveTransaction.getCounterparty();
                if (saveC == null) {
                    continue;
                }
                ArrayList<SBRDocumentTFND0004> tfnds = saveC.getSBRDocumentTFND0004List();
                if (tfnds == null) {
                    continue;
                }
                for (SBRDocumentTFND0004 tfnd : tfnds) {
                    String tfndIdentifier = tfnd.getTFND0004Identifier();
                    // Declarations without an identifier cannot be matched against the cache and
                    // are skipped.
                    if (tfndIdentifier == null || tfndIdentifier.isEmpty()) {
                        continue;
                    }
                    Counterparty cacheCounterparty = cacheTransaction.getCounterparty();
                    if (cacheCounterparty == null) {
                        continue;
                    }
                    SBRDocumentTFND0004 cachedTFND = cacheCounterparty.getSBRDocumentTFND0004(tfndIdentifier);
                    // Any cached declaration with the same identifier is removed first, so the
                    // cache ends up holding one copy of it.
                    if (cachedTFND != null) {
                        Set<String> tids = new HashSet<String>();
                        tids.add(tfndIdentifier);
                        cacheCounterparty.deleteSBRDocumentTFND0004(tids);
                    }
                    // A declaration that was not cached before is added as well, so new
                    // declarations reach the cache too.
                    cachedTFND = cacheCounterparty.addNewSBRDocumentTFND0004();
                    // The cached entry is rebuilt from a freshly serialized document, so it is a
                    // separate object from the declaration in the server result.
                    Document doc = docBuilder.newDocument();
                    tfnd.appendToElement(doc);
                    cachedTFND.loadDocumentElement(doc, doc.getDocumentElement());
                    // The identifier advances only when at least one declaration was copied. If
                    // every entry is skipped, the cache keeps its old identifier.
                    counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Save a counterparty leave entitlement object to the server.
     *
     * @param zalrotroTrnXBRL
     *            the Zalrotro XBRL that contains the Leave Entitlement object, cannot be null
     * @return the saved ZalrotroTrnXBRL returned by the server, or null if none was returned.
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        // Uses the same save path and file name as the TFN declaration save. The two differ only
        // in what is copied into the cache afterwards.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save counterparty - business");
        }
        // The cache is patched only when it is in step with the server's previous update
        // identifier, as in the delete methods.
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction == null) {
                    continue;
                }
                String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
                if (counterpartyIdentifier == null || counterpartyIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                        .getCounterpartyTransaction(counterpartyIdentifier);
                if (cacheTransaction == null) {
                    continue;
                }
                // Each transaction contributes only the one leave entitlement named by its leave
                // identifier.
                String leaveIdentifier = saveTransaction.getLeaveIdentifier();
                if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
                    continue;
                }
                LeaveEntitlement saveLeaveEntitlement = saveTransaction.getLeaveEntitlement();
                if (saveLeaveEntitlement == null) {
                    continue;
                }
                Counterparty cacheCounterparty = cacheTransaction.getCounterparty();
                if (cacheCounterparty == null) {
                    continue;
                }
                Set<String> lis = new HashSet<String>();
                lis.add(leaveIdentifier);
                // Any cached entitlement with this leave identifier is removed before the new one
                // is added, so saving an existing entitlement replaces it instead of duplicating
                // it.
                cacheCounterparty.deleteLeaveEntitlementsNoEx(lis);
                Document doc = docBuilder.newDocument();
                saveLeaveEntitlement.appendToElement(doc);
                LeaveEntitlement cacheLeaveEntitlement = cacheCounterparty.addLeaveEntitlement(leaveIdentifier);
                cacheLeaveEntitlement.loadDocumentElement(doc, doc.getDocumentElement());
                // As with declarations, the identifier moves on only when an entitlement was
                // actually copied into the cache.
                counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Delete selected TFN declarations.
     *
     * @param counterpartyIdentifier
     *            the counterparty identifier, it is required
     * @param selectedCounterpartyTFNDIdentitifers
     *            a set of the counterparty tax file declaration identitifers to delete
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public void deleteSelectedCounterpartyTFNDs(String counterpartyIdentifier,
            Set<String> selectedCounterpartyTFNDIdentitifers) throws Exception {
        // Hosted businesses cannot delete TFN declarations through this path. This always throws
        // and sends nothing.
        throw new Exception("Error, cannot delete counterparty TFN declaration for a hosted business");
    }

    /**
     * Deletes the given leave entitlements for one counterparty on the server, then removes them
     * from the cached copy if that copy is still in step.
     */
    @Override
    public void deleteSelectedLeaveEntitlement(String counterpartyIdentifier, Set<String> deleteLeaveIdentifiers)
            throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete leave entitlement(s)");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot delete leave entitlement(s)");
        }
        // Joins the identifiers with commas, so {"L1","L2"} becomes "L1,L2", in the set's
        // iteration order. An empty set sends an empty string. A null set throws here, before any
        // request is built.
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for (String pi : deleteLeaveIdentifiers) {
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix = ",";
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/leave_entitlement");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        // The joined list travels in the single leave identifier property.
        md.setPropLeaveIdentifier(csvlist.toString());
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get counterparty list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, delete failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        if (datadoc == null) {
            throw new Exception("Error, cannot read response from server");
        }
        ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
        result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        if (zalrotroTrnXBRLCounterpartyCloud != null
                && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier()) {
            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud
                    .getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction == null) {
                zalrotroTrnXBRLCounterpartyCloud = null;
            } else {
                try {
                    Counterparty c = cacheTransaction.getCounterparty();
                    // If the cached transaction has no counterparty, the cache is kept but its
                    // identifier is not advanced.
                    if (c != null) {
                        c.deleteLeaveEntitlements(deleteLeaveIdentifiers);
                        counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    zalrotroTrnXBRLCounterpartyCloud = null;
                }
            }
        }
        setLastUpdateIdentifier(result);
    }

    /**
     * Lodge a counterparty tax file number declaration through the hosted server.
     *
     * @param counterpartyTFNDXBRL
     *            the Zalrotro XBRL that contains the counterparty tax file declaration, cannot be null
     * @param action
     *            the lodge action
     * @param credentialId
     *            the credential ID
     * @param password
     *            the password
     * @return ZalrotroTrnXBRL response, or null if the server returned no data
     * @exception Exception
     *                if there is a problem
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL counterpartyTFNDXBRL, String action,
            String credentialId, String password) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if (counterpartyTFNDXBRL == null) {
            throw new Exception("TFN declaration data not set");
        }
        // Only the first transaction's latest declaration is checked for presence. The whole XBRL
        // document is what gets sent.
        Business b = counterpartyTFNDXBRL.getBusiness();
        if (b == null) {
            throw new Exception("TFN declaration data not set");
        }
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("TFN declaration data not set");
        }
        SBRDocumentTFND0004 sbrDocumentTFND0004 = t.getLatestSBRDocumentTFND0004();
        if (sbrDocumentTFND0004 == null) {
            throw new Exception("TFN declaration data not set");
        }
        // A signed software subscription identifier is required for lodging and is sent with the
        // request.
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if (ssid == null || ssid.isEmpty()) {
            throw new Exception(
                    "Error, the software subscription identifier is blank, cannot download activity statements");
        }

        Document savedoc = counterpartyTFNDXBRL.buildDocument();
        // The attachment carries a SHA-1 digest of the document element it wraps.
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "SBRDocumentTFND0004.xml",
                calculateSHA1Digest(savedoc.getDocumentElement()));

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tfn_declaration");
        md.setAction("Lodge");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response;
        response = sendDocumentToURL("https://soap.hosted.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to lodge TFN declaration, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
            if (resultCode == null || resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultDescription);
                }
                throw new Exception("Error, lodge failed with no result code");
            }
            if (resultDescription == null || resultDescription.isEmpty()) {
                throw new Exception("Error, lodge failed with result code: " + resultCode);
            }
            throw new Exception(resultCode + " - " + resultDescription);
        }
        Document datadoc = response.getDocumentByHref("data.xml");
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        // A successful lodge without data.xml returns null and leaves the last update identifier
        // unchanged.
        if (datadoc == null) {
            return null;
        }
        gx.loadDocumentElement(datadoc, datadoc.getDocumentElement());
        // Lodging never touches the cached counterparty copy or its update identifier.
        setLastUpdateIdentifier(gx);
        return gx;
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception {
        // The key and business identifier are checked before any cache lookup, so a cached batch
        // is never returned without both.
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparties");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get counterparties");
        }
        // The cached batch is reused only while the last update identifier is under goodForSeconds
        // old and its transaction update identifier is positive and equals batchUpdateIdentifier.
        // With the default 60, an identifier recorded at 10:00:00 allows reuse until just before
        // 10:01:00; anything else falls through to a fresh request.
        if (this.zalrotroTrnXBRLBatchCloud != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastBatchUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                if (lastBatchUpdateIdentifier > 0 && lastBatchUpdateIdentifier == batchUpdateIdentifier) {
                    return zalrotroTrnXBRLBatchCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/batch");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get batch list, request failed");

        }
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            // Result handling: "OK" returns the data. Any other non-empty code throws with the
            // code, plus the description when there is one. A missing code with a description
            // throws the description alone, and a response with neither code nor description
            // reaches the final throw.
            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                this.zalrotroTrnXBRLBatchCloud = new ZalrotroTrnXBRL();
                // An OK result with no data gives an empty business rather than an error, and that
                // empty batch is cached like any other.
                if (datadoc == null) {
                    this.zalrotroTrnXBRLBatchCloud.initBusiness();
                } else {
                    this.zalrotroTrnXBRLBatchCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                }
                setLastUpdateIdentifier(zalrotroTrnXBRLBatchCloud);
                batchUpdateIdentifier = this.zalrotroTrnXBRLBatchCloud.getTransactionUpdateIdentifier();
                return zalrotroTrnXBRLBatchCloud;
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Send saved zalrotroTrnXBRL to server
     * @param zalrotroTrnXBRL the copy of the document to save including business
     * @return ZalrotroTrnXBRL return result
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // A null document is rejected, but a null result from the save is passed back as null
        // without touching the cache.
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("batch.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save batch - business");
        }
        // update cached batch
        if (this.zalrotroTrnXBRLBatchCloud != null
                && this.batchUpdateIdentifier == result.getTransactionPreviousUpdateIdentifier()) {
            for (int i = 0; i < b.getTransactionCount(); i++) {
                Transaction saveTransaction = b.getTransaction(i);
                if (saveTransaction != null) {
                    String batchIdentifier = saveTransaction.getBatchIdentifier();
                    if (batchIdentifier != null && !batchIdentifier.isEmpty()) {
                        // An existing cached copy is deleted before a blank one is added, so a
                        // saved batch replaces its cached transaction rather than appearing twice.
                        Transaction cacheTransaction = this.zalrotroTrnXBRLBatchCloud.getBatchTransaction(batchIdentifier);
                        if (cacheTransaction != null) {
                            this.zalrotroTrnXBRLBatchCloud.deleteBatch(batchIdentifier);
                        }
                        Transaction newCacheTransaction = this.zalrotroTrnXBRLBatchCloud.addBlankTransaction();
                        // The saved transaction is written to a fresh document and read back into
                        // the new cached transaction, so the cache entry is loaded from the saved
                        // content.
                        Document doc = docBuilder.newDocument();
                        saveTransaction.appendToElement(doc);
                        newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
                    }
                }
            }
            // The cache now reflects this save, so batchUpdateIdentifier moves to the new
            // identifier and the next load can match it.
            this.batchUpdateIdentifier = result.getTransactionUpdateIdentifier();
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    @Override
    public void deleteSelectedBatches(Set<String> selectedBatchTransactions) throws Exception {
        // Batches cannot be deleted here, so this always throws.
        throw new Exception("Error, cannot delete batch in hosted business");
    }

    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("Key not opened cannot load activityStatementList.xml");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get activity statement list");
        }
        // The list is reused under the same rule as the batch, but it compares the provision
        // update identifier with activityStatementUpdateIdentifier.
        if (this.zalrotroTrnXBRLActivityStatementListCloud != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastProvisionUpdateIdentifier = lastUpdateIdentifier.getProvisionUpdateIdentifier();
                if (lastProvisionUpdateIdentifier > 0 && lastProvisionUpdateIdentifier == activityStatementUpdateIdentifier) {
                    return zalrotroTrnXBRLActivityStatementListCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement_list");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement list, request failed");

        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                this.zalrotroTrnXBRLActivityStatementListCloud = new ZalrotroTrnXBRL();
                // An OK result with no data still yields an object holding an empty activity
                // statement list, so callers always get a list.
                if (datadoc == null) {
                    this.zalrotroTrnXBRLActivityStatementListCloud.initActivityStatementList();
                } else {
                    this.zalrotroTrnXBRLActivityStatementListCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    ActivityStatementList asl = this.zalrotroTrnXBRLActivityStatementListCloud.getActivityStatementList();
                    // Data that parsed but carried no list is treated the same as no data.
                    if (asl == null) {
                        this.zalrotroTrnXBRLActivityStatementListCloud.initActivityStatementList();
                    }
                }
                setLastUpdateIdentifier(zalrotroTrnXBRLActivityStatementListCloud);
                activityStatementUpdateIdentifier = this.zalrotroTrnXBRLActivityStatementListCloud.getActivityStatementUpdateIdentifier();
                return zalrotroTrnXBRLActivityStatementListCloud;
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Saving the activity statement list is not supported here,
     * so just return null
     * @param zalrotroTrnXBRL the activity statement list
     * @return null
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // Always null, and nothing is sent.
        return null;
    }

    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatement(String activityStatementNumber) throws Exception {
        // The statement number is checked first because it is also the cache key.
        if (activityStatementNumber == null || activityStatementNumber.isEmpty()) {
            throw new Exception("AS number not set in get activity statement.");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("Key not opened cannot load activityStatement.xml");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot get activity statement");
        }
        // check if data is in cache
        CachedData cachedData = zalrotroTrnXBRLActivityStatementHashMapCloud.get(activityStatementNumber);
        // Entries are keyed by activity statement number but checked against the single activity
        // statement update identifier. Any newer identifier therefore forces every cached
        // statement to be fetched again, and a cached entry without an identifier is never reused.
        if (cachedData != null
                && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lastASTRN = lastUpdateIdentifier.getActivityStatementUpdateIdentifier();
                    if (lastASTRN > 0 && lastASTRN == updateId.intValue()) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
        }
        // Get data from server

        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(activityStatementNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                // Unlike the batch and list loads, an OK result without data is an error here.
                if (datadoc != null) {
                    ZalrotroTrnXBRL zalrotroTrnXBRLActivityStatement = new ZalrotroTrnXBRL();
                    zalrotroTrnXBRLActivityStatement.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    ActivityStatement as = zalrotroTrnXBRLActivityStatement.getActivityStatement();
                    // When the server returns data without an activity statement, a skeleton is
                    // built from the activity statement list. That may send a second request for
                    // the list, and if the list or skeleton is unavailable, the statement is
                    // returned without one.
                    if (as == null) {
                        ZalrotroTrnXBRL aslx = loadZalrotroTrnXBRLActivityStatementList();
                        if (aslx != null) {
                            ActivityStatementList asl = aslx.getActivityStatementList();
                            if (asl != null) {
                                datadoc = asl.generateSkeletonActivityStatement(activityStatementNumber);
                                if (datadoc != null) {
                                    zalrotroTrnXBRLActivityStatement.loadDocumentElementOverwrite(datadoc, datadoc.getDocumentElement());
                                }
                            }
                        }
                    }
                    // The identifier is read after any skeleton overwrite, so the cache entry
                    // records the identifier of the document actually returned.
                    int ui = zalrotroTrnXBRLActivityStatement.getActivityStatementUpdateIdentifier();
                    CachedData cd = new CachedData(null,null,  zalrotroTrnXBRLActivityStatement, null, null,
                            null, null, null, null);
                    cd.setUpdateIdentifier(ui);
                    zalrotroTrnXBRLActivityStatementHashMapCloud.put(activityStatementNumber, cd);
                    setLastUpdateIdentifier(zalrotroTrnXBRLActivityStatement);
                    return zalrotroTrnXBRLActivityStatement;
                }
                throw new Exception("Error, unable to get activity statement, cannot read response from server");
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return Document the activity statement transactions
     * @throws Exception if errors
     */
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
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // The prefix is declared explicitly on the root so the gx namespace is bound when the
        // document is serialised.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/",
                "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for (Transaction t: ts) {
            t.appendToElement(document, businessEl);
        }
        return document;
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return Document the activity statement transactions
     * @throws Exception if errors
     */
    @Override
    public Document getActivityStatementDocument(String activityStatementNumber) throws Exception {
        return getZalrotroTrnXBRLActivityStatementDocument(activityStatementNumber);
    }

    /**
     * Get the Activity Statement Transactions
     * @param activityStatementNumber the activity statement to get the transactions for
     * @return ZalrotroTrnXBRL the activity statement transactions
     * @throws Exception if errors
     */
    @Override
    public ZalrotroTrnXBRL getActivityStatement(String activityStatementNumber) throws Exception {
        Document doc = getActivityStatementDocument(activityStatementNumber);
        // The result is rebuilt from the transactions-only document rather than taken from the
        // cache, so it holds just the business transactions.
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    /**
     * Save activity statement to the server
     * @param zalrotroTrnXBRL activity statement to save
     * @throws Exception if errors
     * @return ZalrotroTrnXBRL
     */
    @Override
    public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("activityStatement.xml", savedoc);
        if (result == null) {
            return null;
        }
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save activity statement - business");
        }
        // update the cache
        ActivityStatement as = b.getActivityStatement();
        if (as != null) {
            String asn = as.getActivityStatementNumber();
            if (asn != null && !asn.isEmpty()) {
                // Only a save that returns a positive identifier for a numbered statement replaces
                // its cache entry. Otherwise the previous entry, if any, stays and is judged by
                // the identifier check on the next load.
                int ui = result.getActivityStatementUpdateIdentifier();
                if (ui > 0) {
                    CachedData cd = new CachedData(null, null, result, null, null,
                            null, null, null, null);
                    cd.setUpdateIdentifier(ui);
                    if (zalrotroTrnXBRLActivityStatementHashMapCloud != null) {
                        zalrotroTrnXBRLActivityStatementHashMapCloud.put(asn, cd);
                    }
                }
            }
        }
        setLastUpdateIdentifier(result);
        return result;
    }

    /**
     * Generate the activity statement transactions
     * @param asNumber the activity statement number that the activity statement transactions belong to
     * @param asNumberList a list of activity statement numbers
     * @param startDate the start date of the activity statement period
     * @param endDate the end date of the activity statement period
     * @param gsttaxes a list of gst tax types
     * @param paySlipStartDate the start date of the pay slip period
     * @param paySlipEndDate the end date of the pay slip period
     * @param paygwtaxes a list of pay slip tax types
     * @return the activity statement transaction lines
     * @throws Exception if errors
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String asNumber, Set<String> asNumberList, LocalDate startDate, LocalDate endDate,
                                                                                                   ArrayList<String> gsttaxes, LocalDate paySlipStartDate, LocalDate paySlipEndDate,
                                                                                                   ArrayList<String> paygwtaxes) throws Exception {
        // This always sends a request and never reads the transactions cache. Only startDate and
        // endDate go to the server as the transaction date range.
        if (asNumber == null || asNumber.isEmpty()) {
            throw new Exception("AS number not set in generate activity statement transactions.");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot generate activity statement transactions");
        }
        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            throw new Exception("Business identifier not set, cannot generate activity statement transactions");
        }

        // Get data from server
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.ledger-app.example/soap/activity_statement");
        md.setAction("Generate");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        md.setPropMinTransactionDate(startDate);
        md.setPropMaxTransactionDate(endDate);
        ZalrotroSBRResponse response = sendDocumentToURL("https://hosted-api.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to generate activity statement transactions list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc != null) {
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();

            if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
                Document datadoc = response.getDocumentByHref("data.xml");
                if (datadoc != null) {
                    ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
                    asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());

                    setLastUpdateIdentifier(asZalrotroTrnXBRL);
                    // update the cache
                    CachedData cd = new CachedData(null, null, asZalrotroTrnXBRL,
                            null, null, null, null, null, null);
                    // Entries in this map carry the transaction update identifier, not the
                    // activity statement one used by zalrotroTrnXBRLActivityStatementHashMapCloud.
                    cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
                    cd.setActivityStatementNumber(asNumber);
                    zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);

                    Business b = asZalrotroTrnXBRL.getBusiness();
                    // A response without a business yields null rather than an empty list.
                    if (b != null) {
                        return b.getASTransactionTransactionLineArrayList();
                    }
                    return null;
                }
                throw new Exception("Error, unable to generate activity statement transactions list, cannot read response from server");
            } else if (resultCode != null && !resultCode.isEmpty()) {
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    throw new Exception(resultCode + " - " + resultDescription);
                }
                throw new Exception("Error, save failed with result code: " + resultCode);

            } else if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
        } else {
            throw new Exception("Error, unable to read response from server");
        }
        throw new Exception("Error, save failed with no result code");
    }
    /**
     * Sends the selected lines to the server's "Split" action and returns the statement's
     * remaining lines from the reply. The reply also replaces the cache entry for asNumber. A null
     * or empty selection is rejected before any request.
     */
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String asNumber,Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
        if(ttls==null||ttls.isEmpty())
        {
            throw new Exception("Error, no transaction lines selected");
        }
        boolean hasselected=false;
        StringBuilder trsb = new StringBuilder();
        for(Transaction.TransactionTransactionLine ttl:ttls)
        {
            // Every line must already belong to asNumber, and a line with no activity statement
            // number is rejected too. So a null asNumber fails here, before the explicit check
            // below.
            String ttlASNumber = ttl.getActivityStatementNumber();
            if(ttlASNumber==null||!ttlASNumber.equals(asNumber))
            {
                throw new Exception("Error, trying to remove a transaction line that is not directly on this AS. Remove it from the original AS that it was first included on");
            }
            if(hasselected)
            {
                trsb.append(",");
            }
            String tn = ttl.getTransactionNumber();
            if(tn!=null&&!tn.isEmpty())
            {
                String tln = ttl.getLineNumber();
                if(tln!=null&&!tln.isEmpty())
                {
                    // Each selected line is sent as "transaction|line", joined by commas; lines 1
                    // and 2 of T5 give "T5|1,T5|2". The order follows the set's iteration order.
                    trsb.append(tn+"|"+tln);
                }
                hasselected=true;
            }
        }
        if(asNumber==null||asNumber.isEmpty())
        {
            throw new Exception("AS number not set in remove activity statement transactions.");
        }
        // These checks come after the loop, so a wrong-statement line is reported even when the
        // identity or business is not set.
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot remove activity statement transactions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot remove activity statement transactions");
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement");
        md.setAction("Split");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        md.setPropSplitCsv(trsb.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to remove activity statement transactions list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // Only the exact, case-sensitive code "OK" counts as success; anything else falls through
        // to the error messages below.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, unable to remove activity statement transactions list, cannot read response from server");
            }
            ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
            asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(asZalrotroTrnXBRL);
            // Only the XBRL slot of the cache entry is filled. Its update identifier comes from
            // this same reply, so the next get can compare it with lastUpdateIdentifier.
            CachedData cd = new CachedData(null, null,asZalrotroTrnXBRL,null, null,null,null,null,null);
            cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
            cd.setActivityStatementNumber(asNumber);
            zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);
            Business b = asZalrotroTrnXBRL.getBusiness();
            // Null when the reply holds no business element.
            return b != null ? b.getASTransactionTransactionLineArrayList() : null;
        }
        // The thrown message prefers "code - description", then either part alone, then a generic
        // text.
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    @Override
    public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String asNumber) throws Exception {
        if(asNumber==null||asNumber.isEmpty())
        {
            throw new Exception("AS number not set in get activity statement transactions.");
        }
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot get activity statement transactions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot get activity statement transactions");
        }
        // Serve from the cache while it is fresh and the server's update identifier still matches
        CachedData cachedData = zalrotroTrnXBRLASTransactionsHashMap.get(asNumber);
        // The cache is used only when an entry, a last update identifier and its time are all set;
        // otherwise the request goes to the server.
        if(cachedData!=null&&lastUpdateIdentifier!=null&&lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if(updateId!=null) {
                    int lastASTRN = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                    // A zero or negative server identifier disables reuse. A changed identifier
                    // means the statement's transactions changed elsewhere, so the list is fetched
                    // again.
                    if (lastASTRN > 0 && lastASTRN==updateId) {
                        ZalrotroTrnXBRL gx = cachedData.getZalrotroTrnXBRL();
                        if(gx==null)
                        {
                            // A cached entry without data is returned as null rather than fetched
                            // again.
                            return null;
                        }
                        Business b = gx.getBusiness();
                        return b != null ? b.getASTransactionTransactionLineArrayList() : null;
                    }
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/transaction");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropActivityStatementNumber(asNumber);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to get activity statement transactions list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                throw new Exception("Error, unable to get activity statement transactions list, cannot read response from server");
            }
            ZalrotroTrnXBRL asZalrotroTrnXBRL = new ZalrotroTrnXBRL();
            asZalrotroTrnXBRL.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            setLastUpdateIdentifier(asZalrotroTrnXBRL);
            CachedData cd = new CachedData(null, null,asZalrotroTrnXBRL,null, null,null,null,null,null);
            cd.setActivityStatementNumber(asNumber);
            cd.setUpdateIdentifier(asZalrotroTrnXBRL.getTransactionUpdateIdentifier());
            zalrotroTrnXBRLASTransactionsHashMap.put(asNumber, cd);
            Business b = asZalrotroTrnXBRL.getBusiness();
            return b != null ? b.getASTransactionTransactionLineArrayList() : null;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }
    @Override
    public void saveActivityStatementListDownload(ZalrotroTrnXBRL activityStatementListXBRL, String credentialId, String password) throws Exception {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if(activityStatementListXBRL==null)
        {
            throw new Exception("Activity statement list data not set");
        }
        ActivityStatementList activityStatementList = activityStatementListXBRL.getActivityStatementList();
        if(activityStatementList==null)
        {
            throw new Exception("Activity statement list data not set");
        }
        // The signed subscription identifier is required before anything is built or sent.
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if(ssid==null||ssid.isEmpty())
        {
            throw new Exception("Error, the software subscription identifier is blank, cannot download activity statements");
        }
        Document savedoc = activityStatementList.buildDocument();
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc,"activityStatementList.xml",calculateSHA1Digest(savedoc.getDocumentElement()));
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement_list");
        md.setAction("Prefill");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to list activity statements, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            return;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, list failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, list failed with no result code");
            }
        }
    }
    @Override
    public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL activityStatementXBRL, String action, String credentialId, String password) throws Exception {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot download activity statements");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot download activity statements");
        }
        if(activityStatementXBRL==null)
        {
            throw new Exception("Activity statement data not set");
        }
        ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
        if(activityStatement==null)
        {
            throw new Exception("Activity statement data not set");
        }
        String ssid = getSignedSoftwareSubscriptionIdentifier();
        if(ssid==null||ssid.isEmpty())
        {
            throw new Exception("Error, the software subscription identifier is blank, cannot download activity statements");
        }
        Document savedoc = activityStatementXBRL.buildDocument();
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc,"activityStatement.xml",calculateSHA1Digest(savedoc.getDocumentElement()));
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/activity_statement");
        if(action!=null&&action.equals("lodge"))
        {
            md.setAction("Lodge");
        } else {
            md.setAction("Prelodge");
        }
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
        md.addAttachment(gatt);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap", md);
        if (response == null) {
            throw new Exception("Error, unable to validate/lodge activity statement, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // A successful reply without a data document is not an error; the caller gets null.
            if(datadoc==null)
            {
                return null;
            }
            gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            setLastUpdateIdentifier(gx);
            return gx;
        }
        if(resultCode!=null&&!resultCode.isEmpty())
        {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultCode+" - "+resultDescription);
            } else {
                throw new Exception("Error, validate/lodge failed with result code: "+resultCode);
            }
        } else {
            if(resultDescription!=null&&!resultDescription.isEmpty())
            {
                throw new Exception(resultDescription);
            } else {
                throw new Exception("Error, validate/lodge failed with no result code");
            }
        }
    }
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception
    {
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot get divisions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot get divisions");
        }
        if(zalrotroTrnXBRLDivisionCloud!=null&&lastUpdateIdentifier!=null&&lastUpdateIdentifierTime!=null) {
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lastDivisionUpdateIdentifier = lastUpdateIdentifier.getDivisionUpdateIdentifier();
                if(lastDivisionUpdateIdentifier>0&&lastDivisionUpdateIdentifier==divisionUpdateIdentifier)
                {
                    return zalrotroTrnXBRLDivisionCloud;
                }
            }
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/division");
        md.setAction("Get");
        md.setPropBusinessIdentifier(businessIdentifier);
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap",md);
        if(response==null)
        {
            throw new Exception("Error, unable to get division list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null)
        {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null&&!resultCode.isEmpty()&&resultCode.equals("OK"))
        {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc==null)
            {
                throw new Exception("Error, unable to get division list, cannot read response from server");
            }
            // The cache field is replaced before the identifier is read from it, so
            // divisionUpdateIdentifier describes the list now held.
            zalrotroTrnXBRLDivisionCloud = new ZalrotroTrnXBRL();
            zalrotroTrnXBRLDivisionCloud.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            setLastUpdateIdentifier(zalrotroTrnXBRLDivisionCloud);
            divisionUpdateIdentifier=zalrotroTrnXBRLDivisionCloud.getDivisionUpdateIdentifier();
            return zalrotroTrnXBRLDivisionCloud;
        } else {
            if(resultCode!=null&&!resultCode.isEmpty())
            {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultCode+" - "+resultDescription);
                } else {
                    throw new Exception("Error, save failed with result code: "+resultCode);
                }
            } else {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultDescription);
                } else {
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }
    }
    @Override
    public ZalrotroTrnXBRL saveDivision(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
    {
        if(zalrotroTrnXBRL==null)
        {
            throw new Exception("Error, nothing to save");
        }
        Document savedoc = zalrotroTrnXBRL.buildDocument();
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("division.xml",savedoc);
        if(result==null)
        {
            return null;
        }
        Business b = result.getBusiness();
        if(b==null)
        {
            throw new Exception("Error, unable to save division - business");
        }
        // Patch the cache only if the server's previous identifier equals ours, meaning no other
        // change landed between our last read and this save. Otherwise the cache is left as is.
        // Its identifier then no longer matches the server's, so the next load fetches the list
        // afresh.
        if(zalrotroTrnXBRLDivisionCloud!=null&&divisionUpdateIdentifier==result.getDivisionPreviousUpdateIdentifier()) {
            for(int i=0;i<b.getTransactionCount();i++)
            {
                Transaction saveTransaction = b.getTransaction(i);
                // Transactions that are null or have no division identifier cannot be matched in
                // the cache and are skipped.
                if(saveTransaction==null)
                {
                    continue;
                }
                String divisionIdentifier = saveTransaction.getDivisionIdentifier();
                if(divisionIdentifier==null||divisionIdentifier.isEmpty()) {
                    continue;
                }
                Transaction cacheTransaction = zalrotroTrnXBRLDivisionCloud.getDivisionTransaction(divisionIdentifier);
                if (cacheTransaction != null) {
                    zalrotroTrnXBRLDivisionCloud.deleteDivision(divisionIdentifier);
                }
                // start fresh
                Transaction newCacheTransaction = zalrotroTrnXBRLDivisionCloud.addBlankTransaction();
                // The saved transaction is serialised into a fresh document and loaded into a new
                // blank cache entry, so the cache entry is a separate transaction object built
                // from the saved data.
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                newCacheTransaction.loadDocumentElementOverwrite(doc,doc.getDocumentElement());
            }
            // Advance the recorded identifier only after the patch, so the cache and its
            // identifier stay in step.
            divisionUpdateIdentifier = result.getDivisionUpdateIdentifier();
        }
        setLastUpdateIdentifier(result);
        return result;
    }
    @Override
    public void deleteSelectedDivisions(Set<String> selectedDivisionIdentifiers) throws Exception
    {
        if(selectedDivisionIdentifiers==null||selectedDivisionIdentifiers.size()==0)
        {
            return;
        }
        if(zalrotroFASKey==null)
        {
            throw new Exception("FAS identity not opened cannot delete divisions");
        }
        if(businessIdentifier==null||businessIdentifier.isEmpty())
        {
            throw new Exception("Business identifier not set, cannot delete divisions");
        }
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        for(String pi:selectedDivisionIdentifiers)
        {
            // Identifiers are joined as a comma-separated list; {A, B} gives "A,B". The prefix is
            // empty only for the first.
            csvlist.append(prefix);
            csvlist.append(pi);
            prefix=",";
        }
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.freeaccountingsoftware.com.au/soap/division");
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropDivisionIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-service.example/soap",md);
        if(response==null)
        {
            throw new Exception("Error, unable to get division list, request failed");
        }
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null)
        {
            throw new Exception("Error, unable to read response from server");
        }
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null&&!resultCode.isEmpty()&&resultCode.equals("OK"))
        {
            Document datadoc = response.getDocumentByHref("data.xml");
            if(datadoc==null)
            {
                throw new Exception("Error, cannot read response from server");
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            // Same rule as in saveDivision: the cached list is edited only if no other change
            // happened between our last read and this delete.
            if(zalrotroTrnXBRLDivisionCloud!=null&&divisionUpdateIdentifier==result.getDivisionPreviousUpdateIdentifier()) {
                for(String pi:selectedDivisionIdentifiers) {
                    zalrotroTrnXBRLDivisionCloud.deleteDivision(pi);
                }
                divisionUpdateIdentifier = result.getDivisionUpdateIdentifier();
            }
            setLastUpdateIdentifier(result);
        } else {
            if(resultCode!=null&&!resultCode.isEmpty())
            {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultCode+" - "+resultDescription);
                } else {
                    throw new Exception("Error, save failed with result code: "+resultCode);
                }
            } else {
                if(resultDescription!=null&&!resultDescription.isEmpty())
                {
                    throw new Exception(resultDescription);
                } else {
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }
    }



    /**
     * Returns the cached job list only while it is fresh and its identifier still matches the
     * latest job update identifier. Otherwise it fetches the full list from the server and
     * replaces the cache.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception {

        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot get jobs");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot get jobs");
        }

        // All three values must be present before the cache can be considered. Without a recorded
        // identifier and time there is nothing to compare freshness against.
        if( this.zalrotroTrnXBRLJobCloud != null &&
            this.lastUpdateIdentifier != null &&
            this.lastUpdateIdentifierTime != null
        ) {
            LocalDateTime now = LocalDateTime.now();
            // isBefore is strict, so the cache expires exactly at goodForSeconds. Past that point
            // the list is fetched again even if the identifiers still match.
            if( now.isBefore(this.lastUpdateIdentifierTime.plusSeconds(this.goodForSeconds))) {
                int lastJobUpdateIdentifier = this.lastUpdateIdentifier.getJobUpdateIdentifier();

                // A zero or negative identifier is never treated as a match, even when
                // jobUpdateIdentifier holds the same value.
                if( lastJobUpdateIdentifier > 0 ) {

                    if (  lastJobUpdateIdentifier == this.jobUpdateIdentifier)  {

                       return this.zalrotroTrnXBRLJobCloud;
                    }
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/job" );
        md.setAction("Get");
        md.setPropBusinessIdentifier(this.businessIdentifier);
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get job list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if( resdoc == null ) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

         // Only the exact code "OK" counts as success. Any other non-empty code is thrown below,
         // with its description when one is present.
         if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, unable to get job list, cannot read response from server");
            }

            // The cache is replaced only after data.xml has been read. A failed fetch leaves the
            // previous cache and identifier as they were.
            this.zalrotroTrnXBRLJobCloud = new ZalrotroTrnXBRL();
            this.zalrotroTrnXBRLJobCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            this.setLastUpdateIdentifier(this.zalrotroTrnXBRLJobCloud);

            // This must be kept in step with the list just loaded, or the next call would miss the
            // cache.
            this.jobUpdateIdentifier = this.zalrotroTrnXBRLJobCloud.getJobUpdateIdentifier();

            return this.zalrotroTrnXBRLJobCloud ;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
             if (resultDescription != null && !resultDescription.isEmpty()) {
                 throw new Exception(resultCode + " - " + resultDescription);
             } else {
                 throw new Exception("Error, save failed with result code: " + resultCode);
             }
        }

        // Reached only when the result code is null or empty.
        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }


    /**
     * Saves through the encrypted file upload. When the server's previous job identifier equals
     * the one held locally, no other change came in between, so the saved jobs are patched into
     * the cache instead of dropping it.
     */
    @Override
    public ZalrotroTrnXBRL saveJob( ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {


        if( zalrotroTrnXBRL == null ) {
            throw new Exception("Error, nothing to save");
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        ZalrotroTrnXBRL result = this.saveFileEncryptGetXBRL("job.xml", savedoc);

        // A null result is passed back to the caller without touching the cache.
        if( result == null ) {
            return null;
        }

        Business b = result.getBusiness();

        if( b == null ) {
            throw new Exception("Error, unable to save job - business");
        }

        // If the identifiers differ, the cache is left as it is and jobUpdateIdentifier keeps its
        // old value. Once the newer identifier is recorded, the cache check in
        // loadZalrotroTrnXBRLJob can no longer match.
        if( this.zalrotroTrnXBRLJobCloud != null && this.jobUpdateIdentifier == result.getJobPreviousUpdateIdentifier() ) {
            // then we can just update this cache on the cloud cache
            for( int i = 0; i < b.getTransactionCount(); i++) {

                Transaction saveTransaction = b.getTransaction(i);

                if( saveTransaction == null ) {
                    continue;
                }

                String jobIdentifier = saveTransaction.getJobIdentifier();

                // Transactions without a job identifier cannot be matched in the cache and are
                // skipped.
                if (jobIdentifier == null || jobIdentifier.isEmpty()) {
                    continue;
                }

                Transaction cacheTransaction = this.zalrotroTrnXBRLJobCloud.getJobTransaction(jobIdentifier);

                // Removing the old entry first keeps one cache entry per job identifier, so the
                // save replaces the job rather than duplicating it.
                if( cacheTransaction != null ) {
                    this.zalrotroTrnXBRLJobCloud.deleteJob(jobIdentifier);
                }

                Transaction newCacheTransaction = this.zalrotroTrnXBRLJobCloud.addBlankTransaction();

                Document doc = this.docBuilder.newDocument();

                // copy by writing into a document and then reading into another one.
                saveTransaction.appendToElement(doc);

                // The cache gets its own parsed copy, so later changes to the saved result do not
                // reach the cached list.
                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());

            }

            // Advanced only after every transaction is patched, so the cache and its identifier
            // move together.
            this.jobUpdateIdentifier = result.getJobUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }

    @Override
    public void deleteSelectedJobs(Set<String> selectedJobIdentifiers) throws Exception {

        // An empty selection sends no request and does not need an open identity or a business
        // identifier.
        if( selectedJobIdentifiers == null || selectedJobIdentifiers.size() == 0) {
            return; //nothing to do
        }


        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot delete jobs");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot delete jobs");
        }

        // Identifiers are sent as one comma-separated value in Set iteration order, for example
        // {"J1","J2"} becomes "J1,J2".
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";

        for( String pi: selectedJobIdentifiers ) {
            csvlist.append( prefix );
            csvlist.append( pi );
            prefix = ",";
        }


        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/job" );
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropJobIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get job list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if( resdoc == null ) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // As in saveJob, the cache is pruned locally only when no other job change happened
            // since it was loaded.
            if( this.zalrotroTrnXBRLJobCloud != null && this.jobUpdateIdentifier == result.getJobPreviousUpdateIdentifier() ) {
                // then we can just update this cache on the cloud cache
                for (String pi : selectedJobIdentifiers) {
                    this.zalrotroTrnXBRLJobCloud.deleteJob(pi);
                }

                this.jobUpdateIdentifier = result.getJobUpdateIdentifier();
            }

            setLastUpdateIdentifier(result);

            return;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Same caching rule as loadZalrotroTrnXBRLJob, but keyed on the business master file update
     * identifier instead of the job update identifier.
     */
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLLeaveType() throws Exception {

        if( this.zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot get leave types");
        }

        if( this.businessIdentifier == null || this.businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot get leave types");
        }

        if( this.zalrotroTrnXBRLLeaveCloud != null &&
            this.lastUpdateIdentifier != null &&
            this.lastUpdateIdentifierTime != null
        ) {
            LocalDateTime now = LocalDateTime.now();
            if( now.isBefore(this.lastUpdateIdentifierTime.plusSeconds(this.goodForSeconds))) {
                int lui = this.lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                if( lui > 0 ) {

                    if (  lui == this.leaveTypeUpdateIdentifier)  {

                        return this.zalrotroTrnXBRLLeaveCloud;
                    }
                }
            }
        }

        MessageDetails md = this.zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/leave_type" );
        md.setAction("Get");
        md.setPropBusinessIdentifier(this.businessIdentifier);

        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get leave type list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if( resdoc == null ) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // Unlike jobs, a successful reply without data.xml is not an error. It yields an empty
        // business, so an empty leave type list is still cached.
        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            this.zalrotroTrnXBRLLeaveCloud = new ZalrotroTrnXBRL();

            if( datadoc == null) {
                this.zalrotroTrnXBRLLeaveCloud.initBusiness();
            } else {
                this.zalrotroTrnXBRLLeaveCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            }

            this.setLastUpdateIdentifier(this.zalrotroTrnXBRLLeaveCloud);

            this.leaveTypeUpdateIdentifier = this.zalrotroTrnXBRLLeaveCloud.getBusinessMasterFileUpdateIdentifier();

            return this.zalrotroTrnXBRLLeaveCloud ;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Mirrors saveJob for leave types, using the business master file identifiers to decide
     * whether the cache can be patched in place.
     */
    @Override
    public ZalrotroTrnXBRL saveLeaveType( ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {

        if( zalrotroTrnXBRL == null ) {
            throw new Exception("Error, nothing to save");
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        ZalrotroTrnXBRL result = this.saveFileEncryptGetXBRL("leaveType.xml", savedoc);

        if( result == null ) {
            return null;
        }

        Business b = result.getBusiness();

        if( b == null ) {
            throw new Exception("Error, unable to save leave type - business");
        }

        if( this.zalrotroTrnXBRLLeaveCloud != null &&
                this.leaveTypeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() ) {
            // then we can just update this cache on the cloud cache
            for( int i = 0; i < b.getTransactionCount(); i++) {

                Transaction saveTransaction = b.getTransaction(i);

                if( saveTransaction == null ) {
                    continue;
                }

                String leaveIdentifier = saveTransaction.getLeaveIdentifier();

                if (leaveIdentifier == null || leaveIdentifier.isEmpty()) {
                    continue;
                }

                Transaction cacheTransaction = this.zalrotroTrnXBRLLeaveCloud.getLeaveTypeTransaction(leaveIdentifier);

                if( cacheTransaction != null ) {
                    this.zalrotroTrnXBRLLeaveCloud.deleteLeaveType(leaveIdentifier);
                }

                // Copying through a separate document keeps the cached transaction independent of
                // the saved result.
                Document doc = this.docBuilder.newDocument();

                saveTransaction.appendToElement(doc);

                Transaction newCacheTransaction = this.zalrotroTrnXBRLLeaveCloud.addBlankTransaction();

                newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
            }

            this.leaveTypeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
        }

        setLastUpdateIdentifier(result);

        return result;
    }


    /**
     * Mirrors deleteSelectedJobs. The leave identifiers are sent comma-joined in the leave
     * identifier property.
     */
    @Override
    public void deleteSelectedLeaveTypes(Set<String> selectedLeaveIdentifiers) throws Exception {

        if( selectedLeaveIdentifiers == null || selectedLeaveIdentifiers.isEmpty()) {
         return;
        }

        if( zalrotroFASKey == null ) {
            throw new Exception("FAS identity not opened cannot delete leave types");
        }

        if( businessIdentifier == null || businessIdentifier.isEmpty() ) {
            throw new Exception("Business identifier not set, cannot delete leave types");
        }

        StringBuilder csvlist = new StringBuilder();
        String prefix = "";

        for( String pi: selectedLeaveIdentifiers ) {
            csvlist.append( prefix );
            csvlist.append( pi );
            prefix = ",";
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService( "http://www.freeaccountingsoftware.com.au/soap/leave_type" );
        md.setAction("Delete");
        md.setPropBusinessIdentifier(businessIdentifier);
        md.setPropLeaveIdentifier(csvlist.toString());
        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        if( response == null ) {
            throw new Exception("Error, unable to get leave type list, request failed");
        }

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if( resdoc == null ) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {

            Document datadoc = response.getDocumentByHref("data.xml");

            if( datadoc == null) {
                throw new Exception("Error, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();

            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            // The cache is pruned only when its identifier equals the server's previous one.
            // Otherwise it is left to fail the next cache check.
            if( this.zalrotroTrnXBRLLeaveCloud != null &&
                    this.leaveTypeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() ) {

                for (String pi : selectedLeaveIdentifiers) {
                    this.zalrotroTrnXBRLLeaveCloud.deleteLeaveType(pi);
                }

                this.leaveTypeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
            }


            this.setLastUpdateIdentifier(result);
            return;
        } else if( resultCode != null && !resultCode.isEmpty() ) {
            if (resultDescription != null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Builds a new document from the possibly cached leave type list. Callers receive a separate
     * tree rather than the cached objects. Returns null when no list or business is available.
     */
    @Override
    public Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception {


        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLLeaveType();

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        ArrayList<Transaction> ts = b.getTransactionArrayList();

        if( ts == null ) {
            return null;
        }

        Document document = docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declaring the gx prefix on the root lets the document serialize with the prefix bound.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        for( Transaction t: ts ) {
            t.appendToElement(document, businessEl);
        }

        return document;
    }

    /**
     * Parsed again from a fresh document, so changes made by the caller do not alter the cached
     * leave type list.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception {
        Document doc = this.getZalrotroTrnXBRLLeaveTypeDocument();

        if( doc == null ) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());

        return gx;
    }

    /**
     * Returns a gx:zalrotro document holding only the one matching leave type, or null when the
     * identifier is empty or not found.
     */
    @Override
    public Document getLeaveTypeDocument(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }

        Document document = null;

        ZalrotroTrnXBRL gx = this.loadZalrotroTrnXBRLLeaveType();

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        Transaction t = b.getLeaveTypeTransaction(leaveIdentifier);

        if( t == null ) {
            return null;
        }

        document = this.docBuilder.newDocument();

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);

        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        t.appendToElement(document, businessEl);


        return document;
    }

    @Override
    public ZalrotroTrnXBRL getLeaveType(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }
        Document doc = this.getLeaveTypeDocument(leaveIdentifier);

        if( doc == null ) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();

        gx.loadDocumentElement(doc, doc.getDocumentElement());

        return gx;
    }

    /**
     * The document built by getLeaveTypeDocument holds exactly one transaction, so index 0 is the
     * requested leave type.
     */
    @Override
    public Transaction getLeaveTypeTransaction(String leaveIdentifier) throws Exception {
        if( leaveIdentifier == null || leaveIdentifier.isEmpty() ) {
            return null;
        }

        ZalrotroTrnXBRL gx = this.getLeaveType(leaveIdentifier);

        if( gx == null ) {
            return null;
        }

        Business b = gx.getBusiness();

        if( b == null ) {
            return null;
        }

        return b.getTransaction(0);
    }

    /**
     * Sends the transaction to the server to have calculation rules applied and returns the
     * server's version. It records the last update identifier but does not change the job or leave
     * type caches.
     */
    @Override
    public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL ) throws Exception {

        if( this.zalrotroFASKey == null ) {
            throw new Exception("Error, zalrotro key not set cannot encrypt saved data. Set key first." );
        }

        if( this.businessIdentifier == null || this.businessIdentifier.isEmpty() ) {
            throw new Exception("Error, cloud request to save data but no business identifier set." );
        }

        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // Create an attachment object with a file name and a digest of the document
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "transaction.xml", this.calculateSHA1Digest(savedoc.getDocumentElement()));

        MessageDetails md = this.zalrotroFASKey.newMessageDetails();
        md.setService( "http://www.freeaccountingsoftware.com.au/soap/calculation_rule" );
        md.setAction("Submit");

        if( this.businessIdentifier != null && !this.businessIdentifier.isEmpty() ) {
            md.setPropBusinessIdentifier(this.businessIdentifier);
        }

        if( gatt != null ) {
            md.addAttachment(gatt);
        }

        ZalrotroSBRResponse response = this.sendDocumentToURL("https://soap.hosted.example/soap", md);

        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");

        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }


        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());


        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        if( resultCode != null && !resultCode.isEmpty() && resultCode.equals( "OK" ) ) {
            Document datadoc = response.getDocumentByHref("data.xml");

            if (datadoc == null) {
                throw new Exception("Error, unable to read response document from server");
            }

            ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
            gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            this.setLastUpdateIdentifier(gt);

            return gt;

        }

        if( resultCode != null && !resultCode.isEmpty() ) {
            if( resultDescription != null && !resultDescription.isEmpty() ) {
                throw new Exception( resultCode + " - " + resultDescription );
            } else {
                throw new Exception( "Error, save failed with result code: " + resultCode);
            }
        }

        if( resultDescription != null && !resultDescription.isEmpty() ) {
            throw new Exception( resultDescription);
        } else {
            throw new Exception( "Error, save failed with no result code");
        }
    }

    /**
     * Hosted files never support machine credentials, so this always throws.
     */
    @Override
    public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
        throw new Exception("Hosted files do not us ehte Machine credential. You need to nominate the software provider using the Software Subscription ID (SSID)");
    }
	
	/**
	 * The raw lodge used by lodgeSTP and lodgeSTP2
	 * @param service
	 * @param action
	 * @param zalrotroTrnXBRL
	 * @param signed_SSID
	 * @param password
	 * @param stslogFileName
	 * @param logFileName
	 * @param unzippedLogFileName
	 * @throws Exception
	 */
	public void doTheLodgeSTP(String service, String action, ZalrotroTrnXBRL zalrotroTrnXBRL, String signed_SSID,
			String password,
			String stslogFileName, String logFileName, String unzippedLogFileName ) throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot lodge STP batch");
		}
		
		// The password is checked against the opened FAS identity before anything is built or
		// sent, so a wrong password never reaches the server.
		if(!zalrotroFASKey.verifyPassword(password.toCharArray())) {
			throw new Exception("Password incorrect. Use your FAS login password");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot lodge STP batch");
		}
		
		Business b = zalrotroTrnXBRL.getBusiness();
		if(b == null) {
			throw new Exception("Batch transaction is not set, cannot lodge STP batch");
		}
		
		// Only the first transaction of the business is read, and its batch is what gets lodged.
		Transaction batchTransaction = b.getTransaction(0);
		if(batchTransaction == null) {
			throw new Exception("Batch transaction is not set, cannot lodge STP batch");
		}
		
		Batch batch = batchTransaction.getBatch();
		if(batch == null) {
			throw new Exception("Batch is not set, cannot lodge STP batch");
		}
		
		// Serialise batch and send it
		Document savedoc = batch.buildDocument();
		// The attachment carries a SHA-1 digest of the batch document element, so it must be
		// computed from the same document that is attached.
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(savedoc, "batch.xml", calculateSHA1Digest(savedoc.getDocumentElement()));

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService(service);
		md.setAction(action);
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSignedSoftwareSubscriptionIdentifier(signed_SSID);
		md.addAttachment(gatt);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		// The outcome is read only from the res.xml part of the reply, and a reply without it is
		// treated as a failure.
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Any result code other than exactly "OK" fails. The message uses whatever parts are
		// present: code "E1" with description "bad" gives "E1 - bad", a description alone is used
		// as it is, and with neither a generic text is used.
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, lodge/update failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, lodge/update failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
	}
	
	@Override
	public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String signed_SSID, String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		doTheLodgeSTP("http://www.ledger-app.example/soap/stp_batch", action, zalrotroTrnXBRL, signed_SSID,
				password,
				null, null, null);
	}

	@Override
	public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String signed_SSID, String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		doTheLodgeSTP("http://www.ledger-app.example/soap/stp_batch", action, zalrotroTrnXBRL, signed_SSID, 
				password,
				null, null, null);
	}	
	
	/**
	 * Asks the server to pull the STP messages for the given batch. Nothing is returned; retrieve
	 * the batch again when the results are required.
	 * @param zalrotroTrnXBRL - Batch to pull the messages for
	 * @param transactions - not used in hosted installations
	 * @param credentialId - not used in hosted installations
	 * @param password - not used in hosted installations
	 * @param stslogFileName - not used in hosted installations
	 * @param logFileName - not used in hosted installations
	 * @param unzippedLogFileName - not used in hosted installations
	 * @throws Exception
	 */
	@Override
	public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId,
			String password,
			String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot pull STP messages");
		}
		
		Business business = zalrotroTrnXBRL.getBusiness();
		if(business == null) {
			throw new Exception("Error, cannot load batch, cannot pull messages");
		}
		
		Transaction transaction = business.getTransaction(0);
		if(transaction == null) {
			throw new Exception("Error, cannot load batch transaction, cannot pull messages");
		}

		Batch batch = transaction.getBatch();
		if(batch == null) {
			throw new Exception("Batch no specified, nothing to pull messages");
		}		
		
		if(batch == null) {
			throw new Exception("Error, batch not set. Must save before message retrieval.");
		}	
		
		String batchIdentifier = batch.getBatchIdentifier();
		if(batchIdentifier == null) {
			throw new Exception("Error, batch identifier not set. Must save before message retrieval.");
		}
		
		String originalStatus = batch.getBatchStatus();
		// Messages can be pulled only for a batch already sent, with status "sent" or
		// "authorised_sent".
		if(originalStatus == null || 
				(!originalStatus.equals("sent") && !originalStatus.equals("authorised_sent"))) {
			throw new Exception("Error, batch is not sent. You need to send it to the ATO before "
					+ "retrieving messages.");
		}
		
		String ssid = getSignedSoftwareSubscriptionIdentifier();
		if(ssid == null || ssid.isEmpty()) {
			throw new Exception("Error, the software subscription identifier is blank, "
					+ "cannot pull STP messages");
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/stp_batch");
		md.setAction("Pull");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBatchIdentifier(batchIdentifier);
		md.setPropSignedSoftwareSubscriptionIdentifier(ssid);
			
		// The reply is not read here. Results come from retrieving the batch again.
		sendDocumentToURL("https://gateway.example/soap", md);
	}	
	
	/**
	 * Recommended time, in seconds, until the next auto retrieve of a sent batch, counted from the
	 * batch lodge timestamp. The schedule depends on the number of records in the batch:
	 *   up to 100: at 70, 140, 450 and 760 seconds, then every 300 seconds
	 *   up to 200: at 130, 260, 870 and 1480 seconds, then every 600 seconds
	 *   up to 1000: at 610, 1220, 2430 and 3640 seconds, then every 1200 seconds
	 *   more: at 3610, 5420, 9030 and 12640 seconds, then every 1800 seconds
	 * 
	 * @param zalrotroTrnXBRL
	 * @return seconds to wait until next retrieve attempt, -1 if the batch is not sent or the
	 * retrieve schedule cannot be worked out
	 */
	@Override
	public long secondsToNextRetrieve(ZalrotroTrnXBRL zalrotroTrnXBRL) {
		Business business = zalrotroTrnXBRL.getBusiness();
		if(business == null) return -1;
		
		Transaction transaction = business.getTransaction(0);
		if(transaction == null) return -1;

		Batch batch = transaction.getBatch();
		if(batch == null) return -1;
		
		String batchIdentifier = batch.getBatchIdentifier();
		if(batchIdentifier == null || batchIdentifier.isEmpty()) return -1;
		
		String batchStatus = batch.getBatchStatus();
		if(batchStatus == null || (!batchStatus.equals("sent") && !batchStatus.equals("authorised_sent")))
			return -1;
		
		PEE0003Payroll pr = batch.getPEE0003Payroll();
		if(pr == null) return -1;
		
		String paySlipCount = pr.getInteractionRecordCt();
		int pri = -1;
		// A null or non-numeric record count throws NumberFormatException and ends in -1, like
		// every other case where the schedule cannot be worked out.
		try {
			pri = Integer.parseInt(paySlipCount);
		} catch (Exception e) {
			return -1;
		}
		
		if(pri < 0) return -1;
		
		String batchLodgeTimestamp = batch.getBatchLodgeTimestamp();
		// Format yyyy-MM-ddTHH:mm:ss.SSSZ in UTC
		if(batchLodgeTimestamp == null || batchLodgeTimestamp.isEmpty()) return -1;
	    // The 'Z' is a literal, so only timestamps ending in Z parse, and a missing ".SSS" part
	    // fails the parse and yields -1. A new formatter is built on each call because
	    // SimpleDateFormat holds parse state and must not be shared between threads.
	    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
	    
	    Date lodgedTime = null;
		try {
			lodgedTime = isoFormat.parse(batchLodgeTimestamp);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		if(lodgedTime == null) return -1;
		
		Instant now = Instant.now();
		Instant then = lodgedTime.toInstant();
		long seconds = now.getEpochSecond() - then.getEpochSecond();
		
		// Record counts above 86400 give -1.
		if(pri > 86400) return -1;
		
		if(pri <= 100) {
			// A lodge timestamp in the future makes seconds negative, so this branch returns more
			// than 70 rather than a negative wait.
			if(seconds < 70) return 70 - seconds;
			if(seconds < 140) return 140 - seconds;
			if(seconds < 450) return 450 - seconds;
			if(seconds < 760) return 760 - seconds;
			// Past the fourth fixed point, retries repeat every 300 seconds from 760. For example,
			// at 1000 seconds elapsed, (1000 - 760) % 300 = 240, so this returns 60 and the next
			// retrieve is at 1060. At exactly 1060 the remainder is 0 and this returns 300, so the
			// result is always between 1 and 300.
			return 300 - (seconds - 760) % 300;			
		} else if(pri <= 200) {
			if(seconds < 130) return 130 - seconds;
			if(seconds < 260) return 260 - seconds;
			if(seconds < 870) return 870 - seconds;
			if(seconds < 1480) return 1480 - seconds;
			return 600 - (seconds - 1480) % 600;	
		} else if(pri <= 1000) {
			if(seconds < 610) return 610 - seconds;
			if(seconds < 1220) return 1220 - seconds;
			if(seconds < 2430) return 2430 - seconds;
			if(seconds < 3640) return 3640 - seconds;
			return 1200 - (seconds - 3640) % 1200;	
		} else {
			if(seconds < 3610) return 3610 - seconds;
			if(seconds < 5420) return 5420 - seconds;
			if(seconds < 9030) return 9030 - seconds;
			if(seconds < 12640) return 12640 - seconds;
			return 1800 - (seconds - 12640) % 1800;	
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution() throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get super contributions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get super contributions");
		}	
		
		// Try and read from cache
		// The cache is only used within goodForSeconds of the last update identifier
		if(zalrotroTrnXBRLSuperC != null && lastUpdateIdentifier != null &&
				lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				// and only while the update identifier is unchanged
				int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
				// Requiring lui > 0 stops the -1 sentinel from matching the initial or cleared
				// superContributionUpdateIdentifier. The cache is served only while both the time
				// window and the identifier agree.
				if(lui > 0 && lui == superContributionUpdateIdentifier) {
					return zalrotroTrnXBRLSuperC;
				}
			}
		}
		
		// Fetch the super contributions from the server
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		zalrotroTrnXBRLSuperC = new ZalrotroTrnXBRL();
		// A successful reply without data.xml means an empty list, which is still cached along
		// with its update identifier.
		if(datadoc == null) {
			zalrotroTrnXBRLSuperC.initSuperContributionList();
		} else {
			zalrotroTrnXBRLSuperC.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		}
		
		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(zalrotroTrnXBRLSuperC);
		superContributionUpdateIdentifier = zalrotroTrnXBRLSuperC.getBusinessMasterFileUpdateIdentifier();
		
		return zalrotroTrnXBRLSuperC;
	}
	
	@Override
	public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		if(zalrotroTrnXBRL == null) {
			throw new Exception("Error, nothing to save");
		}		
		
		Document savedoc = zalrotroTrnXBRL.buildDocument();		
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("superContribution.xml", savedoc);
		if(result == null) return null;
		
		Business b = result.getBusiness();
		if(b == null) {
			throw new Exception("Error, unable to save super contribution - business");
		}
		
		// Now update the cache with the changed docs
		if(zalrotroTrnXBRLSuperC != null) {
			Business cacheB = zalrotroTrnXBRLSuperC.getBusiness();
			// The cache is merged only when this save followed directly from the cached state,
			// that is, when its previous update identifier equals the one cached. Otherwise
			// superContributionUpdateIdentifier keeps its old value, so the cache is served again
			// only if the last update identifier still equals it.
			if(cacheB != null && superContributionUpdateIdentifier == 
					result.getBusinessMasterFilePreviousUpdateIdentifier()) {
				
				// Go through transactions saved
				for(int i=0; i < b.getTransactionCount(); i++) {
					Transaction saveTransaction = b.getTransaction(i);
					if(saveTransaction == null) continue;

					// Remove any cached copy of the saved transaction
					String superContributionIdentifier = saveTransaction.getSuperContributionIdentifier();
					// Transactions without an identifier cannot be matched against the cache, so
					// they are left out of it.
					if(superContributionIdentifier == null || superContributionIdentifier.isEmpty()) continue;

					// The cached copy is deleted before the saved one is added, so a transaction
					// is never listed twice under the same identifier.
					Transaction cacheTransaction = cacheB.getSuperContributionTransaction(superContributionIdentifier);
					if(cacheTransaction != null) {
						HashSet<String> d = new HashSet<String>();
						d.add(superContributionIdentifier);
						cacheB.deleteSuperContributionTransactions(d);
					}

					// Add the saved transaction to the cache
					Document doc = docBuilder.newDocument();
					saveTransaction.appendToElement(doc);
					Transaction newCacheTransaction = zalrotroTrnXBRLSuperC.addBlankTransaction();
					newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
				}

				// Note the update identifier result has been saved for possible later deletions
				superContributionUpdateIdentifier =
						result.getBusinessMasterFileUpdateIdentifier();
			}
		}

		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(result);					
		
		return result;		
	}
	
	@Override
	public void deleteSelectedSuperContributions(Set<String> selectedSuperContributionIdentitifers) 
			throws Exception {
		// A null or empty selection returns before any identity checks or server call.
		if(selectedSuperContributionIdentitifers == null || selectedSuperContributionIdentitifers.isEmpty())
			return;
		
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot delete super contributions");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot delete super contributions");
		}	
		
		StringBuilder csvlist = new StringBuilder();
		String prefix = "";
		HashSet<String> scs = new HashSet<String>();
		// The identifiers go to the server as one comma-joined string, for example {"a","b"}
		// becomes "a,b", and they are also kept in a set for the local cache deletion.
		for(String sci : selectedSuperContributionIdentitifers) {
			scs.add(sci);
			csvlist.append(prefix);
			csvlist.append(sci);
			prefix = ",";
		}
		if(scs.isEmpty()) {
			throw new Exception("Error, no super contribution specified to delete");
		}
		
		// Ask the server to delete the selected super contributions
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc");
		md.setAction("Delete");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(csvlist.toString());
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, delete failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, delete failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		boolean cacheupdated = false;
		if(datadoc != null) {
			result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
			
			// Set up the lastupdateidentifier for the file
			setLastUpdateIdentifier(result);					
			
			// Now update the cache with the changed docs - delete the items supplied
			if(zalrotroTrnXBRLSuperC != null) {
				Business cacheB = zalrotroTrnXBRLSuperC.getBusiness();
				// Deletions are applied locally only when the server's previous update identifier
				// equals the cached one. Otherwise the cache would be out of step with the server.
				if(cacheB != null && superContributionUpdateIdentifier == 
						result.getBusinessMasterFilePreviousUpdateIdentifier()) {
					cacheB.deleteSuperContributionTransactions(scs);			
					superContributionUpdateIdentifier =
							result.getBusinessMasterFileUpdateIdentifier();
					cacheupdated = true;
				}
			}			
		}
		
		// The cache is dropped when no data.xml came back or the identifiers do not chain from the
		// cached state. Resetting to -1 makes the next load fetch from the server.
		if(!cacheupdated) {
			// We couldn't figure out proper update identifiers and types, so just kill the cache
			zalrotroTrnXBRLSuperC = null;
			superContributionUpdateIdentifier = -1;
		}
	}

	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee() throws Exception {
		if(zalrotroFASKey == null) {
			throw new Exception("FAS identity not opened cannot get super contribution payees");
		}
		
		if(businessIdentifier == null || businessIdentifier.isEmpty()) {
			throw new Exception("Business identifier not set, cannot get super contribution payees");
		}	
		
		// Try and read from cache
		// The cache is only used within goodForSeconds of the last update identifier
		if(zalrotroTrnXBRLSuperCPayee != null && lastUpdateIdentifier != null &&
				lastUpdateIdentifierTime != null) {
			LocalDateTime now = LocalDateTime.now();
			if(now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
				// and only while the update identifier is unchanged
				int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
				// Requiring lui > 0 stops the -1 sentinel from matching the initial payee
				// identifier. The cache is served only while both the time window and the
				// identifier agree.
				if(lui > 0 && lui == superContributionPayeeUpdateIdentifier) {
					return zalrotroTrnXBRLSuperCPayee;
				}
			}
		}
		
		// Fetch the super contribution payees from the server
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.ledger-app.example/soap/superc_payee");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
			
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", md);
		response.parseResponse();
		
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null) {
			throw new Exception("Error, unable to read response from server");
		}		
		
		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK")) {
			if(resultCode == null || resultCode.isEmpty()) {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with no result code");					
				} else {
					throw new Exception(resultDescription);
				}

			} else {
				if(resultDescription == null || resultDescription.isEmpty()) {
					throw new Exception("Error, get failed with result code: " + resultCode);					
				} else {
					throw new Exception(resultCode + " - " + resultDescription);
				}
			}
		}
		
		Document datadoc = response.getDocumentByHref("data.xml");
		zalrotroTrnXBRLSuperCPayee = new ZalrotroTrnXBRL();
		// A successful reply without data.xml means an empty list, which is still cached along
		// with its update identifier.
		if(datadoc == null) {
			zalrotroTrnXBRLSuperCPayee.initSuperContributionPayeeList();
		} else {
			zalrotroTrnXBRLSuperCPayee.loadDocumentElement(datadoc, datadoc.getDocumentElement());
		}
		
		// Set up the lastupdateidentifier for the file
		setLastUpdateIdentifier(zalrotroTrnXBRLSuperCPayee);
		superContributionPayeeUpdateIdentifier = zalrotroTrnXBRLSuperCPayee.getBusinessMasterFileUpdateIdentifier();
		
		return zalrotroTrnXBRLSuperCPayee;
	}

	@Override
	public ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		if ( zalrotroTrnXBRL == null )
		{
			throw new Exception("Error, nothing to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("superContributionPayee.xml",savedoc);
		
		// A null save result returns at once, leaving the cache and last update identifier
		// untouched.
		if ( result == null )
		{
			return null;
		}
		
		Business b = result.getBusiness();
		if ( b == null )
		{
			throw new Exception("Error, unable to save super contribution payee - business");
		}

		if ( zalrotroTrnXBRLSuperCPayee != null )
		{
			Business cacheB = zalrotroTrnXBRLSuperCPayee.getBusiness();
			if ( cacheB != null )
			{
				// Patch the cache only if it was current for the exact state this save was applied
				// to. For example, a cache at 41 and a save reporting previous 41, new 42 is
				// patched and moves to 42. If the save reports previous 43, the cache stays at 41
				// and no longer matches.
				if ( superContributionPayeeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() )
				{
					// The cache can be updated
					for ( int i=0; i<b.getTransactionCount(); i++ )
					{
						Transaction saveTransaction = b.getTransaction(i);
						if ( saveTransaction != null )
						{
							String superContributionPayeeIdentifier = saveTransaction.getSuperContributionPayeeIdentifier();
							if ( superContributionPayeeIdentifier != null && !superContributionPayeeIdentifier.isEmpty() )
							{
								// Remove any cached payee with the same identifier first, so
								// adding the saved copy does not leave two entries for one payee.
								Transaction cacheTransaction = cacheB.getSuperContributionPayeeTransaction(superContributionPayeeIdentifier);
								if ( cacheTransaction != null )
								{
									HashSet<String> d = new HashSet<String>();
									d.add(superContributionPayeeIdentifier);
									cacheB.deleteSuperContributionPayeeTransactions(d);
								}

								// Round-trip through a fresh DOM document so the cache gets its
								// own transaction object, built from the saved one, instead of
								// sharing the result's.
								Document doc = docBuilder.newDocument();
								saveTransaction.appendToElement(doc);
								
								Transaction newCacheTransaction = zalrotroTrnXBRLSuperCPayee.addBlankTransaction();
								newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
							}
						}
					}
					// Advance only after every saved transaction has been applied, so a partly
					// patched cache never claims the newer identifier.
					superContributionPayeeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
				}
			}
		}
		
		// Recorded whether or not the cache was patched.
		setLastUpdateIdentifier(result);
		// Whether or not the cache could be updated, we save and return the result
		return result;
	}

	// Not supported for hosted businesses
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution() throws Exception
	{
		throw new Exception("loadZalrotroTrnXBRLCounterpartySuperContribution not implemented for hosted businesses");
	}
	
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContribution(String superContributionIdentifier, String counterpartySuperContributionIdentifier) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot get counterparty super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get counterparty super contributions");
		}

		// Only the counterparty identifier is required; the super contribution identifier is sent
		// as given.
		if ( counterpartySuperContributionIdentifier == null || counterpartySuperContributionIdentifier.isEmpty() )
		{
			throw new Exception("Super contribution identifier not set, cannot get counterparty super contributions");
		}

		// Read cache and maybe reload
		CachedData cachedData = cache_zalrotroTrnXBRLCounterpartySuperC.get(counterpartySuperContributionIdentifier);
		// A cached entry is served only when all of these hold: the entry exists, a last update
		// identifier and its time are set, fewer than goodForSeconds have passed, the entry
		// carries an update identifier, and that identifier is positive and equal to the current
		// one. Any other case falls through to a server fetch.
		if ( cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null )
		{
			LocalDateTime now = LocalDateTime.now();
			if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
			{
				Integer updateId = cachedData.getUpdateIdentifier();
				if ( updateId != null )
				{
					int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
					// A current identifier of zero or below never counts as a match, even if the
					// entry holds the same value.
					if ( lui>0 )
					{
						if ( lui == updateId.intValue() )
						{
							// Still good, do not reload from cloud
							return cachedData.getZalrotroTrnXBRL();
						}
					}
				}
			}
			
			// Remove and force reload
			cache_zalrotroTrnXBRLCounterpartySuperC.remove(counterpartySuperContributionIdentifier);
			// The list cache for the same super contribution is dropped too, so it cannot outlive
			// a stale single entry. superContributionIdentifier is not checked here, so it may be
			// null or empty.
			cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(superContributionIdentifier);
		md.setPropCounterpartySuperContributionIdentifier(counterpartySuperContributionIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact code "OK" is success; null and empty count as failure. The message
		// prefers code plus description, then code alone, then description alone, then a generic
		// text.
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// A successful reply with no data document is cached as an empty list, the same as real
		// data.
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			gx.initCounterpartySuperContributionList();
		}
		else
		{
			gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		}

		// Record the response's update identifier before caching, so the new entry matches the
		// current identifier.
		setLastUpdateIdentifier(gx);
		CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
		// The entry is stamped with the identifier the server returned. It stays valid until a
		// later call records a different one or the time window passes.
		cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
		cache_zalrotroTrnXBRLCounterpartySuperC.put(counterpartySuperContributionIdentifier,cd);
		return gx;
	}

	@Override
	public ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		if ( zalrotroTrnXBRL == null )
		{
			throw new Exception("Error, nothing to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterpartySuperContribution.xml",savedoc);
		
		if ( result == null )
		{
			return null;
		}
		
		Business b = result.getBusiness();
		if ( b == null )
		{
			throw new Exception("Error, unable to save counterparty super contribution - business");
		}
		// Recorded before the cache loop, so entries stamped below carry the same identifier that
		// is now current.
		setLastUpdateIdentifier(result);

		for ( int i=0; i<b.getTransactionCount(); i++ )
		{
			Transaction t = b.getTransaction(i);
			String csci = t.getCounterpartySuperContributionIdentifier();
			if ( csci != null && !csci.isEmpty() )
			{
				// Update cache
				ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
				gx.initCounterpartySuperContributionList();
				Transaction gxT = gx.addBlankTransaction();
				Document doc = docBuilder.newDocument();
				t.appendToElement(doc);

				gxT.loadDocumentElement(doc, doc.getDocumentElement());

				CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
				cd.setUpdateIdentifier(result.getBusinessMasterFileUpdateIdentifier());
				cache_zalrotroTrnXBRLCounterpartySuperC.put(csci,cd);
			}
			// Invalidate the list cache for this super contribution
			String sci = t.getSuperContributionIdentifier();
			if ( sci != null && !sci.isEmpty() )
			{
				cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(sci);
			}
		}
		return result;
	}

	@Override
	public void deleteSelectedCounterpartySuperContributions(String superContributionIdentifier, Set<String> selectedCounterpartySuperContributionIdentitifers) throws Exception
	{
		// A null or empty selection returns before any identity or business checks, and nothing is
		// sent.
		if ( selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0 )
		{
			return;
		}
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot delete counterparty super contributions");
		}
		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot delete counterparty super contributions");
		}
		if ( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) 
		{
			throw new Exception("Error, no super contribution identifier set");
		}

		// Identifiers are joined with commas in the set's iteration order, for example {"a","b"}
		// gives "a,b".
		StringBuilder csvlist = new StringBuilder();
		String prefix = "";
		HashSet<String> cscs = new HashSet<String>();

		for ( String csci:selectedCounterpartySuperContributionIdentitifers )
		{
			cscs.add(csci);
			csvlist.append(prefix);
			csvlist.append(csci);
			prefix = ",";
		}

		if ( cscs.size() <= 0 )
		{
			throw new Exception("Error, no counterparty super contribution specified to delete");
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Delete");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(superContributionIdentifier);
		// The comma list travels in the same property a single get uses for one identifier.
		md.setPropCounterpartySuperContributionIdentifier(csvlist.toString());

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, delete failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, delete failed with no result code");
				}
			}
		}
		
		// Caches are cleared only after the server reports "OK". A failed delete throws first and
		// leaves them as they were.
		for ( String csci:cscs )
		{
			cache_zalrotroTrnXBRLCounterpartySuperC.remove(csci);
		}

		cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
	}
	
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String superContributionIdentifier) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot get counterparty super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get counterparty super contributions");
		}

		if ( superContributionIdentifier == null || superContributionIdentifier.isEmpty() )
		{
			throw new Exception("Super contribution identifier not set, cannot get counterparty super contributions");
		}

		// Read cache and maybe reload
		CachedData cachedData = cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.get(superContributionIdentifier);
		// Same freshness rule as for single counterparty entries: inside the time window, with a
		// positive update identifier equal to the entry's.
		if ( cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null )
		{
			LocalDateTime now = LocalDateTime.now();
			if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
			{
				Integer updateId = cachedData.getUpdateIdentifier();
				if ( updateId != null )
				{
					int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
					if ( lui>0 )
					{
						if ( lui == updateId.intValue() )
						{
							// Still good, do not reload from cloud
							return cachedData.getZalrotroTrnXBRL();
						}
					}
				}
			}
			
			// Remove and force reload
			cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		// The counterparty identifier is left unset, which is what separates this list request
		// from the single get.
		md.setPropSuperContributionIdentifier(superContributionIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			gx.initCounterpartySuperContributionList();
		}
		else
		{
			gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		}

		setLastUpdateIdentifier(gx);
		
		CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
		cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
		cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.put(superContributionIdentifier,cd);
		return gx;
	}
	
	@Override
	public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot generate super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot generate super contributions");
		}

		if ( startDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as start date is not set");
		}
		
		if ( endDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as end date is not set");
		}
		
		if ( paymentDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as payment date is not set");
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/superc");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMinTransactionDate(startDate);
		md.setPropMaxTransactionDate(endDate);
		md.setPropTransactionDate(paymentDate);
		// Without amendall no processing option is sent at all.
		if ( amendall )
		{
			md.setPropProcessingOption("amend");
		}

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// Unlike the get methods, generation returns null when there is no data document. The last
		// update identifier is then left unchanged.
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			return null;
		}

		
		gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		// Generated results are not cached, and no counterparty cache entry is removed here. Those
		// entries rely on the update identifier check to expire.
		setLastUpdateIdentifier(gx);
		
		return gx;
	}
	
	// Not supported for hosted businesses
	@Override
	public Counterparty getCounterpartyForCounterpartySuperContribution(String superContributionIdentifier, String csci) throws Exception
	{
		throw new Exception("Error, getCounterpartyForCounterpartySuperContribution not implemented for hosted businesses");
	}
	
	@Override
	public ZalrotroTrnXBRL generateTPAR(boolean amendall, LocalDate startDate, LocalDate endDate) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot generate TPARs");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot generate TPARs");
		}

		if ( startDate == null )
		{
			throw new Exception("Error, cannot generate TPAR as start date is not set");
		}
		
		if ( endDate == null )
		{
			throw new Exception("Error, cannot generate TPAR as end date is not set");
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/tpar");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMinTransactionDate(startDate);
		md.setPropMaxTransactionDate(endDate);
		// Without amendall no processing option is sent at all.
		if ( amendall )
		{
			md.setPropProcessingOption("amend");
		}

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			return null;
		}

		
		gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		setLastUpdateIdentifier(gx);
		
		return gx;
	}

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLCounterpartyTPAR
    // ****************************************************************************************************

    /** Return a list of counterparty TPAR transactions.
     *
     * Note: this is usually cached locally, so does not allow total isolation between attached machines.
     *
     * @param tparNumber The unique identifier of an Enterprise that is reporting payments to counterparties for supplies such as building, cleaning, courier, freight, IT, security and/or exploration to counterparty businesses.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String tparNumber) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparty TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get counterparty TPARs");
        }
        if (tparNumber == null || (tparNumber.isEmpty())) {
            throw new Exception("TPAR number not set, cannot get counterparty TPARs");
        }
        // A cache hit still has to pass the freshness checks below. An entry that fails them is
        // removed before the server is asked.
        CachedData cachedData = cache_zalrotroTrnXBRLCounterpartyTPAR.get(tparNumber);
        if ((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            // A cached copy is reused only while all three hold: less than goodForSeconds have
            // passed since lastUpdateIdentifierTime, the business master file update identifier is
            // above zero, and it equals the identifier stored with this entry. With the default of
            // 60 and a time of 10:00:00, reuse stops at 10:01:00 whatever the identifiers say.
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                    // updateId is unboxed for the comparison, which is why the null check above
                    // comes first.
                    if ((lui > 0) && (lui == updateId)) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
            // remove from cache as cannot currently be trusted
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparNumber);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR identifier
        md.setPropTPARNumber(tparNumber);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        // Without the status document there is no result code to judge, so the call fails before
        // anything is cached.
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        // Only the exact, case-sensitive code "OK" counts as success. Anything else, including a
        // missing code, ends in an exception.
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // An OK response without a data document means there are no counterparty TPARs, so
                // an empty list is built instead of failing.
                gx.initCounterpartyTPARList();
            } else {
                gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            // sets up to check against
            setLastUpdateIdentifier(gx);
            // place into cache
            CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
            // The stored identifier comes from the same document just passed to
            // setLastUpdateIdentifier. The entry stays usable only until the business-wide
            // identifier moves away from this value.
            cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
            cache_zalrotroTrnXBRLCounterpartyTPAR.put(tparNumber,cd);
            return gx;
        }
        // The error message prefers code and description together, then the code alone, then the
        // description alone, and finally a generic message when the server gave neither.
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Return a single counterparty TPAR.
     *
     * Note: this is usually cached locally, so does not allow total isolation between attached machines.
     *
     * @param tparIdentifier The unique identifier of an employer that is reporting payments to contractors for supplies such as building, cleaning, courier, freight, IT, security and/or exploration.
     * @param counterpartyTPARIdentifier A reference to a business that the TPAR business has paid in the reporting year.
     */
    @Override
    public ZalrotroTrnXBRL getCounterpartyTPAR(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get counterparty TPAR");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get counterparty TPAR");
        }
        if (counterpartyTPARIdentifier == null || (counterpartyTPARIdentifier.isEmpty())) {
            throw new Exception("Counterparty TPAR identifier not set, cannot get counterparty TPAR");
        }
        if (tparIdentifier == null || (tparIdentifier.isEmpty())) {
            throw new Exception("TPAR identifier not set, cannot get counterparty TPAR");
        }
        // Single counterparty entries share the map with list entries. Here "T1" and "C9" make the
        // key "T1_C9", while the list for "T1" is stored under "T1" alone.
        String key = tparIdentifier + "_" + counterpartyTPARIdentifier;
        CachedData cachedData = cache_zalrotroTrnXBRLCounterpartyTPAR.get(key);
        // If a cached entry fails any freshness test, both it and the list entry for the same TPAR
        // are removed before the request. A later list call then fetches again.
        if ((cachedData != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                Integer updateId = cachedData.getUpdateIdentifier();
                if (updateId != null) {
                    int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                    if ((lui > 0) && (lui == updateId)) {
                        return cachedData.getZalrotroTrnXBRL();
                    }
                }
            }
            // remove from cache as cannot currently be trusted
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(key);
            // as re-setting cache on TPAR number
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR identifier
        md.setPropTPARNumber(tparIdentifier);
        // property - counterparty TPAR identifier
        md.setPropCounterpartyTPARNumber(counterpartyTPARIdentifier);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // A missing data document is handled as for the list call: an empty counterparty
                // TPAR list is built and cached under the single key.
                gx.initCounterpartyTPARList();
            } else {
                gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            // sets up to check against
            setLastUpdateIdentifier(gx);
            // place into cache
            CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
            cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
            cache_zalrotroTrnXBRLCounterpartyTPAR.put(key,cd);
            return gx;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Save a single counterparty TPAR document.
     *
     * @param zalrotroTrnXBRL The counterparty TPAR document.
     */
    @Override
    public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // now build the transaction to upload
        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // The saved document comes back from the server as XBRL and is checked before being
        // returned.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterpartyTPAR.xml",savedoc);

        if (result == null) {
            throw new Exception("Error, unable to save counterparty TPAR");
        }
        // need to check that this has come back as a counterparty TPAR
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save counterparty TPAR - business");
        }
        // A save counts as successful only if the returned document holds a business with a first
        // transaction.
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("Error, unable to save counterparty TPAR - transaction");
        }

        return result;
    }

    /** Delete the selected counterparty TPARs of a TPAR.
     *
     * @param tparIdentifier The unique identifier of an employer that is reporting payments to contractors for supplies such as building, cleaning, courier, freight, IT, security and/or exploration.
     * @param selectedCounterpartyTPARIdentitifers A set of references to businesses that the TPAR business has paid in the reporting year.
     */
    @Override
    public void deleteSelectedCounterpartyTPARs(String tparIdentifier, Set<String> selectedCounterpartyTPARIdentitifers) throws Exception {
        // The empty-selection check comes before the identity checks, so that message wins when
        // several conditions fail.
        if ((selectedCounterpartyTPARIdentitifers == null) || (selectedCounterpartyTPARIdentitifers.size() == 0)) {
            throw new Exception("No counterparty TPARs selected, cannot delete counterparty TPARs");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete counterparty TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot delete counterparty TPARs");
        }
        // get a CSV list
        StringBuilder csvlist = new StringBuilder();
        // The identifiers are joined with commas: {"C1","C2"} is sent as "C1,C2". The order
        // follows the iteration order of the given Set.
        String prefix = "";
        for (String cti : selectedCounterpartyTPARIdentitifers) {
            csvlist.append(prefix);
            csvlist.append(cti);
            prefix = ",";
        }
        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar");
        // action
        md.setAction("Delete");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR number
        md.setPropTPARNumber(tparIdentifier);
        // property - counterparty TPAR numbers
        md.setPropCounterpartyTPARNumber(csvlist.toString());

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the delete was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {

            // now delete out of the cache, these TPARs
            for (String ti : selectedCounterpartyTPARIdentitifers) {
                // Each selected single entry, keyed "tparIdentifier_counterparty", is removed
                // together with the list entry for the TPAR. The next read of either goes to the
                // server.
                cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier + "_" + ti);
            }
            // as re-setting counterparty TPARs
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(tparIdentifier);

            return;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, delete failed with no result code");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLCounterpartyTPAR
    // ****************************************************************************************************

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLTPAR
    // ****************************************************************************************************


    /** Retrieve the TPARs document from the server, using the cached copy while it is still current.
     *
     * @return ZalrotroTrnXBRL The TPAR document.
     * @throws Exception In the event of any errors.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception {
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot get TPARs");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot get TPARs");
        }
        // check the cache, how old it is and what the update identifiers are
        if ((zalrotroTrnXBRLTPAR != null) && (lastUpdateIdentifier != null) && (lastUpdateIdentifierTime != null)) {
            // check if this can be currently good or not
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
                // tparUpdateIdentifier starts at -1, and lui must be above zero. A document loaded
                // before any positive update identifier is known is never served from the held
                // copy.
                if ((lui > 0) && (lui == tparUpdateIdentifier)) {
                    return zalrotroTrnXBRLTPAR;
                }
            }
        }
        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tpar");
        // action
        md.setAction("Get");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the request was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {

            // find the data document in amongst the rest of the response
            Document datadoc = response.getDocumentByHref("data.xml");
            zalrotroTrnXBRLTPAR = new ZalrotroTrnXBRL();
            if (datadoc == null) {
                // A successful response without a data document gives an empty TPAR list, which is
                // still held and its update identifier recorded.
                zalrotroTrnXBRLTPAR.initTPARList();
            } else {
                zalrotroTrnXBRLTPAR.loadDocumentElement(datadoc,datadoc.getDocumentElement());
            }
            setLastUpdateIdentifier(zalrotroTrnXBRLTPAR);
            // The held TPAR document is tied to this identifier. The freshness check above
            // compares the business-wide identifier against it.
            tparUpdateIdentifier = zalrotroTrnXBRLTPAR.getBusinessMasterFileUpdateIdentifier();
            return zalrotroTrnXBRLTPAR;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, get failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, get failed with no result code");
    }

    /** Save a single TPAR document.
     *
     * @param zalrotroTrnXBRL The TPAR document.
     */
    @Override
    public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        // A null document is rejected before building, unlike saveCounterpartyTPAR, which goes
        // straight to buildDocument.
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        // now build the transaction to upload
        Document savedoc = zalrotroTrnXBRL.buildDocument();

        // As with counterparty TPARs, the returned document must carry a business and a first
        // transaction to count as saved.
        ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("tpar.xml",savedoc);

        if (result == null) {
            throw new Exception("Error, unable to save TPAR");
        }
        // need to check that this has come back as a TPAR
        Business b = result.getBusiness();
        if (b == null) {
            throw new Exception("Error, unable to save TPAR - business");
        }
        Transaction t = b.getTransaction(0);
        if (t == null) {
            throw new Exception("Error, unable to save TPAR - transaction");
        }

        return result;
    }

    /** Delete the selected TPARs.
     *
     * @param selectedTPARIdentitifers The identifiers of the TPARs to delete.
     */
    @Override
    public void deleteSelectedTPARs(Set<String> selectedTPARIdentitifers) throws Exception {
        // At least one TPAR must be selected. The identifiers are sent as a single comma-separated
        // TPAR number.
        if ((selectedTPARIdentitifers == null) || (selectedTPARIdentitifers.size() == 0)) {
            throw new Exception("Error, no TPAR selected to delete");
        }
        if (zalrotroFASKey == null) {
            throw new Exception("FAS identity not opened cannot delete TPAR(s)");
        }
        if (businessIdentifier == null || (businessIdentifier.isEmpty())) {
            throw new Exception("Business identifier not set, cannot delete TPAR(s)");
        }
        // get a CSV list
        StringBuilder csvlist = new StringBuilder();
        String prefix = "";
        // The list cache entry for each TPAR is removed while the CSV is built, before the request
        // is sent. A failed delete therefore still forces those lists to be fetched again.
        for (String ti : selectedTPARIdentitifers) {
            csvlist.append(prefix);
            csvlist.append(ti);
            prefix = ",";

            // need to remove these counterparty TPAR transactions in (the cache)
            cache_zalrotroTrnXBRLCounterpartyTPAR.remove(ti);
        }

        // prepare the message details
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        // service
        md.setService("http://www.freeaccountingsoftware.com.au/soap/tpar");
        // action
        md.setAction("Delete");
        // property - business identifier
        md.setPropBusinessIdentifier(businessIdentifier);
        // property - TPAR number
        md.setPropTPARNumber(csvlist.toString());

        // send this message to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://soap-host.example/soap",md);

        // now need to parse the response
        response.parseResponse();
        // load in the response document (status transaction)
        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            throw new Exception("Error, unable to read response from server");
        }

        // see if this is a negative response (with error message, or is a positive response)
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();

        // see if the delete was successful
        if ((resultCode != null) && (!resultCode.isEmpty()) && resultCode.equals("OK")) {
            // clear the cache, to make sure that this does not come back
            cache_zalrotroTrnXBRLCounterpartyTPAR = new HashMap<String, CachedData>();

            // On success the held TPAR document is pruned in place rather than reloaded.
            // tparUpdateIdentifier is left unchanged, so the pruned copy can still be returned by
            // loadZalrotroTrnXBRLTPAR while the identifiers match. With no business to prune, the
            // copy is dropped so the next load goes to the server.
            if (zalrotroTrnXBRLTPAR != null) {
                Business b = zalrotroTrnXBRLTPAR.getBusiness();
                if (b != null) {
                    b.deleteTPARTransactions(selectedTPARIdentitifers);
                } else {
                    zalrotroTrnXBRLTPAR = null;
                }
            }

            return;
        }
        if ((resultCode != null) && (!resultCode.isEmpty())) {
            if ((resultDescription != null) && (!resultDescription.isEmpty())) {
                throw new Exception(resultCode + " - " + resultDescription);
            } else {
                throw new Exception("Error, delete failed with result code: " + resultCode);
            }
        }
        if ((resultDescription != null) && (!resultDescription.isEmpty())) {
            throw new Exception(resultDescription);
        }
        throw new Exception("Error, delete failed with no result code");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLTPAR
    // ****************************************************************************************************

    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLImportData
    // ****************************************************************************************************

    /** Retrieve the currently loaded import data.
     *
     * @return ZalrotroTrnXBRL The import data document held in memory.
     * @throws Exception In the event of any errors.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception {

        // returns an empty list for now
        if (zalrotroTrnXBRLImportData != null) {
            // Import data lives only in this object. The first call creates an empty list, and
            // later calls return that same instance, so saves and deletes last only as long as
            // this API object.
            return zalrotroTrnXBRLImportData;
        }

        zalrotroTrnXBRLImportData = new ZalrotroTrnXBRL();

        zalrotroTrnXBRLImportData.initImportDataList();

        return zalrotroTrnXBRLImportData;
    }

    /** Merge import data into the import data held in memory.
     *
     * @param zalrotroTrnXBRL The import data document.
     */
    @Override
    public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        if (zalrotroTrnXBRL == null) {
            throw new Exception("Error, nothing to save");
        }

        // The target list is created empty on first use, so a null here is not expected from the
        // in-memory loader.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLImportData();
        if (gx == null) {
            throw new Exception("Error, cannot load import data, cannot save");
        }

        Business gxb = gx.getBusiness();
        if (gxb == null) {
            throw new Exception("Error, cannot load import data, cannot save");
        }

        // The incoming document must carry a business, since its transactions are what gets
        // merged.
        Business b = zalrotroTrnXBRL.getBusiness();
        if (b == null) {
            throw new Exception("Error, cannot save import data no import data found");
        }

        // uuid as transaction number if not existing
        ArrayList<Transaction> acts = b.getTransactionArrayList();
        // Transactions without a number get a UUID here. This changes the caller's transactions,
        // and it must happen before matching below, which looks them up by number.
        for (Transaction t : acts) {
            String tn = t.getTransactionNumber();
            if ((tn != null) && (!tn.isEmpty())) {
                continue;
            }
            t.assignUUIDToTransactionNumber();
        }

        // now have a complete list of generated transactions to save
        // or overwrite existing ones
        ArrayList<Transaction> resulttrns = new ArrayList<Transaction>();
        for (Transaction t : acts) {
            String tn = t.getTransactionNumber();
            // A transaction whose number already exists overwrites the held one. Otherwise a blank
            // transaction is added and filled, so saving the same numbers twice does not duplicate
            // them.
            Transaction gxt = gxb.getTransactionByTransactionNumber(tn);
            if (gxt == null) {
                gxt = gxb.addBlankTransaction();
            }
            // A fresh document per transaction lets the appended transaction become the document
            // element that loadDocumentElementOverwrite reads.
            Document acdoc = docBuilder.newDocument();
            t.appendToElement(acdoc);
            gxt.loadDocumentElementOverwrite(acdoc,acdoc.getDocumentElement());
            resulttrns.add(gxt);
        }

        // not saving to file or to database now
        return gx;
    }

    /** The selected import data is to be deleted from the loaded import data list.
     *
     * @param selectedImportDataIdentifiers A list of import data identifiers to be deleted.
     */
    @Override
    public void deleteSelectedImportData(Set<String> selectedImportDataIdentifiers) throws Exception {
        // An empty or null selection is a silent no-op here, whereas the TPAR and counterparty
        // deletes throw for the same input.
        if ((selectedImportDataIdentifiers == null) || (selectedImportDataIdentifiers.size() == 0)) {
            return;
        }

        ZalrotroTrnXBRL accs = loadZalrotroTrnXBRLImportData();
        if (accs == null) {
            throw new Exception("Error, cannot delete import data, unable to load the import data list");
        }

        // Each identifier is removed from the held list one at a time. Nothing is sent to the
        // server.
        for (String ai : selectedImportDataIdentifiers) {
            accs.deleteImportData(ai);
        }
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLImportData
    // ****************************************************************************************************


    // ****************************************************************************************************
    // START of ZalrotroTrnXBRLTaxReturn
    // ****************************************************************************************************

    /** Tax returns are not supported for a hosted business.
     *
     * @throws Exception Always.
     */
    @Override
    public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception {
        // Each tax return method throws unconditionally, so callers must not reach them for a
        // hosted business.
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber A unique id of the tax return required.
     * @throws Exception Always.
     */
    @Override
    public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber A unique id of the tax return required.
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param zalrotroTrnXBRL The business tax return document.
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business.
     *
     * @param taxReturnNumber An existing identifier of the tax return to be deleted.
     * @throws Exception Always.
     */
    @Override
    public void deleteTaxReturn(String taxReturnNumber) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax returns are not supported for a hosted business, so they cannot be lodged.
     *
     * @throws Exception Always.
     */
    @Override
    public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String agentLicenseIdentifier, String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name, boolean testOnly) throws Exception {
        throw new Exception("Hosted business does not implement tax returns");
    }

    /** Tax services are not supported for a hosted business.
     *
     * @throws Exception Always.
     */
    @Override
    protected ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxService() throws Exception {
        throw new Exception("Hosted business does not implement tax services");
    }

    @Override
    public ZalrotroTrnXBRL saveTaxService(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        throw new Exception("Hosted business does not implement tax services");
    }

    @Override
    public void deleteTaxService(String taxServiceIdentifier) throws Exception {
        throw new Exception("Hosted business does not implement tax services");
    }

    // ****************************************************************************************************
    // END of ZalrotroTrnXBRLTaxReturn
    // ****************************************************************************************************

    @Override
    public void importFasV2ExportFile(File file) throws Exception {
        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("FAS identity not opened cannot import data");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business identifier not set
            throw new Exception("Business identifier not set, cannot import data");
        }

        //get the xml file
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities, external DTD loading and entity expansion are
        // turned off, so parsing the export reads only the given file.
        dbFactory.setNamespaceAware(true);
        //do not resolve external entities or external DTDs
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(file);

        //get the business to get the ledger date start and end date
        ZalrotroTrnXBRL busX = getZalrotroTrnXBRLBusiness();
        if (busX == null) {
            //business not yet opened
            throw new Exception("Error, business not yet opened");
        }
        Business b = busX.getBusiness();
        if (b == null) {
            //business not yet opened
            throw new Exception("Error, business not yet opened");
        }

        //create your own xml file
        ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();

        //load the budget data
        // accounts
        // provisions
        // counterparty
        // division
        // job
        zalrotroTrnXBRL.initBusiness();

        zalrotroTrnXBRL.loadFasV2ProvisionList(doc);
        zalrotroTrnXBRL.loadFasV2AccountList(doc);
        zalrotroTrnXBRL.loadFasV2AccountListMeasurable(doc);
        zalrotroTrnXBRL.loadFasV2JobList(doc);
        zalrotroTrnXBRL.loadFasV2CounterypartyList(doc);
        zalrotroTrnXBRL.loadFasV2DivisionList(doc);

        //load the actual data
        // batches
        // transactions

        String ledgerStartDateStr = b.getLedgerStartDate();
        // An empty ledger start date falls back to 1970-01-01 and an empty end date to 2030-12-31;
        // these values are the bounds passed to the batch, transaction and pay slip loaders.
        if (ledgerStartDateStr == null || ledgerStartDateStr.isEmpty()){
            ledgerStartDateStr = "1970-01-01";
        }

        String ledgerEndDateStr = b.getLedgerEndDate();
        if (ledgerEndDateStr == null || ledgerEndDateStr.isEmpty()){
            ledgerEndDateStr = "2030-12-31";
        }

        zalrotroTrnXBRL.loadFasV2Batches(doc, ledgerStartDateStr, ledgerEndDateStr);
        zalrotroTrnXBRL.loadFasV2Transactions(doc, ledgerStartDateStr, ledgerEndDateStr, true);
        zalrotroTrnXBRL.loadFasV2AddPaySlipBatches(doc, ledgerStartDateStr, ledgerEndDateStr);

        // The import is built in a fresh ZalrotroTrnXBRL; the open business above supplies only the
        // ledger dates.
        Document saveDoc = zalrotroTrnXBRL.buildSignableDocument();

        //save the document to the server
        importXmlDoc_all(saveDoc);


    }

    /**
     * Sends a whole document to the server as one bulk import. It needs an unlocked identity and a
     * business identifier. On an OK result the whole cache is cleared; any other result throws.
     */
    protected void importXmlDoc_all(Document allDoc) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Error, cloud request to save data but no business identifier set.");
        }

        //save the document
        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService("http://www.freeaccountingsoftware.com.au/soap/echo");
        md.setAction("Submit");

        md.setPropBusinessIdentifier(businessIdentifier);

        //this is a bulk import
        md.setPropProcessingOption("bulk_import");

        //add the import document
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(allDoc, "import.xml", this.calculateSHA1Digest(allDoc.getDocumentElement()));
        md.addAttachment(gatt);

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", md, 60000 * 60, -1);

        if (response == null) {
            throw new Exception("Error, unable to save import data");
        }

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // The error text depends on what the server returned: "CODE - description" when both are
        // set, the code alone, the description alone, or a generic message when neither is set.
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            //clear the whole cache, we have imported manually
            clearAllCache(true);

        } else {
            if (resultCode != null && !resultCode.isEmpty()) {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            } else {
                //no result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }

    }


    @Override
    public void importFasFile(File file) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        //open in the current profile
        ZalrotroFile importFile = new ZalrotroFile(profile.getFullName());
        try {
            importFile.readOpenFile(file, null);

            //now get data from the file
            PublicKey pk = zalrotroFASKey.getPublicKey();
            // The encrypted file key is looked up for this identity's public key; null means the
            // file holds no key for this identity, so nothing in it can be decrypted.
            String base64EncKey = importFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                //error we cannot access this file
                throw new Exception("Error, you do not have access to the file you are importing");
            }

            //set the key for decrypting files in this zip file
            byte[] encKey = java.util.Base64.getDecoder().decode(base64EncKey);
            // The file key is decrypted with the identity key and must be set on the file before
            // any getDocumentDecrypt call below.
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            importFile.setKey(key);

            //
            //load counterparties
            //
            ZalrotroTrnXBRL onex = new ZalrotroTrnXBRL();
            //try and load a counterparty file
            Document counterpartyDoc = null;
            // Each part of the file is optional: a missing or unreadable part is skipped, and the
            // import carries on with whatever parts load.
            try {
                counterpartyDoc = importFile.getDocumentDecrypt("counterparty.xml");
            } catch (Exception e) {

            }

            if (counterpartyDoc != null) {
                //we have a document
                //parse it to get counterparties it contains
                onex.loadDocumentElement(counterpartyDoc, counterpartyDoc.getDocumentElement());
            }


            //
            //load accounts
            //
            //try and load a accounts file
            Document accountDoc = null;
            try {
                accountDoc = importFile.getDocumentDecrypt("account.xml");
            } catch (Exception e) {

            }

            if (accountDoc != null) {
                //we have a document
                //parse it to get accounts it contains
                onex.loadDocumentElement(accountDoc, accountDoc.getDocumentElement());
            }

            //
            //load provisions
            //
            //try and load a provisions file
            Document provisionDoc = null;
            try {
                provisionDoc = importFile.getDocumentDecrypt("provision.xml");
            } catch (Exception e) {

            }

            if (provisionDoc != null) {
                //we have a document
                //parse it to get provisions it contains
                onex.loadDocumentElement(provisionDoc, provisionDoc.getDocumentElement());
            }

            //
            //load batches
            //
            //try and load a batches file
            Document batchDoc = null;
            try {
                batchDoc = importFile.getDocumentDecrypt("batch.xml");
            } catch (Exception e) {

            }

            if (batchDoc != null) {
                //we have a document
                //parse it to get batches it contains
                onex.loadDocumentElement(batchDoc, batchDoc.getDocumentElement());
            }


            //
            //load activity statement list
            //
            //try and load an activity statement list file
            Document activityStatementDoc = null;
            try {
                activityStatementDoc = importFile.getDocumentDecrypt("activityStatementList.xml");
            } catch (Exception e) {

            }

            if (activityStatementDoc != null) {
                //we have a document
                //parse it to get the activity statements it contains
                onex.loadDocumentElement(activityStatementDoc, activityStatementDoc.getDocumentElement());

                // The activity statement list is parsed a second time into a separate object, only
                // to read the statement numbers; the per-statement files are named
                // "activityStatement_" + number + ".xml". Statements with a null or empty number
                // are skipped.
                ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
                gt.loadDocumentElement(activityStatementDoc, activityStatementDoc.getDocumentElement());
                Business b = gt.getBusiness();
                if (b != null) {
                    ActivityStatementList activityStatementList = b.getActivityStatementList();
                    if (activityStatementList != null) {

                        ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
                        if (activityStatementListResponse != null) {

                            //we have a reference in the general list
                            //there may be a matching file for this activity statement
                            for (ASLStatement asls : activityStatementListResponse.getASLStatementList()) {

                                String asnumber = asls.getActivityStatementNumber();
                                if (asnumber != null && !asnumber.isEmpty()) {
                                    String assource = "activityStatement_" + asnumber + ".xml";


                                    Document asdoc = null;
                                    try {
                                        asdoc = importFile.getDocumentDecrypt(assource);
                                    } catch (Exception e) {
                                        //ignore exceptions, sometimes there will be no file
                                    }
                                    if (asdoc != null) {
                                        onex.loadDocumentElement(asdoc, asdoc.getDocumentElement());
                                    }

                                }

                            }


                        }

                    }
                }

            }

            //
            //load superannuation contribution list
            //
            Document scDoc = null;
            try {
                scDoc = importFile.getDocumentDecrypt("superContribution.xml");
            } catch (Exception e) {

            }
            if (scDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(scDoc, scDoc.getDocumentElement());
            }

            //
            //load superannuation contribution payee list
            //
            Document scpDoc = null;
            try {
                scpDoc = importFile.getDocumentDecrypt("superContributionPayee.xml");
            } catch (Exception e) {

            }
            if (scpDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(scpDoc, scpDoc.getDocumentElement());
            }

            //
            //load counterparty superannuation contribution list
            //
            Document cscDoc = null;
            try {
                cscDoc = importFile.getDocumentDecrypt("counterpartySuperContribution.xml");
            } catch (Exception e) {

            }
            if (cscDoc != null) {
                //we have a document
                //parse it to get the data it contains
                onex.loadDocumentElement(cscDoc, cscDoc.getDocumentElement());
            }


            //
            //load transactions
            //
            //try and load a transactions file
            Document transactionsDoc = null;
            try {
                transactionsDoc = importFile.getDocumentDecrypt("transactions.xml");
            } catch (Exception e) {

            }

            if (transactionsDoc != null) {
                //we have a document
                //parse it to get transactions it contains
                onex.loadDocumentElement(transactionsDoc, transactionsDoc.getDocumentElement());
            }

            //have the data in our onex class
            //create an xml file
            Document importdoc = docBuilder.newDocument();
            onex.appendToElement(importdoc);

            //save this xml file
            importXmlDoc_all(importdoc);


        } finally {

            // Closing is in the finally block so the file is released even when the import throws.
            importFile.closeFile();

            //clear the cache, we have our updated date
            clearAllCache(false);

        }

    }

    /**
     * Every typed XML import below delegates here, so the server always receives the file as a
     * single bulk import, whatever its declared kind.
     */
    public void importXmlFile_all(File file) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Error, cloud request to save data but no business identifier set.");
        }

        Document allDoc = docBuilder.parse(file);
        if (allDoc == null) {
            throw new Exception("Error, cannot parse file");
        }

        importXmlDoc_all(allDoc);

    }


    @Override
    public void importXmlFile_counterparty(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_account(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_provision(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_batch(File file) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_activityStatementList(File file) throws Exception {
        importXmlFile_all(file);
    }


    @Override
    public void importXmlFile_activityStatement(File file, String asNumber) throws Exception {
        importXmlFile_all(file);
    }

    @Override
    public void importXmlFile_transactions(File file) throws Exception {
        importXmlFile_all(file);
    }

    /**
     * Fetches transaction totals for the period and filters, using the cached copy when the
     * server's transaction update identifier is unchanged and recent. It needs an unlocked
     * identity and a business identifier.
     */
    public ZalrotroTrnXBRL getAccountProvisionTotalsCache(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("FAS identity not opened cannot get profit and loss");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business identifier not set
            throw new Exception("Business identifier not set, cannot get profit and loss");
        }

        // With no toDate the range ends on the last day of the current month. The date is moved to
        // the 1st, then one month ahead, then one day back; a day in February of a leap year gives
        // the 29th.
        if (toDate == null) {
            toDate = LocalDate.now();
            //make sure toDate is the last day of the month
            toDate = LocalDate.of(toDate.getYear(), toDate.getMonthValue(), 1);
            toDate = toDate.plusMonths(1);
            toDate = toDate.withDayOfMonth(1);
            toDate = toDate.minusDays(1);
        }

        //check if we have the account provision totals cached
        //if it is in the cache and no transactions have changed then use it
        String key = null;
        // The cache key is built from the dates and filters, for example
        // "<from>_<to>_c_<counterparty>_p_<provision>_d_<division>_j_<job>", with each filter part
        // left out when it is null or empty. With no fromDate the key starts from null, so string
        // concatenation makes it begin with the text "null" followed directly by the to date,
        // which keeps it apart from every dated key.
        if (fromDate != null) {
            key = fromDate.format(DateTimeFormatter.ISO_LOCAL_DATE) + "_";
        }
        key = key + toDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            key = key + "_c_" + counterpartyIdentifier;
        }
        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            key = key + "_p_" + provisionIdentifier;
        }
        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            key = key + "_d_" + divisionIdentifier;
        }
        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            key = key + "_j_" + jobIdentifier;
        }

        CachedData cachedd = cache_account_provision_totals.get(key);
        // Cached totals are reused only when all of these hold: an entry exists for the key, a
        // last update identifier and its time have been recorded, fewer than goodForSeconds have
        // passed since that time, and the recorded transaction update identifier is above zero and
        // equal to the entry's. Anything else falls through to a server request.
        if (cachedd != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null) {
            //check if the last update identifier is good (goodForSeconds have not passed since last check)
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds))) {
                //check if the transaction update identifier is still the same
                int lastTransactionUpdateIdentifier = lastUpdateIdentifier.getTransactionUpdateIdentifier();
                int cacheupdateid = cachedd.getUpdateIdentifier();
                // A zero or negative identifier never matches, so such data is never served from
                // the cache.
                if (lastTransactionUpdateIdentifier > 0 && lastTransactionUpdateIdentifier == cacheupdateid) {
                    //the update identifiers are the same
                    //use the cached data
                    return cachedd.getZalrotroTrnXBRL();
                }
            }
        }

        MessageDetails md = zalrotroFASKey.newMessageDetails();

        md.setService("http://www.freeaccountingsoftware.com.au/soap/profit_and_loss");
        md.setAction("Get");

        md.setPropBusinessIdentifier(businessIdentifier);
        // The maximum date is always sent; the minimum date only when fromDate is given.
        md.setPropMaxTransactionDate(toDate);
        if (fromDate != null) {
            md.setPropMinTransactionDate(fromDate);
        }

        if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty()) {
            md.setPropCounterpartyIdentifier(counterpartyIdentifier);
        }

        if (provisionIdentifier != null && !provisionIdentifier.isEmpty()) {
            md.setPropProvisionIdentifier(provisionIdentifier);
        }

        if (divisionIdentifier != null && !divisionIdentifier.isEmpty()) {
            md.setPropDivisionIdentifier(divisionIdentifier);
        }

        if (jobIdentifier != null && !jobIdentifier.isEmpty()) {
            md.setPropJobIdentifier(jobIdentifier);
        }

        if (filterText != null && !filterText.isEmpty()) {
            md.setPropSearchText(filterText);
        }

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", md);

        if (response == null) {
            throw new Exception("Error, unable to get profit and loss, request failed");
        }

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {

            //parse to get the transaction data document
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) {
                //failed to get results
                throw new Exception("Error, unable to get profit and loss, cannot read response from server");
            }

            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            result.loadDocumentElement(datadoc, datadoc.getDocumentElement());

            //set the last update identifier, this is necessary for checking if a resubmit is necessary or not
            setLastUpdateIdentifier(result);
            //have our data, check what update identifier to use
            int updateid = result.getTransactionUpdateIdentifier();
            // Only results with a positive update identifier are cached; others are returned but
            // the next call asks the server again.
            if (updateid > 0) {
                //update identifier is good
                CachedData cd = new CachedData(fromDate, toDate, result, null, null, provisionIdentifier, counterpartyIdentifier, divisionIdentifier, jobIdentifier);
                cd.setUpdateIdentifier(updateid);

                //put the data into the cache
                cache_account_provision_totals.put(key, cd);

            }
            return result;

        } else {
            if (resultCode != null && !resultCode.isEmpty()) {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            } else {
                //no result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with no result code");
                }
            }
        }

    }

    /**
     * Wraps the transactions in a new gx:zalrotro root with a gx:business child. It returns null
     * when there is no data, no business or no transaction list.
     */
    protected Document getAccountProvisionTotalsDocument(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {
        //user doesn't manage the cache directly
        ZalrotroTrnXBRL gx = getAccountProvisionTotalsCache(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        if (gx == null) {
            //no data in it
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

        //else build an xml file to return
        Document document = docBuilder.newDocument();

        //root element business

        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // Declares the gx prefix on the root so the namespace declaration is present in the
        // document.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        //now setup the straight passthrough data
        for (Transaction t : ts) {
            t.appendToElement(document, businessEl);
        }

        return document;

    }

    /**
     * The returned list comes from a newly parsed ZalrotroTrnXBRL, not from the object held in the
     * cache. It returns null rather than an empty list when there is no data.
     */
    @Override
    public List<Transaction> getAccountProvisionTotals(String filterText, LocalDate fromDate, LocalDate toDate, String counterpartyIdentifier, String provisionIdentifier, String divisionIdentifier, String jobIdentifier) throws Exception {

        Document doc = getAccountProvisionTotalsDocument(filterText, fromDate, toDate, counterpartyIdentifier, provisionIdentifier, divisionIdentifier, jobIdentifier);
        if (doc == null) {
            return null;
        }

        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());

        Business b = gx.getBusiness();
        if (b == null) {
            return null;
        }

        return b.getTransactionArrayList();
    }

    /**
     * Uploads one file as an attachment and returns the parsed data.xml on an OK result, or null
     * when OK comes with no data. Any other result throws.
     */
    protected ZalrotroTrnXBRL uploadFileToBASOFF(String serviceUrl, File file, String attachmentCid, String mimeType, String compressionType, String transactionType) throws Exception {

        if (zalrotroFASKey == null) {
            //profile certificate not set
            throw new Exception("Cannot upload, profile certificate is not set");
        }

        if (businessIdentifier == null || businessIdentifier.isEmpty()) {
            //business not yet opened
            throw new Exception("Cannot upload, business identifier is not set");
        }

        //create message attachments
        //get the number of bytes
        long size = file.length();
        // Empty files are rejected before any request is made.
        if (size == 0) {
            throw new Exception("Error, trying to upload an empty file");
        }

        //make sure there is not an incorrect size file being uploaded
        long maxsize = 20 * 1024 * 1024;
        if (size > maxsize) {
            throw new Exception("Error, file is too large max is 20 MB");
        }

        //buffer to read the file into
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] readbytes = new byte[1024];
        int readlen = 0;
        try {
            // The whole file is read into memory in 1024-byte chunks, and the digest is taken over
            // those bytes.
            while ((readlen = fis.read(readbytes)) > 0) {
                baos.write(readbytes, 0, readlen);
            }
        } finally {
            fis.close();
        }
        byte[] fileBytes = baos.toByteArray();

        MessageDigest md = calculateSHA1DigestBytes(fileBytes);

        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(fileBytes, attachmentCid, md);
        // The MIME type and compression type are set only when given, for example image/png or
        // gzip.
        if (mimeType != null && !mimeType.isEmpty()) {
            //set the mime type eg image/png
            gatt.setMimeType(mimeType);
        }

        if (compressionType != null && !compressionType.isEmpty()) {
            //compression type like 'none', 'gzip'
            gatt.setCompressionType(compressionType);
        }

        MessageDetails det = zalrotroFASKey.newMessageDetails();

        //set the information in the soap request
        det.setService(serviceUrl);
        det.setAction("Submit");
        det.setPropBusinessIdentifier(businessIdentifier);
        if (transactionType != null && !transactionType.isEmpty()) {
            det.setPropTransactionType(transactionType);
        }

        det.addAttachment(gatt);

        //send data to the server
        ZalrotroSBRResponse response = sendDocumentToURL("https://api.ledger-host.example/soap", det);

        //parse the response to get our results
        response.parseResponse();

        Document resdoc = response.getDocumentByHref("res.xml");
        if (resdoc == null) {
            //failed to get results
            throw new Exception("Error, unable to read response from server");
        }

        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if (resultCode != null && !resultCode.isEmpty()) {

            if (resultCode.equals("OK")) {

                Document datadoc = response.getDocumentByHref("data.xml");
                if (datadoc == null) {
                    //has no data returned
                    return null;
                } else {
                    //has data, parse the data
                    ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
                    gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());
                    return gt;
                }

            } else {
                //have result
                if (resultDescription != null && !resultDescription.isEmpty()) {
                    //has result, throw the exception
                    throw new Exception(resultCode + " - " + resultDescription);
                } else {
                    //no result
                    throw new Exception("Error, save failed with result code: " + resultCode);
                }
            }

        } else {
            //no result
            if (resultDescription != null && !resultDescription.isEmpty()) {
                //has result, throw the exception
                throw new Exception(resultDescription);
            } else {
                //no result
                throw new Exception("Error, save failed with no result code");
            }
        }
    }

    @Override
    public ZalrotroTrnXBRL uploadTemplateDocument(File file, String transactionType) throws Exception {

        // Template uploads use the attachment id document_template as application/octet-stream,
        // with no compression type set.
        return uploadFileToBASOFF("http://www.freeaccountingsoftware.com.au/soap/template_document", file, "document_template", "application/octet-stream", null, transactionType);

    }

    @Override
    public String saveBusinessMessageFile(File file) throws Exception {
        // Only the first business, message and file of the upload result are read. Each missing
        // level raises its own error, so a failure message shows how far the result went.
        ZalrotroTrnXBRL gx = uploadFileToBASOFF("http://www.accounts-app.example/soap/message_file", file, "Attchment01","application/octet-stream", null, null);
    	if(gx == null) throw new Exception("File upload failed");
    	Business b = gx.getBusiness();
    	if(b == null) throw new Exception("File upload failed - business");
    	BusinessMessage bm = b.getBusinessMessage(0);
    	if(bm == null) throw new Exception("File upload failed - business message");
    	BusinessMessageFile bmf = bm.getBusinessMessageFile(0);
    	if(bmf == null) throw new Exception("File upload failed - business message file");
    	return bmf.getMessageFileName();
    }

	/**
	 * Requests the template document for a transaction type and returns the whole response once
	 * the server reports "OK". Callers take the "template_document" part from it.
	 */
	protected ZalrotroSBRResponse downloadFileFromBASOFF(String transactionType, boolean useBusinessIdentifier) throws Exception {
		// All checks run before a message is built, so a missing setting fails without contacting
		// the server.
		if(zalrotroFASKey == null)
			throw new Exception("Cannot download, profile certificate is not set");
		// The business identifier is only required for business-scoped downloads. Default-template
		// downloads work without it.
		if(useBusinessIdentifier && (businessIdentifier == null || businessIdentifier.isEmpty()))
			throw new Exception("Cannot download, business identifier is not set");
		if(transactionType == null || transactionType.isEmpty())
			throw new Exception("Cannot download, transaction type is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/template_document");
		det.setAction("Get");
		// When false, no business identifier is sent, so the default template for the transaction
		// type is requested instead of the business's own.
		if(useBusinessIdentifier)
			det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropTransactionType(transactionType);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		// The response must be parsed before any part can be looked up by href.
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact, case-sensitive code "OK" counts as success. Any other code, or none at
		// all, throws. The message includes the code and description when they exist.
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response;
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	@Override
	public void uploadTemplateSalesInvoice(File file) throws Exception {
        // The last argument is the transaction type. It must match the string used by the matching
        // download and delete calls, or the template cannot be found or removed.
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_invoice_template","application/octet-stream", null, "sales_invoice");
	}

	@Override
	public void uploadTemplateSalesCredit(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_credit_template","application/octet-stream", null, "sales_credit");
	}

	@Override
	public void uploadTemplateSalesQuote(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_quote_template","application/octet-stream", null, "sales_quote");
	}

	@Override
	public void uploadTemplateCashReceived(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "cash_received_template","application/octet-stream", null, "cash_received");
	}

	@Override
	public void uploadTemplatePurchaseInvoice(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_invoice_template","application/octet-stream", null, "purchase_invoice");
	}

	@Override
	public void uploadTemplatePurchaseOrder(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_order_template","application/octet-stream", null, "purchase_order");
	}

	@Override
	public void uploadTemplatePurchaseCredit(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_credit_template","application/octet-stream", null, "purchase_credit");
	}

	@Override
	public void uploadTemplateCashPayment(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "cash_payment_template","application/octet-stream", null, "cash_payment");
	}

	@Override
	public void uploadTemplateGeneralJournal(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "general_journal_template","application/octet-stream", null, "general_journal");
	}

	@Override
	public InputStream downloadTemplateSalesInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_invoice", true);
		// Uses the same part name for every template type. Only the transaction type passed above
		// decides which template comes back.
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateSalesCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_credit", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateCashReceived() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_received", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplatePurchaseInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_invoice", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplatePurchaseCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_credit", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateCashPayment() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_payment", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateGeneralJournal() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("general_journal", true);
		return gr.getInputStreamByHref("template_document");
	}

	/**
	 * Removes the business's own template for a transaction type. A business identifier is always
	 * required here, because there is no default template to delete.
	 */
	protected ZalrotroSBRResponse deleteTemplateFileFromBASOFF(String transactionType) throws Exception {
		if(zalrotroFASKey == null)
			throw new Exception("Cannot delete, profile certificate is not set");
		if(businessIdentifier == null || businessIdentifier.isEmpty())
			throw new Exception("Cannot delete, business identifier is not set");
		if(transactionType == null || transactionType.isEmpty())
			throw new Exception("Cannot delete, transaction type is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/template_document");
		det.setAction("Delete");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropTransactionType(transactionType);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		// The order of these checks and the success test follow downloadFileFromBASOFF. A change
		// to one should be mirrored in the other.
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response;
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	@Override
	public void deleteTemplateSalesInvoice() throws Exception {
		deleteTemplateFileFromBASOFF("sales_invoice");
	}
	
	@Override
	public void deleteTemplateSalesQuote() throws Exception {
		deleteTemplateFileFromBASOFF("sales_quote");
	}
	
	@Override
	public void deleteTemplateSalesCredit() throws Exception {
		deleteTemplateFileFromBASOFF("sales_credit");
	}
	
	@Override
	public void deleteTemplateCashReceived() throws Exception {
		deleteTemplateFileFromBASOFF("cash_received");
	}
	
	@Override
	public void deleteTemplatePurchaseInvoice() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_invoice");
	}
	
	@Override
	public void deleteTemplatePurchaseOrder() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_order");
	}
	
	@Override
	public void deleteTemplatePurchaseCredit() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_credit");
	}
	
	@Override
	public void deleteTemplateCashPayment() throws Exception {
		deleteTemplateFileFromBASOFF("cash_payment");
	}
	
	@Override
	public void deleteTemplateGeneralJournal() throws Exception {
		deleteTemplateFileFromBASOFF("general_journal");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesInvoice() throws Exception {
		// Passing false fetches the default template, so this works before a business identifier
		// is set.
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_invoice", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesQuote() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_quote", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_credit", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_invoice", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_order", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_credit", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateCashReceived() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_received", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateCashPayment() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_payment", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		// Home office features always throw in this class. Callers must handle the exception
		// instead of expecting a result.
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}
	
	@Override
	public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}
	
	@Override
	public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByHomeOffice(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByHomeOfficeConst(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public void removeHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public void addHomeOfficeTransactions(String homeOfficeIdentifier, Set<Transaction.TransactionTransactionLine> ttls) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	/**
	 * Fetches a stored message file for the current business and checks its SHA-1 against
	 * savedFileChecksum before handing it back. Throws on a server error, a missing file part or a
	 * checksum mismatch.
	 */
	public InputStream getMessageFile(String filename, String savedFileChecksum) throws Exception {
		if(zalrotroFASKey == null)
			throw new Exception("Cannot delete, profile certificate is not set");
		if(businessIdentifier == null || businessIdentifier.isEmpty())
			throw new Exception("Cannot delete, business identifier is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/message_file");
		det.setAction("Get");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropBusinessFileName(filename);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream is = response.getInputStreamByHref("message_file");
			if(is == null)
				throw new Exception("Error, unable to download file");
			
			// Calculate the message file's checksum and compare it to the saved checksum
			try {
				// The digest reads this stream to its end, so it is closed afterwards and the
				// caller gets a fresh stream from the next lookup.
				MessageDigest md = ZalrotroAUSKey.calcDigest(is, "SHA-1");
				Base64 b64oneline = new Base64();
				// The default Base64 constructor does not wrap lines, so the result is one line. A
				// 20-byte SHA-1 digest becomes 28 characters ending in one '='. The saved checksum
				// must use this exact form to match.
				String calcFileChecksum = b64oneline.encodeAsString(md.digest());
				// For the messages download, always check the file's checksum
				if(savedFileChecksum == null || calcFileChecksum == null ||
						savedFileChecksum.isEmpty() || !savedFileChecksum.equals(calcFileChecksum)) {
					throw new Exception("Error, the file is corrupted, or possibly maliciously modified");
				}
			} finally {
				is.close();
			}
			// Only reached after the checksum matched, so callers never get content that failed
			// verification. Returning the stream read above would hand back an exhausted stream.
			return response.getInputStreamByHref("message_file");
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, get failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, get failed with no result code");
		}
	}

}
