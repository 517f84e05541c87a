package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Family trust election (2021–2026), lodged as FTER SCHEDULE: the model of the form. Its child
 * elements are declared in fter0003.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class FTER0003 extends FTER0002 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public FTER0003(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "fter0003";
	}
	
	public FTER0003() throws Exception {
		this("fter0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/fter/fter_0003/ato.fter.0003.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered (the same instance whether or not a base return goes with it); null when it cannot be built.
	 */
	public Document buildFTER0003Document(String startDate, String endDate, boolean hasBase) {
		return buildFTER0002Document(startDate, endDate, hasBase);
	}
}
