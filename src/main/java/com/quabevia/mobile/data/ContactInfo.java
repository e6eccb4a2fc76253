/*
 * Serializable contact record with its phones, display and search fields, and pinyin units used
 * for search.
 */
package com.quabevia.mobile.data;

import com.pinyinsearch.model.PinyinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static enum SearchType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	};

	public SearchType searchType;
	public String id;
	public String displayName;
	
	public String index;
	public String searchKey;
	public char alpha;
	
	public String displayPhone;
	public ArrayList<String> phones = new ArrayList<String>();
	public int photoId;
	
	public List<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
	
	public ContactInfo(){
		// Starts with SearchByNull rather than a null searchType.
		searchType = SearchType.SearchByNull;
	}
}
