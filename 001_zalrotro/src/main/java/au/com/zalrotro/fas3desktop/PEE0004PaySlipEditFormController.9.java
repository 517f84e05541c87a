package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.PEE0003PayeeEventMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.application.Platform;
import javafx.util.Pair;

/**
 * Validates the year-to-date remuneration amounts of a PEE0004 pay slip against its income type
 * and shows any resulting errors in payeeeventitemsvbox.
 */
public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

    /**
     * Replaced by every call to setErrorMessages and read later by the UI update that call queues.
     */
    protected EventItems eventItems;

    // Paid Leave Types.
    protected String[] leaveTypes = {"Paid_Leave_U", "Paid_Leave_P", "Paid_Leave_W",
                                   "Paid_Leave_A", "Paid_Leave_C", "Paid_Leave_O"};

    // Allowance Types.
    protected String[] allowanceTypes = {"Individual_Non_Business_Employment_Allowances_Car",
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
                                         "Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"};

	/**
	 * Returns null when no income data is given at all, and otherwise a map keyed by error code
	 * that may be empty. An empty map means data was present and passed, so callers must tell null
	 * apart from empty. Checks are independent ifs, not else-ifs, so one income type can collect
	 * several errors. Each code is put once, so no entry overwrites another.
	 */
	protected Map<String, EventItem> validatePEE0004RemunerationAmounts(
			String incomeType,
			String countryCode,
			Map<String, Double> ytdValues,
			Map<String, Double> otherAllowancesYTDTotals,
			Map<String, ETPValues> ETPYTDTotals,
			Map<String, Double> lumpSumEAmounts) throws Exception
	{

        // A null map and an empty map are treated alike. Any one non-empty map is enough to run
        // the checks.
        if ((ytdValues == null || ytdValues.isEmpty()) &&
		    (otherAllowancesYTDTotals == null || otherAllowancesYTDTotals.isEmpty()) &&
		    (ETPYTDTotals == null || ETPYTDTotals.isEmpty()) &&
		    (lumpSumEAmounts == null || lumpSumEAmounts.isEmpty()))
		{
			// No Income data provided
			return null;
		}

		Map<String, EventItem> errors = new HashMap<>();

		// A blank income type is recorded but still runs the later checks. That can also add
		// FAS0020 when no key from getIncomeTypes matches the blank value. Only null stops here.
		if (incomeType == null || incomeType.isEmpty())
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0010");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Income type is null or blank. An income type is required.");
			errors.put("FAS0010", ev);
			// Nothing further can be checked without an income type
			if (incomeType == null)
			{
				// Returning here keeps every later incomeType.equals call from running on null, so
				// a null type yields FAS0010 alone.
				return errors;
			}
		}

		boolean validIncomeType = false;
		// Only the pair keys are compared; the match is exact and case-sensitive.
		for (Pair<String, String> testIncomeTypePair : getIncomeTypes())
		{
			String testIncomeType = testIncomeTypePair.getKey();
			if (incomeType.equals(testIncomeType))
			{
				validIncomeType = true;
				break;
			}
		}
		// An unknown type still falls through to the CDEP check below, so FAS0020 can come with
		// FAS0160.
		if (!validIncomeType)
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0020");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("Income type, " + incomeType + ", is not valid");
			errors.put("FAS0020", ev);
		}

		// A null or empty countryCode fails for FEI, IAA and WHM. Any other non-empty value
		// passes, because its content is not checked.
		if (incomeType.equals("FEI") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0030");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Foreign employment");
			errors.put("FAS0030", ev);
		}

		if (incomeType.equals("IAA") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0040");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Inbound assignees to Australia");
			errors.put("FAS0040", ev);
		}

		if (incomeType.equals("WHM") &&
			(countryCode == null || countryCode.isEmpty()))
		{
			EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
			ev.setErrorCode("FAS0050");
			ev.setSeverityCode("ERROR");
			ev.setShortDescription("A country code is required for Working holiday maker");
			errors.put("FAS0050", ev);
		}

		// Every amount test below is on key presence only. An entry holding 0.0 still raises the
		// error, despite the "blank or zero" comments; only an absent key passes.
		Double amt;

		// Consistency checks on the specified income type to other amounts
		if (incomeType.equals("SAW"))
		{
			// For SAW, this key is the only amount checked.
			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0060");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Salary and Wages Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0060", ev);
			}
		}

		if (incomeType.equals("VOL"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0070");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0070", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0071");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Voluntary Agreement Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0071", ev);
			}

			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0073");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot have leave payments");
				errors.put("FAS0073", ev);
			}

			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0074");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot have allowances");
				errors.put("FAS0074", ev);
			}

			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0075");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Overtime Amount");
				errors.put("FAS0075", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0076");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0076", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0077");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Voluntary Agreement Income Type cannot contain an Director fees Amount");
				errors.put("FAS0077", ev);
			}
		}

		if (incomeType.equals("LAB"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0080");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Labour Hire Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0080", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0081");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Labour Hire Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0081", ev);
			}

			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0083");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot have leave payments");
				errors.put("FAS0083", ev);
			}

			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0084");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot have allowances");
				errors.put("FAS0084", ev);
			}

			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0085");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Overtime Amount");
				errors.put("FAS0085", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0086");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0086", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0087");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Labour Hire Income Type cannot contain an Director fees Amount");
				errors.put("FAS0087", ev);
			}
		}

		// WHM can raise these errors together with FAS0050 above, since the checks do not exclude
		// each other.
		if (incomeType.equals("WHM"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0090");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0090", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0091");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0091", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0092");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Working Holiday Maker Income Type cannot contain an Director fees Amount");
				errors.put("FAS0092", ev);
			}
		}

		if (incomeType.equals("FEI"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0100");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Foreign Employment Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0100", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			// This is the one inverted test: FEI needs the key present, while the other types need
			// it absent. A present 0.0 satisfies it.
			if (amt == null)
			{
				// Must be provided value
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0101");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Foreign Employment Income Type must contain a Foreign Tax Paid Amount");
				errors.put("FAS0101", ev);
			}
		}

		if (incomeType.equals("JPD"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0110");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0110", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0111");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Joint Petroleum Development Area Income Type cannot contain an Director fees Amount");
				errors.put("FAS0111", ev);
			}
		}

		if (incomeType.equals("IAA"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0120");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0120", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0121");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Inbound Assignees to Australia Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0121", ev);
			}
		}

		if (incomeType.equals("CHP"))
		{
			// A Closely Held Payees payer cannot report any foreign tax paid or any exempt foreign employment income.
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0130");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0130", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0131");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Closely Held Payees Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0131", ev);
			}
		}

		if (incomeType.equals("OSP"))
		{
			amt = ytdValues.get("Exempt_Foreign_Employment_Income");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0140");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Exempt Foreign Income Amount");
				errors.put("FAS0140", ev);
			}

			amt = ytdValues.get("Foreign_Tax_Withheld");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0141");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain a Foreign Tax Paid Amount");
				errors.put("FAS0141", ev);
			}

			if (hasAmount(ytdValues, leaveTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0143");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot have leave payments");
				errors.put("FAS0143", ev);
			}

			if (hasAmount(ytdValues, allowanceTypes))
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0144");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot have allowances");
				errors.put("FAS0144", ev);
			}

			amt = ytdValues.get("Overtime");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0145");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Overtime Amount");
				errors.put("FAS0145", ev);
			}

			amt = ytdValues.get("Bonuses_and_Commissions");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0146");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Bonuses and Commissions Amount");
				errors.put("FAS0146", ev);
			}

			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0147");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("An Other Specified Payments Income Type cannot contain an Director fees Amount");
				errors.put("FAS0147", ev);
			}
		}

		// For SWP, only director fees are rejected; foreign amounts are not checked.
		if (incomeType.equals("SWP"))
		{
			amt = ytdValues.get("Director_Fees");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0152");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("A Seasonal Worker Program Income Type cannot contain an Director fees Amount");
				errors.put("FAS0152", ev);
			}
		}

		// CDEP - Community Development Employment Project amount no longer allowed
		{
			amt = ytdValues.get("Community_Development_Employment_Project");
			if (amt != null)
			{
				// Must be blank or zero
				EventItem ev = new EventItem("http://www.vendor.example/", "PEE0003PayeeEventItem", null, null, null);
				ev.setErrorCode("FAS0160");
				ev.setSeverityCode("ERROR");
				ev.setShortDescription("CDEP Amount reporting has ceased, CDEP Amount must be 0 or blank.");
				errors.put("FAS0160", ev);
			}
		}

		// Reached only with a non-null income type. The map may be empty.
		return errors;

	}

	/**
	 * Builds a fresh message from errors, so a null or empty map clears earlier errors and hides
	 * the detail panel. Items are added in HashMap iteration order, which is not tied to
	 * error-code order.
	 */
	protected void setErrorMessages(Map<String, EventItem> errors) throws Exception
	{

		eventItems = new PEE0003PayeeEventMessage("http://www.vendor.example/", "PEE0003PayeeEventMessage", null, null, null);

		if (errors != null && ! errors.isEmpty())
		{
			Iterator<EventItem> it = errors.values().iterator();
			while (it.hasNext())
			{
				EventItem ev = it.next();
				eventItems.addEventItem(ev);
			}
		}

		// JavaFX controls may only be changed on the FX application thread, so the panel update is
		// queued rather than run here. The lambda reads the eventItems field when it runs, not
		// when it is queued. If this method runs again first, the queued update shows the newer
		// message.
		Platform.runLater(() ->
		{
			try
			{
				// The false argument and the no_focus variants below update the panel without
				// moving focus.
				payeeeventitemsvbox.setEventItemsModel_set_focus(eventItems, false);

				if (eventItems.getEventItemCount() > 0)
				{
					payeeeventitemsvbox.show_detail_no_focus();
				}
				else
				{
					payeeeventitemsvbox.hide_detail_no_focus();
				}
			}
			catch (Exception e)
			{
				// Exceptions raised on the FX thread do not reach this method's caller, so they
				// are handled inside the queued task.
				handleError(e);
			}
		});

	}

	protected Map<String, String> incomeTypesMap = ZalrotroLabelProvisionIncomeTypeCombo.getDefaultItemsMapSatic();

}
