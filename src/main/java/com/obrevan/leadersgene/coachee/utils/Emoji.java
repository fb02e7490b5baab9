/*
 * Holds a table of 112 emoji slots, each pairing a raw image resource id with a text label, and
 * finds entries by position or by label. The slots form four blocks of 28, and the last position
 * of each block (27, 55, 83, 111) holds the backspace image with an empty label. The id table and
 * the label table are parallel by index, so inserting into one without the other shifts every
 * later pairing.
 */
package com.obrevan.leadersgene.coachee.utils;

import com.obrevan.leadersgene.coachee.R;

public class Emoji {
    /**
     * Fixed at 112 entries; size() returns this length rather than the label count.
     */
    private static final int[] _resourceId = new int[112];

    public int resourceId;
    public String text;

    static {
        _resourceId[0] = R.raw.mood00;
        _resourceId[1] = R.raw.mood01;
        _resourceId[2] = R.raw.mood02;
        _resourceId[3] = R.raw.mood03;
        _resourceId[4] = R.raw.mood04;
        _resourceId[5] = R.raw.mood05;
        _resourceId[6] = R.raw.mood06;
        _resourceId[7] = R.raw.mood07;
        _resourceId[8] = R.raw.mood08;
        _resourceId[9] = R.raw.mood09;
        _resourceId[10] = R.raw.mood10;
        _resourceId[11] = R.raw.mood11;
        _resourceId[12] = R.raw.mood12;
        _resourceId[13] = R.raw.mood13;
        _resourceId[14] = R.raw.mood14;
        _resourceId[15] = R.raw.mood15;
        _resourceId[16] = R.raw.mood16;
        _resourceId[17] = R.raw.mood17;
        _resourceId[18] = R.raw.mood18;
        _resourceId[19] = R.raw.mood19;
        _resourceId[20] = R.raw.mood20;
        _resourceId[21] = R.raw.mood21;
        _resourceId[22] = R.raw.mood22;
        _resourceId[23] = R.raw.mood23;
        _resourceId[24] = R.raw.mood24;
        _resourceId[25] = R.raw.mood25;
        _resourceId[26] = R.raw.mood26;
        _resourceId[27] = R.raw.backspace;
        _resourceId[28] = R.raw.mood27;
        _resourceId[29] = R.raw.mood28;
        _resourceId[30] = R.raw.mood29;
        _resourceId[31] = R.raw.mood30;
        _resourceId[32] = R.raw.mood31;
        _resourceId[33] = R.raw.mood32;
        _resourceId[34] = R.raw.mood33;
        _resourceId[35] = R.raw.mood34;
        _resourceId[36] = R.raw.mood35;
        _resourceId[37] = R.raw.mood36;
        _resourceId[38] = R.raw.mood37;
        _resourceId[39] = R.raw.mood38;
        _resourceId[40] = R.raw.mood39;
        _resourceId[41] = R.raw.mood40;
        _resourceId[42] = R.raw.mood41;
        _resourceId[43] = R.raw.mood42;
        _resourceId[44] = R.raw.mood43;
        _resourceId[45] = R.raw.mood44;
        _resourceId[46] = R.raw.mood45;
        _resourceId[47] = R.raw.mood46;
        _resourceId[48] = R.raw.mood47;
        _resourceId[49] = R.raw.mood48;
        _resourceId[50] = R.raw.mood49;
        _resourceId[51] = R.raw.mood50;
        _resourceId[52] = R.raw.mood51;
        _resourceId[53] = R.raw.mood52;
        _resourceId[54] = R.raw.mood53;
        _resourceId[55] = R.raw.backspace;
        _resourceId[56] = R.raw.mood54;
        _resourceId[57] = R.raw.mood55;
        _resourceId[58] = R.raw.mood56;
        _resourceId[59] = R.raw.mood57;
        _resourceId[60] = R.raw.mood58;
        _resourceId[61] = R.raw.mood59;
        _resourceId[62] = R.raw.mood60;
        _resourceId[63] = R.raw.mood61;
        _resourceId[64] = R.raw.mood62;
        _resourceId[65] = R.raw.mood63;
        _resourceId[66] = R.raw.mood64;
        _resourceId[67] = R.raw.mood65;
        _resourceId[68] = R.raw.mood66;
        _resourceId[69] = R.raw.mood67;
        _resourceId[70] = R.raw.mood68;
        _resourceId[71] = R.raw.mood69;
        _resourceId[72] = R.raw.mood70;
        _resourceId[73] = R.raw.mood71;
        _resourceId[74] = R.raw.mood72;
        _resourceId[75] = R.raw.mood73;
        _resourceId[76] = R.raw.mood74;
        _resourceId[77] = R.raw.mood75;
        _resourceId[78] = R.raw.mood76;
        _resourceId[79] = R.raw.mood77;
        _resourceId[80] = R.raw.mood78;
        _resourceId[81] = R.raw.mood79;
        _resourceId[82] = R.raw.mood80;
        _resourceId[83] = R.raw.backspace;
        _resourceId[84] = R.raw.mood81;
        _resourceId[85] = R.raw.mood82;
        _resourceId[86] = R.raw.mood83;
        _resourceId[87] = R.raw.mood84;
        _resourceId[88] = R.raw.mood85;
        _resourceId[89] = R.raw.mood86;
        _resourceId[90] = R.raw.mood87;
        _resourceId[91] = R.raw.mood88;
        _resourceId[92] = R.raw.mood89;
        _resourceId[93] = R.raw.mood90;
        _resourceId[94] = R.raw.mood91;
        _resourceId[95] = R.raw.mood92;
        _resourceId[96] = R.raw.mood93;
        _resourceId[111] = R.raw.backspace;
    }

