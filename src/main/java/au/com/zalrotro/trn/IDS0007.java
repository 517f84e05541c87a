package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2019), lodged as IDS SCHEDULE: the model of the form. Its child
 * elements are declared in ids0007.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0007 extends IDS0006 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0007(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0007";
	}
	
	public IDS0007() throws Exception {
		this("ids0007.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0007/ato.ids.0007.2019.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0007Document(String startDate, String endDate) {
		return buildIDS0006Document(startDate, endDate);
	}
}
