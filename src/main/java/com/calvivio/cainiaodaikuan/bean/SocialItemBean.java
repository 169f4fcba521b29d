/*
 * Models one post in a social feed, with its counters, flags, labels, reply data and posting user,
 * and tells a multi-type list adapter which layout each post uses. Almost every field is a string,
 * even counts and yes/no flags, and each is stored exactly as set. The fields have package access,
 * so code in the same package can skip the accessors. getItemType parses the summary string as
 * JSON on every call rather than caching the result. Nested User and Grade describe the author and
 * their level; Handler and ReplyList have no members.
 */
package com.calvivio.cainiaodaikuan.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.utils.module.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialItemBean implements MultiItemEntity {

    String ago;
    /**
     * enshrines and enshrines_ are separate strings with nothing linking them; the same holds for
     * likes and likes_.
     */
    String enshrines;
    String enshrines_;
    String floor;
    String format;
    String globalStick;
    /**
     * This is the nested memberless Handler class declared below, not a platform type, since none
     * is imported.
     */
    Handler handler;
    String id;
    /**
     * Flags such as isEnshrine, isLike, isdelete and isread are strings, so a check must compare
     * text rather than test a boolean.
     */
    String isEnshrine;
    String isLike;
    String isdelete;
    String isread;
    String label;
    String labelId;
    String likes;
    String likes_;
    String official;
    String originalTopicId;
    String originalTopicStr;
    String parentId;
    String publishTime;
    String replyAgo;
    String replyCount;
    String replyToUser;
    String replyToUserId;
    String score;
    String scoreNum;
    String status;
    String stick;
    /**
     * summary decides getItemType: it is parsed as JSON text, and its images array chooses the
     * layout.
     */
    String summary;
    /**
     * Spelled tittle in the field and in its accessors; code that finds the property by name must
     * match that spelling.
     */
    String tittle;
    String type;
    String typeStr;
    User user;
    String userId;
    /**
     * pViews and pViewsBase are separate strings, and nothing here adds them together.
     */
    String pViews;
    String pViewsBase;
    /**
     * Each ReplyList entry has no fields, so the list carries only how many entries there are.
     */
    List<ReplyList> replyList;

    public String getAgo() {
        return ago;
    }

    public String getEnshrines() {
        return enshrines;
    }

    public String getEnshrines_() {
        return enshrines_;
    }

    public String getFloor() {
        return floor;
    }

    public String getFormat() {
        return format;
    }

    public String getGlobalStick() {
        return globalStick;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getId() {
        return id;
    }

    public String getIsEnshrine() {
        return isEnshrine;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public String getIsread() {
        return isread;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLikes() {
        return likes;
    }

    public String getLikes_() {
        return likes_;
    }

    public String getOfficial() {
        return official;
    }

    public String getOriginalTopicId() {
        return originalTopicId;
    }

    public String getOriginalTopicStr() {
        return originalTopicStr;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReplyAgo() {
        return replyAgo;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public List<ReplyList> getReplyList() {
        return replyList;
    }

    public String getReplyToUser() {
        return replyToUser;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public String getScore() {
        return score;
    }

    public String getScoreNum() {
        return scoreNum;
    }

    public String getStatus() {
        return status;
    }

    public String getStick() {
        return stick;
    }

    public String getSummary() {
        return summary;
    }

    public String getTittle() {
        return tittle;
    }

    public String getType() {
        return type;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getpViews() {
        return pViews;
    }

    public String getpViewsBase() {
        return pViewsBase;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public void setEnshrines(String enshrines) {
        this.enshrines = enshrines;
    }

    public void setEnshrines_(String enshrines_) {
        this.enshrines_ = enshrines_;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setGlobalStick(String globalStick) {
        this.globalStick = globalStick;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEnshrine(String isEnshrine) {
        this.isEnshrine = isEnshrine;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLikes_(String likes_) {
        this.likes_ = likes_;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public void setOriginalTopicId(String originalTopicId) {
        this.originalTopicId = originalTopicId;
    }

    public void setOriginalTopicStr(String originalTopicStr) {
        this.originalTopicStr = originalTopicStr;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setReplyAgo(String replyAgo) {
        this.replyAgo = replyAgo;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyList(List<ReplyList> replyList) {
        this.replyList = replyList;
    }

    public void setReplyToUser(String replyToUser) {
        this.replyToUser = replyToUser;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreNum(String scoreNum) {
        this.scoreNum = scoreNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setpViews(String pViews) {
        this.pViews = pViews;
    }

    public void setpViewsBase(String pViewsBase) {
        this.pViewsBase = pViewsBase;
    }

    /**
     * Returns 1 when the summary has no third image and 0 when it does. A summary that is not a
     * JSON object, or has no images array, has no third image.
     */
    @Override
    public int getItemType() {
        // The summary is read fresh on each call, so the view type follows the latest setSummary
        // with no cache to refresh.
        String summaryText=getSummary();
        JSONObject jsonObject= null;
        // Text that is not a valid JSON object is caught below and replaced by an empty object, so
        // the method returns a type instead of throwing.
        try {
            jsonObject = new JSONObject(summaryText);
        } catch (JSONException e) {
            // Only the stack trace is printed; the bad summary is neither corrected nor stored.
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        // optJSONArray returns null when images is missing or is not an array; the next line
        // handles that case.
        JSONArray jsonArray=jsonObject.optJSONArray("images");
        // Index 2 is the third image. optString gives an empty string when the array has fewer
        // than three entries, so a post with two images gets "" here and type 1.
        String thirdImage = jsonArray == null ? "" : jsonArray.optString(2);
        // Example: images ["a","b","c"] gives "c", which is not empty, so the result is 0; a
        // missing images key gives "" and so 1.
        return StringUtils.isEmpty(thirdImage) ? 1:0;
    }

    /**
     * Memberless type used only as the element type of replyList.
     */
    public static class ReplyList{

    }

    /**
     * Memberless type, so a post's handler holds no data of its own.
     */
    public static class Handler{

    }

    /**
     * Author of a post: string fields stored as given, plus a structured Grade for the user's
     * level.
     */
    public static class User {

        String account;
        String active;
        String balance;
        String businessCardImage;
        String client;
        String clientSysVersion;
        String clientType;
        String company;
        String companyPhone;
        String couponNum;
        String createTime;
        String credits;
        String description;
        /**
         * grade is the level as a string and gradeObj holds the structured Grade; they are set
         * separately and never synced here.
         */
        String grade;
        /**
         * Unlike its neighbours this field is private, so code in the package reaches it only
         * through getGradeObj and setGradeObj.
         */
        private Grade gradeObj;
        String icon;
        String id;
        String identityImage;
        String identityNo;
        String identityTime;
        String income;
        String inviteCode;
        String memberCardNum;
        String mobileNo;
        String name;
        String news;
        String nickname;
        /**
         * The spelling pwassord also appears as the JSON key that UserManager reads.
         */
        String pwassord;
        String referrerId;
        String referrerNum;
        String refuseCause;
        String region;
        String roleId;
        String signin;
        String status;
        String ticketNum;
        String wechat;

        public String getAccount() {
            return account;
        }

        public String getActive() {
            return active;
        }

        public String getBalance() {
            return balance;
        }

        public String getBusinessCardImage() {
            return businessCardImage;
        }

        public String getClient() {
            return client;
        }

        public String getClientSysVersion() {
            return clientSysVersion;
        }

        public String getClientType() {
            return clientType;
        }

        public String getCompany() {
            return company;
        }

        public String getCompanyPhone() {
            return companyPhone;
        }

        public String getCouponNum() {
            return couponNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCredits() {
            return credits;
        }

        public String getDescription() {
            return description;
        }

        public String getGrade() {
            return grade;
        }

        public Grade getGradeObj() {
            return gradeObj;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIdentityImage() {
            return identityImage;
        }

        public String getIdentityNo() {
            return identityNo;
        }

        public String getIdentityTime() {
            return identityTime;
        }

        public String getIncome() {
            return income;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getMemberCardNum() {
            return memberCardNum;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
        }

        public String getNews() {
            return news;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPwassord() {
            return pwassord;
        }

        public String getReferrerId() {
            return referrerId;
        }

        public String getReferrerNum() {
            return referrerNum;
        }

        public String getRefuseCause() {
            return refuseCause;
        }

        public String getRegion() {
            return region;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getSignin() {
            return signin;
        }

        public String getStatus() {
            return status;
        }

        public String getTicketNum() {
            return ticketNum;
        }

        public String getWechat() {
            return wechat;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setBusinessCardImage(String businessCardImage) {
            this.businessCardImage = businessCardImage;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public void setClientSysVersion(String clientSysVersion) {
            this.clientSysVersion = clientSysVersion;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setCompanyPhone(String companyPhone) {
            this.companyPhone = companyPhone;
        }

        public void setCouponNum(String couponNum) {
            this.couponNum = couponNum;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setGradeObj(Grade gradeObj) {
            this.gradeObj = gradeObj;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIdentityImage(String identityImage) {
            this.identityImage = identityImage;
        }

        public void setIdentityNo(String identityNo) {
            this.identityNo = identityNo;
        }

        public void setIdentityTime(String identityTime) {
            this.identityTime = identityTime;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setMemberCardNum(String memberCardNum) {
            this.memberCardNum = memberCardNum;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNews(String news) {
            this.news = news;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPwassord(String pwassord) {
            this.pwassord = pwassord;
        }

        public void setReferrerId(String referrerId) {
            this.referrerId = referrerId;
        }

        public void setReferrerNum(String referrerNum) {
            this.referrerNum = referrerNum;
        }

        public void setRefuseCause(String refuseCause) {
            this.refuseCause = refuseCause;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setSignin(String signin) {
            this.signin = signin;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTicketNum(String ticketNum) {
            this.ticketNum = ticketNum;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        /**
         * Level record for a user. Numeric values are boxed Integers, so unset ones read null
         * rather than 0, and the string setters trim their input.
         */
        public static class Grade {

            private Integer credits;
            private Integer grade;
            private String icon;
            private Integer id;
            private String name;
            /**
             * Stored separately from credits; nothing here works out the gap between them.
             */
            private Integer nextGradeCredits;

            /**
             * Returns null when unset, so unboxing the result into an int throws
             * NullPointerException; the other Integer getters behave the same way.
             */
            public Integer getCredits() {
                return credits;
            }

            public Integer getGrade() {
                return grade;
            }

            public String getIcon() {
                // Never returns null: an unset icon reads as an empty string, while getName can
                // still return null.
                return icon == null ? "" : icon;
            }

            public Integer getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public Integer getNextGradeCredits() {
                return nextGradeCredits;
            }

            public void setCredits(Integer credits) {
                this.credits = credits;
            }

            public void setGrade(Integer grade) {
                this.grade = grade;
            }

            public void setIcon(String icon) {
                // Trims surrounding whitespace, so " a.png " is stored as "a.png"; null stays
                // null, and only getIcon turns it into "".
                this.icon = icon == null ? null : icon.trim();
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setName(String name) {
                // Trimmed like icon, but getName has no null fallback.
                this.name = name == null ? null : name.trim();
            }

            public void setNextGradeCredits(Integer nextGradeCredits) {
                this.nextGradeCredits = nextGradeCredits;
            }
        }
    }
}
