// Stand-in for the card reader's native serial driver, which no machine here has. It simulates one
// reader in memory: what is in the reader is set through the public static fields below.
package com.dev.SerialApi;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SerialApi {
	/** IC card: its answer to reset, null while no card is in, and its reply to any command. */
	public static byte[] iccAnswerToReset;
	public static byte[] iccReply = new byte[0];

	/** Swiped magnetic card: its three tracks; a swipe waits while any of them is set. */
	public static String magTrack1;
	public static String magTrack2;
	public static String magTrack3;

	/** Social security card, in while all three are set: number of 9 characters, ID of 18. */
	public static String ssseCardNumber;
	public static String ssseIdNumber;
	public static String ssseName;

	private static final byte[] VERSION_COMMAND = {0x1B, 0x25, 0x21, 0x4D};
	private static final String VERSION = "SerialApi stand-in 1.0";
	private static final String SERIAL = "STANDIN0001";

	private static final Set<Integer> openHandles = new HashSet<Integer>();
	private static int lastHandle = 0;
	private static boolean iccPowered = false;
	private static byte[] lastCommand;

	public static int op(int port, int baud) {
		openHandles.add(++lastHandle);
		return lastHandle;
	}

	public static void close(int handle) {
		openHandles.remove(handle);
	}

	private static boolean isOpen(int handle) {
		return openHandles.contains(handle);
	}

	/** Copies src into dst at offset, at most max bytes, and returns how many were copied. */
	private static int copy(byte[] src, byte[] dst, int offset, int max) {
		int n = Math.min(src.length, max);
		System.arraycopy(src, 0, dst, offset, n);
		return n;
	}

	public static boolean IccCheckSlot(int handle) {
		return isOpen(handle) && iccAnswerToReset != null;
	}

	public static boolean IccSelectSlot(int handle, int slot) {
		return isOpen(handle);
	}

	public static int IccReaderPowerOn(int handle, int slot, byte[] response, int timeout) {
		if (!IccCheckSlot(handle)) {
			return -1;
		}
		iccPowered = true;
		return copy(iccAnswerToReset, response, 0, response.length);
	}

	public static boolean IccReaderPowerOff(int handle, int slot) {
		if (!isOpen(handle)) {
			return false;
		}
		iccPowered = false;
		return true;
	}

	public static int IccReaderApplication(int handle, int slot, byte[] wbuf, int len, byte[] rbuf, int timems) {
		if (!iccPowered || !IccCheckSlot(handle)) {
			return -1;
		}
		return copy(iccReply, rbuf, 0, rbuf.length);
	}

	public static boolean GetMagCardStatus(int handle) {
		return isOpen(handle) && (magTrack1 != null || magTrack2 != null || magTrack3 != null);
	}

	public static boolean MagGetTrackData(int handle, byte[] t1, byte[] t2, byte[] t3, int[] len, int timems) {
		if (!GetMagCardStatus(handle)) {
			return false;
		}
		len[0] = copyTrack(magTrack1, t1);
		len[1] = copyTrack(magTrack2, t2);
		len[2] = copyTrack(magTrack3, t3);
		return ReaderGiveUpAction(handle);
	}

	private static int copyTrack(String track, byte[] dst) {
		return track == null ? 0 : copy(track.getBytes(StandardCharsets.ISO_8859_1), dst, 0, dst.length);
	}

	public static boolean ReaderGiveUpAction(int handle) {
		if (!isOpen(handle)) {
			return false;
		}
		magTrack1 = magTrack2 = magTrack3 = null;
		return true;
	}

	private static boolean ssseCardIn(int handle) {
		return isOpen(handle) && ssseCardNumber != null && ssseIdNumber != null && ssseName != null;
	}

	/** Writes tag, size and value padded with zero bytes to size into buf; returns size + 2. */
	private static int frame(byte[] buf, int tag, int size, String value, Charset charset) {
		buf[0] = (byte) tag;
		buf[1] = (byte) size;
		return 2 + copy(Arrays.copyOf(value.getBytes(charset), size), buf, 2, size);
	}

	public static int getSsseCardNum(int handle, byte[] buf) {
		if (!ssseCardIn(handle)) {
			return -1;
		}
		return frame(buf, 7, 9, ssseCardNumber, StandardCharsets.ISO_8859_1);
	}

	public static int getSsseIdNumAndName(int handle, byte[] buf1, byte[] buf2, int[] len) {
		if (!ssseCardIn(handle)) {
			return -1;
		}
		len[0] = frame(buf1, 8, 18, ssseIdNumber, StandardCharsets.ISO_8859_1);
		len[1] = frame(buf2, 9, 30, ssseName, Charset.forName("GBK"));
		return 2;
	}

	public static int write(int handle, byte[] buf, int offset, int length) {
		if (!isOpen(handle)) {
			return -1;
		}
		lastCommand = Arrays.copyOfRange(buf, offset, offset + length);
		return length;
	}

	public static int readUntilNoReply(int handle, byte[] buf, int offset, int maxLength, int timeout, int interval) {
		if (!isOpen(handle)) {
			return -1;
		}
		byte[] command = lastCommand;
		lastCommand = null;
		if (!Arrays.equals(command, VERSION_COMMAND)) {
			return 0;
		}
		return copy(VERSION.getBytes(StandardCharsets.US_ASCII), buf, offset, maxLength);
	}

	public static int readDevSerial(int handle, byte[] buf, int offset, int timems) {
		if (!isOpen(handle)) {
			return -1;
		}
		return copy(SERIAL.getBytes(StandardCharsets.US_ASCII), buf, offset, buf.length - offset);
	}
}
