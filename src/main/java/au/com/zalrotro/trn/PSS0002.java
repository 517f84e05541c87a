package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * PAYG payment summary schedule (2018–2026), lodged as PSS SCHEDULE: the model of the form. Its
 * child elements are declared in pss0002.fxml.
 */
@DefaultProperty(value="children")
public class PSS0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PSS0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "pss0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public PSS0002() throws Exception {
		this("pss0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/pss/pss_0002/ato.pss.0002.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPSS0002Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
