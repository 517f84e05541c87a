/*
 * Drives a JavaFX form for one tax file number declaration document. It loads a document model
 * into the input fields, shows payer and agent details as read-only labels, and reports lodgement
 * event messages. It also validates the payee fields before they are used. Most of the logic keeps
 * the tax scale category and option combos consistent with the TFN, exemption code, residency,
 * payment basis, tax-free threshold and seniors offset inputs, each of which fires listeners. The
 * doupdates flag silences those listeners while a document is being loaded. isDisabled records
 * whether a lodged document has locked the form.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.SBRDocumentTFND0004;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesNoCombo;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryCombo;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelResidencyTaxStatusCombo;
import au.com.zalrotro.widget.ZalrotroLabelSeniorsTaxOffsetTypeCombo;
import au.com.zalrotro.widget.ZalrotroLabelStateCombo;
import au.com.zalrotro.widget.ZalrotroLabelTFN;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on the inherited clearZalrotroXBRL, loadZalrotroXBRL, enableZalrotroXBRL,
 * disableZalrotroXBRL, buildZalrotroXBRL and getPane, which act on the form as a whole; the
 * methods here adjust single widgets on top of them.
 */
public class SBRDocumentTFND0004Controller extends ZalrotroBranchController {
	
	/**
	 * Namespace-aware builder created once in initialize; setSBRDocumentTFND0004Model uses it to
	 * make a scratch DOM Document for each load. It stays null if creation failed.
	 */
	protected DocumentBuilder dBuilder;
	
	/**
	 * Receives the exception message when the XML builder cannot be created in initialize.
	 */
	@FXML
	protected Label error_message;
	
	/**
	 * A non-empty value here clears and disables the exemption combo and is checked first by the
	 * TFN rule in validate.
	 */
	@FXML
	private ZalrotroLabelTFN TaxFileNumberId;
	/**
	 * When the TFN is empty, an empty value or "0" here counts as no TFN quoted in
	 * autocompleteTaxScale, initialAutocompleteTaxScale and validateTaxTreatmentConsistency.
	 */
	@FXML
	private ZalrotroLabelTFNExemptionCodeCombo IdentificationExemptionDetailsTFNExemptionTypeC;
	@FXML
	private ZalrotroLabelText FamilyNameT;
	@FXML
	private ZalrotroLabelText GivenNameT;
	@FXML
	private ZalrotroLabelText OtherGivenNameT;
	@FXML
	private ZalrotroLabelText PreviousPersonNameDetailsFamilyNameT;
	@FXML
	private ZalrotroLabelDate BirthDate;
	@FXML
	private ZalrotroLabelText Line1T;
	@FXML
	private ZalrotroLabelText Line2T;
	@FXML
	private ZalrotroLabelText LocalityNameT;
	@FXML
	private ZalrotroLabelStateCombo StateOrTerritoryC;
	@FXML
	private ZalrotroLabelText PostcodeT;
	@FXML
	private ZalrotroLabelCountryCombo CountryC;
	@FXML
	private ZalrotroLabelTerminationCodeCombo TerminationC;
	@FXML
	private ZalrotroLabelResidencyTaxStatusCombo ResidencyTaxPurposesPersonStatusC;
	@FXML
	private ZalrotroLabelPaymentBasisCombo PaymentBasisC;
	@FXML
	private ZalrotroLabelBlankYesNoCombo TaxOffsetClaimTaxFreeThresholdI;
	@FXML
	private ZalrotroLabelBlankYesNoCombo IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI;
	@FXML
	private ZalrotroLabelBlankYesNoCombo StudentLoanStudentFinancialSupplementSchemeI;
	@FXML
	private ZalrotroLabelBlankYesNoCombo StatementAcceptedI;
	@FXML
	private ZalrotroLabelDate SignatureD;

	/**
	 * Stamped with the current date and time by setSBRDocumentDateTimeToNow.
	 */
	@FXML
	private ZalrotroLabelDateTimeLabel sbrDocumentDateTime;
	/**
	 * Its text is the status that setBusinessDetails and setProfileDetails read: "lodge_complete"
	 * stops both from overwriting the labels, and newCounterpartyTFND sets it to "created".
	 */
	@FXML
	private ZalrotroLabelLabel sbrDocumentStatus;

	/**
	 * The business labels from here to businessElectronicMailAddressT display only;
	 * setBusinessDetails fills them from a BusinessMasterFile or blanks them.
	 */
	@FXML
	private ZalrotroLabelLabel businessAustralianBusinessNumberId;
	@FXML
	private ZalrotroLabelLabel businessWithholdingPayerNumberId;
	@FXML
	private ZalrotroLabelLabel businessOrganisationDetailsOrganisationBranchC;
	@FXML
	private ZalrotroLabelLabel businessOrganisationNameDetailsOrganisationalNameT;
	@FXML
	private ZalrotroLabelLabel businessLine1T;
	@FXML
	private ZalrotroLabelLabel businessLine2T;
	@FXML
	private ZalrotroLabelLabel businessLocalityNameT;
	@FXML
	private ZalrotroLabelLabel businessStateOrTerritoryC;
	@FXML
	private ZalrotroLabelLabel businessPostcodeT;
	@FXML
	private ZalrotroLabelCountryLabel businessCountryC;
	@FXML
	private ZalrotroLabelLabel businessPersonUnstructuredNameFullNameT;
	@FXML
	private ZalrotroLabelLabel businessTelephoneAreaC;
	@FXML
	private ZalrotroLabelLabel businessTelephoneMinimalN;
	@FXML
	private ZalrotroLabelLabel businessElectronicMailAddressT;
	/**
	 * Any change to this checkbox, outside a document load, sets businessSignatureD to today;
	 * while an agent with an ABN is shown it is disabled and cleared.
	 */
	@FXML
	private ZalrotroLabelCheckbox businessStatementAcceptedI;
	@FXML
	private ZalrotroLabelDate businessSignatureD;
	@FXML
	private ZalrotroLabelText businessSignatoryIdentifierT;

	/**
	 * The agent labels from here to agentElectronicMailAddressT are filled by setProfileDetails
	 * from the profile's AgentDetails, or blanked when there is none.
	 */
	@FXML
	private ZalrotroLabelLabel agentAustralianBusinessNumberId;
	@FXML
	private ZalrotroLabelLabel agentTaxAgentNumberId;
	@FXML
	private ZalrotroLabelLabel agentOrganisationNameDetailsOrganisationalNameT;
	@FXML
	private ZalrotroLabelLabel agentLine1T;
	@FXML
	private ZalrotroLabelLabel agentLine2T;
	@FXML
	private ZalrotroLabelLabel agentLocalityNameT;
	@FXML
	private ZalrotroLabelLabel agentStateOrTerritoryC;
	@FXML
	private ZalrotroLabelLabel agentPostcodeT;
	@FXML
	private ZalrotroLabelCountryLabel agentCountryC;
	@FXML
	private ZalrotroLabelLabel agentPersonUnstructuredNameFullNameT;
	@FXML
	private ZalrotroLabelLabel agentTelephoneAreaC;
	@FXML
	private ZalrotroLabelLabel agentTelephoneMinimalN;
	@FXML
	private ZalrotroLabelLabel agentElectronicMailAddressT;
	/**
	 * Any change outside a document load sets agentSignatureD to today.
	 */
	@FXML
	private ZalrotroLabelCheckbox agentStatementAcceptedI;
	@FXML
	private ZalrotroLabelDate agentSignatureD;
	@FXML
	private ZalrotroLabelText agentSignatoryIdentifierT;

