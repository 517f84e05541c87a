package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;

import java.time.LocalDate;

/**
 * A tax form box that TaxReturnTaxReturnController shows in its schedule placeholder: it is
 * initialised, given the business and profile details and the return's details, and describes
 * itself for the PDF heading and file name.
 */
public interface ZalrotroSchedule
{
	void initialize();

	void setBusinessDetails(BusinessMasterFile businessMasterFile);

	void setProfileDetails(Profile profileXBRL);

	void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate);

	String getZalrotroElementDescription();
}
