/*
 * Holds three labelled superannuation fields injected from FXML and lets callers set their
 * displayed values; each setter hands the string straight to its widget.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003SuperannuationContributionController extends ZalrotroBranchController {

    /**
     * FXMLLoader injects these fields by matching their names to fx:id values, so renaming either
     * side leaves a field null and its setter throws NullPointerException.
     */
    @FXML
    protected ZalrotroLabelLabel EmployerContributionsSGA;

    @FXML
    protected ZalrotroLabelLabel OrdinaryTimeEarningsA;

    @FXML
    protected ZalrotroLabelLabel EmployerReportableA;

    public void setEmployerContributionsSGA(String value) {
        EmployerContributionsSGA.setZalrotroElementValue(value);
    }

    public void setOrdinaryTimeEarningsA(String value) {
        OrdinaryTimeEarningsA.setZalrotroElementValue(value);
    }

    public void setEmployerReportableA(String value) {
        EmployerReportableA.setZalrotroElementValue(value);
    }
}
