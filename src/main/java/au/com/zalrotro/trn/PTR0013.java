package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Partnership tax return 2025 / Partnership tax return 2026 (2025–2026), lodged as PTR BASE: the
 * model of the form. Its child elements are declared in ptr0013.fxml; it extends the form of the
 * year before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class PTR0013 extends PTR0012 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public PTR0013(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ptr0013";
	}
	
	public PTR0013() throws Exception {
		this("ptr0013.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ptr/ptr_0013/ato.ptr.0013.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildPTR0013Document(String startDate, String endDate) {
		return buildPTR0012Document(startDate, endDate);
	}
	
	/**
	 * The reporting party section (RP), created when absent.
	 */
	public PTR0013RP getPTR0013RP() {
		try {
			return getOrAdd("RP");
		}
		catch(Exception e) {
			return null;
		}
	}
}
