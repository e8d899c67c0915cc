/*
 * Holds the networking constants: endpoint URL templates for community, subject, comment, like and
 * account paths, integer result codes and matching notice texts, HTTP header names and media
 * types, timeouts, JSON keys, image path markers, date formats, and level, status and request
 * codes. Most URLs are String.format templates whose %d placeholders are filled left to right with
 * integral arguments. URLs ending in a slash take an id appended by concatenation, and the rest
 * are used as written. Every field is a static final, so there is no shared mutable state and no
 * required call order. Primitive and String constants are inlined at compile time into the classes
 * that read them, so a changed value only takes effect once those classes are rebuilt.
 */
package com.norrevex.mantouandroid.net;

/*********************************************************************************************
 * MTNetConst.java
 *
 * URLs, respond codes and respond messages should define in this file.
 * Server requests and responds related constants also define here.
 *
 *
 *********************************************************************************************/

public class MTNetConst {

	
	///////////////////////////////////////////////////////////////////////////////////
	//////               User interface and account                              //////
	///////////////////////////////////////////////////////////////////////////////////
	
	// basic URL
	// debug server address
	public static final String URL_ROOT_DEBUG_START   = "203.0.113.19:8080";
	

	/**
	 * Takes two integers, community number then user id, both in the query string;
	 * String.format(URL_RECOMMEND_JOIN_UNIT, 7, 42) ends in community/7?userId=42. Passing a
	 * String instead of a number throws IllegalFormatConversionException, and passing too few
	 * arguments throws MissingFormatArgumentException.
	 */
	public static final String URL_RECOMMEND_JOIN_UNIT	  	= 
								"http://app.learnhub.example/community/%d?userId=%d";				  //refer by 社群号 & 用户id
	
	/**
	 * Ends in a slash with no placeholder, so a subject id is appended directly to build the share
	 * address.
	 */
	public static final String URL_TOPIC_DETAIL_SHARE		= "http://app.learnhub.example/subject/";
	
	/**
	 * Bare host root with no trailing slash, so any path joined to it must begin with its own
	 * slash.
	 */
	public static final String URL_USER_BASIC 				= "http://pass.learnhub.example";
	
	public static final String URL_UPLOAD_IMAGE 			= "http://api.learnhub.example/cdn/uploadimage";

	/**
	 * A user id appended after the trailing slash completes this path; there is no placeholder to
	 * format.
	 */
	public static final String URL_USER_INFO = 
								"http://pass.learnhub.example/user/";
	/**
	 * The login, register, edit and reset-password paths carry no placeholders, so their
	 * parameters must travel outside the path.
	 */
	public static final String URL_USER_LOGIN 		  		= "https://pass.learnhub.example/passport/user";
	public static final String URL_USER_REGISTER   			= "https://pass.learnhub.example/app/user";
	public static final String URL_USER_INFO_EDIT			= "https://pass.learnhub.example/user/updateUserInfo";
	public static final String URL_USER_RESET_PWD			= "https://pass.learnhub.example/user/setpassword";	
	public static final String URL_UPLOAD_HEAD_IMAGE		= "http://pass.learnhub.example/user/iavatar";
	/**
	 * One %d fills the last path segment; formatting with 42 ends the path in first/login/42.
	 */
	public static final String URL_CHECK_FIRST_LOGIN 		= "http://service.app.learnhub.example/app_service/api/my/check/first/login/%d";
	//URL for check out the latest version of Android app.
	public static final String URL_CHECK_UPDATE_APP 		= "http://service.app.learnhub.example/app_service/api/android/check/update";
	//licence page for user register
	public static final String URL_REGISTER_PROTOCOL  	= "http://203.0.113.19/licence.html";
	
	//url for wechat login server
	public static final String URL_WEIXIN_REGISTER			= "https://pass.learnhub.example/weixin";
	
	/**
	 * Both phone-code constants below hold the same text, so either name yields an identical
	 * request target.
	 */
	public static final String URL_PHONE_MESSAGE			= "http://message.api.learnhub.example/sms";
	
	public static final String URL_PHONE_CODE				= "http://pass.learnhub.example/smscode/sendCode";

	public static final String URL_GET_PHONE_CODE			= "http://pass.learnhub.example/smscode/sendCode";

	
	///////////////////////////////////////////////////////////////////////////////////
	//////                          Kind interface                               //////
	///////////////////////////////////////////////////////////////////////////////////
	
	
	public static final String URL_CREATE_COMMUNITY = "http://service.app.learnhub.example/app_service/api/community/create/custom/data/template";
	/**
	 * Shares its path with URL_CREATE_COMMUNITY except for the modify segment, and has no
	 * placeholder.
	 */
	public static final String URL_MODIFY_COMMUNITY = "http://service.app.learnhub.example/app_service/api/community/modify/custom/data/template";
	
	
	/**
	 * The create, join, modify and modifyv2 community paths are used as written; any request data
	 * travels outside the path.
	 */
	public static final String URL_CREATE_KIND 		  = "http://service.app.learnhub.example/app_service/api/community/create";					  //refer by none
	
