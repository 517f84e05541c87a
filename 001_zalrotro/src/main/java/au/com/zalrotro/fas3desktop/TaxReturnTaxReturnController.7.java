package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * A form controller for one tax return and its selected schedule. It covers display, save,
 * schedule and return deletion, and prelodge or lodge submission. The lodged status blocks every
 * change.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
    protected String taxReturnType;
    /**
     * Starts at -1 and is passed back to loadTaxReturn on each reload.
     */
    protected int index=-1;
    protected ZalrotroTrnXBRL taxReturnXBRL;
    protected TaxReturn taxReturn;
    protected ZalrotroSchedule zalrotroSchedule;
    protected ZalrotroElement scheduleElement;
    @FXML protected EventItemsVBox businesseventitemsvbox;
    @FXML protected ZalrotroLabelLabel taxReturnNumberLabel;
    @FXML protected ZalrotroLabelText year;
    @FXML protected ZalrotroLabelDate startDate;
    @FXML protected ZalrotroLabelDate endDate;
    @FXML protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
    @FXML protected ZalrotroLabelPassword password;
    @FXML protected Button prelodgeButton;
    @FXML protected Button lodgeButton;

    @FXML protected VBox mainformsavevbox;
    @FXML protected VBox schedulesavevbox;


    protected void displayTaxReturnE() throws Exception {

        // Clears any previous message before redisplaying. The cast selects the String overload of
        // handleUpdate.
        handleUpdate((String) null);
        displayTaxReturnHeader();
        // The taxReturnType string selects which schedule to show, and it must not be null. The
        // "_2019" and "_2022" variants map to the same schedule as their base type. A type not
        // listed shows no schedule, but the header and credentials still load.
        if (taxReturnType.equals("ctr0009")) {
            displayScheduleE(taxReturn.getOrAddCTR0009());
        } else if (taxReturnType.equals("ctr0010")) {
            displayScheduleE(taxReturn.getOrAddCTR0010());
        } else if (taxReturnType.equals("ctr0011")) {
            displayScheduleE(taxReturn.getOrAddCTR0011());
        } else if (taxReturnType.equals("ctr0012")) {
            displayScheduleE(taxReturn.getOrAddCTR0012());
        } else if (taxReturnType.equals("ctr0013")) {
            displayScheduleE(taxReturn.getOrAddCTR0013());
        }  else if (taxReturnType.equals("iitr0005")) {
            displayScheduleE(taxReturn.getOrAddIITR0005());
        } else if (taxReturnType.equals("iitr0006")) {
            displayScheduleE(taxReturn.getOrAddIITR0006());
        } else if (taxReturnType.equals("iitr0007")) {
            displayScheduleE(taxReturn.getOrAddIITR0007());
        } else if (taxReturnType.equals("iitr0008")) {
            displayScheduleE(taxReturn.getOrAddIITR0008());
        } else if (taxReturnType.equals("iitr0009")) {
            displayScheduleE(taxReturn.getOrAddIITR0009());
        } else if (taxReturnType.equals("ptr0007")) {
                displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0007_2019")) {
            displayScheduleE(taxReturn.getOrAddPTR0007());
        } else if (taxReturnType.equals("ptr0008")) {
            displayScheduleE(taxReturn.getOrAddPTR0008());
        } else if (taxReturnType.equals("ptr0009")) {
            displayScheduleE(taxReturn.getOrAddPTR0009());
        } else if (taxReturnType.equals("ptr0010")) {
            displayScheduleE(taxReturn.getOrAddPTR0010());
        } else if (taxReturnType.equals("trt0007")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0007_2019")) {
            displayScheduleE(taxReturn.getOrAddTRT0007());
        } else if (taxReturnType.equals("trt0008")) {
            displayScheduleE(taxReturn.getOrAddTRT0008());
        } else if (taxReturnType.equals("trt0009")) {
            displayScheduleE(taxReturn.getOrAddTRT0009());
        } else if (taxReturnType.equals("trt0010")) {
            displayScheduleE(taxReturn.getOrAddTRT0010());
        } else if (taxReturnType.equals("smsf0008")) {
            displayScheduleE(taxReturn.getOrAddSMSF0008());
        } else if (taxReturnType.equals("smsf0009")) {
            displayScheduleE(taxReturn.getOrAddSMSF0009());
        } else if (taxReturnType.equals("smsf0010")) {
            displayScheduleE(taxReturn.getOrAddSMSF0010());
        } else if (taxReturnType.equals("smsf0011")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("smsf0011_2022")) {
            displayScheduleE(taxReturn.getOrAddSMSF0011());
        } else if (taxReturnType.equals("dis0003")) {
            displayScheduleE(taxReturn.getOrAddDIS0003());
        } else if (taxReturnType.equals("cgnft0002")) {
            displayScheduleE(taxReturn.getOrAddCGNFT0002());
        } else if (taxReturnType.equals("iee0003")) {
            displayScheduleE(taxReturn.getOrAddIEE0003());
        } else if (taxReturnType.equals("iee0004")) {
            displayScheduleE(taxReturn.getOrAddIEE0004());
        } else if (taxReturnType.equals("fter0002")) {
            displayScheduleE(taxReturn.getOrAddFTER0002());
        } else if (taxReturnType.equals("fter0003")) {
            displayScheduleE(taxReturn.getOrAddFTER0003());
        }
        List<ZalrotroElement> al = sceneController.getAUSKeyCredentialList();
        ObservableList ol = FXCollections.observableArrayList(al);
        this.ausKeyCombo.setItems(ol);

        // The in-progress check reads the first tax return of the loaded business, not the
        // taxReturn field.
        if (this.taxReturnXBRL != null) {
            Business b = this.taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    if (status != null && (status.equals("prelodge_in_progress")||
                        status.equals("lodge_in_progress"))) {

                        if (status.equals("prelodge_in_progress")) {
                            this.handleUpdate("Validation in progress this page will reload in 20 seconds");
                        } else {
                            this.handleUpdate("Lodge in progress this page will reload in 20 seconds");
                        }

                        // This thread only waits; it never touches the form. After 20 seconds the
                        // check moves back to the JavaFX thread with Platform.runLater. The status
                        // is read again there because it may have changed during the wait. If it
                        // is still in progress, the return is reloaded and displayTaxReturnE runs
                        // again, which starts another wait. So the form polls every 20 seconds
                        // until the status leaves both in-progress states.
                        new Thread(() -> {
                            try {
                                Thread.sleep(20000);
                                Platform.runLater(() -> {
                                    try {
                                        if (this.taxReturnXBRL != null) {
                                            Business recheckb = this.taxReturnXBRL.getBusiness();
                                            if (recheckb != null) {
                                                TaxReturn recheckt = recheckb.getTaxReturn(0);
                                                if (recheckt != null) {
                                                    String recheckstatus = recheckt.getTaxReturnStatus();
                                                    if (recheckstatus != null && (recheckstatus.equals("prelodge_in_progress") ||
                                                        recheckstatus.equals("lodge_in_progress"))) {
                                                        String taxReturnNumber = recheckt.getTaxReturnNumber();
                                                        String taxReturnType = recheckt.getTaxReturnType();
                                                        if (taxReturnNumber != null && !taxReturnNumber.isEmpty() &&
                                                            taxReturnType != null && !taxReturnType.isEmpty()) {
                                                            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();;

                                                            this.loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), taxReturnType, 0);
                                                            displayTaxReturnE();
                                                            if (this.taxReturnXBRL != null) {
                                                                Business recheckb2 = this.taxReturnXBRL.getBusiness();
                                                                if (recheckb2 != null) {
                                                                    TaxReturn recheckt2 = recheckb2.getTaxReturn(0);
                                                                    if (recheckt2 != null) {
                                                                        String recheckstatus2 = recheckt2.getTaxReturnStatus();
                                                                        // The messages are checked against the freshly
                                                                        // reloaded status. A status that finished as
                                                                        // anything other than prelodge_complete or
                                                                        // lodge_complete gets no success message here.
                                                                        if (recheckstatus2 != null && recheckstatus2.equals("prelodge_complete")) {
                                                                            handleSuccess("Validation successful, review warning messages (if any)");
                                                                        } else if (recheckstatus2 != null && recheckstatus2.equals("lodge_complete")) {
                                                                            handleSuccess("Lodge successful, review warning messages (if any)");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        handleError(e);
                                    }
                                });
                            } catch (Exception e) {
                                // An interrupted sleep is reported on the JavaFX thread, and no
                                // reload happens.
                                Platform.runLater(() -> handleError(e));
                            }
                        }).start();
                    }
                }
            }
        }

        // The main form's save controls are shown and the schedule's are hidden. setManaged(false)
        // keeps the hidden box from taking layout space.
        this.mainformsavevbox.setManaged(true);
        this.mainformsavevbox.setVisible(true);
        this.schedulesavevbox.setManaged(false);
        this.schedulesavevbox.setVisible(false);

        this.businesseventitemsvbox.show_detail_no_focus();
    }
    protected void saveTaxReturnE() throws Exception {
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) {
            throw new Exception("Error, file not opened");
        }
        if (this.taxReturnXBRL != null) {
            Business b = this.taxReturnXBRL.getBusiness();
            if (b != null) {
                TaxReturn t = b.getTaxReturn(0);
                if (t != null) {
                    String status = t.getTaxReturnStatus();
                    // Saving is refused once the return is lodged. Any other status, or no status,
                    // may be saved.
                    if (status != null && status.equals("lodge_complete")) {
                        throw new Exception("Error, tax return is lodged you cannot modify it");
                    }
                }
            }
        }
        // The schedule is parked first so its edits are written into the model before the header
        // fields are copied and the whole return is saved.
        parkSchedule();
        taxReturn.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
        // Every save resets the status to "created", so an earlier prelodge_complete result no
        // longer applies after an edit.
        taxReturn.setTaxReturnStatus("created");
        taxReturn.setTaxReturnDateTime();
        taxReturn.setYear(this.year.getZalrotroElementValue());
        taxReturn.setStartDate(this.startDate.getZalrotroElementValue());
        taxReturn.setEndDate(this.endDate.getZalrotroElementValue());

        ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(this.taxReturnXBRL);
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
        // The number is taken from the saved result, so a return saved for the first time shows
        // the number it was given.
        taxReturnNumberLabel.setText(taxReturnNumber);
        handleSuccess("Saved");
    }

    @FXML public void saveTaxReturn() {
        try {
            saveTaxReturnE();
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML public void deleteThisSchedule() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (this.taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            if (this.scheduleElement == null) {
                throw new Exception("Error, schedule not yet created, cannot delete");
            }
            if (this.taxReturnXBRL != null) {
                Business b = this.taxReturnXBRL.getBusiness();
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

            parkSchedule();
            taxReturn.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
            taxReturn.setTaxReturnStatus("created");
            taxReturn.setTaxReturnDateTime();
            taxReturn.setYear(this.year.getZalrotroElementValue());
            taxReturn.setStartDate(this.startDate.getZalrotroElementValue());
            taxReturn.setEndDate(this.endDate.getZalrotroElementValue());
            // The header is refreshed exactly as in a save before the schedule is removed. The
            // deletion is then persisted by the same save call.
            taxReturn.deleteSchedule(this.scheduleElement);

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveTaxReturn(this.taxReturnXBRL);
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

            // The form is rebuilt from the saved result with index -1. The success message is
            // shown before this, so a failure while reloading is reported after "Deleted".
            loadTaxReturn(resultXBRL, taxReturnType, -1);
            displayTaxReturnE();
        } catch(Exception e) {
            handleError(e);
        }
    }

    @FXML public void deleteTaxReturn() {
        try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }
            if (this.taxReturn == null) {
                throw new Exception("Error, tax return not yet created, cannot delete");
            }
            String taxReturnNumber = taxReturn.getTaxReturnNumber();
            // Only a return that has been saved and numbered can be deleted. An unsaved one is
            // rejected here.
            if (taxReturnNumber == null || taxReturnNumber.isEmpty()) {
                throw new Exception("Error, tax return number not set, cannot delete");
            }
            zalrotroAPI.deleteTaxReturn(taxReturnNumber);

            gotoTaxReturnList();
        } catch(Exception e) {
            handleError(e);
        }
    }


    @Override
    public void displayError(String error) {
        this.handleError(error);
    }


    public void prelodgeLodgeTaxReturn(String action, String initialMessage, boolean testOnly) {
        this.lodgeButton.disableProperty().set(true);
        this.prelodgeButton.disableProperty().set(true);
        // The status is captured before anything changes. The catch block below writes this value
        // back if lodging fails. It stays null when there is no taxReturn.
        String status = null;
        if (this.taxReturn != null) {
            status = this.taxReturn.getTaxReturnStatus();
        }
        if (status != null && status.equals("lodge_complete")) {
            this.handleError("Error, the document has been lodged you cannot relodge it");
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
            return;
        }
        // Only one lodge or prelodge may run at a time. A second request is refused while either
        // is in progress.
        if (status != null && (status.equals("prelodge_in_progress") ||
                status.equals("lodge_in_progress"))) {
            this.handleError("Error, lodge or prelodge is in progress please wait");
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
            return;
        }

        // The start message is shown through the error display, and old event messages are dropped
        // before the new run.
        this.handleError(initialMessage);
        if (this.taxReturn != null) {
            this.taxReturn.removeEventMessages();
        }
        try {
            String credentialId = this.ausKeyCombo.getZalrotroElementValue();
            // The password is read and then cleared from the field at once, so it does not stay in
            // the form whether or not lodging succeeds.
            String password = this.password.getText();
            this.password.setText(null);
            Profile p = this.sceneController.getFASIdentityProfile();
            if (p == null) {
                throw new Exception("Error, cannot load profile");
            }
            AgentDetails ad = p.getAgentDetails();
            String agentLicenseFeeIdentifier = null;
            if (ad != null) {
                agentLicenseFeeIdentifier = ad.getAgentInvoiceReference();
            }
            String log_sbr_lodgements = this.sceneController.getConfigValue("log_sbr_lodgements", "false");
            ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
            ZalrotroElement ge = this.scheduleElement;

            String identifier = "new";
            if (this.taxReturn != null) {
                identifier = this.taxReturn.getTaxReturnNumber();
                if (identifier == null || identifier.isEmpty()) {
                    identifier = "new";
                }
            }

            // For example, an unsaved return with action "lodge" gets TaxReturn_new_sts.log and
            // TaxReturn_new_lodge.log. A return numbered 123 with action "prelodge" gets
            // TaxReturn_123_sts.log and TaxReturn_123_prelodge.log.
            String stslogFileName = "TaxReturn_"+identifier+"_sts.log";
            String logFileName = "TaxReturn_"+identifier+"_prelodge.log";
            if (action != null && action.equals("lodge")) {
                logFileName = "TaxReturn_"+identifier+"_lodge.log";
            }

            // Logging happens only when the config value is exactly "true". Any other value, or
            // the default "false", passes null file names.
            if (log_sbr_lodgements == null||!log_sbr_lodgements.equals("true")) {
                stslogFileName = null;
                logFileName = null;
            }
            parkSchedule(false);

            // Lodged status is checked again after the schedule is parked. The in-progress status
            // is then set on the model before it is sent, so the saved return shows the pending
            // state.
            if (taxReturnXBRL != null) {
                Business b = taxReturnXBRL.getBusiness();
                if (b != null) {
                    TaxReturn t = b.getTaxReturn(0);
                    if (t != null) {
                        String checkStatusAgain = t.getTaxReturnStatus();
                        if (checkStatusAgain != null && checkStatusAgain.equals("lodge_complete")) {
                            throw new Exception("Error, tax return is lodged you cannot modify it");
                        }
                        // Any action other than "lodge", including null, is treated as a prelodge,
                        // both here and in the log file name.
                        if (action != null && action.equals("lodge")) {
                            t.setTaxReturnStatus("lodge_in_progress");
                        } else {
                            t.setTaxReturnStatus("prelodge_in_progress");
                        }
                        t.setTaxReturnDateTime();
                        t.setTaxReturnCertAlias(this.ausKeyCombo.getZalrotroElementValue());
                        t.setYear(this.year.getZalrotroElementValue());
                        t.setStartDate(this.startDate.getZalrotroElementValue());
                        t.setEndDate(this.endDate.getZalrotroElementValue());
                    }
                }
            }

            // This call blocks the calling thread until the service returns. When it is reached
            // from a button handler, that is the JavaFX thread.
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.lodgeTaxReturn(this.taxReturnXBRL,
                    action, credentialId, password, agentLicenseFeeIdentifier, stslogFileName, logFileName, null, testOnly);

            loadTaxReturn(resultXBRL, this.taxReturnType, this.index);

            displayTaxReturnE();

        } catch (Exception e) {
            this.handleError(e);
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
                            // The pre-lodge status is restored so a failed attempt does not leave
                            // the return stuck in an in-progress state. The throw above is caught
                            // just below, so a lodged return keeps its status.
                            t.setTaxReturnStatus(status);
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        } finally {
            // The buttons were disabled at entry. Every early return re-enables them itself, and
            // this block covers the success and failure paths.
            this.lodgeButton.disableProperty().set(false);
            this.prelodgeButton.disableProperty().set(false);
        }
    }


    /**
     * Reloads from the service only while a lodge or prelodge is in progress and the return has a
     * number. It keeps the current index.
     */
    protected void checkReload() {
        try {
            if (this.taxReturn != null) {
                String status = this.taxReturn.getTaxReturnStatus();
                if (status != null &&
                        (status.equals("lodge_in_progress") ||
                                status.equals("prelodge_in_progress"))) {
                    String taxReturnNumber = taxReturn.getTaxReturnNumber();
                    if (taxReturnNumber != null && !taxReturnNumber.isEmpty()) {
                        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();;
                        this.loadTaxReturn(zalrotroAPI.getTaxReturn(taxReturnNumber), this.taxReturnType, this.index);
                        displayTaxReturnE();
                    }
                }
            }
        } catch (Exception e) {
            this.handleError(e);
        }
    }
    @FXML public void prelodgeTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin prelodge validation...", false);
    }

    @FXML public void lodgeTaxReturn() {
        prelodgeLodgeTaxReturn("lodge", "Begin tax return lodge...", false);
    }
    /**
     * A test is a prelodge run with testOnly set, so it shares the prelodge status and log name.
     */
    @FXML public void testTaxReturn() {
        prelodgeLodgeTaxReturn("prelodge", "Begin tax return test...", true);
    }

    @Override
    protected String getPdfHeading() {
        // Without a schedule, the PDF heading is the generic "Tax return".
        if (this.zalrotroSchedule != null) {
            return this.zalrotroSchedule.getZalrotroElementDescription();
        } else {
            return "Tax return";
        }
    }

    @Override
    protected String getPdfFileName() {
        if (this.zalrotroSchedule != null) {
            String result = this.zalrotroSchedule.getZalrotroElementDescription();
            if (result != null && !result.isEmpty()) {
                // Spaces become underscores. For example, "Company tax return" gives
                // "Company_tax_return". An empty or missing description falls back to
                // "Tax_return".
                return result.replace(" ", "_");
            }
        }
        return "Tax_return";
    }


    @Override
    public void doSearch(String searchText) {
        // Delegates the search to the navigation bar.
        System.out.println("Doing search");
        this.navbar.setSearchText(searchText);
        this.navbar.searchForText();
    }
}
