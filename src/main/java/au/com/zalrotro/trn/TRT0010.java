/*
 * Yearly TRT report element: it names its own layout and schema reference, replaces the identity
 * fields after the parent constructor, and delegates document building to the TRT0009 builder.
 */
package au.com.zalrotro.trn;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;

@DefaultProperty(value="children")
public class TRT0010 extends TRT0009 {
	public TRT0010(String childrenXml) throws Exception {
		// The fields assigned below override whatever the parent constructor set.
		super(childrenXml);
		
		this.name = "trt0010";
		this.namespace = "http://www.zalrotro.com.au/";
		this.sbrNamespace = "http://www.xbrl.org/2003/instance";
		this.sbrName = "xbrli:xbrl";
		this.sbrContext = null;
	}
	
	public TRT0010() throws Exception {
		this("trt0010.fxml");
	}

	@Override
	public String getSchemaRefHref() {
		return "http://sbr.gov.au/taxonomy/sbr_au_reports/ato/trt/trt_0010/ato.trt.0010.2022.01.00.report.xsd";
	}
	
	public Document buildTRT0010Document(String startDate, String endDate, String trtype) {
		return this.buildTRT0009Document(startDate, endDate, trtype);
	}
}