	/**
	 * Shown only when the agent has a non-empty ABN. It is hidden by toggling visible and managed,
	 * and it is also removed from or re-added to the pane's children.
	 */
	@FXML
	private ZalrotroVBox intermediarysection;


	/**
	 * Holds the document-level event items; with businesseventitemsvbox, its maximum severity
	 * decides the summary text after a load.
	 */
	@FXML
	private EventItemsVBox overalleventitemsvbox;
	
	@FXML
	private EventItemsVBox businesseventitemsvbox;
	
	/**
	 * show_detail and hide_detail swap these two links; each call leaves one visible and managed
	 * and the other hidden and unmanaged.
	 */
	@FXML
	private Hyperlink show_detail;
	
	@FXML
	private Hyperlink hide_detail;
	
	@FXML
	private Label summary_message;
	
	/**
	 * Text depends on whether the profile carries agent details: a single-party declaration
	 * without them, a two-point declaration naming the agent with them.
	 */
	@FXML
	private Label payer_declaration;

	/**
	 * Set true when the loaded document's status is "lodge_complete" (case ignored). Later loads
	 * and newCounterpartyTFND re-enable the form only when this is set.
	 */
	private boolean isDisabled = false;

	/**
	 * A non-empty value forces categoryOfTaxScale to that key and locks it, ahead of every other
	 * autocomplete rule.
	 */
	@FXML
	protected ZalrotroLabelCategoryOfTaxScaleOverride categoryOfTaxScaleOverride;

	/**
	 * Its item list is narrowed by updateCategoryOfTaxScale. Its selected value decides which
	 * option keys updateCategoryOfTaxScaleOptions offers.
	 */
	@FXML
	protected ZalrotroLabelCategoryOfTaxScale categoryOfTaxScale;

	/**
	 * Item list narrowed per category by updateCategoryOfTaxScaleOptions, which also selects the
	 * option when only one non-blank choice remains.
	 */
	@FXML
	protected ZalrotroLabelCategoryOfTaxScaleOptions categoryOfTaxScaleOptions;

	/**
	 * Holds the single message from validateTaxTreatmentConsistency; set to null when no rule
	 * matches.
	 */
	@FXML
	protected Label tax_treatment_error_message;


	@FXML
	protected ZalrotroLabelBlankYesNoCombo claimOrVaryTaxOffset;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveNumber estimatedTotalTaxOffsetAmount;

	@FXML
	protected ZalrotroLabelBlankYesNoCombo seniorsAndPensionersTaxOffset;

	@FXML
	protected ZalrotroLabelSeniorsTaxOffsetTypeCombo seniorsAndPensionersTaxOffsetType;
	
	
	/**
	 * False only inside setSBRDocumentTFND0004Model. Every listener checks it, so values written
	 * by the load do not trigger autocompletion that would replace the document's own category and
	 * option.
	 */
	private boolean doupdates = true;

	/**
	 * Category key to description map, assigned on each non-null document load. While it is null,
	 * getCatDescription returns the key itself.
	 */
	protected Map<String,String> cats;

	/**
	 * Option key to description map used by getCatOptionDescription, assigned alongside cats.
	 */
	protected Map<String,String> catoptions;

	/**
	 * Copied from the business master file by setBusinessDetails. Only the value "true" makes
	 * autocompleteTaxScale pick option R for a working holiday maker; anything else, including
	 * null, picks U.
	 */
	protected String workingHolidayMakerRegistration;
	
	
	/**
	 * Builds the XML builder, then attaches a listener to each input that affects tax treatment.
	 * Each listener does nothing while doupdates is false. Where guideTFNExemptionInput runs, it
	 * runs first, so the exemption code is already cleared when the autocomplete and the
	 * consistency check read it.
	 */
	@Override
	public void initialize() {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // Namespace awareness is set before the builder is made; later changes to the factory
	        // would not affect the builder already returned.
	        dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			// The failure is printed and shown in error_message, and initialisation goes on to
			// attach the listeners anyway.
			e.printStackTrace();
			error_message.setText(e.getMessage());
		}
		
