/*
 * Extends the IDS0010 screen with two repeating lists: after the parent's setModel, it walks every
 * ThinCapitalisation element, turning each HighestExcessEBITDA under EBITDA into a box in
 * highestebitda and each GRGroupMembers under GroupRatioTest into a box in grgroupmembers. Each
 * list keeps its own count, which its add method raises and each box's delete handler lowers, and
 * each holds at most three boxes. dBuilder and errorDisplay come from the parent class.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.tr2022.TaxReturnIDS0010Controller;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.widget.ErrorDisplay;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import org.w3c.dom.Document;

public class TaxReturnIDS0011Controller extends TaxReturnIDS0010Controller {
    public TaxReturnIDS0011Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    @FXML
    protected VBox
            highestebitda, grgroupmembers;

    public void setModel(IDS0011 ids0011) throws Exception {
        // The parent loads its own part first, then both lists are cleared and their counts
        // zeroed, so a reload or a null model starts both lists at zero.
        super.setModel(ids0011);
        highestebitda.getChildren().clear();
        grgroupmembers.getChildren().clear();
        highestebitdacount=0;
        grgroupmemberscount=0;
        if (ids0011!=null) {
            List<ZalrotroElement> tclist = ids0011.getChildElementSet("ThinCapitalisation");
            // A missing ThinCapitalisation, EBITDA or GroupRatioTest list is skipped, so a model
            // without them leaves both lists empty.
            if (tclist!=null) {
                for (ZalrotroElement tc:tclist) {
                    List<ZalrotroElement> ebitdalist = tc.getChildElementSet("EBITDA");
                    if (ebitdalist != null) {
                        for (ZalrotroElement ebitda : ebitdalist) {
                            List<ZalrotroElement> ges = ebitda.getChildElementSet("HighestExcessEBITDA");
                            for (ZalrotroElement ge : ges) {
                                TaxReturnIDS0011HighestExcessEBITDAVBox highebitdavbox = addhighestebitda();
                                // Each element gets a fresh document, so its box reads only that
                                // element from the document root.
                                Document doc = dBuilder.newDocument();
                                ge.appendToElement(doc);
                                highebitdavbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                            }
                        }
                    }
                    List<ZalrotroElement> grgmlist = tc.getChildElementSet("GroupRatioTest");
                    if (grgmlist != null) {
                        for (ZalrotroElement grgm : grgmlist) {
                            List<ZalrotroElement> ges = grgm.getChildElementSet("GRGroupMembers");
                            for (ZalrotroElement ge : ges) {
                                TaxReturnIDS0011GRGroupMembersVBox grgmvbox = addgrgroupmembers();
                                Document doc = dBuilder.newDocument();
                                ge.appendToElement(doc);
                                grgmvbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
                            }
                        }
                    }
                }
            }
        }
    }

    protected int highestebitdacount = 0;

    @FXML
    protected TaxReturnIDS0011HighestExcessEBITDAVBox addhighestebitda() {
        // At three boxes this returns null without showing an error, unlike the failure path
        // below; the count covers only boxes still shown, because deletions lower it.
        if (highestebitdacount>=3) {
            return null;
        }
        try {
            TaxReturnIDS0011HighestExcessEBITDAVBox sw = new TaxReturnIDS0011HighestExcessEBITDAVBox();
            sw.getZalrotroController().initialize();
            highestebitda.getChildren().add(sw);
            highestebitdacount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    highestebitda.getChildren().remove(sw);
                    // Deleting one of three boxes drops the count to two, so one more can be
                    // added.
                    highestebitdacount--;
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int grgroupmemberscount = 0;

    @FXML
    protected TaxReturnIDS0011GRGroupMembersVBox addgrgroupmembers() {
        // This list has the same limit of three as the EBITDA list but is counted separately, so
        // each list can hold three boxes at once.
        if (grgroupmemberscount>=3) {
            return null;
        }
        try {
            TaxReturnIDS0011GRGroupMembersVBox sw = new TaxReturnIDS0011GRGroupMembersVBox();
            sw.getZalrotroController().initialize();
            grgroupmembers.getChildren().add(sw);
            grgroupmemberscount++;

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    grgroupmembers.getChildren().remove(sw);
                    grgroupmemberscount--;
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
