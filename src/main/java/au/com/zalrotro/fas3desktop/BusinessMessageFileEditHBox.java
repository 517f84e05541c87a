package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCHBox;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

// Overview:
// 1. setFXMLLoader() performs the
//    initial setup of the various zalrotro components:
//    - it calls getZalrotroController() which returns
//      a controller instance. The controller's getter is called
//      as a way to keep GUI code that binds widgets to the GUI Events
//      that need to be executed out of the constructor.
//      setFXMLLoader() is called by the constructor.
//    - All FXML components or ZalrotroWidgets that are referenced in the
//      BusinessMessageFileEdit.fxml file need to have corresponding
//      fx:id's in the Controller class (BusinessMessageFileEditController)
//      - the field names must be identical.
public class BusinessMessageFileEditHBox extends ZalrotroNCHBox
{
    /**
     * Loads the FXML during construction, so a missing or malformed fxml file makes the
     * constructor fail. The exception is rethrown unchanged.
     */
    public BusinessMessageFileEditHBox() throws Exception
    {
        super();
        try
        {
            setFXMLLoader();
            // NOTE: when loading is complete then the initialize() method of the
            // Controller is invoked
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * The controller is created lazily and then reused, so the loader and the delegate methods
     * share one instance.
     */
    public ZalrotroController getZalrotroController()
    {
        if (controller != null) {
            return controller;
        } else {
            return controller = new BusinessMessageFileEditController();
        }
    }

    protected void setFXMLLoader () throws Exception
    {
        // The path is relative to this class's package. A missing file leaves the location null,
        // and load() throws.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageFileEdit.fxml"));
        fxmlLoader.setRoot(this);
        // Must come before load(), so that @FXML injection and initialize() target this
        // controller.
        fxmlLoader.setController(getZalrotroController());
        fxmlLoader.load();
    }

    /**
     * The delegates cast controller to BusinessMessageFileEditController, so the controller must
     * stay of that type.
     */
    public void setMessageFileName(String messageFileName)
    {
        ((BusinessMessageFileEditController)controller).setMessageFileName(messageFileName);
    }

    public void setDeleteListener(EventHandler<ActionEvent> deleteListener)
    {
        ((BusinessMessageFileEditController)controller).setDeleteListener(deleteListener);
    }

} // class
