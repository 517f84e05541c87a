package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.util.Pair;

/**
 * Edits one tax return and the schedule currently shown from it, and drives save, delete,
 * prelodge, lodge and test. Errors and progress messages go through handleError, and searches are
 * passed on to the navbar.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
    protected String taxReturnType = null;                    // the type of the tax return currently being edited
    protected int index = -1;                       // if > -1 then which schedule of type is this one
    protected ZalrotroTrnXBRL taxReturnXBRL = null;             // the xbrl file for the tax return
    protected TaxReturn taxReturn = null;                     // shortcut to the TaxReturn within the taxReturnXBRL, set to null if not created
    protected ZalrotroSchedule zalrotroSchedule = null;           // the zalrotro schedule for this tax return
    protected ZalrotroElement scheduleElement = null;            // the particular schedule within the tax return

    // where all the widgets on the page live
    @FXML protected ZalrotroLabelLabel taxReturnNumberLabel;
    @FXML protected ZalrotroLabelDocumentTypeCombo taxReturnTypeLabel;
    @FXML protected ZalrotroLabelText year;
    @FXML protected ZalrotroLabelDate startDate;
    @FXML protected ZalrotroLabelDate endDate;
    @FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    @FXML protected ZalrotroLabelPassword password;
    @FXML protected Button prelodgeButton;
    @FXML protected Button lodgeButton;


    /**
     * Park the current schedule and save the tax return, unless it is already lodged
     * @throws Exception
     */
    protected void saveTaxReturnE() throws Exception {
        // Throws rather than reporting, so callers such as prelodgeLodgeTaxReturn can stop their
        // own flow on failure. saveTaxReturn is the reporting wrapper.
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }

        // check if lodged we cannot modify
        if (taxReturnXBRL != null) {
            // The lodged check reads the status from the first tax return inside taxReturnXBRL,
            // not from the taxReturn field. If any link in that chain is null, the check is
            // skipped.
            Business b = taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if (status != null && status.equals("lodge_complete")) {
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }

        // park the current schedule
        parkSchedule();
        // save the tax return
        taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
        // Every save resets the status to "created", which overwrites "prelodge_in_progress" or
        // "lodge_in_progress". The failed-validation path in prelodgeLodgeTaxReturn relies on
        // this.
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(year.getZalrotroElementValue());
        taxReturn.setStartDate(startDate.getZalrotroElementValue());
        taxReturn.setEndDate(endDate.getZalrotroElementValue());

        // Only the returned tax return number is used here. The fields keep the objects that were
        // sent, not the saved result.
        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(taxReturnXBRL);
        if (resultXBRL == null) {
            throw new Exception("Error, saved but no result returned");
        }

        Business resB = resultXBRL.getBusiness();
        if (resB == null) {
            throw new Exception("Error, saved but no result returned");
        }
        // Only the first tax return of the business is looked at, here and in every other status
        // check in this class.
        TaxReturn resRet = resB.getTaxReturn(0);
        if (resRet == null) {
            throw new Exception("Error, saved but no result returned");
        }
        String taxReturnNumber = resRet.getTaxReturnNumber();
        taxReturnNumberLabel.setText(taxReturnNumber);

        handleSuccess("Saved");
    }

    /**
     * Save the tax return, reporting any error
     */
    @FXML
    public void saveTaxReturn() {
        try {
            saveTaxReturnE();
        } catch (Exception e) {
            handleError(e);
        }
    }  

    /**
     * Delete the current schedule from the tax return, save it and redisplay
     */
    @FXML
    public void deleteThisSchedule() {
        try {
            // The null checks come before the lodged check, so a missing schedule is reported even
            // for a lodged return.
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

            // check if lodged we cannot modify
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String status = t.getTaxReturnStatus();
                        if (status != null && status.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot delete it");
                        }
                    }
                }
            }

            // park the current schedule
            parkSchedule();
            // save the tax return
            taxReturn.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(year.getZalrotroElementValue());
            taxReturn.setStartDate(startDate.getZalrotroElementValue());
            taxReturn.setEndDate(endDate.getZalrotroElementValue());

            // delete the schedule, then save the result, then reload to display
            taxReturn.deleteSchedule(scheduleElement);

            // The delete must come before this save, or the saved file would still hold the
            // schedule.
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

            // now reload the edit page to the first schedule
            this.loadTaxReturn(resultXBRL, this.taxReturnType, -1);
            // Reloading with index -1 means the deleted schedule is never redisplayed. The page is
            // rebuilt from the saved result rather than from the edited objects.
            displayTaxReturnE();
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Deletes by tax return number, so a return that has never been saved (no number) is refused.
     * On success the view moves to the tax return list.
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
            if (taxReturnNumber == null || taxReturnNumber.isEmpty()) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }
            
            // check if lodged we cannot modify
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String status = t.getTaxReturnStatus();
                        if (status != null && status.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot delete it");
                        }
                    }
                }
            }

            zalrotroAPI.deleteTaxReturn(taxReturnNumber);
            this.gotoTaxReturnList();
        } catch (Exception e) {
            handleError(e);
        }
        // The lock timeout is restarted whether or not the delete succeeded. Any failure to
        // restart it is ignored.
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }  


    // ErrorDisplay
    @Override
    public void displayError(String error) {
        handleError(error);
    }  

    /**
     * Shared by prelodge, lodge and test. Both buttons stay disabled for the whole attempt. Every
     * path re-enables them: the two early returns do it directly, and the rest go through finally,
     * including the return after failed validation.
     */
    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        lodgeButton.disableProperty().set(true);
        prelodgeButton.disableProperty().set(true);

        // This is the status before the attempt. The catch block puts it back, which can be null
        // for a return that has no status.
        String status = null;
        if (taxReturn != null) {
            status = taxReturn.getTaxReturnStatus();
        }
        if (status != null && status.equals("lodge_complete")) {
            handleError("Error, the document has been lodged you cannot relodge it");
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);

            return;
        }
        // Refuses a second start while one is recorded as in progress. checkReload is what picks
        // up a finished attempt.
        if (status != null && (status.equals("prelodge_in_progress") || status.equals("lodge_in_progress"))) {
            handleError("Error, lodge or prelodge is in progress please wait");
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);

            return;
        }

        // The starting message uses the error display, because that is the only message area this
        // controller writes to.
        handleError(initialMessage);
        if (taxReturn != null) {
            taxReturn.removeEventMessages();
        }

        try {
            String credentialId = ausKeyCombo.getZalrotroElementValue();

            // clear the password if set
            String password = this.password.getText();
            // The password field is cleared before anything can fail, so it is emptied even when
            // the attempt errors. From here on the password lives only in a local variable.
            this.password.setText(null);

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

            Profile p = sceneController.getFASIdentityProfile();
            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }
            AgentDetails ad = p.getAgentDetails();
            // An agent profile pays with the agent invoice reference. Without agent details, the
            // reference comes from the business master file.
            String licenseFeeIdentifier = null;
            if (ad != null) {
                licenseFeeIdentifier = ad.getAgentInvoiceReference();
            } else {
                // is business
                licenseFeeIdentifier = zalrotroAPI.getBusinessMasterFile().getBusinessInvoiceReference();
            }

            String log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");
            ZalrotroElement ge = scheduleElement;
            // use the tax return number in the log file names, or "new" if not yet numbered
            String identifier = "new";
            if (taxReturn != null) {
                identifier = taxReturn.getTaxReturnNumber();
                if (identifier == null || identifier.isEmpty()) {
                    identifier = "new";
                }
            }

            // For tax return number 1234, the log names are TaxReturn_1234_sts.log and
            // TaxReturn_1234_prelodge.log, or TaxReturn_1234_lodge.log when lodging.
            String stslogFileName = "TaxReturn_"+identifier+"_sts.log";
            String logFileName = "TaxReturn_"+identifier+"_prelodge.log";

            if (action != null && action.equals("lodge")) {
                logFileName = "TaxReturn_"+identifier+"_lodge.log";
            }
            // Logging happens only when the config value is exactly "true". Any other value,
            // including "TRUE", sets both names to null.
            if (log_sbr_lodgements == null || !log_sbr_lodgements.equals("true")) {
                stslogFileName = null;
                logFileName = null;
            }

            // park the current schedule
            parkSchedule(false);
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {

                        // The business ABN is checked only when there is no agent ABN. It must
                        // pass the checksum and then the verified lookup.
                        String agentABN = t.getAnyAgentIdentifiersAustralianBusinessNumberIdentifier();
                        if (agentABN == null || agentABN.isEmpty()) {
                            String abn = t.getAnyIdentifiersAustralianBusinessNumberIdentifier();
                            if (abn != null && !abn.isEmpty()) {
                                if (!ZalrotroLabelABN.checkABN(abn)) {
                                    throw new Exception("Error, business ABN is invalid");
                                }
                                // try to verify the ABN
                                try {
                                    String signedABN = sceneController.getSignedVerifiedABNString(abn);
                                    if (signedABN == null || signedABN.isEmpty()) {
                                        throw new Exception("Error, business ABN is invalid");
                                    }

                                    // the second ':' separated field holds the ABN status
                                    String[] parts = signedABN.split(":");
                                    // If the signed string has fewer than two fields, no status
                                    // check is made and the ABN is accepted.
                                    if (parts != null && parts.length > 1) {
                                        if (!parts[1].equals("Active")) {
                                            throw new Exception("Error, business ABN is not Active");
                                        }
                                    }
                                } catch (Exception e) {
                                    if ("prod".equals("prod")) {
                                        throw e;
                                    } else {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // check status again to be safe
                        String checkStatusAgain = t.getTaxReturnStatus();
                        // The status is checked again after parking, because the first check at
                        // the top used the taxReturn field, not this object.
                        if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }

                        // The in-progress status is set before validation, so a repeated click
                        // during the attempt is refused by the check above.
                        if (action != null && action.equals("lodge")) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");
                        }
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(ausKeyCombo.getZalrotroElementValue());
                        t.setYear(year.getZalrotroElementValue());
                        t.setStartDate(startDate.getZalrotroElementValue());
                        t.setEndDate(endDate.getZalrotroElementValue());

                        // validate, if errors then save and redisplay, don't actually lodge
                        if (!t.validateForLodge(action)) {
                            // redisplay
                            saveTaxReturnE();
                            // On failed validation, saveTaxReturnE stores the return with status
                            // "created" before it is redisplayed. The return skips the catch
                            // block, and finally re-enables the buttons.
                            displayTaxReturnE();
                            return;
                        }
                    }
                }
            }

            // testOnly is passed straight through. Test runs use the "prelodge" action, so they
            // share the prelodge log names.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(taxReturnXBRL, action, credentialId, password, licenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            // reload from the result as it may have changed
            loadTaxReturn(resultXBRL, this.taxReturnType, this.index);
            displayTaxReturnE();

        } catch (Exception e) {
            // Any failure, including an ABN rejection, ends here. The status taken at the start
            // replaces the in-progress status, but never once the return is lodged.
            handleError(e);

            // restore the status held before the attempt, unless it has since been lodged
            try {
                if (taxReturnXBRL != null) {
                    Business b = taxReturnXBRL.getBusiness();
                    if (b != null) {
                        TaxReturn t = b.getTaxReturn(0);
                        if (t != null) {
                            String checkStatusAgain = t.getTaxReturnStatus();
                            if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                                throw new Exception("Error, tax return is lodged you cannot modify it");
                            }

                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                // A failure while restoring is only printed, so the error shown to the user stays
                // the original one.
                ee.printStackTrace();
            }
        } finally {
            lodgeButton.disableProperty().set(false);
            prelodgeButton.disableProperty().set(false);
        }
    }



    /**
     * Refreshes from the stored file only while a prelodge or lodge is recorded as in progress and
     * the return has a number. Otherwise it does nothing.
     */
    protected void checkReload() {
        try {
            if (taxReturn != null) {
                String status = taxReturn.getTaxReturnStatus();
                if (status != null && (status.equals("lodge_in_progress") || status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
                        // reload the current schedule
                        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                        // This local shadows the taxReturnXBRL field, and the field is not
                        // assigned here.
                        ZalrotroTrnXBRL taxReturnXBRL = zalrotroAPI.getTaxReturn(taxReturnNumber);
                        this.loadTaxReturn(taxReturnXBRL, this.taxReturnType, this.index);
                        this.displayTaxReturnE();
                    }
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
        
    }

    @FXML
    public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }

    @FXML
    public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }

    /**
     * A test is a prelodge run with testOnly set to true.
     */
    @FXML
    public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);        
        if (sceneController != null) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {}
        }
    }


    /**
     * We display tax return so let's name it
     */
    @Override
    protected String getPdfHeading() {
        // Three type codes have fixed headings. Any other type uses the schedule description,
        // which may be null or empty, unlike the fallback in getPdfFileName.
        String type = taxReturnTypeLabel.getZalrotroElementValue();
        if (type != null && type.equals("ptr0007_2019")) {
            return "Partnership tax return 2019";
        } else if (type != null && type.equals("trt0007_2019")) {
            return "Trust tax return 2019";
        } else if (type != null && type.equals("smsf0011_2022")) {
            return "Self-managed superannuation fund annual return 2022";
        }

        if (zalrotroSchedule != null) {
            return zalrotroSchedule.getZalrotroElementDescription();
        }

        return "Tax return";
    }

    /**
     * We display tax return so let's name it
     */
    @Override
    protected String getPdfFileName() {
        // Same names as getPdfHeading with spaces changed to underscores. For example, "Trust tax
        // return 2019" becomes Trust_tax_return_2019. An empty description falls through to
        // Tax_return.
        String type = taxReturnTypeLabel.getZalrotroElementValue();
        if (type != null && type.equals("ptr0007_2019")) {
            return "Partnership tax return 2019".replace(" ", "_");
        } else if (type != null && type.equals("trt0007_2019")) {
            return "Trust tax return 2019".replace(" ", "_");
        } else if (type != null && type.equals("smsf0011_2022")) {
            return "Self-managed superannuation fund annual return 2022".replace(" ", "_");
        }

        if (zalrotroSchedule != null) {
        	String result = zalrotroSchedule.getZalrotroElementDescription();
            if (result != null && !result.isEmpty()) {
                return result.replace(" ", "_");
            }
        }

        return "Tax_return";
    }


    //
    // SearchListener interface
    //
    @Override
    public void doSearch(String searchText) {
        navbar.setSearchText(searchText);
        navbar.searchForText();
    }  



     /**
     * call to handle selection of a new link in the link box
     */
    private void onScheduleLinkSelected(ObservableValue value, Pair oldValue, Pair newValue) {
        // A cleared selection is passed on as null. Otherwise the key of the pair is cast to the
        // String that names the schedule.
        if (newValue == null) {
            displaySchedule(null);
        } else {
            displaySchedule((String) (newValue).getKey());
        }
    }  

    /**
     * Each openLink handler parks the current schedule before showing the chosen one, so edits are
     * not lost on switching. A wrong element type makes the cast throw, and the exception is
     * reported through handleError.
     */
    private void openLinkRPTTAXPOS0001(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((RPTTAXPOS0001) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkFTER0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((FTER0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkFTER0002(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((FTER0002) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIEE0004(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IEE0004) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIEE0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IEE0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkCGNFT0002(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((CGNFT0002) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0006(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((RDTIS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0005(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((RDTIS0005) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0004(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((RDTIS0004) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkRDTIS0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((RDTIS0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLS0006(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((LS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkDIS0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((DIS0003) ge, false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkCGLS0006(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((CGLS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLSSC0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((LSSC0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkLSSC0002(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((LSSC0002) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0012(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0012) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0011(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0011) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0010(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0010) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0009(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0009) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0008(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0008) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0007(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0007) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkIDS0006(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((IDS0006) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkWRE0003(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((WRE0003) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void openLinkPSS0002(ZalrotroElement ge, ActionEvent event) {
        try {
            parkSchedule();
            displayScheduleE((PSS0002) ge);
        } catch (Exception e) {
            handleError(e);
        }
    }

}
