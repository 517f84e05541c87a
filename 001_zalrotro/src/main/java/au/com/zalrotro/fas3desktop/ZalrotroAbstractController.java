package au.com.zalrotro.fas3desktop;

import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Superclass for all view controllers. Provides navbar services.
 */
public abstract class ZalrotroAbstractController implements NavBarMenuListener, ZalrotroRootController
{
    protected FAS3Desktop.SceneController sceneController;
    
    // Page load parameters
    protected Map<String, String> params;
    
    /**
     * Page navbar.
     */
    @FXML protected NavBar navbar;
    /**
     * Error message label.
     */
    @FXML protected Label error_message;
    
    /**
     * Status bar strip.
     */
    @FXML protected StatusBar status_bar;

    /**
     * FXML initialize method, configures the navbar.
     */
    public void initialize() 
    {
        // Attach to navbar
        navbar.setNavbarMenuListener(this); 
    }

    /**
     * Stores the scene controller and page parameters.
     * @param sceneController parent container controller for this sub-controller.
     * @param params page call parameter map.
     * @throws Exception if a general error occurs.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception 
    {
        // Stays null until loadPage runs. Navigation methods called before that throw inside their
        // try blocks and end in handleError.
        this.sceneController = sceneController;
        // May be null, since every navigation here passes null parameters.
        this.params = params;
    }
    
    /**
     * Default display page processing, just clear any warnings and errors.
     */
    @Override
    public void displayPageE() throws Exception 
    {
      // Clear any error or warning messages
      handleError((String)null);
    }
    
    /**
     * Class wrapper for display page exception handling
     */
    @Override
    public void displayPage() 
    {
      // Lets subclasses throw from displayPageE; any failure is shown as an error instead of
      // reaching the caller.
      try
      {
        displayPageE();
      }
      catch (Exception e)
      {  
         handleError(e);
      }  
    }
  
    /** 
     * Calls navbar focus method.
     */
    @Override
    public void focusSearch() 
    {
        // Guards against a call made when no navbar was injected; initialize does not have this
        // guard.
        if (navbar != null)
        {
           navbar.focusSearch();
        }   
    }
  
    /**
     * Common exception handler, runs in FX thread for you.
     */
    protected void handleError(final Exception e) 
    {
      // Prints on the calling thread; only the label and status bar updates are posted to the FX
      // thread, so any thread may call this. A null message from the exception is shown as is.
      e.printStackTrace();
      // The UI update is queued, so it runs after the caller returns, not immediately.
      Platform.runLater(() ->
      {
         // Update message, clear, then set
         error_message.setText(e.getMessage());
         
         // Removing all three classes before adding one leaves exactly one state class, whatever
         // was set before. removeAll also drops duplicate entries.
         error_message.getStyleClass().removeAll("error");
         error_message.getStyleClass().removeAll("success");
         error_message.getStyleClass().removeAll("warning");
         // The string overload is used with null to clear the text, so a cleared label still
         // carries the "error" class.
         error_message.getStyleClass().add("error");
         
         // Also tell the status bar
         status_bar.setMessage(e.getMessage());         
      });  
    } 
    
    /**
     * Common error handler, further simplified to just string input, runs in FX thread for you.
     */
    protected void handleError(final String message) 
    {
      Platform.runLater(() ->
      {   
         // Update message, clear, then set
         error_message.setText(message);
         
         error_message.getStyleClass().removeAll("error");
         error_message.getStyleClass().removeAll("success");
         error_message.getStyleClass().removeAll("warning");
         error_message.getStyleClass().add("error");
         
         // Also tell the status bar
         status_bar.setMessage(message); 
       });        
    } 
             
    /**
     * Common warning handler, runs in FX thread for you.
     */
    protected void handleWarning(final String message) 
    {
      Platform.runLater(() ->
      {   
         // Update message, clear, then set
         error_message.setText(message);
         
         error_message.getStyleClass().removeAll("error");
         error_message.getStyleClass().removeAll("success");
         error_message.getStyleClass().removeAll("warning");
         error_message.getStyleClass().add("warning");
         
         // Also tell the status bar
         status_bar.setMessage(message);         
       });        
    } 
    
    /**
     * Common update handler, runs in FX thread for you.
     */
    protected void handleUpdate(final String message) 
    {
      Platform.runLater(() ->
      {   
         // Update message, clear, then set
         error_message.setText(message);
         
         error_message.getStyleClass().removeAll("error");
         error_message.getStyleClass().removeAll("success");
         error_message.getStyleClass().removeAll("warning");
         // Updates use the same "warning" style as handleWarning.
         error_message.getStyleClass().add("warning");
         
         // Also tell the status bar
         status_bar.setMessage(message);         
       });        
    } 
    
