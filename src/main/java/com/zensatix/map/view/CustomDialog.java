/*
 * The Builder collects a title, either a message or a custom view, and up to two button texts with
 * listeners. create() then fills dialog_normal_layout with the CustomDialog style, hiding the
 * title and any button whose text is null. Button clicks go to the matching listener together with
 * the dialog and a DialogInterface button constant. The returned dialog is not shown until the
 * caller calls show() on it.
 */
package com.zensatix.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.map.R;

/**
 * 自定义对话框：标题、内容（文字或自定义视图）和左右两个按钮，由 Builder 组装。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置后替换内容区，文字内容不再显示
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 没有设置的标题和按钮不显示；按钮点击时以 BUTTON_POSITIVE / BUTTON_NEGATIVE 回调，是否关闭由回调决定
		 */
		public CustomDialog create() {
			// The layout must provide views with ids title, positiveButton, negativeButton,
			// message and a LinearLayout with id content; if any is missing, the casts or setter
			// calls below throw.
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_normal_layout);

			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			setButton(dialog, R.id.positiveButton, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);

			if (contentView != null) {
				LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
				// removeAllViews clears whatever the layout placed inside content before the
				// custom view goes in. The custom view spans the full width and takes its own
				// height. When neither a content view nor a message is set, the layout's own
				// message text is left unchanged.
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				((TextView) dialog.findViewById(R.id.message)).setText(message);
			}
			return dialog;
		}

		/**
		 * A null text hides the button and attaches no listener. A non-null text with a null
		 * listener shows a button that does nothing when pressed.
		 */
		private void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The constant is captured per button, so one shared listener can tell the
						// positive button from the negative one.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
