package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Consolidated groups losses schedule (2018–2026), lodged as CGLS SCHEDULE: the model of the form.
 * Its child elements are declared in cgls0006.fxml.
 */
@DefaultProperty(value="children")
public class CGLS0006 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CGLS0006(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "cgls0006", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public CGLS0006() throws Exception {
		this("cgls0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/cgls/cgls_0006/ato.cgls.0006.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCGLS0006Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
