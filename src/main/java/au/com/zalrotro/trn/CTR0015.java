package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2024 (2024), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0015.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0015 extends CTR0014 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0015(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0015";
	}
	
	public CTR0015() throws Exception {
		this("ctr0015.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0015/ato.ctr.0015.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0015Document(String startDate, String endDate) {
		return buildCTR0014Document(startDate, endDate);
	}
}