		// Typing or clearing a TFN re-guides the exemption combo, recomputes the tax scale and
		// re-checks consistency.
		TaxFileNumberId.setSingleChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        guideTFNExemptionInput();
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		
		// Both the value listener and the combo listener run the same three steps, so a change
		// reported through either path is handled.
		IdentificationExemptionDetailsTFNExemptionTypeC.setSingleChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        guideTFNExemptionInput();	
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		IdentificationExemptionDetailsTFNExemptionTypeC.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        guideTFNExemptionInput();	
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		
		// autocompleteTaxScale already applies a non-empty override. When the override is cleared,
		// it recomputes the scale from the other inputs, and overrideCategoryOfTaxScale then
		// returns at once.
		categoryOfTaxScaleOverride.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        overrideCategoryOfTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		// A manual category choice only re-runs the consistency check; it does not rebuild the
		// option list.
		categoryOfTaxScale.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});
		categoryOfTaxScaleOptions.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});
		
		TerminationC.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});
		// Residency, payment basis and the tax-free threshold all feed autocompleteTaxScale, so a
		// change to any of them recomputes both combos.
		ResidencyTaxPurposesPersonStatusC.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		PaymentBasisC.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		TaxOffsetClaimTaxFreeThresholdI.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();	
		    }
		});
		IncomeTaxPayAsYouGoWithholdingStudyAndTrainingLoanRepaymentI.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});
		StudentLoanStudentFinancialSupplementSchemeI.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});

		claimOrVaryTaxOffset.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();
		    }
		});

		estimatedTotalTaxOffsetAmount.setSingleChangeListener((value, oldValue, newValue) -> {
			if (doupdates) {
				validateTaxTreatmentConsistency();
			}
		});

		seniorsAndPensionersTaxOffset.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();
		    }
		});

		seniorsAndPensionersTaxOffsetType.setSingleComboChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        autocompleteTaxScale();
		        validateTaxTreatmentConsistency();
		    }
		});



		estimatedTotalTaxOffsetAmount.setSingleChangeListener((value, oldValue, newValue) -> {
		    if (doupdates) {
		        validateTaxTreatmentConsistency();	
		    }
		});
		
		// Fires on ticking and on unticking alike; the doupdates guard stops a document load from
		// replacing the saved signature date.
		businessStatementAcceptedI.setSingleChangeListener((value, oldValue, newValue) -> {
			if (doupdates) {
				businessSignatureD.setLocalDate(LocalDate.now());
			}
		});
		agentStatementAcceptedI.setSingleChangeListener((value, oldValue, newValue) -> {
			if (doupdates) {
				agentSignatureD.setLocalDate(LocalDate.now());
			}
		});
	}
	/**
	 * A non-empty TFN clears and locks the exemption combo, because only one of the two is
	 * expected. An empty TFN re-enables the combo but does not restore its earlier value.
	 */
	protected void guideTFNExemptionInput() {
		String val = TaxFileNumberId.getZalrotroElementValue();
		if (val != null && !val.isEmpty()) {
			// TFN provided
			IdentificationExemptionDetailsTFNExemptionTypeC.setZalrotroElementValue(null);
			IdentificationExemptionDetailsTFNExemptionTypeC.disableZalrotroXBRL();
		} else {
			IdentificationExemptionDetailsTFNExemptionTypeC.enableZalrotroXBRL();
		}
		
	}
	/**
	 * Writes this form's fields under resultElement through the inherited buildZalrotroXBRL.
	 */
	public void buildZalrotroXBRLSubPart(Document resultDoc, Element resultElement) throws Exception {
		super.buildZalrotroXBRL(resultDoc, resultElement);
	}

	/**
	 * Loads a document into the form in a fixed order. It resets the item lists, serialises the
	 * model to a scratch DOM, loads the fields, applies the lock, shows event items and the
	 * summary, loads the description maps, restores the tax scale enablement and re-locks.
	 * doupdates is false throughout and is restored in finally, even on an exception.
	 */
	public void setSBRDocumentTFND0004Model(SBRDocumentTFND0004 sbrDocumentTFND0004) throws Exception {
		try {
			// Must come before clearZalrotroXBRL and the load; otherwise each value written would
			// fire a listener and autocompleteTaxScale would overwrite the saved category and
			// option.
			doupdates = false;
			clearZalrotroXBRL();
			// The combo items are reset to the full default lists before the load, so a saved
			// category or option is always among the selectable items.
			ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
			List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
			if (allvals != null) {
				for (Pair<String,String> p : allvals) {
					validvals.add(p);
				}
			}
			categoryOfTaxScale.setItems(validvals);

			validvals = FXCollections.observableArrayList();
			allvals = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsArrayListStatic();
			if (allvals != null) {
				for (Pair<String,String> p : allvals) {
					validvals.add(p);
				}
			}
			categoryOfTaxScaleOptions.setItems(validvals);

			// A null model leaves a cleared, enabled form and returns early; the event boxes,
			// summary and description maps keep their previous state.
			if (sbrDocumentTFND0004 == null) {
				enableZalrotroXBRL();
				isDisabled = false;
				return;
			}
			Document tdoc = dBuilder.newDocument();
			// The model writes itself into the empty document, and loadZalrotroXBRL then reads the
			// fields back from its root element.
			sbrDocumentTFND0004.appendToElement(tdoc);
			loadZalrotroXBRL(tdoc, tdoc.getDocumentElement());

			String status = sbrDocumentTFND0004.getSBRDocumentStatus();
			// A lodged document locks every field. Any other status unlocks only if an earlier
			// load had locked the form.
			if (status != null && status.equalsIgnoreCase("lodge_complete")) {
				disableZalrotroXBRL();
				isDisabled = true;
			} else {
				if (isDisabled) {
					enableZalrotroXBRL();
					isDisabled = false;
				}
			}
			// A new or status-less document starts with both declaration checkboxes cleared; the
			// doupdates guard keeps their listeners from stamping signature dates.
			if (status == null || status.equals("created")) {
				agentStatementAcceptedI.setZalrotroElementValue(null);
				businessStatementAcceptedI.setZalrotroElementValue(null);
			}
			// A box is updated only when the model has items for it; with null it keeps what it
			// showed before.
			EventItems eventItems = sbrDocumentTFND0004.getBusinessEventItems();
			if (eventItems != null) {
				businesseventitemsvbox.setEventItemsModel(eventItems);
			}
			eventItems = sbrDocumentTFND0004.getOverallEventItems();
			if (eventItems != null) {
				overalleventitemsvbox.setEventItemsModel(eventItems);
			}

			// Example: business maximum "Information" and overall maximum null gives neither the
			// first nor the second branch. The summary is then "Successfully lodged" when the
			// status is exactly "lodge_complete", otherwise "Success". Any severity other than
			// "Information" in either box gives "Error" and opens the detail view.
			String maxBusSeverity = businesseventitemsvbox.getMaximumSeverityCode();
			String maxOverSeverity = overalleventitemsvbox.getMaximumSeverityCode();
			if (maxBusSeverity == null && maxOverSeverity == null) {
				summary_message.setText("No error (yet)");
				hide_detail();
			} else if ((maxBusSeverity != null && !maxBusSeverity.equals("Information")) || (maxOverSeverity != null && !maxOverSeverity.equals("Information"))) {
				summary_message.setText("Error");
				show_detail();
			} else if (status != null && status.equals("lodge_complete")) {
				summary_message.setText("Successfully lodged");
				hide_detail();
			} else {
				summary_message.setText("Success");
				hide_detail();
			}
			// Loaded here, after the summary, so the description maps are in place before the
			// consistency check next builds messages.
			cats = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
			catoptions = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();
			// Adjusts only which tax scale combos are enabled, keeping the loaded category.
			// Because it runs after the lock, the lodged case needs the disable that follows.
			initialAutocompleteTaxScale();
			// A lodged document keeps every field locked, including the tax scale fields.
			if (isDisabled) {
				disableZalrotroXBRL();
			}
		} finally {
			doupdates = true;
		}
	}
	/**
	 * Prepares the form for a new declaration without clearing the entry fields. It marks the
	 * status "created", unlocks a lodged form, empties both event boxes and the declaration
	 * checkboxes, then recomputes the tax scale from whatever values remain. doupdates stays true
	 * here, so the listeners stay active.
	 */
	public void newCounterpartyTFND() throws Exception {
		sbrDocumentStatus.setText("created");
		if (isDisabled) {
			enableZalrotroXBRL();
			isDisabled = false;
		}
		overalleventitemsvbox.setEventItemsModel(null);
		businesseventitemsvbox.setEventItemsModel(null);
		summary_message.setText("New form (no lodgement messages)");
		agentStatementAcceptedI.setZalrotroElementValue(null);
		businessStatementAcceptedI.setZalrotroElementValue(null);
		autocompleteTaxScale();
	}



	/**
	 * These getters pass the declaration checkbox values and signature dates through unchanged,
	 * for the caller to decide which party has signed.
	 */
	public String getBusinessStatementAcceptedI() {
		return businessStatementAcceptedI.getZalrotroElementValue();
	}
	public String getAgentStatementAcceptedI() {
		return agentStatementAcceptedI.getZalrotroElementValue();
	}
	public LocalDate getBusinessSignatureDateI() {
		return businessSignatureD.getLocalDate();
	}
	public LocalDate getAgentSignatureDateI() {
		return agentSignatureD.getLocalDate();
	}
	public void setSBRDocumentDateTimeToNow() {
		sbrDocumentDateTime.setDateTimeToNow();
	}

	/**
	 * Refreshes the business labels unless the form shows a lodged document, so a lodged
	 * declaration keeps the details it was lodged with. A null master file blanks every label. A
	 * missing address or electronic contact blanks only that group.
	 */
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		// Reset before the status check, so on a lodged form, or with a null master file, the
		// registration stays null until the next call with a master file.
		workingHolidayMakerRegistration = null;
		String status = sbrDocumentStatus.getText();
		if (status == null || !status.equals("lodge_complete")) {
			if (businessMasterFile == null) {
				businessAustralianBusinessNumberId.setText(null);
				businessWithholdingPayerNumberId.setText(null);
				businessOrganisationDetailsOrganisationBranchC.setText(null);
				businessOrganisationNameDetailsOrganisationalNameT.setText(null);
				businessLine1T.setText(null);
				businessLine2T.setText(null);
				businessLocalityNameT.setText(null);
				businessStateOrTerritoryC.setText(null);
				businessPostcodeT.setText(null);
				businessCountryC.setZalrotroElementValue(null);
				businessPersonUnstructuredNameFullNameT.setText(null);
				businessTelephoneAreaC.setText(null);
				businessTelephoneMinimalN.setText(null);
				businessElectronicMailAddressT.setText(null);
			} else {
				businessAustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());
				businessWithholdingPayerNumberId.setText(businessMasterFile.getBusinessWPN());
				businessOrganisationDetailsOrganisationBranchC.setText(businessMasterFile.getBusinessABNBranch());
				businessOrganisationNameDetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());
				TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
				if (addr != null ){
					businessLine1T.setText(addr.getLine1T());
					businessLine2T.setText(addr.getLine2T());
					businessLocalityNameT.setText(addr.getLocalityNameT());
					businessStateOrTerritoryC.setText(addr.getStateOrTerritoryC());
					businessPostcodeT.setText(addr.getPostcodeT());
					businessCountryC.setZalrotroElementValue(addr.getCountryC());
				} else {
					businessLine1T.setText(null);
					businessLine2T.setText(null);
					businessLocalityNameT.setText(null);
					businessStateOrTerritoryC.setText(null);
					businessPostcodeT.setText(null);
					businessCountryC.setZalrotroElementValue(null);
				}
				TFND0004ElectronicContact ec = businessMasterFile.getBusinessElectronicContact();
				if (ec != null) {
					businessPersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
					businessTelephoneAreaC.setText(ec.getTelephoneAreaC());
					businessTelephoneMinimalN.setText(ec.getTelephoneMinimalN());
					businessElectronicMailAddressT.setText(ec.getElectronicMailAddressT());
				} else {
					businessPersonUnstructuredNameFullNameT.setText(null);
					businessTelephoneAreaC.setText(null);
					businessTelephoneMinimalN.setText(null);
					businessElectronicMailAddressT.setText(null);
				}
				// Within this class the value is read only by autocompleteTaxScale, so it takes
				// effect on the next change that recomputes the tax scale.
				workingHolidayMakerRegistration = businessMasterFile.getWorkingHolidayMakerRegistration();
			}
		}
	}
	
	/**
	 * Refreshes the agent labels unless the form shows a lodged document. With no profile or no
	 * agent details, it blanks the agent fields, hides the intermediary section and lets the
	 * business sign. With agent details, it fills the labels, and an agent ABN decides whether the
	 * agent section replaces the business signature fields.
	 */
	public void setProfileDetails(Profile profileXBRL) {
		String status = sbrDocumentStatus.getText();
		if (status == null || !status.equals("lodge_complete")) {
			AgentDetails agentDetails = null;
			if (profileXBRL != null) {
				agentDetails = profileXBRL.getAgentDetails();
			}
			if (agentDetails == null) {
				agentAustralianBusinessNumberId.setText(null);
				agentTaxAgentNumberId.setText(null);
				agentOrganisationNameDetailsOrganisationalNameT.setText(null);
				agentLine1T.setText(null);
				agentLine2T.setText(null);
				agentLocalityNameT.setText(null);
				agentStateOrTerritoryC.setText(null);
				agentPostcodeT.setText(null);
				agentCountryC.setZalrotroElementValue(null);
				agentPersonUnstructuredNameFullNameT.setText(null);
				agentTelephoneAreaC.setText(null);
				agentTelephoneMinimalN.setText(null);
				agentElectronicMailAddressT.setText(null);
				agentSignatoryIdentifierT.setText(null);
				agentSignatureD.setZalrotroElementValue(null);
				agentStatementAcceptedI.setZalrotroElementValue(null);
				// Hiding alone would still let a later pane rebuild show it, so the section is
				// also taken out of the pane's children; the contains check makes removal a no-op
				// when it is already gone.
				intermediarysection.setVisible(false);
				intermediarysection.setManaged(false);
				if (getPane().getChildren().contains(intermediarysection)) {
					getPane().getChildren().remove(intermediarysection);
				}
				// The business declaration widgets are re-enabled through their own controllers,
				// so the business can sign when no agent is present.
				businessStatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
				businessSignatureD.getZalrotroController().enableZalrotroXBRL();
				businessSignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();
				String declarationText = "I declare that the information transmitted in this Tax File Number Declaration is true and correct and that I am authorised to make this declaration.";
				payer_declaration.setText(declarationText);
			} else {
				agentAustralianBusinessNumberId.setText(agentDetails.getAgentABN());
				agentTaxAgentNumberId.setText(agentDetails.getAgentNumber());
				agentOrganisationNameDetailsOrganisationalNameT.setText(agentDetails.getAgentLegalName());
				TFND0004AddressDetailsBusiness addr = agentDetails.getAgentBusinessAddress();
				if (addr != null) {
					agentLine1T.setText(addr.getLine1T());
					agentLine2T.setText(addr.getLine2T());
					agentLocalityNameT.setText(addr.getLocalityNameT());
					agentStateOrTerritoryC.setText(addr.getStateOrTerritoryC());
					agentPostcodeT.setText(addr.getPostcodeT());
					agentCountryC.setZalrotroElementValue(addr.getCountryC());
				} else {
					agentLine1T.setText(null);
					agentLine2T.setText(null);
					agentLocalityNameT.setText(null);
					agentStateOrTerritoryC.setText(null);
					agentPostcodeT.setText(null);
					agentCountryC.setZalrotroElementValue(null);
				}

				ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
				if (ec != null) {
					agentPersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
					agentTelephoneAreaC.setText(ec.getTelephoneAreaC());
					agentTelephoneMinimalN.setText(ec.getTelephoneMinimalN());
					agentElectronicMailAddressT.setText(ec.getElectronicMailAddressT());
				} else {
					agentPersonUnstructuredNameFullNameT.setText(null);
					agentTelephoneAreaC.setText(null);
					agentTelephoneMinimalN.setText(null);
					agentElectronicMailAddressT.setText(null);
				}
				String agentABN = agentDetails.getAgentABN();
				if (agentABN != null && !agentABN.isEmpty()) {
					intermediarysection.setVisible(true);
					intermediarysection.setManaged(true);
					// The contains check prevents adding the section twice. A re-added section
					// goes to the end of the pane's children.
					if (!getPane().getChildren().contains(intermediarysection)) {
						getPane().getChildren().add(intermediarysection);
					}
					// With an agent ABN the agent section carries the declaration, so the business
					// checkbox, date and signatory are locked and cleared.
					businessStatementAcceptedI.getZalrotroController().disableZalrotroXBRL();
					businessSignatureD.getZalrotroController().disableZalrotroXBRL();
					businessSignatoryIdentifierT.getZalrotroController().disableZalrotroXBRL();
					businessStatementAcceptedI.setZalrotroElementValue(null);
					businessSignatureD.setZalrotroElementValue(null);
					businessSignatoryIdentifierT.setZalrotroElementValue(null);
				} else {
					intermediarysection.setVisible(false);
					intermediarysection.setManaged(false);
					if (getPane().getChildren().contains(intermediarysection)) {
						getPane().getChildren().remove(intermediarysection);
					}
					businessStatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
					businessSignatureD.getZalrotroController().enableZalrotroXBRL();
					businessSignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();

				}
				// The agent-style declaration is used whenever agent details exist, even when the
				// agent ABN is empty and the section stays hidden.
				String declarationText = "I declare that:\n"+
				 "* All of the information I have provided to the agent for the preparation of this document is true and correct,\n"+
				 "* I authorise the agent to give this document to the Commissioner of Taxation.";
				payer_declaration.setText(declarationText);
			}
		}
	}
	
	@FXML
	public void show_detail() {
		overalleventitemsvbox.setVisible(true);
		businesseventitemsvbox.setVisible(true);
		show_detail.setVisible(false);
		hide_detail.setVisible(true);
		overalleventitemsvbox.setManaged(true);
		businesseventitemsvbox.setManaged(true);
		hide_detail.setManaged(true);
		hide_detail.requestFocus();
		show_detail.setManaged(false);
	}
	@FXML
	public void hide_detail() {
		overalleventitemsvbox.setVisible(false);
		businesseventitemsvbox.setVisible(false);
		show_detail.setVisible(true);
		hide_detail.setVisible(false);
		overalleventitemsvbox.setManaged(false);
		businesseventitemsvbox.setManaged(false);
		show_detail.setManaged(true);
		show_detail.requestFocus();
		hide_detail.setManaged(false);
	}

	/**
	 * Returns true or throws; it never returns false. An empty or null value marks the field and
	 * throws a message built from the field's description; a filled value clears the mark.
	 */
	private boolean validate_required(ZalrotroLabelText labelText) throws Exception {
		String value = labelText.getZalrotroElementValue();
		if (value == null || value.isEmpty()) {
			labelText.setErrorDisplay("error");
			throw new Exception("Error, '" + labelText.getZalrotroElementDescription() + "', is required.");
		}
		labelText.setErrorDisplay(null);
		return true;
	}
	/**
	 * Checks the payee fields in a fixed order and throws at the first failure, so fields after it
	 * keep whatever error mark they had before. Returns true when every check passes.
	 */
	public boolean validate() throws Exception {
		// tax file number or tax file number exemption code required
		String val = TaxFileNumberId.getZalrotroElementValue();
		// TFN rule: with no TFN, payment basis "V", "D" or "N" is accepted without an exemption
		// code. Example: empty TFN, basis "F" and an empty exemption marks both fields and throws;
		// with basis "D" the check passes.
		if (val == null || val.isEmpty()) {
			String basis = PaymentBasisC.getZalrotroElementValue();
			if (basis == null || (!basis.equals("V") && !basis.equals("D") && !basis.equals("N"))) {
				String ex = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
				if (ex == null || ex.isEmpty()) {
					TaxFileNumberId.setErrorDisplay("error");
					IdentificationExemptionDetailsTFNExemptionTypeC.setErrorDisplay("error");
					throw new Exception("Error, one of TFN or TFN exemption code must be completed.");
				}
			}
		}
		// Runs the TFN widget's own input check after the presence rule, then clears the error
		// marks on both the TFN and the exemption combo.
		TaxFileNumberId.validateInput();
		TaxFileNumberId.setErrorDisplay(null);
		IdentificationExemptionDetailsTFNExemptionTypeC.setErrorDisplay(null);

		// line 1
		validate_required(Line1T);

		// suburb, town or locality
		validate_required(LocalityNameT);

		// family name
		validate_required(FamilyNameT);

		// country
		String countryCode = CountryC.getZalrotroElementValue();
		// Country is checked before state and postcode because both rules depend on it; the match
		// is exactly "au", case-sensitive.
		if (countryCode == null || countryCode.isEmpty()) {
			CountryC.setErrorDisplay("error");
			throw new Exception("Error, Payee country is required.");
		}
		CountryC.setErrorDisplay(null);

		// state or territory
		val = StateOrTerritoryC.getZalrotroElementValue();
		// An Australian address needs a state, and any other country must leave it blank. Example:
		// country "nz" with a state filled in throws.
		if (countryCode.equals("au")) {
			if (val == null || val.isEmpty()) {
				StateOrTerritoryC.setErrorDisplay("error");
				throw new Exception("Error, Payee state is required for Australian addresses.");
			}
		} else {
			if (val != null && !val.isEmpty()) {
				StateOrTerritoryC.setErrorDisplay("error");
				throw new Exception("Error, Payee state must be blank for overseas addresses.");
			}
		}
		StateOrTerritoryC.setErrorDisplay(null);
		// postcode
		val = PostcodeT.getZalrotroElementValue();
		// Postcode follows the same country rule as state.
		if (countryCode.equals("au")) {
			if (val == null || val.isEmpty()) {
				PostcodeT.setErrorDisplay("error");
				throw new Exception("Error, Payee postcode is required for Australian addresses.");
			}
		} else {
			if (val != null && !val.isEmpty()) {
				PostcodeT.setErrorDisplay("error");
				throw new Exception("Error, Payee postcode must be blank for overseas addresses.");
			}
		}
		PostcodeT.setErrorDisplay(null);
		
		// residency status
		val = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
		// Residency, payment basis, the tax-free threshold answer and the payee declaration each
		// only need to be non-empty.
		if (val == null || val.isEmpty()) {
			ResidencyTaxPurposesPersonStatusC.setErrorDisplay("error");
			throw new Exception("Error, Payee residency status is required.");
		}
		ResidencyTaxPurposesPersonStatusC.setErrorDisplay(null);

		// payment basis
		val = PaymentBasisC.getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			PaymentBasisC.setErrorDisplay("error");
			throw new Exception("Error, Payee payment basis is required.");
		}
		PaymentBasisC.setErrorDisplay(null);
		// claim tax free threshold
		val = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			TaxOffsetClaimTaxFreeThresholdI.setErrorDisplay("error");
			throw new Exception("Error, Payee claim tax free threshold is required.");
		}
		TaxOffsetClaimTaxFreeThresholdI.setErrorDisplay(null);

		// declaration statement accepted
		val = StatementAcceptedI.getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			StatementAcceptedI.setErrorDisplay("error");
			throw new Exception("Error, Payee declaration statement accepted indicator is required.");
		}
		StatementAcceptedI.setErrorDisplay(null);


		return true;
	}

	/**
	 * A blank override leaves the category untouched. Otherwise the category list shrinks to the
	 * first default item whose key matches, and that key is selected and locked. If no default
	 * item matches, the list is empty but the key is still set as the value.
	 */
	protected void overrideCategoryOfTaxScale() {
		String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
		if (key == null || key.isEmpty()) {
			return;
		}
		ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
		List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
		// Without a default list the combo falls back to its own default items, and the override
		// is not applied.
		if (allvals == null) {
			categoryOfTaxScale.setDefaultItems();
			return;
		}
		for (Pair<String,String> p : allvals) {
			if (key == null || key.isEmpty() || p.getKey().equals(key)) {
				validvals.add(p);
				break;
			}
		}
		categoryOfTaxScale.setItems(validvals);
		if (key != null && !key.isEmpty()) {
			categoryOfTaxScale.setZalrotroElementValue(key);
			categoryOfTaxScale.disableZalrotroXBRL();
		}
	}
	/**
	 * Builds the category list from the default items whose keys appear in keys, keeping the
	 * default order rather than the order of keys. Unknown keys are ignored, and the selected
	 * value is not touched. Example: {"D"} leaves only the D item. A null array restores the full
	 * default items.
	 */
	protected void updateCategoryOfTaxScale(String[] keys) {
		if (keys == null || keys.length < 0) {
			categoryOfTaxScale.setDefaultItems();
			return;
		}
		ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
		List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
		if (allvals == null) {
			categoryOfTaxScale.setDefaultItems();
			return;
		}
		for (Pair<String,String> p : allvals) {
			for (int keyidx=0; keyidx<keys.length; keyidx++) {
				if (p.getKey().equals(keys[keyidx])) {
					validvals.add(p);
					break;
				}
			}
		}
		categoryOfTaxScale.setItems(validvals);
		return;
	}
	/**
	 * Same filtering for options. It also counts non-blank matches, and when exactly one remains
	 * that option is selected. Example: {"","F"} keeps the blank item and F (when both are
	 * defaults), counts 1 and selects F; {"","T","D"} counts 2 and leaves the selection alone.
	 */
	protected void updateCategoryOfTaxScaleOptions(String[] keys) {
		if (keys == null || keys.length < 0) {
			categoryOfTaxScaleOptions.setDefaultItems();
			return;
		}
		ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
		List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsArrayListStatic();
		if (allvals == null) {
			categoryOfTaxScaleOptions.setDefaultItems();
			return;
		}
		String last = null;
		int count = 0;
		for (Pair<String,String> p : allvals) {
			for (int keyidx=0; keyidx<keys.length; keyidx++) {
				String key = p.getKey();
				if (key.equals(keys[keyidx])) {
					validvals.add(p);
					// The blank item stays in the list so the user can clear the option, but it
					// never counts as a choice.
					if (!key.isEmpty()) {
						last = key;
						count++;
					}
					break;
				}
			}
		}
		categoryOfTaxScaleOptions.setItems(validvals);
		// a single non-blank option is selected automatically
		if (count == 1) {
			categoryOfTaxScaleOptions.setZalrotroElementValue(last);
		}
		return;
	}
	/**
	 * Picks the allowed option keys from the current category, so callers must set the category
	 * value before calling it. A blank category restores the full default options.
	 */
	protected void updateCategoryOfTaxScaleOptions() {
		String val = categoryOfTaxScale.getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			categoryOfTaxScaleOptions.setDefaultItems();
			return;
		}
		String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
		String basis = PaymentBasisC.getZalrotroElementValue();
		// For category R the threshold answer decides. tft null or "false" gives {"","N"}.
		// Otherwise basis "C" or "P" gives {"","T","D"}, and any other basis gives {"","T"}, which
		// then auto-selects T.
		if (val != null && val.equals("R")) {
			if (tft == null || tft.equals("false")) {
				updateCategoryOfTaxScaleOptions(new String[]{"","N"});
			} else {
				if (basis != null && (basis.equals("C") || basis.equals("P"))) {
					updateCategoryOfTaxScaleOptions(new String[]{"","T","D"});
				} else {
					updateCategoryOfTaxScaleOptions(new String[]{"","T"});
				}
			}
			return;
		}
		// Every other known category has a fixed option set. Sets with a single non-blank key, as
		// for "W" and "F", have that option auto-selected by the overload; an unknown category
		// restores the full defaults.
		switch (val) {
		case "R":
			updateCategoryOfTaxScaleOptions(new String[]{"","N","T","D"});
			break;
		case "A":
			updateCategoryOfTaxScaleOptions(new String[]{"","N","T","D","P"});
			break;
		case "C":
			updateCategoryOfTaxScaleOptions(new String[]{"","N","T","F"});
			break;
		case "S":
			updateCategoryOfTaxScaleOptions(new String[]{"","S","M","I"});
			break;
		case "H":
			updateCategoryOfTaxScaleOptions(new String[]{"","R","U","F"});
			break;
		case "W":
			updateCategoryOfTaxScaleOptions(new String[]{"","P"});
			break;
		case "F":
			updateCategoryOfTaxScaleOptions(new String[]{"","F"});
			break;
		case "N":
			updateCategoryOfTaxScaleOptions(new String[]{"","F","A"});
			break;
		case "D":
			updateCategoryOfTaxScaleOptions(new String[]{"","V","B","Z"});
			break;
		case "V":
			updateCategoryOfTaxScaleOptions(new String[]{"","C","O"});
			break;
		default:
			categoryOfTaxScaleOptions.setDefaultItems();
			break;
		}
	}
	/**
	 * Null gives null, and before cats is loaded the key is returned as is. A key missing from the
	 * map gives null, which appears as "null" inside the concatenated message.
	 */
	protected String getCatDescription(String key) {
		if (key == null) {
			return null;
		}
		if (cats == null) {
			return key;
		}
		return cats.get(key);
	}
	protected String getCatOptionDescription(String key) {
		if (key == null) {
			return null;
		}
		if (catoptions == null) {
			return key;
		}
		return catoptions.get(key);
	}
	/**
	 * Writes at most one message: the first matching rule wins, and when none matches the message
	 * is cleared.
	 */
	protected void validateTaxTreatmentConsistency() {
		String catOfTaxScale = categoryOfTaxScale.getZalrotroElementValue();
		String taxScaleOptions = categoryOfTaxScaleOptions.getZalrotroElementValue();
		String exemptionTypeC = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
		// Exemption code "0" with category R, A or C sets the message; the selected option is not
		// read in this rule.
		if (exemptionTypeC != null && !exemptionTypeC.isEmpty() && exemptionTypeC.equals("0") && catOfTaxScale != null) {
			if (catOfTaxScale.equals("R") ) {
				tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " +
				                                    getCatDescription("R") + " but option is not " +
				                                    getCatOptionDescription("N"));
				return;
			}
			if (catOfTaxScale.equals("A")) {
				tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " +
				                                    getCatDescription("A") + " but option is not " +
				                                    getCatOptionDescription("N"));
				return;
			}
			if (catOfTaxScale.equals("C")) {
				tax_treatment_error_message.setText("No TFN quoted and category of tax scale is " +
				                                    getCatDescription("C") + " but option is not " +
				                                    getCatOptionDescription("N"));
				return;
			}
		}
		String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
		String resident = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
		String basis = PaymentBasisC.getZalrotroElementValue();
		// Option N together with a tax-free threshold of "true" is flagged. The longer wording is
		// used only for a "Resident" with payment basis "C".
		if (taxScaleOptions != null && taxScaleOptions.equals("N") && tft != null && tft.equals("true")) {
			if (resident != null && resident.equals("Resident") && basis != null && basis.equals("C")) {
				tax_treatment_error_message.setText("Error, claim tax free threshold is Yes but catagory options is No tax free threshold. For a casual or daily worker claiming the tax free threshold it should be Tax free threshold or Daily.");
			} else {
				tax_treatment_error_message.setText("Error, claim tax free threshold is Yes but catagory options is No tax free threshold");
			}
			return;
		}
		tax_treatment_error_message.setText(null);
	}
	/**
	 * Recomputes category and option from the inputs, trying rules in order until one returns. The
	 * order is override, basis V, no TFN, working holiday maker, non-resident, the L, D and N
	 * bases, seniors offset, basis S, bases F, P and C, and then an open choice. In each locked
	 * rule the category is set before updateCategoryOfTaxScaleOptions, which reads it. The option
	 * is set afterwards, so it is already in the list.
	 */
	protected void autocompleteTaxScale() {
		String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
		// An override wins over every other input; the options stay open for the user.
		if (key != null && !key.isEmpty()) {
			ObservableList<Pair<String,String>> validvals = FXCollections.observableArrayList();
			List<Pair<String,String>> allvals = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsArrayListStatic();
			if (allvals == null) {
				categoryOfTaxScale.setDefaultItems();
				return;
			}
			for (Pair<String,String> p : allvals) {
				if (key == null || key.isEmpty() || p.getKey().equals(key)) {
					validvals.add(p);
					break;
				}
			}
			categoryOfTaxScale.setItems(validvals);
			categoryOfTaxScale.setZalrotroElementValue(key);
			categoryOfTaxScale.disableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			return;
		}

		String paymentBasis = PaymentBasisC.getZalrotroElementValue();
		// Basis V fixes category V and leaves the options C and O to the user.
		if (paymentBasis != null && paymentBasis.equals("V")) {
			// Payment basis V: category of tax scale V, options chosen by the user
			updateCategoryOfTaxScale(new String[]{"V"});
			categoryOfTaxScale.setZalrotroElementValue("V");
			categoryOfTaxScale.disableZalrotroXBRL();
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			return;
		}
		String tfn = TaxFileNumberId.getZalrotroElementValue();
		String residencyStatus = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
		if (tfn == null || tfn.isEmpty()) {
			String tfnE = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
			// A TFN exemption other than "0" is not treated as no TFN, and falls through to the
			// residency rules.
			if (tfnE == null || tfnE.isEmpty() || tfnE.equals("0")) {
				// No TFN quoted

				if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
					// The no-TFN working holiday maker gets category H, whose options are
					// {"","R","U","F"}, with F chosen and locked.
					updateCategoryOfTaxScale(new String[]{"H"});
					categoryOfTaxScale.setZalrotroElementValue("H");
					categoryOfTaxScale.disableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.setZalrotroElementValue("F");
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}

				// Category N offers {"","F","A"}; a "Resident" gets A and everyone else gets F,
				// with the option locked.
				updateCategoryOfTaxScale(new String[]{"N"});
				categoryOfTaxScale.setZalrotroElementValue("N");
				categoryOfTaxScale.disableZalrotroXBRL();
				updateCategoryOfTaxScaleOptions();
				if (residencyStatus != null && residencyStatus.equals("Resident")) {
					categoryOfTaxScaleOptions.setZalrotroElementValue("A");
				} else {
					categoryOfTaxScaleOptions.setZalrotroElementValue("F");
				}
				categoryOfTaxScaleOptions.disableZalrotroXBRL();
				return;
			}
		}
		if (residencyStatus != null && !residencyStatus.isEmpty()) {
			if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
				// Working holiday maker: category H, option R when registered, otherwise U
				if (workingHolidayMakerRegistration != null && workingHolidayMakerRegistration.equals("true")) {
					updateCategoryOfTaxScale(new String[]{"H"});
					categoryOfTaxScale.setZalrotroElementValue("H");
					categoryOfTaxScale.disableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.setZalrotroElementValue("R");
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
				} else {
					updateCategoryOfTaxScale(new String[]{"H"});
					categoryOfTaxScale.setZalrotroElementValue("H");
					categoryOfTaxScale.disableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.setZalrotroElementValue("U");
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
				}
				return;
			}
			if (residencyStatus != null && residencyStatus.equals("Non-Resident")) {
				// Non-resident: category F and option F
				updateCategoryOfTaxScale(new String[]{"C","H","W","F","N","D"});
				categoryOfTaxScale.setZalrotroElementValue("F");
				categoryOfTaxScale.disableZalrotroXBRL();
				updateCategoryOfTaxScaleOptions();
				categoryOfTaxScaleOptions.setZalrotroElementValue("F");
				categoryOfTaxScaleOptions.disableZalrotroXBRL();
				return;
			}
			String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
			if (paymentBasis != null && !paymentBasis.isEmpty()) {
				if (paymentBasis.equals("L")) {
					// Basis L leaves the whole category list open, and the options follow the
					// current category.
					updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}
				if (paymentBasis.equals("D")) {
					// category D, option B
					updateCategoryOfTaxScale(new String[]{"D"});
					categoryOfTaxScale.setZalrotroElementValue("D");
					categoryOfTaxScale.disableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.setZalrotroElementValue("B");
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}
				if (paymentBasis.equals("N")) {
					// category D, option Z
					updateCategoryOfTaxScale(new String[]{"D"});
					categoryOfTaxScale.setZalrotroElementValue("D");
					categoryOfTaxScale.disableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.setZalrotroElementValue("Z");
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}
				String seniorsTaxOffset = seniorsAndPensionersTaxOffset.getZalrotroElementValue();
				// The seniors offset counts only when its value is "true". Types "single",
				// "member-of-a-couple" and "illness-separated" lock category S with options S, M
				// and I; any other type leaves the full category list open.
				if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) {
					String seniorsTaxOffsetType = seniorsAndPensionersTaxOffsetType.getZalrotroElementValue();
					if (seniorsTaxOffsetType != null  && seniorsTaxOffsetType.equals("single")) {
						// Seniors and pensioners tax offset: single
						updateCategoryOfTaxScale(new String[]{"S"});
						categoryOfTaxScale.setZalrotroElementValue("S");
						categoryOfTaxScale.disableZalrotroXBRL();
						updateCategoryOfTaxScaleOptions();
						categoryOfTaxScaleOptions.setZalrotroElementValue("S");
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					} else 
						if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
						// Seniors and pensioners tax offset: member of a couple
						updateCategoryOfTaxScale(new String[]{"S"});
						categoryOfTaxScale.setZalrotroElementValue("S");
						categoryOfTaxScale.disableZalrotroXBRL();
						updateCategoryOfTaxScaleOptions();
						categoryOfTaxScaleOptions.setZalrotroElementValue("M");
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					} else 
						if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
						// Seniors and pensioners tax offset: illness separated
						updateCategoryOfTaxScale(new String[]{"S"});
						categoryOfTaxScale.setZalrotroElementValue("S");
						categoryOfTaxScale.disableZalrotroXBRL();
						updateCategoryOfTaxScaleOptions();
						categoryOfTaxScaleOptions.setZalrotroElementValue("I");
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					}
					updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}

				if (paymentBasis.equals("S")) {
					updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}

				// Any non-empty threshold value other than "false" counts as claiming. Example:
				// "true" with basis "C" locks category R and offers {"","T","D"} for the user to
				// choose. With basis "F" only T remains, and it is set and locked.
				if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C"))) {
					if (tft != null && !tft.isEmpty() && !tft.equals("false")) {
						// Claiming the tax free threshold: category R
						if (paymentBasis.equals("C") || paymentBasis.equals("P")) {
							// option left to the user
							updateCategoryOfTaxScale(new String[]{"R"});
							categoryOfTaxScale.setZalrotroElementValue("R");
							categoryOfTaxScale.disableZalrotroXBRL();
							updateCategoryOfTaxScaleOptions();
							categoryOfTaxScaleOptions.enableZalrotroXBRL();
							return;
						} else {
							// option T
							updateCategoryOfTaxScale(new String[]{"R"});
							categoryOfTaxScale.setZalrotroElementValue("R");
							categoryOfTaxScale.disableZalrotroXBRL();
							updateCategoryOfTaxScaleOptions();
							categoryOfTaxScaleOptions.setZalrotroElementValue("T");
							categoryOfTaxScaleOptions.disableZalrotroXBRL();
							return;
						}
					} else {
						// Not claiming the tax free threshold: category R, option N
						updateCategoryOfTaxScale(new String[]{"R"});
						categoryOfTaxScale.setZalrotroElementValue("R");
						categoryOfTaxScale.disableZalrotroXBRL();
						updateCategoryOfTaxScaleOptions();
						categoryOfTaxScaleOptions.setZalrotroElementValue("N");
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					}
					
				}
				updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
				categoryOfTaxScale.enableZalrotroXBRL();
				updateCategoryOfTaxScaleOptions();
				categoryOfTaxScaleOptions.enableZalrotroXBRL();
				return;
			}
			// With residency set but no payment basis, the category list is not narrowed; both
			// combos are only enabled.
			categoryOfTaxScale.enableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			return;
		}
		// With no residency the full category list opens, and the options follow whatever category
		// is selected.
		updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
		categoryOfTaxScale.enableZalrotroXBRL();
		updateCategoryOfTaxScaleOptions();
		categoryOfTaxScaleOptions.enableZalrotroXBRL();
	}
	
	// Restores the enabled state of the tax scale fields after loading a document, without changing their values
	protected void initialAutocompleteTaxScale() {
		// Mirrors the branch order of autocompleteTaxScale after a load, mostly toggling
		// enablement. Where it calls updateCategoryOfTaxScaleOptions, an option list with a single
		// non-blank key still gets that option selected.
		String key = categoryOfTaxScaleOverride.getZalrotroElementValue();
		if (key != null && !key.isEmpty()) {
			categoryOfTaxScale.disableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			return;
		}

		String paymentBasis = PaymentBasisC.getZalrotroElementValue();
		// For basis V only the options combo is re-enabled and refreshed; the category's enabled
		// state is left unchanged.
		if (paymentBasis != null && paymentBasis.equals("V")) {
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			return;
		}
		String tfn = TaxFileNumberId.getZalrotroElementValue();
		String residencyStatus = ResidencyTaxPurposesPersonStatusC.getZalrotroElementValue();
		if (tfn == null || tfn.isEmpty()) {
			String tfnE = IdentificationExemptionDetailsTFNExemptionTypeC.getZalrotroElementValue();
			// Both no-TFN cases lock only the options combo; the category's enabled state is left
			// unchanged.
			if (tfnE == null || tfnE.isEmpty() || tfnE.equals("0")) {
				// No TFN quoted

				if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}
				categoryOfTaxScaleOptions.disableZalrotroXBRL();
				return;
			}
		}
		if (residencyStatus != null && !residencyStatus.isEmpty()) {
			if (residencyStatus != null && residencyStatus.equals("Working Holiday Maker")) {
				categoryOfTaxScaleOptions.disableZalrotroXBRL();
				return;
			}
			if (residencyStatus != null && residencyStatus.equals("Non-Resident")) {
				categoryOfTaxScaleOptions.disableZalrotroXBRL();
				return;
			}
			String tft = TaxOffsetClaimTaxFreeThresholdI.getZalrotroElementValue();
			if (paymentBasis != null && !paymentBasis.isEmpty()) {
				if (paymentBasis.equals("L")) {
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}
				// Each branch that locks a value in autocompleteTaxScale locks the matching combos
				// here too, without setting values.
				if (paymentBasis.equals("D")) {
					categoryOfTaxScale.disableZalrotroXBRL();
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}
				if (paymentBasis.equals("N")) {
					categoryOfTaxScale.disableZalrotroXBRL();
					categoryOfTaxScaleOptions.disableZalrotroXBRL();
					return;
				}
				String seniorsTaxOffset = seniorsAndPensionersTaxOffset.getZalrotroElementValue();
				if (seniorsTaxOffset != null && !seniorsTaxOffset.isEmpty() && seniorsTaxOffset.equals("true")) {
					String seniorsTaxOffsetType = seniorsAndPensionersTaxOffsetType.getZalrotroElementValue();
					if (seniorsTaxOffsetType != null  && seniorsTaxOffsetType.equals("single")) {
						categoryOfTaxScale.disableZalrotroXBRL();
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					} else 
						if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("member-of-a-couple")) {
						categoryOfTaxScale.disableZalrotroXBRL();
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					} else 
						if (seniorsTaxOffsetType != null && seniorsTaxOffsetType.equals("illness-separated")) {
						categoryOfTaxScale.disableZalrotroXBRL();
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					}
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}

				if (paymentBasis.equals("S")) {
					categoryOfTaxScale.enableZalrotroXBRL();
					updateCategoryOfTaxScaleOptions();
					categoryOfTaxScaleOptions.enableZalrotroXBRL();
					return;
				}

				if (paymentBasis != null && (paymentBasis.equals("F") || paymentBasis.equals("P") || paymentBasis.equals("C"))) {
					if (tft != null && !tft.isEmpty() && !tft.equals("false")) {
						if (paymentBasis.equals("C") || paymentBasis.equals("P")) {
							categoryOfTaxScale.disableZalrotroXBRL();
							updateCategoryOfTaxScaleOptions();
							categoryOfTaxScaleOptions.enableZalrotroXBRL();
							return;
						} else {
							categoryOfTaxScale.disableZalrotroXBRL();
							categoryOfTaxScaleOptions.disableZalrotroXBRL();
							return;
						}
					} else {
						categoryOfTaxScale.disableZalrotroXBRL();
						categoryOfTaxScaleOptions.disableZalrotroXBRL();
						return;
					}
					
				}
				// For an unmatched basis, the category list is rebuilt to the full set, as in
				// autocompleteTaxScale.
				updateCategoryOfTaxScale(new String[]{"R","A","C","S","H","W","F","N","D","V"});
				categoryOfTaxScale.enableZalrotroXBRL();
				updateCategoryOfTaxScaleOptions();
				categoryOfTaxScaleOptions.enableZalrotroXBRL();
				return;
			}
			categoryOfTaxScale.enableZalrotroXBRL();
			updateCategoryOfTaxScaleOptions();
			categoryOfTaxScaleOptions.enableZalrotroXBRL();
			return;
		}
		// With no residency, the category list and its enabled state are left as loaded; only the
		// options are refreshed and enabled.
		updateCategoryOfTaxScaleOptions();
		categoryOfTaxScaleOptions.enableZalrotroXBRL();
	}
}
