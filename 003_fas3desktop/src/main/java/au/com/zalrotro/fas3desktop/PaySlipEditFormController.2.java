package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.TransactionPaySlipDetail;
import au.com.zalrotro.widget.ZalrotroLabelBlankYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelSixDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelTwoDecimalPositiveNumber;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveNumber;
import javafx.fxml.FXML;

public class PaySlipEditFormController extends TransactionEditFormController {

  
    @FXML
    protected ZalrotroLabelDate transactionPaySlipStartDate;
  
    @FXML
    protected ZalrotroLabelDate   transactionPaySlipEndDate;
  
    @FXML
    protected ZalrotroLabelDate transactionPaySlipRosterStartDate;
  
    @FXML
    protected ZalrotroLabelZeroDecimalPositiveNumber transactionPaySlipDaysInRoster;
  
    @FXML
    protected ZalrotroLabelText   transactionPaySlipJobTitle;
  
    @FXML
    protected ZalrotroLabelText   transactionPaySlipAgreement;
  

    @FXML
    protected ZalrotroLabelSixDecimalPositiveNumber   transactionPaySlipNormalRate;
  
    @FXML
    protected ZalrotroLabelTwoDecimalPositiveNumber   transactionPaySlipAnnualSalary;
  
    @FXML
    protected ZalrotroLabelComboAutocomplete   transactionPaySlipSuperFund;

    @FXML
    protected ZalrotroLabelText transactionPaySlipMemberNumber;

    //OTE AND SUPER STUFF
    @FXML
    protected ZalrotroLabelLabel payOTE;

    @FXML
    protected ZalrotroLabelLabel mtdOTE;

    
    @FXML
    protected ZalrotroLabelLabel paySuper;

    @FXML
    protected ZalrotroLabelLabel mtdSuper;

 
    /**
     * Running OTE and super totals start at 0.0 and are rebuilt on every load.
     */
    protected Double ytdOTEAmount = 0.0;
    protected Double mtdOTEAmount = 0.0;
 
    protected Double   mtdSGCSuperAmount = 0.0;
    protected Double   mtdAwardSuperAmount = 0.0;
    protected Double   ytdSGCSuperAmount = 0.0;
    protected Double   ytdAwardSuperAmount = 0.0;



 
    @FXML
    protected ZalrotroLabelBlankYesCombo overrideSuperCalculation;

   

   
   
