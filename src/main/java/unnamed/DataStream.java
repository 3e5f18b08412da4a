/*
 * Serializes primitives, strings and byte arrays into a fixed 10000-byte buffer and reads them
 * back, all big-endian, through one position cursor shared by reads and writes. To build data,
 * write values and then call toByteArray, which returns the first position bytes. To read, pass
 * the bytes to setBuffer (or rewind) and read the same types in the same order they were written.
 * The buffer never grows, so a write past its end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

/** Our serial form of objects */

public final class DataStream
{
  
  public DataStream()
  {
      try
      {
          this.buffer = new byte[10000];
      }
      catch(Exception var_ex)
      {
	   var_ex.printStackTrace();
	}
  
  }
  
  /**
   * Any byte other than 1, not only 0, reads as false.
   */
  public final boolean readBoolean(){
    byte value = (byte) readByte();
    
    if (value == 1){ 
	return true; 
    	} else if (value == 0){ 
	return false;
    }
    
    return false;
  }
  
  public final byte readByte(){
    byte value = this.buffer[this.position];
    advance(1);
    return value;
  }
  
  /**
   * Reads the four-byte length prefix written by writeBytes or writeBytesRange, then that many
   * bytes.
   */
  public final byte[] readBytes(){
    int length = readInt();
    byte[] varArray = new byte[length];
    
    for (int i = 0; i < length; i++)
      varArray[i] = readByte(); 
    
    return varArray;
  }
  
  /**
   * Rebuilds a 16-bit UTF-16 code unit from two bytes, high byte first; masking with 0xFF stops a
   * negative byte from sign-extending into the result.
   */
  private char readChar(){
   byte varByte1 = this.buffer[this.position]; advance(1);
   byte varByte2 = this.buffer[this.position]; advance(1);
    
    return (char)(((varByte1 & 0x000000FF) << 8) + ((varByte2 & 0x000000FF) << 0));
  }
  
  /**
   * Example: the bytes 00 00 01 02 give (1 << 8) + 2 = 258.
   */
  public final int readInt(){
   byte varByte1 = this.buffer[this.position]; advance(1);
   byte varByte2 = this.buffer[this.position]; advance(1);
   byte varByte3 = this.buffer[this.position]; advance(1);
   byte varByte4 = this.buffer[this.position]; advance(1);
    
    return   ((varByte1 & 0x000000FF) << 24) +
      ((varByte2 & 0x000000FF) << 16) + 
      ((varByte3 & 0x000000FF) << 8) +
      ((varByte4 & 0x000000FF) << 0);
  }
  
  public final long readLong(){
   byte varByte1 = this.buffer[this.position]; advance(1);
   byte varByte2 = this.buffer[this.position]; advance(1);
   byte varByte3 = this.buffer[this.position]; advance(1);
   byte varByte4 = this.buffer[this.position]; advance(1);
   byte varByte5 = this.buffer[this.position]; advance(1);
   byte varByte6 = this.buffer[this.position]; advance(1);
   byte varByte7 = this.buffer[this.position]; advance(1);
   byte varByte8 = this.buffer[this.position]; advance(1);
    
    // The first byte needs no mask, because its sign-extended bits are shifted past bit 63 and
    // dropped.
    return     ((long)(varByte1) << 56) +
      ((long)(varByte2 & 0x000000FF) << 48) +
      ((long)(varByte3 & 0x000000FF) << 40) +
      ((long)(varByte4 & 0x000000FF) << 32) +
      ((long)(varByte5 & 0x000000FF) << 24) +
      ((long)(varByte6 & 0x000000FF) << 16) +
      ((long)(varByte7 & 0x000000FF) << 8) +
      ((long)(varByte8 & 0x000000FF) << 0);
  }
  
  public final short readShort(){
   byte varByte1 = this.buffer[this.position]; advance(1);
   byte varByte2 = this.buffer[this.position]; advance(1);
    
    return (short) (((varByte1 & 0x00FF) << 8) + ((varByte2 & 0x00FF) << 0));
  }
  
  /**
   * The prefix counts characters, not bytes, so a string of n chars occupies 4 + 2n bytes.
   */
  public final String readString(){
    int length = readInt();
    StringBuffer varStringBuffer = new StringBuffer(length);
    
    for (int i = 0; i < length; i++)
      varStringBuffer.append(readChar());
    
    return varStringBuffer.toString();
  }
  
  /**
   * Copies only the bytes written so far, leaving out the rest of the buffer.
   */
  public final byte[] toByteArray(){
    byte[] varArray = new byte[this.position];
    
    for (int i = 0; i < this.position; i++) {
      varArray[i] = this.buffer[i];
    }
    
    return varArray;
  }
  
  public final void writeBoolean(boolean value){
    if (value){ 
	writeByte((byte)1); 
    }else{ 
	writeByte((byte)0); 
    };
    
  }
  
  public final void writeByte(byte value){
    this.buffer[this.position] = value;
    advance(1);
  }
  
  /**
   * Produces the same length-prefixed layout as writeBytes, so readBytes can read either.
   */
  public final void writeBytesRange(byte[] varArray, int startOffset, int count){
    writeInt(count);
    
    System.arraycopy(varArray, startOffset, this.buffer, this.position, count);
    advance(count);
  }
  
  public final void writeBytes(byte[] varArray){
    writeInt(varArray.length);
    
    for (int i = 0; i < varArray.length; i++) {
      writeByte(varArray[i]);
    }
  }
  
  private void writeChar(char value){
    this.buffer[this.position] = (byte) (value >>> 8 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 0 & 0xFF); advance(1);
  }
  
  public final void writeInt(int value){
    this.buffer[this.position] = (byte) (value >>> 24 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 16 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 8 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 0 & 0xFF); advance(1);
  }
  
  private void advance(int count){
    this.position += count;
  }
  
  public final void writeLong(long value){
    this.buffer[this.position] = (byte) (value >>> 56 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 48 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 40 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 32 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 24 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 16 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 8 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 0 & 0xFF); advance(1);
  }
  
  public final void writeShort(short value){
    this.buffer[this.position] = (byte) (value >>> 8 & 0xFF); advance(1);
    this.buffer[this.position] = (byte) (value >>> 0 & 0xFF); advance(1);
  }
  
  public final void writeString(String value){
    writeInt(value.length());
    
    for (int i = 0; i < value.length(); i++)
      writeChar(value.charAt(i));
  }

  public final void resetPosition(){this.position = 0;}
  
  /**
   * Replaces the buffer, so later writes are also limited to the new array's length.
   */
  public final void setBuffer(byte[] varArray){
    this.buffer = varArray;
    this.position = 0;
  }
  
  public final void rewind(){this.position = 0;}
  
  /**
   * Public, so callers can read or replace it directly without moving position.
   */
  public byte[] buffer = null;
  
  /**
   * Index of the next byte to read or write.
   */
  private int position = 0;


}
