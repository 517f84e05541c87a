package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2020 (2020), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0007.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0007 extends IITR0006 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0007(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0007";
	}
	
	public IITR0007() throws Exception {
		this("iitr0007.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0007/ato.iitr.0007.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0007Document(String startDate, String endDate) {
		return buildIITR0006Document(startDate, endDate);
	}
}
