package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import au.com.zalrotro.widget.ZalrotroLabelText;

import au.com.zalrotro.trn.Profile;

/**
 * The FAS identity (.fid) file: made as the new identity page makes it, unlocked, its password
 * changed, and the e-mail verification gate that FAS3Desktop puts on a new identity.
 */
public class FasIdentityTest {

	/**
	 * Each test gets a fresh directory, so identity files and their names never clash between
	 * tests.
	 */
	@TempDir
	Path dir;

	/** The steps of NewFasIdentityController.createFasIdentity after the registration. */
	File newIdentity(String password, String version) throws Exception {
		ZalrotroAUSKey gak = new ZalrotroAUSKey();
		// The private key is protected with this password, so only the same password unlocks the
		// file later.
		gak.generatePrivateKey(password.toCharArray(), "Ann Lee");
		Profile profile = new Profile();
		profile.setFirstName("Ann");
		profile.setLastName("Lee");
		profile.setElectronicMailAddressT("ann@example.com");
		// The profile holds the keys as one-line base64, while the file itself gets the PEM forms
		// saved further down.
		profile.setPublicKey(gak.getBase64PublicKeyOneLine());
		profile.setProtectedPrivateKey(gak.getBase64ProtectedPrivateKeyOneLine());
		// The colon in a version is replaced because the version becomes part of the file name,
		// and some file systems refuse colons in names.
		File file = dir.resolve("MyFasIdentity-" + version.replace(':', '_') + ".fid").toFile();
		ZalrotroFile fid = new ZalrotroFile("Ann Lee");
		fid.openFIDFileCreate(file, null, false);
		byte[] privateKeyBytes = gak.getProtectedPrivateKeyPEM().getBytes("UTF-8");
		byte[] publicKeyBytes = gak.getPublicKeyPEM().getBytes("UTF-8");
		fid.saveBytes("private.pem", privateKeyBytes, 0, privateKeyBytes.length);
		fid.saveBytes("public.pem", publicKeyBytes, 0, publicKeyBytes.length);
		fid.createZalrotroCertificateList(publicKeyBytes);
		fid.saveDataSourceDocument("profile.xml", profile.buildDocument());
		// version.length() serves as the byte count because the version strings used here are
		// ASCII, which is one byte per character in UTF-8.
		fid.saveBytes(".version", version.getBytes("UTF-8"), 0, version.length());
		// The file is closed so that open can read it back from disk.
		fid.closeFile();
		return file;
	}

	static FAS3Desktop open(File file) throws Exception {
		FAS3Desktop app = new FAS3Desktop();
		app.openFASIdentityFile(null, file);
		return app;
	}

	/**
	 * Builds a namespace-aware DOM that holds only the outgoing mail server name and loads it into
	 * a Profile. The host is concatenated without escaping, so it must be plain XML text.
	 */
	static Profile mailServer(String host) throws Exception {
		String xml = "<gx:profile xmlns:gx=\"http://www.zalrotro.com.au/\"><gx:outgoingMailServer><gx:outgoingMailServerName>" + host
				+ "</gx:outgoingMailServerName></gx:outgoingMailServer></gx:profile>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the gx: prefixed elements would not match the namespace the
		// Profile loader reads.
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Profile p = new Profile();
		p.loadDocumentElement(d, d.getDocumentElement());
		return p;
	}

	@Test
	void identityUnlocksWithItsPasswordOnlyAndKeepsItsKeyAfterAPasswordChange() throws Exception {
		File file = newIdentity("Secret12", "3.0.67:2026-12-15");

		FAS3Desktop app = open(file);
		// A wrong password throws, and the next assertion shows it also leaves the identity
		// locked.
		assertThrows(Exception.class, () -> app.unlockFASIdentity("Wrong123".toCharArray()));
		assertFalse(app.isFASIdentityUnlocked());
		app.unlockFASIdentity("Secret12".toCharArray());
		assertTrue(app.isFASIdentityUnlocked());
		assertEquals("Ann Lee", app.getUsersName());
		// kept encrypted with the file key
		app.saveOutgoingMailServer(mailServer("smtp.example.com"));
		// A change that gives the wrong current password throws. Only the correct one goes
		// through.
		assertThrows(Exception.class, () -> app.changePassword("Wrong123", "NewPass34"));
		app.changePassword("Secret12", "NewPass34");
		// Closing writes the changes, so the second FAS3Desktop opens the file as it now stands on
		// disk.
		app.myFasIdentityFile.closeFile();

		FAS3Desktop again = open(file);
		// After the change, the old password no longer unlocks the file.
		assertThrows(Exception.class, () -> again.unlockFASIdentity("Secret12".toCharArray()));
		again.unlockFASIdentity("NewPass34".toCharArray());
		assertTrue(again.reverifyPassword("NewPass34".toCharArray()));
		assertFalse(again.reverifyPassword("Secret12".toCharArray()));
		// The mail server saved before the password change still reads back, so the file key
		// survived the re-encryption.
		assertEquals("smtp.example.com", again.getOutgoingMailServer().getOutgoingMailServer().getOutgoingMailServerName());
	}

