/*
 * Lets the user pick one of eight transaction types and then upload, download, download the
 * default of, or delete the .odt template held for that type through ZalrotroAPI. initialize fills
 * the type combo with key and label pairs, loadPage fetches the business from the API, and
 * displayPageE shows it beside the user's name, so loadPage must run before displayPageE for the
 * business name to appear. openFile stores the chosen file in the shared file field, which
 * uploadFile requires and clears after a successful upload. Each action maps the combo's selected
 * key to one API call through a chain of string comparisons, and upload, download and delete then
 * restart the scene controller's lock timeout.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.FAS3Desktop;
import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.fas3desktop.ZalrotroFormController;
import au.com.zalrotro.fas3desktop.ZalrotroLabelTransactionTypeCombo;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Pair;

public class TemplateSalesInvoiceController
	extends ZalrotroFormController
	{
	@FXML
	protected Hyperlink usersName;

	@FXML
	protected Hyperlink businessName;

	@FXML
	protected Label page_help ;

	@FXML
	protected Label filename ;

	protected ZalrotroTrnXBRL zalrotroTrnXBRL ;

	/**
	 * Template chosen in openFile; it is null before any choice, after the chooser returns null,
	 * and after a successful upload.
	 */
	protected File file ;

	/**
	 * Its selected value, read with getZalrotroElementValue, is the key that every upload,
	 * download and delete action branches on.
	 */
	@FXML
	protected ZalrotroLabelTransactionTypeCombo transactionTypeCombo ;

	/**
	 * Fetched in loadPage; when it is null, displayPageE shows a missing-info message instead of a
	 * name.
	 */
	protected Business business ;


	public TemplateSalesInvoiceController()
		throws Exception
		{
		}


	@Override
	public void initialize()
		{
		super.initialize() ;

		page_help.setText("On this page you can upload a .odt file which serves as the template for your " +
				"transaction pdf files. First select the type of transaction that you want to apply the " +
				"template to.") ;

		// The first string of each pair is a key that the action methods compare the selected
		// value against, and the second is the label shown, so a key changed here must also change
		// in those comparisons.
		ObservableList<Pair<String,String>> options = FXCollections.observableArrayList();
		options.add(new Pair("sales_invoice", "Sales invoice")) ;
		options.add(new Pair("sales_quote", "Sales quote")) ;
		options.add(new Pair("sales_credit", "Sales credit")) ;
		options.add(new Pair("cash_received", "Cash received")) ;
		options.add(new Pair("purchase_invoice", "Purchase invoice")) ;
		options.add(new Pair("purchase_order", "Purchase order")) ;
		options.add(new Pair("purchase_credit", "Purchase credit")) ;
		options.add(new Pair("cash_payment", "Cash payment")) ;
	
		transactionTypeCombo.setItems(options) ;
		}

	@FXML
	public void gotoBusinessMenu()
		{
		try
			{
			sceneController.displayPage("BusinessMenu.fxml", null) ;
			}
		catch (Exception e) 
			{
			handleError(e) ;
			}
		}

	/**
	*	Support method
	* 	Check that we have a scene controller, then display the data
	**/
	@Override
	public void displayPageE()
		throws Exception
		{
		super.displayPageE() ;

		// The user's name comes from the scene controller, so a missing one aborts before either
		// label is set.
		if (sceneController == null) throw new Exception("Scene controller is required") ;

		usersName.setText(sceneController.getFASIdentityFullName()) ;

		if (business == null) businessName.setText("Business master file info is missing") ;
		else businessName.setText(business.getBusinessPreferredName()) ;
		}


	/**
	* 	Load the page.
	**/
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController_, Map<String, String> params)
		throws Exception
		{
		super.loadPage(sceneController_, params) ;
		// The check follows super.loadPage because the sceneController field is read straight
		// after it; a null one would otherwise fail at getZalrotroAPI.
		if (sceneController == null) throw new Exception("Scene controller is required") ;
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;

		business = zalrotroAPI.getBusiness() ;
		}

	@FXML
	@Override
	public void openFile()
		{
		try
			{
			// A null return clears both the stored file and the shown path, so uploadFile will
			// refuse to run until a file is chosen again.
			file = sceneController.openTemplateFile() ;
			if (file == null) 
				{
				filename.setText(null) ;
				}
			else
				{
				filename.setText(file.getAbsolutePath()) ;
				}
			}
		catch (Exception e) 
			{
			handleError(e) ;
			}
		}

	@FXML
	public void uploadFile()
		{
		try
			{
			// The file is checked before the type, so the user hears about the missing file first
			// when both are missing.
			if (file == null) throw new Exception("Error, you have not yet selected a .odt file.") ;
			
			String tt ;
			tt = transactionTypeCombo.getZalrotroElementValue() ;
			if (tt == null || tt.isEmpty()) throw new Exception("Error, you have not selected a transction type") ;

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
			// Each key selects one upload method, and the keys mirror those added in initialize.
			if (tt.equals("sales_invoice")) zalrotroAPI.uploadTemplateSalesInvoice(file) ;
			else if (tt.equals("sales_quote")) zalrotroAPI.uploadTemplateSalesQuote(file) ;
			else if (tt.equals("sales_credit")) zalrotroAPI.uploadTemplateSalesCredit(file) ;
			else if (tt.equals("cash_received")) zalrotroAPI.uploadTemplateCashReceived(file) ;
			else if (tt.equals("purchase_invoice")) zalrotroAPI.uploadTemplatePurchaseInvoice(file) ;
			else if (tt.equals("purchase_order")) zalrotroAPI.uploadTemplatePurchaseOrder(file) ;
			else if (tt.equals("purchase_credit")) zalrotroAPI.uploadTemplatePurchaseCredit(file) ;
			else if (tt.equals("cash_payment")) zalrotroAPI.uploadTemplateCashPayment(file) ;
			// Reached only when no call above threw; clearing file and label afterwards means a
			// second upload needs a new openFile.
			handleError("Upload complete") ;
			file = null ;
			filename.setText(null) ;
			}
		catch (Exception e) 
			{
			handleError(e) ;
			}

		// Runs after both success and failure, and any exception from restarting the timeout is
		// dropped so it cannot replace the message already shown.
		if (sceneController != null)
			{
			try
				{
				sceneController.restartLockTimeout();
				}
			catch (Exception e) {}
			}
		}


	@FXML
	public void downloadFile()
		{
		try
			{
			String tt ;
			tt = transactionTypeCombo.getZalrotroElementValue() ;
			if (tt == null || tt.isEmpty()) throw new Exception("Error, you have not selected a transction type") ;

			InputStream is = null ;
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
			// A null stream, whether from the API or from a key with no branch here, stops the
			// download below before any save target is requested.
			if (tt.equals("sales_invoice")) is = zalrotroAPI.downloadTemplateSalesInvoice() ;
			else if (tt.equals("sales_credit")) is = zalrotroAPI.downloadTemplateSalesCredit() ;
			else if (tt.equals("cash_received")) is = zalrotroAPI.downloadTemplateCashReceived() ;
			else if (tt.equals("purchase_invoice")) is = zalrotroAPI.downloadTemplatePurchaseInvoice() ;
			else if (tt.equals("purchase_credit")) is = zalrotroAPI.downloadTemplatePurchaseCredit() ;
			else if (tt.equals("cash_payment")) is = zalrotroAPI.downloadTemplateCashPayment() ;
			if (is == null) throw new Exception("Error, unable to download") ;

			// The name passed is "template_" plus the key, so "sales_invoice" gives
			// "template_sales_invoice"; a null return means no target was chosen and nothing is
			// written.
			File downloadfile = sceneController.createODTFile("template_" + tt) ;
			if (downloadfile == null) throw new Exception("Error, you did not select a file to save to.") ;
			FileOutputStream fos = new FileOutputStream(downloadfile);

			// Copy the content to the file
			byte[] bytes = new byte[1024];
			int readlen ;

			while ((readlen = is.read(bytes, 0, bytes.length)) > 0) fos.write(bytes, 0, readlen);
			fos.flush();
			fos.close();
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		if (sceneController != null)
			{
			try
				{
				sceneController.restartLockTimeout();
				}
			catch (Exception e) {}
			}
		}


	@FXML
	public void downloadDefaultFile()
		{
		try
			{
			String tt ;
			tt = transactionTypeCombo.getZalrotroElementValue() ;
			if (tt == null || tt.isEmpty()) throw new Exception("Error, you have not selected a transction type") ;

			InputStream is = null ;
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
			// Same flow as downloadFile, using the default-template calls, which have a branch for
			// all eight keys, and the same "template_" file name.
			if (tt.equals("sales_invoice")) is = zalrotroAPI.downloadDefaultTemplateSalesInvoice() ;
			else if (tt.equals("sales_quote")) is = zalrotroAPI.downloadDefaultTemplateSalesQuote() ;
			else if (tt.equals("sales_credit")) is = zalrotroAPI.downloadDefaultTemplateSalesCredit() ;
			else if (tt.equals("cash_received")) is = zalrotroAPI.downloadDefaultTemplateCashReceived() ;
			else if (tt.equals("purchase_invoice")) is = zalrotroAPI.downloadDefaultTemplatePurchaseInvoice() ;
			else if (tt.equals("purchase_order")) is = zalrotroAPI.downloadDefaultTemplatePurchaseOrder() ;
			else if (tt.equals("purchase_credit")) is = zalrotroAPI.downloadDefaultTemplatePurchaseCredit() ;
			else if (tt.equals("cash_payment")) is = zalrotroAPI.downloadDefaultTemplateCashPayment() ;
			if (is == null) throw new Exception("Error, unable to download") ;

			File downloadfile = sceneController.createODTFile("template_" + tt) ;
			if (downloadfile == null) throw new Exception("Error, you did not select a file to save to.") ;
			FileOutputStream fos = new FileOutputStream(downloadfile);

			// Copy the content to the file
			byte[] bytes = new byte[1024];
			int readlen ;

			while ((readlen = is.read(bytes, 0, bytes.length)) > 0) fos.write(bytes, 0, readlen);
			fos.flush();
			fos.close();
			}
		catch (Exception e)
			{
			handleError(e) ;
			}
		}


	@FXML
	public void deleteFile()
		{
		try
			{
			String tt ;
			tt = transactionTypeCombo.getZalrotroElementValue() ;
			if (tt == null || tt.isEmpty()) throw new Exception("Error, you have not selected a transction type") ;

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI() ;
			// Deletion runs straight after the type check, with no confirmation step and no
			// success message; only failures are reported.
			if (tt.equals("sales_invoice")) zalrotroAPI.deleteTemplateSalesInvoice() ;
			else if (tt.equals("sales_quote")) zalrotroAPI.deleteTemplateSalesQuote() ;
			else if (tt.equals("sales_credit")) zalrotroAPI.deleteTemplateSalesCredit() ;
			else if (tt.equals("cash_received")) zalrotroAPI.deleteTemplateCashReceived() ;
			else if (tt.equals("purchase_invoice")) zalrotroAPI.deleteTemplatePurchaseInvoice() ;
			else if (tt.equals("purchase_order")) zalrotroAPI.deleteTemplatePurchaseOrder() ;
			else if (tt.equals("purchase_credit")) zalrotroAPI.deleteTemplatePurchaseCredit() ;
			else if (tt.equals("cash_payment")) zalrotroAPI.deleteTemplateCashPayment() ;
			}
		catch (Exception e) 
			{
			handleError(e) ;
			}

		if (sceneController != null)
			{
			try
				{
				sceneController.restartLockTimeout();
				}
			catch (Exception e) {}
			}
		}


	}
