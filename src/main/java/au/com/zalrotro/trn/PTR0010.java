package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2022 (2022), lodged as PTR BASE: the model of the form. Its child
 * elements are declared in ptr0010.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0010 extends PTR0009 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0010(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0010";
	}
	
	public PTR0010() throws Exception {
		this("ptr0010.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0010/ato.ptr.0010.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0010Document(String startDate, String endDate) {
		return buildPTR0009Document(startDate, endDate);
	}
}
