package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The job behind "FAS3Desktop test": the withholding amounts of every tax scale against the tax tables. */
class WithholdingSelfTest {

	@Test
	void withholdingAmountsMatchTheTaxTables() throws Exception {
		// The self-test reports each mismatch as an "ERROR" line on standard error.
		PrintStream err = System.err;
		ByteArrayOutputStream mismatches = new ByteArrayOutputStream();
		System.setErr(new PrintStream(mismatches, true, "UTF-8"));
		try {
			new PaySlipEditFormController().testWithholdingAmounts();
		} finally {
			System.setErr(err);
		}
		assertEquals("", mismatches.toString("UTF-8"));
	}
}
