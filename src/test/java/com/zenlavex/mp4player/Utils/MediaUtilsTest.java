/*
 * Checks MediaUtils text formatting: durations from millisecond strings and numbers, byte sizes in
 * 1024-based units, and reformatted date text.
 */
package com.zenlavex.mp4player.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class MediaUtilsTest {
    @Test
    public void durationsShowHoursOnlyWhenThereAreAnyAndBadTextShowsZero() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, and the string form keeps a trailing space.
        // 125400 ms truncates to 2 min 5 s with no hour part, and 59999 ms truncates to 00:59.
        assertEquals("01:02:05 ", MediaUtils.formatDuration("3725000"));
        assertEquals("02:05 ", MediaUtils.formatDuration("125400"));
        assertEquals("00:00", MediaUtils.formatDuration("not a number"));
        assertEquals("01:02:05", MediaUtils.formatDurationMillis(3725000));
        assertEquals("00:59", MediaUtils.formatDurationMillis(59999));
    }

    @Test
    public void sizesUseTheLargestFittingUnit() {
        assertEquals("0 B", MediaUtils.formatFileSize(0));
        assertEquals("1.5 KB", MediaUtils.formatFileSize(1536));
        // Units step by 1024: 45691 / 1024 is 44.62..., kept to two decimals. 1536 gives 1.5, and
        // an exact 2 GiB drops its decimals.
        assertEquals("44.62 KB", MediaUtils.formatFileSize(45691));
        assertEquals("2 GB", MediaUtils.formatFileSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void datesAreReformattedFromTheirDefaultText() {
        Date date = new Date(1_000_000_000_000L);
        assertEquals(new java.text.SimpleDateFormat("MMM dd, yyy h:mm a").format(date), MediaUtils.reformatDate(date.toString()));
        assertEquals("Not Specified", MediaUtils.formatDate(null));
    }
}
