/*
 * Each character of the name goes through syllable(); characters that give no syllable are
 * skipped, and three parallel arrays keep each syllable's character position, lowercase text and
 * T9 digits. sortKey and alpha feed ContactOrder. matchLetters and matchDigits run the same
 * recursive matcher over syllables or digits and return a syllable range, which ContactManager
 * maps back to characters through positions. Results of syllable() are cached per character in a
 * static map shared by all instances.
 */
package com.quabevia.mobile.app;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 联系人名字的拼音：每个字一个音节（汉字转拼音，字母和数字是它本身），
 * 用来排序、取首字母，以及按全拼、首字母或九宫格数字匹配名字。
 */
class NameMatcher {

	/** 九宫格键盘：a..z 对应的数字 */
	private static final String T9 = "22233344455566677778889999";

	/**
	 * Per-character syllables, empty ones included; read and written only inside the synchronized
	 * syllable().
	 */
	private static final HashMap<Character, String> cache = new HashMap<Character, String>();
	private static Transliterator transliterator;
	/**
	 * Set after the first attempt, so a failed or unsupported transliterator is not looked up
	 * again.
	 */
	private static boolean transliteratorTried;

	/** 名字里每个音节对应的字符位置 */
	final int[] positions;
	/** 每个音节的小写拼音 */
	final String[] syllables;
	/** 每个音节的九宫格数字 */
	final String[] digits;

	NameMatcher(String name) {
		List<Integer> pos = new ArrayList<Integer>();
		List<String> syl = new ArrayList<String>();
		// A null name gives empty arrays: alpha() is then '#' and every match returns null.
		for (int i = 0; name != null && i < name.length(); i++) {
			String s = syllable(name.charAt(i));
			if (s.length() > 0) {
				pos.add(i);
				syl.add(s);
			}
		}
		positions = new int[pos.size()];
		syllables = new String[syl.size()];
		digits = new String[syl.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = pos.get(i);
			syllables[i] = syl.get(i);
			digits[i] = toT9(syllables[i]);
		}
	}

	/** 全拼，排序用，如 "张三" → "zhang san" */
	String sortKey() {
		StringBuilder sb = new StringBuilder();
		for (String s : syllables) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** 索引字母 A..Z，其它都归到 '#' */
	char alpha() {
		if (syllables.length > 0) {
			// A first syllable "zhang" gives 'Z'; a first syllable "1" gives '#'.
			char c = Character.toUpperCase(syllables[0].charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return c;
			}
		}
		return '#';
	}

	/**
	 * 按拼音匹配（字母，不分大小写）：返回匹配到的音节范围 {起, 止}，没有匹配返回 null。
	 */
	int[] matchLetters(String query) {
		return match(syllables, query.toLowerCase(Locale.US));
	}

	/** 按九宫格数字匹配，如 "zs" 和 "zhangs" 分别是 "97" 和 "942647" */
	int[] matchDigits(String query) {
		return match(digits, query);
	}

	/**
	 * 从任意一个音节开始，每个音节可以用全拼、首字母，最后一个音节也可以只打开头几个字母，
	 * 例如 "张三丰" 可以由 "zsf"、"sanf"、"zhangsanfeng" 匹配到。
	 */
	private static int[] match(String[] units, String query) {
		// An empty query never matches.
		if (query.length() == 0) {
			return null;
		}
		for (int start = 0; start < units.length; start++) {
			int end = matchFrom(units, start, query, 0);
			// end > start means at least one syllable was used; the match starting at the earliest
			// syllable wins.
			if (end > start) {
				return new int[] { start, end };
			}
		}
		return null;
	}

	/**
	 * Tries to consume query from pos using syllables from i on; returns the exclusive index after
	 * the last syllable used, or -1 on failure.
	 */
	private static int matchFrom(String[] units, int i, String query, int pos) {
		// Query fully consumed: the match ends before syllable i.
		if (pos == query.length()) {
			return i;
		}
		if (i == units.length) {
			return -1;
		}
		String unit = units[i];
		// The rest of the query is a prefix of this syllable, so the match ends here; with "sanf"
		// the "f" is a prefix of "feng".
		if (unit.startsWith(query.substring(pos))) {
			return i + 1;
		}
		// Tries the whole syllable first; if the rest cannot be matched it falls back to the
		// initial-only step below.
		if (query.startsWith(unit, pos)) {
			int end = matchFrom(units, i + 1, query, pos + unit.length());
			// A successful recursion returns at least i + 1, so any positive value means success.
			if (end > 0) {
				return end;
			}
		}
		// Initial-only step: "zsf" against zhang/san/feng takes 'z' here, then 's', then "f" as a
		// prefix of "feng", giving {0, 3}.
		if (query.charAt(pos) == unit.charAt(0)) {
			return matchFrom(units, i + 1, query, pos + 1);
		}
		return -1;
	}

	private static String toT9(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// T9 is indexed by c - 'a', so 'z' maps to position 25, which is '9'; digits and other
			// characters are copied unchanged.
			sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
		}
		return sb.toString();
	}

	/** 一个字的小写音节；空白和标点返回 "" */
	private static synchronized String syllable(char c) {
		// ASCII is handled without the transliterator: letters and digits lowercased, everything
		// else "".
		if (c < 0x80) {
			return Character.isLetterOrDigit(c) ? String.valueOf(Character.toLowerCase(c)) : "";
		}
		String s = cache.get(c);
		if (s == null) {
			s = "";
			Transliterator t = transliterator();
			// Only a-z and 0-9 are kept from the output after lowercasing, so tone marks or spaces
			// never reach a syllable.
			String latin = t == null ? null : t.transliterate(String.valueOf(c));
			if (latin != null) {
				latin = latin.toLowerCase(Locale.US);
				for (int i = 0; i < latin.length(); i++) {
					char l = latin.charAt(i);
					if ((l >= 'a' && l <= 'z') || (l >= '0' && l <= '9')) {
						s += l;
					}
				}
			}
			if (s.length() == 0 && Character.isLetterOrDigit(c)) {
				// 没有拼音的字（或系统没有转换器）就用它本身
				s = String.valueOf(Character.toLowerCase(c));
			}
			// Empty results are cached too, so punctuation is never sent to the transliterator
			// twice.
			cache.put(c, s);
		}
		return s;
	}

	private static Transliterator transliterator() {
		if (!transliteratorTried) {
			transliteratorTried = true;
			// android.icu.text.Transliterator is used only from API 29 on; earlier versions fall
			// through to the character itself.
			if (Build.VERSION.SDK_INT >= 29) {
				try {
					transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return transliterator;
	}
}
