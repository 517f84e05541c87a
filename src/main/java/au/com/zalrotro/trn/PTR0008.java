package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2020 (2020), lodged as PTR BASE: the model of the form. Its child
 * elements are declared in ptr0008.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0008 extends PTR0007 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0008(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0008";
	}
	
	public PTR0008() throws Exception {
		this("ptr0008.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0008/ato.ptr.0008.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0008Document(String startDate, String endDate) {
		return buildPTR0007Document(startDate, endDate);
	}
}
