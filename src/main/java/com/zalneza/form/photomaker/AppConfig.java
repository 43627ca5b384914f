/*
 * Holds fixed settings: the online template JSON address and two ad switches, both off.
 */
package com.zalneza.form.photomaker;

public class AppConfig {
    public final static String ONLINE_TEMPLATE_JSON_URL = "https://templates.example/apps/json.php";
    public final static boolean ADMOB_TEST_ADS = false;
    public final static boolean ADMOB_ADS = false;

}
