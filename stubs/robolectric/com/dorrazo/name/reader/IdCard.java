// Stand-in for a mainland ID card, as the stand-in readers hold it: its text fields, its WLT
// photo bytes and the 8-byte serial it answers a select with.
package com.dorrazo.name.reader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class IdCard {
    final String name;
    final String sex;
    final String nation;
    final String birthday;
    final String address;
    final String id;
    final String agency;
    final String start;
    final String end;
    final byte[] wlt;
    final byte[] serial;

    /** sex "1" or "2", nation a two-digit code, dates yyyyMMdd (end may be 长期). */
    public IdCard(String name, String sex, String nation, String birthday, String address, String id,
            String agency, String start, String end, byte[] wlt, byte[] serial) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
        this.agency = agency;
        this.start = start;
        this.end = end;
        this.wlt = wlt;
        this.serial = serial;
    }

    /** The card's 256-byte text: each field UTF-16LE in its fixed width, padded with spaces. */
    byte[] text() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, name, 15);
        put(out, sex, 1);
        put(out, nation, 2);
        put(out, birthday, 8);
        put(out, address, 35);
        put(out, id, 18);
        put(out, agency, 15);
        put(out, start, 8);
        put(out, end, 8);
        put(out, "", 18);
        return out.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, String value, int chars) {
        StringBuilder text = new StringBuilder(value);
        while (text.length() < chars) {
            text.append(' ');
        }
        out.write(text.substring(0, chars).getBytes(StandardCharsets.UTF_16LE), 0, chars * 2);
    }
}
