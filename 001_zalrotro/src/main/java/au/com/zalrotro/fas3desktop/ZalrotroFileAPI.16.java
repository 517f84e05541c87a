package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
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
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the SBR attachments for the first tax return of a saved file, then lodges them or only
 * validates them. The network exchange runs on a background thread. The caller receives an
 * immediate copy of the file's returns and learns the outcome later from the saved status and
 * event items.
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

}
