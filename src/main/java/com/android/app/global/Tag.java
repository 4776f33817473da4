package com.android.app.global;

/**
 * 本地的一些定义
 */
public class Tag {
    // 本地定义掩码
    public final static String protocolAction="action", protocolView="view", protocolData="data";

    //Manifest AndroidManifest.xml
    public static final String LOGINACTIVITY = "LoginActivity";

    //文件浏览器 fullscreen参数
    public final static String NOHEADER = "noHeader", NOFOOTER = "noFooter";

    // views
    public final static String registerURL = "api_0001";            //注册
    /**
     * Every api_ code in this block, registerURL included, is a different string: none of the 56
     * repeats, so a map or switch keyed by them cannot collide. A new code has to keep that.
     */
    public final static String userLoginURL = "api_0002";           //登录
    public final static String userSmsLoginURL = "api_0003";        //短信登录
    public final static String commonUpdateURL = "api_0034";        //检查更新
    public final static String getSmsCodeURL = "api_0006";          //获取短信验证码
    public final static String resetPwdURL = "api_0010";            //重置密码
    public final static String checkSmsCodeURL = "api_0007";        //验证短信验证码
    public final static String messageVisitedUrl = "api_0022";      //APP默认消息已读
    public final static String forgetPwdUrl = "api_0011";           //忘记密码
    public final static String logoutAuthUrl = "api_0004";          //登出授权
    public final static String checkPassowrd = "api_0005";          //验证密码
    public final static String queryQrtextUrl = "api_0038";         //二维码查询
    public final static String shareQrcodeUrl = "api_0036";         //二维码分享
    public final static String unicomSmsUrl= "api_0060";            //联通发送短信
    /**
     * This value is a hyphenated token, not an api_ code. It differs from UPLOADAVATAR on the next
     * line only in the letter case of the field name, so the wrong field yields "upload-avatar"
     * instead of "api_0009".
     */
    public final static String uploadAvatar = "upload-avatar";      //头像上传
    public final static String UPLOADAVATAR = "api_0009";           //上传头像
    public final static String workBenchUrl = "api_0015";           //工作台
    public final static String downloadCorpContactUrl = "api_0056";
    public final static String uploadLogUrl = "api_0035";           //日志上传
    public final static String setStartContactURL = "api_0017";     //收藏联系人
    public final static String unsetStartContactURL = "api_0018";   //取消收藏
    public final static String getStarContactUrl = "api_0058";      //查询收藏
    public final static String visibleContactUrl = "api_0057";      //查询黑名单
    public final static String queryRoomList = "api_0019";          //查询群列表
    public final static String getMemberInfo = "api_0016";          //查询联系人详情
    public final static String enterCorpUrl = "api_0055";           //进入企业
    public final static String locationSetUrl = "api_0053";         //设置定位
    public final static String sendMsgURL = "api_0024";             //发送xml消息
    public final static String uploadFileUrl = "api_0050";          //文件上传
    public final static String sendFileUrl = "api_0052";            //文件消息发送
    public final static String queryHistoryMessage = "api_0021";    //历史消息查询
    public final static String createRoomURL = "api_0025";          //创建讨论组
    public final static String sendReminUrl = "api_0039";           //提醒发送
    public final static String queryRecentMessage = "api_0020";     //最新消息查询
    public final static String editGroupNameURL = "api_0026";       //修改群名称
    public final static String setRoomTopURL = "api_0027";          //置顶
    public final static String unsetRoomTopURL = "api_0028";        //取消置顶
    public final static String hideRoomURL = "api_0029";            //隐藏讨论组
    public final static String delRoomURL = "api_0030";             //删除讨论组
    public final static String addRoomMemberURL = "api_0031";       //添加讨论组成员
    public final static String delRoomMemberURL = "api_0032";       //删除讨论组成员
    public final static String getRoomInfo = "api_0033";            //获取讨论组信息
    public final static String sendVoiceUrl = "api_0048";           //发送语音
    public final static String sendImageUrl = "api_0047";           //发送图片
    public final static String setRoomSilentUrl = "api_0045";       //设置讨论组免打扰
    public final static String cancelRoomSilentUrl = "api_0046";    //取消讨论组免打扰
    public final static String queryUnreadMessage = "api_0037";     //未读消息查询
    public final static String getRemidDetailUrl = "api_0041";      //提醒详情
    public final static String getRemindListUrl = "api_0040";       //提醒消息列表
    public final static String revokeRemindUrl = "api_0043";        //取消提醒
    public final static String hideRemindUrl = "api_0044";          //隐藏提醒
    public final static String deleteMsgUrl = "api_0059";           //删除消息
    public final static String confirmRemindUrl = "api_0042";       //确认提醒
    public final static String businessdeal = "api_0054";           //业务处理结果
    public final static String getCorpList = "api_0008";
    public final static String contactVersionURL = "api_0013";
    public final static String uploadResourceUrl = "api_0023";

