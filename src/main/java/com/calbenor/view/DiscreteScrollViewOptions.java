/*
 * Reads one preference key from resources and offers static helpers for a DiscreteScrollView: a
 * popup menu that smooth-scrolls to the item number the user picks, and a reader for the
 * transition time kept in the default shared preferences. The key lives on the static instance, so
 * init must run before getTransitionTime or the nested listener's callback reads it. The nested
 * listener copies later changes of that preference into a view it holds only weakly.
 */
package com.calbenor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.FiveWheelApplication;
import com.calbenor.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.lang.ref.WeakReference;

public class DiscreteScrollViewOptions {

    private static DiscreteScrollViewOptions instance;

    /**
     * Replaces any earlier instance; it must run before any code that reads
     * instance.KEY_TRANSITION_TIME.
     */
    public static void init(Context context) {
        instance = new DiscreteScrollViewOptions(context);
    }

    private final String KEY_TRANSITION_TIME;

    private DiscreteScrollViewOptions(Context context) {
        KEY_TRANSITION_TIME = context.getString(R.string.pref_key_transition_time);
    }

    public static void smoothScrollToUserSelectedPosition(DiscreteScrollView scrollView, View anchor) {
        PopupMenu popup = new PopupMenu(scrollView.getContext(), anchor);
        Menu menu = popup.getMenu();
        RecyclerView.Adapter adapter = scrollView.getAdapter();
        // An InfiniteScrollAdapter reports its real item count separately, and that count is used
        // so each item gets one menu entry; with no adapter the menu stays empty.
        int realCount = 0;
        if (adapter instanceof InfiniteScrollAdapter) {
            realCount = ((InfiniteScrollAdapter) adapter).getRealItemCount();
        } else if (adapter != null) {
            realCount = adapter.getItemCount();
        }

        // Titles are 1-based, so 3 items give entries 1, 2 and 3.
        for (int i = 0; i < realCount; i++) {
            menu.add(String.valueOf(i+1));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The title is parsed back into a 0-based index, so "3" becomes 2.
                final int position = Integer.parseInt(String.valueOf(item.getTitle())) - 1;
                int scrollTo = position;

                if (adapter instanceof InfiniteScrollAdapter) {
                    // For an infinite adapter, getClosestPosition turns the real index into an
                    // adapter position before scrolling.
                    scrollTo = ((InfiniteScrollAdapter) adapter).getClosestPosition(position);
                }

                scrollView.smoothScrollToPosition(scrollTo);
                return true;
            }
        });
        popup.show();
    }

    public static int getTransitionTime() {
        // Returns 1500 ms when the preference has never been stored.
        return defaultPrefs().getInt(instance.KEY_TRANSITION_TIME, 1500);
    }

    private static SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(FiveWheelApplication.getContext());
    }

    private static class TransitionTimeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private WeakReference<DiscreteScrollView> scrollView;

        public TransitionTimeChangeListener(DiscreteScrollView scrollView) {
            this.scrollView = new WeakReference<>(scrollView);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored; once the view has been garbage-collected, the listener
            // unregisters itself on its next matching call.
            if (key.equals(instance.KEY_TRANSITION_TIME)) {
                DiscreteScrollView view = scrollView.get();
                if (view != null) {
                    view.setItemTransitionTimeMillis(sharedPreferences.getInt(key, 150));
                } else {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                }
            }
        }
    }

}
