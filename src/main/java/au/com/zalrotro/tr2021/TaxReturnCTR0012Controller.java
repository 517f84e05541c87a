/*
 * Computes a company's tax from amounts already entered on the form. calculateTax taxes one amount
 * at 32 percent into its own payable field and taxes the 25 and 15 percent amounts. It then taxes
 * the remaining taxable income at a rate chosen by organisation type, industry code and base rate
 * entity election. The sum, floored at zero, is written as two-decimal text.
 */
package au.com.zalrotro.tr2021;

import au.com.zalrotro.tr2020.TaxReturnCTR0011Controller;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.widget.ErrorDisplay;

public class TaxReturnCTR0012Controller extends TaxReturnCTR0011Controller
{
	public TaxReturnCTR0012Controller(ErrorDisplay errorDisplay)
	{
		super(errorDisplay);
	}

	public void setModel(CTR0012 ctr0012) throws Exception
	{
		super.setModel(ctr0012);
	}
	
	@Override
	public void calculateTax()
	{
		Double ta32 = Income_RetirementSavingsAccountTFNNotQuotedContributionsIncome_Amount.getDouble();

		double taxOnTa32 = 0;

		// A null amount clears the payable field rather than writing zero.
		if(ta32 == null)
		{
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue( null );
		}
		else
		{
			// Rounding the product before dividing by 100 gives cents, so 100.50 gives 3216 / 100
			// = 32.16.
			taxOnTa32 = Math.round(ta32 * 32) / 100.00;
			IncomeTax_RetirementSavingsAccountTFNNotQuotedContributionsIncomeTaxPayable_Amount.setZalrotroElementValue(formatTwoDp(taxOnTa32));
		}

		Double ta25 = getDouble( Income_PooledDevelopmentFundsUnregulatedInvestment_Amount );
		double taxOnTa25 = Math.round(ta25*25) / 100.00;

		Double ta15 = getDouble( CMPLY_Income_Insurance_Taxable_Amount );

		ta15 = ta15 + getDouble( CMPLY_Income_CapitalGainsNet_Amount );

		ta15 = ta15 + getDouble( Income_RetirementSavingsAccountsTaxableNet_Amount );
		ta15 = ta15 + getDouble( Income_PooledDevelopmentFundsSmallToMediumEnterprises_Amount );

		double taxOnTa15 = Math.round(ta15*15)/100.00;

		Double ta30Double = getDouble( Income_Taxable_Amount );
		// The 25 and 15 percent amounts are taken out so they are not taxed twice, and intValue
		// truncates, so 1000.99 becomes 1000.
		ta30Double = ta30Double - (ta25+ta15);

		int ta30 = ( ta30Double.intValue() );

		double tax=0.0;

		String bre = Elections_BaseRateEntityElection_Indicator.getZalrotroElementValue();
		String ot = OrganisationDetails_OrganisationType_Code.getZalrotroElementValue();
		String ic = OrganisationDetails_OrganisationIndustry2006Extended_Code.getZalrotroElementValue();

		// rate on the remaining taxable income depends on organisation type, industry code and base rate entity election
		if(ot != null && ot.equals("139"))
		{
			if(ta30 > 416)
			{
				// Only the exact text true counts as the election, so null or any other value
				// takes the other rates.
				if(bre != null && bre.equals("true"))
				{
					if(ta30 > 863)
					{
						// Example: ta30 = 1000 gives 26 × 137 + 24585 = 28147, so the tax is
						// 281.47.
						tax = Math.round( (26.0 * (ta30 - 863.0)) + 24585.0) / 100.00;
					}
					else
					{
						tax = Math.round( (55.0 * (ta30 - 416.0))) / 100.00;
					}
				}
				else if(ta30 > 915)
				{
					// Example: ta30 = 1000 gives 30 × 85 + 27445 = 29995, so the tax is 299.95.
					tax = Math.round( (30.0 * (ta30 - 915.0)) + 27445.0) / 100.00;
				}
				else
				{
					tax = Math.round( (55.0 * (ta30 - 416.0))) / 100.00;
				}
			}
		}
		else if(ic != null && ic.equals("62230"))
		{
			if(bre != null && bre.equals( "true" ) )
			{
				// The bounds cover 50000 to 149999 inclusive, and outside them the flat rate
				// applies to the whole amount.
				if( ta30 < 150000 && ta30 > 49999)
				{
					// Example: ta30 = 60000 gives 10001 × 39 = 390039, so the tax is 3900.39.
					tax = Math.round(((ta30 - 49999.0) * 39.0)) / 100.00;
				}
				else
				{
					tax = Math.round(26.0*ta30) / 100.00;
				}
			}
			else if( ta30 < 150000 && ta30 > 49999)
			{
				tax = Math.round(( (ta30-49999.0) * 45.0)) / 100.00;
			}
			else
			{
				tax = Math.round(30.0*ta30) / 100.00;
			}
		}
		else
		{
			if( bre != null && bre.equals( "true" ) )
			{
				tax = Math.round(26.0*ta30) / 100.00;
			}
			else
			{
				tax = Math.round(30.0*ta30) / 100.00;
			}
		}
		tax += taxOnTa25 + taxOnTa15;
		// Negative remaining income can push the sum below zero, which is why it is floored.
		if( tax < 0 )
		{
			tax = 0;
		}
		
		IncomeTax_TotalTaxOnTaxableIncome_Amount.setZalrotroElementValue( formatTwoDp( tax ) );
	}
}
