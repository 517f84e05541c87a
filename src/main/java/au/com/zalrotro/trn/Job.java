/*
 * A job record exposing only its identifier and name, each read by child name from the children
 * declared in job.fxml, so those names must match the layout.
 */
package au.com.zalrotro.trn;

public class Job extends ZalrotroFXMLBranchElement {

	public Job() throws Exception {
		this("http://www.zalrotro.com.au/", "job", null, null, null);
	}

	public Job(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Job(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("job.fxml");
	}

	public String getJobIdentifier() {
		return getChildValue("jobIdentifier");
	}

	public String getJobName() {
		return getChildValue("jobName");
	}
}
