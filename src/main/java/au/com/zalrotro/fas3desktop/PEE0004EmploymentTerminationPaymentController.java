/*
 * Holds the employment-termination-payment fields injected from FXML: a withholding type code, a
 * date and three amounts. Callers fill them through setters, and only the type code can be read
 * back.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0004EmploymentTerminationPaymentController extends ZalrotroBranchController {

    @FXML
    protected ZalrotroLabelLabel IncomeTaxPayAsYouGoWithholdingTypeC;

    /**
     * This field uses a date label widget rather than a plain label, but its setter still takes a
     * String, just like the amount setters.
     */
    @FXML
    protected ZalrotroLabelDateLabel IncomeD;

    @FXML
    protected ZalrotroLabelLabel IncomeTaxFreeA;

    @FXML
    protected ZalrotroLabelLabel IncomeTaxableA;

    @FXML
    protected ZalrotroLabelLabel IncomePayAsYouGoWithholdingA;

    public void setIncomeTaxPayAsYouGoWithholdingTypeC(String value) {
        IncomeTaxPayAsYouGoWithholdingTypeC.setZalrotroElementValue(value);
    }

    public void setIncomeD(String value) {
        IncomeD.setZalrotroElementValue(value);
    }

    public void setIncomeTaxFreeA(String value) {
        IncomeTaxFreeA.setZalrotroElementValue(value);
    }

    public void setIncomeTaxableA(String value) {
        IncomeTaxableA.setZalrotroElementValue(value);
    }

    public void setIncomePayAsYouGoWithholdingA(String value) {
        IncomePayAsYouGoWithholdingA.setZalrotroElementValue(value);
    }

    /**
     * Returns the code straight from the widget. It is the only value this controller exposes for
     * reading.
     */
    public String getIncomeTaxPayAsYouGoWithholdingTypeC() {
        return IncomeTaxPayAsYouGoWithholdingTypeC.getZalrotroElementValue();
    }
}
