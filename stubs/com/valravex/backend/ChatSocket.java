package com.valravex.backend;

import java.io.BufferedInputStream;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's chat server (the backend's TCP chat socket), on loopback. The frames it
 * implements, which the app's CuzzProtocol matches:
 *
 * Every frame is a 40-byte CuzzHeader followed by `size` payload bytes, sent in one write. All
 * header fields are little-endian: 0-3 magic 0xADE32FDD (on the wire DD 2F E3 AD), 4 op, 5 mods
 * (0), 6-7 size, 8-15 id, 16-23 timestamp (milliseconds x 1000, as CuzzHeader.setTimestamp writes
 * it), 24-27 origin user, 28-31 dest user, 32-35 group, 36-39 zero.
 *
 * Handshake: the client's first frame is INIT (1) with origin = its user id and as payload the
 * serverAuthKey of system/auth in US-ASCII. The server answers INIT with dest = user id and size 0,
 * then sends the frames kept for that user while it was offline. A wrong user or key gets ERR-UNK
 * (-1) and the socket is closed; a wrong magic, at any time, gets ERR-MAGIC (-2) and a close.
 *
 * Client to server, after INIT:
 * - PUSH (2): id = message id, timestamp = message date, dest = peer (1:1) or group = group id,
 *   payload = the message JSON in UTF-8 (relayed unchanged, never read). The sender gets CHECK (3)
 *   with the same id, dest and group, timestamp = server time and size 0. The message goes as PUSH
 *   with the same id, timestamp and payload, origin = sender, dest = recipient (and group), to the
 *   peer or to every other group member, kept for whoever is offline and never sent to someone who
 *   blocked the sender. A repeated (sender, id) only gets its CHECK again. An unknown peer or group,
 *   or a sender outside the group, gets REFUSE (21) with the header copied, size 0.
 * - ACK (10): a recipient's receipt, the received PUSH header with op ACK and size 0. Once every
 *   recipient acked, the sender gets D-CHECK (4): same id, origin = sender, dest = the last
 *   recipient, group, timestamp = server time, size 0 (kept while the sender is offline).
 * - TYPING (7): dest = peer; relayed to the peer, if online and not blocking, with origin = typist.
 * - ECHO (20): the same frame comes back.
 * - DUMMY, D-CHECK-OK, D-CHECK-CONFIRM, REFUSE-OK: ignored. Any other op: ERR-INVALID-OP (-3).
 *
 * Server to client on REST events (kept while offline; id = a server counter, timestamp = now):
 * - GR_CHANGE (30): origin = who changed it, dest = member, group = G, payload
 *   {"op":"CREATE"|"INVITE"|"EXIT"|"MODIFY","id":G,"name":title,"userId":who changed it}.
 * - SOCIAL (40): dest = user, payload {"type":"yourock","yourocks":[{"idIcon":..,"idUser":..,
 *   "username":..}]} or {"type":"friend","idUser":..,"displayname":..} or {"type":"trending","idIcon":..}.
 */
class ChatSocket {

    static final int MAGIC = 0xADE32FDD;
    static final int OP_ERROR = -1, OP_MAGICERROR = -2, OP_INVALID_OP = -3, OP_INIT = 1, OP_PUSH = 2,
            OP_CHECK = 3, OP_DCHECK = 4, OP_DCHECK_OK = 5, OP_DCHECK_CONFIRM = 6, OP_TYPING = 7,
            OP_DUMMY = 9, OP_ACK = 10, OP_ECHO = 20, OP_REFUSE = 21, OP_REFUSE_OK = 22,
            OP_GROUP_CHANGE = 30, OP_SOCIAL_NOTIFICATION = 40;

    private final State state;
    private final ServerSocket server;
    private final Map<Long, Socket> online = new HashMap<>();
    private long serverSeq = 1;

