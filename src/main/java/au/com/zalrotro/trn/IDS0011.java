package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2024), lodged as IDS SCHEDULE: the model of the form. Its child
 * elements are declared in ids0011.fxml; it extends the form of the year before, whose constructor
 * loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0011 extends IDS0010 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0011";
	}
	
	public IDS0011() throws Exception {
		this("ids0011.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0011/ato.ids.0011.2024.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0011Document(String tfn) {
		return buildIDS0010Document(tfn);
	}
}