	public static final String URL_JOIN_KIND 		  = "http://service.app.learnhub.example/app_service/api/community/join/community";
	
	
	
	public static final String URL_MODIFY_KIND 		  = "http://service.app.learnhub.example/app_service/api/community/modify";
	
	public static final String URL_MODIFY_KIND_V2	  = "http://service.app.learnhub.example/app_service/api/community/modifyv2";
	
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                        Contacts interface                             //////
	///////////////////////////////////////////////////////////////////////////////////
	
	public static final String URL_CONTACTS_GET      = 		"http://service.app.learnhub.example/app_service/api/community_user/get/community/%d/page/%d/size/%d"; //refer by 社群id & page & size
	
	////community_user/get/community/%d/all/date/desc
	public static final String URL_CONTACTS_GET_NEWEST      = "http://service.app.learnhub.example/app_service/api/community_user/get/community/%d/all/date/desc/page/%d/size/%d"; //refer by 社群id & page & size

	/**
	 * Argument order is community id, page, size, as for the two lists above; (12, 1, 20) ends in
	 * community/12/manager/page/1/size/20.
	 */
	public static final String URL_CONTACT_ADMINS_GET            = "http://service.app.learnhub.example/app_service/api/community_user/get/community/%d/manager/page/%d/size/%d"; //refer by 社群id & page & size
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                        Profile interface                              //////
	///////////////////////////////////////////////////////////////////////////////////
	
	public static final String URL_COMMUNITY_USER_SEARCH       		= "http://service.app.learnhub.example/app_service/api/community_user/search/nickname";
	/**
	 * A code is appended after the trailing slash; the use-code endpoint below takes no path
	 * argument.
	 */
	public static final String URL_INVITE_STATE_GET                 = "http://service.app.learnhub.example/app_service/api/invite_code/validate/";
	public static final String URL_INVITE_CODE_USER                 = "http://service.app.learnhub.example/app_service/api/invite_code/use";
	/**
	 * One integer fills the final segment after user/.
	 */
	public static final String URL_COUNT_PAGE_ME_GET               = "http://service.app.learnhub.example/app_service/api/my/statistics/community/article/user/%d";
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                       Subject (List) interface                        //////
	///////////////////////////////////////////////////////////////////////////////////
	
	public static final String URL_SUBJECT_CREATE      				= "http://service.app.learnhub.example/app_service/api/subject/create";
	/**
	 * The modify path has no placeholder, while delete below ends in a slash for an appended id.
	 */
	public static final String URL_SUBJECT_MODIFY                    = "http://service.app.learnhub.example/app_service/api/subject/modify";
	
	public static final String URL_SUBJECT_DELETE                   = "http://service.app.learnhub.example/app_service/api/subject/delete/";

		/**
		 * Takes page then size; (1, 20) ends in headline/page/1/size/20.
		 */
		public static final String URL_SUBJECTS_HEAD_LINE               = "http://service.app.learnhub.example/app_service/api/subject/get/headline/page/%d/size/%d";
		
		/**
		 * A STAMP variant takes one extra integer placed before page, so it needs three arguments
		 * rather than two; (99, 1, 20) ends in headline/99/page/1/size/20.
		 */
		public static final String URL_SUBJECTS_HEAD_LINE_STAMP         = "http://service.app.learnhub.example/app_service/api/subject/get/headline/%d/page/%d/size/%d";
		
	///////subject/get/community
		
		public static final String URL_SUBJECTS_FIRST_ALL               = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/page/%d/size/%d";
		/**
		 * Four arguments: community id, the extra STAMP integer, page, size; (5, 99, 1, 20) ends
		 * in community/5/99/page/1/size/20.
		 */
		public static final String URL_SUBJECTS_FIRST_ALL_STAMP         = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/%d/page/%d/size/%d";
		
		/////subject/get/community/x/open
		public static final String URL_SUBJECTS_FIRST_PUBLIC            = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/open/page/%d/size/%d";
		/**
		 * The extra integer sits after open/, so the order is community id, STAMP value, page,
		 * size.
		 */
		public static final String URL_SUBJECTS_FIRST_PUBLIC_STAMP      = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/open/%d/page/%d/size/%d";
		
	///////subject/get/user
		public static final String URL_SUBJECTS_MY_ALL                  = "http://service.app.learnhub.example/app_service/api/subject/get/user/%d/page/%d/size/%d";
		
		/////subject/get/draft/user/x
		public static final String URL_SUBJECTS_MY_DRAFT                = "http://service.app.learnhub.example/app_service/api/subject/get/draft/user/%d/page/%d/size/%d";
		
