package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003PayeeEventMessage;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.util.Pair;

/*
 * Validates the remuneration amounts of a pay slip against the income type and country rules,
 * and pushes any resulting error messages to the event items view.
 */
public class PEE0004PaySlipEditFormController 
extends PaySlipEditFormController
	{

	/**
	 * Each name must match a key in ytdValues exactly, because the list is passed to hasAmount for
	 * the VOL, LAB and OSP checks. Adding a leave type here widens FAS0073, FAS0083 and FAS0143 at
	 * once.
	 */
	protected String[] leaveTypes = {
			"Paid_Leave_U", "Paid_Leave_P", "Paid_Leave_W", "Paid_Leave_A",  "Paid_Leave_C", "Paid_Leave_O" 
			};

	/**
	 * These names are passed to hasAmount for the VOL, LAB and OSP checks, so each must match a
	 * ytdValues key exactly. Adding a name here widens FAS0074, FAS0084 and FAS0144 at once.
	 */
	protected String[] allowanceTypes = {
			"Individual_Non_Business_Employment_Allowances_Car", 
			"Individual_Non_Business_Employment_Allowances_Car_Taxable", 
			"Individual_Non_Business_Employment_Allowances_Transport", 
			"Individual_Non_Business_Employment_Allowances_Laundry",
			"Individual_Non_Business_Employment_Allowances_Laundry_Taxable", 
			"Individual_Non_Business_Employment_Allowances_Meals", 
			"Individual_Non_Business_Employment_Allowances_Travel", 
			"Individual_Non_Business_Employment_Allowances_Tools",
			"Individual_Non_Business_Employment_Allowances_Tasks", 
			"Individual_Non_Business_Employment_Allowances_Qualifications", 
			"Individual_Non_Business_Employment_Allowances_Other", 
			"Individual_Non_Business_Employment_Allowances_Other_Taxable", 
			"Individual_Non_Business_Employment_Allowances_Other_Taxable_G1",
	    	"Individual_Non_Business_Employment_Allowances_Other_Taxable_V1",
	    	"Individual_Non_Business_Employment_Allowances_Other_Taxable_ND" 
			}; 
	
	protected Map<String,EventItem> validatePEE0004RemunerationAmounts(	String incomeType, 
			String countryCode,
			Map<String,Double> ytdValues,
    		Map<String,Double> otherAllowancesYTDTotals,
    		Map<String,ETPValues> ETPYTDTotals,
            Map<String,Double> lumpSumEAmounts
            ) throws Exception {
		// Validation runs only when at least one of the four maps has entries. Otherwise the
		// method returns null, not an empty map. The other three maps only decide whether
		// validation runs; every check below reads ytdValues, countryCode or incomeType.
		if ((ytdValues != null && !ytdValues.isEmpty()) || 
				(otherAllowancesYTDTotals != null && !otherAllowancesYTDTotals.isEmpty()) ||
				(ETPYTDTotals != null && !ETPYTDTotals.isEmpty()) ||
				(lumpSumEAmounts != null && !lumpSumEAmounts.isEmpty())
				)
		{
			// Errors are keyed by their error code, so each code appears at most once per call.
			// Because this is a HashMap, the order in which setErrorMessages adds the items is not
			// the order in which the checks ran.
			Map<String,EventItem> errors = new HashMap<String,EventItem>();
			
			// Validate Income type

			// If Income Type is null or blank
			if (incomeType==null || incomeType.isEmpty())
			{
				// Every error built in this method uses the same namespace and item name. Only the
				// error code, severity and description differ between errors.
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0010");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("Income type is null or blank. An income type is required.");
				errors.put("FAS0010", ev);
			}
			
			// Treat a missing income type like a blank one for the checks below
			if (incomeType==null)
			{
				// This assignment is placed after the FAS0010 check so that a missing type is
				// still reported, and before the equals calls below so that none of them meets a
				// null. A blank type also goes through the validity loop, so it gets FAS0020 as
				// well unless getIncomeTypes() has an empty key.
				incomeType = "";
			}
			
			// Test if Income Type is valid
			boolean validIncomeType = false;
			// Only the key of each pair is compared, and the match is exact and case-sensitive.
			// For example, "saw" does not match "SAW", so it gets FAS0020. It also matches none of
			// the type-specific blocks below, so those checks are skipped.
			for (Pair<String,String> testIncomeTypePair : getIncomeTypes()) {
				String testIncomeType = testIncomeTypePair.getKey();
				if (incomeType.equals(testIncomeType))
				{
					validIncomeType = true;
					break;
				}
			}
			
			// If Income Type is invalid 
			if (!validIncomeType)
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0020");
				ev.setSeverityCode("ERROR");
				// The rejected value is placed into the message as given. A blank type therefore
				// reads as "Income type, , is not valid".
				ev.setShortDescription("Income type, "+incomeType+", is not valid");
				errors.put("FAS0020", ev);
			}
			
			// FEI	Foreign Employment
			// If Income Type FEI and no country then error
			if (incomeType.equals("FEI") && (countryCode==null || countryCode.isEmpty()))
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0030");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Foreign employment");
				errors.put("FAS0030", ev);
			}
			
			// IAA	Inbound Assignees to Australia
			// If Income Type IAA and no country then error
			if (incomeType.equals("IAA") && (countryCode==null || countryCode.isEmpty()))
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0040");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Inbound assignees to Australia");
				errors.put("FAS0040", ev);
			}
			
			// WHM	Working Holiday Maker
			// If Income Type WHM and no country then error
			if (incomeType.equals("WHM") && (countryCode==null || countryCode.isEmpty()))
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0050");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A country code is required for Working holiday maker");
				errors.put("FAS0050", ev);
			}
			
			// SAW	Salary and Wages
			// If Income Type SAW and has Foreign_Tax_Withheld
			if (incomeType.equals("SAW")) 
			{ 
				// An amount counts as reported whenever the key is present in ytdValues, whatever
				// its value. An entry of 0.0 still raises the error, and only a missing key
				// passes.
				Double amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0060");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Salary and Wages Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0060", ev);
				}
			}

			// VOL	Voluntary Agreement
			// If Income Type VOL and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("VOL")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0070");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0070", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0071");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0071", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0073");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot have leave payments");
					errors.put("FAS0073", ev);
				}
				// A Voluntary Agreement (VOL) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0074");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot have allowances");
					errors.put("FAS0074", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0075");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Overtime Amount");
					errors.put("FAS0075", ev);
				}
				
				// A Voluntary Agreement (VOL) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0076");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0076", ev);
				}
				// A Voluntary Agreement (VOL) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0077");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Director fees Amount");
					errors.put("FAS0077", ev);
				}
			}
			
			// LAB	Labour Hire
			// If Income Type LAB and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("LAB")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0080");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Labour Hire Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0080", ev);
				}

				// A Labour Hire (LAB) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0081");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Labour Hire Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0081", ev);
				}
			
				// A Labour Hire (LAB) income type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0083");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot have leave payments");
					errors.put("FAS0083", ev);
				}
				// A Labour Hire (LAB) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0084");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot have allowances");
					errors.put("FAS0084", ev);
				}
				
				// A Labour Hire (LAB) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0085");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Overtime Amount");
					errors.put("FAS0085", ev);
				}
				
				// A Labour Hire (LAB) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0086");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0086", ev);
				}
				// A Labour Hire (LAB) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0087");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Labour Hire Income Type cannot contain an Director fees Amount");
					errors.put("FAS0087", ev);
				}
			}
			
			// WHM	Working Holiday Maker
			// If Income Type WHM and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("WHM")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0090");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0090", ev);
				}
	
				// WHM A Working Holiday Maker (WHM) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0091");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0091", ev);
				}
				
				// WHM An Working Holiday Maker (WHM) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0092");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Working Holiday Maker Income Type cannot contain an Director fees Amount");
					errors.put("FAS0092", ev);
				}
			
			}
			
			// FEI	Foreign Employment
			// If Income Type FEI and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("FEI")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0100");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Foreign Employment Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0100", ev);
				}
	
				// If Income Type FEI and has no Foreign_Tax_Withheld
				amt = ytdValues.get("Foreign_Tax_Withheld");
				// This rule is the reverse of the others. FEI must have a Foreign_Tax_Withheld
				// entry, and only the key's presence is tested, so an entry of 0.0 satisfies it.
				if (amt==null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0101");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Foreign Employment Income Type must contain a Foreign Tax Paid Amount");
					errors.put("FAS0101", ev);
				}
			
			}

			// JPD	Joint Petroleum Development Area
			// If Income Type JPD and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("JPD")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0110");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0110", ev);
				}
				
				// An Joint Petroleum Development Area (JPD) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0111");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain an Director fees Amount");
					errors.put("FAS0111", ev);
				}
			
			}
			
			// IAA	Inbound Assignees to Australia
			// If Income Type IAA and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("IAA")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0120");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0120", ev);
				}
				
				// An Inbound Assignees to Australia (IAA) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0121");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0121", ev);
				}
			
			}
			
			// CHP	Closely Held Payees
			// If Income Type CHP and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("CHP")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0130");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0130", ev);
				}
				
				// A Closely Held Payees (CHP) income type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0131");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0131", ev);
				}
			
			}

			// OSP	Other Specified Payments
			// If Income Type OSP and has Exempt_Foreign_Employment_Income
			if (incomeType.equals("OSP")) { 
				Double amt = ytdValues.get("Exempt_Foreign_Employment_Income");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0140");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Exempt Foreign Income Amount");
					errors.put("FAS0140", ev);
				}
				
				// An Other Specified Payments (OSP) income Type cannot contain Foreign Tax Paid amount.
				amt = ytdValues.get("Foreign_Tax_Withheld");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0141");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Foreign Tax Paid Amount");
					errors.put("FAS0141", ev);
				}
				// An Other Specified Payments (OSP) income Type cannot contain any leave details.
				if (hasAmount(ytdValues, leaveTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0143");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot have leave payments");
					errors.put("FAS0143", ev);
				}
				// An Other Specified Payments (OSP) income type cannot contain any allowance details.
				if (hasAmount(ytdValues, allowanceTypes))
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0144");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot have allowances");
					errors.put("FAS0144", ev);
				}
				
				// An Other Specified Payments (OSP) income type cannot contain an Overtime amounts.
				amt = ytdValues.get("Overtime");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0145");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Overtime Amount");
					errors.put("FAS0145", ev);
				}
				
				// An Other Specified Payments (OSP) income type cannot contain an Bonuses_and_Commissions amount.
				amt = ytdValues.get("Bonuses_and_Commissions");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0146");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Bonuses and Commissions Amount");
					errors.put("FAS0146", ev);
				}
				// An Other Specified Payments (OSP) income type cannot contain an Director_Fees amount.
				amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0147");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Director fees Amount");
					errors.put("FAS0147", ev);
				}

				
			}
			// SWP	Seasonal Worker Program
			// If Income Type SWP and has Director_Fees
			if (incomeType.equals("SWP")) { 
				Double amt = ytdValues.get("Director_Fees");
				if (amt!=null)
				{
					EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
					ev.setErrorCode("FAS0152");
					ev.setSeverityCode("ERROR");
					ev.setShortDescription("A Seasonal Worker Program Income Type cannot contain an Director fees Amount");
					errors.put("FAS0152", ev);
				}
			}
			// CDEP amounts are no longer reported, so any CDEP amount is an error
			Double  amt = ytdValues.get("Community_Development_Employment_Project");
			if (amt!=null)
			{
				EventItem ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0160");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("CDEP Amount reporting has ceased, CDEP Amount must be 0 or blank.");
				errors.put("FAS0160", ev);
			}
			// The map may be empty. An empty map means the validation ran and found nothing,
			// whereas null means there was nothing to validate. setErrorMessages treats both the
			// same way.
			return errors;
		}
		// This is reached only when all four maps are null or empty.
		return null;
	}

	/**
	 * This replaces eventItems with a new message on every call, so earlier items are dropped
	 * rather than merged. A null or empty map leaves the message with no items, which clears the
	 * view and hides the detail.
	 */
	protected void setErrorMessages(Map<String,EventItem> errors) throws Exception {
		eventItems = new PEE0003PayeeEventMessage("http://www.zalrotro.com.au/", "PEE0003PayeeEventMessage", null, null, null);
		if (errors != null && !errors.isEmpty())
		{
			// The items are added in the map's iteration order, which has no fixed relation to the
			// error codes.
			for (EventItem ev: errors.values())
			{
				eventItems.addEventItem(ev);
			}
		}
		// The view update is queued on the JavaFX application thread. The lambda reads the
		// eventItems field when it runs, not when it is queued. If this method is called again
		// before the first update runs, both updates show the newer message.
		Platform.runLater(()->{
	    	try {
	    		// The items are set without taking focus, so editing in the form is not
	    		// interrupted while errors appear or disappear.
	    		payeeeventitemsvbox.setEventItemsModel_set_focus(eventItems, false);
				// The detail pane follows the item count. It is shown when there is at least one
				// error and hidden otherwise, so a successful validation also closes a pane that
				// an earlier call opened.
				if (eventItems.getEventItemCount() > 0)
				{
					payeeeventitemsvbox.show_detail_no_focus();
				} else
				{
					payeeeventitemsvbox.hide_detail_no_focus();
				}				
			} catch (Exception e) {
				// An exception thrown inside runLater cannot reach the caller of setErrorMessages,
				// so it is passed to handleError on the JavaFX thread instead.
				handleError(e);
			}
	    });

	}
	
    /**
     * This field holds the message most recently built by setErrorMessages. Each call replaces it
     * with a new message rather than adding to the old one.
     */
    protected EventItems eventItems;

	protected Map<String,String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();
}
