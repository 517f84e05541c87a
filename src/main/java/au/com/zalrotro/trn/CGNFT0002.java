package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Consolidated group notification (2018–2026), lodged as CGNFT SCHEDULE: the model of the form.
 * Its child elements are declared in cgnft0002.fxml.
 */
@DefaultProperty(value="children")
public class CGNFT0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CGNFT0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "cgnft0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public CGNFT0002() throws Exception {
		this("cgnft0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/cgnft/cgnft_0002/ato.cgnft.0002.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCGNFT0002Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
