/*
 * Checks on the FX thread that a scene controller reports its stage's position, and that a newly
 * set-up stage takes the font size stored in user preferences. The font size test writes to the
 * real preferences node. Its finally block restores the earlier value, or removes the key if there
 * was none.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.prefs.Preferences;

import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The window settings the Settings page saves and the next start restores: the window's position
 * and the font size.
 */
public class WindowSettingsTest {

	@BeforeAll
	static void startToolkit() {
		BusinessMessageTest.startToolkit();
	}

	@Test
	void savedPositionIsTheWindowsPosition() throws Exception {
		BusinessMessageTest.onFx(() -> {
			Stage stage = new Stage();
			FAS3Desktop.SceneController sc = new FAS3Desktop().new SceneController(stage);
			sc.setSceneRoot(new VBox(), null);
			stage.setX(100);
			stage.setY(40);
			// getStageX and getStageY must return the values just set on the stage.
			assertEquals(100.0, sc.getStageX());
			assertEquals(40.0, sc.getStageY());
			return null;
		});
	}

	@Test
	void newWindowStartsAtTheSavedFontSize() throws Exception {
		// The key lives in the parent of the package's preferences node.
		Preferences preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
		String before = preferences.get("font_size", null);
		preferences.put("font_size", "14");
		try {
			BusinessMessageTest.onFx(() -> {
				FAS3Desktop app = new FAS3Desktop();
				Stage stage = new Stage();
				app.setUpStage(stage, "LicenseTerms.fxml", null, null, null);
				// setUpStage registers its scene controller in sceneControllerList, and this new
				// app holds only that one.
				FAS3Desktop.SceneController sc = app.sceneControllerList.get(0);
				assertEquals(14, sc.getCurrentFontSize());
				// The stored size must also reach the scene root as an inline font-size style, not
				// only the controller's field.
				assertTrue(stage.getScene().getRoot().getStyle().contains("-fx-font-size:14px"));
				return null;
			});
		} finally {
			if (before == null) {
				preferences.remove("font_size");
			} else {
				preferences.put("font_size", before);
			}
		}
	}
}
