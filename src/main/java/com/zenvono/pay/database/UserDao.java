/*
 * Keeps a local table of accounts through a process-wide singleton whose helper opens its database
 * via SdCardDatabaseContext. Each method opens a writable database, does its work and closes it in
 * a finally block. Names are stored encoded with Codec and decoded again when read. saveUser
 * matches a row by uid, then by encoded name, and inserts only if neither matches. markOffline
 * then sets online to "0" on every other uid, so the account just saved is the one left online.
 */
package com.zenvono.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.Codec;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	/**
	 * Created once by getInstance. The context passed on later calls is ignored.
	 */
	private static UserDao instance;
	/**
	 * Static and created together with the first instance, so every call goes through the same
	 * helper.
	 */
	private static DatabaseHelper dbHelper;
	private Context context;
	private String currentUser = "";

	private UserDao(Context ctx) {
		context = ctx;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * Not synchronized. The first caller's context backs both the dao and the database helper.
	 */
	public static UserDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new UserDao(ctx);

			SdCardDatabaseContext dbCtx = new SdCardDatabaseContext(ctx);
			dbHelper = new DatabaseHelper(dbCtx);
		}

		return instance;
	}

	/**
	 * 打开用户数据库
	 */
	private SQLiteDatabase openDatabase() {
		// Returns null when opening fails, after logging. Every caller checks for null before
		// using the handle.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Logger.error("UserDao", e);
		}
		return db;
	}

	/**
	 * 用户登录后保存用户信息
	 * 
	 * @param info
	 */
	public void saveUser(UserInfo info) {
		SQLiteDatabase db = openDatabase();
		// Nothing is written when the database cannot be opened or the username is empty.
		if (db == null || TextUtils.isEmpty(info.getUsername())) {
			return;
		}
		try {
			// Rows hold the encoded name, so any lookup by name must compare against encryptName
			// output rather than the plain name.
			String encryptedName = encryptName(info.username);
			ContentValues values = new ContentValues();
			values.put("name", encryptedName);
			values.put("token", info.getToken());
			values.put("logintime", System.currentTimeMillis());
			values.put("status", "1");
			values.put("online", "1");
			values.put("uid", info.getUid());
			values.put("mobile", info.getMobile());
			// Matching by uid first, then by encoded name, keeps one row per account. For example,
			// a row saved earlier under another uid but with the same name is updated in place and
			// its uid replaced.
			int count = db.update("user", values, "uid=?",
					new String[] { info.getUid() });

			if (count == 0) {
				count = db.update("user", values, "name=?",
						new String[] { encryptedName });
			}
			Logger.info("UserDao", "更新用户状态" + info.username + "---" + count);
			if (count == 0) {
				db.insert("user", null, values);
				Logger.info("UserDao", "插入用户" + info.username);
			}
			// Runs after the write, so every row whose uid differs from the one just saved is
			// marked offline.
			markOffline(info.getUid());
		} catch (Exception e) {
			Logger.error("UserDao", e);
		} finally {
			db.close();
		}

	}

	public void updateToken(String uid, String token) {
		SQLiteDatabase db = openDatabase();
		if (db == null || TextUtils.isEmpty(uid)) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("token", token);

			// Only the token column changes. An unknown uid updates zero rows, which is only
			// logged.
			int row = db.update("user", values, "uid=?", new String[] { uid });
			Logger.debug("UserDao", "影响的行数:" + row);
		} catch (Exception e) {
			Logger.error("UserDao", e);
		} finally {
			db.close();
		}
	}

	/**
	 * Encoding and decoding use the same fixed key, and getUsers relies on this to get the plain
	 * names back.
	 */
	private String encryptName(String name) {
		return Codec.encode(name, "placeholder__key");
	}

	private String decryptName(String name) {
		return Codec.decode(name, "placeholder__key");
	}

	/**
	 * 登录后，将其他账号设置为未登录
	 * 
	 * @param uid
	 */
	private void markOffline(String uid) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			if (db == null)
				return;
			ContentValues values = new ContentValues();
			values.put("online", "0");
			// "uid<>?" matches every row except the given uid.
			db.update("user", values, "uid<>?", new String[] { uid });
		} catch (SQLException e) {
			Logger.error("UserDao", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 用户登出后，把用户标记为未登陆
	 * 
	 * @param uid
	 */
	public void logout(String uid) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			if (db == null) {
				return;
			}
			// An empty uid exits without updating, and the finally block still closes the
			// database.
			if (TextUtils.isEmpty(uid)) {
				return;
			}

			ContentValues values = new ContentValues();
			values.put("online", "0");
			if (db != null) {
				db.update("user", values, "uid=?", new String[] { uid });
			}
		} catch (SQLException e) {
			Logger.error("UserDao", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	public List<UserInfo> getUsers() {
		ArrayList<UserInfo> result = new ArrayList<UserInfo>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			if (db != null) {
				// Rows come back newest login first.
				cursor = db.query("user", null, null, null, null, null,
						"logintime  desc");
			}
			if (cursor == null) {
				return result;
			}

			while (cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String decryptedName = decryptName(name);
				// The sid column is decoded like a name and used as the password only when
				// non-empty. Otherwise the UserInfo default of "" remains.
				String pwd = cursor.getString(cursor.getColumnIndex("sid"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
				String mobile = cursor.getString(cursor
						.getColumnIndex("mobile"));
				// online is read as an int, so the stored "1" or "0" becomes status 1 or 0.
				int status = cursor.getInt(cursor.getColumnIndex("online"));
				UserInfo info = new UserInfo(uid, decryptedName, token, mobile);
				if (!TextUtils.isEmpty(pwd)) {
					info.password = decryptName(pwd);
				}
				info.status = status;
				result.add(info);
			}
		} catch (Exception e) {
			// Any failure returns the rows read so far instead of throwing.
			Logger.error("UserDao", e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 删除user表中的用户
	 * 
	 * @param userId
	 * @param userName
	 */
	public void deleteUser(String userId, String userName) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();

			// Deletes by uid first, and if nothing matched, retries by encoded name, the same
			// order saveUser uses to find a row.
			int deletedRows = db.delete("user", "uid=?", new String[] { userId });

			if (deletedRows > 0) {
				Logger.debug("UserDao", "删除了用户1");
			} else if (deletedRows == 0) {
				deletedRows = db.delete("user", "name=?",
						new String[] { encryptName(userName) });
				if (deletedRows == 0) {
					Logger.debug("UserDao", "删除用户失败");
				} else {
					Logger.debug("UserDao", "删除了用户2");
				}
			}
			// currentUser is set to the deleted name only when a row was actually removed.
			if (deletedRows > 0) {
				setCurrentUser(userName);
			}
		} catch (Exception e) {
			Logger.error("UserDao", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
