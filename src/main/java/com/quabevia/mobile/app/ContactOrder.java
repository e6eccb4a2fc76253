/*
 * Orders contacts by section letter, then full-pinyin key, then display name; '#' is moved after
 * every letter explicitly because it sorts below 'A' by character code.
 */
package com.quabevia.mobile.app;

import com.quabevia.mobile.data.ContactInfo;

import java.util.Comparator;

/**
 * 联系人排序：先按索引字母 A..Z（'#' 在最后），再按拼音，最后按名字。
 */
class ContactOrder implements Comparator<ContactInfo> {

	@Override
	public int compare(ContactInfo a, ContactInfo b) {
		if (a.alpha != b.alpha) {
			if (a.alpha == '#') {
				return 1;
			}
			if (b.alpha == '#') {
				return -1;
			}
			return a.alpha - b.alpha;
		}
		int c = a.index.compareTo(b.index);
		return c != 0 ? c : a.displayName.compareTo(b.displayName);
	}
}
