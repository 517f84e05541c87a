package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2019 (2019), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0006.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0006 extends IITR0005 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0006(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0006";
	}
	
	public IITR0006() throws Exception {
		this("iitr0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0006/ato.iitr.0006.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0006Document(String startDate, String endDate) {
		return buildIITR0005Document(startDate, endDate);
	}
}
