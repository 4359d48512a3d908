// Stand-in for the BabyAlbum app's server (test/dev use only): what each API call does.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

import standin.Data.Baby;
import standin.Data.Bless;
import standin.Data.Feedback;
import standin.Data.InboxEntry;
import standin.Data.Invitation;
import standin.Data.Notice;
import standin.Data.Photo;
import standin.Data.Reply;
import standin.Data.User;

/**
 * The API of the stand-in server: one handler per path. Handlers run one at a time (they lock the
 * Data instance) and either return a reply with code 1 or throw {@link Fail}, which becomes code 0
 * with the failure text as message.
 *
 * <p>Rules chosen where the app does not decide them:
 * <ul>
 * <li>The photo "owner" who gets bless/reply inbox entries and like notices is the uploader;
 *     deleting a photo, editing it, or deleting a bless/reply on it is allowed to every member of
 *     the family of the photo's baby (and bless/reply deletes also to their author).</li>
 * <li>Notice type 4 "my photo is on the show": when a photo's view count reaches the seed's
 *     "showViews" (default 10; 0 = never), every member of the family of the photo's baby gets
 *     one type-4 notice naming the uploader as its user.</li>
 * <li>Album privacy belongs to the album, i.e. the baby; a choice made before the user has a baby
 *     is kept on the user and given to the baby the user then creates. Hidden = not on the square
 *     (other lists are not filtered).</li>
 * </ul>
 */
final class Api {

    /** A failure answered with code 0 and this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private interface Handler {
        JSONObject run(Multipart r);
    }

    private static final String STAFF_NAME = "客服";

    private final StandInServer server;
    private final Data d = new Data();
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject version, partnerFriends, phoneBook, staffReplies;
    private final int showViews;

    Api(StandInServer server, JSONObject seed) {
        this.server = server;
        version = orEmpty(seed.optJSONObject("version"));
        partnerFriends = orEmpty(seed.optJSONObject("partnerFriends"));
        phoneBook = orEmpty(seed.optJSONObject("phoneBook"));
        staffReplies = orEmpty(seed.optJSONObject("staffReplies"));
        showViews = seed.optInt("showViews", 10);
        loadAccounts(seed.optJSONArray("accounts"));

        routes.put("/user/login", this::login);
        routes.put("/user/loginByQQ", this::loginByQQ);
        routes.put("/user/register", this::register);
        routes.put("/user/addFamilyUser", this::addFamilyUser);
        routes.put("/user/deleteFamilyUser", this::deleteFamilyUser);
        routes.put("/user/getFamilyUser", this::getFamilyUser);
        routes.put("/user/updateUserInfo", this::updateUserInfo);
        routes.put("/baby/getBabyInfo", this::getBabyInfo);
        routes.put("/baby/updateBabyInfo", this::updateBabyInfo);
        routes.put("/photo/getPhotoList", this::getPhotoList);
        routes.put("/photo/getAttenPhotos", this::getAttenPhotos);
        routes.put("/photo/getSquareList", this::getSquareList);
        routes.put("/photo/getPhotoDetail", this::getPhotoDetail);
        routes.put("/photo/viewPhoto", this::viewPhoto);
        routes.put("/photo/isLike", this::isLike);
        routes.put("/photo/likePhoto", this::likePhoto);
        routes.put("/photo/lssuePhoto", this::lssuePhoto);
        routes.put("/photo/updatePhoto", this::updatePhoto);
        routes.put("/photo/deletePhoto", this::deletePhoto);
        routes.put("/photo/getBlessListByPhoto", this::getBlessListByPhoto);
        routes.put("/photo/getBlessRepliesByBlessid", this::getBlessReplies);
        routes.put("/photo/blessPhoto", this::blessPhoto);
        routes.put("/photo/replyBless", this::replyBless);
        routes.put("/photo/deletePhotoBless", this::deletePhotoBless);
        routes.put("/photo/updateBlessNewFlag", this::updateBlessNewFlag);
        routes.put("/user/isAttentionUser", this::isAttentionUser);
        routes.put("/user/attentionUser", this::attentionUser);
        routes.put("/user/getAttentionList", r -> userList(r, true));
        routes.put("/user/getFansList", r -> userList(r, false));
        routes.put("/user/getUserMobileBind", this::getUserMobileBind);
        routes.put("/user/deleteBindMobile", r -> unbindMobile(r, "已解除绑定"));
        routes.put("/user/cancleBindMobile", r -> unbindMobile(r, ""));
        routes.put("/user/sendIdentifyingCode", this::sendIdentifyingCode);
        routes.put("/user/identifyMobileCode", this::identifyMobileCode);
        routes.put("/user/get19LouFriends", this::get19LouFriends);
        routes.put("/user/sendInvitation", this::sendInvitation);
        routes.put("/user/getPhoneBook", this::getPhoneBook);
        routes.put("/user/invitePhoneBookUser", this::invitePhoneBookUser);
        routes.put("/user/setPhotoQuality", this::setPhotoQuality);
        routes.put("/user/encryptAlbum", this::encryptAlbum);
        routes.put("/notice/getBlessList", this::getBlessList);
        routes.put("/notice/getBlessNewCount", this::getBlessNewCount);
        routes.put("/notice/deleteBless", this::deleteInboxEntry);
        routes.put("/notice/getInformationList", this::getInformationList);
        routes.put("/notice/updateInformationNewFlag", this::updateInformationNewFlag);
        routes.put("/notice/deleteInformation", this::deleteInformation);
        routes.put("/feedback/feedBack", this::feedBack);
        routes.put("/feedback/getList", this::getFeedbackList);
        routes.put("/advise/UpdateMybabyVersion", this::updateVersion);
    }

    /** Runs the handler of a (normalised) path and returns its reply. */
    JSONObject call(String path, Multipart r) {
        Handler h = routes.get(path);
        if (h == null) return obj("code", 0, "message", "unknown api: " + path);
        synchronized (d) {
            try {
                return h.run(r);
            } catch (Fail f) {
                return obj("code", 0, "message", f.getMessage());
            }
        }
    }

