package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2026 (2026), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0013.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0013 extends IITR0012 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0013(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0013";
	}
	
	public IITR0013() throws Exception {
		this("iitr0013.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0013/ato.iitr.0013.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0013Document(String startDate, String endDate) {
		return buildIITR0012Document(startDate, endDate);
	}
}
