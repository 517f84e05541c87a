package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2026), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0007.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0007 extends INCDTLS0006 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0007(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0007";
	}
	
	public INCDTLS0007() throws Exception {
		this("incdtls0007.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0007/ato.incdtls.0007.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0007Document(String startDate, String endDate) {
		return buildINCDTLS0006Document(startDate, endDate);
	}
}
