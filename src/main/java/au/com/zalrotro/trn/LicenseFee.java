/*
 * A license fee whose amount, GST amount, description and identifier are only read here, and whose
 * level and recipient details are only written. The recipient setters cover name, ABN, contact
 * name, phone and email, and a postal address of two lines with locality, state or territory,
 * postcode and country. All values are strings passed by child name to and from the children
 * declared in licenseFee.fxml. No amount is parsed or checked in this class.
 */
package au.com.zalrotro.trn;

public class LicenseFee extends ZalrotroFXMLBranchElement {

	public LicenseFee() throws Exception {
		this("http://www.zalrotro.com.au/", "licenseFee", null, null, null);
	}

	public LicenseFee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public LicenseFee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("licenseFee.fxml");
	}

	/**
	 * Amount and GST amount are separate children, and nothing here computes one from the other.
	 */
	public String getLicenseFeeAmount() {
		return getChildValue("licenseFeeAmount");
	}

	public String getLicenseFeeDescription() {
		return getChildValue("licenseFeeDescription");
	}

	public String getLicenseFeeGSTAmount() {
		return getChildValue("licenseFeeGSTAmount");
	}

	public String getLicenseFeeIdentifier() {
		return getChildValue("licenseFeeIdentifier");
	}

	/**
	 * Each setter replaces one child value and throws whatever setChildValue throws. A run of
	 * these calls can therefore stop part way, with the earlier fields already written.
	 */
	public void setLicenseFeeLevel(String value) throws Exception {
		setChildValue("licenseFeeLevel", value);
	}

	public void setLicenseFeeToContactName(String value) throws Exception {
		setChildValue("licenseFeeToContactName", value);
	}

	public void setLicenseFeeToContactPhone(String value) throws Exception {
		setChildValue("licenseFeeToContactPhone", value);
	}

	public void setLicenseFeeToCountry(String value) throws Exception {
		setChildValue("licenseFeeToCountry", value);
	}

	public void setLicenseFeeToEmail(String value) throws Exception {
		setChildValue("licenseFeeToEmail", value);
	}

	public void setLicenseFeeToLine1(String value) throws Exception {
		setChildValue("licenseFeeToLine1", value);
	}

	public void setLicenseFeeToLine2(String value) throws Exception {
		setChildValue("licenseFeeToLine2", value);
	}

	public void setLicenseFeeToLocalityName(String value) throws Exception {
		setChildValue("licenseFeeToLocalityName", value);
	}

	public void setLicenseFeeToName(String value) throws Exception {
		setChildValue("licenseFeeToName", value);
	}

	public void setLicenseFeeToPostcode(String value) throws Exception {
		setChildValue("licenseFeeToPostcode", value);
	}

	public void setLicenseFeeToStateOrTerritory(String value) throws Exception {
		setChildValue("licenseFeeToStateOrTerritory", value);
	}

	public void setLicenseFeeToABN(String value) throws Exception {
		setChildValue("licenseFeeToABN", value);
	}
}
