package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Deductions schedule (2019–2025), lodged as DDCTNS SCHEDULE: the model of the form. Its child
 * elements are declared in ddctns0001.fxml.
 */
@DefaultProperty(value="children")
public class DDCTNS0001 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public DDCTNS0001(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "ddctns0001", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public DDCTNS0001() throws Exception {
		this("ddctns0001.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ddctns/ddctns_0001/ato.ddctns.0001.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildDDCTNS0001Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
