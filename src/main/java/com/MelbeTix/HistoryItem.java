/*
 * Records one history entry as a dictionary number and a word index, with a five-byte serialized
 * form.
 */
package com.MelbeTix;

public class HistoryItem {
	
	byte byDic;		// Dictionary
	int nIndex;		// word array index 

	public HistoryItem(){ }
	
	public HistoryItem(int nDic, int index){
		byDic = (byte)nDic; 
		nIndex = index;
	}

	public void put(int nDic, int index){
		byDic = (byte)nDic; 
		nIndex = index;
	}
	
	public byte getByDic(){
		return byDic;
	}

	public int getNIndex() {
		return nIndex;
	}
	
	/**
	 * Byte 0 holds the dictionary, already truncated to 8 bits, and bytes 1 to 4 hold the index.
	 */
	public byte[] getBytes() {
		byte bytes[] = new byte[5];
		bytes[0] = byDic;
		Util.IntToByte4(nIndex, bytes, 1);
		return bytes;
	}
}
