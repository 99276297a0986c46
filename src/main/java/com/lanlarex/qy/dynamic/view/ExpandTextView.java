/*
 * A vertical layout that inflates a content text view plus a toggle label, clamps the text to a
 * line limit read from XML attributes (three by default), and lets a click switch between the
 * clamped height and the full height. setText registers a one-shot pre-draw check before the text
 * is applied, so the laid-out line count of the new text decides whether the toggle shows and
 * which label it carries. The expanded flag is shared between the click handler and that check, so
 * text that is set again keeps its current open or closed state.
 */
package com.lanlarex.qy.dynamic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import clicktext.ClickSpanMovementMethod;

import com.qy.vicq.R;

import ha.StyleableAttrs;

/**
 * 支持展开的文字的按钮和view
 */
public class ExpandTextView extends LinearLayout {

	public interface ExpandStatusListener {
	}

	/**
	 * Line limit for the collapsed state; zero or less leaves the inflated view's own limit
	 * untouched.
	 */
	private int maxLines ;
	/**
	 * Extra spacing in pixels added between lines, with a multiplier of 1.0; it is only applied
	 * when positive.
	 */
	private int lineSpacing;
	private TextView contentView;
	private TextView toggleView;

	private boolean expanded ;

	private String collapseLabel = CommonUtils.getString(R.string.collapse);
	private String fullTextLabel = CommonUtils.getString(R.string.full_text);


	public ExpandTextView(Context context) {
		super(context);
		maxLines = 3;//默认三行
		initView();
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before initView because initView applies maxLines and lineSpacing to
		// the inflated content view.
		readAttributes(attrs);
		initView();
	}

	public ExpandTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		readAttributes(attrs);
		initView();
	}


	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, StyleableAttrs.ExpandTextView, 0, 0);
		try {
			// Index 1 holds the line limit and index 0 the spacing; a missing limit falls back to
			// three and a missing spacing to zero.
			maxLines = a.getInt(1, 3);//默认三行
			lineSpacing = a.getDimensionPixelOffset(0, 0);
		} finally {
			a.recycle();
		}
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);
		contentView = (TextView)findViewById(R.id.contentText);
		// 设置我们属性中的最大行数
		if (maxLines > 0) {
			contentView.setMaxLines(maxLines);
		}

		if (lineSpacing > 0) {
			contentView.setLineSpacing(lineSpacing, 1.0f);
		}

		toggleView = (TextView)findViewById(R.id.textPlus);
		toggleView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The trimmed label is compared with the literal 全文: a match expands to unlimited
				// lines and flips to the collapse label, and any other text clamps back to
				// maxLines.
				String tag = toggleView.getText().toString().trim();
				if("全文".equals(tag)){
					contentView.setMaxLines(Integer.MAX_VALUE);
					toggleView.setText(collapseLabel);
					setExpand(true);
				}else{
					contentView.setMaxLines(maxLines);
					toggleView.setText(fullTextLabel);
					setExpand(false);
				}

			}

		});

	}

	public void setExpand(boolean expanded){
		this.expanded = expanded;
	}

	public void setExpandStatusListener(ExpandStatusListener listener) {
	}

	public void setText(CharSequence text) {
		// 绘制之前监听，动态增高
		contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so the check runs once per setText rather
				// than before every frame.
				contentView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Example with maxLines 3: five laid-out lines show the toggle, labelled according
				// to the expanded flag, while two lines hide it.
				if (contentView.getLineCount() > maxLines) {
					// 有更多文字，展示【全文】按钮
					if (expanded) {
						contentView.setMaxLines(Integer.MAX_VALUE);
						toggleView.setText(collapseLabel);
					} else {
						contentView.setMaxLines(maxLines);
						toggleView.setText(fullTextLabel);
					}
					toggleView.setVisibility(VISIBLE);

				} else {
					// 无法显示【全文】按钮，强行隐藏
					toggleView.setVisibility(GONE);
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		contentView.setText(text);
		// 设置文字链接
		contentView.setMovementMethod(new ClickSpanMovementMethod(getResources().getColor(R.color.gray_cc)));

	}

}
