package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2018–2019), lodged as IDS SCHEDULE: the model of the form. Its
 * child elements are declared in ids0006.fxml.
 */
@DefaultProperty(value="children")
public class IDS0006 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0006(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "ids0006", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public IDS0006() throws Exception {
		this("ids0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0006/ato.ids.0006.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0006Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
