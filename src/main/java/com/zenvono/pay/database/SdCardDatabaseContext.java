/*
 * Stores database files for any helper built on this context in the SDK's shared root directory on
 * external storage. If that is not possible, it falls back to the app's private files directory.
 * getDatabasePath picks the location, and both openOrCreateDatabase overrides open whatever path
 * it returns, so the placement is decided in one place.
 */
package com.zenvono.pay.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.util.FileCache;

import java.io.File;
import java.io.IOException;

public class SdCardDatabaseContext extends ContextWrapper {

	public SdCardDatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		File result = null;
		boolean success = false;

		// SD卡是否存在
		String sdStatus = Environment.getExternalStorageState();
		// When external storage is not mounted, result stays null and the fallback at the end is
		// used.
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			Logger.info("SD卡管理：", "SD卡不存在，请加载SD卡");
			Logger.info("DatabaseContext", "SD卡不存在，请加载SD卡");
		} else {
			// The SDK directory tree, with its image cache, download, cache and temp folders, is
			// created only when FileCache.rootDir does not exist yet.
			if (!FileCache.rootDir.exists()) {
				File sdkDir = new File(Environment.getExternalStorageDirectory(),
						ZenvoNoPaySDK.getString("sdk_dir"));
				File downloadDir = new File(sdkDir, "download");
				File cacheDir = new File(sdkDir, "cache");
				File tempDir = new File(sdkDir, "temp");
				FileCache.createDirs(sdkDir, new File(sdkDir, "imageCache"),
						downloadDir, cacheDir, tempDir);
			}
			String dbPath = FileCache.rootDir.getPath() + "/" + name;
			File dbFile = new File(dbPath);
			// An empty file is created up front. If creation returns false or throws, success
			// stays false and this path is not used.
			if (!dbFile.exists()) {
				try {
					success = dbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				success = true;
			}
			if (success) {
				result = dbFile;
			}
		}
		// 外部存储不可用时存到应用自己的目录
		return result != null ? result : new File(getFilesDir(), name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// mode and factory are not passed on. The database always opens at the path from
		// getDatabasePath with no cursor factory.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		// Same as the overload above; errorHandler is not passed on either.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
}
