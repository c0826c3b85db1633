/*
 * Holds the network addresses the app uses: absolute bases, web page URLs and server endpoint
 * paths written without a host or leading slash. Some paths carry braced segments such as
 * {user_id} that must be replaced before use. Page URLs are built by concatenating WEB_IP with a
 * path. Every field is an implicit public static final constant expression, so callers get the
 * values inlined at compile time, and edits here need those callers recompiled.
 */
package com.raldelia.driver;

/**
 * 网络地址
 */
public interface NetValue {

    //页面
    boolean DEBUG = false;//是否测试环境
    /**
     * BASE_IMG, BASE, BASE_IP, WEB_IP and BASE_LOCAL end with a slash, so a path such as
     * "api/banner" appended to one gets exactly one separator.
     */
    String BASE_IMG = "https://image.carpool.example/";
    /**
     * BASE and BASE_IP hold the same string but are separate constants; changing one does not
     * change the other.
     */
    String BASE = "https://t.carpool.example/";
    String BASE_IP = "https://t.carpool.example/";
    /**
     * Every constant built from WEB_IP changes with it, so moving the web host here moves all
     * those pages together.
     */
    String WEB_IP = "https://www.carpool.example/";
    String BASE_LOCAL = "https://cdn.carpool.example/android/";
    String LINE_RULE = WEB_IP + "help/purchase/index.html";//购买客运规则
    String DOWNLOAD = WEB_IP + "help/download/index.html";//下载地址
    String FAQ = WEB_IP + "help/doubt/index.html";//常见疑问
    /**
     * CREDIT and CANCEL_RULE name the same page, help/credit/index.html.
     */
    String CREDIT = WEB_IP + "help/credit/index.html";
    String APP_RULE = WEB_IP + "help/manual/index.html";
    String CANCEL_RULE = WEB_IP + "help/credit/index.html";
    /**
     * Sits under shouqi/ rather than help/, as do CAR_FARE_ESTIMATE and FEE_DETAILS.
     */
    String CANCEL_RULES = WEB_IP + "shouqi/cancel_rules/index.html";//取消订单规则
    String AUTO_PUBLISH_RULE = WEB_IP + "help/automatic/index.html";//自动代驾规则说明
    String HELPER_CENTER_IOS = WEB_IP + "help/center/index.html";//帮助中心
    String TRANSFER = WEB_IP + "help/transfer/index.html";//中转规则说明
    String CAR_FARE_ESTIMATE = WEB_IP + "shouqi/estimate_car_fare/index.html"; //测算
    String FEE_DETAILS = WEB_IP + "shouqi/fees_detail/index.html";
    String USER_RULE_PASSENGER = WEB_IP + "help/agreementck/index.html";//乘客协议
    String SHARE = WEB_IP + "help/share/index.html";//分享页面
    //合作伙伴
    String PARTAKER_IMG = WEB_IP + "help/introduce/index.html";//合作伙伴

    String DISCLAIMER = WEB_IP + "help/disclaimer/index.html";//免责声明

    String PRIVACY = WEB_IP + "help/privacy/index.html";//隐私政策

    //联系电话
    String CONTACT_PHONE = "4000000000";

    //联系邮箱
    String CONTACT_EMAIL = "contact@carpool.example";

    //获得验证码
    String SEND_VERIFICATION_CODE = "api/smsLogin";
    //登录
    String MOBILE_LOGIN = "api/dypnsVerify";
    //修改手机号验证旧手机号
    String MODIFY_PHONE_VERIFY = "api/changePhoneVerify";
    //修改信息
    String MODIFY_INFOR = "api/user/personal_data";
    //信息
    String MODIFY_IOFOR = "api/user/infos";
    //SOS联系人
    String SAVE_SOS = "api/user/infos";
    //到账时间
    String MONEY_ARRIVE_TIME = "api/account_date";
    //获取起点城市列表
    String GET_CITY_LIST = "api/requirements/city_list";
    //获取城市列表
    String CITY_LINE = "api/organization_list";
    //获取城市区域
    String DISTRICT_LIST = "api/requirements/county_list";
    //获取本地成单乘客
    String GET_LOCAL_PASSENGER = "api/requirements/search";

    /**
     * LINE_MATCH, LINE_MATCH2 and MATCH are three distinct paths; the second carries the v2 prefix
     * like the later api/v2 routes.
     */
    String LINE_MATCH = "api/match_organization";
    String LINE_MATCH2 = "api/v2/shift_match";
    String MATCH = "api/requirements/match";
    //判断是否符合自动找人的条件
    String CAN_AUTO_PUBLISH = "api/get_credit_score";

