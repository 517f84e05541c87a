/*
 * Drives a JavaFX form for one trust tax return: it loads a TRT0012 model into injected fields,
 * fills identity and address details from a business master file, and fills agent or taxpayer
 * declaration details from a profile. Repeating parts of the return (distribution statements,
 * other income, withholding details, other deductions, exemptions or rollovers) become sub-panes
 * that are created on demand and capped by per-kind counters. Totals are worked out by a chain of
 * change listeners that `initialize` registers. Each listener recomputes one derived field, and
 * listeners on derived fields pass the change on to the next stage, ending at the total net
 * income. `initialize` must run before `setModel`, because `setModel` needs the document builder
 * and relies on the listeners already being in place.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2018.ZalrotroLabelServiceLineCode12Combo;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroFXMLBranchElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0012BusinessDetails;
import au.com.zalrotro.trn.TRT0012BusinessDetailsIncome;
import au.com.zalrotro.trn.TRT0012RP;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalAmountTR;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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

/**
 * 
 * Tax Return TRT0012 2024 Controller
 * 
 *
 */
public class TaxReturnTRT0012Controller extends ZalrotroBranchController {
	/**
	 * Namespace-aware DOM builder created in `initialize`. `setModel` uses it to make one empty
	 * document per repeating model element, so each sub-pane loads only its own fragment. It stays
	 * null if builder creation failed, and `setModel` then cannot load any repeating element.
	 */
	protected DocumentBuilder dBuilder;
	/**
	 * Model currently bound to the form. `setModel` replaces a null argument with the result of
	 * `createModel`.
	 */
	protected TRT0012 trt0012;;
	/**
	 * Formatter that always writes two decimal places, for example 5 becomes "5.00" and 12.345 is
	 * rounded to two places.
	 */
	protected NumberFormat format2dp = new DecimalFormat("#0.00");
	@FXML protected ZalrotroLabelLabel TaxFileNumberId;
	@FXML protected ZalrotroLabelLabel AustralianBusinessNumberId;
	@FXML protected ZalrotroLabelLabel TaxAgentNumberId;
	@FXML protected ZalrotroLabelLabel agent_AustralianBusinessNumberId;
	/**
	 * These four titled sections are collapsed on every `setModel` call, just before
	 * `expandTitlePanes` runs.
	 */
	@FXML protected TitledPane capall;
	@FXML protected TitledPane capalltwo;
	@FXML protected TitledPane nra;
	@FXML protected TitledPane medi;
	
	/**
	 * Receives the message of every exception caught in this class, after its stack trace has been
	 * printed.
	 */
	protected ErrorDisplay errorDisplay;
	
	public TaxReturnTRT0012Controller(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	} 
	
