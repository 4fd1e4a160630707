/*
 * Abstract lock-screen layout that finds several clock child views after inflation, shows one of
 * them by a numeric style, and keeps their color, font, header text, custom text and a lunar-date
 * line in step with settings read through subclass hooks. onFinishInflate loads the lunar
 * settings, then applies style, header color, font, header text and custom text in that order.
 * updateTime, which does nothing while isVisible is false, refreshes the lunar text, has the
 * current clock draw the time and formats the day-of-month line from that clock's date pattern.
 * lastText is shared: updateLunarText writes it and updateTime appends it for style 1.
 * setVisibilityState starts or stops the second hand inside sonyContainer.
 */
package app.keyguard.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.icu.text.SimpleDateFormat;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torvodor.optools.R;
import com.torvodor.optools.module.view.CustomTextView;
import com.torvodor.optools.module.view.MiuiLeftTopLargeClock;
import com.torvodor.optools.module.view.OPPOLeftTopClock;
import com.torvodor.optools.module.view.OnePlusLeftTopClock;
import com.torvodor.optools.module.view.SamsungCenterClock;
import com.torvodor.optools.module.view.SonyClockContainer;
import com.torvodor.optools.module.view.TypographicClock;
import com.torvodor.optools.module.view.sonyclockloops.SecondHand;
import com.torvodor.optools.module.view.sonyclockloops.SonyClockLoops;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import app.feedback.alerts.HookUtils;

import dkui.fod.animation.DkuiUtils;

@SuppressLint("NewApi")
public abstract class BaseDateTimeView extends LinearLayout {

	/**
	 * setVisibilityState compares this with a second key, and only a match forces the second hand
	 * active.
	 */
	public String viewKey = "DkuiCustomDateTimeView";
	public Context context;
	public CustomTextView customTextView;
	public SonyClockContainer sonyContainer;
	/**
	 * -1 means the default view is shown and no clock is current.
	 */
	public int clockStyle = -1;
	public String lastText = "";
	public Calendar calendar = Calendar.getInstance();
	/**
	 * setClockColor repaints only when the value changes, so a first call with -1 does nothing.
	 */
	public int clockColor = -1;
	/**
	 * 0 turns the lunar line off; loadSettings replaces this value.
	 */
	public int lunarMode = 1;
	public int lunarStyle = 1;
	public LunarDate lunarDate;
	public boolean isVisible = false;

	/**
	 * A clock's position in this array is its style number; setClockStyleAndVisibility picks
	 * currentClock by that index.
	 */
	public ClockDisplay[] clockViews;
	public ClockDisplay currentClock;

	public ViewGroup clockContainer;
	public TypographicClock typographicClock;
	public OnePlusLeftTopClock onePlusClock;
	public OPPOLeftTopClock oppoClock;
	public MiuiLeftTopLargeClock miuiClock;
	public SamsungCenterClock samsungClock;
	public TextView dayOfMonthView;
	public View defaultView;
	public TextView lunarTextView;

