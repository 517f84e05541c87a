/*
 * Models the income schedule form: the constructor loads its child elements from an FXML layout,
 * and the form can then be turned into an SBR XBRL instance or queried for totals. getSumFromPath
 * walks the element tree one name at a time, gathering every matching child at each level, then
 * adds up the numeric values it reaches. Each typed getter passes a fixed path to that walk, so
 * repeated items, such as several payers or funds, are totalled rather than read one by one. The
 * getters return null instead of zero when nothing numeric is found.
 */
package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2020 and prior) (2020), lodged as INCDTLS SCHEDULE: the model of the form. Its
 * child elements are declared in incdtls0001.fxml.
 */
@DefaultProperty(value="children")
public class INCDTLS0001 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0001(String childrenXml) throws Exception {
		// The root element is the XBRL instance element in the XBRL instance namespace and gets no
		// SBR context, whereas the sub-element models pass one such as "RP".
		super("http://www.zalrotro.com.au/", "incdtls0001", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		// The layout comes from the argument, so a caller or subclass that passes another file
		// gets that layout in place of incdtls0001.fxml.
		loadChildren(childrenXml);
	}
	
	public INCDTLS0001() throws Exception {
		this("incdtls0001.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0001/ato.incdtls.0001.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0001Document(String startDate, String endDate) {
		// The tax file number is not a parameter; it is read from the form's own identifier value
		// at the time of the call, while the period dates come from the caller.
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
	
	/**
	 * The sum of the values at path (child element names joined by "/", e.g.
	 * "Income/OrganisationNameDetails/SalaryOrWages/BackPaymentLumpSumEA") over every item on the
	 * way; null when no item there holds a number.
	 */
	public Double getSumFromPath(String path) {
		// The list holds one level of the tree at a time, starting with only this form; each step
		// below replaces it with every child of that name found under any element on the current
		// level.
		List<ZalrotroElement> elements = new ArrayList<ZalrotroElement>();
		elements.add(this);
		// A null path throws NullPointerException. Splitting drops trailing empty pieces, so
		// "Dividends/" walks the same single step as "Dividends", but a leading "/" yields an
		// empty first step that is looked up like any other name.
		for(String step : path.split("/")) {
			List<ZalrotroElement> next = new ArrayList<ZalrotroElement>();
			for(ZalrotroElement e : elements) {
				// A null set means no such child; skipping it leaves that branch out, and once a
				// level is empty every later level stays empty, so the method returns null.
				List<ZalrotroElement> items = e.getChildElementSet(step);
				if(items != null)
					next.addAll(items);
			}
			// Example for "Dividends/FrankedAusPlus": level 0 is [form]; if the form holds three
			// Dividends items, level 1 has those three; if each holds one FrankedAusPlus, level 2
			// has three values to add.
			elements = next;
		}
		
		// Starting at null rather than 0 keeps "nothing entered" apart from a real total of zero;
		// the first number replaces the null, and later numbers add to it.
		Double sum = null;
		for(ZalrotroElement e : elements) {
			String v = e.getZalrotroElementValue();
			// Null and blank values are left out rather than treated as zero, and trimming lets
			// values with surrounding spaces still count.
			if(v == null || v.trim().isEmpty())
				continue;
			try {
				// Example: values "100", " 25.5 ", "" and "abc" give 125.5, because the blank is
				// skipped and "abc" fails to parse. Double.parseDouble also accepts forms such as
				// "1e3", "NaN" and "Infinity", which then flow into the sum.
				double d = Double.parseDouble(v.trim());
				sum = sum == null ? d : sum + d;
			}
			catch(NumberFormatException ex) {
				// not a number: no part of the sum
			}
		}
		
		return sum;
	}
	
	/**
	 * Each getter from here on is a fixed path handed to getSumFromPath, so each returns the total
	 * over every matching item, or null when none holds a number.
	 */
	public Double getBusinessIncomePaymentSummariesBusNPPLabourHireAndOther() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusNPPLabourHireAndOther");
	}
	
	public Double getBusinessIncomePaymentSummariesBusNPPNoABN() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusNPPNoABN");
	}
	
