/*
 * Models the signed part of a profile note as a branch backed by an FXML layout, with null SBR
 * names and context. It exposes the note's text, the author's email and the time only through
 * string getters that read by child name. Nothing in this class sets these values.
 */
package au.com.zalrotro.trn;

/**
 * The signed part of a profile note (its text, the author's email and the time), declared in
 * profileNoteSignedInfo.fxml.
 */
public class ProfileNoteSignedInfo extends ZalrotroFXMLBranchElement {
	
	public ProfileNoteSignedInfo() throws Exception {
		this("http://www.zalrotro.com.au/", "profileNoteSignedInfo", null, null, null);
	}
	
	public ProfileNoteSignedInfo(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public ProfileNoteSignedInfo(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		
		if(createChildren)
			loadChildren("profileNoteSignedInfo.fxml");
	}
	
	public String getProfileNoteText() {
		return getChildValue("profileNoteText");
	}
	
	public String getProfileNoteEmail() {
		return getChildValue("profileNoteEmail");
	}
	
	/**
	 * The time is returned as the stored string, without any parsing.
	 */
	public String getProfileNoteTime() {
		return getChildValue("profileNoteTime");
	}
}
