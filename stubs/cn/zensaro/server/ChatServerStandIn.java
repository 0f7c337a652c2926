/*
 * Plain stand-in for the chat server (not the real service), in-process. Once started, the transport stand-in
 * (JCoreInterface.sendRequest) hands it each request's bytes (RequestProtos.Request); on its own thread it answers as the
 * server would through MessageDispatcher.handleResponse(100, head, body): it registers and logs in the users it keeps
 * (password hashes as sent), returns their info, changes their nickname, creates groups and chat rooms, keeps each
 * group's members (the owner, then those added, removed, leaving) and its owner, acknowledges a sent message with a
 * new id and the time, hands uploaded bytes back, and acknowledges the other requests. A request that names a group,
 * chat room or user it does not keep is refused (898003, 898004, 898002).
 * It also serves the info the SDK's HTTP tasks ask for (users, groups, their members, chat rooms) on
 * 127.0.0.1 at a free port; when it starts, BizConfig.resourceHost/resourcePort point at it.
 */
package cn.zensaro.server;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.dispatch.MessageDispatcher;
import cn.zensaro.biz.protocol.proto.MessageEnvelope;
import cn.zensaro.biz.request.proto.RequestProtos;
import cn.zensaro.biz.request.task.RequestTask;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatServerStandIn {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "chat-server-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson gson = new Gson();
    private static final AtomicLong ids = new AtomicLong(10000);
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<Long, Group> groups = new LinkedHashMap<>();
    private static final Map<Long, Room> rooms = new LinkedHashMap<>();
    // the requests whose first number names a group, a chat room or a user (as RequestDispatcher builds them)
    private static final Set<Integer> groupRequests = Set.of(110, 117, 119, 120, 121, 122, 123, 124, 125, 126, 127,
            128, 134, 136, 137, 138, 146, 150, 151, 156);
    private static final Set<Integer> roomRequests = Set.of(118, 153);
    private static final Set<Integer> userRequests = Set.of(132, 139, 140, 141, 142, 143, 144);
    private static HttpServer http;

    static class User {
        long uid;
        transient String password;
        String username, appkey, nickname = "", avatar = "", signature = "", region = "", address = "", gender = "";
        long mtime;
    }

    static class Group {
        long gid, owner, ctime;
        String name, desc;
        int flag, max_member_count;
        transient Set<Long> members = new LinkedHashSet<>();
    }

    static class Room {
        long roomID, ownerUID;
        String name;
    }

    private ChatServerStandIn() {
    }

    /** The transport's entry: one request, answered later on the stand-in's thread. */
    public static void receive(final byte[] request) {
        worker.execute(() -> answer(request));
    }

    /** Plugs the stand-in into the transport (once). */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/v1/", ChatServerStandIn::serve);
        http.start();
        BizConfig.resourceHost = "127.0.0.1";
        BizConfig.resourcePort = http.getAddress().getPort();
        JCoreInterface.setServer(ChatServerStandIn::receive);
    }

    private static void answer(byte[] bytes) {
        RequestProtos.Request request;
        try {
            request = RequestProtos.Request.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            return;
        }
        RequestProtos.Answer.Builder answer = RequestProtos.Answer.newBuilder().setTime(System.currentTimeMillis());
        ByteString content = null;
        int type = request.getCmd();
        int code = 0;
        synchronized (users) {
            User sender = users.get(request.getUid());
            switch (request.getCmd()) {
                case RequestTask.REGISTER:
                    type = 1;
                    if (byName(request.getTexts(0)) != null) {
                        code = 898001;
                        answer.setDesc("user exist");
                    } else {
                        User user = new User();
                        user.uid = ids.incrementAndGet();
                        user.username = request.getTexts(0);
                        user.password = request.getTexts(1);
                        user.appkey = JCoreInterface.getAppKey();
                        user.mtime = answer.getTime();
                        users.put(user.uid, user);
                        answer.setId(user.uid);
                    }
                    break;
                case RequestTask.LOGIN:
                    type = 1;
                    User user = byName(request.getTexts(0));
                    if (user == null) {
                        code = 801003;
                        answer.setDesc("user not exist");
                    } else if (!user.password.equals(request.getTexts(1))) {
                        code = 801004;
                        answer.setDesc("invalid password");
                    } else {
                        JCoreInterface.setUid(user.uid);
                        answer.setId(user.uid).setKey(ids.incrementAndGet())
                                .setData(ByteString.copyFromUtf8(gson.toJson(user)));
                    }
                    break;
                default:
                    if (sender == null) {
                        code = 800012;
                        answer.setDesc("user not logged in");
                        break;
                    }
                    long named = request.getArgsCount() > 0 ? request.getArgs(0) : 0;
                    Group group = groups.get(named);
                    if (groupRequests.contains(request.getCmd()) && group == null) {
                        code = 898003;
                        answer.setDesc("group not exist");
                        break;
                    }
                    if (roomRequests.contains(request.getCmd()) && !rooms.containsKey(named)) {
                        code = 898004;
                        answer.setDesc("chat room not exist");
                        break;
                    }
                    if (userRequests.contains(request.getCmd()) && !users.containsKey(named)
                            || !users.keySet().containsAll(request.getMembersList())) {
                        code = 898002;
                        answer.setDesc("user not exist");
                        break;
                    }
                    switch (request.getCmd()) {
                        case RequestTask.USER_INFO:
                        case RequestTask.NICKNAME:
                            User target = users.get(request.getArgs(0));
                            if (target == null) {
                                code = 898002;
                                answer.setDesc("user not exist");
                            } else {
                                if (request.getCmd() == RequestTask.NICKNAME) {
                                    target.nickname = request.getTexts(0);
                                    target.mtime = answer.getTime();
                                }
                                answer.setId(target.uid).setData(ByteString.copyFromUtf8(gson.toJson(target)));
                            }
                            break;
                        case RequestTask.SEND_SINGLE:
                        case RequestTask.SEND_GROUP:
                        case RequestTask.SEND_CHATROOM:
                            answer.setId(ids.incrementAndGet());
                            break;
                        case RequestTask.CREATE_GROUP:
                            group = new Group();
                            group.gid = ids.incrementAndGet();
                            group.owner = sender.uid;
                            group.ctime = answer.getTime();
                            group.name = request.getTexts(0);
                            group.desc = request.getTexts(1);
                            group.max_member_count = (int) request.getArgs(1);
                            group.flag = (int) request.getArgs(2);
                            group.members.add(sender.uid);
                            groups.put(group.gid, group);
                            answer.setId(group.gid);
                            break;
                        case RequestTask.CREATE_CHATROOM:
                            Room room = new Room();
                            room.roomID = ids.incrementAndGet();
                            room.ownerUID = sender.uid;
                            room.name = request.getTexts(0);
                            rooms.put(room.roomID, room);
                            answer.setId(room.roomID);
                            break;
                        case RequestTask.ADD_GROUP_MEMBERS:
                            group.members.addAll(request.getMembersList());
                            break;
                        case RequestTask.REMOVE_GROUP_MEMBERS:
                        case RequestTask.LEAVE_GROUP:
                            group.members.removeAll(request.getMembersList());
                            break;
                        case RequestTask.GROUP_OWNER:
                            group.owner = request.getArgs(1);
                            break;
                        case RequestTask.UPLOAD:
                            content = request.getData();
                            break;
                        default:
                            break;
                    }
            }
        }
        MessageEnvelope.ResponseHead head = MessageEnvelope.ResponseHead.newBuilder().setRid(request.getRid())
                .setCode(code).build();
        MessageEnvelope.ResponseBody body = MessageEnvelope.ResponseBody.newBuilder().setType(type)
                .setContent(content != null && code == 0 ? content : answer.build().toByteString()).build();
        MessageDispatcher.handleResponse(100, head.toByteArray(), body.toByteArray());
    }

    private static User byName(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Object found = null;
        synchronized (users) {
            if (path.length == 3 && path[2].equals("users")) {
                found = byName(query.get("username"));
            } else if (path.length == 4 && path[2].equals("users")) {
                found = users.get(Long.parseLong(path[3]));
            } else if (path.length >= 4 && path[2].equals("groups")) {
                Group group = groups.get(Long.parseLong(path[3]));
                if (group != null && path.length == 5) {
                    List<Map<String, Object>> members = new ArrayList<>();
                    for (long uid : group.members) {
                        Map<String, Object> member = new LinkedHashMap<>();
                        member.put("uid", uid);
                        member.put("type", uid == group.owner ? 1 : 0);
                        member.put("nickname", users.get(uid).nickname);
                        member.put("ctime", group.ctime);
                        members.add(member);
                    }
                    found = members;
                } else {
                    found = group;
                }
            } else if (path.length == 3 && path[2].equals("chatrooms")) {
                List<Room> list = new ArrayList<>();
                for (String id : query.getOrDefault("ids", "").split(",")) {
                    Room room = id.isEmpty() ? null : rooms.get(Long.parseLong(id));
                    if (room != null) {
                        list.add(room);
                    }
                }
                found = list;
            }
        }
        byte[] bytes = found == null ? new byte[0] : gson.toJson(found).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found == null ? 404 : 200, found == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
