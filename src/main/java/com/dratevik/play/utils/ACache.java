/*
 * Stores strings and Serializable objects as files in an "ACache" folder inside the app's cache
 * directory. Each key maps to a file named after key.hashCode(), and all access goes through write
 * and read. Both of these print IO errors and carry on. A missing file, a read error or a failed
 * deserialization all return null. Each get(Context) call builds a new instance; instances share
 * only the folder.
 */
package com.dratevik.play.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 简单的文件缓存：应用缓存目录下一个key一个文件
 */
public class ACache {

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		// Strings are stored as plain UTF-8 bytes, not serialized, so getAsObject on such a key
		// fails to deserialize and returns null.
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public void put(String key, Serializable value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Closing the ObjectOutputStream first flushes its buffered bytes into the array;
			// copying the array earlier could miss the tail.
			write(key, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		// The key becomes its decimal hash, so "a" maps to the file "97", and a negative hash
		// gives a name such as "-123".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private void write(String key, byte[] data) {
		try {
			// mkdirs runs before every write, so the first put creates the folder and later puts
			// still work after cache storage has been cleared.
			cacheDir.mkdirs();
			Files.write(file(key).toPath(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private byte[] read(String key) {
		try {
			File f = file(key);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
