/*
 * Wraps the superannuation-contribution FXML in a box backed by the contribution controller and
 * forwards each of the three setters to it, so callers never reach the controller's widgets
 * directly.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003SuperannuationContributionVBox extends ZalrotroNCVBox {

    public PEE0003SuperannuationContributionVBox() throws Exception {
        this(new PEE0003SuperannuationContributionController());
    }
    /**
     * Accepts any ZalrotroController, but the setters cast to the superannuation controller, so a
     * controller of another type passes construction and only fails with ClassCastException when a
     * setter is first called.
     */
    public PEE0003SuperannuationContributionVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003SuperannuationContribution.fxml"), this, controller);
    }

    public void setEmployerContributionsSGA(String value) {
        ((PEE0003SuperannuationContributionController)controller).setEmployerContributionsSGA(value);
    }

    public void setOrdinaryTimeEarningsA(String value) {
        ((PEE0003SuperannuationContributionController)controller).setOrdinaryTimeEarningsA(value);
    }

    public void setEmployerReportableA(String value) {
        ((PEE0003SuperannuationContributionController)controller).setEmployerReportableA(value);
    }

}
