package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;
import java.time.Month;
import java.util.HashMap;

/**
 * calculatePAYGWByScale and the one-argument addSWPPAYGWithholdingLine are called without a
 * qualifier, so they resolve to this class or to TransactionEditFormController.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

	// Compares calculated withholding against expected tax table amounts and prints each result
	public void testWithholdingAmounts() throws Exception {
		// Every call is given this one fixed date, so the expected amounts do not depend on the
		// day the check is run.
		LocalDate ld = LocalDate.of(2020, Month.OCTOBER,13);
		// Scale 1, weekly: gross amount -> expected withholding
		HashMap<Double,Integer> t1ata2019 = new HashMap<Double,Integer>();
		// Gross amounts mostly come in adjacent pairs, one dollar apart, so values on both sides
		// of a change are checked. For example, 358 expects 80 and 359 expects 81. A second put
		// with an existing gross would silently replace the expected amount, so each gross must
		// appear only once per table.
		t1ata2019.put(87.00D,17);
		t1ata2019.put(88.00D,17);
		t1ata2019.put(116.00D,24);
		t1ata2019.put(117.00D,24);
		t1ata2019.put(249.00D,55);
		t1ata2019.put(250.00D,55);
		t1ata2019.put(358.00D,80);
		t1ata2019.put(359.00D,81);
		t1ata2019.put(370.00D,83);
		t1ata2019.put(371.00D,83);
		t1ata2019.put(437.00D,98);
		t1ata2019.put(438.00D,98);
		t1ata2019.put(514.00D,115);
		t1ata2019.put(515.00D,115);
		t1ata2019.put(547.00D,126);
		t1ata2019.put(548.00D,126);
		t1ata2019.put(720.00D,186);
		t1ata2019.put(721.00D,187);
		t1ata2019.put(738.00D,193);
		t1ata2019.put(739.00D,193);
		t1ata2019.put(864.00D,236);
		t1ata2019.put(865.00D,237);
		t1ata2019.put(923.00D,257);
		t1ata2019.put(924.00D,257);
		t1ata2019.put(931.00D,260);
		t1ata2019.put(932.00D,260);
		t1ata2019.put(1281.00D,380);
		t1ata2019.put(1282.00D,381);
		t1ata2019.put(1844.00D,575);
		t1ata2019.put(1845.00D,575);
		t1ata2019.put(1956.00D,613);
		t1ata2019.put(1957.00D,614);
		t1ata2019.put(2119.00D,677);
		t1ata2019.put(2120.00D,677);
		t1ata2019.put(2306.00D,750);
		t1ata2019.put(2307.00D,750);
		t1ata2019.put(2490.00D,821);
		t1ata2019.put(2491.00D,822);
		t1ata2019.put(2652.00D,885);
		t1ata2019.put(2653.00D,885);
		t1ata2019.put(2736.00D,917);
		t1ata2019.put(2737.00D,918);
		t1ata2019.put(2898.00D,981);
		t1ata2019.put(2899.00D,981);
		t1ata2019.put(2913.00D,986);
		t1ata2019.put(2914.00D,987);
		t1ata2019.put(3111.00D,1064);
		// The two largest amounts, 3111 and 3461, are checked alone without a neighbour one dollar
		// away.
		t1ata2019.put(3461.00D,1228);
		
		// HashMap gives no iteration order, so results print in no fixed order, not in the order
		// the amounts were put in. Search the output by the numeric prefix and the gross amount
		// rather than by position.
		for (Double g : t1ata2019.keySet()) {
			Integer tt = t1ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale1",ld,"weekly",null,null,null,null,null);
			// The two sides are boxed Integers, so equals is needed. With == most expected amounts
			// above 127 would compare unequal even when the values match. A null result from the
			// calculation also ends up on the error branch, because equals returns false for null.
			if (tt.equals(ct)) {
				// The prefix before each line (1, 2, 3, 5, 6, 2M, 2H) names the table the result
				// came from. Because all loops print the same shape of line, the prefix is the
				// only way to tell them apart.
				System.out.println(	"1. Gross " + g + " tax " + ct);
			} else {
				// A mismatch is only printed to System.err and the loop keeps going, so one run
				// reports every failing amount. Only an exception from calculatePAYGWByScale ends
				// the method early.
				System.err.println("1. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 2, weekly
		HashMap<Double,Integer> t2ata2019 = new HashMap<Double,Integer>();
		// On this scale every gross up to 359 expects zero, and 370 is the first amount with
		// withholding (2).
		t2ata2019.put(87.00D,0);
		t2ata2019.put(88.00D,0);
		t2ata2019.put(116.00D,0);
		t2ata2019.put(117.00D,0);
		t2ata2019.put(249.00D,0);
		t2ata2019.put(250.00D,0);
		t2ata2019.put(358.00D,0);
		t2ata2019.put(359.00D  ,0);
		t2ata2019.put(370.00D  ,2);
		t2ata2019.put(371.00D  ,2);
		t2ata2019.put(437.00D  ,15);
		t2ata2019.put(438.00D  ,15);
		t2ata2019.put(514.00D  ,37);
		t2ata2019.put(515.00D  ,37);
		t2ata2019.put(547.00D  ,47);
		t2ata2019.put(548.00D  ,47);
		t2ata2019.put(720.00D  ,83);
		t2ata2019.put(721.00D  ,83);
		t2ata2019.put(738.00D  ,87);
		t2ata2019.put(739.00D  ,87);
		t2ata2019.put(864.00D  ,115);
		t2ata2019.put(865.00D  ,115);
		t2ata2019.put(923.00D  ,135);
		t2ata2019.put(924.00D  ,135);
		t2ata2019.put(931.00D,138);
		t2ata2019.put(932.00D,138);
		t2ata2019.put(1281.00D,260);
		t2ata2019.put(1282.00D,260);
		t2ata2019.put(1844.00D,454);
		t2ata2019.put(1845.00D,454);
		t2ata2019.put(1956.00D,492);
		t2ata2019.put(1957.00D,493);
		t2ata2019.put(2119.00D,549);
		t2ata2019.put(2120.00D,549);
		t2ata2019.put(2306.00D,613);
		t2ata2019.put(2307.00D,614);
		t2ata2019.put(2490.00D,685);
		t2ata2019.put(2491.00D,685);
		t2ata2019.put(2652.00D,748);
		t2ata2019.put(2653.00D,748);
		t2ata2019.put(2736.00D,781);
		t2ata2019.put(2737.00D,781);
		t2ata2019.put(2898.00D,844);
		t2ata2019.put(2899.00D,844);
		t2ata2019.put(2913.00D,850);
		t2ata2019.put(2914.00D,850);
		t2ata2019.put(3111.00D,927);
		t2ata2019.put(3461.00D,1064);

		for (Double g : t2ata2019.keySet()) {
			Integer tt = t2ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("2. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 3, weekly
		HashMap<Double,Integer> t3ata2019 = new HashMap<Double,Integer>();
		// Unlike scales 2, 5 and 6, scale 3 expects withholding above zero at every amount,
		// starting at 28 for a gross of 87.
		t3ata2019.put(87.00D,28);
		t3ata2019.put(88.00D,29);
		t3ata2019.put(116.00D,38);
		t3ata2019.put(117.00D,38);
		t3ata2019.put(249.00D,81);
		t3ata2019.put(250.00D,81);
		t3ata2019.put(358.00D,116);
		t3ata2019.put(359.00D,117);
		t3ata2019.put(370.00D,120);
		t3ata2019.put(371.00D,121);
		t3ata2019.put(437.00D,142);
		t3ata2019.put(438.00D,142);
		t3ata2019.put(514.00D,167);
		t3ata2019.put(515.00D,167);
		t3ata2019.put(547.00D,178);
		t3ata2019.put(548.00D,178);
		t3ata2019.put(720.00D,234);
		t3ata2019.put(721.00D,234);
		t3ata2019.put(738.00D,240);
		t3ata2019.put(739.00D,240);
		t3ata2019.put(864.00D,281);
		t3ata2019.put(865.00D,281);
		t3ata2019.put(923.00D,300);
		t3ata2019.put(924.00D,300);
		t3ata2019.put(931.00D,303);
		t3ata2019.put(932.00D,303);
		t3ata2019.put(1281.00D,416);
		t3ata2019.put(1282.00D,417);
		t3ata2019.put(1844.00D,599);
		t3ata2019.put(1845.00D,600);
		t3ata2019.put(1956.00D,636);
		t3ata2019.put(1957.00D,636);
		t3ata2019.put(2119.00D,689);
		t3ata2019.put(2120.00D,689);
		t3ata2019.put(2306.00D,749);
		t3ata2019.put(2307.00D,750);
		t3ata2019.put(2490.00D,818);
		t3ata2019.put(2491.00D,818);
		t3ata2019.put(2652.00D,878);
		t3ata2019.put(2653.00D,878);
		t3ata2019.put(2736.00D,909);
		t3ata2019.put(2737.00D,909);
		t3ata2019.put(2898.00D,969);
		t3ata2019.put(2899.00D,969);
		t3ata2019.put(2913.00D,974);
		t3ata2019.put(2914.00D,975);
		t3ata2019.put(3111.00D,1048);
		t3ata2019.put(3461.00D,1177);
		

		for (Double g : t3ata2019.keySet()) {
			Integer tt = t3ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale3",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("3. Gross " + g + " tax " + ct);
			} else {
				System.err.println("3. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 5, weekly
		HashMap<Double,Integer> t5ata2019 = new HashMap<Double,Integer>();
		t5ata2019.put(87.00D,0);
		t5ata2019.put(88.00D,0);
		t5ata2019.put(116.00D,0);
		t5ata2019.put(117.00D,0);
		t5ata2019.put(249.00D,0);
		t5ata2019.put(250.00D,0);
		t5ata2019.put(358.00D,0);
		t5ata2019.put(359.00D,0);
		t5ata2019.put(370.00D,2);
		t5ata2019.put(371.00D,2);
		t5ata2019.put(437.00D,15);
		t5ata2019.put(438.00D,15);
		t5ata2019.put(514.00D,30);
		t5ata2019.put(515.00D,30);
		t5ata2019.put(547.00D,36);
		t5ata2019.put(548.00D,36);
		t5ata2019.put(720.00D,69);
		t5ata2019.put(721.00D,69);
		t5ata2019.put(738.00D,72);
		t5ata2019.put(739.00D,72);
		t5ata2019.put(864.00D,97);
		t5ata2019.put(865.00D,98);
		t5ata2019.put(923.00D,117);
		t5ata2019.put(924.00D,117);
		t5ata2019.put(931.00D,119);
		t5ata2019.put(932.00D,120);
		t5ata2019.put(1281.00D,234);
		t5ata2019.put(1282.00D,234);
		t5ata2019.put(1844.00D,417);
		t5ata2019.put(1845.00D,417);
		t5ata2019.put(1956.00D,453);
		t5ata2019.put(1957.00D,454);
		t5ata2019.put(2119.00D,506);
		t5ata2019.put(2120.00D,507);
		t5ata2019.put(2306.00D,567);
		t5ata2019.put(2307.00D,567);
		t5ata2019.put(2490.00D,635);
		t5ata2019.put(2491.00D,635);
		t5ata2019.put(2652.00D,695);
		t5ata2019.put(2653.00D,695);
		t5ata2019.put(2736.00D,726);
		t5ata2019.put(2737.00D,726);
		t5ata2019.put(2898.00D,786);
		t5ata2019.put(2899.00D,786);
		t5ata2019.put(2913.00D,792);
		t5ata2019.put(2914.00D,792);
		t5ata2019.put(3111.00D,865);
		t5ata2019.put(3461.00D,994);
		
		for (Double g : t5ata2019.keySet()) {
			Integer tt = t5ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale5",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println(	"5. Gross " + g + " tax " + ct);
			} else {
				System.err.println("5. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}
		
		// Scale 6, weekly
		HashMap<Double,Integer> t6ata2019 = new HashMap<Double,Integer>();
		// Scales 5 and 6 expect the same amounts up to 739 and first differ at 864, where scale 5
		// expects 97 and scale 6 expects 104.
		t6ata2019.put(87.00D,0);
		t6ata2019.put(88.00D,0);
		t6ata2019.put(116.00D,0);
		t6ata2019.put(117.00D,0);
		t6ata2019.put(249.00D,0);
		t6ata2019.put(250.00D,0);
		t6ata2019.put(358.00D,0);
		t6ata2019.put(359.00D,0);
		t6ata2019.put(370.00D,2);
		t6ata2019.put(371.00D,2);
		t6ata2019.put(437.00D,15);
		t6ata2019.put(438.00D,15);
		t6ata2019.put(514.00D,30);
		t6ata2019.put(515.00D,30);
		t6ata2019.put(547.00D,36);
		t6ata2019.put(548.00D,36);
		t6ata2019.put(720.00D,69);
		t6ata2019.put(721.00D,69);
		t6ata2019.put(738.00D,72);
		t6ata2019.put(739.00D,72);
		t6ata2019.put(864.00D,104);
		t6ata2019.put(865.00D,104);
		t6ata2019.put(923.00D,126);
		t6ata2019.put(924.00D,126);
		t6ata2019.put(931.00D,129);
		t6ata2019.put(932.00D,129);
		t6ata2019.put(1281.00D,247);
		t6ata2019.put(1282.00D,247);
		t6ata2019.put(1844.00D,435);
		t6ata2019.put(1845.00D,436);
		t6ata2019.put(1956.00D,473);
		t6ata2019.put(1957.00D,473);
		t6ata2019.put(2119.00D,527);
		t6ata2019.put(2120.00D,528);
		t6ata2019.put(2306.00D,590);
		t6ata2019.put(2307.00D,590);
		t6ata2019.put(2490.00D,660);
		t6ata2019.put(2491.00D,660);
		t6ata2019.put(2652.00D,722);
		t6ata2019.put(2653.00D,722);
		t6ata2019.put(2736.00D,753);
		t6ata2019.put(2737.00D,754);
		t6ata2019.put(2898.00D,815);
		t6ata2019.put(2899.00D,815);
		t6ata2019.put(2913.00D,821);
		t6ata2019.put(2914.00D,821);
		t6ata2019.put(3111.00D,896);
		t6ata2019.put(3461.00D,1029);
		

		for (Double g : t6ata2019.keySet()) {
			Integer tt = t6ata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale6",ld,"weekly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("6. Gross " + g + " tax " + ct);
			} else {
				System.err.println("6. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		
		// Scale 2, monthly
		HashMap<Double,Integer> t2mata2019 = new HashMap<Double,Integer>();
		// Each monthly gross is a weekly gross from the other tables times 13/3, rounded to cents.
		// For example, 87 × 13 / 3 = 377.00, 88 × 13 / 3 = 381.33 and 3461 × 13 / 3 = 14997.67.
		// The keys are doubles and each is read back with the same Double taken from keySet, so
		// the lookup matches exactly.
		t2mata2019.put(377.00D,   0);
		t2mata2019.put(381.33D,   0);
		t2mata2019.put(502.67D,   0);
		t2mata2019.put(507.00D,   0);
		t2mata2019.put(1079.00D,  0);
		t2mata2019.put(1083.33D,  0);
		t2mata2019.put(1551.33D,  0);
		t2mata2019.put(1555.67D,  0);
		t2mata2019.put(1603.33D,  9);
		t2mata2019.put(1607.67D,  9);
		t2mata2019.put(1893.67D,  65);
		t2mata2019.put(1898.00D,  65);
		t2mata2019.put(2227.33D,  160);
		t2mata2019.put(2231.67D,  160);
		t2mata2019.put(2370.33D,  204);
		t2mata2019.put(2374.67D,  204);
		t2mata2019.put(3120.00D,  360);
		t2mata2019.put(3124.33D,  360);
		t2mata2019.put(3198.00D,  377);
		t2mata2019.put(3202.33D,  377);
		t2mata2019.put(3744.00D,  498);
		t2mata2019.put(3748.33D,  498);
		t2mata2019.put(3999.67D,  585);
		t2mata2019.put(4004.00D,  585);
		t2mata2019.put(4034.33D,  598);
		t2mata2019.put(4038.67D,  598);
		t2mata2019.put(5551.00D,  1127);
		t2mata2019.put(5555.33D,  1127);
		t2mata2019.put(7990.67D,  1967);
		t2mata2019.put(7995.00D,  1967);
		t2mata2019.put(8476.00D,  2132);
		t2mata2019.put(8480.33D,  2136);
		t2mata2019.put(9182.33D,  2379);
		t2mata2019.put(9186.67D,  2379);
		t2mata2019.put(9992.67D,  2656);
		t2mata2019.put(9997.00D,  2661);
		t2mata2019.put(10790.00D, 2968);
		t2mata2019.put(10794.33D, 2968);
		t2mata2019.put(11492.00D, 3241);
		t2mata2019.put(11496.33D, 3241);
		t2mata2019.put(11856.00D, 3384);
		t2mata2019.put(11860.33D, 3384);
		t2mata2019.put(12558.00D, 3657);
		t2mata2019.put(12562.33D, 3657);
		t2mata2019.put(12623.00D, 3683);
		t2mata2019.put(12627.33D, 3683);
		t2mata2019.put(13481.00D, 4017);
		t2mata2019.put(14997.67D, 4611);
		
		for (Double g : t2mata2019.keySet()) {
			Integer tt = t2mata2019.get(g);
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"monthly",null,null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println(	"2M. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2M. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

		// Scale 2, weekly, with HECS
		HashMap<Double,Integer> t2hecata2019 = new HashMap<Double,Integer>();
		t2hecata2019.put(87.00D,  0);
		t2hecata2019.put(88.00D,  0);
		t2hecata2019.put(116.00D, 0);
		t2hecata2019.put(117.00D, 0);
		t2hecata2019.put(249.00D, 0);
		t2hecata2019.put(250.00D, 0);
		t2hecata2019.put(358.00D, 0);
		t2hecata2019.put(359.00D, 0);
		t2hecata2019.put(370.00D, 2);
		t2hecata2019.put(371.00D, 2);
		t2hecata2019.put(437.00D, 15);
		t2hecata2019.put(438.00D, 15);
		t2hecata2019.put(514.00D, 37);
		t2hecata2019.put(515.00D, 37);
		t2hecata2019.put(545.00D, 46);
		t2hecata2019.put(546.00D, 46);
		t2hecata2019.put(547.00D, 47);
		t2hecata2019.put(548.00D, 47);
		t2hecata2019.put(684.00D, 76);
		t2hecata2019.put(685.00D, 76);
		t2hecata2019.put(720.00D, 83);
		t2hecata2019.put(721.00D, 83);
		t2hecata2019.put(739.00D, 87);
		t2hecata2019.put(740.00D, 87);
		t2hecata2019.put(746.00D, 89);
		t2hecata2019.put(747.00D, 89);
		t2hecata2019.put(812.00D, 103);
		t2hecata2019.put(813.00D, 103);
		t2hecata2019.put(864.00D, 115);
		t2hecata2019.put(865.00D, 115);
		t2hecata2019.put(881.00D, 120);
		t2hecata2019.put(882.00D, 121);
		t2hecata2019.put(895.00D, 125);
		// The steps here are larger than one dollar of gross would give elsewhere, for example 895
		// expects 125 and 896 expects 135. Extra gross amounts were added around each such step,
		// so both of its sides are checked.
		t2hecata2019.put(896.00D, 135);
		t2hecata2019.put(923.00D, 144);
		t2hecata2019.put(924.00D, 145);
		t2hecata2019.put(931.00D, 147);
		t2hecata2019.put(932.00D, 148);
		t2hecata2019.put(955.00D, 156);
		t2hecata2019.put(956.00D, 156);
		t2hecata2019.put(1034.00D, 184);
		t2hecata2019.put(1035.00D, 195);
		t2hecata2019.put(1097.00D, 223);
		t2hecata2019.put(1117.00D, 230);
		t2hecata2019.put(1118.00D, 231);
		t2hecata2019.put(1162.00D, 247);
		t2hecata2019.put(1163.00D, 253);
		t2hecata2019.put(1165.00D, 254);
		t2hecata2019.put(1205.00D, 269);
		t2hecata2019.put(1206.00D, 270);
		t2hecata2019.put(1232.00D, 286);
		t2hecata2019.put(1281.00D, 304);
		t2hecata2019.put(1282.00D, 305);
		t2hecata2019.put(1298.00D, 311);
		t2hecata2019.put(1299.00D, 311);
		t2hecata2019.put(1305.00D, 314);
		t2hecata2019.put(1306.00D, 320);
		t2hecata2019.put(1384.00D, 350);
		t2hecata2019.put(1385.00D, 358);
		t2hecata2019.put(1397.00D, 362);
		t2hecata2019.put(1398.00D, 363);
		t2hecata2019.put(1467.00D, 390);
		t2hecata2019.put(1468.00D, 398);
		t2hecata2019.put(1502.00D, 411);
		t2hecata2019.put(1503.00D, 411);
		t2hecata2019.put(1555.00D, 432);
		t2hecata2019.put(1556.00D, 440);
		t2hecata2019.put(1614.00D, 463);
		t2hecata2019.put(1615.00D, 464);
		t2hecata2019.put(1648.00D, 477);
		t2hecata2019.put(1649.00D, 485);
		t2hecata2019.put(1731.00D, 519);
		t2hecata2019.put(1732.00D, 519);
		t2hecata2019.put(1747.00D, 525);
		t2hecata2019.put(1748.00D, 534);
		t2hecata2019.put(1844.00D, 574);
		t2hecata2019.put(1845.00D, 574);
		t2hecata2019.put(1852.00D, 577);
		t2hecata2019.put(1853.00D, 587);
		t2hecata2019.put(1854.00D, 587);
		t2hecata2019.put(1855.00D, 587);
		t2hecata2019.put(1956.00D, 629);
		t2hecata2019.put(1957.00D, 630);
		t2hecata2019.put(1964.00D, 633);
		t2hecata2019.put(1965.00D, 643);
		t2hecata2019.put(1989.00D, 653);
		t2hecata2019.put(1990.00D, 653);
		t2hecata2019.put(2081.00D, 692);
		t2hecata2019.put(2082.00D, 703);
		t2hecata2019.put(2119.00D, 718);
		t2hecata2019.put(2120.00D, 719);
		t2hecata2019.put(2129.00D, 722);
		t2hecata2019.put(2130.00D, 723);
		t2hecata2019.put(2204.00D, 754);
		t2hecata2019.put(2205.00D, 766);
		t2hecata2019.put(2278.00D, 797);
		t2hecata2019.put(2279.00D, 798);
		t2hecata2019.put(2306.00D, 809);
		t2hecata2019.put(2307.00D, 810);
		t2hecata2019.put(2339.00D, 825);
		t2hecata2019.put(2340.00D, 837);
		t2hecata2019.put(2479.00D, 904);
		t2hecata2019.put(2480.00D, 917);
		t2hecata2019.put(2490.00D, 922);
		t2hecata2019.put(2491.00D, 922);
		t2hecata2019.put(2628.00D, 988);
		t2hecata2019.put(2629.00D, 1002);
		t2hecata2019.put(2652.00D, 1013);
		t2hecata2019.put(2653.00D, 1014);
		t2hecata2019.put(2736.00D, 1055);
		t2hecata2019.put(2737.00D, 1055);
		t2hecata2019.put(2898.00D, 1134);
		t2hecata2019.put(2899.00D, 1134);
		t2hecata2019.put(2913.00D, 1141);
		t2hecata2019.put(2914.00D, 1142);
		
		for (Double g : t2hecata2019.keySet()) {
			Integer tt = t2hecata2019.get(g);
			// This call differs from the other scale 2 weekly loop only in its fifth argument, the
			// string "true", and not a boolean. The two tables share amounts up to 864 and then
			// split. At 923 the plain table expects 135 and this one expects 144.
			Integer ct = calculatePAYGWByScale(g,"ato_taxscale2",ld,"weekly","true",null,null,null,null);
			if (tt.equals(ct)) {
				System.out.println("2H. Gross " + g + " tax " + ct);
			} else {
				System.err.println("2H. ERROR: Gross " + g + " tax " + ct +" tax table " + tt);				
			}			
		}

	}

	// Adds an SWP PAYG withholding line without a source transaction line
    public void addSWPPAYGWithholdingLine() throws Exception {
    	addSWPPAYGWithholdingLine(null);
    }
}
