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

import net.zenlevik.mobilenow.base.BaseActivity;

public final class ChangeLanguageActivity extends BaseActivity {

   public static final int DEFAULT_POSITION = 0;
   public final ArrayList languages = new ArrayList();

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(2131492896);
      View backView = findViewById(2131296373);
      Intrinsics.checkNotNullExpressionValue(backView, "findViewById(...)");
      ((LinearLayout) backView).setOnClickListener(v -> finish());
      String simplifiedChinese = getResources().getString(2131886397);
      Intrinsics.checkNotNullExpressionValue(simplifiedChinese, "getString(...)");
      LanguageOption simplifiedChineseOption = new LanguageOption(simplifiedChinese, "CN");
      ArrayList options = this.languages;
      options.add(simplifiedChineseOption);
      String traditionalChinese = getResources().getString(2131886347);
      Intrinsics.checkNotNullExpressionValue(traditionalChinese, "getString(...)");
      options.add(new LanguageOption(traditionalChinese, "TC"));
      String english = getResources().getString(2131886324);
      Intrinsics.checkNotNullExpressionValue(english, "getString(...)");
      options.add(new LanguageOption(english, "EN"));
      String japanese = getResources().getString(2131886396);
      Intrinsics.checkNotNullExpressionValue(japanese, "getString(...)");
      options.add(new LanguageOption(japanese, "JP"));
      SharedPreferences sharedPreferences = AppUtils.preferences;
      String savedLanguage = sharedPreferences != null ? sharedPreferences.getString("current_lanuage", "") : null;
      if (savedLanguage != null && savedLanguage.length() != 0) {
         for (Object option : options) {
            LanguageOption candidate = (LanguageOption) option;
            String optionCode = candidate.code;
            SharedPreferences currentPreferences = AppUtils.preferences;
            if (optionCode.equals(currentPreferences != null ? currentPreferences.getString("current_lanuage", "") : null)) {
               candidate.selected = true;
            }
         }
      }
      RecyclerView.Adapter languageAdapter = new LanguageAdapter(this, options);
      RecyclerView recyclerView = (RecyclerView) findViewById(2131296843);
      recyclerView.setAdapter(languageAdapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      languageAdapter.notifyDataSetChanged();
   }
}
