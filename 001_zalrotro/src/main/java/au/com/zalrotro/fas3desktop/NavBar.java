/*
 * Provides a JavaFX HBox bar that loads its own layout from fxml/NavBar.fxml, with itself as both
 * root and controller. FXMLLoader injects the navBarText and searchText fields during that load
 * and then calls initialize. Each menu handler forwards to a NavBarMenuListener, so actions do
 * nothing until setNavbarMenuListener is called. In the search field, Enter searches forward and
 * Alt+Enter searches backward; a failed search adds the textFieldError style class, and editing
 * the text or a successful search removes it.
 */
package au.com.zalrotro.fas3desktop;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.text.TextFlow;

public class NavBar extends HBox {
    @FXML
    protected TextFlow navBarText;

    @FXML
    protected TextField searchText;

    /**
     * Stays null until setNavbarMenuListener is called; every handler checks for null before using
     * it.
     */
    protected NavBarMenuListener navBarMenuListener;

    public NavBar() {
        // Locate the FXML resource
        FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/NavBar.fxml"));
        // Both setRoot and setController must come before load, so that the FXML root element is
        // bound to this HBox and its @FXML fields and handler methods are wired to this object.
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            // Load the FXML
            fxmlLoader.load();
        } catch (IOException exception) {
            // Wraps the checked IOException so the constructor needs no throws clause; if the
            // layout cannot be read, constructing the bar fails.
            throw new RuntimeException(exception);
        }
    }

    /**
     * FXMLLoader calls this public no-arg method after field injection, so searchText is already
     * set here.
     */
    public void initialize() {
        // Fires on every text change, including changes made through setSearchText, so changing
        // the query always clears the listener's search state first.
        searchText.textProperty().addListener((observable, oldValue, newValue) ->
                    resetSearch()
        );

        // Modifiers not named in a KeyCodeCombination must be up, so only Alt+Enter matches;
        // Shift+Enter fails this test and falls through to the plain ENTER branch as a forward
        // search.
        final KeyCombination keyCombinationAltEnter = new KeyCodeCombination(KeyCode.ENTER, KeyCombination.ALT_DOWN);
        searchText.setOnKeyPressed(event -> {
            // The Alt+Enter test must come first, because the ENTER test below would also match
            // Alt+Enter and search forward instead.
            if (keyCombinationAltEnter.match(event)) {
                searchForTextBack();
            } else if (event.getCode() == KeyCode.ENTER) {
                searchForText();
            } else {
                // Key-pressed events arrive before the key's character is inserted, so the text
                // read here is the text before this keystroke; typing the first letter into an
                // empty field runs a search with empty text, then the text listener resets it.
                String val = searchText.getText();
                if (val == null || val.isEmpty()) {
                    searchForText();
                }
            }
        });

    }

    /**
     * The error style is cleared only when a listener is set; with no listener the field keeps its
     * current style.
     */
    public void resetSearch() {
        if (navBarMenuListener != null) {
            navBarMenuListener.resetSearch();
            searchText.getStyleClass().removeAll("textFieldError");
        }
    }

    /**
     * Unlike resetSearch, this clears the error style even when no listener is set.
     */
    public void focusSearch() {
        searchText.requestFocus();
        searchText.getStyleClass().removeAll("textFieldError");
     }

    public String getSearchText() {
        return searchText.getText();
    }

    /**
     * setText also triggers the text listener registered in initialize, which calls resetSearch
     * when the value actually changes.
     */
    public void setSearchText(String val) {
        searchText.setText(val);
        searchText.getStyleClass().removeAll("textFieldError");
    }

    public void setNavbarMenuListener(NavBarMenuListener navBarMenuListener) {
        this.navBarMenuListener = navBarMenuListener;
     }

    /**
     * Returns the live child list of navBarText, so nodes added or removed through it change the
     * links shown in the bar.
     */
    public ObservableList<Node> getLinks() {
        return navBarText.getChildren();
    }

    @FXML
    protected void gotoFASIdentity() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoFASIdentity();
        }
    }

    @FXML
    protected void gotoChangePassword() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoChangePassword();
        }
    }

    @FXML
    protected void gotoCaaInstructions() { if (navBarMenuListener != null) {
        navBarMenuListener.gotoCaaInstructions();
     }
    }

    @FXML
    protected void gotoNewFile() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoNewFile();
        }
    }

    @FXML
    protected void openFile() {
        if (navBarMenuListener != null) {
            navBarMenuListener.openFile();
        }
    }

    @FXML
    protected void saveFileAs() {
        if (navBarMenuListener != null) {
            navBarMenuListener.saveFileAs();
        }
    }

    @FXML
    protected void saveFileBackup() {
        if (navBarMenuListener != null) {
            navBarMenuListener.saveFileBackup();
        }
    }

    @FXML
    protected void saveFidFile() {
        if (navBarMenuListener != null) {
            navBarMenuListener.saveFidFile();
        }
    }

    @FXML
    protected void importFidFile() {
        if (navBarMenuListener != null) {
            navBarMenuListener.importFidFile();
        }
    }

    @FXML
    protected void pdfCurrentPage() {
        if (navBarMenuListener != null) {
            navBarMenuListener.pdfCurrentPage();
        }
    }

    @FXML
    protected void pdfCurrentPageWithBlanks() {
        if (navBarMenuListener != null) {
            navBarMenuListener.pdfCurrentPageWithBlanks();
        }
    }

    @FXML
    protected void csvCurrentPage() {
        if (navBarMenuListener != null) {
            navBarMenuListener.csvCurrentPage();
        }
    }

    @FXML
    protected void gotoLicenseTerms() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoLicenseTerms();
        }
    }

    @FXML
    protected void gotoSBREndUserAgreement() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoSBREndUserAgreement();
        }
    }

    @FXML
    protected void gotoSBRPrivacyStatement() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoSBRPrivacyStatement();
        }
    }

    @FXML
    protected void gotoLibrariesLicenseTerms() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoLibrariesLicenseTerms();
        }
    }

    @FXML
    protected void gotoConfigPage() {
        if (navBarMenuListener != null) {
            navBarMenuListener.gotoConfigPage();
        }
    }

    @FXML
    protected void processExit() {
        if (navBarMenuListener != null) {
            navBarMenuListener.processExit();
        }
    }

    /**
     * A true result clears the error style and false adds it; add can insert the class more than
     * once, which is why clearing uses removeAll to strip every copy.
     */
    @FXML
    protected void searchForTextBack() {
        if (navBarMenuListener != null) {
            if (navBarMenuListener.searchForTextBack(searchText.getText())) {
                searchText.getStyleClass().removeAll("textFieldError");
            } else {
                searchText.getStyleClass().add("textFieldError");
            }
        }
    }

    /**
     * Same as searchForTextBack but forward; with no listener the field's style is left unchanged.
     */
    @FXML
    protected void searchForText() {
        if (navBarMenuListener != null) {
            if (navBarMenuListener.searchForText(searchText.getText())) {
                searchText.getStyleClass().removeAll("textFieldError");
            } else {
                searchText.getStyleClass().add("textFieldError");
            }
        }
    }

}
