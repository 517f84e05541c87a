package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

// Overview:
// The constructor loads fxml/BusinessMessageView.fxml with this pane as root
// and the given controller (by default a BusinessMessageTitledPaneController).
// All FXML components or ZalrotroWidgets referenced in that file need to have
// corresponding fx:id's in the controller class - the field names must be identical.
public class BusinessMessageTitledPane extends ZalrotroTitledPane {

    public BusinessMessageTitledPane() throws Exception {
        this(new BusinessMessageTitledPaneController());
    }

    /**
     * Any controller is accepted here, but the delegate methods cast it to
     * BusinessMessageTitledPaneController. Another type fails on the first delegate call, not
     * here.
     */
    public BusinessMessageTitledPane(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        // The resource is resolved relative to FAS3Desktop, which is in the same package, so the
        // file lives in fxml/ there.
        loadFxml(FAS3Desktop.class.getResource("fxml/BusinessMessageView.fxml"), this, controller);
    }

    public void setBusinessMessageElement (BusinessMessage businessMessage, String openFilename, boolean signatureValid) {
        ((BusinessMessageTitledPaneController)controller).setBusinessMessageElement(businessMessage, openFilename, signatureValid);
    }

    /**
     * setManaged(false) also takes the pane out of layout, so panes hidden by the filter leave no
     * gap.
     */
    public boolean applyFilter (String filterString) {
        boolean res = ((BusinessMessageTitledPaneController)controller).applyFilter(filterString);
        setManaged(res);
        setVisible(res);
        return res;
    }

    public void setSignatureVerified(boolean signatureValid, boolean certificateSigned) {
        ((BusinessMessageTitledPaneController)controller).setSignatureVerified(signatureValid, certificateSigned);
    }

    public void setBusinessMessageListController(BusinessMessageListController zalrotroBusinessMessageListController) {
        ((BusinessMessageTitledPaneController)controller).setBusinessMessageListController(zalrotroBusinessMessageListController);
    }

    public void addSourceBusinessFile(String zalrotroXBRL) {
        ((BusinessMessageTitledPaneController)controller).addSourceBusinessFile(zalrotroXBRL);
    }

} // class
