package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2019 (2019), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0009.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0009 extends SMSF0008 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0009(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0009";
	}
	
	public SMSF0009() throws Exception {
		this("smsf0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0009/ato.smsfar.0009.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0009Document(String startDate, String endDate) {
		return buildSMSF0008Document(startDate, endDate);
	}
}
