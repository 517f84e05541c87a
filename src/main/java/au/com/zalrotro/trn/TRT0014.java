package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2026 (2026), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0014.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0014 extends TRT0013 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0014(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0014";
	}
	
	public TRT0014() throws Exception {
		this("trt0014.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0014/ato.trt.0014.2026.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0014Document(String startDate, String endDate, String trtype) {
		return buildTRT0013Document(startDate, endDate, trtype);
	}
}