    String lastCode(String mobile) {
        synchronized (d) {
            return d.smsCodes.get(mobile);
        }
    }

    // ======================= accounts, login =======================

    private JSONObject login(Multipart r) {
        User u = checkCredentials(r.s("username"), r.get("password"));
        Baby b = d.babyOf(u);
        return ok("userid", u.id, "sid", newSid(u), "photo", u.avatar, "email", u.email,
                "mobile", u.mobile, "status", u.status, "babyid", b == null ? "" : b.id,
                "albumEncryption", hidden(u), "firstLogin", b == null);
    }

    /** The account with that name and password. A QQ account (no password) also accepts one of its sids. */
    private User checkCredentials(String username, String password) {
        User u = d.userByName(username);
        String pw = password == null ? "" : password;
        boolean good = u != null && (!u.password.isEmpty() && u.password.equals(pw)
                || u.openid != null && u.sids.contains(pw));
        if (!good) throw new Fail("用户名或密码错误");
        return u;
    }

    private JSONObject loginByQQ(Multipart r) {
        String openid = r.s("openid");
        if (openid.isEmpty()) throw new Fail("QQ登录失败");
        User u = null;
        for (User x : d.users.values()) {
            if (openid.equals(x.openid)) u = x;
        }
        if (u == null) {
            // The QQ avatar URL is not used: pictures handed out are always hosted here.
            String base = r.s("qqnickname").isEmpty() ? "qq_" + openid.substring(0, Math.min(8, openid.length())) : r.s("qqnickname");
            String name = base;
            for (int n = 2; d.userByName(name) != null; n++) name = base + "_" + n;
            u = newUser(name, "", "");
            u.openid = openid;
        }
        Baby b = d.babyOf(u);
        return ok("username", u.username, "sid", newSid(u), "userid", u.id,
                "albumEncryption", hidden(u) ? "YES" : "NO", "photo", u.avatar, "email", u.email,
                "firstLogin", b == null ? "true" : "false", "babyid", b == null ? "" : b.id);
    }

    private JSONObject register(Multipart r) {
        String name = r.s("username"), pw = r.get("password") == null ? "" : r.get("password");
        if (name.isEmpty() || pw.isEmpty()) throw new Fail("用户名和密码不能为空");
        if (d.userByName(name) != null) throw new Fail("用户名已存在");
        User u = newUser(name, pw, r.s("email"));
        // A partner-site friend with this name who was invited has now joined.
        for (Invitation inv : d.invitations) {
            if (!inv.joined && "1".equals(inv.source) && inv.target.equalsIgnoreCase(name) && !inv.inviterId.equals(u.id)) {
                inv.joined = true;
                addNotice(1, inv.inviterId, u.id, "", "1");
            }
        }
        return ok();
    }

    private User newUser(String username, String password, String email) {
        User u = new User();
        u.id = d.newId();
        u.username = username;
        u.password = password;
        u.email = email;
        d.users.put(u.id, u);
        return u;
    }

    private String newSid(User u) {
        String sid = "s" + UUID.randomUUID().toString().replace("-", "");
        u.sids.add(sid);
        return sid;
    }

    private boolean hidden(User u) {
        Baby b = d.babyOf(u);
        return b != null ? b.hidden : u.hiddenNoBaby;
    }

    private JSONObject updateUserInfo(Multipart r) {
        User u = user(r);
        if (r.get("email") != null) u.email = r.s("email");
        // "mobile" is ignored: the binding changes only through the binding calls.
        byte[] photo = r.file("photo");
        if (photo != null) u.avatar = server.storeImage(photo);
        return ok();
    }

    private JSONObject setPhotoQuality(Multipart r) {
        User u = user(r);
        int q = r.i("quality", -1);
        if (q < 0 || q > 3) throw new Fail("参数错误");
        u.quality = q;
        return okMsg("设置成功");
    }

    private JSONObject encryptAlbum(Multipart r) {
        User u = user(r);
        String e = r.s("encrypt").toLowerCase();
        boolean hide;
        if (e.equals("true") || e.equals("yes") || e.equals("1")) hide = true;
        else if (e.equals("false") || e.equals("no") || e.equals("0")) hide = false;
        else throw new Fail("参数错误");
        Baby b = d.babyOf(u);
        if (b != null) b.hidden = hide;
        else u.hiddenNoBaby = hide;
        return okMsg("设置成功");
    }

