package au.com.zalrotro.fas3desktop.hosted;

import java.io.File;

import javafx.fxml.FXML;

/**
 * Hosted variant of the message list. Uploading a business file is a no-op here.
 */
public class BusinessMessageListController extends au.com.zalrotro.fas3desktop.BusinessMessageListController {

    public BusinessMessageListController() throws Exception {
        super();
    }

    /**
     * disable upload business file
     */
    @Override
    @FXML
    public void sendFile() {
        // disabled for hosted system - no business file
    }

    /**
     * download the message attachment from the server in a background thread and open it
     */
    @Override
    public void openMessageAttachment(String filename,String originalFilename,String businessFileName,String checksum) {

        try {
            // The target file is chosen on the calling thread. If that throws, no download thread
            // is started.
            final File saveToFile = this.sceneController.writeOpenOtherFile(originalFilename);

            (new Thread( () -> {
                try {

                    this.sceneController.openBusinessMessageFile(filename,businessFileName,checksum,saveToFile);
                    handleSuccess("Attached file download complete");
                } catch(Exception e) {
                    handleError(e);
                }
            })).start();

            // This is reported as soon as the thread starts. The completion or error message comes
            // later from the background thread.
            handleSuccess("Attached file download started");

        } catch ( Exception e ) {
            handleError(e);
        }
    }
}
