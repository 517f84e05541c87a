/*
 * Extends the previous-year controller with three groups of repeatable entry panes in the
 * sectiongfp flow pane, each capped at three. setModel runs the inherited load, removes any entry
 * panes already present and zeroes the counters, then creates one pane per matching child element
 * of the model through the add methods and binds each to its element. Each add method puts the new
 * pane just after its group's titled pane and after the group's existing panes, raises the group
 * counter, and registers a delete listener that removes the pane and lowers the counter.
 * addHubArrangement is overridden so the hub group in sectioncfp gets the newer hub pane class.
 */
package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnIDS0006Controller;
import au.com.zalrotro.tr2018.TaxReturnIDS0006HubArrangement;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0007HybridArrangementRestructure;
import au.com.zalrotro.trn.IDS0007HybridPayerMismatch;
import au.com.zalrotro.trn.IDS0007MaterialArrangements;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;

public class TaxReturnIDS0007Controller extends TaxReturnIDS0006Controller {
    /**
     * Model last passed to setModel; when it is null, no entry panes are built.
     */
    protected IDS0007 ids0007;

    /**
     * Flow pane from FXML holding the three titled panes that act as insertion anchors, with entry
     * panes placed after them.
     */
    @FXML
    protected ZalrotroFlowPane sectiongfp;

