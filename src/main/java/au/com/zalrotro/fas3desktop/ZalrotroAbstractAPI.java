/*
 * Shared base of the two business-data APIs. It sends SOAP messages built with the identity key
 * and profile: lodgements through sendDocumentToURL, broadcast queries, and version and usage
 * checks. It also turns the lists each subclass loads into new Documents, parsed copies and single
 * entries. The helpers documentOf, copyOf, buildEntryDocument and firstTransaction move data
 * between the cached ZalrotroTrnXBRL, a fresh DOM Document and a new ZalrotroTrnXBRL parsed from
 * it. Imports read XML or another encrypted business file and pass each list to the subclass's
 * save methods. Reports read the cached account and counterparty lists and write PDFs through
 * ZalrotroPDFWrapper or rows through CSVWriter.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DocumentLayout;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxService;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.PublicKey;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.opencsv.CSVWriter;
import javafx.util.Pair;

/**
 * Base of the two APIs: ZalrotroFileAPI (a local encrypted business file) and
 * hosted.ZalrotroHostedAPI (a business kept on the hosted server).
 *
 * It holds the unlocked FAS identity key and profile, sends documents to the vendor's service and
 * runs the version and usage checks. Each data list is read through the subclass's load method,
 * which returns the shared cached list. On top of it the getters here come in three kinds: the
 * Document getters build a new document, the plain getters return a copy made from that document,
 * and the Const getters hand out the cached list itself, which callers must not change.
 */
public abstract class ZalrotroAbstractAPI implements ZalrotroAPI {

    /**
     * May be null. sendDocumentToURL, getBroadcastDocument, importFasFile and
     * importFasV2ExportFile each throw before doing any work when it is missing. The static
     * version and usage checks never read it: they make their own key or take one as a parameter.
     */
    protected ZalrotroAUSKey zalrotroFASKey;
    /**
     * Supplies the names put into outgoing messages. sendDocumentToURL uses the full name,
     * getBroadcastDocument joins the name parts, and importFasFile passes the full name to
     * ZalrotroFile. The send paths throw when it is null.
     */
    protected Profile profile;

    /**
     * Namespace-aware builder for the documents made by both APIs.
     */
    protected DocumentBuilder docBuilder;
    /**
     * Two-digit day, abbreviated month name and four-digit year. dateText uses it for every date
     * on the reports. No locale is given, so the month text follows the JVM's default locale.
     */
    protected DateTimeFormatter prettyDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /**
     * Builds one DocumentBuilder for the life of the object. readXmlFile, buildEntriesDocument and
     * importFasV2ExportFile all reuse it. A JAXP DocumentBuilder is not guaranteed to be
     * thread-safe, so one instance should not parse or build documents on two threads at once.
     */
    public ZalrotroAbstractAPI(ZalrotroAUSKey zalrotroFASKey, Profile profile) throws Exception {
        this.zalrotroFASKey = zalrotroFASKey;
        this.profile = profile;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Parsed files keep their namespace URIs. buildEntriesDocument creates its gx elements
        // with explicit namespaces, so parsed and built documents are read the same way.
        dbFactory.setNamespaceAware(true);
        // Do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Entity references stay in the tree as reference nodes and are not replaced by their
        // replacement text.
        dbFactory.setExpandEntityReferences(false);
        // The builder is created only after all features are set, because later changes to the
        // factory do not reach a builder that already exists.
        docBuilder = dbFactory.newDocumentBuilder();
    }

    // ------------------------------------------------------------------------------------------
    // implemented by each API
    // ------------------------------------------------------------------------------------------

    public abstract String getZalrotroCodeName();

    public abstract String getVersionNumber();

    public abstract String getCompanyNameSBR();

    public abstract String getProductName();

    /**
     * getTransaction goes through this method and parses the result into a new object. A null
     * return here becomes a null transaction there.
     */
    public abstract Document getTransactionDocument(String transactionNumber) throws Exception;

    /**
     * Each load method returns the subclass's cached list. The Const getters return that object as
     * is. The Document, plain and single-entry getters build a new Document from it or pick an
     * entry from it.
     */
    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLBusiness() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLProvision() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLDivision() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLJob() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLBatch() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLActivityStatementList() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContribution() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLSuperContributionPayee() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLTPAR() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLImportData() throws Exception;

    protected abstract ZalrotroTrnXBRL loadZalrotroTrnXBRLTaxService() throws Exception;

    // ------------------------------------------------------------------------------------------
    // messages to the vendor's service
    // ------------------------------------------------------------------------------------------

    public static String generateMessageIdentifier() {
        // Each call gives a fresh value, so no two messages share an identifier. The value is a
        // random UUID, an "@", then the message domain constant, for example "<uuid>@<domain>".
        UUID uuid = UUID.randomUUID();
        return uuid.toString() + "@" + zalrotro_messageDomain;
    }

