package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008MemberInformationController;

/**
 * Adds nothing. Gives the SMSF0010 member information box its own controller type.
 */
public class TaxReturnSMSF0010MemberInformationController extends TaxReturnSMSF0008MemberInformationController
{
}
