package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2021 (2021), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0008.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0008 extends IITR0007 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0008(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0008";
	}
	
	public IITR0008() throws Exception {
		this("iitr0008.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0008/ato.iitr.0008.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0008Document(String startDate, String endDate) {
		return buildIITR0007Document(startDate, endDate);
	}
}
