package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Interposed entity election or revocation (pre 2021) (2018–2020), lodged as IEE SCHEDULE: the
 * model of the form. Its child elements are declared in iee0003.fxml.
 */
@DefaultProperty(value="children")
public class IEE0003 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IEE0003(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "iee0003", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public IEE0003() throws Exception {
		this("iee0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iee/iee_0003/ato.iee.0003.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered (the same instance whether or not a base return goes with it); null when it cannot be built.
	 */
	public Document buildIEE0003Document(String startDate, String endDate, boolean hasBase) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