		/////subject/get/user/x/quality
		public static final String URL_SUBJECTS_MY_QUALITY              = "http://service.app.learnhub.example/app_service/api/subject/get/user/%d/quality/page/%d/size/%d";
		
		/////subject/get/user/x/open
		public static final String URL_SUBJECTS_MY_PUBLIC               = "http://service.app.learnhub.example/app_service/api/subject/get/user/%d/open/page/%d/size/%d";
		
		/////subject/get/user/x/private
		public static final String URL_SUBJECTS_MY_PRIVATE              = "http://service.app.learnhub.example/app_service/api/subject/get/user/%d/private/page/%d/size/%d";
		
		/////subject/get/community/x/quality  精华帖子列表
		public static final String URL_SUBJECTS_FIRST_QUALITY           = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/quality/page/%d/size/%d";
		/**
		 * Same four-argument order as the public variant, with quality/ in front of the STAMP
		 * value.
		 */
		public static final String URL_SUBJECTS_FIRST_QUALITY_STAMP     = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/quality/%d/page/%d/size/%d";
		/*subject/get/community/x/private/quality*/
		public static final String URL_SUBJECTS_FIRST_QUALITY_PRIVATE_STAMP = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/private/quality/%d/page/%d/size/%d";
		/*subject/get/community/x/public/quality*/
		public static final String URL_SUBJECTS_FIRST_QUALITY_PUBLIC_STAMP = "http://service.app.learnhub.example/app_service/api/subject/get/community/%d/public/quality/%d/page/%d/size/%d";
		
///////////////////////////////////////////////////////////////////////////////////
//////                       Subject (Control) interface                     //////
///////////////////////////////////////////////////////////////////////////////////
	


	/////subject/get/x/y
	
	public static final String URL_SUBJECT_GET_PLUS_LIKE	    	    = "http://service.app.learnhub.example/app_service/api/subject/get/%d/%d";

	/**
	 * Each set/cancel pair shares one shape and differs only in the set or cancel segment; these
	 * take a single subject-side id.
	 */
	public static final String URL_SUBJECT_RECOMMEND_SET          = "http://service.app.learnhub.example/app_service/api/subject/set/recommend/%d";
    public static final String URL_SUBJECT_RECOMMEND_CANCEL       = "http://service.app.learnhub.example/app_service/api/subject/cancel/recommend/%d";
    public static final String URL_SUBJECT_QUALITY_SET            = "http://service.app.learnhub.example/app_service/api/subject/set/quality/%d";
    public static final String URL_SUBJECT_QUALITY_CANCEL         = "http://service.app.learnhub.example/app_service/api/subject/cancel/quality/%d";
	public static final String URL_SUBJECT_PUBLIC_SET          	  = "http://service.app.learnhub.example/app_service/api/subject/set/open/%d";
    public static final String URL_SUBJECT_PUBLIC_CANCEL          = "http://service.app.learnhub.example/app_service/api/subject/cancel/open/%d";
	/**
	 * The headline set and cancel paths take two integers, the value after headline/ first and the
	 * value after user/ second; swapping them targets different records without any error.
	 */
	public static final String URL_SUBJECT_FIRST_SET          	  = "http://service.app.learnhub.example/app_service/api/subject/set/headline/%d/user/%d";
    public static final String URL_SUBJECT_FIRST_CANCEL           = "http://service.app.learnhub.example/app_service/api/subject/cancel/headline/%d/user/%d";

	/////subject/get/text/x
	public static final String URL_SUBJECT_TEXT_GET             	= "http://service.app.learnhub.example/app_service/api/subject/get/text/%d";

	/**
	 * One integer after user/ fills this count path.
	 */
	public static final String URL_MSG_COUNT_GET			= "http://service.app.learnhub.example/app_service/api/my/statistics/comment/like/user/%d";
	
	
///////////////////////////////////////////////////////////////////////////////////
//////                       Comment interface                               //////
///////////////////////////////////////////////////////////////////////////////////
	
	/*comment/get/my*/
	public static final String URL_COMMENT_GET_MY 					  = "http://service.app.learnhub.example/app_service/api/comment/get/my/%d/comment/page/%d/size/%d";
	
	/**
	 * Four integers in order: the value after at/, the value after comment/, page, size.
	 */
	public static final String URL_COMMENT_GET_CALL_ME 			  = "http://service.app.learnhub.example/app_service/api/comment/get/at/%d/comment/%d/page/%d/size/%d";
	
	/*first comment*/
	public static final String URL_COMMENT_GET_FIRST 			  = "http://service.app.learnhub.example/app_service/api/comment/get/%d/first/comment/%d/page/%d/size/%d"; 
	
