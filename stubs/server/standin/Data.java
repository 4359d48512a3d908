// Stand-in for the BabyAlbum app's server (test/dev use only): the in-memory records it keeps.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All data of the stand-in server. Not thread-safe by itself: {@link Api} accesses it only while
 * holding the lock of its Data instance.
 */
final class Data {

    static final class User {
        String id, username, password = "", email = "", mobile = "", avatar = "", openid;
        int status;              // mobile binding: 0 not bound, 1 bound not verified, 2 verified
        int quality;             // photo quality preference 0 auto, 1 high, 2 middle, 3 low
        boolean hiddenNoBaby;    // album privacy chosen before the user had a baby
        String babyId;           // the baby (= family) the user belongs to, or null
        final Set<String> sids = new HashSet<>();
    }

    static final class Baby {
        String id, ownerId, nickname = "", gender = "", birthday = "", province = "", city = "";
        String birthheight = "", birthweight = "", avatar = "";
        boolean hidden;          // album hidden from the square
    }

    static final class Photo {
        String id, babyId, uploaderId, shootdate, shootdatefull, createdate, updatedate;
        String place = "", desc = "", bigUrl, smallUrl;
        int width, height, views, source = 1;
        long created;
        final Set<String> likers = new LinkedHashSet<>();
    }

    static final class Bless {
        String id, photoId, authorId, text;
        long date;
    }

    static final class Reply {
        String id, blessId, photoId, authorId, toUserId, text;
        long date;
    }

    /** An entry of a user's bless inbox: type 0 bless on my photo, type 1 reply to me. */
    static final class InboxEntry {
        String id, ownerId, blessId, replyId, photoId, actorId, blessdesc, replyblessdesc;
        int type, isnew = 1;
        long date;
    }

    /** A notice: 1 invited friend joined, 2 new fan, 3 like on my photo, 4 my photo on the show. */
    static final class Notice {
        String id, ownerId, actorId, photoId = "", source = "";
        int type, isnew = 1;
        long date;
    }

    /** An invitation; target is a mobile (source "2") or a partner-site friend name (source "1"). */
    static final class Invitation {
        String inviterId, source, target, friendId = "";
        boolean joined;
    }

    static final class Feedback {
        String userId, subject, opinion;
        long date;
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, Baby> babies = new HashMap<>();
    final Map<String, Photo> photos = new HashMap<>();
    final Map<String, Bless> blesses = new HashMap<>();
    final Map<String, Reply> replies = new HashMap<>();
    final List<InboxEntry> inbox = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<String[]> follows = new ArrayList<>();   // {follower, followed}, in order of creation
    final List<Invitation> invitations = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();

    /*
     * One counter for every id, starting at 100001: ids are unique across kinds (a bless id never
     * equals a reply id) and all have six digits, so the app's String.contains checks on comma
     * lists cannot match a part of another id.
     */
    private long nextId = 100001;
    private long lastTime;

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Current time in ms, strictly increasing so that "newest first" is always well defined. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---- lookups ----

    User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    User userByVerifiedMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users.values()) {
            if (u.status == 2 && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    Baby babyOf(User u) {
        return u == null || u.babyId == null ? null : babies.get(u.babyId);
    }

    List<User> members(Baby b) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (b.id.equals(u.babyId)) list.add(u);
        }
        list.sort(Comparator.comparing((User u) -> !u.id.equals(b.ownerId)).thenComparing(u -> u.id));
        return list;
    }

    boolean isFollowing(String follower, String followed) {
        for (String[] f : follows) {
            if (f[0].equals(follower) && f[1].equals(followed)) return true;
        }
        return false;
    }

    int blessCount(String photoId) {
        int n = 0;
        for (Bless b : blesses.values()) {
            if (b.photoId.equals(photoId)) n++;
        }
        return n;
    }

    int replyCount(String blessId) {
        int n = 0;
        for (Reply r : replies.values()) {
            if (r.blessId.equals(blessId)) n++;
        }
        return n;
    }

    /** Photos of a baby, newest shoot date first; same shoot date: newest upload first. */
    List<Photo> album(String babyId) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.babyId.equals(babyId)) list.add(p);
        }
        sortPhotos(list);
        return list;
    }

    static void sortPhotos(List<Photo> list) {
        list.sort((a, b) -> {
            int c = b.shootdatefull.compareTo(a.shootdatefull);
            return c != 0 ? c : Long.compare(b.created, a.created);
        });
    }

    // ---- text helpers ----

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String format(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(FULL);
    }

    /** Parses "yyyy-MM-dd", "Y-M-D" or "Y年M月D日" (a time part after a space is ignored); null if not a date. */
    static LocalDate parseDate(String s) {
        if (s == null) return null;
        String t = s.trim();
        int sp = t.indexOf(' ');
        if (sp > 0) t = t.substring(0, sp);
        String[] p = t.replace('年', '-').replace('月', '-').replace("日", "").replace('/', '-').split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Age of a baby born on birthday at the given day, e.g. "1岁2个月3天"; "" if unknown. */
    static String age(String birthday, LocalDate at) {
        LocalDate born = parseDate(birthday);
        if (born == null || at == null) return "";
        if (at.isBefore(born)) return "出生前";
        Period p = Period.between(born, at);
        StringBuilder sb = new StringBuilder();
        if (p.getYears() > 0) sb.append(p.getYears()).append("岁");
        if (p.getMonths() > 0) sb.append(p.getMonths()).append("个月");
        if (p.getDays() > 0 || sb.length() == 0) sb.append(p.getDays()).append("天");
        return sb.toString();
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前". */
    static String ago(long millis) {
        long min = Math.max(0, System.currentTimeMillis() - millis) / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分钟前";
        if (min < 24 * 60) return (min / 60) + "小时前";
        return (min / (24 * 60)) + "天前";
    }
}