    public TaxReturnIDS0007Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Counters are zeroed after the inherited initialisation, so each group starts empty
        // before any model arrives.
        materialarrangementscount = 0;
        hybridpayermismatchcount = 0;
        hybridarrangementrestructurecount = 0;
    }

    /**
     * Runs the inherited setModel first, then rebuilds this form's three groups; exceptions from a
     * child pane's setModel propagate to the caller.
     */
    public void setModel(IDS0007 ids0007) throws Exception {
        super.setModel(ids0007);
        this.ids0007 = ids0007;

        // Remove any previously added child panes before rebuilding them from the model.
        ArrayList<Node> remove = new ArrayList<>();
        // Matches are gathered into a separate list and removed afterwards, so the child list is
        // not changed while it is being iterated.
        for (Node n : sectiongfp.getChildren()) {
            if (n instanceof TaxReturnIDS0007MaterialArrangements) {
                remove.add(n);
            }
            if (n instanceof TaxReturnIDS0007HybridPayerMismatch) {
                remove.add(n);
            }
            if (n instanceof TaxReturnIDS0007HybridArrangementRestructure) {
                remove.add(n);
            }
        }

        sectiongfp.getChildren().removeAll(remove);

        // The removal above does not go through the panes' delete listeners, so the counters are
        // reset here to match the emptied groups.
        materialarrangementscount = 0;
        hybridpayermismatchcount = 0;
        hybridarrangementrestructurecount = 0;

        if (ids0007 != null) {
            List<ZalrotroElement> ges = ids0007.getChildElementSet("MaterialArrangements");
            for (ZalrotroElement ge : ges) {
                // Panes are created in model order, and each lands after the earlier ones of its
                // type, so the screen order follows the element set: with the anchor at index t,
                // the first goes to t+1 and the second to t+2.
                TaxReturnIDS0007MaterialArrangements sw = addMaterialArrangements();
                sw.setModel((IDS0007MaterialArrangements) ge);
            }

            ges = ids0007.getChildElementSet("HybridPayerMismatch");
            for (ZalrotroElement ge : ges) {
                TaxReturnIDS0007HybridPayerMismatch sw = addHybridPayerMismatch();
                sw.setModel((IDS0007HybridPayerMismatch) ge);
            }

            ges = ids0007.getChildElementSet("HybridArrangementRestructure");
            for (ZalrotroElement ge : ges) {
                TaxReturnIDS0007HybridArrangementRestructure sw = addHybridArrangementRestructure();
                sw.setModel((IDS0007HybridArrangementRestructure) ge);
            }
        }
    }

    /**
     * Number of material arrangement panes now in sectiongfp; raised on add and lowered by each
     * pane's delete listener.
     */
    protected int materialarrangementscount = 0;
    /**
     * Anchor titled pane; new entries of this group go directly after it and its existing entries.
     */
    @FXML
    protected TitledPane materialarrangementtp;

    /**
     * Creates a pane, initialises its controller and inserts it into the group. Returns null when
     * three already exist, or when construction fails, in which case the message goes to
     * errorDisplay.
     */
    @FXML
    protected TaxReturnIDS0007MaterialArrangements addMaterialArrangements() {
        // With counts 0, 1 and 2 a pane is added; the fourth call sees 3 and returns null.
        if (materialarrangementscount >= 3) {
            return null;
        }

        try {
            final TaxReturnIDS0007MaterialArrangements sw = new TaxReturnIDS0007MaterialArrangements();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectiongfp.getChildren();
            // Example: the anchor at index 4 with entries at 5 and 6; the loop below moves index
            // to 6, and the new pane goes in at 7.
            int index = children.indexOf(materialarrangementtp);

            // Insert after the last existing entry that follows the title pane.
            while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007MaterialArrangements) {
                index++;
            }
            sectiongfp.getChildren().add(index+1,sw);
            materialarrangementscount++;

            // The listener captures this particular sw, so a delete removes exactly this pane and
            // keeps the counter matched to the panes on screen.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectiongfp.getChildren().remove(sw);
                    materialarrangementscount--;
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int hybridpayermismatchcount = 0;
    @FXML
    protected TitledPane hybridpayermismatchtp;

    /**
     * Same scheme as addMaterialArrangements, for the hybrid payer mismatch group anchored at
     * hybridpayermismatchtp.
     */
    @FXML
    protected TaxReturnIDS0007HybridPayerMismatch addHybridPayerMismatch() {
        if (hybridpayermismatchcount >= 3) {
            return null;
        }

        try {
            final TaxReturnIDS0007HybridPayerMismatch sw = new TaxReturnIDS0007HybridPayerMismatch();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectiongfp.getChildren();
            int index = children.indexOf(hybridpayermismatchtp);

            // Insert after the last existing entry that follows the title pane.
            while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007HybridPayerMismatch) {
                index++;
            }
            sectiongfp.getChildren().add(index+1,sw);
            hybridpayermismatchcount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectiongfp.getChildren().remove(sw);
                    hybridpayermismatchcount--;
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    /**
     * Counts the hybrid arrangement restructure panes; it follows the same add and delete rule as
     * the other counters.
     */
    protected int hybridarrangementrestructurecount = 0;
    @FXML
    protected TitledPane hybridarrangementrestructuretp;

    @FXML
    protected TaxReturnIDS0007HybridArrangementRestructure addHybridArrangementRestructure() {
        if (hybridarrangementrestructurecount >= 3) {
            return null;
        }

        try {
            final TaxReturnIDS0007HybridArrangementRestructure sw = new TaxReturnIDS0007HybridArrangementRestructure();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectiongfp.getChildren();
            int index = children.indexOf(hybridarrangementrestructuretp);

            // Insert after the last existing entry that follows the title pane.
            while (sectiongfp.getChildren().get(index + 1) instanceof TaxReturnIDS0007HybridArrangementRestructure) {
                index++;
            }
            sectiongfp.getChildren().add(index+1,sw);
            hybridarrangementrestructurecount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectiongfp.getChildren().remove(sw);
                    hybridarrangementrestructurecount--;
                }
            });

            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    @Override
    protected TaxReturnIDS0006HubArrangement addHubArrangement() {
        if (hubarrangementcount >= 3) {
            return null;
        }

        try {
            final TaxReturnIDS0006HubArrangement sw = new TaxReturnIDS0007HubArrangement();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = sectioncfp.getChildren();
            int index = children.indexOf(hubarrangementtp);

            // Insert after the last existing entry that follows the title pane.
            while (sectioncfp.getChildren().get(index + 1) instanceof TaxReturnIDS0006HubArrangement) {
                index++;
            }
            sectioncfp.getChildren().add(index+1,sw);
            hubarrangementcount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    sectioncfp.getChildren().remove(sw);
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
}
