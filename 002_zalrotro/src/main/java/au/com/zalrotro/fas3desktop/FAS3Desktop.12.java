package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.bouncycastle.asn1.x509.DigestInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JavaFX application holding state shared by every open view: the initial file, the last dialog
 * directory and the unlocked FAS identity key.
 */
public class FAS3Desktop extends Application {

	/**
	 * Opened once by gotoInitialFileOrBusinessList, then set to null so later calls show the
	 * business list.
	 */
	protected String initialFile;
	/**
	 * Shared by the open and save dialogs of all scene controllers.
	 */
	protected File lastOpenedDir;

	/**
	 * Null until the FAS identity is unlocked. While null, key-based SceneController methods
	 * throw, and the ownership checks return false.
	 */
	protected ZalrotroAUSKey zalrotroFASKey;

	/**
	 * Held for write while a scene controller replaces its open business API.
	 */
	private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();

	/**
	 * This is the controller part of the javaFX MVC. Model/View/Controller
	 * One SceneController class controls all the parts of the one View,
	 * so the view parts only use this controller/class
	 * with no direct access to the main part of the application.
	 */
	public class SceneController {
		protected Stage stage;
		/**
		 * The business file this view works on. It may be null when no business is open, and it is
		 * replaced under the write lock.
		 */
		protected ZalrotroAPI zalrotroAPI;

		/**
		 * Saves to whichever file holds the message: the open business file, or the downloaded
		 * file it came from. Returns null after reporting any error.
		 */
		public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRL, Document sendToCertificateListDocument)  {
			try {

				// The same message is used for every missing level, since each means no message is
				// selected.
				if ( zalrotroTrnXBRL == null) {
					throw new Exception("Error, businessMessage not selected");
				}

				Business b = zalrotroTrnXBRL.getBusiness();
				if ( b == null) {
					throw new Exception("Error, businessMessage not selected");
				}
				BusinessMessage businessMessage = b.getBusinessMessage(0);
				if ( businessMessage == null) {
					throw new Exception("Error, businessMessage not selected");
				}

				ZalrotroAPI zalrotroAPI = getZalrotroAPI();

				// Starts true, so a message with no source file name, or whose downloaded file is
				// missing, is saved through the open business API. Only an existing downloaded
				// file that differs from the open file takes the other path.
				boolean isCurrentfile = true;
				File messageFile = null;
				String sourceFileName = businessMessage.getSourceBusinessFileName();
				if ( sourceFileName != null && !sourceFileName.isEmpty()) {
					messageFile = getDownloadedFile(sourceFileName);
					if ( messageFile != null && messageFile.exists()) {
						isCurrentfile = false;
						if ( zalrotroAPI != null) {
							File currentFile = zalrotroAPI.getFile();
							// File.equals compares path names, not resolved files, so the same
							// file reached by a different path counts as not current.
							if ( currentFile != null && currentFile.equals(messageFile)) {
								isCurrentfile = true;
							}
						}
					}
				}



				// Saving, sending and rescanning all happen inside the try, so any failure reaches
				// handleError and the method returns null.
				if ( isCurrentfile == true ) {
					ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(zalrotroTrnXBRL);
					if ( result != null ) {
						// no save errors, sendfile if required
						if ( sendToCertificateListDocument != null ) {
							sendFile(sendToCertificateListDocument);
						}
					}
					// The rescan runs even when the save returned null, so the download list
					// reflects the file either way.
					scanDownloadFile(zalrotroAPI);
					return result;
				}
				else if ( messageFile == null ) {
					throw new Exception("Error, unable to locate the file with this message in it for update");
				}
				else {
					// use different API to save to other then current file
					return saveDownloadedFileMessageXBRL(stage, messageFile, zalrotroTrnXBRL, sendToCertificateListDocument);
				}
			} catch (Exception e) {
				handleError(e);
			}
			return null;
		}

