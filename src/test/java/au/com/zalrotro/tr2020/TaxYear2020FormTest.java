package au.com.zalrotro.tr2020;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2021.TaxYear2021FormTest;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TaxYear2020FormTest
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

	static Node find(Node node, String elementName)
	{
		if (node instanceof ZalrotroLabelText && elementName.equals(((ZalrotroPane) node).getZalrotroElementName()))
			return node;
		if (node instanceof Parent)
			for (Node child : ((Parent) node).getChildrenUnmodifiable())
			{
				Node found = find(child, elementName);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Loads a saved form document into the model, as opening a saved return does.
	 */
	static void load(ZalrotroElement model, String saved) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		model.loadDocumentElement(in, in.getDocumentElement());
	}

	/**
	 * Parks a form the way the tax return page does it: screen -> gx document -> model.
	 */
	static void park(Node form, ZalrotroElement model) throws Exception
	{
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		model.loadDocumentElementOverwriteFull(out, out.getDocumentElement());
	}

	@Test
	void rentalScheduleKeepsTypedAmountAndPropertyRowWhenParked() throws Exception
	{
		String saved = "<gx:rntlprpty0001 xmlns:gx=\"http://www.zalrotro.com.au/\">"
				+ "<gx:Identifiers.TaxFileNumber.Identifier>123456782</gx:Identifiers.TaxFileNumber.Identifier>"
				+ "<gx:Property><gx:RealEstateProperty.Ownership.Percent>50</gx:RealEstateProperty.Ownership.Percent></gx:Property>"
				+ "</gx:rntlprpty0001>";
		RNTLPRPTY0001 model = new RNTLPRPTY0001();
		load(model, saved);

		TaxReturnRNTLPRPTY0001VBox form = new TaxReturnRNTLPRPTY0001VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroLabelText rent = (ZalrotroLabelText) find(form, "Income.RealEstateProperty.Rental.Amount");
		assertNotNull(rent);
		rent.setText("1000.00");

		RNTLPRPTY0001 parked = new RNTLPRPTY0001();
		park(form, parked);

		List<ZalrotroElement> properties = parked.getChildElementSet("Property");
		assertEquals(1, properties.size());
		assertEquals("123456782", parked.getChildValue("Identifiers.TaxFileNumber.Identifier"));
		assertEquals("1000.00", properties.get(0).getChildValue("Income.RealEstateProperty.Rental.Amount"));
		assertEquals("500.00", properties.get(0).getChildValue("Income.RealEstateProperty.Rental.Amount.Portion"));
	}

	/**
	 * A trust's statement of distribution row (its own row model class) shows a stored beneficiary
	 * name, and a name typed over it is what the parked model holds.
	 */
	@Test
	void trustStatementOfDistributionRowKeepsTypedBeneficiaryName() throws Exception
	{
		String saved = "<gx:trt0008 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:StatementOfDistributionToBeneficiary>"
				+ "<gx:PersonNameDetailsFamilyNameT>Smith</gx:PersonNameDetailsFamilyNameT></gx:StatementOfDistributionToBeneficiary></gx:trt0008>";
		TRT0008 model = new TRT0008();
		load(model, saved);

		TaxReturnTRT0008VBox form = new TaxReturnTRT0008VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroLabelText familyName = (ZalrotroLabelText) find(form, "PersonNameDetailsFamilyNameT");
		assertEquals("Smith", familyName.getText());
		familyName.setText("Jones");

		park(form, model);

		List<ZalrotroElement> rows = model.getChildElementSet("StatementOfDistributionToBeneficiary");
		assertEquals(1, rows.size());
		assertEquals("Jones", rows.get(0).getChildValue("PersonNameDetailsFamilyNameT"));
	}

	/**
	 * An income of salary or wages reopens as salary (not as a government benefit) and keeps its
	 * amount when the schedule is parked again.
	 */
	@Test
	void incomeDetailsSalaryStaysSalaryWhenReopenedAndParked() throws Exception
	{
		String saved = "<gx:incdtls0001 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Income><gx:OrganisationNameDetails>"
				+ "<gx:SalaryOrWages><gx:A>52000</gx:A></gx:SalaryOrWages></gx:OrganisationNameDetails></gx:Income></gx:incdtls0001>";
		INCDTLS0001 model = new INCDTLS0001();
		load(model, saved);

		TaxReturnINCDTLS0001VBox form = new TaxReturnINCDTLS0001VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		park(form, model);

		INCDTLS0001Income income = (INCDTLS0001Income) model.getChildElementSet("Income").get(0);
		assertEquals(null, income.getGovernmentBenefit());
		assertEquals("52000", income.getSalaryOrWages().getChildValue("A"));
	}

	/**
	 * A car row of the 2019-2025 deductions schedule comes back on screen from the model and keeps
	 * its kilometres when the schedule is parked again.
	 */
	@Test
	void deductionsCarRowSurvivesPark() throws Exception
	{
		String saved = "<gx:ddctns0001 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Car>"
				+ "<gx:IncomeTaxDeductionCarBusinessKilometresN>1000</gx:IncomeTaxDeductionCarBusinessKilometresN></gx:Car></gx:ddctns0001>";
		DDCTNS0001 model = new DDCTNS0001();
		load(model, saved);

		TaxReturnDDCTNS0001VBox form = new TaxReturnDDCTNS0001VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		DDCTNS0001 parked = new DDCTNS0001();
		park(form, parked);

		List<ZalrotroElement> cars = parked.getChildElementSet("Car");
		assertEquals(1, cars.size());
		assertEquals("1000", cars.get(0).getChildValue("IncomeTaxDeductionCarBusinessKilometresN"));
	}

	/**
	 * The international dealings schedule lays out: its title panes inside the flow panes hold
	 * content, so the flow pane's column count finds no missing node.
	 */
	@Test
	void internationalDealingsScheduleLaysOut() throws Exception
	{
		TaxReturnIDS0008VBox form = new TaxReturnIDS0008VBox(error -> fail(error));
		form.initialize();
		form.setModel(new IDS0008());
		new Scene(form, 900, 700);
		form.applyCss();
		form.layout();
	}

	/**
	 * An amount of an income schedule row (dividends) refuses a letter and keeps the last number.
	 */
	@Test
	void incomeDetailsDividendAmountRefusesLetters() throws Exception
	{
		String saved = "<gx:incdtls0001 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Dividends>"
				+ "<gx:UnfrankedAusPlus>300</gx:UnfrankedAusPlus></gx:Dividends></gx:incdtls0001>";
		INCDTLS0001 model = new INCDTLS0001();
		load(model, saved);

		TaxReturnINCDTLS0001VBox form = new TaxReturnINCDTLS0001VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroLabelText unfranked = (ZalrotroLabelText) find(form, "UnfrankedAusPlus");
		unfranked.setText("3o00");
		park(form, model);

		assertEquals("300.00", model.getChildElementSet("Dividends").get(0).getChildValue("UnfrankedAusPlus"));
	}

	/**
	 * Adding a second foreign employment to an income statement is refused with a message, and the
	 * foreign employment already there keeps its amount.
	 */
	@Test
	void incomeDetailsSecondForeignEmploymentKeepsTheFirst() throws Exception
	{
		String saved = "<gx:incdtls0001 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Income><gx:OrganisationNameDetails><gx:ForeignEmployment>"
				+ "<gx:InternationalDealingsForeignIncomeGrossA>8000</gx:InternationalDealingsForeignIncomeGrossA>"
				+ "</gx:ForeignEmployment></gx:OrganisationNameDetails></gx:Income></gx:incdtls0001>";
		INCDTLS0001 model = new INCDTLS0001();
		load(model, saved);

		List<String> errors = new ArrayList<>();
		TaxReturnINCDTLS0001VBox form = new TaxReturnINCDTLS0001VBox(errors::add);
		form.initialize();
		form.setModel(model);
		TaxYear2021FormTest.press(form, "Add foreign employment");
		park(form, model);

		assertEquals(1, errors.size());
		INCDTLS0001Income income = (INCDTLS0001Income) model.getChildElementSet("Income").get(0);
		assertNotNull(income.getForeignEmployment());
		assertEquals("8000", income.getForeignEmployment().getChildValue("InternationalDealingsForeignIncomeGrossA"));
	}
}
