package com.luozm.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * Stand-in for the sliding captcha view of com.luozm.captcha (luozhanming/Captcha), which is not
 * served. A gap is drawn at a random place on a picture; the user drags the slider until the piece
 * covers it. Letting go checks the piece's place against the gap: a hit calls onAccess with the
 * time taken, a miss onFailed with the number of misses, and the last allowed miss onMaxFailed.
 * Each miss moves the gap.
 */
public class Captcha extends LinearLayout {
    private static final int MAX = 1000;
    private static final int TOLERANCE = 30;
    /**
     * Fixed at three here, whereas the library lets the limit be set.
     */
    private static final int MAX_FAILED_COUNT = 3;

    private final Random random = new Random();
    private final PuzzleView puzzleView;
    private final SeekBar seekBar;
    private final TextView tipView;
    private int gap;
    private int failCount;
    private long startTime;
    private CaptchaListener listener;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        // attrs only reaches LinearLayout, so the library's XML options, such as the picture
        // source, have no effect.
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        puzzleView = new PuzzleView(context);
        addView(puzzleView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (120 * density)));
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(context);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                puzzleView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check(bar.getProgress());
            }
        });
        newGap();
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    private void newGap() {
        // the gap never lies where the piece starts
        gap = MAX / 5 + random.nextInt(MAX * 3 / 4);
        seekBar.setProgress(0);
        puzzleView.invalidate();
    }

    private void check(int progress) {
        if (Math.abs(progress - gap) <= TOLERANCE) {
            seekBar.setEnabled(false);
            if (listener != null) tipView.setText(listener.onAccess(SystemClock.uptimeMillis() - startTime));
            return;
        }
        failCount++;
        if (listener != null) {
            tipView.setText(failCount >= MAX_FAILED_COUNT ? listener.onMaxFailed() : listener.onFailed(failCount));
        }
        if (failCount >= MAX_FAILED_COUNT) {
            seekBar.setEnabled(false);
        } else {
            newGap();
        }
    }

    /**
     * The picture: a gap outline at the gap's place and the piece at the slider's place.
     */
    private class PuzzleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PuzzleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            int piece = h / 2;
            int top = (h - piece) / 2;
            // Flat rectangles stand in for the picture and for the piece that the library cuts out
            // of it.
            canvas.drawColor(Color.rgb(0x9f, 0xc5, 0xe8));
            float gapLeft = (w - piece) * gap / (float) MAX;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x80, 0, 0, 0));
            canvas.drawRect(gapLeft, top, gapLeft + piece, top + piece, paint);
            float pieceLeft = (w - piece) * seekBar.getProgress() / (float) MAX;
            paint.setColor(Color.rgb(0xff, 0x83, 0x3b));
            canvas.drawRect(pieceLeft, top, pieceLeft + piece, top + piece, paint);
        }
    }

    public interface CaptchaListener {
        /**
         * @param time milliseconds the slide took
         * @return the text shown under the slider
         */
        String onAccess(long time);

        /**
         * @param failCount misses so far
         */
        String onFailed(int failCount);

        String onMaxFailed();
    }
}
