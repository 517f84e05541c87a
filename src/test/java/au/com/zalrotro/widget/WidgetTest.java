/*
 * Drives the JavaFX field widgets and the PDF writer headlessly of any application: number and
 * identifier fields, combos, containers that build and reload gx XML, and a multi-page report.
 * startToolkit starts the JavaFX platform once before any test, since controls are created
 * throughout; the test that shows a stage posts its work to the FX thread with runLater and waits
 * on a future for the outcome. unnamedSection and newDocument are shared by the two section tests.
 * The PDF test reads fonts from a fixed system directory and checks its output with PDFBox.
 */
package au.com.zalrotro.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class WidgetTest
{
	/**
	 * Namespace given to the named fields and containers; the gx prefix on built tags comes with
	 * it.
	 */
	static final String GX = "http://www.zalrotro.com.au/";

	@BeforeAll
	static void startToolkit()
	{
		// Platform.startup throws IllegalStateException when the toolkit is already running, such
		// as when another test class started it, so that case is ignored.
		try
		{
			Platform.startup(() -> {});
		}
		catch (IllegalStateException alreadyStarted)
		{
		}
	}

	@Test
	void numberFieldsRefuseWhatTheyCannotParse() throws Exception
	{
		// Text that does not parse is refused: 12.5x leaves the last good text 12.5 and turns the
		// error display on.
		ZalrotroLabelTwoDecimalNumber number = new ZalrotroLabelTwoDecimalNumber();
		number.setText("12.5");
		number.setText("12.5x");
		assertEquals("12.5", number.getText());
		assertTrue(number.hasErrorDisplay());
		// Values are normalised to two decimals, 1234.5 to 1234.50, and a good value clears the
		// error; abc leaves the value null with the error shown.
		number.setZalrotroElementValue("1234.5");
		assertEquals("1234.50", number.getZalrotroElementValue());
		assertFalse(number.hasErrorDisplay());
		number.setZalrotroElementValue("abc");
		assertNull(number.getZalrotroElementValue());
		assertTrue(number.hasErrorDisplay());

		ZalrotroLabelZeroDecimalPositiveNumber positive = new ZalrotroLabelZeroDecimalPositiveNumber();
		// A lone minus sign is refused by the positive field, leaving empty text; -5 as a value is
		// rejected as well.
		positive.setText("-");
		assertEquals("", positive.getText());
		assertTrue(positive.hasErrorDisplay());
		positive.setZalrotroElementValue("-5");
		assertNull(positive.getZalrotroElementValue());
		assertTrue(positive.hasErrorDisplay());
	}

	@Test
	void checkDigitsOfTfnAndAbn() throws Exception
	{
		// The spaced form is accepted; changing only the last digit breaks the checksum.
		assertTrue(ZalrotroLabelABN.checkABN("51 824 753 556"));
		assertFalse(ZalrotroLabelABN.checkABN("51824753557"));

		ZalrotroLabelTFN tfn = new ZalrotroLabelTFN();
		// 123456782 passes the TFN check and validateInput returns normally; 123456789 fails it
		// and validateInput throws.
		tfn.setZalrotroElementValue("123456782");
		tfn.validateInput();
		tfn.setZalrotroElementValue("123456789");
		assertThrows(Exception.class, tfn::validateInput);
	}

	@Test
	void vboxBuildsItsXmlAndLoadsItBack() throws Exception
	{
		ZalrotroVBox box = new ZalrotroVBox();
		box.setZalrotroElementName("form");
		box.setZalrotroElementNamespace(GX);
		ZalrotroLabelText name = new ZalrotroLabelText();
		name.setZalrotroElementName("name");
		name.setZalrotroElementNamespace(GX);
		ZalrotroLabelTwoDecimalNumber amount = new ZalrotroLabelTwoDecimalNumber();
		amount.setZalrotroElementName("amount");
		amount.setZalrotroElementNamespace(GX);
		// a field whose namespace is unset is in the gx namespace
		ZalrotroLabelText note = new ZalrotroLabelText();
		note.setZalrotroElementName("note");
		box.getChildren().addAll(name, amount, note);
		name.setZalrotroElementValue("Jo");
		amount.setZalrotroElementValue("7.1");
		note.setZalrotroElementValue("Paid");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// With a null parent the box's element becomes the document root and each field is added
		// under it; amount writes 7.1 as 7.10.
		box.buildZalrotroXBRL(doc, null);
		Element root = doc.getDocumentElement();
		assertEquals("gx:form", root.getTagName());
		assertEquals("7.10", root.getElementsByTagNameNS(GX, "amount").item(0).getTextContent());
		assertEquals("Paid", root.getElementsByTagNameNS(GX, "note").item(0).getTextContent());

		// Clearing empties every field, so the reload below has to restore the values rather than
		// find them left over.
		box.clearZalrotroXBRL();
		assertNull(name.getZalrotroElementValue());
		box.loadZalrotroXBRL(doc, root);
		assertEquals("Jo", name.getZalrotroElementValue());
		assertEquals(7.1, amount.getDouble());
		assertEquals("Paid", note.getZalrotroElementValue());
	}

	@Test
	void autocompleteComboKeepsAValueSetBeforeItsItems() throws Exception
	{
		ZalrotroLabelComboAutocomplete combo = new ZalrotroLabelComboAutocomplete();
		// The value is set before any items exist; setItems must keep it rather than clear it when
		// the matching pair arrives.
		combo.setZalrotroElementValue("b");
		combo.setItems(FXCollections.observableArrayList(new Pair<>("a", "Apple"), new Pair<>("b", "Banana")));
		assertEquals("b", combo.getZalrotroElementValue());
	}

	@Test
	void autocompleteComboTakesASpaceWhileItsListIsOpen() throws Exception
	{
		// The combo needs a shown stage and a skin, so the work runs on the FX thread; the future
		// carries the value and editor text back, or the failure, and get waits at most 60
		// seconds.
		CompletableFuture<String[]> seen = new CompletableFuture<>();
		Platform.runLater(() -> {
			try
			{
				ZalrotroLabelComboAutocomplete combo = new ZalrotroLabelComboAutocomplete();
				combo.setItems(FXCollections.observableArrayList(new Pair<>("p1", "GST on purchases"), new Pair<>("p2", "GST on sales")));
				Stage stage = new Stage();
				stage.setScene(new Scene(combo, 400, 300));
				stage.show();
				// getControl exposes the underlying ComboBox so its editor and popup list can be
				// driven directly.
				ComboBox<?> box = (ComboBox<?>) combo.getControl();
				box.requestFocus();
				box.getEditor().setText("GST on");
				box.getEditor().end();
				// the list is open with an item highlighted; Space goes to it, then is typed
				ListView<?> list = (ListView<?>) ((ComboBoxListViewSkin<?>) box.getSkin()).getPopupContent();
				// Item 0 is focused so Space has an item it could select; the asserts expect no
				// value chosen and the editor text still GST on.
				list.getFocusModel().focus(0);
				KeyEvent.fireEvent(list, new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
				seen.complete(new String[] { combo.getZalrotroElementValue(), box.getEditor().getText() });
				// The popup is hidden and the stage closed after the values are captured, so no
				// window stays open for later tests.
				box.hide();
				stage.close();
			}
			catch (Throwable e)
			{
				seen.completeExceptionally(e);
			}
		});
		String[] valueAndText = seen.get(60, TimeUnit.SECONDS);
		assertNull(valueAndText[0], "Space picked the highlighted provision in the middle of the name");
		assertEquals("GST on", valueAndText[1]);
	}

	@Test
	void pairComboKeepsAValueSetBeforeItsViewAndItems() throws Exception
	{
		ZalrotroLabelPairComboController combo = new ZalrotroLabelPairComboController();
		combo.setZalrotroElementValue("true");
		// The value is set before the FXML view is loaded with this object as controller, and
		// items arrive last; the value must survive both steps.
		FXMLLoader fxmlLoader = new FXMLLoader(ZalrotroLabelBlankNoYesCombo.class.getResource("zalrotroLabelComboVertical.fxml"));
		fxmlLoader.setRoot(new VBox());
		fxmlLoader.setController(combo);
		fxmlLoader.load();
		combo.setItems(FXCollections.observableArrayList(new Pair<>("", ""), new Pair<>("false", "No"), new Pair<>("true", "Yes")));
		assertEquals("true", combo.getZalrotroElementValue());
	}

	/** A section without name or namespace whose branch controller holds the field. */
	static ZalrotroNCVBox unnamedSection(Node field)
	{
		// The section has neither name nor namespace; its branch controller's pane is pointed at
		// the inner VBox so the controller reaches the field inside it.
		ZalrotroNCVBox section = new ZalrotroNCVBox();
		VBox inner = new VBox(field);
		((ZalrotroBranchController) section.getZalrotroController()).pane = inner;
		section.getChildren().add(inner);
		return section;
	}

	static Document newDocument() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().newDocument();
	}

	@Test
	void branchLoadsTheFieldsOfASectionWithoutName() throws Exception
	{
		ZalrotroLabelText name = new ZalrotroLabelText();
		name.setZalrotroElementName("name");
		name.setZalrotroElementNamespace(GX);
		ZalrotroBranchController form = new ZalrotroBranchController();
		// The form's pane holds the unnamed section, so build and load must pass through that
		// section to reach the name field.
		form.pane = new VBox(unnamedSection(name));
		form.setZalrotroElementName("form");
		form.setZalrotroElementNamespace(GX);
		name.setZalrotroElementValue("Jo");

		Document doc = newDocument();
		form.buildZalrotroXBRL(doc, null);
		form.clearZalrotroXBRL();
		assertNull(name.getZalrotroElementValue());
		form.loadZalrotroXBRL(doc, doc.getDocumentElement());
		assertEquals("Jo", name.getZalrotroElementValue());
	}

	@Test
	void vboxLoadsTheFieldsOfASectionWithoutName() throws Exception
	{
		ZalrotroLabelText name = new ZalrotroLabelText();
		name.setZalrotroElementName("name");
		name.setZalrotroElementNamespace(GX);
		ZalrotroVBox box = new ZalrotroVBox();
		box.setZalrotroElementName("form");
		box.setZalrotroElementNamespace(GX);
		// Same check as the branch test, but the unnamed section sits among a ZalrotroVBox's
		// children instead of a controller's pane.
		box.getChildren().add(unnamedSection(name));
		name.setZalrotroElementValue("Jo");

		Document doc = newDocument();
		box.buildZalrotroXBRL(doc, null);
		box.clearZalrotroXBRL();
		assertNull(name.getZalrotroElementValue());
		box.loadZalrotroXBRL(doc, doc.getDocumentElement());
		assertEquals("Jo", name.getZalrotroElementValue());
	}

	@Test
	void pdfWrapperWritesReadablePages() throws Exception
	{
		// Fonts are read from the system DejaVu directory, so the test needs those three font
		// files installed there.
		File dir = new File("/usr/share/fonts/truetype/dejavu");
		File out = Files.createTempFile("widget", ".pdf").toFile();
		try (FileInputStream light = new FileInputStream(new File(dir, "DejaVuSans-ExtraLight.ttf"));
			FileInputStream regular = new FileInputStream(new File(dir, "DejaVuSans.ttf"));
			FileInputStream bold = new FileInputStream(new File(dir, "DejaVuSans-Bold.ttf")))
		{
			// Light, regular and bold streams are passed in that order; column 0 is then set to
			// the bold font.
			ZalrotroPDFWrapper gpw = new ZalrotroPDFWrapper(light, regular, bold);
			gpw.addPDPage();
			gpw.setColumns(2);
			// Column 0 spans 120 mm from 20 mm and column 1 spans 40 mm from 140 mm, so they end
			// at 140 and 180 mm without overlap.
			gpw.setColumnLeftPosAndWidthMM(0, 20, 120);
			gpw.setColumnLeftPosAndWidthMM(1, 140, 40);
			gpw.setColumnFont(0, gpw.muliBoldFont);
			// Eighty rows of height 5.0 are meant to overflow one page, so the wrapper must break
			// pages itself; the check below needs more than one page.
			for (int i = 0; i < 80; i++)
			{
				gpw.prepareString(0, "Account " + i, true);
				gpw.prepareString(1, "1,234.50", true, "right");
				gpw.drawStrings(5.0);
			}
			// The footer is added after all rows, when the final page count is known; the first
			// page is expected to read Page 1 of that count.
			gpw.addFooter();
			gpw.savePdfReport(out);
		}
		try (PDDocument pdf = PDDocument.load(out))
		{
			assertTrue(pdf.getNumberOfPages() > 1);
			// The text is extracted back to show the last row and the footer were drawn as real,
			// readable text.
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Account 79"));
			assertTrue(text.contains("Page 1 of " + pdf.getNumberOfPages()));
		}
		out.delete();
	}
}
