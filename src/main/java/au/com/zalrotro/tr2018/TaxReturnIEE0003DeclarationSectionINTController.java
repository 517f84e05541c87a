package au.com.zalrotro.tr2018;

import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import javafx.fxml.FXML;

/**
 * Controller of the intermediary declaration of the election and trust forms: shows the
 * agent's identifiers.
 */
public class TaxReturnIEE0003DeclarationSectionINTController extends ZalrotroBranchController
{
	@FXML
	protected ZalrotroLabelLabel Identifiers_AustralianBusinessNumber_Identifier_INT;
	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;

	/**
	 * Shows the agent's ABN and agent number; without agent details the labels keep what they show.
	 */
	public void setAgentDetails(AgentDetails agentDetails)
	{
		if (agentDetails != null)
		{
			Identifiers_AustralianBusinessNumber_Identifier_INT.setZalrotroElementValue(agentDetails.getAgentABN());
			Identifiers_TaxAgentNumber_Identifier.setZalrotroElementValue(agentDetails.getAgentNumber());
		}
	}
}
