/*
 * Serializable data holder for one member's account, contact, login and activity details, with
 * plain getter/setter pairs and no validation. Numeric fields default to 0 and text fields to null
 * until set. Dates, suspension state and sex are held as raw strings, so any parsing or
 * interpretation is left to whoever reads the object.
 */
package com.dratevik.play.cache.entity;

import java.io.Serializable;

/**
 * 会员对象实体类
 */
public class MemberInfo  implements Serializable{

	/**
	 * Numeric member key; stays 0 until a setter fills it.
	 */
	private int Id;
	private String Account; // 账号
	private String Email; // 邮箱
	private String PhoneNo; // 手机号码
	/**
	 * Login total; like CommentCount and FavorCount it is an int, so an unset value reads as 0
	 * rather than null.
	 */
	private int LoginTimes; // 总登陆次数
	/**
	 * Kept as unparsed text, unlike UserComment.getDate, which reformats its date.
	 */
	private String LoginDate; // 最后一次登陆时间
	private String LodinIp; // 最后一次登陆的IP
	private String Avatar; // 头像
	private String LastComentTime; // 最后一次评论的时间
	/**
	 * A String rather than a boolean, so callers decide which text values mean suspended.
	 */
	private String IsSuspended; // 是否被封号
	private String Nick;//昵称
	/**
	 * Held in plain text on the object and carried along when it is serialized.
	 */
	private String Password; //  登录密码
	private String Sex; //  用户性别
	private int CommentCount; // 该用户评论总数
	private int FavorCount; // 该用户收藏总数
	
	
	
	
	public String getLodinIp() {
		return LodinIp;
	}

	public void setLodinIp(String lodinIp) {
		LodinIp = lodinIp;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getFavorCount() {
		return FavorCount;
	}

	public void setFavorCount(int favorCount) {
		FavorCount = favorCount;
	}

	/**
	 * Leaves every field at its default, so partially filled objects are possible.
	 */
	public MemberInfo() {}
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getPhoneNo() {
		return PhoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}
	public int getLoginTimes() {
		return LoginTimes;
	}
	public void setLoginTimes(int loginTimes) {
		LoginTimes = loginTimes;
	}
	public String getLoginDate() {
		return LoginDate;
	}
	public void setLoginDate(String loginDate) {
		LoginDate = loginDate;
	}
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}
	public String getLastComentTime() {
		return LastComentTime;
	}
	public void setLastComentTime(String lastComentTime) {
		LastComentTime = lastComentTime;
	}
	public String getIsSuspended() {
		return IsSuspended;
	}
	public void setIsSuspended(String isSuspended) {
		IsSuspended = isSuspended;
	}

	public String getNick() {
		return Nick;
	}

	public void setNick(String nick) {
		Nick = nick;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	@Override
	public String toString() {
		// Prints every field by name, Password included, so any logged output carries it.
		return "MemberInfo [Id=" + Id + ", Account=" + Account + ", Email="
				+ Email + ", PhoneNo=" + PhoneNo + ", LoginTimes="
				+ LoginTimes + ", LoginDate=" + LoginDate + ", LodinIp="
				+ LodinIp + ", Avatar=" + Avatar + ", LastComentTime="
				+ LastComentTime + ", IsSuspended=" + IsSuspended + ", Nick="
				+ Nick + ", Password=" + Password + ", Sex=" + Sex
				+ ", CommentCount=" + CommentCount + ", FavorCount="
				+ FavorCount + "]";
	}

}
