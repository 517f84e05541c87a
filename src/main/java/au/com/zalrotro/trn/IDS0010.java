package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

/**
 * International dealings schedule (2022–2023), lodged as IDS SCHEDULE: the model of the form. Its
 * child elements are declared in ids0010.fxml; it extends the form of the year before, whose
 * constructor loads the layout named here.
 */
@DefaultProperty(value="children")
public class IDS0010 extends IDS0009 {
	/**
	 * childrenXml names the FXML layout that declares the child elements.
	 */
	public IDS0010(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "ids0010";
	}
	
	public IDS0010() throws Exception {
		this("ids0010.fxml");
	}
	
	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/ids/ids_0010/ato.ids.0010.2022.01.00.report.xsd";
	}
	
	/**
	 * The SBR XBRL instance of the values entered; null when it cannot be built.
	 */
	public Document buildIDS0010Document(String tfn) {
		return buildSBRDocument(getPeriodStartDate(), getPeriodEndDate(), tfn);
	}
}
