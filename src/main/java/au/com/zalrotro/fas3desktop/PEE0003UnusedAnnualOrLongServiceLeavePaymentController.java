/*
 * Holds the unused-leave lump-sum fields injected from FXML: one code combo and four amount
 * labels. The setters write values into the widgets, and only the code can be read back, through
 * the combo.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelLumpSumACodeCombo;

import javafx.fxml.FXML;

public class PEE0003UnusedAnnualOrLongServiceLeavePaymentController extends ZalrotroBranchController {

    /**
     * This is the only field with a getter, so callers that need the chosen code read it here; it
     * must be injected before any get or set call, or that call throws NullPointerException.
     */
    @FXML
    protected ZalrotroLabelLumpSumACodeCombo LumpSumAC;

    @FXML
    protected ZalrotroLabelLabel LumpSumAA;

    @FXML
    protected ZalrotroLabelLabel LumpSumBA;

    @FXML
    protected ZalrotroLabelLabel LumpSumDA;

    @FXML
    protected ZalrotroLabelLabel LumpSumEA;

    public void setLumpSumAC(String value) {
        LumpSumAC.setZalrotroElementValue(value);
    }

    public String getLumpSumAC() {
        return LumpSumAC.getZalrotroElementValue();
    }

    public void setLumpSumAA(String value) {
        LumpSumAA.setZalrotroElementValue(value);
    }

    public void setLumpSumBA(String value) {
        LumpSumBA.setZalrotroElementValue(value);
    }

    public void setLumpSumDA(String value) {
        LumpSumDA.setZalrotroElementValue(value);
    }

    public void setLumpSumEA(String value) {
        LumpSumEA.setZalrotroElementValue(value);
    }
}
