package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFile;
import au.com.zalrotro.fas3desktop.ZalrotroSBRAttachment;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.List;

import org.w3c.dom.Document;

// API for the hosted cloud service: saves and loads business data and certificates through the cloud,
// caching the last results for a short time.
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {

    /**
     * When set, this is sent with every hosted request. The message and user access gets require
     * it. When it is empty, the first saved business master file supplies it.
     */
    protected String businessIdentifier;

    protected String signedSoftwareSubscriptionIdentifier;


    /**
     * The cache window runs from the last time an update identifier was recorded, not from when
     * the cached data was fetched. Recording any non-null identifier restarts it.
     */
    protected int goodForSeconds = 60;
    /**
     * -1 means no cached copy. The cache checks need a positive identifier, so -1 never matches.
     */
    protected int businessMessageUpdateIdentifier = -1;
    protected int businessMasterFileUpdateIdentifier = -1;
    /**
     * Shared by both caches and updated by every save or get that returns an identifier.
     */
    protected LastUpdateIdentifier lastUpdateIdentifier = null;
    protected LocalDateTime lastUpdateIdentifierTime = null;

    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusinessMessageCloud = null;
    protected ZalrotroTrnXBRL zalrotroTrnXBRLBusinessMasterFileCloud = null;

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

}
