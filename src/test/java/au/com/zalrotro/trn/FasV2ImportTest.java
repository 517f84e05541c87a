/*
 * Reads a small FAS version 2 export into a ZalrotroTrnXBRL through its list loaders and checks
 * which records and transactions arrive. export() parses one fixed namespace-aware document
 * holding a provision, accounts, a counterparty, three batches and two transactions. START and END
 * give the ledger year as strings. The first test runs every loader in the order the class comment
 * refers to; the second runs only the batch loaders, with the pay slip batch step called twice.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The FAS version 2 export read into the lists, in the order the hosted import runs the loaders.
 */
class FasV2ImportTest {
	private static final String START = "2024-07-01";
	private static final String END = "2025-06-30";

	/**
	 * B2 and B3 are both paid before START, but only B2 is named by pay slip T1. T2 is dated 2020,
	 * outside the year.
	 */
	private static Document export() throws Exception {
		String x = "<export xmlns='urn:fas2'>"
				+ "<provision><provisionIdentifier>P1</provisionIdentifier></provision>"
				+ "<account><accountIdentifier>A1</accountIdentifier></account>"
				+ "<accountMeasurable><accountIdentifier>A2</accountIdentifier></accountMeasurable>"
				+ "<accountMeasurable><accountIdentifier>A1</accountIdentifier></accountMeasurable>"
				+ "<counterparty><counterpartyIdentifier>C1</counterpartyIdentifier></counterparty>"
				+ "<batch><batchIdentifier>B1</batchIdentifier><batchPaymentDate>2024-08-01</batchPaymentDate></batch>"
				+ "<batch><batchIdentifier>B2</batchIdentifier><batchPaymentDate>2023-01-01</batchPaymentDate></batch>"
				+ "<batch><batchIdentifier>B3</batchIdentifier><batchPaymentDate>2023-01-01</batchPaymentDate></batch>"
				+ "<transaction><transactionNumber>T1</transactionNumber><transactionType>pay_slip</transactionType>"
				+ "<transactionDate>2024-09-01</transactionDate><batch><batchIdentifier>B2</batchIdentifier></batch>"
				+ "<transactionLine><account><accountIdentifier>A9</accountIdentifier></account></transactionLine></transaction>"
				+ "<transaction><transactionNumber>T2</transactionNumber><transactionDate>2020-09-01</transactionDate></transaction>"
				+ "</export>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(x.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void importsRecordsAndTheLedgerYearsTransactions() throws Exception {
		Document doc = export();
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initBusiness();
		gx.loadFasV2ProvisionList(doc);
		gx.loadFasV2AccountList(doc);
		// A1 comes in both as an account and as a measurable account; the count below shows it is
		// kept once.
		gx.loadFasV2AccountListMeasurable(doc);
		gx.loadFasV2CounterypartyList(doc);
		gx.loadFasV2Batches(doc, START, END);
		gx.loadFasV2Transactions(doc, START, END, true);
		gx.loadFasV2AddPaySlipBatches(doc, START, END);

		assertNotNull(gx.getProvisionTransaction("P1"));
		assertNotNull(gx.getAccountTransaction("A2"));
		assertNotNull(gx.getCounterpartyTransaction("C1"));
		assertEquals("T1", gx.getBusiness().getTransactionByTransactionNumber("T1").getTransactionNumber());
		assertNull(gx.getBusiness().getTransactionByTransactionNumber("T2"));
		// P1, A1, A2, C1, B1, T1 and B2 (the pay slip's batch paid before the ledger start); A1 once,
		// B3 not, and the account inside the pay slip (A9) is part of T1, not an account record
		assertEquals(7, gx.getTransactionArrayList().size());
	}

	@Test
	void paySlipBatchesComeWithoutLoadedTransactions() throws Exception {
		Document doc = export();
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		gx.initBusiness();
		gx.loadFasV2Batches(doc, START, END);
		gx.loadFasV2AddPaySlipBatches(doc, START, END);
		// Running the pay slip step a second time adds nothing: the count stays at 2, B1 and B2.
		gx.loadFasV2AddPaySlipBatches(doc, START, END);

		assertNotNull(gx.getBatchTransaction("B1"));
		assertNotNull(gx.getBatchTransaction("B2"));
		assertNull(gx.getBatchTransaction("B3"));
		assertEquals(2, gx.getTransactionArrayList().size());
	}
}
