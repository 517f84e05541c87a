/*
 * Builds a horizontal navigation bar from fxml/NavBar.fxml, with this object serving as both the
 * layout root and the FXML controller, so the injected text nodes and the menu handler methods all
 * bind to this instance. Each menu handler and each search action is forwarded to one
 * NavBarMenuListener registered through setNavbarMenuListener. The search field runs forward and
 * backward searches through that listener. The boolean each search returns adds or removes the
 * textFieldError style class on the field. Callers place the bar's links in navBarText's children,
 * reached through getLinks.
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
     
    /**
     * Filled by FXMLLoader from fx:id entries during construction, and null until the load
     * completes; navBarText's children are the link nodes returned by getLinks.
     */
    @FXML
    protected TextFlow  navBarText;
    @FXML
    protected TextField searchText;
    
    /**
     * The single receiver for every menu action and search; while it is null, each handler below
     * returns without effect.
     */
    protected NavBarMenuListener navBarMenuListener;
    
public NavBar() {
 
    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/NavBar.fxml"));
    // With setRoot(this) the FXML must use an fx:root element, and its children are added to this
    // HBox; setController(this) binds the fx:id fields and handler methods to this same object.
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(this);
    try {
        fxmlLoader.load();
    } catch (IOException exception) {
        // A missing or unreadable FXML makes construction fail with an unchecked exception.
        throw new RuntimeException(exception);
    }
}
    
/**
 * FXMLLoader calls this public no-argument method after injecting the fields, so searchText is
 * non-null here.
 */
public void initialize() {
	
	// Any text change, including one made through setSearchText, tells the listener to reset its
	// search and clears the error style.
	searchText.textProperty().addListener((observable, oldValue, newValue) -> {
	    this.resetSearch();
	});
	
    KeyCombination keyCombinationAltEnter = new KeyCodeCombination(KeyCode.ENTER, KeyCombination.ALT_DOWN);

	// Alt+Enter searches backwards, Enter searches forwards, clearing the field re-runs the search.
	searchText.setOnKeyPressed(event -> {
		// Alt+Enter is tested first because a check on the key code alone would also match Enter
		// pressed with Alt.
		if (keyCombinationAltEnter.match(event)) {
    		searchForTextBack();
    	} else {
        	if (event.getCode() == KeyCode.ENTER) {
        		searchForText();
        	} else {
        		// Keys other than Enter run a forward search only when the field is empty; typing
        		// into non-empty text starts no search.
        		String val = searchText.getText();
        		if (val == null || val.isEmpty()) {
        			searchForText();
        		}
        	}
		}
	});
}

    public void resetSearch() {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.resetSearch();
        	searchText.getStyleClass().removeAll("textFieldError");
    	}
    }

    public void focusSearch() {
    	searchText.requestFocus();
    	searchText.getStyleClass().removeAll("textFieldError");
    }

    public String getSearchText() {
    	return searchText.getText();
    }
    
    public void setSearchText(String value) {
        searchText.setText(value);
    	searchText.getStyleClass().removeAll("textFieldError");
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setNavbarMenuListener(NavBarMenuListener navBarMenuListener) {
    	this.navBarMenuListener = navBarMenuListener;
    }
    
    /**
     * Returns the live child list, so nodes that callers add or remove appear in the bar at once.
     */
    public ObservableList<Node> getLinks() {
    	return navBarText.getChildren();    	
    }
    
    // User Settings Menu
    @FXML
    protected void gotoFASIdentity() 
    {
    	// As in each menu handler here, a click made before a listener is set is dropped.
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoFASIdentity();
    	}
    }
    
    @FXML
    protected void gotoLock() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoLock();
    	}
    }
    
    @FXML
    protected void gotoChangePassword() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoChangePassword();
    	}
    }
    
    @FXML
    protected void gotoCaaInstructions() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoCaaInstructions();
    	}
    }

    // File Menu
    @FXML
    protected void gotoNewFile() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoNewFile();
    	}
    }

    @FXML
    protected void openFile() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.openFile();
    	}
    }

    @FXML
    protected void saveFileAs() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.saveFileAs();
    	}
    }
    
    @FXML
    protected void saveFileBackup() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.saveFileBackup();
    	}
    }

    @FXML
    protected void saveFidFile() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.saveFidFile();
    	}
    }

    @FXML
    protected void importFidFile() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.importFidFile();
    	}
    }

    @FXML
    protected void pdfCurrentPage() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.pdfCurrentPage();
    	}
    }

    @FXML
    protected void pdfCurrentPageWithBlanks() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.pdfCurrentPageWithBlanks();
    	}
    }

    @FXML
    protected void csvCurrentPage() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.csvCurrentPage();
    	}
    }

    // Licenses and Acknowledgements
    @FXML
    protected void gotoLicenseTerms() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoLicenseTerms();
    	}
    }
    
    @FXML
    protected void gotoSBREndUserAgreement() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoSBREndUserAgreement();
    	}
    }
    
    @FXML
    protected void gotoSBRPrivacyStatement() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoSBRPrivacyStatement();
    	}
    }

    @FXML
    protected void gotoLibrariesLicenseTerms() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoLibrariesLicenseTerms();
    	}
    }
    
    @FXML
    protected void gotoConfigPage() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.gotoConfigPage();
    	}
    }

    @FXML
    protected void openAdditionalSceneController() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.openAdditionalSceneController();
    	}
    }
    
    @FXML
    protected void openAdditionalSceneControllerSameBusiness() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.openAdditionalSceneControllerSameBusiness();
    	}
    }
    
    @FXML
    protected void processExit() 
    {
    	if (navBarMenuListener != null) {
    		navBarMenuListener.processExit();
    	}
    }

    @FXML
    protected void searchForTextBack() 
    {
    	if (navBarMenuListener != null) {
    		// The listener's boolean picks the style: false adds textFieldError and true removes
    		// it. Repeated failures can add the class more than once, and removeAll strips every
    		// copy.
    		if (navBarMenuListener.searchForTextBack(searchText.getText())) {
        		// Success
            	searchText.getStyleClass().removeAll("textFieldError");
    		} else {
        		// failure
            	searchText.getStyleClass().add("textFieldError");
    		}
    	}
    }
    

    @FXML
    protected void searchForText() 
    {
    	if (navBarMenuListener != null) {
    		// Forward counterpart of searchForTextBack, with the same handling of the error style.
    		if (navBarMenuListener.searchForText(searchText.getText())) {
        		// Success
            	searchText.getStyleClass().removeAll("textFieldError");
    		} else {
        		// failure
            	searchText.getStyleClass().add("textFieldError");
    		}
    	}
    }
}
