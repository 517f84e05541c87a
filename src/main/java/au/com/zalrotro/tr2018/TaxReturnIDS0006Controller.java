/*
 * Keeps the schedule's form widgets and its three groups of repeated panes in step with an IDS0006
 * model. setModel clears the widgets, empties the specified country and transaction type boxes and
 * strips hub arrangement panes from sectioncfp, then rebuilds the first two groups from the model
 * by handing each element to a new pane's own setModel. Each add method creates a pane,
 * initializes its controller, places it and attaches a delete listener that removes it again;
 * being marked @FXML, they can also be bound from the layout. hubarrangementcount is shared by
 * addHubArrangement, the hub delete listener and setModel, which raise, lower and reset it.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0006SpecifiedCountries;
import au.com.zalrotro.trn.IDS0006TransactionType;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Controller of the IDS0006 international dealings schedule. It loads the model into the widgets
 * and adds one pane per specified country and transaction type; hub arrangement panes go after
 * their title pane, at most three of them.
 */
public class TaxReturnIDS0006Controller extends ZalrotroBranchController {
    protected DocumentBuilder dBuilder;
    protected ErrorDisplay errorDisplay;
    /**
     * Last model passed to setModel, which may be null.
     */
    protected IDS0006 ids0006;

    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;
    @FXML
    protected VBox specifiedcountryvbox;
    @FXML
    protected VBox transactiontypevbox;
    @FXML
    protected ZalrotroFlowPane sectioncfp;
    @FXML
    protected TitledPane hubarrangementtp;

    /**
     * Hub arrangement panes added by addHubArrangement and not yet deleted or cleared by setModel;
     * addHubArrangement refuses new panes once this reaches three.
     */
    protected int hubarrangementcount = 0;

    public TaxReturnIDS0006Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        super.initialize();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        // The count starts at zero, so the cap counts only the panes added after the view has
        // loaded.
        hubarrangementcount = 0;
    }

    /**
     * Loads the model into the widgets and rebuilds the repeated panes from it. A null model
     * leaves the schedule blank.
     */
    public void setModel(IDS0006 ids0006) throws Exception {
        this.ids0006 = ids0006;

        clearZalrotroXBRL();

        specifiedcountryvbox.getChildren().clear();
        transactiontypevbox.getChildren().clear();

        // Matching panes are gathered first and removed afterwards, because removing from the
        // child list while this loop walks it would break the iteration.
        ArrayList<Node> remove = new ArrayList<>();
        for (Node n : sectioncfp.getChildren()) {
            if (n instanceof TaxReturnIDS0006HubArrangement) {
                remove.add(n);
            }
        }
        sectioncfp.getChildren().removeAll(remove);
        // Panes removed here never fire their delete listeners, so the count is reset directly;
        // otherwise the cap would keep counting panes that are gone.
        hubarrangementcount = 0;

        if (ids0006 != null) {
            org.w3c.dom.Document doc = ids0006.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }

            List<ZalrotroElement> ges = ids0006.getChildElementSet("SpecifiedCountry");
            // Each element becomes one new pane, in model order, filled through that pane's own
            // setModel.
            for (ZalrotroElement ge : ges) {
                TaxReturnIDS0006SpecifiedCountry sw = addSpecifiedCountry();
                sw.setModel((IDS0006SpecifiedCountries) ge);
            }

            ges = ids0006.getChildElementSet("TransactionType");
            for (ZalrotroElement ge : ges) {
                TaxReturnIDS0006TransactionType sw = addTransactionType();
                sw.setModel((IDS0006TransactionType) ge);
            }
        }
    }

    @FXML
    protected TaxReturnIDS0006SpecifiedCountry addSpecifiedCountry() {
        try {
            final TaxReturnIDS0006SpecifiedCountry sw = new TaxReturnIDS0006SpecifiedCountry();
            sw.getZalrotroController().initialize();
            specifiedcountryvbox.getChildren().add(sw);
            // The listener captures this pane, so its delete button removes exactly this pane from
            // the box.
            sw.addDeleteListener(actionEvent -> specifiedcountryvbox.getChildren().remove(sw));
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    @FXML
    protected TaxReturnIDS0006TransactionType addTransactionType() {
        try {
            final TaxReturnIDS0006TransactionType sw = new TaxReturnIDS0006TransactionType();
            sw.getZalrotroController().initialize();
            transactiontypevbox.getChildren().add(sw);
            sw.addDeleteListener(actionEvent -> transactiontypevbox.getChildren().remove(sw));
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Adds a hub arrangement pane after the last one that follows its title pane and returns it.
     * Returns null once three exist or if creation fails.
     */
    @FXML
    protected TaxReturnIDS0006HubArrangement addHubArrangement() {
        // A fourth pane is refused; the caller gets null, just as when creation fails.
        if (hubarrangementcount >= 3) {
            return null;
        }

        try {
            final TaxReturnIDS0006HubArrangement sw = new TaxReturnIDS0006HubArrangement();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectioncfp.getChildren();
            int index = children.indexOf(hubarrangementtp);

            // Moves past the hub panes already following the title pane. For children [A, tp, H1,
            // H2, B], indexOf gives 1, the loop stops at 3, and the new pane goes in at 4, before
            // B. If tp is absent, indexOf gives -1 and the scan starts at the first child.
            while (index + 1 < children.size() && children.get(index + 1) instanceof TaxReturnIDS0006HubArrangement) {
                index++;
            }
            children.add(index + 1, sw);
            // Counted only once the pane is placed, so a failure while creating it leaves the
            // count unchanged.
            hubarrangementcount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectioncfp.getChildren().remove(sw);
                    // Frees a slot, so another pane can be added after a deletion.
                    hubarrangementcount--;
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        // A null file leaves the TFN label as it is.
        if (businessMasterFile != null) {
            Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    /**
     * Profile details are not used by this schedule.
     */
    public void setProfileDetails(Profile profileXBRL) {
    }
}
