package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.LicenseFee;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import com.sun.net.httpserver.HttpServer;

/**
 * A hosted business through ZalrotroHostedAPI against the hosted server stand-in, started
 * in-process on a free port and reached through the base URL setting.
 */
public class HostedApiTest {
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from the
		// server's address.
		server = stubs.StandIns.start(0, "3.1.0");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
	}

	/**
	 * Builds a document with one posted transaction of the given type, holding one line on the
	 * account with the given amount.
	 */
	static ZalrotroTrnXBRL transaction(String type, String date, String accountIdentifier, double amount) throws Exception {
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		Transaction t = gx.addBlankTransaction();
		t.setTransactionType(type);
		t.setTransactionStatus("posted");
		t.setTransactionDate(date);
		TransactionLine tl = t.addBlankTransactionLine();
		tl.getOrAddAccount().setAccountIdentifier(accountIdentifier);
		tl.setAmount(amount);
		return gx;
	}

	@Test
	void hostedBusinessKeepsItsDataComputesTotalsAndRefusesLodging() throws Exception {
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Test User");
		Profile profile = new Profile();
		profile.setFirstName("Test");
		profile.setLastName("User");
		ZalrotroHostedAPI api = new ZalrotroHostedAPI(null, key, profile);

		ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
		BusinessMasterFile bmf = business.initBusiness().getOrAddBusinessMasterFile();
		bmf.setBusinessLegalName("Hosted Test Pty Ltd");
		bmf.getOrAddLicenseFee().setLicenseFeeLevel("0to4");
		api.saveBusiness(business);
		assertNotNull(api.getBusinessIdentifier());
		LicenseFee fee = api.getBusinessMasterFile().getLicenseFee();
		// The server prices fee level "0to4" at 180.00.
		assertEquals("180.00", fee.getLicenseFeeAmount());
		// No licence expiry is set yet, so asking for the fee's invoice fails with an ERRORPAYMENT
		// message.
		assertNull(api.getBusiness().getBusinessMasterFileLicenseExpiresAsDate());
		Exception unpaid = assertThrows(Exception.class, () -> api.getBusinessInvoice(fee.getLicenseFeeIdentifier()));
		assertTrue(unpaid.getMessage().startsWith("ERRORPAYMENT"));

		ZalrotroTrnXBRL account = new ZalrotroTrnXBRL();
		account.addBlankTransaction().addBlankTransactionLine().getOrAddAccount().setAccountName("Sales");
		// The account identifier is assigned on save and read from the returned document.
		String accountIdentifier = api.saveAccount(account).getTransactionArrayList().get(0).getAccountIdentifier();
		assertEquals("Sales", api.getZalrotroTrnXBRLAccount().getAccountTransaction(accountIdentifier).getAccountName());

		String number = api.saveTransaction(transaction("sales_invoice", "2024-08-15", accountIdentifier, 110.0)).getTransactionArrayList().get(0)
				.getTransactionNumber();
		api.saveTransaction(transaction("general_journal", "2024-09-01", accountIdentifier, 20.0));
		Document saved = api.getTransactionDocument(number);
		ZalrotroTrnXBRL back = new ZalrotroTrnXBRL();
		back.loadDocumentElement(saved, saved.getDocumentElement());
		assertEquals(110.0, back.getBusiness().getTransactionByTransactionNumber(number).getTotalAmount(), 0.001);

		// a sale counts negative in the account total
		double total = 0.0;
		// The sale of 110 gives a debit of -110 and the journal of 20 gives +20, so the two totals
		// sum to -90.
		for (Transaction t : api.getAccountProvisionTotals(null, LocalDate.of(2024, 7, 1), LocalDate.of(2025, 6, 30), null, null, null, null)) {
			total += t.getTransactionLine(0).getDebitAmount(t.getTransactionType());
		}
		assertEquals(-90.0, total, 0.001);

		ZalrotroTrnXBRL batch = new ZalrotroTrnXBRL();
		batch.addBlankBatch().setBatchIdentifier("B1");
		// The business still has no paid licence, so lodging a batch is refused with an
		// ERRORLICENSE message.
		Exception refused = assertThrows(Exception.class, () -> api.lodgeSTP(batch, "Submit", "signed-identifier", "secret1", null, null, null));
		assertTrue(refused.getMessage().startsWith("ERRORLICENSE"));
	}
}
