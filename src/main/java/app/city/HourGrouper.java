/*
 * Merges consecutive hourly WeatherRecords into one averaged record per run of the same day part.
 * Hours map to buckets: 0 to 5 and 21 to 23 are night, 6 to 9 morning, 10 to 16 midday and 17 to
 * 20 evening. The constructor does all the work once, and getGroups returns the result, which is
 * empty for an empty input.
 */
package app.city;

import java.util.ArrayList;
import java.util.List;

import app.model.WeatherRecord;

public class HourGrouper {
    private List groups = new ArrayList();

    private int getTimeOfDayBucket(int hour) {
        if (hour < 6)  return 3; // night
        if (hour <= 9)  return 0; // morning
        if (hour <= 16)  return 1; // midday
        if (hour <= 20)  return 2; // evening
        return 3; // night
    }

    public HourGrouper(List rawGroups) {
        WeatherRecord daypartTotal = new WeatherRecord(0);
        boolean isFirst = true;
        int runLength = 1;

        for (int i=0; i < rawGroups.size(); i++) {
            if (isFirst) {
                // Labels, sun times and the bucket come from the first record of each run.
                daypartTotal.setSunrise(((WeatherRecord)rawGroups.get(i)).getSunrise());
                daypartTotal.setSunset(((WeatherRecord)rawGroups.get(i)).getSunset());
                daypartTotal.setTimeLabel(((WeatherRecord)rawGroups.get(i)).getTimeLabel());
                daypartTotal.setDayLabel(((WeatherRecord)rawGroups.get(i)).getDayLabel());
                daypartTotal.setDayPart(getTimeOfDayBucket(((WeatherRecord) rawGroups.get(i)).getHourOfDay()));
                isFirst = false;
            }

            daypartTotal.accumulate((WeatherRecord)rawGroups.get(i));

            // A run closes at the last item or when the next item's bucket differs. For example,
            // hours 7, 8, 9 and 10 give a morning group averaged over 3 and a midday group
            // starting at 10. Night hours 23 and 0 share bucket 3, so they form one run across
            // midnight.
            if (i == rawGroups.size()-1 || getTimeOfDayBucket(((WeatherRecord)rawGroups.get(i)).getHourOfDay()) != getTimeOfDayBucket(((WeatherRecord) rawGroups.get(i+1)).getHourOfDay())) {
                daypartTotal.average(runLength);
                groups.add(daypartTotal);

                daypartTotal = new WeatherRecord(0);
                isFirst = true;
                runLength = 1;
            } else {
                runLength++;
            }
        }
    }

    public List getGroups() {
        return groups;
    }
}
