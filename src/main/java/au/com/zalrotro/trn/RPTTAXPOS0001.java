package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Reportable tax position schedule (2019–2026), lodged as RPTTAXPOS SCHEDULE: the model of the
 * form. Its child elements are declared in rpttaxpos0001.fxml.
 */
@DefaultProperty(value="children")
public class RPTTAXPOS0001 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RPTTAXPOS0001(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "rpttaxpos0001", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public RPTTAXPOS0001() throws Exception {
		this("rpttaxpos0001.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rpttaxpos/rpttaxpos_0001/ato.rpttaxpos.0001.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRPTTAXPOS0001Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
