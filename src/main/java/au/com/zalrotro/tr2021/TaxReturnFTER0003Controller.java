/*
 * Drives the FTER0003 form: it fills read-only labels from the business master file and the
 * lodgment year, and rebuilds the form's repeating sub-panels from a model. setModel first reloads
 * the bound fields from the model's whole XBRL document. It then clears each section container and
 * recreates one sub-panel per matching child element of the first RP element. Each of these is
 * loaded from its own document, built by dBuilder in initialize, so initialize must run first.
 * Per-section counters cap how many panels can be added, and delete listeners decrement them. A
 * single intermediary declaration panel is shown only while the return type and the profile's
 * agent ABN allow it.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.FTER0003InterposedEntity;
import au.com.zalrotro.trn.FTER0003Trustee;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.time.LocalDate;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Tax Return Controller class
 */
public class TaxReturnFTER0003Controller extends ZalrotroBranchController {

    /* document builder */
    private DocumentBuilder dBuilder;

    /**
     * Model most recently passed to setModel; may be null.
     */
    private FTER0003 fter0003;

    @FXML
    private VBox intermediarysection;

    @FXML
    private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    /**
     * Receives the messages for caught exceptions and for the limits reached in the add methods.
     */
    private ErrorDisplay errorDisplay;
    @FXML
    private ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier;
    @FXML
    private ZalrotroLabelLabel OrganisationNameDetails_OrganisationalName_Text;
    @FXML
    private ZalrotroLabelLabel Line1T;
    @FXML
    private ZalrotroLabelLabel Line2T;
    @FXML
    private ZalrotroLabelLabel LocalityNameT;
    @FXML
    private ZalrotroLabelLabel StateOrTerritoryC;
    @FXML
    private ZalrotroLabelLabel PostcodeT;
    @FXML
    private ZalrotroLabelCountryLabel AddressDetails_Country_Code;
    private Profile profile;
    private AgentDetails agentDetails;
    /**
     * Cached intermediary declaration panel; non-null only while it is held for
     * intermediarysection. It is created lazily by getFTER0003Declaration and dropped by
     * updateAgentDetails or setModel.
     */
    private TaxReturnFTER0003Declaration intdeclaration;

    /* Error display */
    public TaxReturnFTER0003Controller(ErrorDisplay errorDisplay) {
        super();
        // The error display is stored before initialize runs, because initialize reports builder
        // failures through it.
        this.errorDisplay = errorDisplay;

    }

