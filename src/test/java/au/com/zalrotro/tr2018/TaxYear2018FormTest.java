package au.com.zalrotro.tr2018;

import static org.junit.jupiter.api.Assertions.assertEquals;

import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelOnly;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TaxYear2018FormTest
{
	static final String GX = "http://www.zalrotro.com.au/";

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

	static DocumentBuilderFactory factory()
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f;
	}

	static Document parse(String xml) throws Exception
	{
		return factory().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The individual return box loads its model with an other-income row, takes a typed amount,
	 * refuses a letter in it, and writes both back into the model the way the tax return page
	 * parks a schedule.
	 */
	@Test
	void individualReturnRoundTripsATypedValueAndARow() throws Exception
	{
		IITR0005 model = new IITR0005();
		Document in = parse("<gx:iitr0005 xmlns:gx=\"" + GX + "\">"
				+ "<gx:OtherIncome><gx:IncomeTax.IncomeCategory1Other.Amount>40</gx:IncomeTax.IncomeCategory1Other.Amount></gx:OtherIncome>"
				+ "</gx:iitr0005>");
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnIITR0005VBox vbox = new TaxReturnIITR0005VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setModel(model);

		ZalrotroLabelText closingStock = (ZalrotroLabelText) vbox.lookup("#Assets_ClosingStock_Amount_INSTANT_PP");
		closingStock.setText("1250");
		closingStock.setText("12x50");
		assertEquals("1250", closingStock.getText());

		Document out = factory().newDocumentBuilder().newDocument();
		vbox.getZalrotroController().buildZalrotroXBRL(out, null);

		assertEquals("1250", model.getChildValue("Assets.ClosingStock.Amount.INSTANT.PP"));
		List<ZalrotroElement> rows = model.getChildElementSet("OtherIncome");
		assertEquals(1, rows.size());
		assertEquals("40", rows.get(0).getChildValue("IncomeTax.IncomeCategory1Other.Amount"));
		assertEquals("40", rows.get(0).getChildValue("IncomeTax.IncomeCategory1Total.Amount"));
	}

	/**
	 * The dividend and interest schedule's ABN fields (entity and intermediary) refuse a letter.
	 */
	@Test
	void dividendScheduleAbnFieldsRefuseALetter() throws Exception
	{
		TaxReturnDIS0003VBox vbox = new TaxReturnDIS0003VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		List<ZalrotroLabelABN> abns = vbox.lookupAll("*").stream().filter(n -> n instanceof ZalrotroLabelABN).map(n -> (ZalrotroLabelABN) n).toList();
		assertEquals(2, abns.size());
		abns.get(0).setText("5182475355");
		abns.get(0).setText("5182475355x");
		assertEquals("5182475355", abns.get(0).getText());
	}

	/**
	 * A saved fund return whose "operation ceased" answer was left blank reopens without the
	 * wound-up levy adjustment; only a first return (Yes) adds the newly registered one.
	 */
	@Test
	void fundReturnReopensWithoutWoundUpAdjustmentForABlankAnswer() throws Exception
	{
		SMSF0008 model = new SMSF0008();
		Document in = parse("<gx:smsf0008 xmlns:gx=\"" + GX + "\">"
				+ "<gx:IncomeTax.SupervisoryLevy.Amount>259.00</gx:IncomeTax.SupervisoryLevy.Amount>"
				+ "<gx:OrganisationDetails.OperationCease.Indicator></gx:OrganisationDetails.OperationCease.Indicator>"
				+ "<gx:Lodgment.FirstReturn.Indicator>true</gx:Lodgment.FirstReturn.Indicator>"
				+ "</gx:smsf0008>");
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnSMSF0008VBox vbox = new TaxReturnSMSF0008VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setModel(model);

		assertEquals("", ((ZalrotroLabelText) vbox.lookup("#IncomeTax_SupervisoryLevyWoundupAdjustment_Amount")).getText());
		assertEquals("518.00", ((ZalrotroLabelText) vbox.lookup("#IncomeTax_PayableOrRefundableTotal_Amount")).getText());
	}

	/**
	 * A trust return lodged by the taxpayer (no agent in the profile) shows the self-lodgment
	 * declaration, not the one made to an agent.
	 */
	@Test
	void trustReturnWithoutAgentShowsTheTaxpayerDeclaration() throws Exception
	{
		TaxReturnTRT0007VBox vbox = new TaxReturnTRT0007VBox(message -> { throw new AssertionError(message); });
		vbox.initialize();
		vbox.setProfileDetails(null);
		String text = ((ZalrotroLabelOnly) vbox.lookup("#Declaration_Statement_Text")).getZalrotroElementValue();
		assertEquals("I declare that the information transmitted in this Trust tax return is true and correct and that I am authorised to make this declaration.", text);
	}
}