	/**
	 * Builds the document builder, attaches the listeners that recompute totals, and makes ticking
	 * either statement-accepted box stamp today's date into its matching signature date.
	 */
	@Override
	public void initialize() {
		super.initialize();

		// On failure the error is shown and `dBuilder` may stay null, so later `setModel` calls
		// that load repeating elements depend on this step succeeding.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}		

		// Each `...Init` call attaches listeners to one group of input fields. The derived fields
		// these listeners write to carry listeners of their own, which links the stages into a
		// chain: business income and expenses, then business net income, then total Australian
		// income, then net Australian income, then total net income.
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
		// Only a non-empty new value (a tick) sets the agent signature date to today. Clearing the
		// box leaves the date that was set before.
		agent_StatementAcceptedI.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if( newValue!=null && !newValue.isEmpty() ) {	
					agent_SignatureD.setLocalDate(LocalDate.now());
					return;
				}
			}
		});
		// Does the same as the agent listener above, but for the taxpayer's own declaration and
		// signature date.
		StatementAcceptedI.setSingleChangeListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if( newValue!=null && !newValue.isEmpty() ) {	
					SignatureD.setLocalDate(LocalDate.now());
					return;
				}
			}
		});
	}
	/**
	 * Resets the form to a clean state and then loads the model. The steps are: zero the counters,
	 * remove the dynamic sub-panes, clear the bound fields, load the flat values from the model's
	 * DOM, and rebuild one sub-pane per repeating element. It finishes by showing or hiding the
	 * intermediary section and collapsing then re-expanding the titled sections.
	 */
	public void setModel(TRT0012 trt0012) throws Exception{
		this.trt0012 = trt0012;
		if( trt0012 == null ) {
			this.trt0012 = createModel();
		}
		// The counters must return to zero before the loaded elements are re-added, or the caps in
		// the `add...` methods would count panes from the previous model.
		distcount = 0;
		inbwithholdingcount = 0;
		siswithholdingcount = 0; 
		otherinccount = 0;
		otherdedcount = 0;
		// The panes to remove are gathered into a separate list first, because removing nodes from
		// `flowpane2` while iterating its children would throw a concurrent modification
		// exception. The fixed placeholders in the pane are kept.
		ArrayList<Node> remove = new ArrayList<Node>();
		for( Node n : flowpane2.getChildren()) {
			if( n instanceof TaxReturnTRT0012OtherAustralianIncomeTP ) {
				remove.add(n);
			}
			if( n instanceof TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP ) {
				remove.add(n);
			}
			if( n instanceof TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP ) {
				remove.add(n);
			}
		}
		flowpane2.getChildren().removeAll(remove);	
		// These two boxes hold only dynamically added content, so they are cleared completely.
		// Exemption entries and their delete buttons go together.
		exemptionorrollovervbox.getChildren().clear();
		statementofdistributionvbox.getChildren().clear();
		remove = new ArrayList<Node>();
		// Only the other-deduction panes are removed from `flowpane3`. The `otherdeductionsvbox`
		// anchor must remain, because `addOtherDeduction` inserts new panes relative to it.
		for( Node n : flowpane3.getChildren()) {
			if( n instanceof TaxReturnTRT0012OtherDeductionTP ) {
				remove.add(n);
			}
		}
		flowpane3.getChildren().removeAll(remove);		
		// All bound fields are cleared before loading, so fields that the new document lacks do
		// not keep values from the previous model.
		clearZalrotroXBRL();
		if( trt0012!= null ) {
			Document doc = trt0012.buildDocument();
			if( doc!=null ) {
				loadZalrotroXBRL(doc,doc.getDocumentElement());
			}
		}
		if( trt0012!=null ) {
			TRT0012RP rp = trt0012.getTRT0012RP();
			if( rp!=null ) {
				// Each repeating element is added through the same `add...` method the user would
				// trigger. The new pane therefore gets its cap check, delete handler and
				// total-updating listener, and is then filled from the element.
				List<ZalrotroElement> ges = rp.getChildElementSet("StatementOfDistributionToBeneficiary");
				for( ZalrotroElement ge : ges ) {
					TaxReturnTRT0012StatementOfDistributionVBox sw = addStatementOfDistribution();
					// A fresh document per element gives the sub-pane a root element containing
					// only that element's data. The sub-pane's controller then loads just that
					// fragment.
					Document doc = dBuilder.newDocument();
					ge.appendToElement(doc);
					sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
				}
				TRT0012BusinessDetails bd = rp.getTRT0012BusinessDetails();
				if( bd!=null ) {
					TRT0012BusinessDetailsIncome bdi = bd.getTRT0012BusinessDetailsIncome();
					if( bdi!=null ) {
						ges = bdi.getChildElementSet("OtherAustralianIncome");
						for( ZalrotroElement ge : ges ) {
							TaxReturnTRT0012OtherAustralianIncomeTP sw = addOtherAustralianIncome();
							Document doc = dBuilder.newDocument();
							ge.appendToElement(doc);
							sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
						}
						
						ges = bdi.getChildElementSet("IndividualNonBusinessWithholdingPaymentDetails");
						for( ZalrotroElement ge : ges ) {
							TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP sw = addINBWithholding();
							Document doc = dBuilder.newDocument();
							ge.appendToElement(doc);
							sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
						}
						
						ges = bdi.getChildElementSet("SuperannuationIncomeStreamWithholdingPaymentDetails");
						for( ZalrotroElement ge : ges ) {
							TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP sw = addSISWithholding();
							Document doc = dBuilder.newDocument();
							ge.appendToElement(doc);
							sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
						}
						
						// Other deductions and capital-gains exemption codes sit one level deeper,
						// under the income branch. Each lookup is null-guarded, so a model without
						// those branches simply adds no panes.
						ZalrotroFXMLBranchElement ded = bdi.getTRT0012Deductions();
						if( ded!=null ) {
							ges = ded.getChildElementSet("OtherDeductions");
							for( ZalrotroElement ge : ges ) {
								TaxReturnTRT0012OtherDeductionTP sw = addOtherDeduction();
								Document doc = dBuilder.newDocument();
								ge.appendToElement(doc);
								sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
							}
						}
						
						ZalrotroFXMLBranchElement cg = bdi.getTRT0012CapitalGains();
						if( cg!=null ) {
							ges = cg.getChildElementSet("TaxExemptionOrRolloverAppliedC");
							for( ZalrotroElement ge : ges ) {
								ZalrotroLabelTaxExemptionOrRolloverAppliedC sw = addExemptionOrRollover();
								Document doc = dBuilder.newDocument();
								ge.appendToElement(doc);
								sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());					
							}
						}
					}
				}
			}
		}
		// The agent ABN field has just been loaded from the model. A blank or missing value hides
		// the intermediary section. Turning off managed as well lets the layout reclaim the
		// section's space.
		String taabn = agent_AustralianBusinessNumberId.getZalrotroElementValue();
		if( taabn==null || taabn.isEmpty() ) {
			intermediarysection.setVisible(false);
			intermediarysection.setManaged(false);
		} else {
			intermediarysection.setVisible(true);
			intermediarysection.setManaged(true);
		}
		// All four sections are collapsed first, so `expandTitlePanes` always starts from the same
		// state whatever the user had open before.
		capall.expandedProperty().setValue(false);
		capalltwo.expandedProperty().setValue(false);
		nra.expandedProperty().setValue(false);
		medi.expandedProperty().setValue(false);
		expandTitlePanes();
	}
	/**
	 * Reads a field as a number and treats a blank field as 0.0. The addition helpers below
	 * instead keep blank as null.
	 */
	protected Double getDouble(ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if( result==null ) {
			return 0.0;
		}
		return result;
	}
	/**
	 * Adds a field's value to a running total while keeping null to mean "nothing entered". A null
	 * or blank field leaves the total unchanged, and a null total takes the field's value. For
	 * example, starting from null with fields 100, blank, 50 and blank gives 100, then 100, then
	 * 150, then 150. Four blank fields leave null, so the target total is cleared rather than set
	 * to 0.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt ) {
		if( glt==null ) {
			return d;
		}
		Double result = glt.getDouble();
		if( result==null ) {
			return d;
		}
		if( d==null ) {
			return result;
		}
		return d + result;
	}
	/**
	 * Sums two fields and returns null only when both are blank. For example, 300 and blank gives
	 * 300. Used to merge a primary-production field with its non-primary counterpart.
	 */
	protected Double addDouble(ZalrotroLabelText glt1, ZalrotroLabelText glt2 ) {
		Double result = glt1.getDouble();
		if( result==null ) {
			return glt2.getDouble();
		}
		Double d = glt2.getDouble();
		if( d==null ) {
			return result;
		}
		return d + result;
	}
	/**
	 * Subtracts a field from a running total. A blank field leaves the total unchanged, and a null
	 * total becomes the negated field. For example, null minus 30 gives -30, so a deduction
	 * entered with no income still produces a negative net figure.
	 */
	protected Double subtractDouble(Double d, ZalrotroLabelText glt ) {
		if( glt==null ) {
			return d;
		}
		Double result = glt.getDouble();
		if( result==null ) {
			return d;
		}
		if( d==null ) {
			return -result;
		}
		return d - result;
	}
	/**
	 * Number-only form of the subtraction. A null subtrahend returns `d` unchanged, and a null `d`
	 * with a value gives its negation, for example null minus 12.0 gives -12.0.
	 */
	protected Double subtractDouble(Double d, Double dd ) {
		if( dd==null) {
			return d;
		}
		if( d==null ) {
			if( dd==null ) {
				return null;
			}
			return -dd;
		}
		return d - dd;
	}
	/**
	 * Number-only form of the null-preserving addition. The result is null only when both inputs
	 * are null.
	 */
	protected Double addDouble(Double d, Double dd ) {
		if( dd==null) {
			return d;
		}
		if( d==null ) {
			return dd;
		}
		return d + dd;
	}
	
	/**
	 * Supplies the empty model used when `setModel` receives null. It is protected so that a
	 * subclass can return a different model.
	 */
	protected TRT0012 createModel() throws Exception {
		return new TRT0012();
	}

	/**
	 * Read-only labels for the organisation name and for the business and postal addresses.
	 * `setBusinessDetails` fills them from the business master file, not from the return model.
	 */
	@FXML protected ZalrotroLabelLabel OrganisationNameDetailsOrganisationalNameT;
	@FXML protected ZalrotroLabelLabel bus_Line1T;
	@FXML protected ZalrotroLabelLabel bus_Line2T;
	@FXML protected ZalrotroLabelLabel bus_LocalityNameT;
	@FXML protected ZalrotroLabelLabel bus_StateOrTerritoryC;
	@FXML protected ZalrotroLabelLabel bus_PostcodeT;
	@FXML protected ZalrotroLabelCountryLabel bus_CountryC;
	@FXML protected ZalrotroLabelLabel pos_Line1T;
	@FXML protected ZalrotroLabelLabel pos_Line2T;
	@FXML protected ZalrotroLabelLabel pos_LocalityNameT;
	@FXML protected ZalrotroLabelLabel pos_StateOrTerritoryC;
	@FXML protected ZalrotroLabelLabel pos_PostcodeT;
	@FXML protected ZalrotroLabelCountryLabel pos_CountryC;
	
	/**
	 * Copies identity and address details from the business master file into the form. A null file
	 * clears every field. A null business or postal address clears only that address block, so no
	 * values from an earlier business remain.
	 */
	public void setBusinessDetails( BusinessMasterFile businessMasterFile ) {
		if( businessMasterFile!=null ) {
			// The TFN is set both as the bound element value here and as display text further
			// down. The other identity fields are set only as text.
			TaxFileNumberId.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
		}
		if( businessMasterFile==null ) {
			AustralianBusinessNumberId.setText(null);
			TaxFileNumberId.setText(null);
			OrganisationNameDetailsOrganisationalNameT.setText(null);
			bus_Line1T.setText(null);
			bus_Line2T.setText(null);
			bus_LocalityNameT.setText(null);
			bus_StateOrTerritoryC.setText(null);
			bus_PostcodeT.setText(null);
			bus_CountryC.setZalrotroElementValue(null);
			pos_Line1T.setText(null);
			pos_Line2T.setText(null);
			pos_LocalityNameT.setText(null);
			pos_StateOrTerritoryC.setText(null);
			pos_PostcodeT.setText(null);
			pos_CountryC.setZalrotroElementValue(null);
		} else {
			AustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());
			TaxFileNumberId.setText(businessMasterFile.getBusinessTFN());	
			OrganisationNameDetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());		
			// The business address and the postal address are read separately and each is
			// null-checked, because either one may be absent on its own.
			TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessBusinessAddress();
			if( addr!=null ) {
				bus_Line1T.setText(addr.getLine1T());
				bus_Line2T.setText(addr.getLine2T());
				bus_LocalityNameT.setText(addr.getLocalityNameT());
				bus_StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
				bus_PostcodeT.setText(addr.getPostcodeT());
				bus_CountryC.setZalrotroElementValue(addr.getCountryC());
			} else {
				bus_Line1T.setText(null);
				bus_Line2T.setText(null);
				bus_LocalityNameT.setText(null);
				bus_StateOrTerritoryC.setText(null);
				bus_PostcodeT.setText(null);
				bus_CountryC.setZalrotroElementValue(null);
			}
			addr = businessMasterFile.getBusinessPostalAddress();
			if( addr!=null ) {
				pos_Line1T.setText(addr.getLine1T());
				pos_Line2T.setText(addr.getLine2T());
				pos_LocalityNameT.setText(addr.getLocalityNameT());
				pos_StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
				pos_PostcodeT.setText(addr.getPostcodeT());
				pos_CountryC.setZalrotroElementValue(addr.getCountryC());
			} else {
				pos_Line1T.setText(null);
				pos_Line2T.setText(null);
				pos_LocalityNameT.setText(null);
				pos_StateOrTerritoryC.setText(null);
				pos_PostcodeT.setText(null);
				pos_CountryC.setZalrotroElementValue(null);
			}
		}
	}
	
	/**
	 * Agent contact and declaration controls. `setProfileDetails` fills them from the profile, and
	 * they are shown only when an agent ABN exists.
	 */
	@FXML protected ZalrotroLabelLabel agent_PersonUnstructuredNameFullNameT;
	@FXML protected ZalrotroLabelServiceLineCode12Combo agent_ElectronicContactServiceLineC;	
	@FXML protected ZalrotroLabelLabel agent_ElectronicContactAreaC;
	@FXML protected ZalrotroLabelLabel agent_ElectronicContactMinimalN;
	/**
	 * Container for the agent-only parts of the form. Both `setModel` and `setProfileDetails`
	 * toggle its visible and managed flags together, so hiding it also frees its layout space.
	 */
	@FXML protected ZalrotroFlowPane intermediarysection;
	@FXML protected ZalrotroLabelCheckbox agent_StatementAcceptedI;
	@FXML protected ZalrotroLabelText agent_SignatoryIdentifierT;
	@FXML protected ZalrotroLabelDate agent_SignatureD;
	@FXML protected ZalrotroLabelOnly StatementT;
	@FXML protected ZalrotroLabelCheckbox StatementAcceptedI;
	@FXML protected ZalrotroLabelDate SignatureD;
	@FXML protected ZalrotroLabelText SignatoryIdentifierT;
	@FXML protected ZalrotroLabelLabel PersonUnstructuredNameFullNameT;
	@FXML protected VBox statementofdistributionvbox;

	/**
	 * Chooses between a self-lodged declaration and an agent-lodged declaration, based only on
	 * whether the profile has a non-empty agent ABN. A null profile or null agent details counts
	 * the same as no ABN.
	 */
	public void setProfileDetails(Profile profileXBRL) {
		AgentDetails agentDetails = null;
		if( profileXBRL!=null ) {
			agentDetails = profileXBRL.getAgentDetails();
		}
		String agentABN = null;
		if( agentDetails!=null ) {
			agentABN = agentDetails.getAgentABN();
		}
		// Self-lodged case: the agent fields are cleared and hidden, the taxpayer's own
		// declaration controls are enabled, and the single-paragraph declaration text is shown.
		if( agentABN==null || agentABN.isEmpty() ) {
			agent_AustralianBusinessNumberId.setText(null);
			TaxAgentNumberId.setText(null);
			agent_PersonUnstructuredNameFullNameT.setText(null);
			agent_ElectronicContactServiceLineC.setZalrotroElementValue(null);
			agent_ElectronicContactAreaC.setText(null);
			agent_ElectronicContactMinimalN.setText(null);
			agent_SignatoryIdentifierT.setText(null);
			agent_SignatureD.setZalrotroElementValue(null);
			agent_StatementAcceptedI.setZalrotroElementValue(null);
			intermediarysection.setVisible(false);
			intermediarysection.setManaged(false);
			StatementAcceptedI.setZalrotroElementValue(null);
			// The taxpayer's acceptance, signature date and signatory are enabled here because the
			// agent branch disables them. Switching profiles has to undo that.
			StatementAcceptedI.getZalrotroController().enableZalrotroXBRL();
			SignatureD.getZalrotroController().enableZalrotroXBRL();
			SignatoryIdentifierT.getZalrotroController().enableZalrotroXBRL();

				String declarationText = "I declare that the information transmitted in this Trust tax return is true and correct and that I am authorised to make this declaration.";
				StatementT.setZalrotroElementValue(declarationText);
				
			String fullName = profileXBRL!=null ? profileXBRL.getFullName() : null;
			PersonUnstructuredNameFullNameT.setZalrotroElementValue(fullName);
			// The signatory defaults to the profile's full name only when it is blank, so a value
			// already loaded or typed is kept. With a null profile the full name is null, and a
			// blank signatory stays blank.
			String si = SignatoryIdentifierT.getZalrotroElementValue();
			if( si==null || si.isEmpty()) {
				SignatoryIdentifierT.setZalrotroElementValue(fullName);
			}
		} else {
			// Agent case: the agent's acceptance is cleared so it has to be ticked again for this
			// profile. The ABN and agent number come from the agent details, and the contact block
			// is cleared when there is no electronic contact.
			agent_StatementAcceptedI.setZalrotroElementValue(null);
			agent_AustralianBusinessNumberId.setText(agentABN);
			TaxAgentNumberId.setText(agentDetails.getAgentNumber());
			ProfileElectronicContact ec = agentDetails.getAgentElectronicContact();
			if( ec!=null ) {
				agent_PersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());
				agent_ElectronicContactServiceLineC.setZalrotroElementValue(ec.getElectronicContactTelephoneServiceLineCode());
				agent_ElectronicContactAreaC.setText(ec.getTelephoneAreaC());
				agent_ElectronicContactMinimalN.setText(ec.getTelephoneMinimalN());
			} else {
				agent_PersonUnstructuredNameFullNameT.setText(null);
				agent_ElectronicContactServiceLineC.setZalrotroElementValue(null);
				agent_ElectronicContactAreaC.setText(null);
				agent_ElectronicContactMinimalN.setText(null);
			}
			intermediarysection.setVisible(true);
			intermediarysection.setManaged(true);
			// The taxpayer's own declaration controls are disabled and emptied, because in this
			// case the agent signs. The declaration text then changes to the taxpayer's statement
			// made to the agent.
			StatementAcceptedI.getZalrotroController().disableZalrotroXBRL();
			SignatureD.getZalrotroController().disableZalrotroXBRL();
			SignatoryIdentifierT.getZalrotroController().disableZalrotroXBRL();
			StatementAcceptedI.setZalrotroElementValue(null);
			SignatureD.setZalrotroElementValue(null);
			SignatoryIdentifierT.setZalrotroElementValue(null);	
			PersonUnstructuredNameFullNameT.setZalrotroElementValue(null);

			String declarationText = "I declare that:\n"
					+ "* All of the information I have provided to the agent for the preparation of this Trust tax return and attached schedules is true and correct\n"
					+ "* I authorise the agent to give this document to the Commissioner of Taxation.";
			StatementT.setZalrotroElementValue(declarationText);

		}
	}
	
	/*
	 * Statement of Distribution
	 */
	
	protected int distcount = 0;
	/**
	 * `flowpane2` holds the placeholders for other income and for the two withholding kinds, and
	 * their dynamic panes are inserted before those placeholders. `flowpane3` holds the
	 * other-deduction panes and their placeholder.
	 */
	@FXML protected ZalrotroFlowPane flowpane2;
	@FXML protected ZalrotroFlowPane flowpane3;
	/**
	 * Appends a new distribution statement to the end of its box. It returns the new pane, or null
	 * after showing an error when the limit is reached or creation fails.
	 */
	@FXML
	protected TaxReturnTRT0012StatementOfDistributionVBox addStatementOfDistribution() {
		try {
			// The check runs before the count goes up, so counts 0 to 199 are allowed. The 201st
			// attempt is refused, which gives a maximum of 200.
			if( distcount > 199 ) {
				throw new Exception("Error, maximum 200 statements of distribution");
			}
			TaxReturnTRT0012StatementOfDistributionVBox sw = new TaxReturnTRT0012StatementOfDistributionVBox();
			sw.getZalrotroController().initialize();
			statementofdistributionvbox.getChildren().add(sw);	
			distcount++;
			// The delete handler removes this exact pane and lowers the count, freeing a slot
			// under the cap. Distribution statements do not feed any total in this class, so no
			// recalculation follows.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					statementofdistributionvbox.getChildren().remove(sw);
					distcount--;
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
	 * Number of other-income panes currently in `flowpane2`. It is raised on add, lowered on
	 * delete and zeroed by `setModel`.
	 */
	protected int otherinccount = 0;
	@FXML private VBox otherincomevbox;
	/**
	 * Inserts a new other-income pane just above `otherincomevbox`. Its gross value feeds the
	 * total Australian income, both when it changes and when the pane is deleted. The limit is 50
	 * panes.
	 */
	@FXML protected TaxReturnTRT0012OtherAustralianIncomeTP addOtherAustralianIncome() {
		try {
			if( otherinccount > 49 ) {
				throw new Exception("Error, maximum 50 other Australian income elements");
			}
			TaxReturnTRT0012OtherAustralianIncomeTP sw = new TaxReturnTRT0012OtherAustralianIncomeTP();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = flowpane2.getChildren();
			// Adding at the placeholder's index pushes the placeholder down, so new panes stack
			// above it in creation order. If the placeholder were missing, the index would be -1,
			// the insert would throw, and the caught error would be shown instead.
			int index = children.indexOf(otherincomevbox);
			flowpane2.getChildren().add(index,sw);	
			otherinccount++;
			// The pane is removed before the total is recomputed, because
			// `updateTotalAustralianIncome` sums whatever panes `flowpane2` still contains.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					flowpane2.getChildren().remove(sw);
					updateTotalAustralianIncome();
					otherinccount--;
				}
			});
			// Any edit inside the pane recomputes the total Australian income, which then cascades
			// to the net figures.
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
	 * Number of non-business withholding panes. The limit is 20, checked as greater than 19 before
	 * the count is raised.
	 */
	private int inbwithholdingcount = 0;
	@FXML private VBox inbwithholdingvbox;
	/**
	 * Works like `addOtherAustralianIncome`, but inserts above `inbwithholdingvbox`. The gross
	 * amount of each pane also counts toward total Australian income.
	 */
	@FXML protected TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP addINBWithholding() {
		try {
			if( inbwithholdingcount > 19 ) {
				throw new Exception("Error, maximum 20 individual non-business witholding payment details elements");
			}
			TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP sw = new TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = flowpane2.getChildren();
			int index = children.indexOf(inbwithholdingvbox);
			flowpane2.getChildren().add(index,sw);	
			inbwithholdingcount++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					flowpane2.getChildren().remove(sw);
					updateTotalAustralianIncome();
					inbwithholdingcount--;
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
	 * Number of super income stream withholding panes. A greater-than-0 check allows at most one.
	 */
	private int siswithholdingcount = 0; 
	@FXML private VBox siswithholdingvbox;
	@FXML protected VBox otherdeductionsvbox;
	/**
	 * Works like the other withholding adder, inserting above `siswithholdingvbox`. A second add
	 * is refused until the existing pane is deleted, because deleting lowers the count back to 0.
	 */
	@FXML protected TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP addSISWithholding() {
		try {
			if( siswithholdingcount > 0 ) {
				throw new Exception("Error, maximum 1 super income stream withholding elements");
			}
			TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP sw = new TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = flowpane2.getChildren();
			int index = children.indexOf(siswithholdingvbox);
			flowpane2.getChildren().add(index,sw);
			siswithholdingcount++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					flowpane2.getChildren().remove(sw);
					updateTotalAustralianIncome();
					siswithholdingcount--;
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
	
	/* Update fields */
	protected int otherdedcount = 0;
	/**
	 * From here on, PP_ and NPP_ prefixes mark the primary-production and non-primary-production
	 * columns of the business section. Matching unprefixed fields hold the combined value of both
	 * columns, and fields with `Total` or `Net` in the name are computed by the update methods
	 * below.
	 */
	@FXML protected VBox exemptionorrollovervbox;	
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationABNNotQuotedPaymentGrossA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationPaymentToForeignResidentGrossA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_OtherA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_TotalBusinessIncome;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_NetA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RemunerationABNNotQuotedPaymentGrossA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_OtherA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_TotalBusinessIncome;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_NetA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ForeignResidentWithholdingA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationContributionEmployerContributionsA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR OperatingCostOfSalesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingBadDebtsA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingLeaseTotalA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingRentA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingInterestA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RoyaltiesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR DepreciationAndAmortisationA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingMotorVehicleA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingRepairsAndMaintenanceA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR DeductibleOtherTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR ReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PPReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPPReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PPExpReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPPExpReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR ExpReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PPExp_ReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPPExp_ReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR Exp_ReconciliationAdjustmentTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PPNetA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPPNetA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_ForeignResidentWithholdingA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_SuperannuationContributionEmployerContributionsA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_OperatingCostOfSalesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingBadDebtsA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingLeaseTotalA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingRentA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingInterestA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_RoyaltiesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_DepreciationAndAmortisationA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingMotorVehicleA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_OperatingRepairsAndMaintenanceA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NPP_DeductibleOtherTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NPP_TotalBusinessExpenses;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_SuperannuationContributionEmployerContributionsA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_OperatingCostOfSalesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingBadDebtsA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingLeaseTotalA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingRentA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingInterestA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_RoyaltiesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_DepreciationAndAmortisationA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingMotorVehicleA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_OperatingRepairsAndMaintenanceA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_DeductibleOtherTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_TotalBusinessExpenses;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PP_PartnershipDistributionGrossA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_TrustShareNetA;	
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PP_ExpenseDistributionDeductionsOtherA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetPrimaryProductionAmount;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR PartnershipDistributionLessForeignIncomeA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseDistributionDeductionsOtherA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TrustDistributionFrankedA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxDeductionTrustDistributionFrankedA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetNonPrimaryProductionAmount;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR OperatingIncomeGrossA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RentExpenseInterestA;	
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseCapitalWorksDeductionA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetRent;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ForestryManagedInvestmentSchemeA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR interest_A;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR UnfrankedA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR FrankedA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxFrankingCreditsA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefitDeathBenefitLumpSumPaymentTaxedElementA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefitDeathBenefitLumpSumPaymentUntaxedElementA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ETPO_SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationBonusesAndAllowancesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR PensionTotalA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR TotalAustralianIncome;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseAustralianInvestmentAllowableDeductionA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxDistributionFrankedA;
	
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseForestryManagedInvestmentSchemeDeductionA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetA_aus;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR NetA_capital;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ListedCountryInternationalDealingsA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR UnlistedCountryInternationalDealingsA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR NetA_otherforeign;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxFrankingCreditsReceivedFromNewZealandCompaniesA;
	@FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxLossesDeductedTaxDeductionA;
	@FXML protected ZalrotroLabelZeroDecimalAmountTR TotalNetIncome;
	
	@FXML protected ZalrotroLabelLabel TargetFinancialY;
	/**
	 * The tax return details passed to `setTaxReturnDetails` are kept here. Of these, only the
	 * year is shown in the form.
	 */
	private String type;
	private String status;
	private String year;
	private LocalDate startDate;
	private LocalDate endDate;
	/**
	 * Inserts a new other-deduction pane above `otherdeductionsvbox` in `flowpane3`, with a limit
	 * of 99. Edits to it and deletion of it recompute net Australian income, not total Australian
	 * income, because deductions are subtracted at that later stage.
	 */
	@FXML protected TaxReturnTRT0012OtherDeductionTP addOtherDeduction() {
		try {
			if( otherdedcount > 98 ) {
				throw new Exception("Error, maximum 99 other deductions");
			}
			TaxReturnTRT0012OtherDeductionTP sw = new TaxReturnTRT0012OtherDeductionTP();
			sw.getZalrotroController().initialize();
			ObservableList<Node> children = flowpane3.getChildren();
			int index = children.indexOf(otherdeductionsvbox);
			flowpane3.getChildren().add(index,sw);	
			otherdedcount++;
			// Removal comes first so that `updateNetAustralianIncomeExCG` no longer subtracts the
			// deleted pane's amount.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent actionEvent) {
					flowpane3.getChildren().remove(sw);
					updateNetAustralianIncomeExCG();
					otherdedcount--;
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
	/**
	 * Appends an exemption or rollover entry followed by its own delete button. Unlike the other
	 * adders, this one has no count or limit, and the entry does not feed any total.
	 */
	@FXML protected ZalrotroLabelTaxExemptionOrRolloverAppliedC addExemptionOrRollover() {
		try {
			ZalrotroLabelTaxExemptionOrRolloverAppliedC sw = new ZalrotroLabelTaxExemptionOrRolloverAppliedC();			
			sw.getZalrotroController().initialize();		
			exemptionorrollovervbox.getChildren().add(sw);
			// Each entry gets its own button, and the handler captures both nodes, so deleting
			// removes exactly this entry and this button and leaves other pairs in place.
			Button b = new Button();
			b.setText("Delete exemption or rollover");
			exemptionorrollovervbox.getChildren().add(b);
			b.addEventHandler(ActionEvent.ACTION,new EventHandler<ActionEvent>() {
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
	/**
	 * Any change to one of the four non-primary income inputs recomputes the non-primary business
	 * income total.
	 */
	public void updateBusinessIncomeNonPrimInit() {
		NPP_RemunerationABNNotQuotedPaymentGrossA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomeNonPrim(); });
		NPP_RemunerationPaymentToForeignResidentGrossA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomeNonPrim(); });
		NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomeNonPrim(); });
		NPP_OtherA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomeNonPrim(); });
	}
	/**
	 * Sums the four non-primary income inputs, skipping blanks. For example, 1000, blank, 250 and
	 * -50 give 1200. A negative amount is possible here because the other-income field accepts
	 * signed amounts.
	 */
	public void updateBusinessIncomeNonPrim() {
		//NPP_RemunerationABNNotQuotedPaymentGrossA + NPP_RemunerationPaymentToForeignResidentGrossA + NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA + NPP_OtherA
		Double total = null;
		total = addDouble(total,NPP_RemunerationABNNotQuotedPaymentGrossA);
		total = addDouble(total,NPP_RemunerationPaymentToForeignResidentGrossA);
		total = addDouble(total,NPP_GovernmentFundingGovernmentIndustryPaymentsAssessableA);
		total = addDouble(total,NPP_OtherA);
		// When all inputs are blank, the total is set to null rather than 0, so it stays empty.
		if( total==null ) {
			NPP_TotalBusinessIncome.setZalrotroElementValue(null);
		} else {
			// The total is written as a whole number. `intValue` truncates toward zero, so 1234.9
			// becomes "1234" and -5.9 becomes "-5".
			NPP_TotalBusinessIncome.setZalrotroElementValue(""+total.intValue());
		}
	}
	/**
	 * The primary-production column has no foreign-resident payment line, so only three inputs are
	 * watched.
	 */
	public void updateBusinessIncomePrimInit() {
		PP_RemunerationABNNotQuotedPaymentGrossA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomePrim(); });
		PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomePrim(); });
		PP_OtherA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessIncomePrim(); });
	}
	/**
	 * Sums the three primary-production income inputs in the same way as the non-primary total.
	 * For example, 400, 600 and blank give 1000.
	 */
	public void updateBusinessIncomePrim() {
		//PP_RemunerationABNNotQuotedPaymentGrossA + PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA + PP_OtherA
		Double total = null;
		total = addDouble(total,PP_RemunerationABNNotQuotedPaymentGrossA);
		total = addDouble(total,PP_GovernmentFundingGovernmentIndustryPaymentsAssessableA);
		total = addDouble(total,PP_OtherA);
		if( total==null ) {
			PP_TotalBusinessIncome.setZalrotroElementValue(null);
		} else {
			PP_TotalBusinessIncome.setZalrotroElementValue(""+total.intValue());
		}
	}
	/**
	 * Writes the whole-number sum of two fields into a third field, or null when both are blank.
	 * This is how each combined expense or reconciliation field is derived from its PP and NPP
	 * fields. For example, PP 300 and NPP blank give "300".
	 */
	protected void updateTRT0012LabelSumZeroDecimals(ZalrotroLabelText gltsum, ZalrotroLabelText glt1, ZalrotroLabelText glt2) throws Exception {
		Double total = addDouble(glt1,glt2);
		if( total==null ) {
			gltsum.setZalrotroElementValue(null);
		} else {
			gltsum.setZalrotroElementValue(""+total.intValue());
		}
	}
	/**
	 * Any change to one of the thirteen non-primary expense inputs recomputes both the non-primary
	 * expense total and the combined expense lines.
	 */
	public void updateBusinessExpensesNonPrimInit() {
		NPP_ForeignResidentWithholdingA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_SuperannuationContributionEmployerContributionsA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingBadDebtsA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingLeaseTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingRentA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingInterestA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_RoyaltiesA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_DepreciationAndAmortisationA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingMotorVehicleA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingRepairsAndMaintenanceA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_DeductibleOtherTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
		NPP_OperatingCostOfSalesA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesNonPrim(); });
	}
	/**
	 * Adds the thirteen non-primary expense lines, including cost of sales, which is a signed
	 * field. For example, wages 2000, rent 500 and cost of sales -100, with the rest blank, give
	 * 2400.
	 */
	public void updateBusinessExpensesNonPrim() {
		Double total = null;
		total = addDouble(total,NPP_ForeignResidentWithholdingA);
		total = addDouble(total,NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
		total = addDouble(total,NPP_SuperannuationContributionEmployerContributionsA);
		total = addDouble(total,NPP_OperatingBadDebtsA);
		total = addDouble(total,NPP_OperatingLeaseTotalA);
		total = addDouble(total,NPP_OperatingRentA);
		total = addDouble(total,NPP_OperatingInterestA);
		total = addDouble(total,NPP_RoyaltiesA);
		total = addDouble(total,NPP_DepreciationAndAmortisationA);
		total = addDouble(total,NPP_OperatingMotorVehicleA);
		total = addDouble(total,NPP_OperatingRepairsAndMaintenanceA);
		total = addDouble(total,NPP_DeductibleOtherTotalA);
		total = addDouble(total,NPP_OperatingCostOfSalesA);
		if( total==null ) {
			NPP_TotalBusinessExpenses.setZalrotroElementValue(null);
		} else {
			NPP_TotalBusinessExpenses.setZalrotroElementValue(""+total.intValue());
		}
		
		// The combined expense lines are refreshed after each column total, so they stay in step
		// whichever column was edited.
		updateBusinessExpensesTotal();
		
		
	}
	/**
	 * Rebuilds each combined expense line as the PP value plus the NPP value. Foreign-resident
	 * withholding is copied directly from the non-primary field, because only that column has this
	 * line.
	 */
	public void updateBusinessExpensesTotal() {
		try {
			ForeignResidentWithholdingA.setZalrotroElementValue(NPP_ForeignResidentWithholdingA.getZalrotroElementValue());
			updateTRT0012LabelSumZeroDecimals(RemunerationWagesAndSalariesPaymentsContractorAndConsultantA,PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA,NPP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
			updateTRT0012LabelSumZeroDecimals(SuperannuationContributionEmployerContributionsA,PP_SuperannuationContributionEmployerContributionsA,NPP_SuperannuationContributionEmployerContributionsA);
			updateTRT0012LabelSumZeroDecimals(OperatingBadDebtsA,PP_OperatingBadDebtsA,NPP_OperatingBadDebtsA);
			updateTRT0012LabelSumZeroDecimals(OperatingLeaseTotalA,PP_OperatingLeaseTotalA,NPP_OperatingLeaseTotalA);
			updateTRT0012LabelSumZeroDecimals(OperatingRentA,PP_OperatingRentA,NPP_OperatingRentA);
			updateTRT0012LabelSumZeroDecimals(OperatingInterestA,PP_OperatingInterestA,NPP_OperatingInterestA);
			updateTRT0012LabelSumZeroDecimals(RoyaltiesA,PP_RoyaltiesA,NPP_RoyaltiesA);
			updateTRT0012LabelSumZeroDecimals(DepreciationAndAmortisationA,PP_DepreciationAndAmortisationA,NPP_DepreciationAndAmortisationA);
			updateTRT0012LabelSumZeroDecimals(OperatingMotorVehicleA,PP_OperatingMotorVehicleA,NPP_OperatingMotorVehicleA);
			updateTRT0012LabelSumZeroDecimals(OperatingRepairsAndMaintenanceA,PP_OperatingRepairsAndMaintenanceA,NPP_OperatingRepairsAndMaintenanceA);
			updateTRT0012LabelSumZeroDecimals(DeductibleOtherTotalA,PP_DeductibleOtherTotalA,NPP_DeductibleOtherTotalA);
			updateTRT0012LabelSumZeroDecimals(OperatingCostOfSalesA,PP_OperatingCostOfSalesA,NPP_OperatingCostOfSalesA);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}
	/**
	 * Any change to one of the twelve primary-production expense inputs recomputes the primary
	 * expense total and the combined expense lines.
	 */
	public void updateBusinessExpensesPrimInit() {
		PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_SuperannuationContributionEmployerContributionsA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingBadDebtsA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingLeaseTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingRentA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingInterestA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_RoyaltiesA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_DepreciationAndAmortisationA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingMotorVehicleA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingRepairsAndMaintenanceA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_DeductibleOtherTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
		PP_OperatingCostOfSalesA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessExpensesPrim(); });
	}
	/**
	 * Adds the twelve primary-production expense lines in the same way as the non-primary version,
	 * but without a foreign-resident withholding line.
	 */
	public void updateBusinessExpensesPrim() {
		Double total = null;
		total = addDouble(total,PP_RemunerationWagesAndSalariesPaymentsContractorAndConsultantA);
		total = addDouble(total,PP_SuperannuationContributionEmployerContributionsA);
		total = addDouble(total,PP_OperatingBadDebtsA);
		total = addDouble(total,PP_OperatingLeaseTotalA);
		total = addDouble(total,PP_OperatingRentA);
		total = addDouble(total,PP_OperatingInterestA);
		total = addDouble(total,PP_RoyaltiesA);
		total = addDouble(total,PP_DepreciationAndAmortisationA);
		total = addDouble(total,PP_OperatingMotorVehicleA);
		total = addDouble(total,PP_OperatingRepairsAndMaintenanceA);
		total = addDouble(total,PP_DeductibleOtherTotalA);
		total = addDouble(total,PP_OperatingCostOfSalesA);
		if( total==null ) {
			PP_TotalBusinessExpenses.setZalrotroElementValue(null);
		} else {
			PP_TotalBusinessExpenses.setZalrotroElementValue(""+total.intValue());
		}
		
		updateBusinessExpensesTotal();
	}
	/**
	 * Listens to the two reconciliation inputs and to both computed column totals. A change in
	 * business income or expenses therefore reaches the net figure through the total fields'
	 * listeners.
	 */
	public void updateBusinessNetIncomeNonPrimInit() {
		NPPReconciliationAdjustmentTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomeNonPrim(); });
		NPPExpReconciliationAdjustmentTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomeNonPrim(); });
		NPP_TotalBusinessIncome.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomeNonPrim(); });
		NPP_TotalBusinessExpenses.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomeNonPrim(); });
	}
	/**
	 * Works out non-primary net business income as income reconciliation plus expense
	 * reconciliation plus total income minus total expenses. For example, income 5000, expenses
	 * 3200, reconciliation -100 and expense reconciliation 50 give 1750. The same figure goes to
	 * both NPPNetA and NPP_NetA.
	 */
	public void updateBusinessNetIncomeNonPrim() {
		Double total = null;
		total = addDouble(total,NPPReconciliationAdjustmentTotalA);
		total = addDouble(total,NPPExpReconciliationAdjustmentTotalA);
		total = addDouble(total,NPP_TotalBusinessIncome);
		total = subtractDouble(total,NPP_TotalBusinessExpenses);
		if( total==null ) {
			NPPNetA.setZalrotroElementValue(null);
			NPP_NetA.setZalrotroElementValue(null);
		} else {
			NPPNetA.setZalrotroElementValue(""+total.intValue());
			NPP_NetA.setZalrotroElementValue(""+total.intValue());
		}
		// After the column net is written, the combined reconciliation totals, the mirrored
		// expense reconciliation labels and the combined net (PPNetA plus NPPNetA) are refreshed,
		// so the combined figures follow whichever column changed.
		try {
			updateTRT0012LabelSumZeroDecimals(ReconciliationAdjustmentTotalA,PPReconciliationAdjustmentTotalA,NPPReconciliationAdjustmentTotalA);
			updateTRT0012LabelSumZeroDecimals(ExpReconciliationAdjustmentTotalA,PPExpReconciliationAdjustmentTotalA,NPPExpReconciliationAdjustmentTotalA);
			Exp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(ExpReconciliationAdjustmentTotalA.getZalrotroElementValue());
			NPPExp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(NPPExpReconciliationAdjustmentTotalA.getZalrotroElementValue());
			updateTRT0012LabelSumZeroDecimals(NetA,PPNetA,NPPNetA);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}
	/**
	 * The same listeners as the non-primary version, attached to the primary-production
	 * reconciliation inputs and the primary column totals.
	 */
	public void updateBusinessNetIncomePrimInit() {
		PPReconciliationAdjustmentTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomePrim(); });
		PPExpReconciliationAdjustmentTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomePrim(); });
		PP_TotalBusinessIncome.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomePrim(); });
		PP_TotalBusinessExpenses.setSingleChangeListener(( s,  s1,  s2) -> { updateBusinessNetIncomePrim(); });
	}
	/**
	 * Works out primary-production net business income with the same formula as the non-primary
	 * column. For example, income 1000 and expenses 1500, with blank reconciliations, give -500.
	 */
	public void updateBusinessNetIncomePrim() {
		Double total = null;
		total = addDouble(total,PPReconciliationAdjustmentTotalA);
		total = addDouble(total,PPExpReconciliationAdjustmentTotalA);
		total = addDouble(total,PP_TotalBusinessIncome);
		total = subtractDouble(total,PP_TotalBusinessExpenses);
		if( total==null ) {
			PPNetA.setZalrotroElementValue(null);
			PP_NetA.setZalrotroElementValue(null);
		} else {
			PPNetA.setZalrotroElementValue(""+total.intValue());
			PP_NetA.setZalrotroElementValue(""+total.intValue());
		}
		// Refreshes the same combined fields as the non-primary version. It mirrors the primary
		// expense reconciliation label where the non-primary version mirrors its own.
		try {
			updateTRT0012LabelSumZeroDecimals(ReconciliationAdjustmentTotalA,PPReconciliationAdjustmentTotalA,NPPReconciliationAdjustmentTotalA);
			updateTRT0012LabelSumZeroDecimals(ExpReconciliationAdjustmentTotalA,PPExpReconciliationAdjustmentTotalA,NPPExpReconciliationAdjustmentTotalA);
			PPExp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(PPExpReconciliationAdjustmentTotalA.getZalrotroElementValue());
			Exp_ReconciliationAdjustmentTotalA.setZalrotroElementValue(ExpReconciliationAdjustmentTotalA.getZalrotroElementValue());
			updateTRT0012LabelSumZeroDecimals(NetA,PPNetA,NPPNetA);
		} catch (Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}
	}
	/**
	 * Any change to one of the three primary-production distribution inputs recomputes the net
	 * primary production amount.
	 */
	public void updateNetPrimaryProductionAmountInit() {
		PP_PartnershipDistributionGrossA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetPrimaryProductionAmount(); });
		PP_TrustShareNetA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetPrimaryProductionAmount(); });
		PP_ExpenseDistributionDeductionsOtherA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetPrimaryProductionAmount(); });
	}
	/**
	 * Works out the partnership distribution plus the trust share, minus the related deductions.
	 * For example, 800 plus 200 minus 150 gives 850. With both income fields blank and a deduction
	 * of 150, the result is -150.
	 */
	public void updateNetPrimaryProductionAmount() {
		Double total = null;
		total = addDouble(total,PP_PartnershipDistributionGrossA);
		total = addDouble(total,PP_TrustShareNetA);
		total = subtractDouble(total,PP_ExpenseDistributionDeductionsOtherA);
		if( total==null ) {
			NetPrimaryProductionAmount.setZalrotroElementValue(null);			
		} else {
			NetPrimaryProductionAmount.setZalrotroElementValue(""+total.intValue());
		}	
	}
	/**
	 * Any change to one of the five non-primary distribution inputs recomputes the net non-primary
	 * production amount.
	 */
	public void updateNetNonPrimaryProductionAmountInit() {
		PartnershipDistributionLessForeignIncomeA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetNonPrimaryProductionAmount(); });
		TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetNonPrimaryProductionAmount(); });
		ExpenseDistributionDeductionsOtherA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetNonPrimaryProductionAmount(); });
		TrustDistributionFrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetNonPrimaryProductionAmount(); });
		TaxDeductionTrustDistributionFrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetNonPrimaryProductionAmount(); });
	}
	/**
	 * Works through the inputs in order, skipping blanks. For example, partnership 1000 plus trust
	 * share 500 minus deductions 200 plus franked 300 minus franked deductions 100 gives 1500.
	 */
	public void updateNetNonPrimaryProductionAmount() {
		//PartnershipDistributionLessForeignIncomeA + TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA
		//- ExpenseDistributionDeductionsOtherA
		//+ TrustDistributionFrankedA - TaxDeductionTrustDistributionFrankedA
		Double total = null;
		total = addDouble(total,PartnershipDistributionLessForeignIncomeA);
		total = addDouble(total,TrustShareNetExcludeNetCapitalGainsAndForeignIncomeAndDistributionFrankedA);
		total = subtractDouble(total,ExpenseDistributionDeductionsOtherA);
		total = addDouble(total,TrustDistributionFrankedA);
		total = subtractDouble(total,TaxDeductionTrustDistributionFrankedA);
				
		if( total==null ) {
			NetNonPrimaryProductionAmount.setZalrotroElementValue(null);			
		} else {
			NetNonPrimaryProductionAmount.setZalrotroElementValue(""+total.intValue());
		}	
	}
	
	/**
	 * Any change to gross rent or to one of the three rent deduction inputs recomputes net rent.
	 */
	public void updateNetRentInit() {
		OperatingIncomeGrossA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetRent(); });
		RentExpenseInterestA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetRent(); });
		ExpenseCapitalWorksDeductionA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetRent(); });
		TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetRent(); });
	}
	/**
	 * Works out net rent as gross rent minus interest, capital works and other deductions. For
	 * example, 1000 minus 200, 100 and 50 gives 650. With gross rent blank and interest 200, the
	 * result is -200.
	 */
	public void updateNetRent() {
		Double total = null;
		total = addDouble(total,OperatingIncomeGrossA);
		total = subtractDouble(total,RentExpenseInterestA);
		total = subtractDouble(total,ExpenseCapitalWorksDeductionA);
		total = subtractDouble(total,TaxDeductionIncomeDeductionsOtherThanInterestAndCapitalWorksA);
		if( total==null ) {
			NetRent.setZalrotroElementValue(null);			
		} else {
			NetRent.setZalrotroElementValue(""+total.intValue());
		}	
	}
	
	
	//O15	Total Australian Source Income - non-business income
	//PPNetA + NPPNetA + NetNonPrimaryProductionAmount + NetPrimaryProductionAmount + NetRent
	//+ ForestryManagedInvestmentSchemeA + interest_A + UnfrankedA + FrankedA + TaxFrankingCreditsA 
	//+ SuperannuationBenefitDeathBenefitLumpSumPaymentTaxedElementA + SuperannuationBenefitDeathBenefitLumpSumPaymentUntaxedElementA
	//+ SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA + ETPO_SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA 
	//+ RemunerationBonusesAndAllowancesA
	//+ individualnonbusiness
	//+ superannuationincomestream
	//+ otherincome
	//+ PensionTotalA
	
	public void updateTotalAustralianIncomeInit() {
		// Listens to both business net figures, the two distribution nets and net rent, which are
		// all computed above, as well as the directly entered income lines. A change anywhere
		// upstream therefore reaches total Australian income. The dynamic income panes trigger
		// this total through their own listeners, set up in the adders.
		PPNetA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		NPPNetA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		NetNonPrimaryProductionAmount.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		NetPrimaryProductionAmount.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		NetRent.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		ForestryManagedInvestmentSchemeA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		interest_A.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		UnfrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		FrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		TaxFrankingCreditsA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		SuperannuationBenefitDeathBenefitLumpSumPaymentTaxedElementA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		SuperannuationBenefitDeathBenefitLumpSumPaymentUntaxedElementA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		ETPO_SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		RemunerationBonusesAndAllowancesA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
		PensionTotalA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalAustralianIncome(); });
	}
	/**
	 * Adds sixteen fixed income fields and then the gross value of every dynamic income or
	 * withholding pane currently in `flowpane2`. Blank fields and panes without an amount are
	 * skipped, and the result is null only when nothing at all has a value.
	 */
	public void updateTotalAustralianIncome() {
		Double total = null;
		total = addDouble(total,PPNetA);
		total = addDouble(total,NPPNetA);
		total = addDouble(total,NetNonPrimaryProductionAmount);
		total = addDouble(total,NetPrimaryProductionAmount);
		total = addDouble(total,NetRent);
		total = addDouble(total,ForestryManagedInvestmentSchemeA);
		total = addDouble(total,interest_A);
		total = addDouble(total,UnfrankedA);
		total = addDouble(total,FrankedA);
		total = addDouble(total,TaxFrankingCreditsA);
		total = addDouble(total,SuperannuationBenefitDeathBenefitLumpSumPaymentTaxedElementA);
		total = addDouble(total,SuperannuationBenefitDeathBenefitLumpSumPaymentUntaxedElementA);
		total = addDouble(total,SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA);
		total = addDouble(total,ETPO_SuperannuationBenefitDeathBenefitEmploymentTerminationPaymentTaxableComponentA);
		total = addDouble(total,RemunerationBonusesAndAllowancesA);
		total = addDouble(total,PensionTotalA);
		
		// Panes are found by type on every recalculation, not through a stored list, so the total
		// always matches what is on screen after adds, deletes and reloads.
		for( Node n : flowpane2.getChildren() ) {
			if( n instanceof TaxReturnTRT0012OtherAustralianIncomeTP ) {
				total = addDouble(total,((TaxReturnTRT0012OtherAustralianIncomeTP)n).getGross());
			}
			if( n instanceof TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP ) {
				total = addDouble(total,((TaxReturnTRT0012IndividualNonBusinessWithholdingPaymentDetailsTP)n).getGross());
			}
			if( n instanceof TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP ) {
				total = addDouble(total,((TaxReturnTRT0012SuperannuationIncomeStreamWithholdingPaymentDetailsTP)n).getGross());
			}
		}
		
		// The result is written as a truncated whole number, and its change listener then
		// recomputes net Australian income.
		if( total==null ) {
			TotalAustralianIncome.setZalrotroElementValue(null);			
		} else {
			TotalAustralianIncome.setZalrotroElementValue(""+total.intValue());
		}	
	}
	
	/**
	 * Listens to the three fixed deductions and to the computed total Australian income. The
	 * other-deduction panes attach their own listeners in `addOtherDeduction`.
	 */
	public void updateNetAustralianIncomeExCGInit() {
		ExpenseAustralianInvestmentAllowableDeductionA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetAustralianIncomeExCG(); });
		TaxDistributionFrankedA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetAustralianIncomeExCG(); });
		ExpenseForestryManagedInvestmentSchemeDeductionA.setSingleChangeListener(( s,  s1,  s2) -> { updateNetAustralianIncomeExCG(); });
		TotalAustralianIncome.setSingleChangeListener(( s,  s1,  s2) -> { updateNetAustralianIncomeExCG(); });
	}
	
	/**
	 * Works out total Australian income minus the three fixed deductions and the gross amount of
	 * each other-deduction pane in `flowpane3`. For example, total 10000 minus 500, 200 and blank,
	 * with one other deduction of 300, gives 9000.
	 */
	public void updateNetAustralianIncomeExCG() {
		//TotalAustralianIncome - ExpenseAustralianInvestmentAllowableDeductionA - TaxDistributionFrankedA 
		//- ExpenseForestryManagedInvestmentSchemeDeductionA - TaxReturnTRT0012OtherDeductionTP 
		Double total = null;
		total = addDouble(total,TotalAustralianIncome);
		total = subtractDouble(total,ExpenseAustralianInvestmentAllowableDeductionA);
		total = subtractDouble(total,TaxDistributionFrankedA);
		total = subtractDouble(total,ExpenseForestryManagedInvestmentSchemeDeductionA);
		// Like the income total, deductions are collected by scanning pane types, so deleted panes
		// are no longer subtracted.
		for( Node n : flowpane3.getChildren() ) {
			if( n instanceof TaxReturnTRT0012OtherDeductionTP ) {
				total = subtractDouble(total,((TaxReturnTRT0012OtherDeductionTP)n).getGross());
			}
		}
		
		if( total==null ) {
			NetA_aus.setZalrotroElementValue(null);			
		} else {
			NetA_aus.setZalrotroElementValue(""+total.intValue());
		}	
	}
	/**
	 * Listens to the computed net Australian income and to the capital, foreign and loss inputs,
	 * so this final stage reruns whenever any earlier stage changes.
	 */
	public void updateTotalNetIncomeInit() {
		NetA_capital.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		ListedCountryInternationalDealingsA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		UnlistedCountryInternationalDealingsA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		NetA_otherforeign.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		TaxFrankingCreditsReceivedFromNewZealandCompaniesA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		TaxLossesDeductedTaxDeductionA.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
		NetA_aus.setSingleChangeListener(( s,  s1,  s2) -> { updateTotalNetIncome(); });
	}
	
	/**
	 * Adds net Australian income, net capital gain, both international dealings amounts, other
	 * foreign net income and the franking credits, and then subtracts the losses deducted. For
	 * example, 9000 plus 1000 plus 500, minus losses of 2000, gives 8500.
	 */
	public void updateTotalNetIncome() {
		//NetA_aus + NetA_capital + ListedCountryInternationalDealingsA + UnlistedCountryInternationalDealingsA
		//+ NetA_otherforeign + TaxFrankingCreditsReceivedFromNewZealandCompaniesA - TaxLossesDeductedTaxDeductionA
		Double total = null;
		total = addDouble(total,NetA_aus);
		total = addDouble(total,NetA_capital);
		total = addDouble(total,ListedCountryInternationalDealingsA);
		total = addDouble(total,UnlistedCountryInternationalDealingsA);
		total = addDouble(total,NetA_otherforeign);
		total = addDouble(total,TaxFrankingCreditsReceivedFromNewZealandCompaniesA);
		total = subtractDouble(total,TaxLossesDeductedTaxDeductionA);
				
		if( total==null ) {
			TotalNetIncome.setZalrotroElementValue(null);			
		} else {
			TotalNetIncome.setZalrotroElementValue(""+total.intValue());
		}	
	}

    /**
     * Stores the type, status, year and period dates passed in, and shows the year in the target
     * financial year label.
     */
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        this.type = type;
        this.status = status;
        this.year = year;
        this.startDate = startDate;
        this.endDate = endDate;
        TargetFinancialY.setZalrotroElementValue(year);

		
	}

}