    //自动找人的信息
    String AUTO_PUBLISH = "api/auto_requiment";

    //我的自动代驾列表
    String AUTO_PUBLISH_INFOR = "api/auto_requiment_list";

    //修改自动代驾
    String MODIFY_AUTO_PUBLISH = "api/auto_requiment/{auto_requirement_id}";

    //获取用户信息
    String GET_USER_INFOR = "api/users/{user_id}";
    /**
     * Plural evaluations path with no braced segment, distinct from COMMENT and ORDER_JUDGE, which
     * both take a {contract} segment.
     */
    String EVALUATE_CONTENT = "api/evaluations";
    //修改信息
    String MODIFY_USER = "api/users/{user}";
    String IF_AVAILABLE = "api/if_available";
    //获得首页广告栏
    String GET_BANNER = "api/banner";
    String INVITE_VIRTUAL_PHONE = "api/invite_virtual_phone";
    //新用户欢迎信息
    String NEW_USER_PASSENGER = "api/get_new_user_banner_for_passenger";
    //新用户欢迎信息
    String NEW_USER_DRIVER = "api/get_new_user_banner_for_driver";
    //发布行程
    String PUBLISH_ORDER = "api/requirements";
    //司机 ocr
    String ID_CARD_OCR = "api/credential/identity_card_ocr";
    /**
     * Kept beside ID_CARD_OCR as a separate path; neither replaces the other.
     */
    String ID_CARD_OCR_NEW = "api/credential/new_identity_card_ocr";

    //身份证ocr识别
    String ID_OCR = "api/signature/tencent_cloud";
    String FEEDBACK = "api/feedback";
    //意见反馈列表
    String FEEDBACK_LIST = "api/feedback_list";
    String GET_SIGNATURE_OSS = "api/signature/oss";
    /**
     * GET_TOP_INFOR and SAVE_LOCATION differ only by the get_ prefix on the same coordinate_log
     * stem.
     */
    String GET_TOP_INFOR = "api/get_coordinate_log";
    String SAVE_LOCATION = "api/coordinate_log";
    String MAKE_WALLET_SIGN = "api/make_mhtsign";
    String BANK_LIST = "api/bank_list";
    //获取信用标准
    String GET_CREDIT_STANDARD = "api/get_credit_standard";
    //充值保证金
    String GET_DEPOSIT = "api/get_margin";
    String DEPOSIT_SIGN = "api/createContract";
    //取消订单原因
    String CANCEL_REASON = "api/user_cancel_reason";
    //提现
    String WITHDRAW = "api/account";
    String SETTLE = "api/settlement";
    String IS_OPEN = "api/shouqi/city/is_open";
    //取消订单
    String CALCEL_ORDER = "api/shouqi/cancel";
    /**
     * Three cancel routes exist side by side, CALCEL_ORDER, CANCEL_CONTRACT and CANCEL, each a
     * different path.
     */
    String CANCEL_CONTRACT = "api/new_cancel";
    String CANCEL = "api/contract/cancel";
    //取消时间
    String CANCEL_TIME = "api/cancel_leave_time";
    //取消费用
    String CANCEL_COST = "api/cancel_cost";
    /**
     * PAY_SIGN and ORDER_PAY share the api/contract/ prefix with CANCEL, CONTRACT and GET_PAY_FEE.
     */
    String PAY_SIGN = "api/contract/new_pay";
    String ORDER_PAY = "api/contract/pay";
    //获取订单详情
    String GET_ORDER_DETAIL = "api/requirements/{requirement}";
    //获取余额
    String GET_BALANCE = "api/pingan/get_balance";

