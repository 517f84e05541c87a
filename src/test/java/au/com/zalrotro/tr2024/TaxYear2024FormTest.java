package au.com.zalrotro.tr2024;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0012BusinessDetailsIncome;
import au.com.zalrotro.widget.ZalrotroVBox;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TaxYear2024FormTest
{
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
	 * The trust return box takes a typed amount and an added other Australian income row, parks
	 * them into its model the way the tax return page does, and a fresh box shows both again.
	 */
	@Test
	void trustReturnRoundTripsATypedValueAndARow() throws Exception
	{
		TRT0012 model = new TRT0012();
		TaxReturnTRT0012VBox vbox = new TaxReturnTRT0012VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setModel(model);
		TaxReturnTRT0012Controller controller = (TaxReturnTRT0012Controller) vbox.getZalrotroController(null);
		controller.NPP_OtherA.setZalrotroElementValue("123");
		controller.addOtherAustralianIncome();

		ZalrotroVBox schedulePlaceholder = new ZalrotroVBox();
		schedulePlaceholder.getChildren().add(vbox);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document saveDoc = f.newDocumentBuilder().newDocument();
		schedulePlaceholder.buildZalrotroXBRL(saveDoc, null);
		model.loadDocumentElementOverwriteFull(saveDoc, saveDoc.getDocumentElement());

		assertEquals("123", model.getChildValue("NPP.OtherA"));
		TRT0012BusinessDetailsIncome income = model.getTRT0012RP().getTRT0012BusinessDetails().getTRT0012BusinessDetailsIncome();
		assertEquals(1, income.getChildElementSet("OtherAustralianIncome").size());

		TaxReturnTRT0012VBox reloaded = new TaxReturnTRT0012VBox(message -> { throw new AssertionError(message); });
		reloaded.initialize();
		reloaded.setModel(model);
		TaxReturnTRT0012Controller again = (TaxReturnTRT0012Controller) reloaded.getZalrotroController(null);
		assertEquals("123", again.NPP_OtherA.getZalrotroElementValue());
		assertEquals(1, again.otherinccount);
	}

	/**
	 * A primary production expense reconciliation adjustment of 100 shows as the combined
	 * expense adjustment total, 100, in the box saved with the return.
	 */
	@Test
	void trustReturnShowsThePrimaryProductionExpenseAdjustmentInItsTotal() throws Exception
	{
		TaxReturnTRT0012VBox vbox = new TaxReturnTRT0012VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setModel(new TRT0012());
		TaxReturnTRT0012Controller controller = (TaxReturnTRT0012Controller) vbox.getZalrotroController(null);
		controller.PPExpReconciliationAdjustmentTotalA.setZalrotroElementValue("100");
		assertEquals("100", controller.Exp_ReconciliationAdjustmentTotalA.getZalrotroElementValue());
	}

	/** Without a profile the trust return shows the taxpayer declaration with no name filled in. */
	@Test
	void trustReturnWithoutAProfileShowsTheTaxpayerDeclaration() throws Exception
	{
		TaxReturnTRT0012VBox vbox = new TaxReturnTRT0012VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setModel(new TRT0012());
		TaxReturnTRT0012Controller controller = (TaxReturnTRT0012Controller) vbox.getZalrotroController(null);
		controller.setProfileDetails(null);
		assertFalse(controller.intermediarysection.isVisible());
		assertNull(controller.SignatoryIdentifierT.getZalrotroElementValue());
	}
}