    // local view
    public final static String viewLogin = "login";
    /**
     * View tokens carry no scheme. viewRegister holds the same "register" as actionRegister, and
     * viewLogin the same "login" as actionLogin, so a string alone cannot show whether a view or
     * an action was meant.
     */
    public final static String viewRegister = "register";
    public final static String viewForgetPwd = "forgot-password";
    /**
     * viewSetting is "view-settings", while viewSettings further down is "settings". The field
     * names differ by one letter, but the values are unrelated.
     */
    public final static String viewSetting = "view-settings";
    public final static String viewShareApp = "share-app";
    public final static String viewVersion = "version";
    public final static String viewSetPassword = "set-password";
    public final static String viewChangePassword = "change-password";
    public final static String viewMe = "me";

    /**
     * viewRemind ("remind-list") and viewAlert ("alert-list") are separate values.
     * alertListDataSend ends in "remind-list", not "alert-list".
     */
    public final static String viewRemind = "remind-list";

    public final static String viewChatRoom = "chat";
    public final static String viewRemindDetail = "remind-detail";
    public final static String viewRoomList = "room-list";

    public final static String viewRoomDetail = "room-detail";
    public final static String viewRoomGroupDetail = "room-group-detail";
    public final static String viewWebView = "webview";

    // local view page
    public final static String viewChangePasswordPage = "umsapp://view/change-password";
    public final static String viewLoginPage = "umsapp://view/login";
    public final static String viewWebViewPage = "umsapp://view/webview";
    public final static String viewSetPasswordPage = "umsapp://view/set-password";
    public final static String viewRoomDetailPage = "umsapp://view/room-detail";
    public final static String viewRoomGroupDetailPage = "umsapp://view/room-group-detail";
    /**
     * The bare token for this page, viewChangeRoomName, is declared further down and spells the
     * same "change-room-name".
     */
    public final static String viewChangeRoomNamePage = "umsapp://view/change-room-name";
    public final static String viewCorpListPage = "umsapp://view/corp-list";

    public final static String viewGuide = "guide";
    public final static String viewGuidePage = "umsapp://view/guide";
    public final static String viewCheckUpdate = "check-update";
    public final static String viewWorkbench = "workbench";
    public final static String viewContacts = "contact";
    public final static String viewStructure = "contact-structure";
    /**
     * viewStructurePage is viewStructure with the view prefix added, the same rule as the page
     * URIs above.
     */
    public final static String viewStructurePage = "umsapp://view/contact-structure";
    public final static String viewContactDetail = "contact-detail";
    public final static String viewCorpList = "corp-list";
    public final static String viewSettings = "settings";
    public final static String viewChangeRoomName = "change-room-name";
    public final static String viewAlert = "alert-list";

