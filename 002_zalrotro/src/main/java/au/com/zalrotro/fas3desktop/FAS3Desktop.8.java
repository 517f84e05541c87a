package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCharacterCombination;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {
	protected ZalrotroTrnXBRL indexXBRL;

	protected DocumentBuilder dBuilder;

	private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();
	protected ZalrotroFile myFasIdentityFile;
	protected ZalrotroAUSKey zalrotroFASKey;

	protected HashMap<String, String> fileMinSupportTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinAccountantTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinReviewerTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinUserTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMaxMessageTime = new HashMap<String, String>();
	protected HashMap<String, Set<String>> businessIdentifierFile = new HashMap<String, Set<String>>();
	protected HashMap<String, String> businessIdentifierMaxFile = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierLegalName = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierTradingName = new HashMap<String, String>();
	protected HashMap<String, String> businessABN = new HashMap<String, String>();
	protected HashMap<String, String> businessLedgerEndDate = new HashMap<String, String>();

	/**
	 * Builds a summary with one Business per non-empty identifier. The first index entry for an
	 * identifier supplies its file name and details, and every later entry only adds its message
	 * times. Returns an empty result, never null, when there is no index or it has no businesses.
	 */
	public ZalrotroTrnXBRL getIndexBusinessMasterFileSummary(Stage stage) throws Exception {
		ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
		ZalrotroTrnXBRL index = getIndexBusinessMasterFile(stage);
		if (index == null) {
			return result;
		}

		ArrayList<Business> indexBS = index.getBusinessArrayList();
		if (indexBS == null || indexBS.isEmpty()) {
			return result;
		}

		HashMap<String, Business> hashBS = new HashMap<String, Business>();
		for (Business b : indexBS) {
			String bi = b.getBusinessIdentifier();
			if (bi != null && !bi.isEmpty()) {
				Business hashB = hashBS.get(bi);
				if (hashB == null) {
					hashB = result.addBusiness();
					hashBS.put(bi, hashB);

					BusinessMasterFile hashBMF = hashB.getOrAddBusinessMasterFile();

					hashB.setBusinessFileName(b.getBusinessFileName());
					hashBMF.setBusinessIdentifier(b.getBusinessIdentifier());
					hashBMF.setBusinessABN(b.getBusinessABN());
					hashBMF.setLedgerEndDateStr(b.getLedgerEndDate());

					hashBMF.setBusinessLegalName(b.getBusinessLegalName());
					hashBMF.setBusinessTradingName(b.getBusinessTradingName());
				}
				// Runs for every entry, including the first, so each identifier's times cover all
				// of its files.
				copyBusinessMessageMaxMins(b, hashB);
			}
		}
		return result;
	}

	/**
	 * Loads the index only once and caches it in indexXBRL. If businessMasterFile.xml cannot be
	 * decrypted, the empty object is still cached, so later calls do not retry.
	 */
	public ZalrotroTrnXBRL getIndexBusinessMasterFile(Stage stage) throws Exception {
		if (indexXBRL == null) {
			ZalrotroFile indexFile = getIndexFile();
			if (indexFile == null) {
				return null;
			}

			// Assigned before loading, so a call made during the rescan below sees this object
			// rather than starting a second load.
			indexXBRL = new ZalrotroTrnXBRL();
			Document doc = indexFile.getDocumentDecrypt("businessMasterFile.xml");
			if (doc != null) {
				indexXBRL.loadDocumentElement(doc, doc.getDocumentElement());
			}

			// These maps are rebuilt on each load, so entries from an earlier index do not remain.
			businessIdentifierMaxFile = new HashMap<String, String>();

			fileMinSupportTime = new HashMap<String, String>();
			fileMinAccountantTime = new HashMap<String, String>();
			fileMinReviewerTime = new HashMap<String, String>();
			fileMinUserTime = new HashMap<String, String>();
			fileMaxMessageTime = new HashMap<String, String>();

			businessIdentifierFile = new HashMap<String, Set<String>>();

			businessIdentifierLegalName = new HashMap<String, String>();
			businessIdentifierTradingName = new HashMap<String, String>();

			Set<String> allIndexFiles = new HashSet<String>();

			ArrayList<Business> index_business_array_list = indexXBRL.getBusinessArrayList();
			if (index_business_array_list != null) {
				for (Business ab : index_business_array_list) {
					String bi = ab.getBusinessIdentifier();
					String abFileName = ab.getBusinessFileName();
					// Entries without a file name are left out of every map and of allIndexFiles.
					if (abFileName == null || abFileName.isEmpty()) {
						continue;
					}
					allIndexFiles.add(abFileName);

					Set<String> fns = businessIdentifierFile.get(bi);
					if (fns == null) {
						fns = new HashSet<String>();
						businessIdentifierFile.put(bi, fns);
					}
					fns.add(abFileName);

					// The first entry seen for an identifier fixes its max file, names, ABN and
					// ledger end date. Later entries only add to the file set and to the per-file
					// times.
					String fn = businessIdentifierMaxFile.get(bi);
					if (fn == null || fn.isEmpty()) {
						fn = ab.getBusinessFileName();
						businessIdentifierMaxFile.put(bi, fn);
						businessIdentifierLegalName.put(bi, ab.getBusinessLegalName());
						businessIdentifierTradingName.put(bi, ab.getBusinessTradingName());

						businessABN.put(bi, ab.getBusinessABN());
						businessLedgerEndDate.put(bi, ab.getLedgerEndDate());
					}
					setFileMaxMins(abFileName, ab);
				}
			}

			// Files in the downloads directory that are not in the index are queued for rescan.
			// index.fas itself is skipped.
			File dir = locateDownloadsDirectory();
			if (dir != null) {
				File files[] = dir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						String fn = file.getName();
						if (fn == null || fn.equals("index.fas") || allIndexFiles.contains(fn)) {
							continue;
						}
						addDownloadFileToRescan(file.getName());
					}
				}
				// Runs whenever the directory exists, even if nothing was queued above.
				rescanDownloads(stage);
			}
		}

		return indexXBRL;
	}

	/**
	 * Returns the messages of zalrotroAPI's own file, plus one Business for each other file in the
	 * index with the same identifier. Every message is tagged with the file it came from.
	 */
	public ZalrotroTrnXBRL getBusinessMessages(Stage stage, ZalrotroAPI zalrotroAPI) throws Exception {
		ZalrotroTrnXBRL result = zalrotroAPI.getZalrotroTrnXBRLMessage();
		if (result == null) {
			result = new ZalrotroTrnXBRL();
		}

		String filename = zalrotroAPI.getFileName();
		if (filename == null || filename.isEmpty()) {
			return result;
		}
		Business rb = result.getBusiness();
		if (rb == null) {
			// Covers a message object that had no Business, so the source tagging below has
			// something to work on.
			result.initBusiness();
			rb = result.getBusiness();
		}
		if (rb == null) {
			throw new Exception("Error, unable to create message list");
		}
		ArrayList<BusinessMessage> rbms = rb.getBusinessMessageArrayList();
		if (rbms != null) {
			for (BusinessMessage rbm : rbms) {
				rbm.setSourceBusinessFileName(filename);
			}
		}

		String businessIdentifier = zalrotroAPI.getBusinessIdentifier();
		if (businessIdentifier == null || businessIdentifier.isEmpty()) {
			System.err.println("Error, business identifier not set");
			return result;
		}

		ZalrotroTrnXBRL index = getIndexBusinessMasterFile(stage);
		ArrayList<Business> bs = null;
		if (index != null) {
			bs = index.getBusinessArrayList();
		}
		if (bs == null) {
			return result;
		}
		for (Business b : bs) {
			String bi = b.getBusinessIdentifier();
			if (bi == null || !bi.equals(businessIdentifier)) {
				continue;
			}

			String bfn = b.getBusinessFileName();
			if (bfn == null || bfn.equals(filename)) {
				continue;
			}

			// A file without businessMessage.xml still gets a placeholder message. It uses the
			// index update time and a fresh UUID, so the file shows up in the list.
			Document messageDoc = getDownloadedFileDocument(stage, bfn, "businessMessage.xml");
			if (messageDoc == null) {
				Business nb = result.addBusiness();

				BusinessMessage bm = nb.addBlankBusinessMessage();
				bm.setSourceBusinessFileName(bfn);
				nb.setBusinessFileName(bfn);

				bm.setMessageText("No message, just a link to the business file");
				bm.setBusinessMessageTime(b.getUpdateTime());
				bm.assignUUIDToBusinessMessageIdentifier();

				continue;
			}

			ZalrotroTrnXBRL mx = new ZalrotroTrnXBRL();
			mx.loadDocumentElement(messageDoc, messageDoc.getDocumentElement());
			Business mb = mx.getBusiness();
			if (mb == null) {
				continue;
			}

			ArrayList<BusinessMessage> bms = mb.getBusinessMessageArrayList();
			if (bms == null) {
				continue;
			}
			for (BusinessMessage bm : bms) {
				bm.setSourceBusinessFileName(bfn);
			}

			// The messages are written into a new document and loaded into a new Business added to
			// result.
			Document doc = dBuilder.newDocument();
			mb.appendToElement(doc);
			Business nb = result.addBusiness();
			nb.loadDocumentElement(doc, doc.getDocumentElement());
			nb.setBusinessFileName(bfn);
		}
		return result;
	}

	/**
	 * Asks the server for its list of files, then appends index entries whose file names the
	 * server did not return. Those files therefore stay listed.
	 */
	protected ZalrotroTrnXBRL getBusinessFilesList(ZalrotroTrnXBRL existingIndex) throws Exception {
		// First, get a list of all the files from the server
		Set<String> result = new HashSet<String>();

		MessageDetails md = new MessageDetails();
		md.setService("http://www.accounts-vendor.example/soap/business_files");
		md.setAction("List");
		ZalrotroTrnXBRL resultXBRL = sendDocumentToFASGetXBRL(md);

		if (existingIndex != null) {
			ArrayList<Business> bs = existingIndex.getBusinessArrayList();
			if (bs != null) {
				for (Business b : bs) {
					String bfn = b.getBusinessFileName();
					if (bfn == null || bfn.isEmpty()) {
						continue;
					}

					Business nb = resultXBRL.getBusinessByFileName(bfn);
					if (nb == null) {
						Document doc = dBuilder.newDocument();
						b.appendToElement(doc);
						nb = resultXBRL.addBusiness();
						nb.loadDocumentElement(doc, doc.getDocumentElement());
					}
				}
			}
		}
		return resultXBRL;
	}

	/**
	 * Returns file names that are neither in currentIndex nor on disk. Returns null, not an empty
	 * set, when exit was requested mid-scan.
	 */
	protected Set<String> checkForNewFiles(ZalrotroTrnXBRL currentIndex, ZalrotroTrnXBRL newIndex) throws Exception {
		HashSet<String> result = new HashSet<String>();
		if (newIndex == null) {
			return result;
		}
		ArrayList<Business> bs = newIndex.getBusinessArrayList();
		if (bs == null) {
			return result;
		}
		for (Business b : bs) {
			if (exittheapp) {
				return null;
			}
			String fn = b.getBusinessFileName();
			Business ib = null;
			if (currentIndex != null) {
				ib = currentIndex.getBusinessByFileName(fn);
			}
			if (ib == null) {
				File file = getDownloadedFile(fn);
				// A file that already exists locally is not downloaded again, even if it is absent
				// from the index.
				if (file == null || file.exists()) {
					continue;
				}
				result.add(fn);
			}
		}
		return result;
	}

	public void removeLockFromZalrotroFile(File aFile) throws Exception {
		ZalrotroFile zalrotroFile = new ZalrotroFile(getUsersName());
		if (zalrotroFile == null) {
			throw new Exception("Unable to create FAS file");
		}
		zalrotroFile.removeLock(aFile);
	}

	protected void downloadFile(String businessFileName, String businessName, String businessIdentifier) throws Exception {
		MessageDetails md = new MessageDetails();
		md.setService("http://www.accounts-vendor.example/soap/business_files");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropBusinessFileName(businessFileName);
		ZalrotroSBRResponse response = sendDocumentToURL("https://v3.accounts-vendor.example/soap", md);
		if (response == null) {
			throw new Exception("Error, unable to download file " + businessName + " file: " + businessFileName);
		}

		try {
			response.parseResponse();
			Document doc = response.getDocumentByHref("res.xml");
			ZalrotroResult zalrotroResult = new ZalrotroResult();
			zalrotroResult.loadDocumentElement(doc, doc.getDocumentElement());

			String resultCode = null;
			if (zalrotroResult != null) {
				resultCode = zalrotroResult.getResultCode();
			}
			if (resultCode == null) {
				throw new Exception("Error, unable to get file");
			}
			// Any code other than OK aborts the download. Only license and version errors get
			// their own messages.
			if (!resultCode.equals("OK")) {
				if (resultCode.equals("ERRORLICENSE")) {
					throw new Exception("License error, " + zalrotroResult.getResultDescription());
				} else if (resultCode.equals("ERRORVERSION")) {
					throw new Exception(
							"Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounts-vendor.example to download the latest version.");
				} else if (resultCode.equals("ERROR")) {
					throw new Exception("Error, unable to get file, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				} else {
					throw new Exception("Error, unable to get file, error code " + resultCode + ", description " + zalrotroResult.getResultDescription());
				}
			}

			// No attachment means the response carried no file. This returns quietly, without
			// writing anything.
			ZalrotroSBRResponse.NoCloseInputStream is = response.getInputStreamByHref("MyBusiness-download.fas");
			if (is == null) {
				return;
			}
			is.setDoClose(true);
			try {
				File outFile = getDownloadedFile(businessFileName);
				OutputStream os = new FileOutputStream(outFile);
				byte buf[] = new byte[1024];
				int readlen = 0;
				// read returns -1 at end of stream, so 0 also stops the copy.
				while ((readlen = is.read(buf)) > 0) {
					os.write(buf, 0, readlen);
				}
				os.flush();
				os.close();
				try {
					// A lock file that does not exist is not an error here.
					removeLockFromZalrotroFile(outFile);
				} catch (NoSuchFileException e) {

				}
			} finally {
				is.close();
			}
		} finally {
			response.close();
		}
	}

	/**
	 * Checked between steps of the download thread so that it stops early on exit.
	 */
	boolean exittheapp = false;

	private void downloadNewFilesInThread(Stage stage) throws Exception {
		// Merges the server list with the cached index, which may still be null if the index was
		// never loaded.
		ZalrotroTrnXBRL newIndex = getBusinessFilesList(indexXBRL);
		if (newIndex == null) {
			throw new Exception("Error, you need to check for new files first");
		}

		if (exittheapp) {
			return;
		}

		Set<String> newFiles = checkForNewFiles(indexXBRL, newIndex);
		if (newFiles == null || newFiles.isEmpty()) {
			// An empty result is reported as an exception, which the calling thread only logs.
			throw new Exception("No new files for download");
		}

		if (exittheapp) {
			return;
		}

		int filescount = newFiles.size();
		boolean hasnew = false;

		int count = 0;
		for (final String fn : newFiles) {
			// At most 50 files are downloaded per run
			if (count > 49) {
				throw new Exception("Download limit of " + count + " files reached. Click Download new files again to download more");
			}
			count++;
			Business ib = newIndex.getBusinessByFileName(fn);
			if (ib != null) {
				File file = getDownloadedFile(fn);
				if (file != null && !file.exists()) {
					String name = ib.getBusinessPreferredName();
					final int thiscount = count;
					try {
						downloadFile(fn, name, ib.getBusinessIdentifier());
						addDownloadFileToRescan(fn);
						hasnew = true;
					} catch (Exception e) {
						// A failed file is logged and skipped, so the remaining files are still
						// attempted.
						e.printStackTrace();
					}
				}
			}
			if (exittheapp) {
				return;
			}
		}
		// A rescan happens only if at least one file was downloaded.
		if (hasnew) {
			rescanDownloads(stage);
		}
	}

	boolean download_in_progress = false;

	protected Thread downloadThread = null;

	/**
	 * Only one download runs at a time. The flag is set here and cleared on the FX thread on both
	 * success and failure, so any call made before that clear is ignored.
	 */
	protected void downloadNewFiles(Stage stage) {
		if (download_in_progress) {
			return;
		}
		download_in_progress = true;
		downloadThread = new Thread(() -> {
			try {
				downloadNewFilesInThread(stage);

				Platform.runLater(() -> {
					download_in_progress = false;
					downloadThread = null;
				});
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					download_in_progress = false;
					downloadThread = null;
				});
			}
		});
		downloadThread.start();

	}

	public void openAdditionalSceneController() throws Exception {
		openAdditionalSceneController(null, null, null);
	}

	/**
	 * Opens a new window. The arguments are checked in order: zalrotroAPI first, then filename, then
	 * businessIdentifier. With none of them, the business list opens.
	 */
	public void openAdditionalSceneController(ZalrotroAPI zalrotroAPI, String filename, String businessIdentifier) throws Exception {
		// Both the identity file key and the FAS key must be present before any window opens.
		if (myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
			throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
		}

		if (zalrotroFASKey == null) {
			throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
		}

		sceneControllerListLock.writeLock().lock();
		try {
			Stage addStage = new Stage();
			if (zalrotroAPI != null) {
				setUpStage(addStage, "BusinessMenu.fxml", zalrotroAPI, null, null);
			} else if (filename != null && !filename.isEmpty()) {
				setUpStage(addStage, "BusinessMenu.fxml", null, filename, null);
			} else if (businessIdentifier != null && !businessIdentifier.isEmpty()) {
				setUpStage(addStage, "BusinessMenu.fxml", null, null, businessIdentifier);
			} else {
				setUpStage(addStage, "BusinessList.fxml", null, null, null);
			}
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}

	public class PaneAndController {
		private Pane pane;
		private Object controller;

		public PaneAndController(Pane pane, Object controller) {
			this.pane = pane;
			this.controller = controller;
		}

		public Pane getPane() {
			return pane;
		}

		public Object getController() {
			return controller;
		}

		/**
		 * Returns null when the controller is of another type.
		 */
		public ZalrotroRootController getZalrotroRootController() {
			if (controller instanceof ZalrotroRootController) {
				return (ZalrotroRootController) controller;
			}
			return null;
		}
	}

	public static String PAGENOWHERE = "Nowhere.fxml";
	public static String PAGELOADING = "Loading.fxml";
	public static String PAGENEWFASIDENTITY = "NewFasIdentity.fxml";
	public static String PAGEWELCOMEPAGE = "WelcomePage.fxml";
	public static String PAGELOCK = "Lock.fxml";

	public static String EMAILVERIFY = "VerifyEmail.fxml";

	public static String FASIDENTITYEDIT = "FasIdentityEdit.fxml";

	public static String VIEWPUBLICCERT = "ViewPublicCertificate.fxml";

	public class SceneController {
		protected Stage stage;
		protected Scene scene;
		protected HashMap<String, PaneAndController> pacs;
		protected HashMap<String, PaneAndController> pacshosted;
		protected ZalrotroAPI zalrotroAPI;

		protected Transformer transformer;
		protected Transformer transformerNoIndent;

		protected BusinessListController businessListController;
		protected BusinessMessageListController businessMessageListController;
		protected ZalrotroRootController zalrotroRootController;

		protected ZalrotroRootController zalrotroLockedRootController;
		protected Parent preLockParent;

		public SceneController(Stage stage) throws Exception {
			this.stage = stage;

			// Closing the window removes this controller, and errors there are only logged.
			stage.setOnCloseRequest(event -> {
				try {
					closeAndRemoveSceneController();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			});

			pacs = new HashMap<String, PaneAndController>();
			pacshosted = new HashMap<String, PaneAndController>();

			// One transformer indents output by 4 spaces, the other writes it compact. Both write
			// UTF-8 with an XML declaration.
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			// This property key is recognised by Apache-based transformers, and others may ignore
			// it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			transformerNoIndent = tf.newTransformer();
			transformerNoIndent.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformerNoIndent.setOutputProperty(OutputKeys.METHOD, "xml");
			transformerNoIndent.setOutputProperty(OutputKeys.INDENT, "no");
			transformerNoIndent.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformerNoIndent.setOutputProperty(OutputKeys.STANDALONE, "yes");
		}

		public void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
		}

		public void printDocumentNoIndent(Document doc, OutputStream out) throws IOException, TransformerException {
			transformerNoIndent.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
		}

		public void processExit() throws Exception {
			Platform.exit();
		}

		public void setBusinessListController(BusinessListController businessListController) {
			this.businessListController = businessListController;
		}

		public void setBusinessMessageListController(BusinessMessageListController businessMessageListController) {
			this.businessMessageListController = businessMessageListController;
		}

		/**
		 * The first call creates the scene, shows the stage and installs the shortcuts. Later
		 * calls only swap the root, so the shortcuts are kept.
		 */
		public void setSceneRoot(Parent pane, ZalrotroRootController zalrotroRootController) {
			if (stage == null) {
				return;
			}
			this.zalrotroRootController = zalrotroRootController;
			if (scene == null) {
				scene = new Scene(pane);
				stage.setScene(scene);
				stage.show();
				stage.setTitle("Welcome to FAS 3 Desktop");
				
				KeyCombination keyCombinationCtrlF = 
						new KeyCodeCombination(KeyCode.F, KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCombinationCtrlF,
						()->focusSearch()
						);
				
				// Matched by key code with shift ignored, so Ctrl+= and Ctrl++ both enlarge the
				// font.
				KeyCombination keyCodeCombinationCtrlPlus = 
						new KeyCodeCombination(
								KeyCode.EQUALS,
								KeyCombination.CONTROL_DOWN,			
								KeyCombination.SHIFT_ANY);
				scene.getAccelerators().put(
						keyCodeCombinationCtrlPlus,
						new Runnable() {

							@Override
							public void run() {
								increaseFont();
							}
							
						}
						);		
				
				// Matched by typed character, so the shortcut works wherever the keyboard places
				// the minus key.
				KeyCombination keyCharCombinationCtrlMinus = 
						new KeyCharacterCombination(
								"-",
								KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCharCombinationCtrlMinus,
						new Runnable() {

							@Override
							public void run() {
								decreaseFont();
							}
							
						}
						);	
				
				KeyCombination keyCharCombinationCtrlZero = 
						new KeyCharacterCombination(
								"0",
								KeyCombination.CONTROL_DOWN);
				scene.getAccelerators().put(
						keyCharCombinationCtrlZero,
						new Runnable() {

							@Override
							public void run() {
								resetFont();
							}
							
						}
						);	
				return;
			}
			scene.setRoot(pane);
		}
	
	}
}
