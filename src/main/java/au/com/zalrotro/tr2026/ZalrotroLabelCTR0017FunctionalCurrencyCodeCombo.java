/*
 * Builds the functional currency choices for the 2026 combo and replaces the inherited list.
 * setDefaultItems collects pairs in a fixed order and wraps them in an observable list. It then
 * hands that list to setItems, so each call replaces the whole item set rather than adding to it.
 * Each pair has a three-letter code first and display text of the form "CODE - name" second. A
 * blank pair comes first and an "OTH" pair comes last. Between them the codes run in alphabetical
 * order, from "AED" to "ZWG", with no code repeated.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2022.ZalrotroLabelCTR0013FunctionalCurrencyCodeCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Inherits from the 2022 currency combo, which is created and laid out the same way. Only the item
 * list differs.
 */
public class ZalrotroLabelCTR0017FunctionalCurrencyCodeCombo extends ZalrotroLabelCTR0013FunctionalCurrencyCodeCombo {
	/**
	 * Adds no setup of its own beyond the parent constructor. Any exception the parent throws
	 * passes straight to the caller.
	 */
	public ZalrotroLabelCTR0017FunctionalCurrencyCodeCombo() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// Gathers the pairs in an ArrayList first, so the observable list is built in one step
		// rather than growing one item at a time.
		ArrayList<Pair<String,String>> al = new ArrayList<Pair<String,String>>();

