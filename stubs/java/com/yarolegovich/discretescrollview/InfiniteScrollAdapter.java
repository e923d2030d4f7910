// Stand-in for DiscreteScrollView's InfiniteScrollAdapter: the app only declares a field of this
// type and never sets it.
package com.yarolegovich.discretescrollview;

public class InfiniteScrollAdapter {
}
