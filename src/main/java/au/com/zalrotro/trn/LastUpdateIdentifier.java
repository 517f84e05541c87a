/*
 * Holds eight update identifiers, one each for transactions, the business master file, provisions,
 * accounts, activity statements, counterparties, divisions and jobs, kept as child text declared
 * in lastUpdateIdentifier.fxml. Each getter reads its child by name and converts it with
 * ZalrotroTrnXBRL.toInt. The class declares only readers.
 */
package au.com.zalrotro.trn;

public class LastUpdateIdentifier extends ZalrotroFXMLBranchElement {

	public LastUpdateIdentifier() throws Exception {
		this("http://www.zalrotro.com.au/", "lastUpdateIdentifier", null, null, null);
	}

	public LastUpdateIdentifier(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public LastUpdateIdentifier(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("lastUpdateIdentifier.fxml");
	}

	/**
	 * Returns a primitive int, so unlike getImportDataAmountAsDouble a caller never receives null;
	 * what stands in for blank text is whatever toInt returns.
	 */
	public int getTransactionUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("transactionUpdateIdentifier"));
	}

	public int getBusinessMasterFileUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("businessMasterFileUpdateIdentifier"));
	}

	public int getProvisionUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("provisionUpdateIdentifier"));
	}

	public int getAccountUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("accountUpdateIdentifier"));
	}

	public int getActivityStatementUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("activityStatementUpdateIdentifier"));
	}

	public int getCounterpartyUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("counterpartyUpdateIdentifier"));
	}

	public int getDivisionUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("divisionUpdateIdentifier"));
	}

	public int getJobUpdateIdentifier() {
		return ZalrotroTrnXBRL.toInt(getChildValue("jobUpdateIdentifier"));
	}
}
