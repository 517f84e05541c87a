package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Deductions schedule (2026), lodged as DDCTNS SCHEDULE: the model of the form. Its child elements
 * are declared in ddctns0002.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class DDCTNS0002 extends DDCTNS0001 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public DDCTNS0002(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ddctns0002";
	}
	
	public DDCTNS0002() throws Exception {
		this("ddctns0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ddctns/ddctns_0002/ato.ddctns.0002.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildDDCTNS0002Document(String startDate, String endDate) {
		return buildDDCTNS0001Document(startDate, endDate);
	}
}
