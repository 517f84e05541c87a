package au.com.zalrotro.tr2022;

import au.com.zalrotro.tr2021.TaxReturnCTR0012Controller;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnCTR0013Controller extends TaxReturnCTR0012Controller {

	// ===============================================================
	// constructors and initializers
	// ===============================================================
	
	public TaxReturnCTR0013Controller(ErrorDisplay errorDisplay) {
		super(errorDisplay);
	}
	

	// ===============================================================
	// public methods to update child nodes
	// ===============================================================

	public void setModel(CTR0013 ctr0013) throws Exception {		
		super.setModel(ctr0013);
	}

	/**
	 * Works out total tax on taxable income from the form amounts, rounding each part to cents.
	 */
	@Override
	public void calculateTax() {
		
		Double ta32 = Income_RetirementSavingsAccountTFNNotQuotedContributionsIncome_Amount.getDouble();
		double taxOnTa32=0;
		
		// An empty amount clears the payable field rather than writing zero.
		if (ta32 == null) {
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue(null);
		} else {
			// The rate in percent gives cents, e.g. 1000.00 × 32 = 32000, stored as 320.00. This
			// amount is not added to the total below.
			taxOnTa32 = Math.round(ta32*32)/100.0;
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue(formatTwoDp(taxOnTa32));
		}
		
		Double ta25 = getDouble(Income_PooledDevelopmentFundsUnregulatedInvestment_Amount);
		double taxOnTa25 = Math.round(ta25*25)/100.0;

		Double ta15 = getDouble(CMPLY_Income_Insurance_Taxable_Amount);
		ta15 += getDouble(CMPLY_Income_CapitalGainsNet_Amount); 
		ta15 += getDouble(Income_RetirementSavingsAccountsTaxableNet_Amount);
		ta15 += getDouble(Income_PooledDevelopmentFundsSmallToMediumEnterprises_Amount);
		
		double taxOnTa15 =  Math.round(ta15*15)/100.0;
		
 		Double ta30Double = getDouble(Income_Taxable_Amount);
		// Whatever is left after the 25% and 15% parts is taxed at the entity rate.
		ta30Double -= (ta25+ta15);
		// Truncates toward zero, e.g. 1000.99 becomes 1000.
		int ta30 = ta30Double.intValue();
		double tax = 0;
		
		// These flags are compared as the text "true".
		String bre = Elections_BaseRateEntityElection_Indicator.getZalrotroElementValue();
		String ot = OrganisationDetails_OrganisationType_Code.getZalrotroElementValue();
		String ic = OrganisationDetails_OrganisationIndustry2006Extended_Code.getZalrotroElementValue();
		
		if (ot != null && ot.equals("139")) {
			// Up to 416 the tax stays 0; above it, 55% of the excess applies, e.g. 500 gives
			// 46.20.
			if (ta30 > 416) {
				if (bre != null && bre.equals("true")) {
					if (ta30 > 863) {
						tax = Math.round( (((double)ta30)-863.0)*25+24585 ) / 100.0;
					} else {
						tax = Math.round( (((double)ta30)-416.0)*55 ) / 100.0;
					}
				} else {
					// the 55% shade-in meets the flat 30% rate at 915
					if (ta30 > 915) {
						tax = Math.round( (((double)ta30)-915.0)*30+27445 ) / 100.0;
					} else {
						tax = Math.round( (((double)ta30)-416.0)*55 ) / 100.0;
					}					
				}
			}
		}  else if (ic != null && ic.equals("62230")) {
			if (bre != null && bre.equals("true")) {
				// Only 50000 to 149999 use the shade-in on the excess over 49999; below or above
				// that, the flat rate applies to the whole amount.
				if (ta30 < 150000 && ta30 > 49999) {
					tax = Math.round( (((double)ta30)-49999.0)*37.5 ) / 100.0;
				} else {
					tax = Math.round( ((double)ta30)*25 ) / 100.0;					
				} 
			} else {
				if (ta30 < 150000 && ta30 > 49999) {
					tax = Math.round( (((double)ta30)-49999.0)*45 ) / 100.0;				
				} else {
					tax = Math.round( ((double)ta30)*30 ) / 100.0;					
				} 
			}
		} else {
			if (bre != null && bre.equals("true")) {
				tax = Math.round( ((double)ta30)*25 ) / 100.0;
			} else {
				tax = Math.round( ((double)ta30)*30 ) / 100.0;
			}
		}
		
		tax += taxOnTa25+taxOnTa15;
		
		// ta30 goes negative when the 25% and 15% amounts exceed taxable income.
		if (tax < 0) {
			tax = 0;
		}
		
		IncomeTax_TotalTaxOnTaxableIncome_Amount.setZalrotroElementValue(formatTwoDp(tax));
	}	
}
