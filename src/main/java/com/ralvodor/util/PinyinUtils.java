/*
 * Converts a string so that each CJK ideograph in U+4E00–U+9FA5 is preceded by its uppercase,
 * toneless pinyin, while every other character is copied unchanged. On the first call, a built-in
 * JSON table of preferred readings is parsed once and kept in static fields. Only the string's
 * first character is looked up in that table; every other ideograph, and any first character the
 * table lacks, is converted by pinyin4j, which takes its first listed reading.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汉语拼音工具类
 *
 */

public class PinyinUtils {

    /**
     * Set before parsing is attempted, so a failed parse is never retried and pinyinTable then
     * stays null, which turns off table lookups for every later call.
     */
    private static boolean pinyinTableLoaded;
    private static JSONObject pinyinTable;
    /**
     * JSON object from single characters to lowercase pinyin; it is consulted only for index 0 of
     * the input.
     */
    private static final String PINYIN_TABLE_JSON = "{\"\u79cd\":\"zhong\",\"\u5b93\":\"mi\",\"\u90c7\":\"huan\",\"\u9697\":\"kui\",\"\u4e50\":\"le\",\"\u6298\":\"she\",\"\u8983\":\"tan\",\"\u4e07\":\"wan\",\"\u5c09\":\"wei\",\"\u79d8\":\"bi\",\"\u85cf\":\"cang\",\"\u671d\":\"chao\",\"\u53e5\":\"gou\",\"\u7085\":\"gui\",\"\u5708\":\"juan\",\"\u7c98\":\"nian\",\"\u533a\":\"ou\",\"\u4fbf\":\"bian\",\"\u5361\":\"qia\",\"\u4ec7\":\"qiu\",\"\u5355\":\"shan\",\"\u53ec\":\"shao\",\"\u8398\":\"shen\",\"\u6821\":\"xiao\",\"\u9889\":\"xie\",\"\u89e3\":\"xie\",\"\u884c\":\"xing\",\"\u66fe\":\"zeng\",\"\u67e5\":\"zha\",\"\u827e\":\"ai\",\"\u5df4\":\"ba\",\"\u66b4\":\"bao\",\"\u8d32\":\"ben\",\"\u90b2\":\"bi\",\"\u79d8\":\"bi\",\"\u4f2f\":\"bo\",\"\u67cf\":\"bo\",\"\u8584\":\"bo\",\"\u535c\":\"bu\",\"\u91c7\":\"cai\",\"\u85cf\":\"cang\",\"\u671d\":\"chao\",\"\u8f66\":\"che\",\"\u51b2\":\"chong\",\"\u79cd\":\"chong\",\"\u891a\":\"chu\",\"\u63e3\":\"chuai\",\"\u555c\":\"chuai\",\"\u4f20\":\"chuan\",\"\u5f53\":\"dang\",\"\u5e95\":\"di\",\"\u4e01\":\"ding\",\"\u6597\":\"dou\",\"\u90fd\":\"du\",\"\u5ea6\":\"du\",\"\u987f\":\"dun\",\"\u963f\":\"e\",\"\u51af\":\"feng\",\"\u592b\":\"fu\",\"\u5b93\":\"fu\",\"\u7236\":\"fu\",\"\u5e72\":\"gan\",\"\u5c97\":\"gang\",\"\u76d6\":\"ge\",\"\u845b\":\"ge\",\"\u5404\":\"ge\",\"\u4f9b\":\"gong\",\"\u52fe\":\"gou\",\"\u53e5\":\"gou\",\"\u51a0\":\"guan\",\"\u5e7f\":\"guang\",\"\u7085\":\"gui\",\"\u8fc7\":\"guo\",\"\u54c8\":\"ha\",\"\u5408\":\"he\",\"\u548c\":\"he\",\"\u4faf\":\"hou\",\"\u534e\":\"hua\",\"\u90c7\":\"huan\",\"\u867a\":\"hui\",\"\u7a3d\":\"ji\",\"\u7eaa\":\"ji\",\"\u8d3e\":\"jia\",\"\u89c1\":\"jian\",\"\u76d1\":\"jian\",\"\u5c06\":\"jiang\",\"\u964d\":\"jiang\",\"\u77eb\":\"jiao\",\"\u7f34\":\"jiao\",\"\u8282\":\"jie\",\"\u7ecf\":\"jing\",\"\u96bd\":\"juan\",\"\u5708\":\"juan\",\"\u53ef\":\"ke\",\"\u4f1a\":\"kuai\",\"\u9697\":\"kui\",\"\u90ce\":\"lang\",\"\u4e50\":\"le\",\"\u52d2\":\"le\",\"\u90e6\":\"li\",\"\u4ee4\":\"ling\",\"\u9686\":\"long\",\"\u82a6\":\"lu\",\"\u9646\":\"lu\",\"\u8bba\":\"lun\",\"\u9ebb\":\"ma\",\"\u5192\":\"mao\",\"\u8499\":\"meng\",\"\u9e8b\":\"mi\",\"\u7f2a\":\"miao\",\"\u725f\":\"mou\",\"\u90a3\":\"na\",\"\u5357\":\"nan\",\"\u7c98\":\"nian\",\"\u9e1f\":\"niao\",\"\u4e5c\":\"nie\",\"\u5b81\":\"ning\",\"\u533a\":\"ou\",\"\u9022\":\"pang\",\"\u4fbf\":\"bian\",\"\u7247\":\"pian\",\"\u6734\":\"piao\",\"\u7e41\":\"po\",\"\u4ec6\":\"pu\",\"\u9f50\":\"qi\",\"\u5947\":\"qi\",\"\u5361\":\"qia\",\"\u5f3a\":\"qiang\",\"\u8c2f\":\"qiao\",\"\u90c4\":\"qie\",\"\u4ec7\":\"qiu\",\"\u66f2\":\"qu\",\"\u9619\":\"que\",\"\u4efb\":\"ren\",\"\u82e5\":\"ruo\",\"\u8272\":\"se\",\"\u6c99\":\"sha\",\"\u9490\":\"shan\",\"\u5355\":\"shan\",\"\u53ec\":\"shao\",\"\u6298\":\"she\",\"\u8398\":\"shen\",\"\u6c88\":\"shen\",\"\u7701\":\"sheng\",\"\u76db\":\"sheng\",\"\u77f3\":\"shi\",\"\u7387\":\"shuai\",\"\u5bbf\":\"su\",\"\u772d\":\"sui\",\"\u53f0\":\"tai\",\"\u8983\":\"tan\",\"\u9561\":\"tan\",\"\u6c64\":\"tang\",\"\u9676\":\"tao\",\"\u63d0\":\"ti\",\"\u540c\":\"tong\",\"\u62d3\":\"tuo\",\"\u4e07\":\"wan\",\"\u5c09\":\"wei\",\"\u6c76\":\"wen\",\"\u4e4c\":\"wu\",\"\u9c9c\":\"xian\",\"\u6d17\":\"xian\",\"\u76f8\":\"xiang\",\"\u6821\":\"xiao\",\"\u9889\":\"xie\",\"\u89e3\":\"xie\",\"\u5174\":\"xing\",\"\u884c\":\"xing\",\"\u5401\":\"xu\",\"\u65cb\":\"xuan\",\"\u8f67\":\"ya\",\"\u71d5\":\"yan\",\"\u8981\":\"yao\",\"\u53f6\":\"ye\",\"\u6905\":\"yi\",\"\u6bb7\":\"yin\",\"\u5e94\":\"ying\",\"\u65bc\":\"yu\",\"\u55bb\":\"yu\",\"\u851a\":\"yu\",\"\u5458\":\"yun\",\"\u8f7d\":\"zai\",\"\u7b2e\":\"ze\",\"\u66fe\":\"zeng\",\"\u67e5\":\"zha\",\"\u7fdf\":\"zhai\",\"\u5360\":\"zhan\",\"\u6b63\":\"zheng\",\"\u4e2d\":\"zhong\",\"\u58ee\":\"zhuang\",\"\u8a3e\":\"zi\",\"\u5b50\":\"zi\",\"\u7efc\":\"zong\"}";

