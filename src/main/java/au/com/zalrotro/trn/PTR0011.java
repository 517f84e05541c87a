package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2023 (2023), lodged as PTR BASE: the model of the form. Its child
 * elements are declared in ptr0011.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0011 extends PTR0010 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0011";
	}
	
	public PTR0011() throws Exception {
		this("ptr0011.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0011/ato.ptr.0011.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0011Document(String startDate, String endDate) {
		return buildPTR0010Document(startDate, endDate);
	}
}
