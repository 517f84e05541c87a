/*
 * Builds small business ledgers in memory with ZalrotroTrnXBRL and checks their totals, master
 * record lookups, status filters, activity statement marking and loading from hand-written XML.
 * The helper methods create transactions and lines, and every transaction they make has
 * counterparty C1. ledger() builds the shared fixture: the master records for account A1,
 * provision P1 and counterparty C1 each sit inside a blank transaction of their own, next to
 * payment T1 with two lines. reload writes a ledger to XML text and parses it back, so a test sees
 * only what survived serialisation. FROM and TO bound the year that most queries use.
 */
package au.com.zalrotro.trn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class BusinessLedgerTest {
	/**
	 * T1 in the fixture, dated 15 August 2024, falls between FROM and TO.
	 */
	private static final LocalDate FROM = LocalDate.of(2024, 7, 1);
	private static final LocalDate TO = LocalDate.of(2025, 6, 30);

	/** Saves as text and reads back, as the program does with its business files. */
	private static ZalrotroTrnXBRL reload(ZalrotroTrnXBRL x) throws Exception {
		StringWriter sw = new StringWriter();
		// The default Transformer writes the built document to a String, which is encoded as UTF-8
		// and parsed namespace-aware into a new ZalrotroTrnXBRL.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(x.buildDocument()), new StreamResult(sw));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL loaded = new ZalrotroTrnXBRL();
		loaded.loadDocumentElement(d, d.getDocumentElement());
		return loaded;
	}

	/**
	 * Adds a blank transaction to x and sets each field from a string. Counterparty C1 is fixed,
	 * which the counterparty and trash queries below rely on.
	 */
	private static Transaction transaction(ZalrotroTrnXBRL x, String number, String type, String status, String date) throws Exception {
		Transaction t = x.addBlankTransaction();
		t.setTransactionNumber(number);
		t.setTransactionType(type);
		t.setTransactionStatus(status);
		t.setTransactionDate(date);
		t.setCounterpartyIdentifier("C1");
		return t;
	}

	/**
	 * The provision identifier and provisionAmount are set only when provision is non-null, so the
	 * 0 passed for A2 in ledger() is ignored.
	 */
	private static TransactionLine line(Transaction t, String account, String provision, double amount, double provisionAmount) throws Exception {
		TransactionLine tl = t.addBlankTransactionLine();
		tl.setAccountIdentifier(account);
		if(provision != null) {
			tl.setProvisionIdentifier(provision);
			tl.setProvisionAmount(provisionAmount);
		}
		tl.setAmount(amount);
		return tl;
	}

	/** A business holding an account, a provision, a counterparty and a two-line payment. */
	private static ZalrotroTrnXBRL ledger() throws Exception {
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		x.initBusiness().getOrAddBusinessMasterFile().setBusinessLegalName("Acme Pty Ltd");
		// The account record lives on the line of its own blank transaction, created by
		// getOrAddAccount; provision P1 is held the same way.
		Account a = x.addBlankTransaction().addBlankTransactionLine().getOrAddAccount();
		a.setAccountIdentifier("A1");
		a.setAccountName("Office supplies");
		Provision p = x.addBlankTransaction().addBlankTransactionLine().getOrAddProvision();
		p.setProvisionIdentifier("P1");
		p.setProvisionName("GST on purchases");
		// The counterparty record C1 is carried by a blank transaction of its own.
		Transaction ct = x.addBlankTransaction();
		ct.setCounterpartyIdentifier("C1");
		ct.getCounterparty().setCounterpartyLegalName("Supplier Ltd");
		Transaction t = transaction(x, "T1", "cash_payment", "posted", "2024-08-15");
		// Line one is 110 to A1 with 10 on P1. Line two is 50 to A2, which has no account record,
		// and carries no provision.
		line(t, "A1", "P1", 110, 10);
		line(t, "A2", null, 50, 0);
		// Gives the lines their numbers, which the save and load test reads back as "2" for index
		// 1.
		t.assignNumbersToTransactionLines();
		return x;
	}

	@Test
	void ledgerSurvivesSaveAndLoadWithItsTotalsAndLookups() throws Exception {
		ZalrotroTrnXBRL x = reload(ledger());

		Business b = x.getBusiness();
		assertEquals("Acme Pty Ltd", b.getBusinessLegalName());
		assertEquals("Office supplies", x.getAccountTransaction("A1").getAccountName());
		assertEquals("GST on purchases", x.getProvisionTransaction("P1").getProvisionName());
		assertEquals("Supplier Ltd", x.getCounterpartyTransaction("C1").getCounterpartyLegalName());

		Transaction t = b.getTransactionByTransactionNumber("T1");
		// Totals trace as 110 + 50 = 160, while the provision total takes only the 10 on the P1
		// line.
		assertEquals(2, t.getTransactionLineCount());
		assertEquals("2", t.getTransactionLine(1).getLineNumber());
		assertEquals(LocalDate.of(2024, 8, 15), t.getTransactionDateAsDate());
		assertEquals(160.0, t.getTotalAmount());
		assertEquals(10.0, t.getTotalProvisionAmount());
		// a payment credits the bank with what the lines debit
		assertEquals(-160.0, t.getCreditTotalAmount());
		// The lines use two accounts, A1 and A2, so there is no single account to report.
		assertNull(t.getUniqueAccountIdentifier());

		// false leaves cancelled transactions out; the cancelled test passes true to include them.
		// The other filter arguments are null here.
		List<Transaction.TransactionTransactionLine> byAccount = b.getTransactionLineArrayListByAccount("A1", false, null, FROM, TO, null, null, null, null);
		assertEquals(1, byAccount.size());
		assertEquals(110.0, byAccount.get(0).getDebitAmount());
		// Net of provision: 110 - 10 = 100.
		assertEquals(100.0, byAccount.get(0).getDebitNetAmount());
		assertEquals("T1", byAccount.get(0).getTransactionNumber());
		assertEquals(1, b.getTransactionLineArrayListByProvision("P1", false, null, FROM, TO, null, null, null, null).size());
		// A start of 1 September leaves out T1, dated 15 August.
		assertEquals(0, b.getTransactionLineArrayListByAccount("A1", false, null, LocalDate.of(2024, 9, 1), TO, null, null, null, null).size());
		assertEquals(1, b.getCounterpartyTransactions("C1", FROM, TO).size());
	}

	@Test
	void receiptsAndSalesCountAsCreditsOfTheLineAccount() throws Exception {
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		Transaction sale = transaction(x, "S1", "sales_invoice", "posted", "2024-09-01");
		TransactionLine tl = line(sale, "INC", "P1", 220, 20);
		// For a sales invoice the line counts as a credit, so the debit is negative: -220, and
		// -200 once the 20 provision is taken off.
		assertEquals(-220.0, tl.getDebitAmount("sales_invoice"));
		assertEquals(-200.0, tl.getDebitNetAmount("sales_invoice"));
		assertEquals(20.0, sale.buildTransactionTranscationLine(0).getCreditProvisionAmount());
		// The credit total of a sale is +220, the opposite sign to the payment's -160 above.
		assertEquals(220.0, sale.getCreditTotalAmount());
	}

	@Test
	void masterRecordInUseIsReportedAndDeletionRemovesOnlyItsRecord() throws Exception {
		ZalrotroTrnXBRL x = ledger();
		assertTrue(x.usesAccountIdentifier("A1"));
		assertTrue(x.usesProvisionIdentifier("P1"));
		assertTrue(x.usesCounterpartyIdentifier("C1"));
		// A9 is used nowhere in the fixture.
		assertFalse(x.usesAccountIdentifier("A9"));

		// P1's record is removed while the line of T1 still names P1; account A1's record, held in
		// a separate transaction, stays.
		x.deleteProvision("P1");
		assertNull(x.getProvisionTransaction("P1"));
		assertNotNull(x.getAccountTransaction("A1"));
	}

	@Test
	void cancelledTransactionsLeaveTheLedgerButStayInTheTrash() throws Exception {
		ZalrotroTrnXBRL x = ledger();
		Business b = x.getBusiness();
		// Only the status changes; the transaction itself stays in the business.
		b.getTransactionByTransactionNumber("T1").setTransactionStatus("cancelled");

		assertEquals(0, b.getTransactionLineArrayListByAccount("A1", false, null, FROM, TO, null, null, null, null).size());
		assertEquals(1, b.getTransactionLineArrayListByAccount("A1", true, null, FROM, TO, null, null, null, null).size());
		// The counterparty set filters the trash: C1 matches T1, while C2 in the next call matches
		// nothing.
		ArrayList<Transaction> trash = b.getCancelledTransactions(FROM, TO, new HashSet<String>(Arrays.asList("C1")), null);
		assertEquals(1, trash.size());
		assertEquals("T1", trash.get(0).getTransactionNumber());
		assertEquals(0, b.getCancelledTransactions(FROM, TO, new HashSet<String>(Arrays.asList("C2")), null).size());
		// still in the file, so an account it uses cannot be deleted
		assertTrue(x.usesAccountIdentifier("A1"));
	}

	@Test
	void activityStatementMarksTaxLinesInItsPeriodOnly() throws Exception {
		ZalrotroTrnXBRL x = ledger();
		Business b = x.getBusiness();
		// T2, dated 2 November, is after the 30 September end of the statement.
		Transaction later = transaction(x, "T2", "cash_payment", "posted", "2024-11-02");
		line(later, "A1", "P1", 55, 5);
		Transaction other = transaction(x, "T3", "cash_payment", "posted", "2024-08-20");
		// T3 is inside the period, but its line already belongs to statement AS0.
		line(other, "A1", "P1", 22, 2).setActivityStatementNumber("AS0");

		ArrayList<String> gst = new ArrayList<String>(Arrays.asList("P1"));
		// Over 1 July to 30 September with P1 as the GST provision, only T1's P1 line ends up
		// marked: T2 is outside the dates, T3's line keeps AS0, and T1's A2 line has no provision.
		ArrayList<Transaction.TransactionTransactionLine> marked = b.markActivityStatement("AS1", new HashSet<String>(Arrays.asList("AS1")),
				LocalDate.of(2024, 7, 1), LocalDate.of(2024, 9, 30), gst, null, null, new ArrayList<String>());

		assertEquals(1, marked.size());
		assertEquals("T1", marked.get(0).getTransactionNumber());
		assertEquals(1, b.getASTransactionTransactionLineArrayList("AS1").size());
		// the line of another statement keeps its number
		assertEquals("AS0", b.getTransactionByTransactionNumber("T3").getTransactionLine(0).getActivityStatementNumber());
	}

	@Test
	void documentsBuiltByTheScreensAndTheServerLoad() throws Exception {
		// the shapes the edit screens and the hosted service write by hand
		String xml = "<gx:zalrotro xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:transactionUpdateIdentifier>7</gx:transactionUpdateIdentifier>"
				+ "<gx:transactionPreviousUpdateIdentifier>6</gx:transactionPreviousUpdateIdentifier>"
				+ "<gx:lastUpdateIdentifier><gx:accountUpdateIdentifier>3</gx:accountUpdateIdentifier></gx:lastUpdateIdentifier>"
				+ "<gx:business><gx:transaction><gx:counterparty><gx:counterpartyIdentifier>C1</gx:counterpartyIdentifier></gx:counterparty>"
				+ "<gx:transactionLine><gx:amount>0</gx:amount><gx:account><gx:accountIdentifier>A1</gx:accountIdentifier></gx:account>"
				+ "<gx:provision><gx:provisionIdentifier>P1</gx:provisionIdentifier></gx:provision><gx:provisionAmount>9.5</gx:provisionAmount>"
				+ "<gx:lineType>super</gx:lineType></gx:transactionLine></gx:transaction></gx:business></gx:zalrotro>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		x.loadDocumentElement(d, d.getDocumentElement());

		// The two top-level update identifiers are read as ints. The account identifier nested in
		// lastUpdateIdentifier does not reach the top-level getter, which stays 0.
		assertEquals(7, x.getTransactionUpdateIdentifier());
		assertEquals(6, x.getTransactionPreviousUpdateIdentifier());
		assertEquals(0, x.getAccountUpdateIdentifier());
		assertEquals(3, x.getLastUpdateIdentifier().getAccountUpdateIdentifier());
		Transaction t = x.getBusiness().getTransaction(0);
		assertEquals("C1", t.getCounterpartyIdentifier());
		// With a single line, the transaction reports that line's account, A1.
		assertEquals("A1", t.getAccountIdentifier());
		assertEquals(9.5, t.getFirstTransactionLine().getProvisionAmountAsDouble());
		// A provision named inside a line counts as a use of P1 even though the document has no P1
		// record.
		assertTrue(x.usesProvisionIdentifier("P1"));
	}
}
