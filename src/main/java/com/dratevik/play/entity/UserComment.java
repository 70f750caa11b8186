/*
 * Serializable comment record whose getters return stored fields, except two. getAvatar turns a
 * server-relative path into a full address on the image host. getDate reduces the stored text to a
 * year-month-day string, giving "" when the value is missing or cannot be parsed.
 */
package com.dratevik.play.entity;

import android.util.Log;

import com.dratevik.play.asynctask.Urls;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户评论类别
 */
public class UserComment implements Serializable{
	
	private int Id; // 主键
	private int RecommendId; // 推荐文章主键
	private int MemberId; // 会员主键
	private String Nick; // 昵称
	private String Avatar; // 头像
	private String Content; // 内容
	private String QuoteId; // 被回复的评论主键
	private String IP; // 来源IP
	private String Date; // 时间
	private String Ticket; // 身份验证Ticket
	private String Title; // 文章标题
	private String Preview; // 文章预览地址
	
	// 替换完整路径的URL地址
	private String replaceUrl(String src){
		// Paths that neither start with "http" nor contain "www" get the image host prepared; for
		// example, "/upload/a.jpg" becomes IMAGEPATH_URI + "/upload/a.jpg". Null becomes "", so
		// callers never receive null.
		if(src != null && !src.startsWith("http") && !src.contains("www")){
			src = Urls.IMAGEPATH_URI + src;
		}else if(src == null){
			src = "";
		}
		return src;
	}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getRecommendId() {
		return RecommendId;
	}
	public void setRecommendId(int recommendId) {
		RecommendId = recommendId;
	}
	public int getMemberId() {
		return MemberId;
	}
	public void setMemberId(int memberId) {
		MemberId = memberId;
	}
	public String getNick() {
		return Nick;
	}
	public void setNick(String nick) {
		Nick = nick;
	}
	public String getAvatar() {
		return replaceUrl(Avatar);
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getQuoteId() {
		return QuoteId;
	}
	public void setQuoteId(String quoteId) {
		QuoteId = quoteId;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getDate() {
		// A new formatter is built on each call, so no formatter state is shared between threads.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date = "";
		if (Date == null) {
			return date;
		}
		try {
			// parse reads only a leading year-month-day prefix, so a stored value with a time part
			// after the date loses the time. Text without that prefix throws, is logged, and "" is
			// returned.
			Date parsed = sdf.parse(Date);
			date = sdf.format(parsed);
		} catch (ParseException e) {
			Log.e("date", e.getMessage());
		}
		return date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getTicket() {
		return Ticket;
	}
	public void setTicket(String ticket) {
		Ticket = ticket;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPreview() {
		return Preview;
	}
	public void setPreview(String preview) {
		Preview = preview;
	}
	@Override
	public String toString() {
		// Uses the raw Avatar and Date fields, not the rewritten getter values.
		return "UserComment [Id=" + Id + ", RecommendId=" + RecommendId
				+ ", MemberId=" + MemberId + ", Nick=" + Nick + ", Avatar="
				+ Avatar + ", Content=" + Content + ", QuoteId=" + QuoteId
				+ ", IP=" + IP + ", Date=" + Date + ", Ticket=" + Ticket
				+ ", Title=" + Title + ", Preview=" + Preview + "]";
	}

}