    //RequestData
    public final static String userCenterRequest = "user-center-request";
    public final static String meRequest = "me-request";
    /**
     * meDataSend ends in "me", the same token as viewMe, but under the data segment instead of the
     * view segment.
     */
    public final static String meDataSend = "umsapp://data/me";
    public final static String photoSelect = "photo";
    public final static String qrScan = "qr-scan";
    public final static String corpListRequest = "corp-list-request";
    public final static String structureRequest = "contact-structure-request";
    public final static String contactSelect = "contact-select";
    public final static String contactRequest = "contact-request";
    /**
     * "datetime-pick" is one word in both datetimePick and dateTimeDataSend, so "date-time-pick"
     * matches neither.
     */
    public final static String dateDataSend = "umsapp://data/date-pick";
    public final static String datetimePick = "datetime-pick";
    public final static String datePick = "date-pick";
    public final static String timePick = "time-pick";
    public final static String dateTimeDataSend = "umsapp://data/datetime-pick";
    public final static String timeDataSend = "umsapp://data/time-pick";
    public final static String locationDataSend = "umsapp://data/location";
    public final static String uploadFile = "upload-file";
    /**
     * The file URIs end in tokens declared later: "file-down" and "file-delete" match downloadFile
     * and deleteFile, and "upload-file" matches uploadFile.
     */
    public final static String fileDownloadDataSend = "umsapp://data/file-down";
    public final static String fileDeleteDataSend = "umsapp://data/file-delete";
    public final static String fileProgressDataSend = "umsapp://data/file-progress";
    public final static String fileDataSend = "umsapp://data/upload-file";
    public final static String loginRequest = "login-request";
    public final static String actionLogin = "login";
    public final static String actionRegister = "register";
    public final static String avatarDataSend = "umsapp://data/load";
    public final static String netstateDataSend = "umsapp://data/netstate";
    public final static String headerDataSend = "umsapp://data/header-detail";
    public final static String photoDataSend = "umsapp://data/photo";
    public final static String enterCorp = "enter-corp";
    public final static String startLocate = "start-locate";
    public final static String headerDetail = "header-detail";
    public final static String dataSend = "umsapp://data/load";
    /**
     * Holds the same "mode" string as MODE further down.
     */
    public final static String mode = "mode";
    public final static String localContacts = "local-contacts";
    public final static String selectContactDataSend = "umsapp://data/contact-select";
    public final static String fileList = "file-list";
    public final static String fileOpen = "file-open";
    public final static String changeCorp = "change-corp";
    public final static String enlargePicture = "enlarge-picture";
    public final static String getAuthCode = "get-auth-code";
    public final static String qrScanDataSend = "umsapp://data/qr-scan";
    public final static String getLocation = "location";
    public final static String uploadSound = "upload-sound";
    public final static String stopPlaySound = "stop-play-sound";
    public final static String pausePlaySound = "pause-play-sound";
    public final static String playSound = "play-sound";
    public final static String soundRecord = "start-sound-record";
    public final static String cancelSoundRecord = "cancel-sound-record";
    public final static String finishSoundRecord = "finish-sound-record";
    public final static String pauseSoundRecord = "pause-sound-record";
    public final static String removeSoundRecord = "remove-sound-record";
    /**
     * "create-chat" here and chatroomCreate's "chatroom/create" below are different strings. The
     * latter contains a slash, so splitting a URI path on "/" cuts it in two.
     */
    public final static String chatCreate = "create-chat";
    public final static String changeChatRoomName = "change-chat-room-name";
    public final static String enterDept = "enter-dept";
    public final static String updateContacts = "update-contacts";
    public final static String updateContact = "update-contact";
    public final static String logout = "logout";
    public final static String resetSetting = "reset-setting";
    public final static String clearCache = "clear-cache";
    public final static String changePasswordSubmit = "change-password-submit";
    public final static String chatroomCreate = "chatroom/create";
    public final static String roomDetailRequest = "room-detail-request";
    public final static String roomGroupDetailRequest = "room-group-detail-request";
    public final static String roomGroupDetailDataRequest = "umsapp://data/room-group-detail-request";
    public final static String roomAddMember = "room-add-member";
    public final static String roomNoDisturb = "room-no-disturb";
    public final static String roomRemoveMember = "room-remove-member";
    public final static String roomLogout = "room-logout";
    public final static String roomTop = "room-top";
    public final static String voiceDataSend = "umsapp://data/upload-sound";
    public final static String roomListRequest = "room-list-request";
    /**
     * Ends in viewRoomList's "room-list", not roomListRequest's "room-list-request".
     */
    public final static String roomListDataSend = "umsapp://data/room-list";
    public final static String changeRoomNameRequest = "change-room-name-request";
    public final static String favMember = "fav-member";
    public final static String workDataSend = "umsapp://data/load";
    public final static String WorkRequest = "workbench-request";
    /**
     * Differs from workDataSend, which holds the shared ".../load" URI.
     */
    public final static String workbenchDataSend = "umsapp://data/workbench";
    public final static String contactDataSend = "umsapp://data/contact-list";
    public final static String contactDetailRequest = "contact-detail-request";
    public final static String remindRequest = "alert-list-request";
    public final static String alertListDataSend = "umsapp://data/remind-list";
    public final static String hasNetworkDataSend = "umsapp://data/has-network";
    public final static String remindDetailRequest = "remind-detail-request";
    public final static String fileListDataSend = "umsapp://data/file-list";
    /**
     * offsetSecond is camelCase, not hyphenated like its neighbours. Matching is exact, so
     * "offset-second" would not match it.
     */
    public final static String offsetSecond = "offsetSecond";
    public final static String shake = "shake";