    /**
     * Returns "" for null or empty input. Otherwise it returns the input with each ideograph
     * prefixed by its reading, so a two-ideograph input gives reading1, char1, reading2, char2,
     * and an input such as "ab1" is returned as "ab1".
     */
    public static String toPinyin(String zh) {
        if (!pinyinTableLoaded) {
            pinyinTableLoaded = true;
            try {
                pinyinTable = new JSONObject(PINYIN_TABLE_JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(zh)) {
            char[] chin = zh.toCharArray();
            StringBuilder pinyin = new StringBuilder();
            // Output is uppercase, has no tone digits, and writes ü as V.
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            try {
                // Walks UTF-16 chars, so each half of a surrogate pair fails the range test below
                // and is copied as is, keeping the pair intact.
                for (int i = 0, len = chin.length; i < len; i++) {
                    String ch = Character.toString(chin[i]);
                    if (ch.matches("[\\u4E00-\\u9FA5]")) {
                        String[] singlePinyin;
                        // 首字优先查多音字表
                        if (i == 0 && pinyinTable != null) {
                            // Table values are lowercase; they are upper-cased like pinyin4j's.
                            String unicode = String.valueOf(chin[i]);
                            // optString yields "" for a missing key, so the emptiness check sends
                            // unknown characters to pinyin4j.
                            String wrongPinyin = pinyinTable.optString(unicode);
                            if (!TextUtils.isEmpty(wrongPinyin)) {
                                // Wrapped in a one-element array so that the code at index 0 below
                                // handles table and library results the same way.
                                singlePinyin = new String[]{wrongPinyin.toUpperCase()};
                            } else {
                                // pinyin4j may list several readings for one character; only the
                                // first is used.
                                singlePinyin = PinyinHelper.toHanyuPinyinStringArray(chin[i], defaultFormat);
                            }
                        } else {
                            singlePinyin = PinyinHelper.toHanyuPinyinStringArray(chin[i], defaultFormat);
                        }
                        // If pinyin4j gives a null or empty array, this throws, and the catch
                        // below stops the conversion.
                        String py = singlePinyin[0];
                        // Reading first, then the original character. For example, a table reading
                        // "le" becomes "LE" followed by that character.
                        pinyin.append(py).append(chin[i]);
                    } else {
                        // Digits, Latin letters, punctuation and ideographs outside the range keep
                        // their position.
                        pinyin.append(chin[i]);
                    }
                }
            } catch (Exception e) {
                // On any failure the loop ends early; the characters converted so far are still
                // returned, and the rest of the input is dropped.
                LogUtil.error("汉语拼音转换出错", e);
            }
            return pinyin.toString();
        }

        return "";
    }

}
