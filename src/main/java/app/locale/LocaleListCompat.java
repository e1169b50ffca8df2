/*
 * Wraps a platform locale list so locale lists can be built from comma-separated language tags,
 * then compared, hashed and printed through the wrapped list.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/** A helper for {@link LocaleList}. */
public final class LocaleListCompat {

  public static final LocaleListCompat EMPTY;

  static {
    EMPTY = new LocaleListCompat(new PlatformLocaleList(LocaleLists.create()));
  }

  public final PlatformLocaleList list;

  public LocaleListCompat(PlatformLocaleList list) {
    this.list = list;
  }

  /**
   * Parses language tags separated by commas, e.g. "en-US,fr-CA".
   */
  public static LocaleListCompat forLanguageTags(String str) {
    // Null or empty input returns the shared EMPTY instance instead of building a new list.
    if (str == null || str.isEmpty()) {
      return EMPTY;
    }

    // The -1 limit keeps trailing empty pieces, so "en-US," yields two tags, the second parsed
    // from an empty string.
    String[] nameStrings = str.split(",", -1);

    Locale[] javaLocaleArray = new Locale[nameStrings.length];
    for (int index = 0; index < javaLocaleArray.length; index++) {
      javaLocaleArray[index] = LocaleUtils.parseLocale(nameStrings[index]);
    }

    return new LocaleListCompat(new PlatformLocaleList(LocaleLists.create(javaLocaleArray)));
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof LocaleListCompat
        && list.equals(((LocaleListCompat) other).list);
  }

  @Override
  public int hashCode() {
    return list.localeList.hashCode();
  }

  @Override
  public String toString() {
    return list.localeList.toString();
  }
}
