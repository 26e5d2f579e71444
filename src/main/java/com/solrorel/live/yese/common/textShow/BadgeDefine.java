/*
 * Maps bracketed badge tokens such as "[badge205]" to mipmap resource ids, so text carrying these
 * tokens can be shown as images. The constructor fills one HashMap per instance; the static
 * helpers build or return tokens, and getResIdByText looks a token up in that map. Each fixed
 * token returned by the static getters matches a key put in initMap, so those tokens resolve to an
 * image.
 */
package com.solrorel.live.yese.common.textShow;

import android.content.Context;

import com.solrorel.live.yese.R;

import java.util.HashMap;

public class BadgeDefine {

    private Context mContext;
    /**
     * Token to resource id. It is built in the constructor and handed out by reference through
     * getBadgeResMap, and is null only before initMap runs, which the constructor rules out.
     */
    private HashMap<String, Integer> mBadgeResMap;

    /**
     * Token for the rose gift icon. It equals the literal key put last in initMap, so renaming one
     * without the other makes getResIdByText return null for this token.
     */
    public final static String ROSE_GIFT_TEXT = "[RoseGiftIcon]";

    /**
     * Calls initMap before returning, so every lookup method sees a filled map; each instance
     * builds its own copy of the table.
     */
    public BadgeDefine(Context context) {
        mContext = context;
        initMap();
    }

    /**
     * Fixed token "[badge702]", the same string getTextByBadgeId("702") builds; initMap maps it to
     * R.mipmap.badge702.
     */
    public static String getTextForSuperManagerBadge() {
        return "[badge702]";
    }

    /**
     * Fixed token "[badge700]", the first key of the 700 group in initMap, equal to
     * getTextByBadgeId("700").
     */
    public static String getTextForRoomManagerBadge() {
        return "[badge700]";
    }

    /**
     * Fixed token "[badge701]", mapped to R.mipmap.badge701 and equal to getTextByBadgeId("701").
     */
    public static String getTextForRoomVipBadge() {
        return "[badge701]";
    }

    /**
     * The only badge key with a word instead of a number after "badge";
     * getTextByBadgeId("TestUser") yields the same string, and it is the first key put in initMap.
     */
    public static String getTextForTestUserBadge() {

        return "[badgeTestUser]";

    }
    /**
     * Fixed token "[badge703]", the last key of the 700 group, mapped to R.mipmap.badge703.
     */
    public static String getActorBadgeText(){
        return "[badge703]";

    }

    /**
     * Returns the map itself, not a copy, so a caller that adds or removes entries changes what
     * getResIdByText returns for everyone using this instance.
     */
    public HashMap<String, Integer> getBadgeResMap() {
        return mBadgeResMap;
    }

    /**
     * A plain HashMap lookup that needs an exact, case-sensitive match of the whole token,
     * brackets included. Unmapped text such as "[badge540]" or "badge205" without brackets gives
     * null, as does a null text, and unboxing that result into an int throws NullPointerException.
     */
    public Integer getResIdByText(String text) {
        return mBadgeResMap.get(text);
    }

    /**
     * Wraps the id in the token format by concatenation: "205" gives "[badge205]". Nothing checks
     * that the result is mapped, and a null id yields "[badgenull]" by Java string concatenation,
     * which getResIdByText resolves to null.
     */
    public static String getTextByBadgeId(String badgeId) {
        return "[badge" + badgeId + "]";
    }