    /**
     * Loads a pay slip into the form, or clears every field and resets all running totals to 0.0
     * when tpsd is null, so no values carry over from a previous slip.
     */
    protected void setTransactionPaySlipDetail(TransactionPaySlipDetail tpsd){
        if(tpsd==null){
            transactionPaySlipStartDate.setZalrotroElementValue(null);
            transactionPaySlipEndDate.setZalrotroElementValue(null);
            transactionPaySlipJobTitle.setZalrotroElementValue(null);
            transactionPaySlipAgreement.setZalrotroElementValue(null);
         
            transactionPaySlipNormalRate.setZalrotroElementValue(null);
            transactionPaySlipAnnualSalary.setZalrotroElementValue(null);
            transactionPaySlipSuperFund.setZalrotroElementValue(null);

            transactionPaySlipMemberNumber.setZalrotroElementValue(null);


        
            transactionPaySlipRosterStartDate.setZalrotroElementValue(null);
            transactionPaySlipDaysInRoster.setZalrotroElementValue(null);
            overrideSuperCalculation.setZalrotroElementValue(null);
            dosupercalc = true;
            // The super line may not be attached yet, so every call on it is guarded.
            if(paySlipSuperLine!=null) paySlipSuperLine.disableZalrotroXBRL();

            mtdOTE.setZalrotroElementValue(null);
            payOTE.setZalrotroElementValue(null);
            mtdSuper.setZalrotroElementValue(null);
            paySuper.setZalrotroElementValue(null);

           
            mtdOTEAmount = 0.0;
            mtdSGCSuperAmount = 0.0;
            mtdAwardSuperAmount = 0.0;
            ytdOTEAmount = 0.0;
            ytdSGCSuperAmount = 0.0;
            ytdAwardSuperAmount = 0.0;
        }else{
            transactionPaySlipStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipStartDate());
            transactionPaySlipEndDate.setZalrotroElementValue(tpsd.getTransactionPaySlipEndDate());
            transactionPaySlipJobTitle.setZalrotroElementValue(tpsd.getTransactionPaySlipJobTitle());
            transactionPaySlipAgreement.setZalrotroElementValue(tpsd.getTransactionPaySlipAgreement());
            transactionPaySlipNormalRate.setZalrotroElementValue(tpsd.getTransactionPaySlipNormalRate());
            transactionPaySlipAnnualSalary.setZalrotroElementValue(tpsd.getTransactionPaySlipAnnualSalary());
            transactionPaySlipSuperFund.setZalrotroElementValue(tpsd.getTransactionPaySlipSuperFund());
            transactionPaySlipMemberNumber.setZalrotroElementValue(tpsd.getTransactionPaySlipMemberNumber());

            transactionPaySlipRosterStartDate.setZalrotroElementValue(tpsd.getTransactionPaySlipRosterStartDate());
            transactionPaySlipDaysInRoster.setZalrotroElementValue(tpsd.getTransactionPaySlipDaysInRoster());

            
            String value = tpsd.getOverrideSuperCalculation();
            overrideSuperCalculation.setZalrotroElementValue(value);
            // Only the exact string "true" turns the override on; null, blank or any other
            // spelling keeps automatic super calculation and disables the super line.
            if(value!=null && value.equals("true")){
                dosupercalc = false;
                if(paySlipSuperLine!=null) paySlipSuperLine.enableZalrotroXBRL();
                
            }else{
                dosupercalc = true;
                if(paySlipSuperLine!=null) paySlipSuperLine.disableZalrotroXBRL();
            }
            
            // The labels show the stored strings unchanged; the numeric copies used for totals are
            // parsed separately below.
            mtdOTE.setZalrotroElementValue(tpsd.getMtdOTE());
            payOTE.setZalrotroElementValue(tpsd.getPayOTE());
            mtdSuper.setZalrotroElementValue(tpsd.getMtdSuper());
            paySuper.setZalrotroElementValue(tpsd.getPaySuper());

           
            // Each amount is reset before parsing, so a blank, missing or unparseable value leaves
            // 0.0 rather than the previous slip's figure or an exception. For example, "1250.50"
            // gives 1250.5 and "abc" gives 0.0.
            mtdOTEAmount = 0.0;
            String tmp = tpsd.getMtdOTE();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    mtdOTEAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    mtdOTEAmount = 0.0;
                }
            }
           

            // The whole month-to-date super figure goes into the SGC amount; the award amount is
            // always left at 0.0 here.
            mtdSGCSuperAmount = 0.0;
            mtdAwardSuperAmount = 0.0;
            tmp = tpsd.getMtdSuper();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    mtdSGCSuperAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    mtdSGCSuperAmount = 0.0;
                }
            }
           


            ytdOTEAmount = 0.0;
            tmp = tpsd.getYtdOTE();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    ytdOTEAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    ytdOTEAmount = 0.0;
                }
            }
           

            // Year-to-date super is likewise loaded entirely into the SGC amount, with the award
            // amount zeroed.
            ytdSGCSuperAmount = 0.0;
            ytdAwardSuperAmount = 0.0;
            tmp = tpsd.getYtdSuper();
            if(tmp!=null && !tmp.isEmpty()){
                try{
                    ytdSGCSuperAmount = Double.parseDouble(tmp);
                }catch(Exception e){
                    ytdSGCSuperAmount = 0.0;
                }
            }
            
        }
    }

   


   

    protected PaySlipSuperLineVBox paySlipSuperLine;

    /**
     * Starts true and becomes false only when a loaded slip overrides the super calculation.
     */
    protected boolean dosupercalc = true;



    




   

  

   
}