    // ======================= family and baby =======================

    private JSONObject addFamilyUser(Multipart r) {
        User u = user(r);
        Baby b = d.babyOf(u);
        if (b == null) throw new Fail("请先填写宝宝信息");
        User x = checkCredentials(r.s("username"), r.get("password"));
        if (x == u) throw new Fail("不能添加自己");
        if (b.id.equals(x.babyId)) throw new Fail("该账号已经是家庭成员");
        if (x.babyId != null) throw new Fail("该账号已有宝宝，不能加入");
        x.babyId = b.id;
        return ok();
    }

    private JSONObject deleteFamilyUser(Multipart r) {
        User u = user(r);
        Baby b = d.babyOf(u);
        if (b == null || !r.s("babyid").isEmpty() && !r.s("babyid").equals(b.id)) throw new Fail("宝宝不存在");
        if (!u.id.equals(b.ownerId)) throw new Fail("只有创建者可以删除家庭成员");
        User x = d.users.get(r.s("familyuserid"));
        if (x == null || !b.id.equals(x.babyId)) throw new Fail("该账号不是家庭成员");
        if (x.id.equals(b.ownerId)) throw new Fail("不能删除创建者");
        x.babyId = null;
        return okMsg("删除成功");
    }

    private JSONObject getFamilyUser(Multipart r) {
        User u = user(r);
        Baby b = d.babyOf(u);
        JSONArray list = new JSONArray();
        if (b != null) {
            for (User m : d.members(b)) {
                list.put(obj("userid", m.id, "username", m.username, "avatar", m.avatar,
                        "isowner", m.id.equals(b.ownerId) ? 1 : 0));
            }
        }
        return ok("familyuser", list);
    }

    private JSONObject getBabyInfo(Multipart r) {
        Baby b;
        if (!r.s("babyid").isEmpty()) {
            b = d.babies.get(r.s("babyid"));
            if (b == null) throw new Fail("宝宝不存在");
        } else {
            b = d.babyOf(user(r));
            if (b == null) throw new Fail("还没有宝宝信息");
        }
        return ok("babyinfo", obj("babyid", b.id, "nickname", b.nickname, "gender", b.gender,
                "birthday", b.birthday, "province", b.province, "city", b.city, "photourl", b.avatar,
                "birthheight", b.birthheight, "birthweight", b.birthweight,
                "datediff", Data.age(b.birthday, LocalDate.now())));
    }

    /**
     * With babyid: updates the caller's baby. Without: creates the caller's baby (caller = owner),
     * or updates it when the caller already has one. Absent parts leave a field unchanged.
     */
    private JSONObject updateBabyInfo(Multipart r) {
        User u = user(r);
        Baby b = d.babyOf(u);
        String babyid = r.s("babyid");
        if (!babyid.isEmpty() && (b == null || !b.id.equals(babyid))) throw new Fail("宝宝不存在");
        if (b == null) {
            if (r.s("nickname").isEmpty()) throw new Fail("请输入宝宝名字");
            b = new Baby();
            b.id = d.newId();
            b.ownerId = u.id;
            b.hidden = u.hiddenNoBaby;
            d.babies.put(b.id, b);
            u.babyId = b.id;
        }
        String birthday = b.birthday;
        if (!r.s("birthday").isEmpty()) {
            LocalDate day = Data.parseDate(r.s("birthday"));
            if (day == null) throw new Fail("生日格式不正确");
            birthday = day.toString();
        }
        b.birthday = birthday;
        if (!r.s("nickname").isEmpty()) b.nickname = r.s("nickname");
        if (!r.s("gender").isEmpty()) b.gender = r.s("gender");
        if (r.get("province") != null) b.province = r.s("province");
        if (r.get("city") != null) b.city = r.s("city");
        if (r.get("birthheight") != null) b.birthheight = r.s("birthheight");
        if (r.get("birthweight") != null) b.birthweight = r.s("birthweight");
        byte[] photo = r.file("photo");
        if (photo != null) b.avatar = server.storeImage(photo);
        return okMsg("保存成功", "babyid", b.id);
    }

    // ======================= photos =======================

    private JSONObject photoItem(Photo p) {
        User up = d.users.get(p.uploaderId);
        Baby b = d.babies.get(p.babyId);
        String age = Data.age(b.birthday, Data.parseDate(p.shootdate));
        return obj("photoid", p.id, "userid", up.id, "username", up.username, "userphotourl", up.avatar,
                "babyname", b.nickname, "shootdate", p.shootdate, "shootdatefull", p.shootdatefull,
                "createdate", p.createdate, "updatedate", p.updatedate, "diffdate", age, "diffdate2", age,
                "shootplace", p.place, "desc", p.desc, "blessnum", d.blessCount(p.id), "likenum", p.likers.size(),
                "viewnum", p.views, "source", p.source, "smallphotourl", p.smallUrl, "bigphotourl", p.bigUrl,
                "photoswidth", p.width, "photosheight", p.height, "uploadflg", 1);
    }

    private JSONObject photoList(Multipart r, List<Photo> photos) {
        int bless = 0;
        for (Photo p : photos) bless += d.blessCount(p.id);
        return paged(ok("blessnum", bless), "searchresult", photos, this::photoItem, r);
    }

