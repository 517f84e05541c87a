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

/**
 * Form controller for a business's document layout. The fixed part of the layout is loaded into
 * the pane's Zalrotro controller, and each customisable layoutImage element gets its own titled pane
 * in docLayoutFP.
 */
public class DocumentLayoutController extends ZalrotroFormController {

    @FXML
    protected Hyperlink usersName;
    @FXML
    protected Hyperlink businessName;


    protected Business business;

    protected DocumentBuilderFactory docFactory;
    protected DocumentBuilder docBuilder;
    private DocumentLayout documentLayout = null;
    protected ZalrotroTrnXBRL documentLayoutXBRL ;

    @FXML
    private VBox addImagePosition;
    @FXML
    private ZalrotroFlowPane docLayoutFP;

    private ObservableList<String> imagefileslist;

    /**
     * Namespace awareness is needed because buildZalrotroXBRL creates gx: prefixed elements with
     * createElementNS.
     */
    public DocumentLayoutController() throws Exception {
        docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docBuilder = docFactory.newDocumentBuilder();
    }

        @FXML
    public void gotoBusinessMenu() {
        try {
            sceneController.displayPage("BusinessMenu.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    private void gotoFileImagesList() {
        try {
            sceneController.displayPage("FileImagesList.fxml",null);
        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * Builds a new document with a gx:zalrotro root holding one gx:business element, which the
     * pane's controller fills. Throws if the pane or its controller is not set, so no partly built
     * document is returned.
     */
    public Document buildZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) throw new Exception("Error, unable to build xbrl document, pane not set");
        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) throw new Exception("Error, unable to build xbrl document, controller not set");

        Document resultDoc = docBuilder.newDocument();

        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
        resultDoc.appendChild(xbrlEl);

        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/","gx:business");
        xbrlEl.appendChild(businessEl);

        gc.buildZalrotroXBRL(resultDoc,businessEl);

        return resultDoc;
    }

    /**
     * Refreshes the page from documentLayoutXBRL. The pane controller is cleared before loading so
     * values from an earlier display do not remain. This runs again after every save.
     */
    @Override
    public void displayPageE() throws Exception {
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        if(business == null) {
            businessName.setText("Business master file info is missing");
        } else{
            businessName.setText(business.getBusinessPreferredName());
        }

        ZalrotroController gc = null;
        ZalrotroPane gp = getZalrotroPane();
        if( gp != null) {
            //Clear zalrotro pane's zalrotro controller
            gc = gp.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }

            //Populate zalrotro pane controller with document layout
            documentLayout = null;
            // With no layout XBRL or no controller, the image panes and image list are left as
            // they were.
            if ((documentLayoutXBRL != null) && (gc != null)) {
                documentLayout = documentLayoutXBRL.getDocumentLayout();
                if (documentLayout != null) {
                    Document doc = docBuilder.newDocument();
                    documentLayout.appendToElement(doc);
                    // A fresh document is used for each load, so the layout is never appended to a
                    // document from an earlier display.
                    gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
                }

                //Clear document layout flow pane of images (customisable layoutImage elements)
                ArrayList<Node> remove = new ArrayList<>();
                // Panes are collected first and removed afterwards, so the children list is not
                // changed while it is being iterated. Only LayoutImageTitledPane children go;
                // addImagePosition and other fixed nodes stay.
                for (Node n : docLayoutFP.getChildren()) {
                    if (n instanceof LayoutImageTitledPane) {
                        remove.add(n);
                    }
                }
                docLayoutFP.getChildren().removeAll(remove);

                //Get image list
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                // A failed lookup is reported but the page still loads. If the lookup fails or
                // returns null, imagefileslist keeps its previous value, which may be null.
                if( zalrotroAPI != null ) {
                    List<String> paths = null;
                    try {
                        paths = zalrotroAPI.getDataSourceList("images");
                        if(paths!=null) {
                            imagefileslist = FXCollections.observableList(paths);
                        }
                    } catch (Exception e) {
                        handleError(e);
                    }
                }

                //Populate flow pane with document layout's layout images (customisable layoutImage elements)
                if(documentLayout != null) {
                    List<ZalrotroElement> ges = documentLayout.getChildElementSet("layoutImage");
                    // The image list must be fetched before this loop, because addLayoutImage
                    // hands imagefileslist to each new pane.
                    for (ZalrotroElement ge : ges) {
                        LayoutImageTitledPane imagePane = addLayoutImage();

                        Document gedoc = docBuilder.newDocument();
                        ge.appendToElement(gedoc);
                        imagePane.getZalrotroController().loadZalrotroXBRL(gedoc, gedoc.getDocumentElement());
                    }
                }
            }
        }
    }

