package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2020 (2020), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0011.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0011 extends CTR0010 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0011";
	}
	
	public CTR0011() throws Exception {
		this("ctr0011.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0011/ato.ctr.0011.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0011Document(String startDate, String endDate) {
		return buildCTR0010Document(startDate, endDate);
	}
}