    /**
     * Assigns a fresh map on each call. Keys come in numbered groups, 200–224, 300–333, 400–423,
     * 500–536, 550–553, 700–703 and 800–803, plus the test-user and rose-gift tokens. The number
     * in each numeric key matches its resource name, so a new badge needs its image and one put
     * here.
     */
    private void initMap() {
        mBadgeResMap = new HashMap<>();

        mBadgeResMap.put("[badgeTestUser]", R.mipmap.badge_test_user);
        // The 200 group has 25 entries, 200 through 224 inclusive; 225 and above have no entry.
        mBadgeResMap.put("[badge200]", R.mipmap.badge200);
        mBadgeResMap.put("[badge201]", R.mipmap.badge201);
        mBadgeResMap.put("[badge202]", R.mipmap.badge202);
        mBadgeResMap.put("[badge203]", R.mipmap.badge203);
        mBadgeResMap.put("[badge204]", R.mipmap.badge204);
        mBadgeResMap.put("[badge205]", R.mipmap.badge205);
        mBadgeResMap.put("[badge206]", R.mipmap.badge206);
        mBadgeResMap.put("[badge207]", R.mipmap.badge207);
        mBadgeResMap.put("[badge208]", R.mipmap.badge208);
        mBadgeResMap.put("[badge209]", R.mipmap.badge209);
        mBadgeResMap.put("[badge210]", R.mipmap.badge210);
        mBadgeResMap.put("[badge211]", R.mipmap.badge211);
        mBadgeResMap.put("[badge212]", R.mipmap.badge212);
        mBadgeResMap.put("[badge213]", R.mipmap.badge213);
        mBadgeResMap.put("[badge214]", R.mipmap.badge214);
        mBadgeResMap.put("[badge215]", R.mipmap.badge215);
        mBadgeResMap.put("[badge216]", R.mipmap.badge216);
        mBadgeResMap.put("[badge217]", R.mipmap.badge217);
        mBadgeResMap.put("[badge218]", R.mipmap.badge218);
        mBadgeResMap.put("[badge219]", R.mipmap.badge219);
        mBadgeResMap.put("[badge220]", R.mipmap.badge220);
        mBadgeResMap.put("[badge221]", R.mipmap.badge221);
        mBadgeResMap.put("[badge222]", R.mipmap.badge222);
        mBadgeResMap.put("[badge223]", R.mipmap.badge223);
        mBadgeResMap.put("[badge224]", R.mipmap.badge224);

        // The 300 group has 34 entries, 300 through 333 inclusive.
        mBadgeResMap.put("[badge300]", R.mipmap.badge300);
        mBadgeResMap.put("[badge301]", R.mipmap.badge301);
        mBadgeResMap.put("[badge302]", R.mipmap.badge302);
        mBadgeResMap.put("[badge303]", R.mipmap.badge303);
        mBadgeResMap.put("[badge304]", R.mipmap.badge304);
        mBadgeResMap.put("[badge305]", R.mipmap.badge305);
        mBadgeResMap.put("[badge306]", R.mipmap.badge306);
        mBadgeResMap.put("[badge307]", R.mipmap.badge307);
        mBadgeResMap.put("[badge308]", R.mipmap.badge308);
        mBadgeResMap.put("[badge309]", R.mipmap.badge309);
        mBadgeResMap.put("[badge310]", R.mipmap.badge310);
        mBadgeResMap.put("[badge311]", R.mipmap.badge311);
        mBadgeResMap.put("[badge312]", R.mipmap.badge312);
        mBadgeResMap.put("[badge313]", R.mipmap.badge313);
        mBadgeResMap.put("[badge314]", R.mipmap.badge314);
        mBadgeResMap.put("[badge315]", R.mipmap.badge315);
        mBadgeResMap.put("[badge316]", R.mipmap.badge316);
        mBadgeResMap.put("[badge317]", R.mipmap.badge317);
        mBadgeResMap.put("[badge318]", R.mipmap.badge318);
        mBadgeResMap.put("[badge319]", R.mipmap.badge319);
        mBadgeResMap.put("[badge320]", R.mipmap.badge320);
        mBadgeResMap.put("[badge321]", R.mipmap.badge321);
        mBadgeResMap.put("[badge322]", R.mipmap.badge322);
        mBadgeResMap.put("[badge323]", R.mipmap.badge323);
        mBadgeResMap.put("[badge324]", R.mipmap.badge324);
        mBadgeResMap.put("[badge325]", R.mipmap.badge325);
        mBadgeResMap.put("[badge326]", R.mipmap.badge326);
        mBadgeResMap.put("[badge327]", R.mipmap.badge327);
        mBadgeResMap.put("[badge328]", R.mipmap.badge328);
        mBadgeResMap.put("[badge329]", R.mipmap.badge329);
        mBadgeResMap.put("[badge330]", R.mipmap.badge330);
        mBadgeResMap.put("[badge331]", R.mipmap.badge331);
        mBadgeResMap.put("[badge332]", R.mipmap.badge332);
        mBadgeResMap.put("[badge333]", R.mipmap.badge333);


        // The 400 group has 24 entries, 400 through 423 inclusive.
        mBadgeResMap.put("[badge400]", R.mipmap.badge400);
        mBadgeResMap.put("[badge401]", R.mipmap.badge401);
        mBadgeResMap.put("[badge402]", R.mipmap.badge402);
        mBadgeResMap.put("[badge403]", R.mipmap.badge403);
        mBadgeResMap.put("[badge404]", R.mipmap.badge404);
        mBadgeResMap.put("[badge405]", R.mipmap.badge405);
        mBadgeResMap.put("[badge406]", R.mipmap.badge406);
        mBadgeResMap.put("[badge407]", R.mipmap.badge407);
        mBadgeResMap.put("[badge408]", R.mipmap.badge408);
        mBadgeResMap.put("[badge409]", R.mipmap.badge409);
        mBadgeResMap.put("[badge410]", R.mipmap.badge410);
        mBadgeResMap.put("[badge411]", R.mipmap.badge411);
        mBadgeResMap.put("[badge412]", R.mipmap.badge412);
        mBadgeResMap.put("[badge413]", R.mipmap.badge413);
        mBadgeResMap.put("[badge414]", R.mipmap.badge414);
        mBadgeResMap.put("[badge415]", R.mipmap.badge415);
        mBadgeResMap.put("[badge416]", R.mipmap.badge416);
        mBadgeResMap.put("[badge417]", R.mipmap.badge417);
        mBadgeResMap.put("[badge418]", R.mipmap.badge418);
        mBadgeResMap.put("[badge419]", R.mipmap.badge419);
        mBadgeResMap.put("[badge420]", R.mipmap.badge420);
        mBadgeResMap.put("[badge421]", R.mipmap.badge421);
        mBadgeResMap.put("[badge422]", R.mipmap.badge422);
        mBadgeResMap.put("[badge423]", R.mipmap.badge423);


        // The 500 group runs from 500 through 536.
        mBadgeResMap.put("[badge500]", R.mipmap.badge500);
        mBadgeResMap.put("[badge501]", R.mipmap.badge501);
        mBadgeResMap.put("[badge502]", R.mipmap.badge502);
        mBadgeResMap.put("[badge503]", R.mipmap.badge503);
        mBadgeResMap.put("[badge504]", R.mipmap.badge504);
        mBadgeResMap.put("[badge505]", R.mipmap.badge505);
        mBadgeResMap.put("[badge506]", R.mipmap.badge506);
        mBadgeResMap.put("[badge506]", R.mipmap.badge506);
        mBadgeResMap.put("[badge507]", R.mipmap.badge507);
        mBadgeResMap.put("[badge508]", R.mipmap.badge508);
        mBadgeResMap.put("[badge509]", R.mipmap.badge509);
        mBadgeResMap.put("[badge510]", R.mipmap.badge510);
        mBadgeResMap.put("[badge511]", R.mipmap.badge511);
        mBadgeResMap.put("[badge512]", R.mipmap.badge512);
        mBadgeResMap.put("[badge513]", R.mipmap.badge513);
        mBadgeResMap.put("[badge514]", R.mipmap.badge514);
        mBadgeResMap.put("[badge515]", R.mipmap.badge515);
        mBadgeResMap.put("[badge516]", R.mipmap.badge516);
        mBadgeResMap.put("[badge517]", R.mipmap.badge517);
        mBadgeResMap.put("[badge518]", R.mipmap.badge518);
        mBadgeResMap.put("[badge519]", R.mipmap.badge519);
        mBadgeResMap.put("[badge520]", R.mipmap.badge520);
        mBadgeResMap.put("[badge521]", R.mipmap.badge521);
        mBadgeResMap.put("[badge522]", R.mipmap.badge522);
        mBadgeResMap.put("[badge523]", R.mipmap.badge523);
        mBadgeResMap.put("[badge524]", R.mipmap.badge524);
        mBadgeResMap.put("[badge525]", R.mipmap.badge525);
        mBadgeResMap.put("[badge526]", R.mipmap.badge526);
        mBadgeResMap.put("[badge527]", R.mipmap.badge527);
        mBadgeResMap.put("[badge528]", R.mipmap.badge528);
        mBadgeResMap.put("[badge529]", R.mipmap.badge529);
        mBadgeResMap.put("[badge530]", R.mipmap.badge530);
        mBadgeResMap.put("[badge531]", R.mipmap.badge531);
        mBadgeResMap.put("[badge532]", R.mipmap.badge532);
        mBadgeResMap.put("[badge533]", R.mipmap.badge533);
        mBadgeResMap.put("[badge534]", R.mipmap.badge534);
        mBadgeResMap.put("[badge535]", R.mipmap.badge535);
        mBadgeResMap.put("[badge536]", R.mipmap.badge536);

        // A separate 550–553 group; 537 to 549 have no entry, so tokens built for them resolve to
        // null.
        mBadgeResMap.put("[badge550]", R.mipmap.badge550);
        mBadgeResMap.put("[badge551]", R.mipmap.badge551);
        mBadgeResMap.put("[badge552]", R.mipmap.badge552);
        mBadgeResMap.put("[badge553]", R.mipmap.badge553);


        //房间管理 700
        mBadgeResMap.put("[badge700]", R.mipmap.badge700);
        // getTextForRoomVipBadge returns "[badge701]", getTextForSuperManagerBadge returns
        // "[badge702]" and getActorBadgeText returns "[badge703]", so these keys must keep their
        // exact spelling.
        mBadgeResMap.put("[badge701]", R.mipmap.badge701);
        mBadgeResMap.put("[badge702]", R.mipmap.badge702);
        mBadgeResMap.put("[badge703]", R.mipmap.badge703);


        // The 800 group holds four entries, 800 to 803. No static helper returns these, so they
        // are reached only through getTextByBadgeId or a literal token.
        mBadgeResMap.put("[badge800]", R.mipmap.badge800);
        mBadgeResMap.put("[badge801]", R.mipmap.badge801);
        mBadgeResMap.put("[badge802]", R.mipmap.badge802);
        mBadgeResMap.put("[badge803]", R.mipmap.badge803);


        // The key is written as a literal rather than through ROSE_GIFT_TEXT; the two must stay
        // equal for the constant to resolve to R.mipmap.chat_rose_btn.
        mBadgeResMap.put("[RoseGiftIcon]", R.mipmap.chat_rose_btn);
    }

}
