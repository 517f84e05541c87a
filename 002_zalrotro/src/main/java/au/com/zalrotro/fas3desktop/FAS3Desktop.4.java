package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {
    protected Profile profile;
    protected ZalrotroFile myFasIdentityFile;
    protected ZalrotroAUSKey zalrotroFASKey;

    String verifiedEmail = null;
    boolean verifiedEmailChecked = false;
    boolean emailVerificationRequiredChecked = false;

    /**
     * Requires both the key and an opened business. Only the result code "OK" returns a value, and
     * the value is the whole of data.txt read into memory.
     */
    public String generateSupportReference(ZalrotroAPI zalrotroAPI) throws Exception {
        if(zalrotroFASKey==null) throw new Exception("Cannot send file, profile not set");
        if(zalrotroAPI==null) throw new Exception("Cannot send file, business not opened");
        ZalrotroSBRResponse resp = generateSupportReferenceResponse(zalrotroAPI);
        if(resp==null) throw new Exception("Error, unable to get support ticket.");
        resp.parseResponse();
        ZalrotroResult zalrotroResult = getZalrotroResult(resp);
        if(zalrotroResult==null) throw new Exception("Error, unable to get support ticket.");
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) throw new Exception("Error, unable to get support ticket.");
        if(!resultCode.equals("OK")) {
            throw new Exception(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        }
        else {
            InputStream is = resp.getInputStreamByHref("data.txt");
            if(is==null) throw new Exception("Error, unable to get support ticket.");
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                // Reading stops when read() returns 0 or -1, and the finally block closes the
                // stream even if a read throws.
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                return new String(os.toByteArray());
            }
            finally {
                is.close();
            }
        }
    }

    protected ZalrotroSBRResponse getSupportCertResponse(String supportReference) throws Exception {
        // Only the support reference is sent as the property code. No attachment is added.
        if(zalrotroFASKey==null) throw new Exception("Cannot get support cert, profile not opened");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/support");
        md.setAction("Get");
        md.setPropCode(supportReference);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    /**
     * Gets a support cert using the supplied support reference.
     *
     * Throws a WaitException if the wait code is returned
     */
    public String getSupportCert(String supportReference) throws Exception {
        if(zalrotroFASKey==null) throw new Exception("Cannot send file, profile not set");
        ZalrotroSBRResponse resp = getSupportCertResponse(supportReference);
        if(resp==null) throw new Exception("Error, unable to get support ticket.");
        resp.parseResponse();
        ZalrotroResult zalrotroResult = getZalrotroResult(resp);
        if(zalrotroResult==null) throw new Exception("Error, unable to get support ticket.");
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) throw new Exception("Error, unable to get support ticket.");
        // WAIT is tested before the general OK check so that callers can catch WaitException and
        // retry later. Any other non-OK code raises a plain Exception instead.
        if(resultCode.equals("WAIT")) throw new WaitException(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        if(!resultCode.equals("OK")) {
            throw new Exception(zalrotroResult.getResultDescription() + " (" + resultCode + ")");
        }
        else {
            InputStream is = resp.getInputStreamByHref("data.txt");
            if(is==null) throw new Exception("Error, unable to get support ticket.");
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                // The whole of data.txt is read in 1024-byte chunks. The stream is closed in the
                // finally block whether or not the copy succeeds.
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                return new String(os.toByteArray());
            }
            finally {
                is.close();
            }
        }
    }

    public ZalrotroSBRResponse sendProfileToFAS(Profile profile) throws Exception {
        // The single-argument form always uses the "Submit" action.
        return sendProfileToFAS(profile,"Submit");
    }

    /**
     * profile must not be null. Its signable document is dereferenced before any server call.
     */
    public ZalrotroSBRResponse sendProfileToFAS(Profile profile,
                                              String action) throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        Document profiledoc = profile.buildSignableDocument();
        if(profiledoc==null) throw new Exception("FAS identity profile not found");
        ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(profiledoc,
                "profile",
                zalrotroFASKey.calcDigest(profiledoc.getDocumentElement(),"SHA-1"));
        gatt.setMimeType("text/xml");
        gatt.setDocumentType("PROFILE");
        gatt.setDocumentName("profile.xml");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/register_profile");
        md.setAction(action);
        md.addAttachment(gatt);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public ZalrotroSBRResponse requestTaxServiceTerms() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/tax_service_terms");
        md.setAction("Get");
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public ZalrotroSBRResponse requestEmailVerificationEmail() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/email_code");
        md.setAction("Get");
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        return sendDocumentToURL(freeaccountingSOAPURL, md);
    }

    public void verifyEmail(String code) throws Exception {
        // This method needs both an unlocked identity file, because the verified email is saved
        // into it, and the key used to sign the request.
        if(myFasIdentityFile==null || !myFasIdentityFile.hasKey()) throw new Exception("You have not unlocked your existing FAS identity, verify email");
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/email_verification");
        md.setAction("Submit");
        // A null or empty code is not sent at all, so the request goes out without a code
        // property.
        if(code!=null && !code.isEmpty()) md.setPropCode(code);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        ZalrotroSBRResponse zalrotroSBRResponse = sendDocumentToURL(freeaccountingSOAPURL, md);
        zalrotroSBRResponse.parseResponse();
        Document resdoc = zalrotroSBRResponse.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult zalrotroResult = new ZalrotroResult();
        zalrotroResult.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = zalrotroResult.getResultCode();
        if(resultCode==null) {
            throw new Exception("Error, unable to verify email");
        }
        else {
            if(!resultCode.equals("OK")) {
                throw new Exception("Error, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
            }
            else {
                InputStream is = zalrotroSBRResponse.getInputStreamByHref("data.txt");
                if(is==null) throw new Exception("Error, unable to verify email.");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] readbytes = new byte[1024];
                int readlen = 0;
                while((readlen = is.read(readbytes))>0) {
                    os.write(readbytes, 0, readlen);
                }
                byte [] databytes = os.toByteArray();
                // An empty body counts as a failure, so an OK result alone is not enough to mark
                // the email as verified.
                if(databytes==null || databytes.length==0) throw new Exception("Error, unable to verify email.");
                // The bytes are written to ".verified_email" before any in-memory field changes.
                // If the save throws, verifiedEmail and both flags keep their previous values.
                this.myFasIdentityFile.saveBytes(".verified_email", databytes, 0, databytes.length);
                // The stored bytes are decoded as UTF-8. The same bytes are kept on disk and in
                // memory.
                this.verifiedEmail = new String(databytes, "UTF-8");
                this.verifiedEmailChecked = true;
                // This flag is cleared before the call below so that
                // emailVerificationRequiredCached() recomputes its answer and does not return the
                // stale cached one.
                this.emailVerificationRequiredChecked = false;
                this.emailVerificationRequiredCached();    // Refresh the cached value of email verification required
            }
        }
    }

    public ZalrotroTrnXBRL getHostedBusinessMasterFileXBRL() throws Exception {
        if(this.zalrotroFASKey==null) throw new Exception("Error, FAS Identity file not unlocked");
        MessageDetails md = this.zalrotroFASKey.newMessageDetails();
        md.setService("http://www.bookkeeper.example/soap/business_master_file");
        md.setAction("Get");
        // This request goes to a different host from the other services in this class.
        String url = "https://ggg.hostedbiz.example/soap";
        ZalrotroSBRResponse response = this.sendDocumentToURL(url, md);
        if(response==null) throw new Exception("Error, unable to get business master file, request failed");
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        // The error message is built from whatever the server supplied. A code and a description
        // gives "code - description", a code alone gives a generic message naming the code, and a
        // description alone is used as the message by itself.
        if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            Document datadoc = response.getDocumentByHref("data.xml");
            // An OK result that has no data.xml returns null instead of throwing, so callers must
            // handle a null master file.
            if(datadoc==null) return null;
            ZalrotroTrnXBRL bmf = new ZalrotroTrnXBRL();
            bmf.loadDocumentElement(datadoc, datadoc.getDocumentElement());
            return bmf;
        }
        else if(resultCode!=null && !resultCode.isEmpty()) {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }
            else {
                throw new Exception("Error, list failed with result code: " + resultCode);
            }
        }
        else {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
            else {
                throw new Exception("Error, list failed with no result code");
            }
        }
    }

    /**
     * Returns the raw bytes of data.txt when the result code is OK. Any other outcome throws, with
     * a message built the same way as for the business master file request.
     */
    protected byte [] requestSignedVerifiedABN(String abn) throws Exception {
        // Unlike the other requests, this one also requires a profile to be set, even though the
        // profile is not used to build the message.
        if(profile==null) throw new Exception("Cannot verify ABN, profile is not set");
        if(zalrotroFASKey==null) throw new Exception("Cannot verify ABN, profile certificate is not set");
        MessageDetails det = zalrotroFASKey.newMessageDetails();
        det.setService("http://www.bookkeeper.example/soap/abn_verification");
        det.setAction("Get");
        det.setPropABN(abn);
        String freeaccountingSOAPURL = "https://v3.bookkeeper.example/soap";
        ZalrotroSBRResponse response = sendDocumentToURL(freeaccountingSOAPURL, det);
        response.parseResponse();
        Document resdoc = response.getDocumentByHref("res.xml");
        if(resdoc==null) throw new Exception("Error, unable to read response from server");
        ZalrotroResult gr = new ZalrotroResult();
        gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
        String resultCode = gr.getResultCode();
        String resultDescription = gr.getResultDescription();
        if(resultCode!=null && !resultCode.isEmpty() && resultCode.equals("OK")) {
            InputStream is = response.getInputStreamByHref("data.txt");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte [] readbytes = new byte[1024];
            int readlen = 0;
            while((readlen = is.read(readbytes))>0) {
                os.write(readbytes, 0, readlen);
            }
            return os.toByteArray();
        }
        else if(resultCode!=null && !resultCode.isEmpty()) {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultCode + " - " + resultDescription);
            }
            else {
                throw new Exception("Error, save failed with result code: " + resultCode);
            }
        }
        else {
            if(resultDescription!=null && !resultDescription.isEmpty()) {
                throw new Exception(resultDescription);
            }
            else {
                throw new Exception("Error, save failed with no result code");
            }
        }
    }

    protected String requestSignedVerifiedABNString(String abn) throws Exception {
        byte [] b = requestSignedVerifiedABN(abn);
        // A null or empty response yields null here rather than an empty string.
        if(b==null || b.length==0) return null;
        // The response bytes are decoded as UTF-8.
        return new String(b, "UTF-8");
    }

    protected ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper = new ZalrotroAUSKeyWrapper();

    /**
     * This is an inner, non-static class because loadAUSKey() reads configuration through the
     * enclosing FAS3Desktop instance with getConfigValue().
     */
    public class ZalrotroAUSKeyWrapper
    {
        protected ZalrotroAUSKey zalrotroAUSKey;
        protected String ausKeyFileStr;
        /**
         * None of the wrapper's own methods take this lock. Callers bracket their work with
         * writeLock() and writeUnlock(), and each lock needs exactly one matching unlock, normally
         * in a finally block. Unlocking from a thread that does not hold the write lock throws
         * IllegalMonitorStateException.
         */
        protected ReadWriteLock zalrotroAUSKeyLock = new ReentrantReadWriteLock();

        /**
         * After unloading, the next call to getAUSKeyCredentialList() or loadAUSKeyCredential()
         * reloads the store from disk.
         */
        public void unLoadAUSKey() {
            this.zalrotroAUSKey = null;
        }
        public void writeUnlock() {
            this.zalrotroAUSKeyLock.writeLock().unlock();
        }
        public void writeLock() {
            this.zalrotroAUSKeyLock.writeLock().lock();
        }

        /**
         * Returns the path the credential store was loaded from, or null when every candidate path
         * failed. A configured "auskey_file" takes precedence. When it is set, only that one path
         * is tried and no default location is searched.
         */
        public String loadAUSKey() {
            // Load the ATO credential from the configured file, otherwise try the default locations for this OS
            ausKeyFileStr = getConfigValue("auskey_file", null);
            if(ausKeyFileStr==null || ausKeyFileStr.isEmpty()) {
                String os = System.getProperty("os.name").toLowerCase();
                // The branches are tested in order on the lower-cased os.name, so any name
                // containing "win" takes this branch before "mac" is checked.
                if(os.indexOf("win")>=0) {
                    // Each location is tried with both backslash and forward-slash separators. The
                    // order is ATOMAS keystore.xml, then ATOMAS keystore-new.xml, then AUSkey
                    // keystore.xml. The first one that loads without throwing wins.
                    String appdata = System.getenv("APPDATA");
                    ausKeyFileStr = appdata + "\\ATOMAS\\keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e) {
                        ausKeyFileStr = appdata + "/ATOMAS/keystore.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception ee) {
                            ausKeyFileStr = appdata + "\\ATOMAS\\keystore-new.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception e1) {
                                ausKeyFileStr = appdata + "/ATOMAS/keystore-new.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception e2) {
                                    ausKeyFileStr = appdata + "\\AUSkey\\keystore.xml";
                                    try {
                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                    }
                                    catch(Exception e3) {
                                        ausKeyFileStr = appdata + "/AUSkey/keystore.xml";
                                        try {
                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                        }
                                        catch(Exception e4) {
                                            e.printStackTrace();
                                            ausKeyFileStr = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if(os.indexOf("mac")>=0) {
                    String home = System.getProperty("user.home");
                    ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e2) {
                        ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e) {
                            ausKeyFileStr = home + "/library/Application Support/AUSkey/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                // This path differs from the one before it only in letter case,
                                // which matters only on a case-sensitive file system.
                                ausKeyFileStr = home + "/library/application support/AUSkey/keystore.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception eee) {
                                    e.printStackTrace();
                                    ausKeyFileStr = null;
                                }
                            }
                        }
                    }
                }
                else if(os.indexOf("bsd")>=0 || os.indexOf("nix")>=0 || os.indexOf("nux")>=0 ||
                        os.indexOf("aix")>=0 || os.indexOf("sunos")>=0) {
                    String home = System.getProperty("user.home");
                    ausKeyFileStr = home + "/.ATOMAS/keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e2) {
                        ausKeyFileStr = home + "/.ATOMAS/keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            ausKeyFileStr = home + "/AUSkey/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                ee.printStackTrace();
                                ausKeyFileStr = null;
                            }
                        }
                    }
                }
                else {
                    String appdata = System.getenv("APPDATA");
                    ausKeyFileStr = appdata + File.separator + "ATOMAS" + File.separator + "keystore.xml";
                    try {
                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                    }
                    catch(Exception e) {
                        ausKeyFileStr = appdata + File.separator + "ATOMAS" + File.separator + "keystore-new.xml";
                        try {
                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                        }
                        catch(Exception e2) {
                            String home = System.getProperty("user.home");
                            ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                            try {
                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                            }
                            catch(Exception ee) {
                                ausKeyFileStr = home + "/library/Application Support/ATOMAS/keystore.xml";
                                try {
                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                }
                                catch(Exception ee2) {
                                    ausKeyFileStr = home + "/library/application support/ATOMAS/keystore-new.xml";
                                    try {
                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                    }
                                    catch(Exception eee) {
                                        ausKeyFileStr = home + "/.ATOMAS/keystore.xml";
                                        try {
                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                        }
                                        catch(Exception eeee2) {
                                            ausKeyFileStr = home + "/.ATOMAS/keystore-new.xml";
                                            try {
                                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                            }
                                            catch(Exception eeee) {
                                                ausKeyFileStr = appdata + File.separator + "AUSkey" + File.separator + "keystore.xml";
                                                try {
                                                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                }
                                                catch(Exception eeeee) {
                                                    ausKeyFileStr = home + "/library/Application Support/AUSkey/keystore.xml";
                                                    try {
                                                        this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                        this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                    }
                                                    catch(Exception eeeeee) {
                                                        ausKeyFileStr = home + "/library/application support/AUSkey/keystore.xml";
                                                        try {
                                                            this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                            this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                        }
                                                        catch(Exception eeeeeee) {
                                                            ausKeyFileStr = home + "/AUSkey/keystore.xml";
                                                            try {
                                                                this.zalrotroAUSKey = new ZalrotroAUSKey();
                                                                this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                                                            }
                                                            catch(Exception eeeeeeee) {
                                                                e.printStackTrace();
                                                                ausKeyFileStr = null;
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
                    }
                }
            }
            else {
                try {
                    this.zalrotroAUSKey = new ZalrotroAUSKey();
                    this.zalrotroAUSKey.loadAUSKey(ausKeyFileStr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    ausKeyFileStr = null;
                }
            }
            // The product and endpoint settings below are applied only when a key object exists.
            // They are applied after loading, whichever path supplied the key.
            if(this.zalrotroAUSKey!=null) {
                this.zalrotroAUSKey.setStsurl("https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc");
                this.zalrotroAUSKey.setStsurlhost("softwareauthorisations.ato.gov.au");
                this.zalrotroAUSKey.setProductID("YOUR_PRODUCT_ID");
                this.zalrotroAUSKey.setCompanyNameSBR("Bookkeeper Example Co");
                this.zalrotroAUSKey.setSoftwareNameSBR("www.bookkeeper.example");
                this.zalrotroAUSKey.setVersionNumberSBR("3.0");
                this.zalrotroAUSKey.setProductName("www.bookkeeper.example");
                this.zalrotroAUSKey.setVersionNumber("3.0.67");
            }
            return ausKeyFileStr;
        }

        /**
         * The store is loaded lazily on first use, and the method throws if no key object exists
         * afterwards.
         */
        public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
            if(this.zalrotroAUSKey==null) {
                loadAUSKey();
            }
            if(this.zalrotroAUSKey==null) throw new Exception("Error unable to load Machine credential");
            return this.zalrotroAUSKey.getCredentialList();
        }

        /**
         * Loads the store on first use. If there is still no key object, the method returns
         * without loading a credential and without throwing.
         */
        public void loadAUSKeyCredential(String credentialID) throws Exception {
            if(this.zalrotroAUSKey==null) {
                loadAUSKey();
            }
            if(this.zalrotroAUSKey!=null) {
                this.zalrotroAUSKey.loadCredential(credentialID);
            }
        }
    }

}
