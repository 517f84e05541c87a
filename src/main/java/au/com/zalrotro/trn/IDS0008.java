package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2020), lodged as IDS SCHEDULE: the model of the form. Its child
 * elements are declared in ids0008.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0008 extends IDS0007 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0008(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0008";
	}
	
	public IDS0008() throws Exception {
		this("ids0008.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0008/ato.ids.0008.2020.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0008Document(String startDate, String endDate) {
		return buildIDS0007Document(startDate, endDate);
	}
}
