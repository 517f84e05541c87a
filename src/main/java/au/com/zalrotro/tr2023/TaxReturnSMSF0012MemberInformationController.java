package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2020.TaxReturnSMSF0010MemberInformationController;

/**
 * Adds nothing. Gives the SMSF0012 member information box, and the later years' boxes that reuse
 * it, their own controller type.
 */
public class TaxReturnSMSF0012MemberInformationController extends TaxReturnSMSF0010MemberInformationController
{
}
