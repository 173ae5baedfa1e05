/*
 * Replacement of the app's API server: the state it keeps in memory (users, sessions, SMS and e-mail
 * codes, uploaded images). Codes are printed to the server's log, since no SMS or mail gateway is here.
 */
package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ServerState {

    /** How long a sent code stays valid. */
    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    public static class User {
        public String phone;
        public String email = "";
        /** The password as the app sends it (already encoded by the app). */
        public String password;
        public String headImage = "";
        public String enterpriseType = "";
        /** Enterprise authentication: 0 none, 1 under review, 2 passed, 3 rejected. */
        public int isReal;
        /** The fields of account.enterpriseAuthentication and account.bankAuthentication, as sent. */
        public final Map<String, String> enterprise = new LinkedHashMap<>();
        public final Map<String, String> bank = new LinkedHashMap<>();
    }

    public static class Code {
        public final String code;
        public final long sentAt;
        /** Set once the code has been checked, for a later step that relies on that check. */
        public boolean verified;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    /** Last code per target (phone or e-mail) and scene, key target + "/" + scene. */
    public final Map<String, Code> codes = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public synchronized void clear() {
        users.clear();
        sessions.clear();
        codes.clear();
        uploads.clear();
    }

    /** The user with this phone, or with this e-mail address. */
    public synchronized User findUser(String phoneOrEmail) {
        if (phoneOrEmail == null || phoneOrEmail.isEmpty()) {
            return null;
        }
        User user = users.get(phoneOrEmail);
        if (user == null) {
            for (User u : users.values()) {
                if (phoneOrEmail.equals(u.email)) {
                    return u;
                }
            }
        }
        return user;
    }

    public synchronized User addUser(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        users.put(phone, user);
        return user;
    }

    public synchronized String openSession(User user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user.phone);
        return id;
    }

    public synchronized User sessionUser(String sessionId) {
        String phone = sessionId == null ? null : sessions.get(sessionId);
        return phone == null ? null : users.get(phone);
    }

    /** A new random 6-digit code for the target and scene, replacing the last one. */
    public synchronized String sendCode(String target, String scene) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target + "/" + scene, new Code(code, System.currentTimeMillis()));
        ApiServer.log("code for " + target + " (" + scene + "): " + code);
        return code;
    }

    /** Whether code is the last one sent to the target for the scene and has not expired; marks it verified. */
    public synchronized boolean checkCode(String target, String scene, String code) {
        Code sent = codes.get(target + "/" + scene);
        if (sent == null || !sent.code.equals(code) || System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
            return false;
        }
        sent.verified = true;
        return true;
    }

    /** Uses up the code of the target and scene once a step that needed it is done. */
    public synchronized void useCode(String target, String scene) {
        codes.remove(target + "/" + scene);
    }

    /** Whether the code of the target and scene was checked and is still valid. */
    public synchronized boolean verified(String target, String scene) {
        Code sent = codes.get(target + "/" + scene);
        return sent != null && sent.verified && System.currentTimeMillis() - sent.sentAt <= CODE_LIFETIME_MS;
    }

    public synchronized String lastCode(String target, String scene) {
        Code sent = codes.get(target + "/" + scene);
        return sent == null ? null : sent.code;
    }
}
