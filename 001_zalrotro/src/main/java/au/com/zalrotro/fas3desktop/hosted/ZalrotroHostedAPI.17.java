package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAUSKey;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.BusinessMessageFile;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

/**
 * Hosted implementation that sends template and message-file requests to SOAP services through a
 * gateway. Every request is signed by building its details from the profile key, so the key must
 * be set first.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI {
	/**
	 * Scopes template and message-file requests to one business. Deletes, message-file gets and
	 * business template downloads refuse to run while it is null or empty.
	 */
	protected String businessIdentifier;

    @Override
    public String saveBusinessMessageFile(File file) throws Exception {
        // Only the first business, message and file of the upload result are read. Each missing
        // level raises its own error, so a failure message shows how far the result went.
        ZalrotroTrnXBRL gx = uploadFileToBASOFF("http://www.accounts-app.example/soap/message_file", file, "Attchment01","application/octet-stream", null, null);
    	if(gx == null) throw new Exception("File upload failed");
    	Business b = gx.getBusiness();
    	if(b == null) throw new Exception("File upload failed - business");
    	BusinessMessage bm = b.getBusinessMessage(0);
    	if(bm == null) throw new Exception("File upload failed - business message");
    	BusinessMessageFile bmf = bm.getBusinessMessageFile(0);
    	if(bmf == null) throw new Exception("File upload failed - business message file");
    	return bmf.getMessageFileName();
    }

	/**
	 * Requests the template document for a transaction type and returns the whole response once
	 * the server reports "OK". Callers take the "template_document" part from it.
	 */
	protected ZalrotroSBRResponse downloadFileFromBASOFF(String transactionType, boolean useBusinessIdentifier) throws Exception {
		// All checks run before a message is built, so a missing setting fails without contacting
		// the server.
		if(zalrotroFASKey == null)
			throw new Exception("Cannot download, profile certificate is not set");
		// The business identifier is only required for business-scoped downloads. Default-template
		// downloads work without it.
		if(useBusinessIdentifier && (businessIdentifier == null || businessIdentifier.isEmpty()))
			throw new Exception("Cannot download, business identifier is not set");
		if(transactionType == null || transactionType.isEmpty())
			throw new Exception("Cannot download, transaction type is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/template_document");
		det.setAction("Get");
		// When false, no business identifier is sent, so the default template for the transaction
		// type is requested instead of the business's own.
		if(useBusinessIdentifier)
			det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropTransactionType(transactionType);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		// The response must be parsed before any part can be looked up by href.
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact, case-sensitive code "OK" counts as success. Any other code, or none at
		// all, throws. The message includes the code and description when they exist.
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response;
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	@Override
	public void uploadTemplateSalesInvoice(File file) throws Exception {
        // The last argument is the transaction type. It must match the string used by the matching
        // download and delete calls, or the template cannot be found or removed.
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_invoice_template","application/octet-stream", null, "sales_invoice");
	}

	@Override
	public void uploadTemplateSalesCredit(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_credit_template","application/octet-stream", null, "sales_credit");
	}

	@Override
	public void uploadTemplateSalesQuote(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "sales_quote_template","application/octet-stream", null, "sales_quote");
	}

	@Override
	public void uploadTemplateCashReceived(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "cash_received_template","application/octet-stream", null, "cash_received");
	}

	@Override
	public void uploadTemplatePurchaseInvoice(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_invoice_template","application/octet-stream", null, "purchase_invoice");
	}

	@Override
	public void uploadTemplatePurchaseOrder(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_order_template","application/octet-stream", null, "purchase_order");
	}

	@Override
	public void uploadTemplatePurchaseCredit(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "purchase_credit_template","application/octet-stream", null, "purchase_credit");
	}

	@Override
	public void uploadTemplateCashPayment(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "cash_payment_template","application/octet-stream", null, "cash_payment");
	}

	@Override
	public void uploadTemplateGeneralJournal(File file) throws Exception {
        uploadFileToBASOFF("http://www.accounts-app.example/soap/template_document", file, "general_journal_template","application/octet-stream", null, "general_journal");
	}

	@Override
	public InputStream downloadTemplateSalesInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_invoice", true);
		// Uses the same part name for every template type. Only the transaction type passed above
		// decides which template comes back.
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateSalesCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_credit", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateCashReceived() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_received", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplatePurchaseInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_invoice", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplatePurchaseCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_credit", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateCashPayment() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_payment", true);
		return gr.getInputStreamByHref("template_document");
	}
	
	@Override
	public InputStream downloadTemplateGeneralJournal() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("general_journal", true);
		return gr.getInputStreamByHref("template_document");
	}

	/**
	 * Removes the business's own template for a transaction type. A business identifier is always
	 * required here, because there is no default template to delete.
	 */
	protected ZalrotroSBRResponse deleteTemplateFileFromBASOFF(String transactionType) throws Exception {
		if(zalrotroFASKey == null)
			throw new Exception("Cannot delete, profile certificate is not set");
		if(businessIdentifier == null || businessIdentifier.isEmpty())
			throw new Exception("Cannot delete, business identifier is not set");
		if(transactionType == null || transactionType.isEmpty())
			throw new Exception("Cannot delete, transaction type is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/template_document");
		det.setAction("Delete");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropTransactionType(transactionType);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		// The order of these checks and the success test follow downloadFileFromBASOFF. A change
		// to one should be mirrored in the other.
		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			return response;
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, save failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, save failed with no result code");
		}
	}

	@Override
	public void deleteTemplateSalesInvoice() throws Exception {
		deleteTemplateFileFromBASOFF("sales_invoice");
	}
	
	@Override
	public void deleteTemplateSalesQuote() throws Exception {
		deleteTemplateFileFromBASOFF("sales_quote");
	}
	
	@Override
	public void deleteTemplateSalesCredit() throws Exception {
		deleteTemplateFileFromBASOFF("sales_credit");
	}
	
	@Override
	public void deleteTemplateCashReceived() throws Exception {
		deleteTemplateFileFromBASOFF("cash_received");
	}
	
	@Override
	public void deleteTemplatePurchaseInvoice() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_invoice");
	}
	
	@Override
	public void deleteTemplatePurchaseOrder() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_order");
	}
	
	@Override
	public void deleteTemplatePurchaseCredit() throws Exception {
		deleteTemplateFileFromBASOFF("purchase_credit");
	}
	
	@Override
	public void deleteTemplateCashPayment() throws Exception {
		deleteTemplateFileFromBASOFF("cash_payment");
	}
	
	@Override
	public void deleteTemplateGeneralJournal() throws Exception {
		deleteTemplateFileFromBASOFF("general_journal");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesInvoice() throws Exception {
		// Passing false fetches the default template, so this works before a business identifier
		// is set.
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_invoice", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesQuote() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_quote", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateSalesCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("sales_credit", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_invoice", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_order", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("purchase_credit", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateCashReceived() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_received", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public InputStream downloadDefaultTemplateCashPayment() throws Exception {
		ZalrotroSBRResponse gr = downloadFileFromBASOFF("cash_payment", false);
		return gr.getInputStreamByHref("template_document");
	}

	@Override
	public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
		// Home office features always throw in this class. Callers must handle the exception
		// instead of expecting a result.
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeTransactions) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	@Override
	public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}
	
	@Override
	public ZalrotroTrnXBRL getHomeOffice(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}
	
	@Override
	public Transaction getHomeOfficeTransaction(String homeOfficeIdentifier) throws Exception {
		throw new Exception("Error, home office not implemented in hosted version");
	}

	/**
	 * Fetches a stored message file for the current business and checks its SHA-1 against
	 * savedFileChecksum before handing it back. Throws on a server error, a missing file part or a
	 * checksum mismatch.
	 */
	public InputStream getMessageFile(String filename, String savedFileChecksum) throws Exception {
		if(zalrotroFASKey == null)
			throw new Exception("Cannot delete, profile certificate is not set");
		if(businessIdentifier == null || businessIdentifier.isEmpty())
			throw new Exception("Cannot delete, business identifier is not set");

		MessageDetails det = zalrotroFASKey.newMessageDetails();
		det.setService("http://www.accounts-app.example/soap/message_file");
		det.setAction("Get");
		det.setPropBusinessIdentifier(businessIdentifier);
		det.setPropBusinessFileName(filename);

		// Send document to the basoff service
		ZalrotroSBRResponse response = sendDocumentToURL("https://gateway.example/soap", det);

		response.parseResponse();
		Document resdoc = response.getDocumentByHref("res.xml");
		if(resdoc == null)
			throw new Exception("Error, unable to read response from server");

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if(resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK")) {
			InputStream is = response.getInputStreamByHref("message_file");
			if(is == null)
				throw new Exception("Error, unable to download file");
			
			// Calculate the message file's checksum and compare it to the saved checksum
			try {
				// The digest reads this stream to its end, so it is closed afterwards and the
				// caller gets a fresh stream from the next lookup.
				MessageDigest md = ZalrotroAUSKey.calcDigest(is, "SHA-1");
				Base64 b64oneline = new Base64();
				// The default Base64 constructor does not wrap lines, so the result is one line. A
				// 20-byte SHA-1 digest becomes 28 characters ending in one '='. The saved checksum
				// must use this exact form to match.
				String calcFileChecksum = b64oneline.encodeAsString(md.digest());
				// For the messages download, always check the file's checksum
				if(savedFileChecksum == null || calcFileChecksum == null ||
						savedFileChecksum.isEmpty() || !savedFileChecksum.equals(calcFileChecksum)) {
					throw new Exception("Error, the file is corrupted, or possibly maliciously modified");
				}
			} finally {
				is.close();
			}
			// Only reached after the checksum matched, so callers never get content that failed
			// verification. Returning the stream read above would hand back an exhausted stream.
			return response.getInputStreamByHref("message_file");
		} else if(resultCode != null && !resultCode.isEmpty()) {
			if(resultDescription != null && !resultDescription.isEmpty()) {
				throw new Exception(resultCode + " - " + resultDescription);
			} else {
				throw new Exception("Error, get failed with result code: " + resultCode);
			}
		} else if(resultDescription != null && !resultDescription.isEmpty()) {
			throw new Exception(resultDescription);
		} else {
			throw new Exception("Error, get failed with no result code");
		}
	}
}
