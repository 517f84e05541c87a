package au.com.zalrotro.fas3desktop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {

	/**
	 * Mutable holder with package-visible fields, so code in this package can bypass addAmount's
	 * null handling.
	 */
	public static class LumpSumEValues {
		String year;
		String incomeType;
		String countryCode;
		Double amount;

		public void setYear(final String year) {
			this.year = year;
		}

		public String getYear() {
			return this.year;
		}

		public void setIncomeType(final String incomeType) {
			this.incomeType = incomeType;
		}

		public String getIncomeType() {
			return this.incomeType;
		}

		public void setCountryCode(final String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return this.countryCode;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return this.amount;
		}

		/**
		 * A null add is ignored, and a null current amount counts as 0. For example, null plus
		 * 50.0 gives 50.0, and 50.0 plus null stays 50.0.
		 */
		public void addAmount(Double add) {
			if (add == null)
				return;
			if (this.amount == null) {
				this.amount = 0.0d;
			}
			this.amount = this.amount + add;
		}
	}

	public static class OtherAllowanceValues {
		String description;
		String incomeType;
		String countryCode;
		Double amount;

		public void setDescription(final String description) {
			this.description = description;
		}

		public String getDescription() {
			return this.description;
		}

		public void setIncomeType(final String incomeType) {
			this.incomeType = incomeType;
		}

		public String getIncomeType() {
			return this.incomeType;
		}

		public void setCountryCode(final String countryCode) {
			this.countryCode = countryCode;
		}

		public String getCountryCode() {
			return this.countryCode;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return this.amount;
		}
	}

	public Integer calculatePAYG_IAA(final Double paygwTaxableAmount,
			final Integer alreadyChargedPAYGW,
			final String incomeType,
			final String countryCode) throws Exception {
		// Null taxable amount means no IAA withholding: the line is removed and 0 is returned,
		// with no scale calculation.
		if (paygwTaxableAmount == null) {
			this.removeIAAPAYGWithholdingLine();
			return 0;
		}
		// The line is added before the dotaxcalc check, so with calculation off it still exists
		// but keeps its previous amount, and the method returns null rather than 0.
		this.addIAAPAYGWithholdingLine(
				incomeType,
				countryCode);
		if (dotaxcalc == false)
			return null;

		Integer paygwAmount;

		if (paygwTaxableAmount != null) {
			try {
				paygwAmount = this.calculatePAYGWByScale(paygwTaxableAmount);
			} catch (final Exception e) {
				// The sentinel amount goes on the line before rethrowing, so a failed scale
				// calculation leaves a visible marker instead of a stale figure.
				iaaPAYGWithholdingLine.setAmount("-999999999.00");
				throw e;
			}
			// Only the part of the scale amount not already charged is withheld here. For example,
			// scale 300 with 120 already charged gives 180.
			if (alreadyChargedPAYGW != null) {
				paygwAmount = paygwAmount - alreadyChargedPAYGW;
			}
		} else {
			paygwAmount = null;
		}

		if (paygwAmount != null) {
			// The line holds the withholding as a negative value, so 180 is shown as "-180.00". A
			// negative difference, where more was already charged, shows as a positive amount.
			iaaPAYGWithholdingLine.setAmount(formatTwoDp(-(paygwAmount).doubleValue()));
			return paygwAmount;
		} else {
			iaaPAYGWithholdingLine.setAmount("0.00");
			return 0;
		}
	}

	public void calculatePAYG_Seasonal_Worker_Program(
			final Double paygwTaxableAmount) throws Exception {
		// Null taxable amount removes the seasonal worker withholding line and does nothing else.
		if (paygwTaxableAmount == null) {
			this.removeSWPPAYGWithholdingLine();
			return;
		}
		// As with IAA, the line is added before the dotaxcalc check and is left untouched when
		// calculation is off.
		this.addSWPPAYGWithholdingLine();
		if (dotaxcalc == false)
			return;

		Double paygwCalc;

		// fixed placeholder amount, not calculated from the taxable amount
		if (paygwTaxableAmount != null) {
			paygwCalc = 999999999.00;
		} else {
			paygwCalc = null;
		}

		if (paygwCalc != null) {
			// The line always gets the negated fixed amount, "-999999999.00", whatever taxable
			// amount is passed.
			paygwCalc = -paygwCalc;
			swpPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
		} else {
			swpPAYGWithholdingLine.setAmount("0.00");
		}
	}

	/**
	 * These are the first seven keys of getIncomeTypes. VOL, LAB and OSP are income types that are
	 * deliberately left out here.
	 */
	public static String[] etpIncomeTypeKeys = {
			"SAW",
			"CHP",
			"IAA",
			"WHM",
			"SWP",
			"FEI",
			"JPD"
	};

	/**
	 * Exact, case-sensitive match against etpIncomeTypeKeys. Null or empty gives false.
	 */
	public static boolean isEtpIncomeType(final String it) {
		if (it == null || it.isEmpty())
			return false;
		for (String its : etpIncomeTypeKeys) {
			if (it.equals(its)) {
				return true;
			}
		}
		return false;
	}

	public static HashMap<String, String> countries = null;

	/**
	 * Built once on first call and then shared through the public static field, so every caller
	 * gets the same mutable map. The check-then-build is not synchronized.
	 */
	public static Map<String, String> getCountrySpecificCountries() {
		if (countries != null)
			return countries;
		// Keys are lowercase two-letter codes, so lookups with uppercase codes find nothing. "au"
		// is put twice with the same value, which leaves one entry.
		countries = new HashMap<>();
		countries.put("au", "AUSTRALIA");
		countries.put("af", "AFGHANISTAN");
		countries.put("ax", "ALAND ISLANDS");
		countries.put("al", "ALBANIA");
		countries.put("dz", "ALGERIA");
		countries.put("as", "AMERICAN SAMOA");
		countries.put("ad", "ANDORRA");
		countries.put("ao", "ANGOLA");
		countries.put("ai", "ANGUILLA");
		countries.put("aq", "ANTARCTICA");
		countries.put("ag", "ANTIGUA AND BARBUDA");
		countries.put("ar", "ARGENTINA");
		countries.put("am", "ARMENIA");
		countries.put("aw", "ARUBA");
		countries.put("au", "AUSTRALIA");
		countries.put("at", "AUSTRIA");
		countries.put("az", "AZERBAIJAN");
		countries.put("bs", "BAHAMAS");
		countries.put("bh", "BAHRAIN");
		countries.put("bd", "BANGLADESH");
		countries.put("bb", "BARBADOS");
		countries.put("by", "BELARUS");
		countries.put("be", "BELGIUM");
		countries.put("bz", "BELIZE");
		countries.put("bj", "BENIN");
		countries.put("bm", "BERMUDA");
		countries.put("bt", "BHUTAN");
		countries.put("bo", "BOLIVIA");
		countries.put("bq", "BONAIRE,ST EUSTATIUS AND SABA ISLANDS");
		countries.put("ba", "BOSNIA AND HERZEGOVINA");
		countries.put("bw", "BOTSWANA");
		countries.put("bv", "BOUVET ISLAND");
		countries.put("br", "BRAZIL");
		countries.put("io", "BRITISH INDIAN OCEAN TERRITORY");
		countries.put("vg", "BRITISH VIRGIN ISLANDS");
		countries.put("bn", "BRUNEI DARUSSALAM");
		countries.put("bg", "BULGARIA");
		countries.put("bf", "BURKINA FASO");
		countries.put("bi", "BURUNDI");
		countries.put("kh", "CAMBODIA");
		countries.put("cm", "CAMEROON");
		countries.put("ca", "CANADA");
		countries.put("cv", "CAPE VERDE");
		countries.put("ky", "CAYMAN ISLANDS");
		countries.put("cf", "CENTRAL AFRICAN REPUBLIC");
		countries.put("td", "CHAD");
		countries.put("cl", "CHILE");
		countries.put("cn", "CHINA");
		countries.put("cx", "CHRISTMAS ISLAND");
		countries.put("cc", "COCOS (KEELING) ISLANDS");
		countries.put("co", "COLOMBIA");
		countries.put("km", "COMOROS");
		countries.put("cd", "CONGO, PEOPLE'S REPUBLIC OF");
		countries.put("cg", "CONGO, DEMOCRATIC REPUBLIC OF (WAS ZAIRE");
		countries.put("ck", "COOK ISLANDS");
		countries.put("cr", "COSTA RICA");
		countries.put("ci", "COTE D'IVOIRE (IVORY COAST)");
		countries.put("hr", "CROATIA (HRVATSKA)");
		countries.put("cu", "CUBA");
		countries.put("cw", "CURACAO");
		countries.put("cy", "CYPRUS");
		countries.put("cz", "CZECH REPUBLIC");
		countries.put("dk", "DENMARK");
		countries.put("dj", "DJIBOUTI");
		countries.put("dm", "DOMINICA");
		countries.put("do", "DOMINICAN REPUBLIC");
		countries.put("tl", "EAST TIMOR (TIMOR LESTE)");
		countries.put("ec", "ECUADOR");
		countries.put("eg", "EGYPT");
		countries.put("sv", "EL SALVADOR");
		countries.put("gq", "EQUATORIAL GUINEA");
		countries.put("er", "ERITREA");
		countries.put("ee", "ESTONIA");
		countries.put("et", "ETHIOPIA");
		countries.put("fk", "FALKLAND ISLANDS (MALVINAS)");
		countries.put("fo", "FAROE ISLANDS");
		countries.put("fj", "FIJI");
		countries.put("fi", "FINLAND");
		countries.put("fr", "FRANCE");
		countries.put("gf", "FRENCH GUIANA");
		countries.put("pf", "FRENCH POLYNESIA");
		countries.put("tf", "FRENCH SOUTHERN TERRITORIES");
		countries.put("ga", "GABON");
		countries.put("gm", "GAMBIA");
		countries.put("ge", "GEORGIA");
		countries.put("de", "GERMANY");
		countries.put("gh", "GHANA");
		countries.put("gi", "GIBRALTAR");
		countries.put("gr", "GREECE");
		countries.put("gl", "GREENLAND");
		countries.put("gd", "GRENADA");
		countries.put("gp", "GUADELOUPE");
		countries.put("gu", "GUAM");
		countries.put("gt", "GUATEMALA");
		countries.put("gg", "GUERNSEY");
		countries.put("gn", "GUINEA");
		countries.put("gw", "GUINEA-BISSAU");
		countries.put("gy", "GUYANA");
		countries.put("ht", "HAITI");
		countries.put("hm", "HEARD AND MCDONALD ISLANDS");
		countries.put("va", "HOLY SEE (VATICAN CITY STATE)");
		countries.put("hn", "HONDURAS");
		countries.put("hk", "HONG KONG");
		countries.put("hu", "HUNGARY");
		countries.put("is", "ICELAND");
		countries.put("in", "INDIA");
		countries.put("id", "INDONESIA");
		countries.put("ir", "IRAN");
		countries.put("iq", "IRAQ");
		countries.put("ie", "IRELAND");
		countries.put("im", "ISLE OF MAN, THE");
		countries.put("il", "ISRAEL");
		countries.put("it", "ITALY");
		countries.put("jm", "JAMAICA");
		countries.put("jp", "JAPAN");
		countries.put("je", "JERSEY");
		countries.put("jo", "JORDAN");
		countries.put("kz", "KAZAKHSTAN");
		countries.put("ke", "KENYA");
		countries.put("ki", "KIRIBATI");
		countries.put("kp", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF (");
		countries.put("kr", "KOREA, REPUBLIC OF (SOUTH KOREA)");
		countries.put("kw", "KUWAIT");
		countries.put("kg", "KYRGYZSTAN");
		countries.put("la", "LAOS");
		countries.put("lv", "LATVIA");
		countries.put("lb", "LEBANON");
		countries.put("ls", "LESOTHO");
		countries.put("lr", "LIBERIA");
		countries.put("ly", "LIBYA");
		countries.put("li", "LIECHTENSTEIN");
		countries.put("lt", "LITHUANIA");
		countries.put("lu", "LUXEMBOURG");
		countries.put("mo", "MACAU");
		countries.put("mk", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC ");
		countries.put("mg", "MADAGASCAR");
		countries.put("mw", "MALAWI");
		countries.put("my", "MALAYSIA");
		countries.put("mv", "MALDIVES");
		countries.put("ml", "MALI");
		countries.put("mt", "MALTA");
		countries.put("mh", "MARSHALL ISLANDS");
		countries.put("mq", "MARTINIQUE");
		countries.put("mr", "MAURITANIA");
		countries.put("mu", "MAURITIUS");
		countries.put("yt", "MAYOTTE");
		countries.put("mx", "MEXICO");
		countries.put("fm", "MICRONESIA, FEDERATED STATES OF");
		countries.put("md", "MOLDOVA");
		countries.put("mc", "MONACO");
		countries.put("mn", "MONGOLIA");
		countries.put("me", "MONTENEGRO");
		countries.put("ms", "MONTSERRAT");
		countries.put("ma", "MOROCCO");
		countries.put("mz", "MOZAMBIQUE");
		countries.put("mm", "MYANMAR (WAS BURMA)");
		countries.put("na", "NAMIBIA");
		countries.put("nr", "NAURU");
		countries.put("np", "NEPAL");
		countries.put("an", "NETHERLANDS ANTILLES");
		countries.put("nl", "NETHERLANDS");
		countries.put("nc", "NEW CALEDONIA");
		countries.put("nz", "NEW ZEALAND");
		countries.put("ni", "NICARAGUA");
		countries.put("ne", "NIGER");
		countries.put("ng", "NIGERIA");
		countries.put("nu", "NIUE");
		countries.put("nf", "NORFOLK ISLAND");
		countries.put("mp", "NORTHERN MARIANA ISLANDS");
		countries.put("no", "NORWAY");
		countries.put("om", "OMAN");
		countries.put("pk", "PAKISTAN");
		countries.put("pw", "PALAU");
		countries.put("ps", "PALESTINIAN TERRITORY, OCCUPIED");
		countries.put("pa", "PANAMA");
		countries.put("pg", "PAPUA NEW GUINEA");
		countries.put("py", "PARAGUAY");
		countries.put("pe", "PERU");
		countries.put("ph", "PHILIPPINES");
		countries.put("pn", "PITCAIRN ISLAND");
		countries.put("pl", "POLAND");
		countries.put("pt", "PORTUGAL");
		countries.put("pr", "PUERTO RICO");
		countries.put("qa", "QATAR");
		countries.put("re", "REUNION");
		countries.put("ro", "ROMANIA");
		countries.put("ru", "RUSSIAN FEDERATION");
		countries.put("rw", "RWANDA");
		countries.put("bl", "SAINT BARTHELEMY");
		countries.put("sh", "SAINT HELENA");
		countries.put("kn", "SAINT KITTS AND NEVIS");
		countries.put("lc", "SAINT LUCIA");
		countries.put("sx", "SAINT MARTIN (DUTCH PART)");
		countries.put("mf", "SAINT MARTIN (FRENCH PART)");
		countries.put("pm", "SAINT PIERRE AND MIQUELON");
		countries.put("vc", "SAINT VINCENT AND THE GRENADINES");
		countries.put("ws", "SAMOA");
		countries.put("sm", "SAN MARINO");
		countries.put("st", "SAO TOME AND PRINCIPE");
		countries.put("sa", "SAUDI ARABIA");
		countries.put("sn", "SENEGAL");
		countries.put("rs", "SERBIA");
		countries.put("sc", "SEYCHELLES");
		countries.put("sl", "SIERRA LEONE");
		countries.put("sg", "SINGAPORE");
		countries.put("sk", "SLOVAKIA (SLOVAK REPUBLIC)");
		countries.put("si", "SLOVENIA");
		countries.put("sb", "SOLOMON ISLANDS");
		countries.put("so", "SOMALIA");
		countries.put("za", "SOUTH AFRICA");
		countries.put("ss", "SOUTH SUDAN");
		countries.put("es", "SPAIN");
		countries.put("lk", "SRI LANKA");
		countries.put("gs", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISL");
		countries.put("sd", "SUDAN");
		countries.put("sr", "SURINAME");
		countries.put("sj", "SVALBARD AND JAN MAYEN ISLANDS");
		countries.put("sz", "SWAZILAND");
		countries.put("se", "SWEDEN");
		countries.put("ch", "SWITZERLAND");
		countries.put("sy", "SYRIA");
		countries.put("tw", "TAIWAN");
		countries.put("tj", "TAJIKISTAN");
		countries.put("tz", "TANZANIA");
		countries.put("th", "THAILAND");
		countries.put("tg", "TOGO");
		countries.put("tk", "TOKELAU");
		countries.put("to", "TONGA");
		countries.put("tt", "TRINIDAD AND TOBAGO");
		countries.put("tn", "TUNISIA");
		countries.put("tr", "TURKEY");
		countries.put("tm", "TURKMENISTAN");
		countries.put("tc", "TURKS AND CAICOS ISLANDS");
		countries.put("tv", "TUVALU");
		countries.put("ug", "UGANDA");
		countries.put("ua", "UKRAINE");
		countries.put("ae", "UNITED ARAB EMIRATES");
		countries.put("gb", "UNITED KINGDOM");
		countries.put("us", "UNITED STATES");
		countries.put("um", "UNITED STATES MINOR OUTLYING ISLANDS");
		countries.put("vi", "UNITED STATES VIRGIN ISLANDS");
		countries.put("uy", "URUGUAY");
		countries.put("uz", "UZBEKISTAN");
		countries.put("vu", "VANUATU");
		countries.put("ve", "VENEZUELA");
		countries.put("vn", "VIETNAM");
		countries.put("wf", "WALLIS AND FUTUNA ISLANDS");
		countries.put("eh", "WESTERN SAHARA");
		countries.put("ye", "YEMEN");
		countries.put("yu", "YUGOSLAVIA");
		countries.put("zm", "ZAMBIA");
		countries.put("zw", "ZIMBABWE");
		return countries;
	}

	protected ArrayList<javafx.util.Pair<String, String>> incomeTypes;

	/**
	 * Built once per instance and cached. The first seven entries match etpIncomeTypeKeys in the
	 * same order.
	 */
	protected ArrayList<javafx.util.Pair<String, String>> getIncomeTypes() {
		if (incomeTypes != null)
			return incomeTypes;
		incomeTypes = new ArrayList<>();
		incomeTypes.add(new javafx.util.Pair<>("SAW", "Salary and wages"));
		incomeTypes.add(new javafx.util.Pair<>("CHP", "Salary and wages - Eligible for closely held payee concession"));
		incomeTypes.add(new javafx.util.Pair<>("IAA", "Inbound assignees to Australia"));
		incomeTypes.add(new javafx.util.Pair<>("WHM", "Working holiday maker"));
		incomeTypes.add(new javafx.util.Pair<>("SWP", "Seasonal worker programme"));
		incomeTypes.add(new javafx.util.Pair<>("FEI", "Foreign employment"));
		incomeTypes.add(new javafx.util.Pair<>("JPD", "Joint petroleum development area"));

		incomeTypes.add(new javafx.util.Pair<>("VOL", "Voluntary agreement"));
		incomeTypes.add(new javafx.util.Pair<>("LAB", "Labour hire"));
		incomeTypes.add(new javafx.util.Pair<>("OSP", "Other specified payments"));

		return incomeTypes;
	}

	protected Collection<javafx.util.Pair<String, String>> taxClassifications;

	/**
	 * Built once and cached as the values view of the local map. Iteration order follows the
	 * HashMap, not the order of either combo list.
	 */
	protected Collection<Pair<String, String>> getTaxClassifications() {
		if (taxClassifications != null)
			return taxClassifications;

		Map<String, Pair<String, String>> result = new HashMap<>();

		for (Pair<String, String> pair : ZalrotroLabelProvisionTaxPSClassificationCombo.getDefaultItemsArrayListStatic()) {
			result.put(pair.getKey(), pair);
		}

		// Gross items are merged after tax items, so a gross item whose key equals a tax key
		// replaces it.
		for (Pair<String, String> pair : ZalrotroLabelProvisionGrossPSClassificationCombo.getDefaultItemsArrayListStatic()) {
			result.put(pair.getKey(), pair);
		}

		// Every key removed here is in taxClassGross or taxClassTax except
		// Personal_Services_Income_Alienated_Attributed_Gross. Of those two sets, only "Gross" and
		// "PAYGW" can survive the filter.
		result.remove("Individual_Non_Business_Gross");
		result.remove("Labour_Hire_Arrangement_Payment_Gross");
		result.remove("Specified_By_Regulation_Payment_Gross");
		result.remove("Voluntary_Agreement_Gross");
		result.remove("Working_Holiday_Maker_Gross");

		result.remove("PAYG_Individual_Non_Business");
		result.remove("PAYG_Voluntary_Agreement");
		result.remove("PAYG_Labour_Hire");
		result.remove("PAYG_Specified");
		result.remove("PAYG_JPDA");
		result.remove("PAYG_Working_Holiday");

		result.remove("Personal_Services_Income_Alienated_Attributed_Gross");

		return taxClassifications = result.values();
	}

	protected Set<String> taxClassGross;

	/**
	 * Lazily built set of gross classification keys. Keep it in step with the removals in
	 * getTaxClassifications.
	 */
	protected Set<String> getTaxClassGross() {
		if (taxClassGross == null) {
			taxClassGross = new HashSet<>();
			taxClassGross.add("Gross");
			taxClassGross.add("Individual_Non_Business_Gross");
			taxClassGross.add("Labour_Hire_Arrangement_Payment_Gross");
			taxClassGross.add("Specified_By_Regulation_Payment_Gross");
			taxClassGross.add("Voluntary_Agreement_Gross");
			taxClassGross.add("Working_Holiday_Maker_Gross");
		}
		return taxClassGross;
	}

	protected Set<String> taxClassTax;

	/**
	 * Lazily built set of tax classification keys. Keep it in step with the removals in
	 * getTaxClassifications.
	 */
	protected Set<String> getTaxClassTax() {
		if (taxClassTax == null) {
			taxClassTax = new HashSet<>();
			taxClassTax.add("PAYGW");
			taxClassTax.add("PAYG_Individual_Non_Business");
			taxClassTax.add("PAYG_Voluntary_Agreement");
			taxClassTax.add("PAYG_Labour_Hire");
			taxClassTax.add("PAYG_Specified");
			taxClassTax.add("PAYG_JPDA");
			taxClassTax.add("PAYG_Working_Holiday");
		}
		return taxClassTax;
	}

	/**
	 * incomeType wins if it is an ETP type, then defaultIncomeType, then "SAW". For example,
	 * ("VOL", "IAA") gives "IAA" and ("VOL", null) gives "SAW". overrideIncomeType is not read.
	 */
	public static String getEtpIncomeType(final String incomeType, final String defaultIncomeType,
			final String overrideIncomeType) {
		String it = incomeType;
		if (!isEtpIncomeType(it)) {
			it = null;
		}
		String dit = defaultIncomeType;
		if (!isEtpIncomeType(dit)) {
			dit = null;
		}
		if (it != null && !it.isEmpty())
			return it;
		if (dit != null && !dit.isEmpty())
			return dit;
		return "SAW";
	}

	protected Map<String, LumpSumEValues> lumpSumEPaySlipValues;
	protected Map<String, LumpSumEValues> lumpSumEYTDValues;
	protected Map<String, OtherAllowanceValues> otherAllowancePaySlipValues;
	protected Map<String, OtherAllowanceValues> otherAllowanceYTDValues;
	protected boolean hasIncomeType;
}
