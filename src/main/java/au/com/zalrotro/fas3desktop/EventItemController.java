/*
 * Renders one event item as a wrapped hyperlink and lets a click on it start a field search.
 * setEventItemModel builds the text from an optional severity prefix, the description and an
 * optional code location, and picks a style class from the severity. It also stores the item's
 * locations string, which search later trims to a field name and hands to the listener given by
 * setSearchListener.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.widget.ZalrotroBranchController;

import java.io.ByteArrayInputStream;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class EventItemController extends ZalrotroBranchController {


    @FXML
    private Hyperlink event_item_message;

    private String locations;

    private DocumentBuilder dBuilder;

    private EventItem eventItem = null;

    /**
     * If the builder cannot be created, for example when the parser rejects the doctype feature,
     * dBuilder stays null and every description is shown as raw text.
     */
    public EventItemController() {
        //EventItem description may wrap an xml element but this is user input so may
        //include xml special chars not escaped properly by the user
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(false);
            // With doctype declarations disallowed, a description containing a DOCTYPE fails to
            // parse and falls back to raw text.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setExpandEntityReferences(false);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            dBuilder = null;
        }
    }

    public void setEventItemModel(EventItem eventItem) {
        event_item_message.setWrapText(true);

        this.eventItem = eventItem;
         if( eventItem == null ) {
             event_item_message.setText(null);
         } else {
             // body keeps the bare description for parsing, while desc carries the severity prefix
             // for the raw-text paths.
             String desc = eventItem.getParsedLongestDescription();
             String body = desc;
             String prefix = "";
             String severity = eventItem.getSeverityCode();
             if (severity != null && !severity.isEmpty()) {
                 prefix = severity + ": ";
                 desc = prefix + desc;
             }
             String codeLocation = eventItem.getCodeLocation();
             locations = eventItem.getLocations();
             if (body != null && !body.isEmpty()) {
                 if (dBuilder == null) {
                     if (codeLocation != null && !codeLocation.isEmpty()) {
                         event_item_message.setText(desc + " " + codeLocation);
                     } else {
                         event_item_message.setText(desc);
                     }
                 } else {
                     try {
                         // With severity Warning and body <m>Low &amp; high</m>, parsing gives
                         // Warning: Low & high; a body like a < b does not parse and is shown as
                         // Warning: a < b.
                         ByteArrayInputStream bis = new ByteArrayInputStream(body.getBytes("UTF-8"));
                         Document doc = dBuilder.parse(bis);
                         if (codeLocation != null && !codeLocation.isEmpty()) {
                             event_item_message.setText(prefix + doc.getDocumentElement().getTextContent() + " " + codeLocation);
                         } else {
                             event_item_message.setText(prefix + doc.getDocumentElement().getTextContent());
                         }
                     } catch (Exception e) {
                         if (codeLocation != null && !codeLocation.isEmpty()) {
                             event_item_message.setText(desc + " " + codeLocation);
                         } else {
                             event_item_message.setText(desc);
                         }
                     }
                 }
             } else {
                 // With no description the severity prefix is dropped and only the code location,
                 // if any, is shown.
                 if (codeLocation != null && !codeLocation.isEmpty()) {
                     event_item_message.setText( codeLocation);
                 } else {
                     event_item_message.setText( null);
                 }
             }
         }

        // A null item or severity, or Information, gets success; Warning gets warning; any other
        // code gets error. The other two classes are removed first so an earlier item's colour
        // does not stay on the link.
        String severity = eventItem == null ? null : eventItem.getSeverityCode();
        if( severity == null || severity.equals("Information") ) {
            event_item_message.getStyleClass().removeAll("error");
            event_item_message.getStyleClass().removeAll("warning");
            event_item_message.getStyleClass().add("success");
        } else if(severity.equals("Warning")) {
            event_item_message.getStyleClass().removeAll("error");
            event_item_message.getStyleClass().removeAll("success");
            event_item_message.getStyleClass().add("warning");
        } else {
            event_item_message.getStyleClass().removeAll("success");
            event_item_message.getStyleClass().removeAll("warning");
            event_item_message.getStyleClass().add("error");
        }

        event_item_message.setWrapText(true);
    }


    @FXML
    private void search() {

        if( searchListener == null) return;

        // For locations a:b:Total[2] the text after the last colon is Total[2], and cutting at the
        // bracket leaves Total. A null locations string, or one without a colon, starts no search.
        String fieldname = locations;
        if(fieldname!= null) {
            //trim location down to the field name
            int index = fieldname.lastIndexOf(":");
            if (index < 0) return;
            fieldname = fieldname.substring(index + 1);
            index = fieldname.indexOf("[");
            if (index >= 0) {
                fieldname = fieldname.substring(0, index);
            }
            searchListener.doSearch(fieldname);
        }
    }


    private SearchListener searchListener = null;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }


}
