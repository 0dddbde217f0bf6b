package com.ralsadex.framework.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary encodings of the app's private files. Variable-length numbers are base-128 groups,
 * low group first; with signed set they are zigzag-mapped so small negatives stay short.
 * Fixed-width numbers take size bytes, big-endian when bigEndian is set. Byte arrays and strings
 * carry a signed variable-length length, -1 for null.
 */
public class BinaryIoUtils {

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public static void writeVarLong(OutputStream out, long value, boolean signed) throws IOException {
		long v = signed ? (value << 1) ^ (value >> 63) : value;
		while ((v & ~0x7FL) != 0) {
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	public static long readVarLong(InputStream in, boolean signed) throws IOException {
		long v = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			int b = readByte(in);
			v |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return signed ? (v >>> 1) ^ -(v & 1) : v;
			}
		}
		throw new IOException("malformed number");
	}

	public static void writeFixedLong(OutputStream out, long value, int size, boolean bigEndian) throws IOException {
		for (int i = 0; i < size; i++) {
			int shift = bigEndian ? (size - 1 - i) * 8 : i * 8;
			out.write((int) (value >>> shift) & 0xFF);
		}
	}

	public static long readFixedLong(InputStream in, int size, boolean bigEndian) throws IOException {
		long v = 0;
		for (int i = 0; i < size; i++) {
			int shift = bigEndian ? (size - 1 - i) * 8 : i * 8;
			v |= (long) readByte(in) << shift;
		}
		return v;
	}

	public static void writeFixed(OutputStream out, long value, int size, boolean bigEndian) throws IOException {
		writeFixedLong(out, value, size, bigEndian);
	}

	public static long readFixed(InputStream in, int size, boolean bigEndian) throws IOException {
		return readFixedLong(in, size, bigEndian);
	}

	public static void writeNumber(OutputStream out, long value, int size, boolean bigEndian) throws IOException {
		writeFixedLong(out, value, size, bigEndian);
	}

	public static long readNumber(InputStream in, int size, boolean bigEndian) throws IOException {
		return readFixedLong(in, size, bigEndian);
	}

	public static void writeLong(OutputStream out, long value, int size, boolean bigEndian) throws IOException {
		writeFixedLong(out, value, size, bigEndian);
	}

	public static long readLong(InputStream in, int size, boolean bigEndian) throws IOException {
		return readFixedLong(in, size, bigEndian);
	}

	public static void writeUInt32(OutputStream out, long value, boolean bigEndian) throws IOException {
		writeFixedLong(out, value & 0xFFFFFFFFL, 4, bigEndian);
	}

	public static long readUInt32(InputStream in, boolean bigEndian) throws IOException {
		return readFixedLong(in, 4, bigEndian);
	}

	public static void writeLong(OutputStream out, long value, boolean signed) throws IOException {
		writeVarLong(out, value, signed);
	}

	public static long readLong(InputStream in, boolean signed) throws IOException {
		return readVarLong(in, signed);
	}

	public static void writeLong(OutputStream out, long value) throws IOException {
		writeVarLong(out, value, true);
	}

	public static void writeNumber(OutputStream out, long value, boolean signed) throws IOException {
		writeVarLong(out, value, signed);
	}

	public static long readNumber(InputStream in, boolean signed) throws IOException {
		return readVarLong(in, signed);
	}

	public static void write(OutputStream out, long value, boolean signed) throws IOException {
		writeVarLong(out, value, signed);
	}

	public static void write(OutputStream out, int value, boolean signed) throws IOException {
		writeVarLong(out, value, signed);
	}

	/**
	 * Four bytes, big-endian: the sync states count on at least 10 bytes for an empty state.
	 */
	public static void writeInt(OutputStream out, int value, boolean signed) throws IOException {
		writeFixedLong(out, value, 4, true);
	}

	public static int readInt(InputStream in, boolean signed) throws IOException {
		return (int) readFixedLong(in, 4, true);
	}

	public static int readInt(InputStream in) throws IOException {
		return (int) readVarLong(in, true);
	}

	public static void writeCount(OutputStream out, int count) throws IOException {
		writeVarLong(out, count, true);
	}

	public static int readCount(InputStream in) throws IOException {
		return (int) readVarLong(in, true);
	}

	public static void writeBytes(OutputStream out, byte[] data, boolean signed) throws IOException {
		if (data == null) {
			writeVarLong(out, -1, true);
			return;
		}
		writeVarLong(out, data.length, true);
		out.write(data);
	}

	public static void write(OutputStream out, byte[] data, boolean signed) throws IOException {
		writeBytes(out, data, signed);
	}

	public static byte[] readBytes(InputStream in, boolean signed) throws IOException {
		int length = (int) readVarLong(in, true);
		if (length < 0) {
			return null;
		}
		byte[] data = new byte[length];
		int off = 0;
		while (off < length) {
			int n = in.read(data, off, length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		return data;
	}

	public static void writeString(OutputStream out, String text, String charset) throws IOException {
		writeBytes(out, text == null ? null : text.getBytes(charset), true);
	}

	public static String readString(InputStream in, String charset) throws IOException {
		byte[] data = readBytes(in, true);
		return data == null ? null : new String(data, charset);
	}
}
