package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2023 (2023), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0011.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0011 extends TRT0010 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0011";
	}
	
	public TRT0011() throws Exception {
		this("trt0011.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0011/ato.trt.0011.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0011Document(String startDate, String endDate, String trtype) {
		return buildTRT0010Document(startDate, endDate, trtype);
	}
}
