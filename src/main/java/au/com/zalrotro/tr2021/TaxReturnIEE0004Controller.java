/*
 * Drives an IEE0004 return screen by filling its own bound fields from the model's XBRL document
 * and building one nested sub-panel for each repeatable child element it finds. initialize must
 * run before setModel, because it creates the DocumentBuilder that setModel uses to give each
 * child element its own fresh Document. Each group of repeatable panels has a VBox and an int
 * counter that sets its cap. The matching add method raises the counter, and the delete listener
 * on each panel lowers it. The INT panel and the public officer declaration panel are created only
 * when first needed, and they are dropped again when the return type, the agent ABN or the party
 * type no longer calls for them.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2018.ZalrotroLabelIEE0003PartyTypeCombo;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IEE0004TrusteeOrPartner;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Uses the inherited clearZalrotroXBRL and loadZalrotroXBRL for its own bound fields; the rest of
 * this class manages the nested panels and the labels taken from the business file, the profile
 * and the return details.
 */
public class TaxReturnIEE0004Controller extends ZalrotroBranchController {
    //================================================================================
    // Fields
    //================================================================================

    private DocumentBuilder dBuilder;
    /**
     * Holds the model last passed to setModel, which may be null.
     */
    private IEE0004 iee0004;

    //================================================================================
    // Properties
    //================================================================================
    // FXML Variables

    @FXML private ZalrotroVBox iee0004VBox;

    //------------------------------

    @FXML private ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
    @FXML private ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
    @FXML private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    /**
     * Its change listener, attached in initialize, decides whether the public officer declaration
     * panel exists.
     */
    @FXML protected ZalrotroLabelIEE0003PartyTypeCombo PartyTypeC;

    /**
     * Passed to every child panel this controller creates, and used to report any exception caught
     * here.
     */
    private ErrorDisplay errorDisplay;
    /**
     * Null while no INT panel is shown; set by getIEE0004INT and cleared by setModel or
     * updateAgentDetails.
     */
    private TaxReturnIEE0004INT intdeclaration;
    @FXML private VBox intvbox;

    //================================================================================
    // Constructors
    //================================================================================

    public TaxReturnIEE0004Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        // Runs the inherited setup before the listener is attached, so the combo is already
        // prepared.
        super.initialize();
        // Any change of selection, including one made while a model is loaded, calls
        // changePatryTypeC to re-check the declaration panel.
        PartyTypeC.setSingleComboChangeListener(new ChangeListener<Pair<String,String>>(){
            @Override
            public void changed(ObservableValue<? extends Pair<String, String>> observable, Pair<String, String> oldValue, Pair<String, String> newValue) {
                changePatryTypeC();
            }
        });

        // Namespace-aware builder used to create documents for the child sections
        try {
            // Any failure in building the factory or builder is printed and shown to the user, and
            // dBuilder is left null.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    /**
     * Rebuilds the screen from the given model and may be called again with a different model or
     * with null. It throws whatever buildDocument or a child load throws.
     */
    public void setModel(IEE0004 iee0004) throws Exception {
        this.iee0004 = iee0004;

        // Clears the inherited fields first, so no value from a previous model remains when the
        // new model is null or has no document.
        clearZalrotroXBRL();
        if (iee0004 != null) {
            Document doc = iee0004.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc,doc.getDocumentElement());
            }
        }
        // The panels are removed directly, so their delete listeners never run. That is why the
        // counters are reset by hand below.
        perioddetailscontrolvbox.getChildren().clear();
        perioddetailsnonresidentvbox.getChildren().clear();
        trusteeorpartnervbox.getChildren().clear();
        perioddetailssubstitutedvbox.getChildren().clear();
        perioddetailsfamilytrustvbox.getChildren().clear();
        specifiedindividualvbox.getChildren().clear();
        trusteeorpartnerdeclarationsvbox.getChildren().clear();
        declarationvbox.getChildren().clear();
        // Dropping the reference lets getTaxReturnIEE0004DeclarationOfPublicOfficer build a new
        // panel when this model holds a declaration.
        taxReturnIEE0004DeclarationOfPublicOfficer = null;
        intvbox.getChildren().clear();
        intdeclaration = null;
        
