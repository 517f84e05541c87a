package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Company tax return 2019 (2019), lodged as CTR BASE: the model of the form. Its child elements
 * are declared in ctr0010.fxml; it extends the form of the year before, whose constructor loads
 * the layout named here.
 */
@DefaultProperty(value="children")
public class CTR0010 extends CTR0009 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public CTR0010(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ctr0010";
	}
	
	public CTR0010() throws Exception {
		this("ctr0010.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ctr/ctr_0010/ato.ctr.0010.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildCTR0010Document(String startDate, String endDate) {
		return buildCTR0009Document(startDate, endDate);
	}
}
