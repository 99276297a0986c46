package jc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.qy.vicq.R;

/**
 * Offers the daily coupon to an account without a bound phone. The bind button runs the
 * listener set by the caller; the close button only closes.
 */
public class CouponDialog extends Dialog {
	private View.OnClickListener bindClickListener;

	public CouponDialog(Activity activity) {
		super(activity);
	}

	public void setOnBindClickListener(View.OnClickListener listener) {
		this.bindClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coupon);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		findViewById(R.id.dialog_coupon_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bindClickListener != null) {
					bindClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		findViewById(R.id.dialog_coupon_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