    //评论
    String COMMENT = "api/evaluate/{contract}";
    //得到历史提现
    String DRAW_LIST = "api/account_list";
    String GET_HOT_CITY = "api/get_hot_city";
    String NEW_MESSAGE = "api/get_last_message_time";
    String NEW_NEARBY_REQUIREMENTS = "api/new_nearby_requirements";
    //附近城市
    String NEW_NEARBY_CITYS = "api/new_nearby_citys";
    String CONTRACT = "api/contract/{contract}";
    String NEARBY = "api/requirements/nearby";
    String PASSIVE = "api/requirements/passive";
    //获取我的代驾单
    String GET_MY_ORDER = "api/requirement_list";
    //获取我的代驾单
    String GET_MY_ORDER2 = "api/new_order_list";
    //约代驾
    String CALL_CAR = "api/shouqi/call_car";
    String ORDER_PASSENGER = "api/order/passenger/hitch";
    /**
     * A braced name must be matched exactly when substituting: this one is {contract_id}, as in
     * PICKED_PASSENGER and DRIVER_ARRIVE, while CONTRACT, COMMENT and ORDER_JUDGE use {contract}.
     */
    String GET_PASSENGER = "api/on_car/{contract_id}";
    ///接驾
    String PICKED_PASSENGER = "api/pickup_passenger/{contract_id}";
    /**
     * The only path here under carapi/ instead of api/.
     */
    String GET_DRIVER_TIME = "carapi/partner/estimateDriverArrive";
    ///乘客订单
    String ORDER_LINE = "api/order/passenger/line";
    ///找司机
    String PASSENGER_PASSIVE = "api/passenger_requirements/passive";
    /**
     * SOS_MESSEGE and PAPA are two separate sos_to_ routes.
     */
    String SOS_MESSEGE = "api/sos_to_boss";
    String PAPA = "api/sos_to_papa";
    ///预估价格
    String GET_PRICE = "api/estimate_price";
    ///获取城市价格
    String PRICE_RANGE = "api/price_range";

    ///新的评价接口
    String ORDER_JUDGE = "api/newEvaluate/{contract}";
    String ACTION_LIST = "api/actions/list";
    ///司机到达
    String DRIVER_ARRIVE = "api/arrive_spot/{contract_id}";
    ///乘客完成
    String PASSENGER_FINISH = "api/passenger_arrive";
    /**
     * Uses a camelCase segment, and URL paths are case-sensitive, so its case must be kept
     * exactly.
     */
    String CREAT_CONTRACT = "api/newCreateContract";
    String SETTLE_ORDER = "api/new_settlement";
    ///司机详情
    String CREDENTIAL = "api/credential/{userId}";
    /**
     * CREDENTIAL, SEND_WEBANK, NEW_CREDENTIAL, INSURANCE_COMMIT and COMMIT_DRIVE take {userId} in
     * camelCase, unlike {user_id} in GET_USER_INFOR.
     */
    String SEND_WEBANK = "api/send_webank_info/{userId}";
    String NEW_CREDENTIAL = "api/new_credential/{userId}";
    ///保险
    String INSURANCE_COMMIT = "api/credential/insurance/{userId}";
    ///司机
    String COMMIT_DRIVE = "api/credential/driver/{userId}";
    ///车辆
    String CAR_MODEL = "api/credential/get_car_info";
    String RELA_NAME_AWARD = "api/credential/real_name_award";
    String BASE_CONFIG = "api/base_config";
    /**
     * Also the stem of LINE_DETAILS, LINE_EVALUATE, LINE_FEEDBACK, LINE_REFUND and LINE_PAY, so
     * those order calls share one path prefix.
     */
    String BUY_LINE = "api/v2/order";
    /**
     * A full page URL among relative paths, built from WEB_IP like the help pages.
     */
    String ACTIVITY_MAIN = WEB_IP + "help/favourableActivity/index.html";
    ///取消费用
    String LINE_RETURN_MONEY = "api/ticket_cancel/cost/{ticket}";
    ///取消单
    String LINE_RETURN = "api/ticket_cancel/{ticket}";
    /**
     * {ticket} is shared with LINE_RETURN_MONEY, LINE_RETURN and LINE_JUDGE.
     */
    String LINE_TICKET_DETAILS = "api/ticket/{ticket}";
    String LINE_TICKET_LIST = "api/ticket_list";
    ///城市列表
    String CITY_DATA = "api/city_data";
    ///地址
    String DOWNTOWN = "api/v2/county/location_list/{special_county}";
    /**
     * {special_order} also appears in LINE_EVALUATE, LINE_FEEDBACK and LINE_REFUND; SHIFT_DETAILS
     * and SHIFT_LOCATION share {special_shift}.
     */
    String LINE_DETAILS = "api/v2/order/{special_order}";
    String SHIFT_DETAILS = "api/v2/shift/{special_shift}";
    ///意见反饋
    String LINE_COMPlAIN = "api/complaint/create";
    ///评分
    String LINE_EVALUATE = "api/v2/order/{special_order}/evaluate";
    ///返意见
    String LINE_FEEDBACK = "api/v2/order/{special_order}/feedback";
    ///开通
    String LINE_ACTIVE = "api/special_if_available";
    ///区间列表
    String LINE_LIST = "api/v2/county_list";
    /**
     * Ends in order_list at api/v2, unlike GET_MY_ORDER2, which is new_order_list at the api/
     * root.
     */
    String LINE_ALL = "api/v2/order_list";
    ///地理
    String SHIFT_LOCATION = "api/v2/shift/{special_shift}/location";
    /**
     * Most paths from here to SQ_PAY_AGAIN sit under api/shouqi/; RECOMMENDED_DESTINATIONS and
     * GET_PKCOIN_LOGS do not.
     */
    String SQ_PREPAY_CALL_CAR = "api/shouqi/prepay_call_car";
    String PRICE_PLAN = "api/shouqi/group_fare_predict";
    String UNPAY_ORDER = "api/shouqi/unpaid/order";
    String SQ_NEED_PREPAY = "api/shouqi/need_prepay";
    String SQ_ORDER_PAY = "api/shouqi/order/pay";
    String SQ_ORDER_COMMENT = "api/shouqi/order/evaluate";
    String RECOMMENDED_DESTINATIONS = "api/v2/recommended_destinations";
    String GET_PKCOIN_LOGS = "api/pinke_coin/coin_logs";
    /**
     * BILL_LIST reads uninvoiced items and BILL_LIST_HISTORY invoiced ones; the two paths differ
     * only by the un prefix.
     */
    String BILL_LIST = "api/shouqi/uninvoiced/list";
    String BILL_LIST_HISTORY = "api/shouqi/invoiced/list";
    String BILL_DETAIL = "api/shouqi/invoiced/detail";
    String BILL_REOPEN = "api/shouqi/invoice/reopen";
    String OPEN_BILL = "api/shouqi/invoice";
    String SQ_PAY_AGAIN = "api/shouqi/extra_cost";

