/*
 * Extends the TRT0012 statement of distribution controller so that the beneficiary entity type
 * combo drives which name fields apply. initialize runs the parent setup and then, if the combo
 * was injected, calls updateAddressUsageCode on each selection change. That method either enables
 * the person name and birth date fields or the organisation name, clears and disables the other
 * set, and sets UsageC to match.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2018.ZalrotroLabelBeneficiaryEntityTypeCodeCombo;
import au.com.zalrotro.tr2018.ZalrotroLabelSuffixCombo;
import au.com.zalrotro.tr2018.ZalrotroLabelTitleCombo;
import au.com.zalrotro.tr2024.TaxReturnTRT0012StatementOfDistributionController;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelText;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.util.Pair;

public class TaxReturnTRT0014StatementOfDistributionController extends TaxReturnTRT0012StatementOfDistributionController {

    /**
     * Injected from the FXML. addDeleteListener needs it to be present.
     */
    @FXML
    private Button deleteButton;

    /**
     * Holds the listener given to setSingleChangeListener. A later call replaces it rather than
     * adding a second one.
     */
    protected ChangeListener<String> changeListener = null;

    @FXML
    protected ZalrotroLabelBeneficiaryEntityTypeCodeCombo IncomeTaxBeneficiaryEntityTypeC;

    @FXML
    protected ZalrotroLabelText NonIndividualNameDetailsOrganisationNameDetailsOrganisationalNameT;

    @FXML
    protected ZalrotroLabelTitleCombo PersonNameDetailsTitleT;

    @FXML
    protected ZalrotroLabelText PersonNameDetailsFamilyNameT;

    @FXML
    protected ZalrotroLabelText PersonNameDetailsGivenNameT;

    @FXML
    protected ZalrotroLabelText PersonNameDetailsOtherGivenNameT;

    @FXML
    protected ZalrotroLabelSuffixCombo PersonNameDetailsNameSuffixT;

    @FXML
    protected ZalrotroLabelDate PersonDemographicDetailsBirthD;

    @FXML
    protected ZalrotroLabelText UsageC;

    @Override
    public void initialize() {
        super.initialize();
        // The null check lets a layout without the combo still initialise.
        if (IncomeTaxBeneficiaryEntityTypeC != null) {
            IncomeTaxBeneficiaryEntityTypeC.setSingleComboChangeListener(new ChangeListener<Pair<String, String>>() {
                @Override
                public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                    updateAddressUsageCode();
                }
            });
        }
    }

    @Override
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) {
        System.out.println("Adding delete listener");
        // addEventHandler accumulates, so each call adds one more handler to the same button.
        deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }

    @Override
    protected void updateAddressUsageCode() {
        String bt = IncomeTaxBeneficiaryEntityTypeC.getZalrotroElementValue();

        // A missing, empty or "I" value takes the person branch. Any other code takes the
        // organisation branch.
        if (bt == null || bt.isEmpty() || bt.equals("I")) {
            // The value is cleared as well as the field disabled, so no stale organisation name
            // stays behind after switching to the person branch.
            NonIndividualNameDetailsOrganisationNameDetailsOrganisationalNameT.setZalrotroElementValue(null);
            NonIndividualNameDetailsOrganisationNameDetailsOrganisationalNameT.disableZalrotroXBRL();
            PersonNameDetailsTitleT.enableZalrotroXBRL();
            PersonNameDetailsFamilyNameT.enableZalrotroXBRL();
            PersonNameDetailsGivenNameT.enableZalrotroXBRL();
            PersonNameDetailsOtherGivenNameT.enableZalrotroXBRL();
            PersonNameDetailsNameSuffixT.enableZalrotroXBRL();
            PersonDemographicDetailsBirthD.enableZalrotroXBRL();
            // Set on every call, so UsageC always reflects the branch last taken.
            UsageC.setZalrotroElementValue("RES");
        } else {
            NonIndividualNameDetailsOrganisationNameDetailsOrganisationalNameT.enableZalrotroXBRL();
            // Each person field and the birth date are cleared before being disabled, mirroring
            // the organisation name handling in the other branch.
            PersonNameDetailsTitleT.setZalrotroElementValue(null);
            PersonNameDetailsTitleT.disableZalrotroXBRL();
            PersonNameDetailsFamilyNameT.setZalrotroElementValue(null);
            PersonNameDetailsFamilyNameT.disableZalrotroXBRL();
            PersonNameDetailsGivenNameT.setZalrotroElementValue(null);
            PersonNameDetailsGivenNameT.disableZalrotroXBRL();
            PersonNameDetailsOtherGivenNameT.setZalrotroElementValue(null);
            PersonNameDetailsOtherGivenNameT.disableZalrotroXBRL();
            PersonNameDetailsNameSuffixT.setZalrotroElementValue(null);
            PersonNameDetailsNameSuffixT.disableZalrotroXBRL();
            PersonDemographicDetailsBirthD.setZalrotroElementValue(null);
            PersonDemographicDetailsBirthD.disableZalrotroXBRL();
            // For example, choosing any code other than "I" leaves only the organisation name
            // enabled and sets UsageC to "BUS".
            UsageC.setZalrotroElementValue("BUS");
        }
    }

}
