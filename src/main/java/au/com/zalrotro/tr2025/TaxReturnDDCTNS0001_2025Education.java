/*
 * A 2025 education row whose controller is the 2025 education controller.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2024.TaxReturnDDCTNS0001_2024Education;
import au.com.zalrotro.widget.ZalrotroController;

public class TaxReturnDDCTNS0001_2025Education extends TaxReturnDDCTNS0001_2024Education
{

    public TaxReturnDDCTNS0001_2025Education() throws Exception
    {
    }

    @Override
    public ZalrotroController getZalrotroController()
    {
        // The controller is created on the first request and kept in controller, so later calls,
        // such as the initialise in addEducation, share that instance.
        if (controller != null)
        {
            return controller;
        }
        controller = new TaxReturnDDCTNS0001_2025EducationController();
        return controller;
    }

}
