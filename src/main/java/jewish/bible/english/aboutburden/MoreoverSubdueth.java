/*
 * Text view that paints a translucent black box behind each laid-out line before drawing the text
 * over it.
 */
package jewish.bible.english.aboutburden;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MoreoverSubdueth extends AppCompatTextView {
    public MoreoverSubdueth(Context ct, AttributeSet as) {
        super(ct, as);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // Translucent black box behind every line of text
            int lineCount = layout.getLineCount();
            Rect mRect = new Rect();
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            // Alpha 200 of 255 leaves the black about 78 percent opaque.
            mPaint.setAlpha(200);
            for (int i = 0; i < lineCount; i++) {
                mRect.top = getLayout().getLineTop(i);
                mRect.left = (int) (getLayout().getLineLeft(i) - 10);
                mRect.right = (int) getLayout().getLineRight(i) + 10;
                // Every line but the last drops the added spacing from its bottom so gaps show
                // between boxes; a bottom of 60 with spacingAdd 8 gives 52, while the last line
                // keeps 60.
                mRect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(mRect, mPaint);
            }
        }
        // super.draw runs last so the text lands on top of the boxes.
        super.draw(canvas);
    }
}
