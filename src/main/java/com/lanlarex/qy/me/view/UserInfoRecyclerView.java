package com.lanlarex.qy.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.bean.Skill;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.lanlarex.qy.me.adapter.FeaturesAdapter;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of tag chips (skills or hobby tags), shown by the profile's FeaturesAdapter.
 * showEmpty() shows a single "not set" chip.
 */
public class UserInfoRecyclerView extends RecyclerView {

    private final List<FeaturesAdapter.FeatureItem> chips = new ArrayList<>();
    /** A tap anywhere on the row counts as a click on the whole view (the chips are not clickable). */
    private final GestureDetector tapDetector;

    public UserInfoRecyclerView(Context context) {
        this(context, null);
    }

    public UserInfoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new FeaturesAdapter(chips));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return hasOnClickListeners() && performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        tapDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    /** Items are Skill or TagResponse.ChildTag; anything else shows its text form. */
    public void setItems(List items) {
        chips.clear();
        if (items != null) {
            for (Object item : items) {
                String label = item instanceof Skill ? ((Skill) item).getName()
                        : item instanceof TagResponse.ChildTag ? ((TagResponse.ChildTag) item).getName() : String.valueOf(item);
                chips.add(() -> label);
            }
        }
        setVisibility(VISIBLE);
        getAdapter().notifyDataSetChanged();
    }

    public void setData(List items) {
        setItems(items);
    }

    public void showEmpty() {
        String none = getContext().getString(R.string.update_none);
        chips.clear();
        chips.add(() -> none);
        setVisibility(VISIBLE);
        getAdapter().notifyDataSetChanged();
    }
}
