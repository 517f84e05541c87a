package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

/**
 * Non-resident foreign income schedule (2023), lodged as NRFI SCHEDULE: the model of the form. Its
 * child elements are declared in nrfi0002_2023.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class NRFI0002_2023 extends NRFI0002 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public NRFI0002_2023(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "nrfi0002_2023";
	}
	
	public NRFI0002_2023() throws Exception {
		this("nrfi0002_2023.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/nrfi/nrfi_0002/ato.nrfi.0002.2023.01.00.report.xsd";
	}
}
