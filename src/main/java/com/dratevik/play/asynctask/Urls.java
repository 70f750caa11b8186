/*
 * Holds the compile-time endpoint addresses the app calls. Each endpoint is REQUEST_URI plus a
 * controller/action path grouped by area: Member, Login, Comments and Recommend. Changing the host
 * or port means editing both base constants, because image paths are resolved against
 * IMAGEPATH_URI separately.
 */
package com.dratevik.play.asynctask;

/**
 * 基础URL地址配置
 */
public class Urls {

	/** ---- 基础url ----- 请求地址、服务器图片地址 */
	public static final String REQUEST_URI = "https://api.newsapp.example:8091/api/";
	/**
	 * Same host as REQUEST_URI but without the api segment, because server image paths are
	 * appended directly; UserComment.replaceUrl prefixes relative avatar paths with it.
	 */
	public static final String IMAGEPATH_URI = "https://api.newsapp.example:8091";

	
	/** ---- Member/ 相关的请求地址配置 ----- */
	public static final String CREATE_URL = REQUEST_URI + "Member/Create"; // 注册地址
	/**
	 * Looks up member data by a ticket, the credential also used by LOGINBYTICKET_URL for
	 * automatic login.
	 */
	public static final String GETBYTICKET_URL = REQUEST_URI + "Member/Get"; // 根据ticket获取用户信息地址
	public static final String UPDATE_URL = REQUEST_URI + "Member/Update"; // 更新用户信息地址
	public static final String UPDATEPASSWORD_URL = REQUEST_URI + "Member/UpdatePassword"; // 修改密码地址
	public static final String GETFAVORS_URL = REQUEST_URI + "Member/GetFavors"; // 获取一个用户的收藏信息，地址
	public static final String ADDFAVOR_URL = REQUEST_URI + "Member/AddFavor"; // 添加收藏地址
	public static final String REMOVEFAVOR_URL = REQUEST_URI + "Member/RemoveFavor"; // 删除收藏地址
	public static final String UPLOADAVATAR_URL = REQUEST_URI + "Member/UploadAvatar"; // 上传头像地址
	
	/** ---- Login/ 相关的请求地址配置 -----  */
	public static final String LOGINBYTICKET_URL = REQUEST_URI + "Login/LoginByTicket"; // ticket方式自动登陆
	public static final String LOGIN_URL = REQUEST_URI + "Login/Login"; // 手动输入用户信息登陆

	/** ----Comments/ 相关的请求地址配置 -----  */
	public static final String COMMENTSPOST_URL = REQUEST_URI + "Comments/Post"; // 提交评论
	/**
	 * Resolves to the same Comments/Post path as COMMENTSPOST_URL, so both names reach one
	 * endpoint.
	 */
	public static final String COMMENTS_URL = REQUEST_URI + "Comments/Post"; // 以登陆用户的方式，提交评论
	public static final String GETBYMEMBER_URL = REQUEST_URI + "Comments/GetByMember"; // 获取某会员的评论列表
	
	public static final String COMMENTSGET_URL = REQUEST_URI + "Comments/Get"; // 获取评论列表

	/** ----Recommend/ 文章相关的请求地址配置 -----  */
	public static final String GETBYDATE_URL = REQUEST_URI + "Recommend/GetByDate"; // 按日期获取文章列表
	public static final String GETCONTENT_URL = REQUEST_URI + "Recommend/GetContent"; // 获取文章内容
	public static final String SEARCH_URL = REQUEST_URI + "Recommend/Search"; // 按关键字搜索文章
}
