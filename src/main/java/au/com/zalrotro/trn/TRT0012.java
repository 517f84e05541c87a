package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Trust tax return 2024 (2024), lodged as TRT BASE: the model of the form. Its child elements are
 * declared in trt0012.fxml; it extends the form of the year before, whose constructor loads the
 * layout named here.
 */
@DefaultProperty(value="children")
public class TRT0012 extends TRT0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public TRT0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "trt0012";
	}
	
	public TRT0012() throws Exception {
		this("trt0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0012/ato.trt.0012.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildTRT0012Document(String startDate, String endDate, String trtype) {
		return buildTRT0011Document(startDate, endDate, trtype);
	}
	
	/**
	 * The reporting party section (RP), created when absent.
	 */
	public TRT0012RP getTRT0012RP() {
		try {
			return getOrAdd("RP");
		}
		catch(Exception e) {
			return null;
		}
	}
}
