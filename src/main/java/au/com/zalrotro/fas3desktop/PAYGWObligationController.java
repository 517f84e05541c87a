/*
 * Fills a PAYGW obligation form from a PAYGWObligation model and reads its withholding amounts
 * back as numbers. setPAYGWObligationModel stores the model, writes the period heading, tags the
 * DNOABN, W2 and W3 withholding details with their payment type codes, and then runs updateTotals.
 * updateTotals consults status, so setDocumentStatus must be called before setPAYGWObligationModel
 * if a lodged document is to be skipped during loading. The getters parse the displayed field text
 * through convertToDouble.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ITPAYGWithholdingDetails;
import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PAYGWObligationController extends ZalrotroBranchController {

	@FXML
	private Label error_message;
	
    @FXML
    private Label page_heading;
    
    @FXML
    private ZalrotroLabelLabel IncomeTax_PayAsYouGoWithholding_Total_Amount;
    
    @FXML
    private ZalrotroLabelLabel Remuneration_WagesAndSalaries_PlusPaymentsOther_Amount;
    
    @FXML
    private ZalrotroLabelLabel DNOABN_TaxWithheld_Amount;
    
    @FXML
    private ZalrotroLabelLabel W2_TaxWithheld_Amount;
    
    @FXML
    private ZalrotroLabelLabel W3_TaxWithheld_Amount;

    /**
     * Formats dates as a two-digit day, an abbreviated month name and a four-digit year; the
     * pattern has no locale, so month names follow the JVM default locale.
     */
    private DateTimeFormatter outputDateFormatter;
    private PAYGWObligation paygwObligation = null;
    
    public PAYGWObligationController() {
    	outputDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
    }
    
    public void setPAYGWObligationModel(PAYGWObligation paygwObligation) {
    	this.paygwObligation = paygwObligation;
    
    	String startDate = paygwObligation.getStartDate();
    	String endDate = paygwObligation.getEndDate();

  		// The heading is written only when both dates are present; each is parsed as an ISO date,
  		// and a malformed value throws here, before the try block below, so its message never
  		// reaches error_message.
  		if (startDate != null && endDate != null) {
  			LocalDate ld = LocalDate.parse(startDate, DateTimeFormatter.ISO_DATE);
  			String formattedStartDate = ld.format(outputDateFormatter);
  			
  			ld = LocalDate.parse(endDate, DateTimeFormatter.ISO_DATE);
  			String formattedEndDate = ld.format(outputDateFormatter);
  			page_heading.setText("PAYGW obligation from " + formattedStartDate + " to " + formattedEndDate);
  		}
  		
  		try {
  	    	// Get (or add) withholding details for each payment type and tag them with their type code
  			ITPAYGWithholdingDetails wd = paygwObligation.getOrAddDNOABNITPAYGWithholdingDetails();
  			if (wd != null) 
  				wd.setPAYGWPaymentTypeCode("DNOABN");
  			
  			wd = paygwObligation.getOrAddW2ITPAYGWithholdingDetails();
  			if (wd != null) 
  				wd.setPAYGWPaymentTypeCode("W2");
  			
  			wd = paygwObligation.getOrAddW3ITPAYGWithholdingDetails();
  			if (wd != null) 
  				wd.setPAYGWPaymentTypeCode("W3");
  			
  			// Get totals and set inputs into document
  			updateTotals();
  		} catch (Exception e) {
  			// Show the error in the form
  			e.printStackTrace();
  			// An exception from tagging or from updateTotals leaves the form loaded and shows its
  			// message in the error label.
  			error_message.setText(e.getMessage());
  		}
  		
    }
    
    private String status;
    public void setDocumentStatus(String status) {
    	this.status = status;
    	
    }
    
   
    public void updateTotals() {
    	
    	// A lodged document is left as displayed, so neither field is rewritten.
    	if (status != null && status.equals("lodge_complete")) return;
    	
    	// Zero Salaries/Wages should produce a zero W2
    	String salariesTotal = Remuneration_WagesAndSalaries_PlusPaymentsOther_Amount.getZalrotroElementValue(); 
    	
    	// An empty salaries field is written back as "0" so that it displays zero.
    	if (salariesTotal == null || salariesTotal.isEmpty()) {
    		salariesTotal = "0";
    		Remuneration_WagesAndSalaries_PlusPaymentsOther_Amount.setZalrotroElementValue(salariesTotal);
    	
    	}
    	
    	String w2 = W2_TaxWithheld_Amount.getZalrotroElementValue();
    	
		// W2 is defaulted only when salaries is exactly the string "0" and W2 is empty: salaries
		// "" with W2 "" ends with both as "0", while salaries "0.00" or "1500" leaves an empty W2
		// untouched.
		if (salariesTotal != null && salariesTotal.equals("0") && (w2 == null || w2.isEmpty())) {
    		try {
    			W2_TaxWithheld_Amount.setZalrotroElementValue("0");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
    	
    }
    
    /**
     * Returns 0.0 for null, empty or unparsable text, so "12.50" gives 12.5 and "abc" gives 0.0;
     * callers cannot tell a blank field from a real zero.
     */
    private Double convertToDouble(String value) {
    	if (value == null || value.isEmpty()) {
    		return 0.0;
    	}
    	try {
    		return Double.parseDouble(value);
    	} catch (Exception e) {
    		 return 0.0;
    	}
    }
    
    public Double getIncomeTax_PayAsYouGoWithholding_Total_Amount() {
    	return convertToDouble(IncomeTax_PayAsYouGoWithholding_Total_Amount.getZalrotroElementValue());
    }
    
    public Double getDNOABN_TaxWithheld_Amount() {
    	return convertToDouble(DNOABN_TaxWithheld_Amount.getZalrotroElementValue());
    }
	
    public Double getW2_TaxWithheld_Amount() {
    	return convertToDouble(W2_TaxWithheld_Amount.getZalrotroElementValue());
    }
    
    public Double getW3_TaxWithheld_Amount() {
		return convertToDouble(W3_TaxWithheld_Amount.getZalrotroElementValue());
    }
   
}
