/*
 * Reads and writes 1-, 2-, 4- and 8-byte integers at a chosen offset in a byte array, least
 * significant byte first. The array lives in one field, set by a constructor or setBuffer. Every
 * accessor indexes that array directly, so it must exist and hold the whole value at the offset.
 * Otherwise the JVM throws NullPointerException or ArrayIndexOutOfBoundsException.
 */
package com.valravex.app.icons.framework.server.utils;

/**
 * Converts between binary format and formated integers
 * 
 */
public class LittleEndianFormatter
{
	//------------------------
	// Constructors
	//------------------------
	public LittleEndianFormatter() {}

	/**
	 * Allocates a zero-filled array of len bytes; the no-argument constructor leaves the buffer
	 * null until setBuffer is called.
	 */
	public LittleEndianFormatter(int len)
	{
		this.buffer = new byte[len];
	}

	/**
	 * Keeps the caller's array itself, so writes through this object show up in that array and the
	 * reverse.
	 */
	public LittleEndianFormatter(byte[] buffer)
	{
		this.buffer = buffer;
	}
	
	//------------------------
	// Attributes
	//------------------------

	private byte[] buffer;

	

	//------------------------
	// Getters/Setters
	//------------------------
	public byte[] getBuffer() { return this.buffer; }
	public void setBuffer(byte[] buffer) { this.buffer = buffer; }


	//------------------------
	// Setters
	//------------------------
	public void setInt(int value, int desp)
	{
	    // Lowest byte goes first: 0x12345678 at desp 0 becomes 78 56 34 12 in slots 0 to 3.
	    buffer[desp] = (byte) (value & 0xff);
	    buffer[desp + 1] = (byte) ((value >> 8 ) & 0xff);
	    buffer[desp + 2] = (byte) ((value >> 16) & 0xff);
	    buffer[desp + 3] = (byte) ((value >> 24) & 0xff);
	}

		
	/**
	 * Same layout over eight bytes, so desp + 7 must be inside the buffer.
	 */
	public void setLong(long value, int desp)
	{
	    buffer[desp] = (byte) (value & 0xff);
	    buffer[desp + 1] = (byte) ((value >> 8 ) & 0xff);
	    buffer[desp + 2] = (byte) ((value >> 16) & 0xff);
	    buffer[desp + 3] = (byte) ((value >> 24) & 0xff);
	    buffer[desp + 4] = (byte) ((value >> 32) & 0xff);
	    buffer[desp + 5] = (byte) ((value >> 40) & 0xff);
	    buffer[desp + 6] = (byte) ((value >> 48) & 0xff);
	    buffer[desp + 7] = (byte) ((value >> 56) & 0xff);
	}

	public void setShort(short value, int desp)
	{
		buffer[desp] = (byte) (value & 0xff);
	    buffer[desp + 1] = (byte) ((value >> 8) & 0xff);
	}

	public void setByte(byte value, int desp)
	{
		// Stores the byte unchanged, since masking and casting back to byte keeps all eight bits.
		buffer[desp] = (byte) (value & 0xff);
	}


	//------------------------
	// Getters 
	//------------------------
	public int getInt(int desp)
	{
		// Each byte is masked with 0xff so a negative byte adds 0xFF, not a sign-extended run of
		// ones, before it is shifted into place.
		long res = (buffer[desp] & 0xffL); 
		res |= ((long) (buffer[1 + desp] & 0xff) << 8);
		res |= ((long) (buffer[2 + desp] & 0xff) << 16);
		res |= ((long) (buffer[3 + desp] & 0xff) << 24);
		
		// Keeps the low 32 bits, so bit 31 becomes the sign: bytes FF FF FF FF read as -1.
		return (int) res;
	}

	public long getLong(int desp)
	{
		long res = (buffer[desp] & 0xffL);
		res |= ((long) (buffer[1 + desp] & 0xff) << 8);
		res |= ((long) (buffer[2 + desp] & 0xff) << 16);
		res |= ((long) (buffer[3 + desp] & 0xff) << 24);
		res |= ((long) (buffer[4 + desp] & 0xff) << 32);
		res |= ((long) (buffer[5 + desp] & 0xff) << 40);
		res |= ((long) (buffer[6 + desp] & 0xff) << 48);
		res |= ((long) (buffer[7 + desp] & 0xff) << 56);
		
		return res;
	}

	public short getShort(int desp)
	{
		long res = (buffer[desp] & 0xffL);
		res |= ((long) (buffer[1 + desp] & 0xff) << 8);

		// Keeps the low 16 bits, so bytes FF 7F read as 0x7FFF (32767) and 00 80 as -32768.
		return (short) res;
	}

	public byte getByte(int desp)
	{
		// Returns the raw signed byte, so 0xFF comes back as -1, unlike the masked reads above.
		return buffer[desp];
	}

	//------------------------
	// Setters of array
	//------------------------
	/**
	 * Sets a buffer into a concrete position of the struct buffer
	 * @param buffer buffer to set
	 * @param desp desplazamiento
	 */
	public void setByteBuffer(byte[] buffer, int desp)
	{
		// Copies every byte of the source. If desp + buffer.length runs past this.buffer,
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(buffer, 0, this.buffer, desp, buffer.length);
	}

}
