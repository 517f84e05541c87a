/*
 * Row node that loads the cloud line FXML with a TransactionLineEditCloudController and forwards
 * job lists to that controller.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.TransactionLineEditAbstractVBox;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;

import java.util.Map;

import javafx.collections.ObservableList;
import javafx.util.Pair;

public class TransactionLineEditCloudVBox extends TransactionLineEditAbstractVBox {

    public TransactionLineEditCloudVBox() throws Exception {
        this(new TransactionLineEditCloudController());
    }
    /**
     * The FXML path is resolved relative to FAS3Desktop's package, and the given controller is
     * bound to the loaded layout.
     */
    public TransactionLineEditCloudVBox(final ZalrotroController controller) throws Exception {
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("hosted/fxml/TransactionLineEditCloud.fxml"), this, controller);
    }

    /**
     * Casts the controller, so a row built with any other controller type throws
     * ClassCastException here.
     */
    public void setJobList(final Map<String, Transaction> jobMap, final ObservableList<Pair<String, String>> jobObservableList) {
        ((TransactionLineEditCloudController)controller).setJobList(jobMap, jobObservableList);
    }

}
