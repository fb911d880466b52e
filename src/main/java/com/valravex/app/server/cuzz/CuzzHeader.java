/*
 * Builds and reads the fixed 40-byte header that comes before every packet exchanged with the chat
 * server. The bytes live in contentBytes, and typed setters and getters write little-endian fields
 * at fixed offsets: magic at 0, operation at 4, modifiers at 5, size at 6, message id or auth at
 * 8, timestamp at 16, origin at 24, destination at 28 and group at 32. clear() zeroes the buffer
 * and writes the magic word, execute() sends all 40 bytes, and receive() fills the buffer from the
 * input stream. print() logs the operation name and a labelled hex dump.
 */
package com.valravex.app.server.cuzz;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.utils.LoggerPersistent;
import com.torravio.android.utils.logging.LogD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Header previo a todos los paquetes de datos que se envían y se reciben del servidor
 */

public class CuzzHeader implements Serializable,Cloneable {

  private static final long serialVersionUID = -2616741057911516658L;

  private static final String TAG =  CuzzHeader.class.getSimpleName();

  /**
   * getOp sign-extends byte 4, so a stored negative code such as -1 (0xFF) or -12 (0xF4) reads
   * back equal to its constant.
   */
  public static final int
          OP_ERROR = -1,
          OP_MAGICERROR = -2,
          OP_INVALID_OP = -3,
          OP_INIT = 1,
          OP_ACK = 0x0A,
          OP_CHECK = 0x3,
          OP_PUSH = 0x2,
          OP_DCHECK = 0x4,
          OP_DCHECK_OK = 0x5,
          OP_DCHECK_CONFIRM = 0x6,
          OP_HALTED = -12,
          OP_DUMMY = 0x9,
          OP_TYPING = 0x7,
          OP_GROUP_CHANGE = 0x1E,
          OP_REFUSE = 0x15,
          OP_REFUSE_OK = 0x16,
          OP_ECHO = 0x14,
          OP_SOCIAL_NOTIFICATION = 0x28;

  public static final String SEND = "SEND";
  public static final String RECEIVE = "RECEIVE";

  public static int MAGIC =  -1377620003; //Magic word for cuzzapp

  /**
   * Expected to hold at least 40 bytes: receive reads 40, and the getters index up to byte 35.
   */
  public byte[] contentBytes    = new byte[40];    //Content of header
  private BufferedOutputStream outToServer;
  private BufferedInputStream  inFromServer;

  /**
   * clear() runs first, so the magic word is in place before any field is set.
   */
  CuzzHeader(BufferedOutputStream out, BufferedInputStream in){
        clear();
        outToServer = out;
        inFromServer = in;
  }

  public BufferedInputStream getInFromServer() {
      return inFromServer;
  }
  public BufferedOutputStream getOutToServer() {
      return outToServer;
  }


  // VALOR DE OPERACION
  public long getOp() { //0
    // The byte is sign-extended: 0xFF reads as -1 and 0x0A as 10.
    return (contentBytes[4]);
  }
  public void setOp(long value) { //0
    this.setByte((int) value, 4);
  }

  // MODIFICADORES DE LA OPERACION
  public long getMods() {//1
    return (contentBytes[5]);
  }
  public void setMods(long value) {//1
    this.setByte((int) value, 5);
  }

  // TAMAÑO DEL MENSAJE
  public long getSize() {//2
    // Unsigned 16-bit, giving a range of 0 to 65535; setSize keeps only the low 16 bits, so 70000
    // is stored as 4464.
    return this.getShort(6);
  }
  public void setSize(long value) {//2
    this.setShort((int) value, 6);
  }

  // NUMERO DE SECUENCIA DEL MENSAJE
  public long getIdMsg() {//3
    return this.getLong(8);
  }
  public void setIdMsg(long value) {//3
    this.setLong(value, 8);
  }
  /**
   * Auth and id share bytes 8 to 15, so setting one overwrites the other.
   */
  public void setAuth(long value) {//3
    this.setLong(value, 8);
  }

  // SELLO DE TIEMPO EN MILISEGUNDOS
  public long getTimestamp() {//4
    // The stored value is the argument times 1000, and reading divides it back. Example:
    // setTimestamp(1500) stores 1500000 and getTimestamp returns 1500.
    return (this.getLong(16))/1000;
  }
  public void setTimestamp(long timestamp) {//4
    this.setLong(timestamp*1000, 16);
  }


