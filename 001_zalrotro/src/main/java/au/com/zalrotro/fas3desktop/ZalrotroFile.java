package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroCertificateList;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URI;
import java.nio.file.AccessMode;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.KeyFingerPrintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.w3c.dom.Document;

public class ZalrotroFile {

	protected File file = null;
	
	protected FileSystem fileSystem = null;

	protected Transformer transformer;

	protected HashMap<String, OutputStream> encryptedOutputStreams = new HashMap<String, OutputStream>();
	protected HashMap<String, OutputStream> writeToOutputStreams = new HashMap<String, OutputStream>();
	protected HashMap<String, OutputStream> zfOutputStreams = new HashMap<String, OutputStream>();

	protected KeyFingerPrintCalculator fpCalc = new BcKeyFingerprintCalculator();

	/**
	 * The 16-byte AES data key; null means the caller has no access to encrypted data sources.
	 */
	protected byte[] key = null;

	protected ZalrotroTrnXBRL zalrotroCertificateListFile = null;

	protected String usersName = null;

	private HashMap<String, ReadWriteLock> datasourcelocks = new HashMap<String, ReadWriteLock>();
	private ReadWriteLock filelock = new ReentrantReadWriteLock();
	private ReadWriteLock alllock = new ReentrantReadWriteLock();
	private ReadWriteLock fileCounterLock = new ReentrantReadWriteLock();
	/**
	 * Guards only the map; the locks held in it guard the data sources themselves.
	 */
	protected ReadWriteLock datasourcelock = new ReentrantReadWriteLock(); // guards the datasourcelocks map
	
	
	/**
	 * Number of current users of the open zip file system, guarded by fileCounterLock.
	 */
	private int fileCounter = 0;
	protected String lockFileStr = null;
	protected byte[] lockFileBytes = null;
	
	protected boolean readOnly = false;
	
	protected DateTimeFormatter prettyDateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy h:mm a");
	
	public void lockFileCounterRead() {
		fileCounterLock.readLock().lock();
	}
	
	public void unlockFileCounterRead() {
		fileCounterLock.readLock().unlock();
	}
	
	public void lockFileCounterWrite() {
		fileCounterLock.writeLock().lock();
	}
	
	public void unlockFileCounterWrite() {
		fileCounterLock.writeLock().unlock();
	}
	
	private void readLockFileDontTestLock() throws IOException {
		openFileSubCounter(false);
		filelock.readLock().lock();
	}	
	
	private void readLockFile() throws IOException {
		openFileSubCounter(!readOnly);
		filelock.readLock().lock();
	}
	
	/**
	 * The lock is released before the counter is dropped. If closing the file system fails, the
	 * lock is taken again before rethrowing so the caller still holds what it locked.
	 */
	private void readUnlockFile() throws IOException {
		filelock.readLock().unlock();
		try {
			closeFileCounter();
		} catch (IOException ioe) {
			filelock.readLock().lock();
			throw ioe;
		}
	}
	
	private void writeLockFile() throws IOException {
		openFileSubCounter();
		filelock.writeLock().lock();
	}
	
	private void writeUnlockFile() throws IOException {
		filelock.writeLock().unlock();
		try {
			closeFileCounter();
		} catch (IOException ioe) {
			filelock.writeLock().lock();
			throw ioe;
		}
	}
	
	/**
	 * Lock order is: file counter and file lock, then the all-sources lock, then one data source's
	 * lock. Readers of one data source take only the file lock and that source's lock. Writers of
	 * one source also hold the all-sources read lock, so writeLockAllDataSources stops every
	 * single-source writer while readers continue.
	 */
	public void readLockAllDataSources() throws IOException {
		readLockFile();
		alllock.readLock().lock();
	}
	
	public void readUnlockAllDataSources() throws IOException {
		alllock.readLock().unlock();
		try {
			readUnlockFile();
		} catch (IOException ioe) {
			alllock.readLock().lock();
			throw ioe;
		}		
	}
	
	/**
	 * Only a read lock on the file is taken, so readers of single data sources are not blocked;
	 * whole-file exclusion is writeLockFile, used by reKeyAllDataSources.
	 */
	public void writeLockAllDataSources() throws IOException {
		readLockFile();
		alllock.writeLock().lock();		
	}

	public void writeUnlockAllDataSources() throws IOException {
		alllock.writeLock().unlock();
		try {
			readUnlockFile();
		} catch (IOException ioe) {
			alllock.readLock().lock();
			throw ioe;
		}
	}
	
	/**
	 * Double-checked lookup. The read lock serves the common case where the lock already exists.
	 * The map is checked again under the write lock because another thread may have added the
	 * entry in between, and two lock objects for one name would not exclude each other. Entries
	 * are never removed.
	 */
	public ReadWriteLock getDataSourceLock(String datasource) throws IOException {
		try {
			datasourcelock.readLock().lock();
			ReadWriteLock thelock = datasourcelocks.get(datasource);
			if (thelock != null) {
				return thelock;
			}
		} finally {
			datasourcelock.readLock().unlock();
		}
		try {
			datasourcelock.writeLock().lock();
			ReadWriteLock thelock = datasourcelocks.get(datasource);
			if (thelock == null) {
				thelock = new ReentrantReadWriteLock();
				datasourcelocks.put(datasource, thelock);
			}
			return thelock;
		} finally {
			datasourcelock.writeLock().unlock();
		}
	}
	
	public void readLockDataSourceDontTestLock(String datasource) throws IOException {
		readLockFileDontTestLock();
		ReadWriteLock thelock = getDataSourceLock(datasource);
		thelock.readLock().lock();
	}
	
	public void readLockDataSource(String datasource) throws IOException {
		readLockFile();
		ReadWriteLock thelock = getDataSourceLock(datasource);
		thelock.readLock().lock();
	}
	
	public void readUnlockDataSource(String datasource) throws IOException {
		ReadWriteLock thelock = getDataSourceLock(datasource);
		thelock.readLock().unlock();
		try {
			readUnlockFile();
		} catch (IOException ioe) {
			thelock.readLock().lock();
			throw ioe;
		}
	}
	
	/**
	 * Holding the all-sources read lock lets writers of different data sources run at the same
	 * time but not during writeLockAllDataSources.
	 */
	public void writeLockDataSource(String datasource) throws IOException {
		readLockAllDataSources();
		ReadWriteLock thelock = getDataSourceLock(datasource);
		thelock.writeLock().lock();
	}
	
	public void writeUnlockDataSource(String datasource) throws IOException {
		ReadWriteLock thelock = getDataSourceLock(datasource);
		thelock.writeLock().unlock();
		try {
			readUnlockAllDataSources();
		} catch (IOException ioe) {
			thelock.readLock().lock();
			throw ioe;
		}
	}
	
	public File getFile() {
		return this.file;
	}
	
	public void createFile(File file, Stage stage) throws Exception {
		if (file.exists()) {
			throw new IOException("Cannot create file it already exists");
		}
		openFile(file, false, stage);
	}
	
	public void readOpenFile(File file, Stage stage) throws Exception {
		if (!file.exists()) {
			throw new IOException("Cannot read open file as it does not exist");
		}
		openFile(file, true, stage);
	}
	
	public void writeOpenFile(File file, Stage stage) throws Exception {
		if (!file.exists()) {
			throw new IOException("Cannot write open file as it does not exist");
		}
		openFile(file, false, stage);
	}
	