    /**
     * Common success message handler, runs in FX thread for you.
     */
    protected void handleSuccess(final String message) 
    {
      Platform.runLater(() ->
      {   
        // Update message, clear, then set
        error_message.setText(message);
         
        error_message.getStyleClass().removeAll("error");
        error_message.getStyleClass().removeAll("success");
        error_message.getStyleClass().removeAll("warning");
        error_message.getStyleClass().add("success");
         
        // Also tell the status bar
        status_bar.setMessage(message);
         
      });        
    } 
    
    /**
     * Basic menu bar navigation.
     */
    @Override
    public void gotoBusinessList() 
    {
       try
       {
          // The open file is closed before leaving the page, even when the locked-identity branch
          // sends the user to the welcome page.
          sceneController.closeZalrotroAPI();
            
          // With the identity locked, any business page is replaced by the welcome page.
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
          }
          else
          {
             sceneController.displayPage("BusinessList.fxml", null); // pass in parameters as required
          }
       }
       catch (Exception e)
       {  
          handleError(e);
       } 
    }
    
    @Override
    public void gotoFASIdentity() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
          }
          else
          {  
             sceneController.displayPage("FasIdentityEdit.fxml", null); // pass in parameters as required
          }
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoChangePassword() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("ChangePassword.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoCaaInstructions() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("CAAInstructions.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoNewFile() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
           
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
          }
          else
          {  
             sceneController.displayPage("NewBusinessChoice.fxml", null); // pass in parameters as required
          }
       }
       catch (Exception e)
       {
          handleError(e); 
       }  
    }
    
    @Override
    public void saveFileAs() 
    {
       try
       {
          // Unlike the goto methods, the open file is not closed first, because it is the one
          // being saved.
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
          }
          else  
          {
             sceneController.saveAsZalrotroFileAPI(false, null, null);
             // Reached only if the save did not throw.
             handleSuccess("File save as completed.");
          }
          
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void saveFileBackup() 
    {
       try
       {
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
          }
          else
          {  
             // The API returned for the backup file is closed here so the backup file is not left
             // open.
             ZalrotroAPI zalrotroAPI = sceneController.saveBackupZalrotroFileAPI(false, null, null);
             zalrotroAPI.close(); // clean up open file
             handleSuccess("Backup file save completed. Make sure you also back up your FAS Identity file." +
                           " Note if exporting a hosted business, only transactions for the current " +
                           "financial year are exported."
             );
          }   
       }
       catch (Exception e)
       {
          handleError(e);
       }
    }
    
    @Override
    public void saveFidFile() 
    {
       try
       {
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             // Unlike the page navigations, this reports through handleError instead of
             // redirecting to the welcome page.
             throw new Exception("Error, unlock a FAS Identity first.");
          }
          else  
          {   
             sceneController.saveFidFile();
             handleSuccess("FAS Identity file save completed");
          }  
       }
       catch (Exception e)
       {
          handleError(e);
       }
    }
    
    @Override
    public void importFidFile() 
    {
       try
       {
          if (sceneController.isFASIdentityUnlocked() == false)
          {
             throw new Exception("Error, unlock a FAS Identity first.");
          }
          else
          {   
             sceneController.importFidFile();
             handleSuccess("FAS Identity file import completed");
          }  
      }
      catch (Exception e)
      {
         handleError(e);
      }
   }
    
    @Override
    public void gotoLicenseTerms() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("LicenseTerms.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoSBREndUserAgreement()
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("SBREndUserAgreement.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoSBRPrivacyStatement()
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("SBRPrivacyStatement.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }
    }

    @Override
    public void gotoLibrariesLicenseTerms() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("LibrariesLicenseTerms.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoAbout() 
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("About.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }  
    }
    
    @Override
    public void gotoConfigPage()
    {
       try
       {
          sceneController.closeZalrotroAPI();
          sceneController.displayPage("ConfigPage.fxml", null); // pass in parameters as required
       }
       catch (Exception e)
       {
          handleError(e);
       }    
    }
    
    @Override
    public void processExit()
    {
       try
       {
           sceneController.processExit();
       }
       catch (Exception e)
       {
           // On failure the application stays open and only the error is shown.
           handleError(e); // display and take no other action
       }    
    } 
    
    /**
     * Default does nothing; controllers with searchable content override this and the two search
     * methods.
     */
    @Override
    public void resetSearch()
    {
       
    }
     
    @Override
    public boolean searchForTextBack(String searchTextStr)
    {
       // False means no match, so pages without search always report not found.
       return false;
    }
    
    @Override
    public boolean searchForText(String searchTextStr)
    {
       return false;
    }
    
    @Override
    public void openFile()
   {
      try
      {
         if (sceneController.isFASIdentityUnlocked() == false)
         {
            sceneController.displayPage("WelcomePage.fxml", null); // pass in parameters as required
         }
         else
         {
            // The file is opened before the message list is shown, so a failed open leaves the
            // current page in place.
            sceneController.openZalrotroFileAPI();
            sceneController.displayPage("BusinessMessageList.fxml", null); // pass in parameters as required
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         handleError(e);
      }    
   }
    
}
