package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.fas3desktop.hosted.ZalrotroHostedAPI;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javax.swing.SwingUtilities;

public class FAS3Desktop extends Application {
	/**
	 * Per-window controller. It holds the window's stage, scene and currently open API, and shares
	 * open files with the other controllers through sceneControllerList.
	 */
	public class SceneController {
		protected Stage stage;
		protected Scene scene;
		protected ZalrotroAPI zalrotroAPI;
		
		public ZalrotroAPI openZalrotroFileAPINoClose() throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				File f = FAS3Desktop.this.selectFile(stage);
				if(f != null && f.exists()) {
					return openZalrotroFileAPINoClose(f);
				} else {
					throw new Exception("Error, no file selected.");
				}
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public void openZalrotroFileAPI() throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				// The new API is opened before the old one is closed, so if opening throws, the
				// old API stays assigned and open.
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = openZalrotroFileAPINoClose();
				
				closeZalrotroAPI(oldAPI);
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public void openZalrotroFileAPI(ZalrotroAPI newZalrotroAPI) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = newZalrotroAPI;

				if(oldAPI != null) {
					closeZalrotroAPI(oldAPI);
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public ZalrotroAPI openZalrotroFileAPINoClose(String downloadedFileName) throws Exception {
			if(downloadedFileName != null && !downloadedFileName.isEmpty()) {
				File f = FAS3Desktop.this.getDownloadedFile(downloadedFileName);
				if(f != null && f.exists()) {
					return openZalrotroFileAPINoClose(f);
				} else {
					throw new Exception("Error, download file does not exist.");
				}
			} else {
				throw new Exception("Error, no download file name specified.");
			}
		}
		
		/**
		 * Each certificate key in the file is processed against this user's own public key.
		 */
		public void updateSignedCertificates(ZalrotroFile zalrotroFile) throws Exception {
			if(zalrotroFile == null) {
				throw new Exception("File not specified cannot get signed certs");
			}
			if(zalrotroFASKey == null) {
				throw new Exception("Key not opened cannot get signed certs");
			}
			PublicKey myPublicKey = zalrotroFASKey.getPublicKey();
			for(int i = 0; i < zalrotroFile.getCertificateCount(); ++i) {
    			PublicKey pk = zalrotroFile.getPublicKey(i);

    			updateSignedCertificate(myPublicKey, pk);
			}
		}
		
		/**
		 * Takes the shared write lock. Callers such as openZalrotroFileAPI already hold it, and the
		 * reentrant lock lets the same thread take it again.
		 */
		public ZalrotroAPI openZalrotroFileAPINoClose(File f) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				// If another controller already has this path open, its API object is handed back
				// and shared rather than opening the file a second time. Reopening this
				// controller's own file is refused.
				for(SceneController sc : sceneControllerList) {
					ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
					if(scZalrotroAPI == null) {
						continue;
					}
					File scFile = scZalrotroAPI.getFile();
					if(scFile == null) {
						continue;
					}
					// File.compareTo compares the path strings only, so two different spellings of
					// one file do not match here.
					if(f.compareTo(scFile) == 0) {
						if(sc == this) {
							throw new Exception("Error, the selected file is the one you already have open");
						} else {
							return scZalrotroAPI;
						}
					}
				}
				ZalrotroAPI zalrotroAPI = null;
				
				ZalrotroFile gf = null;

				boolean success = false;
				String message = null;
				try {
					gf = new ZalrotroFile(getFASIdentityFullName());

					gf.writeOpenFile(f, stage, true);
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
					success = true;
				} catch (Exception e) {
					message = e.getMessage();
					// The message is kept for the log entry and the original exception still
					// reaches the caller.
					throw e;
				} finally {
					// The open is logged on both success and failure. A logging error is printed
					// and swallowed so it cannot hide the result or the original exception.
					try {
						String userid = null;
						String usersname = null;
						Profile p = FAS3Desktop.this.getFASIdentityProfile();
						if(p != null) {
							userid = p.getPublicKeyIdentifier();
							usersname = p.getFullName();
						}

						FAS3Desktop.this.logEvent(FAS3Desktop.this.getFASIdentityFileName(), userid, usersname, f.getAbsolutePath(), zalrotroAPI != null ? zalrotroAPI.getAPIIdentifier() : null, "FILEAPIOPEN", message, success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Certificate refresh is best effort; a failure here does not stop the file from
				// opening.
				try {
					updateSignedCertificates(gf);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return zalrotroAPI;
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public void setIndexMaxFile() throws Exception {
			if(zalrotroAPI == null) { return; }
			String businessIdentifier = zalrotroAPI.getBusinessIdentifier();
			if(businessIdentifier == null || businessIdentifier.isEmpty()) { return; }
			String fileName = zalrotroAPI.getFileName();
			if(fileName == null || fileName.isEmpty()) { return; }
			File f = FAS3Desktop.this.getDownloadedFile(fileName);
			// Only files that live in the download directory are recorded in the index.
			if(f != null && f.exists()) {
				//This is a file saved in the download directory so remember it and save the index.
				FAS3Desktop.this.setIndexMaxFile(stage, businessIdentifier, fileName);
			}
		}	
		
		public int downloadFileCount(String businessIdentifier) {
			Set<String> fileNames = businessIdentifierFile.get(businessIdentifier);
			if(fileNames == null) {
				return 0;
			}
			return fileNames.size();
		}
		
		public void openDownloadFileByIdentifier(String businessIdentifier) throws Exception {
			ZalrotroTrnXBRL index = FAS3Desktop.this.getIndexBusinessMasterFile(stage);
			if(index == null) {
				throw new Exception("Index is null");
			}
			// Every business entry with this identifier is tried in order, and the first that
			// opens wins. If none opens, the first error is rethrown. Only if there were no errors
			// is a generic failure thrown.
			Exception firste = null;
			ArrayList<Business> bs = index.getBusinessArrayList();
			for(Business b : bs) {
				String bi = b.getBusinessIdentifier();
				if(bi != null && bi.equals(businessIdentifier)) {
					try {
						String filename = b.getBusinessFileName();
						if(filename == null || filename.isEmpty()) {
							// Entries with no file name are skipped without counting as an error.
							continue;
						}
						openZalrotroFileAPI(filename);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if(firste == null) {
							firste = e;
						}
					}
				}
			}
			if(firste != null) {
				throw firste;
			}
			throw new Exception("Error, unable to open business identifier " + businessIdentifier);
		}
		
		public void openZalrotroFileAPI(String downloadedFileName) throws Exception {
			sceneControllerListLock.writeLock().lock();
			try {
				if(downloadedFileName != null && !downloadedFileName.isEmpty()) {
					File f = FAS3Desktop.this.getDownloadedFile(downloadedFileName);
					if(f != null && f.exists()) {
						ZalrotroAPI oldAPI = this.zalrotroAPI;
						
						this.zalrotroAPI = openZalrotroFileAPINoClose(f);
						
						closeZalrotroAPI(oldAPI);
					} else {
						throw new Exception("Error, download file, " + f.getAbsolutePath() + ", does not exist.");
					}
				} else {
					throw new Exception("Error, no download file name specified.");
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
		}
		
		public ZalrotroAPI createNewZalrotroFileAPI(boolean usedownloads, ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				sceneControllerListLock.writeLock().lock();
				try {
					File file = FAS3Desktop.this.selectNewFile(stage, usedownloads);
					if(file == null) {
						throw new Exception("Error, new file not selected.");
					}
					// An existing file is never overwritten.
					if(file.exists()) {
						throw new Exception("Error, new file already exists refusing to overwrite.");
					}
					//Get the public key PEM.
					byte [] publicPem = FAS3Desktop.this.getPublicKeyPEM();

					ZalrotroFile gf = new ZalrotroFile(getFASIdentityFullName());
					gf.createFile(file, stage, true);
					gf.createZalrotroCertificateList(publicPem);

					// The old API is closed only after the new file and API exist.
					ZalrotroAPI oldAPI = zalrotroAPI;
					
					zalrotroAPI = new ZalrotroFileAPI(gf, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);

					closeZalrotroAPI(oldAPI);
					
					String downloadfilename = zalrotroAPI.getFileName();
					
					// The business record is pointed at the new file name before it is saved into
					// that file.
					Business b = zalrotroTrnXBRL.getBusiness();
					if(b != null) {
						b.setBusinessFileName(downloadfilename);
					}
					
					zalrotroAPI.saveBusiness(zalrotroTrnXBRL);
	
					if(usedownloads) {
						FAS3Desktop.this.scanDownloadFile(stage, zalrotroAPI.getFile());
					}

					// LocalDate.toString gives yyyy-MM-dd, so the stored value is "3.0.67:"
					// followed by an ISO date.
					String versionStr = "3.0.67:" + LocalDate.now().toString();
					zalrotroAPI.setVersion(versionStr);

					return zalrotroAPI;
				} finally { sceneControllerListLock.writeLock().unlock(); }
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public ZalrotroAPI saveBackupZalrotroFileAPI(boolean usedownloads, boolean usetempfile, LocalDate from, LocalDate to, boolean uselock) throws Exception {
			if(zalrotroAPI == null) {
				throw new Exception("Error, you have not opened a business. Open a business first before trying to save it.");
			}
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}
				File file = null;
				if(usetempfile) {
					String tmpdir = System.getProperty("java.io.tmpdir");
					// The system temp directory is used only when downloads are not wanted.
					// Otherwise the file goes into the downloads area.
					if(!usedownloads && tmpdir != null && !tmpdir.isEmpty()) {
						UUID uuid = UUID.randomUUID();
			        	String randomUUIDString = uuid.toString();
						file = new File(tmpdir + "/fas_tmp_" + randomUUIDString + ".fas");
					} else {
						file = FAS3Desktop.this.getDownloadedNewFile();
					}
					// Temporary copies are removed when the JVM exits.
					file.deleteOnExit();
				} else {
					file = FAS3Desktop.this.selectNewFile(stage, usedownloads);
				}
				if(file == null) {
					throw new Exception("Error, new file not selected.");
				}
				if(file.exists()) {
					throw new Exception("Error, new file already exists refusing to overwrite.");
				}
				byte [] publicPem = FAS3Desktop.this.getPublicKeyPEM();
	
				ZalrotroFile saveZalrotroFile = new ZalrotroFile(getFASIdentityFullName());
				saveZalrotroFile.createFile(file, stage, uselock);
				saveZalrotroFile.createZalrotroCertificateList(publicPem);

				// Copies the current business into the new file, limited to the from/to range.
				zalrotroAPI.saveBackupFile(saveZalrotroFile, from, to);
				
				ZalrotroAPI result = new ZalrotroFileAPI(saveZalrotroFile, zalrotroFASKey, getFASIdentityProfile(), zalrotroAUSKeyWrapper);
				
	    		ZalrotroTrnXBRL zalrotroTrnXBRL = result.getZalrotroTrnXBRLBusiness();
	    		
	    		if(zalrotroTrnXBRL != null) {
	    			BusinessMasterFile bmf = zalrotroTrnXBRL.getBusinessMasterFile();
	    			if(bmf != null) {
	    				if(usedownloads) {
	    					// When saving into downloads, the copy is given a fresh business
	    					// identifier, distinct from the source.
	    					bmf.assignNewUUIDToBusinessIdentifier();
	    				}
	    				// A null bound leaves that ledger date as copied.
	    				if(from != null) {
	    					bmf.setLedgerStartDate(from);
	    				}
	    				if(to != null) {
	    					bmf.setLedgerEndDate(to);
	    				}
	    				result.saveBusiness(zalrotroTrnXBRL);
	    			}
	    		}
	    		
	    		return result;
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}

		public void saveAsZalrotroFileAPI(boolean usedownloads, LocalDate from, LocalDate to) throws Exception {
			// A save-as always asks the user for a file and locks it, unlike a temporary backup.
			ZalrotroAPI nextZalrotroAPI = saveBackupZalrotroFileAPI(usedownloads, false,from,to, true);

			if(nextZalrotroAPI == null) {
				throw new Exception("Error, unable to create new file");
			}
			
			sceneControllerListLock.writeLock().lock();
			try {
				ZalrotroAPI oldAPI = this.zalrotroAPI;
				
				this.zalrotroAPI = nextZalrotroAPI;
				
				closeZalrotroAPI(oldAPI);
				
				if(usedownloads) {
					File f = zalrotroAPI.getFile();
					if(f != null) {
						FAS3Desktop.this.scanDownloadFile(stage, f);
					}
				}
			} finally { sceneControllerListLock.writeLock().unlock(); }
			// The page reload runs after the lock is released.
			displayPage("BusinessMenu.fxml", null); //Reload the Business Menu.
		}
		public boolean isDownloadedFile() throws Exception {
			if(zalrotroAPI == null) {
				throw new Exception("Error, business not opened");
			}
			File file = zalrotroAPI.getFile();
			if(file == null) {
				return false;
			}
			File downloadFile = FAS3Desktop.this.getDownloadedFile(file.getName());
			if(downloadFile == null) {
				return false;
			}
			// True only when the open file is the same path as the download-directory file with
			// that name.
			return downloadFile.equals(file);
		}

		public ZalrotroAPI openZalrotroHostedAPI(String businessIdentifier) throws Exception {
			if(myFasIdentityFile != null && myFasIdentityFile.hasKey()) {
				if(zalrotroFASKey == null) {
					throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
				}

				sceneControllerListLock.writeLock().lock();
				try {
					// The current API is closed before searching, so this controller never keeps
					// its previous business.
					if(this.zalrotroAPI != null) {
						closeZalrotroAPI();
					}

					for(SceneController sc : sceneControllerList) {
						ZalrotroAPI scZalrotroAPI = sc.getZalrotroAPI();
						if(scZalrotroAPI == null) {
							continue;
						}
						String apiBusinessIdentifier = scZalrotroAPI.getBusinessIdentifier();
						if(apiBusinessIdentifier == null) {
							continue;
						}
						if(apiBusinessIdentifier.equals(businessIdentifier)) {
							// Another controller's API for the same business is reused instead of
							// opening a second hosted connection.
							this.zalrotroAPI = scZalrotroAPI;												
							return zalrotroAPI;
						}
					}

					this.zalrotroAPI = new ZalrotroHostedAPI(businessIdentifier, zalrotroFASKey, getFASIdentityProfile());
				} finally { sceneControllerListLock.writeLock().unlock(); }
				return zalrotroAPI;
			} else {
				throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
			}
		}
		
		public void openUrlInWebBrowser(String url) throws Exception {
			getHostServices().showDocument(url);
		}
		
		public ZalrotroPDFWrapper createZalrotroPDFWrapper() throws Exception {
			return new ZalrotroPDFWrapper(FAS3Desktop.class.getResourceAsStream("fonts/Muli-Light.ttf"),
					FAS3Desktop.class.getResourceAsStream("fonts/Muli-Regular.ttf"),
					FAS3Desktop.class.getResourceAsStream("fonts/Muli-Bold.ttf"));
		}
		
		public File writeOpenPdfFile(String defaultName) throws Exception{
			return FAS3Desktop.this.writeOpenPdfFile(stage, defaultName);
		}
		
		public String fileSafeString(String value) {
			// Null or empty input yields "Business".
			if(value == null || value.isEmpty()) {
				return "Business";
			}
			
			//Remove characters that some file systems are not happy about.
			
			value = value.replace(". ", "_");
			// ". " is collapsed first so "Pty. Ltd" becomes "Pty_Ltd" rather than "Pty__Ltd". For
			// example, "A & B Pty. Ltd." becomes "A_and_B_Pty_Ltd_".
			value = value.replace(" ", "_");
			value = value.replace(".", "_");
			value = value.replace("/", "_");
			value = value.replace("\\", "_");
			value = value.replace("&", "and");
			value = value.trim();
			
			return value;
		}
		
		public File writeOpenCsvFile(String defaultName) throws Exception{
			return FAS3Desktop.this.writeOpenCsvFile(stage, defaultName);
		}
		
		public File selectFASIdentityFile() throws Exception {
			return FAS3Desktop.this.selectFASIdentityFile(stage);
		}
		
		public File writeOpenOtherFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.writeOpenOtherFile(stage,defaultNameWithExt);
		}
		
		public File readOpenOtherFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenOtherFile(stage,defaultNameWithExt);
		}
		
		public File readOpenImportFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenImportFile(stage,defaultNameWithExt);
		}

		public File readOpenCsvFile(String defaultNameWithExt) throws Exception {
			return FAS3Desktop.this.readOpenCsvFile(stage,defaultNameWithExt);
		}
		
		public File selectDirectory() throws Exception {
			return FAS3Desktop.this.selectDirectory(stage);
		}

		public void desktopOpen(File file) {
			// The open runs later on the Swing event thread, so this returns at once and open
			// errors are only printed.
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	try {
	            		Desktop.getDesktop().open(file);
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	            }
	        });
			// Any activity restarts the lock timeout. A failure to restart it is ignored.
			try {
				restartLockTimeout();
			} catch (Exception e) {
			}
		}
		
		public Double getStageX() {
			return scene.getX();
		}

		public Double getStageY() {
			return scene.getY();
		}

		public Double getStageWidth() {
			return scene.getWidth();
		}

		public Double getStageHeight() {
			return scene.getHeight();
		}

		HashMap<String,String> rootStyles = new HashMap<String,String>();

		/**
		 * Rebuilds the whole root style from the map, one declaration per key. HashMap iteration
		 * order is unspecified, so the order of declarations can vary.
		 */
		private void updateStyles() {
			StringBuilder sb = new StringBuilder();
			for(String key: rootStyles.keySet()) {
				String val = rootStyles.get(key);
				sb.append(key);
				sb.append(":");
				sb.append(val);
				sb.append("; ");
			}
			scene.getRoot().setStyle(sb.toString());		
		}
		
		public void setDisplayToCurrentFontSize() {
			rootStyles.put("-fx-font-size", "" + currentFontSize + "px");
			// Columns are only recomputed once a stage width is known. Widths are reapplied only
			// when the count actually changes.
			if(currentStageWidth != null) {
				int oldCols = currentColumnCount;
				setColumnsCount();
				if(currentColumnCount != oldCols) {
					setColumnsWidth();
				}
			}
			updateStyles();
			try {
				restartLockTimeout();
			} catch (Exception e) {
			}
		}
		
		public int getMaxColumns(Number newStageWidth) {
			return 4;
		}
		
		private int currentFontSize = 13;
		private Number currentStageWidth;
		
		public int getCurrentFontSize() { return currentFontSize; }
		
		public void increaseFont() {
			++currentFontSize;
			// The font size stays within 4 to 30px.
			if(currentFontSize > 30) { currentFontSize = 30; };
			setDisplayToCurrentFontSize();
		}

		public void decreaseFont() {
			--currentFontSize;
			if(currentFontSize < 4) { currentFontSize = 4; };
			setDisplayToCurrentFontSize();
		}
		
		public void resetFont() {
			currentFontSize = 13;
			setDisplayToCurrentFontSize();
		}
		
		public void setCurrentFontSizeToConfigFontSize() {
			// A missing or unparseable setting falls back to 13, and parsed values are clamped to
			// 4 to 30.
			String fontSizeStr = getConfigValue("font_size", "13");
			currentFontSize = 13;
			if(fontSizeStr != null && !fontSizeStr.isEmpty()) {
				try {
					currentFontSize = Integer.parseInt(fontSizeStr);
				} catch(Exception e) {
					currentFontSize = 13;
				}
			}
			if(currentFontSize < 4) { currentFontSize = 4; }
			else if(currentFontSize > 30) { currentFontSize = 30; }
			setDisplayToCurrentFontSize();
		}
		
		private int currentColumnCount = 0;

		private void setColumnsCount() {
			if(currentStageWidth == null) { return; }
			//The preferred column width is 400 pixels at 13 point font.
			int font_size = currentFontSize;
			if(font_size < 4) { font_size = 4; }
			// Gives 400 at the 13px default and scales with 2*size-13; at 20px it is 400*27/13 =
			// 830. Since 2*size-13 is always odd it is never zero, so the division below cannot
			// fail.
			int preferred_column_width = (400 * (font_size - (13 - font_size))) / 13;
			int stage_width = currentStageWidth.intValue();
			//Get the available width.
			int fullwidth = stage_width - 40 - 20;
			// Integer division already truncates, so floor changes nothing. At 13px a 1300px stage
			// gives (1300-60)/400 = 3 columns.
			int columns = (int) Math.floor(fullwidth / preferred_column_width);
			// The count is capped by getMaxColumns (4) and then raised to at least 1.
			if(columns > getMaxColumns(currentStageWidth)) { columns = getMaxColumns(currentStageWidth); };
			if(columns < 1) { columns = 1; }

			currentColumnCount = columns;
		}
		
		public void setColumnsWidth(Number newStageWidth) {
			currentStageWidth = newStageWidth;
			setColumnsCount();
			setColumnsWidth();
			updateStyles();
		}
	}
	
	/**
	 * Shared by every controller. It is read and changed under sceneControllerListLock.
	 */
	ArrayList<SceneController> sceneControllerList = new ArrayList<SceneController>();


	protected ZalrotroFile myFasIdentityFile;
	
	protected ZalrotroAUSKey zalrotroFASKey;
	
	protected ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper = new ZalrotroAUSKeyWrapper();

	private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();
	/**
	 * Maps a business identifier to its download file names. A missing identifier counts as zero
	 * files.
	 */
	protected HashMap<String, Set<String>> businessIdentifierFile = new HashMap<String, Set<String>>();
}
