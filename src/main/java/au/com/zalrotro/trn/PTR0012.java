package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2024 (2024), lodged as PTR BASE: the model of the form. Its child
 * elements are declared in ptr0012.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0012 extends PTR0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0012";
	}
	
	public PTR0012() throws Exception {
		this("ptr0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0012/ato.ptr.0012.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0012Document(String startDate, String endDate) {
		return buildPTR0011Document(startDate, endDate);
	}
}
