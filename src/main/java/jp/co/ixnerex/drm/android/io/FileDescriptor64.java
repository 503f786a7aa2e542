/*
 * Seeks a file descriptor to an absolute byte offset with Os.lseek and SEEK_SET; the offset is a
 * long, so positions past 2 GiB work.
 */
package jp.co.ixnerex.drm.android.io;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 2GiBを超える位置へのシークを行います。
 */
public class FileDescriptor64 {

	/**
	 * 先頭からの絶対位置へシークし、シーク後の位置を返します。
	 */
	public static long seek64(FileDescriptor fd, long offset) throws IOException {
		try {
			return Os.lseek(fd, offset, OsConstants.SEEK_SET);
		} catch (ErrnoException e) {
			// An ErrnoException from lseek is rethrown wrapped in an IOException.
			throw new IOException(e);
		}
	}
}