  // NUMERO DE ORIGEN
  public long getOrigin() {//5
    // Read as unsigned 32-bit, so values from 0 to 4294967295 round-trip; setInt keeps only the
    // low 32 bits.
    return (this.getInt(24));
  }
  public void setOrigin(long value) {//5
    this.setInt(value, 24);
  }

  // NUMERO DE DESTINO
  public long getDest() {//6
    return (this.getInt(28));
  }
  public void setDest(long value) {//6
    this.setInt(value, 28);
  }

  // GRUPO ASOCIADO
  public long getGroup() {//7
    return  (this.getInt(32));
  }
  public void setGroup(long value) {//7
    this.setInt(value, 32);
  }

  public void execute(boolean flush) throws IOException, NullPointerException {
        // Writes the whole buffer; with flush false the bytes stay in the buffered stream until a
        // later flush.
        outToServer.write(contentBytes, 0, contentBytes.length);
        if ( flush ) outToServer.flush();
  }

  public int receive() throws IOException, NullPointerException {

      // A single read may return fewer than 40 bytes; the count, or -1 at end of stream or on any
      // exception, is returned for the caller to check.
      int res = -1; try{ res = inFromServer.read(contentBytes, 0, 40); }catch(Exception e){}

      return res;
  }

  public void clear() {
    for (int x = 0; x < contentBytes.length; x++)
      contentBytes[x] = 0;
    // The magic word goes into bytes 0 to 3 in little-endian order.
    this.setInt(MAGIC,0);
  }

  protected void setInt(long value, int desp) {
    // Little-endian, with the least significant byte at desp: 0x01020304 becomes 04 03 02 01.
    contentBytes[desp + 3] = (byte) ((value & 0x00000000FF000000L) >> 24);
    contentBytes[desp + 2] = (byte) ((value & 0x0000000000FF0000L) >> 16);
    contentBytes[desp + 1] = (byte) ((value & 0x000000000000FF00L) >> 8);
    contentBytes[desp]     = (byte) (value & 0x00000000000000FFL);
  }

  protected void setLong(long value, int desp) {
    contentBytes[desp + 7] = (byte) ((value & 0xFF00000000000000L) >> 56);
    contentBytes[desp + 6] = (byte) ((value & 0x00FF000000000000L) >> 48);
    contentBytes[desp + 5] = (byte) ((value & 0x0000FF0000000000L) >> 40);
    contentBytes[desp + 4] = (byte) ((value & 0x000000FF00000000L) >> 32);
    contentBytes[desp + 3] = (byte) ((value & 0x00000000FF000000L) >> 24);
    contentBytes[desp + 2] = (byte) ((value & 0x0000000000FF0000L) >> 16);
    contentBytes[desp + 1] = (byte) ((value & 0x000000000000FF00L) >> 8);
    contentBytes[desp]     = (byte) (value & 0x00000000000000FFL);
  }

  protected void setShort(int value, int desp) {
    contentBytes[desp + 1] = (byte) ((value & 0x0000FF00) >> 8);
    contentBytes[desp]     = (byte) (value & 0x000000FF);
  }

  protected void setByte(int value, int desp) {
    contentBytes[desp]     = (byte) (value & 0x000000FF);
  }

  public long getInt(int desp) { // 32 bits UNSIGNED

    // Each byte is masked before shifting so the sign bits do not spread, which makes the result
    // unsigned: FF FF FF FF reads as 4294967295.
    long res =  contentBytes[desp]&0xffL |
                (long) (contentBytes[desp + 1]&0xff) << 8 |
                (long) (contentBytes[desp + 2]&0xff) << 16 |
                (long) (contentBytes[desp + 3]&0xff) << 24;

    return res;
  }
  public long getLong(int desp) { // 64 bits SIGNED
    // Same masking, but byte 7 fills bits 56 to 63, so the 64-bit result carries the sign.
    long res =  contentBytes[desp]&0xffL |
            (long) (contentBytes[desp + 1]&0xff)  << 8 |
            (long) (contentBytes[desp + 2]&0xff)  << 16 |
            (long) (contentBytes[desp + 3]&0xff)  << 24 |
            (long) (contentBytes[desp + 4]&0xff)  << 32 |
            (long) (contentBytes[desp + 5]&0xff)  << 40 |
            (long) (contentBytes[desp + 6]&0xff)  << 48 |
            (long) (contentBytes[desp + 7]&0xff)  << 56;

    return  res;
  }
  public long getShort(int desp) { // 16 bits UNSIGNED

    long res =  contentBytes[desp]&0xff;
    long aux =  (contentBytes[desp + 1]&0xff);
    aux = aux<< 8;
    res = res | aux ;

    return  res;
  }

