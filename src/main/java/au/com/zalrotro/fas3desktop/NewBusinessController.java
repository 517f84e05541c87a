/*
 * Drives the new-business form. As the ABN field changes, the code checks the number and then
 * looks it up on a background thread, posting each label update back through Platform.runLater. On
 * save, the form is built into a gx:zalrotro XBRL document and loaded into a ZalrotroTrnXBRL, and
 * its business master file receives a fresh random UUID before the scene controller creates a new
 * file from it. The file is then seeded with provision and account templates, a fixed certificate
 * and, when a matching lookup succeeded, the signed ABN string, before the business menu is shown.
 * signedABNFull is the state shared between the lookup path and the save.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelYesNoCombo;
import au.com.zalrotro.widget.ZalrotroPane;

import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewBusinessController extends ZalrotroFormController {

	/**
	 * Shows the current identity's full name, set each time the page is displayed.
	 */
	@FXML
	private Hyperlink usersName;
    /**
     * Shows ABN status text and carries exactly one of the error, success or warning style
     * classes, since each update removes all three before adding one.
     */
    @FXML
    protected Label     abnValidated;

	@FXML
	protected ZalrotroLabelABN businessABN;

    /**
     * The factory is namespace-aware, so elements built with createElementNS and parsed templates
     * keep their gx namespace.
     */
    private DocumentBuilderFactory docFactory;
    private DocumentBuilder docBuilder;

    private ZalrotroFile gf;

	@FXML
	protected ZalrotroLabelYesNoCombo creategstcodes;
    
	protected String message = null;

	/**
	 * One builder is created here and reused both for new documents and for parsing templates;
	 * newDocumentBuilder can throw, so the constructor declares Exception.
	 */
	public NewBusinessController() throws Exception {
	    docFactory = DocumentBuilderFactory.newInstance();
	    docFactory.setNamespaceAware(true);
    	docBuilder = docFactory.newDocumentBuilder();
	}

	@Override
	public void initialize() {
		super.initialize();

		// Every change to the ABN field restarts validation.
		businessABN.setSingleChangeListener((obs, oldValue, newValue) -> {
			validateABN();
		});
	}

	/**
	 * Produces a gx:zalrotro root holding a single gx:business element, which the pane's controller
	 * fills in. Throws if the pane or its controller is not set.
	 */
	public Document buildZalrotroXBRL() throws Exception {
        
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
        	throw new Exception("Error, unable to build xbrl document, pane not set");
        }
        
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
        	throw new Exception("Error, unable to build xbrl document, controller not set");
        }
        
        Document resultDoc = docBuilder.newDocument();

		// The gx prefix is bound to this namespace URI on both elements, and the pane's controller
		// then writes its fields under businessEl.
		Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

		Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
		xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc, businessEl);
        
        return resultDoc;
	}

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
    	// This dereferences sceneController, so it expects loadPage to have run first.
    	usersName.setText(sceneController.getFASIdentityFullName());
    	
    	ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
        	gc = gp.getZalrotroController();
        }
        if (gc != null) {
        	// Skipped when either the pane or its controller is absent.
        	gc.clearZalrotroXBRL();
        }
	}

	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		
		super.loadPage(sceneController, params);
		
		// A missing scene controller fails the load before closeZalrotroAPI is reached.
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
        // saveNewBusiness later obtains a separate API from createNewZalrotroFileAPI.
        this.sceneController.closeZalrotroAPI();
	}

	@FXML
	public void saveNewBusiness() {
		try {
			if (sceneController == null) {
				throw new Exception("Error, scene controller is required");
			}
			
			// The form goes through a DOM document so that ZalrotroTrnXBRL can parse it into a
			// Business model.
			Document resultDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(resultDoc, resultDoc.getDocumentElement());
			
            // Create new file.
            Business b = gx.getBusiness();
            if (b == null) {
            	throw new Exception("Error, unable to create business");
            }
            
    		BusinessMasterFile bmf = b.getBusinessMasterFile();
            if (bmf == null) {
            	throw new Exception("Error, unable to create business");
            }
            // A random UUID gives each new file its own management-system id.
            UUID uuid = UUID.randomUUID();
            String uuidString =uuid.toString();
            bmf.setSoftwareInformationBusinessManagementSystemId(uuidString);
            
            // Create new Zalrotro file object so we can save as Zalrotro file.
    		ZalrotroAPI zalrotroAPI = sceneController.createNewZalrotroFileAPI(true, gx);
        	// The success message appears once the file exists; failures in the seeding steps
        	// below go to the inner catch and skip the move to the business menu.
        	handleError("Success business file saved.");

	        // Add provision and account
        	try {
		        // Only the exact string "false" picks the no-GST templates; null, "true" or any
		        // other value uses the standard ones.
		        String createGSTCodes = creategstcodes.getZalrotroElementValue();
		        
		        InputStream xmlis = null;
		        if (createGSTCodes != null && createGSTCodes.equals("false")) {
		        	xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision_nogst.xml");
		        } else {
		        	xmlis = FAS3Desktop.class.getResourceAsStream("templates/provision.xml");
		        }
		        // A template that is not found yields a null stream, and that step is skipped
		        // without error.
		        if (xmlis != null) {
	        		Document provisionDocument = docBuilder.parse(xmlis);
		            ZalrotroTrnXBRL px = new ZalrotroTrnXBRL();
		            px.loadDocumentElement(provisionDocument, provisionDocument.getDocumentElement());
		            zalrotroAPI.saveProvision(px);
		        }
		        // The stream variable is reset so that the account template is chosen
		        // independently of the provision one.
		        xmlis = null;
		        if (createGSTCodes != null && createGSTCodes.equals("false")) {
		        	xmlis = FAS3Desktop.class.getResourceAsStream("templates/account_nogst.xml");
		        } else {
		        	xmlis = FAS3Desktop.class.getResourceAsStream("templates/account.xml");
		        }
		        if (xmlis != null) {
	        		Document accountDocument = docBuilder.parse(xmlis);
		            ZalrotroTrnXBRL ax = new ZalrotroTrnXBRL();
		            ax.loadDocumentElement(accountDocument, accountDocument.getDocumentElement());
		            zalrotroAPI.saveAccount(ax);
		        }
				
				// Add the digital signing key for Zalrotro
				String glenspublickey = "-----BEGIN CERTIFICATE-----\n" + 
						"MIICzzCCAbegAwIBAgIVAKfAm94O9avK3jbrekrACPP3mDJwMA0GCSqGSIb3DQEB\n" + 
						"CwUAMCExHzAdBgNVBAMMFkdsZW4gU3RlcGhlbiBIYXNzZWxtYW4wHhcNMTgwNzE3\n" + 
						"MDAwMDAwWhcNMjMwNzE3MDAwMDAwWjAhMR8wHQYDVQQDDBZHbGVuIFN0ZXBoZW4g\n" + 
						"SGFzc2VsbWFuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsW38ftSe\n" + 
						"/wY/3czkxdpj8P6QCrXtT4Iykwn6Cm7+oEKkcSBk8EtVWYcm/kS9lzhMK80cOLPs\n" + 
						"agDy99t//LmVGkfWzB4vktXEKzhSI8O23yZfihix2cABx+4g4jKcogXZ0nwFs+5y\n" + 
						"uOEiSJyji+1Uuq/cBK73Xk7A9H1iFeTrj6gFFFCvxAqwYza43Biu6l6RbsaKAgXE\n" + 
						"NMYTF+MLp9CU7hR+fqAelpXA48xf0hRV/8W0y56kfumjpIisA157XgrGmmI/wVf0\n" + 
						"bbneTfplFDJ+tf0hjlRHkVUSO7W3vHmBDqDQI/TtFXPVqeAXvIVmDfvA3YATma/L\n" + 
						"yWCkgKuAnYIJKwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQCteKRHWo6Ev4XMBfyJ\n" + 
						"q7q1jiZNQqiazi/oi6ZsvcpdgMDP1Zr7YG4T3N71HNBjhzj9OVoN1Ne9Whgf6RNM\n" + 
						"BF8y13vNoI71dqo87GicR4qCE0ICzUKCl00RLR0KG/gO2aIeXYWQ6Ro1qmFVgCcc\n" + 
						"cYOCw1/ydlbpiHRIAD0+nKcXgsoGbbkMjZSS6IWahGSTsebkHfB46lirsH3znnu8\n" + 
						"oY6yWwq3XtjbwmwYYBKVtPiCK3fV+5SoUTVFLWMt2VRwtywJ98sL2YFL6iX+CrMA\n" + 
						"MDxdcgNl4sUjv1PHGXKK9vj4/yRMClqDDb+YPVzq8e3u5lB6lyag26LFXB1B2Ati\n" + 
						"5Wm3\n" + 
						"-----END CERTIFICATE-----";
				// A failure to add the certificate is printed and ignored, so the save continues
				// to the ABN step and the menu.
				try {
					zalrotroAPI.addPublicKeyPem(glenspublickey, null);
				} catch (Exception eee) {
					// Ignore this
					eee.printStackTrace();
				}
				
				// Null unless the last lookup succeeded for the number still in the field; in that
				// case no verified ABN is stored.
				if (signedABNFull != null) {
					try {
						zalrotroAPI.setVerifiedABN(signedABNFull);
					} catch (Exception eee) {
						// Ignore this
			        	eee.printStackTrace();
					}
				}
		        
		        // Reached only if the template steps succeeded, since the certificate and ABN
		        // steps swallow their own errors.
		        sceneController.displayPage("BusinessMenu.fxml", null);
        	} catch (Exception ee) {
        		ee.printStackTrace();
	        	handleError(ee);
        	}
		} catch (Exception e) {
			e.printStackTrace();
            handleError(e);
        }
	}

	@SuppressWarnings("deprecation")
	protected void validateABN() {
		// Clearing this first means that a save made during the lookup, or after an invalid entry,
		// stores no signed ABN for another number.
		signedABNFull = null;
		String abn = businessABN.getZalrotroElementValue();
		if (abn != null && !abn.isEmpty()) {
			// A number that fails checkABN never starts a lookup thread.
			if (!ZalrotroLabelABN.checkABN(abn)) {
				abnValidated.setText("ABN is invalid");
				abnValidated.getStyleClass().removeAll("error");
				abnValidated.getStyleClass().removeAll("success");
				abnValidated.getStyleClass().removeAll("warning");
				abnValidated.getStyleClass().add("error");
				return;
			}
			// Look the ABN up off the UI thread.
			new Thread(() -> {validateABN(abn);}).start();
		} else {
			// A null or empty field is reported the same way as a number that fails the check.
			abnValidated.setText("ABN is invalid");
			abnValidated.getStyleClass().removeAll("error");
			abnValidated.getStyleClass().removeAll("success");
			abnValidated.getStyleClass().removeAll("warning");
			abnValidated.getStyleClass().add("error");
		}
	}

	/**
	 * Set only inside a runLater block after a lookup whose number still matches the field, and
	 * cleared each time validateABN() starts.
	 */
	protected String signedABNFull = null;

	@SuppressWarnings("deprecation")
	protected void validateABN(String abn) {
		
		// The caller above only passes non-empty numbers, but an empty one here clears the label
		// text and marks it success.
		if (abn == null || abn.isEmpty()) {
 		   Platform.runLater(() -> {
 	 			abnValidated.setText(null);
 	 	        abnValidated.getStyleClass().removeAll("error");
 	 	        abnValidated.getStyleClass().removeAll("success");
 	 	        abnValidated.getStyleClass().removeAll("warning");
 	 	        abnValidated.getStyleClass().add("success");
			});
			return;
		}
		
		// This overload runs on the worker thread, so every label change is posted with
		// Platform.runLater.
		Platform.runLater(() -> {
			abnValidated.setText("Validating ABN...");
	        abnValidated.getStyleClass().removeAll("error");
	        abnValidated.getStyleClass().removeAll("success");
	        abnValidated.getStyleClass().removeAll("warning");
	        abnValidated.getStyleClass().add("warning");
		});

		try {
			// This call blocks the worker thread until the scene controller returns the signed
			// string.
			String signed = sceneController.getSignedVerifiedABNString(abn);
			if (signed == null || signed.isEmpty()) {
				throw new Exception("Error, ABN is invalid");
			}
			
			// The second colon-separated field is shown as the status; for example "a:b:c"
			// displays "ABN status is: b".
			String[] parts = signed.split(":");
			
 		   Platform.runLater(() -> {
 			   // Drops a stale result: if a lookup for 111 finishes after the field has changed to
 			   // 222, neither the label nor signedABNFull changes.
 			   if (!abn.equals(businessABN.getZalrotroElementValue())) return;
 			   signedABNFull = signed;
 			   String status = null;
 			   if (parts.length > 1) {
 				   status = parts[1];
 			   }
  			   abnValidated.setText("ABN status is: " + status);
 			   abnValidated.getStyleClass().removeAll("error");
 			   abnValidated.getStyleClass().removeAll("success");
 			   abnValidated.getStyleClass().removeAll("warning");
 			   abnValidated.getStyleClass().add("success");
 			});
		} catch (Exception e) {
			e.printStackTrace();
 		   Platform.runLater(() -> {
 			   // The exception text is shown, for example "Error, ABN is invalid" when the signed
 			   // string comes back empty.
 			   abnValidated.setText(e.getMessage());
 			   abnValidated.getStyleClass().removeAll("error");
 			   abnValidated.getStyleClass().removeAll("success");
 			   abnValidated.getStyleClass().removeAll("warning");
 			   abnValidated.getStyleClass().add("error");
 			});
		}
	}
}
