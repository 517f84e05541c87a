package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2025 (2025), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0012.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0012 extends IITR0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0012";
	}
	
	public IITR0012() throws Exception {
		this("iitr0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0012/ato.iitr.0012.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0012Document(String startDate, String endDate) {
		return buildIITR0011Document(startDate, endDate);
	}
}
