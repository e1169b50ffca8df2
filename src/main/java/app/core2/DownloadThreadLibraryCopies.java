// Library-copy parts of the merged class DownloadThread (platform DownloadProvider UpdateThread copies:
// app-store download sync, case 0, and DownloadService update pass, case 2 with processDownloads and
// scheduleWakeup; AOSP browser plug-in cleanup, case 1; per shared/analysis): left out of the build
// (pom.xml); the program's own parts are in DownloadThread. The original declaration is nested
// below so that its lines stay verbatim.
package app.core2;

import app.broadcast.LocalBroadcaster;
import app.util.FileUtils;
import download.cache.DownloadConstants;
import download.cache.DownloadInfo;
import net.zenlevik.mobilenow.downloader.provider.DownloadReceiver;
import net.zenlevik.mobilenow.downloader.provider.DownloadService;
import suggest.SuggestHolder;

public final class DownloadThreadLibraryCopies {
public final class DownloadThread extends Thread {
	public final int taskType;
	public final Object target;

	/**
	 * Syncs the in-memory download map with the provider and repeats while updatePending is set.
	 * It exits only after clearing service.updateThread under the service lock, so a later request
	 * either finds a running pass or starts a new thread.
	 */
	private final void processDownloads() {
		Process.setThreadPriority(10);
		while (true) {
			boolean activeExists = false;
			long minDelay = Long.MAX_VALUE;
			while (true) {
				DownloadService service = (DownloadService) target;
				// Check whether another update pass was requested
				synchronized (service) {
					// Only the thread registered on the service may run passes. A second thread
					// would edit the same map concurrently.
					if (service.updateThread != this) {
						throw new IllegalStateException("multiple UpdateThreads in DownloadService");
					}

					if (!service.updatePending) {
						service.updateThread = null;
						// activeExists and minDelay come from the last completed pass. They decide
						// whether the service stops and when the wakeup alarm fires.
						if (activeExists == false) {
							service.stopSelf();
						}
						if (minDelay != Long.MAX_VALUE) {
							scheduleWakeup(minDelay);
						}
						return;
					}
					service.updatePending = false;
				}

				// Clean up in-memory state to match in-db state
				HashMap downloads = service.downloads;
				synchronized (downloads) {
					long now = System.currentTimeMillis();

					// Ids still in this set after the cursor walk no longer have a row, and they
					// are removed below.
					HashSet keys = new HashSet(service.downloads.keySet());
					Cursor downCursor = service.getContentResolver().query(DataUtils.CONTENT_URI, null, null, null, null);
					if (downCursor == null) {
						break;
					}
					try {
						DownloadCursorHelper downloadCursorHelper = new DownloadCursorHelper(service.getContentResolver(), 22, downCursor);
						int indexId = downCursor.getColumnIndexOrThrow("_id");
						int logLevel = DownloadConstants.LOG_LEVEL;
						downCursor.moveToFirst();
						activeExists = false;
						minDelay = Long.MAX_VALUE;
						while (downCursor.isAfterLast() == false) {
							long downloadId = downCursor.getLong(indexId);
							keys.remove(downloadId);
							DownloadInfo downloadInfo = (DownloadInfo) service.downloads.get(downloadId);
							if (downloadInfo != null) {
								int wasState = downloadInfo.state;
								int wasStatus = downloadInfo.code;
								downloadCursorHelper.updateFrom(downloadInfo);
								logLevel = DownloadConstants.LOG_LEVEL;
								// Either transition into a finished status cancels that download's
								// notification.
								int finished = wasState == 1 && downloadInfo.state != 1 && DataUtils.isStatusFinished(downloadInfo.code) ? 1 : 0;
								int becameFinished = (!DataUtils.isStatusFinished(wasStatus) && DataUtils.isStatusFinished(downloadInfo.code)) ? 1 : 0;
								if (finished != 0 || becameFinished != 0) {
									service.notifier.cancelNotification(downloadInfo.id);
								}
								downloadInfo.touch(now);
							} else {
								downloadInfo = downloadCursorHelper.createInfo(service, service.notifier);
								service.downloads.put(downloadInfo.id, downloadInfo);
								logLevel = DownloadConstants.LOG_LEVEL;
								downloadInfo.touch(now);
							}

							if (DataUtils.isStatusFinished(downloadInfo.code) && downloadInfo.state == 1) {
								activeExists = true;
							}

							// Time until the download may run again; -1 when finished
							long delay;
							if (DataUtils.isStatusFinished(downloadInfo.code)) {
								delay = -1L;
							} else if (downloadInfo.code == 194) {
								long restartTime = downloadInfo.computeDelay(now);
								// A restart time already in the past yields 0, meaning run now.
								// For example, restartTime = now + 5000 gives a delay of 5000 ms.
								delay = restartTime > now ? restartTime - now : 0L;
							} else {
								delay = 0L;
							}

							// The smallest positive delay becomes the wakeup time. A delay of 0
							// keeps the service from stopping.
							if (delay == 0L) {
								activeExists = true;
							} else if (delay > 0L && delay < minDelay) {
								minDelay = delay;
							}
							downCursor.moveToNext();
						}
					} finally {
						downCursor.close();
					}

					for (Long downloadId : (HashSet<Long>) keys) {
						DownloadService.removeDownload(service, downloadId);
					}

					// Persisted after stale entries are removed, so the store matches the map.
					service.store.persist(service.downloads.values());

					// For entries flagged deleted, the file goes first and then the row. A file
					// that cannot be deleted is logged, and its row is still removed.
					for (DownloadInfo downloadInfo2 : (Collection<DownloadInfo>) service.downloads.values()) {
						if (downloadInfo2.deleted) {
							String fileName = downloadInfo2.filePath;
							try {
								if (TextUtils.isEmpty(fileName) == false) {
									new File(fileName).delete();
								}
							} catch (Exception exception) {
								Log.w("DownloadManager", "file: '" + fileName + "' couldn't be deleted", exception);
							}

							service.getContentResolver().delete(DataUtils.CONTENT_URI, "_id = ? ",
									new String[]{String.valueOf(downloadInfo2.id)});
						}
					}
				}
			}
		}
	}

