package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2021), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0002.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0002 extends INCDTLS0001 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0002(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0002";
	}
	
	public INCDTLS0002() throws Exception {
		this("incdtls0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0002/ato.incdtls.0002.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0002Document(String startDate, String endDate) {
		return buildINCDTLS0001Document(startDate, endDate);
	}
}
