/*
 * Parses an M3U playlist stream into groups of channels. The stream is split on each "#EXTINF:"
 * marker, so each token holds one entry's attributes, its display name and, on the next line, its
 * stream URL; tokens without a tvg-id, such as the leading header, are skipped. Parsed channels
 * are collected in file order while group titles are gathered in first-seen order. Groups are then
 * built in that order, each filled with its matching channels, and an "All" group holding every
 * channel is put at index 0, all tagged with the given M3U index.
 */
package com.torlatix.epig_fireos;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Scanner;

public class M3UParser {

    public static final String TAG = "M3UParser";
    private static final String EXTINF = "#EXTINF:";    // Signals an extended info line
    private static final String TVG_ID = "tvg-id";
    private static final String TVG_NAME = "tvg-name";
    private static final String TVG_LOGO = "tvg-logo";
    private static final String TVG_CHNO = "tvg-chno";
    private static final String GROUP_TITLE = "group-title";

    public static ArrayList<Group> parseList(InputStream is, int m3UIndex) {
        ArrayList<Channel> channels = new ArrayList<>();
        // The delimiter also swallows the whitespace around the marker, so each token starts at
        // the attribute text.
        Scanner s = new Scanner(is).useDelimiter("\\s*" + EXTINF + "\\s*");
        LinkedHashSet<String> groupTitles = new LinkedHashSet<>();
        ArrayList<Group> groups = new ArrayList<>();

        String itemStr, tvgId, tvgName, displayName, groupTitle, streamUrl, strTemp, tvgLogo;
        String strTemp1;
        int tvgChNo;

        do {
            itemStr = s.next();
            if (itemStr.indexOf(TVG_ID) >= 0) {
                // The +2 skips the '=' and the opening quote after the attribute name; for
                // tvg-id="abc" the substring starts at a, and cutting at the next quote gives abc.
                strTemp = itemStr.substring(itemStr.indexOf(TVG_ID) + TVG_ID.length() + 2);
                tvgId = strTemp.substring(0, strTemp.indexOf("\"")).trim();

                // A missing tvg-name or tvg-logo reads as empty.
                strTemp = itemStr.indexOf(TVG_NAME) < 0 ? "\"" : itemStr.substring(itemStr.indexOf(TVG_NAME) + TVG_NAME.length() + 2);
                tvgName = strTemp.substring(0, strTemp.indexOf("\"")).trim();

                strTemp = itemStr.indexOf(TVG_LOGO) < 0 ? "\"" : itemStr.substring(itemStr.indexOf(TVG_LOGO) + TVG_LOGO.length() + 2);
                tvgLogo = strTemp.substring(0, strTemp.indexOf("\"")).trim();

                strTemp1 = itemStr.substring(itemStr.indexOf(TVG_CHNO) + TVG_CHNO.length() + 2);
                tvgChNo = -1;
                try {
                    tvgChNo = Integer.parseInt(strTemp1.substring(0, strTemp1.indexOf("\"")).trim());
                } catch (NumberFormatException e) {
                    // Channel number stays -1 when it is missing or malformed
                }

                strTemp1 = itemStr.substring(itemStr.indexOf(GROUP_TITLE) + GROUP_TITLE.length() + 2);
                groupTitle = strTemp1.substring(0, strTemp1.indexOf("\"")).trim();
                // The set ignores repeated titles and keeps each one at the position where it
                // first appeared.
                groupTitles.add(groupTitle);

                // The display name is the text after the first comma, with the token's last
                // character dropped, cut at the first line break.
                displayName = itemStr.substring(itemStr.indexOf(",") + 1, itemStr.length() - 1).split("\\r?\\n")[0];

                // strTemp1 starts inside the group-title value on the #EXTINF line, so element 1
                // of the split is the following line, taken as the stream URL.
                streamUrl = strTemp1.split("\\r?\\n")[1];

                Channel c = new Channel();
                c.setTvgId(tvgId);
                if (tvgName.trim().length() == 0) {
                    c.setTvgName(displayName);  // If the attribute tvg-name is '', pick the other (fall-back) if it exists
                } else {
                    c.setTvgName(tvgName);
                }
                c.setTvgLogo(tvgLogo);
                c.setTvgChNo(tvgChNo);
                c.setGroupTitle(groupTitle);
                c.setStreamUrl(streamUrl);

                channels.add(c);
            }
        } while (s.hasNext());

        // Populate group titles in proper insertion order
        Iterator<String> iKey = groupTitles.iterator();
        String key;
        Group g;
        // Example: channels A (News), B (Sport), C (News) give the groups News [A, C] and Sport
        // [B].
        while (iKey.hasNext()) {
            key = iKey.next();
            g = new Group(key);
            g.setM3UIndex(m3UIndex);
            groups.add(g);

            // Populate channels in this group as well
            for (int i = 0; i < channels.size(); i++) {
                // If found a channel with this group title in the unsorted channels list, add it to this group
                if (channels.get(i).getGroupTitle().equals(g.getTitle())) {
                    channels.get(i).setM3UIndexOfGroup(m3UIndex);
                    g.getChannels().add(channels.get(i));
                }
            }
        }

        // Generating the 'All' group
        Group group = new Group("All");
        group.setM3UIndex(m3UIndex);
        for (int i = 0; i < groups.size(); i++) {
            for (int k = 0; k < groups.get(i).getChannels().size(); k++) {
                groups.get(i).getChannels().get(k).setM3UIndexOfGroup(m3UIndex);
                group.getChannels().add(groups.get(i).getChannels().get(k));
            }
        }

        // Adding the generated 'All' group to the groups list
        groups.add(0, group);

        // Callers get All at index 0 and the playlist's own groups from index 1 onwards.
        return groups;

    }

}
