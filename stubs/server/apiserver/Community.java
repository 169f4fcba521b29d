/*
 * Part of the stand-in for the app's API server (see ApiServer): the community, with posts,
 * replies (a reply hangs on a post, a nested reply on a top-level reply), likes, collections,
 * shares and the notices they send to the authors.
 */
package apiserver;

import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.put;

import apiserver.Accounts.User;
import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Community {

    /** Notice stamps: a reply to my post, a reply to my reply, a like, a collection, a share of my post. */
    static final int REPLY_TO_POST = 1, REPLY_TO_REPLY = 2, LIKE = 3, COLLECT = 4, SHARE = 5;
    private static final int OFFICIAL = 1;

    /** A post (parentId 0) or a reply. */
    static final class Post {
        int id;
        int userId;
        int category;
        int parentId;
        int topicId;
        int floor;
        int replyToUserId;
        int views;
        int shares;
        int stick;
        int floors;
        String title = "";
        String text = "";
        JSONArray images = new JSONArray();
        long time = System.currentTimeMillis();
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> collectors = new LinkedHashSet<>();
    }

    /** What a user is told of: id and parentId lead the app to the post or reply thread to open. */
    static final class Notice {
        int toUserId;
        int fromUserId;
        int stamp;
        Post post;
        long time = System.currentTimeMillis();
        boolean read;
    }

    private final ApiServer server;
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    /** user id -> the posts they collected, in order */
    private final Map<Integer, List<Integer>> collections = new HashMap<>();
    /** The author of the seeded posts (user id 0): no one signs in as it. */
    private final User official = new User();

    Community(ApiServer server, JSONObject seed) {
        this.server = server;
        for (JSONObject category : ApiServer.list(seed.optJSONArray("communityCategories"))) {
            categories.put(category.optInt("id"), category.optString("name"));
        }
        official.nickname = "社区官方";
        for (JSONObject seeded : ApiServer.list(seed.optJSONArray("communityPosts"))) {
            Post post = add(0, seeded.optInt("category"), seeded.optString("title"), seeded.optString("text"));
            post.stick = seeded.optInt("stick");
        }
    }

    void register(Map<String, Function<Req, JSONObject>> routes) {
        routes.put("user/communityHome", this::home);
        routes.put("user/getCommunityTopicById", this::topic);
        routes.put("user/getTopicsReply", this::replies);
        routes.put("user/publishTopic", this::publish);
        routes.put("user/reply", this::reply);
        routes.put("user/like", this::like);
        routes.put("user/enshrine", this::enshrine);
        routes.put("user/share", this::share);
        routes.put("user/getNews", this::news);
        routes.put("user/getCommunityTopicsByOwner", req -> mine(req, false));
        routes.put("user/getReplyToUser", req -> mine(req, true));
        routes.put("user/getTopicsEnshrine", this::collected);
    }

    int unreadNotices(User user) {
        int unread = 0;
        for (Notice notice : notices) {
            unread += notice.toUserId == user.id && !notice.read ? 1 : 0;
        }
        return unread;
    }

    private Post post(String id) {
        Post post = null;
        try {
            post = posts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            // no such post
        }
        if (post == null) {
            throw ApiError.fail("帖子不存在或已删除");
        }
        return post;
    }

    private List<Post> children(Post parent) {
        List<Post> found = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.parentId == parent.id) {
                found.add(post);
            }
        }
        return found;
    }

    private int replyCount(Post post) {
        if (post.parentId != 0) {
            return children(post).size();
        }
        int count = 0;
        for (Post reply : posts.values()) {
            count += reply.topicId == post.id && reply != post ? 1 : 0;
        }
        return count;
    }

    /** A post or reply as the app reads it; isLike and isEnshrine are the viewer's (0 without one). */
    private JSONObject json(Post post, User viewer) {
        String ago = ApiServer.ago(post.time);
        User replyTo = server.accounts.byId(String.valueOf(post.replyToUserId));
        String plain = post.text.replaceAll("<[^>]*>", ""); // an official post's text is HTML
        JSONObject out = obj("id", post.id, "parentId", post.parentId, "userId", post.userId,
                "user", server.accounts.author(post.userId == 0 ? official : server.accounts.byId(String.valueOf(post.userId))),
                "tittle", post.title, "content", post.text, "images", post.images.toString(),
                "summary", obj("text", plain.length() > 100 ? plain.substring(0, 100) : plain,
                        "images", post.images).toString(),
                "type", post.category, "labelId", post.category, "label", categories.getOrDefault(post.category, ""),
                "publishTime", ApiServer.time(post.time), "ago", ago, "replyAgo", ago, "pViews", post.views,
                "replyCount", replyCount(post), "likes", post.likes.size(), "enshrines", post.collectors.size(),
                "shares", post.shares, "isLike", viewer != null && post.likes.contains(viewer.id) ? 1 : 0,
                "isEnshrine", viewer != null && post.collectors.contains(viewer.id) ? 1 : 0,
                "official", post.category == OFFICIAL ? 1 : 0, "stick", post.stick, "floor", post.floor,
                "originalTopicId", post.topicId, "originalTopicStr", posts.get(post.topicId).title,
                "replyToUserId", post.replyToUserId,
                "replyToUser", replyTo == null ? "" : server.accounts.author(replyTo).optString("nickname"));
        if (post.parentId != 0) {
            JSONArray nested = new JSONArray();
            for (Post reply : children(post)) {
                if (nested.length() < 3) {
                    nested.put(obj("id", reply.id, "content", reply.text, "replyAgo", ApiServer.ago(reply.time),
                            "user", server.accounts.author(server.accounts.byId(String.valueOf(reply.userId)))));
                }
            }
            put(out, "replyList", nested);
        }
        return out;
    }

    private List<JSONObject> json(List<Post> found, User viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (Post post : found) {
            out.add(json(post, viewer));
        }
        return out;
    }

    /** The images of a content field {"text":...,"images":[...]}: at most 4 addresses. */
    private static JSONArray images(String content) {
        JSONObject json = ApiServer.parse(content);
        JSONArray images = json == null || json.optJSONArray("images") == null ? new JSONArray() : json.optJSONArray("images");
        if (images.length() > 4) {
            throw ApiError.fail("最多上传4张图片");
        }
        return images;
    }

    private static void checkMayPost(User user) {
        if (user.status == 4) {
            throw ApiError.fail("您的账号存在违规行为,暂停发言");
        }
    }

    private void notify(Post post, int toUserId, User from, int stamp) {
        if (toUserId != from.id) {
            Notice notice = new Notice();
            notice.toUserId = toUserId;
            notice.fromUserId = from.id;
            notice.stamp = stamp;
            notice.post = post;
            notices.add(notice);
        }
    }

    // ---------------------------------------------------------------- reading

    /** A category's posts (all posts for category 0 or none), pinned ones first, then the newest; with the community banners. */
    private JSONObject home(Req req) {
        int category = req.intField("category", 0);
        List<Post> found = new ArrayList<>();
        List<Post> sticks = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.parentId == 0 && (category == 0 || post.category == category)) {
                found.add(post);
                if (post.stick == 1) {
                    sticks.add(post);
                }
            }
        }
        found.sort(Comparator.comparingInt((Post p) -> -p.stick).thenComparingLong(p -> -p.time).thenComparingInt(p -> -p.id));
        JSONObject data = ApiServer.page(req, json(found, req.userOrNull()), 10);
        JSONArray names = new JSONArray();
        for (Map.Entry<Integer, String> entry : categories.entrySet()) {
            names.put(obj("id", entry.getKey(), "name", entry.getValue()));
        }
        put(data, "banners", server.loans.banners(req, 1));
        put(data, "sticks", new JSONArray(json(sticks, req.userOrNull())));
        return put(data, "categories", names);
    }

    /** A post or reply; each read counts as a view. */
    private JSONObject topic(Req req) {
        Post post = post(req.field("id"));
        post.views++;
        return json(post, req.userOrNull());
    }

    /** The replies on a post or a top-level reply; sort 1 oldest first, 0 newest first. */
    private JSONObject replies(Req req) {
        List<Post> found = children(post(req.field("id")));
        if (req.intField("sort", 1) == 0) {
            found.sort(Comparator.comparingInt((Post p) -> -p.id));
        }
        return ApiServer.page(req, json(found, req.userOrNull()), 10);
    }

    private JSONObject news(Req req) {
        User user = req.user();
        List<JSONObject> found = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            if (notice.toUserId == user.id) {
                Post post = notice.post;
                boolean reply = notice.stamp == REPLY_TO_POST || notice.stamp == REPLY_TO_REPLY;
                found.add(obj("id", post.id, "parentId", reply ? post.parentId : 0, "stamp", notice.stamp,
                        "user", server.accounts.author(server.accounts.byId(String.valueOf(notice.fromUserId))),
                        "replyAgo", ApiServer.ago(notice.time), "publishTime", ApiServer.time(notice.time),
                        "originalTopicId", post.topicId, "originalTopicStr", posts.get(post.topicId).title,
                        "isread", notice.read ? 1 : 0, "content", reply ? post.text : "",
                        "summary", obj("text", reply ? post.text : "").toString()));
            }
        }
        JSONObject page = ApiServer.page(req, found, 10);
        for (Notice notice : notices) {
            notice.read |= notice.toUserId == user.id;
        }
        return page;
    }

    /** The user's posts, or the user's replies (stamp 1 on a post, 2 on a reply), newest first. */
    private JSONObject mine(Req req, boolean replies) {
        User user = req.user();
        List<JSONObject> found = new ArrayList<>();
        List<Post> all = new ArrayList<>(posts.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Post post = all.get(i);
            if (post.userId == user.id && (post.parentId != 0) == replies) {
                JSONObject out = json(post, user);
                found.add(replies ? put(out, "stamp", post.parentId == post.topicId ? REPLY_TO_POST : REPLY_TO_REPLY) : out);
            }
        }
        return ApiServer.page(req, found, 10);
    }

    private JSONObject collected(Req req) {
        User user = req.user();
        List<Post> found = new ArrayList<>();
        List<Integer> ids = collections.getOrDefault(user.id, new ArrayList<>());
        for (int i = ids.size() - 1; i >= 0; i--) {
            found.add(posts.get(ids.get(i)));
        }
        return ApiServer.page(req, json(found, user), 10);
    }

    // ---------------------------------------------------------------- writing

    private JSONObject publish(Req req) {
        User user = req.user();
        checkMayPost(user);
        String title = req.field("title").trim();
        String text = req.field("text").trim();
        int category = req.intField("category", 0);
        if (title.length() < 5 || title.length() > 20) {
            throw ApiError.fail("标题须为5-20个字");
        }
        if (text.length() < 10 || text.length() > 2000) {
            throw ApiError.fail("内容须为10-2000个字");
        }
        if (!categories.containsKey(category) || category == OFFICIAL) {
            throw ApiError.fail("请选择发帖分类");
        }
        JSONArray images = images(req.field("content"));
        Post post = add(user.id, category, title, text);
        post.images = images;
        server.accounts.addCredits(user, 5);
        return obj("msg", "发帖成功", "id", post.id);
    }

    /** A new post (the start of its own thread), stored. */
    private Post add(int userId, int category, String title, String text) {
        Post post = new Post();
        post.id = posts.size() + 1;
        post.topicId = post.id;
        post.userId = userId;
        post.category = category;
        post.title = title;
        post.text = text;
        posts.put(post.id, post);
        return post;
    }

    /**
     * A reply. topicId is the thread it goes to: the post, or a top-level reply (a reply to a
     * nested reply goes to that one's top-level reply). replyUserId is the id of the post or reply
     * it answers, whose author is told; parentReplyId is that author's user id ("" for the post).
     */
    private JSONObject reply(Req req) {
        User user = req.user();
        checkMayPost(user);
        Post thread = post(req.field("topicId"));
        if (thread.parentId != 0 && thread.parentId != thread.topicId) {
            thread = posts.get(thread.parentId);
        }
        Post answered = posts.getOrDefault(req.intField("replyUserId", thread.id), thread);
        if (answered.topicId != thread.topicId) {
            throw ApiError.fail("回复的帖子不存在");
        }
        String text = req.field("text").trim();
        JSONArray images = images(req.field("content"));
        if (text.isEmpty() && images.length() == 0) {
            throw ApiError.fail("回帖内容不能为空");
        }
        if (text.length() > 500) {
            throw ApiError.fail("回帖内容不能超过500个字");
        }
        Post topic = posts.get(thread.topicId);
        Post reply = new Post();
        reply.id = posts.size() + 1;
        reply.userId = user.id;
        reply.category = topic.category;
        reply.parentId = thread.id;
        reply.topicId = topic.id;
        reply.floor = thread == topic ? ++topic.floors : 0;
        reply.replyToUserId = answered.userId;
        reply.text = text;
        reply.images = images;
        posts.put(reply.id, reply);
        server.accounts.addCredits(user, 2);
        notify(reply, answered.userId, user, answered == topic ? REPLY_TO_POST : REPLY_TO_REPLY);
        if (answered != topic && thread == topic) {
            notify(reply, topic.userId, user, REPLY_TO_POST);
        }
        return obj("msg", "回帖成功", "id", reply.id);
    }

    private JSONObject like(Req req) {
        User user = req.user();
        Post post = post(req.field("id"));
        if (!post.likes.add(user.id)) {
            throw ApiError.fail("已点赞");
        }
        notify(post, post.userId, user, LIKE);
        return obj("msg", "点赞成功", "likes", post.likes.size(), "isLike", 1);
    }

    /** Collects the post, or, when it was collected, takes it out of the collection. */
    private JSONObject enshrine(Req req) {
        User user = req.user();
        Post post = post(req.field("id"));
        List<Integer> mine = collections.computeIfAbsent(user.id, id -> new ArrayList<>());
        boolean collect = post.collectors.add(user.id);
        if (collect) {
            mine.add(post.id);
            notify(post, post.userId, user, COLLECT);
        } else {
            post.collectors.remove(user.id);
            mine.remove(Integer.valueOf(post.id));
        }
        return obj("msg", collect ? "收藏成功" : "取消收藏", "isEnshrine", collect ? 1 : 0,
                "enshrines", post.collectors.size());
    }

    private JSONObject share(Req req) {
        User user = req.user();
        Post post = post(req.field("id"));
        post.shares++;
        notify(post, post.userId, user, SHARE);
        return obj("msg", "分享成功", "shares", post.shares);
    }
}