    private JSONObject getPhotoList(Multipart r) {
        Baby b = d.babyOf(user(r));
        return photoList(r, b == null ? new ArrayList<>() : d.album(b.id));
    }

    private JSONObject getAttenPhotos(Multipart r) {
        User u = user(r);
        Set<String> babyIds = new HashSet<>();
        for (String[] f : d.follows) {
            if (f[0].equals(u.id) && d.users.get(f[1]).babyId != null) babyIds.add(d.users.get(f[1]).babyId);
        }
        List<Photo> list = new ArrayList<>();
        for (Photo p : d.photos.values()) {
            if (babyIds.contains(p.babyId)) list.add(p);
        }
        Data.sortPhotos(list);
        return photoList(r, list);
    }

    private JSONObject getSquareList(Multipart r) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : d.photos.values()) {
            if (!d.babies.get(p.babyId).hidden) list.add(p);
        }
        Data.sortPhotos(list);
        return photoList(r, list);
    }

    private JSONObject getPhotoDetail(Multipart r) {
        Photo p = photo(r);
        User up = d.users.get(p.uploaderId);
        Baby b = d.babies.get(p.babyId);
        String age = Data.age(b.birthday, Data.parseDate(p.shootdate));
        return ok("photodetail", obj("photoid", p.id, "photourl", p.bigUrl, "smallphotourl", p.smallUrl,
                "shootdate", p.shootdate, "shootdatefull", p.shootdatefull, "createdate", p.createdate,
                "diffdate", age, "diffdate2", age, "difftime", Data.ago(p.created), "shootplace", p.place,
                "desc", p.desc, "blessnum", d.blessCount(p.id), "likenum", p.likers.size(), "viewnum", p.views,
                "source", p.source, "babyname", b.nickname, "userid", up.id, "username", up.username,
                "avatar", up.avatar, "photowidth", p.width, "photoheight", p.height));
    }

    private JSONObject viewPhoto(Multipart r) {
        Photo p = photo(r);
        p.views++;
        if (showViews > 0 && p.views == showViews) {
            for (User m : d.members(d.babies.get(p.babyId))) addNotice(4, m.id, p.uploaderId, p.id, "");
        }
        return ok("viewnum", p.views);
    }

    private JSONObject isLike(Multipart r) {
        return ok("islike", photo(r).likers.contains(user(r).id) ? 1 : 0);
    }

    private JSONObject likePhoto(Multipart r) {
        Photo p = photo(r);
        User u = user(r);
        if (!p.likers.add(u.id)) throw new Fail("已经喜欢过了");
        if (!u.id.equals(p.uploaderId)) addNotice(3, p.uploaderId, u.id, p.id, "");
        return ok("likenum", p.likers.size());
    }

    private JSONObject lssuePhoto(Multipart r) {
        User u = user(r);
        Baby b = d.babyOf(u);
        if (b == null) throw new Fail("请先填写宝宝信息");
        byte[] bytes = r.file("photo");
        if (bytes == null) throw new Fail("请选择照片");
        LocalDate shoot = LocalDate.now();
        if (!r.s("shoottime").isEmpty()) {
            shoot = Data.parseDate(r.s("shoottime"));
            if (shoot == null) throw new Fail("拍摄日期不正确");
        }
        Photo p = new Photo();
        p.id = d.newId();
        p.babyId = b.id;
        p.uploaderId = u.id;
        p.created = d.now();
        p.createdate = Data.format(p.created);
        p.updatedate = p.createdate;
        p.shootdate = shoot.toString();
        p.shootdatefull = p.shootdate + p.createdate.substring(10);
        p.place = r.s("shootplace");
        p.desc = r.s("desc");
        p.width = 640;
        p.height = 480;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null && img.getWidth() > 0 && img.getHeight() > 0) {
                p.width = img.getWidth();
                p.height = img.getHeight();
            }
        } catch (Exception | LinkageError e) {
            // not a decodable picture: keep 640x480
        }
        p.bigUrl = server.storeImage(bytes);
        p.smallUrl = server.storeImage(bytes);
        d.photos.put(p.id, p);
        return okMsg("发布成功", "photoid", p.id, "smallphotourl", p.smallUrl, "bigphotourl", p.bigUrl);
    }

    private JSONObject updatePhoto(Multipart r) {
        User u = user(r);
        Photo p = photo(r);
        if (!p.babyId.equals(u.babyId)) throw new Fail("没有权限修改");
        if (!r.s("shoottime").isEmpty()) {
            LocalDate shoot = Data.parseDate(r.s("shoottime"));
            if (shoot == null) throw new Fail("拍摄日期不正确");
            p.shootdate = shoot.toString();
            p.shootdatefull = p.shootdate + p.shootdatefull.substring(10);
        }
        if (r.get("shootplace") != null) p.place = r.s("shootplace");
        if (r.get("desc") != null) p.desc = r.s("desc");
        p.updatedate = Data.format(d.now());
        return okMsg("修改成功");
    }

    private JSONObject deletePhoto(Multipart r) {
        User u = user(r);
        Photo p = photo(r);
        if (!p.babyId.equals(u.babyId)) throw new Fail("没有权限删除");
        d.photos.remove(p.id);
        d.blesses.values().removeIf(b -> b.photoId.equals(p.id));
        d.replies.values().removeIf(x -> x.photoId.equals(p.id));
        d.inbox.removeIf(e -> p.id.equals(e.photoId));
        d.notices.removeIf(n -> p.id.equals(n.photoId));
        return ok();
    }

    // ======================= blesses and replies =======================

    private JSONObject getBlessListByPhoto(Multipart r) {
        Photo p = photo(r);
        List<Bless> list = new ArrayList<>();
        for (Bless b : d.blesses.values()) {
            if (b.photoId.equals(p.id)) list.add(b);
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return paged(ok(), "blessresult", list, b -> {
            User a = d.users.get(b.authorId);
            return obj("blessid", b.id, "photoid", b.photoId, "userid", a.id, "username", a.username,
                    "avatar", a.avatar, "blessdate", Data.format(b.date), "difftime", Data.ago(b.date),
                    "blessdesc", b.text, "replyblessnum", d.replyCount(b.id));
        }, r);
    }

    private JSONObject getBlessReplies(Multipart r) {
        Bless bless = d.blesses.get(r.s("blessid"));
        if (bless == null) throw new Fail("祝福不存在");
        List<Reply> list = new ArrayList<>();
        for (Reply x : d.replies.values()) {
            if (x.blessId.equals(bless.id)) list.add(x);
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return paged(ok(), "blessresult", list, x -> {
            User a = d.users.get(x.authorId), to = d.users.get(x.toUserId);
            return obj("id", x.id, "blessid", x.blessId, "photoid", x.photoId, "userid", a.id,
                    "username", a.username, "replyuid", to.id, "replyusername", to.username,
                    "replyblessdesc", x.text, "blessdate", Data.format(x.date), "difftime", Data.ago(x.date));
        }, r);
    }

    private JSONObject blessPhoto(Multipart r) {
        User u = user(r);
        Photo p = photo(r);
        if (r.s("blessdesc").isEmpty()) throw new Fail("祝福内容不能为空");
        Bless b = new Bless();
        b.id = d.newId();
        b.photoId = p.id;
        b.authorId = u.id;
        b.text = r.s("blessdesc");
        b.date = d.now();
        d.blesses.put(b.id, b);
        if (!u.id.equals(p.uploaderId)) addInbox(0, p.uploaderId, u.id, b, null, b.text, "", b.date);
        return ok("blessnum", d.blessCount(p.id));
    }

    private JSONObject replyBless(Multipart r) {
        User u = user(r);
        Bless bless = d.blesses.get(r.s("blessid"));
        if (bless == null) throw new Fail("祝福不存在");
        if (r.s("replyblessdesc").isEmpty()) throw new Fail("回复内容不能为空");
        User to = r.s("replyuid").isEmpty() ? d.users.get(bless.authorId) : d.users.get(r.s("replyuid"));
        if (to == null) throw new Fail("用户不存在");
        // The text being answered: sent by the app, else the addressee's latest words in this thread.
        String quoted = r.s("blessdesc");
        if (quoted.isEmpty()) {
            quoted = bless.text;
            long latest = -1;
            if (!to.id.equals(bless.authorId)) {
                for (Reply x : d.replies.values()) {
                    if (x.blessId.equals(bless.id) && x.authorId.equals(to.id) && x.date > latest) {
                        latest = x.date;
                        quoted = x.text;
                    }
                }
            }
        }
        Reply x = new Reply();
        x.id = d.newId();
        x.blessId = bless.id;
        x.photoId = bless.photoId;
        x.authorId = u.id;
        x.toUserId = to.id;
        x.text = r.s("replyblessdesc");
        x.date = d.now();
        d.replies.put(x.id, x);
        if (!to.id.equals(u.id)) addInbox(1, to.id, u.id, bless, x.id, quoted, x.text, x.date);
        return ok();
    }

    /** Deletes a bless (with its replies) or a reply; allowed to its author and the photo's family. */
    private JSONObject deletePhotoBless(Multipart r) {
        User u = user(r);
        String id = r.s("blessid");
        Bless b = d.blesses.get(id);
        Reply x = d.replies.get(id);
        if (b == null && x == null) throw new Fail("祝福不存在");
        String author = b != null ? b.authorId : x.authorId;
        String photoId = b != null ? b.photoId : x.photoId;
        Photo p = d.photos.get(photoId);
        if (!u.id.equals(author) && !p.babyId.equals(u.babyId)) throw new Fail("没有权限删除");
        if (b != null) {
            d.blesses.remove(b.id);
            d.replies.values().removeIf(y -> y.blessId.equals(b.id));
            d.inbox.removeIf(e -> b.id.equals(e.blessId));
        } else {
            d.replies.remove(x.id);
            d.inbox.removeIf(e -> x.id.equals(e.replyId));
        }
        return ok("blessnum", d.blessCount(photoId));
    }

    // ======================= bless inbox and notices =======================

    private void addInbox(int type, String ownerId, String actorId, Bless bless, String replyId,
                          String blessdesc, String replyblessdesc, long date) {
        InboxEntry e = new InboxEntry();
        e.id = d.newId();
        e.type = type;
        e.ownerId = ownerId;
        e.actorId = actorId;
        e.blessId = bless.id;
        e.replyId = replyId;
        e.photoId = bless.photoId;
        e.blessdesc = blessdesc;
        e.replyblessdesc = replyblessdesc;
        e.date = date;
        d.inbox.add(e);
    }

    private void addNotice(int type, String ownerId, String actorId, String photoId, String source) {
        Notice n = new Notice();
        n.id = d.newId();
        n.type = type;
        n.ownerId = ownerId;
        n.actorId = actorId;
        n.photoId = photoId;
        n.source = source;
        n.date = d.now();
        d.notices.add(n);
    }

    private JSONObject getBlessList(Multipart r) {
        User u = user(r);
        List<InboxEntry> list = new ArrayList<>();
        for (InboxEntry e : d.inbox) {
            if (e.ownerId.equals(u.id)) list.add(e);
        }
        Collections.reverse(list);   // entries are appended in time order: newest first
        return paged(ok(), "blessresult", list, e -> {
            User a = d.users.get(e.actorId);
            Photo p = d.photos.get(e.photoId);
            return obj("id", e.id, "blessid", e.blessId, "photoid", e.photoId, "userid", a.id,
                    "username", a.username, "avatar", a.avatar, "photourl", p == null ? "" : p.smallUrl,
                    "blessdesc", e.blessdesc, "blessdate", Data.format(e.date), "replyblessdesc", e.replyblessdesc,
                    "type", e.type, "isnew", e.isnew);
        }, r);
    }

    private JSONObject getBlessNewCount(Multipart r) {
        User u = user(r);
        int n = 0;
        for (InboxEntry e : d.inbox) {
            if (e.ownerId.equals(u.id) && e.isnew == 1) n++;
        }
        return ok("newcount", n);
    }

    private JSONObject updateBlessNewFlag(Multipart r) {
        User u = user(r);
        for (InboxEntry e : d.inbox) {
            if (e.ownerId.equals(u.id)) e.isnew = 0;
        }
        return ok();
    }

    private JSONObject deleteInboxEntry(Multipart r) {
        User u = user(r);
        String id = r.s("blessid");
        if (!d.inbox.removeIf(e -> e.id.equals(id) && e.ownerId.equals(u.id))) throw new Fail("记录不存在");
        return ok();
    }

    private JSONObject getInformationList(Multipart r) {
        User u = user(r);
        List<Notice> list = new ArrayList<>();
        for (Notice n : d.notices) {
            if (n.ownerId.equals(u.id)) list.add(n);
        }
        Collections.reverse(list);
        return paged(ok(), "searchresult", list, n -> {
            User a = d.users.get(n.actorId);
            Baby b = d.babyOf(a);
            return obj("id", n.id, "type", n.type, "userid", a.id, "username", a.username,
                    "userphotourl", a.avatar, "babyname", b == null ? "" : b.nickname,
                    "babygender", b == null ? "" : b.gender, "date", Data.format(n.date),
                    "source", n.source, "isnew", n.isnew, "photoid", n.photoId);
        }, r);
    }

    private JSONObject updateInformationNewFlag(Multipart r) {
        User u = user(r);
        for (Notice n : d.notices) {
            if (n.ownerId.equals(u.id)) n.isnew = 0;
        }
        return ok();
    }

    private JSONObject deleteInformation(Multipart r) {
        User u = user(r);
        String id = r.s("id");
        if (!d.notices.removeIf(n -> n.id.equals(id) && n.ownerId.equals(u.id))) throw new Fail("记录不存在");
        return ok();
    }

    // ======================= follows =======================

    private JSONObject isAttentionUser(Multipart r) {
        User u = user(r);
        List<String> out = new ArrayList<>();
        for (String id : r.s("attentUids").split(",")) {
            String t = id.trim();
            if (!t.isEmpty() && !out.contains(t) && d.isFollowing(u.id, t)) out.add(t);
        }
        return ok("attentUids", String.join(",", out));
    }

    private JSONObject attentionUser(Multipart r) {
        User u = user(r);
        User x = d.users.get(r.s("attentUid"));
        if (x == null) throw new Fail("用户不存在");
        int op = r.i("operate", 1);
        if (op == 1) {
            if (x == u) throw new Fail("不能关注自己");
            if (!d.isFollowing(u.id, x.id)) {
                d.follows.add(new String[] {u.id, x.id});
                // source "0": a fan comes from neither the partner site (1) nor the phone book (2)
                addNotice(2, x.id, u.id, "", "0");
            }
            return okMsg("关注成功");
        }
        if (op == -1) {
            d.follows.removeIf(f -> f[0].equals(u.id) && f[1].equals(x.id));
            return okMsg("已取消关注");
        }
        throw new Fail("参数错误");
    }

    /** Users the caller follows (attention) or who follow the caller (fans), newest first. */
    private JSONObject userList(Multipart r, boolean attention) {
        User u = user(r);
        List<User> list = new ArrayList<>();
        for (String[] f : d.follows) {
            if (attention && f[0].equals(u.id)) list.add(d.users.get(f[1]));
            if (!attention && f[1].equals(u.id)) list.add(d.users.get(f[0]));
        }
        Collections.reverse(list);
        return paged(ok(), "searchresult", list, x -> {
            Baby b = d.babyOf(x);
            return obj("userid", x.id, "username", x.username, "babyname", b == null ? "" : b.nickname,
                    "gender", b == null ? "" : b.gender, "avatar", x.avatar);
        }, r);
    }

    // ======================= mobile binding =======================

    private JSONObject getUserMobileBind(Multipart r) {
        User u = user(r);
        return ok("status", u.status, "mobile", u.mobile);
    }

    private JSONObject unbindMobile(Multipart r, String message) {
        User u = user(r);
        d.smsCodes.remove(u.mobile);
        u.mobile = "";
        u.status = 0;
        return okMsg(message);
    }

    private JSONObject sendIdentifyingCode(Multipart r) {
        User u = user(r);
        String mobile = r.s("mobile");
        if (!mobile.matches("[0-9]{11}")) throw new Fail("手机号码不正确");
        User other = d.userByVerifiedMobile(mobile);
        if (other != null && other != u) throw new Fail("该号码已被其他账号绑定");
        if (!u.mobile.isEmpty() && !u.mobile.equals(mobile)) d.smsCodes.remove(u.mobile);
        u.mobile = mobile;
        u.status = 1;
        String code = String.format("%06d", random.nextInt(1000000));
        d.smsCodes.put(mobile, code);
        System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
        return ok();
    }

    private JSONObject identifyMobileCode(Multipart r) {
        User u = user(r);
        String mobile = r.s("mobile").isEmpty() ? u.mobile : r.s("mobile");
        if (u.status == 0 || !mobile.equals(u.mobile)) throw new Fail("请先获取验证码");
        String code = d.smsCodes.get(mobile);
        if (code == null || !code.equals(r.s("code"))) throw new Fail("验证码错误");
        User other = d.userByVerifiedMobile(mobile);
        if (other != null && other != u) throw new Fail("该号码已被其他账号绑定");
        d.smsCodes.remove(mobile);
        u.status = 2;
        // A contact who was invited by this mobile has now joined.
        for (Invitation inv : d.invitations) {
            if (!inv.joined && "2".equals(inv.source) && inv.target.equals(mobile) && !inv.inviterId.equals(u.id)) {
                inv.joined = true;
                addNotice(1, inv.inviterId, u.id, "", "2");
            }
        }
        return ok();
    }

    // ======================= invitations (partner site, phone book) =======================

    private JSONObject get19LouFriends(Multipart r) {
        User u = user(r);
        JSONArray out = new JSONArray();
        for (JSONObject f : seedList(partnerFriends, u.username)) {
            out.put(obj("friendID", f.optString("friendID"), "friendname", f.optString("friendname"),
                    "photourl", server.seedPicture(f.optString("photourl"))));
        }
        return ok("friendinfo", out);
    }

    private JSONObject sendInvitation(Multipart r) {
        User u = user(r);
        int valid = 0;
        for (String id : r.s("friends").split(",")) {
            String friendId = id.trim();
            if (friendId.isEmpty()) continue;
            for (JSONObject f : seedList(partnerFriends, u.username)) {
                if (!friendId.equals(f.optString("friendID"))) continue;
                valid++;
                boolean known = false;
                for (Invitation inv : d.invitations) {
                    known |= inv.inviterId.equals(u.id) && "1".equals(inv.source) && inv.friendId.equals(friendId);
                }
                if (!known) addInvitation(u, "1", f.optString("friendname"), friendId);
            }
        }
        if (valid == 0) throw new Fail("请选择要邀请的好友");
        return okMsg("邀请已发送");
    }

    private void addInvitation(User inviter, String source, String target, String friendId) {
        Invitation inv = new Invitation();
        inv.inviterId = inviter.id;
        inv.source = source;
        inv.target = target;
        inv.friendId = friendId;
        d.invitations.add(inv);
    }

    private boolean invited(User u, String mobile) {
        for (Invitation inv : d.invitations) {
            if (inv.inviterId.equals(u.id) && "2".equals(inv.source) && inv.target.equals(mobile)) return true;
        }
        return false;
    }

    /**
     * The caller's phone book from the seed. status: 0 no user (can invite), 1 invited by me,
     * 2 a user I follow, 3 a user I don't follow. A contact that is the caller is left out.
     */
    private JSONObject getPhoneBook(Multipart r) {
        User u = user(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : seedList(phoneBook, u.username)) {
            String mobile = c.optString("mobile");
            User x = d.userByVerifiedMobile(mobile);
            if (x == u) continue;
            Baby b = d.babyOf(x);
            int status = x != null ? (d.isFollowing(u.id, x.id) ? 2 : 3) : (invited(u, mobile) ? 1 : 0);
            list.add(obj("name", c.optString("name"), "mobile", mobile,
                    "username", x == null ? "" : x.username, "babyname", b == null ? "" : b.nickname,
                    "gender", b == null ? "" : b.gender, "status", status, "userid", x == null ? "" : x.id));
        }
        return paged(ok(), "phonebook", list, c -> c, r);
    }

    private JSONObject invitePhoneBookUser(Multipart r) {
        User u = user(r);
        String mobile = r.s("mobile");
        if (mobile.isEmpty()) throw new Fail("手机号码不能为空");
        if (d.userByVerifiedMobile(mobile) != null) throw new Fail("该联系人已经是宝宝相册用户");
        if (!invited(u, mobile)) addInvitation(u, "2", mobile, "");
        return okMsg("邀请已发送");
    }

    // ======================= feedback, version =======================

    private JSONObject feedBack(Multipart r) {
        User u = user(r);
        if (r.s("opinion").isEmpty()) throw new Fail("请输入反馈内容");
        Feedback f = new Feedback();
        f.userId = u.id;
        f.subject = r.s("subject");
        f.opinion = r.s("opinion");
        f.date = d.now();
        d.feedback.add(f);
        return ok();
    }

    /** The caller's feedback and the staff replies from the seed, oldest first (a conversation). */
    private JSONObject getFeedbackList(Multipart r) {
        User u = user(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : seedList(staffReplies, u.username)) {
            list.add(obj("type", 1, "username", STAFF_NAME, "userphotourl", "",
                    "createdate", s.optString("createdate"), "opinion", s.optString("opinion")));
        }
        for (Feedback f : d.feedback) {
            if (f.userId.equals(u.id)) {
                list.add(obj("type", 0, "username", u.username, "userphotourl", u.avatar,
                        "createdate", Data.format(f.date), "opinion", f.opinion));
            }
        }
        list.sort((a, b) -> a.optString("createdate").compareTo(b.optString("createdate")));
        return paged(ok(), "searchresult", list, x -> x, r);
    }

    private JSONObject updateVersion(Multipart r) {
        return ok("version", version.optString("version"), "updateMsg", version.optString("updateMsg"),
                "updateUrl", version.optString("file").isEmpty() ? "" : server.updateUrl());
    }

    // ======================= seed =======================

    /**
     * Seed accounts: {username, password, email, mobile (verified binding), albumHidden,
     * baby {nickname, gender, birthday, province, city, birthheight, birthweight},
     * familyOf (username whose baby this account shares), follows [usernames]}.
     */
    private void loadAccounts(JSONArray accounts) {
        if (accounts == null) return;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a == null || a.optString("username").isEmpty() || d.userByName(a.optString("username")) != null) continue;
            User u = newUser(a.optString("username"), a.optString("password"), a.optString("email"));
            u.mobile = a.optString("mobile");
            u.status = u.mobile.isEmpty() ? 0 : 2;
            u.hiddenNoBaby = a.optBoolean("albumHidden");
            JSONObject bj = a.optJSONObject("baby");
            if (bj != null) {
                Baby b = new Baby();
                b.id = d.newId();
                b.ownerId = u.id;
                b.hidden = u.hiddenNoBaby;
                b.nickname = bj.optString("nickname");
                b.gender = bj.optString("gender");
                LocalDate day = Data.parseDate(bj.optString("birthday"));
                b.birthday = day == null ? "" : day.toString();
                b.province = bj.optString("province");
                b.city = bj.optString("city");
                b.birthheight = bj.optString("birthheight");
                b.birthweight = bj.optString("birthweight");
                d.babies.put(b.id, b);
                u.babyId = b.id;
            }
        }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            User u = a == null ? null : d.userByName(a.optString("username"));
            if (u == null) continue;
            User fam = d.userByName(a.optString("familyOf"));
            if (u.babyId == null && fam != null && fam.babyId != null) u.babyId = fam.babyId;
            JSONArray fl = a.optJSONArray("follows");
            for (int k = 0; fl != null && k < fl.length(); k++) {
                User x = d.userByName(fl.optString(k));
                if (x != null && x != u && !d.isFollowing(u.id, x.id)) d.follows.add(new String[] {u.id, x.id});
            }
        }
    }

    private static List<JSONObject> seedList(JSONObject map, String username) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = map.optJSONArray(username);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optJSONObject(i) != null) out.add(arr.optJSONObject(i));
        }
        return out;
    }

    // ======================= helpers =======================

    private User user(Multipart r) {
        User u = d.users.get(r.s("userid"));
        if (u == null) throw new Fail("用户不存在，请重新登录");
        return u;
    }

    private Photo photo(Multipart r) {
        Photo p = d.photos.get(r.s("photoid"));
        if (p == null) throw new Fail("照片不存在");
        return p;
    }

    /**
     * Puts one page of items under key, with pageoffset (1-based; below 1 counts as 1), total
     * (all items) and count (items in this page). hitperpage 0 or less means "all".
     */
    private static <T> JSONObject paged(JSONObject reply, String key, List<T> all, Function<T, JSONObject> toJson, Multipart r) {
        int page = Math.max(1, r.i("pageoffset", 1));
        int per = r.i("hitperpage", 0);
        int from = per <= 0 ? (page == 1 ? 0 : all.size()) : (int) Math.min((long) (page - 1) * per, all.size());
        int to = per <= 0 ? all.size() : Math.min(from + per, all.size());
        JSONArray arr = new JSONArray();
        for (int i = from; i < to; i++) arr.put(toJson.apply(all.get(i)));
        return put(reply, key, arr, "pageoffset", page, "total", all.size(), "count", to - from);
    }

    private static JSONObject orEmpty(JSONObject o) {
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject ok(Object... kv) {
        return okMsg("", kv);
    }

    private static JSONObject okMsg(String message, Object... kv) {
        return put(obj("code", 1, "message", message), kv);
    }

    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
