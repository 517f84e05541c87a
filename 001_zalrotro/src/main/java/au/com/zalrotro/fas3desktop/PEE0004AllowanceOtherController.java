/*
 * A branch controller that shows another allowance's type description and its amount in two labels
 * injected from FXML.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0004AllowanceOtherController extends ZalrotroBranchController {

    /**
     * These labels are null until FXMLLoader injects them, so the setters and the getter work only
     * after the layout has loaded.
     */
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

    public String getOtherAllowanceTypeDe() {
        return OtherAllowanceTypeDe.getZalrotroElementValue();
    }

}
