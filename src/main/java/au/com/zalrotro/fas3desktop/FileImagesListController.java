/*
 * Lists export data from the "images" directory using the list behaviour inherited from
 * ExportDataListController, and adds navigation to the document layout and business master file
 * pages.
 */
package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXML;

public class FileImagesListController extends ExportDataListController {

    public FileImagesListController() throws Exception {
        super();
    }

    @FXML
    private void gotoDocumentLayout() {
        try {
            sceneController.displayPage("DocumentLayout.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    public void gotoBusinessMasterFile() {
        try {
            sceneController.displayPage("BusinessMasterFile.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Directory name the inherited list code reads from.
     */
    @Override
    public String getCurrentDirectory() {
        return "images";
    }
}
