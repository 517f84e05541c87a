/*
 * Drives a JavaFX trust tax-return screen bound to a TRT0007 model. setModel clears the form,
 * loads the model's XML into the fields and rebuilds the repeating rows, and buildZalrotroXBRL
 * writes the screen back into the model and appends it to an output element. initialize must run
 * before either of these, since it creates the namespace-aware DocumentBuilder both use and wires
 * the change listeners that keep the computed totals current. The totals cascade: business income
 * and expense boxes feed net business income, which with the other income boxes and the dynamic
 * rows feeds total Australian income, then net Australian income, then total net income.
 * setBusinessDetails, setProfileDetails and setTaxReturnDetails fill the identity, agent,
 * declaration and year fields from outside data.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelServiceLineCodeCombo;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateTimeLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds on the branch controller's lookup, load, clear and build methods. The constructor only
 * stores the error display, and FXML injection fills the annotated fields before initialize runs.
 */
public class TaxReturnTRT0007Controller extends ZalrotroBranchController {
	/**
	 * Created in initialize, and null before then or if creation failed. setModel uses it to make
	 * one scratch document per repeating element, and buildZalrotroXBRL uses it for one document
	 * holding the whole screen.
	 */
	protected DocumentBuilder dBuilder;
	/**
	 * The model currently on screen. setModel replaces it, and setTRT0007FieldSum writes into it
	 * directly when the form has no box for a combined total.
	 */
	protected TRT0007 trt0007;

	// Combined totals written straight into trt0007 because the form has no box for them.
	private final Map<String, String> directFieldSums = new HashMap<>();
	/**
	 * The pattern "#0.00" prints at least one integer digit and exactly two decimals, so 0.5 gives
	 * "0.50" and 1234.567 gives "1234.57". In this class only formatTwoDp reads it.
	 */
	protected NumberFormat format2dp = new DecimalFormat("#0.00");

	@FXML
	protected ZalrotroLabelDateTimeLabel SBRDocumentDateTime;
	@FXML
	protected ZalrotroVBox trt0007VBox;
	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
	@FXML
	protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

	/**
	 * Receives the message of every exception this class catches, next to a printed stack trace,
	 * so failures in row creation or total updates are reported on screen and not thrown on to the
	 * caller.
	 */
	protected ErrorDisplay errorDisplay;

	/**
	 * These six titled panes are collapsed on each setModel call, just before expandTitlePanes
	 * runs.
	 */
	@FXML
	private TitledPane capall;

	@FXML
	private TitledPane capalltwo;

	@FXML
	private TitledPane nra;

	@FXML
	private TitledPane orto;

	@FXML
	private TitledPane onrto;

	@FXML
	private TitledPane medi;

	@FXML
	protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
	@FXML
	protected ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Line1_Text_BUS;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Line2_Text_BUS;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_LocalityName_Text_BUS;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code_BUS;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Postcode_Text_BUS;
	@FXML
	protected ZalrotroLabelCountryLabel AddressDetails_Country_Code_BUS;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Line1_Text;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Line2_Text;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_LocalityName_Text;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code;
	@FXML
	protected ZalrotroLabelLabel AddressDetails_Postcode_Text;
	@FXML
	protected ZalrotroLabelCountryLabel AddressDetails_Country_Code;
	@FXML
	protected ZalrotroLabelLabel agentIntPersonUnstructuredName_FullName_Text;
	@FXML
	protected ZalrotroLabelServiceLineCodeCombo agentElectronicContact_Telephone_ServiceLine_Code;
	@FXML
	protected ZalrotroLabelLabel agentElectronicContact_Telephone_Area_Code;
	@FXML
	protected ZalrotroLabelLabel agentElectronicContact_Telephone_Minimal_Number;
	/**
	 * Shown and laid out only when an agent ABN is present. setManaged is toggled together with
	 * setVisible so that a hidden section takes no space in its parent.
	 */
	@FXML
	protected ZalrotroFlowPane intermediarysection;
	/**
	 * The listener set in initialize dates agentDeclaration_Signature_Date with today's date
	 * whenever this box receives a non-empty value.
	 */
	@FXML
	protected ZalrotroLabelCheckbox agentDeclaration_StatementAccepted_Indicator;
	@FXML
	protected ZalrotroLabelText agentDeclaration_SignatoryIdentifier_Text;