    /**
     * Set up the controller from the FXML
     */
    @Override
    public void initialize() {
        /* Set up the framework */
        super.initialize();

        /* build doc builder */
        try {
            // If building the document builder fails, the error is shown and dBuilder stays null.
            // Later setModel calls that copy child elements into new documents depend on it.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

    }

    /**
     * Update the UI controls from the business details
     * @param businessMasterFile Business master file
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        // A null master file blanks every label, including the country, so nothing from an earlier
        // business stays visible.
        if (businessMasterFile == null) {
            Identifiers_AustralianBusinessNumber_Identifier.setText(null);
            Identifiers_TaxFileNumber_Identifier.setText(null);
            OrganisationNameDetails_OrganisationalName_Text.setText(null);
            Line1T.setText(null);
            Line2T.setText(null);
            LocalityNameT.setText(null);
            StateOrTerritoryC.setText(null);
            PostcodeT.setText(null);
            AddressDetails_Country_Code.setZalrotroElementValue(null);
        } else {
            Identifiers_AustralianBusinessNumber_Identifier.setText(businessMasterFile.getBusinessABN());
            Identifiers_TaxFileNumber_Identifier.setText(businessMasterFile.getBusinessTFN());
            OrganisationNameDetails_OrganisationalName_Text.setText(businessMasterFile.getBusinessLegalName());
            // Address fields come only from the postal address. When it is missing, they are
            // cleared rather than left holding a previous business's values.
            TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessPostalAddress();
            if (addr != null) {
                Line1T.setText(addr.getLine1T());
                Line2T.setText(addr.getLine2T());
                LocalityNameT.setText(addr.getLocalityNameT());
                StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                PostcodeT.setText(addr.getPostcodeT());
                AddressDetails_Country_Code.setZalrotroElementValue(addr.getCountryC());
            } else {
                Line1T.setText(null);
                Line2T.setText(null);
                LocalityNameT.setText(null);
                StateOrTerritoryC.setText(null);
                PostcodeT.setText(null);
                AddressDetails_Country_Code.setZalrotroElementValue(null);
            }
        }
    }

    /**
     * Set the profile details on the controller. This is passed through to any interested widgets.
     *
     * @param profile XML Profile
     */
    public void setProfileDetails(Profile profile) {
        // agentDetails is derived from the profile and reset to null first, so passing a null
        // profile also drops the agent. updateAgentDetails then decides whether the declaration
        // panel should exist.
        this.profile = profile;
        agentDetails = null;
        if (profile != null) {
            agentDetails = profile.getAgentDetails();
        }
        updateAgentDetails();
    }

    /**
     * Set the model and update the form from it
     * @param fter0003 FTER0003 model
     * @throws Exception Hopefully not
     */
    public void setModel(FTER0003 fter0003) throws Exception {
        this.fter0003 = fter0003;
        // Bound fields are cleared before loading, so a null model or a null document leaves the
        // form empty instead of stale.
        clearZalrotroXBRL();
        if (fter0003 != null) {
            Document doc = fter0003.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        /* Clear any elements that need clearing */
        perioddetailscontrolvbox.getChildren().clear();
        // Each container is cleared and its counter reset together. Otherwise the caps in the add
        // methods would still count panels that were removed.
        trusteesvbox.getChildren().clear();
        perioddetailssubstitutedvbox.getChildren().clear();
        interposedentityvbox.getChildren().clear();
        trusteedeclarationsvbox.getChildren().clear();
        intermediarysection.getChildren().clear();
        cmpcount = 0;
        // Dropped after intermediarysection is cleared, so a new declaration panel is built
        // instead of reusing a detached one.
        intdeclaration = null;
        // After the reset, updateAgentDetails may build a fresh declaration panel if the type and
        // agent ABN still qualify.
        updateAgentDetails();
        trusteecount = 0;
        subcount = 0;
        interposedcount = 0;
        trusteedeccount = 0;
        /* do the RP details */
        if (fter0003 != null) {
            // Only the first RP element is used; any further RP elements are ignored.
            List<ZalrotroElement> gesrp = fter0003.getChildElementSet("RP");
            if ((gesrp != null) && (!gesrp.isEmpty())) {
                ZalrotroElement gerp = gesrp.get(0);
                if (gerp != null) {
                    // CentralManagementOutsideAustralia
                    {
                        List<ZalrotroElement> ges = gerp.getChildElementSet("CentralManagementOutsideAustralia");
                        if ((ges != null) && (!ges.isEmpty())) {
                            ZalrotroElement gepd = ges.get(0);
                            if (gepd != null) {
                                List<ZalrotroElement> gesp = gepd.getChildElementSet("PeriodDetails");
                                // Each PeriodDetails child is copied into its own new document, so
                                // the sub-panel's loadZalrotroXBRL sees that element as the
                                // document root.
                                for (ZalrotroElement gep : gesp) {
                                    TaxReturnFTER0003ControlPeriodDetails sw = addPeriodDetailsControl();
                                    Document doc = dBuilder.newDocument();
                                    gep.appendToElement(doc);
                                    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                                }
                            }
                        }
                    }
                    // Trustee
                    {
                        List<ZalrotroElement> ges = gerp.getChildElementSet("Trustee");
                        for (ZalrotroElement ge : ges) {
                            TaxReturnFTER0003TrusteeVBox sw = addTrustee();
                            // The cast requires every Trustee child to be an FTER0003Trustee; any
                            // other subtype throws ClassCastException.
                            sw.setModel((FTER0003Trustee) ge);
                        }
                    }
                    // ElectionOrVariationIncomeYear
                    {
                        List<ZalrotroElement> ges = gerp.getChildElementSet("ElectionOrVariationIncomeYear");
                        if ((ges != null) && (!ges.isEmpty())) {
                            ZalrotroElement gepd = ges.get(0);
                            if (gepd != null) {
                                // Substituted periods are nested one level down, under the first
                                // ElectionOrVariationIncomeYear element.
                                List<ZalrotroElement> gesp = gepd.getChildElementSet("SubstitutedAccountingPeriodDetails");
                                for (ZalrotroElement gep : gesp) {
                                    TaxReturnFTER0003SubstitutedAccountingPeriodDetails sw = addPeriodDetailsSubstituted();
                                    Document doc = dBuilder.newDocument();
                                    gep.appendToElement(doc);
                                    sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                                }
                            }
                        }
                    }
                    // FamilyTrustRevocation
                    {
                        List<ZalrotroElement> ges = gerp.getChildElementSet("FamilyTrustRevocation");
                        if ((ges != null) && (!ges.isEmpty())) {
                            ZalrotroElement gepd = ges.get(0);
                            if (gepd != null) {
                                List<ZalrotroElement> gesp = gepd.getChildElementSet("InterposedEntity");
                                for (ZalrotroElement gep : gesp) {
                                    TaxReturnFTER0003InterposedEntityVBox sw = addInterposedEntity();
                                    // Interposed entities come from under the first
                                    // FamilyTrustRevocation element and must be
                                    // FTER0003InterposedEntity instances for the cast.
                                    sw.setModel((FTER0003InterposedEntity) gep);
                                }
                            }
                        }
                    }
                    // DeclarationOfTrustee
                    {
                        List<ZalrotroElement> ges = gerp.getChildElementSet("DeclarationOfTrustee");
                        // Trustee declarations are direct RP children, loaded through a copied
                        // document the same way as the period details.
                        for (ZalrotroElement ge : ges) {
                            TaxReturnFTER0003DeclarationOfTrustee sw = addTrusteeDeclaration();
                            Document doc = dBuilder.newDocument();
                            ge.appendToElement(doc);
                            sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                        }
                    }
                }
            }
            /* Do the INT details */
            gesrp = fter0003.getChildElementSet("INT");
            if ((gesrp != null) && (!gesrp.isEmpty())) {
                ZalrotroElement geint = gesrp.get(0);
                if (geint != null) {
                    // When an INT element is present, the declaration panel is created or reused
                    // no matter what updateAgentDetails decided, and then loaded from the first
                    // INT element.
                    TaxReturnFTER0003Declaration d = getFTER0003Declaration();
                    Document doc = dBuilder.newDocument();
                    geint.appendToElement(doc);
                    d.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                }
            }
        }
    }


    /**
     * Treats an empty or unparsed field as zero, so the result is never null.
     */
    private Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) {
            return 0d;
        }
        return result;
    }

