package com.lanlarex.qy.me.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.bean.Skill;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of tag chips (skills or hobby tags). showEmpty() shows a single "not set"
 * chip.
 */
public class UserInfoRecyclerView extends RecyclerView {

    private final List<String> labels = new ArrayList<>();
    private boolean empty;
    /** A tap anywhere on the row counts as a click on the whole view (the chips are not clickable). */
    private final GestureDetector tapDetector;

    public UserInfoRecyclerView(Context context) {
        this(context, null);
    }

    public UserInfoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new ChipAdapter());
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
        labels.clear();
        empty = false;
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Skill) {
                    labels.add(((Skill) item).getName());
                } else if (item instanceof TagResponse.ChildTag) {
                    labels.add(((TagResponse.ChildTag) item).getName());
                } else {
                    labels.add(String.valueOf(item));
                }
            }
        }
        setVisibility(VISIBLE);
        getAdapter().notifyDataSetChanged();
    }

    public void setData(List items) {
        setItems(items);
    }

    public void showEmpty() {
        labels.clear();
        labels.add(getContext().getString(R.string.update_none));
        empty = true;
        setVisibility(VISIBLE);
        getAdapter().notifyDataSetChanged();
    }

    private class ChipAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView chip = new TextView(parent.getContext());
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            chip.setBackgroundResource(R.drawable.shape_conrners_10_d8d8d8);
            MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = pad;
            chip.setLayoutParams(params);
            return new ViewHolder(chip) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView chip = (TextView) holder.itemView;
            chip.setText(labels.get(position));
            chip.setTextColor(empty ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }
}
