package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2025–2026), lodged as IDS SCHEDULE: the model of the form. Its
 * child elements are declared in ids0012.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0012 extends IDS0011 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0012(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0012";
	}
	
	public IDS0012() throws Exception {
		this("ids0012.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0012/ato.ids.0012.2025.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0012Document(String tfn) {
		return buildIDS0011Document(tfn);
	}
}
