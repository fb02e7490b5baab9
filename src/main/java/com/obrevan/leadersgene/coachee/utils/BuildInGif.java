/*
 * Maps a position in a fixed table of 32 built-in GIF animations to a pair of raw resource id and
 * text label, and can also find that pair by its label. The two private arrays are parallel:
 * position i in the id table and position i in the label table form one entry, so both must keep
 * the same order and length.
 */
package com.obrevan.leadersgene.coachee.utils;

import com.obrevan.leadersgene.coachee.R;

public class BuildInGif {
    /**
     * Raw resource ids in display order; size() reports this length, so it bounds the positions
     * callers may ask for.
     */
    private static final int[] _resourceId = {
            R.raw.gif_group0_1, R.raw.gif_group0_2, R.raw.gif_group0_3, R.raw.gif_group0_4, R.raw.gif_group0_5, R.raw.gif_group0_6,
            R.raw.gif_group0_7, R.raw.gif_group0_8, R.raw.gif_group0_9, R.raw.gif_group0_10, R.raw.gif_group0_11, R.raw.gif_group0_12,
            R.raw.gif_group0_13, R.raw.gif_group0_14, R.raw.gif_group0_15, R.raw.gif_group0_16, R.raw.gif_group0_17, R.raw.gif_group0_18,
            R.raw.gif_group0_19, R.raw.gif_group0_20, R.raw.gif_group0_21, R.raw.gif_group0_22, R.raw.gif_group0_23, R.raw.gif_group0_24,
            R.raw.gif_group0_25, R.raw.gif_group0_26, R.raw.gif_group0_27, R.raw.gif_group0_28, R.raw.gif_group0_29, R.raw.gif_group0_30,
            R.raw.gif_group0_31, R.raw.gif_group0_32
    };

    private static final String[] _texts = {"嘻嘻", "大笑", "爱你", "晕", "累", "馋嘴",
            "抓狂", "哼", "可爱", "怒", "汗", "害羞",
            "睡觉", "钱", "偷笑", "酷", "衰", "吃惊",
            "闭嘴", "鄙视", "挖鼻屎", "花心", "鼓掌", "悲伤",
            "思考", "生病", "亲亲", "怒骂", "太开心", "嘘",
            "吐", "黑线"
    };

    public static final int[] gridBackgroundResourceId = {
            R.drawable.build_in_gif_grid_bg_01,
            R.drawable.build_in_gif_grid_bg_02
    };

    public int resourceId;
    public String text;

    private BuildInGif(int resourceId, String text) {
        this.resourceId = resourceId;
        this.text = text;
    }

    /**
     * Builds a new object on each call; an index below 0 or above 31 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static BuildInGif getBuildInGif(int index) {
        return new BuildInGif(_resourceId[index], _texts[index]);
    }

    /**
     * Linear search for an exact label match that returns the first hit, so "嘻嘻" yields the entry
     * at index 0; a null or unmatched label returns null.
     */
    public static BuildInGif getBuildInText(String text) {
        for (int i = 0; i < _texts.length; i ++) {
            if (_texts[i].equals(text)) {
                return getBuildInGif(i);
            }
        }
        return null;
    }

    public static int size() {
        return _resourceId.length;
    }
}
