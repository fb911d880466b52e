package com.valravex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's backend storage (the backend itself can't be had): everything the local
 * replacement keeps, in memory. Callers hold the lock of this object while they read or change it.
 */
class State {

    static class User {
        long id;
        String prefix, phone, username, password, email, gender, birth, displayName;
        String status = "", statusKeyword = "", permPassword, authKey;
        byte[] avatar;
        boolean active;
        long lastSeen;
        Set<Long> blocked = new HashSet<>();
        Set<String> muted = new HashSet<>();          // "u<id>" or "g<id>"
        Set<Integer> downloaded = new LinkedHashSet<>();
        Set<String> syncedNumbers = new HashSet<>();  // digits of every number the user synced
        String chatSound = "", socialSound = "";
        boolean pushYourocks = true, pushFriends = true, pushTrending = true;
        int yourocksGroup = 10;
        List<Object> pendingYourocks = new ArrayList<>();
        List<byte[]> queued = new ArrayList<>();      // chat frames kept while offline
    }

    static class Group {
        long id;
        String title;
        byte[] image;
        Set<Long> members = new LinkedHashSet<>();
    }

    /** A company: backend data read from companies.txt, which the app never creates. */
    static class Company {
        long id;
        String name;
        byte[] image;
    }

    static class Icon {
        int id;
        long owner, company;     // a sponsored icon has its company and no owner
        String keyword, url;     // url and buttonTxtId: a sponsored icon's link and its button's text
        int buttonTxtId;
        byte[] image;
        boolean isPublic, deleted, wasTrending;
        Set<Long> yourocks = new LinkedHashSet<>(), inappropriate = new HashSet<>(), allowed = new HashSet<>();
    }

    static class Media {
        long id, owner;
        byte[] bytes;
        Set<Long> readers = new HashSet<>();
    }

    /** A chat message, keyed by sender and the sender's message id. */
    static class Message {
        long origin, group;
        Set<Long> undelivered = new HashSet<>();
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Map<String, String>> registrations = new HashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Icon> icons = new LinkedHashMap<>();
    final Map<Long, Company> companies = new LinkedHashMap<>();
    private final JsonObject basicStatus = firstBasicIcon();   // read once, given to every new user
    final Map<Long, Media> media = new HashMap<>();
    final Map<String, Message> messages = new HashMap<>();
    final Map<Long, String[]> phrases = new LinkedHashMap<>();   // id -> {owner, phrase}
    final Map<String, String> keys = new HashMap<>();            // chat + day -> encryption key
    final List<byte[]> reports = new ArrayList<>();
    final List<Object> statistics = new ArrayList<>();
    private long nextId = 3;  // the app takes user 2 for the service's own account: ids start after it
    private final SecureRandom random = new SecureRandom();

    long newId() {
        return nextId++;
    }

    String newSecret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** Reads the companies and their sponsored icons (public) from companies.txt beside this class; its head tells the form. */
    void readCompanies() throws IOException {
        Company company = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(State.class.getResourceAsStream("companies.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (f[0].equals("empresa")) {
                    company = new Company();
                    company.id = newId();
                    company.name = f[1];
                    company.image = resource(f[2]);
                    companies.put(company.id, company);
                } else if (f[0].equals("icono")) {
                    Icon icon = new Icon();
                    icon.id = (int) newId();
                    icon.company = company.id;
                    icon.keyword = f[1];
                    icon.image = resource(f[2]);
                    icon.url = f[3];
                    icon.buttonTxtId = Integer.parseInt(f[4]);
                    icon.isPublic = true;
                    icons.put(icon.id, icon);
                }
            }
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = State.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    User userByToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String prefix, String phone) {
        for (User u : users.values()) if (u.prefix.equals(prefix) && u.phone.equals(phone)) return u;
        return null;
    }

    User userByName(String username) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** A device number matches a user when its digits are the user's prefix and number, or the number alone. */
    User userByDeviceNumber(String number) {
        for (User u : users.values()) if (isNumberOf(digits(number), u)) return u;
        return null;
    }

    static boolean isNumberOf(String digits, User u) {
        return digits.equals(u.prefix + u.phone) || digits.equals("00" + u.prefix + u.phone) || digits.equals(u.phone);
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    static String fullPhone(User u) {
        return "+" + u.prefix + u.phone;
    }

    /** Icons are trending once someone gave them a you-rock. */
    static boolean trending(Icon icon) {
        return !icon.deleted && icon.isPublic && !icon.yourocks.isEmpty();
    }

    /** Public icons, the owner's, downloaded ones and private ones shared with the user. */
    boolean canSee(User u, Icon icon) {
        return !icon.deleted && (icon.isPublic || icon.owner == u.id || icon.allowed.contains(u.id) || u.downloaded.contains(icon.id));
    }

    User createUser(Map<String, String> reg, String username, String password) {
        User u = new User();
        u.id = newId();
        u.prefix = reg.get("prefix");
        u.phone = reg.get("phone_number");
        u.email = reg.get("email");
        u.gender = reg.get("gender");
        u.birth = reg.get("date_of_birth");
        u.username = username;
        u.password = password;
        u.displayName = reg.containsKey("display_name") ? reg.get("display_name") : username;
        u.authKey = newSecret();
        u.status = basicStatus.get("id").getAsString();
        u.statusKeyword = basicStatus.get("keyword_es").getAsString();
        users.put(u.id, u);
        return u;
    }

    /** A new user's status: the first of the app's basic icons (ids "d..."), from the app's own assets. */
    private static JsonObject firstBasicIcon() {
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/assets/basic_icons.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonArray().get(0).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new session also issues a new serverAuthKey (auth_info): the sockets refuse the older one. */
    String newSession(User u) {
        u.authKey = newSecret();
        String token = newSecret();
        sessions.put(token, u.id);
        return token;
    }
}