	/*second comment*/
	public static final String URL_COMMENT_GET_SECOND 			  = "http://service.app.learnhub.example/app_service/api/comment/get/comment/%d/child/%d/page/%d/size/%d"; 
	
	/*get comments of a subject */
	public static final String URL_COMMENT_GET_ALL = "http://service.app.learnhub.example/app_service/api/comment/get/%d/all/comment/%d/page/%d/size/%d";
	
	
	/**
	 * Modify has no placeholder, so the changed comment travels outside the path.
	 */
	public static final String URL_COMMENT_MODIFY     				   = "http://service.app.learnhub.example/app_service/api/comment/modify";	
	
	/**
	 * One integer after text/ selects the item.
	 */
	public static final String URL_COMMENT_TEXT_GET					  = "http://service.app.learnhub.example/app_service/api/comment/get/text/%d";

	
	/**
	 * Three integers, id then page then size; URL_COMMENT_GET_SECOND differs by an extra %d after
	 * child/ and so needs four.
	 */
	public static final String URL_COMMENT_ONE_GET              	   = "http://service.app.learnhub.example/app_service/api/comment/get/comment/%d/child/page/%d/size/%d";

	

	/*first && second comment*/
	public static final String URL_COMMENT_GET_ALL_PLUS_LIKE = "http://service.app.learnhub.example/app_service/api/comment/get/%d/%d/all/comment/%d/page/%d/size/%d";
	
	
	
	/*delete*/
	public static final String URL_BASIC_COMMENT_DELETE = "http://service.app.learnhub.example/app_service/api/comment/delete/";
		
	///////////////////////////////////////////////////////////////////////////////////
	//////                        other basic interface                          //////
	///////////////////////////////////////////////////////////////////////////////////
	
	/*得到社群列表的接口*/
	public static final String URL_KIND_FIND 	 	    = "http://service.app.learnhub.example/app_service/api/community/get/discovery/page/%d/size/%d"; //refer by none
	
	/**
	 * The community_user modify paths below carry no placeholders, so their parameters travel
	 * outside the path.
	 */
	public static final String URL_CONTACT_MODIFY     = "http://service.app.learnhub.example/app_service/api/community_user/modify";

	public static final String URL_CONTACT_PAY_MODIFY     = "http://service.app.learnhub.example/app_service/api/community_user/modify/pay/status";

	public static final String URL_CONTACT_JOIN_STATUS_CAUSE     = "http://service.app.learnhub.example/app_service/api/community_user/modify/join/status/cause";

	public static final String URL_CONTACT_ROLE_MODIFY     = "http://service.app.learnhub.example/app_service/api/community_user/modify/role";
	
	/**
	 * Two integers: community id first, then user id.
	 */
	public static final String URL_CONTACT_GET_MY     = "http://service.app.learnhub.example/app_service/api/community_user/get/community/%d/user/%d";
	
	/**
	 * Path used as written, with no placeholder.
	 */
	public static final String URL_FIELD_MODIFY         			    = "http://service.app.learnhub.example/app_service/api/community_user/modify/custom/field";
		
		
	
	/**
	 * Community id first, user id second; (5, 42) ends in quit/community/5/user/42.
	 */
	public static final String URL_COMMUNITY_QUIT 		= "http://service.app.learnhub.example/app_service/api/community_user/quit/community/%d/user/%d";
	
	/**
	 * Ends in a slash, so a template id is appended directly.
	 */
	public static final String URL_BASIC_DELETE_MODEL 	= "http://service.app.learnhub.example/app_service/api/community/delete/custom/data/template/";
	
	/**
	 * Ends in a slash; an id appended after it forms the get path.
	 */
	public static final String URL_BASIC_GET_KIND_INFO                      = "http://service.app.learnhub.example/app_service/api/community/get/";
	
	/**
	 * Ends in a slash; the id to delete is appended.
	 */
	public static final String URL_BASIC_DELETE_KIND = "http://service.app.learnhub.example/app_service/api/community/delete/";
	
	/**
	 * Four integers: the value after user/, the value after type/, page, size.
	 */
	public static final String URL_BASIC_GET_KIND_BY_USERID = "http://service.app.learnhub.example/app_service/api/community/get/user/%d/type/%d/page/%d/size/%d";

	/**
	 * Three integers: user id, page, size.
	 */
	public static final String URL_BASIC_GET_KIND_JOIN = "http://service.app.learnhub.example/app_service/api/community/get/join/user/%d/page/%d/size/%d";
		
	/**
	 * Three integers: the value before child/, page, size.
	 */
	public static final String URL_BASIC_GET_KIND_CHILDREN = "http://service.app.learnhub.example/app_service/api/community/get/%d/child/page/%d/size/%d";

	/**
	 * Only page and size; (1, 20) ends in first/page/1/size/20.
	 */
	public static final String URL_BASIC_GET_FIRST_PAGES = "http://service.app.learnhub.example/app_service/api/community/get/first/page/%d/size/%d";

