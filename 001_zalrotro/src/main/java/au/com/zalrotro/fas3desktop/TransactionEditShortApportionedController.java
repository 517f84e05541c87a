/*
 * Short transaction form that hides the transaction type selector and builds apportioned line
 * editors. Each new line gets the apportionment rate held by this controller, and
 * allLinesHaveApportionment checks every such line.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.scene.Node;

public class TransactionEditShortApportionedController extends TransactionEditShortFormController {
    /**
     * Starts at 0.0. It is passed to a line only when that line is created, so
     * setApportionmentRate affects only lines added after the call.
     */
    protected Double apportionmentRate = 0.0;

    public void initialize() {
        super.initialize();
        // Turning off managed as well as visible keeps the hidden combo from taking up layout
        // space.
        transactionTypeCombo.setManaged(false);
        transactionTypeCombo.setVisible(false);
    }

    public void setApportionmentRate(Double rate) {
        this.apportionmentRate = rate;
    }
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        // The box is added to the container first, then given its account and provision lists, its
        // optional line data, and finally the rate.
        TransactionLineEditShortApportionedVBox tlv = new TransactionLineEditShortApportionedVBox();
        transactionlinevboxes.getChildren().add(tlv);

        tlv.setAccountList(accountMap, accountIdValues);
        tlv.setProvisionList(provisionMap, provisionIdValues);
        if (transactionLine != null) tlv.setTransactionLine(transactionLine);
        tlv.setApportionmentRate(apportionmentRate);
        return tlv;
    }
    public boolean allLinesHaveApportionment() {
        // An empty container returns true, and children of other node types are ignored.
        for (Node n : transactionlinevboxes.getChildren()) {
            if (n instanceof TransactionLineEditShortApportionedVBox) {
                TransactionLineEditShortApportionedVBox tlvb = (TransactionLineEditShortApportionedVBox) n;
                if (!tlvb.hasApportionment()) {
                    return false;
                }
            }
        }
        return true;
    }
}
