package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalNumber;

import javafx.application.Platform;
import javafx.fxml.FXML;

public class FileAccessAddCertificateController extends au.com.zalrotro.fas3desktop.FileAccessAddCertificateController {
	
	/**
	 * Web user id input; null or empty counts as no id entered.
	 */
	@FXML protected ZalrotroLabelZeroDecimalNumber webUserId;
	
	public FileAccessAddCertificateController() throws Exception {
		super();
	}
	
	/**
	 * Used as the certificate whenever the certificate field is empty; getPublicKeyIdentifier
	 * matches it by exact string equality, so any change here changes which certificates get a web
	 * user identifier.
	 */
	private String webcert = "MIIF9TCCA92gAwIBAgIJAP+c1wZVhUO0MA0GCSqGSIb3DQEBCwUAMIGQMQswCQYD"
			+ "VQQGEwJBVTEYMBYGA1UECAwPTmV3IFNvdXRoIFdhbGVzMQ4wDAYDVQQHDAVFcmlu"
			+ "YTEYMBYGA1UECgwPQkFTIE9mZiBQdHkgTHRkMRowGAYDVQQDDBF3d3cuYmFzb2Zm"
			+ "LmNvbS5hdTEhMB8GCSqGSIb3DQEJARYSZ2xlbkBiYXNvZmYuY29tLmF1MB4XDTE3"
			+ "MTEyOTIyMjk1NVoXDTE4MTEyOTIyMjk1NVowgZAxCzAJBgNVBAYTAkFVMRgwFgYD"
			+ "VQQIDA9OZXcgU291dGggV2FsZXMxDjAMBgNVBAcMBUVyaW5hMRgwFgYDVQQKDA9C"
			+ "QVMgT2ZmIFB0eSBMdGQxGjAYBgNVBAMMEXd3dy5iYXNvZmYuY29tLmF1MSEwHwYJ"
			+ "KoZIhvcNAQkBFhJnbGVuQGJhc29mZi5jb20uYXUwggIiMA0GCSqGSIb3DQEBAQUA"
			+ "A4ICDwAwggIKAoICAQC3OymkzcyrIuC0pvIRMHrxWDJNcD1o2bLrL4bUOGyM+fqN"
			+ "HdfXpvyz7R0jqGcEu7wMmy55m1GItTkAasxiVyfKKjt3PNeh5Tv4kOjf188oGYF0"
			+ "FpDWQnBkM4ah45EvP3yuzRNSDXrxj1TeJJQslzMez2z6RkksGJ5lEZJlWR3iC2Ek"
			+ "I5z0MyUetz5wT4r8b76HUZgqF4MW/2Tkp3M4dwwWxjVgnXJXtsTtT0hSZET4VnQI"
			+ "qgiSv/JRGeFVu9vCTdeRGZ6GHObCrbTGPA7NxMeAs5QDj+DaPSa75jnWfPr8UYxd"
			+ "P4OykQdZE7YOdBBrF6S54ldmkaA4YInCkYOGyJkWx89CiCJ5Snw6KvrSOe4u2p1o"
			+ "MgwFAVrfiOnaOsg4ATB/eb+mPXlARFdNX6+BDV2tJyMh4Lrv4jkOgNvkm9QBi10n"
			+ "6Q+F8fUKFU+uKXOZA/VbLrMfruS/slK+FhiUj8lI+Ax0tjjCYl/2o8ZSFI3nKRPN"
			+ "b3tsXpq5T8TsI6kk3dZAQsSTL5O0jhEN+NTqAA+jybzQYZ620dfpKrx+/TYe018h"
			+ "FAe/cl3viXcQ/GdOTh3j46eh522dbyinCa235SaFXTt95d/prt8tM/k2yr0cZc6L"
			+ "x4IfwxKTAFAHSO6JGQnuizpiT+nAIDTHDsmgQFzWCQFcjDmgHp5cU+lOMa5atQID"
			+ "AQABo1AwTjAdBgNVHQ4EFgQU3cwtvS3e8JrtoKNxeFdIe+B/peMwHwYDVR0jBBgw"
			+ "FoAU3cwtvS3e8JrtoKNxeFdIe+B/peMwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0B"
			+ "AQsFAAOCAgEAYU+I51heNxfKwbKj5g2pDfpgRRZUXkcY0iDhQWD7H1ZPYwnd2mpt"
			+ "PqY8Gg9z782ug3Cc8TQOvtDd9LDaPiG4d2JcIbJr4Y4XrVGoJxlZiU4aKQSuGpy0"
			+ "4pzIafc4rZyNJPQO23t+X6ilTa7d40bnXN/VUdZmqccz6x8sBCQ6HnEW8ep4gqeF"
			+ "jloblWC1CKOUDvo/+ZxTLYb21JKmqoRQ6Wr/W7ENLIa7KTD8CKexdq+h0EqMpaaJ"
			+ "VVdl0sE+z+1gAc2p8+ZbkVqZHSsIhoNwUs54zbKVfEPX97jdbNNWE8crAVfpFSNa"
			+ "G5G7fdzs+CFAZSW3VQO9ft6NPvZgIrYWTDN8fOnwj+gpYGm/Sx7Cem09lPz3TdAD"
			+ "uQCqwtJgc0lQyhOTUwTTQslTvZOFu6wdOzCEqIQsMUjaDp8HlyzGB/9/xkthqwn4"
			+ "QqmHVeupJV8k7h91CsiYfX1P528MwKMuCJUaNgrj91h+2Ky2Hu5xww3/1YEkG+Gt"
			+ "ZVQe1PY5f6hXm0FrASN5n5nWmu9YOZdqi/EirFT/W8XPhS3e5/ymHJGbIXb1kj2a"
			+ "pzHlQXGAt/hmZJ1TZLLAg5GNORE7+yMSDnjb715rovMfrVexW+YuQRASfFKPS9ac"
			+ "m74JsT3foroldVLIlRML+greLEdemnrmmExOePiNP2cySPPi+v0gDk0=";

