package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Loss carry back change in choice schedule (2023), lodged as LSSCRRYBCK SCHEDULE: the model of
 * the form. Its child elements are declared in lssc0003.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class LSSC0003 extends LSSC0002 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public LSSC0003(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "lssc0003";
	}
	
	public LSSC0003() throws Exception {
		this("lssc0003.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/lsscrrybck/lsscrrybck_0003/ato.lsscrrybck.0003.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildLSSC0003Document(String tfn) {
		return buildLSSC0002Document(tfn);
	}
}
