/*
 * Builds the language picker screen. onCreate fills the languages list with four options whose
 * labels come from string resources and whose codes are CN, TC, EN and JP. It marks the option
 * whose code equals the "current_lanuage" preference as selected, then shows the list through a
 * LanguageAdapter in a vertical RecyclerView.
 */
package net.zenlevik.mobilenow.config;

import app.core.AppUtils;

import language.LanguageAdapter;
import language.LanguageOption;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

public final class ChangeLanguageActivity extends BaseActivity {

   public static final int DEFAULT_POSITION = 0;
   /**
    * Filled only in onCreate, in display order; this same list instance is handed to the adapter,
    * so the selected flags set here are what the adapter sees.
    */
   public final ArrayList languages = new ArrayList();

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_change_language);
      View backView = findViewById(R.id.language_back);
      Intrinsics.checkNotNullExpressionValue(backView, "findViewById(...)");
      ((LinearLayout) backView).setOnClickListener(v -> finish());
      String simplifiedChinese = getResources().getString(R.string.lang_simplified_chinese);
      Intrinsics.checkNotNullExpressionValue(simplifiedChinese, "getString(...)");
      LanguageOption simplifiedChineseOption = new LanguageOption(simplifiedChinese, "CN");
      ArrayList options = this.languages;
      options.add(simplifiedChineseOption);
      String traditionalChinese = getResources().getString(R.string.lang_traditional_chinese);
      Intrinsics.checkNotNullExpressionValue(traditionalChinese, "getString(...)");
      options.add(new LanguageOption(traditionalChinese, "TC"));
      String english = getResources().getString(R.string.lang_english);
      Intrinsics.checkNotNullExpressionValue(english, "getString(...)");
      options.add(new LanguageOption(english, "EN"));
      String japanese = getResources().getString(R.string.lang_japanese);
      Intrinsics.checkNotNullExpressionValue(japanese, "getString(...)");
      options.add(new LanguageOption(japanese, "JP"));
      SharedPreferences sharedPreferences = AppUtils.preferences;
      // With no shared preferences or an empty saved value, no option is marked, so the list opens
      // with nothing selected.
      String savedLanguage = sharedPreferences != null ? sharedPreferences.getString("current_lanuage", "") : null;
      if (savedLanguage != null && savedLanguage.length() != 0) {
         for (Object option : options) {
            LanguageOption candidate = (LanguageOption) option;
            String optionCode = candidate.code;
            SharedPreferences currentPreferences = AppUtils.preferences;
            // The preference is read again for each option, and a code matches only by exact,
            // case-sensitive equality: a saved "EN" selects the English entry, but "en" selects
            // none.
            if (optionCode.equals(currentPreferences != null ? currentPreferences.getString("current_lanuage", "") : null)) {
               candidate.selected = true;
            }
         }
      }
      RecyclerView.Adapter languageAdapter = new LanguageAdapter(this, options);
      RecyclerView recyclerView = (RecyclerView) findViewById(R.id.language_list);
      recyclerView.setAdapter(languageAdapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      // Called after both the adapter and the layout manager are attached, so the list draws the
      // options with their selected flags.
      languageAdapter.notifyDataSetChanged();
   }
}
