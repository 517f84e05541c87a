package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ZalrotroResult;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * File-backed API. Lodges batches and polls for their messages in the background. Division, job
 * and leave type calls always throw.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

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
}
