/*
 * Wraps a business message view loaded from fxml/BusinessMessageView.fxml and hands each public
 * call on to its controller, which does the work. The controller is stored before loadFxml runs.
 * Every forwarding method casts it to BusinessMessageTitledPaneController, so a controller of
 * another type given to the second constructor fails with ClassCastException at the first such
 * call.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

public class BusinessMessageTitledPane extends ZalrotroTitledPane
{
    public BusinessMessageTitledPane() throws Exception
    {
        this(new BusinessMessageTitledPaneController());
    }

    public BusinessMessageTitledPane(ZalrotroController controller) throws Exception
    {
        super();

        this.controller = controller;

        loadFxml(FAS3Desktop.class.getResource("fxml/BusinessMessageView.fxml"), this, controller);
    }
    
    public void setBusinessMessageElement(BusinessMessage businessMessage, String openFilename)
    {
        ((BusinessMessageTitledPaneController) controller).setBusinessMessageElement(businessMessage, openFilename);
    }

    // Shows the pane only when it matches the filter
    public boolean applyFilter(String filter)
    {
        boolean res = ((BusinessMessageTitledPaneController) controller).applyFilter(filter);
        // Managed and visible are set together so that a filtered-out pane also gives up its
        // layout space instead of leaving a blank gap in the list.
        this.setManaged(res);
        this.setVisible(res);
        return res;
    }

    public void setSignatureVerified(boolean signatureValid, boolean certificateSigned)
    {
        ((BusinessMessageTitledPaneController) controller).setSignatureVerified(signatureValid, certificateSigned);
    }

    public void setBusinessMessageListController(BusinessMessageListController bmlc)
    {
        ((BusinessMessageTitledPaneController) controller).setBusinessMessageListController(bmlc);
    }
}