	/**
	 * Ends in a slash for an appended id.
	 */
	public static final String URL_BASIC_GET_MODEL_FIELD = "http://service.app.learnhub.example/app_service/api/community/get/custom/data/template/";

	/**
	 * Community id first, user id second.
	 */
	public static final String URL_BASIC_IS_JOINED = "http://service.app.learnhub.example/app_service/api/community/check/join/community/%d/user/%d";

	public static final String URL_HOW_GET_INVITE_CODE = "https://jinshuju.net/f/t5aTAm";


	
	/**
	 * Base ending in a slash; the remaining path is appended by concatenation.
	 */
	public static final String URL_COMMENT_GET   = "http://service.app.learnhub.example/app_service/api/comment/get/";
	

	/**
	 * Create path used as written, with no placeholder.
	 */
	public static final String URL_COMMENT_CREATE = "http://service.app.learnhub.example/app_service/api/comment/create";
	
	//主题点赞服务
	
    public static final String URL_LIKE_CREATE          = "http://service.app.learnhub.example/app_service/api/like/create";
    
    
    /**
     * Delete and check take the same three integers in the same order, so one argument set serves
     * both paths.
     */
    public static final String URL_LIKE_DELETE          = "http://service.app.learnhub.example/app_service/api/like/delete/%d/%d/%d";
    public static final String URL_LIKE_STATE_GET       = "http://service.app.learnhub.example/app_service/api/like/check/%d/%d/%d";
    /**
     * One integer after total/.
     */
    public static final String URL_LIKE_COUNT_ME_GET    = "http://service.app.learnhub.example/app_service/api/like/get/my/total/%d";
	/**
	 * Three integers: the value after my/, page, size.
	 */
	public static final String URL_LIKE_ME_GET          = "http://service.app.learnhub.example/app_service/api/like/get/my/%d/page/%d/size/%d";
    /**
     * Three integers, in the same shape as the delete and check paths above.
     */
    public static final String URL_LIKE_COUNT_OBJECT_GET= "http://service.app.learnhub.example/app_service/api/like/get/object/total/%d/%d/%d";
    /**
     * Four integers: two object values, then page, size.
     */
    public static final String URL_LIKE_OBJECT_GET      = "http://service.app.learnhub.example/app_service/api/like/get/object/%d/%d/page/%d/size/%d";
    
	
	/**
	 * Two integers before total; the COMMID variant adds a third after community_id/.
	 */
	public static final String URL_MSG_COUNT_COMMUNITY_ASSISTANT = "http://service.app.learnhub.example/app_service/api/my/get/community/assistant/user/%d/%d/total";
	public static final String URL_MSG_COUNT_COMMUNITY_ASSISTANT_COMMID = "http://service.app.learnhub.example/app_service/api/my/get/community/assistant/user/%d/%d/total/community_id/%d";
	/**
	 * Three integers: user id, page, size.
	 */
	public static final String URL_MSG_COMMUNITIES_ASSISTANT = "http://service.app.learnhub.example/app_service/api/my/get/community/assistant/user/%d/page/%d/size/%d";
	
	/**
	 * Only two placeholders; page 1 and size 10 are fixed in the path, so this fetch is always the
	 * first ten entries.
	 */
	public static final String URL_MSG_REFRESH      = "http://service.app.learnhub.example/app_service/api/my/get/assistant/%d/user/%d/page/1/size/10";
	
	/**
	 * Three integers fill the slots around the fixed 0 segment: the one after user/, the one after
	 * 0/, and the one after limit/.
	 */
	public static final String URL_MSGS_SMALL_U	    = "http://service.app.learnhub.example/app_service/api/my/get/assistant/user/%d/0/%d/limit/%d";
	
