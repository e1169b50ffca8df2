package download.cache;

/** How the download-manager facade lists downloads: DEFAULT shows every download of the app. */
public enum SettingsMode {
    DEFAULT,
    BY_PACKAGE
}
