/*
 * Holds the description and the amount of one other-allowance entry as two FXML-injected labels.
 * Setters display values, and getters read them back from the same widgets.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0004AllowanceOtherController extends ZalrotroBranchController {

    @FXML
    protected ZalrotroLabelLabel OtherAllowanceTypeDe;

    @FXML
    protected ZalrotroLabelLabel EmploymentAllowancesA;

    public void setOtherAllowanceTypeDe(String value) {
        OtherAllowanceTypeDe.setZalrotroElementValue(value);
    }

    public void setEmploymentAllowancesA(String value) {
        EmploymentAllowancesA.setZalrotroElementValue(value);
    }
    
    /**
     * The value comes from the widget itself, because this class keeps no separate copy; before
     * FXML injection the field is null and the call throws.
     */
    public String getOtherAllowanceTypeDe() {
        return OtherAllowanceTypeDe.getZalrotroElementValue();
    }
    
    public String getEmploymentAllowancesA() {
        return EmploymentAllowancesA.getZalrotroElementValue();
    }
}
