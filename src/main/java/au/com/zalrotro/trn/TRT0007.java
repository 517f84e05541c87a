package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2018 / Trust tax return 2019 (2018–2019), lodged as TRT BASE: the model of the
 * form. Its child elements are declared in trt0007.fxml.
 */
@DefaultProperty(value="children")
public class TRT0007 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0007(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "trt0007", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public TRT0007() throws Exception {
		this("trt0007.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0007/ato.trt.0007.2018.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0007Document(String startDate, String endDate, String trtype) {
		return buildSBRDocument(startDate, endDate, getIdentifiersTaxFileNumberIdentifier());
	}
}
