/*
 * Credit variant of the cloud form, in which reconciliation-only lines become credit no-account
 * rows kept together in a block at the top of the row list.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.trn.TransactionLine;

public class TransactionEditShortFormCloudCreditController extends TransactionEditShortFormCloudController {

    /**
     * Inserts before the first child that is not a credit no-account row. For children [credit,
     * credit, other], last is 2; when there is no such child, including an empty list, last stays
     * 0 and the row goes to the top.
     */
    public TransactionLineEditAbstractVBox addTransactionLineNoAccount(final TransactionLine transactionLine) throws Exception {
        au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountCreditVBox tlv = new au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountCreditVBox();
        int last = 0;
        for (int i = 0; i < transactionlinevboxes.getChildren().size(); i++) {
            TransactionLineEditAbstractVBox test = (TransactionLineEditAbstractVBox)transactionlinevboxes.getChildren().get(i);
            if (!(test instanceof au.com.zalrotro.fas3desktop.TransactionLineEditShortNoAccountCreditVBox)) {
                last = i;
                break;
            }
        }
        transactionlinevboxes.getChildren().add(last, tlv);
        if (transactionLine != null) {
            tlv.setTransactionLine(transactionLine);
        }
        return tlv;
    }

}
