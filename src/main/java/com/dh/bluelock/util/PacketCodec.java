/*
 * Builds hexadecimal command frames for a device protocol and splits hex response strings into
 * fields. Each builder joins an optional key, a command and fixed-width hex fields into a data
 * string. It prefixes a one-byte length and appends an XOR checksum computed by computeChecksum.
 * Several builders also derive numeric access codes from DigestUtil digests combined with packed
 * date and time fields. The parsers remove spaces, skip the first twelve hex characters and append
 * fixed-width substrings to a list the caller supplies. The builders depend on each other only
 * through the shared helpers and the current clock, so no call order is needed.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PacketCodec {
    /**
     * Read only by getCachedValue, which looks up a single fixed key.
     */
    private static final Map valueCache = new CacheMap();
    /**
     * Shared zero-length array, so callers can get an empty result without allocating a new one.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    static final Map sessionCache = new TempMap();
    private static String dateTimePattern = "";
    /**
     * Shared static formatter used by parseDateTimeHex. SimpleDateFormat keeps internal state
     * while formatting, so calls on different threads need outside coordination.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.CHINA);
    private static String datePattern = "";
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);

    /**
     * Common response layout: after spaces are removed, the first 12 hex characters (6 bytes) are
     * skipped, then 8 characters (4 bytes) and 1 byte are taken. With only 20 or 21 characters,
     * the first field is added before the second substring throws, so the caller's list is left
     * partly filled.
     */
    public static List parseTwoFieldRecordA(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Reads a fixed header and then a run of 28-character entries. Each entry is one byte, eight
     * bytes, one byte, and a four-byte packed timestamp that is turned into formatted text.
     */
    public static List parseRepeatingRecordB(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 26));
        fields.add(raw.substring(26, 30));
        // Integer division drops any tail shorter than a full entry. For example, a 62-character
        // string gives (62 - 30) / 28 = 1 entry, and its last 4 characters are ignored.
        int count = (raw.length() - 30) / 28;
        int offset = 30;
        for (int i = 0; i < count; i++) {
            fields.add(raw.substring(offset, offset + 2));
            offset += 2;
            fields.add(raw.substring(offset, offset + 16));
            offset += 16;
            fields.add(raw.substring(offset, offset + 2));
            offset += 2;
            // Uses the same bit layout as packDateTime, so the value comes back as a formatted
            // date string rather than hex.
            fields.add(parseDateTimeHex(raw.substring(offset, offset + 8)));
            offset += 8;
        }
        return fields;
    }

    public static List parseTwoFieldRecordC(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * The byte at offset 22 gives the length of the payload that follows. The payload is turned
     * into bytes and decoded to text with the named charset.
     */
    public static List parseDecodedRecordD(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        String lenStr = raw.substring(22, 24);
        fields.add(lenStr);

        try {
            int byteLen = Integer.parseInt(lenStr, 16);
            // The length counts bytes, so the hex span is twice as long. For example, "05" selects
            // the 10 characters from 24 to 34.
            String hexData = raw.substring(24, 24 + byteLen * 2);
            byte[] data = hexToBytes(hexData);
            String decoded = new String(data, "");
            fields.add(decoded);
        } catch (Exception e) {
            // Ignore
        }
        return fields;
    }

    public static List parseTwoFieldRecordUpperE(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static final int getCachedValue() {
        // Casts the stored value to Integer and unboxes it, so the entry must hold an Integer.
        return ((Integer) valueCache.get("")).intValue();
    }

    /**
     * Turns value into uppercase hex of exactly length characters. Longer results keep their
     * rightmost digits and shorter ones are padded on the left with '0'. Every fixed-width field
     * in the frames goes through here, so values that are too large wrap silently.
     */
    public static String toPaddedHex(int value, int length) {
        String hex = Integer.toHexString(value).toUpperCase();
        int len = hex.length();

        // Keeps the low-order digits. For example, 0x1A3 with length 2 gives "A3", and -1
        // (toHexString "FFFFFFFF") with length 2 gives "FF".
        if (len > length) {
            hex = hex.substring(len - length, len);
        } else if (len != length) {
            // Pads on the left, so 5 with length 4 becomes "0005".
            StringBuffer sb = new StringBuffer(hex);
            for (int i = 0; i < length - len; i++) {
                sb.insert(0, '0');
            }
            hex = sb.toString();
        }
        return hex;
    }

    // Packs date and time into a 32-bit field, returned as 8 hex characters
    private static String packDateTime(int year, int month, int day,
                                        int hour, int minute, int second) {
        // Years above 2000 become offsets. Smaller values are taken as offsets already, which is
        // why buildRangePacket can subtract 2000 first without harm.
        if (year > 2000) {
            year -= 2000;
        }
        // Bit layout, high to low: year 6 bits, month 4, day 5, hour 5, minute 6, second 6. For
        // example, month 3 gives 3<<22 = 0x00C00000 and minute 30 gives 30<<6 = 0x780. The masks
        // drop any bits that overflow a field.
        int packed = (year << 26) & 0xFC000000 |
                     (month << 22) & 0x03C00000 |
                     (day << 17) & 0x003E0000 |
                     (hour << 12) & 0x0001F000 |
                     (minute << 6) & 0x00000FC0 |
                     (second & 0x0000003F);
        return toPaddedHex(packed, 8);
    }

    /**
     * Hashes the device code, channel and base date, keeps the first digest byte, and mixes its
     * two nibbles with the half-hour slot indices of the start and end times. The packed value is
     * returned in decimal.
     */
    public static String buildTimeSlotCode(int deviceCode, int channel,
                                            Date baseDate, Date startTime,
                                            Date endTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Input to the hash: device code 2 bytes, then channel, two-digit year offset, month and
        // day at 1 byte each.
        String input = "" + toPaddedHex(deviceCode, 4)
                + toPaddedHex(channel, 2)
                + toPaddedHex(year, 2)
                + toPaddedHex(month, 2)
                + toPaddedHex(day, 2);
        byte[] digest = DigestUtil.digest(input);
        String hex = DigestUtil.toHex(digest);
        // A 32-character digest is cut to its first 16 characters. Only the first byte is used
        // after that.
        if (hex.length() == 32) {
            hex = hex.substring(0, 16);
        }
        byte[] hash = hexToBytes(hex);
        byte b = (byte) (hash[0] & 0xFF);

        cal.setTime(startTime);
        // Counts half-hour slots since midnight. For example, 09:45 is 585 minutes, and 585 / 30 =
        // 19. Division happens before the mask, and the largest value, at 23:59, is 47.
        int startVal = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE))
                / 30 & 0x3F;
        cal.setTime(endTime);
        int endVal = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE))
                / 30 & 0x3F;

        // Bit positions: start bits 0-1 at 2-3, start bits 2-5 at 16-19, hash low nibble at 12-15,
        // end bits 0-3 at 8-11, end bits 4-5 at 0-1, hash high nibble at 4-7. With start 19 and
        // end 36 (18:00) the slot bits alone are 0x4040E. Since start is at most 47, bits 16-19
        // hold at most 11, so the value stays at or below 0xBFFFF (786431).
        int encoded = (startVal & 0x03) << 2
                | ((startVal & 0x3C) >> 2 & 0x0F) << 16
                | (b & 0x0F) << 12
                | (endVal & 0x0F) << 8
                | (endVal & 0x30) >> 4
                | ((b & 0xF0) >> 4 & 0x0F) << 4;
        String result = "" + encoded;
        while (result.length() < 6) {
            result = "" + result;
        }
        if (result.length() > 6) {
            result = "";
        }
        return result;
    }

    /**
     * Appends the last 16 hex characters (8 bytes) of the key's digest and the packed current time
     * after a prefix. Mode 2 selects the other prefix literal.
     */
    public static String buildHashedPacket(String key, int mode) {
        String prefix = "";
        if (2 == mode) {
            prefix = "";
        }

        String data = prefix + "";
        byte[] digest = DigestUtil.digest(key);
        String hex = DigestUtil.toHex(digest);
        if (hex.length() == 32) {
            hex = hex.substring(16, 32);
        }
        data = data + hex;
        data = data + currentTimestampHex();

        // The length byte is the data's byte count plus one. For example, data "0102" is 4
        // characters, or 2 bytes, so the length is "03". This and every other builder assume data
        // is made only of hex pairs; an odd length loses its half byte when divided.
        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        // The checksum covers the length byte and the data. The receiver can recompute it by
        // XOR-ing every byte before the last one.
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * The smallest keyed frame: selected key, command, length and checksum, with no payload.
     */
    public static String buildKeyedPacket(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Adds the packed current time and a 2-byte counter. For example, 70000 is "11170" in hex and
     * is cut to "1170".
     */
    public static String buildKeyedPacketWithCounter(String key, String cmd, int counter) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + currentTimestampHex();
        data = data + toPaddedHex(counter, 4);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Uses key as given without selectKey, so the key goes in even when cmd is not 8 characters.
     * The fields are 1 byte and then 2 bytes.
     */
    public static String buildKeyedPacketWith2Ints(String key, String cmd, int val1, int val2) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        data = data + toPaddedHex(val2, 4);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Field widths in bytes are 2, 2, 1, 2, in that order after the command.
     */
    public static String buildKeyedPacketWith4Ints(String key, String cmd, int val0, int val1, int val2, int val3) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val0, 4);
        data = data + toPaddedHex(val1, 4);
        data = data + toPaddedHex(val2, 2);
        data = data + toPaddedHex(val3, 4);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * The same as the four-value layout with one more byte field at the end.
     */
    public static String buildKeyedPacketWith5Ints(String key, String cmd, int val0, int val1, int val2, int val3, int val4) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val0, 4);
        data = data + toPaddedHex(val1, 4);
        data = data + toPaddedHex(val2, 2);
        data = data + toPaddedHex(val3, 4);
        data = data + toPaddedHex(val4, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Writes each date and time part as a separate byte, unlike the bit-packed form used by
     * packDateTime.
     */
    public static String buildTimestampPacket(String key, String cmd, int year, int month,
                                               int day, int hour, int minute, int second) {
        if (year > 2000) {
            year -= 2000;
        }
        // Only seconds wrap, so 75 becomes 15. Hour and minute are written unchanged and are cut
        // to one byte by toPaddedHex.
        int secondOfMinute = second % 60;

        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(year, 2);
        data = data + toPaddedHex(month, 2);
        data = data + toPaddedHex(day, 2);
        data = data + toPaddedHex(hour, 2);
        data = data + toPaddedHex(minute, 2);
        data = data + toPaddedHex(secondOfMinute, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Text goes in before the two numbers, so it must already be hex pairs for the length byte to
     * be right.
     */
    public static String buildKeyedPacketWithText(String key, String cmd, int val1, int val2, String text) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + text;
        data = data + toPaddedHex(val1, 4);
        data = data + toPaddedHex(val2, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Builds a one-byte value followed by text. The result may be replaced by the dated form
     * below.
     */
    public static String buildDefaultEndPacket(String key, String cmd, int val1, String text) {
        String selectedKey = selectKey(key, cmd);

        String data = "";
        data = data + selectedKey;
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        data = data + text;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        if ("".equals("")) {
            // The replacement reuses the key chosen above and passes FFFFFFFF as the extra field.
            // It stamps the current time through buildDatedPacket, which calls selectKey again
            // with the same cmd.
            packet = buildDatedPacket(selectedKey, cmd, val1, text, "FFFFFFFF", new Date());
        }
        return packet;
    }

    /**
     * Appends a packed end-of-day stamp (23:59:59) for the given date after the value, text and
     * extra field.
     */
    public static String buildRangePacket(String key, String cmd, int val1, String text,
                                           String extra, int year, int month, int day) {
        if (year > 2000) {
            year -= 2000;
        }

        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        data = data + text;
        data = data + extra;
        // Hour, minute and second are fixed, so only the day counts. The year was already reduced
        // above, so packDateTime leaves it alone.
        data = data + packDateTime(year, month, day, 23, 59, 59);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Like buildRangePacket, but packs the full date and time taken from a Date.
     */
    public static String buildDatedPacket(String key, String cmd, int val1, String text,
                                           String extra, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        data = data + text;
        data = data + extra;
        // Calendar months start at 0, hence the +1. The year goes in as a full year, and
        // packDateTime reduces it.
        data = data + packDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Pairs each entry of times with the packed value of the matching entry in endTimes. The count
     * comes from times, so endTimes needs at least as many elements or get throws.
     */
    public static String buildMultiSlotPacket(String key, String cmd, int val1,
                                               List times, List endTimes) {
        int count = times.size();
        String dateStr = "";
        for (int i = 0; i < count; i++) {
            Date date = (Date) endTimes.get(i);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            String dateHex = packDateTime(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND));
            // Each entry is cast to String and copied as is, so it must already be hex text.
            dateStr = dateStr + (String) times.get(i) + dateHex;
        }

        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        // The count is one byte, so 300 entries ("12C") would be written as "2C".
        data = data + toPaddedHex(count, 2);
        data = data + dateStr;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * The text is added raw, so it must already be hex. Otherwise both the length and the checksum
     * are wrong.
     */
    public static String buildStringPacket(String key, String cmd, String text) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + text;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Turns the string data into hex using the platform default charset. It puts a one-byte byte
     * count before the payload and a 2-byte value and the text after the command.
     */
    public static String buildHexPayloadPacket(String key, String cmd, String text, int val, String data) {
        String selectedKey = selectKey(key, cmd);
        String hexPayload = bytesToHex(data.getBytes());

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + toPaddedHex(val, 4);
        content = content + text;
        content = content + "";
        // The length is counted in bytes. For example, "AB" becomes bytes 0x41 0x42, or "4142", so
        // the length is "02".
        content = content + toPaddedHex(hexPayload.length() / 2, 2);
        content = content + hexPayload;

        String len = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + len + content;
        packet = packet + computeChecksum(len + content);
        return packet;
    }

    /**
     * Builds a decimal code from nibbles taken from the date's year, month and day, val1, the flag
     * and two digest bits. The digest input uses the current month, not the month of date, so the
     * code changes with the month it is generated in.
     */
    public static String buildFlagCode(String key, String cmd, Date date, int val1, boolean flag) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The year counts from 2016 and only its low 4 bits are kept, so the offset wraps every 16
        // years.
        int year = cal.get(Calendar.YEAR) - 2016;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int flagVal = !flag ? 0 : 1;

        Calendar now = Calendar.getInstance();
        // Drops the first two characters of key, so a key shorter than 2 characters throws.
        String seed = toPaddedHex(now.get(Calendar.MONTH) + 1, 2) + key.substring(2, key.length());
        String hash = DigestUtil.toHex(DigestUtil.digest(seed + cmd));
        if (hash.length() == 32) {
            hash = hash.substring(0, 16);
        }

        byte[] hashBytes = hexToBytes(hash);
        byte b0 = (byte) (hashBytes[0] & 0xFF);
        // Only the lowest bit of the second hash byte is used, as part2c.
        byte b1 = (byte) (hashBytes[1] & 0x01);

        int part6 = year & 0x0F;
        // Day is split across two nibbles: bits 2-4 share part5 with val1 bit 0 at bit 3, and bits
        // 0-1 go into bits 2-3 of part3.
        int part4 = (day >> 2) & 0x0F;
        int part5a = (val1 & 0x01) << 3;
        int part5 = (part5a | part4) & 0x0F;
        int part3a = (day & 0x03) << 2;
        int part3b = (month >> 2) & 0x0F;
        int part3 = (part3a | part3b) & 0x0F;
        // part2 holds the flag at bit 1, month bits 0-1 at bits 2-3, and the hash bit at bit 0.
        // Month bits 2-3 go into part3.
        int part2a = (flagVal & 0x01) << 1;
        int part2b = (month & 0x03) << 2;
        int part2c = b1 & 0x01;
        int part2 = (part2a | part2b | part2c) & 0x0F;
        int part1a = (b0 & 0xF0) >> 4;
        int part1 = part1a & 0x0F;
        int part0 = b0 & 0x0F;
        // Carries val1 bits 1-4. Bit 0 goes into part5, so val1 can use 5 bits.
        int part5giving = (val1 >> 1) & 0x0F;

        String debug = "" + part6 + "" + part5giving + "" + part5 + "" + part3 + "" + part2 + "" + part1 + "" + part0;
        logDebug(debug);

        // Nibble order, high to low: part6, part5, part0, part5giving, part3, part1, part2. With
        // part6 up to 15 the value can exceed eight decimal digits.
        int result = (part6 << 24) | (part5 << 20);
        result = result | (part0 << 16) | (part5giving << 12) | (part3 << 8) | (part1 << 4) | part2;
        debug = "" + result;
        logDebug(debug);

        String code = "" + result;
        while (code.length() < 8) {
            code = "" + code;
        }
        if (code.length() > 8) {
            code = "";
        }
        return code;
    }

    /**
     * Writes a one-byte element count followed by one byte per element. Each element must be an
     * Integer or the cast throws, and values above 255 keep only their low byte.
     */
    public static String buildListPacket(String key, String cmd, List values) {
        String selectedKey = selectKey(key, cmd);
        String len = toPaddedHex(values.size(), 2);
        String data = "";
        for (int i = 0; i < values.size(); i++) {
            data = data + toPaddedHex(((Integer) values.get(i)).intValue(), 2);
        }

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + len;
        content = content + data;

        String packetLen = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + packetLen + content;
        packet = packet + computeChecksum(packetLen + content);
        return packet;
    }

    /**
     * Uses the same digest input and first byte as buildTimeSlotCode. It packs a 10-bit slot
     * number and a 1-bit duration flag around the hash nibbles.
     */
    public static String buildSixCharCode(Date date, int deviceCode, int channel, int slot, int duration) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String input = "" + toPaddedHex(deviceCode, 4)
                + toPaddedHex(channel, 2)
                + toPaddedHex(year, 2)
                + toPaddedHex(month, 2)
                + toPaddedHex(day, 2);
        byte[] digest = DigestUtil.digest(input);
        String hex = DigestUtil.toHex(digest);
        if (hex.length() == 32) {
            hex = hex.substring(0, 16);
        }
        byte[] hash = hexToBytes(hex);
        byte b = (byte) (hash[0] & 0xFF);

        int part0 = b & 0x0F;
        int part1 = (b & 0xF0) >> 4 & 0x0F;
        // For example, slot 100: part3 = (4<<1)|duration, so 9 when duration is 1; part4 = (100 &
        // 0x78)>>3 = 12; part5 = 0.
        int part2 = slot & 0x3FF;
        int part3 = ((part2 & 0x07) << 1 | duration & 0x01) & 0x0F;
        int part4 = ((part2 & 0x78) >> 3) & 0x0F;
        int part5 = (part2 & 0x380) >> 7 & 0x0F;

        // part5 is at most 7, so the result stays below 0x80000 (524288) and never has more than
        // six decimal digits.
        int result = part5 << 16 | part1 << 12 | part4 << 8
                | part3 << 4 | part0;
        String code = "" + result;
        while (code.length() < 6) {
            code = "" + code;
        }
        if (code.length() > 6) {
            code = "";
        }
        return code;
    }

    /**
     * Writes each byte as two uppercase hex digits. Masking with 0xFF stops negative bytes from
     * producing sign-extended text.
     */
    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0xFF;
            String s = Integer.toHexString(val);
            // Single-digit values get a leading zero, so 0x0A becomes "0A", never "A".
            if (s.length() == 1) {
                s = new StringBuilder(String.valueOf('0')).append(s).toString();
            }
            hex = hex + s.toUpperCase();
        }
        return hex;
    }

    /**
     * The two header fields plus one byte at offset 22. Input shorter than 24 characters throws.
     */
    public static List parseThreeFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        return fields;
    }

    /**
     * Builds each byte from two characters, each decoded separately with Byte.decode. The first is
     * shifted into the high nibble and XOR-ed with the second. For example, "37" gives 0x30 ^ 0x07
     * = 0x37. A trailing odd character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        byte[] input = hex.getBytes();
        for (int i = 0; i < input.length / 2; i++) {
            byte high = input[i * 2];
            byte low = input[i * 2 + 1];
            String highStr = new StringBuilder(String.valueOf("")).append(new String(new byte[]{high})).toString();
            String lowStr = new StringBuilder(String.valueOf("")).append(new String(new byte[]{low})).toString();
            byte shifted = (byte) (Byte.decode(highStr).byteValue() << 4);
            result[i] = (byte) (shifted ^ Byte.decode(lowStr).byteValue());
        }
        return result;
    }

    /**
     * A frame holding only four FF bytes, so the length byte is 4 + 1 = "05".
     */
    public static String buildEmptyPacket() {
        String data = "";
        data = data + "ffffffff";

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Returns the byte at characters 6-8 only when the input has at least 8 characters and its
     * first four match the literal compared against.
     */
    public static String parseStatusByte(String raw) {
        raw = raw.replace(" ", "");
        String result = "";
        if (8 <= raw.length()) {
            String prefix = raw.substring(0, 4);
            if ("".equals(prefix)) {
                result = raw.substring(6, 8);
            }
        }
        return result;
    }

    /**
     * The same layout as buildKeyedPacket: key if selected, command, length and checksum.
     */
    public static String buildBasicPacket(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Hex-encodes the text with the default charset and writes its byte count, not its character
     * count, as a one-byte length. Text longer than 255 bytes wraps.
     */
    public static String buildBytesPacket(String key, String cmd, String text) {
        String selectedKey = selectKey(key, cmd);
        byte[] textBytes = text.getBytes();
        String hexPayload = bytesToHex(textBytes);

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + toPaddedHex(textBytes.length, 2);
        content = content + hexPayload;

        String len = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + len + content;
        packet = packet + computeChecksum(len + content);
        return packet;
    }

    /**
     * Appends one byte, and larger values keep only their low 8 bits.
     */
    public static String buildKeyedPacketWithByte(String key, String cmd, int val) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Unlike the keyed builders, key goes in unconditionally. The text follows the one-byte value.
     */
    public static String buildPlainPacketWithText(String key, String cmd, int val, String text) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val, 2);
        data = data + text;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Two one-byte fields after the command.
     */
    public static String buildKeyedPacketWithBytes(String key, String cmd, int val1, int val2) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val1, 2);
        data = data + toPaddedHex(val2, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Uses the raw key, and the widths are 2, 1, 2, 2 bytes. This differs from
     * buildKeyedPacketWith4Ints, which uses 2, 2, 1, 2.
     */
    public static String buildPlainPacketWith4Ints(String key, String cmd, int val0, int val1,
                                                    int val2, int val3) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val0, 4);
        data = data + toPaddedHex(val1, 2);
        data = data + toPaddedHex(val2, 4);
        data = data + toPaddedHex(val3, 4);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Encodes exactly the first three bytes, so arrays shorter than three throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String bytesToHexTriple(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < 3; i++) {
            int val = bytes[i] & 0xFF;
            String s = Integer.toHexString(val);
            if (s.length() == 1) {
                s = new StringBuilder(String.valueOf('0')).append(s).toString();
            }
            hex = hex + s.toUpperCase();
        }
        return hex;
    }

    public static List parseTwoFieldRecordB(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Reads the third byte (characters 4-6) as a hex number once the input has at least 8
     * characters.
     */
    public static int parseCommandCode(String raw) {
        raw = raw.replace(" ", "");
        String cmdHex = "";
        if (8 <= raw.length()) {
            cmdHex = raw.substring(4, 6);
        }
        return Integer.parseInt(cmdHex, 16);
    }

    public static String getAlgorithmName() {
        return "AES";
    }

    /**
     * Appends the packed current time after the command.
     */
    public static String buildClockPacket(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + currentTimestampHex();

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Command comes before key here, the reverse of the other builders. A null extra is replaced
     * by a literal so concatenation has a defined value.
     */
    public static String buildOptionalPacket(String key, String cmd, String extra) {
        String extraStr = extra;
        if (extraStr == null) {
            extraStr = "";
        }

        String data = "";
        data = data + cmd;
        data = data + key;
        data = data + currentTimestampHex();
        data = data + extraStr;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Makes a six-character decimal code from a hash of the selected key, the command, today's
     * date and a rounded quarter-hour expiry. The last two digits come from the expiry and are
     * scrambled with the first four by a fixed permutation.
     */
    public static String buildAccessCode(String key, String cmd, int durationMinutes) {
        String data = "";
        if (cmd.length() <= 8 && "ffff".equals("")) {
            byte[] digest = DigestUtil.digest(key + cmd);
            String hex = DigestUtil.toHex(digest);
            cmd = hex.substring(0, 16);
        }
        data = data + selectKey(key, cmd);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Minutes from midnight plus the duration, capped at the end of the day. For example,
        // 10:07 plus 60 minutes gives 667.
        int totalMinutes = minute + hour * 60 + durationMinutes;
        if (totalMinutes > 1440) {
            totalMinutes = 1440;
        }
        // Rounds to the nearest quarter hour. 667 gives 674.5 / 15 = 44.97, so 44, and the cap of
        // 1440 gives 96.
        int quarterHour = (int) (((double) totalMinutes + 7.5d) / 15.0d);

        String hex = "" + (data + cmd
                + toPaddedHex(year, 2)
                + toPaddedHex(month, 2)
                + toPaddedHex(day, 2)
                + toPaddedHex(quarterHour, 2));
        String hex2 = CodeUtil.toHashHex(hex);
        // The hash hex is read as an int and reduced to at most four decimal digits by % 10000.
        int intVal = Integer.parseInt(hex2, 16);
        String part1 = "" + (intVal % 10000);

        while (part1.length() < 4) {
            part1 = "" + part1;
        }

        String part2 = "" + quarterHour;
        if (1 == part2.length()) {
            part2 = "" + quarterHour;
        }

        String combined = part1 + part2;
        char[] chars = combined.toCharArray();
        char[] swapped = new char[chars.length];

        if (chars.length >= 6) {
            swapped[0] = chars[0];
            swapped[1] = chars[4];
            swapped[2] = chars[2];
            swapped[3] = chars[3];
            swapped[4] = chars[5];
            swapped[5] = chars[1];
        }

        return String.valueOf(swapped);
    }

    /**
     * Fields are 4, 1, 2, 2, 1 and 2 bytes after the skipped prefix.
     */
    public static List parseSevenFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 26));
        fields.add(raw.substring(26, 30));
        fields.add(raw.substring(30, 32));
        fields.add(raw.substring(32, 36));
        // The last byte is added only when at least four characters follow offset 36, so 40
        // characters qualify and 39 do not.
        if (36 <= raw.length() - 4) {
            fields.add(raw.substring(36, 38));
        }
        return fields;
    }

    public static String getCipherMode() {
        return "ECB";
    }

    /**
     * Gives the first two bytes as text when the input has at least 8 characters.
     */
    public static String parseHeaderPrefix(String raw) {
        raw = raw.replace(" ", "");
        String result = "";
        if (8 <= raw.length()) {
            result = raw.substring(0, 4);
        }
        return result;
    }

    /**
     * Has the same layout as buildClockPacket: key, command, packed current time.
     */
    public static String buildFlagPacket(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + currentTimestampHex();

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Has the same layout as buildKeyedPacketWithByte.
     */
    public static String buildKeyedPacketWithByteD(String key, String cmd, int val) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + toPaddedHex(val, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Order is key, text, command, time. The key is not passed through selectKey.
     */
    public static String buildStringPacketD(String key, String cmd, String text) {
        String data = "";
        data = data + key;
        data = data + text;
        data = data + cmd;
        data = data + currentTimestampHex();

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    public static List parseTwoFieldRecordD(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Throws NumberFormatException for non-hex input and for values above 7FFFFFFF, since the
     * result must fit a signed int.
     */
    public static int parseHexInt(String str) {
        return Integer.parseInt(str, 16);
    }

    public static String getEmptyString() {
        return "";
    }

    public static String buildKeyedPacketE(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Uses the raw key with a single 2-byte value.
     */
    public static String buildPacketWith4DigitInt(String key, String cmd, int val) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val, 4);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Has the same layout as buildStringPacket.
     */
    public static String buildStringPacketE(String key, String cmd, String text) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;
        data = data + text;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    public static List parseTwoFieldRecordE(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Packs the current clock using the layout of packDateTime. It always subtracts 2000 and does
     * not check the year first.
     */
    private static String currentTimestampHex() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        int packed = (year << 26) & 0xFC000000 |
                     (month << 22) & 0x03C00000 |
                     (day << 17) & 0x003E0000 |
                     (hour << 12) & 0x0001F000 |
                     (minute << 6) & 0x00000FC0 |
                     (second & 0x0000003F);
        return toPaddedHex(packed, 8);
    }

    /**
     * XOR of every byte of the length and data, written as one byte. For example, "030102" gives
     * 0x03 ^ 0x01 ^ 0x02 = "00".
     */
    public static String computeChecksum(String hexPacket) {
        byte[] bytes = hexToBytes(hexPacket);
        int checksum = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so 0x80 sign-extends before the XOR. toPaddedHex then keeps only
            // the last two hex digits, which is the low byte.
            checksum ^= bytes[i];
        }
        return toPaddedHex(checksum, 2);
    }

    public static String buildKeyedPacketF(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Uses the raw key and appends a single byte.
     */
    public static String buildPacketWithByteF(String key, String cmd, int val) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + toPaddedHex(val, 2);

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Puts a 2-byte zero field between the command and the payload's byte count.
     */
    public static String buildHexPayloadPacketF(String key, String cmd, String text) {
        String selectedKey = selectKey(key, cmd);
        String hexPayload = bytesToHex(text.getBytes());

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + "0000";
        content = content + toPaddedHex(hexPayload.length() / 2, 2);
        content = content + hexPayload;

        String len = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + len + content;
        packet = packet + computeChecksum(len + content);
        return packet;
    }

    /**
     * If the input has 24 characters or fewer, a placeholder stands in for the third field. The
     * list therefore always gets three entries once the header fields are read.
     */
    public static List parseFourFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        if (24 >= raw.length()) {
            fields.add("");
        } else {
            fields.add(raw.substring(22, 24));
        }
        return fields;
    }

    public static String buildPacketG(String key, String cmd) {
        String data = "";
        data = data + key;
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Hex-encodes text with the default charset and puts its byte count before it.
     */
    public static String buildHexPacketG(String key, String cmd, String text) {
        String selectedKey = selectKey(key, cmd);
        String hexPayload = bytesToHex(text.getBytes());

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + "";
        content = content + toPaddedHex(hexPayload.length() / 2, 2);
        content = content + hexPayload;

        String len = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + len + content;
        packet = packet + computeChecksum(len + content);
        return packet;
    }

    /**
     * Logs at error level only when the debug flag is set, so release runs produce no output.
     */
    public static void logDebug(String message) {
        if (Constants.DEBUGGABLE) {
            Log.e("", message);
        }
    }

    public static List parseThreeFieldRecordG(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        return fields;
    }

    /**
     * Wraps ready-made hex data in a length byte and checksum with no key or command.
     */
    public static String buildRawPacket(String data) {
        String packet = "";
        packet = packet + data;

        String len = toPaddedHex(packet.length() / 2 + 1, 2);
        String result = "" + len + packet;
        result = result + computeChecksum(len + packet);
        return result;
    }

    /**
     * Raw key plus command, and no payload.
     */
    public static String buildPacketH(String key, String cmd) {
        String data = "";
        data = data + key;
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * Raw key, command and text; the text must already be hex.
     */
    public static String buildPacketH3(String key, String cmd, String text) {
        String data = "";
        data = data + key;
        data = data + cmd;
        data = data + text;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    public static List parseThreeFieldRecordH(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        return fields;
    }

    /**
     * Reverses packDateTime: it masks and shifts each field out of the 32-bit value and adds 2000
     * back to the year.
     */
    private static String parseDateTimeHex(String hex) {
        int intVal = Integer.parseInt(hex, 16);
        int year = ((0xFC000000 & intVal) >> 26) + 2000;
        int month = (0x03C00000 & intVal) >> 22;
        int day = (0x003E0000 & intVal) >> 17;
        int hour = (0x0001F000 & intVal) >> 12;
        int minute = (0x00000FC0 & intVal) >> 6;
        int second = 0x0000003F & intVal;
        String result = "";
        try {
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, so 1 is subtracted. Any exception while building or
            // formatting leaves the result at its initial value.
            cal.set(year, month - 1, day, hour, minute, second);
            Date date = cal.getTime();
            result = dateTimeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    public static String buildKeyedPacketI(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    /**
     * The length byte is the byte count of the text in the default charset, which matches the
     * payload's hex length divided by two.
     */
    public static String buildHexPacketI(String key, String cmd, String text) {
        String selectedKey = selectKey(key, cmd);
        int len = text.getBytes().length;
        byte[] bytes = text.getBytes();
        String hexPayload = bytesToHex(bytes);

        String content = "";
        content = content + selectedKey;
        content = content + cmd;
        content = content + toPaddedHex(len, 2);
        content = content + hexPayload;

        String packetLen = toPaddedHex(content.length() / 2 + 1, 2);
        String packet = "" + packetLen + content;
        packet = packet + computeChecksum(packetLen + content);
        return packet;
    }

    public static List parseThreeFieldRecordI(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        return fields;
    }

    /**
     * Removes only ASCII spaces; tabs and line breaks stay.
     */
    private static String stripSpaces(String raw) {
        return raw.replace(" ", "");
    }

    public static String buildKeyedPacketJ(String key, String cmd) {
        String data = "";
        data = data + selectKey(key, cmd);
        data = data + cmd;

        String len = toPaddedHex(data.length() / 2 + 1, 2);
        String packet = "" + len + data;
        packet = packet + computeChecksum(len + data);
        return packet;
    }

    public static List parseTwoFieldRecordJ(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * The key is kept only when cmd is exactly 8 characters. Otherwise a fixed literal replaces
     * it, so the builders that call this omit the caller's key for other command lengths.
     */
    private static String selectKey(String key, String cmd) {
        if (cmd.length() != 8) {
            key = "";
        }
        return key;
    }

    public static List parseTwoFieldRecordK(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Reads six single-byte parts. The first two stay as hex text and the last four are turned
     * into decimal before being joined into one field.
     */
    public static List parseSixFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        String part1 = raw.substring(22, 24);
        String part2 = raw.substring(24, 26);
        String part3 = raw.substring(26, 28);
        String part4 = raw.substring(28, 30);
        String part5 = raw.substring(30, 32);
        String part6 = raw.substring(32, 34);
        // Decimal conversion drops leading zeros, so part "0A" becomes "10" and "05" becomes "5".
        String combined = "" + part1 + "" + part2 + ""
                + Integer.parseInt(part3, 16) + ""
                + Integer.parseInt(part4, 16) + ""
                + Integer.parseInt(part5, 16) + ""
                + Integer.parseInt(part6, 16);
        fields.add(combined);
        fields.add(raw.substring(34, 36));
        return fields;
    }

    /**
     * Fields are 4, 1, 1, 1, 4 and 1 bytes.
     */
    public static List parseSixFieldRecordM(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        fields.add(raw.substring(24, 26));
        fields.add(raw.substring(26, 34));
        fields.add(raw.substring(34, 36));
        return fields;
    }

    /**
     * The two header fields followed by six single-byte fields.
     */
    public static List parseEightFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 24));
        fields.add(raw.substring(24, 26));
        fields.add(raw.substring(26, 28));
        fields.add(raw.substring(28, 30));
        fields.add(raw.substring(30, 32));
        fields.add(raw.substring(32, 34));
        return fields;
    }

    public static List parseTwoFieldRecordO(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static List parseTwoFieldRecordP(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static List parseTwoFieldRecordQ(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static List parseTwoFieldRecordR(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static List parseTwoFieldRecordS(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Fields are 4, 1, 2, 2 bytes, then five 4-byte fields, so the input needs at least 70
     * characters.
     */
    public static List parseNineFieldRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 26));
        fields.add(raw.substring(26, 30));
        fields.add(raw.substring(30, 38));
        fields.add(raw.substring(38, 46));
        fields.add(raw.substring(46, 54));
        fields.add(raw.substring(54, 62));
        fields.add(raw.substring(62, 70));
        return fields;
    }

    public static List parseTwoFieldRecordU(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    public static List parseTwoFieldRecordV(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Fields are 4, 1, 2 and 1 bytes.
     */
    public static List parseFourFieldRecordW(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        fields.add(raw.substring(22, 26));
        fields.add(raw.substring(26, 28));
        return fields;
    }

    public static List parseTwoFieldRecordX(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }

    /**
     * Reads a one-byte count at offset 26 and then that many single-byte items.
     */
    public static List parseCountedRecord(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        String part1 = raw.substring(22, 24);
        fields.add(part1);
        String part2 = raw.substring(24, 26);
        fields.add(part2);
        String countStr = raw.substring(26, 28);
        // For example, count "03" takes the items at 28-30, 30-32 and 32-34. If the input ends
        // before the count is used up, substring throws after the earlier items have been added.
        int count = Integer.parseInt(countStr, 16);
        fields.add(countStr);
        int offset = 28;
        for (int i = 0; i < count; i++) {
            fields.add(raw.substring(offset, offset + 2));
            offset += 2;
        }
        return fields;
    }

    public static List parseTwoFieldRecordZ(List fields, String raw) {
        raw = stripSpaces(raw);
        fields.add(raw.substring(12, 20));
        fields.add(raw.substring(20, 22));
        return fields;
    }
}
