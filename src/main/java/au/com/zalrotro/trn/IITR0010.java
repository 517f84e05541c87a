package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2023 (2023), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0010.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0010 extends IITR0009 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0010(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0010";
	}
	
	public IITR0010() throws Exception {
		this("iitr0010.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0010/ato.iitr.0010.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0010Document(String startDate, String endDate) {
		return buildIITR0009Document(startDate, endDate);
	}
}
