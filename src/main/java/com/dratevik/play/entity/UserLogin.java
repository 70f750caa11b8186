/*
 * Login reply with a public success flag. Its message, ticket and member fields have getters only,
 * so only reflection or deserialization sets them.
 */
package com.dratevik.play.entity;

import com.dratevik.play.cache.entity.MemberInfo;

/**
 * 登录结果
 */
public class UserLogin {

	public boolean IsSucceed; // 是否登录成功
	private String Message; // 失败原因
	private String Ticket; // 身份验证Ticket
	private MemberInfo Member; // 会员信息

	public String getMessage() {
		return Message;
	}

	public String getTicket() {
		return Ticket;
	}

	public MemberInfo getMember() {
		return Member;
	}
}