    /**
     * Throws if there is no scene controller or no open file. The layout is only stored here and
     * is shown later by displayPageE.
     */
    @Override
    public void loadPage( FAS3Desktop.SceneController sceneController, Map<String,String> params ) throws Exception {
        super.loadPage(sceneController,params);

        if (this.sceneController == null) throw new Exception("Scene controller is required");
        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
        if (zalrotroAPI == null) throw new Exception("File not opened");

        //Business from business master file info
        business = zalrotroAPI.getBusiness();

        //
        // Document Layout
        //

        loadDocumentLayout(zalrotroAPI.getZalrotroTrnXBRLBusiness());
    }

    /**
     * Only stores the XBRL; nothing is shown until displayPageE runs.
     */
    protected void loadDocumentLayout(ZalrotroTrnXBRL documentLayoutXBRL) throws Exception {
        this.documentLayoutXBRL = documentLayoutXBRL;
    }

    /**
     * Inserts a new image pane just before addImagePosition, so the add control stays after every
     * image pane. Errors are reported and null is returned.
     */
    @FXML
    private LayoutImageTitledPane addLayoutImage()
    {
        try {
            LayoutImageTitledPane imagePane = new LayoutImageTitledPane();

            //Fx:controller in FXML for ZalrotroTitledPane/childPane not called automatically if created by FXMLLoader, so call initialize manually
            ZalrotroController gc = imagePane.getZalrotroController();
            if( gc instanceof LayoutImageController) {
                ((LayoutImageController)gc).initialize();
            }

            //Give image file list
            if(imagefileslist!=null) {
                imagePane.setImageFiles(imagefileslist);
            }

            //Add in flow pane prior to the addImagePosition element
            ObservableList<Node> children = docLayoutFP.getChildren();
            int index = children.indexOf(addImagePosition);
            docLayoutFP.getChildren().add(index, imagePane);

            //Set delete image handler
            imagePane.addDeleteListener(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    // Deleting only removes the pane from the flow pane.
                    docLayoutFP.getChildren().remove(imagePane);
                }
            });
            return imagePane;
        } catch(Exception e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Builds the layout from the pane, wraps it in a ZalrotroTrnXBRL, saves it, then reloads the
     * page from the returned result.
     */
    @FXML
    private void save(){
        handleWarning("Saving...");
        try {
            //Check we have an ref to the API, we should always have this
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null ) throw new Exception("Error, file not opened");

            //Get document layout for the file from zalrotro pane controller (build result document)
            Document saveDoc = buildZalrotroXBRL();

            //Create zalrotro trn xbrl envelope for the document layout
            ZalrotroTrnXBRL layoutXBRL = new ZalrotroTrnXBRL();
            layoutXBRL.loadDocumentElement(saveDoc,saveDoc.getDocumentElement());

            //Save layout, read result
            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveDocumentLayout(layoutXBRL);

            if( resultXBRL== null ) throw new Exception("Error, saved but no result returned");

            // The page is reloaded from the returned XBRL, not the one sent, so it shows what the
            // save produced.
            loadDocumentLayout(resultXBRL);
            displayPageE();
            handleSuccess("Saved");
        } catch (Exception e) {
            //If saving in background thread then need to use runLater to show ui
            Platform.runLater(() -> handleError(e));
        }

        // Runs whether or not the save succeeded.
        if( sceneController != null ) {
            try {
                sceneController.restartLockTimeout();
            } catch (Exception e) {
            }
        }
    }
}
