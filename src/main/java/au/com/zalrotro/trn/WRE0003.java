package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Work related expenses schedule (2018–2019), lodged as WRE SCHEDULE: the model of the form. Its
 * child elements are declared in wre0003.fxml.
 */
@DefaultProperty(value="children")
public class WRE0003 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public WRE0003(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "wre0003", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public WRE0003() throws Exception {
		this("wre0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/wre/wre_0003/ato.wre.0003.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildWRE0003Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
