/*
 * Holds the key names used as child paths in the Firebase database, so every reader and writer of
 * a node uses the same string. For example, DebugStartupDialog reads a user's code from the path
 * built as USERS, then the user's id, then CODE. Keys are plain constants, so renaming one changes
 * which database node the app reads and writes.
 */
package com.ralneza.carwashconnector;

public class DatabaseTags {

    // If you find a database tag, cut it from that location and place it here.
    // Then, change the call by using 'DatabaseTags.the_tag_that_used_to_be_here'
    public final static String BEACONS = "beacons";
    public final static String BONUS_CODE = "bonusCode";
    public final static String CHECK_BONUS_CODE_REQUEST = "checkBonusCodeRequest";
    public final static String SECTIONS = "sections";
    public final static String HISTORY = "history";
    public final static String USERS = "users";
    public final static String DATA = "data";
    public final static String SELLABLE_ITEMS = "sellableItems";
    public final static String CARWASH = "carwash";
    public final static String ALLOWED_PRODUCTS = "allowedProducts";
    public final static String CODE = "code";
    public final static String CHECK_CODE_REQUEST = "checkCodeRequest";
    public final static String TAX = "";

    public final static String ACTIVE_BONUSES = "activeBonuses";

    public final static String LOYALTY = "loyalty";

    public final static String BRANDS = "brands";
    public final static String BRAND_LIST = "brandList";

    public final static String CODE_TYPES = "codeTypes";

    public final static String BRAND_ID = "brandID";

    public final static String BEACON_DETECTED = "beaconDetected";
}