    public final static String saveMember = "save-member";
    public final static String sendSms = "send-sms";
    public final static String requestSmsCode = "request-sms-code";
    public final static String verifySmsCode = "verify-sms-code";

    /**
     * The value is "file-down". fileDownloadDataSend ends in the same token, so the two stay
     * paired only if both change together.
     */
    public final static String downloadFile = "file-down";
    public final static String deleteFile = "file-delete";
    public final static String dial = "dial";
    /**
     * Holds the same "email" string as EMAIL further down.
     */
    public final static String email = "email";

    public static final String progressBar = "progressBar";

    // from js
    public final static String cameraGetFrame = "camera-get-frame";     //摄像头
    /**
     * cameraPicSend is cameraGetFrame under the data segment. The record tokens next to it have no
     * data URI here.
     */
    public final static String cameraPicSend = "umsapp://data/camera-get-frame";
    public final static String cameraStartRecord = "camera-start-record";     //摄像头
    public final static String cameraStopRecord = "camera-stop-record";     //摄像头
    public final static String actionEnterCorp = "umsapp://action/enter-corp";
    public final static String actionStartLocate = "umsapp://action/start-locate";
    public final static String hasNetwork = "has-network";
    public final static String netstate = "netstate";
    /**
     * userCenter is a full view URI although it has no Page suffix. Its token "user-center" has no
     * bare view field; only userCenterRequest builds on it.
     */
    public final static String userCenter = "umsapp://view/user-center";
    public final static String ShakeDataSend = "umsapp://data/shake";
    public final static String initVedio = "init-video";
    public final static String closeVideoSend = "umsapp://data/close-video";

    public static final String MENU_INDEX = "menu_index";

    //qr
    public final static String ACTION = "action";

    //封面路径
    public final static String bucketName = "umsapp-test";
    public final static String endpoint = "oss-cn-hangzhou.aliyuncs.com";
    /**
     * objectKey ends in a slash, so appending a file name directly gives a key under that prefix,
     * e.g. objectKey + "a.jpg" is "umsapp-6-0/a.jpg". A name that starts with a slash would double
     * it.
     */
    public final static String objectKey = "umsapp-6-0/";

    /**
     * 0x4 and 0x6 are 4 and 6. Across this block the REQUEST_ values are 4, 6, 10, 12, 14 and 16
     * and the RESULT_ values are 8, 11, 13, 15 and 17, so no value repeats or appears in both
     * sets.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x4;             //拍照
    public static final int REQUEST_CODE_SELECT_PICTURE = 0x6;         //选择图片

    /**
     * 0xA is 10 and pairs by name with 0xB (11). The browser, chat and friend pairs follow the
     * same rule: each result is one above its request.
     */
    public static final int REQUEST_CODE_SELECT_ALBUM = 0xA;         //选择相册
    /**
     * All result values here are positive. Set as an Android activity result, none can equal
     * Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_SELECT_ALBUM = 0xB;         //回调选择相册

    public static final int REQUEST_CODE_BROWSER_PICTURE = 0xC;         //大图浏览
    public static final int RESULT_CODE_BROWSER_PICTURE = 0xD;         //大图回调

    /**
     * This value is 8, two above its request value 0x6, unlike the one-apart pairs. It still
     * equals no other code in this class.
     */
    public static final int RESULT_CODE_SELECT_PICTURE = 0x8;      //回调选择图片

