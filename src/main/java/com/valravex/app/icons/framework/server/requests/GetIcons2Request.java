/*
 * Accumulates icons to fetch in one image request and serializes them as 5-byte entries. It also
 * lets a queue merge requests, drop entries the server already answered, and age the request.
 * Callers add icons or mix them in from another request, then generateBytes invokes
 * fillRequestData to build the body. If the request fails, onFailAction instead loads each icon's
 * bitmap through IconsManager one after another, compresses it to JPEG and posts the collected
 * icons to the given Handler under GET_IMAGES.
 */
package com.valravex.app.icons.framework.server.requests;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.valravex.app.R;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.valravex.app.managers.IconsManager;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GetIcons2Request extends IconServerRequest {

    public static final int LIFETIME = 10;
    public static final int MAX_ICONS_PER_REQUEST = 30;
    /**
     * Each jumpLevel call decrements this; starting at 10, calls one to nine return 0 and the
     * tenth and later return 3.
     */
    private int lifeTime = LIFETIME;
    private List<RequestedIcon> icons = new ArrayList<>();

    @Override
    public byte getRequestOperation() {
        return GETIMAGES2;
    }

    @Override
    protected void fillRequestData() {
        setCount((byte) icons.size());
        setData(generateIconsData());
    }

    public void addIcon(RequestedIcon icon) {
        this.icons.add(icon);
    }

    /**
     * Moves into this request up to max icons of to_mix whose id is not already here; ids are
     * compared without type or flag. Anything skipped stays in to_mix, which gets a fresh list.
     * With ids {1} here, {1,2,3} in to_mix and max 1, icon 2 moves, the method returns 1 and
     * to_mix keeps {1,3}.
     */
    public int mixIcons(GetIcons2Request to_mix, int max) {
        int count = 0;
        ArrayList<RequestedIcon> to_mix_junk = new ArrayList<>();
        for (RequestedIcon r_icon : to_mix.icons) {
            boolean found;
            if (count < max) {
                found = false;
                for (RequestedIcon m_icon : this.icons) {
                    if (m_icon.getId() == r_icon.getId()) {
                        found = true;
                        break;
                    }
                }
            } else {
                // Once max icons have moved, the rest go back to to_mix unchecked.
                found = true;
            }
            if (!found) {
                count++;
                this.icons.add(r_icon);
            } else {
                to_mix_junk.add(r_icon);
            }
        }
        to_mix.icons.clear();
        to_mix.icons = to_mix_junk;
        return count;
    }

    /**
     * For each answered icon, removes the first pending entry matching id, type and flag; the
     * break right after remove keeps the index loop valid and removes one entry per response item.
     */
    public void substractResponse(List<RequestedIcon> images) {
        for (RequestedIcon img : images) {
            for (int i = 0; i < this.icons.size(); i++) {
                RequestedIcon ic = this.icons.get(i);
                if ((ic.getId() == img.getId()) && (ic.getType() == img.getType()) && (ic.getFlag() == img.getFlag())) {
                    this.icons.remove(i);
                    break;
                }
            }
        }
    }

    public int countIcons() {
        return icons.size();
    }

    private byte[] generateIconsData() {
        // Each entry is one type byte then a little-endian int id, so 3 icons give 15 bytes.
        final int dataLength = (icons.size() * 5);
        LittleEndianFormatter formatter = new LittleEndianFormatter(dataLength);
        int pos = 0;

        for (RequestedIcon icon : icons) {
            formatter.setByte(icon.getType(), pos);
            formatter.setInt(icon.getId(), pos + 1);
            pos += 5;
        }

        return formatter.getBuffer();
    }

    public int jumpLevel() {
        // Returns 3 once the request has used up its lifetime, 0 otherwise
        lifeTime--;
        return lifeTime <= 0 ? 3 : 0;
    }

    @Override
    public void onFailAction(final Handler mHandler) {
        LogD.d("GetIcons2Request", "Intentando descargar desde API");
        final List<RequestedIcon> images = new ArrayList<>();
        final int size = ContextManager.get().getResources().getDimensionPixelSize(R.dimen.icon_size);
        onFailAux(mHandler, images, 0, size);
    }

    /**
     * Walks icons by index, with each listener callback starting the next load, so only one load
     * runs at a time; once index passes the end, the collected list is posted. Failed or cancelled
     * loads are skipped, and the icons list must not change while the chain runs, since callbacks
     * look entries up by index.
     */
    private void onFailAux(final Handler mHandler, final List<RequestedIcon> images, final int index, final int size) {
        if (index >= this.icons.size()) {
            sendMessageToHandler(mHandler, IconsServerOperation.GET_IMAGES, images);
        } else {
            IconsManager.getBitmapIcon("" + this.icons.get(index).getId(), size, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogD.d("GetIcons2Request", "Fallo, siguiente");
                    onFailAux(mHandler, images, index + 1, size);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    RequestedIcon requestedIcon = GetIcons2Request.this.icons.get(index);
                    LogD.d("GetIcons2Request", "Descargado " + requestedIcon.getId());
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap stays as the image loader's memory cache keeps it.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        requestedIcon.setImage(stream.toByteArray());
                        stream.close();
                        images.add(requestedIcon);
                    } catch (Exception e) {
                    }
                    onFailAux(mHandler, images, index + 1, size);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogD.d("GetIcons2Request", "Fallo, siguiente");
                    onFailAux(mHandler, images, index + 1, size);
                }
            });
        }
    }
}
