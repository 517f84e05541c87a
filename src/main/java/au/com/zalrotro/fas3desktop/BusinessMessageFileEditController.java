/*
 * Controller for one attached-file row. FXMLLoader fills its label and delete-button fields when
 * the row loads, and the two setters then show a file name and attach the caller's delete action.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelOnly;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class BusinessMessageFileEditController extends ZalrotroBranchController
{
    @FXML
    private ZalrotroLabelOnly messageFileName;

    @FXML
    private Button deleteButton;

    public void setMessageFileName(String messageFileNameValue)
    {
        messageFileName.setZalrotroElementValue(messageFileNameValue);
    }

    public void setDeleteListener(EventHandler<ActionEvent> deleteListener)
    {
        // This replaces any handler set earlier, so a click runs only the most recent listener.
        deleteButton.setOnAction(deleteListener);
    }

}
