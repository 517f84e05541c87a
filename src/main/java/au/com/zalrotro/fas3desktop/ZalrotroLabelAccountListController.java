/*
 * Drives a multi-select list of accounts whose value is a comma-separated string of account
 * identifiers. setItems sorts the incoming accounts by name and re-applies the ids last given to
 * setComboId, so ids can be set before or after the items arrive. getZalrotroElementValue joins
 * the selected identifiers back in the same form. Selection changes go to one replaceable
 * listener.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;

public class ZalrotroLabelAccountListController extends ZalrotroLabelListAbstractController {

	/**
	 * Each cell shows the account name, so accounts with a null or empty name appear as blank
	 * rows.
	 */
	@Override
	public void initialize() {

		super.initialize();
		
				zalrotroList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
				
				zalrotroList.setCellFactory(lv -> new ListCell<Transaction>() {
					@Override
					protected void updateItem(Transaction item, boolean empty) {
						super.updateItem(item, empty);
						setText(item == null ? null : item.getAccountName());
					}
				});
		
	}

	private ChangeListener<Transaction> changeListener;
	
	/**
	 * Removes the previous listener before adding the new one, so at most one is attached; null
	 * just detaches. The listener follows selectedItemProperty, which holds a single item even
	 * under multiple selection.
	 */
	public void setSingleChangeListener(
			ChangeListener<Transaction> changeListener) {
		if (this.changeListener != null) {
			zalrotroList.getSelectionModel().selectedItemProperty().removeListener(this.changeListener);
		}
		this.changeListener = changeListener;
		if (changeListener != null) {
			zalrotroList.getSelectionModel().selectedItemProperty().addListener(changeListener);
		}
	}
	
	
	/**
	 * Last requested ids, kept so setItems can reselect them in a new list.
	 */
	private String idtoset = null;
	
	@Override
	public void setComboId(String id) {
		idtoset = id;
		zalrotroList.getSelectionModel().clearSelection();
		if (id == null || id.isEmpty()) {
			return;
		}
			
		String[] ids = id.split(",");
		
		Set<String> idSet = new HashSet<String>();
		
		for (String s : ids) {
			idSet.add(s);
		}
		
		ObservableList ol = zalrotroList.getItems();
		for (int i = 0; ol != null && i < ol.size(); i++) {
			Object o = ol.get(i);
			
			if (o instanceof Transaction && idSet.contains(((Transaction)o).getAccountIdentifier())) {
				zalrotroList.getSelectionModel().select(i);
				zalrotroList.scrollTo(i);
			}
		}
		
	}
	
	@Override
	public String getZalrotroElementValue() {
		String prefix = "";
		
		StringBuilder sb = new StringBuilder();
		
		ObservableList ol = this.zalrotroList.getSelectionModel().getSelectedItems();
		if (ol.size() == 0) {
			return null;
		}
		for (Object o : ol) {
			if (o instanceof Transaction) {
				sb.append(prefix+((Transaction)o).getAccountIdentifier());
				prefix=",";
			}
		}
		
		return sb.toString();
		
	}	
	public void setZalrotroElementValue(String zalrotroElementValue) {
		
		String im = this.getZalrotroElementImmutableValue();

		if (im == null) {
			// can set text
			this.setComboId(zalrotroElementValue);
		}
	}
	
    /**
     * Sorts the given list in place, then shows it and reselects idtoset. A null list is shown as
     * it is, without sorting.
     */
    public void setItems(ObservableList<Transaction> ol) {

    	if (ol != null) {
	        // Non-empty names come before empty or null ones and sort by String.compareTo, so case
	        // matters. Equal names fall back to identifiers under the same rules, then to
	        // toString. For example, names "Bank", "" and "Assets" are ordered "Assets", "Bank",
	        // "".
	        ol.sort(new Comparator<Transaction>() {
				@Override
				public int compare(Transaction t1, Transaction t2) {
					String s1 = t1.getAccountName();
					String s2 = t2.getAccountName();
					if ((s1 == null || s1.isEmpty()) && (s2 != null && !s2.isEmpty())) {
		                return 1;
					};
					if ((s2 == null || s2.isEmpty()) && (s1 != null && !s1.isEmpty())) {
						return -1;
					}
					if ((s1 != null && !s1.isEmpty()) && (s2 != null && !s2.isEmpty())) {
						int subres = s1.compareTo(s2);
						if (subres != 0) {
							return subres;
						};
					};

					s1 = t1.getAccountIdentifier();
					s2 = t2.getAccountIdentifier();
					if ((s1 == null || s1.isEmpty()) && (s2 != null && !s2.isEmpty())) {
		                return 1;
					};
					if ((s2 == null || s2.isEmpty()) && (s1 != null && !s1.isEmpty())) {
						return -1;
					}
					if ((s1 != null && !s1.isEmpty()) && (s2 != null && !s2.isEmpty())) {
						int subres = s1.compareTo(s2);
						if (subres != 0) {
							return subres;
						};
					};
					
					return t1.toString().compareTo(t2.toString());
				}
	        });
    	}
    	
        zalrotroList.setItems(ol);
        
        setComboId(this.idtoset);
    	
    }

    public boolean getDisableZalrotroXBRL() {
        return this.zalrotroList.isDisabled();
    }
    
    public void disableZalrotroXBRL() {
        this.zalrotroList.setDisable(true);
    }

    public void enableZalrotroXBRL() {
        this.zalrotroList.setDisable(false);
    }

	
}
