package com.velnovel.android.da.service.engine.monitor.networkContext;

import com.velnovel.android.da.common.util.NumberUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a mobile country code (ITU-T E.212) to the ISO 3166 country code, lower case as
 * TelephonyManager reports it.
 */
public final class CarrierUtils {

    /** Three digits of MCC followed by two letters of ISO code, for each country. */
    private static final String MCC_ISO =
            "202gr204nl206be208fr212mc213ad214es216hu218ba219hr220rs221xk222it225va226ro228ch230cz231sk232at"
            + "234gb235gb238dk240se242no244fi246lt247lv248ee250ru255ua257by259md260pl262de266gi268pt270lu"
            + "272ie274is276al278mt280cy282ge283am284bg286tr288fo290gl292sm293si294mk295li297me"
            + "302ca308pm310us311us312us313us314us315us316us330pr332vi334mx338jm340gp342bb344ag346ky348vg"
            + "350bm352gd354ms356kn358lc360vc362cw363aw364bs365ai366dm368cu370do372ht374tt376tc"
            + "400az401kz402bt404in405in406in410pk412af413lk414mm415lb416jo417sy418iq419kw420sa421ye422om"
            + "424ae425il426bh427qa428mn429np430ae431ae432ir434uz436tj437kg438tm440jp441jp450kr452vn454hk"
            + "455mo456kh457la460cn461cn466tw467kp470bd472mv"
            + "502my505au510id514tl515ph520th525sg528bn530nz536nr537pg539to540sb541vu542fj543wf544as545ki"
            + "546nc547pf548ck549ws550fm551mh552pw553tv555nu"
            + "602eg603dz604ma605tn606ly607gm608sn609mr610ml611gn612ci613bf614ne615tg616bj617mu618lr619sl"
            + "620gh621ng622td623cf624cm625cv626st627gq628ga629cg630cd631ao632gw633sc634sd635rw636et637so"
            + "638dj639ke640tz641ug642bi643mz645zm646mg647re648zw649na650mw651ls652bw653sz654km655za657er659ss"
            + "702bz704gt706sv708hn710ni712cr714pa716pe722ar724br730cl732co734ve736bo738gy740ec742gf744py"
            + "746sr748uy750fk";

    private static final Map<Integer, String> COUNTRIES = new HashMap<Integer, String>();

    static {
        for (int i = 0; i + 5 <= MCC_ISO.length(); i += 5) {
            COUNTRIES.put(Integer.parseInt(MCC_ISO.substring(i, i + 3)), MCC_ISO.substring(i + 3, i + 5));
        }
    }

    private CarrierUtils() {
    }

    /**
     * The country of the MCC, or null if the MCC is null, not a number or not known.
     */
    public static String getCountryIso(String mcc) {
        return mcc == null ? null : getCountryIso(NumberUtils.parseInt(mcc));
    }

    /**
     * The country of the MCC, or null if not known.
     */
    public static String getCountryIso(int mcc) {
        return COUNTRIES.get(mcc);
    }
}
