// Stand-in for the maker's unserved utility library (dev.mirror.library.android): downloads files
// over HTTP with xUtils to the path the caller gives, keeping one record per lesson (state,
// progress, length, course) in xUtils' database so the records survive a restart. One manager per
// user id; starting a task that already runs does nothing.
package dev.mirror.library.android.util.download;

import android.database.Cursor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class DownloadManager {

	private static final Map<String, DownloadManager> INSTANCES = new HashMap<>();
	private static final Executor EXECUTOR = new PriorityExecutor(2, true);

	static {
		ColumnConverterFactory.registerColumnConverter(DownloadState.class, new ColumnConverter<DownloadState>() {
			@Override
			public DownloadState getFieldValue(Cursor cursor, int index) {
				return cursor.isNull(index) ? null : DownloadState.valueOf(cursor.getString(index));
			}

			@Override
			public Object fieldValue2DbValue(DownloadState state) {
				return state == null ? null : state.name();
			}

			@Override
			public ColumnDbType getColumnDbType() {
				return ColumnDbType.TEXT;
			}
		});
	}

	private final String mUserId;
	private final DbManager mDb;
	/** Live tasks by record id. */
	private final Map<Long, Callback.Cancelable> mTasks = new HashMap<>();

	private DownloadManager(String userId) {
		mUserId = userId;
		mDb = x.getDb(new DbManager.DaoConfig().setDbName("download.db").setDbVersion(1));
	}

	public static synchronized DownloadManager getInstance(String userId) {
		DownloadManager manager = INSTANCES.get(userId);
		if (manager == null) {
			manager = new DownloadManager(userId);
			INSTANCES.put(userId, manager);
		}
		return manager;
	}

	public void startDownload(String url, String label, String savePath, String userId, boolean autoResume,
			boolean autoRename, String courseId, String courseName, String courseCover, Object viewHolder) throws DbException {
		DownloadInfo info = record(url, label, savePath, userId, courseId, courseName, courseCover);
		if (mTasks.containsKey(info.id)) {
			return;
		}
		info.state = DownloadState.WAITING;
		mDb.update(info);
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(savePath);
		params.setAutoResume(autoResume);
		params.setAutoRename(autoRename);
		params.setCancelFast(true);
		params.setExecutor(EXECUTOR);
		mTasks.put(info.id, x.http().get(params, new Task(info)));
	}

	/** Records a lesson whose file is already on disk as finished. */
	public void putDownLoadCourse(String url, String label, String savePath, String userId, boolean autoResume,
			boolean autoRename, String courseId, String courseName, String courseCover, Object viewHolder) throws DbException {
		DownloadInfo info = record(url, label, savePath, userId, courseId, courseName, courseCover);
		info.state = DownloadState.FINISHED;
		info.progress = 100;
		info.fileLength = new File(savePath).length();
		mDb.update(info);
	}

	public void stopDownload(DownloadInfo info) {
		Callback.Cancelable task = mTasks.get(info.id);
		if (task != null) {
			task.cancel();
		}
		if (info.state != DownloadState.FINISHED) {
			info.state = DownloadState.STOPPED;
			save(info);
		}
	}

	public void removeDownload(DownloadInfo info) throws DbException {
		Callback.Cancelable task = mTasks.remove(info.id);
		if (task != null) {
			task.cancel();
		}
		mDb.deleteById(DownloadInfo.class, info.id);
	}

	/** This user's lessons of a course, in the order they were added; null if there are none yet. */
	public List<DownloadInfo> getDownloadLessionsByCourseId(String courseId) {
		try {
			return mDb.selector(DownloadInfo.class).where("userId", "=", mUserId).and("courseId", "=", courseId)
					.orderBy("id").findAll();
		} catch (DbException e) {
			return null;
		}
	}

	/** One row (courseId, courseName, courseCover) per course the user has downloads of. */
	public List<DbModel> getDownloadCourseByCourseId(String userId) {
		try {
			return mDb.selector(DownloadInfo.class).where("userId", "=", userId).groupBy("courseId")
					.select("courseId", "courseName", "courseCover").findAll();
		} catch (DbException e) {
			return null;
		}
	}

	/** The record of this user's file at savePath, made if there is none. */
	private DownloadInfo record(String url, String label, String savePath, String userId, String courseId, String courseName,
			String courseCover) throws DbException {
		DownloadInfo info = mDb.selector(DownloadInfo.class).where("userId", "=", userId)
				.and("fileSavePath", "=", savePath).findFirst();
		if (info == null) {
			info = new DownloadInfo();
			info.state = DownloadState.WAITING;
			info.userId = userId;
			info.fileSavePath = savePath;
		}
		info.url = url;
		info.label = label;
		info.courseId = courseId;
		info.courseName = courseName;
		info.courseCover = courseCover;
		if (info.id == 0) {
			mDb.saveBindingId(info);
		}
		return info;
	}

	private void save(DownloadInfo info) {
		try {
			mDb.update(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private class Task implements Callback.ProgressCallback<File> {

		private final DownloadInfo mInfo;

		Task(DownloadInfo info) {
			mInfo = info;
		}

		private boolean live() {
			return mTasks.containsKey(mInfo.id);
		}

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStarted() {
			if (live()) {
				mInfo.state = DownloadState.STARTED;
				save(mInfo);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			if (live() && isDownloading) {
				mInfo.state = DownloadState.STARTED;
				mInfo.fileLength = total;
				mInfo.progress = total > 0 ? (int) (current * 100 / total) : 0;
				save(mInfo);
			}
		}

		@Override
		public void onSuccess(File result) {
			mInfo.state = DownloadState.FINISHED;
			mInfo.progress = 100;
			mInfo.fileLength = result.length();
			save(mInfo);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			mInfo.state = DownloadState.ERROR;
			save(mInfo);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			mInfo.state = DownloadState.STOPPED;
			save(mInfo);
		}

		@Override
		public void onFinished() {
			mTasks.remove(mInfo.id);
		}
	}
}
