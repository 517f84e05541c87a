package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Individual tax return 2022 (2022), lodged as IITR BASE: the model of the form. Its child
 * elements are declared in iitr0009.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IITR0009 extends IITR0008 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IITR0009(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iitr0009";
	}
	
	public IITR0009() throws Exception {
		this("iitr0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iitr/iitr_0009/ato.iitr.0009.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIITR0009Document(String startDate, String endDate) {
		return buildIITR0008Document(startDate, endDate);
	}
}
