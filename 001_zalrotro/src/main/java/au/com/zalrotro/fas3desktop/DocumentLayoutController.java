/*
 * Drives a JavaFX form page that edits a business's document layout. loadPage takes the business
 * and its layout XBRL from the scene controller's API, and displayPageE clears the pane's
 * controller, reloads it from the layout, and rebuilds one LayoutImageTitledPane per layoutImage
 * child inside the flow pane. The layout, the XBRL and the image list are fields shared by these
 * methods, so loadPage or loadDocumentLayout must run before displayPageE for anything to show.
 * save builds a document from the pane through buildZalrotroXBRL, sends it to the API, and feeds
 * the returned XBRL back through loadDocumentLayout and displayPageE.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DocumentLayout;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentLayoutController extends ZalrotroFormController {

    @FXML protected Hyperlink usersName;
    @FXML protected Hyperlink businessName;

    protected Business business;

    /**
     * Namespace-aware builder used both to build the save document and to create the single-use
     * documents that the layout and each image element are loaded from.
     */
    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;

    /**
     * Reset to null on each display before being read again from documentLayoutXBRL, so a layout
     * from an earlier display is not reloaded when the XBRL now has none.
     */
    private DocumentLayout documentLayout = null;

    /**
     * Set only through loadDocumentLayout; while it is null, displayPageE loads nothing into the
     * pane and leaves the old image panes in place.
     */
    protected ZalrotroTrnXBRL documentLayoutXBRL;

    /**
     * Marker node inside docLayoutFP; each new image pane is inserted at the marker's index, which
     * keeps the marker after all the image panes.
     */
    @FXML private VBox addImagePosition;
    @FXML private ZalrotroFlowPane docLayoutFP;

    /**
     * Image paths from the API's "images" data source, handed to each new image pane; it keeps its
     * previous value when a later fetch returns null or throws.
     */
    private ObservableList<String> imagefileslist;

    /**
     * Namespace awareness is turned on so that the gx-prefixed elements made with createElementNS
     * carry their namespace; a builder configuration failure is thrown out of the constructor.
     */
    public DocumentLayoutController() throws Exception {
        // Parse XML
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();

    }

    /**
     * Each navigation handler passes no parameters to displayPage and reports any failure through
     * handleError instead of throwing to the FXML caller.
     */
    @FXML public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML private void gotoFileImagesList() {
        try {
            sceneController.displayPage("FileImagesList.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Builds a fresh document with root gx:zalrotro holding one gx:business element, which the
     * pane's controller fills in. Throws if the pane or its controller is not set.
     */
    public Document buildZalrotroXBRL() throws Exception {

        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

        Document resultDoc = docBuilder.newDocument();
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc, businessEl);

        return resultDoc;

    }

    /**
     * Labels are refreshed first, then the pane's controller is cleared before any reload, so its
     * fields are emptied even when the XBRL holds no layout.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());
        if (business == null) businessName.setText("Business master file info is missing");
        else businessName.setText(business.getBusinessPreferredName());

        ZalrotroController gc = null;

        ZalrotroPane gp = getZalrotroPane();

        if (gp != null) {

            gc = gp.getZalrotroController();

            if (gc != null) gc.clearZalrotroXBRL();

            documentLayout = null;

            if (documentLayoutXBRL != null && gc != null) {

                documentLayout = documentLayoutXBRL.getDocumentLayout();

                if (documentLayout != null) {

                    // The layout is written into a fresh document, so the controller loads from
                    // that document's root rather than from a tree shared with the XBRL object.
                    Document doc = docBuilder.newDocument();

                    documentLayout.appendToElement(doc);
                    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
                }

                // Drop image panes from the previous display before re-adding them
                ArrayList<Node> remove = new ArrayList<>();
                for (Node n : docLayoutFP.getChildren()) {
                    if (n instanceof LayoutImageTitledPane) remove.add(n);
                }

                docLayoutFP.getChildren().removeAll(remove);

                // The image list is fetched after the old panes are removed and before the new
                // ones are made, so the rebuilt panes get the current paths; a fetch error is
                // reported, but the display goes on with the previous list.
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

                if (zalrotroAPI != null) {

                    List<String> paths = null;

                    try {
                        paths = zalrotroAPI.getDataSourceList("images");
                        if (paths != null) imagefileslist = FXCollections.observableList(paths);

                    } catch (Exception e) {
                        handleError(e);
                    }

                }

                if (documentLayout != null) {

                    // Each layoutImage child becomes one pane, added in document order before
                    // addImagePosition, and is loaded from its own single-element document.
                    List<ZalrotroElement> ges = documentLayout.getChildElementSet("layoutImage");

                    for (ZalrotroElement ge : ges) {

                        LayoutImageTitledPane sw = addLayoutImage();

                        Document gedoc = docBuilder.newDocument();
                        ge.appendToElement(gedoc);
                        sw.getZalrotroController().loadZalrotroXBRL(gedoc, gedoc.getDocumentElement());

                    }

                }

            }

        }

    }

    /**
     * Fails fast when there is no scene controller or no opened file; otherwise it only caches the
     * business and the layout XBRL, leaving the display to displayPageE.
     */
    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {

        super.loadPage(sceneController, params);
        if (this.sceneController == null) throw new Exception("Scene controller is required");

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) throw new Exception("File not opened");

        // Get business master file from API
        this.business = zalrotroAPI.getBusiness();

        loadDocumentLayout(zalrotroAPI.getZalrotroTrnXBRLBusiness());
    }

    /**
     * Only stores the XBRL; the page changes on the next displayPageE call, which is how save uses
     * it.
     */
    protected void loadDocumentLayout(ZalrotroTrnXBRL documentLayoutXBRL) throws Exception {
        this.documentLayoutXBRL = documentLayoutXBRL;
    }

    /**
     * Creates an image pane, runs initialize on its controller when it is a LayoutImageController,
     * gives it the image list and inserts it at the marker's index; e.g. children [A,
     * addImagePosition] become [A, pane, addImagePosition]. The pane's delete action removes it
     * from the flow pane. On any error it reports the error and returns null.
     */
    @FXML private LayoutImageTitledPane addLayoutImage() {

        try {

            LayoutImageTitledPane sw = new LayoutImageTitledPane();
            ZalrotroController gc = sw.getZalrotroController();
            if (gc instanceof  LayoutImageController) ((LayoutImageController)gc).initialize();

            if (imagefileslist != null) sw.setImageFiles(imagefileslist);

            ObservableList<Node> children = docLayoutFP.getChildren();

            int index = children.indexOf(addImagePosition);

            docLayoutFP.getChildren().add(index, sw);

            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    docLayoutFP.getChildren().remove(sw);
                }
            });

            return sw;

        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }

    /**
     * Builds the page's document, loads it into a new ZalrotroTrnXBRL, saves it, then redisplays
     * from the XBRL the API returns. The page therefore shows the saved state rather than the
     * edited fields.
     */
    @FXML private void save() {

        // Show user something is happening
        handleWarning("Saving...");

        try {

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) throw new Exception("Error, file not opened");

            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveDocumentLayout(gx);
            if (resultXBRL == null) throw new Exception("Error, saved but no result returned");
            loadDocumentLayout(resultXBRL);
            displayPageE();

            // Show success to user
            handleSuccess("Saved");

        } catch (Exception e) {
            // The error is shown later on the JavaFX thread, after the "Saving..." warning and
            // after any redisplay that had already run.
            Platform.runLater(() -> handleError(e));
        }
    }
}