    /**
     * Default timeouts for lodgements: -1 means no read timeout, and the connect timeout is 30000
     * ms. This is three times the 10000 ms connect timeout used by the broadcast, version and
     * usage messages below.
     */
    protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails) throws Exception {
        return sendDocumentToURL(url, messageDetails, -1, 30000);
    }

    /**
     * Signs with this user's key, in the profile's full name. The timeouts are in milliseconds, -1
     * for none.
     */
    protected ZalrotroSBRResponse sendDocumentToURL(String url, MessageDetails messageDetails, int timeout, int connectTimeout) throws Exception {
        // Both checks run before the envelope is built, so nothing is sent without a profile and
        // an unlocked key.
        if (profile == null) throw new Exception("Cannot lodge profile is not set");
        if (zalrotroFASKey == null) throw new Exception("Cannot lodge profile certificate is not set");

        // The message is signed in the profile's full name. getBroadcastDocument instead joins the
        // first, other and last names itself.
        String commonName = profile.getFullName();
        if (commonName == null || commonName.isEmpty()) throw new Exception("Cannot send document common name is not set");

        // All four senders in this class pass the same fixed values for the name identifier, user
        // role, DSP identifier type, DSP identifier and DSP role. Only the message identifier, the
        // name and the message details differ between them.
        Document doc = zalrotroFASKey.buildOtherSoapDocument(generateMessageIdentifier(), zalrotro_soap_legal_name_identifier, commonName, zalrotro_soap_user_role_identifier, zalrotro_dspIdentifierType, "00000000000", zalrotro_dspRole, messageDetails);
        // The message details' attachments go with the envelope. The timeouts are passed through
        // unchanged from the caller or from the two-argument overload.
        return zalrotroFASKey.dorequest_lodge_apache(url, doc, messageDetails.getAttachments(), null, timeout, connectTimeout);
    }

    /**
     * Sends the request and returns its data.xml part. A result code other than OK in res.xml is
     * thrown, with its description.
     */
    protected ZalrotroTrnXBRL sendDocumentToURLGetXBRL(String url, MessageDetails md) throws Exception {
        // Uses the default timeouts of the two-argument overload. A null response is reported as a
        // failed request.
        ZalrotroSBRResponse response = sendDocumentToURL(url, md);
        if (response == null) throw new Exception("Error, request failed");
        try {
            // The response must be parsed before its parts can be looked up by href. The finally
            // block closes it on every path, including each throw below.
            response.parseResponse();
            Document resdoc = response.getDocumentByHref("res.xml");
            if (resdoc == null) throw new Exception("Error, unable to read response from server");
            ZalrotroResult gr = new ZalrotroResult();
            gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
            String resultCode = gr.getResultCode();
            String resultDescription = gr.getResultDescription();
            // Any code other than OK fails, and an empty code fails as well. A code of "E1" with
            // description "bad" throws "E1 - bad". "E1" with no description throws the "result
            // code: E1" message. No code with description "bad" throws just "bad". Neither value
            // gives the "no result code" message.
            if (resultCode == null || !resultCode.equals("OK")) {
                if (resultCode != null && !resultCode.isEmpty()) {
                    if (resultDescription != null && !resultDescription.isEmpty()) throw new Exception(resultCode + " - " + resultDescription);
                    throw new Exception("Error, request failed with result code: " + resultCode);
                }
                if (resultDescription != null && !resultDescription.isEmpty()) throw new Exception(resultDescription);
                throw new Exception("Error, request failed with no result code");
            }
            // data.xml is read only after res.xml has reported OK. A response without it fails
            // even when the result was OK.
            Document datadoc = response.getDocumentByHref("data.xml");
            if (datadoc == null) throw new Exception("Error, cannot read response from server");
            // The data part is loaded into a new ZalrotroTrnXBRL, which the caller gets after the
            // response has been closed.
            ZalrotroTrnXBRL gt = new ZalrotroTrnXBRL();
            gt.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            return gt;
        } finally {
            response.close();
        }
    }

    /**
     * A version check needs no unlocked identity: it is sent with a new key object that carries
     * only the product name and version number.
     */
    protected static ZalrotroSBRResponse sendVersionCheckDocument(String messageId) throws Exception {
        // The key object is new and empty apart from the product name and version constants.
        // Nothing from this API's instance is used, which lets the method be static.
        ZalrotroAUSKey versionCheckKey = new ZalrotroAUSKey();
        versionCheckKey.setProductName(zalrotro_productName);
        versionCheckKey.setVersionNumber(zalrotro_versionNumber);
        MessageDetails md = versionCheckKey.newMessageDetails();
        // No business or person is known for a version check, so both the ABN property and the
        // signing name are the literal "UNKNOWN".
        md.setPropABN("UNKNOWN");
        md.setService(zalrotro_soap_service_version);
        md.setAction(zalrotro_soap_action_submit);
        Document doc = versionCheckKey.buildOtherSoapDocument(messageId, zalrotro_soap_legal_name_identifier, "UNKNOWN", zalrotro_soap_user_role_identifier, zalrotro_dspIdentifierType, "00000000000", zalrotro_dspRole, md);
        // Sent with no attachments, no read timeout and a 10000 ms connect timeout.
        return versionCheckKey.dorequest_lodge_apache(zalrotro_fasSoapURL, doc, null, null, -1, 10000);
    }

    /**
     * The result of the first response part that has an href, or null when there is none.
     */
    protected static ZalrotroResult readFirstResult(ZalrotroSBRResponse response) throws Exception {
        // Parsing comes first, and the part iterator is reset so the scan starts at the first
        // part. Parts with no href, or whose href gives no document, are skipped, and the first
        // readable part wins. For parts [no href, "a.xml" unreadable, "b.xml"] the result comes
        // from b.xml. The response is closed in every case, so it cannot be read again afterwards.
        try {
            response.parseResponse();
            response.resetPartIterator();
            while (response.hasNextPart()) {
                String href = response.nextPartHref();
                if (href == null) continue;
                Document doc = response.getDocumentByHref(href);
                if (doc == null) continue;
                ZalrotroResult gr = new ZalrotroResult();
                gr.loadDocumentElement(doc, doc.getDocumentElement());
                return gr;
            }
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * The broadcast notice for this business and service, asked in the names of the profile. The
     * TFN declaration service sends the number of employees as its record count.
     */
    protected ZalrotroSBRResponse getBroadcastDocument(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount) throws Exception {
        // Same two checks as sendDocumentToURL. Both throw, and getBroadcastResult turns the
        // exception into a printed trace and a null result.
        if (profile == null) throw new Exception("Cannot lodge profile is not set");
        if (zalrotroFASKey == null) throw new Exception("Cannot lodge profile certificate is not set");

        // Joins the non-empty name parts with single spaces. First "A", other given names null and
        // last "B" give "A B". With all parts missing the name stays empty.
        String commonName = "";
        for (String part : new String[] { profile.getFirstName(), profile.getOtherGivenNames(), profile.getLastName() }) {
            if (part != null && !part.isEmpty()) commonName += (commonName.isEmpty() ? "" : " ") + part;
        }
        // trim removes only spaces at the two ends of the joined name, such as spaces padding the
        // first or last part. Spaces inside a part are kept.
        commonName = commonName.trim();

        // Each property is set only when it is non-empty, so a null or empty value is left out of
        // the message rather than sent blank.
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        if (!isEmpty(tan)) md.setPropTAN(tan);
        if (!isEmpty(agentABN)) md.setPropAgentABN(agentABN);
        if (!isEmpty(abn)) md.setPropABN(abn);
        if (!isEmpty(wpn)) md.setPropWPN(wpn);
        // The envelope names the broadcast service with the get action. The service and action
        // being asked about go in as properties.
        md.setService(zalrotro_soap_service_broadcast);
        md.setAction(zalrotro_soap_action_get);
        if (!isEmpty(service)) md.setPropService(service);
        if (!isEmpty(actionCode)) md.setPropAction(actionCode);
        // The TFN declaration service always gets the counted employees and ignores the
        // recordCount argument. The two pay event services get recordCount as passed. Any other
        // service, or a null one, gets no record count.
        if (service != null) {
            if (service.equals("http://sbr.gov.au/ato/tfnd/2017")) {
                md.setPropRecordCount(getEmployeeCount());
            } else if (service.equals("http://sbr.gov.au/ato/payevnt/2018") || service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                md.setPropRecordCount(recordCount);
            }
        }
        // The caller's messageId is used, not a fresh one, so the caller can match the request to
        // its own records.
        Document doc = zalrotroFASKey.buildOtherSoapDocument(messageId, zalrotro_soap_legal_name_identifier, commonName, zalrotro_soap_user_role_identifier, zalrotro_dspIdentifierType, "00000000000", zalrotro_dspRole, md);
        // Same endpoint and timeouts as the usage and version checks: no read timeout and a 10000
        // ms connect timeout.
        return zalrotroFASKey.dorequest_lodge_apache(zalrotro_fasSoapURL, doc, null, null, -1, 10000);
    }

    /**
     * Any failure is printed and gives null.
     */
    @Override
    public ZalrotroResult getBroadcastResult(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String messageId, String trMessageId, String timestamp, int recordCount) {
        // Exceptions from building, sending or reading are caught here, so callers see null both
        // for "no result" and for a failure.
        try {
            ZalrotroSBRResponse broadcastResponse = getBroadcastDocument(tan, agentABN, abn, wpn, service, actionCode, messageId, trMessageId, timestamp, recordCount);
            if (broadcastResponse != null) return readFirstResult(broadcastResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getBroadcastMessage(String tan, String agentABN, String abn, String wpn, String service, String actionCode, String timestamp, int recordCount) throws Exception {
        // Gets a fresh message identifier and no trMessageId. Only the result's description is
        // returned, or null when no result came back.
        ZalrotroResult gr = getBroadcastResult(tan, agentABN, abn, wpn, service, actionCode, generateMessageIdentifier(), null, timestamp, recordCount);
        return gr == null ? null : gr.getResultDescription();
    }

    public static ZalrotroResult doVersionCheck() throws Exception {
        // Static, so it can run before any identity is unlocked. It returns null when no response
        // arrives.
        ZalrotroSBRResponse versionResponse = sendVersionCheckDocument(generateMessageIdentifier());
        if (versionResponse == null) return null;
        return readFirstResult(versionResponse);
    }

    /**
     * Licence usage check for a lodgement, sent in the given name with the given key. A record
     * count is sent only for the TFN declaration and pay event services. Any failure is printed and
     * gives null.
     */
    public static ZalrotroResult doUsageCheck(String commonName, ZalrotroAUSKey sendingKey, String tan, String agentABN, String abn, String wpn, String service, String actionCode, int recordCount, String licenseIdentifier, LocalDate date) {
        // Unlike getBroadcastDocument, the properties here are set even when null or empty. Only
        // the licence identifier and date are skipped when null.
        try {
            if (commonName == null || commonName.isEmpty()) throw new Exception("Cannot send usage check document, name is not set");
            if (sendingKey == null) throw new Exception("Cannot send usage check document, certificate is not set");

            MessageDetails md = sendingKey.newMessageDetails();
            md.setPropTAN(tan);
            md.setPropAgentABN(agentABN);
            md.setPropABN(abn);
            md.setPropWPN(wpn);
            md.setService(zalrotro_soap_service_usage);
            md.setAction(zalrotro_soap_action_submit);
            md.setPropService(service);
            md.setPropAction(actionCode);
            if (licenseIdentifier != null) md.setPropLicenseIdentifier(licenseIdentifier);
            if (date != null) md.setPropTransactionDate(date);
            // The record count goes out for the TFN declaration and both pay event services. In
            // every case it is the caller's recordCount, with no employee count taken.
            if (service != null) {
                if (service.equals("http://sbr.gov.au/ato/tfnd/2017") || service.equals("http://sbr.gov.au/ato/payevnt/2018") || service.equals("http://sbr.gov.au/ato/payevnt/2020")) {
                    md.setPropRecordCount(recordCount);
                }
            }
            Document doc = sendingKey.buildOtherSoapDocument(generateMessageIdentifier(), zalrotro_soap_legal_name_identifier, commonName, zalrotro_soap_user_role_identifier, zalrotro_dspIdentifierType, "00000000000", zalrotro_dspRole, md);
            // Sent to the same SOAP endpoint as the other messages, signed by sendingKey, with no
            // read timeout and a 10000 ms connect timeout.
            ZalrotroSBRResponse usageResponse = sendingKey.dorequest_lodge_apache(zalrotro_fasSoapURL, doc, null, null, -1, 10000);
            if (usageResponse == null) return null;
            return readFirstResult(usageResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // helpers used by both APIs
    // ------------------------------------------------------------------------------------------

    /**
     * A financial year runs from 1 July to 30 June.
     */
    @Override
    public LocalDate financialYearStartDate(LocalDate date) {
        // Months July to December start in their own year, and January to June start in the year
        // before. A date in March of year Y gives 1 July of Y-1, and a date in August of Y gives 1
        // July of Y. A null date throws NullPointerException.
        int year = date.getMonthValue() >= 7 ? date.getYear() : date.getYear() - 1;
        return LocalDate.of(year, 7, 1);
    }

    @Override
    public LocalDate financialYearEndDate(LocalDate date) {
        // Adds a year to the start and steps back one day, which always lands on 30 June of the
        // next year, leap years included.
        return financialYearStartDate(date).plusYears(1).minusDays(1);
    }

    /**
     * A missing amount counts as nothing; null only when both are missing.
     */
    protected Double addDouble(Double d, Double dd) {
        // (null, 2.0) gives 2.0, (1.5, null) gives 1.5 and (1.5, 2.0) gives 3.5. Only (null, null)
        // gives null.
        if (dd == null) return d;
        if (d == null) return dd;
        return d + dd;
    }

    protected String formatTwoDpNoComma(Double d) {
        if (d == null) return null;
        // No grouping separator, unlike amountText: 1234.5 gives "1234.50". DecimalFormat rounds
        // half-even by default, so 0.125 gives "0.12". The decimal separator follows the default
        // locale.
        return new DecimalFormat("0.00").format(d);
    }

    protected File createTempFile(String suffix) throws Exception {
        // The name starts with "zalrotro" and ends with the suffix. deleteOnExit removes the file
        // when the JVM exits normally, so returned files last only as long as the process.
        File f = File.createTempFile("zalrotro", suffix);
        f.deleteOnExit();
        return f;
    }

    protected void printDocument(Document doc, PrintStream out) throws Exception {
        // A new indenting transformer is made on each call. The document is written to the stream
        // as it stands.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    /**
     * Employees are the counterparties that have payroll details.
     */
    protected int getEmployeeCount() throws Exception {
        // Counts over the cached counterparty list without copying it. A missing list or business
        // counts as 0.
        int count = 0;
        for (Transaction t : getListConst(getZalrotroTrnXBRLCounterpartyConst())) {
            if (t.getCounterpartyPayrollDetails() != null) count++;
        }
        return count;
    }

    /**
     * Identifiers of the counterparties whose name contains filterText, ignoring case: a line
     * of one of them matches the text. No filter text gives null, which means no restriction.
     */
    protected Set<String> buildCounterpartyMatchingSet(String filterText) throws Exception {
        // Null means no filter, while an empty set means nothing matched, so callers must tell the
        // two apart. For filter "ab", a counterparty named "Cab Co" matches because both sides are
        // lowercased before the contains test.
        if (filterText == null || filterText.isEmpty()) return null;
        Set<String> result = new Business.MatchingNames();
        for (Transaction t : getListConst(getZalrotroTrnXBRLCounterpartyConst())) {
            if (containsIgnoreCase(t.getAnyCounterpartyName(), filterText)) result.add(t.getCounterpartyIdentifier());
        }
        return result;
    }

    /**
     * Same rules as the counterparty set, over the cached provision list's names and identifiers.
     */
    protected Set<String> buildProvisionMatchingSet(String filterText) throws Exception {
        if (filterText == null || filterText.isEmpty()) return null;
        Set<String> result = new Business.MatchingNames();
        for (Transaction t : getListConst(getZalrotroTrnXBRLProvisionConst())) {
            if (containsIgnoreCase(t.getProvisionName(), filterText)) result.add(t.getProvisionIdentifier());
        }
        return result;
    }

    /**
     * Same rules, over the cached account list's names and identifiers.
     */
    protected Set<String> buildAccountMatchingSet(String filterText) throws Exception {
        if (filterText == null || filterText.isEmpty()) return null;
        Set<String> result = new Business.MatchingNames();
        for (Transaction t : getListConst(getZalrotroTrnXBRLAccountConst())) {
            if (containsIgnoreCase(t.getAccountName(), filterText)) result.add(t.getAccountIdentifier());
        }
        return result;
    }

    /**
     * Same rules, over the cached division list. Any exception from loading divisions reaches the
     * caller.
     */
    protected Set<String> buildDivisionMatchingSet(String filterText) throws Exception {
        if (filterText == null || filterText.isEmpty()) return null;
        Set<String> result = new Business.MatchingNames();
        for (Transaction t : getListConst(getZalrotroTrnXBRLDivisionConst())) {
            if (containsIgnoreCase(t.getDivisionName(), filterText)) result.add(t.getDivisionIdentifier());
        }
        return result;
    }

    /**
     * Same rules, over the cached job list. Any exception from loading jobs reaches the caller.
     */
    protected Set<String> buildJobMatchingSet(String filterText) throws Exception {
        if (filterText == null || filterText.isEmpty()) return null;
        Set<String> result = new Business.MatchingNames();
        for (Transaction t : getListConst(getZalrotroTrnXBRLJobConst())) {
            if (containsIgnoreCase(t.getJobName(), filterText)) result.add(t.getJobIdentifier());
        }
        return result;
    }

    private static boolean containsIgnoreCase(String text, String filterText) {
        // A null name never matches. filterText must not be null, which the callers above ensure
        // before they call this. Lowercasing uses the default locale.
        return text != null && text.toLowerCase().contains(filterText.toLowerCase());
    }

    /**
     * The entries of a list, empty when the list or its business is missing.
     */
    private static List<Transaction> getListConst(ZalrotroTrnXBRL gx) {
        // When present, the business's own list is returned, not a copy, so callers must only read
        // it. In every missing case a new empty list is returned, so callers can iterate without
        // null checks.
        if (gx == null || gx.getBusiness() == null) return new ArrayList<Transaction>();
        ArrayList<Transaction> ts = gx.getBusiness().getTransactionArrayList();
        return ts == null ? new ArrayList<Transaction>() : ts;
    }

    /**
     * A document holding one entry: gx:zalrotro, gx:business, then the entry. Null gives null.
     */
    private Document buildEntryDocument(ZalrotroElement entry) throws Exception {
        // Wraps one entry in a one-element list so single and multiple entries are built the same
        // way. A null entry gives null.
        if (entry == null) return null;
        List<ZalrotroElement> entries = new ArrayList<ZalrotroElement>();
        entries.add(entry);
        return buildEntriesDocument(entries);
    }

    private Document buildEntriesDocument(List<? extends ZalrotroElement> entries) throws Exception {
        // Null or empty input gives null rather than a document with an empty business. copyOf
        // then passes that null on to the caller.
        if (entries == null || entries.isEmpty()) return null;
        Document document = docBuilder.newDocument();
        Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        // The prefix binding is also set as an attribute, so the gx declaration sits on the root
        // element when the document is serialised.
        xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
        document.appendChild(xbrlEl);
        Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        for (ZalrotroElement entry : entries) {
            // Each entry writes its own element or elements under gx:business, in list order.
            entry.appendToElement(document, businessEl);
        }
        return document;
    }

    /**
     * Loads the Document into a new ZalrotroTrnXBRL. When the Document came from documentOf, the
     * result is a different object from the cached list it was built from. A null Document gives
     * null.
     */
    private static ZalrotroTrnXBRL copyOf(Document doc) throws Exception {
        if (doc == null) return null;
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.loadDocumentElement(doc, doc.getDocumentElement());
        return gx;
    }

    private static Document documentOf(ZalrotroTrnXBRL gx) throws Exception {
        // buildDocument makes a new Document from the list, and a null list gives null.
        return gx == null ? null : gx.buildDocument();
    }

    private static Business businessOf(ZalrotroTrnXBRL gx) {
        return gx == null ? null : gx.getBusiness();
    }

    /**
     * The only entry of a copy made from a one-entry document.
     */
    private static Transaction firstTransaction(ZalrotroTrnXBRL gx) {
        // getTransaction(0) is the only entry for the single-entry getters. For getImportData,
        // whose documents may hold several entries, it is the first one.
        Business b = businessOf(gx);
        return b == null ? null : b.getTransaction(0);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ------------------------------------------------------------------------------------------
    // business, transactions
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLBusinessDocument() throws Exception {
        // A new Document built from the cached business list on every call.
        return documentOf(loadZalrotroTrnXBRLBusiness());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception {
        // Round trip through a new Document, so changes to the result do not reach the cached
        // business.
        return copyOf(getZalrotroTrnXBRLBusinessDocument());
    }

    @Override
    public Business getBusiness() throws Exception {
        // Takes the business of the copy, so the caller may change it freely.
        return businessOf(getZalrotroTrnXBRLBusiness());
    }

    @Override
    public BusinessMasterFile getBusinessMasterFile() throws Exception {
        // Read from a fresh copy each call. Null when the business is missing.
        Business b = getBusiness();
        return b == null ? null : b.getBusinessMasterFile();
    }

    /**
     * Used as the heading of every report. text turns a null name into an empty heading line.
     */
    protected String getBusinessPreferredName() throws Exception {
        Business b = getBusiness();
        return b == null ? null : b.getBusinessPreferredName();
    }

    @Override
    public ZalrotroTrnXBRL getTransaction(String transactionNumber) throws Exception {
        // An empty or null number gives null without calling the subclass.
        if (isEmpty(transactionNumber)) return null;
        return copyOf(getTransactionDocument(transactionNumber));
    }

    // ------------------------------------------------------------------------------------------
    // provisions
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLProvisionDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLProvision());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLProvision() throws Exception {
        return copyOf(getZalrotroTrnXBRLProvisionDocument());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLProvisionConst() throws Exception {
        return loadZalrotroTrnXBRLProvision();
    }

    /**
     * Finds the entry in the cached list and wraps it in a new one-entry document. A null lookup
     * result also gives null, through buildEntryDocument.
     */
    @Override
    public Document getProvisionDocument(String provisionIdentifier) throws Exception {
        if (isEmpty(provisionIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLProvision());
        return b == null ? null : buildEntryDocument(b.getProvisionTransaction(provisionIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getProvision(String provisionIdentifier) throws Exception {
        // Parses that one-entry document, so the result is separate from the cached list.
        return copyOf(getProvisionDocument(provisionIdentifier));
    }

    @Override
    public Transaction getProvisionTransaction(String provisionIdentifier) throws Exception {
        // The entry of the copy, which the caller may change. Every step passes null through.
        return firstTransaction(getProvision(provisionIdentifier));
    }

    @Override
    public Transaction getProvisionTransactionConst(String provisionIdentifier) throws Exception {
        // The cached entry itself, with no document round trip. Cheaper than the copying version,
        // but it must only be read.
        if (isEmpty(provisionIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLProvision());
        return b == null ? null : b.getProvisionTransaction(provisionIdentifier);
    }

    // ------------------------------------------------------------------------------------------
    // accounts
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLAccountDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLAccount());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLAccount() throws Exception {
        return copyOf(getZalrotroTrnXBRLAccountDocument());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLAccountConst() throws Exception {
        return loadZalrotroTrnXBRLAccount();
    }

    /**
     * Same path as provisions: look up in the cached list, then wrap in a new one-entry document.
     */
    @Override
    public Document getAccountDocument(String accountIdentifier) throws Exception {
        if (isEmpty(accountIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLAccount());
        return b == null ? null : buildEntryDocument(b.getAccountTransaction(accountIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getAccount(String accountIdentifier) throws Exception {
        return copyOf(getAccountDocument(accountIdentifier));
    }

    @Override
    public Transaction getAccountTransaction(String accountIdentifier) throws Exception {
        return firstTransaction(getAccount(accountIdentifier));
    }

    /**
     * Cached account entry. buildPDFPaySlip relies on an empty identifier giving null here.
     */
    @Override
    public Transaction getAccountTransactionConst(String accountIdentifier) throws Exception {
        if (isEmpty(accountIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLAccount());
        return b == null ? null : b.getAccountTransaction(accountIdentifier);
    }

    // ------------------------------------------------------------------------------------------
    // counterparties
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLCounterpartyDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLCounterparty());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLCounterparty() throws Exception {
        return copyOf(getZalrotroTrnXBRLCounterpartyDocument());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyConst() throws Exception {
        return loadZalrotroTrnXBRLCounterparty();
    }

    /**
     * Same path as provisions, over the cached counterparty list.
     */
    @Override
    public Document getCounterpartyDocument(String counterpartyIdentifier) throws Exception {
        if (isEmpty(counterpartyIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLCounterparty());
        return b == null ? null : buildEntryDocument(b.getCounterpartyTransaction(counterpartyIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getCounterparty(String counterpartyIdentifier) throws Exception {
        return copyOf(getCounterpartyDocument(counterpartyIdentifier));
    }

    @Override
    public Transaction getCounterpartyTransaction(String counterpartyIdentifier) throws Exception {
        return firstTransaction(getCounterparty(counterpartyIdentifier));
    }

    /**
     * Cached counterparty entry. The PDF builders use it to find names for transactions that hold
     * only an identifier.
     */
    @Override
    public Transaction getCounterpartyTransactionConst(String counterpartyIdentifier) throws Exception {
        if (isEmpty(counterpartyIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLCounterparty());
        return b == null ? null : b.getCounterpartyTransaction(counterpartyIdentifier);
    }

    // ------------------------------------------------------------------------------------------
    // batches
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLBatchDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLBatch());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLBatch() throws Exception {
        return copyOf(getZalrotroTrnXBRLBatchDocument());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLBatchConst() throws Exception {
        return loadZalrotroTrnXBRLBatch();
    }

    /**
     * Same path as provisions, over the cached batch list.
     */
    @Override
    public Document getBatchDocument(String batchIdentifier) throws Exception {
        if (isEmpty(batchIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLBatch());
        return b == null ? null : buildEntryDocument(b.getBatchTransaction(batchIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getBatch(String batchIdentifier) throws Exception {
        return copyOf(getBatchDocument(batchIdentifier));
    }

    @Override
    public Transaction getBatchTransaction(String batchIdentifier) throws Exception {
        return firstTransaction(getBatch(batchIdentifier));
    }

    @Override
    public Transaction getBatchTransactionConst(String batchIdentifier) throws Exception {
        if (isEmpty(batchIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLBatch());
        return b == null ? null : b.getBatchTransaction(batchIdentifier);
    }

    // ------------------------------------------------------------------------------------------
    // activity statement list, divisions, jobs (the local file keeps no divisions or jobs: its
    // load methods throw)
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLActivityStatementListDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLActivityStatementList());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLActivityStatementList() throws Exception {
        return copyOf(getZalrotroTrnXBRLActivityStatementListDocument());
    }

    @Override
    public Document getZalrotroTrnXBRLDivisionDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLDivision());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLDivision() throws Exception {
        return copyOf(getZalrotroTrnXBRLDivisionDocument());
    }

    @Override
    public Document getDivisionDocument(String divisionIdentifier) throws Exception {
        if (isEmpty(divisionIdentifier)) return null;
        // Unlike the other lists, the lookup is made on the ZalrotroTrnXBRL itself, not on its
        // business. A null list gives null.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLDivision();
        return gx == null ? null : buildEntryDocument(gx.getDivisionTransaction(divisionIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getDivision(String divisionIdentifier) throws Exception {
        return copyOf(getDivisionDocument(divisionIdentifier));
    }

    @Override
    public Transaction getDivisionTransaction(String divisionIdentifier) throws Exception {
        return firstTransaction(getDivision(divisionIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLDivisionConst() throws Exception {
        return loadZalrotroTrnXBRLDivision();
    }

    @Override
    public Transaction getDivisionTransactionConst(String divisionIdentifier) throws Exception {
        if (isEmpty(divisionIdentifier)) return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLDivision();
        return gx == null ? null : gx.getDivisionTransaction(divisionIdentifier);
    }

    @Override
    public Document getZalrotroTrnXBRLJobDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLJob());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLJob() throws Exception {
        return copyOf(getZalrotroTrnXBRLJobDocument());
    }

    @Override
    public Document getJobDocument(String jobIdentifier) throws Exception {
        if (isEmpty(jobIdentifier)) return null;
        // Same lookup as divisions: made on the ZalrotroTrnXBRL itself, with a null list giving
        // null.
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLJob();
        return gx == null ? null : buildEntryDocument(gx.getJobTransaction(jobIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getJob(String jobIdentifier) throws Exception {
        return copyOf(getJobDocument(jobIdentifier));
    }

    @Override
    public Transaction getJobTransaction(String jobIdentifier) throws Exception {
        return firstTransaction(getJob(jobIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLJobConst() throws Exception {
        return loadZalrotroTrnXBRLJob();
    }

    @Override
    public Transaction getJobTransactionConst(String jobIdentifier) throws Exception {
        if (isEmpty(jobIdentifier)) return null;
        ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLJob();
        return gx == null ? null : gx.getJobTransaction(jobIdentifier);
    }

    // ------------------------------------------------------------------------------------------
    // super contributions, payees, counterparty super contributions
    // ------------------------------------------------------------------------------------------

    @Override
    public Document getZalrotroTrnXBRLSuperContributionDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLSuperContribution());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContribution() throws Exception {
        return copyOf(getZalrotroTrnXBRLSuperContributionDocument());
    }

    /**
     * Same path as provisions, over the cached super contribution list.
     */
    @Override
    public Document getSuperContributionDocument(String superContributionIdentifier) throws Exception {
        if (isEmpty(superContributionIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLSuperContribution());
        return b == null ? null : buildEntryDocument(b.getSuperContributionTransaction(superContributionIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getSuperContribution(String superContributionIdentifier) throws Exception {
        return copyOf(getSuperContributionDocument(superContributionIdentifier));
    }

    @Override
    public Transaction getSuperContributionTransaction(String superContributionIdentifier) throws Exception {
        return firstTransaction(getSuperContribution(superContributionIdentifier));
    }

    @Override
    public Document getZalrotroTrnXBRLSuperContributionPayeeDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLSuperContributionPayee());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContributionPayee() throws Exception {
        return copyOf(getZalrotroTrnXBRLSuperContributionPayeeDocument());
    }

    /**
     * Same path as provisions, over the cached super contribution payee list.
     */
    @Override
    public Document getSuperContributionPayeeDocument(String superContributionPayeeIdentifier) throws Exception {
        if (isEmpty(superContributionPayeeIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLSuperContributionPayee());
        return b == null ? null : buildEntryDocument(b.getSuperContributionPayeeTransaction(superContributionPayeeIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getSuperContributionPayee(String superContributionPayeeIdentifier) throws Exception {
        return copyOf(getSuperContributionPayeeDocument(superContributionPayeeIdentifier));
    }

    @Override
    public Transaction getSuperContributionPayeeTransaction(String superContributionPayeeIdentifier) throws Exception {
        return firstTransaction(getSuperContributionPayee(superContributionPayeeIdentifier));
    }

    @Override
    public Document getZalrotroTrnXBRLCounterpartySuperContributionDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLCounterpartySuperContribution());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartySuperContribution() throws Exception {
        return copyOf(getZalrotroTrnXBRLCounterpartySuperContributionDocument());
    }

    /**
     * Entries are found by their own identifier; both identifiers are required.
     */
    @Override
    public Document getCounterpartySuperContributionDocument(String superContributionIdentifier, String counterpartySuperContributionIdentifier) throws Exception {
        if (isEmpty(superContributionIdentifier) || isEmpty(counterpartySuperContributionIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLCounterpartySuperContribution());
        return b == null ? null : buildEntryDocument(b.getCounterpartySuperContributionTransaction(counterpartySuperContributionIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getCounterpartySuperContribution(String superContributionIdentifier, String counterpartySuperContributionIdentifier) throws Exception {
        return copyOf(getCounterpartySuperContributionDocument(superContributionIdentifier, counterpartySuperContributionIdentifier));
    }

    @Override
    public Transaction getCounterpartySuperContributionTransaction(String superContributionIdentifier, String counterpartySuperContributionIdentifier) throws Exception {
        return firstTransaction(getCounterpartySuperContribution(superContributionIdentifier, counterpartySuperContributionIdentifier));
    }

    // ------------------------------------------------------------------------------------------
    // TPAR, import data, tax services
    // ------------------------------------------------------------------------------------------

    @Override
    public Transaction getCounterpartyTPARTransaction(String tparIdentifier, String counterpartyTPARIdentifier) throws Exception {
        // First entry of whatever getCounterpartyTPAR returns, or null when that is null.
        return firstTransaction(getCounterpartyTPAR(tparIdentifier, counterpartyTPARIdentifier));
    }

    @Override
    public Document getZalrotroTrnXBRLTPARDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLTPAR());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTPAR() throws Exception {
        return copyOf(getZalrotroTrnXBRLTPARDocument());
    }

    @Override
    public Document getTPARDocument(String tparIdentifier) throws Exception {
        // Same path as provisions, over the cached TPAR list.
        if (isEmpty(tparIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLTPAR());
        return b == null ? null : buildEntryDocument(b.getTPARTransaction(tparIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getTPAR(String tparIdentifier) throws Exception {
        return copyOf(getTPARDocument(tparIdentifier));
    }

    @Override
    public Transaction getTPARTransaction(String tparIdentifier) throws Exception {
        return firstTransaction(getTPAR(tparIdentifier));
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLImportData() throws Exception {
        // No Document getter exists for import data, so the list is turned into a Document and
        // parsed again here to give the copy.
        return copyOf(documentOf(loadZalrotroTrnXBRLImportData()));
    }

    /**
     * The transactions that hold a line of this import data.
     */
    @Override
    public ZalrotroTrnXBRL getImportData(String importDataIdentifier) throws Exception {
        if (isEmpty(importDataIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLImportData());
        // Every transaction holding a line of this import data becomes one entry of the copy. When
        // no transaction holds one, buildEntriesDocument gives null and so does this method.
        return b == null ? null : copyOf(buildEntriesDocument(b.getImportDataTransaction(importDataIdentifier)));
    }

    @Override
    public Transaction getImportDataTransaction(String importDataIdentifier) throws Exception {
        // Only the first of those transactions is returned. The others are reachable through
        // getImportData.
        return firstTransaction(getImportData(importDataIdentifier));
    }

    @Override
    public Document getZalrotroTrnXBRLTaxServiceDocument() throws Exception {
        return documentOf(loadZalrotroTrnXBRLTaxService());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxService() throws Exception {
        return copyOf(getZalrotroTrnXBRLTaxServiceDocument());
    }

    @Override
    public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxServiceConst() throws Exception {
        return loadZalrotroTrnXBRLTaxService();
    }

    @Override
    public Document getTaxServiceDocument(String taxServiceIdentifier) throws Exception {
        if (isEmpty(taxServiceIdentifier)) return null;
        Business b = businessOf(loadZalrotroTrnXBRLTaxService());
        // A missing business gives null. A missing tax service also gives null, through
        // buildEntryDocument.
        if (b == null) return null;
        TaxService ts = b.getTaxServiceByIdentifier(taxServiceIdentifier);
        return buildEntryDocument(ts);
    }

    @Override
    public ZalrotroTrnXBRL getTaxService(String taxServiceIdentifier) throws Exception {
        return copyOf(getTaxServiceDocument(taxServiceIdentifier));
    }

    // ------------------------------------------------------------------------------------------
    // imports: each list goes through the API's own save method
    // ------------------------------------------------------------------------------------------

    private ZalrotroTrnXBRL readXmlFile(File file) throws Exception {
        // Uses the shared builder. A malformed file throws from parse, before the null check is
        // reached.
        Document doc = docBuilder.parse(file);
        if (doc == null) throw new Exception("Error, cannot parse file");
        return copyOf(doc);
    }

    @Override
    public void importXmlFile_counterparty(File file) throws Exception {
        // The whole file goes to the save method. Unlike importFasFile, an empty list is not
        // filtered out first.
        saveCounterparty(readXmlFile(file));
    }

    @Override
    public void importXmlFile_account(File file) throws Exception {
        saveAccount(readXmlFile(file));
    }

    @Override
    public void importXmlFile_provision(File file) throws Exception {
        saveProvision(readXmlFile(file));
    }

    @Override
    public void importXmlFile_batch(File file) throws Exception {
        saveBatch(readXmlFile(file));
    }

    @Override
    public void importXmlFile_activityStatementList(File file) throws Exception {
        saveActivityStatementList(readXmlFile(file));
    }

    /**
     * The statement carries its own number, so the identifier is not needed here.
     */
    @Override
    public void importXmlFile_activityStatement(File file, String organisationIdentifier) throws Exception {
        saveActivityStatement(readXmlFile(file));
    }

    @Override
    public void importXmlFile_transactions(File file) throws Exception {
        saveTransaction(readXmlFile(file));
    }

    /**
     * Reads a data source of the other file, null when it is missing or cannot be read: each part
     * of the file is optional.
     */
    private static ZalrotroTrnXBRL readDataSource(ZalrotroFile importFile, String dataSource) {
        try {
            Document doc = importFile.getDocumentDecrypt(dataSource);
            if (doc == null) return null;
            return copyOf(doc);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasEntries(ZalrotroTrnXBRL gx) {
        Business b = businessOf(gx);
        return b != null && b.getTransactionCount() > 0;
    }

    /**
     * Imports the lists of another business file that this FAS identity has access to.
     */
    @Override
    public void importFasFile(File file) throws Exception {
        // The key is needed to decrypt the other file's content key, so nothing is read until it
        // is unlocked.
        if (zalrotroFASKey == null) throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first");

        ZalrotroFile importFile = new ZalrotroFile(profile.getFullName());
        try {
            // The file is opened before any key lookup. The finally block closes it even when
            // access is refused.
            importFile.readOpenFile(file, null);

            // The content key is stored once per allowed public key, encrypted to it. This
            // identity's public key finds its copy, and null means it is not one of the
            // recipients.
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = importFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) throw new Exception("Error, you do not have access to the file you are importing");
            // The Base64 text is decoded and decrypted with this identity's key. The file key must
            // be set before any data source is decrypted.
            importFile.setKey(zalrotroFASKey.decryptBytes(Base64.getDecoder().decode(base64EncKey)));

            // Lists are saved in this order: counterparties, accounts, provisions, batches, then
            // the statement list, statements, super data and transactions. A missing, unreadable
            // or empty list is skipped.
            ZalrotroTrnXBRL gx = readDataSource(importFile, "counterparty.xml");
            if (hasEntries(gx)) saveCounterparty(gx);
            gx = readDataSource(importFile, "account.xml");
            if (hasEntries(gx)) saveAccount(gx);
            gx = readDataSource(importFile, "provision.xml");
            if (hasEntries(gx)) saveProvision(gx);
            gx = readDataSource(importFile, "batch.xml");
            if (hasEntries(gx)) saveBatch(gx);
            gx = readDataSource(importFile, "activityStatementList.xml");
            // The statement list is saved whenever it can be read, even with no entries, unlike
            // the lists around it.
            if (gx != null) saveActivityStatementList(gx);
            // each statement is kept in a data source of its own, activityStatement_<number>.xml
            List<String> dataSources = importFile.getDataSourceList(null);
            if (dataSources != null) {
                for (String dataSource : dataSources) {
                    // A leading slash is dropped before the name test. "/activityStatement_7.xml"
                    // becomes "activityStatement_7.xml", which passes the prefix and ".xml" test.
                    String name = dataSource.startsWith("/") ? dataSource.substring(1) : dataSource;
                    if (!name.startsWith("activityStatement_") || !name.endsWith(".xml")) continue;
                    gx = readDataSource(importFile, name);
                    if (gx != null) saveActivityStatement(gx);
                }
            }
            gx = readDataSource(importFile, "superContribution.xml");
            if (hasEntries(gx)) saveSuperContribution(gx);
            gx = readDataSource(importFile, "superContributionPayee.xml");
            if (hasEntries(gx)) saveSuperContributionPayee(gx);
            gx = readDataSource(importFile, "counterpartySuperContribution.xml");
            if (hasEntries(gx)) saveCounterpartySuperContribution(gx);
            gx = readDataSource(importFile, "transactions.xml");
            if (hasEntries(gx)) saveTransaction(gx);
        } finally {
            // The file is closed on every path, including an access failure or an exception from a
            // save method.
            importFile.closeFile();
        }
    }

    /**
     * Imports a FAS version 2 export: provisions, accounts, counterparties, batches and the
     * transactions within the ledger dates of the open business. Divisions and jobs are loaded
     * only where the API keeps them.
     */
    @Override
    public void importFasV2ExportFile(File file) throws Exception {
        if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot import data");

        // The export is parsed once, and each block below reads its own lists from this one
        // Document.
        Document doc = docBuilder.parse(file);

        // A copy of the open business supplies the ledger dates that limit which batches and
        // transactions are read.
        Business b = businessOf(getZalrotroTrnXBRLBusiness());
        if (b == null) throw new Exception("Error, business not yet opened");

        String ledgerStartDateStr = b.getLedgerStartDate();
        // A missing ledger start or end falls back to a fixed, wide bound. Only the bound that is
        // present then limits the dates read.
        if (ledgerStartDateStr == null || ledgerStartDateStr.isEmpty()) ledgerStartDateStr = "1970-01-01";
        String ledgerEndDateStr = b.getLedgerEndDate();
        if (ledgerEndDateStr == null || ledgerEndDateStr.isEmpty()) ledgerEndDateStr = "2030-12-31";

        // Each list gets a new ZalrotroTrnXBRL with an initialised business, so each save method
        // receives only its own kind of entry. A list with no entries is not saved.
        ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
        gx.initBusiness();
        gx.loadFasV2ProvisionList(doc);
        if (hasEntries(gx)) saveProvision(gx);

        gx = new ZalrotroTrnXBRL();
        gx.initBusiness();
        gx.loadFasV2AccountList(doc);
        // Measurable account data is loaded into the same object as the account list, so both go
        // to saveAccount together.
        gx.loadFasV2AccountListMeasurable(doc);
        if (hasEntries(gx)) saveAccount(gx);

        gx = new ZalrotroTrnXBRL();
        gx.initBusiness();
        gx.loadFasV2CounterypartyList(doc);
        if (hasEntries(gx)) saveCounterparty(gx);

        gx = new ZalrotroTrnXBRL();
        gx.initBusiness();
        gx.loadFasV2Batches(doc, ledgerStartDateStr, ledgerEndDateStr);
        // Pay slip batches are added to the same object as the other batches, so one saveBatch
        // call writes both.
        gx.loadFasV2AddPaySlipBatches(doc, ledgerStartDateStr, ledgerEndDateStr);
        if (hasEntries(gx)) saveBatch(gx);

        gx = new ZalrotroTrnXBRL();
        gx.initBusiness();
        gx.loadFasV2Transactions(doc, ledgerStartDateStr, ledgerEndDateStr, true);
        if (hasEntries(gx)) saveTransaction(gx);
    }

    // ------------------------------------------------------------------------------------------
    // reports
    // ------------------------------------------------------------------------------------------

    private static String text(Object o) {
        // Null becomes an empty cell or line, so the writers never see null.
        return o == null ? "" : o.toString();
    }

    private String amountText(Double d) {
        // Grouped and with two decimals: 1234.5 gives "1,234.50". Null gives "".
        return d == null ? "" : new DecimalFormat("#,##0.00").format(d);
    }

    private String dateText(LocalDate d) {
        return d == null ? "" : prettyDateFormatter.format(d);
    }

    /**
     * The lines of each account, in the account list's order, dated from..to.
     */
    private List<ArrayList<TransactionTransactionLine>> getLedgerLines(List<Transaction> accounts, LocalDate from, LocalDate to) throws Exception {
        // Parallel to the account list: entry i holds the lines of account i. A null line list
        // becomes an empty one, so callers can index and iterate without checks.
        List<ArrayList<TransactionTransactionLine>> result = new ArrayList<ArrayList<TransactionTransactionLine>>();
        for (Transaction a : accounts) {
            ArrayList<TransactionTransactionLine> lines = getTransactionLineListByAccountConst(a.getAccountIdentifier(), null, from, to, null, null, null, null);
            result.add(lines == null ? new ArrayList<TransactionTransactionLine>() : lines);
        }
        return result;
    }

    /**
     * One section per account with lines in the period: its lines and their total.
     */
    @Override
    public void fullLedgerReport(ZalrotroPDFWrapper gpw, LocalDate from, LocalDate to) throws Exception {
        // Reads the cached account list. Accounts appear in the list's own order.
        List<Transaction> accounts = getListConst(getZalrotroTrnXBRLAccountConst());
        List<ArrayList<TransactionTransactionLine>> ledger = getLedgerLines(accounts, from, to);

        gpw.addPDPage();
        // Columns in millimetres: date from 15 to 40, document number from 40 to 75, comment from
        // 75 to 165 and amount from 165 to 195. Each left edge plus its width meets the next left
        // edge.
        gpw.setColumns(4);
        gpw.setColumnLeftPosAndWidthMM(0, 15, 25);
        gpw.setColumnLeftPosAndWidthMM(1, 40, 35);
        gpw.setColumnLeftPosAndWidthMM(2, 75, 90);
        gpw.setColumnLeftPosAndWidthMM(3, 165, 30);

        // The bold 14-point heading goes in the wide comment column. The font is set back to
        // regular right after.
        gpw.setColumnFont(2, gpw.muliBoldFont);
        gpw.prepareString(2, text(getBusinessPreferredName()), true, 14.0);
        gpw.drawStrings();
        gpw.setColumnFont(2, gpw.muliRegularFont);
        gpw.prepareString(2, "Full ledger " + dateText(from) + " to " + dateText(to), true);
        gpw.drawStrings();
        gpw.ruleOff(5.0);

        for (int i = 0; i < accounts.size(); i++) {
            ArrayList<TransactionTransactionLine> lines = ledger.get(i);
            // Accounts with no lines in the period get no section at all.
            if (lines.isEmpty()) continue;
            gpw.setColumnFont(0, gpw.muliBoldFont);
            gpw.prepareString(0, text(accounts.get(i).getAccountName()), false);
            gpw.drawStrings();
            gpw.setColumnFont(0, gpw.muliRegularFont);
            // Only debit amounts are added, and a null debit adds nothing. Debits of 10.00, null
            // and 5.50 give a Total of "15.50".
            double total = 0;
            for (TransactionTransactionLine ttl : lines) {
                gpw.prepareString(0, dateText(ttl.getTransactionDateAsDate()), false);
                gpw.prepareString(1, text(ttl.getTransaction().getDocumentNumber()), true);
                gpw.prepareString(2, text(ttl.getTransactionComment()), true);
                gpw.prepareString(3, amountText(ttl.getDebitAmount()), false, "right");
                gpw.drawStrings();
                if (ttl.getDebitAmount() != null) total += ttl.getDebitAmount();
            }
            gpw.drawHorizontalRule(3);
            gpw.prepareString(2, "Total", false);
            gpw.prepareString(3, amountText(total), false, "right");
            gpw.drawStrings(5.0);
        }
    }

    /**
     * One row per transaction line of each account, dated from..to.
     */
    @Override
    public void exportTransactionsCsv(File outFile, LocalDate from, LocalDate to) throws Exception {
        // Uses the same per-account lines as the ledger report. A transaction with lines on two
        // accounts therefore gives two rows.
        List<Transaction> accounts = getListConst(getZalrotroTrnXBRLAccountConst());
        List<ArrayList<TransactionTransactionLine>> ledger = getLedgerLines(accounts, from, to);
        // try-with-resources closes the CSVWriter, and with it the FileWriter, even when a row
        // fails. FileWriter uses the platform's default charset.
        try (CSVWriter writer = new CSVWriter(new FileWriter(outFile))) {
            // Ten headers in the same order as each row. The "Tax code" cell holds the line's
            // provision identifier, and "Counterparty" holds the counterparty identifier.
            writer.writeNext(new String[] { "Date", "Transaction number", "Type", "Status", "Account", "Line", "Tax code", "Counterparty", "Comment", "Amount" });
            for (int i = 0; i < accounts.size(); i++) {
                for (TransactionTransactionLine ttl : ledger.get(i)) {
                    Double amount = ttl.getAmount();
                    writer.writeNext(new String[] {
                        text(ttl.getTransactionDateAsDate()),
                        text(ttl.getTransactionNumber()),
                        text(ttl.getTransactionType()),
                        text(ttl.getTransactionStatus()),
                        text(accounts.get(i).getAccountName()),
                        text(ttl.getLineNumber()),
                        text(ttl.getProvisionIdentifier()),
                        text(ttl.getCounterpartyIdentifier()),
                        text(ttl.getTransactionComment()),
                        amount == null ? "" : formatTwoDpNoComma(amount) });
                }
            }
        }
    }

    protected ZalrotroPDFWrapper createZalrotroPDFWrapper() throws Exception {
        // The three fonts are read as resources next to the FAS3Desktop class, in the order light,
        // regular and bold.
        return new ZalrotroPDFWrapper(FAS3Desktop.class.getResourceAsStream("fonts/Muli-Light.ttf"),
                FAS3Desktop.class.getResourceAsStream("fonts/Muli-Regular.ttf"),
                FAS3Desktop.class.getResourceAsStream("fonts/Muli-Bold.ttf"));
    }

    /**
     * The transaction as a document: business, kind and document number, date, counterparty, then
     * its lines with their tax and the totals, under the document layout's images. A pay slip gets
     * the pay slip layout. With no file given it is written to a temporary file. No transaction or
     * type gives null.
     */
    @Override
    public File getTransactionPDF(Transaction transaction, File outFile) throws Exception {
        if (transaction == null) return null;
        String tt = transaction.getTransactionType();
        if (tt == null) return null;
        // The temporary file is made before the pay slip check, so pay slips without a given file
        // also get one.
        if (outFile == null) outFile = createTempFile(".pdf");
        if (tt.equals("pay_slip")) return buildPDFPaySlip(outFile, transaction);

        // a saved transaction holds only its counterparty's identifier
        String counterpartyName = transaction.getAnyCounterpartyName();
        // Falls back to the cached counterparty list only when the transaction has no name of its
        // own but does have an identifier. It stays null when the lookup fails.
        if (counterpartyName == null && transaction.getCounterpartyIdentifier() != null) {
            Transaction ct = getCounterpartyTransactionConst(transaction.getCounterpartyIdentifier());
            counterpartyName = ct != null ? ct.getAnyCounterpartyName() : null;
        }
        String kind = tt;
        // Without a break, the last pair whose key matches gives the label. A type with no pair is
        // printed as the raw type string.
        for (Pair<String, String> p : ZalrotroLabelTransactionTypeCombo.getDefaultItemsArrayListStatic()) {
            if (p.getKey().equals(tt)) kind = p.getValue();
        }

        ZalrotroPDFWrapper gpw = createZalrotroPDFWrapper();
        gpw.addPDPage();
        gpw.setColumns(3);
        // Columns in millimetres: description from 15 to 125, GST from 130 to 160 and amount from
        // 165 to 195.
        gpw.setColumnLeftPosAndWidthMM(0, 15, 110);
        gpw.setColumnLeftPosAndWidthMM(1, 130, 30);
        gpw.setColumnLeftPosAndWidthMM(2, 165, 30);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.prepareString(0, text(getBusinessPreferredName()), true, 14.0);
        gpw.drawStrings();
        gpw.setColumnFont(0, gpw.muliRegularFont);
        gpw.prepareString(0, kind + " " + text(transaction.getDocumentNumber()), true);
        gpw.drawStrings();
        gpw.prepareString(0, dateText(transaction.getTransactionDateAsDate()), false);
        gpw.drawStrings();
        gpw.prepareString(0, text(counterpartyName), true);
        gpw.drawStrings();
        gpw.ruleOff(5.0);

        gpw.prepareString(1, "GST", false, "right");
        gpw.prepareString(2, "Amount", false, "right");
        gpw.drawStrings();
        // Null lines are skipped, and null amounts add nothing to either total. Lines of 100.00
        // with GST 10.00 and 50.00 with no GST give a GST total of "10.00" and an amount total of
        // "150.00".
        double total = 0, tax = 0;
        for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            if (tl == null) continue;
            gpw.prepareString(0, text(tl.getLineCommentString()), true);
            gpw.prepareString(1, amountText(tl.getProvisionAmountAsDouble()), false, "right");
            gpw.prepareString(2, amountText(tl.getAmountAsDouble()), false, "right");
            gpw.drawStrings();
            if (tl.getAmountAsDouble() != null) total += tl.getAmountAsDouble();
            if (tl.getProvisionAmountAsDouble() != null) tax += tl.getProvisionAmountAsDouble();
        }
        gpw.drawHorizontalRule(1);
        gpw.drawHorizontalRule(2);
        gpw.prepareString(0, "Total", false);
        gpw.prepareString(1, amountText(tax), false, "right");
        gpw.prepareString(2, amountText(total), false, "right");
        gpw.drawStrings();

        // Layout images are drawn after the content, on every page. A missing business or layout
        // means no images are drawn.
        Business b = getBusiness();
        DocumentLayout layout = b == null ? null : b.getDocumentLayout();
        if (layout != null) {
            for (ZalrotroElement image : layout.getChildElementSet("layoutImage")) {
                // the layout names a file of the file's images folder, as the layout page lists them
                String file = image.getChildValue("imageFile");
                if (file == null || file.isEmpty()) continue;
                // The named file is read from the images folder of the data sources.
                // try-with-resources closes each stream even when drawing fails.
                try (InputStream in = getDataSourceInputStream("images/" + file)) {
                    gpw.drawImageOnEveryPage(in.readAllBytes(), image.getChildValue("imageLocation"));
                }
            }
        }

        gpw.savePdfReport(outFile);
        return outFile;
    }

    /**
     * The pay slip: business, employee, pay date and period, then its lines and the net pay.
     */
    protected File buildPDFPaySlip(File outFile, Transaction transaction) throws Exception {
        // Two columns in millimetres: the line name from 15 to 155 and the amount from 160 to 195.
        ZalrotroPDFWrapper gpw = createZalrotroPDFWrapper();
        gpw.addPDPage();
        gpw.setColumns(2);
        gpw.setColumnLeftPosAndWidthMM(0, 15, 140);
        gpw.setColumnLeftPosAndWidthMM(1, 160, 35);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.prepareString(0, text(getBusinessPreferredName()), true, 14.0);
        gpw.drawStrings();
        gpw.prepareString(0, "Pay slip", false);
        gpw.drawStrings();
        gpw.setColumnFont(0, gpw.muliRegularFont);
        // a saved pay slip names its employee by identifier
        String employee = transaction.getCounterpartyLegalName();
        // Looked up in the cached counterparty list only when the slip has no legal name but does
        // have an identifier. It stays null, and so prints empty, when not found.
        if (employee == null && transaction.getCounterpartyIdentifier() != null) {
            Transaction ct = getCounterpartyTransactionConst(transaction.getCounterpartyIdentifier());
            employee = ct != null ? ct.getCounterpartyLegalName() : null;
        }
        gpw.prepareString(0, "Employee: " + text(employee), true);
        gpw.drawStrings();
        gpw.prepareString(0, "Paid: " + dateText(transaction.getTransactionDateAsDate()), false);
        gpw.drawStrings();
        // The period line appears only when the slip has pay slip details.
        TransactionPaySlipDetail detail = transaction.getTransactionPaySlipDetail();
        if (detail != null) {
            gpw.prepareString(0, "Period: " + dateText(detail.getTransactionPaySlipStartDateAsDate()) + " to " + dateText(detail.getTransactionPaySlipEndDateAsDate()), false);
            gpw.drawStrings();
        }
        gpw.ruleOff(5.0);

        double total = 0;
        for (int i = 0; i < transaction.getTransactionLineCount(); i++) {
            TransactionLine tl = transaction.getTransactionLine(i);
            if (tl == null) continue;
            // each line is named by its account, else its provision, else its kind (lineType)
            String name = null;
            // The Const lookups return null for an empty identifier. A line with no account
            // therefore goes on to the provision, and then to its line type.
            Transaction at = getAccountTransactionConst(tl.getAccountIdentifier());
            if (at != null) name = at.getAccountName();
            Transaction pt = name == null ? getProvisionTransactionConst(tl.getProvisionIdentifier()) : null;
            if (pt != null) name = pt.getProvisionName();
            if (name == null) name = tl.getLineType();
            // a super line holds its value in the provision amount, with a line amount of 0
            Double amount = tl.getAmountAsDouble();
            // A zero or missing line amount is replaced by the provision amount for display. A
            // line amount of 0 with a provision amount of 95.00 shows "95.00".
            if ((amount == null || amount == 0) && tl.getProvisionAmountAsDouble() != null) amount = tl.getProvisionAmountAsDouble();
            gpw.prepareString(0, text(name), true);
            gpw.prepareString(1, amountText(amount), false, "right");
            gpw.drawStrings();
            // Net pay adds only the line amounts, so a super line shown as 95.00 through its
            // provision amount adds 0.
            if (tl.getAmountAsDouble() != null) total += tl.getAmountAsDouble();
        }
        gpw.drawHorizontalRule(1);
        gpw.prepareString(0, "Net pay", false);
        gpw.prepareString(1, amountText(total), false, "right");
        gpw.drawStrings();

        gpw.savePdfReport(outFile);
        return outFile;
    }

    /**
     * One row per transaction: date, number, type, counterparty and comment.
     */
    @Override
    public File buildPDFTransactionReport(File outFile, List<Transaction> transactions) throws Exception {
        if (outFile == null) outFile = createTempFile(".pdf");

        ZalrotroPDFWrapper gpw = createZalrotroPDFWrapper();
        gpw.addPDPage();
        // Five columns in millimetres: date from 15 to 40, number from 40 to 75, type from 75 to
        // 105, counterparty from 105 to 150 and comment from 150 to 195.
        gpw.setColumns(5);
        gpw.setColumnLeftPosAndWidthMM(0, 15, 25);
        gpw.setColumnLeftPosAndWidthMM(1, 40, 35);
        gpw.setColumnLeftPosAndWidthMM(2, 75, 30);
        gpw.setColumnLeftPosAndWidthMM(3, 105, 45);
        gpw.setColumnLeftPosAndWidthMM(4, 150, 45);

        gpw.setColumnFont(0, gpw.muliBoldFont);
        gpw.prepareString(0, text(getBusinessPreferredName()), false, 14.0);
        gpw.drawStrings();
        gpw.setColumnFont(0, gpw.muliRegularFont);
        gpw.ruleOff(5.0);

        // A null list gives a report with only the heading.
        if (transactions != null) {
            for (Transaction t : transactions) {
                gpw.prepareString(0, dateText(t.getTransactionDateAsDate()), false);
                gpw.prepareString(1, text(t.getTransactionNumber()), true);
                gpw.prepareString(2, text(t.getTransactionType()), true);
                // a pay slip or other batch transaction names its counterparty by identifier
                String cdesc = t.getCounterpartyLegalName();
                // When the lookup fails, the identifier itself is printed. getTransactionPDF
                // instead leaves the name empty in that case.
                if (cdesc == null && t.getCounterpartyIdentifier() != null) {
                    Transaction ct = getCounterpartyTransactionConst(t.getCounterpartyIdentifier());
                    cdesc = ct != null ? ct.getCounterpartyLegalName() : t.getCounterpartyIdentifier();
                }
                gpw.prepareString(3, text(cdesc), true);
                gpw.prepareString(4, text(t.getTransactionComment()), true);
                gpw.drawStrings();
            }
        }
        // Saved to the given file, or to the temporary file made above.
        gpw.savePdfReport(outFile);
        return outFile;
    }
}
