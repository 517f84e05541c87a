/*
 * Drives a JavaFX form for a DDCTNS0002 deductions model. The fixed fields load from the model's
 * XML document, and each repeatable entry gets its own sub-pane in the flow pane fp1. setModel
 * reloads the fixed fields and strips every sub-pane of the thirteen kinds. It then calls the
 * matching add method for each element in each named child set, and loads that element into the
 * new pane's controller. Each add method inserts its pane after its kind's header and after panes
 * of that kind already there, so entries keep model order. initialize must run before setModel,
 * which uses the DocumentBuilder it creates.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnDDCTNS0002Controller extends ZalrotroBranchController {
    /**
     * Created once in initialize and reused by setModel to make one fresh empty Document per child
     * element; it stays null if creating it failed.
     */
    protected DocumentBuilder dBuilder;

    /**
     * The pattern always prints two decimals and at least one integer digit, so 3.5 formats as
     * "3.50" and 0 as "0.00".
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    //model object
    protected DDCTNS0002 ddctns0002;

    /**
     * Parent of the header titled panes and of every dynamic sub-pane; the add methods find each
     * header with indexOf on this pane's children, so each header must be a direct child here.
     */
    @FXML
    protected ZalrotroFlowPane fp1;

    /**
     * Each of these thirteen headers marks where panes of one kind go, for example addCar inserts
     * its panes right after ddctns0002car and addDonation after ddctns0002donations.
     */
    @FXML
    protected TitledPane ddctns0002car;
    @FXML
    protected TitledPane ddctns0002travel;
    @FXML
    protected TitledPane ddctns0002clothing;
    @FXML
    protected TitledPane ddctns0002education;
    @FXML
    protected TitledPane ddctns0002otherwork;
    @FXML
    protected TitledPane ddctns0002donations;
    @FXML
    protected TitledPane ddctns0002interest;
    @FXML
    protected TitledPane ddctns0002dividend;
    @FXML
    protected TitledPane ddctns0002taxaffairs;
    @FXML
    protected TitledPane ddctns0002personalsuper;
    @FXML
    protected TitledPane ddctns0002projectpool;
    @FXML
    protected TitledPane ddctns0002forest;
    @FXML
    protected TitledPane ddctns0002other;

    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_EducationReduction_Amount;
    @FXML
    private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_EducationNet_Amount;

    /**
     * Shows the business TFN passed in through setBusinessDetails.
     */
    @FXML
    private ZalrotroLabelLabel TaxFileNumberId;

    protected ErrorDisplay errorDisplay;

    /**
     * initialize and every add method show an exception's message on this display after printing
     * its stack trace.
     */
    public TaxReturnDDCTNS0002Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        // The superclass setup runs first, then the XML builder is prepared.
        super.initialize();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // The factory settings apply only to builders created after them, so namespace
            // awareness is set before newDocumentBuilder.
            dbFactory.setNamespaceAware(true);

            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            // The message is displayed rather than rethrown, so the screen still opens with
            // dBuilder left null.
            errorDisplay.displayError(e.getMessage());
        }
    }

    //set object model
    public void setModel(DDCTNS0002 ddctns0002) throws Exception {
        this.ddctns0002 = ddctns0002;
        //clear existing zalrotro stuff from the screen
        clearZalrotroXBRL();
        // A null model skips the fixed-field load but still falls through to the sub-pane removal
        // and expansion, leaving a form with no entries.
        if (ddctns0002 != null) {
            //get the document
            Document doc = ddctns0002.buildDocument();
            // The fixed fields are loaded starting from the document's root element.
            if (doc != null) {
                // Load the actual UI
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        //clear out child panes before reloading
        ArrayList<Node> remove = new ArrayList<Node>();
        // Matches are gathered into a separate list and removed in one call after the loop,
        // because removing from fp1's children while the for-each walks them would break the
        // iteration.
        for(Node n : fp1.getChildren()){
            if(n instanceof TaxReturnDDCTNS0002Car)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Travel)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Clothing)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Education)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002OtherWork)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Donation)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Interest)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Dividend)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002TaxAffairs)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002PersonalSuper)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002ProjectPool)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Forest)
                remove.add(n);
            if(n instanceof TaxReturnDDCTNS0002Other)
                remove.add(n);

        }
        // Removal comes after the fixed-field load and before any re-adding, so calling setModel
        // again replaces the entries instead of stacking a second copy under each header.
        fp1.getChildren().removeAll(remove);
        //fill in the car, travel, clothing, self education, other work, gifts, interest, dividend, affairs, personal super, project pool, forest, other
        if (ddctns0002 != null) {
            // Each named element set maps to one add method, e.g. "Car" to addCar; an empty set
            // runs no iterations and adds no pane.
            List<ZalrotroElement> ges = ddctns0002.getChildElementSet("Car");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Car sw = addCar();
                // A separate Document per element keeps each entry's data apart; the sub-pane then
                // loads from whatever root element appendToElement gave that document.
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                // Since addCar puts each new pane after the Car panes already added, three Car
                // elements appear under the header in the same order as in the set.
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("Travel");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Travel sw = addTravel();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("Clothing");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Clothing sw = addClothing();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            // The "SelfEducation" elements feed addEducation; the element names here differ from
            // the pane class names, so both must be kept in step when renaming.
            ges = ddctns0002.getChildElementSet("SelfEducation");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Education sw = addEducation();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("OtherWorkRelatedExpenses");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002OtherWork sw = addOtherWork();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            // "GiftsorDonations" elements become Donation panes under ddctns0002donations.
            ges = ddctns0002.getChildElementSet("GiftsorDonations");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Donation sw = addDonation();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("InterestDeductions");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Interest sw = addInterest();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("DividendDeductions");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Dividend sw = addDividend();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            // "CostofManagingTaxAffairs" elements become TaxAffairs panes.
            ges = ddctns0002.getChildElementSet("CostofManagingTaxAffairs");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002TaxAffairs sw = addTaxAffairs();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("PersonalSuperContributions");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002PersonalSuper sw = addPersonalSuper();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            ges = ddctns0002.getChildElementSet("ProjectPool");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002ProjectPool sw = addProjectPool();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            // "ForestryManagedInvestment" elements become Forest panes under ddctns0002forest.
            ges = ddctns0002.getChildElementSet("ForestryManagedInvestment");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Forest sw = addForest();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
            // Last of the thirteen sets; after it every kind has been rebuilt from the model.
            ges = ddctns0002.getChildElementSet("OtherDeductions");
            for(ZalrotroElement ge : ges){
                TaxReturnDDCTNS0002Other sw = addOther();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        //expand the display
        expandTitlePanes();
    }
    /**
     * Reads the field's number and turns a null from getDouble into 0.0, so callers can do
     * arithmetic without a null check.
     */
    protected Double getDouble(ZalrotroLabelText glt){
        Double result = glt.getDouble();
        if(result == null)
            return 0.0d;
        return result;
    }
    /**
     * Adds the field's value to a running total while letting either side be null. Total 12.5 and
     * field 7.5 give 20.0; a null field returns the total unchanged. A null total returns the
     * field value, and both null give null.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt){
        Double result = glt.getDouble();
        if(result == null)
            return d;
        if(d == null)
            return result;
        return d + result;
    }
    /**
     * Subtracts the field's value from a running total. Total 100.0 and field 30.0 give 70.0; a
     * null total gives the negated field value, -30.0. A null field returns the total as is.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt){
        Double result = glt.getDouble();
        if(result == null)
            return d;
        if(d == null)
            return -result;
        return d - result;
    }
    /**
     * Same null rules as the field version, for two plain values: 5.0 and null give 5.0, and null
     * with null gives null.
     */
    protected Double addDouble(Double d, Double dd){
        if(dd == null)
            return d;
        if(d == null)
            return dd;
        return d + dd;
    }

    //programmatically add a Car
    @FXML
    protected TaxReturnDDCTNS0002Car addCar(){
        // Builds a Car pane, places it under its header and wires its delete listener. @FXML lets
        // the loaded FXML reference this method as a handler, while setModel calls it directly and
        // uses the returned pane. Any exception from construction, initialization or placement is
        // printed and displayed, and null is returned.
        try {
            TaxReturnDDCTNS0002Car sw = new TaxReturnDDCTNS0002Car();
            // The pane's controller is initialized before insertion, so it is ready before
            // setModel loads data into it.
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            // Worked case: children [ddctns0002car, Car, Car, ddctns0002travel] give index 0. The
            // scan passes positions 1 and 2, stops at 3, and the new pane goes in at 3, just
            // before the travel header. The scan needs some node after the run of Car panes,
            // otherwise get throws and the catch returns null.
            int index = children.indexOf(ddctns0002car);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Car; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    // The handler only takes this pane out of fp1; it does not change ddctns0002.
                    fp1.getChildren().remove(sw);
                }
            });

            // The caller gets the pane back so it can load the matching element into its
            // controller.
            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Travel
    @FXML
    protected TaxReturnDDCTNS0002Travel addTravel(){
        // Same steps as addCar, anchored on ddctns0002travel and skipping over existing Travel
        // panes.
        try {
            TaxReturnDDCTNS0002Travel sw = new TaxReturnDDCTNS0002Travel();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002travel);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Travel; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Clothing
    @FXML
    protected TaxReturnDDCTNS0002Clothing addClothing(){
        // Same steps, anchored on ddctns0002clothing; fed by the "Clothing" element set.
        try {
            TaxReturnDDCTNS0002Clothing sw = new TaxReturnDDCTNS0002Clothing();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002clothing);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Clothing; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Education
    @FXML
    protected TaxReturnDDCTNS0002Education addEducation(){
        // Anchored on ddctns0002education and fed by the "SelfEducation" elements.
        try {
            TaxReturnDDCTNS0002Education sw = new TaxReturnDDCTNS0002Education();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002education);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Education; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a OtherWork
    @FXML
    protected TaxReturnDDCTNS0002OtherWork addOtherWork(){
        // Anchored on ddctns0002otherwork and fed by the "OtherWorkRelatedExpenses" elements.
        try {
            TaxReturnDDCTNS0002OtherWork sw = new TaxReturnDDCTNS0002OtherWork();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002otherwork);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002OtherWork; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Donation
    @FXML
    protected TaxReturnDDCTNS0002Donation addDonation(){
        // Anchored on ddctns0002donations and fed by the "GiftsorDonations" elements.
        try {
            TaxReturnDDCTNS0002Donation sw = new TaxReturnDDCTNS0002Donation();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002donations);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Donation; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Interest
    @FXML
    protected TaxReturnDDCTNS0002Interest addInterest(){
        // Anchored on ddctns0002interest and fed by the "InterestDeductions" elements.
        try {
            TaxReturnDDCTNS0002Interest sw = new TaxReturnDDCTNS0002Interest();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002interest);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Interest; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Dividend
    @FXML
    protected TaxReturnDDCTNS0002Dividend addDividend(){
        // Anchored on ddctns0002dividend. The Dividend pane's constructor loads its FXML with the
        // controller from getZalrotroController, so initialize here runs on that same controller.
        try {
            TaxReturnDDCTNS0002Dividend sw = new TaxReturnDDCTNS0002Dividend();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002dividend);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Dividend; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a TaxAffairs
    @FXML
    protected TaxReturnDDCTNS0002TaxAffairs addTaxAffairs(){
        // Anchored on ddctns0002taxaffairs and fed by the "CostofManagingTaxAffairs" elements.
        try {
            TaxReturnDDCTNS0002TaxAffairs sw = new TaxReturnDDCTNS0002TaxAffairs();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002taxaffairs);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002TaxAffairs; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a PersonalSuper
    @FXML
    protected TaxReturnDDCTNS0002PersonalSuper addPersonalSuper(){
        // Anchored on ddctns0002personalsuper and fed by the "PersonalSuperContributions"
        // elements.
        try {
            TaxReturnDDCTNS0002PersonalSuper sw = new TaxReturnDDCTNS0002PersonalSuper();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002personalsuper);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002PersonalSuper; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a ProjectPool
    @FXML
    protected TaxReturnDDCTNS0002ProjectPool addProjectPool(){
        // Anchored on ddctns0002projectpool and fed by the "ProjectPool" elements.
        try {
            TaxReturnDDCTNS0002ProjectPool sw = new TaxReturnDDCTNS0002ProjectPool();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002projectpool);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002ProjectPool; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Forest
    @FXML
    protected TaxReturnDDCTNS0002Forest addForest(){
        // Anchored on ddctns0002forest and fed by the "ForestryManagedInvestment" elements.
        try {
            TaxReturnDDCTNS0002Forest sw = new TaxReturnDDCTNS0002Forest();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002forest);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Forest; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    //programmatically add a Other
    @FXML
    protected TaxReturnDDCTNS0002Other addOther(){
        // Anchored on ddctns0002other and fed by the "OtherDeductions" elements; its header comes
        // last in setModel's order.
        try {
            TaxReturnDDCTNS0002Other sw = new TaxReturnDDCTNS0002Other();
            sw.getZalrotroController().initialize();

            //find the position to add to
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0002other);
            for(++index; fp1.getChildren().get(index) instanceof TaxReturnDDCTNS0002Other; ++index);
            fp1.getChildren().add(index, sw);
            //add a delete listener
            sw.addDeleteListener(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent actionEvent) {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        } catch (Exception e){
            e.printStackTrace();
            // As in every add method, setModel receives null here when the pane could not be built
            // or placed.
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }



    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        // A null master file leaves the TFN label as it was; otherwise the label takes the TFN
        // from the master file.
        if(businessMasterFile != null) {
            TaxFileNumberId.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    public void setProfileDetails(Profile profileXBRL) {

    }
}
