/*
 * Shows a joint petroleum development area payment as three amounts, which the setters write into
 * FXML-injected labels; nothing is read back.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

public class PEE0003JointPetroleumDevelopmentAreaPaymentController extends ZalrotroBranchController {
	
		@FXML
		protected ZalrotroLabelLabel A;
		
		@FXML
		protected ZalrotroLabelLabel ForeignWithholdingA;
		
		@FXML
		protected ZalrotroLabelLabel TaxWithheldA;
		
		/**
		 * Each setter needs FXML loading to have injected its label first; otherwise it fails on a
		 * null field.
		 */
		public void setA(String value) {
			A.setZalrotroElementValue(value);
		}

		public void setForeignWithholdingA(String value) {
			ForeignWithholdingA.setZalrotroElementValue(value);
		}
		
		public void setTaxWithheldA(String value) {
			TaxWithheldA.setZalrotroElementValue(value);
		}

}
