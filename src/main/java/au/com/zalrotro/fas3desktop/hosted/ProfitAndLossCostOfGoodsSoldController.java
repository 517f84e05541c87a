/*
 * Cost of goods sold screen that reuses the inherited controller, with its pages looked up under
 * the ProfitAndLoss prefix.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.IAndECostOfGoodsSoldController;

/**
 * An FXML controller class
 *
 */
public class ProfitAndLossCostOfGoodsSoldController extends IAndECostOfGoodsSoldController {
    
    protected String getFXMLPrefix()    {
        return "ProfitAndLoss";
    }
    
}