    /**
     * The label at each index belongs with the id at that index; empty strings sit at the
     * backspace positions 27, 55 and 83 and at every position from 97 on.
     */
    private static final String[] _texts = {
            "呵呵", "嘻嘻", "大笑", "爱你", "晕", "累", "馋嘴", "抓狂", "哼", "可爱", "怒", "汗", "害羞", "睡觉", "钱", "偷笑",
            "酷", "衰", "吃惊", "闭嘴", "鄙视", "挖鼻屎", "花心", "鼓掌", "悲伤", "思考", "生病", "", "亲亲", "怒骂", "太开心", "嘘",
            "吐", "黑线", "可怜", "困", "打哈欠", "失望", "委屈", "阴险", "做鬼脸", "书呆子", "感冒", "疑问", "拜拜", "顶", "愤怒", "奥特曼",
            "神马", "给力", "猪头", "萌", "熊猫", "兔子", "囧", "", "帅", "威武", "围观", "不要", "好", "哈哈", "来", "没问题", "拳头", "弱",
            "握手", "耶", "赞", "最差", "爱心传递", "心", "伤心", "蛋糕", "鲜花", "干杯", "咖啡", "礼物", "西瓜", "冰棍", "足球", "照相机",
            "钟", "", "音乐", "话筒", "汽车", "风扇", "电影", "飞机", "手机", "实习", "太阳", "浮云", "下雨", "沙尘暴", "月亮", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    };

    private Emoji(int resourceId, String text) {
        this.resourceId = resourceId;
        this.text = text;
    }

    public static Emoji getEmoji(int index) {
        // Builds a new object on each call; the index must be within 0 to 111 for the id table, or
        // ArrayIndexOutOfBoundsException is thrown.
        return new Emoji(_resourceId[index], _texts[index]);
    }

    /**
     * Returns the first index whose label equals text exactly, so "嘻嘻" gives index 1. An empty
     * string matches index 27 first and so returns the backspace entry. Null matches nothing and
     * returns null.
     */
    public static Emoji getEmojiByText(String text) {
        for (int i = 0; i < _texts.length; i ++) {
            if (_texts[i].equals(text)) {
                return getEmoji(i);
            }
        }
        return null;
    }

    public static int size() {
        return _resourceId.length;
    }
}
