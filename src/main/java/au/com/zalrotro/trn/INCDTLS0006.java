package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2025), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0006.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0006 extends INCDTLS0005 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0006(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0006";
	}
	
	public INCDTLS0006() throws Exception {
		this("incdtls0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0006/ato.incdtls.0006.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0006Document(String startDate, String endDate) {
		return buildINCDTLS0005Document(startDate, endDate);
	}
}
