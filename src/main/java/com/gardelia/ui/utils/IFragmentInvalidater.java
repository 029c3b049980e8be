package com.gardelia.ui.utils;

/**
 * needScrollToTop tells the implementer whether to also scroll back to the top.
 */
public interface IFragmentInvalidater {
	void invalidate(boolean needScrollToTop);
}