	//TOP 10 在APP 首页
	public static final String URL_BANNETS_HOME_GET 	= "http://service.app.learnhub.example/app_service/api/index/banner/get/headline/page/1/size/10";

	
	///////////////////////////////////////////////////////////////////////////////////
	//////                      define for local message process                 //////
	///////////////////////////////////////////////////////////////////////////////////
	//user request success -> return receives server messages.
	public static final int MSG_RESP_OK               = 0;
	/**
	 * Codes 0 through 25 run without gaps and each is distinct; a new code needs an unused value,
	 * or two outcomes become indistinguishable wherever codes are compared.
	 */
	public static final int MSG_AUTH_FAIL_ERR         = 1;
	public static final int MSG_TIME_OUT_ERR          = 2;
	public static final int MSG_NETWORK_ERR           = 3;
	public static final int MSG_NET_NO_OPEN			  = 4;
	public static final int MSG_PARSE_ERR             = 5;
	public static final int MSG_SERVER_ERR            = 6;
	public static final int MSG_JSON_PARSE_ERR        = 7;
	public static final int MSG_HTTPS_NO_ALGORITHM_ERR= 8;
	public static final int MSG_HTTPS_KEY_MNGMNT_ERR  = 9;
	public static final int MSG_HTTPS_IO_ERR          = 10;
	public static final int MSG_HTTPS_PROTO_ERR       = 11;
	public static final int MSG_HTTPS_URL_ERR         = 12;
	public static final int MSG_LOGIN_FAILED          = 13;
	public static final int MSG_SMART_KEY_PRESS		  = 14;
	public static final int MSG_SMART_KEY_PLUGGED	  = 15;
	public static final int MSG_SMART_KEY_UNPLUGGED	  = 16;
	public static final int MSG_BITMAP_OK             = 17;
	public static final int MSG_BITMAP_FAILED         = 18;
	public static final int MSG_UPLOAD_PROGRESS       = 19;
	public static final int MSG_UPLOAD_COMPLETE		  = 20;
	public static final int MSG_UPLOAD_FAILED		  = 21;
	public static final int MSG_DOWNLOAD_FAILED		  = 22;	
	public static final int MSG_DOWNLOAD_PROGRESS	  = 23;
	public static final int MSG_DOWNLOAD_COMPLETE	  = 24;
	public static final int MSG_UPLOAD_NOT_SUPPORT	  = 25;
	
	/**
	 * Set well apart from the 0 to 25 run, so codes added to that run do not reach it.
	 */
	public static final int	MSG_UNKNOWN_ERR			  = 100;
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                    define for toast message process                   //////
	///////////////////////////////////////////////////////////////////////////////////
	public static final String	T_RESP_OK                      = "Server response ok.";
	/**
	 * These texts name Volley error classes and HTTPS failure kinds. There is a text for no
	 * connection but no integer code for it, and there is an integer code for a closed network but
	 * no text.
	 */
	public static final String	T_AUTH_FAIL_ERR                = "Volley AuthFailureError exception.";
	public static final String	T_TIME_OUT_ERR                 = "Volley TimeoutError exception.";
	public static final String	T_NETWORK_ERR                  = "Volley Network exception.";
	public static final String	T_PARSE_ERR                    = "Volley Parse exception.";
	public static final String	T_NO_CONN_ERR                  = "Volley NoConnection exception.";
	public static final String	T_SERVER_ERR                   = "Volley Server exception.";
	public static final String	T_JSON_PARSE_ERR               = "Json string parse exception.";
	public static final String	T_HTTPS_NO_ALGORITHM_ERR       = "Https -> No algorithm exception.";
	public static final String	T_HTTPS_KEY_MNGMNT_ERR         = "Https -> KeyStore managment exception.";
	public static final String	T_HTTPS_IO_ERR                 = "Https -> IOException, maybe inputstream get failed.";
	public static final String	T_HTTPS_PROTO_ERR              = "Https -> POST protocol not supported.";
	public static final String	T_HTTPS_URL_ERR                = "Https -> Https URL invalid.";
	public static final String	T_UNKNOWN_ERR                  = "Unknown -> undefined message, should never see this.";
	public static final String	T_LOGIN_FAILED                 = "Login -> username or password not right.";

	///////////////////////////////////////////////////////////////////////////////////
	//////                     end message definition                            //////
	///////////////////////////////////////////////////////////////////////////////////

	
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                           http server PROTOCOL                        //////
	///////////////////////////////////////////////////////////////////////////////////
	public static final String	HDR_CONTENT_TYPE_FORM  = "application/x-www-form-urlencoded";
	/**
	 * Media type values for the Content-Type and Accept headers named below.
	 */
	public static final String	HDR_CONTENT_TYPE_JSON  = "application/json";
	public static final String  HDR_CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";
	public static final String	HDR_CONTENT_TYPE       = "Content-Type";
	public static final String	HDR_CONTENT_ACCEPT     = "Accept";
	public static final String  HDR_CONTENT_LENGTH     = "Content-Length";
	/**
	 * Both timeouts hold 30000 independently, so changing one leaves the other as is;
	 * HTTPS_TIME_OUT further down holds 7000.
	 */
	public static final int		CONNECTION_TIME_OUT    = 30000;
	public static final int		CNT_POST_TIMEOUT       = 30000;


	
	///////////////////////////////////////////////////////////////////////////////////
	//////                  free-falling format for debug usage                  //////
	///////////////////////////////////////////////////////////////////////////////////
	public static final String	MRK_QUEST              = "?";
	/**
	 * Separators for building query strings: MRK_QUEST, then key MRK_EQUAL value pairs joined by
	 * MRK_CONN, give ?a=1&b=2.
	 */
	public static final String	MRK_COLON              = ":";
	public static final String	MRK_EQUAL              = "=";
	public static final String	MRK_CONN               = "&";
	public static final String	MRK_COMMA              = ",";
	/**
	 * A newline, for splitting debug output into lines.
	 */
	public static final String	MRK_ENTER              = "\n";

	
	
