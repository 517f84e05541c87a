/*
 * Checks, for each base return type, that an amount typed on the page reaches the gateway. The
 * test fills in a return through TaxReturnPageTest's page helpers and saves it. It then rebuilds
 * the lodgement documents from the saved return, gets a token, and lodges through the desktop key
 * wrapper. The gateway stub writes every attachment it receives as a file in a shared temporary
 * directory, whose path is passed through a system property. The test reads those files back to
 * find the typed value.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import au.com.zalrotro.trn.TaxReturn;

import com.sun.net.httpserver.HttpServer;

/**
 * A return of each base type, with a value typed on the page and saved, lodged from behind the
 * licence check (the documents the lodgement builds, the token request and the Single-sync send)
 * to the gateway stand-in: its record of what it received holds the value.
 */
public class TaxReturnLodgeTest {
	/**
	 * One stub server is shared by every parameter run.
	 */
	static HttpServer server;

	/**
	 * The directory is static, so it exists before start passes its path to the stub.
	 */
	@TempDir
	static Path received;

	@BeforeAll
	static void start() throws Exception {
		// The JavaFX toolkit has to be running before any page controller is loaded.
		BusinessMessageTest.startToolkit();
		server = stubs.StandIns.start(0, "3.1.0");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// The gateway stub writes what it receives into this directory.
		System.setProperty("stubs.gateway.received", received.toString());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
		// Both properties are cleared so later test classes do not send to a stopped server.
		System.clearProperty("stubs.gateway.received");
	}

	static Stream<Arguments> baseTypes() {
		// Each row gives the page type code, the attachment's document name, the service namespace
		// and the builder that turns the saved return into its XBRL document.
		return Stream.of(Arguments.of("iitr0013", "IITR", "http://sbr.gov.au/ato/iitr/2026", (Function<TaxReturn, Document>) TaxReturn::buildIITR0013Document),
				Arguments.of("ctr0017", "CTR", "http://sbr.gov.au/ato/ctr/2026", (Function<TaxReturn, Document>) TaxReturn::buildCTR0017Document),
				Arguments.of("ptr0013_2026", "PTR", "http://sbr.gov.au/ato/ptr/2026", (Function<TaxReturn, Document>) TaxReturn::buildPTR0013Document),
				Arguments.of("trt0014", "TRT", "http://sbr.gov.au/ato/trt/2026", (Function<TaxReturn, Document>) TaxReturn::buildTRT0014Document),
				Arguments.of("smsf0015", "SMSFAR", "http://sbr.gov.au/ato/smsfar/2026", (Function<TaxReturn, Document>) TaxReturn::buildSMSF0015Document));
	}

	static ZalrotroSBRAttachment attachment(Document doc, int n, String name, String type) throws Exception {
		// A null here means the builder made no document, and the message names which one.
		assertNotNull(doc, name + " document not built");
		// The attachment name is numbered from n, and record looks the file up by the same n.
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachmentGzip(doc, "Attachment" + n);
		gatt.setDocumentName(name);
		gatt.setDocumentType(type);
		return gatt;
	}

	static String record(String messageId, int n, String name) throws Exception {
		// The file name is the message id with @ replaced, then the attachment number and the
		// document name; for example ctr0017@test, 2 and LS give ctr0017_test_2_LS.xml.
		return Files.readString(received.resolve(messageId.replace('@', '_') + "_" + n + "_" + name + ".xml"));
	}

	@ParameterizedTest
	@MethodSource("baseTypes")
	void theGatewayReceivesTheValueTypedOnThePage(String type, String docName, String service, Function<TaxReturn, Document> build, @TempDir Path dir)
			throws Exception {
		// The page helpers are reused with this run's temporary directory, so each run gets its
		// own business file and keystore.
		TaxReturnPageTest pages = new TaxReturnPageTest();
		pages.dir = dir;
		pages.openBusiness(TaxReturnPageTest.VALID_ABN);
		// The page work runs on the FX thread, and the number of the saved return is brought back
		// out.
		String number = BusinessMessageTest.onFx(() -> {
			TaxReturnTaxReturnController page = pages.openReturn(type, null);
			TaxReturnPageTest.inputBox(page.schedulePlaceholder).setZalrotroElementValue("4321");
			page.saveTaxReturn();
			// Company returns also get an LS schedule, so the test checks that a second attachment
			// gets through.
			if (type.startsWith("ctr")) {
				page.displaySchedule("ls0006");
				TaxReturnPageTest.amounts(page.schedulePlaceholder, new ArrayList<>()).get(0).setZalrotroElementValue("765");
				page.saveTaxReturn();
			}
			return page.taxReturnNumberLabel.getZalrotroElementValue();
		});
		// The return is reloaded through the API by its number, so the lodged document is built
		// from what was saved, not from the page.
		TaxReturn taxReturn = pages.sc.zalrotroAPI.getTaxReturn(number).getBusiness().getTaxReturn(0);
		ArrayList<ZalrotroSBRAttachment> gattl = new ArrayList<ZalrotroSBRAttachment>();
		gattl.add(attachment(build.apply(taxReturn), 1, docName, "BASE"));
		if (type.startsWith("ctr")) {
			// The LS document is built for the return's own start and end dates.
			gattl.add(attachment(taxReturn.getLS0006().buildLS0006Document(taxReturn.getStartDate(), taxReturn.getEndDate()), 2, "LS", "SCHEDULE"));
		}

		FAS3Desktop.ZalrotroAUSKeyWrapper wrapper = ((ZalrotroFileAPI) pages.sc.zalrotroAPI).zalrotroAUSKeyWrapper;
		// The credential alias and password match the keystore that openBusiness writes.
		Node token = wrapper.buildAndSendSTSDocument(null, null, "ABRD:1", "credpass");
		String messageId = type + "@test";
		// The action comes from the type by keeping the three digits after the first 0. For
		// example, iitr0013 gives Validate.013.00, and ptr0013_2026 also gives 013 because the
		// trailing .* drops _2026.
		ZalrotroSBRResponse response = wrapper.buildAndSendLodgeDocument(token, null, null, TaxReturnPageTest.VALID_ABN, null, "123456782", service,
				"Validate." + type.replaceAll("\\D*0(\\d{3}).*", "$1") + ".00", messageId, "2026-07-01T00:00:00Z", gattl, null, null, "ABRD:1", "credpass");
		// Only the gateway's record files are checked, so the response is closed without being
		// read.
		response.close();

		String base = record(messageId, 1, docName);
		// The typed 4321 must appear as the text of an element in the base document.
		assertTrue(base.contains(">4321</"), type + " lodged without the typed value: " + base);
		assertTrue(base.contains("contextRef=\"RP"), base);
		// no agent: no intermediary context without its identifier
		assertFalse(base.contains("http://www.ato.gov.au/abn\"/>"), base);
		if (type.startsWith("ctr")) {
			// The 765 typed into the LS schedule must reach the second attachment.
			assertTrue(record(messageId, 2, "LS").contains(">765</"));
		}
	}
}
