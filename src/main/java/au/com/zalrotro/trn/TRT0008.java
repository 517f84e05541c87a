package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2020 (2020), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0008.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0008 extends TRT0007 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0008(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0008";
	}
	
	public TRT0008() throws Exception {
		this("trt0008.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0008/ato.trt.0008.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0008Document(String startDate, String endDate, String trtype) {
		return buildTRT0007Document(startDate, endDate, trtype);
	}
}