	///////////////////////////////////////////////////////////////////////////////////
	//////                              json field                               //////
	///////////////////////////////////////////////////////////////////////////////////
	public static final String	TAG_AUDIT              = "audit";
	/**
	 * JSON keys are case-sensitive, so each value must match the server's field name exactly;
	 * serverTime and serverTime differ only if the letter case changes.
	 */
	public static final String	TAG_ID                 = "id";
	public static final String	TAG_RID              		= "rid";
	/**
	 * Two similar error keys exist, errcode here and err_msg below, and they are separate fields.
	 */
	public static final String	TAG_ERR_CODE           = "errcode";
	public static final String	TAG_SERVER_TIME        = "serverTime";
	public static final String	TAG_CODE               = "code";
	public static final String	TAG_MESSAGE            = "message";
	public static final String	TAG_DATA               = "data";
	public static final String	TAG_CONTENT            = "content";
	public static final String	TAG_ERROR              = "error";
	public static final String	TAG_STATUS             = "status";
	/**
	 * The constant name is spelled TAG_VERION, but its value is version; refer to it by the name
	 * as written.
	 */
	public static final String	TAG_VERION             = "version";
	public static final String	TAG_MSG_BODY           = "msgbody";
	public static final String	TAG_ERR_MSG            = "err_msg";
	public static final String	TAG_TOKEN              = "token";
	public static final String  TAG_NEW_VERSION		   = "new_version";
	public static final String  TAG_UPDATE_MODE        = "update_mode";
	public static final String	TAG_APK_URL            = "apk_url";
	public static final String	TAG_URL                = "url";
	public static final String	TAG_IMG_SRC            = "img_src";
	/**
	 * The small rectangle image field, per the comment beside it.
	 */
	public static final String	TAG_IMG_RECT		   = "sl_one_img_src"; //-- small rect img_sl2
	/**
	 * Per the comment beside it, width and height in this field are multiples of 64.
	 */
	public static final String  TAG_IMG_XT_SRC		   = "xt_one_img_src"; //-- small image, img_xt1, width=64*n & height=64*n
	public static final String  TAG_UID				   = "uid";
	public static final String  TAG_EXIF			   = "exif";
	public static final String	TAG_FILES              = "files";
	public static final String	TAG_FILE_NAME          = "fileName";
	public static final String	TAG_ORG_FILE_NAME      = "orgFileName";
	public static final String  TAG_IS_ORG		       = "isorg";
	public static final String	TAG_FILE_SIZE          = "fileSize";
	public static final String	TAG_WIDTH              = "width";
	public static final String	TAG_HEIGHT             = "height";
	public static final String	TAG_DEVICE             = "device";
	/**
	 * Key text is common_session_id, with underscores rather than camel case.
	 */
	public static final String	TAG_CSID               = "common_session_id";
	public static final String	TAG_CREATE_DATE        = "createDate";
	public static final String	TAG_UPDATE_DATE        = "updateDate";
	public static final String	TAG_EXPIRES            = "expires";

	/**
	 * Path markers that tell original, square and rectangle uploads apart; all three end in
	 * uploadv2/.
	 */
	public static final String CODE_UPLOAD_IMG_ORIGIN 		 = "com/uploadv2/";
	public static final String CODE_UPLOAD_IMG_SQUARE 		 = "com/sl1/uploadv2/";
	public static final String CODE_UPLOAD_IMG_RECT   		 = "com/sl2/uploadv2/";
	//小尺寸图 本身比较小 宽 = 64*n 高 = 64*n
	public static final String CODE_UPLOAD_IMG_SMALL_REGEX   = "com/xt1/\\d+_\\d+/uploadv2/";
	/**
	 * The fixed prefix of the regex above, for a plain contains or startsWith test without
	 * compiling a pattern.
	 */
	public static final String TAG_UPLOAD_IMG_SMALL          = "com/xt1/";

	
	///////////////////////////////////////////////////////////////////////////////////
	//////                       http format and file path & name                //////
	///////////////////////////////////////////////////////////////////////////////////
	public static final String	FMT_YYMMDD_HHMMSS      = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat patterns, where MM is month, mm is minutes and HH is a 0 to 23 hour.
	 */
	public static final String	FMT_YYMMDD             = "yyyy-MM-dd";
	/**
	 * A zone id in the form TimeZone.getTimeZone accepts.
	 */
	public static final String	TMZ_UTC                = "UTC";
	
	
	/**
	 * A JSON-RPC 2.0 envelope with a fixed method and id. The %s is inserted unquoted inside the
	 * params array, so the argument must already be valid JSON; formatting with {"a":1} yields
	 * "params": [{"a":1}].
	 */
	public static final String  TXT_OLD_VERSION_JSON	 = "{\"jsonrpc\": \"2.0\",\"method\": \"updateUserInfo\",\"id\": \"api.request10001\", \"params\": [%s]}";

