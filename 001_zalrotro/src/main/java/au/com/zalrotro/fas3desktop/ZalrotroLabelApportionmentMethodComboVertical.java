package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesComboVertical;
import au.com.zalrotro.widget.ZalrotroLabelPairComboController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.util.Pair;

/**
 * Vertical combo offering the apportionment methods in place of the blank/no/yes items.
 */
public class ZalrotroLabelApportionmentMethodComboVertical extends ZalrotroLabelBlankNoYesComboVertical {

        public ZalrotroLabelApportionmentMethodComboVertical() throws Exception {

        controller = new ZalrotroLabelPairComboController();
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        // The leading blank pair gives an empty choice.
        pairs.add(new Pair("", ""));
        pairs.add(new Pair("apportioned", "Apportioned"));
        pairs.add(new Pair("direct", "Direct (100%)"));
        pairs.add(new Pair("manual", "Manual apportionment"));
        ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);

        ((ZalrotroLabelPairComboController) controller).setItems(ol);

        // The FXML is resolved relative to ZalrotroLabelBlankNoYesCombo's package.
        FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml"));
        fxmlLoader.setRoot(this);
        // Items and controller must be in place before load(), which wires the FXML to the
        // controller.
        fxmlLoader.setController(getZalrotroController());
        
        fxmlLoader.load();

    }

}