		// The empty pair lets the field be left with no currency. It must stay first so an unset
		// value sits at the top of the list.
		al.add(new Pair<String,String>("",""));
		// Each display string starts with the same three-letter code as the pair's first element,
		// then " - ". Code that maps a display string back to a code can rely on that prefix.
		al.add(new Pair<String,String>("AED","AED - UAE Dirham"));
		al.add(new Pair<String,String>("AFN","AFN - Afghani"));
		// Labels use two styles, "Country, unit" as here and plain currency names as above. Code
		// that compares the display text must match the exact string, not a normalised form.
		al.add(new Pair<String,String>("ALL","ALL - Albania, Leke"));
		al.add(new Pair<String,String>("AMD","AMD - Armenian Dram"));
		al.add(new Pair<String,String>("AOA","AOA - Angola, Kwanza"));
		al.add(new Pair<String,String>("ARS","ARS - Argentine Peso"));
		al.add(new Pair<String,String>("AWG","AWG - Aruban Florin"));
		al.add(new Pair<String,String>("AZN","AZN - Azerbaijanian New Manat"));
		al.add(new Pair<String,String>("BAM","BAM - Convertible Marka"));
		al.add(new Pair<String,String>("BBD","BBD - Barbados Dollar"));
		al.add(new Pair<String,String>("BDT","BDT - Bangladesh, Taka"));
		al.add(new Pair<String,String>("BGN","BGN - Bulgarian Lev"));
		al.add(new Pair<String,String>("BHD","BHD - Bahraini Dinar"));
		al.add(new Pair<String,String>("BIF","BIF - Burundi Franc"));
		al.add(new Pair<String,String>("BMD","BMD - Bermudian Dollar"));
		al.add(new Pair<String,String>("BND","BND - Brunei Dollar"));
		al.add(new Pair<String,String>("BOB","BOB - Bolivia, Bolivianos"));
		al.add(new Pair<String,String>("BOV","BOV - Mvdol"));
		al.add(new Pair<String,String>("BRL","BRL - Brazilian Real"));
		al.add(new Pair<String,String>("BSD","BSD - Bahamian Dollar"));
		al.add(new Pair<String,String>("BTN","BTN - Bhutan, Ngultrum"));
		al.add(new Pair<String,String>("BWP","BWP - Botswana, Pulas"));
		al.add(new Pair<String,String>("BYN","BYN - Belarusian Ruble"));
		al.add(new Pair<String,String>("BZD","BZD - Belize Dollar"));
		al.add(new Pair<String,String>("CAD","CAD - Canadian Dollar"));
		al.add(new Pair<String,String>("CDF","CDF - Congolais Franc"));
		al.add(new Pair<String,String>("CHF","CHF - Swiss Franc"));
		al.add(new Pair<String,String>("CLP","CLP - Chilean Peso"));
		al.add(new Pair<String,String>("CNY","CNY - Yuan Renminbi"));
		al.add(new Pair<String,String>("COP","COP - Colombian Peso"));
		al.add(new Pair<String,String>("CRC","CRC - Costa Rican Colon"));
		al.add(new Pair<String,String>("CUP","CUP - Cuban Peso"));
		al.add(new Pair<String,String>("CVE","CVE - Cabo Verde Escudo"));
		al.add(new Pair<String,String>("CZK","CZK - Czech Koruna"));
		al.add(new Pair<String,String>("DJF","DJF - Djibouti Franc"));
		al.add(new Pair<String,String>("DKK","DKK - Danish Krone"));
		al.add(new Pair<String,String>("DOP","DOP - Dominican Peso"));
		al.add(new Pair<String,String>("DZD","DZD - Algerian Dinar"));
		al.add(new Pair<String,String>("EGP","EGP - Egyptian Pound"));
		al.add(new Pair<String,String>("ERN","ERN - Eritrea, Nakfa"));
		al.add(new Pair<String,String>("ETB","ETB - Ethiopian Birr"));
		// Only this label names a group of countries rather than one country or issuer.
		al.add(new Pair<String,String>("EUR","EUR - Euro Member Countries, Euro"));
		al.add(new Pair<String,String>("FJD","FJD - Fiji Dollar"));
		al.add(new Pair<String,String>("FKP","FKP - Falkland Islands Pound"));
		al.add(new Pair<String,String>("GBP","GBP - Pound Sterling"));
		al.add(new Pair<String,String>("GEL","GEL - Georgia, Lari"));
		al.add(new Pair<String,String>("GHS","GHS - Ghanaian Cedi"));
		al.add(new Pair<String,String>("GIP","GIP - Gibraltar Pound"));
		al.add(new Pair<String,String>("GMD","GMD - Gambia, Dalasi"));
		al.add(new Pair<String,String>("GNF","GNF - Guinean Franc"));
		al.add(new Pair<String,String>("GTQ","GTQ - Guatemala, Quetzales"));
		al.add(new Pair<String,String>("GYD","GYD - Guyana Dollar"));
		al.add(new Pair<String,String>("HKD","HKD - Hong Kong Dollar"));
		al.add(new Pair<String,String>("HNL","HNL - Honduras, Lempiras"));
		al.add(new Pair<String,String>("HTG","HTG - Haiti, Gourdes"));
		al.add(new Pair<String,String>("HUF","HUF - Hungary, Forint"));
		al.add(new Pair<String,String>("IDR","IDR - Indonesia, Rupiahs"));
		al.add(new Pair<String,String>("ILS","ILS - New Israeli Sheqel"));
		al.add(new Pair<String,String>("INR","INR - Indian Rupee"));
		al.add(new Pair<String,String>("IQD","IQD - Iraqi Dinar"));
		al.add(new Pair<String,String>("IRR","IRR - Iranian Rial"));
		al.add(new Pair<String,String>("ISK","ISK - Iceland Krona"));
		al.add(new Pair<String,String>("JMD","JMD - Jamaican Dollar"));
		al.add(new Pair<String,String>("JOD","JOD - Jordanian Dinar"));
		al.add(new Pair<String,String>("JPY","JPY - Japan Yen"));
		al.add(new Pair<String,String>("KES","KES - Kenyan Shilling"));
		al.add(new Pair<String,String>("KGS","KGS - Kyrgyzstan, Soms"));
		al.add(new Pair<String,String>("KHR","KHR - Cambodia, Riels"));
		al.add(new Pair<String,String>("KMF","KMF - Comoro Franc"));
		al.add(new Pair<String,String>("KPW","KPW - North Korean Won"));
		al.add(new Pair<String,String>("KRW","KRW - South Korean Won"));
		al.add(new Pair<String,String>("KWD","KWD - Kuwaiti Dinar"));
		al.add(new Pair<String,String>("KYD","KYD - Cayman Islands Dollar"));
		al.add(new Pair<String,String>("KZT","KZT - Kazakstan, Tenge"));
		al.add(new Pair<String,String>("LAK","LAK - Laos, Kips"));
		al.add(new Pair<String,String>("LBP","LBP - Lebanese Pound"));
		al.add(new Pair<String,String>("LKR","LKR - Sri Lanka Rupee"));
		al.add(new Pair<String,String>("LRD","LRD - Liberian Dollar"));
		al.add(new Pair<String,String>("LSL","LSL - Lesotho, Maloti"));
		al.add(new Pair<String,String>("LYD","LYD - Libyan Dinar"));
		al.add(new Pair<String,String>("MAD","MAD - Moroccan Dirham"));
		al.add(new Pair<String,String>("MDL","MDL - Moldovan Leu"));
		al.add(new Pair<String,String>("MGA","MGA - Malagasy Ariary"));
		al.add(new Pair<String,String>("MKD","MKD - Macedonia, Denars"));
		al.add(new Pair<String,String>("MMK","MMK - Myanmar Kyat"));
		al.add(new Pair<String,String>("MNT","MNT - Mongolia, Tugriks"));
		al.add(new Pair<String,String>("MOP","MOP - Macau, Patacas"));
		al.add(new Pair<String,String>("MRU","MRU - Mauritanian Ouguiya"));
		al.add(new Pair<String,String>("MUR","MUR - Mauritian Rupees"));
		// Parentheses appear inside a few labels, such as this one and the Samoa entry. Anything
		// that splits the text on "(" would cut these labels short.
		al.add(new Pair<String,String>("MVR","MVR - Maldives (Maldive Islands), Rufiyaa"));
		al.add(new Pair<String,String>("MWK","MWK - Malawi Kwacha"));
		al.add(new Pair<String,String>("MXN","MXN - Mexican Peso"));
		al.add(new Pair<String,String>("MXV","MXV - Mexican Unidad de Inversion"));
		al.add(new Pair<String,String>("MYR","MYR - Malaysian Ringgit"));
		al.add(new Pair<String,String>("MZN","MZN - Mozambique, Meticais"));
		al.add(new Pair<String,String>("NAD","NAD - Namibian Dollar"));
		al.add(new Pair<String,String>("NGN","NGN - Nigeria, Nairas"));
		al.add(new Pair<String,String>("NIO","NIO - Nicaragua, Gold Cordobas"));
		al.add(new Pair<String,String>("NOK","NOK - Norwegian Krone"));
		al.add(new Pair<String,String>("NPR","NPR - Nepalese Rupee"));
		al.add(new Pair<String,String>("NZD","NZD - New Zealand Dollar"));
		al.add(new Pair<String,String>("OMR","OMR - Omani Rial"));
		al.add(new Pair<String,String>("PAB","PAB - Panama, Balboa"));
		al.add(new Pair<String,String>("PEN","PEN - Nuevo Sol"));
		al.add(new Pair<String,String>("PGK","PGK - Papua New Guinea, Kina"));
		al.add(new Pair<String,String>("PHP","PHP - Philippine Peso"));
		al.add(new Pair<String,String>("PKR","PKR - Pakistan Rupee"));
		al.add(new Pair<String,String>("PLN","PLN - Polish Zloty"));
		al.add(new Pair<String,String>("PYG","PYG - Paraguay, Guarani"));
		al.add(new Pair<String,String>("QAR","QAR - Qatari Rial"));
		// Some labels, like this one and the Dobra and Bolivar entries, give no country at all.
		// Text search by country name will not find them.
		al.add(new Pair<String,String>("RON","RON - Leu (New)"));
		al.add(new Pair<String,String>("RSD","RSD - Serbian Dinar"));
		al.add(new Pair<String,String>("RUB","RUB - Russia, Rubles"));
		al.add(new Pair<String,String>("RWF","RWF - Rwanda Franc"));
		al.add(new Pair<String,String>("SAR","SAR - Saudi Riyal"));
		al.add(new Pair<String,String>("SBD","SBD - Solomon Islands Dollar"));
		al.add(new Pair<String,String>("SCR","SCR - Seychelles Rupee"));
		al.add(new Pair<String,String>("SDG","SDG - Sudanese Pounds"));
		al.add(new Pair<String,String>("SEK","SEK - Swedish Krona"));
		al.add(new Pair<String,String>("SGD","SGD - Singapore Dollar"));
		al.add(new Pair<String,String>("SHP","SHP - Saint Helena Pound"));
		al.add(new Pair<String,String>("SLE","SLE - Sierra Leone, Leones"));
		al.add(new Pair<String,String>("SOS","SOS - Somali Shilling"));
		al.add(new Pair<String,String>("SRD","SRD - Surinam Dollar"));
		al.add(new Pair<String,String>("SSP","SSP - South Sudanese Pound"));
		// Sorting is by the code, not the label, so the labels themselves are not in alphabetical
		// order.
		al.add(new Pair<String,String>("STN","STN - Dobra"));
		al.add(new Pair<String,String>("SVC","SVC - El Salvador Colon"));
		al.add(new Pair<String,String>("SYP","SYP - Syrian Pound"));
		al.add(new Pair<String,String>("SZL","SZL - Swaziland, Emalangeni"));
		al.add(new Pair<String,String>("THB","THB - Thailand, Baht"));
		al.add(new Pair<String,String>("TJS","TJS - Tajikistan, Somoni"));
		al.add(new Pair<String,String>("TMT","TMT - Turkmenistan New Manat"));
		al.add(new Pair<String,String>("TND","TND - Tunisian Dinar"));
		al.add(new Pair<String,String>("TOP","TOP - Tonga, Pa'anga"));
		al.add(new Pair<String,String>("TRY","TRY - New Turkish Lira"));
		al.add(new Pair<String,String>("TTD","TTD - Trinidad and Tobago Dollar"));
		al.add(new Pair<String,String>("TWD","TWD - New Taiwan Dollar"));
		al.add(new Pair<String,String>("TZS","TZS - Tanzanian Shilling"));
		al.add(new Pair<String,String>("UAH","UAH - Ukraine, Hryvnia"));
		al.add(new Pair<String,String>("UGX","UGX - Uganda Shilling"));
		al.add(new Pair<String,String>("USD","USD - US Dollar"));
		al.add(new Pair<String,String>("UYI","UYI - Uruguayan Peso en Unidades Indexadas"));
		al.add(new Pair<String,String>("UYU","UYU - Uruguayan Peso"));
		al.add(new Pair<String,String>("UZS","UZS - Uzbekistan Soum"));
		al.add(new Pair<String,String>("VES","VES - Bolivar Soberano"));
		al.add(new Pair<String,String>("VND","VND - Viet Nam, Dong"));
		al.add(new Pair<String,String>("VUV","VUV - Vanuatu, Vatu"));
		al.add(new Pair<String,String>("WST","WST - Western Samoa (Samoa), Tala"));
		al.add(new Pair<String,String>("XAF","XAF - CFA Franc BEAC\u00a0**"));
		al.add(new Pair<String,String>("XCD","XCD - East Caribbean Dollar"));
		// Inserted so that it stays in alphabetical order between "XCD" and "XOF". New codes need
		// the same placement to keep the order.
		al.add(new Pair<String,String>("XCG","XCG - Caribbean Guilder"));
		// The same non-breaking space form as the XAF entry, but followed by one asterisk, so the
		// two labels differ in more than their names.
		al.add(new Pair<String,String>("XOF","XOF - CFA Franc BCEAO\u00A0*"));
		al.add(new Pair<String,String>("XPF","XPF - CFP Franc"));
		al.add(new Pair<String,String>("YER","YER - Yemeni Rial"));
		al.add(new Pair<String,String>("ZAR","ZAR - South Africa, Rand"));
		al.add(new Pair<String,String>("ZMW","ZMW - Zambia Kwacha"));
		// This is the last real code in alphabetical order.
		al.add(new Pair<String,String>("ZWG","ZWG - Zimbabwe, Zimbabwe Gold"));
		// "OTH" is kept after "ZWG" rather than in its alphabetical slot between "OMR" and "PAB".
		// The catch-all choice therefore stays at the bottom, and a sort by code would move it.
		al.add(new Pair<String,String>("OTH","OTH - Other"));

		// FXCollections.observableArrayList copies the elements into a new observable list. Later
		// changes to al do not reach the combo.
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(al);
		// Replaces any items set earlier, so calling setDefaultItems twice leaves one copy of each
		// entry, not duplicates.
		this.setItems(ol);
	}

}
