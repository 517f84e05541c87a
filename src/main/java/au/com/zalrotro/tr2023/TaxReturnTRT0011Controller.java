/*
 * A trust-return controller that supplies a TRT0011 model and builds statement-of-distribution
 * rows as TaxReturnTRT0011StatementOfDistributionVBox. Model loading and every other action are
 * inherited. Each added row is paired with a delete button that removes both.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.TaxReturnTRT0007StatementOfDistributionVBox;
import au.com.zalrotro.tr2022.TaxReturnTRT0010Controller;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnTRT0011Controller extends TaxReturnTRT0010Controller {

    public TaxReturnTRT0011Controller(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }

    /**
     * Wherever inherited code asks for a new model, it receives a TRT0011 instance, typed as
     * TRT0007.
     */
    protected TRT0007 createModel() throws Exception {
        return new TRT0011();
    }

    /**
     * Accepts only a TRT0011 and passes it unchanged to the inherited setModel.
     */
    public void setModel(TRT0011 model) throws Exception {
        super.setModel(model);
    }

    @FXML
    protected TaxReturnTRT0007StatementOfDistributionVBox addStatementOfDistribution() {

        // Unlike member rows, distribution rows have no limit or counter.
        try {
            final TaxReturnTRT0007StatementOfDistributionVBox statementOfDistribution = new TaxReturnTRT0011StatementOfDistributionVBox();
            // The row's controller is initialized before the row is added to the box.
            statementOfDistribution.getZalrotroController().initialize();
            statementofdistributionvbox.getChildren().add(statementOfDistribution);

            final Button deleteButton = new Button();
            deleteButton.setText("Delete statement of distribution");
            statementofdistributionvbox.getChildren().add(deleteButton);

            deleteButton.addEventHandler(ActionEvent.ACTION,
                    new EventHandler<ActionEvent>() {
                        public void handle(ActionEvent e) {
                            statementofdistributionvbox.getChildren().remove(statementOfDistribution);
                            statementofdistributionvbox.getChildren().remove(deleteButton);
                        }
                    });

            return statementOfDistribution;
        }
        catch (Exception e) {
            // On failure the trace is printed, the message is shown and null is returned, so
            // callers must check the result.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    } // addStatementOfDistribution()
} // TaxReturnTRT0011Controller()
