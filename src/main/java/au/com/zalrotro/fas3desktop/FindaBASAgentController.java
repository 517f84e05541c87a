package au.com.zalrotro.fas3desktop;

/**
 * Page "Find a BAS agent" (BusinessMenu gotoFindaBASAgent): the same page members as
 * FindaTaxAgentController.
 */
public class FindaBASAgentController extends FindaTaxAgentController {
}
