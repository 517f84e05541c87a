package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

@DefaultProperty(value="children")
public class SMSF0011 extends SMSF0010 {
	
	/**
	 * childrenXml names the FXML layout passed up to SMSF0010 (the years after 2022 pass their own).
	 * The fields below are set after super(), so they replace any values the parent constructor
	 * assigned.
	 */
	public SMSF0011(String childrenXml) throws Exception {
		super(childrenXml);
		
		this.name = "smsf0011";
		this.namespace = "http://www.zalrotro.com.au/";
		this.sbrNamespace = "http://www.xbrl.org/2003/instance";
		this.sbrName = "xbrli:xbrl";
		this.sbrContext = null;
	}
	
	public SMSF0011() throws Exception {
		// Reuses the SMSF0010 layout file.
		this("smsf0010.fxml");
	}

	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/smsfar/smsfar_0011/ato.smsfar.0011.2021.01.00.report.xsd";
	}
	
	/**
	 * Delegates entirely; this form adds no elements of its own.
	 */
	public Document buildSMSF0011Document(String startDate, String endDate) {
		return buildSMSF0010Document(startDate, endDate);
	}
}
