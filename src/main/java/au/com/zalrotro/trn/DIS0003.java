package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Dividend and interest schedule (2018–2026), lodged as DIS SCHEDULE: the model of the form. Its
 * child elements are declared in dis0003.fxml.
 */
@DefaultProperty(value="children")
public class DIS0003 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public DIS0003(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "dis0003", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public DIS0003() throws Exception {
		this("dis0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/dis/dis_0003/ato.dis.0003.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered (the same instance whether or not a base return goes with it); null when it cannot be built.
	 */
	public Document buildDIS0003Document(String startDate, String endDate, boolean hasBase) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
