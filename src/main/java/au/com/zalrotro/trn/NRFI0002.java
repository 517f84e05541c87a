package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Non-resident foreign income schedule (2018–2022), lodged as NRFI SCHEDULE: the model of the
 * form. Its child elements are declared in nrfi0002.fxml.
 */
@DefaultProperty(value="children")
public class NRFI0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public NRFI0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "nrfi0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public NRFI0002() throws Exception {
		this("nrfi0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/nrfi/nrfi_0002/ato.nrfi.0002.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildNRFI0002Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