	/**
	 * Opens the zip file system only long enough to check access and, when writing, to check and
	 * write the .lock entry; the finally closes it again. Later access reopens it through
	 * openFileSubCounter. this.file is set before any check, so a caller that wants to reuse the
	 * object after a failure must reset it. fileCounter must be 0 here.
	 */
	private void openFile(File file, boolean readOnly, Stage stage) throws Exception {

		if (this.file != null) {
			throw new IOException("Error, the file is already opened, this function should not be called twice");
		}
		if (file == null) {
			throw new IOException("Open file, file is required");
		}
		this.file = file;
		if (this.file == null) {
			throw new IOException("File is null - not opened?");
		}
		this.readOnly = readOnly;
		lockFileCounterWrite();
		
		try {
			if (fileCounter != 0) {
				throw new IOException("Error, file is already opened");
			}
			Map<String, String> env = new HashMap<>();
			// The zip provider creates a missing archive only with create=true, so a read-only
			// open of a missing file fails.
			if (!readOnly) {
				env.put("create", "true");
			}
			// The jar: scheme selects the zip file system provider for the archive file.
			URI uri = URI.create("jar:" + file.toURI());
			try {
				fileSystem = FileSystems.newFileSystem(uri, env);
				if (fileSystem.isReadOnly()) {
					if (!readOnly) {
						throw new IOException("Error, you only have read access to this file");
					}
				}
				if (readOnly) {
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), AccessMode.READ);
				} else {
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), AccessMode.WRITE);
				}
				if (!readOnly) {
					byte[] testLockBytes = null;
					try {
						Path zipFileDataSourcePath = fileSystem.getPath(".lock");
						InputStream zfis = Files.newInputStream(zipFileDataSourcePath, StandardOpenOption.READ);
						if (zfis != null) {
							try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buf = new byte[1024];
								int len = 0;
								while ((len = zfis.read(buf)) > 0) {
									baos.write(buf, 0, len);
								}
								testLockBytes = baos.toByteArray();
							} finally {
								zfis.close();
							}
						}
					} catch (NoSuchFileException nsfe) {
						// doesn't exist
						testLockBytes = null;
					} catch (Exception e) {
						e.printStackTrace();
						throw new IOException(e.getMessage());
					}
					
					// A .lock of 3 bytes or fewer is treated as no lock. Without a stage there is
					// no prompt, and an existing lock is overwritten silently.
					if ((stage != null) && (testLockBytes != null) && (testLockBytes.length > 3)) {
									String formattedTime = "Unknown";
									String usersName = "Unknown";
									try {
													String testLockString = new String(testLockBytes, "UTF-8");
													String[] parts = testLockString.split("\n", 2);
													if (parts.length == 2) {
																	// The lock text is an ISO local date-time, a newline
																	// and the user's name. If it does not parse, the
																	// dialog shows "Unknown".
																	LocalDateTime accessTime = LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_DATE_TIME);
																	formattedTime = accessTime.format(prettyDateTimeFormatter);
																	usersName = parts[1];
													}
									} catch (Exception ee) {
													ee.printStackTrace();
									}
									Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
									alert.setResizable(true);
									alert.setTitle("File locked alert!");
									alert.setHeaderText("File locked alert!");
									alert.setContentText("This file, " + this.fileSystem.toString() + ", is locked for editing by " + usersName + " since " + formattedTime + ". You can open the file but it will prevent " + usersName + " from continuing to use the file.\n\nNote that the lock is removed on proper shutdown so it's also possible that this did not happen the last tim eyou used it (e.g. the computer crashed)\n\nDo you want to open the file anyway?");
									alert.getDialogPane().setMinHeight(350);
									alert.getDialogPane().setMinWidth(200);
									
									// The alert is placed relative to the main window. For a stage
									// at x=200 with width 800 it opens at x=250 with width 700. A
									// stage narrower than 200 gives the minimum width of 100.
									Double x = stage.getX() + 50;
									if (x > stage.getX() + stage.getWidth()) {
													x = stage.getX();
									}
									Double y = stage.getY() + 100;
									if (y > stage.getY() + stage.getHeight()) {
													y = stage.getY();
									}
									Double w = stage.getWidth() - 100;
									if (w < 100) {
													w = 100.0;
									}
									
									alert.setX(x);
									alert.setY(y);
									alert.setWidth(w);
									
								    Optional<ButtonType> result = alert.showAndWait();
								    if (result.get() != ButtonType.OK){
										try {
											fileSystem.close();
										}
										catch (Exception e)
										{
											if (fileSystem != null)
											{
												fileSystem = null;
											}
										e.printStackTrace();
										}
										// closeFile deletes .lock only when it equals
										// lockFileBytes, so the other user's lock is left in
										// place.
										try {
											closeFile();
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}										
										
						    			throw new IOException("Error, file is in use by " + usersName);
								    }
					}
					// Written unconditionally when opening for edit. The content is kept in
					// lockFileBytes so later lock tests and closeFile can recognise this object's
					// own lock.
					if (this.usersName != null) {
									lockFileStr = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME) + "\n" + this.usersName;
					} else {
									lockFileStr = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME) + "\nUnknown";
					}
					lockFileBytes = null;
					if (lockFileStr != null) {
									lockFileBytes = lockFileStr.getBytes("UTF-8");
					}
					try {
									Path zipFileDataSource = fileSystem.getPath(".lock");
									OutputStream zfos = Files.newOutputStream(zipFileDataSource, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
									zfos.write(lockFileBytes, 0, lockFileBytes.length);
									zfos.flush();
									zfos.close();
					} catch (Exception e) {
									e.printStackTrace();
									throw new IOException("Error, unable to lock the file");
					}
				}
			} finally {
				if (this.fileSystem != null) {
					this.fileSystem.close();
					this.fileSystem = null;
				}
			}
			// Runs after the temporary file system is closed and reopens it through the counter. A
			// missing certificate list leaves zalrotroCertificateListFile unchanged.
			this.loadZalrotroCertificateList();
		} catch (IOException e) {
			e.printStackTrace();
            throw e;
		} finally {
			unlockFileCounterWrite();
		}
	}
	
	/**
	 * The archive is created under java.io.tmpdir with a random UUID name and deleted on JVM exit.
	 * The random 16-byte key is not wrapped for any certificate, and no certificate list is
	 * created.
	 */
	public void openTempFile() throws Exception {
		String tmpdir = System.getProperty("java.io.tmpdir");
		UUID uuid = UUID.randomUUID();
		String randomUUIDString = uuid.toString();
		File tmpFile;
		if ((tmpdir != null) && (!tmpdir.isEmpty())) {
			tmpFile = new File(tmpdir + "/fas_tmp_" + randomUUIDString + ".zip");
		} else {
			tmpFile = new File("fas_tmp_" + randomUUIDString + ".zip");
		}
		if (tmpFile.exists()) {
			tmpFile = null;
			throw new IOException("Error the temp file already exists.");
		}
		try {
			createFile(tmpFile, null);
		} catch (Exception e) {
			tmpFile = null;
			throw e;
		}
		tmpFile.deleteOnExit();
		SecureRandom secureRandom = new SecureRandom();
		key = new byte[16];
		secureRandom.nextBytes(key);
	}
	
	public boolean isOpen() {
		return (file != null);
	}
	
	/**
	 * this.file is reset on failure because openFile sets it before its checks, leaving the object
	 * free to open another file.
	 */
	public void openFIDFileCreate(File fidFile, Stage stage) throws Exception {
		if (file != null) {
			throw new Exception("File already opened");
		}
		if (fidFile == null) {
			throw new Exception("No FID file specified");
		}
		if (fidFile.exists()) {
			throw new Exception("Error, file exists, refusing to overwrite.");
		}
		try {
			openFile(fidFile, false, stage);
		} catch (Exception e) {
			file = null;
			throw e;
		}
	}

	/**
	 * Falls back to comparing paths when Files.isSameFile throws, for example when either file
	 * does not exist.
	 */
	public boolean isSameFile(File afile) throws Exception {
		if ((file == null) || (afile==null)) {
			return false;
		}
		if ((file.toPath() == null) || (afile.toPath() == null)) {
			return false;
		}
		try {
			return Files.isSameFile(file.toPath(), afile.toPath());
		} catch (Exception e) {
			e.printStackTrace();
			return (file.toPath().compareTo(afile.toPath())==0);
		}
	}
	
	/**
	 * The shared transformer indents by 4 spaces; it is used by printDocument and
	 * saveDataSourceDocument.
	 */
	public ZalrotroFile(String usersName) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		dBuilder = dbFactory.newDocumentBuilder();
		
		this.usersName = usersName;
	}

	public String getZalrotroFileAbsolutePath() {
		if (file == null) {
			return null;
		}
		return file.getAbsolutePath();
	}
	
	public String getZalrotroFileName() {
		if (file == null) {
			return null;
		}
		return file.getName();
	}
	
	public File getZalrotroFileDirectory() {
		if (file == null) {
			return null;
		}
		return file.getParentFile();
	}
	
	/**
	 * Starts a new certificate list holding only the given profile certificate. It generates a new
	 * random 16-byte AES key, wraps it with the certificate's RSA public key (PKCS#1 padding) and
	 * stores it base64-encoded beside the certificate. The list itself is saved unencrypted.
	 */
	public void createZalrotroCertificateList(byte[] profilePublicPem) throws Exception {
		if ((profilePublicPem == null) || (profilePublicPem.length <= 0)) {
			throw new Exception("Error, unable to create certificate file as profile public certificate is empty.");
		}
		String profilePublicPemStr = new String(profilePublicPem, "UTF-8");
		if ((profilePublicPemStr == null) || (profilePublicPemStr.isEmpty())) {
			throw new Exception("Error, unable to create certificate file as profile public certificate is empty.");
		}
		// Removes the PEM armour and line breaks, leaving the base64 DER body that
		// readX509Certificate decodes.
		String publicCertStr = profilePublicPemStr.replace("-----BEGIN CERTIFICATE-----\n", "");
		publicCertStr = publicCertStr.replace("-----END CERTIFICATE-----", "");
		publicCertStr = publicCertStr.replaceAll("\n", "");
		publicCertStr = publicCertStr.replaceAll("\r", "");
		publicCertStr = publicCertStr.trim();
		
		PublicKey pk = readPublicKey(publicCertStr);
		
		zalrotroCertificateListFile = new ZalrotroTrnXBRL();
		zalrotroCertificateListFile.initBusiness();
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, unable to create certificate.");
		}
		ZalrotroCertificateList gcl = b.getOrAddZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, unable to create certificate.");
		}
		ZalrotroCertificate gc = gcl.addZalrotroCertificate();
		if (gc == null) {
			throw new Exception("Error, unable to create certificate.");
		}
		gc.setPemEncodedPublicCertificate(profilePublicPemStr);
		gc.setPublicCertificate(publicCertStr);
		
		SecureRandom secureRandom = new SecureRandom();
		key = new byte[16];
		secureRandom.nextBytes(key);
		
		SecretKey encKey = new SecretKeySpec(key, "AES");
		
		Cipher cipher;
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pk);
		byte[] enced = cipher.doFinal(key);
		byte[] encedBase64 = Base64.getEncoder().encode(enced);
		
		gc.setKey(new String(encedBase64, "UTF-8"));
		
		Document savedoc = zalrotroCertificateListFile.buildDocument();
		saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
	}
	
	protected void loadZalrotroCertificateList() throws Exception {
		Document certListDoc = getDocument("zalrotroCertificateList.xml");
		if (certListDoc != null) {
			zalrotroCertificateListFile = new ZalrotroTrnXBRL();
			zalrotroCertificateListFile.loadDocumentElement(certListDoc, certListDoc.getDocumentElement());
		}
	}
	
	public boolean hasKey() {
		return (key != null);
	}
	
	/**
	 * Passing the loaded key is a no-op. The first key is simply stored. A different key
	 * re-encrypts every data source under it.
	 */
	public void setKey(byte[] newKey) throws Exception {
		if ((key != null) && (Arrays.equals(key, newKey))) {
			// same key no need to do anything
			return;
		}
		if (key == null) {
			key = newKey;
		} else {
			// decrypt all data sources with currently loaded key and re encrypt with the new key
			reKeyAllDataSources(newKey);
		}
	}
	
	private String convertPemToDer(String pem) {
		String publicKeyDer = pem.replace("-----BEGIN CERTIFICATE-----\n", "");
		publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
		publicKeyDer = publicKeyDer.replaceAll("\n", "");
		publicKeyDer = publicKeyDer.replaceAll("\r", "");
		publicKeyDer = publicKeyDer.trim();
		return publicKeyDer;
	}
	
	/**
	 * Prefers the stored base64 DER. Falls back to the PEM copy with its armour and line breaks
	 * removed. Returns null when neither is stored.
	 */
	public String getPublicKeyDerStr(ZalrotroCertificate gc) {
		String publicKeyDer = gc.getPublicCertificate();
		if ((publicKeyDer != null) && (!publicKeyDer.isEmpty())) {
			return publicKeyDer;
		}
		publicKeyDer = gc.getPemEncodedPublicCertificate();
		if ((publicKeyDer != null) && (!publicKeyDer.isEmpty())) {
			publicKeyDer = publicKeyDer.replace("-----BEGIN CERTIFICATE-----\n", "");
			publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
			publicKeyDer = publicKeyDer.replaceAll("\n", "");
			publicKeyDer = publicKeyDer.replaceAll("\r", "");
			publicKeyDer = publicKeyDer.trim();
			return publicKeyDer;
		}
		return null;
	}
	
	/**
	 * Matches on the encoded public key rather than the certificate bytes, so a renewed
	 * certificate for the same key pair finds the existing entry. Entries without a stored
	 * certificate are skipped.
	 */
	private ZalrotroCertificate findZalrotroCertificate(ZalrotroCertificateList gcl, PublicKey searchPK) throws Exception {
		for (int i=0; i< gcl.getZalrotroCertificateCount(); i++) {
			ZalrotroCertificate gc = gcl.getZalrotroCertificate(i);
			String publicKeyDer = this.getPublicKeyDerStr(gc);
			if ((publicKeyDer == null) || (publicKeyDer.isEmpty())) {
				continue;
			}
			PublicKey gcPublicKey = readPublicKey(publicKeyDer);
			if ((gcPublicKey != null) && (Arrays.equals(gcPublicKey.getEncoded(), searchPK.getEncoded()))) {
				return gc;
			}
		}
		return null;
	}
	
	/**
	 * Returns the base64 RSA-wrapped data key stored for the certificate whose public key matches,
	 * or null if there is none.
	 */
	public String getBase64EncryptedKey(PublicKey pk) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded. " + file.getAbsolutePath());
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list does not have a certificate.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list does not have a certificate.");
		}
		ZalrotroCertificate gc = findZalrotroCertificate(gcl, pk);
		if (gc != null) {
			return gc.getKey();
		}	
		return null;				
	}
	
	
	
	/**
	 * Re-keying with a fresh key and wrapping it for every certificate, the new one included,
	 * saves the list as part of reKeyAllDataSources.
	 */
	public void addPublicKeyPem(String publicKeyPemStr) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key == null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		String publicKeyDer = publicKeyPemStr.replace("-----BEGIN CERTIFICATE-----\n", "");
		publicKeyDer = publicKeyDer.replace("-----END CERTIFICATE-----", "");
		publicKeyDer = publicKeyDer.replaceAll("\n", "");
		publicKeyDer = publicKeyDer.replaceAll("\r", "");
		publicKeyDer = publicKeyDer.trim();
		PublicKey pk = readPublicKey(publicKeyDer);
		
		ZalrotroCertificate gc = findZalrotroCertificate(gcl, pk);
		if (gc != null) {
			throw new Exception("Error, the certificate is already in the file.");
		}
		gc = gcl.addZalrotroCertificate();
		gc.setPemEncodedPublicCertificate(publicKeyPemStr);
		gc.setPublicCertificate(publicKeyDer);
		reKeyAllDataSources(null); // re key to include the new certificate
	}
	
	public void addPublicKey(String publicKeyDer) throws Exception {
		addPublicKey(publicKeyDer, true);
	}
	
	/**
	 * Without re-keying, only the current key is wrapped for the new certificate and the list is
	 * not saved. The caller must save it, as copyAllDataSources does.
	 */
	private void addPublicKey(String publicKeyDer, boolean doReKey) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key == null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		PublicKey pk = readPublicKey(publicKeyDer);
		ZalrotroCertificate gc = findZalrotroCertificate(gcl, pk);
		if (gc != null) {
			throw new Exception("Error, the certificate is already in the file.");
		}
		gc = gcl.addZalrotroCertificate();
		gc.setPublicCertificate(publicKeyDer);
		if (doReKey) { 
			reKeyAllDataSources(null); // re key to include the new certificate
		} else { // otherwise encrypt the current key for the new certificate only
			Cipher cipher;
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			byte[] enced = cipher.doFinal(key);
			byte[] encedBase64 = Base64.getEncoder().encode(enced);
			gc.setKey(new String(encedBase64, "UTF-8"));
		}
	}
	
	public int getCertificateCount() throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded cannot get certificate count.");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate count.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate count.");
		}
		return gcl.getZalrotroCertificateCount();
	}
	
	public PublicKey getPublicKey(int i) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded cannot get certificate.");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate.");
		}
		ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);
		String gclpkStr = getPublicKeyDerStr(gclgc);
		return readPublicKey(gclpkStr);
	}
	
	/**
	 * Replaces the stored certificate of the first entry whose public key matches. The wrapped key
	 * stays valid because the key pair is unchanged. newCertBytes must be base64 DER without PEM
	 * armour, since readX509Certificate strips only line breaks before decoding. The list is saved
	 * only when an entry matched.
	 */
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		String newCert = new String(newCertBytes);
		X509Certificate x = readX509Certificate(newCert);
		if (x == null) {
			throw new Exception("Error cannot read new certificate bytes");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		boolean changed = false;
		for (int i=0; i<gcl.getZalrotroCertificateCount(); i++) {
			ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);
			String gclpkStr = getPublicKeyDerStr(gclgc);
			PublicKey gclPublicKey = readPublicKey(gclpkStr);
			if ((gclPublicKey != null) && Arrays.equals(gclPublicKey.getEncoded(), publicKey.getEncoded())) {
				gclgc.setPublicCertificate(newCert);
				changed = true;
				break;
			}
		}
		if (changed) {
			Document savedoc = zalrotroCertificateListFile.buildDocument();
			saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
		}
	}
	
	/**
	 * Returns the stored certificate whose public key matches that of certString, or null. Empty
	 * input gives null before the list is checked.
	 */
	public X509Certificate getSavedX509Certificate(String certString) throws Exception {
		if ((certString == null) || (certString.isEmpty())) {
			return null;
		}
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		X509Certificate x = readX509Certificate(certString);
		if (x == null) {
			throw new Exception("Error cannot read new certificate bytes");
		}
		PublicKey publicKey = x.getPublicKey();
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		for (int i=0; i<gcl.getZalrotroCertificateCount(); i++) {
			ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);
			String gclpkStr = getPublicKeyDerStr(gclgc);
			X509Certificate gclx = readX509Certificate(gclpkStr);
			PublicKey gclPublicKey = gclx.getPublicKey();
			if ((gclPublicKey != null) && Arrays.equals(gclPublicKey.getEncoded(), publicKey.getEncoded())) {
				return gclx;
			}
		}
		return null;
	}
	
	/**
	 * Each match is deleted by index and the inner loop left at once, so later indexes shifting
	 * does not matter. Re-keying afterwards gives the remaining certificates a new key that
	 * removed certificates were never given.
	 */
	public void deleteZalrotroCertificatesX509(List<X509Certificate> selectedCerts) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		// The count is checked once before deleting.
		if (gcl.getZalrotroCertificateCount() == 1) {
			throw new Exception("Error, you cannot delete the last certificate otherwise no one will have access you might as well delete the whole file.");
		}
		for (X509Certificate x509 : selectedCerts) {
			PublicKey gcPublicKey = x509.getPublicKey();
			if (gcPublicKey != null) {
				for (int i=0; i<gcl.getZalrotroCertificateCount(); i++) {
					ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);
					String gclpkStr = getPublicKeyDerStr(gclgc);
					PublicKey gclPublicKey = readPublicKey(gclpkStr);
					if ((gclPublicKey != null) && Arrays.equals(gclPublicKey.getEncoded(), gcPublicKey.getEncoded())) {
						gcl.deleteZalrotroCertificateByIndex(i);
						break;
					}
				}
			}
		}
		reKeyAllDataSources(null); // re key so that the removed certificates do not have access
	}
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> selectedCerts) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key == null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		if (gcl.getZalrotroCertificateCount() == 1) {
			throw new Exception("Error, you cannot delete the last certificate otherwise no one will have access you may as well delete the whole file.");
		}
		for (ZalrotroCertificate gc : selectedCerts) {
			String gcPkStr = this.getPublicKeyDerStr(gc);
			if (gcPkStr == null) {
				continue;
			}
			PublicKey gcPublicKey = readPublicKey(gcPkStr);
			if (gcPublicKey != null) {
				for (int i=0; i<gcl.getZalrotroCertificateCount(); i++) {
					ZalrotroCertificate gclgc = gcl.getZalrotroCertificate(i);
					String gclpkStr = getPublicKeyDerStr(gclgc);
					PublicKey gclPublicKey = readPublicKey(gclpkStr);
					if ((gclPublicKey != null) && Arrays.equals(gclPublicKey.getEncoded(), gcPublicKey.getEncoded())) {
						gcl.deleteZalrotroCertificateByIndex(i);
						break;
					}
				}
			}
		}
		reKeyAllDataSources(null); // re key so that the removed certificates do not have access
	}
	
	public void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
		transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}

	/**
	 * Writes the document unencrypted, replacing dataSource; used for the certificate list.
	 */
	public void saveDataSourceDocument(String dataSource, Document doc) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource = fileSystem.getPath(dataSource);
			OutputStream zfos = Files.newOutputStream(zipFileDataSource, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
			printDocument(doc, zfos);
			zfos.flush();
			zfos.close();
		} finally {
			writeUnlockDataSource(dataSource);
		}
	}
	
	protected DocumentBuilder dBuilder;
	
	private PublicKey readPublicKey(String publicKeyStr) throws Exception {
		X509Certificate x509 = readX509Certificate(publicKeyStr);
		if (x509 == null) {
			return null;
		}
		return x509.getPublicKey();
	}

	/**
	 * Reads the archive from disk, so it contains only what the zip file system has already
	 * written back when it was last closed.
	 */
	public byte[] getFullFileBytes() throws Exception {
		readLockFile();
		try {
			InputStream is = new FileInputStream(file);
			if (is == null) {
				return null;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tmp = new byte[1024];
				int len = 0;
				while ((len = is.read(tmp)) > 0) {
					bos.write(tmp, 0, len);
				}
				 return bos.toByteArray();
			} finally {
				is.close();
			}
		} finally {
			readUnlockFile();
		}
	}
	
	public void openFileSubCounter() throws IOException {
		openFileSubCounter(true);
	}
	
	/**
	 * Reference-counts users of the zip file system. The counter going from 0 to 1 opens it, and
	 * closeFileCounter going back to 0 closes it. The zip file system writes its changes to disk
	 * only when closed. With testLock the .lock entry must still equal the bytes this object
	 * wrote, so a writer cannot keep working after another process took the file over. Must be
	 * paired with exactly one closeFileCounter.
	 */
	public void openFileSubCounter(boolean testLock) throws IOException {
		if (file == null) {
			throw new IOException("Error, file not opened");
		}
		lockFileCounterWrite();
		try {
			if (fileCounter == 0) {
				Map<String, String> env = new HashMap<>(); 
				URI uri = URI.create("jar:" + file.toURI());
				try {
					fileSystem = FileSystems.newFileSystem(uri, env);
					if (!readOnly && fileSystem.isReadOnly()) {
						throw new IOException("Error, you only have read access to this file");
					}
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), readOnly ? AccessMode.READ : AccessMode.WRITE);
					// check lock
					
					if (testLock) {
						// The counter is raised while the lock file is read because
						// getDataSourceBytes re-enters openFileSubCounter through the data-source
						// locks. With the counter above zero that nested call reuses this file
						// system instead of opening a second one. The reentrant counter write lock
						// lets the same thread pass. The finally below undoes the raise, and the
						// caller's own increment follows at the end.
						fileCounter++;
						byte[] testLockBytes = null;
						try {
							try {
								testLockBytes = getDataSourceBytes(".lock");
							} catch (Exception e) {
								e.printStackTrace();
								throw new IOException(e.getMessage());
							}
							if (testLockBytes == null) {
									throw new Exception("Error, lock file not found " + this.fileSystem.toString());
							} else if (lockFileBytes == null) {
									throw new Exception("Error, our lock on file not found");
							} else if (!Arrays.equals(testLockBytes, lockFileBytes)) {
								String formattedTime = "Unknown";
								String usersName = "Unknown";
								try {
									String testLockString = new String(testLockBytes, "UTF-8");
									String[] parts = testLockString.split("\n",2);
									if (parts.length == 2) {
										LocalDateTime accessTime = LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_DATE_TIME);
										formattedTime = accessTime.format(prettyDateTimeFormatter);
										usersName = parts[1];
									}
							    } catch (Exception ee) {
									ee.printStackTrace();
							    }
								throw new Exception("Error, this file has been opened for editing in a separate process by " + usersName + " at " + formattedTime + " you must close the file.");
							}
						} finally {
							fileCounter--;
						}
					}
				} catch (Exception e) {
					if (fileSystem != null) {
						fileSystem.close();
						fileSystem = null;
					}
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
			}
			fileCounter++;
		} catch (IOException e) {
    		e.printStackTrace();
            throw e;
		} finally {
			unlockFileCounterWrite();
		}
	}

	/**
	 * Prefers the platform's default user directory, then user.home. Returns null when neither
	 * exists.
	 */
	public static File getHomeDir() {
		String pathStr = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
		if ((pathStr != null) && !pathStr.isEmpty())
		{
			File f = new File(pathStr);
			if (f.exists()) {
				return f;
			}
		}
		String home = System.getProperty("user.home");
		if ((home != null) && !home.isEmpty()) {
			File f = new File(home);
			if (f.exists()) {
						return f;
			}
		}
		return null;
	}
	
	public boolean hasZalrotroCertificateListFile() {
		return (zalrotroCertificateListFile != null);
	}
	
	/**
	 * Closing the last counted use closes the zip file system, which writes pending changes back
	 * to the archive.
	 */
	public void closeFileCounter() throws IOException {
		lockFileCounterWrite();
		try {
			--fileCounter;
			if (fileCounter == 0) {
				if (fileSystem != null) {
					fileSystem.close();
					fileSystem = null;
				}
			}
		} finally {
			unlockFileCounterWrite();
		}
	}
	
	/**
	 * Every stream and lock must be released first (counter 0). The .lock entry is removed only
	 * when it still holds this object's bytes, so a lock taken over by another process survives.
	 */
	public void closeFile() throws Exception {
		lockFileCounterWrite();
		try {
			if (fileCounter != 0) {
				throw new Exception("Error, the file is still being used, please try again");
			}
			byte[] testLockBytes = null;
			try {
				testLockBytes = getDataSourceBytes(".lock");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// only remove the lock if it is ours
			if ((testLockBytes != null) && (Arrays.equals(testLockBytes, lockFileBytes))) {
				deleteFile(".lock");
			}
			file = null;
		} finally {
			unlockFileCounterWrite();
		}
	}
	
	/**
	 * Deletes .lock whoever wrote it. The counter is raised while the file system is open so that
	 * deleteFile's locks reuse it instead of opening a second one. this.file stays set to aFile
	 * afterwards.
	 */
	public void removeLock(File aFile) throws Exception {
		if (aFile == null) {
			throw new IOException("File is null");
		}
		this.file = aFile;
		if (!this.file.exists()) {
			file = null;
			throw new Exception("Error the file does not exist.");		
		}
		lockFileCounterWrite();
		
		try {
			if (fileCounter != 0) {
				throw new IOException("Error, file is already opened");
			}
			Map<String, String> env = new HashMap<>();
			URI uri = URI.create("jar:" + file.toURI());
			try {
				fileCounter++;
				fileSystem = FileSystems.newFileSystem(uri, env);
				if (fileSystem.isReadOnly()) {
					throw new IOException("Error, you only have read access to this file");
				}
				
				fileSystem.provider().checkAccess(fileSystem.getPath("/"), AccessMode.WRITE);
				deleteFile(".lock");

			} finally {
				if (fileSystem != null) {
					fileSystem.close();
					fileSystem = null;
				}
				--fileCounter;
			}
		} finally {
			unlockFileCounterWrite();
		}
	}
	
	/**
	 * Encrypts everything read from in until end of stream into dataSource, copying the plain
	 * bytes to logFileOutputStream when one is given. The data-source write lock is held by
	 * ZalrotroEncryptedOutputStream and released by its close.
	 */
	public void saveAndEncryptStream(String dataSource, InputStream in, OutputStream logFileOutputStream) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		
		if (!hasKey()) {
			throw new Exception("Error, key not set. Cannot encrypt doc, set key first.");
		}
		if (in == null) {
			throw new Exception("Error, input stream is null.");
		}
		OutputStream cos = null;
		
		try {
			cos = new ZalrotroEncryptedOutputStream(dataSource, key);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) >= 0) {
			    cos.write(buffer, 0, len);
			    if (logFileOutputStream != null) {
			    	logFileOutputStream.write(buffer, 0, len);
			    }
			}
			if (logFileOutputStream != null) {
				logFileOutputStream.flush();
			}
		} finally {
			if (cos != null) {			
				cos.close();
			}
		}
	}
	
	public void saveAndEncryptDoc(String dataSource, Document doc) throws Exception {
		if (!hasKey()) {
			throw new Exception("Error, key not set. Cannot encrypt doc, set key first.");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer1 = tf.newTransformer();
		transformer1.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer1.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer1.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer1.setOutputProperty(OutputKeys.STANDALONE, "yes");
		// serialise the document on a separate thread and stream it through the encryption
		PipedInputStream docinpipe = new PipedInputStream();
		PipedOutputStream docoutpipe = new PipedOutputStream(docinpipe);
		Thread aThread = new Thread(new Runnable()
        {
            @Override 
            public void run()
            {
                try {
        			transformer1.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(docoutpipe, "UTF-8")));
        			docoutpipe.flush();
        			docoutpipe.close();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
		aThread.start();
		saveAndEncryptStream(dataSource, docinpipe, null);
		
	}
	
	/**
	 * Written as given, without encryption.
	 */
	public void saveBytes(String dataSource, byte[] bytes, int offset, int length) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource = fileSystem.getPath(dataSource);
			OutputStream zfos = Files.newOutputStream(zipFileDataSource, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
			zfos.write(bytes, offset, length);
			zfos.flush();
			zfos.close();
		} finally {
			writeUnlockDataSource(dataSource);			
		}
	}
	
	public void saveStream(String dataSource, InputStream in, OutputStream logFileOutputStream) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource = fileSystem.getPath(dataSource);
			OutputStream zfos = Files.newOutputStream(zipFileDataSource, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
	      int bytes;
	      byte[] buf = new byte[1024];
	      while ((bytes = in.read(buf)) >= 0) {
	    	  zfos.write(buf, 0, bytes);
	    	  if (logFileOutputStream != null) {
	    		  logFileOutputStream.write(buf, 0, bytes);
	    	  }
	      }
			zfos.flush();
			zfos.close();
		} finally {
			writeUnlockDataSource(dataSource);			
		}
	}
	
	/**
	 * Only the last path element is created, so its parent must already exist.
	 */
	public void makeDirectory(String dataSource) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockDataSource(dataSource);
		try {
			Path dataSourcePath = fileSystem.getPath(dataSource);
			if (dataSourcePath != null) {
				if (!Files.exists(dataSourcePath)) {
					Files.createDirectory(dataSourcePath);
				}
			}
		} finally {
			writeUnlockDataSource(dataSource);
		}
	}
	
	
	public void makeDirectories(Path path) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		readLockFile();
		try {
			for (int i=0; i<path.getNameCount(); i++) {
				Path parentPath = path.subpath(0, i+1);
				if (Files.isDirectory(parentPath)) {
						makeDirectory(parentPath.toString());
				}
			}
		} finally {
			readUnlockFile();
		}
	}
	
	public byte[] getDataSourceBytes(String zipFileDataSource) throws Exception {
		// Read-only opens skip the lock test for the same reason.
		return getDataSourceBytes(zipFileDataSource, !readOnly);
	}
	
	public byte[] getDataSourceBytes(String zipFileDataSource, boolean testLock) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (testLock) {
			readLockDataSource(zipFileDataSource);
		} else {
			readLockDataSourceDontTestLock(zipFileDataSource);
		}
		try {
			Path zipFileDataSourcePath = fileSystem.getPath(zipFileDataSource);
			InputStream zfis = Files.newInputStream(zipFileDataSourcePath, StandardOpenOption.READ);
			if (zfis == null) {
				return null;
			}
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = zfis.read(buf)) > 0) {
					baos.write(buf, 0, len);
				}
				return baos.toByteArray();
			} finally {
				zfis.close();
			}
		} catch (NoSuchFileException nsfe) {
			// doesn't exist
			return null;
		} finally {
			readUnlockDataSource(zipFileDataSource);
		}
	}
	
	public Document getDocument(String zipFileDataSource) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (readOnly) {
			// In read-only mode this object never wrote .lock, so lockFileBytes is null and the
			// lock test would always fail.
			readLockDataSourceDontTestLock(zipFileDataSource);
		} else {
			readLockDataSource(zipFileDataSource);
		}
		try {
			Path zipFileDataSourcePath = fileSystem.getPath(zipFileDataSource);
			InputStream zfis = Files.newInputStream(zipFileDataSourcePath, StandardOpenOption.READ);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			// Any DOCTYPE is rejected, so no DTD or external entity is processed while parsing
			// file content.
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(zfis);
			return doc;
		} catch (NoSuchFileException nsfe) {
			// doesn't exist
			return null;
		} finally {
			readUnlockDataSource(zipFileDataSource);
		}
	}
	
	public OutputStream getEncryptedOutputStream(String dataSource) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		return getEncryptedOutputStream(dataSource, key);
	}
	
	private OutputStream getEncryptedOutputStream(String dataSource, byte[] thisKey) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		if (thisKey == null) {
			throw new Exception("Key is null");
		}
		return new ZalrotroEncryptedOutputStream(dataSource, thisKey);
	}

	/**
	 * The caller must already hold the data source's read lock, or the whole-file write lock as in
	 * reKeyAllDataSources. Returns null when the entry does not exist. "FAS3D000" entries are
	 * encrypted only, and "FAS3D001" entries are also gzip-compressed inside the encryption. The
	 * caller owns and must close the returned stream.
	 */
	private InputStream readAndDecryptDataSourceNoLock(String zipFileDataSource) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (key == null) {
			throw new Exception("You do not have access to this file");
		}
		Path zipFileDataSourcePath = fileSystem.getPath(zipFileDataSource);
		if (!Files.exists(zipFileDataSourcePath)) {
			return null;
		}
		InputStream zfis = Files.newInputStream(zipFileDataSourcePath, StandardOpenOption.READ);
		if (zfis == null) {
			return null;
		}
		int readlen;
		int pos = 0;
		byte[] headerSignatureBytes = new byte[8];
		// A single read may return fewer bytes than asked for, so each header field is filled in a
		// loop.
		while (((headerSignatureBytes.length-pos)>0) && ((readlen = zfis.read(headerSignatureBytes, pos, headerSignatureBytes.length-pos)) >= 0)) {
			pos += readlen;
		}
		String headerSignatureStr = new String(headerSignatureBytes, "UTF-8");
		
		if ((!headerSignatureStr.equals("FAS3D000")) && (!headerSignatureStr.equals("FAS3D001"))) {
			throw new Exception("Error, this is not a FAS 3 Desktop encrypted file.");
		}
		
		byte[] ivLengthBytes = new byte[4];
		pos = 0;
		while (((readlen = zfis.read(ivLengthBytes, pos, ivLengthBytes.length-pos)) >= 0) && ((ivLengthBytes.length-pos)>0)) {
			pos += readlen;
		}
		// Big-endian length as written by ZalrotroEncryptedOutputStream, e.g. 00 00 00 0C gives 12.
		int ivLength = ivLengthBytes[0] << 24 |
				ivLengthBytes[1] << 16 |
				ivLengthBytes[2] << 8 |
				ivLengthBytes[3];
		byte[] iv = new byte[ivLength];
		pos = 0;
		while (((iv.length-pos)>0) && ((readlen = zfis.read(iv, pos, iv.length-pos)) >= 0)) {
			pos += readlen;
		}
		// The stream ended before the whole IV arrived.
		if (readlen == -1) {
			throw new Exception("Error, unable to read data source");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
	    // The tag length of 128 bits must match the one used when encrypting.
	    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
	    InputStream result = new CipherInputStream(zfis, cipher);
	    if (headerSignatureStr.equals("FAS3D001")) {
	    	result = new GZIPInputStream(result);
	    }
	    return result;
	}
	
	public Document getDocumentDecrypt(String dataSource) throws Exception {
		if (readOnly) {
			readLockDataSourceDontTestLock(dataSource);
		} else {
			readLockDataSource(dataSource);
		}
		try {
			InputStream zfis = readAndDecryptDataSourceNoLock(dataSource);
			if (zfis == null) {
				return null;
			}
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(zfis);
			return doc;
		} finally {
			readUnlockDataSource(dataSource);
		}
	}
	
	/**
	 * Returns the stored bytes without decrypting them. The read lock taken here is released only
	 * when the returned stream is closed.
	 */
	public InputStream readDataSourceNoCloseFile(String zipFileDataSource) throws Exception {
		if (this.file == null) {
			throw new Exception("File is not yet opened");
		}
		if (readOnly) {
			readLockDataSourceDontTestLock(zipFileDataSource);
		} else {
			readLockDataSource(zipFileDataSource);
		}
		try {
			Path zipFileDataSourcePath = fileSystem.getPath(zipFileDataSource);
			InputStream zfis = Files.newInputStream(zipFileDataSourcePath, StandardOpenOption.READ);
			if (zfis == null) {
				return null;
			}
			return new ZalrotroDecryptedInputStream(zfis, zipFileDataSource, false);
		} catch (Exception e) {
			readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}
	
	/**
	 * Lists files only; directories are not returned. With a null or empty argument the paths are
	 * absolute from the root, e.g. "/reports/a.xml". Otherwise they are relative to directoryPath,
	 * e.g. "a.xml" for "reports". A failure while listing a subdirectory is printed and yields a
	 * shorter list.
	 */
	public ArrayList<Path> getDataSourcePathList(String directoryPath) throws Exception {
		readLockFile();
		try {
			ArrayList<Path> result = new ArrayList<>();
			if ((directoryPath == null) || (directoryPath.isEmpty())) {
				Iterable<Path> paths = fileSystem.getRootDirectories();
				for (Path p : paths) {
					DirectoryStream<Path> stream = Files.newDirectoryStream(p);
					for (Path path : stream) {
						if (Files.isDirectory(path)) {
							ArrayList<Path> subres = getDataSourcePathList(path.toString());
							for (int i = 0; i < subres.size(); i++) {
								Path subPath = subres.get(i);
								result.add(path.resolve(subPath));
							}
						} else {
							result.add(path);
						}
					}
				}
			} else {
				Path p = fileSystem.getPath(directoryPath);
				try {
					DirectoryStream<Path> stream = Files.newDirectoryStream(p);
					for (Path path : stream) {
						if (Files.isDirectory(path)) {
							ArrayList<Path> subres = getDataSourcePathList(path.toString());
							for (int i = 0; i < subres.size(); i++) {
								Path subPath = subres.get(i);
								Path fullPath = path.resolve(subPath);
								result.add(p.relativize(fullPath));
							}
						} else {
							result.add(p.relativize(path));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} finally {
			readUnlockFile();
		}
	}
	
	public List<String> getDataSourceList(String directoryPath) throws Exception {
		List<Path> paths = getDataSourcePathList(directoryPath);
		if (paths == null) {
			return null;
		}
		List<String> result = new ArrayList<String>(); 
		for (Path p : paths) {
			result.add(p.toString());
		}
		return result;
	}
	
	public void deleteFile(String dataSource) throws Exception {
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockDataSource(dataSource);		
		try {
			Path zipFileDataSourcePath = fileSystem.getPath(dataSource);
			Files.delete(zipFileDataSourcePath);
		} finally {
			writeUnlockDataSource(dataSource);		
		}
	}
		
	/**
	 * Decodes base64 DER after removing CR and LF and returns the first certificate found. Empty
	 * or null input, or input with no certificate, throws instead of returning null.
	 */
	public static X509Certificate readX509Certificate(String publicKeyStr) throws Exception {
		if ((publicKeyStr == null) || (publicKeyStr.isEmpty())) {
			throw new Exception("Error, public key string is empty cannot read X509 cert.");
		}
		String tmpString = publicKeyStr.replaceAll("\n","");
		tmpString = tmpString.replaceAll("\r", "");
		byte[] pubcertbytes = Base64.getDecoder().decode(tmpString);
		
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream bis = new ByteArrayInputStream(pubcertbytes);
	    @SuppressWarnings("unchecked")
		Collection<X509Certificate> certCollection = (Collection<X509Certificate>) cf.generateCertificates(bis);
	    Iterator<X509Certificate> certIterator = certCollection.iterator();
	    if (certIterator.hasNext()) {
	    		X509Certificate  firstCert  = certIterator.next();
			return firstCert;
	    }
		throw new Exception("Error, cannot extract X509 cert from provided string.");
	}
	
	/**
	 * Order matters. Leftover root-level .old entries are deleted first. Each data source, except
	 * the certificate list and .lock, is then moved to name.old, decrypted with the current key
	 * and written back under its own name with newKey. Only after every source is re-encrypted is
	 * newKey wrapped for every certificate and the list saved, and this.key switched last, because
	 * readAndDecryptDataSourceNoLock decrypts with this.key. If this fails part way, the .old
	 * entries still hold the old-key copies. A null newKey means a fresh random 16-byte AES key.
	 */
	public void reKeyAllDataSources(byte[] newKey) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key == null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		Business b = zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl = b.getZalrotroCertificateList();
		if (gcl == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		if (newKey == null) {
			SecureRandom secureRandom = new SecureRandom();
			newKey = new byte[16];
			secureRandom.nextBytes(newKey);
		}
		if ((newKey==null) || (newKey.length != 16)) {
			throw new Exception("Error, rekeying, new key must have length 16.");
		}
		// The file write lock and the all-sources write lock exclude every other reader and writer
		// of this object for the whole re-key. The nested data-source and file locks taken by the
		// streams below succeed because both locks are reentrant for this thread.
		writeLockFile();
		try {
			writeLockAllDataSources();
			try {
				ArrayList<Path> rmPaths = new ArrayList<Path>();
				Iterable<Path> dirs = fileSystem.getRootDirectories();
				for (Path dir : dirs) {
					DirectoryStream<Path> paths = Files.newDirectoryStream(dir);
					for (Path p : paths) {
						if (p.toString().matches(".*[.]old$")) {
								rmPaths.add(p);
						}
					}
				}
				for (Path p : rmPaths) {
					Files.delete(p);
				}
				
				byte[] buffer = new byte[1024];
				ArrayList<Path> paths = getDataSourcePathList(null);
				for (Path p : paths) {
					// Paths from getDataSourcePathList(null) are absolute, so the root entries
					// compare as "/zalrotroCertificateList.xml" and "/.lock". Neither is encrypted
					// with the data key.
					if (p.toString().equals("/zalrotroCertificateList.xml")) {
						continue;
					}
					if (p.toString().equals("/.lock")) {
						continue;
					}
					Path rmp = fileSystem.getPath(p.toString() + ".old");
					Files.deleteIfExists(rmp);
					Files.move(p, rmp);
					InputStream is = readAndDecryptDataSourceNoLock(rmp.toString());
					if (is != null) {
						OutputStream os = null;
						try {
							os = getEncryptedOutputStream(p.toString(), newKey);
							int len;
							while ((len = is.read(buffer)) >= 0) {
								if (len > 0) {
									os.write(buffer, 0, len);
								}
							}
							if (os != null) {
								os.close();
							}
						} finally {
							is.close();
						}
					}							
				}
				for (int i=0; i<gcl.getZalrotroCertificateCount(); i++) {
					ZalrotroCertificate gc = gcl.getZalrotroCertificate(i);
					String publicKeyDer = getPublicKeyDerStr(gc);
					PublicKey gcPublicKey = readPublicKey(publicKeyDer);
					if (gcPublicKey != null) {
						Cipher cipher;
						cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						cipher.init(Cipher.ENCRYPT_MODE, gcPublicKey);
						byte[] enced = cipher.doFinal(newKey);
						byte[] encedBase64 = Base64.getEncoder().encode(enced);
						gc.setKey(new String(encedBase64, "UTF-8"));
					}
				}
				Document savedoc = zalrotroCertificateListFile.buildDocument();
				saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
				// Switched only now: until here every read of a .old entry needed the old key.
				key = newKey;
				rmPaths = new ArrayList<Path>();
				// The list is taken again from the whole tree, so .old entries in subdirectories
				// are removed here as well as .old.pgp entries.
				paths = getDataSourcePathList(null);
				for (Path p : paths) {
					if (p.toString().matches(".*[.]old$")) {
						rmPaths.add(p);
					} else if (p.toString().matches(".*[.]old.pgp$")) {
						rmPaths.add(p);
					}
				}
				for (Path p : rmPaths) {
					Files.delete(p);
				}
			} finally {
				writeUnlockAllDataSources();
			}
		} finally {
			writeUnlockFile();
		}
	}

	/**
	 * Certificates of the source file are added with this file's current key wrapped for them;
	 * ones already present throw and are skipped. Every data source except the source's
	 * certificate list and .lock is then decrypted with the source's key and re-encrypted with
	 * this file's key. Both files hold their all-sources write lock meanwhile.
	 */
	public void copyAllDataSources(ZalrotroFile sourceZalrotroFile, PGPPrivateKey pgpPrivateKey, PGPPublicKey pgpPublicKey) throws Exception {
		if (zalrotroCertificateListFile == null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key == null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		if (readOnly) {
			throw new Exception("Error, file opened in read only mode");
		}
		writeLockAllDataSources();
		try {
			sourceZalrotroFile.writeLockAllDataSources();
			try {
				boolean addedacert = false;
				
				Document gcdoc = sourceZalrotroFile.getDocument("zalrotroCertificateList.xml");
				if (gcdoc != null) {
					ZalrotroTrnXBRL zalrotroTrnXBRLFileAccess = new ZalrotroTrnXBRL();
					zalrotroTrnXBRLFileAccess.loadDocumentElement(gcdoc, gcdoc.getDocumentElement());
					Business business = zalrotroTrnXBRLFileAccess.getBusiness();
					if (business != null) {
						ZalrotroCertificateList gcl = business.getZalrotroCertificateList();
						if (gcl != null) {
							ArrayList<ZalrotroCertificate> gcal =  gcl.getZalrotroCertificateList();
							for (int i=0; i<gcal.size(); i++) {
								ZalrotroCertificate gc = gcal.get(i);
								String derStr = gc.getPublicCertificate();
								try {
									addPublicKey(derStr, false); // don't reKey here, the current key is kept
									addedacert = true;
								} catch (Exception ee) {
									// certificate exists already is probably ok
									ee.printStackTrace();
								}
							}
						}
					}
				}
				if (addedacert) {
					Document savedoc = zalrotroCertificateListFile.buildDocument();
					saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
				}
				byte[] buffer = new byte[1024];
				ArrayList<Path> sourceFilesList = sourceZalrotroFile.getDataSourcePathList(null);
				for (Path sourcePath : sourceFilesList) {
					if (sourcePath.toString().equals("/zalrotroCertificateList.xml")) {
						continue;
					}
					if (sourcePath.toString().equals("/.lock")) {
						continue;
					}
					this.makeDirectories(sourcePath);
					InputStream is = sourceZalrotroFile.readAndDecryptDataSourceNoLock(sourcePath.toString());
					if (is != null) {
						OutputStream os = null;
						try {
							os = getEncryptedOutputStream(sourcePath.toString(), key);
							int len;
							while ((len = is.read(buffer)) >= 0) {
								if (len > 0) {
									os.write(buffer, 0, len);
								}
							}
							os.close();
						} finally {
							is.close();
						}
					}	
				}
			} finally {
				sourceZalrotroFile.writeUnlockAllDataSources();
			}
		} finally {
			writeUnlockAllDataSources();
		}
	}
	
	/**
	 * Writes one encrypted data source in the layout "FAS3D001", a 4-byte big-endian IV length,
	 * the IV, then the AES/GCM ciphertext of the gzip-compressed data. With a 12-byte IV the
	 * header is 8 + 4 + 12 = 24 bytes, and the length bytes are 00 00 00 0C. The data-source write
	 * lock is held from construction until close, so every instance must be closed exactly once.
	 */
	public class ZalrotroEncryptedOutputStream extends OutputStream {
		private CipherOutputStream cos;
		private GZIPOutputStream zip;
		private String dataSource = null;
		public ZalrotroEncryptedOutputStream(String dataSource, byte[] thisKey) throws Exception {
			if (dataSource == null) {
				throw new Exception("Error, data source is required");
			}
			SecureRandom secureRandom = new SecureRandom();
			SecretKey secretKey = new SecretKeySpec(thisKey, "AES");      
			byte[] iv = new byte[12];  // random 96 bit AES/GCM IV
			secureRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv); // 128-bit auth tag length
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
			this.dataSource = dataSource;
			// Taken after the cipher is ready so a cipher failure leaves nothing locked. A failure
			// after this point releases the lock in the catch below before rethrowing.
			writeLockDataSource(dataSource);
			try {
			Path zipFileDataSource = fileSystem.getPath(dataSource);
			OutputStream zfos = Files.newOutputStream(zipFileDataSource, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
			zfos.write("FAS3D001".getBytes("UTF-8"));
			int ivLength = iv.length;
			byte[] lengthByte = new byte[4];
			lengthByte[0] = (byte)(ivLength >> 24);
			lengthByte[1] = (byte)(ivLength >> 16);
			lengthByte[2] = (byte)(ivLength >> 8);
			lengthByte[3] = (byte)(ivLength);
			zfos.write(lengthByte);
			zfos.write(iv);
			cos = new CipherOutputStream(zfos, cipher);
			zip = new GZIPOutputStream(cos);
		      } catch (Exception e) {
		    			  writeUnlockDataSource(dataSource);
		    			  throw e;
		      }
		}
		/**
		 * The gzip stream is closed first so its trailer passes through the cipher. Closing the
		 * cipher stream then writes the final block and the GCM tag. The lock is released even if
		 * closing fails.
		 */
		public void close() throws IOException {
			try {
		    	zip.flush();
		    	zip.close();
		    	cos.flush();
		    	cos.close();
		    } finally {
		    		writeUnlockDataSource(dataSource);
		    }
		}

		public void flush() throws IOException {
			zip.flush();
			cos.flush();
		}
		public void write(byte b[], int off, int len) throws IOException {
			zip.write(b, off, len);
		}
		public void write(byte b[]) throws IOException {
			write(b, 0, b.length);
		}
		public void write(int b) throws IOException {
			zip.write(b);
		}
	}
	
	/**
	 * Lock failure returns null instead of throwing. On null or an exception the read lock is
	 * released here. Otherwise ownership of the lock passes to the returned stream and ends when
	 * it is closed.
	 */
	public ZalrotroDecryptedInputStream readAndDecryptDataSourceNoCloseFile(String zipFileDataSource) throws Exception {
		try {
			if (readOnly) {
				readLockDataSourceDontTestLock(zipFileDataSource);
			} else {
				readLockDataSource(zipFileDataSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			InputStream is = readAndDecryptDataSourceNoLock(zipFileDataSource);
			if (is == null) {
				readUnlockDataSource(zipFileDataSource);
				return null;
			} else {
				return new ZalrotroDecryptedInputStream(is, zipFileDataSource, false);
			}
		} catch (Exception e) {
			readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}
	
	/**
	 * Same as readAndDecryptDataSourceNoCloseFile, except that closing the returned stream also
	 * calls closeFile, which needs every other counted use to be released.
	 */
	public ZalrotroDecryptedInputStream readAndDecryptDataSourceCloseWithStream(String zipFileDataSource) throws Exception {
		try {
			if (readOnly) {
				readLockDataSourceDontTestLock(zipFileDataSource);
			} else {
				readLockDataSource(zipFileDataSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			InputStream is = readAndDecryptDataSourceNoLock(zipFileDataSource);
			if (is == null) {
				readUnlockDataSource(zipFileDataSource);
				return null;
			} else {
				return new ZalrotroDecryptedInputStream(is, zipFileDataSource, true);
			}
		} catch (Exception e) {
			readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}
	
	
	public class ZalrotroDecryptedInputStream extends InputStream {
		InputStream is;
		String dataSource;
		boolean closeFile;
		boolean closeISOnClose = true;
		boolean isIsOpen = true;
		
		public ZalrotroDecryptedInputStream(InputStream is, String dataSource, boolean closeFile) throws Exception {
			super();
			this.is = is;
			if ((dataSource == null) || (dataSource.isEmpty())) {
				throw new Exception("Error, data source is required");
			}
			this.dataSource = dataSource;
			this.closeFile = closeFile;
		}
		/**
	    * Reads the next byte of data from the input stream. The value byte is
	    * returned as an <code>int</code> in the range <code>0</code> to <code>255</code>. If no byte is available because the end of the stream has been reached, the value
	    * <code>-1</code> is returned. This method blocks until input data is available, the end of the stream is detected, or an exception is thrown.
	    *
	    * <p> The <code>read</code> method of <code>InputStream</code> calls the <code>read</code> method of three arguments with the arguments <code>b</code>, <code>0</code>, and <code>1</code>.
	    *
	    * @return     the next byte of data, or <code>-1</code> if the end of the stream is reached.
	    * @exception  IOException  if an I/O error occurs.
	    * @see        java.io.InputStream#read(byte[], int, int)
	    */			
		public int read() throws IOException {
			return is.read();
		}
		
		/**
	    * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes. An attempt is made to read as many as
	    * <code>len</code> bytes, but a smaller number may be read. The number of bytes actually read is returned as an integer.
	    *
	    * <p> This method blocks until input data is available, end of file is detected, or an exception is thrown.
	    *
	    * <p> If <code>b</code> is <code>null</code>, a <code>NullPointerException</code> is thrown.
	    *
	    * <p> If <code>len</code> is zero, then no bytes are read and <code>0</code> is returned; otherwise, there is an attempt to read at least one byte. If no byte is available because the stream is at end of
	    * file, the value <code>-1</code> is returned; otherwise, at least one byte is read and stored into <code>b</code>.
	    *
	    * <p> The first byte read is stored into element <code>b[off]</code>, the next one into <code>b[off+1]</code>, and so on. The number of bytes read is, at most, equal to <code>len</code>. Let <i>k</i> be the number of bytes actually read; these bytes will be stored in elements
	    * <code>b[off]</code> through <code>b[off+</code><i>k</i><code>-1]</code>, leaving elements <code>b[off+</code><i>k</i><code>]</code> through <code>b[off+len-1]</code> unaffected.
	    *
	    * <p> In every case, elements <code>b[0]</code> through <code>b[off]</code> and elements <code>b[off+len]</code> through <code>b[b.length-1]</code> are unaffected.
	    *
	    * <p> The <code>read(b,</code> <code>off,</code> <code>len)</code> method for class <code>InputStream</code> simply calls the method <code>read()</code> repeatedly. If the first such call results in an <code>IOException</code>, that exception is returned from the call to the <code>read(b,</code> <code>off,</code> <code>len)</code> method.  If
	    * any subsequent call to <code>read()</code> results in a <code>IOException</code>, the exception is caught and treated as if it were end of file; the bytes read up to that point
	    * are stored into <code>b</code> and the number of bytes read before the exception occurred is returned. The default implementation of this method blocks until the requested
	    * amount of input data <code>len</code> has been read, end of file is detected, or an exception is thrown. Subclasses are encouraged to provide a more efficient implementation of
	    * this method.
	    *
	    * @param   b     the buffer into which the data is read.
	    * @param   off   the start offset in array <code>b</code> at which the data is written.
	    * @param   len   the maximum number of bytes to read.
	    * @return  the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the end of the stream has been reached.
	    * @exception  IOException If the first byte cannot be read for any reason other than end of file, or if the input stream has been closed, or if some other I/O error occurs.
	    * @exception  NullPointerException If <code>b</code> is <code>null</code>.
	    * @exception  IndexOutOfBoundsException If <code>off</code> is negative, <code>len</code> is negative, or <code>len</code> is greater than <code>b.length - off</code>
	    * @see        java.io.InputStream#read()
	    */			
		public int read(byte[] b, int off, int len) throws IOException  {
			return is.read(b, off, len);
		}
		
		/**
	    * Reads some number of bytes from the input stream and stores them into the buffer array <code>b</code>. The number of bytes actually read is returned as an integer. This method blocks until
	    * input data is available, end of file is detected, or an exception is thrown.
	    *
	    * <p> If the length of <code>b</code> is zero, then no bytes are read and <code>0</code> is returned; otherwise, there is an attempt to read at least one byte. If no byte is available because
	    * the stream is at end of file, the value <code>-1</code> is returned; otherwise, at least one byte is read and stored into <code>b</code>.
	    *
	    * <p> The first byte read is stored into element <code>b[0]</code>, the next one into <code>b[1]</code>, and so on. The number of bytes read is, at most, equal to the length of <code>b</code>. Let <i>k</i> be the number of bytes actually read; these bytes
	    * will be stored in elements <code>b[0]</code> through <code>b[
	    * </code><i>k</i><code>-1]</code>, leaving elements <code>b[</code><i>k</i><code>]</code> through <code>b[b.length-1]</code> unaffected.
	    *
	    * <p> The <code>read(b)</code> method for class <code>InputStream</code> has the same effect as: <pre><code> read(b, 0, b.length) </code></pre>
	    *
	    * @param     b   the buffer into which the data is read.
	    * @return    the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the end of the stream has been reached.
	    * @exception IOException If the first byte cannot be read for any reason other than the end of the file, if the input stream has been closed, or if some other I/O error occurs.
	    * @exception NullPointerException If <code>b</code> is <code>null</code>.
	    * @see       java.io.InputStream#read(byte[], int, int)
	    */			
		public int read(byte[] b) throws IOException {
			return is.read(b);
		}
		
		/**
	    * Closes this input stream and releases any system resources associated with the stream.
	    *
	    * <p> The <code>close</code> method of <code>InputStream</code> does nothing.
	    *
	    * @exception  IOException  if an I/O error occurs.
	    */
		public void close() throws IOException {
			// The wrapped stream is closed and the lock released only once, however often close is
			// called. With closeISOnClose false, both stay held until
			// closeWrappedISAndUnlockDataSource.
			if (closeISOnClose && isIsOpen) {
				is.close();
				isIsOpen = false;
				readUnlockDataSource(dataSource);
			}
			if (closeFile) {
				try {
					closeFile();
				} catch (IOException ioe) {
					throw ioe;
				} catch (Exception e) {
					throw new IOException("Error, and error occurred closing the input stream");
				}
			}
		}
		
		/**
	    * Returns an estimate of the number of bytes that can be read (or skipped over) from this input stream without blocking by the next invocation of a method for this input stream.
	    * The next invocation might be the same thread or another thread. A single read or skip of this many bytes will not block, but may read or skip fewer bytes.
	    *
	    * <p> Note that while some implementations of {@link InputStream} will return the total number of bytes in the stream, many will not. It is never correct to use the return value of this method
	    * to allocate a buffer intended to hold all data in this stream.
	    *
	    * <p> A subclass' implementation of this method may choose to throw an {@link IOException} if this input stream has been closed by invoking the {@link #close()} method.
	    *
	    * <p> The <code>available</code> method for class <code>InputStream</code> always returns <code>0</code>.
	    *
	    * <p> This method should be overridden by subclasses.
	    *
	    * @return     an estimate of the number of bytes that can be read (or skipped over) from this input stream without blocking or <code>0</code> when it reaches the end of the input stream.
	    * @exception  IOException if an I/O error occurs.
	    */
		public int available() throws IOException {
			return is.available();
		}
		
		/**
	    * Tests if this input stream supports the <code>mark</code> and <code>reset</code> methods. The <code>markSupported</code> method of <code>InputStream</code> returns <code>false</code>.
	    *
	    * @return  <code>true</code> if this true type supports the mark and reset method; <code>false</code> otherwise.
	    * @see     java.io.InputStream#mark(int)
	    * @see     java.io.InputStream#reset()
	    */			
		public boolean markSupported() {
			return is.markSupported();
		}
		
		/**
	    * Marks the current position in this input stream. A subsequent call to the <code>reset</code> method repositions this stream at the last marked position so that subsequent reads
	    * re-read the same bytes.
	    *
	    * <p> The <code>readlimit</code> arguments tells this input stream to allow that many bytes to be read before the mark position gets invalidated.
	    *
	    * <p> The general contract of <code>mark</code> is that, if the method <code>markSupported</code> returns <code>true</code>, the stream somehow remembers all the bytes read after the call to
	    * <code>mark</code> and stands ready to supply those same bytes again if and whenever the method <code>reset</code> is called. However, the stream is not required to remember any data at all
	    * if more than <code>readlimit</code> bytes are read from the stream before <code>reset</code> is called.
	    *
	    * <p> The <code>mark</code> method of <code>InputStream</code> does nothing.
	    *
	    * @param   readlimit   the maximum limit of bytes that can be read before the mark position becomes invalid.
	    * @see     java.io.InputStream#reset()
	    */			
		public void mark(int readlimit) {
			is.mark(readlimit);
		}
		
		/**
	    * Skips over and discards <code>n</code> bytes of data from this input stream. The <code>skip</code> method may, for a variety of reasons, end up skipping over some smaller number of bytes,
	    * possibly <code>0</code>. This may result from any of a number of conditions; reaching end of file before <code>n</code> bytes have been skipped is only one possibility. The actual number
	    * of bytes skipped is returned. If {@code n} is negative, no bytes are skipped.
	    *
	    * <p> The <code>skip</code> method of <code>InputStream</code> creates a byte array and then repeatedly reads into it until <code>n</code> bytes have been read or the end of the stream has
	    * been reached. Subclasses are encouraged to provide a more efficient implementation of this method. For instance, the implementation may depend on the ability to seek.
	    *
	    * @param      n   the number of bytes to be skipped.
	    * @return     the actual number of bytes skipped.
	    * @exception  IOException  if the stream does not support seek,
	    *                          or if some other I/O error occurs.
	    */
		public long skip(long n) throws IOException {
			return is.skip(n);
		}
		
		public void setCloseWrappedISOnClose(boolean closeISOnClose) {
			this.closeISOnClose = closeISOnClose;
		}
		public void setCloseFileOnClose(boolean closeFile) {
			this.closeFile = closeFile;
		}
		/**
		 * Unlocks without checking isIsOpen, so it must be called once and not after close() has
		 * already released the lock.
		 */
		public void closeWrappedISAndUnlockDataSource() throws Exception {
			if (isIsOpen) {
				is.close();
				isIsOpen = false;
			}
			readUnlockDataSource(dataSource);
			if (closeFile) {
				try {
					closeFile();
				} catch (IOException ioe) {
					throw ioe;
				} catch (Exception e) {
					throw new IOException("Error, and error occurred closing the input stream");
				}
			}
		}
	}
}
