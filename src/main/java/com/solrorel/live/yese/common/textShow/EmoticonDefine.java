/*
 * Pairs each emoticon picture with its text and keeps two shared static lookups built from those
 * pairs: a map from text to picture id, used to resolve a matched token, and an ordered list for
 * laying out the emoticons, in which a "delete" entry closes every run of twenty. Both start empty
 * and are filled only by initEmoticonMap, so it must run before either is read. It reads each text
 * from a string resource through the given Context.
 */
package com.solrorel.live.yese.common.textShow;

import android.content.Context;

import com.solrorel.live.yese.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmoticonDefine {
    /**
     * Picture ids, paired by index with StringIDArray, so entry i of each describes the same
     * emoticon. initEmoticonMap loops over StringIDArray's length and reads this array at the same
     * index, so both arrays must keep the same order and this one must be at least as long.
     */
    private static final int[] ImgIDArray = new int[]{
            R.mipmap.emoticon_ziya, R.mipmap.emoticon_tiaopi, R.mipmap.emoticon_liuhan, R.mipmap.emoticon_touxiao, R.mipmap.emoticon_zaijian,
            R.mipmap.emoticon_qiaoda, R.mipmap.emoticon_cahan, R.mipmap.emoticon_liulei, R.mipmap.emoticon_daku, R.mipmap.emoticon_xu,
            R.mipmap.emoticon_ku, R.mipmap.emoticon_zhuakuang, R.mipmap.emoticon_weiqu, R.mipmap.emoticon_keai, R.mipmap.emoticon_se,
            R.mipmap.emoticon_haixiu, R.mipmap.emoticon_deyi, R.mipmap.emoticon_tu, R.mipmap.emoticon_weixiao, R.mipmap.emoticon_nu,
            R.mipmap.emoticon_ganga, R.mipmap.emoticon_jingkong, R.mipmap.emoticon_lenghan, R.mipmap.emoticon_baiyan, R.mipmap.emoticon_aoman,
            R.mipmap.emoticon_nanguo, R.mipmap.emoticon_jingya, R.mipmap.emoticon_yiwen, R.mipmap.emoticon_kun, R.mipmap.emoticon_momoda,
            R.mipmap.emoticon_hanxiao, R.mipmap.emoticon_shuai, R.mipmap.emoticon_piezui, R.mipmap.emoticon_yinxian, R.mipmap.emoticon_fendou,
            R.mipmap.emoticon_fadai, R.mipmap.emoticon_zuohengheng, R.mipmap.emoticon_youhengheng, R.mipmap.emoticon_baobao, R.mipmap.emoticon_huaixiao,
            R.mipmap.emoticon_bishi, R.mipmap.emoticon_yun, R.mipmap.emoticon_dabing, R.mipmap.emoticon_kelian, R.mipmap.emoticon_jie,
            R.mipmap.emoticon_bizui, R.mipmap.emoticon_shuijue, R.mipmap.emoticon_zhouma, R.mipmap.emoticon_zhemo, R.mipmap.emoticon_koubi,
            R.mipmap.emoticon_guzhang, R.mipmap.emoticon_qiudaliao, R.mipmap.emoticon_dahaqian, R.mipmap.emoticon_kuaikuliao, R.mipmap.emoticon_xia,
            R.mipmap.emoticon_zhutou, R.mipmap.emoticon_meigui, R.mipmap.emoticon_bianbian, R.mipmap.emoticon_zhadan, R.mipmap.emoticon_caidao,
            R.mipmap.emoticon_aixin, R.mipmap.emoticon_shiai, R.mipmap.emoticon_qiang, R.mipmap.emoticon_ruo, R.mipmap.emoticon_woshou,
            R.mipmap.emoticon_shengli, R.mipmap.emoticon_baoquan, R.mipmap.emoticon_diaoxie, R.mipmap.emoticon_mifan, R.mipmap.emoticon_dangao,
            R.mipmap.emoticon_xigua, R.mipmap.emoticon_pijiu, R.mipmap.emoticon_piaochong, R.mipmap.emoticon_gouyin, R.mipmap.emoticon_en_ok,
            R.mipmap.emoticon_aini, R.mipmap.emoticon_kafei, R.mipmap.emoticon_yueliang, R.mipmap.emoticon_dao, R.mipmap.emoticon_chajin,
            R.mipmap.emoticon_quantou, R.mipmap.emoticon_xinsuiliao, R.mipmap.emoticon_taiyang, R.mipmap.emoticon_liwu, R.mipmap.emoticon_piqiu,
            R.mipmap.emoticon_kulou, R.mipmap.emoticon_shandian, R.mipmap.emoticon_lanqiu, R.mipmap.emoticon_pingpang, R.mipmap.emoticon_en_no,
            R.mipmap.emoticon_maomi, R.mipmap.emoticon_hongshuangxi, R.mipmap.emoticon_bianpao, R.mipmap.emoticon_hongdenglong, R.mipmap.emoticon_majiang,
            R.mipmap.emoticon_maikefeng, R.mipmap.emoticon_lipindai, R.mipmap.emoticon_xinfeng, R.mipmap.emoticon_xiangqi, R.mipmap.emoticon_lazhu,
            R.mipmap.emoticon_baojin, R.mipmap.emoticon_bangbangtang, R.mipmap.emoticon_naiping, R.mipmap.emoticon_miantiao, R.mipmap.emoticon_xiangjiao,
            R.mipmap.emoticon_feiji, R.mipmap.emoticon_qiche, R.mipmap.emoticon_zuochetou, R.mipmap.emoticon_chexiang, R.mipmap.emoticon_youchetou,
            R.mipmap.emoticon_duoyun, R.mipmap.emoticon_xiayu, R.mipmap.emoticon_chaopiao, R.mipmap.emoticon_xiongmao, R.mipmap.emoticon_dengpao,
            R.mipmap.emoticon_naozhong, R.mipmap.emoticon_yusan, R.mipmap.emoticon_zuanjie, R.mipmap.emoticon_zhijin, R.mipmap.emoticon_shouqiang
    };

    // 表情对应的文字
    private static final int[] StringIDArray = new int[]{
            R.string.emoticon_ziya, R.string.emoticon_tiaopi, R.string.emoticon_liuhan, R.string.emoticon_touxiao, R.string.emoticon_zaijian,
            R.string.emoticon_qiaoda, R.string.emoticon_cahan, R.string.emoticon_liulei, R.string.emoticon_daku, R.string.emoticon_xu,
            R.string.emoticon_ku, R.string.emoticon_zhuakuang, R.string.emoticon_weiqu, R.string.emoticon_keai, R.string.emoticon_se,
            R.string.emoticon_haixiu, R.string.emoticon_deyi, R.string.emoticon_tu, R.string.emoticon_weixiao, R.string.emoticon_nu,
            R.string.emoticon_ganga, R.string.emoticon_jingkong, R.string.emoticon_lenghan, R.string.emoticon_baiyan, R.string.emoticon_aoman,
            R.string.emoticon_nanguo, R.string.emoticon_jingya, R.string.emoticon_yiwen, R.string.emoticon_kun, R.string.emoticon_momoda,
            R.string.emoticon_hanxiao, R.string.emoticon_shuai, R.string.emoticon_piezui, R.string.emoticon_yinxian, R.string.emoticon_fendou,
            R.string.emoticon_fadai, R.string.emoticon_zuohengheng, R.string.emoticon_youhengheng, R.string.emoticon_baobao, R.string.emoticon_huaixiao,
            R.string.emoticon_bishi, R.string.emoticon_yun, R.string.emoticon_dabing, R.string.emoticon_kelian, R.string.emoticon_jie,
            R.string.emoticon_bizui, R.string.emoticon_shuijue, R.string.emoticon_zhouma, R.string.emoticon_zhemo, R.string.emoticon_koubi,
            R.string.emoticon_guzhang, R.string.emoticon_qiudaliao, R.string.emoticon_dahaqian, R.string.emoticon_kuaikuliao, R.string.emoticon_xia,
            R.string.emoticon_zhutou, R.string.emoticon_meigui, R.string.emoticon_bianbian, R.string.emoticon_zhadan, R.string.emoticon_caidao,
            R.string.emoticon_aixin, R.string.emoticon_shiai, R.string.emoticon_qiang, R.string.emoticon_ruo, R.string.emoticon_woshou,
            R.string.emoticon_shengli, R.string.emoticon_baoquan, R.string.emoticon_diaoxie, R.string.emoticon_mifan, R.string.emoticon_dangao,
            R.string.emoticon_xigua, R.string.emoticon_pijiu, R.string.emoticon_piaochong, R.string.emoticon_gouyin, R.string.emoticon_en_ok,
            R.string.emoticon_aini, R.string.emoticon_kafei, R.string.emoticon_yueliang, R.string.emoticon_dao,
            R.string.emoticon_chajin, R.string.emoticon_quantou, R.string.emoticon_xinsuiliao, R.string.emoticon_taiyang, R.string.emoticon_liwu,
            R.string.emoticon_piqiu, R.string.emoticon_kulou, R.string.emoticon_shandian, R.string.emoticon_lanqiu, R.string.emoticon_pingpang,
            R.string.emoticon_en_no, R.string.emoticon_maomi, R.string.emoticon_hongshuangxi, R.string.emoticon_bianpao, R.string.emoticon_hongdenglong,
            R.string.emoticon_majiang, R.string.emoticon_maikefeng, R.string.emoticon_lipindai, R.string.emoticon_xinfeng, R.string.emoticon_xiangqi,
            R.string.emoticon_lazhu, R.string.emoticon_baojin, R.string.emoticon_bangbangtang, R.string.emoticon_naiping, R.string.emoticon_miantiao,
            R.string.emoticon_xiangjiao, R.string.emoticon_feiji, R.string.emoticon_qiche, R.string.emoticon_zuochetou, R.string.emoticon_chexiang,
            R.string.emoticon_youchetou, R.string.emoticon_duoyun, R.string.emoticon_xiayu, R.string.emoticon_chaopiao, R.string.emoticon_xiongmao,
            R.string.emoticon_dengpao, R.string.emoticon_naozhong, R.string.emoticon_yusan, R.string.emoticon_zuanjie, R.string.emoticon_zhijin,
            R.string.emoticon_shouqiang
    };

    // 表情和文字的关系
    private static final HashMap<String, Integer> ICON_MAP = new HashMap<String, Integer>();
    // 表情和文字关系列表
    private static final ArrayList<EmoticonAndText> ICON_TEXT_ARRAY_LIST = new ArrayList<EmoticonAndText>();

    /**
     * One entry of the layout list: a text and the picture resource shown for it. The constructor
     * is private, so entries come only from initEmoticonMap, which also uses it for the delete
     * entries.
     */
    public static class EmoticonAndText {
        public String iconText;
        public int iconId;

        private EmoticonAndText(String imgText, int imgId) {
            this.iconText = imgText;
            this.iconId = imgId;
        }
    }

    /**
     * Returns null when no emoticon has exactly this text, including before init has run. The
     * delete text is never put in the map, so it also gives null. When two emoticons share a text,
     * the later one in the arrays wins the map slot.
     */
    public static Integer getTextIcon(String key) {
        return ICON_MAP.get(key);
    }

    /**
     * Returns the same list instance that initEmoticonMap clears and refills, not a copy. Callers
     * see a rebuild in place, and anything they change alters what later readers see, such as the
     * regex built in SmileyParser.
     */
    public static ArrayList<EmoticonAndText> getIconTextArrayList() {
        return ICON_TEXT_ARRAY_LIST;
    }

    private static boolean isInitYet = false;

    public static void initEmoticonMap(Context context) {
        // The first call always builds. Afterwards the list holds entries, so the size checks pass
        // and every later call rebuilds both lookups from scratch, re-reading the strings through
        // the new Context. Clearing first keeps repeated calls from doubling entries.
        if ((!isInitYet) || ICON_MAP.size() > 0 || ICON_TEXT_ARRAY_LIST.size() > 0) {
            ICON_MAP.clear();
            ICON_TEXT_ARRAY_LIST.clear();

            for (int i = 0; i < StringIDArray.length; i++) {
                // The text comes from the string resource at index i and goes into both the list
                // and the map with the picture id at the same index, so list order follows the
                // arrays' order.
                String spiltString = context.getString(StringIDArray[i]);
                ICON_TEXT_ARRAY_LIST.add(new EmoticonAndText(spiltString, ImgIDArray[i]));
                ICON_MAP.put(spiltString, ImgIDArray[i]);
                // With i = 19, the 20th emoticon becomes list item 20 and a delete entry becomes
                // item 21, so each group of 20 emoticons is followed by a delete entry.
                if ((i + 1) % 20 == 0) {
                    ICON_TEXT_ARRAY_LIST.add(new EmoticonAndText(getDeleteIconText(), R.mipmap.emoticon_delete));
                }
            }
            // Closes a last, shorter group. With 45 emoticons the loop adds delete entries only
            // after the 20th and 40th, and this step adds a third after the 45th. When the count
            // is a multiple of 20, the loop has already ended on a delete entry and nothing is
            // added.
            if (ICON_TEXT_ARRAY_LIST.get(ICON_TEXT_ARRAY_LIST.size()-1).iconId != R.mipmap.emoticon_delete) {
                ICON_TEXT_ARRAY_LIST.add(new EmoticonAndText(getDeleteIconText(), R.mipmap.emoticon_delete));
            }
            isInitYet = true;
        }
    }

    /**
     * Text used for every delete entry in the list. SmileyParser leaves entries with the delete
     * picture out of its pattern, so this text is not matched through them.
     */
    public static String getDeleteIconText() {
        return "delete";
    }
}
