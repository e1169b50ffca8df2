// Library-copy part of the merged class DownloadThread (AOSP browser plug-in cleanup, case 1; per
// shared/analysis): left out of the build (pom.xml); the program's own parts, with the downloads
// cases 0 and 2, are in DownloadThread. The original declaration is nested below so that its lines
// stay verbatim.
package app.core2;

import app.util.FileUtils;
import suggest.SuggestHolder;

public final class DownloadThreadLibraryCopies {
public final class DownloadThread extends Thread {
	public final int taskType;
	public final Object target;

	@Override
	public final void run() {
		// Branches: 0 syncs app store downloads, 1 clears plugin files, 2 syncs the download
		// service, 3 trims finished rows, 4 runs the sync steps, and any other value clears app
		// store and browser data.
		switch (taskType) {
			case 1: {
				Process.setThreadPriority(10);
				// Removes entries of app_plugins accepted by ExtensionFilter(0). gears is checked
				// only when app_plugins exists.
				String dataDir = ((Context) ((SuggestHolder) target).context).getApplicationInfo().dataDir;
				File plugins = new File(FileUtils.joinPath(new StringBuilder().append(dataDir), File.separator, "app_plugins"));
				if (plugins.exists()) {
					File[] childrenList = plugins.listFiles(new ExtensionFilter(0));
					int k = 0;
					while (k < childrenList.length) {
						if (childrenList[k].isDirectory()) {
							deleteRecursively(childrenList[k]);
						} else {
							childrenList[k].delete();
						}
						++k;
					}
					File old = new File(FileUtils.joinPath(new StringBuilder().append(dataDir), File.separator, "gears"));
					if (old.exists()) {
						deleteRecursively(old);
					}
				}
				return;
			}

		}
	}
}
}