    //订单详情
    String ORDER_DETAIL = "api/shouqi/order/detail";

    String SEND_COUPONS = "api/send_new_user_register_coupon";

    ///获取价格
    String GET_PAY_FEE = "api/contract/get_pay_fee";

    String SQ_PREPAY = "api/shouqi/prepay";

    /**
     * An absolute host with no trailing slash, unlike BASE and BASE_IP, so a path joined to it
     * needs its own separator.
     */
    String SQ_BASE_IP = "https://dev-openapi.01zhuanche.com";

    /**
     * The only path here under oauth/.
     */
    String LOGIN_2 = "oauth/token";

    String UN_FREEZE = "api/pingan/un_freeze";

    /**
     * A complete URL ending in a .json endpoint, not a path relative to any base here.
     */
    String CHECK_DC = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json";

    String PA_HELP = WEB_IP + "help/pingan/index.html";
    String JUDGE_INVITE = "api/passenger_invitations/has_invited";
    /**
     * Braced segment {special}, distinct from the {special_order} and {special_shift} routes.
     */
    String LINE_PHONE = "api/v2/special/{special}";
    String LINE_JUDGE = "api/special_evaluate/{ticket}";
    String LINE_PRICE = "api/v2/location_price";
    String SHIFT_LIST = "api/v2/shift_list";
    String GUIDE_TEXT = "api/guide_text";
    String ONE_POINT = "api/one_point";
    String MAKE_SIGN_FINE = "api/penalty/pay";
    ///取消
    String LINE_REFUND = "api/v2/order/{special_order}/refund";
    String LINE_BUY = "api/buy_ticket";

    ///取消列表
    String APPEAL_CANCEL = "api/cancelled_applications";
    ///指定行程
    String APPEAL_CANCEL_HAVE = "api/select_by_contract";
    /**
     * CANCEL_LIST, APPEAL_CANCEL and APPEAL_DETAILS share the cancelled_applications stem; only
     * APPEAL_DETAILS takes an id, in a segment named like the path word.
     */
    String CANCEL_LIST = "api/cancelled_applications_list";

    String APPEAL_DETAILS = "api/cancelled_applications/{cancelled_applications}";

    String USER_START_LOG = "api/user_start_log";

    //查询平安流水
    String PA_TRANS_LIST = "api/pingan/account_log";

    //跳转h5
    String PA_GET_URL = "api/pingan/auto_login_url";

    String NOTICE_LIST = "api/notice_list";

    /**
     * Has no braced id, unlike most detail routes here.
     */
    String NOTICE_DETAIL = "api/notice";

    String INVITE_LIST = "api/passenger_invitations/driverInvitationList";

    //司机剩余单数量
    String UNDO_ORDER_NUM = "api/undo_requirements_num";

    /**
     * The api/passenger_invitations stem also used by JUDGE_INVITE, INVITE_LIST and INVITE_NUM.
     */
    String INVITE_DRIVER = "api/passenger_invitations";

    /**
     * ORDER_EXPRESS, ORDER_PASSENGER and ORDER_LINE all sit under api/order/passenger/.
     */
    String ORDER_EXPRESS = "api/order/passenger/express";

