package com.valravex.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's icons server (the backend's TCP icons socket), on loopback, with the
 * framing of icons/framework/server: a request is magic 34 49, op, count, then its payload; the
 * reply starts with the op byte. Ints are little-endian. One reply per request, nothing unasked.
 * - AUTH FE: payload user id (int) + serverAuthKey (count bytes, US-ASCII) -> FE, or FC if it is not
 *   the key of the user's latest session.
 *   Other requests before a good AUTH -> FC.
 * - GETIMAGES2 13: count x (type byte, icon id int) -> 13, N, CA 35, length int, then per icon
 *   type, flag 0, 16 A9, id int, size int, the image bytes (size 0 if the user may not see it, or if
 *   the type is 0D, business, and the icon is not sponsored).
 * - GETSUGGEST2 12: payload 00, mode, number, query UTF-8 + 00 (count = query bytes + 1) -> 12,
 *   B business, N normal, 00, length int, then per icon id int, type (0D sponsored, 0A other),
 *   keyword bytes + 1, keyword, 00: the icons the user may see whose keyword contains the query,
 *   those starting with it first, sponsored ones first, up to number of each.
 * - ALLOW_PRIVATE_ACCESS 21: users count int, user ids, then (count - users) icon ids -> 21; the
 *   users may then see those icons (the ones the sender may see).
 */
class IconsSocket {

    private final State state;
    private final ServerSocket server;

    IconsSocket(State state, int port) throws IOException {
        this.state = state;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "icons-socket");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "icons-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket socket) {
        State.User user = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int count = head[3] & 0xff;
                byte op = head[2];
                byte[] payload;
                if (head[0] != 0x34 || head[1] != 0x49) {
                    op = -1;
                    payload = new byte[0];
                } else if (op == (byte) 0xFE) {
                    payload = read(in, 4 + count);
                } else if (op == 0x13) {
                    payload = read(in, count * 5);
                } else if (op == 0x12) {
                    payload = read(in, count == 0 ? 0 : 3 + count);
                } else if (op == 0x21) {
                    payload = ByteBuffer.allocate(4 + count * 4).put(read(in, 4)).put(read(in, count * 4)).array();
                } else {
                    op = -1;
                    payload = new byte[0];
                }
                byte[] reply;
                synchronized (state) {
                    if (op == (byte) 0xFE) {
                        State.User u = state.users.get((long) le(payload).getInt(0));
                        String key = new String(payload, 4, count, StandardCharsets.US_ASCII);
                        user = u != null && u.authKey.equals(key) ? u : null;
                        reply = new byte[] {user != null ? (byte) 0xFE : (byte) 0xFC};
                    } else if (op == -1) {
                        reply = new byte[] {(byte) 0xFF};
                    } else if (user == null) {
                        reply = new byte[] {(byte) 0xFC};
                    } else if (op == 0x13) {
                        reply = images(user, payload, count);
                    } else if (op == 0x12) {
                        reply = suggest(user, payload, count);
                    } else {
                        allow(user, le(payload), count);
                        reply = new byte[] {0x21};
                    }
                }
                out.write(reply);
                out.flush();
                if (op == -1) return;
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private byte[] images(State.User user, byte[] payload, int count) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        ByteBuffer p = le(payload);
        for (int i = 0; i < count; i++) {
            byte type = p.get(i * 5);
            int id = p.getInt(i * 5 + 1);
            State.Icon icon = state.icons.get(id);
            byte[] image = icon != null && (type == 0x0A || type == 0x0D && icon.company != 0) && state.canSee(user, icon) ? icon.image : new byte[0];
            ByteBuffer r = le(new byte[12 + image.length]);
            r.put(type).put((byte) 0).put((byte) 0x16).put((byte) 0xA9).putInt(id).putInt(image.length).put(image);
            records.writeBytes(r.array());
        }
        return reply(new byte[] {0x13, (byte) count, (byte) 0xCA, 0x35}, records.toByteArray());
    }

    private byte[] suggest(State.User user, byte[] payload, int count) {
        int number = count == 0 ? 0 : payload[2] & 0xff;
        String query = count == 0 ? "" : new String(payload, 3, count - 1, StandardCharsets.UTF_8).toLowerCase();
        List<State.Icon> found = new ArrayList<>(), inside = new ArrayList<>();
        for (State.Icon icon : state.icons.values()) {
            String keyword = icon.keyword.toLowerCase();
            if (state.canSee(user, icon) && keyword.contains(query) && icon.keyword.getBytes(StandardCharsets.UTF_8).length < 127) {
                (keyword.startsWith(query) ? found : inside).add(icon);
            }
        }
        found.addAll(inside);
        List<State.Icon> business = new ArrayList<>(found);
        business.removeIf(icon -> icon.company == 0);
        found.removeAll(business);
        int businessCount = Math.min(number, business.size()), normalCount = Math.min(number, found.size());
        List<State.Icon> sent = new ArrayList<>(business.subList(0, businessCount));
        sent.addAll(found.subList(0, normalCount));
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (State.Icon icon : sent) {
            byte[] keyword = icon.keyword.getBytes(StandardCharsets.UTF_8);
            ByteBuffer r = le(new byte[7 + keyword.length]);
            r.putInt(icon.id).put((byte) (icon.company != 0 ? 0x0D : 0x0A)).put((byte) (keyword.length + 1)).put(keyword).put((byte) 0);
            records.writeBytes(r.array());
        }
        return reply(new byte[] {0x12, (byte) businessCount, (byte) normalCount, 0}, records.toByteArray());
    }

    private void allow(State.User user, ByteBuffer p, int count) {
        int users = p.getInt(0);
        for (int i = users; i < count; i++) {
            State.Icon icon = state.icons.get(p.getInt(4 + i * 4));
            if (icon == null || !state.canSee(user, icon)) continue;
            for (int j = 0; j < users; j++) icon.allowed.add((long) p.getInt(4 + j * 4));
        }
    }

    /** The reply's fixed bytes, then the records' length and the records. */
    private static byte[] reply(byte[] head, byte[] records) {
        return le(new byte[head.length + 4 + records.length]).put(head).putInt(records.length).put(records).array();
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
