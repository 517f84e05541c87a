/*
 * Wraps the signed part of a taxation service request as a branch element, filled from
 * taxSignedInfo.fxml by default. It offers a setter for the signing time, a getter for the
 * turnover level, and four repeated file lists that are each read by index together with a
 * matching count.
 */
package au.com.zalrotro.trn;

/**
 * The signed part of a taxation service request: the client's answers and declarations, the turnover level, the
 * time of signing and the attached files (prior returns, bank statements, ASIC documents, founding documents).
 */
public class TaxSignedInfo extends ZalrotroFXMLBranchElement {
	
	public TaxSignedInfo() throws Exception {
		this("http://www.zalrotro.com.au/", "taxSignedInfo", null, null, null);
	}
	
	public TaxSignedInfo(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * With createChildren false, the loadChildren step is skipped and nothing from
	 * taxSignedInfo.fxml is set up here. Both shorter constructors always pass true.
	 */
	public TaxSignedInfo(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("taxSignedInfo.fxml");
	}
	
	public void setSignedTime(String value) throws Exception {
		setChildValue("signedTime", value);
	}
	
	public String getIncomeExpenseLevel() {
		return getChildValue("incomeExpenseLevel");
	}
	
	/**
	 * Index i is meant to run from 0 up to getPriorTaxReturnFileCount() minus one. The other three
	 * file lists below use the same pairing of an indexed get with its count.
	 */
	public SignedFile getPriorTaxReturnFile(int i) {
		return get("priorTaxReturnFile", i);
	}
	
	public int getPriorTaxReturnFileCount() {
		return count("priorTaxReturnFile");
	}
	
	public SignedFile getBankStatementFile(int i) {
		return get("bankStatementFile", i);
	}
	
	public int getBankStatementFileCount() {
		return count("bankStatementFile");
	}
	
	public SignedFile getAsicFile(int i) {
		return get("asicFile", i);
	}
	
	public int getAsicFileCount() {
		return count("asicFile");
	}
	
	public SignedFile getFoundingDocument(int i) {
		return get("foundingDocument", i);
	}
	
	public int getFoundingDocumentCount() {
		return count("foundingDocument");
	}
}
