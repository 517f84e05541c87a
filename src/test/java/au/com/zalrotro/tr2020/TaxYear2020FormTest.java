package au.com.zalrotro.tr2020;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;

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

	@Test
	void rentalScheduleKeepsTypedAmountAndPropertyRowWhenParked() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		String saved = "<gx:rntlprpty0001 xmlns:gx=\"http://www.zalrotro.com.au/\">"
				+ "<gx:Identifiers.TaxFileNumber.Identifier>123456782</gx:Identifiers.TaxFileNumber.Identifier>"
				+ "<gx:Property><gx:RealEstateProperty.Ownership.Percent>50</gx:RealEstateProperty.Ownership.Percent></gx:Property>"
				+ "</gx:rntlprpty0001>";
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		RNTLPRPTY0001 model = new RNTLPRPTY0001();
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnRNTLPRPTY0001VBox form = new TaxReturnRNTLPRPTY0001VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroLabelText rent = (ZalrotroLabelText) find(form, "Income.RealEstateProperty.Rental.Amount");
		assertNotNull(rent);
		rent.setText("1000.00");

		// parked the way the tax return page does it: screen -> gx document -> model
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		RNTLPRPTY0001 parked = new RNTLPRPTY0001();
		parked.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		List<ZalrotroElement> properties = parked.getChildElementSet("Property");
		assertEquals(1, properties.size());
		assertEquals("123456782", parked.getChildValue("Identifiers.TaxFileNumber.Identifier"));
		assertEquals("1000.00", properties.get(0).getChildValue("Income.RealEstateProperty.Rental.Amount"));
		assertEquals("500.00", properties.get(0).getChildValue("Income.RealEstateProperty.Rental.Amount.Portion"));
	}

	/** A family trust election keeps its trustee row under RP, where the form reloads it from, when parked. */
	@Test
	void familyTrustElectionKeepsTrusteeRowUnderRpWhenParked() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		String saved = "<gx:fter0003 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:RP><gx:Trustee/></gx:RP></gx:fter0003>";
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		FTER0003 model = new FTER0003();
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnFTER0003VBox form = new TaxReturnFTER0003VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		FTER0003 parked = new FTER0003();
		parked.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		assertEquals(1, parked.getChildElementSet("RP").get(0).getChildElementSet("Trustee").size());
	}

	/** An interposed entity election keeps its trustee-or-partner row under RP's election details when parked. */
	@Test
	void interposedEntityElectionKeepsTrusteeOrPartnerRowWhenParked() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		String saved = "<gx:iee0004 xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:RP><gx:InterposedEntityElectionRevocationDetails>"
				+ "<gx:TrusteeOrPartner/></gx:InterposedEntityElectionRevocationDetails></gx:RP></gx:iee0004>";
		Document in = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		IEE0004 model = new IEE0004();
		model.loadDocumentElement(in, in.getDocumentElement());

		TaxReturnIEE0004VBox form = new TaxReturnIEE0004VBox(error -> fail(error));
		form.initialize();
		form.setModel(model);
		ZalrotroVBox placeholder = new ZalrotroVBox();
		placeholder.getChildren().add(form);
		Document out = dbf.newDocumentBuilder().newDocument();
		placeholder.buildZalrotroXBRL(out, null);
		IEE0004 parked = new IEE0004();
		parked.loadDocumentElementOverwriteFull(out, out.getDocumentElement());

		assertEquals(1, parked.getChildElementSet("RP").get(0).getChildElementSet("InterposedEntityElectionRevocationDetails").get(0)
				.getChildElementSet("TrusteeOrPartner").size());
	}
}
