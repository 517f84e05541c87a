/*
 * Extends the RDTIS0003 controller so loaded models fill RDTIS0004 group member panels. setModel
 * runs the parent load first. Then, for each group member element, it builds a panel through addGM
 * and feeds it that element as its own DOM document. addGM adds the panel and a delete button to
 * gmvbox and keeps gmcount in step. It also recalculates aggregated turnover when a panel changes
 * or is deleted.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnRDTIS0003Controller;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003GM;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.widget.ErrorDisplay;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.w3c.dom.Document;

public class TaxReturnRDTIS0004Controller extends TaxReturnRDTIS0003Controller {

  public TaxReturnRDTIS0004Controller(ErrorDisplay errorDisplay) {
    super(errorDisplay);
  }

  public void setModel(RDTIS0004 rdtis0004) throws Exception {
    super.setModel(rdtis0004);
    if (rdtis0004 != null) {
      // For a null model or a null element set, only the parent's load runs.
      List<ZalrotroElement> ges = rdtis0004.getChildElementSet("rdtis0004GM");
      if (ges != null) {
        for (ZalrotroElement ge : ges) {
          TaxReturnRDTIS0003GM sw = addGM();
          // Each member gets a fresh document, and the root left by appendToElement is passed to
          // loadZalrotroXBRL as the start element.
          Document doc = dBuilder.newDocument();
          ge.appendToElement(doc);
          sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
        }
      }
    }
  }

  @FXML
  @Override
  protected TaxReturnRDTIS0003GM addGM() {
    try {
      final TaxReturnRDTIS0003GM sw = new TaxReturnRDTIS0004GM();
      sw.getZalrotroController().initialize();
      gmvbox.getChildren().add(sw);

      // Add a remove button
      final Button b = new Button();
      b.setText("Delete group member");
      gmvbox.getChildren().add(b);
      // gmcount rises only after both nodes are added; the delete handler lowers it by one and
      // recalculates.
      gmcount++;

      b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          gmvbox.getChildren().remove(sw);
          gmvbox.getChildren().remove(b);
          gmcount--;
          calculateAggregatedTurnover();
        }
      });

      // Adding a panel does not recalculate by itself; the turnover changes once this panel's
      // value changes or the panel is deleted.
      sw.setSingleChangeListener(new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
          calculateAggregatedTurnover();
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
