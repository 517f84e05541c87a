/*
 * Extends the base TFND page with a label showing the first ten characters of the signed software
 * subscription identifier, and getCredentialId returns that label's value. getVerifiedPassword
 * checks the entered password against the login through the scene controller before returning it.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class CounterpartyTFNDController extends au.com.zalrotro.fas3desktop.CounterpartyTFNDController
{
    @FXML
    protected ZalrotroLabelLabel ssid;
    
    protected String signedSSID;
    
    public CounterpartyTFNDController() throws Exception
    {
        super();
    }

    /**
     * Rejects a null or empty password, or one that is not the login's, and returns it as entered.
     */
    protected String getVerifiedPassword() throws Exception
    {
        String passwordStr = password.getZalrotroElementValue();
        if ((passwordStr == null) || (passwordStr.isEmpty())) {
            throw new Exception("Error, you must enter your login password");
        }
        if (!sceneController.reverifyPassword(passwordStr.toCharArray())) {
            throw new Exception("Error, password is not correct");
        }
        return passwordStr;
    }

    protected String getCredentialId()
    {    
        return ssid.getZalrotroElementValue();
    }
    
    @Override
    public void displayPageE() throws Exception
    {
        super.displayPageE();
        try {
            signedSSID = sceneController.getSignedSoftwareSubscriptionIdentifier();
            String ssidDigits = null;
            // A null or empty identifier shows nothing. One shorter than ten characters makes
            // substring throw, and the catch prints the stack trace and leaves the label
            // unchanged.
            if (signedSSID != null && (!signedSSID.isEmpty())) {
                ssidDigits = signedSSID.substring(0, 10);
            }
            ssid.setZalrotroElementValue(ssidDigits);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