	/**
	 * The error display must be given here, because initialize already reports a DocumentBuilder
	 * failure through it.
	 */
	public TaxReturnTRT0007Controller(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	@Override
	public void initialize() {
		super.initialize();
		// The builder is namespace aware, so element lookups by namespace work on the documents it
		// creates. If creation fails, the error is shown and dBuilder stays null. Both
		// buildZalrotroXBRL and setModel call it.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}

		// Each Init method only registers listeners and computes nothing itself; a total is filled
		// when one of its source fields changes. Writing a total box fires that box's own
		// listener, which is how a single edit travels down the chain from business totals to
		// total net income.
		updateBusinessIncomeNonPrimInit();
		updateBusinessIncomePrimInit();
		updateBusinessExpensesNonPrimInit();
		updateBusinessExpensesPrimInit();
		updateBusinessNetIncomeNonPrimInit();
		updateBusinessNetIncomePrimInit();
		updateNetPrimaryProductionAmountInit();
		updateNetNonPrimaryProductionAmountInit();
		updateNetRentInit();
		updateTotalAustralianIncomeInit();
		updateNetAustralianIncomeExCGInit();
		updateTotalNetIncomeInit();

		// A non-null, non-empty value dates the agent declaration with today's date; clearing the
		// box to null or empty leaves the date as it was.
		agentDeclaration_StatementAccepted_Indicator.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null && !newValue.isEmpty()) {
					agentDeclaration_Signature_Date.setLocalDate(LocalDate.now());
				}
			}
		});

		// The same rule for the taxpayer declaration, so when setProfileDetails sets the indicator
		// to null no date is stamped.
		Declaration_StatementAccepted_Indicator.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null && !newValue.isEmpty()) {
					Declaration_Signature_Date.setLocalDate(LocalDate.now());
				}
			}
		});
	}

	/**
	 * Returns the field unchanged, which is null until setModel runs. buildZalrotroXBRL goes
	 * through this method, so an override here changes which element is saved.
	 */
	protected ZalrotroElement getModel() {
		return trt0007;
	}

	@Override
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
		// The screen is written into a scratch document first and then overwrite-loaded into the
		// model. The model is appended to the result only after that, so the output reflects the
		// current screen. Values the model holds that have no screen field are dropped, so
		// updateTRT0007FieldSum writes into the form's total boxes, and the totals it wrote
		// straight into the model are set again here. A model must already be set, or getModel
		// returns null.
		Document doc = dBuilder.newDocument();
		super.buildZalrotroXBRL(doc, null);
		ZalrotroElement model = getModel();
		model.loadDocumentElementOverwriteFull(doc, doc.getDocumentElement());
		// The entries are applied only after the overwrite load, because that load replaces the
		// model's content with the scratch document. A null value stored in the map is passed on
		// as null, so a cleared total stays cleared.
		for (Map.Entry<String, String> e : directFieldSums.entrySet())
			trt0007.setChildValue(e.getKey(), e.getValue());
		model.appendToElement(resultDoc, resultElement);
	}
	
	/**
	 * setModel calls this when it is passed null; any exception it throws propagates out of
	 * setModel.
	 */
	protected TRT0007 createModel() throws Exception {
		return new TRT0007();
	}
	
	/**
	 * Replaces the model and rebuilds the screen: stored direct totals are cleared, the form is
	 * cleared and loaded from the model's XML, all dynamic rows are removed and rebuilt from the
	 * model's repeating elements, and then intermediary visibility and pane expansion are set. The
	 * parameter hides the field, so the null checks below test the argument. With null, the field
	 * gets a new model from createModel while no model values are loaded onto the screen.
	 */
	public void setModel(TRT0007 trt0007) throws Exception {
		this.trt0007 = trt0007;
		// Cleared before anything is loaded, so totals stored for the previous model are not
		// written into this one at the next save.
		directFieldSums.clear();
		if (trt0007 == null) {
			this.trt0007= createModel();
		}
		clearZalrotroXBRL();
		if (trt0007 != null) {
			// The model is turned into a DOM document and loaded through the same XML path the
			// screen uses. A null document loads nothing.
			Document doc = trt0007.buildDocument();
			if (doc != null) {
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
		
		// removeAll below does not fire the rows' delete handlers, so the one-row counters are
		// reset here by hand. Without this, addINBWithholding and addSISWithholding would refuse
		// to add the rebuilt rows.
		inbwithholdingcount = 0;
		siswithholdingcount = 0;
		// Matches are collected first and removed in one call, because removing from getChildren
		// while iterating over it would break the loop.
		ArrayList<Node> remove = new ArrayList<>();
		for (Node n : mainsectionflowpane.getChildren()) {
			if (n instanceof TaxReturnTRT0007OtherIncomeVBox) {
				remove.add(n);
			}
			if (n instanceof TaxReturnTRT0007INBWithholdingPaymentDetailsVBox) {
				remove.add(n);
			}
			if (n instanceof TaxReturnTRT0007SISWithholdingPaymentDetailsVBox) {
				remove.add(n);
			}
			if (n instanceof TaxReturnTRT0007OtherDeductionVBox) {
				remove.add(n);
			}
		}
		mainsectionflowpane.getChildren().removeAll(remove);
		// Both totals are recomputed once the rows are gone, so they no longer include the removed
		// rows' gross amounts.
		updateTotalAustralianIncome();
		updateNetAustralianIncomeExCG();
		// All children of these two boxes are dropped, rows and their delete buttons alike.
		exemptionorrollovervbox.getChildren().clear();
		statementofdistributionvbox.getChildren().clear();

		if (trt0007 != null) {
			// Each repeating element is copied into its own scratch document, so the new row's
			// controller loads it as the document element. Rows are added in the order the model
			// lists them.
			List<ZalrotroElement> ges = trt0007.getChildElementSet("OtherAustralianIncome");
			for (ZalrotroElement ge : ges) {
				TaxReturnTRT0007OtherIncomeVBox sw = addOtherIncome();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			// addINBWithholding, like addSISWithholding further down, returns null once its single
			// row exists, so each of these sections holds at most one row.
			ges = trt0007.getChildElementSet("IndividualNonBusinessWithholdingPaymentDetails");
			for (ZalrotroElement ge : ges) {
				TaxReturnTRT0007INBWithholdingPaymentDetailsVBox sw = addINBWithholding();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			ges = trt0007.getChildElementSet("SuperannuationIncomeStreamWithholdingPaymentDetails");
			for (ZalrotroElement ge : ges) {
				TaxReturnTRT0007SISWithholdingPaymentDetailsVBox sw = addSISWithholding();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			ges = trt0007.getChildElementSet("OtherDeductions");
			for (ZalrotroElement ge : ges) {
				TaxReturnTRT0007OtherDeductionVBox sw = addOtherDeduction();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			// Each exemption or rollover code element becomes a combo row in
			// exemptionorrollovervbox.
			ges = trt0007.getChildElementSet("CapitalGainsTax.ExemptionOrRolloverApplied.Code");
			for (ZalrotroElement ge : ges) {
				ZalrotroLabelCGTCodeComboAbstract sw = addExemptionOrRollover();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
			// Statements of distribution are appended at the end of statementofdistributionvbox,
			// each with its own delete button.
			ges = trt0007.getChildElementSet("StatementOfDistributionToBeneficiary");
			for (ZalrotroElement ge : ges) {
				TaxReturnTRT0007StatementOfDistributionVBox sw = addStatementOfDistribution();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
		// Visibility follows the agent ABN label as loaded or as last set by setProfileDetails:
		// null or empty hides the section and takes it out of layout.
		String taabn = Identifiers_AustralianBusinessNumber_Identifier_INT.getZalrotroElementValue();
		if (taabn == null || taabn.isEmpty()) {
			intermediarysection.setVisible(false);
			intermediarysection.setManaged(false);
		} else {
			intermediarysection.setVisible(true);
			intermediarysection.setManaged(true);
		}
		
		// The panes are collapsed first, so expandTitlePanes starts from the same state for every
		// model.
		capall.expandedProperty().setValue(false);
		capalltwo.expandedProperty().setValue(false);
		nra.expandedProperty().setValue(false);
		orto.expandedProperty().setValue(false);
		onrto.expandedProperty().setValue(false);
		medi.expandedProperty().setValue(false);

		expandTitlePanes();
	}
	
	/**
	 * Treats a blank field as 0.0, whereas the add and subtract helpers keep a blank as null.
	 */
	protected Double getDouble(ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) {
			return 0.0d;
		}
		return result;
	}
	
	/**
	 * Null means blank throughout the totals. A blank field leaves the running total as it is, and
	 * a null total takes the field's value. So null plus a blank field stays null and the total
	 * box is cleared, null plus 250 gives 250, and 100 plus 250 gives 350.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) {
			return d;
		}
		if (d == null) {
			return result;
		}
		return d + result;
	}
	
	/**
	 * Subtracting from a blank total gives the negative: null minus 30 gives -30, 100 minus null
	 * gives 100, and null minus null stays null. The local result is just d2, so both null tests
	 * check the same value.
	 */
	protected Double subtractDouble(Double d, Double d2) {
		Double result = d2;
		if (result == null) {
			return d;
		}
		if (d == null) {
			return -d2;
		}
		return d - d2;
	}
	
	/**
	 * Only when both fields are blank is the result null: blank and 40 gives 40, 60 and 40 gives
	 * 100. The field-pair form of updateTRT0007FieldSum relies on this to clear a combined element
	 * when both halves are empty.
	 */
	protected Double addDouble(ZalrotroLabelText glt1, ZalrotroLabelText glt2) {
		Double glt1d = glt1.getDouble();
		if (glt1d == null) {
			return glt2.getDouble();
		}
		Double glt2d = glt2.getDouble();
		if (glt2d == null) {
			return glt1d;
		}
		return glt1d + glt2d;
	}
	
	/**
	 * A blank deduction leaves the total alone, while a deduction taken from a blank total gives
	 * its negative. For example, a blank rent with interest 5000 gives -5000.
	 */
	protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if (result == null) {
			return d;
		}
		if (d == null) {
			return -result;
		}
		return d - result;
	}
	
	/**
	 * The same null rules applied to two plain values: a null on either side gives back the other
	 * value.
	 */
	protected Double addDouble(Double d, Double dd) {
		if (dd == null) {
			return d;
		}
		if (d == null) {
			return dd;
		}
		return d + dd;
	}
	
	/**
	 * Fills the identity labels and both address blocks from the master file. A null file, or a
	 * null business or postal address, blanks the matching labels so nothing from a previously
	 * shown business remains. The two addresses are handled independently, so one can be filled
	 * while the other is blank.
	 */
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		if (businessMasterFile == null) {
			
			Identifiers_AustralianBusinessNumber_Identifier.setText(null);
			Identifiers_TaxFileNumber_Identifier.setText(null);
			OrganisationNameDetails_OrganisationalName_Text.setText(null);

			AddressDetails_Line1_Text_BUS.setText(null);
			AddressDetails_Line2_Text_BUS.setText(null);
			AddressDetails_LocalityName_Text_BUS.setText(null);
			AddressDetails_StateOrTerritory_Code_BUS.setText(null);
			AddressDetails_Postcode_Text_BUS.setText(null);
			// The country fields are country labels and are set through their element value, not
			// setText.
			AddressDetails_Country_Code_BUS.setZalrotroElementValue(null);

			AddressDetails_Line1_Text.setText(null);
			AddressDetails_Line2_Text.setText(null);
			AddressDetails_LocalityName_Text.setText(null);
			AddressDetails_StateOrTerritory_Code.setText(null);
			AddressDetails_Postcode_Text.setText(null);
			AddressDetails_Country_Code.setZalrotroElementValue(null);

		} else {
			Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
			Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
			OrganisationNameDetails_OrganisationalName_Text.setText(businessMasterFile.getBusinessLegalName());

			TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
			if (addr != null) {
				AddressDetails_Line1_Text_BUS.setText(addr.getLine1T());
				AddressDetails_Line2_Text_BUS.setText(addr.getLine2T());
				AddressDetails_LocalityName_Text_BUS.setText(addr.getLocalityNameT());
				AddressDetails_StateOrTerritory_Code_BUS.setText(addr.getStateOrTerritoryC());
				AddressDetails_Postcode_Text_BUS.setText(addr.getPostcodeT());
				AddressDetails_Country_Code_BUS.setZalrotroElementValue(addr.getCountryC());
			} else {
				AddressDetails_Line1_Text_BUS.setText(null);
				AddressDetails_Line2_Text_BUS.setText(null);
				AddressDetails_LocalityName_Text_BUS.setText(null);
				AddressDetails_StateOrTerritory_Code_BUS.setText(null);
				AddressDetails_Postcode_Text_BUS.setText(null);
				AddressDetails_Country_Code_BUS.setZalrotroElementValue(null);
			}
			
			addr = businessMasterFile.getBusinessPostalAddress();
			if (addr != null) {
				AddressDetails_Line1_Text.setText(addr.getLine1T());
				AddressDetails_Line2_Text.setText(addr.getLine2T());
				AddressDetails_LocalityName_Text.setText(addr.getLocalityNameT());
				AddressDetails_StateOrTerritory_Code.setText(addr.getStateOrTerritoryC());
				AddressDetails_Postcode_Text.setText(addr.getPostcodeT());
				AddressDetails_Country_Code.setZalrotroElementValue(addr.getCountryC());
			} else {
				AddressDetails_Line1_Text.setText(null);
				AddressDetails_Line2_Text.setText(null);
				AddressDetails_LocalityName_Text.setText(null);
				AddressDetails_StateOrTerritory_Code.setText(null);
				AddressDetails_Postcode_Text.setText(null);
				AddressDetails_Country_Code.setZalrotroElementValue(null);
			}
		}
	}

	/**
	 * The agent ABN selects one of two declaration modes. If it is null or empty, the agent fields
	 * are blanked, the intermediary section is hidden, and the taxpayer declaration fields are
	 * enabled under the direct declaration wording. Otherwise the agent's ABN, number and contact
	 * fill the intermediary section, and the taxpayer declaration fields are disabled and blanked
	 * under the wording for a return given to the Commissioner through the agent.
	 */
	public void setProfileDetails(Profile profileXBRL) {
		AgentDetails agentDetails = null;
		if (profileXBRL != null) {
			agentDetails = profileXBRL.getAgentDetails();
		}
		String agentABN = null;
		if (agentDetails != null) {
			agentABN = agentDetails.getAgentABN();
		}
		if (agentABN == null || agentABN.isEmpty()) {
			Identifiers_AustralianBusinessNumber_Identifier_INT.setText(null);
			Identifiers_TaxAgentNumber_Identifier.setText(null);
			agentIntPersonUnstructuredName_FullName_Text.setText(null);
			agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(null);
			agentElectronicContact_Telephone_Area_Code.setText(null);
			agentElectronicContact_Telephone_Minimal_Number.setText(null);
			agentDeclaration_SignatoryIdentifier_Text.setText(null);
			agentDeclaration_Signature_Date.setZalrotroElementValue(null);
			agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
			intermediarysection.setVisible(false);
			intermediarysection.setManaged(false);
			
			// Only the indicator is cleared in this branch; the signature date and signatory keep
			// their values and become editable again.
			Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
			Declaration_StatementAccepted_Indicator.getZalrotroController().enableZalrotroXBRL();
			Declaration_Signature_Date.getZalrotroController().enableZalrotroXBRL();
			Declaration_SignatoryIdentifier_Text.getZalrotroController().enableZalrotroXBRL();
			String declarationText = "I declare that the information transmitted in this Trust tax return is true and correct and that I am authorised to make this declaration.";
			Declaration_Statement_Text.setZalrotroElementValue(declarationText);

		} else {
			// Set to null, which the initialize listener ignores, so the agent signature date is
			// not restamped here.
			agentDeclaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
			Identifiers_AustralianBusinessNumber_Identifier_INT.setText(agentABN);
			// agentDetails cannot be null here, because agentABN was read from it.
			Identifiers_TaxAgentNumber_Identifier.setText(agentDetails.getAgentNumber());
			ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
			// Without an electronic contact, the contact name and telephone fields are blanked so
			// no values from an earlier agent remain.
			if (ec != null) {
				agentIntPersonUnstructuredName_FullName_Text.setText(ec.getPersonUnstructuredNameFullNameT());
				agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(ec.getElectronicContactTelephoneServiceLineCode());
				agentElectronicContact_Telephone_Area_Code.setText(ec.getTelephoneAreaC());
				agentElectronicContact_Telephone_Minimal_Number.setText(ec.getTelephoneMinimalN());
			} else {
				agentIntPersonUnstructuredName_FullName_Text.setText(null);
				agentElectronicContact_Telephone_ServiceLine_Code.setZalrotroElementValue(null);
				agentElectronicContact_Telephone_Area_Code.setText(null);
				agentElectronicContact_Telephone_Minimal_Number.setText(null);
			}
			intermediarysection.setVisible(true);
			intermediarysection.setManaged(true);

			Declaration_StatementAccepted_Indicator.getZalrotroController().disableZalrotroXBRL();
			Declaration_Signature_Date.getZalrotroController().disableZalrotroXBRL();
			Declaration_SignatoryIdentifier_Text.getZalrotroController().disableZalrotroXBRL();
			Declaration_StatementAccepted_Indicator.setZalrotroElementValue(null);
			Declaration_Signature_Date.setZalrotroElementValue(null);
			Declaration_SignatoryIdentifier_Text.setZalrotroElementValue(null);
			String declarationText = "I declare that:\n"
					+ "* All of the information I have provided to the agent for the preparation of this Trust tax return and attached schedules is true and correct\n"
					+ "* I authorise the agent to give this document to the Commissioner of Taxation.";
			Declaration_Statement_Text.setZalrotroElementValue(declarationText);
		}
	}

	/**
	 * Null passes through as null; any other value becomes two-decimal text, such as 1234.5 giving
	 * "1234.50". The total methods, by contrast, truncate to whole numbers with intValue.
	 */
	protected String formatTwoDp(Double amount) {
		if (amount == null) {
			return null;
		}
		return format2dp.format(amount);
	}

	@FXML
	protected TaxReturnTRT0007StatementOfDistributionVBox addStatementOfDistribution() {
		try {
			TaxReturnTRT0007StatementOfDistributionVBox  sw = new TaxReturnTRT0007StatementOfDistributionVBox();
			statementofdistributionvbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete statement of distribution");
			statementofdistributionvbox.getChildren().add(b);
			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					statementofdistributionvbox.getChildren().remove(sw);
					statementofdistributionvbox.getChildren().remove(b);
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	@FXML
	protected ZalrotroLabelCGTCodeComboAbstract addExemptionOrRollover() {
		try {
			// The combo's controller is initialized before the combo and its delete button are
			// appended as a pair.
			ZalrotroLabelCGTCodeComboAbstract  sw = new ZalrotroLabelCGTCodeCombo();
			sw.getZalrotroController().initialize();
			exemptionorrollovervbox.getChildren().add(sw);
			Button b = new Button();
			b.setText("Delete exemption or rollover");
			exemptionorrollovervbox.getChildren().add(b);
			b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					exemptionorrollovervbox.getChildren().remove(sw);
					exemptionorrollovervbox.getChildren().remove(b);
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	@FXML
	protected TaxReturnTRT0007OtherDeductionVBox addOtherDeduction() {
		try {
			TaxReturnTRT0007OtherDeductionVBox  sw = new TaxReturnTRT0007OtherDeductionVBox();
			sw.getZalrotroController().initialize();

			ObservableList<Node> children = mainsectionflowpane.getChildren();
			int index = children.indexOf(otherdeductionsvbox);
			mainsectionflowpane.getChildren().add(index, sw);

			// The row is removed before the recomputation, so the new total no longer includes its
			// gross.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					mainsectionflowpane.getChildren().remove(sw);
					updateNetAustralianIncomeExCG();
				}
			});
			sw.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					updateNetAustralianIncomeExCG();
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	@FXML
	protected TaxReturnTRT0007OtherIncomeVBox addOtherIncome() {
		try {
			TaxReturnTRT0007OtherIncomeVBox  sw = new TaxReturnTRT0007OtherIncomeVBox();
			sw.getZalrotroController().initialize();

			ObservableList<Node> children = mainsectionflowpane.getChildren();
			int index = children.indexOf(otherincomevbox);
			mainsectionflowpane.getChildren().add(index, sw);

			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					mainsectionflowpane.getChildren().remove(sw);
					updateTotalAustralianIncome();
				}
			});
			sw.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					updateTotalAustralianIncome();
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	/**
	 * Counts the INB withholding rows on screen. addINBWithholding allows at most one, the delete
	 * handler lowers the count, and setModel sets it to zero when it removes the rows.
	 */
	private int inbwithholdingcount = 0;
	
	@FXML
	private VBox inbwithholdingvbox;

	@FXML
	protected TaxReturnTRT0007INBWithholdingPaymentDetailsVBox addINBWithholding() {
		// A second call while a row exists adds nothing and returns null.
		if (inbwithholdingcount > 0) {
			return null;
		}
		try {
			TaxReturnTRT0007INBWithholdingPaymentDetailsVBox  sw = new TaxReturnTRT0007INBWithholdingPaymentDetailsVBox();
			sw.getZalrotroController().initialize();

			ObservableList<Node> children = mainsectionflowpane.getChildren();
			int index = children.indexOf(inbwithholdingvbox);
			mainsectionflowpane.getChildren().add(index, sw);
			// The count rises only after the insert succeeded, so an insert that throws leaves it
			// unchanged.
			inbwithholdingcount++;

			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					// remove returns false when the row is no longer a child, for example after
					// setModel removed it. The count is therefore lowered only for a real removal
					// and cannot drift below zero from repeated events.
					if (mainsectionflowpane.getChildren().remove(sw)) {
						inbwithholdingcount--;
					}
					updateTotalAustralianIncome();
				}
			});
			sw.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					updateTotalAustralianIncome();
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}

	/**
	 * Counts the SIS withholding rows on screen, following the same one-row rules as
	 * inbwithholdingcount.
	 */
	private int siswithholdingcount = 0;
	
	@FXML
	private VBox siswithholdingvbox;

 /**
  * The taxpayer declaration fields. setProfileDetails enables or disables the indicator, date and
  * signatory together and rewrites the statement text for each profile.
  */
 @FXML protected ZalrotroLabelDate agentDeclaration_Signature_Date; @FXML protected
	 ZalrotroLabelOnly Declaration_Statement_Text; @FXML protected
	 ZalrotroLabelCheckbox Declaration_StatementAccepted_Indicator; @FXML protected
	 ZalrotroLabelDate Declaration_Signature_Date; @FXML protected ZalrotroLabelText
	 Declaration_SignatoryIdentifier_Text;
	 
	 /**
	  * Rows in this box and in exemptionorrollovervbox are appended at the end together with their
	  * delete buttons, unlike main flow pane rows, which are inserted before an anchor.
	  */
	 @FXML
	protected VBox statementofdistributionvbox;
	

	@FXML
	protected VBox exemptionorrollovervbox;
	
	/**
	 * An insertion anchor: addOtherDeduction places each deduction row just before this box in
	 * mainsectionflowpane.
	 */
	@FXML
	protected VBox otherdeductionsvbox;
	
	/**
	 * Holds the income, withholding and deduction rows among its other children. The total methods
	 * find rows by scanning these children by class, so a row counts toward a total only while it
	 * is a child here.
	 */
	@FXML
	protected ZalrotroFlowPane mainsectionflowpane;

	/**
	 * The anchor before which addOtherIncome inserts each income row.
	 */
	@FXML
	private VBox otherincomevbox;

	/**
	 * These four NonPrim income fields are summed into TotalBusinessIncome_NonPrim by
	 * updateBusinessIncomeNonPrim.
	 */
	@FXML

	protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim; @FXML
	 protected
	 ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Income_Other_Amount_JAUS_NonPrim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessIncome_NonPrim;

	/**
	 * The Prim side has three income fields and no payment-to-foreign-resident field; they are
	 * summed into TotalBusinessIncome_Prim.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Income_Other_Amount_JAUS_Prim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessIncome_Prim;

	/**
	 * This field has no Prim or NonPrim suffix, yet only the NonPrim expense total includes it,
	 * and it belongs to none of the combined expense elements.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForeignResidentWithholding_Amount_JAUS;

	/**
	 * The twelve NonPrim expense fields summed into TotalBusinessExpenses_NonPrim. Eleven of them
	 * are also paired with their Prim counterparts in combined model elements.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_BadDebts_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Rent_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Interest_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Royalties_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Expense_Operating_CostOfSales_Amount_JAUS_NonPrim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessExpenses_NonPrim;

	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_BadDebts_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_LeaseTotal_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Rent_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_Interest_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Royalties_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DepreciationandAmortisation_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_MotorVehicle_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DeductibleOtherTotal_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Expense_Operating_CostOfSales_Amount_JAUS_Prim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalBusinessExpenses_Prim;

	/**
	 * Reconciliation adjustments and net business income for the NonPrim side. Both adjustments
	 * are added to total income less total expenses.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS_NonPrim;

	@FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS_Prim;

	/**
	 * Inputs and result of the net primary production amount: partnership plus trust share, less
	 * other deductions.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_PartnershipDistributionGross_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustShareNet_Amount_JAUS_Prim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DistributionDeductionsOther_Amount_JAUS_Prim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR NetPrimaryProductionAmount;

	/**
	 * Inputs and result of the net non-primary production amount, where the franked distribution
	 * and its deduction enter as a pair.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim; @FXML
	 protected
	 ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_TrustDistributionFranked_Amount_JAUS_NonPrim; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR NetNonPrimaryProductionAmount;

	/**
	 * Gross rent and the three rental deductions that updateNetRent subtracts from it.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Operating_RentalIncomeGross_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_Interest_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_CapitalWorksDeduction_Amount_JAUS; @FXML
	 protected
	 ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR NetRent;

	/**
	 * Added directly into TotalAustralianIncome together with the net business, production and
	 * rent figures.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_ForestryManagedInvestmentScheme_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_Interest_Gross_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsUnfranked_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_DividendsFranked_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount_ND; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount_ND; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPD; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPND; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Remuneration_BonusesAndAllowances_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Pension_Total_Amount_JAUS; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalAustralianIncome;

	/**
	 * Deductions subtracted from TotalAustralianIncome, along with each deduction row, to give
	 * Income_Net_Amount_JAUS.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_DistributionFranked_Amount_JAUS; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JAUS;

	/**
	 * Added with the foreign amounts to Income_Net_Amount_JAUS to make TotalNetIncome.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_CapitalGainsNet_Amount_RP;

	/**
	 * Foreign income and franking amounts are added, and tax losses deducted are subtracted, when
	 * TotalNetIncome is computed.
	 */
	@FXML
	protected ZalrotroLabelZeroDecimalPositiveAmountTR Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC; @FXML
	 protected ZalrotroLabelZeroDecimalAmountTR Income_Net_Amount_JFOREIGN; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN; @FXML
	 protected ZalrotroLabelZeroDecimalPositiveAmountTR IncomeTax_Deduction_TaxLossesDeducted_Amount_RP; @FXML
	protected ZalrotroLabelZeroDecimalAmountTR TotalNetIncome;

	/**
	 * Set only by setTaxReturnDetails.
	 */
	@FXML
	protected ZalrotroLabelLabel Report_TargetFinancial_Year;

	/**
	 * Same rules as addINBWithholding, but the row is placed before siswithholdingvbox and tracked
	 * by siswithholdingcount. A second call while a row exists returns null.
	 */
	@FXML
	protected TaxReturnTRT0007SISWithholdingPaymentDetailsVBox addSISWithholding() {
		if (siswithholdingcount > 0) {
			return null;
		}
		try {
			TaxReturnTRT0007SISWithholdingPaymentDetailsVBox  sw = new TaxReturnTRT0007SISWithholdingPaymentDetailsVBox();
			sw.getZalrotroController().initialize();

			ObservableList<Node> children = mainsectionflowpane.getChildren();
			int index = children.indexOf(siswithholdingvbox);
			mainsectionflowpane.getChildren().add(index, sw);
			siswithholdingcount++;

			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					if (mainsectionflowpane.getChildren().remove(sw)) {
						siswithholdingcount--;
					}
					updateTotalAustralianIncome();
				}
			});
			sw.setSingleChangeListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					updateTotalAustralianIncome();
				}
			});
			return sw;
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		return null;
	}


	/**
	 * A change in any of these four fields recomputes the NonPrim income total.
	 */
	public void updateBusinessIncomeNonPrimInit() {
		Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomeNonPrim());
		Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomeNonPrim());
		GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomeNonPrim());
		Income_Other_Amount_JAUS_NonPrim.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomeNonPrim());
	}

	/**
	 * Sums the four fields, skipping blanks; if all are blank, the total box is cleared. intValue
	 * truncates toward zero, so 1200.9 plus 300 writes "1500", and -10.7 alone writes "-10".
	 * Writing the total fires the listener from updateBusinessNetIncomeNonPrimInit, which carries
	 * the change on to net business income.
	 */
	public void updateBusinessIncomeNonPrim() {
		Double total = null;
		total = addDouble(total, Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_NonPrim);
		total = addDouble(total, Remuneration_PaymentToForeignResidentGross_Amount_JAUS_NonPrim);
		total = addDouble(total, GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_NonPrim);
		total = addDouble(total, Income_Other_Amount_JAUS_NonPrim);
		if (total == null) {
			TotalBusinessIncome_NonPrim.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncome_NonPrim.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * A change in any of these three fields recomputes the Prim income total.
	 */
	public void updateBusinessIncomePrimInit() {
		Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomePrim());
		GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomePrim());
		Income_Other_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessIncomePrim());
	}

	/**
	 * The same summing and truncation as the NonPrim side, over three fields. For example, 400 and
	 * 250.5 with the third field blank write "650".
	 */
	public void updateBusinessIncomePrim() {
		Double total = null;
		total = addDouble(total, Remuneration_ABNNotQuotedPaymentGross_Amount_JAUS_Prim);
		total = addDouble(total, GovernmentFunding_GovernmentIndustryPaymentsAssessable_Amount_JAUS_Prim);
		total = addDouble(total, Income_Other_Amount_JAUS_Prim);
		if (total == null) {
			TotalBusinessIncome_Prim.setZalrotroElementValue(null);
		} else {
			TotalBusinessIncome_Prim.setZalrotroElementValue("" + total.intValue());
		}
	}
	
	/**
	 * Writes a combined Prim plus NonPrim amount into the form's box named fieldname, which saving
	 * writes into the model; a form without that box gets it in trt0007, which must be set then.
	 * Prim 100 with a blank NonPrim gives "100", and two blanks clear the element.
	 */
	protected void updateTRT0007FieldSum(String fieldname, Double d, ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(d, glt2);
		if (total == null) {
			setTRT0007FieldSum(fieldname,  null);
		} else {
			setTRT0007FieldSum(fieldname,  "" + total.intValue());
		}
	}
	
	/**
	 * Looks up a form box by element name in this form's namespace. With a box, the value goes to
	 * the screen and reaches the model when the screen is saved. Without one, it is written into
	 * trt0007 at once and also kept in directFieldSums, because the overwrite load in
	 * buildZalrotroXBRL would otherwise drop it. A null value is stored as well, so a cleared
	 * total is put back as null.
	 */
	private void setTRT0007FieldSum(String fieldname, String value) throws Exception {
		ZalrotroController box = getZalrotroControllerByNameNS(getZalrotroElementNamespace(), fieldname);
		if (box != null)
			box.setZalrotroElementValue(value);
		else {
			trt0007.setChildValue(fieldname, value);
			directFieldSums.put(fieldname, value);
		}
	}
	
	/**
	 * Both halves blank clears the element, and one blank half gives the other half's value. Prim
	 * 700 with a blank NonPrim writes "700"; 700.6 and 0.6 add to 701.2 and write "701".
	 */
	protected void updateTRT0007FieldSum(String fieldname, ZalrotroLabelText glt1, ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(glt1, glt2);
		if (total == null) {
			setTRT0007FieldSum(fieldname,  null);
		} else {
			setTRT0007FieldSum(fieldname,  "" + total.intValue());
		}
	}

	/**
	 * The foreign resident withholding field is wired here, so it triggers only the NonPrim
	 * expense update.
	 */
	public void updateBusinessExpensesNonPrimInit() {
		Expense_ForeignResidentWithholding_Amount_JAUS
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());

		Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_BadDebts_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_Rent_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_Interest_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Royalties_Amount_JAUS_NonPrim.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
		Expense_Operating_CostOfSales_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesNonPrim());
	}

	/**
	 * Sums the thirteen fields, skipping blanks. Writing TotalBusinessExpenses_NonPrim then fires
	 * its listener, which recomputes NonPrim net income. For example, wages 5000, rent 1200 and
	 * foreign resident withholding 300 write "6500".
	 */
	public void updateBusinessExpensesNonPrim() {
		Double total = null;
		total = addDouble(total, Expense_ForeignResidentWithholding_Amount_JAUS);

		total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
		total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Royalties_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
		if (total == null) {
			TotalBusinessExpenses_NonPrim.setZalrotroElementValue(null);
		} else {
			TotalBusinessExpenses_NonPrim.setZalrotroElementValue("" + total.intValue());
		}

		// The same combined writes also appear in updateBusinessExpensesPrim, so a change on
		// either side refreshes the total boxes. Any new expense pair must be added to both
		// lists.
		try {
			// All these writes share one try block, so the first exception stops the remaining
			// pairs for this call and is reported through errorDisplay.
			updateTRT0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.DepreciationandAmortisation.Amount.JAUS", Expense_DepreciationandAmortisation_Amount_JAUS_Prim, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * Each Prim expense field recomputes the Prim total and, through updateBusinessExpensesPrim,
	 * all the combined expense elements.
	 */
	public void updateBusinessExpensesPrimInit() {
		Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_BadDebts_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_LeaseTotal_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_Rent_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_Interest_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Royalties_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_DepreciationandAmortisation_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_MotorVehicle_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_DeductibleOtherTotal_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
		Expense_Operating_CostOfSales_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessExpensesPrim());
	}

	/**
	 * Wages 5000 and cost of sales 800, with the other Prim fields blank, write "5800"; with every
	 * field blank, TotalBusinessExpenses_Prim is cleared.
	 */
	public void updateBusinessExpensesPrim() {
		Double total = null;
		total = addDouble(total, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim);
		total = addDouble(total, SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_BadDebts_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_LeaseTotal_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_Rent_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_Interest_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Royalties_Amount_JAUS_Prim);
		total = addDouble(total, Expense_DepreciationandAmortisation_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_MotorVehicle_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim);
		total = addDouble(total, Expense_DeductibleOtherTotal_Amount_JAUS_Prim);
		total = addDouble(total, Expense_Operating_CostOfSales_Amount_JAUS_Prim);
		if (total == null) {
			TotalBusinessExpenses_Prim.setZalrotroElementValue(null);
		} else {
			TotalBusinessExpenses_Prim.setZalrotroElementValue("" + total.intValue());
		}

		// Repeated from the NonPrim side, so an edit to a Prim expense alone also refreshes the
		// combined elements.
		try {
			updateTRT0007FieldSum("Remuneration.WagesAndSalaries.PaymentsContractorAndConsultant.Amount.JAUS", Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_Prim, Remuneration_WagesAndSalaries_PaymentsContractorAndConsultant_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("SuperannuationContribution.EmployerContributions.Amount.JAUS", SuperannuationContribution_EmployerContributions_Amount_JAUS_Prim, SuperannuationContribution_EmployerContributions_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.CostOfSales.Amount.JAUS", Expense_Operating_CostOfSales_Amount_JAUS_Prim, Expense_Operating_CostOfSales_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.BadDebts.Amount.JAUS", Expense_Operating_BadDebts_Amount_JAUS_Prim, Expense_Operating_BadDebts_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.LeaseTotal.Amount.JAUS", Expense_Operating_LeaseTotal_Amount_JAUS_Prim, Expense_Operating_LeaseTotal_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.Rent.Amount.JAUS", Expense_Operating_Rent_Amount_JAUS_Prim, Expense_Operating_Rent_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.Interest.Amount.JAUS", Expense_Operating_Interest_Amount_JAUS_Prim, Expense_Operating_Interest_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Royalties.Amount.JAUS", Expense_Royalties_Amount_JAUS_Prim, Expense_Royalties_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.DepreciationandAmortisation.Amount.JAUS", Expense_DepreciationandAmortisation_Amount_JAUS_Prim, Expense_DepreciationandAmortisation_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.MotorVehicle.Amount.JAUS", Expense_Operating_MotorVehicle_Amount_JAUS_Prim, Expense_Operating_MotorVehicle_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.Operating.RepairsAndMaintenance.Amount.JAUS", Expense_Operating_RepairsAndMaintenance_Amount_JAUS_Prim, Expense_Operating_RepairsAndMaintenance_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.DeductibleOtherTotal.Amount.JAUS", Expense_DeductibleOtherTotal_Amount_JAUS_Prim, Expense_DeductibleOtherTotal_Amount_JAUS_NonPrim);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * The two total boxes are watched as well, so an edit to any NonPrim business income or
	 * expense field reaches net income through the total's change.
	 */
	public void updateBusinessNetIncomeNonPrimInit() {
		Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomeNonPrim());
		Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomeNonPrim());
		TotalBusinessExpenses_NonPrim.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomeNonPrim());
		TotalBusinessIncome_NonPrim.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomeNonPrim());
	}

	/**
	 * Adds the income adjustment, the expense adjustment as entered, and total income, then
	 * subtracts total expenses. Income 1000, expenses 400 and adjustments 50 and -20 give 50 - 20
	 * + 1000 - 400 = 630. If all four are blank, the box is cleared.
	 */
	public void updateBusinessNetIncomeNonPrim() {
		Double total = null;
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
		total = addDouble(total, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
		total = addDouble(total, TotalBusinessIncome_NonPrim);
		total = subtractDouble(total, TotalBusinessExpenses_NonPrim);
		if (total == null) {
			Income_Net_Amount_JAUS_NonPrim.setZalrotroElementValue(null);
		} else {
			Income_Net_Amount_JAUS_NonPrim.setZalrotroElementValue("" + total.intValue());
		}
		// The two reconciliation pairs are recombined here and in updateBusinessNetIncomePrim, so
		// an adjustment edit on either side refreshes both combined elements.
		try {
			updateTRT0007FieldSum("Income.ReconciliationAdjustmentTotal.Amount.JAUS", Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.ReconciliationAdjustmentTotal.Amount.JAUS", Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	/**
	 * As on the NonPrim side, the Prim totals written by the income and expense updates also
	 * trigger the net figure.
	 */
	public void updateBusinessNetIncomePrimInit() {
		Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomePrim());
		Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomePrim());
		TotalBusinessExpenses_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomePrim());
		TotalBusinessIncome_Prim.setSingleChangeListener((s1, s2, s3) -> updateBusinessNetIncomePrim());
	}

	/**
	 * The same arithmetic as updateBusinessNetIncomeNonPrim, on the Prim fields: with total income
	 * 2000, total expenses 2500 and blank adjustments, it writes "-500".
	 */
	public void updateBusinessNetIncomePrim() {
		Double total = null;
		total = addDouble(total, Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim);
		total = addDouble(total, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim);
		total = addDouble(total, TotalBusinessIncome_Prim);
		total = subtractDouble(total, TotalBusinessExpenses_Prim);
		if (total == null) {
			Income_Net_Amount_JAUS_Prim.setZalrotroElementValue(null);
		} else {
			Income_Net_Amount_JAUS_Prim.setZalrotroElementValue("" + total.intValue());
		}
		try {
			updateTRT0007FieldSum("Income.ReconciliationAdjustmentTotal.Amount.JAUS", Income_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Income_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
			updateTRT0007FieldSum("Expense.ReconciliationAdjustmentTotal.Amount.JAUS", Expense_ReconciliationAdjustmentTotal_Amount_JAUS_Prim, Expense_ReconciliationAdjustmentTotal_Amount_JAUS_NonPrim);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}

	// Net Primary

	public void updateNetPrimaryProductionAmountInit() {
		// A change in any of the three inputs recomputes NetPrimaryProductionAmount.
		Income_PartnershipDistributionGross_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateNetPrimaryProductionAmount());
		Income_TrustShareNet_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateNetPrimaryProductionAmount());
		Expense_DistributionDeductionsOther_Amount_JAUS_Prim.setSingleChangeListener((s1, s2, s3) -> updateNetPrimaryProductionAmount());
	}

	/**
	 * Partnership 3000 plus trust share 2000 less deductions 500 writes "4500". Blank deductions
	 * leave 5000, and a blank partnership and trust share with deductions 500 write "-500".
	 */
	public void updateNetPrimaryProductionAmount() {
		Double total = null;
		total = addDouble(total, Income_PartnershipDistributionGross_Amount_JAUS_Prim);
		total = addDouble(total, Income_TrustShareNet_Amount_JAUS_Prim);
		total = subtractDouble(total, Expense_DistributionDeductionsOther_Amount_JAUS_Prim);
		if (total == null) {
			NetPrimaryProductionAmount.setZalrotroElementValue(null);
		} else {
			NetPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
		}
	}

	// Net non-primary

	public void updateNetNonPrimaryProductionAmountInit() {
		// A change in any of the five inputs recomputes NetNonPrimaryProductionAmount.
		Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateNetNonPrimaryProductionAmount());
		Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateNetNonPrimaryProductionAmount());
		Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim
				.setSingleChangeListener((s1, s2, s3) -> updateNetNonPrimaryProductionAmount());
		Income_TrustDistributionFranked_Amount_JAUS_NonPrim
		.setSingleChangeListener((s1, s2, s3) -> updateNetNonPrimaryProductionAmount());
		IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim
		.setSingleChangeListener((s1, s2, s3) -> updateNetNonPrimaryProductionAmount());
	}

	/**
	 * Partnership plus trust share, less other deductions, plus franked distributions, less
	 * franked deductions. For example, 1000 + 2000 - 300 + 500 - 100 writes "3100".
	 */
	public void updateNetNonPrimaryProductionAmount() {
		Double total = null;
		total = addDouble(total, Income_PartnershipDistributionLessForeignIncome_Amount_JAUS_NonPrim);
		total = addDouble(total,
				Income_TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFranked_Amount_JAUS_NonPrim);
		total = subtractDouble(total, Expense_DistributionDeductionsOther_Amount_JAUS_NonPrim);
		total = addDouble(total, Income_TrustDistributionFranked_Amount_JAUS_NonPrim);
		total = subtractDouble(total, IncomeTax_Deduction_TrustDistributionFranked_Amount_JAUS_NonPrim);
		if (total == null) {
			NetNonPrimaryProductionAmount.setZalrotroElementValue(null);
		} else {
			NetNonPrimaryProductionAmount.setZalrotroElementValue("" + total.intValue());
		}
	}

	// Net Rent

	public void updateNetRentInit() {
		// A change in gross rent or any of the three deductions recomputes NetRent.
		Income_Operating_RentalIncomeGross_Amount_JAUS
				.setSingleChangeListener((s1, s2, s3) -> updateNetRent());
		Expense_Interest_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateNetRent());
		Expense_CapitalWorksDeduction_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateNetRent());
		IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateNetRent());
	}

	/**
	 * Gross rent 20000 less interest 5000, capital works 2000 and other deductions 3000 writes
	 * "10000". A blank gross rent with interest 5000 writes "-5000".
	 */
	public void updateNetRent() {
		Double total = null;
		total = addDouble(total, Income_Operating_RentalIncomeGross_Amount_JAUS);
		total = subtractDouble(total, Expense_Interest_Amount_JAUS);
		total = subtractDouble(total, Expense_CapitalWorksDeduction_Amount_JAUS);
		total = subtractDouble(total, IncomeTax_Deduction_RentalIncomeDeductionsOtherThanInterestAndCapitalWorks_Amount_JAUS);
		if (total == null) {
			NetRent.setZalrotroElementValue(null);
		} else {
			NetRent.setZalrotroElementValue("" + total.intValue());
		}
	}

	// Total Australian Income

	public void updateTotalAustralianIncomeInit() {
		// Covers the fixed income fields and the five computed boxes above them. Income and
		// withholding rows attach their own listeners when they are added.
		Income_Net_Amount_JAUS_Prim
				.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Income_Net_Amount_JAUS_NonPrim.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		NetNonPrimaryProductionAmount.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		NetPrimaryProductionAmount.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		NetRent.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Income_ForestryManagedInvestmentScheme_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Income_Interest_Gross_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Income_DividendsUnfranked_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Income_DividendsFranked_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		IncomeTax_FrankingCredits_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount_ND.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount_ND.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPD.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPND.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Remuneration_BonusesAndAllowances_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
		Pension_Total_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalAustralianIncome());
 	}

	/**
	 * Adds both net business incomes, both net production amounts, net rent and the listed income
	 * fields, then the gross of each Other income, INB and SIS row found in mainsectionflowpane.
	 * With no value anywhere the box is cleared. The write fires the listener that recomputes net
	 * Australian income.
	 */
	public void updateTotalAustralianIncome() {
		Double total = null;
		total = addDouble(total, Income_Net_Amount_JAUS_Prim);
		total = addDouble(total, Income_Net_Amount_JAUS_NonPrim);
		total = addDouble(total, NetNonPrimaryProductionAmount);
		total = addDouble(total, NetPrimaryProductionAmount);
		total = addDouble(total, NetRent);
		total = addDouble(total, Income_ForestryManagedInvestmentScheme_Amount_JAUS);
		total = addDouble(total, Income_Interest_Gross_Amount_JAUS);
		total = addDouble(total, Income_DividendsUnfranked_Amount_JAUS);
		total = addDouble(total, Income_DividendsFranked_Amount_JAUS);
		total = addDouble(total, IncomeTax_FrankingCredits_Amount_JAUS);
		total = addDouble(total, SuperannuationBenefit_DeathBenefitLumpSumPaymentTaxedElement_Amount_ND);
		total = addDouble(total, SuperannuationBenefit_DeathBenefitLumpSumPaymentUntaxedElement_Amount_ND);
		total = addDouble(total, SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPD);
		total = addDouble(total, SuperannuationBenefit_DeathBenefitEmploymentTerminationPaymentTaxableComponent_Amount_ETPND);
		total = addDouble(total, Remuneration_BonusesAndAllowances_Amount_JAUS);
		total = addDouble(total, Pension_Total_Amount_JAUS);
		
		// Rows are found by class at the time of the call, so a row counts only while it is a
		// child of the flow pane.
		for (Node n : mainsectionflowpane.getChildren()) {
			if (n instanceof TaxReturnTRT0007OtherIncomeVBox) {
				total = addDouble(total, ((TaxReturnTRT0007OtherIncomeVBox)n).getGross());
			}
			if (n instanceof TaxReturnTRT0007INBWithholdingPaymentDetailsVBox) {
				total = addDouble(total, ((TaxReturnTRT0007INBWithholdingPaymentDetailsVBox)n).getGross());
			}
			if (n instanceof TaxReturnTRT0007SISWithholdingPaymentDetailsVBox) {
				total = addDouble(total, ((TaxReturnTRT0007SISWithholdingPaymentDetailsVBox)n).getGross());
			}
		}

		if (total == null) {
			TotalAustralianIncome.setZalrotroElementValue(null);
		} else {
			TotalAustralianIncome.setZalrotroElementValue("" + total.intValue());
		}
	}

	// Net income excluding capital gains

	public void updateNetAustralianIncomeExCGInit() {
		// TotalAustralianIncome is watched, so each change to it flows on to this figure.
		// Deduction rows attach their own listeners in addOtherDeduction.
		Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS
				.setSingleChangeListener((s1, s2, s3) -> updateNetAustralianIncomeExCG());
		IncomeTax_Deduction_DistributionFranked_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateNetAustralianIncomeExCG());
		Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateNetAustralianIncomeExCG());
		TotalAustralianIncome.setSingleChangeListener((s1, s2, s3) -> updateNetAustralianIncomeExCG());
	}

	/**
	 * Total Australian income 50000, less deductions of 1000, 200 and 300 and one deduction row of
	 * 500, writes "48000". A blank total with a single 1000 deduction writes "-1000".
	 */
	public void updateNetAustralianIncomeExCG() {
		Double total = null;
		total = addDouble(total, TotalAustralianIncome);
		total = subtractDouble(total, Expense_AustralianInvestmentAllowableDeduction_Amount_JAUS);
		total = subtractDouble(total, IncomeTax_Deduction_DistributionFranked_Amount_JAUS);
		total = subtractDouble(total, Expense_ForestryManagedInvestmentSchemeDeduction_Amount_JAUS);

		for (Node n : mainsectionflowpane.getChildren()) {
			if (n instanceof TaxReturnTRT0007OtherDeductionVBox) {
				total = subtractDouble(total, ((TaxReturnTRT0007OtherDeductionVBox)n).getGross());
			}
		}

		if (total == null) {
			Income_Net_Amount_JAUS.setZalrotroElementValue(null);
		} else {
			Income_Net_Amount_JAUS.setZalrotroElementValue("" + total.intValue());
		}
	}

	// Total Net Income

	public void updateTotalNetIncomeInit() {
		// Income_Net_Amount_JAUS is watched too, so every change that reaches net Australian
		// income ends here.
		Income_CapitalGainsNet_Amount_RP
				.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		Income_Net_Amount_JFOREIGN.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		IncomeTax_Deduction_TaxLossesDeducted_Amount_RP.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		Income_Net_Amount_JAUS.setSingleChangeListener((s1, s2, s3) -> updateTotalNetIncome());
		
	}

	/**
	 * Net Australian 48000 plus capital gains 2000 plus foreign 1000, less tax losses 5000, writes
	 * "46000". If every input is blank, the box is cleared.
	 */
	public void updateTotalNetIncome() {
		Double total = null;
		total = addDouble(total, Income_Net_Amount_JAUS);
		total = addDouble(total, Income_CapitalGainsNet_Amount_RP);
		total = addDouble(total, Income_InternationalDealings_Attributed_Amount_JFOREIGN_CFCLC);
		total = addDouble(total, Income_Net_Amount_JFOREIGN);
		total = addDouble(total, IncomeTax_FrankingCredits_ReceivedFromNewZealandCompanies_Amount_JFOREIGN);
		total = subtractDouble(total, IncomeTax_Deduction_TaxLossesDeducted_Amount_RP);
		if (total == null) {
			TotalNetIncome.setZalrotroElementValue(null);
		} else {
			TotalNetIncome.setZalrotroElementValue("" + total.intValue());
		}
	}

	/**
	 * These five fields hold the arguments of setTaxReturnDetails; the year is also copied into
	 * Report_TargetFinancial_Year.
	 */
	private String type;
	private String status;
	private String year;
	private LocalDate startDate;
	private LocalDate endDate;

	/**
	 * Stores the return's details and shows the year in the report-year label. It computes no
	 * totals and does not touch the model.
	 */
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
		this.type = type;
		this.status = status;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
		Report_TargetFinancial_Year.setZalrotroElementValue(year);
	}
}
