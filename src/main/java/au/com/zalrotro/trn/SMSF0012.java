package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2023 (2023), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0012.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0012 extends SMSF0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0012";
	}
	
	public SMSF0012() throws Exception {
		this("smsf0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0012/ato.smsfar.0012.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0012Document(String startDate, String endDate) {
		return buildSMSF0011Document(startDate, endDate);
	}
}
