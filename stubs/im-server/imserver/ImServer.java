// Stand-in for the notice IM server: a small TCP server on loopback speaking the app's HA framing.
package imserver;

import com.talvetra.honeyapp.foundation.util.DigestUtil;
import com.talvetra.honeyapp.foundation.util.crypto.PassCipher;
import com.talvetra.molive.impb.bean.HADownProtos;
import com.talvetra.molive.impb.bean.HAUpProtos;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Frames: int32 length, then a 12-byte header (version, type, luaVersion, cPkLength, seqId,
 * statFlag, ext) and the body. It answers SAUTH (2) with the request's sequence id, PING (1) with
 * PONG (6) and SYNC_MSG (10) with the groups it holds for the user; a sign-in passes only with the
 * digest of the session that the API server issued for the user (setSessions), else it is refused
 * with a RetMsg (4). A user who signs in while the API server holds a hot-fix patch (setPatches) is
 * sent a hot-update group at the sync that follows. It drops the groups that an
 * UPLOAD_SYNC_MSG_LV (11) acknowledges and keeps the APP_STATE (12) of each user. push() hands a
 * group to a user: it is held until acknowledged and sent at once when the user is online or signs
 * in; like an at-least-once server, a sync before the acknowledgement gets it again.
 * Bodies are encoded as the client expects; the server publishes no key (the client's server key
 * is blank), so the pass of every encoding is empty.
 */
public class ImServer implements AutoCloseable {

    static final byte PING = 1, SAUTH = 2, RET_MSG = 4, GROUPS = 5, PONG = 6, SYNC_MSG = 10,
            UPLOAD_SYNC_MSG_LV = 11, APP_STATE = 12;
    private static final int MAX_FRAME = 64 * 1024;
    private static final char[] NO_PASS = new char[0];

    private final ServerSocket serverSocket;
    private final PassCipher cipher = new PassCipher();
    private final Map<String, List<HADownProtos.Group>> pending = new ConcurrentHashMap<>();
    private final Map<String, List<Session>> online = new ConcurrentHashMap<>();
    private final Map<String, HAUpProtos.UploadAppStatus.AppStatus> appStates = new ConcurrentHashMap<>();
    private final List<String> authenticated = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();
    private volatile Function<String, String> sessions = u -> null;
    private volatile BooleanSupplier patches = () -> false;
    private final AtomicInteger seq = new AtomicInteger(100000000);
    private final AtomicLong msgLv = new AtomicLong(System.currentTimeMillis());
    private volatile boolean running = true;

    /** Listens on 127.0.0.1:port; 0 takes a free port. */
    public ImServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "im-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Whether the user has signed in at least once. */
    public boolean isAuthenticated(String userId) {
        return authenticated.contains(userId);
    }

    /** How many sign-ins of the user were refused. */
    public int getRefused(String userId) {
        return refused.getOrDefault(userId, 0);
    }

    /** Where the current session of a user is looked up (the API server that issues them); null: none. */
    public void setSessions(Function<String, String> sessions) {
        this.sessions = sessions;
    }

    /** Whether the API server that issues the patches holds one (a signed-in user is told of it). */
    public void setPatches(BooleanSupplier patches) {
        this.patches = patches;
    }

    public HAUpProtos.UploadAppStatus.AppStatus getAppStatus(String userId) {
        return appStates.get(userId);
    }

    /** Groups held for the user, not yet acknowledged. */
    public List<HADownProtos.Group> getPending(String userId) {
        return new ArrayList<>(pending.getOrDefault(userId, new ArrayList<>()));
    }

    /** Holds a group for the user and sends it now if the user is online. */
    public void push(String userId, HADownProtos.Group group) {
        pending.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(group);
        for (Session s : online.getOrDefault(userId, new ArrayList<>())) {
            s.sendGroups(java.util.Collections.singletonList(group));
        }
    }

