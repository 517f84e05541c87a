package au.com.zalrotro.fas3desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.SignedFile;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

/**
 * A business message with an attached file, written and signed as the message list page does it
 * (BusinessMessageListController with its edit pane, the unlocked FAS identity and the business
 * file): its signature verifies and its attachment opens, until the attachment is changed.
 */
public class BusinessMessageTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void startToolkit() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException e) {
			// already started
		}
	}

	static <T> T onFx(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	/** The identity file as NewFasIdentityController makes it, opened and unlocked. */
	FAS3Desktop unlockedIdentity(ZalrotroAUSKey gak, String password) throws Exception {
		gak.generatePrivateKey(password.toCharArray(), "Ann Lee");
		Profile profile = new Profile();
		profile.setFirstName("Ann");
		profile.setLastName("Lee");
		profile.setPublicKey(gak.getBase64PublicKeyOneLine());
		profile.setProtectedPrivateKey(gak.getBase64ProtectedPrivateKeyOneLine());
		File file = dir.resolve("MyFasIdentity.fid").toFile();
		ZalrotroFile fid = new ZalrotroFile("Ann Lee");
		fid.openFIDFileCreate(file, null, false);
		byte[] privateKeyBytes = gak.getProtectedPrivateKeyPEM().getBytes("UTF-8");
		byte[] publicKeyBytes = gak.getPublicKeyPEM().getBytes("UTF-8");
		fid.saveBytes("private.pem", privateKeyBytes, 0, privateKeyBytes.length);
		fid.saveBytes("public.pem", publicKeyBytes, 0, publicKeyBytes.length);
		fid.createZalrotroCertificateList(publicKeyBytes);
		fid.saveDataSourceDocument("profile.xml", profile.buildDocument());
		fid.closeFile();
		FAS3Desktop app = new FAS3Desktop();
		app.openFASIdentityFile(null, file);
		app.unlockFASIdentity(password.toCharArray());
		return app;
	}

	/** Ann's business file, as the new business page makes it, with her key in its access list. */
	ZalrotroFileAPI annsBusiness(ZalrotroAUSKey annKey) throws Exception {
		ZalrotroFile zf = new ZalrotroFile("Ann Lee");
		zf.createFile(dir.resolve("MyBusiness.fas").toFile(), null, false);
		zf.createZalrotroCertificateList(annKey.getPublicKeyPEM().getBytes());
		ZalrotroFileAPI api = new ZalrotroFileAPI(zf, annKey, null, null);
		ZalrotroTrnXBRL business = new ZalrotroTrnXBRL();
		business.initBusiness().getOrAddBusinessMasterFile().setBusinessLegalName("Ann Lee Pty Ltd");
		api.saveBusiness(business);
		return api;
	}

	@Test
	void signedMessageWithAttachmentVerifiesUntilTheAttachmentChanges() throws Exception {
		ZalrotroAUSKey gak = new ZalrotroAUSKey();
		FAS3Desktop app = unlockedIdentity(gak, "Secret12");
		ZalrotroFile zf = new ZalrotroFile("Ann Lee");
		zf.createFile(dir.resolve("MyBusiness.fas").toFile(), null, false);
		zf.createZalrotroCertificateList(gak.getPublicKeyPEM().getBytes());
		ZalrotroFileAPI api = new ZalrotroFileAPI(zf, gak, null, null);
		File attachment = dir.resolve("receipt.txt").toFile();
		Files.write(attachment.toPath(), "receipt 42.00".getBytes(StandardCharsets.UTF_8));

		onFx(() -> {
			FAS3Desktop.SceneController sc = app.new SceneController(new Stage());
			sc.zalrotroAPI = api;
			BusinessMessageListController page = new BusinessMessageListController();
			page.sceneController = sc;
			page.businessMessageEditTitledPane = new BusinessMessageEditTitledPane();
			BusinessMessage typed = new BusinessMessage();
			typed.setMessageText("Please check the receipt");
			typed.setDeclarationText("The receipt is correct");
			page.businessMessageEditTitledPane.setBusinessMessageElement(typed);
			page.businessMessageEditTitledPane.setFromName("Ann Lee");
			page.messageFiles.put(attachment.getAbsolutePath(), attachment);

			ZalrotroTrnXBRL saved = page.buildBusinessMessageAndSaveFiles(api);
			BusinessMessage bm = saved.getBusiness().getBusinessMessage(0);
			SignedFile sf = bm.getMessageHashedSection().getSignedFile(0);
			assertEquals("receipt.txt", sf.getSignedFileOriginalName());
			assertTrue(page.verifyMessageSignature(bm));

			File opened = dir.resolve("opened.txt").toFile();
			sc.openBusinessMessageFile(sf.getSignedFileName(), null, sf.getSignedFileDigest(), opened);
			assertEquals("receipt 42.00", Files.readString(opened.toPath()));

			// the attachment kept in the business file is replaced
			byte[] changed = "receipt 4200.00".getBytes(StandardCharsets.UTF_8);
			api.saveFileEncryptStream("message_files/" + sf.getSignedFileName(), new ByteArrayInputStream(changed));
			Exception e = assertThrows(Exception.class,
					() -> sc.openBusinessMessageFile(sf.getSignedFileName(), null, sf.getSignedFileDigest(), dir.resolve("opened2.txt").toFile()));
			assertTrue(e.getMessage().contains("corrupted"), e.getMessage());

			// and the message is made to name the changed file's digest: the signature no longer holds
			File changedFile = dir.resolve("changed.txt").toFile();
			Files.write(changedFile.toPath(), changed);
			sf.setSignedFileDigest(new org.apache.commons.codec.binary.Base64().encodeAsString(sc.calculateSHA1Digest(changedFile).digest()));
			assertFalse(page.verifyMessageSignature(bm));
			return null;
		});
	}

	/**
	 * Ann sends her business file from the message page to the identities of its access list; a
	 * second identity (Bob, own key and identity file) in that list, still after a later send to others, finds it among the files shared with him on the vendor stand-in, downloads it
	 * into his downloads folder and opens it with his own key; a newer copy sent to him is a new file to download.
	 */
	@Test
	void businessFileSentIsListedDownloadedAndOpenedBySecondIdentity() throws Exception {
		HttpServer server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		String home = System.getProperty("user.home");
		try {
			ZalrotroAUSKey annKey = new ZalrotroAUSKey();
			ZalrotroAUSKey bobKey = new ZalrotroAUSKey();
			FAS3Desktop ann = unlockedIdentity(annKey, "Secret12");
			BusinessMessageTest second = new BusinessMessageTest();
			second.dir = Files.createDirectory(dir.resolve("second"));
			FAS3Desktop bob = second.unlockedIdentity(bobKey, "Secret34");
			ZalrotroFileAPI api = annsBusiness(annKey);
			api.addPublicKeyPem(bobKey.getPublicKeyPEM(), null);
			java.util.prefs.Preferences.userRoot(); // the settings stay in the real home; downloads go to this one
			Files.createDirectories(dir.resolve("FASidentity"));
			System.setProperty("user.home", dir.toString());

			ZalrotroAPI opened = onFx(() -> {
				FAS3Desktop.SceneController sc = ann.new SceneController(new Stage());
				sc.zalrotroAPI = api;
				BusinessMessageListController page = new BusinessMessageListController();
				page.sceneController = sc;
				page.businessMessageEditTitledPane = new BusinessMessageEditTitledPane();
				List<Pair<ZalrotroCertificate, String>> recipients = new ArrayList<>();
				for (ZalrotroCertificate c : api.getZalrotroTrnXBRLCertificate().getBusiness().getZalrotroCertificateList().getZalrotroCertificateList()) {
					recipients.add(new Pair<>(c, ""));
				}
				page.businessMessageEditTitledPane.setCertificateList(recipients);
				page.sendFile();
				// a later send to Ann alone (as a support request sends to support alone) leaves Bob his copy
				page.businessMessageEditTitledPane.setCertificateList(recipients.subList(0, 1));
				page.sendFile();

				ZalrotroTrnXBRL listed = bob.getBusinessFilesList(null);
				Business shared = listed.getBusiness();
				assertEquals(java.util.Set.of(shared.getBusinessFileName()), bob.checkForNewFiles(null, listed));
				bob.downloadFile(shared.getBusinessFileName(), null, shared.getBusinessIdentifier());
				ZalrotroAPI bobs = bob.new SceneController(new Stage()).openZalrotroFileAPINoClose(shared.getBusinessFileName());

				// a newer copy sent to them all is listed under a name of its own, so Bob downloads it too
				page.businessMessageEditTitledPane.setCertificateList(recipients);
				page.sendFile();
				java.util.Set<String> newer = bob.checkForNewFiles(listed, bob.getBusinessFilesList(null));
				assertEquals(1, newer.size());
				assertFalse(newer.contains(shared.getBusinessFileName()));
				return bobs;
			});
			assertEquals("Ann Lee Pty Ltd", opened.getBusinessLegalName());
		} finally {
			System.setProperty("user.home", home);
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
			server.stop(0);
		}
	}
	/**
	 * Support takes up Ann's reference: behind the program's own list of approved support
	 * certificates (which holds the vendor's keys alone), the page grants the support identity
	 * access to a copy of the business file and sends that copy, as it does once a certificate is approved.
	 */
	@Test
	void supportReferenceTakenUpGetsAccessAndTheFile() throws Exception {
		HttpServer server = stubs.StandIns.start(0, "3.0.67");
		System.setProperty(ZalrotroAUSKey.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			ZalrotroAUSKey annKey = new ZalrotroAUSKey();
			FAS3Desktop ann = unlockedIdentity(annKey, "Secret12");
			ZalrotroFileAPI api = annsBusiness(annKey);
			List<ZalrotroAPI> sent = new ArrayList<>();
			java.security.cert.X509Certificate support = onFx(() -> {
				FAS3Desktop.SceneController sc = ann.new SceneController(new Stage()) {
					@Override
					protected void sendFile(ZalrotroAPI copy, org.w3c.dom.Document recipients, String reference) throws Exception {
						sent.add(copy);
						super.sendFile(copy, recipients, reference);
					}
				};
				sc.zalrotroAPI = api;
				BusinessMessageListController page = new BusinessMessageListController();
				page.sceneController = sc;
				String reference = sc.generateSupportReference();
				String cert = sc.getSupportCert(reference);
				java.security.cert.X509Certificate x509 = sc.getUpdatedCertificate(cert);
				assertTrue(sc.x509CertificateIsSignedBoolean(x509));
				page.generateSupportReferenceGrantAccess(sc.getX509CertificateCommonNameUnverified(x509), cert, x509, reference);
				return x509;
			});
			// the copy sent holds the support identity in its access list
			assertEquals(1, sent.size());
			List<java.security.PublicKey> access = new ArrayList<>();
			for (ZalrotroCertificate c : sent.get(0).getZalrotroTrnXBRLCertificate().getBusiness().getZalrotroCertificateList().getZalrotroCertificateList()) {
				access.add(ZalrotroFile.readX509Certificate(c.getPublicCertificate()).getPublicKey());
			}
			assertEquals(2, access.size());
			assertTrue(access.contains(support.getPublicKey()));
		} finally {
			System.clearProperty(ZalrotroAUSKey.BASE_URL_PROPERTY);
			server.stop(0);
		}
	}
}
