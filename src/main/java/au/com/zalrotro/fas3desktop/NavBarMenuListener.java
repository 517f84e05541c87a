/*
 * Callback contract through which NavBar hands its menu actions, its file-open check and its text
 * search to the screen that hosts it. NavBar maps the boolean result of each search method to the
 * field's error style: true clears it, false adds it. fileOpen decides whether the support link is
 * laid out and shown.
 */
package au.com.zalrotro.fas3desktop;

public interface NavBarMenuListener
{
    void gotoLock();

    void gotoBusinessList();

    void gotoBusinessMessageList();

    void openAdditionalSceneController();

    void openAdditionalSceneControllerSameBusiness();

    void gotoFASIdentity();

    void gotoChangePassword();

    void gotoNewFile();

    boolean fileOpen();

    void openFile();

    void saveFileAs();

    void saveFileBackup();

    void saveFidFile();

    void importFidFile();

    void pdfCurrentPage();

    void pdfCurrentPageWithBlanks();

    void csvCurrentPage();

    void gotoLicenseTerms();

    void gotoSBREndUserAgreement();

    void gotoSBRPrivacyStatement();

    void gotoLibrariesLicenseTerms();

    void gotoAbout();

    void gotoConfigPage();

    void gotoCaaInstructions();

    void processExit();

    void resetSearch();

    boolean searchForText (String searchText);

    boolean searchForTextBack (String searchText);



}
