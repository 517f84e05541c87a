package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.List;

/**
 * A child slot of a branch element, declared in the branch's FXML. Its items are written as sibling
 * elements named after the list. elementClass names the class of the items (a ZalrotroElement
 * subclass with a no-arg constructor); without it the items are plain leaves.
 */
public class ZalrotroElementChildList {
	private String name;
	private String namespace = "http://www.zalrotro.com.au/";
	private String sbrName;
	private String sbrNamespace;
	private String sbrContext;
	private String elementClass;
	private int maxOccurs = -1;
	private String elementFxml;
	private String sbrUnit;
	private String sbrDecimals;
	
	private final List<ZalrotroElement> children = new ArrayList<ZalrotroElement>();
	
	public ZalrotroElementChildList() {
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public String getSbrName() {
		return sbrName;
	}
	
	public void setSbrName(String sbrName) {
		this.sbrName = sbrName;
	}
	
	public String getSbrNamespace() {
		return sbrNamespace;
	}
	
	public void setSbrNamespace(String sbrNamespace) {
		this.sbrNamespace = sbrNamespace;
	}
	
	public String getSbrContext() {
		return sbrContext;
	}
	
	public void setSbrContext(String sbrContext) {
		this.sbrContext = sbrContext;
	}
	
	public String getElementClass() {
		return elementClass;
	}
	
	public void setElementClass(String elementClass) {
		this.elementClass = elementClass;
	}
	
	/**
	 * An FXML resource (relative to au/com/zalrotro/trn) declaring the child lists of the items,
	 * for items of a branch class that declares none itself (e.g. a plain
	 * ZalrotroFXMLBranchElement).
	 */
	public String getElementFxml() {
		return elementFxml;
	}
	
	public void setElementFxml(String elementFxml) {
		this.elementFxml = elementFxml;
	}
	
	/**
	 * The most items the list holds; -1 for unbounded.
	 */
	public int getMaxOccurs() {
		return maxOccurs;
	}
	
	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}
	
	/**
	 * The unit of the items as SBR facts (e.g. AUD for amounts, pure for numbers); null for
	 * non-numeric facts.
	 */
	public String getSbrUnit() {
		return sbrUnit;
	}
	
	public void setSbrUnit(String sbrUnit) {
		this.sbrUnit = sbrUnit;
	}
	
	/**
	 * The decimals attribute of the items as numeric SBR facts.
	 */
	public String getSbrDecimals() {
		return sbrDecimals;
	}
	
	public void setSbrDecimals(String sbrDecimals) {
		this.sbrDecimals = sbrDecimals;
	}
	
	public List<ZalrotroElement> getChildren() {
		return children;
	}
	
	public ZalrotroElement getChild(int i) {
		if(i < 0 || i >= children.size())
			return null;
		
		return children.get(i);
	}
	
	public int getChildCount() {
		return children.size();
	}
	
	/**
	 * Appends a new item of the list's element class, named after the list.
	 */
	public ZalrotroElement addNewChild() throws Exception {
		ZalrotroElement child;
		if(elementClass == null || elementClass.isEmpty() || elementClass.equals(ZalrotroElement.class.getName())) {
			child = new ZalrotroElement(namespace, name, sbrNamespace, sbrName, sbrContext);
		}
		else {
			Class<?> c = loadElementClass(elementClass);
			child = (ZalrotroElement)c.getDeclaredConstructor().newInstance();
			if(elementFxml != null && child instanceof ZalrotroFXMLBranchElement && ((ZalrotroFXMLBranchElement)child).getChildren().isEmpty())
				((ZalrotroFXMLBranchElement)child).loadChildren(elementFxml);
			child.name = name;
			child.namespace = namespace;
			if(sbrName != null) {
				child.sbrNamespace = sbrNamespace;
				child.sbrName = sbrName;
				child.sbrContext = sbrContext;
			}
		}
		
		children.add(child);
		return child;
	}
	
	public void addChild(ZalrotroElement c) {
		children.add(c);
	}
	
	public boolean removeChild(ZalrotroElement c) {
		return children.remove(c);
	}
	
	public void clearChildren() {
		children.clear();
	}
	
	private static Class<?> loadElementClass(String className) throws ClassNotFoundException {
		try {
			return Class.forName(className, true, ZalrotroElementChildList.class.getClassLoader());
		}
		catch(ClassNotFoundException e) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if(cl == null)
				throw e;
			return Class.forName(className, true, cl);
		}
	}
}
