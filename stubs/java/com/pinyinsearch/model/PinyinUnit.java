package com.pinyinsearch.model;

import java.io.Serializable;

/**
 * Stand-in for the PinyinSearch library's PinyinUnit (com.pinyinsearch.model), which no registry
 * serves under this name. The app only lists it in data/ContactInfo, which travels in Intent
 * extras, so it is an empty Serializable unit.
 */
public class PinyinUnit implements Serializable {
	private static final long serialVersionUID = 1L;
}