    ///扫码登录
    String scan_login =  "api/wecar/bind";

    /**
     * A .php page, unlike the index.html pages around it.
     */
    String SHARE_URL = WEB_IP + "H5/share_php/index.php";

    //活动页面
    String INVITE = WEB_IP + "activity/juneInvite/index.html";
    String JOIN_US = WEB_IP + "activity/joinUs/index.html";
    String PK_COIN = WEB_IP + "activity/pkCoin/index.html?user_id=";
    String PAY_SUCCESS = WEB_IP + "help/paySuccess/index.html";
    /**
     * PRICE_CROSSCITY and PRICE_INCITY are two separate pricing pages.
     */
    String PRICE_CROSSCITY = WEB_IP + "help/valuationCrosscity/index.html";
    String PRICE_INCITY = WEB_IP + "help/valuation/index.html";

    //优惠券
    String AVAILABLE_COUPON = "api/available_coupon/num";
    String COUPON_ALL = "api/available_coupon/list";
    String GET_COUPON = "api/discount_coupons/list";
    String GET_INVALID_COUPON = "api/discount_coupons/expired_list";
    /**
     * The only coupon route with a braced segment, {coupon}.
     */
    String UPDATE_COUPON = "api/updateCoupon/{coupon}";

    //版本检查
    String CHECK_UPDATE = "api/android_version";
    /**
     * A separate version-check path from CHECK_UPDATE, differing by the drivers_ prefix.
     */
    String CHECK_UPDATE_DRIVER = "api/drivers_android_version";

    //专线
    String CAR_LINE = "api/special_lines";
    /**
     * CAR_LINE is the plural special_lines path and CAR_LINE_DETAILS the singular special_line.
     */
    String CAR_LINE_DETAILS = "api/special_line";
    String LINE_PAY = "api/v2/order/pay";
    String LINE_TODO = "api/v2/order_todo";

    //投诉
    String COMPLAINT = "api/user_complaint";
    String COMPLAINT_LIST = "api/user_complaint/list";

    /**
     * This block and the PUSH_ block below are each in alphabetical order by name.
     */
    String EARN_LIST = "api/income_info";
    String GET_CITY_REQUIREMENT_NUM = "api/get_city_requirement_num";
    String GET_DRIVER_POSITION = "api/shouqi/driver_local";
    String GET_LEAVE_MESSAGE = "api/messages";
    String GET_MOBILE = "api/machine_mobile";
    String INVITE_NUM = "api/passenger_invitations/invite_num";
    String KEFU_REGISTER = "api/emchat_create_user";
    String PAY_LIST = "api/new_pay_list";
    String SAVE_TRACE = "api/user/save_location";
    /**
     * Distinct from SEND_VERIFICATION_CODE, which is smsLogin.
     */
    String SMS_VERIFY = "api/smsVerify";
    String UNREAD_MESSAGE = "api/get_unread_message_num";
    /**
     * Distinct from INVITE_VIRTUAL_PHONE, which is invite_virtual_phone.
     */
    String VIRTUAL_PHONE = "api/virtual_phone";

    //听单
    String PUSH_ACCEPT = "api/listen/accept";
    /**
     * Every PUSH_ path sits under api/listen/, and none has a braced segment.
     */
    String PUSH_CHANGE = "api/listen/change_driver";
    String PUSH_CITY_LIST = "api/listen/city_list";
    String PUSH_DISTRICT_LIST = "api/listen/city_info";
    String PUSH_GET_SETTING = "api/listen/get_setting";
    String PUSH_LIST = "api/listen/requirement_list";
    String PUSH_ORDER = "api/listen/requirement_relationship_info";
    String PUSH_ORDER_LIST = "api/listen/requirement_info";
    String PUSH_OUT_ROUTE = "api/listen/out_route";
    String PUSH_PASSENGER_DETAIL = "api/listen/requirement_relationship_info_by_passenger";
    String PUSH_REFUSE = "api/listen/refuse";
    String PUSH_REFUSE_NOTICE = "api/listen/refuse_notice";
    String PUSH_ROUTE_INFO = "api/listen/route_info";
    String PUSH_ROUTE_LIST = "api/listen/route_list";
    String PUSH_SAVE_SETTING = "api/listen/save_setting";
    String PUSH_SET_ROUTE = "api/listen/set_route";
    String PUSH_SHIFT_LIST = "api/listen/shift_list";
    String PUSH_START = "api/listen/start";
    String PUSH_STOP = "api/listen/stop";
    String PUSH_UNDEAL_NUM = "api/listen/undeal_num";
}
