package au.com.zalrotro.fas3desktop;

import java.util.Map;

/**
 * The controller of a page that FAS3Desktop.SceneController shows as the root of a window.
 * The scene controller calls loadPage (off the JavaFX thread), then displayPage on the JavaFX
 * thread, and focusSearch for Ctrl+F.
 */
public interface ZalrotroRootController
{
    void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception;

    /**
     * Fills the page; may throw. displayPage wraps it and shows any error on the page.
     */
    void displayPageE() throws Exception;

    void displayPage();

    void focusSearch();
}
