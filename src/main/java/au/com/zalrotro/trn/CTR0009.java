package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2018 (2018), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0009.fxml.
 */
@DefaultProperty(value="children")
public class CTR0009 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0009(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "ctr0009", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public CTR0009() throws Exception {
		this("ctr0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0009/ato.ctr.0009.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0009Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
