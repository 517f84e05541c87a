/*
 * Drives a JavaFX form for the IDS0010 schedule. setModel loads the model's XML into the form's
 * bound fields, then rebuilds the repeating rows in five flow panes and one VBox from the model's
 * child element sets. Each repeating kind has an add method that allows at most three rows, places
 * the new row after its titled pane header or at the end of its container, and registers a delete
 * listener that removes the row and decrements its counter. The per-kind counters are the state
 * shared by setModel, the add methods and the listeners, and they must match the rows on screen.
 * initialize must run before setModel, because it creates the DocumentBuilder that setModel uses
 * to load several row kinds.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnIDS0010Controller extends ZalrotroBranchController {

	/**
	 * Created in initialize and used by setModel to make a fresh Document for each restructuring,
	 * transfer, arrangement and mismatch row; it stays null until initialize succeeds.
	 */
	protected DocumentBuilder dBuilder;
	
	/**
	 * Holds the model last passed to setModel, which may be null.
	 */
	private IDS0010 ids0010;
	
	/**
	 * The pattern "#0.00" keeps at least one digit before the point and exactly two after it, so 5
	 * formats as "5.00" and 0.5 as "0.50".
	 */
	protected NumberFormat format2dp = new DecimalFormat("#0.00");

	protected ErrorDisplay errorDisplay;

	/**
	 * The error display receives the message of every exception caught in initialize and in the
	 * add methods.
	 */
	public TaxReturnIDS0010Controller(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// MuliNamespace Document Builder
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
		}		
	}

	@FXML
	protected ZalrotroVBox ids0010VBox;
	
	/**
	 * Rebuilds the whole form from ids0010. The static fields are loaded first, then every dynamic
	 * row is removed, all counters are zeroed, and the rows are recreated from the model's element
	 * sets. A null model leaves the form with no dynamic rows.
	 */
	public void setModel(IDS0010 ids0010) throws Exception {
		this.ids0010 = ids0010;	
		// This call sits before the null check, so it also runs when the model is null.
		clearZalrotroXBRL();
		if(ids0010 != null) {
			// buildDocument may return null, in which case only the rows are rebuilt.
			Document doc = ids0010.buildDocument();
			if (doc != null) {
				loadZalrotroXBRL(doc, doc.getDocumentElement());
			}
		}
		
		// AFP
		ArrayList<Node>remove = new ArrayList<Node>();
		// Only the dynamic row types are collected, so the titled pane headers and other static
		// children stay in place. Removal happens after the loop because removing from the child
		// list while iterating over it would break the iteration.
		for(Node n:sectionafp.getChildren()) {
			if(n instanceof TaxReturnIDS0010ForeignCountry) {
				remove.add(n);
			}
			if(n instanceof TaxReturnIDS0010SpecifiedCountry) {
				remove.add(n);
			}
		}
		sectionafp.getChildren().removeAll(remove);
		
		remove = new ArrayList<Node>();
		for(Node n:sectionafpfx.getChildren()) {
			if(n instanceof TaxReturnIDS0010ForeignExchange) {
				remove.add(n);
			}
		}
		sectionafpfx.getChildren().removeAll(remove);		

		remove = new ArrayList<Node>();
		for(Node n:sectionafp10.getChildren()) {
			if(n instanceof TaxReturnIDS0010RestructuringEvent) {
				remove.add(n);
			}
		}
		sectionafp10.getChildren().removeAll(remove);		

		remove = new ArrayList<Node>();
		for(Node n:sectioncfp.getChildren()) {
			if(n instanceof TaxReturnIDS0010TransferorTrustExemptionCode) {
				remove.add(n);
			}
			if(n instanceof TaxReturnIDS0010HubArrangement) {
				remove.add(n);
			}
		}
		sectioncfp.getChildren().removeAll(remove);		
		
		remove = new ArrayList<Node>();
		for(Node n:sectiongfp.getChildren()) {
			if(n instanceof TaxReturnIDS0010MaterialArrangements) {
				remove.add(n);
			}
			if(n instanceof TaxReturnIDS0010OffshoreHybridPayerMismatch) {
				remove.add(n);
			}
			if(n instanceof TaxReturnIDS0010HybridPayerMismatch) {
				remove.add(n);
			}
			if(n instanceof TaxReturnIDS0010HybridArrangementRestructure) {
				remove.add(n);
			}
		}
		sectiongfp.getChildren().removeAll(remove);		
		

		// Derivative transaction type rows are the only children of this VBox, so clearing it
		// removes exactly those rows.
		derivativescodevbox.getChildren().clear();
		
		// The counters are zeroed only after their rows are gone, so each kind can again take
		// three rows. Stale counts would make the add methods refuse rows for the new model.
		foreigncountriescount = 0;
		specifiedcountriescount = 0;
		foreignexchangecount = 0;
		offshorehybridpayermismatchcount = 0;
		hybridpayermismatchcount = 0;
		hybridarrangementrestructurecount = 0;
		materialarrangementscount = 0;
		hubarrangementcount = 0;
		transferortrustexemptioncodecount = 0;
		restructuringeventcount = 0;
		derivativetransactiontypecount = 0;
		
		
		if (ids0010 != null) {

			// Rows are recreated in the model's element order. These first kinds receive their
			// element directly through the row's setModel.
			List<ZalrotroElement> ges = ids0010.getChildElementSet("ForeignCountry");		
			if(ges != null) {
				for(ZalrotroElement ge:ges) {
					TaxReturnIDS0010ForeignCountry sw = addForeignCountry();
					sw.setModel(ge);
				}		
			}

			ges = ids0010.getChildElementSet("SpecifiedCountry");		
			if(ges != null) {
				for(ZalrotroElement ge:ges) {
					TaxReturnIDS0010SpecifiedCountry sw = addSpecifiedCountry();
					sw.setModel(ge);
				}		
			}
			ges = ids0010.getChildElementSet("ForeignExchange");		
			if(ges != null) {
				for(ZalrotroElement ge:ges) {
					TaxReturnIDS0010ForeignExchange sw = addForeignExchange();
					sw.setModel(ge);
				}		
			}

			// Derivative codes are nested: each
			// "InternationalDealingsRelatedPartyTransactionTypeC" child of each "Derivatives"
			// element becomes one row. All of these rows share one cap of three across every
			// Derivatives element.
			ges = ids0010.getChildElementSet("Derivatives");		
			if(ges != null) {
				for(ZalrotroElement ge:ges) {
					List<ZalrotroElement> ges2 = ge.getChildElementSet("InternationalDealingsRelatedPartyTransactionTypeC");
					if(ges2 != null) {
						for(ZalrotroElement ge2:ges2) {
							TaxReturnIDS0010DerivativeTransactionType sw = addDerivativeTransactionType();
							// addDerivativeTransactionType returns null once three rows exist or
							// if creation fails, so any further codes are skipped.
							if(sw != null) sw.setModel(ge2);
						}
					}
				}		
			}
			
			// From here on, each element is copied into a new Document through appendToElement,
			// and that Document is loaded into the row's own controller. This path needs the
			// dBuilder created by initialize.
			ges = ids0010.getChildElementSet("RestructuringEvent");		
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010RestructuringEvent sw = addRestructuringEvent();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			// Elements named "Transfer" become TransferorTrustExemptionCode rows in sectioncfp.
			ges = ids0010.getChildElementSet("Transfer");
			
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010TransferorTrustExemptionCode sw = addTransferorTrustExemptionCode();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			ges = ids0010.getChildElementSet("MaterialArrangements");
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010MaterialArrangements sw = addMaterialArrangements();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			// Elements named "MaterialOffshoreHybridMismatch" become OffshoreHybridPayerMismatch
			// rows in sectiongfp.
			ges = ids0010.getChildElementSet("MaterialOffshoreHybridMismatch");
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010OffshoreHybridPayerMismatch sw = addOffshoreHybridPayerMismatch();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			ges = ids0010.getChildElementSet("HybridPayerMismatch");
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010HybridPayerMismatch sw = addHybridPayerMismatch();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			ges = ids0010.getChildElementSet("HybridArrangementRestructure");
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010HybridArrangementRestructure sw = addHybridArrangementRestructure();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

			ges = ids0010.getChildElementSet("HubArrangement");
			for(ZalrotroElement ge:ges) {
				TaxReturnIDS0010HubArrangement sw = addHubArrangement();
				Document doc = dBuilder.newDocument();
				ge.appendToElement(doc);
				sw.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
			}		

		}
	}

	
	/**
	 * Reads the field's value as a Double and treats an empty value as zero. An empty field gives
	 * 0.0; a field holding 12.5 gives 12.5.
	 */
	protected Double getDouble(ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if(result == null) {
			return 0.0;
		}
		return result;
	}
	
	/**
	 * Adds the field's value to a running total, where null means no value. A total of null with a
	 * field of 4.0 gives 4.0; a total of 3.0 with an empty field gives 3.0; null with an empty
	 * field stays null.
	 */
	protected Double addDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if(result == null) {
			return d;
		}
		if(d == null) {
			return result;
		}
		return d + result;
	}
	
	/**
	 * Subtracts the field's value from a running total, with null again meaning no value. A total
	 * of null with a field of 3.0 gives -3.0; a total of 10.0 with an empty field gives 10.0.
	 */
	protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
		Double result = glt.getDouble();
		if(result == null) {
			return d;
		}
		if(d == null) {
			return -result;
		}
		return d - result;		
		
	}

	/**
	 * Adds two nullable values and returns null only if both are null. For example, 2.0 plus null
	 * gives 2.0.
	 */
	protected Double addDouble(Double d, Double dd) {
		
		if(dd == null) {
			return d;
		}
		if(d == null) {
			return dd;
		}
		return d + dd;		
	}
	
	// AFP
	protected int foreigncountriescount = 0;	
	@FXML protected TitledPane foreigncountriestp;

	/**
	 * Adds one foreign country row to sectionafp and returns it, or returns null once three rows
	 * exist or creation fails. The row goes after the last existing foreign country row that
	 * directly follows foreigncountriestp, so these rows stay grouped under their header in the
	 * order they were added. The method can also be called from the FXML layout as a handler.
	 */
	@FXML
	protected TaxReturnIDS0010ForeignCountry addForeignCountry() {
		if(foreigncountriescount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010ForeignCountry sw = new TaxReturnIDS0010ForeignCountry();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectionafp.getChildren();
			int index = children.indexOf(foreigncountriestp);
			// For children [header, FC1, FC2, other], index starts at 0; positions 1 and 2 hold
			// rows, so index stops at 2 and the new row is inserted at 3.
			while(sectionafp.getChildren().get(index+1)instanceof TaxReturnIDS0010ForeignCountry) {
				index++;
			}
			sectionafp.getChildren().add(index+1,sw);
			foreigncountriescount ++;
			// Deleting the row removes it from the pane and lowers the count, which frees a slot
			// so another row can be added up to the cap.
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectionafp.getChildren().remove(sw);
					foreigncountriescount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}	

	// AFP
	protected int specifiedcountriescount = 0;	
	@FXML protected TitledPane specifiedcountriestp;

	/**
	 * Works like addForeignCountry in the same sectionafp pane, but anchors on
	 * specifiedcountriestp. The two kinds therefore form separate groups, each under its own
	 * header, with a cap of three each.
	 */
	@FXML
	protected TaxReturnIDS0010SpecifiedCountry addSpecifiedCountry() {
		if(specifiedcountriescount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010SpecifiedCountry sw = new TaxReturnIDS0010SpecifiedCountry();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectionafp.getChildren();
			int index = children.indexOf(specifiedcountriestp);
			while(sectionafp.getChildren().get(index+1)instanceof TaxReturnIDS0010SpecifiedCountry) {
				index++;
			}
			sectionafp.getChildren().add(index+1,sw);
			specifiedcountriescount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectionafp.getChildren().remove(sw);
					specifiedcountriescount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}
	

	// AFP
	protected int foreignexchangecount = 0;
	@FXML protected TitledPane foreignexchangetp;
	/**
	 * Holds only derivative transaction type rows, which are appended at the end because this VBox
	 * has no header to anchor on.
	 */
	@FXML protected VBox derivativescodevbox;

	/**
	 * Appends a foreign exchange row to the end of sectionafpfx rather than after a header. It
	 * returns null at three rows or on failure, and the delete listener keeps foreignexchangecount
	 * in step with the pane.
	 */
	@FXML
	protected TaxReturnIDS0010ForeignExchange addForeignExchange() {
		if(foreignexchangecount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010ForeignExchange sw = new TaxReturnIDS0010ForeignExchange();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectionafpfx.getChildren();
			sectionafpfx.getChildren().add(sw);
			foreignexchangecount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectionafpfx.getChildren().remove(sw);
					foreignexchangecount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int derivativetransactiontypecount = 0;	

	/**
	 * Appends a derivative transaction type row to derivativescodevbox, with a cap of three.
	 * setModel calls this once for each nested code and skips the null it returns once the cap is
	 * reached.
	 */
	@FXML
	protected TaxReturnIDS0010DerivativeTransactionType addDerivativeTransactionType() {
		if(derivativetransactiontypecount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010DerivativeTransactionType sw = new TaxReturnIDS0010DerivativeTransactionType();
			sw.getZalrotroController().initialize();
			derivativescodevbox.getChildren().add(sw);
			derivativetransactiontypecount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					derivativescodevbox.getChildren().remove(sw);
					derivativetransactiontypecount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int transferortrustexemptioncodecount = 0;	
	@FXML protected TitledPane transferortrustexemptioncodetp;

	/**
	 * Places transferor trust exemption code rows after transferortrustexemptioncodetp in
	 * sectioncfp, grouped by the same header-then-skip search as addForeignCountry, with a cap of
	 * three.
	 */
	@FXML
	protected TaxReturnIDS0010TransferorTrustExemptionCode addTransferorTrustExemptionCode() {
		if(transferortrustexemptioncodecount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010TransferorTrustExemptionCode sw = new TaxReturnIDS0010TransferorTrustExemptionCode();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectioncfp.getChildren();
			int index = children.indexOf(transferortrustexemptioncodetp);
			while(sectioncfp.getChildren().get(index+1)instanceof TaxReturnIDS0010TransferorTrustExemptionCode) {
				index++;
			}
			sectioncfp.getChildren().add(index+1,sw);
			transferortrustexemptioncodecount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectioncfp.getChildren().remove(sw);
					transferortrustexemptioncodecount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int hubarrangementcount = 0;	
	@FXML protected TitledPane hubarrangementtp;

	/**
	 * Places hub arrangement rows after hubarrangementtp in sectioncfp. They sit in the same pane
	 * as the transferor rows but form their own group, with a cap of three.
	 */
	@FXML
	protected TaxReturnIDS0010HubArrangement addHubArrangement() {
		if(hubarrangementcount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010HubArrangement sw = new TaxReturnIDS0010HubArrangement();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectioncfp.getChildren();
			int index = children.indexOf(hubarrangementtp);
			while(sectioncfp.getChildren().get(index+1)instanceof TaxReturnIDS0010HubArrangement) {
				index++;
			}
			sectioncfp.getChildren().add(index+1,sw);
			hubarrangementcount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectioncfp.getChildren().remove(sw);
					hubarrangementcount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}


	protected int materialarrangementscount = 0;	
	@FXML protected TitledPane materialarrangementstp;

	/**
	 * Places material arrangement rows after materialarrangementstp in sectiongfp, with a cap of
	 * three and a delete listener that frees a slot.
	 */
	@FXML
	protected TaxReturnIDS0010MaterialArrangements addMaterialArrangements() {
		if(materialarrangementscount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010MaterialArrangements sw = new TaxReturnIDS0010MaterialArrangements();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectiongfp.getChildren();
			int index = children.indexOf(materialarrangementstp);
			while(sectiongfp.getChildren().get(index+1)instanceof TaxReturnIDS0010MaterialArrangements) {
				index++;
			}
			sectiongfp.getChildren().add(index+1,sw);
			materialarrangementscount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectiongfp.getChildren().remove(sw);
					materialarrangementscount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int offshorehybridpayermismatchcount = 0;	
	@FXML protected TitledPane offshorehybridpayermismatchtp;

	/**
	 * Places offshore hybrid payer mismatch rows after offshorehybridpayermismatchtp in
	 * sectiongfp, with a cap of three.
	 */
	@FXML
	protected TaxReturnIDS0010OffshoreHybridPayerMismatch addOffshoreHybridPayerMismatch() {
		if(offshorehybridpayermismatchcount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010OffshoreHybridPayerMismatch sw = new TaxReturnIDS0010OffshoreHybridPayerMismatch();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectiongfp.getChildren();
			int index = children.indexOf(offshorehybridpayermismatchtp);
			while(sectiongfp.getChildren().get(index+1)instanceof TaxReturnIDS0010OffshoreHybridPayerMismatch) {
				index++;
			}
			sectiongfp.getChildren().add(index+1,sw);
			offshorehybridpayermismatchcount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectiongfp.getChildren().remove(sw);
					offshorehybridpayermismatchcount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int hybridpayermismatchcount = 0;	
	@FXML protected TitledPane hybridpayermismatchtp;

	/**
	 * Places hybrid payer mismatch rows after hybridpayermismatchtp in sectiongfp, with a cap of
	 * three.
	 */
	@FXML
	protected TaxReturnIDS0010HybridPayerMismatch addHybridPayerMismatch() {
		if(hybridpayermismatchcount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010HybridPayerMismatch sw = new TaxReturnIDS0010HybridPayerMismatch();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectiongfp.getChildren();
			int index = children.indexOf(hybridpayermismatchtp);
			while(sectiongfp.getChildren().get(index+1)instanceof TaxReturnIDS0010HybridPayerMismatch) {
				index++;
			}
			sectiongfp.getChildren().add(index+1,sw);
			hybridpayermismatchcount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectiongfp.getChildren().remove(sw);
					hybridpayermismatchcount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	protected int hybridarrangementrestructurecount = 0;	
	@FXML protected TitledPane hybridarrangementrestructuretp;

	/**
	 * Places hybrid arrangement restructure rows after hybridarrangementrestructuretp in
	 * sectiongfp, the fourth row group in that pane, with a cap of three.
	 */
	@FXML
	protected TaxReturnIDS0010HybridArrangementRestructure addHybridArrangementRestructure() {
		if(hybridarrangementrestructurecount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010HybridArrangementRestructure sw = new TaxReturnIDS0010HybridArrangementRestructure();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectiongfp.getChildren();
			int index = children.indexOf(hybridarrangementrestructuretp);
			while(sectiongfp.getChildren().get(index+1)instanceof TaxReturnIDS0010HybridArrangementRestructure) {
				index++;
			}
			sectiongfp.getChildren().add(index+1,sw);
			hybridarrangementrestructurecount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectiongfp.getChildren().remove(sw);
					hybridarrangementrestructurecount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	// AFP
	protected int restructuringeventcount = 0;	
	@FXML protected TitledPane restructuringeventtp;

	/**
	 * Places restructuring event rows after restructuringeventtp in sectionafp10, with a cap of
	 * three. setModel loads each new row through a fresh Document rather than through the row's
	 * setModel.
	 */
	@FXML
	protected TaxReturnIDS0010RestructuringEvent addRestructuringEvent() {
		if(restructuringeventcount >= 3) {
			return null;
		}
		try {
			TaxReturnIDS0010RestructuringEvent sw = new TaxReturnIDS0010RestructuringEvent();
			sw.getZalrotroController().initialize();
			ObservableList<Node>children = sectionafp10.getChildren();
			int index = children.indexOf(restructuringeventtp);
			while(sectionafp10.getChildren().get(index+1)instanceof TaxReturnIDS0010RestructuringEvent) {
				index++;
			}
			sectionafp10.getChildren().add(index+1,sw);
			restructuringeventcount ++;
			sw.addDeleteListener(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent actionEvent) {
					sectionafp10.getChildren().remove(sw);
					restructuringeventcount--;		
				}
			});
			return sw;
		} catch(Exception e) {
			e.printStackTrace();
			errorDisplay.displayError(e.getMessage());
			return null;
		}
	}

	/**
	 * These are the containers for the dynamic rows. setModel clears only the row types it manages
	 * in each of them, so the headers that the add methods search for stay in place.
	 */
	@FXML protected ZalrotroFlowPane sectionafp;
	@FXML protected ZalrotroFlowPane sectionafpfx;
	@FXML protected ZalrotroFlowPane sectionafp10;
	@FXML protected ZalrotroFlowPane sectioncfp;
	@FXML protected ZalrotroFlowPane sectiongfp;

	/**
	 * Shows the business tax file number supplied through setBusinessDetails.
	 */
	@FXML protected ZalrotroLabelLabel TaxFileNumberId;

	
	/**
	 * Returns without changes if no business file is given or the label is not present in the
	 * loaded layout. Otherwise it copies the business TFN into the label.
	 */
	public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
		if(businessMasterFile == null || TaxFileNumberId == null) {
			return;
		}
		TaxFileNumberId.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
	}

	public void setProfileDetails(Profile profileXBRL) {
	}
	
	public void setTaxReturnDetails(String type,String status,String year,LocalDate startDate,LocalDate endDate) {
	}		
}
