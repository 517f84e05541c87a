/*
 * Extends the short transaction form so that each line box can carry a home-office apportionment.
 * addTransactionLine adds a TransactionLineEditShortApportionedVBox to the line container and
 * gives it the account and provision lists. It applies the form's home office identifier and rate
 * when the line and the form agree, and hooks the box so any line change recalculates the totals.
 * allLinesHaveApportionment then checks the apportioned boxes in that container.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionLine;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public class TransactionEditShortApportionedController extends TransactionEditShortFormController {

    /**
     * Stays 0.0 until setApportionmentRate is called. Each box receives the value current when it
     * is added, so a later rate change does not reach lines that already exist.
     */
    protected Double apportionmentRate = 0.0 ;
    protected String homeOfficeIdentifier;

    public void setApportionmentRate(Double rate){
        apportionmentRate = rate;
    }

    public void setHomeOfficeIdentifier(String homeOfficeIdentifier) {
        this.homeOfficeIdentifier = homeOfficeIdentifier;
    }

    public String getHomeOfficeIdentifier() {
        return homeOfficeIdentifier;
    }


    private void prepTransactionLineVBox(TransactionLineEditAbstractVBox tlv, TransactionLine transactionLine){
        transactionlinevboxes.getChildren().add(tlv);
        tlv.setAccountList(accountMap,accountIdValues);
        tlv.setProvisionList(provisionMap,provisionIdValues);
        if(transactionLine != null){
            tlv.setTransactionLine(transactionLine);
        }
    }


    @Override
    public TransactionLineEditAbstractVBox addTransactionLine(TransactionLine transactionLine) throws Exception {
        TransactionLineEditShortApportionedVBox tlv = new TransactionLineEditShortApportionedVBox();
        transactionlinevboxes.getChildren().add(tlv);
        tlv.setAccountList(accountMap,accountIdValues);
        tlv.setProvisionList(provisionMap,provisionIdValues);

        String hoi = getHomeOfficeIdentifier();

        if(transactionLine != null){
            tlv.setTransactionLine(transactionLine);

            String tlHOI = transactionLine.getHomeOfficeIdentifier();

            // Worked cases: form "H1" with line "H1" applies the identifier and rate, and one side
            // null disables the box. Both null, or "H1" against "H2", leaves the box as loaded
            // with no apportionment applied.
            if(hoi != null && tlHOI != null && hoi.equals(tlHOI)){
                tlv.setHomeOfficeIdentifier(hoi);
                tlv.setApportionmentRate(apportionmentRate);
            } else if((hoi != null && tlHOI == null) || (hoi == null && tlHOI != null)){
                // line and form disagree on the home office apportionment, so editing is disabled
                tlv.disableZalrotroXBRL();
            }
        } else if(hoi != null){
            // set apportionment
            tlv.setHomeOfficeIdentifier(hoi);
            tlv.setApportionmentRate(apportionmentRate);
        }

        tlv.setSingleChangeListener(new ChangeListener<TransactionLine>() {

            @Override
            public void changed(ObservableValue<? extends TransactionLine> observable,
                                    TransactionLine oldValue, TransactionLine newValue) {
                calculateTotals();
            }
        });

        return tlv;

    }



    public boolean allLinesHaveApportionment(){
        // Children that are not apportioned line boxes are skipped, so an empty container returns
        // true.
        for(Node n : transactionlinevboxes.getChildren()){
            if(n instanceof TransactionLineEditShortApportionedVBox){
                if(!(( TransactionLineEditShortApportionedVBox)n).hasApportionment()){
                    return false;
                }
            }
        }
        return true;
    }


}
