package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2021 (2021), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0012.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0012 extends CTR0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0012";
	}
	
	public CTR0012() throws Exception {
		this("ctr0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0012/ato.ctr.0012.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0012Document(String startDate, String endDate) {
		return buildCTR0011Document(startDate, endDate);
	}
}
