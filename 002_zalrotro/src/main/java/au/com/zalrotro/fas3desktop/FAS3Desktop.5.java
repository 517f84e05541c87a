package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.gov.abr.akm.credential.store.ABRCredential;
import au.gov.abr.akm.credential.store.ABRKeyStore;
import au.gov.abr.akm.credential.store.ABRProperties;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Application;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javax.swing.filechooser.FileSystemView;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FAS3Desktop extends Application {

    protected ZalrotroFile myFasIdentityFile;


	public class ZalrotroAUSKeyWrapper {
		protected ZalrotroAUSKey zalrotroAUSKey;
		protected String ausKeyFileStr;

		/**
		 * The credential is loaded before the password is checked. A null or empty password
		 * throws. If the credential still cannot be loaded, the call does nothing.
		 */
		public void unprotectAUSKeyCredentialPrivateKey(String password) throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(password != null && !password.isEmpty()) {
				if(zalrotroAUSKey != null) {
					zalrotroAUSKey.unprotectPrivateKey(password.toCharArray());
				}
			} else {
				throw new Exception("Error, your password is required.");
			}
		}
		
		public void reprotectAUSKeyCredentialPrivateKey() {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey != null) {
				zalrotroAUSKey.reprotectPrivateKey();
			}
		}

		public void extractAUSKeyCredentialX509Certificate() throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey != null) {
				zalrotroAUSKey.extractX509Certificate();
			}
		}

		/**
		 * Unlike the unprotect and reprotect methods, this one throws when the credential cannot
		 * be loaded rather than doing nothing.
		 */
		public MessageDetails newMessageDetails() throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
			MessageDetails messageDetails = zalrotroAUSKey.newMessageDetails();
			return messageDetails;
		}
		
        /**
         * Any exception from unprotectPrivateKey reaches the caller, which is how a wrong password
         * shows up. The finally block reprotects the key whether or not the password was accepted.
         */
        public void testPassword(char[] password) throws Exception {
		    if(zalrotroAUSKey == null) {
		        loadAUSKey();
		    }
		    if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
		    try {
		        zalrotroAUSKey.unprotectPrivateKey(password);
		    } finally {
		        zalrotroAUSKey.reprotectPrivateKey();
		    }
		}

		public Document buildOtherSoapDocument(String messageIdValue, String fromPartyIdType, String fromPartyIdValue,
                String fromPartyRole,
                String toPartyIdType, String toPartyIdValue,
                String toPartyRole,
                MessageDetails messageDetails
                ) throws Exception {
			if(zalrotroAUSKey == null) {
				loadAUSKey();
			}
			if(zalrotroAUSKey == null) {throw new Exception("Error unable to load Machine credential");}
		    Document doc = zalrotroAUSKey.buildOtherSoapDocument(messageIdValue, fromPartyIdType, fromPartyIdValue,
		            fromPartyRole, toPartyIdType, toPartyIdValue, toPartyRole, messageDetails
		            );
		    return doc;
		}
	
		/**
		 * These send methods do not call loadAUSKey, so zalrotroAUSKey must already be set, for
		 * example by one of the buildAndSend methods.
		 */
		public ZalrotroSBRResponse dorequest_lodge_apache_batch_gzip(String urlString, InputStream docInputStream, ZalrotroSBRAttachment batchAttach, byte[] attachmentsBytes, OutputStream logFileOutputStream) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache_batch_gzip(urlString, docInputStream, batchAttach, attachmentsBytes, logFileOutputStream);
			 return response;
		}

		public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, InputStream docInputStream, List<ZalrotroSBRAttachment> attachments, OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache(urlString, docInputStream, attachments, logFileOutputStream, timeout, contimeout);
			 return response;
		}
	
		public ZalrotroSBRResponse dorequest_lodge_apache(String urlString, Document doc, List<ZalrotroSBRAttachment> attachments, OutputStream logFileOutputStream, int timeout, int contimeout) throws Exception {
			 ZalrotroSBRResponse response = zalrotroAUSKey.dorequest_lodge_apache(urlString, doc, attachments, logFileOutputStream, timeout, contimeout);
			 return response;
		}

		/**
		 * The write lock is held from loading the credential until the key is reprotected, so two
		 * calls never interleave load, unprotect and send on the one shared zalrotroAUSKey. The
		 * nested finally blocks close the log first, then reprotect the key, then unlock,
		 * whichever step throws.
		 */
		public Node buildAndSendSTSDocument(ZalrotroFile logZalrotroFile, String logfilename, String credentialId, String password) throws Exception {
			Node nodeByIssueValue = null;
			try {
			    // Taken inside the try, so writeUnlock in the outer finally runs even when loading
			    // the credential fails.
			    writeLock();
    			loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
        			extractAUSKeyCredentialX509Certificate();
        			String log_sbr_lodgements = getConfigValue("log_sbr_lodgements", "false");
        
        			OutputStream logfileOutputStream = null;
        			try {
            			// Logging happens only when log_sbr_lodgements is exactly "true", and only
            			// when both a log file and a file name are given.
            			if(log_sbr_lodgements != null && log_sbr_lodgements.equals("true")) {
            				if(logZalrotroFile != null && logfilename != null) {
            					logfileOutputStream = logZalrotroFile.getEncryptedOutputStream(logfilename);
            				}
            			}
            			String url = "https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc";
            			String addressTo = "https://sbr.gov.au/services";
            			nodeByIssueValue = zalrotroAUSKey.buildAndSendSTSDocument(url, addressTo, logfileOutputStream);
        			} finally {
        			    if(logfileOutputStream != null) {
        			        logfileOutputStream.close();
        			    }
        			}
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			} finally {
			    writeUnlock();
			}
			return nodeByIssueValue;
		}

		public ZalrotroSBRResponse buildAndSendLodgeDocument(Node encryptedDataNode, String tan, String agentABN,
                String abn,
                String wpn,
                String tfn,
                String service,
                String action,
                String messageId,
                String timestamp,
                ArrayList<ZalrotroSBRAttachment> gattl,
                ZalrotroFile logZalrotroFile,
                String logfilename, String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			 try {
			     // Same lock and protect order as buildAndSendSTSDocument: load, unprotect,
			     // extract the certificate, send, then reprotect and unlock in reverse.
			     writeLock();
			     loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
        
                    String log_sbr_lodgements = getConfigValue("log_sbr_lodgements", "false");
                    OutputStream logfileOutputStream = null;
                    try {
                        // Unlike buildAndSendSTSDocument, logZalrotroFile is not checked here, so it
                        // must be non-null whenever logging is on and logfilename is set.
                        if(log_sbr_lodgements != null && log_sbr_lodgements.equals("true")) {
                            if(logfilename != null) {
                                logfileOutputStream = logZalrotroFile.getEncryptedOutputStream(logfilename);
                            }
                        }
                        
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/Single-sync";
        
                        // sync
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendLodgeDocument(
                                toUrlString,
                                encryptedDataNode,
                                tan, agentABN, abn, wpn, tfn,
                                service,
                                action,
                                messageId,
                                timestamp,
                                gattl,
                                logfileOutputStream, -1, -1);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			 } finally {
			     writeUnlock();
			 }
			return zalrotroSBRResponse;
		}

		public ZalrotroSBRResponse buildAndSendLodgeDocumentBatchGzip(Node encryptedDataNode, String tan, String agentABN,
                String abn,
                String wpn,
                String tfn,
                String service,
                String action,
                String messageId,
                String timestamp,
                ArrayList<ZalrotroSBRAttachment> gattl,
                ZalrotroFile zalrotroFile,
                String logfilename,
                String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			 try {
			     writeLock();
			     loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
                    OutputStream logfileOutputStream = null;
                    try {
                        // Logging here depends only on logfilename, not on log_sbr_lodgements, so
                        // zalrotroFile must be non-null whenever a file name is passed.
                        if(logfilename != null) {
                            logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
                        }
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-push";
                        
                        // async
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendLodgeDocumentBatchGzip(
                                toUrlString,
                                encryptedDataNode,
                                tan, agentABN, abn, wpn, tfn,
                                service,
                                action,
                                messageId,
                                timestamp,
                                gattl,
                                logfileOutputStream);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			 } finally {
			     writeUnlock();
			 }
			 return zalrotroSBRResponse;
		}
		
		public ZalrotroSBRResponse buildAndSendPullDocument(Node encryptedDataNode, String refToMessageId, String messageId,
                String timestamp,
                ZalrotroFile zalrotroFile,
                String logfilename, String credentialId, String password) throws Exception {
			ZalrotroSBRResponse zalrotroSBRResponse = null;
			try {
			    writeLock();
			    loadAUSKeyCredential(credentialId);
                try {
                    unprotectAUSKeyCredentialPrivateKey(password);
                    extractAUSKeyCredentialX509Certificate();
        
                    OutputStream logfileOutputStream = null;
                    try {
                        // As in the batch push, a non-null logfilename alone turns logging on and
                        // requires zalrotroFile.
                        if(logfilename != null) {
                            logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
                        }
                        String toUrlString = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull";
        
                        zalrotroSBRResponse = zalrotroAUSKey.buildAndSendPullDocument(toUrlString, encryptedDataNode, refToMessageId, messageId, timestamp, logfileOutputStream);
                    } finally {
                        if(logfileOutputStream != null) {
                            logfileOutputStream.close();
                        }
                    }
                } finally {
                    reprotectAUSKeyCredentialPrivateKey();
                }
			} finally {
			    writeUnlock();
			}
			return zalrotroSBRResponse;
		}

        /**
         * When no key is held, this returns whatever loadAUSKey returns rather than ausKeyFileStr.
         */
        public String getAUSKeyFile() {
            if(zalrotroAUSKey == null) {
                return loadAUSKey();
            }
            return ausKeyFileStr;
		}
        
        /**
         * Renew the machine credential with the given credential id and save the credential file.
         * 
         * @param credentialID The id of the credential in the machine credential file.
         * @param password The password
         * @throws Exception Error unable to renew machine credential.
         */
        protected void renewMachineCredential(String credentialID, String password) throws Exception {
            String filenamepath = getAUSKeyFile();
            if(filenamepath == null || filenamepath.isEmpty()) {throw new Exception("Error, unable to locate Machine credential.");}
            File credfile = new File(filenamepath);
            if(!credfile.exists()) {throw new Exception("Error, the Machine credential file does not exist.");}
            FileInputStream fis = new FileInputStream(credfile);
            // Set before the ABRKeyStore is opened from the file.
            ABRProperties.setSoftwareInfo("Example Software Pty Ltd", "www.software.example", "3.0", "1 Jan 2022");
            ABRKeyStore aks = new ABRKeyStore(fis);
            ABRCredential cred = aks.getCredential(credentialID);
            if(cred == null) {
                throw new Exception("Error, credential not found");
            }
            cred.checkIsCorrectpassword(password.toCharArray());
            boolean isexpired = cred.isExpired();
            if(isexpired) {
                throw new Exception("Error, credential is expired. You cannot renew an expired credential. You need to get a new machine credential.");
            } else {
                boolean isReadyForRenewal = cred.isReadyForRenewal();
                if(isReadyForRenewal) {
                    boolean isrenewed = cred.renew(password.toCharArray());
                    if(isrenewed) {
                        // Overwrites the same file the key store was read from, so every
                        // credential in it is written back, not only the renewed one.
                        FileOutputStream fos = new FileOutputStream(credfile);
                        aks.save(fos);
                    } else {
                        throw new Exception("Error, credential was not renewed");
                    }
                } else {
                    throw new Exception("Error, credential is not ready for renewal");
                }
            }
            unLoadAUSKey();
        }
        
        /**
         * Renew every credential in the machine credential file that is ready for renewal and save the file.
         * 
         * @param password The password
         * @throws Exception Error unable to renew machine credential.
         */
        public void renewAllMachineCredentials(String password) throws Exception {
            String filenamepath = getAUSKeyFile();
            if(filenamepath == null || filenamepath.isEmpty()) {throw new Exception("Error, unable to locate Machine credential.");}
            File credfile = new File(filenamepath);
            if(!credfile.exists()) {throw new Exception("Error, the Machine credential file does not exist.");}
            FileInputStream fis = new FileInputStream(credfile);
            ABRProperties.setSoftwareInfo("Example Software Pty Ltd", "www.software.example", "3.0", "1 Jan 2022");
            ABRKeyStore aks = new ABRKeyStore(fis);
            List<ABRCredential> creds = aks.getCredentials();
            boolean isrenewed = false;
            if(creds != null) {
                for(ABRCredential cred : creds) {
                    cred.checkIsCorrectpassword(password.toCharArray());
                    boolean isReadyForRenewal = cred.isReadyForRenewal();
                    if(isReadyForRenewal) {
                        // renew is called before the OR, so every ready credential is renewed even
                        // after an earlier one succeeded.
                        boolean isrenewedCred = cred.renew(password.toCharArray());
                        isrenewed = isrenewedCred || isrenewed;
                    }
                }
            }
            if(isrenewed) {
                FileOutputStream fos = new FileOutputStream(credfile);
                aks.save(fos);
            } else {
                throw new Exception("Error, there was no credential that was renewed");
            }
            unLoadAUSKey();
        }
	}
	
	
    private ReadWriteLock sceneControllerListLock = new ReentrantReadWriteLock();


    /**
     * Returns null when neither the platform default directory nor user.home exists. Callers then
     * leave the chooser's initial directory unset.
     */
    protected File getDefaultDirectory() {
        FileSystemView myFileSystemView = FileSystemView.getFileSystemView();
        File f = myFileSystemView.getDefaultDirectory();
        if(f != null && f.exists()) {
            return f;
        } else {
            
	        String home = System.getProperty("user.home");
			if(home != null && !home.isEmpty()) {
			    File homedir = new File(home);
			    if(homedir.exists()) {
			        return homedir;
			    }
			}

        }
        return null;
    }

    

    /**
     * FAS File chooser for choosing an existing FAS file. Returns the chosen file.
     * You need an unlocked FAS Identity file.
     * 
     * The file filter for choosing the file is *.fas.
     * 
     * @param stage javafx.stage.Stage : represents the window ie the stage to display the file chooser.
     * 
     * @return File, null if the user does not select a file.
     * 
     * @throws Exception Error, FAS Identity File must already be unlocked
     */
    protected File selectFile(Stage stage) throws Exception {
        // Both choosers require an unlocked identity file, checked with hasKey, before any dialog
        // is shown.
        if(myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }
        if(stage == null) {throw new Exception("Error, stage is null cannot open the file");} 
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
        fileChooser.getExtensionFilters().add(extFilter);
        // The "*" pattern lets the user pick a file without the .fas extension.
        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);
        fileChooser.setTitle("Select your MyBusiness.fas file, suggested name is MyBusiness.fas");
        File directory = getDefaultDirectory();
        if(directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }
        // Returns null when the user cancels the dialog.
        File selectedFile = fileChooser.showOpenDialog(stage);
        return selectedFile;
    }

    
    /**
     * Opens a save file chooser to specify a new FAS file.
     * You need an unlocked FAS Identity file.
     * 
     * The file filter for choosing the file is *.fas.
     * 
     * @param stage javafx.stage.Stage : represents the window ie the stage to display the file chooser.
     * 
     * @return File, null if the user does not select a file.
     * 
     * @throws Exception Error, FAS Identity File must already be unlocked
     */
    protected File selectNewFile(Stage stage) throws Exception {
        if(myFasIdentityFile == null || !myFasIdentityFile.hasKey()) {
            throw new Exception("Error, FAS Identity file is not unlocked. You need to unlock your FAS identity file (.fid file) first.");
        }
        if(stage == null) {throw new Exception("Error, stage is null cannot open the file");} 
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("FAS files (*.fas)", "*.fas");
        fileChooser.getExtensionFilters().add(extFilter);
        FileChooser.ExtensionFilter extFilter2 = new FileChooser.ExtensionFilter("All files (*.*)", "*");
        fileChooser.getExtensionFilters().add(extFilter2);
        fileChooser.setInitialFileName("MyBusiness.fas");
        fileChooser.setTitle("Specify a new MyBusiness.fas file, suggested name is MyBusiness.fas. It must be a new file not an existing file.");
        File directory = getDefaultDirectory();
        if(directory != null && directory.exists()) {
            fileChooser.setInitialDirectory(directory);
        }
        File selectedFile = fileChooser.showSaveDialog(stage);
        return selectedFile;
    }

    /**
     * Get a new *.fas file. The returned file may be in the downloads directory;
     * otherwise the user is asked with a file chooser.
     * 
     * @param stage The javafx.stage.Stage to show the dialog if required.
     * @param usedownloads if set to true the downloads directory will be tried first.
     * 
     * @return The new file, which must not exist yet.
     * 
     * @throws Exception a description of the error.
     */
    protected File selectNewFile(Stage stage, boolean usedownloads) throws Exception {
        // Any failure to get a file in the downloads directory is ignored so the save dialog is
        // shown instead. The result must not already exist.
        File newfile = null;
        if(usedownloads) {
            try {
                newfile = getDownloadedNewFile();
            } catch(Exception ex) {
            }
        }
        if(newfile == null) {
            newfile = selectNewFile(stage);
        }
        if(newfile == null) {
            throw new Exception("Error, you did not select a file, please try again");
        }
        if(newfile.exists()) {
            throw new Exception("Error, you must select a new file rather than overwrite an existing file, please try again");
        }
        return newfile;
    }
    
    /**
     * Get the downloads directory. It is taken from the configuration value downloads_directory,
     * otherwise from a Downloads folder beside an existing FASidentity directory. The directory is created if missing.
     * 
     * @return the File object representing the downloads directory, null if none was found.
     * 
     * @throws Exception - a description of the error.
     */
    public File locateDownloadsDirectory() throws Exception {
    	String downloadsDirectoryStr = getConfigValue("downloads_directory", null);
        File result = null;
        if(downloadsDirectoryStr != null && !downloadsDirectoryStr.isEmpty()) {
            result = new File(downloadsDirectoryStr);
        }
        
        {
            String os = System.getProperty("os.name").toLowerCase();
            if(result == null && os.indexOf( "win" ) >= 0) {
                // windows
        	    String appdata = System.getenv("APPDATA");
        	    String downloadsParentDirectoryStr = appdata + File.separator + "FASidentity";
        	    File check = new File(downloadsParentDirectoryStr);
        	    if(check.exists()) {
            	    downloadsDirectoryStr = (appdata + File.separator + "FASidentity" + File.separator + "Downloads");
                    result = new File(downloadsDirectoryStr);
                }
            }
            if(result == null && os.indexOf( "mac" ) >= 0) {
                // mac
    		    String home = System.getProperty("user.home");
    		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity";
        	    File check = new File(downloadsParentDirectoryStr);
        	    if(check.exists()) {
        		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity"+ File.separator + "Downloads";
                    result = new File(downloadsDirectoryStr);
        	    }
            }
            
            if(result == null && ( (os.indexOf( "bsd" ) >= 0)
			   || (os.indexOf( "nix") >=0) 
			   || (os.indexOf( "nux") >=0)
			   || (os.indexOf( "aix") >= 0)
			   || (os.indexOf( "sunos") >= 0) 
			 )) {
                // linux, bsd, aix, sunos
    		    String home = System.getProperty("user.home");
        	    String downloadsParentDirectoryStr = home + File.separator + "FASidentity";
                File check = new File(downloadsParentDirectoryStr);
                if(check.exists()) {
        		    downloadsDirectoryStr = home + File.separator + "FASidentity"+ File.separator + "Downloads";
                    result = new File(downloadsDirectoryStr);
        	    }
            }
        }
        // These fallbacks run whatever os.name says, so a FASidentity folder in any of the usual
        // places is still found.
        if(result == null) {
	        String appdata = System.getenv("APPDATA");      // windows
	        if(appdata != null && !appdata.isEmpty()) {
	            File fappdata = new File(appdata);
    			if(fappdata.exists()) {
        		    String downloadsParentDirectoryStr = appdata + File.separator + "FASidentity";
        		    File check = new File(downloadsParentDirectoryStr);
                    if(check.exists()) {
            		    downloadsDirectoryStr = appdata + File.separator + "FASidentity" + File.separator + "Downloads";
                        result = new File(downloadsDirectoryStr);
                    }
    		    }
    		}
        }
        if(result == null) {
		    String home = System.getProperty("user.home");
			if(home != null && !home.isEmpty()) {
			    String homedir = home + File.separator + "library" + File.separator + "Application Support";
    			File dir = new File(homedir);
    			if(dir.exists()) {
        		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity";
                    File check = new File(downloadsParentDirectoryStr);
                    if(check.exists()) {
            		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "Application Support" + File.separator + "FASidentity" + File.separator + "Downloads";
                        result = new File(downloadsDirectoryStr);
                    }
    		    }
    		    if(result == null) {
        			// Tried with a lower-case folder name as well, for file systems where case
        			// matters.
        			homedir = home + File.separator + "library" + File.separator + "application support";
        			dir = new File(homedir);
        			if(dir.exists()) {
            		    String downloadsParentDirectoryStr = home + File.separator + "library" + File.separator + "application support" + File.separator + "FASidentity";
                        File check = new File(downloadsParentDirectoryStr);
                        if(check.exists()) {
                		    downloadsDirectoryStr = home + File.separator + "library" + File.separator + "application support" + File.separator + "FASidentity" + File.separator + "Downloads";
                            result = new File(downloadsDirectoryStr);
                        }
        		    }
    		    }
    		    if(result == null) {
    			    dir = new File(home);
    			    if(dir.exists()) {
        			    String downloadsParentDirectoryStr = home + File.separator + "FASidentity";
            			File check = new File(downloadsParentDirectoryStr);
                        if(check.exists()) {
                		    downloadsDirectoryStr = home + File.separator + "FASidentity" + File.separator + "Downloads";
                               result = new File(downloadsDirectoryStr);
                        }
        		    }
    		    }
			}
        }

        // Only the Downloads folder is created, never its FASidentity parent. If creation fails,
        // the exception reaches the caller.
        if(result != null && !result.exists()) {
            Files.createDirectories(result.toPath());
        }
        return result;
    }
    
    /**
     * Get a new File in the downloads directory with a randomly generated name.
     * 
     * @return File object the new file.
     * 
     * @throws Exception if no downloads directory is available.
     */
    public File getDownloadedNewFile() throws Exception {
        // Gives names like bf_<36-character uuid>.fas, so a clash with an existing file is
        // unlikely. The file itself is not created here.
        UUID uuid = UUID.randomUUID();
        String fileName = "bf_" + uuid.toString() + ".fas";
        try {
            File dir = locateDownloadsDirectory();
            if(dir != null && dir.exists()) {
                File result = new File(dir.toPath().toString() + File.separator + fileName);
                return result;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        throw new Exception("Error, could not create new file");
    }
    
    /**
     * Checks if the file is a downloaded file.
     * 
     * @param file The file to check.
     * @return true if the file is in the downloads directory.
     */
    public boolean isDownloadedFile(File file) {
    	// File.equals compares path names without resolving them, so a relative or differently
    	// spelled path to the same folder returns false. Any exception also gives false.
    	if(file == null) {return false;}
    	try {
	    	File dir = locateDownloadsDirectory();
	    	if(dir == null || !dir.exists()) {return false;}
	    	File parent = file.getParentFile();
	    	if(parent == null || !parent.equals(dir)) {return false;}
    	} catch(Exception ex) {return false;}
    	return true;
    }
    
    /**
     * Get a file in the downloads directory with the specified name. If keep_downloaded_files is
     * set to false, a temporary file that is deleted on exit is returned instead.
     * 
     * @param fileName the name of the file to use in the downloads directory.
     * @return File object the file, null if there is a problem.
     */
    public File getDownloadedFile(String fileName) {
        if(fileName == null) { return null; }
        // Only the exact value "false" switches to temporary files; a missing or any other value
        // keeps downloads.
        String keep = getConfigValue("keep_downloaded_files", "true");
        if(keep != null && keep.equals("false")) {
            File file = null;
            String tmpdir = System.getProperty("java.io.tmpdir");
            if(tmpdir != null && !tmpdir.isEmpty()) {
                // For example, fileName "abc" gives <tmpdir>/fas_tmp_abc.fas. Downloads-directory
                // files below get the name as given, with no .fas added.
                file = new File(tmpdir + "/fas_tmp_"+fileName + ".fas");
            } else {
                file = new File("fas_tmp_"+fileName + ".fas");
            }
            // Deletion happens only when the JVM exits normally, so the file stays usable for the
            // whole session.
            file.deleteOnExit();
            return file;
        }
        try {
            File dir = locateDownloadsDirectory();
            if(dir != null && dir.exists()) {
                File result = new File(dir.toPath().toString() + File.separator + fileName);
                return result;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no downloads directory can be found or created.
        return null;
    }
    
    /**
     * Save the messageXBRL into the downloaded file with the given name.
     * 
     * @param stage javafx.stage.Stage : represents the window.
     * @param fileName the name of the download file.
     * @param messageXBRL the message to be saved.
     * @param zalrotroCertificateListDocument the certificate list document.
     * 
     * @return ZalrotroTrnXBRL
     * 
     * @throws Exception if the file name is not set or the save fails.
     */
    protected ZalrotroTrnXBRL saveDownloadedFileMessageXBRL(Stage stage, String fileName, ZalrotroTrnXBRL messageXBRL, Document zalrotroCertificateListDocument) throws Exception {
    	// getDownloadedFile may still return null; that null is passed on to the overload
    	// unchanged.
    	if(fileName == null || fileName.isEmpty()) {throw new Exception("Error, file name not set");}
    	File f = getDownloadedFile(fileName);
    	return saveDownloadedFileMessageXBRL(stage, f, messageXBRL, zalrotroCertificateListDocument);
    }

   
}