	@Override
	@FXML
	protected void checkCertificate() {
		String userid;
		String pemEncodedCert = this.public_certificate.getText();
		
		// A pasted certificate plus an id, or neither, is rejected before anything else runs.
		try {
			if ( (pemEncodedCert != null) && !pemEncodedCert.isEmpty()) {	
				userid = this.webUserId.getZalrotroElementValue();
				if ( userid != null && !userid.isEmpty() ) {
					throw new Exception("Enter either a web user id or a certificate but not both");
				}	
			} else {
				userid = this.webUserId.getZalrotroElementValue();
				if ( userid == null || userid.isEmpty() ) {
					throw new Exception("Either a web user id or a certificate should be entered");
				}	
				pemEncodedCert = webcert;
			} 
			// A non-empty id here means the certificate field was empty; the id cannot be checked,
			// so the add button is enabled with a warning instead of running the parent check.
			if ( userid != null && !userid.isEmpty() ) {
				handleSuccess("Adding a web user id, cannot be validated. Double check the id number is the users correct id number");
				this.addAccessCertificateButton.setDisable(false);
			} else {
				super.checkCertificate();
			}
		} catch(Exception e) {
			handleError(e);
		}			
	}
	
	/**
	 * Returns the pasted text when present, otherwise webcert.
	 */
	@Override
	protected String getPublicCert() throws Exception {
		String pemEncodedCert = this.public_certificate.getText();
		if ( (pemEncodedCert != null) && !pemEncodedCert.isEmpty()) {
			return pemEncodedCert;
		} else {
			return webcert;
		}		
	}
	
	@Override
	protected String getPublicKeyIdentifier(String pemEncodedCert) throws Exception {
		if ( (pemEncodedCert != null) && !pemEncodedCert.isEmpty()) {
			// Only the built-in web certificate is identified by a web user id
			if ( !pemEncodedCert.equals(webcert)) {
				return null;
			}
		}
		String id = webUserId.getZalrotroElementValue();
		if ( id == null || id.isEmpty()) {
			throw new Exception("Error, ID number required is adding access for a www.webusers.example user.");
		}
		
		return "www.webusers.example:" + id;
	}
	
	@Override 
	@FXML
	protected void addAccessCertificate() {
		String pemEncodedCert = this.public_certificate.getText();
		
		try {
			String userid;
			if ( (pemEncodedCert != null) && !pemEncodedCert.isEmpty()) {	
				userid = this.webUserId.getZalrotroElementValue();
				if ( userid != null && !userid.isEmpty() ) {
					throw new Exception("Enter either a web user id or a certificate but not both");
				}	
			} else {
				userid = this.webUserId.getZalrotroElementValue();
				if ( userid == null || userid.isEmpty() ) {
					throw new Exception("Either a web user id or a certificate should be entered");
				}	
				pemEncodedCert = webcert;
			} 
		

			String publicKeyIdentifier = null;
			// With an id the identifier is built directly; otherwise getPublicKeyIdentifier gets
			// the pasted certificate and returns null unless it equals webcert.
			if ( userid != null && !userid.isEmpty() ) {
				publicKeyIdentifier = "www.webusers.example:" + userid;
			} else {
				publicKeyIdentifier = this.getPublicKeyIdentifier(pemEncodedCert);
			}
		
			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();		
			this.handleWarning("Saving...");

			// Copies to effectively final locals so the background lambda can capture them.
			String finalPKI = publicKeyIdentifier;
			String finalPemEncodedCert = pemEncodedCert;
			// The API call runs off the FX thread; labels and fields are touched only inside
			// Platform.runLater.
			new Thread(() -> {
			try {		
				zalrotroAPI.addPublicKeyPem(finalPemEncodedCert, finalPKI);
				Platform.runLater(() -> {
					try {
						handleSuccess("Saved");
						// Both inputs are cleared only after a successful save, so a failed add
						// leaves them for correction.
						this.public_certificate.setText(null);
						this.webUserId.setZalrotroElementValue(null);
						handleSuccess("Saved");
					} catch (Exception e2) {
						handleError(e2);
					}
				});
			} catch (Exception e1) {
				Platform.runLater(() -> {
					handleError(e1);
				});
			}
			}).start();
		} catch (Exception e) {
			handleError(e);
		}
	}

}
