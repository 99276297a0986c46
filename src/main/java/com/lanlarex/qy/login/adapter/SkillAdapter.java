/*
 * Turns a list of Skill objects, or any other values, into {id, name} string pairs and keeps the
 * chosen ids in a LinkedHashSet. setData rebuilds the pairs and setSelected replaces the chosen
 * set. The click listener bound in onBindViewHolder edits the set and redraws the whole list.
 * getSelectedSkills reports chosen ids in label order and leaves out chosen ids that no label has.
 */
package com.lanlarex.qy.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.bean.Skill;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Skill labels (/u/skill/cfg) as selectable cells showing their names. A tap toggles the label (or,
 * when multi is false, makes it the only one); getSelectedSkills gives the chosen ids in list order.
 */
public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {
    private final Context context;
    private final boolean multi;
    /**
     * Each entry is {id, shown name}, as built by toLabel.
     */
    private final List<String[]> labels = new ArrayList<>();
    /**
     * Selections are keyed by id rather than by position, so the set does not depend on where a
     * label sits in the list.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public SkillAdapter(Context context, boolean multi) {
        this.context = context;
        this.multi = multi;
    }

    /** Replaces the labels; selections of ids that are still listed stay. */
    public void setData(List<?> data) {
        labels.clear();
        if (data != null) {
            for (Object item : data) {
                String[] label = toLabel(item);
                // Null items are dropped, so adapter positions follow the kept labels, not the
                // input list.
                if (label != null) {
                    labels.add(label);
                }
            }
        }
    }

    public void setSelected(List<String> ids) {
        selected.clear();
        // A null list simply clears every selection.
        if (ids != null) {
            selected.addAll(ids);
        }
    }

    public List<String> getSelectedSkills() {
        List<String> result = new ArrayList<>();
        for (String[] label : labels) {
            // Walking labels rather than the set gives list order: with labels a, b, c and c
            // chosen before a, the result is [a, c].
            if (selected.contains(label[0])) {
                result.add(label[0]);
            }
        }
        return result;
    }

    private static String[] toLabel(Object item) {
        // A Skill keeps its numeric id and its name apart; any other non-null object uses its
        // string form as both id and shown name.
        if (item instanceof Skill) {
            Skill skill = (Skill) item;
            return new String[]{String.valueOf(skill.getId()), skill.getName()};
        }
        if (item == null) {
            return null;
        }
        String value = String.valueOf(item);
        return new String[]{value, value};
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_start_skill, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String[] label = labels.get(position);
        holder.name.setText(label[1]);
        // Selection is re-read on every bind, so a recycled holder shows the state of its current
        // label.
        holder.name.setSelected(selected.contains(label[0]));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chosen label unselects it. When multi is false, a new pick clears the
                // set first, so at most one id stays chosen.
                if (selected.contains(label[0])) {
                    selected.remove(label[0]);
                } else {
                    if (!multi) {
                        selected.clear();
                    }
                    selected.add(label[0]);
                }
                // The whole list is refreshed because in single mode the cell that lost its
                // selection may be anywhere.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.item_start_skill_name);
        }
    }
}
