package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Research and development tax incentive schedule (2023–2026), lodged as RDTIS SCHEDULE: the model
 * of the form. Its child elements are declared in rdtis0006.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class RDTIS0006 extends RDTIS0005 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RDTIS0006(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "rdtis0006";
	}
	
	public RDTIS0006() throws Exception {
		this("rdtis0006.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rdtis/rdtis_0006/ato.rdtis.0006.2023.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRDTIS0006Document(String startDate, String endDate) {
		return buildRDTIS0005Document(startDate, endDate);
	}
}
