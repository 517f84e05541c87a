/*
 * Holds the zalrotroCertificate child list of a certificate list element. Certificates are read by
 * index, counted, listed, appended with add and removed through remove, all keyed by the child
 * name zalrotroCertificate.
 */
package au.com.zalrotro.trn;

import java.util.ArrayList;

/**
 * The certificates that have access to a file (zalrotroCertificateList.xml).
 */
public class ZalrotroCertificateList extends ZalrotroFXMLBranchElement {
	
	public ZalrotroCertificateList() throws Exception {
		this("http://www.zalrotro.com.au/", "zalrotroCertificateList", null, null, null);
	}
	
	public ZalrotroCertificateList(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ZalrotroCertificateList(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("zalrotroCertificateList.fxml");
	}
	
	/**
	 * Looks the certificate up by position in the zalrotroCertificate child list.
	 */
	public ZalrotroCertificate getZalrotroCertificate(int i) {
		return get("zalrotroCertificate", i);
	}
	
	public int getZalrotroCertificateCount() {
		return count("zalrotroCertificate");
	}
	
	public ZalrotroCertificate addZalrotroCertificate() throws Exception {
		return add("zalrotroCertificate");
	}
	
	/**
	 * Returns the certificates through getArrayList for the same child name.
	 */
	public ArrayList<ZalrotroCertificate> getZalrotroCertificateList() {
		return getArrayList("zalrotroCertificate");
	}
	
	/**
	 * Removes the certificate at index i; an index out of range removes nothing.
	 */
	public void deleteZalrotroCertificateByIndex(int i) {
		// Relies on getZalrotroCertificate returning null for an index out of range, which makes
		// the removal a no-op.
		ZalrotroCertificate gc = getZalrotroCertificate(i);
		if(gc != null)
			remove("zalrotroCertificate", gc);
	}
}
