/*
 * Shows one EventItem as a styled hyperlink. The text is an optional severity prefix, then the
 * item's parsed longest description, reduced to its root element's text when it parses as XML,
 * then the code location. The style class follows the severity. The item's locations string is
 * kept so a click can run search, which pulls a field name out of it and passes it to the
 * SearchListener given through setSearchListener.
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

    @FXML private Hyperlink event_item_message;

    /**
     * Locations of the last non-null item shown; search reads it, and setting a null item leaves
     * the old value.
     */
    private String locations;

    /**
     * Null when the parser could not be configured; setEventItemModel then shows descriptions
     * unparsed.
     */
    private DocumentBuilder dBuilder;

    private EventItem eventItem = null;

    public EventItemController() {

        try {

            // Get document builder
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(false);
            // Descriptions are parsed as XML; refuse DTDs so no entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            dBuilder = null;
        }
    }

    /**
     * With no description the label shows only the code location, without the prefix, or nothing;
     * with one it shows the prefix, the text and the location. E.g. severity Warning, description
     * "<m>Too long</m>" and location X give "Warning: Too long X".
     */
    public void setEventItemModel(EventItem eventItem) {

        event_item_message.setWrapText(true);

        this.eventItem = eventItem;

        if (eventItem == null) event_item_message.setText(null);
        else {

            // Are parsed descriptions available?
            String desc = eventItem.getParsedLongestDescription();

            String severity = eventItem.getSeverityCode();
            String prefix = (severity != null && !severity.isEmpty()) ? severity + ": " : "";

            String codeLocation = eventItem.getCodeLocation();
            locations = eventItem.getLocations();

            if (desc == null || desc.isEmpty()) {
                if (codeLocation == null || codeLocation.isEmpty()) event_item_message.setText(null);
                else {
                    // codeLocation is ready
                    event_item_message.setText(codeLocation);
                }
            } else {

                // Desc is available somewhere
                if (dBuilder == null) {
                    if (codeLocation == null || codeLocation.isEmpty()) event_item_message.setText(prefix + desc);
                    else {
                        event_item_message.setText(prefix + desc + " " + codeLocation);
                    }
                } else {

                    Document doc = null;

                    // dBuilder is available
                    try {
                        // The description is encoded as UTF-8 bytes for the parser; any parse
                        // failure, such as plain text that isn't XML, falls back to the raw
                        // string.
                        ByteArrayInputStream bis = new ByteArrayInputStream(desc.getBytes("UTF-8"));

                        doc = dBuilder.parse(bis);

                        if (codeLocation == null || codeLocation.isEmpty())
                            event_item_message.setText(prefix + doc.getDocumentElement().getTextContent());
                        else {
                            event_item_message.setText(prefix + doc.getDocumentElement().getTextContent() + " " + codeLocation);
                        }
                    } catch (Exception e) {
                        // no choice but to just show the raw description
                        if (codeLocation == null || codeLocation.isEmpty()) event_item_message.setText(prefix + desc);
                        else {
                            event_item_message.setText(prefix + desc + " " + codeLocation);
                        }
                    }

                }

            }

        }

        // Set color of item
        String severity = eventItem == null ? null : eventItem.getSeverityCode();

        // The other two classes are removed before the new one is added, so a reused label does
        // not keep an earlier severity's colour; a null item or severity counts as Information,
        // and any severity other than Information or Warning gets error.
        if (severity == null || severity.equals("Information")) {
            // This is never an error
            event_item_message.getStyleClass().removeAll("error");
            event_item_message.getStyleClass().removeAll("warning");
            event_item_message.getStyleClass().add("success");
        } else if (severity.equals("Warning")) {
            event_item_message.getStyleClass().removeAll("error");
            event_item_message.getStyleClass().removeAll("success");
            event_item_message.getStyleClass().add("warning");
        } else { // Covers ERROR and all else
            event_item_message.getStyleClass().removeAll("success");
            event_item_message.getStyleClass().removeAll("warning");
            event_item_message.getStyleClass().add("error");
        }

        event_item_message.setWrapText(true);

    }

    /**
     * Takes the text after the last colon in locations and cuts it at the first "["; e.g.
     * "a:b:Revenue[2]" gives "Revenue". Nothing is searched without a listener, a location or a
     * colon.
     */
    @FXML private void search() {
        System.out.println("Search doing");
        if (searchListener == null) return;

        String fieldname = locations;
        System.out.println("Search doing "+fieldname);

        if (fieldname == null) return;
        int index = fieldname.lastIndexOf(":");
        if (index < 0) return;

        fieldname = fieldname.substring(index+1);
        index = fieldname.indexOf("[");
        if (index >= 0) fieldname = fieldname.substring(0, index);
        System.out.println("Search doing "+fieldname);

        searchListener.doSearch(fieldname);

    }

    private SearchListener searchListener = null;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

}
