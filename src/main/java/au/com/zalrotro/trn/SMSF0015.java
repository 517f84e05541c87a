package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2026 (2026), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0015.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0015 extends SMSF0014 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0015(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0015";
	}
	
	public SMSF0015() throws Exception {
		this("smsf0015.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0015/ato.smsfar.0015.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0015Document(String startDate, String endDate) {
		return buildSMSF0014Document(startDate, endDate);
	}
}
