/*
 * Puts the unused-leave lump-sum FXML into a box tied to its controller and exposes the code combo
 * for reading and writing plus four amount setters. Each one casts the stored controller and
 * forwards the call.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox extends ZalrotroNCVBox {

    public PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox() throws Exception {
        this(new PEE0003UnusedAnnualOrLongServiceLeavePaymentController());
    }
    /**
     * The controller is stored before loadFxml runs. Every accessor below casts it to the
     * unused-leave controller, so passing another controller type compiles but throws
     * ClassCastException on first use.
     */
    public PEE0003UnusedAnnualOrLongServiceLeavePaymentVBox(ZalrotroController controller) throws Exception {
        super();
        this.controller = controller;
        loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003UnusedAnnualOrLongServiceLeavePayment.fxml"), this, controller);
    }

    public void setLumpSumAC(String value) {
        ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).setLumpSumAC(value);
    }
    /**
     * This box keeps no copy of the code; each call fetches it from the controller's combo.
     */
    public String getLumpSumAC() {
        return ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).getLumpSumAC();
    }

    public void setLumpSumAA(String value) {
        ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).setLumpSumAA(value);
    }

    public void setLumpSumBA(String value) {
        ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).setLumpSumBA(value);
    }

    public void setLumpSumDA(String value) {
        ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).setLumpSumDA(value);
    }

    public void setLumpSumEA(String value) {
        ((PEE0003UnusedAnnualOrLongServiceLeavePaymentController)controller).setLumpSumEA(value);
    }

}
