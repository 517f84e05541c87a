package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Research and development tax incentive schedule (2020–2021), lodged as RDTIS SCHEDULE: the model
 * of the form. Its child elements are declared in rdtis0004.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class RDTIS0004 extends RDTIS0003 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RDTIS0004(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "rdtis0004";
	}
	
	public RDTIS0004() throws Exception {
		this("rdtis0004.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rdtis/rdtis_0004/ato.rdtis.0004.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRDTIS0004Document(String startDate, String endDate) {
		return buildRDTIS0003Document(startDate, endDate);
	}
}
