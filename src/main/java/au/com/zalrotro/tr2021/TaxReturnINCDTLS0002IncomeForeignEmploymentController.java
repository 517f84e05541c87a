/*
 * Rebuilds the foreign employment form from a model object for the 2021 layout. setModel first
 * removes every lump sum and FEIPS lump sum pane and resets the counters and loaded fields. It
 * then writes the model into a fresh DOM document and loads the fields back from its root element.
 * After that it re-creates one FEIPS lump sum pane for each matching child element. The steps must
 * run in this order, so that the re-added panes count from zero and are not shown twice.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001IncomeForeignEmploymentController;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001LumpSumArrearsTitledPane;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.INCDTLS0001ForeignEmployment;
import au.com.zalrotro.widget.ErrorDisplay;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

import org.w3c.dom.Document;

@SuppressWarnings("Duplicates")
public class TaxReturnINCDTLS0002IncomeForeignEmploymentController extends TaxReturnINCDTLS0001IncomeForeignEmploymentController {
    public TaxReturnINCDTLS0002IncomeForeignEmploymentController(ErrorDisplay errorDisplay) {
        super(errorDisplay);
    }


    public void setModel(INCDTLS0001ForeignEmployment incdtls0001foreignemployment) throws Exception {
        this.incdtls0001foreignemployment = incdtls0001foreignemployment;
        ArrayList<Node> remove = new ArrayList<Node>();
        // Nodes are collected into a separate list and removed afterwards, because removing them
        // while looping over the children would change the list mid-iteration.
        for (Node n : fp2.getChildren()) if (n instanceof TaxReturnINCDTLS0001LumpSumArrearsTitledPane) remove.add(n);
        for (Node n : fp2.getChildren()) if (n instanceof TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane) remove.add(n);
        fp2.getChildren().removeAll(remove);

        // The counters are reset to match the emptied container, because the add method below
        // checks its limit against count_FEIPSLumpSumArrearsPayment.
        count_ForeignEmploymentAddressDetails = 0;
        count_FEIPSLumpSumArrearsPayment = 0;
        clearZalrotroXBRL();
        if (incdtls0001foreignemployment != null) {
            // A null model skips this step, so the form stays cleared. The model is turned into a
            // new document and read back through the inherited loadZalrotroXBRL.
            Document doc = dBuilder.newDocument();
            incdtls0001foreignemployment.appendToElement(doc);
            if (doc != null) loadZalrotroXBRL(doc, doc.getDocumentElement());
        }

        if (incdtls0001foreignemployment != null) {
            List<ZalrotroElement> ges = incdtls0001foreignemployment.getChildElementSet("FEIPSLumpSumArrearsPayment");
            for (ZalrotroElement ge : ges) {
                // Each child element gets its own pane through the normal add path, so limits,
                // counters and delete listeners apply just as they do for user-added panes.
                TaxReturnINCDTLS0001FEIPSLumpSumArrearsPaymentTitledPane sw = addFEIPSLumpSumArrearsPayment();
                sw.setModel(ge);
            }
        }
        // Runs on every call, including a null model.
        expandTitlePanes();
   }


}
