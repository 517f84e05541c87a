package au.com.zalrotro.fas3desktop;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Pay slip edit form controller, including the HECS/HELP repayment
 * calculation, which picks a repayment rate and a base amount from the
 * tax scale and pay date.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    /**
     * Used only to format pay dates in the exception messages below, for example "01 Jul 2017". No
     * locale is given, so the month text follows the JVM default locale.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /**
     * Returns the study loan repayment rate and base amount for the gross,
     * or null when no scale applies.
     */
    private Double [] get_hecs_a_b(String tax_scale_name, LocalDate pay_day, int total_gross) throws Exception {
        // Returns a new two-element array each call: index 0 is the repayment rate as a fraction
        // (0.08 means 8%) and index 1 is a base amount. The base is zero in every graduated table
        // and non-zero only in the three-band tables from 2025-09-24. Null comes back when the
        // scale name is null, when a scale other than ato_taxscale1 is asked for before
        // 2017-07-01, or when a negative gross misses every band of a pre-2020-07-01 table.
        // Callers must therefore handle null even for a known scale and date. Once the name is
        // non-null, pay_day must be non-null, or the first compareTo throws NullPointerException.
        if (tax_scale_name == null) {
            return null;
        }
        // Each date opens a range. Every test is "compareTo(...) < 0", meaning strictly before, so
        // a range includes its start day and excludes the next range's start day. For example,
        // 2018-06-30 uses the 2017-18 table and 2018-07-01 uses the 2018-19 table. The dates are
        // parsed again on every call.
        LocalDate scale_date_2022_07_01 = LocalDate.parse("2022-07-01");
        LocalDate scale_date_2023_07_01 = LocalDate.parse("2023-07-01");
        LocalDate scale_date_2024_07_01 = LocalDate.parse("2024-07-01");
        LocalDate scale_date_2025_07_01 = LocalDate.parse("2025-07-01");
        LocalDate scale_date_2025_09_24 = LocalDate.parse("2025-09-24");
        LocalDate scale_date_2026_07_01 = LocalDate.parse("2026-07-01");
        LocalDate scale_date_2027_07_01 = LocalDate.parse("2027-07-01");
        LocalDate scale_date_2019_07_01 = LocalDate.parse("2019-07-01");
        LocalDate scale_date_2018_07_01 = LocalDate.parse("2018-07-01");
        LocalDate scale_date_2017_07_01 = LocalDate.parse("2017-07-01");
        LocalDate scale_date_2021_07_01 = LocalDate.parse("2021-07-01");
        LocalDate scale_date_2020_07_01 = LocalDate.parse("2020-07-01");
        // The match is exact and case-sensitive. Every other non-null name, including one this
        // method does not recognise, takes the branch at 392 with its higher thresholds.
        if (tax_scale_name.equals("ato_taxscale1")) {
            // For this scale a pay day before 2017-07-01 throws, while any other scale name
            // returns null for the same date at 392.
            if (pay_day.compareTo(scale_date_2017_07_01) < 0) {
                throw new Exception("Error, help repayment not implemented for " + pay_day.format(displayDateFormatter));
            } else if (pay_day.compareTo(scale_date_2018_07_01) < 0) {
                // In this range and the next, bands use a strict ">", so a gross equal to a
                // threshold falls into the band below. Here 1645 gets 0.075 and 1646 gets 0.08.
                // From 2019-07-01 the tables use ">=" instead.
                if (total_gross > 1645) {
                    // Bands are tested from the highest threshold down and the first match wins. A
                    // new band must keep the thresholds in descending order, or the band above it
                    // will hide it.
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1522) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1351) {
                    return new Double [] { 0.07, 0.0 };
                } else if (total_gross > 1266) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1142) {
                    return new Double [] { 0.06, 0.0 };
                } else if (total_gross > 1038) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 969) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 846) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 724) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else if (pay_day.compareTo(scale_date_2019_07_01) < 0) {
                // Unlike 2017-18, this table has a 0.02 band: a gross from 650 to 760 inclusive
                // gets 2%, and 649 or less gets nothing.
                if (total_gross > 1711) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1584) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1408) {
                    return new Double [] { 0.070, 0.0 };
                } else if (total_gross > 1320) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1192) {
                    return new Double [] { 0.060, 0.0 };
                } else if (total_gross > 1084) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1013) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 886) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 760) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > 649) {
                    return new Double [] { 0.02, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else {
                // Every pay day from 2019-07-01 reaches here. Days from 2020-07-01 take the nested
                // chain, and days from 2019-07-01 to 2020-06-30 drop to the table at 350.
                if (pay_day.compareTo(scale_date_2020_07_01) >= 0) {
                    if (pay_day.compareTo(scale_date_2021_07_01) < 0) {
                        // From here on, each table uses ">=" and ends in a plain else. Any gross
                        // below the lowest threshold, negatives included, gets a zero rate, so
                        // none of these tables returns null.
                        if (total_gross >= 2279) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2130) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 1990) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1855) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1732) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1615) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1503) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1398) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1299) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1206) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1118) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1035) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 956) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 882) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 813) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 747) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 685) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 546) {
                            // This is the lowest paying band at 1%. 545 or less gets a zero rate.
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2022_07_01) < 0) {
                        if (total_gross >= 2301) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2151) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2010) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1874) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1750) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1631) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1519) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1413) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1313) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1219) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1130) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1046) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 967) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 893) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 822) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 756) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 693) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 554) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2023_07_01) < 0) {
                        if (total_gross >= 2377) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2223) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2077) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 1940) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1810) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1688) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1573) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1464) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1361) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1264) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1173) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1086) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1005) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 928) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 856) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 788) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 723) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 580) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2024_07_01) < 0) {
                        if (total_gross >= 2557) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2393) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2237) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2091) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 1953) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1822) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1699) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1583) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1474) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1371) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1273) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1181) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1095) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1013) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 936) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 863) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 794) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 641) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_07_01) < 0) {
                        if (total_gross >= 2720) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2546) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2382) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2228) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2082) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1944) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1814) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1692) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1576) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1467) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1364) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1267) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1175) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1089) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1008) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 931) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 858) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 696) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_09_24) < 0) {
                        if (total_gross >= 2817) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2638) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2469) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2309) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2158) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2016) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1883) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1756) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1637) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1524) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1418) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1318) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1224) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1135) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1051) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 971) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 896) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 729) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2026_07_01) < 0) {
                        // This table has three bands with base amounts. The top band charges a
                        // flat 10% of the whole gross with no base. Taken as rate × gross − base,
                        // the bands join up. At 938, 0.15 × 938 − 140.7692 ≈ −0.07, so repayment
                        // starts near zero. At 2053, 0.15 × 2053 − 140.7692 ≈ 167.18 and 0.17 ×
                        // 2053 − 181.8462 ≈ 167.16. At 2597, 0.17 × 2597 − 181.8462 ≈ 259.64,
                        // against 0.10 × 2597 = 259.70. Changing a threshold without its base
                        // breaks this join.
                        if (total_gross >= 2597) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2053) {
                            return new Double[]{0.17, 181.8462};
                        } else if (total_gross >= 938) {
                            return new Double[]{0.15, 140.7692};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2027_07_01) < 0) {
                        // This table has the same shape for the year from 2026-07-01. At 987, 0.15
                        // × 987 − 148.0615 ≈ −0.01. At 2144 both lower bands give about 173.5. At
                        // 2727, 0.17 × 2727 − 190.9527 ≈ 272.64, against 0.10 × 2727 = 272.70.
                        if (total_gross >= 2727) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2144) {
                            return new Double[]{0.17, 190.9527};
                        } else if (total_gross >= 987) {
                            return new Double[]{0.15, 148.0615};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else {
                        // There is no table for pay days from 2027-07-01, so this scale throws
                        // there. The scale at 703 throws the same way.
                        throw new Exception("Error, study loan repayment tax scale not implemented for " + pay_day.format(displayDateFormatter));
                    }
                } else {
                    // This is the table for pay days from 2019-07-01 to 2020-06-30, even though it
                    // sits after the later years. It uses ">=", but its last test is ">= -1" with
                    // no else: a gross of -1 gets a zero rate and anything lower returns null at
                    // the end.
                    if (total_gross >= 2237) {
                        return new Double[]{0.10, 0.0};
                    } else if (total_gross >= 2091) {
                        return new Double[]{0.095, 0.00};
                    } else if (total_gross >= 1953) {
                        return new Double[]{0.090, 0.00};
                    } else if (total_gross >= 1822) {
                        return new Double[]{0.085, 0.00};
                    } else if (total_gross >= 1699) {
                        return new Double[]{0.080, 0.00};
                    } else if (total_gross >= 1583) {
                        return new Double[]{0.075, 0.00};
                    } else if (total_gross >= 1474) {
                        return new Double[]{0.070, 0.00};
                    } else if (total_gross >= 1371) {
                        return new Double[]{0.065, 0.00};
                    } else if (total_gross >= 1273) {
                        return new Double[]{0.060, 0.00};
                    } else if (total_gross >= 1181) {
                        return new Double[]{0.055, 0.00};
                    } else if (total_gross >= 1095) {
                        return new Double[]{0.05, 0.00};
                    } else if (total_gross >= 1013) {
                        return new Double[]{0.045, 0.00};
                    } else if (total_gross >= 936) {
                        return new Double[]{0.040, 0.00};
                    } else if (total_gross >= 863) {
                        return new Double[]{0.035, 0.00};
                    } else if (total_gross >= 794) {
                        return new Double[]{0.030, 0.00};
                    } else if (total_gross >= 729) {
                        return new Double[]{0.025, 0.00};
                    } else if (total_gross >= 668) {
                        return new Double[]{0.020, 0.00};
                    } else if (total_gross >= 532) {
                        return new Double[]{0.010, 0.00};
                    } else if (total_gross >= -1) {
                        return new Double[]{0.0, 0.00};
                    }
                }
            }
        } else {
            // This branch covers every non-null scale name other than ato_taxscale1. It uses the
            // same date ranges with higher thresholds. Before 2017-07-01 it returns null instead
            // of throwing.
            if (pay_day.compareTo(scale_date_2017_07_01) < 0) {
                return null;
            } else if (pay_day.compareTo(scale_date_2018_07_01) < 0) {
                // The comparison is strict ">" again: a gross of exactly 1995 gets 0.075, not
                // 0.08.
                if (total_gross > 1995) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1872) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1701) {
                    return new Double [] { 0.07, 0.0 };
                } else if (total_gross > 1616) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1492) {
                    return new Double [] { 0.06, 0.0 };
                } else if (total_gross > 1388) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1319) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 1196) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 1074) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else if (pay_day.compareTo(scale_date_2019_07_01) < 0) {
                // Bands are checked from the top down, first match wins, and the thresholds must
                // stay in descending order.
                if (total_gross > 2061) {
                    return new Double [] { 0.08, 0.0 };
                } else if (total_gross > 1934) {
                    return new Double [] { 0.075, 0.00 };
                } else if (total_gross > 1758) {
                    return new Double [] { 0.070, 0.0 };
                } else if (total_gross > 1670) {
                    return new Double [] { 0.065, 0.0 };
                } else if (total_gross > 1542) {
                    return new Double [] { 0.060, 0.0 };
                } else if (total_gross > 1434) {
                    return new Double [] { 0.055, 0.0 };
                } else if (total_gross > 1363) {
                    return new Double [] { 0.05, 0.0 };
                } else if (total_gross > 1236) {
                    return new Double [] { 0.045, 0.0 };
                } else if (total_gross > 1110) {
                    return new Double [] { 0.04, 0.0 };
                } else if (total_gross > 999) {
                    // This is the 0.02 band of this scale for 2018-19: a gross from 1000 to 1110
                    // inclusive gets 2%.
                    return new Double [] { 0.02, 0.0 };
                } else if (total_gross > -1) {
                    return new Double [] { 0.0, 0.0 };
                }
            } else {
                // The split is the same as at 85. From 2020-07-01 the nested chain applies, and
                // 2019-07-01 to 2020-06-30 goes to the table at 706.
                if (pay_day.compareTo(scale_date_2020_07_01) >= 0) {
                    if (pay_day.compareTo(scale_date_2021_07_01) < 0) {
                        // Here and in the later tables, ">=" with a final else means every gross
                        // gets a rate and null is never returned.
                        if (total_gross >= 2629) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2480) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2340) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2205) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2082) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1965) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1853) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1748) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1649) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1556) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1468) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1385) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1306) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1232) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1163) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1097) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1035) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 896) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2022_07_01) < 0) {
                        if (total_gross >= 2651) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2501) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2360) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2224) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2100) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 1981) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1869) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1763) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1663) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1569) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1480) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1396) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1317) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1243) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1172) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1106) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1043) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 904) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2023_07_01) < 0) {
                        if (total_gross >= 2727) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2573) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2427) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2290) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2160) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2038) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 1923) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1814) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1711) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1614) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1523) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1436) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1355) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1278) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1206) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1138) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1073) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 930) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2024_07_01) < 0) {
                        if (total_gross >= 2907) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2743) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2587) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2441) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2303) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2172) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2049) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 1933) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1824) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1721) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1623) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1531) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1445) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1363) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1286) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1213) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1144) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 991) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_07_01) < 0) {
                        if (total_gross >= 3070) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2896) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2732) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2578) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2432) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2294) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2164) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 2042) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1926) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1817) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1714) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1617) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1525) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1439) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1358) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1281) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1208) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 1046) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2025_09_24) < 0) {
                        if (total_gross >= 3167) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2988) {
                            return new Double[]{0.095, 0.00};
                        } else if (total_gross >= 2819) {
                            return new Double[]{0.09, 0.00};
                        } else if (total_gross >= 2659) {
                            return new Double[]{0.085, 0.00};
                        } else if (total_gross >= 2508) {
                            return new Double[]{0.08, 0.00};
                        } else if (total_gross >= 2366) {
                            return new Double[]{0.075, 0.00};
                        } else if (total_gross >= 2233) {
                            return new Double[]{0.070, 0.00};
                        } else if (total_gross >= 2106) {
                            return new Double[]{0.065, 0.00};
                        } else if (total_gross >= 1987) {
                            return new Double[]{0.060, 0.00};
                        } else if (total_gross >= 1874) {
                            return new Double[]{0.055, 0.00};
                        } else if (total_gross >= 1768) {
                            return new Double[]{0.05, 0.00};
                        } else if (total_gross >= 1668) {
                            return new Double[]{0.045, 0.00};
                        } else if (total_gross >= 1574) {
                            return new Double[]{0.04, 0.00};
                        } else if (total_gross >= 1485) {
                            return new Double[]{0.035, 0.00};
                        } else if (total_gross >= 1401) {
                            return new Double[]{0.030, 0.00};
                        } else if (total_gross >= 1321) {
                            return new Double[]{0.025, 0.00};
                        } else if (total_gross >= 1246) {
                            return new Double[]{0.020, 0.00};
                        } else if (total_gross >= 1079) {
                            return new Double[]{0.010, 0.00};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2026_07_01) < 0) {
                        // This is the three-band table for this scale. The two lower thresholds
                        // sit 350 above those at 327 (1288 against 938, 2403 against 2053). The
                        // bases are higher by 0.15 × 350 = 52.5 (193.2692 against 140.7692) and by
                        // 0.17 × 350 = 59.5 (241.3462 against 181.8462), so rate × gross − base
                        // gives the same amounts 350 higher up. At 1288, 0.15 × 1288 − 193.2692 ≈
                        // −0.07. The top threshold is 3447, where 0.17 × 3447 − 241.3462 ≈ 344.64
                        // against 0.10 × 3447 = 344.70. The bases must change together with the
                        // thresholds.
                        if (total_gross >= 3447) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2403) {
                            return new Double[]{0.17, 241.3462};
                        } else if (total_gross >= 1288) {
                            return new Double[]{0.15, 193.2692};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else if (pay_day.compareTo(scale_date_2027_07_01) < 0) {
                        // The offsets against 337 are the same: 1337 against 987 and 2494 against
                        // 2144. The bases differ by 200.5615 − 148.0615 = 52.5 and 250.4527 −
                        // 190.9527 = 59.5. At 3577, 0.17 × 3577 − 250.4527 ≈ 357.64, against 0.10
                        // × 3577 = 357.70.
                        if (total_gross >= 3577) {
                            return new Double[]{0.10, 0.0};
                        } else if (total_gross >= 2494) {
                            return new Double[]{0.17, 250.4527};
                        } else if (total_gross >= 1337) {
                            return new Double[]{0.15, 200.5615};
                        } else {
                            return new Double[]{0.0, 0.00};
                        }
                    } else {
                        // This throws a checked Exception for any pay day from 2027-07-01,
                        // whatever the scale name. A later table has to be added before such dates
                        // can be computed.
                        throw new Exception("Error, study loan repayment tax scale not implemented for " + pay_day.format(displayDateFormatter));
                    }
                } else {
                    // This is the 2019-07-01 to 2020-06-30 table for this scale. As at 350, the
                    // last test is ">= -1" with no else, so only a gross below -1 reaches the null
                    // return.
                    if (total_gross >= 2587) {
                        return new Double[]{0.10, 0.0};
                    } else if (total_gross >= 2441) {
                        return new Double[]{0.095, 0.00};
                    } else if (total_gross >= 2303) {
                        return new Double[]{0.090, 0.00};
                    } else if (total_gross >= 2172) {
                        return new Double[]{0.085, 0.00};
                    } else if (total_gross >= 2049) {
                        return new Double[]{0.080, 0.00};
                    } else if (total_gross >= 1933) {
                        return new Double[]{0.075, 0.00};
                    } else if (total_gross >= 1824) {
                        return new Double[]{0.070, 0.00};
                    } else if (total_gross >= 1721) {
                        return new Double[]{0.065, 0.00};
                    } else if (total_gross >= 1623) {
                        return new Double[]{0.060, 0.00};
                    } else if (total_gross >= 1531) {
                        return new Double[]{0.055, 0.00};
                    } else if (total_gross >= 1445) {
                        return new Double[]{0.05, 0.00};
                    } else if (total_gross >= 1363) {
                        return new Double[]{0.045, 0.00};
                    } else if (total_gross >= 1286) {
                        return new Double[]{0.040, 0.00};
                    } else if (total_gross >= 1213) {
                        return new Double[]{0.035, 0.00};
                    } else if (total_gross >= 1144) {
                        return new Double[]{0.030, 0.00};
                    } else if (total_gross >= 1079) {
                        return new Double[]{0.025, 0.00};
                    } else if (total_gross >= 1018) {
                        return new Double[]{0.020, 0.00};
                    } else if (total_gross >= 882) {
                        return new Double[]{0.010, 0.00};
                    } else if (total_gross >= -1) {
                        return new Double[]{0.0, 0.00};
                    }
                }
            }
        }
        // This is reached only when a negative gross misses every band of a table that ends in ">
        // -1" or ">= -1". In the 2017-18 and 2018-19 tables that means -1 or less, and in the
        // 2019-20 tables it means -2 or less. No date-based path ends here.
        return null;
    }
}
