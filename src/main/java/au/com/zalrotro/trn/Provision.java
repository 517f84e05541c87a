package au.com.zalrotro.trn;

import java.util.UUID;

public class Provision extends ZalrotroFXMLBranchElement {

	public Provision() throws Exception {
		this("http://www.zalrotro.com.au/", "provision", null, null, null);
	}

	public Provision(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Provision(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// createChildren false skips loading the layout and leaves the children to the caller.
		if(createChildren)
			loadChildren("provision.fxml");
	}

	/**
	 * Each call replaces the identifier with a new random version-4 UUID in its 36-character text
	 * form, so calling it again on an existing provision changes its identifier.
	 */
	public void assignUUIDToProvisionIdentifier() throws Exception {
		setChildValue("provisionIdentifier", UUID.randomUUID().toString());
	}

	public String getProvisionClassificationReference() {
		return getChildValue("provisionClassificationReference");
	}

	public String getProvisionGrossBASClassification() {
		return getChildValue("provisionGrossBASClassification");
	}

	public String getProvisionGrossPSClassification() {
		return getChildValue("provisionGrossPSClassification");
	}

	public String getProvisionIdentifier() {
		return getChildValue("provisionIdentifier");
	}

	public String getProvisionIncomeType() {
		return getChildValue("provisionIncomeType");
	}

	public String getProvisionLeaveCategory() {
		return getChildValue("provisionLeaveCategory");
	}

	public String getProvisionName() {
		return getChildValue("provisionName");
	}

	public Double getProvisionPercentageAsDouble() {
		return ZalrotroTrnXBRL.toDouble(getChildValue("provisionPercentage"));
	}

	public String getProvisionTaxPSClassification() {
		return getChildValue("provisionTaxPSClassification");
	}

	public void setProvisionActive(String value) throws Exception {
		setChildValue("provisionActive", value);
	}

	public void setProvisionClassificationReference(String value) throws Exception {
		setChildValue("provisionClassificationReference", value);
	}

	public void setProvisionGrossBASClassification(String value) throws Exception {
		setChildValue("provisionGrossBASClassification", value);
	}

	public void setProvisionGrossPSClassification(String value) throws Exception {
		setChildValue("provisionGrossPSClassification", value);
	}

	public void setProvisionIdentifier(String value) throws Exception {
		setChildValue("provisionIdentifier", value);
	}

	public void setProvisionIncomeType(String value) throws Exception {
		setChildValue("provisionIncomeType", value);
	}

	public void setProvisionName(String value) throws Exception {
		setChildValue("provisionName", value);
	}

	public void setProvisionTaxPSClassification(String value) throws Exception {
		setChildValue("provisionTaxPSClassification", value);
	}
}
