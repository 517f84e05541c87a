/*
 * Receives the menu actions and search requests that a NavBar forwards. searchForText and
 * searchForTextBack return whether the text was found, and NavBar shows a false result by adding
 * the textFieldError style to its search field.
 */
package au.com.zalrotro.fas3desktop;

public interface NavBarMenuListener {
    void gotoBusinessList();
    void gotoFASIdentity();
    void gotoChangePassword();
    void gotoNewFile();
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
    boolean searchForText(String name);
    boolean searchForTextBack(String name);
}
