/*
 * Holds the agent's details for a statement list request as named child values: an ABN, a tax
 * agent number and a submission date, each with a getter and a setter. ActivityStatementList reads
 * the ABN to add the INT context, and reads the other two as facts in that context.
 */
package au.com.zalrotro.trn;


/**
 * The agent (intermediary) asking the ATO for a business's list of activity statements. Its child
 * elements are declared in activityStatementListIntermediary.fxml.
 */
public class ActivityStatementListIntermediary extends ZalrotroFXMLBranchElement {
	public ActivityStatementListIntermediary() throws Exception {
		// The default element is "activityStatementListIntermediary" in the zalrotro namespace
		// with no SBR naming, and its children are loaded.
		this("http://www.zalrotro.com.au/", "activityStatementListIntermediary", null, null, null);
	}
	
	public ActivityStatementListIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ActivityStatementListIntermediary(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// loadChildren reads activityStatementListIntermediary.fxml only when createChildren is
		// true.
		if(createChildren)
			loadChildren("activityStatementListIntermediary.fxml");
	}
	
	public String getActivityStatementListIntermediaryABN() {
		// A null or empty ABN means the request gets no INT context.
		return getChildValue("activityStatementListIntermediaryABN");
	}
	
	public void setActivityStatementListIntermediaryABN(String value) throws Exception {
		setChildValue("activityStatementListIntermediaryABN", value);
	}
	
	public String getIdentifiers_TaxAgentNumber_Identifier() {
		return getChildValue("identifiers_TaxAgentNumber_Identifier");
	}
	
	public void setIdentifiers_TaxAgentNumber_Identifier(String value) throws Exception {
		setChildValue("identifiers_TaxAgentNumber_Identifier", value);
	}
	
	public String getReport_Submission_Date() {
		// The date is kept as the text given and is written as the Report.Submission.Date fact.
		return getChildValue("report_Submission_Date");
	}
	
	public void setReport_Submission_Date(String value) throws Exception {
		setChildValue("report_Submission_Date", value);
	}
}
