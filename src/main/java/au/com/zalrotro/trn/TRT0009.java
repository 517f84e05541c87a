package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2021 (2021), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0009.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0009 extends TRT0008 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0009(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0009";
	}
	
	public TRT0009() throws Exception {
		this("trt0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0009/ato.trt.0009.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0009Document(String startDate, String endDate, String trtype) {
		return buildTRT0008Document(startDate, endDate, trtype);
	}
}
