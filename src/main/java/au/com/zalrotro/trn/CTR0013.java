package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2022 (2022), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0013.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0013 extends CTR0012 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0013(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0013";
	}
	
	public CTR0013() throws Exception {
		this("ctr0013.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0013/ato.ctr.0013.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0013Document(String startDate, String endDate) {
		return buildCTR0012Document(startDate, endDate);
	}
}
