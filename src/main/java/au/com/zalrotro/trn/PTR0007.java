package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2018 / Partnership tax return 2019 (2018–2019), lodged as PTR BASE: the
 * model of the form. Its child elements are declared in ptr0007.fxml.
 */
@DefaultProperty(value="children")
public class PTR0007 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0007(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "ptr0007", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public PTR0007() throws Exception {
		this("ptr0007.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0007/ato.ptr.0007.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0007Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
