/*
 * Holds fixed application metadata as interface constants. Java makes these implicitly public,
 * static and final, so callers read them directly without an instance.
 */
package app.info;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Information about some of the build variables.
 */
public interface AppInfo
{
    @Marker
    String appName = "Underdogs";

    @Marker
    String version = "4.0.0";

    @Marker
    String appId = "046d8004-1727-40c3-9da4-3ba9999988cb";

    @Marker
    String buildTag = "UNDERDOGS_A6972EAD_4.0.0";

    @Marker
    Calendar releaseDate = new GregorianCalendar(2016, Calendar.DECEMBER, 23);
}
