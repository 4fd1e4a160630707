/*
 * Contract the base layout uses to style, font, time and date each clock.
 */
package app.keyguard.clock;

import java.util.Calendar;

public interface ClockDisplay {
	int getLayoutGravity();

	void setUseSystemFont(boolean useSystem);

	void updateTimeDisplay(Calendar calendar, boolean is24Hour);

	void setClockStyle(int style);

	String getDatePattern();
}
