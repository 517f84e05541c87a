package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Family trust election (pre 2021) (2018–2020), lodged as FTER SCHEDULE: the model of the form.
 * Its child elements are declared in fter0002.fxml.
 */
@DefaultProperty(value="children")
public class FTER0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public FTER0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "fter0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public FTER0002() throws Exception {
		this("fter0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/fter/fter_0002/ato.fter.0002.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered (the same instance whether or not a base return goes with it); null when it cannot be built.
	 */
	public Document buildFTER0002Document(String startDate, String endDate, boolean hasBase) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
