package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2023 (2023), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0014.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0014 extends CTR0013 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0014(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0014";
	}
	
	public CTR0014() throws Exception {
		this("ctr0014.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0014/ato.ctr.0014.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0014Document(String startDate, String endDate) {
		return buildCTR0013Document(startDate, endDate);
	}
}
