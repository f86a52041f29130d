/*
 * Wraps one serial card reader handle, passing the handle stored by open to SerialApi calls for IC
 * chip, magnetic stripe and other card functions. open should succeed before the other methods are
 * used, and close releases the handle. The methods that decode card data check header bytes in the
 * returned buffer and return null when they don't match.
 */
package com.dev.CardReader;

import android.util.Log;

import com.dev.SerialApi.SerialApi;

import java.io.UnsupportedEncodingException;

public class CardReader 
{
	/**
	 * -1 means no handle is open; every method passes this value to SerialApi unchanged, even when
	 * open was never called.
	 */
	private int mHandle = -1;
	
	public boolean open()
	{
		Log.d("devlog","------------reader_cd_V1.3------------");
		// Re-opening closes the previous handle first, so at most one handle is held.
		if(mHandle!=-1){
			SerialApi.close(mHandle);
		}
		mHandle=SerialApi.op(0, 0);
		return (mHandle!=-1);
	}
	
	public void close()
	{
		if(mHandle!=-1){
			SerialApi.close(mHandle);
			mHandle=-1;
		}
	}
	
	 private static String bytesToHexString(byte[] src,int begin,int length) {
	
	        StringBuilder stringBuilder = new StringBuilder("");
	        // Returns null for null or empty input; indices past the end of the array throw.
	        if (src == null || src.length <= 0) {
	            return null;
	        }
	
	        for (int i = begin; i < begin+length; i++) {
	            int v = src[i] & 0xFF;
			
	            String hv = Integer.toHexString(v);
			
	            // Each byte becomes two lowercase hex digits; for example, 0x0A becomes "a", which
	            // is padded to "0a".
	            if (hv.length() < 2) {
			
	                stringBuilder.append(0);
			
	            }
			
	            stringBuilder.append(hv);
			
	        }
	
	        return stringBuilder.toString();
	
	    }
	
	//////////IC//////////////////////
	
	public int IccReaderPowerOn(int slot,byte[] response,int timeout)
	{
		return SerialApi.IccReaderPowerOn(mHandle, slot, response, timeout);
	}
	
	public boolean IccReaderPowerOff(int slot)
	{
		return SerialApi.IccReaderPowerOff(mHandle, slot);
	}
	
	public boolean IccCheckSlot()
	{
		return SerialApi.IccCheckSlot(mHandle);
	}
	
	public boolean IccSelectSlot(int slot)
	{
		return SerialApi.IccSelectSlot(mHandle, slot);
	}
	
	public int IccReaderApplication(int slot,byte[] wbuf,int len,byte[]rbuf,int timems)
	{
		return SerialApi.IccReaderApplication(mHandle, slot, wbuf, len, rbuf, timems);
	}
	//////////MAG////////////////////////
		
	public boolean MagGetTrackData(byte[] t1,byte[] t2,byte[] t3,int[]len,int timems)
	{
		return SerialApi.MagGetTrackData(mHandle, t1, t2, t3, len, timems);
	}
		
	public boolean GetMagCardStatus()
	{
		return SerialApi.GetMagCardStatus(mHandle);

	}
	
	public boolean ReaderGiveUpAction()
	{
		return SerialApi.ReaderGiveUpAction(mHandle);
	}
	
	//////////sse////////////////////////////
	
	public String getSsseCardNum()
	{
		String ret=null;
		byte[]buf=new byte[512];
		int len=SerialApi.getSsseCardNum(mHandle, buf);
		if(len>=10){
			// Only a reply that starts with bytes 7 and 9 is decoded, taking 9 bytes from index 2.
			// ISO-8859-1 maps each byte to one char.
			if(buf[0]==7&&buf[1]==9){
				try {
					ret=new String(buf, 2, 9, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		return ret;
	}
	
	public String getSsseIdNum()
	{
		String ret=null;
		byte[]buf1=new byte[512];
		byte[]buf2=new byte[512];
		int len[]=new int[2];
		// getSsseIdNum and getSsseName make the same call and each keeps one of the two buffers,
		// so reading both fields queries the reader twice.
		int ret2=SerialApi.getSsseIdNumAndName(mHandle, buf1, buf2, len);
		if(ret2>=2){
			// The ID is the 18 bytes at index 2 of the first buffer, and only when its header
			// bytes are 8 and 18.
			if(buf1[0]==8&&buf1[1]==18){
				try {
					ret=new String(buf1, 2, 18, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		
		return ret;
	}

	public String getSsseName()
	{
		String ret=null;
		byte[]buf1=new byte[512];
		byte[]buf2=new byte[512];
		int len[]=new int[2];
		int ret2=SerialApi.getSsseIdNumAndName(mHandle, buf1, buf2, len);
		if(ret2>=2){
			if(buf2[0]==9&&buf2[1]==30){
				try {
					// The name is the 30 bytes at index 2 of the second buffer, decoded as GBK;
					// trim drops padding at either end.
					ret=new String(buf2, 2, 30, "GBK").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		return ret;
	}
	
		public String getReaderVersion()
		{
			String ret=null;
			// The command bytes are written as-is, and the reply is collected with
			// readUntilNoReply using a timeout of 1000 and an interval of 100.
			byte[] CmdGetSingularVersion={0x1B,0x25,0x21,0x4D};
			byte[]buf=new byte[256];
			
			SerialApi.write(mHandle,CmdGetSingularVersion,0,CmdGetSingularVersion.length);
						
			// loopCount starts at 1, so this is a single read. A decode exception ends the loop
			// with null.
			int loopCount=1;
			while(loopCount>0){
				loopCount--;
				int len=SerialApi.readUntilNoReply(mHandle,buf,0,buf.length,1000,100);
				
				if(len>0){					
					try {
						// Decoded with the platform default charset.
						ret=new String(buf,0,len);
					} catch (Exception e) {
						ret=null;
						continue;
					}
					break;				
				}
		
			}
			
			return ret;
		}
	//common
	
	public int getReaderSerial(byte[]buf,int offset,int timems)
	{
		// Passes the call straight through and returns SerialApi's result unchanged.
		return SerialApi.readDevSerial(mHandle, buf,offset,timems);
	}
	
	public int readUntilNoReply(byte[]buf,int offset,int maxLength,int timeout,int interval)
	{
		return SerialApi.readUntilNoReply(mHandle, buf,offset,maxLength,timeout,interval);
	}
	
}
