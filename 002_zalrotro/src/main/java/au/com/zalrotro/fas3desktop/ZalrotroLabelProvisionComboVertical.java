package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelAbstractVertical;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;

/**
 * A vertical label-and-combo whose work is all done by its controller. Every method casts the
 * controller to ZalrotroLabelProvisionComboController, so any other controller passed in throws
 * ClassCastException on the first such call, not in the constructor.
 */
public class ZalrotroLabelProvisionComboVertical extends ZalrotroLabelAbstractVertical {

    public ZalrotroLabelProvisionComboVertical() throws Exception {
        this(new ZalrotroLabelProvisionComboController() );
    }

    public ZalrotroLabelProvisionComboVertical(ZalrotroController newController) throws Exception {
        this.controller = (ZalrotroController) newController;

        // The FXML file is resolved relative to ZalrotroLabelBlankNoYesCombo's package, not this
        // one. Root and controller must be set before load(), because load() builds into this node
        // and wires up that controller.
        FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml") );
        fxmlLoader.setRoot(this);
        fxmlLoader.setController( this.controller );
        fxmlLoader.load();
    }

    public void setSingleChangeListener(ChangeListener<Transaction> changeListener) {
        ((ZalrotroLabelProvisionComboController) this.controller).setSingleChangeListener( changeListener );
    }

    public void setItems(ObservableList<Transaction> transactions) {
        ((ZalrotroLabelProvisionComboController) this.controller).setItems( transactions );
    }

    /**
     * Takes a raw ChangeListener, unlike setSingleChangeListener, which is typed to Transaction.
     */
    public void addValueChangeListener(ChangeListener changeListener) {
        ((ZalrotroLabelProvisionComboController) this.controller).addValueChangeListener( changeListener );
    }

    public Transaction getSelectedProvisionTransaction() {
        return ((ZalrotroLabelProvisionComboController) this.controller).getSelectedProvisionTransaction();
    }

    public void setComboId(String aId) {
        ((ZalrotroLabelProvisionComboController) this.controller).setComboId(aId);
    }

    @Override
    public String getZalrotroElementValue() {
        return ((ZalrotroLabelProvisionComboController) this.controller).getZalrotroElementValue();
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        ((ZalrotroLabelProvisionComboController) this.controller).setZalrotroElementValue(zalrotroElementValue);
    }

    @Override
    public Double getPDFFontSize() { return ((ZalrotroLabelProvisionComboController) this.controller).getFontSize(); }

    // value gets one quarter of the width
    @Override
    public Double getPDFValueWidthRatio() { return 0.25; }



}