	public BaseDateTimeView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		handler = new Handler();
	}

	/** 设置 View 的对齐方式和起始边距 */
	public void setViewGravity(View view, int gravity, int marginStart) {
		// The cast expects LinearLayout params, so the view must be a direct child of a
		// LinearLayout; a null view is ignored.
		if (view != null) {
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			lp.gravity = gravity;
			lp.setMarginStart(marginStart);
			view.setLayoutParams(lp);
		}
	}

	public abstract String getCustomTextKey();

	public abstract String getHeaderTextKey();

	public void updateCustomText() {
		if (customTextView != null) {
			String string = DkuiUtils.getStringSetting(context, getCustomTextKey());
			customTextView.setCustomText(string);
		}
	}

	/**
	 * The calendar argument is reset to now. LunarDate is rebuilt only on a new day, and views are
	 * updated only when the formatted text changes, so repeated calls within a day cost one format
	 * and one compare.
	 */
	public void updateLunarText(boolean loadSettings, Calendar calendar) {
		if (loadSettings) {
			loadSettings();
		}
		if (lunarMode == 0)
			return;

		calendar.setTimeInMillis(System.currentTimeMillis());
		if (lunarDate == null || lunarDate.isDifferentDay(calendar)) {
			lunarDate = new LunarDate(calendar);
		}
		String m = lunarDate.format(context, lunarStyle);
		if (!m.equals(lastText)) {
			lunarTextView.setText(m);
			lastText = m;
			sonyContainer.setLunarString(m);
		}
	}

	/**
	 * The lunar line is hidden for style 1, where updateTime appends the lunar text to the date
	 * instead, and when the container's own clock shows it.
	 */
	public void updateLunarVisibility() {
		boolean isSonyShow = sonyContainer.clockVisible;
		boolean isGoodWelcome = (clockStyle == 1 || isSonyShow);
		lunarTextView.setVisibility(lunarMode > 0 && !isGoodWelcome ? VISIBLE : GONE);
		sonyContainer.setLunarVisibility(lunarMode);
	}

	public void updateHeaderText() {
		if (typographicClock == null) return;
		String string = DkuiUtils.getStringSetting(context, getHeaderTextKey());
		// A null setting leaves the current label in place.
		if (string != null) {
			typographicClock.colorLabel = string;
			typographicClock.updateDisplay();
		}
	}

	public void loadSettings() {
		// The default passed on is 1 when the system language starts with the Chinese code, for
		// example zh, otherwise 0; the subclass decides the final mode.
		lunarMode = resolveLunarMode(Resources.getSystem().getConfiguration().locale.getLanguage()
				.startsWith(Locale.CHINESE.getLanguage()) ? 1 : 0
		);
		lunarStyle = getLunarStyle();
		updateLunarVisibility();
	}

	public abstract int resolveLunarMode(int defaultMode);
	public abstract int getLunarStyle();
	public abstract int getUseSystemFont();
	public void applySystemFont() {
		// A setting of 1 selects the system font; any other value clears it. clockViews must
		// exist, so this runs after onFinishInflate.
		boolean useSystem = (getUseSystemFont() == 1);
		for (ClockDisplay c : clockViews)
			c.setUseSystemFont(useSystem);
	}

	public int getLayoutGravity() {
		// 1 equals Gravity.CENTER_HORIZONTAL and is used when no clock is current.
		return (currentClock != null) ? currentClock.getLayoutGravity() : 1;
	}

	public abstract int getClockStyle();

	public abstract int getClockHeaderColor();

	/**
	 * Walks the tree depth-first, recoloring every TextView and leaving other leaf views
	 * unchanged.
	 */
	public final void setTextColorRecursive(ViewGroup viewGroup, int color) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				setTextColorRecursive((ViewGroup) child, color);
			} else if (child instanceof TextView) {
				((TextView) child).setTextColor(color);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		clockContainer = findViewById(R.id.dkui_keyguard_clock_view_xp);
		typographicClock = findViewById(R.id.custom_textclock_view_xp);
		onePlusClock = findViewById(R.id.keyguard_two_textclock_container_xp);
		if (onePlusClock != null) {
			// The two-line clock's height is fixed at 411 pixels.
			LayoutParams lp = (LayoutParams) onePlusClock.getLayoutParams();
			lp.height = 411;
			onePlusClock.setLayoutParams(lp);
		}
		oppoClock = findViewById(R.id.oppo_keyguard_clock_container_xp);
		miuiClock = findViewById(R.id.miui_keyguard_clock_container_xp);
		samsungClock = findViewById(R.id.sam_keyguard_text_clock_xp);
		sonyContainer = findViewById(R.id.sony_clock_container_root);

		// Index order matters: 0 to 4 are the single clocks, and styles 5 and 6 both map to
		// sonyContainer.
		clockViews = new ClockDisplay[] {
				typographicClock,
				onePlusClock,
				oppoClock,
				miuiClock,
				samsungClock,
				sonyContainer,
				sonyContainer
		};

		customTextView = findViewById(R.id.keyguard_custom_text_xp);
		dayOfMonthView = findViewById(R.id.day_of_month_xp);
		lunarTextView = findViewById(R.id.lockscreen_lunar_text_xp);

		loadSettings();   // 先加载农历设置
		// force applies the style even when getClockStyle returns the initial -1.
		setClockStyleAndVisibility(true);
		applyHeaderColor();
		applySystemFont();
		updateHeaderText();
		updateCustomText();
	}

	public void applyHeaderColor() {
		int color = getClockHeaderColor();
		// Only these two clocks take the header color.
		if (typographicClock != null) {
			typographicClock.setClockColor(color);
		}
		if (onePlusClock != null) {
			onePlusClock.setClockColor(color);
		}
	}

	public void setClockColor(int color) {
		if (clockColor != color) {
			clockColor = color;
			ViewGroup rootView = this;
			// Recolors every TextView under this layout, then the container's own text.
			setTextColorRecursive(rootView, color);
			sonyContainer.setTextColor(color);
		}
	}

	public void setClockStyleAndVisibility(boolean force) {
		int style = getClockStyle();
		if (clockStyle == style && !force) return;

		clockStyle = style;

		// Styles 5, 6 and 10 hide the shared clock container.
		boolean showContainer = (style != 10 && style != 5 && style != 6);
		clockContainer.setVisibility(showContainer ? VISIBLE : GONE);

		boolean showDefault = (style == -1);
		if (defaultView != null) {
			defaultView.setVisibility(showDefault ? VISIBLE : GONE);
		}

		for (ClockDisplay clock : clockViews) {
			clock.setClockStyle(style);
		}

		// Style -1 or 10 leaves no current clock; otherwise, for example, style 5 selects
		// sonyContainer.
		currentClock = (!showDefault && style != 10) ? clockViews[style] : null;

		// Day-of-month is hidden for the default view and for style 3.
		boolean hideDayOfMonth = (clockStyle == -1 || clockStyle == 3);
		dayOfMonthView.setVisibility(hideDayOfMonth ? GONE : VISIBLE);
		updateLunarVisibility();
		onClockStyleChanged();
	}

	public abstract void onClockStyleChanged();

	public Handler handler;

	/** 更新可见状态，并启动或停止 Sony 表盘的秒针 */
	public void setVisibilityState(boolean visible) {
		// updateTime is skipped while this is false.
		isVisible = visible;
		SonyClockContainer sonyClockContainer = sonyContainer;
		String vk = viewKey;
		if (visible) {
			SonyClockLoops loops = sonyClockContainer.loopsClock;
			Objects.requireNonNull(loops);
			// Only for that key is the second hand marked active and redrawn at once.
			if ("DkuiAodDateTimeView".equals(vk)) {
				SecondHand aodSecondHand = loops.secondHand;
				aodSecondHand.active = true;
				aodSecondHand.invalidate();
			}
			SecondHand secondHand = loops.secondHand;
			// A pending tick is cleared, and when the hand is not active its tick runnable is also
			// removed from the handler.
			if (secondHand.scheduled) {
				secondHand.scheduled = false;
				if (!secondHand.active) {
					Handler handler = secondHand.handler;
					Runnable runnable = secondHand.tickRunnable;
					handler.removeCallbacks(runnable);
				}
			}
			// The hour format is read again each time the view becomes visible.
			loops.is24Hour = DateFormat.is24HourFormat(loops.getContext());
			SecondHand secondHand2 = loops.secondHand;
			// The refresh is posted, so it runs on the view's thread after this call returns.
			secondHand2.post(() -> secondHand2.refresh(vk, loops));
		} else {
			sonyClockContainer.loopsClock.stop();
		}
	}

	public void updateTime() {
		if (!isVisible) return;
		calendar.setTimeInMillis(System.currentTimeMillis());

		// false keeps the settings loaded earlier, so each tick only refreshes the text.
		updateLunarText(false, calendar);

		// With the default style or no current clock, only the lunar text is updated.
		if (clockStyle != -1 && currentClock != null) {
			currentClock.updateTimeDisplay(calendar, DateFormat.is24HourFormat(getContext()));
			String text = currentClock.getDatePattern();
			if (HookUtils.isNotEmpty(text)) {
				boolean isGoetterDamerung = (clockStyle == 1 && lunarMode > 0);
				boolean finalDamerung = isGoetterDamerung;
				// The pattern comes from the current clock and is parsed again on every tick.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(text);
				if (dayOfMonthView != null) {
					// 样式 1 且启用农历时，在日期后追加农历文本
					String suffix = "";
					if (finalDamerung) {
						StringBuilder stringBuilder = new StringBuilder(" ");
						String string = lastText;
						// For style 1 with lunar text on, a pattern result D becomes D followed by
						// a space and lastText.
						suffix = stringBuilder.append(string).toString();
					}
					dayOfMonthView.setText(simpleDateFormat.format(calendar.getTime()) + suffix);
				}
			}
		}
	}
}
