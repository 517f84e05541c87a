/*
 * Adds 2025 car and education rows to the deductions form. Each add method builds a 2025 row
 * widget, initialises its controller, and inserts the row into fp1 just after the run of same-kind
 * rows that follows the anchor node. It then wires the row's delete button to remove it again. Any
 * failure is printed, shown through the ErrorDisplay, and turned into a null return.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Car;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001Education;
import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;

public class TaxReturnDDCTNS0001_2025Controller extends TaxReturnDDCTNS0001_2024Controller
{

    public TaxReturnDDCTNS0001_2025Controller(ErrorDisplay errorDisplay)
    {
        super(errorDisplay);
    }


    @FXML
    protected TaxReturnDDCTNS0001Car addCar()
    {
        try
        {
            TaxReturnDDCTNS0001Car sw = new TaxReturnDDCTNS0001_2025Car();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001car);
            // Steps forward past consecutive car rows so a new row lands after the last one; with
            // the anchor at 1 and cars at 2 and 3, index ends at 3 and the row is inserted at 4.
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Car)
            {
                index++;
            }

            fp1.getChildren().add(index + 1, sw);
            // The handler captures this row, so its delete action removes exactly this node from
            // fp1.
            sw.addDeleteListener(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent actionEvent)
                {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        }
        catch (Exception e)
        {
            // An exception from initialisation, lookup or insertion is logged and reported, and
            // the caller gets null instead of a row.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    @FXML
    protected TaxReturnDDCTNS0001Education addEducation()
    {
        try
        {
            TaxReturnDDCTNS0001Education sw = new TaxReturnDDCTNS0001_2025Education();
            sw.getZalrotroController().initialize();
            ObservableList<Node> children = fp1.getChildren();
            int index = children.indexOf(ddctns0001education);
            // Same positioning as for cars, except the run counted is education rows after
            // ddctns0001education.
            while (fp1.getChildren().get(index + 1) instanceof TaxReturnDDCTNS0001Education)
            {
                index++;
            }
            fp1.getChildren().add(index + 1, sw);
            sw.addDeleteListener(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent actionEvent)
                {
                    fp1.getChildren().remove(sw);
                }
            });

            return sw;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }
}
