/*
 * Each case feeds literal input to one static parser or formatter and compares the output exactly:
 * M3UParser reads an in-memory UTF-8 stream, Gson gets ListFromStringTypeAdapter for every
 * List<String> field, and Utilities produces the season and clock text.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the loading and the panels rest on: playlist parsing, EPG JSON, and the text formats. */
public class ParsingRulesTest {

    private static ArrayList<Group> parse(String m3u) {
        // The playlist text is read as a UTF-8 stream; 3 is the playlist index, which each group
        // and channel then carries.
        return M3UParser.parseList(new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8)), 3);
    }

    @Test
    public void m3uParserGroupsInFirstSeenOrderAfterAll() {
        // Five entries: the C entry has no tvg-id, a1 an empty name and a non-numeric number, b2
        // no number, and a2 only an id.
        ArrayList<Group> groups = parse("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"b1\" tvg-name=\"B One\" tvg-logo=\"l\" tvg-chno=\"7\" group-title=\"B\",B One\nhttp://s/b1\n"
                + "#EXTINF:-1 tvg-id=\"a1\" tvg-name=\"\" tvg-logo=\"l\" tvg-chno=\"x\" group-title=\"A\",Fallback Name\nhttp://s/a1\n"
                + "#EXTINF:-1 tvg-id=\"b2\" tvg-name=\"B Two\" tvg-logo=\"l\" group-title=\"B\",B Two\nhttp://s/b2\n"
                + "#EXTINF:-1 tvg-name=\"No Id\" group-title=\"C\",No Id\nhttp://s/c\n"
                + "#EXTINF:-1 tvg-id=\"a2\" group-title=\"A\",Bare Name\nhttp://s/a2\n");

        List<String> titles = new ArrayList<>();
        for (Group g : groups) {
            titles.add(g.getTitle() + ":" + g.getChannels().size() + ":" + g.getM3UIndex());
        }
        // The entry without tvg-id is left out, so All holds four channels and no C group exists;
        // B comes before A because it is seen first.
        assertEquals(Arrays.asList("All:4:3", "B:2:3", "A:2:3"), titles);
        Channel b1 = groups.get(1).getChannels().get(0);
        assertEquals(7, b1.getTvgChNo());
        assertEquals("http://s/b1", b1.getStreamUrl());
        assertEquals(3, b1.getM3UIndexOfGroup());
        Channel a1 = groups.get(2).getChannels().get(0);
        // An empty or missing tvg-name falls back to the text after the comma, a missing or
        // non-numeric number becomes -1, and a missing logo becomes an empty string.
        assertEquals("Fallback Name", a1.getTvgName());
        assertEquals(-1, a1.getTvgChNo());
        assertEquals(-1, groups.get(1).getChannels().get(1).getTvgChNo());
        Channel a2 = groups.get(2).getChannels().get(1);
        assertEquals("Bare Name", a2.getTvgName());
        assertEquals("", a2.getTvgLogo());
    }

    @Test
    public void listFieldsReadArraysAndSingleStrings() {
        // The adapter is registered for List<String>, so each such field reads a single string as
        // a one-item list.
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<List<String>>() {}.getType(),
                new ListFromStringTypeAdapter()).create();
        Programme p = gson.fromJson("{\"title\": \"Solo\", \"category\": [\"A\", \"B\"], "
                + "\"credits\": {\"actor\": \"One\"}, \"start_utc\": 100, \"stop_utc\": 200}", Programme.class);

        assertEquals(Arrays.asList("Solo"), p.getTitle());
        assertEquals(Arrays.asList("A", "B"), p.getCategory());
        assertEquals(Arrays.asList("One"), p.getCredits().getActor());
        // A field absent from the JSON stays null rather than an empty list.
        assertNull(p.getCountry());
        assertEquals(Integer.valueOf(100), p.getStart_utc());
    }

    @Test
    public void seasonAndEpisodeAreOneBased() {
        // Numbers are zero-based and shown plus one: "0.4" gives Season 1 Episode 5 and a leading
        // dot as in ".4" gives Season 5, while input with a non-numeric part comes back unchanged.
        assertEquals("Season 1 Episode 5", Utilities.parseSeasonAndEpisode("0.4"));
        assertEquals("Season 3", Utilities.parseSeasonAndEpisode("2"));
        assertEquals("Season 5", Utilities.parseSeasonAndEpisode(".4"));
        assertEquals("x.1", Utilities.parseSeasonAndEpisode("x.1"));
        assertEquals("1.y", Utilities.parseSeasonAndEpisode("1.y"));
    }

    @Test
    public void clockFormatsFollowTheSetting() {
        Calendar cal = Calendar.getInstance();
        // 13:05 is formatted both ways, with the same U+202F replacement before the 12-hour text
        // is compared.
        cal.set(2026, Calendar.MARCH, 2, 13, 5);
        assertEquals("13:05", Utilities.displayTimeInSelectedFormat(cal.getTime(), false));
        assertEquals("1:05 PM", Utilities.displayTimeInSelectedFormat(cal.getTime(), true).replace('\u202f', ' '));
    }
}
