package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2025 (2025), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0016.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0016 extends CTR0015 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0016(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0016";
	}
	
	public CTR0016() throws Exception {
		this("ctr0016.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0016/ato.ctr.0016.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0016Document(String startDate, String endDate) {
		return buildCTR0015Document(startDate, endDate);
	}
}
