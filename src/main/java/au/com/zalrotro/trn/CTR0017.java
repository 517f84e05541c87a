package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2026 (2026), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0017.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0017 extends CTR0016 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0017(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0017";
	}
	
	public CTR0017() throws Exception {
		this("ctr0017.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0017/ato.ctr.0017.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0017Document(String startDate, String endDate) {
		return buildCTR0016Document(startDate, endDate);
	}
}
