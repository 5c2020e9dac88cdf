/*
 * Fragment showing full-screen, one-page-per-path images in a ViewPager built in code, starting at
 * a clamped position taken from its arguments. It keeps its own copy of the paths; removeCurrent
 * shrinks that copy and forces every page to be rebuilt. A page-change listener may be set before
 * or after the view exists and is attached when both exist, and getCurrentItem answers even before
 * the view is built.
 */
package com.zero.xbzx.ui.photopicker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zero.xbzx.common.glide.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of photo paths, starting at a given one.
 */
public class ImagePagerFragment extends Fragment {
    private static final String ARG_PATHS = "PATHS";
    private static final String ARG_CURRENT_ITEM = "ARG_CURRENT_ITEM";

    /**
     * Working copy of the paths; removals change only this list, not the arguments.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Kept so a listener set before onCreateView is attached when the pager is built.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public static ImagePagerFragment newInstance(ArrayList<String> paths, int currentItem) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PATHS, paths);
        args.putInt(ARG_CURRENT_ITEM, currentItem);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or paths leave the pager empty.
        ArrayList<String> list = getArguments() == null ? null : getArguments().getStringArrayList(ARG_PATHS);
        if (list != null) {
            paths.addAll(list);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setBackgroundColor(0xFF000000);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each page fills the pager and is scaled to fit without cropping.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.with(container.getContext()).load(paths.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            // Makes the ViewPager drop and rebuild every page after notifyDataSetChanged, so the
            // slot of a removed path shows the following one.
            @Override
            public int getItemPosition(@NonNull Object object) {
                // Pages are rebuilt after a removal.
                return POSITION_NONE;
            }
        });
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // Jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(initialItem(), false);
        // The fade-in plays only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) {
            viewPager.setAlpha(0f);
            viewPager.animate().alpha(1f).setDuration(200).start();
        }
        return viewPager;
    }

    /**
     * The shown paths; remove through {@link #removeCurrent()}.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getCurrentItem() {
        // Before the view exists this reports the start page the pager will open on.
        return viewPager != null ? viewPager.getCurrentItem() : initialItem();
    }

    private int initialItem() {
        int current = getArguments() == null ? 0 : getArguments().getInt(ARG_CURRENT_ITEM, 0);
        // Clamps into the list: an argument of 7 with 3 paths gives 2, and an empty list gives
        // max(0, -1) = 0.
        return Math.max(0, Math.min(current, paths.size() - 1));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The old listener comes off the pager first, so only one listener is ever attached at a
        // time.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (viewPager != null && listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * Drops the shown photo from the pager.
     */
    public void removeCurrent() {
        // No view or no photos: nothing to remove.
        if (viewPager == null || paths.isEmpty()) {
            return;
        }
        int index = viewPager.getCurrentItem();
        paths.remove(index);
        viewPager.getAdapter().notifyDataSetChanged();
        if (!paths.isEmpty()) {
            // Stays at the same index, or steps back at the end: removing index 2 of 3 leaves 2
            // paths and shows index 1.
            viewPager.setCurrentItem(Math.min(index, paths.size() - 1), false);
        }
    }

    /**
     * Fades and shrinks the pager away, then runs endAction.
     */
    public void runExitAnimation(final Runnable endAction) {
        View view = getView();
        // Without a view there is nothing to animate, so endAction runs at once.
        if (view == null) {
            endAction.run();
            return;
        }
        view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(200).withEndAction(endAction).start();
    }
}
