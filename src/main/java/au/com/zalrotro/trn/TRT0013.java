package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2025 (2025), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0013.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0013 extends TRT0012 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0013(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0013";
	}
	
	public TRT0013() throws Exception {
		this("trt0013.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0013/ato.trt.0013.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0013Document(String startDate, String endDate, String trtype) {
		return buildTRT0012Document(startDate, endDate, trtype);
	}
}