		// for some processes access to modify the current file is required.
		public ZalrotroTrnXBRL saveBusinessMessageToCurrentFile(ZalrotroTrnXBRL zalrotroTrnXBRL)  throws Exception {
			// No checks here, unlike saveBusinessMessage: a null zalrotroAPI or a failed save throws
			// to the caller, and there is no send.
			ZalrotroTrnXBRL result = zalrotroAPI.saveBusinessMessage(zalrotroTrnXBRL);
			scanDownloadFile(zalrotroAPI);
			return result;
		}

		public boolean isZalrotroAPIFile(File file) {
			if ( file == null) {
				return false;
			}
			try {
				// A failure reading the API file is printed and reported as no match.
				File apif = zalrotroAPI.getFile();
				if ( apif == null) {
					return false;
				}
				return apif.equals(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		public MessageDigest calculateSHA1DigestBytes(byte[] bytes) throws Exception 	{
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.calcDigestBytes(bytes,"SHA-1" );
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		public MessageDigest calculateSHA1Digest(Element element) throws Exception 	{
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.calcDigest(element,"SHA-1" );
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		/**
		 * Useful method that reads the file data and calculates the SHA1 value of that file
		 * @param file the file to calculate the digest (dataInputStream) of
		 * @return the digest of the file data
		 * @throws Exception
		 */
		public MessageDigest calculateSHA1Digest(File file) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				// FileInputStream throws for a missing or unreadable file, so no stream is left
				// open in that case.
				InputStream dataSourceInputStream = new FileInputStream(file);
				try {
					if ( dataSourceInputStream == null) {
						throw new Exception("Error, cannot find file " + file.getName());
					}
					// now calculate digest from the dataSourceInputStream
					MessageDigest md =  FAS3Desktop.this.zalrotroFASKey.calcDigest(dataSourceInputStream, "SHA-1");
					return md;
				}
				finally {
					// Closed in finally so the file handle is released even if the digest throws.
					dataSourceInputStream.close();
				}
			}
			throw new Exception("Cannot calc sha1 digest, FAS identity not opened");
		}

		/**
		 * create a signature of the digest with the FAS identity key, as one line of base64
		 * @param digestBytes
		 */
		public String createSignatureBase64OneLine(byte[] digestBytes) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.createSignatureBase64OneLine(digestBytes);
			}
			throw new Exception("Error, zalrotro key not set cannot create signature.");
		}


		/**
		 * get the public key of the FAS identity key, as one line of base64
		 */
		public String getBase64PublicKeyOneLine() throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.getBase64PublicKeyOneLine();
			}
			throw new Exception("Error, zalrotro key not set cannot get certificate.");
		}

		/**
		 * check signature base64 string (signature base64), against a digest (in a byte[]) using a certificate
		 * @param encodedDigest byte[] digest of the signature
		 * @param signatureBase64String base64 string of the signature
		 * @param certificateString certificate to check signature agains in PEM format ( with --comment linese and new lines
		 * @return true if the signature is valid
		 */
		public boolean verifySignature(byte[] encodedDigest, String signatureBase64String,  String certificateString) throws Exception {
			// The unlocked identity is required even though the check uses the given certificate.
			if (FAS3Desktop.this.zalrotroFASKey != null) {
				return FAS3Desktop.this.zalrotroFASKey.checkSignatureValue(encodedDigest,signatureBase64String,certificateString);
			}
			throw new Exception("Error, zalrotro key not set cannot verify signature.");
		}

		/**
		 * checks to see if the public key is mine
		 * @param publicKey potentially my key.
		 * @return true if it matches the FAS identity key
		 */
		public boolean publicKeyIsMine(PublicKey publicKey) {
			// No unlocked identity means no key can match, so false rather than an exception.
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				return false;
			}
			return FAS3Desktop.this.zalrotroFASKey.matchPublicKey(publicKey);
		}

		/**
		 * checks to see if the public key is mine
		 * @param certString potentially my key.
		 * @return true if it matches the FAS identity key
		 */
		public boolean publicKeyIsMine(String certString) {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				return false;
			}
			PublicKey publicKey = null;
			try {
				// A certificate that fails to parse is printed and treated as not mine, not as an
				// error.
				X509Certificate x509 = ZalrotroAUSKey.getX509Certificate(certString);
				if ( x509 != null) {
					publicKey = x509.getPublicKey();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ( publicKey == null) {
				return false;
			}
			return FAS3Desktop.this.zalrotroFASKey.matchPublicKey(publicKey);
		}

		protected void sendFile(Document zalrotroCertificateListDocument) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				throw new Exception("Cannot send file, profile not set");
			}
			if ( zalrotroAPI == null) {
				throw new Exception("Cannot send file, business not opened");
			}
			// A missing file name means nothing is sent, with no error.
			if ( zalrotroAPI.getFileName() == null) {
				// not a file in the zalrotro directory. can't do anything for this, return OK, but just not saved...
				return;
			}
			// The plain send carries no support reference.
			FAS3Desktop.this.sendFile(zalrotroAPI,  zalrotroCertificateListDocument, null);
		}

		/**
		 * send file with supportReferenceValue set
		 * @param supportReferenceValue
		 * @throws Exception
		 */
		protected void sendFile(ZalrotroAPI zalrotroAPI, Document zalrotroCertificateListDocument, String supportReferenceValue) throws Exception {
			if ( FAS3Desktop.this.zalrotroFASKey == null) {
				throw new Exception("Cannot send file, profile not set");
			}
			if ( zalrotroAPI == null) {
				throw new Exception("Cannot send file, business not opened");
			}
			if ( zalrotroAPI.getFileName() == null) {
				// not a file in the zalrotro directory. can't do anything for this, return OK, but just not saved...
				return;
			}
			FAS3Desktop.this.sendFile(zalrotroAPI, zalrotroCertificateListDocument, supportReferenceValue);
		}

		// get new remote download files
		public void downloadNewFiles() {
			FAS3Desktop.this.downloadNewFiles(this.stage);
		}

		/**
		 * new zalrotroFile and select an appropriate file name
		 * default to default parent directory, if default file exists then open dialog
		 * and ask for a file to access. Return as an open zalrotroFile
		 * For profile only
		 *
		 * @param defaultFileName default name for the new file (not used)
		 * @param usersName copied from profile used to create the open glenixfile.
		 */
		public ZalrotroFile getNewProfileFile(String defaultFileName, String usersName) throws Exception {
			// The new profile file takes the user's name. defaultFileName is not read.
			ZalrotroFile gf = new ZalrotroFile(usersName);
			File f = getDefaultFasIdentityFilePathFile();
			if ( f == null) {
				throw new Exception("Error, no file selected");
			}
			// An existing default file is never overwritten. The user picks another location
			// instead.
			if ( f.exists() ) {
				f = createFASIdentityFile(stage);
			}
			File dir = f.getParentFile();
			// At most one missing directory level is created. If the grandparent is missing too,
			// the user is asked to create it.
			if ( dir != null && !dir.exists()) {
				File dirdir = dir.getParentFile();
				if ( dirdir == null) {
					throw new Exception("Error, the path, " + dir.getAbsolutePath() + ", does not have a parent direcctory. Please create first.");
				}
				else if ( !dirdir.exists()) {
					throw new Exception("Error, the path, " + dirdir.getAbsolutePath() + ", does not exist. Please create first");
				}
				dir.mkdirs();
			}

			gf.openFIDFileCreate(f,stage, false);
			return gf;
		}

		/**
		 * Configuration save new fasIdentity file.
		 */
		public void setConfigFASIdentityFile(File file) {
			// A null or nonexistent file is ignored. A file equal to the default path is not
			// written to the configuration.
			if ( file != null && file.exists()) {
				File f = getDefaultFasIdentityFilePathFile();
				if ( f == null) {
					return;
				}
				if (!f.equals(file)) {
					setConfigValue("fasidentity_file", file.getAbsolutePath());
				}
			}
		}

		/**
		 * Both scans run against this view's stage, so any dialogs they open are owned by it.
		 */
		public ArrayList<Business> rescanAllDownloads() throws Exception {
		    return FAS3Desktop.this.rescanAllDownloads(this.stage);
		}

		public ArrayList<Business> scanDownloads() throws Exception {
		    return FAS3Desktop.this.scanDownloads(this.stage);
		}

		/**
		 * from the x509 certificate, create the base64 key identifier from the X509Certicate.
		 * @param x509
		 * @return url safe base64 SHA-1 of the public key
		 */
		public String calculatePublicKeyIdentifier(X509Certificate x509) throws Exception {
			PublicKey pk =  x509.getPublicKey();
			// This static digest does not need the FAS identity to be unlocked.
			MessageDigest md =  ZalrotroAUSKey.calcDigestBytes(pk.getEncoded(), "SHA-1");
			// A SHA-1 digest is 20 bytes: 28 base64 characters with one '=' pad, 27 once padding
			// is dropped.
			String publicKeyIdentifier = Base64.getEncoder().withoutPadding().encodeToString(md.digest());

			// base64 url encode - convert + to - and / to _
			return publicKeyIdentifier.replace('+', '-').replace('/', '_');
		}

		/**
		 * read a certificate from a PEM string
		 * @param pemCertString the text certificate
		 * @return a x509 certificate
		 * @throws Exception
		 */
		public X509Certificate readX509CertificatePEM(String pemCertString) throws Exception {
			return FAS3Desktop.this.readX509CertificatePEM(pemCertString);
		}

			/**
			 * Update the signed certificate for a public key.
			 * @param myPublicKey
			 * @param pk
			 */
		public X509Certificate updateSignedCertificate(PublicKey myPublicKey, PublicKey pk) throws Exception {
			return FAS3Desktop.this.updateSignedCertificate(myPublicKey, pk);
		}

		/**
		 * Update the signed certificate for a public key.
		 * @param pk
		 */
		public X509Certificate updateSignedCertificate(PublicKey pk) throws Exception {
			return FAS3Desktop.this.updateSignedCertificate(null, pk);
		}

		/**
		 * from public key in x509 certificate return string representing
		 * the public key as a PEM
		 * @param x509
		 * @return PEM as string
		 */
		public String getPublicKeyPEMStr(X509Certificate x509) throws Exception {
			return FAS3Desktop.this.getPublicKeyPEMStr(x509);
		}

		/**
		 * Send the profile to the FAS and return the response.
		 * @param certificateExchangeProfile profile to send
		 * @return ZalrotroSBRResponse which represents the errors generated possibly in update
		 */
		public ZalrotroSBRResponse sendProfileToFAS(Profile certificateExchangeProfile) throws Exception {
			return FAS3Desktop.this.sendProfileToFAS(certificateExchangeProfile);
		}

		/**
		 * Send the profile to the FAS with an action and return the response.
		 * @param certificateExchangeProfile profile to send
		 * @param action action to send with the profile
		 * @return ZalrotroSBRResponse which represents the errors generated possibly in update
		 */
		public ZalrotroSBRResponse sendProfileToFAS(Profile certificateExchangeProfile, String action) throws Exception {
			return FAS3Desktop.this.sendProfileToFAS(certificateExchangeProfile,  action);
		}

		/**
		 * open a template file for odt upload.
		 * remember filepath
		 */
		public File openTemplateFile() throws Exception  {
			FileChooser fileChooser =new FileChooser();
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("ODT files (*.odt)", "*.odt");
			fileChooser.getExtensionFilters().add(extFilter);
			// A second filter lets the user pick files without the .odt extension.
			extFilter = new FileChooser.ExtensionFilter("All files (*.*)", "*");
			fileChooser.getExtensionFilters().add(extFilter);

			fileChooser.setTitle("Open your .odt file for upload");
			if (  FAS3Desktop.this.lastOpenedDir != null) {
				fileChooser.setInitialDirectory(FAS3Desktop.this.lastOpenedDir);
			}
			File result =  fileChooser.showOpenDialog(stage);
			if ( result != null) {
				// The chosen file's directory becomes the start for the next dialog, shared with
				// createODTFile.
				FAS3Desktop.this.lastOpenedDir = result.getParentFile();
			}
			return result;
		}

		/**
		 * ask for an .odt file to save to, starting in the last opened directory
		 * or else the home directory. remember filepath
		 */
		public File createODTFile(String defaultName) throws IOException	{

			FileChooser fileChooser =new FileChooser();

			// Set extension filter
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("ODT files (*.odt)", "*.odt");
			fileChooser.getExtensionFilters().add(extFilter);
			// ".odt" is appended, so "report" is offered as "report.odt".
			fileChooser.setInitialFileName(defaultName + ".odt");
			// Unlike the open dialog, a remembered directory that no longer exists is skipped
			// here, falling back to home.
			if (  FAS3Desktop.this.lastOpenedDir != null &&  FAS3Desktop.this.lastOpenedDir.exists() ) {
				fileChooser.setInitialDirectory(FAS3Desktop.this.lastOpenedDir);
			}
			else {
				File homeDir = ZalrotroFile.getHomeDir();

				if ( homeDir != null && homeDir.exists()) {
					fileChooser.setInitialDirectory(homeDir);
				}
			}

			// Show save file dialog
			File f = fileChooser.showSaveDialog(stage);
			if ( f != null) {
				FAS3Desktop.this.lastOpenedDir = f.getParentFile();
			}
			return f;
		}

		public HostServices getHostServices() {
			return FAS3Desktop.this.getHostServices();
		}

		/**
		 * goto initial file if set, otherwise goto list of business files
		 */
		public void gotoInitialFileOrBusinessList() throws Exception {
			if ( initialFile != null && !initialFile.isEmpty()) {
				File initFile = new File(initialFile);
				if ( initFile != null && initFile.exists() ) {
					try {
						// The write lock covers the swap of zalrotroAPI, so readers holding the read
						// lock never see it half replaced.
						sceneControllerListLock.writeLock().lock();
						try {
							// replace the open business file
							ZalrotroAPI oldAPI = zalrotroAPI;
							// Opening before closing means an open that throws leaves the old API
							// in place and unclosed.
							zalrotroAPI = openZalrotroFileAPINoClose(initFile);
							closeZalrotroAPI(oldAPI);
							// clear now no longer referrenced file string
							initialFile = null;
							// display the business menu.
							FAS3Desktop.this.displayPage("BusinessMenu.fxml", null);
						}
						finally {
							// Unlocked in finally so a failure in closing or displaying does not
							// leave the lock held.
							sceneControllerListLock.writeLock().unlock();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared on every path, including a failed open, so the initial file is tried
				// once only and the business list is shown.
				initialFile = null;
			}
			FAS3Desktop.this.displayPage("BusinessList.fxml", null);
		}

		public File selectFASLogFile() throws Exception {
		    return FAS3Desktop.this.selectFASLogFile(stage);
		}

	    public void checkFASLogFile(File file) throws Exception {
	        FAS3Desktop.this.checkFASLogFile(file);
	    }

		/**
		 * log an event to the event log file.
		 */
		public void logEvent(String fidFile, String userid, String usersname, String apiFile, String apiId, String eventName, String eventMessage, boolean success) throws Exception {
		    FAS3Desktop.this.logEvent(fidFile, userid, usersname, apiFile, apiId, eventName, eventMessage, success);
		}

		// log only if the business API in use
		// use the profile details for the fid and user details
		// as logged.
		public void logBusinessEvent(String eventName, String eventMessage, boolean success) throws Exception {
		    // Only a ZalrotroFileAPI keeps an event log. Other business APIs make this a no-op.
		    if ( zalrotroAPI instanceof ZalrotroFileAPI) {
		        String userid = null;
		        String usersname = null;
		        Profile p = FAS3Desktop.this.getFASIdentityProfile();
		        // With no profile the event is still logged, with null user id and name.
		        if ( p != null) {
		            userid = p.getPublicKeyIdentifier();
		            usersname = p.getFullName();
		        }
		        ((ZalrotroFileAPI)zalrotroAPI).logEvent(userid, usersname, eventName, eventMessage, success);
		    }
		}

        protected void lockAllDisplays() throws Exception {
		    FAS3Desktop.this.lockAllDisplays();
        }

        protected void unlockAllDisplays() throws Exception {
            FAS3Desktop.this.unlockAllDisplays();
        }

        protected void verifyEmail(String code)  throws Exception {
            FAS3Desktop.this.verifyEmail(code);
        }

        protected ZalrotroSBRResponse requestEmailVerificationEmail() throws Exception {
           return FAS3Desktop.this.requestEmailVerificationEmail();
        }

        protected ZalrotroSBRResponse requestTaxServiceTerms() throws Exception {
           return FAS3Desktop.this.requestTaxServiceTerms();
        }

        /**
         * The name marks this as a cached answer, which may differ from a fresh request.
         */
        protected boolean emailVerificationRequiredCached() throws Exception {
           return FAS3Desktop.this.emailVerificationRequiredCached();
        }

        /**
         * get signed abn string, reusing the stored verified ABN when the abn
         * is the business ABN of the open file
         * @param abn
         * @return signed abn string
         */
        public String getSignedVerifiedABNString(String abn) throws Exception {
            if ( abn == null || abn.isEmpty()) {
                return null;
            }
            boolean isBusABN = false;
            if ( zalrotroAPI != null) {
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                if ( bmf != null) {
                    String busABN = bmf.getBusinessABN();
                    if ( busABN != null && busABN.equals(abn)) {
                        isBusABN = true;
                        // The stored value is reused only when its first ':'-separated field
                        // equals the requested ABN. For example, "<abn>:<rest>" is reused for that
                        // ABN, and a value stored for another ABN is requested again.
                        String result = zalrotroAPI.getVerifiedABN();
                        if ( result != null && !result.isEmpty()) {
                            String[] parts = result.split(":");
                            if ( parts != null && parts.length > 0 && parts[0] != null) {
                                if ( abn.equals(parts[0])) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            // ABNs other than the business ABN are always requested and never stored.
            String result = requestSignedVerifiedABNString(abn);
            // Only the business ABN of the open file is cached, so one file never holds a signed
            // value for another ABN.
            if ( isBusABN && result != null && zalrotroAPI != null) {
                // only set for the business ABN
                zalrotroAPI.setVerifiedABN(result);
            }
            return result;
       }

        /**
         * request a new signed abn string, storing it when the abn
         * is the business ABN of the open file
         * @param abn
         * @return signed abn string
         */
        public String getSignedVerifiedABNStringRerequest(String abn) throws Exception {
            if ( abn == null || abn.isEmpty()) {
                return null;
            }
            boolean isBusABN = false;
            if ( zalrotroAPI != null) {
                BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
                if ( bmf != null) {
                    String busABN = bmf.getBusinessABN();
                    if ( busABN != null && busABN.equals(abn)) {
                        isBusABN = true;
                    }
                }
            }
            // Always requests a new value, skipping the stored one. It still overwrites the stored
            // value for the business ABN.
            String result = requestSignedVerifiedABNString(abn);
            if ( isBusABN && result != null && zalrotroAPI != null) {
                // only set for the business ABN
                zalrotroAPI.setVerifiedABN(result);
            }
            return result;
        }

       /**
        * request signed ABN using the ABN stored in the file.
        * @return signed signature for the ABN
        */
       public String getSignedVerifiedABNString() throws Exception {
           String busABN = null;
           if ( zalrotroAPI != null) {
               BusinessMasterFile bmf = zalrotroAPI.getBusinessMasterFile();
               if ( bmf != null) {
                   busABN = bmf.getBusinessABN();
               }
           }
           if ( busABN == null || busABN.isEmpty()) {
               // no ABN currently
               return null;
           }

           // An ABN that fails the checksum returns null before any request is made.
           if ( !ZalrotroLabelABN.checkABN(busABN) ) {
               return null;
           }

           String result = zalrotroAPI.getVerifiedABN();
           if ( result != null && !result.isEmpty()) {
               String[] parts = result.split(":");
               if ( parts != null && parts.length > 0 && parts[0] != null) {
                   if ( busABN.equals(parts[0])) {
                       return result;
                   }
               }
           }
           result = requestSignedVerifiedABNString(busABN);
           if ( result != null && zalrotroAPI != null) {
               zalrotroAPI.setVerifiedABN(result);
           }
           return result;
       }

        public void openAdditionalSceneController() throws Exception {
            FAS3Desktop.this.openAdditionalSceneController();
        }

        public void openAdditionalSceneControllerSameBusiness() throws Exception {
            if ( zalrotroAPI == null) {
                throw new Exception("Error, no business file is open");
            }
            // Null filename and identifier select reuse of this view's open business.
            FAS3Desktop.this.openAdditionalSceneController(zalrotroAPI, null, null);
        }

        public void openAdditionalSceneController(String filename) throws Exception  {
            // The filename selects a local business file. The identifier form at 669 selects a
            // hosted business.
            FAS3Desktop.this.openAdditionalSceneController(null,filename, null);
        }

        public void openAdditionalSceneControllerHosted(String businessIdentifier) throws Exception {
            FAS3Desktop.this.openAdditionalSceneController(null,null, businessIdentifier);
        }

        /**
         * Needs the unlocked identity, since the details come from the key.
         */
        public MessageDetails newMessageDetails() throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.newMessageDetails();
        }

        /**
         * Build a soap document with the given message id and parties, using the FAS identity key.
         */
        public Document buildOtherSoapDocument( String messageIdValue,  String fromPartyIdType, String fromPartyIdValue,
                String fromPartyRole, String toPartyIdType, String toPartyIdValue,  String toPartyRole, MessageDetails messageDetails) throws Exception
        {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.buildOtherSoapDocument(messageIdValue, fromPartyIdType, fromPartyIdValue, fromPartyRole, toPartyIdType, toPartyIdValue, toPartyRole, messageDetails);
        }

        public String calcBase64NodeSignatureValueSHA256(Element node) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcBase64NodeSignatureValueSHA256(node);
        }

        /**
         * calculate the SHA-256 digest of the node.
         */
        public DigestInfo calcDigestSHA256(Element node) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcDigestSHA256(node);
        }

        public String calcBase64NodeSignatureValueSHA256(DigestInfo di) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            return FAS3Desktop.this.zalrotroFASKey.calcBase64NodeSignatureValueSHA256(di);
        }

        /**
         * get my public key identifier loaded from the zalrotro ausKey.
         * @return public key identifier
         */
        public String getMyPublicKeyIdentifier() throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            // The identifier comes from the certificate the key itself reports, so it matches
            // identifiers computed by calculatePublicKeyIdentifier for other parties.
            String certString = getBase64PublicKeyOneLine();
            PublicKey publicKey = null;
            X509Certificate x509 = ZalrotroAUSKey.getX509Certificate(certString);
            if ( x509 != null) {
                publicKey = x509.getPublicKey();
            }
            // publicKey serves only as a check that the certificate holds a key.
            if ( publicKey == null) {
                throw new Exception("Error, unable to read certificate");
            }

            return calculatePublicKeyIdentifier(x509);
       }

        /**
         * generate a support reference for use with this business.
         * @return support reference string encoded to a String.
         */
        public String generateSupportReference() throws Exception {
            // A support reference needs both the unlocked identity and an open business file.
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            if ( zalrotroAPI == null) {
                throw new Exception("Error, business file not opened");
            }
            return FAS3Desktop.this.generateSupportReference(zalrotroAPI);
        }

        /**
         * get support cert used to generate the support reference.
         * @param supportReference
         */
        public String getSupportCert(String supportReference) throws Exception {
            if ( FAS3Desktop.this.zalrotroFASKey == null) {
                throw new Exception("Error, FAS Identity not unlocked");
            }
            // An open business file is required here as well, although the lookup does not take
            // it.
            if ( zalrotroAPI == null) {
                throw new Exception("Error, business file not opened");
            }
            return FAS3Desktop.this.getSupportCert(supportReference);
        }
	}

}
