package app.locale;

import icu.IcuLocales;

import java.util.Locale;

/** Utilities for locale-specific tasks. */
public abstract class LocaleUtils {

  /** Pseudo locales. */
  public static final Locale[] pseudoLocales =
      new Locale[] {
        new Locale("en", "XA"), // pseudo-accents
        new Locale("ar", "XB"), // pseudo-bidi
      };

  /**
   * Parses a language tag.
   */
  public static Locale parseLocale(String localeStr) {
    // Ill-formed input yields a partial or empty locale rather than an exception.
    return Locale.forLanguageTag(localeStr);
  }

  /**
   * Checks whether {@code first} and {@code second} represent the same language, ruling out
   * pseudo-locales.
   */
  public static boolean areEquivalentLocales(Locale first, Locale second) {
    // Equal locales match even when both are the same pseudo-locale, because this check runs
    // before the pseudo-locale checks.
    if (first.equals(second)) {
      return true;
    }

    // Then see if they represent to same language.
    if (!first.getLanguage().equals(second.getLanguage())) {
      return false;
    }

    // First we check the cases where one of them represent a special pseudo-locale.
    for (Locale pseudoLocale : pseudoLocales) {
      // A pseudo-locale on either side never matches a real locale of the same language.
      if (pseudoLocale.equals(first)) {
        return false;
      }
    }
    for (Locale pseudoLocale : pseudoLocales) {
      if (pseudoLocale.equals(second)) {
        return false;
      }
    }

    // Then we compare the scripts of their likely (maximized) forms.
    String l1 = IcuLocales.getScript(IcuLocales.addLikelySubtags(IcuLocales.forLocale(first)));
    // Only the script of first is tested for emptiness here. With no country on first, any country
    // on second matches.
    if (l1.isEmpty()) {
      // Without a script, fall back to matching the country.
      return first.getCountry().isEmpty() || first.getCountry().equals(second.getCountry());
    }

    // Locales of one language match when their maximized scripts agree.
    return l1.equals(IcuLocales.getScript(IcuLocales.addLikelySubtags(IcuLocales.forLocale(second))));
  }
}
