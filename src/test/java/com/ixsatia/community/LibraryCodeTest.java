/*
 * Pins PacketCodec's helpers and packet builders to exact hex strings, along with the calls that
 * throw NumberFormatException once a hex letter reaches them. Its record parsers are checked by
 * the list of fields each one appends after a shared header. A last test checks that the first use
 * of a class in cn.jpush.android.b fails inside its static initializer.
 */
package com.ixsatia.community;

import com.dh.bluelock.util.PacketCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The library code kept in the tree. Its string tables are emptied, so what reads them fails:
 * hexToBytes knows only the digits 0-9 (its "0x" prefix is gone), dates format as "", cn.jpush.android.b.a cannot load.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCodeTest {
    /**
     * Returns a mutable list, because the record parsers append their fields to the list they are
     * given.
     */
    private static List<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void packetCodecHelpersAndPackingOnDigitHex() {
        assertEquals("001A", PacketCodec.toPaddedHex(0x1A, 4));
        // Only the last four digits are kept: 0x12345 prints as 12345, and cutting it to width 4
        // leaves 2345.
        assertEquals("2345", PacketCodec.toPaddedHex(0x12345, 4));
        assertEquals("01AB", PacketCodec.bytesToHex(new byte[]{1, (byte) 0xAB}));
        // Only the first three bytes are printed; the fourth, 13, is dropped.
        assertEquals("0A0B0C", PacketCodec.bytesToHexTriple(new byte[]{10, 11, 12, 13}));
        assertArrayEquals(new byte[]{0x01, 0x23, (byte) 0x99}, PacketCodec.hexToBytes("012399"));
        // The checksum is the XOR of the bytes: 0x01 ^ 0x02 = 0x03.
        assertEquals("03", PacketCodec.computeChecksum("0102"));
        // Spaces are removed first, and the third byte, AB, is the command code.
        assertEquals(0xAB, PacketCodec.parseCommandCode("55 AA AB 04"));
        assertEquals("55AA", PacketCodec.parseHeaderPrefix("55 AA AB 04"));
        // When the string holds no more than the two header bytes, the prefix comes back empty.
        assertEquals("", PacketCodec.parseHeaderPrefix("55AA"));
        assertEquals(0, PacketCodec.getCachedValue());
        // length byte, key (kept only with an 8-character command), command, values, XOR checksum
        assertEquals("09123456780102030405", PacketCodec.buildKeyedPacket("12345678", "01020304"));
        // The 4-byte command rule drops the key here: length 03 covers 01, 02 and the checksum,
        // and 03 ^ 01 ^ 02 = 00.
        assertEquals("03010200", PacketCodec.buildBasicPacket("12345678", "0102"));
        // Here the 2-byte key 1234 is kept; 3 packs as the single byte 03 and 0x20 as the two
        // bytes 0020; XOR of 07 12 34 05 03 00 20 gives 07.
        assertEquals("0712340503002007", PacketCodec.buildKeyedPacketWith2Ints("1234", "05", 3, 0x20));
        // Ints 1, 2 and 4 are packed as two bytes each and 3 as one byte, giving 16 bytes after
        // the length byte 0x10.
        assertEquals("1012345678010203040001000203000418",
                PacketCodec.buildKeyedPacketWith4Ints("12345678", "01020304", 1, 2, 3, 4));
        // No key in this packet: command 0102, count 03, then one byte for each value; 01 02 03
        // appears twice and cancels out, so the checksum is the length byte, 07.
        assertEquals("0701020301020307", PacketCodec.buildListPacket("1234", "0102", Arrays.asList(1, 2, 3)));
        // a slot ending 2024-01-01 00:00:00 packs month 1: year 24 << 26 | 1 << 22 | day 1 << 17 = 60420000
        assertEquals("1112345678901234560501010360420000DD", PacketCodec.buildMultiSlotPacket("1234567890123456", "05", 1,
                list("03"), Arrays.asList(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime())));
        // what needs the emptied strings: hex letters, and so every packet holding one
        for (Runnable r : new Runnable[]{() -> PacketCodec.hexToBytes("0A"), PacketCodec::buildEmptyPacket,
                () -> PacketCodec.buildBasicPacket("", "0A0B")}) {
            // Each call in the array must throw; one that returns ends the test through fail().
            try {
                r.run();
                fail("hex letters need the emptied prefix");
            } catch (NumberFormatException expected) {
            }
        }
        try {
            PacketCodec.parseCommandCode("55AA");
            fail("too short: no command byte");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void packetCodecRecordParsers() {
        // The shared header, 55AA followed by four bytes, is skipped; each parser starts reading
        // fields after these twelve characters.
        String head = "55AA01020304";
        // Spaces are removed before the fields are read, and the existing x stays first, since the
        // parser appends to the list it is given.
        assertEquals(list("x", "11223344", "55"), PacketCodec.parseTwoFieldRecordA(list("x"), head + "11 22 33 44 55"));
        assertEquals(list("11223344", "55", "66"), PacketCodec.parseThreeFieldRecord(list(), head + "112233445566"));
        assertEquals(list("11223344", "55", ""), PacketCodec.parseFourFieldRecord(list(), head + "11223344" + "55" + "66"));
        // After the 4-byte and 1-byte fields, each remaining byte comes back as its own entry,
        // five of them here.
        assertEquals(list("11223344", "55", "02", "07", "02", "0A", "0B"),
                PacketCodec.parseCountedRecord(list(), head + "11223344" + "55" + "0207" + "02" + "0A0B"));
        // The first two bytes of the third field are kept as hex, while 0A to 0D are turned into
        // the decimals 10 to 13.
        assertEquals(list("11223344", "55", "0102" + "10" + "11" + "12" + "13", "99"),
                PacketCodec.parseSixFieldRecord(list(), head + "11223344" + "55" + "01020A0B0C0D" + "99"));
        List<?> b = PacketCodec.parseRepeatingRecordB(list(), head + "11223344" + "55" + "0001" + "0002"
                + "01" + "A1B2C3D4E5F60718" + "02" + "68A6F7BB");
        assertEquals(list("11223344", "55", "0001", "0002", "01", "A1B2C3D4E5F60718", "02", ""), b);
        // the text decoder names an emptied charset: the decoded field is left out
        assertEquals(list("11223344", "55", "14"), PacketCodec.parseDecodedRecordD(list(), head + "11223344" + "55" + "14" + "4142"));
        // the status prefix it compares with is emptied: never matches
        assertEquals("", PacketCodec.parseStatusByte("55AA0101"));
    }

    @Test
    public void jpushHttpHelperCompilesButItsStringTableCannotLoad() {
        try {
            // The first call into the class runs its static initializer, and Java wraps what that
            // initializer throws in ExceptionInInitializerError, so the arguments are never used.
            cn.jpush.android.b.a.a("http://api.community.example/appVersion/newest", 1, 200L);
            fail("the emptied string table stops the class from loading");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        }
    }
}
