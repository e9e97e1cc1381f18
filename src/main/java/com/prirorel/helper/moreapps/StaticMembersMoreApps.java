package com.prirorel.helper.moreapps;

/**
 * Konstante i kljucevi za proveru termina za pretragu "more apps"
 */
public class StaticMembersMoreApps {

    /**
     * Sentinel for a failed parse; a server value equal to this string would be treated as a
     * failure.
     */
    public static String ERROR = "UNKNOWN_ERROR";

    public static String TAG_TERMIN_ZA_PRETRAGU = "publisher_ID";

    //adresa JSON fajla sa terminom za pretragu
    public static String URL_JSON_TERMIN_ZA_PRETRAGU = "https://files.example/items/publisher_ids/publisher_id.json";

    public static String KLJUC_TERMIN_ZA_PRETRAGU_MORE_APPS_BY_DEVELOPER_ID = "KLJUC_TERMIN_ZA_PRETRAGU_MORE_APPS_BY_DEVELOPER_ID";
    public static String KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID = "KLJUC_VREME_ZADNJE_USPESNE_PROVERE_MORE_APPS_BY_DEVELOPER_ID";

    /**
     * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259200000.
     */
    public static long VREME_ZA_PROVERU_JSON = 1000l * 60l * 60l * 24l * 3l;
}
