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
      View viewFindViewById = findViewById(2131296373);
      Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
      ((LinearLayout) viewFindViewById).setOnClickListener(v -> finish());
      String string = getResources().getString(2131886397);
      Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
      LanguageOption languageOption = new LanguageOption(string, "CN");
      ArrayList arrayList = this.languages;
      arrayList.add(languageOption);
      String string2 = getResources().getString(2131886347);
      Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
      arrayList.add(new LanguageOption(string2, "TC"));
      String string3 = getResources().getString(2131886324);
      Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
      arrayList.add(new LanguageOption(string3, "EN"));
      String string4 = getResources().getString(2131886396);
      Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
      arrayList.add(new LanguageOption(string4, "JP"));
      SharedPreferences sharedPreferences = AppUtils.preferences;
      String string5 = sharedPreferences != null ? sharedPreferences.getString("current_lanuage", "") : null;
      if (string5 != null && string5.length() != 0) {
         for (Object option : arrayList) {
            LanguageOption languageOption2 = (LanguageOption) option;
            String str = languageOption2.code;
            SharedPreferences sharedPreferences2 = AppUtils.preferences;
            if (str.equals(sharedPreferences2 != null ? sharedPreferences2.getString("current_lanuage", "") : null)) {
               languageOption2.selected = true;
            }
         }
      }
      RecyclerView.Adapter languageAdapter = new LanguageAdapter(this, arrayList);
      RecyclerView recyclerView = (RecyclerView) findViewById(2131296843);
      recyclerView.setAdapter(languageAdapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      languageAdapter.notifyDataSetChanged();
   }
}
