package au.com.zalrotro.tr2026;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TaxYear2026FormTest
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
	 * The 2026 income schedule opens on its model (the form offers no early stage offsets, but
	 * the rows it inherits still read that list) and keeps a saved salary when parked again.
	 */
	@Test
	void incomeScheduleOpensAndKeepsASalary() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		String saved = "<gx:incdtls0007 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:Income><gx:OrganisationNameDetails>"
				+ "<gx:SalaryOrWages><gx:A>61000</gx:A></gx:SalaryOrWages></gx:OrganisationNameDetails></gx:Income></gx:incdtls0007>";
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		INCDTLS0007 model = new INCDTLS0007();
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnINCDTLS0007VBox form = new TaxReturnINCDTLS0007VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		model.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		INCDTLS0001Income income = (INCDTLS0001Income) model.getChildElementSet("Income").get(0);
		assertEquals("61000", income.getSalaryOrWages().getChildValue("A"));
	}
}