	/**
	 * An upper bound of 100 on joined communities.
	 */
	public static final int     NUM_MAX_JOIN_COMMUNITY       = 100;
	
	/**
	 * Shares -1 with STATUS_OLD_FALSE, so a -1 reads as an error or as false only by context.
	 */
	public static final int 	  STATUS_EXCEPTION 	 					  = -1;
	
	
	/**
	 * The newer scheme uses 0 for false and 1 for true.
	 */
	public static final int STATUS_FALSE = 0;
	
	public static final int STATUS_TRUE = 1;
	
	/**
	 * The older scheme uses -1 for false and keeps 1 for true, so only the false value differs
	 * from the newer scheme.
	 */
	public static final int STATUS_OLD_FALSE = -1;
	
	public static final int STATUS_OLD_TRUE = 1;
	
	/**
	 * The LEVEL values 2, 4, 8, 16 and 128 are distinct powers of two, so they combine as bit
	 * flags: LEVEL_SELF | LEVEL_ADMIN_LOW is 6, and 6 & LEVEL_ADMIN_LOW is nonzero.
	 */
	public static final int	LEVEL_SELF						= 2;  //自己 为自己点个赞
	
	public static final int	LEVEL_ADMIN_LOW				= 4;
	
	public static final int	LEVEL_ADMIN_HIGH				= 8;
	
	/**
	 * Occupies its own bit, 16, rather than equalling LEVEL_ADMIN_HIGH | LEVEL_SELF, which is 10.
	 */
	public static final int	LEVEL_ADMIN_HIGH_AND_SELF				= 16;
	
	/**
	 * Key strings whose values equal their own names, for example for looking up values stored
	 * under them.
	 */
	public static final String	CODE_ADMIN_LEVEL				= "CODE_ADMIN_LEVEL";
	
	public static final String	CODE_JOIN_STATE				= "CODE_JOIN_STATE";
	
	/**
	 * Consecutive 1, 2, 3, so the three levels can be compared by order.
	 */
	public static final int	CODE_LEVEL_FIRST				= 1;
	
	public static final int	CODE_LEVEL_SECOND				= 2;
	
	public static final int	CODE_LEVEL_THIRD				= 3;
	
	//对于评论点赞也会进行操作
	public static final int LEVEL_COMMENT_SELF = 128;
	
	//用来使用登录的线程
	public static final int CODE_REQUEST_LOGIN_ACTION = 122;
	
	//用来使用登录的线程
	public static final int CODE_REQUEST_LOGIN_INIT = 121;
	
	/**
	 * Request codes 121 through 126 are distinct; a new code must avoid them so results can be
	 * routed by code.
	 */
	public static final int CODE_REQUEST_QUIT_LOGIN = 123;
	
	public static final int ID_USER_SUPER_ADMIN = 189735;
	
	/**
	 * Continues the request-code run after 123.
	 */
	public static final int CODE_REQUEST_REFRESH_COMMENT = 124;
	
	/**
	 * 7000, well below the 30000 used by CONNECTION_TIME_OUT.
	 */
	public static final int HTTPS_TIME_OUT = 7000;
	
	/**
	 * A protocol name in the form javax.net.ssl.SSLContext.getInstance accepts.
	 */
	public static final String HTTPS_SSL_ALGORITHM = "TLS";
	
	/**
	 * Uppercase, as HttpURLConnection.setRequestMethod requires for its method names.
	 */
	public static final String HTTPS_POST = "POST";
	
	public static final int RND_NUM_RANGE = 200;
	
	/**
	 * Because https also starts with http, a startsWith test on this value matches both schemes.
	 */
	public static final String HTTP_START = "http";
	
	
	/**
	 * Continues the request codes, with 125 and 126 after 124.
	 */
	public static final int CODE_REQUEST_TOPIC_DETAIL = 125;

	public static final int CODE_REQUEST_TOPIC_EDIT = 126;
	
	
	/**
	 * Ends in a slash, so a relative image path, for example one starting with
	 * CODE_UPLOAD_IMG_ORIGIN, joins without a doubled or missing separator.
	 */
	public static final String URL_REQUEST_ADDRESS_ROOT = "http://cdn.img.learnhub.example/";
	
	/**
	 * 500 * 1024 is folded at compile time to 512000.
	 */
	public static final int UPLOAD_MAX_IMG_SIZE = 500 * 1024;
	
	/**
	 * 40 * 1024 gives 40960, a twelfth-odd of the general image limit above.
	 */
	public static final int UPLOAD_MAX_HEAD_IMG_SIZE = 40 * 1024;

}