    public static final int REQUEST_CODE_CHAT_DETAIL = 0xE;         //聊天详情
    public static final int RESULT_CODE_CHAT_DETAIL = 0xF;         //聊天详情回调

    public static final int REQUEST_CODE_FRIEND_INFO= 0x10;         //好友详情
    public static final int RESULT_CODE_FRIEND_INFO= 0x11;         //好友详情回调

    /**
     * SELECT_PICTURELIST, PICTURELIST and IMAGE_LIST are three different keys. A value stored
     * under one is not found under another.
     */
    public static final String SELECT_PICTURELIST = "select_picture_list";     //选择图片的数组
    public final static String CREATEGROUPTYPE = "createGroupType";        //创建讨论组 type
    public final static String REMINDFRG = "remindfragment";        //创建提醒
    public final static String APPVERSIONMETADATA= "appVersionMetaData";        //appMetadata
    public final static String IMAGE_LIST = "imageList";            //图片列表
    public final static String PICTURELIST = "picture_list";            //图片列表


    //http
    public static final String SENDER_MOBILE = "sender_mobile"; //发送者电话号码
    public static final String CONTACTCHANGEFLAG = "contactChangeFlag";     //通讯录变更标志
    //请求头
    public static final String APP_ID = "X-APP-ID";
    /**
     * HTTP treats header field names case-insensitively, so a peer may see these in any case. The
     * key strings below match only exactly.
     */
    public static final String APP_SPID = "X-SPID";
    public static final String APP_VERSION = "X-APP-VERSION";
    public static final String DEVICE_ID = "X-DEVICE-ID";
    public static final String DEVICE_NAME = "X-DEVICE-NAME";
    public static final String DEVICE_TYPE = "X-DEVICE-TYPE";
    public static final String OS = "X-OS";
    public static final String OS_VERSION = "X-OS-VERSION";
    //http请求方法
    public static final String load = "load";

    /**
     * Every Java platform must support UTF-8, so a lookup by this name succeeds. APIs that take a
     * charset name as a String still declare UnsupportedEncodingException.
     */
    public static final String UTF_8 = "UTF-8";

    public static final String TEXT = "text";
    /**
     * POST is lowercase "post". equals() is case-sensitive, so it does not match "POST".
     */
    public static final String POST = "post";
    public static final String JSON = "json";

    //cancel message
    public static final String CANCELTRUE = "true";
    /**
     * CANCELTRUE is "true" and CANCELON is "1". Boolean.parseBoolean gives true for the first and
     * false for the second, so a check that accepts both must compare the strings.
     */
    public static final String CANCELON = "1";

    public static final String LATITUDE = "latitude";            //纬度
    public static final String LONGITUDE = "longitude";        //经度

    public static final String EMAIL                        = "email";
    /**
     * "Msg" has a capital M and differs from MESSAGE ("message").
     */
    public static final String MSG  = "Msg";
    public static final String PROGRESS  = "progress";
    public static final String PERCENT  = "percent";
    public static final String SIZE  = "size";
    public static final String TOTALLENGTH  = "totalLength";
    public static final String DLDLENGTH  = "dldlength";
    public static final String PROCESS  = "process";

