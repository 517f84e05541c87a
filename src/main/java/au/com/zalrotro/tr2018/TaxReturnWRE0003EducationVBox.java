/*
 * Holds one education expense entry and, unlike the other entry boxes, supplies its own
 * TaxReturnWRE0003EducationController. The constructor loads taxReturnWRE0003Education.fxml with
 * this box as root and that cached controller. setSingleChangeListener and getGross then pass
 * through to the controller, which is how TaxReturnWRE0003Controller listens for edits and totals
 * the gross amounts.
 */
package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

public class TaxReturnWRE0003EducationVBox extends ZalrotroNCVBox {

    public TaxReturnWRE0003EducationVBox() throws Exception {
        super();
        setFXMLLoader();
    }

    @Override
    public ZalrotroController getZalrotroController() {
        // Caching the instance keeps the FXML load and the later casts in setSingleChangeListener
        // and getGross on the same controller.
        if (controller != null) return controller;
        return controller = new TaxReturnWRE0003EducationController();
    }

    protected void setFXMLLoader() throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnWRE0003Education.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        ((TaxReturnWRE0003EducationController) controller).setSingleChangeListener(changeListener);
    }

    public Double getGross() {
        return ((TaxReturnWRE0003EducationController) controller).getGross();
    }

    public void initialize() {
        ((TaxReturnWRE0003EducationController) controller).initialize();
    }
}