	/**
	 * Sets a one-shot broadcast to DownloadReceiver delay ms from now. Type 0 is RTC_WAKEUP and
	 * 1073741824 is FLAG_ONE_SHOT.
	 */
	public void scheduleWakeup(long delay) {
		DownloadService service = (DownloadService) target;
		AlarmManager alarmManager = (AlarmManager) service.getSystemService("alarm");
		if (alarmManager == null) {
			Log.e("DownloadManager", "couldn't get alarm manager");
			return;
		}
		int logLevel = DownloadConstants.LOG_LEVEL;
		Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
		intent.setClassName(service, DownloadReceiver.class.getName());
		alarmManager.set(0, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(service, 0, intent, 1073741824));
	}

	@Override
	public final void run() {
		// Branches: 0 syncs app store downloads, 1 clears plugin files, 2 syncs the download
		// service, 3 trims finished rows, 4 runs the sync steps, and any other value clears app
		// store and browser data.
		switch (taskType) {
			case 0: {
				Process.setThreadPriority(10);

				while (true) {
					VpnTunnelConfigurator configurator = (VpnTunnelConfigurator) target;
					// Check whether another update pass was requested
					synchronized (configurator) {
						// routeTable holds the thread registered for this configurator, and
						// defaultRouteSet serves as its pending flag.
						if ((DownloadThread) configurator.routeTable != this) {
							throw new IllegalStateException("multiple UpdateThreads in DownloadService");
						}

						if (!configurator.defaultRouteSet) {
							configurator.routeTable = null;
							return;
						}
						configurator.defaultRouteSet = false;
					}

					TreeMap downloads = (TreeMap) configurator.configText;
					synchronized (downloads) {
						System.currentTimeMillis();

						HashSet linecount = new HashSet(((TreeMap) configurator.configText).keySet());
						// Only rows hidden from the downloads UI are read.
						Cursor downCursor = ((DownloadService) configurator.localAddress).getContentResolver().query(DataUtils.CONTENT_URI, null,
								"is_visible_in_downloads_ui=?", new String[]{"0"}, null);

						// The pending flag is already cleared, so the next iteration returns
						// unless another request has arrived.
						if (downCursor == null) {
							continue;
						}

						try {
							DownloadCursorHelper dch = new DownloadCursorHelper(((DownloadService) configurator.localAddress).getContentResolver(),
									22, downCursor);
							int indexId = downCursor.getColumnIndexOrThrow("_id");
							downCursor.moveToFirst();

							while (downCursor.isAfterLast() == false) {
								long downloadId = downCursor.getLong(indexId);
								linecount.remove(downloadId);
								DownloadInfo downloadInfo = (DownloadInfo) ((TreeMap) configurator.configText).get(downloadId);
								if (downloadInfo != null) {
									int wasState = downloadInfo.state;
									int wasStatus = downloadInfo.code;
									dch.updateFrom(downloadInfo);
									boolean finished = (wasState == 1 && downloadInfo.state != 1 && DataUtils.isStatusFinished(downloadInfo.code)) ? true : false;
									boolean becameFinished = (!DataUtils.isStatusFinished(wasStatus) && DataUtils.isStatusFinished(downloadInfo.code)) ? true : false;
									if (finished || becameFinished) {
										((DownloadCursorHelper) configurator.vpnSession).cancelNotification(downloadInfo.id);
									}
								} else {
									DownloadInfo created = dch.createInfo((DownloadService) configurator.localAddress, (DownloadCursorHelper) configurator.vpnSession);
									((TreeMap) configurator.configText).put(created.id, created);
								}
								downCursor.moveToNext();
							}
						} finally {
							downCursor.close();
						}

						for (Long downloadId : (HashSet<Long>) linecount) {
							VpnTunnelConfigurator.cancelTask(configurator, downloadId);
						}

						// Listeners receive ACTION_APPSTORE_DOWNLOAD_CHANGE only after the store
						// and the download states are updated.
						Collection values = ((TreeMap) configurator.configText).values();
						((CertStore) configurator.vpnService).refresh(values);
						VpnTunnelConfigurator.updateDownloadStates(configurator, values);
						LocalBroadcaster.getInstance((DownloadService) configurator.localAddress)
								.sendBroadcast(new Intent("ACTION_APPSTORE_DOWNLOAD_CHANGE"));
					}
				}
			}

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

			case 2:
				processDownloads();
				return;
		}
	}

	/**
	 * App store sync thread, taskType 0.
	 */
	public DownloadThread(VpnTunnelConfigurator reader) {
		super("AppStore Download Service");
		taskType = 0;
		target = reader;
	}

	/**
	 * Download service thread, taskType 2.
	 */
	public DownloadThread(DownloadService downloadService) {
		super("Download Service");
		taskType = 2;
		target = downloadService;
	}
}
}
