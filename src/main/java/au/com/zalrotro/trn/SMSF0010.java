package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Self-managed superannuation fund annual return 2020 (2020), lodged as SMSFAR BASE: the model of
 * the form. Its child elements are declared in smsf0010.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class SMSF0010 extends SMSF0009 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public SMSF0010(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0010";
	}
	
	public SMSF0010() throws Exception {
		this("smsf0010.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0010/ato.smsfar.0010.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildSMSF0010Document(String startDate, String endDate) {
		return buildSMSF0009Document(startDate, endDate);
	}
}
