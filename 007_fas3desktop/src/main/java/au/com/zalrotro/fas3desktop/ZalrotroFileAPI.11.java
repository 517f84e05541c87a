package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003Int;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.Transaction;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * API for a locally stored file. Division and job operations are unsupported and always throw.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

    protected final ZalrotroFile zalrotroFile;
    protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;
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
}
