package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust income schedule (2024–2026), lodged as DISTBENTRT SCHEDULE: the model of the form. Its
 * child elements are declared in distbentrt0001.fxml.
 */
@DefaultProperty(value="children")
public class DISTBENTRT0001 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public DISTBENTRT0001(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "distbentrt0001", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public DISTBENTRT0001() throws Exception {
		this("distbentrt0001.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/distbentrt/distbentrt_0001/ato.distbentrt.0001.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildDISTBENTRT0001Document(String startDate, String endDate) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
	
	/**
	 * The reporting party section (RP), created when absent.
	 */
	public DISTBENTRT0001RP getDISTBENTRT0001RP() {
		try {
			return getOrAdd("RP");
		}
		catch(Exception e) {
			return null;
		}
	}
}
