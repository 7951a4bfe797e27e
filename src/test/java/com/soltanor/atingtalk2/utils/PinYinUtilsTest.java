/*
 * Robolectric tests for PinYinUtils. Names become capitalised pinyin syllables or first letters,
 * pinyin is cut into words, and keypad digit strings are matched against the letters of each word.
 */
package com.soltanor.atingtalk2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PinYinUtilsTest {

	@Test
	public void namesBecomeCapitalisedSyllablesAndFirstLetters() {
		// Surrounding spaces are trimmed and each Chinese character becomes a capitalised
		// syllable, while Latin words pass through.
		assertEquals("ZhangWei", PinYinUtils.getPinYin(" 张伟 "));
		assertEquals("AWei Lv Lee", PinYinUtils.getPinYin("阿伟 吕 Lee"));
		assertEquals("zw", PinYinUtils.getFirstSpell("张伟"));
		// Latin words and digits are kept whole, and spaces and punctuation are dropped.
		assertEquals("zBob2", PinYinUtils.getFirstSpell("张 Bob-2"));
	}

	@Test
	public void pinyinIsCutAtCapitalsAndSpacesAndDigitsMatchOnlyFromAWordStart() {
		assertEquals(Arrays.asList("i", "Phone", "X"), PinYinUtils.cutWord("iPhone X"));
		assertEquals(Arrays.asList("Zhang", "san"), PinYinUtils.cutWord("Zhang san"));

		String[] words = { "Zhang", "San" };
		// The last argument is the keypad spelling of the joined pinyin. A match from the start
		// covers all of the first word and the first two letters of the second.
		assertArrayEquals(new String[] { "Zhang", "Sa" }, PinYinUtils.getMatchAlphas("9426472", words, "ZhangSan", "94264726"));
		// A match starting at the second word gives null for the word it does not reach.
		assertArrayEquals(new String[] { null, "San" }, PinYinUtils.getMatchAlphas("726", words, "ZhangSan", "94264726"));
		// 426 occurs only inside the first word, not at a word start, so there is no match.
		assertNull(PinYinUtils.getMatchAlphas("426", words, "ZhangSan", "94264726"));
		// A match in the first word only still gives that word's matched letters.
		assertArrayEquals(new String[] { "Zh" }, PinYinUtils.getMatchPinyins("94", new String[] { "Zh" }, "ZhangSan"));
	}
}
