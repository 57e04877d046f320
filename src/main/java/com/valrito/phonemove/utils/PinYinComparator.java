package com.valrito.phonemove.utils;

import com.valrito.phonemove.bean.PhoneDto;

import java.util.Comparator;

/**
 * Orders contacts by the first pinyin letter of their name, A to Z with "#" last; contacts with
 * the same letter are ordered by name.
 */
public class PinYinComparator implements Comparator<PhoneDto> {

    @Override
    public int compare(PhoneDto o1, PhoneDto o2) {
        // Both contacts need a first letter: a null on either side throws, in equals here or in
        // compareTo below.
        String first1 = o1.getFirstPinYin();
        String first2 = o2.getFirstPinYin();
        if (first1.equals(first2)) {
            // A missing name sorts as an empty string, so before every named contact with the same
            // letter.
            String name1 = o1.getName() == null ? "" : o1.getName();
            String name2 = o2.getName() == null ? "" : o2.getName();
            return name1.compareTo(name2);
        }
        // "#" 排在最后
        if ("#".equals(first1)) {
            return 1;
        }
        if ("#".equals(first2)) {
            return -1;
        }
        return first1.compareTo(first2);
    }
}
