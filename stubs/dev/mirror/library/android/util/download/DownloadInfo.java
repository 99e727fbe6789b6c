// Stand-in for the maker's unserved utility library (dev.mirror.library.android): one download
// record (a lesson of a course for a user), kept in xUtils' database. Records with the same id
// are the same task.
package dev.mirror.library.android.util.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "download")
public class DownloadInfo {

	@Column(name = "id", isId = true)
	long id;
	@Column(name = "state")
	DownloadState state;
	@Column(name = "url")
	String url;
	@Column(name = "label")
	String label;
	@Column(name = "fileSavePath")
	String fileSavePath;
	@Column(name = "progress")
	int progress;
	@Column(name = "fileLength")
	long fileLength;
	@Column(name = "userId")
	String userId;
	@Column(name = "courseId")
	String courseId;
	@Column(name = "courseName")
	String courseName;
	@Column(name = "courseCover")
	String courseCover;

	public DownloadInfo() {
	}

	public long getId() {
		return id;
	}

	public DownloadState getState() {
		return state;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	/** Percent, 0..100. */
	public int getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getCourseId() {
		return courseId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
