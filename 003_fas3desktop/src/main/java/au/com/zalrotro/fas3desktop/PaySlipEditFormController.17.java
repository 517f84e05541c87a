package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.TransactionLine;
import java.time.LocalDate;
import java.time.Month;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Payslip edit form controller. It keeps at most one SWP PAYG withholding line box, reuses it
 * across add/remove cycles, and recalculates totals when that line changes.
 */
public class PaySlipEditFormController extends TransactionEditFormController {


	/**
	 * Created on the first add call and never cleared afterwards. Removing takes it off screen,
	 * but the same instance is reused by the next add.
	 */
	protected PaySlipPAYGWithholdingLineVBox swpPAYGWithholdingLine;
	/**
	 * Container for the withholding line box, injected from FXML. It must be populated before add
	 * or remove is called, or those calls fail on a null reference.
	 */
	@FXML protected VBox paygwlinevboxes;
	/**
	 * When false, changes to the withholding line do not trigger calculateTotals. This lets
	 * callers make several edits and recalculate once.
	 */
	protected boolean doupdates = true;


	// Self-test: compares calculated withholding amounts against expected tax table values
	// and prints matches to stdout and mismatches to stderr.
	public void testWithholdingAmounts() throws Exception {

		// Every call in this method uses this one pay date. The expectations below are checked
		// only against whatever the calculation produces for that date.
		LocalDate payDay = LocalDate.of(2026, Month.JULY, 1);
		
		// weekly tax scale 1
		HashMap<Double, Integer> scale1 = new HashMap<>();
		// Entries come in pairs of adjacent whole-dollar grosses. Where a pair's expected tax
		// differs by one, as with 116 at 17 and 117 at 18, the pair pins the exact dollar where
		// the rounded result steps up.
		scale1.put(116.0, 17);	scale1.put(117.0, 18);
		scale1.put(187.0, 28);	scale1.put(188.0, 28);
		scale1.put(249.0, 41);	scale1.put(250.0, 41);
		scale1.put(361.0, 64);	scale1.put(362.0, 65);
		scale1.put(370.0, 66);	scale1.put(371.0, 66);
		scale1.put(514.0, 92);	scale1.put(515.0, 92);
		scale1.put(537.0, 99);	scale1.put(538.0, 100);
		scale1.put(672.0, 143);	scale1.put(673.0, 143);
		scale1.put(720.0, 158);	scale1.put(721.0, 159);
		scale1.put(864.0, 205);	scale1.put(865.0, 205);
		scale1.put(907.0, 219);	scale1.put(908.0, 219);
		scale1.put(931.0, 227);	scale1.put(932.0, 227);
		scale1.put(1134.0, 292);	scale1.put(1135.0, 292);
		scale1.put(1281.0, 339);	scale1.put(1282.0, 339);
		scale1.put(1844.0, 519);	scale1.put(1845.0, 519);
		scale1.put(2119.0, 607);	scale1.put(2120.0, 607);
		scale1.put(2245.0, 647);	scale1.put(2246.0, 647);
		scale1.put(2490.0, 743);	scale1.put(2491.0, 743);
		scale1.put(2595.0, 784);	scale1.put(2596.0, 784);
		scale1.put(2652.0, 806);	scale1.put(2653.0, 806);
		scale1.put(2736.0, 839);	scale1.put(2737.0, 839);
		scale1.put(2898.0, 902);	scale1.put(2899.0, 902);
		scale1.put(3302.0, 1059);	scale1.put(3303.0, 1060);
		scale1.put(3652.0, 1224);	scale1.put(3653.0, 1224);

		
		// HashMap gives no iteration order, so the output lines are not sorted by gross. A
		// mismatch is reported only on stderr and does not stop the run or change any return
		// value. An exception from calculatePAYGWByScale ends the whole self-test.
		for(Double g : scale1.keySet()) {
			Integer tt = scale1.get(g);
			// Only the gross, scale name, pay date and period text vary between runs. The
			// remaining five arguments are passed as null, apart from the HECS runs.
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale1", payDay, "weekly", null, null, null, null, null);
			// ct may be null, in which case equals is false and the mismatch line shows "null" for
			// the calculated tax. tt is never null, because every key comes from the map's own
			// keySet.
			if(tt.equals(ct)) {
				System.out.println("1. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("1. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 2
		HashMap<Double, Integer> scale2 = new HashMap<>();
		scale2.put(116.0, 0);	scale2.put(117.0, 0);
		scale2.put(187.0, 0);	scale2.put(188.0, 0);
		scale2.put(249.0, 0);	scale2.put(250.0, 0);
		scale2.put(361.0, 0);	scale2.put(362.0, 0);
		scale2.put(370.0, 1);	scale2.put(371.0, 1);
		scale2.put(514.0, 23);	scale2.put(515.0, 23);
		scale2.put(537.0, 26);	scale2.put(538.0, 27);
		scale2.put(672.0, 60);	scale2.put(673.0, 60);
		scale2.put(720.0, 68);	scale2.put(721.0, 68);
		scale2.put(864.0, 94);	scale2.put(865.0, 94);
		scale2.put(907.0, 108);	scale2.put(908.0, 108);
		scale2.put(931.0, 116);	scale2.put(932.0, 116);
		scale2.put(1134.0, 181);	scale2.put(1135.0, 181);
		scale2.put(1281.0, 229);	scale2.put(1282.0, 229);
		scale2.put(1844.0, 409);	scale2.put(1845.0, 409);
		scale2.put(2119.0, 497);	scale2.put(2120.0, 497);
		scale2.put(2245.0, 537);	scale2.put(2246.0, 537);
		scale2.put(2490.0, 615);	scale2.put(2491.0, 616);
		scale2.put(2595.0, 649);	scale2.put(2596.0, 649);
		scale2.put(2652.0, 671);	scale2.put(2653.0, 672);
		scale2.put(2736.0, 704);	scale2.put(2737.0, 704);
		scale2.put(2898.0, 767);	scale2.put(2899.0, 768);
		scale2.put(3302.0, 925);	scale2.put(3303.0, 925);
		scale2.put(3652.0, 1061);	scale2.put(3653.0, 1062);

		for(Double g : scale2.keySet()) {
			Integer tt = scale2.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 3
		HashMap<Double, Integer> scale3 = new HashMap<>();
		scale3.put(116.0, 35);	scale3.put(117.0, 35);
		scale3.put(187.0, 56);	scale3.put(188.0, 56);
		scale3.put(249.0, 75);	scale3.put(250.0, 75);
		scale3.put(361.0, 108);	scale3.put(362.0, 109);
		scale3.put(370.0, 111);	scale3.put(371.0, 111);
		scale3.put(514.0, 154);	scale3.put(515.0, 154);
		scale3.put(537.0, 161);	scale3.put(538.0, 161);
		scale3.put(672.0, 202);	scale3.put(673.0, 202);
		scale3.put(720.0, 216);	scale3.put(721.0, 216);
		scale3.put(864.0, 259);	scale3.put(865.0, 259);
		scale3.put(907.0, 272);	scale3.put(908.0, 272);
		scale3.put(931.0, 279);	scale3.put(932.0, 280);
		scale3.put(1134.0, 340);	scale3.put(1135.0, 340);
		scale3.put(1281.0, 384);	scale3.put(1282.0, 385);
		scale3.put(1844.0, 553);	scale3.put(1845.0, 553);
		scale3.put(2119.0, 636);	scale3.put(2120.0, 636);
		scale3.put(2245.0, 673);	scale3.put(2246.0, 674);
		scale3.put(2490.0, 747);	scale3.put(2491.0, 747);
		scale3.put(2595.0, 778);	scale3.put(2596.0, 779);
		scale3.put(2652.0, 800);	scale3.put(2653.0, 800);
		scale3.put(2736.0, 831);	scale3.put(2737.0, 831);
		scale3.put(2898.0, 891);	scale3.put(2899.0, 891);
		scale3.put(3302.0, 1040);	scale3.put(3303.0, 1041);
		scale3.put(3652.0, 1170);	scale3.put(3653.0, 1170);
		
		for(Double g : scale3.keySet()) {
			Integer tt = scale3.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale3", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("3. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("3. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		// weekly tax scale 5
		HashMap<Double, Integer> scale5 = new HashMap<>();
		// Scale 5 expects the same amounts as scale 2 up to 538 (27) and less from 672 (47 against
		// 60).
		scale5.put(116.0, 0);	scale5.put(117.0, 0);
		scale5.put(187.0, 0);	scale5.put(188.0, 0);
		scale5.put(249.0, 0);	scale5.put(250.0, 0);
		scale5.put(361.0, 0);	scale5.put(362.0, 0);
		scale5.put(370.0, 1);	scale5.put(371.0, 1);
		scale5.put(514.0, 23);	scale5.put(515.0, 23);
		scale5.put(537.0, 26);	scale5.put(538.0, 27);
		scale5.put(672.0, 47);	scale5.put(673.0, 47);
		scale5.put(720.0, 54);	scale5.put(721.0, 54);
		scale5.put(864.0, 77);	scale5.put(865.0, 77);
		scale5.put(907.0, 90);	scale5.put(908.0, 90);
		scale5.put(931.0, 97);	scale5.put(932.0, 97);
		scale5.put(1134.0, 158);	scale5.put(1135.0, 159);
		scale5.put(1281.0, 203);	scale5.put(1282.0, 203);
		scale5.put(1844.0, 372);	scale5.put(1845.0, 372);
		scale5.put(2119.0, 454);	scale5.put(2120.0, 455);
		scale5.put(2245.0, 492);	scale5.put(2246.0, 492);
		scale5.put(2490.0, 566);	scale5.put(2491.0, 566);
		scale5.put(2595.0, 597);	scale5.put(2596.0, 597);
		scale5.put(2652.0, 618);	scale5.put(2653.0, 619);
		scale5.put(2736.0, 649);	scale5.put(2737.0, 650);
		scale5.put(2898.0, 709);	scale5.put(2899.0, 710);
		scale5.put(3302.0, 859);	scale5.put(3303.0, 859);
		scale5.put(3652.0, 988);	scale5.put(3653.0, 989);
		
		for(Double g : scale5.keySet()) {
			Integer tt = scale5.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale5", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("5. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("5. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 6
		HashMap<Double, Integer> scale6 = new HashMap<>();
		// Scale 6 expects the same amounts as scale 5 up to 908 (90) and a little more from 931
		// (98 against 97).
		scale6.put(116.0, 0);	scale6.put(117.0, 0);
		scale6.put(187.0, 0);	scale6.put(188.0, 0);
		scale6.put(249.0, 0);	scale6.put(250.0, 0);
		scale6.put(361.0, 0);	scale6.put(362.0, 0);
		scale6.put(370.0, 1);	scale6.put(371.0, 1);
		scale6.put(514.0, 23);	scale6.put(515.0, 23);
		scale6.put(537.0, 26);	scale6.put(538.0, 27);
		scale6.put(672.0, 47);	scale6.put(673.0, 47);
		scale6.put(720.0, 54);	scale6.put(721.0, 54);
		scale6.put(864.0, 77);	scale6.put(865.0, 77);
		scale6.put(907.0, 90);	scale6.put(908.0, 90);
		scale6.put(931.0, 98);	scale6.put(932.0, 98);
		scale6.put(1134.0, 170);	scale6.put(1135.0, 170);
		scale6.put(1281.0, 216);	scale6.put(1282.0, 216);
		scale6.put(1844.0, 390);	scale6.put(1845.0, 391);
		scale6.put(2119.0, 475);	scale6.put(2120.0, 476);
		scale6.put(2245.0, 515);	scale6.put(2246.0, 515);
		scale6.put(2490.0, 590);	scale6.put(2491.0, 591);
		scale6.put(2595.0, 623);	scale6.put(2596.0, 623);
		scale6.put(2652.0, 645);	scale6.put(2653.0, 645);
		scale6.put(2736.0, 677);	scale6.put(2737.0, 677);
		scale6.put(2898.0, 738);	scale6.put(2899.0, 739);
		scale6.put(3302.0, 892);	scale6.put(3303.0, 892);
		scale6.put(3652.0, 1025);	scale6.put(3653.0, 1025);
		
		for(Double g : scale6.keySet()) {
			Integer tt = scale6.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale6", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("6. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("6. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// monthly tax scale 2
		HashMap<Double, Integer> scale2M = new HashMap<>();
		// Each monthly gross is the matching weekly gross times 13/3, rounded to cents. For
		// example, 116 becomes 502.67 and 117 becomes 507.00, so every pair here is 4.33 apart.
		// The keys are doubles written as decimal literals, and get looks them up with the same
		// boxed values, so the lookups still hit.
		scale2M.put(502.67, 0);	scale2M.put(507.00, 0);
		scale2M.put(810.33, 0);	scale2M.put(814.67, 0);
		scale2M.put(1079.00, 0);	scale2M.put(1083.33, 0);
		scale2M.put(1564.33, 0);	scale2M.put(1568.67, 0);
		scale2M.put(1603.33, 4);	scale2M.put(1607.67, 4);
		scale2M.put(2227.33, 100);	scale2M.put(2231.67, 100);
		// The expected monthly tax is the weekly scale 2 amount times 13/3, rounded to a whole
		// number. For example, weekly 538 taxed 27 gives monthly 2331.33 taxed 117, and weekly 537
		// taxed 26 gives 2327.00 taxed 113 (112.67 rounded).
		scale2M.put(2327.00, 113);	scale2M.put(2331.33, 117);
		scale2M.put(2912.00, 260);	scale2M.put(2916.33, 260);
		scale2M.put(3120.00, 295);	scale2M.put(3124.33, 295);
		scale2M.put(3744.00, 407);	scale2M.put(3748.33, 407);
		scale2M.put(3930.33, 468);	scale2M.put(3934.67, 468);
		scale2M.put(4034.33, 503);	scale2M.put(4038.67, 503);
		scale2M.put(4914.00, 784);	scale2M.put(4918.33, 784);
		scale2M.put(5551.00, 992);	scale2M.put(5555.33, 992);
		scale2M.put(7990.67, 1772);	scale2M.put(7995.00, 1772);
		scale2M.put(9182.33, 2154);	scale2M.put(9186.67, 2154);
		scale2M.put(9728.33, 2327);	scale2M.put(9732.67, 2327);
		scale2M.put(10790.00, 2665);	scale2M.put(10794.33, 2669);
		scale2M.put(11245.00, 2812);	scale2M.put(11249.33, 2812);
		scale2M.put(11492.00, 2908);	scale2M.put(11496.33, 2912);
		scale2M.put(11856.00, 3051);	scale2M.put(11860.33, 3051);
		scale2M.put(12558.00, 3324);	scale2M.put(12562.33, 3328);
		scale2M.put(14308.67, 4008);	scale2M.put(14313.00, 4008);
		scale2M.put(15825.33, 4598);	scale2M.put(15829.67, 4602);
		
		for(Double g : scale2M.keySet()) {
			Integer tt = scale2M.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "monthly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2M. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2M. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// weekly tax scale 2 with HECS
		HashMap<Double, Integer> scale2H = new HashMap<>();
		// For grosses that also appear in the plain scale 2 table, these expectations are the same
		// up to 1282 (229) and higher from 1844 (485 against 409). The extra keys 986/987,
		// 1336/1337, 2143/2144, 2493/2494, 2598, 2727/2728 and 3576/3577 have no plain scale 2
		// counterpart. The keys 908/909 here replace the plain table's 907/908.
		scale2H.put(116.0, 0);	scale2H.put(117.0, 0);
		scale2H.put(187.0, 0);	scale2H.put(188.0, 0);
		scale2H.put(249.0, 0);	scale2H.put(250.0, 0);
		scale2H.put(361.0, 0);	scale2H.put(362.0, 0);
		scale2H.put(370.0, 1);	scale2H.put(371.0, 1);
		scale2H.put(514.0, 23);	scale2H.put(515.0, 23);
		scale2H.put(537.0, 26);	scale2H.put(538.0, 27);
		scale2H.put(672.0, 60);	scale2H.put(673.0, 60);
		scale2H.put(720.0, 68);	scale2H.put(721.0, 68);
		scale2H.put(864.0, 94);	scale2H.put(865.0, 94);
		scale2H.put(908.0, 108);	scale2H.put(909.0, 108);
		scale2H.put(931.0, 116);	scale2H.put(932.0, 116);
		scale2H.put(986.0, 133);	scale2H.put(987.0, 134);
		scale2H.put(1134.0, 181);	scale2H.put(1135.0, 181);
		scale2H.put(1281.0, 229);	scale2H.put(1282.0, 229);
		scale2H.put(1336.0, 246);	scale2H.put(1337.0, 247);
		scale2H.put(1844.0, 485);	scale2H.put(1845.0, 485);
		scale2H.put(2119.0, 614);	scale2H.put(2120.0, 615);
		scale2H.put(2143.0, 625);	scale2H.put(2144.0, 626);
		scale2H.put(2245.0, 673);	scale2H.put(2246.0, 674);
		scale2H.put(2491.0, 789);	scale2H.put(2493.0, 790); scale2H.put(2494.0, 790);
		scale2H.put(2595.0, 840);	scale2H.put(2596.0, 840);
		scale2H.put(2598.0, 842);
		scale2H.put(2652.0, 872);	scale2H.put(2653.0, 872);
		scale2H.put(2727.0, 914);	scale2H.put(2728.0, 914);
		scale2H.put(2737.0, 919);
		scale2H.put(2898.0, 1010);	scale2H.put(2899.0, 1010);
		scale2H.put(3302.0, 1236);	scale2H.put(3303.0, 1236);
		scale2H.put(3576.0, 1389);	scale2H.put(3577.0, 1390);
		scale2H.put(3652.0, 1427);	scale2H.put(3653.0, 1427);
		
		for(Double g : scale2H.keySet()) {
			Integer tt = scale2H.get(g);
			// The fifth argument is the string "true", not a boolean, for both HECS runs.
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "weekly", "true", null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2H. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2H. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		// weekly tax scale 1 with HECS
		HashMap<Double, Integer> scale1H = new HashMap<>();
		// These match plain scale 1 up to 932 (227) and are higher from 1134 (314 against 292).
		scale1H.put(116.0, 17);	scale1H.put(117.0, 18);
		scale1H.put(187.0, 28);	scale1H.put(188.0, 28);
		scale1H.put(249.0, 41);	scale1H.put(250.0, 41);
		scale1H.put(361.0, 64);	scale1H.put(362.0, 65);
		scale1H.put(370.0, 66);	scale1H.put(371.0, 66);
		scale1H.put(514.0, 92);	scale1H.put(515.0, 92);
		scale1H.put(537.0, 99);	scale1H.put(538.0, 100);
		scale1H.put(672.0, 143);	scale1H.put(673.0, 143);
		scale1H.put(720.0, 158);	scale1H.put(721.0, 159);
		scale1H.put(864.0, 205);	scale1H.put(865.0, 205);
		scale1H.put(908.0, 219);	scale1H.put(909.0, 219);
		scale1H.put(931.0, 227);	scale1H.put(932.0, 227);
		scale1H.put(986.0, 244);	scale1H.put(987.0, 245);
		scale1H.put(1134.0, 314);	scale1H.put(1135.0, 314);
		scale1H.put(1281.0, 383);	scale1H.put(1282.0, 383);
		scale1H.put(1336.0, 409);	scale1H.put(1337.0, 409);
		scale1H.put(1844.0, 647);	scale1H.put(1845.0, 648);
		scale1H.put(2119.0, 777);	scale1H.put(2120.0, 777);
		scale1H.put(2143.0, 788);	scale1H.put(2144.0, 788);
		scale1H.put(2245.0, 838);	scale1H.put(2246.0, 838);
		scale1H.put(2491.0, 976);	scale1H.put(2493.0, 977); scale1H.put(2494.0, 977);
		scale1H.put(2595.0, 1034);	scale1H.put(2596.0, 1034);
		scale1H.put(2598.0, 1036);
		scale1H.put(2652.0, 1066);	scale1H.put(2653.0, 1066);
		scale1H.put(2727.0, 1108);	scale1H.put(2728.0, 1108);
		scale1H.put(2737.0, 1113);
		scale1H.put(2898.0, 1192);	scale1H.put(2899.0, 1192);
		scale1H.put(3302.0, 1390);	scale1H.put(3303.0, 1390);
		scale1H.put(3576.0, 1546);	scale1H.put(3577.0, 1546);
		scale1H.put(3652.0, 1589);	scale1H.put(3653.0, 1590);
		
		for(Double g : scale1H.keySet()) {
			Integer tt = scale1H.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale1", payDay, "weekly", "true", null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("1H. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("1H. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		// seniors weekly single
		HashMap<Double, Integer> scaleSenSingle = new HashMap<>();
		// The three plain seniors tables differ only below 1035. From 1035 upward they expect
		// identical amounts, and at 1281, 2595 and 3652 they equal weekly scale 2 (229, 649 and
		// 1061). Some grosses here appear singly rather than as a pair.
		scaleSenSingle.put(566.0, 0);	scaleSenSingle.put(567.0, 0);	scaleSenSingle.put(590.0, 0);	scaleSenSingle.put(611.0, 0);	scaleSenSingle.put(612.0, 0);
		scaleSenSingle.put(618.0, 0);	scaleSenSingle.put(622.0, 0);	scaleSenSingle.put(623.0, 0);	scaleSenSingle.put(636.0, 0);
		scaleSenSingle.put(647.0, 0);	scaleSenSingle.put(648.0, 0);
		scaleSenSingle.put(658.0, 2);	scaleSenSingle.put(667.0, 3);	scaleSenSingle.put(668.0, 3);	scaleSenSingle.put(680.0, 5);	scaleSenSingle.put(691.0, 7);	scaleSenSingle.put(692.0, 7);
		scaleSenSingle.put(706.0, 11);	scaleSenSingle.put(720.0, 14);	scaleSenSingle.put(721.0, 15);	scaleSenSingle.put(786.0, 33);
		scaleSenSingle.put(850.0, 51);	scaleSenSingle.put(851.0, 52);	scaleSenSingle.put(854.0, 53);	scaleSenSingle.put(857.0, 54);	scaleSenSingle.put(858.0, 54);
		scaleSenSingle.put(862.0, 56);	scaleSenSingle.put(864.0, 57);	scaleSenSingle.put(865.0, 57);	scaleSenSingle.put(924.0, 88);
		scaleSenSingle.put(981.0, 118);	scaleSenSingle.put(982.0, 119);
		scaleSenSingle.put(1009.0, 133);
		scaleSenSingle.put(1035.0, 147);	scaleSenSingle.put(1036.0, 147);
		scaleSenSingle.put(1050.0, 153);
		scaleSenSingle.put(1063.0, 158);	scaleSenSingle.put(1064.0, 158);
		scaleSenSingle.put(1124.0, 178);
		scaleSenSingle.put(1184.0, 197);	scaleSenSingle.put(1185.0, 198);
		scaleSenSingle.put(1234.0, 213);
		scaleSenSingle.put(1281.0, 229);	scaleSenSingle.put(1282.0, 229);
		scaleSenSingle.put(1382.0, 261);
		scaleSenSingle.put(1480.0, 292);	scaleSenSingle.put(1481.0, 293);
		scaleSenSingle.put(2038.0, 471);
		scaleSenSingle.put(2595.0, 649);	scaleSenSingle.put(2596.0, 649);
		scaleSenSingle.put(3124.0, 855);
		scaleSenSingle.put(3652.0, 1061);	scaleSenSingle.put(3653.0, 1062);
		
		for(Double g : scaleSenSingle.keySet()) {
			Integer tt = scaleSenSingle.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("SenSingle. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("SenSingle. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated
		HashMap<Double, Integer> scaleSenSep = new HashMap<>();
		scaleSenSep.put(566.0, 0);	scaleSenSep.put(567.0, 0);	scaleSenSep.put(590.0, 0);	scaleSenSep.put(611.0, 0);	scaleSenSep.put(612.0, 0);
		scaleSenSep.put(618.0, 0);	scaleSenSep.put(622.0, 0);	scaleSenSep.put(623.0, 0);	scaleSenSep.put(636.0, 2);
		scaleSenSep.put(647.0, 4);	scaleSenSep.put(648.0, 4);
		scaleSenSep.put(658.0, 5);	scaleSenSep.put(667.0, 7);	scaleSenSep.put(668.0, 7);	scaleSenSep.put(680.0, 10);	scaleSenSep.put(691.0, 13);	scaleSenSep.put(692.0, 13);
		scaleSenSep.put(706.0, 17);	scaleSenSep.put(720.0, 21);	scaleSenSep.put(721.0, 21);	scaleSenSep.put(786.0, 40);
		scaleSenSep.put(850.0, 58);	scaleSenSep.put(851.0, 58);	scaleSenSep.put(854.0, 60);	scaleSenSep.put(857.0, 61);	scaleSenSep.put(858.0, 61);
		scaleSenSep.put(862.0, 63);	scaleSenSep.put(864.0, 63);	scaleSenSep.put(865.0, 64);	scaleSenSep.put(924.0, 95);
		scaleSenSep.put(981.0, 125);	scaleSenSep.put(982.0, 126);
		scaleSenSep.put(1009.0, 136);
		scaleSenSep.put(1035.0, 147);	scaleSenSep.put(1036.0, 147);
		scaleSenSep.put(1050.0, 153);
		scaleSenSep.put(1063.0, 158);	scaleSenSep.put(1064.0, 158);
		scaleSenSep.put(1124.0, 178);

		scaleSenSep.put(1184.0, 197);	scaleSenSep.put(1185.0, 198);
		scaleSenSep.put(1234.0, 213);
		scaleSenSep.put(1281.0, 229);	scaleSenSep.put(1282.0, 229);
		scaleSenSep.put(1382.0, 261);
		scaleSenSep.put(1480.0, 292);	scaleSenSep.put(1481.0, 293);
		scaleSenSep.put(2038.0, 471);
		scaleSenSep.put(2595.0, 649);	scaleSenSep.put(2596.0, 649);
		scaleSenSep.put(3124.0, 855);
		scaleSenSep.put(3652.0, 1061);	scaleSenSep.put(3653.0, 1062);
		
		for(Double g : scaleSenSep.keySet()) {
			Integer tt = scaleSenSep.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("SenSep. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("SenSep. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple
		HashMap<Double, Integer> scaleSenCouple = new HashMap<>();
		// The couple table starts withholding at 590 (3). Single starts at 658 and
		// illness-separated at 636.
		scaleSenCouple.put(566.0, 0);	scaleSenCouple.put(567.0, 0);	scaleSenCouple.put(590.0, 3);	scaleSenCouple.put(611.0, 7);	scaleSenCouple.put(612.0, 7);
		scaleSenCouple.put(618.0, 9);	scaleSenCouple.put(622.0, 10);	scaleSenCouple.put(623.0, 10);	scaleSenCouple.put(636.0, 13);
		scaleSenCouple.put(647.0, 16);	scaleSenCouple.put(648.0, 17);	scaleSenCouple.put(658.0, 20);	
		scaleSenCouple.put(667.0, 22);	scaleSenCouple.put(668.0, 22);	scaleSenCouple.put(680.0, 26);	
		scaleSenCouple.put(691.0, 29);	scaleSenCouple.put(692.0, 29);	scaleSenCouple.put(706.0, 33);	scaleSenCouple.put(720.0, 37);	scaleSenCouple.put(721.0, 37);
		scaleSenCouple.put(786.0, 55);	scaleSenCouple.put(850.0, 73);	scaleSenCouple.put(851.0, 74);	scaleSenCouple.put(854.0, 75);	scaleSenCouple.put(857.0, 76);	scaleSenCouple.put(858.0, 77);
		scaleSenCouple.put(862.0, 78);	scaleSenCouple.put(864.0, 78);	scaleSenCouple.put(865.0, 78);	scaleSenCouple.put(924.0, 102);	
		scaleSenCouple.put(981.0, 125);	scaleSenCouple.put(982.0, 126);	scaleSenCouple.put(1009.0, 136);	scaleSenCouple.put(1035.0, 147);	scaleSenCouple.put(1036.0, 147);
		scaleSenCouple.put(1050.0, 153);	scaleSenCouple.put(1063.0, 158);	scaleSenCouple.put(1064.0, 158);	scaleSenCouple.put(1124.0, 178);	scaleSenCouple.put(1184.0, 197);	scaleSenCouple.put(1185.0, 198);
		scaleSenCouple.put(1234.0, 213);
		scaleSenCouple.put(1281.0, 229);	scaleSenCouple.put(1282.0, 229);
		scaleSenCouple.put(1382.0, 261);
		scaleSenCouple.put(1480.0, 292);	scaleSenCouple.put(1481.0, 293);
		scaleSenCouple.put(2038.0, 471);
		scaleSenCouple.put(2595.0, 649);	scaleSenCouple.put(2596.0, 649);
		scaleSenCouple.put(3124.0, 855);
		scaleSenCouple.put(3652.0, 1061);	scaleSenCouple.put(3653.0, 1062);
		
		for(Double g : scaleSenCouple.keySet()) {
			Integer tt = scaleSenCouple.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCouple. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCouple. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// fortnightly tax scale 2
		HashMap<Double, Integer> scaleTwoF = new HashMap<>();
		// The fortnightly grosses are twice the weekly ones, and the expected tax is exactly twice
		// the weekly scale 2 amount. For example, 1076 expects 54 against weekly 538 at 27, and
		// 7306 expects 2124 against weekly 3653 at 1062.
		scaleTwoF.put(232.0, 0);	scaleTwoF.put(234.0, 0);
		scaleTwoF.put(374.0, 0);	scaleTwoF.put(376.0, 0);
		scaleTwoF.put(498.0, 0);	scaleTwoF.put(500.0, 0);
		scaleTwoF.put(722.0, 0);	scaleTwoF.put(724.0, 0);
		scaleTwoF.put(740.0, 2);	scaleTwoF.put(742.0, 2);
		scaleTwoF.put(1028.0, 46);	scaleTwoF.put(1030.0, 46);
		scaleTwoF.put(1074.0, 52);	scaleTwoF.put(1076.0, 54);
		scaleTwoF.put(1344.0, 120);	scaleTwoF.put(1346.0, 120);
		scaleTwoF.put(1440.0, 136);	scaleTwoF.put(1442.0, 136);
		scaleTwoF.put(1728.0, 188);	scaleTwoF.put(1730.0, 188);
		scaleTwoF.put(1814.0, 216);	scaleTwoF.put(1816.0, 216);
		scaleTwoF.put(1862.0, 232);	scaleTwoF.put(1864.0, 232);
		scaleTwoF.put(2268.0, 362);	scaleTwoF.put(2270.0, 362);
		scaleTwoF.put(2562.0, 458);	scaleTwoF.put(2564.0, 458);
		scaleTwoF.put(3688.0, 818);	scaleTwoF.put(3690.0, 818);
		scaleTwoF.put(4238.0, 994);	scaleTwoF.put(4240.0, 994);
		scaleTwoF.put(4490.0, 1074);	scaleTwoF.put(4492.0, 1074);
		scaleTwoF.put(4980.0, 1230);	scaleTwoF.put(4982.0, 1232);
		scaleTwoF.put(5190.0, 1298);	scaleTwoF.put(5192.0, 1298);
		scaleTwoF.put(5304.0, 1342);	scaleTwoF.put(5306.0, 1344);
		scaleTwoF.put(5472.0, 1408);	scaleTwoF.put(5474.0, 1408);
		scaleTwoF.put(5796.0, 1534);	scaleTwoF.put(5798.0, 1536);
		scaleTwoF.put(6604.0, 1850);	scaleTwoF.put(6606.0, 1850);
		scaleTwoF.put(7304.0, 2122);	scaleTwoF.put(7306.0, 2124);
		
		for(Double g : scaleTwoF.keySet()) {
			Integer tt = scaleTwoF.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_taxscale2", payDay, "fortnightly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("2F. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("2F. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		// seniors weekly single, "_f" table
		HashMap<Double, Integer> scaleSenSingleE = new HashMap<>();
		// At 1281, 2595 and 3652 the "_f" seniors expectations equal weekly scale 5 (203, 597 and
		// 988).
		scaleSenSingleE.put(566.0, 0);	scaleSenSingleE.put(567.0, 0);	scaleSenSingleE.put(590.0, 0);	scaleSenSingleE.put(611.0, 0);	scaleSenSingleE.put(612.0, 0);
		scaleSenSingleE.put(618.0, 0);	scaleSenSingleE.put(622.0, 0);	scaleSenSingleE.put(623.0, 0);	scaleSenSingleE.put(636.0, 0);
		scaleSenSingleE.put(647.0, 0);	scaleSenSingleE.put(648.0, 0);
		scaleSenSingleE.put(658.0, 2);	scaleSenSingleE.put(667.0, 3);	scaleSenSingleE.put(668.0, 3);	scaleSenSingleE.put(680.0, 5);	scaleSenSingleE.put(691.0, 7);	scaleSenSingleE.put(692.0, 7);
		scaleSenSingleE.put(706.0, 11);	scaleSenSingleE.put(720.0, 14);	scaleSenSingleE.put(721.0, 15);	scaleSenSingleE.put(786.0, 33);
		scaleSenSingleE.put(850.0, 51);	scaleSenSingleE.put(851.0, 52);	scaleSenSingleE.put(854.0, 52);	scaleSenSingleE.put(857.0, 53);	scaleSenSingleE.put(858.0, 54);
		scaleSenSingleE.put(862.0, 55);	scaleSenSingleE.put(864.0, 55);	scaleSenSingleE.put(865.0, 56);	scaleSenSingleE.put(924.0, 81);
		scaleSenSingleE.put(981.0, 105);	scaleSenSingleE.put(982.0, 106);
		scaleSenSingleE.put(1009.0, 117);
		scaleSenSingleE.put(1035.0, 128);	scaleSenSingleE.put(1036.0, 129);
		scaleSenSingleE.put(1050.0, 133);
		scaleSenSingleE.put(1063.0, 137);	scaleSenSingleE.put(1064.0, 137);
		scaleSenSingleE.put(1124.0, 155);
		scaleSenSingleE.put(1184.0, 174);	scaleSenSingleE.put(1185.0, 174);
		scaleSenSingleE.put(1234.0, 189);
		scaleSenSingleE.put(1281.0, 203);	scaleSenSingleE.put(1282.0, 203);
		scaleSenSingleE.put(1382.0, 233);
		scaleSenSingleE.put(1480.0, 263);	scaleSenSingleE.put(1481.0, 263);
		scaleSenSingleE.put(2038.0, 430);
		scaleSenSingleE.put(2595.0, 597);	scaleSenSingleE.put(2596.0, 597);
		scaleSenSingleE.put(3124.0, 793);
		scaleSenSingleE.put(3652.0, 988);	scaleSenSingleE.put(3653.0, 989);
		
		for(Double g : scaleSenSingleE.keySet()) {
			Integer tt = scaleSenSingleE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSingleE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSingleE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated, "_f" table
		HashMap<Double, Integer> scaleSenSepE = new HashMap<>();
		scaleSenSepE.put(566.0, 0);	scaleSenSepE.put(567.0, 0);	scaleSenSepE.put(590.0, 0);	scaleSenSepE.put(611.0, 0);	scaleSenSepE.put(612.0, 0);
		scaleSenSepE.put(618.0, 0);	scaleSenSepE.put(622.0, 0);	scaleSenSepE.put(623.0, 0);	scaleSenSepE.put(636.0, 2);
		scaleSenSepE.put(647.0, 4);	scaleSenSepE.put(648.0, 4);
		scaleSenSepE.put(658.0, 5);	scaleSenSepE.put(667.0, 7);	scaleSenSepE.put(668.0, 7);	scaleSenSepE.put(680.0, 10);	scaleSenSepE.put(691.0, 13);	scaleSenSepE.put(692.0, 13);
		scaleSenSepE.put(706.0, 17);	scaleSenSepE.put(720.0, 21);	scaleSenSepE.put(721.0, 21);	scaleSenSepE.put(786.0, 40);
		scaleSenSepE.put(850.0, 58);	scaleSenSepE.put(851.0, 58);	scaleSenSepE.put(854.0, 59);	scaleSenSepE.put(857.0, 60);	scaleSenSepE.put(858.0, 60);
		scaleSenSepE.put(862.0, 61);	scaleSenSepE.put(864.0, 62);	scaleSenSepE.put(865.0, 62);	scaleSenSepE.put(924.0, 88);
		scaleSenSepE.put(981.0, 112);	scaleSenSepE.put(982.0, 112);
		scaleSenSepE.put(1009.0, 121);
		scaleSenSepE.put(1035.0, 128);	scaleSenSepE.put(1036.0, 129);
		scaleSenSepE.put(1050.0, 133);
		scaleSenSepE.put(1063.0, 137);	scaleSenSepE.put(1064.0, 137);
		scaleSenSepE.put(1124.0, 155);

		scaleSenSepE.put(1184.0, 174);	scaleSenSepE.put(1185.0, 174);
		scaleSenSepE.put(1234.0, 189);
		scaleSenSepE.put(1281.0, 203);	scaleSenSepE.put(1282.0, 203);
		scaleSenSepE.put(1382.0, 233);
		scaleSenSepE.put(1480.0, 263);	scaleSenSepE.put(1481.0, 263);
		scaleSenSepE.put(2038.0, 430);
		scaleSenSepE.put(2595.0, 597);	scaleSenSepE.put(2596.0, 597);
		scaleSenSepE.put(3124.0, 793);
		scaleSenSepE.put(3652.0, 988);	scaleSenSepE.put(3653.0, 989);
		
		for(Double g : scaleSenSepE.keySet()) {
			Integer tt = scaleSenSepE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSepE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSepE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple, "_f" table
		HashMap<Double, Integer> scaleSenCoupleE = new HashMap<>();
		scaleSenCoupleE.put(566.0, 0);	scaleSenCoupleE.put(567.0, 0);	scaleSenCoupleE.put(590.0, 3);	scaleSenCoupleE.put(611.0, 7);	scaleSenCoupleE.put(612.0, 7);
		scaleSenCoupleE.put(618.0, 9);	scaleSenCoupleE.put(622.0, 10);	scaleSenCoupleE.put(623.0, 10);	scaleSenCoupleE.put(636.0, 13);
		scaleSenCoupleE.put(647.0, 16);	scaleSenCoupleE.put(648.0, 17);	scaleSenCoupleE.put(658.0, 20);	
		scaleSenCoupleE.put(667.0, 22);	scaleSenCoupleE.put(668.0, 22);	scaleSenCoupleE.put(680.0, 26);	
		scaleSenCoupleE.put(691.0, 29);	scaleSenCoupleE.put(692.0, 29);	scaleSenCoupleE.put(706.0, 33);	scaleSenCoupleE.put(720.0, 37);	scaleSenCoupleE.put(721.0, 37);
		scaleSenCoupleE.put(786.0, 55);	scaleSenCoupleE.put(850.0, 73);	scaleSenCoupleE.put(851.0, 74);	scaleSenCoupleE.put(854.0, 75);	scaleSenCoupleE.put(857.0, 75);	scaleSenCoupleE.put(858.0, 76);
		scaleSenCoupleE.put(862.0, 76);	scaleSenCoupleE.put(864.0, 77);	scaleSenCoupleE.put(865.0, 77);	scaleSenCoupleE.put(924.0, 95);	
		scaleSenCoupleE.put(981.0, 112);	scaleSenCoupleE.put(982.0, 112);	scaleSenCoupleE.put(1009.0, 121);	scaleSenCoupleE.put(1035.0, 128);	scaleSenCoupleE.put(1036.0, 129);
		scaleSenCoupleE.put(1050.0, 133);	scaleSenCoupleE.put(1063.0, 137);	scaleSenCoupleE.put(1064.0, 137);	scaleSenCoupleE.put(1124.0, 155);	scaleSenCoupleE.put(1184.0, 174);	scaleSenCoupleE.put(1185.0, 174);
		scaleSenCoupleE.put(1234.0, 189);
		scaleSenCoupleE.put(1281.0, 203);	scaleSenCoupleE.put(1282.0, 203);
		scaleSenCoupleE.put(1382.0, 233);
		scaleSenCoupleE.put(1480.0, 263);	scaleSenCoupleE.put(1481.0, 263);
		scaleSenCoupleE.put(2038.0, 430);
		scaleSenCoupleE.put(2595.0, 597);	scaleSenCoupleE.put(2596.0, 597);
		scaleSenCoupleE.put(3124.0, 793);
		scaleSenCoupleE.put(3652.0, 988);	scaleSenCoupleE.put(3653.0, 989);
		
		for(Double g : scaleSenCoupleE.keySet()) {
			Integer tt = scaleSenCoupleE.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple_f", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCoupleE. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCoupleE. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		
		
		// seniors weekly single, "_h" table
		HashMap<Double, Integer> scaleSenSingleH = new HashMap<>();
		// At 2595 and 3652 the "_h" seniors expectations equal weekly scale 6 (623 and 1025).
		// Below 1234 they match the "_f" table.
		scaleSenSingleH.put(566.0, 0);	scaleSenSingleH.put(567.0, 0);	scaleSenSingleH.put(590.0, 0);	scaleSenSingleH.put(611.0, 0);	scaleSenSingleH.put(612.0, 0);
		scaleSenSingleH.put(618.0, 0);	scaleSenSingleH.put(622.0, 0);	scaleSenSingleH.put(623.0, 0);	scaleSenSingleH.put(636.0, 0);
		scaleSenSingleH.put(647.0, 0);	scaleSenSingleH.put(648.0, 0);
		scaleSenSingleH.put(658.0, 2);	scaleSenSingleH.put(667.0, 3);	scaleSenSingleH.put(668.0, 3);	scaleSenSingleH.put(680.0, 5);	scaleSenSingleH.put(691.0, 7);	scaleSenSingleH.put(692.0, 7);
		scaleSenSingleH.put(706.0, 11);	scaleSenSingleH.put(720.0, 14);	scaleSenSingleH.put(721.0, 15);	scaleSenSingleH.put(786.0, 33);
		scaleSenSingleH.put(850.0, 51);	scaleSenSingleH.put(851.0, 52);	scaleSenSingleH.put(854.0, 52);	scaleSenSingleH.put(857.0, 53);	scaleSenSingleH.put(858.0, 54);
		scaleSenSingleH.put(862.0, 55);	scaleSenSingleH.put(864.0, 55);	scaleSenSingleH.put(865.0, 56);	scaleSenSingleH.put(924.0, 81);
		scaleSenSingleH.put(981.0, 105);	scaleSenSingleH.put(982.0, 106);
		scaleSenSingleH.put(1009.0, 117);
		scaleSenSingleH.put(1035.0, 128);	scaleSenSingleH.put(1036.0, 129);
		scaleSenSingleH.put(1050.0, 133);
		scaleSenSingleH.put(1063.0, 137);	scaleSenSingleH.put(1064.0, 137);
		scaleSenSingleH.put(1124.0, 155);
		scaleSenSingleH.put(1184.0, 174);	scaleSenSingleH.put(1185.0, 174);
		scaleSenSingleH.put(1234.0, 191);
		scaleSenSingleH.put(1281.0, 208);	scaleSenSingleH.put(1282.0, 208);
		scaleSenSingleH.put(1382.0, 243);
		scaleSenSingleH.put(1480.0, 277);	scaleSenSingleH.put(1481.0, 278);
		scaleSenSingleH.put(2038.0, 450);
		scaleSenSingleH.put(2595.0, 623);	scaleSenSingleH.put(2596.0, 623);
		scaleSenSingleH.put(3124.0, 824);
		scaleSenSingleH.put(3652.0, 1025);	scaleSenSingleH.put(3653.0, 1025);
		
		for(Double g : scaleSenSingleH.keySet()) {
			Integer tt = scaleSenSingleH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_single_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSingleH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSingleH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}

		
		// seniors weekly illness separated, "_h" table
		HashMap<Double, Integer> scaleSenSepH = new HashMap<>();
		scaleSenSepH.put(566.0, 0);	scaleSenSepH.put(567.0, 0);	scaleSenSepH.put(590.0, 0);	scaleSenSepH.put(611.0, 0);	scaleSenSepH.put(612.0, 0);
		scaleSenSepH.put(618.0, 0);	scaleSenSepH.put(622.0, 0);	scaleSenSepH.put(623.0, 0);	scaleSenSepH.put(636.0, 2);
		scaleSenSepH.put(647.0, 4);	scaleSenSepH.put(648.0, 4);
		scaleSenSepH.put(658.0, 5);	scaleSenSepH.put(667.0, 7);	scaleSenSepH.put(668.0, 7);	scaleSenSepH.put(680.0, 10);	scaleSenSepH.put(691.0, 13);	scaleSenSepH.put(692.0, 13);
		scaleSenSepH.put(706.0, 17);	scaleSenSepH.put(720.0, 21);	scaleSenSepH.put(721.0, 21);	scaleSenSepH.put(786.0, 40);
		scaleSenSepH.put(850.0, 58);	scaleSenSepH.put(851.0, 58);	scaleSenSepH.put(854.0, 59);	scaleSenSepH.put(857.0, 60);	scaleSenSepH.put(858.0, 60);
		scaleSenSepH.put(862.0, 61);	scaleSenSepH.put(864.0, 62);	scaleSenSepH.put(865.0, 62);	scaleSenSepH.put(924.0, 88);
		scaleSenSepH.put(981.0, 112);	scaleSenSepH.put(982.0, 112);
		scaleSenSepH.put(1009.0, 121);
		scaleSenSepH.put(1035.0, 128);	scaleSenSepH.put(1036.0, 129);
		scaleSenSepH.put(1050.0, 133);
		scaleSenSepH.put(1063.0, 137);	scaleSenSepH.put(1064.0, 137);
		scaleSenSepH.put(1124.0, 155);

		scaleSenSepH.put(1184.0, 174);	scaleSenSepH.put(1185.0, 174);
		scaleSenSepH.put(1234.0, 191);
		scaleSenSepH.put(1281.0, 208);	scaleSenSepH.put(1282.0, 208);
		scaleSenSepH.put(1382.0, 243);
		scaleSenSepH.put(1480.0, 277);	scaleSenSepH.put(1481.0, 278);
		scaleSenSepH.put(2038.0, 450);
		scaleSenSepH.put(2595.0, 623);	scaleSenSepH.put(2596.0, 623);
		scaleSenSepH.put(3124.0, 824);
		scaleSenSepH.put(3652.0, 1025);	scaleSenSepH.put(3653.0, 1025);
		
		for(Double g : scaleSenSepH.keySet()) {
			Integer tt = scaleSenSepH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_illness_separated_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenSepH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenSepH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
		
		// seniors weekly couple, "_h" table
		HashMap<Double, Integer> scaleSenCoupleH = new HashMap<>();
		scaleSenCoupleH.put(566.0, 0);	scaleSenCoupleH.put(567.0, 0);	scaleSenCoupleH.put(590.0, 3);	scaleSenCoupleH.put(611.0, 7);	scaleSenCoupleH.put(612.0, 7);
		scaleSenCoupleH.put(618.0, 9);	scaleSenCoupleH.put(622.0, 10);	scaleSenCoupleH.put(623.0, 10);	scaleSenCoupleH.put(636.0, 13);
		scaleSenCoupleH.put(647.0, 16);	scaleSenCoupleH.put(648.0, 17);	scaleSenCoupleH.put(658.0, 20);	
		scaleSenCoupleH.put(667.0, 22);	scaleSenCoupleH.put(668.0, 22);	scaleSenCoupleH.put(680.0, 26);	
		scaleSenCoupleH.put(691.0, 29);	scaleSenCoupleH.put(692.0, 29);	scaleSenCoupleH.put(706.0, 33);	scaleSenCoupleH.put(720.0, 37);	scaleSenCoupleH.put(721.0, 37);
		scaleSenCoupleH.put(786.0, 55);	scaleSenCoupleH.put(850.0, 73);	scaleSenCoupleH.put(851.0, 74);	scaleSenCoupleH.put(854.0, 75);	scaleSenCoupleH.put(857.0, 75);	scaleSenCoupleH.put(858.0, 76);
		scaleSenCoupleH.put(862.0, 76);	scaleSenCoupleH.put(864.0, 77);	scaleSenCoupleH.put(865.0, 77);	scaleSenCoupleH.put(924.0, 95);	
		scaleSenCoupleH.put(981.0, 112);	scaleSenCoupleH.put(982.0, 112);	scaleSenCoupleH.put(1009.0, 121);	scaleSenCoupleH.put(1035.0, 128);	scaleSenCoupleH.put(1036.0, 129);
		scaleSenCoupleH.put(1050.0, 133);	scaleSenCoupleH.put(1063.0, 137);	scaleSenCoupleH.put(1064.0, 137);	scaleSenCoupleH.put(1124.0, 155);	scaleSenCoupleH.put(1184.0, 174);	scaleSenCoupleH.put(1185.0, 174);
		scaleSenCoupleH.put(1234.0, 191);
		scaleSenCoupleH.put(1281.0, 208);	scaleSenCoupleH.put(1282.0, 208);
		scaleSenCoupleH.put(1382.0, 243);
		scaleSenCoupleH.put(1480.0, 277);	scaleSenCoupleH.put(1481.0, 278);
		scaleSenCoupleH.put(2038.0, 450);
		scaleSenCoupleH.put(2595.0, 623);	scaleSenCoupleH.put(2596.0, 623);
		scaleSenCoupleH.put(3124.0, 824);
		scaleSenCoupleH.put(3652.0, 1025);	scaleSenCoupleH.put(3653.0, 1025);
		
		for(Double g : scaleSenCoupleH.keySet()) {
			Integer tt = scaleSenCoupleH.get(g);
			Integer ct = calculatePAYGWByScale(g, "ato_seniors_couple_h", payDay, "weekly", null, null, null, null, null);
			if(tt.equals(ct)) {
				System.out.println("scaleSenCoupleH. Gross "+g+" tax "+ct);
			} else {
				
				System.err.println("scaleSenCoupleH. ERROR: Gross "+g+" tax "+ct+" tax table "+tt);
			}
		}
		
	}
	
	
	/**
	 * Shows the withholding line without assigning it a transaction line. An existing line keeps
	 * whatever transaction line it already had.
	 */
	public void addSWPPAYGWithholdingLine() throws Exception {
		
		addSWPPAYGWithholdingLine(null);
		
	}
	
	/**
	 * Creates the withholding line box on the first call. Later calls reuse it and put it back
	 * into the container if it was removed. A null tl leaves the line's transaction line unchanged
	 * in both cases.
	 */
	public void addSWPPAYGWithholdingLine(TransactionLine tl) throws Exception {
		
		if(swpPAYGWithholdingLine == null) {
			
			swpPAYGWithholdingLine = new PaySlipPAYGWithholdingLineVBox();
			
			// The transaction line is set before the change listener is attached. Loading it here
			// therefore cannot reach calculateTotals through that listener.
			if(tl != null) {
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			
			// The provision list is supplied only when the box is created. Later calls do not pass
			// it again.
			swpPAYGWithholdingLine.setProvisionList(provisionMap, provisionIdValues);

			// recalculate the totals whenever the line changes
			swpPAYGWithholdingLine.setSingleChangeListener(new ChangeListener<TransactionLine>() {
				@Override
				public void changed(ObservableValue<? extends TransactionLine> observable, TransactionLine oldValue, TransactionLine newValue) {
					// Checked on every change rather than when the listener is attached, so
					// toggling doupdates later takes effect immediately.
					if(doupdates) { calculateTotals(); };
				}		
			});
			
			// The provision identifier is looked up by the PAYGW/SWP classification, with null as
			// the third argument. The result is passed on as is, even if the lookup finds nothing.
			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
			
			// Added at the end of the container, after any children already there.
			paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);

		} else {
			// the one that already exists might have been removed - add it back.
			if(tl != null) {
				// The listener is attached at this point. If setting the line notifies it, totals
				// are recalculated unless doupdates is false.
				swpPAYGWithholdingLine.setTransactionLine(tl);
			}
			// JavaFX rejects adding a node that is already a child of the same parent. The
			// contains check keeps repeated add calls from failing.
			if(!paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().add(swpPAYGWithholdingLine);
			}
			// Looked up again on every add, so the identifier follows any change in the provision
			// classification since the box was created.
			String pi = getProvisionIdentifierByPSClassification("PAYGW", "SWP", null);
			swpPAYGWithholdingLine.setProvisionIdentifier(pi);
		}
		
		
	}
	
	
	/**
	 * Hides the withholding line and detaches it from its transaction line, but keeps the box for
	 * reuse. Calling it when no line was ever added does nothing.
	 */
	public void removeSWPPAYGWithholdingLine() {

		if(swpPAYGWithholdingLine == null) {
			return;
		} else {
			// Unlinked before the box leaves the container, so a later add starts without a
			// transaction line unless one is passed in.
			swpPAYGWithholdingLine.unlinkTransactionLine();
			// Calling remove twice in a row is harmless. The second call unlinks again and finds
			// nothing to remove.
			if(paygwlinevboxes.getChildren().contains(swpPAYGWithholdingLine)) {
				paygwlinevboxes.getChildren().remove(swpPAYGWithholdingLine);
			}
		}
	}
	
}
