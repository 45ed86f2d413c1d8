/*
 * Stand-in for the plant data server (the GNP server that the Dortavan client reaches through
 * DGNPCommunicator; the real one is not available here). It listens on a port of this machine and
 * answers the client's GNP messages, computing every answer from the request:
 * HELLO, ECHO, OPEN/FLUSH/CLOSE session, value QUERY (a simulated process value per tag, sent again
 * whenever it changes) and the trend queries of DTrendAgent (information, realtime stream, historical).
 * Plain JDK only. Usage: java plantserver.PlantServer <port>   (port 0: any free port)
 */
package plantserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PlantServer {

    // GNP data types (GNPConstants) and header values of the trend queries (HGBasic)
    static final int T_SHORT = 3, T_INT = 5, T_FLOAT = 7, T_DOUBLE = 9, T_STRING = 10, T_BIT = 11, T_TIME = 12;
    static final int TREND_TYPE = 1, TREND_INST = 0x00100001, TREND_INFO = 0xC9, TREND_RT = 0xCA, TREND_HIST = 0xCB;
    static final long HISTORY_SPAN = 24 * 3600 * 1000L;

    private final ServerSocket listener;
    private final List<Conn> conns = new ArrayList<>();
    private volatile boolean closed;

    public static void main(String[] args) throws Exception {
        PlantServer server = new PlantServer(Integer.parseInt(args[0]));
        System.out.println("PlantServer listening on port " + server.getPort());
        Thread.currentThread().join();
    }

    /** Binds the port (0: a free one) and starts serving on daemon threads. */
    public PlantServer(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new java.net.InetSocketAddress(port));
        daemon("PlantServer-accept", this::acceptLoop);
        daemon("PlantServer-ticker", this::tickLoop);
    }

    public int getPort() { return listener.getLocalPort(); }

    /** Stops listening and drops every connection (the client sees the server gone). */
    public void close() {
        closed = true;
        try { listener.close(); } catch (IOException e) { }
        for (Conn c : snapshot()) c.close();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private List<Conn> snapshot() {
        synchronized (conns) { return new ArrayList<>(conns); }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Conn c = new Conn(listener.accept());
                synchronized (conns) { conns.add(c); }
                daemon("PlantServer-" + c.socket.getRemoteSocketAddress(), c::readLoop);
            } catch (IOException e) {
                if (!closed) System.err.println("PlantServer: accept: " + e);
            }
        }
    }

    /** Once a second (on the whole second): changed values and realtime trend samples. */
    private void tickLoop() {
        while (!closed) {
            try { Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 5); } catch (InterruptedException e) { return; }
            long t = System.currentTimeMillis() / 1000 * 1000;
            for (Conn c : snapshot()) c.tick(t);
        }
    }

    // ---- the simulated process: two sines per tag (20-51 s and 10-41 min), cycles and phase from the tag's hash ----

    static int typeOf(int typeId, int attrId) {
        if (typeId == 0x1008) return T_BIT;                 // HG_TYPEID_DO: a digital point
        int t = attrId & 0x0F;                              // else the low nibble of the attribute asks
        return t == T_SHORT || t == T_INT || t == T_DOUBLE || t == T_STRING || t == T_BIT ? t : T_FLOAT;
    }

    static double level(int typeId, int instId, int attrId, long t) {
        int h = ((typeId * 31 + instId) * 31 + attrId) * 0x9E3779B1;
        double s = t / 1000, phase = ((h >>> 19) & 0xFF) * Math.PI / 128;
        double fast = 20 + (h >>> 27), slow = 600 + ((h >>> 13) & 0x3F) * 30;   // cycles in seconds
        return 50 + 20 * Math.sin(2 * Math.PI * s / fast + phase) + 20 * Math.sin(2 * Math.PI * s / slow + phase);
    }

    static Object sample(int type, double level) {
        switch (type) {
        case T_BIT: return level >= 50 ? 1 : 0;
        case T_SHORT: case T_INT: return (int) Math.round(level);
        case T_DOUBLE: return level;
        case T_STRING: return level >= 50 ? "RUN" : "STOP";
        default: return (float) (Math.round(level * 10) / 10.0);
        }
    }

    /** A trend sample: the tag's value as a float (a string tag: its level). */
    static float trendValue(int typeId, int instId, int attrId, long t) {
        double level = level(typeId, instId, attrId, t);
        Object v = sample(typeOf(typeId, attrId), level);
        return v instanceof Number ? ((Number) v).floatValue() : (float) level;
    }

    // ---- GNPDataTime: year-1990:6 month:4 day-1:5 hour:5 min:6 sec:6, aux = milliseconds (low 10 bits) ----

    static int[] gnpTime(long ms) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(ms);
        return new int[] { ((c.get(Calendar.YEAR) - 1990) << 26) | (c.get(Calendar.MONTH) << 22)
                | ((c.get(Calendar.DAY_OF_MONTH) - 1) << 17) | (c.get(Calendar.HOUR_OF_DAY) << 12)
                | (c.get(Calendar.MINUTE) << 6) | c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) };
    }

    static long millis(int sec, int aux) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(((sec >> 26) & 0x3F) + 1990, (sec >> 22) & 0x0F, ((sec >> 17) & 0x1F) + 1,
              (sec >> 12) & 0x1F, (sec >> 6) & 0x3F, sec & 0x3F);
        return c.getTimeInMillis() + (aux & 0x3FF);
    }

    /** Trend period carried in a time's aux: value << 14 | unit << 10 (DTrendModel.checkPeriod). */
    static long period(int aux) {
        long v = (aux >> 14) & 0x3FFFF;
        long[] unit = { 0, 0, 86400000L, 3600000L, 60000L, 1000L, 1L };
        int u = (aux >> 10) & 0xF;
        return v * (u < unit.length ? unit[u] : 0);
    }

    // ---- one client connection ----

    final class Conn {
        final Socket socket;
        final DataOutputStream out;
        /** session:attr:tag -> subscription; a value subscription or a realtime trend stream */
        final Map<String, Sub> subs = new HashMap<>();

        Conn(Socket s) throws IOException {
            socket = s;
            out = new DataOutputStream(s.getOutputStream());
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
            synchronized (conns) { conns.remove(this); }
        }

        void readLoop() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                for (;;) {
                    int type = in.readUnsignedByte();
                    in.readUnsignedByte();                   // flags
                    Msg m = new Msg(type, in.readUnsignedShort(), in.readUnsignedShort(),
                                    in.readUnsignedShort(), in.readInt());
                    in.readInt();                            // context: replies carry 0
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    handle(m, body);
                }
            } catch (IOException e) {
                // the client went away, or close()
            } finally {
                close();
            }
        }

        void handle(Msg m, byte[] body) throws IOException {
            switch (m.type) {
            case 0x10: case 0x12:                           // OPEN_SESSION, FLUSH_SESSION: no reply
                break;
            case 0x11:                                      // CLOSE_SESSION: forget its subscriptions
                synchronized (subs) { subs.keySet().removeIf(k -> k.startsWith(m.session + ":")); }
                break;
            case 0x28:                                      // HELLO: reply, then greet the client in turn
                send(m, 0x20, new byte[0]);
                send(new Msg(0xA8, m.attr, m.session, m.typeId, m.instId), 0x20, new byte[0]);
                break;
            case 0xA8:                                      // the client's reply to our HELLO
                break;
            case 0x08: {                                    // ECHO: the 8 bytes received + our time
                Body b = new Body();
                b.o.write(body, 0, 8);
                b.time(gnpTime(System.currentTimeMillis()));
                send(m, 0x20, b.bytes());
                break;
            }
            case 0x01:                                      // QUERY
                int a = m.attr & 0x7FFF;
                if (m.typeId == TREND_TYPE && m.instId == TREND_INST && a >= TREND_INFO && a <= TREND_HIST) trend(m, body);
                else value(m);
                break;
            default:
                System.err.println("PlantServer: ignored message type 0x" + Integer.toHexString(m.type));
            }
        }

        void value(Msg m) throws IOException {
            Sub s = new Sub(m, null);
            synchronized (subs) { subs.put(m.key(), s); }
            s.send(System.currentTimeMillis() / 1000 * 1000);
        }

        void trend(Msg m, byte[] body) throws IOException {
            ByteBuffer in = ByteBuffer.wrap(body);          // sub-header of the request, then its tags
            in.getShort();
            int ntag = in.getShort() & 0xFFFF, aux1 = in.getShort() & 0xFFFF;
            in.getShort();
            int sec = in.getInt(), aux = in.getInt();
            int[][] tags = new int[ntag][];
            for (int i = 0; i < ntag; i++)                  // typeId, attrId, instId
                tags[i] = new int[] { in.getShort() & 0xFFFF, in.getShort() & 0xFFFF, in.getInt() };
            long now = System.currentTimeMillis() / 1000 * 1000;
            switch (m.attr & 0x7FFF) {
            case TREND_INFO: {                              // for each tag: first and last time kept
                long begin = (now - HISTORY_SPAN) / 3600000L * 3600000L;
                Body b = new Body();
                b.subHeader(T_TIME, 0x80, 2 * ntag, 0, gnpTime(now));
                for (int i = 0; i < ntag; i++) { b.value(T_TIME, gnpTime(begin), 0); b.value(T_TIME, gnpTime(now), 0); }
                send(m, 0x40, b.bytes());
                break;
            }
            case TREND_RT: {                                // a sample of every tag each second from now on
                Sub s = new Sub(m, tags);
                synchronized (subs) { subs.put(m.key(), s); }
                s.send(now);
                break;
            }
            default:                                        // TREND_HIST: aux1 samples from the request's time, one a period
                send(m, 0x40, trendSamples(tags, millis(sec, aux), period(aux), aux1, new int[] { sec, aux }));
            }
        }

        /** Tags then rows of float values (one row a sample, one column a tag), time in the sub-header. */
        byte[] trendSamples(int[][] tags, long start, long period, int rows, int[] time) throws IOException {
            Body b = new Body();
            b.subHeader(T_FLOAT, 0xC8, tags.length, rows << 16, time);
            for (int[] t : tags) { b.o.writeShort(t[0]); b.o.writeShort(t[1]); b.o.writeInt(t[2]); }
            for (int r = 0; r < rows; r++)
                for (int[] t : tags)
                    b.value(T_FLOAT, trendValue(t[0], t[2], t[1], start + r * period), 0);
            return b.bytes();
        }

        void tick(long t) {
            List<Sub> list;
            synchronized (subs) { list = new ArrayList<>(subs.values()); }
            try {
                for (Sub s : list) s.send(t);
            } catch (IOException e) {
                close();
            }
        }

        /** Writes one reply: type|0x80, the request's attr/session/typeId/instId, context 0. */
        void send(Msg m, int flags, byte[] body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(20 + body.length);
            DataOutputStream o = new DataOutputStream(b);
            o.writeByte(m.type ^ 0x80);                    // a request's reply; 0xA8 gives our own HELLO
            o.writeByte(flags);
            o.writeShort(m.attr);
            o.writeShort(m.session);
            o.writeShort(m.typeId);
            o.writeInt(m.instId);
            o.writeInt(0);
            o.writeInt(body.length);
            o.write(body);
            synchronized (out) { out.write(b.toByteArray()); out.flush(); }
        }

        final class Sub {
            final Msg m;
            final int[][] tags;                              // null: a value subscription
            Object last;

            Sub(Msg m, int[][] tags) { this.m = m; this.tags = tags; }

            synchronized void send(long t) throws IOException {
                if (tags != null) {
                    Conn.this.send(m, 0x40, trendSamples(tags, t, 0, 1, gnpTime(t)));
                    return;
                }
                int type = typeOf(m.typeId, m.attr & 0x7FFF);
                Object v = sample(type, level(m.typeId, m.instId, m.attr & 0x7FFF, t));
                if (v.equals(last)) return;
                last = v;
                Body b = new Body();                         // sub-header + one value (+ string trailer)
                b.subHeader(type, 0x80, 1, 0, gnpTime(t));
                b.value(type, v, 32);
                if (type == T_STRING) {
                    b.o.writeBytes("@u|");
                    b.o.write(((String) v).getBytes(StandardCharsets.UTF_8));
                    b.o.writeByte(0);
                }
                Conn.this.send(m, 0, b.bytes());
            }
        }
    }

    /** Header fields of a received message. */
    static final class Msg {
        final int type, attr, session, typeId, instId;

        Msg(int type, int attr, int session, int typeId, int instId) {
            this.type = type; this.attr = attr;
            this.session = session; this.typeId = typeId; this.instId = instId;
        }

        String key() { return session + ":" + (attr & 0x7FFF) + ":" + typeId + "," + instId; }
    }

    /** A reply body being written. */
    static final class Body {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(b);

        byte[] bytes() { return b.toByteArray(); }

        void time(int[] t) throws IOException { o.writeInt(t[0]); o.writeInt(t[1]); }

        /** type:1 flags:1 size:2 aux:4 time:8 */
        void subHeader(int type, int flags, int size, int aux, int[] time) throws IOException {
            o.writeByte(type); o.writeByte(flags); o.writeShort(size); o.writeInt(aux); time(time);
        }

        /** GNPDataValue: type:1 flags:1 status:2 aux1:2 aux2:2 value:8 (a string: offset of its trailer) */
        void value(int type, Object v, int trailer) throws IOException {
            o.writeByte(type); o.writeByte(0); o.writeShort(0x8000); o.writeInt(0);
            int n = b.size();
            switch (type) {
            case T_BIT: o.writeByte((Integer) v); break;
            case T_SHORT: o.writeShort((Integer) v); break;
            case T_INT: o.writeInt((Integer) v); break;
            case T_FLOAT: o.writeFloat(((Number) v).floatValue()); break;
            case T_DOUBLE: o.writeDouble((Double) v); break;
            case T_STRING: o.writeInt(trailer); break;
            case T_TIME: time((int[]) v); break;
            }
            while (b.size() < n + 8) o.writeByte(0);
        }
    }
}
