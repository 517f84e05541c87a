package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Interposed entity election or revocation (2021–2026), lodged as IEE SCHEDULE: the model of the
 * form. Its child elements are declared in iee0004.fxml; it extends the form of the year before,
 * whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IEE0004 extends IEE0003 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IEE0004(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "iee0004";
	}
	
	public IEE0004() throws Exception {
		this("iee0004.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/iee/iee_0004/ato.iee.0004.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered (the same instance whether or not a base return goes with it); null when it cannot be built.
	 */
	public Document buildIEE0004Document(String startDate, String endDate, boolean hasBase) {
		return buildIEE0003Document(startDate, endDate, hasBase);
	}
}
