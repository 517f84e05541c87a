package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Research and development tax incentive schedule (2018–2019), lodged as RDTIS SCHEDULE: the model
 * of the form. Its child elements are declared in rdtis0003.fxml.
 */
@DefaultProperty(value="children")
public class RDTIS0003 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RDTIS0003(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "rdtis0003", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public RDTIS0003() throws Exception {
		this("rdtis0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rdtis/rdtis_0003/ato.rdtis.0003.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRDTIS0003Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
