/*
 * Seeds a new local business file from the bundled provision and account XML templates, in the GST
 * or the no-GST variant, and checks what the file then holds. seededFile creates an owner key,
 * makes the file with that key's certificate as its access list, and saves provisions before
 * accounts through ZalrotroFileAPI. The tests read the gross BAS classifications of the saved
 * provisions. Each account that names a default provision must find that provision in the same
 * file.
 */
package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * A new local business file is seeded the way NewBusinessController.saveNewBusiness seeds it: the
 * provision template and then the account template, GST or no GST, saved through the file API.
 */
public class NewBusinessTemplatesTest {

	@TempDir
	Path dir;

	/**
	 * Parses the named resource under templates namespace-aware, so the gx-prefixed elements keep
	 * their namespace for loadDocumentElement; each call returns a new object holding the whole
	 * template.
	 */
	static ZalrotroTrnXBRL template(String name) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(FAS3Desktop.class.getResourceAsStream("templates/" + name));
		ZalrotroTrnXBRL x = new ZalrotroTrnXBRL();
		x.loadDocumentElement(d, d.getDocumentElement());
		return x;
	}

	ZalrotroAPI seededFile(String fileName, boolean gst) throws Exception {
		// as SceneController.createNewZalrotroFileAPI makes the file: the owner's certificate is the access list
		ZalrotroAUSKey key = new ZalrotroAUSKey();
		key.generatePrivateKey("secret1".toCharArray(), "Owner");
		ZalrotroFile zf = new ZalrotroFile("Owner");
		zf.createFile(new File(dir.toFile(), fileName), null, false);
		zf.createZalrotroCertificateList(key.getPublicKeyPEM().getBytes());
		// No profile or machine credential is given; these tests only save and read records
		// through the file.
		ZalrotroAPI api = new ZalrotroFileAPI(zf, key, null, null);
		// Provisions go in before accounts, in the order the class comment describes, so account
		// default provisions can be looked up against an already saved provision set.
		api.saveProvision(template(gst ? "provision.xml" : "provision_nogst.xml"));
		api.saveAccount(template(gst ? "account.xml" : "account_nogst.xml"));
		return api;
	}

	/**
	 * A set collapses duplicates, so only presence is tested; a provision without a gross BAS
	 * classification adds null.
	 */
	static Set<String> basClassifications(ZalrotroAPI api) throws Exception {
		Set<String> s = new HashSet<>();
		for (Transaction t : api.getZalrotroTrnXBRLProvision().getBusiness().getTransactionArrayList()) {
			s.add(t.getProvisionGrossBASClassification());
		}
		return s;
	}

	@Test
	void gstFileGetsTheGstCodesAndEveryDefaultProvisionResolves() throws Exception {
		ZalrotroAPI api = seededFile("gst.fas", true);

		Set<String> bas = basClassifications(api);
		for (String c : new String[] { "GST_Taxable_Sales", "GST_Free_Sales", "Export_Sales", "Input_Taxed_Sales",
				"Non_Capital_Purchases", "Capital_Purchases", "GST_Free_Purchases", "Purchases_for_Input_Taxed_Sales" }) {
			assertTrue(bas.contains(c), c);
		}
		for (Transaction t : api.getZalrotroTrnXBRLAccount().getBusiness().getTransactionArrayList()) {
			String dp = t.getAccountDefaultProvisionIdentifier();
			// Accounts without a default provision are skipped; any that name one must resolve,
			// and the account name becomes the failure message.
			if (dp != null) {
				assertNotNull(api.getProvisionTransaction(dp), t.getAccountName());
			}
		}
		// the records File upgrade looks up by identifier are there and already upgraded
		assertEquals("PAYGW", api.getProvisionTransaction("dd93153b-2a56-4c90-8509-5cd2bf33ab04").getProvisionTaxPSClassification());
		assertEquals("Time and a half", api.getAccountTransaction("9aee1d08-4f0c-4d4f-a8fd-c02d2da38ffc").getAccountName());
	}

	@Test
	void noGstFileHasNoGstCodesAndKeepsThePayrollOnes() throws Exception {
		ZalrotroAPI api = seededFile("nogst.fas", false);

		Set<String> bas = basClassifications(api);
		// The no-GST template must lack the sales and purchase GST codes yet keep the withholding
		// one; the set's text is the failure message.
		assertTrue(!bas.contains("GST_Taxable_Sales") && !bas.contains("Non_Capital_Purchases"), bas.toString());
		assertTrue(bas.contains("PAYG_Withholding_Payable"), bas.toString());
		for (Transaction t : api.getZalrotroTrnXBRLAccount().getBusiness().getTransactionArrayList()) {
			String dp = t.getAccountDefaultProvisionIdentifier();
			if (dp != null) {
				assertNotNull(api.getProvisionTransaction(dp), t.getAccountName());
			}
		}
	}
}
