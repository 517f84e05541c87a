package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2024), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0005.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0005 extends INCDTLS0004 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0005(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0005";
	}
	
	public INCDTLS0005() throws Exception {
		this("incdtls0005.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0005/ato.incdtls.0005.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0005Document(String startDate, String endDate) {
		return buildINCDTLS0004Document(startDate, endDate);
	}
}
