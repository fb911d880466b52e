/*
 * Maps a response opcode byte to the IconServerResponse subclass that parses the rest of that
 * reply, and passes the same socket to each. Opcodes are compared as signed bytes, which is why
 * negative cases appear.
 */
package com.valravex.app.icons.framework.server.responses;

import com.valravex.app.icons.framework.server.IconSocket;

public class IconServerResponseFactory {

    public static IconServerResponse createResponse(byte opcode, IconSocket is) {
        IconServerResponse response = null;

        switch (opcode) {
            case 33:
                response = new AllowPrivateAccessResponse(is);
                break;

            case 1:
                response = new DummyResponse(is);
                break;

            case -2:
                response = new AuthResponse(is);
                break;

            case 16:
                response = new GetIconsServerResponse(is);
                break;
            // Opcodes 19 and 18 choose the parsers that read a length-prefixed payload, while 16
            // and 17 choose those that read records directly off the socket.
            case 19:
                response = new GetIcons2ServerResponse(is);
                break;

            case 17:
                response = new SuggestIconsServerResponse(is);
                break;
            case 18:
                response = new SuggestIcon2ServerResponse(is);
                break;

            case -1:
                response = new HaltResponse(is);
                break;

            case -3:
                response = new InvalidResourceRespone(is);
                break;

            case -4:
                response = new InvalidTokenResponse(is);
                break;
        }

        // An opcode with no case yields null, so callers must check before calling process.
        return response;
    }
}
