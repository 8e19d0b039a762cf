package com.alnolix.connectionservices.protocol.v42a;

import com.alnolix.connectionservices.util.ByteUtils;
import com.alnolix.connectionservices.util.StringUtils;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.naming.directory.InvalidAttributeValueException;

/**
 * A V42a frame as sent on the line: 0x16 0x10 0x02, the header (byte 3 holds its length minus one,
 * byte 4 the type), the data, the end pair 0x10 0x03 and two FCS bytes. Every 0x10 between the
 * start and the end pair is doubled, and frameBuf keeps that doubling.
 */
class V42aFrame implements V42Options
{
	private final static Logger logger = Logger.getLogger(V42aFrame.class.getName());

	private byte[] frameBuf;
	private int dataLen = 0;

	public V42aFrame(byte[] buf, int off, int len) throws V42Exception
	{
		setFrame(buf, off, len);
	}// End of constructor

	/**
	 * Builds an LT frame numbered vs, carrying at most 256 bytes of data.
	 */
	public V42aFrame(byte[] buf, int off, int len, int vs) throws V42Exception
	{
		frameBuf = createFrameLT(buf, off, len, vs);
	}// End of constructor

	/**
	 * Type 5 builds an LA frame acknowledging num, and type 2 builds an LD frame. Any other type
	 * throws IllegalArgumentException.
	 */
	public V42aFrame(int type, int num) throws InvalidAttributeValueException
	{
		switch (type)
		{
		case 5: // LA frame
			frameBuf = createFrameLA(num);
			break;
		case 2: // LD frame
			frameBuf = createFrameLD();
			break;
		default:
			throw new IllegalArgumentException("Incorrect value of frame type: " + type);
		}// End of switch
	}// End of constructor

	public V42aFrame(int type) throws InvalidAttributeValueException
	{
		this(type, 0);
	}// End of constructor

	private synchronized void setFrame(byte[] buf, int off, int len) throws V42Exception
	{
		if (len < 11)
			throw new V42Exception("Number of bytes in V42 frame is too low");

		if (buf[off] != (byte) 0x16 || buf[off+1] != (byte) 0x10 || buf[off+2] != (byte) 0x02)
			throw new V42Exception("Wrong start flag values in V42 frame");

		frameBuf = new byte[len];
		System.arraycopy(buf, off, frameBuf, 0, len);
		
		// Checking FCS field value
		int hLen = getHeaderLength();
		// The 7 bytes are the three start bytes, the end pair and the two FCS bytes.
		if (hLen > len - 7)
			throw new V42Exception("Wrong header length in V42 frame");
		int dLen = getDataLength();
		if (dLen < 0)
			throw new V42Exception("Wrong data length in V42 frame");
		// The FCS covers the unstuffed header and data followed by 0x03, the same bytes
		// createFrame uses.
		byte[] bodyBuf = new byte[hLen + dLen + 1];
		System.arraycopy(getHeader(), 0, bodyBuf, 0, hLen);
		System.arraycopy(getData(), 0, bodyBuf, hLen, dLen);
		bodyBuf[bodyBuf.length - 1] = 0x03;

		byte[] calculatedCRC = calcFCS(bodyBuf, 0, bodyBuf.length, 0x0000);
		byte[] storedCRC = getFCS();
		if (!Arrays.equals(calculatedCRC, storedCRC))
		{
			logger.warning("Invalid frame occured:\n" + StringUtils.toFormattedHexString(frameBuf, 16));
			throw new V42Exception("Wrong value of FCS field in V42 frame");
		}// End of if

		// Second-level check frame validness
		switch (getType())
		{
		// Only LA and LT header lengths are checked here; other types pass with any header length.
		case 5: // LA frame
			if (getHeaderLength() != 4)
				throw new V42Exception("Wrong format of frame LA header");
			break;
		case 4: // LT frame
			if (getHeaderLength() != 3)
				throw new V42Exception("Wrong format of frame LT header");
			break;
		}// End of switch
	}// End of method

	public static byte[] createFrameLA(int vr)
	{
		byte[] buf = new byte[4];
		buf[0] = (byte) 0x03;
		buf[1] = (byte) 0x05;
		buf[2] = (byte) vr;
		buf[3] = (byte) 0x01;
		return createFrame(buf, 0, 4);
	}// End of method

	public static byte[] createFrameLT(byte[] buf, int off, int len, int vs)
	{
		// Longer data is cut to 256 bytes; writeData never passes more than that.
		int size = (len < 256) ? len : 256;

		byte[] LTbuf = new byte[size + 3];
		LTbuf[0] = (byte) 0x02;
		LTbuf[1] = (byte) 0x04;
		LTbuf[2] = (byte) vs;
		System.arraycopy(buf, off, LTbuf, 3, size);

		return createFrame(LTbuf, 0, size + 3);
	}// End of method

	public static byte[] createFrameLD()
	{
		byte[] buf = new byte[5];
		buf[0] = (byte) 0x04;
		buf[1] = (byte) 0x02;
		buf[2] = (byte) 0x01;
		buf[3] = (byte) 0x01;
		buf[4] = (byte) 0xFF;
		return createFrame(buf, 0, 5);
	}// End of method