        // Without this reset, the caps in the add methods would still count panels that are no
        // longer shown.
        cmpcount=0;
        nrpcount=0;
        tpcount=0;
        spcount=0;
        ftpcount=0;
        sicount=0;
        tpdeccount=0;
        
        if (iee0004 != null) {
          List<ZalrotroElement> ges,ges2,ges3;
          ZalrotroElement ge,ge2,ge3;
          
            // Only the first RP element is read, and under it only the first
            // InterposedEntityElectionRevocationDetails element.
            ges = iee0004.getChildElementSet("RP");
            if (ges != null && !ges.isEmpty()) {
                ge = ges.get(0);
                if (ge != null) {
                    ges2 = ge.getChildElementSet("InterposedEntityElectionRevocationDetails");
                    if (ges2 != null && !ges2.isEmpty()) {
                        ge2 = ges2.get(0);
                        if (ge2 != null) {
                            ges3 = ge2.getChildElementSet("CentralManagementAndControlInformation");
                            if (ges3 != null && !ges3.isEmpty()) {
                                ge3 = ges3.get(0);
                                if (ge3 != null) {
                                    // A null from the add method means the cap of four is reached
                                    // or construction failed, so the loop stops. With six
                                    // elements, for example, four panels are loaded, the fifth
                                    // call returns null, and the last two are skipped.
                                    for (ZalrotroElement geoap :ge3.getChildElementSet("ControlOutsideAustraliaPartPeriodDetails")) {
                                        TaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails p = addTaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails();
                                        if (p == null) break;
                                        // Each child gets a Document of its own, so the child
                                        // controller loads from a root element that holds only
                                        // that element's content.
                                        Document doc = dBuilder.newDocument();
                                        geoap.appendToElement(doc);
                                        p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                                    }
                                }
                            }
                            ges3 = ge2.getChildElementSet("NonResidentInformation");
                            if (ges3 != null && !ges3.isEmpty()) {
                                ge3 = ges3.get(0);
                                if (ge3 != null) {
                                    // Follows the same pattern for non-resident part-period
                                    // details, which the add method caps at four panels.
                                    for (ZalrotroElement genrp :ge3.getChildElementSet("CompanyNonResidentPartPeriodDetails")) {
                                        TaxReturnIEE0004CompanyNonResidentPartPeriodDetails p = addTaxReturnIEE0004CompanyNonResidentPartPeriodDetails();
                                        Document doc = dBuilder.newDocument();
                                        genrp.appendToElement(doc);
                                        p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                                    }
                                }
                            }
                            // Each TrusteeOrPartner element is cast to IEE0004TrusteeOrPartner and
                            // handed to the panel's own setModel rather than loaded as XBRL. Any
                            // element of another type throws ClassCastException.
                            ges3 = ge2.getChildElementSet("TrusteeOrPartner");
                            if (ges3 != null) {
                                
                                for (ZalrotroElement getp :ges3) {
                                    TaxReturnIEE0004TrusteeOrPartner tp = addTaxReturnIEE0004TrusteeOrPartner();
                                    tp.setModel((IEE0004TrusteeOrPartner)getp);
                                }
                            }
                            ges3 = ge2.getChildElementSet("ElectionDetails");
                            if (ges3 != null && !ges3.isEmpty()) {
                                ge3 = ges3.get(0);
                                if (ge3 != null) {
                                    // The add method allows only one substituted-period panel, so
                                    // a second element gets null and ends the loop.
                                    for (ZalrotroElement geedp :ge3.getChildElementSet("SubstitutedAccountingPeriodDetails")) {
                                        TaxReturnIEE0004SubstitutedAccountingPeriodDetails p = addTaxReturnIEE0004SubstitutedAccountingPeriodDetails();
                                        if (p == null) break;
                                        Document doc = dBuilder.newDocument();
                                        geedp.appendToElement(doc);
                                        p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                                    }
                                }
                            }
                            ges3 = ge2.getChildElementSet("FamilyTrust");
                            if (ges3 != null && !ges3.isEmpty()) {
                                ge3 = ges3.get(0);
                                if (ge3 != null) {
                                    // Fills the separate family trust substituted-period group,
                                    // which is also capped at one panel.
                                    for (ZalrotroElement geftp :ge3.getChildElementSet("SubstitutedAccountingPeriodDetails")) {
                                        TaxReturnIEE0004FTSubstitutedAccountingPeriodDetails p = addTaxReturnIEE0004FTSubstitutedAccountingPeriodDetails();
                                        Document doc = dBuilder.newDocument();
                                        geftp.appendToElement(doc);
                                        p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                                    }
                                }
                            }
                            // Only the first SpecifiedIndividual element is used, and it fills the
                            // single panel allowed in that group.
                            ges3 = ge2.getChildElementSet("SpecifiedIndividual");
                            if (ges3 != null && !ges3.isEmpty()) {
                                ge3 = ges3.get(0);
                                if (ge3 != null) {
                                    TaxReturnIEE0004SpecifiedIndividual p = addSpecifiedIndividual();
                                    Document doc = dBuilder.newDocument();
                                    ge3.appendToElement(doc);
                                    p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                                }
                            }
                        }
                    }
                    ges2 = ge.getChildElementSet("DeclarationOfPublicOfficer");
                    if (ges2 != null && !ges2.isEmpty()) {
                        ge2 = ges2.get(0);
                        if (ge2 != null) {
                            // Reuses the existing declaration panel if one is there, since the
                            // party-type listener may already have made it; otherwise it creates
                            // one.
                            TaxReturnIEE0004DeclarationOfPublicOfficer p = getTaxReturnIEE0004DeclarationOfPublicOfficer();
                            Document doc = dBuilder.newDocument();
                            ge2.appendToElement(doc);
                            p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                        }
                    }
                    ges2 = ge.getChildElementSet("DeclarationOfTrusteeOrPartner");
                    if (ges2 != null && !ges2.isEmpty()) {
                        for (ZalrotroElement gedtp : ges2) {
                            ge2 = gedtp;
                            if (ge2 != null) {
                                // Each declaration element is loaded, up to the ten the box
                                // allows.
                                TaxReturnIEE0004DeclarationOfTrusteeOrPartner p = addTaxReturnIEE0004DeclarationOfTrusteeOrPartner();
                                if (p == null) break;
                                Document doc = dBuilder.newDocument();
                                ge2.appendToElement(doc);
                                p.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                            }
                        }
                    }
                }
            }
            // Creates or reuses the INT panel for the first INT element. A later
            // updateAgentDetails may remove it again if the return type or agent ABN does not
            // qualify.
            ges = iee0004.getChildElementSet("INT");
            if (ges != null && !ges.isEmpty()) {
                ge = ges.get(0);
                if (ge != null) {
                    TaxReturnIEE0004INT sw = getIEE0004INT();
                    Document doc = dBuilder.newDocument();
                    ge.appendToElement(doc);
                    sw.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                }
            }
        }
    }

    /**
     * Treats an empty field as zero, so a sum built from it is never null.
     */
    private Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) {
            return 0.00;
        }
        return result;
    }
    /**
     * Treats a null value as absent. For example, d=null with field 5 gives 5, d=3 with an empty
     * field gives 3, and both empty gives null.
     */
    private Double addDouble(Double d,ZalrotroLabelText glt) {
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
     * With a running value of null, the field is negated, so a field of 5 gives -5. An empty field
     * leaves d unchanged.
     */
    private Double subtractDouble(Double d,ZalrotroLabelText glt) {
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
     * Returns null only when both inputs are null; otherwise it gives the sum of whichever values
     * are present.
     */
    private Double addDouble(Double d,Double dd) {
        if (dd==null) {
            return d;
        }
        if (d == null) {
            return dd;
        }
        return d + dd;
    }

    //============================================================
    // Section @ Repeatable child sections
    //------------------------------------------------------------

    int cmpcount = 0;
    @FXML private VBox perioddetailscontrolvbox;

    @FXML private TaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails addTaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails() {
        // The counter is tested before the add, so counts 0 to 3 pass and at most four panels
        // exist.
        if (cmpcount > 3) return null;
        try {
            TaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails sw = new TaxReturnIEE0004ControlOutsideAustraliaPartPeriodDetails(errorDisplay);
            // The child controller is initialized before the panel is shown.
            sw.getZalrotroController().initialize();
            perioddetailscontrolvbox.getChildren().add(sw);
            cmpcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removing the panel and lowering the count frees a slot for another add.
                    perioddetailscontrolvbox.getChildren().remove(sw);
                    cmpcount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    int nrpcount = 0;
    @FXML private VBox perioddetailsnonresidentvbox;

    /**
     * Uses the same rules as the control panels: at most four, and null when full or on failure.
     */
    @FXML private TaxReturnIEE0004CompanyNonResidentPartPeriodDetails addTaxReturnIEE0004CompanyNonResidentPartPeriodDetails() {
        if (nrpcount > 3) return null;
        try {
            TaxReturnIEE0004CompanyNonResidentPartPeriodDetails sw = new TaxReturnIEE0004CompanyNonResidentPartPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();
            perioddetailsnonresidentvbox.getChildren().add(sw);
            nrpcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    perioddetailsnonresidentvbox.getChildren().remove(sw);
                    nrpcount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    int tpcount = 0;
    @FXML private VBox trusteeorpartnervbox;

    @FXML private TaxReturnIEE0004TrusteeOrPartner addTaxReturnIEE0004TrusteeOrPartner() {
        // A count above 9 blocks the add, which allows at most ten trustee or partner panels.
        if (tpcount > 9) return null;
        try {
            TaxReturnIEE0004TrusteeOrPartner sw = new TaxReturnIEE0004TrusteeOrPartner(errorDisplay);
            sw.getZalrotroController().initialize();
            trusteeorpartnervbox.getChildren().add(sw);
            tpcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    trusteeorpartnervbox.getChildren().remove(sw);
                    tpcount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    int spcount = 0;
    @FXML private VBox perioddetailssubstitutedvbox;

    @FXML private TaxReturnIEE0004SubstitutedAccountingPeriodDetails addTaxReturnIEE0004SubstitutedAccountingPeriodDetails() {
        // Any existing panel blocks the add, so this group holds at most one.
        if (spcount > 0) return null;
        try {
            TaxReturnIEE0004SubstitutedAccountingPeriodDetails sw = new TaxReturnIEE0004SubstitutedAccountingPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();
            perioddetailssubstitutedvbox.getChildren().add(sw);
            spcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    perioddetailssubstitutedvbox.getChildren().remove(sw);
                    spcount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    int ftpcount = 0;
    @FXML private VBox perioddetailsfamilytrustvbox;

    @FXML private TaxReturnIEE0004FTSubstitutedAccountingPeriodDetails addTaxReturnIEE0004FTSubstitutedAccountingPeriodDetails() {
        // Also limited to a single family trust substituted-period panel.
        if (ftpcount > 0) return null;
        try {
            TaxReturnIEE0004FTSubstitutedAccountingPeriodDetails sw = new TaxReturnIEE0004FTSubstitutedAccountingPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();
            perioddetailsfamilytrustvbox.getChildren().add(sw);
            ftpcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    perioddetailsfamilytrustvbox.getChildren().remove(sw);
                    ftpcount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    int sicount = 0;
    @FXML private VBox specifiedindividualvbox;

    @FXML private TaxReturnIEE0004SpecifiedIndividual addSpecifiedIndividual() {
        // Allows one specified individual panel; deleting it allows another to be added.
        if (sicount > 0) return null;
        try {
            TaxReturnIEE0004SpecifiedIndividual sw = new TaxReturnIEE0004SpecifiedIndividual(errorDisplay);
            sw.getZalrotroController().initialize();
            specifiedindividualvbox.getChildren().add(sw);
            sicount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    specifiedindividualvbox.getChildren().remove(sw);
                    sicount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }



    int tpdeccount = 0;
    @FXML private VBox trusteeorpartnerdeclarationsvbox;
    @FXML private VBox declarationvbox;

    @FXML private TaxReturnIEE0004DeclarationOfTrusteeOrPartner addTaxReturnIEE0004DeclarationOfTrusteeOrPartner() {
        // Up to ten declarations; when the group is full, the loop in setModel stops.
        if (tpdeccount > 9) return null;
        try {
            TaxReturnIEE0004DeclarationOfTrusteeOrPartner sw = new TaxReturnIEE0004DeclarationOfTrusteeOrPartner(errorDisplay);
            sw.getZalrotroController().initialize();
            trusteeorpartnerdeclarationsvbox.getChildren().add(sw);
            tpdeccount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    trusteeorpartnerdeclarationsvbox.getChildren().remove(sw);
                    tpdeccount--;
                }
            });
            return sw;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    /**
     * Null while the party type does not call for a declaration. Set by the getter and cleared by
     * setModel and changePatryTypeC.
     */
    protected TaxReturnIEE0004DeclarationOfPublicOfficer taxReturnIEE0004DeclarationOfPublicOfficer;

    @FXML private ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
    @FXML private ZalrotroLabelLabel CurrentNameOrganisationNameDetailsOrganisationalNameT;
    @FXML private ZalrotroLabelLabel AddressDetails_Line1_Text;
    @FXML private ZalrotroLabelLabel AddressDetails_Line2_Text;
    @FXML private ZalrotroLabelLabel AddressDetails_LocalityName_Text;
    @FXML private ZalrotroLabelLabel AddressDetails_StateOrTerritory_Code;
    @FXML private ZalrotroLabelLabel AddressDetails_Postcode_Text;
    @FXML private ZalrotroLabelCountryLabel AddressDetails_Country_Code;

    /**
     * Returns the existing panel if there is one, so repeated calls from setModel and the listener
     * never stack panels in declarationvbox. It returns null if creation fails.
     */
    @FXML private TaxReturnIEE0004DeclarationOfPublicOfficer getTaxReturnIEE0004DeclarationOfPublicOfficer() {
        if (taxReturnIEE0004DeclarationOfPublicOfficer != null) {
            return taxReturnIEE0004DeclarationOfPublicOfficer;
        }

        try {
            taxReturnIEE0004DeclarationOfPublicOfficer = new TaxReturnIEE0004DeclarationOfPublicOfficer(errorDisplay);
            taxReturnIEE0004DeclarationOfPublicOfficer.getZalrotroController().initialize();
            declarationvbox.getChildren().add(taxReturnIEE0004DeclarationOfPublicOfficer);
            // Sets the statement type as soon as the panel exists, since setTaxReturnDetails may
            // have set type before this panel was made.
            updatePublicOfficerDeclaration();
            return taxReturnIEE0004DeclarationOfPublicOfficer;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    /**
     * A null business file blanks every field. A business file with no postal address blanks only
     * the address fields and keeps the identifiers and legal name.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile == null) {
            Identifiers_AustralianBusinessNumber_Identifier.setText(null);
            Identifiers_TaxFileNumber_Identifier.setText(null);
            CurrentNameOrganisationNameDetailsOrganisationalNameT.setText(null);
            AddressDetails_Line1_Text.setText(null);
            AddressDetails_Line2_Text.setText(null);
            AddressDetails_LocalityName_Text.setText(null);
            AddressDetails_StateOrTerritory_Code.setText(null);
            AddressDetails_Postcode_Text.setText(null);
            // The country label is set through its element value, not through setText like the
            // other labels.
            AddressDetails_Country_Code.setZalrotroElementValue(null);
            return;
        } else {
            Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
            Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
            CurrentNameOrganisationNameDetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());
            TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessPostalAddress();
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

    protected AgentDetails agentDetails = null;
    protected Profile profile = null;

    /**
     * Reads the agent details again from the new profile, or clears them, and then rechecks
     * whether the INT panel should be shown.
     */
    public void setProfileDetails(Profile profile) {
        this.profile = profile;
        agentDetails = null;
        if (profile != null) {
            agentDetails= profile.getAgentDetails();
        }
        updateAgentDetails();
    }

    @FXML private ZalrotroLabelLabel Lodgment_PeriodYear_Year;
    private String type;
    private String year;

    /**
     * Only type and year are kept. The three update calls then refresh everything that depends on
     * them.
     */
    public void setTaxReturnDetails(String type,String status, String year, LocalDate startDate, LocalDate endDate) {
        this.type = type;
        this.year = year;
        updateYear();
        updateAgentDetails();
        updatePublicOfficerDeclaration();
    }

    public void updateYear() {
        // Shows the year last given to setTaxReturnDetails, which may be null.
        Lodgment_PeriodYear_Year.setZalrotroElementValue(year);
    }


    /**
     * Creates the INT panel on first use, adds it to intvbox and reuses it afterwards. It returns
     * null if construction fails.
     */
    @FXML private TaxReturnIEE0004INT getIEE0004INT() {
        if (intdeclaration != null) {
            return intdeclaration;
        }
        try {
            intdeclaration = new TaxReturnIEE0004INT(errorDisplay);
            intdeclaration.getZalrotroController().initialize();
            intvbox.getChildren().add(intdeclaration);
            return intdeclaration;
        } catch(Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    public void updateAgentDetails() {
        String agentABN = null;
        if (agentDetails != null) {
            agentABN = agentDetails.getAgentABN();
        }

        // The INT panel needs both a type exactly equal to "iee0004" (case-sensitive) and a
        // non-empty agent ABN. The panel gets the current profile each time this runs.
        if (type != null && type.equals("iee0004") && agentABN != null && !agentABN.isEmpty()) {
            TaxReturnIEE0004INT dec = getIEE0004INT();
            dec.setProfileDetails(profile);
        } else {
            // In every other case the panel is removed and the field is cleared, so a later
            // qualifying call builds a new panel.
            if (intdeclaration != null) {
                intvbox.getChildren().remove(intdeclaration);
                intdeclaration = null;
            }
        }
    }

    public void updatePublicOfficerDeclaration() {
        // With no panel there is nothing to set; the getter calls this again right after it
        // creates a panel.
        if (taxReturnIEE0004DeclarationOfPublicOfficer == null) {
            return;
        }
        // A type of "iee0004" selects "TrueAndCorrect"; any other type, or null, selects
        // "HardCopy".
        if (type != null && type.equals("iee0004")) {
            taxReturnIEE0004DeclarationOfPublicOfficer.setStatementTypeC("TrueAndCorrect");
        } else {
            taxReturnIEE0004DeclarationOfPublicOfficer.setStatementTypeC("HardCopy");
        }
    }

    public void changePatryTypeC() {
        String val = PartyTypeC.getZalrotroElementValue();
        // Only the value "051" keeps or creates the declaration panel; any other value, or null,
        // removes it.
        if (val != null && val.equals("051")) {
            getTaxReturnIEE0004DeclarationOfPublicOfficer();
        } else {
            if (taxReturnIEE0004DeclarationOfPublicOfficer != null) {
                // Clears all of declarationvbox, which holds only this declaration panel, and
                // drops the reference so the next "051" selection builds a new panel.
                declarationvbox.getChildren().clear();
                taxReturnIEE0004DeclarationOfPublicOfficer = null;
            }
        }
    }


}
