/*
 * Registers a new identity. createFasIdentity validates the name, password, email and telephone
 * fields, generates a password-protected key pair and sends a signed profile through
 * sendRegisterProfile. Only after the response parses does it write the keys, a certificate list,
 * the profile and a version stamp into a new profile file. It then records that file's path in the
 * configuration and returns to the welcome page. Any validation failure returns early with a
 * message, before keys are generated or anything is sent. openFile and gotoWelcomePage both show
 * WelcomePage.fxml; openFile also passes action=open.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.io.File;
import java.nio.file.FileSystemAlreadyExistsException;
import java.security.Security;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;

/**
 * This is the controller for the GUI for creating a new FasIdentity
 * 
 *
 */
public class NewFasIdentityController extends ZalrotroFormController {

    @FXML
    private ZalrotroLabelText first_name;
    @FXML
    private ZalrotroLabelText other_given_names;
    @FXML
    private ZalrotroLabelText surname;
    @FXML
    private ZalrotroLabelPassword password;
    @FXML
    private ZalrotroLabelPassword confirm_password;
    @FXML
    private ZalrotroLabelText registered_agent_number;
    @FXML
    private ZalrotroLabelText agent_ABN;
    @FXML
    private ZalrotroLabelText agent_ABN_branch_code;
    @FXML
    private ZalrotroLabelText TelephoneAreaC;
    @FXML
    private ZalrotroLabelText TelephoneMinimalNumber;
    @FXML
    private ZalrotroLabelText ElectronicMailAddressT;

