/*
 * Installs one InputFilter from both constructors, so typed, pasted and programmatically set text
 * all pass the same check. The filter walks the inserted range one code point at a time, so a
 * surrogate pair is judged and dropped as a unit. It builds a copy only once the first emoji turns
 * up, and returns null to keep an insertion as it is.
 */
package com.calvivio.cainiaodaikuan.view.et;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops emoji from whatever is typed or set. setIsResetText(true) lets the next
 * change through untouched (for text the app writes itself, such as "回复 name : " with a
 * nickname that may hold emoji); the flag clears after that change.
 */
public class ContainsEmojiEditText extends EditText {

    private boolean resetText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setFilters replaces the whole filter array, so after construction this filter is the
        // only one on the view.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (resetText) {
                    // Whatever change is filtered next consumes the flag, so setIsResetText(true)
                    // has to come right before the setText or append it is meant for.
                    resetText = false;
                    return null;
                }
                // Stays null while nothing has been dropped, so emoji-free input is never copied.
                StringBuilder kept = null;
                for (int i = start; i < end; ) {
                    int codePoint = Character.codePointAt(source, i);
                    int next = i + Character.charCount(codePoint);
                    if (isEmoji(codePoint)) {
                        if (kept == null) {
                            // Copies everything before the first emoji, since nothing was dropped
                            // up to here; e.g. inserting a, a supplementary-plane smiley, b starts
                            // the builder as "a", then appends "b", so "ab" is inserted.
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(source, i, next);
                    }
                    i = next;
                }
                // null keeps the source unchanged; a builder replaces the inserted text, and an
                // empty one, when every code point was emoji, removes the insertion.
                return kept;
            }
        }});
    }

    public void setIsResetText(boolean resetText) {
        this.resetText = resetText;
    }

    private static boolean isEmoji(int codePoint) {
        // Above the Basic Multilingual Plane only the two symbol categories count, so
        // supplementary letters and ideographs are kept.
        if (codePoint >= 0x10000) {
            int type = Character.getType(codePoint);
            return type == Character.OTHER_SYMBOL || type == Character.MODIFIER_SYMBOL;
        }
        // Symbols and dingbats, arrows and stars, and the joiners that build emoji sequences.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }
}
