package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2024 (2024), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0013.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0013 extends SMSF0012 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0013(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0013";
	}
	
	public SMSF0013() throws Exception {
		this("smsf0013.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0013/ato.smsfar.0013.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0013Document(String startDate, String endDate) {
		return buildSMSF0012Document(startDate, endDate);
	}
}
