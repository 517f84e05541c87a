package au.com.zalrotro.fas3desktop;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class PaySlipEditFormController extends TransactionEditFormController {
	
	/**
	 * Month names come from the default locale, so 2017-06-30 prints as "30 Jun 2017" under an
	 * English locale. This text appears only in exception messages.
	 */
	protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

	/**
	 * Returns a two-element rate pair for the tax scale, the pay date and a whole-number gross.
	 * Every row shown has 0.0 as the second element. Each year's branches test from the highest
	 * threshold down and the first match wins, so a new band must go in its sorted place or lower
	 * rates would shadow it. A null payDate causes a NullPointerException at the first compareTo.
	 */
	private Double[] get_hecs_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
		
		// A null scale returns null before any date check, so even unsupported dates do not throw.
		if (taxScale == null) {
			return null;
		}
		
		// These are financial-year boundaries. compareTo(...) < 0 is strict, so a pay date of
		// 2018-07-01 falls in the 2018-19 year, not 2017-18.
		LocalDate date20170701 = LocalDate.parse("2017-07-01");
		LocalDate date20180701 = LocalDate.parse("2018-07-01");
		LocalDate date20190701 = LocalDate.parse("2019-07-01");
		LocalDate date20200701 = LocalDate.parse("2020-07-01");
		LocalDate date20210701 = LocalDate.parse("2021-07-01");
		LocalDate date20220701 = LocalDate.parse("2022-07-01");
		LocalDate date20230701 = LocalDate.parse("2023-07-01");
		
		// This is an exact, case-sensitive match. Every other non-null string, including an empty
		// one, uses the second set of tables.
		if (taxScale.equals("ato_taxscale1")) {
			
			// For this scale a date before 2017-07-01 throws. The other scale returns null for the
			// same date.
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, help repayment not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				// check pay ranges
				if (gross > 1645) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross > 1522) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross > 1351) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross > 1266) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross > 1142) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross > 1038) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross > 969) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross > 846) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross > 724) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1711) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross > 1584) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross > 1408) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross > 1320) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross > 1192) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross > 1084) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross > 1013) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross > 886) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross > 760) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross > 649) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20200701)<0) {
				// payment is in 2019-20 financial year
				if (gross >= 2237) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2091) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 1953) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1822) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1699) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1583) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1474) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1371) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1273) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1181) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1095) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1013) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 936) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 863) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 794) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 729) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 668) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 532) {
					return new Double[] {0.01, 0.0d}; 
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d}; 
				}
				
			} else if (payDate.compareTo(date20210701)<0) {
				// payment is in 2020-21 financial year
				if (gross >= 2279) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2130) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 1990) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1855) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1732) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1615) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1503) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1398) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1299) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1206) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1118) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1035) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 956) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 882) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 813) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 747) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 685) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 546) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20220701)<0) {
				// payment is in 2021-22 financial year
				if (gross >= 2301) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2151) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 2010) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1874) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1750) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1631) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1519) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1413) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1313) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1219) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1130) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1046) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 967) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 893) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 822) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 756) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 693) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 554) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else if (payDate.compareTo(date20230701)<0) {
				// payment is in 2022-23 financial year
				if (gross >= 2377) {
					return new Double[] {0.10, 0.0d}; 
				} else if (gross >= 2223) {
					return new Double[] {0.095, 0.0d}; 
				} else if (gross >= 2077) {
					return new Double[] {0.09, 0.0d}; 
				} else if (gross >= 1940) {
					return new Double[] {0.085, 0.0d}; 
				} else if (gross >= 1810) {
					return new Double[] {0.08, 0.0d}; 
				} else if (gross >= 1688) {
					return new Double[] {0.075, 0.0d}; 
				} else if (gross >= 1573) {
					return new Double[] {0.07, 0.0d}; 
				} else if (gross >= 1464) {
					return new Double[] {0.065, 0.0d}; 
				} else if (gross >= 1361) {
					return new Double[] {0.06, 0.0d}; 
				} else if (gross >= 1264) {
					return new Double[] {0.055, 0.0d}; 
				} else if (gross >= 1173) {
					return new Double[] {0.05, 0.0d}; 
				} else if (gross >= 1086) {
					return new Double[] {0.045, 0.0d}; 
				} else if (gross >= 1005) {
					return new Double[] {0.04, 0.0d}; 
				} else if (gross >= 928) {
					return new Double[] {0.035, 0.0d}; 
				} else if (gross >= 856) {
					return new Double[] {0.03, 0.0d}; 
				} else if (gross >= 788) {
					return new Double[] {0.025, 0.0d}; 
				} else if (gross >= 723) {
					return new Double[] {0.02, 0.0d}; 
				} else if (gross >= 580) {
					return new Double[] {0.01, 0.0d}; 
				} else {
					return new Double[] {0.0d, 0.0d}; 
				}
			} else {
				// Dates on or after 2023-07-01 have no table and throw, so adding a year needs a
				// new boundary date and a new branch before this else.
				throw new Exception("Error, help repayment tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			}
			
		} else {
			// For scales other than "ato_taxscale1", a date before 2017-07-01 returns null instead
			// of throwing.
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, return null
				return null;
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1995) {
					return new Double[] {0.08, 0.0d};
				} else if (gross > 1872) {
					return new Double[] {0.075, 0.0d};
				} else if (gross > 1701) {
					return new Double[] {0.07, 0.0d};
				} else if (gross > 1616) {
					return new Double[] {0.065, 0.0d};
				} else if (gross > 1492) {
					return new Double[] {0.06, 0.0d};
				} else if (gross > 1388) {
					return new Double[] {0.055, 0.0d};
				} else if (gross > 1319) {
					return new Double[] {0.05, 0.0d};
				} else if (gross > 1196) {
					return new Double[] {0.045, 0.0d};
				} else if (gross > 1074) {
					return new Double[] {0.04, 0.0d};
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 2061) {
					return new Double[] {0.08, 0.0d};
				} else if (gross > 1934) {
					return new Double[] {0.075, 0.0d};
				} else if (gross > 1758) {
					return new Double[] {0.07, 0.0d};
				} else if (gross > 1670) {
					return new Double[] {0.065, 0.0d};
				} else if (gross > 1542) {
					return new Double[] {0.06, 0.0d};
				} else if (gross > 1434) {
					return new Double[] {0.055, 0.0d};
				} else if (gross > 1363) {
					return new Double[] {0.05, 0.0d};
				} else if (gross > 1236) {
					return new Double[] {0.045, 0.0d};
				} else if (gross > 1110) {
					return new Double[] {0.04, 0.0d};
				} else if (gross > 999) {
					return new Double[] {0.02, 0.0d};
				} else if (gross > -1) {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20200701)<0) {
				// payment is in 2019-20 financial year
				if (gross >= 2587) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2441) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2303) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2172) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2049) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1933) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1824) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1721) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1623) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1531) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1445) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1363) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1286) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1213) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1144) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1079) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1018) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 882) {
					return new Double[] {0.01, 0.0d};
				} else if (gross >= -1) {
					return new Double[] {0.0d, 0.0d};
				}
				
			} else if (payDate.compareTo(date20210701)<0) {
				// payment is in 2020-21 financial year
				if (gross >= 2629) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2480) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2340) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2205) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2082) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1965) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1853) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1748) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1649) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1556) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1468) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1385) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1306) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1232) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1163) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1097) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1035) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 896) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20220701)<0) {
				// payment is in 2021-22 financial year
				if (gross >= 2651) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2501) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2360) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2224) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2100) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 1981) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1869) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1763) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1663) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1569) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1480) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1396) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1317) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1243) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1172) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1106) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1043) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 904) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else if (payDate.compareTo(date20230701)<0) {
				// payment is in 2022-23 financial year
				if (gross >= 2727) {
					return new Double[] {0.1, 0.0d};
				} else if (gross >= 2573) {
					return new Double[] {0.095, 0.0d};
				} else if (gross >= 2427) {
					return new Double[] {0.09, 0.0d};
				} else if (gross >= 2290) {
					return new Double[] {0.085, 0.0d};
				} else if (gross >= 2160) {
					return new Double[] {0.08, 0.0d};
				} else if (gross >= 2038) {
					return new Double[] {0.075, 0.0d};
				} else if (gross >= 1923) {
					return new Double[] {0.07, 0.0d};
				} else if (gross >= 1814) {
					return new Double[] {0.065, 0.0d};
				} else if (gross >= 1711) {
					return new Double[] {0.06, 0.0d};
				} else if (gross >= 1614) {
					return new Double[] {0.055, 0.0d};
				} else if (gross >= 1523) {
					return new Double[] {0.05, 0.0d};
				} else if (gross >= 1436) {
					return new Double[] {0.045, 0.0d};
				} else if (gross >= 1355) {
					return new Double[] {0.04, 0.0d};
				} else if (gross >= 1278) {
					return new Double[] {0.035, 0.0d};
				} else if (gross >= 1206) {
					return new Double[] {0.03, 0.0d};
				} else if (gross >= 1138) {
					return new Double[] {0.025, 0.0d};
				} else if (gross >= 1073) {
					return new Double[] {0.02, 0.0d};
				} else if (gross >= 930) {
					return new Double[] {0.01, 0.0d};
				} else {
					return new Double[] {0.0d, 0.0d};
				}
			} else {
				// As with the first scale, pay dates from 2023-07-01 onwards throw.
				throw new Exception("Error, help repayment tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			}
		}
		
		// This is reached only when a gross matches no band in a year whose last test is a
		// comparison rather than a plain else. Callers must treat null as a possible result even
		// for a non-null scale.
		return null;
	} 

	/**
	 * This has the same pair shape and first-match ordering as the method above, with tables only
	 * for 2017-18 and 2018-19. All bands use a strict greater-than. For example, a 2017-18
	 * "ato_taxscale1" gross of 1522 gets 0.03, and 1523 gets 0.04.
	 */
	private Double[] get_sfss_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
		
		if (taxScale == null) {
			return null;
		}
		
		LocalDate date20170701 = LocalDate.parse("2017-07-01");
		LocalDate date20180701 = LocalDate.parse("2018-07-01");
		LocalDate date20190701 = LocalDate.parse("2019-07-01");
		
		// The scale is matched exactly as in get_hecs_a_b. Any other non-null string selects the
		// second set of tables.
		if (taxScale.equals("ato_taxscale1")) {
			
			// Unlike get_hecs_a_b, both scales throw for dates before 2017-07-01.
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1522) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 969) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 724) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					// A negative gross skips every branch and ends at the final return null.
					return new Double[] {0.0, 0.0};
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1408) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 886) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 649) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
				
			} else {
				// payment is after the 2018-19 financial year
				return null;
			}
			
		} else {
			// Dates before 2017-07-01 throw for this scale as well.
			if (payDate.compareTo(date20170701)<0) {
				// date is before the 2017-18 financial year, not supported
				throw new Exception("Error, SFSS tax scale not implemented for " + payDate.format(this.displayDateFormatter));
			} else if (payDate.compareTo(date20180701)<0) {
				// payment is in 2017-18 financial year
				if (gross > 1872) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 1319) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 1074) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
				
			} else if (payDate.compareTo(date20190701)<0) {
				// payment is in 2018-19 financial year
				if (gross > 1758) {
					return new Double[] {0.04, 0.0};
				} else if (gross > 1236) {
					return new Double[] {0.03, 0.0};
				} else if (gross > 999) {
					return new Double[] {0.02, 0.0};
				} else if (gross > -1) {
					return new Double[] {0.0, 0.0};
				}
			} else {
				// Dates from 2019-07-01 return null for this scale too.
				return null;
			}
		}
		// This is reached only for a negative gross in 2017-18 or 2018-19.
		return null;
		
	}
	
}
