package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Form controller for one tax return and its schedules. It handles saving, deleting, prelodge and
 * lodge, and names the PDF output.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
    protected String taxReturnType;
    /**
     * -1 is the value used by deleteThisSchedule when no schedule is selected.
     */
    protected int index = -1;

    protected ZalrotroTrnXBRL taxReturnXBRL;
    protected TaxReturn taxReturn;
    protected ZalrotroSchedule zalrotroSchedule;
    protected ZalrotroElement scheduleElement;

    @FXML
    protected ZalrotroLabelLabel taxReturnNumberLabel;
    @FXML
    protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
    @FXML
    protected ZalrotroLabelText year;
    @FXML
    protected ZalrotroLabelDate startDate;
    @FXML
    protected ZalrotroLabelDate endDate;
    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    @FXML
    protected ZalrotroLabelPassword password;
    @FXML
    protected Button prelodgeButton;
    @FXML
    protected Button lodgeButton;

    /**
     * Saves the form into the first tax return of the business. A lodged return is refused before
     * any field is written. Saving always resets the status to created.
     */
    protected void saveTaxReturnE() throws Exception {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        if (taxReturnXBRL != null) {
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // Only lodge_complete blocks the save. In-progress statuses are overwritten to
                    // created.
                    if ((status != null) && (status.equals("lodge_complete"))){
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }

        parkSchedule();

        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());

        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);

        // Each step of the result is checked, since the saved number is read from the first tax
        // return of the returned business.
        if (resultXBRL == null) {
            throw new Exception("Error, saved but no result returned");
        }

        Business resB = resultXBRL.getBusiness();
        if (resB == null) {
            throw new Exception("Error, saved but no result returned");
        }

        TaxReturn resRet = resB.getTaxReturn(0);
        if (resRet == null) {
            throw new Exception("Error, saved but no result returned");
        }

        String taxReturnNumber = resRet.getTaxReturnNumber();

        taxReturnNumberLabel.setText(taxReturnNumber);

        handleSuccess("Saved");
    }

    @FXML
    public void saveTaxReturn() {
        try {
            saveTaxReturnE();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Writes the form fields, removes the current schedule and saves. After that it reloads with
     * index -1, because the deleted schedule no longer exists.
     */
    @FXML
    public void deleteThisSchedule() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            if (taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }

            if (scheduleElement == null) {
                throw new Exception("Error, schedule not yet created, cannot delete");
            }

            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String status = t.getTaxReturnStatus();
                        if ((status != null) && (status.equals("lodge_complete"))){
                            throw new Exception("Error, tax return is lodged you cannot delete it");
                        }
                    }
                }
            }

            // The form is parked and written before the delete, so unsaved edits to other fields
            // are kept in the same save.
            parkSchedule();

            taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(year.getZalrotroElementValue());
            taxReturn.setStartDate(startDate.getZalrotroElementValue());
            taxReturn.setEndDate(endDate.getZalrotroElementValue());

            taxReturn.deleteSchedule(scheduleElement);

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);

            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            Business resB = resultXBRL.getBusiness();
            if (resB == null) {
                throw new Exception("Error, saved but no result returned");
            }

            TaxReturn resRet = resB.getTaxReturn(0);
            if (resRet == null) {
                throw new Exception("Error, saved but no result returned");
            }

            String taxReturnNumber = resRet.getTaxReturnNumber();

            taxReturnNumberLabel.setText(taxReturnNumber);

            handleSuccess("Deleted");

            // Reloads from the saved result rather than the local copy, so the screen matches what
            // was stored.
            loadTaxReturn(resultXBRL, taxReturnType, -1);
            displayTaxReturnE();

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Deleting needs a saved return with a number. A return that was never saved has none, so it
     * is refused.
     */
    @FXML
    public void deleteTaxReturn() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            if (taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }

            String taxReturnNumber = taxReturn.getTaxReturnNumber();

            if ((taxReturnNumber == null) || (taxReturnNumber.isEmpty())) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }

            zalrotroAPI.deleteTaxReturn(taxReturnNumber);

            gotoTaxReturnList();
        } catch (Exception e) {
            handleError(e);
        }
        // The lock timeout restarts whether or not the delete worked. Failures from the restart
        // are ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    @Override
    public void displayError(String error) {
        handleError(error);
    }

    /**
     * Runs prelodge, lodge or a test run. Both buttons are disabled first so a second click cannot
     * start another run. The early returns below re-enable them by hand because the finally block
     * only covers the try that starts later.
     */
    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        lodgeButton.disableProperty().set(true);
        prelodgeButton.disableProperty().set(true);

        // The status before this run starts. The catch block restores it if anything fails.
        String status = null;

        if (taxReturn != null) {
            status = taxReturn.getTaxReturnStatus();
        }

        if ((status != null) && (status.equals("lodge_complete"))) {
            handleError("Error, the document has been lodged you cannot relodge it");

            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
            return;
        }

        if ((status != null) && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
            handleError("Error, lodge or prelodge is in progress please wait");

            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
            return;
        }

        // The start message is shown through the error display so the user sees that work has
        // begun.
        handleError(initialMessage);

        if (taxReturn != null) {
            taxReturn.removeEventMessages();
        }

        try {
            String credentialId = ausKeyCombo.getZalrotroElementValue();
            // The password is read once and the field is cleared at once, so each attempt,
            // successful or not, needs it typed again.
            String password = this.password.getText();
            this.password.setText(null);

            Profile p = sceneController.getFASIdentityProfile();

            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }

            AgentDetails ad = p.getAgentDetails();

            // Stays null when the profile has no agent details.
            String agentLicenseFeeIdentifier = null;

            if (ad != null) {
                agentLicenseFeeIdentifier = ad.getAgentInvoiceReference();
            }

            String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            ZalrotroElement ge = scheduleElement;

            String identifier = "new";

            if (taxReturn != null) {
                identifier = taxReturn.getTaxReturnNumber();
                if ((identifier == null) || (identifier.isEmpty())) {
                    identifier = "new";
                }
            }

            // A return with no number yet uses "new", e.g. TaxReturn_new_sts.log.
            String stslogFileName =  "TaxReturn_" + identifier + "_sts.log";
            String logFileName = "TaxReturn_" + identifier + "_prelodge.log";

            if ((action != null) && (action.equals("lodge"))) {
                logFileName = "TaxReturn_" + identifier + "_lodge.log";
            }

            // Lodgement logs are written only when the config value is exactly "true". Otherwise
            // both names are null.
            if ((log_sbr_lodgements == null) || (!log_sbr_lodgements.equals("true"))) {
                stslogFileName = null;
                logFileName = null;
            }

            // Pass back the modified version to prelodge without the events
            parkSchedule(false);

            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
                        // The business ABN is only checked when no agent ABN is set. A blank
                        // business ABN skips the check.
                        if ((agentABN == null) || (agentABN.isEmpty())) {
                            String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
                            if ((abn != null) && (!abn.isEmpty())) {
                                if (!ZalrotroLabelABN.checkABN(abn)) {
                                    throw new Exception("Error, business ABN is invalid");
                                }
                                String signedABN = null;
                                boolean lookupCompleted = false;
                                try {
                                    signedABN = sceneController.getSignedVerifiedABNString(abn);
                                    lookupCompleted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If the lookup threw, lodging goes on without verification. Only
                                // a lookup that answered with an empty value, or with a second
                                // field other than Active, stops it.
                                if (lookupCompleted) {
                                    if ((signedABN == null) || (signedABN.isEmpty())) {
                                        throw new Exception("Error, business ABN is invalid");
                                    }
                                    String[] parts = signedABN.split(":");
                                    // The status is read from the second colon-separated field.
                                    // For example, "x:Cancelled" is rejected, while a value with
                                    // no colon passes.
                                    if ((parts != null) && (parts.length > 1)) {
                                        if (!parts[1].equals("Active")) {
                                            throw new Exception("Error, business ABN is not Active");
                                        }
                                    }
                                }
                            }
                        }

                        // Checked again just before sending, since the status may have changed
                        // after the first check at the top.
                        String checkStatusAgain = t.getTaxReturnStatus();
                        if ((checkStatusAgain != null) && (checkStatusAgain.equals("lodge_complete"))){
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }
                        // The in-progress status is set on the document before it is sent, so the
                        // copy passed to the API and any reload show the run as busy.
                        if ((action != null) && (action.equals("lodge"))) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");                            
                        }
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
                        t.setYear(year.getZalrotroElementValue());
                        t.setStartDate(startDate.getZalrotroElementValue());
                        t.setEndDate(endDate.getZalrotroElementValue());
                    }
                }
            }

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL, action, credentialId, password, agentLicenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            // Reloads from the result, keeping the current index, so the screen shows the status
            // the API returned.
            loadTaxReturn(resultXBRL, taxReturnType, index);
            displayTaxReturnE();
        } catch (Exception e) {
            handleError(e);

            try {

                if (taxReturnXBRL != null) {
                    Business b = taxReturnXBRL.getBusiness();
                    if (b != null) {
                        TaxReturn t = b.getTaxReturn(0);
                        if (t != null) {
                            String checkStatusAgain = t.getTaxReturnStatus();
                            if ((checkStatusAgain != null) && (checkStatusAgain.equals("lodge_complete"))){
                                throw new Exception("Error, tax return is lodged you cannot modify it");
                            }

                            // Puts back the status read before this run, so a failed call does not
                            // leave the return marked as in progress. A return that became
                            // lodge_complete meanwhile is left alone.
                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        } finally {
            // Runs on success and on failure, so the buttons are never left disabled.
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }

    /**
     * Reloads from the API only while a prelodge or lodge is in progress and the return has a
     * number. Otherwise the screen is left as it is.
     */
    protected void checkReload() {
        try {

            if (taxReturn != null) {
                String status = taxReturn.getTaxReturnStatus();
                if ((status != null) && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if ((taxReturnNumber != null) && (!taxReturnNumber.isEmpty())) {
                        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                        loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, index);
                        displayTaxReturnE();
                    }
                }
            }

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The test run below also uses the prelodge action, with testOnly set, so it goes through the
     * same status changes.
     */
    @FXML
    public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    @FXML
    public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    @FXML
    public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();                
            } catch (Exception e) {
                
            }
        }
    }

    @Override
    protected String getPdfHeading() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();

        if ((type != null) && (type.equals("ptr0007_2019"))) {
            return "Partnership tax return 2019";
        } else if ((type != null) && (type.equals("trt0007_2019"))){
            return "Trust tax return 2019";
        } else if ((type != null) && (type.equals("smsf0011_2022"))){
            return "Self-managed superannuation fund annual return 2022";
        } else if (zalrotroSchedule != null) {
            return zalrotroSchedule.getZalrotroElementDescription();
        }

        return "Tax return";
    }

    @Override
    protected String getPdfFileName() {
        String type = taxReturnTypeLabel.getZalrotroElementValue();

        if ((type != null) && (type.equals("ptr0007_2019"))) {
            return "Partnership tax return 2019".replace(" ", "_");
        } else if ((type != null) && (type.equals("trt0007_2019"))){
            return "Trust tax return 2019".replace(" ", "_");
        } else if ((type != null) && (type.equals("smsf0011_2022"))){
            return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
        } else if (zalrotroSchedule != null) {
            String result = zalrotroSchedule.getZalrotroElementDescription();
            if ((result != null) && (!result.isEmpty())) {
                return result.replace(" ", "_");
            }
        }

        return "Tax_return";
    }

    @Override
    public void doSearch(String searchText) {
        navbar.setSearchText(searchText);
        navbar.searchForText();
    }

}
