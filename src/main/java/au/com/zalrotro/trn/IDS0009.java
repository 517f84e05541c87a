package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2021), lodged as IDS SCHEDULE: the model of the form. Its child
 * elements are declared in ids0009.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0009 extends IDS0008 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0009(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0009";
	}
	
	public IDS0009() throws Exception {
		this("ids0009.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0009/ato.ids.0009.2021.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0009Document(String startDate, String endDate) {
		return buildIDS0008Document(startDate, endDate);
	}
}