    /**
     * Pushes a common notice (follow, comment, like ...) from one user to another, as the API
     * stand-in does when it records such an action, with the gotos that the messages list and the
     * notification open: the sender's profile (avatar and the notice's goto, a router URL that the
     * notification views), and the video (videoId, for a notice about one) or else follow back.
     */
    public HADownProtos.Group pushNotice(String toUserId, String fromUserId, String fromNick, String fromAvatar,
                                         String type, String message, String videoId, String cover) {
        String imageGoto = videoId == null
                ? "{\"m\":{\"t\":\"\",\"a\":\"goto_post\",\"prm\":\"{\\\"url\\\":\\\"/v1/user/relation/follow?remoteid="
                        + fromUserId + "\\\",\\\"style\\\":\\\"2\\\"}\"}}"
                : "[" + fromNick + "|" + ("comment".equals(type) ? "hani_goto_comments|" + videoId
                        : "hani_goto_video|{\"videoid\":\"" + videoId + "\"}") + "]";
        HADownProtos.CommonMsg msg = HADownProtos.CommonMsg.newBuilder()
                .setTitle(fromNick).setMessage(message).setType(type)
                .setAvatar(fromAvatar == null ? "" : fromAvatar)
                .setAvatarGoto("[" + fromNick + "|hani_goto_profile|" + fromUserId + "]")
                .setGoto("com.talvetra.honeyapp://other_profile?KEY_HOME_SHOW_OTHER_PROFILE_ID=" + fromUserId
                        + "&KEY_HOME_SHOW_OTHER_PROFILE_NICK=" + encode(fromNick) + "&KEY_HOME_SHOW_MY_PROFILE=false")
                .setImage(cover == null ? "" : cover).setImageGoto(imageGoto).setIsPush(1)
                .setTimestamp(System.currentTimeMillis() / 1000).build();
        HADownProtos.Unit unit = HADownProtos.Unit.newBuilder()
                .setType(HADownProtos.Unit.Type.CommonMsg)
                .setExtension(HADownProtos.CommonMsg.data, msg).build();
        long lv = msgLv.incrementAndGet();
        HADownProtos.Group group = HADownProtos.Group.newBuilder()
                .setMsgid("m" + lv).setMomoid(fromUserId).setNick(fromNick).setMsgLv(lv)
                .setSyncMsgType(HADownProtos.Group.SyncMsgType.NORMAL_MSG).addUnits(unit).build();
        push(toUserId, group);
        return group;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        running = false;
        serverSocket.close();
        for (List<Session> list : online.values()) {
            for (Session s : list) {
                s.close();
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Session(socket), "im-server-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("im-server: " + e);
                }
            }
        }
    }

    private final class Session implements Runnable {
        private final Socket socket;
        private DataOutputStream out;
        private String userId;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (running) {
                    int length = in.readInt();
                    if (length < 12 || length > MAX_FRAME) {
                        throw new IOException("bad frame length " + length);
                    }
                    byte[] frame = new byte[length];
                    in.readFully(frame);
                    handle(ByteBuffer.wrap(frame));
                }
            } catch (Exception e) {
                // the client went away or sent garbage: drop the session
            } finally {
                close();
            }
        }

        private void handle(ByteBuffer frame) throws Exception {
            frame.get();                      // version
            byte type = frame.get();
            frame.getShort();                 // luaVersion
            int pkLength = frame.getShort() & 0xffff;
            int seqId = frame.getInt();
            frame.get();                      // statFlag
            frame.get();                      // ext
            byte[] body = new byte[frame.remaining()];
            frame.get(body);
            switch (type) {
                case PING:
                    send(PONG, seqId, new byte[0]);
                    break;
                case SAUTH:
                    authenticate(seqId, pkLength, body);
                    break;
                case SYNC_MSG:
                    if (userId != null) {
                        sendGroups(getPending(userId));
                    }
                    break;
                case UPLOAD_SYNC_MSG_LV:
                    acknowledge(HAUpProtos.UploadSyncMsgLv.parseFrom(cipher.crypt(body, NO_PASS)));
                    break;
                case APP_STATE:
                    if (userId != null) {
                        appStates.put(userId, HAUpProtos.UploadAppStatus.parseFrom(cipher.crypt(body, NO_PASS)).getAppStatus());
                    }
                    break;
                default:
                    break;
            }
        }

        /** Body: the client's public key (pkLength bytes), then the Sauth request. */
        private void authenticate(int seqId, int pkLength, byte[] body) throws Exception {
            byte[] request = new byte[body.length - pkLength];
            System.arraycopy(body, pkLength, request, 0, request.length);
            HAUpProtos.Sauth sauth = HAUpProtos.Sauth.parseFrom(cipher.transform(request, NO_PASS));
            String u = sauth.getU();
            String uid = u.endsWith("@android") ? u.substring(0, u.length() - "@android".length()) : u;
            String session = uid.isEmpty() ? null : sessions.apply(uid);
            if (session == null || !DigestUtil.digest(session).equals(sauth.getSid())) {
                if (!uid.isEmpty()) {
                    refused.merge(uid, 1, Integer::sum);
                }
                HADownProtos.RetMsg ret = HADownProtos.RetMsg.newBuilder().setEc(403).setEm("not signed in").build();
                send(RET_MSG, seqId, cipher.crypt(ret.toByteArray(), NO_PASS));
                return;
            }
            userId = uid;
            online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(this);
            if (!authenticated.contains(uid)) {
                authenticated.add(uid);
            }
            if (patches.getAsBoolean()) { // held for the sync that the client sends once signed in
                long lv = msgLv.incrementAndGet();
                pending.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(HADownProtos.Group.newBuilder()
                        .setMsgid("m" + lv).setMsgLv(lv).setSyncMsgType(HADownProtos.Group.SyncMsgType.NORMAL_MSG)
                        .addUnits(HADownProtos.Unit.newBuilder().setType(HADownProtos.Unit.Type.Android_Hot_Update)
                                .setExtension(HADownProtos.Android_Hot_Update.data, HADownProtos.Android_Hot_Update.getDefaultInstance()))
                        .build());
            }
            HADownProtos.Sauth reply = HADownProtos.Sauth.newBuilder().setUpPk("").build();
            send(SAUTH, seqId, cipher.transform(reply.toByteArray(), NO_PASS));
            sendGroups(getPending(uid));
        }

        private void acknowledge(HAUpProtos.UploadSyncMsgLv ack) {
            List<HADownProtos.Group> held = userId == null ? null : pending.get(userId);
            if (held == null) {
                return;
            }
            for (HAUpProtos.UploadSyncMsgLv.SyncItem item : ack.getSyncItemsList()) {
                for (HADownProtos.Group g : held) {
                    boolean normal = g.getSyncMsgType() == HADownProtos.Group.SyncMsgType.NORMAL_MSG;
                    boolean sameKind = normal == (item.getSyncMsgType() == HAUpProtos.UploadSyncMsgLv.SyncItem.SyncMsgType.NORMAL_MSG);
                    if (sameKind && item.getSyncMsgLvsList().contains(g.getMsgLv())) {
                        held.remove(g);
                    }
                }
            }
        }

        void sendGroups(List<HADownProtos.Group> groups) {
            if (groups.isEmpty()) {
                return;
            }
            byte[] body = HADownProtos.Groups.newBuilder().addAllGroups(groups).build().toByteArray();
            try {
                send(GROUPS, seq.incrementAndGet(), cipher.crypt(body, NO_PASS));
            } catch (Exception e) {
                close();
            }
        }

        private synchronized void send(byte type, int seqId, byte[] body) throws IOException {
            ByteBuffer header = ByteBuffer.allocate(12);
            header.put((byte) 1).put(type).putShort((short) 0).putShort((short) 0).putInt(seqId)
                    .put((byte) 0).put((byte) 0);
            out.writeInt(12 + body.length);
            out.write(header.array());
            out.write(body);
            out.flush();
        }

        void close() {
            if (userId != null) {
                List<Session> list = online.get(userId);
                if (list != null) {
                    list.remove(this);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs the server: {@code ImServer [port]} (default 5223). */
    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 5223);
        System.out.println("im-server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
