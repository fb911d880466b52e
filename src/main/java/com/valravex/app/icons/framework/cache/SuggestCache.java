/*
 * Caches icon suggestions per keyword in binary files under the app cache directory, one file per
 * keyword prefix. Keywords of one to three characters get a file holding only a flat run of
 * 39-byte icon records (34-byte padded keyword, int id, type byte), and each add rewrites it.
 * Longer keywords share a file named after their first three characters, holding entries made of
 * an enabled byte, a 34-byte keyword, an int count and that many records. Add switches off any
 * older enabled entry for the keyword and appends a new one, and get returns the records of the
 * enabled match. A single-permit semaphore serializes every file access in the instance.
 */
package com.valravex.app.icons.framework.cache;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedIconType;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class SuggestCache {
    private File workdir;
    /**
     * Single permit and not reentrant, so add must finish haveKeyword and disableKeyword, which
     * take it themselves, before acquiring it for the write.
     */
    private Semaphore semaphore;

    public SuggestCache(){
        // Resolved once; every keyword file lives directly in this directory.
        workdir = ContextManager.get().getCacheDir();
        semaphore = new Semaphore(1);
    }

    /**
     * Always returns a list, empty when the keyword's file is absent or unreadable; read errors
     * are only logged.
     */
    public List<SuggestedIcon> get(String keyword){
        LogD.d("SUGGESTCACHE", "CARGANDO LISTA PARA " +keyword);
        ArrayList<SuggestedIcon> icons = new ArrayList<>();
        File f = getFileByKeyWord(keyword);
        getIconsInFile(keyword, f, icons);
        return icons;
    }

    /**
     * Linear search over every list for an icon with this id; true on the first hit, false when
     * there are no lists or no match.
     */
    private boolean inLists(String id, List<DomainIcon> []findIn){
        for (int l = 0; l<findIn.length; l++) {
            for (int i = 0; i < findIn[l].size(); i++) {
                if (findIn[l].get(i).getIconId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Icons whose id appears in any of the substract lists are left out. For a long keyword the
     * old enabled entry is switched off before the new one is appended, so at most one enabled
     * entry per keyword is kept.
     */
    public void add(String keyword, List<LocalizedIcon> icons, List<DomainIcon>... substract) {
        LogD.d("SUGGESTCACHE", "AÑADIENDO A LA LISTA DE " +keyword);
        File f = getFileByKeyWord(keyword);
        boolean append = true;
        if (haveKeyword(keyword, f)) {
            if (keyword.length() > 3) {
                disableKeyword(keyword, f);
            }else {
                // haveKeyword is true for any existing short-keyword file, so that file is
                // truncated rather than extended.
                append = false;
            }
        }

        FileOutputStream fos = null;

        try {
            // Taken only now because haveKeyword and disableKeyword above acquire and release the
            // same permit.
            semaphore.acquire();
            fos = new FileOutputStream(f, append);
            DataOutputStream dos = new DataOutputStream(fos);
            // Short-keyword files have no header, so records are written straight out; the return
            // still runs the finally block that closes the stream and releases the permit.
            if (keyword.length() <= 3) {
                for (LocalizedIcon icon : icons) {
                    if (!inLists(icon.getIconId(), substract)){
                        saveIcon(dos, icon);
                    }
                }
                return;
            }
            byte[] buffer = stringToByte(keyword);
            // Entry header: enabled flag, then the 34-byte padded keyword.
            dos.writeByte(0x01);
            dos.write(buffer);
            // Filtered first because the count has to precede the records it describes.
            ArrayList<LocalizedIcon> tmp = new ArrayList<>();
            for (LocalizedIcon icon : icons) {
                if (!inLists(icon.getIconId(), substract)){
                    tmp.add(icon);
                }
            }

            int count = tmp.size();
            dos.writeInt(count);
            for (LocalizedIcon icon : tmp) {
                saveIcon(dos, icon);
            }


        } catch (Exception e) {
            LogD.d("SUGGESTCACHE", e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            semaphore.release();
        }
    }

    /**
     * trim also strips the NUL padding written by stringToByte, since NUL sorts below space; a
     * decoding failure yields an empty string.
     */
    private String bytesToString(byte[] bytes){
        String s="";
        try {
            s = new String(bytes, "UTF-8").trim();
        }catch (Exception e){
        }
        return s;
    }

    /**
     * Keeps at most 16 characters and copies their UTF-8 bytes into a zero-filled 34-byte buffer,
     * dropping any bytes past 34; on failure the buffer is all zeros. Keyword comparisons
     * round-trip through this, so keywords equal in their first 16 characters match.
     */
    private byte[] stringToByte(String str){
        byte[] b;
        try {

            if (str.length()>16){
                str = str.substring(0,16);
            }
            byte[] kw = str.getBytes("UTF-8");
            b = new byte[33+1];
            for (int i = 0; i < b.length; i++) {
                b[i] = i < kw.length ? kw[i] : 0x00;
            }
        }catch (Exception e){
            b = new byte[33+1];
        }
        return b;
    }

    /**
     * Reads one 39-byte record; returns null if the keyword block comes back short or any read
     * fails.
     */
    private SuggestedIcon readIcon(DataInputStream dis){
        SuggestedIcon icon;
        byte[] kw = new byte[33 + 1];
        try {
            if (dis.read(kw) != kw.length){
                throw new Exception("Tamaño incorrecto");
            }

            String tkw = bytesToString(kw);
            int id = dis.readInt();
            byte type = dis.readByte();
            LogD.d("SUGGESTCACHE", "LEYENDO "+tkw);
            icon = new SuggestedIcon(id, type, tkw);
        }catch (Exception e){
            LogD.d("SUGGESTCACHE", "ERRROR CARGANDO ICON");
            icon = null;
        }
        return icon;
    }

    /**
     * Writes one 39-byte record. The id is stored as the int left after its leading non-digit
     * characters are stripped. For example "b123" with type 0 becomes id 123 with the BUSINESS
     * code as its type. An id with no parsable digits is stored as -1. Returns false if any write
     * fails.
     */
    private boolean saveIcon(DataOutputStream dos, LocalizedIcon icon){
        try {
            LogD.d("SUGGESTCACHE", "GUARDANDO "+icon.getKeyword());
            byte[] buffer = stringToByte(icon.getKeyword());
            dos.write(buffer);
            byte type = (byte) icon.getType();
            String iconID = icon.getIconId();
            // Each stripped character may set the type, but only while it is still 0, so the first
            // 'b' decides it.
            while(iconID.length()>0 && (iconID.charAt(0)<0x30 || iconID.charAt(0)>0x39)){
                if (type == 0){
                    switch (iconID.charAt(0)){
                        case 'b':
                            type = (byte)SuggestedIconType.BUSINESS.getCode();
                            break;
                    }
                }
                iconID = iconID.substring(1);
            }
            int d = -1;
            try {
                d = Integer.parseInt(iconID);
            }catch (Exception e){
            }
            dos.writeInt(d);
            dos.writeByte(type);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Scans entries in order and zeroes the enabled byte of the first enabled entry matching the
     * keyword. Returns false when the file is absent or nothing matches, and true for short
     * keywords, whose files have no entries.
     */
    private boolean disableKeyword(String keyword, File file) {
        if (!file.exists()){
            return false;
        }
        if (keyword.length() <= 3) {
            return true;
        }

        RandomAccessFile fis = null;

        try {
            semaphore.acquire();
            fis = new RandomAccessFile(file, "rw");
            byte[] kw = new byte[33 + 1];
            while (fis.getFilePointer() < fis.length()) {
                byte enabled = fis.readByte();
                fis.read(kw);
                String tkw = bytesToString(kw);
                if (enabled != 0) {
                    if (tkw.equals(bytesToString(stringToByte(keyword)))) {
                        //VOLVER AL BYTE DE ACTIVACION DE LA ENTRADA Y MARCARLA COMO DESACTIVADA
                        FileChannel channel = fis.getChannel();
                        long currentpos = channel.position();
                        // After reading the flag and the 34 keyword bytes, the pointer sits 35
                        // bytes past the flag, so this steps back onto it.
                        currentpos -= 34 + 1;
                        channel.position(currentpos);
                        fis.writeByte(0);
                        return true;
                    }
                }
                int count = fis.readInt();
                // Each record is 34 + 4 + 1 = 39 bytes, so this skips the entry's records to reach
                // the next header.
                count *= 39;
                fis.skipBytes(count);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            semaphore.release();
        }

        return false;
    }

    /**
     * Same scan as disableKeyword without writing; for short keywords any existing file counts as
     * a match.
     */
    private boolean haveKeyword(String keyword, File file){
        if (!file.exists()){
            return false;
        }
        if (keyword.length() <= 3) {
            return true;
        }

        FileInputStream fis = null;

        try {
            semaphore.acquire();
            fis = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fis);
            byte[] kw = new byte[33+1];
            while(fis.available()>0){
                byte enabled = dis.readByte();
                if (dis.read(kw) != kw.length){
                    throw new Exception("Tamaño incorrecto");
                }
                String tkw = bytesToString(kw);
                if (enabled != 0) {
                    if (tkw.equals(bytesToString(stringToByte(keyword)))) {

                        return true;
                    }
                }
                int count = dis.readInt();
                count *=  39;
                dis.skipBytes(count);

            }
        }catch (Exception e){
            return false;
        }finally {
            if (fis != null){
                try {
                    fis.close();
                }catch (Exception e){
                }
            }
            semaphore.release();
        }
        return false;
    }

    /**
     * Appends to icons every record for a short keyword, or the records of the first enabled entry
     * matching a longer one.
     */
    private void getIconsInFile(String keyword, File file, ArrayList<SuggestedIcon> icons){
        if (!file.exists()){
            return;
        }

        FileInputStream fis = null;
        try {
            semaphore.acquire();
            fis = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fis);
            byte[] kw = new byte[33+1];

            if (keyword.length() <= 3) {
                // CLAVES CORTAS: EL FICHERO CONTIENE SOLO ICONOS, SIN CABECERAS
                while(fis.available()>0) {
                    // readIcon's null result is added as is here, whereas the loop below skips
                    // nulls.
                    icons.add(readIcon(dis));
                }
                return;
            }

            while(fis.available()>0) {
                byte enabled = dis.readByte();
                dis.read(kw);
                String tkw = bytesToString(kw);
                if (enabled != 0) {
                    if (tkw.equals(bytesToString(stringToByte(keyword)))) {
                        int count = dis.readInt();
                        while(count>0){
                            SuggestedIcon s = readIcon(dis);
                            if (s != null) {
                                icons.add(s);
                            }
                            count --;
                        }
                        return;
                    }
                }
                // Disabled or non-matching entry: read its count and jump over its records.
                int count = dis.readInt();
                count *=  39;
                dis.skipBytes(count);
            }
        }catch (Exception e){
            LogD.d("SUGGESTCACHE", "ERROR LEYENDO");
        }finally {
            if (fis != null){
                try {
                    fis.close();
                }catch (Exception e){
                }
            }
            semaphore.release();
        }
    }

    /**
     * Example: "hello" uses the prefix "hel" and maps to kw_00000068656c_, while "hel" itself maps
     * to kw_00000068656c, so short and long keywords never share a file. An empty keyword maps to
     * plain kw_.
     */
    private File getFileByKeyWord(String keyword){
        String fn = "kw_";
        switch (keyword.length()) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                fn += correctFilename(keyword);
                break;
            default:
                fn += correctFilename(keyword.substring(0, 3)) + "_";
                break;
        }
        return new File(workdir.getAbsolutePath() + File.separator + fn);
    }

    /**
     * Hex-encodes the UTF-8 bytes as an unsigned number, zero-padded to at least 12 digits, so the
     * name uses only hex characters; "ab" gives 000000006162.
     */
    private String correctFilename(String fn){
        try {
            fn = String.format("%012x", new BigInteger(1, fn.getBytes("UTF-8")));
        }catch(UnsupportedEncodingException e){
        }
        return fn;
    }

}
