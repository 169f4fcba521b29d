/*
 * Holds the server root and the relative endpoint paths that network calls use, one public static
 * string per operation. BASE points at the local loopback host, and every path lives under the
 * "user/" prefix. Nothing here joins them; callers read BASE and a path and combine them.
 */
package com.calvivio.cainiaodaikuan.net;

/**
 * API接口的地址(路径)
 */
public class ApiPaths {
    public static String BASE = "http://127.0.0.1:8080/";
    /**
     * None of these fields is final. Reassigning one at runtime changes what every later reader
     * sees.
     */
    public static String GET_LOAN_PLATFORMS_BY_PART_ID = "user/getLoanPlatformsByPartId";    //根据PartId获取贷款平台列表
    public static String ADD_SIMPLE_ORDER = "user/addSimpleOrder";    //简单下单
    public static String GET_LOAN_PLATFORM_CONFIGS = "user/getLoanPlatformConfigs";    //获取贷款平台配置
    public static String GET_BANNER_BY_POSITION = "user/getBannerByPosition";    //根据位置获取轮播图
    public static String GET_BANNER_BY_ID = "user/getBannerById";    //根据ID获取轮播图
    public static String GET_COMMUNITY_TOPICS = "user/getCommunityTopics";    //获取社区话题列表
    public static String COMMUNITY_HOME = "user/communityHome";    //获取社区首页
    public static String GET_COMMUNITY_TOPIC_BY_ID = "user/getCommunityTopicById";    //根据ID获取社区话题
    public static String CREDIT_CARD_HOME_PAGE = "user/creditCardHomePage";    //获取信用卡首页
    public static String GET_CREDIT_CARD_PLATFORM_BY_ID = "user/getCreditCardPlatformById";    //根据ID获取信用卡平台
    public static String GET_LOAN_PLATFORM_BY_ID = "user/getLoanPlatformById";    //根据ID获取贷款平台信息
    public static String GET_CREDIT_CARD_PLATFORMS_BY_PART_ID = "user/getCreditCardPlatformsByPartId";    //根据PartId获取信用卡平台列表
    public static String GET_LOAN_PLATFORMS = "user/getLoanPlatforms";    //获取贷款平台列表
    public static String GET_SYSTEM_MESSAGES = "user/getSystemMessages";    //获取系统消息列表
    public static String GET_REPLY_TO_USER = "user/getReplyToUser";    //获取向用户回复列表
    public static String GET_TOPICS_ENSHRINE = "user/getTopicsEnshrine";    //获取用户收藏列表
    public static String GET_PUSH_PRODUCTS = "user/getPushProducts";    //获取推送产品列表
    public static String COMPLETE_INFO = "user/completeInfo";    //完善用户信息
    public static String GET_UPLOAD_ICON_TOKEN = "user/getUploadIconToken";    //获取上传用户头像token
    public static String GET_COMMUNITY_UPLOAD_TOKEN = "user/getCommunityUploadToken";    //获取社区图片上传Token
    public static String GET_INFO = "user/getInfo";    //获取用户信息
    public static String LIKE = "user/like";    //添加点赞
    public static String ENSHRINE = "user/enshrine";    //添加收藏
    public static String REPLY = "user/reply";    //新增回复
    public static String GET_TOPICS_REPLY = "user/getTopicsReply";    //获取回复列表
    public static String PUBLISH_TOPIC = "user/publishTopic";    //发表话题
    public static String SIGN_IN = "user/signin";    //用户登录
}
