package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Non-resident foreign income schedule (2024–2026), lodged as NRFI SCHEDULE: the model of the
 * form. Its child elements are declared in nrfi0004.fxml; it extends the form of the year before,
 * whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class NRFI0004 extends NRFI0002_2023 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public NRFI0004(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "nrfi0004";
	}
	
	public NRFI0004() throws Exception {
		this("nrfi0004.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/nrfi/nrfi_0004/ato.nrfi.0004.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildNRFI0004Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