    @Override
    public void displayPageE() throws Exception {
	super.displayPageE();
    }

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
	super.loadPage(sceneController, params);
	if (this.sceneController == null)
	    throw new Exception("Scene controller is required");
    }

    @FXML
    @Override
    public void openFile() {
	try {
	    HashMap<String, String> nextParams = new HashMap<String, String>();
	    nextParams.put("action", "open");
	    sceneController.displayPage("WelcomePage.fxml", nextParams);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    @FXML
    protected void gotoWelcomePage() {
	try {
	    sceneController.displayPage("WelcomePage.fxml", null);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    /**
     * Wraps the attachment in a Submit message for the register-profile service, names the sender
     * by commonName with a fixed party id, and posts it with a 60000 ms timeout. Returns the
     * result of dorequest_lodge_apache unchanged; the caller treats null as failure.
     */
    protected ZalrotroSBRResponse sendRegisterProfile(ZalrotroAUSKey gak, String commonName, String messageIdentifier, ZalrotroSBRAttachment gatt) throws Exception {
	MessageDetails md = gak.newMessageDetails();
	md.setService("http://www.ledgerapp.example/soap/register_profile");
	md.setAction("Submit");
	md.addAttachment(gatt);
	gak.setProductName("www.ledgerapp.example");
	gak.setVersionNumber("3.0.39");
	Document doc = gak.buildOtherSoapDocument(messageIdentifier, "Legal name", commonName, "User", "http://abr.gov.au/PartyIdType/ABN", "00000000000",
		"DigitalServiceProvider", md);
	return gak.dorequest_lodge_apache("https://v3.ledgerapp.example/soap", doc, md.getAttachments(), null, -1, 60000);
    }

    @FXML
    public void createFasIdentity() {
	ZalrotroAUSKey gak;
	try {
	    // If the key helper cannot be created, the method stops before reading any form field.
	    gak = new ZalrotroAUSKey();
	} catch (Exception e) {
	    handleError(e);
	    return;
	}
	// Installs the BouncyCastle provider before keys are generated; on later calls addProvider
	// returns -1 and leaves the provider list as it is, because a provider with that name is
	// already installed.
	Security.addProvider(new BouncyCastleProvider());
	// retrieve form values
	String ogn = other_given_names.getText();
	// Joins first name, other given names and surname with trimming at each step. For example,
	// first "X", other names null and surname "Z" give "X Z"; with other names "Y" the result is
	// "X Y Z".
	String commonName = null;
	if (ogn == null) {
	    String fn = first_name.getText();
	    if (fn == null) {
		commonName = ("" + surname.getText()).trim();
	    } else {
		commonName = (("" + fn).trim() + " " + surname.getText()).trim();
	    }
	} else {
	    commonName = ((first_name.getText() + " " + ogn).trim() + " " + surname.getText()).trim();
	}
	// A name that is empty after trimming stops creation with a message.
	if (commonName.equalsIgnoreCase("")) {
	    handleError("Error, you have not filled in your name");
	    return;
	}
	String passwordString = password.getText();
	if (passwordString == null || passwordString.equals("")) {
	    handleError("Error, password is not set");
	    return;
	}
	// check password complexity requirements
	if (!checkPasswordComplexity(passwordString)) {
	    handleError("Error, the entered password does not meet the minimum requirements.");
	    return;
	}
	// check confirmation of the password
	String confirmPasswordString = confirm_password.getText();
	if (confirmPasswordString == null || confirmPasswordString.equals("")) {
	    handleError("Error, password confirmation is not set");
	    return;
	}
	// Compared only after both values are known to be non-empty; equals is case-sensitive, so
	// "Abc123" and "abc123" do not match.
	if (!confirmPasswordString.equals(passwordString)) {
	    handleError("Error, password confirmation does not match entered password.");
	    return;
	}
	// Email, telephone and area code are each trimmed before the emptiness check, so a value of
	// only spaces counts as missing.
	String email = ElectronicMailAddressT.getText();
	if(email != null) 
	{
	    email = email.trim();
	}
	    
	if(email == null || email.isEmpty())
	{
	    handleError("Error, email address is required.");
	    return;
	}
	else
	{
	    //check if valid
	    if(!isValidEmailAddress(email))
	    {
		handleError("Error, email address is invalid.");
		return;
	    }
	}
	
	String telephone = TelephoneMinimalNumber.getText();
	if(telephone != null)
	{
	    telephone = telephone.trim();
	}
	    
	if(telephone == null || telephone.isEmpty())
	{
	    handleError("Error, telephone is required.");
	    return;
	}
	    
	// The area code is the last required field; agent number, ABN and branch code are optional and
	// are passed through as entered.
	String areacode = TelephoneAreaC.getText();
	
	if(areacode != null)
	{
	    areacode = areacode.trim();
	}
	    
	if(areacode == null || areacode.isEmpty())
	{
	    handleError("Error, telephone area code is required.");
	    return;
	}

	try {
	    // build resulting xml document
	    gak.generatePrivateKey(passwordString.toCharArray(), commonName);
	    Profile profile = new Profile();
	    profile.setFirstName(first_name.getZalrotroElementValue());
	    profile.setOtherGivenNames(other_given_names.getZalrotroElementValue());
	    profile.setLastName(surname.getZalrotroElementValue());
	    profile.setAgentABN(agent_ABN.getZalrotroElementValue());
	    profile.setAgentABNBranch(agent_ABN_branch_code.getZalrotroElementValue());
	    profile.setAgentNumber(registered_agent_number.getZalrotroElementValue());
	    profile.setPublicKey(gak.getBase64PublicKeyOneLine());
	    profile.setTelephoneAreaC(areacode);
	    profile.setTelephoneMinimalN(telephone);
	    profile.setElectronicMailAddressT(email);
	    
	    Document profiledoc = profile.buildSignableDocument();
	    // The attachment carries a SHA-1 digest of the profile's root element, computed over the
	    // same document that is attached.
	    ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(profiledoc, "profile", gak.calcDigest(profiledoc.getDocumentElement(), "SHA-1"));
	    gatt.setMimeType("text/xml");
	    gatt.setDocumentType("PROFILE");
	    gatt.setDocumentName("profile.xml");

	    String messageId = ZalrotroFileAPI.generateMessageIdentifier();
	    ZalrotroSBRResponse zalrotroSBRResponse = sendRegisterProfile(gak, commonName, messageId, gatt);
	    // A null response becomes an exception, so nothing is written locally.
	    if (zalrotroSBRResponse == null)
		throw new Exception("Error, unable to send register profile");
	    // parseResponse runs before any file is touched; if it throws, no profile file is created
	    // and the outer catch shows the error.
	    try {
		// Retrieve public and private keys and save to a default file
		zalrotroSBRResponse.parseResponse();
		// Set on the profile now so that profile.xml, written below with buildDocument, includes
		// the protected private key.
		profile.setProtectedPrivateKey(gak.getBase64ProtectedPrivateKeyOneLine());

		// backup the private key - save to the profile file
		String fileDefaultName = "MyFasIdentity";

		ZalrotroFile profileFile = null;
		profileFile = sceneController.getNewProfileFile(fileDefaultName, commonName);
		// Closing the file clears its path, so the path is read first.
		File f = profileFile.getFile();

		try {
		    String protectedPrivateKey = gak.getProtectedPrivateKeyPEM();
		    byte[] protectedPrivateKeyBytes = protectedPrivateKey.getBytes("UTF-8");
		    // Keys are written as UTF-8 PEM text, first the password-protected private key, then
		    // the public key, whose bytes also seed the certificate list.
		    profileFile.saveBytes("private.pem", protectedPrivateKeyBytes, 0, protectedPrivateKeyBytes.length);

		    String publicKey = gak.getPublicKeyPEM();
		    byte[] publicKeyBytes = publicKey.getBytes("UTF-8");
		    profileFile.saveBytes("public.pem", publicKeyBytes, 0, publicKeyBytes.length);
		    // create the trusted certificate list and write to the profile file
		    profileFile.createZalrotroCertificateList(publicKeyBytes);
		    Document cdoc = profile.buildDocument();
		    profileFile.saveDataSourceDocument("profile.xml", cdoc);
		    // The version that made the identity: from 3.0.50 on, FAS3Desktop asks it to verify its email.
		    byte[] versionBytes = ("3.0.67:" + LocalDate.now().toString()).getBytes("UTF-8");
		    // The stamp is the version, a colon, then LocalDate's ISO yyyy-MM-dd form of today's
		    // date.
		    profileFile.saveBytes(".version", versionBytes, 0, versionBytes.length);
		    profileFile.closeFile();
		} finally {
		    // The finally closes the file even when one of the saves above throws.
		    profileFile.closeFile();
		}
		handleSuccess("Success, now click on, File -> New, to create your business file");
		// save configuration value - path to the file
		if (f != null) {
		    sceneController.setConfigFASIdentityFile(f);
		}
		gotoWelcomePage();
	    } finally {
		// The response is closed whether the local save succeeded or failed.
		zalrotroSBRResponse.close();
	    }
	} catch (FileSystemAlreadyExistsException e) {
	    handleError(e);
	} catch (Exception e) {
	    handleError(e);
	}
    }

    /**
     * Returns true for passwords of at least six characters that use at least two of four classes:
     * lowercase, uppercase, digit and anything else. For example, "abcdef" scores 1 and fails,
     * "abcde1" scores 2 and passes, and "Ab1!" fails on length alone.
     */
    public static boolean checkPasswordComplexity(String password) {
	if (password == null || password.isEmpty() || password.length() < 6) {
	    return false;
	}
	int score = 0;

	// If the input string matches any character 0 to 9
	// a to z - lowercase
	// A to Z - capitals
	// non-alphanumeric characters ~`!@#$%^&*()-_+={}[]|;:"<>,./?
	// increase score each time one of those character sets is matched
	// return value based on score

	// lowercase check
	if (password.matches(".*[a-z]{1}.*")) {
	    score++;
	}

	// uppercase check
	if (password.matches(".*[A-Z].*")) {
	    score++;
	}

	// numeric check
	if (password.matches(".*[0-9].*")) {
	    score++;
	}

	// non-alphanumeric check
	if (password.matches(".*[^a-zA-Z0-9].*")) {
	    // Spaces and non-ASCII letters count in this class, since any character outside a-z, A-Z
	    // and 0-9 matches.
	    score++;
	}

	// 2+ indicates good password
	if (score >= 2) {
	    return true;
	} else {
	    return false;
	}
    }
    
    /**
     * Validate an email address using InternetAddress.validate()
     * @param email String of the email address to validate
     */
    public boolean isValidEmailAddress(String email) {
        // Returns false only when InternetAddress throws AddressException, either while parsing in
        // the constructor or in validate.
        boolean result = true;
        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex) {
            result = false;
        }
        return result;
    }
}
