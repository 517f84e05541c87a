package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Loss carry back change in choice schedule (2022), lodged as LSSCRRYBCK SCHEDULE: the model of
 * the form. Its child elements are declared in lssc0002.fxml.
 */
@DefaultProperty(value="children")
public class LSSC0002 extends ZalrotroTaxForm {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public LSSC0002(String childrenXml) throws Exception {
		super("http://www.zalrotro.com.au/", "lssc0002", "http://www.xbrl.org/2003/instance", "xbrli:xbrl", null);
		
		loadChildren(childrenXml);
	}
	
	public LSSC0002() throws Exception {
		this("lssc0002.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/lsscrrybck/lsscrrybck_0002/ato.lsscrrybck.0002.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildLSSC0002Document(String tfn) {
		return buildSBRDocument(getPeriodStartDate(), getPeriodEndDate(), tfn);
	}
}
