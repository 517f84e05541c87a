package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;
import java.io.File;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javafx.application.Application;
import javafx.stage.Stage;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {

    protected Profile outgoingMailServerProfile;
    protected Profile profile;

    protected ZalrotroFile myFasIdentityFile;
    protected ZalrotroAUSKey zalrotroFASKey;

    protected void openFASIdentityFile(Stage stage) throws Exception {

        // Only a file that already holds a key blocks this. A selected but still locked file may
        // be replaced.
        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File f = selectFASIdentityFile(stage);
        // A cancelled selection or a path that does not exist ends in the exception below.
        if ( f != null && f.exists()) {
            openFASIdentityFile(stage, f);
            return;
        }
        throw new Exception("Error, no file selected.");
    }

    protected void openDefaultFASIdentityFile(Stage stage) throws Exception {

        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File f = getDefaultFasIdentityFilePathFile();
        if ( f != null && f.exists()) {
            openFASIdentityFile(stage, f);
            return;
        }
        throw new Exception("Error, unable to open default FAS Identity file. Click \"Open a different FAS Identity\" or \"Create a new FAS Identity\" or check configuration options.");
    }

    protected void createFASIdentityFile(Stage stage, byte[] profilePublicPem) throws Exception {

        if ( myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is already unlocked. Close and restart software to open a different FAS Identity.");
        }

        File fidFile = selectFASIdentityFile(stage);
        if ( fidFile == null ) {
            throw new Exception("Error, file not selected, cannot create file");
        }
        // An existing target is refused, so creating an identity never overwrites a file.
        if ( fidFile.exists()) {
            fidFile = null;
            throw new Exception("Error, file exists, refusing to overwrite.");
        }
        // Drops cached profiles from any earlier file before the new one becomes current.
        outgoingMailServerProfile = null;
        profile = null;

        // The guard above passed, so any file still open here is locked and can be closed without
        // losing an unlocked identity.
        if ( myFasIdentityFile != null ) {
            myFasIdentityFile.closeFile();
            myFasIdentityFile = null;
        }

        try {
            myFasIdentityFile = new ZalrotroFile(null);
            myFasIdentityFile.createFile(fidFile, stage, false);
            myFasIdentityFile.createZalrotroCertificateList(profilePublicPem);
        } catch ( Exception e ) {

            if ( myFasIdentityFile != null ) {
                myFasIdentityFile.closeFile();
                myFasIdentityFile = null;
            }
            throw e;
        }
    }

    protected Document getFASIdentityDocument(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDocument(dataSource);
    }

    /**
     * Use for entries stored encrypted. getFASIdentityDocument reads entries as stored.
     */
    protected Document getFASIdentityDocumentDecrypt(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDocumentDecrypt(dataSource);
    }

    protected byte[] getFASIdentityData(String dataSource) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDataSourceBytes(dataSource);
    }

    protected String getFASIdentityFileName() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected");
        }
        return myFasIdentityFile.getZalrotroFileAbsolutePath();
    }

    /**
     * Works on a selected file that is still locked, because profile.xml is read with the plain
     * accessor. unlockFASIdentity depends on this.
     */
    protected Profile getFASIdentityProfile() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected");
        }

        // profile.xml is read once and cached. Callers get a new Profile rebuilt from the cached
        // document, so the cached instance is never handed out.
        if ( profile == null ) {
            Document profileDoc = myFasIdentityFile.getDocument("profile.xml");
            if (profileDoc == null) {
                throw new Exception("Error, FAS identity profile not found. The selected file might not be a valid FAS Identity file.");
            }

            profile = new Profile();
            profile.loadDocumentElement(profileDoc, profileDoc.getDocumentElement());
        }

        Document doc = profile.buildDocument();
        Profile resultProfile = new Profile();
        resultProfile.loadDocumentElement(doc, doc.getDocumentElement());

        return resultProfile;
    }

    /**
     * Later calls return a fresh Profile built from the cache. The call that loads from the file
     * returns the cached instance itself. When the document is absent, nothing is cached and the
     * next call reads again.
     */
    public Profile getOutgoingMailServer() throws Exception {

        if ( outgoingMailServerProfile != null ) {
            Document doc = outgoingMailServerProfile.buildDocument();

            Profile result = new Profile();
            result.loadDocumentElement(doc, doc.getDocumentElement());

            return result;
        }

        // Read through the decrypting accessor because saveOutgoingMailServer stores this entry
        // encrypted.
        Document doc = getFASIdentityDocumentDecrypt("outgoingMailServer.xml");
        if ( doc == null ) {
            return null;
        }

        outgoingMailServerProfile = new Profile();
        outgoingMailServerProfile.loadDocumentElement(doc, doc.getDocumentElement());

        return outgoingMailServerProfile;
    }

    /**
     * The cache is replaced only after the encrypted save returns, so a failed save keeps the
     * previous cached value.
     */
    public void saveOutgoingMailServer(Profile profile) throws Exception {

        Document cdoc = profile.buildDocument();

        saveFASIdentityDocumentEncrypt("outgoingMailServer.xml", cdoc);
        outgoingMailServerProfile = new Profile();
        outgoingMailServerProfile.loadDocumentElement(cdoc, cdoc.getDocumentElement());
    }

    /**
     * The order matters. The profile supplies the protected private key and the public key. The
     * password opens the private key, which then decrypts this identity's copy of the file key.
     */
    protected void unlockFASIdentity(char[] password) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, no FAS Identity file selected or the file is not a FAS identity \".fid\" file." );
        }

        Profile profile = getFASIdentityProfile();

        ZalrotroAUSKey gak = new ZalrotroAUSKey();
        gak.setProtectedPrivateKey(profile.getProtectedPrivateKey());
        gak.setPublicKeyBase64(profile.getPublicKey());
        gak.loadOtherCredential(password);

        // Defaults to 0, so a failure to read the count counts as too few iterations instead of
        // aborting the unlock.
        int its = 0;
        try {
            its = gak.getOtherCredentialIterations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // re-protect the private key when it was stored with too few iterations
        if ( its < 65536 ) {
            // Reached whenever the iteration count is below 65536, including when it could not be
            // read and stayed 0. The key is then re-protected under the same password and
            // profile.xml is rewritten before the file key is decrypted.
            gak.generateProtectedPrivateKey(password);
            profile.setProtectedPrivateKey(gak.getBase64ProtectedPrivateKeyOneLine());

            Document cdoc = profile.buildDocument();
            myFasIdentityFile.saveDataSourceDocument("profile.xml", cdoc);
        }

        PublicKey pk = gak.getPublicKey();

        // Null means the file holds no encrypted key for this public key, so this identity has no
        // access.
        String base64EncKey = myFasIdentityFile.getBase64EncryptedKey(pk);
        if ( base64EncKey == null ) {
            throw new Exception("Error, you do not have access to this file");
        }

        byte[] encKey = Base64.getDecoder().decode(base64EncKey);
        byte[] key = gak.decryptBytes(encKey);

        myFasIdentityFile.setKey(key);

        zalrotroFASKey = gak;

        zalrotroFASKey.setProductName("www.desktop-ledger.example");
        zalrotroFASKey.setVersionNumber("3.0.67");

        // A file without a certificate list gets one built from its stored public.pem, only after
        // the key has been set.
        if ( !myFasIdentityFile.hasZalrotroCertificateListFile()) {
            byte[] pem = myFasIdentityFile.getDataSourceBytes("public.pem");
            myFasIdentityFile.createZalrotroCertificateList(pem);
        }
    }

    public boolean isFASIdentityUnlocked() throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            return false;
        }

        return true;
    }

    /**
     * Requires an unlocked file, although the profile itself can be read from a locked one.
     */
    public String getUsersName() throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        Profile p = getFASIdentityProfile();
        if ( p == null ) {
            throw new Exception("Error, profile is null");
        }

        return p.getFullName();
    }

    String fasIdentityFileVersion = null;
    boolean fasIdentityFileVersionChecked = false;

    public String getFASIdentityVersionCached() throws Exception {

        if ( fasIdentityFileVersionChecked ) {

            return fasIdentityFileVersion;
        }

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        byte[] vBytes = myFasIdentityFile.getDataSourceBytes(".version");

        // Marked as checked before the null test, so a missing .version is cached as null and is
        // not read again.
        fasIdentityFileVersionChecked = true;

        if ( vBytes == null ) return null;

        fasIdentityFileVersion = (new String(vBytes, "UTF-8"));

        return fasIdentityFileVersion;
    }

    String verifiedEmail = null;
    boolean verifiedEmailChecked = false;

    public String getFASIdentityVerifiedEmailCached() throws Exception {

        if ( verifiedEmailChecked ) {

            return verifiedEmail;
        }

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false ) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }

        byte[] vBytes = myFasIdentityFile.getDataSourceBytes(".verified_email");

        // A missing entry is cached as null too. Only breakVerifiedEmailCache makes the next call
        // read the file again.
        verifiedEmailChecked = true;

        if ( vBytes == null ) return null;

        verifiedEmail = (new String(vBytes, "UTF-8"));

        return verifiedEmail;
    }

    /**
     * Also resets the derived verification flag, since it depends on the verified email. The
     * cached version is kept.
     */
    public void breakVerifiedEmailCache() throws Exception {
        verifiedEmail = null;
        verifiedEmailChecked = false;
        emailVerificationRequired = false;
        emailVerificationRequiredChecked = false;
    }

    boolean emailVerificationRequired = false;
    boolean emailVerificationRequiredChecked = false;

    public boolean emailVerificationRequiredCached() throws Exception {

        if ( emailVerificationRequiredChecked ) {
            return emailVerificationRequired;
        }

        String fileVersion = getFASIdentityVersionCached();

        if ( fileVersion == null || ZalrotroAPI.naturalCompare(fileVersion, "3.0.50") < 0 ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = false;
            return emailVerificationRequired;
        }

        String verifiedEmail = getFASIdentityVerifiedEmailCached();
        if ( verifiedEmail == null || verifiedEmail.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        Profile profile = getFASIdentityProfile();
        if (profile == null) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        String profileEmail = profile.getElectronicMailAddressT();
        if ( profileEmail == null || profileEmail.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        // Without a ':' the whole string becomes parts[0]. A leading ':' gives an empty first
        // part. A value made only of colons splits to an empty array. The last two both require
        // verification.
        String[] parts = verifiedEmail.split(":");
        if ( parts == null || parts.length == 0) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        String verifiedEmailFirstPart = parts[0];
        if ( verifiedEmailFirstPart == null || verifiedEmailFirstPart.isEmpty() ) {
            emailVerificationRequiredChecked = true;
            emailVerificationRequired = true;
            return emailVerificationRequired;
        }

        emailVerificationRequiredChecked = true;
        emailVerificationRequired = verifiedEmailFirstPart.equals(profileEmail);

        emailVerificationRequired = !verifiedEmailFirstPart.equals(profileEmail);
        return emailVerificationRequired;
    }

    protected void saveFASIdentityDocument(String dataSource, Document document) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        myFasIdentityFile.saveDataSourceDocument(dataSource, document);
    }

    protected void saveFASIdentityDocumentEncrypt(String dataSource, Document document) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        myFasIdentityFile.saveAndEncryptDoc(dataSource, document);
    }

    /**
     * If the full name differs from the certificate common name, the key's common name is updated.
     * The profile's public key is then replaced with the one read back afterwards. Without an
     * unlocked key, the profile is saved with its name and key unchanged.
     */
    protected Profile saveFASIdentityProfile(Profile profile) throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }

        if ( profile == null ) {
            throw new Exception("Error, cannot save profile no profile data specified");
        }

        String commonName = profile.getFullName();
        if ( commonName != null && !commonName.isEmpty() && zalrotroFASKey != null ) {

            String curCommonName = zalrotroFASKey.getX509CertificateCommonName();
            if (curCommonName == null || curCommonName.equals(commonName) == false ) {
                zalrotroFASKey.setCommonName(commonName);

                String newXDer = zalrotroFASKey.getBase64PublicKeyOneLine();
                profile.setPublicKey(newXDer);
            }
        }

        Document saveDoc = profile.buildDocument();
        myFasIdentityFile.saveDataSourceDocument("profile.xml", saveDoc);
        // The cache is reset from the document just saved. The return value is a fresh copy of it.
        this.profile = new Profile();
        this.profile.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());
        return getFASIdentityProfile();
    }

    protected byte[] getPublicKeyPEM() throws Exception {

        if ( myFasIdentityFile == null ) {
            throw new Exception("Error, FAS Identity file not unlocked");
        }
        return myFasIdentityFile.getDataSourceBytes("public.pem");
    }

    public String getPublicKeyPEMStr(X509Certificate x509) throws Exception {

        if ( zalrotroFASKey == null ) {
            throw new Exception("Error, you have not unlocked your FAS identity, unlock your FAS identity first.");
        }

        return zalrotroFASKey.getPublicKeyPEM(x509);
    }

    /**
     * Returns false both for a wrong password and for any error, which is printed.
     */
    public boolean reverifyPassword(char[] password) {
        if ( zalrotroFASKey == null ) {
            return false;
        }
        try {
            return zalrotroFASKey.verifyPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void reverifyPasswordException(char[] password) throws Exception {

        if ( zalrotroFASKey == null ) {
            throw new Exception("Error, FAS Identity not unlocked");
        }
        zalrotroFASKey.verifyPassword(password);
    }

    protected ZalrotroFile getProfileFileForBackup(Stage stage) throws Exception {

        if ( stage == null ) {
            throw new Exception("Error, cannot open file");
        }

        File file = selectFASIdentityFileForBackup(stage, "MyFasIdentity");

        // getUsersName throws unless the current identity is unlocked.
        ZalrotroFile gf = new ZalrotroFile(getUsersName());
        gf.createFile(file, stage, false);

        return gf;
    }

    /**
     * Chooses the path for a new identity, which must not exist yet. The fasidentity_file setting
     * wins, then a per-OS default, then fallbacks. An existing candidate throws instead of moving
     * on. Returns null when no candidate directory exists.
     */
    protected File locateNewFASIdentityFile() throws Exception {

        String fasIdentityFileStr = getConfigValue("fasidentity_file", null);
        if ( fasIdentityFileStr != null && fasIdentityFileStr.isEmpty() == false ) {
            File f = new File(fasIdentityFileStr);
            if (f.exists()) {
                throw new Exception("Error, the file, " + f.getAbsolutePath() + ", already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        String os = System.getProperty("os.name").toLowerCase();
        if ( os.indexOf( "win" ) >= 0 ) {
            String appdata = System.getenv("APPDATA");
            fasIdentityFileStr = "" + appdata + "\\FASidentity\\" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        else if ( os.indexOf( "mac" ) >= 0 ) {
            String home = System.getProperty("user.home");
            fasIdentityFileStr = "" + home + "/library/Application Support/FASidentity/" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        else if ( os.indexOf( "bsd" ) < 0 && os.indexOf( "nix") < 0 && os.indexOf( "nux") < 0
        && os.indexOf( "aix") < 0 && os.indexOf( "sunos") < 0
                ) {

        }

        else {
            // Reached for OS names containing bsd, nix, nux, aix or sunos. Any other unmatched
            // name falls through to the fallbacks below.
            String home = System.getProperty("user.home");
            fasIdentityFileStr = "" + home + "/FASidentity/" + "MyFasIdentity" + ".fid";
            File f = new File(fasIdentityFileStr);

            if (f.exists()) {
                throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
            }
            return f;
        }

        /* default to windows apppdata location */
        String appdata = System.getenv("APPDATA");

        // Fallback order: APPDATA, then both spellings of the Application Support folder, then the
        // home directory. Each is used only if its directory already exists.
        if ( appdata != null && appdata.isEmpty() == false ) {

            File dir = new File(appdata);
            if (dir != null && dir.exists()) {
                fasIdentityFileStr = "" + appdata + File.separator + "FASidentity" + File.separator + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }
        }

        /* attempt alternate location for windows or others */
        String home = System.getProperty("user.home");
        if ( home != null && home.isEmpty() == false) {

            String homedir = "" + home + "/library/Application Support";
            File dir = new File(homedir);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/library/Application Support/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }

            homedir = "" + home + "/library/application support";
            dir = new File(homedir);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/library/application support/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }

            dir = new File(home);
            if ( dir != null && dir.exists()) {
                fasIdentityFileStr = "" + home + "/FASidentity/" + "MyFasIdentity" + ".fid";
                File f = new File(fasIdentityFileStr);

                if (f.exists()) {
                    throw new Exception("Error, the file already exists, refusing to overwrite existing file.");
                }
                return f;
            }
        }

        return null;
    }

    /**
     * Missing parent folders are created, and null is returned if that fails. The new file carries
     * the user's name, so the identity must already be unlocked.
     */
    public ZalrotroFile getNewProfileFileDefaultLocation(Stage stage) throws Exception {

        File file = locateNewFASIdentityFile();

        File dir = file.getParentFile();
        if ( dir == null) {
            return null;
        }

        if ( dir.exists() == false ) {
            if ( dir.mkdirs() == false ) {
                return null;
            }
        }

        ZalrotroFile gf = new ZalrotroFile(getUsersName());
        gf.createFile(file, stage, false);

        return gf;
    }

    //used for .fid backups
    public void saveFidFile(Stage stage, boolean defaultlocation) throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        ZalrotroFile profileFile = null;

        // The default location refuses an existing file. The other path lets the user choose.
        if ( defaultlocation == true ) {
            profileFile = getNewProfileFileDefaultLocation(stage);

        } else {
            profileFile = getProfileFileForBackup(stage);
        }

        if (myFasIdentityFile.hasKey() == false) {
            PublicKey pk = zalrotroFASKey.getPublicKey();
            String base64EncKey = myFasIdentityFile.getBase64EncryptedKey(pk);
            if (base64EncKey == null) {
                throw new Exception("Error, you do not have access to this file");
            }
            byte[] encKey = Base64.getDecoder().decode(base64EncKey);
            byte[] key = zalrotroFASKey.decryptBytes(encKey);
            myFasIdentityFile.setKey(key);
        }

        // Copies the still password-protected private key, the public key, the profile and a
        // certificate list into the backup. The mail server settings are re-encrypted with the
        // backup's own key, which is recovered through this identity's public key.
        try {
            String protectedPrivateKey = zalrotroFASKey.getProtectedPrivateKeyPEM();
            byte[] protectedPrivateKeyBytes = protectedPrivateKey.getBytes("UTF-8");
            profileFile.saveBytes("private.pem", protectedPrivateKeyBytes, 0, protectedPrivateKeyBytes.length);

            String publicKey = zalrotroFASKey.getPublicKeyPEM();
            byte[] publicKeyBytes = publicKey.getBytes("UTF-8");
            profileFile.saveBytes("public.pem", publicKeyBytes, 0, publicKeyBytes.length);

            Document doc = myFasIdentityFile.getDocument("profile.xml");
            if (doc != null) {
                profileFile.saveDataSourceDocument("profile.xml", doc);
            }

            // Built from the public key written just above.
            profileFile.createZalrotroCertificateList(publicKeyBytes);

            doc = myFasIdentityFile.getDocumentDecrypt("outgoingMailServer.xml");
            if (doc != null) {
                if (profileFile.hasKey() == false) {
                    PublicKey pk = zalrotroFASKey.getPublicKey();
                    String base64EncKey = profileFile.getBase64EncryptedKey(pk);
                    if (base64EncKey == null) {
                        throw new Exception("Error, you do not have access to this file");
                    }
                    byte[] encKey = Base64.getDecoder().decode(base64EncKey);
                    byte[] key = zalrotroFASKey.decryptBytes(encKey);
                    profileFile.setKey(key);
                }
                profileFile.saveAndEncryptDoc("outgoingMailServer.xml", doc);
            }
        } finally {
            // The backup is closed even when one of the copy steps fails.
            profileFile.closeFile();
        }
    }

    /**
     * The old protected key is kept so the profile can be restored if writing private.pem or
     * profile.xml fails. The restore is best effort, and the original error is rethrown.
     */
    public void changePassword(String passwordString, String newPasswordString) throws Exception {

        if ( myFasIdentityFile == null || myFasIdentityFile.hasKey() == false) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        if ( zalrotroFASKey == null ) {
            throw new Exception("You have not unlocked your existing FAS identity, cannot save backup");
        }

        if ( passwordString == null || passwordString.equals("") ) {
            throw new Exception("Error, password is not set");
        }

        // Checked against the unlocked key before anything is rewritten.
        if ( reverifyPassword(passwordString.toCharArray()) == false ) {
            throw new Exception("Error, existing password is not correct");
        }

        if ( newPasswordString == null || newPasswordString.equals("") ) {
            throw new Exception("Error, the new password is not set");
        }

        String oldPrivateKey = zalrotroFASKey.getBase64ProtectedPrivateKeyOneLine();

        Profile profile = getFASIdentityProfile();

        try {
            // Re-protects the same private key under the new password. The file's encrypted key
            // entry is not rewritten here.
            zalrotroFASKey.generateProtectedPrivateKey(newPasswordString.toCharArray());

            profile.setProtectedPrivateKey(zalrotroFASKey.getBase64ProtectedPrivateKeyOneLine());

            String protectedPrivateKeyPEMString = zalrotroFASKey.getProtectedPrivateKeyPEM();
            byte[] protectedPrivateKeyPEMBytes = protectedPrivateKeyPEMString.getBytes("UTF-8");
            myFasIdentityFile.saveBytes("private.pem",
                    protectedPrivateKeyPEMBytes,
                    0,
                    protectedPrivateKeyPEMBytes.length);

            saveFASIdentityProfile(profile);

        } catch (Exception e) {

            handleError(e);

            try {
                profile.setProtectedPrivateKey(oldPrivateKey);
                saveFASIdentityProfile(profile);

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            throw e;
        }
    }
}
