/*
 * Wraps an EventItemsController in a VBox: the constructor loads EventItems.fxml with this box as
 * root and the new controller attached, and each method forwards to that controller by casting the
 * inherited controller field.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.fxml.FXMLLoader;

public class EventItemsVBox extends ZalrotroNCVBox {

    public EventItemsVBox() throws Exception {
        //Create controller and load fxml with this vbox as root
        controller = new EventItemsController();
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/EventItems.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(controller);
        fxmlLoader.load();
    }

    /**
     * Moves keyboard focus to the visible toggle link; setEventItemsModel_set_focus with false
     * leaves focus where it is.
     */
    public void setEventItemsModel( EventItems eventItems ) throws Exception {
        ((EventItemsController) controller).setEventItemsModel(eventItems);
    }

    public void setEventItemsModel_set_focus( EventItems eventItems, boolean focus ) throws Exception {
        ((EventItemsController) controller).setEventItemsModel_set_focus(eventItems,focus);
    }

    public String getMaximumSeverityCode() {
        return ((EventItemsController) controller).getMaximumSeverityCode();
    }

    /**
     * The _no_focus variants change only visibility and layout, while show_detail and hide_detail
     * also request focus.
     */
    public void show_detail_no_focus() {
         ((EventItemsController) controller).show_detail_no_focus();
    }

    public void hide_detail_no_focus() {
       ((EventItemsController) controller).hide_detail_no_focus();
    }

    public void show_detail() {
        ((EventItemsController) controller).show_detail();
    }

    public void hide_detail() {
        ((EventItemsController) controller).hide_detail();
    }

    public void setSearchListener(SearchListener searchListener) {
        ((EventItemsController) controller).setSearchListener(searchListener);
    }
}
