/*
 * Runs CardReader against SerialApi's in-memory reader, whose public static fields decide which
 * card is present. The @Before method clears those fields so each test starts with no card, and
 * @After closes the reader, so each test opens the reader first.
 */
package com.dev.CardReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dev.SerialApi.SerialApi;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
	private final CardReader reader = new CardReader();

	@Before
	public void emptyReader() {
		SerialApi.iccAnswerToReset = null;
		SerialApi.magTrack1 = SerialApi.magTrack2 = SerialApi.magTrack3 = null;
		SerialApi.ssseCardNumber = SerialApi.ssseIdNumber = SerialApi.ssseName = null;
	}

	@After
	public void closeReader() {
		reader.close();
	}

	@Test
	public void openAndClose() {
		byte[] buf = new byte[64];
		assertEquals(-1, reader.getReaderSerial(buf, 0, 100));
		assertTrue(reader.open());
		assertTrue(reader.open());
		assertTrue(reader.getReaderSerial(buf, 0, 100) > 0);
		reader.close();
		assertEquals(-1, reader.getReaderSerial(buf, 0, 100));
		// A closed reader also refuses to give up an action; closing twice is allowed, and the
		// reader can then be opened again.
		assertFalse(reader.ReaderGiveUpAction());
		reader.close();
		assertTrue(reader.open());
	}

	@Test
	public void icCard() {
		reader.open();
		byte[] response = new byte[64];
		// With no answer to reset set, the slot reads as empty and power-on fails with -1.
		assertFalse(reader.IccCheckSlot());
		assertEquals(-1, reader.IccReaderPowerOn(0, response, 100));

		SerialApi.iccAnswerToReset = new byte[] {0x3B, 0x02, 0x14, 0x50};
		SerialApi.iccReply = new byte[] {0x6F, 0x00, (byte) 0x90, 0x00};
		assertTrue(reader.IccCheckSlot());
		assertTrue(reader.IccSelectSlot(0));
		// Power-on returns the answer's length, 4, and puts the answer at the start of the
		// response buffer.
		assertEquals(4, reader.IccReaderPowerOn(0, response, 100));
		assertArrayEquals(SerialApi.iccAnswerToReset, Arrays.copyOf(response, 4));
		byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00};
		byte[] reply = new byte[64];
		// Every command is answered with iccReply, whatever the command holds, and the return
		// value is the reply's length.
		assertEquals(4, reader.IccReaderApplication(0, select, select.length, reply, 100));
		assertArrayEquals(SerialApi.iccReply, Arrays.copyOf(reply, 4));
		assertTrue(reader.IccReaderPowerOff(0));
		// After power-off, commands fail with -1 even though the card is still in.
		assertEquals(-1, reader.IccReaderApplication(0, select, select.length, reply, 100));
	}

	@Test
	public void magneticCard() {
		reader.open();
		assertFalse(reader.GetMagCardStatus());
		SerialApi.magTrack1 = "%B6222021234567890^ZHANG/SAN^2512?";
		SerialApi.magTrack2 = ";6222021234567890=2512?";
		SerialApi.magTrack3 = ";996222021234567890?";
		assertTrue(reader.GetMagCardStatus());
		byte[] t1 = new byte[128], t2 = new byte[128], t3 = new byte[128];
		int[] len = new int[3];
		assertTrue(reader.MagGetTrackData(t1, t2, t3, len, 100));
		assertEquals("%B6222021234567890^ZHANG/SAN^2512?", new String(t1, 0, len[0]));
		assertEquals(";6222021234567890=2512?", new String(t2, 0, len[1]));
		assertEquals(";996222021234567890?", new String(t3, 0, len[2]));
		// Reading the tracks also clears them, so no swipe is waiting any more.
		assertFalse(reader.GetMagCardStatus());

		SerialApi.magTrack2 = ";6222021234567890=2512?";
		// Giving up discards a waiting swipe, here one with only track 2, so nothing is left to
		// read.
		assertTrue(reader.ReaderGiveUpAction());
		assertFalse(reader.GetMagCardStatus());
		assertFalse(reader.MagGetTrackData(t1, t2, t3, len, 100));
	}

	@Test
	public void socialSecurityCard() {
		reader.open();
		assertNull(reader.getSsseCardNum());
		assertNull(reader.getSsseIdNum());
		assertNull(reader.getSsseName());
		SerialApi.ssseCardNumber = "A12345678";
		SerialApi.ssseIdNumber = "11010519491231002X";
		// SerialApi frames the name as GBK bytes, so this checks that non-Latin text comes back
		// unchanged.
		SerialApi.ssseName = "张三丰";
		assertEquals("A12345678", reader.getSsseCardNum());
		assertEquals("11010519491231002X", reader.getSsseIdNum());
		assertEquals("张三丰", reader.getSsseName());
	}

	@Test
	public void versionAndSerial() {
		reader.open();
		assertEquals("SerialApi stand-in 1.0", reader.getReaderVersion());
		// SerialApi answers only a version command that was just written and then forgets it, so a
		// read with nothing pending gets 0 bytes.
		assertEquals(0, reader.readUntilNoReply(new byte[64], 0, 64, 100, 10));
		byte[] buf = new byte[64];
		// The serial is written from offset 4, and the returned length counts only the serial's
		// own bytes.
		int len = reader.getReaderSerial(buf, 4, 100);
		assertEquals("STANDIN0001", new String(buf, 4, len));
	}
}