    /**
     * Most fields from here on are plain keys. Some share values with other fields: NAME and
     * FILENAME are both "name", so a map written through one is read through the other.
     */
    public final static String VERSION                      = "version";
    public final static String EXT                          = "ext";
    public final static String APPID                        = "appId";
    public final static String URL                          = "url";
    public final static String NAME                        = "name";
    public static final String ERRCODE = "errcode";
    public static final String ERRMSG = "errmsg";
    public static final String PASSWORD = "password";
    /**
     * These keys spell "PassWord" with a capital W, so "newPassword" would not match NEWPASSWORD.
     */
    public static final String CONFIRMPASSEORD = "confirmPassWord";
    public static final String NEWPASSWORD = "newPassWord";
    public static final String OLDPASSWPRD = "oldPassWord";
    public static final String SMSCODE = "smsCode";
    public static final String VERIFYCODE = "verifyCode";
    public static final String REFRESHITEM = "refreshItem";
    public static final String LOGINFLAG = "loginFlag";
    public static final String RESULTMSG = "resultMsg";
    public static final String MESSAGETYPE = "messageType";
    public static final String CORPID = "corpId";
    public static final String COUNTID = "countId";
    public static final String SENTTIME = "sentTime";
    /**
     * A and R differ only in case from ALL ("A") and RECEIVED ("R") below. equals() keeps them
     * apart; equalsIgnoreCase would not.
     */
    public final static String A = "a";
    public final static String R = "r";
    public final static String G = "g";
    public final static String B = "b";
    public static final String MODE = "mode";
    public static final String ACTIONBTNS = "actionBtns";
    public static final String HASCORPMESSAGE = "hasCorpMessage";
    public static final String TOTALMESSAGE = "totalMessage";
    public static final String USERID = "userId";
    public static final String HASGETDESK = "hasGetDesk";
    public static final String AUDIOSTATE = "audioState";
    public static final String FILEDOWNLOADSTATE = "fileDowloadState";
    public static final String ALL = "A";
    public static final String SENT = "S";
    public static final String RECEIVED = "R";
    public static final String REVOKED = "revoked";
    public static final String VISITED = "visited";
    public static final String ICON = "icon";
    public static final String TOKEN = "token";
    /**
     * The value is uppercase "ACCESSTOKEN", distinct from TOKEN ("token").
     */
    public static final String ACCESSTOKEN = "ACCESSTOKEN";
    /**
     * IS_TOP and GROUP_ID hold snake_case values, as do CHILDREN_COUNT, USER_COUNT and NO_DISTURB
     * further down, unlike the camelCase keys around them.
     */
    public static final String IS_TOP = "is_top";
    public static final String GROUP_ID = "group_id";
    public static final String PICURL = "picUrl";
    public static final String PICLOCALPATH = "picLocalPath";
    public static final String AVATAR = "avatar";
    public static final String GENDER = "gender";

    //文件网关
    public static final String FILEGW_URL = "filegw_url";
    public static final String FILENAME = "name";
    public static final String FILEFORMAT = "format";
    /**
     * FILESIZE is "hsize", while SIZE above is "size", so the two name different entries.
     */
    public static final String FILESIZE = "hsize";

