package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2023), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0004.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0004 extends INCDTLS0003 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0004(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0004";
	}
	
	public INCDTLS0004() throws Exception {
		this("incdtls0004.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0004/ato.incdtls.0004.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0004Document(String startDate, String endDate) {
		return buildINCDTLS0003Document(startDate, endDate);
	}
}
