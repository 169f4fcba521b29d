/*
 * Integration tests that start the stub ApiServer once per class and drive it over real HTTP with
 * URL-encoded form posts, reading JSON answers made of a code and a data object. The helpers build
 * on each other. call posts a form, and ok and refused assert on the code and unwrap data. sendSms
 * passes a captcha by reading the drawn code from the server, and newUser chains captcha, SMS,
 * register and completeInfo. All tests share one server and its state, so each makes fresh
 * accounts from a static counter.
 */
package apiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The stub API server's rules, straight over HTTP. */
public class ApiServerTest {

    private static ApiServer server;
    /**
     * Counter behind newUser's phone numbers; the first call makes 1390000 + 0001 = 13900000001,
     * an 11-digit number distinct from the fixed one the register test uses.
     */
    private static int phones;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port; baseUrl reports the address chosen and must
        // end in a slash, since paths are appended without one.
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stop() {
        // Stops the shared server after every test has run.
        server.stop();
    }

    /**
     * fields alternate name and value, so their count must be even. Only values are URL-encoded,
     * e.g. "password", "a b" becomes password=a+b.
     */
    private static JSONObject call(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so the server has to answer
        // refusals with a success status and a non-zero code in the JSON.
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject ok(String path, String... fields) throws Exception {
        JSONObject answer = call(path, fields);
        // The message names the path and the full answer, so a failure shows what the server said.
        assertEquals(path + ": " + answer, 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    private static String refused(String path, String... fields) throws Exception {
        JSONObject answer = call(path, fields);
        // Any non-zero code counts, but the answer must carry data.msg or getJSONObject throws.
        assertNotEquals(path + ": " + answer, 0, answer.getInt("code"));
        return answer.getJSONObject("data").getString("msg");
    }

    /**
     * Plain GET returning the whole body, used for captcha images, generated images and uploaded
     * files.
     */
    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The phone number doubles as the captcha token. The GET makes the server draw a captcha for
     * it, and captchaCode reads the drawn code back, so the test never reads the image.
     */
    private static void sendSms(String path, String phone) throws Exception {
        get(server.baseUrl() + "captcha/" + phone);
        ok(path, "phone", phone, "captchaToken", phone, "captchaCode", server.captchaCode(phone));
    }

    /** A new account with its nickname; returns its token. */
    private static String newUser(String nickname) throws Exception {
        String phone = "1390000" + String.format("%04d", ++phones);
        sendSms("user/sendSMSForRegister", phone);
        // Register answers with the login token. completeInfo then sets the nickname, with an
        // empty icon, and later assertions read that nickname back.
        String token = ok("user/register", "phone", phone, "smsCode", server.smsCode(phone), "password", "secret1")
                .getString("token");
        ok("user/completeInfo", "token", token, "nickname", nickname, "icon", "");
        return token;
    }

    @Test
    public void registerNeedsTheCaptchaAndTheSmsCode() throws Exception {
        String phone = "13812345678";
        // Only checks that something image-sized comes back; the code is read from the server, not
        // from the picture.
        assertTrue(get(server.baseUrl() + "captcha/k1").length > 100);
        String code = server.captchaCode("k1");
        // Picks a code certain to differ from the real one: when the real one is 0000 the wrong
        // one is 1111.
        String wrong = code.equals("0000") ? "1111" : "0000";
        refused("user/sendSMSForRegister", "phone", phone, "captchaToken", "k1", "captchaCode", wrong);
        // The right code under another token is refused, so a code is bound to its token.
        refused("user/sendSMSForRegister", "phone", phone, "captchaToken", "other", "captchaCode", code);
        ok("user/sendSMSForRegister", "phone", phone, "captchaToken", "k1", "captchaCode", code);
        // a captcha serves once
        refused("user/sendSMSForRegister", "phone", phone, "captchaToken", "k1", "captchaCode", code);

        String sms = server.smsCode(phone);
        // SMS codes are six digits.
        assertTrue(sms.matches("\\d{6}"));
        // A wrong SMS code, chosen the same way, is refused before the right one succeeds.
        refused("user/register", "phone", phone, "smsCode", sms.equals("000000") ? "111111" : "000000", "password", "secret1");
        JSONObject user = ok("user/register", "phone", phone, "smsCode", sms, "password", "secret1");
        // The new token works at once: getInfo returns the registered phone as mobileNo.
        assertEquals(phone, ok("user/getInfo", "token", user.getString("token")).getString("mobileNo"));
        // A new account starts at grade 1.
        assertEquals(1, user.getJSONObject("gradeObj").getInt("grade"));

        // the code is used up, and the phone number is taken
        refused("user/register", "phone", phone, "smsCode", sms, "password", "secret1");
        get(server.baseUrl() + "captcha/k2");
        // A fresh captcha passes, so this refusal comes from the phone being registered, and its
        // message says so.
        assertTrue(refused("user/sendSMSForRegister", "phone", phone, "captchaToken", "k2",
                "captchaCode", server.captchaCode("k2")).contains("已注册"));
    }

    @Test
    public void loginAndPasswordChangeCheckThePassword() throws Exception {
        String token = newUser("小明");
        // The phone is read back from the account instead of being rebuilt from the counter.
        String phone = ok("user/getInfo", "token", token).getString("mobileNo");
        refused("user/login0", "phone", phone, "password", "wrong1");
        String second = ok("user/login0", "phone", phone, "password", "secret1").getString("token");
        // a login replaces the earlier token; without a valid one a request is refused with code 2
        assertEquals(2, call("user/getInfo", "token", token).getInt("code"));
        // A request with no token field at all gets the same code 2.
        assertEquals(2, call("user/getInfo").getInt("code"));
        // The new token carries the nickname that newUser set.
        assertEquals("小明", ok("user/getInfo", "token", second).getString("nickname"));

        sendSms("user/sendSMSForChangePasswd", phone);
        // 12345 has five digits, so it can never equal the six-digit code.
        refused("user/changePasswd", "phone", phone, "smsCode", "12345", "password", "newpass");
        ok("user/changePasswd", "phone", phone, "smsCode", server.smsCode(phone), "password", "newpass");
        // The old password stops working, and the new one logs in.
        refused("user/login0", "phone", phone, "password", "secret1");
        ok("user/login0", "phone", phone, "password", "newpass");
    }

    @Test
    public void replyLikeAndCollectChangeWhatTheListsReturn() throws Exception {
        String alice = newUser("阿丽");
        String bob = newUser("阿博");
        // alice posts in category 2; the returned id is the topic that the replies, likes and
        // collections below refer to.
        String post = ok("user/publishTopic", "token", alice, "title", "第一次申请贷款", "text", "想问问大家哪个产品放款快一些？",
                "category", "2", "content", "{\"text\":\"\",\"images\":[]}").getString("id");
        // Differs from the accepted post by its one-character title and by sending no content, and
        // is refused.
        refused("user/publishTopic", "token", alice, "title", "短", "text", "想问问大家哪个产品放款快一些？", "category", "2");

        // An empty parentReplyId makes a top-level reply on the topic; its id is kept to check
        // ordering and nesting.
        String reply = ok("user/reply", "token", bob, "text", "闪电借挺快的", "parentReplyId", "", "topicId", post,
                "replyUserId", post, "content", "{\"text\":\"\",\"images\":[]}").getString("id");
        ok("user/reply", "token", alice, "text", "谢谢", "parentReplyId", "", "topicId", post, "replyUserId", post, "content", "");
        String bobId = ok("user/getInfo", "token", bob).getString("id");
        // A reply to bob's reply passes that reply's id as topicId and replyUserId, and bob's user
        // id as parentReplyId; its text carries the prefix the reply box writes.
        ok("user/reply", "token", alice, "text", "回复 阿博 : 好的", "parentReplyId", bobId, "topicId", reply,
                "replyUserId", reply, "content", "");

        JSONArray replies = ok("user/getTopicsReply", "token", alice, "id", post, "sort", "1", "page", "1").getJSONArray("records");
        // Only the two top-level replies are records; the nested one sits in its parent's
        // replyList.
        assertEquals(2, replies.length());
        assertEquals(reply, replies.getJSONObject(0).getString("id"));
        // With sort 1, bob's reply, the earlier one, comes first as floor 1 with one nested reply.
        assertEquals(1, replies.getJSONObject(0).getInt("floor"));
        assertEquals(1, replies.getJSONObject(0).getInt("replyCount"));
        assertEquals("回复 阿博 : 好的", replies.getJSONObject(0).getJSONArray("replyList").getJSONObject(0).getString("content"));
        JSONArray newestFirst = ok("user/getTopicsReply", "token", alice, "id", post, "sort", "0", "page", "1").getJSONArray("records");
        // sort 0 reverses the order, so bob's reply drops to second place.
        assertEquals(reply, newestFirst.getJSONObject(1).getString("id"));
        // The topic's replyCount on the community home includes the nested reply: 2 top-level plus
        // 1 = 3.
        assertEquals(3, ok("user/communityHome", "category", "2", "page", "1", "size", "6")
                .getJSONArray("records").getJSONObject(0).getInt("replyCount"));

        ok("user/like", "token", bob, "id", post);
        // A second like by the same user is refused.
        refused("user/like", "token", bob, "id", post);
        ok("user/enshrine", "token", bob, "id", post);
        JSONObject seen = ok("user/getCommunityTopicById", "token", bob, "id", post);
        // Seen by bob, the topic shows one like, plus flags saying he liked and collected it.
        assertEquals(1, seen.getInt("likes"));
        assertEquals(1, seen.getInt("isLike"));
        assertEquals(1, seen.getInt("isEnshrine"));
        assertEquals(post, ok("user/getTopicsEnshrine", "token", bob, "page", "1", "size", "6")
                .getJSONArray("records").getJSONObject(0).getString("id"));
        // A second enshrine call removes the collection, leaving the list empty.
        ok("user/enshrine", "token", bob, "id", post);
        assertEquals(0, ok("user/getTopicsEnshrine", "token", bob, "page", "1", "size", "6").getInt("totalRecords"));

        // alice hears of the reply to her post, the like and the collection; bob of the reply to his reply
        assertEquals(3, ok("user/getInfo", "token", alice).getInt("news"));
        JSONArray news = ok("user/getNews", "token", alice, "page", "1", "size", "6").getJSONArray("records");
        // Expected stamps in list order are 4, 3 and 1; joining them into one string puts all
        // three in the failure message.
        assertEquals("[4,3,1]", "[" + news.getJSONObject(0).getInt("stamp") + "," + news.getJSONObject(1).getInt("stamp")
                + "," + news.getJSONObject(2).getInt("stamp") + "]");
        // Reading the news marks it read, so the count drops to 0.
        assertEquals(0, ok("user/getInfo", "token", alice).getInt("news"));
        JSONObject toBob = ok("user/getNews", "token", bob, "page", "1", "size", "6").getJSONArray("records").getJSONObject(0);
        // Bob's only item has stamp 2 and points through parentId at his reply that alice
        // answered.
        assertEquals(2, toBob.getInt("stamp"));
        assertEquals(reply, toBob.getString("parentId"));
        // getReplyToUser lists an item for bob with stamp 1.
        assertEquals(1, ok("user/getReplyToUser", "token", bob, "page", "1", "size", "6")
                .getJSONArray("records").getJSONObject(0).getInt("stamp"));
        // Without a token the like is refused.
        refused("user/like", "id", post);
    }

    @Test
    public void productsArePagedFilteredAndSorted() throws Exception {
        StringBuilder ids = new StringBuilder();
        // Pages of 5 over 13 products come back as 5, 5 and 3 records, and every page reports the
        // same total.
        for (int page = 1; page <= 3; page++) {
            JSONObject data = ok("user/getLoanPlatforms", "page", String.valueOf(page), "size", "5");
            assertEquals(13, data.getInt("totalRecords"));
            for (int i = 0; i < data.getJSONArray("records").length(); i++) {
                ids.append(',').append(data.getJSONArray("records").getJSONObject(i).getInt("id"));
            }
        }
        // Each id is prefixed with a comma, so split yields a leading empty entry, e.g. ",4,7"
        // gives 3 parts for 2 ids; the set then shows no id repeats across pages.
        assertEquals(13, ids.toString().split(",").length - 1);
        assertEquals(13, new java.util.HashSet<>(java.util.Arrays.asList(ids.toString().split(","))).size() - 1);

        // The loop below pins down what firstId 10000p, secondId 3 and sortOrder 3 select:
        // loanScopeEnd at least 10000, 3 among the partId entries, and loanScopeEnd never rising.
        JSONArray big = ok("user/getLoanPlatforms", "page", "1", "size", "20", "firstId", "10000p", "secondId", "3",
                "sortOrder", "3").getJSONArray("records");
        assertTrue(big.length() > 1);
        for (int i = 0; i < big.length(); i++) {
            JSONObject product = big.getJSONObject(i);
            assertTrue(product.getInt("loanScopeEnd") >= 10000);
            // Commas on both sides match whole entries only, e.g. "13,30" becomes ",13,30," with
            // no ",3,".
            assertTrue(("," + product.getString("partId") + ",").contains(",3,"));
            assertTrue(i == 0 || big.getJSONObject(i - 1).getInt("loanScopeEnd") >= product.getInt("loanScopeEnd"));
        }
        // A page of 20 holds all 13 products, so page 2 is empty.
        assertEquals(0, ok("user/getLoanPlatforms", "page", "2", "size", "20").getJSONArray("records").length());
    }

    @Test
    public void anUploadIsServedBackAtItsUrl() throws Exception {
        // A fresh user's grant gives an upload token, the key it is bound to, and the base url the
        // file will be served from.
        JSONObject grant = ok("user/getCommunityUploadToken", "token", newUser("小图"));
        // Fetches a small PNG generated by the server to use as the upload payload.
        byte[] image = get(server.baseUrl() + "img/8x8/26A9F9.png");
        // A malformed token gets 401 and a valid token with another key gets 403; only the
        // matching pair is accepted.
        assertEquals(401, upload("not:a:token", grant.getString("fileName"), image));
        assertEquals(403, upload(grant.getString("uploadToken"), "another-key", image));
        assertEquals(200, upload(grant.getString("uploadToken"), grant.getString("fileName"), image));
        // The bytes served at url plus fileName equal the uploaded ones.
        assertArrayEquals(image, get(grant.getString("url") + grant.getString("fileName")));
    }

    /** Posts as Qiniu's SDK does: multipart token, key and file to the root. */
    private static int upload(String token, String key, byte[] file) throws IOException {
        // Uploads go to the server's root, not to an API path.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl()).openConnection();
        http.setDoOutput(true);
        // Parts are separated by -- plus this boundary, and the body ends with the boundary
        // followed by --.
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (OutputStream out = http.getOutputStream()) {
            // token and key are sent before the file part.
            for (String[] field : new String[][]{{"token", token}, {"key", key}}) {
                out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                        + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Every answer, whatever its status, must carry an X-Reqid header; getHeaderField does not
        // throw on an error status.
        assertTrue(http.getHeaderField("X-Reqid") != null);
        // getResponseCode returns 401 or 403 without throwing, unlike getInputStream.
        return http.getResponseCode();
    }
}
