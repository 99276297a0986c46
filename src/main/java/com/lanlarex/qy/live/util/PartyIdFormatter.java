/*
 * Builds a party label: "party" followed by the id left-padded with zeros to eight characters, so
 * "123" gives "party00000123". Ids of eight or more characters get no padding, and null returns
 * null.
 */
package com.lanlarex.qy.live.util;

public abstract class PartyIdFormatter {
    public static String formatPartyId(String partyId) {
        if (partyId == null) {
            return null;
        }

        int missingZeros = 8 - partyId.length();
        StringBuilder builder = new StringBuilder();
        builder.append("party");
        for(int i = 0; i < missingZeros; i++) {
            builder.append("0");
        }
        builder.append(partyId);
        return builder.toString();
    }
}
