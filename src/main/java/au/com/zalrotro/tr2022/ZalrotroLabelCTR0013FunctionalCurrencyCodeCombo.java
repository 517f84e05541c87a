/*
 * Fills a combo with fixed currency choices, each a pair of a three-letter code and a label text.
 * setDefaultItems builds the pairs in a local list, with an empty pair first, then the codes in
 * alphabetical order, then OTH last. It wraps the list in an ObservableList and installs it with
 * setItems, which replaces the items the combo held before.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Extends ZalrotroLabelBlankNoYesCombo but overrides setDefaultItems, so a call to that method on
 * this object installs the currency pairs instead of the parent's items.
 */
public class ZalrotroLabelCTR0013FunctionalCurrencyCodeCombo extends ZalrotroLabelBlankNoYesCombo
{
	/**
	 * Only the implicit superclass constructor runs; the body adds no setup.
	 */
	public ZalrotroLabelCTR0013FunctionalCurrencyCodeCombo() throws Exception
	{
	}

	/**
	 * Each call builds its list from scratch, so calling it twice still leaves the same 166
	 * entries rather than doubling them.
	 */
	@Override
	public void setDefaultItems()
	{
		ArrayList<Pair<String, String>> items = new ArrayList();
		// Index 0 pairs two empty strings, which gives a choice with no code.
		items.add(new Pair<>("", ""));
		// Every later pair has a code as its first element. Its second element is a label that
		// repeats the code, then adds " - " and a name; for example, AED gives "AED - UAE Dirham".
		items.add(new Pair<>("AED", "AED - UAE Dirham"));
		items.add(new Pair<>("AFN", "AFN - Afghani"));
		items.add(new Pair<>("ALL", "ALL - Albania, Leke"));
		items.add(new Pair<>("AMD", "AMD - Armenian Dram"));
		items.add(new Pair<>("ANG", "ANG - Netherlands Antillian Guilder"));
		items.add(new Pair<>("AOA", "AOA - Angola, Kwanza"));
		items.add(new Pair<>("ARS", "ARS - Argentine Peso"));
		items.add(new Pair<>("AWG", "AWG - Aruban Guilder"));
		items.add(new Pair<>("AZN", "AZN - Azerbaijanian New Manat"));
		items.add(new Pair<>("BAM", "BAM - Convertible Marka"));
		items.add(new Pair<>("BBD", "BBD - Barbados Dollar"));
		items.add(new Pair<>("BDT", "BDT - Bangladesh, Taka"));
		items.add(new Pair<>("BGN", "BGN - Bulgarian Lev"));
		items.add(new Pair<>("BHD", "BHD - Bahraini Dinar"));
		items.add(new Pair<>("BIF", "BIF - Burundi Franc"));
		items.add(new Pair<>("BMD", "BMD - Bermudian Dollar"));
		items.add(new Pair<>("BND", "BND - Brunei Dollar"));
		items.add(new Pair<>("BOB", "BOB - Bolivia, Bolivianos"));
		items.add(new Pair<>("BOV", "BOV - Mvdol"));
		items.add(new Pair<>("BRL", "BRL - Brazilian Real"));
		items.add(new Pair<>("BSD", "BSD - Bahamian Dollar"));
		items.add(new Pair<>("BTN", "BTN - Bhutan, Ngultrum"));
		items.add(new Pair<>("BWP", "BWP - Botswana, Pulas"));
		items.add(new Pair<>("BYR", "BYR - Belarussian Ruble"));
		items.add(new Pair<>("BZD", "BZD - Belize Dollar"));
		items.add(new Pair<>("CAD", "CAD - Canadian Dollar"));
		items.add(new Pair<>("CDF", "CDF - Congolais Franc"));
		// The order goes by code, not by name. CHE, CHF and CHW sit together, so "WIR Euro" comes
		// before "Swiss Franc".
		items.add(new Pair<>("CHE", "CHE - WIR Euro"));
		items.add(new Pair<>("CHF", "CHF - Swiss Franc"));
		items.add(new Pair<>("CHW", "CHW - WIR Franc"));
		items.add(new Pair<>("CLF", "CLF - Unidades de formento"));
		items.add(new Pair<>("CLP", "CLP - Chilean Peso"));
		items.add(new Pair<>("CNY", "CNY - Yuan Renminbi"));
		items.add(new Pair<>("COP", "COP - Colombian Peso"));
		items.add(new Pair<>("COU", "COU - Unidad de Valor Real"));
		items.add(new Pair<>("CRC", "CRC - Costa Rican Colon"));
		items.add(new Pair<>("CUP", "CUP - Cuban Peso"));
		items.add(new Pair<>("CVE", "CVE - Cape Verde Escudo"));
		items.add(new Pair<>("CZK", "CZK - Czech Koruna"));
		items.add(new Pair<>("DJF", "DJF - Djibouti Franc"));
		items.add(new Pair<>("DKK", "DKK - Danish Krone"));
		items.add(new Pair<>("DOP", "DOP - Dominican Peso"));
		items.add(new Pair<>("DZD", "DZD - Algerian Dinar"));
		items.add(new Pair<>("EGP", "EGP - Egyptian Pound"));
		items.add(new Pair<>("ERN", "ERN - Eritrea, Nakfa"));
		items.add(new Pair<>("ETB", "ETB - Ethiopian Birr"));
		// EUR is a single pair covering every euro country. The list has one entry per code, and
		// no code appears twice.
		items.add(new Pair<>("EUR", "EUR - Euro Member Countries, Euro"));
		items.add(new Pair<>("FJD", "FJD - Fiji Dollar"));
		items.add(new Pair<>("FKP", "FKP - Falkland Islands Pound"));
		items.add(new Pair<>("GBP", "GBP - Pound Sterling"));
		items.add(new Pair<>("GEL", "GEL - Georgia, Lari"));
		items.add(new Pair<>("GHS", "GHS - Ghanaian Cedi"));
		items.add(new Pair<>("GIP", "GIP - Gibraltar Pound"));
		items.add(new Pair<>("GMD", "GMD - Gambia, Dalasi"));
		items.add(new Pair<>("GNF", "GNF - Guinea Franc"));
		items.add(new Pair<>("GTQ", "GTQ - Guatemala, Quetzales"));
		items.add(new Pair<>("GYD", "GYD - Guyana Dollar"));
		items.add(new Pair<>("HKD", "HKD - Hong Kong Dollar"));
		items.add(new Pair<>("HNL", "HNL - Honduras, Lempiras"));
		items.add(new Pair<>("HRK", "HRK - Croatian Kuna"));
		items.add(new Pair<>("HTG", "HTG - Haiti, Gourdes"));
		items.add(new Pair<>("HUF", "HUF - Hungary, Forint"));
		items.add(new Pair<>("IDR", "IDR - Indonesia, Rupiahs"));
		items.add(new Pair<>("ILS", "ILS - New Israeli Sheqel"));
		items.add(new Pair<>("INR", "INR - Indian Rupee"));
		items.add(new Pair<>("IQD", "IQD - Iraqi Dinar"));
		items.add(new Pair<>("IRR", "IRR - Iranian Rial"));
		items.add(new Pair<>("ISK", "ISK - Iceland Krona"));
		items.add(new Pair<>("JMD", "JMD - Jamaican Dollar"));
		items.add(new Pair<>("JOD", "JOD - Jordanian Dinar"));
		items.add(new Pair<>("JPY", "JPY - Japan Yen"));
		items.add(new Pair<>("KES", "KES - Kenyan Shilling"));
		items.add(new Pair<>("KGS", "KGS - Kyrgyzstan, Soms"));
		items.add(new Pair<>("KHR", "KHR - Cambodia, Riels"));
		items.add(new Pair<>("KMF", "KMF - Comoro Franc"));
		items.add(new Pair<>("KPW", "KPW - North Korean Won"));
		items.add(new Pair<>("KRW", "KRW - South Korean Won"));
		items.add(new Pair<>("KWD", "KWD - Kuwaiti Dinar"));
		items.add(new Pair<>("KYD", "KYD - Cayman Islands Dollar"));
		items.add(new Pair<>("KZT", "KZT - Kazakstan, Tenge"));
		items.add(new Pair<>("LAK", "LAK - Laos, Kips"));
		items.add(new Pair<>("LBP", "LBP - Lebanese Pound"));
		items.add(new Pair<>("LKR", "LKR - Sri Lanka Rupee"));
		items.add(new Pair<>("LRD", "LRD - Liberian Dollar"));
		items.add(new Pair<>("LSL", "LSL - Lesotho, Maloti"));
		items.add(new Pair<>("LTL", "LTL - Lithuanian Litas"));
		items.add(new Pair<>("LVL", "LVL - Latvian Lats"));
		items.add(new Pair<>("LYD", "LYD - Libyan Dinar"));
		items.add(new Pair<>("MAD", "MAD - Moroccan Dirham"));
		items.add(new Pair<>("MDL", "MDL - Moldovan Leu"));
		items.add(new Pair<>("MGA", "MGA - Malagasy Ariary"));
		items.add(new Pair<>("MKD", "MKD - Macedonia, Denars"));
		// Labels may hold commas and parentheses, as this one does; these are only label text and
		// leave the code untouched.
		items.add(new Pair<>("MMK", "MMK - Myanmar (Burma), Kyats"));
		items.add(new Pair<>("MNT", "MNT - Mongolia, Tugriks"));
		items.add(new Pair<>("MOP", "MOP - Macau, Patacas"));
		items.add(new Pair<>("MRO", "MRO - Mauritania, Ouguiyas"));
		items.add(new Pair<>("MUR", "MUR - Mauritius Rupee"));
		items.add(new Pair<>("MVR", "MVR - Maldives (Maldive Islands), Rufiyaa"));
		items.add(new Pair<>("MWK", "MWK - Malawi Kwacha"));
		items.add(new Pair<>("MXN", "MXN - Mexican Peso"));
		// MXV sits between MXN and MYR because codes compare letter by letter from the left: MXN <
		// MXV < MYR.
		items.add(new Pair<>("MXV", "MXV - Mexican Unidad de Inversion"));
		items.add(new Pair<>("MYR", "MYR - Malaysian Ringgit"));
		items.add(new Pair<>("MZN", "MZN - Mozambique, Meticais"));
		items.add(new Pair<>("NAD", "NAD - Namibian Dollar"));
		items.add(new Pair<>("NGN", "NGN - Nigeria, Nairas"));
		items.add(new Pair<>("NIO", "NIO - Nicaragua, Gold Cordobas"));
		items.add(new Pair<>("NOK", "NOK - Norwegian Krone"));
		items.add(new Pair<>("NPR", "NPR - Nepalese Rupee"));
		items.add(new Pair<>("NZD", "NZD - New Zealand Dollar"));
		items.add(new Pair<>("OMR", "OMR - Omani Rial"));
		items.add(new Pair<>("PAB", "PAB - Panama, Balboa"));
		items.add(new Pair<>("PEN", "PEN - Nuevo Sol"));
		items.add(new Pair<>("PGK", "PGK - Papua New Guinea, Kina"));
		items.add(new Pair<>("PHP", "PHP - Philippine Peso"));
		items.add(new Pair<>("PKR", "PKR - Pakistan Rupee"));
		items.add(new Pair<>("PLN", "PLN - Polish Zloty"));
		items.add(new Pair<>("PYG", "PYG - Paraguay, Guarani"));
		items.add(new Pair<>("QAR", "QAR - Qatari Rial"));
		// Labels follow no single pattern; RON gives only a name, while RUB gives "Russia,
		// Rubles". Every non-blank label does share the same opening, its own code followed by " -
		// ".
		items.add(new Pair<>("RON", "RON - Leu (New)"));
		items.add(new Pair<>("RSD", "RSD - Serbian Dinar"));
		items.add(new Pair<>("RUB", "RUB - Russia, Rubles"));
		items.add(new Pair<>("RWF", "RWF - Rwanda Franc"));
		items.add(new Pair<>("SAR", "SAR - Saudi Riyal"));
		items.add(new Pair<>("SBD", "SBD - Solomon Islands Dollar"));
		items.add(new Pair<>("SCR", "SCR - Seychelles Rupee"));
		items.add(new Pair<>("SDG", "SDG - Sudanese Pounds"));
		items.add(new Pair<>("SEK", "SEK - Swedish Krona"));
		items.add(new Pair<>("SGD", "SGD - Singapore Dollar"));
		items.add(new Pair<>("SHP", "SHP - Saint Helena Pound"));
		items.add(new Pair<>("SLL", "SLL - Sierra Leone, Leones"));
		items.add(new Pair<>("SOS", "SOS - Somali Shilling"));
		items.add(new Pair<>("SRD", "SRD - Surinam Dollar"));
		items.add(new Pair<>("SSP", "SSP - South Sudanese Pound"));
		// The Unicode escape puts a non-ASCII letter into this label, while the code STD stays
		// plain ASCII.
		items.add(new Pair<>("STD", "STD - S\u00e3o Tome and Principe, Dobras"));
		items.add(new Pair<>("SVC", "SVC - El Salvador Colon"));
		items.add(new Pair<>("SYP", "SYP - Syrian Pound"));
		items.add(new Pair<>("SZL", "SZL - Swaziland, Emalangeni"));
		items.add(new Pair<>("THB", "THB - Thailand, Baht"));
		items.add(new Pair<>("TJS", "TJS - Tajikistan, Somoni"));
		items.add(new Pair<>("TMT", "TMT - Turkmenistan, Manats"));
		items.add(new Pair<>("TND", "TND - Tunisian Dinar"));
		// The apostrophe needs no escaping inside a double-quoted Java string.
		items.add(new Pair<>("TOP", "TOP - Tonga, Pa'anga"));
		items.add(new Pair<>("TRY", "TRY - New Turkish Lira"));
		items.add(new Pair<>("TTD", "TTD - Trinidad and Tobago Dollar"));
		items.add(new Pair<>("TWD", "TWD - New Taiwan Dollar"));
		items.add(new Pair<>("TZS", "TZS - Tanzanian Shilling"));
		items.add(new Pair<>("UAH", "UAH - Ukraine, Hryvnia"));
		items.add(new Pair<>("UGX", "UGX - Uganda Shilling"));
		items.add(new Pair<>("USD", "USD - US Dollar"));
		items.add(new Pair<>("UYI", "UYI - Uruguayan Peso en Unidades Indexadas"));
		items.add(new Pair<>("UYU", "UYU - Uruguayan Peso"));
		items.add(new Pair<>("UZS", "UZS - Uzbekistan Som"));
		items.add(new Pair<>("VEF", "VEF - Bolivar Fuerte"));
		items.add(new Pair<>("VND", "VND - Viet Nam, Dong"));
		items.add(new Pair<>("VUV", "VUV - Vanuatu, Vatu"));
		items.add(new Pair<>("WST", "WST - Western Samoa (Samoa), Tala"));
		// The Unicode escape before the asterisks, here and in the XOF label, puts a no-break
		// space into the text. The asterisks belong to the label and never to the code.
		items.add(new Pair<>("XAF", "XAF - CFA Franc BEAC\u00a0**"));
		items.add(new Pair<>("XCD", "XCD - East Caribbean Dollar"));
		items.add(new Pair<>("XOF", "XOF - CFA Franc BCEAO\u00a0*"));
		items.add(new Pair<>("XPF", "XPF - CFP Franc"));
		items.add(new Pair<>("YER", "YER - Yemeni Rial"));
		items.add(new Pair<>("ZAR", "ZAR - South Africa, Rand"));
		items.add(new Pair<>("ZMW", "ZMW - Zambia Kwacha"));
		items.add(new Pair<>("ZWL", "ZWL - Zimbabwe Dollar"));
		// OTH is added after ZWL, outside the alphabetical order, so it always ends the list at
		// index 165. A new code belongs above this line, in its place by code order, to keep that
		// layout.
		items.add(new Pair<>("OTH", "OTH - Other"));
		// observableArrayList copies the pairs, in order, into a new ObservableList; the local
		// ArrayList is not used again.
		ObservableList<Pair<String, String>> defaultItems = FXCollections.observableArrayList(items);
		// setItems replaces the combo's item list with this one, so items set earlier are not
		// kept.
		this.setItems(defaultItems);
	}
}
