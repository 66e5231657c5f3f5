/*
 * Makes a password field start out showing a fixed mask and, on the first change, replaces the
 * mask with only the newly typed character or with an empty field. onTextChanged records where a
 * character was inserted; afterTextChanged then uses that position, clears the masking flag so
 * later edits pass through unchanged, and sets edited. Every change also rechecks the field when
 * the preferences force a share password.
 */
package com.pelsavio.safesync4biz.model;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Button;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.widget.MaterialEditText;

/**
 * Shows a mask in place of an existing password; on the first edit the mask is replaced by the typed character (or cleared).
 */
public class PasswordMaskWatcher implements TextWatcher {
	private static final String MASK_TEXT = "********";

	private final Context context;
	private final boolean passwordMode;
	private final MaterialEditText editText;
	private boolean masking = true;
	private boolean edited = false;
	private int lastChangedIndex = -1;
	private Button button = null;
	private AppPreferences config = null;

	public PasswordMaskWatcher(Context context, boolean passwordMode, MaterialEditText editText) {
		this.context = context;
		this.passwordMode = passwordMode;
		this.editText = editText;
		config = AppPreferences.getInstance();

		applyInitialText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!s.equals(MASK_TEXT) && passwordMode && masking) {
			// Example: typing one character into the eight-character mask gives nine characters,
			// so start is kept as that character's index; deleting one gives seven, which clears
			// the index.
			if (s.toString().length() > MASK_TEXT.length() && start < s.toString().length()) {
				lastChangedIndex = start;
			} else if (s.toString().length() < MASK_TEXT.length()) {
				lastChangedIndex = -1;
			}
		} else {
			lastChangedIndex = -1;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!s.toString().equals(MASK_TEXT) && passwordMode && masking) {
			// Masking is cleared before setText, because setText re-enters this watcher; the
			// nested call then skips both branches and only validates.
			masking = false;
			edited = true;

			if (lastChangedIndex != -1) {
				// Keeps only the inserted character, dropping the eight mask characters around it.
				final String lastTextChanged = String.valueOf(s.toString().charAt(lastChangedIndex));
				editText.setText(lastTextChanged);

				Selection.setSelection(editText.getText(), editText.getText().length());
			} else {
				editText.setText("");

				Selection.setSelection(editText.getText(), editText.getText().length());
			}
		} else if (!passwordMode) {
			masking = false;
			edited = true;
		}

		validateInput();
	}

	private void applyInitialText() {
		if (passwordMode) {
			editText.setText(MASK_TEXT);
		} else {
			editText.setText("");
		}

		validateInput();
	}

	/**
	 * Acts only when the preference forces a share password: non-empty text enables the button,
	 * empty text shows an error and disables it. The button can only be set after the constructor,
	 * so the first validation never touches it.
	 */
	private void validateInput() {
		if (config.isShareLinkForcePassword()) {
			if (editText.getText().length() > 0) {
				if (button != null) {
					button.setEnabled(true);
				}
			} else {
				editText.setError(context.getString(R.string.share_password_required));

				if (button != null) {
					button.setEnabled(false);
				}
			}
		}
	}

	public final boolean isEdited() {
		return edited;
	}

	public void setButton(Button button) {
		this.button = button;
	}
}
