/*
 * Reads from an InputStream guided by available(): one method polls until enough bytes are
 * buffered or a timeout passes, the other fills a byte range and throws IOException once the
 * stream reports nothing more available.
 */
package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    
	/**
	 * Polls every 10 ms; timeout 0 waits without limit, and the returned count may be below bytes
	 * when time runs out.
	 */
	public static int expectInputData(InputStream is, int bytes, int timeout)
	throws IOException, InterruptedException
	{
		int avail=0;
		long startTime=System.currentTimeMillis();
		while (timeout==0 || (System.currentTimeMillis()-startTime)<=timeout)
		{
			avail=is.available();
			if (avail >= bytes)
				break;
			Thread.sleep(10); 
		}
		return avail;
	}
	
	public static void readData(InputStream in,	byte[] buf,	int off,	int len)
	throws IOException {
		int avail, bytes;
		
		if (len == 0)
			return;
		
		avail = in.available();
		
		if (avail == 0)
			throw new IOException("No data available in input stream");
		
		if (avail>=len) {
			bytes =in.read(buf,off,len);
			if (bytes==-1)
				throw new IOException("Data cannot be read from input stream. Likely EOF is reached");
			// A short bulk read is finished one byte at a time.
			if (bytes < len) {
				len-=bytes;
				off+=bytes;
				for (int i=0;i<len;i++) {
					int value = in.read();
					if (value==-1)
						throw new IOException("Unexpected EOF is reached. Data cannot be entirely read from input stream");
					buf[off+i]=(byte)value;
				}
			}
		}
		else {
			// Chunks are capped at what remains: len 10 with avail 4 reads 4, leaving 6; a later
			// avail of 9 is capped to 6.
			bytes=0;
			while (len>0) {
				off+=bytes;
				bytes=in.read(buf,off,avail);
				if (bytes <= 0)
					throw new IOException("Data cannot be read from input stream. Likely EOF is reached");
				len-=bytes;
				if (len>0) {
					avail = in.available();
					if (avail == 0)
						throw new IOException("No more data available in input stream");
					else
						avail = avail > len ? len : avail;
				}
			}	
		}
	}	
}
