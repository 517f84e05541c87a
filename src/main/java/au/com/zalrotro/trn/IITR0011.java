package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2024 (2024), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0011.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0011 extends IITR0010 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0011";
	}
	
	public IITR0011() throws Exception {
		this("iitr0011.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0011/ato.iitr.0011.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0011Document(String startDate, String endDate) {
		return buildIITR0010Document(startDate, endDate);
	}
}
