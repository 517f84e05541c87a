package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Income schedule (2022), lodged as INCDTLS SCHEDULE: the model of the form. Its child elements
 * are declared in incdtls0003.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class INCDTLS0003 extends INCDTLS0002 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public INCDTLS0003(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "incdtls0003";
	}
	
	public INCDTLS0003() throws Exception {
		this("incdtls0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/incdtls/incdtls_0003/ato.incdtls.0003.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildINCDTLS0003Document(String startDate, String endDate) {
		return buildINCDTLS0002Document(startDate, endDate);
	}
}
