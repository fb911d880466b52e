/*
 * Parses an icon reply read straight from the icon socket, with no length prefix. It is a one-byte
 * count followed by that many records, each a type byte, a four-byte id, a four-byte size and the
 * image bytes. The complete list goes to the handler as GET_IMAGES, and process returns true
 * unless a record fails.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;

import java.util.ArrayList;
import java.util.List;

public class GetIconsServerResponse extends IconServerResponse {

    public GetIconsServerResponse(IconSocket is) {
        super(is);
    }

    @Override
    public boolean process(Handler handler) {
        boolean result = true;

        List<RequestedIcon> list = new ArrayList();

        byte images;
        // The count is a signed byte, so a negative value runs the loop zero times and an empty
        // list is still sent.
        byte[] byteImages = iconSocket.readResponse(1);
        images = byteImages[0];

        LittleEndianFormatter formatter = new LittleEndianFormatter();
        RequestedIcon i;
        for (int j = 0; j < images; j++) {
            try {
                i = processImage(formatter);
                list.add(i);

            } catch (Exception e) {
                // A failing record abandons the batch; icons parsed so far are dropped and the
                // handler gets nothing.
                return false;
            }
        }

        // Si todo esta bien...
        sendMessageToHandler(handler, IconsServerOperation.GET_IMAGES, list);

        return result;
    }

    private RequestedIcon processImage(LittleEndianFormatter formatter) throws Exception {
        RequestedIcon icon = new RequestedIcon();
        formatter.setBuffer(iconSocket.readResponse(1));
        icon.setType(formatter.getByte(0));

        formatter.setBuffer(iconSocket.readResponse(4));
        icon.setId(formatter.getInt(0));

        formatter.setBuffer(iconSocket.readResponse(4));
        int size = formatter.getInt(0);
        // Only an upper bound is checked here; a larger size throws, which process turns into
        // false.
        if (size > 4194304) {
            throw new Exception("Tamaño excesivo");
        }

        icon.setImage(iconSocket.readResponse(size));

        return icon;
    }
}
