/*
 * Goods sold screen that reuses the inherited controller, with its pages looked up under the
 * ProfitAndLoss prefix.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.IAndEGoodsSoldController;

/**
 * An FXML controller class
 *
 */
public class ProfitAndLossGoodsSoldController extends IAndEGoodsSoldController{
    
    protected String getFXMLPrefix()    {
        return "ProfitAndLoss";
    }
    
}
