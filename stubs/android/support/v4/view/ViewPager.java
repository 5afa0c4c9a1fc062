package android.support.v4.view;

import android.app.Fragment;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android support library's ViewPager (not served here): lays the pages of its
 * FragmentPagerAdapter side by side and shows one at a time; setCurrentItem moves to a page at once,
 * then tells the listeners it is selected and that the pager has settled. It keeps every page,
 * so any offscreen limit is met. A new adapter lets the old pages go and takes its own.
 */
public class ViewPager extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final List<Fragment> mPages = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private int mCurItem = 0;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = 0; i < mPages.size(); i++) {
                mAdapter.destroyItem(this, i, mPages.get(i));
            }
            mAdapter.finishUpdate(this);
            mPages.clear();
            mCurItem = 0;
        }
        mAdapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            mPages.add(adapter.instantiateItem(this, i));
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        // every page is kept
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        mCurItem = item;
        requestLayout();
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageSelected(item);
        }
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < mPages.size(); i++) {
            View page = mPages.get(i).getView();
            if (page != null && page.getParent() == this) {
                page.layout(i * width, 0, (i + 1) * width, bottom - top);
            }
        }
        scrollTo(mCurItem * width, 0);
    }
}
