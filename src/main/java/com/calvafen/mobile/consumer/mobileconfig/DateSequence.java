package com.calvafen.mobile.consumer.mobileconfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Utility class that generates sequences of dates for business logic.
 */
public final class DateSequence {
    /**
     * Generate dates in sequence.
     * @param start day offset to start beginning date of generated sequence.
     * @param length length of the sequence.
     *
     * @return ArrayList of sequentially generated dates, or null if an argument is null or negative.
     */
    public ArrayList<Date> generateDates(final Integer start, final Integer length) {
        ArrayList<Date> dates = null;

        // A null or negative argument returns null rather than an empty list; a length of zero
        // returns an empty list.
        if (start != null && length != null && start >= 0 && length >= 0) {
            dates = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                // Base time is read anew on every pass, so dates in one sequence can drift by the
                // milliseconds the loop takes.
                final long baseTime = new Date().getTime();
                final int offset = start + i;
                // An offset of 2 gives 2 * 86,400,000 = 172,800,000 ms added to the current time.
                final long duration = TimeUnit.MILLISECONDS.convert(offset, TimeUnit.DAYS);
                final long time = baseTime + duration;
                dates.add(new Date(time));
            }
        }

        return dates;
    }

}
