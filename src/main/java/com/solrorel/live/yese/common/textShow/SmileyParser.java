/*
 * Turns emoticon and badge texts inside a message into inline images, or masks them. One shared
 * instance, created on first use, builds a single regex that alternates every emoticon text from
 * EmoticonDefine and every badge text from BadgeDefine. replace lays an image span over each
 * match, and replaceEmoticonTextByFlag swaps matches for "*".
 */
package com.solrorel.live.yese.common.textShow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.solrorel.live.yese.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    private Context mContext;
    private Pattern mPattern;
    private BadgeDefine mBadgeDefine;


    private static SmileyParser mSelf = null;

    /**
     * Only the first caller's context is used, and it is narrowed to the application context so a
     * passed-in Activity is not held by the shared instance.
     */
    public static SmileyParser getInstance(Context context) {
        if (mSelf == null) {
            synchronized (SmileyParser.class) {
                if (mSelf == null) {
                    mSelf = new SmileyParser(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }


    /**
     * Order matters: buildPattern reads both the emoticon list and mBadgeDefine, so both must be
     * set up before it runs.
     */
    private SmileyParser(Context context) {
        EmoticonDefine.initEmoticonMap(context);
        mBadgeDefine = new BadgeDefine(context);
        mContext = context;
        mPattern = buildPattern();
    }

    /**
     * 建立表情的正则表达式
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(
                EmoticonDefine.getIconTextArrayList().size() * 3);

        // 表情的正则表达式
        patternString.append('(');
        for (EmoticonDefine.EmoticonAndText element : EmoticonDefine.getIconTextArrayList()) {
            if (element.iconId != R.mipmap.emoticon_delete) {
                // Quoting makes characters such as '[' or '(' match literally. At each position
                // the regex tries texts in list order, emoticons before badges, so a text that is
                // a prefix of a later one wins over it.
                patternString.append(Pattern.quote(element.iconText));
                patternString.append('|');
            }
        }

        // 徽章的正则表达式
        HashMap<String, Integer> badgeMap = mBadgeDefine.getBadgeResMap();
        for (Iterator<Map.Entry<String, Integer>> iterator = badgeMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Integer> element = iterator.next();
            String badgeText = element.getKey();
            patternString.append(Pattern.quote(badgeText));
            patternString.append('|');
        }

        // 替换最后一位
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    public String replaceEmoticonTextByFlag(String msg){
        Pattern p = mPattern;
        Matcher m = p.matcher(msg);
        while (m.find()) {
            Integer integer = EmoticonDefine.getTextIcon(m.group());
            if (integer != null){
                // Once any match is an emoticon text, replaceAll swaps every match of the pattern
                // for "*", badge texts included. With emoticon text X and badge text Y, "a X b Y"
                // becomes "a * b *". If only badge texts occur, msg comes back unchanged.
                msg = m.replaceAll("*");
            }
        }
        return msg;
    }

    /**
     * 替换文本中的表情
     */
    public CharSequence replace(CharSequence text,int height) {
        CharSequence ret = "";

        // Null or empty text yields "". Otherwise the characters stay as they are and spans are
        // laid over them, with emoticon texts looked up before badge texts.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ret = builder;
            Pattern p = mPattern;
            Matcher m = p.matcher(text);
            while (m.find()) {
                Integer integer = EmoticonDefine.getTextIcon(m.group());

                if (integer == null) {
                    integer = mBadgeDefine.getResIdByText(m.group());
                }

                //表情和徽章都未匹配到
                if (integer == null) {
                    continue;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(), integer.intValue(), opts);
                // Decoding with opts fills outWidth and outHeight, so the width keeps the
                // picture's aspect at the requested height. A 60×40 image at height 20 gives 20 *
                // 60 / 40 = 30; multiplying first stops integer division from cutting the ratio to
                // a whole number.
                int width = height * opts.outWidth / opts.outHeight;
                Drawable drawable = mContext. getResources().getDrawable(integer.intValue());
                drawable.setBounds(0, 0, width, height);
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);

                builder.setSpan(imageSpan, m.start(),
                        m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bit.recycle();
            }
        }

        return ret;
    }


}
