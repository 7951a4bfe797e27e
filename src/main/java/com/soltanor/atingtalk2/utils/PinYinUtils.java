/*
 * Converts names to pinyin and works out which parts of a name a search filter matched. getPinYin
 * turns each Chinese character into its capitalized syllable, so cutWord can split the result back
 * into words at the capitals, and getFirstSpell gives lowercase initials. getMatchAlphas finds
 * where a filter lines up with a word start in a digit form of the name and returns the covered
 * letters per word. getMatchPinyins compares per-word match entries with the name's words, keeping
 * the common prefixes up to the filter's length.
 */
package com.soltanor.atingtalk2.utils;

import com.syrerix.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

    public static List<String> getPinyinList(List<String> list) {
        // Keeps the input order, one pinyin string per input string.
        List<String> pinyinList = new ArrayList<String>();
        for (String str : list) {
            String pinyin = getPinYin(str);
            pinyinList.add(pinyin);
        }
        return pinyinList;
    }

    /**
     * 输入字符策，得到字符串转换之后的拼音
     *
     * @param inputString
     * @return
     */
    public static String getPinYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Lowercase without tones and with ü written as v, so each syllable is plain ASCII letters
        // before capitalizing.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.trim().toCharArray();
        String output;
        try {
            output = "";
            for (char curchar : input) {
                // Only characters in the common CJK ideograph range are converted; letters, digits
                // and symbols are copied through, so 李明a becomes LiMinga.
                if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    // A character with several readings takes its first; one with no reading is
                    // logged and copied as is.
                    if (temp != null && temp[0] != null && !temp[0].equals("")) {
                        if (temp[0].length() == 1) {
                            // Capitalizing each syllable's first letter marks the word boundaries
                            // that cutWord splits on.
                            output += temp[0].toUpperCase();
                        } else {
                            output += String.valueOf(temp[0].charAt(0)).toUpperCase()
                                    + temp[0].substring(1);
                        }
                    } else {
                        DebugLog.e("Error transfer to pinyin : " + inputString);
                        output += Character.toString(curchar);
                    }
                } else {
                    output += Character.toString(curchar);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error the whole untrimmed input is returned instead of a partial result.
            output = inputString;
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 提取每个汉字的首字母
     *
     * @param chinese
     * @return
     */
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // Characters above 128 contribute the first letter of their first reading, and those
            // with no reading are dropped; ASCII characters are kept as they are.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // Removing non-word characters strips spaces and punctuation, so 李 明 gives lm.
        return pybf.toString().replaceAll("\\W", "").trim();
    }

    /**
     * 按大写切词
     *
     * @param alphas
     * @return
     */
    public static ArrayList<String> cutWord(String alphas) {
        ArrayList<String> listPinyin = new ArrayList<String>();
        String thisPinyin = "";
        for (int i = 0; i < alphas.length(); i++) {
            char c = alphas.charAt(i);
            // A new word starts at an uppercase letter or space only once the current piece has
            // non-blank content, so the first character always stays; LiMing gives Li and Ming,
            // and Li Ming gives the same because the space opens a piece that M then joins.
            if (thisPinyin.trim().equals("") || !(Character.isUpperCase(c) || c == ' ')) {
                thisPinyin += c;
                continue;
            } else {
                listPinyin.add(thisPinyin.trim());
                thisPinyin = Character.toString(c);
            }
        }
        // The last piece has no following capital to close it, so it is added here; an empty input
        // gives an empty list.
        if (thisPinyin.trim().length() != 0) {
            listPinyin.add(thisPinyin.trim());
        }
        return listPinyin;
    }


    /**
     * 获取拼音和首字母的匹配信息
     *
     * @param filterNum
     * @param matchIndexAlphas
     * @param pinyin
     * @return
     */
    public static String[] getMatchPinyins(String filterNum,
                                              String[] matchIndexAlphas, String pinyin) {

        String[] newMatchindexAlphas;
        if (matchIndexAlphas == null) {
            DebugLog.e("MatchIndexAlphas is null?? filter:" + filterNum
                    + " pinyin:" + pinyin);
            newMatchindexAlphas = new String[0];
        } else {
            // One slot per match entry; a slot stays null when its word shares no leading
            // characters with its entry.
            newMatchindexAlphas = new String[matchIndexAlphas.length];
            // 将当前的名字根绝首字母都切开 例如 xingLiMin
            List<String> _pinyins = cutWord(pinyin);
            // 得到的拼音 有比首字母 少的 可能 也可能是多的
            // A filter that matches only the first words gives fewer match entries than words;
            // the words past the last entry are left unmatched.
            int matchLen = 0;
            // Word i is compared with entry i from the first character on, and counting stops once
            // the matched total reaches the filter length; words Li and Ming with entries Li and M
            // and a 3-character filter give Li (2 matched), then M (3 matched).
            for (int i = 0; i < _pinyins.size() && i < matchIndexAlphas.length; i++) {
                if (matchLen >= filterNum.length()) {
                    break;
                }
                String _pinyin = _pinyins.get(i);
                String _matchIndex = matchIndexAlphas[i];
                if (_matchIndex != null) {
                    String str = "";
                    for (int j = 0; j < _matchIndex.length(); j++) {
                        if (matchLen >= filterNum.length()) {
                            break;
                        }
                        char c1 = _pinyin.charAt(j);
                        char c2 = _matchIndex.charAt(j);
                        if (c1 != c2) {
                            break;
                        }
                        matchLen++;
                        str += c1;
                    }
                    if (!str.isEmpty()) {
                        newMatchindexAlphas[i] = str;
                    }
                }
            }

        }
        return newMatchindexAlphas;
    }

    public static String[] getMatchAlphas(String filterNum,
                                             String[] indexAlhpas, String indexAlpha, String indexDigit) {

        try {
            String[] matchAlhpas = null;
            String _indexDigit = indexDigit;
            int skipLen = 0;
            // After each word, both the digit string and the letter offset advance by that word's
            // length, so a match is sought only at word starts.
            for (int i = 0; i < indexAlhpas.length; i++) {
                if (_indexDigit.startsWith(filterNum)) {
                    // The slice of indexAlpha at the same offset and filter length holds the
                    // letters the filter covered; if the digits after Li in LiMing start with a
                    // 3-character filter, the slice is Min.
                    String matchPinyin = indexAlpha.substring(skipLen, filterNum.length()+skipLen);
                    LinkedList<String> matchPinyins = new LinkedList<String>(cutWord(matchPinyin));
                    // One null per skipped word goes in front, so entries line up with word
                    // positions: null, Min in that example.
                    for(int j=i-1;j>=0;j--){
                        matchPinyins.addFirst(null);
                    }
                    matchAlhpas = new String[matchPinyins.size()];
                    matchPinyins.toArray(matchAlhpas);
                    break;
                }
                _indexDigit = _indexDigit.substring(indexAlhpas[i].length());
                skipLen+=indexAlhpas[i].length();
            }
            // Null means no word start matched; any exception, such as a slice past the end, also
            // yields null.
            return matchAlhpas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