	public Double getBusinessIncomePaymentSummariesBusNPPVoluntaryAgreement() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusNPPVoluntaryAgreement");
	}
	
	public Double getBusinessIncomePaymentSummariesBusPPLabourHireAndOther() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusPPLabourHireAndOther");
	}
	
	public Double getBusinessIncomePaymentSummariesBusPPNoABN() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusPPNoABN");
	}
	
	public Double getBusinessIncomePaymentSummariesBusPPVoluntaryAgreement() {
		return getSumFromPath("BusinessIncomePaymentSummaries/BusPPVoluntaryAgreement");
	}
	
	public Double getBusinessIncomePaymentSummariesForeignResidentWithholding() {
		return getSumFromPath("BusinessIncomePaymentSummaries/ForeignResidentWithholding");
	}
	
	public Double getBusinessIncomePaymentSummariesPAYGWABNNotQuoted() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PAYGWABNNotQuoted");
	}
	
	public Double getBusinessIncomePaymentSummariesPAYGWForeignResident() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PAYGWForeignResident");
	}
	
	public Double getBusinessIncomePaymentSummariesPAYGWLabourHireOrOtherPayments() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PAYGWLabourHireOrOtherPayments");
	}
	
	public Double getBusinessIncomePaymentSummariesPAYGWVoluntaryAgreement() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PAYGWVoluntaryAgreement");
	}
	
	public Double getBusinessIncomePaymentSummariesPSILabourHireAndOther() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PSILabourHireAndOther");
	}
	
	public Double getBusinessIncomePaymentSummariesPSINoABN() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PSINoABN");
	}
	
	public Double getBusinessIncomePaymentSummariesPSIVoluntaryAgreement() {
		return getSumFromPath("BusinessIncomePaymentSummaries/PSIVoluntaryAgreement");
	}
	
	/**
	 * The path here is named differently from the getter: it sums the undeducted purchase price
	 * amounts across all ForeignPensionsOrAnnuities items.
	 */
	public Double getDeductionForeignUPP() {
		return getSumFromPath("ForeignPensionsOrAnnuities/InternationalDealingsForeignPensionOrAnnuityIncomeUndeductedPurchasePriceA");
	}
	
	public Double getDividendsFrankedAusPlus() {
		return getSumFromPath("Dividends/FrankedAusPlus");
	}
	
	public Double getDividendsFrankingCreditAusPlus() {
		return getSumFromPath("Dividends/FrankingCreditAusPlus");
	}
	
	public Double getDividendsNoTFNAusPlus() {
		return getSumFromPath("Dividends/NoTFNAusPlus");
	}
	
	public Double getDividendsUnfrankedAusPlus() {
		return getSumFromPath("Dividends/UnfrankedAusPlus");
	}
	
	/**
	 * Three-step paths through Income/OrganisationNameDetails add up values across every
	 * organisation and every ForeignEmployment item under each one, not just the first.
	 */
	public Double getForeignEmploymentReportableFringeBenefitsExempt() {
		return getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/ReportableFringeBenefitsExempt");
	}
	
	public Double getForeignEmploymentReportableFringeBenefitsNotExempt() {
		return getSumFromPath("Income/OrganisationNameDetails/ForeignEmployment/ReportableFringeBenefitsNotExempt");
	}
	
	/**
	 * Government benefit amounts are totalled across all organisations in the same way, so two
	 * payers each with an AllowanceGross of 500 give 1000.
	 */
	public Double getGovernmentBenefitAllowanceGross() {
		return getSumFromPath("Income/OrganisationNameDetails/GovernmentBenefit/AllowanceGross");
	}
	
	public Double getGovernmentBenefitAllowancePAYGW() {
		return getSumFromPath("Income/OrganisationNameDetails/GovernmentBenefit/AllowancePAYGW");
	}
	
	public Double getGovernmentBenefitPensionGross() {
		return getSumFromPath("Income/OrganisationNameDetails/GovernmentBenefit/PensionGross");
	}
	
	public Double getGovernmentBenefitPensionPAYGW() {
		return getSumFromPath("Income/OrganisationNameDetails/GovernmentBenefit/PensionPAYGW");
	}
	
	public Double getGovernmentBenefitSpecialGross() {
		return getSumFromPath("Income/OrganisationNameDetails/GovernmentBenefit/SpecialGross");
	}
	
	public Double getIncomeOtherBonusesFromLifeInsuranceAndFriendlySocieties() {
		return getSumFromPath("IncomeOther/BonusesFromLifeInsuranceAndFriendlySocieties");
	}
	
	public Double getIncomeOtherCat4() {
		return getSumFromPath("IncomeOther/Cat4");
	}
	
	public Double getIncomeOtherCat4SpecialProfessional() {
		return getSumFromPath("IncomeOther/Cat4SpecialProfessional");
	}
	
	public Double getIncomeOtherCategory1() {
		return getSumFromPath("IncomeOther/Category1");
	}
	
	public Double getIncomeOtherCategory2ATOInterest() {
		return getSumFromPath("IncomeOther/Category2ATOInterest");
	}
	
	public Double getIncomeOtherFinancialInvestments() {
		return getSumFromPath("IncomeOther/FinancialInvestments");
	}
	
	public Double getIncomeOtherForestryManagedInvestments() {
		return getSumFromPath("IncomeOther/ForestryManagedInvestments");
	}
	
	public Double getInterestGrossAusPlus() {
		return getSumFromPath("Interest/GrossAusPlus");
	}
	
	public Double getInterestNoTFNAusPlus() {
		return getSumFromPath("Interest/NoTFNAusPlus");
	}
	
	/**
	 * The ManagedFunds getters each total one field over every ManagedFunds item; a fund that
	 * leaves the field blank adds nothing, and the getter gives null only if no fund has a number
	 * there.
	 */
	public Double getManagedFundsControlledForeignCompaniesAttributableIncomeA() {
		return getSumFromPath("ManagedFunds/ControlledForeignCompaniesAttributableIncomeA");
	}
	
	public Double getManagedFundsCreditForAmountsWithheldWhereTFNNotQuotedA() {
		return getSumFromPath("ManagedFunds/CreditForAmountsWithheldWhereTFNNotQuotedA");
	}
	
	public Double getManagedFundsCreditForCapitalGainsWithheldFromForeignResidentsA() {
		return getSumFromPath("ManagedFunds/CreditForCapitalGainsWithheldFromForeignResidentsA");
	}
	
	public Double getManagedFundsCreditForTaxWithheldWhereABNNotQuotedA() {
		return getSumFromPath("ManagedFunds/CreditForTaxWithheldWhereABNNotQuotedA");
	}
	
	public Double getManagedFundsCreditTaxWithheldForeignResidentShareA() {
		return getSumFromPath("ManagedFunds/CreditTaxWithheldForeignResidentShareA");
	}
	
	public Double getManagedFundsDeductionOtherNonPrimaryProductionNetAmount() {
		return getSumFromPath("ManagedFunds/DeductionOtherNonPrimaryProductionNetAmount");
	}
	
	public Double getManagedFundsDeductionPrimaryProductionShareAmount() {
		return getSumFromPath("ManagedFunds/DeductionPrimaryProductionShareAmount");
	}
	
	public Double getManagedFundsEarlyStageInvestorTaxOffset() {
		return getSumFromPath("ManagedFunds/EarlyStageInvestorTaxOffset");
	}
	
	public Double getManagedFundsEarlyStageVentureCapitalLimitedPartnershipTaxOffset() {
		return getSumFromPath("ManagedFunds/EarlyStageVentureCapitalLimitedPartnershipTaxOffset");
	}
	
	public Double getManagedFundsForeignIncomeGrossA() {
		return getSumFromPath("ManagedFunds/ForeignIncomeGrossA");
	}
	
	public Double getManagedFundsForeignRentA() {
		return getSumFromPath("ManagedFunds/ForeignRentA");
	}
	
	public Double getManagedFundsForeignTaxOffset() {
		return getSumFromPath("ManagedFunds/ForeignTaxOffset");
	}
	
	public Double getManagedFundsFrankingCreditsNewZealandA() {
		return getSumFromPath("ManagedFunds/FrankingCreditsNewZealandA");
	}
	
	public Double getManagedFundsIncomeInternationalDealingsNetA() {
		return getSumFromPath("ManagedFunds/IncomeInternationalDealingsNetA");
	}
	
	public Double getManagedFundsIncomeNonPrimaryProductionNetA() {
		return getSumFromPath("ManagedFunds/IncomeNonPrimaryProductionNetA");
	}
	
	public Double getManagedFundsIncomeTaxCreditTrusteeTaxPaidTotalA() {
		return getSumFromPath("ManagedFunds/IncomeTaxCreditTrusteeTaxPaidTotalA");
	}
	
	public Double getManagedFundsIncomeTaxFrankingCreditsShareA() {
		return getSumFromPath("ManagedFunds/IncomeTaxFrankingCreditsShareA");
	}
	
	public Double getManagedFundsIncomeTrustFrankedNonPrimaryProductionShareA() {
		return getSumFromPath("ManagedFunds/IncomeTrustFrankedNonPrimaryProductionShareA");
	}
	
	public Double getManagedFundsMiscellaneousTotal() {
		return getSumFromPath("ManagedFunds/MiscellaneousTotal");
	}
	
	public Double getManagedFundsTaxOffsetClaimNationalRentalAffordabilityScheme() {
		return getSumFromPath("ManagedFunds/TaxOffsetClaimNationalRentalAffordabilityScheme");
	}
	
	public Double getManagedFundsTransferorTrustAttributedForeignIncomeA() {
		return getSumFromPath("ManagedFunds/TransferorTrustAttributedForeignIncomeA");
	}
	
	public Double getManagedFundsTrustPrimaryProductionNetShareAmount() {
		return getSumFromPath("ManagedFunds/TrustPrimaryProductionNetShareAmount");
	}
	
	/**
	 * Fringe benefit amounts from salary or wages are summed over every organisation's
	 * SalaryOrWages items and kept apart from the ForeignEmployment totals above.
	 */
	public Double getSalaryOrWagesReportableFringeBenefitsExempt() {
		return getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/ReportableFringeBenefitsExempt");
	}
	
	public Double getSalaryOrWagesReportableFringeBenefitsNotExempt() {
		return getSumFromPath("Income/OrganisationNameDetails/SalaryOrWages/ReportableFringeBenefitsNotExempt");
	}
}
