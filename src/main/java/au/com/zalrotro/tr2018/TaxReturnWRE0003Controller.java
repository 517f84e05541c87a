/*
 * Drives the WRE0003 work-related expense screen. setModel fills the top-level fields from the
 * model's XBRL document, then rebuilds five repeating lists (car, travel, clothing, education and
 * other). It does this by creating one child box per stored element and loading that element into
 * the child's controller. The add methods, also reachable from FXML, build a child box, append it
 * followed by its own delete button, and wire the removal. Education entries feed a net figure:
 * their gross amounts are summed, the reduction field is subtracted, and the whole-number result
 * goes into the net field. initialize must run before setModel, since setModel uses the
 * DocumentBuilder created there.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnWRE0003Controller extends ZalrotroBranchController {

    /**
     * Namespace-aware builder created in initialize; setModel uses it to make a fresh Document per
     * child element, and it stays null if initialize failed or has not run.
     */
    private DocumentBuilder dBuilder;
    private WRE0003 wre0003;
    private NumberFormat format2dp = new DecimalFormat( "#0.00" );

    @FXML private ZalrotroVBox wre0003VBox;

    /**
     * Containers for the five repeating lists; each entry takes two consecutive children, the
     * entry box followed by its delete button.
     */
    @FXML private VBox wre0003carvbox;
    @FXML private VBox wre0003travelvbox;
    @FXML private VBox wre0003clothingvbox;
    @FXML private VBox wre0003educationvbox;
    @FXML private VBox wre0003othervbox;
    /**
     * User-entered education reduction; updateNetEducationInit hooks its changes to
     * updateNetEducation.
     */
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_EducationReduction_Amount;
    /**
     * Computed net education amount, written only by updateNetEducation.
     */
    @FXML private ZalrotroLabelZeroDecimalPositiveNumber IncomeTax_Deduction_EducationNet_Amount;

    /**
     * Filled with the business TFN in setBusinessDetails.
     */
    @FXML private ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

    private ErrorDisplay errorDisplay;

    public TaxReturnWRE0003Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        // A failure here is reported through errorDisplay rather than thrown, so the reduction
        // listener below is still attached.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        updateNetEducationInit();
    }

    public void setModel(WRE0003 wre0003) throws Exception {
        this.wre0003 = wre0003;
        // Clearing first means a null model leaves the top-level fields and all five lists empty,
        // with nothing left over from a previous model.
        clearZalrotroXBRL();
        if (wre0003 != null) {
            Document doc = wre0003.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc,doc.getDocumentElement());
            }
        }
        // Each list is cleared before it is rebuilt, because the add methods append, so calling
        // setModel again does not duplicate entries or delete buttons.
        wre0003carvbox.getChildren().clear();
        if (wre0003 != null) {
            List<ZalrotroElement> ges = wre0003.getChildElementSet("wre0003Car");
            for (ZalrotroElement ge : ges) {
                TaxReturnWRE0003CarVBox sw = addCar();
                // Each child element goes into its own new Document so the child controller
                // receives it as the document element; for example, three wre0003Car elements give
                // three car boxes, each loaded from a one-element document.
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        wre0003travelvbox.getChildren().clear();
        if (wre0003 != null) {
            List<ZalrotroElement> ges = wre0003.getChildElementSet("wre0003Travel");
            for (ZalrotroElement ge : ges) {
                TaxReturnWRE0003TravelVBox sw = addTravel();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        wre0003clothingvbox.getChildren().clear();
        if (wre0003 != null) {
            List<ZalrotroElement> ges = wre0003.getChildElementSet("wre0003Clothing");
            for (ZalrotroElement ge : ges) {
                TaxReturnWRE0003ClothingVBox sw = addClothing();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        // Education boxes are built through addEducation, so each one gets the listener that
        // recomputes the net education amount.
        wre0003educationvbox.getChildren().clear();
        if (wre0003 != null) {
            List<ZalrotroElement> ges = wre0003.getChildElementSet("wre0003Education");
            for (ZalrotroElement ge : ges) {
                TaxReturnWRE0003EducationVBox sw = addEducation();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        wre0003othervbox.getChildren().clear();
        if (wre0003 != null) {
            List<ZalrotroElement> ges = wre0003.getChildElementSet("wre0003Other");
            for (ZalrotroElement ge : ges) {
                TaxReturnWRE0003OtherVBox sw = addOther();
                Document doc = dBuilder.newDocument();
                ge.appendToElement(doc);
                sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
    }

    private Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) {
            return 0.0d;
        }
        return result;
    }

    private Double addDouble(Double d, ZalrotroLabelText glt){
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
     * Null means an empty field. An empty field returns d unchanged; a null d with a filled field
     * gives the negation, for example no education entries and a reduction of 250 give -250.
     */
    private Double subtractDouble(Double d, ZalrotroLabelText glt){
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
     * Null-aware sum where null means no value yet: null plus 40 is 40, and null plus null stays
     * null, which lets updateNetEducation tell no gross apart from a zero gross.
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
     * Builds and initializes a car entry, then appends it followed by a delete button whose
     * handler removes both nodes. Any construction failure is reported through errorDisplay and
     * the method returns null.
     */
    @FXML private TaxReturnWRE0003CarVBox addCar() {
        try {
            TaxReturnWRE0003CarVBox sw = new TaxReturnWRE0003CarVBox();
            sw.getZalrotroController().initialize();
            wre0003carvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete car expense");
            wre0003carvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    wre0003carvbox.getChildren().remove(sw);
                    wre0003carvbox.getChildren().remove(b);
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
     * Same pattern as addCar, for a travel entry.
     */
    @FXML private TaxReturnWRE0003TravelVBox addTravel() {
        try {
            TaxReturnWRE0003TravelVBox sw = new TaxReturnWRE0003TravelVBox();
            sw.getZalrotroController().initialize();
            wre0003travelvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete travel expense");
            wre0003travelvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    wre0003travelvbox.getChildren().remove(sw);
                    wre0003travelvbox.getChildren().remove(b);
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
     * Same pattern as addCar, for a uniform entry.
     */
    @FXML private TaxReturnWRE0003ClothingVBox addClothing() {
        try {
            TaxReturnWRE0003ClothingVBox sw = new TaxReturnWRE0003ClothingVBox();
            sw.getZalrotroController().initialize();
            wre0003clothingvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete uniform expense");
            wre0003clothingvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    wre0003clothingvbox.getChildren().remove(sw);
                    wre0003clothingvbox.getChildren().remove(b);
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
     * Like addCar, but deleting the entry and any change reported by the entry's listener both
     * recompute the net education amount, so the total follows both edits and removals.
     */
    @FXML private TaxReturnWRE0003EducationVBox addEducation() {
        try {
            TaxReturnWRE0003EducationVBox sw = new TaxReturnWRE0003EducationVBox();
            sw.getZalrotroController().initialize();
            wre0003educationvbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete education expense");
            wre0003educationvbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    wre0003educationvbox.getChildren().remove(sw);
                    wre0003educationvbox.getChildren().remove(b);
                    updateNetEducation();
                }
            });
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    updateNetEducation();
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
     * Same pattern as addCar, for an other-expense entry.
     */
    @FXML private TaxReturnWRE0003OtherVBox addOther() {
        try {
            TaxReturnWRE0003OtherVBox sw = new TaxReturnWRE0003OtherVBox();
            sw.getZalrotroController().initialize();
            wre0003othervbox.getChildren().add(sw);
            Button b = new Button();
            b.setText("Delete other expense");
            wre0003othervbox.getChildren().add(b);
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    wre0003othervbox.getChildren().remove(sw);
                    wre0003othervbox.getChildren().remove(b);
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
     * A null master file leaves the TFN field as it was.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile != null) {
            Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    public void setProfileDetails(Profile profileXBRL) {

    }

    /**
     * Hooks the reduction field so that editing it recomputes the net; called from initialize.
     */
    public void updateNetEducationInit() {
        IncomeTax_Deduction_EducationReduction_Amount.setSingleChangeListener((s,s1,s2) -> { updateNetEducation(); } );
    }

    /**
     * Sums getGross over the education boxes, skipping the delete buttons that share the
     * container, then subtracts the reduction. For example, entries of 1200.50 and 300 with a
     * reduction of 250 give 1250.5, written as "1250" because intValue truncates; with no gross
     * amounts and no reduction the net field is set to null.
     */
    public void updateNetEducation() {
        Double total = null;
        for (Node n : wre0003educationvbox.getChildren()) {
            if (n instanceof TaxReturnWRE0003EducationVBox) {
                total = addDouble(total,((TaxReturnWRE0003EducationVBox)n).getGross());
            }
        }
        total = subtractDouble(total,IncomeTax_Deduction_EducationReduction_Amount);
        if (total == null) {
            IncomeTax_Deduction_EducationNet_Amount.setZalrotroElementValue(null);
        } else {
            IncomeTax_Deduction_EducationNet_Amount.setZalrotroElementValue(""+total.intValue());
        }
    }
}