  public Object clone() {
    Object obj = null;
    try {
      // Object.clone copies only the array reference, so the bytes are cloned to keep the two
      // headers independent; the streams stay shared.
      obj = super.clone();
      ((CuzzHeader) obj).setContentBytes(this.contentBytes.clone());
    }catch(CloneNotSupportedException e) {
    }
    return obj;
  }

  public void print(String m)  {

    StringBuilder sb = new StringBuilder();
    sb.append( PreferencesManager.getUserId() + " " + m + " ");

    // An op code not listed here adds no name.
    if ( getOp() == OP_ACK )
      sb.append("ACK");
    else if ( getOp() == OP_CHECK )
      sb.append("CHECK");
    else if ( getOp() == OP_DCHECK )
      sb.append("D-CHECK");
    else if ( getOp() == OP_DCHECK_CONFIRM )
      sb.append("D-CHECK-CONFIRM");
    else if ( getOp() == OP_DCHECK_OK )
      sb.append("D-CHECK-OK");
    else if ( getOp() == OP_INIT )
      sb.append("INIT");
    else if ( getOp() == (OP_INVALID_OP) )
      sb.append("ERR-INVALID-OP");
    else if ( getOp() == OP_ERROR )
      sb.append("ERR-UNK");
    else if ( getOp() == OP_MAGICERROR )
      sb.append("ERR-MAGIC");
    else if ( getOp() == OP_PUSH )
      sb.append("PUSH");
    else if ( getOp() == OP_HALTED )
      sb.append("HALT");
    else if ( getOp() == OP_DUMMY )
      sb.append("DUMMY");
    else if ( getOp() == OP_TYPING )
      sb.append("TYPING");
    else if ( getOp() == OP_GROUP_CHANGE )
      sb.append("GR_CHANGE");
    else if ( getOp() == OP_REFUSE )
      sb.append("REFUSE");
    else if ( getOp() == OP_REFUSE_OK )
      sb.append("REFUSEOK");
    else if ( getOp() == OP_ECHO )
      sb.append("ECHO");
    else if ( getOp() == OP_SOCIAL_NOTIFICATION )
      sb.append("SOCIAL");

    sb.append(": ");

    // Labels mark where each field starts; bytes 36 to 39 are labelled DU.
    for (int x = 0; x < contentBytes.length; x++) {

      if ( x == 4 ) sb.append(" OP:" );
      else if ( x == 5 ) sb.append(" MOD:" );
      else if ( x == 6 ) sb.append(" SIZE:" );
      else if ( x == 8 ) sb.append(" ID:" );
      else if ( x == 16 ) sb.append(" TIM:");
      else if ( x == 24 ) sb.append(" ORI:" );
      else if ( x == 28 ) sb.append(" DES:" );
      else if ( x == 32 ) sb.append(" GR:" );
      else if ( x == 36 ) sb.append(" DU:");

      // Bytes print as unsigned hex without padding, so 0x0A shows as a.
      sb.append(Integer.toHexString(unsignedToBytes(contentBytes[x])));
      sb.append(" ");

    }

    sb.append("\n");
    LogD.d(TAG, sb.toString());

    // PUSH headers are also written to the persistent log.
    if ( getOp() == OP_PUSH ) LoggerPersistent.logD(LoggerPersistent.LOGTYPE_PUSH, sb.toString());
  }

 private int unsignedToBytes(byte b) {
    return (int) b & 0xFF;
  }

  /**
   * Stores the array by reference, so later changes to it show through this header.
   */
  public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }
}
