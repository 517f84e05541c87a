/*
 * Holds a financial year and a payment amount as two FXML-injected labels that callers fill
 * through setters; nothing is read back.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0004LumpSumEController extends ZalrotroBranchController {

    @FXML
    protected ZalrotroLabelLabel FinancialY;

    @FXML
    protected ZalrotroLabelLabel PaymentsA;

    public void setFinancialY(String value) {
        FinancialY.setZalrotroElementValue(value);
    }

    public void setPaymentsA(String value) {
        PaymentsA.setZalrotroElementValue(value);
    }
}
