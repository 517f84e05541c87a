/*
 * A VBox that loads its own layout from an FXML file, with itself as root and a
 * TaxReturnRDTIS0005GroupMemberController as controller. Gross-value reads and change-listener
 * registration are forwarded to that controller.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

public class TaxReturnRDTIS0005GroupMember extends ZalrotroNCVBox {
    public TaxReturnRDTIS0005GroupMember() throws Exception {
        setFXMLLoader();
    }

    public ZalrotroController getZalrotroController() {
        // The controller is created lazily and then reused, so the FXML loader and all later
        // callers share one instance.
        if (controller != null) return controller;
        controller = new TaxReturnRDTIS0005GroupMemberController();
        return controller;
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0005GroupMember.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * This relies on setFXMLLoader having already set controller, which the constructor does.
     */
    public Double getGross() { return ((TaxReturnRDTIS0005GroupMemberController) controller).getGross(); }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnRDTIS0005GroupMemberController) controller).setSingleChangeListener(changeListener);
    }

}