    /**
     * Null-tolerant sum that keeps null only when both sides are null. With d=null and a field of
     * 5 it returns 5; with d=3 and an empty field it returns 3; with both present, 3 and 5 give 8.
     */
    private Double addDouble(Double d, ZalrotroLabelText glt) {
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
     * Null-tolerant difference. With d=null and a field of 5 it returns -5; with an empty field it
     * returns d unchanged, which may be null.
     */
    private Double subtractDouble(Double d, ZalrotroLabelText glt) {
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
     * Same null rules as the field-based addDouble, applied to two values.
     */
    private Double addDouble(Double d, Double dd) {
        if (dd == null) {
            return d;
        }
        if (d == null) {
            return dd;
        }
        return d + dd;
    }


    /**
     * Number of central-management period panels currently in perioddetailscontrolvbox.
     */
    int cmpcount = 0;

    @FXML
    private VBox perioddetailscontrolvbox;

    /**
     * Adds one period panel and returns it, or returns null at the cap or when construction fails.
     * The check allows counts 0 to 11, so the twelfth panel is accepted and the thirteenth is
     * refused with a message.
     */
    @FXML
    private TaxReturnFTER0003ControlPeriodDetails addPeriodDetailsControl() {
        /* Limit to 12 */
        if (cmpcount > 11) {
            errorDisplay.displayError("Max 12 periods of central management and control outside Australia.");
            return null;
        }

        try {
            TaxReturnFTER0003ControlPeriodDetails sw = new TaxReturnFTER0003ControlPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();
            perioddetailscontrolvbox.getChildren().add(sw);
            cmpcount++;
            // The delete listener removes the panel and decrements the count, keeping cmpcount
            // equal to the number of children.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    perioddetailscontrolvbox.getChildren().remove(sw);
                    cmpcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        return null;
    }

    int trusteecount = 0;

    @FXML
    private VBox trusteesvbox;

    /**
     * Capped at 10 trustee panels. Unlike the period limit, reaching this cap returns null without
     * showing a message.
     */
    @FXML
    private TaxReturnFTER0003TrusteeVBox addTrustee() {
        /* Limit to 10 */
        if (trusteecount > 9) {
            return null;
        }

        try {
            TaxReturnFTER0003TrusteeVBox sw = new TaxReturnFTER0003TrusteeVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            trusteesvbox.getChildren().add(sw);
            trusteecount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    trusteesvbox.getChildren().remove(sw);
                    trusteecount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        return null;
    }


    int subcount = 0;

    @FXML
    private VBox perioddetailssubstitutedvbox;

    @FXML
    private TaxReturnFTER0003SubstitutedAccountingPeriodDetails addPeriodDetailsSubstituted() {
        /* Limit to 1 */
        if (subcount > 0) {
            errorDisplay.displayError("Max 1 substituted accounting period, one is enough for anybody.");
            return null;
        }

        try {
            TaxReturnFTER0003SubstitutedAccountingPeriodDetails sw = new TaxReturnFTER0003SubstitutedAccountingPeriodDetails(errorDisplay);
            sw.getZalrotroController().initialize();
            perioddetailssubstitutedvbox.getChildren().add(sw);
            subcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    perioddetailssubstitutedvbox.getChildren().remove(sw);
                    subcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        return null;
    }


    int interposedcount = 0;

    @FXML
    private VBox interposedentityvbox;

    /**
     * Capped at 120 interposed-entity panels; at the cap it returns null silently.
     */
    @FXML
    private TaxReturnFTER0003InterposedEntityVBox addInterposedEntity() {
        /* Limit to 120 */
        if (interposedcount > 119) {
            return null;
        }

        try {
            TaxReturnFTER0003InterposedEntityVBox sw = new TaxReturnFTER0003InterposedEntityVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            interposedentityvbox.getChildren().add(sw);
            interposedcount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    interposedentityvbox.getChildren().remove(sw);
                    interposedcount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        return null;
    }

    int trusteedeccount = 0;

    @FXML
    private VBox trusteedeclarationsvbox;

    /**
     * Capped at 10 trustee declaration panels; at the cap it returns null silently.
     */
    @FXML
    private TaxReturnFTER0003DeclarationOfTrustee addTrusteeDeclaration() {
        /* Limit to 10 */
        if (trusteedeccount > 9) {
            return null;
        }

        try {
            TaxReturnFTER0003DeclarationOfTrustee sw = new TaxReturnFTER0003DeclarationOfTrustee(errorDisplay);
            sw.getZalrotroController().initialize();
            trusteedeclarationsvbox.getChildren().add(sw);
            trusteedeccount++;
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    trusteedeclarationsvbox.getChildren().remove(sw);
                    trusteedeccount--;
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
    private ZalrotroLabelLabel Lodgment_PeriodYear_Year;
    /**
     * Return type set by setTaxReturnDetails and compared in updateAgentDetails.
     */
    private String type;
    private String year;

    /**
     * Returns the cached panel when there is one. Otherwise it creates, initializes and attaches a
     * new one, and returns null on failure. At most one panel is held at a time.
     */
    @FXML
    private TaxReturnFTER0003Declaration getFTER0003Declaration() {
        /* Limit to 1 */
        if (intdeclaration != null) {
            return intdeclaration;
        }

        try {
            intdeclaration = new TaxReturnFTER0003Declaration(errorDisplay);
            intdeclaration.getZalrotroController().initialize();
            intermediarysection.getChildren().add(intdeclaration);
            return intdeclaration;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        return null;
    }


    /**
     * Used to set the details of the current tax return into the controller.
     *
     * @param type      Type of the return
     * @param status    Status of the return
     * @param year      Year, as a string
     * @param startDate Start date of period
     * @param endDate   End date of period
     */
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
        // Only type and year are stored; status and the period dates are not kept.
        this.type = type;
        this.year = year;
        updateYear();
        updateAgentDetails();
    }

    /**
     * Sets the year
     */
    public void updateYear() {
        // The year is pushed to the label as given, including null before any return details have
        // been set.
        Lodgment_PeriodYear_Year.setZalrotroElementValue(year);
    }

    /**
     * When a specific agent is set, this method is called to correctly load the
     * correct client declaration.
     */
    public void updateAgentDetails() {
        // The panel is shown only when type equals "fter0003" exactly and the agent ABN is
        // non-empty. For example, a type of "FTER0003", or an agent ABN of "", removes any
        // existing panel.
        String agentABN = null;
        if (agentDetails != null) {
            agentABN = agentDetails.getAgentABN();
        }

        if (type != null && type.equals("fter0003") && agentABN != null && !agentABN.isEmpty()) {
            TaxReturnFTER0003Declaration dec = getFTER0003Declaration();
            // The profile is passed again on every qualifying call, so a reused panel also picks
            // up the latest profile.
            dec.setProfileDetails(profile);
        } else {
            if (intdeclaration != null) {
                intermediarysection.getChildren().remove(intdeclaration);
                intdeclaration = null;
            }
        }
    }

}
