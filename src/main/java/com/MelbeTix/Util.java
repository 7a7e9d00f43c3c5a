/*
 * Helpers that treat byte and char arrays as C-style zero-terminated strings and as little-endian
 * numbers: length, append, compare, conversion between byte pairs and chars or ints, digit
 * parsing, and decoding a raw resource into a Bitmap. Multi-byte values always put the low byte
 * first, so IntToByte4 and Byte4ToInt, and CharToByte and ByteToChar, are inverses. The length
 * scans run until a zero terminator, so callers must make sure one lies inside the array.
 */
package com.MelbeTix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Util{

	// Decodes a raw resource and closes its stream.
	static Bitmap decodeRaw(Resources res, int id)
	{
		InputStream in = res.openRawResource(id);
		try {
			// BitmapFactory returns null when the data cannot be decoded; the finally block closes
			// the stream whether decoding returns or throws, and a close failure is ignored.
			return BitmapFactory.decodeStream(in);
		} finally {
			try { in.close(); } catch (IOException e) {}
		}
	}

	// 문자열의 길이를 구한다.
	static int strlen(byte[] key, int offset)
	{
		int i;
		// Counts elements from offset up to the first zero byte, e.g. {'a','b',0} from offset 0
		// gives 2.
		for(i=offset; key[i]!=0; i++);
		return i-offset;
	}
	
	// 문자열의 길이를 구한다.
	static int wcslen(char[] key, int offset)
	{
		int i;
		for(i=offset; key[i]!='\0'; i++);
		return i-offset;		
	}
	
	// 문자열의 길이를 구한다.
	static int wcslen(byte[] key)
	{
		int i;
		// Steps by two bytes and stops at the first pair whose two bytes are both zero, so the
		// result is a byte count, not a char count: {'h',0,'i',0,0,0} gives 4.
		for(i=0; key[i]!=0 || key[i+1]!=0; i+=2);
		return i;		
	}
	
	static int wmemcpyUni(byte[] key, int len, byte[] uni)
	{
		int i, n;
		
		// Skips the first two bytes of key and copies the rest pairwise to the start of uni; for
		// len 6, bytes 2..5 are copied and 4 is returned.
		for(i = 2, n = 0; i < len; i+=2, n+=2){
			uni[n] = key[i];
			uni[n+1] = key[i+1];	
		}
		return n;
	}

	// 문자열을 마지막에 붙인다.
	static void strcat(byte[] buf1, byte[] buf2)
	{
		int n1 = strlen(buf1, 0);
		int n2 = strlen(buf2, 0);
		// buf1 must have room for n1+n2+1 bytes, since the terminator is written after the copied
		// text.
		System.arraycopy(buf2, 0, buf1, n1, n2);
		buf1[n1+n2] = 0;
	}

	// 문자열을 마지막에 붙인다.
	static void wcscat(char[] buf1, char[] buf2)
	{
		int n1 = wcslen(buf1, 0);
		int n2 = wcslen(buf2, 0);
		System.arraycopy(buf2, 0, buf1, n1, n2);
		buf1[n1+n2] = '\0';
	}

	// 문자열을 비교한다. (같으면 0을 리턴)
	static int memcmp(char[] buf1, char[] buf2, int nLen)
	{
		if( nLen <= 0 ) return 0;
		nLen--;
		int pos;
		// nLen was lowered by one, so the loop stops on the last element or at the first mismatch,
		// and the difference there is returned: "abc" against "abd" with nLen 3 stops at position
		// 2 and gives 'c'-'d' = -1.
		for(pos = 0 ; nLen > 0 && buf1[pos] == buf2[pos]; nLen--, pos++);
		return buf1[pos] - buf2[pos];
	}

	// 문자열을 비교한다. (같으면 0을 리턴)
	static int memcmp(byte[] buf1, byte[] buf2, int nLen)
	{
		if( nLen <= 0 ) return 0;
		nLen--;
		int pos;
		// Masking with 0xff compares bytes as unsigned 0..255, so 0x80 sorts above 0x7f.
		for(pos = 0 ; nLen > 0 && (buf1[pos]&0xff) == (buf2[pos]&0xff); nLen--, pos++);
		return (buf1[pos]&0xff) - (buf2[pos]&0xff);
	}

	// 문자열을 비교한다. (같으면 0을 리턴)
	static int memcmp(byte[] buf1,int n1, byte[] buf2,int n2, int nLen)
	{
		if( nLen <= 0 ) return 0;
		nLen--;
		int pos;
		for(pos = 0 ; nLen > 0 && (buf1[pos+n1]&0xff) == (buf2[pos+n2]&0xff); nLen--, pos++);
		return (buf1[pos+n1]&0xff) - (buf2[pos+n2]&0xff);
	}

	// byte array를 char array로 변경한다.
	static int ByteToChar(byte[] src, int srcOffset, int len, char[] dst, int dstOffset)
	{
		int i, j;
		dstOffset--;
		// dstOffset was lowered by one because j is raised before each write, so the first char
		// lands on dstOffset; for len 4 and dstOffset 0, chars go to 0 and 1, '\0' to 2, and 2 is
		// returned.
		for(i=0,j=dstOffset; i<len; i+=2){
			j++;
			dst[j] = (char)(((src[srcOffset+i+1]&0xff)<<8)|(src[srcOffset+i]&0xff));
		}
		j++;
		dst[j] = '\0';
		return j;
	}

	// Character array ->byte array 변경
	static int CharToByte(char[] src, int start, int end, byte[] dst, int dstOffset)
	{
		int i, j;
		// Each char becomes two bytes, low byte first, since j is raised twice per char; a single
		// zero byte ends the output and its index, dstOffset + 2*(end-start), is returned.
		for(i=start,j=dstOffset; i<end; i++, j++){
			dst[j] = (byte)src[i];
			dst[j+1] = (byte)(src[i]>>8);
			j++;
		}
		dst[j] = 0;
		return j;
	}

    static int CharToByte(char ch, byte[] dst){	
		dst[0]=(byte) (ch & 0xff);				// 0~7 bit
		dst[1]=(byte) ((ch >> 8) & 0xff);	// 8~15 bit
		return 0;
	}

	static int Byte4ToInt(byte[] buf, int offset){
		// Little-endian read: bytes {0x01,0x02,0,0} give 0x0201, which is 513.
		return ((buf[offset+3] & 0xff) << 24) | ((buf[offset+2] & 0xff) << 16) | ((buf[offset+1] & 0xff) << 8) | (buf[offset] & 0xff);
	}

	static int Byte4ToInt(byte b0, byte b1, byte b2, byte b3){
		return ((b3&0xff)<<24) | ((b2&0xff)<<16) | ((b1&0xff)<<8) | (b0&0xff);
	}

	static void IntToByte4(int value, byte[] buf, int offset){
		buf[offset] = (byte) value; 
		buf[offset+1] = (byte) (value>>8); 
		buf[offset+2] = (byte) (value>>16); 
		buf[offset+3] = (byte) (value>>24); 
	}

	static void IntToByte2(int value, byte[] buf, int offset){
		// Only the low 16 bits of value are kept.
		buf[offset] = (byte) value; 
		buf[offset+1] = (byte) (value>>8); 
	}

	static int Byte2ToInt(byte b0, byte b1){
		return ((b1 & 0xff) << 8) | (b0 & 0xff);
	}

	static int Byte2ToInt(byte[] buf, int offset){
		return ((buf[offset+1] & 0xff) << 8) | (buf[offset] & 0xff);
	}
	 
	static char Byte2ToChar(byte[] buf, int offset){
		return (char)(((buf[offset+1] & 0xff) << 8) | (buf[offset] & 0xff));
	}

	static byte LOBYTE(char w){	
		 return (byte)(w & 0xff);
	}

	static byte HIBYTE(char w){
		return (byte)((w >> 8) & 0xff);
	}

	static char MAKEWORD(byte lo, byte hi){
		return (char)(((hi & 0xff) << 8) | (lo & 0xff));
	}

	// just atoi
	static int atoi(char[] sz){
		int temp = 0, i;
		String str = new String(sz);

		// Only digits are parsed, with no sign or overflow check, from the trimmed text, so
		// leading and trailing blanks or zero chars are left out.
		sz = str.trim().toCharArray();
		int len = sz.length;
		// Each char is taken as a digit; text left empty by trimming gives 0.
		for(i=0; i<len; i++)
 			temp = temp*10 + (sz[i] - '0');
		return temp;
	}

	static int atoi(byte[] sz, int len)
	{
		int i;
		int temp = 0;
		// Reads exactly len bytes with no trimming: "42" with len 2 gives 4*10+2 = 42.
		for(i=0; i<len; i++)
 			temp = temp*10 + (sz[i] - '0');
		return temp;
	}
}
