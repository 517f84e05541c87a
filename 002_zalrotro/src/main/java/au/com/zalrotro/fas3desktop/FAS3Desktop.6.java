package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;

public class FAS3Desktop extends Application {

	/**
	 * Guarded by sceneControllerListLock in the download methods below.
	 */
	ArrayList<SceneController> sceneControllerList = new ArrayList<SceneController>();



	protected ZalrotroFile indexZalrotroFile;

	
	
	
	protected DocumentBuilder dBuilder;


	
	protected ZalrotroFile myFasIdentityFile;
	protected ZalrotroAUSKey zalrotroFASKey;
	
	protected ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper = new ZalrotroAUSKeyWrapper();



	
	private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();
	
	
	
	/**
	 * Needs both an unlocked key and an open business, and throws otherwise. When the business has
	 * no file name, nothing is sent and no error is raised. The message carries two attachments:
	 * the certificate list and the raw file bytes.
	 */
	protected void sendFile(ZalrotroAPI zalrotroAPI, Document zalrotroCertificateListDocument, String supportReferenceValue) throws Exception {
		if (zalrotroFASKey == null) {
			throw new Exception("Cannot send file, profile not set");
		}
		if (zalrotroAPI == null) {
			throw new Exception("Cannot send file, business not opened");
		}
		String fileName = zalrotroAPI.getFileName();
		if (fileName == null) {
			return;
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.accounts-app.example/soap/business_files");
		md.setAction("Submit");
		// The support reference is only set when it is non-empty, so null and "" behave the same.
		if (supportReferenceValue != null && !supportReferenceValue.isEmpty()) {
			md.setPropCode(supportReferenceValue);
		}

		md.setPropBusinessIdentifier(zalrotroAPI.getBusinessIdentifier());

		// The SHA-1 digest covers the document element, not the whole Document, and goes with
		// "Attachment01".
		MessageDigest md1 = zalrotroFASKey.calcDigest(zalrotroCertificateListDocument.getDocumentElement(), "SHA-1");
		ZalrotroSBRAttachment gatt = new ZalrotroSBRAttachment(zalrotroCertificateListDocument, "Attachment01", md1);
		md.addAttachment(gatt);


		byte[] myBusinessFasFileBytes = zalrotroAPI.getFileBytes();
		MessageDigest md2 = ZalrotroAUSKey.calcDigestBytes(myBusinessFasFileBytes, "SHA-1");
		ZalrotroSBRAttachment gatt2 = new ZalrotroSBRAttachment(myBusinessFasFileBytes, "Attachment02", md2);
		// The file bytes are sent as they are, and both MIME type and compression type say gzip.
		gatt2.setMimeType("application/gzip");
		gatt2.setCompressionType("application/gzip");
		md.addAttachment(gatt2);

		ZalrotroResult zalrotroResult = sendDocumentToURLResult("https://v3.accounts-app.example/soap", md);
		
		// A missing result and a result with no code are both treated as a failed send.
		String resultCode = null;
		if (zalrotroResult != null) {
			resultCode = zalrotroResult.getResultCode();
		}

		if (resultCode == null) {
			throw new Exception("Error, unable to send file");
		}
		// Only OK and the three warning codes count as accepted. Every other code throws,
		// including a code this method does not know.
		if (resultCode.equals("OK") || resultCode.equals("WARNVERSION") || resultCode.equals("WARNLICENSE") || resultCode.equals("WARNING")) {
			// accepted, warnings included
		} else {
			if (resultCode.equals("ERRORLICENSE")) {
				throw new Exception("License error, "+zalrotroResult.getResultDescription());
			} else {
				if (resultCode.equals("ERRORVERSION")) {
					throw new Exception("Error, the version of the software you are using is out of date. You need to upgrade first please go to www.accounts-app.example to download the latest version.");
				} else {
					if (resultCode.equals("ERROR")) {
						throw new Exception("Error, unable to send file, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
					} else {
						throw new Exception("Error, unable to send file, error code "+resultCode+", description "+zalrotroResult.getResultDescription());
					}
				}
			}
		}
	}

	

	
	
	
	/**
	 * Holds the write lock for the whole save, so the controller list cannot change between the
	 * match and the use. If a controller already has this file open, its API is reused and left
	 * open. Otherwise the file is opened here for writing and closed before returning. The file is
	 * only sent when the save returned a result and a certificate list was given. A null or
	 * missing file always throws.
	 */
	protected ZalrotroTrnXBRL saveDownloadedFileMessageXBRL(Stage stage, File f, ZalrotroTrnXBRL messageXBRL, Document zalrotroCertificateListDocument) throws Exception {
		if (f != null && f.exists()) {
			sceneControllerListLock.writeLock().lock();
			try {
				for (SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if (scZalrotroAPI != null) {
						File scf = scZalrotroAPI.getFile();
						if (scf != null) {
							if (scf.equals(f)) {
								ZalrotroTrnXBRL result = scZalrotroAPI.saveBusinessMessage(messageXBRL);
								if (result != null && zalrotroCertificateListDocument != null) {
									sendFile(scZalrotroAPI, zalrotroCertificateListDocument, null);
								}
								scanDownloadFile(scZalrotroAPI);
								return result;
							}
						}
					}
				}
				ZalrotroFile gf = new ZalrotroFile(getUsersName());
				if (gf == null) {
					throw new Exception("Cannot open downloaded file.");
				}
				gf.writeOpenFile(f, stage, false);
				ZalrotroAPI zalrotroAPI = null;
				try {
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
					if (zalrotroAPI == null) {
						throw new Exception("Cannot read downloaded file.");
					}
					ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(messageXBRL);
					if (result != null && zalrotroCertificateListDocument != null) {
						sendFile(zalrotroAPI, zalrotroCertificateListDocument, null);
					}
					scanDownloadFile(zalrotroAPI);
					return result;
				} finally {
					if (zalrotroAPI != null) {
						zalrotroAPI.close();
					} else {
						gf.closeFile();
					}
				}
			} finally {
				sceneControllerListLock.writeLock().unlock();
			}
		}
		throw new Exception("Error, file does not exist");
	}



	/**
	 * Returns null when the name does not resolve to an existing downloaded file.
	 */
	protected InputStream getDownloadedFileDataSource(Stage stage, String businessFileName, String dataSource) throws Exception {
		File f = getDownloadedFile(businessFileName);
		if (f != null && f.exists()) {
			return getDownloadedFileDataSource(stage, f, dataSource);
		}
		return null;
	}
	/**
	 * Returns null for a null or missing file. A controller that already has the file open serves
	 * the stream. Otherwise the file is opened read-only, and on success it is not closed here;
	 * the returned stream is the only handle left to it. It is closed here only when a step fails.
	 */
	protected InputStream getDownloadedFileDataSource(Stage stage, File f, String dataSource) throws Exception {
		if (f != null && f.exists()) {
			sceneControllerListLock.writeLock().lock();
			try {
				for (SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if (scZalrotroAPI != null) {
						File scf = scZalrotroAPI.getFile();
						if (scf != null) {
							if (scf.equals(f)) {
								return scZalrotroAPI.getDataSourceInputStream(dataSource);
							}
						}
					}
				}
				ZalrotroFile gf = new ZalrotroFile(getUsersName());
				if (gf == null) {
					throw new Exception("Cannot open downloaded file.");
				}
				gf.readOpenFile(f, stage);
				
				if (!gf.isOpen()) {
					throw new Exception("Error, download file not opened");
				}
				try {
					// The file key is stored encrypted for each permitted public key. A null
					// lookup for our key means this identity is not listed, so access is refused.
					// Otherwise our private key decrypts the file key.
					if (!gf.hasKey()) {
						PublicKey pk = getPublicKey();
						String base64EncKey = gf.getBase64EncryptedKey(pk);
						if (base64EncKey == null) {
							throw new Exception("Error, you do not have access to this file");
						}
						byte[] encKey = Base64.getDecoder().decode(base64EncKey);
						byte[] key = decryptBytes(encKey);
						gf.setKey(key);
					}
					return gf.readAndDecryptDataSourceCloseWithStream(dataSource);
				} catch (Exception e) {
					gf.closeFile();
					throw e;
				}
			} finally {
				sceneControllerListLock.writeLock().unlock();
			}
		}
		return null;
	}


	/**
	 * Takes the write lock before the nested call takes it again. ReentrantReadWriteLock lets the
	 * same thread do this, and the lock stays held while the stream is parsed.
	 */
	protected Document getDownloadedFileDocument(Stage stage, String businessFileName, String dataSource) throws Exception {
		sceneControllerListLock.writeLock().lock();
		try {
			InputStream is = getDownloadedFileDataSource(stage, businessFileName, dataSource);
			if (is == null) {
				return null;
			}
			return dBuilder.parse(is);
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}
	

	/**
	 * Same locking as the overload by file name. It returns null when no stream could be obtained.
	 */
	protected Document getDownloadedFileDocument(Stage stage, File file, String dataSource) throws Exception {
		sceneControllerListLock.writeLock().lock();
		try {
			InputStream is = getDownloadedFileDataSource(stage, file, dataSource);
			if (is == null) {
				return null;
			}
			return dBuilder.parse(is);
		} finally {
			sceneControllerListLock.writeLock().unlock();
		}
	}

	/**
	 * Reads the "businessMasterFile.xml" data source. Returns null when the file is null, missing,
	 * or gives no document.
	 */
	public ZalrotroTrnXBRL getBusinessMasterFileXBRLFromFile(Stage stage, File file) throws Exception {
		if (file != null && file.exists()) {
			Document bmfdoc = getDownloadedFileDocument(stage, file, "businessMasterFile.xml");
			if (bmfdoc != null) {
				ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
				result.loadDocumentElement(bmfdoc, bmfdoc.getDocumentElement());
				return result;
			}
		}
		return null;
	}


	/**
	 * Same as the master-file reader, but uses the "businessMessage.xml" data source.
	 */
	public ZalrotroTrnXBRL getBusinessMessageXBRLFromFile(Stage stage, File file) throws Exception {
		if (file != null && file.exists()) {
			Document bmfdoc = getDownloadedFileDocument(stage, file, "businessMessage.xml");
			if (bmfdoc != null) {
				ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
				result.loadDocumentElement(bmfdoc, bmfdoc.getDocumentElement());
				return result;
			}
		}
		return null;
	}



	protected File lastDirectory = null;
	/**
	 * Falls back to the default directory until a dialog has returned a file.
	 */
	protected File getLastDirectory() {
		if (lastDirectory != null) {
			return lastDirectory;
		}
		return getDefaultDirectory();
	}
	protected void setLastDirectory(File lastDirectory) {
		this.lastDirectory = lastDirectory;
	}

	
	protected File writeOpenPdfFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the pdf file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
		fileChooser.getExtensionFilters().add(extFilter);

		// The pattern "*" lets files with any name be chosen.
		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".pdf");
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the PDF file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			// Remembers the chosen file's folder, so the next dialog opens there.
			setLastDirectory(result.getParentFile());
		}
		return result;
	}
	
	
	protected File writeOpenCsvFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".csv");
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File writeOpenOtherFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}

		//Show save file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to save to");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showSaveDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}






	public File readOpenOtherFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}

		//Show open file dialog
		fileChooser.setTitle("Set the name and location for the file to open");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File readOpenImportFile(Stage stage, String defaultNameWithExt) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter4 = new FileChooser.ExtensionFilter("Known file types (.xbrlgl, .fas, .xml)", "*.xbrlgl", "*.fas", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter4);
		
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XBRLGL files (*.xbrlgl)", "*.xbrlgl");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter3 = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
		fileChooser.getExtensionFilters().add(extFilter3);

		FileChooser.ExtensionFilter extFilter5 = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter5);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		//Show open file dialog
		fileChooser.setTitle("Open your file to import data from");

		if (defaultNameWithExt != null) {
			fileChooser.setInitialFileName(defaultNameWithExt);
		}
		
		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}

		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}


	protected File readOpenCsvFile(Stage stage, String defaultName) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot open the csv file");
		}
		FileChooser fileChooser = new FileChooser();

		//Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
		fileChooser.getExtensionFilters().add(extFilter2);

		if (defaultName != null) {
			fileChooser.setInitialFileName(defaultName+".csv");
		}

		//Show open file dialog
		fileChooser.setTitle("Set the name and location for the CSV file to read from");

		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		File result = fileChooser.showOpenDialog(stage);
		if (result != null) {
			setLastDirectory(result.getParentFile());
		}
		return result;
	}

	public File selectDirectory(Stage stage) throws Exception {
		if (stage == null) {
			throw new Exception("Error, stage is null cannot select directory");
		}
		DirectoryChooser dirChooser = new DirectoryChooser();
		dirChooser.setTitle("Select a directory");
		File directory = getLastDirectory();
		if (directory != null && directory.exists()) {
			dirChooser.setInitialDirectory(directory);
		}
		File result = dirChooser.showDialog(stage);
		if (result != null) {
			// The parent of the chosen directory is stored, so the next dialog opens one level
			// above it.
			setLastDirectory(result.getParentFile());
		}
		return result;
	}
	
	

	/**
	 * Scan states. scan_status starts at SCAN_NOT_STARTED.
	 */
	protected static int SCAN_NOT_STARTED = 0;
	protected static int SCAN_IN_PROGRESS = 1;
	protected static int SCAN_FAILED = 2;
	protected static int SCAN_COMPLETE = 3;
	protected int scan_status = SCAN_NOT_STARTED;
	
	/**
	 * These maps are keyed by file name.
	 */
	protected HashMap<String, String> fileMinSupportTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinAccountantTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinReviewerTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMinUserTime = new HashMap<String, String>();
	protected HashMap<String, String> fileMaxMessageTime = new HashMap<String, String>();
	
	/**
	 * These maps are keyed by business identifier. businessIdentifierFile holds every file name
	 * seen for that identifier.
	 */
	protected HashMap<String, Set<String>> businessIdentifierFile = new HashMap<String, Set<String>>();
	protected HashMap<String, String> businessIdentifierMaxFile = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierLegalName = new HashMap<String, String>();
	protected HashMap<String, String> businessIdentifierTradingName = new HashMap<String, String>();
	protected HashMap<String, String> businessABN = new HashMap<String, String>();
	protected HashMap<String, String> businessLedgerEndDate = new HashMap<String, String>();


	/**
	 * Throws instead of returning null when no key is unlocked.
	 */
	public PublicKey getPublicKey() throws Exception {
		if (zalrotroFASKey != null) {
			PublicKey pk = zalrotroFASKey.getPublicKey();
			return pk;
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	
	/**
	 * Throws when no key is unlocked, as getPublicKey does.
	 */
	public byte[] decryptBytes(byte[] bytes) throws Exception {
		if (zalrotroFASKey != null) {
			return zalrotroFASKey.decryptBytes(bytes);
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	/**
	 * The index is cached after the first success, so later calls skip all checks. An identity
	 * file holding a key and an unlocked key are both needed. When "index.fas" does not exist yet,
	 * it is created with a certificate list holding our public key in PEM form.
	 */
	public ZalrotroFile getIndexFile() throws Exception {
		if (indexZalrotroFile != null) {
			return indexZalrotroFile;
		}
		if (myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
			if (zalrotroFASKey == null) {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
			File indexFile = getDownloadedFile("index.fas");
			if (indexFile == null) {
				throw new Exception("Index not found and cannot be created. Manually open files through F -> Open");
			}
			ZalrotroFile gf = new ZalrotroFile(getUsersName());
			if (indexFile.exists()) {
				gf.writeOpenFile(indexFile, null, false);
			} else {
				byte[] publicPem = getPublicKeyPEM();
				gf.createFile(indexFile, null, false);
				gf.createZalrotroCertificateList(publicPem);
			}
			// Same key unwrapping as for downloaded files. Without it the index could not be
			// decrypted.
			if (!gf.hasKey()) {
				PublicKey pk = zalrotroFASKey.getPublicKey();
				String base64EncKey = gf.getBase64EncryptedKey(pk);
				if (base64EncKey == null) {
					throw new Exception("Error, you do not have access to this file, "+gf.getZalrotroFileAbsolutePath());
				}
				byte[] encKey = Base64.getDecoder().decode(base64EncKey);
				byte[] key = zalrotroFASKey.decryptBytes(encKey);
				gf.setKey(key);
			}
			indexZalrotroFile = gf;
			return gf;
		}
		throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
	}

	/**
	 * Records one downloaded file, other than "index.fas", under the business identifier from its
	 * master file. Files without an identifier are skipped. Errors are printed, not thrown, so one
	 * unreadable file does not stop a scan of many.
	 */
	protected void scanDownloadFileNoBuild(Stage stage, File f) {
		if (f != null) {
			if (f.isFile()) {
				if (f.exists()) {
					if (isDownloadedFile(f)) {
						String name = f.getName();
						if (!name.equalsIgnoreCase("index.fas")) {
							try {
								ZalrotroTrnXBRL x = getBusinessMasterFileXBRLFromFile(stage, f);
								if (x != null) {
									Business xb = x.getBusiness();
									if (xb != null) {
										String bi = xb.getBusinessIdentifier();
										if (bi != null && !bi.isEmpty()) {
											
											Set<String> fns = businessIdentifierFile.get(bi);
											if (fns == null) {
												fns = new HashSet<String>();
												businessIdentifierFile.put(bi, fns);
											}
											// The set ignores a file name that is already present,
											// so scanning the same file twice adds nothing.
											fns.add(name);

											// The first file seen for an identifier becomes its
											// max file. Only that file's names, ABN and ledger end
											// date are stored, so later files do not overwrite
											// them.
											String maxfile = businessIdentifierMaxFile.get(bi);
											if (maxfile == null || maxfile.isEmpty()) {
												businessIdentifierMaxFile.put(bi, name);
												maxfile = name;
											}

											if (maxfile.equals(name)) {
												businessIdentifierLegalName.put(bi, xb.getBusinessLegalName());
												businessIdentifierTradingName.put(bi, xb.getBusinessTradingName());
												businessABN.put(bi, xb.getBusinessABN());
												businessLedgerEndDate.put(bi, xb.getLedgerEndDate());
											}

											Business mxb = null;
											// A failure reading the message data source is caught
											// separately, so the master-file details already
											// stored above are kept.
											try {
												ZalrotroTrnXBRL mx = getBusinessMessageXBRLFromFile(stage, f);
												if (mx != null) {
													mxb = mx.getBusiness();
													setFileMaxMins(name, mxb);
												}
											} catch (Exception ee) {
												ee.printStackTrace();
											}

											Set<String> biFiles = businessIdentifierFile.get(bi);
											if (biFiles == null) {
												biFiles = new HashSet<>();
											}
											biFiles.add(name);


										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	
}
