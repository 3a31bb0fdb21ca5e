package com.calbenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbenor.MainActivity;
import com.calbenor.R;
import com.calbenor.base.FatherActivity;
import com.calbenor.utils.language.Consts;
import com.calbenor.utils.language.MultiLanguageUtil;
import com.calbenor.utils.language.SPUtils;

import java.util.Locale;

/**
 * 修改语言
 */
public class ModificationLanguageActivity extends FatherActivity {
	private RadioGroup rbgroup;
	private RadioButton rbSystem, rbZh, rbFr, rbDe, rbEn, rbJa,rbIn,rbPt;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modification_language;
	}

	@Override
	protected void initValues() {
		MultiLanguageUtil.initSwLanguageMethod();
	}

	@Override
	protected void initView() {
		setSystemStatusBarColor(R.color.color_FFFFFF, true);
		rbgroup = findViewById(R.id.rbgroup);
		rbSystem = findViewById(R.id.rb0);
		rbZh = findViewById(R.id.rbZh);
		rbFr = findViewById(R.id.rbFr);
		rbDe = findViewById(R.id.rbDe);
		rbEn = findViewById(R.id.rbEn);
		rbJa = findViewById(R.id.rb5);
		rbIn = findViewById(R.id.rb6);
		rbPt = findViewById(R.id.rb7);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	@Override
	protected void doOperate() {
		initData();
	}

	/**
	 * Checks the saved language option and switches the language when another option is chosen
	 */
	private void initData() {
		String language = SPUtils.getLanguageString(this, Consts.LOCALE_LANGUAGE);
		String country = SPUtils.getLanguageString(this, Consts.LOCALE_COUNTRY);

		// An empty language or country means the app follows the system, shown by rbSystem. A
		// saved pair that matches no branch leaves every button unchecked.
		if (TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
			rbgroup.check(rbSystem.getId());
		} else if (language.equals("zh") && country.equals("CN")) {
			rbgroup.check(rbZh.getId());
		} else if (language.equals("fr") && country.equals("FR")) {
			rbgroup.check(rbFr.getId());
		} else if (language.equals("de") && country.equals("DE")) {
			rbgroup.check(rbDe.getId());
		} else if (language.equals("en") && country.equals("US")) {
			rbgroup.check(rbEn.getId());
		} else if (language.equals("ja") && country.equals("JP")) {
			rbgroup.check(rbJa.getId());
		} else if (language.equals(new Locale("in").getLanguage()) && country.equals("ID")) {
			rbgroup.check(rbIn.getId());
		} else if (language.equals("pt") && country.equals("PT")) {
			rbgroup.check(rbPt.getId());
		}
		// The listener is attached only after the initial check, so restoring the saved choice
		// does not itself trigger a language change and restart.
		rbgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// rbSystem follows the system. The system language maps to a supported locale, with
				// Chinese split by its tag into zh_CN or zh_TW, and any other language falls back
				// to en_US. changeFlag false marks this as not an explicit pick.
				if (checkedId == rbSystem.getId()) {
					if (Consts.SYSTEM_LANGUAGE.equals("zh") && (Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hans") || Consts.SYSTEM_TOLANGUAGETAG.equals("zh-CN"))) {
						changeLanguage("zh", "CN", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("zh") && Consts.SYSTEM_TOLANGUAGETAG.contains("zh-Hant")) {// 如果中文“台湾”
						changeLanguage("zh", "TW", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("en")) {
						changeLanguage("en", "US", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("fr")) {
						changeLanguage("fr", "FR", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("de")) {
						changeLanguage("de", "DE", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("ja")) {
						changeLanguage("ja", "JP", false);
					} else if (Consts.SYSTEM_LANGUAGE.equals("pt")) {
						changeLanguage("pt", "PT", false);
					} else { // 其他语言默认为英语
						changeLanguage("en", "US", false);
					}
				} else if (checkedId == rbZh.getId()) {
					changeLanguage("zh", "CN", true);
				} else if (checkedId == rbFr.getId()) {
					changeLanguage("fr", "FR", true);
				} else if (checkedId == rbDe.getId()) {
					changeLanguage("de", "DE", true);
				} else if (checkedId == rbEn.getId()) {
					changeLanguage("en", "US", true);
				} else if (checkedId == rbJa.getId()) {
					changeLanguage("ja", "JP", true);
				} else if (checkedId == rbIn.getId()) {
					changeLanguage("in", "ID", true);
				} else if (checkedId == rbPt.getId()) {
					changeLanguage("pt", "PT", true);
				}
			}
		});
	}

	private void changeLanguage(String language, String country, boolean changeFlag) {
		// Following the system clears the saved pair, so on the next visit initData finds it empty
		// and checks rbSystem.
		if (!changeFlag) {
			SPUtils.saveLanguageString(this, Consts.LOCALE_LANGUAGE, "");
			SPUtils.saveLanguageString(this, Consts.LOCALE_COUNTRY, "");
		}

		MultiLanguageUtil.changeAppLanguage(this, new Locale(language, country), changeFlag);
		// MainActivity is relaunched and this screen closes, so the new locale appears on a newly
		// created main screen.
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainIntent);
		finish();
	}

}
