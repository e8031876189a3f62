/*
 * A number entry limited to six digits. Its own text is transparent and the normal drawing is
 * skipped, so it draws six square boxes and a dot for each digit typed. Each change reports the
 * text to the listener; once six digits are in, the listener hears either that input is finished
 * or, with a compare password set, whether the entry matched it.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit pay password entry drawn as six boxes with a dot per digit typed. A full entry is
 * reported as finished, or, once a compare password is set, as confirmed or mismatched.
 */
public class PayPsdEditView extends EditText {

    public static final int PASSWORD_LENGTH = 6;

    public interface InputListener {
        void onInputFinished(String password);

        default void onInputChanged(String password) {
        }

        default void onPasswordMismatch(String password, String comparePassword) {
        }

        default void onPasswordConfirmed(String password) {
        }
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int space;
    private String comparePassword;
    private InputListener inputListener;

    public PayPsdEditView(Context context) {
        super(context);
        init();
    }

    public PayPsdEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPsdEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.LTGRAY);
        dotPaint.setColor(Color.BLACK);
        // No background, cursor or visible text, so only the boxes from onDraw show.
        setBackground(null);
        setCursorVisible(false);
        setTextColor(Color.TRANSPARENT);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text at six characters or fewer, so onTextChanged reaches
        // exactly six and never more.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    /**
     * Gap in pixels between boxes; it takes width away from the boxes in onDraw.
     */
    public void setSpace(int space) {
        this.space = space;
        invalidate();
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * With a compare password set, the next full entry is checked against it; null ends that.
     */
    public void setComparePassword(String comparePassword) {
        this.comparePassword = comparePassword;
    }

    public String getPasswordString() {
        return getText().toString();
    }

    public void clear() {
        // Goes through onTextChanged, so the listener hears an empty entry.
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also true while the superclass constructor runs, before any listener is set.
        if (inputListener == null) return;
        String password = text.toString();
        inputListener.onInputChanged(password);
        // Below six digits only onInputChanged is called.
        if (password.length() != PASSWORD_LENGTH) return;
        if (comparePassword == null) {
            inputListener.onInputFinished(password);
        } else if (comparePassword.equals(password)) {
            inputListener.onPasswordConfirmed(password);
        } else {
            inputListener.onPasswordMismatch(password, comparePassword);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = boxPaint.getStrokeWidth() / 2;
        // Box side is the smaller of an equal share of the width after the gaps and the full
        // height. For example, a width of 600 with space 12 gives (600 - 60) / 6 = 90, and a
        // height of 100 keeps 90.
        float size = Math.min((getWidth() - space * (PASSWORD_LENGTH - 1f)) / PASSWORD_LENGTH, getHeight());
        int typed = getText().length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = i * (size + space);
            // Inset by half the stroke so the whole outline lies inside the box. Boxes start at 0,
            // 102, 204 and so on when size is 90 and space is 12.
            box.set(left + half, half, left + size - half, size - half);
            canvas.drawRect(box, boxPaint);
            if (i < typed) {
                // The dot radius is an eighth of the box side: 11.25 for a 90px box.
                canvas.drawCircle(box.centerX(), box.centerY(), size / 8, dotPaint);
            }
        }
    }
}
