package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * Research and development tax incentive schedule (2022), lodged as RDTIS SCHEDULE: the model of
 * the form. Its child elements are declared in rdtis0005.fxml; it extends the form of the year
 * before, whose constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class RDTIS0005 extends RDTIS0004 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public RDTIS0005(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "rdtis0005";
	}
	
	public RDTIS0005() throws Exception {
		this("rdtis0005.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/rdtis/rdtis_0005/ato.rdtis.0005.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildRDTIS0005Document(String startDate, String endDate) {
		return buildRDTIS0004Document(startDate, endDate);
	}
	
	public ZalrotroElement getGroupMember(int i) {
		return get("GroupMember", i);
	}
	
	public int getGroupMemberCount() {
		return count("GroupMember");
	}
}
