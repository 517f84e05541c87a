/*
 * Keeps a set of named entries inside one zip archive, opened through the JDK jar file system.
 * Entries can be encrypted with AES-GCM under a 16-byte file key, and that key is kept
 * RSA-encrypted once per certificate in the plain XML entry zalrotroCertificateList.xml. The zip
 * file system is not held open. Every file-level lock goes through openFileSubCounter, which opens
 * it for the first holder and, for writable files, checks that the .lock entry still holds the
 * bytes this instance wrote. Every release goes through closeFileCounter, which closes it when the
 * count returns to zero. Locks nest from the file lock to the all-entries lock to a per-entry lock
 * and are released in reverse. A file must be opened with createFile, readOpenFile, writeOpenFile
 * or openTempFile first, and the key must be set before encrypted reads or writes.
 */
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
import java.nio.file.OpenOption;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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

	/**
	 * Null until an open succeeds and again after closeFile; isOpen and most methods test it
	 * before touching the archive.
	 */
	protected File file=null;
	/**
	 * Open only while fileCounter is above zero: the first counted holder opens it and the last
	 * one closes it.
	 */
	protected FileSystem fileSystem=null;
	protected Transformer transformer;
	protected HashMap<String,OutputStream> encryptedOutputStreams=new HashMap<String,OutputStream>();
	protected HashMap<String,OutputStream> writeToOutputStreams=new HashMap<String,OutputStream>();
	protected HashMap<String,OutputStream> zfOutputStreams=new HashMap<String,OutputStream>();
	protected KeyFingerPrintCalculator fpCalc=new BcKeyFingerprintCalculator();
	/**
	 * 16-byte AES key for encrypted entries; null until setKey, createZalrotroCertificateList or
	 * openTempFile sets it, and changed afterwards only by rekeying.
	 */
	protected byte[] key=null;
	/**
	 * In-memory certificate list; changes reach the archive only when a method saves it back as
	 * zalrotroCertificateList.xml.
	 */
	protected ZalrotroTrnXBRL zalrotroCertificateListFile=null;
	/**
	 * Name written into the .lock entry; Unknown is written instead when this is null.
	 */
	protected String usersName=null;
	/**
	 * One lock per entry name, created on first use and kept for the life of this instance.
	 */
	private HashMap<String,ReadWriteLock> datasourcelocks=new HashMap<String,ReadWriteLock>();
	/**
	 * Shared by ordinary operations, taken exclusively only while rekeying.
	 */
	private ReadWriteLock filelock=new ReentrantReadWriteLock();
	/**
	 * Shared by single-entry writers, taken exclusively by whole-file operations such as rekeying
	 * and copying.
	 */
	private ReadWriteLock alllock=new ReentrantReadWriteLock();
	/**
	 * Guards fileCounter and fileSystem together, so opening and closing the zip file system never
	 * race.
	 */
	private ReadWriteLock fileCounterLock=new ReentrantReadWriteLock();
	protected ReadWriteLock datasourcelock=new ReentrantReadWriteLock();
	/**
	 * Number of current counted holders of the zip file system.
	 */
	private int fileCounter=0;
	protected String lockFileStr=null;
	/**
	 * Exact bytes this session wrote to .lock. Later checks compare by byte equality, so a lock
	 * rewritten by another session with its own timestamp and name no longer matches.
	 */
	protected byte[] lockFileBytes=null;
	/**
	 * Set by openFile; every write method refuses while it is true.
	 */
	protected boolean readOnly=false;
	/**
	 * Whether this session writes a .lock entry and compares it on later opens.
	 */
	protected boolean uselock=true;
	protected DateTimeFormatter prettyDateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy h:mm a");
	protected DocumentBuilder dBuilder;
		
	public File getFile() {
		return file;
	}
	
	/**
	 * Public access to the lock guarding fileCounter and fileSystem. Holding only its read lock
	 * and then calling a method here that opens or closes the counter would block forever, because
	 * a ReentrantReadWriteLock does not upgrade read to write.
	 */
	public void lockFileCounterRead() {
		this.fileCounterLock.readLock().lock();
	}
	public void unlockFileCounterRead() {
		this.fileCounterLock.readLock().unlock();
	}
	
	/**
	 * A thread holding this write lock can still call methods here that take it again, since the
	 * lock is reentrant; other threads wait until it is released.
	 */
	public void lockFileCounterWrite() {
		this.fileCounterLock.writeLock().lock();		
	}
	
	public void unlockFileCounterWrite() {
		this.fileCounterLock.writeLock().unlock();				
	}
	
	/**
	 * Builds the shared transformer that printDocument uses for plain XML entries: UTF-8,
	 * declaration kept, standalone, indented four spaces. The user name is kept only for writing
	 * into the .lock entry.
	 */
	public ZalrotroFile(String theUsersName) throws Exception {
		super();		
	    TransformerFactory tf = TransformerFactory.newInstance();
	    transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");		
	    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);		
		dBuilder=dbFactory.newDocumentBuilder();
		usersName=theUsersName;
	}
		
	/**
	 * Opens or joins the zip file system without comparing the .lock entry, then takes the shared
	 * file lock. Read-only paths use this so that a lock held by a writer elsewhere does not stop
	 * them.
	 */
	private void readLockFileDontTestLock() throws IOException {
		openFileSubCounter(false);
		filelock.readLock().lock();
	}
	
	/**
	 * The counted open happens before filelock is taken, so a failed open (missing file, replaced
	 * .lock) throws without leaving a lock held. Whether .lock is compared depends on uselock.
	 */
	private void readLockFile() throws IOException {
		openFileSubCounter();
		filelock.readLock().lock();
	}
	
	/**
	 * Releases in reverse order of readLockFile. If closing the counter throws, the read lock is
	 * taken back before the exception propagates, so the thread holds what it held before the
	 * call.
	 */
	private void readUnlockFile() throws IOException {
		filelock.readLock().unlock();
		try {
			this.closeFileCounter();
		} catch (IOException e) {
			filelock.readLock().lock();
			throw e;
		} 
	}
	
	/**
	 * Exclusive file lock, taken only by reKeyAllDataSources. It waits for every holder of the
	 * file read lock, which every per-entry and all-entries lock takes first.
	 */
	private void writeLockFile() throws IOException {
		openFileSubCounter();
		filelock.writeLock().lock();
	}
	
	private void writeUnlockFile() throws IOException {
		filelock.writeLock().unlock();
		try {
			this.closeFileCounter();
		} catch (IOException e) {
			filelock.writeLock().lock();
			throw e;
		} 
	}
	
	/**
	 * Takes the file read lock, then the shared side of alllock; writeLockDataSource uses this so
	 * single-entry writers run together but wait for writeLockAllDataSources.
	 */
	public void readLockAllDataSources() throws IOException {
		this.readLockFile();
		alllock.readLock().lock();
	}
	
	/**
	 * Inner lock first, then the file lock; if the file release fails, alllock is reacquired so
	 * the caller's lock state is unchanged.
	 */
	public void readUnlockAllDataSources() throws IOException {
		alllock.readLock().unlock();
		try {
			this.readUnlockFile();
		}
		catch (IOException e) {
			alllock.readLock().lock();
			throw e;
		}
	}
	
	/**
	 * Takes only the shared file lock but the exclusive alllock, so it waits for every
	 * single-entry writer and keeps new ones out. Readers of single entries never take alllock and
	 * are not blocked. The same thread can still call writeLockDataSource afterwards, because a
	 * ReentrantReadWriteLock writer may also take the read side.
	 */
	public void writeLockAllDataSources() throws IOException {
		this.readLockFile();
		alllock.writeLock().lock();
	}
	
	public void writeUnlockAllDataSources() throws IOException {
		alllock.writeLock().unlock();
		try {
			this.readUnlockFile();
		}
		catch (IOException e) {
			alllock.writeLock().lock();
			throw e;
		}
	}
	
	/**
	 * Returns the lock for one entry name, creating it on first use. The fast path looks under the
	 * read lock; if nothing is found it looks again under the write lock, because another thread
	 * may have added one in between and replacing it would give two threads different locks for
	 * the same name. Names match exactly as given, so "/a.xml" and "a.xml" get separate locks.
	 */
	public ReadWriteLock getDataSourceLock(String datasource) throws IOException {
		try {
			datasourcelock.readLock().lock();
			ReadWriteLock thelock=datasourcelocks.get(datasource);		
			if (thelock!=null) {
				return thelock;
			}
		}
		finally {
			datasourcelock.readLock().unlock();
		}
		try {
			datasourcelock.writeLock().lock();
			ReadWriteLock thelock=datasourcelocks.get(datasource);
			if (thelock==null) {
				thelock=new ReentrantReadWriteLock();
				datasourcelocks.put(datasource, thelock);
			}
			return thelock;
		}
		finally {
			datasourcelock.writeLock().unlock();
		}
	}
	
	/**
	 * Reads an entry without checking the .lock entry; used for read-only files or when a caller
	 * passes testLock false.
	 */
	public void readLockDataSourceDontTestLock(String datasource) throws IOException {
		this.readLockFileDontTestLock();
		ReadWriteLock thelock=this.getDataSourceLock(datasource);
		thelock.readLock().lock();
	}
	
	/**
	 * Order is file lock, then entry lock; readUnlockDataSource releases them in reverse.
	 */
	public void readLockDataSource(String datasource) throws IOException {
		this.readLockFile();
		ReadWriteLock thelock=this.getDataSourceLock(datasource);
		thelock.readLock().lock();
	}
	
	/**
	 * Looking the lock up again by name returns the same instance that was locked, because map
	 * entries are never removed.
	 */
	public void readUnlockDataSource(String datasource) throws IOException {
		ReadWriteLock thelock=this.getDataSourceLock(datasource);
		thelock.readLock().unlock();
		try {
			this.readUnlockFile();
		}
		catch (IOException e) {
			thelock.readLock().lock();
			throw e;
		}
	}
	
	/**
	 * A single-entry write holds the file read lock, the shared alllock and this entry's exclusive
	 * lock. It therefore excludes readers and writers of the same entry and whole-file operations,
	 * but not work on other entries.
	 */
	public void writeLockDataSource(String datasource) throws IOException {
		this.readLockAllDataSources();
		ReadWriteLock thelock=this.getDataSourceLock(datasource);
		thelock.writeLock().lock();
	}
	
	public void writeUnlockDataSource(String datasource) throws IOException {
		ReadWriteLock thelock=this.getDataSourceLock(datasource);
		thelock.writeLock().unlock();
		try {
			this.readUnlockAllDataSources();
		}
		catch (IOException e) {
			thelock.writeLock().lock();
			throw e;
		}
	}
	
	/**
	 * Refuses an existing path. The archive itself is created by the jar provider, because
	 * openFile passes create=true for writable opens.
	 */
	public void createFile(File theFile,Stage stage,boolean theUselock) throws Exception {
		if (theFile.exists()) {
			throw new IOException("Cannot create file it already exists");
		}
		this.uselock=theUselock;
		Set<OpenOption> openOptions=new HashSet<OpenOption>();
		openOptions.add(StandardOpenOption.CREATE);
		openOptions.add(StandardOpenOption.WRITE);
		this.openFile(theFile, false,stage,openOptions);
	}
	
	/**
	 * A read-only open never writes or checks a .lock entry: uselock is forced false, so
	 * openFileSubCounter skips the comparison.
	 */
	public void readOpenFile(File theFile,Stage stage) throws Exception {
		if (!theFile.exists()) {
			throw new IOException("Cannot read open file as it does not exist");
		}
		this.uselock=false;
		Set<OpenOption> openOptions=new HashSet<OpenOption>();
		openOptions.add(StandardOpenOption.READ);		
		this.openFile(theFile, true,stage,openOptions);
	}
	
	/**
	 * Opens an existing archive for writing. With theUselock it claims the .lock entry, first
	 * asking through a dialog when another lock is present and a stage is given.
	 */
	public void writeOpenFile(File theFile,Stage stage,boolean theUselock) throws Exception {
		if (!theFile.exists()) {
			throw new IOException("Cannot write open file as it does not exist");
		}
		this.uselock=theUselock;
		Set<OpenOption> openOptions=new HashSet<OpenOption>();
		openOptions.add(StandardOpenOption.WRITE);		
		this.openFile(theFile, false,stage,openOptions);
	}
	
	
	/**
	 * Records the file and opens the archive once to check access and handle the .lock entry, then
	 * closes it and loads the certificate list through the normal counted locks. The counter write
	 * lock is held throughout; because it is reentrant, the nested opens inside
	 * loadZalrotroCertificateList proceed on this thread while other threads wait.
	 */
	private void openFile(File theFile,boolean readOnly,Stage stage,Set<OpenOption> openOptions) throws Exception {
		if (file!=null) {
			throw new IOException("Error, the file is already opened, this function should not be called twice");
		}
		if (theFile==null) {
			throw new IOException("Open file, file is required");
		}
		file=theFile;
		if (file==null) {
			 throw new IOException("File is null - not opened?");
		}
		this.readOnly=readOnly;
		this.lockFileCounterWrite();
		try {
			// A nonzero counter means some holder still has the archive open through this
			// instance.
			if (fileCounter!=0) {
				throw new IOException("Error, file is already opened");
			}
			Map<String, String> env = new HashMap<>();
			// create=true lets the jar provider make a new empty archive when the path does not
			// exist; read-only opens leave it out, so a missing file fails.
			if (!readOnly) {
				env.put("create", "true");
			}
			URI uri = URI.create("jar:" + file.toURI());		
			try {
				fileSystem = FileSystems.newFileSystem(uri, env);
				// The provider reports read-only when the underlying file cannot be written, so a
				// write open is refused here rather than failing on the first save.
				if (fileSystem.isReadOnly() && !readOnly) {
					throw new IOException("Error, you only have read access to this file");
				}
				if (readOnly) {
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), AccessMode.READ);								
				}
				else {
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), AccessMode.WRITE);							
				}
				if (!readOnly) {
					byte[] testLockBytes=null;
					try {
						try {
							Path zipFileDataSourcePath=fileSystem.getPath(".lock");
							// A missing .lock entry surfaces as NoSuchFileException and means no
							// one holds the file.
							InputStream zfis=Files.newInputStream(zipFileDataSourcePath,StandardOpenOption.READ);
							if (zfis!=null) {
								try {
									ByteArrayOutputStream baos=new ByteArrayOutputStream();
									byte[] buf=new byte[1024];
									int len=0;
									while ((len=zfis.read(buf))>0) {
										baos.write(buf, 0, len);
									}
									testLockBytes=baos.toByteArray();
								}
								finally {
									zfis.close();
								}
							}
						}
						catch (NoSuchFileException nsfe) {
							testLockBytes=null;					
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						throw new IOException(e.getMessage());					
					}
					// Without a stage (openTempFile passes none) an existing lock is not shown to
					// anyone and is simply overwritten below when uselock is set.
					if (stage!=null) {
						if (testLockBytes!=null) {
							// Lock content is an ISO local date-time, a newline, then the user
							// name. Content of three bytes or fewer counts as no lock, and if
							// parsing fails the dialog shows Unknown for both parts.
							if (testLockBytes.length>3) {
								String formattedTime="Unknown";
								String usersName="Unknown";
								try {
									String testLockString=new String(testLockBytes,"UTF-8");
									String[] parts=testLockString.split("\n",2);
									if (parts.length==2) {
										LocalDateTime accessTime = LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_DATE_TIME);
										formattedTime = accessTime.format(prettyDateTimeFormatter);
										usersName=parts[1];
									}							
								}
								catch (Exception ee) {
									ee.printStackTrace();
								}
								Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
								alert.setResizable(true);
								alert.setTitle("File locked alert!");
								alert.setHeaderText("File locked alert!");
								alert.setContentText("This file, "+fileSystem.toString()+", is locked for editing by "+usersName+" since "+formattedTime+". You can open the file but it will prevent "+usersName+" from continuing to use the file.\n\nNote that the lock is removed on proper shutdown so it's also possible that this did not happen the last time you used it (e.g. the computer crashed)\n\nDo you want to open the file anyway?");
								alert.getDialogPane().setMinHeight(350.0);
								alert.getDialogPane().setMinWidth(200.0);
								// Places the dialog 50 px right and 100 px down from the stage
								// corner, falling back to the corner when that lands outside the
								// stage, and makes it 100 px narrower than the stage with a floor
								// of 100. A stage at x=200 and 800 wide gives a dialog at x=250,
								// 700 wide.
								Double x=stage.getX()+50.0;
								if (x>(stage.getX()+stage.getWidth())) {
									x=stage.getX();
								}
								Double y=stage.getY()+100.0;
								if (y>(stage.getY()+stage.getHeight())) {
									y=stage.getY();
								}
								Double w=stage.getWidth()-100.0;
								if (w<100.0) {
									w=100.0;
								}
								alert.setX(x);
								alert.setY(y);
								alert.setWidth(w);
								Optional<ButtonType> result = alert.showAndWait();					
								// Declining closes the archive and resets the open state through
								// closeFile before refusing; fileCounter is still zero, so
								// closeFile proceeds, and any error it meets reading the lock is
								// only printed.
								if (result.get() != ButtonType.OK) {
									try { fileSystem.close(); } catch (Exception e) { if (fileSystem!=null) { fileSystem=null; } e.printStackTrace(); }
									try { closeFile(); } catch (Exception e) { e.printStackTrace(); }
									throw new IOException("Error, file is in use by "+usersName);
								}
								// When this session will not write a lock of its own, the existing
								// lock is deleted so later openers do not find it.
								if (!uselock) {
									Path zipFileDataSourcePath=fileSystem.getPath(".lock");
									Files.delete(zipFileDataSourcePath);
								}
							}
						}
					}
					// Overwrites .lock with the current time and the usersName field (not the name
					// parsed from the old lock), and keeps the exact bytes in lockFileBytes. Every
					// later checked open compares the entry against them to detect another process
					// taking over the file.
					if (uselock) {
						if (usersName!=null) {
							lockFileStr=LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME)+"\n"+usersName;
						}
						else {
							lockFileStr=LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME)+"\n"+"Unknown";
						}
						
						lockFileBytes=null;
						if (lockFileStr!=null) {
							lockFileBytes=lockFileStr.getBytes("UTF-8");
						}
						try {
							Path zipFileDataSource=fileSystem.getPath(".lock");
							OutputStream zfos=Files.newOutputStream(zipFileDataSource,StandardOpenOption.WRITE,StandardOpenOption.CREATE);
							zfos.write(lockFileBytes,0,lockFileBytes.length);
							zfos.flush(); 
							zfos.close();
						}
						catch (Exception e) {
							e.printStackTrace();
							throw new IOException("Error, unable to lock the file");
						}
					}
				}
			}
			finally {
				// The file system is not kept open between operations; loadZalrotroCertificateList
				// reopens it through the counter.
				if (fileSystem!=null) {
					fileSystem.close();
					fileSystem=null;
				}
			}
			// Leaves zalrotroCertificateListFile null when the archive has no certificate list, e.g.
			// a newly created file.
			this.loadZalrotroCertificateList();		
		} 
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.unlockFileCounterWrite();
		}		
	}
	
	/**
	 * Creates a scratch archive named with a random UUID in java.io.tmpdir, or in the working
	 * directory when that property is empty. It has no .lock entry, is deleted when the JVM exits,
	 * and gets a fresh random 16-byte key. No certificate list is written, so methods that require
	 * one throw on this file.
	 */
	public void openTempFile() throws Exception {
	    String tmpdir=System.getProperty("java.io.tmpdir");
	    UUID uuid=UUID.randomUUID();
	    String randomUUIDString = uuid.toString();	    
	    File tmpFile=null;
	    if ((tmpdir==null)||(tmpdir.isEmpty())) {
	    	tmpFile=new File("fas_tmp_"+randomUUIDString+".zip");	    	
	    }
	    else {
	    	tmpFile=new File(tmpdir+"/fas_tmp_"+randomUUIDString+".zip");	    	
	    }
	    if (tmpFile.exists()) {
	    	tmpFile=null;
	    	throw new IOException("Error the temp file already exists.");
	    }
	    try {
		    createFile(tmpFile,null,false);	    	
	    }
	    catch (Exception e) {
	    	tmpFile=null;
	    	throw e;
	    }
	    tmpFile.deleteOnExit();
	    SecureRandom secureRandom = new SecureRandom();
	    key=new byte[16];
	    secureRandom.nextBytes(key);
	}
	
	public boolean isOpen() {
		return (file!=null);
	}
	
	/**
	 * Clears file again on failure, so isOpen reports false and another open can be tried.
	 */
	public void openFIDFileCreate(File newfidFile,Stage stage,boolean theUselock) throws Exception {
		if (file!=null) {
			throw new Exception("File already opened");
		}
		if (newfidFile==null) {
			throw new Exception("No FID file specified");
		} 
		else if (newfidFile.exists()) {
			throw new Exception("Error, file exists, refusing to overwrite.");				
		}
		try {
			createFile(newfidFile, stage,theUselock);
		}
		catch (Exception e) {
			file=null;
			throw e;
		}	
	}

	/**
	 * Prefers the file system's identity check, which follows links. If that throws, for example
	 * because a path does not exist, it falls back to comparing the two paths literally.
	 */
	public boolean isSameFile(File afile) throws Exception {
		if ((file!=null)&&(afile!=null)&&(file.toPath()!=null)&&(afile.toPath()!=null)) {
			try {
				return Files.isSameFile(file.toPath(),afile.toPath());
			}
			catch (Exception e) {
				e.printStackTrace();
				return (file.toPath().compareTo(afile.toPath())==0);
			}
		}
		return false;
	}
	
	public String getZalrotroFileAbsolutePath() {
		if (file==null) {
			return null;
		}
		return file.getAbsolutePath();
	}
	public String getZalrotroFileName() {
		if (file==null) {
			return null;
		}
		return file.getName();
	}

	public File getZalrotroFileDirectory() {
		if (file==null) {
			return null;
		}
		return file.getParentFile();
	}
	
	/**
	 * Starts a new certificate list holding only the given certificate and generates the file key.
	 * The key is stored RSA/PKCS#1-encrypted with that certificate's public key and
	 * Base64-encoded, and the list itself is saved unencrypted. Any key already held is replaced
	 * without touching existing encrypted entries.
	 */
	public void createZalrotroCertificateList(byte[] profilePublicPem) throws Exception {
		if ((profilePublicPem==null)||(profilePublicPem.length<=0)) {
			throw new Exception("Error, unable to create certificate file as profile public certificate is empty.");			
		}			
		String profilePublicPemStr=new String(profilePublicPem,"UTF-8");
		if ((profilePublicPemStr==null)||(profilePublicPemStr.isEmpty())) {
			throw new Exception("Error, unable to create certificate file as profile public certificate is empty.");			
		}			
		// Turns PEM text into bare Base64 DER by dropping the header, footer and line breaks; the
		// header is only matched when a newline follows it directly.
		String publicCertStr=profilePublicPemStr.replace("-----BEGIN CERTIFICATE-----\n","");
		publicCertStr=publicCertStr.replace("-----END CERTIFICATE-----","");
		publicCertStr=publicCertStr.replaceAll("\n","");		
		publicCertStr=publicCertStr.replaceAll("\r","");				
		publicCertStr=publicCertStr.trim();
		PublicKey pk=readPublicKey(publicCertStr);
		zalrotroCertificateListFile=new ZalrotroTrnXBRL();
		zalrotroCertificateListFile.initBusiness();
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b==null) {
			throw new Exception("Error, unable to create certificate.");			
		}
		ZalrotroCertificateList gcl=b.getOrAddZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, unable to create certificate.");			
		}			
		ZalrotroCertificate gc=gcl.addZalrotroCertificate();
		if (gc==null) {
			throw new Exception("Error, unable to create certificate.");			
		}
		gc.setPemEncodedPublicCertificate(profilePublicPemStr);
		gc.setPublicCertificate(publicCertStr);
		
		SecureRandom secureRandom = new SecureRandom();
		key=new byte[16];
		secureRandom.nextBytes(key);					
	    new SecretKeySpec(key, "AES");
	    
	    // the file key is stored encrypted with the certificate's public key
	    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, pk);
	    // RSA with PKCS#1 padding encrypts the 16-byte key in one block. The output is as long as
	    // the modulus, e.g. 256 bytes for a 2048-bit key, which Base64 turns into 344 characters.
	    byte[] enced = cipher.doFinal(key);
	    byte[] encedBase64 = Base64.getEncoder().encode(enced);
	    gc.setKey(new String(encedBase64,"UTF-8"));
		Document savedoc=zalrotroCertificateListFile.buildDocument();
		saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
	}

	/**
	 * Reads the list as plain XML under the entry's counted read lock, leaving the field unchanged
	 * when the entry is absent.
	 */
	protected void loadZalrotroCertificateList() throws Exception {
		Document certListDoc=getDocument("zalrotroCertificateList.xml");	
		if (certListDoc!=null) {
			zalrotroCertificateListFile=new ZalrotroTrnXBRL();
			zalrotroCertificateListFile.loadDocumentElement(certListDoc,certListDoc.getDocumentElement());
		}
	}

	public boolean hasKey() {
		return (key!=null);
	}
	
	/**
	 * With no key yet, adopts newKey as given; with an equal key, does nothing. With a different
	 * current key, it re-encrypts every entry under newKey rather than swapping the field, since
	 * existing entries can only be read with the old key.
	 */
	public void setKey(byte[] newKey) throws Exception {
		if ((key!=null)&&(Arrays.equals(key, newKey))) {
			return; 
		}
		if (key==null) {
			key=newKey;
		}
		else {
			reKeyAllDataSources(newKey);
		}		
	}
	
	private String convertPemToDer(String pem) {
		String publicKeyDer=pem.replace("-----BEGIN CERTIFICATE-----\n","");
		publicKeyDer=publicKeyDer.replace("-----END CERTIFICATE-----","");
		publicKeyDer=publicKeyDer.replaceAll("\n","");		
		publicKeyDer=publicKeyDer.replaceAll("\r","");				
		publicKeyDer=publicKeyDer.trim();		
		return publicKeyDer;		
	}
	
	/**
	 * Returns the Base64 DER text of a certificate entry, preferring the stored DER field and
	 * otherwise deriving it from the PEM field as createZalrotroCertificateList does; null when
	 * the entry has neither.
	 */
	public String getPublicKeyDerStr(ZalrotroCertificate gc) {
		String publicKeyDer=gc.getPublicCertificate();
		if (!((publicKeyDer == null) || (publicKeyDer.isEmpty()))) {
			return publicKeyDer;
		}
		// if we don't have it in the DER format on the file we'll check the PEM format
		publicKeyDer=gc.getPemEncodedPublicCertificate();
		if ((publicKeyDer == null) || (publicKeyDer.isEmpty())) {
			return null;
		}
		publicKeyDer=publicKeyDer.replace("-----BEGIN CERTIFICATE-----\n","");
		publicKeyDer=publicKeyDer.replace("-----END CERTIFICATE-----","");
		publicKeyDer=publicKeyDer.replaceAll("\n","");		
		publicKeyDer=publicKeyDer.replaceAll("\r","");				
		publicKeyDer=publicKeyDer.trim();		
		return publicKeyDer;
	}
	
	/**
	 * Linear search comparing encoded public-key bytes, so two certificates with the same key
	 * match even when other fields differ. Entries without certificate text are skipped, and one
	 * that fails to parse throws out of the search.
	 */
	private ZalrotroCertificate findZalrotroCertificate(ZalrotroCertificateList gcl,PublicKey searchPK) throws Exception {
		for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
			ZalrotroCertificate gc=gcl.getZalrotroCertificate(i);
			String publicKeyDer=this.getPublicKeyDerStr(gc);
			if (!((publicKeyDer==null)||(publicKeyDer.isEmpty()))) {											
				PublicKey gcPublicKey=readPublicKey(publicKeyDer);
				if (gcPublicKey!=null) {
					if (Arrays.equals(gcPublicKey.getEncoded(), searchPK.getEncoded())) {
						return gc;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the Base64 RSA-encrypted copy of the file key stored for the certificate whose
	 * public key equals pk, or null when that key is not among the file's certificates.
	 */
	public String getBase64EncryptedKey(PublicKey pk) throws Exception {		
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded. "+file.getAbsolutePath());
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list does not have a certificate.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list does not have a certificate.");			
		}
		ZalrotroCertificate gc=findZalrotroCertificate(gcl,pk);
		if (gc==null) {
			return null;
		}
		return gc.getKey();			
	}
	
	/**
	 * Adds a certificate given as PEM, storing both the PEM and the derived DER text, then rekeys
	 * with a fresh random key; reKeyAllDataSources writes an encrypted key copy for every
	 * certificate, the new one included, and saves the list. A duplicate key throws
	 * PreviouslyCompleteException, which callers can tell apart from other failures.
	 */
	public void addPublicKeyPem(String publicKeyPemStr) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key==null) {
			throw new Exception("Error, key is not yet loaded.");
		}		
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		String publicKeyDer=publicKeyPemStr.replace("-----BEGIN CERTIFICATE-----\n","");
		publicKeyDer=publicKeyDer.replace("-----END CERTIFICATE-----","");
		publicKeyDer=publicKeyDer.replaceAll("\n","");		
		publicKeyDer=publicKeyDer.replaceAll("\r","");				
		publicKeyDer=publicKeyDer.trim();		
		
		PublicKey pk=readPublicKey(publicKeyDer);
		ZalrotroCertificate gc=findZalrotroCertificate(gcl,pk);
		if (gc!=null) {
			throw new PreviouslyCompleteException("Error, the certificate is already in the file.");
		}
		gc=gcl.addZalrotroCertificate();
		gc.setPemEncodedPublicCertificate(publicKeyPemStr);
		gc.setPublicCertificate(publicKeyDer);
		this.reKeyAllDataSources(null);
	}
	
	public void addPublicKey(String publicKeyDer) throws Exception {
		this.addPublicKey(publicKeyDer,true);				
	}
	
	/**
	 * With doReKey false, the current key is encrypted for the new certificate alone and nothing
	 * is saved, so the caller must save the list, as copyAllDataSources does once after several
	 * additions. Unlike addPublicKeyPem, only the DER field is set and a duplicate throws a plain
	 * Exception.
	 */
	private void addPublicKey(String publicKeyDer,boolean doReKey) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key==null) {
			throw new Exception("Error, key is not yet loaded.");
		}		
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		PublicKey pk=readPublicKey(publicKeyDer);
		ZalrotroCertificate gc=findZalrotroCertificate(gcl,pk);
		if (gc!=null) {
			throw new Exception("Error, the certificate is already in the file.");
		}
		
		gc=gcl.addZalrotroCertificate();
		gc.setPublicCertificate(publicKeyDer);
		if (doReKey) {
			reKeyAllDataSources(null);			
		}
		else {
		    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    cipher.init(Cipher.ENCRYPT_MODE, pk);
		    byte[] enced = cipher.doFinal(key);
		    byte[] encedBase64 = Base64.getEncoder().encode(enced);
		    gc.setKey(new String(encedBase64,"UTF-8"));
		}
	}	
	
	public int getCertificateCount() throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded cannot get certificate count.");
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate count.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption cannot get certificate count.");			
		}
		return gcl.getZalrotroCertificateCount();
	}
	
	/**
	 * Indexes the list in stored order, from 0 to getCertificateCount()-1.
	 */
	public PublicKey getPublicKey(int i) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded cannot get certificate.");
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption cannot get certificate.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption cannot get certificate.");			
		}
		ZalrotroCertificate gclgc=gcl.getZalrotroCertificate(i);
		String gclpkStr = getPublicKeyDerStr(gclgc);
		return readPublicKey(gclpkStr);		
	}
	
	/**
	 * Replaces the stored certificate text of the first entry whose public key equals publicKey.
	 * newCertBytes is decoded with the platform charset and must parse as a certificate first. The
	 * entry's encrypted key copy is left as it is, and the list is saved only when an entry
	 * matched.
	 */
	public void updateCertificate(PublicKey publicKey, byte[] newCertBytes) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		String newCert=new String(newCertBytes);
		X509Certificate x=readX509Certificate(newCert);
		if (x==null) {
			throw new Exception("Error cannot read new certificate bytes");
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		boolean changed=false;
		for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
			ZalrotroCertificate gclgc=gcl.getZalrotroCertificate(i);
			String gclpkStr = getPublicKeyDerStr(gclgc);
			PublicKey gclPublicKey=readPublicKey(gclpkStr);
			if (gclPublicKey!=null) {
				if (Arrays.equals(gclPublicKey.getEncoded(),publicKey.getEncoded())) {	
					gclgc.setPublicCertificate(newCert);
					changed=true;
					break;
				}
			}
		}
		if (changed) {
			Document savedoc=zalrotroCertificateListFile.buildDocument();
			saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);			
		}
	}
	
	/**
	 * Finds the stored certificate whose public key matches that of theCert and returns the stored
	 * copy, which may differ from theCert in other fields. Returns null when theCert is empty or
	 * nothing matches.
	 */
	public X509Certificate getSavedX509Certificate(String theCert) throws Exception {
		if ((theCert==null)||(theCert.isEmpty())) {
			return null;
		}
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		X509Certificate x=readX509Certificate(theCert);
		if (x==null) {
			throw new Exception("Error cannot read new certificate bytes");
		}
		PublicKey publicKey=x.getPublicKey();
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
			ZalrotroCertificate gclgc=gcl.getZalrotroCertificate(i);
			String gclpkStr = getPublicKeyDerStr(gclgc);
			X509Certificate gclx=readX509Certificate(gclpkStr);
			PublicKey gclPublicKey=gclx.getPublicKey();
			if (gclPublicKey!=null) {
				if (Arrays.equals(gclPublicKey.getEncoded(),publicKey.getEncoded())) {	
					return gclx;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Refuses when only one certificate remains. For each selected certificate it deletes the
	 * first stored entry with the same public key, stopping there because deleting shifts the
	 * later indexes; selections with no match are ignored.
	 */
	public void deleteZalrotroCertificatesX509(List<X509Certificate> selectedCerts) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		if (gcl.getZalrotroCertificateCount()==1) {
			throw new Exception("Error, you cannot delete the last certificate otherwise no one will have access you might as well delete the whole file.");
		}
		for (X509Certificate x509 : selectedCerts) {
			PublicKey gcPublicKey=x509.getPublicKey();
			if (gcPublicKey!=null) {
				for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
					ZalrotroCertificate gclgc=gcl.getZalrotroCertificate(i);
					String gclpkStr = getPublicKeyDerStr(gclgc);
					PublicKey gclPublicKey=readPublicKey(gclpkStr);
					if (gclPublicKey!=null) {
						if (Arrays.equals(gclPublicKey.getEncoded(),gcPublicKey.getEncoded())) {	
							gcl.deleteZalrotroCertificateByIndex(i);
							break;
						}
					}
				}
			}
		}
		// as this removed a key we must re-key
		this.reKeyAllDataSources(null);
	}	
	
	/**
	 * Same removal as deleteZalrotroCertificatesX509, but for list entries matched through their
	 * stored certificate text. Rekeying afterwards means a key recovered earlier through a removed
	 * certificate no longer decrypts the re-encrypted entries.
	 */
	public void deleteZalrotroCertificates(List<ZalrotroCertificate> selectedCerts) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key==null) {
			throw new Exception("Error, key is not yet loaded.");
		}		
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		if (gcl.getZalrotroCertificateCount()==1) {
			throw new Exception("Error, you cannot delete the last certificate otherwise no one will have access you may as well delete the whole file.");
		}
		for (ZalrotroCertificate gc : selectedCerts) {
			String gcPkStr=getPublicKeyDerStr(gc);
			if (gcPkStr!=null) {				
				PublicKey gcPublicKey=readPublicKey(gcPkStr);
				if (gcPublicKey!=null) {
					for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
						ZalrotroCertificate gclgc=gcl.getZalrotroCertificate(i);
						String gclpkStr = getPublicKeyDerStr(gclgc);
						PublicKey gclPublicKey=readPublicKey(gclpkStr);
						if (gclPublicKey!=null) {
							if (Arrays.equals(gclPublicKey.getEncoded(),gcPublicKey.getEncoded())) {	
								gcl.deleteZalrotroCertificateByIndex(i);
								break;
							}
						}
					}
				}
			}
		}
		this.reKeyAllDataSources(null);
	}
	
	/**
	 * Writes doc as indented UTF-8 XML through the shared transformer; the stream is left open for
	 * the caller to close.
	 */
	public void printDocument(Document doc, OutputStream out) throws IOException, TransformerException  {
		transformer.transform(new DOMSource(doc),  
			 new StreamResult(new OutputStreamWriter(out, "UTF-8")));			
	}

	/**
	 * Stores doc as plain, unencrypted XML under the entry's write lock; the bytes reach the
	 * archive file when the last counted holder closes the zip file system.
	 */
	public void saveDataSourceDocument(String dataSource,Document doc) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource=fileSystem.getPath(dataSource);
			OutputStream zfos=Files.newOutputStream(zipFileDataSource,StandardOpenOption.WRITE,StandardOpenOption.CREATE);
			printDocument(doc,zfos);
			zfos.flush(); 
			zfos.close();
		}
		finally {
			this.writeUnlockDataSource(dataSource);
		}
	}
	
	/**
	 * Reads the archive file from disk rather than through the zip file system. The file read lock
	 * keeps a rekey from running meanwhile, and the counted open still checks .lock when uselock
	 * is set.
	 */
	public byte[] getFullFileBytes() throws Exception {
		this.readLockFile();
		try {
			InputStream is=new FileInputStream(file);
			if (is==null) {
				return null;
			}
			try {
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				byte[] tmp=new byte[1024];
				int len=0;
				while ((len=is.read(tmp))>0) {
					bos.write(tmp, 0, len);
				}
				return bos.toByteArray();
			}
			finally {
				is.close();
			}		
		}
		finally {
			this.readUnlockFile();			
		}
	}
	
	
	
	/**
	 * Decides whether a first open also checks the .lock entry: only when this session writes one.
	 */
	public void openFileSubCounter() throws IOException {
		if (this.uselock) {
			this.openFileSubCounter(true);
		}
		else {
			this.openFileSubCounter(false);
		}
	}
	
	/**
	 * Counts one more holder of the zip file system, opening it when the count goes from 0 to 1.
	 * With testLock, that first open compares .lock with lockFileBytes; a difference means another
	 * process reopened the file for editing, and the open fails naming that user and time. Later
	 * holders share the open file system and are not checked again.
	 */
	public void openFileSubCounter(boolean testLock) throws IOException {
		if (file==null) {
			throw new IOException("Error, file not opened");
		}
		this.lockFileCounterWrite();
		try {
			if (fileCounter==0) {
				Map<String, String> env = new HashMap<>();
				URI uri = URI.create("jar:" + file.toURI());
				try {
					fileSystem = FileSystems.newFileSystem(uri, env);
					if (fileSystem.isReadOnly() && !readOnly) {
						throw new IOException("Error, you only have read access to this file");
					}
					fileSystem.provider().checkAccess(fileSystem.getPath("/"), readOnly ? AccessMode.READ : AccessMode.WRITE);
					if (testLock) {
						// The counter is raised for the check so that getDataSourceBytes, which
						// opens through this same method, sees a nonzero count and reuses the file
						// system instead of starting another check. The finally lowers it again
						// before the real increment below.
						fileCounter++;
						byte[] testLockBytes=null;
						try {
							try {
								testLockBytes=this.getDataSourceBytes(".lock");
							}
							catch (Exception e) {
								e.printStackTrace();
								throw new IOException(e.getMessage());
							}								
							if (testLockBytes==null) {
								throw new Exception("Error, lock file not found "+fileSystem.toString());
							}
							if (lockFileBytes==null) {
								throw new Exception("Error, our lock on file not found");								
							}
							if (!Arrays.equals(testLockBytes, lockFileBytes)) {
								String formattedTime="Unknown";
								String usersName="Unknown";
								try {
									String testLockString=new String(testLockBytes,"UTF-8");
									String[] parts=testLockString.split("\n",2);
									if (parts.length==2) {
										LocalDateTime accessTime = LocalDateTime.parse(parts[0], DateTimeFormatter.ISO_DATE_TIME);
										formattedTime = accessTime.format(prettyDateTimeFormatter);
										usersName=parts[1];
									}							
								}
								catch (Exception ee) {
									ee.printStackTrace();
								}
								throw new Exception("Error, this file has been opened for editing in a separate process by "+usersName+" at "+formattedTime+" you must close the file.");
							}
						}
						finally {
							fileCounter--;
						}
					}
				}
				catch (Exception e) {
					if (fileSystem!=null) {
						fileSystem.close();
						fileSystem=null;
					}		
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
			}
			fileCounter++;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			this.unlockFileCounterWrite();
		}
	}
	
	/**
	 * Prefers Swing's default file-chooser directory, then user.home; returns null when neither
	 * names an existing path.
	 */
	public static File getHomeDir() {
	    String pathStr = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();	    
	    if ((pathStr!=null)&&(!pathStr.isEmpty())) {
	    	File f=new File(pathStr);
	    	if (f.exists()) {
	    		return f;
	    	}
	    }
	    String home = System.getProperty("user.home");
	    if ((home==null)||(home.isEmpty())) {
	     return null;
	    }
	    else {
	    	File f=new File(home);
	    	if (f.exists()) {
	    		return f;
	    	}
	    	return null;
	    }
	}
	
	public boolean hasZalrotroCertificateListFile() {
		return (this.zalrotroCertificateListFile!=null);
	}
	
	/**
	 * Each call must match one successful openFileSubCounter. At zero the zip file system is
	 * closed, which is when the jar provider writes pending changes into the archive file.
	 */
	public void closeFileCounter() throws IOException {
		this.lockFileCounterWrite();
		try {
			fileCounter--;
			if ((fileCounter==0)&&(fileSystem!=null)) {
				fileSystem.close();
				fileSystem=null;
			}		
		}
		finally {
			this.unlockFileCounterWrite();
		}
	}
	
	/**
	 * Succeeds only when no counted holder remains; otherwise it throws so the caller can retry.
	 * With uselock, .lock is deleted only if its bytes still equal ours, so a lock taken over
	 * elsewhere stays in place; errors reading it are printed and ignored. Clearing file makes
	 * isOpen false and allows another open.
	 */
	public void closeFile() throws Exception {
		this.lockFileCounterWrite();
		try {
			if (fileCounter==0) {
				if (uselock) {
					byte[] testLockBytes=null;
					try {
						testLockBytes=this.getDataSourceBytes(".lock");
					}
					catch (Exception e) {
						e.printStackTrace();
					}								
					if ((testLockBytes!=null)&&(Arrays.equals(testLockBytes, lockFileBytes))) {
						deleteFile(".lock");						
					}
				}
				file=null;
				return;
			}		
			throw new Exception("Error, the file is still being used, please try again");
		}
		finally {
			this.unlockFileCounterWrite();
		}
	}

	/**
	 * Deletes the .lock entry of an archive that is not open through this instance, such as one
	 * left after a crash. The counter is held at 1 around the work so that deleteFile's counted
	 * locking reuses this file system and skips the lock comparison. file stays set to aFile
	 * afterwards, and deleteFile refuses if this instance was last opened read-only.
	 */
	public void removeLock(File aFile) throws Exception {
		if (aFile==null) {
			throw new IOException("File is null");
		}
		file=aFile;
		if (!file.exists()) {
			file=null;
			throw new Exception("Error the file does not exist.");
		}
		this.lockFileCounterWrite();
		try {
			if (fileCounter!=0) {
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
			}
			finally {
				if (fileSystem!=null) {
					fileSystem.close();
					fileSystem=null;
				}
				fileCounter--;
			}
		} 
		finally {
			this.unlockFileCounterWrite();
		}		
	}
	
	/**
	 * Copies in into the entry through a ZalrotroEncryptedOutputStream, which holds the entry's
	 * write lock from creation until close. logFileOutputStream, when given, receives the same
	 * unencrypted bytes and is flushed but not closed. in is read to its end and not closed.
	 */
	public void saveAndEncryptStream(String dataSource,InputStream in,OutputStream logFileOutputStream) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		if (!this.hasKey()) {
			throw new Exception("Error, key not set. Cannot encrypt doc, set key first.");
		}
	    if (in==null) {
	    	throw new Exception("Error, input stream is null.");
	    }
	    OutputStream cos=null;
	    try {
	    	cos=new ZalrotroEncryptedOutputStream(dataSource,key);
		    byte[] buffer = new byte[1024];
		    int len;
		    // Only -1 ends the copy; a read returning 0 bytes just loops again.
		    while ((len=in.read(buffer))>=0) {
		        cos.write(buffer, 0, len);
		        if (logFileOutputStream!=null) {
		        	logFileOutputStream.write(buffer, 0, len);
		        }
		    }
		    if (logFileOutputStream!=null) {
		    	logFileOutputStream.flush();
		    }
	    }
	    finally {
		    if (cos!=null) {
		    	cos.close();
		    }	    	
	    }
	}
	
	/**
	 * Serialises doc, without indentation, on a worker thread into a pipe while this thread
	 * encrypts from the other end, so the XML text is never held whole in memory. The two ends
	 * must be on different threads: a single thread writing more than the pipe's buffer would
	 * block with no reader.
	 */
	public void saveAndEncryptDoc(String dataSource,final Document doc) throws Exception {
		if (!this.hasKey()) {
			throw new Exception("Error, key not set. Cannot encrypt doc, set key first.");
		}
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
	    TransformerFactory tf = TransformerFactory.newInstance();
	    final Transformer transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");		
	    final PipedInputStream docinpipe=new PipedInputStream();
	    final PipedOutputStream docoutpipe=new PipedOutputStream(docinpipe);
	    final Exception[] workerError=new Exception[1];
	    // the document is serialized on a separate thread and encrypted as it is piped through
	    Thread aThread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						transformer.transform(new DOMSource(doc), 
						          new StreamResult(new OutputStreamWriter(docoutpipe, "UTF-8")));			
						docoutpipe.flush();
						docoutpipe.close();
					}
					catch (Exception e) {
						e.printStackTrace();
						// The error is passed back through the array, and closing the pipe lets
						// the encrypting loop on the calling thread reach end of stream, so join
						// returns and the error is rethrown.
						workerError[0]=e;
						try {
							docoutpipe.close();
						}
						catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				} 	    	
	    });
	    aThread.start();
	    saveAndEncryptStream(dataSource,docinpipe,null);
	    aThread.join();
	    if (workerError[0]!=null) {
	    	throw workerError[0];
	    }
	}
	
	/**
	 * Writes length bytes starting at offset, unencrypted, under the entry's write lock.
	 */
	public void saveBytes(String dataSource,byte[] bytes, int offset, int length) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource=fileSystem.getPath(dataSource);
			OutputStream zfos=Files.newOutputStream(zipFileDataSource,StandardOpenOption.WRITE,StandardOpenOption.CREATE);
			zfos.write(bytes, offset, length);
			zfos.flush(); 
			zfos.close();
		}
		finally {
			this.writeUnlockDataSource(dataSource);
		}
	}
	
	/**
	 * Stream form of saveBytes, copied to the end of in; the log stream receives the same bytes
	 * and is neither flushed nor closed here.
	 */
	public void saveStream(String dataSource,InputStream in,OutputStream logFileOutputStream) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockDataSource(dataSource);
		try {
			Path zipFileDataSource=fileSystem.getPath(dataSource);
			OutputStream zfos=Files.newOutputStream(zipFileDataSource,StandardOpenOption.WRITE,StandardOpenOption.CREATE);
			byte[] buf=new byte[1024];
			int bytes=0;
			while ((bytes=in.read(buf))>=0) {
				zfos.write(buf, 0, bytes);
				if (logFileOutputStream!=null) {
					logFileOutputStream.write(buf, 0, bytes);
				}
			}
	        zfos.flush(); 
			zfos.close();
		}
		finally {
			this.writeUnlockDataSource(dataSource);
		}
	}
	
	/**
	 * Creates one directory level inside the archive if it is absent; the parent must already
	 * exist, since createDirectory makes no parents.
	 */
	public void makeDirectory(String dataSource) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockDataSource(dataSource);		
		try {
			Path dataSourcePath=fileSystem.getPath(dataSource);
			if ((dataSourcePath!=null)&&(!Files.exists(dataSourcePath))) {
				Files.createDirectory(dataSourcePath);
			}
		}
		finally {
			this.writeUnlockDataSource(dataSource);			
		}
	}
	
	/**
	 * Walks the leading parts of path, from its first name element to the whole path, and creates
	 * here each one that is a directory in path's own file system. For a source path /a/b/c.xml
	 * the candidates are a, a/b and a/b/c.xml. The file read lock keeps the zip file system open
	 * across the calls.
	 */
	public void makeDirectories(Path path) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.readLockFile();
		try {
			for (int i=0;i<path.getNameCount();i++) {
				Path parentPath=path.subpath(0, i+1);
				if (Files.isDirectory(parentPath)) {
					this.makeDirectory(parentPath.toString());
				}
			}
		}
		finally {
			this.readUnlockFile();
		}
	}
	
	/**
	 * Lock checking defaults to on for writable files and off for read-only ones.
	 */
	public byte[] getDataSourceBytes(String zipFileDataSource) throws Exception {
		return getDataSourceBytes(zipFileDataSource,!readOnly);
	}
	
	/**
	 * Returns the raw stored bytes without decryption, or null when the entry does not exist.
	 */
	public byte[] getDataSourceBytes(String zipFileDataSource,boolean testLock) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}		
		if (testLock) {
			this.readLockDataSource(zipFileDataSource);		
		}
		else {
			this.readLockDataSourceDontTestLock(zipFileDataSource);
		}
		try {
			Path zipFileDataSourcePath=fileSystem.getPath(zipFileDataSource);
			InputStream zfis=Files.newInputStream(zipFileDataSourcePath,StandardOpenOption.READ);
			if (zfis==null) {
				return null;
			}
			try {
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				byte[] buf=new byte[1024];
				int len=0;
				while ((len=zfis.read(buf))>0) {
					baos.write(buf, 0, len);
				}
				return baos.toByteArray();
			}
			finally {
				zfis.close();
			}
		}
		catch (NoSuchFileException nsfe) {
			return null;			
		}
		finally {
			this.readUnlockDataSource(zipFileDataSource);			
		}
	}

	public byte[] getDataSourceBytesDecrypt(String zipFileDataSource) throws Exception {
		return getDataSourceBytesDecrypt(zipFileDataSource,!readOnly);
	}

	/**
	 * Decrypts the entry into memory, also decompressing FAS3D001 entries, and holds its read lock
	 * for the whole read; null when the entry does not exist.
	 */
	public byte[] getDataSourceBytesDecrypt(String zipFileDataSource,boolean testLock) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}		
		if (testLock) {
			this.readLockDataSource(zipFileDataSource);		
		}
		else {
			this.readLockDataSourceDontTestLock(zipFileDataSource);			
		}
		try {
			InputStream zfis=this.readAndDecryptDataSourceNoLock(zipFileDataSource);
			if (zfis==null) {
				return null;
			}
			try {
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				byte[] buf=new byte[1024];
				int len=0;
				while ((len=zfis.read(buf))>0) {
					baos.write(buf, 0, len);
				}
				return baos.toByteArray();
			}
			finally {
				zfis.close();
			}
		}
		catch (NoSuchFileException nsfe) {
			return null;			
		}
		finally {
			this.readUnlockDataSource(zipFileDataSource);			
		}
	}
	
	
	/**
	 * Parses a plain XML entry with external entities and external DTD loading switched off, and
	 * returns null when the entry is missing. The parse completes before the finally releases the
	 * lock; .lock is checked only for writable files.
	 */
	public Document getDocument(String zipFileDataSource) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}		
		if (readOnly) {
			this.readLockDataSourceDontTestLock(zipFileDataSource);			
		}
		else {
			this.readLockDataSource(zipFileDataSource);			
		}

		try {
			Path zipFileDataSourcePath=fileSystem.getPath(zipFileDataSource);
			InputStream zfis=Files.newInputStream(zipFileDataSourcePath,StandardOpenOption.READ);
			DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder=docFactory.newDocumentBuilder();
			Document doc=docBuilder.parse(zfis);
			return doc;
		}
		catch (NoSuchFileException nsfe) {
			return null;
		}
		finally {
			this.readUnlockDataSource(zipFileDataSource);			
		}
	}
	
	/**
	 * Writes one entry in the FAS3D001 format: plaintext passes through GZIP, then AES-GCM with a
	 * fresh random 12-byte IV and a 128-bit tag, into the archive entry. The entry's write lock is
	 * taken in the constructor and held until close, so the entry cannot be read half written.
	 * Callers must close it even on error, or the lock and the counted file system stay held.
	 */
	public class ZalrotroEncryptedOutputStream extends OutputStream {
		
		private CipherOutputStream cos;
		private GZIPOutputStream zip;
		private String dataSource=null;
		
		/**
		 * If setting up the entry fails, the constructor releases the write lock itself, since
		 * there is no stream for the caller to close.
		 */
		public ZalrotroEncryptedOutputStream(String theDataSource,byte[] theKey) throws Exception {
			super();
			if (theDataSource==null) {
				throw new Exception("Error, data source is required");			
			}
		    SecureRandom secureRandom = new SecureRandom();
		    SecretKey secretKey = new SecretKeySpec(theKey, "AES");
		    byte[] iv = new byte[12]; 
		    secureRandom.nextBytes(iv); 
		    Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
		    GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
		    cipher.init(Cipher.ENCRYPT_MODE,secretKey,parameterSpec);
		    dataSource=theDataSource;
			writeLockDataSource(dataSource);
			try {
			    Path zipFileDataSource=fileSystem.getPath(dataSource);
			    OutputStream zfos=Files.newOutputStream(zipFileDataSource,StandardOpenOption.WRITE,StandardOpenOption.CREATE);
			    // header: signature, big-endian IV length, IV, then the gzipped encrypted data
			    zfos.write("FAS3D001".getBytes("UTF-8"));
			    // The IV length is written as four bytes, most significant first; for the 12-byte
			    // IV they are 0, 0, 0, 12, so each entry starts with 8 + 4 + 12 = 24 header bytes
			    // before the ciphertext.
			    int ivLength=iv.length;
			    byte ivLengthB1= (byte) (ivLength>>24);
			    byte ivLengthB2= (byte) (ivLength>>16);
			    byte ivLengthB3= (byte) (ivLength>>8);
			    byte ivLengthB4= (byte) ivLength;
			    byte[] lengthByte=new byte[] {ivLengthB1,ivLengthB2,ivLengthB3,ivLengthB4};
			    zfos.write(lengthByte);
			    zfos.write(iv); 		    
			    cos=new CipherOutputStream(zfos,cipher);
			    zip=new GZIPOutputStream(cos);						
			}
			catch (Exception e)  {
				writeUnlockDataSource(dataSource);
				throw e;				
			}
		}
		
		@Override
		public void close() throws IOException {
			try {
				zip.flush();
				zip.close();
				cos.flush();
				cos.close();
			}
			finally {
				writeUnlockDataSource(dataSource);
			}
		}
	
		/**
		 * Pushes buffered compressed data into the cipher; the GCM tag is still written only on
		 * close.
		 */
		@Override
		public void flush() throws IOException {
			zip.flush();
			cos.flush();
		}
	
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			zip.write(b,off,len);
		}
	
		@Override
		public void write(byte[] b) throws IOException {
			write(b,0,b.length);
		}
	
		@Override
		public void write(int b) throws IOException {
			zip.write(b);
		}
	}
	
	/**
	 * Opens an encrypted writer for the entry under the current key.
	 */
	public OutputStream getEncryptedOutputStream(String dataSource) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		return this.getEncryptedOutputStream(dataSource,key);
	}
	
	/**
	 * Takes the key as a parameter so rekeying and copying can write with a key other than the one
	 * in the field.
	 */
	private OutputStream getEncryptedOutputStream(String dataSource,byte[] thisKey) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		if (thisKey==null) {			
			throw new Exception("Key is null");
		}
		return new ZalrotroEncryptedOutputStream(dataSource,thisKey);
	}
	
	/**
	 * Opens an encrypted entry for reading with the current key, or returns null when it does not
	 * exist. The caller must already hold the entry's or all entries' lock so the zip file system
	 * is open, and owns the returned stream, whose close also closes the raw entry stream. GCM
	 * checks authenticity at the end of the data, so a wrong key or altered bytes fail on the
	 * final reads rather than here.
	 */
	private InputStream readAndDecryptDataSourceNoLock(String zipFileDataSource) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}
		if (key==null) {
			throw new Exception("You do not have access to this file");			
		}
		Path zipFileDataSourcePath=fileSystem.getPath(zipFileDataSource);
		if (!Files.exists(zipFileDataSourcePath)) {
			return null;
		}
		InputStream zfis=Files.newInputStream(zipFileDataSourcePath,StandardOpenOption.READ);
		if (zfis==null) {
			return null;
		}

		int pos=0;
		byte[] headerSignatureBytes=new byte[8];
		int readlen=0;
		// Loops until all 8 signature bytes arrive, since one read may return fewer.
		while (((headerSignatureBytes.length-pos)>0)&&((readlen=zfis.read(headerSignatureBytes,pos,headerSignatureBytes.length-pos))>=0)) {
			pos+=readlen;
		}
		String headerSignatureStr=new String(headerSignatureBytes,"UTF-8");
		// Both versions share the layout of 8-byte ASCII signature, 4-byte big-endian IV length,
		// IV, then ciphertext.
		if (!(headerSignatureStr.equals("FAS3D000")||(headerSignatureStr.equals("FAS3D001")))) {
			throw new Exception("Error, this is not a FAS 3 Desktop encrypted file.");
		}
		byte lengthBytes[]=new byte[4];
		pos=0;
		while (((readlen=zfis.read(lengthBytes,pos,lengthBytes.length-pos))>=0)&&((lengthBytes.length-pos)>0)) {
			pos+=readlen;
		}
		// Rebuilds the big-endian length; the 0, 0, 0, 12 prefix written by
		// ZalrotroEncryptedOutputStream gives 12.
		int ivLength=(lengthBytes[0]<<24 | lengthBytes[1]<<16 | lengthBytes[2]<<8 | lengthBytes[3]);
		byte[] iv=new byte[ivLength];
		pos=0;
		while (((iv.length-pos)>0)&&((readlen=zfis.read(iv,pos,iv.length-pos))>=0)) {
			pos+=readlen;
		}
		// readlen is -1 here only if the stream ended before the IV was complete.
		if (readlen==-1) {
			throw new Exception("Error, unable to read data source");			
		}
		Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
	    cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key,"AES"),new GCMParameterSpec(128, iv));
		InputStream result=new CipherInputStream(zfis,cipher);
		// FAS3D001 data is gzipped before encryption, FAS3D000 is not
		if (headerSignatureStr.equals("FAS3D001")) {
			result=new GZIPInputStream(result);
		}
		return result;
	}

	/**
	 * Decrypts and parses an entry with the same parser settings as getDocument, returning null
	 * when the entry is missing; the whole parse runs while the read lock is held.
	 */
	public Document getDocumentDecrypt(String dataSource) throws Exception {
		if (readOnly) {
			this.readLockDataSourceDontTestLock(dataSource);			
		}
		else {
			this.readLockDataSource(dataSource);			
		}
		try {
			InputStream zfis=this.readAndDecryptDataSourceNoLock(dataSource);
			if (zfis==null) {
				return null;
			}
			DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder=docFactory.newDocumentBuilder();
			Document doc=docBuilder.parse(zfis);
			return doc;
		}
		finally {
			this.readUnlockDataSource(dataSource);			
		}
	}

	/**
	 * Returns the entry's stored bytes without decryption, wrapped so its read lock stays held
	 * until the stream is closed; closing does not close the archive. Only a failure before the
	 * wrapper exists, such as a missing entry, releases the lock here.
	 */
	public InputStream readDataSourceNoCloseFile(String zipFileDataSource) throws Exception {
		if (file==null) {
			throw new Exception("File is not yet opened");
		}
		if (readOnly) {
			this.readLockDataSourceDontTestLock(zipFileDataSource);			
		}
		else {
			this.readLockDataSource(zipFileDataSource);			
		}			
		try {
			Path zipFileDataSourcePath=fileSystem.getPath(zipFileDataSource);
			InputStream zfis=Files.newInputStream(zipFileDataSourcePath,StandardOpenOption.READ);
			if (zfis==null) {
				return null;
			}
			return new ZalrotroDecryptedInputStream(zfis,zipFileDataSource,false);
		}
		catch (Exception e) {
			this.readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}
	
	/**
	 * Lists every file entry below directoryPath, recursing into subdirectories and leaving out
	 * the directories themselves. With null or empty it walks the archive roots and returns
	 * absolute paths such as /a/b.xml; otherwise paths are relative to directoryPath, so listing
	 * /a gives b.xml. Errors while listing a named directory are printed and yield a partial or
	 * empty list.
	 */
	public ArrayList<Path> getDataSourcePathList(String directoryPath) throws Exception {
		this.readLockFile();
		try {
			ArrayList<Path> result=new ArrayList<Path>();
			if ((directoryPath!=null)&&(!directoryPath.isEmpty())) {
				Path p=fileSystem.getPath(directoryPath);
				try {
					DirectoryStream<Path> stream=Files.newDirectoryStream(p);
					for (Path path : stream) {
						if (Files.isDirectory(path)) {
							ArrayList<Path> subres=getDataSourcePathList(path.toString());
							for (int i=0;i<subres.size();i++) {
								Path subPath=subres.get(i);
								// The recursive call returns paths relative to the subdirectory;
								// resolving and then relativising makes them relative to p. For
								// p=/a and subdirectory /a/c holding d.xml, the result is c/d.xml.
								Path fullPath=path.resolve(subPath);
								result.add(p.relativize(fullPath));
							}
						}
						else  {
							result.add(p.relativize(path));
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Iterable<Path> paths=fileSystem.getRootDirectories();
				for (Path p : paths) {
					DirectoryStream<Path> stream=Files.newDirectoryStream(p);
					for (Path path : stream) {
						if (Files.isDirectory(path)) {
							ArrayList<Path> subres=getDataSourcePathList(path.toString());
							for (int i=0;i<subres.size();i++) {
								Path subPath=subres.get(i);
								result.add(path.resolve(subPath));
							}
						}
						else {
							result.add(path);
						}
					}
				}
			}
			return result;			
		}
		finally {
			this.readUnlockFile();			
		}
	}
	
	public List<String> getDataSourceList(String directoryPath) throws Exception {
		List<Path> paths = getDataSourcePathList(directoryPath);
		if (paths==null) {
			return null;
		}
		List<String> result=new ArrayList<String>();
		for (Path p : paths) {
			result.add(p.toString());
		}
		return result;
	}
	
	/**
	 * Removes one entry under its write lock; a missing entry throws NoSuchFileException.
	 */
	public void deleteFile(String dataSource) throws Exception {
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockDataSource(dataSource);
		try {
			Path zipFileDataSourcePath=fileSystem.getPath(dataSource);
			Files.delete(zipFileDataSourcePath);
		}
		finally {
			this.writeUnlockDataSource(dataSource);
		}		
	}
	
	/**
	 * Accepts bare Base64 DER, with line breaks removed, and returns the first certificate in it.
	 * It throws rather than returning null for empty input, undecodable Base64 or no certificate;
	 * PEM header lines are not stripped here and make decoding fail.
	 */
	public static X509Certificate readX509Certificate(String publicKeyStr) throws Exception {
		if ((publicKeyStr != null) && (!publicKeyStr.isEmpty())) {
			String tmpString = publicKeyStr;
			tmpString = tmpString.replaceAll("\n", "");
			tmpString = tmpString.replaceAll("\r", "");			
			byte[] pubcertbytes = Base64.getDecoder().decode(tmpString);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    ByteArrayInputStream bis = new ByteArrayInputStream(pubcertbytes);
		    Collection<X509Certificate> certCollection = (Collection<X509Certificate>) cf.generateCertificates(bis);
			Iterator<X509Certificate> certIterator= certCollection.iterator();
			if (certIterator.hasNext()) {
				X509Certificate firstCert=certIterator.next();
				return firstCert;
			}
		    throw new Exception("Error, cannot extract X509 cert from provided string.");
		} 
		throw new Exception("Error, public key string is empty cannot read X509 cert.");
	}    
  
	private PublicKey readPublicKey(String publicKeyStr) throws Exception {
		X509Certificate x509=readX509Certificate(publicKeyStr);
		if (x509==null) {
			return null;
		}
		return x509.getPublicKey();
	}
	
	/**
	 * Re-encrypts every ordinary entry under newKey, or under a fresh random 16-byte key when
	 * newKey is null, then stores newKey encrypted for each certificate and saves the list. The
	 * certificate list, .lock, .verified_abn, .version and any .old or .old.pgp entries are left
	 * as they are; any other entry must be in the encrypted format, or its decryption fails and
	 * the whole rekey rolls back. Both exclusive locks are held throughout, and the nested
	 * per-entry locks still succeed because a ReentrantReadWriteLock writer may take the read
	 * side.
	 */
	public void reKeyAllDataSources(byte[] newKey) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key==null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		Business b=zalrotroCertificateListFile.getBusiness();
		if (b == null) {
			throw new Exception("Error, certificate list corruption.");
		}		
		ZalrotroCertificateList gcl=b.getZalrotroCertificateList();
		if (gcl==null) {
			throw new Exception("Error, certificate list corruption.");			
		}
		if (newKey==null) {
			SecureRandom secureRandom = new SecureRandom();
			newKey=new byte[16];
			secureRandom.nextBytes(newKey);								
		}
		// Only 16-byte keys are accepted, the same AES-128 size generated elsewhere in this class.
		if ((newKey!=null)&&(newKey.length==16)) {
			this.writeLockFile();
			try {
				this.writeLockAllDataSources();
				try {
					byte[] buffer = new byte[1024];
					HashMap<String,String> undoActions=new HashMap<String,String>();
					// each data source is moved to ".old" and re-encrypted with the new key; on failure the moves are undone
					try {
						ArrayList<Path> paths=getDataSourcePathList(null);
						for (Path p : paths) {
							if ((!p.toString().equals("/zalrotroCertificateList.xml"))&&
							    (!p.toString().equals("/.lock"))&&
							    (!p.toString().equals("/.lock.old"))&&
							    (!p.toString().equals("/.verified_abn"))&&
							    (!p.toString().equals("/.verified_abn.old"))&&
							    (!p.toString().equals("/.version"))&&
							    (!p.toString().equals("/.version.old"))&&
							    (!p.toString().matches(".*[.]old$"))&&
							    (!p.toString().matches(".*[.]old.pgp$"))) {
								// Each entry is first moved aside to name.old, replacing any
								// leftover .old, and the move is recorded for undo. The .old copy
								// is then decrypted with the key still in the field while the new
								// content is written under newKey, which is why the field changes
								// only after every entry succeeds.
								Path rmp=fileSystem.getPath(p.toString()+".old");
								Files.deleteIfExists(rmp);
								Files.move(p,rmp);
								undoActions.put(rmp.toString(),p.toString());
								InputStream is=readAndDecryptDataSourceNoLock(rmp.toString());
								if (is!=null) {
									OutputStream os = null;
									try {
										os = getEncryptedOutputStream(p.toString(),newKey);
										int len;
										while ((len = is.read(buffer)) >= 0) {
											if (len > 0) {
												os.write(buffer, 0, len);
											}
										}
										if (os != null) {
											os.close();
											os = null;
										}								
									}
									finally {
										try {
											if (os != null) {
												os.close();
											}
										}
										finally {
											is.close();
										}
									}
								}
							}
						}					
					}
					catch (Exception e) {
						// On failure each moved entry is restored: the partly written new entry is
						// deleted and the .old copy moved back. The archive then keeps the old
						// key's data, the field keeps the old key, and the certificate list has
						// not been touched yet.
						e.printStackTrace();
						Iterator<String> iterator=undoActions.keySet().iterator();
						while (iterator.hasNext()) {
							String origFileStr=iterator.next();
							Path origFilePath=fileSystem.getPath(origFileStr);
							String newFileStr=undoActions.get(origFileStr);
							Path newFilePath=fileSystem.getPath(newFileStr);
							Files.deleteIfExists(newFilePath);
							Files.move(origFilePath, newFilePath);
						}
						throw e;
					}
					// Each certificate gets its own RSA/PKCS#1-encrypted, Base64 copy of newKey,
					// replacing its copy of the old key.
					for (int i=0;i<gcl.getZalrotroCertificateCount();i++) {
						ZalrotroCertificate gc=gcl.getZalrotroCertificate(i);
						String publicKeyDer=this.getPublicKeyDerStr(gc);
						PublicKey gcPublicKey=readPublicKey(publicKeyDer);
						if (gcPublicKey!=null) {
							Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						    cipher.init(Cipher.ENCRYPT_MODE, gcPublicKey);
						    byte[] enced = cipher.doFinal(newKey);
						    byte[] encedBase64 = Base64.getEncoder().encode(enced);
							gc.setKey(new String(encedBase64,"UTF-8"));
						}
					}
					Document savedoc=zalrotroCertificateListFile.buildDocument();
					saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
					// The key field switches only after the list holding the new copies is saved;
					// the .old backups are removed after that.
					key=newKey;
					ArrayList<Path> rmPaths=new ArrayList<Path>();
					// The listing is taken again because the loop above rewrote every moved entry.
					// This pass matches any name ending in .old or .old.pgp, including leftovers
					// from earlier runs.
					ArrayList<Path> paths=getDataSourcePathList(null);
					for (Path p : paths) {
						if (p.toString().matches(".*[.]old$")) {
							rmPaths.add(p);
						}
						else if (p.toString().matches(".*[.]old.pgp$")) {
							rmPaths.add(p);							
						}
					}
					for (Path p : rmPaths) {
						Files.delete(p);
					}
				}
				finally {
					this.writeUnlockAllDataSources();
				}				
			}
			finally {
				this.writeUnlockFile();
			}
		}
		else {
			throw new Exception("Error, rekeying, new key must have length 16.");
		}		
	}
	
	/**
	 * Merges another open file into this one. Certificates from the source list are added with an
	 * encrypted copy of this file's current key; then every source entry except its certificate
	 * list, .lock, .verified_abn and .version files is decrypted with the source's key and
	 * re-encrypted here with this file's key. Both files are locked exclusively for the whole
	 * copy, this one first. The source needs its key loaded, and certificates already present here
	 * or failing to parse are printed and skipped.
	 */
	public void copyAllDataSources(ZalrotroFile sourceZalrotroFile,PGPPrivateKey pgpPrivateKey, PGPPublicKey pgpPublicKey) throws Exception {
		if (zalrotroCertificateListFile==null) {
			throw new Exception("Error, certificate list is not yet loaded.");
		}
		if (key==null) {
			throw new Exception("Error, key is not yet loaded.");
		}
		if (this.readOnly) {
			throw new Exception("Error, file opened in read only mode");				
		}
		this.writeLockAllDataSources();
		try {
			sourceZalrotroFile.writeLockAllDataSources();
			try {			
				boolean addedacert=false;
				Document gcdoc=sourceZalrotroFile.getDocument("zalrotroCertificateList.xml");
				if (gcdoc!=null) {
				    ZalrotroTrnXBRL zalrotroTrnXBRLFileAccess = new ZalrotroTrnXBRL();
				    zalrotroTrnXBRLFileAccess.loadDocumentElement(gcdoc,gcdoc.getDocumentElement());
					Business business = zalrotroTrnXBRLFileAccess.getBusiness();
					if (business!=null) {
						 ZalrotroCertificateList gcl = business.getZalrotroCertificateList();	
						 if (gcl!=null) {
							ArrayList<ZalrotroCertificate> gcal=gcl.getZalrotroCertificateList();
							for (int i=0;i<gcal.size();i++) {
								ZalrotroCertificate gc=gcal.get(i);
								String derStr=gc.getPublicCertificate();
								try {
									// doReKey false keeps this file's key and data, so only the
									// new certificate's key copy is computed; the list is saved
									// once below.
									this.addPublicKey(derStr, false);	
									addedacert=true;
								}
								catch (Exception ee) {
									ee.printStackTrace();
								}
							}
						}
					}
				}
				if (addedacert) {
					Document savedoc=zalrotroCertificateListFile.buildDocument();
					saveDataSourceDocument("zalrotroCertificateList.xml", savedoc);
				}
				byte[] buffer = new byte[1024];
				ArrayList<Path> sourceFilesList=sourceZalrotroFile.getDataSourcePathList(null);
				for (Path sourcePath : sourceFilesList) {
					if ((!sourcePath.toString().equals("/zalrotroCertificateList.xml"))&&
					    (!sourcePath.toString().equals("/.lock"))&&
					    (!sourcePath.toString().equals("/.lock.old"))&&
					    (!sourcePath.toString().equals("/.verified_abn"))&&
					    (!sourcePath.toString().equals("/.verified_abn.old"))&&
					    (!sourcePath.toString().equals("/.version"))&&
				        (!sourcePath.toString().equals("/.version.old"))) {					
						// Directories along the path are created here first, since an entry's
						// parent must exist before it can be written.
						this.makeDirectories(sourcePath);
						InputStream is=sourceZalrotroFile.readAndDecryptDataSourceNoLock(sourcePath.toString());
						if (is!=null) {
							OutputStream os = null;
							try {
								os = this.getEncryptedOutputStream(sourcePath.toString(),key);
								int len;
								while ((len = is.read(buffer)) >= 0) {
									if (len > 0) {
										os.write(buffer, 0, len);
									}
								}
								os.close();
							}
							finally {
								is.close();
							}
						}
					}
				}
			}
			finally {
				sourceZalrotroFile.writeUnlockAllDataSources();
			}
		}
		finally {
			this.writeUnlockAllDataSources();
		}
	}
	
	/**
	 * Wraps a stream and holds the data source read lock until closed. close() releases the lock
	 * once; with closeFile set it then also closes the whole ZalrotroFile.
	 */
	public class ZalrotroDecryptedInputStream extends InputStream {
		
		/**
		 * Underlying stream, decrypted or raw depending on which method built this wrapper.
		 */
		InputStream is;
		String dataSource;
		boolean closeFile=false;
		/**
		 * When false, close() neither closes the wrapped stream nor releases the lock;
		 * closeWrappedISAndUnlockDataSource does both instead.
		 */
		boolean closeISOnClose=true;
		/**
		 * Ensures close() releases the read lock at most once, however often it is called.
		 */
		boolean isIsOpen=true;
		
		public ZalrotroDecryptedInputStream(InputStream theIS,String theDataSource,boolean theNeedClose) throws Exception {
			super();
			is=theIS;
			if ((theDataSource==null)||(theDataSource.isEmpty())) {
				throw new Exception("Error, data source is required");
			}
			dataSource=theDataSource;
			closeFile=theNeedClose;
		}

		@Override
		public int read() throws IOException {
			return is.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return is.read(b, off, len);
		}

		@Override
		public int read(byte[] b) throws IOException {
			return is.read(b);
		}

		@Override
		public void close() throws IOException {
			if (closeISOnClose) {
				if (isIsOpen) {
					is.close();
					isIsOpen=false;
					readUnlockDataSource(dataSource);			
				}
			}
			if (closeFile) {
				try {
					closeFile();
				}
				catch (IOException ioe) {
					throw ioe;
				}
				catch (Exception e) {
					throw new IOException("Error, and error occurred closing the input stream");
				}
			}
		}
		
		@Override
		public int available() throws IOException {
			return is.available();
		}

		@Override
		public boolean markSupported() {
			return is.markSupported();
		}

		@Override
		public void mark(int readlimit) {
			is.mark(readlimit);
		}

		@Override
		public long skip(long n) throws IOException {
			return is.skip(n);
		}
		
		public void setCloseWrappedISOnClose(boolean theCloseISOnClose) {
			closeISOnClose=theCloseISOnClose;			
		}
		
		public void setCloseFileOnClose(boolean theNeedClose) {
			closeFile=theNeedClose;
		}
		
		/**
		 * Ends the read whatever closeISOnClose says: closes the wrapped stream if it is still
		 * open, releases the entry's read lock, then closes the whole file when closeFile is set.
		 * The release is unconditional, so this must not follow a close() that already released
		 * the lock.
		 */
		public void closeWrappedISAndUnlockDataSource() throws Exception {
			if (isIsOpen) {
				is.close();
				isIsOpen=false;
			}
			readUnlockDataSource(dataSource);
			if (closeFile) {
				try {
					closeFile();
				}
				catch (IOException ioe) {
					throw ioe;
				}
				catch (Exception e) {
					throw new IOException("Error, and error occurred closing the input stream");
				}
			}			
		}
	}
	
	/**
	 * Takes the entry's read lock and hands it to the returned stream, which releases it on close;
	 * the file stays open afterwards. A lock failure, such as a changed .lock entry, is printed
	 * and reported as null, the same result as a missing entry, for which the lock is released at
	 * once.
	 */
	public ZalrotroDecryptedInputStream readAndDecryptDataSourceNoCloseFile(String zipFileDataSource) throws Exception {
		try {
			if (readOnly) {
				this.readLockDataSourceDontTestLock(zipFileDataSource);			
			}
			else {
				this.readLockDataSource(zipFileDataSource);	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			InputStream is=this.readAndDecryptDataSourceNoLock(zipFileDataSource);
			if (is==null) {
				this.readUnlockDataSource(zipFileDataSource);
				return null;
			}
			return new ZalrotroDecryptedInputStream(is,zipFileDataSource,false);
		}
		catch (Exception e) {
			this.readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}

	/**
	 * Same as readAndDecryptDataSourceNoCloseFile, except that closing the returned stream also
	 * closes the whole file.
	 */
	public ZalrotroDecryptedInputStream readAndDecryptDataSourceCloseWithStream(String zipFileDataSource) throws Exception {
		try {
			if (readOnly) {
				this.readLockDataSourceDontTestLock(zipFileDataSource);			
			}
			else {
				this.readLockDataSource(zipFileDataSource);	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			InputStream is=this.readAndDecryptDataSourceNoLock(zipFileDataSource);
			if (is==null) {
				this.readUnlockDataSource(zipFileDataSource);
				return null;
			}
			return new ZalrotroDecryptedInputStream(is,zipFileDataSource,true);
		}
		catch (Exception e) {
			this.readUnlockDataSource(zipFileDataSource);
			throw e;
		}
	}
}
