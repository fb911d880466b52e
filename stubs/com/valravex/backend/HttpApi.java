package com.valravex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valravex.app.server.api.ApiConstants.ErrorCode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.valravex.app.server.api.ApiConstants.ErrorCode.*;

/**
 * Stands in for the app's REST backend (the paths under ApiConstants.BASE_URL that
 * server/api/calls/*, the managers and EncryptionKeysModel call), on loopback. Parameters come as
 * the query (GET), a form body or a multipart body (files), as loopj sends them; the session is the
 * `token` parameter. Every reply is HTTP 200 with {"success":1|0,"code","message","data"}, the
 * failure naming an ApiConstants.ErrorCode in code and message; images and media come as raw
 * bytes, or HTTP 404 with a short {"success":0,"code":..} the media download can tell apart.
 */
class HttpApi implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> BINARY = Arrays.asList("profile/avatar/user", "company/image", "groups/image",
            "icon/image", "chat/preview/media", "chat/download/media");

    private final State state;
    private final ChatSocket chat;
    private final int iconsPort;
    private final Random random = new Random();

    HttpApi(State state, ChatSocket chat, int iconsPort) {
        this.state = state;
        this.chat = chat;
        this.iconsPort = iconsPort;
    }

    static class Fail extends Exception {
        final ErrorCode code;

        Fail(ErrorCode code) {
            super(code.name());
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/api/".length());
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        int status = 200;
        byte[] out;
        try {
            Object data;
            synchronized (state) {
                data = call(ex.getRequestMethod() + " " + path, p, files);
            }
            out = data instanceof byte[] ? (byte[]) data : envelope(1, "OK", data);
        } catch (Fail f) {
            out = BINARY.contains(path) ? ("{\"success\":0,\"code\":\"" + f.code + "\"}").getBytes(StandardCharsets.UTF_8)
                    : envelope(0, f.code.name(), null);
            status = BINARY.contains(path) ? 404 : 200;
        } catch (UnsupportedOperationException unknownPath) {
            out = new byte[0];
            status = 404;
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = envelope(0, INTERNAL_ERROR.name(), null);
        }
        ex.getResponseHeaders().set("Content-Type", BINARY.contains(path) && status == 200 ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] envelope(int success, String code, Object data) {
        return GSON.toJson(obj("success", success, "code", code, "message", code, "data", data)).getBytes(StandardCharsets.UTF_8);
    }

    private Object call(String call, Map<String, String> p, Map<String, byte[]> f) throws Fail {
        switch (call) {
            // registration (gamma flow, then the old wizard) and login
            case "POST user/registration/gamma/step/start":
                return startRegistration(p, false);
            case "POST user/registration/gamma/step/data": {
                Map<String, String> reg = registration(p);
                String username = need(p, "username", USERNAME_NOT_SET), password = need(p, "password", PASSWORD_NOT_SET);
                String email = need(p, "email", EMAIL_NOT_SET);
                if (state.userByName(username) != null) throw new Fail(USERNAME_TAKEN);
                checkEmail(email);
                reg.put("email", email);
                reg.put("gender", gender(p));
                reg.put("date_of_birth", date(p, "yyyy-MM-dd"));
                State.User u = register(p.get("token"), reg, username, password);
                return obj("session_token", state.newSession(u), "id", u.id, "auth_info", GSON.toJson(auth(u)));
            }
            case "GET user/registration":
                return obj("id", Integer.parseInt(registration(p).get("step")));
            case "POST user/registration/step/start":
                return startRegistration(p, true);
            case "PUT user/registration/step/sms":
                sendCode(registration(p));
                return null;
            case "PUT user/registration/step/confirm": {
                Map<String, String> reg = registration(p);
                if (!need(p, "code", CODE_NOT_SET).equals(reg.get("code"))) throw new Fail(INCORRECT_CODE);
                reg.put("step", "2");
                return null;
            }
            case "PUT user/registration/step/email": {
                Map<String, String> reg = registration(p);
                String email = need(p, "email", EMAIL_NOT_SET);
                checkEmail(email);
                reg.put("email", email);
                return null;
            }
            case "PUT user/registration/step/data": {
                Map<String, String> reg = registration(p);
                reg.put("display_name", need(p, "display_name", DISPLAY_NAME_NOT_SET));
                reg.put("gender", gender(p));
                reg.put("date_of_birth", date(p, "yyyy/MM/dd"));
                reg.put("step", "3");
                return null;
            }
            case "PUT user/registration/step/finish": {
                Map<String, String> reg = registration(p);
                String username = need(p, "username", USERNAME_NOT_SET), password = need(p, "password", PASSWORD_NOT_SET);
                if (state.userByName(username) != null) throw new Fail(USERNAME_TAKEN);
                State.User u = register(p.get("token"), reg, username, password);
                return obj("session_token", state.newSession(u), "id", u.id);
            }
            case "POST user/gamma/login": {
                State.User u = state.userByPhone(need(p, "prefix", PREFIX_NOT_SET), State.digits(need(p, "phone_number", PHONE_NOT_SET)));
                if (u == null || !u.password.equals(need(p, "password", PASSWORD_NOT_SET))) throw new Fail(INVALID_USERNAME_PASSWORD);
                return obj("session_token", state.newSession(u), "user_id", u.id, "username", u.username, "auth_info", GSON.toJson(auth(u)));
            }
            case "POST user/login": {
                State.User u = state.userByName(need(p, "username", USERNAME_NOT_SET));
                if (u == null || !u.password.equals(need(p, "password", PASSWORD_NOT_SET))) throw new Fail(INVALID_USERNAME_PASSWORD);
                u.permPassword = state.newSecret();
                return obj("session_token", state.newSession(u), "user_id", u.id, "phone", u.phone, "perm_password", u.permPassword,
                        "auth_info", GSON.toJson(auth(u)));
            }
            case "POST user/permanent/login": {
                State.User u = state.userByName(need(p, "username", USERNAME_NOT_SET));
                if (u == null || !need(p, "password", PASSWORD_NOT_SET).equals(u.permPassword)) throw new Fail(INVALID_USERNAME_PASSWORD);
                return obj("session_token", state.newSession(u), "user_id", u.id, "phone", u.phone, "auth_info", GSON.toJson(auth(u)));
            }
            case "PUT user/post_login": {
                State.User u = me(p);
                List<Object> groups = new ArrayList<>(), blocked = new ArrayList<>();
                for (State.Group g : state.groups.values()) {
                    if (!g.members.contains(u.id)) continue;
                    List<Object> users = new ArrayList<>();
                    for (long m : g.members) {
                        State.User o = state.users.get(m);
                        users.add(obj("id", o.id, "display_name", o.displayName, "phone", State.fullPhone(o)));
                    }
                    groups.add(obj("id", g.id, "title", g.title, "muted", u.muted.contains("g" + g.id), "users", users));
                }
                for (long b : u.blocked) {
                    State.User o = state.users.get(b);
                    blocked.add(obj("id", o.id, "phone_number", State.fullPhone(o), "display_name", o.displayName));
                }
                return obj("sync_groups", groups, "sync_blocked", blocked, "settings", obj("chat_sound", u.chatSound,
                        "social_sound", u.socialSound, "pushes_yourocks", u.pushYourocks, "pushes_friends", u.pushFriends,
                        "pushes_trending", u.pushTrending, "yourocks_group", u.yourocksGroup));
            }
            case "POST user/change_password":
                me(p).password = need(p, "password", PASSWORD_NOT_SET);
                return null;

            // system
            case "GET system/auth":
                return auth(me(p));
            case "GET system/encryptionKey/user": {
                long me = me(p).id, other = user(p, "idUserCommunicationWith").id;
                return keys("u" + Math.min(me, other) + "-" + Math.max(me, other), p);
            }
            case "GET system/encryptionKey/group":
                return keys("g" + memberGroup(p, "idGroup", IDGROUP_NOT_SET).id, p);
            case "POST system/report_user":
                me(p);
                state.reports.add(file(f, "data", UPLOAD_FILE_NOT_SET));
                return null;
            case "POST statistics":
                me(p);
                try {
                    state.statistics.add(JsonParser.parseString(need(p, "stats", UNABLE_TO_PARSE_JSON)).getAsJsonArray());
                } catch (RuntimeException e) {
                    throw new Fail(UNABLE_TO_PARSE_JSON);
                }
                return null;

            // profile
            case "GET profile": {
                State.User u = me(p);
                return obj("display_name", u.displayName, "status", u.status);
            }
            case "PUT profile/display_name":
                me(p).displayName = need(p, "display_name", DISPLAY_NAME_NOT_SET);
                return null;
            case "PUT profile/status": {
                State.User u = me(p);
                State.Icon icon = state.icons.get(number(p, "status", STATUS_NOT_FOUND).intValue());
                if (icon == null || icon.deleted || !icon.isPublic) throw new Fail(STATUS_NOT_FOUND);
                u.status = String.valueOf(icon.id);
                u.statusKeyword = icon.keyword;
                return null;
            }
            case "POST profile/avatar":
                me(p).avatar = file(f, "user_avatar", AVATAR_NOT_SET);
                return null;
            case "GET profile/avatar/user": {
                me(p);
                byte[] avatar = user(p, "idUser").avatar;
                if (avatar == null) throw new Fail(AVATAR_NOT_SET);
                return avatar;
            }
            case "GET profile/my_icons": {
                State.User u = me(p);
                List<Object> mine = new ArrayList<>(), downloaded = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) {
                    if (icon.deleted) continue;
                    if (icon.owner == u.id) {
                        mine.add(obj("id", "" + icon.id, "public", icon.isPublic ? 1 : 0, "keywords", List.of(icon.keyword)));
                    } else if (u.downloaded.contains(icon.id)) {
                        downloaded.add(icon.company != 0 ? obj("id", id(icon), "sponsored", true, "url", icon.url, "keywords", List.of(icon.keyword))
                                : obj("id", "" + icon.id, "sponsored", false, "public", icon.isPublic ? 1 : 0, "keywords", List.of(icon.keyword)));
                    }
                }
                return obj("display_name", u.displayName, "username", u.username, "yourocks", yourocks(u), "times_trending", timesTrending(u),
                        "icons", mine, "downloaded_icons", downloaded);
            }
            case "GET profile/yourocks":
            case "GET profile/trending": {
                State.User u = me(p);
                List<Object> icons = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) {
                    if (icon.owner == u.id && !icon.deleted && (call.endsWith("trending") ? State.trending(icon) : !icon.yourocks.isEmpty())) {
                        icons.add(obj("id", "" + icon.id, "keywords", List.of(icon.keyword), "yourocks", icon.yourocks.size(),
                                "users", icon.yourocks.stream().map(Long::intValue).toArray()));
                    }
                }
                return page(icons, p, "icons");
            }
            case "GET profile/yourocks_icon": {
                me(p);
                List<Object> users = new ArrayList<>();
                for (long id : icon(p, "idIcon", IDICON_NOT_SET).yourocks) users.add(obj("id", id, "username", state.users.get(id).username));
                return page(users, p, "yourocks");
            }
            case "GET profile/user": {
                me(p);
                State.User o = user(p, "idUser");
                List<Object> icons = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) {
                    if (icon.owner == o.id && icon.isPublic && !icon.deleted) icons.add(obj("id", "" + icon.id, "keywords", List.of(icon.keyword)));
                }
                return obj("username", o.username, "yourocks", yourocks(o), "times_trending", timesTrending(o), "icons", icons);
            }
            case "GET company/gallery": {
                me(p);
                State.Company c = company(p);
                List<Object> icons = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) {
                    if (icon.company == c.id && !icon.deleted) icons.add(obj("id", id(icon), "keywords", List.of(icon.keyword)));
                }
                return obj("icons", icons);
            }
            case "GET company/image":
                me(p);
                return company(p).image;

            // contacts
            case "PUT contacts/sync": {
                State.User u = me(p);
                List<String> numbers;
                try {
                    numbers = Arrays.asList(GSON.fromJson(need(p, "contacts", CONTACTS_NOT_SET), String[].class));
                } catch (RuntimeException e) {
                    throw new Fail(UNABLE_TO_PARSE_NUMBERS_JSON);
                }
                List<Object> found = new ArrayList<>();
                for (String number : numbers) {
                    u.syncedNumbers.add(State.digits(number));
                    State.User c = state.userByDeviceNumber(number);
                    if (c != null) {
                        found.add(obj("id", c.id, "display_name", c.displayName, "status", c.status, "status_keyword", c.statusKeyword,
                                "original_phone", number, "muted", u.muted.contains("u" + c.id), "blocked", u.blocked.contains(c.id)));
                    }
                }
                return found;
            }
            case "GET contacts/users_info": {
                me(p);
                List<Object> found = new ArrayList<>();
                for (long id : users(need(p, "users", USERS_NOT_SET))) {
                    State.User o = state.users.get(id);
                    found.add(obj("phone", State.fullPhone(o), "id", o.id, "display_name", o.displayName));
                }
                return found;
            }
            case "PUT contacts/block":
                me(p).blocked.add(user(p, "idUser").id);
                return null;
            case "PUT contacts/unblock":
                me(p).blocked.remove(user(p, "idUser").id);
                return null;

            // chats
            case "GET chat/last_seen": {
                me(p);
                State.User o = user(p, "idUser");
                return o.active ? obj("code", "on") : obj("code", "off", "time", o.lastSeen);
            }
            case "POST chat/active":
                me(p).active = true;
                return null;
            case "POST chat/inactive": {
                State.User u = me(p);
                u.active = false;
                u.lastSeen = System.currentTimeMillis() / 1000;
                return null;
            }
            case "GET chat/sizeof/media":
                return media(p).bytes.length;
            case "GET chat/sizeof/video":
                return duration(media(p).bytes);
            case "GET chat/preview/media": {
                byte[] bytes = media(p).bytes;
                if (!isImage(bytes)) throw new Fail(MEDIA_NOT_FOUND);   // only images have a preview here
                return bytes;
            }
            case "GET chat/download/media":
                return media(p).bytes;
            case "POST chat/upload/media": {
                State.User u = me(p);
                byte[] bytes = file(f, "upload_file", UPLOAD_FILE_NOT_SET);
                boolean group = "1".equals(need(p, "for_group", FOR_GROUP_NOT_SET));
                return newMedia(u, bytes, group, group ? memberGroup(p, "idGroup", IDGROUP_NOT_SET).id : user(p, "idUser").id);
            }
            case "POST chat/resend/media": {
                State.User u = me(p);
                byte[] bytes = media(p).bytes;
                String[] users = need(p, "users", USERS_NOT_SET).replaceAll("[\\[\\] ]", "").split(",");
                String[] groups = p.getOrDefault("is_group", "").replaceAll("[\\[\\] ]", "").split(",");
                List<Object> copies = new ArrayList<>();
                for (int i = 0; i < users.length; i++) {
                    boolean group = i < groups.length && "1".equals(groups[i]);
                    long to = Long.parseLong(users[i]);
                    if (group ? !state.groups.containsKey(to) || !state.groups.get(to).members.contains(u.id) : !state.users.containsKey(to)) {
                        throw new Fail(group ? USER_NOT_IN_GROUP : USER_NOT_FOUND);
                    }
                    copies.add(obj((group ? "g" : "") + to, newMedia(u, bytes, group, to)));
                }
                return copies;
            }

            // groups
            case "POST groups": {
                State.User u = me(p);
                State.Group g = new State.Group();
                g.title = need(p, "title", TITLE_NOT_SET);
                g.members.add(u.id);
                g.members.addAll(users(need(p, "users", USERS_NOT_SET)));
                g.image = f.get("group_image");
                g.id = state.newId();
                state.groups.put(g.id, g);
                groupChanged(g, u, "CREATE");
                return obj("id", "" + g.id);
            }
            case "GET groups": {
                State.User u = me(p);
                if (p.containsKey("idGroup")) return groupJson(memberGroup(p, "idGroup", IDGROUP_NOT_SET));
                List<Object> groups = new ArrayList<>();
                for (State.Group g : state.groups.values()) if (g.members.contains(u.id)) groups.add(groupJson(g));
                return groups;
            }
            case "PUT groups/invite": {
                State.Group g = memberGroup(p, "group_id", GROUP_ID_NOT_SET);
                g.members.addAll(users(need(p, "users", USERS_NOT_SET)));
                groupChanged(g, me(p), "INVITE");
                return null;
            }
            case "PUT groups/title": {
                State.Group g = memberGroup(p, "group_id", GROUP_ID_NOT_SET);
                g.title = need(p, "title", TITLE_NOT_SET);
                groupChanged(g, me(p), "MODIFY");
                return null;
            }
            case "POST groups/image": {
                State.Group g = memberGroup(p, "group_id", GROUP_ID_NOT_SET);
                g.image = file(f, "group_image", IMAGE_NOT_SET);
                groupChanged(g, me(p), "MODIFY");
                return null;
            }
            case "PUT groups/exit": {
                State.User u = me(p);
                State.Group g = group(p, "group_id", GROUP_ID_NOT_SET);
                if (!g.members.remove(u.id)) throw new Fail(ACCESS_DENIED);
                if (g.members.isEmpty()) state.groups.remove(g.id);
                groupChanged(g, u, "EXIT");
                return null;
            }
            case "GET groups/image": {
                byte[] image = memberGroup(p, "idGroup", IDGROUP_NOT_SET).image;
                if (image == null) throw new Fail(GROUP_HAS_NO_IMAGES);
                return image;
            }

            // icons
            case "POST icon/create":
            case "POST icon/gamma/create": {
                State.Icon icon = new State.Icon();
                icon.owner = me(p).id;
                icon.keyword = need(p, "keyword", KEYWORD_NOT_SET);
                icon.isPublic = "1".equals(need(p, "public", PUBLIC_NOT_SET));
                icon.image = file(f, "icon_file", IMAGE_NOT_SET);
                icon.id = (int) state.newId();
                state.icons.put(icon.id, icon);
                return obj("id", "" + icon.id);
            }
            case "GET icon": {
                State.User u = me(p);
                State.Icon icon = icon(p, "idIcon", IDICON_NOT_SET);
                State.User author = state.users.get(icon.owner);
                State.Company company = state.companies.get(icon.company);
                Map<String, Object> data = obj("id", id(icon), "keywords", List.of(icon.keyword), "yourocks", icon.yourocks.size(),
                        "is_downloaded", u.downloaded.contains(icon.id), "is_trending", State.trending(icon) ? 1 : 0,
                        "public", icon.isPublic ? 1 : 0, "inappropriate", icon.inappropriate.contains(u.id),
                        "gave_yourock", icon.yourocks.contains(u.id), "active", 1);
                data.putAll(company == null ? obj("author_id", author.id, "author_username", author.username)
                        : obj("url", icon.url, "button_txt_id", icon.buttonTxtId, "company_id", company.id, "company_name", company.name));
                return data;
            }
            case "GET icon/image":
                return icon(p, "idIcon", IDICON_NOT_SET).image;
            case "GET icon/images": {
                State.User u = me(p);
                List<Object> found = new ArrayList<>();
                try {
                    for (String id : GSON.fromJson(need(p, "icon_ids", ICON_ID_NOT_SET), String[].class)) {
                        State.Icon icon = state.icons.get(Integer.parseInt(id));
                        if (icon != null && state.canSee(u, icon)) found.add(obj("id", id, "keywords", List.of(icon.keyword)));
                    }
                } catch (RuntimeException e) {
                    throw new Fail(INCORRECT_JSON);
                }
                return found;
            }
            case "PUT icon/yourock": {
                State.User u = me(p);
                State.Icon icon = icon(p, "icon_id", ICON_ID_NOT_SET);
                if (icon.owner == u.id) throw new Fail(USER_IS_OWNER);
                if (!icon.yourocks.add(u.id)) throw new Fail(YOUROCK_ALREADY_GIVEN);
                youRocked(icon, u);
                return null;
            }
            case "PUT icon/delete_yourock":
                if (!icon(p, "icon_id", ICON_ID_NOT_SET).yourocks.remove(me(p).id)) throw new Fail(NO_YOUROCK_TO_DELETE);
                return null;
            case "PUT icon/download":
                me(p).downloaded.add(icon(p, "icon_id", ICON_ID_NOT_SET).id);
                return null;
            case "PUT icon/delete_download":
                if (!me(p).downloaded.remove(icon(p, "icon_id", ICON_ID_NOT_SET).id)) throw new Fail(ICON_NOT_FOUND_FOR_USER);
                return null;
            case "PUT icon/delete":
                ownIcon(p).deleted = true;
                return null;
            case "PUT icon/inappropriate":
                if (!icon(p, "icon_id", ICON_ID_NOT_SET).inappropriate.add(me(p).id)) throw new Fail(INAPPROPRIATE_ALREADY_GIVEN);
                return null;
            case "PUT icon/public":
            case "PUT icon/private":
                ownIcon(p).isPublic = call.endsWith("public");
                return null;

            // gallery
            case "GET gallery/public":
            case "GET gallery/trending": {
                State.User u = me(p);
                String keyword = p.getOrDefault("keyword", "").toLowerCase();
                List<State.Icon> icons = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) {
                    if (icon.isPublic && !icon.deleted && icon.keyword.toLowerCase().contains(keyword)
                            && (call.endsWith("public") || State.trending(icon))) icons.add(0, icon);
                }
                if (call.endsWith("trending")) icons.sort(Comparator.comparingInt(i -> -i.yourocks.size()));
                List<Object> list = new ArrayList<>();
                for (State.Icon icon : icons) list.add(brief(icon));
                return page(list, p, "icons");
            }
            case "GET gallery/users": {
                me(p);
                String keyword = need(p, "keyword", KEYWORD_NOT_SET).toLowerCase();
                List<Object> found = new ArrayList<>();
                for (State.User o : state.users.values()) {
                    if (o.username.toLowerCase().contains(keyword)) found.add(obj("id", o.id, "username", o.username));
                }
                return found;
            }
            case "GET gallery/created": {
                State.User u = me(p);
                List<Object> list = new ArrayList<>();
                for (State.Icon icon : state.icons.values()) if (icon.owner == u.id && !icon.deleted) list.add(brief(icon));
                return list;
            }

            // notifications and settings
            case "PUT notifications/stop":
            case "PUT notifications/resume": {
                State.User u = me(p);
                String chatId = ("1".equals(need(p, "for_group", FOR_GROUP_NOT_SET)) ? "g" : "u") + need(p, "id", ID_NOT_SET);
                if (call.endsWith("stop")) u.muted.add(chatId);
                else u.muted.remove(chatId);
                return null;
            }
            case "PUT notifications/sound_filename": {
                State.User u = me(p);
                String file = need(p, "filename", FILENAME_NOT_SET);
                if ("0".equals(p.getOrDefault("social", "0"))) u.chatSound = file;
                else u.socialSound = file;
                return null;
            }
            case "PUT notifications/yourocks_group":
                me(p).yourocksGroup = number(p, "number", NUMBER_NOT_SET).intValue();
                return null;
            case "PUT notifications/social/resume":
            case "PUT notifications/social/stop": {
                State.User u = me(p);
                boolean on = call.endsWith("resume");
                // The app names new friends "trending" and its trending icons "friend" (SettingsManager.TYPE_SOCIAL_*).
                switch (need(p, "type", TYPE_NOT_SET)) {
                    case "yourock": u.pushYourocks = on; break;
                    case "trending": u.pushFriends = on; break;
                    case "friend": u.pushTrending = on; break;
                    default: throw new Fail(INCORRECT_TYPE);
                }
                return null;
            }

            // set phrases
            case "GET set_phrases": {
                State.User u = me(p);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Long, String[]> e : state.phrases.entrySet()) {
                    if (e.getValue()[0].equals("" + u.id)) list.add(obj("id", e.getKey(), "phrase", e.getValue()[1]));
                }
                return list;
            }
            case "POST set_phrases": {
                State.User u = me(p);
                long id = state.newId();
                state.phrases.put(id, new String[] {"" + u.id, need(p, "phrase", PHRASE_NOT_SET)});
                return obj("id", id);
            }
            case "PUT set_phrases/delete": {
                State.User u = me(p);
                long id = number(p, "idPhrase", IDPHRASE_NOT_SET);
                String[] phrase = state.phrases.get(id);
                if (phrase == null) throw new Fail(PHRASE_NOT_FOUND);
                if (!phrase[0].equals("" + u.id)) throw new Fail(PHRASE_NOT_LINKED_TO_USET);
                state.phrases.remove(id);
                return null;
            }
            default:
                throw new UnsupportedOperationException(call);
        }
    }

    // registration

    private Object startRegistration(Map<String, String> p, boolean wizard) throws Fail {
        String prefix = need(p, "prefix", PREFIX_NOT_SET), phone = State.digits(need(p, "phone_number", PHONE_NOT_SET));
        if (!prefix.matches("[0-9]{1,4}")) throw new Fail(PREFIX_NOT_FOUND);
        if (state.userByPhone(prefix, phone) != null) throw new Fail(PHONE_NUMBER_TAKEN);
        Map<String, String> reg = new HashMap<>(p);
        reg.put("phone_number", phone);
        reg.put("step", "1");
        if (wizard) {
            checkEmail(need(p, "email", EMAIL_NOT_SET));
            sendCode(reg);
        }
        String token = state.newSecret();
        state.registrations.put(token, reg);
        return obj("token", token);
    }

    private Map<String, String> registration(Map<String, String> p) throws Fail {
        Map<String, String> reg = state.registrations.get(need(p, "token", TOKEN_NOT_SET));
        if (reg == null) throw new Fail(TOKEN_NOT_FOUND);
        return reg;
    }

    /** There is no SMS here: the code goes to the server's output. */
    private void sendCode(Map<String, String> reg) {
        reg.put("code", String.format("%04d", random.nextInt(10000)));
        System.out.println("SMS a +" + reg.get("prefix") + reg.get("phone_number") + ": " + reg.get("code"));
    }

    private void checkEmail(String email) throws Fail {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(INCORRECT_EMAIL_FORMAT);
        if (state.userByEmail(email) != null) throw new Fail(EMAIL_TAKEN);
    }

    private static String gender(Map<String, String> p) throws Fail {
        String gender = need(p, "gender", GENDER_NOT_SET);
        if (!gender.equals("Male") && !gender.equals("Female")) throw new Fail(INCORRECT_GENDER);
        return gender;
    }

    private static String date(Map<String, String> p, String pattern) throws Fail {
        String date = need(p, "date_of_birth", DATE_OF_BIRTH_NOT_SET);
        try {
            if (LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern)).isAfter(LocalDate.now())) throw new Fail(INCORRECT_DATE_OF_BIRTH);
        } catch (RuntimeException e) {
            throw new Fail(INCORRECT_DATE_OF_BIRTH);
        }
        return date;
    }

    /** Creates the user and tells the users who have its number in their contacts. */
    private State.User register(String token, Map<String, String> reg, String username, String password) {
        State.User u = state.createUser(reg, username, password);
        state.registrations.remove(token);
        for (State.User o : state.users.values()) {
            if (o == u || !o.pushFriends) continue;
            for (String number : o.syncedNumbers) {
                if (State.isNumberOf(number, u)) {
                    chat.notify(o.id, ChatSocket.OP_SOCIAL_NOTIFICATION, 0, u.id,
                            GSON.toJson(obj("type", "friend", "idUser", u.id, "displayname", u.displayName)));
                    break;
                }
            }
        }
        return u;
    }

    private Object auth(State.User u) {
        return obj("serverAuthKey", u.authKey,
                "servers", List.of(obj("node", 1, "ip", "127.0.0.1", "port", chat.port(), "iconserver_ip", "127.0.0.1", "iconserver_port", iconsPort)),
                "icon_servers", List.of(obj("ip", "127.0.0.1", "port", iconsPort)));
    }

    /** The chat's key for the day of the asked time, and the day before's. */
    private Object keys(String chatId, Map<String, String> p) throws Fail {
        long day = (p.containsKey("timesptamp") ? number(p, "timesptamp", ERROR_UNEXPECTED) : System.currentTimeMillis() / 1000) / 86400;
        Object[] keys = new Object[2];
        for (int i = 0; i < 2; i++) {
            long start = (day - i) * 86400, end = start + 86400;
            String key = state.keys.computeIfAbsent(chatId + ":" + (day - i), k -> state.newSecret());
            keys[i] = obj("key", key, "start", "" + start * 1000, "expiration", "" + end * 1000,
                    "startTimestamp", "" + start, "expirationTimestamp", "" + end);
        }
        return obj("current", keys[0], "previous", keys[1]);
    }

    // look-ups from parameters

    private State.User me(Map<String, String> p) throws Fail {
        State.User u = state.userByToken(p.get("token"));
        if (u == null) throw new Fail(USER_NOT_LOGGED_IN);
        return u;
    }

    private State.User user(Map<String, String> p, String key) throws Fail {
        State.User u = state.users.get(number(p, key, IDUSER_NOT_SET));
        if (u == null) throw new Fail(USER_NOT_FOUND);
        return u;
    }

    private List<Long> users(String ids) throws Fail {
        List<Long> list = new ArrayList<>();
        try {
            for (String id : ids.split(",")) list.add(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(USERS_NOT_SET);
        }
        if (!state.users.keySet().containsAll(list)) throw new Fail(USER_NOT_FOUND);
        return list;
    }

    private State.Group group(Map<String, String> p, String key, ErrorCode notSet) throws Fail {
        State.Group g = state.groups.get(number(p, key, notSet));
        if (g == null) throw new Fail(GROUP_NOT_FOUND);
        return g;
    }

    private State.Group memberGroup(Map<String, String> p, String key, ErrorCode notSet) throws Fail {
        State.Group g = group(p, key, notSet);
        if (!g.members.contains(me(p).id)) throw new Fail(USER_NOT_IN_GROUP);
        return g;
    }

    /** An icon the user may see. */
    private State.Icon icon(Map<String, String> p, String key, ErrorCode notSet) throws Fail {
        boolean business = p.getOrDefault(key, "").startsWith("b");   // a sponsored icon, as id(icon) names it
        if (business) p.put(key, p.get(key).substring(1));
        State.Icon icon = state.icons.get(number(p, key, notSet).intValue());
        if (icon == null || icon.deleted || business && icon.company == 0) throw new Fail(ICON_NOT_FOUND);
        if (!state.canSee(me(p), icon)) throw new Fail(ICON_ACCESS_DENIED);
        return icon;
    }

    private State.Company company(Map<String, String> p) throws Fail {
        State.Company c = state.companies.get(number(p, "idCompany", IDUSER_NOT_SET));
        if (c == null) throw new Fail(USER_NOT_FOUND);
        return c;
    }

    private State.Icon ownIcon(Map<String, String> p) throws Fail {
        State.Icon icon = icon(p, "icon_id", ICON_ID_NOT_SET);
        if (icon.owner != me(p).id) throw new Fail(LOGGED_USER_IS_NOT_OWNER);
        return icon;
    }

    private State.Media media(Map<String, String> p) throws Fail {
        State.Media m = state.media.get(number(p, "idMedia", IDMEDIA_NOT_SET));
        if (m == null) throw new Fail(MEDIA_NOT_FOUND);
        if (!m.readers.contains(me(p).id)) throw new Fail(ACCESS_DENIED);
        return m;
    }

    private static String need(Map<String, String> p, String key, ErrorCode notSet) throws Fail {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Fail(notSet);
        return value;
    }

    private static Long number(Map<String, String> p, String key, ErrorCode notSet) throws Fail {
        try {
            return Long.parseLong(need(p, key, notSet).trim());
        } catch (NumberFormatException e) {
            throw new Fail(notSet);
        }
    }

    private static byte[] file(Map<String, byte[]> f, String key, ErrorCode notSet) throws Fail {
        byte[] bytes = f.get(key);
        if (bytes == null || bytes.length == 0) throw new Fail(notSet);
        return bytes;
    }

    // answers made from the state

    private long newMedia(State.User u, byte[] bytes, boolean group, long to) {
        State.Media m = new State.Media();
        m.id = state.newId();
        m.owner = u.id;
        m.bytes = bytes;
        m.readers.add(u.id);
        if (group) m.readers.addAll(state.groups.get(to).members);
        else m.readers.add(to);
        state.media.put(m.id, m);
        return m.id;
    }

    /** Tells the group's members, but the one who changed it, what changed. */
    private void groupChanged(State.Group g, State.User by, String op) {
        String json = GSON.toJson(obj("op", op, "id", g.id, "name", g.title, "userId", by.id));
        for (long m : g.members) if (m != by.id) chat.notify(m, ChatSocket.OP_GROUP_CHANGE, g.id, by.id, json);
    }

    /** Groups the owner's you-rocks as its yourocks_group setting asks; tells it when the icon turns trending. */
    private void youRocked(State.Icon icon, State.User by) {
        State.User owner = state.users.get(icon.owner);
        if (owner == null) return;   // a company's sponsored icon: no user to tell
        if (owner.pushYourocks) {
            owner.pendingYourocks.add(obj("idIcon", icon.id, "idUser", by.id, "username", by.username));
            if (owner.pendingYourocks.size() >= owner.yourocksGroup) {
                chat.notify(owner.id, ChatSocket.OP_SOCIAL_NOTIFICATION, 0, by.id,
                        GSON.toJson(obj("type", "yourock", "yourocks", owner.pendingYourocks)));
                owner.pendingYourocks.clear();
            }
        }
        if (State.trending(icon) && !icon.wasTrending) {
            icon.wasTrending = true;
            if (owner.pushTrending) {
                chat.notify(owner.id, ChatSocket.OP_SOCIAL_NOTIFICATION, 0, by.id, GSON.toJson(obj("type", "trending", "idIcon", icon.id)));
            }
        }
    }

    private int yourocks(State.User u) {
        int n = 0;
        for (State.Icon icon : state.icons.values()) if (icon.owner == u.id && !icon.deleted) n += icon.yourocks.size();
        return n;
    }

    private int timesTrending(State.User u) {
        int n = 0;
        for (State.Icon icon : state.icons.values()) if (icon.owner == u.id && icon.wasTrending) n++;
        return n;
    }

    private static Object brief(State.Icon icon) {
        return obj("id", id(icon), "sponsored", icon.company != 0, "keywords", List.of(icon.keyword));
    }

    /** The id the app knows an icon by: a sponsored one's starts with "b" (SuggestedIconType.BUSINESS). */
    private static String id(State.Icon icon) {
        return (icon.company != 0 ? "b" : "") + icon.id;
    }

    private Object groupJson(State.Group g) {
        List<Object> users = new ArrayList<>();
        for (long m : g.members) {
            State.User o = state.users.get(m);
            users.add(obj("id", o.id, "phone_number", State.fullPhone(o), "display_name", o.displayName));
        }
        return obj("id", g.id, "title", g.title, "users", users);
    }

    /** {"total": all, key: the `count` items from `offset`}. */
    private static Object page(List<Object> all, Map<String, String> p, String key) throws Fail {
        int offset = Math.min(all.size(), p.containsKey("offset") ? number(p, "offset", INCORRECT_NUMBER).intValue() : 0);
        int count = p.containsKey("count") ? number(p, "count", INCORRECT_NUMBER).intValue() : all.size();
        return obj("total", all.size(), key, all.subList(offset, Math.min(all.size(), offset + count)));
    }

    /** "hh:mm:ss" from the mvhd box of an MP4 (zero when there is none). */
    private static String duration(byte[] b) {
        long seconds = 0;
        for (int i = 0; i + 32 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(b, i + 4, b.length - i - 4);
                boolean v1 = box.get() == 1;
                box.position(box.position() + 3 + (v1 ? 16 : 8));
                long scale = box.getInt() & 0xffffffffL, length = v1 ? box.getLong() : box.getInt() & 0xffffffffL;
                seconds = scale == 0 ? 0 : length / scale;
                break;
            }
        }
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static boolean isImage(byte[] b) {
        return b.length > 3 && ((b[0] == (byte) 0x89 && b[1] == 'P') || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == 'G' && b[1] == 'I'));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    // request parsing

    private static void form(String text, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) return;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) files.put(name.group(1), content);
                else p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
