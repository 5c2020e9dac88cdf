/*
 * Splits the bound children into pages of five for a ViewPager, each page inflating a five-slot
 * layout and filling the slots from its slice of the list. The selected child is matched by child
 * name: its name gets a distinct color and its slot animates from 0.8 to full size, while the
 * others stay at 0.8 scale. A click on a different child makes it the selection, tells the
 * listener, and refreshes the pager, which rebuilds every page so the highlight moves.
 */
package com.zero.xbzx.parent.module.study.view.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BindChildPagerAdapter extends PagerAdapter {
  /**
   * The adapter's own list, which is never null because the initializer creates it and setChildren
   * only clears and refills it.
   */
  private List<BindingChild> children;
  private OnChildChangedListener listener;
  private BindingChild selectedChild;

  {
    children = new ArrayList<>();
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    View root = LayoutInflater.from(container.getContext())
      .inflate(R.layout.item_study_bind_child, container, false);
    bindPage(root, position);
    container.addView(root);
    return root;
  }

  @Override
  public int getCount() {
    // Page count is the child count divided by five, rounded up: 7 children give 7/5+1 = 2 pages,
    // 10 give exactly 2, and none give 0.
    return children.size() % 5 == 0 ? children.size() / 5 : children.size() / 5 + 1;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // Reporting every page as changed makes notifyDataSetChanged destroy and recreate all pages,
    // which is how a new selection gets redrawn.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  public void setChildren(List<BindingChild> children, BindingChild selectedChild) {
    this.children.clear();
    if (children != null && !children.isEmpty()) {
      this.children.addAll(children);
    }
    // The selection is stored as given even if it is not in the new list, in which case no slot is
    // highlighted.
    this.selectedChild = selectedChild;
    notifyDataSetChanged();
  }

  private void bindPage(View rootView, int position) {
    View layout1 = rootView.findViewById(R.id.layout_child_1);
    View layout2 = rootView.findViewById(R.id.layout_child_2);
    View layout3 = rootView.findViewById(R.id.layout_child_3);
    View layout4 = rootView.findViewById(R.id.layout_child_4);
    View layout5 = rootView.findViewById(R.id.layout_child_5);
    // The slice end is capped at the list size. On page 1 of 7 children it is min(10, 7) = 7, so
    // the slice holds the sixth and seventh children.
    int indexRight = children.size() > (position + 1) * 5 ? (position + 1) * 5 : children.size();
    List<BindingChild> subList = children.subList(position * 5, indexRight);
    // Unused slots are INVISIBLE rather than GONE, so a partly filled page keeps its five
    // positions. Each slot is bound only when visible, so subList is never read past its size.
    layout1.setVisibility(subList.size() >= 1 ? View.VISIBLE : View.INVISIBLE);
    layout2.setVisibility(subList.size() >= 2 ? View.VISIBLE : View.INVISIBLE);
    layout3.setVisibility(subList.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
    layout4.setVisibility(subList.size() >= 4 ? View.VISIBLE : View.INVISIBLE);
    layout5.setVisibility(subList.size() == 5 ? View.VISIBLE : View.INVISIBLE);
    if (layout1.getVisibility() == View.VISIBLE) {
      RoundImageView avatar = layout1.findViewById(R.id.iv_child_avatar_1);
      TextView name = layout1.findViewById(R.id.tv_child_name_1);
      bindChild(subList.get(0), layout1, name, avatar);
    }
    if (layout2.getVisibility() == View.VISIBLE) {
      RoundImageView avatar = layout2.findViewById(R.id.iv_child_avatar_2);
      TextView name = layout2.findViewById(R.id.tv_child_name_2);
      bindChild(subList.get(1), layout2, name, avatar);
    }
    if (layout3.getVisibility() == View.VISIBLE) {
      RoundImageView avatar = layout3.findViewById(R.id.iv_child_avatar_3);
      TextView name = layout3.findViewById(R.id.tv_child_name_3);
      bindChild(subList.get(2), layout3, name, avatar);
    }
    if (layout4.getVisibility() == View.VISIBLE) {
      RoundImageView avatar = layout4.findViewById(R.id.iv_child_avatar_4);
      TextView name = layout4.findViewById(R.id.tv_child_name_4);
      bindChild(subList.get(3), layout4, name, avatar);
    }
    if (layout5.getVisibility() == View.VISIBLE) {
      RoundImageView avatar = layout5.findViewById(R.id.iv_child_avatar_5);
      TextView name = layout5.findViewById(R.id.tv_child_name_5);
      bindChild(subList.get(4), layout5, name, avatar);
    }
  }

  private void bindChild(BindingChild child, View container, TextView tvName,
                         RoundImageView ivAvatar) {
    // Selection matches by child name, not object identity, so a separate object for the same
    // child still shows as selected.
    if (selectedChild != null && selectedChild.getChildname().equals(child.getChildname())) {
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      // fillAfter keeps the full scale after the 200 ms animation, while the other branch sets 0.8
      // directly with no animation.
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setDuration(200L);
      scaleAnimation.setInterpolator(new AccelerateInterpolator());
      tvName.setTextColor(Color.parseColor("#007AFF"));
      container.startAnimation(scaleAnimation);
    } else {
      tvName.setTextColor(Color.parseColor("#9B9B9B"));
      container.setScaleX(0.8f);
      container.setScaleY(0.8f);
    }
    tvName.setText(child.getNickname());
    // A missing or failed avatar falls back to the launcher icon.
    ImageLoader.with(AppInstance.getInstance().getContext())
      .load(child.getAvatar())
      .placeholder(R.mipmap.ic_launcher)
      .error(R.mipmap.ic_launcher)
      .into(ivAvatar);
    container.setOnClickListener(v -> onChildClick(child, v));
  }

  private void onChildClick(BindingChild child, View v) {
    // Clicking the current selection does nothing, so the listener fires and the pages rebuild
    // only when the selection actually changes, whether or not a child was selected before.
    if (this.selectedChild != null && this.selectedChild.getChildname().equals(child.getChildname())) {
      return;
    }
    if (this.selectedChild == null) {
      this.selectedChild = child;
      if (listener != null) {
        listener.onChildChanged(this.selectedChild);
      }
      notifyDataSetChanged();
    } else if (!this.selectedChild.getChildname().equals(child.getChildname())) {
      this.selectedChild = child;
      if (listener != null) {
        listener.onChildChanged(this.selectedChild);
      }
      notifyDataSetChanged();
    }
  }

  public void setListener(OnChildChangedListener listener) {
    this.listener = listener;
  }

  public interface OnChildChangedListener {
    void onChildChanged(BindingChild child);
  }
}