	@Test
	void emailVerificationIsAskedOfIdentitiesFrom3050UntilTheProfileEmailIsVerified() throws Exception {
		// An identity written with version 3.0.39 is older than 3.0.50, so no verification is
		// required.
		FAS3Desktop older = open(newIdentity("Secret12", "3.0.39"));
		older.unlockFASIdentity("Secret12".toCharArray());
		assertFalse(older.emailVerificationRequiredCached());
		older.myFasIdentityFile.closeFile();

		FAS3Desktop app = open(newIdentity("Secret12", "3.0.67:2026-12-15"));
		app.unlockFASIdentity("Secret12".toCharArray());
		assertTrue(app.emailVerificationRequiredCached());

		byte[] other = "someone@example.com".getBytes("UTF-8");
		app.myFasIdentityFile.saveBytes(".verified_email", other, 0, other.length);
		// The cached answer is only re-read after breakVerifiedEmailCache. A verified address that
		// differs from the profile's still leaves verification required.
		app.breakVerifiedEmailCache();
		assertTrue(app.emailVerificationRequiredCached());

		byte[] verified = "ann@example.com".getBytes("UTF-8");
		app.myFasIdentityFile.saveBytes(".verified_email", verified, 0, verified.length);
		app.breakVerifiedEmailCache();
		// Once the verified address matches the profile e-mail, verification is no longer
		// required.
		assertFalse(app.emailVerificationRequiredCached());
	}

	@Test
	void passwordNeedsSixCharactersOfTwoKinds() {
		assertFalse(NewFasIdentityController.checkPasswordComplexity(null));
		// "Ab1" is too short. The two eight-letter passwords that follow are each a single kind of
		// character.
		assertFalse(NewFasIdentityController.checkPasswordComplexity("Ab1"));
		assertFalse(NewFasIdentityController.checkPasswordComplexity("abcdefgh"));
		assertFalse(NewFasIdentityController.checkPasswordComplexity("ABCDEFGH"));
		assertTrue(NewFasIdentityController.checkPasswordComplexity("abcde1"));
		// A space counts as a second kind of character next to letters.
		assertTrue(NewFasIdentityController.checkPasswordComplexity("abc de"));
		assertTrue(NewFasIdentityController.checkPasswordComplexity("ABCDEf"));
	}

	/**
	 * The new identity page with the default identity file taken: the file chosen instead (here
	 * without the dialog) is written and becomes the configured identity file.
	 */
	@Test
	void newIdentityOutsideTheDefaultPathIsTheConfiguredIdentityFile() throws Exception {
		BusinessMessageTest.startToolkit();
		// Port 0 lets the system pick a free port. The base URL then points key operations at that
		// port.
		HttpServer server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// The stored identity file preference is set aside and removed, so the page cannot reuse
		// it. The finally block restores it.
		Preferences preferences = Preferences.userNodeForPackage(FAS3Desktop.class).parent();
		String before = preferences.get("fasidentity_file", null);
		preferences.remove("fasidentity_file");
		File chosen = dir.resolve("Ann.fid").toFile();
		try {
			String configured = BusinessMessageTest.onFx(() -> {
				// The subclass returns the chosen file without a dialog and turns page navigation
				// into a no-op.
				FAS3Desktop.SceneController sc = new FAS3Desktop().new SceneController(new Stage()) {
					@Override
					public ZalrotroFile getNewProfileFile(String defaultFileName, String usersName) throws Exception {
						ZalrotroFile f = new ZalrotroFile(usersName);
						f.openFIDFileCreate(chosen, null, false);
						return f;
					}

					@Override
					public void displayPage(String fxmlFile, Map<String, String> params) {
					}
				};
				FXMLLoader fl = new FXMLLoader(FAS3Desktop.class.getResource("fxml/NewFasIdentity.fxml"));
				fl.load();
				NewFasIdentityController page = fl.getController();
				page.loadPage(sc, null);
				// Each pair is an fx:id and the text typed into that field, and the field is
				// reached through the loader's namespace.
				String[][] typed = { { "first_name", "Ann" }, { "surname", "Lee" }, { "password", "Secret12" }, { "confirm_password", "Secret12" },
						{ "TelephoneAreaC", "02" }, { "TelephoneMinimalNumber", "90001234" }, { "ElectronicMailAddressT", "ann@example.com" } };
				for (String[] t : typed) {
					((ZalrotroLabelText) fl.getNamespace().get(t[0])).setText(t[1]);
				}
				page.createFasIdentity();
				// The preference is read on the FX thread straight after creation, before the
				// finally block restores it.
				return preferences.get("fasidentity_file", null);
			});
			assertTrue(chosen.exists());
			assertEquals(chosen.getAbsolutePath(), configured);
		} finally {
			if (before == null) {
				preferences.remove("fasidentity_file");
			} else {
				preferences.put("fasidentity_file", before);
			}
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
			server.stop(0);
		}
	}
}