    ChatSocket(State state, int port) throws IOException {
        this.state = state;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "chat-socket");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
        synchronized (state) {
            for (Socket s : online.values()) s.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "chat-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket socket) {
        long user = 0;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                byte[] head = new byte[40];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                if (h.getInt(0) != MAGIC) {
                    synchronized (state) {
                        write(socket, frame(OP_MAGICERROR, 0, 0, 0, 0, 0, new byte[0]));
                    }
                    return;
                }
                byte[] payload = new byte[h.getShort(6) & 0xffff];
                in.readFully(payload);
                synchronized (state) {
                    if (user == 0) {
                        user = init(socket, h, payload);
                        if (user == 0) return;
                    } else {
                        handle(socket, user, h, payload);
                    }
                }
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            synchronized (state) {
                if (online.get(user) == socket) online.remove(user);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private long init(Socket socket, ByteBuffer h, byte[] key) throws IOException {
        long id = h.getInt(24) & 0xffffffffL;
        State.User u = state.users.get(id);
        if (h.get(4) != OP_INIT || u == null || !u.authKey.equals(new String(key, StandardCharsets.US_ASCII))) {
            write(socket, frame(OP_ERROR, 0, 0, 0, id, 0, new byte[0]));
            return 0;
        }
        Socket old = online.put(id, socket);
        if (old != null) old.close();
        write(socket, frame(OP_INIT, h.getLong(8), System.currentTimeMillis() * 1000, 0, id, 0, new byte[0]));
        List<byte[]> queued = new ArrayList<>(u.queued);
        u.queued.clear();
        for (byte[] f : queued) deliver(id, f);
        return id;
    }

    private void handle(Socket socket, long user, ByteBuffer h, byte[] payload) throws IOException {
        int op = h.get(4);
        long id = h.getLong(8), time = h.getLong(16), origin = h.getInt(24) & 0xffffffffL;
        long dest = h.getInt(28) & 0xffffffffL, group = h.getInt(32) & 0xffffffffL;
        long now = System.currentTimeMillis() * 1000;
        byte[] none = new byte[0];
        switch (op) {
            case OP_PUSH:
                State.Group g = group != 0 ? state.groups.get(group) : null;
                if (group != 0 ? g == null || !g.members.contains(user) : !state.users.containsKey(dest)) {
                    write(socket, frame(OP_REFUSE, id, time, origin, dest, group, none));
                    return;
                }
                String key = user + ":" + id;
                boolean known = state.messages.containsKey(key);
                write(socket, frame(OP_CHECK, id, now, user, dest, group, none));
                if (known) return;
                State.Message m = new State.Message();
                m.origin = user;
                m.group = group;
                for (long r : g != null ? g.members : Collections.singleton(dest)) {
                    if (r != user && !state.users.get(r).blocked.contains(user)) m.undelivered.add(r);
                }
                state.messages.put(key, m);
                for (long r : m.undelivered) deliver(r, frame(OP_PUSH, id, time, user, r, group, payload));
                break;
            case OP_ACK:
                State.Message sent = state.messages.get(origin + ":" + id);
                if (sent != null && sent.undelivered.remove(user) && sent.undelivered.isEmpty()) {
                    deliver(origin, frame(OP_DCHECK, id, now, origin, user, sent.group, none));
                }
                break;
            case OP_TYPING:
                State.User peer = state.users.get(dest);
                if (peer != null && !peer.blocked.contains(user) && online.containsKey(dest)) {
                    write(online.get(dest), frame(OP_TYPING, id, now, user, dest, 0, none));
                }
                break;
            case OP_ECHO:
                write(socket, frame(OP_ECHO, id, time, origin, dest, group, payload));
                break;
            case OP_DUMMY:
            case OP_DCHECK_OK:
            case OP_DCHECK_CONFIRM:
            case OP_REFUSE_OK:
                break;
            default:
                write(socket, frame(OP_INVALID_OP, id, time, origin, dest, group, none));
        }
    }

    /** Sends a server-made frame (GR_CHANGE, SOCIAL) to a user, or keeps it until the user connects. */
    void notify(long userId, int op, long group, long origin, String json) {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        deliver(userId, frame(op, serverSeq++, System.currentTimeMillis() * 1000, origin, userId, group, payload));
    }

    private void deliver(long userId, byte[] frame) {
        Socket s = online.get(userId);
        if (s != null) {
            try {
                write(s, frame);
                return;
            } catch (IOException e) {
                online.remove(userId);
            }
        }
        state.users.get(userId).queued.add(frame);
    }

    private static void write(Socket s, byte[] frame) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write(frame);
        out.flush();
    }

    static byte[] frame(int op, long id, long time, long origin, long dest, long group, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(40 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).put((byte) op).put((byte) 0).putShort((short) payload.length).putLong(id).putLong(time);
        b.putInt((int) origin).putInt((int) dest).putInt((int) group).putInt(0).put(payload);
        return b.array();
    }
}
