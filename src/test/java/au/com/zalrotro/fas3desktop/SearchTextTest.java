/*
 * Tests the page text search that a NavBar search field drives: Enter moves the active match
 * forward, Alt+Enter moves it back, and both wrap at the ends. Each test builds labels in a VBox,
 * wires a NavBar to a bare form controller over that box, and fires key events and text changes on
 * the FX thread. Results are read from style classes on the labels and the field, and from the
 * expanded state of a TitledPane.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The page text search as the NavBar search field drives it: Enter steps forward, Alt+Enter back.
 */
class SearchTextTest
{
	@BeforeAll
	static void startToolkit()
	{
		try
		{
			// startup throws IllegalStateException when another test class has already started the
			// toolkit; that case is ignored.
			Platform.startup(() -> {});
		}
		catch (IllegalStateException alreadyStarted)
		{
		}
	}

	/**
	 * Runs the job on the FX thread and waits at most 10 seconds; exceptions from the job, failed
	 * assertions included, come back wrapped in ExecutionException.
	 */
	static <T> T onFx(Callable<T> job) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(job);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** A page with the given content, wired to a NavBar as ZalrotroAbstractController.loadPage does. */
	static NavBar page(VBox pane)
	{
		// An empty anonymous subclass is enough as the NavBar's listener; only its pane is set.
		ZalrotroFormController page = new ZalrotroFormController() {};
		page.pane = pane;
		NavBar navbar = new NavBar();
		navbar.setNavbarMenuListener(page);
		return navbar;
	}

	static void press(NavBar navbar, boolean alt)
	{
		// The alt flag is the third of the four modifier flags, after shift and control.
		navbar.searchText.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, alt, false));
	}

	static boolean active(Node node)
	{
		return node.getStyleClass().contains("searchresultactive");
	}

	@Test
	void enterGoesForwardAltEnterBackAndBothWrap() throws Exception
	{
		Label gross = new Label("Gross wages");
		Label tax = new Label("Tax withheld");
		Label net = new Label("Net Wages");
		onFx(() -> {
			NavBar navbar = page(new VBox(gross, tax, net));
			// "wages" matches Gross wages and Net Wages but not Tax withheld: Enter gives gross,
			// then net, wraps to gross, and Alt+Enter wraps back to net.
			navbar.setSearchText("wages");
			press(navbar, false);
			assertTrue(active(gross));
			press(navbar, false);
			assertTrue(active(net));
			assertFalse(active(gross));
			press(navbar, false);
			assertTrue(active(gross));
			press(navbar, true);
			assertTrue(active(net));
			assertFalse(navbar.searchText.getStyleClass().contains("textFieldError"));
			return null;
		});
	}

	@Test
	void noMatchMarksTheFieldAndAMatchInACollapsedPaneOpensIt() throws Exception
	{
		Label hidden = new Label("Super guarantee");
		TitledPane section = new TitledPane("Payroll", new VBox(hidden));
		section.setExpanded(false);
		VBox pane = new VBox(new Label("Business name"), section);
		onFx(() -> {
			// Applying CSS in a scene puts the collapsed pane's content into the node tree the
			// search walks.
			new Scene(pane).getRoot().applyCss();
			NavBar navbar = page(pane);
			navbar.setSearchText("invoice");
			press(navbar, false);
			assertTrue(navbar.searchText.getStyleClass().contains("textFieldError"));

			navbar.setSearchText("guarantee");
			press(navbar, false);
			assertFalse(navbar.searchText.getStyleClass().contains("textFieldError"));
			assertTrue(active(hidden));
			assertTrue(section.isExpanded());

			// Clearing the text removes the marks and collapses the pane again.
			navbar.setSearchText("");
			assertFalse(hidden.getStyleClass().contains("searchresult"));
			assertFalse(section.isExpanded());
			return null;
		});
	}
}
