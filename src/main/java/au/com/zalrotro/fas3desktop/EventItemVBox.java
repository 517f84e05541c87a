/*
 * Wraps an EventItemController in a VBox: the constructor loads EventItem.fxml with this box as
 * root and the new controller attached, and the two setters forward to that controller.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class EventItemVBox extends ZalrotroNCVBox {

    public EventItemVBox() throws Exception {
        //Create controller and load fxml with this vbox as root
        controller = new EventItemController();
        // The controller is set before load so the FXML fields, such as event_item_message, are
        // injected into it.
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/EventItem.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

    public void setEventItemModel(EventItem eventItem) {
        ((EventItemController) controller).setEventItemModel(eventItem);
    }

    public void setSearchListener(SearchListener searchListener) {
        ((EventItemController) controller).setSearchListener(searchListener);
    }
}
