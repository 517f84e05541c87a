package au.com.zalrotro.fas3desktop;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Pay slip form controller. Looks up the {a, b} pair for a scale, pay date and whole-number gross.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
    /**
     * Used only in the exception messages. ofPattern without a locale follows the JVM default
     * locale, so under English a date formats as, for example, "30 Jun 2017".
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    // Looks up the {a, b} coefficients for the tax scale, pay date and gross amount.
    // Returns null when an argument is null or, for some scales, when the pay date precedes their tables.
    private Double[] get_a_b (String taxScale, LocalDate payDate, int gross) throws  Exception {
        // This check must stay first. Several branch conditions below call payDate.compareTo
        // before any date branch is reached, and they rely on payDate not being null.
        if (taxScale == null || payDate == null)
            return (null);

    // Each constant is the first day of a period, and each period runs up to but not including the
    // next constant. compareTo(...) < 0 means strictly earlier, so a pay date of 2020-10-12 uses
    // the 2018 tables and 2020-10-13 uses the 2020 tables. The dates are parsed again on every
    // call.
    LocalDate date20170701 = LocalDate.parse("2017-07-01");
    LocalDate date20180701 = LocalDate.parse("2018-07-01");
    LocalDate date20201013 = LocalDate.parse("2020-10-13");
    LocalDate date20240701 = LocalDate.parse("2024-07-01");
    LocalDate date20260701 = LocalDate.parse("2026-07-01");
    LocalDate date20270701 = LocalDate.parse("2027-07-01");

    // Scale names are matched with a case-sensitive equals. Every table is tested from the highest
    // threshold down, and the first match returns, so the thresholds must stay in descending
    // order. Each return builds a new array, so a caller may change the one it gets without
    // affecting later lookups.
    if (taxScale.equals("ato_taxscale1")) {
        // Scale 1 throws for pay dates before 1st Jul 2017, whereas scales 3 to 6 return null for
        // their early dates. Callers must handle both outcomes.
        if ( payDate.compareTo(date20170701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates 1st Jul 2017 to 30th Jun 2018
            // Tables before 1st Jul 2026 on this scale use a strict ">", so a gross equal to a
            // threshold falls into the band below. For example, gross 3111 returns {0.39,
            // 101.1408}, and 3112 returns {0.47, 350.0639}.
            if (gross > 3111)
                return (new Double[]{0.47, 350.0639});
            if (gross > 1323)
                return (new Double[]{0.39, 101.1408});
            if (gross > 932)
                return (new Double[]{0.345, 41.6024});
            if (gross > 361)
                return (new Double[]{0.3477, 44.1189});
            if (gross > 66)
                return (new Double[]{0.2337, 2.9035});
            // Gross 0 and up always lands in some band here. Gross -1 fails "> -1", leaves the if
            // chain and reaches the exception at the end of the method.
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                        // Tax Rates 1st Jul 2018 to 12th Oct 2020
            if (gross > 3111)
                return (new Double[]{0.47, 352.7888});
            if (gross > 1380)
                return (new Double[]{0.39, 103.8657});
            if (gross > 932)
                return (new Double[]{0.345, 41.7311});
            if (gross > 361)
                return (new Double[]{0.3477, 44.2476});
            if (gross > 72)
                return (new Double[]{0.2342, 3.2130});
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        }  else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3111)
                return (new Double[]{0.47, 398.9324});
            if (gross > 1957)
                return (new Double[]{0.39, 150.0093});
            if (gross > 932)
                return (new Double[]{0.345, 61.9132});
            if (gross > 515)
                return (new Double[]{0.3477, 64.4297});
            if (gross > 371)
                return (new Double[]{0.219, -1.9003});
            if (gross > 88)
                return (new Double[]{0.2348, 3.9639});
            if (gross > -1)
                return (new Double[]{0.19, 0.19});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates 01st Jul 2024 to 30th Jun 2026
            if (gross > 3303)
                return (new Double[]{0.47, 487.2587});
            if (gross > 2246)
                return (new Double[]{0.39, 222.951});
            if (gross > 932)
                return (new Double[]{0.32, 65.7202});
            if (gross > 515)
                return (new Double[]{0.3227, 68.2367});
            if (gross > 371)
                return (new Double[]{0.189, -0.6702});
            if (gross > 150)
                return (new Double[]{0.2117, 7.7550});
            if (gross > -1)
                return (new Double[]{0.16, 0.16});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates 01st Jul 2026 to 30th Jun 2027
            // From 1st Jul 2026 this scale tests with ">=", so a gross equal to a threshold moves
            // into the higher band. For example, gross 932 gets {0.3227, 68.2367} from the 2024
            // table above but {0.32, 71.6508} here.
            if (gross >= 3303)
                return (new Double[]{0.47, 493.1893});
            if (gross >= 2246)
                return (new Double[]{0.39, 228.8816});
            if (gross >= 932)
                return (new Double[]{0.32, 71.6508});
            if (gross >= 515)
                return (new Double[]{0.3227, 74.1674});
            if (gross >= 371)
                return (new Double[]{0.179, 0.1066});
            if (gross >= 188)
                return (new Double[]{0.2084, 11.0185});
            // Unlike the earlier periods of this scale, ">= -1" also matches gross -1 here. Only a
            // gross below -1 falls through.
            if (gross >= -1)
                return (new Double[]{0.15, 0.15});
        } else {
            // No scale has tables from 1st Jul 2027, and every scale throws for those dates.
            // Adding a period needs a new date constant and a new else-if ahead of the final else
            // in each scale.
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {                             // Tax Rates 1st Jul 2017 to 30th Jun 2027
        if ( payDate.compareTo(date20170701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20180701) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 711)
                return (new Double[]{0.3477, 165.4435});
            if (gross > 512)
                return (new Double[]{0.21, 67.4646});
            if (gross > 410)
                return (new Double[]{0.29, 109.1077});
            if (gross > 355)
                return (new Double[]{0.19, 67.4635});
            // Gross from 0 to 355 returns {0.0, 0.0}. 355 itself is included because the test
            // above is strict.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 711)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 528)
                return (new Double[]{0.21, 67.4635});
            if (gross > 422)
                return (new Double[]{0.29, 109.7327});
            if (gross > 355)
                return (new Double[]{0.19, 67.4635});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 865)
                return (new Double[]{0.3477, 186.2119});
            if (gross > 721)
                return (new Double[]{0.219, 74.8369});
            if (gross > 548)
                return (new Double[]{0.21, 68.3465});
            if (gross > 438)
                return (new Double[]{0.29, 112.1942});
            if (gross > 359)
                return (new Double[]{0.19, 68.3462});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates 01st Jul 2024 to 30th Jun 2026
            // In this period scale 2 uses ">=", while scale 1 and scale 5 for the same dates use
            // ">". The boundary rule depends on both the scale and the period. For example, gross
            // 3653 returns {0.47, 650.6154} here.
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 865)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 721)
                return (new Double[]{0.189, 64.3365});
            if (gross >= 625)
                return (new Double[]{0.18, 57.8462});
            if (gross >= 500)
                return (new Double[]{0.26, 107.8462});
            if (gross >= 361)
                return (new Double[]{0.16, 57.8462});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 865)
                return (new Double[]{0.3227, 185.1935});
            if (gross >= 721)
                return (new Double[]{0.179, 60.8377});
            if (gross >= 673)
                return (new Double[]{0.17, 54.3473});
            if (gross >= 538)
                return (new Double[]{0.25, 108.2135});
            if (gross >= 362)
                return (new Double[]{0.15, 54.3462});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale3")) {                                                              // Tax Rates 1st Jul 2018 to 30th Jun 2027
        // Scale 3 has no 2017 table. Pay dates before 1st Jul 2018 return null rather than
        // throwing.
        if ( payDate.compareTo(date20180701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.45, 354.8077});
            if (gross > 1730)
                return (new Double[]{0.37, 77.8846});
            // Before 1st Jul 2024, gross 1 fails "> 1", so both 0 and 1 return {0.0, 0.0}.
            if (gross > 1)
                return (new Double[]{0.325, 0.325});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        }  else if ( payDate.compareTo(date20240701) < 0 ) {                                                       // Tax Rates 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.45, 380.7692});
            if (gross > 2307)
                return (new Double[]{0.37, 103.8462});
            if (gross > 1)
                return (new Double[]{0.325, 0.325});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        }  else if ( payDate.compareTo(date20270701) < 0 ) {                                                       // Tax Rates 01st Jul 2024 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 474.0385});
            if (gross >= 2596)
                return (new Double[]{0.37, 181.7308});
            if (gross >= 1)
                return (new Double[]{0.3, 0.3});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }

    } else if (taxScale.equals("ato_taxscale4_res")) {                                                         // Tax Rates 1st Jul 2018 to 30th Jun 2027
            // One pair serves every pay date from 1st Jul 2018 to 30th Jun 2027. Any gross of 1 or
            // more gets the same values, and gross 0 or -1 gets zeros.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                if (gross >= 1)
                    return (new Double[]{0.47, 0.0});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }

    } else if (taxScale.equals("ato_taxscale4_forres")) {                                                       // Tax Rates 1st Jul 2018 to 30th Jun 2027
            // This works the same as ato_taxscale4_res but with 0.45: one pair for the whole span,
            // and zeros for gross 0 or -1.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                if (gross >= 1)
                    return (new Double[]{0.45, 0.0});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }
    } else if (taxScale.equals("ato_taxscale5")) {                                                              // Tax Rates 01st Jul 2018 to 30th Jun 2027
            // Like scale 3, pay dates before 1st Jul 2018 return null.
            if ( payDate.compareTo(date20180701) < 0 ) {
                return (null);
            } else if ( payDate.compareTo(date20201013) < 0 ) {                                                       // Tax Rates 01st Jul 2018 to 12 Oct 2020
                if (gross > 3461)
                    return (new Double[]{0.45, 516.7885});
                if (gross > 1730)
                    return (new Double[]{0.37, 239.8654});
                if (gross > 1282)
                    return (new Double[]{0.325, 161.9808});
                if (gross > 711)
                    return (new Double[]{0.3277, 165.4423});
                if (gross > 355)
                    return (new Double[]{0.19, 67.4635});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20240701) < 0 ) {
                if (gross > 3461)                                                                                   // Tax Rates 13 Oct 2020 to June 2024
                    return (new Double[]{0.45, 563.5192});
                if (gross > 2307)
                    return (new Double[]{0.37, 286.5962});
                if (gross > 1282)
                    return (new Double[]{0.325, 182.75});
                if (gross > 865)
                    return (new Double[]{0.3277, 186.2115});
                if (gross > 721)
                    return (new Double[]{0.199, 74.8365});
                if (gross > 359)
                    return (new Double[]{0.19, 68.3462});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20260701) < 0 ) {
                // This period uses a strict ">" even though scale 2 uses ">=" for the same dates.
                // For example, gross 3653 returns {0.37, 358.3077} here, not the 0.45 band.
                if (gross > 3653)                                                                                 // Tax Rates 01 July 2024 to June 2026
                    return (new Double[]{0.45, 650.6154});
                if (gross > 2596)
                    return (new Double[]{0.37, 358.3077});
                if (gross > 1282)
                    return (new Double[]{0.3, 176.5769});
                if (gross > 865)
                    return (new Double[]{0.3027, 180.0385});
                if (gross > 721)
                    return (new Double[]{0.169, 64.3365});
                if (gross > 361)
                    return (new Double[]{0.16, 57.8462});
                if (gross > -1)
                    return (new Double[]{0.0, 0.0});
            } else if ( payDate.compareTo(date20270701) < 0 ) {
                // From 1st Jul 2026 the tests switch to ">=", so gross 3653 now returns {0.45,
                // 655.7692}.
                if (gross >= 3653)                                                                                  // Tax Rates 01 July 2026 to June 2027
                    return (new Double[]{0.45, 655.7692});
                if (gross >= 2596)
                    return (new Double[]{0.37, 363.4615});
                if (gross >= 1282)
                    return (new Double[]{0.3, 181.7308});
                if (gross >= 865)
                    return (new Double[]{0.3027, 185.1923});
                if (gross >= 721)
                    return (new Double[]{0.159, 60.8365});
                if (gross >= 362)
                    return (new Double[]{0.15, 54.3462});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
            } else {
                throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
            }

    } else if (taxScale.equals("ato_taxscale6")) {                                                              // Tax Rates 01st Jul 2018 to 30th Jun 2027
                // Pay dates before 1st Jul 2018 return null.
                if ( payDate.compareTo(date20180701) < 0 ) {
                    return (null);
                } else if ( payDate.compareTo(date20201013) < 0 ) {                                                       // Tax Rates 01st Jul 2018 to 12 Oct 2020
                    if (gross > 3461)
                        return (new Double[]{0.46, 516.7887});
                    if (gross > 1730)
                        return (new Double[]{0.38, 239.8656});
                    if (gross > 1282)
                        return (new Double[]{0.335, 161.981});
                    // The narrow bands below only work in this exact order. For example, gross 712
                    // returns {0.3277, 165.4423}, 714 returns {0.3777, 201.1048} and 892 returns
                    // {0.3377, 165.4423}.
                    if (gross > 891)
                        return (new Double[]{0.3377, 165.4423});
                    if (gross > 713)
                        return (new Double[]{0.3777, 201.1048});
                    if (gross > 711)
                        return (new Double[]{0.3277, 165.4423});
                    if (gross > 355)
                        return (new Double[]{0.19, 67.4635});
                    if (gross > -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20240701) < 0 ) {
                    if (gross > 3461)                                                                                   // Tax Rates 13 Oct 2020 to June 2024
                        return (new Double[]{0.46, 563.5196});
                    if (gross > 2307)
                        return (new Double[]{0.38, 286.5965});
                    if (gross > 1282)
                        return (new Double[]{0.335, 182.7504});
                    if (gross > 924)
                        return (new Double[]{0.3377, 186.2119});
                    if (gross > 865)
                        return (new Double[]{0.3777, 223.2058});
                    if (gross > 739)
                        return (new Double[]{0.249, 111.8308});
                    if (gross > 721)
                        return (new Double[]{0.199, 74.8365});
                    if (gross > 359)
                        return (new Double[]{0.19, 68.3462});
                    if (gross > -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20260701) < 0 ) {
                    if (gross >= 3653)                                                                                 // Tax Rates 01 July 2024 to June 2026
                        return (new Double[]{0.46, 650.6154});
                    if (gross >= 2596)
                        return (new Double[]{0.38, 358.3077});
                    if (gross >= 1282)
                        return (new Double[]{0.31, 176.5769});
                    // Bands here are also narrow and overlap in their values. For example, gross
                    // 1100 returns {0.3127, 180.0385} and gross 900 returns {0.3527, 222.1981}.
                    if (gross >= 1053)
                        return (new Double[]{0.3127, 180.0385});
                    if (gross >= 865)
                        return (new Double[]{0.3527, 222.1981});
                    if (gross >= 843)
                        return (new Double[]{0.219, 106.4962});
                    if (gross >= 721)
                        return (new Double[]{0.169, 64.3365});
                    if (gross >= 361)
                        return (new Double[]{0.16, 57.8462});
                    if (gross >= -1)
                        return (new Double[]{0.0, 0.0});
                } else if ( payDate.compareTo(date20270701) < 0 ) {
                    if (gross >= 3653)                                                                                  // Tax Rates 01 July 2026 to June 2027
                        return (new Double[]{0.46, 655.7692});
                    if (gross >= 2596)
                        return (new Double[]{0.38, 363.4615});
                    if (gross >= 1282)
                        return (new Double[]{0.31, 181.7308});
                    if (gross >= 1135)
                        return (new Double[]{0.3127, 185.1923});
                    if (gross >= 908)
                        return (new Double[]{0.3527, 230.6135});
                    if (gross >= 865)
                        return (new Double[]{0.3027, 185.1923});
                    if (gross >= 721)
                        return (new Double[]{0.159, 60.8365});
                    if (gross >= 362)
                        return (new Double[]{0.15, 54.3462});
                    if (gross >= -1)
                        return (new Double[]{0.0, 0.0});
                } else {
                    throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
                }

    // Before 1st Jul 2024 the _h and _f variants use the plain single table
    } else if (taxScale.equals("ato_seniors_single") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_single_h") || taxScale.equals("ato_seniors_single_f")))) {         // Tax Rates Seniors, Single 1st Jul 2017 to 30th Jun 2027
        // The plain seniors tables return null before 1st Jul 2017 instead of throwing, unlike
        // scale 1.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Seniors, Single 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 963)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 823)
                return (new Double[]{0.4727, 285.9207});
            if (gross > 711)
                return (new Double[]{0.5527, 351.7745});
            if (gross > 658)
                return (new Double[]{0.415, 253.7957});
            if (gross > 620)
                return (new Double[]{0.315, 187.9418});
            if (gross > 580)
                return (new Double[]{0.19, 110.3481});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                        // Tax Rates Seniors, Single 1st Jul 2018
                if (gross > 3461)
                        return (new Double[]{0.47, 516.7885});
                if (gross > 1730)
                        return (new Double[]{0.39, 239.8654});
                if (gross > 1282)
                        return (new Double[]{0.345, 161.9808});
                if (gross > 963)
                        return (new Double[]{0.3477, 165.4431});
                if (gross > 835)
                        return (new Double[]{0.4727, 285.9214});
                if (gross > 711)
                        return (new Double[]{0.5527, 352.763});
                if (gross > 668)
                        return (new Double[]{0.415, 254.7841});
                if (gross > 620)
                        return (new Double[]{0.315, 187.9418});
                if (gross > 580)
                        return (new Double[]{0.19, 110.3481});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                        // Tax Rates Seniors, Single 13th Oct 2020
                if (gross > 3461)
                        return (new Double[]{0.47, 563.5196});
                if (gross > 2307)
                        return (new Double[]{0.39, 286.5965});
                if (gross > 1282)
                        return (new Double[]{0.345, 182.7504});
                if (gross > 989)
                        return (new Double[]{0.3477, 186.2115});
                if (gross > 865)
                        return (new Double[]{0.4727, 309.9183});
                if (gross > 721)
                        return (new Double[]{0.424, 267.8817});
                if (gross > 693)
                        return (new Double[]{0.415, 261.3913});
                if (gross > 646)
                        return (new Double[]{0.315, 192.0529});
                if (gross > 585)
                        return (new Double[]{0.19, 111.2308});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors, Single 01st Jul 2024
                // The band tests here use ">=", but the last one uses "> -1". Gross -1 therefore
                // falls through to the end-of-method exception in this period, though the 2026
                // table below matches it.
                if (gross >= 3653)
                        return (new Double[]{0.47, 650.6154});
                if (gross >= 2596)
                        return (new Double[]{0.39, 358.3077});
                if (gross >= 1282)
                        return (new Double[]{0.32, 176.5769});
                if (gross >= 1014)
                        return (new Double[]{0.3227, 180.0385});
                if (gross >= 987)
                        return (new Double[]{0.4477, 306.863});
                if (gross >= 865)
                        return (new Double[]{0.5277, 385.8803});
                if (gross >= 790)
                        return (new Double[]{0.394, 270.1784});
                if (gross >= 721)
                        return (new Double[]{0.294, 191.1611});
                if (gross >= 671)
                        return (new Double[]{0.285, 184.6707});
                if (gross >= 629)
                        return (new Double[]{0.16, 100.7308});
                if (gross > -1)
                        return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors, Single 01st Jul 2026
                if (gross >= 3653)
                    return (new Double[]{0.47, 655.7704});
                if (gross >= 2596)
                    return (new Double[]{0.39, 363.4627});
                if (gross >= 1282)
                    return (new Double[]{0.32, 181.7319});
                if (gross >= 1064)
                    return (new Double[]{0.3227, 185.1923});
                if (gross >= 1036)
                    return (new Double[]{0.4027, 270.3231});
                if (gross >= 865)
                    return (new Double[]{0.5277, 399.8279});
                if (gross >= 851)
                    return (new Double[]{0.384, 275.4721});
                if (gross >= 721)
                    return (new Double[]{0.284, 190.3413});
                if (gross >= 692)
                    return (new Double[]{0.275, 183.851});
                if (gross >= 648)
                    return (new Double[]{0.15, 97.2308});
                if (gross >= -1)
                    return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_single_h") ) {                                                          // Tax Rates Seniors Single 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2024 to June 2026
            // The _h table adds bands around 1282, which the plain and _f tables lack. For
            // example, gross 1300 returns {0.35, 231.575} here, {0.32, 176.5769} from the plain
            // single table and {0.3, 176.5769} from the _f table.
            if (gross >= 3653)
                return (new Double[]{0.46, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.38, 358.3077});
            if (gross >= 1374)
                return (new Double[]{0.31, 176.5769});
            if (gross >= 1282)
                return (new Double[]{0.35, 231.575});
            if (gross >= 1099)
                return (new Double[]{0.3527, 235.0365});
            if (gross >= 1014)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4277, 306.863});
            if (gross >= 721)
                return (new Double[]{0.294, 191.1611});
            if (gross >= 671)
                return (new Double[]{0.285, 184.6707});
            if (gross >= 629)
                return (new Double[]{0.16, 100.7308});
            // "> -1" here means gross -1 is not matched in this period, though ">= -1" in the 2026
            // table below does match it.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2026 to June 2027
            if (gross >= 3653)
                return (new Double[]{0.46, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.38, 363.4615});
            if (gross >= 1481)
                return (new Double[]{0.31, 181.7308});
            if (gross >= 1282)
                return (new Double[]{0.35, 240.9837});
            if (gross >= 1185)
                return (new Double[]{0.3527, 244.4452});
            if (gross >= 1036)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4277, 314.6971});
            if (gross >= 721)
                return (new Double[]{0.284, 190.3413});
            if (gross >= 692)
                return (new Double[]{0.275, 183.851});
            if (gross >= 648)
                return (new Double[]{0.15, 97.2308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_single_f") ) {                                                          // Tax Rates Seniors Single 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Single 01st Jul 2024 to June 2026
            // This table has no band starting at 1374 or 1099, so gross 1300 falls straight into
            // the 1282 band and returns {0.3, 176.5769}.
            if (gross >= 3653)
                return (new Double[]{0.45, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.37, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.3, 176.5769});
            if (gross >= 1014)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4277, 306.863});
            if (gross >= 721)
                return (new Double[]{0.294, 191.1611});
            if (gross >= 671)
                return (new Double[]{0.285, 184.6707});
            if (gross >= 629)
                return (new Double[]{0.16, 100.7308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates Seniors Single 01st Jul 2026 to June 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.37, 363.4615});
            if (gross >= 1282)
                return (new Double[]{0.3, 181.7308});
            if (gross >= 1036)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4277, 314.6971});
            if (gross >= 721)
                return (new Double[]{0.284, 190.3413});
            if (gross >= 692)
                return (new Double[]{0.275, 183.851});
            if (gross >= 648)
                return (new Double[]{0.15, 97.2308});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    // Before 1st Jul 2024 the _h and _f variants use the plain couple table
    } else if (taxScale.equals("ato_seniors_couple") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_couple_h") || taxScale.equals("ato_seniors_couple_f"))) ) {        // Tax Rates Seniors Couple 1st Jul 2017 to 30th Jun 2027
        // Pay dates before 1st Jul 2017 return null.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Seniors Couple 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 823)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 803)
                return (new Double[]{0.4727, 231.2962});
            if (gross > 711)
                return (new Double[]{0.5527, 331.7529});
            if (gross > 658)
                return (new Double[]{0.415, 233.744});
            if (gross > 557)
                return (new Double[]{0.315, 167.9202});
            if (gross > 517)
                return (new Double[]{0.19, 98.2712});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 835)
                return (new Double[]{0.3477, 165.4431});
            if (gross > 803)
                return (new Double[]{0.4277, 232.2846});
            if (gross > 711)
                return (new Double[]{0.5527, 332.7413});
            if (gross > 668)
                return (new Double[]{0.415, 234.7625});
            if (gross > 557)
                return (new Double[]{0.315, 167.9202});
            if (gross > 517)
                return (new Double[]{0.19, 98.2712});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                         // Tax Rates Seniors Couple 13th Oct 2020 to 30th Jun 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 865)
                return (new Double[]{0.3477, 186.2115});
            if (gross > 829)
                return (new Double[]{0.299, 144.175});
            if (gross > 721)
                return (new Double[]{0.424, 247.8577});
            if (gross > 693)
                return (new Double[]{0.415, 241.3673});
            if (gross > 583)
                return (new Double[]{0.315, 172.0288});
            if (gross > 521)
                return (new Double[]{0.19, 99.1538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 987)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 865)
                return (new Double[]{0.4027, 259.0558});
            if (gross >= 842)
                return (new Double[]{0.269, 143.3538});
            if (gross >= 790)
                return (new Double[]{0.394, 248.6663});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            // Gross -1 fails this test and reaches the end-of-method exception, while the 2026
            // table below matches it.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 1064)
                return (new Double[]{0.3227, 185.1923});
            if (gross >= 865)
                return (new Double[]{0.4027, 270.3231});
            if (gross >= 858)
                return (new Double[]{0.259, 145.9673});
            if (gross >= 851)
                return (new Double[]{0.384, 253.3303});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_couple_h") ) {                      // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                      // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.46, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.38, 358.3077});
            // For example, gross 1300 returns {0.35, 231.575} here, while the couple _f table for
            // the same dates returns {0.3, 176.5769}.
            if (gross >= 1374)
                return (new Double[]{0.31, 176.5769});
            if (gross >= 1282)
                return (new Double[]{0.35, 231.575});
            if (gross >= 1099)
                return (new Double[]{0.3527, 235.0365});
            if (gross >= 865)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 842)
                return (new Double[]{0.169, 64.3365});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                      // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.46, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.38, 363.4615});
            if (gross >= 1481)
                return (new Double[]{0.31, 181.7308});
            if (gross >= 1282)
                return (new Double[]{0.35, 240.9837});
            if (gross >= 1185)
                return (new Double[]{0.3527, 244.4452});
            if (gross >= 865)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 858)
                return (new Double[]{0.159, 60.8365});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            // This stays "> -1" in 2026 as well, whereas the couple _f table for the same period
            // matches gross -1.
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_couple_f") ) {                             // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2027
        if ( payDate.compareTo(date20240701) < 0 ) {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        } else if ( payDate.compareTo(date20260701) < 0 ) {                             // Tax Rates Seniors Couple 01st Jul 2024 to 30th Jun 2026
            if (gross >= 3653)
                return (new Double[]{0.45, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.37, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.3, 176.5769});
            if (gross >= 865)
                return (new Double[]{0.3027, 180.0385});
            if (gross >= 842)
                return (new Double[]{0.169, 64.3365});
            if (gross >= 721)
                return (new Double[]{0.294, 169.649});
            if (gross >= 596)
                return (new Double[]{0.285, 163.1587});
            if (gross >= 554)
                return (new Double[]{0.16, 88.6538});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                             // Tax Rates Seniors Couple 01st Jul 2026 to 30th Jun 2027
            if (gross >= 3653)
                return (new Double[]{0.45, 655.7692});
            if (gross >= 2596)
                return (new Double[]{0.37, 363.4615});
            if (gross >= 1282)
                return (new Double[]{0.3, 181.7308});
            if (gross >= 865)
                return (new Double[]{0.3027, 185.1923});
            if (gross >= 858)
                return (new Double[]{0.159, 60.8365});
            if (gross >= 721)
                return (new Double[]{0.284, 168.1995});
            if (gross >= 612)
                return (new Double[]{0.275, 161.7091});
            if (gross >= 567)
                return (new Double[]{0.15, 85.1538});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    // Before 1st Jul 2024 the _h and _f variants use the plain illness separated table
    } else if (taxScale.equals("ato_seniors_illness_separated") || (payDate.compareTo(date20240701) < 0 && (taxScale.equals("ato_seniors_illness_separated_h") || taxScale.equals("ato_seniors_illness_separated_f")))) {        // Tax Rates Illness Separated Seniors Couple 1st Jul 2017 to 30th Jun 2027
        // Pay dates before 1st Jul 2017 return null.
        if ( payDate.compareTo(date20170701) < 0 ) {
            return (null);
        } else if ( payDate.compareTo(date20180701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors Couple 1st Jul 2017
            if (gross > 3461)
                return (new Double[]{0.47, 514.1935});
            if (gross > 1673)
                return (new Double[]{0.39, 237.2704});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9819});
            if (gross > 915)
                return (new Double[]{0.3477, 165.4423});
            if (gross > 823)
                return (new Double[]{0.4727, 279.863});
            if (gross > 711)
                return (new Double[]{0.5527, 345.7168});
            if (gross > 658)
                return (new Double[]{0.415, 247.738});
            if (gross > 601)
                return (new Double[]{0.315, 181.8841});
            if (gross > 561)
                return (new Double[]{0.19, 106.6942});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20201013) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 1st Jul 2018  to 12 Oct 2020
            if (gross > 3461)
                return (new Double[]{0.47, 516.7885});
            if (gross > 1730)
                return (new Double[]{0.39, 239.8654});
            if (gross > 1282)
                return (new Double[]{0.345, 161.9808});
            if (gross > 915)
                return (new Double[]{0.3477, 165.4431});
            if (gross > 835)
                return (new Double[]{0.4727, 279.8638});
            if (gross > 711)
                return (new Double[]{0.5527, 346.7053});
            if (gross > 668)
                return (new Double[]{0.415, 248.7264});
            if (gross > 601)
                return (new Double[]{0.315, 181.8841});
            if (gross > 561)
                return (new Double[]{0.19, 106.6942});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20240701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 13 Oct 2020 to 30th June 2024
            if (gross > 3461)
                return (new Double[]{0.47, 563.5196});
            if (gross > 2307)
                return (new Double[]{0.39, 286.5965});
            if (gross > 1282)
                return (new Double[]{0.345, 182.7504});
            if (gross > 941)
                return (new Double[]{0.3477, 186.2115});
            if (gross > 865)
                return (new Double[]{0.4727, 303.8606});
            if (gross > 721)
                return (new Double[]{0.424, 261.824});
            if (gross > 693)
                return (new Double[]{0.415, 255.3337});
            if (gross > 627)
                return (new Double[]{0.315, 185.9952});
            if (gross > 566)
                return (new Double[]{0.19, 107.5769});
            if (gross > -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20260701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 01st Jul 2024 t0 30th June 2026
            if (gross >= 3653)
                return (new Double[]{0.47, 650.6154});
            if (gross >= 2596)
                return (new Double[]{0.39, 358.3077});
            if (gross >= 1282)
                return (new Double[]{0.32, 176.5769});
            if (gross >= 987)
                return (new Double[]{0.3227, 180.0385});
            if (gross >= 962)
                return (new Double[]{0.4027, 259.0558});
            if (gross >= 865)
                return (new Double[]{0.5277, 379.3731});
            if (gross >= 790)
                return (new Double[]{0.394, 263.6712});
            if (gross >= 721)
                return (new Double[]{0.294, 184.6538});
            if (gross >= 648)
                return (new Double[]{0.285, 178.1635});
            if (gross >= 606)
                return (new Double[]{0.16, 97.0769});
            // Unlike the seniors single and couple tables for this period, ">= -1" here also
            // matches gross -1.
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else if ( payDate.compareTo(date20270701) < 0 ) {                                                         // Tax Rates Illness Separated Seniors Couple 01st Jul 2026 to 30th June 2027
            if (gross >= 3653)
                return (new Double[]{0.47, 655.7704});
            if (gross >= 2596)
                return (new Double[]{0.39, 363.4627});
            if (gross >= 1282)
                return (new Double[]{0.32, 181.7319});
            if (gross >= 1064)
                return (new Double[]{0.3227, 185.1923});
            if (gross >= 982)
                return (new Double[]{0.4027, 270.3231});
            if (gross >= 865)
                return (new Double[]{0.5277, 393.1284});
            if (gross >= 851)
                return (new Double[]{0.384, 268.7726});
            if (gross >= 721)
                return (new Double[]{0.284, 183.6418});
            if (gross >= 668)
                return (new Double[]{0.275, 177.1514});
            if (gross >= 623)
                return (new Double[]{0.15, 93.5769});
            if (gross >= -1)
                return (new Double[]{0.0, 0.0});
        } else {
            throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
        }
    } else if (taxScale.equals("ato_seniors_illness_separated_h") ) {                                                          // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2027
           if ( payDate.compareTo(date20240701) < 0 ) {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           } else if ( payDate.compareTo(date20260701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2026
               if (gross >= 3653)
                  return (new Double[]{0.46, 650.6154});
               if (gross >= 2596)
                  return (new Double[]{0.38, 358.3077});
               if (gross >= 1374)
                  return (new Double[]{0.31, 176.5769});
               if (gross >= 1282)
                  return (new Double[]{0.35, 231.575});
               if (gross >= 1099)
                  return (new Double[]{0.3527, 235.0365});
               // For example, gross 1000 returns {0.3027, 180.0385} here, while the plain illness
               // separated table returns {0.3227, 180.0385} for the same gross and dates.
               if (gross >= 962)
                  return (new Double[]{0.3027, 180.0385});
               if (gross >= 865)
                  return (new Double[]{0.4277, 300.3558});
               if (gross >= 721)
                  return (new Double[]{0.294, 184.6538});
               if (gross >= 648)
                  return (new Double[]{0.285, 178.1635});
               if (gross >= 606)
                  return (new Double[]{0.16, 97.0769});
               // Gross -1 falls through here but is matched by the 2026 _h table and by the _f
               // table for this period.
               if (gross > -1)
                  return (new Double[]{0.0, 0.0});
           } else if ( payDate.compareTo(date20270701) < 0 ) {                                                        // Tax Rates Illness Separated Seniors 01st Jul 2026 to 30th June 2027
               if (gross >= 3653)
                  return (new Double[]{0.46, 655.7692});
               if (gross >= 2596)
                  return (new Double[]{0.38, 363.4615});
               if (gross >= 1481)
                  return (new Double[]{0.31, 181.7308});
               if (gross >= 1282)
                  return (new Double[]{0.35, 240.9837});
               if (gross >= 1185)
                  return (new Double[]{0.3527, 244.4452});
               if (gross >= 982)
                  return (new Double[]{0.3027, 185.1923});
               if (gross >= 865)
                  return (new Double[]{0.4277, 307.9976});
               if (gross >= 721)
                  return (new Double[]{0.284, 183.6418});
               if (gross >= 668)
                  return (new Double[]{0.275, 177.1514});
               if (gross >= 623)
                  return (new Double[]{0.15, 93.5769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           }
    } else if (taxScale.equals("ato_seniors_illness_separated_f") ) {                                                                                       // Tax Rates Illness Separated Seniors 01st Jul 2024 to 30th June 2027
           if ( payDate.compareTo(date20240701) < 0 ) {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           } else if ( payDate.compareTo(date20260701) < 0 ) {                                                                                                  // Tax Rates Illness Separated Seniors 01st Jul 2024 to June 2026
               if (gross >= 3653)
                  return (new Double[]{0.45, 650.6154});
               if (gross >= 2596)
                  return (new Double[]{0.37, 358.3077});
               if (gross >= 1282)
                  return (new Double[]{0.3, 176.5769});
               if (gross >= 962)
                  return (new Double[]{0.3027, 180.0385});
               if (gross >= 865)
                  return (new Double[]{0.4277, 300.3558});
               if (gross >= 721)
                  return (new Double[]{0.294, 184.6538});
               if (gross >= 648)
                  return (new Double[]{0.285, 178.1635});
               if (gross >= 606)
                  return (new Double[]{0.16, 97.0769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else if ( payDate.compareTo(date20270701) < 0 ) {
               if (gross >= 3653)                                                                                                                             // Tax Rates Illness Separated Seniors 01st Jul 2026 to June 2027
                  return (new Double[]{0.45, 655.7692});
               if (gross >= 2596)
                  return (new Double[]{0.37, 363.4615});
               if (gross >= 1282)
                  return (new Double[]{0.3, 181.7308});
               if (gross >= 982)
                  return (new Double[]{0.3027, 185.1923});
               if (gross >= 865)
                  return (new Double[]{0.4277, 307.9976});
               if (gross >= 721)
                  return (new Double[]{0.284, 183.6418});
               if (gross >= 668)
                  return (new Double[]{0.275, 177.1514});
               if (gross >= 623)
                  return (new Double[]{0.15, 93.5769});
               if (gross >= -1)
                  return (new Double[]{0.0, 0.0});
           } else {
               throw  new Exception ("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));
           }
    }
   // Two cases end here: a scale string that matches no branch, and a matched scale and period
   // where the gross is below its lowest test, e.g. gross -2 on scale 1. Callers get the same
   // message for both and cannot tell them apart.
   throw  new Exception ("Error, tax scale unknwon");
    }

}
