/*
 * Lazily created singleton whose check walks the network interfaces and returns true at the first
 * one that is up and not loopback. A SocketException, or having no such interface, gives false. An
 * interface being up says nothing about reaching any server.
 */
package com.dratevik.play.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态：是否有已连接的网卡（回环网卡除外）
 */
public class NetWorkStateManager {

	private static NetWorkStateManager mInstance;

	public static synchronized NetWorkStateManager instance() {
		if (mInstance == null) {
			mInstance = new NetWorkStateManager();
		}
		return mInstance;
	}

	public boolean isNetworkConnected() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
}
