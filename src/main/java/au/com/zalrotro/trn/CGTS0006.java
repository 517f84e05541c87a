package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Capital gains tax schedule (2018–2026), lodged as CGTS SCHEDULE: the model of the form. Its
 * child elements are declared in cgts0006.fxml.
 */
@DefaultProperty(value="children")
public class CGTS0006 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CGTS0006(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "cgts0006", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public CGTS0006() throws Exception {
		this("cgts0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/cgts/cgts_0006/ato.cgts.0006.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCGTS0006Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
