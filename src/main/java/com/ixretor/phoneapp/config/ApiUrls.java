/*
 * Holds the server addresses as static strings, each made by appending a fixed path to one base
 * address. The base comes from the phoneapp.baseUrl system property when the class is first
 * initialized, or a default host if the property is absent. Every other field is concatenated from
 * it at that same moment, so all addresses are fixed from then on. Paths under rest/app are REST
 * endpoints, and the .html entries are web pages served from the same base. Callers only read
 * these fields; there are no methods.
 */
package com.ixretor.phoneapp.config;

/**
 * 保存每一个接口的配置
 */
public class ApiUrls {
    /**
     * The value must end with a slash, because each path below is appended with no separator,
     * giving for example ".../webservice/" + "rest/app/index/list". The field is public and not
     * final, but assigning it later changes none of the URLs below. Those copied its value during
     * static initialization, which runs in declaration order, so this line must stay above them.
     */
    public static String baseUrl = System.getProperty("phoneapp.baseUrl", "https://api.example/webservice/");//host地址, the system property points it at another server
    /********
     * API路径
     *
     */

    /**
     * 指定区域的首页导航列表
     */
    public static final String indexListUrl = baseUrl + "rest/app/index/list";
    /**
     * 查询商户的经营参数
     */
    public static final String merchantParamsUrl = baseUrl + "rest/app/merchant/params";
    /**
     * 查询商户列表
     */
    public static final String merchantListUrl = baseUrl + "rest/app/merchant/list";
    /**
     * 查询商品列表
     */
    public static final String goodsListUrl = baseUrl + "rest/app/goods/list";
    /**
     * 商品详情
     */
    public static final String goodsDetailUrl = baseUrl + "rest/app/goods/detail";
    /**
     * 商户详情
     */
    public static final String merchantDetailUrl = baseUrl + "rest/app/merchant/detail";
    /**
     * 主页查询关键字匹配的商品和商户
     */
    public static final String searchIndexUrl = baseUrl + "rest/app/search/index";
    //    rest / app / suggestion / submit
    public static final String suggestionSubmitUrl = baseUrl + "rest/app/suggestion/submit";
    //    rest / app / recomment / list
    public static final String recommendListUrl = baseUrl + "rest/app/recomment/list";
//    rest / app / banner / goods
//    rest / app / banner / merchant
//    rest / app / banner / poster
    public static final String bannerGoodsUrl = baseUrl + "rest/app/banner/goods";
    /**
     * The three banner endpoints and bannerContentUrl share the rest/app/banner prefix and differ
     * only in the last segment, which names the kind of banner content.
     */
    public static final String bannerMerchantUrl = baseUrl + "rest/app/banner/merchant";
    public static final String bannerPosterUrl = baseUrl + "rest/app/banner/poster";
    //    rest / app / version / last
    public static final String versionLastUrl = baseUrl + "rest/app/version/last";
    //    rest / app / goods / comment
    public static final String goodsCommentUrl = baseUrl + "rest/app/goods/comment";
    /**
     * The mixed-case segment loadingPage is kept exactly as written, since it is concatenated into
     * the request path unchanged.
     */
    public static final String loadingPageSearchUrl = baseUrl + "rest/app/loadingPage/search";
    /**
     * 发送手机验证码
     */
    public static final String smsSendUrl = baseUrl + "rest/app/sms/send";
    /**
     * 用户登录
     */
    public static final String userLoginUrl = baseUrl + "rest/app/user/login";
    /**
     * 修改手机号码
     */
    public static final String modifyPhoneUrl = baseUrl + "rest/app/user/modifyPhone";
    /**
     * 检测手机可用
     */
    public static final String checkPhoneUrl = baseUrl + "rest/app/user/checkPhone";
    /**
     * 修改密码
     */
    public static final String modifyPasswordUrl = baseUrl + "rest/app/user/modifyPassword";
    /**
     * 修改用户头像
     */
    public static final String modifyUserImageUrl = baseUrl + "rest/app/user/modifyUserImage";
    /**
     * 修改用户信息
     */
    public static final String modifyUserDetailUrl = baseUrl + "rest/app/user/modifyUserDetail";
    /**
     * 电视端扫码登录
     */
    public static final String allowTvLoginUrl = baseUrl + "rest/app/user/allowTvLogin";
    /**
     * h5服务协议
     */
    public static final String agreementUrl = baseUrl + "agreement.html";
    /**
     * h5邀请码页面
     */
    public static final String joinUrl = baseUrl + "join.html";
    /**
     * h5关于我们
     */
    public static final String aboutUsUrl = baseUrl + "aboutus.html";
    /**
     * 查询关键词
     */
    public static final String searchWordUrl = baseUrl + "rest/app/search/word";
    /**
     * 商家入驻
     */
    public static final String settledUrl = baseUrl + "settled.html";
    /**
     * 获取标注名称
     */
    public static final String landmarkGetUrl = baseUrl + "rest/app/landmark/get";
    /**
     * 获取经营范围
     */
    public static final String categoryGetUrl = baseUrl + "rest/app/category/get";
    /**
     * 提交商家入驻
     */
    public static final String merchantSubmitNewUrl = baseUrl + "rest/app/merchant/submitNew";
    /**
     * 列表页宣传时段
     */
    public static final String bannerContentUrl = baseUrl + "rest/app/banner/content";
    /**
     * 添加营销费用
     */
    public static final String costAddUrl = baseUrl + "rest/app/cost/add";

}
