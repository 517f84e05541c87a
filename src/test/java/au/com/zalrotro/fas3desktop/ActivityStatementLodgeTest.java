package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import com.sun.net.httpserver.HttpServer;

/**
 * The activity statement download, prefill and lodgement from behind the licence check,
 * as TaxReturnLodgeTest lodges a return: the requests the program builds after its usage check go
 * to the gateway stand-in, whose record of what it received holds the lodged boxes.
 */
public class ActivityStatementLodgeTest {
	@TempDir
	Path dir;

	/** One document sent as saveActivityStatementListDownloadInThread and saveActivityStatementLodgeInThread send it, past their usage check. */
	static ZalrotroSBRResponse send(ZalrotroFileAPI api, Document doc, String action, String messageId) throws Exception {
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(doc, "Attachment01", null);
		gatt.setDocumentName("AS");
		gatt.setDocumentType("BASE");
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<>();
		gattl.add(gatt);
		Node token = api.zalrotroAUSKeyWrapper.buildAndSendSTSDocument(null, null, "ABRD:1", "credpass");
		ZalrotroSBRResponse response = api.zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(token, null, null, TaxReturnPageTest.VALID_ABN, null, "123456782",
				"http://sbr.gov.au/ato/as/2009", action, messageId, "2027-01-05T00:00:00Z", gattl, null, null, "ABRD:1", "credpass");
		response.parseResponse();
		return response;
	}

	/** The list download's List request for the second half of 2026; the statements it gives, numbered by their document identifiers. */
	static ActivityStatementList download(ZalrotroFileAPI api, String messageId) throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initActivityStatementList();
		ActivityStatementList asl = gx.getActivityStatementList();
		asl.setActivityStatementListABN(TaxReturnPageTest.VALID_ABN);
		asl.setActivityStatementListTFN("123456782");
		asl.setStartDate("2026-07-01");
		asl.setEndDate("2026-12-31");
		asl.setReport_Statement_SearchCriteriaGroupStatus_Code("All");
		ZalrotroSBRResponse response = send(api, asl.buildActivityStatementListDocument(), "List.001.00", messageId);
		Document business = response.getDocumentByFilename("BusinessResponse");
		response.close();
		asl.getActivityStatementListResponse().loadSBRDocumentElement(business, business.getDocumentElement());
		for (ASLStatement s : asl.getActivityStatementListResponse().getASLStatementList()) {
			s.setActivityStatementNumber(s.getBusinessDocument_GovernmentGeneratedIdentifier_Text());
		}
		api.saveActivityStatementList(gx);
		return asl;
	}

	@Test
	void theOutstandingStatementsArePrefilledAndTheLodgedBoxesReachTheGateway() throws Exception {
		BusinessMessageTest.startToolkit();
		HttpServer server = stubs.StandIns.start(0, "3.1.0");
		Path received = dir.resolve("received");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("stubs.gateway.received", received.toString());
		try {
			lodge(received);
		} finally {
			server.stop(0);
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
			System.clearProperty("stubs.gateway.received");
		}
	}

	void lodge(Path received) throws Exception {
		TaxReturnPageTest pages = new TaxReturnPageTest();
		pages.dir = dir;
		pages.openBusiness(TaxReturnPageTest.VALID_ABN);
		ZalrotroFileAPI api = (ZalrotroFileAPI) pages.sc.zalrotroAPI;
		api.saveProvision(NewBusinessTemplatesTest.template("provision.xml"));
		api.saveAccount(NewBusinessTemplatesTest.template("account.xml"));

		// The two quarters of the period are outstanding; the prefill fills each in
		ActivityStatementList asl = download(api, "asl@test");
		ArrayList<ASLStatement> listed = asl.getActivityStatementListResponse().getASLStatementList();
		assertEquals(2, listed.size());
		String october = listed.get(1).getActivityStatementNumber();
		assertEquals("2026-10-01", listed.get(1).getStartDate());
		api.activityStatementPrefillDownloadInThread(asl, "ABRD:1", "credpass");
		ActivityStatement as = api.getActivityStatement(october).getActivityStatement();
		assertEquals("prefill_complete", as.getSBRDocumentStatus());
		assertEquals(october, as.getBusinessDocumentGovernmentGeneratedIdentifierText());
		assertNotNull(as.getGSTObligation());

		// A sale of 110 with 10 GST in the quarter, prepared and lodged
		BookkeepingJobsTest.save(api, "sales_invoice", "2026-11-15", null, BookkeepingJobsTest.account(api, "Sales"), 110.0,
				BookkeepingJobsTest.provision(api, "GST on sales"), 10.0);
		as = ActivityStatementJobTest.prepare(api, october, LocalDate.of(2026, 10, 1), LocalDate.of(2026, 12, 31));
		send(api, as.buildActivityStatementDocument("lodge"), "Submit.001.00", "as@test").close();
		String lodged = Files.readString(received.resolve("as_test_1_AS.xml"));
		assertTrue(lodged.matches("(?s).*GoodsAndServicesTaxPayableAmount[^>]*>10</.*"), lodged);
		assertTrue(lodged.matches("(?s).*IncomeSaleOfGoodsAndServicesWholeAmount[^>]*>110</.*"), lodged);
		assertTrue(lodged.contains(">" + october + "</"), lodged);

		// the lodged quarter is no longer outstanding
		assertEquals(1, download(api, "asl2@test").getActivityStatementListResponse().getASLStatementList().size());
	}
}
