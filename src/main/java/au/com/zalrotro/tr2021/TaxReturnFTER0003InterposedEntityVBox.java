/*
 * Box for one FTER0003 interposed entity, built from taxReturnFTER0003InterposedEntity.fxml in the
 * constructor. The controller created by getZalrotroController is the FXML controller and also the
 * target of setModel and addDeleteListener, which pass their arguments straight to it. Because
 * that controller is created while the box is constructed, those calls can be made any time after
 * the box exists.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.trn.FTER0003InterposedEntity;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnFTER0003InterposedEntityVBox extends ZalrotroNCVBox {


    public TaxReturnFTER0003InterposedEntityVBox(ErrorDisplay errorDisplay) throws Exception {
        setFXMLLoader(errorDisplay);
    }

    public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
    {
        // Returning the cached instance means the errorDisplay passed on later calls is ignored.
        if (controller != null) return controller;
        controller = new TaxReturnFTER0003InterposedEntityController(errorDisplay);
        return controller;
    }

    protected  void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnFTER0003InterposedEntity.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController(errorDisplay));
        fxmlLoader.load();
    }

    /**
     * The model is handed to the controller as is. The cast depends on getZalrotroController having
     * created it.
     */
    public void setModel(FTER0003InterposedEntity fter0003InterposedEntity) throws Exception {
        ((TaxReturnFTER0003InterposedEntityController) controller).setModel(fter0003InterposedEntity);
    }

    public void addDeleteListener(EventHandler<ActionEvent> deleteDeclarationListener) {
        ((TaxReturnFTER0003InterposedEntityController)controller).addDeleteListener(deleteDeclarationListener);
    }
}
