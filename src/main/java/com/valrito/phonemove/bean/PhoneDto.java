package com.valrito.phonemove.bean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * One phone number of the address book with its owner's name. The name's first pinyin letter is
 * worked out once, in the constructor: upper case A-Z, or "#" when the name does not start with a
 * Latin letter or a Chinese character.
 */
public class PhoneDto {

    private String name;
    private String telPhone;
    /**
     * 姓名拼音首字母
     */
    private String firstPinYin;

    public PhoneDto(String name, String telPhone) {
        this.name = name;
        this.telPhone = telPhone;
        // Worked out once; the name has no setter, so the letter cannot drift from it.
        this.firstPinYin = toFirstPinYin(name);
    }

    public String getName() {
        return name;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    /**
     * 取姓名第一个字的拼音首字母，英文字母直接取大写，其它返回"#"
     */
    private static String toFirstPinYin(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        // Trimmed so leading spaces do not turn a normal name into "#".
        char c = name.trim().charAt(0);
        // Only ASCII letters; other Latin letters go to the pinyin lookup and end up as "#".
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        // 非汉字返回null
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins == null || pinyins.length == 0) {
            return "#";
        }
        // For a character with several readings the first one is used; pinyin4j returns syllables
        // like "zhong1", which gives "Z".
        return pinyins[0].substring(0, 1).toUpperCase(Locale.US);
    }
}
