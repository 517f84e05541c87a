package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Dividends and interest deductions schedule (2018), lodged as DIDS SCHEDULE: the model of the
 * form. Its child elements are declared in dids0002.fxml.
 */
@DefaultProperty(value="children")
public class DIDS0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public DIDS0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "dids0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public DIDS0002() throws Exception {
		this("dids0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/dids/dids_0002/ato.dids.0002.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildDIDS0002Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
