/*
 * Extends the INCDTLS0005 income details controller with a list of taxable payment panes, and
 * swaps in the 2026 trust income and partnership panels. setModel clears the taxable payment pane
 * and its counter, lets the parent load its own sections, then builds one taxable payment pane for
 * each "TaxablePayment" child element and expands the title panes. Each add method checks a cap
 * against its counter, builds and initialises a panel, and adds it to its container. It also
 * registers a delete listener that removes the panel and lowers the counter. On failure it shows
 * the exception message through errorDisplay and returns null.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001PartnershipsVBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001TrustIncomeVBox;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005Controller;
import au.com.zalrotro.tr2024.TaxReturnINCDTLS0005TrustIncomeVBox;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;

public class TaxReturnINCDTLS0007Controller extends TaxReturnINCDTLS0005Controller {

    public TaxReturnINCDTLS0007Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    /**
     * Clearing the pane and zeroing count_TaxablePayment first stops repeated calls from piling up
     * panes, and keeps the cap check in step with what is shown. With a null model the taxable
     * payment list stays empty.
     */
    public void setModel(INCDTLS0007 incdtls0007) throws Exception {
        taxablePayment.getChildren().clear();
        count_TaxablePayment = 0;

        super.setModel(incdtls0007);

        if (incdtls0007 != null) {
            List<ZalrotroElement> ges = incdtls0007.getChildElementSet("TaxablePayment");
            for (ZalrotroElement ge: ges) {
                // Panes are created in the order of the child elements, so the on-screen order
                // follows the document.
                TaxReturnINCDTLS0007TaxablePayment sw = addTaxablePayment();
                sw.setModel(ge);
            }
        }
        expandTitlePanes();
    }

    /**
     * Returns null without building a pane, so this controller offers no early stage offsets
     * section through this method.
     */
    @Override
    @FXML
    protected TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane addEarlyStageOffsets() {
        return null;
    }

    @Override
    @FXML
    protected TaxReturnINCDTLS0001TrustIncomeVBox addTrustIncome() {
        try {
            // The check runs before the add, so counts 0 to 29 pass and at most 30 panels exist.
            // With 30 already shown, the next call throws.
            if (count_TrustIncome > 29 ) {
                throw new Exception("Error, max 30 trust income");
            }
            // Declared as the 0005 type but built as the 2026 subclass, so the 2026 layout and
            // trust income controller are used.
            TaxReturnINCDTLS0005TrustIncomeVBox sw = new TaxReturnINCDTLS0007TrustIncomeVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removing the panel and decrementing together means the 30 cap counts only
                    // panels still on screen.
                    trustIncome.getChildren().remove(sw);
                    count_TrustIncome--;
                }
            });
            trustIncome.getChildren().add(sw);
            count_TrustIncome++;
            return sw;
        } catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @FXML
    protected TaxReturnINCDTLS0001PartnershipsVBox addPartnerships() {
        try {
            // Same check-before-add rule as trust income: counts 0 to 9 pass, giving at most 10
            // partnership panels.
            if (count_Partnerships > 9 ) {
                throw new Exception("Error, max 10 partnerships");
            }
            TaxReturnINCDTLS0001PartnershipsVBox sw = new TaxReturnINCDTLS0007PartnershipsVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    partnerships.getChildren().remove(sw);
                    count_Partnerships--;
                }
            });
            partnerships.getChildren().add(sw);
            count_Partnerships++;
            return sw;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }


    /**
     * Number of taxable payment panes now in taxablePayment. addTaxablePayment raises it, the
     * delete listener lowers it and setModel resets it.
     */
    protected int count_TaxablePayment = 0;
    @FXML
    protected ZalrotroFlowPane taxablePayment;

    @FXML
    protected TaxReturnINCDTLS0007TaxablePayment addTaxablePayment() {
        try {
            // At most 20 panes: the 21st call throws and returns null after the error is shown.
            if ( count_TaxablePayment > 19 ) {
                throw new Exception("Error, max 20 taxable payments");
            }
            TaxReturnINCDTLS0007TaxablePayment sw = new TaxReturnINCDTLS0007TaxablePayment(errorDisplay);
            sw.getZalrotroController().initialize();

            // Insert after the last existing taxable payment in the flow pane.
            taxablePayment.getChildren();
            // The scan stops at the first child that is not a taxable payment pane. For children
            // [payment, payment, other node] the index ends at 2, so the new pane goes before that
            // other node.
            int index = 0;
            while (taxablePayment.getChildren().size() > index &&
                  taxablePayment.getChildren().get(index) instanceof TaxReturnINCDTLS0007TaxablePayment) {
                index++;
            }
            taxablePayment.getChildren().add(index, sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Removes exactly this pane and lowers the counter, so a deleted slot can be
                    // refilled under the 20 cap.
                    taxablePayment.getChildren().remove(sw);
                    count_TaxablePayment--;
                }
            });
            count_TaxablePayment++;
            return sw;
        }
        catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }
}
