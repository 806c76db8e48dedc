/*
 * Maps US state, territory and armed forces region names to their two-letter postal codes. A
 * static table built once at class load holds lowercase names with single spaces. toStateCode
 * normalizes its input the same way and returns the uppercase code on a match. On a miss it
 * returns the input uppercased.
 */
package com.calvafen.mobile.consumer.util;

import java.util.HashMap;
import java.util.Map;

public class StateCodes {
    /**
     * Keys contain only lowercase letters and single spaces, matching what toStateCode produces.
     * Several keys share a value: "district of columbia" and "washington dc" both give "dc". The
     * map is written only in the static block below.
     */
    private static final Map<String, String> stateCodes = new HashMap<>();
    static {
        stateCodes.put("alabama", "al");
        stateCodes.put("alaska", "ak");
        stateCodes.put("arizona", "az");
        stateCodes.put("arkansas", "ar");
        stateCodes.put("california", "ca");
        stateCodes.put("colorado", "co");
        stateCodes.put("connecticut", "ct");
        stateCodes.put("delaware", "de");
        stateCodes.put("florida", "fl");
        stateCodes.put("georgia", "ga");
        stateCodes.put("hawaii", "hi");
        stateCodes.put("idaho", "id");
        stateCodes.put("illinois", "il");
        stateCodes.put("indiana", "in");
        stateCodes.put("iowa", "ia");
        stateCodes.put("kansas", "ks");
        stateCodes.put("kentucky", "ky");
        stateCodes.put("louisiana", "la");
        stateCodes.put("maine", "me");
        stateCodes.put("maryland", "md");
        stateCodes.put("massachusetts", "ma");
        stateCodes.put("michigan", "mi");
        stateCodes.put("minnesota", "mn");
        stateCodes.put("mississippi", "ms");
        stateCodes.put("missouri", "mo");
        stateCodes.put("montana", "mt");
        stateCodes.put("nebraska", "ne");
        stateCodes.put("nevada", "nv");
        stateCodes.put("new hampshire", "nh");
        stateCodes.put("new jersey", "nj");
        stateCodes.put("new mexico", "nm");
        stateCodes.put("new york", "ny");
        stateCodes.put("north carolina", "nc");
        stateCodes.put("north dakota", "nd");
        stateCodes.put("ohio", "oh");
        stateCodes.put("oklahoma", "ok");
        stateCodes.put("oregon", "or");
        stateCodes.put("pennsylvania", "pa");
        stateCodes.put("rhode island", "ri");
        stateCodes.put("south carolina", "sc");
        stateCodes.put("south dakota", "sd");
        stateCodes.put("tennessee", "tn");
        stateCodes.put("texas", "tx");
        stateCodes.put("utah", "ut");
        stateCodes.put("vermont", "vt");
        stateCodes.put("virginia", "va");
        stateCodes.put("washington", "wa");
        stateCodes.put("west virginia", "wv");
        stateCodes.put("wisconsin", "wi");
        stateCodes.put("wyoming", "wy");
        stateCodes.put("american samoa", "as");
        stateCodes.put("district of columbia", "dc");
        stateCodes.put("washington dc", "dc");
        stateCodes.put("federated states of micronesia", "fm");
        stateCodes.put("micronesia", "fm");
        stateCodes.put("guam", "gu");
        stateCodes.put("marshall islands", "mh");
        stateCodes.put("northern mariana islands", "mp");
        stateCodes.put("palau", "pw");
        stateCodes.put("puerto rico", "pr");
        stateCodes.put("virgin islands", "vi");
        // Each armed forces region appears twice, once spelled out and once with the "af" prefix.
        // Africa, Canada, Europe and the Middle East all map to "ae".
        stateCodes.put("armed forces africa", "ae");
        stateCodes.put("armed forces americas", "aa");
        stateCodes.put("armed forces canada", "ae");
        stateCodes.put("armed forces europe", "ae");
        stateCodes.put("armed forces middle east", "ae");
        stateCodes.put("armed forces pacific", "ap");
        stateCodes.put("af africa", "ae");
        stateCodes.put("af americas", "aa");
        stateCodes.put("af canada", "ae");
        stateCodes.put("af europe", "ae");
        stateCodes.put("af middle east", "ae");
        stateCodes.put("af pacific", "ap");
    }

    public static String toStateCode(String state) {
        // Removes every character that is not an ASCII letter or space, then lowercases.
        // "Washington, D.C." becomes "washington dc" and returns "DC". Spaces are kept as typed,
        // so "New  York" with two spaces matches no key. A null state throws here.
        String lookupCode = state.replaceAll("[^a-zA-Z ]", "").toLowerCase();
        if (stateCodes.containsKey(lookupCode)) {
            return stateCodes.get(lookupCode).toUpperCase();
        }

        // On a miss the original string is uppercased, not the cleaned one: "N.Y." cleans to "ny",
        // which is not a key, so "N.Y." is returned.
        return state.toUpperCase();
    }
}
