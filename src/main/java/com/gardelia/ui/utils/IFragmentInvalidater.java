package com.gardelia.ui.utils;

/**
 * isStart is true when a photo load begins and false when it has ended.
 */
public interface IFragmentInvalidater {
	void invalidate(boolean isStart);
}
