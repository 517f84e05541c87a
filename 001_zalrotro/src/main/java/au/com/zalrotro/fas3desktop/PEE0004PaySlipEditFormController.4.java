package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Counterparty;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javafx.util.Pair;

public class PEE0004PaySlipEditFormController extends PaySlipEditFormController {
 

  
  public static HashMap<String, String> countries = null;
  
  public static Map<String, String> getCountrySpecificCountries() {
    
    // Built once and then shared by every caller and instance as the same map, keyed by lower-case
    // two-letter code.
    if (countries != null) return countries;

    
    countries = new HashMap<>();
    
    
    // "au" is put again in the alphabetical run below. HashMap keeps one entry per key, so the
    // later put just replaces this one with the same value.
    countries.put("au", "AUSTRALIA" );
    
    
    // Insertion order is not kept by HashMap, so callers needing a sorted list must sort it
    // themselves.
    countries.put("af", "AFGHANISTAN" );
    countries.put("ax", "ALAND ISLANDS" );
    countries.put("al", "ALBANIA" );
    countries.put("dz", "ALGERIA" );
    countries.put("as", "AMERICAN SAMOA" );
    countries.put("ad", "ANDORRA" );
    countries.put("ao", "ANGOLA" );
    countries.put("ai", "ANGUILLA" );
    countries.put("aq", "ANTARCTICA" );
    countries.put("ag", "ANTIGUA AND BARBUDA" );
    countries.put("ar", "ARGENTINA" );
    countries.put("am", "ARMENIA" );
    countries.put("aw", "ARUBA" );
    countries.put("au", "AUSTRALIA" );
    countries.put("at", "AUSTRIA" );
    countries.put("az", "AZERBAIJAN" );
    countries.put("bs", "BAHAMAS" );
    countries.put("bh", "BAHRAIN" );
    countries.put("bd", "BANGLADESH" );
    countries.put("bb", "BARBADOS" );
    countries.put("by", "BELARUS" );
    countries.put("be", "BELGIUM" );
    countries.put("bz", "BELIZE" );
    countries.put("bj", "BENIN" );
    countries.put("bm", "BERMUDA" );
    countries.put("bt", "BHUTAN" );
    countries.put("bo", "BOLIVIA" );
    countries.put("bq", "BONAIRE,ST EUSTATIUS AND SABA ISLANDS" );
    countries.put("ba", "BOSNIA AND HERZEGOVINA" );
    countries.put("bw", "BOTSWANA" );
    countries.put("bv", "BOUVET ISLAND" );
    countries.put("br", "BRAZIL" );
    countries.put("io", "BRITISH INDIAN OCEAN TERRITORY" );
    countries.put("vg", "BRITISH VIRGIN ISLANDS" );
    countries.put("bn", "BRUNEI DARUSSALAM" );
    countries.put("bg", "BULGARIA" );
    countries.put("bf", "BURKINA FASO" );
    countries.put("bi", "BURUNDI" );
    countries.put("kh", "CAMBODIA" );
    countries.put("cm", "CAMEROON" );
    countries.put("ca", "CANADA" );
    countries.put("cv", "CAPE VERDE" );
    countries.put("ky", "CAYMAN ISLANDS" );
    countries.put("cf", "CENTRAL AFRICAN REPUBLIC" );
    countries.put("td", "CHAD" );
    countries.put("cl", "CHILE" );
    countries.put("cn", "CHINA" );
    countries.put("cx", "CHRISTMAS ISLAND" );
    countries.put("cc", "COCOS (KEELING) ISLANDS" );
    countries.put("co", "COLOMBIA" );
    countries.put("km", "COMOROS" );
    countries.put("cd", "CONGO, PEOPLE'S REPUBLIC OF" );
    countries.put("cg", "CONGO, DEMOCRATIC REPUBLIC OF (WAS ZAIRE" );
    countries.put("ck", "COOK ISLANDS" );
    countries.put("cr", "COSTA RICA" );
    countries.put("ci", "COTE D'IVOIRE (IVORY COAST)" );
    countries.put("hr", "CROATIA (HRVATSKA)" );
    countries.put("cu", "CUBA" );
    countries.put("cw", "CURACAO" );
    countries.put("cy", "CYPRUS" );
    countries.put("cz", "CZECH REPUBLIC" );
    countries.put("dk", "DENMARK" );
    countries.put("dj", "DJIBOUTI" );
    countries.put("dm", "DOMINICA" );
    countries.put("do", "DOMINICAN REPUBLIC" );
    countries.put("tl", "EAST TIMOR (TIMOR LESTE)" );
    countries.put("ec", "ECUADOR" );
    countries.put("eg", "EGYPT" );
    countries.put("sv", "EL SALVADOR" );
    countries.put("gq", "EQUATORIAL GUINEA" );
    countries.put("er", "ERITREA" );
    countries.put("ee", "ESTONIA" );
    countries.put("et", "ETHIOPIA" );
    countries.put("fk", "FALKLAND ISLANDS (MALVINAS)" );
    countries.put("fo", "FAROE ISLANDS" );
    countries.put("fj", "FIJI" );
    countries.put("fi", "FINLAND" );
    countries.put("fr", "FRANCE" );
    countries.put("gf", "FRENCH GUIANA" );
    countries.put("pf", "FRENCH POLYNESIA" );
    countries.put("tf", "FRENCH SOUTHERN TERRITORIES" );
    countries.put("ga", "GABON" );
    countries.put("gm", "GAMBIA" );
    countries.put("ge", "GEORGIA" );
    countries.put("de", "GERMANY" );
    countries.put("gh", "GHANA" );
    countries.put("gi", "GIBRALTAR" );
    countries.put("gr", "GREECE" );
    countries.put("gl", "GREENLAND" );
    countries.put("gd", "GRENADA" );
    countries.put("gp", "GUADELOUPE" );
    countries.put("gu", "GUAM" );
    countries.put("gt", "GUATEMALA" );
    countries.put("gg", "GUERNSEY" );
    countries.put("gn", "GUINEA" );
    countries.put("gw", "GUINEA-BISSAU" );
    countries.put("gy", "GUYANA" );
    countries.put("ht", "HAITI" );
    countries.put("hm", "HEARD AND MCDONALD ISLANDS" );
    countries.put("va", "HOLY SEE (VATICAN CITY STATE)" );
    countries.put("hn", "HONDURAS" );
    countries.put("hk", "HONG KONG" );
    countries.put("hu", "HUNGARY" );
    countries.put("is", "ICELAND" );
    countries.put("in", "INDIA" );
    countries.put("id", "INDONESIA" );
    countries.put("ir", "IRAN" );
    countries.put("iq", "IRAQ" );
    countries.put("ie", "IRELAND" );
    countries.put("im", "ISLE OF MAN, THE" );
    countries.put("il", "ISRAEL" );
    countries.put("it", "ITALY" );
    countries.put("jm", "JAMAICA" );
    countries.put("jp", "JAPAN" );
    countries.put("je", "JERSEY" );
    countries.put("jo", "JORDAN" );
    countries.put("kz", "KAZAKHSTAN" );
    countries.put("ke", "KENYA" );
    countries.put("ki", "KIRIBATI" );
    countries.put("kp", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF (" );
    countries.put("kr", "KOREA, REPUBLIC OF (SOUTH KOREA)" );
    countries.put("kw", "KUWAIT" );
    countries.put("kg", "KYRGYZSTAN" );
    countries.put("la", "LAOS" );
    countries.put("lv", "LATVIA" );
    countries.put("lb", "LEBANON" );
    countries.put("ls", "LESOTHO" );
    countries.put("lr", "LIBERIA" );
    countries.put("ly", "LIBYA" );
    countries.put("li", "LIECHTENSTEIN" );
    countries.put("lt", "LITHUANIA" );
    countries.put("lu", "LUXEMBOURG" );
    countries.put("mo", "MACAU" );
    countries.put("mk", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC " );
    countries.put("mg", "MADAGASCAR" );
    countries.put("mw", "MALAWI" );
    countries.put("my", "MALAYSIA" );
    countries.put("mv", "MALDIVES" );
    countries.put("ml", "MALI" );
    countries.put("mt", "MALTA" );
    countries.put("mh", "MARSHALL ISLANDS" );
    countries.put("mq", "MARTINIQUE" );
    countries.put("mr", "MAURITANIA" );
    countries.put("mu", "MAURITIUS" );
    countries.put("yt", "MAYOTTE" );
    countries.put("mx", "MEXICO" );
    countries.put("fm", "MICRONESIA, FEDERATED STATES OF" );
    countries.put("md", "MOLDOVA" );
    countries.put("mc", "MONACO" );
    countries.put("mn", "MONGOLIA" );
    countries.put("me", "MONTENEGRO" );
    countries.put("ms", "MONTSERRAT" );
    countries.put("ma", "MOROCCO" );
    countries.put("mz", "MOZAMBIQUE" );
    countries.put("mm", "MYANMAR (WAS BURMA)" );
    countries.put("na", "NAMIBIA" );
    countries.put("nr", "NAURU" );
    countries.put("np", "NEPAL" );
    countries.put("an", "NETHERLANDS ANTILLES" );
    countries.put("nl", "NETHERLANDS" );
    countries.put("nc", "NEW CALEDONIA" );
    countries.put("nz", "NEW ZEALAND" );
    countries.put("ni", "NICARAGUA" );
    countries.put("ne", "NIGER" );
    countries.put("ng", "NIGERIA" );
    countries.put("nu", "NIUE" );
    countries.put("nf", "NORFOLK ISLAND" );
    countries.put("mp", "NORTHERN MARIANA ISLANDS" );
    countries.put("no", "NORWAY" );
    countries.put("om", "OMAN" );
    countries.put("pk", "PAKISTAN" );
    countries.put("pw", "PALAU" );
    countries.put("ps", "PALESTINIAN TERRITORY, OCCUPIED" );
    countries.put("pa", "PANAMA" );
    countries.put("pg", "PAPUA NEW GUINEA" );
    countries.put("py", "PARAGUAY" );
    countries.put("pe", "PERU" );
    countries.put("ph", "PHILIPPINES" );
    countries.put("pn", "PITCAIRN ISLAND" );
    countries.put("pl", "POLAND" );
    countries.put("pt", "PORTUGAL" );
    countries.put("pr", "PUERTO RICO" );
    countries.put("qa", "QATAR" );
    countries.put("re", "REUNION" );
    countries.put("ro", "ROMANIA" );
    countries.put("ru", "RUSSIAN FEDERATION" );
    countries.put("rw", "RWANDA" );
    countries.put("bl", "SAINT BARTHELEMY" );
    countries.put("sh", "SAINT HELENA" );
    countries.put("kn", "SAINT KITTS AND NEVIS" );
    countries.put("lc", "SAINT LUCIA" );
    countries.put("sx", "SAINT MARTIN (DUTCH PART)" );
    countries.put("mf", "SAINT MARTIN (FRENCH PART)" );
    countries.put("pm", "SAINT PIERRE AND MIQUELON" );
    countries.put("vc", "SAINT VINCENT AND THE GRENADINES" );
    countries.put("ws", "SAMOA" );
    countries.put("sm", "SAN MARINO" );
    countries.put("st", "SAO TOME AND PRINCIPE" );
    countries.put("sa", "SAUDI ARABIA" );
    countries.put("sn", "SENEGAL" );
    countries.put("rs", "SERBIA" );
    countries.put("sc", "SEYCHELLES" );
    countries.put("sl", "SIERRA LEONE" );
    countries.put("sg", "SINGAPORE" );
    countries.put("sk", "SLOVAKIA (SLOVAK REPUBLIC)" );
    countries.put("si", "SLOVENIA" );
    countries.put("sb", "SOLOMON ISLANDS" );
    countries.put("so", "SOMALIA" );
    countries.put("za", "SOUTH AFRICA" );
    countries.put("ss", "SOUTH SUDAN" );
    countries.put("es", "SPAIN" );
    countries.put("lk", "SRI LANKA" );
    countries.put("gs", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISL" );
    countries.put("sd", "SUDAN" );
    countries.put("sr", "SURINAME" );
    countries.put("sj", "SVALBARD AND JAN MAYEN ISLANDS" );
    countries.put("sz", "SWAZILAND" );
    countries.put("se", "SWEDEN" );
    countries.put("ch", "SWITZERLAND" );
    countries.put("sy", "SYRIA" );
    countries.put("tw", "TAIWAN" );
    countries.put("tj", "TAJIKISTAN" );
    countries.put("tz", "TANZANIA" );
    countries.put("th", "THAILAND" );
    countries.put("tg", "TOGO" );
    countries.put("tk", "TOKELAU" );
    countries.put("to", "TONGA" );
    countries.put("tt", "TRINIDAD AND TOBAGO" );
    countries.put("tn", "TUNISIA" );
    countries.put("tr", "TURKEY" );
    countries.put("tm", "TURKMENISTAN" );
    countries.put("tc", "TURKS AND CAICOS ISLANDS" );
    countries.put("tv", "TUVALU" );
    countries.put("ug", "UGANDA" );
    countries.put("ua", "UKRAINE" );
    countries.put("ae", "UNITED ARAB EMIRATES" );
    countries.put("gb", "UNITED KINGDOM" );
    countries.put("us", "UNITED STATES" );
    countries.put("um", "UNITED STATES MINOR OUTLYING ISLANDS" );
    countries.put("vi", "UNITED STATES VIRGIN ISLANDS" );
    countries.put("uy", "URUGUAY" );
    countries.put("uz", "UZBEKISTAN" );
    countries.put("vu", "VANUATU" );
    countries.put("ve", "VENEZUELA" );
    countries.put("vn", "VIETNAM" );
    countries.put("wf", "WALLIS AND FUTUNA ISLANDS" );
    countries.put("eh", "WESTERN SAHARA" );
    countries.put("ye", "YEMEN" );
    countries.put("yu", "YUGOSLAVIA" );
    countries.put("zm", "ZAMBIA" );
    countries.put("zw", "ZIMBABWE" );
  
    return countries;
    
  }
  
  
  protected ArrayList<Pair<String, String>> incomeTypes;
  
  /**
   * Codes are keys and labels are values. The ArrayList keeps this order for display. The list is
   * built once per controller instance.
   */
  protected ArrayList<Pair<String, String>> getIncomeTypes() {
    
    if (incomeTypes != null) return incomeTypes;
    
    // Each code here is a possible incomeType prefix used by getNewKey.
    incomeTypes = new ArrayList<Pair<String, String>>();
    
    incomeTypes.add(new Pair("SAW", "Salary and wages"));
    incomeTypes.add(new Pair("CHP", "Salary and wages - Eligible for closely held payee concession"));
    incomeTypes.add(new Pair("IAA", "Inbound assignees to Australia"));
    incomeTypes.add(new Pair("WHM", "Working holiday maker"));
    incomeTypes.add(new Pair("SWP", "Seasonal worker programme"));
    incomeTypes.add(new Pair("FEI", "Foreign employment"));
    incomeTypes.add(new Pair("JPD", "Joint petroleum development area"));
    incomeTypes.add(new Pair("VOL", "Voluntary agreement"));
    incomeTypes.add(new Pair("LAB", "Labour hire"));
    incomeTypes.add(new Pair("OSP", "Other specified payments"));
    
    return incomeTypes;
  }
  
  
  
  
  protected Collection<Pair<String, String>> taxClassifications;
  
  protected Collection<Pair<String,String>> getTaxClassifications() {
    
    if (taxClassifications != null) return taxClassifications;
    
    Map<String, Pair<String,String>> result = new HashMap<>();
    
    // Both combos are merged into one map keyed by the pair's key, so a key in both lists appears
    // once. The gross entry replaces the tax one because it is put second.
    for(Pair<String,String> pair : au.com.zalrotro.fas3desktop.ZalrotroLabelProvisionTaxPSClassificationCombo.getDefaultItemsArrayListStatic()) {
      result.put(pair.getKey(), pair);
    }
    for(Pair<String,String> pair : au.com.zalrotro.fas3desktop.ZalrotroLabelProvisionGrossPSClassificationCombo.getDefaultItemsArrayListStatic()) {
      result.put(pair.getKey(), pair);
    }
    
    // These classifications are dropped from the offered list. getTaxClassGross and getTaxClassTax
    // still recognise most of them, and getNewKey still builds keys for all of them.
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
    
    // This is the values view of the HashMap, so iteration order is not the order of the combo
    // lists. The result is cached for the life of this controller.
    this.taxClassifications = result.values();
        
    return this.taxClassifications;
    
  }
  
  
  
  protected Set<String> taxClassGross;
  protected Set<String> taxClassTax;
  
  /**
   * Classification keys treated as gross amounts. This includes the type-specific gross
   * classifications removed from getTaxClassifications.
   */
  protected Set<String> getTaxClassGross() {
    if (this.taxClassGross == null) {
      this.taxClassGross = new HashSet<>();
      
      this.taxClassGross.add("Gross");
      this.taxClassGross.add("Individual_Non_Business_Gross");
      this.taxClassGross.add("Labour_Hire_Arrangement_Payment_Gross");
      this.taxClassGross.add("Specified_By_Regulation_Payment_Gross");
      this.taxClassGross.add("Voluntary_Agreement_Gross");
      this.taxClassGross.add("Working_Holiday_Maker_Gross");
    }
      
    
    return this.taxClassGross;
    
  }
  
  /**
   * Classification keys treated as withheld tax. This includes the type-specific PAYG
   * classifications removed from getTaxClassifications.
   */
  protected Set<String> getTaxClassTax(){
    
    if (this.taxClassTax == null) {
      
      this.taxClassTax = new HashSet<>();
      
      this.taxClassTax.add("PAYGW");
      this.taxClassTax.add("PAYG_Individual_Non_Business");
      this.taxClassTax.add("PAYG_Voluntary_Agreement");
      this.taxClassTax.add("PAYG_Labour_Hire");
      this.taxClassTax.add("PAYG_Specified");
      this.taxClassTax.add("PAYG_JPDA");
      this.taxClassTax.add("PAYG_Working_Holiday");
    
    }
    
    return this.taxClassTax;
    
  }
  
  
  public static String getEtpIncomeType(String incomeType, String defaultIncomeType, String overrideIncomeType) {
   
    // Values that fail isEtpIncomeType are discarded before the precedence check below.
    if (!isEtpIncomeType(incomeType)) incomeType = null;    // not an ETP tag so don't use it
    if (!isEtpIncomeType(defaultIncomeType)) defaultIncomeType = null; // not an ETP value so don't use it
    
    // The income type is preferred over the default, and "SAW" is the fallback when neither is a
    // non-empty ETP value. The override argument plays no part in the result.
    if ((incomeType != null) && (!incomeType.isEmpty())) return incomeType;
    
    if ((defaultIncomeType != null) && (!defaultIncomeType.isEmpty())) return defaultIncomeType;
       
    return "SAW";
    
  }
  
  
  
  
  // Builds the item key from the income type (or its default), the country code and the classification.
  public static String getNewKey(String incomeType, String defaultIncomeType, String overrideIncomeType, String classification, String countryCode) {                    

          // classification must be non-null because equals is called on it first. These
          // classifications are returned unchanged with no income type or country prefix, e.g.
          // "Child_Support_Deduction" stays "Child_Support_Deduction".
          if (
                (classification.equals("Fringe_Benefits_Reportable"))||
                (classification.equals("Fringe_Benefits_Reportable_Exempt"))||
                (classification.equals("Superannuation_Additional_Employer_Contributions"))||
                (classification.equals("Superannuation_Voluntary_Employer_Contributions"))||
                (classification.equals("Superannuation_SGC_Contributions"))||
                (classification.equals("Superannuation_Award_Contributions"))||
                (classification.equals("Expense_Workplace_Giving"))||
                (classification.equals("Expense_Union_Or_Professional_Association_Fee"))||
                (classification.equals("Child_Support_Deduction"))||
                (classification.equals("Child_Support_Garnishee"))||
                (classification.equals("Taxable_Payments_Annual_Report_GST"))||
                (classification.equals("Taxable_Payments_Annual_Report_Tax_Withheld_No_ABN"))
              ) { 
              return classification;
            } else if (classification.equals("Individual_Non_Business_Gross")) {   
              if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                if (((incomeType.equals("FEI"))||(incomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return incomeType+","+countryCode+",Gross"; 
                } else {
                  return incomeType+",Gross"; 
                }
              } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                if (((defaultIncomeType.equals("FEI"))||(defaultIncomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return defaultIncomeType+","+countryCode+",Gross"; 
                } else {
                  return defaultIncomeType+",Gross"; 
                }
              } else {
                return "SAW,Gross"; 
              }
            } else if (classification.equals("Labour_Hire_Arrangement_Payment_Gross")) {
              return "LAB,Gross"; 
            } else if (classification.equals("Voluntary_Agreement_Gross")) {
              return "VOL,Gross";
            } else if (classification.equals("Foreign_Resident_Gross")) {
              // The country code is inserted here whatever the income types are, e.g. "gb" gives
              // "FEI,gb,Gross".
              return "FEI,"+countryCode+",Gross";
            } else if (classification.equals("JPDA_Gross")) {
              return "JPD,Gross";
            } else if (classification.equals("Working_Holiday_Maker_Gross")) {
              return "WHM,Gross";
            } else if (classification.equals("PAYG_Individual_Non_Business")) {
              // Same precedence as the gross case, but no country code is ever added, e.g. "IAA"
              // with "gb" gives "IAA,PAYGW".
              if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                return incomeType+",PAYGW"; 
              } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                return defaultIncomeType+",PAYGW";
              } else {
                return "SAW,PAYGW";
              }
            } else if (classification.equals("PAYG_Voluntary_Agreement")) {
              return "VOL,PAYGW"; 
            } else if (classification.equals("PAYG_Labour_Hire")) {
              return "LAB,PAYGW"; 
            } else if (classification.equals("PAYG_Foreign_Resident")) {
              return "FEI,"+countryCode+",PAYGW";
            } else if (classification.equals("PAYG_Specified")) {
              return "OSP,PAYGW";
            } else if (classification.equals("PAYG_JPDA")) {
              return "JPD,PAYGW";
            } else if (classification.equals("PAYG_Working_Holiday")) {
              return "WHM,PAYGW";
            }
            
          // Any classification not matched above gets the same prefix rules, e.g. "IAA", "gb" and
          // "Gross" give "IAA,gb,Gross". With no usable income type it gives "SAW,Gross".
          if ((incomeType != null)&&(!incomeType.isEmpty())&&(!incomeType.equals("NA"))) {
                if (((incomeType.equals("FEI"))||(incomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return incomeType+","+countryCode+","+classification; 
                } else {
                  return incomeType+","+classification; 
                }
          } else if ((defaultIncomeType != null)&&(!defaultIncomeType.isEmpty())&&(!defaultIncomeType.equals("NA"))) {
                if (((defaultIncomeType.equals("FEI"))||(defaultIncomeType.equals("IAA")))&&((countryCode != null)&&(!countryCode.isEmpty()))) {
                  return defaultIncomeType+","+countryCode+","+classification; 
                } else {
                  return defaultIncomeType+","+classification; 
                }
          } else {
                return "SAW,"+classification; 
          }   
          
          
  }
  
  /**
   * Runs its work once per controller, while firstcalc is true, using whatever transaction and
   * TFND were cached before the first calculation.
   */
  protected void firstCalcUpdate() {
    if (firstcalc) {
      
      if (cachedCounterpartyTransaction != null) {
        updateCounterpartyDetails(cachedCounterpartyTransaction);       
        
        Counterparty c = cachedCounterpartyTransaction.getCounterparty();
           
        // TFND details are applied only when the cached transaction has a counterparty.
        if((cachedTFND != null)&&(c != null)) {
          updateCounterpartyDetailsTFNDSTP(cachedTFND);
          updateCounterpartyDetailsTFND(cachedTFND, cachedCounterpartyTransaction.getCounterparty());
        } 
        
        // The cached TFND is cleared even when it was not applied, so a later call never applies
        // it.
        cachedTFND = null;
            
      } else {
        // With no cached transaction, the listener is fired only when the combo already holds a
        // non-empty value. This loads that counterparty's details.
        String ci = counterpartyComboBox.getZalrotroElementValue();
        if ((ci != null)&&(!ci.isEmpty())) {
          fireCounterpartyChangeListener(null, null, null);
        }
      }
            
      // The flag is cleared only after the steps above, so an exception before this line leaves
      // the first-calc work to run again.
      firstcalc = false;
    }
  }
  
  
  
}
