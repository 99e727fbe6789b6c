// Stand-in for the maker's unserved utility library (dev.mirror.library.android): the states of a
// download task.
package dev.mirror.library.android.util.download;

public enum DownloadState {
	WAITING, STARTED, FINISHED, STOPPED, ERROR
}
