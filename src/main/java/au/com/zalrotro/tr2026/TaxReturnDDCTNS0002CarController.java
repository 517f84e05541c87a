package au.com.zalrotro.tr2026;

/**
 * Controller of one car expenses pane of the 2026 deductions schedule. The pane holds the same car
 * fields as the self-education car costs (calculation method, business kilometres, logbook
 * amounts), so it reuses that controller's calculations.
 */
public class TaxReturnDDCTNS0002CarController extends TaxReturnDDCTNS0002EducationController {
}
