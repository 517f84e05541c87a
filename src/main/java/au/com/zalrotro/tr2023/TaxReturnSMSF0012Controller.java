/*
 * Adds member-information rows and CGT exemption or rollover rows to two container boxes, and
 * gives each row its own delete button that removes both the row and the button. Member rows share
 * the inherited memberinformationcount with the delete handler, and that count sets each new row's
 * order number. Member rows also call the inherited updateTotalMemberClosingBalances whenever one
 * of their values changes or a row is deleted. Each add method initializes the new row's
 * controller before placing the row. On any failure it reports the error and returns null.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2018.ZalrotroLabelCGTCodeSMSF0008Combo;
import au.com.zalrotro.tr2018.TaxReturnSMSF0008MemberInformationVBox;
import au.com.zalrotro.tr2021.TaxReturnSMSF0011Controller;
import au.com.zalrotro.widget.ErrorDisplay;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * Overrides the two add actions of TaxReturnSMSF0011Controller so that new rows use
 * TaxReturnSMSF0012MemberInformationVBox and ZalrotroLabelCGTCodeSMSF0012Combo. Everything else is
 * inherited.
 */
public class TaxReturnSMSF0012Controller extends TaxReturnSMSF0011Controller {

    public TaxReturnSMSF0012Controller(ErrorDisplay errorDisplay) {
        super (errorDisplay);
    }

    @FXML
    protected TaxReturnSMSF0008MemberInformationVBox addMemberInformation() {
        try {
            // The cap is checked before anything is built. With 12 rows present, the next request
            // throws, shows "Error, maximum 12 members" and returns null without adding a row.
            if (memberinformationcount >= 12) {
                throw new Exception("Error, maximum 12 members");
            }

            final TaxReturnSMSF0008MemberInformationVBox memberInformation = new TaxReturnSMSF0012MemberInformationVBox();
            // The row's controller is initialized before the row joins the box.
            memberInformation.getZalrotroController().initialize();
            memberinformationvbox.getChildren().add(memberInformation);

            final Button deleteButton = new Button();
            deleteButton.setText("Delete member information");
            memberinformationvbox.getChildren().add(deleteButton);

            // The count goes up before numbering, so the first row gets "1". With two rows
            // present, the count moves from 2 to 3 and the new row is labelled "3".
            ++memberinformationcount;

            memberInformation.setReportItemOrderNumber("" + memberinformationcount);

            deleteButton.addEventHandler(ActionEvent.ACTION,
                    new EventHandler<ActionEvent>() {
                        public void handle(ActionEvent e) {
                            // Deletion removes the row and its button, recomputes the totals
                            // without that row, lowers the count so a later add can reuse the
                            // slot, then calls setAllReportItemOrderNumbers for the remaining
                            // rows.
                            memberinformationvbox.getChildren().remove(memberInformation);
                            memberinformationvbox.getChildren().remove(deleteButton);
                            updateTotalMemberClosingBalances();
                            memberinformationcount--;
                            setAllReportItemOrderNumbers();
                        }
                    });

            // Recomputes the totals on every change. The row receives it through
            // setSingleChangeListener.
            ChangeListener updateListener = new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue ov, String t, String t1) {
                    updateTotalMemberClosingBalances();
                };
            };

            memberInformation.setSingleChangeListener(updateListener);

            return memberInformation;
        }
        catch (Exception e) {
            // The stack trace goes to standard error and the message goes to the user. Callers
            // must handle the null return.
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    } // addMemberInformation()

    @FXML
    protected ZalrotroLabelCGTCodeSMSF0008Combo addZalrotroLabelCGTCodeCombo() {
        try {
            // Exemption rows have no cap and no counter. Deleting one only removes the combo and
            // its button.
            ZalrotroLabelCGTCodeSMSF0008Combo combo = new ZalrotroLabelCGTCodeSMSF0012Combo();
            combo.getZalrotroController().initialize();
            cgtexemptionvbox.getChildren().add(combo);

            final Button deleteButton = new Button();
            deleteButton.setText("Delete exemption or rollover");
            cgtexemptionvbox.getChildren().add(deleteButton);

            deleteButton.addEventHandler(ActionEvent.ACTION,
                    new EventHandler<ActionEvent>() {
                        public void handle(ActionEvent e) {
                            cgtexemptionvbox.getChildren().remove(combo);
                            cgtexemptionvbox.getChildren().remove(deleteButton);
                        }
                    });

            return combo;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    } // addZalrotroLabelCGTCodeCombo()
} // TaxReturnSMSF0012Controller