    public static final String USER = "user";
    public static final String DATA = "data";
    public static final String FULLNAME = "fullName";
    public static final String ROOMS = "rooms";
    public static final String CONTACTS = "contacts";
    public static final String IMAGE = "image";
    public static final String GROUPSORT = "groupsort";
    public static final String ITEMSORT = "itemsort";
    public static final String WATERMARK = "watermark";
    public static final String STATE = "state";
    public static final String VALUE = "value";
    public static final String UNREAD = "unread";
    public static final String HIDE = "hide";
    public static final String ICONNORMAL = "iconNormal";
    public static final String ICONACTIVE = "iconActive";
    public static final String THEMEID = "themeId";
    public static final String ALERTMSG = "alertMsg";
    public static final String STARTALERTID = "startAlertId";
    public static final String ALERTID = "alertId";
    public static final String DATEALERT = "dateAlert";
    /**
     * These values are longer than the field names: LOCATIONSTOPTIME is "locationUploadEndTime".
     * Use the field rather than a string built from its name.
     */
    public static final String LOCATIONRATE = "locationUploadRate";
    public static final String LOCATIONSTARTTIME = "locationUploadStartTime";
    public static final String LOCATIONSTOPTIME = "locationUploadEndTime";
    public static final String VALIDDAY = "validDay";
    public static final String SIGNINDAY = "signinDay";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String FROMWEBVIEW = "fromWebview";
    public static final String FROM = "from";
    public static final String ACCOUNT = "account";
    public static final String BUSINESSES = "businesses";
    public static final String BUSINESSID = "businessId";
    public static final String SHADOW = "shadow";
    public static final String TOPPED = "topped";
    public static final String VERSIONNAME = "versionName";
    public static final String JPUSHLOGINREQUIRED = "jpushLoginRequired";
    public static final String DURATION = "duration";
    public static final String ALERTS = "alerts";
    public static final String HOME = "home";
    public static final String FOOTER = "footer";
    public static final String HEADER = "header";
    public static final String LABEL = "label";
    /**
     * Holds the same "photo" string as photoSelect.
     */
    public static final String PHOTO = "photo";
    public static final String SPLASH = "splash";
    public static final String CONTACTLIST = "contactlist";
    public static final String CHECK = "check";
    public static final String VERTICALEDGEY = "verticalEdgeY";
    public static final String HORIZONTALEDGEX = "horizontalEdgeX";
    public static final String VOFFSET = "voffset";
    public static final String STYLE = "style";
    public static final String FILL = "fill";
    public static final String ROTATE = "rotate";
    public static final String ALPHA = "alpha";
    public static final String ENTERDETAIL = "enterdetail";
    public static final String OPTBTN = "optBtn";
    public static final String SENDERID = "senderId";
    public static final String SENDERNAME = "senderName";
    public static final String SENDERICON = "senderIcon";
    public static final String FONTSIZE = "fontSize";
    public static final String FONTTYPE = "fontType";
    public static final String TEXTCOLOR = "textColor";
    public static final String BGCOLOR = "bgColor";
    public static final String ACTIVE = "active";
    public static final String CONFIRMEDMEMBERS = "confirmedMembers";
    public static final String CONTACTID = "contactId";
    public static final String CREATOR = "creator";
    public static final String COUNTUNCONFIRMED = "countUnconfirmed";
    public static final String CHILDREN_COUNT = "children_count";
    public static final String USER_COUNT = "user_count";
    public static final String CHILDREN = "children";
    public static final String ISLOGIN = "isLogin";
    public static final String PINYIN = "pinyin";
    public static final String INSTALLED = "installed";
    public static final String MEMBERID = "memberId";
    public static final String MESSAGE = "message";
    public static final String NOTE = "note";
    public static final String TEXTNOMALCOLOR = "textNormalColor";
    public static final String TEXTACTIVECOLOR = "textActiveColor";
    public static final String CONTENT = "content";
    public static final String SORT = "sort";
    public static final String GROUPNAME = "groupName";
    public static final String GROUP = "group";
    public static final String POSITION = "position";
    public static final String ROOMID = "roomId";
    public static final String MOBILE = "mobile";
    public static final String TITLE = "title";
    public static final String MESSAGEID = "messageId";
    public static final String GUID = "guid";
    public static final String LOGINDAY = "loginDay";
    public static final String ADSLIDES = "adSlides";
    /**
     * UrlData.getUrlData passes API, together with the URL info map from UrlDataManager, to
     * MapUtil.getMap. Changing this value changes which entry that method returns.
     */
    public static final String API = "api";
    public static final String BIZGROUPS = "bizGroups";
    public static final String CORPS = "corps";
    public static final String DEPTID = "deptId";
    public static final String DEPTLIST = "deptlist";
    public static final String FILEPATH = "filePath";
    public static final String FROMREMIND = "fromRemind";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String ID = "id";
    public static final String ISCREATOR = "isCreator";
    public static final String ITEMS = "items";
    public static final String KEY = "key";
    public static final String LIMIT = "limit";
    /**
     * The one-letter keys "x" and "y" are distinct from LATITUDE and LONGITUDE above.
     */
    public static final String LOCATIONX = "x";
    public static final String LOCATIONY = "y";
    public static final String LOGINID = "loginId";
    public static final String LOGINTYPE = "loginType";
    public static final String MEMBERS = "members";
    public static final String MESSAGES = "messages";
    public static final String NO_DISTURB = "no_disturb";
    public static final String PARENT = "parent";
    public static final String QRTEXT = "qrText";
    public static final String RECEIVERS = "receivers";
    public static final String RELEASENOTE = "releaseNote";
    public static final String ROOMTYPE = "roomType";
    public static final String STATUS = "status";
    public static final String SUCCESS = "success";
    public static final String THEME = "theme";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String UNCONFIRMEDMEMBERS = "unconfirmedMembers";
    /**
     * UNMMEMBERS holds "numMembers". Readers must match the value, not the field name.
     */
    public static final String UNMMEMBERS = "numMembers";
    public static final String UNRECEIVEDMEMBERS = "unreceivedMembers";
}
