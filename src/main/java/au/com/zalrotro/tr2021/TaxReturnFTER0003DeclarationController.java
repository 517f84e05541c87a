/*
 * Shows the declaration part of a trust tax return: the agent's number, ABN, contact and signing
 * details, plus the trustee signatory name fields. setProfileDetails fills the agent fields from a
 * profile and, only when that profile has an agent ABN, pre-fills the two trustee name fields with
 * the profile's full name. setModel fills the bound fields from the model's XBRL document. Both
 * write into the same FXML-injected fields, so they depend on the view having been loaded first.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.FTER0003INT;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.time.LocalDate;

import javafx.fxml.FXML;

import org.w3c.dom.Document;

public class TaxReturnFTER0003DeclarationController extends ZalrotroBranchController {
    private FTER0003INT fter0003INT;
    private ErrorDisplay errorDisplay;
    //for the agent can populate this

    @FXML private ZalrotroLabelLabel TaxAgentNumberId;
    @FXML private ZalrotroLabelLabel AustralianBusinessNumberId;
    @FXML private ZalrotroLabelLabel PersonUnstructuredNameFullNameT;
    @FXML private ZalrotroLabelLabel ElectronicContactAreaC;
    @FXML private ZalrotroLabelLabel ElectronicContactMinimalN;
    @FXML private ZalrotroLabelLabel StatementTypeC;
    @FXML private ZalrotroLabelCheckbox StatementAcceptedI;
    @FXML private ZalrotroLabelDate SignatureD;
    //for the trustee can populate this
    @FXML private ZalrotroLabelText SignatoryIdentifierT;
    @FXML private ZalrotroLabelText Declaration_PersonUnstructuredNameFullNameT;

    private AgentDetails agentDetails;

    public TaxReturnFTER0003DeclarationController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }
    @Override
    public void initialize() {
        super.initialize();
    }

    public void setProfileDetails(Profile profileXBRL) {
        // Cleared first, then set again by setAgentDetails, which stores null when there is no
        // profile.
        agentDetails = null;
        if (profileXBRL != null) {
            setAgentDetails(profileXBRL.getAgentDetails());
        } else {
            setAgentDetails(null);
        }
        String agentABN = null;
        if (agentDetails != null) {agentABN = agentDetails.getAgentABN();}

        // A missing or empty agent ABN means no agent is entering data, so the trustee name fields
        // are left alone. agentDetails can only be non-null when a profile was given, so
        // profileXBRL is never null past this return.
        if (agentABN == null || agentABN.isEmpty()) {
            return;
        }
        //only do the following for data entry (i.e.an agent)
        String saved = Declaration_PersonUnstructuredNameFullNameT.getZalrotroElementValue();
        if (saved == null || saved.isEmpty()) {
            Declaration_PersonUnstructuredNameFullNameT.setZalrotroElementValue(profileXBRL.getFullName());
        }
        saved = SignatoryIdentifierT.getZalrotroElementValue();
        if (saved == null || saved.isEmpty()) {
            SignatoryIdentifierT.setZalrotroElementValue(profileXBRL.getFullName());
        }
    }

    /**
     * With an agent ABN present, fills the agent fields, clears the acceptance tick box and sets
     * today's date as the signature date. Otherwise it blanks every field on the page, the two
     * trustee fields included.
     */
    private void setAgentDetails(AgentDetails agentDetails) {
        this.agentDetails = agentDetails;
        String agentABN = null;
        if (agentDetails != null) {agentABN = agentDetails.getAgentABN();}

        if (agentABN != null && !agentABN.isEmpty()) {
            //for the agent can populate this
            TaxAgentNumberId.setZalrotroElementValue(agentDetails.getAgentNumber());
            AustralianBusinessNumberId.setZalrotroElementValue(agentDetails.getAgentABN());
            ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
            // Without an electronic contact the phone and contact-name fields are cleared, so
            // values from an earlier agent do not remain.
            if (ec != null) {
                ElectronicContactAreaC.setZalrotroElementValue(ec.getTelephoneAreaC());
                ElectronicContactMinimalN.setZalrotroElementValue(ec.getTelephoneMinimalN());
                PersonUnstructuredNameFullNameT.setZalrotroElementValue(ec.getPersonUnstructuredNameFullNameT());
            } else {
                ElectronicContactAreaC.setZalrotroElementValue(null);
                ElectronicContactMinimalN.setZalrotroElementValue(null);
                PersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
            }
            // Acceptance is reset each time agent details are applied, so it has to be ticked
            // again.
            StatementAcceptedI.setZalrotroElementValue(null);
            SignatureD.setLocalDate(LocalDate.now());
        } else {
            //for the agent can populate this
            TaxAgentNumberId.setZalrotroElementValue(null);
            AustralianBusinessNumberId.setZalrotroElementValue(null);
            PersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
            ElectronicContactAreaC.setZalrotroElementValue(null);
            ElectronicContactMinimalN.setZalrotroElementValue(null);
            StatementTypeC.setZalrotroElementValue(null);
            StatementAcceptedI.setZalrotroElementValue(null);
            SignatureD.setZalrotroElementValue(null);
            //for the trustee can populate this
            SignatoryIdentifierT.setZalrotroElementValue(null);
            Declaration_PersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
        }
    }

    /**
     * The fields are cleared before the model is checked, so a null model or one that builds no
     * document leaves the page empty rather than showing the previous return. Any exception from
     * clearing, building or loading reaches the caller.
     */
    public void setModel(FTER0003INT fter0003INT) throws Exception {
        this.fter0003INT = fter0003INT;
        clearZalrotroXBRL();
        if (fter0003INT == null) {
            return;
        }
        Document doc = fter0003INT.buildDocument();
        if (doc == null) {
            return;
        }
        loadZalrotroXBRL(doc,doc.getDocumentElement());
    }


}
