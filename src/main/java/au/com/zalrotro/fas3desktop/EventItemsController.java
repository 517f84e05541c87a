/*
 * Lists the items of an EventItems model, one EventItemVBox each, and shows the model's maximum
 * severity code with a colour and a collapsible detail area. setEventItemsModel_set_focus rebuilds
 * the list and registers this controller as each row's search listener. It then expands the detail
 * when the maximum severity is set and not Information, and collapses it otherwise. Searches
 * started from any row pass through doSearch to the listener given by setSearchListener.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroVBox;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

public class EventItemsController extends ZalrotroBranchController implements SearchListener {

    private EventItems eventItems = null;

    @FXML
    private ZalrotroLabelOnly MaximumSeverity_Code;
    @FXML
    private ZalrotroVBox eventitemsvbox;

    @FXML
    private Hyperlink show_detail;
    @FXML
    private Hyperlink hide_detail;

    /**
     * Same as setEventItemsModel_set_focus with focus true, so keyboard focus moves to the visible
     * toggle link.
     */
    public void setEventItemsModel( EventItems eventItems ) throws Exception {
        setEventItemsModel_set_focus(eventItems,true);
    }

    public void setEventItemsModel_set_focus( EventItems eventItems, boolean focus ) throws Exception {
        this.eventItems = eventItems;
        // Cleared first so a repeated call replaces the rows rather than adding to them.
        eventitemsvbox.getChildren().clear();

        if( eventItems != null ) {
            for( int i = 0; i < eventItems.getEventItemCount(); i++ ) {
                EventItem eventItem = eventItems.getEventItem(i);

                EventItemVBox eventItemVBox = new EventItemVBox();
                eventItemVBox.setEventItemModel(eventItem);

                eventitemsvbox.getChildren().add(eventItemVBox);
                eventItemVBox.setSearchListener(this);
            }

            String maxCode = eventItems.getMaximumSeverityCode();
            MaximumSeverity_Code.setZalrotroElementValue(maxCode);
            // For maximum code Error the label turns error_colour and the detail opens; for null
            // or Information it turns success_colour and the detail closes.
            if( maxCode != null && !maxCode.equals("Information")) {
                MaximumSeverity_Code.getStyleClass().removeAll("success_colour");
                MaximumSeverity_Code.getStyleClass().add("error_colour");
                if( focus ) {
                    show_detail();
                } else {
                    show_detail_no_focus();
                }
            } else {
                MaximumSeverity_Code.getStyleClass().removeAll("error_colour");
                MaximumSeverity_Code.getStyleClass().add("success_colour");
                if(focus) {
                    hide_detail();
                } else {
                    hide_detail_no_focus();
                }
            }
        } else {
            // A null model clears the label and collapses the detail, as for an Information
            // result.
            MaximumSeverity_Code.setZalrotroElementValue(null);

            MaximumSeverity_Code.getStyleClass().removeAll("error_colour");
            MaximumSeverity_Code.getStyleClass().add("success_colour");
            if(focus) {
                hide_detail();
            } else {
                hide_detail_no_focus();
            }
        }
    }

    @FXML
    public void show_detail_no_focus() {
        // Visibility and managed state are set together so the hidden box and link take no layout
        // space; after this call only hide_detail is shown.
        eventitemsvbox.setVisible(true);
        show_detail.setVisible( false );
        hide_detail.setVisible(true);

        eventitemsvbox.setManaged(true);
        hide_detail.setManaged(true);
        show_detail.setManaged(false);

    }

    @FXML
    public void hide_detail_no_focus() {
        eventitemsvbox.setVisible(false);
        show_detail.setVisible( true );
        hide_detail.setVisible(false);

        eventitemsvbox.setManaged(false);
        show_detail.setManaged(true);
        hide_detail.setManaged(false);
    }

    @FXML
    public void show_detail() {
        show_detail_no_focus();
        // Focus goes to hide_detail because show_detail has just been hidden.
        hide_detail.requestFocus();
    }

    @FXML
    public void hide_detail() {
        hide_detail_no_focus();
        show_detail.requestFocus();
    }

    public String getMaximumSeverityCode() {
        if( eventItems == null ) return null;
        return eventItems.getMaximumSeverityCode();
    }

    private SearchListener searchListener = null;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Searches from rows are dropped when no listener is set.
     */
    @Override
    public void doSearch(String searchText) {
        if( searchListener != null) {
            searchListener.doSearch(searchText);
        }
    }
}
