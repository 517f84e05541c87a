/*
 * Shows the payment page for an agent's service invoice: it builds a web payment link from the
 * agent's invoice reference, lets the user open or copy that link, and downloads the invoice as a
 * PDF. displayPageE checks that the profile has agent details and a non-empty invoice reference,
 * then stores the link in faspaymenturl. gotoWebPaymentUrl and copyPaymentUrl read that field, so
 * they depend on displayPageE having completed first. savePdfInvoice reads the reference again,
 * gets an output file from the scene controller, and streams the invoice into that file on a
 * background thread before opening it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AgentDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class AgentPaymentController extends FASIdentityEdit
{
   @FXML
   protected Hyperlink savePdfInvoice;

   @FXML
   protected Label description;

   @FXML
   protected Hyperlink webPaymentUrl;

   protected String faspaymenturl;

   public AgentPaymentController() throws Exception
   {
      super();
    }

   /**
    * Shows a modal message with a single OK button and blocks until the user closes it.
    */
   private void showAlert(String message)
   {
      Dialog<Void> alert = new Dialog<>();
      alert.getDialogPane().setContentText(message);
      alert.getDialogPane().getButtonTypes().add(ButtonType.OK);
      alert.showAndWait();
   }

   private boolean showConfirm(String message)
   {
      Dialog<ButtonType> confirm = new Dialog<>();
      confirm.getDialogPane().setContentText(message);
      confirm.getDialogPane().getButtonTypes().addAll(ButtonType.YES, ButtonType.NO);
      // Only a YES click gives true; a NO click or closing the dialog leaves the Optional empty
      // after filtering, which gives false.
      boolean result = confirm.showAndWait().filter(ButtonType.YES::equals).isPresent();
      return result;
   }

   // initialization of display data
   @Override
   public void displayPageE() throws Exception
   {
      // The inherited page setup runs first, so the checks below see the profile state it leaves.
      super.displayPageE();

      // Each missing prerequisite throws, which stops the page from showing a link that has no
      // reference.
      if (profile == null)
      {
         throw new Exception("FAS identity is null");
      }
      AgentDetails ad = profile.getAgentDetails();
      if (ad == null)
      {
         throw new Exception("Error, user must be an agent to use this page");
      }
      String invref = ad.getAgentInvoiceReference();
      if (invref == null || invref.isEmpty())
      {
         throw new Exception("Error, agent has not ordered the agent service please go back to the agent details page and start again");
      }

      // agent ref is set, set up link
      faspaymenturl = "https://v3.ledger-portal.example/invoice_payment/" + invref;

      // The same stored URL is used later by gotoWebPaymentUrl and copyPaymentUrl.
      webPaymentUrl.setText(faspaymenturl);
   }

   @FXML
   protected void gotoFASIdentityEdit()
   {
      try
      {
         sceneController.displayPage("FasIdentityEdit.fxml", null);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @Override
   @FXML
   protected void gotoAgentOrderForm()
   {
      try
      {
         sceneController.displayPage("AgentOrderForm.fxml", null);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @FXML
   public void savePdfInvoice()
   {
      try
      {
         // the invoice reference comes from the agent details of the profile
         String licenseIdentifier = null;

         AgentDetails ad = profile.getAgentDetails();
         if (ad != null)
         {
            licenseIdentifier = ad.getAgentInvoiceReference();
         }
         // A null or empty reference stops here, before the user is asked for an output file.
         if ((licenseIdentifier == null) || (licenseIdentifier.isEmpty()))
         {
            throw new Exception("Invoice reference is not set, place order first");
         }

         // set up the file we will write the invoice to
         File file = sceneController.writeOpenPdfFile("fas_agent_fee_invoice");

         // Download in a background thread

         ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
         // The API is checked on the calling thread so that its absence goes through handleError
         // and not the background thread's catch.
         if(zalrotroAPI == null)
         {
            throw new Exception("Error Zalrotro API is required");
         }

         // Copied into a final local so the anonymous Runnable can capture it.
         final String threadLicenseIdentifier = licenseIdentifier;
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               // The download runs off the UI thread, so a slow server does not freeze the page;
               // failures here are only printed to the console.
               try
               {
                  // Get the invoice
                  final InputStream is = sceneController.getFASInvoice(threadLicenseIdentifier);
                  // write it to file
                  FileOutputStream fos = new FileOutputStream(file);
                  byte[] bytes = new byte[1024];
                  int readlen;
                  // Copies in 1024-byte chunks until read returns no more bytes; for example, a
                  // 2500-byte invoice is written as 1024, 1024 and then 452 bytes.
                  while ((readlen = is.read(bytes, 0, bytes.length)) > 0)
                  {
                     fos.write(bytes, 0, readlen);
                  }
                  fos.flush();
                  fos.close();
                  // display it
                  sceneController.desktopOpen(file);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }).start();
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @FXML
   protected void gotoWebPaymentUrl()
   {
      try
      {
         sceneController.openUrlInWebBrowser(faspaymenturl);
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }

   @FXML
   protected void copyPaymentUrl()
   {
      // The link goes on the clipboard both as plain text and as an HTML anchor, so the pasting
      // application can choose the format it supports.
      final Clipboard clipboard = Clipboard.getSystemClipboard();
      final ClipboardContent content = new ClipboardContent();
      content.putString(faspaymenturl);
      content.putHtml("<a href=\"" + faspaymenturl + "\">" + faspaymenturl + "</a>");
      clipboard.setContent(content);
   }
}
