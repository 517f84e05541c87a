/*
 * A JavaFX navigation bar that loads its own layout from an FXML resource and forwards menu clicks
 * and search requests to one NavBarMenuListener. The bar is both the FXML root and its controller,
 * so the @FXML fields and handlers here are filled in during construction. The forwarding methods
 * do nothing until setNavbarMenuListener supplies a listener, and that setter also decides whether
 * the support link is shown. In initialize, Enter searches forward, Alt+Enter searches backward,
 * and any text change resets the search. The listener's boolean result adds or removes the
 * "textFieldError" style class on the search field.
 */
package au.com.zalrotro.fas3desktop;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.text.TextFlow;

public class NavBar extends HBox
{
    @FXML
    protected TextFlow navBarText;

    @FXML
    protected TextField searchText;

    @FXML
    protected Hyperlink supportlink;

    /**
     * Set only through setNavbarMenuListener; while it is null, every forwarding method below
     * returns without effect.
     */
    protected NavBarMenuListener navBarMenuListener;

    public NavBar()
    {
        // Setting this instance as both root and controller lets the FXML build its children into
        // this HBox and inject the @FXML fields and handlers declared here.
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/NavBar.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            // The @FXML fields stay null until this call returns, so nothing may touch them
            // earlier in the constructor.
            fxmlLoader.load();
        } catch (IOException exception) {
            // The IOException is wrapped as unchecked, so construction fails outright instead of
            // leaving a bar whose injected fields are null.
            throw new RuntimeException(exception);
        }
    }

    /**
     * FXMLLoader calls this public no-argument method on the controller after injection, so
     * searchText is already set here.
     */
    public void initialize()
    {
        // Any edit, including one made through setSearchText, clears the listener's search state
        // and the error styling before the next search.
        searchText.textProperty().addListener((observable, oldValue, newValue) -> resetSearch());
        KeyCombination keyCombinationAltEnter = new KeyCodeCombination(KeyCode.ENTER, KeyCombination.ALT_DOWN);
        searchText.setOnKeyPressed(
                t ->
                {
                    // The Alt+Enter combination must be tested before the plain ENTER comparison,
                    // because getCode() is also ENTER when Alt is held, and that would send the
                    // search forward instead of backward.
                    if (keyCombinationAltEnter.match(t))
                    {
                        searchForTextBack();
                    }
                    else if (t.getCode() == KeyCode.ENTER)
                    {
                        searchForText();
                    }
                    else
                    {
                        // For any other key, a forward search runs when the field is empty.
                        // Because this is the key-pressed handler, the text does not yet include
                        // the key being typed.
                        String val = searchText.getText();

                        if (val == null || val.isEmpty())
                        {
                            searchForText();
                        }
                    }
                }

        );
    }

    public void gotoBusinessMessageList()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoBusinessMessageList();
        }

    }

    /**
     * The error style is cleared only when a listener exists; with none, the field keeps whatever
     * styling it already had.
     */
    public void resetSearch ()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.resetSearch();
            // removeAll is used instead of remove because each failed search adds the class again,
            // so the list can hold several copies.
            searchText.getStyleClass().removeAll ("textFieldError");
        }
    }

    public void focusSearch ()
    {
        searchText.requestFocus();
        searchText.getStyleClass().removeAll ("textFieldError");
    }

    public String getSearchText ()
    {
        return searchText.getText();
    }

    public void setSearchText (String s)
    {
        searchText.setText(s);
        searchText.getStyleClass().removeAll ("textFieldError");
    }

    /**
     * The support link's visibility is decided here from fileOpen() and from nowhere else, so it
     * changes only when this setter is called again.
     */
    public void setNavbarMenuListener (NavBarMenuListener navBarMenuListener)
    {
        this.navBarMenuListener = navBarMenuListener;

        if (this.navBarMenuListener != null && this.navBarMenuListener.fileOpen())
        {
            // setManaged is paired with setVisible so that a hidden link also gives up its layout
            // space in the bar.
            supportlink.setManaged(true);
            supportlink.setVisible(true);
        }
        else
        {
            supportlink.setManaged(false);
            supportlink.setVisible(false);
        }
    }

    /**
     * Returns the live child list of the text flow, so nodes that callers add or remove change the
     * bar directly.
     */
    public ObservableList<Node> getLinks()
    {
        return navBarText.getChildren();
    }


    @FXML
    protected void gotoFASIdentity()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoFASIdentity();
        }

    }

    @FXML
    protected void gotoLock()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoLock();
        }
    }

    @FXML
    protected void gotoChangePassword()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoChangePassword();
        }
    }

    @FXML
    protected void gotoCaaInstructions()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoCaaInstructions();
        }
    }

    @FXML
    protected void gotoNewFile()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoNewFile();
        }
    }

    @FXML
    protected void openFile()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.openFile();
        }
    }

    @FXML
    protected void saveFileAs()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.saveFileAs();
        }
    }

    @FXML
    protected void saveFileBackup()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.saveFileBackup();
        }
    }

    @FXML
    protected void saveFidFile()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.saveFidFile();
        }
    }

    @FXML
    protected void importFidFile()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.importFidFile();
        }
    }

    @FXML
    protected void pdfCurrentPage()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.pdfCurrentPage();
        }
    }

    @FXML
    protected void pdfCurrentPageWithBlanks()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.pdfCurrentPageWithBlanks();
        }
    }

    @FXML
    protected void csvCurrentPage()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.csvCurrentPage();
        }
    }

    @FXML
    protected void gotoLicenseTerms()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoLicenseTerms();
        }
    }

    @FXML
    protected void gotoSBREndUserAgreement()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoSBREndUserAgreement();
        }
    }

    @FXML
    protected void gotoSBRPrivacyStatement()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoSBRPrivacyStatement();
        }
    }

    @FXML
    protected void gotoLibrariesLicenseTerms()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoLibrariesLicenseTerms();
        }
    }

    @FXML
    protected void gotoConfigPage()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.gotoConfigPage();
        }
    }

    @FXML
    protected void openAdditionalSceneController()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.openAdditionalSceneController();
        }
    }

    @FXML
    protected void openAdditionalSceneControllerSameBusiness()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.openAdditionalSceneControllerSameBusiness();
        }
    }

    @FXML
    protected void processExit()
    {
        if (navBarMenuListener != null)
        {
            navBarMenuListener.processExit();
        }
    }

    @FXML
    protected void searchForTextBack()
    {
        if (navBarMenuListener != null)
        {
            // A false result appends the error class again on each failure; a true result, or any
            // later edit, removes every copy at once.
            if (navBarMenuListener.searchForTextBack (searchText.getText()))
            {
                searchText.getStyleClass().removeAll ("textFieldError");
            }
            else
            {
                searchText.getStyleClass().add ("textFieldError");
            }
        }
    }

    @FXML
    protected void searchForText()
    {
        if (navBarMenuListener != null)
        {
            // Forward counterpart of searchForTextBack, with the same styling rule.
            if (navBarMenuListener.searchForText (searchText.getText()))
            {
                searchText.getStyleClass().removeAll ("textFieldError");
            }
            else
            {
                searchText.getStyleClass().add ("textFieldError");
            }
        }
    }


}
