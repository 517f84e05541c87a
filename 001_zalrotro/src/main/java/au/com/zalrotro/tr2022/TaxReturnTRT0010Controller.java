/*
 * Controller for a return form that takes all of its screen behaviour from
 * TaxReturnTRT0008Controller, supplying a TRT0010 model and a 2021 CGT code combo for each
 * exemption or rollover row.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeComboAbstract;
import au.com.zalrotro.tr2020.TaxReturnTRT0008Controller;
import au.com.zalrotro.tr2021.ZalrotroLabelCGTCodeCombo2021;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class TaxReturnTRT0010Controller extends TaxReturnTRT0008Controller
{
    public TaxReturnTRT0010Controller(ErrorDisplay errorDisplay)
    {
        super(errorDisplay);
    }

    @Override
    protected TRT0007 createModel() throws Exception
    {
        // Returns a TRT0010 under the TRT0007 return type declared by the overridden method.
        return new TRT0010();
    }

    /**
     * Accepts only a TRT0010 and hands it straight to the inherited setModel.
     */
    public void setModel(TRT0010 trt0010) throws Exception
    {
        super.setModel(trt0010);
    }

    @FXML
    @Override
    protected ZalrotroLabelCGTCodeComboAbstract addExemptionOrRollover()
    {
        try
        {
            // Each row is a combo, initialised before it is shown, followed by its own delete
            // button; the handler captures both, so one click removes exactly that pair and leaves
            // other rows alone.
            ZalrotroLabelCGTCodeComboAbstract sw = new ZalrotroLabelCGTCodeCombo2021();
            sw.getZalrotroController().initialize();
            exemptionorrollovervbox.getChildren().add(sw);

            Button b = new Button();
            b.setText("Delete exemption or rollover");
            exemptionorrollovervbox.getChildren().add(b);

            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent actionEvent)
                {
                    exemptionorrollovervbox.getChildren().remove(sw);
                    exemptionorrollovervbox.getChildren().remove(b);
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }

}
