package com.tencent.base.os.clock;

/**
 * Told when an alarm (c) goes off. Returns whether it acted on it.
 */
public interface d {

	boolean a(c clock);
}
