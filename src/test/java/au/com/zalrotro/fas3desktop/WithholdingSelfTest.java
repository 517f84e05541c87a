package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/** The job behind "FAS3Desktop test": the withholding amounts of every tax scale against the tax tables. */
class WithholdingSelfTest {

	@Test
	void withholdingAmountsMatchTheTaxTables() {
		assertDoesNotThrow(() -> new PaySlipEditFormController().testWithholdingAmounts());
	}
}
