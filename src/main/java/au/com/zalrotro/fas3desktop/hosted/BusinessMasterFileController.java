/*
 * Hosted variant of the business master file screen; it changes only the base name used for the
 * PDF invoice file.
 */
package au.com.zalrotro.fas3desktop.hosted;

public class BusinessMasterFileController extends au.com.zalrotro.fas3desktop.BusinessMasterFileController {

	
	public BusinessMasterFileController() throws Exception {
		super();
		
	}

	
	@Override
	protected String getPdfInvoiceFileName() {
		return "basoff_license_fee_invoice";
	}
	
	
}
