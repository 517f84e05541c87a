package au.com.zalrotro.tr2026;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.fail;

import au.com.zalrotro.trn.INCDTLS0007;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
	 * The 2026 income schedule opens on a new model: the form offers no early stage offsets, but
	 * the row loading it inherits still reads that list.
	 */
	@Test
	void incomeScheduleOpensOnANewModel() throws Exception
	{
		TaxReturnINCDTLS0007VBox form = new TaxReturnINCDTLS0007VBox(error -> fail(error));
		form.initialize();
		assertDoesNotThrow(() -> form.setModel(new INCDTLS0007()));
	}
}
