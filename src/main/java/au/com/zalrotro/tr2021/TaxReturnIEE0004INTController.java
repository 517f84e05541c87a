/*
 * Shows a return's agent declaration section: agent number and ABN, contact name and phone,
 * statement type and acceptance flag, signature date and two signatory name fields, all bound as
 * FXML widgets. setProfileDetails fills these from a profile's agent details. If the agent ABN is
 * missing or empty, every field is cleared. Otherwise the agent fields are copied in, the
 * acceptance flag is cleared, the signature date is set to today, and empty declaration names
 * default to the profile's full name. setModel separately reloads the widgets from the XML
 * document built from a model, using the inherited clear and load methods.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.IEE0004INT;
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

public class TaxReturnIEE0004INTController extends ZalrotroBranchController {

	@FXML
	private ZalrotroLabelLabel TaxAgentNumberId;
	@FXML
	private ZalrotroLabelLabel AustralianBusinessNumberId;

	@FXML
	private ZalrotroLabelLabel ContactNamePersonUnstructuredNameFullNameT;
	@FXML
	private ZalrotroLabelLabel ElectronicContactAreaC;
	@FXML
	private ZalrotroLabelLabel ElectronicContactMinimalN;
	
	@FXML
	private ZalrotroLabelLabel StatementTypeC;
	@FXML
	private ZalrotroLabelCheckbox StatementAcceptedI;

	@FXML
	private ZalrotroLabelDate SignatureD;
	@FXML
	private ZalrotroLabelText SignatoryIdentifierT;
	
	@FXML
	private ZalrotroLabelText Declaration_PersonUnstructuredNameFullNameT;

	/**
	 * The agent details most recently applied by setAgentDetails, or null when the profile had
	 * none.
	 */
	private AgentDetails agentDetails;
	private ErrorDisplay errorDisplay;
	

	private IEE0004INT iee0004INT;


	/**
	 * @param errorDisplay
	 */
	public TaxReturnIEE0004INTController(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * @param profileXBRL
	 */
	public void setProfileDetails(Profile profileXBRL) {
		agentDetails = null;
		if (profileXBRL != null) {
			setAgentDetails(profileXBRL.getAgentDetails());
		} else {
			// A null profile takes the empty-ABN path in setAgentDetails, so every widget is
			// cleared.
			setAgentDetails(null);
		}
		String agentABN = null;
		if (agentDetails != null) {
			agentABN = agentDetails.getAgentABN();
		}
		// This return also guarantees that profileXBRL is non-null below, because a null profile
		// always leaves agentDetails null.
		if (agentABN == null || agentABN.isEmpty()) {
			return;
		}
		// Only an empty name is filled, so a name already present, for example one loaded by
		// setModel, is kept rather than overwritten by the profile name.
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
	 * @param agentDetails
	 */
	private void setAgentDetails(AgentDetails agentDetails) {
		this.agentDetails = agentDetails;
		String agentABN = null;
		if (agentDetails != null) {
			agentABN = agentDetails.getAgentABN();
		}
		// An empty ABN is treated the same as having no agent at all.
		if (agentABN == null || agentABN.isEmpty()) {
			TaxAgentNumberId.setZalrotroElementValue(null);
			AustralianBusinessNumberId.setZalrotroElementValue(null);
			
			ContactNamePersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
			ElectronicContactAreaC.setZalrotroElementValue(null);
			ElectronicContactMinimalN.setZalrotroElementValue(null);

			// The statement type is cleared only here; the agent branch below leaves its current
			// value unchanged.
			StatementTypeC.setZalrotroElementValue(null);
			StatementAcceptedI.setZalrotroElementValue(null);
			
			SignatureD.setZalrotroElementValue(null);
			SignatoryIdentifierT.setZalrotroElementValue(null);
			Declaration_PersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
		} else {
			TaxAgentNumberId.setZalrotroElementValue(agentDetails.getAgentNumber());
			AustralianBusinessNumberId.setZalrotroElementValue(agentDetails.getAgentABN());
			// A missing contact clears the three contact widgets, so values from a previously
			// applied profile do not remain.
			ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
			if (ec != null) {
				ElectronicContactAreaC.setZalrotroElementValue(ec.getTelephoneAreaC());
				ElectronicContactMinimalN.setZalrotroElementValue(ec.getTelephoneMinimalN());
				ContactNamePersonUnstructuredNameFullNameT.setZalrotroElementValue(ec.getPersonUnstructuredNameFullNameT());
			} else {
				ElectronicContactAreaC.setZalrotroElementValue(null);
				ElectronicContactMinimalN.setZalrotroElementValue(null);
				ContactNamePersonUnstructuredNameFullNameT.setZalrotroElementValue(null);
			}
			
			// The acceptance flag is reset whenever a valid agent is applied, so it has to be
			// ticked again.
			StatementAcceptedI.setZalrotroElementValue(null);
			
			// The system's current date is used, so every call with a valid agent restamps the
			// signature date.
			SignatureD.setLocalDate(LocalDate.now());
		}
	}

	/**
	 * @param iee0004INT
	 * @throws Exception
	 */
	public void setModel(IEE0004INT iee0004INT) throws Exception {
		this.iee0004INT = iee0004INT;
		// The form is cleared first, so a null model or a null built document leaves every widget
		// empty.
		clearZalrotroXBRL();
		if (iee0004INT != null) {
	    Document doc = iee0004INT.buildDocument();
	    if (doc != null) {
	    	loadZalrotroXBRL(doc, doc.getDocumentElement());
	    }
		}
	}
}
