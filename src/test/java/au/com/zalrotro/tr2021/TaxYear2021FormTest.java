/*
 * Drives the 2021 election and income detail forms headlessly under JavaFX and checks that what
 * they hold survives being parked into their model and shown again. Each test fills a form, either
 * through its controller's fields or by firing buttons found by their text. It then wraps the form
 * in a ZalrotroVBox, builds a gx document from it with buildZalrotroXBRL, and loads that document
 * back over the model. A second form given the same model then shows what was parked. The toolkit
 * has to be running before any form is built, which the BeforeAll method sees to.
 */
package au.com.zalrotro.tr2021;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

public class TaxYear2021FormTest
{
	/**
	 * Platform.startup throws IllegalStateException when the JavaFX toolkit is already running,
	 * for example when another test class started it in the same JVM, so that case is swallowed
	 * and the running toolkit is used.
	 */
	@BeforeAll
	static void startToolkit()
	{
		try
		{
			Platform.startup(() -> {});
		}
		catch (IllegalStateException alreadyStarted)
		{
		}
	}

	/**
	 * Walks the node tree depth first and fires every Button whose text equals the given text
	 * exactly. A matching Button is not searched further, but a non-matching one is a Parent too,
	 * so its children are walked. Nodes that are neither are skipped. A null text throws as soon
	 * as a Button is reached.
	 */
	public static void press(Node node, String text)
	{
		if (node instanceof Button && text.equals(((Button) node).getText()))
			((Button) node).fire();
		else if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable())
				press(child, text);
	}

	/**
	 * The election's sections sit under RP in its model: a public officer declaration (party type
	 * 051) and a control outside Australia row are parked there and shown again on reopening.
	 */
	@Test
	void interposedEntityElectionKeepsItsRPSectionsWhenParked() throws Exception
	{
		IEE0004 model = new IEE0004();
		// The error handler fails the test, so any error the form reports while the test runs ends
		// it.
		TaxReturnIEE0004VBox form = new TaxReturnIEE0004VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		form.setTaxReturnDetails("iee0004", null, "2021", null, null);
		// The cast ties the test to this controller's public fields, such as PartyTypeC and
		// cmpcount.
		TaxReturnIEE0004Controller controller = (TaxReturnIEE0004Controller) form.getZalrotroController(null);
		controller.PartyTypeC.setZalrotroElementValue("051");
		// Adds one control outside Australia row; the count of one asserted below holds only if a
		// single button carries this text.
		press(form, "Add control outside Australia part period");

		// parked the way the tax return page does it: screen -> gx document -> model
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document out = dbf.newDocumentBuilder().newDocument();
		// The placeholder is built into the empty document, taking the form it holds with it.
		placeholder.buildZalrotroXBRL(out, null);
		// Loading the built document back over the same model is the parking step, so the checks
		// below read the model, not the form.
		model.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		// Both sections are looked up under the first RP element only.
		ZalrotroElement rp = model.getChildElementSet("RP").get(0);
		assertEquals("TrueAndCorrect", rp.getChildElementSet("DeclarationOfPublicOfficer").get(0).getChildValue("StatementTypeC"));
		ZalrotroElement control = rp.getChildElementSet("InterposedEntityElectionRevocationDetails").get(0)
				.getChildElementSet("CentralManagementAndControlInformation").get(0);
		assertEquals(1, control.getChildElementSet("ControlOutsideAustraliaPartPeriodDetails").size());

		// A new form on the same model plays the part of reopening; setTaxReturnDetails is not
		// called on it.
		TaxReturnIEE0004VBox reopened = new TaxReturnIEE0004VBox(error -> fail(error));
		reopened.initialize();
		reopened.setModel(model);
		TaxReturnIEE0004Controller again = (TaxReturnIEE0004Controller) reopened.getZalrotroController(null);
		// The declaration's values live in a nested form with its own controller, reached through
		// the outer controller's field.
		TaxReturnIEE0004DeclarationOfPublicOfficerController declaration =
				(TaxReturnIEE0004DeclarationOfPublicOfficerController) again.taxReturnIEE0004DeclarationOfPublicOfficer.getZalrotroController(null);
		assertEquals("TrueAndCorrect", declaration.StatementTypeC.getZalrotroElementValue());
		// cmpcount is the reopened controller's count of control outside Australia rows: one row
		// parked means one row shown.
		assertEquals(1, again.cmpcount);
	}

	/** Two trustee or partner declarations are parked and both shown again on reopening. */
	@Test
	void interposedEntityElectionKeepsEachTrusteeOrPartnerDeclaration() throws Exception
	{
		IEE0004 model = new IEE0004();
		TaxReturnIEE0004VBox form = new TaxReturnIEE0004VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		form.setTaxReturnDetails("iee0004", null, "2021", null, null);
		// Pressed twice for two declarations; the count of 2 below holds only if each press fires
		// a single button.
		press(form, "Add declaration of trustee or partner");
		press(form, "Add declaration of trustee or partner");

		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		model.loadDocumentElementOverwriteFull(out, out.getDocumentElement());
		assertEquals(2, model.getChildElementSet("RP").get(0).getChildElementSet("DeclarationOfTrusteeOrPartner").size());

		TaxReturnIEE0004VBox reopened = new TaxReturnIEE0004VBox(error -> fail(error));
		reopened.initialize();
		reopened.setModel(model);
		// tpdeccount is how many trustee or partner declarations the reopened form shows.
		assertEquals(2, ((TaxReturnIEE0004Controller) reopened.getZalrotroController(null)).tpdeccount);
	}

	/**
	 * Adding a second attributed personal services income to an income statement is refused with a
	 * message, and the one already there keeps its amount.
	 */
	@Test
	void incomeDetailsSecondAttributedPersonalServicesIncomeKeepsTheFirst() throws Exception
	{
		// A saved income statement that already holds one attributed personal services income,
		// with TotalA 4000.
		String saved = "<gx:incdtls0002 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Income><gx:OrganisationNameDetails>"
				+ "<gx:AttributedPersonalServicesIncome><gx:TotalA>4000</gx:TotalA></gx:AttributedPersonalServicesIncome>"
				+ "</gx:OrganisationNameDetails></gx:Income></gx:incdtls0002>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		INCDTLS0002 model = new INCDTLS0002();
		model.loadDocumentElement(in, in.getDocumentElement());

		List<String> errors = new ArrayList<>();
		// Messages are collected instead of failing, because this test expects the form to report
		// one.
		TaxReturnINCDTLS0002VBox form = new TaxReturnINCDTLS0002VBox(errors::add);
		form.initialize();
		form.setModel(model);
		press(form, "Add attributed personal services income");

		// parked the way the tax return page does it: screen -> gx document -> model
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		model.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		// Exactly one message is reported: the refused second add.
		assertEquals(1, errors.size());
		INCDTLS0001Income income = (INCDTLS0001Income) model.getChildElementSet("Income").get(0);
		assertNotNull(income.getAttributedPersonalServicesIncome());
		// The 4000 from the saved document is still there after parking, so the refusal left the
		// first entry as it was.
		assertEquals("4000", income.getAttributedPersonalServicesIncome().getChildValue("TotalA"));
	}
}
