/*
 * Controller for the LSSC0002 schedule, which shows up to three choice-year rows in a VBox.
 * setModel resets the inherited XBRL binding and the row list, loads the schedule's own document,
 * then adds one row per ChoiceYear child and passes that child to the row. addChoiceYear and each
 * row's delete handler keep choiceyearcount in step with the rows on screen, so the cap is checked
 * against the live count.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;

import java.time.LocalDate;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnLSSC0002Controller extends ZalrotroBranchController {

    public TaxReturnLSSC0002Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        super.initialize();

        // The builder is made here rather than in the constructor, and a failure is both printed
        // and shown to the user through errorDisplay.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
    }

    public void setProfileDetails(Profile profileXBRL) {
    }

    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
    }

    public void setModel(LSSC0002 lssc0002) throws Exception {

        this.lssc0002 = lssc0002;

        // Clear the Zalrotro XBRL
        clearZalrotroXBRL();

        // remove sections
        choiceyearvbox.getChildren().clear();
        // Rows and count are reset together, so a reused controller starts from zero and the cap
        // of three applies to the new model alone.
        choiceyearcount = 0;

        if (lssc0002 != null) {
            Document doc = lssc0002.buildDocument();
            if (doc != null) loadZalrotroXBRL(doc, doc.getDocumentElement());
        }

        if (lssc0002 != null) {

            List<ZalrotroElement> ges = lssc0002.getChildElementSet("ChoiceYear");
            if (ges != null) {
                for (ZalrotroElement ge : ges) {
                    TaxReturnLSSC0002ChoiceYear sw = addChoiceYear();
                    sw.setModel(ge);
                }
            }
        }
    }

    protected int choiceyearcount = 0;
    @FXML protected VBox choiceyearvbox;

    @FXML protected TaxReturnLSSC0002ChoiceYear addChoiceYear()  {

        // With 0, 1 or 2 rows each call adds one; the fourth call returns null until a row is
        // deleted.
        if (choiceyearcount >= 3) return null;

        try {

            TaxReturnLSSC0002ChoiceYear sw = new TaxReturnLSSC0002ChoiceYear();
            sw.getZalrotroController().initialize();
            choiceyearvbox.getChildren().add(sw);
            choiceyearcount++;
            // Deleting removes that exact row node and decrements the count, which frees a slot
            // for addChoiceYear.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    choiceyearvbox.getChildren().remove(sw);
                    choiceyearcount--;
                }
            });
            return sw;

        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected LSSC0002 lssc0002;
    protected DocumentBuilder dBuilder;
    protected ErrorDisplay errorDisplay;
}
