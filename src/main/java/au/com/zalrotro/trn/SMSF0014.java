package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2025 (2025), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0014.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0014 extends SMSF0013 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0014(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0014";
	}
	
	public SMSF0014() throws Exception {
		this("smsf0014.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0014/ato.smsfar.0014.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0014Document(String startDate, String endDate) {
		return buildSMSF0013Document(startDate, endDate);
	}
}
