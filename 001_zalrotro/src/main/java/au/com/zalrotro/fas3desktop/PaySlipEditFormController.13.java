package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Pay slip edit form controller; on top of the transaction form behaviour it inherits, it provides
 * the tax-scale coefficient lookup below.
 */
public class PaySlipEditFormController extends TransactionEditFormController {
    /**
     * Built with the default locale, so the month abbreviation in the error messages depends on
     * the machine, e.g. "01 Jul 2023" under an English locale. The field is protected and not
     * final, so a subclass can replace it and change that text.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");

    /*
     * Tax-scale lookup: returns the {a, b} coefficient pair for the given scale, pay date and gross amount.
     * Returns null when the scale or pay date is null, or when some scales have no table for an early pay date.
     */
    private Double[] get_a_b(String taxScale, LocalDate payDate, int gross) throws Exception {
    	// Nulls are caught before any string comparison, so taxScale.equals below never runs on
    	// null. Each successful lookup allocates a new array, so a caller can change the returned
    	// pair without affecting later calls.
    	if(taxScale == null || payDate == null)
    		return null;

        // Parsed again on every call. Each date is the first day on which the following table
        // applies, and each scale's chain compares against them earliest first.
        LocalDate date20170701 = LocalDate.parse("2017-07-01");
        LocalDate date20180701 = LocalDate.parse("2018-07-01");
        LocalDate date20201013 = LocalDate.parse("2020-10-13");
        LocalDate date20220701 = LocalDate.parse("2022-07-01");
        LocalDate date20230701 = LocalDate.parse("2023-07-01");

    	//2017 Jul, 2023 Jun
    	if(taxScale.equals("ato_taxscale1")) {
            // Date ranges are half-open. compareTo < 0 means strictly before the boundary, so a
            // pay date of exactly 2018-07-01 uses the next table, not this one. The same holds at
            // 2020-10-13 and 2023-07-01.
            if(payDate.compareTo(date20170701) < 0) {
            	// Scales 1, 2 and 7 throw for pay dates before 2017-07-01, whereas every other
            	// scale returns null for its early dates. A caller therefore sees two different
            	// outcomes for an unsupported early date, depending on the scale.
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }else if(payDate.compareTo(date20180701) < 0) {
	            // Brackets are tested from the highest threshold down, and the first match
	            // returns, so each check needs only a lower bound. Reordering them would let a
	            // lower bracket catch larger amounts. Bounds are exclusive: gross 3111 gets {0.39,
	            // 101.1408}, while 3112 gets {0.47, 350.0639}.
	            if(gross > 3111)
	                return new Double[] {0.47, 350.0639};
	            if(gross > 1323)
	                return new Double[] {0.39, 101.1408};
	            if(gross > 932)
	                return new Double[] {0.345, 41.6024};
	            if(gross > 361)
	                return new Double[] {0.3477, 44.1189};
	            if(gross > 66)
	                return new Double[] {0.2337, 2.9035};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};        	
            }else if(payDate.compareTo(date20201013) < 0) {
	            // Applies to pay dates from 2018-07-01 up to and including 2020-10-12.
	            if(gross > 3111)
	                return new Double[] {0.47, 352.7888};
	            if(gross > 1380)
	                return new Double[] {0.39, 103.8657};
	            if(gross > 932)
	                return new Double[] {0.345, 41.7311};
	            if(gross > 361)
	                return new Double[] {0.3477, 44.2476};
	            if(gross > 72)
	                return new Double[] {0.2342, 3.213};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};                		
            }else if(payDate.compareTo(date20230701) < 0) {
	            // Applies from 2020-10-13 up to and including 2023-06-30. This table has one more
	            // bracket than the earlier ones, split at 371.
	            if(gross > 3111)
	                return new Double[] {0.47, 398.9324};
	            if(gross > 1957)
	                return new Double[] {0.39, 150.0093};
	            if(gross > 932)
	                return new Double[] {0.345, 61.9132};
	            if(gross > 515)
	                return new Double[] {0.3477, 64.4297};
	            if(gross > 371)
	                return new Double[] {0.219, -1.9003};
	            if(gross > 88)
	                return new Double[] {0.2348, 3.9639};
	            if(gross > -1)
	                return new Double[] {0.19, 0.19};                		
            }else {
            	// Every scale throws for pay dates on or after 2023-07-01, since no table here
            	// covers that range.
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }
    	}else if(taxScale.equals("ato_taxscale2") || taxScale.equals("ato_taxscale7")) {
            if(payDate.compareTo(date20170701) < 0) {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));			
            }else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 711)
	                return new Double[] {0.3477, 165.4435};
	            if(gross > 512)
	               return new Double[] {0.21, 67.4646};
	            if(gross > 410)
	               return new Double[] {0.29, 109.1077};
	            if(gross > 355)
	               return new Double[] {0.19, 67.4635};
	            // Gross from 0 to 355 gets {0.0, 0.0}, so this range yields a zero pair rather
	            // than null.
	            if(gross > -1)
	               return new Double[] {0.0, 0.0};                				
            }else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 711)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 528)
	               return new Double[] {0.21, 67.4635};
	            if(gross > 422)
	               return new Double[] {0.29, 109.7327};
	            if(gross > 355)
	               return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	               return new Double[] {0.0, 0.0};                				
            	
            }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 865)
	                return new Double[] {0.3477, 186.2119};
	            if(gross > 721)
	               return new Double[] {0.219, 74.8369};
	            if(gross > 548)
	               return new Double[] {0.21, 68.3465};
	            if(gross > 438)
	               return new Double[] {0.29, 112.1942};
	            if(gross > 359)
	               return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};            	
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 

    	}else if(taxScale.equals("ato_taxscale3")) {
            // Scales 3 to 6 have no table before 2018-07-01. For earlier pay dates they return
            // null rather than throwing, including the 2017-18 year that scales 1, 2 and 7 do
            // cover.
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
    		
	            if(gross > 3461)
	                return new Double[] {0.45, 354.8077};
	            if(gross > 1730)
	                return new Double[] {0.37, 77.8846};
	            // This bracket starts at gross 2. Gross 0 and 1 fall through to the zero pair
	            // below.
	            if(gross > 1)
	                return new Double[] {0.325, 0.325};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 380.7692};
	            if(gross > 2307)
	                return new Double[] {0.37, 103.8462};
	            if(gross > 1)
	                return new Double[] {0.325, 0.325};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}                		
    	}else if(taxScale.equals("ato_taxscale4_res")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20230701) < 0) {
	            // One table covers 2018-07-01 to 2023-06-30, with no split at 2020-10-13 as the
	            // other scales have. Gross of 2 and above gets a flat 0.47 with b of zero, while 0
	            // and 1 get zeros.
	            if(gross > 1)
	                return new Double[] {0.47, 0.0};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale4_forres")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20230701) < 0) {
	            // Same shape as the resident variant above, with a flat 0.45 in place of 0.47.
	            if(gross > 1)
	                return new Double[] {0.45, 0.0};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale5")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.37, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.325, 161.9808};
	            if(gross > 711)
	                return new Double[] {0.3277, 165.4423};
	            if(gross > 355)
	                return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.45, 563.5192};
	            if(gross > 2307)
	                return new Double[] {0.37, 286.5962};
	            if(gross > 1282)
	                return new Double[] {0.325, 182.75};
	            if(gross > 865)
	                return new Double[] {0.3277, 186.2115};
	            if(gross > 721)
	                return new Double[] {0.199, 74.8365};
	            if(gross > 359)
	                return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_taxscale6")) {
            if(payDate.compareTo(date20180701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.46, 516.7887};
	            if(gross > 1730)
	                return new Double[] {0.38, 239.8656};
	            if(gross > 1282)
	                return new Double[] {0.335, 161.981};
	            if(gross > 891)
	                return new Double[] {0.3377, 165.4423};
	            // Unlike scale 5, this table inserts an extra bracket for gross 714 to 891. The
	            // bracket below it covers only 712 and 713.
	            if(gross > 713)
	                return new Double[] {0.3777, 201.1048};
	            if(gross > 711)
	                return new Double[] {0.3277, 165.4423};
	            if(gross > 355)
	                return new Double[] {0.19, 67.4635};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.46, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.38, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.335, 182.7504};
	            if(gross > 924)
	                return new Double[] {0.3377, 186.2119};
	            if(gross > 865)
	                return new Double[] {0.3777, 223.2058};
	            if(gross > 739)
	                return new Double[] {0.249, 111.8308};
	            if(gross > 721)
	                return new Double[] {0.199, 74.8365};
	            if(gross > 359)
	                return new Double[] {0.19, 68.3462};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	
    	}else if(taxScale.equals("ato_seniors_single")) {
            // The seniors scales return null only before 2017-07-01, a year earlier than scales 3
            // to 6, because they also carry a 2017-18 table.
            if(payDate.compareTo(date20170701) < 0) {
            	return null;	
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 963)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 823)
	                return new Double[] {0.4727, 285.9207};
	            if(gross > 711)
	                return new Double[] {0.5527, 351.7745};
	            if(gross > 658)
	                return new Double[] {0.415, 253.7957};
	            if(gross > 620)
	                return new Double[] {0.315, 187.9418};
	            if(gross > 580)
	                return new Double[] {0.19, 110.3481};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 963)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 835)
	                return new Double[] {0.4727, 285.9214};
	            if(gross > 711)
	                return new Double[] {0.5527, 352.763};
	            if(gross > 668)
	                return new Double[] {0.415, 254.7841};
	            if(gross > 620)
	                return new Double[] {0.315, 187.9418};
	            if(gross > 580)
	                return new Double[] {0.19, 110.3481};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
        	}else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 989)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 865)
	                return new Double[] {0.4727, 309.9183};
	            if(gross > 721)
	                return new Double[] {0.424, 267.8817};
	            if(gross > 693)
	                return new Double[] {0.415, 261.3913};
	            if(gross > 646)
	                return new Double[] {0.315, 192.0529};
	            if(gross > 585)
	                return new Double[] {0.19, 111.2308};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	} 
    	}else if(taxScale.equals("ato_seniors_couple")) {
            if(payDate.compareTo(date20170701) < 0) {
            	return null;
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 823)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 803)
	                return new Double[] {0.4727, 231.2962};
	            if(gross > 711)
	                return new Double[] {0.5527, 331.7529};
	            if(gross > 658)
	                return new Double[] {0.415, 233.744};
	            if(gross > 557)
	                return new Double[] {0.315, 167.9202};
	            if(gross > 517)
	                return new Double[] {0.19, 98.2712};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 835)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 803)
	                return new Double[] {0.4277, 232.2846};
	            if(gross > 711)
	                return new Double[] {0.5527, 332.7413};
	            if(gross > 668)
	                return new Double[] {0.415, 234.7625};
	            if(gross > 557)
	                return new Double[] {0.315, 167.9202};
	            if(gross > 517)
	                return new Double[] {0.19, 98.2712};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 865)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 829)
	                return new Double[] {0.299, 144.175};
	            if(gross > 721)
	                return new Double[] {0.424, 247.8577};
	            if(gross > 693)
	                return new Double[] {0.415, 241.3673};
	            if(gross > 583)
	                return new Double[] {0.315, 172.0288};
	            if(gross > 521)
	                return new Double[] {0.19, 99.1538};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
        	}else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}             		
    	}else if(taxScale.equals("ato_seniors_illness_separated")) {
            if(payDate.compareTo(date20170701) < 0) {
            	return null;
        	}else if(payDate.compareTo(date20180701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 514.1935};
	            if(gross > 1673)
	                return new Double[] {0.39, 237.2704};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9819};
	            if(gross > 915)
	                return new Double[] {0.3477, 165.4423};
	            if(gross > 823)
	                return new Double[] {0.4727, 279.863};
	            if(gross > 711)
	                return new Double[] {0.5527, 345.7168};
	            if(gross > 658)
	                return new Double[] {0.415, 247.738};
	            if(gross > 601)
	                return new Double[] {0.315, 181.8841};
	            if(gross > 561)
	                return new Double[] {0.19, 106.6942};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};
	        }else if(payDate.compareTo(date20201013) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 516.7885};
	            if(gross > 1730)
	                return new Double[] {0.39, 239.8654};
	            if(gross > 1282)
	                return new Double[] {0.345, 161.9808};
	            if(gross > 915)
	                return new Double[] {0.3477, 165.4431};
	            if(gross > 835)
	                return new Double[] {0.4727, 279.8638};
	            if(gross > 711)
	                return new Double[] {0.5527, 346.7053};
	            if(gross > 668)
	                return new Double[] {0.415, 248.7264};
	            if(gross > 601)
	                return new Double[] {0.315, 181.8841};
	            if(gross > 561)
	                return new Double[] {0.19, 106.6942};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
	        }else if(payDate.compareTo(date20230701) < 0) {
	            if(gross > 3461)
	                return new Double[] {0.47, 563.5196};
	            if(gross > 2307)
	                return new Double[] {0.39, 286.5965};
	            if(gross > 1282)
	                return new Double[] {0.345, 182.7504};
	            if(gross > 941)
	                return new Double[] {0.3477, 186.2115};
	            if(gross > 865)
	                return new Double[] {0.4727, 303.8606};
	            if(gross > 721)
	                return new Double[] {0.424, 261.824};
	            if(gross > 693)
	                return new Double[] {0.415, 255.3337};
	            if(gross > 627)
	                return new Double[] {0.315, 185.9952};
	            if(gross > 566)
	                return new Double[] {0.19, 107.5769};
	            if(gross > -1)
	                return new Double[] {0.0, 0.0};	        
	        }else {
            	throw new Exception("Error, tax scale not implemented for " + payDate.format(displayDateFormatter));                		
        	}
    	}
    	// Reached for any scale name not matched above, and also for a negative gross inside an
    	// implemented date range. Every table's last bracket is "gross > -1", so nothing matches
    	// below zero and control falls out of the whole chain to here.
    	throw new Exception("Error, tax scale unknwon");               		

    }

}
