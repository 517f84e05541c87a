package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2021 (2021), lodged as PTR BASE: the model of the form. Its child
 * elements are declared in ptr0009.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0009 extends PTR0008 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0009(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0009";
	}
	
	public PTR0009() throws Exception {
		this("ptr0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0009/ato.ptr.0009.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0009Document(String startDate, String endDate) {
		return buildPTR0008Document(startDate, endDate);
	}
}
