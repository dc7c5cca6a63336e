/*
 * Computes sun and moon rise and set times and the moon's lit fraction for a position with the
 * AstroLib library, and compares HH:mm strings. The two rise/set methods follow the same steps:
 * they ask RiseSet for the day's pair of times, format each with TimeOps, then parse the text
 * again and shift it by the device zone's current offset before writing it back as HH:mm. All
 * methods are static and keep no state between calls.
 */
package app.city;

import com.mhuss.AstroLib.AstroDate;
import com.mhuss.AstroLib.DateOps;
import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.Lunar;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.RiseSet;
import com.mhuss.AstroLib.TimeOps;
import com.mhuss.AstroLib.TimePair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AstroTimes {

    /**
     * Returns the moon's rise and set, TimePair a and b, as HH:mm in the device zone. Event code 1
     * is passed here and 0 for the sun's.
     */
    public static String[] getMoonTimes(double latitude, double longitude) {
        String[] moonTimes = new String[2];
        // Locale.US keeps ASCII digits, so the text TimeOps produces parses whatever the device
        // language is.
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        ObsInfo oi = new ObsInfo(new Latitude(latitude), new Longitude(longitude));
        // The cast drops the fraction of the day number before half a day is subtracted, so calls
        // within the same whole day number get the same start value.
        TimePair tp = RiseSet.getTimes(1, (long) DateOps.calendarToDoubleDay(Calendar.getInstance()) - 0.5, oi);

        moonTimes[0] = TimeOps.formatTime(tp.a);
        moonTimes[1] = TimeOps.formatTime(tp.b);

        // fix timezone format
        for (int i = 0; i <= 1; i++) {
            try {
                Date datetime = df.parse(moonTimes[i]);

                // Parsing HH:mm alone gives a moment on the epoch day, and the offset is taken for
                // now, so today's daylight saving applies. For example, 04:30 with a +2 h offset
                // adds 7,200,000 ms and reads back as 06:30.
                Date date1 = new Date(datetime.getTime() + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                // Calendar carries over midnight, so 23:30 plus 2 h gives 01:30, and %02d pads
                // single digits, as in 06:05.
                moonTimes[i] = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                // On a parse failure the slot keeps the unshifted TimeOps text.
                e.printStackTrace();
            }
        }

        return moonTimes;
    }

    /**
     * Same steps as getMoonTimes, but with event code 0 for the sun.
     */
    public static String[] getSunTimes(double latitude, double longitude) {
        String[] sunTimes = new String[2];
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        ObsInfo oi = new ObsInfo(new Latitude(latitude), new Longitude(longitude));
        TimePair tp = RiseSet.getTimes(0, (long) DateOps.calendarToDoubleDay(Calendar.getInstance()) - 0.5, oi);

        sunTimes[0] = TimeOps.formatTime(tp.a);
        sunTimes[1] = TimeOps.formatTime(tp.b);

        // fix timezone format
        for (int i = 0; i <= 1; i++) {
            try {
                Date datetime = df.parse(sunTimes[i]);

                Date date1 = new Date(datetime.getTime() + TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                sunTimes[i] = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return sunTimes;
    }

    /**
     * Scales the lit fraction by 100 and truncates toward zero, so 0.837 gives 83, then signs it
     * by phase.
     */
    public static int getMoonIlluminationPercent() {
        int percent;

        try {
            double instant = (long) DateOps.calendarToDoubleDay(Calendar.getInstance()) - 0.5;

            // Offset in days from the jd() of a default AstroDate, divided by 36525 days per
            // Julian century, gives the century count that calcFundamentals takes.
            double time_diff = instant - new AstroDate().jd();
            double centuries = time_diff / 36525.;
            Lunar lunar = new Lunar();
            lunar.calcFundamentals(centuries);
            percent = (int) (lunar.illuminatedFraction() * 100);

            long instant_j = (long) instant;
            double new_moon = Lunar.getPhase(instant_j, 0);
            double full_moon = Lunar.getPhase(instant_j, 2);

            // positive between new and full moon, negative otherwise
            if (instant > new_moon && instant < full_moon) {
                return percent;
            } else {
                // A percent of 0 stays 0 with either sign, so 0 does not tell which side of full
                // moon it is.
                return percent * -1;
            }

        } catch (NoInitException e) {
            e.printStackTrace();
        }
        // Reached only after NoInitException, so 0 also stands for a failed computation.
        return 0;
    }

    /**
     * Compares three HH:mm strings on the same parsed day, inclusive at both ends, so 10:00 lies
     * in 10:00 to 18:00. A range crossing midnight, such as 22:00 to 06:00, contains no time,
     * since min is after max. Any parse failure is printed and the method returns true.
     */
    public static boolean isTimeInRange(String start, String end, String time) {
        try {
            DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            Date min = df.parse(start);
            Date max = df.parse(end);
            Date date = df.parse(time);
            if (date.before(min) || date.after(max)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

}
