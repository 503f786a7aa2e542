/*
 * Reads /proc/mounts into Entry objects, one per line of at least four fields, keeping the mount
 * point, file system type and comma-separated options. MountPointMatcher takes a canonicalized
 * path and keeps the entry whose toString, the mount point, is the longest whole-component prefix
 * of it. getSdCardDirectories walks a fresh list and puts the external storage directory first
 * when its canonical path is a mount point. It then adds vfat/exfat mounts whose owner, as shown
 * by "ls -l -d", contains sdcard or media. Read and process errors are caught, leaving a partial
 * or empty list, or an empty owner string.
 */
package jp.co.ixnerex.toolbox.os;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 【Linux】マウントしているファイルシステム関連の補助機能を提供します。
 * /proc/mounts の内容を利用する機能を提供します。
 */
public class TbProcMounts {

	/**
	 * Not instantiable; all use goes through static methods and the nested classes.
	 */
	private TbProcMounts() {}

	/**
	 * "ls -l -d" の出力から所有者名を取得します。取得できない場合は空文字列を返します。
	 */
	private static String getFileOwner(String path) {
		// Runtime.exec(String) splits this string on whitespace, so the path reaches ls as a
		// single argument only when it contains no spaces.
		String command = "ls -l -d " + path;
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader =
				new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// With -d, ls lists the directory itself, so the first line is the one to parse.
			String line = reader.readLine();
			reader.close();
			process.destroy();
			if (line != null) {
				// In the usual ls -l layout the fields are permissions, link count, then owner, so
				// "drwxr-xr-x 2 system media ..." gives fields[2] = "system".
				String[] fields = line.split(" +");
				if (3 <= fields.length) {
					return fields[2];
				}
			}
		} catch (IOException e) {
			e.getMessage();
		}
		// Reached on IOException, on no output, or on fewer than three fields; the caller's
		// indexOf checks then find nothing.
		return "";
	}

	//------------------------------------------------------- stateless

	private static boolean containsIgnoreCase(String str,
	                                          String... args) {
		// Case-insensitive, and stops at the first match.
		for (int i = 0, s = args.length; i < s; ++i) {
			if (args[i].equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	//------------------------------------------------------- entry

	/**
	 * 【Linux】１マウントポイント情報を保持します。
	 */
	public static class Entry {

		/**
		 * Null until getAttrs first splits options.
		 */
		private String[] attrs;
		private final String mountPoint;
		private final String fileSystem;
		private final String options;

		private Entry(String mountPoint, String fileSystem, String options) {
			this.mountPoint = mountPoint;
			this.fileSystem = fileSystem;
			this.options = options;
		}

		/**
		 * Exact, case-sensitive comparison against each option token.
		 */
		private boolean hasAttr(String attr) {
			for (String s : getAttrs()) {
				if (s.equals(attr)) {
					return true;
				}
			}
			return false;
		}

		public static Entry make(String line) {
			// Splits on each single space or tab, so "rootfs / rootfs ro 0 0" gives raw[1] = "/",
			// raw[2] = "rootfs", raw[3] = "ro"; two separators in a row yield an empty token and
			// shift the fields.
			final String[] raw = line.split("[ \t]");
			if (raw.length < 4) {
				return null;
			}
			return
				new Entry(
					/* mount point */ raw[1],
					/* file system */ raw[2],
					/* options     */ raw[3]);
		}

		public String[] getAttrs() {
			if (attrs == null) {
				// Split once and cached; the same array is returned each time, so a caller's edits
				// to it affect later isReadOnly and isReadWrite results.
				attrs = options.split(",");
			}
			return attrs;
		}

		public String getFileSystem() {
			return fileSystem;
		}

		public String getMountPoint() {
			return mountPoint;
		}

		/**
		 * Both this and isReadWrite return false when the options hold neither token.
		 */
		public boolean isReadOnly() {
			return hasAttr("ro");
		}

		public boolean isReadWrite() {
			return hasAttr("rw");
		}

		@Override
		public String toString() {
			// MountPointMatcher compares paths through toString, so this must stay the bare mount
			// point.
			return mountPoint;
		}

	}

	//------------------------------------------------------- list

	/**
	 * 【Linux】マウントしている情報リストを保持します。
	 */
	public static class EntryList {

		/**
		 * Filled only by load, in file order; getList hands out this list itself.
		 */
		private final ArrayList<Entry> entries = new ArrayList<Entry>();

		private void load(BufferedReader reader) throws IOException {
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				Entry entry = Entry.make(line);
				if (entry != null) {
					entries.add(entry);
				}
			}
			// Closed only once the loop reaches end of stream.
			reader.close();
		}

		public static EntryList make() {
			EntryList list = new EntryList();
			try {
				File file = new File("/proc/mounts");
				// Entries read before an IOException stay in the list.
				list.load(new BufferedReader(new FileReader(file)));
			} catch (FileNotFoundException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			}
			return list;
		}

		public Entry getBestMatchEntry(String path) {
			// A new matcher per call, so earlier queries do not carry over; returns null when no
			// mount point matches.
			return new MountPointMatcher<Entry>(path).getBest(entries);
		}

		public ArrayList<Entry> getList() {
			return entries;
		}

	}

	//------------------------------------------------------- matcher

	public static String getMountPath(File dir) {
		try {
			// The canonical path resolves symlinks and "..", so a linked storage path can equal
			// its real mount point; on IOException the unresolved path is used.
			return dir.getCanonicalPath();
		} catch (IOException e) {
			e.getMessage();
		}
		return dir.getPath();
	}

	/**
	 * 【Linux】マウントポイントの参照を提供します。
	 * 与えられたファイルがどのパーティションに存在するかを判別する際に有効な情報を提供します。
	 */
	public static class MountPointMatcher<T> {

		private final String path;
		private T best;
		private int bestLength;

		public MountPointMatcher(String path) {
			// Only the queried path is canonicalized; mount points are compared exactly as given.
			this.path = getMountPath(new File(path));
			reset();
		}

		/**
		 * Results accumulate across calls until reset is invoked.
		 */
		public MountPointMatcher<T> fold(Iterable<T> list) {
			for (T entry : list) {
				fold(entry);
			}
			return this;
		}

		public MountPointMatcher<T> fold(T entry) {
			String point = entry.toString();
			// The longest mount point that is a whole-component prefix of the path wins. For
			// /mnt/sdcard/a, "/mnt/sdcard" (11 chars) beats "/" (1 char); /mnt/sdcard2 does not
			// match "/mnt/sdcard". On equal lengths the earlier entry stays, because the test is
			// strict.
			if (bestLength < point.length() && path.startsWith(point) && (path.length() == point.length()
					|| point.endsWith("/") || path.charAt(point.length()) == '/')) {
				this.best = entry;
				this.bestLength = point.length();
			}
			return this;
		}

		public T getBest() {
			return best;
		}

		public T getBest(Iterable<T> list) {
			return fold(list).getBest();
		}

		public MountPointMatcher<T> reset() {
			// -1 lets the first matching mount point of any length win.
			this.bestLength = -1;
			this.best = null;
			return this;
		}

	}

	/**
	 * 外部ストレージを先頭に、所有者名に sdcard または media を含む vfat/exfat のマウントポイントを列挙します。
	 */
	public static ArrayList<String> getSdCardDirectories() {
		ArrayList<String> result = new ArrayList<String>();
		File internalCard = Environment.getExternalStorageDirectory();
		String internalPath = getMountPath(internalCard);
		boolean appendedInternalCard = false;

		// Re-reads /proc/mounts on each call.
		for (Entry entry : EntryList.make().getList()) {
			String path = entry.getMountPoint();
			if (path.equals(internalPath)) {
				// When the external storage mount point appears on several lines, it is inserted
				// only once, at index 0.
				if (!appendedInternalCard) {
					// Adds the path as the platform returned it, not the canonical mount point.
					result.add(0, internalCard.getPath());
				}
				appendedInternalCard = true;
			} else {
				if (containsIgnoreCase(entry.getFileSystem(), "vfat", "exfat")) {
					// Starts one ls process per vfat/exfat mount; lowercasing lets owners such as
					// "SDCARD" match.
					String owner = getFileOwner(path).toLowerCase();
					if (0 <= owner.indexOf("sdcard") ||
					    0 <= owner.indexOf("media")) {
						result.add(path);
					}
				}
			}
		}
		return result;
	}

}