	private static byte[] createFrame(byte[] buf, int off, int len)
	{
		// 532 covers the worst case. A 259-byte body of all 0x10 takes 518 bytes, and 3 start, 2
		// end and 2 FCS bytes bring it to 525.
		byte[] buf_frame = new byte[532];
		byte[] buf_crc = new byte[len + 1];

		System.arraycopy(buf, off, buf_crc, 0, len);
		buf_crc[len] = (byte) 0x03;

		byte[] crc = calcFCS(buf_crc, 0, len + 1, 0x0000);

		buf_frame[0] = (byte) 0x16;
		buf_frame[1] = (byte) 0x10;
		buf_frame[2] = (byte) 0x02;

		int index = 3;
		// Only the body is stuffed; the trailing 0x03 in buf_crc is there for the FCS only.
		for (int i = 0; i < len; i++)
			if (buf_crc[i] != (byte) 0x10)
			{
				buf_frame[index++] = buf_crc[i];
			}
			else
			{
				buf_frame[index++] = (byte) 0x10;
				buf_frame[index++] = (byte) 0x10;
			}// End of else
		buf_frame[index++] = (byte) 0x10;
		buf_frame[index++] = (byte) 0x03;

		// The FCS goes low byte first and is not stuffed.
		buf_frame[index++] = crc[0];
		buf_frame[index++] = crc[1];

		byte[] retBuf = new byte[index];
		System.arraycopy(buf_frame, 0, retBuf, 0, index);
		return retBuf;
	}// End of method

	/**
	 * Returns a copy, so callers cannot change the frame.
	 */
	public synchronized byte[] getFrame()
	{
		byte[] buf = new byte[frameBuf.length];
		System.arraycopy(frameBuf, 0, buf, 0, frameBuf.length);
		return buf;
	}// End of method

	public int getLength()
	{
		if (frameBuf != null)
			synchronized (frameBuf)
			{
				return frameBuf.length;
			}// End of if
		else
			return 0;
	}// End of method

	public byte getType()
	{
		synchronized (frameBuf)
		{
			return frameBuf[4];
		}// End of synchronized
	}// End of method

	public byte[] getHeader()
	{
		synchronized (frameBuf)
		{
			int len = getHeaderLength();
			byte[] buf = new byte[len];
			// A 0x10 in the header is doubled in the frame; each pair gives one header byte
			for (int i = 3, index = 0; index < len; i++)
			{
				buf[index++] = frameBuf[i];
				if (frameBuf[i] == (byte) 0x10)
					i++;
			}// End of for
			return buf;
		}// End of synchronized
	}// End of method

	public int getHeaderLength()
	{
		synchronized (frameBuf)
		{
			// For example, 0x02 in an LT frame gives a 3-byte header.
			return ByteUtils.byteToInt(frameBuf[3]) + 1;
		}// End of synchronized
	}// End of method

	public byte[] getData()
	{
		synchronized (frameBuf)
		{
			int index = 0;
			int len = getDataLength();
			int headerLen = getHeaderLength();
			byte[] buf = new byte[len];

			if (len != 0)
				for (int i = 3; i < frameBuf.length - 2 - 2; i++)
				{
					if (i >= (3 + headerLen) && index < len)
						buf[index++] = frameBuf[i];

					if (frameBuf[i] == (byte) 0x10)
						i++;
				}// End of for

			return buf;
		}// End of synchronized
	}// End of method

	public int getDataLength()
	{
		calcDataLength();
		return dataLen;
	}// End of method

	private void calcDataLength()
	{
		synchronized (frameBuf)
		{
			// Only LT frames carry data
			if (getType() != 4)
			{
				dataLen = 0;
				return;
			}// End of if

			// A nonzero length is cached, but zero is recomputed on every call.
			if (dataLen != 0)
				return;

			for (int i = 3; i < frameBuf.length - 2 - 2; i++)
			{
				dataLen++;
				if (frameBuf[i] == (byte) 0x10)
					i++;
			}// End of for

			// For example, a 3-byte header and 5 data bytes count 8; minus 3 gives 5.
			dataLen -= getHeaderLength();
		}// End of synchronized
	}// End of method

	public byte[] getFCS()
	{
		synchronized (frameBuf)
		{
			byte[] buf = new byte[2];
			System.arraycopy(frameBuf, frameBuf.length - 2, buf, 0, 2);
			return buf;
		}// End of synchronized
	}// End of method

	/**
	 * Table-driven CRC over buf[off..off+len), returned low byte first. Every caller here starts
	 * it from 0.
	 */
	public static byte[] calcFCS(byte[] buf, int off, int len, int crc_init)
	{
		int crc = crc_init;
		for (int i = 0; i < len; i++)
		{
			byte b = (byte) ((buf[i + off]) ^ ((byte) crc));
			crc = (crc >>> 8) ^ TB_FCS_V42a[ByteUtils.byteToInt(b)];
		}// End of for
		byte[] ret = new byte[2];
		ret[0] = (byte) (crc & 0xff);
		ret[1] = (byte) (crc >>> 8);
		return ret;
	}// End of method

}// End of class
